/*
 * Stand-in for Minecraft's MapRenderState (intermediary class_10090): what a map is drawn from.
 */
package net.minecraft;

public class class_10090 {
    /** texture */
    public class_2960 field_53638;
    /** The map colours the texture holds. */
    public byte[] colors;
}
