/*
 * Shows the saved farm timer sessions as a scrollable table, one row per session, with start time,
 * active time, nine ore counts, a custom item total and a money value. Setup reloads the history
 * from FarmTimerHistoryManager into the sessions list, adds the delete and back buttons, and sets
 * the scroll bounds. The wheel handler moves scrollRow within the bounds that recomputeScroll
 * sets. Each frame draws the header, then the rows from scrollRow onward, then a tooltip for the
 * hovered row's custom items. recomputeScroll must run again whenever the list or the height
 * changes.
 */
package de.quasarix.gui;

import de.quasarix.feature.farmtimer.FarmOreType;
import de.quasarix.feature.farmtimer.FarmTimerHistoryManager;
import de.quasarix.feature.farmtimer.FarmTimerSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class FarmTimerHistoryScreen extends class_437 {
    /**
     * Screen shown again when this one closes; the close method passes it back.
     */
    private final class_437 parent;
    /**
     * Null until setup runs, which recomputeScroll and the draw methods count as zero sessions; it
     * is replaced after each delete.
     */
    private List<FarmTimerSession> sessions;
    /**
     * Index of the first session drawn, kept within 0..maxScrollRows.
     */
    private int scrollRow = 0;
    /**
     * Number of sessions beyond those that fit; 0 makes the wheel fall through to default
     * handling.
     */
    private int maxScrollRows = 0;

    private static final int PADDING = 10;
    private static final int HEADER_Y = 10;
    private static final int TABLE_TOP = 44;
    /**
     * Leaves room below the table for the three buttons, placed 74, 52 and 26 px above the bottom
     * edge.
     */
    private static final int TABLE_BOTTOM_PAD = 92;
    private static final int HEADER_H = 16;
    private static final int ROW_H = 16;

    private static final int COL_WHITE = 0xFFFFFFFF;
    private static final int COL_GRAY = 0xFFAAAAAA;
    private static final int COL_LIGHT = 0xFFDDDDDD;
    private static final int COL_DARK = 0xFF777777;

    /**
     * Shared stacks for the header icons, in the same order as the columns each row draws.
     */
    private static final class_1799 ICON_CLOCK = new class_1799(class_1802.field_8557);
    private static final class_1799 ICON_COAL = new class_1799(class_1802.field_8713);
    private static final class_1799 ICON_IRON = new class_1799(class_1802.field_8620);
    private static final class_1799 ICON_COPPER = new class_1799(class_1802.field_27022);
    private static final class_1799 ICON_GOLD = new class_1799(class_1802.field_8695);
    private static final class_1799 ICON_DIAMOND = new class_1799(class_1802.field_8477);
    private static final class_1799 ICON_REDSTONE = new class_1799(class_1802.field_8725);
    private static final class_1799 ICON_LAPIS = new class_1799(class_1802.field_8759);
    private static final class_1799 ICON_EMERALD = new class_1799(class_1802.field_8687);
    private static final class_1799 ICON_QUARTZ = new class_1799(class_1802.field_8155);
    private static final class_1799 ICON_CUSTOM = new class_1799(class_1802.field_8106);

    public FarmTimerHistoryScreen(class_437 parent) {
        super(class_2561.method_43470("Farmtimer Historie"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // init runs before reload, and the list is fetched again each time setup runs, so it
        // reflects the stored history at that moment.
        FarmTimerHistoryManager.init();
        FarmTimerHistoryManager.reload();
        this.sessions = FarmTimerHistoryManager.getAll();

        int cx = this.field_22789 / 2;

        // Each delete reloads, refetches, jumps back to the first row and recomputes bounds,
        // because the row count has changed.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Älteste löschen"), b -> {
            FarmTimerHistoryManager.deleteOldest();
            FarmTimerHistoryManager.reload();
            this.sessions = FarmTimerHistoryManager.getAll();
            this.scrollRow = 0;
            recomputeScroll();
        }).method_46434(cx - 110, this.field_22790 - 74, 220, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Alle löschen"), b -> {
            FarmTimerHistoryManager.clearAll();
            FarmTimerHistoryManager.reload();
            this.sessions = FarmTimerHistoryManager.getAll();
            this.scrollRow = 0;
            recomputeScroll();
        }).method_46434(cx - 110, this.field_22790 - 52, 220, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(cx - 110, this.field_22790 - 26, 220, 20).method_46431());

        // Bounds depend on both the height and the fetched list, so they are computed last.
        recomputeScroll();
    }

    private void recomputeScroll() {
        int tableTop = TABLE_TOP;
        int tableBottom = this.field_22790 - TABLE_BOTTOM_PAD;
        // The floor of 40 px keeps visibleRows positive on very short windows, where the table
        // itself shows a notice instead of rows.
        int tableH = Math.max(40, tableBottom - tableTop);
        // Visible rows here only bound the scroll offset. They are the rows the table draws, between
        // the header and 2 px inside each edge. Example: with a height of 240, tableBottom is 148,
        // tableH is 104 and visibleRows is 84/16 = 5, so 10 sessions allow maxScrollRows 5.
        int visibleRows = Math.max(1, (tableH - HEADER_H - 4) / ROW_H);
        int total = sessions == null ? 0 : sessions.size();
        maxScrollRows = Math.max(0, total - visibleRows);
        // Clamping keeps the position valid after a delete or a height change shrinks the range.
        if (scrollRow < 0) scrollRow = 0;
        if (scrollRow > maxScrollRows) scrollRow = maxScrollRows;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (maxScrollRows <= 0) return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);

        int tableTop = TABLE_TOP;
        int tableBottom = this.field_22790 - TABLE_BOTTOM_PAD;

        // Only wheel events over the table band scroll it; elsewhere the default handling applies.
        if (mouseY < tableTop || mouseY > tableBottom) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        // signum moves exactly one row per event, whatever the amount: 3.0 gives a step of 1. A
        // positive amount lowers scrollRow, toward the first entry.
        int step = (int) Math.signum(verticalAmount);
        scrollRow -= step;

        if (scrollRow < 0) scrollRow = 0;
        if (scrollRow > maxScrollRows) scrollRow = maxScrollRows;

        return true;
    }

    @Override
    public void method_25394(class_332 gg, int mouseX, int mouseY, float partialTick) {
        // The dimmed backdrop comes first, so the buttons from the base render and the table are
        // drawn over it.
        gg.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        super.method_25394(gg, mouseX, mouseY, partialTick);

        drawHeader(gg);
        drawTableCentered(gg, mouseX, mouseY);
    }

    private void drawHeader(class_332 gg) {
        int cx = this.field_22789 / 2;
        gg.method_25300(this.field_22793, "Farmtimer Historie", cx, HEADER_Y, COL_WHITE);

        String info = "Sessions: " + (sessions == null ? 0 : sessions.size()) + "  |  Hover: zeigt Custom Items";
        gg.method_25300(this.field_22793, info, cx, HEADER_Y + 14, COL_GRAY);
    }

    private void drawTableCentered(class_332 gg, int mouseX, int mouseY) {
        class_327 font = this.field_22793;

        int top = TABLE_TOP;
        int bottom = this.field_22790 - TABLE_BOTTOM_PAD;

        // A table no more than 20 px tall has no room for rows. Example: with a height of 150,
        // bottom is 58 and 58 <= 64, so only the notice shows.
        if (bottom <= top + 20) {
            gg.method_25300(font, "Fenster zu klein", this.field_22789 / 2, top + 10, COL_LIGHT);
            return;
        }

        // Below 240 px the table is skipped; above that it grows to at most 620 px and is
        // centered.
        int maxTableW = this.field_22789 - (PADDING * 2);
        if (maxTableW < 240) {
            gg.method_25300(font, "Fenster zu klein für Tabelle", this.field_22789 / 2, top + 10, COL_LIGHT);
            return;
        }

        int desiredW = 620;
        int tableW = Math.min(desiredW, maxTableW);

        int left = (this.field_22789 - tableW) / 2;
        int right = left + tableW;

        gg.method_25294(left, top, right, bottom, 0x33000000);
        gg.method_25294(left, top, right, top + 1, 0x66FFFFFF);
        gg.method_25294(left, bottom - 1, right, bottom, 0x66FFFFFF);
        gg.method_25294(left, top, left + 1, bottom, 0x66FFFFFF);
        gg.method_25294(right - 1, top, right, bottom, 0x66FFFFFF);

        // With no sessions, only the frame, a notice and the history file path are drawn, and the
        // column layout is skipped.
        if (sessions == null || sessions.isEmpty()) {
            gg.method_25300(font, "Keine Sessions gespeichert", this.field_22789 / 2, top + 24, COL_LIGHT);
            gg.method_25300(font, "Datei: " + FarmTimerHistoryManager.getFilePathString(), this.field_22789 / 2, top + 40, COL_DARK);
            return;
        }

        int dateW = 74;
        int timeW = 52;

        int customW = 42;
        int moneyW = 86;

        int oreCols = 9;

        // The fixed columns and 8 px on each side come off the width, and the rest is split over
        // the ore columns, each clamped to 18..26 px. Example: tableW 620 leaves 350, and 350/9 =
        // 38, clamped to 26.
        int availForOres = tableW - dateW - timeW - customW - moneyW - 8 - 8;
        int oreW = availForOres / oreCols;

        oreW = Math.max(18, Math.min(26, oreW));
        // Narrow tables fall back to compact column widths
        if (availForOres < oreCols * 18) {
            dateW = 62;
            timeW = 44;
            customW = 36;
            moneyW = 72;
            availForOres = tableW - dateW - timeW - customW - moneyW - 8 - 8;
            oreW = Math.max(16, availForOres / oreCols);
        }

        // Header and rows both start here and advance by the same widths, so the icons line up
        // over their values.
        int x = left + 8;

        gg.method_25294(left + 1, top + 1, right - 1, top + HEADER_H + 1, 0x55000000);
        gg.method_25294(left + 1, top + HEADER_H + 1, right - 1, top + HEADER_H + 2, 0x66FFFFFF);

        int hx = x;
        drawCellLeft(gg, font, "Datum", hx, top + 4, dateW - 6, COL_WHITE);
        hx += dateW;

        drawHeaderIcon(gg, ICON_CLOCK, hx, top + 1, timeW);
        hx += timeW;

        drawHeaderIcon(gg, ICON_COAL, hx, top + 1, oreW); hx += oreW;
        drawHeaderIcon(gg, ICON_IRON, hx, top + 1, oreW); hx += oreW;
        drawHeaderIcon(gg, ICON_COPPER, hx, top + 1, oreW); hx += oreW;
        drawHeaderIcon(gg, ICON_GOLD, hx, top + 1, oreW); hx += oreW;
        drawHeaderIcon(gg, ICON_DIAMOND, hx, top + 1, oreW); hx += oreW;
        drawHeaderIcon(gg, ICON_REDSTONE, hx, top + 1, oreW); hx += oreW;
        drawHeaderIcon(gg, ICON_LAPIS, hx, top + 1, oreW); hx += oreW;
        drawHeaderIcon(gg, ICON_EMERALD, hx, top + 1, oreW); hx += oreW;
        drawHeaderIcon(gg, ICON_QUARTZ, hx, top + 1, oreW); hx += oreW;

        // The header order must match the order of the cells in the row loop, or the counts appear
        // under the wrong icons.
        drawHeaderIcon(gg, ICON_CUSTOM, hx, top + 1, customW); hx += customW;

        drawCellCentered(gg, font, "Mark", hx, top + 4, moneyW, COL_WHITE);

        // Rows start below the header band and its 1 px separator, and end 2 px above the bottom
        // border.
        int rowTop = top + HEADER_H + 2;
        int rowBottom = bottom - 2;

        FarmTimerSession hovered = null;
        boolean scissorEnabled = false;

        try {
            // Clips rows to the area inside the frame below the header, so a partly fitting row
            // can't spill out; the finally block ends the clip only if this call returned.
            gg.method_44379(left + 1, rowTop, right - 1, rowBottom);
            scissorEnabled = true;

            int visibleH = rowBottom - rowTop;
            // When the table is at least 40 px tall, this equals the count recomputeScroll uses,
            // because rowBottom - rowTop is tableH - HEADER_H - 4.
            int visibleRows = Math.max(1, visibleH / ROW_H);

            int start = scrollRow;
            // end stops at the list size, so the last page may show fewer rows than fit.
            int end = Math.min(sessions.size(), start + visibleRows);

            int ry = rowTop + 1;
            for (int i = start; i < end; i++) {
                FarmTimerSession s = sessions.get(i);

                // Shading follows the list index, not the screen position, so each session keeps
                // its shade while scrolling.
                if (i % 2 == 0) {
                    gg.method_25294(left + 2, ry - 1, right - 2, ry + ROW_H - 1, 0x22000000);
                }

                // The mouse is tested against the row's shaded band; the match is kept and used
                // after the clip ends.
                if (mouseX >= left && mouseX <= right && mouseY >= ry - 1 && mouseY <= ry + ROW_H - 1) {
                    hovered = s;
                }

                int cx = x;

                drawCellLeft(gg, font, fmtDate(s.startedAtMs), cx, ry + 4, dateW - 6, COL_WHITE);
                cx += dateW;

                // Sessions stopped more than a second before the planned duration are highlighted
                long plannedMs = (long) s.configuredDurationSeconds * 1000L;
                // Example: 600 configured seconds plan 600000 ms. An active time of 598500 gives
                // 599500 < 600000, so it is orange; 599200 gives 600200, so it is blue.
                boolean early = (s.activeDurationMs + 1000L) < plannedMs;
                int timeColor = early ? 0xFFFFB050 : 0xFFB0E6FF;
                drawCellCentered(gg, font, fmtMs(s.activeDurationMs), cx, ry + 4, timeW, timeColor);
                cx += timeW;

                drawCellCentered(gg, font, String.valueOf(getOre(s, FarmOreType.COAL)), cx, ry + 4, oreW, COL_WHITE); cx += oreW;
                drawCellCentered(gg, font, String.valueOf(getOre(s, FarmOreType.IRON)), cx, ry + 4, oreW, COL_WHITE); cx += oreW;
                drawCellCentered(gg, font, String.valueOf(getOre(s, FarmOreType.COPPER)), cx, ry + 4, oreW, COL_WHITE); cx += oreW;
                drawCellCentered(gg, font, String.valueOf(getOre(s, FarmOreType.GOLD)), cx, ry + 4, oreW, COL_WHITE); cx += oreW;
                drawCellCentered(gg, font, String.valueOf(getOre(s, FarmOreType.DIAMOND)), cx, ry + 4, oreW, COL_WHITE); cx += oreW;
                drawCellCentered(gg, font, String.valueOf(getOre(s, FarmOreType.REDSTONE)), cx, ry + 4, oreW, COL_WHITE); cx += oreW;
                drawCellCentered(gg, font, String.valueOf(getOre(s, FarmOreType.LAPIS)), cx, ry + 4, oreW, COL_WHITE); cx += oreW;
                drawCellCentered(gg, font, String.valueOf(getOre(s, FarmOreType.EMERALD)), cx, ry + 4, oreW, COL_WHITE); cx += oreW;
                drawCellCentered(gg, font, String.valueOf(getOre(s, FarmOreType.QUARTZ)), cx, ry + 4, oreW, COL_WHITE); cx += oreW;

                int customTotal = getCustomTotal(s);
                // Green only when at least one custom item counted, gray for 0.
                int ccol = customTotal > 0 ? 0xFFB6FFB6 : 0xFF888888;
                drawCellCentered(gg, font, String.valueOf(customTotal), cx, ry + 4, customW, ccol);
                cx += customW;

                // The German locale gives a comma separator: 1234.5 becomes 1234,50.
                String money = String.format(Locale.GERMANY, "%.2f", s.minMoney);
                drawCellCentered(gg, font, money, cx, ry + 4, moneyW, 0xFFFFDDAA);

                ry += ROW_H;
            }
        } finally {
            if (scissorEnabled) {
                gg.method_44380();
            }
        }

        // The tooltip is drawn after the clip ends so it can cover the header and buttons; rows
        // without custom items get none.
        if (hovered != null && hovered.customItems != null && !hovered.customItems.isEmpty()) {
            drawCustomTooltip(gg, font, mouseX, mouseY, hovered);
        }
    }

    private static void drawHeaderIcon(class_332 gg, class_1799 icon, int x, int y, int colW) {
        // Centers a 16 px icon in its column, or aligns it left when the column is narrower.
        // Example: colW 52 offsets it by 18.
        int ix = x + Math.max(0, (colW - 16) / 2);
        int iy = y + 1;
        gg.method_51427(icon, ix, iy);
    }

    private static void drawCellLeft(class_332 gg, class_327 font, String text, int x, int y, int w, int color) {
        // Text is cut to w - 2 px, at least 1, so it stays out of the next column; null draws an
        // empty string.
        String cut = font.method_27523(text == null ? "" : text, Math.max(1, w - 2));
        gg.method_51433(font, cut, x, y, color, false);
    }

    private static void drawCellCentered(class_332 gg, class_327 font, String text, int x, int y, int w, int color) {
        String s = text == null ? "" : text;
        String cut = font.method_27523(s, Math.max(1, w - 2));
        int tw = font.method_1727(cut);
        // The offset is half the leftover width; since the cut text is at most w - 2 wide, it is
        // at least 1. Example: w 26 and tw 12 give x + 7.
        int dx = x + Math.max(0, (w - tw) / 2);
        gg.method_51433(font, cut, dx, y, color, false);
    }

    /**
     * A missing session, map or entry all count as 0, so ores a session never recorded still show
     * 0.
     */
    private static int getOre(FarmTimerSession s, FarmOreType type) {
        if (s == null) return 0;
        Map<FarmOreType, Integer> map = s.oresMined;
        if (map == null) return 0;
        Integer v = map.get(type);
        return v == null ? 0 : v;
    }

    /**
     * Null counts are skipped and negative ones add 0, so the total never drops below 0.
     */
    private static int getCustomTotal(FarmTimerSession s) {
        if (s == null || s.customItems == null || s.customItems.isEmpty()) return 0;
        int sum = 0;
        for (Integer v : s.customItems.values()) {
            if (v == null) continue;
            sum += Math.max(0, v);
        }
        return sum;
    }

    private static void drawCustomTooltip(class_332 gg, class_327 font, int mouseX, int mouseY, FarmTimerSession s) {
        // Filters a copy of the entries, so the session's map is left as is; blank ids and
        // non-positive counts are dropped.
        List<Map.Entry<String, Integer>> list = new ArrayList<>(s.customItems.entrySet());
        list.removeIf(e -> e.getKey() == null || e.getKey().isBlank() || e.getValue() == null || e.getValue() <= 0);
        if (list.isEmpty()) return;

        // Counts are negated to sort them in descending order, and ties are ordered by id.
        // Example: {b=3, a=3, c=5} lists c, a, b. Only positive counts remain, so negation can't
        // overflow.
        list.sort(Comparator
                .<Map.Entry<String, Integer>>comparingInt(e -> -e.getValue())
                .thenComparing(e -> e.getKey()));

        List<String> lines = new ArrayList<>();
        lines.add("Custom Items:");

        // At most ten items are listed, plus a count of the rest. Example: 13 items give ten lines
        // and "+3 weitere".
        int maxLines = 10;
        int shown = 0;
        for (Map.Entry<String, Integer> e : list) {
            if (shown >= maxLines) break;
            String name = resolveItemName(e.getKey());
            lines.add("• " + name + ": " + e.getValue());
            shown++;
        }
        if (list.size() > maxLines) {
            lines.add("… +" + (list.size() - maxLines) + " weitere");
        }

        int pad = 6;
        int lineH = 10;

        // The width is the widest line plus padding on both sides; the height is 10 px per line
        // plus 12.
        int w = 0;
        for (String ln : lines) w = Math.max(w, font.method_1727(ln));
        w += pad * 2;

        int h = pad * 2 + lines.size() * lineH;

        // Placed 12 px right of and below the cursor, moved left or up to end 6 px inside the
        // window, then kept at least 4 px from the top-left corner.
        int x = mouseX + 12;
        int y = mouseY + 12;

        if (x + w > class_310.method_1551().method_22683().method_4486()) x = class_310.method_1551().method_22683().method_4486() - w - 6;
        if (y + h > class_310.method_1551().method_22683().method_4502()) y = class_310.method_1551().method_22683().method_4502() - h - 6;
        if (x < 4) x = 4;
        if (y < 4) y = 4;

        gg.method_25294(x, y, x + w, y + h, 0xCC000000);
        gg.method_25294(x, y, x + w, y + 1, 0x66FFFFFF);
        gg.method_25294(x, y + h - 1, x + w, y + h, 0x66FFFFFF);
        gg.method_25294(x, y, x + 1, y + h, 0x66FFFFFF);
        gg.method_25294(x + w - 1, y, x + w, y + h, 0x66FFFFFF);

        int ty = y + pad;
        for (int i = 0; i < lines.size(); i++) {
            // The title line is tinted yellow to set it apart from the items.
            int col = (i == 0) ? 0xFFFFFFAA : 0xFFFFFFFF;
            gg.method_51433(font, lines.get(i), x + pad, ty, col, false);
            ty += lineH;
        }
    }

    /**
     * Turns a stored id into an item's display name. Ids without a namespace get "minecraft:", so
     * "stone" looks up "minecraft:stone". An unparsable id or any exception returns the input, and
     * an id not in the item registry returns the normalized id.
     */
    private static String resolveItemName(String idStr) {
        try {
            String s = idStr.trim();
            if (!s.contains(":")) s = "minecraft:" + s;
            class_2960 id = class_2960.method_12829(s);
            if (id == null) return idStr;
            class_1792 item = class_7923.field_41178.method_17966(id).orElse(class_1802.field_8162);
            if (item == class_1802.field_8162) return id.toString();
            return new class_1799(item).method_7964().getString();
        } catch (Exception ignored) {
            return idStr;
        }
    }

    public static String fmtDate(long ms) {
        try {
            // Shows day, month, hour and minute in the default time zone, with no year, as in
            // "05.03 14:07".
            return new SimpleDateFormat("dd.MM HH:mm", Locale.GERMANY).format(new Date(ms));
        } catch (Exception ignored) {
            return "--.-- --:--";
        }
    }

    private static String fmtMs(long ms) {
        // Zero or negative durations show as dashes. Otherwise partial seconds are dropped and
        // minutes don't wrap at 60: 3725000 ms is 3725 s, shown as 62:05.
        if (ms <= 0) return "--:--";
        int seconds = (int) (ms / 1000L);
        int min = seconds / 60;
        int sec = seconds % 60;
        return String.format(Locale.GERMANY, "%02d:%02d", min, sec);
    }

    @Override
    public void method_25419() {
        // Closing shows the parent screen again instead of leaving the screen empty.
        class_310.method_1551().method_1507(parent);
    }
}
