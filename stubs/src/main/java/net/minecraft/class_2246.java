/*
 * Stand-in for Minecraft's Blocks (intermediary class_2246): the blocks the mod names, plus a few
 * common ones for worlds to be built from (furnaces, shulker boxes, stone, ...), each registered
 * under its real id. Not Minecraft's code.
 */
package net.minecraft;

public final class class_2246 {
    private class_2246() {}
    /** AIR */
    public static final class_2248 field_10124 = register("air", new class_2248());
    /** COAL_ORE */
    public static final class_2248 field_10418 = register("coal_ore", new class_2248());
    /** COPPER_ORE */
    public static final class_2248 field_27120 = register("copper_ore", new class_2248());
    /** DEEPSLATE_COAL_ORE */
    public static final class_2248 field_29219 = register("deepslate_coal_ore", new class_2248());
    /** DEEPSLATE_COPPER_ORE */
    public static final class_2248 field_29221 = register("deepslate_copper_ore", new class_2248());
    /** DEEPSLATE_DIAMOND_ORE */
    public static final class_2248 field_29029 = register("deepslate_diamond_ore", new class_2248());
    /** DEEPSLATE_EMERALD_ORE */
    public static final class_2248 field_29220 = register("deepslate_emerald_ore", new class_2248());
    /** DEEPSLATE_GOLD_ORE */
    public static final class_2248 field_29026 = register("deepslate_gold_ore", new class_2248());
    /** DEEPSLATE_IRON_ORE */
    public static final class_2248 field_29027 = register("deepslate_iron_ore", new class_2248());
    /** DEEPSLATE_LAPIS_ORE */
    public static final class_2248 field_29028 = register("deepslate_lapis_ore", new class_2248());
    /** DEEPSLATE_REDSTONE_ORE */
    public static final class_2248 field_29030 = register("deepslate_redstone_ore", new class_2248());
    /** DIAMOND_ORE */
    public static final class_2248 field_10442 = register("diamond_ore", new class_2248());
    /** EMERALD_ORE */
    public static final class_2248 field_10013 = register("emerald_ore", new class_2248());
    /** GOLD_ORE */
    public static final class_2248 field_10571 = register("gold_ore", new class_2248());
    /** IRON_ORE */
    public static final class_2248 field_10212 = register("iron_ore", new class_2248());
    /** LAPIS_ORE */
    public static final class_2248 field_10090 = register("lapis_ore", new class_2248());
    /** NETHER_GOLD_ORE */
    public static final class_2248 field_23077 = register("nether_gold_ore", new class_2248());
    /** NETHER_QUARTZ_ORE */
    public static final class_2248 field_10213 = register("nether_quartz_ore", new class_2248());
    /** REDSTONE_ORE */
    public static final class_2248 field_10080 = register("redstone_ore", new class_2248());

    static {
        // These blocks have no state properties here, unlike Minecraft, where for instance the
        // chest has facing, type and waterlogged properties and the oak log has an axis.
        register("stone", new class_2248());
        register("cobblestone", new class_2248());
        register("dirt", new class_2248());
        register("grass_block", new class_2248());
        register("oak_log", new class_2248());
        register("oak_planks", new class_2248());
        register("sand", new class_2248());
        register("gravel", new class_2248());
        register("glass", new class_2248());
        register("white_wool", new class_2248());
        register("coal_block", new class_2248());
        register("iron_block", new class_2248());
        register("gold_block", new class_2248());
        register("diamond_block", new class_2248());
        register("emerald_block", new class_2248());
        register("lapis_block", new class_2248());
        register("redstone_block", new class_2248());
        register("quartz_block", new class_2248());
        register("copper_block", new class_2248());
        register("raw_iron_block", new class_2248());
        register("raw_copper_block", new class_2248());
        register("raw_gold_block", new class_2248());
        register("chest", new class_2248());
        register("barrier", new class_2248());
        register("torch", new class_2248());
        register("furnace", new class_2363());
        register("blast_furnace", new class_2363());
        register("smoker", new class_2363());
        register("shulker_box", new class_2480());
        register("white_shulker_box", new class_2480());
    }

    /** Loads this class, which registers the blocks. */
    static void bootstrap() {
    }

    private static class_2248 register(String path, class_2248 block) {
        class_7923.field_41175.register(class_2960.of(path), block);
        Language.put("block.minecraft." + path, Language.prettyName(path));
        return block;
    }
}
