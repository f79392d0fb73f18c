/*
 * Runs a client-side crawl of connected shulker boxes whose menus carry the title ME_TITLE, adds
 * up their first 27 slots into shared item tables and hands those to QDriveNetworkScreen. All
 * state is static and governed by one Mode. startFromLastUsed seeds a breadth-first queue, tick
 * opens one box at a time and waits for onHiddenContainerScreen to capture its menu, and
 * handlePendingContainer reads it, closes it and moves on. requestRefreshFromSound re-reads single
 * known nodes while the network screen stays open, and requestTake opens the slot with the largest
 * recorded amount and clicks it. Data changes bump dataVersion.
 */
package de.quasarix.feature.qdrive;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2480;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_465;

@Environment(EnvType.CLIENT)
public class MeStorageController {
    /**
     * Exact title a captured menu must have to count as a network node; any other container is
     * closed without being read.
     */
    private static final String ME_TITLE = "ME Storage";
    /**
     * Cap on probed, which includes the root and every queued shulker; the position that reaches
     * the cap is marked probed but never queued.
     */
    private static final int LIMIT_SHULKERS = 128;

    /**
     * A menu is read on its first handled tick, or on the second if its first 27 slots still look
     * empty, giving late slot contents one extra tick.
     */
    private static final int MIN_SETTLE_TICKS = 1;
    private static final int MAX_SETTLE_TICKS = 2;
    /**
     * Ticks spent waiting for an expected box before it is given up; during a scan or refresh
     * nothing else is opened meanwhile.
     */
    private static final int OPEN_TIMEOUT_TICKS = 22;
    /**
     * nextOpenCooldownTicks draws from BASE to BASE + JITTER inclusive, so 1 or 2 ticks pass
     * between opens.
     */
    private static final int OPEN_INTERVAL_BASE_TICKS = 1;
    private static final int OPEN_INTERVAL_JITTER_TICKS = 1;

    @Environment(EnvType.CLIENT)
    private enum Mode { IDLE, SCANNING, TAKING, REFRESHING }
    private static final Random RNG = new Random();

    // --- Refresh requests; processed one-at-a-time while NOT scanning ---
    private static final Deque<class_2338> refreshQueue = new ArrayDeque<>();
    /**
     * Mirror of refreshQueue's contents, so a position waits in the queue at most once.
     */
    private static final Set<class_2338> refreshQueued = new HashSet<>();
    /**
     * clientTickCounter value of each position's last request that passed the range check, used to
     * drop repeats within REFRESH_MIN_COOLDOWN_TICKS.
     */
    private static final Map<class_2338, Integer> refreshLastRequestTick = new HashMap<>();

    /**
     * Counts the ticks on which tick got past its null guards; only the refresh cooldown reads it.
     */
    private static int clientTickCounter = 0;

    /**
     * Screen captured when a refresh or take starts; safeCloseContainer and the end of a take show
     * it again.
     */
    private static class_437 keepScreen = null;
    public static boolean shouldKeepScreen() { return keepScreen != null && (mode == Mode.TAKING || mode == Mode.REFRESHING); }

    private static Mode mode = Mode.IDLE;
    private static QDriveScanLoadingScreen loadingScreen = null;

    /**
     * Box the last scan started from; startFromLastUsed reuses the cached result when asked again
     * at this same box.
     */
    private static class_2338 rootPos = null;
    /**
     * Scan frontier; probed holds every position ever queued, the root included, so no box is
     * queued twice, and meNodes keeps nodes in discovery order.
     */
    private static final Deque<class_2338> toProbe = new ArrayDeque<>();
    private static final Set<class_2338> probed = new HashSet<>();
    private static final Set<class_2338> meNodes = new LinkedHashSet<>();

    /**
     * Box whose menu is awaited; while set, scanning and refreshing open nothing else until its
     * menu arrives or OPEN_TIMEOUT_TICKS pass.
     */
    private static class_2338 expectedOpen = null;
    private static int expectedWaitTicks = 0;
    private static int openCooldownTicks = 0;

    /**
     * Menu captured by onHiddenContainerScreen, kept until handlePendingContainer has read it;
     * later menus are ignored until then.
     */
    private static class_1703 pendingMenu = null;
    private static String pendingTitle = null;
    private static int settleTicks = 0;

    /**
     * Per item: total amount, every slot holding it and one sample stack; perShulkerCounts keeps
     * each box's share so a refresh or take can subtract exactly that box.
     */
    private static final Map<ItemKey, Integer> totals = new HashMap<>();
    private static final Map<ItemKey, List<SourceSlot>> sources = new HashMap<>();
    private static final Map<ItemKey, class_1799> samples = new HashMap<>();
    private static final Map<class_2338, Map<ItemKey, Integer>> perShulkerCounts = new HashMap<>();

    /**
     * Slot chosen by requestTake and its key, kept until the box's menu is handled or the take
     * times out.
     */
    private static SourceSlot pendingTake = null;
    private static ItemKey pendingTakeKey = null;

    /**
     * A sound is ignored when the player is more than 15.0 from the box centre; squared to compare
     * directly with method_5707.
     */
    private static final double REFRESH_MAX_RANGE = 15.0;
    private static final double REFRESH_MAX_RANGE_SQR = REFRESH_MAX_RANGE * REFRESH_MAX_RANGE;
    private static final int REFRESH_MIN_COOLDOWN_TICKS = 6; // ~0.3s

    /**
     * Incremented on each data change and on cancel, restart and finish, so readers can compare
     * versions to notice changes.
     */
    private static int dataVersion = 0;
    public static int getDataVersion() { return dataVersion; }
    private static void bumpDataVersion() { dataVersion++; }

    /**
     * Same test as isScanActive: with four modes, any mode but IDLE hides container screens.
     */
    public static boolean isHidingContainerScreens() {
        return mode == Mode.SCANNING || mode == Mode.TAKING || mode == Mode.REFRESHING;
    }

    /** True während Scan/Take/Refresh. */
    public static boolean isScanActive() {
        return mode == Mode.SCANNING || mode == Mode.TAKING || mode == Mode.REFRESHING;
    }

    /**
     * Keeps the menu and title of a hidden container screen for handlePendingContainer and, during
     * a scan, puts the loading screen back in its place.
     */
    public static void onHiddenContainerScreen(class_465<?> screen) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return;

        // waehrend Scan/Take/Refresh nur das ERSTE (versteckte) Container-Menue uebernehmen
        if (pendingMenu != null) return;

        pendingMenu = screen.method_17577();
        pendingTitle = screen.method_25440().getString();
        settleTicks = 0;

        if (loadingScreen != null && mode == Mode.SCANNING) client.method_1507(loadingScreen);
    }

    /**
     * Starts a scan at the last used shulker, or at the targeted block if none was recorded;
     * either must be a class_2480 block. The first box opens at once instead of on the next tick.
     */
    public static void startFromLastUsed(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;
        if (mode != Mode.IDLE) return;

        class_2338 pos = LastUseTracker.getLastShulkerPos();
        if (pos == null) pos = getLookedAtBlockPos(client);
        if (pos == null) {
            client.field_1724.method_7353(class_2561.method_43470("Keine Shulker anvisiert."), true);
            return;
        }

        if (!(client.field_1687.method_8320(pos).method_26204() instanceof class_2480)) {
            client.field_1724.method_7353(class_2561.method_43470("Das ist keine Shulker."), true);
            return;
        }

        // With method_5715 true, the same root and a non-empty totals, the last result is shown
        // again and no block is opened.
        boolean quickOpen = client.field_1724.method_5715();
        if (quickOpen && rootPos != null && rootPos.equals(pos) && !totals.isEmpty()) {
            client.method_1507(new QDriveNetworkScreen(
                    class_2561.method_43470("ME Network"), totals, samples, sources, new ArrayList<>(meNodes)
            ));
            return;
        }

        loadingScreen = new QDriveScanLoadingScreen();
        client.method_1507(loadingScreen);

        restartScan(pos);

        // restartScan leaves only the root in toProbe, so this pops it; the cooldown set here
        // delays tick's next step.
        expectedOpen = toProbe.pollFirst();
        if (expectedOpen != null) {
            expectedWaitTicks = 0;
            openCooldownTicks = nextOpenCooldownTicks();
            openBlock(client, expectedOpen);
        }
    }

    /**
     * Drops all scan, refresh and take state and every collected table, returning to IDLE; rootPos
     * stays, but with totals empty the quick reopen in startFromLastUsed cannot fire.
     */
    public static void cancelScan() {
        mode = Mode.IDLE;
        expectedOpen = null;
        expectedWaitTicks = 0;
        openCooldownTicks = 0;
        pendingMenu = null;
        pendingTitle = null;
        settleTicks = 0;
        toProbe.clear();
        probed.clear();
        meNodes.clear();
        totals.clear();
        sources.clear();
        samples.clear();
        pendingTake = null;
        pendingTakeKey = null;
        refreshQueue.clear();
        refreshQueued.clear();
        refreshLastRequestTick.clear();
        perShulkerCounts.clear();
        loadingScreen = null;
        keepScreen = null;
        bumpDataVersion();
    }

    /**
     * Turns a sound position into a refresh request for one known node. It acts only while
     * QDriveNetworkScreen is shown and no scan or take runs, and drops requests for the box being
     * refreshed now, unknown boxes, boxes out of range and repeats within the cooldown.
     */
    public static void requestRefreshFromSound(double x, double y, double z) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;
        if (!(client.field_1755 instanceof QDriveNetworkScreen)) return;
        if (mode == Mode.SCANNING || mode == Mode.TAKING) return;

        // Sound-Position auf Blockkoordinate abrunden; resolveShulkerPos sucht
        // danach in der Umgebung nach einer Shulker.
        class_2338 approx = new class_2338((int)Math.floor(x), (int)Math.floor(y), (int)Math.floor(z));

        class_2338 pos = resolveShulkerPos(client, approx);
        if (pos == null) return;
        if (mode == Mode.REFRESHING && expectedOpen != null && expectedOpen.equals(pos)) return;
        if (!meNodes.contains(pos)) return;

        double distSqr;
        try {
            distSqr = client.field_1724.method_5707(class_243.method_24953(pos));
        } catch (Throwable t) {
            return;
        }
        if (distSqr > REFRESH_MAX_RANGE_SQR) return;

        // The default -999999 lets a first request always pass; a request at tick 100 after one at
        // tick 97 gives 3 < 6 and is dropped. The tick is stored before the duplicate check, so a
        // request for an already queued box still restarts its cooldown.
        int last = refreshLastRequestTick.getOrDefault(pos, -999999);
        if (clientTickCounter - last < REFRESH_MIN_COOLDOWN_TICKS) return;
        refreshLastRequestTick.put(pos, clientTickCounter);

        if (!refreshQueued.add(pos)) return;
        refreshQueue.addLast(pos);

        // While another refresh runs, the position just waits; tickRefreshing drains the queue.
        if (mode == Mode.IDLE) startRefresh(client);
    }

    /**
     * Advances the state machine once per call. An idle controller with queued refreshes starts
     * one while QDriveNetworkScreen is shown, and leaving that screen aborts the refresh and
     * discards the queue. A scan handles a captured menu first, then waits out the cooldown, then
     * waits for the expected box, else opens the next loaded shulker from toProbe, and finishes
     * when none is left.
     */
    public static void tick(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;

        clientTickCounter++;

        if (mode == Mode.IDLE) {
            if (client.field_1755 instanceof QDriveNetworkScreen && !refreshQueue.isEmpty()) {
                startRefresh(client);
            }
        }

        // Only the queue and open state are reset; collected data and refreshLastRequestTick
        // survive.
        if (mode == Mode.REFRESHING && !(client.field_1755 instanceof QDriveNetworkScreen)) {
            mode = Mode.IDLE;
            expectedOpen = null;
            expectedWaitTicks = 0;
            openCooldownTicks = 0;
            pendingMenu = null;
            pendingTitle = null;
            settleTicks = 0;
            refreshQueue.clear();
            refreshQueued.clear();
            keepScreen = null;
            return;
        }

        if (mode == Mode.TAKING) {
            // A box that does not open (broken, out of reach) ends the take after the open timeout.
            if (pendingMenu == null && ++expectedWaitTicks > OPEN_TIMEOUT_TICKS) {
                mode = Mode.IDLE;
                expectedWaitTicks = 0;
                pendingTake = null;
                pendingTakeKey = null;
                keepScreen = null;
                return;
            }
            handlePendingContainer(client);
            return;
        }

        if (mode == Mode.REFRESHING) {
            tickRefreshing(client);
            return;
        }

        if (mode != Mode.SCANNING) return;

        if (pendingMenu != null) {
            handlePendingContainer(client);
            return;
        }

        if (openCooldownTicks > 0) {
            openCooldownTicks--;
            return;
        }

        if (expectedOpen != null) {
            expectedWaitTicks++;
            // A timed-out box is skipped: it never joins meNodes and its neighbours are not
            // explored.
            if (expectedWaitTicks > OPEN_TIMEOUT_TICKS) {
                expectedOpen = null;
                expectedWaitTicks = 0;
            }
            return;
        }

        while (!toProbe.isEmpty()) {
            class_2338 next = toProbe.pollFirst();
            if (next == null) break;
            // Positions failing method_22340 or no longer holding a class_2480 block are dropped;
            // as they stay in probed, they are never retried.
            if (!client.field_1687.method_22340(next)) continue;
            if (!(client.field_1687.method_8320(next).method_26204() instanceof class_2480)) continue;

            expectedOpen = next;
            expectedWaitTicks = 0;
            openCooldownTicks = nextOpenCooldownTicks();
            openBlock(client, expectedOpen);
            return;
        }

        finishScan(client);
    }

    /**
     * Enters REFRESHING and saves the current screen for safeCloseContainer; tickRefreshing runs
     * at once so the first box can open in this tick.
     */
    private static void startRefresh(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;
        if (mode != Mode.IDLE) return;
        if (refreshQueue.isEmpty()) return;

        keepScreen = client.field_1755;
        mode = Mode.REFRESHING;
        expectedOpen = null;
        expectedWaitTicks = 0;

        tickRefreshing(client);
    }

    /**
     * Same wait sequence as the scan branch of tick, but draws from refreshQueue and accepts only
     * loaded shulkers still in meNodes; an empty queue returns to IDLE and releases keepScreen.
     */
    private static void tickRefreshing(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;

        if (pendingMenu != null) {
            handlePendingContainer(client);
            return;
        }

        if (openCooldownTicks > 0) {
            openCooldownTicks--;
            return;
        }

        if (expectedOpen != null) {
            expectedWaitTicks++;
            if (expectedWaitTicks > OPEN_TIMEOUT_TICKS) {
                expectedOpen = null;
                expectedWaitTicks = 0;
            }
            return;
        }

        while (!refreshQueue.isEmpty()) {
            class_2338 next = refreshQueue.pollFirst();
            // Removed from refreshQueued before the checks, so a skipped position can be requested
            // again.
            refreshQueued.remove(next);
            if (next == null) continue;
            if (!client.field_1687.method_22340(next)) continue;
            if (!(client.field_1687.method_8320(next).method_26204() instanceof class_2480)) continue;
            if (!meNodes.contains(next)) continue;

            expectedOpen = next;
            expectedWaitTicks = 0;
            openCooldownTicks = nextOpenCooldownTicks();
            openBlock(client, expectedOpen);
            return;
        }

        mode = Mode.IDLE;
        expectedOpen = null;
        expectedWaitTicks = 0;
        openCooldownTicks = 0;
        keepScreen = null;
    }

    /**
     * Reads a captured menu once it has settled, then acts per mode: a scan records an ME node and
     * queues its neighbours, a refresh replaces one box's counts, a take clicks the chosen slot
     * and returns to IDLE. Afterwards the capture is cleared and a new open cooldown starts.
     */
    private static void handlePendingContainer(class_310 client) {
        if (pendingMenu == null) return;

        settleTicks++;

        boolean hasAny = hasAnyItemInFirst27(pendingMenu);

        if (settleTicks < MIN_SETTLE_TICKS) return;
        if (!hasAny && settleTicks < MAX_SETTLE_TICKS) return;

        // A menu that arrives after its box timed out finds expectedOpen null and is only cleared,
        // neither read nor closed.
        if (mode == Mode.SCANNING && expectedOpen != null) {
            if (ME_TITLE.equals(pendingTitle)) {
                meNodes.add(expectedOpen);
                collectFromMeMenu(pendingMenu, expectedOpen);
                enqueueNeighborShulkers(client, expectedOpen);
            }
            safeCloseContainer(client);
            expectedOpen = null;
            expectedWaitTicks = 0;
        }

        if (mode == Mode.REFRESHING && expectedOpen != null) {
            if (ME_TITLE.equals(pendingTitle)) {
                refreshOneShulker(pendingMenu, expectedOpen);
            }
            safeCloseContainer(client);
            expectedOpen = null;
            expectedWaitTicks = 0;
        }

        // The click uses the menu's field_7763, the chosen slot index, button 0 and
        // class_1713.field_7790; a title mismatch skips both the click and the local withdraw, yet
        // still ends the take.
        if (mode == Mode.TAKING && pendingTake != null && pendingTakeKey != null) {
            if (ME_TITLE.equals(pendingTitle) && client.field_1761 != null) {
                client.field_1761.method_2906(
                        pendingMenu.field_7763,
                        pendingTake.slotIndex(),
                        0,
                        class_1713.field_7790,
                        client.field_1724
                );

                // Lokale Zaehler sofort um die entnommene Menge verringern
                applyLocalWithdraw();
            }

            safeCloseContainer(client);

            pendingTake = null;
            pendingTakeKey = null;

            mode = Mode.IDLE;
            bumpDataVersion();

            // Shown again after the close, so the screen the take started from returns.
            if (keepScreen != null) {
                try { client.method_1507(keepScreen); } catch (Throwable ignored) {}
            }
            keepScreen = null;
        }

        pendingMenu = null;
        pendingTitle = null;
        settleTicks = 0;

        // During a scan the loading screen replaces whatever the close left shown.
        if (mode == Mode.SCANNING && loadingScreen != null) client.method_1507(loadingScreen);

        openCooldownTicks = nextOpenCooldownTicks();
    }

    /**
     * Checks slots 0 to 26, fewer if the menu has fewer slots, treating null or method_7960 stacks
     * as empty.
     */
    private static boolean hasAnyItemInFirst27(class_1703 menu) {
        int limit = Math.min(27, menu.field_7761.size());
        for (int i = 0; i < limit; i++) {
            class_1799 st = menu.method_7611(i).method_7677();
            if (st != null && !st.method_7960()) return true;
        }
        return false;
    }

    /**
     * Clears every table and queue, refresh history included, and seeds the frontier with the
     * root, marked probed so neighbours cannot queue it again.
     */
    private static void restartScan(class_2338 root) {
        rootPos = root;
        mode = Mode.SCANNING;

        toProbe.clear();
        probed.clear();
        meNodes.clear();

        totals.clear();
        sources.clear();
        samples.clear();
        perShulkerCounts.clear();

        refreshQueue.clear();
        refreshQueued.clear();
        refreshLastRequestTick.clear();

        pendingMenu = null;
        pendingTitle = null;
        settleTicks = 0;
        expectedOpen = null;
        expectedWaitTicks = 0;

        toProbe.add(root);
        probed.add(root);

        bumpDataVersion();
    }

    /**
     * The maps passed are the controller's own instances; meNodes goes as a new ArrayList.
     */
    private static void finishScan(class_310 client) {
        mode = Mode.IDLE;
        loadingScreen = null;

        bumpDataVersion();

        client.method_1507(new QDriveNetworkScreen(
                class_2561.method_43470("ME Network"),
                totals,
                samples,
                sources,
                new ArrayList<>(meNodes)
        ));
    }

    /**
     * Queues each loaded, unprobed class_2480 block among the 26 positions around center, in dx,
     * dy, dz order; diagonals count, so boxes touching only at an edge or corner join the network.
     */
    private static void enqueueNeighborShulkers(class_310 client, class_2338 center) {
        if (client.field_1687 == null) return;
        int r = 1; // 3x3x3
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    class_2338 np = center.method_10069(dx, dy, dz);
                    if (probed.contains(np)) continue;
                    if (!client.field_1687.method_22340(np)) continue;
                    if (!(client.field_1687.method_8320(np).method_26204() instanceof class_2480)) continue;

                    probed.add(np);
                    // Checked after the add: with 127 probed, the next find makes 128 and returns
                    // without queueing it.
                    if (probed.size() >= LIMIT_SHULKERS) return;
                    toProbe.addLast(np);
                }
            }
        }
    }

    /**
     * Adds one box's first 27 slots to the shared tables and stores the box's own counts,
     * replacing any previous entry without subtracting it, so a re-read must first remove the old
     * share as refreshOneShulker does. Amounts come from tryParseLeadingAmount, or 1 when that
     * gives 0 or less.
     */
    private static void collectFromMeMenu(class_1703 menu, class_2338 shulkerPos) {
        Map<ItemKey, Integer> perBox = new HashMap<>();
        int limit = Math.min(27, menu.field_7761.size());
        for (int i = 0; i < limit; i++) {
            class_1799 st = menu.method_7611(i).method_7677();
            if (st == null || st.method_7960()) continue;

            int amount = tryParseLeadingAmount(st);
            if (amount <= 0) amount = 1;

            ItemKey key = ItemKey.of(st);

            perBox.put(key, perBox.getOrDefault(key, 0) + amount);
            totals.put(key, totals.getOrDefault(key, 0) + amount);

            sources.computeIfAbsent(key, k -> new ArrayList<>())
                    .add(new SourceSlot(shulkerPos, i, amount));

            // The first stack seen for a key stays its sample; later stacks do not replace it.
            samples.putIfAbsent(key, st.method_7972());
        }
        perShulkerCounts.put(shulkerPos, perBox);
        bumpDataVersion();
    }

    /**
     * Starts a take from the slot with the largest recorded amount, ties going to the earliest
     * slot listed; the box opens now and tick completes the take.
     */
    public static void requestTake(ItemKey key) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return;

        // One container at a time: a take during a scan, refresh or another take would click the
        // captured menu of another box.
        if (mode != Mode.IDLE) return;

        List<SourceSlot> list = sources.get(key);
        if (list == null || list.isEmpty()) return;

        SourceSlot best = list.get(0);
        for (SourceSlot s : list) if (s.amount() > best.amount()) best = s;

        // Saved so handlePendingContainer can show this screen again once the box is closed.
        keepScreen = client.field_1755;

        pendingTake = best;
        pendingTakeKey = key;

        mode = Mode.TAKING;
        expectedWaitTicks = 0;
        openBlock(client, pendingTake.shulkerPos());
    }

    /**
     * Subtracts the taken amount from totals, the source slot and the box's counts without
     * re-reading the box. The amount is the smaller of the slot's amount and the sample's
     * method_7914, or 64 without a sample: a slot listed with 200 whose sample yields 64 drops to
     * 136. A total at zero or below removes the key's sample and sources too.
     */
    private static void applyLocalWithdraw() {
        if (pendingTake == null || pendingTakeKey == null) return;

        class_1799 sample = samples.get(pendingTakeKey);
        int maxStack = 64;
        if (sample != null) {
            try { maxStack = sample.method_7914(); } catch (Throwable ignored) {}
        }

        int removed = Math.min(maxStack, pendingTake.amount());
        if (removed <= 0) return;

        int newTotal = totals.getOrDefault(pendingTakeKey, 0) - removed;
        if (newTotal <= 0) {
            totals.remove(pendingTakeKey);
            samples.remove(pendingTakeKey);
            sources.remove(pendingTakeKey);
        } else {
            totals.put(pendingTakeKey, newTotal);

            List<SourceSlot> srcList = sources.get(pendingTakeKey);
            if (srcList != null) {
                for (int i = 0; i < srcList.size(); i++) {
                    SourceSlot s = srcList.get(i);
                    if (s.shulkerPos().equals(pendingTake.shulkerPos()) && s.slotIndex() == pendingTake.slotIndex()) {
                        int left = s.amount() - removed;
                        if (left <= 0) srcList.remove(i);
                        else srcList.set(i, new SourceSlot(s.shulkerPos(), s.slotIndex(), left));
                        break;
                    }
                }
                if (srcList.isEmpty()) sources.remove(pendingTakeKey);
            }
        }

        Map<ItemKey, Integer> perBox = perShulkerCounts.get(pendingTake.shulkerPos());
        if (perBox != null) {
            int left = perBox.getOrDefault(pendingTakeKey, 0) - removed;
            if (left <= 0) perBox.remove(pendingTakeKey);
            else perBox.put(pendingTakeKey, left);
            if (perBox.isEmpty()) perShulkerCounts.remove(pendingTake.shulkerPos());
        }

        bumpDataVersion();
    }

    /**
     * Reads a count from a name that starts with a number before its first 'x': "500x Stone" gives
     * 500, while "x5", a name without 'x' or a non-numeric prefix gives 0.
     */
    private static int tryParseLeadingAmount(class_1799 stack) {
        String s = stack.method_7964().getString();
        int xIndex = s.indexOf('x');
        if (xIndex <= 0) return 0;
        String number = s.substring(0, xIndex).trim();
        try { return Integer.parseInt(number); } catch (Exception ignored) { return 0; }
    }

    /**
     * Sends one use of pos with class_1268.field_5808, aimed at the face toward the eye position
     * from method_5836 and placed 0.49 from the centre, just inside that face.
     */
    private static void openBlock(class_310 client, class_2338 pos) {
        if (client == null || client.field_1724 == null || client.field_1687 == null || client.field_1761 == null) return;

        class_243 eye = client.field_1724.method_5836(1.0f);
        class_243 center = class_243.method_24953(pos);
        class_243 offset = eye.method_1020(center);
        class_2350 face = faceToward(offset);

        class_243 hit = center.method_1031(
                face.method_10148() * 0.49,
                face.method_10164() * 0.49,
                face.method_10165() * 0.49
        );
        class_3965 blockHit = new class_3965(hit, face, pos, false);

        client.field_1761.method_2896(client.field_1724, class_1268.field_5808, blockHit);
    }

    /**
     * Picks the axis with the largest absolute component, preferring y then z on ties, and its
     * sign picks the face: (0.2, -1.5, 0.9) gives ay = 1.5 and, y being negative, field_11033.
     */
    private static class_2350 faceToward(class_243 v) {
        double ax = Math.abs(v.field_1352);
        double ay = Math.abs(v.field_1351);
        double az = Math.abs(v.field_1350);

        if (ay >= ax && ay >= az) return v.field_1351 > 0 ? class_2350.field_11036 : class_2350.field_11033;
        if (az >= ax) return v.field_1350 > 0 ? class_2350.field_11035 : class_2350.field_11043;
        return v.field_1352 > 0 ? class_2350.field_11034 : class_2350.field_11039;
    }

    private static class_2338 getLookedAtBlockPos(class_310 client) {
        class_239 hit = client.field_1765;
        // A miss is a class_3965 too (at the end of the ray); it targets no block.
        if (hit instanceof class_3965 blockHit && hit.method_17783() == class_239.class_240.field_1332) return blockHit.method_17777();
        return null;
    }

    private static class_2338 resolveShulkerPos(class_310 client, class_2338 approx) {
        if (client == null || client.field_1687 == null || approx == null) return null;
        // The sound plays at the box's centre, so the block under it comes first. Only then are
        // the 9x9x9 = 729 positions around it searched in dx, dy, dz order; the caller then
        // requires the hit to be a known node.
        if (client.field_1687.method_22340(approx) && client.field_1687.method_8320(approx).method_26204() instanceof class_2480) return approx;
        // r = 4 spans -4 to 4 on each axis; the first match in loop order is returned, starting
        // from dx = -4.
        int r = 4;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    class_2338 p = approx.method_10069(dx, dy, dz);
                    if (!client.field_1687.method_22340(p)) continue;
                    if (client.field_1687.method_8320(p).method_26204() instanceof class_2480) return p;
                }
            }
        }
        return null;
    }

    /**
     * Subtracts the box's old share, then collects the new menu, so totals move by the difference.
     */
    private static void refreshOneShulker(class_1703 menu, class_2338 shulkerPos) {
        removeShulkerContribution(shulkerPos);
        collectFromMeMenu(menu, shulkerPos);
        bumpDataVersion();
    }

    /**
     * Subtracts a box's recorded counts from totals and drops all of its source slots; a key left
     * without total or sources also loses its sample. A box never collected, or with no counts,
     * changes nothing.
     */
    private static void removeShulkerContribution(class_2338 shulkerPos) {
        Map<ItemKey, Integer> old = perShulkerCounts.remove(shulkerPos);
        if (old == null || old.isEmpty()) return;

        for (Map.Entry<ItemKey, Integer> e : old.entrySet()) {
            ItemKey key = e.getKey();
            int amount = e.getValue();

            int newTotal = totals.getOrDefault(key, 0) - amount;
            if (newTotal <= 0) totals.remove(key);
            else totals.put(key, newTotal);

            List<SourceSlot> list = sources.get(key);
            if (list != null) {
                list.removeIf(s -> s.shulkerPos().equals(shulkerPos));
                if (list.isEmpty()) sources.remove(key);
            }

            if (!sources.containsKey(key) || totals.getOrDefault(key, 0) <= 0) {
                samples.remove(key);
            }
        }
        bumpDataVersion();
    }

    private static int nextOpenCooldownTicks() {
        return OPEN_INTERVAL_BASE_TICKS + RNG.nextInt(OPEN_INTERVAL_JITTER_TICKS + 1);
    }

    /**
     * Closes the container via method_7346 and, if that leaves no screen, shows keepScreen or else
     * the screen seen before; throws from either call are swallowed.
     */
    private static void safeCloseContainer(class_310 client) {
        if (client == null || client.field_1724 == null) return;

        class_437 before = (keepScreen != null) ? keepScreen : client.field_1755;
        try { client.field_1724.method_7346(); } catch (Throwable ignored) {}
        if (before != null && client.field_1755 == null) {
            try { client.method_1507(before); } catch (Throwable ignored) {}
        }
    }

    public static int getQueueSize() { return toProbe.size(); }
    /**
     * Counts probed positions, including those skipped or timed out, not only boxes that were
     * opened.
     */
    public static int getScannedCount() { return probed.size(); }
    public static int getFoundMeCount() { return meNodes.size(); }
    public static int getItemTypesCount() { return totals.size(); }
}
