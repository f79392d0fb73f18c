/*
 * Stand-in for Minecraft's SliderWidget (intermediary class_357): a click or drag sets field_22753
 * (0..1) from the pointer, then applies the value and updates the message. The constructor calls
 * neither. Not Minecraft's code.
 */
package net.minecraft;

public abstract class class_357 extends class_339 {
    /** value */
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    /** updateMessage */
    protected abstract void method_25346();

    /** applyValue */
    protected abstract void method_25344();

    @Override
    public void onClick(class_11909 click, boolean doubleClick) {
        setValueFromMouse(click.comp_4798());
    }

    @Override
    protected void onDrag(class_11909 click, double offsetX, double offsetY) {
        setValueFromMouse(click.comp_4798());
    }

    private void setValueFromMouse(double mouseX) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, (mouseX - (method_46426() + 4)) / (double) (width - 8)));
        if (old != field_22753) method_25344();
        method_25346();
    }

    /**
     * Draws only the message, while Minecraft's slider also draws its track and handle textures.
     */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        drawMessage(context);
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
