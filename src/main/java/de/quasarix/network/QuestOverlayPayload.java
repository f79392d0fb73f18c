/*
 * Carries up to 64 quest records as the payload on the heroblocks-mods:quest_overlay channel.
 * Encode writes the count, then per entry two bytes, three strings, four ints, a boolean and two
 * more strings. Decode mirrors that order through the safeRead helpers, so a field missing at the
 * end of the buffer falls back to 0, false or "". Strings are capped at 8192 bytes on both sides:
 * the writer blanks longer ones, and the reader passes oversize data to method_52994. Any bytes
 * left after the entries are also passed to method_52994.
 */
package de.quasarix.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server -> Client: Quest-Liste fuer den Overlay-HUD. Alle nativen Reads sind bounds-checked. */
@Environment(EnvType.CLIENT)
public record QuestOverlayPayload(List<Entry> entries) implements class_8710 {

    /**
     * requireNonNull turns a null result from method_12829 into a NullPointerException during
     * class initialization.
     */
    public static final class_2960 CHANNEL = Objects.requireNonNull(class_2960.method_12829("heroblocks-mods:quest_overlay"));

    public static final class_8710.class_9154<QuestOverlayPayload> ID = new class_8710.class_9154<>(CHANNEL);

    public static final class_9139<class_9129, QuestOverlayPayload> CODEC =
            new class_9139<>() {
                @Override
                public QuestOverlayPayload decode(class_9129 buf) {
                    // The count is clamped to 0..64, so 100 becomes 64 and -1 becomes 0. Bytes
                    // belonging to dropped entries remain in the buffer until the cleanup after
                    // the loop.
                    int count = safeReadInt(buf);
                    if (count < 0) count = 0;
                    if (count > 64) count = 64;
                    List<Entry> list = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        // Only kind and slot need these two bytes. Every later field tolerates a
                        // short buffer by returning its default, so a partial last entry is still
                        // added.
                        if (buf.readableBytes() < 2) break;
                        byte kind = buf.readByte();
                        byte slot = buf.readByte();
                        String questId = safeReadShortString(buf);
                        String title = safeReadShortString(buf);
                        String stepName = safeReadShortString(buf);
                        int currentStep = safeReadInt(buf);
                        int totalSteps = safeReadInt(buf);
                        int progress = safeReadInt(buf);
                        int required = safeReadInt(buf);
                        boolean completed = safeReadBool(buf);
                        String biome = safeReadShortString(buf);
                        String rewards = safeReadShortString(buf);
                        // Negative numbers become 0, and required becomes at least 1: for example,
                        // required 0 is stored as 1.
                        list.add(new Entry(
                                kind,
                                slot,
                                questId != null ? questId : "",
                                title != null ? title : "",
                                stepName != null ? stepName : "",
                                Math.max(0, currentStep),
                                Math.max(0, totalSteps),
                                Math.max(0, progress),
                                Math.max(1, required),
                                completed,
                                biome != null ? biome : "",
                                rewards != null ? rewards : ""
                        ));
                    }
                    // Any bytes still unread, such as those from entries cut off by the clamp of
                    // 64, are passed to method_52994 before returning.
                    if (buf.readableBytes() > 0) {
                        buf.method_52994(buf.readableBytes());
                    }
                    return new QuestOverlayPayload(list);
                }

                @Override
                public void encode(class_9129 buf, QuestOverlayPayload payload) {
                    // Entries are written without clamping, so a list longer than 64 is encoded in
                    // full, but decode keeps only the first 64.
                    buf.method_53002(payload.entries.size());
                    for (Entry e : payload.entries) {
                        buf.method_52997(e.kind);
                        buf.method_52997(e.slot);
                        writeShortString(buf, e.questId != null ? e.questId : "");
                        writeShortString(buf, e.title != null ? e.title : "");
                        writeShortString(buf, e.stepName != null ? e.stepName : "");
                        buf.method_53002(e.currentStep);
                        buf.method_53002(e.totalSteps);
                        buf.method_53002(e.progress);
                        buf.method_53002(e.required);
                        buf.method_52964(e.completed);
                        writeShortString(buf, e.biome != null ? e.biome : "");
                        writeShortString(buf, e.rewards != null ? e.rewards : "");
                    }
                }
            };

    /**
     * Yields 0 when fewer than 4 bytes remain.
     */
    private static int safeReadInt(class_9129 buf) {
        if (buf.readableBytes() < 4) return 0;
        return buf.readInt();
    }

    /**
     * Yields false when the buffer is empty.
     */
    private static boolean safeReadBool(class_9129 buf) {
        if (buf.readableBytes() < 1) return false;
        return buf.readBoolean();
    }

    /**
     * Reads an unsigned 16-bit length, then that many UTF-8 bytes. It returns "" when fewer than 2
     * bytes remain or the length is 0.
     */
    private static String safeReadShortString(class_9129 buf) {
        if (buf.readableBytes() < 2) return "";
        int len = buf.readUnsignedShort();
        if (len <= 0) return "";
        int MAX = 8192;
        // Lengths over 8192 are consumed rather than decoded: for a length of 9000 with 500 bytes
        // readable, 500 is passed to method_52994 and "" is returned.
        if (len > MAX) {
            int skip = Math.min(len, buf.readableBytes());
            if (skip > 0) buf.method_52994(skip);
            return "";
        }
        // When fewer than len bytes remain, all remaining readable bytes are passed to
        // method_52994. Every later field of this entry then decodes to its default.
        if (buf.readableBytes() < len) {
            buf.method_52994(buf.readableBytes());
            return "";
        }
        byte[] bytes = new byte[len];
        buf.method_52979(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void writeShortString(class_9129 buf, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // A string over 0x2000 (8192) UTF-8 bytes is sent as empty rather than throwing. This
        // matches the reader's limit: a 9000-byte title, for example, is written with length 0.
        if (bytes.length > 0x2000) bytes = new byte[0];
        buf.method_52998(bytes.length);
        buf.method_52983(bytes);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * One quest row. kind and slot travel as single bytes, and decode guarantees required is at
     * least 1 and that all strings are non-null.
     */
    @Environment(EnvType.CLIENT)
    public record Entry(
            byte kind,
            byte slot,
            String questId,
            String title,
            String stepName,
            int currentStep,
            int totalSteps,
            int progress,
            int required,
            boolean completed,
            String biome,
            String rewards
    ) {
    }
}
