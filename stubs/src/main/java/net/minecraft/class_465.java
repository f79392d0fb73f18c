/*
 * Stand-in for Minecraft's HandledScreen (intermediary class_465): a screen showing a container.
 */
package net.minecraft;

/**
 * Draws no slots and takes no slot clicks, unlike Minecraft.
 */
public class class_465<T extends class_1703> extends class_437 {
    private final T handler;

    public class_465(T handler, class_2561 title) {
        super(title);
        this.handler = handler;
    }

    /** getScreenHandler */
    public T method_17577() {
        return handler;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
