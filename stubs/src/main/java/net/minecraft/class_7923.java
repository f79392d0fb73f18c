/*
 * Stand-in for Minecraft's Registries (intermediary class_7923): items, blocks and sound events.
 * Looking anything up first loads the stand-in blocks and items. Not Minecraft's code.
 */
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    /** ITEM */
    public static final class_2378<class_1792> field_41178 = new class_2378<>();
    /** BLOCK */
    public static final class_2378<class_2248> field_41175 = new class_2378<>();
    /** SOUND_EVENT */
    public static final class_2378<class_3414> field_41172 = new class_2378<>();

    static {
        // Registers only these sound events, while Minecraft's registry holds every vanilla sound.
        for (String id : new String[] {
                "entity.player.levelup", "entity.experience_orb.pickup", "entity.item.pickup",
                "block.note_block.pling", "block.note_block.bell", "block.anvil.land", "ui.button.click",
                "block.shulker_box.open", "block.shulker_box.close", "block.chest.open", "block.chest.close"}) {
            class_2960 key = class_2960.of(id);
            field_41172.register(key, new class_3414(key));
        }
    }

    /** Makes sure the stand-in blocks and items are registered before a lookup. */
    static void bootstrap() {
        class_2246.bootstrap();
        class_1802.bootstrap();
    }
}
