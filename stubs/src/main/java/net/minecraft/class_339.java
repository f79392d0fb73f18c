/*
 * Stand-in for Minecraft's ClickableWidget (intermediary class_339): position, size, message,
 * active and visible flags, and the mouse handling that a screen hands on. Not Minecraft's code.
 */
package net.minecraft;

public abstract class class_339 {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private class_2561 message;
    /** active */
    public boolean field_22763 = true;
    /** visible */
    public boolean field_22764 = true;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** getX */
    public int method_46426() {
        return x;
    }

    /** getY */
    public int method_46427() {
        return y;
    }

    /** setY */
    public void method_46419(int y) {
        this.y = y;
    }

    /** getWidth */
    public int method_25368() {
        return width;
    }

    /** getHeight */
    public int method_25364() {
        return height;
    }

    /** getMessage */
    public class_2561 method_25369() {
        return message;
    }

    /** setMessage */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** render: draws the widget while it is visible */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Unlike Minecraft, no hovered state or tooltip is updated before the widget is drawn.
        if (field_22764) method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** appendClickableNarrations */
    protected abstract void method_47399(class_6382 builder);

    /** isMouseOver */
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** mouseClicked: a left click on the active, visible widget runs onClick */
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        if (!field_22763 || !field_22764 || click.method_74245() != 0) return false;
        if (!method_25405(click.comp_4798(), click.comp_4799())) return false;
        // No click sound is played before onClick, unlike in Minecraft's widget.
        onClick(click, doubleClick);
        return true;
    }

    /** mouseDragged */
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (click.method_74245() != 0) return false;
        onDrag(click, offsetX, offsetY);
        return true;
    }

    /** mouseReleased */
    public boolean method_25406(class_11909 click) {
        // No onRelease hook is called here, unlike in Minecraft.
        return click.method_74245() == 0;
    }

    /** mouseScrolled */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** keyPressed */
    public boolean method_25404(class_11908 input) {
        return false;
    }

    public boolean charTyped(char c) {
        return false;
    }

    public void onClick(class_11909 click, boolean doubleClick) {
    }

    protected void onDrag(class_11909 click, double offsetX, double offsetY) {
    }

    /** Draws the message centred in the widget. */
    protected void drawMessage(class_332 context) {
        class_327 font = class_310.method_1551().field_1772;
        // A message wider than the widget is recorded whole; Minecraft scrolls it within the
        // widget's bounds.
        context.method_27534(font, message, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
