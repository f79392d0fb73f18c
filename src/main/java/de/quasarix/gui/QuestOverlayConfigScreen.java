/*
 * Builds a scrollable settings screen for the quest overlay, where every checkbox, slider and
 * button writes directly into the shared HeroBlocksConfig object and calls
 * HeroBlocksConfigManager.save() after each change. The build method lays widgets out top to
 * bottom in a 220-pixel column split into two 105-pixel halves. It registers each widget through
 * addScrollWidget, which records the widget's unscrolled y in baseY. After building,
 * recomputeMaxScroll derives the scroll limit from the lowest widget bottom, and applyScroll moves
 * every registered widget to its base y minus the current offset. Mouse-wheel input changes that
 * offset and reapplies it, while the nested widget classes draw labels and colour swatches and
 * convert between a 0..1 slider position and config values.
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
 * Quest-Overlay Config:
 * - Erstellt ALLE Widgets
 * - Scrollbar nach Erstellung
 * - Scroll-Offset wird über ALLE Widgets angewendet
 */
@Environment(EnvType.CLIENT)
public class QuestOverlayConfigScreen extends class_437 {

    /**
     * Screen that is shown again when this one closes; it is also handed to the fresh copies of
     * this screen that two of the reset buttons open.
     */
    private final class_437 parent;

    // --- Controls ---
    private class_4286 cbEnabled;

    private class_4286 cbDaily1, cbDaily2, cbDaily3, cbWeekly;

    private class_4286 cbShowTitle;
    private class_4286 cbShowDesc;
    private class_4286 cbShowProgressLine;
    private class_4286 cbShowStepCounter;
    private class_4286 cbShowBiome;
    private class_4286 cbShowRewards;

    private class_4286 cbTextBold;
    /**
     * Bold toggles for the value colours, one for each colour block in the value-colour section.
     */
    private class_4286 cbAmountBold, cbVariableBold, cbProgressBold, cbBiomeBold, cbRewardBold;

    private TextScaleSlider textScale;

    /**
     * Red, green and blue sliders for the text colour; each one rewrites only its own channel of
     * the stored value.
     */
    private TextColorSlider textR, textG, textB;
    private ColorPreviewWidget textPreview;

    private BgAlphaSlider bgAlpha;
    private BgColorSlider bgR, bgG, bgB;
    private BgPreviewWidget bgPreview;

    // Previews
    private ColorPreviewWidget amountPreview;
    private ColorPreviewWidget variablePreview;
    private ColorPreviewWidget progressPreview;
    private ColorPreviewWidget biomePreview;
    private ColorPreviewWidget rewardPreview;

    // Sliders per category
    private RgbValueSlider amountR, amountG, amountB;
    private RgbValueSlider variableR, variableG, variableB;
    private RgbValueSlider progressR, progressG, progressB;
    private RgbValueSlider biomeR, biomeG, biomeB;
    private RgbValueSlider rewardR, rewardG, rewardB;

    private class_4185 btnLayout;
    private class_4185 btnResetText, btnResetBg, btnResetLayout, btnResetValueColors;
    private class_4185 btnClose;

    // -----------------------
    // Scroll system
    // -----------------------
    private final List<class_339> scrollWidgets = new ArrayList<>();
    /**
     * Unscrolled y of each registered widget, captured when it is added; scrolling always
     * positions widgets from this value, so repeated offsets never accumulate.
     */
    private final Map<class_339, Integer> baseY = new HashMap<>();
    /**
     * Pixels the content is shifted upward, kept within 0..maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Largest allowed offset; it is zero when all content fits, which turns off both wheel
     * handling and the scrollbar.
     */
    private int maxScroll = 0;

    /**
     * Pixels moved per wheel step: a scrollY of 1 shifts the content 18 pixels.
     */
    private static final int SCROLL_SPEED_PX = 18;

    // Layout constants
    private static final int TOP_PADDING = 22;
    /**
     * Height reserved below the scrollable area, so the visible height is the screen height minus
     * 70; TOP_PADDING marks where wheel handling and the scrollbar track begin.
     */
    private static final int BOTTOM_PADDING = 70;

    /**
     * The title passed to super is the same text that the render method draws by hand at the top.
     */
    public QuestOverlayConfigScreen(class_437 parent) {
        super(class_2561.method_43470("HeroBlocks-Mods - Quests"));
        this.parent = parent;
    }

    /**
     * Builds every widget from current config values, advancing y by 18 after a section header, by
     * 22 between paired rows and by 30 before the next section. It starts by clearing the registry
     * and offset, so running it again rebuilds from empty instead of appending to the old lists.
     */
    @Override
    protected void method_25426() {
        // --- alle Widgets einmal in eine Liste packen ---
        this.method_37067();
        // Every callback below captures this one config object and changes it in place, so
        // previews that read it on each draw show changes immediately.
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        scrollWidgets.clear();
        baseY.clear();
        // The offset must be zero while widgets are added, because addScrollWidget stores each
        // widget's current y as its base position.
        scrollOffset = 0;

        final int FULL_W = 220;
        final int COL_W = 105;

        // Centres the column: with a width of 400, cx is 200, xLeft is 90 and xRight is 205. The
        // left half then spans 90..195 and a 10-pixel gap follows. The right half ends at 310, the
        // same edge as a full-width widget.
        int cx = this.field_22789 / 2;
        int y = 24;

        int xLeft = cx - FULL_W / 2;
        int xRight = cx + 5;

        // --- General ---
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Allgemein", this.field_22793));
        y += 18;

        // Each checkbox takes its initial state from one config field, and its callback writes
        // that same field and saves.
        cbEnabled = checkbox(xLeft, y, "Quest Overlay aktiv", cfg.questsOverlayEnabled, v -> {
            cfg.questsOverlayEnabled = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbEnabled);
        y += 30;

        // --- Show categories ---
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Anzeigen", this.field_22793));
        y += 18;

        // Paired checkboxes share a y, one in each column; y advances only after the right-hand
        // one is added.
        cbDaily1 = checkbox(xLeft, y, "Daily 1", cfg.questsShowDaily1, v -> {
            cfg.questsShowDaily1 = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbDaily1);

        cbDaily2 = checkbox(xRight, y, "Daily 2", cfg.questsShowDaily2, v -> {
            cfg.questsShowDaily2 = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbDaily2);
        y += 22;

        cbDaily3 = checkbox(xLeft, y, "Daily 3", cfg.questsShowDaily3, v -> {
            cfg.questsShowDaily3 = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbDaily3);

        cbWeekly = checkbox(xRight, y, "Weekly", cfg.questsShowWeekly, v -> {
            cfg.questsShowWeekly = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbWeekly);
        y += 30;

        // --- Toggles ---
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Infos", this.field_22793));
        y += 18;

        cbShowTitle = checkbox(xLeft, y, "Titel", cfg.questsHudShowTitle, v -> {
            cfg.questsHudShowTitle = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbShowTitle);

        cbShowDesc = checkbox(xRight, y, "Beschreibung", cfg.questsHudShowDescription, v -> {
            cfg.questsHudShowDescription = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbShowDesc);
        y += 22;

        cbShowProgressLine = checkbox(xLeft, y, "Fortschritt", cfg.questsHudShowProgressLine, v -> {
            cfg.questsHudShowProgressLine = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbShowProgressLine);

        cbShowStepCounter = checkbox(xRight, y, "Schritt 1/3", cfg.questsHudShowStepCounter, v -> {
            cfg.questsHudShowStepCounter = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbShowStepCounter);
        y += 22;

        cbShowBiome = checkbox(xLeft, y, "Biome", cfg.questsHudShowBiome, v -> {
            cfg.questsHudShowBiome = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbShowBiome);

        cbShowRewards = checkbox(xRight, y, "Belohnung", cfg.questsHudShowRewards, v -> {
            cfg.questsHudShowRewards = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbShowRewards);
        y += 30;

        // --- Layout ---
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Layout", this.field_22793));
        y += 18;

        // Opens the layout editor with this screen passed as its parent.
        btnLayout = class_4185.method_46430(
                        class_2561.method_43470("Position / Größe einstellen"),
                        btn -> class_310.method_1551().method_1507(new QuestOverlayLayoutScreen(this))
                )
                .method_46434(xLeft, y, FULL_W, 20)
                .method_46431();
        addScrollWidget(btnLayout);
        y += 30;

        // --- Background ---
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Hintergrund", this.field_22793));

        // The swatch sits on the header row, right-aligned; its 16 pixels plus a 1-pixel border
        // end one pixel inside the column's right edge.
        bgPreview = new BgPreviewWidget(xLeft + FULL_W - 18, y + 1, 16, 16, cfg);
        addScrollWidget(bgPreview);

        y += 18;
        bgAlpha = new BgAlphaSlider(xLeft, y, COL_W, 20, cfg);
        addScrollWidget(bgAlpha);

        bgR = new BgColorSlider(xRight, y, COL_W, 20, cfg, BgAxis.R);
        addScrollWidget(bgR);
        y += 22;

        bgG = new BgColorSlider(xLeft, y, COL_W, 20, cfg, BgAxis.G);
        addScrollWidget(bgG);

        bgB = new BgColorSlider(xRight, y, COL_W, 20, cfg, BgAxis.B);
        addScrollWidget(bgB);
        y += 30;

        // --- Text ---
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Text", this.field_22793));

        // The supplier reads the colour on every draw, so the swatch follows the text sliders
        // without being recreated.
        textPreview = new ColorPreviewWidget(xLeft + FULL_W - 18, y + 1, 16, 16, () -> cfg.questsHudTextColor);
        addScrollWidget(textPreview);

        y += 18;
        cbTextBold = checkbox(xLeft, y, "Fett", cfg.questsHudTextBold, v -> {
            cfg.questsHudTextBold = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbTextBold);
        y += 22;

        // The scale slider spans the full width; the colour sliders below put red and green side
        // by side and give blue the full width on the next row.
        textScale = new TextScaleSlider(xLeft, y, FULL_W, 20, cfg);
        addScrollWidget(textScale);
        y += 26;

        textR = new TextColorSlider(xLeft, y, COL_W, 20, cfg, ColorAxis.R);
        addScrollWidget(textR);

        textG = new TextColorSlider(xRight, y, COL_W, 20, cfg, ColorAxis.G);
        addScrollWidget(textG);
        y += 22;

        textB = new TextColorSlider(xLeft, y, FULL_W, 20, cfg, ColorAxis.B);
        addScrollWidget(textB);
        y += 30;

        // --- Value colors ---
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Farben: Werte", this.field_22793));
        y += 18;

        // Amount
        addScrollWidget(new TinyLabel(xLeft, y, "Amount", this.field_22793));
        // Placed one pixel above the label's y, so the 16-pixel swatch overlaps the 10-pixel label
        // row.
        amountPreview = new ColorPreviewWidget(xLeft + FULL_W - 18, y - 1, 16, 16, () -> cfg.questsHudAmountColor);
        addScrollWidget(amountPreview);

        y += 14;
        cbAmountBold = checkbox(xLeft, y, "Fett", cfg.questsHudAmountBold, v -> {
            cfg.questsHudAmountBold = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbAmountBold);
        y += 22;

        // Red and green share a row at the two column positions; blue follows on its own
        // full-width row.
        amountR = new RgbValueSlider(xLeft, y, COL_W, 20, cfg, ValueTarget.AMOUNT, ColorAxis.R);
        amountG = new RgbValueSlider(xRight, y, COL_W, 20, cfg, ValueTarget.AMOUNT, ColorAxis.G);
        addScrollWidget(amountR);
        addScrollWidget(amountG);
        y += 22;

        amountB = new RgbValueSlider(xLeft, y, FULL_W, 20, cfg, ValueTarget.AMOUNT, ColorAxis.B);
        addScrollWidget(amountB);
        y += 26;

        // Variable
        addScrollWidget(new TinyLabel(xLeft, y, "Variable", this.field_22793));
        variablePreview = new ColorPreviewWidget(xLeft + FULL_W - 18, y - 1, 16, 16, () -> cfg.questsHudVariableColor);
        addScrollWidget(variablePreview);

        y += 14;
        cbVariableBold = checkbox(xLeft, y, "Fett", cfg.questsHudVariableBold, v -> {
            cfg.questsHudVariableBold = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbVariableBold);
        y += 22;

        variableR = new RgbValueSlider(xLeft, y, COL_W, 20, cfg, ValueTarget.VARIABLE, ColorAxis.R);
        variableG = new RgbValueSlider(xRight, y, COL_W, 20, cfg, ValueTarget.VARIABLE, ColorAxis.G);
        // addScrollable only forwards to addScrollWidget, so these sliders are registered and
        // scroll exactly like the others.
        addScrollable(variableR);
        addScrollable(variableG);
        y += 22;

        variableB = new RgbValueSlider(xLeft, y, FULL_W, 20, cfg, ValueTarget.VARIABLE, ColorAxis.B);
        addScrollable(variableB);
        y += 26;

        // Progress
        addScrollWidget(new TinyLabel(xLeft, y, "Fortschritt", this.field_22793));
        progressPreview = new ColorPreviewWidget(xLeft + FULL_W - 18, y - 1, 16, 16, () -> cfg.questsHudProgressColor);
        addScrollWidget(progressPreview);

        y += 14;
        cbProgressBold = checkbox(xLeft, y, "Fett", cfg.questsHudProgressBold, v -> {
            cfg.questsHudProgressBold = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbProgressBold);
        y += 22;

        progressR = new RgbValueSlider(xLeft, y, COL_W, 20, cfg, ValueTarget.PROGRESS, ColorAxis.R);
        progressG = new RgbValueSlider(xRight, y, COL_W, 20, cfg, ValueTarget.PROGRESS, ColorAxis.G);
        addScrollWidget(progressR);
        addScrollWidget(progressG);
        y += 22;

        progressB = new RgbValueSlider(xLeft, y, FULL_W, 20, cfg, ValueTarget.PROGRESS, ColorAxis.B);
        addScrollWidget(progressB);
        y += 26;

        // Biome
        addScrollWidget(new TinyLabel(xLeft, y, "Biome", this.field_22793));
        biomePreview = new ColorPreviewWidget(xLeft + FULL_W - 18, y - 1, 16, 16, () -> cfg.questsHudBiomeColor);
        addScrollWidget(biomePreview);

        y += 14;
        cbBiomeBold = checkbox(xLeft, y, "Fett", cfg.questsHudBiomeBold, v -> {
            cfg.questsHudBiomeBold = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbBiomeBold);
        y += 22;

        biomeR = new RgbValueSlider(xLeft, y, COL_W, 20, cfg, ValueTarget.BIOME, ColorAxis.R);
        biomeG = new RgbValueSlider(xRight, y, COL_W, 20, cfg, ValueTarget.BIOME, ColorAxis.G);
        addScrollWidget(biomeR);
        addScrollWidget(biomeG);
        y += 22;

        biomeB = new RgbValueSlider(xLeft, y, FULL_W, 20, cfg, ValueTarget.BIOME, ColorAxis.B);
        addScrollWidget(biomeB);
        y += 26;

        // Reward
        addScrollWidget(new TinyLabel(xLeft, y, "Belohnung", this.field_22793));
        rewardPreview = new ColorPreviewWidget(xLeft + FULL_W - 18, y - 1, 16, 16, () -> cfg.questsHudRewardColor);
        addScrollWidget(rewardPreview);

        y += 14;
        cbRewardBold = checkbox(xLeft, y, "Fett", cfg.questsHudRewardBold, v -> {
            cfg.questsHudRewardBold = v;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(cbRewardBold);
        y += 22;

        rewardR = new RgbValueSlider(xLeft, y, COL_W, 20, cfg, ValueTarget.REWARD, ColorAxis.R);
        rewardG = new RgbValueSlider(xRight, y, COL_W, 20, cfg, ValueTarget.REWARD, ColorAxis.G);
        addScrollWidget(rewardR);
        addScrollWidget(rewardG);
        y += 22;

        rewardB = new RgbValueSlider(xLeft, y, FULL_W, 20, cfg, ValueTarget.REWARD, ColorAxis.B);
        addScrollWidget(rewardB);
        y += 30;

        // --- Reset row ---
        btnResetText = class_4185.method_46430(class_2561.method_43470("Text Reset"), btn -> {
                    // Writes the text defaults and then opens a fresh copy of this screen, so
                    // every text widget is rebuilt from the new values; the new copy also starts
                    // scrolled to the top.
                    cfg.questsHudTextColor = 0xFFFFFFFF;
                    cfg.questsHudTextScale = 1.0f;
                    cfg.questsHudTextBold = false;
                    HeroBlocksConfigManager.save();
                    class_310.method_1551().method_1507(new QuestOverlayConfigScreen(parent));
                }).method_46434(xLeft, y, COL_W, 20)
                .method_46431();
        addScrollWidget(btnResetText);

        btnResetBg = class_4185.method_46430(class_2561.method_43470("BG Reset"), btn -> {
                    // Background reset resyncs its four sliders in place instead, which keeps the
                    // current scroll position; the background swatch needs no refresh because it
                    // reads the config on every draw.
                    cfg.questsHudBackgroundColor = 0x000000;
                    cfg.questsHudBackgroundAlpha = 128;
                    HeroBlocksConfigManager.save();

                    // These slider fields are assigned earlier in the build, so they are set by
                    // the time the button's callback runs.
                    bgAlpha.syncFromConfig();
                    bgR.syncFromConfig();
                    bgG.syncFromConfig();
                    bgB.syncFromConfig();
                }).method_46434(xRight, y, COL_W, 20)
                .method_46431();
        addScrollWidget(btnResetBg);
        y += 24;

        // Restores five value colours and clears five bold flags, then reopens the screen so the
        // fifteen value sliders and five bold checkboxes are rebuilt from the new values.
        btnResetValueColors = class_4185.method_46430(class_2561.method_43470("Werte Reset"), btn -> {
                    // defaults
                    cfg.questsHudAmountColor = 0xFFFFD700;
                    cfg.questsHudVariableColor = 0xFF55FFFF;
                    cfg.questsHudProgressColor = 0xFF55FF55;
                    cfg.questsHudBiomeColor = 0xFFAA55FF;
                    cfg.questsHudRewardColor = 0xFFFFAA00;

                    cfg.questsHudAmountBold = false;
                    cfg.questsHudVariableBold = false;
                    cfg.questsHudProgressBold = false;
                    cfg.questsHudBiomeBold = false;
                    cfg.questsHudRewardBold = false;

                    HeroBlocksConfigManager.save();
                    class_310.method_1551().method_1507(new QuestOverlayConfigScreen(parent));
                }).method_46434(xLeft, y, COL_W, 20)
                .method_46431();
        addScrollWidget(btnResetValueColors);

        btnResetLayout = class_4185.method_46430(class_2561.method_43470("Layout Reset"), btn -> {
                    // Writes four position and size values and saves; no widget on this screen
                    // shows them, so nothing here is refreshed.
                    cfg.questsHudX = 0.02;
                    cfg.questsHudY = 0.18;
                    cfg.questsHudW = 0.28;
                    cfg.questsHudH = 0.18;
                    HeroBlocksConfigManager.save();
                }).method_46434(xRight, y, COL_W, 20)
                .method_46431();
        addScrollWidget(btnResetLayout);
        y += 24;

        // The close button uses the same close method as other close paths, returning to the
        // parent screen.
        btnClose = class_4185.method_46430(class_2561.method_43470("Schließen"), btn -> this.method_25419())
                .method_46434(xLeft, y, FULL_W, 20)
                .method_46431();
        addScrollWidget(btnClose);

        // Order matters: the limit must be computed before the offset is applied, and applying an
        // offset of 0 leaves every widget at its base position.
        recomputeMaxScroll();
        applyScroll();
    }

    // -----------------------
    // Helpers
    // -----------------------
    private class_4286 checkbox(int x, int y, String label, boolean value, ValueConsumer cb) {
        // Builds a checkbox at (x, y) with the given initial state; the builder's two-argument
        // callback is reduced to the new boolean, so call sites can pass a one-argument lambda.
        return class_4286.method_54787(class_2561.method_43470(label), this.field_22793)
                .method_54789(x, y)
                .method_54794(value)
                .method_54791((box, v) -> cb.accept(v))
                .method_54788();
    }

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    private interface ValueConsumer {
        /**
         * Receives the checkbox's new checked state after a toggle.
         */
        void accept(boolean value);
    }

    /**
     * Adds the widget to the screen and to the scroll registry. The y recorded here becomes the
     * widget's unscrolled base, so the widget must still be at its layout position when passed in.
     * Adding the same widget twice puts it in the list twice but keeps a single base entry.
     */
    private <T extends class_339> void addScrollWidget(T w) {
        this.method_37063(w);
        scrollWidgets.add(w);
        baseY.put(w, w.method_46427());
    }

    private <T extends class_339> void addScrollable(T w) {
        addScrollWidget(w);
    }

    /**
     * Finds the lowest bottom edge among registered widgets, using base y plus height, and
     * subtracts the visible height. With a screen height of 300 and a content bottom of 700, the
     * visible height is 230 and maxScroll is 470; content ending at 200 gives 0. The existing
     * offset is then clamped into the new range.
     */
    private void recomputeMaxScroll() {
        int contentBottom = 0;
        for (class_339 w : scrollWidgets) {
            Integer by = baseY.get(w);
            // Skips widgets that have no base entry; addScrollWidget always adds one, so this only
            // guards the map lookup.
            if (by == null) continue;
            contentBottom = Math.max(contentBottom, by + w.method_25364());
        }

        int visibleHeight = this.field_22790 - BOTTOM_PADDING;
        maxScroll = Math.max(0, contentBottom - visibleHeight);
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        if (scrollOffset < 0) scrollOffset = 0;
    }

    /**
     * Sets each widget's y to its base minus the offset; because it starts from the stored base
     * every time, repeated calls never drift. A base of 400 with an offset of 120 places the
     * widget at 280.
     */
    private void applyScroll() {
        for (class_339 w : scrollWidgets) {
            Integer by = baseY.get(w);
            if (by == null) continue;
            w.method_46419(by - scrollOffset);
        }
    }

    /**
     * Handles wheel input only when there is something to scroll and the pointer is between
     * TOP_PADDING and 35 pixels above the bottom edge; otherwise the superclass handles it. A
     * positive scrollY lowers the offset: 1 subtracts 18, -2 adds 36, and a fractional 0.5
     * truncates to 9. The result is clamped to 0..maxScroll before the widgets are moved.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll <= 0) return super.method_25401(mouseX, mouseY, scrollX, scrollY);

        if (mouseY < TOP_PADDING || mouseY > this.field_22790 - 35) {
            return super.method_25401(mouseX, mouseY, scrollX, scrollY);
        }

        scrollOffset -= (int) (scrollY * SCROLL_SPEED_PX);
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;

        applyScroll();
        // Reports the wheel event as handled.
        return true;
    }

    /**
     * Draws a translucent black backdrop over the whole screen first, then the widgets through the
     * superclass. The title and scrollbar come last, so they stay on top of any widget scrolled
     * beneath them.
     */
    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        super.method_25394(ctx, mouseX, mouseY, delta);

        int cx = this.field_22789 / 2;
        ctx.method_25300(this.field_22793, "HeroBlocks-Mods - Quests", cx, 8, 0xFFFFFFFF);

        drawScrollbar(ctx);
    }

    /**
     * Draws a 3-pixel track near the right edge, running from TOP_PADDING to 10 pixels below the
     * visible area. The thumb's height is the visible share of the content, at least 18 pixels,
     * and its position follows offset divided by maxScroll. With a height of 300 and a maxScroll
     * of 470, the track runs 22..240 (218 pixels) and the ratio is 230/700, about 0.33, giving a
     * 71-pixel thumb. At an offset of 235, the thumb starts at 22 + 73 = 95.
     */
    private void drawScrollbar(class_332 ctx) {
        if (maxScroll <= 0) return;

        int barX = this.field_22789 - 8;
        int top = TOP_PADDING;
        int bottom = this.field_22790 - BOTTOM_PADDING + 10;
        // At least 1, so a very short screen never yields a zero or negative track height.
        int trackH = Math.max(1, bottom - top);

        ctx.method_25294(barX, top, barX + 3, bottom, 0x55000000);

        float ratio = (float) (this.field_22790 - BOTTOM_PADDING) / (float) (this.field_22790 - BOTTOM_PADDING + maxScroll);
        int thumbH = Math.max(18, (int) (trackH * ratio));
        float t = (maxScroll <= 0) ? 0f : (float) scrollOffset / (float) maxScroll;
        int thumbY = top + (int) ((trackH - thumbH) * t);

        ctx.method_25294(barX, thumbY, barX + 3, thumbY + thumbH, 0xAAFFFFFF);
    }

    /**
     * Replaces this screen with the parent given at construction.
     */
    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }

    // --- Widgets ---
    @Environment(EnvType.CLIENT)
    private static final class SectionLabel extends class_339 {
        /**
         * Display-only section heading: shadowed text plus a faint 1-pixel rule 10 pixels below
         * its top, spanning the widget width. Making it a widget lets it move with the scroll
         * offset like the controls.
         */
        private final class_327 font;
        SectionLabel(int x, int y, int w, String text, class_327 font) {
            super(x, y, w, 12, class_2561.method_43470(text));
            this.font = font;
            // This flag is set to false on every display-only widget in this file, meaning the
            // labels and both swatch types.
            this.field_22763 = false;
        }
        @Override protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
            ctx.method_51439(font, method_25369(), method_46426(), method_46427(), 0xFFFFFFFF, true);
            int lineY = method_46427() + 10;
            ctx.method_25294(method_46426(), lineY, method_46426() + method_25368(), lineY + 1, 0x33FFFFFF);
        }
        /**
         * Adds nothing to the builder it receives.
         */
        @Override protected void method_47399(class_6382 builder) {}
    }

    @Environment(EnvType.CLIENT)
    private static final class TinyLabel extends class_339 {
        /**
         * Smaller sub-heading drawn in light grey without shadow; its fixed 200-by-10 size is what
         * recomputeMaxScroll uses for its bottom edge.
         */
        private final class_327 font;
        TinyLabel(int x, int y, String text, class_327 font) {
            super(x, y, 200, 10, class_2561.method_43470(text));
            this.font = font;
            this.field_22763 = false;
        }
        @Override protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
            ctx.method_51439(font, method_25369(), method_46426(), method_46427(), 0xFFD0D0D0, false);
        }
        @Override protected void method_47399(class_6382 builder) {}
    }

    /**
     * Lets a swatch read a colour field lazily, so it always shows the value current at draw time.
     */
    @Environment(EnvType.CLIENT)
    private interface ColorSupplier { int get(); }

    @Environment(EnvType.CLIENT)
    private static final class ColorPreviewWidget extends class_339 {
        /**
         * Swatch for a colour read through the supplier on each draw, framed by a 1-pixel black
         * border. Alpha is forced to opaque, so a stored 0x00FFD700 draws as 0xFFFFD700.
         */
        private final ColorSupplier supplier;
        ColorPreviewWidget(int x, int y, int w, int h, ColorSupplier supplier) {
            super(x, y, w, h, class_2561.method_43473());
            this.supplier = supplier;
            this.field_22763 = false;
        }
        @Override protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
            int col = supplier.get();
            col = 0xFF000000 | (col & 0x00FFFFFF);
            ctx.method_25294(method_46426() - 1, method_46427() - 1, method_46426() + method_25368() + 1, method_46427() + method_25364() + 1, 0xFF000000);
            ctx.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), col);
        }
        @Override protected void method_47399(class_6382 builder) {}
    }

    @Environment(EnvType.CLIENT)
    private static final class BgPreviewWidget extends class_339 {
        /**
         * Unlike the colour swatch, this one keeps transparency: alpha comes from the separate
         * alpha field masked to 8 bits, and RGB comes from the colour field. An alpha of 128 with
         * colour 0x000000 therefore draws 0x80000000 over the black border.
         */
        private final HeroBlocksConfig cfg;
        BgPreviewWidget(int x, int y, int w, int h, HeroBlocksConfig cfg) {
            super(x, y, w, h, class_2561.method_43473());
            this.cfg = cfg;
            this.field_22763 = false;
        }
        @Override protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
            int bg = ((cfg.questsHudBackgroundAlpha & 0xFF) << 24)
                    | (cfg.questsHudBackgroundColor & 0x00FFFFFF);
            ctx.method_25294(method_46426() - 1, method_46427() - 1, method_46426() + method_25368() + 1, method_46427() + method_25364() + 1, 0xFF000000);
            ctx.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), bg);
        }
        @Override protected void method_47399(class_6382 builder) {}
    }

    @Environment(EnvType.CLIENT)
    private static final class TextScaleSlider extends class_357 {
        /**
         * Maps slider position 0..1 linearly to a text scale of 0.5..2.0; the 0.5 passed to super
         * is replaced at once by syncFromConfig.
         */
        private final HeroBlocksConfig cfg;
        TextScaleSlider(int x, int y, int w, int h, HeroBlocksConfig cfg) {
            super(x, y, w, h, class_2561.method_43473(), 0.5);
            this.cfg = cfg;
            syncFromConfig();
        }
        /**
         * Clamps the stored scale to 0.5..2.0 before mapping: 1.0 gives (1.0 - 0.5) / 1.5 ≈ 0.333,
         * and 3.0 is clamped to 2.0, giving 1.0.
         */
        void syncFromConfig() {
            float sc = cfg.questsHudTextScale;
            sc = Math.max(0.5f, Math.min(2.0f, sc));
            this.field_22753 = (sc - 0.5f) / 1.5f;
            method_25346();
        }
        /**
         * Shows the scale as a rounded percentage, so a position of 0.333 reads as 100%.
         */
        @Override protected void method_25346() {
            float sc = (float) (0.5 + this.field_22753 * 1.5);
            int pct = Math.round(sc * 100f);
            method_25355(class_2561.method_43470("Textgröße: " + pct + "%"));
        }
        /**
         * Writes the mapped and clamped scale, then saves on every change.
         */
        @Override protected void method_25344() {
            float sc = (float) (0.5 + this.field_22753 * 1.5);
            sc = Math.max(0.5f, Math.min(2.0f, sc));
            cfg.questsHudTextScale = sc;
            HeroBlocksConfigManager.save();
        }
    }

    /**
     * Channel selector shared by the text-colour and value-colour sliders.
     */
    @Environment(EnvType.CLIENT)
    private enum ColorAxis { R, G, B }

    @Environment(EnvType.CLIENT)
    private static final class TextColorSlider extends class_357 {
        /**
         * One slider per channel of the text colour; each reads and writes only its own 8 bits.
         */
        private final HeroBlocksConfig cfg;
        private final ColorAxis axis;

        TextColorSlider(int x, int y, int w, int h, HeroBlocksConfig cfg, ColorAxis axis) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.cfg = cfg;
            this.axis = axis;
            syncFromConfig();
        }

        void syncFromConfig() {
            // For 0xFF80C0FF on axis G, (c >> 8) & 0xFF is 0xC0, which is 192, giving a slider
            // position of about 0.753.
            int c = cfg.questsHudTextColor | 0xFF000000;
            int v = switch (axis) {
                case R -> (c >> 16) & 0xFF;
                case G -> (c >> 8) & 0xFF;
                case B -> c & 0xFF;
            };
            this.field_22753 = v / 255.0;
            method_25346();
        }

        @Override protected void method_25346() {
            // Rounds the position to 0..255 for the label.
            int v = (int) Math.round(field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));
            method_25355(class_2561.method_43470("Text " + axis.name() + ": " + v));
        }

        /**
         * Re-reads the colour from config so the other two channels keep their values, replaces
         * this axis, and stores the result opaque. A position of 0.5 rounds 127.5 to 128.
         */
        @Override protected void method_25344() {
            int v = (int) Math.round(field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));

            int c = cfg.questsHudTextColor | 0xFF000000;
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;

            switch (axis) {
                case R -> r = v;
                case G -> g = v;
                case B -> b = v;
            }

            cfg.questsHudTextColor = 0xFF000000 | (r << 16) | (g << 8) | b;
            HeroBlocksConfigManager.save();
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class BgAlphaSlider extends class_357 {
        private final HeroBlocksConfig cfg;
        BgAlphaSlider(int x, int y, int w, int h, HeroBlocksConfig cfg) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.cfg = cfg;
            syncFromConfig();
        }
        void syncFromConfig() {
            int a = Math.max(0, Math.min(255, cfg.questsHudBackgroundAlpha));
            this.field_22753 = a / 255.0;
            method_25346();
        }
        @Override protected void method_25346() {
            int a = (int) Math.round(field_22753 * 255.0);
            a = Math.max(0, Math.min(255, a));
            method_25355(class_2561.method_43470("Alpha: " + a));
        }
        @Override protected void method_25344() {
            int a = (int) Math.round(field_22753 * 255.0);
            a = Math.max(0, Math.min(255, a));
            cfg.questsHudBackgroundAlpha = a;
            HeroBlocksConfigManager.save();
        }
    }

    /**
     * Separate channel selector used only by the background sliders.
     */
    @Environment(EnvType.CLIENT)
    private enum BgAxis { R, G, B }

    @Environment(EnvType.CLIENT)
    private static final class BgColorSlider extends class_357 {
        /**
         * Edits one channel of the background colour, which is stored as plain RGB with no alpha
         * byte because alpha has its own field. Reads mask the value to 24 bits, and writes leave
         * the top byte zero.
         */
        private final HeroBlocksConfig cfg;
        private final BgAxis axis;

        BgColorSlider(int x, int y, int w, int h, HeroBlocksConfig cfg, BgAxis axis) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.cfg = cfg;
            this.axis = axis;
            syncFromConfig();
        }

        void syncFromConfig() {
            int rgb = (cfg.questsHudBackgroundColor & 0x00FFFFFF);
            int v = switch (axis) {
                case R -> (rgb >> 16) & 0xFF;
                case G -> (rgb >> 8) & 0xFF;
                case B -> rgb & 0xFF;
            };
            this.field_22753 = v / 255.0;
            method_25346();
        }

        @Override protected void method_25346() {
            int v = (int) Math.round(field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));
            method_25355(class_2561.method_43470("BG " + axis.name() + ": " + v));
        }

        @Override protected void method_25344() {
            int v = (int) Math.round(field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));

            // The other channels are read back from config, so only this axis changes.
            int rgb = cfg.questsHudBackgroundColor & 0x00FFFFFF;
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = rgb & 0xFF;

            switch (axis) {
                case R -> r = v;
                case G -> g = v;
                case B -> b = v;
            }

            cfg.questsHudBackgroundColor = (r << 16) | (g << 8) | b;
            HeroBlocksConfigManager.save();
        }
    }

    /**
     * Selects which of the five value-colour fields an RgbValueSlider edits.
     */
    @Environment(EnvType.CLIENT)
    private enum ValueTarget { AMOUNT, VARIABLE, PROGRESS, BIOME, REWARD }

    @Environment(EnvType.CLIENT)
    private static final class RgbValueSlider extends class_357 {
        /**
         * Generic channel slider for the value colours; getColor and setColor route reads and
         * writes to the field chosen by target, so fifteen instances cover five colours times
         * three channels.
         */
        private final HeroBlocksConfig cfg;
        private final ValueTarget target;
        private final ColorAxis axis;

        RgbValueSlider(int x, int y, int w, int h, HeroBlocksConfig cfg, ValueTarget target, ColorAxis axis) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.cfg = cfg;
            this.target = target;
            this.axis = axis;
            syncFromConfig();
        }

        void syncFromConfig() {
            int c = getColor() | 0xFF000000;
            int v = switch (axis) {
                case R -> (c >> 16) & 0xFF;
                case G -> (c >> 8) & 0xFF;
                case B -> c & 0xFF;
            };
            this.field_22753 = v / 255.0;
            method_25346();
        }

        @Override protected void method_25346() {
            int v = (int) Math.round(field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));

            // Label prefix for each target; PROGRESS and REWARD use shortened names.
            String name = switch (target) {
                case AMOUNT -> "Amount";
                case VARIABLE -> "Variable";
                case PROGRESS -> "Prog";
                case BIOME -> "Biome";
                case REWARD -> "Rew";
            };

            method_25355(class_2561.method_43470(name + " " + axis.name() + ": " + v));
        }

        /**
         * Same read-modify-write as the text slider: the other channels come from the current
         * field, and the result is stored with alpha 0xFF.
         */
        @Override protected void method_25344() {
            int v = (int) Math.round(field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));

            int c = getColor() | 0xFF000000;
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;

            switch (axis) {
                case R -> r = v;
                case G -> g = v;
                case B -> b = v;
            }

            setColor(0xFF000000 | (r << 16) | (g << 8) | b);
            HeroBlocksConfigManager.save();
        }

        /**
         * Returns the stored field unchanged; callers force alpha themselves before extracting
         * channels.
         */
        private int getColor() {
            return switch (target) {
                case AMOUNT -> cfg.questsHudAmountColor;
                case VARIABLE -> cfg.questsHudVariableColor;
                case PROGRESS -> cfg.questsHudProgressColor;
                case BIOME -> cfg.questsHudBiomeColor;
                case REWARD -> cfg.questsHudRewardColor;
            };
        }

        /**
         * Writes the full ARGB value into the field chosen by target.
         */
        private void setColor(int argb) {
            switch (target) {
                case AMOUNT -> cfg.questsHudAmountColor = argb;
                case VARIABLE -> cfg.questsHudVariableColor = argb;
                case PROGRESS -> cfg.questsHudProgressColor = argb;
                case BIOME -> cfg.questsHudBiomeColor = argb;
                case REWARD -> cfg.questsHudRewardColor = argb;
            }
        }
    }
}
