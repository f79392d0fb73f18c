/*
 * Offers one checkbox for the FOV lock setting and a Back button. The checkbox starts from
 * cfg.fovLockEnabled; each toggle stores the new value, saves the config and passes the current
 * client and config to FovLockFeature.clientTick. Each frame draws a backdrop, the widgets, a
 * title with two explanation lines, and a warning while the master switch cfg.enabled is off.
 */
package de.quasarix.gui;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;
import de.quasarix.feature.fovlock.FovLockFeature;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class FovLockConfigScreen extends class_437 {
    private final class_437 parent;

    private class_4286 cbFovLock;
    private class_4185 btnBack;

    public FovLockConfigScreen(class_437 parent) {
        super(class_2561.method_43470("FOV Lock"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

        int cx = this.field_22789 / 2;
        int y = 48;

        // Placed with its left edge at cx - 110, in line with the Back button below.
        cbFovLock = class_4286.method_54787(
                        class_2561.method_43470("FOV Lock aktiv (Speed ändert POV nicht)"),
                        this.field_22793
                )
                .method_54789(cx - 110, y)
                .method_54794(cfg.fovLockEnabled)
                .method_54791((box, value) -> {
                    // Writes to the config object fetched when the widgets were built, then saves
                    // it.
                    cfg.fovLockEnabled = value;
                    HeroBlocksConfigManager.save();

                    // sofort anwenden
                    FovLockFeature.clientTick(class_310.method_1551(), cfg);
                })
                .method_54788();
        method_37063(cbFovLock);

        // Back sits 38 px below the checkbox, 220 px wide.
        y += 38;

        btnBack = class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(cx - 110, y, 220, 20)
                .method_46431();
        method_37063(btnBack);
    }

    @Override
    public void method_25394(class_332 gg, int mouseX, int mouseY, float partialTick) {
        gg.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        super.method_25394(gg, mouseX, mouseY, partialTick);

        gg.method_25300(this.field_22793, "FOV Lock", this.field_22789 / 2, 12, 0xFFFFFF);

        int cx = this.field_22789 / 2;
        int infoY = 28;
        gg.method_25300(this.field_22793,
                "Hält dein Sichtfeld (FOV) konstant, auch wenn der Server Speed setzt.",
                cx, infoY, 0xD0D0D0);
        gg.method_25300(this.field_22793,
                "Technik: setzt clientseitig „FOV Effects“ auf 0%, dein Basis-FOV bleibt wie eingestellt.",
                cx, infoY + 12, 0xA0A0A0);

        // Warnung, falls der Master-Toggle aus ist
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        // Read each frame, so the warning follows the master switch while this screen is open.
        if (!cfg.enabled) {
            gg.method_25300(this.field_22793,
                    "Hinweis: Mod ist aktuell AUS (Master-Toggle).",
                    cx, infoY + 28, 0xFFAA5555);
        }
    }

    @Override
    public void method_25419() {
        // Closing shows the parent screen again.
        class_310.method_1551().method_1507(parent);
    }
}
