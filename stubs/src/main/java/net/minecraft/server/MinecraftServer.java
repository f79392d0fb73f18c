/*
 * Stand-in for Minecraft's MinecraftServer: only the method the example mixin targets.
 */
package net.minecraft.server;

/**
 * loadWorld has an empty body here; Minecraft's creates and loads the worlds.
 */
public class MinecraftServer {
    /** loadWorld */
    public void method_3735() {
    }
}
