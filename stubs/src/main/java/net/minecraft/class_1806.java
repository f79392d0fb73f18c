/*
 * Stand-in for Minecraft's FilledMapItem (intermediary class_1806).
 */
package net.minecraft;

public class class_1806 extends class_1792 {
    public class_1806() {
        super(64);
    }

    /** getMapState: the world's live state for the stack's map id, or null */
    public static class_22 method_8001(class_1799 stack, class_1937 world) {
        class_9209 id = stack.method_58694(class_9334.field_49646);
        // A null world gives null here, while Minecraft's getMapState passes the world on without
        // a null check.
        return id == null || world == null ? null : world.getMapState(id);
    }
}
