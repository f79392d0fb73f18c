/*
 * Lets the player place and size the farm timer overlay by dragging a preview box, storing
 * position and size in the shared config as fractions of the screen. rectFromConfig turns those
 * fractions into a pixel box for both drawing and hit testing, so the drawn box and the area that
 * reacts to the mouse agree. A press with button 0 picks a handle or the box body and sets the
 * drag state. Each drag event then rewrites the config fractions in memory, and the release clears
 * the state and saves the config. The reset button writes default fractions and saves at once.
 */
package de.quasarix.gui;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class FarmTimerOverlayLayoutScreen extends class_437 {
    /**
     * Screen shown again when this one closes.
     */
    private final class_437 parent;

    /**
     * Drag state set by a press on the box; the drag and release handlers pass events on unchanged
     * while both flags are false.
     */
    private boolean dragging = false;
    private boolean resizing = false;
    private Handle activeHandle = Handle.NONE;

    private double lastMouseX;
    private double lastMouseY;

    /**
     * Smallest box in pixels; rectFromConfig enforces it directly, the drag handler after
     * converting it to a fraction of the current screen.
     */
    private static final int MIN_W_PX = 160;
    private static final int MIN_H_PX = 90;

    private static final int HANDLE_SIZE = 4;  // halbe Kantenlänge eines Handles
    /**
     * hit() compares x and y separately, so each handle reacts in a 17 by 17 px square, larger
     * than the 8 by 8 px square drawn.
     */
    private static final int HANDLE_HIT = 8;   // Hit-Radius in Pixeln

    public FarmTimerOverlayLayoutScreen(class_437 parent) {
        super(class_2561.method_43470("Farmtimer Layout"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Both buttons are centred and 220 px wide, Reset 52 px and Back 28 px above the lower
        // edge, below the readout drawn at height minus 78.
        int cx = this.field_22789 / 2;
        int y = this.field_22790 - 52;

        class_4185 btnReset = class_4185.method_46430(class_2561.method_43470("Layout Reset"), b -> {
            HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
            // Reset saves at once, unlike a drag, which saves only on release; the next frame
            // draws the box from these values.
            cfg.farmTimerHudX = 0.7;
            cfg.farmTimerHudY = 0.18;
            cfg.farmTimerHudW = 0.28;
            cfg.farmTimerHudH = 0.22;
            HeroBlocksConfigManager.save();
        }).method_46434(cx - 110, y, 220, 20).method_46431();
        method_37063(btnReset);

        y += 24;
        class_4185 btnBack = class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(cx - 110, y, 220, 20).method_46431();
        method_37063(btnBack);
    }

    @Override
    public void method_25394(class_332 gg, int mouseX, int mouseY, float partialTick) {
        // Dark translucent backdrop first, then the buttons, then the preview box over them.
        gg.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        super.method_25394(gg, mouseX, mouseY, partialTick);

        class_327 font = this.field_22793;
        gg.method_25300(font, "Farmtimer - Position / Größe einstellen", this.field_22789 / 2, 8, 0xFFFFFFFF);
        gg.method_25300(font, "Ziehen = bewegen | Rand/Ecken ziehen = Größe ändern", this.field_22789 / 2, 20, 0xFFD0D0D0);

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        Rect r = rectFromConfig(cfg, this.field_22789, this.field_22790);

        // The configured alpha is clamped to 0..255 and placed in the top byte over the configured
        // RGB; the text colour is made opaque by setting its top byte.
        int alpha = clamp(cfg.farmTimerHudBackgroundAlpha, 0, 255);
        int bg = (alpha << 24) | (cfg.farmTimerHudBackgroundColor & 0xFFFFFF);
        int textCol = (cfg.farmTimerHudTextColor) | 0xFF000000;

        if (alpha > 0) {
            int fillAlpha = Math.max(0, Math.min(255, alpha));
            // With a visible background, the shadow border one pixel outside the box is at most as
            // opaque as the fill and at most 80 of 255; the fill is then drawn over its inner
            // part.
            int borderAlpha = Math.min(fillAlpha, 80);
            int border = (borderAlpha << 24) | 0x000000;
            gg.method_25294(r.x - 1, r.y - 1, r.x + r.w + 1, r.y + r.h + 1, border);
            gg.method_25294(r.x, r.y, r.x + r.w, r.y + r.h, bg);
        } else {
            // With alpha 0 the background is invisible, so a translucent white frame still shows
            // where the box is.
            gg.method_25294(r.x - 1, r.y - 1, r.x + r.w + 1, r.y + r.h + 1, 0x66FFFFFF);
        }

        drawBorder(gg, r.x, r.y, r.w, r.h, 0xFFFFFFFF);

        // Handles
        drawHandle(gg, r.x, r.y);
        drawHandle(gg, r.x + r.w, r.y);
        drawHandle(gg, r.x, r.y + r.h);
        drawHandle(gg, r.x + r.w, r.y + r.h);
        // Edge midpoints use integer halves of the size, the same points detectHandle computes, so
        // each drawn square is centred on its hit area.
        drawHandle(gg, r.x + r.w / 2, r.y);
        drawHandle(gg, r.x + r.w / 2, r.y + r.h);
        drawHandle(gg, r.x, r.y + r.h / 2);
        drawHandle(gg, r.x + r.w, r.y + r.h / 2);

        // Dummy Content
        gg.method_51433(font, "Farmtimer", r.x + 6, r.y + 6, textCol, true);
        gg.method_51433(font, "Zeit: 12:00", r.x + 6, r.y + 18, textCol, false);
        gg.method_51433(font, "Kohle: 42", r.x + 6, r.y + 30, textCol, false);
        gg.method_51433(font, "Mind. Geld: 123.45 Mark", r.x + 6, r.y + 42, textCol, false);

        // Shows the stored fractions, which can differ from the drawn box when rectFromConfig
        // clamps it to the minimum size or the screen.
        String info = String.format("X=%.3f  Y=%.3f  W=%.3f  H=%.3f",
                cfg.farmTimerHudX, cfg.farmTimerHudY, cfg.farmTimerHudW, cfg.farmTimerHudH);
        gg.method_25300(font, info, this.field_22789 / 2, this.field_22790 - 78, 0xFFFFFFFF);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Other buttons go to the default handling.
        if (event.method_74245() != 0) return super.method_25402(event, doubleClick);

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        Rect r = rectFromConfig(cfg, this.field_22789, this.field_22790);

        double mx = event.comp_4798();
        double my = event.comp_4799();

        // Handles are tested before the body because their hit squares reach 8 px into the box; a
        // press near a corner or edge midpoint therefore resizes instead of moving.
        activeHandle = detectHandle(r, mx, my);
        if (activeHandle != Handle.NONE) {
            resizing = activeHandle != Handle.MOVE;
            dragging = activeHandle == Handle.MOVE;
            lastMouseX = mx;
            lastMouseY = my;
            // Returning true consumes the press.
            return true;
        }

        // The body test includes the outline pixels; a press here moves the whole box.
        if (inside(r, mx, my)) {
            activeHandle = Handle.MOVE;
            dragging = true;
            resizing = false;
            lastMouseX = mx;
            lastMouseY = my;
            return true;
        }

        // Outside the box the press falls through, so Reset and Back still receive it.
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25403(class_11909 e, double dx, double dy) {
        // Without a press that started on the box, drags are passed on unchanged.
        if (!dragging && !resizing) return super.method_25403(e, dx, dy);

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        int sw = this.field_22789;
        int sh = this.field_22790;

        // dx and dy are pixel deltas of this event; dividing by the screen size gives fractions,
        // e.g. 19.2 px on a 1920 px wide screen is 0.01.
        double dxf = dx / sw;
        double dyf = dy / sh;

        double x = cfg.farmTimerHudX;
        double y = cfg.farmTimerHudY;
        // The size starts as drawn, at least the minimum, so a resize keeps the drawn opposite edge.
        double w = Math.max(cfg.farmTimerHudW, (double) MIN_W_PX / sw);
        double h = Math.max(cfg.farmTimerHudH, (double) MIN_H_PX / sh);

        // A move shifts only the origin; the size stays.
        if (activeHandle == Handle.MOVE) {
            x += dxf;
            y += dyf;
        } else {
            // A left handle moves the origin and shrinks the width by the same amount, keeping the
            // right edge: x 0.70 and w 0.28 with dxf 0.02 give x 0.72 and w 0.26, right edge still
            // 0.98. Right and bottom handles change only the size.
            if (activeHandle.left) { x += dxf; w -= dxf; }
            if (activeHandle.right) { w += dxf; }
            if (activeHandle.top) { y += dyf; h -= dyf; }
            if (activeHandle.bottom) { h += dyf; }
        }

        double minW = (double) MIN_W_PX / sw;
        double minH = (double) MIN_H_PX / sh;

        // The minimum size is in pixels, so it is converted to a fraction of the current screen.
        // Example: 160 px on 1920 is about 0.083. A left or top handle gives the origin back what
        // the clamp adds, so the opposite edge stays.
        if (w < minW) {
            if (activeHandle.left) { x -= minW - w; }
            w = minW;
        }
        if (h < minH) {
            if (activeHandle.top) { y -= minH - h; }
            h = minH;
        }

        // Past the left or top edge, a left or top handle also gives up the overflow from the size,
        // so the opposite edge stays.
        if (x < 0) {
            if (activeHandle.left) { w += x; }
            x = 0;
        }
        if (y < 0) {
            if (activeHandle.top) { h += y; }
            y = 0;
        }
        // Overflow past the right or bottom edge caps the size of a right or bottom handle, so the
        // opposite edge stays. Otherwise it moves the origin back instead of shrinking the box, so a
        // move drag stops at the screen edge with its size intact.
        if (x + w > 1) {
            if (activeHandle.right) { w = 1 - x; } else { x = 1 - w; }
        }
        if (y + h > 1) {
            if (activeHandle.bottom) { h = 1 - y; } else { y = 1 - h; }
        }

        // The final 0..1 clamp catches what the steps above can leave out of range, such as a
        // minimum width larger than a very narrow screen. The config changes in memory on every
        // event so the next frame shows it.
        cfg.farmTimerHudX = clamp01(x);
        cfg.farmTimerHudY = clamp01(y);
        cfg.farmTimerHudW = clamp01(w);
        cfg.farmTimerHudH = clamp01(h);

        return true;
    }

    @Override
    public boolean method_25406(class_11909 e) {
        // Resets the drag state and writes the config once for the whole drag.
        if (!dragging && !resizing) return super.method_25406(e);
        dragging = false;
        resizing = false;
        activeHandle = Handle.NONE;
        HeroBlocksConfigManager.save();
        return true;
    }

    /**
     * The pixel size is rounded and clamped between the minimum and the screen size, then the
     * origin is clamped to keep the box on screen. With the reset values on 1920 by 1080: w 538, h
     * 238, x 1344, y 194; x stays under its limit 1920 - 538 = 1382.
     */
    private static Rect rectFromConfig(HeroBlocksConfig cfg, int sw, int sh) {
        int w = (int) Math.round(cfg.farmTimerHudW * sw);
        int h = (int) Math.round(cfg.farmTimerHudH * sh);

        // On a screen narrower than MIN_W_PX the minimum wins, the box is wider than the screen,
        // and the origin clamp below sets x to 0.
        w = Math.max(MIN_W_PX, Math.min(sw, w));
        h = Math.max(MIN_H_PX, Math.min(sh, h));

        int x = (int) Math.round(cfg.farmTimerHudX * sw);
        int y = (int) Math.round(cfg.farmTimerHudY * sh);

        x = Math.max(0, Math.min(sw - w, x));
        y = Math.max(0, Math.min(sh - h, y));

        return new Rect(x, y, w, h);
    }

    /**
     * Four one-pixel strips lying just inside the box edges.
     */
    private static void drawBorder(class_332 gg, int x, int y, int w, int h, int col) {
        gg.method_25294(x, y, x + w, y + 1, col);
        gg.method_25294(x, y + h - 1, x + w, y + h, col);
        gg.method_25294(x, y, x + 1, y + h, col);
        gg.method_25294(x + w - 1, y, x + w, y + h, col);
    }

    private static void drawHandle(class_332 gg, int x, int y) {
        int s = HANDLE_SIZE;
        // Spans HANDLE_SIZE on each side of the point, 8 by 8 px.
        gg.method_25294(x - s, y - s, x + s, y + s, 0xFFFFFFFF);
    }

    private static boolean inside(Rect r, double mx, double my) {
        return mx >= r.x && mx <= (r.x + r.w) && my >= r.y && my <= (r.y + r.h);
    }

    /**
     * Returns the first handle whose hit square holds the pointer, corners before edge midpoints,
     * or NONE; it never returns MOVE.
     */
    private static Handle detectHandle(Rect r, double mx, double my) {
        Point tl = new Point(r.x, r.y);
        Point tr = new Point(r.x + r.w, r.y);
        Point bl = new Point(r.x, r.y + r.h);
        Point br = new Point(r.x + r.w, r.y + r.h);
        Point t  = new Point(r.x + r.w / 2, r.y);
        Point b  = new Point(r.x + r.w / 2, r.y + r.h);
        Point l  = new Point(r.x, r.y + r.h / 2);
        Point rr = new Point(r.x + r.w, r.y + r.h / 2);

        if (hit(mx, my, tl)) {
            return Handle.TL;
        }
        if (hit(mx, my, tr)) {
            return Handle.TR;
        }
        if (hit(mx, my, bl)) {
            return Handle.BL;
        }
        if (hit(mx, my, br)) {
            return Handle.BR;
        }
        if (hit(mx, my, t)) {
            return Handle.T;
        }
        if (hit(mx, my, b)) {
            return Handle.B;
        }
        if (hit(mx, my, l)) {
            return Handle.L;
        }
        if (hit(mx, my, rr)) {
            return Handle.R;
        }
        return Handle.NONE;
    }

    private static boolean hit(double mx, double my, Point p) {
        // Inclusive bounds on each axis, giving a square area.
        return Math.abs(mx - p.x) <= HANDLE_HIT && Math.abs(my - p.y) <= HANDLE_HIT;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Keeps stored fractions within 0..1.
     */
    private static double clamp01(double v) {
        if (v < 0) {
            return 0;
        }
        if (v > 1) {
            return 1;
        }
        return v;
    }

    /**
     * Each constant flags which box edges it moves; NONE and MOVE flag none and are told apart by
     * comparing with MOVE.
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

    /**
     * Box in screen pixels, built by rectFromConfig for drawing and hit tests.
     */
    @Environment(EnvType.CLIENT)
    private record Rect(int x, int y, int w, int h) {
    }

    @Environment(EnvType.CLIENT)
    private record Point(int x, int y) {
    }

    @Override
    public void method_25419() {
        // Shows the parent screen again; the Back button also ends up here.
        class_310.method_1551().method_1507(parent);
    }
}
