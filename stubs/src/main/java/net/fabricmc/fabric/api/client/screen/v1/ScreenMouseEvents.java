/*
 * Stand-in for Fabric API's ScreenMouseEvents: per-screen scroll listeners; any false skips the
 * screen's own scroll handling.
 */
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

/**
 * Fabric's class also has click, release and before/after scroll events; only allowMouseScroll
 * exists here.
 */
public final class ScreenMouseEvents {
    private ScreenMouseEvents() {}

    private static final Map<class_437, Event<AllowMouseScroll>> ALLOW_SCROLL = new WeakHashMap<>();

    public static Event<AllowMouseScroll> allowMouseScroll(class_437 screen) {
        return ALLOW_SCROLL.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, mx, my, h, v) -> {
            for (AllowMouseScroll l : listeners) {
                if (!l.allowMouseScroll(sc, mx, my, h, v)) return false;
            }
            return true;
        }));
    }

    static void clearFor(class_437 screen) {
        ALLOW_SCROLL.remove(screen);
    }

    @FunctionalInterface
    public interface AllowMouseScroll {
        boolean allowMouseScroll(class_437 screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }
}
