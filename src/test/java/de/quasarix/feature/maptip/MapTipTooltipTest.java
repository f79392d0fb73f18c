/*
 * Draws filled-map and map-holding stacks through a recording class_332 and checks what comes out:
 * the map panel's place and drawn size, the bundle counter, A/D selection with its lockout, the
 * colour cache on disk, and the plain tooltip when MapTip or the whole mod is off. start() runs
 * before every test; it resets the static selection and key fields on class_1799 by reflection and
 * empties the cache folder, so no test sees another's selection or files. hover() builds one
 * tooltip into a fresh canvas and wraps the result in a Hover. press() puts a key press around one
 * hover and then registers the release.
 */
package de.quasarix.feature.maptip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import de.quasarix.TestGame;
import de.quasarix.gui.HeroBlocksConfigScreen;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10090;
import net.minecraft.class_1132;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_22;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_642;
import net.minecraft.class_7923;
import net.minecraft.class_9209;
import net.minecraft.class_9276;
import net.minecraft.class_9334;

import org.joml.Vector2f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class MapTipTooltipTest {
    /** Where the hovered stack's tooltip is drawn; its name line is 10 px high. */
    private static final int X = 100;
    /**
     * Top of the tooltip; tests add 10 for the name line and 5 for the panel inset, so a lone
     * map's top is 40 + 10 + 5 = 55.
     */
    private static final int Y = 40;
    /**
     * Folder whose map_<id>.bin files the tests read, plant and delete; each file holds one map's
     * colour bytes.
     */
    private static final Path CACHE = FabricLoader.getInstance().getConfigDir().resolve("heroblocks").resolve("maptip_cache")
            .resolve("unknown");

    /**
     * Replaced in start() for every test; hover() passes its field_1772 to drawItemTooltip and
     * live() stores map states through its field_1687.
     */
    private class_310 client;

    /** One hovered tooltip: what was drawn, and the drawn size of each map (its 128 px after the pose). */
    record Hover(List<class_332.Drawn> drawn, List<Integer> mapSizes) {
        /**
         * Keeps only entries of kind "text", in drawing order, so get(0) is the first line drawn.
         */
        List<String> texts() {
            return drawn.stream().filter(d -> d.kind().equals("text")).map(class_332.Drawn::text).toList();
        }

        /**
         * Null when no map entry was drawn, which is how the tests detect the plain tooltip or the
         * missing-data text.
         */
        class_332.Drawn map() {
            return drawn.stream().filter(d -> d.kind().equals("map")).findFirst().orElse(null);
        }

        /**
         * A map entry's text is its texture id, such as minecraft:map/7 here; null passes through
         * when there is no map.
         */
        String mapTexture() {
            return map() == null ? null : map().text();
        }

        /**
         * The counter is found by its fixed "(A/D)" suffix, e.g. "2/3  (A/D)"; null when none was
         * drawn.
         */
        String counter() {
            return texts().stream().filter(t -> t.endsWith("(A/D)")).findFirst().orElse(null);
        }

        /**
         * Counts item entries, which for a bundle are the cells of its own grid, one per contained
         * stack.
         */
        long items() {
            return drawn.stream().filter(d -> d.kind().equals("item")).count();
        }
    }

    @BeforeEach
    void start() throws Exception {
        client = TestGame.start();
        // A new game: no bundle selection or key state from earlier tooltips, and no cache files.
        for (String name : new String[] {"hb_bundleMapIndex", "hb_lastA", "hb_lastD", "hb_lastSwitchMs"}) {
            // getDeclaredField throws if a name is absent, so a renamed field fails setup instead
            // of leaving old state.
            Field f = class_1799.class.getDeclaredField(name);
            f.setAccessible(true);
            // Gives each static field the zero of its type; without the Object casts the inner
            // ternary would promote the int 0 to long, and setting an int field to a Long fails.
            f.set(null, f.getType() == boolean.class ? (Object) false : f.getType() == long.class ? (Object) 0L : (Object) 0);
        }
        // The folder may not exist yet; only plain files are expected in it, since Files.delete
        // fails on a non-empty subfolder.
        if (Files.isDirectory(CACHE)) {
            // The listing holds an open directory handle, hence try-with-resources; toList()
            // collects the paths before any is deleted.
            try (Stream<Path> files = Files.list(CACHE)) {
                for (Path p : files.toList()) Files.delete(p);
            }
        }
    }

    private static class_1792 item(String id) {
        // orElseThrow makes a mistyped id fail the test at once instead of yielding an empty item.
        return class_7923.field_41178.method_17966(class_2960.of(id)).orElseThrow();
    }

    private static class_1799 map(int id) {
        // A filled_map with a class_9209 id under class_9334.field_49646; a filled_map built
        // without it is what the tests use as a map without an id.
        return new class_1799(item("filled_map")).set(class_9334.field_49646, new class_9209(id));
    }

    private static class_1799 bundle(class_1799... stacks) {
        // Contents keep the given order, and the counter and A/D selection follow that order.
        return new class_1799(item("bundle")).set(class_9334.field_49650, new class_9276(List.of(stacks)));
    }

    /** Gives the world live data for a map and returns its colours. */
    private byte[] live(int id, int seed) {
        class_22 state = new class_22();
        // Byte i is i * 7 + seed cut to a byte, so each seed gives a different array; seed 1
        // starts 1, 8, 15.
        for (int i = 0; i < state.colors.length; i++) state.colors[i] = (byte) (i * 7 + seed);
        client.field_1687.putMapState(id, state);
        // A copy, so the expected bytes stay fixed even if the state's array is changed later.
        return state.colors.clone();
    }

    private Hover hover(class_1799 stack) {
        List<Integer> sizes = new ArrayList<>();
        // A new 640x360 canvas per call, so each Hover holds only this tooltip's entries.
        class_332 g = new class_332(640, 360) {
            @Override
            public void drawMap(class_10090 state) {
                // Sends the corners of a 128x128 square through the current pose to measure the
                // map's real drawn width; a scale of 0.75 gives 96.
                Vector2f a = method_51448().transformPosition(new Vector2f(0, 0));
                Vector2f b = method_51448().transformPosition(new Vector2f(128, 128));
                sizes.add(Math.round(b.x - a.x));
                // Calls through so the map is still recorded among the drawn entries.
                super.drawMap(state);
            }
        };
        g.drawItemTooltip(client.field_1772, stack, X, Y);
        return new Hover(g.drawn(), sizes);
    }

    /** A fresh press of the key while the tooltip is shown; the tooltip is built again after release. */
    private Hover press(int key, class_1799 stack) {
        // The tooltip sees the key held while it is built; the extra hover after keyUp lets it see
        // the release, so the next keyDown counts as a new press and not a held key.
        client.keyDown(key);
        Hover h = hover(stack);
        client.keyUp(key);
        hover(stack);
        return h;
    }

    private static void afterLockout() throws InterruptedException {
        // Waits longer than the switch lockout, during which both keys are ignored, so the next
        // press is accepted.
        Thread.sleep(160);
    }

    private static byte[] colours(class_332.Drawn map) {
        // The map entry's payload is the class_10090 that was drawn, which carries the colour
        // bytes.
        return ((class_10090) map.what()).colors;
    }

    // ---- one test a job ----

    @Test
    void filledMapShowsTheMapAt96PxInA106Panel() {
        byte[] colours = live(7, 1);
        class_1799 stack = map(7);

        Hover h = hover(stack);
        assertEquals("minecraft:map/7", h.mapTexture());
        // With no other lines the panel sits under the 10 px name line and the map 5 px inside it:
        // x 105, y 55.
        assertEquals(List.of(X + 5, Y + 10 + 5), List.of(h.map().x(), h.map().y()));
        // One drawMap call, its 128 px drawn 96 px wide.
        assertEquals(List.of(96), h.mapSizes());
        assertArrayEquals(colours, colours(h.map()));
        assertNull(h.counter());
        // Builds the tooltip component from the stack's tooltip data: the 96 px map plus 5 px on
        // each side makes 106 by 106.
        class_5684 panel = class_5684.method_32663(stack.method_32347().orElseThrow());
        assertEquals(List.of(106, 106), List.of(panel.method_32664(client.field_1772), panel.method_32661(client.field_1772)));

        // Map 8 has neither live data nor a cache file, so the text line replaces the map.
        Hover missing = hover(map(8));
        assertNull(missing.map());
        assertTrue(missing.texts().contains("Mapdaten fehlen (kurz in Hand)"), missing.texts().toString());
    }

    @Test
    void bundleWithThreeMapsShowsItsTooltipThenTheFirstMapWithTheCounter() {
        for (int id = 1; id <= 3; id++) live(id, id);

        Hover h = hover(bundle(map(1), map(2), map(3)));
        assertEquals("Bundle", h.texts().get(0));
        // The bundle's own grid is drawn before the map panel.
        assertEquals(3, h.items(), "the bundle's own grid");
        // Name line 10, bundle grid 24, gap 4, then the panel with the map 5 px inside.
        int panelY = Y + 10 + 24 + 4;
        assertEquals("minecraft:map/1", h.mapTexture());
        assertEquals(List.of(X + 5, panelY + 5), List.of(h.map().x(), h.map().y()));
        // 1-based index over the number of maps, with two spaces before "(A/D)".
        assertEquals("1/3  (A/D)", h.counter());
        class_332.Drawn counter = h.drawn().stream().filter(d -> "1/3  (A/D)".equals(d.text())).findFirst().orElseThrow();
        int tw = client.field_1772.method_1727("1/3  (A/D)");
        // Right-aligned 4 px inside the 106 px panel, so x = 202 - tw; with panelY 78 the
        // counter's y is 78 + 116 - 10 = 184.
        assertEquals(List.of(X + 106 - tw - 4, panelY + 116 - 10), List.of(counter.x(), counter.y()));
    }

    @Test
    void dAndAMoveTheSelectedMapAndWrapAround() throws Exception {
        for (int id = 1; id <= 3; id++) live(id, id);
        class_1799 bundle = bundle(map(1), map(2), map(3));
        assertEquals("1/3  (A/D)", hover(bundle).counter());

        // D moves from the first map to the second and the panel shows map 2.
        Hover d = press(GLFW.GLFW_KEY_D, bundle);
        assertEquals("2/3  (A/D)", d.counter());
        assertEquals("minecraft:map/2", d.mapTexture());
        // Each later press first waits out the lockout, or it would be dropped.
        afterLockout();
        assertEquals("1/3  (A/D)", press(GLFW.GLFW_KEY_A, bundle).counter());
        afterLockout();
        // A on the first map wraps round to the last, 3/3.
        Hover a = press(GLFW.GLFW_KEY_A, bundle);
        assertEquals("3/3  (A/D)", a.counter());
        assertEquals("minecraft:map/3", a.mapTexture());
    }

    @Test
    void liveColoursAreCachedAndShownInTheSameWorldWhenTheLiveDataIsGone() throws Exception {
        byte[] colours = live(5, 3);
        // The first hover with live data writes its colours to map_5.bin.
        hover(map(5));
        Path file = CACHE.resolve("map_5.bin");
        assertArrayEquals(colours, Files.readAllBytes(file));

        // With the live data gone the cached bytes are drawn at the same 96 px size.
        client.field_1687.removeMapState(5);
        Hover h = hover(map(5));
        assertEquals(List.of(96), h.mapSizes());
        assertArrayEquals(colours, colours(h.map()));
        assertFalse(h.texts().contains("Mapdaten fehlen (kurz in Hand)"));

        // After the world source changes, to a server entry or to a singleplayer save, the cached
        // map 5 is no longer used and the missing text shows.
        client.setWorldSource(new class_642("b.example:25565"), null);
        assertTrue(hover(map(5)).texts().contains("Mapdaten fehlen (kurz in Hand)"), "another server's map 5 is not this one");
        client.setWorldSource(null, new class_1132(Path.of("saves", "Neue Welt")));
        assertTrue(hover(map(5)).texts().contains("Mapdaten fehlen (kurz in Hand)"), "nor is a singleplayer world's");
    }

    @Test
    void settingsCheckboxSavesMapTipOffAndHoveringGivesPlainTooltips() throws Exception {
        live(1, 1);
        live(2, 2);
        TestGame.press(client, GLFW.GLFW_KEY_I);
        TestGame.click(client, "Map-Vorschau");
        assertTrue(TestGame.frame(client).contains("HeroBlocks-Mods - MapTip"));

        // The checkbox saves mapTipEnabled as false to heroblocks-mods.json at once, while the
        // screen is still open.
        TestGame.click(client, "MapTip aktiv");
        Path cfg = FabricLoader.getInstance().getConfigDir().resolve("heroblocks-mods.json");
        assertFalse(JsonParser.parseString(Files.readString(cfg)).getAsJsonObject().get("mapTipEnabled").getAsBoolean());
        // With MapTip off a filled map shows only its name, and a bundle only its own grid, with
        // no panel or counter.
        Hover m = hover(map(1));
        assertEquals(List.of("Filled Map"), m.texts());
        assertNull(m.map());
        Hover b = hover(bundle(map(1), map(2)));
        assertEquals(2, b.items());
        assertNull(b.map());
        assertNull(b.counter());

        // "Zurück" returns to HeroBlocksConfigScreen.
        TestGame.click(client, "Zurück");
        assertInstanceOf(HeroBlocksConfigScreen.class, client.field_1755);
        client.method_1507(null);
    }

    // ---- the rules the jobs rest on ----

    @Test
    void bundleKeepsOnlyFilledMapsWithAnIdInTheirOrder() throws Exception {
        // Ids 12 and 11 are out of numeric order, to show the selection follows bundle order and
        // not ids.
        live(12, 1);
        live(11, 2);
        // The stone stack and the id-less filled map are left out of the counter, giving 1/2, yet
        // all four still appear in the grid.
        class_1799 bundle = bundle(new class_1799(item("stone"), 3), map(12), new class_1799(item("filled_map")), map(11));

        Hover h = hover(bundle);
        assertEquals(4, h.items(), "the bundle's own grid shows everything");
        assertEquals("1/2  (A/D)", h.counter());
        assertEquals("minecraft:map/12", h.mapTexture());
        assertEquals("minecraft:map/11", press(GLFW.GLFW_KEY_D, bundle).mapTexture());
    }

    @Test
    void mapsHeldByAnItemWithoutATooltipOfItsOwnGiveThePanelAlone() {
        live(1, 1);
        live(2, 2);
        // Stone holding maps in the same contents component as a bundle; it has no grid of its
        // own, so the panel starts right under the name line.
        class_1799 holder = new class_1799(item("stone")).set(class_9334.field_49650, new class_9276(List.of(map(1), map(2))));

        Hover h = hover(holder);
        assertEquals(0, h.items());
        assertEquals(List.of(X + 5, Y + 10 + 5), List.of(h.map().x(), h.map().y()));
        assertEquals("1/2  (A/D)", h.counter());
    }

    @Test
    void aSwitchLocksBothKeysFor140msAndAHeldKeyMovesOnce() throws Exception {
        for (int id = 1; id <= 3; id++) live(id, id);
        class_1799 bundle = bundle(map(1), map(2), map(3));
        hover(bundle);

        // D switches to 2, and an A at once falls inside the lockout and is dropped.
        assertEquals("2/3  (A/D)", press(GLFW.GLFW_KEY_D, bundle).counter());
        assertEquals("2/3  (A/D)", press(GLFW.GLFW_KEY_A, bundle).counter(), "inside the lockout");

        // D goes down inside the lockout; that press is lost, and holding the key past the lockout
        // does not bring it back.
        client.keyDown(GLFW.GLFW_KEY_D);
        assertEquals("2/3  (A/D)", hover(bundle).counter(), "inside the lockout");
        afterLockout();
        assertEquals("2/3  (A/D)", hover(bundle).counter(), "a press dropped in the lockout stays dropped");
        client.keyUp(GLFW.GLFW_KEY_D);
        hover(bundle);

        // After a release, a fresh press moves to 3; holding it past the lockout does not repeat
        // the move.
        client.keyDown(GLFW.GLFW_KEY_D);
        assertEquals("3/3  (A/D)", hover(bundle).counter());
        afterLockout();
        assertEquals("3/3  (A/D)", hover(bundle).counter(), "held, not pressed again");
        client.keyUp(GLFW.GLFW_KEY_D);
        hover(bundle);
        // D on the last map wraps to 1.
        assertEquals("1/3  (A/D)", press(GLFW.GLFW_KEY_D, bundle).counter());
    }

    @Test
    void theCacheFileFollowsTheLiveColoursAndAFileOfTheWrongSizeCountsAsMissing() throws Exception {
        live(20, 1);
        hover(map(20));
        // New seed, new colours: the next hover rewrites the file to match the live data.
        byte[] explored = live(20, 2);
        hover(map(20));
        assertArrayEquals(explored, Files.readAllBytes(CACHE.resolve("map_20.bin")), "rewritten when the map changed");

        Path wrong = CACHE.resolve("map_21.bin");
        // A 100-byte file counts as missing, so the missing text shows even though a file exists.
        Files.write(wrong, new byte[100]);
        assertTrue(hover(map(21)).texts().contains("Mapdaten fehlen (kurz in Hand)"));
        // Once live data exists, the hover replaces the wrong-sized file with the full colour
        // array.
        byte[] colours = live(21, 4);
        hover(map(21));
        assertArrayEquals(colours, Files.readAllBytes(wrong), "a wrong-sized file is replaced");
    }

    @Test
    void withTheModOffHoveringGivesPlainTooltips() throws Exception {
        live(1, 1);
        // O switches the whole mod off, as the action bar confirms.
        TestGame.press(client, GLFW.GLFW_KEY_O);
        assertEquals("HeroBlocks-Mods: AUS", TestGame.actionBar(client));

        assertEquals(List.of("Filled Map"), hover(map(1)).texts());
        Hover b = hover(bundle(map(1)));
        assertEquals(1, b.items());
        assertNull(b.map());
        assertFalse(Files.exists(CACHE.resolve("map_1.bin")), "nothing cached while off");
    }
}
