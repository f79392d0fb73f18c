/*
 * Edits the prices stored in HeroBlocksConfig for valuing containers. Two views are offered: the
 * fixed ore and raw-ore prices of the "Standard" view, or the item entries of a selected custom
 * list. method_25426 lays out the screen from top to bottom: list buttons, create/rename/delete
 * controls, a scrollable band of price rows, add-item controls, then "Speichern", "Reset" and
 * "Zurück". Every handler that changes lists or items saves and then calls method_25426 again, so
 * the layout is rebuilt from the config. Only "Speichern" copies the typed row prices back into
 * the config, and it does so after checking every box. Scrolling shifts only the row widgets and
 * hides those outside the band from contentTopY to contentBottomY, and render draws labels for
 * those same rows.
 */
package de.quasarix.gui;

import de.quasarix.config.ContainerValueCustomItem;
import de.quasarix.config.ContainerValueCustomList;
import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * All layout state is rebuilt by method_25426 except status, which persists across rebuilds so a
 * handler can set a message and then rebuild without losing it.
 */
@Environment(EnvType.CLIENT)
public class ContainerValuePricesConfigScreen extends class_437 {

    /**
     * Screen passed to method_1507 in method_25419 when this screen closes.
     */
    private final class_437 parent;
    /**
     * Message drawn above the add controls when its text is non-empty; every input box's change
     * listener blanks it, so typing clears old feedback.
     */
    private class_2561 status = class_2561.method_43473();

    /**
     * Upper bound of the panel width; panelW clamps screen width minus 24 into 220..340.
     */
    private static final int FULL_W = 340;
    /**
     * Vertical step between price rows: a 20 px box plus 4 px of spacing.
     */
    private static final int ROW_H = 24;
    /**
     * Pixels moved per scroll unit; an amount of 1.0 shifts the rows by 18 px.
     */
    private static final int SCROLL_SPEED = 18;

    /**
     * The 120 only holds until the first layout sets this from the running y cursor.
     */
    private int contentTopY = 120;
    /**
     * Stays 0 until the first layout, and every reader then falls back to height - 160; after a
     * layout it is at least contentTopY, which is positive.
     */
    private int contentBottomY = 0;
    /**
     * Top of the add controls. Render puts the status and hint lines in the gap just above them.
     */
    private int addControlsTopY = 0;

    /**
     * Filled in top-to-bottom order, so recomputeMaxScroll can treat the last element as the
     * lowest row.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Pixels the rows are shifted upward; clamped to 0..maxScroll and reset to 0 on each rebuild.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;

    /**
     * Price box width on full-width panels; boxW drops it to 74 or 64 on narrower panels.
     */
    private static final int BOX_W = 86;
    /**
     * Width of a custom row's "X" button, which sits 4 px left of the price box (see deleteX).
     */
    private static final int DEL_W = 18;

    /**
     * Fixed price slots of the Standard view, one per config field read by getPriceValue and
     * written by setPriceValue, 21 in all; declaration order is the row order. key is the entry
     * name in a custom list's orePrices map, display the row label, icon the item drawn beside the
     * row.
     */
    @Environment(EnvType.CLIENT)
    private enum PriceType {
        DIAMOND("DIAMOND", "Diamant", class_1802.field_8477),
        DIAMOND_ORE("DIAMOND_ORE", "Diamanterz (Behutsamkeit)", class_1802.field_8787),

        COAL("COAL", "Kohle", class_1802.field_8713),
        COAL_ORE("COAL_ORE", "Kohleerz (Behutsamkeit)", class_1802.field_8476),

        IRON("IRON", "Eisen (Barren/Block/Nugget)", class_1802.field_8620),
        IRON_ORE("IRON_ORE", "Eisenerz (Behutsamkeit)", class_1802.field_8599),
        RAW_IRON("RAW_IRON", "Roheisen", class_1802.field_33400),

        COPPER("COPPER", "Kupfer (Barren/Block)", class_1802.field_27022),
        COPPER_ORE("COPPER_ORE", "Kupfererz (Behutsamkeit)", class_1802.field_27018),
        RAW_COPPER("RAW_COPPER", "Rohkupfer", class_1802.field_33401),

        REDSTONE("REDSTONE", "Redstone", class_1802.field_8725),
        REDSTONE_ORE("REDSTONE_ORE", "Redstoneerz (Behutsamkeit)", class_1802.field_8604),

        LAPIS("LAPIS", "Lapis", class_1802.field_8759),
        LAPIS_ORE("LAPIS_ORE", "Lapiserz (Behutsamkeit)", class_1802.field_8809),

        EMERALD("EMERALD", "Smaragd", class_1802.field_8687),
        EMERALD_ORE("EMERALD_ORE", "Smaragderz (Behutsamkeit)", class_1802.field_8837),

        QUARTZ("QUARTZ", "Quartz", class_1802.field_8155),
        QUARTZ_ORE("QUARTZ_ORE", "Netherquarzerz (Behutsamkeit)", class_1802.field_8702),

        GOLD("GOLD", "Gold (Barren/Block/Nugget)", class_1802.field_8695),
        GOLD_ORE("GOLD_ORE", "Golderz (Behutsamkeit)", class_1802.field_8775),
        RAW_GOLD("RAW_GOLD", "Rohgold", class_1802.field_33402);

        final String key;
        final String display;
        final class_1792 icon;

        PriceType(String key, String display, class_1792 icon) {
            this.key = key;
            this.display = display;
            this.icon = icon;
        }
    }

    /**
     * One row of the price band. Ore rows carry oreType with custom and delBtn null; custom rows
     * carry custom (possibly null) and delBtn with oreType null. baseY is the unscrolled y;
     * applyScroll and render subtract scrollOffset from it.
     */
    @Environment(EnvType.CLIENT)
    private static final class Row {
        final boolean isCustom;
        final PriceType oreType;
        final ContainerValueCustomItem custom;

        final class_1792 icon;
        final String label;

        final class_342 box;
        final class_4185 delBtn;
        final int baseY;

        Row(boolean isCustom, PriceType oreType, ContainerValueCustomItem custom, class_1792 icon, String label,
                class_342 box, class_4185 delBtn, int baseY) {
            this.isCustom = isCustom;
            this.oreType = oreType;
            this.custom = custom;
            this.icon = icon;
            this.label = label;
            this.box = box;
            this.delBtn = delBtn;
            this.baseY = baseY;
        }
    }

    /**
     * Reassigned on every layout; the create and rename handlers read these fields when pressed,
     * so they see the boxes of the current layout.
     */
    private class_342 newListNameBox;
    private class_342 renameListBox;

    /**
     * Read by tryAddCustomItem; a null field is treated like empty text there.
     */
    private class_342 addIdBox;
    private class_342 addPriceBox;

    public ContainerValuePricesConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Kisten-Wert Preise"));
        this.parent = parent;
    }

    /**
     * Re-run after every structural change, so it must start from a clean state. yCursor tracks
     * the next free y as sections stack downward, and the row band starts wherever the list
     * controls end.
     */
    @Override
    protected void method_25426() {
        method_37067();

        // Cleared because this method runs again on rebuilds; stale rows would otherwise feed
        // applyInputs and the scroll math.
        rows.clear();
        scrollOffset = 0;
        maxScroll = 0;

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

        // Horizontal centre used for the bottom buttons; titles in render use the same centre.
        int cx = this.field_22789 / 2;

        int panelW = panelW();
        int x = panelX(panelW);

        // ===== Liste wählen =====
        int yButtons = 44;
        int btnH = 20;
        int gap = 4;

        // Cursor for the list buttons, starting at y 44 below the two title lines render draws at
        // y 10 and 22.
        int bx = x;
        int by = yButtons;

        // Standard Button
        ContainerValueCustomList active = getActiveList(cfg);
        // The Standard button selects the id "", which getActiveList reads as "no custom list".
        bx = addListButton(cfg, bx, by, btnH, gap, "", "Standard", active);

        // Custom Buttons
        for (ContainerValueCustomList l : getLists(cfg)) {
            // Lists lacking id or name get no button.
            if (l == null || l.id == null || l.name == null) continue;

            int w = buttonWidth(l.name);
            if (bx + w > x + panelW) {
                by += btnH + 4;
                bx = x;
            }

            String id = l.id;
            String name = l.name;

            method_37063(class_4185.method_46430(
                    class_2561.method_43470(isActive(active, id) ? "▶ " + name : name),
                    b -> {
                        // Selection is saved at once and the rebuild moves the "▶ " marker and
                        // swaps the rows.
                        setSelectedId(cfg, id);
                        HeroBlocksConfigManager.save();
                        method_25426();
                    }
            ).method_46434(bx, by, w, btnH).method_46431());

            bx += w + gap;
        }

        // Starts 8 px under the last line of list buttons, so every wrapped line pushes all later
        // sections down.
        int yCursor = by + btnH + 8;
        int createBtnW = 88;
        int renameBtnW = 96;
        int delBtnW = 96;

        // ===== Neue Liste =====
        if (panelW >= 250) {
            int boxW = Math.max(100, panelW - createBtnW - 4);
            newListNameBox = new class_342(this.field_22793, x, yCursor, boxW, 20, class_2561.method_43470("Neue Liste"));
            newListNameBox.method_1880(24);
            newListNameBox.method_1852("");
            newListNameBox.method_1863(t -> status = class_2561.method_43473());
            method_37063(newListNameBox);

            method_37063(class_4185.method_46430(class_2561.method_43470("Erstellen"), b -> {
                // Names are trimmed and inner runs of whitespace collapsed before both checks, so
                // "  standard " is also refused, as the comparison ignores case.
                String newName = normalizeListName(newListNameBox.method_1882());
                if (newName.isBlank()) {
                    status = class_2561.method_43470("❌ Bitte Listenname eingeben");
                    return;
                }
                if (newName.equalsIgnoreCase("Standard")) {
                    status = class_2561.method_43470("❌ 'Standard' ist reserviert");
                    return;
                }

                // A clashing name gets a numeric suffix from uniqueListName, e.g. "Mine" becomes
                // "Mine 2".
                ContainerValueCustomList newList = new ContainerValueCustomList(uniqueListName(getLists(cfg), newName));
                newList.items = new ArrayList<>();
                newList.orePrices = new HashMap<>();

                // The new list's orePrices start as a copy of the current Standard prices.
                fillOrePricesFromStandard(cfg, newList);

                getLists(cfg).add(newList);
                // Selecting the new list makes the rebuild show its empty item rows.
                setSelectedId(cfg, newList.id);

                HeroBlocksConfigManager.save();
                status = class_2561.method_43470("✅ Liste erstellt: " + newList.name);
                method_25426();
            }).method_46434(x + panelW - createBtnW, yCursor, createBtnW, 20).method_46431());

            // 20 px of controls plus 6 px of spacing.
            yCursor += 26;
        } else {
            newListNameBox = new class_342(this.field_22793, x, yCursor, panelW, 20, class_2561.method_43470("Neue Liste"));
            newListNameBox.method_1880(24);
            newListNameBox.method_1852("");
            newListNameBox.method_1863(t -> status = class_2561.method_43473());
            method_37063(newListNameBox);

            yCursor += 24;
            method_37063(class_4185.method_46430(class_2561.method_43470("Erstellen"), b -> {
                String newName = normalizeListName(newListNameBox.method_1882());
                if (newName.isBlank()) {
                    status = class_2561.method_43470("❌ Bitte Listenname eingeben");
                    return;
                }
                if (newName.equalsIgnoreCase("Standard")) {
                    status = class_2561.method_43470("❌ 'Standard' ist reserviert");
                    return;
                }

                ContainerValueCustomList newList = new ContainerValueCustomList(uniqueListName(getLists(cfg), newName));
                newList.items = new ArrayList<>();
                newList.orePrices = new HashMap<>();

                fillOrePricesFromStandard(cfg, newList);

                getLists(cfg).add(newList);
                setSelectedId(cfg, newList.id);

                HeroBlocksConfigManager.save();
                status = class_2561.method_43470("✅ Liste erstellt: " + newList.name);
                method_25426();
            }).method_46434(x, yCursor, panelW, 20).method_46431());

            yCursor += 26;
        }

        // ===== Umbenennen / Löschen (nur für Custom) =====
        active = getActiveList(cfg);
        if (active != null) {
            // Captured so the handlers act on the list selected at layout time, looked up again by
            // id in the config when pressed.
            String activeId = active.id;

            if (panelW >= 300) {
                // Box gets what the two 96 px buttons and gaps leave, e.g. 340 - 96 - 96 - 8 =
                // 140, but at least 100.
                int renameBoxW = Math.max(100, panelW - renameBtnW - delBtnW - gap * 2);
                renameListBox = new class_342(this.field_22793, x, yCursor, renameBoxW, 20, class_2561.method_43470("Umbenennen"));
                renameListBox.method_1880(24);
                renameListBox.method_1852(active.name);
                renameListBox.method_1863(t -> status = class_2561.method_43473());
                method_37063(renameListBox);

                method_37063(class_4185.method_46430(class_2561.method_43470("Umbenennen"), b -> {
                    // Fetches the config again and finds the list by id; if it is gone, the screen
                    // reports that and rebuilds.
                    HeroBlocksConfig current = HeroBlocksConfigManager.get();
                    ContainerValueCustomList cur = findListById(getLists(current), activeId);
                    if (cur == null) {
                        status = class_2561.method_43470("❌ Liste nicht gefunden");
                        method_25426();
                        return;
                    }

                    String newName = normalizeListName(renameListBox.method_1882());
                    if (newName.isBlank()) {
                        status = class_2561.method_43470("❌ Bitte neuen Namen eingeben");
                        return;
                    }
                    if (newName.equalsIgnoreCase("Standard")) {
                        status = class_2561.method_43470("❌ 'Standard' ist reserviert");
                        return;
                    }

                    // The renamed list itself is ignored when checking clashes, so renaming "Mine"
                    // to "mine" yields "mine" and not "mine 2".
                    cur.name = uniqueListNameExcept(getLists(current), newName, cur);
                    HeroBlocksConfigManager.save();
                    status = class_2561.method_43470("✅ Umbenannt zu: " + cur.name);
                    method_25426();
                }).method_46434(x + renameBoxW + gap, yCursor, renameBtnW, 20).method_46431());

                method_37063(class_4185.method_46430(class_2561.method_43470("Liste löschen"), b -> {
                    HeroBlocksConfig current = HeroBlocksConfigManager.get();
                    // Removes every list whose id matches ignoring case, then falls back to
                    // Standard by clearing the selection.
                    getLists(current).removeIf(candidate -> candidate != null
                            && candidate.id != null
                            && candidate.id.equalsIgnoreCase(activeId));
                    setSelectedId(current, "");
                    HeroBlocksConfigManager.save();
                    status = class_2561.method_43470("✅ Liste gelöscht");
                    method_25426();
                }).method_46434(x + panelW - delBtnW, yCursor, delBtnW, 20).method_46431());

                // 20 px of controls plus 14 px before the row band.
                yCursor += 34;
            } else {
                renameListBox = new class_342(this.field_22793, x, yCursor, panelW, 20, class_2561.method_43470("Umbenennen"));
                renameListBox.method_1880(24);
                renameListBox.method_1852(active.name);
                renameListBox.method_1863(t -> status = class_2561.method_43473());
                method_37063(renameListBox);

                yCursor += 24;
                // Splits the line in two, e.g. panelW 220 gives leftW (216)/2 = 108 and rightW
                // 108.
                int leftW = Math.max(80, (panelW - gap) / 2);
                int rightW = panelW - gap - leftW;

                method_37063(class_4185.method_46430(class_2561.method_43470("Umbenennen"), b -> {
                    HeroBlocksConfig current = HeroBlocksConfigManager.get();
                    ContainerValueCustomList cur = findListById(getLists(current), activeId);
                    if (cur == null) {
                        status = class_2561.method_43470("❌ Liste nicht gefunden");
                        method_25426();
                        return;
                    }

                    String newName = normalizeListName(renameListBox.method_1882());
                    if (newName.isBlank()) {
                        status = class_2561.method_43470("❌ Bitte neuen Namen eingeben");
                        return;
                    }
                    if (newName.equalsIgnoreCase("Standard")) {
                        status = class_2561.method_43470("❌ 'Standard' ist reserviert");
                        return;
                    }

                    cur.name = uniqueListNameExcept(getLists(current), newName, cur);
                    HeroBlocksConfigManager.save();
                    status = class_2561.method_43470("✅ Umbenannt zu: " + cur.name);
                    method_25426();
                }).method_46434(x, yCursor, leftW, 20).method_46431());

                method_37063(class_4185.method_46430(class_2561.method_43470("Liste löschen"), b -> {
                    HeroBlocksConfig current = HeroBlocksConfigManager.get();
                    getLists(current).removeIf(candidate -> candidate != null
                            && candidate.id != null
                            && candidate.id.equalsIgnoreCase(activeId));
                    setSelectedId(current, "");
                    HeroBlocksConfigManager.save();
                    status = class_2561.method_43470("✅ Liste gelöscht");
                    method_25426();
                }).method_46434(x + leftW + gap, yCursor, rightW, 20).method_46431());

                yCursor += 34;
            }
        }

        // ===== Liste anzeigen =====
        contentTopY = yCursor;
        int y = contentTopY;

        ContainerValueCustomList activeNow = getActiveList(cfg);
        if (activeNow == null) {
            // Standard: alle Preise bearbeitbar (Basis + Roherze + Behutsamkeits-Erze)
            for (PriceType t : PriceType.values()) {
                addOreRow(cfg, x, panelW, y, t);
                y += ROW_H;
            }
            y += 8;
        } else {
            // Custom: nur Items (wie FarmTimer)
            if (activeNow.items == null) {
                // A null item list is replaced in the config object itself, so later adds and
                // deletes have a list to work on.
                activeNow.items = new ArrayList<>();
            }
            for (ContainerValueCustomItem e : activeNow.items) {
                addCustomRow(cfg, x, panelW, y, activeNow, e);
                y += ROW_H;
            }
        }

        // ===== Add Controls (unten über Speichern) =====
        int addY = Math.max(contentTopY + 12, this.field_22790 - 150);
        addControlsTopY = addY;

        // The band ends 28 px above the add controls, room for the status and hint lines.
        contentBottomY = Math.max(contentTopY, addY - 28);

        addIdBox = new class_342(this.field_22793, x, addY, panelW, 20,
                class_2561.method_43470("Item (z.B. stone oder minecraft:wheat)"));
        addIdBox.method_1880(64);
        addIdBox.method_1852("");
        addIdBox.method_1863(t -> status = class_2561.method_43473());
        method_37063(addIdBox);

        // A third of the panel clamped to 78..120, e.g. 340 gives 113 and 220 gives 78.
        int priceInputW = Math.min(120, Math.max(78, panelW / 3));
        addPriceBox = new class_342(this.field_22793, x, addY + 24, priceInputW, 20, class_2561.method_43470("Preis"));
        addPriceBox.method_1880(16);
        // Prefilled with a comma decimal, matching what format produces.
        addPriceBox.method_1852("1,00");
        addPriceBox.method_1863(t -> status = class_2561.method_43473());
        method_37063(addPriceBox);

        int addBtnX = x + priceInputW + 4;
        // The button fills the rest of the line, e.g. 340 - 113 - 4 = 223.
        int addBtnW = Math.max(40, panelW - priceInputW - 4);
        method_37063(class_4185.method_46430(class_2561.method_43470("Hinzufügen"), b -> {
            HeroBlocksConfig current = HeroBlocksConfigManager.get();
            ContainerValueCustomList act = getActiveList(current);
            // Standard has no item list, so adding is refused there.
            if (act == null) {
                status = class_2561.method_43470("❌ In 'Standard' kannst du keine Items hinzufügen (erstelle/selektiere eine Custom-Liste)");
                return;
            }
            // tryAddCustomItem sets the status itself for success and failure; only success is
            // saved and rebuilt.
            if (tryAddCustomItem(current, act)) {
                HeroBlocksConfigManager.save();
                // Keeps the added/updated message, which clearing the box blanks via its listener.
                class_2561 added = status;
                addIdBox.method_1852("");
                status = added;
                method_25426();
            }
        }).method_46434(addBtnX, addY + 24, addBtnW, 20).method_46431());

        // Both add boxes get field_22763 true only while a custom list is active, the same view in
        // which the "Hinzufügen" handler accepts input.
        boolean canType = getActiveList(cfg) != null;
        addIdBox.field_22763 = canType;
        addPriceBox.field_22763 = canType;

        // ===== Unten: Speichern / Reset / Zurück =====
        int bottomW = Math.min(220, panelW);
        int bottomX = cx - bottomW / 2;

        method_37063(class_4185.method_46430(class_2561.method_43470("Speichern"), b -> {
            // applyInputs writes nothing unless every box holds a valid number, and on failure it
            // has already set the status. No rebuild follows, so the boxes keep their text.
            if (applyInputs(cfg)) {
                HeroBlocksConfigManager.save();
                status = class_2561.method_43470("✅ Gespeichert!");
            }
        }).method_46434(bottomX, this.field_22790 - 74, bottomW, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), b -> {
            // Acts on the current view: Standard gets its default prices back, a custom list loses
            // all its items; saved immediately.
            resetCurrent(cfg);
            HeroBlocksConfigManager.save();
            status = class_2561.method_43470("✅ Reset");
            method_25426();
        }).method_46434(bottomX, this.field_22790 - 50, bottomW, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(bottomX, this.field_22790 - 26, bottomW, 20).method_46431());

        // Clamps the offset first, then places and hides rows, so the first frame already shows
        // only rows inside the band.
        recomputeMaxScroll();
        applyScroll();
    }

    /**
     * Places the price box at the panel's right edge and fills it with the stored price;
     * getPriceValue shows negative stored values as 0.
     */
    private void addOreRow(HeroBlocksConfig cfg, int x, int panelW, int y, PriceType type) {
        double v = getPriceValue(cfg, type);

        class_342 box = new class_342(this.field_22793, priceX(x, panelW), y, boxW(panelW), 20, class_2561.method_43470(type.display));
        box.method_1880(16);
        box.method_1852(format(v));
        box.method_1863(t -> status = class_2561.method_43473());
        method_37063(box);

        rows.add(new Row(false, type, null, type.icon, type.display, box, null, y));
    }

    /**
     * A null entry still gets a row: label "Custom", price 0, and a fallback icon from
     * resolveItem.
     */
    private void addCustomRow(HeroBlocksConfig cfg, int x, int panelW, int y, ContainerValueCustomList active, ContainerValueCustomItem entry) {
        class_1792 icon = resolveItem(entry == null ? null : entry.itemId);
        String label = buildCustomLabel(entry);

        class_342 box = new class_342(this.field_22793, priceX(x, panelW), y, boxW(panelW), 20, class_2561.method_43470(label));
        box.method_1880(16);
        box.method_1852(format(entry == null ? 0.0 : entry.price));
        box.method_1863(t -> status = class_2561.method_43473());
        method_37063(box);

        class_4185 del = class_4185.method_46430(class_2561.method_43470("X"), b -> {
            // Removes this row's entry from the active list, saves at once and rebuilds, which
            // refills every box from the config.
            if (active.items == null) return;
            active.items.remove(entry);
            HeroBlocksConfigManager.save();
            status = class_2561.method_43470("✅ Entfernt!");
            method_25426();
        }).method_46434(deleteX(x, panelW), y, DEL_W, 20).method_46431();
        method_37063(del);

        rows.add(new Row(true, null, entry, icon, label, box, del, y));
    }

    /**
     * e.g. width 400 gives min(340, 376) = 340; width 200 gives min(340, 176) = 176, raised to
     * 220.
     */
    private int panelW() {
        return Math.max(220, Math.min(FULL_W, this.field_22789 - 24));
    }

    /**
     * Centres the panel; on screens narrower than 220 it goes negative, e.g. width 200 gives (200
     * - 220) / 2 = -10.
     */
    private int panelX(int panelW) {
        return (this.field_22789 - panelW) / 2;
    }

    /**
     * e.g. panelW 220 gives 64, 280 gives 74, 340 gives 86.
     */
    private int boxW(int panelW) {
        if (panelW < 260) return 64;
        if (panelW < 300) return 74;
        return BOX_W;
    }

    /**
     * Right-aligned in the panel, e.g. x 30 and panelW 340 give 30 + 340 - 86 = 284.
     */
    private int priceX(int x, int panelW) {
        return x + panelW - boxW(panelW);
    }

    /**
     * Left of the price box with a 4 px gap, e.g. 284 - 4 - 18 = 262.
     */
    private int deleteX(int x, int panelW) {
        return x + panelW - boxW(panelW) - 4 - DEL_W;
    }

    /**
     * Two phases: every box is checked first, so one bad value leaves the config untouched and the
     * status names the first offending row. In Standard all rows are ore rows and in a custom list
     * all are custom rows, so only one write loop does work per view.
     */
    private boolean applyInputs(HeroBlocksConfig cfg) {
        for (Row r : rows) {
            if (!isValidNumber(r.box.method_1882())) {
                status = class_2561.method_43470("❌ Ungültige Zahl bei: " + r.label);
                return false;
            }
        }

        // Standard: alle Ore/Raw Preise schreiben
        for (Row r : rows) {
            if (r.isCustom) continue;
            setPriceValue(cfg, r.oreType, parse(r.box.method_1882()));
        }

        // Custom: nur Items
        for (Row r : rows) {
            // A custom row without an entry is checked but has nothing to write to.
            if (!r.isCustom || r.custom == null) continue;
            r.custom.price = parse(r.box.method_1882());
        }

        return true;
    }

    /**
     * Only the item list of a custom list is cleared; its orePrices stay as they are.
     */
    private void resetCurrent(HeroBlocksConfig cfg) {
        ContainerValueCustomList active = getActiveList(cfg);

        if (active == null) {
            setStandardDefaults(cfg);
        } else {
            if (active.items != null) active.items.clear();
        }
    }

    /**
     * Each ore and raw variant shares the price of its base item, e.g. iron, iron ore and raw iron
     * all get 2.00.
     */
    private void setStandardDefaults(HeroBlocksConfig cfg) {
        cfg.containerValuePriceDiamond = 4.95;
        cfg.containerValuePriceDiamondOre = 4.95;

        cfg.containerValuePriceCoal = 0.80;
        cfg.containerValuePriceCoalOre = 0.80;

        cfg.containerValuePriceIron = 2.00;
        cfg.containerValuePriceIronOre = 2.00;
        cfg.containerValuePriceRawIron = 2.00;

        cfg.containerValuePriceCopper = 0.10;
        cfg.containerValuePriceCopperOre = 0.10;
        cfg.containerValuePriceRawCopper = 0.10;

        cfg.containerValuePriceRedstone = 1.50;
        cfg.containerValuePriceRedstoneOre = 1.50;

        cfg.containerValuePriceLapis = 0.95;
        cfg.containerValuePriceLapisOre = 0.95;

        cfg.containerValuePriceEmerald = 6.75;
        cfg.containerValuePriceEmeraldOre = 6.75;

        cfg.containerValuePriceQuartz = 0.80;
        cfg.containerValuePriceQuartzOre = 0.80;

        cfg.containerValuePriceGold = 2.40;
        cfg.containerValuePriceGoldOre = 2.40;
        cfg.containerValuePriceRawGold = 2.40;
    }

    /**
     * Negative stored values are returned as 0, so boxes never start with a negative number; the
     * switch has one case per PriceType.
     */
    private double getPriceValue(HeroBlocksConfig cfg, PriceType t) {
        return Math.max(0.0, switch (t) {
            case DIAMOND -> cfg.containerValuePriceDiamond;
            case DIAMOND_ORE -> cfg.containerValuePriceDiamondOre;

            case COAL -> cfg.containerValuePriceCoal;
            case COAL_ORE -> cfg.containerValuePriceCoalOre;

            case IRON -> cfg.containerValuePriceIron;
            case IRON_ORE -> cfg.containerValuePriceIronOre;
            case RAW_IRON -> cfg.containerValuePriceRawIron;

            case COPPER -> cfg.containerValuePriceCopper;
            case COPPER_ORE -> cfg.containerValuePriceCopperOre;
            case RAW_COPPER -> cfg.containerValuePriceRawCopper;

            case REDSTONE -> cfg.containerValuePriceRedstone;
            case REDSTONE_ORE -> cfg.containerValuePriceRedstoneOre;

            case LAPIS -> cfg.containerValuePriceLapis;
            case LAPIS_ORE -> cfg.containerValuePriceLapisOre;

            case EMERALD -> cfg.containerValuePriceEmerald;
            case EMERALD_ORE -> cfg.containerValuePriceEmeraldOre;

            case QUARTZ -> cfg.containerValuePriceQuartz;
            case QUARTZ_ORE -> cfg.containerValuePriceQuartzOre;

            case GOLD -> cfg.containerValuePriceGold;
            case GOLD_ORE -> cfg.containerValuePriceGoldOre;
            case RAW_GOLD -> cfg.containerValuePriceRawGold;
        });
    }

    private void setPriceValue(HeroBlocksConfig cfg, PriceType t, double v) {
        // Clamped again, although parse already returns values of at least 0.
        v = Math.max(0.0, v);
        switch (t) {
            case DIAMOND -> cfg.containerValuePriceDiamond = v;
            case DIAMOND_ORE -> cfg.containerValuePriceDiamondOre = v;

            case COAL -> cfg.containerValuePriceCoal = v;
            case COAL_ORE -> cfg.containerValuePriceCoalOre = v;

            case IRON -> cfg.containerValuePriceIron = v;
            case IRON_ORE -> cfg.containerValuePriceIronOre = v;
            case RAW_IRON -> cfg.containerValuePriceRawIron = v;

            case COPPER -> cfg.containerValuePriceCopper = v;
            case COPPER_ORE -> cfg.containerValuePriceCopperOre = v;
            case RAW_COPPER -> cfg.containerValuePriceRawCopper = v;

            case REDSTONE -> cfg.containerValuePriceRedstone = v;
            case REDSTONE_ORE -> cfg.containerValuePriceRedstoneOre = v;

            case LAPIS -> cfg.containerValuePriceLapis = v;
            case LAPIS_ORE -> cfg.containerValuePriceLapisOre = v;

            case EMERALD -> cfg.containerValuePriceEmerald = v;
            case EMERALD_ORE -> cfg.containerValuePriceEmeraldOre = v;

            case QUARTZ -> cfg.containerValuePriceQuartz = v;
            case QUARTZ_ORE -> cfg.containerValuePriceQuartzOre = v;

            case GOLD -> cfg.containerValuePriceGold = v;
            case GOLD_ORE -> cfg.containerValuePriceGoldOre = v;
            case RAW_GOLD -> cfg.containerValuePriceRawGold = v;
        }
    }

    /**
     * Keeps any non-null value already in the map; a fresh list receives all 21 current Standard
     * prices under the PriceType keys.
     */
    private void fillOrePricesFromStandard(HeroBlocksConfig cfg, ContainerValueCustomList l) {
        if (l.orePrices == null) l.orePrices = new HashMap<>();
        for (PriceType t : PriceType.values()) {
            putIfMissing(l.orePrices, t.key, getPriceValue(cfg, t));
        }
    }

    private static void putIfMissing(Map<String, Double> m, String k, double v) {
        // A key that maps to null counts as missing and is overwritten.
        if (!m.containsKey(k) || m.get(k) == null) m.put(k, Math.max(0.0, v));
    }

    /**
     * Creates the list in the config when absent and returns the config's own list, so callers add
     * and remove on it directly.
     */
    private List<ContainerValueCustomList> getLists(HeroBlocksConfig cfg) {
        if (cfg.containerValueCustomLists == null) cfg.containerValueCustomLists = new ArrayList<>();
        return cfg.containerValueCustomLists;
    }

    private String getSelectedId(HeroBlocksConfig cfg) {
        // Null becomes "", and surrounding spaces are ignored, so "  " also means Standard.
        return cfg.containerValueSelectedCustomList == null ? "" : cfg.containerValueSelectedCustomList.trim();
    }

    private void setSelectedId(HeroBlocksConfig cfg, String id) {
        cfg.containerValueSelectedCustomList = (id == null) ? "" : id.trim();
    }

    /**
     * Returns null, meaning Standard, both for a blank selection and for an id that no list has,
     * e.g. after its list was deleted; ids match ignoring case.
     */
    private ContainerValueCustomList getActiveList(HeroBlocksConfig cfg) {
        String sel = getSelectedId(cfg);
        if (sel.isBlank()) return null;
        for (ContainerValueCustomList l : getLists(cfg)) {
            if (l != null && l.id != null && l.id.equalsIgnoreCase(sel)) return l;
        }
        return null;
    }

    private boolean isActive(ContainerValueCustomList active, String id) {
        return active != null && id != null && active.id != null && active.id.equalsIgnoreCase(id);
    }

    /**
     * Used for the Standard button: it is marked with "▶ " only when no custom list is active and
     * selectId is blank. Returns the x for the next button, one gap further right.
     */
    private int addListButton(HeroBlocksConfig cfg, int bx, int by, int btnH, int gap, String selectId, String label, ContainerValueCustomList active) {
        int w = buttonWidth(label);

        method_37063(class_4185.method_46430(
                class_2561.method_43470((active == null && selectId.isBlank()) ? "▶ " + label : label),
                b -> {
                    setSelectedId(cfg, selectId);
                    HeroBlocksConfigManager.save();
                    method_25426();
                }
        ).method_46434(bx, by, w, btnH).method_46431());

        return bx + w + gap;
    }

    private int buttonWidth(String label) {
        int w = this.field_22793.method_1727(label);
        // Text width plus 18 px, clamped to 72..150, e.g. 40 px of text gives 72 and 200 px gives
        // 150.
        return Math.max(72, Math.min(150, w + 18));
    }

    private static String normalizeListName(String raw) {
        if (raw == null) return "";
        // e.g. "  my   list " becomes "my list"; a single tab between words stays as is.
        return raw.trim().replaceAll("\\s{2,}", " ");
    }

    /**
     * Tries the wanted name, then appends " 2", " 3" and so on, comparing names ignoring case;
     * e.g. with "Mine" and "mine 2" present, "Mine" becomes "Mine 3".
     */
    private static String uniqueListName(List<ContainerValueCustomList> lists, String wanted) {
        String base = wanted;
        String name = base;
        int n = 2;
        while (existsName(lists, name)) {
            name = base + " " + n;
            n++;
        }
        return name;
    }

    /**
     * Same numbering as uniqueListName, but the list being renamed does not count as a clash.
     */
    private static String uniqueListNameExcept(List<ContainerValueCustomList> lists, String wanted, ContainerValueCustomList except) {
        String base = wanted;
        String name = base;
        int n = 2;
        while (existsNameExcept(lists, name, except)) {
            name = base + " " + n;
            n++;
        }
        return name;
    }

    private static boolean existsName(List<ContainerValueCustomList> lists, String name) {
        for (ContainerValueCustomList l : lists) {
            if (l != null && l.name != null && l.name.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    private static boolean existsNameExcept(List<ContainerValueCustomList> lists, String name, ContainerValueCustomList except) {
        for (ContainerValueCustomList l : lists) {
            // Skips the excluded list by identity, not by name.
            if (l == null || l == except) continue;
            if (l.name != null && l.name.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    private static ContainerValueCustomList findListById(List<ContainerValueCustomList> lists, String id) {
        // A null list, null id or blank id finds nothing.
        if (lists == null || id == null || id.isBlank()) return null;
        for (ContainerValueCustomList l : lists) {
            if (l != null && l.id != null && l.id.equalsIgnoreCase(id)) return l;
        }
        return null;
    }

    // ===== Add custom item =====

    private boolean tryAddCustomItem(HeroBlocksConfig cfg, ContainerValueCustomList active) {
        if (active.items == null) active.items = new ArrayList<>();

        String rawId = addIdBox == null ? "" : addIdBox.method_1882();

        String norm = normalizeId(rawId);
        if (norm.isEmpty()) {
            status = class_2561.method_43470("❌ Bitte ein Item eingeben (z.B. STONE)");
            return false;
        }

        // A null from method_12829 is reported as an invalid ID.
        class_2960 id = class_2960.method_12829(norm);
        if (id == null) {
            status = class_2561.method_43470("❌ Ungültige ID: " + norm);
            return false;
        }

        // An id the registry lacks comes back as field_8162 through orElse and is reported as not
        // found.
        class_1792 item = class_7923.field_41178.method_17966(id).orElse(class_1802.field_8162);
        if (item == null || item == class_1802.field_8162) {
            status = class_2561.method_43470("❌ Item nicht gefunden: " + norm);
            return false;
        }

        String rawPrice = addPriceBox == null ? "" : addPriceBox.method_1882();
        if (rawPrice.trim().isEmpty()) {
            status = class_2561.method_43470("❌ Bitte Preis eingeben");
            return false;
        }
        if (!isValidNumber(rawPrice)) {
            status = class_2561.method_43470("❌ Ungültiger Preis");
            return false;
        }
        double price = parse(rawPrice);

        // update existing entry (same itemId)
        String canonical = class_7923.field_41178.method_10221(item).toString();
        for (ContainerValueCustomItem e : active.items) {
            if (e == null || e.itemId == null) continue;
            if (e.itemId.equalsIgnoreCase(canonical)) {
                e.price = price;
                status = class_2561.method_43470("✅ Item aktualisiert: " + canonical);
                return true;
            }
        }

        // add new entry
        active.items.add(new ContainerValueCustomItem(canonical, price));
        status = class_2561.method_43470("✅ Item hinzugefügt: " + canonical);
        return true;
    }

    /**
     * Lower-cases, turns spaces into underscores and adds the "minecraft:" namespace when none is
     * given, e.g. " Oak Log " becomes "minecraft:oak_log" and "Mod:Thing" becomes "mod:thing".
     */
    private static String normalizeId(String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        if (s.isEmpty()) return "";

        s = s.toLowerCase(Locale.ROOT);
        s = s.replace(' ', '_');

        if (!s.contains(":")) s = "minecraft:" + s;
        return s;
    }

    // ===== Scroll =====

    private void recomputeMaxScroll() {
        if (rows.isEmpty()) {
            maxScroll = 0;
            scrollOffset = 0;
            return;
        }

        int contentBottom = contentBottomY > 0 ? contentBottomY : (this.field_22790 - 160);

        // Rows are added with rising y, so the last one is the lowest.
        int lastRowBottom = rows.get(rows.size() - 1).baseY + 20;
        maxScroll = Math.max(0, lastRowBottom - contentBottom);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    /**
     * Moves each row's widgets to baseY - scrollOffset and shows them only when the whole 20 px
     * row fits in the band, e.g. band 120..302 admits y from 120 to 282.
     */
    private void applyScroll() {
        int contentBottom = contentBottomY > 0 ? contentBottomY : (this.field_22790 - 160);

        for (Row r : rows) {
            int newY = r.baseY - scrollOffset;

            r.box.method_46419(newY);
            if (r.delBtn != null) r.delBtn.method_46419(newY);

            boolean vis = (newY >= contentTopY) && (newY <= contentBottom - 20);
            r.box.field_22764 = vis;
            r.box.field_22763 = vis;

            if (r.delBtn != null) {
                r.delBtn.field_22764 = vis;
                r.delBtn.field_22763 = vis;
            }
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        recomputeMaxScroll();
        if (maxScroll <= 0) return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);

        int contentBottom = contentBottomY > 0 ? contentBottomY : (this.field_22790 - 160);
        if (mouseY < contentTopY || mouseY > contentBottom) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        double amount = (verticalAmount != 0.0) ? verticalAmount : horizontalAmount;
        if (amount == 0.0) return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);

        // A positive amount lowers the offset, moving the view toward the first row; e.g. 1.0
        // gives 18 px.
        int delta = (int) Math.round(amount * SCROLL_SPEED);
        // A tiny amount that rounds to 0 still moves 1 px in its direction.
        if (delta == 0) delta = (amount > 0) ? 1 : -1;

        int old = scrollOffset;
        scrollOffset -= delta;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        if (scrollOffset != old) {
            applyScroll();
            return true;
        }

        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();

        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        super.method_25394(context, mouseX, mouseY, delta);

        int cx = this.field_22789 / 2;

        int panelW = panelW();
        int x = panelX(panelW);

        ContainerValueCustomList active = getActiveList(cfg);
        String listName = (active == null) ? "Standard" : active.name;

        context.method_25300(field_22793, "Kisten-Wert Preise", cx, 10, 0xFFFFFFFF);
        context.method_25300(field_22793, "Aktive Liste: " + listName, cx, 22, 0xFFD0D0D0);

        int contentBottom = contentBottomY > 0 ? contentBottomY : (this.field_22790 - 160);

        for (Row r : rows) {
            int y = r.baseY - scrollOffset;
            // Labels and icons are drawn only for rows wholly inside the band, the same rows whose
            // widgets applyScroll shows.
            if (y < contentTopY || y > contentBottom - 20) continue;

            context.method_51427(new class_1799(r.icon == null ? class_1802.field_8077 : r.icon), x, y + 2);

            int px = priceX(x, panelW);
            int dx = deleteX(x, panelW);

            // The unit sits 4 px left of the price box and is drawn only when it starts at or
            // right of minUnitX; e.g. px 284 with a 24 px unit gives unitX 256, beyond x + 22 = 52
            // for ore rows.
            String unit = "Mark";
            int unitW = field_22793.method_1727(unit);
            int unitX = px - 4 - unitW;

            int minUnitX = r.isCustom ? (dx + DEL_W + 4) : (x + 22);
            boolean drawUnit = unitX >= minUnitX;

            int labelX = x + 20;

            // Labels end 6 px before the delete button on custom rows or before the price box on
            // ore rows, and 6 px before the unit when it is drawn; method_27523 cuts the label to
            // that width, never below 10 px.
            int labelRight = r.isCustom ? (dx - 6) : (px - 6);
            if (drawUnit) labelRight = Math.min(labelRight, unitX - 6);

            int labelMaxW = Math.max(10, labelRight - labelX);
            String label = field_22793.method_27523(r.label, labelMaxW);

            context.method_51433(field_22793, label + ":", labelX, y + 6, 0xFFFFFFFF, false);

            if (drawUnit) {
                context.method_51433(field_22793, unit, unitX, y + 6, 0xFFA0A0A0, false);
            }

            // Thin separator along the bottom edge of each visible row.
            context.method_25294(x, y + 20, x + panelW, y + 21, 0x22000000);
        }

        // With contentBottomY = addY - 28 both terms equal addY - 24; the larger one is taken when
        // the band has been clamped. The hint line follows 12 px lower.
        int statusY = Math.max(contentBottom + 4, addControlsTopY - 24);
        int hintY = statusY + 12;

        if (!status.getString().isEmpty()) {
            context.method_27534(field_22793, status, cx, statusY, 0xFFFFFFFF);
        }

        if (active == null) {
            context.method_25300(field_22793,
                    "Standard: Basis + Roherze + Behutsamkeits-Erze bearbeiten.",
                    cx, hintY, 0xFFAAAAAA);
        } else {
            context.method_25300(field_22793,
                    "Custom: Nur eigene Items (wie FarmTimer). IDs z.B. minecraft:stone.",
                    cx, hintY, 0xFFAAAAAA);
        }
    }

    /**
     * Returns field_8077 for a null id, an unparsable id or an id the registry lacks, so a row
     * always has an icon.
     */
    private static class_1792 resolveItem(String idStr) {
        if (idStr == null) return class_1802.field_8077;
        class_2960 id = class_2960.method_12829(idStr.trim());
        if (id == null) return class_1802.field_8077;
        return class_7923.field_41178.method_17966(id).orElse(class_1802.field_8077);
    }

    /**
     * e.g. a blank id gives "Custom", an id the registry lacks gives the id itself, a known one
     * gives its name from method_7964 followed by the id in brackets, such as "(minecraft:stone)".
     */
    private static String buildCustomLabel(ContainerValueCustomItem entry) {
        if (entry == null || entry.itemId == null || entry.itemId.isBlank()) {
            return "Custom";
        }

        class_2960 id = class_2960.method_12829(entry.itemId);
        if (id == null) return entry.itemId;

        class_1792 item = class_7923.field_41178.method_17966(id).orElse(class_1802.field_8162);
        if (item == null || item == class_1802.field_8162) {
            return entry.itemId;
        }

        String name = new class_1799(item).method_7964().getString();
        if (name == null || name.isBlank()) return entry.itemId;

        return name + " (" + id + ")";
    }

    /**
     * Accepts up to 9 integer digits and up to 3 decimals with comma or dot, e.g. "1,5" passes,
     * while "-1", "1,2345" and "1234567890" fail; "." alone passes.
     */
    private static boolean isValidNumber(String s) {
        if (s == null) return false;
        s = s.trim();
        if (s.isEmpty()) return false;
        s = s.replace(",", ".");
        return s.matches("^[0-9]{0,9}(\\.[0-9]{0,3})?$");
    }

    /**
     * Comma becomes dot, e.g. "2,40" gives 2.4; text Double.parseDouble rejects, such as ".",
     * gives 0.0, and negatives are raised to 0.
     */
    private static double parse(String s) {
        if (s == null) return 0.0;
        s = s.trim();
        if (s.isEmpty()) return 0.0;
        s = s.replace(",", ".");
        try {
            double v = Double.parseDouble(s);
            return Math.max(0.0, v);
        } catch (Exception ignored) {
            return 0.0;
        }
    }

    /**
     * Locale.GERMANY gives a comma separator, e.g. 4.95 -> "4,95". Further decimals are shown when
     * set, e.g. 1.234 -> "1,234", so saving again keeps the price.
     */
    private static String format(double v) {
        if (v < 0) v = 0;
        // The pattern has no grouping, so 1234.5 becomes "1234,50", which isValidNumber accepts
        // when saved again; 0 becomes "0,00".
        return new DecimalFormat("0.00##############", DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(v);
    }

    /**
     * Shows the parent screen again; nothing is saved here, only the handlers that call
     * HeroBlocksConfigManager.save persist changes.
     */
    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }
}
