/*
 * Lists the furnace marks kept in cfg.furnaceMarked, sorted, each with an X button that removes
 * it, below buttons that toggle the mark at the crosshair through FurnaceOverlayFeature or clear
 * the list, and above a Back button. Every widget goes through addScrollWidget, which remembers
 * its laid-out y; the wheel handler changes scrollOffset and applyScroll moves all widgets to base
 * minus offset. Clear and remove save the config, and all three list actions open a fresh instance
 * of this screen instead of editing widgets in place.
 */
package de.quasarix.gui;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;
import de.quasarix.feature.furnace.FurnaceOverlayFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6382;

@Environment(EnvType.CLIENT)
public class FurnaceMarkedFurnacesScreen extends class_437 {
    private final class_437 parent;

    /**
     * Every widget of the screen in the order added; baseY holds each one's unscrolled y.
     */
    private final List<class_339> scrollWidgets = new ArrayList<>();
    private final Map<class_339, Integer> baseY = new HashMap<>();
    /**
     * Pixels the content is shifted up, kept between 0 and maxScroll.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;

    /**
     * The wheel acts only between TOP_PADDING and 35 px above the bottom; BOTTOM_PADDING is the
     * space kept below visible content when computing maxScroll.
     */
    private static final int SCROLL_SPEED_PX = 18;
    private static final int TOP_PADDING = 22;
    private static final int BOTTOM_PADDING = 50;

    // Layout
    private static final int FULL_W = 220;
    /**
     * Two columns of 105 px with a 10 px gap span FULL_W: left from cx - 110, right from cx + 5 to
     * cx + 110.
     */
    private static final int COL_W = 105;
    private static final int ROW_H = 20;
    private static final int ROW_GAP = 22;

    public FurnaceMarkedFurnacesScreen(class_437 parent) {
        super(class_2561.method_43470("Markierte Öfen"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        this.method_37067();

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

        // Reset so a repeated layout run starts at the top without entries for widgets from an
        // earlier run.
        scrollWidgets.clear();
        baseY.clear();
        scrollOffset = 0;

        int cx = this.field_22789 / 2;
        int xLeft = cx - (FULL_W / 2);
        int xRight = cx + 5;

        int y = 24;

        // Buttons oben
        class_4185 btnToggleLook = class_4185.method_46430(class_2561.method_43470("Fadenkreuz: Toggle"), b -> {
            // Reopening builds the list again from the config and starts scrolling at the top.
            FurnaceOverlayFeature.toggleMarkAtCrosshair(class_310.method_1551());
            // Liste aktualisieren
            class_310.method_1551().method_1507(new FurnaceMarkedFurnacesScreen(parent));
        }).method_46434(xLeft, y, COL_W, ROW_H).method_46431();
        addScrollWidget(btnToggleLook);

        class_4185 btnClear = class_4185.method_46430(class_2561.method_43470("Liste leeren"), b -> {
            // Runs only on click, after the null check below has given the list a value.
            cfg.furnaceMarked.clear();
            HeroBlocksConfigManager.save();
            class_310.method_1551().method_1507(new FurnaceMarkedFurnacesScreen(parent));
        }).method_46434(xRight, y, COL_W, ROW_H).method_46431();
        addScrollWidget(btnClear);

        y += 30;
        addScrollWidget(new SectionLabel(xLeft, y, FULL_W, "Einträge", this.field_22793));
        y += 18;

        // Falls Liste null ist (sollte nicht passieren, aber safe)
        if (cfg.furnaceMarked == null) {
            cfg.furnaceMarked = new ArrayList<>();
        }

        if (cfg.furnaceMarked.isEmpty()) {
            addScrollWidget(new InfoLabel(xLeft, y, FULL_W, "Keine markierten Öfen.", this.field_22793));
            y += 22;
        } else {
            // Sortiert anzeigen
            List<String> list = new ArrayList<>(cfg.furnaceMarked);
            // Sorts a copy, ignoring case, so the stored order is untouched.
            list.sort(String::compareToIgnoreCase);

            for (String raw : list) {
                // Null and blank entries are skipped; the trimmed text is only shown, while the
                // remove button matches the untrimmed entry.
                String s = raw == null ? "" : raw.trim();
                if (s.isEmpty()) {
                    continue;
                }

                String pretty = prettyMark(s);
                // Leaves 54 px for the 50 px remove button and a 4 px gap.
                int rowW = FULL_W - 54;

                InfoLabel lbl = new InfoLabel(xLeft, y, rowW, pretty, this.field_22793);
                addScrollWidget(lbl);

                class_4185 btnRemove = class_4185.method_46430(class_2561.method_43470("X"), b -> {
                    // removeIf drops every equal entry, so duplicates go with one click.
                    cfg.furnaceMarked.removeIf(v -> Objects.equals(v, raw));
                    HeroBlocksConfigManager.save();
                    class_310.method_1551().method_1507(new FurnaceMarkedFurnacesScreen(parent));
                }).method_46434(xLeft + FULL_W - 50, y, 50, ROW_H).method_46431();
                addScrollWidget(btnRemove);

                y += ROW_GAP;
            }
        }

        y += 10;

        class_4185 btnBack = class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(xLeft, y, FULL_W, ROW_H).method_46431();
        addScrollWidget(btnBack);

        recomputeMaxScroll();
        applyScroll();
    }

    private static String prettyMark(String s) {
        // Erwartet: dim;x;y;z
        String[] parts = s.split(";", -1);
        if (parts.length != 4) {
            return s;
        }

        String dim = parts[0];
        String shortDim = dim;
        int idx = dim.indexOf(':');
        // The part after the first colon is used only if something follows it; 'ns:' stays whole.
        if (idx >= 0 && idx + 1 < dim.length()) {
            shortDim = dim.substring(idx + 1);
        }

        return shortDim + " @ " + parts[1] + " " + parts[2] + " " + parts[3];
    }

    /**
     * Records the y as laid out, before any scroll is applied.
     */
    private <T extends class_339> void addScrollWidget(T w) {
        method_37063(w);
        scrollWidgets.add(w);
        baseY.put(w, w.method_46427());
    }

    /**
     * The lowest widget bottom minus the height available gives how far content can scroll.
     * Example: content ending at 400 on a 300 px screen leaves 250 visible, so maxScroll is 150;
     * content that fits gives 0.
     */
    private void recomputeMaxScroll() {
        int contentBottom = 0;
        for (class_339 w : scrollWidgets) {
            Integer base = baseY.get(w);
            if (base == null) {
                continue;
            }
            contentBottom = Math.max(contentBottom, base + w.method_25364());
        }

        int visibleHeight = this.field_22790 - BOTTOM_PADDING;
        this.maxScroll = Math.max(0, contentBottom - visibleHeight);

        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    private void applyScroll() {
        for (class_339 w : scrollWidgets) {
            Integer base = baseY.get(w);
            if (base == null) {
                continue;
            }
            // Positions come from the stored base each time, so repeated scrolls do not drift.
            w.method_46419(base - scrollOffset);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll <= 0) {
            return super.method_25401(mouseX, mouseY, scrollX, scrollY);
        }

        // Events over the title rows or the bottom 35 px go to default handling.
        if (mouseY < TOP_PADDING || mouseY > this.field_22790 - 35) {
            return super.method_25401(mouseX, mouseY, scrollX, scrollY);
        }

        // A positive wheel value moves content down; each unit is 18 px, and the int cast
        // truncates toward zero, so 0.5 gives 9.
        scrollOffset -= (int) (scrollY * SCROLL_SPEED_PX);
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }

        applyScroll();
        return true;
    }

    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        gfx.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);

        // Title and hint are drawn after the widgets and are not in the scroll list, so they stay
        // fixed.
        super.method_25394(gfx, mouseX, mouseY, partialTick);

        int cx = this.field_22789 / 2;
        gfx.method_25300(this.field_22793, "Markierte Öfen", cx, 8, 0xFFFFFFFF);
        gfx.method_25300(this.field_22793, "Hotkey: H (im Spiel) = Toggle", cx, 18, 0xFFAAAAAA);
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Environment(EnvType.CLIENT)
    private static final class SectionLabel extends class_339 {
        private final class_327 font;

        SectionLabel(int x, int y, int w, String text, class_327 font) {
            super(x, y, w, 12, class_2561.method_43470(text));
            this.font = font;
            this.field_22763 = false;
        }

        @Override
        protected void method_47399(class_6382 builder) {
        }

        @Override
        protected void method_48579(class_332 gfx, int mouseX, int mouseY, float partialTick) {
            gfx.method_51439(font, this.method_25369(), this.method_46426(), this.method_46427(), 0xFFFFFFFF, true);
            int lineY = this.method_46427() + 10;
            gfx.method_25294(this.method_46426(), lineY, this.method_46426() + this.method_25368(), lineY + 1, 0x33FFFFFF);
        }
    }

    /**
     * Plain text without shadow, 5 px below the widget top within its 12 px height.
     */
    @Environment(EnvType.CLIENT)
    private static final class InfoLabel extends class_339 {
        private final class_327 font;

        InfoLabel(int x, int y, int w, String text, class_327 font) {
            super(x, y, w, 12, class_2561.method_43470(text));
            this.font = font;
            this.field_22763 = false;
        }

        @Override
        protected void method_47399(class_6382 builder) {
        }

        @Override
        protected void method_48579(class_332 gfx, int mouseX, int mouseY, float partialTick) {
            gfx.method_51439(font, this.method_25369(), this.method_46426(), this.method_46427() + 5, 0xFFFFFFFF, false);
        }
    }
}
