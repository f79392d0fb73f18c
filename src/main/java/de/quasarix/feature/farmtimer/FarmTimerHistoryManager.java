/*
 * Keeps a newest-first list of farm timer sessions in memory and mirrors it to a JSON file in the
 * Fabric config directory. Every public method calls ensureInit first, so the first call of any of
 * them creates the file with an empty sessions array if needed and loads it. append, clearAll and
 * deleteOldest change the static list and then rewrite the whole file through saveInternal.
 * Loading accepts older field names and several root shapes. Each load also records status text,
 * the last error and a short preview, which getDebugInfo and getPreviewLine return.
 */
package de.quasarix.feature.farmtimer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.quasarix.HeroBlocksMods;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class FarmTimerHistoryManager {

    /**
     * Pretty printing only affects the layout of the saved file; loading parses any layout.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Upper bound enforced by append: once a 51st session is added, the oldest one is dropped.
     */
    private static final int MAX_ENTRIES = 50;

    /**
     * Index 0 is the newest session and the last index the oldest; load keeps file order and save
     * writes list order, so this order survives a round trip.
     */
    private static final List<FarmTimerSession> history = new ArrayList<>();

    private static boolean initialized = false;

    // ==================================================
    // DEBUG INFO
    // ==================================================
    private static String lastDebug = "noch nichts geladen";
    /**
     * Reset to empty at the start of every load and set only when loading throws.
     */
    private static String lastError = "";
    /**
     * First 140 characters of the trimmed file text from the last load that found non-empty
     * content.
     */
    private static String lastPreview = "";

    private FarmTimerHistoryManager() {}

    private static Path getHistoryPath() {
        return FabricLoader.getInstance()
                .getConfigDir()
                .resolve("heroblocks-farmtimer-history.json");
    }

    public static void init() {
        if (initialized) return;
        // The flag is set before reload runs, so reload's own ensureInit call sees it and does not
        // enter init a second time.
        initialized = true;

        Path p = getHistoryPath();
        if (!Files.exists(p)) {
            try {
                Files.createDirectories(p.getParent());
                // Written in the same shape saveInternal produces, so the following load finds a
                // sessions array and reports zero loaded.
                Files.writeString(p, "{\"sessions\":[]}", StandardCharsets.UTF_8);
            } catch (Exception e) {
                HeroBlocksMods.LOGGER.warn("FarmTimerHistory Datei konnte nicht erstellt werden!", e);
            }
        }

        reload();
    }

    private static void ensureInit() {
        if (!initialized) init();
    }

    public static void reload() {
        ensureInit();
        loadInternal();
    }

    public static List<FarmTimerSession> getAll() {
        ensureInit();
        // Callers get a new list, so adding or removing entries in it does not touch history, but
        // the session objects inside are the same instances.
        return new ArrayList<>(history);
    }

    public static void append(FarmTimerSession session) {
        ensureInit();
        if (session == null) return;

        // Null maps are replaced on the caller's object itself, so every stored session has
        // non-null maps like the ones built by loadInternal.
        if (session.oresMined == null) session.oresMined = new EnumMap<>(FarmOreType.class);
        if (session.minDrops == null) session.minDrops = new EnumMap<>(FarmOreType.class);
        if (session.customItems == null) session.customItems = new HashMap<>();

        // Inserting at the front keeps newest-first order; the trim loop then removes from the
        // end, which drops the oldest entries.
        history.add(0, session);

        while (history.size() > MAX_ENTRIES) {
            history.remove(history.size() - 1);
        }

        saveInternal();
    }

    public static void clearAll() {
        ensureInit();
        history.clear();
        saveInternal();
    }

    /**
     * Removes the last index because the list is ordered newest first; an empty list leaves the
     * file untouched.
     */
    public static void deleteOldest() {
        ensureInit();
        if (history.isEmpty()) return;
        history.remove(history.size() - 1);
        saveInternal();
    }

    // =========================
    // DEBUG Helpers
    // =========================
    public static String getFilePathString() {
        ensureInit();
        return getHistoryPath().toAbsolutePath().toString();
    }

    public static String getDebugInfo() {
        ensureInit();
        String base = "DEBUG: " + lastDebug;
        if (lastError != null && !lastError.isBlank()) base += " | ERROR: " + lastError;
        return base;
    }

    public static String getPreviewLine() {
        ensureInit();
        return lastPreview == null ? "" : lastPreview;
    }

    /**
     * Clearing first means a missing, empty or unparseable file leaves history empty rather than
     * holding stale sessions.
     */
    private static void loadInternal() {
        history.clear();
        lastError = "";
        lastPreview = "";

        Path p = getHistoryPath();
        if (!Files.exists(p)) {
            lastDebug = "Datei fehlt: " + p.getFileName();
            return;
        }

        try {
            String json = Files.readString(p, StandardCharsets.UTF_8);
            if (json == null) json = "";
            json = json.trim();
            if (json.isEmpty()) {
                lastDebug = "Datei leer";
                return;
            }

            // Example: a 200-character file gives its first 140 characters followed by "...",
            // while a 90-character file is shown whole.
            lastPreview = (json.length() > 140) ? (json.substring(0, 140) + "...") : json;

            JsonElement root = JsonParser.parseString(json);

            JsonArray arr = findSessionsArray(root);
            if (arr == null) {
                lastDebug = "kein sessions-array gefunden (root=" + rootType(root) + ")";
                return;
            }

            int added = 0;
            for (JsonElement el : arr) {
                // Non-object array elements are skipped and are not counted in added.
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();

                FarmTimerSession s = new FarmTimerSession();

                // Alt-Feldnamen toleranter
                s.startedAtMs = readLong(o, "startedAtMs", readLong(o, "startedAt", 0L));
                // The inner readLong is evaluated first and becomes the default, so the new key
                // wins, the old key is the fallback and 0 is used when neither holds a number.
                s.activeDurationMs = readLong(o, "activeDurationMs", readLong(o, "durationMs", 0L));

                s.configuredDurationSeconds = readInt(o, "configuredDurationSeconds", readInt(o, "durationSeconds", 0));
                s.minMoney = readDouble(o, "minMoney", 0.0);

                if (s.oresMined == null) s.oresMined = new EnumMap<>(FarmOreType.class);
                if (s.minDrops == null) s.minDrops = new EnumMap<>(FarmOreType.class);
                if (s.customItems == null) s.customItems = new HashMap<>();

                // Each read clears the target map first; ore names that FarmOreType does not
                // define are skipped.
                readEnumIntMap(o, "oresMined", s.oresMined);
                readEnumIntMap(o, "minDrops", s.minDrops);

                readStringIntMap(o, "customItems", s.customItems);
                // Older keys are tried only while nothing was read, so a customItems object whose
                // counts are all zero or invalid still falls through to customMined, then custom.
                if (s.customItems.isEmpty()) readStringIntMap(o, "customMined", s.customItems);
                if (s.customItems.isEmpty()) readStringIntMap(o, "custom", s.customItems);

                history.add(s);
                added++;
            }

            // fileBytes is the character length of the trimmed text, not the size of the file on
            // disk.
            lastDebug = "geladen=" + added + " | fileBytes=" + json.length() + " | root=" + rootType(root);

        } catch (Exception e) {
            lastError = e.getClass().getSimpleName() + ": " + e.getMessage();
            HeroBlocksMods.LOGGER.warn("FarmTimerHistory konnte nicht geladen werden!", e);
            // Any failure discards sessions already parsed, so history ends up empty rather than
            // partial. A later append or clear rewrites the file from that list, so the unreadable
            // file is first copied aside and its sessions are not lost.
            history.clear();
            try {
                // The copy sits next to the history file with ".broken" appended to its name and
                // replaces any earlier copy.
                Files.copy(p, p.resolveSibling(p.getFileName() + ".broken"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ignored) {}
            lastDebug = "Exception beim Laden";
        }
    }

    /**
     * Always writes the current field names, so a file loaded with older names is converted the
     * next time anything is saved. A failed write is only logged, and the in-memory change
     * remains.
     */
    private static void saveInternal() {
        Path p = getHistoryPath();
        try {
            Files.createDirectories(p.getParent());

            JsonObject root = new JsonObject();
            JsonArray sessionsArr = new JsonArray();

            for (FarmTimerSession s : history) {
                JsonObject o = new JsonObject();

                o.addProperty("startedAtMs", s.startedAtMs);
                o.addProperty("activeDurationMs", s.activeDurationMs);
                o.addProperty("configuredDurationSeconds", s.configuredDurationSeconds);
                o.addProperty("minMoney", s.minMoney);

                o.add("oresMined", writeEnumIntMap(s.oresMined));
                o.add("minDrops", writeEnumIntMap(s.minDrops));
                o.add("customItems", writeStringIntMap(s.customItems));

                sessionsArr.add(o);
            }

            root.add("sessions", sessionsArr);
            // The whole file is replaced with the serialized list on each save.
            Files.writeString(p, GSON.toJson(root), StandardCharsets.UTF_8);

        } catch (Exception e) {
            HeroBlocksMods.LOGGER.warn("FarmTimerHistory konnte nicht gespeichert werden!", e);
        }
    }

    // ==================================================
    // Parsing helpers (tolerant)
    // ==================================================
    private static JsonArray findSessionsArray(JsonElement root) {
        if (root == null) return null;

        // A bare top-level array is taken as the session list itself.
        if (root.isJsonArray()) return root.getAsJsonArray();
        if (!root.isJsonObject()) return null;

        JsonObject obj = root.getAsJsonObject();

        // Known keys are checked in this order, and the first one holding an array is used even if
        // later keys also hold arrays.
        for (String k : List.of("sessions", "history", "entries", "data", "list")) {
            if (obj.has(k) && obj.get(k).isJsonArray()) {
                return obj.getAsJsonArray(k);
            }
        }

        // Fallback for unknown layouts: the first member whose value is an array, in the object's
        // iteration order.
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            if (e.getValue() != null && e.getValue().isJsonArray()) {
                return e.getValue().getAsJsonArray();
            }
        }

        return null;
    }

    private static String rootType(JsonElement el) {
        if (el == null) return "null";
        if (el.isJsonArray()) return "array";
        if (el.isJsonObject()) return "object";
        if (el.isJsonPrimitive()) return "primitive";
        return "unknown";
    }

    /**
     * A missing key or a value that cannot be read as a long, such as an object or non-numeric
     * text, returns def instead of throwing.
     */
    private static long readLong(JsonObject o, String key, long def) {
        try { if (!o.has(key)) return def; return o.get(key).getAsLong(); }
        catch (Exception e) { return def; }
    }

    private static int readInt(JsonObject o, String key, int def) {
        try { if (!o.has(key)) return def; return o.get(key).getAsInt(); }
        catch (Exception e) { return def; }
    }

    private static double readDouble(JsonObject o, String key, double def) {
        try { if (!o.has(key)) return def; return o.get(key).getAsDouble(); }
        catch (Exception e) { return def; }
    }

    private static void readEnumIntMap(JsonObject o, String key, Map<FarmOreType, Integer> out) {
        if (out == null) return;
        out.clear();
        try {
            if (!o.has(key)) return;
            JsonElement el = o.get(key);
            if (!el.isJsonObject()) return;

            JsonObject mapObj = el.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : mapObj.entrySet()) {
                try {
                    // valueOf throws for an unknown name, and the inner catch skips only that
                    // entry, so the other ores still load.
                    FarmOreType t = FarmOreType.valueOf(e.getKey());
                    int v = e.getValue().getAsInt();
                    out.put(t, v);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }

    private static JsonObject writeEnumIntMap(Map<FarmOreType, Integer> map) {
        JsonObject obj = new JsonObject();
        if (map == null) return obj;
        for (Map.Entry<FarmOreType, Integer> e : map.entrySet()) {
            if (e.getKey() == null) continue;
            // A null count is written as 0 rather than omitted.
            obj.addProperty(e.getKey().name(), e.getValue() == null ? 0 : e.getValue());
        }
        return obj;
    }

    private static void readStringIntMap(JsonObject o, String key, Map<String, Integer> out) {
        if (out == null) return;
        out.clear();
        try {
            if (!o.has(key)) return;
            JsonElement el = o.get(key);
            if (!el.isJsonObject()) return;

            JsonObject mapObj = el.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : mapObj.entrySet()) {
                try {
                    String k = e.getKey();
                    int v = e.getValue().getAsInt();
                    // Only non-blank keys with positive counts are kept, so an entry such as "x":
                    // 0 disappears on load.
                    if (k != null && !k.isBlank() && v > 0) out.put(k, v);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }

    private static JsonObject writeStringIntMap(Map<String, Integer> map) {
        JsonObject obj = new JsonObject();
        if (map == null) return obj;
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            String k = e.getKey();
            if (k == null || k.isBlank()) continue;
            int v = e.getValue() == null ? 0 : e.getValue();
            // Zero and negative counts are dropped on save as well, matching the filter used when
            // reading.
            if (v <= 0) continue;
            obj.addProperty(k, v);
        }
        return obj;
    }
}
