/*
 * Builds a scrollable settings page for the furnace overlay. Every checkbox, slider and reset
 * button writes straight into the shared config object from HeroBlocksConfigManager.get() and
 * calls save() at once, so there is no apply or cancel step. method_25426 lays the widgets out in
 * two columns and registers each one through addScrollWidget, which remembers the widget's
 * unscrolled y. Mouse-wheel input changes scrollOffset, and applyScroll then moves every
 * registered widget to its remembered y minus that offset. Rendering draws the widgets, then a
 * fixed title, three info lines read live from the config, and a scrollbar.
 */
package de.quasarix.gui;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_437;
import net.minecraft.class_6382;

/**
 * Konfigurationsbildschirm für das Ofen-Overlay (scrollbar).
 */
@Environment(EnvType.CLIENT)
public class FurnaceOverlayConfigScreen extends class_437 {

    /**
     * Screen that method_25419 shows again on close; the marked-furnaces screen also gets this
     * instance as its own parent.
     */
    private final class_437 parent;

    // Allgemein
    private class_4286 cbOverlayEnabled;
    private class_4286 cbScaleWithDistance;
    private class_4286 cbRotateHud;
    private class_4286 cbFrontOnly;
    private class_4286 cbThroughWalls;

    // Ofen-Liste
    private class_4286 cbOnlyMarked;
    private class_4185 btnMarkedList;

    // Werte (Was anzeigen)
    private class_4286 cbShowFuel;
    private class_4286 cbShowInput;
    private class_4286 cbShowTier;
    private class_4286 cbShowTotal;
    private class_4286 cbShowProgress;
    private class_4286 cbShowIPM;

    // Slider
    private RadiusSlider radiusSlider;
    private HudScaleSlider hudScaleSlider;

    // Offsets
    private HudOffsetSlider offsetXSlider;
    private HudOffsetSlider offsetYSlider;
    private HudOffsetSlider offsetZSlider;

    // Text Color
    private TextColorSlider colorR;
    private TextColorSlider colorG;
    private TextColorSlider colorB;
    private ColorPreviewWidget textPreview;

    // Background
    private BgAlphaSlider bgAlpha;
    private BgColorSlider bgR;
    private BgColorSlider bgG;
    private BgColorSlider bgB;
    private BgPreviewWidget bgPreview;

    /**
     * These three buttons rewrite a group of config fields, then call syncFromConfig on the
     * matching sliders so their positions and labels follow the new values.
     */
    private class_4185 btnResetOffsets;
    private class_4185 btnResetColor;
    private class_4185 btnResetBg;

    private class_4185 btnClose;

    // Scroll state
    private final List<class_339> scrollWidgets = new ArrayList<>();
    /**
     * Unscrolled y of each widget, captured when it is added; applyScroll always subtracts the
     * offset from this value rather than from the current y, so repeated scrolling never drifts.
     */
    private final Map<class_339, Integer> baseY = new HashMap<>();

    /**
     * Pixels the content is shifted up; kept within 0..maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Largest allowed scrollOffset; it is 0 when everything fits, which also turns off wheel
     * scrolling and the scrollbar.
     */
    private int maxScroll = 0;

    /**
     * One wheel notch moves the content 18 pixels.
     */
    private static final int SCROLL_SPEED_PX = 18;
    private static final int TOP_PADDING = 22;    // space for title
    /**
     * Height at the bottom kept out of the visible area; the render method draws its three info
     * lines inside it, starting 60 pixels above the bottom edge.
     */
    private static final int BOTTOM_PADDING = 70; // space for info lines at bottom

    // Widget sizing
    private static final int FULL_W = 220;
    /**
     * Half-width column: two of these at xLeft and xRight (cx+5) sit side by side within FULL_W
     * with a 10 pixel gap.
     */
    private static final int COL_W = 105;
    private static final int ROW_H = 20;
    /**
     * Vertical step between rows of 20 pixel widgets, leaving 2 pixels between rows; section ends
     * use 30 instead.
     */
    private static final int ROW_GAP = 22;

    public FurnaceOverlayConfigScreen(class_437 parent) {
        super(class_2561.method_43470("HeroBlocks-Mods - Öfen"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Drops the widgets from any earlier layout; this method runs again when the window is
        // resized, so everything is rebuilt from the current width and height.
        this.method_37067();

        var cfg = HeroBlocksConfigManager.get();

        // Cleared together with the children so widgets from the previous layout are neither moved
        // nor measured; the scroll position also restarts at the top.
        scrollWidgets.clear();
        baseY.clear();
        scrollOffset = 0;

        int cx = this.field_22789 / 2;
        int y = 24;

        // xLeft is cx - 110, so on a 400 pixel wide screen the left column starts at 90, the right
        // column at 205, and a full-width widget spans 90..310.
        int xLeft = cx - (FULL_W / 2);
        int xRight = cx + 5;

        // === ALLGEMEIN ===
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Allgemein", this.field_22793));
        y += 18;

        // Each checkbox callback stores its new state in one config field and saves immediately.
        cbOverlayEnabled = addScrollWidget(checkbox(xLeft, y, "Overlay aktiv", cfg.furnaceOverlayEnabled, v -> {
            cfg.furnaceOverlayEnabled = v;
            HeroBlocksConfigManager.save();
        }));
        cbScaleWithDistance = addScrollWidget(checkbox(xRight, y, "Distanz-Scale", cfg.furnaceHudScaleWithDistance, v -> {
            cfg.furnaceHudScaleWithDistance = v;
            HeroBlocksConfigManager.save();
        }));
        y += ROW_GAP;

        cbRotateHud = addScrollWidget(checkbox(xLeft, y, "HUD rotieren", cfg.furnaceHudRotateHud, v -> {
            cfg.furnaceHudRotateHud = v;
            HeroBlocksConfigManager.save();
        }));
        cbFrontOnly = addScrollWidget(checkbox(xRight, y, "Nur vorne", cfg.furnaceHudFrontOnly, v -> {
            cfg.furnaceHudFrontOnly = v;
            HeroBlocksConfigManager.save();
        }));
        y += ROW_GAP;

        cbThroughWalls = addScrollWidget(checkbox(xLeft, y, "Durch Wände", cfg.furnaceHudShowThroughWalls, v -> {
            cfg.furnaceHudShowThroughWalls = v;
            HeroBlocksConfigManager.save();
        }));
        // A larger gap of 30 separates sections; each header then advances y by 18.
        y += 30;

        // === OFEN LISTE ===
        cbOnlyMarked = addScrollWidget(checkbox(xLeft, y, "Nur markierte Öfen", cfg.furnaceOnlyMarked, v -> {
            cfg.furnaceOnlyMarked = v;
            HeroBlocksConfigManager.save();
        }));
        // Opens the marked-furnaces list with this screen as parent, so closing that list comes
        // back here; the checkbox beside it only decides whether the list is used.
        btnMarkedList = addScrollWidget(class_4185.method_46430(class_2561.method_43470("Markierte Öfen..."), btn -> class_310.method_1551()
                .method_1507(new FurnaceMarkedFurnacesScreen(this))
        ).method_46434(xRight, y, COL_W, ROW_H).method_46431());
        y += ROW_GAP;

        // === WERTE ===
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "HUD Werte", this.field_22793));
        y += 18;

        // The sliders read their starting position from cfg in their constructors, so their
        // positions reflect the config as it is at layout time.
        radiusSlider = addScrollWidget(new RadiusSlider(xLeft, y, FULL_W, ROW_H, cfg));
        y += 24;
        hudScaleSlider = addScrollWidget(new HudScaleSlider(xLeft, y, FULL_W, ROW_H, cfg));
        y += 30;

        // Anzeige
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Anzeige", this.field_22793));
        y += 18;

        cbShowFuel = addScrollWidget(checkbox(xLeft, y, "Fuel", cfg.furnaceHudShowFuel, v -> {
            cfg.furnaceHudShowFuel = v;
            HeroBlocksConfigManager.save();
        }));
        cbShowInput = addScrollWidget(checkbox(xRight, y, "Input", cfg.furnaceHudShowInput, v -> {
            cfg.furnaceHudShowInput = v;
            HeroBlocksConfigManager.save();
        }));
        y += ROW_GAP;

        cbShowTier = addScrollWidget(checkbox(xLeft, y, "Tier", cfg.furnaceHudShowTier, v -> {
            cfg.furnaceHudShowTier = v;
            HeroBlocksConfigManager.save();
        }));
        cbShowTotal = addScrollWidget(checkbox(xRight, y, "Total Zeit", cfg.furnaceHudShowTotalTime, v -> {
            cfg.furnaceHudShowTotalTime = v;
            HeroBlocksConfigManager.save();
        }));
        y += ROW_GAP;

        cbShowProgress = addScrollWidget(checkbox(xLeft, y, "Fortschritt %", cfg.furnaceHudShowProgress, v -> {
            cfg.furnaceHudShowProgress = v;
            HeroBlocksConfigManager.save();
        }));
        cbShowIPM = addScrollWidget(checkbox(xRight, y, "Items/min", cfg.furnaceHudShowItemsPerMinute, v -> {
            cfg.furnaceHudShowItemsPerMinute = v;
            HeroBlocksConfigManager.save();
        }));
        y += 30;

        // === OFFSETS ===
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "HUD Position", this.field_22793));
        y += 18;

        offsetXSlider = addScrollWidget(new HudOffsetSlider(xLeft, y, COL_W, ROW_H, cfg, Axis.X));
        offsetYSlider = addScrollWidget(new HudOffsetSlider(xRight, y, COL_W, ROW_H, cfg, Axis.Y));
        y += ROW_GAP;
        offsetZSlider = addScrollWidget(new HudOffsetSlider(xLeft, y, FULL_W, ROW_H, cfg, Axis.Z));
        y += 30;

        // === BACKGROUND ===
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Hintergrund", this.field_22793));
        // Small swatch right-aligned on the header row, 18 pixels in from FULL_W's right edge; it
        // is placed before y advances so it shares the label's row.
        bgPreview = addScrollWidget(new BgPreviewWidget(xLeft + FULL_W - 18, y + 1, 16, 16, cfg));
        y += 18;

        bgAlpha = addScrollWidget(new BgAlphaSlider(xLeft, y, COL_W, ROW_H, cfg));
        bgR = addScrollWidget(new BgColorSlider(xRight, y, COL_W, ROW_H, cfg, BgAxis.R));
        y += ROW_GAP;

        bgG = addScrollWidget(new BgColorSlider(xLeft, y, COL_W, ROW_H, cfg, BgAxis.G));
        bgB = addScrollWidget(new BgColorSlider(xRight, y, COL_W, ROW_H, cfg, BgAxis.B));
        y += 30;

        // === TEXT COLOR ===
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Textfarbe", this.field_22793));
        textPreview = addScrollWidget(new ColorPreviewWidget(xLeft + FULL_W - 18, y + 1, 16, 16, cfg));
        y += 18;

        colorR = addScrollWidget(new TextColorSlider(xLeft, y, COL_W, ROW_H, cfg, ColorAxis.R));
        colorG = addScrollWidget(new TextColorSlider(xRight, y, COL_W, ROW_H, cfg, ColorAxis.G));
        y += ROW_GAP;
        colorB = addScrollWidget(new TextColorSlider(xLeft, y, FULL_W, ROW_H, cfg, ColorAxis.B));
        y += 30;

        // === RESET ===
        btnResetOffsets = addScrollWidget(class_4185.method_46430(class_2561.method_43470("Offset Reset"), btn -> {
            cfg.furnaceHudOffsetX = 0;
            cfg.furnaceHudOffsetY = 0;
            cfg.furnaceHudOffsetZ = 0;
            HeroBlocksConfigManager.save();
            offsetXSlider.syncFromConfig();
            offsetYSlider.syncFromConfig();
            offsetZSlider.syncFromConfig();
        }).method_46434(xLeft, y, COL_W, ROW_H).method_46431());

        btnResetColor = addScrollWidget(class_4185.method_46430(class_2561.method_43470("Text Reset"), btn -> {
            // The text color is stored with an opaque alpha byte, matching what TextColorSlider
            // writes.
            cfg.furnaceHudTextColor = 0xFFFFFFFF;
            HeroBlocksConfigManager.save();
            colorR.syncFromConfig();
            colorG.syncFromConfig();
            colorB.syncFromConfig();
        }).method_46434(xRight, y, COL_W, ROW_H).method_46431());
        y += 24;

        btnResetBg = addScrollWidget(class_4185.method_46430(class_2561.method_43470("BG Reset"), btn -> {
            // Background RGB and alpha are separate fields; both are restored, then all four
            // background sliders are resynced.
            cfg.furnaceHudBackgroundColor = 0x000000;
            cfg.furnaceHudBackgroundAlpha = 128;
            HeroBlocksConfigManager.save();
            bgAlpha.syncFromConfig();
            bgR.syncFromConfig();
            bgG.syncFromConfig();
            bgB.syncFromConfig();
        }).method_46434(xLeft, y, COL_W, ROW_H).method_46431());

        // The close button shares the last row with BG Reset; it goes through method_25419, so the
        // parent screen is restored.
        btnClose = addScrollWidget(class_4185.method_46430(class_2561.method_43470("Schließen"), btn -> method_25419())
                .method_46434(xRight, y, COL_W, ROW_H).method_46431());

        // Must run after all widgets are added, since it measures their recorded positions;
        // applyScroll then places them at offset 0.
        recomputeMaxScroll();
        applyScroll();
    }

    // ======================================================================
    // Scroll system
    // ======================================================================

    private class_4286 checkbox(int x, int y, String text, boolean selected, ValueConsumer cb) {
        // Builds a checkbox at the given position and adapts the two-argument change callback to
        // ValueConsumer, which receives only the new boolean.
        return class_4286.method_54787(class_2561.method_43470(text), this.field_22793)
                .method_54789(x, y)
                .method_54794(selected)
                .method_54791((box, value) -> cb.accept(value))
                .method_54788();
    }

    /**
     * Registers a widget both as a screen child, so it draws and receives input, and in the scroll
     * list. It must be called while the widget still has its unscrolled y, because that y is
     * stored as its base.
     */
    private <T extends class_339> T addScrollWidget(T w) {
        this.method_37063(w);
        scrollWidgets.add(w);
        // Stores the y the widget was constructed with, before any scroll is applied.
        baseY.put(w, w.method_46427());
        return w;
    }

    /**
     * Finds the lowest widget bottom among the base positions and subtracts the visible height.
     * With this layout the last button row sits at y 536 and ends at 556; on a 240 pixel tall
     * screen the visible height is 170, so maxScroll is 386.
     */
    private void recomputeMaxScroll() {
        int contentBottom = 0;
        for (class_339 w : scrollWidgets) {
            Integer by = baseY.get(w);
            if (by == null) continue;
            contentBottom = Math.max(contentBottom, by + w.method_25364());
        }

        // Only the bottom band is excluded; the content itself starts at y 24, below the title.
        int visibleHeight = this.field_22790 - BOTTOM_PADDING;
        maxScroll = Math.max(0, contentBottom - visibleHeight);

        // Clamps the current offset in case the content or the screen height shrank.
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        if (scrollOffset < 0) scrollOffset = 0;
    }

    /**
     * Repositions every widget from its base y each time, so calling this twice with the same
     * offset gives the same layout.
     */
    private void applyScroll() {
        for (class_339 w : scrollWidgets) {
            Integer by = baseY.get(w);
            if (by == null) continue;
            w.method_46419(by - scrollOffset);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // When nothing needs scrolling, the wheel event goes to the default handling.
        if (maxScroll <= 0) return super.method_25401(mouseX, mouseY, scrollX, scrollY);
        if (mouseY < TOP_PADDING || mouseY > this.field_22790 - (BOTTOM_PADDING / 2)) {
            return super.method_25401(mouseX, mouseY, scrollX, scrollY);
        }

        // Positive scrollY (wheel up) lowers the offset and moves the content down. One notch with
        // scrollY 1.0 changes it by 18; fractional trackpad values are truncated after
        // multiplying.
        scrollOffset -= (int) (scrollY * SCROLL_SPEED_PX);
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;

        applyScroll();
        return true;
    }

    // ======================================================================
    // Render
    // ======================================================================

    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen first, so the widgets drawn by super appear on top of it.
        gfx.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        super.method_25394(gfx, mouseX, mouseY, partialTick);

        var cfg = HeroBlocksConfigManager.get();
        int cx = this.field_22789 / 2;

        // The title and info lines are drawn after the widgets and stay fixed while the content
        // scrolls.
        gfx.method_25300(this.field_22793, "HeroBlocks-Mods - Öfen", cx, 8, 0xFFFFFFFF);

        // Info lines sit 60, 48 and 36 pixels above the bottom edge, inside BOTTOM_PADDING; they
        // read the config every frame, so they follow slider changes at once.
        int infoY = this.field_22790 - 60;
        gfx.method_25300(this.field_22793,
                "Radius: " + cfg.furnaceRadius + " (max " + cfg.furnaceMaxRadius + ")", cx, infoY, 0xFFFFFFFF);

        gfx.method_25300(this.field_22793,
                String.format("HUD Scale: %.2f", cfg.furnaceHudScale), cx, infoY + 12, 0xFFFFFFFF);

        gfx.method_25300(this.field_22793,
                String.format("Offset: F %.1f | U %.1f | S %.1f", cfg.furnaceHudOffsetX, cfg.furnaceHudOffsetY, cfg.furnaceHudOffsetZ),
                cx, infoY + 24, 0xFFFFFFFF);

        drawScrollbar(gfx);
    }

    private void drawScrollbar(class_332 gfx) {
        // The scrollbar is hidden when all content fits.
        if (maxScroll <= 0) return;

        int barX = this.field_22789 - 8;
        int top = TOP_PADDING;
        // The track runs from TOP_PADDING to 10 pixels below the bottom of the visible area.
        int bottom = this.field_22790 - BOTTOM_PADDING + 10;
        int trackH = Math.max(1, bottom - top);

        gfx.method_25294(barX, top, barX + 3, bottom, 0x55000000);

        // Thumb size is the visible height over the total content height. For example, height 240
        // and maxScroll 386 give a ratio of 170/556 ≈ 0.306, a track of 158 and a 48 pixel thumb;
        // at offset 193, t is 0.5 and the thumb top is 22 + 55 = 77.
        float ratio = (float) (this.field_22790 - BOTTOM_PADDING) / (this.field_22790 - BOTTOM_PADDING + maxScroll);
        // The thumb is at least 18 pixels tall so it stays visible with long content.
        int thumbH = Math.max(18, (int) (trackH * ratio));

        float t = maxScroll <= 0 ? 0f : (scrollOffset / (float) maxScroll);
        int thumbY = top + (int) ((trackH - thumbH) * t);

        gfx.method_25294(barX, thumbY, barX + 3, thumbY + thumbH, 0xAAFFFFFF);
    }

    @Override
    public void method_25419() {
        // Returns to the parent screen instead of using the default close behaviour.
        class_310.method_1551().method_1507(parent);
    }

    // ======================================================================
    // Widgets
    // ======================================================================

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    private interface ValueConsumer { void accept(boolean v); }

    /**
     * Non-interactive section header: shadowed text with a faint 1 pixel rule 10 pixels below its
     * top, in a widget 12 pixels tall.
     */
    @Environment(EnvType.CLIENT)
    private static final class SectionLabel extends class_339 {
        private final class_327 font;

        SectionLabel(int x, int y, int w, String text, class_327 font) {
            super(x, y, w, 12, class_2561.method_43470(text));
            this.font = font;
            // Marks the widget inactive so it takes no clicks; the two preview widgets do the
            // same.
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            context.method_51439(font, method_25369(), method_46426(), method_46427(), 0xFFFFFFFF, true);
            int lineY = method_46427() + 10;
            context.method_25294(method_46426(), lineY, method_46426() + method_25368(), lineY + 1, 0x33FFFFFF);
        }

        /**
         * Adds no narration output.
         */
        @Override
        protected void method_47399(class_6382 builder) { }
    }

    /**
     * Slider for furnaceRadius over the integer range 1..furnaceMaxRadius, mapped linearly onto
     * the slider's 0..1 position.
     */
    @Environment(EnvType.CLIENT)
    private static final class RadiusSlider extends class_357 {
        private final HeroBlocksConfig cfg;

        RadiusSlider(int x, int y, int w, int h, HeroBlocksConfig cfg) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.cfg = cfg;

            int min = 1;
            // A maximum below 1 is raised to 1; min then equals max and the slider always yields
            // 1.
            int max = Math.max(1, cfg.furnaceMaxRadius);
            // For example, maxRadius 32 and radius 8 give (8-1)/31 ≈ 0.226.
            this.field_22753 = toValue(cfg.furnaceRadius, min, max);
            method_25346();
        }

        @Override
        protected void method_25346() {
            int min = 1;
            int max = Math.max(1, cfg.furnaceMaxRadius);
            int r = fromValue(this.field_22753, min, max);
            r = Math.max(min, Math.min(max, r));
            method_25355(class_2561.method_43470("Radius: " + r));
        }

        @Override
        protected void method_25344() {
            int min = 1;
            int max = Math.max(1, cfg.furnaceMaxRadius);
            int r = fromValue(this.field_22753, min, max);
            r = Math.max(min, Math.min(max, r));
            // Saved on every apply, so dragging writes the config repeatedly.
            cfg.furnaceRadius = r;
            HeroBlocksConfigManager.save();
        }

        private static double toValue(int current, int min, int max) {
            // A range with no width maps to position 0, which avoids dividing by zero.
            if (max <= min) return 0.0;
            current = Math.max(min, Math.min(max, current));
            return (current - min) / (double) (max - min);
        }

        private static int fromValue(double v, int min, int max) {
            if (max <= min) return min;
            // Rounds to the nearest radius: 0.226 on 1..32 gives round(1 + 7.0) = 8.
            return (int) Math.round(min + v * (max - min));
        }
    }

    /**
     * Slider for furnaceHudScale over 0.5..2.0. A stored value outside that range is clamped for
     * display only and is not written back until the slider moves.
     */
    @Environment(EnvType.CLIENT)
    private static final class HudScaleSlider extends class_357 {
        private final HeroBlocksConfig cfg;
        private static final float MIN = 0.5f;
        private static final float MAX = 2.0f;

        HudScaleSlider(int x, int y, int w, int h, HeroBlocksConfig cfg) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.cfg = cfg;

            float cur = cfg.furnaceHudScale;
            if (cur < MIN) cur = MIN;
            if (cur > MAX) cur = MAX;

            // For example, a scale of 1.0 starts at (1.0 - 0.5)/1.5 ≈ 0.333.
            this.field_22753 = (cur - MIN) / (double) (MAX - MIN);
            method_25346();
        }

        @Override
        protected void method_25346() {
            // The label and the saved value use the same mapping, so the label shows what gets
            // stored, rounded to two decimals.
            float scale = (float) (MIN + this.field_22753 * (MAX - MIN));
            scale = clamp(scale, MIN, MAX);
            method_25355(class_2561.method_43470(String.format("HUD Größe: %.2f", scale)));
        }

        @Override
        protected void method_25344() {
            float scale = (float) (MIN + this.field_22753 * (MAX - MIN));
            scale = clamp(scale, MIN, MAX);
            cfg.furnaceHudScale = scale;
            HeroBlocksConfigManager.save();
        }

        private static float clamp(float v, float min, float max) {
            return Math.max(min, Math.min(max, v));
        }
    }

    @Environment(EnvType.CLIENT)
    private enum Axis { X, Y, Z }

    /**
     * Slider for one of the three HUD offset fields, chosen by axis, over -3..3 in steps of 0.1.
     */
    @Environment(EnvType.CLIENT)
    private static final class HudOffsetSlider extends class_357 {
        private final HeroBlocksConfig cfg;
        private final Axis axis;
        private static final double MIN = -3.0;
        private static final double MAX = 3.0;

        HudOffsetSlider(int x, int y, int w, int h, HeroBlocksConfig cfg, Axis axis) {
            // The initial 0.5 is the middle (offset 0) and is replaced at once by syncFromConfig.
            super(x, y, w, h, class_2561.method_43473(), 0.5);
            this.cfg = cfg;
            this.axis = axis;
            syncFromConfig();
        }

        void syncFromConfig() {
            double cur = getCurrent();
            cur = clamp(cur, MIN, MAX);
            // For example, offset 1.5 maps to (1.5 + 3)/6 = 0.75.
            this.field_22753 = (cur - MIN) / (MAX - MIN);
            method_25346();
        }

        @Override
        protected void method_25346() {
            double off = MIN + this.field_22753 * (MAX - MIN);
            // Snaps to tenths: position 0.62 gives -3 + 3.72 = 0.72, which becomes 0.7 within
            // floating error; the clamp afterwards keeps the snapped value inside the range.
            off = quantize(off, 0.1);
            off = clamp(off, MIN, MAX);

            String name = switch (axis) {
                case X -> "Forward";
                case Y -> "Up";
                case Z -> "Side";
            };

            // Shown with an explicit sign, e.g. "Up: +0.7"; the render info line labels the same
            // three fields F, U and S.
            method_25355(class_2561.method_43470(name + ": " + String.format("%+.1f", off)));
        }

        @Override
        protected void method_25344() {
            double off = MIN + this.field_22753 * (MAX - MIN);
            off = quantize(off, 0.1);
            off = clamp(off, MIN, MAX);

            // Stores the snapped value, so the config holds tenths even though the slider moves
            // continuously.
            setCurrent(off);
            HeroBlocksConfigManager.save();
        }

        private double getCurrent() {
            return switch (axis) {
                case X -> cfg.furnaceHudOffsetX;
                case Y -> cfg.furnaceHudOffsetY;
                case Z -> cfg.furnaceHudOffsetZ;
            };
        }

        private void setCurrent(double v) {
            switch (axis) {
                case X -> cfg.furnaceHudOffsetX = v;
                case Y -> cfg.furnaceHudOffsetY = v;
                case Z -> cfg.furnaceHudOffsetZ = v;
            }
        }

        private static double clamp(double v, double min, double max) {
            return Math.max(min, Math.min(max, v));
        }

        private static double quantize(double v, double step) {
            return Math.round(v / step) * step;
        }
    }

    @Environment(EnvType.CLIENT)
    private enum ColorAxis { R, G, B }

    /**
     * Slider for one 0..255 channel of furnaceHudTextColor; applying rewrites only that channel
     * and keeps the other two from the current config.
     */
    @Environment(EnvType.CLIENT)
    private static final class TextColorSlider extends class_357 {
        private final HeroBlocksConfig cfg;
        private final ColorAxis axis;

        TextColorSlider(int x, int y, int w, int h, HeroBlocksConfig cfg, ColorAxis axis) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.cfg = cfg;
            this.axis = axis;
            syncFromConfig();
        }

        void syncFromConfig() {
            // The alpha bits are forced on before reading; only the channel bits are used here.
            int c = cfg.furnaceHudTextColor | 0xFF000000;
            int v = switch (axis) {
                case R -> (c >> 16) & 0xFF;
                case G -> (c >> 8) & 0xFF;
                case B -> (c) & 0xFF;
            };
            this.field_22753 = v / 255.0;
            method_25346();
        }

        @Override
        protected void method_25346() {
            // Position 0..1 maps to 0..255 by rounding, and the clamp bounds the result to 0..255.
            int v = (int) Math.round(this.field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));
            method_25355(class_2561.method_43470(axis.name() + ": " + v));
        }

        @Override
        protected void method_25344() {
            int v = (int) Math.round(this.field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));

            // The other channels are read fresh from the config, so three sliders changing
            // different channels do not overwrite one another.
            int c = cfg.furnaceHudTextColor | 0xFF000000;
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = (c) & 0xFF;

            switch (axis) {
                case R -> r = v;
                case G -> g = v;
                case B -> b = v;
            }

            // Always written opaque. For example, color 0xFF336699 with the G slider at 0.5 gives
            // v = 128 and stores 0xFF338099.
            cfg.furnaceHudTextColor = (0xFF << 24) | (r << 16) | (g << 8) | b;
            HeroBlocksConfigManager.save();
        }
    }

    /**
     * Slider for the background alpha, which is stored as its own 0..255 field, apart from the RGB
     * value.
     */
    @Environment(EnvType.CLIENT)
    private static final class BgAlphaSlider extends class_357 {
        private final HeroBlocksConfig cfg;

        BgAlphaSlider(int x, int y, int w, int h, HeroBlocksConfig cfg) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.cfg = cfg;
            syncFromConfig();
        }

        void syncFromConfig() {
            // A stored alpha outside 0..255 is clamped only for the slider position.
            int a = Math.max(0, Math.min(255, cfg.furnaceHudBackgroundAlpha));
            this.field_22753 = a / 255.0;
            method_25346();
        }

        @Override
        protected void method_25346() {
            int a = (int) Math.round(this.field_22753 * 255.0);
            a = Math.max(0, Math.min(255, a));
            method_25355(class_2561.method_43470("Alpha: " + a));
        }

        @Override
        protected void method_25344() {
            int a = (int) Math.round(this.field_22753 * 255.0);
            a = Math.max(0, Math.min(255, a));
            cfg.furnaceHudBackgroundAlpha = a;
            HeroBlocksConfigManager.save();
        }
    }

    @Environment(EnvType.CLIENT)
    private enum BgAxis { R, G, B }

    /**
     * Works like TextColorSlider but on furnaceHudBackgroundColor, which holds only the low 24 RGB
     * bits; alpha lives in the separate alpha field.
     */
    @Environment(EnvType.CLIENT)
    private static final class BgColorSlider extends class_357 {
        private final HeroBlocksConfig cfg;
        private final BgAxis axis;

        BgColorSlider(int x, int y, int w, int h, HeroBlocksConfig cfg, BgAxis axis) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.cfg = cfg;
            this.axis = axis;
            syncFromConfig();
        }

        void syncFromConfig() {
            // Any high bits in the stored color are masked off before the channels are split.
            int rgb = (cfg.furnaceHudBackgroundColor & 0xFFFFFF);
            int v = switch (axis) {
                case R -> (rgb >> 16) & 0xFF;
                case G -> (rgb >> 8) & 0xFF;
                case B -> (rgb) & 0xFF;
            };
            this.field_22753 = v / 255.0;
            method_25346();
        }

        @Override
        protected void method_25346() {
            int v = (int) Math.round(this.field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));
            method_25355(class_2561.method_43470(axis.name() + ": " + v));
        }

        @Override
        protected void method_25344() {
            int v = (int) Math.round(this.field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));

            int rgb = (cfg.furnaceHudBackgroundColor & 0xFFFFFF);
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = (rgb) & 0xFF;

            switch (axis) {
                case R -> r = v;
                case G -> g = v;
                case B -> b = v;
            }

            // Written without an alpha byte; BgPreviewWidget combines it with the alpha field when
            // drawing.
            cfg.furnaceHudBackgroundColor = (r << 16) | (g << 8) | b;
            HeroBlocksConfigManager.save();
        }
    }

    /**
     * 16 pixel swatch of the current text color. It reads the config every frame, so it follows
     * slider changes without a sync call.
     */
    @Environment(EnvType.CLIENT)
    private static final class ColorPreviewWidget extends class_339 {
        private final HeroBlocksConfig cfg;

        ColorPreviewWidget(int x, int y, int w, int h, HeroBlocksConfig cfg) {
            super(x, y, w, h, class_2561.method_43473());
            this.cfg = cfg;
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            int col = (cfg.furnaceHudTextColor | 0xFF000000);
            // Draws a black square one pixel larger on each side first, which gives the swatch a
            // border.
            context.method_25294(method_46426() - 1, method_46427() - 1, method_46426() + method_25368() + 1, method_46427() + method_25364() + 1, 0xFF000000);
            context.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), col);
        }

        @Override
        protected void method_47399(class_6382 builder) { }
    }

    /**
     * Swatch of the HUD background, combining the alpha field and the RGB field into one color.
     */
    @Environment(EnvType.CLIENT)
    private static final class BgPreviewWidget extends class_339 {
        private final HeroBlocksConfig cfg;

        BgPreviewWidget(int x, int y, int w, int h, HeroBlocksConfig cfg) {
            super(x, y, w, h, class_2561.method_43473());
            this.cfg = cfg;
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            // For example, alpha 128 with color 0x000000 gives 0x80000000; the & 0xFF keeps only
            // the low byte of the alpha before shifting.
            int bg = ((cfg.furnaceHudBackgroundAlpha & 0xFF) << 24) | (cfg.furnaceHudBackgroundColor & 0xFFFFFF);
            context.method_25294(method_46426() - 1, method_46427() - 1, method_46426() + method_25368() + 1, method_46427() + method_25364() + 1, 0xFF000000);
            context.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), bg);
        }

        @Override
        protected void method_47399(class_6382 builder) { }
    }
}
