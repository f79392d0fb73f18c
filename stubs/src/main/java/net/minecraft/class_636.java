/*
 * Stand-in for Minecraft's ClientPlayerInteractionManager (intermediary class_636): breaking and
 * using blocks and clicking container slots, with the game server stand-in doing the server's
 * part. Not Minecraft's code.
 */
package net.minecraft;

public class class_636 {
    private final class_310 client;

    class_636(class_310 client) {
        this.client = client;
    }

    /** breakBlock: removes the block; false when there was nothing to break */
    public boolean method_2899(class_2338 pos) {
        class_1937 world = client.field_1687;
        // Skips Minecraft's checks for game mode, held item and operator blocks, and calls no
        // block break hooks.
        if (world == null || world.method_8320(pos).method_26204() == class_2246.field_10124) return false;
        world.setBlockState(pos, class_2246.field_10124.getDefaultState());
        return true;
    }

    /** interactBlock: the server opens a container there if the block holds one */
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) {
        return client.server() != null ? client.server().useBlock(player, hit) : class_1269.PASS;
    }

    /** clickSlot */
    public void method_2906(int syncId, int slot, int button, class_1713 actionType, class_746 player) {
        if (client.server() != null) client.server().clickSlot(syncId, slot, button, actionType, player);
    }
}
