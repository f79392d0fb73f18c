/*
 * Holds one client-side config object as static state, reads it from and writes it to
 * heroblocks-mods.json in the Fabric config directory using Gson, and repairs it on every access.
 * init() must run first to set the path; until then load() falls back to a fresh HeroBlocksConfig
 * and save() does nothing. get() clamps numbers and colours, fills null lists, migrates the legacy
 * farm item lists into named lists, makes list ids and names unique, resolves list selections to
 * ids and cleans marked furnace entries, then returns the same mutable instance. save() serializes
 * the result of get(), so a written file has always passed through this repair.
 */
package de.quasarix.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.quasarix.HeroBlocksMods;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public final class HeroBlocksConfigManager {
    /**
     * A single Gson instance with pretty printing is used for both reading and writing, so the
     * saved JSON is indented and easy to edit by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Set by init() only; while it is null, load() returns defaults and save() returns without
     * writing.
     */
    private static Path configPath;
    /**
     * The one live config. get() creates it lazily if load() never ran and hands out this instance
     * itself, so a caller's changes reach the disk only after save().
     */
    private static HeroBlocksConfig config;

    private HeroBlocksConfigManager() {}

    /**
     * Lädt die Config IMMER neu und schreibt die Datei direkt danach (damit beim ersten Start wirklich eine Datei existiert).
     */
    public static void init() {
        // The file name is fixed and sits directly inside the loader's config directory; save()
        // still creates the parent directories before writing.
        configPath = FabricLoader.getInstance().getConfigDir().resolve("heroblocks-mods.json");

        // Reading before saving means save() writes back the loaded values after get() has
        // repaired them, not defaults.
        load();

        // WICHTIG: direkt speichern, damit die Datei immer existiert.
        save();
    }

    /**
     * Every call re-applies all repairs below before returning. Because it mutates the shared
     * object, a value that a caller sets out of range is pulled back on the next call, not
     * rejected.
     */
    public static HeroBlocksConfig get() {
        if (config == null) config = new HeroBlocksConfig();

        // Safety clamps
        config.furnaceMaxRadius = 10;
        // furnaceMaxRadius has just been forced to 10, whatever the file says, so the radius ends
        // up in 1..10: a stored 25 becomes 10 and a stored 0 becomes 1.
        if (config.furnaceRadius > config.furnaceMaxRadius) config.furnaceRadius = config.furnaceMaxRadius;
        if (config.furnaceRadius < 1) config.furnaceRadius = 1;

        // HUD text and furnace scales are kept in 0.5..2.0 throughout this method.
        if (config.furnaceHudScale < 0.5f) config.furnaceHudScale = 0.5f;
        if (config.furnaceHudScale > 2.0f) config.furnaceHudScale = 2.0f;

        if (config.farmTimerHudTextScale < 0.5f) config.farmTimerHudTextScale = 0.5f;
        if (config.farmTimerHudTextScale > 2.0f) config.farmTimerHudTextScale = 2.0f;

        // Alpha is stored separately in 0..255. The background colour keeps only its RGB bits,
        // while the text colour is forced opaque by setting the top byte, e.g. 0x00336699 becomes
        // 0xFF336699.
        config.farmTimerHudBackgroundAlpha = Math.max(0, Math.min(255, config.farmTimerHudBackgroundAlpha));
        config.farmTimerHudBackgroundColor = config.farmTimerHudBackgroundColor & 0x00FFFFFF;
        config.farmTimerHudTextColor = config.farmTimerHudTextColor | 0xFF000000;

        // A null or blank sound id falls back to minecraft:entity.player.levelup, and the volume
        // is limited to 0..2.
        if (config.farmTimerFinishSoundId == null || config.farmTimerFinishSoundId.isBlank()) {
            config.farmTimerFinishSoundId = "minecraft:entity.player.levelup";
        }
        config.farmTimerFinishSoundVolume = Math.max(0.0f, Math.min(2.0f, config.farmTimerFinishSoundVolume));

        // --- Farm Timer custom lists ---
        if (config.farmCustomBlockBreakItems == null) config.farmCustomBlockBreakItems = new ArrayList<>(); // legacy
        if (config.farmCustomPickupItems == null) config.farmCustomPickupItems = new ArrayList<>(); // legacy

        // Cleaning the legacy lists before migration means the copy made by migrateLegacyIfNeeded
        // starts from normalized, de-duplicated and parseable ids.
        sanitizeCustomFarmList(config.farmCustomBlockBreakItems);
        sanitizeCustomFarmList(config.farmCustomPickupItems);

        // Counting nothing is not allowed: if both sources are off, both are switched back on.
        if (!config.farmTimerCountOres && !config.farmTimerCountCustomItems) {
            config.farmTimerCountOres = true;
            config.farmTimerCountCustomItems = true;
        }

        // --- Named custom lists (multi) ---
        if (config.farmCustomBlockLists == null) config.farmCustomBlockLists = new ArrayList<>();
        if (config.farmCustomPickupLists == null) config.farmCustomPickupLists = new ArrayList<>();
        // An empty selection stands for the built-in standard list; selectedIdExists treats blank
        // as always present.
        if (config.farmSelectedCustomBlockList == null) config.farmSelectedCustomBlockList = "";
        if (config.farmSelectedCustomPickupList == null) config.farmSelectedCustomPickupList = "";

        // Migrate legacy lists -> named list
        migrateLegacyIfNeeded(config);

        // Sanitize named lists
        sanitizeNamedLists(config, config.farmCustomBlockLists, false);
        // The flag chooses which global prices seed the missing ore entries: block-break prices
        // for the block lists, pickup prices for this one.
        sanitizeNamedLists(config, config.farmCustomPickupLists, true);

        // Normalize selected to ID
        config.farmSelectedCustomBlockList = migrateSelectionToId(config.farmCustomBlockLists, config.farmSelectedCustomBlockList);
        // A selection stored as a list name is turned into that list's id. Ids are matched first,
        // then names, both ignoring case, and no match gives empty.
        config.farmSelectedCustomPickupList = migrateSelectionToId(config.farmCustomPickupLists, config.farmSelectedCustomPickupList);

        // If selected list doesn't exist -> fallback to standard list
        if (!selectedIdExists(config.farmCustomBlockLists, config.farmSelectedCustomBlockList)) {
            config.farmSelectedCustomBlockList = "";
        }
        if (!selectedIdExists(config.farmCustomPickupLists, config.farmSelectedCustomPickupList)) {
            config.farmSelectedCustomPickupList = "";
        }

        // --- Container Wertanzeige ---
        if (config.containerValueHudTextScale < 0.5f) config.containerValueHudTextScale = 0.5f;
        if (config.containerValueHudTextScale > 2.0f) config.containerValueHudTextScale = 2.0f;
        config.containerValueHudBackgroundAlpha = Math.max(0, Math.min(255, config.containerValueHudBackgroundAlpha));
        config.containerValueHudBackgroundColor = config.containerValueHudBackgroundColor & 0x00FFFFFF;
        config.containerValueHudTextColor = config.containerValueHudTextColor | 0xFF000000;
        // Positions are kept in 0..1, width in 0.10..0.90 and height in 0.06..0.60, so a stored
        // width of 1.5 becomes 0.90.
        config.containerValueHudX = clamp01(config.containerValueHudX);
        config.containerValueHudY = clamp01(config.containerValueHudY);
        config.containerValueHudW = clamp(config.containerValueHudW, 0.10, 0.90);
        config.containerValueHudH = clamp(config.containerValueHudH, 0.06, 0.60);

        // Unlike the farm timer, only ore counting is switched back on when both flags are off.
        if (!config.containerValueCountOres && !config.containerValueCountCustomItems) {
            config.containerValueCountOres = true;
        }

        // --- Container custom lists (multi) ---
        if (config.containerValueCustomLists == null) config.containerValueCustomLists = new ArrayList<>();
        if (config.containerValueSelectedCustomList == null) config.containerValueSelectedCustomList = "";
        // Lists are cleaned before the selection is resolved, so the ids it is matched against are
        // already unique and non-blank.
        sanitizeContainerValueLists(config);
        config.containerValueSelectedCustomList = migrateSelectionToIdContainer(config.containerValueCustomLists, config.containerValueSelectedCustomList);
        if (!selectedIdExistsContainer(config.containerValueCustomLists, config.containerValueSelectedCustomList)) {
            config.containerValueSelectedCustomList = "";
        }

        // --- Quests HUD ---
        config.questsHudX = clamp01(config.questsHudX);
        config.questsHudY = clamp01(config.questsHudY);
        config.questsHudW = clamp(config.questsHudW, 0.10, 0.90);
        config.questsHudH = clamp(config.questsHudH, 0.08, 0.60);
        config.questsHudAmountColor = config.questsHudAmountColor | 0xFF000000;
        config.questsHudVariableColor = config.questsHudVariableColor | 0xFF000000;
        config.questsHudProgressColor = config.questsHudProgressColor | 0xFF000000;
        if (config.questsHudTextScale < 0.5f) config.questsHudTextScale = 0.5f;
        if (config.questsHudTextScale > 2.0f) config.questsHudTextScale = 2.0f;
        config.questsHudBackgroundAlpha = Math.max(0, Math.min(255, config.questsHudBackgroundAlpha));
        config.questsHudBackgroundColor = config.questsHudBackgroundColor & 0x00FFFFFF;
        config.questsHudTextColor = config.questsHudTextColor | 0xFF000000;
        config.questsHudBiomeColor = config.questsHudBiomeColor | 0xFF000000;
        config.questsHudRewardColor = config.questsHudRewardColor | 0xFF000000;

        // The backup is optional: only a present value is limited to 0..1, and null stays null.
        if (config.fovEffectsBackup != null) {
            config.fovEffectsBackup = clamp(config.fovEffectsBackup, 0.0, 1.0);
        }

        // Marked furnaces are strings of the form dimension;x;y;z that sanitizeMarkedFurnaces
        // normalizes and de-duplicates.
        if (config.furnaceMarked == null) config.furnaceMarked = new ArrayList<>();
        sanitizeMarkedFurnaces(config.furnaceMarked);

        return config;
    }

    /**
     * Works in two passes. First, each list gets an id that is unique ignoring case, a usable
     * name, and a cleaned item list whose ore prices are all present and non-negative. Then the
     * names are made unique. Null, blank and the reserved name Standard all become Liste.
     */
    private static void sanitizeContainerValueLists(HeroBlocksConfig cfg) {
        if (cfg == null || cfg.containerValueCustomLists == null) return;

        cfg.containerValueCustomLists.removeIf(Objects::isNull);

        Set<String> usedIds = new HashSet<>();
        for (ContainerValueCustomList l : cfg.containerValueCustomLists) {
            if (l.id == null || l.id.isBlank()) l.id = UUID.randomUUID().toString();
            // A new UUID is drawn until its lower-cased form is unused, so when two lists share an
            // id the first keeps it and the second gets a fresh one.
            while (!usedIds.add(l.id.toLowerCase(Locale.ROOT))) {
                l.id = UUID.randomUUID().toString();
            }
            if (l.name == null) l.name = "Liste";
            l.name = l.name.trim();
            if (l.name.isBlank()) l.name = "Liste";
            if (l.name.equalsIgnoreCase("Standard")) l.name = "Liste";

            if (l.items == null) l.items = new ArrayList<>();

            if (l.orePrices == null) l.orePrices = new HashMap<>();
            sanitizeCustomContainerList(l.items);
            fillContainerOrePricesFromStandard(cfg, l);
            clampContainerOrePrices(l);
        }

        // Names are de-duplicated only after all the renames above, and a clash gets a numeric
        // suffix starting at 2: three lists named Liste become Liste, Liste 2 and Liste 3.
        Set<String> usedNames = new HashSet<>();
        for (ContainerValueCustomList l : cfg.containerValueCustomLists) {
            String base = l.name;
            String n = base;
            int i = 2;
            while (!usedNames.add(n.toLowerCase(Locale.ROOT))) {
                n = base + " " + i;
                i++;
            }
            l.name = n;
        }
    }

    /**
     * Null and negative prices both become 0. setValue rewrites each entry in place, which a map
     * allows while iterating its entry set.
     */
    private static void clampContainerOrePrices(ContainerValueCustomList l) {
        if (l == null || l.orePrices == null) return;
        for (var e : l.orePrices.entrySet()) {
            double v = e.getValue() == null ? 0.0 : e.getValue();
            if (v < 0.0) v = 0.0;
            e.setValue(v);
        }
    }

    /**
     * Seeds each ore key the list lacks, or holds as null, from the matching global container
     * price; prices already set for the list are kept.
     */
    private static void fillContainerOrePricesFromStandard(HeroBlocksConfig cfg, ContainerValueCustomList l) {
        if (cfg == null || l == null) return;
        if (l.orePrices == null) l.orePrices = new HashMap<>();

        putIfMissing(l.orePrices, "DIAMOND", cfg.containerValuePriceDiamond);
        putIfMissing(l.orePrices, "DIAMOND_ORE", cfg.containerValuePriceDiamondOre);

        putIfMissing(l.orePrices, "COAL", cfg.containerValuePriceCoal);
        putIfMissing(l.orePrices, "COAL_ORE", cfg.containerValuePriceCoalOre);

        putIfMissing(l.orePrices, "IRON", cfg.containerValuePriceIron);
        putIfMissing(l.orePrices, "IRON_ORE", cfg.containerValuePriceIronOre);
        putIfMissing(l.orePrices, "RAW_IRON", cfg.containerValuePriceRawIron);

        putIfMissing(l.orePrices, "COPPER", cfg.containerValuePriceCopper);
        putIfMissing(l.orePrices, "COPPER_ORE", cfg.containerValuePriceCopperOre);
        putIfMissing(l.orePrices, "RAW_COPPER", cfg.containerValuePriceRawCopper);

        putIfMissing(l.orePrices, "REDSTONE", cfg.containerValuePriceRedstone);
        putIfMissing(l.orePrices, "REDSTONE_ORE", cfg.containerValuePriceRedstoneOre);

        putIfMissing(l.orePrices, "LAPIS", cfg.containerValuePriceLapis);
        putIfMissing(l.orePrices, "LAPIS_ORE", cfg.containerValuePriceLapisOre);

        putIfMissing(l.orePrices, "EMERALD", cfg.containerValuePriceEmerald);
        putIfMissing(l.orePrices, "EMERALD_ORE", cfg.containerValuePriceEmeraldOre);

        putIfMissing(l.orePrices, "QUARTZ", cfg.containerValuePriceQuartz);
        putIfMissing(l.orePrices, "QUARTZ_ORE", cfg.containerValuePriceQuartzOre);

        putIfMissing(l.orePrices, "GOLD", cfg.containerValuePriceGold);
        putIfMissing(l.orePrices, "GOLD_ORE", cfg.containerValuePriceGoldOre);
        putIfMissing(l.orePrices, "RAW_GOLD", cfg.containerValuePriceRawGold);
    }

    /**
     * Filters in place through the iterator. It removes null entries, ids that normalize to empty,
     * and ids for which class_2960.method_12829 returns null, floors prices at 0, and drops later
     * entries with an already seen id so the first is kept.
     */
    private static void sanitizeCustomContainerList(List<ContainerValueCustomItem> list) {
        if (list == null) return;
        Set<String> seen = new HashSet<>();
        Iterator<ContainerValueCustomItem> it = list.iterator();
        while (it.hasNext()) {
            ContainerValueCustomItem e = it.next();
            if (e == null) {
                it.remove();
                continue;
            }
            if (e.itemId == null) e.itemId = "";
            e.itemId = normalizeId(e.itemId);
            if (e.itemId.isEmpty()) {
                it.remove();
                continue;
            }
            class_2960 id = class_2960.method_12829(e.itemId);
            if (id == null) {
                it.remove();
                continue;
            }
            e.price = Math.max(0.0, e.price);
            // Duplicates are compared after normalization, so Diamond and minecraft:diamond count
            // as the same item.
            if (!seen.add(e.itemId)) {
                it.remove();
            }
        }
    }

    /**
     * Resolves a stored selection to a list id. Blank gives empty, an id match wins over a name
     * match, and an unknown value also gives empty; e.g. " liste 2 ", when no id matches it,
     * returns the id of the list named Liste 2.
     */
    private static String migrateSelectionToIdContainer(List<ContainerValueCustomList> lists, String selected) {
        if (selected == null) return "";
        String s = selected.trim();
        if (s.isEmpty()) return "";
        for (ContainerValueCustomList l : lists) {
            if (l == null || l.id == null) continue;
            if (l.id.equalsIgnoreCase(s)) return l.id;
        }
        for (ContainerValueCustomList l : lists) {
            if (l == null || l.name == null || l.id == null) continue;
            if (l.name.equalsIgnoreCase(s)) return l.id;
        }
        return "";
    }

    /**
     * Blank counts as existing because it denotes the standard list, not a stored one.
     */
    private static boolean selectedIdExistsContainer(List<ContainerValueCustomList> lists, String id) {
        if (id == null || id.isBlank()) return true;
        for (ContainerValueCustomList l : lists) {
            if (l == null || l.id == null) continue;
            if (l.id.equalsIgnoreCase(id)) return true;
        }
        return false;
    }

    /**
     * Moves a non-empty legacy list into a new list named "Custom" and selects it. The legacy list
     * is emptied, or deleting "Custom" would bring it back on the next get().
     */
    private static void migrateLegacyIfNeeded(HeroBlocksConfig c) {
        // Migration runs only while no named block lists exist yet, so a config that already has
        // named lists leaves the legacy entries where they are.
        if (c.farmCustomBlockLists.isEmpty() && c.farmCustomBlockBreakItems != null && !c.farmCustomBlockBreakItems.isEmpty()) {
            FarmTimerCustomList l = new FarmTimerCustomList("Custom");
            // The items are copied into a new ArrayList, so the clear() on the legacy list below
            // does not also empty the migrated list.
            l.items = new ArrayList<>(c.farmCustomBlockBreakItems);
            fillOrePricesFromStandard(c, l, false);
            c.farmCustomBlockLists.add(l);
            c.farmSelectedCustomBlockList = l.id;
            c.farmCustomBlockBreakItems.clear();
        }
        if (c.farmCustomPickupLists.isEmpty() && c.farmCustomPickupItems != null && !c.farmCustomPickupItems.isEmpty()) {
            FarmTimerCustomList l = new FarmTimerCustomList("Custom");
            l.items = new ArrayList<>(c.farmCustomPickupItems);
            fillOrePricesFromStandard(c, l, true);
            c.farmCustomPickupLists.add(l);
            c.farmSelectedCustomPickupList = l.id;
            c.farmCustomPickupItems.clear();
        }
    }

    /**
     * Same resolution as migrateSelectionToIdContainer: id match first, then name, both ignoring
     * case, with empty for blank or unknown input.
     */
    private static String migrateSelectionToId(List<FarmTimerCustomList> lists, String selected) {
        if (selected == null) return "";
        String s = selected.trim();
        if (s.isEmpty()) return "";
        for (FarmTimerCustomList l : lists) {
            if (l == null || l.id == null) continue;
            if (l.id.equalsIgnoreCase(s)) return l.id;
        }
        for (FarmTimerCustomList l : lists) {
            if (l == null || l.name == null || l.id == null) continue;
            if (l.name.equalsIgnoreCase(s)) return l.id;
        }
        return "";
    }

    private static boolean selectedIdExists(List<FarmTimerCustomList> lists, String id) {
        if (id == null || id.isBlank()) return true; // Standard
        for (FarmTimerCustomList l : lists) {
            if (l == null || l.id == null) continue;
            if (l.id.equalsIgnoreCase(id)) return true;
        }
        return false;
    }

    /**
     * Follows the same rules as sanitizeContainerValueLists for farm timer lists; the pickup flag
     * only chooses which global price set seeds the missing ore entries.
     */
    private static void sanitizeNamedLists(HeroBlocksConfig cfg, List<FarmTimerCustomList> lists, boolean pickup) {
        if (lists == null) return;
        lists.removeIf(Objects::isNull);

        Set<String> usedIds = new HashSet<>();
        for (FarmTimerCustomList l : lists) {
            if (l.id == null || l.id.isBlank()) l.id = UUID.randomUUID().toString();
            while (!usedIds.add(l.id.toLowerCase(Locale.ROOT))) {
                l.id = UUID.randomUUID().toString();
            }
            if (l.name == null) l.name = "Liste";
            l.name = l.name.trim();
            if (l.name.isBlank()) l.name = "Liste";
            if (l.name.equalsIgnoreCase("Standard")) l.name = "Liste";

            if (l.items == null) l.items = new ArrayList<>();

            if (l.orePrices == null) l.orePrices = new HashMap<>();
            sanitizeCustomFarmList(l.items);
            fillOrePricesFromStandard(cfg, l, pickup);
            clampOrePrices(l);
        }

        Set<String> usedNames = new HashSet<>();
        for (FarmTimerCustomList l : lists) {
            String base = l.name;
            String n = base;
            int i = 2;
            while (!usedNames.add(n.toLowerCase(Locale.ROOT))) {
                n = base + " " + i;
                i++;
            }
            l.name = n;
        }
    }

    private static void clampOrePrices(FarmTimerCustomList l) {
        if (l == null || l.orePrices == null) return;
        for (var e : l.orePrices.entrySet()) {
            double v = e.getValue() == null ? 0.0 : e.getValue();
            if (v < 0.0) v = 0.0;
            e.setValue(v);
        }
    }

    @SuppressWarnings("deprecation")
    private static void fillOrePricesFromStandard(HeroBlocksConfig cfg, FarmTimerCustomList l, boolean pickup) {
        if (cfg == null || l == null) return;
        if (l.orePrices == null) l.orePrices = new HashMap<>();

        // Farm lists carry only these nine base ore keys, while container lists also carry
        // ore-block and raw variants.
        putIfMissing(l.orePrices, "DIAMOND", pickup ? cfg.farmPickupPriceDiamond : cfg.farmPriceDiamond);
        putIfMissing(l.orePrices, "COAL", pickup ? cfg.farmPickupPriceCoal : cfg.farmPriceCoal);
        putIfMissing(l.orePrices, "IRON", pickup ? cfg.farmPickupPriceIron : cfg.farmPriceIron);
        putIfMissing(l.orePrices, "COPPER", pickup ? cfg.farmPickupPriceCopper : cfg.farmPriceCopper);
        putIfMissing(l.orePrices, "REDSTONE", pickup ? cfg.farmPickupPriceRedstone : cfg.farmPriceRedstone);
        putIfMissing(l.orePrices, "LAPIS", pickup ? cfg.farmPickupPriceLapis : cfg.farmPriceLapis);
        putIfMissing(l.orePrices, "EMERALD", pickup ? cfg.farmPickupPriceEmerald : cfg.farmPriceEmerald);
        putIfMissing(l.orePrices, "QUARTZ", pickup ? cfg.farmPickupPriceQuartz : cfg.farmPriceQuartz);
        putIfMissing(l.orePrices, "GOLD", pickup ? cfg.farmPickupPriceGold : cfg.farmPriceGold);
    }

    /**
     * A key mapped to null is treated as missing, and the default is floored at 0, so a global
     * price of -5 is stored as 0.0.
     */
    private static void putIfMissing(Map<String, Double> m, String k, double v) {
        if (!m.containsKey(k) || m.get(k) == null) {
            m.put(k, Math.max(0.0, v));
        }
    }

    /**
     * Same filtering as sanitizeCustomContainerList, for farm items: empty or unparseable ids are
     * removed, prices are floored at 0, and the first of any duplicate ids is kept.
     */
    private static void sanitizeCustomFarmList(List<FarmTimerCustomItem> list) {
        if (list == null) return;
        Set<String> seen = new HashSet<>();
        Iterator<FarmTimerCustomItem> it = list.iterator();
        while (it.hasNext()) {
            FarmTimerCustomItem e = it.next();
            if (e == null) {
                it.remove();
                continue;
            }
            if (e.itemId == null) e.itemId = "";
            e.itemId = normalizeId(e.itemId);
            if (e.itemId.isEmpty()) {
                it.remove();
                continue;
            }

            // validate id parses
            class_2960 id = class_2960.method_12829(e.itemId);
            if (id == null) {
                it.remove();
                continue;
            }

            e.price = Math.max(0.0, e.price);
            if (!seen.add(e.itemId)) {
                it.remove();
            }
        }
    }

    /**
     * Turns user input into a namespaced id: it trims, lower-cases with the root locale so the
     * default locale cannot change the result, turns spaces into underscores and adds minecraft:
     * when no colon is present. E.g. " Raw Iron " becomes minecraft:raw_iron.
     */
    private static String normalizeId(String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        if (s.isEmpty()) return "";
        s = s.toLowerCase(Locale.ROOT);
        s = s.replace(' ', '_');
        if (!s.contains(":")) s = "minecraft:" + s;
        return s;
    }

    private static double clamp01(double v) {
        return clamp(v, 0.0, 1.0);
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Replaces the current config object. A missing path, a missing file, JSON that yields null,
     * or a read or syntax error each leads to defaults. No repairs happen here; they run on the
     * next get().
     */
    public static void load() {
        if (configPath == null) {
            config = new HeroBlocksConfig();
            return;
        }
        if (!Files.exists(configPath)) {
            config = new HeroBlocksConfig();
            return;
        }
        try {
            String json = Files.readString(configPath, StandardCharsets.UTF_8);
            config = GSON.fromJson(json, HeroBlocksConfig.class);
            if (config == null) config = new HeroBlocksConfig();
        } catch (IOException | JsonSyntaxException e) {
            HeroBlocksMods.LOGGER.warn("Konnte Config nicht laden \u2013 nutze Defaults.", e);
            config = new HeroBlocksConfig();
        }
    }

    /**
     * I/O errors are only logged, so callers get no signal when the write fails.
     */
    public static void save() {
        if (configPath == null) return;
        try {
            Files.createDirectories(configPath.getParent());
            // get() is called instead of reading the field, so the file never holds unrepaired
            // values, and a null config is written as defaults.
            String json = GSON.toJson(get());
            Files.writeString(configPath, json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            HeroBlocksMods.LOGGER.warn("Konnte Config nicht speichern.", e);
        }
    }

    /**
     * A ListIterator lets each kept entry be replaced in place by its normalized form. Entries
     * that fail to parse are removed, and duplicates are compared ignoring case on the normalized
     * text, with the first one kept.
     */
    private static void sanitizeMarkedFurnaces(List<String> list) {
        if (list == null) return;
        Set<String> seen = new HashSet<>();
        var it = list.listIterator();
        while (it.hasNext()) {
            String raw = it.next();
            String norm = normalizeMark(raw);
            if (norm.isEmpty()) {
                it.remove();
                continue;
            }
            String key = norm.toLowerCase(Locale.ROOT);
            if (!seen.add(key)) {
                it.remove();
                continue;
            }
            it.set(norm);
        }
    }

    /**
     * Accepts exactly four semicolon-separated parts, dimension;x;y;z. The -1 limit keeps trailing
     * empty parts, so "a;1;2;" still splits into four parts and is then rejected because z is
     * empty. Coordinates lose spaces and leading zeros, e.g. " 01" becomes 1.
     */
    private static String normalizeMark(String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        if (s.isEmpty()) return "";

        String[] p = s.split(";", -1);
        if (p.length != 4) return "";

        String dim = p[0].trim();
        if (dim.isEmpty()) return "";
        class_2960 id = class_2960.method_12829(dim);
        if (id == null) return "";

        Integer x = tryParseInt(p[1]);
        Integer y = tryParseInt(p[2]);
        Integer z = tryParseInt(p[3]);
        if (x == null || y == null || z == null) return "";

        return id.toString() + ";" + x + ";" + y + ";" + z;
    }

    /**
     * Returns null instead of throwing for null, blank or non-numeric text and for values outside
     * the int range; surrounding spaces are allowed.
     */
    private static Integer tryParseInt(String s) {
        if (s == null) return null;
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception ignored) {
            return null;
        }
    }
}
