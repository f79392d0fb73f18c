/*
 * Stand-in for Minecraft's ActionResult (intermediary class_1269).
 */
package net.minecraft;

/**
 * Minecraft's ActionResult also has FAIL and CONSUME.
 */
public enum class_1269 {
    SUCCESS,
    PASS
}
