/*
 * Stand-in for Minecraft's Identifier (intermediary class_2960): "namespace:path" with the real
 * character rules. Not Minecraft's code.
 */
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Host-side: builds an identifier that is known to be valid (namespace "minecraft" when omitted). */
    public static class_2960 of(String id) {
        class_2960 parsed = method_12829(id);
        if (parsed == null) throw new IllegalArgumentException("Invalid identifier: " + id);
        return parsed;
    }

    /** tryParse: "ns:path" or "path" (namespace minecraft); null when a part holds a forbidden character. */
    public static class_2960 method_12829(String id) {
        if (id == null) return null;
        int colon = id.indexOf(':');
        String ns = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        if (ns.isEmpty()) ns = "minecraft";
        for (int i = 0; i < ns.length(); i++) {
            if (!validChar(ns.charAt(i), false)) return null;
        }
        for (int i = 0; i < path.length(); i++) {
            if (!validChar(path.charAt(i), true)) return null;
        }
        return new class_2960(ns, path);
    }

    private static boolean validChar(char c, boolean path) {
        return c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (path && c == '/');
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
