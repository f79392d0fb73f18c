/*
 * Stand-in for Minecraft's RaycastContext (intermediary class_3959): a segment to trace; every
 * non-air block counts as a full cube.
 */
package net.minecraft;

public class class_3959 {
    /** ShapeType */
    public enum class_3960 {
        /** COLLIDER */
        field_17558
    }

    /** FluidHandling */
    public enum class_242 {
        /** NONE */
        field_1348
    }

    final class_243 start;
    final class_243 end;

    /**
     * Shape type, fluid handling and entity are ignored here, while Minecraft's raycast uses them.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
    }
}
