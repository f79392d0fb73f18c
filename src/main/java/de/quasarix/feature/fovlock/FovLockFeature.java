/*
 * While both cfg.enabled and cfg.fovLockEnabled are set, clientTick keeps the value of the option
 * held in fovEffects at 0 and restores the earlier value once either flag is off. It is meant to
 * run every tick. toggle flips the lock flag, saves the config and applies the change at once.
 */
package de.quasarix.feature.fovlock;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_7172;

@Environment(EnvType.CLIENT)
public final class FovLockFeature {
    private FovLockFeature() {}

    public static void clientTick(class_310 client, HeroBlocksConfig cfg) {
        if (client == null) return;

        class_315 options = client.field_1690;
        if (options == null) return;

        boolean shouldLock = cfg.enabled && cfg.fovLockEnabled;

        class_7172<Double> fovEffects = options.method_42454();

        if (shouldLock) {
            // The backup is taken only while it is null, so later ticks, when the value is already
            // 0, never overwrite the original. Saving the config after each backup change keeps
            // the stored value in the saved config.
            if (cfg.fovEffectsBackup == null) {
                cfg.fovEffectsBackup = fovEffects.method_41753();
                HeroBlocksConfigManager.save();
            }
            if (fovEffects.method_41753() != 0.0D) {
                fovEffects.method_41748(0.0D);
            }
        } else {
            if (cfg.fovEffectsBackup != null) {
                fovEffects.method_41748(cfg.fovEffectsBackup);
                cfg.fovEffectsBackup = null;
                HeroBlocksConfigManager.save();
            }
        }
    }

    public static void toggle(class_310 client, HeroBlocksConfig cfg) {
        cfg.fovLockEnabled = !cfg.fovLockEnabled;
        HeroBlocksConfigManager.save();
        clientTick(client, cfg);
    }
}
