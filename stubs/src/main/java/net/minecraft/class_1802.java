/*
 * Stand-in for Minecraft's Items (intermediary class_1802): the items the mod names, the items of
 * the stand-in blocks, and a few common ones (tools, food, maps, a bundle), each registered under
 * its real id. Not Minecraft's code.
 */
package net.minecraft;

import java.util.Optional;

public final class class_1802 {
    private class_1802() {}
    /** AIR */
    public static final class_1792 field_8162 = register("air", new class_1792(64));
    /** BARRIER */
    public static final class_1792 field_8077 = blockItem("barrier");
    /** CHEST */
    public static final class_1792 field_8106 = blockItem("chest");
    /** CLOCK */
    public static final class_1792 field_8557 = register("clock", new class_1792(64));
    /** COAL */
    public static final class_1792 field_8713 = register("coal", new class_1792(64));
    /** COAL_BLOCK */
    public static final class_1792 field_8797 = blockItem("coal_block");
    /** COAL_ORE */
    public static final class_1792 field_8476 = blockItem("coal_ore");
    /** COPPER_BLOCK */
    public static final class_1792 field_27071 = blockItem("copper_block");
    /** COPPER_INGOT */
    public static final class_1792 field_27022 = register("copper_ingot", new class_1792(64));
    /** COPPER_ORE */
    public static final class_1792 field_27018 = blockItem("copper_ore");
    /** DEEPSLATE_COAL_ORE */
    public static final class_1792 field_29212 = blockItem("deepslate_coal_ore");
    /** DEEPSLATE_COPPER_ORE */
    public static final class_1792 field_29211 = blockItem("deepslate_copper_ore");
    /** DEEPSLATE_DIAMOND_ORE */
    public static final class_1792 field_29022 = blockItem("deepslate_diamond_ore");
    /** DEEPSLATE_EMERALD_ORE */
    public static final class_1792 field_29216 = blockItem("deepslate_emerald_ore");
    /** DEEPSLATE_GOLD_ORE */
    public static final class_1792 field_29019 = blockItem("deepslate_gold_ore");
    /** DEEPSLATE_IRON_ORE */
    public static final class_1792 field_29020 = blockItem("deepslate_iron_ore");
    /** DEEPSLATE_LAPIS_ORE */
    public static final class_1792 field_29021 = blockItem("deepslate_lapis_ore");
    /** DEEPSLATE_REDSTONE_ORE */
    public static final class_1792 field_29023 = blockItem("deepslate_redstone_ore");
    /** DIAMOND */
    public static final class_1792 field_8477 = register("diamond", new class_1792(64));
    /** DIAMOND_BLOCK */
    public static final class_1792 field_8603 = blockItem("diamond_block");
    /** DIAMOND_ORE */
    public static final class_1792 field_8787 = blockItem("diamond_ore");
    /** EMERALD */
    public static final class_1792 field_8687 = register("emerald", new class_1792(64));
    /** EMERALD_BLOCK */
    public static final class_1792 field_8733 = blockItem("emerald_block");
    /** EMERALD_ORE */
    public static final class_1792 field_8837 = blockItem("emerald_ore");
    /** GOLD_BLOCK */
    public static final class_1792 field_8494 = blockItem("gold_block");
    /** GOLD_INGOT */
    public static final class_1792 field_8695 = register("gold_ingot", new class_1792(64));
    /** GOLD_NUGGET */
    public static final class_1792 field_8397 = register("gold_nugget", new class_1792(64));
    /** GOLD_ORE */
    public static final class_1792 field_8775 = blockItem("gold_ore");
    /** IRON_BLOCK */
    public static final class_1792 field_8773 = blockItem("iron_block");
    /** IRON_INGOT */
    public static final class_1792 field_8620 = register("iron_ingot", new class_1792(64));
    /** IRON_NUGGET */
    public static final class_1792 field_8675 = register("iron_nugget", new class_1792(64));
    /** IRON_ORE */
    public static final class_1792 field_8599 = blockItem("iron_ore");
    /** LAPIS_BLOCK */
    public static final class_1792 field_8055 = blockItem("lapis_block");
    /** LAPIS_LAZULI */
    public static final class_1792 field_8759 = register("lapis_lazuli", new class_1792(64));
    /** LAPIS_ORE */
    public static final class_1792 field_8809 = blockItem("lapis_ore");
    /** NETHER_GOLD_ORE */
    public static final class_1792 field_23140 = blockItem("nether_gold_ore");
    /** NETHER_QUARTZ_ORE */
    public static final class_1792 field_8702 = blockItem("nether_quartz_ore");
    /** QUARTZ */
    public static final class_1792 field_8155 = register("quartz", new class_1792(64));
    /** QUARTZ_BLOCK */
    public static final class_1792 field_20402 = blockItem("quartz_block");
    /** RAW_COPPER */
    public static final class_1792 field_33401 = register("raw_copper", new class_1792(64));
    /** RAW_COPPER_BLOCK */
    public static final class_1792 field_33506 = blockItem("raw_copper_block");
    /** RAW_GOLD */
    public static final class_1792 field_33402 = register("raw_gold", new class_1792(64));
    /** RAW_GOLD_BLOCK */
    public static final class_1792 field_33507 = blockItem("raw_gold_block");
    /** RAW_IRON */
    public static final class_1792 field_33400 = register("raw_iron", new class_1792(64));
    /** RAW_IRON_BLOCK */
    public static final class_1792 field_33505 = blockItem("raw_iron_block");
    /** REDSTONE */
    public static final class_1792 field_8725 = register("redstone", new class_1792(64));
    /** REDSTONE_BLOCK */
    public static final class_1792 field_8793 = blockItem("redstone_block");
    /** REDSTONE_ORE */
    public static final class_1792 field_8604 = blockItem("redstone_ore");

    static {
        for (class_2960 id : class_7923.field_41175.method_10235()) {
            if (!id.method_12832().equals("air") && class_7923.field_41178.method_17966(id).isEmpty()) blockItem(id.method_12832());
        }
        register("stick", new class_1792(64));
        register("wheat_seeds", new class_1792(64));
        register("wheat", new class_1792(64));
        register("ender_pearl", new class_1792(16));
        register("bow", new class_1792(1));
        register("flint", new class_1792(64));
        register("map", new class_1792(64));
        register("paper", new class_1792(64));
        register("diamond_pickaxe", new class_1792(1, 1561));
        register("iron_shovel", new class_1792(1, 250));
        register("diamond_sword", new class_1792(1, 1561));
        register("iron_helmet", new class_1792(1, 165));
        register("bread", new class_1792(64).withDefault(class_9334.field_50075, new class_4174(5, 6.0f, false)));
        register("apple", new class_1792(64).withDefault(class_9334.field_50075, new class_4174(4, 2.4f, false)));
        register("cooked_beef", new class_1792(64).withDefault(class_9334.field_50075, new class_4174(8, 12.8f, false)));
        register("filled_map", new class_1806());
        // The bundle has no default contents here, unlike Minecraft's bundle, which starts with an
        // empty contents component; both missing and empty contents give no tooltip data in this
        // stub.
        register("bundle", new class_1792(1) {
            @Override
            public Optional<class_5632> getTooltipData(class_1799 stack) {
                class_9276 contents = stack.method_58694(class_9334.field_49650);
                return contents == null || contents.isEmpty() ? Optional.empty() : Optional.of(new class_5632.BundleData(contents));
            }
        });
    }

    /** Loads this class, which registers the items. */
    static void bootstrap() {
    }

    private static class_1792 blockItem(String path) {
        class_2248 block = class_7923.field_41175.method_17966(class_2960.of(path)).orElseThrow();
        class_1747 item = new class_1747(block, path.endsWith("shulker_box") ? 1 : 64);
        block.item = item;
        class_7923.field_41178.register(class_2960.of(path), item);
        return item;
    }

    private static class_1792 register(String path, class_1792 item) {
        class_7923.field_41178.register(class_2960.of(path), item);
        Language.put("item.minecraft." + path, Language.prettyName(path));
        return item;
    }
}
