/*
 * Helpers the tests share for driving a client. start() resets the config and joins a fresh world,
 * and press() pairs a key with the tick that handles it. The other methods read state back from
 * the player's messages, the open screen's widgets, the saved config file and rendered frames.
 * Widget lookups go by label prefix, so the first widget whose label starts with the text wins.
 */
package de.quasarix;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.quasarix.config.HeroBlocksConfigManager;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_638;
import net.minecraft.class_746;

/** The host's part for tests: a fresh client in a small world, and the player's ways of acting. */
public final class TestGame {
    private TestGame() {}

    /** A new client joined to an empty overworld, the player at (0.5, 64, 0.5) looking south, default config. */
    public static class_310 start() throws Exception {
        // Deleting the file first makes init() start from defaults rather than from what an
        // earlier test saved.
        Files.deleteIfExists(FabricLoader.getInstance().getConfigDir().resolve("heroblocks-mods.json"));
        HeroBlocksConfigManager.init();
        class_310 client = new class_310();
        class_746 player = new class_746();
        player.setPos(0.5, 64, 0.5);
        client.joinWorld(new class_638("minecraft:overworld"), player);
        client.tick();
        return client;
    }

    /** The config file as saved on disk. */
    public static JsonObject savedConfig() throws Exception {
        return JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir()
                .resolve("heroblocks-mods.json"))).getAsJsonObject();
    }

    /** Presses a key, then runs a tick so the key bindings see it. */
    public static void press(class_310 client, int key) {
        client.pressKey(key);
        client.tick();
    }

    /** The last action-bar line the player was shown. */
    public static String actionBar(class_310 client) {
        List<class_746.Message> all = client.field_1724.messages();
        // Walks from the newest message backwards and returns the first overlay one, skipping chat
        // in between; null means no action-bar line was ever shown.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).overlay()) return all.get(i).text().getString();
        }
        return null;
    }

    /** The widget of the open screen whose label starts with the given text. */
    public static class_339 widget(class_310 client, String label) {
        for (class_339 w : client.field_1755.children()) {
            if (w.method_25369().getString().startsWith(label)) return w;
        }
        throw new AssertionError("No widget \"" + label + "\" on " + client.field_1755.method_25440().getString());
    }

    /** A left click in the middle of the widget with that label. */
    public static void click(class_310 client, String label) {
        class_339 w = widget(client, label);
        // Clicks the widget's centre, at x plus half the width and y plus half the height; button
        // 0 is the left button.
        client.click(w.method_46426() + w.method_25368() / 2.0, w.method_46427() + w.method_25364() / 2.0, 0);
    }

    /** The texts of one rendered frame. */
    public static List<String> frame(class_310 client) {
        return client.renderFrame().texts();
    }

    /** The texts of one rendered frame that the game shows: it draws no text whose colour has zero alpha. */
    public static List<String> visibleFrame(class_310 client) {
        // color >>> 24 takes the top byte as the alpha, so a colour such as 0x00FFFFFF is left out
        // while 0xFFFFFFFF stays; only drawn entries of kind text are kept.
        return client.renderFrame().drawn().stream().filter(d -> d.kind().equals("text") && d.color() >>> 24 != 0)
                .map(d -> d.text()).toList();
    }
}
