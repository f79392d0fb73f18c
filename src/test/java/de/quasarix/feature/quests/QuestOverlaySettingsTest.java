package de.quasarix.feature.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.google.gson.JsonObject;

import de.quasarix.TestGame;
import de.quasarix.gui.HeroBlocksConfigScreen;
import de.quasarix.gui.QuestOverlayConfigScreen;
import de.quasarix.gui.QuestOverlayLayoutScreen;

import net.minecraft.class_310;
import net.minecraft.class_339;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import org.lwjgl.glfw.GLFW;

class QuestOverlaySettingsTest {

    /** The player opens the menu with I and picks "Quests Overlay". */
    static class_310 openSettings() throws Exception {
        class_310 client = TestGame.start();
        TestGame.press(client, GLFW.GLFW_KEY_I);
        TestGame.click(client, "Quests Overlay");
        // Fails straight away if the menu led somewhere else, so later steps never search the
        // wrong screen for widgets.
        assertInstanceOf(QuestOverlayConfigScreen.class, client.field_1755);
        return client;
    }

    /** The n-th widget whose label starts with the text, scrolled into view with the wheel. */
    static class_339 reach(class_310 client, String label, int n) {
        // Tries at most 60 wheel turns; the AssertionError after the loop ends the test instead of
        // letting it scroll forever.
        for (int turns = 0; turns < 60; turns++) {
            // Searches again on every turn because scrolling moves the widgets; orElseThrow fails
            // at once when there are fewer than n+1 matching labels.
            class_339 w = client.field_1755.children().stream()
                    .filter(c -> c.method_25369().getString().startsWith(label)).skip(n).findFirst().orElseThrow();
            // Accepts the widget only when its top is at or below 22 and its bottom at or above
            // 320 is not crossed, so the click cannot land outside this band.
            if (w.method_46427() >= 22 && w.method_46427() + w.method_25364() <= 320) return w;
            // A widget above the band scrolls with +1 and one below it with -1, always with the
            // pointer at (5, 100).
            client.scroll(5, 100, w.method_46427() < 22 ? 1 : -1);
        }
        throw new AssertionError("cannot scroll to " + label);
    }

    /** A left click on the widget, at a fraction of its width from the left. */
    static void clickAt(class_310 client, class_339 w, double frac) {
        // Keeps a 4 px margin at each side, so frac 0 and 1 hit the slider's two ends without
        // leaving it. For example, a widget 208 px wide at x 10 gets clicked at 14, 114 and 214
        // for 0, 0.5 and 1, always at its vertical middle.
        client.click(w.method_46426() + 4 + frac * (w.method_25368() - 8), w.method_46427() + w.method_25364() / 2.0, 0);
    }

    @AfterEach
    void closeScreen() {
        class_310.method_1551().method_1507(null);
    }

    @ParameterizedTest
    @CsvSource({
            "Quest Overlay aktiv, 0, questsOverlayEnabled", "Daily 1, 0, questsShowDaily1",
            "Daily 2, 0, questsShowDaily2", "Daily 3, 0, questsShowDaily3", "Weekly, 0, questsShowWeekly",
            "Titel, 0, questsHudShowTitle", "Beschreibung, 0, questsHudShowDescription",
            "Fortschritt, 0, questsHudShowProgressLine", "Schritt 1/3, 0, questsHudShowStepCounter",
            "Biome, 0, questsHudShowBiome", "Belohnung, 0, questsHudShowRewards",
            "Fett, 0, questsHudTextBold", "Fett, 1, questsHudAmountBold", "Fett, 2, questsHudVariableBold",
            "Fett, 3, questsHudProgressBold", "Fett, 4, questsHudBiomeBold", "Fett, 5, questsHudRewardBold",
    })
    void everyCheckboxFlipsItsSettingAndSavesAtOnce(String label, int n, String field) throws Exception {
        class_310 client = openSettings();
        // Reads the value before the click so the test works whatever the stored default is; only
        // a flip passes.
        boolean before = TestGame.savedConfig().get(field).getAsBoolean();
        clickAt(client, reach(client, label, n), 0.5);
        assertNotEquals(before, TestGame.savedConfig().get(field).getAsBoolean());
    }

    @ParameterizedTest
    @CsvSource({
            // slider, where it is clicked (0 left end, 1 right end), setting, value saved
            "Text R:, 0, questsHudTextColor, FF00FFFF", "Text G:, 0, questsHudTextColor, FFFF00FF",
            "Text B:, 0, questsHudTextColor, FFFFFF00", "Alpha:, 1, questsHudBackgroundAlpha, FF",
            "BG R:, 1, questsHudBackgroundColor, FF0000", "BG G:, 1, questsHudBackgroundColor, FF00",
            "BG B:, 1, questsHudBackgroundColor, FF",
            "Amount R:, 0, questsHudAmountColor, FF00D700", "Amount G:, 0, questsHudAmountColor, FFFF0000",
            "Amount B:, 1, questsHudAmountColor, FFFFD7FF",
            "Variable R:, 1, questsHudVariableColor, FFFFFFFF", "Variable G:, 0, questsHudVariableColor, FF5500FF",
            "Variable B:, 0, questsHudVariableColor, FF55FF00",
            "Prog R:, 1, questsHudProgressColor, FFFFFF55", "Prog G:, 0, questsHudProgressColor, FF550055",
            "Prog B:, 1, questsHudProgressColor, FF55FFFF",
            "Biome R:, 0, questsHudBiomeColor, FF0055FF", "Biome G:, 1, questsHudBiomeColor, FFAAFFFF",
            "Biome B:, 0, questsHudBiomeColor, FFAA5500",
            "Rew R:, 0, questsHudRewardColor, FF00AA00", "Rew G:, 0, questsHudRewardColor, FFFF0000",
            "Rew B:, 1, questsHudRewardColor, FFFFAAFF",
    })
    void everyColourSliderSetsItsOwnChannelAndSavesAtOnce(String label, double at, String field, String hex) throws Exception {
        class_310 client = openSettings();
        clickAt(client, reach(client, label, 0), at);
        // The hex is parsed as a long and then cast, because values such as FF00FFFF are larger
        // than Integer.MAX_VALUE and Integer.parseInt would throw.
        assertEquals((int) Long.parseLong(hex, 16), TestGame.savedConfig().get(field).getAsInt());
    }

    @Test
    void resetButtonsRestoreTheirDefaultsAndTheButtonsLeadOn() throws Exception {
        class_310 client = openSettings();
        // Before the reset, this changes one value of each kind in the text group: the scale,
        // which at the right end is 2.0, the first bold box and the green channel.
        clickAt(client, reach(client, "Textgröße", 0), 1);
        clickAt(client, reach(client, "Fett", 0), 0.5);
        clickAt(client, reach(client, "Text G:", 0), 0);
        assertEquals(2.0, TestGame.savedConfig().get("questsHudTextScale").getAsDouble());
        // A single "Text Reset" restores the scale, the bold flag and the colour together, and the
        // label changes at once to "Textgröße: 100%".
        clickAt(client, reach(client, "Text Reset", 0), 0.5);
        JsonObject cfg = TestGame.savedConfig();
        assertEquals(1.0, cfg.get("questsHudTextScale").getAsDouble());
        assertEquals(false, cfg.get("questsHudTextBold").getAsBoolean());
        assertEquals(0xFFFFFFFF, cfg.get("questsHudTextColor").getAsInt());
        assertEquals("Textgröße: 100%", reach(client, "Textgröße", 0).method_25369().getString());

        // The background reset covers alpha and colour together, giving alpha 128 and colour 0.
        clickAt(client, reach(client, "Alpha:", 0), 0);
        clickAt(client, reach(client, "BG B:", 0), 1);
        clickAt(client, reach(client, "BG Reset", 0), 0.5);
        assertEquals(128, TestGame.savedConfig().get("questsHudBackgroundAlpha").getAsInt());
        assertEquals(0, TestGame.savedConfig().get("questsHudBackgroundColor").getAsInt());
        assertEquals("Alpha: 128", reach(client, "Alpha:", 0).method_25369().getString());

        clickAt(client, reach(client, "Rew G:", 0), 1);
        clickAt(client, reach(client, "Fett", 5), 0.5);
        // "Werte Reset" restores the reward colour and bold flag that were just changed.
        clickAt(client, reach(client, "Werte Reset", 0), 0.5);
        assertEquals(0xFFFFAA00, TestGame.savedConfig().get("questsHudRewardColor").getAsInt());
        assertEquals(false, TestGame.savedConfig().get("questsHudRewardBold").getAsBoolean());

        clickAt(client, reach(client, "Position / Größe einstellen", 0), 0.5);
        assertInstanceOf(QuestOverlayLayoutScreen.class, client.field_1755);
        // The same drag is traced in the layout test below: 64 px to the right on a 640 px screen
        // adds 0.1, so X goes from 0.02 to 0.12.
        client.drag(100, 100, 164, 136);
        TestGame.click(client, "Zurück");
        assertEquals(0.12, TestGame.savedConfig().get("questsHudX").getAsDouble(), 1e-9);
        // Layout Reset is also reachable from the settings list, and it sets the X and Y values
        // exactly, so these two asserts need no tolerance.
        clickAt(client, reach(client, "Layout Reset", 0), 0.5);
        assertEquals(0.02, TestGame.savedConfig().get("questsHudX").getAsDouble());
        assertEquals(0.18, TestGame.savedConfig().get("questsHudY").getAsDouble());

        // Closing leads back to the main config screen and not into the game.
        clickAt(client, reach(client, "Schließen", 0), 0.5);
        assertInstanceOf(HeroBlocksConfigScreen.class, client.field_1755);
    }

    @Test
    void theLayoutScreenMovesAndResizesTheBoxAndSavesOnRelease() throws Exception {
        class_310 client = openSettings();
        clickAt(client, reach(client, "Position / Größe einstellen", 0), 0.5);
        assertEquals(true, TestGame.visibleFrame(client).contains("Quests - Position / Größe einstellen"));
        assertEquals(true, TestGame.visibleFrame(client).contains("Ziehen = bewegen | Rand/Ecken ziehen = Größe ändern"));
        // The box is at (13, 65), 179 x 70 on the 640 x 360 screen.
        client.drag(100, 100, 164, 136);
        JsonObject cfg = TestGame.savedConfig();
        assertEquals(0.12, cfg.get("questsHudX").getAsDouble(), 1e-9);
        assertEquals(0.28, cfg.get("questsHudY").getAsDouble(), 1e-9);
        // The bottom-right handle now sits at (77 + 179, 101 + 70).
        client.drag(256, 171, 320, 207);
        cfg = TestGame.savedConfig();
        assertEquals(0.28 + 0.1, cfg.get("questsHudW").getAsDouble(), 1e-9);
        // The move had already raised the height to the 70 px minimum.
        assertEquals(70 / 360.0 + 0.1, cfg.get("questsHudH").getAsDouble(), 1e-9);
        assertEquals(0.12, cfg.get("questsHudX").getAsDouble(), 1e-9);
        // The left handle (at mid-height, 101 + 106 / 2) moves the left edge and keeps the right one.
        client.drag(77, 154, 13, 154);
        assertEquals(0.02, TestGame.savedConfig().get("questsHudX").getAsDouble(), 1e-9);
        assertEquals(0.48, TestGame.savedConfig().get("questsHudW").getAsDouble(), 1e-9);
        // Past the screen edge, the right edge stays too.
        client.drag(13, 154, -100, 154);
        assertEquals(0.0, TestGame.savedConfig().get("questsHudX").getAsDouble());
        assertEquals(0.5, TestGame.savedConfig().get("questsHudW").getAsDouble(), 1e-9);

        // The reset button on the layout screen restores the width to exactly 0.28.
        TestGame.click(client, "Layout Reset");
        assertEquals(0.28, TestGame.savedConfig().get("questsHudW").getAsDouble());
        TestGame.click(client, "Zurück");
        assertInstanceOf(QuestOverlayConfigScreen.class, client.field_1755);
    }
}
