/*
 * Fills a colored, translucent rectangle with a one-pixel dark frame around it, for HUD panels on
 * the client.
 */
package de.quasarix.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class HudBackground {
    private HudBackground() {}

    public static void draw(class_332 graphics, int x, int y, int w, int h, int rgbColor, int alpha) {
        int clampedAlpha = clamp(alpha, 0, 255);
        if (clampedAlpha <= 0) {
            return;
        }
        // Alpha goes into the top byte and any high byte of rgbColor is dropped, e.g. alpha 128
        // with 0x112233 gives 0x80112233.
        int background = (clampedAlpha << 24) | (rgbColor & 0x00FFFFFF);
        // The frame is black, and its alpha is capped at 80 even when the panel is opaque.
        int borderAlpha = Math.min(clampedAlpha, 80);
        int border = (borderAlpha << 24) | 0x00000000;

        // The frame rectangle is one pixel larger on every side and is drawn first, so the
        // background covers all of it except a one-pixel edge.
        graphics.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, border);
        graphics.method_25294(x, y, x + w, y + h, background);
    }

    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
