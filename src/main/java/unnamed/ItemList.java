/*
 * Lays out a vector of string entries as a grid inside a menu panel and draws each entry in a
 * style picked by the kind byte: frames, sprite cells, inventory slots, skills, info blocks,
 * expandable text rows or a plain cursor spot. Each frame, drawItems steps an expand animation,
 * places entries from firstIndex onward, and draws the selection, a scroll bar when the list
 * pages, and a hover popup. handleKeys reads BitFlags and moves selectedIndex, firstIndex and
 * virtualOffset, and sets the moveFlag and scrolling values that the next drawItems call consumes.
 * Entries must be appended before drawing, because both methods bound their loops by itemCount.
 */
package unnamed;

import java.util.Vector;

final class ItemList
{
    /**
     * Screen position of the first grid cell; every cell's position is this plus its row and
     * column offsets.
     */
    private short left;
    private short top;
    /**
     * Selects the drawing branch in drawItems and drawSelection. The shown code handles 5, 6, 10
     * to 25, and some kind-specific fixes in handleKeys.
     */
    private byte kind;
    /**
     * Slot index within the visible window, from 0 to itemCount-1. The vector element shown in
     * that slot is selectedIndex + virtualOffset.
     */
    byte selectedIndex;
    /**
     * Divisor for every row and column computation, so it must not be zero. Values of 1 or less
     * make handleKeys ignore the single-step moves.
     */
    private byte columns;
    /**
     * Extra pixels added between rows; columnGap does the same between columns.
     */
    private short rowGap;
    private short columnGap;
    private short itemWidth;
    private short itemHeight;
    /**
     * Scroll bar rectangle, drawn only when pageRows is positive. barLength is the track height in
     * pixels.
     */
    private short barX;
    private short barY;
    private short barThickness;
    private short barLength;
    /**
     * Counts frames during which the focused selected entry has been drawn. The popup opens once
     * it passes 10, and handleKeys resets it.
     */
    int popupTimer;
    /**
     * Popup growth stage from 0 to 3. The frame is drawn at step/3 of its full size, and its
     * content appears only at 3.
     */
    private int popupStep;
    /* number of visible rows, -1 when the list does not page */
    byte pageRows;
    /* index of the first item in view */
    private byte firstIndex;
    private short lastIndex;
    /**
     * Set by the row-moving keys to start the expand animation, and cleared by drawItems once
     * scrollOffset reaches scrollLimit.
     */
    boolean scrolling;
    /**
     * Frames since the animation started; its square drives the animated height.
     */
    private short scrollFrame;
    /**
     * Current animated height used by the expandable kinds 6, 19, 20 and 22. It keeps its last
     * value after the animation stops.
     */
    private short scrollOffset;
    /**
     * Target height for the expand animation; it is set from outside this class.
     */
    short scrollLimit;
    /**
     * Number of slots drawn and navigated. It grows through appendItem, and as a byte it wraps
     * past 127.
     */
    byte itemCount;
    /* total count of scrollable entries, 0 when the list does not scroll its data */
    byte virtualCount;
    /* offset into the data of the first visible entry */
    private byte virtualOffset;
    /* index of the selected entry, -1 for none */
    int selectedValue;
    /**
     * Advances each time a side arrow is drawn; its value mod 3 makes the arrow bob by 0 to 2
     * pixels.
     */
    private int arrowTick;
    /**
     * When false, handleKeys ignores input, and most kinds skip their selection highlight.
     */
    boolean active;
    /**
     * Controls the animated selection colour, cursorTarget updates, the expanded rendering of
     * kinds 6, 20 and 21, and the popup.
     */
    boolean focused;
    private boolean hovered;
    /**
     * Entry strings. Their meaning depends on kind: a plain number, a frame index, or a prefix
     * such as "prop" followed by an index.
     */
    Vector items;
    /**
     * Set to 1 by any key move. drawSelection then uses a one-pixel pad instead of two for a
     * single frame and clears it, so the highlight tightens right after a move.
     */
    private byte moveFlag;
    boolean locked;
    /**
     * Object the popup describes: an Item2, a SkillData or a String. It is set while drawing the
     * selected entry and cleared for empty kind 12 to 14 slots.
     */
    Object hoverItem;
    private final GameMenuPanel owner;

    /**
     * The int arguments are narrowed to short or byte, so out-of-range values wrap. The list
     * starts empty, with selection, window and data offset at 0, pageRows at -1 (no paging) and no
     * popup.
     */
    public ItemList(final GameMenuPanel owner, final byte kind, final int columns, final int left, final int top, final int itemWidth, final int itemHeight, final int columnGap, final int rowGap) {
        this.rowGap = 1;
        this.columnGap = 1;
        this.pageRows = -1;
        this.firstIndex = 0;
        this.scrolling = false;
        this.virtualCount = 0;
        this.virtualOffset = 0;
        this.selectedValue = -1;
        this.active = true;
        this.focused = true;
        this.hovered = false;
        this.items = null;
        this.moveFlag = 0;
        this.locked = false;
        this.owner = owner;
        this.kind = kind;
        this.left = (short)left;
        this.columns = (byte)columns;
        this.top = (short)top;
        this.itemHeight = (short)itemHeight;
        this.itemWidth = (short)itemWidth;
        this.columnGap = (short)columnGap;
        this.rowGap = (short)rowGap;
        this.firstIndex = 0;
        this.virtualOffset = 0;
        this.selectedIndex = 0;
        this.itemCount = 0;
        this.items = new Vector();
        this.lastIndex = 0;
        this.popupTimer = 0;
        this.hoverItem = null;
        this.popupStep = 0;
    }
    /**
     * The track height becomes barLength and the thickness is fixed at 4 pixels, so the thumb is 2
     * pixels wide inside a 1-pixel border.
     */
    public final void setBarBounds(final int x, final int y, final int width, final int height) {
        this.barX = (short)x;
        this.barY = (short)y;
        this.barThickness = 4;
        this.barLength = (short)height;
    }
    /**
     * The entry becomes a visible, navigable slot because itemCount grows with it. Slots fill in
     * append order, row by row.
     */
    public final void appendItem(final String s) {
        this.items.addElement(s);

        this.itemCount++;
    }
    /**
     * Replaces the string in place without touching the counts. The index must already exist in
     * the vector, or Vector throws.
     */
    public final void setItem(final String s, final int index) {
        this.items.setElementAt(s, index);
    }
    /**
     * The string joins the vector, but only virtualCount grows. It is reached only once
     * virtualOffset shifts the window, since drawItems reads element i + virtualOffset.
     */
    public final void appendPagedItem(final String s) {
        this.items.addElement(s);
        this.virtualCount++;
    }
    /**
     * Blanks every entry but keeps the vector size and counts. Kinds 12 to 14 draw a blank entry
     * as an empty slot; kinds that call Integer.parseInt on the entry would throw on it.
     */
    public final void clearItems() {
        for (int i = 0; i < this.items.size(); ++i) {
            this.items.setElementAt("", i);
        }
    }
    /**
     * Draws the highlight around the selected cell. The colour cycles through a ten-step table
     * indexed by GameMenuPanel.pageTicks while focused, and is constant otherwise. With pad 2, a
     * cell at (20,30) sized 40x20 gets a border at (18,28) sized 44x24. While focused, the cursor
     * goes 5 pixels inside the bottom-right corner, here (55,45).
     */
    private void drawSelection(final int x, final int y, final int width, final int height) {
        int color;
        if (this.focused) {
            final int[] array;
            color = (array = new int[] { 16776453, 16772357, 16764165, 16760069, 16755973, 16751877, 16755973, 16760069, 16764165, 16772357 })[GameMenuPanel.pageTicks % array.length];
        }
        else {
            color = 16777215;
        }
        // One pixel on the frame after a move, two otherwise. Clearing moveFlag here limits the
        // thin pad to one frame.
        int pad = 1;
        if (this.moveFlag == 0) {
            pad = 2;
        }
        else {
            this.moveFlag = 0;
        }
        // These sprite kinds first outline a fixed panel area relative to the owner's origin. For
        // kind 15 its height depends on the selected index, and indexes other than 0 to 2 get no
        // outer frame. The cell frame is then drawn with itemHeight+12, matching the taller
        // selected frame drawn in drawItems.
        if (this.kind == 10 || this.kind == 15 || this.kind == 18 || this.kind == 23 || this.kind == 24) {
            if (this.kind == 10) {
                GameMenuPanel.drawFrame(this.owner.originX + 14, this.owner.originY + 56, 174, 144, color, color, (byte)4, (byte)1, true);
            }
            else if (this.kind == 15) {
                if (this.selectedIndex == 0 || this.selectedIndex == 2) {
                    GameMenuPanel.drawFrame(this.owner.originX + 15, this.owner.originY + 56, GameMenuPanel.getPanelWidth() - 30, 148, color, color, (byte)4, (byte)1, true);
                }
                else if (this.selectedIndex == 1) {
                    GameMenuPanel.drawFrame(this.owner.originX + 15, this.owner.originY + 56, GameMenuPanel.getPanelWidth() - 30, 164, color, color, (byte)4, (byte)1, true);
                }
            }
            else if (this.kind == 18) {
                GameMenuPanel.drawFrame(this.owner.originX + 15, this.owner.originY + 55, GameMenuPanel.getPanelWidth() - 30, 164, color, color, (byte)4, (byte)1, true);
            }
            else if (this.kind == 23) {
                GameMenuPanel.drawFrame(this.owner.originX + 15, this.owner.originY + 134, GameMenuPanel.getPanelWidth() - 27, 72, color, color, (byte)4, (byte)1, true);
            }
            else if (this.kind == 24) {
                GameMenuPanel.drawFrame(this.owner.originX + 15, this.owner.originY + 156, GameMenuPanel.getPanelWidth() - 27, 49, color, color, (byte)4, (byte)1, true);
            }
            GameMenuPanel.drawFrame(x - pad, y - pad, pad + this.itemWidth + pad, this.itemHeight + 12, color, color, (byte)4, (byte)1, true);
        }
        else {
            GameMenuPanel.drawBorder(x - pad, y - pad, pad + width + pad, pad + height + pad, color);
        }
        // Only the focused list moves the shared cursor, so an unfocused list drawn later does not
        // pull it away.
        if (this.focused) {
            GameMenuPanel.cursorTarget[0] = x + width - 5;
            GameMenuPanel.cursorTarget[1] = y + height - 5;
        }
    }
    /**
     * Draws one frame of the list. Entries are laid out relative to firstIndex, and each is read
     * from the vector at i + virtualOffset. Entries drawn after an expanded selected entry are
     * pushed by shiftX or shiftY. The loop stops at itemCount or at the end of the page.
     */
    final void drawItems() {
        boolean lastItem = false;
        final short left = this.left;
        // The height grows as the square of the frame count, held at least at itemHeight and at
        // most scrollLimit. With itemHeight 20 and scrollLimit 60, frames 1 to 4 give 20, then 25,
        // 36 and 49, and frame 8 clamps to 60 and ends the animation.
        if (this.scrolling) {
            ++this.scrollFrame;
            this.scrollOffset = (short)Math.min(this.scrollLimit, Math.max(this.itemHeight, this.scrollFrame * this.scrollFrame));
            if (this.scrollOffset >= this.scrollLimit) {
                this.scrolling = false;
                this.scrollFrame = 0;
            }
        }
        /* shifts applied to the items drawn after an enlarged selected item */
        int shiftX = 0;
        int shiftY = 0;
        for (int i = this.firstIndex; i < this.itemCount; ++i) {
            // With paging, the slot at firstIndex + pageRows*columns - 1 is the last on the page;
            // lastItem makes the loop break after drawing it. For firstIndex 4, pageRows 3 and
            // columns 2, it stops after slot 9, which is six cells.
            if (this.pageRows > 0 && i >= this.firstIndex + this.pageRows * this.columns - 1) {
                lastItem = true;
            }
            // Keeps the data window inside the data: with virtualCount 10 and itemCount 4, an
            // offset of 8 is pulled back to 6.
            if (this.virtualCount != 0 && this.virtualOffset + this.itemCount > this.virtualCount) {
                this.virtualOffset = (byte)(this.virtualCount - this.itemCount);
            }
            final String s = this.items.elementAt(i + this.virtualOffset).toString();
            // Grid position comes from the slot index. When the window is scrolled, it is measured
            // from firstIndex so the first visible slot sits at the origin. For columns 3, i 7 and
            // firstIndex 3, the relative slot 4 lands in row 1, column 1.
            int rowOffset = i / this.columns * (this.rowGap + this.itemHeight);
            int colOffset = i % this.columns * (this.columnGap + this.itemWidth);
            if (this.firstIndex != 0) {
                rowOffset = (i - this.firstIndex) / this.columns * (this.rowGap + this.itemHeight);
                colOffset = (i - this.firstIndex) % this.columns * (this.columnGap + this.itemWidth);
            }
            // Kind 17 places its sixth entry in the cell of slot 7, leaving a gap after the first
            // five.
            if (this.kind == 17 && i == 5) {
                rowOffset = 7 / this.columns * (this.rowGap + this.itemHeight);
                colOffset = 7 % this.columns * (this.columnGap + this.itemWidth);
            }
            // The bar is drawn once per frame, on the first visible slot.
            if (i == this.firstIndex && this.pageRows > 0) {
                Gfx.queueRect((byte)1, this.barX, this.barY, this.barThickness, this.barLength, true, 0, 5914657, 2000);
                // Thumb height per row, in thousandths of a pixel, so that integer math keeps
                // precision. This needs at least one full row (itemCount >= columns) to avoid
                // dividing by zero. With barLength 62, 12 items and 2 columns, each row gets 10
                // pixels, and selectedIndex 7 (row 3) puts the thumb 30 pixels down.
                final int thumbSize = 1000 * (this.barLength - 2) / (this.itemCount / this.columns);
                final int thumbOffset = this.selectedIndex / this.columns * thumbSize / 1000;
                Gfx.queueRect((byte)1, this.barX + 1, this.barY + 1 + thumbOffset, this.barThickness - 2, thumbSize / 1000, true, 0, 16777215, 2000);
            }
            // Kinds 11, 19, 22 and 25 mark their own selection inside the switch. Kinds 6 and 20
            // pass scrollOffset as the height, so the highlight follows the expand animation.
            if (i == this.selectedIndex && this.active && this.kind != 11 && this.kind != 19 && this.kind != 22 && this.kind != 25) {
                if (this.kind == 6 || this.kind == 20) {
                    this.drawSelection(left + colOffset, this.top + rowOffset, this.itemWidth, this.scrollOffset);
                }
                else {
                    this.drawSelection(left + colOffset, this.top + rowOffset, this.itemWidth, this.itemHeight);
                }
            }
            final int itemX = left + colOffset;
            int itemY = this.top + rowOffset;
            switch (this.kind) {
                case 5: {
                    GameMenuPanel.drawFrame(itemX, itemY, this.itemWidth, this.itemHeight, this.active ? 13600053 : 9461029, this.active ? 13600053 : 9461029, (byte)2, (byte)1, true);
                    break;
                }
                case 6: {
                    // Kind 6 treats pageRows as a count of single-column rows, and stops once the
                    // window is full.
                    if (i >= this.firstIndex + this.pageRows) {
                        lastItem = true;
                        break;
                    }
                    // The entry is a row index into GameMenuPanel.archiveData. Column 5 equal to 1
                    // switches the title colour and the bottom line.
                    final int entry = Integer.parseInt(s);
                    if (i == this.selectedIndex && this.focused) {
                        GameMenuPanel.drawFrame(itemX, itemY, this.itemWidth, this.scrollOffset, 16759363, 16759363, (byte)2, (byte)1, true);
                        Gfx.setClip(itemX, itemY, this.itemWidth, this.scrollOffset);
                        GameUtils.drawText(GameMenuPanel.archiveData[entry][1], itemX + 5, itemY + GameCanvas.fontHeight + 5, this.itemWidth - 5, (GameCanvas.fontHeight << 1) + 10, 0, 5584662);
                        if (Integer.parseInt(GameMenuPanel.archiveData[entry][5]) == 1) {
                            GameMenuPanel.drawTextOutline(GameMenuPanel.archiveData[entry][0], itemX + (this.itemWidth >> 1), itemY + 2, 5584662, 16398336, 2, 2000);
                            Gfx.drawString("\u5b8c\u6210", itemX + (this.itemWidth >> 1), itemY + GameCanvas.fontHeight * 3 + 10, 2, 16398336, 2000);
                        }
                        else {
                            GameMenuPanel.drawTextOutline(GameMenuPanel.archiveData[entry][0], itemX + (this.itemWidth >> 1), itemY + 2, 5584662, 16768957, 2, 2000);
                            Gfx.drawString("\u5956\u52b1\u6210\u5c31\u70b9:" + GameMenuPanel.archiveData[entry][4], itemX + (this.itemWidth >> 1), itemY + GameCanvas.fontHeight * 3 + 10, 2, 16777215, 2000);
                        }
                        Gfx.resetClip();
                        // Later rows are pushed down by the extra height of the expanded row:
                        // scrollOffset 60 with itemHeight 20 gives 40.
                        shiftY = this.scrollOffset - this.itemHeight;
                        break;
                    }
                    GameMenuPanel.drawPanel(itemX, itemY + shiftY, this.itemWidth, this.itemHeight, GameMenuPanel.getStage(this.owner) == 0);
                    int textColor = 8417375;
                    if (Integer.parseInt(GameMenuPanel.archiveData[entry][5]) == 1) {
                        textColor = 16398336;
                    }
                    GameMenuPanel.drawTextOutline(GameMenuPanel.archiveData[entry][0], itemX + (this.itemWidth >> 1), itemY + 2 + shiftY, 5584662, textColor, 2, 2000);
                    break;
                }
                case 10:
                case 15:
                case 18:
                case 23:
                case 24: {
                    final int frameColor = focused ? 11230510 : 7815456;
                    int imageId;
                    int frames;
                    int spriteWidth;
                    // Kind 18 uses a six-frame sheet with 49-pixel cells, the others a 21-frame
                    // sheet with 25-pixel cells. The entry is parsed as the frame index and
                    // centred in the cell.
                    if (this.kind == 18) {
                        imageId = 50;
                        frames = 6;
                        spriteWidth = 49;
                    }
                    else {
                        imageId = 49;
                        frames = 21;
                        spriteWidth = 25;
                    }
                    // The selected cell draws the taller frame and sprite row 0; the other cells
                    // use the normal height and row 1.
                    if (i == this.selectedIndex && this.active) {
                        final int selectedColor = this.focused ? (this.active ? 16759363 : 13600053) : 13600053;
                        GameMenuPanel.drawFrame(itemX, itemY, this.itemWidth, this.itemHeight + 12, selectedColor, selectedColor, (byte)2, (byte)1, true);
                        GameMenuPanel.drawSpriteFrame(itemX + (this.itemWidth - spriteWidth) / 2, itemY + 3, imageId, 0, Integer.parseInt(s), frames, 0, 2000);
                        break;
                    }
                    GameMenuPanel.drawFrame(itemX, itemY, this.itemWidth, this.itemHeight, frameColor, frameColor, (byte)2, (byte)1, true);
                    GameMenuPanel.drawSpriteFrame(itemX + (this.itemWidth - spriteWidth) / 2, itemY + 3, imageId, 1, Integer.parseInt(s), frames, 0, 2000);
                    break;
                }
                case 11: {
                    if (i == this.selectedIndex) {
                        if (this.moveFlag != 0) {
                            this.moveFlag = 0;
                        }
                        // The selected entry is drawn as a fixed 33x23 cell. shiftX moves every
                        // later entry right by its extra width beyond itemWidth. The cursor is set
                        // here because drawSelection is skipped for this kind.
                        GameMenuPanel.drawFrame(itemX, itemY - 5, 33, 23, 16777215, 16777215, (byte)2, (byte)1, true);
                        Gfx.drawRegion(63, itemX + 1, itemY - 2, 0, Integer.parseInt(s) * 17, 31, 17, 0, 0, 2000);
                        shiftX = 33 - this.itemWidth;
                        if (this.focused) {
                            GameMenuPanel.cursorTarget[0] = itemX + 33 - 5;
                            GameMenuPanel.cursorTarget[1] = itemY - 5 + 23 - 5;
                        }
                        break;
                    }
                    else {
                        Gfx.drawRegion(64, itemX + shiftX, itemY, Integer.parseInt(s) * this.itemWidth, 0, this.itemWidth, this.itemHeight, 0, 0, 2000);
                        break;
                    }
                }
                case 12:
                case 13:
                case 14: {
                    if (this.kind == 12) {
                        // Kind 12 leaves slot 1 without a background. Slots after it take source
                        // column i-1, so the gap uses no image column: slot 0 uses 0 and slot 2
                        // uses itemWidth.
                        if (i != 1) {
                            Gfx.drawRegion(41, itemX, itemY, (i < 1) ? (this.itemWidth * i) : (this.itemWidth * (i - 1)), 0, this.itemWidth, this.itemHeight, 0, 0, 2000);
                        }
                    }
                    else if (this.kind == 13 || this.kind == 14) {
                        GameMenuPanel.drawFrame(itemX, itemY, this.itemWidth, this.itemHeight, 4861197, 4861197, (byte)1, (byte)1, true);
                    }
                    if (this.selectedIndex == i && this.active) {
                        Gfx.queueRect((byte)1, itemX + 2, itemY + 2, this.itemWidth - 4, this.itemHeight - 4, true, 0, this.focused ? 14714404 : 16777215, 2000);
                    }
                    // The prefix chooses the source and the digits after it give the array index:
                    // "prop12" reads Item2.backpack[12] with source 2. An unknown prefix leaves a
                    // null entry with source 0, so nothing is drawn.
                    int entryIndex = 0;
                    if (!"".equals(s)) {
                        int source = 0;
                        Object entry;
                        if (s.startsWith("eqiup")) {
                            entryIndex = Integer.parseInt(s.substring(5, s.length()));
                            entry = Item2.quickSlots[entryIndex];
                        }
                        else if (s.startsWith("prop")) {
                            source = 2;
                            entryIndex = Integer.parseInt(s.substring(4, s.length()));
                            entry = Item2.backpack[entryIndex];
                        }
                        else if (s.startsWith("Skill")) {
                            source = 1;
                            entryIndex = Integer.parseInt(s.substring(5, s.length()));
                            entry = GameMenuPanel.skills[entryIndex];
                        }
                        else if (s.startsWith("buy")) {
                            source = 3;
                            entryIndex = Integer.parseInt(s.substring(3, s.length()));
                            entry = GameMenuPanel.getSlots(this.owner)[entryIndex];
                        }
                        else if (s.startsWith("depot")) {
                            source = 2;
                            entryIndex = Integer.parseInt(s.substring(5, s.length()));
                            entry = Item2.equipped[entryIndex];
                        }
                        else {
                            entry = null;
                        }
                        if (source == 0 || source == 2 || source == 3) {
                            if (entry != null) {
                                if (this.kind == 12) {
                                    ((Item2) entry).drawAt(itemX + 2, itemY + 2, 2000);
                                }
                                else {
                                    // For source 2, consumable and task items with a sprite also
                                    // show their stack count at offset (17,9) in the cell.
                                    if (source == 2 && (((Item2) entry).category == Item2.CAT_CONSUME || ((Item2) entry).category == Item2.CAT_TASK) && ((Item2) entry).sprite != null) {
                                        GameUtils.drawNumberString(155, ((Item2) entry).stackCount + "", itemX + 17, itemY + 9, 5, 7, 2001, 0, 1);
                                    }
                                    ((Item2) entry).drawAt(itemX, itemY, 2000);
                                }
                            }
                        }
                        else if (source == 1) {
                            GameMenuPanel.drawSkillIcon(GameMenuPanel.skills[entryIndex], itemX, itemY);
                        }
                        if (this.selectedIndex == i) {
                            this.hoverItem = entry;
                        }
                    }
                    // selectedValue holds the index parsed from the prefix, not the slot. A blank
                    // slot gives -1 and clears hoverItem so no popup opens.
                    if (this.selectedIndex == i) {
                        if (!"".equals(s)) {
                            this.selectedValue = entryIndex;
                        }
                        else {
                            this.selectedValue = -1;
                            this.hoverItem = null;
                        }
                        if (this.focused) {
                            // Side arrows show whether more data lies outside the window. The left
                            // arrow needs virtualOffset above 0. The right arrow needs entries
                            // past the window: virtualCount 10, itemCount 6 and offset 2 leave 2.
                            if (this.virtualOffset != 0) {
                                Gfx.drawRegion(36, left - 2 - this.arrowTick++ % 3, this.top + (this.itemWidth - 9) / 2, 0, 0, 6, 9, 1, 0, 2020);
                            }
                            if (this.virtualCount - (this.itemCount + this.virtualOffset) > 0) {
                                Gfx.drawRegion(36, left + 144 + 2 + this.arrowTick++ % 3, this.top + (this.itemWidth - 9) / 2, 6, 0, 6, 9, 0, 0, 2020);
                            }
                        }
                    }
                    break;
                }
                case 16: {
                    final int skillIndex = Integer.parseInt(s);
                    // A level-0 skill gets the darker frame colour, and its level number is drawn
                    // at the cell's bottom-right corner.
                    final int frameColor = (GameMenuPanel.skills[skillIndex].level == 0) ? 1973790 : 4861197;
                    GameMenuPanel.drawFrame(itemX, itemY, this.itemWidth, this.itemHeight, frameColor, frameColor, (byte)1, (byte)1, true);
                    GameMenuPanel.drawSkillIcon(GameMenuPanel.skills[skillIndex], itemX, itemY);
                    GameUtils.drawNumberString(155, GameMenuPanel.skills[skillIndex].level + "", itemX + this.itemWidth, itemY + this.itemHeight, 5, 7, 2000, 1, 4);
                    if (this.selectedIndex == i) {
                        this.hoverItem = GameMenuPanel.skills[skillIndex];
                    }
                    break;
                }
                case 17: {
                    // The first five cells get one background and a small 7x7 cell chosen by i+1;
                    // a connector image sits after each of the first four. Later cells use a
                    // different background and an icon.
                    if (i < 5) {
                        Gfx.drawRegion(41, itemX, itemY, 110, 0, 22, 22, 0, 0, 2000);
                        Gfx.drawRegion(73, itemX + 8, itemY, (i + 1) * 7, 0, 7, 7, 4, 0, 2000);
                        if (i < 4) {
                            Gfx.drawImage(72, itemX + 23, itemY + 5, 0, 0, 2000);
                        }
                    }
                    else {
                        Gfx.drawRegion(41, itemX, itemY, 132, 0, 22, 22, 0, 0, 2000);
                        GameMenuPanel.drawIcon(itemX - 7, itemY + this.itemHeight - 1, 52, 5, 6);
                    }
                    if (s.startsWith("Skill")) {
                        final int skillIndex = Integer.parseInt(s.substring(5, s.length()));
                        GameMenuPanel.drawSkillIcon(GameMenuPanel.skills[skillIndex], itemX + 2, itemY + 2);
                    }
                    break;
                }
                case 19: {
                    // Kind 19 ignores the grid row: it stacks blocks 14 pixels apart while active.
                    // Otherwise it uses fixed offsets 0, 60 and 93 with text areas of 40, 16 and
                    // 20 pixels; index 3 and above get no offset and no text area.
                    itemY = this.top;
                    // The header sheet holds six equal frames, so one header is a sixth of the
                    // image height.
                    final int headerHeight = Gfx.getImageHeight(52) / 6;
                    // The info shown depends on the selection of owner.lists[4]: slot 0 picks
                    // leftInfo and any other slot picks rightInfo. Entries 0, 1 and 2+ show
                    // detail, hint and note.
                    final InfoEntry infoEntry = (this.owner.lists[4].selectedIndex == 0) ? this.owner.leftInfo : this.owner.rightInfo;
                    if (this.active) {
                        itemY += i * 14;
                    }
                    else {
                        int textHeight = 0;
                        if (i == 0) {
                            textHeight = 40;
                        }
                        else if (i == 1) {
                            itemY += 60;
                            textHeight = 16;
                        }
                        else if (i == 2) {
                            itemY += 93;
                            textHeight = 20;
                        }
                        if (infoEntry != null) {
                            Gfx.setClip(itemX + 2, itemY + headerHeight + 3, this.itemWidth - 4, textHeight);
                            final Vector lines;
                            GameUtils.appendWrappedLines(lines = new Vector(), (i == 0) ? infoEntry.detail : ((i == 1) ? infoEntry.hint : infoEntry.note), this.itemWidth - 6);
                            int lineY = 0;
                            // Lines are drawn until the area is filled: with fontHeight 12 and
                            // textHeight 40, lines land at 0, 12, 24 and 36, and the loop stops
                            // when lineY reaches 48.
                            for (int j = 0; j < lines.size(); ++j) {
                                Gfx.drawString((String) lines.elementAt(j), itemX + 2, itemY + headerHeight + lineY + 3, 0, 8275493, 2000);
                                lineY += GameCanvas.fontHeight;
                                if (lineY >= textHeight) {
                                    break;
                                }
                            }
                            Gfx.resetClip();
                        }
                    }
                    GameMenuPanel.drawTile(itemX + 3, itemY + shiftY, 52, Integer.parseInt(s), 6, 0, (short)2010);
                    Gfx.drawLine(itemX, itemY + shiftY + headerHeight + 1, itemX + this.itemWidth - 1, itemY + shiftY + headerHeight + 1, 0, 16759363, 2010);
                    if (this.selectedIndex == i && this.active) {
                        // Here shiftY becomes the full animated height rather than the extra
                        // beyond itemHeight. The box grows to scrollOffset+11 and later headers
                        // are drawn lower by that amount.
                        shiftY = this.scrollOffset;
                        GameMenuPanel.drawFrame(itemX, itemY, this.itemWidth, shiftY + 11, 13600053, 13600053, (byte)1, (byte)1, true);
                        if (infoEntry != null) {
                            Gfx.setClip(itemX + 2, itemY + headerHeight + 2, this.itemWidth - 4, shiftY + 11 - headerHeight - 4);
                            GameUtils.drawText((i == 0) ? infoEntry.detail : ((i == 1) ? infoEntry.hint : infoEntry.note), itemX + 2, itemY + headerHeight + 2, this.itemWidth - 4, shiftY - headerHeight, 0, 16768957);
                            Gfx.resetClip();
                        }
                        GameMenuPanel.cursorTarget[0] = itemX + this.itemWidth - 5;
                        GameMenuPanel.cursorTarget[1] = itemY + shiftY + 11 - 10;
                    }
                    break;
                }
                case 20: {
                    String label = null;
                    int option = 0;
                    // The prefix picks the label and the expanded content. The main-menu label
                    // changes when GameCanvas.mapScene and its copyResult are both non-null. An
                    // unknown prefix leaves option 0 and a null label.
                    if (s.startsWith("Sound")) {
                        option = 1;
                        label = "\u97f3\u4e50";
                    }
                    else if (s.startsWith("MainMenu")) {
                        option = 2;
                        if (GameCanvas.mapScene != null && GameCanvas.mapScene.copyResult != null) {
                            label = "\u56de\u4e3b\u57ce";
                        }
                        else {
                            label = "\u56de\u4e3b\u83dc\u5355";
                        }
                    }
                    else if (s.startsWith("QQForm")) {
                        option = 3;
                        label = "QQ\u793e\u533a";
                    }
                    else if (s.startsWith("QQScore")) {
                        option = 4;
                        label = "\u4e0a\u4f20\u79ef\u5206";
                    }
                    if (i == this.selectedIndex && this.focused) {
                        GameMenuPanel.drawFrame(itemX, itemY, this.itemWidth, this.scrollOffset, 16759363, 16759363, (byte)2, (byte)1, true);
                        Gfx.setClip(itemX, itemY, this.itemWidth, this.scrollOffset);
                        GameMenuPanel.drawTextOutline(label, itemX + (this.itemWidth >> 1), itemY + 2, 5584662, 16768957, 2, 2000);
                        if (option == 1) {
                            // Option 1 shows GameCanvas.musicVolume as a bar out of 100. Options 2
                            // to 4 show a prompt line and two choice labels, aligned to the left
                            // and right edges.
                            GameMenuPanel.drawHpBar(itemX + 41, itemY + 31, 78, 10, GameCanvas.musicVolume, 100);
                        }
                        else if (option == 2) {
                            if (GameCanvas.mapScene != null && GameCanvas.mapScene.copyResult != null) {
                                Gfx.drawString("\u786e\u5b9a\u8fd4\u56de\u4e3b\u57ce", itemX + (this.itemWidth >> 1), itemY + GameCanvas.fontHeight + 5, 2, 5584662, 2000);
                            }
                            else {
                                Gfx.drawString("\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355", itemX + (this.itemWidth >> 1), itemY + GameCanvas.fontHeight + 5, 2, 5584662, 2000);
                            }
                            Gfx.drawString("\u786e\u5b9a", itemX + 5, itemY + (GameCanvas.fontHeight << 1) + 10, 0, 16768957, 2000);
                            Gfx.drawString("\u53d6\u6d88", itemX + this.itemWidth - 5, itemY + (GameCanvas.fontHeight << 1) + 10, 1, 16768957, 2000);
                        }
                        else if (option == 3) {
                            Gfx.drawString("\u786e\u5b9a\u8fdb\u5165QQ\u793e\u533a", itemX + (this.itemWidth >> 1), itemY + GameCanvas.fontHeight + 5, 2, 5584662, 2000);
                            Gfx.drawString("\u786e\u5b9a", itemX + 5, itemY + (GameCanvas.fontHeight << 1) + 10, 0, 16768957, 2000);
                            Gfx.drawString("\u53d6\u6d88", itemX + this.itemWidth - 5, itemY + (GameCanvas.fontHeight << 1) + 10, 1, 16768957, 2000);
                        }
                        else if (option == 4) {
                            Gfx.drawString("\u786e\u5b9a\u4e0a\u4f20\u79ef\u5206", itemX + (this.itemWidth >> 1), itemY + GameCanvas.fontHeight + 5, 2, 5584662, 2000);
                            Gfx.drawString("\u786e\u5b9a", itemX + 5, itemY + (GameCanvas.fontHeight << 1) + 10, 0, 16768957, 2000);
                            Gfx.drawString("\u53d6\u6d88", itemX + this.itemWidth - 5, itemY + (GameCanvas.fontHeight << 1) + 10, 1, 16768957, 2000);
                        }
                        Gfx.resetClip();
                        shiftY = this.scrollOffset - this.itemHeight;
                        break;
                    }
                    else {
                        GameMenuPanel.drawPanel(itemX, itemY + shiftY, this.itemWidth, this.itemHeight, GameMenuPanel.getStage(this.owner) == 0);
                        GameMenuPanel.drawTextOutline(label, itemX + (this.itemWidth >> 1), itemY + 2 + shiftY, 5584662, 8417375, 2, 2000);
                        break;
                    }
                }
                case 21: {
                    // Like kind 6, but the entry indexes GameMenuPanel.helpItems, and the selected
                    // row keeps its normal height.
                    if (i >= this.firstIndex + this.pageRows) {
                        lastItem = true;
                        break;
                    }
                    if (i == this.selectedIndex && this.focused) {
                        GameMenuPanel.drawFrame(itemX, itemY + shiftY, this.itemWidth, this.itemHeight, 16759363, 16759363, (byte)2, (byte)1, true);
                        GameMenuPanel.drawTextOutline(GameMenuPanel.helpItems[Integer.parseInt(s)][0], itemX + (this.itemWidth >> 1), itemY + 2 + shiftY, 5584662, 16768957, 2, 2000);
                        break;
                    }
                    GameMenuPanel.drawPanel(itemX, itemY + shiftY, this.itemWidth, this.itemHeight, GameMenuPanel.getStage(this.owner) == 0);
                    GameMenuPanel.drawTextOutline(GameMenuPanel.helpItems[Integer.parseInt(s)][0], itemX + (this.itemWidth >> 1), itemY + 2 + shiftY, 5584662, 8417375, 2, 2000);
                    break;
                }
                case 22: {
                    GameMenuPanel.drawFrame(itemX, itemY, this.itemWidth, this.scrollOffset, 16759363, 16759363, (byte)2, (byte)1, true);
                    Gfx.setClip(itemX, itemY, this.itemWidth, this.scrollOffset);
                    // Shows the help text for the slot selected in the list at the owner's
                    // mainList index. The wrap height uses scrollLimit, so the layout is fixed
                    // while the clip grows with scrollOffset.
                    GameUtils.drawText(GameMenuPanel.helpItems[this.owner.lists[this.owner.mainList.selectedIndex].selectedIndex][1], itemX + 5, itemY + 5, this.itemWidth - 10, this.scrollLimit - 10, 0, 16777215);
                    Gfx.resetClip();
                    GameMenuPanel.cursorTarget[0] = itemX + this.itemWidth - 5;
                    GameMenuPanel.cursorTarget[1] = itemY + this.scrollOffset - 15;
                    break;
                }
                case 25: {
                    // Kind 25 draws nothing itself: it only moves the cursor and hands its string
                    // to the popup, which shows it as type 4.
                    if (this.selectedIndex == i && this.focused) {
                        GameMenuPanel.cursorTarget[0] = itemX;
                        GameMenuPanel.cursorTarget[1] = itemY;
                        this.hoverItem = s;
                    }
                    break;
                }
                default:
                    break;
            }
            /* tooltip for the selected item, shown after it stays selected for a while */
            if (this.selectedIndex == i && this.focused) {
                // While a reward is being shown, the popup is skipped for this frame.
                if (GameMenuPanel.showingReward) {
                    continue;
                }
                ++this.popupTimer;
                if (this.popupTimer > 10 && this.hoverItem != null) {
                    if (this.popupStep < 3) {
                        ++this.popupStep;
                    }
                    // The popup size depends on the hovered object. For a generated equipment
                    // item, the height is one line per effect plus two: 3 effects at fontHeight 12
                    // give 68.
                    int popupWidth = 100;
                    int popupHeight = 80;
                    int popupType = 0;
                    if (this.hoverItem instanceof Item2) {
                        if (((Item2) this.hoverItem).isGenerated) {
                            popupType = 1;
                            switch (((Item2) this.hoverItem).category) {
                                case Item2.CAT_EQUIP: {
                                    popupHeight = (((Item2) this.hoverItem).effects.length + 2) * GameCanvas.fontHeight + 8;
                                    break;
                                }
                            }
                        }
                        else {
                            popupType = 3;
                            popupWidth = 105;
                            popupHeight = 122;
                        }
                    }
                    else if (this.hoverItem instanceof SkillData) {
                        popupType = 2;
                        popupWidth = 105;
                        popupHeight = 122;
                    }
                    else {
                        popupType = 4;
                        popupWidth = 80;
                        popupHeight = 65;
                    }
                    int popupX = 0;
                    int popupY = 0;
                    final int centerX = this.owner.originX + (GameMenuPanel.getPanelWidth() >> 1);
                    final int centerY = this.owner.originY + (GameMenuPanel.getPanelHeight() >> 1);
                    // The popup opens toward the panel centre. With centre 120 and a 20-pixel
                    // cell, itemX 130 gives popupX 30 (left of the cell), itemX 110 straddles the
                    // centre and right-aligns to 30, and itemX 50 opens to the right at 70. The
                    // vertical rule works the same way.
                    if (itemX > centerX) {
                        popupX = itemX - popupWidth;
                    }
                    else if (itemX + this.itemWidth >= centerX) {
                        popupX = itemX + this.itemWidth - popupWidth;
                    }
                    else if (itemX <= centerX) {
                        popupX = itemX + this.itemWidth;
                    }
                    if (itemY > centerY) {
                        popupY = itemY - popupHeight;
                    }
                    else if (itemY + this.itemHeight >= centerY) {
                        popupY = itemY + this.itemHeight - popupHeight;
                    }
                    else if (itemY <= centerY) {
                        popupY = itemY + this.itemHeight;
                    }
                    // The frame grows by thirds: a 100x80 popup is drawn at 33x26, then 66x53,
                    // then full size, and content waits for the full size.
                    GameMenuPanel.drawFrameAlpha(popupX, popupY, popupWidth * this.popupStep / 3, popupHeight * this.popupStep / 3, 12103246, 15788455, (byte)3, (byte)1, true, 2010);
                    if (this.popupStep < 3) {
                        continue;
                    }
                    popupY += 5;
                    if (popupType == 1) {
                        ((Item2) this.hoverItem).render(popupX + popupWidth / 2, popupY, false, 2, 2010);
                        String label = null;
                        // One line per effect pair. The first value picks the label and the second
                        // is drawn as digits beside it; a score line from power follows.
                        for (int k = 0; k < ((Item2) this.hoverItem).effects.length; ++k) {
                            popupY += GameCanvas.fontHeight;
                            switch (((Item2) this.hoverItem).effects[k][0]) {
                                case 1: {
                                    label = "\u7269\u653b";
                                    break;
                                }
                                case 2: {
                                    label = "\u9b54\u653b";
                                    break;
                                }
                                case 3: {
                                    label = "\u7269\u9632";
                                    break;
                                }
                                case 4: {
                                    label = "\u9b54\u9632";
                                    break;
                                }
                                case 5: {
                                    label = "\u751f\u547d";
                                    break;
                                }
                                case 6: {
                                    label = "\u9b54\u529b";
                                    break;
                                }
                                case 7: {
                                    label = "\u529b\u91cf";
                                    break;
                                }
                                case 8: {
                                    label = "\u667a\u6167";
                                    break;
                                }
                                case 9: {
                                    label = "\u654f\u6377";
                                    break;
                                }
                                case 10: {
                                    label = "\u4f53\u8d28";
                                    break;
                                }
                                case 11: {
                                    label = "\u81f4\u547d";
                                    break;
                                }
                            }
                            Gfx.drawString(label, popupX + 10, popupY, 0, 0, 2010);
                            GameUtils.drawNumberString(152, ((Item2) this.hoverItem).effects[k][1] + "", popupX + 10 + (GameCanvas.charWidth << 1) + 5, popupY + 8, 7, 7, 2010, 1, 0);
                        }
                        popupY += GameCanvas.fontHeight + 2;
                        Gfx.drawString("\u8bc4\u5206", popupX + 3, popupY, 0, 16580608, 2010);
                        GameUtils.drawNumberString(152, ((Item2) this.hoverItem).power + "", popupX + 3 + (GameCanvas.charWidth << 1) + 3, popupY + 8, 7, 7, 2010, 1, 0);
                    }
                    else if (popupType == 2) {
                        GameMenuPanel.drawTextOutline(((SkillData) this.hoverItem).name, popupX + popupWidth / 2, popupY, 0, 2424320, 2, 2010);
                        popupY += GameCanvas.fontHeight;
                        Gfx.setClip(popupX + 2, popupY, popupWidth - 2, popupHeight - GameCanvas.fontHeight - 7);
                        GameUtils.drawTextWithLimit(((SkillData) this.hoverItem).description, popupX + 2, popupY, popupWidth - 2, popupHeight - GameCanvas.fontHeight - 17, 0, 0, 2010);
                        Gfx.resetClip();
                    }
                    else if (popupType == 3) {
                        Gfx.setClip(popupX + 2, popupY, popupWidth - 2, popupHeight - 2);
                        GameUtils.drawTextWithLimit(((Item2) this.hoverItem).desc, popupX + 2, popupY, popupWidth - 2, popupHeight - 12, 0, 0, 2010);
                        Gfx.resetClip();
                    }
                    else if (popupType == 4) {
                        Gfx.setClip(popupX + 4, popupY - 2, popupWidth - 8, popupHeight - 6);
                        GameUtils.drawTextWithLimit((String)this.hoverItem, popupX + 4, popupY - 2, popupWidth - 8, popupHeight - 16, 0, 0, 2010);
                        Gfx.resetClip();
                    }
                }
            }
            // Paging stops after the last slot of the page.
            if (lastItem) {
                break;
            }
        }
    }
    /**
     * Moves the selection from the key bits; only one of the four moves runs per call. The two
     * single-step moves require columns > 1, and the two row moves start the expand animation.
     */
    final void handleKeys() {
        if (!this.active) {
            return;
        }
        // Restarts the popup delay and growth whenever this BitFlags check passes.
        if (BitFlags.isFirstBitClear()) {
            this.popupTimer = 0;
            this.popupStep = 0;
        }
        if (BitFlags.testAndClear(32800)) {
            if (this.columns > 1) {
                if (this.selectedIndex > 0) {
                    // When the selection sits on the first visible slot of a paged list, the
                    // window scrolls back one row before the step.
                    if (this.pageRows != -1 && this.selectedIndex == this.firstIndex && this.firstIndex > 0) {
                        this.firstIndex -= this.columns;
                    }
                    --this.selectedIndex;
                }
                else if (this.virtualCount != 0) {
                    if (this.virtualOffset > 0) {
                        --this.virtualOffset;
                    }
                }
                else {
                    this.selectedIndex = (byte)(this.itemCount - 1);
                    if (this.pageRows != -1) {
                        this.firstIndex = (byte)(((this.selectedIndex + 1) / this.columns - this.pageRows) * this.columns);
                    }
                }
                this.moveFlag = 1;
                // Kind 12 has no usable slot 1, so stepping back from slot 2 lands on slot 0.
                if (this.kind == 12 && this.selectedIndex == 1) {
                    this.selectedIndex = 0;
                }
            }
            // Set whether or not the selection actually moved.
            GameMenuPanel.propsDirty = true;
        }
        else if (BitFlags.testAndClear(65664)) {
            if (this.columns > 1) {
                if (this.selectedIndex < this.itemCount - 1) {
                    ++this.selectedIndex;
                    // The window scrolls forward a row when the new slot is in the row just below
                    // the view and in firstIndex's column. With 2 columns, 3 rows and firstIndex
                    // 0, going from 5 to 6 reaches row 3, so firstIndex becomes 2.
                    if (this.pageRows != -1 && this.selectedIndex / this.columns == this.firstIndex / this.columns + this.pageRows && this.selectedIndex % this.columns == this.firstIndex % this.columns) {
                        this.firstIndex += this.columns;
                    }
                }
                else if (this.virtualCount != 0) {
                    // At the last slot, a data-scrolling list advances its offset up to
                    // virtualCount - itemCount. Otherwise the selection wraps to slot 0 and the
                    // window resets to the top.
                    if (this.virtualOffset < this.virtualCount - this.itemCount) {
                        ++this.virtualOffset;
                    }
                }
                else {
                    this.selectedIndex = 0;
                    if (this.pageRows != -1) {
                        this.firstIndex = 0;
                    }
                }
                this.moveFlag = 1;
                if (this.kind == 12 && this.selectedIndex == 1) {
                    this.selectedIndex = 2;
                }
            }
            GameMenuPanel.propsDirty = true;
        }
        else if (BitFlags.testAndClear(8200)) {
            // Moving up needs a row above, and there is no wrap. The window scrolls back only when
            // the selection is in the top visible row and rows exist above it.
            if (this.selectedIndex - this.columns >= 0) {
                this.scrolling = true;
                this.scrollFrame = 0;
                if (this.pageRows != -1 && this.selectedIndex / this.columns == this.firstIndex / this.columns && this.firstIndex > 0) {
                    this.firstIndex -= this.columns;
                }
                this.selectedIndex -= this.columns;
                this.moveFlag = 1;
                if (this.kind == 12 && this.selectedIndex == 1) {
                    this.selectedIndex = 0;
                }
            }
        }
        else if (BitFlags.testAndClear(16896) && this.selectedIndex + this.columns < this.itemCount) {
            this.scrolling = true;
            this.scrollFrame = 0;
            if (this.pageRows != -1 && this.selectedIndex / this.columns == this.firstIndex / this.columns + this.pageRows - 1 && this.firstIndex < this.itemCount) {
                this.firstIndex += this.columns;
            }
            this.selectedIndex += this.columns;
            this.moveFlag = 1;
        }
    }
}
