/*
 * Stand-in for Minecraft's MapRenderer (intermediary class_330): fills a render state from a map.
 */
package net.minecraft;

public class class_330 {
    /** update: the state gets the map's texture id and a copy of its colours */
    public void method_62230(class_9209 id, class_22 state, class_10090 renderState) {
        renderState.field_53638 = class_2960.of("minecraft:map/" + id.id());
        // Map decorations are not gathered into the state, unlike in Minecraft.
        renderState.colors = state.colors.clone();
    }
}
