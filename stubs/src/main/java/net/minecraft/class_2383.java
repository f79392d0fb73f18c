/*
 * Stand-in for Minecraft's HorizontalFacingBlock (intermediary class_2383): the facing property.
 */
package net.minecraft;

import java.util.Map;

public abstract class class_2383 extends class_2248 {
    /** FACING */
    public static final class_2769<class_2350> field_11177 = new class_2769<>("facing", class_2350.class);

    protected class_2383() {
        super(Map.of(field_11177, class_2350.field_11043));
    }
}
