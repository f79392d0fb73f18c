/*
 * Tests the config manager through its own file. Each case writes JSON into heroblocks-mods.json,
 * calls init() as the client start does, and reads back what was written, so every check sees the
 * values after loading, correcting and saving. Cases cover malformed files, out-of-range numbers,
 * colours, item ids, named lists, legacy fields and furnace marks. One case goes through get() and
 * save() instead.
 */
package de.quasarix.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.quasarix.TestGame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.lwjgl.glfw.GLFW;

class ConfigFileTest {
    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("heroblocks-mods.json");
    }

    private static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(file())).getAsJsonObject();
    }

    /** Writes the file, then loads it the way the client entrypoint does at start. */
    private static JsonObject startWith(String json) throws Exception {
        Files.writeString(file(), json);
        HeroBlocksConfigManager.init();
        return saved();
    }

    @Test
    void theFileIsLoadedAtStartWrittenBackAtOnceAndUsedByTheGame() throws Exception {
        class_310 client = TestGame.start();
        // The load comes after TestGame.start() has joined a world, so it shows that a reload
        // reaches the running game. enabled arrives as false, and a single O press turns the mod
        // on. The spaces around each part of the mark are dropped on the write-back.
        JsonObject out = startWith("{\"enabled\": false, \"furnaceMarked\": [\" minecraft:overworld; 1 ;2;3\"]}");

        assertFalse(out.get("enabled").getAsBoolean());
        assertEquals("minecraft:overworld;1;2;3", out.getAsJsonArray("furnaceMarked").get(0).getAsString());
        assertTrue(out.get("questsOverlayEnabled").getAsBoolean(), "fields missing in the file are written with their defaults");

        TestGame.press(client, GLFW.GLFW_KEY_O);
        assertEquals("HeroBlocks-Mods: AN", TestGame.actionBar(client));
    }

    @ParameterizedTest
    @CsvSource({"'{\"furnaceRadius\": 3, \"enabled\": false,', true", "'', false"})
    void malformedOrEmptyFilesFallBackToTheDefaults(String json, boolean logged) throws Exception {
        TestGame.start();
        PrintStream err = System.err;
        // System.err is swapped for a buffer to catch the log line and restored in finally, so a
        // failing load cannot leave later output going into the buffer.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        JsonObject out;
        try {
            out = startWith(json);
        } finally {
            System.setErr(err);
        }
        assertTrue(out.get("enabled").getAsBoolean());
        assertEquals(10, out.get("furnaceRadius").getAsInt());
        assertEquals(logged, log.toString(StandardCharsets.UTF_8).contains("Konnte Config nicht laden \u2013 nutze Defaults."));
    }

    @Test
    void getResanitisesWhatCallersSetAndSaveWritesThat() throws Exception {
        TestGame.start();
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        // Values set straight on the object from get() are corrected by the time save() writes
        // them. The radius 50 comes out as 10, the mark with three parts is dropped, Coal Ore
        // becomes minecraft:coal_ore and the price -1 becomes 0.
        cfg.furnaceRadius = 50;
        cfg.furnaceMarked.add("minecraft:overworld;1;2");
        FarmTimerCustomList list = new FarmTimerCustomList("Erze");
        list.items.add(new FarmTimerCustomItem("Coal Ore", -1));
        cfg.farmCustomBlockLists.add(list);
        HeroBlocksConfigManager.save();

        JsonObject out = saved();
        assertEquals(10, out.get("furnaceRadius").getAsInt());
        assertEquals(0, out.getAsJsonArray("furnaceMarked").size());
        JsonObject item = out.getAsJsonArray("farmCustomBlockLists").get(0).getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("minecraft:coal_ore", item.get("itemId").getAsString());
        assertEquals(0.0, item.get("price").getAsDouble());
    }

    /**
     * Each row gives JSON for one field, the field to read back and the expected value as text.
     * Numbers are clamped into range, so a radius of 0 becomes 1 and 99 becomes 10. The background
     * colour loses its top byte: -2146290602 is 0x80123456 and comes back as 0x123456, which is
     * 1193046. Text colours with a zero top byte get it set: 65280 (0x00FF00) becomes 0xFF00FF00,
     * which is -16711936. An empty sound id falls back to the level-up sound.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "furnaceRadius: 0                          | furnaceRadius                 | 1",
        "furnaceRadius: 99                         | furnaceRadius                 | 10",
        "furnaceHudScale: 5                        | furnaceHudScale               | 2.0",
        "farmTimerHudTextScale: 0.1                | farmTimerHudTextScale         | 0.5",
        "farmTimerHudBackgroundAlpha: 300          | farmTimerHudBackgroundAlpha   | 255",
        "farmTimerHudBackgroundColor: -2146290602  | farmTimerHudBackgroundColor   | 1193046",
        "farmTimerHudTextColor: 65280              | farmTimerHudTextColor         | -16711936",
        "farmTimerFinishSoundId: \"\"               | farmTimerFinishSoundId        | minecraft:entity.player.levelup",
        "farmTimerFinishSoundVolume: 3             | farmTimerFinishSoundVolume    | 2.0",
        "containerValueHudX: -1                    | containerValueHudX            | 0.0",
        "containerValueHudW: 0.01                  | containerValueHudW            | 0.1",
        "questsHudH: 1                             | questsHudH                    | 0.6",
        "questsHudRewardColor: 255                 | questsHudRewardColor          | -16776961",
        "fovEffectsBackup: 3                       | fovEffectsBackup              | 1.0",
        "farmTimerCountOres: false, farmTimerCountCustomItems: false           | farmTimerCountCustomItems      | true",
        "containerValueCountOres: false, containerValueCountCustomItems: false | containerValueCountCustomItems | false",
        "containerValueCountOres: false, containerValueCountCustomItems: false | containerValueCountOres        | true",
    })
    void valuesOutOfRangeAreBroughtBack(String json, String field, String expected) throws Exception {
        // The last three rows switch both counters of a pair off. For the farm timer, custom items
        // are switched back on. For the container value, ores are switched back on and custom
        // items stay off.
        TestGame.start();
        assertEquals(expected, startWith("{" + json + "}").get(field).getAsString());
    }

    @Test
    void customItemsAndNamedListsAreSanitised() throws Exception {
        TestGame.start();
        // Only the first item survives, as minecraft:diamond_ore at price 0. The same id again
        // with price 5 is dropped rather than merged. So are the bad character, the two colons,
        // the blank id and null.
        String items = "\"items\": [{\"itemId\": \" Diamond Ore\", \"price\": -2}, {\"itemId\": \"minecraft:diamond_ore\", \"price\": 5},"
                + " {\"itemId\": \"Bad!Id\", \"price\": 1}, {\"itemId\": \"a:b:c\"}, {\"itemId\": \"  \"}, null],"
                + " \"orePrices\": {\"DIAMOND\": -1}";
        // Standard is reserved and becomes Liste, so the next list's liste collides with it
        // ignoring case and becomes liste 2; its id a also clashes with A and is replaced. The
        // padded Erze is trimmed, erze becomes erze 2, and null is dropped.
        String lists = "[{\"id\": \"A\", \"name\": \"Standard\", " + items + "}, {\"id\": \"a\", \"name\": \"liste\"},"
                + " {\"id\": \"c\", \"name\": \" Erze \"}, {\"id\": \"d\", \"name\": \"erze\"}, null]";
        JsonObject out = startWith("{\"farmCustomBlockLists\": " + lists + ", \"farmSelectedCustomBlockList\": \"ERZE\","
                + " \"farmCustomPickupLists\": " + lists + ", \"farmSelectedCustomPickupList\": \"nope\","
                + " \"containerValueCustomLists\": " + lists + ", \"containerValueSelectedCustomList\": \"Erze\"}");

        for (String key : new String[] {"farmCustomBlockLists", "farmCustomPickupLists", "containerValueCustomLists"}) {
            JsonArray l = out.getAsJsonArray(key);
            assertEquals(4, l.size(), key);
            JsonObject first = l.get(0).getAsJsonObject();
            assertEquals("A", first.get("id").getAsString(), key);
            assertNotEquals("a", l.get(1).getAsJsonObject().get("id").getAsString().toLowerCase(), key);
            assertEquals("Liste|liste 2|Erze|erze 2", String.join("|", l.asList().stream()
                    .map(e -> e.getAsJsonObject().get("name").getAsString()).toList()), key);
            JsonArray it = first.getAsJsonArray("items");
            assertEquals(1, it.size(), key);
            assertEquals("minecraft:diamond_ore", it.get(0).getAsJsonObject().get("itemId").getAsString(), key);
            assertEquals(0.0, it.get(0).getAsJsonObject().get("price").getAsDouble(), key);
            assertEquals(0.0, first.getAsJsonObject("orePrices").get("DIAMOND").getAsDouble(), key);
        }
        // A selection given as a list name is matched ignoring case to that list's id, so both
        // ERZE and Erze give c. A name that matches no list clears the selection to an empty
        // string.
        assertEquals("c", out.get("farmSelectedCustomBlockList").getAsString());
        assertEquals("", out.get("farmSelectedCustomPickupList").getAsString());
        assertEquals("c", out.get("containerValueSelectedCustomList").getAsString());
        // Prices missing from a list are seeded from the standard prices of its kind.
        assertEquals(0.8, out.getAsJsonArray("containerValueCustomLists").get(0).getAsJsonObject()
                .getAsJsonObject("orePrices").get("COAL_ORE").getAsDouble());
    }

    @Test
    void legacyFarmItemsMoveIntoASelectedListNamedCustom() throws Exception {
        TestGame.start();
        // Each legacy flat item array becomes one selected list named Custom. The Block list's
        // DIAMOND price is the default 4.95, while the Pickup list takes 9 from the legacy
        // farmPickupPriceDiamond.
        JsonObject out = startWith("{\"farmCustomBlockBreakItems\": [{\"itemId\": \"Iron Ore\", \"price\": 2}],"
                + " \"farmCustomPickupItems\": [{\"itemId\": \"raw_iron\", \"price\": 1}], \"farmPickupPriceDiamond\": 9}");

        for (String kind : new String[] {"Block", "Pickup"}) {
            JsonObject l = out.getAsJsonArray("farmCustom" + kind + "Lists").get(0).getAsJsonObject();
            assertEquals("Custom", l.get("name").getAsString());
            assertEquals(l.get("id").getAsString(), out.get("farmSelectedCustom" + kind + "List").getAsString());
            assertEquals(kind.equals("Block") ? "minecraft:iron_ore" : "minecraft:raw_iron",
                    l.getAsJsonArray("items").get(0).getAsJsonObject().get("itemId").getAsString());
            assertEquals(kind.equals("Block") ? 4.95 : 9.0, l.getAsJsonObject("orePrices").get("DIAMOND").getAsDouble());
        }
        // The legacy array is written back empty, so a later load has nothing left to migrate.
        assertEquals(0, out.getAsJsonArray("farmCustomBlockBreakItems").size());

        // Deleting the list, as the prices screen does, must not bring it back.
        HeroBlocksConfigManager.get().farmCustomBlockLists.clear();
        HeroBlocksConfigManager.save();
        assertEquals(0, saved().getAsJsonArray("farmCustomBlockLists").size());
    }

    @Test
    void furnaceMarksAreNormalisedAndInvalidOrDuplicateOnesDropped() throws Exception {
        TestGame.start();
        // A mark needs four semicolon parts: a lower-case dimension id, with minecraft: added when
        // the namespace is missing, and three whole numbers, each part trimmed. Dropped here are
        // the duplicate of the first mark, an empty z, three parts, an upper-case id, a
        // non-number, a too-large coordinate, an empty dimension and null. The two survivors keep
        // their order.
        JsonObject out = startWith("{\"furnaceMarked\": [\"minecraft:the_nether;-5; 70 ;-3\", \" the_nether;-5;70;-3\","
                + " \"minecraft:overworld;1;2;\", \"minecraft:overworld;1;2\", \"Overworld;1;2;3\", \"minecraft:overworld;x;2;3\","
                + " \"minecraft:overworld;1;2;99999999999\", \";1;2;3\", null, \"overworld;4;5;6\"]}");

        assertEquals("[\"minecraft:the_nether;-5;70;-3\",\"minecraft:overworld;4;5;6\"]", out.getAsJsonArray("furnaceMarked").toString());
    }
}
