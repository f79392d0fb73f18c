/*
 * Tests the furnace overlay end to end on a running TestGame. Furnaces are placed around a player
 * parked in a fresh far-off area, and the FurnaceOverlayRequestPayload traffic is read back from
 * c.server(). Replies go in either as payload objects through c.server().send or as raw bytes
 * through ClientPlayNetworking.deliver. The resulting four-line labels are found in TestGame.frame
 * by their "Ofen: " first line and tier key. Tests change the live config from cfg() directly
 * between frames, while the settings and mark tests check the saved JSON through
 * TestGame.savedConfig. Replies only count after a tick, and requests go out in 20-tick intervals.
 */
package de.quasarix.feature.furnace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quasarix.TestGame;
import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;
import de.quasarix.gui.HeroBlocksConfigScreen;
import de.quasarix.network.FurnaceOverlayPayload;
import de.quasarix.network.FurnaceOverlayPayload.Entry;
import de.quasarix.network.FurnaceOverlayRequestPayload;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_7923;
import net.minecraft.class_9129;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;
import org.lwjgl.glfw.GLFW;

class FurnaceOverlayTest {
    /**
     * Grows by one in every start() call, so the nth game in the run places the player at x =
     * 1000n + 0.5.
     */
    private static int area;

    // ---- host helpers ----------------------------------------------------------------------

    /**
     * A fresh game with the player alone in a far-off area (x = 1000, 2000, ...), looking south, so
     * the labels and request cool-downs of one test never reach another test or test class.
     */
    private static class_310 start() throws Exception {
        class_310 c = TestGame.start();
        // The +0.5 centres the player in a block, so at(...) offsets land on whole neighbours.
        // With area 3 the player stands at 3000.5 64 0.5, and at(c, 0, 1, 2) is 3000 65 2, the
        // form the mark tests expect.
        c.field_1724.setPos(1000 * ++area + 0.5, 64, 0.5);
        c.tick();
        return c;
    }

    /**
     * Tests assign fields on this object directly and see the effect in the next frame or request
     * interval, with no save step.
     */
    private static HeroBlocksConfig cfg() {
        return HeroBlocksConfigManager.get();
    }

    private static class_2338 at(class_310 c, int dx, int dy, int dz) {
        return c.field_1724.method_24515().method_10069(dx, dy, dz);
    }

    private static class_2680 state(String block) {
        // The id is looked up through class_7923.field_41175, and orElseThrow makes a misspelt
        // block id fail the test instead of placing nothing.
        return class_7923.field_41175.method_17966(class_2960.of(block)).orElseThrow().getDefaultState();
    }

    private static class_2338 place(class_310 c, String block, int dx, int dy, int dz) {
        class_2338 pos = at(c, dx, dy, dz);
        c.field_1687.setBlockState(pos, state(block));
        return pos;
    }

    private static List<class_2338> requested(class_310 c) {
        List<class_2338> out = new ArrayList<>();
        // Collects positions from every FurnaceOverlayRequestPayload received so far, in arrival
        // order and with repeats, so counting a position shows how often it was asked.
        for (Object p : c.server().received()) {
            if (p instanceof FurnaceOverlayRequestPayload r) out.add(r.pos());
        }
        return out;
    }

    /** Ticks until the next request interval has sent something (at most 20 ticks). */
    private static void untilRequests(class_310 c) {
        // Stops after the first tick that leaves any request, or after 20 ticks. Because
        // requested(c) counts every request ever received, a later call returns at once once
        // anything has been sent.
        for (int i = 0; i < 20 && requested(c).isEmpty(); i++) c.tick();
    }

    private static void ticks(class_310 c, int n) {
        for (int i = 0; i < n; i++) c.tick();
    }

    /** A cold furnace with a fixed content; the tier key names its label. */
    private static Entry cold(class_2338 pos, String tier) {
        // Burn 1500, progress 100 of 200, coal x3 and raw iron x12 read as Total: 1m 15s (1500 /
        // 20 = 75 s) and 50%, and as 8.4 items/min for tier_2.
        return new Entry(pos, false, 1500, 100, 200, "minecraft:coal", 3, tier, "minecraft:raw_iron", 12);
    }

    /** The server stand-in replies; the reply takes effect with the next tick. */
    private static void reply(class_310 c, Entry... entries) {
        // Sends a ready-made payload object, so unlike deliver it never passes through
        // FurnaceOverlayPayload.CODEC.
        c.server().send(new FurnaceOverlayPayload(List.of(entries)));
        c.tick();
    }

    /** The four lines of the label whose first line ends with "Tier: tier", or none. */
    private static List<String> label(List<String> frame, String tier) {
        for (int i = 0; i < frame.size(); i++) {
            String s = frame.get(i);
            // Math.min keeps subList in range when the label is among the last lines of the frame.
            // Only the first match is returned, so duplicate tier keys hide the rest.
            if (s.startsWith("Ofen: ") && s.endsWith("Tier: " + tier)) return frame.subList(i, Math.min(frame.size(), i + 4));
        }
        return List.of();
    }

    /** The tier keys of every label in a frame. */
    private static Set<String> tiers(List<String> frame) {
        Set<String> out = new HashSet<>();
        // Everything after "Tier: " (6 characters) is the key, so "Ofen: AUS | Tier: 2" gives "2".
        // The set drops duplicates, which is why label counts use Collections.frequency instead.
        for (String s : frame) if (s.startsWith("Ofen: ")) out.add(s.substring(s.indexOf("Tier: ") + 6));
        return out;
    }

    private static void deliver(ByteBuf buf) {
        // Copies just the readable bytes, so a buffer written by encode or by hand is decoded
        // exactly as laid out under FurnaceOverlayPayload.ID.
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        ClientPlayNetworking.deliver(FurnaceOverlayPayload.ID, bytes);
    }

    private static ByteBuf encode(Entry... entries) {
        ByteBuf buf = Unpooled.buffer();
        // Encoding with the payload's own CODEC is what lets the decoding test patch the leading
        // int count with setInt(0, ...).
        FurnaceOverlayPayload.CODEC.encode(new class_9129(buf), new FurnaceOverlayPayload(List.of(entries)));
        return buf;
    }

    private static void openSettings(class_310 c) {
        TestGame.press(c, GLFW.GLFW_KEY_I);
        TestGame.click(c, "Öfen Overlay");
    }

    /** A click at the left (0) or right (1) end of a slider. */
    private static void slide(class_310 c, String label, int end) {
        class_339 w = TestGame.widget(c, label);
        // x + 1 and x + width - 1 are the first and last pixels inside the widget, so the slider
        // jumps to its minimum or maximum. The y + 10 aims inside its height.
        c.click(end == 0 ? w.method_46426() + 1 : w.method_46426() + w.method_25368() - 1, w.method_46427() + 10, 0);
    }

    // ---- one test a job --------------------------------------------------------------------

    @Test
    void requestsGoOutForTheFurnacesNearThePlayer() throws Exception {
        class_310 c = start();
        Set<class_2338> furnaces = Set.of(place(c, "furnace", -2, 0, 3), place(c, "furnace", 0, 0, 4),
                place(c, "furnace", 2, 0, 3));
        place(c, "stone", 1, 0, 2);
        untilRequests(c);
        // Exactly three requests shows that the stone at 1 0 2 is skipped and that no furnace is
        // asked twice within one interval.
        assertEquals(3, requested(c).size());
        assertEquals(furnaces, Set.copyOf(requested(c)));
    }

    @Test
    void repliesAreCachedByPositionOnTheClientThread() throws Exception {
        class_310 c = start();
        class_2338 pos = place(c, "furnace", 0, 0, 3);
        c.server().send(new FurnaceOverlayPayload(List.of(cold(pos, "1"))));
        assertEquals(List.of(), label(TestGame.frame(c), "1"), "handed on to the next tick");
        c.tick();
        assertEquals("Ofen: AUS | Tier: 1", label(TestGame.frame(c), "1").get(0));
        // A second reply for the same position must leave only tier 3 in the frame: the cache
        // holds one entry per position, and the newest wins.
        reply(c, cold(pos, "3"));
        assertEquals(Set.of("3"), tiers(TestGame.frame(c)), "a newer reply replaces the old entry");
    }

    @Test
    void labelsShowTheRepliedValues() throws Exception {
        class_310 c = start();
        class_2338 a = place(c, "furnace", -2, 0, 3);
        class_2338 b = place(c, "furnace", 0, 0, 4);
        class_2338 off = place(c, "furnace", 2, 0, 3);
        untilRequests(c);
        reply(c, new Entry(a, true, 1500, 100, 200, "minecraft:coal", 3, "tier_2", "minecraft:raw_iron", 12),
                new Entry(b, true, 400, 20, 200, "minecraft:coal", 1, "tier_1", "minecraft:raw_iron", 2),
                new Entry(off, false, 0, 0, 200, "", 0, "", "", 0));
        List<String> f = TestGame.frame(c);
        List<String> lit = label(f, "2");
        assertEquals("Ofen: BRENNT | Tier: 2", lit.get(0));
        // Values count on while lit (cooking 1.4 times as fast at tier 2), so a slow frame shows a few ticks more.
        assertTrue(lit.get(1).matches("Total: 1m 1[45]s \\| 5\\d% \\| 8\\.4 items/min"), lit.get(1));
        assertEquals(List.of("Input: Raw Iron x12", "Fuel: Coal x3"), lit.subList(2, 4));
        assertEquals("Ofen: BRENNT | Tier: 1", label(f, "1").get(0));
        assertEquals(List.of("Ofen: AUS | Tier: -", "Total: 0s | 0% | 6.0 items/min", "Input: -", "Fuel: -"), label(f, "-"));
        // c.renderFrame() yields draw calls with colour and position, while TestGame.frame gives
        // only text, so the colour of the unlit label is checked here.
        assertTrue(c.renderFrame().drawn().stream().anyMatch(d -> d.text().equals("Ofen: AUS | Tier: -") && d.color() == 0xFFFF5555));
    }

    @Test
    void keyHMarksTheFurnaceAndTheListRemovesIt() throws Exception {
        class_310 c = start();
        class_2338 pos = place(c, "furnace", 0, 1, 2);
        c.tick();
        TestGame.press(c, GLFW.GLFW_KEY_H);
        // The furnace sits one block up and two south of the player's block, so y is 65 and z is
        // 2; only x depends on the area.
        String xyz = pos.method_10263() + " 65 2";
        assertEquals("§aOfen markiert: §7" + xyz, TestGame.actionBar(c));
        // A mark is saved as the dimension id, x, y and z joined by semicolons, as one string in
        // the furnaceMarked array.
        assertEquals("[\"minecraft:overworld;" + pos.method_10263() + ";65;2\"]", TestGame.savedConfig().get("furnaceMarked").toString());

        openSettings(c);
        TestGame.click(c, "Markierte Öfen...");
        // The list shows the mark as "overworld @ x 65 2", the dimension path without its
        // namespace. X then removes it from the list and from the saved array.
        TestGame.widget(c, "overworld @ " + xyz);
        TestGame.click(c, "X");
        TestGame.widget(c, "Keine markierten Öfen.");
        assertEquals(0, TestGame.savedConfig().getAsJsonArray("furnaceMarked").size());
        c.method_1507(null);
    }

    @Test
    void settingsCheckboxesAreSavedAtOnce() throws Exception {
        class_310 c = start();
        openSettings(c);
        assertEquals("HeroBlocks-Mods - Öfen", c.field_1755.method_25440().getString());
        String[][] boxes = {{"Overlay aktiv", "furnaceOverlayEnabled"}, {"Distanz-Scale", "furnaceHudScaleWithDistance"},
                {"HUD rotieren", "furnaceHudRotateHud"}, {"Nur vorne", "furnaceHudFrontOnly"},
                {"Durch Wände", "furnaceHudShowThroughWalls"}, {"Nur markierte Öfen", "furnaceOnlyMarked"},
                {"Fuel", "furnaceHudShowFuel"}, {"Input", "furnaceHudShowInput"}, {"Tier", "furnaceHudShowTier"},
                {"Total Zeit", "furnaceHudShowTotalTime"}, {"Fortschritt %", "furnaceHudShowProgress"},
                {"Items/min", "furnaceHudShowItemsPerMinute"}};
        for (String[] box : boxes) {
            // The saved file is read before and after each click, so the check also shows that the
            // change is written at once, not on close.
            boolean before = TestGame.savedConfig().get(box[1]).getAsBoolean();
            TestGame.click(c, box[0]);
            assertEquals(!before, TestGame.savedConfig().get(box[1]).getAsBoolean(), box[0]);
        }
        // Scrolls the screen down before Schließen is clicked. Closing leads back to
        // HeroBlocksConfigScreen rather than out of the menus.
        c.scroll(320, 200, -20);
        TestGame.click(c, "Schließen");
        assertTrue(c.field_1755 instanceof HeroBlocksConfigScreen);
        c.method_1507(null);
    }

    // ---- requests --------------------------------------------------------------------------

    @Test
    void atMostTwelveRequestsAnIntervalAndNoneRepeatedWhileRecent() throws Exception {
        class_310 c = start();
        Set<class_2338> furnaces = new HashSet<>();
        // i % 7 - 3 spreads 7 furnaces from x -3 to 3 in row z 2 and the other 6 from x -3 to 2 in
        // row z 3. That makes 13, one more than an interval sends.
        for (int i = 0; i < 13; i++) furnaces.add(place(c, "furnace", i % 7 - 3, 0, 2 + i / 7));
        untilRequests(c);
        assertEquals(12, requested(c).size());
        // After the first batch, 19 more ticks send nothing. The 20th tick starts the next
        // interval, which asks only the furnace left out, since the twelve are still recent.
        ticks(c, 19);
        assertEquals(12, requested(c).size());
        c.tick();
        assertEquals(13, requested(c).size());
        assertEquals(furnaces, Set.copyOf(requested(c)));
    }

    @Test
    void theScanCoversTheRadiusCircleAndEightLayersUpAndDown() throws Exception {
        class_310 c = start();
        // At radius 3 on the ground, 3 0 0 lies exactly on the circle and is kept, while 3 0 1
        // lies sqrt(10), about 3.16, out and is skipped. Offsets of plus or minus 8 in y are kept,
        // and 9 are not.
        cfg().furnaceRadius = 3;
        Set<class_2338> inside = Set.of(place(c, "smoker", 3, 0, 0), place(c, "blast_furnace", 0, 8, 2),
                place(c, "furnace", 0, -8, -2));
        place(c, "furnace", 3, 0, 1);
        place(c, "furnace", 0, 9, 2);
        place(c, "furnace", 0, -9, 2);
        place(c, "stone", 1, 0, 1);
        untilRequests(c);
        // Twenty extra ticks give a second interval, so a furnace missed only by timing would
        // still be asked before the sets are compared.
        ticks(c, 20);
        assertEquals(inside, Set.copyOf(requested(c)));
    }

    @ParameterizedTest
    @ValueSource(strings = {"enabled", "furnaceOverlayEnabled"})
    void nothingIsRequestedOrDrawnWhileSwitchedOff(String field) throws Exception {
        class_310 c = start();
        class_2338 pos = place(c, "furnace", 0, 0, 3);
        // getField needs public fields. The global enabled switch and furnaceOverlayEnabled must
        // each stop requests for two full intervals and hide even a reply that arrives anyway.
        HeroBlocksConfig.class.getField(field).setBoolean(cfg(), false);
        ticks(c, 40);
        assertEquals(List.of(), requested(c));
        reply(c, cold(pos, "off"));
        assertEquals(List.of(), label(TestGame.frame(c), "off"));
    }

    @Test
    void onlyMarkedFurnacesOfThisDimensionWithinTheRadius() throws Exception {
        class_310 c = start();
        cfg().furnaceOnlyMarked = true;
        class_2338 marked = place(c, "furnace", 0, 0, 2);
        class_2338 unmarked = place(c, "furnace", 1, 0, 2);
        class_2338 nether = place(c, "furnace", -1, 0, 2);
        // Both would be scanned without marks: 7 4 7 is 9.9 blocks out on the ground but 10.7 in space,
        // 0 9 1 is in the radius but above the eight scanned layers.
        for (class_2338 p : List.of(marked, place(c, "furnace", 7, 4, 7), place(c, "furnace", 0, 9, 1))) {
            cfg().furnaceMarked.add("minecraft:overworld;" + p.method_10263() + ";" + p.method_10264() + ";" + p.method_10260());
        }
        // This mark uses the nether furnace's own x, y 64 and z 2, but in the_nether, so the
        // dimension alone keeps that furnace from being requested or drawn.
        cfg().furnaceMarked.add("minecraft:the_nether;" + nether.method_10263() + ";64;2");
        untilRequests(c);
        ticks(c, 20);
        // Only the one marked furnace in reach is asked. The replies for the unmarked and nether
        // furnaces are still not drawn, so marks filter both requesting and drawing.
        assertEquals(List.of(marked), requested(c));
        reply(c, cold(marked, "m"), cold(unmarked, "u"), cold(nether, "n"));
        assertEquals(Set.of("m"), tiers(TestGame.frame(c)));
    }

    @Test
    void freshRepliesAreNotAskedAgainButUnansweredOnesAreAfterTheCooldown() throws Exception {
        class_310 c = start();
        class_2338 answered = place(c, "furnace", 0, 0, 2);
        class_2338 silent = place(c, "furnace", 1, 0, 2);
        untilRequests(c);
        reply(c, cold(answered, "a"));
        // The two-second real-time sleep followed by a full interval is what lets the silent
        // furnace's cooldown run out. The answered furnace counts as fresh and is asked only once.
        Thread.sleep(2000);
        ticks(c, 20);
        assertEquals(1, Collections.frequency(requested(c), answered));
        assertEquals(2, Collections.frequency(requested(c), silent));
    }

    // ---- replies ---------------------------------------------------------------------------

    @Test
    void decodingCapsTheCountStopsAtATruncatedTailAndClampsValues() throws Exception {
        class_310 c = start();
        ByteBuf negative = encode(cold(at(c, -2, 0, 3), "neg"));
        // Overwriting the leading count: -1 must give no label at all, so neg is absent.
        // Integer.MAX_VALUE must still decode the one entry present, so huge is shown, instead of
        // failing.
        negative.setInt(0, -1);
        deliver(negative);
        ByteBuf huge = encode(cold(at(c, -1, 0, 3), "huge"));
        huge.setInt(0, Integer.MAX_VALUE);
        deliver(huge);
        ByteBuf tail = encode(cold(at(c, 0, 0, 3), "t1"), cold(at(c, 1, 0, 3), "t2"));
        tail.setInt(0, 3);
        // A count of 3 with two real entries and 32 zero bytes after them: only t1 and t2 are
        // kept, and the padding yields no third label.
        tail.writeZero(32);
        deliver(tail);

        // Negative values, a zero cook total and an input key cut off after 5 of its 200 bytes.
        ByteBuf cut = Unpooled.buffer();
        class_9129 w = new class_9129(cut);
        class_2338 p = at(c, 2, 0, 3);
        // Written by hand in the order cold(...) passes fields to Entry: count 1, x, y 64, z 3 and
        // lit false. Then come burn -20, progress -50 and cook total 0.
        w.method_53002(1).method_53002(p.method_10263()).method_53002(64).method_53002(3).method_52964(false);
        w.method_53002(-20).method_53002(-50).method_53002(0);
        byte[] coal = "minecraft:coal".getBytes(StandardCharsets.UTF_8);
        // The fuel key and count -3 come next, then the tier key "cut", then an input key whose
        // length prefix claims 200 bytes while only 5 follow.
        w.method_52998(coal.length).method_52983(coal).method_53002(-3);
        w.method_52998(3).method_52983("cut".getBytes(StandardCharsets.UTF_8));
        w.method_52998(200).method_52983("abcde".getBytes(StandardCharsets.UTF_8));
        deliver(cut);
        c.tick();

        List<String> f = TestGame.frame(c);
        assertEquals(Set.of("huge", "t1", "t2", "cut"), tiers(f));
        // Negatives show as 0s, 0% and Coal x0, and the cut input key shows as "-". The 1200.0
        // items/min equals 1200 over a one-tick cook, against 1200 / 200 = 6.0 for the usual
        // total.
        assertEquals(List.of("Ofen: AUS | Tier: cut", "Total: 0s | 0% | 1200.0 items/min", "Input: -", "Fuel: Coal x0"),
                label(f, "cut"));
    }

    // ---- labels ----------------------------------------------------------------------------

    @ParameterizedTest
    @CsvSource({"furnaceHudShowTier, Tier: 2", "furnaceHudShowTotalTime, Total: 1m 15s", "furnaceHudShowProgress, 50%",
            "furnaceHudShowItemsPerMinute, 8.4 items/min", "furnaceHudShowInput, Input: Raw Iron x12",
            "furnaceHudShowFuel, Fuel: Coal x3"})
    void eachLinePartCanBeSwitchedOff(String field, String part) throws Exception {
        class_310 c = start();
        // Each case switches off one part. Every other part of the tier_2 reply must stay in the
        // joined frame text while the switched-off one vanishes.
        HeroBlocksConfig.class.getField(field).setBoolean(cfg(), false);
        reply(c, cold(at(c, 0, 0, 3), "tier_2"));
        String shown = String.join("\n", TestGame.frame(c));
        for (String p : List.of("Ofen: AUS", "Tier: 2", "Total: 1m 15s", "50%", "8.4 items/min", "Input: Raw Iron x12", "Fuel: Coal x3")) {
            assertEquals(!p.equals(part), shown.contains(p), p);
        }
    }

    /**
     * The base rate is 1200 / cook total, so 200 ticks gives 6.0. tier_2 raises it to 8.4 and 3 to
     * 9.6. An empty key shows "-", and an unknown key such as gold prints as is with no gain. A
     * 40-tick total with tier_2 is expected at 30.0.
     */
    @ParameterizedTest
    @CsvSource({"'', 200, Tier: -, 6.0", "tier_2, 200, Tier: 2, 8.4", "3, 200, Tier: 3, 9.6",
            "tier_2, 40, Tier: 2, 30.0", "gold, 200, Tier: gold, 6.0"})
    void tierAndItemsPerMinute(String tierKey, int cookTotal, String tier, String ipm) throws Exception {
        class_310 c = start();
        reply(c, new Entry(at(c, 0, 0, 3), false, 0, 0, cookTotal, "", 0, tierKey, "", 0));
        List<String> f = TestGame.frame(c);
        assertTrue(f.contains("Ofen: AUS | " + tier), String.valueOf(f));
        assertTrue(f.contains("Total: 0s | 0% | " + ipm + " items/min"), String.valueOf(f));
    }

    @Test
    void litValuesCountOnUntilTheNextReply() throws Exception {
        class_310 c = start();
        // All three start at burn 1510 and progress 190 of 200. lit is burning with input, empty
        // is burning with no input, and cold is not burning.
        reply(c, new Entry(at(c, -2, 0, 3), true, 1510, 190, 200, "minecraft:coal", 3, "lit", "minecraft:raw_iron", 5),
                new Entry(at(c, 0, 0, 3), true, 1510, 190, 200, "minecraft:coal", 3, "empty", "", 0),
                new Entry(at(c, 2, 0, 3), false, 1510, 190, 200, "minecraft:coal", 3, "cold", "minecraft:raw_iron", 5));
        Thread.sleep(1000);
        // For lit, 190 plus 20 to 30 ticks passes 200 and wraps to 10 to 20, which is 5% to 10%.
        // Burn falls to 1490 or 1480, 74 s.
        List<String> f = TestGame.frame(c);
        // 20 to 30 ticks later the burn time is a second less and the cook bar has wrapped to the next item.
        assertTrue(label(f, "lit").get(1).matches("Total: 1m 14s \\| ([5-9]|10)% \\| 6\\.0 items/min"), label(f, "lit").get(1));
        // With no input only the burn time falls, to 74 s. The cold entry keeps 1510, which shows
        // as 75 s. Both stay at 95% because 190 / 200 does not move.
        assertEquals("Total: 1m 14s | 95% | 6.0 items/min", label(f, "empty").get(1));
        assertEquals("Total: 1m 15s | 95% | 6.0 items/min", label(f, "cold").get(1));
    }

    @Test
    void onlyFurnacesFacingTheCameraInRangeAndInSightAreLabelled() throws Exception {
        class_310 c = start();
        // Radius 5 leaves out the furnace 6 blocks south. The one at z -3 lies behind the camera,
        // which faces south. Neither is labelled at any setting.
        cfg().furnaceRadius = 5;
        class_2338 front = place(c, "furnace", 0, 0, 3);
        class_2338 away = at(c, 3, 0, 3);
        // The same furnace as front, but with field_11177 set to class_2350.field_11035, so only
        // the front-only filter treats it differently.
        c.field_1687.setBlockState(away, state("furnace").with(class_2383.field_11177, class_2350.field_11035));
        class_2338 walled = place(c, "furnace", -3, 0, 3);
        // Two stones at eye height in front of the walled furnace block the view to it, so it
        // shows only while furnaceHudShowThroughWalls is on.
        place(c, "stone", -2, 1, 2);
        place(c, "stone", -3, 1, 2);
        class_2338 far = place(c, "furnace", 0, 0, 6);
        class_2338 behind = place(c, "furnace", 0, 0, -3);
        reply(c, cold(front, "front"), cold(away, "away"), cold(walled, "walled"), cold(far, "far"), cold(behind, "behind"));
        assertEquals(Set.of("front", "walled"), tiers(TestGame.frame(c)));
        cfg().furnaceHudShowThroughWalls = false;
        assertEquals(Set.of("front"), tiers(TestGame.frame(c)));
        cfg().furnaceHudFrontOnly = false;
        assertEquals(Set.of("front", "away"), tiers(TestGame.frame(c)));
        cfg().furnaceHudFrontOnly = true;
        // With furnaceHudRotateHud on, the away furnace is labelled even though front-only is back
        // on.
        cfg().furnaceHudRotateHud = true;
        assertEquals(Set.of("front", "away"), tiers(TestGame.frame(c)));
    }

    @Test
    void atMostSixteenLabelsTheNearestFirst() throws Exception {
        class_310 c = start();
        List<Entry> entries = new ArrayList<>();
        for (int x = -2; x <= 2; x++) {
            // A 5 by 4 grid makes 20 furnaces. The four tagged far are x ±1 and ±2 at z 6, about
            // 6.08 and 6.32 out, while near includes 0 6 at exactly 6 and ±2 5 at about 5.39. A
            // cut after 16 therefore keeps just the nearest.
            for (int z = 3; z <= 6; z++) entries.add(cold(at(c, x, 0, z), z == 6 && x != 0 ? "far" : "near"));
        }
        reply(c, entries.toArray(new Entry[0]));
        List<String> f = TestGame.frame(c);
        assertEquals(16, Collections.frequency(f, "Ofen: AUS | Tier: near"));
        assertFalse(f.contains("Ofen: AUS | Tier: far"));
    }

    @Test
    void labelsScaleWithTheHudSizeAndShrinkWithDistance() throws Exception {
        class_310 c = start();
        reply(c, cold(at(c, 0, 0, 5), "s"));
        // Four 18 px rows: the first line is 54 px above the last at scale 1.
        assertEquals(54 * 0.825, rowSpan(c), 1.0, "distance 5 of radius 10 shrinks by 17.5%");
        cfg().furnaceHudScaleWithDistance = false;
        // Without distance scaling the span is the plain 54 px, and it grows with furnaceHudScale:
        // 2.0 gives 108.
        assertEquals(54, rowSpan(c), 1.0);
        cfg().furnaceHudScale = 2.0f;
        assertEquals(108, rowSpan(c), 1.0);
    }

    private static int rowSpan(class_310 c) {
        int top = 0;
        int bottom = 0;
        // Keeps the y of the last draw that matches each line. If either line is missing, its
        // value stays 0 and the span becomes meaningless.
        for (class_332.Drawn d : c.renderFrame().drawn()) {
            if (d.text().equals("Ofen: AUS | Tier: s")) top = d.y();
            if (d.text().equals("Fuel: Coal x3")) bottom = d.y();
        }
        return bottom - top;
    }

    // ---- marks and settings ----------------------------------------------------------------

    @Test
    void markKeyAnswersForEveryCrosshairCase() throws Exception {
        class_310 c = start();
        TestGame.press(c, GLFW.GLFW_KEY_H);
        // With no block in the crosshair, then stone, then a furnace, each case gives its own
        // action-bar text.
        assertEquals("§cKein Block im Fadenkreuz.", TestGame.actionBar(c));
        class_2338 pos = place(c, "stone", 0, 1, 2);
        c.tick();
        TestGame.press(c, GLFW.GLFW_KEY_H);
        assertEquals("§cDas ist kein Ofen.", TestGame.actionBar(c));
        c.field_1687.setBlockState(pos, state("furnace"));
        c.tick();
        TestGame.press(c, GLFW.GLFW_KEY_H);
        // Two presses on the same furnace mark and then remove it, so the bar shows the removal
        // and the saved list ends empty.
        TestGame.press(c, GLFW.GLFW_KEY_H);
        assertEquals("§eOfen entfernt: §7" + pos.method_10263() + " 65 2", TestGame.actionBar(c));
        assertEquals(0, TestGame.savedConfig().getAsJsonArray("furnaceMarked").size());
        TestGame.press(c, GLFW.GLFW_KEY_O);
        // With the mod off after O, H only reports the off state and changes no mark.
        TestGame.press(c, GLFW.GLFW_KEY_H);
        assertEquals("HeroBlocks-Mods: AUS", TestGame.actionBar(c));
        assertEquals(0, TestGame.savedConfig().getAsJsonArray("furnaceMarked").size());
    }

    @Test
    void markedListButtonsToggleClearAndGoBack() throws Exception {
        class_310 c = start();
        class_2338 pos = place(c, "furnace", 0, 1, 2);
        // A nether mark is listed beside the overworld one, since the list shows marks from every
        // dimension.
        cfg().furnaceMarked.add("minecraft:the_nether;1;2;3");
        c.tick();
        openSettings(c);
        TestGame.click(c, "Markierte Öfen...");
        // Fadenkreuz: Toggle marks the furnace under the crosshair from inside the list screen,
        // with the same action-bar text as H.
        TestGame.click(c, "Fadenkreuz: Toggle");
        assertEquals("§aOfen markiert: §7" + pos.method_10263() + " 65 2", TestGame.actionBar(c));
        TestGame.widget(c, "overworld @ " + pos.method_10263() + " 65 2");
        TestGame.widget(c, "the_nether @ 1 2 3");
        // Liste leeren empties both the shown list and the saved array. Zurück then returns to the
        // furnace settings screen.
        TestGame.click(c, "Liste leeren");
        TestGame.widget(c, "Keine markierten Öfen.");
        assertEquals(0, TestGame.savedConfig().getAsJsonArray("furnaceMarked").size());
        TestGame.click(c, "Zurück");
        assertEquals("HeroBlocks-Mods - Öfen", c.field_1755.method_25440().getString());
        c.method_1507(null);
    }

    @Test
    void settingsSlidersAndResetsAreSavedAtOnce() throws Exception {
        class_310 c = start();
        openSettings(c);
        slide(c, "Radius:", 0);
        // The left end of the Radius slider is its minimum, 1, and the right end of HUD Größe is
        // 2.0.
        assertEquals(1, TestGame.savedConfig().get("furnaceRadius").getAsInt());
        slide(c, "HUD Größe:", 1);
        assertEquals(2.0, TestGame.savedConfig().get("furnaceHudScale").getAsDouble());
        c.scroll(320, 200, -20);
        slide(c, "Forward:", 1);
        slide(c, "Side:", 0);
        // Forward is saved as furnaceHudOffsetX and Side as furnaceHudOffsetZ, with ends at +3 and
        // -3. The delta allows for rounding of the slider value.
        assertEquals(3.0, TestGame.savedConfig().get("furnaceHudOffsetX").getAsDouble(), 1e-9);
        assertEquals(-3.0, TestGame.savedConfig().get("furnaceHudOffsetZ").getAsDouble(), 1e-9);
        TestGame.click(c, "Offset Reset");
        assertEquals(0.0, TestGame.savedConfig().get("furnaceHudOffsetX").getAsDouble());
        // Offset Reset writes 0 and also relabels the open slider as "Side: +0.0", so the screen
        // and config agree without reopening.
        assertEquals("Side: +0.0", TestGame.widget(c, "Side:").method_25369().getString());
        slide(c, "R: 255", 0);
        // Sliding the red text slider to 0 clears only the red byte of the default 0xFFFFFFFF.
        assertEquals(0xFF00FFFF, TestGame.savedConfig().get("furnaceHudTextColor").getAsInt());
        TestGame.click(c, "Text Reset");
        assertEquals(0xFFFFFFFF, TestGame.savedConfig().get("furnaceHudTextColor").getAsInt());
        slide(c, "Alpha:", 1);
        // Text Reset put text red back to 255, so the label "R: 0" now finds the background red
        // slider.
        slide(c, "R: 0", 1);
        assertEquals(255, TestGame.savedConfig().get("furnaceHudBackgroundAlpha").getAsInt());
        assertEquals(0xFF0000, TestGame.savedConfig().get("furnaceHudBackgroundColor").getAsInt());
        TestGame.click(c, "BG Reset");
        assertEquals(128, TestGame.savedConfig().get("furnaceHudBackgroundAlpha").getAsInt());
        assertEquals(0, TestGame.savedConfig().get("furnaceHudBackgroundColor").getAsInt());
        c.method_1507(null);
    }
}
