/*
 * Runs a client-side HUD that shows furnace state, filled from server payloads and refreshed by
 * rate-limited requests. updateFromServer writes snapshots into the static CACHE. clientTick
 * expires old entries and, every REQUEST_INTERVAL_TICKS ticks, requests furnaces near the player:
 * either every class_2363 block in a cylinder around them, or only the positions marked in the
 * config for the current dimension. renderHud projects each cached furnace to a screen point above
 * its front, filters by range, facing and line of sight, then draws the nearest MAX_LABELS boxes,
 * extrapolating burn and cook progress from the time since each update. Camera position and
 * rotation are found by reflection, with the player's eye and look vector as fallbacks.
 */
package de.quasarix.feature.furnace;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;
import de.quasarix.network.FurnaceOverlayPayload;
import de.quasarix.network.FurnaceOverlayRequestPayload;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2363;
import net.minecraft.class_2383;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_7923;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public class FurnaceOverlayFeature {

    private static final boolean DEBUG = false;

    /**
     * Shared by all instances: updateFromServer writes it, clientTick expires entries older than
     * ENTRY_EXPIRE_MS, and renderHud reads it. Keys are positions, so a newer snapshot of the same
     * furnace replaces the older one.
     */
    private static final Map<class_2338, HudFurnace> CACHE = new HashMap<>();
    /**
     * Starts at 0, so renderHud's 30 s age check hides every label until the first payload
     * arrives. It is set per batch, even for an empty batch.
     */
    private static long lastServerUpdateMs = 0L;
    private static final long ENTRY_EXPIRE_MS = 12_000L;

    private static final int MAX_LABELS = 16;
    private static final int SCREEN_Y_OFFSET = 12;

    /**
     * Upper bound on the configured radius; clientTick and renderHud both clamp the radius to the
     * range 1..10.
     */
    private static final int SERVER_RADIUS_HARDCAP = 10;
    private static final int REQUEST_INTERVAL_TICKS = 20;
    /**
     * A position is not asked for again within 1.8 s of its last request, even if no answer came.
     */
    private static final long REQUEST_COOLDOWN_MS = 1800L;
    /**
     * A cached entry younger than 4 s counts as fresh and is not requested again.
     */
    private static final long REQUEST_REFRESH_MS = 4000L;
    private static final int MAX_REQUESTS_PER_INTERVAL = 12;
    /**
     * Vertical limit in blocks; the area scan covers dy from -8 to +8 and marked mode skips marks
     * further away than this.
     */
    private static final int SCAN_Y_RANGE = 8;

    private int tickCounter = 0;
    /**
     * Per-instance request timestamps, read for the cooldown and pruned after 30 s in clientTick.
     */
    private final Map<class_2338, Long> lastRequested = new HashMap<>();

    /**
     * Each non-null entry that has a position becomes one HudFurnace stamped with the same receive
     * time. Counts and times are clamped to at least 0, cookTotal to at least 1 so renderHud's
     * divisions by it cannot hit zero, and null keys become "". If a batch repeats a position, the
     * last entry for it wins.
     */
    public static void updateFromServer(List<FurnaceOverlayPayload.Entry> entries) {
        long now = System.currentTimeMillis();
        for (FurnaceOverlayPayload.Entry e : entries) {
            if (e == null || e.pos() == null) continue;
            class_2338 pos = e.pos();
            CACHE.put(pos, new HudFurnace(
                    pos,
                    e.lit(),
                    Math.max(0, e.totalBurnTicks()),
                    Math.max(0, e.cookTime()),
                    Math.max(1, e.cookTotal()),
                    e.fuelKey() == null ? "" : e.fuelKey(),
                    Math.max(0, e.fuelCount()),
                    e.tierKey() == null ? "" : e.tierKey(),
                    e.inputKey() == null ? "" : e.inputKey(),
                    Math.max(0, e.inputCount()),
                    now
            ));
        }
        lastServerUpdateMs = now;
    }

    public static void toggleMarkAtCrosshair(class_310 mc) {
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) return;

        class_239 hr = mc.field_1765;
        // The crosshair target must be a class_3965 whose type is field_1332; otherwise an
        // action-bar error is shown and nothing changes.
        if (!(hr instanceof class_3965 bhr) || hr.method_17783() != class_239.class_240.field_1332) {
            mc.field_1724.method_7353(class_2561.method_43470("§cKein Block im Fadenkreuz."), true);
            return;
        }

        class_2338 pos = bhr.method_17777();
        class_2680 st = mc.field_1687.method_8320(pos);
        // Only class_2363 blocks can be marked, the same check clientTick uses before it requests.
        if (!(st.method_26204() instanceof class_2363)) {
            mc.field_1724.method_7353(class_2561.method_43470("§cDas ist kein Ofen."), true);
            return;
        }

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        if (cfg.furnaceMarked == null) cfg.furnaceMarked = new ArrayList<>();

        String dim = dimId(mc);
        String key = markKey(dim, pos);

        // The new key is normalized the same way stored entries are, so the two can be compared as
        // strings. It is empty when the dimension id is blank or unparsable, and then the method
        // returns silently.
        String normKey = normalizeMarkKey(key);
        if (normKey.isEmpty()) return;

        boolean removed = false;
        // Both sides are normalized, so a hand-edited entry with extra spaces still matches. Only
        // the first match is removed, so duplicate entries would survive one toggle.
        Iterator<String> it = cfg.furnaceMarked.iterator();
        while (it.hasNext()) {
            String s = normalizeMarkKey(it.next());
            if (s.equals(normKey)) {
                it.remove();
                removed = true;
                break;
            }
        }

        if (!removed) {
            cfg.furnaceMarked.add(normKey);
        }

        // Saves after both adding and removing, so the config file follows every toggle.
        HeroBlocksConfigManager.save();

        String msg = removed ? "§eOfen entfernt: §7" : "§aOfen markiert: §7";
        mc.field_1724.method_7353(class_2561.method_43470(msg + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260()), true);
    }

    /**
     * Runs every client tick. Expiry happens before the interval gate and the enabled check, so
     * stale entries are dropped even while the overlay is off.
     */
    public void clientTick(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;

        long now = System.currentTimeMillis();
        // An entry received at t=0 is removed on the first tick after t=12000 ms.
        CACHE.entrySet().removeIf(e -> now - e.getValue().lastUpdateMs > ENTRY_EXPIRE_MS);
        // Timestamps older than 30 s are far past the 1.8 s cooldown, so dropping them changes no
        // request decision; it only keeps the map small.
        lastRequested.entrySet().removeIf(e -> now - e.getValue() > 30_000L);

        tickCounter++;
        // Requests go out only on every 20th call, e.g. the 20th, 40th and 60th ticks.
        if (tickCounter % REQUEST_INTERVAL_TICKS != 0) return;

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        if (!cfg.enabled || !cfg.furnaceOverlayEnabled) return;

        // A configured radius of 25 becomes 10, and 0 or a negative value becomes 1.
        int radius = Math.max(1, Math.min(cfg.furnaceRadius, SERVER_RADIUS_HARDCAP));
        int r2 = radius * radius;
        class_2338 base = client.field_1724.method_24515();

        int sent = 0;

        // Marked mode checks only the marked positions in this dimension, using a spherical
        // distance plus the vertical limit. The set's iteration order is unspecified, so which
        // furnaces get the 12 requests is not defined when more are eligible.
        if (cfg.furnaceOnlyMarked) {
            String dim = dimId(client);
            Set<Long> marked = getMarkedSetForDim(cfg, dim);
            if (marked.isEmpty()) return;

            for (long lp : marked) {
                class_2338 pos = class_2338.method_10092(lp);

                int dx = pos.method_10263() - base.method_10263();
                int dy = pos.method_10264() - base.method_10264();
                int dz = pos.method_10260() - base.method_10260();
                int dist2 = dx * dx + dy * dy + dz * dz;
                if (dist2 > r2) continue;
                if (Math.abs(dy) > SCAN_Y_RANGE) continue;

                HudFurnace existing = CACHE.get(pos);
                if (existing != null && now - existing.lastUpdateMs < REQUEST_REFRESH_MS) continue;

                long lastReq = lastRequested.getOrDefault(pos, 0L);
                if (now - lastReq < REQUEST_COOLDOWN_MS) continue;

                class_2680 st = client.field_1687.method_8320(pos);
                // The client's own view of the block must still be a class_2363, so marks on
                // blocks that have since changed are not requested.
                if (!(st.method_26204() instanceof class_2363)) continue;

                ClientPlayNetworking.send(new FurnaceOverlayRequestPayload(pos));
                lastRequested.put(pos, now);

                sent++;
                if (sent >= MAX_REQUESTS_PER_INTERVAL) return;
            }
            // Returns here so the area scan below never runs in marked mode.
            return;
        }

        // The area scan covers a cylinder: a disc in x/z plus the full dy range. At radius 10 that
        // is 317 columns × 17 heights = 5389 positions per interval, although renderHud later
        // drops anything outside the sphere.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > r2) continue;

                for (int dy = -SCAN_Y_RANGE; dy <= SCAN_Y_RANGE; dy++) {
                    class_2338 pos = base.method_10069(dx, dy, dz);

                    HudFurnace existing = CACHE.get(pos);
                    if (existing != null && now - existing.lastUpdateMs < REQUEST_REFRESH_MS) continue;

                    long lastReq = lastRequested.getOrDefault(pos, 0L);
                    if (now - lastReq < REQUEST_COOLDOWN_MS) continue;

                    class_2680 st = client.field_1687.method_8320(pos);
                    if (!(st.method_26204() instanceof class_2363)) continue;

                    ClientPlayNetworking.send(new FurnaceOverlayRequestPayload(pos));
                    lastRequested.put(pos, now);

                    sent++;
                    // The 12-request budget is spent in loop order, starting at dx = -radius, so
                    // lower-x positions are asked for first when many are stale.
                    if (sent >= MAX_REQUESTS_PER_INTERVAL) return;
                }
            }
        }
    }

    /**
     * Builds screen entries from CACHE, sorts them by distance, then lays out and draws up to
     * MAX_LABELS boxes. It draws nothing if the overlay is disabled, the cache is empty, or no
     * payload came in the last 30 s.
     */
    public void renderHud(class_332 gg, class_9779 deltaTracker) {
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        if (!cfg.enabled || !cfg.furnaceOverlayEnabled) return;
        if (CACHE.isEmpty()) return;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) return;

        long age = System.currentTimeMillis() - lastServerUpdateMs;
        if (age > 30_000L) return;

        var font = mc.field_1772;
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();

        var cam = mc.field_1773.method_19418();

        class_243 camPos = getCameraPosCompat(mc, cam);
        Quaternionf camRot = getCameraRotCompat(mc, cam);

        // The vertical FOV sets the perspective scale; at 70° tanHalfFov is about 0.700. The
        // aspect ratio widens the horizontal range accordingly.
        float fovDeg = mc.field_1690.method_41808().method_41753();
        float tanHalfFov = (float) Math.tan(Math.toRadians(fovDeg) / 2.0f);
        float aspect = (float) sw / sh;

        class_2338 playerPos = mc.field_1724.method_24515();
        int radius = Math.max(1, Math.min(cfg.furnaceRadius, SERVER_RADIUS_HARDCAP));
        int r2 = radius * radius;

        String dim = dimId(mc);
        Set<Long> markedSet = null;
        if (cfg.furnaceOnlyMarked) {
            markedSet = getMarkedSetForDim(cfg, dim);
            if (markedSet.isEmpty()) return;
        }

        List<ScreenEntry> visible = new ArrayList<>();

        long now = System.currentTimeMillis();

        for (HudFurnace f : CACHE.values()) {
            if (cfg.furnaceOnlyMarked) {
                // Marks are compared in the packed long form (method_10063), the same form
                // getMarkedSetForDim produces.
                if (markedSet == null || !markedSet.contains(f.pos.method_10063())) {
                    continue;
                }
            }

            int dx = f.pos.method_10263() - playerPos.method_10263();
            int dy = f.pos.method_10264() - playerPos.method_10264();
            int dz = f.pos.method_10260() - playerPos.method_10260();
            // The distance is measured from the player's block position, not the camera, and is
            // kept for sorting and distance scaling.
            int dist2 = dx * dx + dy * dy + dz * dz;
            if (dist2 > r2) continue;

            class_2680 bs = mc.field_1687.method_8320(f.pos);
            // If the block state has no class_2383.field_11177 property, the fixed default
            // direction is used.
            class_2350 facing = class_2350.field_11043;
            if (bs.method_28498(class_2383.field_11177)) {
                facing = bs.method_11654(class_2383.field_11177);
            }
            class_243 center = new class_243(f.pos.method_10263() + 0.5, f.pos.method_10264() + 0.5, f.pos.method_10260() + 0.5);

            // Front-only mode needs the camera in front of the furnace: the dot product of the
            // horizontal facing vector with center→camera must exceed 0.05. It is skipped when
            // labels rotate toward the player.
            if (cfg.furnaceHudFrontOnly && !cfg.furnaceHudRotateHud) {
                class_243 faceVec = new class_243(facing.method_10148(), 0.0, facing.method_10165());
                class_243 toCam = camPos.method_1020(center);
                if (toCam.method_1026(faceVec) <= 0.05) continue;
            }

            // In rotate mode the label sits on the side of the furnace facing the player's eye;
            // otherwise it sits on the facing side.
            class_243 refPos = cfg.furnaceHudRotateHud ? mc.field_1724.method_5836(1.0f) : camPos;
            class_243 hudDir = cfg.furnaceHudRotateHud
                    ? directionToCameraXZ(center, refPos, facing)
                    : new class_243(facing.method_10148(), 0.0, facing.method_10165());
            class_243 right = rightFromDir(hudDir);

            // The label anchor is 0.55 blocks out from the block center along hudDir, plus config
            // offsets, and 1.25 above the block's lower y. For a furnace at y=64 with zero
            // offsets, the anchor is at y=65.25.
            double forward = 0.55 + cfg.furnaceHudOffsetX;
            double side = cfg.furnaceHudOffsetZ;
            double up = 1.25 + cfg.furnaceHudOffsetY;

            class_243 world = new class_243(
                    center.field_1352 + hudDir.field_1352 * forward + right.field_1352 * side,
                    f.pos.method_10264() + up,
                    center.field_1350 + hudDir.field_1350 * forward + right.field_1350 * side
            );

            // The ray goes from the camera to the label anchor. Hits on the furnace itself do not
            // block the label.
            if (!cfg.furnaceHudShowThroughWalls) {
                if (isBlocked(mc, camPos, world, f.pos)) {
                    continue;
                }
            }

            // Returns null when the anchor is behind the camera or far outside the view, and such
            // furnaces get no label.
            ScreenPos sp = worldToScreen(world, camPos, camRot, tanHalfFov, aspect, sw, sh);
            if (sp == null) continue;

            visible.add(new ScreenEntry(f, sp.x, sp.y, dist2));
        }

        // Sorting nearest first means the MAX_LABELS cap keeps the closest furnaces.
        visible.sort(Comparator.comparingInt(a -> a.dist2));

        int drawn = 0;
        final int green = 0xFF55FF55;
        final int red   = 0xFFFF5555;
        // Text is forced opaque. The background takes its alpha from the low 8 bits of the config
        // value; alpha 128 with color 0x000000 gives 0x80000000.
        final int textColor = 0xFF000000 | (cfg.furnaceHudTextColor & 0x00FFFFFF);
        final int bg = ((cfg.furnaceHudBackgroundAlpha & 0xFF) << 24) | (cfg.furnaceHudBackgroundColor & 0x00FFFFFF);
        final int pad = 5;
        final int iconSize = 16;
        final int iconGap = 6;
        final int lineH = 18;

        for (ScreenEntry se : visible) {
            if (drawn >= MAX_LABELS) break;

            HudFurnace f = se.f;

            // Dynamische Berechnung für Total-Zeit (auf Ofenlaufzeit) - Countdown seit dem letzten Update
            int displayTotalBurn = f.totalBurnTicks;

            // Brennt aktuell: Total runterzählen
            if (f.lit && f.totalBurnTicks > 0) {
                long elapsedMs = now - f.lastUpdateMs;
                int elapsedTicks = (int)(elapsedMs / 50L);
                // With 1200 burn ticks received 10 s ago, 200 ticks have passed, so 1000 ticks
                // remain and "50s" is shown.
                displayTotalBurn = Math.max(0, f.totalBurnTicks - elapsedTicks);
            }

            String status = f.lit ? "BRENNT" : "AUS";
            String total = formatTicksAsTime(displayTotalBurn);

            int displayCookTime = f.cookTime;
            int cookTotal = Math.max(1, f.cookTotal);

            int elapsedTicks = 0;
            if (f.lit) {
                long elapsedMs = now - f.lastUpdateMs;
                elapsedTicks = (int)(elapsedMs / 50L); // ms in ticks (20 TPS)
                // A negative elapsed time, e.g. after the system clock moves back, is treated as
                // none.
                if (elapsedTicks < 0) elapsedTicks = 0;
            }

            // Custom-Tier Speedup miteinrechnen (für custom fuels)
            double speedMult = 1.0;
            CustomFuelTierResolver.Tier tier = CustomFuelTierResolver.resolveTierKey(f.tierKey);
            // The tier speed multiplier is floored at 0.1, and stays 1.0 when the tier key does
            // not resolve.
            if (tier != null) speedMult = Math.max(0.1, tier.speedMult());

            // speedMult nur anwenden, wenn cookTotal wie eine Vanilla-Kochzeit aussieht.
            boolean looksVanillaTotal = (cookTotal >= 80); // normale Smelts sind 200, Blasting ~100
            double effectiveSpeed = looksVanillaTotal ? speedMult : 1.0;

            // Cook progress is extrapolated only while lit with input. Once it reaches cookTotal
            // it wraps, as if the next item had started. With cookTime 150, cookTotal 200 and 60
            // elapsed ticks at speed 1: 150+60=210, and 210 % 200 = 10, which shows 5%.
            if (f.lit && f.inputCount > 0 && elapsedTicks > 0) {
                int add = (int) Math.round(elapsedTicks * effectiveSpeed);
                displayCookTime = f.cookTime + add;
                if (displayCookTime >= cookTotal) {
                    displayCookTime = displayCookTime % cookTotal;
                }
            }

            int pct = (int) Math.round((displayCookTime * 100.0) / cookTotal);
            pct = Math.max(0, Math.min(100, pct));

            double ipm;
            // With cookTotal 200 and speed 2, ipm = 1200×2/200 = 12.0. With cookTotal 40 the speed
            // is ignored, giving 1200/40 = 30.0.
            if (looksVanillaTotal) {
                ipm = (1200.0 * effectiveSpeed) / cookTotal; // 60 sec * 20 tick = 1200
            } else {
                ipm = 1200.0 / cookTotal; // custom-cook-ticks: IPM ohne speedMult
            }
            // Locale.US fixes the decimal separator to a dot whatever the system locale.
            String ipmStr = String.format(Locale.US, "%.1f", ipm);

            String tierPretty = prettyTier(f.tierKey);

            // A blank or unknown key gives an empty stack, and the name below then falls back to
            // "-".
            class_1799 inputIcon = iconFromKey(f.inputKey);
            class_1799 fuelIcon = iconFromKey(f.fuelKey);

            class_2561 inputName = inputIcon.method_7960() ? class_2561.method_43470("-") : inputIcon.method_7964();
            class_2561 fuelName = fuelIcon.method_7960() ? class_2561.method_43470("-") : fuelIcon.method_7964();

            List<class_2561> lines = new ArrayList<>();

            class_2561 line1 = cfg.furnaceHudShowTier
                    ? class_2561.method_43470("Ofen: " + status + " | " + tierPretty)
                    : class_2561.method_43470("Ofen: " + status);
            lines.add(line1);

            StringBuilder second = new StringBuilder();
            if (cfg.furnaceHudShowTotalTime) {
                second.append("Total: ").append(total).append(" | ");
            }
            if (cfg.furnaceHudShowProgress) {
                second.append(pct).append("% | ");
            }
            if (cfg.furnaceHudShowItemsPerMinute) {
                second.append(ipmStr).append(" items/min");
            }
            // The second line is omitted only when progress, total time and items per minute are
            // all disabled.
            class_2561 line2 = class_2561.method_43470(second.toString().trim());
            if (!line2.getString().isBlank()) {
                lines.add(line2);
            }

            // line3 and line4 are kept as variables because the draw loop finds their rows by
            // identity (ln == line3) to place the item icons.
            class_2561 line3 = class_2561.method_43473();
            if (cfg.furnaceHudShowInput) {
                line3 = (f.inputKey == null || f.inputKey.isBlank())
                        ? class_2561.method_43470("Input: -")
                        : class_2561.method_43470("Input: ").method_10852(inputName).method_10852(class_2561.method_43470(" x" + f.inputCount));
                lines.add(line3);
            }

            class_2561 line4 = class_2561.method_43473();
            if (cfg.furnaceHudShowFuel) {
                line4 = (f.fuelKey == null || f.fuelKey.isBlank())
                        ? class_2561.method_43470("Fuel: -")
                        : class_2561.method_43470("Fuel: ").method_10852(fuelName).method_10852(class_2561.method_43470(" x" + f.fuelCount));
                lines.add(line4);
            }

            if (lines.isEmpty()) continue;

            int textMax = 0;
            for (class_2561 t : lines) textMax = Math.max(textMax, font.method_27525(t));
            // Width is the padding on both sides plus the icon column, the gap and the widest
            // text. With textMax 100 that is 10+16+6+100 = 132. Height with four lines is 5+72+5 =
            // 82.
            int boxW = pad * 2 + iconSize + iconGap + textMax;
            int boxH = pad + (lines.size() * lineH) + pad;

            int cx = se.sx;
            // This works out to sy - 10, so the box top sits 10 px above the projected anchor.
            int y1 = se.sy - 18 + SCREEN_Y_OFFSET - 4;

            float baseScale = cfg.furnaceHudScale;
            float scale = baseScale;
            // The shrink factor falls linearly from 1.0 at distance 0 to 0.65 at the radius, with
            // a floor of 0.5. At base 1.0, distance 5 and radius 10 the scale is 0.825.
            if (cfg.furnaceHudScaleWithDistance) {
                float dist = (float) Math.sqrt(se.dist2);
                float t = Math.min(1.0f, dist / Math.max(1, radius));
                float shrink = 1.0f - (0.35f * t);
                scale = baseScale * shrink;
                if (scale < 0.5f) scale = 0.5f;
            }
            int scaledW = (int)(boxW * scale);
            int scaledH = (int)(boxH * scale);
            int visLeft = cx - scaledW / 2;
            int visTop = (int)(y1 + boxH/2f - scaledH/2f);
            int visRight = visLeft + scaledW;
            int visBottom = visTop + scaledH;
            // Culling uses the scaled box centered on the same pivot as the transform, so boxes
            // that would land fully off screen are skipped before any drawing.
            if (visRight < 0 || visLeft > sw || visBottom < 0 || visTop > sh) continue;

            Matrix3x2fStack pose = gg.method_51448();
            // The matrix is pushed only when the scale really differs from 1. Translating to the
            // pivot, scaling and translating back keeps the box center fixed while it shrinks or
            // grows.
            boolean scaled = Math.abs(scale - 1.0f) > 0.001f;
            if (scaled) {
                float pivotX = cx;
                float pivotY = y1 + boxH/2f;
                pose.pushMatrix();
                pose.translate(pivotX, pivotY);
                pose.scale(scale, scale);
                pose.translate(-pivotX, -pivotY);
            }

            gg.method_25294(cx - boxW / 2, y1, cx + boxW / 2, y1 + boxH, bg);
            int x1 = (cx - boxW / 2);
            int baseX = x1 + pad;
            int textX = baseX + iconSize + iconGap;
            int rowY = y1 + pad;
            for (int i = 0; i < lines.size(); i++) {
                class_2561 ln = lines.get(i);
                int col = textColor;
                // The status line is green when lit and red otherwise; the other lines use the
                // configured text color.
                if (i == 0) col = f.lit ? green : red;
                gg.method_51439(font, ln, textX, rowY + 4, col, true);
                // An icon is drawn on the row holding the exact line3 or line4 object, with the
                // item and then its overlay decoration, one pixel below the row top.
                if (cfg.furnaceHudShowInput && ln == line3 && !inputIcon.method_7960()) {
                    gg.method_51427(inputIcon, baseX, rowY + 1);
                    gg.method_51431(font, inputIcon, baseX, rowY + 1);
                }
                if (cfg.furnaceHudShowFuel && ln == line4 && !fuelIcon.method_7960()) {
                    gg.method_51427(fuelIcon, baseX, rowY + 1);
                    gg.method_51431(font, fuelIcon, baseX, rowY + 1);
                }
                rowY += lineH;
            }
            // Pops only when a push happened, keeping the pose stack balanced for each label.
            if (scaled) {
                pose.popMatrix();
            }

            drawn++;
        }
    }

    /**
     * Builds "dim;x;y;z", or "" when the dimension or position is missing, which makes
     * normalizeMarkKey reject it.
     */
    private static String markKey(String dim, class_2338 pos) {
        if (dim == null || dim.isBlank() || pos == null) return "";
        return dim + ";" + pos.method_10263() + ";" + pos.method_10264() + ";" + pos.method_10260();
    }

    /**
     * Returns the canonical "id;x;y;z" form, or "" for anything malformed. split with limit -1
     * keeps empty trailing fields, so "a;1;2;" has four parts and then fails the integer parse.
     * The dimension must parse through class_2960.method_12829 and is rewritten in its toString
     * form, and whitespace around each part is dropped.
     */
    private static String normalizeMarkKey(String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        if (s.isEmpty()) return "";
        String[] p = s.split(";", -1);
        if (p.length != 4) return "";
        String dim = p[0].trim();
        class_2960 id = class_2960.method_12829(dim);
        if (id == null) return "";
        try {
            int x = Integer.parseInt(p[1].trim());
            int y = Integer.parseInt(p[2].trim());
            int z = Integer.parseInt(p[3].trim());
            return id.toString() + ";" + x + ";" + y + ";" + z;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Tries the accessors location, getValue and value on the world's key by reflection. If none
     * works, it parses the text between the last '/' and the last ']' of toString; for example
     * "ResourceKey[minecraft:dimension / minecraft:the_nether]" gives "minecraft:the_nether". The
     * result must equal the normalized dimension in marks exactly, because getMarkedSetForDim
     * compares with equals.
     */
    private static String dimId(class_310 mc) {
        if (mc == null || mc.field_1687 == null) return "";
        Object key = mc.field_1687.method_27983();
        if (key == null) return "";

        class_2960 id = invokeNoArg(key, "location", class_2960.class);
        if (id != null) return id.toString();

        id = invokeNoArg(key, "getValue", class_2960.class);
        if (id != null) return id.toString();

        id = invokeNoArg(key, "value", class_2960.class);
        if (id != null) return id.toString();

        String s = key.toString();
        int slash = s.lastIndexOf('/');
        int end = s.lastIndexOf(']');
        if (slash >= 0 && end > slash) {
            String cand = s.substring(slash + 1, end).trim();
            class_2960 candId = class_2960.method_12829(cand);
            if (candId != null) return candId.toString();
        }

        class_2960 candId = class_2960.method_12829(s);
        return candId != null ? candId.toString() : s;
    }

    /**
     * Rebuilt on every call, once per request interval and once per rendered frame. It returns
     * packed positions for the marks whose normalized dimension equals dim, and an empty set when
     * the config or dim is missing.
     */
    private static Set<Long> getMarkedSetForDim(HeroBlocksConfig cfg, String dim) {
        Set<Long> out = new HashSet<>();
        if (cfg == null || cfg.furnaceMarked == null) return out;
        if (dim == null || dim.isBlank()) return out;

        for (String s : cfg.furnaceMarked) {
            String norm = normalizeMarkKey(s);
            if (norm.isEmpty()) continue;

            String[] p = norm.split(";", -1);
            if (p.length != 4) continue;
            if (!p[0].equals(dim)) continue;

            try {
                int x = Integer.parseInt(p[1]);
                int y = Integer.parseInt(p[2]);
                int z = Integer.parseInt(p[3]);
                out.add(new class_2338(x, y, z).method_10063());
            } catch (Exception ignored) {}
        }

        return out;
    }

    /**
     * Returns true only when the ray hits a block other than the furnace. A miss, a hit on the
     * furnace, or an exception all count as not blocked.
     */
    private static boolean isBlocked(class_310 mc, class_243 camPos, class_243 world, class_2338 furnacePos) {
        try {
            class_3965 hit = mc.field_1687.method_17742(new class_3959(camPos, world, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724));
            if (hit.method_17783() == class_239.class_240.field_1333) return false;
            class_2338 hitPos = hit.method_17777();
            return !hitPos.equals(furnacePos);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns the unit horizontal vector from the block center toward refPos. When refPos is
     * within 1e-4 horizontally, as when the player stands directly above, the facing is used
     * instead.
     */
    private static class_243 directionToCameraXZ(class_243 center, class_243 refPos, class_2350 fallbackFacing) {
        class_243 v = refPos.method_1020(center);
        v = new class_243(v.field_1352, 0.0, v.field_1350);
        double len = v.method_1033();
        if (len < 1e-4) return new class_243(fallbackFacing.method_10148(), 0.0, fallbackFacing.method_10165());
        return v.method_1021(1.0 / len);
    }

    /**
     * Rotates a horizontal direction 90° in the x/z plane, (x, z) → (-z, x), keeping its length;
     * (1,0,0) becomes (0,0,1).
     */
    private static class_243 rightFromDir(class_243 dir) {
        return new class_243(-dir.field_1350, 0.0, dir.field_1352);
    }

    /**
     * The key must parse as an id and be found through class_7923.field_41178. A missing entry, a
     * lookup that throws, or the result class_1802.field_8162 all give class_1799.field_8037,
     * which render treats as having no icon.
     */
    private static class_1799 iconFromKey(String key) {
        if (key == null || key.isBlank()) return class_1799.field_8037;
        class_2960 id = class_2960.method_12829(key);
        if (id == null) return class_1799.field_8037;

        class_1792 item;
        try {
            item = class_7923.field_41178.method_17966(id).orElse(class_1802.field_8162);
        } catch (Throwable t) {
            item = class_1802.field_8162;
        }

        if (item == class_1802.field_8162) return class_1799.field_8037;
        return new class_1799(item, 1);
    }

    /**
     * A key starting with "tier_" in any case loses that prefix and is uppercased: "tier_gold"
     * shows as "Tier: GOLD". Other keys are shown as given.
     */
    private static String prettyTier(String tierKey) {
        if (tierKey == null || tierKey.isBlank()) return "Tier: -";
        String up = tierKey.toUpperCase(Locale.ROOT).trim();
        if (up.startsWith("TIER_")) {
            return "Tier: " + up.substring("TIER_".length());
        }
        return "Tier: " + tierKey;
    }

    /**
     * Rotates the camera-relative vector by the conjugate of the camera rotation, its inverse for
     * a unit quaternion, so the camera looks along -z. Points with z ≥ -0.05 are rejected. After
     * the perspective divide, up to ±1.2 is allowed so labels near the edges are still placed and
     * culled later by their box. The y axis is flipped for screen space; nx = ny = 0 maps to
     * (sw/2, sh/2).
     */
    private static ScreenPos worldToScreen(class_243 worldPos, class_243 camPos, Quaternionf camRot, float tanHalfFov, float aspect, int sw, int sh) {
        Vector3f rel = new Vector3f(
                (float)(worldPos.field_1352 - camPos.field_1352),
                (float)(worldPos.field_1351 - camPos.field_1351),
                (float)(worldPos.field_1350 - camPos.field_1350)
        );

        Quaternionf inv = new Quaternionf(camRot).conjugate();
        rel.rotate(inv);

        float z = rel.z;
        if (z >= -0.05f) return null;

        float nx = (rel.x / (-z)) / (tanHalfFov * aspect);
        float ny = (rel.y / (-z)) / (tanHalfFov);

        if (nx < -1.2f || nx > 1.2f || ny < -1.2f || ny > 1.2f) return null;

        int sx = (int)((nx + 1.0f) * 0.5f * sw);
        int sy = (int)((1.0f - ny) * 0.5f * sh);
        return new ScreenPos(sx, sy);
    }

    @Environment(EnvType.CLIENT)
    private record ScreenPos(int x, int y) {}

    @Environment(EnvType.CLIENT)
    private static class ScreenEntry {
        /**
         * sx/sy are the projected anchor in screen pixels; dist2 is the squared block distance to
         * the player, used for sorting and distance scaling.
         */
        final HudFurnace f;
        final int sx, sy, dist2;
        private ScreenEntry(HudFurnace f, int sx, int sy, int dist2) {
            this.f = f;
            this.sx = sx;
            this.sy = sy;
            this.dist2 = dist2;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class HudFurnace {
        final class_2338 pos;
        final boolean lit;
        final int totalBurnTicks;
        final int cookTime;
        final int cookTotal;

        final String fuelKey;
        final int fuelCount;

        final String tierKey;

        final String inputKey;
        final int inputCount;

        final long lastUpdateMs;

        private HudFurnace(class_2338 pos, boolean lit, int totalBurnTicks, int cookTime, int cookTotal, String fuelKey, int fuelCount, String tierKey, String inputKey, int inputCount, long lastUpdateMs) {
            this.pos = pos;
            this.lit = lit;
            this.totalBurnTicks = totalBurnTicks;
            this.cookTime = cookTime;
            this.cookTotal = cookTotal;
            this.fuelKey = fuelKey;
            this.fuelCount = fuelCount;
            this.tierKey = tierKey;
            this.inputKey = inputKey;
            this.inputCount = inputCount;
            this.lastUpdateMs = lastUpdateMs;
        }
    }

    /**
     * Assumes 20 ticks per second and drops seconds once hours appear. 90000 ticks = 4500 s gives
     * "1h 15m", and 1300 ticks = 65 s gives "1m 5s".
     */
    private static String formatTicksAsTime(int ticks) {
        if (ticks <= 0) return "0s";
        int sec = ticks / 20;
        int h = sec / 3600;
        int m = (sec % 3600) / 60;
        int s = sec % 60;
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return m + "m " + s + "s";
        return s + "s";
    }

    /**
     * Tries getPosition and getPos first. It then calls every no-argument public method, then
     * every declared method, that returns a class_243, and keeps the value closest to the player's
     * eye. The eye itself is the fallback.
     */
    private static class_243 getCameraPosCompat(class_310 mc, class_4184 cam) {
        class_243 eye = (mc != null && mc.field_1724 != null) ? mc.field_1724.method_5836(1.0f) : class_243.field_1353;
        if (cam == null) return eye;

        class_243 v = invokeNoArg(cam, "getPosition", class_243.class);
        if (v != null) return v;

        v = invokeNoArg(cam, "getPos", class_243.class);
        if (v != null) return v;

        class_243 best = null;
        double bestD2 = Double.POSITIVE_INFINITY;
        for (Method m : cam.getClass().getMethods()) {
            if (m.getParameterCount() != 0) continue;
            if (!class_243.class.isAssignableFrom(m.getReturnType())) continue;
            try {
                Object r = m.invoke(cam);
                if (r instanceof class_243 cand) {
                    double d2 = cand.method_1025(eye);
                    if (Double.isFinite(d2) && d2 < bestD2) {
                        bestD2 = d2;
                        best = cand;
                    }
                }
            } catch (Throwable ignored) {}
        }

        for (Method m : cam.getClass().getDeclaredMethods()) {
            if (m.getParameterCount() != 0) continue;
            if (!class_243.class.isAssignableFrom(m.getReturnType())) continue;
            try {
                m.setAccessible(true);
                Object r = m.invoke(cam);
                if (r instanceof class_243 cand) {
                    double d2 = cand.method_1025(eye);
                    if (Double.isFinite(d2) && d2 < bestD2) {
                        bestD2 = d2;
                        best = cand;
                    }
                }
            } catch (Throwable ignored) {}
        }

        return best != null ? best : eye;
    }

    /**
     * Tries getRotation and rotation first, then scans zero-argument methods returning Quaternionf
     * and keeps the one whose forward (-z) direction best matches the player's look vector.
     * Results are copied before they are returned. The fallback rotates -z onto the look vector.
     */
    private static Quaternionf getCameraRotCompat(class_310 mc, class_4184 cam) {
        class_243 lookV = (mc != null && mc.field_1724 != null) ? mc.field_1724.method_5720() : new class_243(0, 0, -1);
        Vector3f look = new Vector3f((float)lookV.field_1352, (float)lookV.field_1351, (float)lookV.field_1350);
        // A near-zero look vector is replaced by -z so normalize never divides by zero.
        if (look.lengthSquared() < 1.0e-6f) look.set(0, 0, -1);
        look.normalize();

        if (cam == null) {
            return new Quaternionf().rotateTo(new Vector3f(0,0,-1), look);
        }

        Quaternionf q = invokeNoArg(cam, "getRotation", Quaternionf.class);
        if (q != null) return new Quaternionf(q);

        q = invokeNoArg(cam, "rotation", Quaternionf.class);
        if (q != null) return new Quaternionf(q);

        Quaternionf best = null;
        float bestDot = -999f;

        // Scores a candidate as the dot product of its rotated forward vector with the look
        // direction, so 1.0 means perfectly aligned. A failure scores -999.
        Function<Quaternionf, Float> score = (rotation) -> {
            try {
                Vector3f forward = new Vector3f(0, 0, -1).rotate(rotation).normalize();
                return forward.dot(look);
            } catch (Throwable t) {
                return -999f;
            }
        };

        for (Method m : cam.getClass().getMethods()) {
            if (m.getParameterCount() != 0) continue;
            if (!Quaternionf.class.isAssignableFrom(m.getReturnType())) continue;
            try {
                Object r = m.invoke(cam);
                if (r instanceof Quaternionf cand) {
                    float dot = score.apply(cand);
                    if (dot > bestDot) {
                        bestDot = dot;
                        best = new Quaternionf(cand);
                    }
                }
            } catch (Throwable ignored) {}
        }

        for (Method m : cam.getClass().getDeclaredMethods()) {
            if (m.getParameterCount() != 0) continue;
            if (!Quaternionf.class.isAssignableFrom(m.getReturnType())) continue;
            try {
                m.setAccessible(true);
                Object r = m.invoke(cam);
                if (r instanceof Quaternionf cand) {
                    float dot = score.apply(cand);
                    if (dot > bestDot) {
                        bestDot = dot;
                        best = new Quaternionf(cand);
                    }
                }
            } catch (Throwable ignored) {}
        }

        return best != null ? best : new Quaternionf().rotateTo(new Vector3f(0,0,-1), look);
    }

    /**
     * A public method, including inherited ones, is looked up first. Failing that, a declared
     * method on the exact runtime class is tried and made accessible. The result is returned only
     * if it is an instance of ret; any failure or mismatch gives null.
     */
    @SuppressWarnings("unchecked")
    private static <T> T invokeNoArg(Object obj, String name, Class<T> ret) {
        if (obj == null) return null;
        try {
            Method m;
            try {
                m = obj.getClass().getMethod(name);
            } catch (NoSuchMethodException ignored) {
                m = obj.getClass().getDeclaredMethod(name);
                m.setAccessible(true);
            }
            Object r = m.invoke(obj);
            if (ret.isInstance(r)) return (T) r;
            return null;
        } catch (Throwable t) {
            return null;
        }
    }
}
