/*
 * Stand-in for Minecraft's SoundInstance (intermediary class_1113): a sound id at a position.
 */
package net.minecraft;

/**
 * Minecraft's SoundInstance is an interface; here just a class holding id and position.
 */
public class class_1113 {
    private final class_2960 id;
    private final double x;
    private final double y;
    private final double z;

    public class_1113(class_2960 id, double x, double y, double z) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_2960 getId() {
        return id;
    }

    /** getX */
    public double method_4784() {
        return x;
    }

    /** getY */
    public double method_4779() {
        return y;
    }

    /** getZ */
    public double method_4778() {
        return z;
    }

    @Override
    public String toString() {
        return id + " @ " + x + " " + y + " " + z;
    }
}
