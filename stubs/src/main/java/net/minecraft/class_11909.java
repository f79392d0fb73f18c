/*
 * Stand-in for Minecraft's Click (intermediary class_11909): a mouse click at a position.
 */
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, int buttonIndex) {
    /** button */
    public int method_74245() {
        return buttonIndex;
    }
}
