/*
 * Stand-in for Minecraft's KeyInput (intermediary class_11908): a key press with its GLFW code.
 */
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public record class_11908(int key, int scancode, int modifiers) {
    /** isEscape */
    public boolean method_74231() {
        return key == GLFW.GLFW_KEY_ESCAPE;
    }
}
