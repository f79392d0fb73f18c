/*
 * Stand-in for Minecraft's RegistryKeys (intermediary class_7924).
 */
package net.minecraft;

public final class class_7924 {
    private class_7924() {}

    /** BIOME */
    public static final class_5321<Object> field_41236 =
            new class_5321<>(class_2960.of("minecraft:root"), class_2960.of("minecraft:worldgen/biome"));
}
