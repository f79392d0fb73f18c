/*
 * Stand-in for Minecraft's SoundSystem (intermediary class_1140): only its play result.
 */
package net.minecraft;

public class class_1140 {
    /** PlayResult */
    public enum class_11518 {
        STARTED,
        /** NOT_STARTED */
        field_60956
    }
}
