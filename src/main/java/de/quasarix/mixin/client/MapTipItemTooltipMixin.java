/*
 * Replaces the optional tooltip result of class_1799's method_32347 with map tip data when the
 * config enables it. A class_1806 item whose field_49646 value is present gets a MapTipTooltipData
 * holding a copy of itself at index 0 of 1. A stack whose field_49650 contents hold such items
 * shows one of them, chosen by a static index that A and D presses move. If the original result
 * had data, it is wrapped in MapTipBundleTooltipData so both parts show. The index and the key
 * state are static, so every stack's tooltip shares them.
 */
package de.quasarix.mixin.client;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;
import de.quasarix.feature.maptip.MapTipBundleTooltipData;
import de.quasarix.feature.maptip.MapTipTooltipData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1806;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_5632;
import net.minecraft.class_9209;
import net.minecraft.class_9276;
import net.minecraft.class_9334;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1799.class)
public abstract class MapTipItemTooltipMixin {

    /**
     * Shared by all stacks; it is wrapped into 0..totalMaps-1 on each update, before it is used as
     * a list index.
     */
    private static int hb_bundleMapIndex = 0;
    /**
     * Key states from the previous call, so a held key moves the index once per press rather than
     * on every tooltip query.
     */
    private static boolean hb_lastA = false;
    private static boolean hb_lastD = false;
    /**
     * Time of the last index move, used for the 140 ms gap between moves.
     */
    private static long hb_lastSwitchMs = 0L;

    @Inject(method = "method_32347", at = @At("RETURN"), cancellable = true)
    private void hb_mapTip_tooltipImage(CallbackInfoReturnable<Optional<class_5632>> cir) {
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        if (cfg == null || !cfg.enabled || !cfg.mapTipEnabled) {
            return;
        }

        class_1799 self = (class_1799) (Object) this;

        // A class_1806 item always returns here, even without field_49646, and then keeps the
        // original result.
        if (self.method_7909() instanceof class_1806) {
            class_9209 id = self.method_58694(class_9334.field_49646);
            if (id != null) {
                cir.setReturnValue(Optional.of(new MapTipTooltipData(self.method_7972(), 0, 1)));
            }
            return;
        }

        class_9276 contents = self.method_58694(class_9334.field_49650);
        if (contents == null) {
            return;
        }

        List<class_1799> maps = extractMaps(contents);
        if (maps.isEmpty()) {
            return;
        }

        // This must run before the get below, because it wraps the index into range for the
        // current count; for example, index 4 with the contents shrunk to 2 maps gives 4 % 2 = 0.
        updateBundleIndexByKeys(maps.size());

        class_1799 chosen = maps.get(hb_bundleMapIndex).method_7972();

        // At RETURN this is the original result, and its data, if any, is kept inside the bundle
        // variant.
        class_5632 orig = cir.getReturnValue().orElse(null);

        if (orig != null) {
            cir.setReturnValue(Optional.of(new MapTipBundleTooltipData(orig, chosen, hb_bundleMapIndex, maps.size())));
        } else {
            cir.setReturnValue(Optional.of(new MapTipTooltipData(chosen, hb_bundleMapIndex, maps.size())));
        }
    }

    private static List<class_1799> extractMaps(class_9276 contents) {
        List<class_1799> maps = new ArrayList<>();
        for (class_1799 st : contents.method_57421()) {
            // Applies the same filters as the single-item branch, and also skips null and empty
            // entries.
            if (st == null || st.method_7960()) continue;
            if (!(st.method_7909() instanceof class_1806)) continue;
            class_9209 id = st.method_58694(class_9334.field_49646);
            if (id == null) continue;
            maps.add(st);
        }
        return maps;
    }

    // A/D cycle through the maps inside a bundle, rate-limited per key press
    private static void updateBundleIndexByKeys(int totalMaps) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;

        boolean aDown = class_3675.method_15987(mc.method_22683(), GLFW.GLFW_KEY_A);
        boolean dDown = class_3675.method_15987(mc.method_22683(), GLFW.GLFW_KEY_D);

        long now = System.currentTimeMillis();
        // Moves need strictly more than 140 ms since the last one. A press inside that window
        // still updates the last-key state, so it is lost rather than delayed.
        boolean allow = (now - hb_lastSwitchMs) > 140;

        // With a single map, both keys are ignored and the index still wraps to 0 below.
        if (totalMaps > 1 && allow) {
            if (aDown && !hb_lastA) {
                hb_bundleMapIndex--;
                hb_lastSwitchMs = now;
            }
            if (dDown && !hb_lastD) {
                hb_bundleMapIndex++;
                hb_lastSwitchMs = now;
            }
        }

        hb_lastA = aDown;
        hb_lastD = dDown;

        // Java's % keeps the sign, so -1 % 3 = -1, and the next line turns it into 2, wrapping A
        // from the first map to the last. totalMaps is never 0 here, because the caller returns
        // when the list is empty.
        hb_bundleMapIndex %= totalMaps;
        if (hb_bundleMapIndex < 0) hb_bundleMapIndex += totalMaps;
    }
}
