/*
 * Lets the player move and resize the quest panel on screen, with its position and size held as
 * screen fractions in the shared HeroBlocksConfig. A press picks a handle or the panel body. Each
 * drag event then rewrites the four config fractions from the mouse delta, and the release clears
 * the drag state and saves the config once. Every frame reads the same config through
 * rectFromConfig, so the drawn preview follows a drag at once. The reset button writes default
 * fractions and saves at once, and the back button returns to the parent screen.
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

/**
 * Layout-Editor für das Quests-Overlay (separater Screen).
 * Position und Größe werden als Anteile der Bildschirmgröße (0..1) gespeichert.
 * Drag = Position, Resize-Handles = Größe (Breite/Höhe werden direkt geändert).
 */
@Environment(EnvType.CLIENT)
public class QuestOverlayLayoutScreen extends class_437 {

    /**
     * Screen shown again when this one closes through method_25419.
     */
    private final class_437 parent;

    /**
     * Set on a press over the panel and cleared only on release; together with resizing it decides
     * whether drag and release events are handled here or passed to the superclass.
     */
    private boolean dragging = false;
    private boolean resizing = false;
    /**
     * Which edges a drag moves; it stays set from press to release and is read by each drag event.
     */
    private Handle activeHandle = Handle.NONE;

    // Mindestgrößen in Pixel (damit Panel nicht verschwindet)
    private static final int MIN_W_PX = 140;
    private static final int MIN_H_PX = 70;

    /**
     * Handles are drawn 4 px each way from their centre but hit within 8 px each way, so they are
     * easier to grab than they look.
     */
    private static final int HANDLE_SIZE = 4;
    private static final int HANDLE_HIT = 8;

    public QuestOverlayLayoutScreen(class_437 parent) {
        super(class_2561.method_43470("Quest Layout"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Both buttons are centred and 220 px wide, the first 52 px above the bottom and the
        // second 24 px below it.
        int cx = this.field_22789 / 2;
        int y = this.field_22790 - 52;

        class_4185 btnReset = class_4185.method_46430(class_2561.method_43470("Layout Reset"), button -> {
            // Reset writes the default fractions and saves at once, without waiting for a drag
            // release.
            HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
            cfg.questsHudX = 0.02;
            cfg.questsHudY = 0.18;
            cfg.questsHudW = 0.28;
            cfg.questsHudH = 0.18;
            HeroBlocksConfigManager.save();
        }).method_46434(cx - 110, y, 220, 20).method_46431();
        this.method_37063(btnReset);

        y += 24;

        class_4185 btnBack = class_4185.method_46430(class_2561.method_43470("Zurück"), button -> method_25419())
                .method_46434(cx - 110, y, 220, 20)
                .method_46431();
        this.method_37063(btnBack);
    }

    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen first so the preview and handles drawn later stand out.
        gfx.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        super.method_25394(gfx, mouseX, mouseY, partialTick);

        class_327 font = this.field_22793;
        gfx.method_25300(font, "Quests - Position / Größe einstellen", this.field_22789 / 2, 8, 0xFFFFFFFF);
        gfx.method_25300(font, "Ziehen = bewegen | Rand/Ecken ziehen = Größe ändern", this.field_22789 / 2, 20, 0xFFD0D0D0);

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        // Uses the pixel rectangle with the minimum size and screen bounds applied, the same one
        // the press handler hit-tests.
        Rect r = rectFromConfig(cfg, this.field_22789, this.field_22790);

        // Hintergrundfarben aus Config
        int alpha = clamp(cfg.questsHudBackgroundAlpha, 0, 255);
        // Combines the clamped alpha with the colour's low 24 bits; alpha 128 and colour 0x123456
        // give 0x80123456.
        int bg = (alpha << 24) | (cfg.questsHudBackgroundColor & 0x00FFFFFF);
        // Text is always drawn opaque, whatever the background alpha.
        int textCol = (0xFF << 24) | (cfg.questsHudTextColor & 0x00FFFFFF);
        // Alpha 0 means no background; then only a faint white frame marks the panel, otherwise a
        // dark frame and the background fill are drawn.
        if (alpha > 0) {
            // dunkler Rahmen + Hintergrund
            // The dark frame's alpha is capped at 80. With alpha 255 the frame becomes 0x50000000.
            int borderA = Math.min(alpha, 80);
            int border = (borderA << 24) | 0x000000;
            gfx.method_25294(r.x - 1, r.y - 1, r.x + r.w + 1, r.y + r.h + 1, border);
            gfx.method_25294(r.x, r.y, r.x + r.w, r.y + r.h, bg);
        } else {
            // Nur Border + kein Hintergrundquad
            gfx.method_25294(r.x - 1, r.y - 1, r.x + r.w + 1, r.y + r.h + 1, 0x66FFFFFF);
        }

        // The white outline is drawn in both cases, on top of the frame.
        drawBorder(gfx, r.x, r.y, r.w, r.h, 0xFFFFFFFF);

        // Handles
        drawHandle(gfx, r.x, r.y);
        drawHandle(gfx, r.x + r.w, r.y);
        drawHandle(gfx, r.x, r.y + r.h);
        drawHandle(gfx, r.x + r.w, r.y + r.h);

        // Edge midpoints follow the four corners; all eight positions match the points
        // detectHandle tests.
        drawHandle(gfx, r.x + r.w / 2, r.y);
        drawHandle(gfx, r.x + r.w / 2, r.y + r.h);
        drawHandle(gfx, r.x, r.y + r.h / 2);
        drawHandle(gfx, r.x + r.w, r.y + r.h / 2);

        int pad = 6;
        int lx = r.x + pad;
        int ly = r.y + pad;
        gfx.method_51433(font, "Quests", lx, ly, textCol, true);
        gfx.method_51433(font, "[D1] Töte 10 Zombies", lx, ly + 12, textCol, false);
        gfx.method_51433(font, "Fortschritt: 3/10", lx, ly + 12 * 2, textCol, false);

        // Debug info
        String info = String.format("X=%.3f  Y=%.3f  W=%.3f  H=%.3f", cfg.questsHudX, cfg.questsHudY, cfg.questsHudW, cfg.questsHudH);
        // Shows the raw config fractions, which can differ from the drawn rectangle where
        // rectFromConfig raises or clamps them.
        gfx.method_25300(font, info, this.field_22789 / 2, this.field_22790 - 78, 0xFFFFFFFF);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // Only the primary button starts a move or resize; other buttons go to the superclass.
        if (click.method_74245() != 0) return super.method_25402(click, doubleClick);

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        Rect r = rectFromConfig(cfg, this.field_22789, this.field_22790);

        double mx = click.comp_4798();
        double my = click.comp_4799();

        // Handles are tested before the body, and their hit squares reach 8 px outside the panel,
        // so a press just outside a corner still starts a resize.
        activeHandle = detectHandle(r, mx, my);
        if (activeHandle != Handle.NONE) {
            // am Rand/Ecke -> resize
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

        // A press away from the panel falls through so the buttons still receive it.
        return super.method_25402(click, doubleClick);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        // Drags that did not start on the panel are left to the superclass.
        if (!dragging && !resizing) {
            return super.method_25403(click, offsetX, offsetY);
        }

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

        int sw = this.field_22789;
        int sh = this.field_22790;

        // The pixel delta becomes a fraction of the screen; on a 400 px wide screen a 4 px move
        // gives dx = 0.01.
        double dx = offsetX / sw;
        double dy = offsetY / sh;

        // Aktuelle normalisierte Werte
        double x = cfg.questsHudX;
        double y = cfg.questsHudY;
        // The size starts as drawn, at least the minimum, so a resize keeps the drawn opposite edge.
        double w = Math.max(cfg.questsHudW, (double) MIN_W_PX / sw);
        double h = Math.max(cfg.questsHudH, (double) MIN_H_PX / sh);

        // MOVE shifts the origin only and keeps the size.
        if (activeHandle == Handle.MOVE) {
            x += dx;
            y += dy;
        } else {
            // Resize handling (linke/obere Handles bewegen Start-Punkt und ändern Größe)
            if (activeHandle.left) {
                x += dx;
                w -= dx;
            }
            if (activeHandle.right) {
                w += dx;
            }
            if (activeHandle.top) {
                y += dy;
                h -= dy;
            }
            if (activeHandle.bottom) {
                h += dy;
            }
        }

        // Clamp Größe
        double minW = (double) MIN_W_PX / sw;
        double minH = (double) MIN_H_PX / sh;

        // Size is clamped before position, so the position clamps below use the final width and
        // height. A left or top handle moves the origin back by what the clamp adds, so the
        // opposite edge stays.
        if (w < minW) { if (activeHandle.left) x -= minW - w; w = minW; }
        if (h < minH) { if (activeHandle.top) y -= minH - h; h = minH; }

        // Clamp Position (muss im Rahmen bleiben)
        // A handle dragged past an edge gives up the overflow from the size instead, so the
        // opposite edge stays.
        if (x < 0) { if (activeHandle.left) w += x; x = 0; }
        if (y < 0) { if (activeHandle.top) h += y; y = 0; }
        // Otherwise an overflow pushes the panel back instead of shrinking it. With w = 0.3 and
        // x = 0.8, x becomes 0.7.
        if (x + w > 1.0) { if (activeHandle.right) w = 1.0 - x; else x = 1.0 - w; }
        if (y + h > 1.0) { if (activeHandle.bottom) h = 1.0 - y; else y = 1.0 - h; }

        // Each stored value is finally kept within 0..1.
        cfg.questsHudX = clamp01(x);
        cfg.questsHudY = clamp01(y);
        cfg.questsHudW = clamp01(w);
        cfg.questsHudH = clamp01(h);

        // KEIN save hier - wird erst beim mouseReleased gemacht
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Only a release that ends this screen's own drag saves; clearing all three fields sends
        // later drag events to the superclass until another press lands on the panel.
        if (dragging || resizing) {
            dragging = false;
            resizing = false;
            activeHandle = Handle.NONE;
            // Speichere erst beim Release
            HeroBlocksConfigManager.save();
            return true;
        }
        return super.method_25406(click);
    }

    /**
     * Converts fractions to pixels by rounding, caps the size at the screen, then raises it to at
     * least the pixel minimum, and finally fits the origin. On a 400x300 screen the defaults 0.02,
     * 0.18, 0.28, 0.18 give w = 112 raised to 140, h = 54 raised to 70, x = 8 and y = 54.
     */
    private static Rect rectFromConfig(HeroBlocksConfig cfg, int sw, int sh) {
        int w = (int) Math.round(cfg.questsHudW * sw);
        int h = (int) Math.round(cfg.questsHudH * sh);
        w = Math.max(MIN_W_PX, Math.min(sw, w));
        h = Math.max(MIN_H_PX, Math.min(sh, h));

        int x = (int) Math.round(cfg.questsHudX * sw);
        int y = (int) Math.round(cfg.questsHudY * sh);
        // The size is settled first so sw - w bounds the origin with the final width; max(0, ...)
        // wins when the panel is wider than the screen.
        x = Math.max(0, Math.min(sw - w, x));
        y = Math.max(0, Math.min(sh - h, y));

        return new Rect(x, y, w, h);
    }

    /**
     * Four one-pixel strips along the inside of the rectangle's edges.
     */
    private static void drawBorder(class_332 gfx, int x, int y, int w, int h, int col) {
        gfx.method_25294(x, y, x + w, y + 1, col);
        gfx.method_25294(x, y + h - 1, x + w, y + h, col);
        gfx.method_25294(x, y, x + 1, y + h, col);
        gfx.method_25294(x + w - 1, y, x + w, y + h, col);
    }

    /**
     * Filled white square centred on (x, y), HANDLE_SIZE px each way.
     */
    private static void drawHandle(class_332 gfx, int x, int y) {
        int s = HANDLE_SIZE;
        gfx.method_25294(x - s, y - s, x + s, y + s, 0xFFFFFFFF);
    }

    /**
     * Inclusive on all four sides, so the pixel column at r.x + r.w and the row at r.y + r.h still
     * count as inside.
     */
    private static boolean inside(Rect r, double mx, double my) {
        return mx >= r.x && mx <= r.x + r.w && my >= r.y && my <= r.y + r.h;
    }

    /**
     * rectFromConfig keeps the panel at least 140 x 70 px, so each midpoint lies 35 px or more
     * from the corners and no two hit squares, 8 px each way, overlap.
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
     * Both axes must be within HANDLE_HIT, inclusive.
     */
    private static boolean hit(double mx, double my, Point p) {
        return Math.abs(mx - p.x) <= HANDLE_HIT && Math.abs(my - p.y) <= HANDLE_HIT;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static double clamp01(double v) {
        if (v < 0) return 0;
        if (v > 1) return 1;
        return v;
    }

    /**
     * Panel rectangle in screen pixels, origin at the top left.
     */
    @Environment(EnvType.CLIENT)
    private record Rect(int x, int y, int w, int h) {}

    @Environment(EnvType.CLIENT)
    private record Point(int x, int y) {}

    // Welche Kanten ein Handle beim Resize verschiebt
    @Environment(EnvType.CLIENT)
    private enum Handle {
        /**
         * NONE and MOVE move no edge; the drag handler treats MOVE separately as a shift of the
         * whole panel.
         */
        NONE(false, false, false, false),
        MOVE(false, false, false, false),
        L(true, false, false, false),
        R(false, true, false, false),
        T(false, false, true, false),
        B(false, false, false, true),
        /**
         * Corner handles combine one horizontal and one vertical edge flag.
         */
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
     * Returns to the screen that opened this one.
     */
    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }
}
