/*
 * Draws a client-side HUD box that lists the player's daily and weekly quests, using data the
 * server sends on request. clientTick sends a request packet every 40 qualifying ticks. The static
 * updateFromServer hands the reply entries to the shared DATA holder. renderHud reads DATA on each
 * frame and shows a loading hint when data is missing or older than 30 seconds. Otherwise it
 * filters and sorts the entries and draws up to five wrapped lines per quest: main, step,
 * progress, biome and rewards. Step, biome and reward text can hold [[t:KEY]] markers, which are
 * resolved through language keys, item and block registries, and a reflective numeric-biome
 * lookup; older step strings have their pipe or parenthesised biome and reward parts split out.
 */
package de.quasarix.feature.quests;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;
import de.quasarix.network.QuestOverlayPayload;
import de.quasarix.network.QuestOverlayRequestPayload;
import de.quasarix.util.HudBackground;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

/**
 * Client-Overlay für tägliche / wöchentliche Quests.
 *
 * Zeigt Titel + AKTUELLEN Step und rendert optional [[t:...]] Marker, die
 * am Client zu übersetzten Komponenten werden (Item/Biome).
 */
@Environment(EnvType.CLIENT)
public final class QuestOverlayFeature {

    /**
     * Static so that the static network callback and the per-instance render path read and write
     * the same entries and timestamp.
     */
    private static final QuestOverlayData DATA = new QuestOverlayData();

    // Request-Intervall (Ticks). 40 Ticks ~ 2 Sekunden
    private static final int REQUEST_INTERVAL_TICKS = 40;

    // Wie lange gelten Einträge als "frisch" (danach Ladehinweis)
    private static final long DATA_EXPIRE_MS = 30_000L;

    /**
     * Counts only ticks that pass the player and config checks, so while the overlay is disabled
     * no requests go out and the count does not advance.
     */
    private int tickCounter = 0;

    /**
     * Static entry point for the network handler; renderHud judges freshness from
     * DATA.getLastUpdateMs, so each call here restarts the 30-second window.
     */
    public static void updateFromServer(java.util.List<QuestOverlayPayload.Entry> entries) {
        DATA.update(entries);
    }

    /**
     * Requests are paced, not driven by replies: at 20 ticks per second the 40th, 80th and later
     * qualifying ticks each send one request, whether or not earlier replies arrived.
     */
    public void clientTick(class_310 client) {
        if (client == null || client.field_1724 == null) return;

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        if (!cfg.enabled || !cfg.questsOverlayEnabled) return;

        tickCounter++;
        if (tickCounter % REQUEST_INTERVAL_TICKS != 0) return;

        ClientPlayNetworking.send(new QuestOverlayRequestPayload());
    }

    /**
     * Builds the whole overlay each frame in a fixed order: background, clip region and pose
     * transform, header, then per-quest lines, and finally pose and clip teardown on either exit
     * path.
     */
    public void renderHud(class_332 gg, class_9779 deltaTracker) {
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        if (!cfg.enabled || !cfg.questsOverlayEnabled) return;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1772 == null) return;

        // A last-update value of 0 means nothing has arrived yet, so the entries count as stale no
        // matter what age works out to.
        long age = System.currentTimeMillis() - DATA.getLastUpdateMs();
        boolean stale = DATA.getLastUpdateMs() == 0 || age > DATA_EXPIRE_MS;

        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();

        // Box size is a config fraction of the scaled screen, for example 0.25 × 800 = 200 wide,
        // then clamped to at least 140×70 and at most the screen size.
        int w = (int)Math.round(cfg.questsHudW * sw);
        int h = (int)Math.round(cfg.questsHudH * sh);

        // The lower bound wins on small screens: with sw = 120 the width becomes 140, and the
        // later x clamp then pins x to 0.
        w = Math.max(140, Math.min(sw, w));
        h = Math.max(70, Math.min(sh, h));

        // Position is also a screen fraction and is clamped so the box stays on screen, for
        // example x fraction 0.9 × 800 = 720 with w = 200 becomes 600.
        int x = (int)Math.round(cfg.questsHudX * sw);
        int y = (int)Math.round(cfg.questsHudY * sh);

        x = Math.max(0, Math.min(sw - w, x));
        y = Math.max(0, Math.min(sh - h, y));

        // UI Config
        int textCol = (cfg.questsHudTextColor & 0x00FFFFFF) | 0xFF000000;

        // Text scale is kept within 0.5 to 2.0, which keeps the padding and limit divisions below
        // within sane pixel ranges.
        float scale = cfg.questsHudTextScale;
        if (scale < 0.5f) scale = 0.5f;
        if (scale > 2.0f) scale = 2.0f;
        final int padPx = 6;

        // Bold-Flags
        final boolean boldText = cfg.questsHudTextBold;
        final boolean boldAmount = cfg.questsHudAmountBold;
        final boolean boldVariable = cfg.questsHudVariableBold;
        final boolean boldProgress = cfg.questsHudProgressBold;

        // IMPORTANT: Always reset scissor state (DrawContext keeps a scissor stack).
        HudBackground.draw(gg, x, y, w, h, cfg.questsHudBackgroundColor, cfg.questsHudBackgroundAlpha);
        // Font is read after the background is drawn; the null checks above guarantee it exists
        // here.
        class_327 font = mc.field_1772;

        // Restricts drawing to the box; every return path after this point must undo it with
        // method_44380 and pop the pose, as both exits do.
        gg.method_44379(x, y, x + w, y + h);
        Matrix3x2fStack pose = gg.method_51448();
        pose.pushMatrix();
        pose.translate(x, y);
        // After translate and scale, all later coordinates are box-local and in scaled units,
        // which is why pad and the limits are divided by scale.
        pose.scale(scale, scale);

        // Example: at scale 2 with h = 70, pad = max(2, 3) = 3 and maxY = floor(64 / 2) = 32; at
        // scale 0.5 the same box gives pad 12 and maxY 128.
        int pad = Math.max(2, (int)Math.floor(padPx / scale));
        int maxY = (int)Math.floor((h - padPx) / scale);
        int maxX = (int)Math.floor((w - padPx) / scale);
        int cy = pad;

        // Colors for sub-lines
        int amountCol = (cfg.questsHudAmountColor & 0x00FFFFFF) | 0xFF000000;
        int variableCol = (cfg.questsHudVariableColor & 0x00FFFFFF) | 0xFF000000;
        int progressCol = (cfg.questsHudProgressColor & 0x00FFFFFF) | 0xFF000000;

        // Sub-line toggles
        final boolean showTitleCfg = cfg.questsHudShowTitle;
        final boolean showDescCfg = cfg.questsHudShowDescription;
        final boolean showProgLineCfg = cfg.questsHudShowProgressLine;
        final boolean showStepCounterCfg = cfg.questsHudShowStepCounter;
        final boolean showBiomeCfg = cfg.questsHudShowBiome;
        final boolean showRewardsCfg = cfg.questsHudShowRewards;

        // Sub-line colors
        final int biomeCol = (cfg.questsHudBiomeColor & 0x00FFFFFF) | 0xFF000000;
        final int rewardCol = (cfg.questsHudRewardColor & 0x00FFFFFF) | 0xFF000000;

        final boolean boldBiome = cfg.questsHudBiomeBold;
        final boolean boldReward = cfg.questsHudRewardBold;

        // The header is the only line drawn with a shadow; every quest line passes false.
        cy = drawWrapped(font, gg,
                class_2561.method_43470("Quests").method_27696(st(textCol, boldText)),
                pad, cy, textCol, maxX - pad * 2, maxY, true);
        cy += 2;

        // filterEntries returns a fresh ArrayList whenever it has entries, and the empty case
        // returns early below, so the in-place sort never touches an immutable List.of().
        List<QuestOverlayPayload.Entry> entries = stale ? List.of() : filterEntries(cfg, DATA.getEntries());
        if (entries.isEmpty()) {
            cy = drawWrapped(font, gg,
                    class_2561.method_43470(stale ? "Questdaten laden..." : "Keine Quests aktiv").method_27696(st(textCol, boldText)),
                    pad, cy, textCol, maxX - pad * 2, maxY, false);
            pose.popMatrix();
            gg.method_44380();
            return;
        }

        // Orders by kind ascending, then slot, so all quests of one kind appear together in slot
        // order.
        entries.sort(Comparator
                .comparingInt(QuestOverlayPayload.Entry::kind)
                .thenComparingInt(QuestOverlayPayload.Entry::slot));

        for (QuestOverlayPayload.Entry e : entries) {
            // Stops before any quest whose first line would no longer fit; the same 10-pixel check
            // follows each drawn line, so a quest can be cut off partway.
            if (cy + 10 >= maxY) break;

            // kind 1 = weekly
            boolean weekly = e.kind() == 1;
            // Only kind 1 gets the W prefix; any other kind value is shown as daily, for example
            // kind 1 slot 2 gives "W2" and kind 0 slot 3 gives "D3".
            String prefix = weekly ? ("W" + e.slot()) : ("D" + e.slot());

            String title = sanitize(e.title());
            // IMPORTANT: stepName may still be a legacy single-line format like:
            //   "Attacke 800 Untoter (Biome: ...) (Belohnung: ...)"
            // Some quest defs also embed pipes like:
            //   "Attacke 800 Untoter | Biome: ... | Belohnung: ..."
            // We split these off for separate display lines.
            String step = sanitize(e.stepName());
            // With both title and step blank, step stays blank and the step line shows only its
            // prefix.
            if (step.isBlank()) step = title; // fallback

            // Parse legacy pipe segments (if present)
            String legacyBiome = extractLegacyPipeValue(step, "biome");
            if (legacyBiome.isBlank()) legacyBiome = extractLegacyParenValue(step, "biome");
            String legacyReward = extractLegacyPipeValue(step, "reward");
            if (legacyReward.isBlank()) legacyReward = extractLegacyParenValue(step, "reward");
            step = stripLegacyPipeSegments(step);
            step = stripLegacyParenSegments(step);

            // If step still contains an appended "(...)" segment, strip it for display
            // (safe: only removes trailing parentheses).
            step = step.replaceAll("\\s*\\([^)]*\\)\\s*$", "").trim();

            // Progress numbers
            int req = Math.max(1, e.required());
            int prog = Math.max(0, Math.min(req, e.progress()));
            int pct = (int)Math.round((prog * 100.0) / req);
            pct = Math.max(0, Math.min(100, pct));

            // Should we print the head line? (only if title differs and not disabled)
            boolean titleDiffers = (!title.isBlank()) && (!title.equalsIgnoreCase(step));

            // 1) Main line (prefix + Title or NextStep)
            String stepCounter = "";
            // The counter appears only for multi-step quests; current and total are raised to at
            // least 1, so currentStep 0 of 3 shows " [1/3]".
            if (showStepCounterCfg) {
                int curStep = Math.max(1, e.currentStep());
                int totalSteps = Math.max(1, e.totalSteps());
                if (totalSteps > 1) {
                    stepCounter = " [" + curStep + "/" + totalSteps + "]";
                }
            }
            boolean printedMainLine = false;

            // Across all four combinations of the title and description toggles, each quest gets
            // exactly one line carrying its [W/D] prefix, provided space remains.
            if (showTitleCfg) {
                String main = (!title.isBlank() ? title : step);
                String line = "[" + prefix + "] " + main + stepCounter;
                cy = drawWrapped(font, gg,
                        class_2561.method_43470(line).method_27696(st(textCol, boldText)),
                        pad, cy, textCol, maxX - pad * 2, maxY, false);
                printedMainLine = true;
                if (cy + 10 >= maxY) break;
            } else {
                // Title disabled: optionally show separate title line if description is enabled and it differs.
                if (titleDiffers && showDescCfg) {
                    String lineTitle = "[" + prefix + "] " + title + stepCounter;
                    cy = drawWrapped(font, gg,
                            class_2561.method_43470(lineTitle).method_27696(st(textCol, boldText)),
                            pad, cy, textCol, maxX - pad * 2, maxY, false);
                    printedMainLine = true;
                    if (cy + 10 >= maxY) break;
                }
            }

            // 2) Step line (NextStep / aktueller Step) with translation markers
            if (showDescCfg) {
                // Indent the step with three spaces when a prefixed line already stands above it;
                // otherwise the step line itself carries the prefix.
                String stepPrefix = printedMainLine ? "   " : ("[" + prefix + "] ");
                class_5250 stepComp = class_2561.method_43473();
                stepComp.method_10852(class_2561.method_43470(stepPrefix).method_27696(st(textCol, boldText)));

                // The required amount is passed as a string so that its occurrences in the step
                // text get the amount colour.
                stepComp.method_10852(buildStepComponent(step, req, textCol, amountCol, variableCol, boldText, boldAmount, boldVariable));

                cy = drawWrapped(font, gg, stepComp, pad, cy, textCol, maxX - pad * 2, maxY, false);
                if (cy + 10 >= maxY) break;
            } else {
                if (!printedMainLine) {
                    String line = "[" + prefix + "] " + (title.isBlank() ? "-" : title) + stepCounter;
                    cy = drawWrapped(font, gg,
                            class_2561.method_43470(line).method_27696(st(textCol, boldText)),
                            pad, cy, textCol, maxX - pad * 2, maxY, false);
                    if (cy + 10 >= maxY) break;
                }
            }

            // 3) Progress line
            if (showProgLineCfg) {
                class_5250 progLine = class_2561.method_43473();
                progLine.method_10852(class_2561.method_43470("   Fortschritt: ").method_27696(st(textCol, boldText)));

                progLine.method_10852(class_2561.method_43470(String.valueOf(prog)).method_27696(st(progressCol, boldProgress)));
                progLine.method_10852(class_2561.method_43470("/").method_27696(st(textCol, boldText)));
                progLine.method_10852(class_2561.method_43470(String.valueOf(req)).method_27696(st(amountCol, boldAmount)));

                progLine.method_10852(class_2561.method_43470(" (").method_27696(st(textCol, boldText)));
                progLine.method_10852(class_2561.method_43470(String.valueOf(pct)).method_27696(st(progressCol, boldProgress)));
                progLine.method_10852(class_2561.method_43470("%)").method_27696(st(textCol, boldText)));

                cy = drawWrapped(font, gg, progLine, pad, cy, textCol, maxX - pad * 2, maxY, false);
                if (cy + 10 >= maxY) break;
            }

            // 4) Biome line (wrap-fähig, übersetzbar)
            if (showBiomeCfg) {
                // Biome source precedence is the entry's own biome field, then the value parsed
                // from the step text, then "Überall".
                String rawBiome = (e.biome() == null) ? "" : sanitize(e.biome());
                if (rawBiome.isBlank()) rawBiome = legacyBiome;
                if (rawBiome.isBlank()) rawBiome = "Überall";

                class_5250 bio = class_2561.method_43473();
                bio.method_10852(class_2561.method_43470("   Biome: ").method_27696(st(textCol, boldText)));

                // Wenn der Server "Überall" liefert, nicht übersetzen (keine allbiomes Namespaces)
                if (rawBiome.equalsIgnoreCase("überall") || rawBiome.equalsIgnoreCase("all") || rawBiome.equalsIgnoreCase("*")) {
                    bio.method_10852(class_2561.method_43470("Überall").method_27696(st(biomeCol, boldBiome)));
                } else {
                    bio.method_10852(biomeDisplayComponent(rawBiome, biomeCol, boldBiome));
                }

                cy = drawWrapped(font, gg, bio, pad, cy, textCol, maxX - pad * 2, maxY, false);
                if (cy + 10 >= maxY) break;
            }

            // 5) Rewards line (wrap-fähig, übersetzbar)
            if (showRewardsCfg) {
                // Reward source precedence is the entry field, then the legacy step value.
                // Duplicate parts are removed before "Geld" is replaced as a whole word by "Mark".
                // A result that is still blank draws no reward line.
                String rawRewards = (e.rewards() == null) ? "" : sanitize(e.rewards());
                if (rawRewards.isBlank()) rawRewards = legacyReward;

                // Deduplicate rewards like "…Mark + …Mark"
                rawRewards = dedupeRewardParts(rawRewards);
                rawRewards = rawRewards.replaceAll("(?i)\\bGeld\\b", "Mark").trim();

                if (!rawRewards.isBlank()) {
                    class_5250 rew = class_2561.method_43473();
                    rew.method_10852(class_2561.method_43470("   Belohnung: ").method_27696(st(textCol, boldText)));
                    rew.method_10852(buildRewardsComponent(rawRewards, rewardCol, amountCol, boldReward, boldAmount));

                    cy = drawWrapped(font, gg, rew, pad, cy, textCol, maxX - pad * 2, maxY, false);
                    if (cy + 10 >= maxY) break;
                }
            }

            // Leerzeile zwischen Quests
            cy += 2;
        }

        pose.popMatrix();
        gg.method_44380();
    }

    /**
     * Walks the step text marker by marker. Plain stretches go to appendWithAmountHighlight and
     * each [[t:KEY]] key goes to smartTranslate in the variable colour. An unclosed marker and the
     * text after it are appended as plain text. Example with required 64: "Sammle 64
     * [[t:item.minecraft.stick]]" becomes "Sammle " in base colour, "64" in amount colour, " " in
     * base colour, then the translated stick name.
     */
    private static class_5250 buildStepComponent(String stepText, int required,
                                                       int baseCol, int amountCol,
                                                       int variableCol,
                                                       boolean boldText, boolean boldAmount, boolean boldVariable
    ) {
        String s = stepText == null ? "" : stepText;

        // Marker: [[t:KEY]] -> Translatable
        final String START = "[[t:";
        final String END = "]]";

        class_5250 out = class_2561.method_43473();

        String reqStr = String.valueOf(required);

        int i = 0;
        while (i < s.length()) {
            int st = s.indexOf(START, i);
            if (st < 0) {
                String tail = s.substring(i);
                appendWithAmountHighlight(out, tail, reqStr, baseCol, amountCol, boldText, boldAmount);
                break;
            }

            if (st > i) {
                String before = s.substring(i, st);
                appendWithAmountHighlight(out, before, reqStr, baseCol, amountCol, boldText, boldAmount);
            }

            int en = s.indexOf(END, st + START.length());
            if (en < 0) {
                String rest = s.substring(st);
                appendWithAmountHighlight(out, rest, reqStr, baseCol, amountCol, boldText, boldAmount);
                break;
            }

            String key = s.substring(st + START.length(), en);
            out.method_10852(smartTranslate(key, variableCol, boldVariable));
            i = en + END.length();
        }

        return out;
    }

    /**
     * Splits text around every occurrence of amountStr, which is matched as a plain substring and
     * not as a whole number. amountStr must be non-empty: with "" indexOf would match at idx every
     * time and the loop would never advance. Callers pass String.valueOf of an int, which is never
     * empty.
     */
    private static void appendWithAmountHighlight(class_5250 out, String text, String amountStr,
                                                  int baseCol, int amountCol,
                                                  boolean boldText, boolean boldAmount
    ) {
        if (text == null || text.isEmpty()) return;

        int idx = 0;
        while (true) {
            int f = text.indexOf(amountStr, idx);
            if (f < 0) {
                String tail = text.substring(idx);
                if (!tail.isEmpty()) {
                    out.method_10852(class_2561.method_43470(tail).method_27696(st(baseCol, boldText)));
                }
                return;
            }

            String before = text.substring(idx, f);
            if (!before.isEmpty()) {
                out.method_10852(class_2561.method_43470(before).method_27696(st(baseCol, boldText)));
            }

            out.method_10852(class_2561.method_43470(amountStr).method_27696(st(amountCol, boldAmount)));
            idx = f + amountStr.length();
        }
    }

        private static int drawWrapped(class_327 font, class_332 gg, class_2561 comp, int x, int y, int col, int width, int maxY, boolean shadow) {
        List<class_5481> wrapped = font.method_1728(comp, Math.max(10, width));
        int cy = y;
        for (class_5481 seq : wrapped) {
            if (cy + 10 >= maxY) break;
            gg.method_51430(font, seq, x, cy, col, shadow);
            cy += 10;
        }
        return cy;
    }

    /**
     * Alpha is masked off because the style colour takes RGB only; the style starts from an empty
     * base with just colour and bold set.
     */
    private static class_2583 st(int argb, boolean bold) {
        int rgb = argb & 0x00FFFFFF;
        return class_2583.field_24360.method_36139(rgb).method_10982(bold);
    }

    /**
     * Null and completed entries are dropped. Daily slots 1 to 3 each have their own toggle, while
     * daily entries with any other slot always pass. All weekly entries share one toggle. The
     * result is a new mutable list.
     */
    private static List<QuestOverlayPayload.Entry> filterEntries(HeroBlocksConfig cfg, List<QuestOverlayPayload.Entry> entries) {
        if (entries == null || entries.isEmpty()) return List.of();

        List<QuestOverlayPayload.Entry> out = new ArrayList<>();
        for (QuestOverlayPayload.Entry e : entries) {
            if (e == null) continue;
            // Completed quests should disappear from the overlay immediately.
            if (e.completed()) continue;
            boolean weekly = e.kind() == 1;
            if (!weekly) {
                int slot = e.slot();
                if (slot == 1 && !cfg.questsShowDaily1) continue;
                if (slot == 2 && !cfg.questsShowDaily2) continue;
                if (slot == 3 && !cfg.questsShowDaily3) continue;
                out.add(e);
                continue;
            }
            if (!cfg.questsShowWeekly) continue;
            out.add(e);
        }
        return out;
    }

    /**
     * Removes two-character & or § codes for colours 0-9/a-f and formats k-o/r,
     * case-insensitively, so "§aHallo &lWelt" becomes "Hallo Welt"; marker text such as [[t:...]]
     * contains no such pair and survives.
     */
    private static String sanitize(String s) {
        if (s == null) return "";
        // Entferne Formatierungscodes; lasse [[t:...]] Marker intakt!
        return s.replaceAll("(?i)[&§][0-9A-FK-OR]", "").trim();
    }

    /**
     * Tries, in order: a numeric biome id via the registry, "-" for an empty key, the key as a
     * language entry, the block key retried as an item key, a registry lookup, and finally a
     * prettified key. A language lookup counts as found only when its text differs from the key
     * itself.
     */
    private static class_5250 smartTranslate(String rawKey, int col, boolean bold) {
        // Unterstützt zusätzlich numerische Biome-Keys: biome.minecraft.<id>
        String k = (rawKey == null) ? "" : rawKey.trim();

        // 0) Numeric biome id?
        if (k.startsWith("biome.minecraft.")) {
            String tail = k.substring("biome.minecraft.".length());
            if (isDigits(tail)) {
                class_5250 mapped = biomeFromNumericId(tail, col, bold);
                if (mapped != null) return mapped;
            }
        }

        if (k.isEmpty()) return class_2561.method_43470("-").method_27696(st(col, bold));

        // 1) direkte Übersetzung (normale Lang keys)
        class_5250 normal = class_2561.method_43471(k);
        if (!normal.getString().equals(k)) {
            return normal.method_27696(st(col, bold));
        }

        // 2) Blockkeys haben oft KEIN Lang-Key -> versuche item.minecraft.* (für Standard-Blöcke sind Items voll übersetzt)
        if (k.startsWith("block.minecraft.")) {
            String alt = "item.minecraft." + k.substring("block.minecraft.".length());
            class_5250 maybe = class_2561.method_43471(alt);
            if (!maybe.getString().equals(alt)) {
                return maybe.method_27696(st(col, bold));
            }
        }

        // Registry-Fallback (mod + vanilla, respektiert Sprache)
        class_2561 regName = registryNameFromKey(k);
        if (regName != null) {
            return regName.method_27661().method_27696(st(col, bold));
        }

        // 3) Fallback
        return class_2561.method_43470(prettifyKey(k)).method_27696(st(col, bold));
    }


    // key -> Identifier nehmen und ITEM/BLOCK übers Registry holen
    private static class_2561 registryNameFromKey(String key) {
        // Items are checked before blocks. Each registry lookup falls back to its own sentinel
        // value, and a sentinel result means not found. A block counts only if its item form is
        // not the item sentinel, and the displayed name then comes from an item stack of it.
        class_2960 rl = rlFromAnyKey(key);
        if (rl == null) return null;

        // Items
        class_1792 item = class_7923.field_41178.method_17966(rl).orElse(class_1802.field_8162);
        if (item != class_1802.field_8162) {
            return new class_1799(item).method_7964(); // übersetzt (mod & vanilla)
        }

        // Blocks -> Item-Best-Effort
        class_2248 block = class_7923.field_41175.method_17966(rl).orElse(class_2246.field_10124);
        if (block != class_2246.field_10124) {
            class_1792 bItem = block.method_8389(); // BlockItem falls vorhanden
            if (bItem != class_1802.field_8162) {
                return new class_1799(bItem).method_7964();
            }
        }

        return null;
    }

    // key akzeptiert:
// "maple:item.maple.coffee_seeds"
// "block.minecraft.oak_log" -> minecraft:oak_log
// "item.minecraft.stick" -> minecraft:stick
    private static class_2960 rlFromAnyKey(String key) {
        // Example: "item.minecraft.stick" becomes minecraft:stick and "item.mymod.a.b" becomes
        // mymod:a.b, with the extra dot segments rejoined into the path. Keys with fewer than
        // three dot parts, or other prefixes such as "biome.", give null.
        if (key == null || key.isBlank()) return null;
        String k = key.trim();

        // 1) Direktform: namespace:path
        if (k.contains(":")) {
            return class_2960.method_12829(k);
        }

        // 2) Translation keys: {item.maple.coffee_seeds} / {block.minecraft.oak_log}
        if (k.startsWith("item.") || k.startsWith("block.") || k.startsWith("entity.")) {
            String[] parts = k.split("\\.");
            // parts[0] = item|block|entity, parts[1] = namespace, parts[2+] = path (kann Punkte enthalten)
            if (parts.length >= 3) {
                String ns = parts[1];
                StringBuilder path = new StringBuilder(parts[2]);
                for (int i = 3; i < parts.length; i++) {
                    path.append(".").append(parts[i]);
                }
                return class_2960.method_12829(ns + ":" + path);
            }
        }

        // 3) Legacy Fallback, falls noch irgendwo alte Keys ankommen
        if (k.startsWith("block.minecraft.")) {
            String path = k.substring("block.minecraft.".length());
            return class_2960.method_12829("minecraft:" + path);
        }

        return null;
    }

    /**
     * Keeps the text after the last dot, then after the first colon, turns underscores into spaces
     * and upper-cases only the first letter: "biome.minecraft.dark_forest" gives "Dark forest" and
     * "minecraft:oak_log" gives "Oak log"; a key ending in a dot gives "-".
     */
    private static String prettifyKey(String key) {
        String k = key;
        if (k.contains(".")) {
            k = k.substring(k.lastIndexOf('.') + 1);
        }
        if (k.contains(":")) {
            k = k.substring(k.indexOf(':') + 1);
        }
        k = k.replace('_', ' ');
        if (k.isEmpty()) return "-";
        return Character.toUpperCase(k.charAt(0)) + k.substring(1);
    }

    /**
     * Marker text is handed over whole, including any literal text around the markers; only
     * marker-free text is treated as a list of biome names.
     */
    private static class_5250 biomeDisplayComponent(String raw, int col, boolean bold) {
        String s = raw == null ? "" : raw.trim();
        if (s.isBlank()) return class_2561.method_43470("-").method_27696(st(col, bold));

        // Server may send inline translate markers for proper localization: [[t:KEY]]
        if (s.contains("[[t:")) {
            return buildTranslatedMarkerText(s, col, bold);
        }

        return biomeListComponent(s, col, bold);
    }

    /**
     * Same marker walk as buildStepComponent, but with one colour throughout and no amount
     * highlighting; an unclosed marker is kept as literal text.
     */
    private static class_5250 buildTranslatedMarkerText(String text, int col, boolean bold) {
        final String START = "[[t:";
        final String END = "]]";

        String s = text == null ? "" : text;
        class_5250 out = class_2561.method_43473();

        int i = 0;
        while (i < s.length()) {
            int st = s.indexOf(START, i);
            if (st < 0) {
                String tail = s.substring(i);
                if (!tail.isEmpty()) out.method_10852(class_2561.method_43470(tail).method_27696(st(col, bold)));
                break;
            }
            if (st > i) {
                String before = s.substring(i, st);
                if (!before.isEmpty()) out.method_10852(class_2561.method_43470(before).method_27696(st(col, bold)));
            }

            int en = s.indexOf(END, st + START.length());
            if (en < 0) {
                String rest = s.substring(st);
                if (!rest.isEmpty()) out.method_10852(class_2561.method_43470(rest).method_27696(st(col, bold)));
                break;
            }

            String key = s.substring(st + START.length(), en);
            out.method_10852(smartTranslate(key, col, bold));
            i = en + END.length();
        }

        return out;
    }

    /**
     * Example: "ocean / jungle;desert" splits into three names, each resolved by biomeComponent
     * and joined with ", ". When no non-empty part remains, as with ",,", the result is "-".
     */
    private static class_5250 biomeListComponent(String raw, int col, boolean bold) {
        String s = raw == null ? "" : raw.trim();
        if (s.isBlank()) return class_2561.method_43470("-").method_27696(st(col, bold));

        // Split mehrere Biome (z.B. "ocean/jungle")
        String[] parts = s.split("\\s*(?:/|;|,)\\s*");
        class_5250 out = class_2561.method_43473();
        boolean first = true;
        for (String p : parts) {
            String t = p == null ? "" : p.trim();
            if (t.isEmpty()) continue;
            if (!first) out.method_10852(class_2561.method_43470(", ").method_27696(st(col, bold)));
            out.method_10852(biomeComponent(t, col, bold));
            first = false;
        }
        if (first) return class_2561.method_43470("-").method_27696(st(col, bold));
        return out;
    }

    /**
     * Tries, in order: vanilla biome keys (numeric tail first), other biome.* keys, anything
     * method_12829 accepts as an identifier, bare digits, and finally the plain name lower-cased
     * under biome.minecraft. Each stage ends in a prettified name rather than falling through, so
     * the bare-digits stage is reached only when method_12829 returns null.
     */
    private static class_5250 biomeComponent(String raw, int col, boolean bold) {
        String s = raw == null ? "" : raw.trim();
        if (s.isBlank()) return class_2561.method_43470("-").method_27696(st(col, bold));

        // 1) Schon ein Vanilla-Translationkey? -> direkt
        if (s.startsWith("biome.minecraft.")) {
            String tail = s.substring("biome.minecraft.".length());

            // Unterstütze numerische keys: biome.minecraft.<id>
            if (isDigits(tail)) {
                class_5250 mapped = biomeFromNumericId(tail, col, bold);
                if (mapped != null) return mapped;
            }

            class_5250 tr = class_2561.method_43471(s);
            if (!tr.getString().equals(s)) {
                return tr.method_27696(st(col, bold));
            }
            return class_2561.method_43470(prettifyKey(s)).method_27696(st(col, bold));
        }

        // 2) Allgemeiner Translationkey aus anderen Namespaces
        if (s.startsWith("biome.")) {
            class_5250 tr = class_2561.method_43471(s);
            if (!tr.getString().equals(s)) {
                return tr.method_27696(st(col, bold));
            }
            return class_2561.method_43470(prettifyKey(s)).method_27696(st(col, bold));
        }

        // 3) ResourceLocation: namespace/path
        class_2960 id = class_2960.method_12829(s);
        if (id != null) {
            // IDs können numerisch sein (z.B. "minecraft:213") -> entweder auflösen oder schön anzeigen
            if (isDigits(id.method_12832())) {
                class_5250 mapped = biomeFromNumericId(id.method_12832(), col, bold);
                if (mapped != null) return mapped;
                return class_2561.method_43470("Biome-ID " + id.method_12832()).method_27696(st(col, bold));
            }

            // Example: minecraft:dark_forest becomes the language key biome.minecraft.dark_forest.
            String key = "biome." + id.method_12836() + "." + id.method_12832();

            // Versuche clientseitig zu übersetzen
            class_5250 tr = class_2561.method_43471(key);
            if (!tr.getString().equals(key)) {
                return tr.method_27696(st(col, bold));
            }
            return class_2561.method_43470(prettifyKey(id.method_12832())).method_27696(st(col, bold));
        }

        // 4) Fallback: plain name (keep, but allow numeric-id style strings)
        if (isDigits(s)) {
            class_5250 mapped = biomeFromNumericId(s, col, bold);
            if (mapped != null) return mapped;
            return class_2561.method_43470("Biome-ID " + s).method_27696(st(col, bold));
        }

        // Versuch: biome.minecraft.<normalized>
        String tryKey = "biome.minecraft." + s.toLowerCase(Locale.ROOT);
        class_5250 tr = class_2561.method_43471(tryKey);
        if (!tr.getString().equals(tryKey)) {
            return tr.method_27696(st(col, bold));
        }

        return class_2561.method_43470(prettifyKey(s)).method_27696(st(col, bold));
    }

    /**
     * Accepts only ASCII digits and rejects the empty string. Digit strings too long for an int
     * pass here but make Integer.parseInt throw, which biomeFromNumericId turns into null.
     */
    private static boolean isDigits(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        return true;
    }

    /**
     * Uses the same marker walk as the step text. Translated keys take the reward colour, and
     * plain stretches are split into numeric and non-numeric runs by appendRewardsPlain.
     */
    private static class_5250 buildRewardsComponent(String rewards,
                                                          int rewardCol,
                                                          int amountCol,
                                                          boolean boldReward,
                                                          boolean boldAmount) {
        // Rewards string can contain translate markers [[t:KEY]]. Numbers are highlighted with amountCol,
        // the rest with rewardCol.
        String s = rewards == null ? "" : rewards;
        class_5250 out = class_2561.method_43473();

        final String START = "[[t:";
        final String END = "]]";

        int i = 0;
        while (i < s.length()) {
            int st = s.indexOf(START, i);
            if (st < 0) {
                appendRewardsPlain(out, s.substring(i), rewardCol, amountCol, boldReward, boldAmount);
                break;
            }

            if (st > i) {
                appendRewardsPlain(out, s.substring(i, st), rewardCol, amountCol, boldReward, boldAmount);
            }

            int en = s.indexOf(END, st + START.length());
            if (en < 0) {
                appendRewardsPlain(out, s.substring(st), rewardCol, amountCol, boldReward, boldAmount);
                break;
            }

            String key = s.substring(st + START.length(), en);
            out.method_10852(smartTranslate(key, rewardCol, boldReward));
            i = en + END.length();
        }

        return out;
    }

    /**
     * Splits text into maximal runs that are either all numeric characters or all not, and styles
     * each run by kind. Example: "5.000 Mark" gives "5.000" in amountCol and " Mark" in rewardCol.
     * A lone "." or "," also counts as numeric.
     */
    private static void appendRewardsPlain(class_5250 out, String text,
                                           int rewardCol, int amountCol,
                                           boolean boldReward, boolean boldAmount) {
        if (text == null || text.isEmpty()) return;

        // Highlight contiguous numeric tokens (digits + comma/dot)
        int idx = 0;
        while (idx < text.length()) {
            char c = text.charAt(idx);
            boolean isNum = isNumChar(c);

            int j = idx;
            while (j < text.length()) {
                char cc = text.charAt(j);
                if (isNumChar(cc) != isNum) break;
                j++;
            }

            String part = text.substring(idx, j);
            if (!part.isEmpty()) {
                if (isNum) {
                    out.method_10852(class_2561.method_43470(part).method_27696(st(amountCol, boldAmount)));
                } else {
                    out.method_10852(class_2561.method_43470(part).method_27696(st(rewardCol, boldReward)));
                }
            }
            idx = j;
        }
    }

    private static boolean isNumChar(char c) {
        return (c >= '0' && c <= '9') || c == ',' || c == '.';
    }

    /**
     * Splits on '+', trims each part, and keeps only the first exact, case-sensitive copy of each
     * in order, so "10 Mark + 10 Mark + Diamant" gives "10 Mark + Diamant". Text without '+' is
     * returned trimmed.
     */
    private static String dedupeRewardParts(String s) {
        if (s == null) return "";
        String t = s.trim();
        if (t.isEmpty()) return "";

        // keep original simple format: parts separated by " + "
        String[] parts = t.split("\\+");
        if (parts.length <= 1) return t;

        LinkedHashSet<String> uniq = new LinkedHashSet<>();
        for (String p : parts) {
            String x = p.trim();
            if (!x.isEmpty()) uniq.add(x);
        }
        return String.join(" + ", uniq);
    }

    
/**
 * Each removal runs from the pipe up to the next pipe or the end. "Attacke 800 Untoter | Biome:
 * desert | Belohnung: 5 Geld" gives "Attacke 800 Untoter". Pipe segments with other headings stay
 * in place.
 */
private static String stripLegacyPipeSegments(String s) {
        if (s == null) return "";
        String out = s;
        // remove patterns like " | Biome: ..." or " |Biom: ..."
        out = out.replaceAll("(?i)\\s*\\|\\s*(?:Biome|Biom)\\s*:\\s*[^|]*", "");
        out = out.replaceAll("(?i)\\s*\\|\\s*(?:Reward|Belohnung)\\s*:\\s*[^|]*", "");
        return out.trim();
    }

    /**
     * Both patterns are anchored at the end of the text, so a group followed by other text is left
     * unchanged.
     */
    private static String stripLegacyParenSegments(String s) {
        if (s == null) return "";
        String out = s;
        // remove patterns like " (Biome: ...)" or "(Belohnung: ...)" at end
        out = out.replaceAll("(?i)\\s*\\((?:Biome|Biom)\\s*:\\s*[^)]*\\)\\s*$", "");
        out = out.replaceAll("(?i)\\s*\\((?:Reward|Belohnung)\\s*:\\s*[^)]*\\)\\s*$", "");
        return out.trim();
    }


/**
 * Every pipe-separated part, including the first, is checked by its heading before the first
 * colon, and the first matching part wins. "X | Biom: desert | Reward: 5" gives "desert" for biome
 * and "5" for reward. Parts without a colon, or starting with one, are skipped.
 */
private static String extractLegacyPipeValue(String s, String want) {
        if (s == null) return "";
        String[] parts = s.split("\\|");
        final String w = (want == null) ? "" : want.toLowerCase(Locale.ROOT);
        for (String p : parts) {
            String t = p == null ? "" : p.trim();
            if (t.isEmpty()) continue;
            int idx = t.indexOf(':');
            if (idx <= 0) continue;
            String head = t.substring(0, idx).trim().toLowerCase(Locale.ROOT);
            String val = t.substring(idx + 1).trim();
            if (w.equals("biome") && (head.equals("biome") || head.equals("biom"))) return val;
            if (w.equals("reward") && (head.equals("reward") || head.equals("belohnung"))) return val;
        }
        return "";
    }


/**
 * Turns a raw numeric biome id into a name via reflection: registry access from the client's
 * field_1687, the biome registry, the entry by id, its key, an identifier, and finally a
 * biome.<ns>.<path> translation. Any missing step or thrown error returns null so callers can use
 * their own fallbacks.
 */
private static class_5250 biomeFromNumericId(String digits, int col, boolean bold) {
        try {
            int rawId = Integer.parseInt(digits);
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.field_1687 == null) return null;

            // 1) RegistryAccess holen
            Object access = mc.field_1687.method_30349();

            // 2) Biome-Registry finden (kann "registryOrThrow" (1 arg) oder "registry(...)"/"lookupOrThrow(...)" sein)
            Object reg = getRegistry(access, class_7924.field_41236);
            if (reg == null) return null;

            // 3) Biome per numeric ID holen: byId(int)/get(int)/getById(int)
            Object biomeObj = invokeById(reg, rawId);
            if (biomeObj == null) return null;

            // 4) Reverse-Mapping: getKey(biome)/getResourceKey(biome) -> ResourceKey/Optional/Identifier
            Object keyObj = invokeGetKey(reg, biomeObj);

            // 5) In Identifier normalisieren (Optional auspacken, .location()/.value() unwrappen)
            class_2960 key = identifierFromUnknown(keyObj);
            if (key == null) return null;

            // 6) Translation-Key bauen -> biome.<ns>.<path>
            String trKey = "biome." + key.method_12836() + "." + key.method_12832();

            class_5250 tr = class_2561.method_43471(trKey);
            if (!tr.getString().equals(trKey)) {
                return tr.method_27696(st(col, bold));
            }
            return class_2561.method_43470(prettifyKey(key.method_12832())).method_27696(st(col, bold));

        } catch (Throwable ignored) {
            return null;
        }
    }

    // Regex: extrahiere Wert aus "(Biome: ...)" oder "(Reward: ...)" (beides erlaubt)
    private static String extractLegacyParenValue(String s, String want) {
        // A reward group must end the trimmed text; a biome group may stand before it, as in
        // "Attacke 800 Untoter (Biome: desert) (Belohnung: 5 Geld)", which gives "desert". want must
        // be "biome" or "reward"; anything else returns "".
        if (s == null) return "";
        final String w = (want == null) ? "" : want.toLowerCase(Locale.ROOT);

        Pattern p;
        if (w.equals("biome")) {
            p = Pattern.compile("(?i)\\((?:Biome|Biom)\\s*:\\s*([^)]*)\\)");
        } else if (w.equals("reward")) {
            p = Pattern.compile("(?i)\\((?:Reward|Belohnung)\\s*:\\s*([^)]*)\\)\\s*$");
        } else {
            return "";
        }

        // find() takes the first match in the trimmed text; for rewards, the end anchor means only
        // a group that closes the text is found.
        Matcher m = p.matcher(s.trim());
        if (!m.find()) return "";
        String val = m.group(1);
        return val == null ? "" : val.trim();
    }

    // id-only regex fallback: matched "modid:path" anywhere in string
    private static final Pattern ID_FALLBACK = Pattern.compile("([a-z0-9_.-]+):([a-z0-9_./-]+)");

    /**
     * Unwraps recursively: an identifier directly, then Optional contents, then the result of a
     * public location() or value() method. Failing that, it parses toString() whole, then the
     * first lowercase namespace:path pair in it. Reflection errors in the unwrap steps are ignored
     * so the next strategy runs.
     */
    private static class_2960 identifierFromUnknown(Object o) {
        if (o == null) return null;

        // direct
        if (o instanceof class_2960 id) return id;

        // Optional
        if (o instanceof Optional<?> opt) {
            return identifierFromUnknown(opt.orElse(null));
        }

        // ResourceKey: try location() -> Identifier/Optional
        try {
            Method m = o.getClass().getMethod("location");
            Object v = m.invoke(o);
            class_2960 found = identifierFromUnknown(v);
            if (found != null) return found;
        } catch (Throwable ignored) {}

        // Holder/Reference: try value() -> T or Optional<T>
        try {
            Method m = o.getClass().getMethod("value");
            Object v = m.invoke(o);
            class_2960 found = identifierFromUnknown(v);
            if (found != null) return found;
        } catch (Throwable ignored) {}

        // last-resort: parse from toString
        String s = String.valueOf(o);
        class_2960 direct = class_2960.method_12829(s);
        if (direct != null) return direct;

        Matcher mm = ID_FALLBACK.matcher(s);
        if (mm.find()) {
            return class_2960.method_12829(mm.group(1) + ":" + mm.group(2));
        }
        return null;
    }

    // --- Reflection helpers (Yarn/Intermediary/Remap tolerant) ---

    private static Object getRegistry(Object registryAccess, Object registryKey) {
        // Runs up to three passes over the public methods, one per name group, and the first
        // one-argument method with a matching name is invoked. Only results of registry(...) have
        // an Optional unwrapped. Any exception yields null.
        if (registryAccess == null || registryKey == null) return null;
        try {
            // registryOrThrow(ResourceKey); a normal install runs it (or lookupOrThrow) as
            // method_30530 or method_46762
            for (Method m : registryAccess.getClass().getMethods()) {
                String n = m.getName();
                if (m.getParameterCount() == 1 && (n.equals("registryOrThrow") || n.equals("method_30530") || n.equals("method_46762"))) {
                    return m.invoke(registryAccess, registryKey);
                }
            }
            // registry(ResourceKey)
            for (Method m : registryAccess.getClass().getMethods()) {
                if (m.getParameterCount() == 1 && m.getName().equals("registry")) {
                    Object res = m.invoke(registryAccess, registryKey);
                    if (res instanceof Optional<?> o) return o.orElse(null);
                    return res;
                }
            }
            // lookupOrThrow(ResourceKey)
            for (Method m : registryAccess.getClass().getMethods()) {
                if (m.getParameterCount() == 1 && m.getName().equals("lookupOrThrow")) {
                    return m.invoke(registryAccess, registryKey);
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Only methods whose single parameter is primitive int qualify (byId, get, getById, or get's
     * runtime name method_10200). Invocation errors propagate to biomeFromNumericId's catch.
     */
    private static Object invokeById(Object registry, int id) throws Exception {
        // Only the first qualifying method is invoked, even if it returns null; an Optional result
        // is unwrapped to its value or null.
        for (Method m : registry.getClass().getMethods()) {
            if (m.getParameterCount() != 1) continue;
            if (m.getParameterTypes()[0] != int.class) continue;

            String n = m.getName();
            if (n.equals("byId") || n.equals("get") || n.equals("getById") || n.equals("method_10200")) {
                Object r = m.invoke(registry, id);
                if (r instanceof Optional<?> o) return o.orElse(null);
                return r;
            }
        }
        return null;
    }

    /**
     * The first one-argument getKey, getResourceKey or getId (runtime name method_10221) found is
     * invoked. If none is found it returns null, which identifierFromUnknown maps to null.
     */
    private static Object invokeGetKey(Object registry, Object value) throws Exception {
        // Unlike invokeById, the parameter type is not checked, so a same-named method taking
        // another type throws on invoke; that exception reaches biomeFromNumericId's catch, which
        // returns null.
        for (Method m : registry.getClass().getMethods()) {
            if (m.getParameterCount() != 1) continue;

            String n = m.getName();
            if (n.equals("getKey") || n.equals("getResourceKey") || n.equals("method_10221")) {
                Object r = m.invoke(registry, value);
                if (r instanceof Optional<?> o) return o.orElse(null);
                return r;
            }
        }
        return null;
    }

}
