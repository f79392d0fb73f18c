/*
 * Carries a list of per-position furnace state records as the payload on the
 * heroblocks-mods:furnace_overlay channel. CODEC's encode writes an entry count, then each Entry's
 * fields in a fixed order, with writeShortString for the text fields. Decode reads the same order
 * back. It clamps the count and each number, and reads through safeReadInt and safeReadShortString
 * so that a short buffer yields defaults. method_56479 returns the ID built from CHANNEL, which
 * ties the payload to its channel.
 */
package de.quasarix.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server -> Client: liste von Entries. Alle nativen Reads sind bounds-checked. */
@Environment(EnvType.CLIENT)
public record FurnaceOverlayPayload(List<Entry> entries) implements class_8710 {

    /**
     * Objects.requireNonNull makes class initialization throw a NullPointerException if
     * method_12829 returns null, so ID and CODEC are never built on a null channel.
     */
    public static final class_2960 CHANNEL = Objects.requireNonNull(class_2960.method_12829("heroblocks-mods:furnace_overlay"));

    public static final class_8710.class_9154<FurnaceOverlayPayload> ID = new class_8710.class_9154<>(CHANNEL);

    public static final class_9139<class_9129, FurnaceOverlayPayload> CODEC =
            new class_9139<>() {
                @Override
                public FurnaceOverlayPayload decode(class_9129 buf) {
                    // A count missing from the buffer reads as 0. The clamp below keeps it in
                    // 0..2048 before it sizes the ArrayList: for example, -5 becomes 0 and 5000
                    // becomes 2048.
                    int count = safeReadInt(buf);
                    if (count < 0) count = 0;
                    if (count > 2048) count = 2048;
                    List<Entry> list = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        // Reading stops at the first entry that has fewer than 33 readable bytes
                        // left. A truncated buffer therefore returns only the entries completed so
                        // far.
                        if (buf.readableBytes() < 33) break;
                        int x = buf.readInt();
                        int y = buf.readInt();
                        int z = buf.readInt();
                        boolean lit = buf.readBoolean();
                        int totalBurnTicks = buf.readInt();
                        int cookTime = buf.readInt();
                        int cookTotal = buf.readInt();
                        String fuelKey = safeReadShortString(buf);
                        int fuelCount = safeReadInt(buf);
                        String tierKey = safeReadShortString(buf);
                        String inputKey = safeReadShortString(buf);
                        int inputCount = safeReadInt(buf);
                        // Numbers are normalized as they are stored. Negative values become 0, and
                        // cookTotal becomes at least 1: for example, cookTotal 0 is stored as 1
                        // and fuelCount -3 as 0.
                        list.add(new Entry(
                                new class_2338(x, y, z), lit,
                                Math.max(0, totalBurnTicks), Math.max(0, cookTime), Math.max(1, cookTotal),
                                fuelKey != null ? fuelKey : "", Math.max(0, fuelCount),
                                tierKey != null ? tierKey : "",
                                inputKey != null ? inputKey : "", Math.max(0, inputCount)
                        ));
                    }
                    return new FurnaceOverlayPayload(list);
                }

                @Override
                public void encode(class_9129 buf, FurnaceOverlayPayload payload) {
                    // Encode does no clamping; it writes the values as held, in exactly the order
                    // decode reads them: x, y, z, lit, totalBurnTicks, cookTime, cookTotal,
                    // fuelKey, fuelCount, tierKey, inputKey, inputCount.
                    buf.method_53002(payload.entries.size());
                    for (Entry e : payload.entries) {
                        buf.method_53002(e.pos.method_10263());
                        buf.method_53002(e.pos.method_10264());
                        buf.method_53002(e.pos.method_10260());
                        buf.method_52964(e.lit);
                        buf.method_53002(e.totalBurnTicks);
                        buf.method_53002(e.cookTime);
                        buf.method_53002(e.cookTotal);
                        // A null key is written as an empty string, so writeShortString never
                        // receives null.
                        writeShortString(buf, e.fuelKey != null ? e.fuelKey : "");
                        buf.method_53002(e.fuelCount);
                        writeShortString(buf, e.tierKey != null ? e.tierKey : "");
                        writeShortString(buf, e.inputKey != null ? e.inputKey : "");
                        buf.method_53002(e.inputCount);
                    }
                }
            };

    /**
     * Returns 0 when fewer than 4 bytes remain. A missing count or number therefore decodes as
     * zero instead of reading past the end.
     */
    private static int safeReadInt(class_9129 buf) {
        if (buf.readableBytes() < 4) return 0;
        return buf.readInt();
    }

    /**
     * Reads an unsigned 16-bit length, then that many bytes as UTF-8. It returns "" when fewer
     * than 2 bytes remain or the length is 0. It calls method_52932 before reading the length, and
     * method_52933 when fewer than len bytes are left, then returns "".
     */
    private static String safeReadShortString(class_9129 buf) {
        if (buf.readableBytes() < 2) return "";
        buf.method_52932();
        int len = buf.readUnsignedShort();
        if (len <= 0) return "";
        if (buf.readableBytes() < len) {
            buf.method_52933();
            return "";
        }
        byte[] bytes = new byte[len];
        buf.method_52979(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Writes the UTF-8 byte length, then the bytes. Decode reads that length as an unsigned short,
     * so anything over 65535 bytes throws: a 70000-byte key, for example, makes encode fail.
     */
    private static void writeShortString(class_9129 buf, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0xFFFF) throw new IllegalArgumentException("String too long: " + bytes.length);
        buf.method_52998(bytes.length);
        buf.method_52983(bytes);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * One furnace's state, keyed by pos. Entries from decode have non-negative numbers, cookTotal
     * of at least 1 and non-null strings, while entries passed to encode are sent unchanged.
     */
    @Environment(EnvType.CLIENT)
    public record Entry(
            class_2338 pos,
            boolean lit,
            int totalBurnTicks,
            int cookTime,
            int cookTotal,
            String fuelKey,
            int fuelCount,
            String tierKey,
            String inputKey,
            int inputCount
    ) {
    }
}
