/*
 * Stacks a bundle's normal tooltip component above a map tooltip component, with a 4-pixel gap
 * between them. The base component is built from the wrapped data, and the map component from the
 * map stack, index and total.
 */
package de.quasarix.feature.maptip;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;

@Environment(EnvType.CLIENT)
public final class MapTipWrappedBundleClientTooltipComponent implements class_5684 {
    private static final int GAP = 4;
    private final class_5684 baseComp;
    private final MapTipTooltipComponent mapComp;

    public MapTipWrappedBundleClientTooltipComponent(MapTipBundleTooltipData data) {
        this.baseComp = class_5684.method_32663(data.base());
        this.mapComp = new MapTipTooltipComponent(data.mapStack(), data.index(), data.total());
    }

    @Override
    public int method_32661(class_327 font) {
        // Example: a base of 20 plus the gap of 4 plus a map of 116 gives 140.
        return baseComp.method_32661(font) + GAP + mapComp.method_32661(font);
    }

    @Override
    public int method_32664(class_327 font) {
        // The wider of the two parts sets the width.
        return Math.max(baseComp.method_32664(font), mapComp.method_32664(font));
    }

    @Override
    public void method_32666(class_327 font, int x, int y, int width, int height, class_332 gg) {
        baseComp.method_32666(font, x, y, width, height, gg);

        // The map starts just below the base part's own height plus the gap. Both parts receive
        // the full width and height that were passed in.
        int ny = y + baseComp.method_32661(font) + GAP;
        mapComp.method_32666(font, x, ny, width, height, gg);
    }
}
