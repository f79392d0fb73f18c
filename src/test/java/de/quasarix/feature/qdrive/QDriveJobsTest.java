/*
 * Runs each QDrive job end to end through player input on a TestGame client: opening a box, the G
 * scan with its loading screen, the network screen's totals and tooltips, favourites, taking a
 * stack, re-reading a box after its close sound, muting and the display settings. fresh() resets
 * the mod's session statics by reflection and clears the list of shown screens; threeBoxes()
 * builds on it by placing two "ME Storage" boxes at A and B and an unnamed one at C. The static
 * helpers are imported by QDriveRulesTest, and stopEverything() cancels any scan and closes the
 * screen after each test.
 */
package de.quasarix.feature.qdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import de.quasarix.TestGame;
import de.quasarix.gui.HeroBlocksConfigScreen;
import de.quasarix.gui.QDriveDisplayConfigScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1113;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** One test per QDrive job, each started the way a player starts it. Helpers are shared with QDriveRulesTest. */
class QDriveJobsTest {
    /**
     * A, B and C lie in one row along x at y 65, z 2, each next to the other, so a scan can step
     * from one box to its neighbour.
     */
    static final class_2338 A = new class_2338(0, 65, 2), B = new class_2338(1, 65, 2), C = new class_2338(-1, 65, 2);
    /** Every screen that was shown (initialised) since the last clear. */
    static final List<class_437> shown = new ArrayList<>();
    static {
        // Registered once when the class loads; the list is static, so fresh() must clear it or
        // earlier tests' screens would count.
        ScreenEvents.AFTER_INIT.register((c, s, w, h) -> shown.add(s));
    }

    static class_1799 stack(String id, String name) {
        class_1792 item = class_7923.field_41178.method_17966(class_2960.of(id)).orElseThrow();
        class_1799 st = new class_1799(item, 1);
        // A null name leaves the stack unnamed; otherwise the name goes under CUSTOM_NAME, where
        // the tests write the amount, e.g. "64x Diamant".
        return name == null ? st : st.set(class_9334.CUSTOM_NAME, class_2561.method_43470(name));
    }

    static void put(class_310 client, class_2338 pos, String name, class_1799... stacks) {
        // The server places a shulker_box at pos with that container name and contents; the rules
        // tests call it again on B to refill it.
        client.server().placeContainer(pos, class_7923.field_41175.method_17966(class_2960.of("shulker_box")).orElseThrow(), name, stacks);
    }

    /** A fresh game (the mod's session statics as at start), the player looking at A. */
    static class_310 fresh() throws Exception {
        class_310 client = TestGame.start();
        // Stops a scan left from an earlier test before the statics it reads are reset.
        MeStorageController.cancelScan();
        // Each row is class, field name and value; for an enum field the Integer is taken as an
        // index into getEnumConstants().
        Object[][] statics = {{LastUseTracker.class, "lastShulkerPos", null}, {QDriveNetworkScreen.class, "LAST_SEARCH", ""},
                {QDriveNetworkScreen.class, "LAST_SORT", 1}, {QDriveNetworkScreen.class, "LAST_FILTER", 0},
                {QDriveNetworkScreen.class, "LAST_PAGE", 0}, {QDriveNetworkScreen.class, "LAST_ONLY_FAVORITES", false}};
        for (Object[] s : statics) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, f.getType().isEnum() ? f.getType().getEnumConstants()[(Integer) s[2]] : s[2]);
        }
        // Cleared last, so screens shown while the game started do not count.
        shown.clear();
        return client;
    }

    /** The issue's world: two ME boxes and a plain shulker beside them. */
    static class_310 threeBoxes() throws Exception {
        class_310 client = fresh();
        put(client, A, "ME Storage", stack("diamond", "64x Diamant"), stack("iron_ingot", "10x Eisenbarren"));
        put(client, B, "ME Storage", stack("diamond", "3x Diamant"));
        put(client, C, null, stack("dirt", null));
        client.tick();
        return client;
    }

    static void tickUntil(class_310 client, BooleanSupplier done) {
        // At most 200 ticks, checking before each; if the condition never holds, the assert fails
        // with "timed out".
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) client.tick();
        assertTrue(done.getAsBoolean(), "timed out");
    }

    static void ticks(class_310 client, int n) {
        for (int i = 0; i < n; i++) client.tick();
    }

    /** G, then ticks until the network screen shows. */
    static void scan(class_310 client) {
        TestGame.press(client, GLFW.GLFW_KEY_G);
        tickUntil(client, () -> client.field_1755 instanceof QDriveNetworkScreen);
    }

    /** Where the item with that id is drawn in a frame, or null. */
    static class_332.Drawn cell(class_310 client, String id) {
        // Renders a new frame and takes the first item entry whose text is the full id; null if
        // the item is not on the current page.
        return client.renderFrame().drawn().stream().filter(d -> d.kind().equals("item") && d.text().equals("minecraft:" + id))
                .findFirst().orElse(null);
    }

    static void clickCell(class_310 client, String id, int button) {
        class_332.Drawn d = cell(client, id);
        // Clicks 8 px right and down from the entry's corner, inside the cell; the tests pass 0
        // for left and 1 for right.
        client.click(d.x() + 8, d.y() + 8, button);
    }

    /** The item ids in the grid, in drawing order. */
    static List<String> grid(class_310 client) {
        // substring(10) drops the ten-character "minecraft:" prefix, so entries read as plain ids
        // like diamond.
        return client.renderFrame().drawn().stream().filter(d -> d.kind().equals("item")).map(d -> d.text().substring(10)).toList();
    }

    static long shulkerSounds(class_310 client) {
        // Counts every recorded sound whose id path starts with block.shulker_box since the game
        // started; tests compare totals before and after.
        return client.getSoundManager().played().stream().map(class_1113::getId).filter(id -> id.method_12832().startsWith("block.shulker_box")).count();
    }

    @AfterEach
    void stopEverything() {
        // The client comes from method_1551() here because the test's local client is not kept in
        // a field.
        MeStorageController.cancelScan();
        class_310.method_1551().method_1507(null);
    }

    @Test
    void usingAShulkerRemembersItAsTheNextScanStart() throws Exception {
        class_310 client = threeBoxes();
        // Interacting with the targeted box A opens it as usual, and that use is what makes A the
        // next scan start.
        client.field_1761.method_2896(client.field_1724, class_1268.field_5808, (class_3965) client.field_1765);
        client.tick();
        assertTrue(client.field_1755 instanceof class_465, "the box opens as usual");
        client.field_1724.method_7346();
        // Turned away from the boxes, G still finds both ME boxes, so the scan starts from the
        // remembered A.
        client.field_1724.setRotation(180, 0);
        client.tick();
        scan(client);
        assertTrue(TestGame.frame(client).contains("Shulker: 2"));
    }

    @Test
    void gScansTheNetworkHiddenAndSilentlyAndShowsItsTotals() throws Exception {
        class_310 client = threeBoxes();
        TestGame.press(client, GLFW.GLFW_KEY_G);
        // Checked on the visible frame straight after G, before ticks finish the scan.
        assertTrue(TestGame.visibleFrame(client).containsAll(List.of("ME Scan läuft...", "ESC = Abbrechen")));
        tickUntil(client, () -> client.field_1755 instanceof QDriveNetworkScreen);
        List<String> frame = TestGame.frame(client);
        // 64 + 3 diamonds give 67 and iron gives 10; C is unnamed, so only two boxes count.
        assertTrue(frame.containsAll(List.of("ME Network", "67", "10", "Shulker: 2", "Items: 2")), frame.toString());
        // The boxes are read without ever initialising a container screen and without any shulker
        // sound.
        assertTrue(shown.stream().noneMatch(s -> s instanceof class_465), "no container screen was shown");
        assertEquals(0, shulkerSounds(client));
    }

    @Test
    void theNetworkScreenShowsTooltipsAndLeadsToSettingsAndRescan() throws Exception {
        class_310 client = threeBoxes();
        scan(client);
        class_332.Drawn d = cell(client, "diamond");
        client.moveMouse(d.x() + 8, d.y() + 8);
        // The tooltip lists the total, the number of boxes and each box position: 0 65 2 for A, 1
        // 65 2 for B.
        assertTrue(TestGame.frame(client).containsAll(List.of("Menge: 67", "In Shulkern: 2", " - 0 65 2", " - 1 65 2")));
        TestGame.click(client, "⚙");
        assertTrue(client.field_1755 instanceof QDriveDisplayConfigScreen);
        TestGame.click(client, "Schließen");
        assertTrue(client.field_1755 instanceof QDriveNetworkScreen);
        // Rescan goes through the loading screen and back to a network screen with the same
        // totals.
        TestGame.click(client, "Rescan");
        assertTrue(client.field_1755 instanceof QDriveScanLoadingScreen);
        tickUntil(client, () -> client.field_1755 instanceof QDriveNetworkScreen);
        assertTrue(TestGame.frame(client).containsAll(List.of("67", "Shulker: 2")));
    }

    @Test
    void rightClickTogglesAFavouriteSavedByItsKey() throws Exception {
        class_310 client = threeBoxes();
        scan(client);
        // Button 1 toggles the favourite; the star is drawn 1 px inside the cell's corner, and the
        // saved key is the item id, not the custom name.
        clickCell(client, "diamond", 1);
        class_332.Drawn d = cell(client, "diamond");
        assertTrue(client.renderFrame().drawn().stream().anyMatch(t -> t.text().equals("★") && t.x() == d.x() + 1 && t.y() == d.y() + 1));
        assertEquals("[\"minecraft:diamond\"]", TestGame.savedConfig().get("qdriveFavorites").toString());
        clickCell(client, "diamond", 1);
        assertEquals("[]", TestGame.savedConfig().get("qdriveFavorites").toString());
        assertFalse(TestGame.frame(client).contains("★"));
    }

    @Test
    void leftClickTakesAStackFromTheFullestBoxAndLowersTheTotal() throws Exception {
        class_310 client = threeBoxes();
        scan(client);
        clickCell(client, "diamond", 0);
        ticks(client, 10);
        // The fullest box, A with 64, loses its slot 0 stack, which arrives in inventory slot 0
        // with its name, while B's 3 stay.
        assertTrue(client.field_1687.method_8321(A).slots().get(0).method_7960(), "the stack left the first box");
        assertEquals("64x Diamant", client.field_1724.inventory.get(0).method_7964().getString());
        assertEquals("3x Diamant", client.field_1687.method_8321(B).slots().get(0).method_7964().getString());
        assertTrue(client.field_1755 instanceof QDriveNetworkScreen);
        List<String> frame = TestGame.frame(client);
        // The total falls from 67 to 3.
        assertTrue(frame.contains("3") && !frame.contains("67"), frame.toString());
        assertTrue(shown.stream().noneMatch(s -> s instanceof class_465));
    }

    @Test
    void aCloseSoundFromAKnownBoxRereadsIt() throws Exception {
        class_310 client = threeBoxes();
        scan(client);
        ticks(client, 10);
        // B's stack is replaced server-side; its close sound makes the mod re-read B, so the total
        // becomes 64 + 20 = 84.
        client.field_1687.method_8321(B).slots().set(0, stack("diamond", "20x Diamant"));
        client.server().playSound("block.shulker_box.close", B);
        ticks(client, 5);
        assertTrue(TestGame.frame(client).contains("84"));
    }

    @Test
    void shulkerSoundsAreMutedOnlyWhileQDriveIsAtWork() throws Exception {
        class_310 client = threeBoxes();
        client.field_1761.method_2896(client.field_1724, class_1268.field_5808, (class_3965) client.field_1765);
        client.tick();
        client.field_1724.method_7346();
        client.tick();
        // A manual open and close gives two sounds while QDrive is idle.
        assertEquals(2, shulkerSounds(client), "open and close play without QDrive");
        scan(client);
        // Even an open sound played at C adds nothing while the scan or the network screen is
        // active.
        client.server().playSound("block.shulker_box.open", C);
        ticks(client, 5);
        assertEquals(2, shulkerSounds(client), "nothing more played during the scan or under the network screen");
    }

    @Test
    void settingsFromTheMainMenuAreSavedAtOnce() throws Exception {
        class_310 client = fresh();
        TestGame.press(client, GLFW.GLFW_KEY_I);
        TestGame.click(client, "QDrive / ME Display");
        assertTrue(TestGame.visibleFrame(client).containsAll(List.of("QDrive Display", "Sound / Hintergrund / Grid")));
        // The mute checkbox starts on, so one click saves false.
        TestGame.click(client, "Shulker Sounds stumm");
        assertFalse(TestGame.savedConfig().get("qdriveMuteShulkerSounds").getAsBoolean());
        // Slider ends: right is the maximum, left the minimum, giving 18 columns, 2 rows, alpha 0
        // and red 255, which is saved as colour 0xFF0000.
        clickEnd(client, "Spalten", true);
        clickEnd(client, "Zeilen", false);
        clickEnd(client, "Alpha", false);
        clickEnd(client, "BG R", true);
        JsonObject cfg = TestGame.savedConfig();
        assertEquals(List.of(18, 2, 0, 0xFF0000), List.of(cfg.get("qdriveMenuCols").getAsInt(), cfg.get("qdriveMenuRows").getAsInt(),
                cfg.get("qdriveMenuBgAlpha").getAsInt(), cfg.get("qdriveMenuBgColor").getAsInt()));
        assertTrue(TestGame.frame(client).containsAll(List.of("Spalten: 18", "Zeilen: 2", "Alpha: 0", "BG R: 255")));
        // Reset brings back 9 columns, 6 rows, alpha 204, colour 0 and mute true, and saves them
        // at once.
        TestGame.click(client, "Reset");
        cfg = TestGame.savedConfig();
        assertEquals(List.of(9, 6, 204, 0, true), List.of(cfg.get("qdriveMenuCols").getAsInt(), cfg.get("qdriveMenuRows").getAsInt(),
                cfg.get("qdriveMenuBgAlpha").getAsInt(), cfg.get("qdriveMenuBgColor").getAsInt(), cfg.get("qdriveMuteShulkerSounds").getAsBoolean()));
        assertTrue(TestGame.frame(client).containsAll(List.of("Spalten: 9", "Zeilen: 6", "Alpha: 204", "BG R: 0")));
        // The checkbox now shows the reset value true, so one click turns it off again.
        TestGame.click(client, "Shulker Sounds stumm");
        assertFalse(TestGame.savedConfig().get("qdriveMuteShulkerSounds").getAsBoolean(), "after Reset the box shows the saved mute");
        TestGame.click(client, "Schließen");
        assertTrue(client.field_1755 instanceof HeroBlocksConfigScreen);
    }

    /** A click at the right or left end of the slider with that label. */
    static void clickEnd(class_310 client, String label, boolean right) {
        class_339 w = TestGame.widget(client, label);
        // The right end is the widget's x plus width minus 1, the left end its x plus 1, both 5 px
        // below its top.
        client.click(right ? w.method_46426() + w.method_25368() - 1 : w.method_46426() + 1, w.method_46427() + 5, 0);
    }
}
