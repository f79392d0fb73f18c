/*
 * Sub-screen with one checkbox that sets and saves mapTipEnabled, plus a back button that returns
 * to the screen passed to the constructor.
 */
package de.quasarix.gui;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class MapTipConfigScreen extends class_437 {
	private final class_437 parent;

	private class_4286 cbEnabled;
	private class_4185 btnClose;

	public MapTipConfigScreen(class_437 parent) {
		super(class_2561.method_43470("HeroBlocks-Mods - MapTip"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

		int cx = this.field_22789 / 2;
		int y = 46;

		this.cbEnabled = class_4286.method_54787(class_2561.method_43470("MapTip aktiv"), this.field_22793)
			.method_54789(cx - 110, y)
			.method_54794(cfg.mapTipEnabled)
			.method_54791((cb, v) -> {
				// The flag is saved on every toggle, so leaving the screen needs no extra step.
				cfg.mapTipEnabled = v;
				HeroBlocksConfigManager.save();
			}).method_54788();
		this.method_37063(this.cbEnabled);

		// The back button lands at y 84, in the same 220-wide centered column the main menu uses.
		y += 38;

		this.btnClose = class_4185.method_46430(class_2561.method_43470("Zurück"), b -> this.method_25419())
			.method_46434(cx - 110, y, 220, 20).method_46431();
		this.method_37063(this.btnClose);
	}

	@Override
	public void method_25394(class_332 gg, int mouseX, int mouseY, float delta) {
		// Same translucent backdrop as the main menu; the title and hint are drawn after the
		// widgets so they stay on top.
		gg.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
		super.method_25394(gg, mouseX, mouseY, delta);

		gg.method_25300(this.field_22793, "HeroBlocks-Mods - MapTip", this.field_22789 / 2, 12, 0xFFFFFF);
		gg.method_25300(this.field_22793, "Zeigt Karten-Vorschau im Tooltip", this.field_22789 / 2, 26, 0xD0D0D0);
	}

	@Override
	public void method_25419() {
		// Shows the parent again; when opened from HeroBlocksConfigScreen, that is the main menu.
		class_310.method_1551().method_1507(this.parent);
	}
}
