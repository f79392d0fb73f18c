/*
 * Tests the FOV lock through the TestGame harness. Each test starts a game and writes 0.7 through
 * method_41748 on the option from method_42454. It then toggles the lock with K or the menu button
 * and checks three things together: the action-bar or button text, the value read back through
 * method_41753, and the saved fovLockEnabled and fovEffectsBackup fields. The last test writes
 * heroblocks-mods.json itself and reloads it to show that a backup left on disk is used.
 */
package de.quasarix.feature.fovlock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quasarix.TestGame;
import de.quasarix.config.HeroBlocksConfigManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_7172;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class FovLockTest {
    /**
     * The restart test writes its JSON here and then calls HeroBlocksConfigManager.init(), so the
     * backup comes from disk rather than from a key press.
     */
    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("heroblocks-mods.json");
    }

    @Test
    void kLocksTheFovEffectAndRestoresIt() throws Exception {
        class_310 client = TestGame.start();
        class_7172<Double> fovEffects = client.field_1690.method_42454();
        fovEffects.method_41748(0.7);

        TestGame.press(client, GLFW.GLFW_KEY_K);
        assertEquals("FOV Lock: AN", TestGame.actionBar(client));
        // Locking forces the value to 0.0 and keeps the earlier 0.7 as fovEffectsBackup, so
        // unlocking has something to put back.
        assertEquals(0.0, fovEffects.method_41753());
        assertTrue(TestGame.savedConfig().get("fovLockEnabled").getAsBoolean());
        assertEquals(0.7, TestGame.savedConfig().get("fovEffectsBackup").getAsDouble());

        TestGame.press(client, GLFW.GLFW_KEY_K);
        assertEquals("FOV Lock: AUS", TestGame.actionBar(client));
        assertEquals(0.7, fovEffects.method_41753());
        // Unlocking restores 0.7 and also drops the backup key, so the file only holds a backup
        // while the lock is on.
        assertFalse(TestGame.savedConfig().get("fovLockEnabled").getAsBoolean());
        assertFalse(TestGame.savedConfig().has("fovEffectsBackup"));
    }

    @Test
    void theMenuButtonTogglesTheLockInPlace() throws Exception {
        class_310 client = TestGame.start();
        class_7172<Double> fovEffects = client.field_1690.method_42454();
        fovEffects.method_41748(0.7);
        TestGame.press(client, GLFW.GLFW_KEY_I);
        class_437 menu = client.field_1755;

        TestGame.click(client, "FOV Lock:");
        assertSame(menu, client.field_1755);
        assertEquals("FOV Lock: AN", TestGame.widget(client, "FOV Lock:").method_25369().getString());
        assertEquals(0.0, fovEffects.method_41753());
        assertTrue(TestGame.savedConfig().get("fovLockEnabled").getAsBoolean());

        TestGame.click(client, "FOV Lock:");
        assertEquals("FOV Lock: AUS", TestGame.widget(client, "FOV Lock:").method_25369().getString());
        assertEquals(0.7, fovEffects.method_41753());
        assertFalse(TestGame.savedConfig().has("fovEffectsBackup"));
        client.method_1507(null);
    }

    @Test
    void whileTheModIsOffKOnlyStoresTheChoice() throws Exception {
        class_310 client = TestGame.start();
        class_7172<Double> fovEffects = client.field_1690.method_42454();
        fovEffects.method_41748(0.7);
        // O turns the whole mod off first. K then only flips the saved choice: the value stays
        // 0.7, no backup is written, and the action bar still reads AUS.
        TestGame.press(client, GLFW.GLFW_KEY_O);

        TestGame.press(client, GLFW.GLFW_KEY_K);
        assertEquals("FOV Lock: AUS", TestGame.actionBar(client));
        assertTrue(TestGame.savedConfig().get("fovLockEnabled").getAsBoolean());
        assertEquals(0.7, fovEffects.method_41753());
        assertFalse(TestGame.savedConfig().has("fovEffectsBackup"));
    }

    @Test
    void aBackupSavedBeforeARestartIsKeptAndRestored() throws Exception {
        class_310 client = TestGame.start();
        Files.writeString(file(), "{\"fovLockEnabled\": true, \"fovEffectsBackup\": 0.7}");
        HeroBlocksConfigManager.init();
        class_7172<Double> fovEffects = client.field_1690.method_42454();
        // The value is 0.0, as if it was locked before the restart. The tick must not overwrite
        // the loaded 0.7 backup with this current 0.0, and K then restores 0.7 from it.
        fovEffects.method_41748(0.0);

        client.tick();
        assertEquals(0.7, TestGame.savedConfig().get("fovEffectsBackup").getAsDouble());
        TestGame.press(client, GLFW.GLFW_KEY_K);
        assertEquals(0.7, fovEffects.method_41753());
    }
}
