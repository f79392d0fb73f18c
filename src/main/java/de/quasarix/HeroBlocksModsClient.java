/*
 * Client setup. It first initializes the config, the farm-timer history, the map tip and the
 * container value features. It then registers seven key bindings under one category, plus the
 * furnace and quest payload types, with receivers that pass server entries to those overlays. It
 * also hooks HUD drawing and an end-of-tick handler for three shared feature instances. Each tick
 * reads the config, handles queued key presses and then ticks the features. The key fields are set
 * during initialization, and the tick lambda only reads them after that point.
 */
package de.quasarix;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;
import de.quasarix.feature.containervalue.ContainerValueOverlayFeature;
import de.quasarix.feature.farmtimer.FarmTimerFeature;
import de.quasarix.feature.farmtimer.FarmTimerHistoryManager;
import de.quasarix.feature.fovlock.FovLockFeature;
import de.quasarix.feature.furnace.FurnaceOverlayFeature;
import de.quasarix.feature.maptip.MapTipFeature;
import de.quasarix.feature.qdrive.MeStorageController;
import de.quasarix.feature.quests.QuestOverlayFeature;
import de.quasarix.gui.HeroBlocksConfigScreen;
import de.quasarix.network.FurnaceOverlayPayload;
import de.quasarix.network.FurnaceOverlayRequestPayload;
import de.quasarix.network.QuestOverlayPayload;
import de.quasarix.network.QuestOverlayRequestPayload;

import java.util.Objects;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class HeroBlocksModsClient implements ClientModInitializer {
	/**
	 * requireNonNull makes class initialization fail with a NullPointerException instead of
	 * building the category from a null identifier.
	 */
	private static final class_304.class_11900 CATEGORY = class_304.class_11900.method_74698(Objects.requireNonNull(class_2960.method_12829("category.heroblocks-mods")));
	/**
	 * Each key field stays null until onInitializeClient registers it; the tick handler
	 * dereferences all seven, so it must not be registered earlier.
	 */
	private static class_304 keyToggle;
	private static class_304 keyOpenMenu;
	private static class_304 keyFovLockToggle;
	private static class_304 keyFurnaceMarkToggle;
	private static class_304 keyFarmStartStop;
	private static class_304 keyFarmPause;

	/**
	 * Gives other code the same timer instance that the HUD callback draws and the tick handler
	 * advances.
	 */
	public static FarmTimerFeature getFarmTimer() {return FARM_TIMER;}

	private static class_304 keyQDriveOpen;


	/**
	 * Built once at class initialization and shared between the HUD callback and the tick handler,
	 * so both see the same overlay state.
	 */
	private static final FurnaceOverlayFeature FURNACE_OVERLAY = new FurnaceOverlayFeature();
	private static final QuestOverlayFeature QUEST_OVERLAY = new QuestOverlayFeature();
	private static final FarmTimerFeature FARM_TIMER = new FarmTimerFeature();

	@Override
	public void onInitializeClient() {
		// These init calls run before any binding or callback is registered, so later handlers
		// find them already done.
		HeroBlocksConfigManager.init();
		FarmTimerHistoryManager.init();
		MapTipFeature.initClient();
		ContainerValueOverlayFeature.initClient();

		// Default keys are O (toggle), I (menu), H (furnace mark), K (FOV lock), P (farm
		// start/stop), L (farm pause) and G (QDrive); each is registered with KeyBindingHelper
		// under CATEGORY.
		keyToggle = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.heroblocks-mods.toggle",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_O,
				CATEGORY
		));
		keyOpenMenu = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.heroblocks-mods.menu",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_I,
				CATEGORY
		));
		// H als Default (kann jederzeit im Menü geändert werden)
		keyFurnaceMarkToggle = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.heroblocks-mods.furnace_mark_toggle",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_H,
				CATEGORY
		));
		keyFovLockToggle = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.heroblocks-mods.fov_lock",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_K,
				CATEGORY
		));

		// Farmtimer
		keyFarmStartStop = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.heroblocks-mods.farmtimer_start_stop",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_P,
				CATEGORY
		));
		keyFarmPause = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.heroblocks-mods.farmtimer_pause",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_L,
				CATEGORY
		));
				keyQDriveOpen = KeyBindingHelper.registerKeyBinding(new class_304(
								"key.qdrivedisplay.open",
								class_3675.class_307.field_1668,
								GLFW.GLFW_KEY_G,
								CATEGORY
				));
	// Networking registrieren
	PayloadTypeRegistry.playS2C().register(FurnaceOverlayPayload.ID, FurnaceOverlayPayload.CODEC);
	// Furnace and quest each register a server-to-client data payload and a client-to-server
	// request payload; the data types are registered before their receivers below.
	PayloadTypeRegistry.playC2S().register(FurnaceOverlayRequestPayload.ID, FurnaceOverlayRequestPayload.CODEC);
	PayloadTypeRegistry.playS2C().register(QuestOverlayPayload.ID, QuestOverlayPayload.CODEC);
	PayloadTypeRegistry.playC2S().register(QuestOverlayRequestPayload.ID, QuestOverlayRequestPayload.CODEC);

	// Receivers are called off the client thread, so execute hands the entries to the client
	// thread, where the overlays are also ticked and drawn.
	ClientPlayNetworking.registerGlobalReceiver(FurnaceOverlayPayload.ID, (payload, context) ->
		context.client().execute(() -> FurnaceOverlayFeature.updateFromServer(payload.entries()))
	);
	ClientPlayNetworking.registerGlobalReceiver(QuestOverlayPayload.ID, (payload, context) ->
		context.client().execute(() -> QuestOverlayFeature.updateFromServer(payload.entries()))
	);

	// HUD Rendering
	HudRenderCallback.EVENT.register((guiGraphics, deltaTracker) -> {
		// Drawn in this order each frame, so a later overlay is drawn over an earlier one where
		// they overlap.
		FURNACE_OVERLAY.renderHud(guiGraphics, deltaTracker);
		QUEST_OVERLAY.renderHud(guiGraphics, deltaTracker);
		FARM_TIMER.renderHud(guiGraphics, deltaTracker);
	});

	ClientTickEvents.END_CLIENT_TICK.register(client -> {
		if (client == null) return;
		// Read once per tick; when the toggle key changes enabled, the change is written back with
		// save().
		HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

	// While enabled is false, a press is skipped with continue and the loop asks again, so marks
	// cannot be toggled while the mod is off.
	while (keyFurnaceMarkToggle.method_1436()) {
		if (!cfg.enabled) continue;
		FurnaceOverlayFeature.toggleMarkAtCrosshair(class_310.method_1551());
	}

	// Lock im Tick verwalten
	FovLockFeature.clientTick(client, cfg);

		// QDrive MeStorage tick
		if (cfg.enabled) {
			// The QDrive controller is only ticked while the mod is enabled.
			MeStorageController.tick(client);
		}

		while (keyOpenMenu.method_1436()) {
			// Each press opens a new config screen and passes client.field_1755 to its
			// constructor.
			client.method_1507(new HeroBlocksConfigScreen(client.field_1755));
		}

		// After flipping and saving, the FOV lock is ticked again at once, so it reacts to the new
		// state in this tick rather than the next.
		while (keyToggle.method_1436()) {
			cfg.enabled = !cfg.enabled;
			HeroBlocksConfigManager.save();
			FovLockFeature.clientTick(client, cfg);
			// The status message is skipped when client.field_1724 is null.
			if (client.field_1724 != null) {
				client.field_1724.method_7353(
						class_2561.method_43470("HeroBlocks-Mods: " + (cfg.enabled ? "AN" : "AUS")),
						true
				);
			}
		}

		while (keyFovLockToggle.method_1436()) {
			FovLockFeature.toggle(client, cfg);
			// The message shows the combined state: with enabled false and fovLockEnabled true it
			// prints AUS.
			boolean effective = cfg.enabled && cfg.fovLockEnabled;
			if (client.field_1724 != null) {
				client.field_1724.method_7353(
						class_2561.method_43470("FOV Lock: " + (effective ? "AN" : "AUS")),
						true
				);
			}
		}

			while (keyQDriveOpen.method_1436()) {
				if (!cfg.enabled) continue;
				// QDrive opening is ignored while the mod is off, the same way as the furnace mark
				// key.
				MeStorageController.startFromLastUsed(class_310.method_1551());
			}

				// Unlike the keys above, the farm-timer keys do not check enabled; one key starts
				// the timer from config when it is idle and stops and saves it when it is running.
				while (keyFarmStartStop.method_1436()) {
					if (!FARM_TIMER.isRunning()) {
						FARM_TIMER.startFromConfig(client);
						if (client.field_1724 != null) {
							client.field_1724.method_7353(class_2561.method_43470("Farmtimer gestartet."), true);
						}
					} else {
						FARM_TIMER.stopAndSave(client);
						if (client.field_1724 != null) {
							client.field_1724.method_7353(class_2561.method_43470("Farmtimer gestoppt + gespeichert."), true);
						}
					}
				}
				// Pause presses do nothing while the timer is not running; the message reads
				// isPaused after the toggle, so it reflects the new state.
				while (keyFarmPause.method_1436()) {
					if (FARM_TIMER.isRunning()) {
						FARM_TIMER.togglePause(client);
						if (client.field_1724 != null) {
							client.field_1724.method_7353(class_2561.method_43470("Farmtimer: " + (FARM_TIMER.isPaused() ? "Pause" : "Weiter")), true);
						}
					}
				}

		// Features are ticked after all key handling, so changes made by this tick's presses are
		// seen in the same tick.
		FURNACE_OVERLAY.clientTick(class_310.method_1551());
		QUEST_OVERLAY.clientTick(class_310.method_1551());
		FARM_TIMER.clientTick(class_310.method_1551());
	});
	}

}
