/*
 * Holds one client-side position, the last shulker used, in a static field; null is ignored, so
 * once set the position is never cleared.
 */
package de.quasarix.feature.qdrive;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;

/**
 * Leichter Tracker für die zuletzt benutzte Shulker-Position.
 */
@Environment(EnvType.CLIENT)
public class LastUseTracker {
    private static class_2338 lastShulkerPos = null;

    public static void setLastShulkerPos(class_2338 pos) {
        if (pos == null) return;
        lastShulkerPos = pos.method_10062();
    }

    public static class_2338 getLastShulkerPos() {
        return lastShulkerPos;
    }
}
