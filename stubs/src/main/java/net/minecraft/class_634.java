/*
 * Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the pickup packet
 * takes the amount from the item entity and removes it once empty. Not Minecraft's code.
 */
package net.minecraft;

public class class_634 {
    private final class_310 client;

    class_634(class_310 client) {
        this.client = client;
    }

    /** onItemPickupAnimation */
    public void method_11150(class_2775 packet) {
        class_1937 world = client.field_1687;
        if (world == null) return;
        // Plays no sound or pickup particle and ignores experience orbs, which Minecraft's handler
        // also covers.
        if (world.method_8469(packet.method_11915()) instanceof class_1542 item) {
            class_1799 stack = item.method_6983();
            stack.method_7939(stack.method_7947() - packet.method_11913());
            if (stack.method_7960()) world.removeEntity(item.method_5628());
        }
    }
}
