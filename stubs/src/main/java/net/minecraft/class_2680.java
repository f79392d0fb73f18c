/*
 * Stand-in for Minecraft's BlockState (intermediary class_2680): a block with property values.
 * Not Minecraft's code.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    /** getBlock */
    public class_2248 method_26204() {
        return block;
    }

    /** contains */
    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property);
    }

    /** get */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property.name() + " of " + block);
        return property.type().cast(v);
    }

    /** with: the state with one property changed */
    public <T extends Comparable<T>> class_2680 with(class_2769<T> property, T value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.name());
        Map<class_2769<?>, Comparable<?>> copy = new HashMap<>(values);
        copy.put(property, value);
        // Minecraft returns its single shared state for these values, but this always builds a
        // new, unequal object and skips the allowed-value check.
        return new class_2680(block, copy);
    }
}
