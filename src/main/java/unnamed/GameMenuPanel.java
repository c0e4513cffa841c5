package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen panel registered as "note" (scene id 1701): the in-game menu with its tabs, the
 * shop, the depot and the equipment-enhance page. ItemList draws its lists and grids. Closing sends
 * owner.onSceneEvent(1701, index, 0): 1 back to the main menu, 8 shop closed, 80 depot closed,
 * 0 any other page.
 */
public final class GameMenuPanel extends Scene implements Listener
{
    private static final int PANEL_WIDTH = 220;
    private static final int PANEL_HEIGHT = 280;
    /* plain border colour standing for the frame images */
    private static final int FRAME_COLOR = 0xCF8535;
    /* data files of the skills and achievements */
    private static final String SKILL_TABLE = "/gamedb/skill.db";
    private static final String ARCHIVE_TABLE = "/gamedb/archives.db";

    /* pages (stage) */
    private static final int PAGE_MENU = 0;
    private static final int PAGE_SHOP = 1;
    private static final int PAGE_DEPOT = 2;
    private static final int PAGE_ENHANCE = 3;

    /* lists: 0-6 are the tabs (lists[mainList.selectedIndex] is the current tab's list), the rest extras */
    private static final int TAB_COUNT = 7;
    private static final int EQUIP_LIST = 0;
    private static final int BAG_LIST = 1;
    private static final int SKILL_LIST = 2;
    private static final int ARCHIVE_LIST = 3;
    private static final int MISSION_LIST = 4;
    private static final int SYSTEM_LIST = 5;
    private static final int HELP_LIST = 6;
    private static final int QUICK_LIST = 7;
    private static final int MISSION_TEXT_LIST = 8;
    private static final int HELP_TEXT_LIST = 9;
    private static final int SHOP_LIST = 10;
    private static final int DEPOT_LIST = 11;
    private static final int DEPOT_BAG_LIST = 12;
    /* focus entries that are not in lists[] */
    private static final int FOCUS_TABS = -2;
    private static final int FOCUS_CATEGORY = -1;
    private static final String[] CATEGORY_NAMES = { "\u88c5\u5907", "\u9053\u5177", "\u6d88\u8017", "\u4efb\u52a1" };

    public int originX;
    public int originY;
    public ItemList[] lists;
    /* the tab bar */
    public ItemList mainList;
    /* main and extra mission shown in the missions tab */
    public InfoEntry leftInfo;
    public InfoEntry rightInfo;
    /* the page shown: PAGE_MENU, PAGE_SHOP, PAGE_DEPOT or PAGE_ENHANCE */
    private int stage;
    /* shop goods */
    private Item2[] slots;
    private int goodsId;
    private int goodsPrice;
    private byte[] listColumns;
    /* the lists the arrows move between on this page, top to bottom; focusIndex is the focused one */
    private int[] focusOrder;
    /* bag category shown (Item2.CAT_EQUIP..CAT_TASK) */
    private int bagCategory = 1;
    /* skill waiting to be put on the quick bar, -1 for none */
    private int pendingSkill = -1;

    public static int focusIndex;
    public static SkillData[] skills;
    /* [0] name, [1] text, [2] kind, [3] threshold, [4] reward points, [5] "1" when done */
    public static String[][] archiveData;
    public static int archivePoints;
    public static boolean archiveEnabled;
    /* the list contents must be rebuilt from the data */
    public static boolean propsDirty;
    /* the panel is closed: keys are ignored until it is opened or shown again (toNoteDraw) */
    public static boolean busy = true;
    /* the extra mission may be deleted */
    public static boolean canDelete;
    /* saving is allowed (script setIsSave); leaving to the main menu saves first */
    public static boolean saveEnabled;
    /* script 3_setDrawMap; read by GameScreen */
    public static boolean redrawPending;
    /* a message is over the panel: item tooltips wait */
    public static boolean showingReward;
    /* the map paints under the panel */
    public static boolean forcePaint;
    /* non-null while something must not be paused */
    public static Object responder;
    public static int[] cursorPos = new int[2];
    public static int[] cursorTarget = new int[2];
    public static int pageTicks;
    /* help topics: [i][0] title, [i][1] text */
    public static String[][] helpItems = new String[0][2];
    /* cue popup (buttons under a row of another screen) */
    public static boolean hasCues;
    public static int selectedIndex;
    private static int[] cueFrames;
    private static short[] cueImages;
    private static byte[] cueFrameCounts;

    public GameMenuPanel(final int width, final int height, final GameCanvas owner) {
        super(width, height);
        this.owner = owner;
    }

    /**
     * Places the panel in the middle of the screen and creates its lists.
     */
    public final void layout() {
        this.originX = (width - PANEL_WIDTH) / 2;
        this.originY = (height - PANEL_HEIGHT) / 2;
        final int x = this.originX;
        final int y = this.originY;
        final int rowHeight = GameCanvas.fontHeight + 4;
        this.lists = new ItemList[13];
        this.listColumns = new byte[13];
        this.mainList = new ItemList(this, (byte) 11, TAB_COUNT, x + 12, y + 30, 28, 17, 0, 0);
        for (int i = 0; i < TAB_COUNT; ++i) {
            this.mainList.appendItem("" + i);
        }
        this.createList(EQUIP_LIST, 12, 3, x + 50, y + 70, 22, 22, 30, 12);
        this.createList(BAG_LIST, 13, 7, x + 29, y + 82, 22, 22, 1, 1);
        this.lists[BAG_LIST].pageRows = 5;
        this.lists[BAG_LIST].setBarBounds(x + 194, y + 82, 4, 115);
        this.createList(SKILL_LIST, 16, 5, x + 35, y + 64, 22, 22, 8, 8);
        this.createList(ARCHIVE_LIST, 6, 1, x + 12, y + 60, 190, rowHeight, 0, 2);
        this.lists[ARCHIVE_LIST].pageRows = 6;
        this.lists[ARCHIVE_LIST].scrollLimit = (short) (GameCanvas.fontHeight * 4 + 16);
        this.lists[ARCHIVE_LIST].setBarBounds(x + 206, y + 60, 4, 150);
        this.createList(MISSION_LIST, 18, 2, x + 40, y + 62, 49, 20, 42, 0);
        this.lists[MISSION_LIST].appendItem("0");
        this.lists[MISSION_LIST].appendItem("1");
        this.createList(SYSTEM_LIST, 20, 1, x + 15, y + 64, 190, rowHeight, 0, 4);
        this.lists[SYSTEM_LIST].scrollLimit = (short) (GameCanvas.fontHeight * 3 + 16);
        this.lists[SYSTEM_LIST].appendItem("Sound");
        this.lists[SYSTEM_LIST].appendItem("MainMenu");
        this.createList(HELP_LIST, 21, 1, x + 15, y + 64, 190, rowHeight, 0, 2);
        this.lists[HELP_LIST].pageRows = 8;
        this.lists[HELP_LIST].setBarBounds(x + 207, y + 64, 4, 8 * (rowHeight + 2));
        this.createList(QUICK_LIST, 17, 5, x + 35, y + 170, 22, 22, 8, 6);
        this.createList(MISSION_TEXT_LIST, 19, 1, x + 20, y + 95, 180, 14, 0, 0);
        this.lists[MISSION_TEXT_LIST].active = false;
        this.lists[MISSION_TEXT_LIST].appendItem("0");
        this.lists[MISSION_TEXT_LIST].appendItem("1");
        this.lists[MISSION_TEXT_LIST].appendItem("2");
        this.createList(HELP_TEXT_LIST, 22, 1, x + 15, y + 64, 190, 20, 0, 0);
        this.lists[HELP_TEXT_LIST].scrollLimit = 180;
        this.lists[HELP_TEXT_LIST].appendItem("0");
        this.createList(SHOP_LIST, 14, 7, x + 29, y + 40, 22, 22, 1, 1);
        this.createList(DEPOT_LIST, 14, 7, x + 29, y + 40, 22, 22, 1, 1);
        this.createList(DEPOT_BAG_LIST, 13, 7, x + 29, y + 135, 22, 22, 1, 1);
        this.lists[DEPOT_BAG_LIST].pageRows = 4;
        this.lists[DEPOT_BAG_LIST].setBarBounds(x + 194, y + 135, 4, 92);
        this.focusOrder = new int[] { FOCUS_TABS };
    }

    private void createList(final int index, final int kind, final int columns, final int left, final int top, final int itemWidth, final int itemHeight, final int columnGap, final int rowGap) {
        this.lists[index] = new ItemList(this, (byte) kind, columns, left, top, itemWidth, itemHeight, columnGap, rowGap);
        this.listColumns[index] = (byte) columns;
    }

    /**
     * The depot (script toDepotMenu, NPC 3_toStore).
     */
    public final void enter() {
        this.open(PAGE_DEPOT);
    }

    /**
     * The shop: goods are item id of physic.db at price coins each (toBuyMenu, NPC 3_toBuy). pic,
     * the NPC's picture of the goods, is not needed: the item's icon comes from physic.db.
     */
    public final void openItem(final int id, final int price, final int pic) {
        this.goodsId = id;
        this.goodsPrice = price;
        this.slots = new Item2[] { Item2.create(id) };
        this.open(PAGE_SHOP);
    }

    /**
     * The in-game menu, on the tab shown last.
     */
    public final void openMain() {
        this.open(PAGE_MENU);
    }

    /**
     * The enhance page (NPC 3_toStrengThen); page is the bag entry selected first.
     */
    public final void openPage(final int page) {
        this.lists[BAG_LIST].selectedIndex = (byte) page;
        this.open(PAGE_ENHANCE);
    }

    /**
     * The in-game menu on the missions tab (script toNoteMenu).
     */
    public final void openNoteList() {
        this.mainList.selectedIndex = MISSION_LIST;
        this.open(PAGE_MENU);
    }

    private void open(final int page) {
        this.stage = page;
        focusIndex = 0;
        this.pendingSkill = -1;
        busy = false;
        propsDirty = true;
        this.buildFocus();
    }

    /**
     * Called once the main menu is done (event 1101): loads the images the lists draw and takes the
     * help text the menu script set.
     */
    public final void loadSprites() {
        final int[] images = { 36, 41, 49, 50, 52, 63, 64, 72, 73 };
        for (int i = 0; i < images.length; ++i) {
            Gfx.getImage(images[i]);
        }
        helpItems = new String[][] { { "\u5e2e\u52a9", StartScreen.helpText } };
    }

    /**
     * Empties the item lists when the panel is removed; refresh fills them again when it is next
     * shown. The tab bar, the lists of fixed rows and the lists whose entries are numbers (skills,
     * achievements, help: ItemList draws no empty entry there) keep their entries.
     */
    public final void clearLists() {
        final int[] filled = { EQUIP_LIST, BAG_LIST, QUICK_LIST, SHOP_LIST, DEPOT_LIST, DEPOT_BAG_LIST };
        for (int i = 0; i < filled.length; ++i) {
            this.lists[filled[i]].clearItems();
        }
        busy = true;
        propsDirty = true;
    }

    public final void tick() {
        if (busy) {
            return;
        }
        ++pageTicks;
        if (propsDirty) {
            propsDirty = false;
            this.refresh();
        }
        if (focusIndex >= this.focusOrder.length) {
            focusIndex = 0;
        }
        final int focus = this.focusOrder[focusIndex];
        this.mainList.focused = focus == FOCUS_TABS;
        for (int i = 0; i < this.lists.length; ++i) {
            this.lists[i].focused = focus == i;
        }
    }

    public final void load() {
        this.setState(1);
    }

    public final void handleInput() {
        this.handleKeys();
    }

    public final void onEvent(final Actor sender, final String event) {
    }

    /* ---------------------------------------------------------------- contents */

    private void buildFocus() {
        if (this.stage == PAGE_SHOP) {
            this.focusOrder = new int[] { SHOP_LIST };
        }
        else if (this.stage == PAGE_DEPOT) {
            this.focusOrder = new int[] { DEPOT_LIST, FOCUS_CATEGORY, DEPOT_BAG_LIST };
        }
        else if (this.stage == PAGE_ENHANCE) {
            this.focusOrder = new int[] { BAG_LIST };
        }
        else if (this.mainList.selectedIndex == BAG_LIST) {
            this.focusOrder = new int[] { FOCUS_TABS, FOCUS_CATEGORY, BAG_LIST };
        }
        else if (this.mainList.selectedIndex == SKILL_LIST) {
            this.focusOrder = new int[] { FOCUS_TABS, SKILL_LIST, QUICK_LIST };
        }
        else if (this.mainList.selectedIndex == HELP_LIST) {
            this.focusOrder = new int[] { FOCUS_TABS, HELP_LIST, HELP_TEXT_LIST };
        }
        else {
            this.focusOrder = new int[] { FOCUS_TABS, this.mainList.selectedIndex };
        }
    }

    /* equipment grid cell -> Item2.quickSlots index; cell 1 is the gap in the middle of the top row */
    private static int slotOfCell(final int cell) {
        return (cell == 0) ? 0 : (cell - 1);
    }

    private void refresh() {
        leftInfo = GameScreen.findInfo(0);
        rightInfo = GameScreen.findInfo(-1);
        final String[] equip = new String[6];
        for (int i = 0; i < equip.length; ++i) {
            equip[i] = (i == 1 || Item2.quickSlots[slotOfCell(i)] == null) ? "" : ("eqiup" + slotOfCell(i));
        }
        fill(this.lists[EQUIP_LIST], equip);
        fillBag(this.lists[BAG_LIST], (this.stage == PAGE_ENHANCE) ? Item2.CAT_EQUIP : this.bagCategory);
        fillBag(this.lists[DEPOT_BAG_LIST], this.bagCategory);
        int count = 0;
        for (int i = 0; i < skills.length; ++i) {
            if (skills[i] != null) {
                ++count;
            }
        }
        final String[] skillEntries = new String[count];
        count = 0;
        for (int i = 0; i < skills.length; ++i) {
            if (skills[i] != null) {
                skillEntries[count++] = "" + i;
            }
        }
        fill(this.lists[SKILL_LIST], skillEntries);
        final String[] archives = new String[(archiveData == null) ? 0 : archiveData.length];
        for (int i = 0; i < archives.length; ++i) {
            archives[i] = "" + i;
        }
        fill(this.lists[ARCHIVE_LIST], archives);
        final String[] quick = new String[6];
        for (int i = 0; i < quick.length; ++i) {
            quick[i] = (GameScreen.actionTypes[i] == 2) ? ("Skill" + GameScreen.actionParams[i]) : "";
        }
        fill(this.lists[QUICK_LIST], quick);
        final String[] help = new String[helpItems.length];
        for (int i = 0; i < help.length; ++i) {
            help[i] = "" + i;
        }
        fill(this.lists[HELP_LIST], help);
        final String[] goods = new String[(this.slots == null) ? 0 : this.slots.length];
        for (int i = 0; i < goods.length; ++i) {
            goods[i] = "buy" + i;
        }
        fill(this.lists[SHOP_LIST], goods);
        final String[] depot = new String[Item2.equipped.length];
        for (int i = 0; i < depot.length; ++i) {
            depot[i] = (Item2.equipped[i] == null) ? "" : ("depot" + i);
        }
        fill(this.lists[DEPOT_LIST], depot);
    }

    /* one bag category: its items, then empty cells up to the category's 35 places */
    private static void fillBag(final ItemList list, final int category) {
        int count = 0;
        for (int i = 0; i < Item2.backpack.length; ++i) {
            if (Item2.backpack[i] != null && Item2.backpack[i].category == category) {
                ++count;
            }
        }
        final String[] entries = new String[Math.max(35, count)];
        count = 0;
        for (int i = 0; i < Item2.backpack.length; ++i) {
            if (Item2.backpack[i] != null && Item2.backpack[i].category == category) {
                entries[count++] = "prop" + i;
            }
        }
        while (count < entries.length) {
            entries[count++] = "";
        }
        fill(list, entries);
    }

    private static void fill(final ItemList list, final String[] entries) {
        list.items.removeAllElements();
        list.itemCount = 0;
        for (int i = 0; i < entries.length; ++i) {
            list.appendItem(entries[i]);
        }
        if (list.selectedIndex >= list.itemCount) {
            list.selectedIndex = (byte) ((list.itemCount > 0) ? (list.itemCount - 1) : 0);
        }
    }

    /* the number at the end of the selected entry ("prop12" -> 12), -1 for an empty entry */
    private static int selectedEntry(final ItemList list) {
        if (list.itemCount == 0) {
            return -1;
        }
        final String s = (String) list.items.elementAt(list.selectedIndex);
        int start = s.length();
        while (start > 0 && Character.isDigit(s.charAt(start - 1))) {
            --start;
        }
        if (start == s.length()) {
            return -1;
        }
        return Integer.parseInt(s.substring(start));
    }

    /* ---------------------------------------------------------------- keys */

    /**
     * Arrows/2/4/6/8 move, 5/FIRE or the left soft key acts, the right soft key goes back or closes.
     */
    public final void handleKeys() {
        if (busy) {
            return;
        }
        if (BitFlags.testAndClear(524288)) {
            this.back();
            return;
        }
        final int focus = this.focusOrder[focusIndex];
        if (BitFlags.testAndClear(393280)) {
            this.act(focus);
            return;
        }
        if (focus == FOCUS_CATEGORY) {
            if (BitFlags.testAndClear(32800)) {
                if (--this.bagCategory < Item2.CAT_EQUIP) {
                    this.bagCategory = Item2.CAT_TASK;
                }
                propsDirty = true;
            }
            else if (BitFlags.testAndClear(65664)) {
                if (++this.bagCategory > Item2.CAT_TASK) {
                    this.bagCategory = Item2.CAT_EQUIP;
                }
                propsDirty = true;
            }
            else if (BitFlags.testAndClear(8200)) {
                this.moveFocus(-1);
            }
            else if (BitFlags.testAndClear(16896)) {
                this.moveFocus(1);
            }
            return;
        }
        final ItemList list = (focus == FOCUS_TABS) ? this.mainList : this.lists[focus];
        final int columns = (focus == FOCUS_TABS) ? TAB_COUNT : this.listColumns[focus];
        if (BitFlags.isSet(8200) && list.selectedIndex < columns && focusIndex > 0) {
            BitFlags.testAndClear(8200);
            this.moveFocus(-1);
            return;
        }
        if (BitFlags.isSet(16896) && list.selectedIndex + columns >= list.itemCount && focusIndex < this.focusOrder.length - 1) {
            BitFlags.testAndClear(16896);
            this.moveFocus(1);
            return;
        }
        if (focus == SYSTEM_LIST && list.selectedIndex == 0) {
            if (BitFlags.isSet(65664)) {
                if ((GameCanvas.musicVolume += 5) > 100) GameCanvas.musicVolume = 100;
                GameCanvas.setVolume(GameCanvas.musicVolume);
                return;
            }
            if (BitFlags.isSet(32800)) {
                if ((GameCanvas.musicVolume -= 5) < 0) GameCanvas.musicVolume = 0;
                GameCanvas.setVolume(GameCanvas.musicVolume);
                return;
            }
        }
        if (list.itemCount == 0) {
            return;
        }
        final int tab = this.mainList.selectedIndex;
        list.handleKeys();
        if (focus == FOCUS_TABS && this.mainList.selectedIndex != tab) {
            this.pendingSkill = -1;
            this.buildFocus();
        }
    }

    private void moveFocus(final int step) {
        focusIndex += step;
        final int focus = this.focusOrder[focusIndex];
        if (focus >= 0) {
            this.lists[focus].scrolling = true;
        }
        if (focus != QUICK_LIST) {
            this.pendingSkill = -1;
        }
    }

    private void back() {
        if (this.stage == PAGE_MENU && focusIndex > 0) {
            this.moveFocus(-1);
            return;
        }
        this.close((this.stage == PAGE_SHOP) ? 8 : ((this.stage == PAGE_DEPOT) ? 80 : 0));
    }

    private void close(final int index) {
        this.owner.onSceneEvent(this.eventId, index, 0);
    }

    private void act(final int focus) {
        final Enemy player = GameScreen.player;
        switch (focus) {
            case FOCUS_TABS:
            case FOCUS_CATEGORY: {
                this.moveFocus(1);
                return;
            }
            case EQUIP_LIST: {
                // take the worn item off, back into the bag
                final int slot = slotOfCell(this.lists[EQUIP_LIST].selectedIndex);
                if (Item2.quickSlots[slot] == null) {
                    return;
                }
                final String full = Item2.getFullMessage(Item2.CAT_EQUIP);
                if (full != null) {
                    GameCanvas.showDialogTip(full, 2000, 200);
                    return;
                }
                Item2.equipSlot(player, slot, null, 0);
                break;
            }
            case BAG_LIST: {
                final int index = selectedEntry(this.lists[BAG_LIST]);
                if (index < 0) {
                    return;
                }
                final Item2 item = Item2.backpack[index];
                if (this.stage == PAGE_ENHANCE) {
                    this.enhance(item);
                }
                else if (item.category == Item2.CAT_EQUIP) {
                    // equipment kinds 1 and 2 are the two classes' weapons (slot 0), 3-6 the other slots
                    Item2.equipSlot(player, (item.subCategory <= Item2.EQUIP_ARMOR) ? 0 : (item.subCategory - 2), item, index);
                }
                else if (item.category == Item2.CAT_PROP && !item.isGenerated && item.chestType != 6) {
                    // opening a chest: it becomes the equipment piece it holds, in the same bag cell
                    item.generate();
                    --Item2.propCount;
                    ++Item2.equipCount;
                }
                else if (item.category == Item2.CAT_CONSUME && item.subCategory != 5 && Item2.useItem(player, item)) {
                    // subCategory 5 is the enhance stone, kept for the enhance page
                    Item2.removeFromBag(index);
                }
                break;
            }
            case SKILL_LIST: {
                final int index = selectedEntry(this.lists[SKILL_LIST]);
                if (index < 0) {
                    return;
                }
                final SkillData skill = skills[index];
                if (Enemy.levelUpCount > 0) {
                    --Enemy.levelUpCount;
                    ++skill.level;
                    GameScreen.queueSkill(skill);
                }
                if (skill.level > 0 && skill.slot != 2) {
                    // an active skill: pick its quick bar slot next
                    this.moveFocus(1);
                    this.pendingSkill = index;
                }
                break;
            }
            case QUICK_LIST: {
                final int slot = this.lists[QUICK_LIST].selectedIndex;
                if (this.pendingSkill >= 0) {
                    GameScreen.setAction(slot, 2, this.pendingSkill);
                    this.moveFocus(-1);
                }
                else {
                    GameScreen.actionTypes[slot] = 0;
                }
                break;
            }
            case MISSION_LIST: {
                if (canDelete && this.lists[MISSION_LIST].selectedIndex == 1 && rightInfo != null) {
                    GameScreen.missionList.removeElement(rightInfo);
                }
                break;
            }
            case SYSTEM_LIST: {
                if (this.lists[SYSTEM_LIST].selectedIndex == 1) {
                    this.close(1);
                }
                return;
            }
            case HELP_LIST: {
                this.moveFocus(1);
                return;
            }
            case SHOP_LIST: {
                final Item2 goods = this.slots[this.lists[SHOP_LIST].selectedIndex];
                final String full = Item2.getFullMessage(goods.category);
                if (Item2.money < this.goodsPrice) {
                    GameCanvas.showDialogTip("\u91d1\u94b1\u4e0d\u8db3", 2000, 200);
                }
                else if (full != null) {
                    GameCanvas.showDialogTip(full, 2000, 200);
                }
                else {
                    Item2.money -= this.goodsPrice;
                    Item2.addToBag(Item2.create(this.goodsId));
                }
                break;
            }
            case DEPOT_LIST: {
                final int index = selectedEntry(this.lists[DEPOT_LIST]);
                if (index >= 0) {
                    moveItem(index, false);
                }
                break;
            }
            case DEPOT_BAG_LIST: {
                final int index = selectedEntry(this.lists[DEPOT_BAG_LIST]);
                if (index >= 0) {
                    moveItem(index, true);
                }
                break;
            }
            default:
                return;
        }
        propsDirty = true;
    }

    /**
     * Moves an item between the bag and the depot (Item2.equipped). A stack joining a stack of the
     * same item moves one unit; otherwise the item object itself moves.
     */
    private static void moveItem(final int index, final boolean toDepot) {
        final Item2 item = toDepot ? Item2.backpack[index] : Item2.equipped[index];
        final String full = Item2.getFullMessage(toDepot ? 5 : item.category);
        if (full != null) {
            GameCanvas.showDialogTip(full, 2000, 200);
            return;
        }
        if (!(toDepot ? Item2.addToDepot(item) : Item2.addToBag(item))) {
            return;
        }
        final Item2[] target = toDepot ? Item2.equipped : Item2.backpack;
        boolean placed = false;
        for (int i = 0; i < target.length; ++i) {
            if (target[i] == item) {
                placed = true;
            }
        }
        final short count = item.stackCount;
        if (placed) {
            // the object now lies in the target: empty its old place without touching its count
            item.stackCount = 1;
        }
        if (toDepot) {
            Item2.removeFromBag(index);
        }
        else {
            Item2.removeFromDepot(index);
        }
        if (placed) {
            item.stackCount = count;
        }
    }

    /* enhance stones: consumables of subCategory 5 (Item2.addStones) */
    private static int stoneCount() {
        int count = 0;
        for (int i = 0; i < Item2.backpack.length; ++i) {
            if (Item2.backpack[i] != null && Item2.backpack[i].category == Item2.CAT_CONSUME && Item2.backpack[i].subCategory == 5) {
                count += Item2.backpack[i].stackCount;
            }
        }
        return count;
    }

    /* one try costs one stone; getEnhanceRate() is the chance in percent */
    private void enhance(final Item2 item) {
        if (item.enhanceLevel >= 15) {
            GameCanvas.showDialogTip("\u5df2\u5f3a\u5316\u5230\u6700\u9ad8\u7ea7", 2000, 200);
            return;
        }
        if (stoneCount() <= 0) {
            GameCanvas.showDialogTip("\u5f3a\u5316\u77f3\u4e0d\u8db3", 2000, 200);
            return;
        }
        Item2.addStones(-1);
        if (item.enhance()) {
            GameCanvas.showDialogTip("\u5f3a\u5316\u6210\u529f", 2000, 200);
        }
        else {
            GameCanvas.showDialogTip("\u5f3a\u5316\u5931\u8d25", 2000, 200);
        }
    }

    /* ---------------------------------------------------------------- drawing */

    public final void paint(final Graphics g) {
        if (busy) {
            return;
        }
        showingReward = GameCanvas.tipVisible;
        final int x = this.originX;
        final int y = this.originY;
        final int centerX = x + (PANEL_WIDTH >> 1);
        Gfx.queueRect((byte) 1, 0, 0, width, height, true, 0, 0, 1990);
        drawFrameAlpha(x, y, PANEL_WIDTH, PANEL_HEIGHT, 0x2B1F14, 0x5A4021, (byte) 3, (byte) 1, true, 1995);
        final int textY = y + PANEL_HEIGHT - 64;
        if (this.stage == PAGE_SHOP) {
            drawTextOutline("\u5546\u5e97", centerX, y + 8, 5584662, 16768957, 2, 2000);
            this.lists[SHOP_LIST].drawItems();
            Gfx.drawString("\u5355\u4ef7 " + this.goodsPrice, x + 15, textY, 0, 16777215, 2000);
            Gfx.drawString("\u91d1\u94b1 " + Item2.money, x + 15, textY + GameCanvas.fontHeight + 2, 0, 16777215, 2000);
        }
        else if (this.stage == PAGE_DEPOT) {
            drawTextOutline("\u4ed3\u5e93", centerX, y + 8, 5584662, 16768957, 2, 2000);
            this.lists[DEPOT_LIST].drawItems();
            this.drawCategories(y + 115);
            this.lists[DEPOT_BAG_LIST].drawItems();
        }
        else if (this.stage == PAGE_ENHANCE) {
            drawTextOutline("\u5f3a\u5316", centerX, y + 8, 5584662, 16768957, 2, 2000);
            this.lists[BAG_LIST].drawItems();
            final int index = selectedEntry(this.lists[BAG_LIST]);
            if (index >= 0) {
                final Item2 item = Item2.backpack[index];
                Gfx.drawString("\u5f3a\u5316\u7b49\u7ea7 +" + item.enhanceLevel, x + 15, textY, 0, 16777215, 2000);
                Gfx.drawString("\u6210\u529f\u7387 " + item.getEnhanceRate() + "%", x + 15, textY + GameCanvas.fontHeight + 2, 0, 16777215, 2000);
            }
            Gfx.drawString("\u5f3a\u5316\u77f3 " + stoneCount(), x + 120, textY, 0, 16777215, 2000);
        }
        else {
            this.mainList.drawItems();
            final int tab = this.mainList.selectedIndex;
            if (tab == HELP_LIST && this.focusOrder[focusIndex] == HELP_TEXT_LIST) {
                this.lists[HELP_TEXT_LIST].drawItems();
            }
            else {
                this.lists[tab].drawItems();
            }
            if (tab == EQUIP_LIST) {
                final Enemy player = GameScreen.player;
                Gfx.drawString("\u7b49\u7ea7 " + player.level, x + 30, y + 150, 0, 16777215, 2000);
                Gfx.drawString("\u6218\u529b " + player.getPowerScore(), x + 30, y + 152 + GameCanvas.fontHeight, 0, 16777215, 2000);
                Gfx.drawString("\u91d1\u94b1 " + Item2.money, x + 30, y + 154 + (GameCanvas.fontHeight << 1), 0, 16777215, 2000);
            }
            else if (tab == BAG_LIST) {
                this.drawCategories(y + 62);
                Gfx.drawString("\u91d1\u94b1 " + Item2.money, x + 30, y + 205, 0, 16777215, 2000);
            }
            else if (tab == SKILL_LIST) {
                this.lists[QUICK_LIST].drawItems();
                Gfx.drawString("\u6280\u80fd\u70b9 " + Enemy.levelUpCount, x + 30, y + 235, 0, 16777215, 2000);
            }
            else if (tab == MISSION_LIST) {
                this.lists[MISSION_TEXT_LIST].drawItems();
                // the targets' progress (kills, then items), counted by GameScreen
                final InfoEntry info = (this.lists[MISSION_LIST].selectedIndex == 0) ? leftInfo : rightInfo;
                for (int i = 0; info != null && i < info.killCount + info.itemCount; ++i) {
                    final int j = i - info.killCount;
                    final String line = (j < 0) ? (info.killNames[i] + " " + info.killProgress[i] + "/" + info.killRequired[i]) : (info.itemNames[j] + " " + info.itemProgress[j] + "/" + info.itemRequired[j]);
                    Gfx.drawString(line, x + 25, y + 228 + i * GameCanvas.fontHeight, 0, 16777215, 2000);
                }
            }
        }
        Gfx.drawString("\u786e\u5b9a", x + 5, y + PANEL_HEIGHT - 4, 4, 16768957, 2020);
        Gfx.drawString("\u8fd4\u56de", x + PANEL_WIDTH - 5, y + PANEL_HEIGHT - 4, 5, 16768957, 2020);
        flushOverlay();
    }

    /* the bag category row: 装备 道具 消耗 任务 */
    private void drawCategories(final int top) {
        final boolean focused = this.focusOrder[focusIndex] == FOCUS_CATEGORY;
        for (int i = 0; i < CATEGORY_NAMES.length; ++i) {
            final int left = this.originX + 20 + i * 46;
            if (this.bagCategory == i + 1) {
                final int color = focused ? 16759363 : 16777215;
                drawFrame(left, top, 40, GameCanvas.fontHeight + 2, color, color, (byte) 1, (byte) 1, false);
            }
            Gfx.drawString(CATEGORY_NAMES[i], left + 20, top + 1, 2, 16768957, 2000);
        }
    }

    public static int getStage(final GameMenuPanel panel) {
        return panel.stage;
    }

    public static Item2[] getSlots(final GameMenuPanel panel) {
        return panel.slots;
    }

    public static int getPanelWidth() {
        return PANEL_WIDTH;
    }

    public static int getPanelHeight() {
        return PANEL_HEIGHT;
    }

    /**
     * A frame: filled with fill when filled, then thick lines of border. style 1 (square
     * corners) is the only one used.
     */
    public static void drawFrameAlpha(final int x, final int y, final int w, final int h, final int fill, final int border, final byte thick, final byte style, final boolean filled, final int layer) {
        if (filled) {
            Gfx.queueRect((byte) 1, x, y, w, h, true, 0, fill, layer);
        }
        for (int i = 0; i < thick; ++i) {
            Gfx.queueRect((byte) 1, x + i, y + i, w - 1 - (i << 1), h - 1 - (i << 1), false, 0, border, layer);
        }
    }

    public static void drawFrame(final int x, final int y, final int w, final int h, final int fill, final int border, final byte thick, final byte style, final boolean filled) {
        drawFrameAlpha(x, y, w, h, fill, border, thick, style, filled, 2000);
    }

    public static void drawBorder(final int x, final int y, final int w, final int h, final int color) {
        Gfx.queueRect((byte) 1, x, y, w - 1, h - 1, false, 0, color, 2000);
    }

    /* a list row; bright on the in-game menu page */
    public static void drawPanel(final int x, final int y, final int w, final int h, final boolean bright) {
        final int color = bright ? 13600053 : 9461029;
        drawFrame(x, y, w, h, color, color, (byte) 2, (byte) 1, true);
    }

    /**
     * A frame drawn over what is under it; filled with fill unless fill is -1. The frame image
     * (img) stands as a plain border.
     */
    public static void drawNineSliceIcon(final int img, final int x, final int y, final int w, final int h, final boolean filled, final int fill) {
        if (filled && fill != -1) {
            Gfx.queueRect((byte) 1, x, y, w, h, true, 0, fill, 2000);
        }
        Gfx.queueRect((byte) 1, x, y, w - 1, h - 1, false, 0, FRAME_COLOR, 2050);
    }

    /**
     * drawNineSliceIcon drawn at once on g, for screens that paint directly.
     */
    public static void drawNineSlice(final Graphics g, final Image img, final int x, final int y, final int w, final int h, final boolean filled, final int fill) {
        if (filled && fill != -1) {
            g.setColor(fill);
            g.fillRect(x, y, w, h);
        }
        g.setColor(FRAME_COLOR);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void drawTextOutline(final String text, final int x, final int y, final int outline, final int color, final int anchor, final int layer) {
        Gfx.drawString(text, x - 1, y, anchor, outline, layer);
        Gfx.drawString(text, x + 1, y, anchor, outline, layer);
        Gfx.drawString(text, x, y - 1, anchor, outline, layer);
        Gfx.drawString(text, x, y + 1, anchor, outline, layer);
        Gfx.drawString(text, x, y, anchor, color, layer);
    }

    public static void drawHpBar(final int x, final int y, final int w, final int h, final int value, final int max) {
        Gfx.queueRect((byte) 1, x, y, w, h, true, 0, 4402439, 2000);
        Gfx.queueRect((byte) 1, x + 1, y + 1, (w - 2) * value / max, h - 2, true, 0, 16318498, 2000);
    }

    /* frame of an image cut into frames columns and two rows (0 selected, 1 normal) */
    public static void drawSpriteFrame(final int x, final int y, final int img, final int row, final int frame, final int frames, final int transform, final int layer) {
        final int w = Gfx.getImageWidth(img) / frames;
        final int h = Gfx.getImageHeight(img) / 2;
        Gfx.drawRegion(img, x, y, frame * w, row * h, w, h, 0, transform, layer);
    }

    /* frame of an image cut into frames rows */
    public static void drawTile(final int x, final int y, final int img, final int frame, final int frames, final int transform, final short layer) {
        final int h = Gfx.getImageHeight(img) / frames;
        Gfx.drawRegion(img, x, y, 0, frame * h, Gfx.getImageWidth(img), h, 0, transform, layer);
    }

    /* drawTile anchored at its bottom left corner */
    public static void drawIcon(final int x, final int y, final int img, final int frame, final int frames) {
        final int h = Gfx.getImageHeight(img) / frames;
        Gfx.drawRegion(img, x, y, 0, frame * h, Gfx.getImageWidth(img), h, 4, 0, 2000);
    }

    /* a skill as a square with the first character of its name; dark while not learned */
    public static void drawSkillIcon(final SkillData skill, final int x, final int y) {
        Gfx.queueRect((byte) 1, x + 2, y + 2, 18, 18, true, 0, (skill.level > 0) ? 3036812 : 3815994, 2001);
        Gfx.drawString(skill.name.substring(0, 1), x + 11, y + 4, 2, 16777215, 2002);
    }

    /* a running passive skill: its icon and a bar of the time left */
    public static void drawBuffTimer(final SkillData skill, final int x, final int y, final int total, final int remaining) {
        drawSkillIcon(skill, x - 2, y - 2);
        final int h = 16 * remaining / total;
        Gfx.queueRect((byte) 1, x + 18, y + 16 - h, 3, h, true, 0, 16318498, 2001);
    }

    public static void drawPointer(final int x, final int y, final int layer) {
        Gfx.queueRect((byte) 1, x, y, 7, 7, true, 0, 16777215, layer);
        Gfx.queueRect((byte) 1, x, y, 7, 7, false, 0, 0, layer);
    }

    /* moves the pointer halfway to cursorTarget and draws it */
    public static void flushOverlay() {
        cursorPos[0] += (cursorTarget[0] - cursorPos[0]) / 2;
        cursorPos[1] += (cursorTarget[1] - cursorPos[1]) / 2;
        drawPointer(cursorPos[0], cursorPos[1], 2100);
    }

    /* ---------------------------------------------------------------- cue popup */

    /**
     * Buttons frames[i] of images imgIds[i] (cut into frameCounts[i] frames); null closes the popup.
     */
    public static void setCues(final int[] frames, final short[] imgIds, final byte[] frameCounts) {
        cueFrames = frames;
        cueImages = imgIds;
        cueFrameCounts = frameCounts;
        hasCues = frames != null;
        selectedIndex = 0;
    }

    public static void moveCueSelection() {
        if (BitFlags.testAndClear(32800)) {
            if (--selectedIndex < 0) {
                selectedIndex = cueFrames.length - 1;
            }
        }
        else if (BitFlags.testAndClear(65664)) {
            if (++selectedIndex >= cueFrames.length) {
                selectedIndex = 0;
            }
        }
    }

    /* the buttons in a row centred at top; frameImg, the box's frame image, stands as a plain frame */
    public static void drawCues(final int top, final int frameImg, final int layer) {
        if (!hasCues) {
            return;
        }
        int total = 0;
        int h = 0;
        for (int i = 0; i < cueFrames.length; ++i) {
            total += Gfx.getImageWidth(cueImages[i]) / cueFrameCounts[i] + 4;
            h = Math.max(h, Gfx.getImageHeight(cueImages[i]) / 2);
        }
        int left = (GameCanvas.width - total) / 2;
        drawFrameAlpha(left - 4, top, total + 4, h + 8, 4868682, FRAME_COLOR, (byte) 2, (byte) 1, true, layer);
        for (int i = 0; i < cueFrames.length; ++i) {
            drawSpriteFrame(left, top + 4, cueImages[i], (i == selectedIndex) ? 0 : 1, cueFrames[i], cueFrameCounts[i], 0, layer + 1);
            left += Gfx.getImageWidth(cueImages[i]) / cueFrameCounts[i] + 4;
        }
    }

    /* ---------------------------------------------------------------- skills and achievements */

    /**
     * The skill list, one row of SKILL_TABLE per skill, columns in the save order (GameScreen):
     * kind, effectType, level, name, extra, description, damage, duration, slot, count, auraSequence,
     * chance, cooldown, cooldownTime.
     */
    public static void initSkills() {
        final DataTable table = GameUtils.loadTable(SKILL_TABLE);
        if (table == null) {
            skills = new SkillData[0];
            return;
        }
        skills = new SkillData[table.getRowCount()];
        for (int i = 0; i < skills.length; ++i) {
            final String[] row = GameUtils.getTableRow(table, "" + (i + 1));
            final SkillData skill = skills[i] = new SkillData();
            skill.kind = (byte) Integer.parseInt(row[1]);
            skill.effectType = (byte) Integer.parseInt(row[2]);
            skill.level = (byte) Integer.parseInt(row[3]);
            skill.name = row[4];
            skill.extra = row[5];
            skill.description = row[6];
            skill.damage = Integer.parseInt(row[7]);
            skill.duration = Integer.parseInt(row[8]);
            skill.slot = (byte) Integer.parseInt(row[9]);
            skill.count = (byte) Integer.parseInt(row[10]);
            skill.auraSequence = (byte) Integer.parseInt(row[11]);
            skill.chance = (byte) Integer.parseInt(row[12]);
            skill.cooldown = Integer.parseInt(row[13]);
            skill.cooldownTime = Integer.parseInt(row[14]);
        }
    }

    /**
     * Gives back the points spent on skills (Enemy.levelUpCount), empties the skill slots of the
     * quick bar and drops the passive skills.
     */
    public static void resetPlayer(final Enemy player) {
        for (int i = 0; i < skills.length; ++i) {
            if (skills[i] != null) {
                Enemy.levelUpCount += skills[i].level;
                skills[i].level = 0;
            }
        }
        for (int i = 0; i < GameScreen.actionTypes.length; ++i) {
            if (GameScreen.actionTypes[i] == 2) {
                GameScreen.actionTypes[i] = 0;
            }
        }
        GameScreen.buffPairs = null;
    }

    /**
     * The achievements, one row of ARCHIVE_TABLE each: name, text, kind, threshold, reward points.
     */
    public static void loadArchives() {
        archivePoints = 0;
        final DataTable table = GameUtils.loadTable(ARCHIVE_TABLE);
        if (table == null) {
            archiveData = null;
            return;
        }
        archiveData = new String[table.getRowCount()][6];
        for (int i = 0; i < archiveData.length; ++i) {
            final String[] row = GameUtils.getTableRow(table, "" + (i + 1));
            for (int j = 0; j < 5; ++j) {
                archiveData[i][j] = row[j + 1];
            }
            archiveData[i][5] = "0";
        }
    }

    /**
     * Completes the achievements of this kind whose threshold value reaches: 0 level, 1 power,
     * 2 kills, 3 hit damage, 4 dungeon score, 5 enhance level, 7 revives.
     */
    public static void checkArchive(final int kind, final int value) {
        if (archiveData == null || !archiveEnabled) {
            return;
        }
        for (int i = 0; i < archiveData.length; ++i) {
            if (!"1".equals(archiveData[i][5]) && Integer.parseInt(archiveData[i][2]) == kind && value >= Integer.parseInt(archiveData[i][3])) {
                completeArchive(i);
            }
        }
    }

    public static void completeArchive(final int index) {
        if ("1".equals(archiveData[index][5])) {
            return;
        }
        archiveData[index][5] = "1";
        archivePoints += Integer.parseInt(archiveData[index][4]);
        GameCanvas.showDialogTip("\u5b8c\u6210\u6210\u5c31:" + archiveData[index][0], 2000, 200);
    }
}
