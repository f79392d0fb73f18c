/*
 * Builds the top-level settings menu: a master on/off checkbox, seven feature buttons in one
 * centered column, and a close button. Six of the buttons open another screen and pass this object
 * to it as its parent, while the FOV lock button toggles its flag in place. Every change goes
 * straight into the config object from HeroBlocksConfigManager.get() and is saved at once, with no
 * separate apply step. Closing shows the screen given to the constructor again.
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
public class HeroBlocksConfigScreen extends class_437 {
	/**
	 * Screen that method_25419 shows again when this one closes.
	 */
	private final class_437 parent;

	private class_4286 cbMaster;

	private class_4185 btnFurnace;
	private class_4185 btnQuests;
	private class_4185 btnFarmTimer;
	private class_4185 btnMapTip;
	private class_4185 btnContainerValue;
	private class_4185 btnQDriveDisplay;
	private class_4185 btnFovLock;

	private class_4185 btnClose;

	public HeroBlocksConfigScreen(class_437 parent) {
		super(class_2561.method_43470("HeroBlocks-Mods Menü"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		// All the callbacks below capture this one config object, so they change and save the same
		// instance the manager hands out.
		HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

		// Each row is 220 wide and starts at cx - 110, which centers it; with a width of 400, rows
		// run from x 90 to 310. Vertically the checkbox sits at y 40, the feature buttons at 68
		// through 212 in steps of 24, and the close button at 242.
		int cx = this.field_22789 / 2;
		int y = 40;

		this.cbMaster = class_4286.method_54787(class_2561.method_43470("Mod aktiviert"), this.field_22793)
			.method_54789(cx - 110, y)
			.method_54794(cfg.enabled)
			.method_54791((cb, v) -> {
				cfg.enabled = v;
				HeroBlocksConfigManager.save();
				FovLockFeature.clientTick(class_310.method_1551(), cfg);
				// The FOV lock label also reads cfg.enabled, so it has to be refreshed when the
				// master switch changes, not only when the lock button is pressed.
				updateFovLockButtonLabel(cfg);
				updateContainerValueButtonLabel(cfg);
			}).method_54788();
		this.method_37063(this.cbMaster);

		y += 28;

		this.btnFurnace = class_4185.method_46430(class_2561.method_43470("Öfen Overlay"), b ->
			class_310.method_1551().method_1507(new FurnaceOverlayConfigScreen(this))
		).method_46434(cx - 110, y, 220, 20).method_46431();
		this.method_37063(this.btnFurnace);

		y += 24;

		this.btnQuests = class_4185.method_46430(class_2561.method_43470("Quests Overlay"), b ->
			class_310.method_1551().method_1507(new QuestOverlayConfigScreen(this))
		).method_46434(cx - 110, y, 220, 20).method_46431();
		this.method_37063(this.btnQuests);

		y += 24;

		this.btnFarmTimer = class_4185.method_46430(class_2561.method_43470("Farmtimer Overlay"), b ->
			class_310.method_1551().method_1507(new FarmTimerOverlayConfigScreen(this))
		).method_46434(cx - 110, y, 220, 20).method_46431();
		this.method_37063(this.btnFarmTimer);

		y += 24;

		this.btnMapTip = class_4185.method_46430(class_2561.method_43470("Map-Vorschau (Inventar + Bündel)"), b ->
			class_310.method_1551().method_1507(new MapTipConfigScreen(this))
		).method_46434(cx - 110, y, 220, 20).method_46431();
		this.method_37063(this.btnMapTip);

		y += 24;

		this.btnContainerValue = class_4185.method_46430(getContainerValueLabel(cfg), b ->
			class_310.method_1551().method_1507(new ContainerValueOverlayConfigScreen(this))
		).method_46434(cx - 110, y, 220, 20).method_46431();
		this.method_37063(this.btnContainerValue);

		y += 24;

		this.btnQDriveDisplay = class_4185.method_46430(class_2561.method_43470("QDrive / ME Display"), b ->
			class_310.method_1551().method_1507(new QDriveDisplayConfigScreen(this))
		).method_46434(cx - 110, y, 220, 20).method_46431();
		this.method_37063(this.btnQDriveDisplay);

		y += 24;

		// Unlike the rows above, this button opens nothing: a click flips fovLockEnabled, saves,
		// runs FovLockFeature.clientTick once with the new value and rewrites its own label.
		this.btnFovLock = class_4185.method_46430(getFovLockLabel(cfg), b -> {
			cfg.fovLockEnabled = !cfg.fovLockEnabled;
			HeroBlocksConfigManager.save();
			FovLockFeature.clientTick(class_310.method_1551(), cfg);
			updateFovLockButtonLabel(cfg);
		}).method_46434(cx - 110, y, 220, 20).method_46431();
		this.method_37063(this.btnFovLock);

		y += 30;

		this.btnClose = class_4185.method_46430(class_2561.method_43470("Schließen"), b -> this.method_25419())
			.method_46434(cx - 110, y, 220, 20).method_46431();
		this.method_37063(this.btnClose);
	}

	private void updateFovLockButtonLabel(HeroBlocksConfig cfg) {
		// Skips the update while the button has not been assigned yet.
		if (this.btnFovLock != null) {
			this.btnFovLock.method_25355(getFovLockLabel(cfg));
		}
	}

	/**
	 * Picks one of three labels; for example, lock on with the master switch off gives "FOV Lock:
	 * AN (Mod AUS)", so the label shows the lock is set while the mod itself is off.
	 */
	private class_2561 getFovLockLabel(HeroBlocksConfig cfg) {
		if (cfg.fovLockEnabled) {
			if (!cfg.enabled) {
				return class_2561.method_43470("FOV Lock: AN (Mod AUS)");
			}
			return class_2561.method_43470("FOV Lock: AN");
		}
		return class_2561.method_43470("FOV Lock: AUS");
	}

	private void updateContainerValueButtonLabel(HeroBlocksConfig cfg) {
		if (this.btnContainerValue != null) {
			this.btnContainerValue.method_25355(getContainerValueLabel(cfg));
		}
	}

	private class_2561 getContainerValueLabel(HeroBlocksConfig cfg) {
		return class_2561.method_43470("Kisten-Wert Overlay");
	}

	@Override
	public void method_25394(class_332 gg, int mouseX, int mouseY, float delta) {
		// Darkens the whole area with a translucent black fill before the widgets and the two text
		// lines are drawn over it.
		gg.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
		super.method_25394(gg, mouseX, mouseY, delta);

		gg.method_25300(this.field_22793, "HeroBlocks-Mods Menü", this.field_22789 / 2, 12, 0xFFFFFF);
		gg.method_25300(this.field_22793, "Hotkeys: O = Toggle, I = Menü, K = FOV Lock, P = Farm Start/Stop, L = Farm Pause, H = Ofen Mark", this.field_22789 / 2, 24, 0xD0D0D0);
	}

	@Override
	public void method_25419() {
		class_310.method_1551().method_1507(this.parent);
	}
}
