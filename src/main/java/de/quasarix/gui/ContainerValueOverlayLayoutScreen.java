/*
 * Lets the user place and size the container-value box, which the config stores as fractions of
 * screen width and height. Each frame the fractions are read from HeroBlocksConfigManager, turned
 * into a pixel rectangle by rectFromConfig, and drawn with eight handles and a sample preview. A
 * left press picks a handle or the box body, each drag event writes new fractions into the config,
 * and the release saves them. Reset writes default fractions and saves at once. Pose calls go
 * through reflection helpers that try several method names and signatures.
 */
package de.quasarix.gui;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class ContainerValueOverlayLayoutScreen extends class_437 {
    /**
     * Screen handed to method_1507 in method_25419, so closing the editor goes back to wherever it
     * was opened from.
     */
    private final class_437 parent;

    /**
     * The press handler sets these three together and the release handler clears them, so the drag
     * handler only reacts while a press on the box or a handle is active.
     */
    private boolean dragging = false;
    private boolean resizing = false;
    private Handle activeHandle = Handle.NONE;

    // Minimalgrößen in Pixeln (auf aktueller Bildschirmgröße)
    private static final int MIN_W_PX = 160;
    /**
     * As fractions these depend on screen size. At width 480, 160 px is 0.333, which is more than
     * the reset width 0.32, so the box is then drawn wider than the stored value.
     */
    private static final int MIN_H_PX = 70;

    /**
     * Half the side of the drawn handle square, which is 8 px wide.
     */
    private static final int HANDLE_SIZE = 4;
    /**
     * Half the side of the grab zone, so a press counts within 8 px on each axis: twice the drawn
     * square.
     */
    private static final int HANDLE_HIT = 8;

    public ContainerValueOverlayLayoutScreen(class_437 parent) {
        super(class_2561.method_43470("Kisten-Wert Layout"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        // Two buttons, each 220 wide and centred, stacked 24 px apart near the bottom edge.
        int y = this.field_22790 - 52;

        class_4185 btnReset = class_4185.method_46430(
                class_2561.method_43470("Layout Reset"),
                b -> {
                    // Standard-Layout
                    HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
                    // X and Y are the top-left corner, so X=0.5 puts the left edge at mid-screen.
                    // The change shows on the next frame because rendering reads the config every
                    // time.
                    cfg.containerValueHudX = 0.5;
                    cfg.containerValueHudY = 0.02;
                    cfg.containerValueHudW = 0.32;
                    cfg.containerValueHudH = 0.18;
                    HeroBlocksConfigManager.save();
                }
        ).method_46434(cx - 110, y, 220, 20).method_46431();
        this.method_37063(btnReset);

        y += 24;

        class_4185 btnBack = class_4185.method_46430(
                class_2561.method_43470("Zurück"),
                b -> this.method_25419()
        ).method_46434(cx - 110, y, 220, 20).method_46431();
        this.method_37063(btnBack);
    }

    @Override
    public void method_25394(class_332 gg, int mouseX, int mouseY, float partialTick) {
        // Drawn before super so that the buttons land on top of the dimmed background.
        gg.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        super.method_25394(gg, mouseX, mouseY, partialTick);

        class_327 font = this.field_22793;
        gg.method_25300(font, "Kisten-Wert - Position / Größe einstellen", this.field_22789 / 2, 8, 0xFFFFFFFF);
        gg.method_25300(font, "Ziehen = bewegen | Rand/Ecken ziehen = Größe ändern", this.field_22789 / 2, 20, 0xFFD0D0D0);

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

        Rect r = rectFromConfig(cfg, field_22789, field_22790);

        // Alpha 300 becomes 255 and -5 becomes 0. The colour keeps only its RGB bits, so
        // 0x12345678 with alpha 255 gives 0xFF345678. Text is always forced opaque.
        int alpha = clamp(cfg.containerValueHudBackgroundAlpha, 0, 255);
        int bg = (alpha << 24) | (cfg.containerValueHudBackgroundColor & 0x00FFFFFF);
        int textCol = (cfg.containerValueHudTextColor) | 0xFF000000;

        // A fully transparent box would be invisible while editing, so alpha 0 gets a translucent
        // white frame instead.
        if (alpha > 0) {
            // Rand
            int borderAlpha = Math.min(alpha, 80);
            // The black rim is capped at alpha 80 so it stays faint even on an opaque box.
            int border = (borderAlpha << 24) | 0x000000;
            gg.method_25294(r.x - 1, r.y - 1, r.x + r.w + 1, r.y + r.h + 1, border);
            gg.method_25294(r.x, r.y, r.x + r.w, r.y + r.h, bg);
        } else {
            gg.method_25294(r.x - 1, r.y - 1, r.x + r.w + 1, r.y + r.h + 1, 0x66FFFFFF);
        }

        // One-pixel white outline drawn just inside the rectangle, on top of the fill.
        drawBorder(gg, r.x, r.y, r.w, r.h, 0xFFFFFFFF);

        // Handles
        drawHandle(gg, r.x, r.y);
        drawHandle(gg, r.x + r.w, r.y);
        drawHandle(gg, r.x, r.y + r.h);
        drawHandle(gg, r.x + r.w, r.y + r.h);

        // Mid-edge points use integer halves, the same points detectHandle tests, so every drawn
        // handle matches its grab zone.
        drawHandle(gg, r.x + r.w / 2, r.y);
        drawHandle(gg, r.x + r.w / 2, r.y + r.h);
        drawHandle(gg, r.x, r.y + r.h / 2);
        drawHandle(gg, r.x + r.w, r.y + r.h / 2);

        // Scale kept in 0.5 to 2.0, so the preview cannot shrink to nothing or grow far past the
        // box.
        float sc = Math.max(0.50f, Math.min(2.00f, cfg.containerValueHudTextScale));

        // The pose is pushed before the translate and scale and popped after the sample lines.
        // This keeps the info line below unscaled.
        Object pose = gg.method_51448();
        pushPoseCompat(pose);
        translateCompat(pose, r.x + 6, r.y + 6);
        scaleCompat(pose, sc, sc);

        // Sample lines use offsets in scaled units from the box corner plus 6 px. Item positions
        // are at y 14 and 34, with their text 18 to the right and 4 lower.
        gg.method_51433(font, "Wert: 123.45 Mark", 0, 0, textCol, true);

        class_1799 diamond = new class_1799(class_1802.field_8477);
        gg.method_51427(diamond, 0, 14);
        gg.method_51433(font, "x12 = 59.40 Mark", 18, 18, textCol, false);

        class_1799 redstone = new class_1799(class_1802.field_8725);
        gg.method_51427(redstone, 0, 34);
        gg.method_51433(font, "x64 = 96.00 Mark", 18, 38, textCol, false);

        popPoseCompat(pose);

        // Shows the raw stored fractions. These can differ from the drawn box, because
        // rectFromConfig enforces the minimum and keeps it on screen.
        String info = String.format(
                "X=%.3f  Y=%.3f  W=%.3f  H=%.3f",
                cfg.containerValueHudX, cfg.containerValueHudY, cfg.containerValueHudW, cfg.containerValueHudH
        );
        gg.method_25300(font, info, this.field_22789 / 2, this.field_22790 - 78, 0xFFFFFFFF);
    }

    @Override
    public boolean method_25402(class_11909 e, boolean doubleClick) {
        // Only button 0 starts a drag; every other button goes straight to super.
        if (e.method_74245() != 0) return super.method_25402(e, doubleClick);

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        Rect r = rectFromConfig(cfg, this.field_22789, this.field_22790);

        double mx = e.comp_4798();
        double my = e.comp_4799();

        // Handles are tested before the body, and their zones reach 8 px outside the box, so a
        // press near an edge resizes rather than moves.
        activeHandle = detectHandle(r, mx, my);
        if (activeHandle != Handle.NONE) {
            resizing = (activeHandle != Handle.MOVE);
            dragging = (activeHandle == Handle.MOVE);
            return true;
        }

        if (inside(r, mx, my)) {
            activeHandle = Handle.MOVE;
            dragging = true;
            resizing = false;
            return true;
        }

        return super.method_25402(e, doubleClick);
    }

    @Override
    public boolean method_25403(class_11909 e, double dx, double dy) {
        // Without an active press the event goes to super unchanged.
        if (!dragging && !resizing) return super.method_25403(e, dx, dy);

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

        int sw = this.field_22789;
        int sh = this.field_22790;

        // Pixel deltas become fractions: dx=24 on a 480-wide screen is 0.05.
        double dxf = dx / sw;
        double dyf = dy / sh;

        double x = cfg.containerValueHudX;
        double y = cfg.containerValueHudY;
        // The size starts as drawn, at least the minimum, so a resize keeps the drawn opposite edge.
        double w = Math.max(cfg.containerValueHudW, (double) MIN_W_PX / sw);
        double h = Math.max(cfg.containerValueHudH, (double) MIN_H_PX / sh);

        if (activeHandle == Handle.MOVE) {
            x += dxf;
            y += dyf;
        } else {
            // The left edge moves by the delta and the width shrinks by the same amount, so x+w,
            // the right edge, stays put.
            if (activeHandle.left) {
                x += dxf;
                w -= dxf;
            }
            if (activeHandle.right) {
                w += dxf;
            }
            if (activeHandle.top) {
                y += dyf;
                h -= dyf;
            }
            if (activeHandle.bottom) {
                h += dyf;
            }
        }

        // Example: left handle, x=0.2, w=0.333 at width 480, dxf=0.1 gives x=0.3, w=0.233; the
        // clamp below restores w=0.333 and x=0.2.
        double minW = (double) MIN_W_PX / sw;
        double minH = (double) MIN_H_PX / sh;

        // X or Y was already shifted by the full delta, so a shrink from the left or top gives back
        // what the clamp adds, and the opposite edge stays.
        if (w < minW) { if (activeHandle.left) x -= minW - w; w = minW; }
        if (h < minH) { if (activeHandle.top) y -= minH - h; h = minH; }

        // Past the left or top edge, a left or top handle also gives up the overflow from the size.
        if (x < 0) { if (activeHandle.left) w += x; x = 0; }
        if (y < 0) { if (activeHandle.top) h += y; y = 0; }

        // A right or bottom handle is capped at the screen edge, so the opposite edge stays. Moving
        // the box keeps its size and pushes it back inside the screen. For example, X=0.8 with
        // W=0.32 becomes X=0.68.
        if (x + w > 1.0) { if (activeHandle.right) w = 1.0 - x; else x = 1.0 - w; }
        if (y + h > 1.0) { if (activeHandle.bottom) h = 1.0 - y; else y = 1.0 - h; }

        // The config changes live during the drag but is only written to disk on release.
        cfg.containerValueHudX = clamp01(x);
        cfg.containerValueHudY = clamp01(y);
        cfg.containerValueHudW = clamp01(w);
        cfg.containerValueHudH = clamp01(h);

        return true;
    }

    @Override
    public boolean method_25406(class_11909 e) {
        // Saving here means one write per drag rather than one per move event.
        if (!dragging && !resizing) return super.method_25406(e);
        dragging = false;
        resizing = false;
        activeHandle = Handle.NONE;
        HeroBlocksConfigManager.save();
        return true;
    }

    /**
     * Example at 480x270 with reset values: W=0.32 gives 154 px, raised to 160. H=0.18 gives 49,
     * raised to 70. X=0.5 gives 240 and Y=0.02 gives 5. Width is capped at the screen size before
     * the minimum is applied, so the minimum wins on a tiny screen. The position then clamps to 0
     * when sw-w is negative.
     */
    private static Rect rectFromConfig(HeroBlocksConfig cfg, int sw, int sh) {
        int w = (int) Math.round(cfg.containerValueHudW * sw);
        int h = (int) Math.round(cfg.containerValueHudH * sh);

        // Minimalgröße
        w = Math.max(MIN_W_PX, Math.min(sw, w));
        h = Math.max(MIN_H_PX, Math.min(sh, h));

        int x = (int) Math.round(cfg.containerValueHudX * sw);
        int y = (int) Math.round(cfg.containerValueHudY * sh);

        x = Math.max(0, Math.min(sw - w, x));
        y = Math.max(0, Math.min(sh - h, y));

        return new Rect(x, y, w, h);
    }

    /**
     * Four one-pixel strips along the inner edges: top, bottom, left, right.
     */
    private static void drawBorder(class_332 gg, int x, int y, int w, int h, int col) {
        gg.method_25294(x, y, x + w, y + 1, col);
        gg.method_25294(x, y + h - 1, x + w, y + h, col);
        gg.method_25294(x, y, x + 1, y + h, col);
        gg.method_25294(x + w - 1, y, x + w, y + h, col);
    }

    /**
     * Square of side 2*HANDLE_SIZE centred on the point.
     */
    private static void drawHandle(class_332 gg, int x, int y) {
        int s = HANDLE_SIZE;
        gg.method_25294(x - s, y - s, x + s, y + s, 0xFFFFFFFF);
    }

    /**
     * Bounds are inclusive, so a press exactly on the outer pixel line counts as inside.
     */
    private static boolean inside(Rect r, double mx, double my) {
        return mx >= r.x && mx <= r.x + r.w && my >= r.y && my <= r.y + r.h;
    }

    /**
     * Corners are tested before mid-edges, so where zones overlap on a small box the corner handle
     * wins.
     */
    private static Handle detectHandle(Rect r, double mx, double my) {
        Point tl = new Point(r.x, r.y);
        Point tr = new Point(r.x + r.w, r.y);
        Point bl = new Point(r.x, r.y + r.h);
        Point br = new Point(r.x + r.w, r.y + r.h);

        Point t = new Point(r.x + r.w / 2, r.y);
        Point b = new Point(r.x + r.w / 2, r.y + r.h);
        Point l = new Point(r.x, r.y + r.h / 2);
        Point rr = new Point(r.x + r.w, r.y + r.h / 2);

        if (hit(mx, my, tl)) return Handle.TL;
        if (hit(mx, my, tr)) return Handle.TR;
        if (hit(mx, my, bl)) return Handle.BL;
        if (hit(mx, my, br)) return Handle.BR;

        if (hit(mx, my, t)) return Handle.T;
        if (hit(mx, my, b)) return Handle.B;
        if (hit(mx, my, l)) return Handle.L;
        if (hit(mx, my, rr)) return Handle.R;

        return Handle.NONE;
    }

    /**
     * A square test rather than a distance, so each zone is 16 px on a side around the point.
     */
    private static boolean hit(double mx, double my, Point p) {
        return Math.abs(mx - p.x) <= HANDLE_HIT && Math.abs(my - p.y) <= HANDLE_HIT;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static double clamp01(double v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    @Environment(EnvType.CLIENT)
    private record Rect(int x, int y, int w, int h) {}

    @Environment(EnvType.CLIENT)
    private record Point(int x, int y) {}

    /**
     * Flags say which edges a drag moves. NONE and MOVE have none; MOVE is told apart by identity
     * in the drag handler.
     */
    @Environment(EnvType.CLIENT)
    private enum Handle {
        NONE(false, false, false, false),
        MOVE(false, false, false, false),

        L(true, false, false, false),
        R(false, true, false, false),
        T(false, false, true, false),
        B(false, false, false, true),

        TL(true, false, true, false),
        TR(false, true, true, false),
        BL(true, false, false, true),
        BR(false, true, false, true);

        final boolean left;
        final boolean right;
        final boolean top;
        final boolean bottom;

        Handle(boolean left, boolean right, boolean top, boolean bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    // Beim Schließen zum vorherigen Screen zurückkehren
    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }

    // Versionstolerant gegen MatrixStack-Method-Renames (pushPose/pushMatrix, popPose/popMatrix)
    private static void pushPoseCompat(Object pose) {
        if (pose == null) return;
        // Each name is tried in turn until one call succeeds. If none does, nothing is pushed, and
        // popPoseCompat makes the matching attempts.
        if (invokeNoArg(pose, "pushMatrix")) return;
        if (invokeNoArg(pose, "pushPose")) return;
        //noinspection ResultOfMethodCallIgnored
        invokeNoArg(pose, "push");
    }

    private static void popPoseCompat(Object pose) {
        if (pose == null) return;
        if (invokeNoArg(pose, "popMatrix")) return;
        if (invokeNoArg(pose, "popPose")) return;
        //noinspection ResultOfMethodCallIgnored
        invokeNoArg(pose, "pop");
    }

    private static void translateCompat(Object pose, double x, double y) {
        if (pose == null) return;

        // float, float
        if (invoke(pose, "translate", new Class<?>[]{float.class, float.class}, new Object[]{(float)x, (float)y})) return;

        // double, double, double
        invoke(pose, "translate", new Class<?>[]{double.class, double.class, double.class}, new Object[]{x, y, 0.0});
    }

    private static void scaleCompat(Object pose, float sx, float sy) {
        if (pose == null) return;

        // float, float
        if (invoke(pose, "scale", new Class<?>[]{float.class, float.class}, new Object[]{sx, sy})) return;

        // float, float, float
        invoke(pose, "scale", new Class<?>[]{float.class, float.class, float.class}, new Object[]{sx, sy, 1f});
    }

    private static boolean invokeNoArg(Object obj, String name) {
        return invoke(obj, name, new Class<?>[0], new Object[0]);
    }

    /**
     * getMethod finds public methods, including inherited ones. The fallback getDeclaredMethod
     * only searches the object's own class and then forces access.
     */
    private static boolean invoke(Object obj, String name, Class<?>[] sig, Object[] args) {
        if (obj == null) return false;
        try {
            Method m;
            try {
                m = obj.getClass().getMethod(name, sig);
            } catch (NoSuchMethodException ignored) {
                // falls es protected/package-private ist:
                m = obj.getClass().getDeclaredMethod(name, sig);
                m.setAccessible(true);
            }
            m.invoke(obj, args);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
