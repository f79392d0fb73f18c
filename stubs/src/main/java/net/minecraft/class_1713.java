/*
 * Stand-in for Minecraft's SlotActionType (intermediary class_1713).
 */
package net.minecraft;

/**
 * Only one constant here, unlike Minecraft's SlotActionType, which has several slot actions.
 */
public enum class_1713 {
    /** PICKUP */
    field_7790
}
