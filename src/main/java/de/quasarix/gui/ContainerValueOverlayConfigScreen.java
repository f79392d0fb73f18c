/*
 * Builds a settings screen for a container value overlay that edits the shared config from
 * HeroBlocksConfigManager.get() directly. Checkboxes, sliders and reset buttons write their values
 * and call save at once, so there is no separate apply or cancel step. method_25426 stacks the
 * widgets top to bottom with a running y offset. Each slider class reads its position from the
 * config when built and writes back from method_25344. The reset buttons change the config and
 * then call syncFromConfig on the affected sliders so the knobs follow. The preview widgets read
 * the config on every draw, and closing returns to the parent screen.
 */
package de.quasarix.gui;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;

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

@Environment(EnvType.CLIENT)
public class ContainerValueOverlayConfigScreen extends class_437 {

    /**
     * Screen that method_25419 makes current again, which is also what the close button does.
     */
    private final class_437 parent;

    private class_4286 cbEnabled;
    private class_4286 cbIcons;
    private class_4286 cbCountOres;
    private class_4286 cbCountCustom;
    private class_4185 btnPrices;
    private class_4185 btnLayout;

    // Text style
    private TextScaleSlider textScale;
    /**
     * Each channel slider edits one byte of the same packed containerValueHudTextColor and reads
     * the other two bytes from the config when it writes.
     */
    private TextColorSlider textR;
    private TextColorSlider textG;
    private TextColorSlider textB;
    private ColorPreviewWidget textPreview;

    // HUD background style
    private BgAlphaSlider bgAlpha;
    /**
     * These background channels edit the low 24 bits of containerValueHudBackgroundColor, while
     * bgAlpha writes the separate containerValueHudBackgroundAlpha field.
     */
    private BgColorSlider bgR;
    private BgColorSlider bgG;
    private BgColorSlider bgB;
    private BgPreviewWidget bgPreview;

    private class_4185 btnResetText;
    private class_4185 btnResetBg;
    private class_4185 btnResetLayout;

    private class_4185 btnClose;

    /**
     * Layout grid: xLeft is cx - 110 and xRight is cx + 5, so two 105-pixel columns leave a
     * 10-pixel gap (cx - 5 to cx + 5) and together span FULL_W.
     */
    private static final int FULL_W = 220;
    private static final int COL_W  = 105;
    private static final int ROW_H  = 20;

    public ContainerValueOverlayConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Kisten-Wert Overlay"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        this.method_37067();

        // Fetched once; the checkbox callbacks below write into this captured instance, whereas
        // the previews, sliders and reset buttons call HeroBlocksConfigManager.get() again each
        // time they run.
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

        int cx = this.field_22789 / 2;
        int xLeft = cx - FULL_W / 2;
        int xRight = cx + 5;
        // Starts at 32 to clear the two title lines drawn at y 10 and 22 in method_25394; each
        // later step of y leaves a few pixels between rows.
        int y = 32;

        cbEnabled = class_4286.method_54787(class_2561.method_43470("Kisten-Wert Overlay aktiv"), this.field_22793)
                .method_54789(xLeft, y)
                .method_54794(cfg.containerValueOverlayEnabled)
                .method_54791((box, value) -> {
                    // Each checkbox callback stores its flag and saves immediately, so a toggle
                    // needs no confirm step.
                    cfg.containerValueOverlayEnabled = value;
                    HeroBlocksConfigManager.save();
                })
                .method_54788();
        this.method_37063(cbEnabled);
        y += 24;

        cbCountOres = class_4286.method_54787(class_2561.method_43470("Erze zählen"), this.field_22793)
                .method_54789(xLeft, y)
                .method_54794(cfg.containerValueCountOres)
                .method_54791((box, value) -> {
                    cfg.containerValueCountOres = value;
                    HeroBlocksConfigManager.save();
                })
                .method_54788();
        this.method_37063(cbCountOres);
        y += 24;

        cbCountCustom = class_4286.method_54787(class_2561.method_43470("Custom-Liste zählen"), this.field_22793)
                .method_54789(xLeft, y)
                .method_54794(cfg.containerValueCountCustomItems)
                .method_54791((box, value) -> {
                    cfg.containerValueCountCustomItems = value;
                    HeroBlocksConfigManager.save();
                })
                .method_54788();
        this.method_37063(cbCountCustom);
        y += 24;

        cbIcons = class_4286.method_54787(class_2561.method_43470("Icons statt Itemnamen"), this.field_22793)
                .method_54789(xLeft, y)
                .method_54794(cfg.containerValueShowIcons)
                .method_54791((box, value) -> {
                    cfg.containerValueShowIcons = value;
                    HeroBlocksConfigManager.save();
                })
                .method_54788();
        this.method_37063(cbIcons);
        // A 28-pixel step instead of 24 leaves an extra gap before the navigation buttons.
        y += 28;

        btnPrices = class_4185.method_46430(
                        class_2561.method_43470("Wertliste bearbeiten"),
                        b -> class_310.method_1551().method_1507(new ContainerValuePricesConfigScreen(this))
                )
                .method_46434(xLeft, y, FULL_W, ROW_H)
                .method_46431();
        this.method_37063(btnPrices);
        y += 24;

        btnLayout = class_4185.method_46430(
                        class_2561.method_43470("Position / Größe einstellen"),
                        b -> class_310.method_1551().method_1507(new ContainerValueOverlayLayoutScreen(this))
                )
                .method_46434(xLeft, y, FULL_W, ROW_H)
                .method_46431();
        this.method_37063(btnLayout);
        y += 28;

        // --- Text style section ---
        this.method_37063(new SectionLabel(xLeft, y, FULL_W, "Text", this.field_22793));

        // Placed at the right end of the section label row, 18 pixels in from the row edge for a
        // 16-pixel box, which leaves room for the one-pixel border the widget draws outside its
        // bounds. The supplier rereads the config on every frame, so slider drags show at once.
        textPreview = new ColorPreviewWidget(xLeft + FULL_W - 18, y + 1, 16, 16, () -> HeroBlocksConfigManager.get().containerValueHudTextColor);
        this.method_37063(textPreview);
        y += 18;

        textScale = new TextScaleSlider(xLeft, y, FULL_W, ROW_H);
        this.method_37063(textScale);
        y += 26;

        // 2 columns for RGB
        textR = new TextColorSlider(xLeft, y, COL_W, ROW_H, ColorAxis.R);
        this.method_37063(textR);
        // G sits in the right column on the same row as R, and B gets a full-width row below.
        textG = new TextColorSlider(xRight, y, COL_W, ROW_H, ColorAxis.G);
        this.method_37063(textG);
        y += 24;

        // B full width
        textB = new TextColorSlider(xLeft, y, FULL_W, ROW_H, ColorAxis.B);
        this.method_37063(textB);
        y += 30;

        // --- Background style section ---
        this.method_37063(new SectionLabel(xLeft, y, FULL_W, "Hintergrund", this.field_22793));

        // Unlike the text preview, this widget reads both alpha and colour from the config itself,
        // so its swatch shows the translucency.
        bgPreview = new BgPreviewWidget(xLeft + FULL_W - 18, y + 1, 16, 16);
        this.method_37063(bgPreview);
        y += 18;

        // Alpha shares its row with R, and G and B share the next row, giving a two-by-two grid.
        bgAlpha = new BgAlphaSlider(xLeft, y, COL_W, ROW_H);
        this.method_37063(bgAlpha);

        bgR = new BgColorSlider(xRight, y, COL_W, ROW_H, BgAxis.R);
        this.method_37063(bgR);
        y += 24;

        bgG = new BgColorSlider(xLeft, y, COL_W, ROW_H, BgAxis.G);
        this.method_37063(bgG);

        bgB = new BgColorSlider(xRight, y, COL_W, ROW_H, BgAxis.B);
        this.method_37063(bgB);
        y += 32;

        // --- Reset buttons (2 columns) ---
        btnResetText = class_4185.method_46430(class_2561.method_43470("Text Reset"), b -> {
            HeroBlocksConfig c = HeroBlocksConfigManager.get();
            // The defaults are opaque white at scale 1.0; the scale slider then lands at (1.0 -
            // 0.5) / 1.5, one third of its track.
            c.containerValueHudTextColor = 0xFFFFFFFF;
            c.containerValueHudTextScale = 1.0f;
            HeroBlocksConfigManager.save();
            // sync slider values
            textScale.syncFromConfig();
            textR.syncFromConfig();
            textG.syncFromConfig();
            textB.syncFromConfig();
        })
                .method_46434(xLeft, y, COL_W, ROW_H)
                .method_46431();
        this.method_37063(btnResetText);

        btnResetBg = class_4185.method_46430(class_2561.method_43470("BG Reset"), b -> {
            HeroBlocksConfig c = HeroBlocksConfigManager.get();
            // The defaults are black RGB with alpha 170; the alpha slider resyncs to 170 / 255,
            // about 0.67 of its track, and each colour slider resyncs to 0.
            c.containerValueHudBackgroundColor = 0x000000;
            c.containerValueHudBackgroundAlpha = 170;
            HeroBlocksConfigManager.save();
            bgAlpha.syncFromConfig();
            bgR.syncFromConfig();
            bgG.syncFromConfig();
            bgB.syncFromConfig();
        })
                .method_46434(xRight, y, COL_W, ROW_H)
                .method_46431();
        this.method_37063(btnResetBg);
        y += 24;

        // Layout reset full width
        btnResetLayout = class_4185.method_46430(class_2561.method_43470("Layout Reset"), b -> {
            // Writes four layout doubles and saves; no widget on this screen shows them, so there
            // is nothing to resync.
            HeroBlocksConfig c = HeroBlocksConfigManager.get();
            c.containerValueHudX = 0.50;
            c.containerValueHudY = 0.02;
            c.containerValueHudW = 0.32;
            c.containerValueHudH = 0.18;
            HeroBlocksConfigManager.save();
        })
                .method_46434(xLeft, y, FULL_W, ROW_H)
                .method_46431();
        this.method_37063(btnResetLayout);
        y += 30;

        btnClose = class_4185.method_46430(
                        class_2561.method_43470("Schließen"),
                        b -> method_25419()
                )
                .method_46434(xLeft, y, FULL_W, ROW_H)
                .method_46431();
        this.method_37063(btnClose);
    }

    @Override
    public void method_25394(class_332 gg, int mouseX, int mouseY, float partialTick) {
        // The darkening fill goes first so the widgets drawn by super paint over it; the titles
        // come after super and so sit above everything.
        gg.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        super.method_25394(gg, mouseX, mouseY, partialTick);

        gg.method_25300(this.field_22793, "Kisten-Wert Overlay", this.field_22789 / 2, 10, 0xFFFFFFFF);
        gg.method_25300(this.field_22793, "Quelle + Wertlisten + Layout/Style", this.field_22789 / 2, 22, 0xD0D0D0);
    }

    @Override
    public void method_25419() {
        // Makes parent the current screen through method_1507; the Schließen button calls this
        // same method.
        class_310.method_1551().method_1507(parent);
    }

    // =====================================================================
    // Simple section label
    // =====================================================================
    @Environment(EnvType.CLIENT)
    private static final class SectionLabel extends class_339 {
        private final class_327 font;
        /**
         * The fixed 12-pixel height holds the text line plus the underline drawn at offset 10.
         */
        SectionLabel(int x, int y, int w, String text, class_327 font) {
            super(x, y, w, 12, class_2561.method_43470(text));
            this.font = font;
            this.field_22763 = false;
            this.field_22764 = true;
        }

        @Override
        protected void method_48579(class_332 gg, int mouseX, int mouseY, float partialTick) {
            gg.method_51439(font, this.method_25369(), this.method_46426(), this.method_46427(), 0xFFFFFFFF, true);
            // small underline
            int lineY = this.method_46427() + 10;
            gg.method_25294(this.method_46426(), lineY, this.method_46426() + this.method_25368(), lineY + 1, 0x33FFFFFF);
        }

        @Override
        protected void method_47399(class_6382 narrationElementOutput) {
            // ignored
        }
    }

    // =====================================================================
    // Preview widgets
    // =====================================================================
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
        protected void method_48579(class_332 gg, int mouseX, int mouseY, float partialTick) {
            // OR-ing in a full alpha byte makes the swatch opaque, so a colour stored with zero
            // alpha still shows its RGB.
            int col = supplier.get() | 0xFF000000;
            // A black rectangle one pixel larger on every side is drawn first; the colour fill
            // over it leaves a one-pixel black border.
            gg.method_25294(method_46426() - 1, method_46427() - 1, method_46426() + method_25368() + 1, method_46427() + method_25364() + 1, 0xFF000000);
            gg.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), col);
        }
        @Override
        protected void method_47399(class_6382 narrationElementOutput) {}
    }

    @Environment(EnvType.CLIENT)
    private static final class BgPreviewWidget extends class_339 {
        BgPreviewWidget(int x, int y, int w, int h) {
            super(x, y, w, h, class_2561.method_43473());
        }

        @Override
        protected void method_48579(class_332 gg, int mouseX, int mouseY, float partialTick) {
            HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
            // Puts the separate alpha field into the top byte above the 24-bit colour; e.g. alpha
            // 170 with colour 0x000000 gives 0xAA000000, so the swatch is translucent over the
            // black border rectangle drawn first.
            int bg = (cfg.containerValueHudBackgroundAlpha & 0xFF) << 24
                    | (cfg.containerValueHudBackgroundColor & 0xFFFFFF);

            // border
            gg.method_25294(method_46426() - 1, method_46427() - 1, method_46426() + method_25368() + 1, method_46427() + method_25364() + 1, 0xFF000000);
            gg.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), bg);
        }

        @Override
        protected void method_47399(class_6382 narrationElementOutput) {}
    }

    // =====================================================================
    // Sliders
    // =====================================================================

    @Environment(EnvType.CLIENT)
    private static final class TextScaleSlider extends class_357 {
        /**
         * Maps the 0..1 slider value linearly to a text scale from 0.5 to 2.0; the 0.5 passed to
         * super is replaced at once by syncFromConfig.
         */
        TextScaleSlider(int x, int y, int w, int h) {
            super(x, y, w, h, class_2561.method_43473(), 0.5);
            syncFromConfig();
        }

        void syncFromConfig() {
            HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
            float sc = cfg.containerValueHudTextScale;
            // Clamping first keeps a stored scale outside 0.5..2.0 from putting the slider value
            // outside 0..1; e.g. scale 1.25 gives (1.25 - 0.5) / 1.5 = 0.5.
            sc = Math.max(0.5f, Math.min(2.0f, sc));
            this.field_22753 = (sc - 0.5f) / 1.5f;
            // Assigning field_22753 directly runs no other code, so the text refresh is called by
            // hand.
            method_25346();
        }

        @Override
        protected void method_25346() {
            float sc = (float) (0.5 + this.field_22753 * 1.5);
            // The text shows a percentage: value 0.5 gives scale 1.25 and the text 125%.
            int pct = Math.round(sc * 100f);
            this.method_25355(class_2561.method_43470("Textgröße: " + pct + "%"));
        }

        @Override
        protected void method_25344() {
            HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
            float sc = (float) (0.5 + this.field_22753 * 1.5);
            // Clamps again before storing so floating-point error at the ends of the track cannot
            // store a scale slightly outside 0.5..2.0.
            sc = Math.max(0.5f, Math.min(2.0f, sc));
            cfg.containerValueHudTextScale = sc;
            HeroBlocksConfigManager.save();
        }
    }

    @Environment(EnvType.CLIENT)
    private enum ColorAxis { R, G, B }

    @Environment(EnvType.CLIENT)
    private static final class TextColorSlider extends class_357 {
        private final ColorAxis axis;

        TextColorSlider(int x, int y, int w, int h, ColorAxis axis) {
            // Starts at 0.0 and is moved at once to the config's channel value by syncFromConfig.
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.axis = axis;
            syncFromConfig();
        }

        void syncFromConfig() {
            HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
            int c = cfg.containerValueHudTextColor | 0xFF000000;
            int v = switch (axis) {
                case R -> (c >> 16) & 0xFF;
                case G -> (c >> 8) & 0xFF;
                case B -> c & 0xFF;
            };
            // Converts the channel byte to a slider value; e.g. 128 becomes about 0.502, and 0.502
            // * 255 rounds back to 128, so a sync followed by a write leaves the channel
            // unchanged.
            this.field_22753 = v / 255.0;
            method_25346();
        }

        @Override
        protected void method_25346() {
            int v = (int) Math.round(this.field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));
            this.method_25355(class_2561.method_43470("Text " + axis.name() + ": " + v));
        }

        @Override
        protected void method_25344() {
            HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
            int v = (int) Math.round(this.field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));

            // Rereads the current colour so that only this slider's channel changes; the other two
            // come from whatever the config holds now, including edits made by the sibling
            // sliders.
            int c = cfg.containerValueHudTextColor | 0xFF000000;
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;

            switch (axis) {
                case R -> r = v;
                case G -> g = v;
                case B -> b = v;
            }
            // Always stores a full alpha byte, so the saved text colour is opaque whatever it held
            // before; e.g. G set to 0 on 0xFFFFFFFF yields 0xFFFF00FF.
            cfg.containerValueHudTextColor = (0xFF << 24) | (r << 16) | (g << 8) | b;
            HeroBlocksConfigManager.save();
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class BgAlphaSlider extends class_357 {
        BgAlphaSlider(int x, int y, int w, int h) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            syncFromConfig();
        }

        void syncFromConfig() {
            HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
            // A stored alpha outside 0..255 is clamped so the slider value stays within 0..1.
            int a = Math.max(0, Math.min(255, cfg.containerValueHudBackgroundAlpha));
            this.field_22753 = a / 255.0;
            method_25346();
        }

        @Override
        protected void method_25346() {
            int a = (int) Math.round(this.field_22753 * 255.0);
            a = Math.max(0, Math.min(255, a));
            this.method_25355(class_2561.method_43470("Alpha: " + a));
        }

        @Override
        protected void method_25344() {
            HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
            // Rounding and clamping turn the slider value into an alpha of 0..255; e.g. 0.5 gives
            // 127.5, which Math.round makes 128.
            int a = (int) Math.round(this.field_22753 * 255.0);
            a = Math.max(0, Math.min(255, a));
            cfg.containerValueHudBackgroundAlpha = a;
            HeroBlocksConfigManager.save();
        }
    }

    @Environment(EnvType.CLIENT)
    private enum BgAxis { R, G, B }

    @Environment(EnvType.CLIENT)
    private static final class BgColorSlider extends class_357 {
        private final BgAxis axis;

        BgColorSlider(int x, int y, int w, int h, BgAxis axis) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.axis = axis;
            syncFromConfig();
        }

        void syncFromConfig() {
            HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
            // Only the low 24 bits are used here, because the alpha is kept apart in
            // containerValueHudBackgroundAlpha.
            int rgb = cfg.containerValueHudBackgroundColor & 0xFFFFFF;
            int v = switch (axis) {
                case R -> (rgb >> 16) & 0xFF;
                case G -> (rgb >> 8) & 0xFF;
                case B -> rgb & 0xFF;
            };
            this.field_22753 = v / 255.0;
            method_25346();
        }

        @Override
        protected void method_25346() {
            int v = (int) Math.round(this.field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));
            this.method_25355(class_2561.method_43470("BG " + axis.name() + ": " + v));
        }

        @Override
        protected void method_25344() {
            HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
            int v = (int) Math.round(this.field_22753 * 255.0);
            v = Math.max(0, Math.min(255, v));

            int rgb = cfg.containerValueHudBackgroundColor & 0xFFFFFF;
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = rgb & 0xFF;

            switch (axis) {
                case R -> r = v;
                case G -> g = v;
                case B -> b = v;
            }
            // Writes plain RGB with no alpha byte, unlike the text colour slider; BgPreviewWidget
            // adds the alpha field back when it draws.
            cfg.containerValueHudBackgroundColor = (r << 16) | (g << 8) | b;
            HeroBlocksConfigManager.save();
        }
    }
}
