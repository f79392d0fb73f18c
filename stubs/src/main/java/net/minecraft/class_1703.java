/*
 * Stand-in for Minecraft's ScreenHandler (intermediary class_1703): a sync id and slots (a
 * container's slots first, then the player's 36).
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1703 {
    /** slots */
    public final List<class_1735> field_7761 = new ArrayList<>();
    /** syncId */
    public final int field_7763;

    /**
     * Minecraft's ScreenHandler is abstract with subclasses adding slots; here the two lists build
     * them.
     */
    public class_1703(int syncId, List<class_1799> container, List<class_1799> playerInventory) {
        this.field_7763 = syncId;
        for (int i = 0; i < container.size(); i++) field_7761.add(new class_1735(container, i));
        for (int i = 0; i < playerInventory.size(); i++) field_7761.add(new class_1735(playerInventory, i));
    }

    /** getSlot */
    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }
}
