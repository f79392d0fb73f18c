/*
 * Stand-in for Fabric API's ScreenEvents: AFTER_INIT fires after every screen init; each init
 * starts the screen with fresh per-screen listener lists, as Fabric does.
 */
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Fabric also has BEFORE_INIT and per-screen remove, render and tick events; only AFTER_INIT and
 * afterRender exist here.
 */
public final class ScreenEvents {
    private ScreenEvents() {}

    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, w, h) -> {
        for (AfterInit l : listeners) l.afterInit(client, screen, w, h);
    });

    public static Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, context, mx, my, delta) -> {
            for (AfterRender l : listeners) l.afterRender(sc, context, mx, my, delta);
        }));
    }

    /** Stand-in plumbing: the screen is about to be initialised; its listeners start over. */
    public static void clearFor(class_437 screen) {
        AFTER_RENDER.remove(screen);
        ScreenMouseEvents.clearFor(screen);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
