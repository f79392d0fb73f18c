/*
 * Stand-in for Minecraft's Formatting (intermediary class_124): the colours the mod uses. Not
 * Minecraft's code.
 */
package net.minecraft;

/**
 * Minecraft's Formatting has many more values.
 */
public enum class_124 {
    /** DARK_GRAY */
    field_1063(0x555555),
    /** GRAY */
    field_1080(0xAAAAAA);

    private final int color;

    class_124(int color) {
        this.color = color;
    }

    public int colorValue() {
        return color;
    }
}
