/*
 * Stand-in for Minecraft's CreativeInventoryScreen (intermediary class_481).
 */
package net.minecraft;

import java.util.List;

/**
 * Has no creative tabs or item grid, unlike Minecraft.
 */
public class class_481 extends class_465<class_1703> {
    public class_481(class_746 player) {
        super(new class_1703(0, List.of(), player.inventory), class_2561.method_43473());
    }
}
