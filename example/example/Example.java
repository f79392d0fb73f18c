/*
 * Drives one client session from main: a player at (0.5, 64, 0.5) joins an overworld that holds a
 * single diamond ore block, then ticks alternate with a key press or a block break, so each input
 * is handled by the tick after it. At the end every message the player got is printed, tagged as
 * action bar or chat by its overlay flag, followed by the texts of one rendered frame.
 */
package example;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

import standin.server.GameServer;

/**
 * The host's part of a short session, started through the stand-in loader (the mod's mixins are
 * applied and its entrypoints have run): a client joins a small world as a player, a few ticks run
 * with key presses, one frame is rendered, and what the player would see is printed.
 */
public final class Example {
    private Example() {}

    public static void main(String[] args) {
        class_310 client = new class_310();
        class_638 world = new class_638("minecraft:overworld");
        class_746 player = new class_746();
        player.setPos(0.5, 64, 0.5);
        GameServer server = client.joinWorld(world, player);
        world.setBlockState(new class_2338(2, 64, 0), class_2246.field_10442.getDefaultState());

        client.tick();
        client.pressKey(GLFW.GLFW_KEY_P);   // farm timer: start
        client.tick();
        client.field_1761.method_2899(new class_2338(2, 64, 0));   // break the diamond ore
        client.tick();
        // O is pressed twice with a tick after each press, so the off state and the on state are
        // each handled once before the output is read.
        client.pressKey(GLFW.GLFW_KEY_O);   // master toggle: off
        client.tick();
        client.pressKey(GLFW.GLFW_KEY_O);   // master toggle: on again
        client.tick();

        for (class_746.Message m : player.messages()) {
            System.out.println((m.overlay() ? "[Action bar] " : "[Chat] ") + m.text().getString());
        }
        class_332 frame = client.renderFrame();
        for (String line : frame.texts()) System.out.println("[HUD] " + line);
    }
}
