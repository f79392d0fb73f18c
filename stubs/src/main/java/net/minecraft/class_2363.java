/*
 * Stand-in for Minecraft's AbstractFurnaceBlock (intermediary class_2363): furnace, blast furnace
 * and smoker, facing north by default.
 */
package net.minecraft;

import java.util.Map;

/**
 * Only a facing property here; Minecraft's furnaces also have a lit property, false by default.
 */
public class class_2363 extends class_2248 {
    public class_2363() {
        super(Map.of(class_2383.field_11177, class_2350.field_11043));
    }
}
