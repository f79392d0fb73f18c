/*
 * Works the value box's settings, price and layout screens only through clicks, typing, scrolling
 * and dragging. Each effect is checked in the saved config file or in the texts of a rendered
 * frame. Widgets are found by kind and label prefix among the open screen's children, so the first
 * match wins. Every test starts at the settings screen opened from the mod menu. The file is read
 * right after each action to show what that action stored.
 */
package de.quasarix.feature.containervalue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import de.quasarix.TestGame;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The settings, price list and layout screens of the value box, used with mouse and keyboard. */
class ContainerValueScreensTest {
    private class_310 client;

    @AfterEach
    void closeScreen() {
        if (client != null) client.method_1507(null);
    }

    private String title() {
        return client.field_1755 == null ? null : client.field_1755.method_25440().getString();
    }

    /** The first widget of that kind whose label starts with the text. */
    private class_339 find(Class<?> kind, String label) {
        for (class_339 w : client.field_1755.children()) {
            if (kind.isInstance(w) && w.method_25369().getString().startsWith(label)) return w;
        }
        throw new AssertionError("No " + kind.getSimpleName() + " \"" + label + "\" on " + title());
    }

    private void click(class_339 w) {
        client.click(w.method_46426() + w.method_25368() / 2.0, w.method_46427() + w.method_25364() / 2.0, 0);
    }

    private void button(String label) {
        click(find(class_4185.class, label));
    }

    /** Clicks a text box, deletes its text and types the new one. */
    private void typeInto(String boxLabel, String text) {
        class_342 box = (class_342) find(class_342.class, boxLabel);
        // Clicking focuses the box, and backspace is pressed until method_1882 returns empty, so
        // old text of any length is cleared before typing.
        click(box);
        while (!box.method_1882().isEmpty()) client.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        client.type(text);
    }

    private boolean shows(String text) {
        return TestGame.frame(client).contains(text);
    }

    /** I opens the mod menu; its button opens the value box settings. */
    private void openSettings() throws Exception {
        client = TestGame.start();
        TestGame.press(client, GLFW.GLFW_KEY_I);
        TestGame.click(client, "Kisten-Wert Overlay");
        assertEquals("Kisten-Wert Overlay", title());
    }

    @Test
    void settingsScreenSavesEachChangeAtOnce() throws Exception {
        openSettings();
        TestGame.click(client, "Kisten-Wert Overlay aktiv");
        assertFalse(TestGame.savedConfig().get("containerValueOverlayEnabled").getAsBoolean());
        TestGame.click(client, "Custom-Liste zählen");
        assertTrue(TestGame.savedConfig().get("containerValueCountCustomItems").getAsBoolean());
        TestGame.click(client, "Erze zählen");
        assertFalse(TestGame.savedConfig().get("containerValueCountOres").getAsBoolean());
        TestGame.click(client, "Icons statt Itemnamen");
        assertFalse(TestGame.savedConfig().get("containerValueShowIcons").getAsBoolean());

        TestGame.click(client, "Textgröße"); // the middle of a slider is 0.5
        TestGame.click(client, "Text G");
        TestGame.click(client, "Alpha");
        TestGame.click(client, "BG B");
        JsonObject cfg = TestGame.savedConfig();
        // The middle of each slider gives a text scale of 1.25 and green 0x80 in the white text
        // colour, which is 0xFFFF80FF. It gives alpha 128, and blue 0x80 on the black background,
        // which is 0x000080.
        assertEquals(1.25, cfg.get("containerValueHudTextScale").getAsDouble());
        assertEquals(0xFFFF80FF, cfg.get("containerValueHudTextColor").getAsInt());
        assertEquals(128, cfg.get("containerValueHudBackgroundAlpha").getAsInt());
        assertEquals(0x000080, cfg.get("containerValueHudBackgroundColor").getAsInt());

        TestGame.click(client, "Text Reset");
        TestGame.click(client, "BG Reset");
        cfg = TestGame.savedConfig();
        assertEquals(1.0, cfg.get("containerValueHudTextScale").getAsDouble());
        assertEquals(0xFFFFFFFF, cfg.get("containerValueHudTextColor").getAsInt());
        assertEquals(170, cfg.get("containerValueHudBackgroundAlpha").getAsInt());
        assertEquals(0, cfg.get("containerValueHudBackgroundColor").getAsInt());
        TestGame.widget(client, "Textgröße: 100%"); // the sliders follow the reset
        TestGame.widget(client, "Alpha: 170");

        // Each sub-screen's Zurück returns to this screen, and Schließen here returns to the mod
        // menu.
        TestGame.click(client, "Wertliste bearbeiten");
        assertEquals("Kisten-Wert Preise", title());
        TestGame.click(client, "Zurück");
        TestGame.click(client, "Position / Größe einstellen");
        assertEquals("Kisten-Wert Layout", title());
        TestGame.click(client, "Zurück");
        TestGame.click(client, "Schließen");
        assertEquals("HeroBlocks-Mods Menü", title());
    }

    @Test
    void priceListsStoreAListsItemsAndRefuseABadNumber() throws Exception {
        openSettings();
        TestGame.click(client, "Wertliste bearbeiten");
        // 4,9x is not a number, so nothing is saved: the diamond price stays at the default 4.95,
        // and the error names the row.
        typeInto("Diamant", "4,9x");
        button("Speichern");
        assertTrue(shows("❌ Ungültige Zahl bei: Diamant"));
        assertEquals(4.95, TestGame.savedConfig().get("containerValuePriceDiamond").getAsDouble());
        // status and hint lie between the visible rows and the item box, on neither
        int idTop = find(class_342.class, "Item").method_46427();
        // rowsBottom is the lowest bottom edge among visible widgets above the item box. Each of
        // the two texts must lie between it and idTop, taking 9 as the text height.
        int rowsBottom = client.field_1755.children().stream().filter(w -> w.field_22764 && w.method_46427() < idTop)
                .mapToInt(w -> w.method_46427() + w.method_25364()).max().getAsInt();
        assertEquals(2, client.renderFrame().drawn().stream().filter(d -> (d.text().startsWith("❌") || d.text().startsWith("Standard:"))
                && d.y() >= rowsBottom && d.y() + 9 <= idTop).count());
        // visibleFrame also shows these texts are drawn with non-zero alpha.
        assertTrue(TestGame.visibleFrame(client).containsAll(List.of("Kisten-Wert Preise", "Aktive Liste: Standard", "Diamant:", "Mark",
                "❌ Ungültige Zahl bei: Diamant", "Standard: Basis + Roherze + Behutsamkeits-Erze bearbeiten.")));

        typeInto("Neue Liste", "Kiste");
        button("Erstellen");
        typeInto("Item", "stone");
        // A comma decimal is accepted, so 0,10 is stored as 0.10, and stone is stored with the
        // minecraft: namespace.
        typeInto("Preis", "0,10");
        button("Hinzufügen");
        assertTrue(shows("✅ Item hinzugefügt: minecraft:stone"));
        JsonObject list = TestGame.savedConfig().getAsJsonArray("containerValueCustomLists").get(0).getAsJsonObject();
        assertEquals("Kiste", list.get("name").getAsString());
        // Creating a list selects it, so the item went into Kiste.
        assertEquals(list.get("id").getAsString(), TestGame.savedConfig().get("containerValueSelectedCustomList").getAsString());
        assertEquals("minecraft:stone", list.getAsJsonArray("items").get(0).getAsJsonObject().get("itemId").getAsString());
        assertEquals(0.10, list.getAsJsonArray("items").get(0).getAsJsonObject().get("price").getAsDouble());
    }

    @Test
    void listsGetUniqueNamesAndCanBeRenamedPickedAndDeleted() throws Exception {
        openSettings();
        TestGame.click(client, "Wertliste bearbeiten");
        button("Erstellen");
        assertTrue(shows("❌ Bitte Listenname eingeben"));
        // The name is trimmed and compared ignoring case, so standard with spaces hits the
        // reserved Standard.
        typeInto("Neue Liste", " standard ");
        button("Erstellen");
        assertTrue(shows("❌ 'Standard' ist reserviert"));
        typeInto("Neue Liste", "Erz");
        button("Erstellen");
        // erz differs from Erz only in case, so it is stored as erz 2.
        typeInto("Neue Liste", "erz");
        button("Erstellen");
        assertTrue(shows("✅ Liste erstellt: erz 2"));

        button("Erz"); // the picker selects the first list
        assertTrue(shows("Aktive Liste: Erz"));
        typeInto("Umbenennen", "Standard");
        // The rename box's confirm button is the child right after it, so it is reached by index
        // rather than by label.
        click(client.field_1755.children().get(client.field_1755.children().indexOf(find(class_342.class, "Umbenennen")) + 1));
        assertTrue(shows("❌ 'Standard' ist reserviert"));
        typeInto("Umbenennen", "ERZ 2");
        click(client.field_1755.children().get(client.field_1755.children().indexOf(find(class_342.class, "Umbenennen")) + 1));
        // ERZ 2 clashes with erz 2 ignoring case, so the renamed list gets one more suffix.
        assertTrue(shows("✅ Umbenannt zu: ERZ 2 2"));

        // Deleting the selected list falls back to Standard and stores an empty selection.
        button("Liste löschen");
        assertTrue(shows("Aktive Liste: Standard"));
        assertEquals(1, TestGame.savedConfig().getAsJsonArray("containerValueCustomLists").size());
        assertEquals("erz 2", TestGame.savedConfig().getAsJsonArray("containerValueCustomLists").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("", TestGame.savedConfig().get("containerValueSelectedCustomList").getAsString());
        button("erz 2");
        button("Standard");
        assertTrue(shows("Aktive Liste: Standard"));
    }

    @Test
    void customItemsAreCheckedUpdatedRemovedAndReset() throws Exception {
        openSettings();
        TestGame.click(client, "Wertliste bearbeiten");
        button("Hinzufügen");
        assertTrue(shows("❌ In 'Standard' kannst du keine Items hinzufügen (erstelle/selektiere eine Custom-Liste)"));
        typeInto("Neue Liste", "Kiste");
        button("Erstellen");
        // A bare id gets the minecraft: namespace before the lookup, as the error text shows.
        typeInto("Item", "foo_bar");
        button("Hinzufügen");
        assertTrue(shows("❌ Item nicht gefunden: minecraft:foo_bar"));
        typeInto("Item", "Stone");
        typeInto("Preis", "1.5");
        button("Hinzufügen");
        // Stone resolves to minecraft:stone, and adding an id that is already in the list updates
        // its price instead of adding a second entry, so 1.5 becomes 0.2. Dirt is added without a
        // typed price and is stored at 1.0.
        typeInto("Item", "minecraft:stone");
        typeInto("Preis", "0,2");
        button("Hinzufügen");
        typeInto("Item", "dirt");
        button("Hinzufügen");
        JsonObject list = TestGame.savedConfig().getAsJsonArray("containerValueCustomLists").get(0).getAsJsonObject();
        assertEquals("[{\"itemId\":\"minecraft:stone\",\"price\":0.2},{\"itemId\":\"minecraft:dirt\",\"price\":1.0}]",
                list.getAsJsonArray("items").toString());

        typeInto("Stone (minecraft:stone)", "0,3");
        // A negative price is refused like text; once dirt holds 2, one Speichern stores both
        // rows.
        typeInto("Dirt (minecraft:dirt)", "-1");
        button("Speichern");
        assertTrue(shows("❌ Ungültige Zahl bei: Dirt (minecraft:dirt)"));
        typeInto("Dirt (minecraft:dirt)", "2");
        button("Speichern");
        list = TestGame.savedConfig().getAsJsonArray("containerValueCustomLists").get(0).getAsJsonObject();
        assertEquals("[{\"itemId\":\"minecraft:stone\",\"price\":0.3},{\"itemId\":\"minecraft:dirt\",\"price\":2.0}]",
                list.getAsJsonArray("items").toString());

        // The first X belongs to the first row, stone, so dirt remains; Reset then empties the
        // selected list's items.
        button("X");
        list = TestGame.savedConfig().getAsJsonArray("containerValueCustomLists").get(0).getAsJsonObject();
        assertEquals(1, list.getAsJsonArray("items").size());
        assertEquals("minecraft:dirt", list.getAsJsonArray("items").get(0).getAsJsonObject().get("itemId").getAsString());
        button("Reset");
        assertEquals(0, TestGame.savedConfig().getAsJsonArray("containerValueCustomLists").get(0).getAsJsonObject().getAsJsonArray("items").size());
    }

    @Test
    void standardPricesScrollSaveTogetherAndReset() throws Exception {
        openSettings();
        TestGame.click(client, "Wertliste bearbeiten");
        class_339 first = find(class_342.class, "Diamant");
        class_339 last = find(class_342.class, "Rohgold");
        assertFalse(last.field_22764);
        // A scroll of -30 at (300, 150) moves the price rows so that the last one, Rohgold, shows
        // and the first, Diamant, is hidden.
        client.scroll(300, 150, -30.0);
        assertTrue(last.field_22764);
        assertFalse(first.field_22764);
        typeInto("Rohgold", "3");
        typeInto("Golderz", "x");
        // All price rows are saved together: the invalid Golderz keeps Rohgold's 3 from being
        // stored until Golderz holds 2,5.
        button("Speichern");
        assertTrue(shows("❌ Ungültige Zahl bei: Golderz (Behutsamkeit)"));
        assertEquals(2.40, TestGame.savedConfig().get("containerValuePriceRawGold").getAsDouble());
        typeInto("Golderz", "2,5");
        button("Speichern");
        assertTrue(shows("✅ Gespeichert!"));
        assertEquals(3.0, TestGame.savedConfig().get("containerValuePriceRawGold").getAsDouble());
        assertEquals(2.5, TestGame.savedConfig().get("containerValuePriceGoldOre").getAsDouble());

        client.scroll(300, 150, 30.0);
        assertTrue(find(class_342.class, "Diamant").field_22764);
        // Reset restores the default prices and refills the fields, which show numbers with a
        // comma, as in 4,95.
        button("Reset");
        assertEquals(2.40, TestGame.savedConfig().get("containerValuePriceRawGold").getAsDouble());
        assertEquals("4,95", ((class_342) find(class_342.class, "Diamant")).method_1882());
    }

    @Test
    void layoutScreenMovesAndResizesTheBoxAndSavesOnRelease() throws Exception {
        openSettings();
        TestGame.click(client, "Position / Größe einstellen");
        assertTrue(TestGame.visibleFrame(client).containsAll(List.of("Kisten-Wert - Position / Größe einstellen",
                "Ziehen = bewegen | Rand/Ecken ziehen = Größe ändern")));
        // Default box on the 640x360 screen: x 320, y 7, 205x70.
        client.drag(400, 40, 300, 140);
        JsonObject cfg = TestGame.savedConfig();
        assertEquals(0.5 - 100 / 640.0, cfg.get("containerValueHudX").getAsDouble(), 1e-9);
        assertEquals(0.02 + 100 / 360.0, cfg.get("containerValueHudY").getAsDouble(), 1e-9);

        // After the move the box spans x 220 to 425 and y 107 to 177, so (425, 177) is its
        // bottom-right corner.
        client.drag(425, 177, 700, 300); // bottom-right handle: larger, kept on the screen
        cfg = TestGame.savedConfig();
        assertEquals(1.0 - cfg.get("containerValueHudX").getAsDouble(), cfg.get("containerValueHudW").getAsDouble(), 1e-9);
        client.drag(640, 295, 0, 0); // shrunk to the 160x70 minimum
        cfg = TestGame.savedConfig();
        assertEquals(160 / 640.0, cfg.get("containerValueHudW").getAsDouble(), 1e-9);
        assertEquals(70 / 360.0, cfg.get("containerValueHudH").getAsDouble(), 1e-9);
        client.drag(220, 142, -100, 142); // left handle past the screen's left edge: the right edge stays
        cfg = TestGame.savedConfig();
        // After shrinking, the box spans x 220 to 380. x is clamped at 0 and the right edge kept,
        // so the width is 380 / 640 = 0.59375.
        assertEquals(List.of(0.0, 0.59375), List.of(cfg.get("containerValueHudX").getAsDouble(), cfg.get("containerValueHudW").getAsDouble()));

        TestGame.click(client, "Layout Reset");
        cfg = TestGame.savedConfig();
        // On the 640 x 360 screen these defaults put the box at x 320 and y 7.2, the position the
        // first drag started from.
        assertEquals(List.of(0.5, 0.02, 0.32, 0.18), List.of(cfg.get("containerValueHudX").getAsDouble(),
                cfg.get("containerValueHudY").getAsDouble(), cfg.get("containerValueHudW").getAsDouble(),
                cfg.get("containerValueHudH").getAsDouble()));
        TestGame.click(client, "Zurück");
        assertEquals("Kisten-Wert Overlay", title());
    }
}
