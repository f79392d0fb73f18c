package de.quasarix.feature.qdrive;

import static de.quasarix.feature.qdrive.QDriveJobsTest.A;
import static de.quasarix.feature.qdrive.QDriveJobsTest.B;
import static de.quasarix.feature.qdrive.QDriveJobsTest.cell;
import static de.quasarix.feature.qdrive.QDriveJobsTest.clickCell;
import static de.quasarix.feature.qdrive.QDriveJobsTest.clickEnd;
import static de.quasarix.feature.qdrive.QDriveJobsTest.fresh;
import static de.quasarix.feature.qdrive.QDriveJobsTest.grid;
import static de.quasarix.feature.qdrive.QDriveJobsTest.put;
import static de.quasarix.feature.qdrive.QDriveJobsTest.scan;
import static de.quasarix.feature.qdrive.QDriveJobsTest.shulkerSounds;
import static de.quasarix.feature.qdrive.QDriveJobsTest.stack;
import static de.quasarix.feature.qdrive.QDriveJobsTest.threeBoxes;
import static de.quasarix.feature.qdrive.QDriveJobsTest.tickUntil;
import static de.quasarix.feature.qdrive.QDriveJobsTest.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quasarix.TestGame;
import de.quasarix.config.HeroBlocksConfigManager;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.lwjgl.glfw.GLFW;

/** The rules the QDrive jobs rest on: amounts, aggregation, take, favourites, filters, sorting, refresh, scan paths. */
class QDriveRulesTest {
    @AfterEach
    void stopEverything() {
        MeStorageController.cancelScan();
        class_310.method_1551().method_1507(null);
    }

    /** The world plus seven more kinds of item in B, each with its own total. */
    static class_310 nineKinds() throws Exception {
        class_310 client = threeBoxes();
        put(client, B, "ME Storage", stack("diamond", "3x Diamant"), stack("emerald", "20x Smaragd"), stack("coal", "9x Kohle"),
                stack("stick", "7x Stock"), stack("bread", "5x Brot"), stack("stone", "4x Stein"), stack("dirt", "2x Erde"),
                stack("diamond_pickaxe", "1x Spitzhacke"));
        return client;
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {"12x Diamant|12", "Diamant|1", "x5 Diamant|1", "Axt 5x|1", "0x Diamant|1", "' 7 x Diamant'|7",
            "2500x Diamant|2k", "1999999x Diamant|1m"})
    void theAmountIsTheLeadingNumberBeforeX(String name, String shown) throws Exception {
        class_310 client = fresh();
        put(client, A, "ME Storage", stack("diamond", name));
        client.tick();
        scan(client);
        class_332.Drawn d = cell(client, "diamond");
        assertTrue(client.renderFrame().drawn().stream().anyMatch(t -> t.text().equals(shown) && t.y() == d.y() + 9), name);
    }

    @Test
    void stacksAddUpByItemWhateverTheirNameAndBoxesCountOnce() throws Exception {
        class_310 client = fresh();
        put(client, A, "ME Storage", stack("diamond", "5x Diamant"), stack("diamond", "7x Diamond"), stack("emerald", "9x Diamant"));
        client.tick();
        scan(client);
        class_332.Drawn d = cell(client, "diamond");
        client.moveMouse(d.x() + 8, d.y() + 8);
        List<String> frame = TestGame.frame(client);
        assertTrue(frame.containsAll(List.of("12", "9", "Items: 2", "Menge: 12", "In Shulkern: 1")), frame.toString());
    }

    @ParameterizedTest
    @CsvSource({"3x,64x,1,3", "200x,3x,0,139", "10x,10x,0,10"})
    void takeEmptiesTheFullestSlotFirstListedOnATieAndLowersByAtMostAStack(String inA, String inB, int emptied, String total) throws Exception {
        class_310 client = fresh();
        put(client, A, "ME Storage", stack("diamond", inA + " Diamant"));
        put(client, B, "ME Storage", stack("diamond", inB + " Diamant"));
        client.tick();
        scan(client);
        clickCell(client, "diamond", 0);
        tickUntil(client, () -> !client.field_1724.inventory.get(0).method_7960());
        class_2338[] boxes = {A, B};
        assertTrue(client.field_1687.method_8321(boxes[emptied]).slots().get(0).method_7960());
        assertFalse(client.field_1687.method_8321(boxes[1 - emptied]).slots().get(0).method_7960());
        assertTrue(TestGame.frame(client).contains(total));
    }

    @Test
    void aTakeWhileOneRunsIsIgnoredAndOneWhoseBoxDoesNotOpenEnds() throws Exception {
        class_310 client = threeBoxes();
        put(client, B, "ME Storage", stack("diamond", "3x Diamant"), stack("gold_ingot", "5x Gold"));
        scan(client);
        clickCell(client, "diamond", 0);
        clickCell(client, "gold_ingot", 0);
        ticks(client, 10);
        assertEquals("64x Diamant", client.field_1724.inventory.get(0).method_7964().getString());
        assertTrue(TestGame.frame(client).containsAll(List.of("3", "5")), "only the diamonds were taken");

        client.field_1761.method_2899(B);
        clickCell(client, "diamond", 0);
        ticks(client, 30);
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(client.field_1755, "the take whose box is gone has ended");
    }

    @Test
    void favouritesOnlyViewKeepsTheSavedFavouritesOfANewScreen() throws Exception {
        class_310 client = nineKinds();
        scan(client);
        clickCell(client, "coal", 1);
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(client.field_1755);
        client.field_1724.sneaking = true;
        TestGame.press(client, GLFW.GLFW_KEY_G);
        assertTrue(client.field_1755 instanceof QDriveNetworkScreen, "sneak + G on the same root opens at once");
        TestGame.click(client, "☆");
        assertEquals(List.of("coal"), grid(client));
        assertTrue(TestGame.frame(client).containsAll(List.of("★", "Items: 1")));
        clickCell(client, "coal", 1);
        assertEquals(List.of(), grid(client));
        TestGame.click(client, "★");
    }

    @Test
    void sortCyclesAndTheWheelTurnsPagesOfTheConfiguredGrid() throws Exception {
        class_310 client = nineKinds();
        scan(client);
        TestGame.click(client, "⚙");
        clickEnd(client, "Spalten", false);
        clickEnd(client, "Zeilen", false);
        TestGame.click(client, "Schließen");
        assertEquals(List.of("diamond", "emerald", "iron_ingot", "coal", "stick", "bread", "stone", "dirt"), grid(client));
        assertTrue(TestGame.frame(client).contains("1/2"));
        client.scroll(320, 180, -1);
        assertEquals(List.of("diamond_pickaxe"), grid(client));
        client.scroll(320, 180, -1);
        assertTrue(TestGame.frame(client).contains("2/2"));
        client.scroll(320, 180, 1);
        assertTrue(TestGame.frame(client).contains("1/2"));
        TestGame.click(client, "Sort:");
        assertEquals("Sort: Menge↑", TestGame.widget(client, "Sort:").method_25369().getString());
        assertEquals(List.of("diamond_pickaxe", "dirt", "stone", "bread", "stick", "coal", "iron_ingot", "emerald"), grid(client));
        TestGame.click(client, "Sort:");
        assertEquals("Sort: A-Z", TestGame.widget(client, "Sort:").method_25369().getString());
        assertEquals(List.of("iron_ingot", "diamond_pickaxe", "emerald", "dirt"), grid(client).subList(0, 4));
        TestGame.click(client, "Sort:");
        assertEquals("diamond", grid(client).get(0));
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {"1|Erze|diamond emerald iron_ingot coal", "4|Holz|stick", "5|Stein|stone", "7|Blöcke|dirt",
            "10|Tools|diamond_pickaxe", "12|Food|bread", "15|Alle|diamond emerald iron_ingot coal stick bread stone dirt diamond_pickaxe"})
    void typeCycleFiltersByCategory(int clicks, String label, String ids) throws Exception {
        class_310 client = nineKinds();
        scan(client);
        for (int i = 0; i < clicks; i++) TestGame.click(client, "Typ:");
        assertEquals("Typ: " + label, TestGame.widget(client, "Typ:").method_25369().getString());
        assertEquals(List.of(ids.split(" ")), grid(client));
    }

    @Test
    void searchMatchesNameOrIdAndXClearsIt() throws Exception {
        class_310 client = nineKinds();
        scan(client);
        TestGame.click(client, "Suche");
        client.type("EISEN");
        assertEquals(List.of("iron_ingot"), grid(client));
        TestGame.click(client, "X");
        TestGame.click(client, "Suche");
        client.type("minecraft:sti");
        assertEquals(List.of("stick"), grid(client));
        TestGame.click(client, "X");
        assertEquals(9, grid(client).size());
    }

    @Test
    void refreshNeedsRangeAndTheNetworkScreenAndWaitsOutItsCooldown() throws Exception {
        class_310 client = threeBoxes();
        scan(client);
        ticks(client, 10);
        client.field_1724.setPos(0.5, 64, 17.5);
        closeWith(client, "20x", 5);
        assertTrue(TestGame.frame(client).contains("67"), "15.1 blocks away: not re-read");
        client.field_1724.setPos(0.5, 64, 0.5);
        closeWith(client, "20x", 1);
        assertTrue(TestGame.frame(client).contains("84"));
        closeWith(client, "30x", 10);
        assertTrue(TestGame.frame(client).contains("84"), "a second close within 6 ticks is dropped");
        closeWith(client, "40x", 5);
        assertTrue(TestGame.frame(client).contains("104"));
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        closeWith(client, "50x", 10);
        client.field_1724.sneaking = true;
        TestGame.press(client, GLFW.GLFW_KEY_G);
        assertTrue(TestGame.frame(client).contains("104"), "not re-read without the network screen");
    }

    /** The server puts a new diamond stack into B and plays its close sound, then ticks run. */
    static void closeWith(class_310 client, String amount, int ticks) {
        client.field_1687.method_8321(B).slots().set(0, stack("diamond", amount + " Diamant"));
        client.server().playSound("block.shulker_box.close", B);
        ticks(client, ticks);
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {"none|Keine Shulker anvisiert.", "stone|Das ist keine Shulker.", "off|"})
    void gRefusesWithoutAShulkerOrWhileTheModIsOff(String setup, String message) throws Exception {
        class_310 client = threeBoxes();
        if (setup.equals("none")) client.field_1724.setRotation(180, 0);
        if (setup.equals("stone")) client.field_1687.setBlockState(A, class_7923.field_41175.method_17966(class_2960.of("stone")).orElseThrow().getDefaultState());
        if (setup.equals("off")) TestGame.press(client, GLFW.GLFW_KEY_O);
        client.tick();
        TestGame.press(client, GLFW.GLFW_KEY_G);
        assertNull(client.field_1755);
        if (message != null) assertEquals(message, TestGame.actionBar(client));
        else assertEquals("HeroBlocks-Mods: AUS", TestGame.actionBar(client));
        if (setup.equals("off")) TestGame.press(client, GLFW.GLFW_KEY_O);
    }

    @Test
    void escapeOnTheLoadingScreenCancelsTheScan() throws Exception {
        class_310 client = threeBoxes();
        TestGame.press(client, GLFW.GLFW_KEY_G);
        client.tick();
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        ticks(client, 40);
        assertNull(client.field_1755);
        assertTrue(QDriveJobsTest.shown.stream().noneMatch(s -> s instanceof QDriveNetworkScreen));
    }

    @Test
    void theScanFollowsOnlyMeBoxesDiagonalsIncludedAndPlaysSoundsWhenNotMuted() throws Exception {
        class_310 client = threeBoxes();
        put(client, new class_2338(-2, 65, 2), "ME Storage", stack("emerald", "5x Smaragd"));
        put(client, new class_2338(2, 66, 3), "ME Storage", stack("coal", "9x Kohle"));
        HeroBlocksConfigManager.get().qdriveMuteShulkerSounds = false;
        scan(client);
        assertEquals(List.of("diamond", "iron_ingot", "coal"), grid(client));
        assertTrue(TestGame.frame(client).contains("Shulker: 3"));
        ticks(client, 3);
        assertEquals(8, shulkerSounds(client), "open and close of each of the four boxes opened");
    }
}
