/*
 * Stand-in for Minecraft's NarrationMessageBuilder (intermediary class_6382). Nothing is narrated.
 */
package net.minecraft;

/**
 * Declares no put methods, unlike Minecraft's builder.
 */
public interface class_6382 {
}
