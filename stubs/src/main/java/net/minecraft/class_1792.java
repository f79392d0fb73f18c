/*
 * Stand-in for Minecraft's Item (intermediary class_1792): stack size, durability and default
 * components. Not Minecraft's code.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_1792 {
    private final int maxCount;
    private final int maxDamage;
    private final Map<class_9334.ComponentType<?>, Object> defaults = new HashMap<>();

    public class_1792(int maxCount) {
        this(maxCount, 0);
    }

    public class_1792(int maxCount, int maxDamage) {
        this.maxCount = maxCount;
        this.maxDamage = maxDamage;
    }

    /** Host-side: a component every stack of this item has unless the stack sets its own. */
    public <T> class_1792 withDefault(class_9334.ComponentType<T> type, T value) {
        defaults.put(type, value);
        return this;
    }

    Object defaultComponent(class_9334.ComponentType<?> type) {
        return defaults.get(type);
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public String getTranslationKey() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832();
    }

    public Optional<class_5632> getTooltipData(class_1799 stack) {
        return Optional.empty();
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }
}
