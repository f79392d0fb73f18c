/*
 * Forwards items the local player picks up to FarmTimerFeature when class_634's method_11150
 * handles a class_2775 packet. The packet is dropped if another entity collects, if the amount is
 * not positive, or if it repeats the same id and amount within two game ticks. It is also dropped
 * if the id does not resolve to a class_1542 with a non-empty stack. Otherwise a copy of the
 * entity's stack, set to the packet's amount, is passed on.
 */
package de.quasarix.mixin.client;

import de.quasarix.feature.farmtimer.FarmTimerFeature;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2775;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public abstract class PlayerTakeItemMixin {

    private static final int MAX_CACHE = 32;
    private static final long DEDUPE_TICKS = 2L;

    /**
     * An access-ordered LinkedHashMap from key to last game tick. removeEldestEntry drops the
     * least recently read or written entry once a 33rd is added, so at most 32 keys are kept.
     */
    private static final Map<Long, Long> RECENT = new LinkedHashMap<>(32, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Long> eldest) {
            return size() > MAX_CACHE;
        }
    };

    @Inject(method = "method_11150", at = @At("HEAD"))
    private void hb_onTakeItem_HEAD(class_2775 packet, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) return;
        if (packet.method_11912() != mc.field_1724.method_5628()) return;

        class_638 level = mc.field_1687;
        long gameTime = level.method_75260();

        int itemId = packet.method_11915();
        int amount = packet.method_11913();
        if (amount <= 0) return;

        // entity id and amount combined, so duplicate packets within a few ticks are ignored
        long key = ((long) itemId << 32) ^ (amount & 0xFFFFFFFFL);
        Long lastTick = RECENT.get(key);
        // If the stored tick is 100, a packet at tick 102 is a duplicate (difference 2) but one at
        // 103 is not. A dropped duplicate does not refresh the stored tick.
        if (lastTick != null && (gameTime - lastTick) <= DEDUPE_TICKS) return;
        // Recorded before the entity lookup, so a packet whose entity is not found still
        // suppresses its repeats.
        RECENT.put(key, gameTime);

        class_1297 ent = level.method_8469(itemId);
        if (!(ent instanceof class_1542 itemEntity)) return;

        class_1799 st = itemEntity.method_6983();
        if (st == null || st.method_7960()) return;

        class_1799 copy = st.method_7972();
        // The copy carries the packet's amount, not the entity's current count.
        copy.method_7939(amount);

        FarmTimerFeature ft = FarmTimerFeature.get();
        if (ft != null) ft.onClientItemPickedUp(copy);
    }
}
