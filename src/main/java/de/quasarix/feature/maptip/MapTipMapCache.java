/*
 * Keeps map pixel colours on disk per world and map id, so a map tooltip can still draw when the
 * map's data is not loaded. The remember method copies the colour array out of a map state by
 * reflection and writes it to the file. The loadColors and makeClientData methods read the file
 * back and build a new map state, again by reflection, with the colours injected into it. The
 * reflective lookup of the colour field is cached in a static field that the extract and inject
 * steps share.
 */
package de.quasarix.feature.maptip;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_22;
import net.minecraft.class_310;
import net.minecraft.class_5218;
import net.minecraft.class_9209;

@Environment(EnvType.CLIENT)
public final class MapTipMapCache {
    private MapTipMapCache() {}

    /**
     * One cache file per map id, under the config dir in heroblocks/maptip_cache, in a folder per
     * world.
     */
    private static final Path DIR = FabricLoader.getInstance().getConfigDir()
            .resolve("heroblocks").resolve("maptip_cache");

    /**
     * Errors are swallowed. If the folder cannot be made, a later write fails and is ignored as
     * well.
     */
    private static void ensureDir() {
        try { Files.createDirectories(worldDir()); } catch (IOException ignored) {}
    }

    // Map ids are counted per world, so each server (by address) and each singleplayer save (by
    // folder) caches its maps apart. Other characters become '_', so the name stays one folder.
    private static Path worldDir() {
        class_310 mc = class_310.method_1551();
        String world = "unknown";
        // A connected server takes precedence over a singleplayer save. With neither present,
        // every map goes into the "unknown" folder.
        if (mc != null && mc.method_1558() != null) {
            world = "server_" + mc.method_1558().field_3761;
        } else if (mc != null && mc.method_1576() != null) {
            world = "save_" + mc.method_1576().method_27050(class_5218.field_24188).normalize().getFileName();
        }
        // Example: "save_My World" becomes "save_My_World".
        return DIR.resolve(world.replaceAll("[^A-Za-z0-9_-]", "_"));
    }

    // Reads the numeric map id via reflection, falling back to the last number in toString().
    private static int mapIdInt(class_9209 id) {
        if (id == null) return -1;

        try {
            // Tries these accessor names in order. The first one that exists and returns a Number
            // supplies the id.
            for (String mName : new String[] {"id", "value", "getId"}) {
                try {
                    Method m = id.getClass().getMethod(mName);
                    Object r = m.invoke(id);
                    if (r instanceof Integer i) return i;
                    if (r instanceof Number n) return n.intValue();
                } catch (NoSuchMethodException ignored) {}
            }
        } catch (Throwable ignored) {}

        try {
            String s = id.toString();
            if (s == null) return -1;
            // Example: a string such as "Id[id=42]" reduces to "42" and parses to 42. Digit runs
            // too long for an int throw, are caught, and give -1.
            String digits = s.replaceAll("[^0-9]+", " ").trim();
            if (digits.isBlank()) return -1;
            String[] parts = digits.split("\\s+");
            return Integer.parseInt(parts[parts.length - 1]);
        } catch (Throwable ignored) {}

        return -1;
    }

    private static Path fileFor(class_9209 id) {
        int n = mapIdInt(id);
        // Any id that cannot be read falls back to map_0.bin, so all such ids share one file.
        if (n < 0) n = 0;
        return worldDir().resolve("map_" + n + ".bin");
    }

    /**
     * 16384 bytes, one byte for each cell of a 128 by 128 map.
     */
    private static final int MAP_LEN = 128 * 128;
    /**
     * Set the first time a matching field is found and then reused by both extractColors and
     * injectColors, so the field scan normally runs once per session.
     */
    private static volatile Field cachedColorsField = null;
    /** The colours last written per cache file in this session. */
    private static final Map<Path, byte[]> written = new ConcurrentHashMap<>();

    // The color array is located as the first byte[] field of map size.
    private static byte[] extractColors(class_22 data) {
        if (data == null) return null;
        try {
            Field f = cachedColorsField;
            if (f != null) {
                Object o = f.get(data);
                // Cloning gives the cache its own copy, so later changes to the live map do not
                // alter what was compared or written.
                if (o instanceof byte[] b && b.length == MAP_LEN) return b.clone();
            }

            // Takes the first declared byte[] field whose current value has exactly MAP_LEN bytes.
            for (Field ff : data.getClass().getDeclaredFields()) {
                if (ff.getType() != byte[].class) continue;
                ff.setAccessible(true);
                Object o = ff.get(data);
                if (o instanceof byte[] b && b.length == MAP_LEN) {
                    cachedColorsField = ff;
                    return b.clone();
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private static void injectColors(class_22 data, byte[] colors) {
        if (data == null || colors == null || colors.length != MAP_LEN) return;
        try {
            Field f = cachedColorsField;
            // Once a field is cached, the value is replaced without checking its current length.
            if (f != null) {
                f.setAccessible(true);
                // The clone keeps the map state from sharing the caller's array.
                f.set(data, colors.clone());
                return;
            }

            for (Field ff : data.getClass().getDeclaredFields()) {
                if (ff.getType() != byte[].class) continue;
                ff.setAccessible(true);
                Object o = ff.get(data);
                if (o instanceof byte[] b && b.length == MAP_LEN) {
                    cachedColorsField = ff;
                    ff.set(data, colors.clone());
                    return;
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Order is extract, create the folder, resolve the file, skip if unchanged, then write. This
     * is called on every tooltip draw while the map is loaded.
     */
    public static void remember(class_9209 id, class_22 data) {
        if (id == null || data == null) return;

        byte[] colors = extractColors(data);
        if (colors == null) return;

        ensureDir();
        Path f = fileFor(id);

        try {
            // Writes only when the file does not already hold these colours, so a map explored
            // further is cached anew, and a file of any other size gets overwritten. The colours
            // written are kept, so a tooltip drawn every frame reads no file to compare.
            if (Files.exists(f)) {
                long sz = Files.size(f);
                // The written map holds entries only for this session, so the first remember of
                // each file after start-up always rewrites it, even when the contents on disk are
                // equal.
                if (sz == MAP_LEN && Arrays.equals(written.get(f), colors)) return;
            }
        } catch (Throwable ignored) {}

        // The colours are recorded as written only after the write succeeds, so a failed write is
        // tried again on the next call.
        try { Files.write(f, colors); written.put(f, colors); } catch (IOException ignored) {}
    }

    /**
     * Also creates the world folder. It returns null for a missing or unreadable file.
     */
    public static byte[] loadColors(class_9209 id) {
        if (id == null) return null;
        ensureDir();
        Path f = fileFor(id);
        if (!Files.exists(f)) return null;
        try {
            byte[] b = Files.readAllBytes(f);
            // A file of any other length, for example a truncated one, is treated as absent.
            return (b.length == MAP_LEN) ? b : null;
        } catch (IOException ignored) {
            return null;
        }
    }

    // Builds a map state from cached colors, trying static factory methods first, then constructors.
    public static class_22 makeClientData(class_1937 level, byte[] colors) {
        if (level == null || colors == null || colors.length != MAP_LEN) return null;

        try {
            Class<class_22> cls = class_22.class;

            // getDeclaredMethods returns no particular order, so when several factories match,
            // which one runs first is not fixed.
            for (Method m : cls.getDeclaredMethods()) {
                if (!Modifier.isStatic(m.getModifiers())) continue;
                if (m.getReturnType() != cls) continue;

                String n = m.getName().toLowerCase(Locale.ROOT);
                if (!n.contains("create")) continue;

                Class<?>[] p = m.getParameterTypes();
                try {
                    // Three-parameter candidates get id 0, false, and the value of the level's
                    // method_27983 as the third argument.
                    if (p.length == 3 && (p[0] == byte.class || p[0] == int.class) && p[1] == boolean.class) {
                        Object dim = level.method_27983();
                        if (p[0] == byte.class) {
                            m.setAccessible(true);
                            class_22 d = (class_22) m.invoke(null, (byte) 0, false, dim);
                            if (d != null) { injectColors(d, colors); return d; }
                        } else {
                            m.setAccessible(true);
                            class_22 d = (class_22) m.invoke(null, 0, false, dim);
                            if (d != null) { injectColors(d, colors); return d; }
                        }
                    }

                    if (p.length == 2 && (p[0] == byte.class || p[0] == int.class) && p[1] == boolean.class) {
                        m.setAccessible(true);
                        class_22 d = (class_22)
                                (p[0] == byte.class
                                        ? m.invoke(null, (byte) 0, false)
                                        : m.invoke(null, 0, false));
                        if (d != null) { injectColors(d, colors); return d; }
                    }
                } catch (Throwable ignored) {}
            }

            for (Constructor<?> c : cls.getDeclaredConstructors()) {
                try {
                    c.setAccessible(true);
                    Class<?>[] p = c.getParameterTypes();
                    Object[] args = new Object[p.length];
                    // Each parameter gets a zero or false default. A parameter that accepts the
                    // level's method_27983 value gets that value, and every other reference type
                    // gets null.
                    for (int i = 0; i < p.length; i++) {
                        Class<?> t = p[i];
                        if (t == int.class) args[i] = 0;
                        else if (t == byte.class) args[i] = (byte) 0;
                        else if (t == boolean.class) args[i] = false;
                        else if (t == float.class) args[i] = 0f;
                        else if (t == double.class) args[i] = 0.0;
                        else if (t.isInstance(level.method_27983())) args[i] = level.method_27983();
                        else args[i] = null;
                    }
                    // Constructors that reject null or zero arguments throw here. The throw is
                    // caught and the next constructor is tried.
                    Object o = c.newInstance(args);
                    if (o instanceof class_22 d) {
                        injectColors(d, colors);
                        return d;
                    }
                } catch (Throwable ignored) {}
            }

        } catch (Throwable ignored) {}

        // Reached when no factory or constructor yields a map state.
        return null;
    }
}
