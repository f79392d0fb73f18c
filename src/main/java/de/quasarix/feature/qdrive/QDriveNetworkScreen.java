/*
 * Shows a paged grid of items gathered from a storage network, using the totals, sample stacks,
 * source slots and node positions handed to the constructor. method_25426 computes the layout from
 * HeroBlocksConfig, restores the static search, sort, filter, page and favorites state, and builds
 * the header, search and rescan widgets. Each widget callback edits that state, sets dirtyKeys and
 * resets the page. method_25394 watches MeStorageController's data version, rebuilds the filtered
 * and sorted key list when it is dirty, and draws the grid, counts and a hover tooltip. Left-click
 * takes an item, right-click toggles a favorite stored in the config, and the scroll wheel turns
 * pages.
 */
package de.quasarix.feature.qdrive;

import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;
import de.quasarix.gui.QDriveDisplayConfigScreen;
import de.quasarix.util.HudBackground;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4174;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * The static LAST_* fields outlive any one instance, so reopening the screen restores the previous
 * view. page and onlyFavorites are copied from them in method_25426 and written back on every
 * change.
 */
@Environment(EnvType.CLIENT)
public class QDriveNetworkScreen extends class_437 {

    /**
     * Starts at -1 so the first method_25394 call marks the keys dirty, unless
     * MeStorageController.getDataVersion() itself returns -1.
     */
    private int lastDataVersion = -1;

    // persistent state across open/close
    private static String LAST_SEARCH = "";
    private static SortMode LAST_SORT = SortMode.AMOUNT_DESC;
    private static TypeFilter LAST_FILTER = TypeFilter.ALL;
    /**
     * Only a starting hint. method_25426 raises it to at least 0, and rebuildKeysIfNeeded clamps
     * it to the last page that really exists.
     */
    private static int LAST_PAGE = 0;

    // favorites view
    private static boolean LAST_ONLY_FAVORITES = false;

    /**
     * Pixel size of one grid cell, used both for drawing and for hit-testing, so the two always
     * agree.
     */
    private static final int SLOT = 18;

    // layout constants
    private static final int GRID_X_OFF = 7;   // left padding for grid start
    private static final int RIGHT_PAD = 7;    // right padding for grid end
    /**
     * Holds the footer: the Rescan button at panelH - 26 and the status text at panelH - 12.
     */
    private static final int BOTTOM_PAD = 44;  // space below the grid (footer)
    private static final int PAD = 8;          // outer padding inside the panel
    private static final int BTN_H = 16;

    // key header buttons
    private static final int GAP = 4;
    private static final int SMALL_W = 18;   // Fav + Config as small icons
    private static final int CLEAR_W = 16;   // Clear button width
    /**
     * MIN_SEARCH_W + CLEAR_W (96) is the narrowest left button group allowed before the header
     * switches to two rows.
     */
    private static final int MIN_SEARCH_W = 80;

    private static final int GROUP_GAP = 4;   // vertical gap between header rows

    // layout (refreshed on init)
    private int panelW;
    private int panelH;
    private int cols;
    private int rows;
    private int perPage;
    private int x0;
    private int y0;
    private int gridYOff;
    private int searchYOff;
    private boolean compactHeader;

    /**
     * The maps are stored as given. totals supplies the candidate keys and the counts, and samples
     * supplies the stack to draw and match; any key without a sample is dropped during rebuild.
     */
    private final Map<ItemKey, Integer> totals;
    private final Map<ItemKey, class_1799> samples;
    private final Map<ItemKey, List<SourceSlot>> sources;
    /**
     * Only its size is shown, as the shulker count in the footer.
     */
    private final List<class_2338> nodes;

    private class_342 searchBox;
    private class_4185 sortButton;
    private class_4185 typeButton;
    private class_4185 clearButton;
    private class_4185 rescanButton;
    private class_4185 favViewButton;
    private class_4185 configButton;

    /**
     * The label is shown on sortButton; nextSort cycles through the modes in declaration order.
     */
    @Environment(EnvType.CLIENT)
    private enum SortMode {
        ALPHA("A-Z"),
        AMOUNT_DESC("Menge↓"),
        AMOUNT_ASC("Menge↑");

        final String label;
        SortMode(String label) {
            this.label = label;
        }
    }

    /**
     * nextFilter steps through these in declaration order and wraps back to ALL. matchesFilters
     * maps each one to a category matcher.
     */
    @Environment(EnvType.CLIENT)
    private enum TypeFilter {
        ALL("Alle"),
        ORES("Erze"),
        NETHER("Nether"),
        END("End"),
        WOOD("Holz"),
        STONE("Stein"),
        COLORED_BLOCKS("Farbblöcke"),
        BLOCKS("Blöcke"),
        PLANTS("Pflanzen"),
        ITEMS("Sonst"),
        TOOLS("Tools"),
        WEAPONS("Waffen"),
        FOOD("Food"),
        ARMOR("Armor"),
        REDSTONE("Redstone");

        final String label;
        TypeFilter(String label) {
            this.label = label;
        }
    }

    /**
     * The filtered, sorted view of totals' keys that the grid, the hit-testing and the page count
     * all index into. Only rebuildKeysIfNeeded writes it.
     */
    private final List<ItemKey> keys = new ArrayList<>();
    private boolean dirtyKeys = true;

    private int page = 0;

    // Favorites (persisted in config)
    private final Set<String> favorites = new HashSet<>();
    private boolean onlyFavorites = false;

    public QDriveNetworkScreen(class_2561 title,
                               Map<ItemKey, Integer> totals,
                               Map<ItemKey, class_1799> samples,
                               Map<ItemKey, List<SourceSlot>> sources,
                               List<class_2338> nodes) {
        super(title);
        this.totals = totals;
        this.samples = samples;
        this.sources = sources;
        this.nodes = nodes;
    }

    private static int clampInt(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Example with cols = 9: gridW = 7 + 162 + 7 = 176 and innerW = 160, so leftW = 116, which is
     * not compact. With cols = 7, gridW is 140, panelW is 140, innerW is 124 and leftW is 80 < 96,
     * which is compact. Across the clamped range, 4 to 7 columns give the two-row header and 8 or
     * more give one row.
     */
    private void computeLayoutFromConfig() {
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

        // Clamping keeps the grid at least 4 x 2 even if the config holds zero or negative values,
        // so perPage never becomes zero.
        cols = clampInt(cfg.qdriveMenuCols, 4, 18);
        rows = clampInt(cfg.qdriveMenuRows, 2, 12);
        perPage = cols * rows;

        // panel width follows the grid, with a minimum
        int gridW = GRID_X_OFF + cols * SLOT + RIGHT_PAD;
        int minPanelW = 116;
        panelW = Math.max(gridW, minPanelW);

        // Header layout: predict a two-row layout if the header would get cramped.
        int innerW = panelW - PAD * 2;

        // Right side buttons: FAV + CFG
        int rightW = SMALL_W + GAP + SMALL_W;
        int leftW = innerW - rightW - GAP;

        // Switch to a two-row header if the left button group gets too narrow.
        compactHeader = leftW < (MIN_SEARCH_W + CLEAR_W);

        int topYOff = 14; // leaves a little room below the panel title

        int headerRows = compactHeader ? 2 : 1;
        // One row gives a 16 px header; two rows give 16 + 16 + 4 = 36 px.
        int headerH = headerRows * BTN_H + (headerRows - 1) * GROUP_GAP;

        // search box sits below the header, grid below the search box
        searchYOff = topYOff + headerH + 6;
        // Non-compact case: searchYOff = 14 + 16 + 6 = 36 and gridYOff = 58. With rows = 6, panelH
        // = 58 + 108 + 44 = 210.
        gridYOff = searchYOff + BTN_H + 6;
        panelH = gridYOff + rows * SLOT + BOTTOM_PAD;

        // center
        x0 = (this.field_22789 - panelW) / 2;
        y0 = (this.field_22790 - panelH) / 2;

        // Clamping only keeps the top-left corner on screen. A panel larger than the screen still
        // runs past the right or bottom edge.
        if (x0 < 0) {
            x0 = 0;
        }
        if (y0 < 0) {
            y0 = 0;
        }
    }

    /**
     * Rebuilds every widget from scratch using the current layout and static state, then forces a
     * key rebuild so the grid matches the restored search, filter and page.
     */
    protected void method_25426() {
        computeLayoutFromConfig();

        page = Math.max(0, LAST_PAGE);
        onlyFavorites = LAST_ONLY_FAVORITES;
        loadFavoritesFromConfig();

        // Matches topYOff in computeLayoutFromConfig, so the header buttons sit in the space
        // reserved for them above searchYOff.
        int topY = y0 + 14;
        int leftX = x0 + PAD;

        int innerW = panelW - PAD * 2;

        if (!compactHeader) {
            int rightW = SMALL_W + GAP + SMALL_W;
            int leftW = innerW - rightW - GAP;
            // At the non-compact minimum, leftW = 96, which gives sortW = 46 and typeW = 46;
            // together with GAP that fills exactly 96. With leftW = 116, both buttons are 56 wide.
            int sortW = Math.max(46, (leftW - GAP) / 2);
            int typeW = Math.max(46, leftW - sortW - GAP);
            if (sortW + GAP + typeW > leftW) {
                typeW = Math.max(46, leftW - sortW - GAP);
            }

            // Each click advances to the next sort mode, relabels the button and returns to the
            // first page, because the old page index means nothing in a new order.
            sortButton = class_4185.method_46430(class_2561.method_43470("Sort: " + LAST_SORT.label), b -> {
                        LAST_SORT = nextSort(LAST_SORT);
                        b.method_25355(class_2561.method_43470("Sort: " + LAST_SORT.label));
                        dirtyKeys = true;
                        page = 0;
                        LAST_PAGE = 0;
                    })
                    .method_46434(leftX, topY, sortW, BTN_H)
                    .method_46431();
            method_37063(sortButton);

            typeButton = class_4185.method_46430(class_2561.method_43470("Typ: " + LAST_FILTER.label), b -> {
                        LAST_FILTER = nextFilter(LAST_FILTER);
                        b.method_25355(class_2561.method_43470("Typ: " + LAST_FILTER.label));
                        dirtyKeys = true;
                        page = 0;
                        LAST_PAGE = 0;
                    })
                    .method_46434(leftX + sortW + GAP, topY, typeW, BTN_H)
                    .method_46431();
            method_37063(typeButton);

            // Right side buttons aligned to the panel border (consistent padding)
            int configX = x0 + panelW - PAD - SMALL_W;
            int favX = configX - GAP - SMALL_W;

            // ★ means the grid shows only favorites and ☆ means it shows everything. The choice is
            // saved in LAST_ONLY_FAVORITES so it survives reopening.
            favViewButton = class_4185.method_46430(class_2561.method_43470(onlyFavorites ? "★" : "☆"), b -> {
                onlyFavorites = !onlyFavorites;
                LAST_ONLY_FAVORITES = onlyFavorites;
                b.method_25355(class_2561.method_43470(onlyFavorites ? "★" : "☆"));
                dirtyKeys = true;
                page = 0;
                LAST_PAGE = 0;
            }).method_46434(favX, topY, SMALL_W, BTN_H).method_46431();
            method_37063(favViewButton);

            // Opens QDriveDisplayConfigScreen with this screen passed in; this screen's layout is
            // only recomputed when method_25426 runs again.
            configButton = class_4185.method_46430(class_2561.method_43470("⚙"), b -> class_310.method_1551().method_1507(new QDriveDisplayConfigScreen(this)))
                    .method_46434(configX, topY, SMALL_W, BTN_H)
                    .method_46431();
            method_37063(configButton);
        } else {
            // Two-row header: first row = [SORT][TYPE] (full width), second row = [FAV][CFG] (right-aligned)
            int sortW = (innerW - GAP) / 2;
            int typeW = innerW - sortW - GAP;

            sortButton = class_4185.method_46430(class_2561.method_43470("Sort: " + LAST_SORT.label), b -> {
                        LAST_SORT = nextSort(LAST_SORT);
                        b.method_25355(class_2561.method_43470("Sort: " + LAST_SORT.label));
                        dirtyKeys = true;
                        page = 0;
                        LAST_PAGE = 0;
                    })
                    .method_46434(leftX, topY, sortW, BTN_H)
                    .method_46431();
            method_37063(sortButton);

            typeButton = class_4185.method_46430(class_2561.method_43470("Typ: " + LAST_FILTER.label), b -> {
                        LAST_FILTER = nextFilter(LAST_FILTER);
                        b.method_25355(class_2561.method_43470("Typ: " + LAST_FILTER.label));
                        dirtyKeys = true;
                        page = 0;
                        LAST_PAGE = 0;
                    })
                    .method_46434(leftX + sortW + GAP, topY, typeW, BTN_H)
                    .method_46431();
            method_37063(typeButton);

            // The second row sits 16 + 4 px below the first, which fits the 36 px header reserved
            // in computeLayoutFromConfig.
            int y2 = topY + BTN_H + GROUP_GAP;

            // Right side buttons aligned to the panel border (consistent padding)
            int configX = x0 + panelW - PAD - SMALL_W;
            int favX = configX - GAP - SMALL_W;

            favViewButton = class_4185.method_46430(class_2561.method_43470(onlyFavorites ? "★" : "☆"), b -> {
                onlyFavorites = !onlyFavorites;
                LAST_ONLY_FAVORITES = onlyFavorites;
                b.method_25355(class_2561.method_43470(onlyFavorites ? "★" : "☆"));
                dirtyKeys = true;
                page = 0;
                LAST_PAGE = 0;
            }).method_46434(favX, y2, SMALL_W, BTN_H).method_46431();
            method_37063(favViewButton);

            configButton = class_4185.method_46430(class_2561.method_43470("⚙"), b -> class_310.method_1551().method_1507(new QDriveDisplayConfigScreen(this)))
                    .method_46434(configX, y2, SMALL_W, BTN_H)
                    .method_46431();
            method_37063(configButton);
        }

        int searchY = y0 + searchYOff;

        // The search box takes the inner width minus the clear button and gap; for innerW = 100
        // that is 80. The 40 px floor applies only if the panel were narrower than the clamped
        // minimum allows.
        int searchW = innerW - CLEAR_W - GAP;
        if (searchW < 40) {
            searchW = 40;
        }
        searchBox = new class_342(this.field_22793, leftX, searchY, searchW, BTN_H, class_2561.method_43470("Suche"));
        searchBox.method_1852(LAST_SEARCH);
        // Every text change is stored in LAST_SEARCH and marks the keys dirty. The filtering
        // itself runs later in rebuildKeysIfNeeded, not here.
        searchBox.method_1863(s -> {
            LAST_SEARCH = s;
            dirtyKeys = true;
            page = 0;
            LAST_PAGE = 0;
        });
        method_37063(searchBox);

        // Clears the box and LAST_SEARCH directly and also marks the keys dirty, so the grid
        // resets even without relying on the box's change listener.
        clearButton = class_4185.method_46430(class_2561.method_43470("X"), b -> {
                    searchBox.method_1852("");
                    LAST_SEARCH = "";
                    dirtyKeys = true;
                    page = 0;
                    LAST_PAGE = 0;
                })
                .method_46434(leftX + searchW + GAP, searchY, CLEAR_W, BTN_H)
                .method_46431();
        method_37063(clearButton);

        // Only starts a scan through MeStorageController. The grid refreshes when the controller's
        // data version changes, as checked in method_25394.
        rescanButton = class_4185.method_46430(class_2561.method_43470("Rescan"), b -> {
                    class_310 mc = class_310.method_1551();
                    if (mc != null) {
                        MeStorageController.startFromLastUsed(mc);
                    }
                })
                .method_46434(x0 + panelW - PAD - 52, y0 + panelH - 26, 52, BTN_H)
                .method_46431();
        method_37063(rescanButton);

        dirtyKeys = true;
        // Forced so that the restored filters, sort and page apply immediately, even though
        // dirtyKeys was just set.
        rebuildKeysIfNeeded(true);
    }

    // ===== Favorites helpers =====
    private void loadFavoritesFromConfig() {
        // Clearing first makes the method safe to repeat on each method_25426 run. A null config
        // list leaves the set empty.
        favorites.clear();
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        if (cfg.qdriveFavorites != null) {
            favorites.addAll(cfg.qdriveFavorites);
        }
    }

    private void saveFavoritesToConfig() {
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        // The list is sorted case-insensitively so the saved order is stable, whatever order the
        // HashSet iterates in. It is written to disk on every toggle.
        cfg.qdriveFavorites = new ArrayList<>(favorites);
        cfg.qdriveFavorites.sort(String::compareToIgnoreCase);
        HeroBlocksConfigManager.save();
    }

    private boolean isFavorite(ItemKey key) {
        if (key == null) {
            return false;
        }
        return favorites.contains(key.toString());
    }

    /**
     * Marking the keys dirty lets the favorites-only view drop an un-favorited item on the next
     * frame and refreshes the star markers.
     */
    private void toggleFavorite(ItemKey key) {
        if (key == null) {
            return;
        }
        String id = key.toString();
        if (favorites.contains(id)) {
            favorites.remove(id);
        } else {
            favorites.add(id);
        }
        saveFavoritesToConfig();
        dirtyKeys = true;
    }

    private static TypeFilter nextFilter(TypeFilter f) {
        return switch (f) {
            case ALL -> TypeFilter.ORES;
            case ORES -> TypeFilter.NETHER;
            case NETHER -> TypeFilter.END;
            case END -> TypeFilter.WOOD;
            case WOOD -> TypeFilter.STONE;
            case STONE -> TypeFilter.COLORED_BLOCKS;
            case COLORED_BLOCKS -> TypeFilter.BLOCKS;
            case BLOCKS -> TypeFilter.PLANTS;
            case PLANTS -> TypeFilter.ITEMS;
            case ITEMS -> TypeFilter.TOOLS;
            case TOOLS -> TypeFilter.WEAPONS;
            case WEAPONS -> TypeFilter.FOOD;
            case FOOD -> TypeFilter.ARMOR;
            case ARMOR -> TypeFilter.REDSTONE;
            case REDSTONE -> TypeFilter.ALL;
        };
    }

    // Skip the vanilla screen background; render() draws its own dim overlay.
    public void method_25420(class_332 context, int mouseX, int mouseY, float partialTick) {
        // Intentionally empty.
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float partialTick) {
        // A changed data version forces a rebuild even when no control was touched.
        int v = MeStorageController.getDataVersion();
        if (v != lastDataVersion) {
            lastDataVersion = v;
            dirtyKeys = true;
        }
        rebuildKeysIfNeeded(false);

        // Dims the whole screen with 0x88 alpha black before drawing the panel on top.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        HudBackground.draw(context, x0, y0, panelW, panelH, cfg.qdriveMenuBgColor, cfg.qdriveMenuBgAlpha);

        context.method_27535(this.field_22793, this.field_22785, x0 + PAD, y0 + 6, 0xFFFFFF);

        class_2561 nodeText = class_2561.method_43470("Shulker: " + nodes.size()).method_27692(class_124.field_1080);
        context.method_27535(this.field_22793, nodeText, x0 + PAD, y0 + panelH - 12, 0xFFFFFF);

        // Shows the size of the filtered list, not the number of distinct keys in totals.
        class_2561 itemsText = class_2561.method_43470("Items: " + keys.size()).method_27692(class_124.field_1063);
        context.method_27535(this.field_22793, itemsText, x0 + PAD + 72, y0 + panelH - 12, 0xFFFFFF);

        // page indicator (top right)
        int maxPage = Math.max(0, (keys.size() - 1) / perPage);
        String pageTxt = (page + 1) + "/" + (maxPage + 1);
        context.method_27535(this.field_22793, class_2561.method_43470(pageTxt).method_27692(class_124.field_1080), x0 + panelW - PAD - this.field_22793.method_1727(pageTxt), y0 + 6, 0xFFFFFF);

        int start = page * perPage;
        int end = Math.min(keys.size(), start + perPage);

        int idx = 0;
        // idx counts cells from the start of the page, so gx and gy follow the same row-major
        // order that getHoveredKey reverses.
        for (int i = start; i < end; i++) {
            ItemKey key = keys.get(i);

            int gx = idx % cols;
            int gy = idx / cols;

            int sx = x0 + GRID_X_OFF + gx * SLOT;
            int sy = y0 + gridYOff + gy * SLOT;

            class_1799 stack = samples.get(key);
            // idx still advances for a missing sample, so later items stay in the cells that
            // getHoveredKey maps them to.
            if (stack == null) {
                idx++;
                continue;
            }

            // No slot background
            context.method_51427(stack, sx, sy);

            // total count, shortened using k/m
            int amount = totals.getOrDefault(key, 0);
            String txt = formatCount(amount);
            context.method_51431(this.field_22793, stack, sx, sy);
            // The count is right-aligned to the slot's right edge, 17 px in, using the measured
            // text width.
            context.method_51433(this.field_22793, txt, sx + 17 - this.field_22793.method_1727(txt), sy + 9, 0xFFFFFF, true);

            // Favorite marker (top-left)
            if (isFavorite(key)) {
                context.method_51433(this.field_22793, "★", sx + 1, sy + 1, 0xFFFFD700, true);
            }

            idx++;
        }

        // tooltip: name + real amount + container count
        ItemKey hovered = getHoveredKey(mouseX, mouseY);
        if (hovered != null) {
            class_1799 st = samples.get(hovered);
            int amount = totals.getOrDefault(hovered, 0);

            List<SourceSlot> src = sources.getOrDefault(hovered, List.of());
            // A set of container positions, so several slots in one container count once.
            // Collectors.toSet gives no order, so which three positions are listed below is not
            // fixed.
            Set<class_2338> distinct = src.stream().map(SourceSlot::shulkerPos).collect(Collectors.toSet());

            List<class_2561> tooltip = new ArrayList<>();
            tooltip.add(st.method_7964());
            tooltip.add(class_2561.method_43470("Menge: " + amount).method_27692(class_124.field_1080));
            tooltip.add(class_2561.method_43470("In Shulkern: " + distinct.size()).method_27692(class_124.field_1080));
            tooltip.add(class_2561.method_43470(""));
            tooltip.add(class_2561.method_43470("Linksklick = nehmen").method_27692(class_124.field_1063));
            tooltip.add(class_2561.method_43470("Rechtsklick = Favorit").method_27692(class_124.field_1063));

            final int maxShown = 3;
            int shown = 0;
            for (class_2338 p : distinct) {
                tooltip.add(class_2561.method_43470(" - " + p.method_10263() + " " + p.method_10264() + " " + p.method_10260()).method_27692(class_124.field_1063));
                shown++;
                if (shown >= maxShown) {
                    break;
                }
            }
            // An ellipsis line is added only when positions were left out of the list of three.
            if (distinct.size() > maxShown) {
                tooltip.add(class_2561.method_43470(" ...").method_27692(class_124.field_1063));
            }

            context.method_51434(this.field_22793, tooltip, mouseX, mouseY);
        }

        // Called last so the registered widgets are drawn after the grid and the tooltip.
        super.method_25394(context, mouseX, mouseY, partialTick);
    }

    /**
     * Grid clicks are consumed here; any other button, or a click outside a grid cell, goes to
     * super so the widgets still get it.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (event != null) {
            int button = event.method_74245();
            ItemKey hovered = getHoveredKey((int) event.comp_4798(), (int) event.comp_4799());
            if (hovered != null) {
                if (button == 0) {
                    // Button 0 (left) sends a take request for the hovered key; button 1 (right)
                    // toggles it as a favorite.
                    MeStorageController.requestTake(hovered);
                    return true;
                }
                if (button == 1) {
                    toggleFavorite(hovered);
                    return true;
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }

    private ItemKey getHoveredKey(int mouseX, int mouseY) {
        // The negative checks are needed because Java integer division truncates toward zero: relX
        // = -5 would give column 0 and wrongly select the first cell.
        int relX = mouseX - (x0 + GRID_X_OFF);
        int relY = mouseY - (y0 + gridYOff);
        if (relX < 0 || relY < 0) {
            return null;
        }

        int gx = relX / SLOT;
        int gy = relY / SLOT;
        if (gx < 0 || gx >= cols || gy < 0 || gy >= rows) {
            return null;
        }

        // Example: relX = 40 and relY = 20 give gx = 2 and gy = 1. With cols = 9 that is idx = 11;
        // on page 1 with perPage 54, it is index 65.
        int idx = gy * cols + gx;
        int index = page * perPage + idx;
        if (index < 0 || index >= keys.size()) {
            return null;
        }

        // Rebuilds the cell rectangle exactly the way method_25394 draws it.
        int sx = x0 + GRID_X_OFF + gx * SLOT;
        int sy = y0 + gridYOff + gy * SLOT;
        if (mouseX < sx || mouseX >= sx + SLOT || mouseY < sy || mouseY >= sy + SLOT) {
            return null;
        }

        return keys.get(index);
    }

    /**
     * Applies the filter steps in order: favorites, type, then search. It then sorts and clamps
     * the page. force bypasses the dirty flag, which is cleared first.
     */
    private void rebuildKeysIfNeeded(boolean force) {
        if (!dirtyKeys && !force) {
            return;
        }
        dirtyKeys = false;

        keys.clear();
        // Candidate keys come only from totals. A key that appears only in samples or sources
        // never shows.
        keys.addAll(totals.keySet());

        // favorites-only
        if (onlyFavorites) {
            keys.removeIf(k -> !isFavorite(k));
        }

        // type filter
        keys.removeIf(k -> {
            class_1799 st = samples.get(k);
            if (st == null) {
                return true;
            }
            return !matchesFilters(st);
        });

        // search
        String q = LAST_SEARCH == null ? "" : LAST_SEARCH.trim().toLowerCase(Locale.ROOT);
        if (!q.isBlank()) {
            keys.removeIf(k -> {
                class_1799 st = samples.get(k);
                if (st == null) {
                    return true;
                }
                String name = st.method_7964().getString().toLowerCase(Locale.ROOT);
                String id = k.toString().toLowerCase(Locale.ROOT);
                return !name.contains(q) && !id.contains(q);
            });
        }

        // sort
        Comparator<ItemKey> cmp = (a, b) -> Integer.compare(
                totals.getOrDefault(b, 0),
                totals.getOrDefault(a, 0)
        );
        // AMOUNT_DESC keeps the default comparator above. ALPHA sorts by lower-cased display name,
        // with missing samples sorting as empty names.
        switch (LAST_SORT) {
            case ALPHA -> cmp = Comparator.comparing(a -> {
                class_1799 st = samples.get(a);
                return st == null ? "" : st.method_7964().getString().toLowerCase(Locale.ROOT);
            });
            case AMOUNT_ASC -> cmp = Comparator.comparingInt(a -> totals.getOrDefault(a, 0));
            case AMOUNT_DESC -> {
            }
        }
        keys.sort(cmp);

        // Pulls the page back into range after filtering shrinks the list. For example, page 4
        // with 10 keys at perPage 8 becomes page 1.
        int maxPage = Math.max(0, (keys.size() - 1) / perPage);
        page = Math.max(0, Math.min(page, maxPage));
        LAST_PAGE = page;
    }

    // ============================================================
    // Filtering
    // ============================================================

    private boolean matchesFilters(class_1799 st) {
        // Reads the static LAST_FILTER, so the active filter is shared across instances. The
        // categories overlap: quartz, for example, matches both ORES and NETHER.
        return switch (LAST_FILTER) {
            case ALL -> true;
            case ORES -> isOreLike(st);
            case NETHER -> isNetherLike(st);
            case END -> isEndLike(st);
            case WOOD -> isWoodLike(st);
            case STONE -> isStoneLike(st);
            case COLORED_BLOCKS -> isColoredBlockLike(st);
            case BLOCKS -> isBlockLike(st);
            case PLANTS -> isPlantLike(st);
            case ITEMS -> isGenericItemLike(st);
            case TOOLS -> isToolLike(st);
            case WEAPONS -> isWeaponLike(st);
            case FOOD -> isFoodLike(st);
            case ARMOR -> isArmorLike(st);
            case REDSTONE -> isRedstoneLike(st);
        };
    }

    /**
     * Returns null for a null or empty stack or a missing identifier; every matcher treats null as
     * not matching. The result is the lower-cased path part of the item's identifier.
     */
    private static String itemPath(class_1799 st) {
        if (st == null || st.method_7960()) {
            return null;
        }
        class_2960 id = class_7923.field_41178.method_10221(st.method_7909());
        if (id == null) {
            return null;
        }
        return id.method_12832().toLowerCase(Locale.ROOT);
    }

    // ===== Category matchers =====
    private static boolean isNetherLike(class_1799 st) {
        String p = itemPath(st);
        if (p == null) {
            return false;
        }
        // These are substring and equality checks on the path only; no item tags are consulted.
        return p.contains("nether") || p.contains("netherrack") || p.contains("blackstone") || p.contains("basalt")
                || p.contains("soul_") || p.contains("crimson") || p.contains("warped")
                || p.equals("magma_block") || p.equals("glowstone") || p.equals("shroomlight")
                || p.equals("ancient_debris") || p.equals("quartz") || p.equals("quartz_block") || p.equals("quartz_bricks")
                || p.equals("nether_wart") || p.equals("blaze_rod") || p.equals("blaze_powder") || p.equals("ghast_tear")
                || p.equals("magma_cream");
    }

    private static boolean isEndLike(class_1799 st) {
        String p = itemPath(st);
        if (p == null) {
            return false;
        }
        // startsWith("end_") picks up any end_-prefixed path, in addition to the specific items
        // listed.
        return p.contains("end_stone") || p.startsWith("end_") || p.contains("purpur") || p.contains("chorus")
                || p.equals("end_crystal") || p.equals("dragon_breath") || p.equals("ender_pearl")
                || p.equals("ender_eye") || p.equals("end_rod") || p.equals("shulker_shell");
    }

    private static boolean isWoodLike(class_1799 st) {
        if (st == null || st.method_7960()) {
            return false;
        }
        // The nether check comes first so that crimson and warped items such as crimson_planks,
        // which would match "_planks", stay out of WOOD.
        if (isNetherLike(st)) {
            return false;
        }

        String p = itemPath(st);
        if (p == null) {
            return false;
        }

        boolean woodFamily =
                p.startsWith("oak_") || p.startsWith("spruce_") || p.startsWith("birch_") || p.startsWith("jungle_")
                        || p.startsWith("acacia_") || p.startsWith("dark_oak_") || p.startsWith("mangrove_")
                        || p.startsWith("cherry_") || p.startsWith("pale_oak_") || p.startsWith("bamboo_");
        if (woodFamily) {
            return true;
        }

        return p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_planks")
                || p.endsWith("_leaves") || p.endsWith("_sapling")
                || p.endsWith("_sign") || p.endsWith("_hanging_sign")
                || p.endsWith("_boat") || p.endsWith("_chest_boat")
                || p.equals("stick") || p.equals("ladder") || p.equals("bowl");
    }

    /**
     * Excludes ores, nether, redstone and colored blocks first. For example, deepslate_iron_ore
     * contains "deepslate" but counts as ORES, and blackstone counts as NETHER.
     */
    private static boolean isStoneLike(class_1799 st) {
        String p = itemPath(st);
        if (p == null) {
            return false;
        }
        if (isOreLike(st)) {
            return false;
        }
        if (isNetherLike(st)) {
            return false;
        }
        if (isRedstoneLike(st)) {
            return false;
        }
        if (isColoredBlockLike(st)) {
            return false;
        }

        return p.equals("stone") || p.equals("smooth_stone") || p.equals("cobblestone") || p.equals("mossy_cobblestone")
                || p.contains("stone_brick") || p.contains("deepslate") || p.contains("tuff")
                || p.contains("andesite") || p.contains("diorite") || p.contains("granite")
                || p.contains("calcite") || p.contains("dripstone")
                || p.contains("sandstone") || p.equals("gravel") || p.equals("flint");
    }

    private static boolean isColoredBlockLike(class_1799 st) {
        if (st == null || st.method_7960()) {
            return false;
        }

        // Only items that are class_1747 instances qualify, so dyes and other non-block items with
        // a color name are rejected.
        if (!(st.method_7909() instanceof class_1747)) {
            return false;
        }

        String p = itemPath(st);
        if (p == null) {
            return false;
        }

        // Both "light_gray" and "gray" are listed because a path like light_gray_wool does not
        // start with "gray_"; the same applies to light_blue.
        String[] colors = {
                "white", "light_gray", "gray", "black",
                "brown", "red", "orange", "yellow",
                "lime", "green", "cyan", "light_blue",
                "blue", "purple", "magenta", "pink"
        };

        boolean hasColorPrefix = false;
        for (String c : colors) {
            if (p.startsWith(c + "_")) {
                hasColorPrefix = true;
                break;
            }
        }
        if (!hasColorPrefix) {
            return false;
        }

        return p.endsWith("_wool") || p.endsWith("_carpet") || p.endsWith("_terracotta")
                || p.endsWith("_glazed_terracotta") || p.endsWith("_concrete") || p.endsWith("_concrete_powder")
                || p.endsWith("_stained_glass") || p.endsWith("_stained_glass_pane")
                || p.endsWith("_banner") || p.endsWith("_bed") || p.endsWith("_candle")
                || p.endsWith("_shulker_box");
    }

    /**
     * A leftover bucket. It accepts any class_1747 item that no more specific block category
     * claims; food, tool, weapon and armor status is not checked.
     */
    private static boolean isBlockLike(class_1799 st) {
        if (st == null || st.method_7960()) {
            return false;
        }

        class_1792 item = st.method_7909();
        if (!(item instanceof class_1747)) {
            return false;
        }

        if (isPlantLike(st)) {
            return false;
        }
        if (isOreLike(st)) {
            return false;
        }
        if (isRedstoneLike(st)) {
            return false;
        }
        if (isNetherLike(st)) {
            return false;
        }
        if (isEndLike(st)) {
            return false;
        }
        if (isWoodLike(st)) {
            return false;
        }
        if (isStoneLike(st)) {
            return false;
        }
        if (isColoredBlockLike(st)) {
            return false;
        }

        return true;
    }

    private static boolean isWeaponLike(class_1799 st) {
        String p = itemPath(st);
        if (p == null) {
            return false;
        }

        return p.endsWith("_sword") || p.equals("bow") || p.equals("crossbow") || p.equals("trident") || p.equals("mace");
    }

    private static boolean isToolLike(class_1799 st) {
        if (st == null || st.method_7960()) {
            return false;
        }

        // Weapons and armor are excluded first, so only non-weapon, non-armor items reach the name
        // checks or the method_7963 fallback.
        if (isWeaponLike(st)) {
            return false;
        }

        if (isArmorLike(st)) {
            return false;
        }

        String p = itemPath(st);
        if (p == null) {
            return false;
        }

        if (p.equals("shield") || p.equals("fishing_rod") || p.equals("flint_and_steel")
                || p.equals("shears") || p.equals("brush")
                || p.equals("carrot_on_a_stick") || p.equals("warped_fungus_on_a_stick")) {
            return true;
        }

        // A "_pickaxe" path also ends with "_axe"; either suffix leads to the same result.
        if (p.endsWith("_pickaxe") || p.endsWith("_axe") || p.endsWith("_shovel") || p.endsWith("_hoe")) {
            return true;
        }

        return st.method_7963();
    }

    private static boolean isArmorLike(class_1799 st) {
        String p = itemPath(st);
        if (p == null) {
            return false;
        }
        return p.endsWith("_helmet") || p.endsWith("_chestplate") || p.endsWith("_leggings") || p.endsWith("_boots") || p.equals("elytra");
    }

    private static boolean isFoodLike(class_1799 st) {
        // Checks for a class_9334.field_50075 component. A null stack throws inside the try and
        // yields false, like any other failure.
        try {
            class_4174 fp = st.method_58694(class_9334.field_50075);
            return fp != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Some paths here also match other categories; nether_wart, for example, is both PLANTS and
     * NETHER.
     */
    private static boolean isPlantLike(class_1799 st) {
        String p = itemPath(st);
        if (p == null) {
            return false;
        }

        if (p.endsWith("_seeds")) {
            return true;
        }
        if (p.equals("carrot") || p.equals("potato") || p.equals("beetroot") || p.equals("wheat")) {
            return true;
        }
        if (p.equals("nether_wart") || p.equals("cocoa_beans")) {
            return true;
        }
        if (p.contains("sapling")) {
            return true;
        }

        if (p.contains("leaves")) {
            return true;
        }
        if (p.equals("sugar_cane") || p.equals("bamboo") || p.equals("cactus")) {
            return true;
        }
        if (p.equals("kelp") || p.equals("vine") || p.equals("twisting_vines") || p.equals("weeping_vines")) {
            return true;
        }

        if (p.equals("sweet_berries") || p.equals("glow_berries")) {
            return true;
        }

        if (p.contains("flower") || p.contains("mushroom")) {
            return true;
        }

        if (p.endsWith("_tulip") || p.endsWith("_orchid") || p.endsWith("_daisy")) {
            return true;
        }
        if (p.equals("dandelion") || p.equals("poppy") || p.equals("allium") || p.equals("azure_bluet")
                || p.equals("cornflower") || p.equals("lily_of_the_valley")) {
            return true;
        }
        if (p.equals("sunflower") || p.equals("lilac") || p.equals("rose_bush") || p.equals("peony")) {
            return true;
        }
        if (p.equals("pink_petals") || p.equals("spore_blossom") || p.equals("torchflower") || p.equals("torchflower_seeds")
                || p.equals("pitcher_plant") || p.equals("pitcher_pod")) {
            return true;
        }

        return p.equals("grass") || p.equals("short_grass") || p.equals("tall_grass") || p.equals("fern")
                || p.equals("large_fern") || p.equals("dead_bush");
    }

    private static boolean isRedstoneLike(class_1799 st) {
        String p = itemPath(st);
        if (p == null) {
            return false;
        }

        if (p.contains("redstone")) {
            return true;
        }

        // Because && binds tighter than ||, only trapdoors whose path contains "iron" count:
        // iron_trapdoor matches, oak_trapdoor does not. Buttons, pressure plates and rails count
        // regardless of material.
        return p.equals("comparator") || p.equals("repeater")
                || p.equals("observer") || p.equals("piston") || p.equals("sticky_piston")
                || p.equals("dispenser") || p.equals("dropper") || p.equals("hopper") || p.equals("target")
                || p.equals("daylight_detector") || p.equals("tripwire_hook") || p.equals("note_block")
                || p.equals("lectern") || p.equals("lever") || p.equals("sculk_sensor")
                || p.equals("calibrated_sculk_sensor") || p.equals("crafter")
                || p.endsWith("_button") || p.endsWith("_pressure_plate") || p.endsWith("_trapdoor") && p.contains("iron")
                || p.endsWith("_rail");
    }

    /**
     * Besides ores, this counts raw materials, any ingot or nugget, gems and the listed storage
     * blocks; gold_nugget and copper_block both match.
     */
    private static boolean isOreLike(class_1799 st) {
        String p = itemPath(st);
        if (p == null) {
            return false;
        }

        if (p.endsWith("_ore")) {
            return true;
        }
        if (p.startsWith("raw_")) {
            return true;
        }
        if (p.equals("ancient_debris")) {
            return true;
        }

        if (p.endsWith("_ingot") || p.endsWith("_nugget")) {
            return true;
        }

        if (p.equals("diamond") || p.equals("emerald") || p.equals("coal") || p.equals("quartz")
                || p.equals("redstone") || p.equals("lapis_lazuli") || p.equals("amethyst_shard")
                || p.equals("netherite_scrap")) {
            return true;
        }

        if (p.equals("diamond_block") || p.equals("emerald_block") || p.equals("coal_block")
                || p.equals("iron_block") || p.equals("gold_block") || p.equals("copper_block")
                || p.equals("redstone_block") || p.equals("lapis_block") || p.equals("quartz_block")
                || p.equals("netherite_block") || p.equals("amethyst_block")) {
            return true;
        }

        return false;
    }

    /**
     * Matches only what every other category rejects. It runs all thirteen matchers, and several
     * of those call each other again.
     */
    private static boolean isGenericItemLike(class_1799 st) {
        if (st == null || st.method_7960()) {
            return false;
        }
        return !(isBlockLike(st)
                || isPlantLike(st)
                || isOreLike(st)
                || isNetherLike(st)
                || isEndLike(st)
                || isWoodLike(st)
                || isStoneLike(st)
                || isColoredBlockLike(st)
                || isRedstoneLike(st)
                || isToolLike(st)
                || isWeaponLike(st)
                || isArmorLike(st)
                || isFoodLike(st));
    }

    private static int oreScore(class_1799 st) {
        if (st == null || st.method_7960()) {
            return 0;
        }
        if (!isOreLike(st)) {
            return 0;
        }
        String p = itemPath(st);
        if (p == null) {
            return 0;
        }

        int family;
        if (p.contains("diamond")) {
            family = 100;
        } else if (p.contains("emerald")) {
            family = 95;
        } else if (p.contains("netherite") || p.equals("ancient_debris")) {
            family = 90;
        } else if (p.contains("gold")) {
            family = 80;
        } else if (p.contains("iron")) {
            family = 78;
        } else if (p.contains("copper")) {
            family = 70;
        } else if (p.contains("lapis")) {
            family = 68;
        } else if (p.contains("redstone")) {
            family = 66;
        } else if (p.contains("coal")) {
            family = 60;
        } else if (p.contains("quartz")) {
            family = 55;
        } else if (p.contains("amethyst")) {
            family = 50;
        } else {
            family = 40;
        }

        int form = 0;
        if (p.endsWith("_ore")) {
            form = 30;
        } else if (p.startsWith("raw_")) {
            form = 24;
        } else if (p.endsWith("_ingot")) {
            form = 20;
        } else if (p.endsWith("_nugget")) {
            form = 18;
        } else if (p.endsWith("_block")) {
            form = 16;
        } else {
            form = 12;
        }

        if (p.contains("deepslate") && p.endsWith("_ore")) {
            form += 1;
        }

        return family + form;
    }

    // ============================================================
    // Count formatting
    // ============================================================

    private static String formatCount(int amount) {
        // Truncates rather than rounds: 1500 shows as "1k" and 2,345,678 as "2m". Values below
        // 1000, including negatives, are shown in full.
        if (amount >= 1_000_000) {
            return (amount / 1_000_000) + "m";
        }
        if (amount >= 1_000) {
            return (amount / 1_000) + "k";
        }
        return String.valueOf(amount);
    }

    // ============================================================
    // Scroll = turn pages
    // ============================================================

    private boolean scrollPages(double wheelAmount) {
        // With no keys the page is left as it is and false is returned, so the event is not
        // reported as handled.
        if (keys.isEmpty()) {
            return false;
        }

        int before = page;

        // A negative wheel value moves forward one page and a positive value moves back, one step
        // per event whatever the magnitude.
        if (wheelAmount < 0) {
            page += 1;
        } else if (wheelAmount > 0) {
            page -= 1;
        }

        int maxPage = Math.max(0, (keys.size() - 1) / perPage);
        page = Math.max(0, Math.min(page, maxPage));
        LAST_PAGE = page;

        // Reports handled only when the page actually changed, so scrolling past the first or last
        // page returns false.
        return before != page;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only the vertical amount turns pages; horizontal scrolling is ignored.
        return scrollPages(verticalAmount);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        return scrollPages(amount);
    }

    /**
     * Cycles ALPHA, then AMOUNT_DESC, then AMOUNT_ASC, then back to ALPHA.
     */
    private static SortMode nextSort(SortMode s) {
        return switch (s) {
            case ALPHA -> SortMode.AMOUNT_DESC;
            case AMOUNT_DESC -> SortMode.AMOUNT_ASC;
            case AMOUNT_ASC -> SortMode.ALPHA;
        };
    }
}
