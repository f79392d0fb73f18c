package de.quasarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_7172;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class MasterToggleTest {
    private static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir()
                .resolve("heroblocks-mods.json"))).getAsJsonObject();
    }

    @Test
    void oFlipsTheModSavesItAndAppliesTheFovLockAtOnce() throws Exception {
        class_310 client = TestGame.start();
        class_7172<Double> fovEffects = client.field_1690.method_42454();
        fovEffects.method_41748(0.7);
        TestGame.press(client, GLFW.GLFW_KEY_K);

        TestGame.press(client, GLFW.GLFW_KEY_O);
        assertEquals("HeroBlocks-Mods: AUS", TestGame.actionBar(client));
        assertFalse(saved().get("enabled").getAsBoolean());
        assertEquals(0.7, fovEffects.method_41753());
        assertFalse(saved().has("fovEffectsBackup"));

        TestGame.press(client, GLFW.GLFW_KEY_O);
        assertEquals("HeroBlocks-Mods: AN", TestGame.actionBar(client));
        assertEquals(true, saved().get("enabled").getAsBoolean());
        assertEquals(0.0, fovEffects.method_41753());
        assertEquals(0.7, saved().get("fovEffectsBackup").getAsDouble());
    }
}
