/*
 * Stand-in for Minecraft's Style (intermediary class_2583): colour and bold. Not Minecraft's code.
 */
package net.minecraft;

public final class class_2583 {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null, null);

    private final Integer color;
    private final Boolean bold;

    private class_2583(Integer color, Boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    /** The RGB colour, or null when unset. */
    public Integer color() {
        return color;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    /** withColor */
    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold);
    }

    /** withBold */
    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold);
    }

    class_2583 withFormatting(class_124 f) {
        return new class_2583(f.colorValue(), bold);
    }

    class_2583 fillFrom(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold);
    }
}
