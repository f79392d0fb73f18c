/*
 * Stand-in for Minecraft's MinecraftClient (intermediary class_310). It holds the client's parts
 * and does the host's part of a session: ticks (queued tasks, game time, crosshair, the end-of-tick
 * event), frames (HUD callbacks, then the open screen and its after-render listeners) and input
 * (key presses reach key bindings only while no screen is open; mouse and keys go to the screen).
 * Not Minecraft's code.
 */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;

import standin.server.GameServer;

public class class_310 {
    private static class_310 instance;

    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** currentScreen */
    public class_437 field_1755;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** interactionManager */
    public final class_636 field_1761 = new class_636(this);
    /** crosshairTarget */
    public class_239 field_1765;
    /** gameRenderer */
    public final class_757 field_1773 = new class_757(this);

    private final class_1041 window = new class_1041(640, 360);
    private final class_1144 soundManager = new class_1144();
    private final class_634 networkHandler = new class_634(this);
    private final class_330 mapRenderer = new class_330();
    private final class_898 entityRenderDispatcher = new class_898();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private GameServer server;
    private class_642 serverEntry;
    private class_1132 integratedServer;
    private double mouseX;
    private double mouseY;

    /** Host-side: the new client becomes the one method_1551 returns. */
    public class_310() {
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** Host-side: joins a world served by a game server stand-in, as the given player. */
    public GameServer joinWorld(class_638 world, class_746 player) {
        this.field_1687 = world;
        this.field_1724 = player;
        world.addEntity(player);
        this.server = new GameServer(this, world);
        return server;
    }

    public GameServer server() {
        return server;
    }

    /** Host-side: where the joined world comes from: a server joined by address, or a singleplayer save. */
    public void setWorldSource(class_642 serverEntry, class_1132 integratedServer) {
        this.serverEntry = serverEntry;
        this.integratedServer = integratedServer;
    }

    /** getCurrentServerEntry: null in singleplayer */
    public class_642 method_1558() {
        return serverEntry;
    }

    /** getServer: the integrated server, null on a remote server */
    public class_1132 method_1576() {
        return integratedServer;
    }

    public class_1144 getSoundManager() {
        return soundManager;
    }

    public class_634 getNetworkHandler() {
        return networkHandler;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getEntityRenderDispatcher */
    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    /** getMapRenderer */
    public class_330 method_61965() {
        return mapRenderer;
    }

    /** Runs the task on the next tick. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** setScreen: the old screen is removed; a new one is sized and initialised */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.removed();
        // Null stays null here, whereas Minecraft shows the title screen instead when no world is
        // loaded.
        field_1755 = screen;
        if (screen != null) screen.init(this, window.method_4486(), window.method_4502());
    }

    /** Host-side: one client tick. */
    public void tick() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) break;
            task.run();
        }
        if (field_1687 != null) field_1687.tickTime();
        updateCrosshairTarget();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    private void updateCrosshairTarget() {
        if (field_1687 == null || field_1724 == null) {
            field_1765 = null;
            return;
        }
        // Only blocks are traced, at a fixed 4.5 reach; Minecraft also finds entities and reads
        // reach from a player attribute.
        class_243 eye = field_1724.method_5836(1.0f);
        class_243 end = eye.method_1019(field_1724.method_5720().method_1021(4.5));
        field_1765 = field_1687.method_17742(new class_3959(eye, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, field_1724));
    }

    /** Host-side: renders one frame (the HUD, then the open screen) and returns what was drawn. */
    public class_332 renderFrame() {
        class_332 context = new class_332(window.method_4486(), window.method_4502());
        int mx = (int) mouseX;
        int my = (int) mouseY;
        if (field_1687 != null && field_1724 != null) {
            HudRenderCallback.EVENT.invoker().onHudRender(context, class_9779.ONE);
        }
        class_437 screen = field_1755;
        if (screen != null) {
            screen.method_25420(context, mx, my, 1.0f);
            screen.method_25394(context, mx, my, 1.0f);
            // Fabric's beforeRender event is never fired here, only afterRender.
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, mx, my, 1.0f);
        }
        return context;
    }

    /** Host-side: a key goes down and up again. */
    public void pressKey(int key) {
        keyDown(key);
        keyUp(key);
    }

    /** Host-side: a key goes down; it reaches the key bindings only while no screen is open. */
    public void keyDown(int key) {
        window.setHeld(key, true);
        // Fabric's screen keyboard events such as allowKeyPress are not fired here, unlike in
        // Minecraft.
        if (field_1755 == null) class_304.onKeyPressed(key);
        else field_1755.method_25404(new class_11908(key, 0, 0));
    }

    public void keyUp(int key) {
        // The release reaches no screen, whereas Minecraft would also pass it to the open screen's
        // keyReleased.
        window.setHeld(key, false);
    }

    /** Host-side: characters typed into the focused widget of the open screen. */
    public void type(String text) {
        if (field_1755 == null) return;
        for (char c : text.toCharArray()) field_1755.charTyped(c);
    }

    /** Host-side: the mouse moves to a position. */
    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** Host-side: a click (button 0 left, 1 right) at a position on the open screen. */
    public void click(double x, double y, int button) {
        moveMouse(x, y);
        if (field_1755 == null) return;
        class_11909 click = new class_11909(x, y, button);
        class_437 screen = field_1755;
        // A double click is never reported, and Fabric's allowMouseClick and allowMouseRelease
        // events are not fired.
        screen.method_25402(click, false);
        screen.method_25406(click);
    }

    /** Host-side: a left-button drag from one position to another on the open screen, then release. */
    public void drag(double fromX, double fromY, double toX, double toY) {
        moveMouse(fromX, fromY);
        if (field_1755 == null) return;
        class_437 screen = field_1755;
        screen.method_25402(new class_11909(fromX, fromY, 0), false);
        moveMouse(toX, toY);
        // One call carries the whole offset, whereas Minecraft sends one mouseDragged for each
        // mouse movement.
        screen.method_25403(new class_11909(toX, toY, 0), toX - fromX, toY - fromY);
        screen.method_25406(new class_11909(toX, toY, 0));
    }

    /** Host-side: the mouse wheel over a position; Fabric's allowMouseScroll listeners go first. */
    public void scroll(double x, double y, double amount) {
        moveMouse(x, y);
        class_437 screen = field_1755;
        if (screen == null) return;
        // Fabric's before and after scroll events are not fired, and the amount is not scaled by
        // the scroll-sensitivity option.
        if (ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, x, y, 0.0, amount)) {
            screen.method_25401(x, y, 0.0, amount);
        }
    }
}
