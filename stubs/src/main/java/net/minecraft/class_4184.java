/*
 * Stand-in for Minecraft's Camera (intermediary class_4184): at the player's eyes, looking where
 * the player looks. Not Minecraft's code.
 */
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private final class_310 client;

    class_4184(class_310 client) {
        this.client = client;
    }

    public class_243 getPos() {
        // Always the player's eye, unlike Minecraft's camera, which moves back in third-person
        // view.
        return client.field_1724 != null ? client.field_1724.method_5836(1.0f) : class_243.field_1353;
    }

    /** getRotation, in Minecraft's convention */
    public Quaternionf method_23767() {
        float yaw = client.field_1724 != null ? client.field_1724.yaw : 0f;
        float pitch = client.field_1724 != null ? client.field_1724.pitch : 0f;
        return new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), -(float) Math.toRadians(pitch), 0f);
    }
}
