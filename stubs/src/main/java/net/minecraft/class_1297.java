/*
 * Stand-in for Minecraft's Entity (intermediary class_1297): id, position, rotation and world.
 * Not Minecraft's code.
 */
package net.minecraft;

import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    class_1937 world;

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Yaw 0 looks south (+z), 90 west; pitch 90 looks down. */
    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** getId */
    public int method_5628() {
        return id;
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    protected double eyeHeight() {
        // Always 0 here; Minecraft takes eye height from the entity's dimensions.
        return 0.0;
    }

    /** getCameraPosVec */
    public class_243 method_5836(float tickDelta) {
        return new class_243(x, y + eyeHeight(), z);
    }

    /** getRotationVector */
    public class_243 method_5720() {
        double p = Math.toRadians(pitch);
        double w = -Math.toRadians(yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    /** squaredDistanceTo */
    public double method_5707(class_243 pos) {
        return new class_243(x, y, z).method_1025(pos);
    }

    /** The entity's world (newer name of getWorld). */
    public class_1937 method_73183() {
        return world;
    }

    /** playSound: heard through the client's sound manager at the entity */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        // Volume and pitch are ignored and the world is bypassed; Minecraft plays through the
        // world and skips silent entities.
        class_310.method_1551().getSoundManager().method_4873(new class_1113(sound.id(), x, y, z));
    }
}
