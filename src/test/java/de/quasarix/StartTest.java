/*
 * Checks what start-up left behind. It reads the two files in the loader's config directory and
 * expects the mod enabled and an empty sessions array. It then uses reflection to look for a
 * method declared on class_636 whose name contains afterDestroy.
 */
package de.quasarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_636;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startWritesTheConfigAndHistoryAndAppliesTheClientMixins() throws Exception {
        Path dir = FabricLoader.getInstance().getConfigDir();
        assertTrue(JsonParser.parseString(Files.readString(dir.resolve("heroblocks-mods.json")))
                .getAsJsonObject().get("enabled").getAsBoolean());
        assertEquals(0, JsonParser.parseString(Files.readString(dir.resolve("heroblocks-farmtimer-history.json")))
                .getAsJsonObject().getAsJsonArray("sessions").size());
        assertTrue(Arrays.stream(class_636.class.getDeclaredMethods()).anyMatch(m -> m.getName().contains("afterDestroy")),
                "the block-break mixin is merged into class_636");
    }
}
