/*
 * Stand-in for Minecraft's Slot (intermediary class_1735): one place in an inventory list.
 */
package net.minecraft;

import java.util.List;

public class class_1735 {
    private final List<class_1799> inventory;
    private final int index;

    public class_1735(List<class_1799> inventory, int index) {
        this.inventory = inventory;
        this.index = index;
    }

    /** getStack */
    public class_1799 method_7677() {
        return inventory.get(index);
    }

    public void setStack(class_1799 stack) {
        // Writes straight into the list here, while Minecraft's Slot also marks itself dirty after
        // setting the stack.
        inventory.set(index, stack);
    }
}
