/*
 * Stand-in for the game server the client plays on. It is not a server: it records the payloads
 * the client sends (decoded from their bytes with the registered codecs), sends back what the
 * example or a test tells it to, and does the server's part for containers: using a container
 * block opens its screen, a PICKUP click moves a stack to the player, closing ends it, and shulker
 * boxes play their open and close sounds at their centre.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1113;
import net.minecraft.class_1269;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2480;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_465;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

public final class GameServer {
    private final class_310 client;
    private final class_638 world;
    private final List<class_8710> received = new ArrayList<>();
    private class_2338 openPos;
    private class_1703 openHandler;
    private int nextSyncId = 1;

    public GameServer(class_310 client, class_638 world) {
        this.client = client;
        this.world = world;
    }

    /** A payload from the client, as bytes. */
    public <T extends class_8710> void receive(class_8710.class_9154<T> id, byte[] bytes) {
        received.add(PayloadTypeRegistry.playC2S().codec(id).decode(new class_9129(Unpooled.wrappedBuffer(bytes))));
    }

    /** Every payload received so far, in order. */
    public List<class_8710> received() {
        return received;
    }

    /** Sends a payload to the client, through its codec as bytes. */
    public void send(class_8710 payload) {
        ClientPlayNetworking.deliver(payload.method_56479(), ClientPlayNetworking.encode(PayloadTypeRegistry.playS2C(), payload));
    }

    /** Places a container block (27 slots) with an optional custom name and its first stacks. */
    public class_2586 placeContainer(class_2338 pos, class_2248 block, String customName, class_1799... stacks) {
        world.setBlockState(pos, block.getDefaultState());
        class_2586 container = new class_2586(27);
        if (customName != null) container.setCustomName(class_2561.method_43470(customName));
        for (int i = 0; i < stacks.length; i++) container.slots().set(i, stacks[i]);
        world.addBlockEntity(pos, container);
        return container;
    }

    /** The player used a block: a container there opens on the client with the next tick. */
    public class_1269 useBlock(class_746 player, class_3965 hit) {
        class_2338 pos = hit.method_17777();
        class_2586 container = world.method_8321(pos);
        if (container == null || container.slots().isEmpty()) return class_1269.PASS;
        class_2248 block = world.method_8320(pos).method_26204();
        // Without a custom name the title here is the block's own translated name, where Minecraft
        // titles a chest with container.chest.
        class_2561 title = container.getCustomName() != null ? container.getCustomName()
                : class_2561.method_43471(block.getTranslationKey());
        // Sync ids here count up from 1 without bound, where a Minecraft server cycles them
        // through 1 to 100.
        class_1703 handler = new class_1703(nextSyncId++, container.slots(), player.inventory);
        openPos = pos;
        openHandler = handler;
        client.execute(() -> {
            // Only shulker boxes make a sound here; a Minecraft server also plays the open sounds
            // of chests and barrels.
            if (block instanceof class_2480) playSound("block.shulker_box.open", pos);
            client.method_1507(new class_465<>(handler, title));
        });
        return class_1269.SUCCESS;
    }

    /** A PICKUP click on a container slot moves that stack into the player's first free slot. */
    public void clickSlot(int syncId, int slot, int button, class_1713 actionType, class_746 player) {
        if (openHandler == null || syncId != openHandler.field_7763 || actionType != class_1713.field_7790) return;
        if (slot < 0 || slot >= openHandler.field_7761.size()) return;
        class_1735 from = openHandler.method_7611(slot);
        class_1799 stack = from.method_7677();
        int free = player.inventory.indexOf(class_1799.field_8037);
        if (stack.method_7960() || free < 0) return;
        // In Minecraft a PICKUP click puts the stack on the cursor and a right click takes half;
        // here the button is ignored and the whole stack goes straight into the inventory.
        player.inventory.set(free, stack);
        from.setStack(class_1799.field_8037);
    }

    /** The client closed the open container. */
    public void closeContainer() {
        if (openPos == null) return;
        class_2338 pos = openPos;
        boolean shulker = world.method_8320(pos).method_26204() instanceof class_2480;
        openPos = null;
        openHandler = null;
        if (shulker) client.execute(() -> playSound("block.shulker_box.close", pos));
    }

    /** Plays a sound on the client at the centre of a block, as a sound packet would. */
    public void playSound(String id, class_2338 pos) {
        client.getSoundManager().method_4873(new class_1113(class_2960.of(id),
                pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5));
    }
}
