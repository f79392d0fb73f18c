/*
 * Stand-in for Minecraft's language table: the en_us entries of every mod on the class path plus
 * the names of the stand-in items and blocks. Not Minecraft's code.
 */
package net.minecraft;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Minecraft's language table is reached through a loaded instance and reloads with resource packs;
 * here the entries are static and load once from the en_us files found on the class path.
 */
public final class Language {
    private static final Map<String, String> ENTRIES = new ConcurrentHashMap<>();

    static {
        try {
            ClassLoader cl = Language.class.getClassLoader();
            Enumeration<URL> mods = cl.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                String id;
                try (InputStream in = mods.nextElement().openStream()) {
                    id = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().get("id").getAsString();
                }
                try (InputStream in = cl.getResourceAsStream("assets/" + id + "/lang/en_us.json")) {
                    if (in == null) continue;
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                            new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                        ENTRIES.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the language files", e);
        }
    }

    private Language() {}

    public static String get(String key) {
        return ENTRIES.getOrDefault(key, key);
    }

    /** Host-side: adds or replaces an entry. */
    public static void put(String key, String value) {
        ENTRIES.put(key, value);
    }

    /** "deepslate_iron_ore" becomes "Deepslate Iron Ore". */
    public static String prettyName(String path) {
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return sb.toString();
    }
}
