/*
 * Stand-in for Minecraft's TooltipComponent (intermediary class_5684): the text line component and
 * the vanilla bundle grid (4 items a row, 24 px a cell). Not Minecraft's code.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;

public interface class_5684 {
    /** getHeight */
    int method_32661(class_327 font);

    /** getWidth */
    int method_32664(class_327 font);

    /** drawItems */
    default void method_32666(class_327 font, int x, int y, int width, int height, class_332 context) {
    }

    /** of: Fabric's callback first, then the vanilla components */
    static class_5684 method_32663(class_5632 data) {
        class_5684 fromCallback = TooltipComponentCallback.EVENT.invoker().getComponent(data);
        if (fromCallback != null) return fromCallback;
        if (data instanceof class_5632.BundleData bundle) {
            List<class_1799> items = new ArrayList<>();
            bundle.contents().method_57421().forEach(items::add);
            // Draws only the item stacks in 24-pixel cells, with none of the slot or bar graphics
            // of Minecraft's bundle tooltip.
            return new class_5684() {
                @Override
                public int method_32661(class_327 font) {
                    return (items.size() + 3) / 4 * 24;
                }

                @Override
                public int method_32664(class_327 font) {
                    return Math.min(4, items.size()) * 24;
                }

                @Override
                public void method_32666(class_327 font, int x, int y, int width, int height, class_332 context) {
                    for (int i = 0; i < items.size(); i++) {
                        context.method_51427(items.get(i), x + (i % 4) * 24 + 4, y + (i / 4) * 24 + 4);
                    }
                }
            };
        }
        throw new IllegalArgumentException("Unknown TooltipComponent");
    }

    /** A tooltip text line. */
    static class_5684 text(class_2561 line) {
        return new class_5684() {
            @Override
            public int method_32661(class_327 font) {
                return 10;
            }

            @Override
            public int method_32664(class_327 font) {
                return font.method_27525(line);
            }

            @Override
            public void method_32666(class_327 font, int x, int y, int width, int height, class_332 context) {
                context.method_51439(font, line, x, y, 0xFFFFFFFF, true);
            }
        };
    }
}
