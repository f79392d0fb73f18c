/*
 * Drives the farm timer's settings, price, sound-list and layout screens through the TestGame
 * client with clicks, typing, scrolls and drags. Each result is checked twice: in the texts and
 * positions a rendered frame holds, and in the config JSON written to disk. Every test starts from
 * FarmTimerSessionTest.begin and finishes through its end, and it borrows that class's static
 * helpers for clicking, reading the HUD and parsing JSON. Widgets are looked up by the start of
 * their label, so the tests depend on the exact German label texts.
 */
package de.quasarix.feature.farmtimer;

import static de.quasarix.feature.farmtimer.FarmTimerSessionTest.clickAt;
import static de.quasarix.feature.farmtimer.FarmTimerSessionTest.clickOn;
import static de.quasarix.feature.farmtimer.FarmTimerSessionTest.file;
import static de.quasarix.feature.farmtimer.FarmTimerSessionTest.history;
import static de.quasarix.feature.farmtimer.FarmTimerSessionTest.hud;
import static de.quasarix.feature.farmtimer.FarmTimerSessionTest.json;
import static de.quasarix.feature.farmtimer.FarmTimerSessionTest.lastSound;
import static de.quasarix.feature.farmtimer.FarmTimerSessionTest.openSettings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import de.quasarix.TestGame;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4286;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The farm timer's screens as a player uses them: settings, prices, sound picker and layout. */
class FarmTimerScreensTest {
    class_310 client;

    @BeforeEach
    void setUp() throws Exception {
        client = FarmTimerSessionTest.begin();
    }

    @AfterEach
    void tearDown() {
        FarmTimerSessionTest.end(client);
    }

    /** The saved config file. */
    static JsonObject config() throws Exception {
        // Reads the file anew on every call, so each assertion sees what the last click saved and
        // not a cached copy.
        return json(Files.readString(file("heroblocks-mods.json")));
    }

    static JsonObject blockList() throws Exception {
        // Always the first block-breaking list; no test here keeps more than one list at a time.
        return config().getAsJsonArray("farmCustomBlockLists").get(0).getAsJsonObject();
    }

    /**
     * Used on sliders, whose label carries the current value, such as "Dauer: 5 Minuten".
     */
    String label(String start) {
        return TestGame.widget(client, start).method_25369().getString();
    }

    boolean shows(String text) {
        return TestGame.frame(client).contains(text);
    }

    /** Clicks the text box, empties it with backspace and types the text. */
    void setText(String box, String text) {
        clickOn(client, box);
        // Forty backspaces empty any box holding up to forty characters; a longer text would keep
        // its head and the new text would be appended to it.
        for (int i = 0; i < 40; i++) client.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        client.type(text);
    }

    void clickButton(String text) {
        // Only class_4185 widgets whose whole label equals the text are matched, so the
        // "Umbenennen" button is not mistaken for the text box whose label also starts with
        // "Umbenennen".
        for (class_339 w : client.field_1755.children()) {
            if (w instanceof class_4185 && w.method_25369().getString().equals(text)) {
                // Clicks 5 px inside the widget's top-left corner, which lands on the widget
                // without depending on its size.
                client.click(w.method_46426() + 5, w.method_46427() + 5, 0);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    void openPrices() {
        openSettings(client);
        clickOn(client, "Preise einstellen (Mark)");
    }

    void createList(String name) {
        setText("Neue Liste", name);
        TestGame.click(client, "Erstellen");
    }

    void addItem(String id, String price) {
        setText("Item (z.B.", id);
        setText("Preis", price);
        TestGame.click(client, "Hinzufügen");
    }

    // ---------------- jobs ----------------

    @Test
    void pricesScreenCreatesAListAndAddsAndRemovesACustomItem() throws Exception {
        openPrices();
        // A newly opened price screen starts in block-breaking mode on the built-in list.
        assertTrue(shows("Farmtimer Preise (Block-Abbau)") && shows("Aktive Liste: Standard"));
        assertTrue(TestGame.visibleFrame(client).containsAll(List.of("Farmtimer Preise (Block-Abbau)", "Aktive Liste: Standard", "Diamant:", "Mark")));
        createList("Farm");
        assertTrue(shows("Aktive Liste: Farm") && shows("✅ Liste erstellt: Farm"));
        // The padding and the comma decimal are deliberate: the item must be saved as the trimmed,
        // lower-cased id with the namespace added, and "0,5" must be stored as 0.5.
        addItem(" Stone ", "0,5");
        assertEquals("Farm", blockList().get("name").getAsString());
        // Creating a list also selects it, so the stored selection holds the new list's id.
        assertEquals(blockList().get("id"), config().get("farmSelectedCustomBlockList"));
        assertEquals(json("{itemId:'minecraft:stone',price:0.5}"), blockList().getAsJsonArray("items").get(0));
        assertTrue(shows("Stone (minecraft:stone):"));
        // status and hint lie between the visible rows and the item box, on neither
        int idTop = TestGame.widget(client, "Item (z.B.").method_46427();
        // The lowest bottom edge of all visible widgets above the item box marks where the rows
        // end.
        int rowsBottom = client.field_1755.children().stream().filter(w -> w.field_22764 && w.method_46427() < idTop)
                .mapToInt(w -> w.method_46427() + w.method_25364()).max().getAsInt();
        // Exactly the two messages (the ✅ status and the "Custom:" hint) must start at or below
        // that edge and end, with a 9 px line height, no lower than the top of the item box, so
        // neither overlaps a widget.
        assertEquals(2, client.renderFrame().drawn().stream().filter(d -> (d.text().startsWith("✅") || d.text().startsWith("Custom:"))
                && d.y() >= rowsBottom && d.y() + 9 <= idTop).count());
        List<String> shown = TestGame.visibleFrame(client); // the game draws no zero-alpha text
        assertTrue(shown.stream().anyMatch(t -> t.startsWith("✅")) && shown.stream().anyMatch(t -> t.startsWith("Custom:")));

        // The "X" button removes the only item of the list.
        TestGame.click(client, "X");
        assertEquals(0, blockList().getAsJsonArray("items").size());
    }

    @Test
    void settingsScreenRunsTheTimerForTheChosenDuration() throws Exception {
        openSettings(client);
        assertTrue(shows("HeroBlocks-Mods - Farmtimer"));
        // A click 4/179 of the way along the track must land on the 5-minute step, which is stored
        // as 300 seconds.
        clickAt(client, "Dauer", 4.0 / 179);
        assertEquals("Dauer: 5 Minuten", label("Dauer"));
        assertEquals(300, config().get("farmTimerDurationSeconds").getAsInt());

        clickOn(client, "Start");
        // The pattern accepts 04:59 as well as 05:00 because a second may tick over between the
        // click and the frame.
        assertTrue(hud(client).get(1).matches("Zeit: 0(4:59|5:00)"), hud(client).toString());
        clickOn(client, "Pause / Weiter");
        assertEquals("Status: Pause", hud(client).get(1));
        clickOn(client, "Pause / Weiter");
        assertTrue(hud(client).get(1).startsWith("Zeit: "));
        clickOn(client, "Abbrechen");
        // Cancelling right after the start still shows the elapsed time of 00:00 and the remainder
        // on the action bar.
        assertTrue(TestGame.actionBar(client).startsWith("§eFarmtimer abgebrochen! §7Gelaufen: 00:00 | Rest: 0"));
        assertEquals(1, history().size());
        // A cancelled session is still written to the history, and the HUD returns to the idle
        // status.
        assertEquals("Status: Bereit", hud(client).get(1));
    }

    // ---------------- rules: prices ----------------

    @Test
    void listNamesMustNotBeEmptyOrStandardAndListsCanBeSwitchedRenamedAndDeleted() throws Exception {
        openPrices();
        // Clicking "Erstellen" with an empty name box must be rejected with a message.
        TestGame.click(client, "Erstellen");
        assertTrue(shows("❌ Bitte Listenname eingeben"));
        // The reserved name is recognised even with other case and surrounding spaces, and a
        // rejected name leaves the stored lists unchanged.
        createList(" standard ");
        assertTrue(shows("❌ 'Standard' ist reserviert"));
        assertEquals(0, config().getAsJsonArray("farmCustomBlockLists").size());

        createList("Farm");
        // The rename box is filled, then the button is clicked through clickButton because both
        // widgets' labels start with "Umbenennen".
        setText("Umbenennen", "Mine");
        clickButton("Umbenennen");
        assertEquals("Mine", blockList().get("name").getAsString());
        TestGame.click(client, "Standard");
        // Choosing the built-in list is stored as an empty id.
        assertEquals("", config().get("farmSelectedCustomBlockList").getAsString());
        TestGame.click(client, "Mine");
        assertTrue(shows("Aktive Liste: Mine"));
        // Deleting the active list falls back to the built-in one.
        TestGame.click(client, "Liste löschen");
        assertEquals(0, config().getAsJsonArray("farmCustomBlockLists").size());
        assertTrue(shows("Aktive Liste: Standard"));
    }

    @Test
    void saveChecksEveryBoxFirstAndResetRestoresTheStandardPrices() throws Exception {
        openPrices();
        setText("Diamant", "6,5");
        // One box holds a bad number while another holds a valid one; saving must check every box
        // before writing anything.
        setText("Kohle", "x1");
        TestGame.click(client, "Speichern");
        assertTrue(shows("❌ Ungültige Zahl bei: Kohle"));
        // The diamond price keeps its 4.95 default although its box held 6,5, so a failed save
        // writes nothing at all.
        assertEquals(4.95, config().get("farmPriceDiamond").getAsDouble());

        // A dot is accepted as the decimal separator as well as a comma.
        setText("Kohle", "1.25");
        TestGame.click(client, "Speichern");
        assertTrue(shows("✅ Gespeichert!"));
        assertEquals(6.5, config().get("farmPriceDiamond").getAsDouble());
        assertEquals(1.25, config().get("farmPriceCoal").getAsDouble());
        TestGame.click(client, "Reset");
        assertEquals(4.95, config().get("farmPriceDiamond").getAsDouble());
        // Reset refills the boxes too, showing the default with a comma.
        assertEquals("4,95", ((class_342) TestGame.widget(client, "Diamant")).method_1882());
    }

    @Test
    void anAddedItemMustBeAKnownNonOreItemAndAnExistingOneGetsTheNewPrice() throws Exception {
        openPrices();
        createList("Farm");
        addItem("nope", "1");
        // A bare id gets the "minecraft:" namespace before the lookup, which the error message
        // shows.
        assertTrue(shows("❌ Item nicht gefunden: minecraft:nope"));
        addItem("Diamond Ore", "1");
        // Items that the timer already counts as ores are refused for a custom list.
        assertTrue(shows("❌ Ist schon als Erz im Farmtimer enthalten"));
        addItem("STONE", "2");
        // "STONE" and "minecraft:stone" name the same item, so the second add replaces the price
        // and the list keeps one entry priced 3.0.
        addItem("minecraft:stone", "3");
        assertEquals(json("{items:[{itemId:'minecraft:stone',price:3.0}]}").get("items"), blockList().get("items"));
        // On a custom list, Reset empties the item list instead of restoring prices.
        TestGame.click(client, "Reset");
        assertEquals(0, blockList().getAsJsonArray("items").size());
    }

    @Test
    void switchingToThePickupPricesSwitchesTheCountingModeAndKeepsEachModesPrices() throws Exception {
        openPrices();
        createList("Farm");
        // Switching the price list also switches the counting mode, which the two config flags
        // below show.
        TestGame.click(client, "Zur Item-PickUp Preisliste");
        // The pickup view shows the built-in list, since only a block-breaking list was selected.
        assertTrue(shows("Farmtimer Preise (Item-PickUp)") && shows("Aktive Liste: Standard"));
        assertTrue(config().get("farmTimerCountItemPickup").getAsBoolean());
        assertFalse(config().get("farmTimerCountBlockBreak").getAsBoolean());
        setText("Diamant", "3");
        TestGame.click(client, "Speichern");
        assertEquals(3.0, config().get("farmPickupPriceDiamond").getAsDouble());
        // The pickup save only touches the pickup price; the block-breaking diamond price stays
        // 4.95.
        assertEquals(4.95, config().get("farmPriceDiamond").getAsDouble());

        TestGame.click(client, "Zur Block-Abbau Preisliste");
        // Going back restores the block-breaking selection, so each mode keeps its own selected
        // list.
        assertTrue(shows("Farmtimer Preise (Block-Abbau)") && shows("Aktive Liste: Farm"));
    }

    // ---------------- rules: settings ----------------

    @Test
    void checkboxesSwitchTheHistoryLinesTheFinishSoundAndTheOverlay() throws Exception {
        // Pressing P twice runs and stores one empty session, giving the HUD one history line.
        TestGame.press(client, GLFW.GLFW_KEY_P);
        TestGame.press(client, GLFW.GLFW_KEY_P);
        // Counted after the session, so any finish sound it played is excluded from the baseline.
        int sounds = client.getSoundManager().played().size();
        openSettings(client);
        assertEquals(5, hud(client).indexOf("Allgemein"), "four status lines and one history line");
        clickOn(client, "Historie im Overlay anzeigen");
        assertEquals(4, hud(client).indexOf("Allgemein"));
        clickOn(client, "Sound bei Ende abspielen");
        clickOn(client, "Start");
        clickOn(client, "Abbrechen");
        // With the finish sound switched off, stopping a session adds no sound, but the session is
        // still saved.
        assertEquals(sounds, client.getSoundManager().played().size());
        assertEquals(2, history().size());
        clickOn(client, "Overlay zeigen wenn aus");
        // With the idle overlay off and no timer running, no HUD line is drawn at all.
        assertEquals(List.of(), hud(client));
        clickOn(client, "Start");
        // A running timer brings the HUD back while the idle option is off.
        assertEquals("Farmtimer", hud(client).get(0));
        clickOn(client, "Farmtimer Overlay aktiv");
        // The master switch hides the HUD even while the timer runs; end() stops the timer that is
        // left running.
        assertEquals(List.of(), hud(client));
        for (String key : List.of("farmTimerShowHistoryOverlay", "farmTimerFinishSoundEnabled", "farmTimerShowWhenIdle", "farmTimerOverlayEnabled")) {
            assertFalse(config().get(key).getAsBoolean(), key);
        }
    }

    @Test
    void countingModeBoxesExcludeEachOtherAndTheSourceButtonCycles() throws Exception {
        openSettings(client);
        clickOn(client, "Zählen: Item-Pickup");
        // Ticking the pickup box clears the block-breaking box.
        assertFalse(((class_4286) TestGame.widget(client, "Zählen: Block-Abbau")).method_20372());
        assertTrue(config().get("farmTimerCountItemPickup").getAsBoolean());
        clickOn(client, "Zählen: Item-Pickup");
        // Unticking pickup ticks block breaking again, so exactly one mode is always active.
        assertTrue(((class_4286) TestGame.widget(client, "Zählen: Block-Abbau")).method_20372());

        // The source button's label shows the current source, so each click uses the label the
        // previous click produced and steps through the three sources in a cycle.
        clickOn(client, "Zählen: Erze + Custom");
        assertTrue(hud(client).contains("Quelle: Nur Erze"));
        clickOn(client, "Zählen: Nur Erze");
        assertTrue(hud(client).contains("Quelle: Nur Custom"));
        clickOn(client, "Zählen: Nur Custom");
        assertTrue(hud(client).contains("Quelle: Erze + Custom"));
    }

    @Test
    void soundIdIsTypedTestedOrPickedFromTheSoundList() throws Exception {
        openSettings(client);
        setText("Sound-ID", "nope");
        clickOn(client, "Sound testen");
        // An unknown sound id is reported on the action bar rather than played.
        assertEquals("§cSound nicht gefunden: §7nope", TestGame.actionBar(client));
        clickAt(client, "Lautstärke", 0.25);
        // A quarter of the way along the volume track gives a stored volume of 0.5.
        assertEquals(0.5, config().get("farmTimerFinishSoundVolume").getAsDouble());

        clickOn(client, "Sound Liste");
        // Typing goes straight into the sound list's search, which narrows the list to a single
        // hit.
        client.type("pling");
        assertTrue(shows("Treffer: 1"));
        // Clicks where the first row of results is drawn, picking the only hit.
        client.click(320, 55, 0);
        TestGame.click(client, "Testen");
        // "Testen" plays the picked sound without taking it over.
        assertEquals("minecraft:block.note_block.pling", lastSound(client));
        TestGame.click(client, "Übernehmen");
        // "Übernehmen" saves the id and writes it into the settings box as well.
        assertEquals("minecraft:block.note_block.pling", config().get("farmTimerFinishSoundId").getAsString());
        assertEquals("minecraft:block.note_block.pling", ((class_342) TestGame.widget(client, "Sound-ID")).method_1882());

        clickOn(client, "Sound Liste");
        // The list opens with the current id preselected.
        assertTrue(shows("Ausgewählt: minecraft:block.note_block.pling"));
        client.type("levelup");
        client.click(320, 55, 0);
        // Cancelling after picking another sound keeps the saved id.
        TestGame.click(client, "Abbrechen");
        assertEquals("minecraft:block.note_block.pling", config().get("farmTimerFinishSoundId").getAsString());
    }

    @Test
    void colourAndScaleSlidersRestyleTheHudAndTheirResetsRestoreThem() throws Exception {
        FarmTimerSessionTest.cfg().farmTimerHudW = 0.6;
        openSettings(client);
        clickAt(client, "Text R", 0);
        clickAt(client, "Textgröße", 1);
        clickAt(client, "Alpha", 0);
        clickAt(client, "BG R", 1);
        class_332.Drawn status = hudText("Status: Bereit");
        // Text red at 0 leaves full alpha, no red and full green and blue.
        assertEquals(0xFF00FFFF, status.color());
        // The box top is at 65 px, so the status line's offset scales with the text size.
        assertEquals(65 + 2 * 15, status.y(), "at scale 2 the status line sits twice as far below the box top");
        // Background red at 1 gives a stored colour with red at 255 and green and blue at 0.
        assertEquals(0xFF0000, config().get("farmTimerHudBackgroundColor").getAsInt());
        assertEquals(0, config().get("farmTimerHudBackgroundAlpha").getAsInt());

        clickOn(client, "Text Reset");
        clickOn(client, "BG Reset");
        // Each reset restores only its own sliders: text colour and size, then background alpha
        // and colour.
        assertEquals(List.of("Text R: 255", "Textgröße: 100%", "Alpha: 128", "BG R: 0"),
                List.of(label("Text R"), label("Textgröße"), label("Alpha"), label("BG R")));
        assertEquals(0xFFFFFFFF, hudText("Status: Bereit").color());
        assertEquals(65 + 18, hudText("Status: Bereit").y());
        assertEquals(128, config().get("farmTimerHudBackgroundAlpha").getAsInt());
    }

    class_332.Drawn hudText(String text) {
        // Takes the first drawn text equal to the given one and fails the test when none is drawn.
        return client.renderFrame().drawn().stream().filter(d -> text.equals(d.text())).findFirst().orElseThrow();
    }

    @Test
    void layoutScreenMovesAndResizesTheHudBoxAndSavesOnRelease() throws Exception {
        openSettings(client);
        // Resets the layout first so the drags below start from X 0.7, Y 0.18, W 0.28 and H 0.22
        // on a 640 by 360 screen.
        clickOn(client, "Layout Reset");
        assertEquals(0.22, config().get("farmTimerHudH").getAsDouble());
        clickOn(client, "Position / Größe einstellen");
        assertTrue(TestGame.visibleFrame(client).containsAll(List.of("Farmtimer - Position / Größe einstellen",
                "Ziehen = bewegen | Rand/Ecken ziehen = Größe ändern")));
        // Dragging inside the box moves it: 100 px left is 100/640 of the width and 30 px down is
        // 30/360 of the height.
        client.drag(520, 110, 420, 140);
        assertEquals(0.7 - 100 / 640.0, config().get("farmTimerHudX").getAsDouble(), 1e-9);
        assertEquals(0.18 + 30 / 360.0, config().get("farmTimerHudY").getAsDouble(), 1e-9);
        // After the move the box's left edge is at 348 px, since 0.54375 × 640 = 348, and the
        // title is drawn 6 px inside it.
        assertEquals(348 + 6, hudText("Farmtimer").x());

        // Starts at the bottom-right corner, which lies at 348 + 179 px (0.28 × 640) and 95 + 90
        // px, and drags it 40 px right and 20 px down.
        client.drag(348 + 179, 95 + 90, 348 + 219, 95 + 110);
        assertEquals(0.28 + 40 / 640.0, config().get("farmTimerHudW").getAsDouble(), 1e-9);
        // H comes from the drawn height of 90 px, not from 0.22 × 360, plus the 20 px drag.
        assertEquals((90 + 20) / 360.0, config().get("farmTimerHudH").getAsDouble(), 1e-9, "the move raised it to 90 px first");

        // A left or top handle dragged past the minimum or the screen edge: the opposite edge stays.
        client.drag(348, 150, 600, 150);
        // The left handle is dragged far right, so X changes but X + W, the right edge, must stay
        // where it was.
        assertEquals(0.88625, config().get("farmTimerHudX").getAsDouble() + config().get("farmTimerHudW").getAsDouble(), 1e-9);
        client.drag(407, 150, -50, 150);
        // Past the screen's left edge X stops at 0 and W grows so that the right edge still ends
        // at 0.88625.
        assertEquals(List.of(0.0, 0.88625), List.of(config().get("farmTimerHudX").getAsDouble(), config().get("farmTimerHudW").getAsDouble()));
        TestGame.click(client, "Layout Reset");
        // 65 px is the box top (0.18 × 360) and 537 px is about its horizontal middle, so this
        // drags the top handle far down.
        client.drag(537, 65, 537, 300); // the box is drawn 90 px high, more than its 0.22
        // The bottom edge stays at the drawn 90 px below the old top, so Y + H equals 0.18 +
        // 90/360.
        assertEquals(0.18 + 90 / 360.0, config().get("farmTimerHudY").getAsDouble() + config().get("farmTimerHudH").getAsDouble(), 1e-9);
        TestGame.click(client, "Zurück");
        assertTrue(shows("HeroBlocks-Mods - Farmtimer"));
    }
}
