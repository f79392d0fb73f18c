/*
 * Tooltip data for a single map stack, with its zero-based index and the total number of maps.
 */
package de.quasarix.feature.maptip;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_5632;

@Environment(EnvType.CLIENT)
public record MapTipTooltipData(class_1799 stack, int index, int total) implements class_5632 {}
