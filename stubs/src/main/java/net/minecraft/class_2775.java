/*
 * Stand-in for Minecraft's ItemPickupAnimationS2CPacket (intermediary class_2775).
 */
package net.minecraft;

public class class_2775 {
    private final int entityId;
    private final int collectorEntityId;
    private final int stackAmount;

    public class_2775(int entityId, int collectorEntityId, int stackAmount) {
        this.entityId = entityId;
        this.collectorEntityId = collectorEntityId;
        this.stackAmount = stackAmount;
    }

    /** getEntityId */
    public int method_11915() {
        return entityId;
    }

    /** getCollectorEntityId */
    public int method_11912() {
        return collectorEntityId;
    }

    /** getStackAmount */
    public int method_11913() {
        return stackAmount;
    }
}
