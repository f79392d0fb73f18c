/*
 * Stand-in for Minecraft's Screen (intermediary class_437): a title, a child list, and the mouse
 * and key handling of the game's screens (clicks go to the children under the pointer, the
 * clicked child takes focus and receives the drag and release). Not Minecraft's code.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public abstract class class_437 {
    /** title */
    protected final class_2561 field_22785;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;

    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Host-side: what the game does when a screen is shown or resized. */
    public final void init(class_310 client, int width, int height) {
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        ScreenEvents.clearFor(this);
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    /** Host-side: the screen's children, in the order they were added. */
    public List<class_339> children() {
        return Collections.unmodifiableList(children);
    }

    /** Host-side: called when another screen replaces this one. */
    public void removed() {
    }

    /** getTitle */
    public class_2561 method_25440() {
        return field_22785;
    }

    /** init */
    protected void method_25426() {
    }

    /** addDrawableChild */
    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** clearChildren */
    protected void method_37067() {
        children.clear();
        focused = null;
        dragging = false;
    }

    /** render: draws the children */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : new ArrayList<>(children)) child.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** close */
    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    /** setFocused */
    public void method_25395(class_339 child) {
        if (focused != null && focused != child) focused.setFocused(false);
        focused = child;
        if (child != null) child.setFocused(true);
    }

    /** setInitialFocus */
    protected void method_48265(class_339 child) {
        method_25395(child);
    }

    /** mouseClicked */
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        for (class_339 child : new ArrayList<>(children)) {
            if (child.method_25402(click, doubleClick)) {
                method_25395(child);
                if (click.method_74245() == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    /** mouseDragged */
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (focused != null && dragging && click.method_74245() == 0) return focused.method_25403(click, offsetX, offsetY);
        return false;
    }

    /** mouseReleased */
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.method_25406(click);
        }
        return false;
    }

    /** mouseScrolled: the child under the pointer */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_339 child : new ArrayList<>(children)) {
            if (child.method_25405(mouseX, mouseY)) {
                return child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
            }
        }
        return false;
    }

    /** keyPressed: Escape closes, other keys go to the focused child */
    public boolean method_25404(class_11908 input) {
        if (input.method_74231()) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(input);
    }

    /** Host-side: a typed character goes to the focused child. */
    public boolean charTyped(char c) {
        return focused != null && focused.charTyped(c);
    }
}
