/*
 * Draws a map stack as a bordered tooltip box: a 96-pixel map inside 5 pixels of padding, plus an
 * "n/total (A/D)" line when there is more than one map. The map state comes from the loaded world
 * when possible, and each such draw hands it to MapTipMapCache.remember. Otherwise the state is
 * rebuilt from the disk cache through loadColors and makeClientData. The state is turned into
 * render state by the map renderer and drawn through a reflectively found draw method scaled to 96
 * pixels, with a plain texture draw as the fallback.
 */
package de.quasarix.feature.maptip;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10090;
import net.minecraft.class_1799;
import net.minecraft.class_1806;
import net.minecraft.class_22;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_330;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_9209;
import net.minecraft.class_9334;

import org.joml.Matrix3x2fStack;

@Environment(EnvType.CLIENT)
public final class MapTipTooltipComponent implements class_5684 {
    private static final int PAD = 5;
    private static final int MAP_SIZE = 96;

    private final class_1799 stack;
    private final int index;
    private final int total;

    public MapTipTooltipComponent(class_1799 stack, int index, int total) {
        this.stack = stack;
        this.index = index;
        this.total = total;
    }

    @Override
    public int method_32661(class_327 font) {
        // 5*2 + 96 = 106, plus 10 more (116) when total > 1, to leave room for the index line.
        return PAD * 2 + MAP_SIZE + (total > 1 ? 10 : 0);
    }

    @Override
    public int method_32664(class_327 font) {
        // Width does not depend on the index line: 5*2 + 96 = 106.
        return PAD * 2 + MAP_SIZE;
    }

    @Override
    public void method_32666(class_327 font, int x, int y, int width, int height, class_332 gg) {
        class_310 mc = class_310.method_1551();
        // Without a client world, nothing is drawn, not even the box.
        if (mc == null || mc.field_1687 == null) return;

        // ARGB: a mostly opaque black fill and a translucent white border.
        int bg = 0xCC000000;
        int border = 0x66FFFFFF;

        int w = method_32664(font);
        int h = method_32661(font);
        gg.method_25294(x, y, x + w, y + h, bg);
        // Four one-pixel strips: top, bottom, left, right.
        gg.method_25294(x, y, x + w, y + 1, border);
        gg.method_25294(x, y + h - 1, x + w, y + h, border);
        gg.method_25294(x, y, x + 1, y + h, border);
        gg.method_25294(x + w - 1, y, x + w, y + h, border);

        class_9209 mapId = stack.method_58694(class_9334.field_49646);
        if (mapId == null) {
            drawNoData(font, gg, x, y, w, h, "Keine Map-ID");
            return;
        }

        class_22 data = class_1806.method_8001(stack, mc.field_1687);
        if (data != null) {
            // Refreshes the disk cache while live data exists, so the map can still be shown after
            // its data is gone.
            MapTipMapCache.remember(mapId, data);
        } else {
            byte[] colors = MapTipMapCache.loadColors(mapId);
            if (colors != null) {
                data = MapTipMapCache.makeClientData(mc.field_1687, colors);
            }

            if (data == null) {
                drawNoData(font, gg, x, y, w, h, "Mapdaten fehlen (kurz in Hand)");
                drawIndex(font, gg, x, y, w, h);
                return;
            }
        }

        class_330 mapRenderer = mc.method_61965();
        if (mapRenderer == null) {
            drawNoData(font, gg, x, y, w, h, "Kein MapRenderer");
            drawIndex(font, gg, x, y, w, h);
            return;
        }

        class_10090 rs = new class_10090();
        mapRenderer.method_62230(mapId, data, rs);

        // If the reflective draw is unavailable or throws, the texture from the render state is
        // drawn instead, scaled from 128 to 96.
        boolean drawn = drawMapCompat(gg, rs, x + PAD, y + PAD);
        if (!drawn) {
            class_2960 tex = rs.field_53638;
            if (tex != null) {
                gg.method_70845(tex, x + PAD, y + PAD, 0, 0, MAP_SIZE, MAP_SIZE, 128.0F, 128.0F);
            } else {
                drawNoData(font, gg, x, y, w, h, "Keine Textur");
            }
        }

        drawIndex(font, gg, x, y, w, h);
    }

    private void drawIndex(class_327 font, class_332 gg, int x, int y, int w, int h) {
        if (total > 1) {
            // index is zero-based. Index 0 of 3 shows "1/3  (A/D)".
            String t = (index + 1) + "/" + total + "  (A/D)";
            int tw = font.method_1727(t);
            // Right-aligned 4 pixels from the right edge, on the 10-pixel strip that the height
            // reserves.
            gg.method_51433(font, t, x + w - tw - 4, y + h - 10, 0xFFCCCCCC, false);
        }
    }

    private void drawNoData(class_327 font, class_332 gg, int x, int y, int w, int h, String msg) {
        int pad = 8;
        int tx = x + pad;
        // The text is placed near the vertical middle, 8 pixels in from the left edge.
        int ty = y + (h / 2) - 4;
        gg.method_51433(font, msg, tx, ty, 0xFFAAAAAA, false);
    }

    // Looks up the draw method taking the rendered map state by its parameter type and calls it scaled.
    private static boolean drawMapCompat(class_332 gg, class_10090 rs, int drawX, int drawY) {
        try {
            Method target = null;
            for (Method m : class_332.class.getDeclaredMethods()) {
                Class<?>[] p = m.getParameterTypes();
                // Takes the first declared method whose only parameter is the map render state
                // type.
                if (p.length == 1 && p[0] == class_10090.class) {
                    target = m;
                    break;
                }
            }
            if (target == null) return false;
            target.setAccessible(true);

            // 96 / 128 = 0.75, so the 128-pixel map fills MAP_SIZE.
            float s = MAP_SIZE / 128.0f;

            Matrix3x2fStack pose = gg.method_51448();
            // Push and pop keep the translate and scale limited to this one map draw.
            pose.pushMatrix();
            pose.translate(drawX, drawY);
            pose.scale(s, s);

            target.invoke(gg, rs);

            pose.popMatrix();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

}
