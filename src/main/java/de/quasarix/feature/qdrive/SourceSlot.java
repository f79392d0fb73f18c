/*
 * Record holding a shulkerPos position, a slotIndex and an amount, compared by all three.
 */
package de.quasarix.feature.qdrive;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;

@Environment(EnvType.CLIENT)
public record SourceSlot(class_2338 shulkerPos, int slotIndex, int amount) {}
