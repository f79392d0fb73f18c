/*
 * Decides from client-side data whether a block entity carries an "me:type" marker of STORAGE and
 * whether an item stack carries a "metool" key. For a block, isMeStorageShulker collects every
 * compound it can get: the direct serialization plus the results of any reflectively found
 * save-style methods. It checks each compound with a bounded recursive key search, then with a
 * substring search over the compound's text. The reflective compound helpers try several method
 * names and accept either plain or Optional results, so they return null, "" or an empty set
 * instead of throwing. The public checks swallow every failure and answer false.
 */
package de.quasarix.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class MeTagUtilClient {
    private MeTagUtilClient() {}

    /**
     * Returns true as soon as any collected tag matches. Any throw yields false, so a failed
     * lookup looks the same as a missing marker.
     */
    public static boolean isMeStorageShulker(class_1937 level, class_2338 pos) {
        try {
            class_2586 blockEntity = level.method_8321(pos);
            if (blockEntity == null) {
                return false;
            }

            List<class_2487> tags = new ArrayList<>();
            try {
                // A throw here is swallowed on its own, so the reflective attempts below still
                // run.
                class_2487 tag = blockEntity.method_16887(level.method_30349());
                if (tag != null) {
                    tags.add(tag);
                }
            } catch (Throwable ignored) {
            }

            // This adds up to five more tags, one per method name that resolves. The same content
            // may be checked several times, which only costs time.
            tags.addAll(tryInvokeCompoundTags(blockEntity, level));

            for (class_2487 tag : tags) {
                if (tag == null) {
                    continue;
                }
                if (containsMeStorage(tag, 0)) {
                    return true;
                }
                // Fallback: plain text search over the serialized tag
                String dump = tag.toString().toLowerCase(Locale.ROOT);
                // Because the dump is lowercased, case is ignored, and the two substrings may sit
                // in different entries of the tag.
                if (dump.contains("me:type") && dump.contains("storage")) {
                    return true;
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Collects every non-null result in the listed name order. If reading the provider throws, it
     * stays null, and tryInvoke then only calls zero-argument overloads.
     */
    private static List<class_2487> tryInvokeCompoundTags(class_2586 blockEntity, class_1937 level) {
        List<class_2487> out = new ArrayList<>();
        Object provider = null;
        try {
            provider = level.method_30349();
        } catch (Throwable ignored) {
        }

        for (String name : new String[] { "saveWithoutMetadata", "saveWithId", "saveWithFullMetadata", "saveCustomOnly", "save" }) {
            class_2487 tag = tryInvoke(blockEntity, name, provider);
            if (tag != null) {
                out.add(tag);
            }
        }
        return out;
    }

    /**
     * Scans public methods, inherited ones included, for this name with a compound return type,
     * and returns the first compound produced. If one overload throws, the scan goes on to the
     * next. The result is null when nothing matches.
     */
    private static class_2487 tryInvoke(class_2586 blockEntity, String methodName, Object provider) {
        try {
            for (Method m : blockEntity.getClass().getMethods()) {
                if (!m.getName().equals(methodName)) {
                    continue;
                }
                if (m.getReturnType() != class_2487.class) {
                    continue;
                }
                // A one-argument overload is skipped when the provider is null. If its parameter
                // type does not accept the provider, invoke throws and the next overload is tried.
                if (m.getParameterCount() == 1 && provider != null) {
                    try {
                        Object result = m.invoke(blockEntity, provider);
                        if (result instanceof class_2487 compound) {
                            return compound;
                        }
                    } catch (Throwable ignored) {
                    }
                } else if (m.getParameterCount() == 0) {
                    try {
                        Object result = m.invoke(blockEntity);
                        if (result instanceof class_2487 compound) {
                            return compound;
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Checks run in this order: the direct "me:type" key, then the PublicBukkitValues compound (or
     * BukkitValues), then every key of the tag, recursing into each non-empty child compound. The
     * depth guard lets levels 0 through 6 be searched, seven in all, which bounds the work on
     * deeply nested tags.
     */
    private static boolean containsMeStorage(class_2487 tag, int depth) {
        if (tag == null) {
            return false;
        }
        if (depth > 6) {
            return false;
        }

        String direct = getString(tag, "me:type");
        // getString returns "" rather than null for a missing key, and the constant-first
        // comparison also tolerates null.
        if ("STORAGE".equalsIgnoreCase(direct)) {
            return true;
        }

        class_2487 publicBukkitValues = getCompound(tag, "PublicBukkitValues");
        if (publicBukkitValues == null) {
            // BukkitValues is consulted only when PublicBukkitValues is absent or not a compound.
            publicBukkitValues = getCompound(tag, "BukkitValues");
        }
        if (publicBukkitValues != null) {
            for (String k : getKeys(publicBukkitValues)) {
                if (k == null) {
                    continue;
                }
                String low = k.toLowerCase(Locale.ROOT);
                // Key matching is by substring, so a namespaced key such as "ns:me:type" counts as
                // well as the bare name.
                if (!low.contains("me:type")) {
                    continue;
                }
                String v = getString(publicBukkitValues, k);
                if ("STORAGE".equalsIgnoreCase(v)) {
                    return true;
                }
            }
        }

        for (String k : getKeys(tag)) {
            if (k == null) {
                continue;
            }
            String low = k.toLowerCase(Locale.ROOT);
            if (low.contains("me:type")) {
                String v = getString(tag, k);
                if ("STORAGE".equalsIgnoreCase(v)) {
                    return true;
                }
            }

            // Depending on which getCompound form exists, an entry that is not a compound comes
            // back as null or as an empty compound. The emptiness check skips both without
            // recursing.
            class_2487 inner = getCompound(tag, k);
            if (inner != null && !getKeys(inner).isEmpty()) {
                if (containsMeStorage(inner, depth + 1)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The method is resolved on every call, so both the form returning a compound and the form
     * returning an Optional are supported. Any other result, or a throw, gives null.
     */
    private static class_2487 getCompound(class_2487 tag, String key) {
        try {
            Method m = class_2487.class.getMethod("getCompound", String.class);
            Object result = m.invoke(tag, key);
            if (result instanceof class_2487 compound) {
                return compound;
            }
            // The result may also be wrapped in an Optional
            if (result instanceof Optional<?> opt) {
                Object value = opt.orElse(null);
                return value instanceof class_2487 compound ? compound : null;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * First tries getString, accepting a plain or Optional result, then getStringOr with "" as the
     * default. A missing key or a failure gives "", never null.
     */
    private static String getString(class_2487 tag, String key) {
        try {
            Method m = class_2487.class.getMethod("getString", String.class);
            Object result = m.invoke(tag, key);
            if (result instanceof String value) {
                return value;
            }
            if (result instanceof Optional<?> opt) {
                Object value = opt.orElse(null);
                return value instanceof String s ? s : "";
            }
        } catch (Throwable ignored) {
        }
        try {
            Method m = class_2487.class.getMethod("getStringOr", String.class, String.class);
            Object result = m.invoke(tag, key, "");
            return result instanceof String value ? value : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Tries getAllKeys, then keySet. The returned set is handed back with an unchecked cast rather
     * than copied. The result is an empty set when neither method yields a Set.
     */
    private static Set<String> getKeys(class_2487 tag) {
        try {
            Method m = class_2487.class.getMethod("getAllKeys");
            Object result = m.invoke(tag);
            if (result instanceof Set<?> set) {
                return (Set<String>) set;
            }
        } catch (Throwable ignored) {
        }
        try {
            Method m = class_2487.class.getMethod("keySet");
            Object result = m.invoke(tag);
            if (result instanceof Set<?> set) {
                return (Set<String>) set;
            }
        } catch (Throwable ignored) {
        }
        return Collections.emptySet();
    }

    /**
     * True only for a non-empty stack whose component tag holds a PublicBukkitValues compound with
     * a key equal to "metool" or ending in ":metool", ignoring case. For example, "ns:MeTool"
     * matches but "metools" does not.
     */
    public static boolean isMeTool(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        try {
            class_9279 componentData = stack.method_58694(class_9334.field_49628);
            if (componentData == null) {
                return false;
            }
            class_2487 tag = componentData.method_57461();
            if (tag == null) {
                return false;
            }
            if (!tag.method_10545("PublicBukkitValues")) {
                return false;
            }

            class_2487 publicBukkitValues = getCompoundCompat(tag, "PublicBukkitValues");
            if (publicBukkitValues == null) {
                return false;
            }
            for (String k : getKeysCompat(publicBukkitValues)) {
                if (k.equalsIgnoreCase("metool") || k.toLowerCase().endsWith(":metool")) {
                    return true;
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Resolves getCompound the same way as getCompound above, with an explicit null for any result
     * that is neither a compound nor an Optional.
     */
    private static class_2487 getCompoundCompat(class_2487 root, String key) {
        try {
            Object result = class_2487.class.getMethod("getCompound", String.class).invoke(root, key);
            if (result instanceof class_2487 compound) {
                return compound;
            }
            if (result instanceof Optional<?> opt) {
                Object inner = opt.orElse(null);
                return inner instanceof class_2487 compound ? compound : null;
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries getAllKeys, getKeys and keySet in turn. Only String elements are copied into a new
     * HashSet, so the caller gets its own set. The result is an empty immutable set when none of
     * the three works.
     */
    private static Set<String> getKeysCompat(class_2487 tag) {
        try {
            Object result = class_2487.class.getMethod("getAllKeys").invoke(tag);
            if (result instanceof Set<?> set) {
                Set<String> out = new HashSet<>();
                for (Object e : set) {
                    if (e instanceof String s) {
                        out.add(s);
                    }
                }
                return out;
            }
        } catch (Throwable ignored) {
        }
        try {
            Object result = class_2487.class.getMethod("getKeys").invoke(tag);
            if (result instanceof Set<?> set) {
                Set<String> out = new HashSet<>();
                for (Object e : set) {
                    if (e instanceof String s) {
                        out.add(s);
                    }
                }
                return out;
            }
        } catch (Throwable ignored) {
        }
        try {
            Object result = class_2487.class.getMethod("keySet").invoke(tag);
            if (result instanceof Set<?> set) {
                Set<String> out = new HashSet<>();
                for (Object e : set) {
                    if (e instanceof String s) {
                        out.add(s);
                    }
                }
                return out;
            }
        } catch (Throwable ignored) {
        }
        return Set.of();
    }
}
