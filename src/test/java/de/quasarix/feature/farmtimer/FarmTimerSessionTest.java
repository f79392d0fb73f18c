/*
 * Plays whole farm timer sessions through the TestGame client: key P starts and stops, key L
 * pauses, blocks are broken in the world, pickup packets arrive, and the HUD lines and the saved
 * history file are checked. Its static helpers also serve FarmTimerScreensTest. begin and end
 * frame each test, clearing the history and setting shared fields of the config singleton. The
 * timer reads the wall clock, so elapse moves its recorded instants back by reflection instead of
 * waiting. HUD lines are read as the tail of a frame's texts, starting at the last "Farmtimer".
 */
package de.quasarix.feature.farmtimer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.quasarix.TestGame;
import de.quasarix.config.FarmTimerCustomItem;
import de.quasarix.config.FarmTimerCustomList;
import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2775;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Farm timer sessions as a player runs them: keys, broken blocks, pickups, HUD and history. */
class FarmTimerSessionTest {
    static final int P = GLFW.GLFW_KEY_P;
    static final int L = GLFW.GLFW_KEY_L;
    /**
     * Matches the day.month hour:minute stamp that starts a session's line in the HUD and in the
     * history rows.
     */
    static final String DATE = "\\d\\d\\.\\d\\d \\d\\d:\\d\\d";

    class_310 client;

    @BeforeEach
    void setUp() throws Exception {
        client = begin();
    }

    @AfterEach
    void tearDown() {
        end(client);
    }

    // ---------------- helpers (shared with FarmTimerScreensTest) ----------------

    /** A fresh game with no saved sessions and a HUD box tall enough for every line. */
    static class_310 begin() throws Exception {
        class_310 c = TestGame.start();
        FarmTimerHistoryManager.clearAll();
        // A height of 0.8 leaves room for every HUD line; the screens test relies on this when
        // checking line counts.
        cfg().farmTimerHudH = 0.8;
        return c;
    }

    /** Leaves no screen, no running timer and no saved session behind. */
    static void end(class_310 c) {
        c.method_1507(null);
        // A test may leave the timer running; stopping it here still saves a session, which the
        // next line then clears.
        if (FarmTimerFeature.get().isRunning()) FarmTimerFeature.get().stopAndSave(c);
        FarmTimerHistoryManager.clearAll();
    }

    static HeroBlocksConfig cfg() {
        return HeroBlocksConfigManager.get();
    }

    /** Places the blocks in a row in front of the player and breaks each through class_636. */
    static void mine(class_310 c, String... blocks) {
        for (int i = 0; i < blocks.length; i++) {
            // Block i sits at x = i on the same row, so every block has its own position.
            class_2338 pos = new class_2338(i, 64, 3);
            c.field_1687.setBlockState(pos, class_7923.field_41175.method_17966(class_2960.of(blocks[i])).orElseThrow().getDefaultState());
            // The break call must report success, or the block would not have counted.
            assertTrue(c.field_1761.method_2899(pos));
        }
    }

    /** An item entity lying in the world; returns its id. */
    static int drop(class_310 c, String item, int count) {
        // Fails through orElseThrow when the id is not registered.
        class_1542 e = new class_1542(new class_1799(class_7923.field_41178.method_17966(class_2960.of(item)).orElseThrow(), count));
        c.field_1687.addEntity(e);
        return e.method_5628();
    }

    static void pickup(class_310 c, int entity, int collector, int amount) {
        // Sends a class_2775 with the entity, the collector and the amount, just as a pickup
        // packet arrives from the server.
        c.getNetworkHandler().method_11150(new class_2775(entity, collector, amount));
    }

    /** The farm timer's HUD lines of one frame (it is drawn last, from its title on). */
    static List<String> hud(class_310 c) {
        List<String> all = TestGame.frame(c);
        // The HUD is drawn last, so its title is the last "Farmtimer" text; lines after it belong
        // to the HUD, and no title gives an empty list.
        int i = all.lastIndexOf("Farmtimer");
        return i < 0 ? List.of() : all.subList(i, all.size());
    }

    static Path file(String name) {
        return FabricLoader.getInstance().getConfigDir().resolve(name);
    }

    static JsonArray history() throws Exception {
        return JsonParser.parseString(Files.readString(file("heroblocks-farmtimer-history.json")))
                .getAsJsonObject().getAsJsonArray("sessions");
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** A custom list with one priced item, selected for block breaking or pickup. */
    static FarmTimerCustomList list(boolean pickup, String item, double price) {
        FarmTimerCustomList l = new FarmTimerCustomList("Farm");
        l.items.add(new FarmTimerCustomItem(item, price));
        (pickup ? cfg().farmCustomPickupLists : cfg().farmCustomBlockLists).add(l);
        if (pickup) cfg().farmSelectedCustomPickupList = l.id;
        else cfg().farmSelectedCustomBlockList = l.id;
        return l;
    }

    static void pickupMode() {
        // Both flags are set because the tests expect only one counting mode to be active at a
        // time.
        cfg().farmTimerCountItemPickup = true;
        cfg().farmTimerCountBlockBreak = false;
    }

    /** The timer reads the wall clock, so time passes by moving its recorded instants back. */
    static void elapse(String field, long ms) throws Exception {
        // The field name must match a private long in FarmTimerFeature, or getDeclaredField
        // throws.
        Field f = FarmTimerFeature.class.getDeclaredField(field);
        f.setAccessible(true);
        // Subtracting ms makes the stored instant older, so the timer sees ms more time than has
        // passed.
        f.setLong(FarmTimerFeature.get(), f.getLong(FarmTimerFeature.get()) - ms);
    }

    static String lastSound(class_310 c) {
        var played = c.getSoundManager().played();
        return played.isEmpty() ? null : played.get(played.size() - 1).getId().toString();
    }

    /** The texts the open screen drew on one line of a frame (after its title), left to right. */
    static List<String> row(class_332 frame, String title, int y) {
        List<class_332.Drawn> all = frame.drawn();
        // When the title is not drawn, indexOf gives -1 and subList throws, failing the test.
        int from = all.stream().map(class_332.Drawn::text).toList().indexOf(title);
        // Compares y exactly, so the given y must be the row's drawn y and not a point within it.
        return all.subList(from, all.size()).stream().filter(d -> d.kind().equals("text") && d.y() == y).map(class_332.Drawn::text).toList();
    }

    /** Scrolls the open screen until the widget is on screen, then clicks it (at a fraction of its width). */
    static void clickAt(class_310 c, String label, double fraction) {
        class_339 w = TestGame.widget(c, label);
        // Scrolls down, at most 80 steps, while the widget's bottom lies below the screen height,
        // then up while its top is above 0; the widget is re-read on each pass, so its position
        // follows the scroll.
        for (int i = 0; i < 80 && w.method_46427() + w.method_25364() > c.field_1755.field_22790; i++) c.scroll(320, 200, -1);
        for (int i = 0; i < 80 && w.method_46427() < 0; i++) c.scroll(320, 200, 1);
        // Keeps 4 px clear of each end: a 200 px widget at fraction 0.25 is clicked at left + 4 +
        // 0.25 × 192 = left + 52, at half its height.
        c.click(w.method_46426() + 4 + fraction * (w.method_25368() - 8), w.method_46427() + w.method_25364() / 2.0, 0);
    }

    static void clickOn(class_310 c, String label) {
        clickAt(c, label, 0.5);
    }

    /** Opens the farm timer settings the way a player does: key I, then "Farmtimer Overlay". */
    static void openSettings(class_310 c) {
        TestGame.press(c, GLFW.GLFW_KEY_I);
        TestGame.click(c, "Farmtimer Overlay");
    }

    // ---------------- jobs ----------------

    @Test
    void keyPStartsAndStopsAndKeyLPausesTheSession() throws Exception {
        // Set to 30 seconds, but the saved session records 60 and the next run counts down from
        // 1:00, so shorter durations are raised to 60.
        cfg().farmTimerDurationSeconds = 30;
        TestGame.press(client, P);
        mine(client, "diamond_ore");
        TestGame.press(client, P);
        // Stopping with P saves the session and plays the level-up sound.
        assertEquals("Farmtimer gestoppt + gespeichert.", TestGame.actionBar(client));
        assertEquals("minecraft:entity.player.levelup", lastSound(client));
        assertEquals(1, history().size());
        assertEquals(60, history().get(0).getAsJsonObject().get("configuredDurationSeconds").getAsInt());
        assertTrue(hud(client).contains("Status: Bereit"));

        TestGame.press(client, P);
        assertEquals("Farmtimer gestartet.", TestGame.actionBar(client));
        List<String> hud = hud(client);
        assertTrue(hud.get(1).matches("Zeit: 0(0:59|1:00)"), hud.toString());
        // The previous session's diamond must not carry over.
        assertFalse(hud.contains("Diamant: 1"), "a new session starts from zero");
        assertTrue(hud.contains("Mind. Geld: 0,00 Mark"));

        TestGame.press(client, L);
        assertEquals("Farmtimer: Pause", TestGame.actionBar(client));
        assertEquals("Status: Pause", hud(client).get(1));
        TestGame.press(client, L);
        assertEquals("Farmtimer: Weiter", TestGame.actionBar(client));
        assertTrue(hud(client).get(1).startsWith("Zeit: "));
    }

    @Test
    void brokenOresAndListedBlocksCountAtTheActivePrices() throws Exception {
        // The custom list also overrides the diamond ore price with 5.0.
        list(false, "minecraft:stone", 0.5).orePrices.put("DIAMOND", 5.0);
        TestGame.press(client, P);
        mine(client, "diamond_ore", "diamond_ore", "coal_ore", "stone", "dirt");
        List<String> hud = hud(client);
        // Index 3 skips the title, time and source lines; 2 × 5.00 + 0.80 for coal + 0.50 for
        // stone = 11.30, and dirt counts nowhere.
        assertEquals(List.of("Kohle: 1", "Diamant: 2", "Stone: 1", "Mind. Geld: 11,30 Mark"), hud.subList(3, hud.size()));

        TestGame.press(client, P);
        JsonObject s = history().get(0).getAsJsonObject();
        assertEquals(2, s.getAsJsonObject("oresMined").get("DIAMOND").getAsInt());
        assertEquals(1, s.getAsJsonObject("oresMined").get("COAL").getAsInt());
        assertEquals(json("{\"minecraft:stone\":1}"), s.get("customItems"));
        assertEquals(11.3, s.get("minMoney").getAsDouble(), 1e-9);
    }

    @Test
    void pickedUpOreItemsAndListedItemsCountOnceWithThePacketAmount() throws Exception {
        pickupMode();
        cfg().farmPickupPriceDiamond = 4.0;
        list(true, "minecraft:bread", 1.5);
        TestGame.press(client, P);
        int me = client.field_1724.method_5628();
        int diamonds = drop(client, "diamond", 5);
        // Two identical pickups of the same entity: only the first counts.
        pickup(client, diamonds, me, 2);
        pickup(client, diamonds, me, 2);
        // A pickup by another collector than the player is ignored.
        pickup(client, diamonds, me + 1000, 3);
        pickup(client, drop(client, "deepslate_lapis_ore", 1), me, 1);
        pickup(client, drop(client, "bread", 4), me, 3);
        // An unlisted item counts nothing, and the coal broken below does not count in pickup
        // mode.
        pickup(client, drop(client, "stick", 1), me, 1);
        mine(client, "coal_ore");
        List<String> hud = hud(client);
        // 2 × 4.00 for diamonds plus 3 × 1.50 for bread leaves 3.80 for the four minimum lapis
        // drops, giving 16,30.
        assertEquals(List.of("Lapis: 1", "Diamant: 2", "Bread: 3", "Mind. Geld: 16,30 Mark"), hud.subList(3, hud.size()));

        TestGame.press(client, P);
        JsonObject s = history().get(0).getAsJsonObject();
        // One picked-up lapis ore item counts as four minimum drops.
        assertEquals(4, s.getAsJsonObject("minDrops").get("LAPIS").getAsInt());
        assertEquals(json("{\"minecraft:bread\":3}"), s.get("customItems"));
    }

    @Test
    void hudShowsTheStatusAndEndsWithTheLatestSessionsNewestFirst() throws Exception {
        // The idle HUD has four lines: title, status, source and "Timer ist aus".
        assertEquals(List.of("Farmtimer", "Status: Bereit", "Quelle: Erze + Custom", "Timer ist aus"), hud(client));
        TestGame.press(client, P);
        mine(client, "diamond_ore");
        TestGame.press(client, P);
        TestGame.press(client, P);
        mine(client, "coal_ore");
        TestGame.press(client, P);

        List<String> hud = hud(client);
        assertEquals(6, hud.size(), hud.toString());
        // The coal session, the newer one, is listed first with 0,80, above the diamond session's
        // 4,95.
        assertTrue(hud.get(4).matches(DATE + ": 0,80 Mark"), hud.toString());
        assertTrue(hud.get(5).matches(DATE + ": 4,95 Mark"), hud.toString());
        cfg().farmTimerHistoryLines = 1;
        // One history line keeps only the newest session.
        assertEquals(hud.subList(0, 5), hud(client));
        cfg().farmTimerShowHistoryOverlay = false;
        assertEquals(hud.subList(0, 4), hud(client));
        cfg().farmTimerShowWhenIdle = false;
        assertEquals(List.of(), hud(client));
    }

    @Test
    void historyScreenListsSessionsShowsCustomItemsOnHoverAndDeletes() throws Exception {
        list(false, "minecraft:stone", 1.0);
        TestGame.press(client, P);
        mine(client, "diamond_ore", "stone", "stone");
        // Moves the start 65 s back, so this session is saved with a duration of 01:05.
        elapse("startMs", 65_000);
        TestGame.press(client, P);
        TestGame.press(client, P);
        mine(client, "coal_ore");
        TestGame.press(client, P);
        cfg().farmTimerShowWhenIdle = false;

        openSettings(client);
        clickOn(client, "Historie öffnen");
        client.moveMouse(0, 0);
        class_332 f = client.renderFrame();
        assertTrue(f.texts().contains("Sessions: 2  |  Hover: zeigt Custom Items"));
        List<String> older = row(f, "Farmtimer Historie", 83);
        assertTrue(older.get(0).matches(DATE), older.toString());
        // One diamond at 4.95 plus two stones at 1.00 gives 6,95; the zeros are the other ore
        // columns.
        assertEquals(List.of("01:05", "0", "0", "0", "0", "1", "0", "0", "0", "0", "2", "6,95"), older.subList(1, older.size()));
        assertEquals("1", row(f, "Farmtimer Historie", 67).get(2), "the newest session (one coal) comes first");

        // The y of 90 lies on the older session's row at 83, whose custom items appear in the
        // hover box.
        client.moveMouse(320, 90);
        assertTrue(client.renderFrame().texts().containsAll(List.of("Custom Items:", "• Stone: 2")));
        client.moveMouse(320, 70);
        // The newer row at 67 has no custom items, so no hover box is drawn.
        assertFalse(client.renderFrame().texts().contains("Custom Items:"));

        TestGame.click(client, "Älteste löschen");
        assertEquals(1, history().size());
        // Deleting the oldest removes the diamond session and leaves the coal one at 0.80.
        assertEquals(0.8, history().get(0).getAsJsonObject().get("minMoney").getAsDouble(), 1e-9);
        TestGame.click(client, "Alle löschen");
        assertEquals(0, history().size());
        assertTrue(TestGame.frame(client).contains("Keine Sessions gespeichert"));

        // 50 sessions, the oldest with one diamond: scrolled to the end, it is the last row drawn.
        client.method_1507(null);
        for (int i = 0; i < 50; i++) {
            TestGame.press(client, P);
            mine(client, i == 0 ? "diamond_ore" : "coal_ore");
            TestGame.press(client, P);
        }
        openSettings(client);
        clickOn(client, "Historie öffnen");
        for (int i = 0; i < 50; i++) client.scroll(320, 100, -1);
        // Rows start at y 67 and are 16 px apart, so this is the twelfth row slot; after scrolling
        // to the end, it must hold the oldest session with its one diamond.
        assertEquals("1", row(client.renderFrame(), "Farmtimer Historie", 67 + 16 * 11).get(6));
    }

    // ---------------- rules ----------------

    @Test
    void oreVariantsMapToTheirTypeWithMinimumDropsAtTheStandardPrices() throws Exception {
        TestGame.press(client, P);
        mine(client, "deepslate_coal_ore", "deepslate_iron_ore", "deepslate_copper_ore", "nether_gold_ore", "deepslate_gold_ore",
                "deepslate_redstone_ore", "deepslate_lapis_ore", "deepslate_diamond_ore", "deepslate_emerald_ore", "nether_quartz_ore");
        TestGame.press(client, P);
        JsonObject s = history().get(0).getAsJsonObject();
        assertEquals(json("{COAL:1,IRON:1,COPPER:1,GOLD:2,REDSTONE:1,LAPIS:1,DIAMOND:1,EMERALD:1,QUARTZ:1}"), s.get("oresMined"));
        // Minimum drops differ per ore: copper 2, redstone and lapis 4, the rest 1 each.
        assertEquals(json("{COAL:1,IRON:1,COPPER:2,GOLD:2,REDSTONE:4,LAPIS:4,DIAMOND:1,EMERALD:1,QUARTZ:1}"), s.get("minDrops"));
        assertEquals(30.1, s.get("minMoney").getAsDouble(), 1e-9);
    }

    @Test
    void aRepeatedPickupIsDroppedForTwoTicksOnly() {
        pickupMode();
        TestGame.press(client, P);
        int me = client.field_1724.method_5628();
        int diamonds = drop(client, "diamond", 10);
        pickup(client, diamonds, me, 1);
        client.tick();
        // Two ticks later the same pickup of the same entity is still dropped, so the count stays
        // at 1.
        client.tick();
        pickup(client, diamonds, me, 1);
        assertTrue(hud(client).contains("Diamant: 1"), hud(client).toString());
        client.tick();
        pickup(client, diamonds, me, 1);
        pickup(client, diamonds, me, 2);
        // After a third tick both following pickups count (1 + 1 + 2 = 4).
        assertTrue(hud(client).contains("Diamant: 4"), hud(client).toString());
    }

    @Test
    void pausedTimeDoesNotCountAndTheTickFinishesTheSessionAtZero() throws Exception {
        // A duration of 0 is raised as well: the timer still counts down from 1:00.
        cfg().farmTimerDurationSeconds = 0;
        TestGame.press(client, P);
        TestGame.press(client, L);
        elapse("startMs", 50_000);
        // Start and pause start move back by the same 50 s, so the whole span is paused time and
        // the clock must still read about 1:00.
        elapse("pauseStartMs", 50_000);
        mine(client, "diamond_ore");
        TestGame.press(client, L);
        List<String> hud = hud(client);
        assertTrue(hud.get(1).matches("Zeit: 0(0:59|1:00)"), hud.toString());
        assertFalse(hud.contains("Diamant: 1"), "a block broken during the pause does not count");

        // Another 60 s used up the minute, and the next tick alone ends and saves the session.
        elapse("startMs", 60_000);
        client.tick();
        assertEquals("§aFarmtimer beendet + gespeichert!", TestGame.actionBar(client));
        assertEquals("minecraft:entity.player.levelup", lastSound(client));
        assertEquals(1, history().size());
        assertTrue(hud(client).contains("Status: Bereit"));
    }

    @Test
    void historyKeepsTheFiftyNewestSessions() throws Exception {
        StringBuilder sb = new StringBuilder("{\"sessions\":[");
        // Writes 50 sessions, newest first, with start times 50 down to 1; only the last entry
        // closes the array.
        for (int i = 50; i >= 1; i--) sb.append("{\"startedAtMs\":").append(i).append(i > 1 ? "}," : "}]}");
        Files.writeString(file("heroblocks-farmtimer-history.json"), sb.toString());
        openSettings(client);
        clickOn(client, "Historie öffnen");
        assertTrue(TestGame.frame(client).contains("Sessions: 50  |  Hover: zeigt Custom Items"));
        client.method_1507(null);

        TestGame.press(client, P);
        TestGame.press(client, P);
        JsonArray h = history();
        assertEquals(50, h.size());
        // A live session's start time is the wall clock, far above the stored values, and comes
        // first.
        assertTrue(h.get(0).getAsJsonObject().get("startedAtMs").getAsLong() > 1_000_000L, "the new session comes first");
        // With 51 sessions the oldest (1) is dropped, so the last kept one is 2.
        assertEquals(2, h.get(49).getAsJsonObject().get("startedAtMs").getAsLong(), "the oldest was dropped");
    }
}
