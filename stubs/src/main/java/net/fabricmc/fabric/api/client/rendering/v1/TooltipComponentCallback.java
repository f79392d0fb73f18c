/*
 * Stand-in for Fabric API's TooltipComponentCallback: the first listener that returns a component
 * for the tooltip data wins.
 */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_5632;
import net.minecraft.class_5684;

@FunctionalInterface
public interface TooltipComponentCallback {
    Event<TooltipComponentCallback> EVENT = new Event<>(listeners -> data -> {
        for (TooltipComponentCallback l : listeners) {
            class_5684 component = l.getComponent(data);
            if (component != null) return component;
        }
        return null;
    });

    class_5684 getComponent(class_5632 data);
}
