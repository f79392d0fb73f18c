/*
 * Opens container screens in a started game and reads the value box back out of rendered frames.
 * openChest places a chest on the server and uses it through the crosshair target. box() turns a
 * frame's texts into the header followed by one entry per item row. Tests change config fields
 * directly between frames, and the next frame shows the change.
 */
package de.quasarix.feature.containervalue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quasarix.TestGame;
import de.quasarix.config.ContainerValueCustomItem;
import de.quasarix.config.ContainerValueCustomList;
import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_490;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The value box in container screens: pricing, ME counts and the mouse wheel. */
class ContainerValueOverlayTest {
    private class_310 client;

    @AfterEach
    void closeScreen() {
        if (client != null) client.method_1507(null);
    }

    private static class_1792 item(String id) {
        // orElseThrow makes a mistyped id fail the test at once instead of giving an empty stack.
        return class_7923.field_41178.method_17966(class_2960.of(id)).orElseThrow();
    }

    private static class_1799 stack(String id, int count) {
        return new class_1799(item(id), count);
    }

    private static class_1799 named(String id, String name) {
        return stack(id, 1).set(class_9334.CUSTOM_NAME, class_2561.method_43470(name));
    }

    /** A chest in front of the player, used as a player uses it; the screen opens with the next tick. */
    private static void openChest(class_310 client, String name, class_1799... stacks) {
        // The chest goes ahead of the player, who faces south. One tick lets field_1765 hold it as
        // the target before method_2896 uses it, and the second tick opens the screen.
        client.server().placeContainer(new class_2338(0, 65, 2),
                class_7923.field_41175.method_17966(class_2960.of("chest")).orElseThrow(), name, stacks);
        client.tick();
        client.field_1761.method_2896(client.field_1724, class_1268.field_5808, (class_3965) client.field_1765);
        client.tick();
    }

    /** The value box of one frame: the header (its wrapped lines joined), then the item rows. */
    private static List<String> box(class_310 client) {
        return box(TestGame.frame(client));
    }

    private static List<String> box(List<String> texts) {
        List<String> out = new ArrayList<>();
        boolean header = false;
        for (String t : texts) {
            // A text starting with Wert ( is the header. If it does not end in Mark it has
            // wrapped, and the next text is appended to it even when that one ends in Mark. header
            // is reset on every text, so only one continuation line is joined; any other text
            // ending in Mark is a row.
            if (t.startsWith("Wert (")) out.add(t);
            else if (header) out.set(0, out.get(0) + " " + t);
            else if (t.endsWith(" Mark")) out.add(t);
            header = t.startsWith("Wert (") && !t.endsWith(" Mark");
        }
        return out;
    }

    private static ContainerValueCustomList selectList(HeroBlocksConfig cfg) {
        ContainerValueCustomList list = new ContainerValueCustomList("Meine");
        cfg.containerValueCustomLists.add(list);
        // Storing the id makes this new list the one prices come from.
        cfg.containerValueSelectedCustomList = list.id;
        return list;
    }

    @Test
    void chestShowsItsTotalAndOneRowPerItemByValue() throws Exception {
        client = TestGame.start();
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        selectList(cfg).items.add(new ContainerValueCustomItem("minecraft:stone", 0.10));
        cfg.containerValueCountCustomItems = true;
        cfg.containerValueHudH = 0.40; // room for all three rows
        client.field_1724.inventory.set(0, stack("diamond", 10)); // the player's own slots are not counted

        // At 4.95 per diamond, the two diamond stacks merge into x3 = 14.85, diamond_block x2 =
        // 89.10 at 44.55 each, and stone x5 = 0.50 at the custom 0.10. That gives 89.10 + 14.85 +
        // 0.50 = 104.45. Rows and icons go from highest value down.
        openChest(client, null, stack("diamond", 2), stack("diamond_block", 2), stack("stone", 5), stack("diamond", 1));
        class_332 frame = client.renderFrame();

        List<String> icons = new ArrayList<>();
        for (class_332.Drawn d : frame.drawn()) {
            if (d.kind().equals("item")) icons.add(d.text());
        }
        assertEquals(List.of("Wert (Standard + Custom): 104.45 Mark",
                "x2 = 89.10 Mark", "x3 = 14.85 Mark", "x5 = 0.50 Mark"), box(frame.texts()));
        assertEquals(List.of("minecraft:diamond_block", "minecraft:diamond", "minecraft:stone"), icons);
    }

    @Test
    void meStorageTitleCountsTheAmountInTheName() throws Exception {
        client = TestGame.start();
        // One name in three holds an amount: only the title makes this an ME terminal, whose
        // slots without an amount are left out.
        openChest(client, "Lager me STORAGE", named("diamond", "2.268 x Diamant"), named("coal", "Kohle"), stack("coal", 5));
        // 2.268 is read as the amount 2268, with the dot grouping thousands, so 2268 × 4.95 =
        // 11226.60.
        assertEquals("Wert (Nur Standard): 11226.60 Mark", box(client).get(0));
    }

    /** Prices with the default standard list; stone has no price. */
    @ParameterizedTest
    @CsvSource({
            "diamond_block, 1, 44.55", "quartz_block, 1, 3.20", "iron_nugget, 9, 2.00", "gold_nugget, 9, 2.40",
            "raw_iron, 1, 2.00", "raw_gold_block, 1, 21.60", "deepslate_diamond_ore, 1, 4.95",
            "nether_gold_ore, 1, 2.40", "nether_quartz_ore, 2, 1.60", "copper_block, 1, 0.90", "stone, 64, 0.00"})
    void itemsArePricedByTheirOreWithItsMultiplier(String id, int count, String total) throws Exception {
        // diamond_block's 44.55 is 9 × 4.95, and deepslate_diamond_ore prices like diamond at
        // 4.95. Nine iron nuggets total 2.00, the same as one raw_iron. Nine gold nuggets total
        // 2.40, the same as one nether_gold_ore.
        client = TestGame.start();
        openChest(client, null, stack(id, count));
        assertEquals("Wert (Nur Standard): " + total + " Mark", box(client).get(0));
    }

    @Test
    void customPriceComesFirstAndTheSelectedListReplacesStandardPrices() throws Exception {
        client = TestGame.start();
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        ContainerValueCustomList list = selectList(cfg);
        HeroBlocksConfigManager.get(); // the list is filled from the standard prices
        list.orePrices.put("DIAMOND", 10.0);
        list.items.add(new ContainerValueCustomItem("minecraft:coal", 1.0));
        list.items.add(new ContainerValueCustomItem("minecraft:emerald", 0.0));
        openChest(client, null, stack("diamond_block", 1), stack("coal", 2), stack("emerald", 1));

        // Custom counting off: the list's ore prices alone (90 + 1.60 + 6.75).
        assertEquals("Wert (Nur Standard): 98.35 Mark", box(client).get(0));
        cfg.containerValueCountCustomItems = true; // coal's custom price wins, emerald's 0 falls through
        // 98.75 is 90 + 2 × 1.00 + 6.75.
        assertEquals("Wert (Standard + Custom): 98.75 Mark", box(client).get(0));
        cfg.containerValueCountOres = false;
        // Only custom prices count now. Coal gives 2 × 1.00 = 2.00, and the diamond block and the
        // emerald, whose 0 is not taken as a price, add nothing.
        assertEquals("Wert (Nur Custom): 2.00 Mark", box(client).get(0));
    }

    @Test
    void theBoxShowsOnlyInContainerScreensWithTheOverlayOn() throws Exception {
        client = TestGame.start();
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        client.field_1724.inventory.set(0, stack("diamond", 10));
        // Neither of these two screens built from the player gets a box, even with ten diamonds in
        // the player's slots.
        client.method_1507(new class_490(client.field_1724));
        assertTrue(box(client).isEmpty());
        client.method_1507(new class_481(client.field_1724));
        assertTrue(box(client).isEmpty());

        cfg.containerValueShowIcons = false;
        openChest(client, null);
        // An empty chest still shows the header, at 0.00; with icons off each row starts with the
        // item's name.
        assertEquals(List.of("Wert (Nur Standard): 0.00 Mark"), box(client));
        openChest(client, null, stack("diamond", 3));
        assertEquals(List.of("Wert (Nur Standard): 14.85 Mark", "Diamond x3 = 14.85 Mark"), box(client));
        cfg.containerValueOverlayEnabled = false;
        assertTrue(box(client).isEmpty());
        cfg.containerValueOverlayEnabled = true;
        // The master switch hides the box too, even with the overlay switch on.
        cfg.enabled = false;
        assertTrue(box(client).isEmpty());
    }

    /** Chest stacks named like an ME terminal's: the label's amount counts once enough of them match. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "2,268,212 x Diamant | 1 x a | 1 x b | Diamant | 11227649.40",
            "1 024 × Diamant     | 3 x a | Kohle | Kohle   | 5068.80",
            "5 Diamanten         | 1 x a | Kohle | Kohle   | 4.95"})
    void enoughAmountNamesSwitchToMeCounting(String diamond, String a, String b, String c, String total) throws Exception {
        client = TestGame.start();
        // In the first row three of four names carry an amount, so 2,268,212 × 4.95 = 11227649.40.
        // In the second row two do, and 1 024 with a space and the × sign gives 1024 × 4.95 =
        // 5068.80. In the third only 1 x a does, so the diamond counts its stack size 1 for 4.95.
        // Stone has no price, so the stone names only decide the mode.
        openChest(client, "Kiste", named("diamond", diamond), named("stone", a), named("stone", b), named("stone", c));
        assertEquals("Wert (Nur Standard): " + total + " Mark", box(client).get(0));
    }

    @Test
    void wheelOverTheBoxMovesTheRowsAndOnlyThenCancelsTheScreensScroll() throws Exception {
        client = TestGame.start();
        int[] screenScrolls = {0};
        List<class_1799> slots = new ArrayList<>(List.of(stack("diamond_block", 2), stack("diamond", 3), stack("coal", 5)));
        // The anonymous screen counts every scroll that reaches it and claims it, so screenScrolls
        // shows which wheel events the box let through.
        class_465<class_1703> screen = new class_465<>(new class_1703(1, slots, client.field_1724.inventory),
                class_2561.method_43470("Kiste")) {
            @Override
            public boolean method_25401(double x, double y, double h, double v) {
                screenScrolls[0]++;
                return true;
            }
        };
        client.method_1507(screen);
        // Default box: x 320..525, y 7..77; the header takes two lines, one item row is left.
        assertEquals("x2 = 89.10 Mark", box(client).get(1));

        // Each notch of -1 at (400, 40), inside the box, moves the single visible row one step
        // along diamond_block, diamond, coal.
        client.scroll(400, 40, -1.0);
        assertEquals("x3 = 14.85 Mark", box(client).get(1));
        client.scroll(400, 40, -3.0); // clamped to the last row
        assertEquals("x5 = 4.00 Mark", box(client).get(1));
        assertEquals(0, screenScrolls[0]);
        client.scroll(400, 40, -1.0); // nothing left to move: the screen scrolls
        client.scroll(100, 40, 1.0); // beside the box
        // Both counted scrolls are ones the box did not use: the one after the last row, and the
        // one at x 100, left of the box's 320.
        assertEquals(2, screenScrolls[0]);
        assertEquals("x5 = 4.00 Mark", box(client).get(1));

        screen.init(client, 640, 360); // a resize starts at the top again
        assertEquals("x2 = 89.10 Mark", box(client).get(1));
    }
}
