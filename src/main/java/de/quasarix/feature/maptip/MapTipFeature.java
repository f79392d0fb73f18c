/*
 * Registers one tooltip component factory that turns the two map tooltip data records into
 * drawable components. It does this only while the config is loaded and both the global switch and
 * the map-tip switch are on. Any other data gives null.
 */
package de.quasarix.feature.maptip;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;

@Environment(EnvType.CLIENT)
public final class MapTipFeature {
    public static void initClient() {
        // The config is read on every call, so toggling the switches takes effect without
        // registering again. Call initClient once, because each call adds another listener.
        TooltipComponentCallback.EVENT.register(data -> {
            HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
            if (cfg == null || !cfg.enabled) return null;
            if (!cfg.mapTipEnabled) return null;

            if (data instanceof MapTipTooltipData d) {
                return new MapTipTooltipComponent(d.stack(), d.index(), d.total());
            }
            if (data instanceof MapTipBundleTooltipData d) {
                return new MapTipWrappedBundleClientTooltipComponent(d);
            }
            return null;
        });
    }
}
