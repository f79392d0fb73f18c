/*
 * Maps each farmable ore kind to the blocks that identify it, the items for its ore blocks and its
 * drops, a minimum drop count and a configured price. fromBlock walks the constants in declaration
 * order and asks each one's matches for the given block, returning the first hit or null.
 * getPricePerMinDrop reads the pickup flag from the config on every call and picks the pickup
 * price or the regular price for the constant. The constants are fixed at class load and hold no
 * changing state.
 */
package de.quasarix.feature.farmtimer;

import de.quasarix.config.HeroBlocksConfig;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;

/** Erz-Typen fuer den Farm-Timer: Bloecke, Erzblock-Items, Drop-Items und Mindest-Drop pro Erz. */
@Environment(EnvType.CLIENT)
public enum FarmOreType {
    /**
     * Each constant gives, in order, a display name, a minimum drop, its ore block items, its drop
     * items, and then one or more blocks as varargs.
     */
    COAL("Kohle", 1, Set.of(class_1802.field_8476, class_1802.field_29212), Set.of(class_1802.field_8713),
            class_2246.field_10418, class_2246.field_29219),
    IRON("Eisen", 1, Set.of(class_1802.field_8599, class_1802.field_29020), Set.of(class_1802.field_33400),
            class_2246.field_10212, class_2246.field_29027),
    /**
     * COPPER uses a minimum drop of 2, and REDSTONE and LAPIS below use 4; every other constant
     * uses 1.
     */
    COPPER("Kupfer", 2, Set.of(class_1802.field_27018, class_1802.field_29211), Set.of(class_1802.field_33401),
            class_2246.field_27120, class_2246.field_29221),
    GOLD("Gold", 1, Set.of(class_1802.field_8775, class_1802.field_29019), Set.of(class_1802.field_33402),
            class_2246.field_10571, class_2246.field_29026),
    REDSTONE("Redstone", 4, Set.of(class_1802.field_8604, class_1802.field_29023), Set.of(class_1802.field_8725),
            class_2246.field_10080, class_2246.field_29030),
    LAPIS("Lapis", 4, Set.of(class_1802.field_8809, class_1802.field_29021), Set.of(class_1802.field_8759),
            class_2246.field_10090, class_2246.field_29028),
    DIAMOND("Diamant", 1, Set.of(class_1802.field_8787, class_1802.field_29022), Set.of(class_1802.field_8477),
            class_2246.field_10442, class_2246.field_29029),
    EMERALD("Smaragd", 1, Set.of(class_1802.field_8837, class_1802.field_29216), Set.of(class_1802.field_8687),
            class_2246.field_10013, class_2246.field_29220),
    /**
     * QUARTZ passes a single block and a single ore block item, so its blocks array has length
     * one.
     */
    QUARTZ("Netherquarz", 1, Set.of(class_1802.field_8702), Set.of(class_1802.field_8155),
            class_2246.field_10213);

    public final String displayName;
    public final int minDropPerOre;
    public final Set<class_1792> oreBlockItems;
    public final Set<class_1792> dropItems;
    /**
     * Only these blocks are checked by matches; the varargs array is stored as passed.
     */
    private final class_2248[] blocks;

    /** @param minDropPerOre Mindest-Drop pro Erz (mindestens 1). */
    FarmOreType(String displayName, int minDropPerOre, Set<class_1792> oreBlockItems, Set<class_1792> dropItems, class_2248... blocks) {
        this.displayName = displayName;
        // Clamps the minimum so that 0 or -3 becomes 1, which keeps the stored value at least 1.
        this.minDropPerOre = Math.max(1, minDropPerOre);
        this.oreBlockItems = oreBlockItems;
        this.dropItems = dropItems;
        this.blocks = blocks;
    }

    public boolean matches(class_2248 b) {
        if (b == null) {
            return false;
        }
        // Compares by reference, so a block matches only if it is one of the exact objects passed
        // to the constructor.
        for (class_2248 bb : blocks) {
            if (bb == b) {
                return true;
            }
        }
        return false;
    }

    /** Erz-Typ zum Block, oder null wenn kein farmbares Erz. */
    public static FarmOreType fromBlock(class_2248 b) {
        if (b == null) {
            return null;
        }
        // Scans in declaration order, so if a block appeared in more than one constant, the one
        // declared first would win.
        for (FarmOreType t : values()) {
            if (t.matches(b)) {
                return t;
            }
        }
        return null;
    }

    /** Konfigurierter Preis pro Mindest-Drop dieses Erzes; bei farmTimerCountItemPickup der Pickup-Preis. */
    public double getPricePerMinDrop(HeroBlocksConfig cfg) {
        // The config must not be null, because its flag is read before the switch.
        boolean pickup = cfg.farmTimerCountItemPickup;
        // The switch covers all nine constants, so it needs no default, and a new constant will
        // not compile until it gets a case here.
        return switch (this) {
            case COAL     -> pickup ? cfg.farmPickupPriceCoal     : cfg.farmPriceCoal;
            case IRON     -> pickup ? cfg.farmPickupPriceIron     : cfg.farmPriceIron;
            case COPPER   -> pickup ? cfg.farmPickupPriceCopper   : cfg.farmPriceCopper;
            case GOLD     -> pickup ? cfg.farmPickupPriceGold     : cfg.farmPriceGold;
            case REDSTONE -> pickup ? cfg.farmPickupPriceRedstone : cfg.farmPriceRedstone;
            case LAPIS    -> pickup ? cfg.farmPickupPriceLapis    : cfg.farmPriceLapis;
            case DIAMOND  -> pickup ? cfg.farmPickupPriceDiamond  : cfg.farmPriceDiamond;
            case EMERALD  -> pickup ? cfg.farmPickupPriceEmerald  : cfg.farmPriceEmerald;
            case QUARTZ   -> pickup ? cfg.farmPickupPriceQuartz   : cfg.farmPriceQuartz;
        };
    }
}
