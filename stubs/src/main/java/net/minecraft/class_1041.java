/*
 * Stand-in for Minecraft's Window (intermediary class_1041): the scaled GUI size and the keys held
 * down. Not Minecraft's code.
 */
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1041 {
    /**
     * Fixed at construction; Minecraft's window recomputes these on resize and GUI-scale change.
     */
    private final int scaledWidth;
    private final int scaledHeight;
    private final Set<Integer> held = new HashSet<>();

    public class_1041(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    /** getScaledWidth */
    public int method_4486() {
        return scaledWidth;
    }

    /** getScaledHeight */
    public int method_4502() {
        return scaledHeight;
    }

    boolean isHeld(int key) {
        return held.contains(key);
    }

    void setHeld(int key, boolean down) {
        if (down) held.add(key);
        else held.remove(key);
    }
}
