/*
 * Stand-in for Minecraft's BlockHitResult (intermediary class_3965).
 */
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 blockPos;
    private final boolean missed;

    /**
     * Drops pos, side and insideBlock, which Minecraft's hit result keeps for its getters.
     */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this(blockPos, false);
    }

    private class_3965(class_2338 blockPos, boolean missed) {
        this.blockPos = blockPos;
        this.missed = missed;
    }

    public static class_3965 createMissed(class_243 pos, class_2350 side, class_2338 blockPos) {
        return new class_3965(blockPos, true);
    }

    /** getBlockPos */
    public class_2338 method_17777() {
        return blockPos;
    }

    @Override
    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.field_1332;
    }
}
