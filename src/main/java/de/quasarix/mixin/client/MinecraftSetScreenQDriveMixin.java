/*
 * Cancels some screen changes at the head of class_310's method_1507 while MeStorageController
 * asks for it. A null screen is refused while a QDriveNetworkScreen or QDriveScanLoadingScreen is
 * current, so those stay open. While container screens are hidden, any class_465 is handed to
 * MeStorageController.onHiddenContainerScreen instead of being shown.
 */
package de.quasarix.mixin.client;

import de.quasarix.feature.qdrive.MeStorageController;
import de.quasarix.feature.qdrive.QDriveNetworkScreen;
import de.quasarix.feature.qdrive.QDriveScanLoadingScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MinecraftSetScreenQDriveMixin {

    @Inject(method = "method_1507", at = @At("HEAD"), cancellable = true)
    private void qdrivedisplay$hideContainerScreens(class_437 screen, CallbackInfo ci) {
        boolean hideContainers = MeStorageController.isHidingContainerScreens();
        // Hiding containers also implies keeping the screen, so either flag enables the
        // null-screen check below.
        boolean keepScreen = hideContainers || MeStorageController.shouldKeepScreen();
        if (!keepScreen) return;

        if (screen == null) {
            class_310 mc = (class_310) (Object) this;
            if (mc.field_1755 instanceof QDriveNetworkScreen
                    || mc.field_1755 instanceof QDriveScanLoadingScreen) {
                ci.cancel();
                return;
            }
        }

        // This check applies only while hiding. When the state only keeps the screen, container
        // screens open normally.
        if (hideContainers && screen instanceof class_465<?> container) {
            MeStorageController.onHiddenContainerScreen(container);
            ci.cancel();
        }
    }
}
