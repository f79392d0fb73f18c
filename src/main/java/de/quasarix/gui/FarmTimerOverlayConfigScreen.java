/*
 * Builds a scrollable settings screen for the farm timer overlay. Every widget reads its start
 * value from the shared HeroBlocksConfig object. Every change writes straight back into that
 * object and calls save at once. Widgets are stacked down one centred column, and each is
 * registered through addScrollWidget, which records its laid-out Y. Scrolling then only moves
 * widgets to that base Y minus one shared offset. The counting-mode controls correct each other's
 * values and then open a fresh copy of this screen, so every label and checkbox is rebuilt from
 * the corrected config. The sliders map a config value to a 0..1 position and back.
 */
package de.quasarix.gui;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;
import de.quasarix.feature.farmtimer.FarmTimerFeature;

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
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_437;
import net.minecraft.class_6382;

/**
 * Config-Screen für das Farmtimer-Overlay.
 */
@Environment(EnvType.CLIENT)
public class FarmTimerOverlayConfigScreen extends class_437 {

    /**
     * Screen shown again on close. It is also handed to every fresh copy that the mode toggles
     * open, so closing still leads back to the same place.
     */
    private final class_437 parent;

    // ---- Widgets ----
    private class_4286 cbEnabled;
    private class_4286 cbShowIdle;
    private class_4286 cbShowHistory;

    // Zählmodus
    private class_4286 cbCountBlockBreak;
    private class_4286 cbCountPickup;

    // Quellen-Toggle (Erze / Custom-Items)
    private class_4185 btnCountSource;

    /**
     * Kept in a field so reset buttons or later code can reach the slider again; every slider's
     * syncFromConfig moves its knob to the current config value.
     */
    private MinutesSlider minutesSlider;

    private class_4185 btnStart;
    private class_4185 btnPause;
    private class_4185 btnStop;

    private class_4286 cbFinishSound;
    private class_342 soundIdBox;

    // Lautstärke
    private SoundVolumeSlider soundVolumeSlider;

    // Sound-Liste
    private class_4185 btnPickSound;

    // Test-Button
    private class_4185 btnTestSound;

    private class_4185 btnLayout;
    private class_4185 btnPrices;
    private class_4185 btnHistory;

    private TextScaleSlider textScale;

    private TextColorSlider textR;
    private TextColorSlider textG;
    private TextColorSlider textB;
    private ColorPreviewWidget textPreview;

    private BgAlphaSlider bgAlpha;
    private BgColorSlider bgR;
    private BgColorSlider bgG;
    private BgColorSlider bgB;
    private BgPreviewWidget bgPreview;

    /**
     * These three reset buttons write default values into the config; the first two also resync
     * the sliders they affect.
     */
    private class_4185 btnResetText;
    private class_4185 btnResetBg;
    private class_4185 btnResetLayout;

    private class_4185 btnClose;

    // ---- Scrolling ----
    private final List<class_339> scrollWidgets = new ArrayList<>();
    /**
     * Y each widget had when it was added. Scrolling always derives the current Y from this map,
     * so repeated wheel turns never add up rounding or drift.
     */
    private final Map<class_339, Integer> baseY = new HashMap<>();
    /**
     * Pixels the content is shifted upward, kept within 0..maxScroll by every writer.
     */
    private int scrollOffset = 0;
    /**
     * Stays 0 when all content fits on screen; the wheel handler and the scrollbar then do
     * nothing.
     */
    private int maxScroll = 0;

    /**
     * Pixels moved per unit of wheel delta: a delta of 1.0 moves the content 18 px.
     */
    private static final int SCROLL_SPEED_PX = 18;
    /**
     * Besides leaving room for the title, this is the top edge of the wheel-sensitive band and of
     * the scrollbar track.
     */
    private static final int TOP_PADDING = 22; // Platz für Titel
    /**
     * Subtracted from the screen height to get the visible content height used for maxScroll and
     * the scrollbar thumb.
     */
    private static final int BOTTOM_PADDING = 70;

    /**
     * The title given to super is the same text that the render method draws by hand at the top.
     */
    public FarmTimerOverlayConfigScreen(class_437 parent) {
        super(class_2561.method_43470("HeroBlocks-Mods - Farmtimer"));
        this.parent = parent;
    }

    private static final int FULL_W = 220;
    /**
     * Two columns of 105 with xLeft = cx - 110 and xRight = cx + 5 leave a 10 px gap. The right
     * column then ends at cx + 110, the same edge as a full-width row.
     */
    private static final int COL_W = 105;
    private static final int ROW_H = 20;
    /**
     * Vertical step between rows, 2 px taller than a widget; extra +2, +4 or +8 is added per row
     * for spacing between groups.
     */
    private static final int ROW_GAP = 22;

    @Override
    protected void method_25426() {
        method_37067();

        // The same cfg object is captured by every callback below, so all widgets edit one shared
        // instance.
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

        // Building can run again on the same instance, so old entries are dropped and the scroll
        // position is reset before the widgets are recreated.
        scrollWidgets.clear();
        baseY.clear();
        scrollOffset = 0;

        // All columns are placed relative to the horizontal centre of the current screen width.
        int cx = this.field_22789 / 2;

        // Content starts just below the title band; this is a base Y before any scroll offset.
        int y = TOP_PADDING + 2;
        int xLeft = cx - (FULL_W / 2);
        int xRight = cx + 5;

        // ---- Allgemein ----
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Allgemein", this.field_22793));
        // Section labels are 12 px high with a rule at +10, so 18 px leaves a small gap before the
        // first row.
        y += 18;

        cbEnabled = checkbox(
                xLeft, y,
                "Farmtimer Overlay aktiv",
                cfg.farmTimerOverlayEnabled,
                v -> {
                    cfg.farmTimerOverlayEnabled = v;
                    HeroBlocksConfigManager.save();
                }
        );
        addScrollWidget(cbEnabled);
        y += ROW_GAP + 4;

        cbShowIdle = checkbox(
                xLeft, y,
                "Overlay zeigen wenn aus",
                cfg.farmTimerShowWhenIdle,
                v -> {
                    cfg.farmTimerShowWhenIdle = v;
                    HeroBlocksConfigManager.save();
                }
        );
        addScrollWidget(cbShowIdle);
        y += ROW_GAP + 4;

        cbShowHistory = checkbox(
                xLeft, y,
                "Historie im Overlay anzeigen",
                cfg.farmTimerShowHistoryOverlay,
                v -> {
                    cfg.farmTimerShowHistoryOverlay = v;
                    HeroBlocksConfigManager.save();
                }
        );
        addScrollWidget(cbShowHistory);
        y += ROW_GAP + 8;

        // ---- Zählmodus ----
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Zählmodus", this.field_22793));
        y += 18;

        // Block break and item pickup exclude each other. Checking one clears the other, and the
        // check after it blocks the case where both end up off. Example: block break is on and the
        // user unchecks it, so both are false and block break is turned back on.
        cbCountBlockBreak = checkbox(
                xLeft, y,
                "Zählen: Block-Abbau",
                cfg.farmTimerCountBlockBreak,
                v -> {
                    cfg.farmTimerCountBlockBreak = v;
                    if (v) cfg.farmTimerCountItemPickup = false;
                    if (!cfg.farmTimerCountBlockBreak && !cfg.farmTimerCountItemPickup) {
                        cfg.farmTimerCountBlockBreak = true;
                    }
                    HeroBlocksConfigManager.save();
                    // The checkboxes do not update each other's ticks here, so a new screen with
                    // the same parent is opened. It reads the corrected cfg, which also resets the
                    // scroll position to the top.
                    class_310.method_1551()
                            .method_1507(new FarmTimerOverlayConfigScreen(parent));
                }
        );
        addScrollWidget(cbCountBlockBreak);
        y += ROW_GAP + 4;

        // Mirror of the block-break handler. Unchecking pickup while block break is off leaves
        // both false, so the fallback turns block break on.
        cbCountPickup = checkbox(
                xLeft, y,
                "Zählen: Item-Pickup",
                cfg.farmTimerCountItemPickup,
                v -> {
                    cfg.farmTimerCountItemPickup = v;
                    if (v) cfg.farmTimerCountBlockBreak = false;
                    if (!cfg.farmTimerCountBlockBreak && !cfg.farmTimerCountItemPickup) {
                        cfg.farmTimerCountBlockBreak = true;
                    }
                    HeroBlocksConfigManager.save();
                    class_310.method_1551()
                            .method_1507(new FarmTimerOverlayConfigScreen(parent));
                }
        );
        addScrollWidget(cbCountPickup);
        y += ROW_GAP + 2;

        // Quelle (Erze / Custom)
        btnCountSource = class_4185.method_46430(
                        class_2561.method_43470(sourceLabel(cfg)),
                        b -> {
                            cycleSource(cfg);
                            // Safety: mindestens eine Option muss aktiv sein
                            if (!cfg.farmTimerCountOres && !cfg.farmTimerCountCustomItems) {
                                cfg.farmTimerCountOres = true;
                                cfg.farmTimerCountCustomItems = true;
                            }
                            HeroBlocksConfigManager.save();
                            class_310.method_1551()
                                    .method_1507(new FarmTimerOverlayConfigScreen(parent));
                        }
                )
                .method_46434(xLeft, y, FULL_W, ROW_H)
                .method_46431();
        addScrollWidget(btnCountSource);
        y += ROW_GAP + 8;

        // ---- Timer ----
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Timer", this.field_22793));
        y += 18;

        // Slider writes whole minutes to farmTimerDurationSeconds as the value changes.
        minutesSlider = new MinutesSlider(xLeft, y, FULL_W, ROW_H, cfg);
        addScrollWidget(minutesSlider);
        y += ROW_GAP + 4;

        // FarmTimerFeature.get() can return null, and then the Start, Pause and Cancel buttons do
        // nothing.
        btnStart = class_4185.method_46430(class_2561.method_43470("Start"), btn -> {
            FarmTimerFeature ft = FarmTimerFeature.get();
            if (ft != null) ft.startFromConfig(class_310.method_1551());
        }).method_46434(xLeft, y, COL_W, ROW_H).method_46431();
        addScrollWidget(btnStart);

        btnPause = class_4185.method_46430(class_2561.method_43470("Pause / Weiter"), btn -> {
            FarmTimerFeature ft = FarmTimerFeature.get();
            if (ft != null) ft.togglePause(class_310.method_1551());
        }).method_46434(xRight, y, COL_W, ROW_H).method_46431();
        addScrollWidget(btnPause);
        y += ROW_GAP + 2;

        // The button labelled cancel runs stopAndSave, so the session is stopped through the same
        // path that saves it.
        btnStop = class_4185.method_46430(class_2561.method_43470("Abbrechen"), btn -> {
            FarmTimerFeature ft = FarmTimerFeature.get();
            if (ft != null) ft.stopAndSave(class_310.method_1551());
        }).method_46434(xLeft, y, FULL_W, ROW_H).method_46431();
        addScrollWidget(btnStop);
        y += ROW_GAP + 8;

        // ---- Sound ----
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Sound", this.field_22793));
        y += 18;

        cbFinishSound = checkbox(
                xLeft, y,
                "Sound bei Ende abspielen",
                cfg.farmTimerFinishSoundEnabled,
                v -> {
                    cfg.farmTimerFinishSoundEnabled = v;
                    HeroBlocksConfigManager.save();
                }
        );
        addScrollWidget(cbFinishSound);
        y += ROW_GAP + 4;

        // Lautstärke-Slider
        soundVolumeSlider = new SoundVolumeSlider(xLeft, y, FULL_W, ROW_H, cfg);
        addScrollWidget(soundVolumeSlider);
        y += ROW_GAP + 4;

        // Sound id is free text. A null config value shows as empty, input is limited to 80
        // characters, and every edit is stored and saved at once.
        soundIdBox = new class_342(this.field_22793, xLeft, y, FULL_W, ROW_H, class_2561.method_43470("Sound-ID"));
        soundIdBox.method_1852(cfg.farmTimerFinishSoundId == null ? "" : cfg.farmTimerFinishSoundId);
        soundIdBox.method_1880(80);
        soundIdBox.method_1863(str -> {
            cfg.farmTimerFinishSoundId = str;
            HeroBlocksConfigManager.save();
        });
        addScrollWidget(soundIdBox);
        y += ROW_GAP + 2;

        // Liste öffnen
        btnPickSound = class_4185.method_46430(class_2561.method_43470("Sound Liste"), b ->
                class_310.method_1551().method_1507(new SoundPickerScreen(
                        FarmTimerOverlayConfigScreen.this,
                        soundIdBox.method_1882(),
                        picked -> {
                            soundIdBox.method_1852(picked);
                            HeroBlocksConfigManager.get().farmTimerFinishSoundId = picked;
                            HeroBlocksConfigManager.save();
                        }
                ))
        ).method_46434(xLeft, y, FULL_W, ROW_H).method_46431();
        addScrollWidget(btnPickSound);
        y += ROW_GAP + 2;

        // Sound testen
        btnTestSound = class_4185.method_46430(class_2561.method_43470("Sound testen"), btn -> {
            HeroBlocksConfig c = HeroBlocksConfigManager.get();
            FarmTimerFeature.playSoundById(class_310.method_1551(), soundIdBox.method_1882(), c.farmTimerFinishSoundVolume);
        }).method_46434(xLeft, y, FULL_W, ROW_H).method_46431();
        addScrollWidget(btnTestSound);
        y += ROW_GAP + 8;

        // ---- More Settings ----
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Weitere Einstellungen", this.field_22793));
        y += 18;

        btnLayout = class_4185.method_46430(
                        class_2561.method_43470("Position / Größe einstellen"),
                        btn -> class_310.method_1551().method_1507(new FarmTimerOverlayLayoutScreen(FarmTimerOverlayConfigScreen.this))
                )
                .method_46434(xLeft, y, FULL_W, ROW_H)
                .method_46431();
        addScrollWidget(btnLayout);
        y += ROW_GAP + 2;

        // The prices screen is told whether item pickup counting is active when it opens.
        btnPrices = class_4185.method_46430(
                        class_2561.method_43470("Preise einstellen (Mark)"),
                        btn -> {
                            HeroBlocksConfig c = HeroBlocksConfigManager.get();
                            class_310.method_1551().method_1507(
                                    new FarmTimerPricesConfigScreen(FarmTimerOverlayConfigScreen.this, c.farmTimerCountItemPickup)
                            );
                        }
                )
                .method_46434(xLeft, y, FULL_W, ROW_H)
                .method_46431();
        addScrollWidget(btnPrices);
        y += ROW_GAP + 2;

        btnHistory = class_4185.method_46430(
                class_2561.method_43470("Historie öffnen"),
                btn -> class_310.method_1551().method_1507(new FarmTimerHistoryScreen(FarmTimerOverlayConfigScreen.this))
        ).method_46434(xLeft, y, FULL_W, ROW_H).method_46431();
        addScrollWidget(btnHistory);
        y += ROW_GAP + 8;

        // ---- Hintergrund ----
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Hintergrund", this.field_22793));
        // Preview square sits at the right end of the section label row: x = xLeft + 220 - 18
        // gives a 16 px swatch with a 1 px border, ending 1 px inside the column edge.
        bgPreview = new BgPreviewWidget(xLeft + FULL_W - 18, y + 1, 16, 16, cfg);
        addScrollWidget(bgPreview);
        y += 18;

        // Alpha and red share one row; green and blue share the next, each 105 px wide.
        bgAlpha = new BgAlphaSlider(xLeft, y, COL_W, ROW_H, cfg);
        addScrollWidget(bgAlpha);
        bgR = new BgColorSlider(xRight, y, COL_W, ROW_H, cfg, BgAxis.R);
        addScrollWidget(bgR);
        y += ROW_GAP;

        bgG = new BgColorSlider(xLeft, y, COL_W, ROW_H, cfg, BgAxis.G);
        addScrollWidget(bgG);
        bgB = new BgColorSlider(xRight, y, COL_W, ROW_H, cfg, BgAxis.B);
        addScrollWidget(bgB);
        y += ROW_GAP + 8;

        // ---- Text Scale ----
        textScale = new TextScaleSlider(xLeft, y, FULL_W, ROW_H, cfg);
        addScrollWidget(textScale);
        y += ROW_GAP + 4;

        // ---- Text ----
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Text", this.field_22793));
        // The colour is read through a supplier on every frame, so the swatch follows the text
        // sliders without any resync.
        textPreview = new ColorPreviewWidget(xLeft + FULL_W - 18, y + 1, 16, 16, () -> cfg.farmTimerHudTextColor);
        addScrollWidget(textPreview);
        y += 18;

        textR = new TextColorSlider(xLeft, y, COL_W, ROW_H, cfg, ColorAxis.R);
        addScrollWidget(textR);
        textG = new TextColorSlider(xRight, y, COL_W, ROW_H, cfg, ColorAxis.G);
        addScrollWidget(textG);
        y += ROW_GAP;

        // The blue channel gets a full-width row of its own because three channel sliders do not
        // fit two per row.
        textB = new TextColorSlider(xLeft, y, FULL_W, ROW_H, cfg, ColorAxis.B);
        addScrollWidget(textB);
        y += ROW_GAP + 8;

        // Resets the text to opaque white at scale 1.0. The four sliders must then resync, because
        // otherwise their knobs and labels would keep the old values.
        btnResetText = class_4185.method_46430(class_2561.method_43470("Text Reset"), btn -> {
            cfg.farmTimerHudTextColor = 0xFFFFFFFF;
            cfg.farmTimerHudTextScale = 1.0f;
            HeroBlocksConfigManager.save();
            textScale.syncFromConfig();
            textR.syncFromConfig();
            textG.syncFromConfig();
            textB.syncFromConfig();
        }).method_46434(xLeft, y, COL_W, ROW_H).method_46431();
        addScrollWidget(btnResetText);

        // Resets the background to black at alpha 128, then resyncs the four background sliders
        // for the same reason.
        btnResetBg = class_4185.method_46430(class_2561.method_43470("BG Reset"), btn -> {
            cfg.farmTimerHudBackgroundColor = 0x000000;
            cfg.farmTimerHudBackgroundAlpha = 128;
            HeroBlocksConfigManager.save();
            bgAlpha.syncFromConfig();
            bgR.syncFromConfig();
            bgG.syncFromConfig();
            bgB.syncFromConfig();
        }).method_46434(xRight, y, COL_W, ROW_H).method_46431();
        addScrollWidget(btnResetBg);
        y += ROW_GAP + 2;

        // Writes the four stored layout values and saves. No widget on this screen shows them, so
        // nothing needs a resync.
        btnResetLayout = class_4185.method_46430(class_2561.method_43470("Layout Reset"), btn -> {
            cfg.farmTimerHudX = 0.7;
            cfg.farmTimerHudY = 0.18;
            cfg.farmTimerHudW = 0.28;
            cfg.farmTimerHudH = 0.22;
            HeroBlocksConfigManager.save();
        }).method_46434(xLeft, y, FULL_W, ROW_H).method_46431();
        addScrollWidget(btnResetLayout);
        y += ROW_GAP + 8;

        // ---- Close ----
        btnClose = class_4185.method_46430(class_2561.method_43470("Schließen"), btn -> method_25419())
                .method_46434(xLeft, y, FULL_W, ROW_H)
                .method_46431();
        addScrollWidget(btnClose);

        // Must run after the last addScrollWidget, since maxScroll is derived from all base Y
        // values. applyScroll then places the widgets at offset 0.
        recomputeMaxScroll();
        applyScroll();
    }

    /**
     * Callback type for checkbox changes; it receives only the new ticked state.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    private interface ValueConsumer { void accept(boolean value); }

    /**
     * Builds a checkbox from label text, position and start state. The listener drops the widget
     * argument and forwards just the boolean.
     */
    private class_4286 checkbox(int x, int y, String text, boolean selected, ValueConsumer cb) {
        return class_4286.method_54787(class_2561.method_43470(text), this.field_22793)
                .method_54789(x, y)
                .method_54794(selected)
                .method_54791((box, value) -> cb.accept(value))
                .method_54788();
    }

    /**
     * Three labels for the two flags. Both false is not given a label of its own and falls through
     * to the custom-only text.
     */
    private static String sourceLabel(HeroBlocksConfig cfg) {
        boolean ores = cfg.farmTimerCountOres;
        boolean custom = cfg.farmTimerCountCustomItems;
        if (ores && custom) return "Zählen: Erze + Custom";
        if (ores) return "Zählen: Nur Erze";
        return "Zählen: Nur Custom";
    }

    /**
     * Steps the state: both on → ores only, ores only → custom only. Anything else, which includes
     * custom only and both off, goes back to both on.
     */
    private static void cycleSource(HeroBlocksConfig cfg) {
        // cycle: both -> ores -> custom -> both
        boolean ores = cfg.farmTimerCountOres;
        boolean custom = cfg.farmTimerCountCustomItems;

        if (ores && custom) {
            cfg.farmTimerCountOres = true;
            cfg.farmTimerCountCustomItems = false;
        } else if (ores) {
            cfg.farmTimerCountOres = false;
            cfg.farmTimerCountCustomItems = true;
        } else {
            cfg.farmTimerCountOres = true;
            cfg.farmTimerCountCustomItems = true;
        }
    }

    // ------------------- Scrolling -------------------

    private <T extends class_339> void addScrollWidget(T w) {
        // Registers the widget with the screen, then records it for scrolling. Its Y is captured
        // here, so each widget must be fully positioned before it is added.
        this.method_37063(w);
        scrollWidgets.add(w);
        baseY.put(w, w.method_46427());
    }

    /**
     * Finds the lowest base bottom edge and compares it with the visible height. Example: height
     * 240 gives a visible height of 170, and a content bottom of 700 gives maxScroll 530. The
     * offset is then clamped into the new range.
     */
    private void recomputeMaxScroll() {
        int contentBottom = 0;
        for (class_339 w : scrollWidgets) {
            Integer by = baseY.get(w);
            if (by == null) continue;
            contentBottom = Math.max(contentBottom, by + w.method_25364());
        }

        int visibleHeight = this.field_22790 - BOTTOM_PADDING;
        maxScroll = Math.max(0, contentBottom - visibleHeight);

        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        if (scrollOffset < 0) scrollOffset = 0;
    }

    /**
     * Moves each widget to base Y minus the offset: a widget with base 300 at offset 100 is drawn
     * at 200.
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
        if (maxScroll <= 0) return super.method_25401(mouseX, mouseY, scrollX, scrollY);
        if (mouseY < TOP_PADDING || mouseY > this.field_22790 - 35) return super.method_25401(mouseX, mouseY, scrollX, scrollY);

        // A positive scrollY lowers the offset, moving the content down. The int cast truncates,
        // so a delta of 0.5 moves 9 px and -2.0 moves 36 px.
        scrollOffset -= (int) (scrollY * SCROLL_SPEED_PX);
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        applyScroll();
        // Returning true marks the wheel event as handled after the widgets are moved.
        return true;
    }

    @Environment(EnvType.CLIENT)
    private static final class SectionLabel extends class_339 {
        private final class_327 font;

        SectionLabel(int x, int y, int w, String text, class_327 font) {
            super(x, y, w, 12, class_2561.method_43470(text));
            this.font = font;
            this.field_22763 = false;
            this.field_22764 = true;
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
            // White title text with a shadow, drawn at the widget's current scrolled position.
            g.method_51439(font, method_25369(), method_46426(), method_46427(), 0xFFFFFFFF, true);
            int lineY = method_46427() + 10;
            // 1 px rule 10 px below the label top, across the full width, in white with low alpha.
            g.method_25294(method_46426(), lineY, method_46426() + method_25368(), lineY + 1, 0x33FFFFFF);
        }

        @Override
        protected void method_47399(class_6382 narration) {}
    }

    @Environment(EnvType.CLIENT)
    private interface ColorSupplier { int get(); }

    @Environment(EnvType.CLIENT)
    private static final class ColorPreviewWidget extends class_339 {
        private final ColorSupplier supplier;

        ColorPreviewWidget(int x, int y, int w, int h, ColorSupplier supplier) {
            super(x, y, w, h, class_2561.method_43473());
            this.supplier = supplier;
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
            int c = supplier.get() | 0xFF000000;
            g.method_25294(method_46426() - 1, method_46427() - 1, method_46426() + method_25368() + 1, method_46427() + method_25364() + 1, 0xFF000000);
            g.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), c);
        }

        @Override
        protected void method_47399(class_6382 narration) {}
    }

    @Environment(EnvType.CLIENT)
    private static final class BgPreviewWidget extends class_339 {
        private final HeroBlocksConfig cfg;

        BgPreviewWidget(int x, int y, int w, int h, HeroBlocksConfig cfg) {
            super(x, y, w, h, class_2561.method_43473());
            this.cfg = cfg;
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
            int bg = ((cfg.farmTimerHudBackgroundAlpha & 0xFF) << 24) | (cfg.farmTimerHudBackgroundColor & 0x00FFFFFF);
            g.method_25294(method_46426() - 1, method_46427() - 1, method_46426() + method_25368() + 1, method_46427() + method_25364() + 1, 0xFF000000);
            g.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), bg);
        }

        @Override
        protected void method_47399(class_6382 narration) {}
    }

    @Environment(EnvType.CLIENT)
    private static final class MinutesSlider extends class_357 {
        private final HeroBlocksConfig cfg;
        private static final int MIN_MIN = 1;
        private static final int MAX_MIN = 180;

        MinutesSlider(int x, int y, int w, int h, HeroBlocksConfig cfg) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.cfg = cfg;
            syncFromConfig();
        }

        void syncFromConfig() {
            // Integer division floors the seconds: anything under 120 s shows as 1 minute and 150
            // s as 2. Values over 180 minutes clamp to 180.
            int min = Math.max(60, cfg.farmTimerDurationSeconds) / 60;
            min = Math.max(MIN_MIN, Math.min(MAX_MIN, min));
            this.field_22753 = (min - MIN_MIN) / (double) (MAX_MIN - MIN_MIN);
            method_25346();
        }

        @Override
        protected void method_25346() {
            // The label rounds the position to whole minutes: 0.5 gives 1 + 89.5 = 90.5, which
            // rounds to 91.
            int min = (int) Math.round(MIN_MIN + field_22753 * (MAX_MIN - MIN_MIN));
            min = Math.max(MIN_MIN, Math.min(MAX_MIN, min));
            method_25355(class_2561.method_43470("Dauer: " + min + " Minuten"));
        }

        @Override
        protected void method_25344() {
            int min = (int) Math.round(MIN_MIN + field_22753 * (MAX_MIN - MIN_MIN));
            min = Math.max(MIN_MIN, Math.min(MAX_MIN, min));
            // Stored as whole minutes times 60, so saved durations are always multiples of 60
            // seconds.
            cfg.farmTimerDurationSeconds = min * 60;
            HeroBlocksConfigManager.save();
        }
    }

    // Lautstärke Slider (0.0 .. 2.0)
    @Environment(EnvType.CLIENT)
    private static final class SoundVolumeSlider extends class_357 {
        private final HeroBlocksConfig cfg;

        private static final float MIN = 0.0f;
        private static final float MAX = 2.0f;

        SoundVolumeSlider(int x, int y, int w, int h, HeroBlocksConfig cfg) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.cfg = cfg;
            syncFromConfig();
        }

        void syncFromConfig() {
            float v = cfg.farmTimerFinishSoundVolume;
            v = Math.max(MIN, Math.min(MAX, v));
            this.field_22753 = (v - MIN) / (MAX - MIN);
            method_25346();
        }

        @Override
        protected void method_25346() {
            float v = (float) (MIN + field_22753 * (MAX - MIN));
            v = Math.max(MIN, Math.min(MAX, v));
            // Percent of the 0..2 value: position 0.75 gives 1.5, shown as 150%.
            int pct = Math.round(v * 100f);
            method_25355(class_2561.method_43470("Lautstärke: " + pct + "%"));
        }

        @Override
        protected void method_25344() {
            float v = (float) (MIN + field_22753 * (MAX - MIN));
            v = Math.max(MIN, Math.min(MAX, v));
            cfg.farmTimerFinishSoundVolume = v;
            HeroBlocksConfigManager.save();
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class TextScaleSlider extends class_357 {
        private final HeroBlocksConfig cfg;

        TextScaleSlider(int x, int y, int w, int h, HeroBlocksConfig cfg) {
            super(x, y, w, h, class_2561.method_43473(), 0.5);
            this.cfg = cfg;
            syncFromConfig();
        }

        void syncFromConfig() {
            float sc = cfg.farmTimerHudTextScale;
            sc = Math.max(0.5f, Math.min(2.0f, sc));
            // map 0.5..2.0 -> 0..1
            this.field_22753 = (sc - 0.5f) / (1.5f);
            method_25346();
        }

        @Override
        protected void method_25346() {
            float sc = (float) (0.5 + field_22753 * 1.5);
            // Shown as a percent of normal size: position 1.0 gives 2.0, shown as 200%.
            int pct = Math.round(sc * 100f);
            method_25355(class_2561.method_43470("Textgröße: " + pct + "%"));
        }

        @Override
        protected void method_25344() {
            float sc = (float) (0.5 + field_22753 * 1.5);
            sc = Math.max(0.5f, Math.min(2.0f, sc));
            cfg.farmTimerHudTextScale = sc;
            HeroBlocksConfigManager.save();
        }
    }

    @Environment(EnvType.CLIENT)
    private enum ColorAxis { R, G, B }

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
            int c = cfg.farmTimerHudTextColor | 0xFF000000;
            int v = switch (axis) {
                case R -> (c >> 16) & 0xFF;
                case G -> (c >> 8) & 0xFF;
                case B -> (c & 0xFF);
            };
            this.field_22753 = v / 255.0;
            method_25346();
        }

        @Override
        protected void method_25346() {
            int v = (int) Math.round(field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));
            method_25355(class_2561.method_43470("Text " + axis.name() + ": " + v));
        }

        @Override
        protected void method_25344() {
            int v = (int) Math.round(field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));

            int c = cfg.farmTimerHudTextColor | 0xFF000000;
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = (c & 0xFF);

            switch (axis) {
                case R -> r = v;
                case G -> g = v;
                case B -> b = v;
            }

            // Rebuilds the colour with alpha forced to 0xFF. For example, 0xFF112233 with green at
            // 1.0 becomes 0xFF11FF33.
            cfg.farmTimerHudTextColor = 0xFF000000 | (r << 16) | (g << 8) | b;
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
            int a = Math.max(0, Math.min(255, cfg.farmTimerHudBackgroundAlpha));
            this.field_22753 = a / 255.0;
            method_25346();
        }

        @Override
        protected void method_25346() {
            int a = (int) Math.round(field_22753 * 255.0);
            a = Math.max(0, Math.min(255, a));
            method_25355(class_2561.method_43470("Alpha: " + a));
        }

        @Override
        protected void method_25344() {
            int a = (int) Math.round(field_22753 * 255.0);
            a = Math.max(0, Math.min(255, a));
            cfg.farmTimerHudBackgroundAlpha = a;
            HeroBlocksConfigManager.save();
        }
    }

    @Environment(EnvType.CLIENT)
    private enum BgAxis { R, G, B }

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
            int rgb = cfg.farmTimerHudBackgroundColor & 0x00FFFFFF;
            int v = switch (axis) {
                case R -> (rgb >> 16) & 0xFF;
                case G -> (rgb >> 8) & 0xFF;
                case B -> (rgb & 0xFF);
            };
            this.field_22753 = v / 255.0;
            method_25346();
        }

        @Override
        protected void method_25346() {
            int v = (int) Math.round(field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));
            method_25355(class_2561.method_43470("BG " + axis.name() + ": " + v));
        }

        @Override
        protected void method_25344() {
            int v = (int) Math.round(field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));

            int rgb = cfg.farmTimerHudBackgroundColor & 0x00FFFFFF;
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = (rgb & 0xFF);

            switch (axis) {
                case R -> r = v;
                case G -> g = v;
                case B -> b = v;
            }

            // Written without alpha bits. For example, black with red set to 255 becomes 0xFF0000.
            cfg.farmTimerHudBackgroundColor = (r << 16) | (g << 8) | b;
            HeroBlocksConfigManager.save();
        }
    }

    @Override
    public void method_25419() {
        // Closing always opens the saved parent screen; nothing more is saved here, since every
        // change was already saved.
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen first, then super draws the widgets. The title and scrollbar are
        // drawn last, on top.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        super.method_25394(g, mouseX, mouseY, partialTick);

        int cx = this.field_22789 / 2;
        g.method_25300(this.field_22793, "HeroBlocks-Mods - Farmtimer", cx, 8, 0xFFFFFFFF);
        drawScrollbar(g);
    }

    /**
     * Track runs from TOP_PADDING to 60 px above the bottom. The thumb height is visible /
     * (visible + maxScroll), with a minimum of 18 px. Example: height 240, maxScroll 530 gives a
     * track of 158, a thumb of 38, and at offset 265 the thumb top is 22 + 60 = 82.
     */
    private void drawScrollbar(class_332 g) {
        if (maxScroll <= 0) return;

        int barX = this.field_22789 - 8;
        int top = TOP_PADDING;
        int bottom = this.field_22790 - BOTTOM_PADDING + 10;
        int trackH = Math.max(1, bottom - top);

        g.method_25294(barX, top, barX + 3, bottom, 0x55000000);

        float ratio = (float) (this.field_22790 - BOTTOM_PADDING) / (this.field_22790 - BOTTOM_PADDING + maxScroll);
        int thumbH = Math.max(18, (int) (trackH * ratio));
        float t = (maxScroll <= 0) ? 0f : (scrollOffset / (float) maxScroll);
        int thumbY = top + (int) ((trackH - thumbH) * t);

        g.method_25294(barX, thumbY, barX + 3, thumbY + thumbH, 0xAAFFFFFF);
    }

    // Hintergrund: nur halbtransparentes Schwarz
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Replaces the default background with one flat translucent fill over the whole screen.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
    }
}
