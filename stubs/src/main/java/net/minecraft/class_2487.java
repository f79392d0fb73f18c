/*
 * Stand-in for Minecraft's NbtCompound (intermediary class_2487): string and compound entries,
 * printed as SNBT. Not Minecraft's code.
 */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public void putString(String key, String value) {
        entries.put(key, value);
    }

    public void put(String key, class_2487 value) {
        entries.put(key, value);
    }

    /** contains */
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public class_2487 copy() {
        class_2487 c = new class_2487();
        entries.forEach((k, v) -> c.entries.put(k, v instanceof class_2487 n ? n.copy() : v));
        return c;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : quote(k)).append(':');
            Object v = e.getValue();
            sb.append(v instanceof String s ? quote(s) : v.toString());
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        // Always uses double quotes here; Minecraft's SNBT switches to single quotes when the text
        // holds a double quote and no single one.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
