/*
 * Stand-in for Minecraft's IntegratedServer (intermediary class_1132), the server of a
 * singleplayer world: only the folder its save lives in. Not Minecraft's code.
 */
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    private final Path saveDir;

    public class_1132(Path saveDir) {
        this.saveDir = saveDir;
    }

    /** getSavePath */
    public Path method_27050(class_5218 path) {
        return saveDir.resolve(path.relativePath);
    }
}
