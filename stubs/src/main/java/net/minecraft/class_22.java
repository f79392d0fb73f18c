/*
 * Stand-in for Minecraft's MapState (intermediary class_22): the 128x128 colour bytes of a map.
 */
package net.minecraft;

public class class_22 {
    public byte[] colors = new byte[128 * 128];
}
