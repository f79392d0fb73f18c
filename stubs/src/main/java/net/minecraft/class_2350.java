/*
 * Stand-in for Minecraft's Direction (intermediary class_2350). Not Minecraft's code.
 */
package net.minecraft;

public enum class_2350 {
    /** DOWN */
    field_11033(0, -1, 0, -1),
    /** UP */
    field_11036(0, 1, 0, -1),
    /** NORTH */
    field_11043(0, 0, -1, 2),
    /** SOUTH */
    field_11035(0, 0, 1, 0),
    /** WEST */
    field_11039(-1, 0, 0, 1),
    /** EAST */
    field_11034(1, 0, 0, 3);

    private final int dx;
    private final int dy;
    private final int dz;
    private final int horizontal;

    class_2350(int dx, int dy, int dz, int horizontal) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.horizontal = horizontal;
    }

    /** getOffsetX */
    public int method_10148() {
        return dx;
    }

    /** getOffsetY */
    public int method_10164() {
        return dy;
    }

    /** getOffsetZ */
    public int method_10165() {
        return dz;
    }

    /** asRotation: yaw in degrees, south 0, west 90, north 180, east 270 */
    public float method_10144() {
        return (float) ((horizontal & 3) * 90);
    }
}
