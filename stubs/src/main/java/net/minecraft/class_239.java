/*
 * Stand-in for Minecraft's HitResult (intermediary class_239).
 */
package net.minecraft;

public abstract class class_239 {
    /** HitResult.Type */
    public enum class_240 {
        /** MISS */
        field_1333,
        /** BLOCK */
        field_1332
    }

    protected final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    public class_243 getPos() {
        return pos;
    }

    /** getType */
    public abstract class_240 method_17783();
}
