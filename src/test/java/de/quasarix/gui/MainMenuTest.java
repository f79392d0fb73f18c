package de.quasarix.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quasarix.TestGame;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_7172;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.lwjgl.glfw.GLFW;

class MainMenuTest {
    @Test
    void iOpensTheMenuAndSchliessenOrEscapeCloseIt() throws Exception {
        class_310 client = TestGame.start();
        TestGame.press(client, GLFW.GLFW_KEY_I);
        assertInstanceOf(HeroBlocksConfigScreen.class, client.field_1755);
        assertEquals("HeroBlocks-Mods Menü", client.field_1755.method_25440().getString());
        assertTrue(TestGame.frame(client).contains("HeroBlocks-Mods Menü"));

        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(client.field_1755);
        TestGame.press(client, GLFW.GLFW_KEY_I);
        TestGame.click(client, "Schließen");
        assertNull(client.field_1755);
    }

    @Test
    void theCheckboxSwitchesTheModAndTheFovLock() throws Exception {
        class_310 client = TestGame.start();
        class_7172<Double> fovEffects = client.field_1690.method_42454();
        fovEffects.method_41748(0.7);
        // K is pressed before the menu opens, so the lock is already on when the checkbox is
        // clicked and the label reads AN in both states.
        TestGame.press(client, GLFW.GLFW_KEY_K);
        TestGame.press(client, GLFW.GLFW_KEY_I);

        // With the mod off the option keeps the 0.7 set above, and the label marks the lock as on
        // but inactive with "(Mod AUS)".
        TestGame.click(client, "Mod aktiviert");
        assertFalse(TestGame.savedConfig().get("enabled").getAsBoolean());
        assertEquals(0.7, fovEffects.method_41753());
        assertEquals("FOV Lock: AN (Mod AUS)", TestGame.widget(client, "FOV Lock:").method_25369().getString());

        // Switching the mod back on applies the lock, which the test sees as the option dropping
        // from 0.7 to 0.0.
        TestGame.click(client, "Mod aktiviert");
        assertTrue(TestGame.savedConfig().get("enabled").getAsBoolean());
        assertEquals(0.0, fovEffects.method_41753());
        assertEquals("FOV Lock: AN", TestGame.widget(client, "FOV Lock:").method_25369().getString());
        client.method_1507(null);
    }

    /**
     * Columns are the button label, the screen's simple class name, a heading the frame must
     * contain, and the back-button label; MapTip's back button reads Zurück, all others Schließen.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "Öfen Overlay                     | FurnaceOverlayConfigScreen        | HeroBlocks-Mods - Öfen     | Schließen",
        "Quests Overlay                   | QuestOverlayConfigScreen          | HeroBlocks-Mods - Quests   | Schließen",
        "Farmtimer Overlay                | FarmTimerOverlayConfigScreen      | HeroBlocks-Mods - Farmtimer | Schließen",
        "Map-Vorschau (Inventar + Bündel) | MapTipConfigScreen                | HeroBlocks-Mods - MapTip   | Zurück",
        "Kisten-Wert Overlay              | ContainerValueOverlayConfigScreen | Kisten-Wert Overlay        | Schließen",
        "QDrive / ME Display              | QDriveDisplayConfigScreen         | QDrive Display             | Schließen",
    })
    void eachButtonOpensItsScreenWhichReturnsToTheMenu(String button, String screen, String heading, String back) throws Exception {
        class_310 client = TestGame.start();
        TestGame.press(client, GLFW.GLFW_KEY_I);
        // Kept so the back click can be checked to restore this exact instance rather than a
        // freshly built menu.
        class_437 menu = client.field_1755;

        TestGame.click(client, button);
        assertEquals(screen, client.field_1755.getClass().getSimpleName());
        assertTrue(TestGame.frame(client).contains(heading));
        TestGame.click(client, back);
        assertSame(menu, client.field_1755);
        assertTrue(TestGame.frame(client).contains("HeroBlocks-Mods Menü"));
        client.method_1507(null);
    }
}
