/*
 * Reduces a stack to its item alone. of() keeps only the stack's item, so the record's generated
 * equals and hashCode compare the item and nothing else, and toString() looks the item up in the
 * item registry and prints the id it finds.
 */
package de.quasarix.feature.qdrive;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_7923;

/**
 * Aggregation key for one kind of item: stacks of the same item share a key, whatever their count
 * or custom name ("64x Diamant" and "3x Diamant" add up). toString() is the registry id, the form
 * favorites are saved and searched in.
 */
@Environment(EnvType.CLIENT)
public record ItemKey(class_1792 item) {
    public static ItemKey of(class_1799 stack) {
        return new ItemKey(stack.method_7909());
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(item).toString();
    }
}
