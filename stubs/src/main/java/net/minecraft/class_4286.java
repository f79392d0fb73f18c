/*
 * Stand-in for Minecraft's CheckboxWidget (intermediary class_4286): a click flips the state and
 * calls the callback with the new value.
 */
package net.minecraft;

public class class_4286 extends class_339 {
    private static final int BOX_SIZE = 17;

    /** Callback */
    public interface class_8941 {
        void onValueChange(class_4286 checkbox, boolean checked);
    }

    /** Builder */
    public static class class_8943 {
        private final class_2561 message;
        private final class_327 font;
        private int x;
        private int y;
        private boolean checked;
        private class_8941 callback = (cb, v) -> {};

        class_8943(class_2561 message, class_327 font) {
            this.message = message;
            this.font = font;
        }

        /** pos */
        public class_8943 method_54789(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        /** checked */
        public class_8943 method_54794(boolean checked) {
            this.checked = checked;
            return this;
        }

        /** callback */
        public class_8943 method_54791(class_8941 callback) {
            this.callback = callback;
            return this;
        }

        /** build */
        public class_4286 method_54788() {
            return new class_4286(x, y, BOX_SIZE + 4 + font.method_27525(message), message, checked, callback);
        }
    }

    private boolean checked;
    private final class_8941 callback;

    class_4286(int x, int y, int width, class_2561 message, boolean checked, class_8941 callback) {
        super(x, y, width, BOX_SIZE, message);
        this.checked = checked;
        this.callback = callback;
    }

    /** builder */
    public static class_8943 method_54787(class_2561 message, class_327 font) {
        return new class_8943(message, font);
    }

    /** isChecked */
    public boolean method_20372() {
        return checked;
    }

    @Override
    public void onClick(class_11909 click, boolean doubleClick) {
        checked = !checked;
        callback.onValueChange(this, checked);
    }

    /**
     * Draws only the label beside the box space, while Minecraft's checkbox also draws the box
     * texture, ticked when checked.
     */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        context.method_51439(font, method_25369(), method_46426() + BOX_SIZE + 4, method_46427() + 4, 0xFFE0E0E0, true);
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
