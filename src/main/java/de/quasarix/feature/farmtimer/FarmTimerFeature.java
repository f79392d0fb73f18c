/*
 * Tracks a timed farming session on the client: start or startFromConfig resets all counters and
 * records the start time, onClientBlockBroken and onClientItemPickedUp add ore counts, minimum
 * drops, custom-item counts and an estimated minimum money value while the timer runs unpaused,
 * and clientTick ends the run through stopAndSave once no active time remains. Pause time is kept
 * apart in pauseStartMs and pausedAccumMs, so elapsed and remaining time are computed from the
 * system clock on each call. stopAndSave copies the counters into a FarmTimerSession and hands it
 * to FarmTimerHistoryManager. renderHud draws state, counters and recent history inside a clipped,
 * scaled box. Prices come from the selected custom list first, else from per-ore config fields
 * split by breaking and pickup.
 */
package de.quasarix.feature.farmtimer;

import de.quasarix.config.FarmTimerCustomItem;
import de.quasarix.config.FarmTimerCustomList;
import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;
import de.quasarix.gui.FarmTimerHistoryScreen;
import de.quasarix.util.HudBackground;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_5481;
import net.minecraft.class_7923;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

@Environment(EnvType.CLIENT)
public final class FarmTimerFeature {
    /**
     * Set by the constructor, so get() returns the most recently constructed instance and null
     * before any construction.
     */
    private static FarmTimerFeature INSTANCE;

    private boolean running = false;
    private boolean paused = false;

    /**
     * startMs is the wall-clock start; pauseStartMs is the start of the current pause (0 when not
     * paused); pausedAccumMs sums all finished pauses.
     */
    private long startMs = 0L;
    private long pauseStartMs = 0L;
    private long pausedAccumMs = 0L;

    /**
     * Session length in seconds, never below 60 once start has run.
     */
    private int durationSeconds = 30 * 60;

    /**
     * Per-ore counters, filled with 0 for every FarmOreType on start; minDrops holds the
     * guaranteed minimum drop count used for money.
     */
    private final Map<FarmOreType, Integer> oresMined = new EnumMap<>(FarmOreType.class);
    private final Map<FarmOreType, Integer> minDrops = new EnumMap<>(FarmOreType.class);

    // Custom-Items (Custom Liste): itemId -> Anzahl gefarmter Items
    private final Map<class_2960, Integer> customCount = new LinkedHashMap<>();

    /**
     * Running estimate in the same currency as the configured prices, summed from ore and
     * custom-item increments.
     */
    private double minMoney = 0.0;

    public FarmTimerFeature() {
        INSTANCE = this;
    }

    public static FarmTimerFeature get() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Reads the duration from config and clamps it to at least 60 seconds before delegating to
     * start.
     */
    public void startFromConfig(class_310 mc) {
        var cfg = HeroBlocksConfigManager.get();
        start(mc, Math.max(60, cfg.farmTimerDurationSeconds));
    }

    /**
     * Ignores the call when mc or its field_1724 is null, leaving any previous state untouched.
     */
    public void start(class_310 mc, int durationSeconds) {
        if (mc == null || mc.field_1724 == null) return;

        // A request for 30 seconds becomes 60.
        this.durationSeconds = Math.max(60, durationSeconds);
        this.running = true;
        this.paused = false;
        this.startMs = System.currentTimeMillis();
        this.pauseStartMs = 0L;
        this.pausedAccumMs = 0L;

        // Putting explicit zeros for each ore type lets later getOrDefault calls and the session
        // copy see a full set of keys.
        for (FarmOreType t : FarmOreType.values()) {
            oresMined.put(t, 0);
            minDrops.put(t, 0);
        }
        customCount.clear();
        minMoney = 0.0;
    }

    /**
     * Each call flips between paused and running; the pause length is added to pausedAccumMs only
     * when resuming.
     */
    public void togglePause(class_310 mc) {
        if (!running) return;
        long now = System.currentTimeMillis();
        if (!paused) {
            paused = true;
            pauseStartMs = now;
        } else {
            paused = false;
            // Example: paused at 10000 ms and resumed at 15000 ms adds 5000 ms, which
            // getActiveElapsedMs then subtracts.
            if (pauseStartMs > 0L) pausedAccumMs += (now - pauseStartMs);
            pauseStartMs = 0L;
        }
    }

    /**
     * Works while paused too, since getActiveElapsedMs subtracts the pause still in progress.
     */
    public void stopAndSave(class_310 mc) {
        if (!running) return;

        long active = getActiveElapsedMs();
        long totalMs = (long) durationSeconds * 1000L;
        long remainingMs = Math.max(0L, totalMs - active);
        // A run counts as aborted whenever time is left; when clientTick triggers this after
        // expiry, remainingMs is 0 and the finished branch runs.
        boolean aborted = remainingMs > 0L;

        FarmTimerSession session = new FarmTimerSession();
        session.startedAtMs = startMs;
        session.activeDurationMs = active;
        session.configuredDurationSeconds = durationSeconds;
        session.minMoney = minMoney;

        for (FarmOreType t : FarmOreType.values()) {
            session.oresMined.put(t, oresMined.getOrDefault(t, 0));
            session.minDrops.put(t, minDrops.getOrDefault(t, 0));
        }

        // Only custom entries with a non-null key and a positive count are stored, with the id
        // converted to its string form.
        if (session.customItems == null) session.customItems = new HashMap<>();
        for (var e : customCount.entrySet()) {
            if (e.getKey() == null) continue;
            int v = e.getValue() == null ? 0 : e.getValue();
            if (v <= 0) continue;
            session.customItems.put(e.getKey().toString(), v);
        }

        // The session is appended before running is cleared, so a failure inside append leaves the
        // timer running.
        FarmTimerHistoryManager.append(session);

        running = false;
        paused = false;

        // Both branches pass a status text to method_7353 and play the finish sound; only the text
        // differs.
        if (mc != null && mc.field_1724 != null) {
            if (aborted) {
                mc.field_1724.method_7353(
                        class_2561.method_43470("§eFarmtimer abgebrochen! §7Gelaufen: " + formatTime(active) + " | Rest: " + formatTime(remainingMs)),
                        true);
                playFinishSound(mc);
            } else {
                mc.field_1724.method_7353(class_2561.method_43470("§aFarmtimer beendet + gespeichert!"), true);
                playFinishSound(mc);
            }
        }
    }

    /**
     * Counting requires the feature, the overlay and block counting all enabled, and the timer
     * running unpaused.
     */
    public void onClientBlockBroken(class_2248 b) {
        if (b == null) return;
        var cfg = HeroBlocksConfigManager.get();
        if (!cfg.enabled || !cfg.farmTimerOverlayEnabled) return;
        if (!running || paused) return;
        if (!cfg.farmTimerCountBlockBreak) return;

        // Erze brechen (Standard)
        if (cfg.farmTimerCountOres) {
            // A block that maps to an ore type is counted as an ore and returns here, so it is
            // never also counted as a custom item.
            FarmOreType type = mapBlockToOreType(b);
            if (type != null) {
                oresMined.put(type, oresMined.getOrDefault(type, 0) + 1);
                // Each broken ore adds at least one drop; with minDropPerOre 4 and a price of 2.5,
                // minMoney grows by 10.0.
                int addDrops = Math.max(1, type.minDropPerOre);
                minDrops.put(type, minDrops.getOrDefault(type, 0) + addDrops);

                double price = getOrePrice(cfg, false, type);
                minMoney += addDrops * price;
                return;
            }
        }

        // Custom: Block abbauen
        if (!cfg.farmTimerCountCustomItems) return;

        // The block list (pickup = false) is used; no selected list means an empty result and
        // nothing is counted.
        List<FarmTimerCustomItem> activeCustom = getActiveCustomItems(cfg, false);
        if (activeCustom.isEmpty()) return;

        // Blocks whose item form is null or class_1802.field_8162 have no id to match and are
        // skipped.
        var asItem = b.method_8389();
        if (asItem == null || asItem == class_1802.field_8162) return;

        class_2960 id = class_7923.field_41178.method_10221(asItem);

        double price = getCustomPrice(activeCustom, id);
        // A negative price means the id is not in the list; a price of 0 still counts the item but
        // adds no money.
        if (price < 0.0) return;

        // Each custom block adds one to its count and its price once to minMoney.
        customCount.put(id, customCount.getOrDefault(id, 0) + 1);
        minMoney += price;
    }

    /**
     * Same gating as block breaking, but keyed on farmTimerCountItemPickup and using the pickup
     * price lists.
     */
    public void onClientItemPickedUp(class_1799 stack) {
        if (stack == null || stack.method_7960()) return;
        var cfg = HeroBlocksConfigManager.get();
        if (!cfg.enabled || !cfg.farmTimerOverlayEnabled) return;
        if (!running || paused) return;
        if (!cfg.farmTimerCountItemPickup) return;

        var item = stack.method_7909();
        // The stack count is taken as at least 1.
        int count = Math.max(1, stack.method_7947());

        // Erze Items aufheben (Standard: nur count)
        if (cfg.farmTimerCountOres) {
            FarmOreType type = mapItemToOreType(item);
            if (type != null) {
                oresMined.put(type, oresMined.getOrDefault(type, 0) + count);

                // Picked-up ore block items are multiplied by minDropPerOre, while drop items
                // count one for one: three ore block items with minDropPerOre 4 add 12, three drop
                // items add 3.
                boolean isOreBlock = type.oreBlockItems != null && type.oreBlockItems.contains(item);
                int addMinDrops = isOreBlock ? (count * Math.max(1, type.minDropPerOre)) : count;
                minDrops.put(type, minDrops.getOrDefault(type, 0) + addMinDrops);

                // The pickup price applies per minimum drop, so the money added is addMinDrops
                // times that price.
                double price = getOrePrice(cfg, true, type);
                minMoney += addMinDrops * price;
                return;
            }
        }

        // Custom Items aufheben
        if (!cfg.farmTimerCountCustomItems) return;

        // Uses the pickup custom list, matched by the stack item's registry id.
        List<FarmTimerCustomItem> activeCustom = getActiveCustomItems(cfg, true);
        if (activeCustom.isEmpty()) return;

        class_2960 id = class_7923.field_41178.method_10221(item);

        double price = getCustomPrice(activeCustom, id);
        if (price < 0.0) return;

        customCount.put(id, customCount.getOrDefault(id, 0) + count);
        minMoney += (count * price);
    }

    // ----------------- Custom List helpers -----------------

    private static de.quasarix.config.FarmTimerCustomList getActiveCustomList(
            de.quasarix.config.HeroBlocksConfig cfg,
            boolean pickup
    ) {
        // Returns null when nothing is selected, the list collection is null or no list id
        // matches, and callers treat null as no custom tracking.
        if (cfg == null) return null;

        // The pickup flag picks both the selected id and the collection of lists it is searched
        // in.
        String selectedId = pickup ? cfg.farmSelectedCustomPickupList : cfg.farmSelectedCustomBlockList;

        // Wenn keine Liste ausgewählt ist, wird das Tracking deaktiviert.
        if (selectedId == null || selectedId.isBlank()) return null;

        List<de.quasarix.config.FarmTimerCustomList> lists = pickup ? cfg.farmCustomPickupLists : cfg.farmCustomBlockLists;
        if (lists == null) return null;

        // The first list whose id matches case-insensitively wins; null entries and entries
        // without an id are skipped.
        for (var l : lists) {
            if (l == null || l.id == null) continue;
            if (l.id.equalsIgnoreCase(selectedId)) return l;
        }

        return null;
    }

    /**
     * Returns the live items list of the selected config list, not a copy, replacing a null items
     * field with a new empty list in the config object.
     */
    private static List<FarmTimerCustomItem> getActiveCustomItems(
            de.quasarix.config.HeroBlocksConfig cfg,
            boolean pickup
    ) {
        var list = getActiveCustomList(cfg, pickup);
        if (list == null) return Collections.emptyList();
        if (list.items == null) list.items = new ArrayList<>();
        return list.items;
    }

    /**
     * Returns -1.0 as a not-found marker; a matching entry's price is clamped to at least 0.
     */
    private static double getCustomPrice(List<FarmTimerCustomItem> list, class_2960 id) {
        if (list == null || list.isEmpty() || id == null) return -1.0;

        String key = id.toString();
        for (var e : list) {
            if (e == null || e.itemId == null) continue;
            // The id is compared as its full string form, ignoring case.
            if (e.itemId.equalsIgnoreCase(key)) {
                return Math.max(0.0, e.price);
            }
        }
        return -1.0;
    }

    // ----------------- mapping helpers -----------------

    private static FarmOreType mapItemToOreType(class_1792 item) {
        // Checks each FarmOreType in declaration order and returns the first whose dropItems or
        // oreBlockItems contains the item.
        if (item == null) return null;
        for (FarmOreType t : FarmOreType.values()) {
            if (t.dropItems != null && t.dropItems.contains(item)) return t;
            if (t.oreBlockItems != null && t.oreBlockItems.contains(item)) return t;
        }
        return null;
    }

    /**
     * Compares the block against fixed block constants for each ore type; any other block yields
     * null and falls through to custom counting.
     */
    private static FarmOreType mapBlockToOreType(class_2248 b) {
        if (b == class_2246.field_10418 || b == class_2246.field_29219) return FarmOreType.COAL;
        if (b == class_2246.field_10212 || b == class_2246.field_29027) return FarmOreType.IRON;
        if (b == class_2246.field_27120 || b == class_2246.field_29221) return FarmOreType.COPPER;
        if (b == class_2246.field_10571 || b == class_2246.field_29026 || b == class_2246.field_23077) return FarmOreType.GOLD;
        if (b == class_2246.field_10080 || b == class_2246.field_29030) return FarmOreType.REDSTONE;
        if (b == class_2246.field_10090 || b == class_2246.field_29028) return FarmOreType.LAPIS;
        if (b == class_2246.field_10442 || b == class_2246.field_29029) return FarmOreType.DIAMOND;
        if (b == class_2246.field_10013 || b == class_2246.field_29220) return FarmOreType.EMERALD;
        if (b == class_2246.field_10213) return FarmOreType.QUARTZ;
        return null;
    }

    // ----------------- tick / hud -----------------

    public void clientTick(class_310 mc) {
        // Expiry is only checked while running unpaused, so a paused timer never ends on its own.
        if (mc == null || mc.field_1724 == null) return;
        var cfg = HeroBlocksConfigManager.get();
        if (!cfg.enabled || !cfg.farmTimerOverlayEnabled) return;
        if (!running || paused) return;

        // Once remaining time reaches 0, the session is saved and the timer stops within the same
        // tick.
        if (getRemainingMs() <= 0L) {
            stopAndSave(mc);
        }
    }

    /**
     * Draws when the overlay is enabled and either the timer runs or farmTimerShowWhenIdle is set;
     * size, position and text scale come from config.
     */
    public void renderHud(class_332 gg, class_9779 deltaTracker) {
        var cfg = HeroBlocksConfigManager.get();
        if (!cfg.enabled || !cfg.farmTimerOverlayEnabled) return;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1772 == null) return;

        boolean shouldShow = true;
        if (!running) {
            shouldShow = cfg.farmTimerShowWhenIdle;
        }
        if (!shouldShow) return;

        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();

        // Width and height are fractions of the scaled screen size; with sw 400 and farmTimerHudW
        // 0.3, w is 120, then raised to the 160 minimum.
        int w = (int) Math.round(cfg.farmTimerHudW * sw);
        int h = (int) Math.round(cfg.farmTimerHudH * sh);
        w = Math.max(160, Math.min(sw, w));
        h = Math.max(90, Math.min(sh, h));

        int x = (int) Math.round(cfg.farmTimerHudX * sw);
        int y = (int) Math.round(cfg.farmTimerHudY * sh);
        // Keeps the box on screen: with sw 400, w 160 and farmTimerHudX 0.9, x goes from 360 down
        // to 240.
        x = Math.max(0, Math.min(sw - w, x));
        y = Math.max(0, Math.min(sh - h, y));

        // Forces full alpha on the configured color, so a color given without alpha still shows.
        int textCol = cfg.farmTimerHudTextColor | 0xFF000000;
        float scale = cfg.farmTimerHudTextScale;
        // Text scale is clamped to the range 0.5 to 2.0.
        if (scale < 0.5f) scale = 0.5f;
        if (scale > 2.0f) scale = 2.0f;
        int padPx = 6;

        // The background is drawn before the clip region and transform, in unscaled screen
        // coordinates.
        HudBackground.draw(gg, x, y, w, h, cfg.farmTimerHudBackgroundColor, cfg.farmTimerHudBackgroundAlpha);

        class_327 font = mc.field_1772;

        // Clip innerhalb box
        gg.method_44379(x, y, x + w, y + h);

        // Every early return comes before this push, so the push/pop and the clip calls stay
        // paired for each draw.
        Matrix3x2fStack pose = gg.method_51448();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale, scale);

        // Positions below are in scaled units; at scale 1.5 the 6-pixel padding becomes floor(6 /
        // 1.5) = 4, with 2 as the floor.
        int pad = Math.max(2, (int) Math.floor(6.0f / scale));
        // maxY and maxX are the usable box size in scaled units after removing padPx; every draw
        // helper stops before maxY.
        int maxY = (int) Math.floor((h - padPx) / scale);
        int maxX = (int) Math.floor((w - padPx) / scale);
        int cy = pad;

        // Titel
        cy = drawLine(font, gg, class_2561.method_43470("Farmtimer"), pad, cy, textCol, maxX - pad * 2, maxY, true);
        cy += 2;

        // Status
        String timeText;
        // Idle, paused and running each get their own status line; only running shows the
        // remaining time as mm:ss.
        if (!running) timeText = "Status: Bereit";
        else if (paused) timeText = "Status: Pause";
        else timeText = "Zeit: " + formatTime(getRemainingMs());

        cy = drawLine(font, gg, class_2561.method_43470(timeText), pad, cy, textCol, maxX - pad * 2, maxY, false);
        cy += 2;

        // Quelle
        String sourceText = buildSourceText(cfg);
        cy = drawLine(font, gg, class_2561.method_43470(sourceText), pad, cy, textCol, maxX - pad * 2, maxY, false);
        cy += 4;

        // Icons + Anzeige
        int iconSize = 16;
        int iconGap = 4;
        int lineH = 18;

        // Counter lines appear only while running, and ore or custom rows with a count of 0 are
        // skipped.
        if (running) {
            // Erze-Übersicht (nur wenn aktiv)
            if (cfg.farmTimerCountOres) {
                for (FarmOreType t : FarmOreType.values()) {
                    // Stops adding rows once a full 18-unit row would no longer fit.
                    if (cy + lineH >= maxY) break;

                    int v = oresMined.getOrDefault(t, 0);
                    if (v <= 0) continue;

                    class_1799 icon = iconFor(t);
                    String line = t.displayName + ": " + v;
                    cy = drawLineWithIcon(font, gg, icon, class_2561.method_43470(line), pad, cy, textCol, maxX - pad * 2, maxY, iconSize, iconGap, lineH);
                }
            }

            // Custom-Liste Übersicht (nur wenn aktiv)
            if (cfg.farmTimerCountCustomItems) {
                // The displayed custom list follows the pickup setting: the pickup list when
                // pickup counting is on, else the block list.
                boolean pickup = cfg.farmTimerCountItemPickup;
                List<FarmTimerCustomItem> activeCustom = getActiveCustomItems(cfg, pickup);

                if (!activeCustom.isEmpty()) {
                    for (var e : activeCustom) {
                        if (cy + lineH >= maxY) break;
                        if (e == null || e.itemId == null) continue;

                        // Entries whose id string does not parse are skipped, as are those never
                        // counted.
                        class_2960 id = class_2960.method_12829(e.itemId);
                        if (id == null) continue;

                        int v = customCount.getOrDefault(id, 0);
                        if (v <= 0) continue;

                        // Unknown ids fall back to class_1802.field_8162, and in that case
                        // class_1802.field_8077 serves as the icon.
                        class_1792 item = class_7923.field_41178.method_17966(id).orElse(class_1802.field_8162);
                        class_1799 icon = (item != null && item != class_1802.field_8162) ? new class_1799(item) : new class_1799(class_1802.field_8077);

                        // lesbar: item name, sonst id
                        String name = icon.method_7964().getString();
                        // A blank display name falls back to the id string.
                        if (name == null || name.isBlank()) name = id.toString();

                        String line = name + ": " + v;
                        cy = drawLineWithIcon(font, gg, icon, class_2561.method_43470(line), pad, cy, textCol, maxX - pad * 2, maxY, iconSize, iconGap, lineH);
                    }
                }
            }

            cy += 2;
            // The money line is drawn only if its 10-unit line still fits.
            if (cy + 10 < maxY) {
                cy = drawLine(font, gg, class_2561.method_43470("Mind. Geld: " + formatMoney(minMoney) + " Mark"), pad, cy, textCol, maxX - pad * 2, maxY, false);
            }
        } else {
            cy = drawLine(font, gg, class_2561.method_43470("Timer ist aus"), pad, cy, textCol, maxX - pad * 2, maxY, false);
        }

        // The latest saved sessions (newest first), with date and money as the history screen shows them.
        if (cfg.farmTimerShowHistoryOverlay) {
            // Shows up to farmTimerHistoryLines sessions, fewer when the history is shorter;
            // drawLine skips lines beyond maxY.
            List<FarmTimerSession> history = FarmTimerHistoryManager.getAll();
            for (int i = 0; i < Math.min(cfg.farmTimerHistoryLines, history.size()); i++) {
                FarmTimerSession s = history.get(i);
                String line = FarmTimerHistoryScreen.fmtDate(s.startedAtMs) + ": " + formatMoney(s.minMoney) + " Mark";
                cy = drawLine(font, gg, class_2561.method_43470(line), pad, cy, textCol, maxX - pad * 2, maxY, false);
            }
        }

        // Undoes the transform and the clip opened above, in reverse order.
        pose.popMatrix();
        gg.method_44380();
    }

    /**
     * Maps each ore type to a fixed item stack for its HUD icon; null gets class_1799.field_8037.
     */
    private static class_1799 iconFor(FarmOreType t) {
        if (t == null) return class_1799.field_8037;
        return switch (t) {
            case COAL -> new class_1799(class_1802.field_8713);
            case IRON -> new class_1799(class_1802.field_33400);
            case COPPER -> new class_1799(class_1802.field_33401);
            case GOLD -> new class_1799(class_1802.field_33402);
            case REDSTONE -> new class_1799(class_1802.field_8725);
            case LAPIS -> new class_1799(class_1802.field_8759);
            case DIAMOND -> new class_1799(class_1802.field_8477);
            case EMERALD -> new class_1799(class_1802.field_8687);
            case QUARTZ -> new class_1799(class_1802.field_8155);
        };
    }

    // ----------------- helpers -----------------

    private long getActiveElapsedMs() {
        // Active time is wall time since start minus all pauses, including a pause still running.
        long now = System.currentTimeMillis();
        // Example: started at 0, a finished 5000 ms pause and now = 20000 gives 15000 ms active.
        long pausedNow = paused ? (now - pauseStartMs) : 0L;
        long pausedTotal = pausedAccumMs + Math.max(0L, pausedNow);
        return Math.max(0L, now - startMs - pausedTotal);
    }

    private long getRemainingMs() {
        // Remaining time never goes below 0, so callers can test for <= 0 to detect expiry.
        long total = (long) durationSeconds * 1000L;
        long elapsed = getActiveElapsedMs();
        return Math.max(0L, total - elapsed);
    }

    /**
     * Whole seconds only, minutes not wrapped: 125000 ms gives "02:05" and 3725000 ms gives
     * "62:05".
     */
    private static String formatTime(long ms) {
        long s = ms / 1000L;
        long min = s / 60L;
        long sec = s % 60L;
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Describes which counting sources are enabled for the HUD source line.
     */
    private static String buildSourceText(HeroBlocksConfig cfg) {
        boolean ores = cfg.farmTimerCountOres;
        boolean custom = cfg.farmTimerCountCustomItems;
        if (ores && custom) return "Quelle: Erze + Custom";
        if (ores) return "Quelle: Nur Erze";
        if (custom) return "Quelle: Nur Custom";
        return "Quelle: (nichts aktiv)";
    }

    /**
     * German locale gives a decimal comma and no grouping: 1234.5 becomes "1234,50".
     */
    private static String formatMoney(double v) {
        return String.format(Locale.GERMANY, "%.2f", v);
    }

    private static int drawLine(class_327 font, class_332 gg, class_2561 comp, int x, int y, int col, int width, int maxY, boolean shadow) {
        List<class_5481> wrapped = font.method_1728(comp, Math.max(10, width));
        int cy = y;
        for (class_5481 seq : wrapped) {
            if (cy + 10 >= maxY) break;
            gg.method_51430(font, seq, x, cy, col, shadow);
            cy += 10;
        }
        return cy;
    }

    /**
     * Same as drawLine, but with an icon at the left and rows lineH units apart; the returned y is
     * where the next row starts.
     */
    private static int drawLineWithIcon(class_327 font, class_332 gg, class_1799 icon, class_2561 comp,
                                        int x, int y, int col, int width, int maxY, int iconSize, int iconGap, int lineH) {
        // Only the first wrapped line is shifted right past the icon; later lines start at x.
        int textX = x + iconSize + iconGap;

        if (icon != null && !icon.method_7960()) {
            gg.method_51427(icon, x, y);
            gg.method_51431(font, icon, x, y);
        }

        // The wrap width leaves room for the icon and gap, but never drops below 10.
        int wrapW = Math.max(10, width - (iconSize + iconGap));
        List<class_5481> wrapped = font.method_1728(comp, wrapW);

        int cy = y;
        boolean first = true;
        for (class_5481 seq : wrapped) {
            if (cy + lineH >= maxY) break;

            int drawX = first ? textX : x;
            // The 4-unit offset centers 10-unit text inside the 18-unit row beside the 16-unit
            // icon.
            gg.method_51430(font, seq, drawX, cy + 4, col, false);
            cy += lineH;
            first = false;
        }

        return cy;
    }

    /**
     * Plays only when the finish sound is enabled in config.
     */
    private void playFinishSound(class_310 mc) {
        var cfg = HeroBlocksConfigManager.get();
        if (!cfg.farmTimerFinishSoundEnabled) return;
        playSoundById(mc, cfg.farmTimerFinishSoundId, cfg.farmTimerFinishSoundVolume);
    }

    /**
     * Unresolvable ids produce an error text passed to method_7353 instead of a sound; volume is
     * clamped to 0.0 to 2.0 and pitch stays 1.0.
     */
    public static void playSoundById(class_310 mc, String soundId, float volume) {
        if (mc == null || mc.field_1724 == null) return;

        class_3414 ev = resolveSound(soundId);
        if (ev == null) {
            mc.field_1724.method_7353(class_2561.method_43470("§cSound nicht gefunden: §7" + soundId), true);
            return;
        }

        float vol = Math.max(0.0f, Math.min(2.0f, volume));
        mc.field_1724.method_5783(ev, vol, 1.0f);
    }

    /**
     * Trims the input, adds the "minecraft:" namespace when none is given, and looks the id up in
     * the class_7923.field_41172 registry, returning null on any failure.
     */
    private static class_3414 resolveSound(String input) {
        if (input == null) return null;
        String s = input.trim();
        if (s.isEmpty()) return null;

        // So "entity.player.levelup" is resolved as "minecraft:entity.player.levelup".
        if (!s.contains(":")) s = "minecraft:" + s;

        class_2960 id = class_2960.method_12829(s);
        if (id == null) return null;

        return class_7923.field_41172.method_17966(id).orElse(null);
    }

    // ---------------- Preisquellen (Custom / Standard) ----------------

    private static double getOrePrice(de.quasarix.config.HeroBlocksConfig cfg, boolean pickup, FarmOreType t) {
        // A price in the selected custom list, keyed by the ore type's enum name such as "IRON",
        // overrides the config default and is clamped to at least 0.
        var list = getActiveCustomList(cfg, pickup);
        if (list != null && list.orePrices != null) {
            Double v = list.orePrices.get(t.name());
            if (v != null) return Math.max(0.0, v);
        }

        // Without an override, the pickup flag chooses between the pickup price and the
        // block-break price for the ore type.
        return switch (t) {
            case COAL -> pickup ? cfg.farmPickupPriceCoal : cfg.farmPriceCoal;
            case IRON -> pickup ? cfg.farmPickupPriceIron : cfg.farmPriceIron;
            case COPPER -> pickup ? cfg.farmPickupPriceCopper : cfg.farmPriceCopper;
            case GOLD -> pickup ? cfg.farmPickupPriceGold : cfg.farmPriceGold;
            case REDSTONE -> pickup ? cfg.farmPickupPriceRedstone : cfg.farmPriceRedstone;
            case LAPIS -> pickup ? cfg.farmPickupPriceLapis : cfg.farmPriceLapis;
            case DIAMOND -> pickup ? cfg.farmPickupPriceDiamond : cfg.farmPriceDiamond;
            case EMERALD -> pickup ? cfg.farmPickupPriceEmerald : cfg.farmPriceEmerald;
            case QUARTZ -> pickup ? cfg.farmPickupPriceQuartz : cfg.farmPriceQuartz;
        };
    }
}
