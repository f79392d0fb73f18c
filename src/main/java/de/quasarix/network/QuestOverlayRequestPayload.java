/*
 * Serves as a fieldless request marker on the heroblocks-mods:quest_overlay_req channel. The codec
 * writes nothing and decode ignores the buffer, so the payload carries information only through
 * its type, which method_56479 reports as ID. requireNonNull fails class initialization if
 * method_12829 returns null for the channel name.
 */
package de.quasarix.network;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client -> Server: "liefere mir meine aktuelle Quest-Liste zum Overlay-HUD." */
@Environment(EnvType.CLIENT)
public record QuestOverlayRequestPayload() implements class_8710 {

    public static final class_2960 CHANNEL = Objects.requireNonNull(class_2960.method_12829("heroblocks-mods:quest_overlay_req"));

    public static final class_8710.class_9154<QuestOverlayRequestPayload> ID = new class_8710.class_9154<>(CHANNEL);

    public static final class_9139<class_9129, QuestOverlayRequestPayload> CODEC =
            new class_9139<>() {
                @Override
                public QuestOverlayRequestPayload decode(class_9129 buf) {
                    // A new empty instance is returned without reading the buffer, so any bytes
                    // present are left unread here.
                    return new QuestOverlayRequestPayload();
                }

                @Override
                public void encode(class_9129 buf, QuestOverlayRequestPayload payload) {
                    // keine Felder
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
