/*
 * Lets the player pick a sound id from the sound registry and hands the chosen id to a callback.
 * The ids are read and sorted on each build of the screen, and the search box narrows them by
 * case-insensitive substring. The inner list widget holds the shown entries, the scroll offset and
 * the selected index, and the buttons and labels read the selection from it. Test plays the
 * selected id through FarmTimerFeature, Apply passes it to onPicked and returns to the parent, and
 * Cancel returns without calling the callback.
 */
package de.quasarix.gui;

import de.quasarix.feature.farmtimer.FarmTimerFeature;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6382;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class SoundPickerScreen extends class_437 {

    /**
     * Search box and list share this width and left edge, so they line up centred.
     */
    private static final int LIST_W = 220;

    private final class_437 parent;
    /**
     * Receives the chosen id only when Apply is pressed with a selection.
     */
    private final Consumer<String> onPicked;
    /**
     * May be null or blank, in which case nothing is preselected.
     */
    private final String initialSelection;

    private class_342 searchBox;
    private SoundListWidget listWidget;

    private class_4185 btnTest;
    private class_4185 btnApply;
    private class_4185 btnCancel;

    /**
     * Full sorted id list; filtering always starts from it, so both narrowing and widening the
     * query work.
     */
    private List<String> allIds = new ArrayList<>();

    public SoundPickerScreen(class_437 parent, Consumer<String> onPicked) {
        // Chains to the main constructor with no preselection.
        this(parent, null, onPicked);
    }

    public SoundPickerScreen(class_437 parent, String initialSelection, Consumer<String> onPicked) {
        super(class_2561.method_43470("Sound auswählen"));
        this.parent = parent;
        this.onPicked = onPicked;
        this.initialSelection = initialSelection;
    }

    @Override
    protected void method_25426() {
        method_37067();

        int cx = this.field_22789 / 2;
        int xLeft = cx - LIST_W / 2;

        // Alle Sound-IDs aus der Registry, sortiert
        allIds = class_7923.field_41172.method_10235()
                .stream()
                .map(class_2960::toString)
                .sorted(Comparator.naturalOrder())
                .toList();

        // Suchfeld
        searchBox = new class_342(field_22793, xLeft, 22, LIST_W, 20, class_2561.method_43470("Suche"));
        // Limits the query length and reruns applyFilter on each edit.
        searchBox.method_1880(80);
        searchBox.method_1863(this::applyFilter);
        method_37063(searchBox);
        method_48265(searchBox);

        // Liste mittig unter dem Suchfeld
        int top = 48;
        int bottom = this.field_22790 - 58;
        // The list fills the space between the search box and the area kept for the selection line
        // and buttons, 58 px above the bottom.
        listWidget = new SoundListWidget(xLeft, top, LIST_W, bottom - top);
        listWidget.setEntries(allIds);
        method_37063(listWidget);

        // Vorauswahl (Highlight + Scroll)
        if (initialSelection != null && !initialSelection.isBlank()) {
            // An id that is not among the listed ids leaves nothing selected.
            listWidget.selectId(initialSelection);
        }

        // Buttons unten
        btnTest = class_4185.method_46430(class_2561.method_43470("Testen"), b -> {
            // Does nothing without a selection and keeps the screen open after playing.
            String sel = listWidget.getSelectedId();
            if (sel != null) {
                // Direktes Abspielen der ID
                FarmTimerFeature.playSoundById(class_310.method_1551(), sel, 1.0f);
            }
        }).method_46434(xLeft, this.field_22790 - 28, 70, 20).method_46431();
        method_37063(btnTest);

        // Closes whether or not something is selected, so Apply with no selection acts like
        // Cancel.
        btnApply = class_4185.method_46430(class_2561.method_43470("Übernehmen"), b -> {
            String sel = listWidget.getSelectedId();
            if (sel != null) {
                onPicked.accept(sel);
            }
            method_25419();
        }).method_46434(xLeft + 75, this.field_22790 - 28, 90, 20).method_46431();
        method_37063(btnApply);

        btnCancel = class_4185.method_46430(class_2561.method_43470("Abbrechen"), b -> method_25419())
                .method_46434(xLeft + 170, this.field_22790 - 28, 70, 20).method_46431();
        method_37063(btnCancel);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Kein Blur; schlichter dunkler Hintergrund
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
    }

    /**
     * Trims and lower-cases the query and keeps ids containing it anywhere, ignoring case; a null
     * or empty query restores the full list.
     */
    private void applyFilter(String q) {
        if (q == null) q = "";
        String s = q.toLowerCase(Locale.ROOT).trim();
        if (s.isEmpty()) {
            listWidget.setEntries(allIds);
            return;
        }
        List<String> filtered = new ArrayList<>();
        for (String id : allIds) {
            if (id.toLowerCase(Locale.ROOT).contains(s)) {
                filtered.add(id);
            }
        }
        // setEntries keeps the current selection if it survives the filter.
        listWidget.setEntries(filtered);
    }

    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, then the title, hit count and selected id on top.
        super.method_25394(gfx, mouseX, mouseY, partialTick);
        int cx = this.field_22789 / 2;
        gfx.method_25300(field_22793, "Sound auswählen", cx, 6, 0xFFFFFFFF);
        String sel = listWidget.getSelectedId();
        if (sel != null) {
            gfx.method_25300(field_22793, "Ausgewählt: " + sel, cx, this.field_22790 - 48, 0xFFDDDDDD);
        }
        // Shows the size of the filtered list, not of the whole registry.
        gfx.method_25300(field_22793, "Treffer: " + listWidget.getShownCount(), cx, 34, 0xFFAAAAAA);
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }

    // --- Interne Liste mit Scroll + Auswahl ---

    @Environment(EnvType.CLIENT)
    private final class SoundListWidget extends class_339 {
        /**
         * Currently shown ids, replaced as a copy by setEntries.
         */
        private List<String> entries = new ArrayList<>();
        /**
         * Offset from the top of the content, kept within 0..getMaxScroll() by clampScroll.
         */
        private int scrollPx = 0;   // Pixel
        /**
         * -1 means no selection; it indexes entries, so it is reset whenever entries change.
         */
        private int selectedIndex = -1;

        private static final int ROW_H = 14;

        SoundListWidget(int x, int y, int w, int h) {
            super(x, y, w, h, class_2561.method_43473());
        }

        /**
         * Reads the old selection before replacing entries, resets scroll and selection, then
         * looks the id up again, which also scrolls to it. If the id is not in the new list,
         * nothing stays selected.
         */
        void setEntries(List<String> ids) {
            String oldSel = getSelectedId();
            this.entries = new ArrayList<>(ids);
            this.scrollPx = 0;
            this.selectedIndex = -1;
            if (oldSel != null) {
                selectId(oldSel);
            }
        }

        int getShownCount() { return entries.size(); }

        String getSelectedId() {
            return (selectedIndex >= 0 && selectedIndex < entries.size()) ? entries.get(selectedIndex) : null;
        }

        /**
         * Takes the first equal entry and scrolls so its row sits about mid-list. With 14 px rows,
         * index 30 and a 200 px high list, targetY = 420 and scrollPx = 320 before clampScroll
         * caps it.
         */
        void selectId(String id) {
            if (id == null) return;
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).equals(id)) {
                    selectedIndex = i;
                    // Scrollen, damit Auswahl sichtbar
                    int targetY = i * ROW_H;
                    scrollPx = Math.max(0, targetY - method_25364() / 2);
                    clampScroll();
                    return;
                }
            }
        }

        private int getContentHeight() {
            return entries.size() * ROW_H;
        }

        private int getMaxScroll() {
            // Zero when all rows fit, which blocks scrolling.
            return Math.max(0, getContentHeight() - method_25364());
        }

        private void clampScroll() {
            int max = getMaxScroll();
            if (scrollPx < 0) scrollPx = 0;
            if (scrollPx > max) scrollPx = max;
        }

        @Override
        protected void method_48579(class_332 gfx, int mouseX, int mouseY, float delta) {
            int x = this.method_46426(), y = this.method_46427(), w = this.method_25368(), h = this.method_25364();

            // Hintergrund (leicht transparent)
            gfx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF000000); // Rahmen
            gfx.method_25294(x, y, x + w, y + h, 0x66000000);

            if (entries.isEmpty()) {
                gfx.method_25300(SoundPickerScreen.this.field_22793, "Keine Treffer", x + w / 2, y + h / 2 - 4, 0xFFAAAAAA);
                return;
            }

            // Limits drawing to the list box until the matching call after the loop, so a partly
            // scrolled row is cut at the edges.
            gfx.method_44379(x, y, x + w, y + h);

            // Sichtbarer Bereich
            int startIndex = scrollPx / ROW_H;
            // scrollPx = 30 gives startIndex 2 with that row drawn 2 px above the list top.
            int yOffset = y - (scrollPx % ROW_H);
            for (int i = startIndex; i < entries.size(); i++) {
                int rowY = yOffset + (i - startIndex) * ROW_H;
                // Stops after the last row that starts inside the box.
                if (rowY >= y + h) break;

                boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= rowY && mouseY < rowY + ROW_H;
                boolean selected = (i == selectedIndex);

                if (selected) {
                    gfx.method_25294(x, rowY, x + w, rowY + ROW_H, 0xAA404040);
                } else if (hovered) {
                    gfx.method_25294(x, rowY, x + w, rowY + ROW_H, 0xAA202020);
                }

                String id = entries.get(i);
                // Text is cut to w - 10 px, leaving room on the right where the 4 px scrollbar is
                // drawn.
                String shown = SoundPickerScreen.this.field_22793.method_27523(id, w - 10); // etwas Platz
                int col = selected ? 0xFFFFFFFF : 0xFFDDDDDD;
                gfx.method_51433(SoundPickerScreen.this.field_22793, shown, x + 4, rowY + 3, col, false);
            }

            gfx.method_44380();

            // Scrollbar
            int contentH = getContentHeight();
            if (contentH > h) {
                int barW = 4;
                int barX = x + w - barW;
                gfx.method_25294(barX, y, barX + barW, y + h, 0x33000000);
                // Thumb height is the visible share of the content, at least 20 px, and its offset
                // is the scroll share. With h = 200 and 1400 px of rows the thumb is 28 px, and
                // scrollPx = 600 of 1200 puts it 86 px down.
                float ratio = (float) h / contentH;
                int thumbH = Math.max(20, (int) (h * ratio));
                float t = scrollPx / (float) (contentH - h);
                int thumbY = y + (int) ((h - thumbH) * t);
                gfx.method_25294(barX, thumbY, barX + barW, thumbY + thumbH, 0xAAFFFFFF);
            }
        }

        @Override
        public boolean method_25401(double mouseX, double mouseY, double amountX, double amountY) {
            if (!this.method_25405(mouseX, mouseY)) return false;
            // Each unit of wheel amount moves 42 px, three rows; a positive amount scrolls toward
            // the top.
            scrollPx -= (int) (amountY * 42);
            clampScroll();
            return true;
        }

        @Override
        public boolean method_25402(class_11909 click, boolean doubleClick) {
            // Both click entry points go through handleClick.
            return handleClick(click.comp_4798(), click.comp_4799(), click.method_74245());
        }

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return handleClick(mouseX, mouseY, button);
        }

        private boolean handleClick(double mouseX, double mouseY, int button) {
            if (button != 0) return false;
            if (!this.method_25405(mouseX, mouseY)) return false;

            // Counts rows from the content top: a click 20 px below the list top with scrollPx =
            // 30 gives (20 + 30) / 14 = row 3.
            int idx = (int) ((mouseY - this.method_46427() + scrollPx) / ROW_H);
            // Clicks below the last entry select nothing.
            if (idx < 0 || idx >= entries.size()) return false;

            selectedIndex = idx;
            // After selecting, passes the list to the screen's method_25395 and returns true so
            // the click is consumed.
            SoundPickerScreen.this.method_25395(this);
            return true;
        }

        @Override
        protected void method_47399(class_6382 builder) {}
    }
}
