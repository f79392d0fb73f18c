/*
 * Adds a client-side overlay to container screens that totals the configured money value of priced
 * items in the container's own slots. initClient hooks every screen after it initializes. Each
 * frame, render gets per-item counts and values from computeOverlayData, wraps a header and fits
 * as many item rows as the configured box allows, then draws them scaled. Wheel events over the
 * box go to onMouseScrolled. Both paths share a per-screen scroll index and the box from
 * rectFromConfig, so their line-count math must stay in step.
 */
package de.quasarix.feature.containervalue;

import de.quasarix.config.ContainerValueCustomItem;
import de.quasarix.config.ContainerValueCustomList;
import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_490;
import net.minecraft.class_7923;

/**
 * Client: Renders a small overlay inside container screens, showing total money value.
 *
 * Design intent:
 * - The container title/header starts at the top-left after internal padding.
 * - If content does not fit into the configured HUD size, show scrollable overlay:
 *   - Mouse wheel over the overlay scrolls the item list (not the title).
 * - Content (title + items) is wrapped to the HUD width and respects a configurable text scale.
 */
@Environment(EnvType.CLIENT)
public final class ContainerValueOverlayFeature {
    /**
     * Private constructor: every member is static, so the class is only a holder for the client
     * hooks.
     */
    private ContainerValueOverlayFeature() {}
    /**
     * Scroll offset (index of the first visible item row) per screen. Weak keys let an entry
     * disappear once its screen object is no longer referenced, so closed screens do not pile up
     * here.
     */
    private static final Map<class_437, Integer> ITEM_SCROLL_INDEX = new WeakHashMap<>();

    /**
     * Must be called once during client start-up. It adds one AFTER_INIT listener, which attaches
     * a render hook and a scroll hook to each screen as that screen initializes.
     */
    public static void initClient() {
        ScreenEvents.AFTER_INIT.register((mc, screen, scaledW, scaledH) -> {
            // Resets the item list to the top whenever a screen initializes, so a reopened
            // container never starts scrolled.
            ITEM_SCROLL_INDEX.put(screen, 0);
            ScreenEvents.afterRender(screen).register((s, graphics, mouseX, mouseY, tickDelta) -> render(s, graphics));
            ScreenMouseEvents.allowMouseScroll(screen).register((s, mouseX, mouseY, horizontalAmount, verticalAmount) -> {
                // Vertical wheel movement wins; horizontal movement is used only when the vertical
                // amount is exactly zero.
                double amount = (verticalAmount != 0.0) ? verticalAmount : horizontalAmount;
                boolean handled = onMouseScrolled(s, mouseX, mouseY, amount);
                // Returning false from allowMouseScroll cancels the screen's own scroll handling,
                // so the wheel is consumed only when the overlay actually moved its list.
                return !handled;
            });
        });
    }

    /* ===================== Price mapping ===================== */

    @Environment(EnvType.CLIENT)
    private enum PriceKey {
        /**
         * getPriceBase looks up these constant names as text in a custom list's orePrices map.
         * Renaming a constant therefore changes which stored override applies to it.
         */
        DIAMOND,
        DIAMOND_ORE,
        COAL,
        COAL_ORE,
        IRON,
        IRON_ORE,
        RAW_IRON,
        COPPER,
        COPPER_ORE,
        RAW_COPPER,
        REDSTONE,
        REDSTONE_ORE,
        LAPIS,
        LAPIS_ORE,
        EMERALD,
        EMERALD_ORE,
        QUARTZ,
        QUARTZ_ORE,
        GOLD,
        GOLD_ORE,
        RAW_GOLD
    }

    /**
     * Links an item to one price key plus a multiplier on that key's base price. For example,
     * multiplier 9.0 on DIAMOND prices a stack entry at nine times the diamond price.
     */
    @Environment(EnvType.CLIENT)
    private record PriceMap(PriceKey key, double multiplier) {}

    /**
     * One aggregated row: the total count of an item across all counted slots, and that count's
     * total value.
     */
    @Environment(EnvType.CLIENT)
    private record OverlayItem(class_1792 item, int count, double value) {}
    /**
     * Grand total plus rows sorted by value, highest first. The total also includes the value of
     * rows that are scrolled out of view.
     */
    @Environment(EnvType.CLIENT)
    private record OverlayData(double total, List<OverlayItem> items) {}

    /**
     * Runs after every screen render, so all of its checks and the full value computation repeat
     * every frame.
     */
    private static void render(class_437 screen, class_332 graphics) {
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        // Both the global switch and the overlay switch must be on.
        if (!cfg.enabled || !cfg.containerValueOverlayEnabled) return;

        // Never render overlay inside the player's inventory screen or its creative variant.
        if (screen instanceof class_490) return; // vanilla inventory
        // Only subclasses of class_465 go on from here, because computeOverlayData needs its menu
        // and title.
        if (screen instanceof class_481) return; // creative inventory

        // Only in container-like screens
        if (!(screen instanceof class_465<?> containerScreen)) return;

        class_310 mc = class_310.method_1551();
        // Without field_1724 there is nothing to compute, so the overlay is skipped, matching
        // computeOverlayData's own check.
        if (mc == null || mc.field_1724 == null) return;

        OverlayData data = computeOverlayData(containerScreen, cfg);
        // A null result means the menu or config was unavailable. An empty container still returns
        // data and draws the box with a zero total.
        if (data == null) return;

        int sw = screen.field_22789;
        int sh = screen.field_22790;

        // Box position and size as fractions of the screen size, clamped to stay on screen. See
        // rectFromConfig.
        Rect r = rectFromConfig(cfg, sw, sh);

        // Forcing the top byte to 0xFF makes the text fully opaque whatever alpha the configured
        // colour holds.
        int textCol = cfg.containerValueHudTextColor | 0xFF000000;

        int alpha = clamp(cfg.containerValueHudBackgroundAlpha, 0, 255);
        // Packs alpha into the top byte over the configured RGB. For example, alpha 128 and colour
        // 0x112233 give 0x80112233. Any alpha bits already in the configured colour are masked
        // off.
        int bg = (alpha << 24) | (cfg.containerValueHudBackgroundColor & 0x00FFFFFF);

        // Defensive: disable any active scissor so the overlay isn't clipped.
        disableScissorCompat(graphics);

        // A fully transparent background skips the fill, but the border is still drawn.
        if (alpha > 0) {
            graphics.method_25294(r.x, r.y, r.x + r.w, r.y + r.h, bg);
        }
        drawBorder(graphics, r.x, r.y, r.w, r.h, 0x66FFFFFF);

        class_327 tr = mc.field_1772;

        // Text scale is clamped to the range 0.5 to 2.0, the same range computeMaxItemLines uses.
        float scale = Math.max(0.5f, Math.min(2.0f, cfg.containerValueHudTextScale));
        int pad = 6;

        // Row height and the icon size are in unscaled units. The pose scale applied below
        // stretches them together with the text.
        int baseLineH = 18; // keep original spacing; we scale only the drawn content
        int iconSize = 16;

        // Keep gap constant (otherwise icons/text would overlap at large scales)
        int iconGap = 4;

        // Determine how many lines we can draw in the HUD.
        // Header is allowed to wrap into up to TWO lines so the source/mode label doesn't get cut off.
        int availH = (int) ((r.h - pad * 2) / scale);
        // At least one line is always assumed, so the header has room even in a tiny box.
        int maxLines = Math.max(1, availH / baseLineH);

        int totalItems = data.items().size();

        String headerText = buildHeaderText(cfg, data.total());

        // If we have to scroll, we reserve width for a scrollbar; otherwise use full width for text.
        // First pass: check whether scrolling is needed based on full width.
        int availWNoScroll = (int) ((r.w - pad * 2) / scale);
        // The header is wrapped to at most two lines. The minimum width of 10 keeps
        // wrapTextMaxTwoLines from receiving zero or negative widths.
        List<String> headerLines = wrapTextMaxTwoLines(tr, headerText, Math.max(10, availWNoScroll));
        int headerLineCount = Math.max(1, headerLines.size());
        // Item rows get whatever remains after the header lines. This can be zero, and then no
        // items are listed.
        int maxItemLines = Math.max(0, maxLines - headerLineCount);

        // Scrolling needs at least one item row. Otherwise there is no window to move, and no
        // scrollbar is drawn.
        boolean canScroll = totalItems > maxItemLines && maxItemLines > 0;
        int scrollbarPad = canScroll ? 6 : 0;

        // If we will scroll, re-wrap with the reduced width (still 2-line header rule).
        if (canScroll) {
            // The scrollbar takes 6 pixels of width. A narrower header may wrap onto a second
            // line, which takes one item row away.
            int availWWithScroll = (int) ((r.w - pad * 2 - scrollbarPad) / scale);
            headerLines = wrapTextMaxTwoLines(tr, headerText, Math.max(10, availWWithScroll));
            headerLineCount = Math.max(1, headerLines.size());
            maxItemLines = Math.max(0, maxLines - headerLineCount);
        }

        // Last valid start index. For 10 items and 3 visible rows it is 7.
        int maxStart = Math.max(0, totalItems - Math.max(0, maxItemLines));
        int startIndex = getScrollIndex(screen);
        startIndex = clamp(startIndex, 0, maxStart);
        // The clamped value is written back every frame. If the list shrinks, for example because
        // items are taken out, the stored offset moves back into range.
        setScrollIndex(screen, startIndex);

        // Re-evaluate after the header re-wrap may have changed the available item lines.
        canScroll = totalItems > maxItemLines && maxItemLines > 0;
        scrollbarPad = canScroll ? 6 : 0;

        // Build display lines (title + item lines only)
        List<DrawLine> lines = new ArrayList<>();
        for (String h : headerLines) {
            lines.add(DrawLine.text(class_2561.method_43470(h)));
        }

        // Builds only the visible window of rows, from startIndex up to but not including
        // startIndex + maxItemLines, cut off at the end of the list.
        if (maxItemLines > 0 && totalItems > 0) {
            int end = Math.min(totalItems, startIndex + maxItemLines);
            for (int i = startIndex; i < end; i++) {
                OverlayItem oi = data.items().get(i);
                // The icon stack uses a count of 1, so no count overlay competes with the
                // "x<count>" text.
                class_1799 icon = new class_1799(oi.item(), 1);
                String txt = "x" + oi.count() + " = " + formatMoney(oi.value()) + " Mark";
                if (cfg.containerValueShowIcons) {
                    lines.add(DrawLine.icon(icon, class_2561.method_43470(txt)));
                } else {
                    // Without icons the item name is placed in front of the amount text, so rows
                    // can still be told apart.
                    String name = new class_1799(oi.item()).method_7964().getString();
                    lines.add(DrawLine.text(class_2561.method_43470(name + " " + txt)));
                }
            }
        }

        if (canScroll) {
            // Drawn in unscaled screen coordinates before the pose is scaled, so the bar hugs the
            // box's right edge at every text scale.
            drawScrollBar(graphics, r, startIndex, maxItemLines, totalItems);
        }

        // Text width in scaled units, after padding and any scrollbar reserve. Each row then
        // subtracts its icon width from this.
        int availW = (int) ((r.w - pad * 2 - scrollbarPad) / scale);

        // Apply scaling in an isolated pose.
        Object pose = graphics.method_51448();
        // Push, translate and scale are all done through reflection, and popPoseCompat must undo
        // the push. The translate happens before the scale, so (0,0) below is the padded top-left
        // corner and every later coordinate is in unscaled units.
        pushPoseCompat(pose);
        translateCompat(pose, r.x + pad, r.y + pad);
        scaleCompat(pose, scale, scale);

        int y = 0;

        for (DrawLine line : lines) {
            int x = 0;

            // The icon takes 16 pixels plus a 4-pixel gap, and the text starts after it.
            if (line.icon != null && !line.icon.method_7960() && cfg.containerValueShowIcons) {
                graphics.method_51427(line.icon, x, y + 1);
                x += (iconSize + iconGap);
            }

            String s = line.text.getString();
            // Long rows are cut with an ellipsis rather than wrapped, so every row keeps a height
            // of exactly one baseLineH.
            int maxTextW = Math.max(10, availW - x);
            s = ellipsize(tr, s, maxTextW);

            // The text is drawn 5 units down inside its 18-unit row and the icon 1 unit down,
            // which keeps them roughly aligned vertically.
            graphics.method_51433(tr, s, x, y + 5, textCol, true);

            y += baseLineH;
        }

        // Must pair with pushPoseCompat above, or the scaling would leak into whatever renders
        // after the overlay.
        popPoseCompat(pose);
    }

    /**
     * Returns true only when the stored offset actually changed. initClient turns that result into
     * cancelling the screen's own scroll.
     */
    private static boolean onMouseScrolled(class_437 screen, double mouseX, double mouseY, double amount) {
        if (amount == 0.0) return false;

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        // Applies the same on/off and screen-type filters as render, so the wheel is never taken
        // by a hidden overlay.
        if (cfg == null || !cfg.enabled || !cfg.containerValueOverlayEnabled) return false;

        // Never handle mouse wheel inside vanilla inventory/creative inventory.
        if (screen instanceof class_490) return false;
        if (screen instanceof class_481) return false;

        if (!(screen instanceof class_465<?> containerScreen)) return false;

        Rect r = rectFromConfig(cfg, screen.field_22789, screen.field_22790);
        // Only wheel events over the box count. inside() includes the right and bottom edges.
        if (!inside(r, mouseX, mouseY)) return false;

        OverlayData data = computeOverlayData(containerScreen, cfg);
        if (data == null) return false;

        // Recomputes the visible row count with the same rules render uses, so scroll limits match
        // what is drawn.
        int maxItemLines = computeMaxItemLines(cfg, r, data.total(), data.items().size());
        if (maxItemLines <= 0) return false;

        int totalItems = data.items().size();
        int maxStart = Math.max(0, totalItems - maxItemLines);
        // If every item already fits, the event is left to the screen.
        if (maxStart <= 0) return false;

        int cur = getScrollIndex(screen);
        cur = clamp(cur, 0, maxStart);

        // Wheel amounts are rounded to whole rows, with a minimum of one. An amount of 2.6 scrolls
        // 3 rows, and 0.2 still scrolls 1.
        int steps = Math.max(1, (int) Math.round(Math.abs(amount)));
        // Negative amounts move the window toward later items. For example, at cur 2 with amount
        // -1.0, next is 3, limited by maxStart.
        int dir = (amount < 0.0) ? 1 : -1; // wheel down -> later items

        int next = clamp(cur + dir * steps, 0, maxStart);
        if (next != cur) {
            setScrollIndex(screen, next);
            return true;
        }

        return false;
    }

    /**
     * Repeats render's header-wrap and scrollbar logic without drawing anything. A change to the
     * padding, line height, scrollbar width or wrapping in render must be copied here, or the
     * scroll range and drawn rows will disagree. Returns 0 if the font is unavailable.
     */
    private static int computeMaxItemLines(HeroBlocksConfig cfg, Rect r, double totalValue, int totalItems) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1772 == null) return 0;
        class_327 tr = mc.field_1772;

        float scale = Math.max(0.5f, Math.min(2.0f, cfg.containerValueHudTextScale));
        int pad = 6;
        int baseLineH = 18;

        int availH = (int) ((r.h - pad * 2) / scale);
        int maxLines = Math.max(1, availH / baseLineH);

        // Determine if a scroll bar is needed based on full-width wrapping (header can be up to 2 lines).
        int availWNoScroll = (int) ((r.w - pad * 2) / scale);
        String header = buildHeaderText(cfg, totalValue);
        int headerLines = Math.max(1, wrapTextMaxTwoLines(tr, header, Math.max(10, availWNoScroll)).size());
        int itemLines = Math.max(0, maxLines - headerLines);

        boolean canScroll = totalItems > itemLines && itemLines > 0;
        if (canScroll) {
            int scrollbarPad = 6;
            int availW = (int) ((r.w - pad * 2 - scrollbarPad) / scale);
            headerLines = Math.max(1, wrapTextMaxTwoLines(tr, header, Math.max(10, availW)).size());
            itemLines = Math.max(0, maxLines - headerLines);
        }

        return itemLines;
    }

    /**
     * Missing screens and missing entries both give 0, and negative stored values are raised to 0.
     */
    private static int getScrollIndex(class_437 screen) {
        if (screen == null) return 0;
        Integer v = ITEM_SCROLL_INDEX.get(screen);
        return v == null ? 0 : Math.max(0, v);
    }

    /**
     * Negative values are stored as 0. The upper bound is applied by the callers, which know the
     * list length.
     */
    private static void setScrollIndex(class_437 screen, int value) {
        if (screen == null) return;
        ITEM_SCROLL_INDEX.put(screen, Math.max(0, value));
    }

    /**
     * Draws nothing unless some items are hidden. The thumb size follows the visible fraction and
     * its position follows the start fraction.
     */
    private static void drawScrollBar(class_332 graphics, Rect r, int startIndex, int visibleCount, int totalCount) {
        if (visibleCount <= 0 || totalCount <= visibleCount) return;

        int trackW = 3;
        int trackPad = 2;
        int trackX1 = r.x + r.w - trackPad - trackW;
        int trackX2 = r.x + r.w - trackPad;
        int trackY1 = r.y + trackPad;
        int trackY2 = r.y + r.h - trackPad;
        // The track runs the full box height minus a 2-pixel inset at the top and bottom. For a
        // box 100 pixels high, trackH is 96.
        int trackH = Math.max(1, trackY2 - trackY1);

        // Track
        graphics.method_25294(trackX1, trackY1, trackX2, trackY2, 0x33000000);

        double fracVisible = visibleCount / (double) totalCount;
        // The thumb is at least 10 pixels tall. With 3 of 12 items visible and trackH 96, it is 24
        // pixels.
        int thumbH = Math.max(10, (int) Math.round(trackH * fracVisible));

        // Floored at 1 so the division below never divides by zero.
        int maxStart = Math.max(1, totalCount - visibleCount);
        double fracPos = startIndex / (double) maxStart;
        int thumbTravel = Math.max(0, trackH - thumbH);
        // With startIndex 3 of maxStart 9 and 72 pixels of travel, the thumb starts 24 pixels
        // below the top of the track.
        int thumbY = trackY1 + (int) Math.round(fracPos * thumbTravel);

        graphics.method_25294(trackX1, thumbY, trackX2, thumbY + thumbH, 0xAAFFFFFF);
    }



    /**
     * Compute items+total from the current container (non-player menu slots).
     */
    private static OverlayData computeOverlayData(class_465<?> containerScreen, HeroBlocksConfig cfg) {
        // Returns null only when an input, the player or the menu is missing, or when getting the
        // menu throws. Otherwise it returns data, possibly with no rows.
        if (containerScreen == null || cfg == null) return null;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return null;

        class_1703 menu;
        try {
            menu = containerScreen.method_17577();
        } catch (Throwable ignored) {
            return null;
        }
        if (menu == null) return null;

        // field_7761 is the list of slots this loop reads.
        int totalSlots = menu.field_7761.size();

        // Vanilla containers append player inventory at the end. Exclude those.
        int containerSlots = Math.max(0, totalSlots - 36);

        // Detect ME Terminal style: title "ME Storage", or slot stacks that encode quantity as "1 x <name>".
        // ME-like slots are counted by the encoded quantity instead of the stack size.
        String title = "";
        try {
            // A title that cannot be read leaves the title empty, so the decision falls to the
            // slot heuristic in isMeLike.
            title = containerScreen.method_25440().getString();
        } catch (Throwable ignored) {}

        // Chosen once per call and applied to every slot, so one container never mixes the two
        // counting modes.
        boolean meLike = isMeLike(title, menu, containerSlots);

        Map<class_1792, ItemAgg> agg = new HashMap<>();
        double total = 0.0;

        for (int i = 0; i < Math.min(containerSlots, totalSlots); i++) {
            class_1735 slot = menu.field_7761.get(i);
            if (slot == null) continue;

            class_1799 stack = slot.method_7677();
            if (stack == null || stack.method_7960()) continue;

            class_1792 item = stack.method_7909();
            double unit = unitPriceFor(item, cfg);
            // Items with no positive price are skipped completely. They get no row and add nothing
            // to the total.
            if (unit <= 0.0) continue;

            int count;
            if (meLike) {
                // ME terminals: count by encoded quantity in label ("1 x ..." etc.)
                Integer parsed = tryParseLeadingAmountNullable(stack);
                // In ME-like mode, a stack whose name does not encode an amount is skipped even if
                // it has a price.
                if (parsed == null || parsed <= 0) continue;
                count = parsed;
            } else {
                // Normal: stack size
                count = stack.method_7947();
                if (count <= 0) continue;
            }

            // Values are summed per slot before grouping. Several slots of one item merge into a
            // single row holding their combined count and value.
            double val = unit * count;
            total += val;

            agg.computeIfAbsent(item, k -> new ItemAgg()).add(count, val);
        }

        List<OverlayItem> items = new ArrayList<>(agg.size());
        for (var e : agg.entrySet()) {
            ItemAgg a = e.getValue();
            items.add(new OverlayItem(e.getKey(), a.count, a.value));
        }
        // Sorted by value, highest first, so when the box is too small the most valuable rows are
        // shown first.
        items.sort((a, b) -> Double.compare(b.value(), a.value()));

        return new OverlayData(total, items);
    }

    /**
     * Returns one of four labels for the header, chosen by the two counting flags.
     */
    private static String buildSourceText(HeroBlocksConfig cfg) {
        boolean ores = cfg.containerValueCountOres;
        boolean custom = cfg.containerValueCountCustomItems;
        if (ores && custom) return "Standard + Custom";
        if (ores) return "Nur Standard";
        if (custom) return "Nur Custom";
        return "Aus";
    }

    /**
     * The selected list id is matched case-insensitively, and the first matching list wins. A
     * blank selection means no custom list is active.
     */
    private static ContainerValueCustomList getActiveList(HeroBlocksConfig cfg) {
        if (cfg == null) return null;
        String sel = cfg.containerValueSelectedCustomList;
        if (sel == null || sel.isBlank()) return null;
        if (cfg.containerValueCustomLists == null) return null;
        for (ContainerValueCustomList l : cfg.containerValueCustomLists) {
            if (l == null || l.id == null) continue;
            if (l.id.equalsIgnoreCase(sel)) return l;
        }
        return null;
    }

    /**
     * Exhaustive switch over every PriceKey, reading that key's standard price from the config.
     */
    private static double getStandardPrice(HeroBlocksConfig cfg, PriceKey k) {
        return switch (k) {
            case DIAMOND -> cfg.containerValuePriceDiamond;
            case DIAMOND_ORE -> cfg.containerValuePriceDiamondOre;
            case COAL -> cfg.containerValuePriceCoal;
            case COAL_ORE -> cfg.containerValuePriceCoalOre;
            case IRON -> cfg.containerValuePriceIron;
            case IRON_ORE -> cfg.containerValuePriceIronOre;
            case RAW_IRON -> cfg.containerValuePriceRawIron;
            case COPPER -> cfg.containerValuePriceCopper;
            case COPPER_ORE -> cfg.containerValuePriceCopperOre;
            case RAW_COPPER -> cfg.containerValuePriceRawCopper;
            case REDSTONE -> cfg.containerValuePriceRedstone;
            case REDSTONE_ORE -> cfg.containerValuePriceRedstoneOre;
            case LAPIS -> cfg.containerValuePriceLapis;
            case LAPIS_ORE -> cfg.containerValuePriceLapisOre;
            case EMERALD -> cfg.containerValuePriceEmerald;
            case EMERALD_ORE -> cfg.containerValuePriceEmeraldOre;
            case QUARTZ -> cfg.containerValuePriceQuartz;
            case QUARTZ_ORE -> cfg.containerValuePriceQuartzOre;
            case GOLD -> cfg.containerValuePriceGold;
            case GOLD_ORE -> cfg.containerValuePriceGoldOre;
            case RAW_GOLD -> cfg.containerValuePriceRawGold;
        };
    }

    /**
     * A price stored in the active custom list under the key's name (for example "DIAMOND")
     * overrides the standard price. Both sources are floored at 0.
     */
    private static double getPriceBase(HeroBlocksConfig cfg, PriceKey k) {
        ContainerValueCustomList list = getActiveList(cfg);
        if (list != null && list.orePrices != null) {
            Double v = list.orePrices.get(k.name());
            if (v != null) return Math.max(0.0, v);
        }
        return Math.max(0.0, getStandardPrice(cfg, k));
    }

    /**
     * Compares the item's class_2960 id from class_7923.field_41178, as text, with each entry's
     * itemId, ignoring case. The first match wins, and its price is floored at 0.
     */
    private static Double getCustomItemPrice(HeroBlocksConfig cfg, class_1792 item) {
        if (cfg == null || item == null) return null;
        ContainerValueCustomList list = getActiveList(cfg);
        if (list == null || list.items == null || list.items.isEmpty()) return null;
        class_2960 id = class_7923.field_41178.method_10221(item);
        if (id == null) return null;
        String key = id.toString();
        for (ContainerValueCustomItem e : list.items) {
            if (e == null || e.itemId == null) continue;
            if (e.itemId.equalsIgnoreCase(key)) return Math.max(0.0, e.price);
        }
        return null;
    }

    /**
     * Custom item prices win when they are positive. Otherwise standard pricing applies, but only
     * while containerValueCountOres is on. A custom price of 0 therefore falls back to the
     * standard price rather than excluding the item.
     */
    private static double unitPriceFor(class_1792 item, HeroBlocksConfig cfg) {
        if (item == null || cfg == null) return 0.0;

        if (cfg.containerValueCountCustomItems) {
            Double custom = getCustomItemPrice(cfg, item);
            if (custom != null && custom > 0.0) return custom;
        }

        if (!cfg.containerValueCountOres) return 0.0;

        PriceMap pm = mapItemToPrice(item);
        if (pm == null) return 0.0;

        double base = getPriceBase(cfg, pm.key());
        // The base price times the multiplier. A base of 100 with a multiplier of 9.0 gives 900
        // per item, and a base of 9 with 1/9 gives 1.0.
        return Math.max(0.0, base * pm.multiplier());
    }

    /**
     * Compares the item by identity with fixed class_1802 constants, in the order listed. Any item
     * not listed gets no standard price.
     */
    private static PriceMap mapItemToPrice(class_1792 item) {
        if (item == null) return null;

        // Diamond
        if (item == class_1802.field_8477) return new PriceMap(PriceKey.DIAMOND, 1.0);
        if (item == class_1802.field_8603) return new PriceMap(PriceKey.DIAMOND, 9.0); // diamond_block
        if (item == class_1802.field_8787 || item == class_1802.field_29022) return new PriceMap(PriceKey.DIAMOND_ORE, 1.0);

        // Coal
        if (item == class_1802.field_8713) return new PriceMap(PriceKey.COAL, 1.0);
        if (item == class_1802.field_8797) return new PriceMap(PriceKey.COAL, 9.0); // coal_block
        if (item == class_1802.field_8476 || item == class_1802.field_29212) return new PriceMap(PriceKey.COAL_ORE, 1.0);

        // Iron ingot/block
        if (item == class_1802.field_8620) return new PriceMap(PriceKey.IRON, 1.0);
        if (item == class_1802.field_8773) return new PriceMap(PriceKey.IRON, 9.0); // iron_block
        // Allow nugget -> ingot equivalent
        if (item == class_1802.field_8675) return new PriceMap(PriceKey.IRON, 1.0/9.0);

        if (item == class_1802.field_8599 || item == class_1802.field_29020) return new PriceMap(PriceKey.IRON_ORE, 1.0);
        if (item == class_1802.field_33400) return new PriceMap(PriceKey.RAW_IRON, 1.0);
        if (item == class_1802.field_33505) return new PriceMap(PriceKey.RAW_IRON, 9.0); // raw_iron_block

        // Copper
        if (item == class_1802.field_27022) return new PriceMap(PriceKey.COPPER, 1.0);
        if (item == class_1802.field_27071) return new PriceMap(PriceKey.COPPER, 9.0); // copper_block
        if (item == class_1802.field_27018 || item == class_1802.field_29211) return new PriceMap(PriceKey.COPPER_ORE, 1.0);
        if (item == class_1802.field_33401) return new PriceMap(PriceKey.RAW_COPPER, 1.0);
        if (item == class_1802.field_33506) return new PriceMap(PriceKey.RAW_COPPER, 9.0); // raw_copper_block

        // Redstone
        if (item == class_1802.field_8725) return new PriceMap(PriceKey.REDSTONE, 1.0);
        if (item == class_1802.field_8793) return new PriceMap(PriceKey.REDSTONE, 9.0); // redstone_block
        if (item == class_1802.field_8604 || item == class_1802.field_29023) return new PriceMap(PriceKey.REDSTONE_ORE, 1.0);

        // Lapis
        if (item == class_1802.field_8759) return new PriceMap(PriceKey.LAPIS, 1.0);
        if (item == class_1802.field_8055) return new PriceMap(PriceKey.LAPIS, 9.0); // lapis_block
        if (item == class_1802.field_8809 || item == class_1802.field_29021) return new PriceMap(PriceKey.LAPIS_ORE, 1.0);

        // Emerald
        if (item == class_1802.field_8687) return new PriceMap(PriceKey.EMERALD, 1.0);
        if (item == class_1802.field_8733) return new PriceMap(PriceKey.EMERALD, 9.0); // emerald_block
        if (item == class_1802.field_8837 || item == class_1802.field_29216) return new PriceMap(PriceKey.EMERALD_ORE, 1.0);

        // Quartz (note: quartz block is 4 quartz)
        if (item == class_1802.field_8155) return new PriceMap(PriceKey.QUARTZ, 1.0);
        // This item counts as four quartz rather than nine, as the section comment notes.
        if (item == class_1802.field_20402) return new PriceMap(PriceKey.QUARTZ, 4.0);
        if (item == class_1802.field_8702) return new PriceMap(PriceKey.QUARTZ_ORE, 1.0);

        // Gold
        if (item == class_1802.field_8695) return new PriceMap(PriceKey.GOLD, 1.0);
        if (item == class_1802.field_8494) return new PriceMap(PriceKey.GOLD, 9.0); // gold_block
        if (item == class_1802.field_8397) return new PriceMap(PriceKey.GOLD, 1.0/9.0);

        if (item == class_1802.field_8775 || item == class_1802.field_29019 || item == class_1802.field_23140) {
            return new PriceMap(PriceKey.GOLD_ORE, 1.0);
        }
        if (item == class_1802.field_33402) return new PriceMap(PriceKey.RAW_GOLD, 1.0);
        if (item == class_1802.field_33507) return new PriceMap(PriceKey.RAW_GOLD, 9.0); // raw_gold_block

        // Unlisted items can still be valued through a custom list in unitPriceFor.
        return null;
    }

    /* ===================== Helpers ===================== */

    @Environment(EnvType.CLIENT)
    private static final class ItemAgg {
        /**
         * Running sums for one item across every counted slot, updated in place by add.
         */
        int count = 0;
        double value = 0.0;
        void add(int c, double v) { count += c; value += v; }
    }

    @Environment(EnvType.CLIENT)
    private static final class DrawLine {
        /**
         * Text-only rows get class_1799.field_8037 instead of null. render checks both null and
         * method_7960 before drawing the icon.
         */
        final class_1799 icon; // may be empty
        final class_2561 text;
        private DrawLine(class_1799 icon, class_2561 text) {
            this.icon = icon;
            this.text = text;
        }
        static DrawLine text(class_2561 t) { return new DrawLine(class_1799.field_8037, t); }
        static DrawLine icon(class_1799 i, class_2561 t) { return new DrawLine(i, t); }
    }

    @Environment(EnvType.CLIENT)
    private record Rect(int x, int y, int w, int h) {}

    /**
     * Tries both method names by reflection and ignores failures. When neither exists on the
     * runtime class of graphics, this does nothing.
     */
    private static void disableScissorCompat(class_332 graphics) {
        invokeVoidNoArg(graphics, "disableScissor");
        invokeVoidNoArg(graphics, "disableScissorTest");
    }

    private static void invokeVoidNoArg(Object obj, String name) {
        if (obj == null) return;
        try {
            // getMethod finds only public methods, including inherited ones.
            Method m = obj.getClass().getMethod(name);
            m.invoke(obj);
        } catch (Throwable ignored) {
        }
    }

    private static void pushPoseCompat(Object pose) {
        if (pose == null) return;
        // Tries the names in a fixed order and stops at the first call that succeeds.
        // popPoseCompat uses the matching order so that the pop pairs with the push.
        if (invokeNoArg(pose, "pushMatrix")) return;
        if (invokeNoArg(pose, "pushPose")) return;
        invokeNoArg(pose, "push");
    }

    private static void popPoseCompat(Object pose) {
        if (pose == null) return;
        if (invokeNoArg(pose, "popMatrix")) return;
        if (invokeNoArg(pose, "popPose")) return;
        invokeNoArg(pose, "pop");
    }

    private static void translateCompat(Object pose, double x, double y) {
        if (pose == null) return;
        // The two-float form is tried first. If that fails, the three-double form is used with z
        // set to 0.
        if (invoke(pose, "translate", new Class<?>[]{float.class, float.class}, new Object[]{(float)x, (float)y})) return;
        invoke(pose, "translate", new Class<?>[]{double.class, double.class, double.class}, new Object[]{x, y, 0.0});
    }

    private static void scaleCompat(Object pose, float sx, float sy) {
        if (pose == null) return;
        // The two-float form is tried first. If that fails, the three-float form is used with z
        // set to 1 so depth is unchanged.
        if (invoke(pose, "scale", new Class<?>[]{float.class, float.class}, new Object[]{sx, sy})) return;
        invoke(pose, "scale", new Class<?>[]{float.class, float.class, float.class}, new Object[]{sx, sy, 1.0f});
    }

    private static boolean invokeNoArg(Object obj, String name) {
        return invoke(obj, name, new Class<?>[0], new Object[0]);
    }

    /**
     * Returns true only if a call completed. A public method is looked up first; if none exists, a
     * declared method of the runtime class itself is made accessible and called. Any exception,
     * including one thrown by the target method, gives false.
     */
    private static boolean invoke(Object obj, String name, Class<?>[] paramTypes, Object[] args) {
        if (obj == null) return false;
        try {
            try {
                Method m = obj.getClass().getMethod(name, paramTypes);
                m.invoke(obj, args);
                return true;
            } catch (NoSuchMethodException ignored) {
                Method m = obj.getClass().getDeclaredMethod(name, paramTypes);
                m.setAccessible(true);
                m.invoke(obj, args);
                return true;
            }
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Fractions of the screen become pixels, with a minimum size of 160×70 and at most the screen
     * size. The position is then clamped so the box stays fully on screen. For example, on a
     * 400×240 screen, width 0.3 gives 120, which is raised to 160, and x 0.9 gives 360, which is
     * pulled back to 240.
     */
    private static Rect rectFromConfig(HeroBlocksConfig cfg, int sw, int sh) {
        int minW = 160;
        int minH = 70;
        int w = (int) Math.round(cfg.containerValueHudW * sw);
        int h = (int) Math.round(cfg.containerValueHudH * sh);
        w = Math.max(minW, Math.min(sw, w));
        h = Math.max(minH, Math.min(sh, h));
        int x = (int) Math.round(cfg.containerValueHudX * sw);
        int y = (int) Math.round(cfg.containerValueHudY * sh);
        x = Math.max(0, Math.min(sw - w, x));
        y = Math.max(0, Math.min(sh - h, y));
        return new Rect(x, y, w, h);
    }

    /**
     * Draws four one-pixel strips along the inside edge of the box.
     */
    private static void drawBorder(class_332 graphics, int x, int y, int w, int h, int col) {
        // top
        graphics.method_25294(x, y, x + w, y + 1, col);
        // bottom
        graphics.method_25294(x, y + h - 1, x + w, y + h, col);
        // left
        graphics.method_25294(x, y, x + 1, y + h, col);
        // right
        graphics.method_25294(x + w - 1, y, x + w, y + h, col);
    }

    private static boolean inside(Rect r, double mx, double my) {
        // Both edges are included, so a point exactly on the right or bottom edge still counts as
        // inside.
        return r != null && mx >= r.x && mx <= r.x + r.w && my >= r.y && my <= r.y + r.h;
    }

    /**
     * Removes one character at a time from the end until the text plus "..." fits. This takes
     * repeated width measurements, which is fine for the short rows drawn here.
     */
    private static String ellipsize(class_327 font, String s, int maxW) {
        if (s == null) return "";
        if (font.method_1727(s) <= maxW) return s;

        String ell = "...";
        int ellW = font.method_1727(ell);
        // If even "..." does not fit, nothing is shown.
        if (ellW >= maxW) return ""; // too narrow

        String shown = s;
        while (!shown.isEmpty() && (font.method_1727(shown) + ellW) > maxW) {
            shown = shown.substring(0, shown.length() - 1);
        }
        return shown + ell;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static String formatMoney(double v) {
        // Non-finite or negative values print as "0.00". Locale.US always uses a dot, so 1234.5
        // prints as "1234.50".
        if (!Double.isFinite(v) || v < 0) v = 0;
        return String.format(Locale.US, "%.2f", v);
    }

    private static String buildHeaderText(HeroBlocksConfig cfg, double total) {
        return "Wert (" + buildSourceText(cfg) + "): " + formatMoney(total) + " Mark";
    }

    /**
     * Wrap a string into at most two lines, based on a max pixel width.
     * The second line may end with an ellipsis if it still doesn't fit.
     */
    private static List<String> wrapTextMaxTwoLines(class_327 font, String text, int maxW) {
        // Always returns one or two lines, never an empty list. Callers still floor the line count
        // at 1.
        List<String> out = new ArrayList<>(2);
        if (text == null || text.isEmpty()) {
            out.add("");
            return out;
        }
        // Widths of 4 or less produce one empty line instead of trying to fit text.
        if (maxW <= 4) {
            out.add("");
            return out;
        }

        // Fits in one line
        if (font.method_1727(text) <= maxW) {
            out.add(text);
            return out;
        }

        // First line: try to wrap at the last space that fits.
        String firstRaw = font.method_27523(text, maxW);
        if (firstRaw == null || firstRaw.isEmpty()) {
            // Nothing fits? Still show ellipsized content.
            out.add(ellipsize(font, text, maxW));
            return out;
        }

        int cut = firstRaw.length();
        int lastSpace = firstRaw.lastIndexOf(' ');
        // If the fitting prefix were "Wert (Standard + Cus", the last space is at index 16. The
        // first line becomes "Wert (Standard +" and the second "Custom): …". A space at index 0 is
        // ignored, and the raw cut is used instead.
        if (lastSpace > 0) {
            cut = lastSpace;
            firstRaw = firstRaw.substring(0, lastSpace);
        }

        String first = firstRaw.trim();
        if (first.isEmpty()) first = firstRaw; // safety

        out.add(first);

        // Remaining text for second line
        String rest = text.substring(Math.min(cut, text.length())).trim();
        if (!rest.isEmpty()) {
            out.add(ellipsize(font, rest, maxW));
        }
        return out;
    }

    /* ===================== ME TERMINAL / ME STORAGE supports ===================== */

    private static boolean isMeLike(String title, class_1703 menu, int containerSlots) {
        // A title containing "me storage" in any letter case is enough. Otherwise the slot
        // contents decide.
        if (title != null) {
            String t = title.trim();
            if (t.equalsIgnoreCase("ME Storage")) return true;
            if (t.toLowerCase(Locale.ROOT).contains("me storage")) return true;
        }
        // Heuristic: many slot stacks are "1 x Something" or "1 x (1/..)" etc.
        return looksLikeEncodedCounts(menu, containerSlots);
    }

    private static boolean looksLikeEncodedCounts(class_1703 menu, int containerSlots) {
        if (menu == null) return false;
        // Scans the same non-player slot range that computeOverlayData counts.
        int limit = Math.min(containerSlots, menu.field_7761.size());

        int checked = 0;
        int matches = 0;

        for (int i = 0; i < limit; i++) {
            class_1735 slot = menu.field_7761.get(i);
            if (slot == null) continue;
            class_1799 st = slot.method_7677();
            if (st == null || st.method_7960()) continue;

            checked++;
            Integer amt = tryParseLeadingAmountNullable(st);
            if (amt != null) matches++;
        }

        // A container with only empty slots is never treated as ME-like.
        if (checked == 0) return false;

        // If we see quantity-encoded labels at least a few times, treat as ME-like.
        return matches >= 3 || (matches / (double) checked) >= 0.5;
    }

    /**
     * Extracts a leading integer from an item display name (used by ME terminals which encode
     * quantities in the item label).
     */
    private static int tryParseLeadingAmount(class_1799 stack) {
        // Collapses null and non-positive results to 0.
        Integer v = tryParseLeadingAmountNullable(stack);
        return (v == null || v <= 0) ? 0 : v;
    }

    private static Integer tryParseLeadingAmountNullable(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;

        String s;
        try {
            s = stack.method_7964().getString();
        } catch (Throwable ignored) {
            return null;
        }
        if (s == null) return null;

        // Non-breaking spaces become ordinary spaces, so they are accepted as digit separators and
        // before the marker.
        s = s.replace('\u00A0', ' ').trim();
        if (s.isEmpty()) return null;

        // Accept leading numbers like: "71 x Ever Burning Block", "1.024 x ...", "2,268,212 x ..."
        StringBuilder rawNum = new StringBuilder();
        int i = 0;

        for (; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Digits, dots, commas and spaces are all collected. A name that starts with a letter
            // yields nothing and returns null below.
            if (Character.isDigit(ch) || ch == '.' || ch == ',' || ch == ' ') {
                rawNum.append(ch);
                continue;
            }
            break;
        }

        if (rawNum.isEmpty()) return null;

        // Skip spaces before a multiplication marker.
        while (i < s.length() && s.charAt(i) == ' ') i++;
        // A name that is only a number, such as "64", has no marker and is rejected.
        if (i >= s.length()) return null;

        // Must be immediately followed by x/× to be considered an ME quantity encoding.
        char marker = s.charAt(i);
        // The marker may be followed by anything, so "3 xyz" also parses as 3.
        if (marker != 'x' && marker != 'X' && marker != '×') return null;

        // Clean number: remove space, dot and comma separators.
        String digits = rawNum.toString();
        // Dots and commas are both treated as thousands separators. "1.024" gives 1024, and
        // "2,268,212" gives 2268212.
        digits = digits.replace(" ", "").replace(".", "").replace(",", "");

        // Input made only of separators, such as ", x", is rejected here.
        if (digits.isEmpty()) return null;

        // Guard against overflow; saturate in case of absurd labels.
        try {
            long v = Long.parseLong(digits);
            if (v < 0) return null;
            // Values above the int range saturate at Integer.MAX_VALUE. Digit strings too long
            // even for a long fail to parse and return null.
            if (v > Integer.MAX_VALUE) return Integer.MAX_VALUE;
            return (int) v;
        } catch (Exception ignored) {
            return null;
        }
    }
}
