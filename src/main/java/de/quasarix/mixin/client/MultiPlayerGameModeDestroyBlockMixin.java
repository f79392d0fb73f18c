/*
 * Reports each block the client breaks to FarmTimerFeature. The head hook of class_636's
 * method_2899 records the class_2680 at the position before the call changes it. The return hook
 * passes that state's class_2248 on only when the method returned true.
 */
package de.quasarix.mixin.client;

import de.quasarix.feature.farmtimer.FarmTimerFeature;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_636.class)
public class MultiPlayerGameModeDestroyBlockMixin {

    /**
     * Carries the state from the head hook to the return hook of the same call; it is null when
     * there was no world.
     */
    @Unique
    private class_2680 hb$lastState;

    @Inject(method = "method_2899", at = @At("HEAD"))
    private void hb$storeState(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null) {
            hb$lastState = mc.field_1687.method_8320(pos);
        } else {
            hb$lastState = null;
        }
    }

    @Inject(method = "method_2899", at = @At("RETURN"))
    private void hb$afterDestroy(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValue()) return;
        if (hb$lastState == null) return;

        class_2248 b = hb$lastState.method_26204();
        // Cleared after use so a later call cannot report a stale state. A false return leaves it
        // set until the next head hook overwrites it.
        hb$lastState = null;

        FarmTimerFeature ft = FarmTimerFeature.get();
        if (ft != null) ft.onClientBlockBroken(b);
    }
}
