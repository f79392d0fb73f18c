/*
 * Mutes shulker box open and close sounds played through class_1144's method_4873 while a storage
 * scan runs or a QDrive screen is shown, if the config allows it. Every sound that reaches the
 * hook is also checked for a close sound, which asks MeStorageController for a refresh at the
 * sound's coordinates. Sounds are matched by a lower-case text key built by trying reflected
 * accessors in turn. Every reflection failure is swallowed, so a sound that matches no accessor
 * falls back to its toString.
 */
package de.quasarix.mixin.client;

import de.quasarix.config.HeroBlocksConfigManager;
import de.quasarix.feature.qdrive.MeStorageController;
import de.quasarix.feature.qdrive.QDriveNetworkScreen;
import de.quasarix.feature.qdrive.QDriveScanLoadingScreen;

import java.lang.reflect.Method;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_1144;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1144.class)
public class SoundManagerQDriveMixin {

    /**
     * Builds the key in this order: the id from getSoundIdCompat, then getSound().getLocation(),
     * then getSound().toString() when it is not blank, then the sound's own toString. It returns
     * an empty string for null, or when even toString throws.
     */
    private static String soundKeyString(class_1113 sound) {
        if (sound == null) return "";

        class_2960 id = getSoundIdCompat(sound);
        if (id != null) return id.toString().toLowerCase(Locale.ROOT);

        try {
            Method m = sound.getClass().getMethod("getSound");
            Object snd = m.invoke(sound);
            if (snd != null) {
                try {
                    Method m2 = snd.getClass().getMethod("getLocation");
                    Object loc = m2.invoke(snd);
                    if (loc != null) return String.valueOf(loc).toLowerCase(Locale.ROOT);
                } catch (Throwable ignored) {
                }
                try {
                    String ts = snd.toString();
                    if (ts != null && !ts.isBlank()) return ts.toLowerCase(Locale.ROOT);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            String s = sound.toString();
            return s == null ? "" : s.toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return "";
        }
    }

    // Tries several method names via reflection to find the sound's id across mappings
    private static class_2960 getSoundIdCompat(class_1113 sound) {
        if (sound == null) return null;

        class_2960 id = invokeSoundId(sound, "getId");
        if (id != null) return id;

        id = invokeSoundId(sound, "getLocation");
        if (id != null) return id;

        id = invokeSoundId(sound, "getSoundEventLocation");
        if (id != null) return id;

        id = invokeSoundId(sound, "getSoundLocation");
        if (id != null) return id;

        // After the four direct names, tries getSoundEvent() followed by location() or
        // getLocation(), then getSound().getLocation(). A result that is not a class_2960 is
        // parsed from its text by method_12829.
        try {
            Method m = sound.getClass().getMethod("getSoundEvent");
            Object ev = m.invoke(sound);
            if (ev != null) {
                try {
                    Method m2 = ev.getClass().getMethod("location");
                    Object r = m2.invoke(ev);
                    if (r instanceof class_2960 idv) return idv;
                    if (r != null) return class_2960.method_12829(r.toString());
                } catch (Throwable ignored) {
                }

                try {
                    Method m2 = ev.getClass().getMethod("getLocation");
                    Object r = m2.invoke(ev);
                    if (r instanceof class_2960 idv) return idv;
                    if (r != null) return class_2960.method_12829(r.toString());
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Method m = sound.getClass().getMethod("getSound");
            Object snd = m.invoke(sound);
            if (snd != null) {
                Method m2 = snd.getClass().getMethod("getLocation");
                Object loc = m2.invoke(snd);
                if (loc instanceof class_2960 idv) return idv;
                if (loc != null) return class_2960.method_12829(loc.toString());
            }
        } catch (Throwable ignored) {
        }

        // As a last resort, returns the first public no-argument method declared to return
        // class_2960 whose call yields one. getMethods gives no fixed order, so which method wins
        // is not defined when several qualify.
        try {
            for (Method m : sound.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                if (m.getReturnType() != class_2960.class) continue;
                try {
                    Object r = m.invoke(sound);
                    if (r instanceof class_2960 idv) return idv;
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Calls a public no-argument method by name. A missing method or any throw gives null, and a
     * result that is not a class_2960 is parsed from its text by method_12829.
     */
    private static class_2960 invokeSoundId(class_1113 sound, String methodName) {
        try {
            Method m = sound.getClass().getMethod(methodName);
            Object r = m.invoke(sound);
            if (r == null) return null;
            if (r instanceof class_2960 idv) return idv;
            return class_2960.method_12829(r.toString());
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean isShulkerOpenClose(class_1113 sound) {
        String k = soundKeyString(sound);
        if (k.isBlank()) return false;
        // This is a substring test, so any key containing either fragment counts, whatever text
        // precedes it.
        return k.contains("shulker_box.open") || k.contains("shulker_box.close");
    }

    private static boolean isQDriveUiVisible() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return false;
        return mc.field_1755 instanceof QDriveNetworkScreen
                || mc.field_1755 instanceof QDriveScanLoadingScreen;
    }

    private static void maybeQueueRefresh(class_1113 sound) {
        if (sound == null) return;
        String k = soundKeyString(sound);
        // Only close sounds queue a refresh, and they do so whether or not muting is enabled or a
        // scan is active.
        if (k.contains("shulker_box.close")) {
            MeStorageController.requestRefreshFromSound(
                    sound.method_4784(),
                    sound.method_4779(),
                    sound.method_4778()
            );
        }
    }

    private static boolean shouldMute(class_1113 sound) {
        // Runs before the null and config checks, so refresh requests do not depend on muting;
        // maybeQueueRefresh handles null itself.
        maybeQueueRefresh(sound);
        if (sound == null) return false;
        if (!HeroBlocksConfigManager.get().qdriveMuteShulkerSounds) return false;

        boolean active = MeStorageController.isScanActive() || isQDriveUiVisible();
        if (!active) return false;

        return isShulkerOpenClose(sound);
    }

    @Inject(method = "method_4873", at = @At("HEAD"), cancellable = true)
    private void qdrivedisplay$muteShulkerSounds(class_1113 sound, CallbackInfoReturnable<class_1140.class_11518> cir) {
        if (shouldMute(sound)) {
            // field_60956 becomes method_4873's result and the original body is skipped, so the
            // sound is not played.
            cir.setReturnValue(class_1140.class_11518.field_60956);
            cir.cancel();
        }
    }
}
