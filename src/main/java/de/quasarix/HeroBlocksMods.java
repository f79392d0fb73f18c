/*
 * Common entry point: on initialization it only writes one info line through the logger named by
 * MOD_ID, and client features start in the client entry point.
 */
package de.quasarix;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeroBlocksMods implements ModInitializer {
    public static final String MOD_ID = "heroblocks-mods";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Client-only Features are handled in HeroBlocksModsClient.
        LOGGER.info("HeroBlocks-Mods geladen (Main Entrypoint). Client Features laufen nur im Client Entrypoint.");
    }
}
