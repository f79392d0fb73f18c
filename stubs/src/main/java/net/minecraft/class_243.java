/*
 * Stand-in for Minecraft's Vec3d (intermediary class_243). Not Minecraft's code.
 */
package net.minecraft;

/**
 * Unlike Minecraft's Vec3d, this stub does not override equals or hashCode, so two vectors with
 * the same coordinates are unequal and hash apart.
 */
public class class_243 {
    /** ZERO */
    public static final class_243 field_1353 = new class_243(0, 0, 0);

    /** x */
    public final double field_1352;
    /** y */
    public final double field_1351;
    /** z */
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /** ofCenter */
    public static class_243 method_24953(class_2338 pos) {
        return new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    /** subtract */
    public class_243 method_1020(class_243 o) {
        return new class_243(field_1352 - o.field_1352, field_1351 - o.field_1351, field_1350 - o.field_1350);
    }

    /** add(Vec3d) */
    public class_243 method_1019(class_243 o) {
        return method_1031(o.field_1352, o.field_1351, o.field_1350);
    }

    /** add(x, y, z) */
    public class_243 method_1031(double x, double y, double z) {
        return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
    }

    /** multiply */
    public class_243 method_1021(double f) {
        return new class_243(field_1352 * f, field_1351 * f, field_1350 * f);
    }

    /** dotProduct */
    public double method_1026(class_243 o) {
        return field_1352 * o.field_1352 + field_1351 * o.field_1351 + field_1350 * o.field_1350;
    }

    /** squaredDistanceTo */
    public double method_1025(class_243 o) {
        class_243 d = method_1020(o);
        return d.method_1026(d);
    }

    /** length */
    public double method_1033() {
        return Math.sqrt(method_1026(this));
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
