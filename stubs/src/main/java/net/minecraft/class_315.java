/*
 * Stand-in for Minecraft's GameOptions (intermediary class_315): the two options the mod reads.
 */
package net.minecraft;

public class class_315 {
    private final class_7172<Double> fovEffectScale = new class_7172<>(1.0);
    private final class_7172<Integer> fov = new class_7172<>(70);

    /** getFovEffectScale */
    public class_7172<Double> method_42454() {
        return fovEffectScale;
    }

    /** getFov */
    public class_7172<Integer> method_41808() {
        return fov;
    }
}
