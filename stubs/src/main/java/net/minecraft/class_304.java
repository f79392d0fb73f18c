/*
 * Stand-in for Minecraft's KeyBinding (intermediary class_304): counts presses of its key and
 * hands them out one at a time. Not Minecraft's code.
 */
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    /** KeyBinding.Category */
    public record class_11900(class_2960 id) {
        /** create */
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }

    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        // The translation key, input type and category are ignored; only the key code is kept.
        this.code = code;
        ALL.add(this);
    }

    /** Host-side: a press of a key reaches every binding on that key. */
    static void onKeyPressed(int key) {
        for (class_304 binding : ALL) {
            if (binding.code == key) binding.timesPressed++;
        }
    }

    /** wasPressed: true once per press */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
