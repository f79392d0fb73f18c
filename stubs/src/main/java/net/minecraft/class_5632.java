/*
 * Stand-in for Minecraft's TooltipData (intermediary class_5632), with the vanilla bundle data.
 * Not Minecraft's code.
 */
package net.minecraft;

public interface class_5632 {
    /** The vanilla tooltip data of a non-empty bundle. */
    record BundleData(class_9276 contents) implements class_5632 {}
}
