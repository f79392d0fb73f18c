/*
 * Stand-in for Minecraft's Block (intermediary class_2248): its default state and its item.
 */
package net.minecraft;

import java.util.Map;

public class class_2248 {
    private final class_2680 defaultState;
    class_1792 item;

    public class_2248() {
        this(Map.of());
    }

    protected class_2248(Map<class_2769<?>, Comparable<?>> defaults) {
        this.defaultState = new class_2680(this, defaults);
    }

    public class_2680 getDefaultState() {
        return defaultState;
    }

    /** asItem: air when the block has no item */
    public class_1792 method_8389() {
        return item != null ? item : class_1802.field_8162;
    }

    public String getTranslationKey() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "block." + id.method_12836() + "." + id.method_12832();
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
