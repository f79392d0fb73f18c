/*
 * Edits the QDrive display settings: a sound mute checkbox, a grid size in columns and rows, and
 * the menu background as an alpha value plus three color channels, with a small swatch previewing
 * the result. Each slider maps its 0..1 position (field_22753) to an integer range, writes the
 * result into the shared config and saves on every change. The swatch reads the config on every
 * frame, so it follows the sliders live. Reset writes fixed defaults and rebuilds the whole layout
 * through method_25426, and closing returns to the screen given to the constructor.
 */
package de.quasarix.gui;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_437;
import net.minecraft.class_6382;

@Environment(EnvType.CLIENT)
public class QDriveDisplayConfigScreen extends class_437 {
	private final class_437 parent;

	private class_4286 cbMute;

	private BgAlphaSlider bgAlpha;
	private BgColorSlider bgR;
	private BgColorSlider bgG;
	private BgColorSlider bgB;
	private BgPreviewWidget bgPreview;

	private ColsSlider colsSlider;
	private RowsSlider rowsSlider;

	private class_4185 btnReset;

	private class_4185 btnClose;

	/**
	 * Full row width; two half columns of COL_W plus the 10-pixel gap between them fill it exactly
	 * (105 + 10 + 105 = 220).
	 */
	private static final int FULL_W = 220;
	private static final int COL_W = 105;
	private static final int ROW_H = 20;

	public QDriveDisplayConfigScreen(class_437 parent) {
		super(class_2561.method_43470("QDrive Display Einstellungen"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		// Runs before any widget is added, on the first build and on each rebuild from Reset
		// alike.
		this.method_37067();
		HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

		int cx = this.field_22789 / 2;
		// With cx = 200 the left column spans 90..195, the right column 205..310, and full-width
		// rows 90..310.
		int xLeft = cx - FULL_W / 2;
		int xRight = cx + 5;
		// From the top: checkbox at y 32, "Layout" label 62, columns slider 80, rows slider 106,
		// background label 136, alpha and R 154, G and B 178, Reset and close 210.
		int y = 32;

		this.cbMute = class_4286.method_54787(class_2561.method_43470("Shulker Sounds stumm (Scan/Take/Refresh)"), this.field_22793)
			.method_54789(xLeft, y)
			.method_54794(cfg.qdriveMuteShulkerSounds)
			.method_54791((cb, v) -> {
				cfg.qdriveMuteShulkerSounds = v;
				HeroBlocksConfigManager.save();
			}).method_54788();
		this.method_37063(this.cbMute);

		y += 30;
		this.method_37063(new SectionLabel(xLeft, y, FULL_W, "Layout (Grid)", this.field_22793));
		y += 18;

		this.colsSlider = new ColsSlider(xLeft, y, FULL_W, ROW_H);
		this.method_37063(this.colsSlider);
		y += ROW_H + 6;

		this.rowsSlider = new RowsSlider(xLeft, y, FULL_W, ROW_H);
		this.method_37063(this.rowsSlider);

		y += ROW_H + 10;

		this.method_37063(new SectionLabel(xLeft, y, FULL_W, "Menü Hintergrund", this.field_22793));

		// The swatch is right-aligned in the label row: it starts 18 from the right edge and is 16
		// wide, so with its 1-pixel border it ends at xLeft + 219, inside the 220 width.
		this.bgPreview = new BgPreviewWidget(xLeft + FULL_W - 18, y + 1, 16, 16);
		this.method_37063(this.bgPreview);

		y += 18;

		this.bgAlpha = new BgAlphaSlider(xLeft, y, COL_W, ROW_H);
		this.method_37063(this.bgAlpha);

		this.bgR = new BgColorSlider(xRight, y, COL_W, ROW_H, BgAxis.R);
		this.method_37063(this.bgR);
		y += ROW_H + 4;

		this.bgG = new BgColorSlider(xLeft, y, COL_W, ROW_H, BgAxis.G);
		this.method_37063(this.bgG);

		this.bgB = new BgColorSlider(xRight, y, COL_W, ROW_H, BgAxis.B);
		this.method_37063(this.bgB);

		y += ROW_H + 12;

		this.btnReset = class_4185.method_46430(class_2561.method_43470("Reset"), b -> {
			// The defaults are written and saved first. The screen is then built again, so the
			// mute checkbox and each slider's knob and label show the new values instead of the old
			// ones (a checkbox can't be set in place).
			HeroBlocksConfig c = HeroBlocksConfigManager.get();
			// Defaults: muted, black background at alpha 0xCC (204, about 80 percent opaque), and
			// a grid of 9 columns by 6 rows.
			c.qdriveMuteShulkerSounds = true;
			c.qdriveMenuBgColor = 0x000000;
			c.qdriveMenuBgAlpha = 0xCC;
			c.qdriveMenuCols = 9;
			c.qdriveMenuRows = 6;
			HeroBlocksConfigManager.save();

			method_25426();
		}).method_46434(xLeft, y, COL_W, ROW_H).method_46431();
		this.method_37063(this.btnReset);

		this.btnClose = class_4185.method_46430(class_2561.method_43470("Schließen"), b -> this.method_25419())
			.method_46434(xRight, y, COL_W, ROW_H).method_46431();
		this.method_37063(this.btnClose);
	}

	@Override
	public void method_25394(class_332 gg, int mouseX, int mouseY, float delta) {
		gg.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
		super.method_25394(gg, mouseX, mouseY, delta);

		gg.method_25300(this.field_22793, "QDrive Display", this.field_22789 / 2, 10, 0xFFFFFFFF);
		gg.method_25300(this.field_22793, "Sound / Hintergrund / Grid", this.field_22789 / 2, 22, 0xFFD0D0D0);
	}

	@Override
	public void method_25419() {
		class_310.method_1551().method_1507(this.parent);
	}

	/**
	 * A 12-high text label with a faint 1-pixel rule drawn 10 below its top, used to head each
	 * group of settings.
	 */
	@Environment(EnvType.CLIENT)
	private static final class SectionLabel extends class_339 {
		private final class_327 font;

		SectionLabel(int x, int y, int w, String text, class_327 font) {
			super(x, y, w, 12, class_2561.method_43470(text));
			this.font = font;
			this.field_22763 = false;
			this.field_22764 = true;
		}

		@Override
		protected void method_48579(class_332 gg, int mouseX, int mouseY, float delta) {
			gg.method_51439(this.font, this.method_25369(), this.method_46426(), this.method_46427(), 0xFFFFFFFF, true);
			int lineY = this.method_46427() + 10;
			gg.method_25294(this.method_46426(), lineY, this.method_46426() + this.method_25368(), lineY + 1, 0x33FFFFFF);
		}

		@Override
		protected void method_47399(class_6382 narration) {
		}
	}

	@Environment(EnvType.CLIENT)
	private static final class BgPreviewWidget extends class_339 {
		BgPreviewWidget(int x, int y, int w, int h) {
			super(x, y, w, h, class_2561.method_43473());
		}

		@Override
		protected void method_48579(class_332 gg, int mouseX, int mouseY, float delta) {
			HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
			// Puts the low byte of the alpha into the top byte and the 24-bit color below it;
			// alpha 204 with color 0x336699 gives 0xCC336699.
			int bg = ((cfg.qdriveMenuBgAlpha & 0xFF) << 24) | (cfg.qdriveMenuBgColor & 0xFFFFFF);
			// The opaque black rectangle is one pixel larger on every side and drawn first, so a
			// 1-pixel black frame stays around the colored square drawn on top of it.
			gg.method_25294(this.method_46426() - 1, this.method_46427() - 1, this.method_46426() + this.method_25368() + 1, this.method_46427() + this.method_25364() + 1, 0xFF000000);
			gg.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), bg);
		}

		@Override
		protected void method_47399(class_6382 narration) {
		}
	}

	@Environment(EnvType.CLIENT)
	private static final class ColsSlider extends class_357 {
		ColsSlider(int x, int y, int w, int h) {
			super(x, y, w, h, class_2561.method_43473(), 0);
			syncFromConfig();
		}

		/**
		 * Maps 4..18 onto 0..1 in 14 steps; a stored 9 becomes 5/14 ≈ 0.357, and out-of-range
		 * values are clamped first, so a stored 25 shows as 18.
		 */
		void syncFromConfig() {
			HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
			int cols = clamp(cfg.qdriveMenuCols, 4, 18);
			this.field_22753 = (cols - 4) / 14.0;
			this.method_25346();
		}

		@Override
		protected void method_25346() {
			// Inverse of syncFromConfig: 0.357 * 14 rounds to 5, giving 9 again; the rounding
			// snaps any knob position to a whole column count.
			int cols = 4 + (int) Math.round(this.field_22753 * 14);
			cols = clamp(cols, 4, 18);
			this.method_25355(class_2561.method_43470("Spalten: " + cols));
		}

		@Override
		protected void method_25344() {
			HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
			// Uses the same formula as the label, so the stored count is the number computed from
			// the same knob position.
			int cols = 4 + (int) Math.round(this.field_22753 * 14);
			cfg.qdriveMenuCols = clamp(cols, 4, 18);
			HeroBlocksConfigManager.save();
		}
	}

	@Environment(EnvType.CLIENT)
	private static final class RowsSlider extends class_357 {
		RowsSlider(int x, int y, int w, int h) {
			super(x, y, w, h, class_2561.method_43473(), 0);
			syncFromConfig();
		}

		void syncFromConfig() {
			HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
			// Rows use 2..12 in 10 steps; a stored 6 gives 0.4 and maps back to 6.
			int rows = clamp(cfg.qdriveMenuRows, 2, 12);
			this.field_22753 = (rows - 2) / 10.0;
			this.method_25346();
		}

		@Override
		protected void method_25346() {
			int rows = 2 + (int) Math.round(this.field_22753 * 10);
			rows = clamp(rows, 2, 12);
			this.method_25355(class_2561.method_43470("Zeilen: " + rows));
		}

		@Override
		protected void method_25344() {
			HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
			int rows = 2 + (int) Math.round(this.field_22753 * 10);
			cfg.qdriveMenuRows = clamp(rows, 2, 12);
			HeroBlocksConfigManager.save();
		}
	}

	@Environment(EnvType.CLIENT)
	private static final class BgAlphaSlider extends class_357 {
		BgAlphaSlider(int x, int y, int w, int h) {
			super(x, y, w, h, class_2561.method_43473(), 0);
			syncFromConfig();
		}

		void syncFromConfig() {
			HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
			int alpha = clamp(cfg.qdriveMenuBgAlpha, 0, 255);
			// Alpha maps directly onto 0..255; a stored 204 gives 0.8.
			this.field_22753 = alpha / 255.0;
			this.method_25346();
		}

		@Override
		protected void method_25346() {
			int alpha = clamp((int) Math.round(this.field_22753 * 255), 0, 255);
			this.method_25355(class_2561.method_43470("Alpha: " + alpha));
		}

		@Override
		protected void method_25344() {
			HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
			int alpha = clamp((int) Math.round(this.field_22753 * 255), 0, 255);
			cfg.qdriveMenuBgAlpha = alpha;
			HeroBlocksConfigManager.save();
		}
	}

	@Environment(EnvType.CLIENT)
	private enum BgAxis {
		R,
		G,
		B
	}

	@Environment(EnvType.CLIENT)
	private static final class BgColorSlider extends class_357 {
		private final BgAxis axis;

		BgColorSlider(int x, int y, int w, int h, BgAxis axis) {
			super(x, y, w, h, class_2561.method_43473(), 0);
			this.axis = axis;
			syncFromConfig();
		}

		void syncFromConfig() {
			HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
			// Extracts this slider's channel; with color 0x336699, R reads 51, G 102 and B 153.
			int rgb = cfg.qdriveMenuBgColor & 0xFFFFFF;
			int v = switch (axis) {
				case R -> (rgb >> 16) & 0xFF;
				case G -> (rgb >> 8) & 0xFF;
				case B -> rgb & 0xFF;
			};
			this.field_22753 = v / 255.0;
			this.method_25346();
		}

		@Override
		protected void method_25346() {
			int v = clamp((int) Math.round(this.field_22753 * 255), 0, 255);
			this.method_25355(class_2561.method_43470("BG " + axis.name() + ": " + v));
		}

		@Override
		protected void method_25344() {
			HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
			int v = clamp((int) Math.round(this.field_22753 * 255), 0, 255);
			// Starts from the stored color and replaces only this slider's channel, so the other
			// two keep their values; moving G to 200 on 0x336699 stores 0x33C899.
			int rgb = cfg.qdriveMenuBgColor & 0xFFFFFF;
			int r = (rgb >> 16) & 0xFF;
			int g = (rgb >> 8) & 0xFF;
			int b = rgb & 0xFF;
			switch (axis) {
				case R -> r = v;
				case G -> g = v;
				case B -> b = v;
			}
			cfg.qdriveMenuBgColor = (r << 16) | (g << 8) | b;
			HeroBlocksConfigManager.save();
		}
	}

	/**
	 * Bounds v to min..max; for example clamp(25, 4, 18) is 18 and clamp(-3, 0, 255) is 0.
	 */
	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}
}
