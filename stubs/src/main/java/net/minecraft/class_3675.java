/*
 * Stand-in for Minecraft's InputUtil (intermediary class_3675). Not Minecraft's code.
 */
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    /** InputUtil.Type */
    public enum class_307 {
        /** KEYSYM */
        field_1668
    }

    /** isKeyPressed: whether the key is held down in the window */
    public static boolean method_15987(class_1041 window, int key) {
        return window.isHeld(key);
    }
}
