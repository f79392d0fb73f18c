package de.quasarix.feature.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quasarix.TestGame;
import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;
import de.quasarix.network.QuestOverlayPayload;
import de.quasarix.network.QuestOverlayRequestPayload;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Language;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_9129;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import org.lwjgl.glfw.GLFW;

class QuestOverlayTest {

    static QuestOverlayPayload.Entry quest(int kind, int slot, String title, String step, int prog, int req,
            boolean completed, String biome, String rewards) {
        // The id is built from kind and slot, and the step counter is fixed at 1 of 1 so that it
        // stays hidden unless a test turns it on.
        return new QuestOverlayPayload.Entry((byte) kind, (byte) slot, "q" + kind + slot, title, step, 1, 1,
                prog, req, completed, biome, rewards);
    }

    /** The server stand-in answers with these quests; the reply is applied on the next client tick. */
    static List<String> answer(class_310 client, QuestOverlayPayload.Entry... entries) {
        client.server().send(new QuestOverlayPayload(List.of(entries)));
        // The reply is only applied on a client tick, so the frame is read after exactly one tick.
        client.tick();
        return TestGame.frame(client);
    }

    /** Sets the time of the last reply, as if it had come that long ago (0: none yet). */
    static void lastReply(long ms) throws Exception {
        // DATA is a static field, so data.get(null) reaches the one object every test shares;
        // reply times set here carry over into later tests unless they are reset.
        Field data = QuestOverlayFeature.class.getDeclaredField("DATA");
        data.setAccessible(true);
        Field last = QuestOverlayData.class.getDeclaredField("lastUpdateMs");
        last.setAccessible(true);
        last.setLong(data.get(null), ms);
    }

    static HeroBlocksConfig bigBox() {
        // The sizes are set on the object that HeroBlocksConfigManager.get returns, so both the
        // HUD and the caller see them without a save; 0.5 × 0.6 of the screen is big enough for
        // every line these tests draw.
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        cfg.questsHudW = 0.5;
        cfg.questsHudH = 0.6;
        return cfg;
    }

    @AfterEach
    void noRepliesLeft() throws Exception {
        // Clears the time of the last reply after each test so the next one starts with
        // "Questdaten laden..." and not with an earlier reply's data.
        lastReply(0);
    }

    @Test
    void requestsGoToTheServerEvery40thTick() throws Exception {
        class_310 client = TestGame.start();
        // Counts from what is there now, because starting the client may already have sent
        // requests; exactly 40 ticks must add one.
        List<QuestOverlayRequestPayload> before = requests(client);
        for (int i = 0; i < 40; i++) client.tick();
        List<QuestOverlayRequestPayload> after = requests(client);
        assertEquals(before.size() + 1, after.size());
        assertEquals("heroblocks-mods:quest_overlay_req", after.get(after.size() - 1).method_56479().id().toString());

        // Neither a switched-off overlay nor a switched-off mod asks.
        HeroBlocksConfigManager.get().questsOverlayEnabled = false;
        for (int i = 0; i < 40; i++) client.tick();
        // The overlay is switched back on before O is pressed, so the last 40 ticks show that the
        // O key on its own stops the requests.
        HeroBlocksConfigManager.get().questsOverlayEnabled = true;
        TestGame.press(client, GLFW.GLFW_KEY_O);
        for (int i = 0; i < 40; i++) client.tick();
        assertEquals(after.size(), requests(client).size());
    }

    static List<QuestOverlayRequestPayload> requests(class_310 client) {
        List<QuestOverlayRequestPayload> out = new ArrayList<>();
        for (Object p : client.server().received()) if (p instanceof QuestOverlayRequestPayload r) out.add(r);
        return out;
    }

    @Test
    void aReplyIsShownAfterTheNextTick() throws Exception {
        class_310 client = TestGame.start();
        client.server().send(new QuestOverlayPayload(List.of(quest(0, 1, "Sammle Holz", "Sammle 5 Holz", 1, 5, false, "", ""))));
        // The reply has been sent but there has been no tick yet, so the waiting text is still
        // shown.
        assertTrue(TestGame.frame(client).contains("Questdaten laden..."));
        client.tick();
        List<String> frame = TestGame.frame(client);
        assertTrue(frame.contains("[D1] Sammle Holz"), frame.toString());
        assertFalse(frame.contains("Questdaten laden..."));
    }

    @Test
    void theHudShowsOpenQuestsDailyFirstAndFollowsTheSwitches() throws Exception {
        class_310 client = TestGame.start();
        bigBox();
        List<String> frame = answer(client,
                quest(1, 1, "Baue Weizen an", "Ernte 5 [[t:item.minecraft.wheat]]", 2, 5, false, "", "100 Geld"),
                quest(0, 2, "Fertige Quest", "Fertig", 1, 1, true, "", ""),
                quest(0, 1, "Töte Zombies", "Töte 10 Zombies", 3, 10, false, "desert", "50 Geld"));
        // Looks for the header's position first, so lines drawn above the box do not matter.
        int top = frame.indexOf("Quests");
        // The daily quest is sent last but shown first. Progress 3/10 shows as 30%, "Geld" shows
        // as "Mark", "desert" is capitalised, an empty biome reads "Überall" and the wheat marker
        // is translated.
        assertEquals(List.of("Quests", "[D1] Töte Zombies", "   Töte 10 Zombies", "   Fortschritt: 3/10 (30%)",
                "   Biome: Desert", "   Belohnung: 50 Mark", "[W1] Baue Weizen an", "   Ernte 5 Wheat",
                "   Fortschritt: 2/5 (40%)", "   Biome: Überall", "   Belohnung: 100 Mark"), frame.subList(top, top + 11));
        // The completed quest is not shown at all.
        assertFalse(frame.stream().anyMatch(t -> t.contains("Fertige Quest")));

        // The player switches "Daily 1" off in the settings.
        TestGame.press(client, GLFW.GLFW_KEY_I);
        TestGame.click(client, "Quests Overlay");
        TestGame.click(client, "Daily 1");
        // Pressed twice to leave both the overlay settings and the menu before the next frame is
        // read.
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        frame = TestGame.frame(client);
        assertTrue(frame.contains("[W1] Baue Weizen an"));
        assertFalse(frame.stream().anyMatch(t -> t.contains("Zombies")), frame.toString());
    }

    @Test
    void markersAndBiomesAreTranslated() throws Exception {
        class_310 client = TestGame.start();
        bigBox();
        // An entry in the language table takes priority over the biome name made from the key,
        // while the coffee_seeds marker has no entry and falls back to the prettified key.
        Language.put("biome.minecraft.badlands", "Tafelberge");
        List<String> frame = answer(client, quest(0, 1, "", "Pflanze 3 [[t:item.minecraft.coffee_seeds]]", 0, 3, false, "badlands", ""));
        assertTrue(frame.contains("   Pflanze 3 Coffee seeds"), frame.toString());
        assertTrue(frame.contains("   Biome: Tafelberge"), frame.toString());
    }

    // --- rules ---

    static byte[] bytes(Object... parts) {
        // Writes each value in its own form: Integer as 4 bytes, Byte as 1, Boolean as 1, a String
        // as a 2-byte length followed by its UTF-8 bytes, and a byte[] exactly as given, which
        // lets a test build wire data that the codec would never write itself.
        io.netty.buffer.ByteBuf b = Unpooled.buffer();
        for (Object p : parts) {
            if (p instanceof Integer i) b.writeInt(i);
            else if (p instanceof Byte x) b.writeByte(x);
            else if (p instanceof Boolean z) b.writeBoolean(z);
            else if (p instanceof String s) {
                byte[] u = s.getBytes(StandardCharsets.UTF_8);
                b.writeShort(u.length);
                b.writeBytes(u);
            } else b.writeBytes((byte[]) p);
        }
        byte[] out = new byte[b.readableBytes()];
        b.readBytes(out);
        return out;
    }

    static QuestOverlayPayload decode(byte[] bytes) {
        class_9129 buf = new class_9129(Unpooled.wrappedBuffer(bytes));
        QuestOverlayPayload p = QuestOverlayPayload.CODEC.decode(buf);
        // Even for short, capped or broken input the decoder must read the buffer to its end, so
        // one damaged packet leaves no bytes behind.
        assertEquals(0, buf.readableBytes(), "leftover bytes are skipped");
        return p;
    }

    @Test
    void decodingCapsCountsAndFallsBackWhenDataRunsOut() throws Exception {
        TestGame.start();
        // A count above 64 reads 64 entries and skips the rest.
        List<QuestOverlayPayload.Entry> many = new ArrayList<>();
        // 70 entries go through the real encoder, so only the cap on the decoder's side is tested.
        for (int i = 0; i < 70; i++) many.add(quest(0, i, "T" + i, "S", 0, 1, false, "", ""));
        class_9129 buf = new class_9129(Unpooled.buffer());
        QuestOverlayPayload.CODEC.encode(buf, new QuestOverlayPayload(many));
        byte[] all = new byte[buf.readableBytes()];
        buf.unwrap().readBytes(all);
        List<QuestOverlayPayload.Entry> got = decode(all).entries();
        assertEquals(64, got.size());
        // Index 63 holding "T63" shows that the first 64 entries are kept, in order.
        assertEquals("T63", got.get(63).title());

        // A negative count (-3) and an empty buffer both decode to an empty list and not to an
        // error.
        assertEquals(List.of(), decode(bytes(-3, (byte) 0, (byte) 1)).entries());
        assertEquals(List.of(), decode(bytes()).entries());

        // Cut inside the title: the rest falls back to ""/0/false, required to 1.
        byte[] whole = bytes(1, (byte) 1, (byte) 2, "id", "Langer Titel");
        // Removing the last 4 bytes cuts into "Langer Titel", so the title reads as "" and every
        // field after it takes its fallback, with required set to 1.
        byte[] cut = java.util.Arrays.copyOf(whole, whole.length - 4);
        assertEquals(List.of(new QuestOverlayPayload.Entry((byte) 1, (byte) 2, "id", "", "", 0, 0, 0, 1, false, "", "")),
                decode(cut).entries());

        // Negative numbers are raised; a string over 8192 bytes is dropped and the next fields stay aligned.
        byte[] longStep = bytes("x".repeat(9000));
        QuestOverlayPayload.Entry e = decode(bytes(1, (byte) 0, (byte) 3, "id", "Titel", longStep, -2, 4, -5, -9, true,
                "desert", "5 Geld")).entries().get(0);
        // -2 becomes 0, 4 is kept, the progress -5 becomes 0, and the required amount -9 becomes
        // 1, which is its lowest value.
        assertEquals(new QuestOverlayPayload.Entry((byte) 0, (byte) 3, "id", "Titel", "", 0, 4, 0, 1, true, "desert", "5 Geld"), e);
    }

    @Test
    void filterDropsCompletedAndSwitchedOffQuestsAndSortsByKindThenSlot() throws Exception {
        class_310 client = TestGame.start();
        HeroBlocksConfig cfg = bigBox();
        // With only the title line per quest, frame lines top+1 onward map one to one onto the
        // quests.
        cfg.questsHudShowDescription = cfg.questsHudShowProgressLine = cfg.questsHudShowBiome = cfg.questsHudShowRewards = false;
        cfg.questsShowDaily2 = false;
        QuestOverlayPayload.Entry w2 = quest(1, 2, "W zwei", "", 0, 1, false, "", "");
        QuestOverlayPayload.Entry d5 = quest(0, 5, "D fünf", "", 0, 1, false, "", "");
        QuestOverlayPayload.Entry d2 = quest(0, 2, "D zwei", "", 0, 1, false, "", "");
        QuestOverlayPayload.Entry d3 = quest(2, 3, "D drei", "", 0, 1, false, "", "");
        QuestOverlayPayload.Entry w1 = quest(1, 1, "W eins", "", 0, 1, false, "", "");
        QuestOverlayPayload.Entry done = quest(0, 1, "D eins", "", 1, 1, true, "", "");
        List<String> frame = answer(client, w2, d5, d2, d3, w1, done);
        int top = frame.indexOf("Quests");
        // Kind 2 is tagged and filtered as daily but sorts after kind 1; slot 5 has no switch.
        assertEquals(List.of("[D5] D fünf", "[W1] W eins", "[W2] W zwei", "[D3] D drei"), frame.subList(top + 1, top + 5));

        cfg.questsShowWeekly = false;
        cfg.questsShowDaily3 = false;
        cfg.questsHudShowStepCounter = true;
        // Step values 2 and 3 make the counter show as "[2/3]" once it is turned on; W1 disappears
        // because weekly quests are now switched off.
        frame = answer(client, new QuestOverlayPayload.Entry((byte) 0, (byte) 5, "x", "D fünf", "", 2, 3, 0, 1, false, "", ""), w1);
        assertEquals("[D5] D fünf [2/3]", frame.get(frame.indexOf("Quests") + 1));
        assertFalse(frame.contains("[W1] W eins"));

        // When every quest is completed or switched off, the empty text is shown instead of a
        // blank box.
        assertTrue(answer(client, done, w1).contains("Keine Quests aktiv"));
        // A reply dated 31 s ago counts as too old, and the waiting text comes back without any
        // new packet.
        lastReply(System.currentTimeMillis() - 31_000);
        assertTrue(TestGame.frame(client).contains("Questdaten laden..."));
    }

    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
            "§aAttacke &l800 Untoter | Biome: desert | Belohnung: 50 Geld + 50 Geld;;;Attacke 800 Untoter;Desert;50 Mark",
            "Sammle 64 Holz (Belohnung: 2 Diamanten);ocean/jungle;;Sammle 64 Holz;Ocean, Jungle;2 Diamanten",
            "Angle 3 Fische (Biom: river) (Belohnung: 10 Geld + 5 Mark + 10 Geld);;;Angle 3 Fische;River;10 Mark + 5 Mark",
            "Fange 2 Hasen (Tag 3);*;;Fange 2 Hasen;Überall;",
            "Baue 1 Haus;minecraft:dark_forest, biome.mod.sumpf;&6Ruhm;Baue 1 Haus;Dark forest, Sumpf;Ruhm",
    })
    void stepTextIsCleanedAndLegacyBiomeAndRewardAreSplitOff(String step, String biome, String rewards,
            String shownStep, String shownBiome, String shownReward) throws Exception {
        class_310 client = TestGame.start();
        bigBox();
        // CsvSource gives null for empty columns, so this turns them back into the "" that an
        // empty field carries on the wire.
        List<String> frame = answer(client, quest(0, 1, "", step, 0, 1, false,
                biome == null ? "" : biome, rewards == null ? "" : rewards));
        int top = frame.indexOf("Quests");
        // With an empty title the header line reuses the cleaned step text, so the text appears
        // twice.
        List<String> expected = new ArrayList<>(List.of("[D1] " + shownStep, "   " + shownStep,
                "   Fortschritt: 0/1 (0%)", "   Biome: " + shownBiome));
        if (shownReward != null) expected.add("   Belohnung: " + shownReward);
        else assertFalse(frame.stream().anyMatch(t -> t.startsWith("   Belohnung")));
        assertEquals(expected, frame.subList(top + 1, top + 1 + expected.size()));
    }

    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
            "Hole [[t:item.minecraft.stick]];Hole Stick",
            "Hole [[t:block.minecraft.quest_seed]];Hole Questsamen",
            "Hole [[t:minecraft:raw_iron]];Hole Raw Iron",
            "Hole [[t:block.minecraft.deepslate_iron_ore]];Hole Deepslate Iron Ore",
            "Hole [[t:item.maple.coffee_seeds]];Hole Coffee seeds",
            "Hole [[t:entity.minecraft.zombie]];Hole Zombie",
            "Hole [[t:]] jetzt;Hole - jetzt",
            "Hole [[t:stick;Hole [[t:stick",
    })
    void translationMarkersFallBackToRegistryNamesThenToThePrettifiedKey(String step, String shown) throws Exception {
        class_310 client = TestGame.start();
        bigBox();
        Language.put("item.minecraft.quest_seed", "Questsamen");
        List<String> frame = answer(client, quest(0, 1, "Q", step, 0, 1, false, "", ""));
        assertEquals("   " + shown, frame.get(frame.indexOf("[D1] Q") + 1));
    }

    /** The line's runs as "text|rrggbb" (a "*" marks bold), neighbours of one style merged. */
    static List<String> runs(class_332 drawn, String line) {
        List<String> out = new ArrayList<>();
        for (class_332.Drawn d : drawn.drawn()) {
            // Only the first drawn text that equals the whole line is used; if no drawn text
            // matches, the AssertionError below ends the test.
            if (!(d.what() instanceof class_5481 seq) || !seq.getString().equals(line)) continue;
            String last = null;
            for (class_5481.Run r : seq.runs()) {
                String style = String.format("|%06x%s", r.style().color(), r.style().isBold() ? "*" : "");
                // A run with the same colour and bold flag as the one before joins its text, so
                // the result does not depend on how the renderer splits its runs.
                if (last != null && last.endsWith(style)) {
                    last = last.substring(0, last.length() - style.length()) + r.text() + style;
                    out.set(out.size() - 1, last);
                } else {
                    out.add(last = r.text() + style);
                }
            }
            return out;
        }
        throw new AssertionError("no line " + line);
    }

    @Test
    void valuesAreDrawnInTheirColours() throws Exception {
        class_310 client = TestGame.start();
        HeroBlocksConfig cfg = bigBox();
        cfg.questsHudAmountBold = true;
        // A text colour other than the default shows which parts keep the text colour and which
        // get a value colour of their own.
        cfg.questsHudTextColor = 0xFF101010;
        answer(client, quest(0, 1, "Q", "Baue 10 [[t:item.minecraft.wheat]] an", 4, 10, false, "desert",
                "1.500 Geld + [[t:item.minecraft.diamond]]"));
        class_332 frame = client.renderFrame();
        // Only the number in the step is drawn in bold, because only amount bold is turned on, and
        // the translated marker gets a colour of its own.
        assertEquals(List.of("   Baue |101010", "10|ffd700*", " |101010", "Wheat|55ffff", " an|101010"),
                runs(frame, "   Baue 10 Wheat an"));
        assertEquals(List.of("   Fortschritt: |101010", "4|55ff55", "/|101010", "10|ffd700*", " (|101010", "40|55ff55", "%)|101010"),
                runs(frame, "   Fortschritt: 4/10 (40%)"));
        assertEquals(List.of("   Biome: |101010", "Desert|aa55ff"), runs(frame, "   Biome: Desert"));
        // In the reward, the leading amount "1.500" takes the amount style, and everything after
        // it, including the translated diamond, takes the reward colour.
        assertEquals(List.of("   Belohnung: |101010", "1.500|ffd700*", " Mark + Diamond|ffaa00"),
                runs(frame, "   Belohnung: 1.500 Mark + Diamond"));
    }

    @ParameterizedTest
    @CsvSource({
            // x, scale: where the header and the first quest line land, what that line holds, how many lines fit
            "0.02, 1.0, 19, 71, 83, [D1] Töte Zombies, 5",
            "0.90, 1.0, 467, 71, 83, [D1] Töte Zombies, 5",
            "0.02, 2.0, 19, 71, 95, [D1] Töte, 2",
    })
    void theBoxFollowsPositionAndScaleAndCutsWhatDoesNotFit(double x, float scale, int headerX, int headerY,
            int firstY, String first, int lines) throws Exception {
        class_310 client = TestGame.start();
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        cfg.questsHudX = x;
        cfg.questsHudTextScale = scale;
        answer(client, quest(0, 1, "Töte Zombies", "Töte 10 Zombies", 3, 10, false, "desert", "50 Geld"),
                quest(1, 1, "Woche", "Woche", 0, 1, false, "", ""));
        List<class_332.Drawn> quest = new ArrayList<>(client.renderFrame().drawn());
        int top = quest.indexOf(quest.stream().filter(d -> "Quests".equals(d.text())).findFirst().orElseThrow());
        // Keeps only text drawn at the header's x from the header onward, which leaves out the
        // indented detail lines; the count includes the header itself.
        quest = quest.subList(top, quest.size()).stream().filter(d -> d.x() == headerX).toList();
        assertEquals(headerY, quest.get(0).y());
        assertEquals(firstY, quest.get(1).y());
        assertEquals(first, quest.get(1).text());
        assertEquals(lines, quest.size());
    }
}
