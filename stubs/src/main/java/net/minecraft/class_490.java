/*
 * Stand-in for Minecraft's InventoryScreen (intermediary class_490): the player's own inventory.
 */
package net.minecraft;

import java.util.List;

public class class_490 extends class_465<class_1703> {
    public class_490(class_746 player) {
        super(new class_1703(0, List.of(), player.inventory), class_2561.method_43471("container.crafting"));
    }
}
