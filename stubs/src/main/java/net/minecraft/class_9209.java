/*
 * Stand-in for Minecraft's MapIdComponent (intermediary class_9209).
 */
package net.minecraft;

public record class_9209(int id) {
}
