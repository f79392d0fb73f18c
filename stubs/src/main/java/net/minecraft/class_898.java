/*
 * Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898). Nothing is rendered.
 */
package net.minecraft;

public class class_898 {
}
