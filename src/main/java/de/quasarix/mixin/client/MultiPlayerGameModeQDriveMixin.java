/*
 * Records, at the head of class_636's method_2896, the position the player right-clicks when the
 * block there is a class_2480, storing it in LastUseTracker. Clicks made while MeStorageController
 * reports an active scan are ignored. Nothing is cancelled, so the click itself always proceeds.
 */
package de.quasarix.mixin.client;

import de.quasarix.feature.qdrive.LastUseTracker;
import de.quasarix.feature.qdrive.MeStorageController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2480;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_636;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_636.class)
public class MultiPlayerGameModeQDriveMixin {

    @Inject(method = "method_2896", at = @At("HEAD"))
    private void qdrivedisplay$captureShulkerClick(class_746 player, class_1268 hand, class_3965 hit,
            CallbackInfoReturnable<class_1269> cir) {
        if (player == null || hit == null) return;
        // The hidden opens of a scan, take or refresh are not the player's; recording them would
        // move the next scan's start away from the root.
        if (MeStorageController.isScanActive()) return;
        // method_73183 is called twice, and this null check guards the second call.
        if (player.method_73183() == null) return;

        class_2338 pos = hit.method_17777();
        class_2680 state = player.method_73183().method_8320(pos);
        // Any other block returns without touching the tracker, so the previously stored position
        // stays.
        if (!(state.method_26204() instanceof class_2480)) return;
        LastUseTracker.setLastShulkerPos(pos);
    }
}
