/*
 * Stand-in for Minecraft's RenderTickCounter (intermediary class_9779): handed to HUD callbacks.
 */
package net.minecraft;

public final class class_9779 {
    /**
     * No tick delta methods, unlike Minecraft's counter.
     */
    public static final class_9779 ONE = new class_9779();

    private class_9779() {}
}
