/*
 * Plain holder pairing an item ID with a per-item price; the two-argument constructor stores a
 * null ID as an empty string.
 */
package de.quasarix.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class FarmTimerCustomItem {
    // Item-ID, z.B. "minecraft:stone" oder "mymod:custom_item"
    public String itemId = "";

    // Preis (Wert pro Item)
    public double price = 0.0;

    public FarmTimerCustomItem() {}

    public FarmTimerCustomItem(String itemId, double price) {
        this.itemId = itemId == null ? "" : itemId;
        this.price = price;
    }
}
