/*
 * Stand-in for Minecraft's TextFieldWidget (intermediary class_342): text with a maximum length;
 * setting or typing text fires the change listener. Not Minecraft's code.
 */
package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** setText: cut to the maximum length, then the listener hears it */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    /** getText */
    public String method_1882() {
        return text;
    }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            changed();
        }
    }

    /** setChangedListener */
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    private void changed() {
        if (changedListener != null) changedListener.accept(text);
    }

    @Override
    public boolean charTyped(char c) {
        if (!isFocused() || !field_22763 || text.length() >= maxLength) return false;
        text = text + c;
        changed();
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Only Backspace is handled and typed characters are always appended at the end, while
        // Minecraft's text field keeps a cursor and selection and also handles arrow keys, Delete
        // and clipboard shortcuts.
        if (!isFocused() || !field_22763 || input.key() != GLFW.GLFW_KEY_BACKSPACE || text.isEmpty()) return false;
        text = text.substring(0, text.length() - 1);
        changed();
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        context.method_51433(font, text, method_46426() + 4, method_46427() + (height - 8) / 2, 0xFFE0E0E0, true);
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
