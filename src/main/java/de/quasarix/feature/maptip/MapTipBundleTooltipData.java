/*
 * Tooltip data that pairs a bundle's own tooltip data with one map stack and that map's position
 * among all the maps, so both can be drawn together.
 */
package de.quasarix.feature.maptip;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_5632;

@Environment(EnvType.CLIENT)
public record MapTipBundleTooltipData(class_5632 base, class_1799 mapStack, int index, int total)
        implements class_5632 {
}
