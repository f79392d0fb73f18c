/*
 * Full-screen progress display for a scan run by MeStorageController. Each frame it polls the
 * controller's scanned, queue, found and item-type counters and draws them as text and a bar. A
 * key input for which method_74231 is true (the on-screen hint names it ESC) cancels the scan
 * through the controller and passes null to method_1507. The bar's total is scanned plus queued,
 * so it can move backwards when the queue grows faster than the scanned count.
 */
package de.quasarix.feature.qdrive;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class QDriveScanLoadingScreen extends class_437 {
    public QDriveScanLoadingScreen() {
        super(class_2561.method_43470("Scanning..."));
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // A null input falls through to super; a handled key returns true without calling super.
        if (input != null && input.method_74231()) {
            MeStorageController.cancelScan();
            class_310.method_1551().method_1507(null);
            return true;
        }
        return super.method_25404(input);
    }

    /**
     * Overridden empty; the backdrop of this screen is the fill drawn at the start of
     * method_25394.
     */
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // no op
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Dunkler Vollbild-Hintergrund (ohne Blur)
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);

        int cx = this.field_22789 / 2;
        int cy = this.field_22790 / 2;

        int scanned = MeStorageController.getScannedCount();
        int queue = MeStorageController.getQueueSize();
        int found = MeStorageController.getFoundMeCount();
        int items = MeStorageController.getItemTypesCount();

        g.method_27534(this.field_22793, class_2561.method_43470("ME Scan läuft..."), cx, cy - 40, 0xFFFFFFFF);
        g.method_27534(this.field_22793, class_2561.method_43470("Scanned: " + scanned + " | Queue: " + queue), cx, cy - 20, 0xFFDDDDDD);
        g.method_27534(this.field_22793, class_2561.method_43470("ME Shulker: " + found + " | Item-Typen: " + items), cx, cy - 8, 0xFFBBBBBB);

        // Fortschritt grob
        int totalGuess = class_3532.method_15340(scanned + queue, 1, 9999);
        // The total is scanned plus queued, with a lower bound of 1, so with both at zero the
        // result is 0/1 and not a division by zero; e.g. 30 scanned and 10 queued gives 0.75, a
        // 120-pixel fill in the 160-pixel bar.
        float progress = (float)scanned / totalGuess;

        int w = 160;
        int h = 8;
        int x0 = cx - w / 2;
        int y0 = cy + 10;
        g.method_25294(x0, y0, x0 + w, y0 + h, 0xFF222222);
        g.method_25294(x0, y0, x0 + (int)(w * progress), y0 + h, 0xFF888888);

        g.method_27534(this.field_22793, class_2561.method_43470("ESC = Abbrechen"), cx, cy + 28, 0xFF888888);

        super.method_25394(g, mouseX, mouseY, partialTick);
    }
}
