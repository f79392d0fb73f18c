/*
 * Checks that one O press flips the mod's enabled flag, shows the new state on the action bar and
 * saves it at once, and that the FOV-effects option and its saved backup follow the flag in that
 * same press.
 */
package de.quasarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.class_310;
import net.minecraft.class_7172;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class MasterToggleTest {
    @Test
    void oFlipsTheModSavesItAndAppliesTheFovLockAtOnce() throws Exception {
        class_310 client = TestGame.start();
        class_7172<Double> fovEffects = client.field_1690.method_42454();
        fovEffects.method_41748(0.7);
        // With the option at 0.7 and K pressed first, O off leaves the option at 0.7 with no
        // backup saved, and O on drops it to 0.0 and keeps 0.7 as the backup.
        TestGame.press(client, GLFW.GLFW_KEY_K);

        TestGame.press(client, GLFW.GLFW_KEY_O);
        assertEquals("HeroBlocks-Mods: AUS", TestGame.actionBar(client));
        assertFalse(TestGame.savedConfig().get("enabled").getAsBoolean());
        assertEquals(0.7, fovEffects.method_41753());
        assertFalse(TestGame.savedConfig().has("fovEffectsBackup"));

        TestGame.press(client, GLFW.GLFW_KEY_O);
        assertEquals("HeroBlocks-Mods: AN", TestGame.actionBar(client));
        assertEquals(true, TestGame.savedConfig().get("enabled").getAsBoolean());
        assertEquals(0.0, fovEffects.method_41753());
        assertEquals(0.7, TestGame.savedConfig().get("fovEffectsBackup").getAsDouble());
    }
}
