/*
 * Sends a single block position on the heroblocks-mods:furnace_overlay_req channel. CODEC writes
 * three coordinate ints, and decode reads them back in the same order into a new class_2338.
 * Unlike the overlay payloads, it does no readable-byte checks and no clamping. method_56479
 * returns the ID derived from CHANNEL.
 */
package de.quasarix.network;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client -> Server: „liefere mir Furnace-Status zu diesem Block.“ */
@Environment(EnvType.CLIENT)
public record FurnaceOverlayRequestPayload(class_2338 pos) implements class_8710 {

    /**
     * requireNonNull fails class initialization with a NullPointerException if method_12829 yields
     * null.
     */
    public static final class_2960 CHANNEL = Objects.requireNonNull(class_2960.method_12829("heroblocks-mods:furnace_overlay_req"));

    public static final class_8710.class_9154<FurnaceOverlayRequestPayload> ID = new class_8710.class_9154<>(CHANNEL);

    public static final class_9139<class_9129, FurnaceOverlayRequestPayload> CODEC =
            new class_9139<>() {
                @Override
                public FurnaceOverlayRequestPayload decode(class_9129 buf) {
                    // Coordinates are taken as sent; any int, including a negative one, is
                    // accepted.
                    int x = buf.readInt();
                    int y = buf.readInt();
                    int z = buf.readInt();
                    return new FurnaceOverlayRequestPayload(new class_2338(x, y, z));
                }

                @Override
                public void encode(class_9129 buf, FurnaceOverlayRequestPayload payload) {
                    // The three coordinates go out in the order decode assigns them to x, y and z,
                    // so reordering either side swaps axes.
                    buf.method_53002(payload.pos.method_10263());
                    buf.method_53002(payload.pos.method_10264());
                    buf.method_53002(payload.pos.method_10260());
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
