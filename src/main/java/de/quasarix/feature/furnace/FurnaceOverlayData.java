/*
 * Immutable client-side snapshot of one furnace: its position, lit state, fuel name and count, and
 * its burn and cook tick totals.
 */
package de.quasarix.feature.furnace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;

@Environment(EnvType.CLIENT)
public record FurnaceOverlayData(
        class_2338 pos,
        boolean lit,
        String fuelName,
        int fuelCount,
        int totalBurnTicks,
        int cookTotalTicks
) {}
