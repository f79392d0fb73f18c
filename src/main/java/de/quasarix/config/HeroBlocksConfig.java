package de.quasarix.config;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Mutable settings with public fields. Code reads and changes them directly; the toggle key saves
 * straight after changing enabled.
 */
@Environment(EnvType.CLIENT)
public class HeroBlocksConfig {
    // ========== Basis ==========
    public boolean enabled = true;
    
    // ========== Features ==========
    public boolean furnaceOverlayEnabled = true;
    public boolean mapTipEnabled = true;

    // ========== QDrive MeStorage ==========
    /** Mutes shulker box sounds for the ME Storage feature */
    public boolean qdriveMuteShulkerSounds = true;

    /** Background color for the ME Storage menu */
    public int qdriveMenuBgColor = 0x00000000;
    /**
     * Opacity is kept in this separate 0..255 field; the color's own alpha byte defaults to 0. 204
     * is 80% of 255.
     */
    public int qdriveMenuBgAlpha = 204; // 0..255

    /** Size of the ME Storage virtual inventory */
    public int qdriveMenuCols = 9;
    /**
     * The default 9 columns by 6 rows gives 54 slots.
     */
    public int qdriveMenuRows = 6;

    /** Favoriten (Item-IDs) für QDrive-ME-Storage */
    public List<String> qdriveFavorites = new ArrayList<>();

    // ========== Farmtimer ==========
    public boolean farmTimerOverlayEnabled = true;
    public boolean farmTimerShowWhenIdle = true;

    public boolean farmTimerCountBlockBreak = true;
    public boolean farmTimerCountItemPickup = false;
    public boolean farmTimerShowHistoryOverlay = true;
    public int farmTimerHistoryLines = 3;

    /**
     * 1800 seconds is 30 minutes.
     */
    public int farmTimerDurationSeconds = 1800;
    public float farmTimerHudTextScale = 1.0f;
    /**
     * Text colors carry a full 0xFF alpha byte. Background colors default to 0x00000000 and take
     * their opacity from the Alpha field (128 is about half).
     */
    public int farmTimerHudTextColor = 0xFFFFFFFF;
    public int farmTimerHudBackgroundColor = 0x00000000;
    public int farmTimerHudBackgroundAlpha = 128;

    /**
     * Fractions of the screen, like the other HUD boxes. For example, x 0.70 with w 0.28 spans
     * 70%..98% of the width.
     */
    public double farmTimerHudX = 0.70;
    public double farmTimerHudY = 0.18;
    public double farmTimerHudW = 0.28;
    public double farmTimerHudH = 0.22;

    public boolean farmTimerFinishSoundEnabled = true;
    /**
     * Sound id as a namespaced string; the volume default is 1.0.
     */
    public String farmTimerFinishSoundId = "minecraft:entity.player.levelup";
    public float farmTimerFinishSoundVolume = 1.0f;

    // Farm prices (block break)
    public double farmPriceDiamond = 4.95;
    public double farmPriceCoal = 0.80;
    public double farmPriceIron = 2.00;
    public double farmPriceCopper = 0.10;
    public double farmPriceRedstone = 1.50;
    public double farmPriceLapis = 0.95;
    public double farmPriceEmerald = 6.75;
    public double farmPriceQuartz = 0.80;
    public double farmPriceGold = 2.40;

    // Farm prices (item pickup)
    public double farmPickupPriceDiamond = 4.95;
    /**
     * Defaults match the block-break prices one for one, but the two sets are independent fields.
     */
    public double farmPickupPriceCoal = 0.80;
    public double farmPickupPriceIron = 2.00;
    public double farmPickupPriceCopper = 0.10;
    public double farmPickupPriceRedstone = 1.50;
    public double farmPickupPriceLapis = 0.95;
    public double farmPickupPriceEmerald = 6.75;
    public double farmPickupPriceQuartz = 0.80;
    public double farmPickupPriceGold = 2.40;

    // Custom Items (Blockbruch und Pickup)
    public List<FarmTimerCustomItem> farmCustomBlockBreakItems = new ArrayList<>();
    public List<FarmTimerCustomItem> farmCustomPickupItems = new ArrayList<>();

    // Farmtimer: Erze und Custom Items separat ein/ausschaltbar
    public boolean farmTimerCountOres = true;
    public boolean farmTimerCountCustomItems = true;
    
    // Farmtimer: Mehrere Custom-Listen für Blockbruch und Pickup
    public List<FarmTimerCustomList> farmCustomBlockLists = new ArrayList<>();
    /**
     * Holds the id of an entry in farmCustomBlockLists, not its name.
     */
    public String farmSelectedCustomBlockList = ""; // ID der gewählten Blockbruch-Liste
    public List<FarmTimerCustomList> farmCustomPickupLists = new ArrayList<>();
    /**
     * Holds the id of an entry in farmCustomPickupLists, not its name.
     */
    public String farmSelectedCustomPickupList = ""; // ID der gewählten Pickup-Liste

    // ========== Container Value (direkt im Container) ==========
    /** Zeigt Wert im Container (Standard: an). */
    public boolean containerValueOverlayEnabled = true;

    /** Erze bzw. Custom Items mitzählen. */
    public boolean containerValueCountOres = true;
    /**
     * Off by default here, while the farm timer counts custom items by default.
     */
    public boolean containerValueCountCustomItems = false;

    // Preise für Items
    public double containerValuePriceDiamond = 4.95;
    public double containerValuePriceCoal = 0.80;
    public double containerValuePriceIron = 2.00;
    public double containerValuePriceCopper = 0.10;
    public double containerValuePriceRedstone = 1.50;
    public double containerValuePriceLapis = 0.95;
    public double containerValuePriceEmerald = 6.75;
    public double containerValuePriceQuartz = 0.80;
    public double containerValuePriceGold = 2.40;

    // Preise für Erz-Blöcke
    public double containerValuePriceDiamondOre = 4.95;
    /**
     * Ore-block prices default to the same values as the matching items.
     */
    public double containerValuePriceCoalOre = 0.80;
    public double containerValuePriceIronOre = 2.00;
    public double containerValuePriceCopperOre = 0.10;
    public double containerValuePriceRedstoneOre = 1.50;
    public double containerValuePriceLapisOre = 0.95;
    public double containerValuePriceEmeraldOre = 6.75;
    public double containerValuePriceQuartzOre = 0.80;
    public double containerValuePriceGoldOre = 2.40;

    // Rohe Items (Raw Iron/Copper/Gold)
    public double containerValuePriceRawIron = 2.00;
    /**
     * Raw-item defaults equal the matching metal's item price: iron 2.00, copper 0.10, gold 2.40.
     */
    public double containerValuePriceRawCopper = 0.10;
    public double containerValuePriceRawGold = 2.40;

    // Custom Listen (Auswahlfeld)
    public List<ContainerValueCustomList> containerValueCustomLists = new ArrayList<>();
    /**
     * Holds the id of an entry in containerValueCustomLists.
     */
    public String containerValueSelectedCustomList = "";

    // HUD Optik
    public boolean containerValueShowIcons = true;
    // eigener Skalierungslevel für Container-Value Overlay
    public float containerValueHudTextScale = 1.0f;
    public int containerValueHudTextColor = 0xFFFFFFFF;
    public int containerValueHudBackgroundColor = 0x00000000;
    /**
     * 170 of 255 is about two-thirds opacity.
     */
    public int containerValueHudBackgroundAlpha = 170;

    // 0.0..1.0 relative Position/Größe (wird fürs Layout genutzt)
    public double containerValueHudX = 0.50;
    public double containerValueHudY = 0.02;
    public double containerValueHudW = 0.32;
    public double containerValueHudH = 0.18;

    // ========== Quests Overlay ==========
    /**
     * Hero-Blocks Quests: Wenn true, wird ein Quest-Overlay angezeigt.
     */
    public boolean questsOverlayEnabled = true;

    /**
     * Welche Tabs im Overlay berücksichtigt werden sollen.
     */
    public boolean questsShowDaily1 = true;
    public boolean questsShowDaily2 = true;
    public boolean questsShowDaily3 = true;
    public boolean questsShowWeekly = true;

    // Overlay Optik (Quest-Log HUD)
    public boolean questsHudTextBold = false;
    public boolean questsHudAmountBold = false;
    public boolean questsHudVariableBold = false;
    public boolean questsHudProgressBold = false;
    /**
     * Quest highlight colors are opaque ARGB values with a 0xFF alpha byte.
     */
    public int questsHudAmountColor = 0xFFFFD700;
    public int questsHudVariableColor = 0xFF55FFFF;
    public int questsHudProgressColor = 0xFF55FF55;

    public float questsHudTextScale = 1.0f;
    public int questsHudTextColor = 0xFFFFFFFF;
    public int questsHudBackgroundColor = 0x00000000;
    public int questsHudBackgroundAlpha = 128;

    // 0.0..1.0 relative Position/Größe (wird fürs Layout genutzt)
    public double questsHudX = 0.02;
    public double questsHudY = 0.18;
    public double questsHudW = 0.28;
    public double questsHudH = 0.18;

    // Quest HUD anzeige-Elemente
    public boolean questsHudShowTitle = true;
    public boolean questsHudShowDescription = true;
    public boolean questsHudShowProgressLine = true;
    /**
     * The step counter is the only quest element hidden by default.
     */
    public boolean questsHudShowStepCounter = false;
    public boolean questsHudShowBiome = true;
    public boolean questsHudShowRewards = true;

    public boolean questsHudBiomeBold = false;
    public boolean questsHudRewardBold = false;

    public int questsHudBiomeColor = 0xFFAA55FF;
    public int questsHudRewardColor = 0xFFFFAA00;

    // ========== Schmelzofen-Overlay ==========
    public int furnaceRadius = 10;
    /** Maximaler Radius */
    public int furnaceMaxRadius = 10;
    /** Wenn true, skaliert die HUD-Größe mit der Distanz zum Ofen (Standard: an) */
    public boolean furnaceHudScaleWithDistance = true;
    /** Globaler Multiplikator für die HUD-Größe */
    public float furnaceHudScale = 1.0f;
    /** Wenn true, wird das HUD in der Welt rotiert (Standard: aus). */
    public boolean furnaceHudRotateHud = false;
    /** Wenn true, wird das HUD nur vorne angezeigt. */
    public boolean furnaceHudFrontOnly = true;
    /** Wenn true, wird das HUD durch Wände angezeigt (Standard: an). */
    public boolean furnaceHudShowThroughWalls = true;
    /**
     * Wenn true, werden nur Öfen angezeigt, die auf die "+" Markierung gesetzt wurden.
     * Die Marker-Position orientiert sich am Fadenkreuz (Mitte).
     */
    public boolean furnaceOnlyMarked = false;
    /** Liste der markierten Positionen */
    public List<String> furnaceMarked = new ArrayList<>();
    /** Position als Versatz zum Ofen */
    public double furnaceHudOffsetX = 0.0;
    public double furnaceHudOffsetY = 0.0;
    public double furnaceHudOffsetZ = 0.0;
    public int furnaceHudTextColor = 0xFFFFFFFF;
    public int furnaceHudBackgroundColor = 0x00000000;
    public int furnaceHudBackgroundAlpha = 128;
    
    public boolean furnaceHudShowFuel = true;
    /**
     * Each flag hides or shows one line of the furnace HUD; all are on by default.
     */
    public boolean furnaceHudShowInput = true;
    public boolean furnaceHudShowTier = true;
    public boolean furnaceHudShowTotalTime = true;
    public boolean furnaceHudShowProgress = true;
    public boolean furnaceHudShowItemsPerMinute = true;

    // ========== Fix FOV Feature ==========
    /** 
     * FOV Lock on/off (saved preference).
     */
    public boolean fovLockEnabled = false; 
    
    /**
     * Original value of the FOV effects setting, restored when the feature is turned off.
     */
    public Double fovEffectsBackup = null;
}
