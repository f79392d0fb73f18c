/*
 * Builds the Farmtimer price editor for one counting mode: item pickup or block breaking, fixed
 * per instance by pickupList. method_25426 rebuilds every widget from HeroBlocksConfig top to
 * bottom. The order is the list selector, the create, rename and delete controls, a scrollable
 * band of price rows, the add-item controls and the bottom buttons. "Standard" (an empty selected
 * id) edits nine ore prices stored in plain config fields. A custom list edits its own items
 * instead. Most actions change the config, save it and call method_25426 again. The rows list,
 * scrollOffset and the content band bounds are shared by the layout, scrolling and render code.
 */
package de.quasarix.gui;

import de.quasarix.config.FarmTimerCustomItem;
import de.quasarix.config.FarmTimerCustomList;
import de.quasarix.config.HeroBlocksConfig;
import de.quasarix.config.HeroBlocksConfigManager;
import de.quasarix.feature.farmtimer.FarmOreType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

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

@Environment(EnvType.CLIENT)
public class FarmTimerPricesConfigScreen extends class_437 {

    /**
     * Screen that method_25419 shows again when this one closes; it is also passed on when the
     * mode switch opens a new instance.
     */
    private final class_437 parent;
    /**
     * Chooses which config fields, which custom lists and which selected-id field every read and
     * write on this screen uses.
     */
    private final boolean pickupList; // true = Item-PickUp list, false = Block-Abbau list

    /**
     * Message drawn above the hint line. Every input box's listener blanks it, so a result message
     * lasts until the next edit.
     */
    private class_2561 status = class_2561.method_43473();

    /**
     * Upper limit for the panel width; panelW() may go below it, down to 220.
     */
    private static final int FULL_W = 340;

    /**
     * Vertical step between price rows. Boxes are 20 px tall, so rows have a 4 px gap, and the
     * separator line is drawn at row y + 20.
     */
    private static final int ROW_H = 24;
    /**
     * Pixels moved per unit of wheel input; one notch of 1.0 moves the list by 18 px.
     */
    private static final int SCROLL_SPEED = 18;

    /**
     * Top of the scrollable band. method_25426 overwrites it with the y reached after the list
     * controls.
     */
    private int contentTopY = 120;
    /**
     * Bottom of the band. Wherever it is read, a value of 0 means not yet laid out and height -
     * 160 is used instead.
     */
    private int contentBottomY = 0;

    // "Custom Items" Input + Add button sit BELOW the list.
    private int addControlsTopY = 0;

    /**
     * One price line in the band. Ore rows carry oreType and have no delete button. Custom rows
     * carry customRef, the config entry whose price applyInputs writes, plus a delete button.
     * baseY is the unscrolled y that applyScroll and the renderer offset by scrollOffset.
     */
    @Environment(EnvType.CLIENT)
    private static final class Row {
        final boolean isCustom;
        final FarmOreType oreType;
        final FarmTimerCustomItem customRef;

        final class_1792 icon;
        final String label;

        final class_342 box;
        final class_4185 delBtn;

        final int baseY;

        Row(boolean isCustom, FarmOreType oreType, FarmTimerCustomItem customRef, class_1792 icon, String label,
            class_342 box, class_4185 delBtn, int baseY) {
            this.isCustom = isCustom;
            this.oreType = oreType;
            this.customRef = customRef;
            this.icon = icon;
            this.label = label;
            this.box = box;
            this.delBtn = delBtn;
            this.baseY = baseY;
        }
    }

    /**
     * Filled in layout order on each rebuild, so the last element is the lowest row;
     * recomputeMaxScroll relies on that.
     */
    private final List<Row> rows = new ArrayList<>();

    /**
     * Pixels the rows are moved up, kept within 0..maxScroll. Every rebuild sets it back to 0.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;

    /**
     * Price box width on wide panels; boxW returns 64 or 74 on narrower ones.
     */
    private static final int BOX_W = 86;
    private static final int DEL_W = 18;

    // Input boxes (top, for lists + settings)
    private class_342 newListNameBox;
    /**
     * Created only while a custom list is active; its callbacks read it only in that case.
     */
    private class_342 renameListBox;

    // Add-box (bottom, for custom items)
    private class_342 addIdBox;
    /**
     * Prefilled with "1,00" on every rebuild, in the same German decimal style that format writes.
     */
    private class_342 addPriceBox;

    /**
     * The mode is final here, so switching between pickup and block break opens a new instance
     * instead of rebuilding this one.
     */
    public FarmTimerPricesConfigScreen(class_437 parent, boolean pickupList) {
        super(class_2561.method_43470("Farmtimer Preise"));
        this.parent = parent;
        this.pickupList = pickupList;
    }

    /**
     * Runs on open and again after any change to lists, items or selection, so a rebuild must
     * recreate everything. It clears rows and scroll state, re-reads the config and re-lays the
     * widgets. Price boxes are refilled from the config, so text typed into them but not stored by
     * "Speichern" is replaced. Inside this method, yCursor carries the next free y from one
     * section down to the next.
     */
    @Override
    protected void method_25426() {
        method_37067();
        rows.clear();
        scrollOffset = 0;
        maxScroll = 0;

        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        int cx = this.field_22789 / 2;

        int panelW = panelW();
        int x = panelX(panelW);

        // The selector starts below the two title lines that the renderer draws at y 10 and 22.
        int yButtons = 44;
        int btnH = 20;
        int gap = 4;

        // -------------------- List selector (auto wrap) --------------------
        FarmTimerCustomList active = getActiveList(cfg);

        // bx and by track where the next selector button goes; bx moves right by width plus gap.
        int bx = x;
        int by = yButtons;

        // Standard ("") is always first
        bx = addListButton(cfg, bx, by, btnH, gap, "", "Standard", active);

        // Entries lacking an id or name get no button, though they stay in the config.
        for (FarmTimerCustomList l : getLists(cfg)) {
            if (l == null || l.id == null || l.name == null) continue;

            int w = buttonWidth(l.name);
            if (bx + w > x + panelW) {
                by += (btnH + 4);
                bx = x;
            }

            final String id = l.id;
            final String name = l.name;

            // The button for the active list is labelled with a leading "▶". A click stores the
            // id, saves and rebuilds, so the band switches to that list's rows.
            method_37063(class_4185.method_46430(
                            class_2561.method_43470(isActive(active, id) ? ("▶ " + name) : name),
                            b -> {
                                setSelectedId(cfg, id);
                                HeroBlocksConfigManager.save();
                                method_25426();
                            })
                    .method_46434(bx, by, w, btnH)
                    .method_46431());

            bx += (w + gap);
        }

        // The next section begins 8 px under the last selector row, however many rows the wrapping
        // produced.
        int yCursor = by + btnH + 8;

        // -------------------- Create new list --------------------
        // Preferred: Input + Erstellen on ONE line. If the panel is too narrow, we stack.
        int createBtnW = 88;

        // At 250 px or wider, the name box and "Erstellen" share one line. For example, a 276 px
        // panel gives a box of 276 - 88 - 4 = 184 px and puts the button at its right edge.
        if (panelW >= 250) {
            int boxW = Math.max(100, panelW - createBtnW - 4);

            newListNameBox = new class_342(this.field_22793, x, yCursor, boxW, 20, class_2561.method_43470("Neue Liste"));
            newListNameBox.method_1880(24);
            newListNameBox.method_1852("");
            newListNameBox.method_1863(s -> status = class_2561.method_43473());
            method_37063(newListNameBox);

            method_37063(class_4185.method_46430(class_2561.method_43470("Erstellen"), b -> {
                String listName = normalizeListName(newListNameBox.method_1882());
                if (listName.isBlank()) {
                    status = class_2561.method_43470("❌ Bitte Listenname eingeben");
                    return;
                }
                if (listName.equalsIgnoreCase("Standard")) {
                    status = class_2561.method_43470("❌ 'Standard' ist reserviert");
                    return;
                }

                // Names are checked after whitespace cleanup. "Standard" is refused in any letter
                // case. A name already taken gets a number, so "Gold" becomes "Gold 2" if "Gold"
                // exists.
                FarmTimerCustomList newList = new FarmTimerCustomList(uniqueListName(getLists(cfg), listName));
                newList.items = new ArrayList<>();
                newList.orePrices = new HashMap<>();
                // The new list starts with a copy of the current Standard ore prices for this
                // mode, keyed by enum constant name.
                fillOrePricesFromStandard(cfg, newList);

                getLists(cfg).add(newList);

                // The new list becomes the selection before the save, so the rebuild opens it
                // straight away.
                setSelectedId(cfg, newList.id);
                HeroBlocksConfigManager.save();

                status = class_2561.method_43470("✅ Liste erstellt: " + newList.name);
                method_25426();
            }).method_46434(x + panelW - createBtnW, yCursor, createBtnW, 20).method_46431());

            yCursor += 26;
        } else {
            // Stacked variant for panels under 250 px: a full-width box, then a full-width button
            // 24 px lower, with the same create logic.
            newListNameBox = new class_342(this.field_22793, x, yCursor, panelW, 20, class_2561.method_43470("Neue Liste"));
            newListNameBox.method_1880(24);
            newListNameBox.method_1852("");
            newListNameBox.method_1863(s -> status = class_2561.method_43473());
            method_37063(newListNameBox);

            yCursor += 24;

            method_37063(class_4185.method_46430(class_2561.method_43470("Erstellen"), b -> {
                String listName = normalizeListName(newListNameBox.method_1882());
                if (listName.isBlank()) {
                    status = class_2561.method_43470("❌ Bitte Listenname eingeben");
                    return;
                }
                if (listName.equalsIgnoreCase("Standard")) {
                    status = class_2561.method_43470("❌ 'Standard' ist reserviert");
                    return;
                }

                FarmTimerCustomList newList = new FarmTimerCustomList(uniqueListName(getLists(cfg), listName));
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

        // -------------------- Active list: rename/delete --------------------
        active = getActiveList(cfg);
        // Rename and delete exist only for a custom list, so Standard cannot be renamed or
        // deleted.
        if (active != null) {
            final String activeId = active.id;

            // One-line layout at 300 px or wider. At 340 px the rename box gets 340 - 96 - 96 - 8
            // = 140 px, and the minimum of 100 covers panels near 300.
            if (panelW >= 300) {
                // Single-line row: [Umbenennen EditBox][Umbenennen][Liste löschen]
                int renameBtnW = 96;
                int delBtnW = 96;
                int renameBoxW = Math.max(100, panelW - renameBtnW - delBtnW - gap * 2);

                renameListBox = new class_342(this.field_22793, x, yCursor, renameBoxW, 20, class_2561.method_43470("Umbenennen"));
                renameListBox.method_1880(24);
                renameListBox.method_1852(active.name);
                renameListBox.method_1863(s -> status = class_2561.method_43473());
                method_37063(renameListBox);

                method_37063(class_4185.method_46430(class_2561.method_43470("Umbenennen"), b -> {
                    HeroBlocksConfig c = HeroBlocksConfigManager.get();
                    // The list is looked up by its id again at click time; if it has gone, the
                    // screen only reports that and rebuilds.
                    FarmTimerCustomList cur = findListById(getLists(c), activeId);
                    if (cur == null) {
                        status = class_2561.method_43470("❌ Liste nicht gefunden");
                        method_25426();
                        return;
                    }

                    String listName = normalizeListName(renameListBox.method_1882());
                    if (listName.isBlank()) {
                        status = class_2561.method_43470("❌ Bitte neuen Namen eingeben");
                        return;
                    }
                    if (listName.equalsIgnoreCase("Standard")) {
                        status = class_2561.method_43470("❌ 'Standard' ist reserviert");
                        return;
                    }

                    // Its own current name is ignored in the clash check. Renaming "gold" to
                    // "Gold" keeps "Gold" without a suffix, while another list's name still gets a
                    // number.
                    cur.name = uniqueListNameExcept(getLists(c), listName, cur);
                    HeroBlocksConfigManager.save();
                    status = class_2561.method_43470("✅ Umbenannt zu: " + cur.name);
                    method_25426();
                }).method_46434(x + renameBoxW + gap, yCursor, renameBtnW, 20).method_46431());

                method_37063(class_4185.method_46430(class_2561.method_43470("Liste löschen"), b -> {
                    HeroBlocksConfig c = HeroBlocksConfigManager.get();

                    // Every list whose id matches, in any letter case, is removed. The selection
                    // then falls back to "" (Standard), so getActiveList returns null afterwards.
                    getLists(c).removeIf(existing -> existing != null && existing.id != null && existing.id.equalsIgnoreCase(activeId));
                    setSelectedId(c, "");

                    HeroBlocksConfigManager.save();
                    status = class_2561.method_43470("✅ Liste gelöscht");
                    method_25426();
                }).method_46434(x + panelW - delBtnW, yCursor, delBtnW, 20).method_46431());

                // The band starts 34 px below this row, leaving 14 px of space under the 20 px
                // controls.
                yCursor += 34;
            } else {
                // Stack rename + delete on separate lines
                renameListBox = new class_342(this.field_22793, x, yCursor, panelW, 20, class_2561.method_43470("Umbenennen"));
                renameListBox.method_1880(24);
                renameListBox.method_1852(active.name);
                renameListBox.method_1863(s -> status = class_2561.method_43473());
                method_37063(renameListBox);

                yCursor += 24;

                // Two half-width buttons under the box. At 276 px each gets (276 - 4) / 2 = 136.
                // At the 220 px minimum each gets 108, so the floor of 80 is not reached.
                int leftW = Math.max(80, (panelW - 4) / 2);
                int rightW = panelW - 4 - leftW;

                method_37063(class_4185.method_46430(class_2561.method_43470("Umbenennen"), b -> {
                    HeroBlocksConfig c = HeroBlocksConfigManager.get();
                    FarmTimerCustomList cur = findListById(getLists(c), activeId);
                    if (cur == null) {
                        status = class_2561.method_43470("❌ Liste nicht gefunden");
                        method_25426();
                        return;
                    }

                    String listName = normalizeListName(renameListBox.method_1882());
                    if (listName.isBlank()) {
                        status = class_2561.method_43470("❌ Bitte neuen Namen eingeben");
                        return;
                    }
                    if (listName.equalsIgnoreCase("Standard")) {
                        status = class_2561.method_43470("❌ 'Standard' ist reserviert");
                        return;
                    }

                    cur.name = uniqueListNameExcept(getLists(c), listName, cur);
                    HeroBlocksConfigManager.save();
                    status = class_2561.method_43470("✅ Umbenannt zu: " + cur.name);
                    method_25426();
                }).method_46434(x, yCursor, leftW, 20).method_46431());

                method_37063(class_4185.method_46430(class_2561.method_43470("Liste löschen"), b -> {
                    HeroBlocksConfig c = HeroBlocksConfigManager.get();

                    getLists(c).removeIf(existing -> existing != null && existing.id != null && existing.id.equalsIgnoreCase(activeId));
                    setSelectedId(c, "");

                    HeroBlocksConfigManager.save();
                    status = class_2561.method_43470("✅ Liste gelöscht");
                    method_25426();
                }).method_46434(x + leftW + 4, yCursor, rightW, 20).method_46431());

                yCursor += 34;
            }
        }

        // -------------------- Content list --------------------
        contentTopY = yCursor;
        // y advances by ROW_H per row, and that value becomes each row's baseY.
        int y = contentTopY;

        // Standard (null) shows only the nine ore rows. A custom list shows only its item rows,
        // each with a delete button.
        FarmTimerCustomList activeNow = getActiveList(cfg);

        if (activeNow == null) {
            // Standard: ore prices only
            addOreRow(cfg, x, panelW, y, FarmOreType.DIAMOND, class_1802.field_8477); y += ROW_H;
            addOreRow(cfg, x, panelW, y, FarmOreType.COAL, class_1802.field_8713); y += ROW_H;
            addOreRow(cfg, x, panelW, y, FarmOreType.IRON, class_1802.field_8620); y += ROW_H;
            addOreRow(cfg, x, panelW, y, FarmOreType.COPPER, class_1802.field_27022); y += ROW_H;
            addOreRow(cfg, x, panelW, y, FarmOreType.REDSTONE, class_1802.field_8725); y += ROW_H;
            addOreRow(cfg, x, panelW, y, FarmOreType.LAPIS, class_1802.field_8759); y += ROW_H;
            addOreRow(cfg, x, panelW, y, FarmOreType.EMERALD, class_1802.field_8687); y += ROW_H;
            addOreRow(cfg, x, panelW, y, FarmOreType.QUARTZ, class_1802.field_8155); y += ROW_H;
            addOreRow(cfg, x, panelW, y, FarmOreType.GOLD, class_1802.field_8695); y += ROW_H;

            y += 8;
        } else {
            // Custom: items only (NO ores)
            if (activeNow.items == null) activeNow.items = new ArrayList<>();
            // Item rows follow the stored list order. A null entry still gets a row, labelled
            // "Custom" with price 0.
            for (FarmTimerCustomItem e : activeNow.items) {
                addCustomRow(x, panelW, y, activeNow, e);
                y += ROW_H;
            }
        }

        // Add-controls fixed below list
        int addY = Math.max(contentTopY + 12, this.field_22790 - 150);
        // The add controls sit at height - 150 but never less than 12 px below the band top. With
        // height 400 and a top of 130, addY is 250 and the band ends at 222.
        addControlsTopY = addY;
        // The band ends 28 px above the add controls, room for the status and hint lines.
        contentBottomY = Math.max(contentTopY, addY - 28);

        // Takes an item id of up to 64 characters; normalizeId adds the "minecraft:" namespace
        // when none is typed.
        addIdBox = new class_342(this.field_22793, x, addY, panelW, 20, class_2561.method_43470("Item (z.B. stone oder minecraft:wheat)"));
        addIdBox.method_1880(64);
        addIdBox.method_1852("");
        addIdBox.method_1863(s -> status = class_2561.method_43473());
        method_37063(addIdBox);

        // Price + Add button row
        int priceInputW = Math.min(120, Math.max(78, panelW / 3));
        // The price box takes a third of the panel, held between 78 and 120 px. A 276 px panel
        // gives 92, and the button fills the rest after a 4 px gap.
        addPriceBox = new class_342(this.field_22793, x, addY + 24, priceInputW, 20, class_2561.method_43470("Preis"));
        addPriceBox.method_1880(16);
        addPriceBox.method_1852("1,00");
        addPriceBox.method_1863(s -> status = class_2561.method_43473());
        method_37063(addPriceBox);

        int addBtnX = x + priceInputW + 4;
        int addBtnW = Math.max(40, panelW - priceInputW - 4);

        // Standard cannot take items. After a successful add or update the config is saved and the
        // screen rebuilt, so the new row appears and all price boxes are refilled from the config.
        method_37063(class_4185.method_46430(class_2561.method_43470("Hinzufügen"), b -> {
            HeroBlocksConfig c = HeroBlocksConfigManager.get();
            FarmTimerCustomList act = getActiveList(c);
            if (act == null) {
                status = class_2561.method_43470("❌ In 'Standard' kannst du keine Items hinzufügen (erstelle/selektiere eine Custom-Liste)");
                return;
            }

            // tryAddCustomItem sets the status message either way. Clearing the id box blanks it
            // through the box's listener, so the added/updated message is put back.
            if (tryAddCustomItem(c, act)) {
                HeroBlocksConfigManager.save();
                class_2561 added = status;
                addIdBox.method_1852("");
                status = added;
                method_25426();
            }
        }).method_46434(addBtnX, addY + 24, addBtnW, 20).method_46431());

        // On Standard both add boxes are switched off, which gives a second guard beside the check
        // in the add callback.
        boolean canType = getActiveList(cfg) != null;
        addIdBox.field_22763 = canType;
        addPriceBox.field_22763 = canType;

        // -------------------- Bottom buttons --------------------
        int bottomW = Math.min(220, panelW);
        // Four centred buttons, at most 220 px wide, stacked from height - 98 down to height - 26
        // in 24 px steps under the add controls.
        int bottomX = cx - bottomW / 2;

        String switchText = pickupList ? "Zur Block-Abbau Preisliste" : "Zur Item-PickUp Preisliste";
        // The switch sets the two counting flags to opposite values. The renderer compares
        // farmTimerCountItemPickup with pickupList and swaps screens on any mismatch, so this flag
        // decides which mode is shown.
        method_37063(class_4185.method_46430(class_2561.method_43470(switchText), b -> {
            HeroBlocksConfig c = HeroBlocksConfigManager.get();
            boolean newPickup = !pickupList;

            c.farmTimerCountItemPickup = newPickup;
            c.farmTimerCountBlockBreak = !newPickup;

            HeroBlocksConfigManager.save();
            class_310.method_1551().method_1507(new FarmTimerPricesConfigScreen(parent, newPickup));
        }).method_46434(bottomX, this.field_22790 - 98, bottomW, 20).method_46431());

        // Saves only when every box holds a valid number; otherwise applyInputs leaves the error
        // in status. There is no rebuild, so the boxes keep their text.
        method_37063(class_4185.method_46430(class_2561.method_43470("Speichern"), b -> {
            if (applyInputs(cfg)) {
                HeroBlocksConfigManager.save();
                status = class_2561.method_43470("✅ Gespeichert!");
            }
        }).method_46434(bottomX, this.field_22790 - 74, bottomW, 20).method_46431());

        // On Standard this restores the built-in ore prices for the current mode. On a custom list
        // it removes every item, and the list's orePrices map stays as it is.
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), b -> {
            resetCurrent(cfg);
            HeroBlocksConfigManager.save();
            status = class_2561.method_43470("✅ Reset");
            method_25426();
        }).method_46434(bottomX, this.field_22790 - 50, bottomW, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(bottomX, this.field_22790 - 26, bottomW, 20).method_46431());

        // maxScroll must be clamped before applyScroll places and hides rows; since scrollOffset
        // was reset to 0, the list starts at the top.
        recomputeMaxScroll();
        applyScroll();
    }

    /**
     * The box shows getOrePrice, which is the active list's stored price if it has one, else the
     * Standard field. The row keeps the ore type so applyInputs knows which price to write.
     */
    private void addOreRow(HeroBlocksConfig cfg, int x, int panelW, int y, FarmOreType type, class_1792 iconItem) {
        double v = getOrePrice(cfg, type);

        class_342 box = new class_342(this.field_22793, priceX(x, panelW), y, boxW(panelW), 20, class_2561.method_43470(type.displayName));
        box.method_1880(16);
        box.method_1852(format(v));
        box.method_1863(s -> status = class_2561.method_43473());
        method_37063(box);

        rows.add(new Row(false, type, null, iconItem, type.displayName, box, null, y));
    }

    /**
     * The delete button removes this entry with List.remove(Object), which drops the first element
     * equal to entry. It then saves and rebuilds without calling applyInputs.
     */
    private void addCustomRow(int x, int panelW, int y, FarmTimerCustomList active, FarmTimerCustomItem entry) {
        class_1792 icon = resolveItem(entry == null ? null : entry.itemId);
        String label = buildCustomLabel(entry);

        class_342 box = new class_342(this.field_22793, priceX(x, panelW), y, boxW(panelW), 20, class_2561.method_43470(label));
        box.method_1880(16);
        box.method_1852(format(entry == null ? 0.0 : entry.price));
        box.method_1863(s -> status = class_2561.method_43473());
        method_37063(box);

        class_4185 del = method_37063(class_4185.method_46430(class_2561.method_43470("X"), b -> {
            if (active.items != null) {
                active.items.remove(entry);
                HeroBlocksConfigManager.save();
                status = class_2561.method_43470("✅ Entfernt!");
                method_25426();
            }
        }).method_46434(deleteX(x, panelW), y, DEL_W, 20).method_46431());

        rows.add(new Row(true, null, entry, icon, label, box, del, y));
    }

    // -------------------- Layout helpers --------------------
    private int panelW() {
        // Example: a 300 px wide screen gives min(340, 276) = 276, so the panel sits at x (300 -
        // 276) / 2 = 12. Screens under 244 px still get the 220 px minimum.
        return Math.max(220, Math.min(FULL_W, this.field_22789 - 24));
    }

    private int panelX(int panelW) {
        return (this.field_22789 - panelW) / 2;
    }

    // Price inputs get narrower on small screens.
    private int boxW(int panelW) {
        // Example: a 276 px panel gives 74, so at x 12 the price box starts at 214 and the delete
        // button at 214 - 4 - 18 = 192.
        if (panelW < 260) return 64;
        if (panelW < 300) return 74;
        return BOX_W;
    }

    private int priceX(int x, int panelW) {
        return x + panelW - boxW(panelW);
    }

    private int deleteX(int x, int panelW) {
        // The delete button sits 4 px to the left of the price box, so both stay aligned to the
        // panel's right edge.
        return x + panelW - boxW(panelW) - 4 - DEL_W;
    }

    // -------------------- Logic --------------------
    private boolean applyInputs(HeroBlocksConfig cfg) {
        // Every box is checked before anything is written. One bad entry, such as "1,2345", leaves
        // the config untouched and names that row in the status.
        for (Row r : rows) {
            if (!isValidNumber(r.box.method_1882())) {
                status = class_2561.method_43470("❌ Ungültige Zahl bei: " + r.label);
                return false;
            }
        }

        FarmTimerCustomList active = getActiveList(cfg);

        // Ore rows exist only on Standard, so this loop writes the plain config fields through
        // setStandardOrePrice. The orePrices branch is taken only if ore rows are shown while a
        // list is active.
        for (Row r : rows) {
            if (r.isCustom) continue;
            double v = parse(r.box.method_1882());

            if (active == null) {
                setStandardOrePrice(cfg, r.oreType, v);
            } else {
                if (active.orePrices == null) active.orePrices = new HashMap<>();
                active.orePrices.put(r.oreType.name(), v);
            }
        }

        // Item prices go straight into the referenced FarmTimerCustomItem objects inside the
        // config's list, so the following save stores them.
        for (Row r : rows) {
            if (!r.isCustom || r.customRef == null) continue;
            r.customRef.price = parse(r.box.method_1882());
        }

        return true;
    }

    /**
     * On Standard the prices go back to their defaults; on a custom list its items are emptied.
     */
    private void resetCurrent(HeroBlocksConfig cfg) {
        FarmTimerCustomList active = getActiveList(cfg);

        if (active == null) {
            setStandardDefaults(cfg);
        } else {
            if (active.items != null) active.items.clear();
        }
    }

    private void setStandardDefaults(HeroBlocksConfig cfg) {
        // Only the field set for the current mode is reset; the other mode's prices stay
        // unchanged.
        if (!pickupList) {
            cfg.farmPriceDiamond = 4.95;
            cfg.farmPriceCoal = 0.80;
            cfg.farmPriceIron = 2.00;
            cfg.farmPriceCopper = 0.10;
            cfg.farmPriceRedstone = 1.50;
            cfg.farmPriceLapis = 0.95;
            cfg.farmPriceEmerald = 6.75;
            cfg.farmPriceQuartz = 0.80;
            cfg.farmPriceGold = 2.40;
        } else {
            cfg.farmPickupPriceDiamond = 4.95;
            cfg.farmPickupPriceCoal = 0.80;
            cfg.farmPickupPriceIron = 2.00;
            cfg.farmPickupPriceCopper = 0.10;
            cfg.farmPickupPriceRedstone = 1.50;
            cfg.farmPickupPriceLapis = 0.95;
            cfg.farmPickupPriceEmerald = 6.75;
            cfg.farmPickupPriceQuartz = 0.80;
            cfg.farmPickupPriceGold = 2.40;
        }
    }

    /**
     * A stored list price wins and is clamped at 0. With no active list, no map or no entry for
     * the ore, the Standard field for this mode is used.
     */
    private double getOrePrice(HeroBlocksConfig cfg, FarmOreType t) {
        FarmTimerCustomList active = getActiveList(cfg);
        if (active != null && active.orePrices != null) {
            Double v = active.orePrices.get(t.name());
            if (v != null) return Math.max(0.0, v);
        }
        return getStandardOrePrice(cfg, t);
    }

    /**
     * A switch expression over the enum with no default must name every constant, so adding an ore
     * type requires a new case here.
     */
    private double getStandardOrePrice(HeroBlocksConfig cfg, FarmOreType t) {
        boolean pickup = pickupList;
        return switch (t) {
            case DIAMOND -> pickup ? cfg.farmPickupPriceDiamond : cfg.farmPriceDiamond;
            case COAL -> pickup ? cfg.farmPickupPriceCoal : cfg.farmPriceCoal;
            case IRON -> pickup ? cfg.farmPickupPriceIron : cfg.farmPriceIron;
            case COPPER -> pickup ? cfg.farmPickupPriceCopper : cfg.farmPriceCopper;
            case REDSTONE -> pickup ? cfg.farmPickupPriceRedstone : cfg.farmPriceRedstone;
            case LAPIS -> pickup ? cfg.farmPickupPriceLapis : cfg.farmPriceLapis;
            case EMERALD -> pickup ? cfg.farmPickupPriceEmerald : cfg.farmPriceEmerald;
            case QUARTZ -> pickup ? cfg.farmPickupPriceQuartz : cfg.farmPriceQuartz;
            case GOLD -> pickup ? cfg.farmPickupPriceGold : cfg.farmPriceGold;
        };
    }

    /**
     * Negative input is stored as 0, and the value goes to the field set for the current mode.
     */
    private void setStandardOrePrice(HeroBlocksConfig cfg, FarmOreType t, double v) {
        v = Math.max(0.0, v);
        boolean pickup = pickupList;
        switch (t) {
            case DIAMOND -> { if (pickup) cfg.farmPickupPriceDiamond = v; else cfg.farmPriceDiamond = v; }
            case COAL -> { if (pickup) cfg.farmPickupPriceCoal = v; else cfg.farmPriceCoal = v; }
            case IRON -> { if (pickup) cfg.farmPickupPriceIron = v; else cfg.farmPriceIron = v; }
            case COPPER -> { if (pickup) cfg.farmPickupPriceCopper = v; else cfg.farmPriceCopper = v; }
            case REDSTONE -> { if (pickup) cfg.farmPickupPriceRedstone = v; else cfg.farmPriceRedstone = v; }
            case LAPIS -> { if (pickup) cfg.farmPickupPriceLapis = v; else cfg.farmPriceLapis = v; }
            case EMERALD -> { if (pickup) cfg.farmPickupPriceEmerald = v; else cfg.farmPriceEmerald = v; }
            case QUARTZ -> { if (pickup) cfg.farmPickupPriceQuartz = v; else cfg.farmPriceQuartz = v; }
            case GOLD -> { if (pickup) cfg.farmPickupPriceGold = v; else cfg.farmPriceGold = v; }
        }
    }

    /**
     * The keys are the enum constant names, the same strings that getOrePrice and applyInputs get
     * from t.name().
     */
    private void fillOrePricesFromStandard(HeroBlocksConfig cfg, FarmTimerCustomList l) {
        if (l.orePrices == null) l.orePrices = new HashMap<>();
        l.orePrices.put("DIAMOND", getStandardOrePrice(cfg, FarmOreType.DIAMOND));
        l.orePrices.put("COAL", getStandardOrePrice(cfg, FarmOreType.COAL));
        l.orePrices.put("IRON", getStandardOrePrice(cfg, FarmOreType.IRON));
        l.orePrices.put("COPPER", getStandardOrePrice(cfg, FarmOreType.COPPER));
        l.orePrices.put("REDSTONE", getStandardOrePrice(cfg, FarmOreType.REDSTONE));
        l.orePrices.put("LAPIS", getStandardOrePrice(cfg, FarmOreType.LAPIS));
        l.orePrices.put("EMERALD", getStandardOrePrice(cfg, FarmOreType.EMERALD));
        l.orePrices.put("QUARTZ", getStandardOrePrice(cfg, FarmOreType.QUARTZ));
        l.orePrices.put("GOLD", getStandardOrePrice(cfg, FarmOreType.GOLD));
    }

    /**
     * Creates the mode's list on first use and stores it back in the config, so callers can add to
     * the result without a null check.
     */
    private List<FarmTimerCustomList> getLists(HeroBlocksConfig cfg) {
        return pickupList
                ? (cfg.farmCustomPickupLists == null ? (cfg.farmCustomPickupLists = new ArrayList<>()) : cfg.farmCustomPickupLists)
                : (cfg.farmCustomBlockLists == null ? (cfg.farmCustomBlockLists = new ArrayList<>()) : cfg.farmCustomBlockLists);
    }

    /**
     * A missing selection reads as "", which every caller treats as Standard.
     */
    private String getSelectedId(HeroBlocksConfig cfg) {
        if (pickupList) {
            return cfg.farmSelectedCustomPickupList == null ? "" : cfg.farmSelectedCustomPickupList.trim();
        } else {
            return cfg.farmSelectedCustomBlockList == null ? "" : cfg.farmSelectedCustomBlockList.trim();
        }
    }

    /**
     * null is stored as "", which selects Standard.
     */
    private void setSelectedId(HeroBlocksConfig cfg, String id) {
        String v = (id == null) ? "" : id.trim();
        if (pickupList) cfg.farmSelectedCustomPickupList = v;
        else cfg.farmSelectedCustomBlockList = v;
    }

    /**
     * Returns null for Standard, and also when the stored id matches no list, for example after
     * that list was deleted; the screen then behaves as on Standard.
     */
    private FarmTimerCustomList getActiveList(HeroBlocksConfig cfg) {
        String sel = getSelectedId(cfg);
        if (sel.isBlank()) return null;

        for (FarmTimerCustomList l : getLists(cfg)) {
            if (l != null && l.id != null && l.id.equalsIgnoreCase(sel)) return l;
        }
        return null;
    }

    /**
     * Compares ids ignoring case, matching how getActiveList finds the selected list.
     */
    private boolean isActive(FarmTimerCustomList active, String id) {
        if (active == null || id == null) return false;
        return active.id != null && active.id.equalsIgnoreCase(id);
    }

    /**
     * Adds the Standard selector button, marked with "▶" when no list is active, and returns the x
     * where the next button goes.
     */
    private int addListButton(HeroBlocksConfig cfg, int bx, int by, int btnH, int gap, String selectId, String label, FarmTimerCustomList active) {
        int w = buttonWidth(label);

        method_37063(class_4185.method_46430(
                        class_2561.method_43470((active == null && selectId.isBlank()) ? ("▶ " + label) : label),
                        b -> {
                            setSelectedId(cfg, selectId);
                            HeroBlocksConfigManager.save();
                            method_25426();
                        })
                .method_46434(bx, by, w, btnH)
                .method_46431());

        return bx + w + gap;
    }

    /**
     * The text width plus 18 px of padding, held between 72 and 150. A 30 px label gives 72, and a
     * 200 px label gives 150.
     */
    private int buttonWidth(String label) {
        int w = this.field_22793.method_1727(label);
        return Math.max(72, Math.min(150, w + 18));
    }

    /**
     * Trims the ends and collapses runs of two or more whitespace characters into one space, so "
     * My   List " becomes "My List".
     */
    private static String normalizeListName(String raw) {
        if (raw == null) return "";
        return raw.trim().replaceAll("\\s{2,}", " ");
    }

    /**
     * Adds " 2", " 3" and so on to the unchanged base until no list has that name in any letter
     * case. If "Gold" and "Gold 2" exist, "Gold" becomes "Gold 3".
     */
    private static String uniqueListName(List<FarmTimerCustomList> lists, String wanted) {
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
     * Works like uniqueListName, but skips the list being renamed, matched by reference.
     */
    private static String uniqueListNameExcept(List<FarmTimerCustomList> lists, String wanted, FarmTimerCustomList except) {
        String base = wanted;
        String name = base;
        int n = 2;
        while (existsNameExcept(lists, name, except)) {
            name = base + " " + n;
            n++;
        }
        return name;
    }

    private static boolean existsName(List<FarmTimerCustomList> lists, String name) {
        for (FarmTimerCustomList l : lists) {
            if (l != null && l.name != null && l.name.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    private static boolean existsNameExcept(List<FarmTimerCustomList> lists, String name, FarmTimerCustomList except) {
        for (FarmTimerCustomList l : lists) {
            if (l == null || l == except) continue;
            if (l.name != null && l.name.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /**
     * Checks run in order: the id text, the id syntax, the registry lookup, the ore exclusion,
     * then the price. The first check that fails sets its own status and returns false. When an
     * item with the same canonical id, in any letter case, already exists, only its price is
     * updated and no second entry is added.
     */
    private boolean tryAddCustomItem(HeroBlocksConfig cfg, FarmTimerCustomList active) {
        if (active.items == null) active.items = new ArrayList<>();

        String rawId = (addIdBox == null) ? "" : addIdBox.method_1882();
        String norm = normalizeId(rawId);
        if (norm.isEmpty()) {
            status = class_2561.method_43470("❌ Bitte ein Item eingeben (z.B. STONE)");
            return false;
        }

        class_2960 id = class_2960.method_12829(norm);
        if (id == null) {
            status = class_2561.method_43470("❌ Ungültige ID: " + norm);
            return false;
        }

        // A missing id yields field_8162, and that item counts as not found as well.
        class_1792 item = class_7923.field_41178.method_17966(id).orElse(class_1802.field_8162);
        if (item == null || item == class_1802.field_8162) {
            status = class_2561.method_43470("❌ Item nicht gefunden: " + norm);
            return false;
        }

        // Items that FarmOreType lists as ore drops or ore blocks are refused, since ores already
        // have their own prices.
        if (isOreRelatedItem(item)) {
            status = class_2561.method_43470("❌ Ist schon als Erz im Farmtimer enthalten");
            return false;
        }

        String rawPrice = (addPriceBox == null) ? "" : addPriceBox.method_1882();
        if (rawPrice.trim().isEmpty()) {
            status = class_2561.method_43470("❌ Bitte Preis eingeben");
            return false;
        }
        if (!isValidNumber(rawPrice)) {
            status = class_2561.method_43470("❌ Ungültiger Preis");
            return false;
        }

        double price = parse(rawPrice);

        // The id is stored in the form the registry gives back for the item, so duplicate checks
        // compare like with like.
        String canonical = class_7923.field_41178.method_10221(item).toString();
        for (FarmTimerCustomItem e : active.items) {
            if (e != null && e.itemId != null && e.itemId.equalsIgnoreCase(canonical)) {
                e.price = price;
                status = class_2561.method_43470("✅ Item aktualisiert: " + canonical);
                return true;
            }
        }

        active.items.add(new FarmTimerCustomItem(canonical, price));
        status = class_2561.method_43470("✅ Item hinzugefügt: " + canonical);
        return true;
    }

    /**
     * Example: " Oak Log " becomes "minecraft:oak_log". "MyMod:Thing" is only lower-cased, because
     * it already has a namespace.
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

    // -------------------- Scrolling --------------------
    private void recomputeMaxScroll() {
        // An empty list, such as a custom list without items, cannot scroll at all.
        if (rows.isEmpty()) {
            maxScroll = 0;
            scrollOffset = 0;
            return;
        }

        // Example: with the last baseY at 346 the last row ends at 366. With the band ending at
        // 222 that gives maxScroll 144, and a larger scrollOffset is clamped down.
        int contentBottom = contentBottomY > 0 ? contentBottomY : (this.field_22790 - 160);
        int lastRowBottom = rows.get(rows.size() - 1).baseY + 20;

        maxScroll = Math.max(0, lastRowBottom - contentBottom);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    /**
     * Moves each row's box and delete button to baseY - scrollOffset. Rows that fall wholly inside
     * the band stay visible and active; all others are hidden and disabled so they take no clicks.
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

    /**
     * Handles the wheel only when the list can scroll and the pointer is inside the band. Every
     * other case goes to the superclass, and so does a scroll already at its limit.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        recomputeMaxScroll();
        if (maxScroll <= 0) return super.method_25401(mouseX, mouseY, scrollX, scrollY);

        int contentBottom = contentBottomY > 0 ? contentBottomY : (this.field_22790 - 160);
        if (mouseY < contentTopY || mouseY > contentBottom) return super.method_25401(mouseX, mouseY, scrollX, scrollY);

        double amount = (scrollY != 0.0) ? scrollY : scrollX;
        if (amount == 0.0) return super.method_25401(mouseX, mouseY, scrollX, scrollY);

        // A positive amount reduces scrollOffset and moves the rows down. 1.0 gives 18 px, and a
        // tiny 0.02 rounds to 0 but still moves 1 px.
        int delta = (int) Math.round(amount * SCROLL_SPEED);
        if (delta == 0) delta = amount > 0 ? 1 : -1;

        int old = scrollOffset;
        scrollOffset -= delta;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        if (scrollOffset != old) {
            applyScroll();
            return true;
        }

        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    // -------------------- Render --------------------
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // If the pickup flag in the config no longer matches this instance's mode, a new screen
        // for the other mode replaces this one before anything is drawn.
        HeroBlocksConfig cfg = HeroBlocksConfigManager.get();
        boolean shouldBePickup = cfg.farmTimerCountItemPickup;

        if (shouldBePickup != pickupList) {
            class_310.method_1551().method_1507(new FarmTimerPricesConfigScreen(parent, shouldBePickup));
            return;
        }

        // The dim overlay is drawn first, so the widgets drawn by super appear on top of it.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        int cx = this.field_22789 / 2;
        int panelW = panelW();
        int x = panelX(panelW);

        String mode = pickupList ? "Item-PickUp" : "Block-Abbau";
        FarmTimerCustomList active = getActiveList(cfg);
        String listName = (active == null) ? "Standard" : active.name;

        graphics.method_25300(this.field_22793, "Farmtimer Preise (" + mode + ")", cx, 10, 0xFFFFFFFF);
        graphics.method_25300(this.field_22793, "Aktive Liste: " + listName, cx, 22, 0xFFD0D0D0);

        int contentBottom = contentBottomY > 0 ? contentBottomY : (this.field_22790 - 160);

        for (Row r : rows) {
            int y = r.baseY - scrollOffset;
            // Row text is drawn only for rows wholly inside the band, the same rows whose widgets
            // applyScroll shows.
            if (y < contentTopY || y > contentBottom - 20) continue;

            // Rows without an icon fall back to field_8077.
            graphics.method_51427(new class_1799(r.icon == null ? class_1802.field_8077 : r.icon), x, y + 2);

            // Right side (fixed positions)
            int px = priceX(x, panelW);
            int dx = deleteX(x, panelW);

            // Unit
            String unit = "Mark";
            int unitW = this.field_22793.method_1727(unit);
            // The unit text sits 4 px to the left of the price box.
            int unitX = px - 4 - unitW;

            // Only show unit if there's enough space to the left
            int minUnitX = r.isCustom ? (dx + DEL_W + 4) : (x + 22);
            // For custom rows minUnitX works out to px, because dx + DEL_W + 4 = px, and unitX is
            // always left of px. The unit therefore appears only on ore rows, and there only when
            // it clears x + 22.
            boolean drawUnit = unitX >= minUnitX;

            // Label area: from after icon to before price (or delete button for custom rows)
            int labelX = x + 20;
            // The label is limited by whatever comes first on the right: the price box on ore
            // rows, the delete button on custom rows, or the unit text when it is drawn. The width
            // never goes below 10 px.
            int labelRight = r.isCustom ? (dx - 6) : (px - 6);
            if (drawUnit) labelRight = Math.min(labelRight, unitX - 6);
            int labelMaxW = Math.max(10, labelRight - labelX);

            String label = this.field_22793.method_27523(r.label, labelMaxW);

            graphics.method_51433(this.field_22793, label + ":", labelX, y + 6, 0xFFFFFFFF, false);
            if (drawUnit) {
                graphics.method_51433(this.field_22793, unit, unitX, y + 6, 0xFFA0A0A0, false);
            }

            // A faint 1 px separator under the row's 20 px box.
            graphics.method_25294(x, y + 20, x + panelW, y + 21, 0x22000000);
        }

        // The status line sits at least 4 px below the band and 24 px above the add controls, so
        // the hint line under it still ends above the item box.
        int statusY = Math.max(contentBottom + 4, addControlsTopY - 24);
        // The hint line sits 12 px under the status line.
        int hintY = statusY + 12;

        // An empty status draws nothing, which is the state every input edit produces.
        if (!status.getString().isEmpty()) {
            graphics.method_27534(this.field_22793, status, cx, statusY, 0xFFFFFFFF);
        }

        // The hint text explains what the current list type can hold.
        if (active == null) {
            graphics.method_25300(this.field_22793,
                    "Standard: Hier sind nur Erzpreise. Custom Items kannst du hier nicht hinzufügen.",
                    cx, hintY, 0xFFAAAAAA);
        } else {
            graphics.method_25300(this.field_22793,
                    "Custom: Hier kannst du Items wie STONE hinzufügen (Erzliste wird hier nicht angezeigt).",
                    cx, hintY, 0xFFAAAAAA);
        }
    }

    /**
     * Returns field_8077 for a null id, an unparsable id or an unknown id, so every row gets some
     * icon.
     */
    private static class_1792 resolveItem(String idStr) {
        if (idStr == null) return class_1802.field_8077;
        class_2960 id = class_2960.method_12829(idStr.trim());
        if (id == null) return class_1802.field_8077;
        return class_7923.field_41178.method_17966(id).orElse(class_1802.field_8077);
    }

    /**
     * Shows the item's name followed by its id in brackets. It falls back to the raw stored id
     * when the id won't parse, isn't registered or the name is blank, and to "Custom" when no id
     * is stored.
     */
    private static String buildCustomLabel(FarmTimerCustomItem entry) {
        if (entry == null || entry.itemId == null || entry.itemId.isBlank()) return "Custom";

        class_2960 id = class_2960.method_12829(entry.itemId);
        if (id == null) return entry.itemId;

        class_1792 item = class_7923.field_41178.method_17966(id).orElse(class_1802.field_8162);
        if (item == null || item == class_1802.field_8162) return entry.itemId;

        // Show display name + ID
        String name = new class_1799(item).method_7964().getString();
        if (name == null || name.isBlank()) return entry.itemId;

        return name + " (" + id + ")";
    }

    /**
     * Checks the item against the dropItems and oreBlockItems sets of every FarmOreType, skipping
     * sets that are null.
     */
    private static boolean isOreRelatedItem(class_1792 item) {
        if (item == null || item == class_1802.field_8162) return false;
        for (FarmOreType t : FarmOreType.values()) {
            if (t.dropItems != null && t.dropItems.contains(item)) return true;
            if (t.oreBlockItems != null && t.oreBlockItems.contains(item)) return true;
        }
        return false;
    }

    /**
     * Accepts up to 9 integer digits and up to 3 decimals, with a comma or a dot. "1,5" and "12"
     * pass, "-1", "1.2345" and ten digits fail. A lone "." also passes, and parse turns it into
     * 0.0.
     */
    private static boolean isValidNumber(String s) {
        if (s == null) return false;
        s = s.trim();
        if (s.isEmpty()) return false;
        s = s.replace(",", ".");
        return s.matches("^[0-9]{0,9}(\\.[0-9]{0,3})?$");
    }

    /**
     * Reads a comma as a decimal point and clamps at 0. Empty text or text that Double.parseDouble
     * rejects yields 0.0 and throws nothing.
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
     * Fills every price box; negative values are shown as "0,00".
     */
    private static String format(double v) {
        if (v < 0) v = 0;
        // German formatting writes a decimal comma, for example 4.95 becomes "4,95", which parse
        // reads back. Further decimals are shown when set, so a stored 1.234 reappears as "1,234".
        return new DecimalFormat("0.00##############", DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(v);
    }

    /**
     * Closing shows the parent screen; the config is not saved here.
     */
    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }

    /**
     * Returns the first list whose id matches in any letter case, or null for a null list, a blank
     * id or no match.
     */
    private static FarmTimerCustomList findListById(List<FarmTimerCustomList> lists, String id) {
        if (lists == null || id == null || id.isBlank()) return null;
        for (FarmTimerCustomList l : lists) {
            if (l != null && l.id != null && l.id.equalsIgnoreCase(id)) return l;
        }
        return null;
    }
}
