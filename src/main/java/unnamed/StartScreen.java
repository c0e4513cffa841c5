/*
 * Runs the title screen as a state machine kept in menuState: a blinking splash, a main menu drawn
 * by one animated sprite, save-slot and role-choice panels, a text page, a volume page, and pages
 * that call requestPlatform or exit. A menu script actor loaded from menuResource drives it by
 * calling onEvent with commands such as setState, setMenuNum and setText, and by reading the
 * selection back. handleInput consumes key bits from BitFlags for the current state, and tick
 * advances the main-menu selection animation. paint draws the current page and, during a slide
 * started by changeState, the page being left; handleInput ignores keys until that slide ends.
 * reset tears the screen down and notifies the owner scene.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartScreen extends Scene implements Listener {
    public static boolean dirty2;
    /**
     * States used here: 1 splash, 2 main menu, 3 save slots, 4 text page, 5 two-choice page
     * leading to 2 or 7, 6 page that can request moreUrl, 7 page that requests exitUrl or exits, 8
     * volume, 9 role choice, and 0 after reset.
     */
    public byte menuState;
    /**
     * Splash counter that paint sets to 1 on first entry, then counts up to 50 and drops back by
     * 40; input on the splash is accepted only once it exceeds 6.
     */
    public byte timer;
    /**
     * Item count set by the script through setMenuNum; it bounds the wrap-around of selected in
     * state 2.
     */
    private short menuCount;
    /**
     * Current main-menu item, which is also the sprite sequence shown once a selection animation
     * ends; getSelect reports it to the script.
     */
    public byte selected;
    /**
     * True while a selection animation plays; handleInput ignores every key until tick clears it.
     */
    private boolean selectPending;
    /**
     * Chooses between the sprite's last sequence (true) and second-last sequence (false) for the
     * selection animation.
     */
    private boolean moveForward;
    private int tickCount;
    /**
     * Shared cursor for the three save slots and for the role list; loadRoleData resets it to 0
     * when entering role choice.
     */
    private byte subIndex;
    public Actor menu;
    public static String menuResource;
    private String text;
    /**
     * Horizontal slide position, running between 0 and -GameCanvas.width; panels add slideOffset +
     * width to their x, so -width puts them at rest and 0 puts them one screen to the right.
     */
    public short slideOffset;
    private boolean sliding;
    private boolean slideBack;
    /**
     * State being left; its page keeps being drawn until the slide finishes, when paint sets this
     * to 0.
     */
    private byte prevState;
    /**
     * Step added to slideOffset each paint; it grows by 10 per paint, so slides accelerate.
     */
    private byte slideSpeed;
    private short panelWidth;
    private short panelHeight;
    private String moreUrl;
    private String exitUrl;
    public Sprite sprite;
    private static boolean initialized;
    /**
     * One row per role: [0] a label, [1] a description drawn in the text box, [2] a number parsed
     * into GameScreen.roleType on confirm.
     */
    private String[][] roles;
    private Sprite[] roleSprites;
    private short[] roleOffsetX;
    private short[] roleOffsetY;
    public static String helpText;
    private Image portrait;

    /**
     * Jumps the script to "init", which loads the script from menuResource on first use, so
     * menuResource must already be set.
     */
    public StartScreen(int width, int height) {
        super(width, height);
        timer = 0;
        panelWidth = 201;
        panelHeight = 230;
        showMenu("init");
    }

    /**
     * Builds role data only while roles is null, so repeated entries reuse it until reset nulls
     * it; subIndex is reset on every call.
     */
    private void loadRoleData() {
        if (roles == null) {
            roles = new String[2][];
            roles[0] = new String[]{
                    "\u6218\u58eb",
                    "\u624b\u6301\u5de8\u578b\u91cd\u5251\uff0c\u53ea\u76f8\u4fe1\u81ea\u5df1\u7684\u529b\u91cf\uff0c\u6218\u6597\u7684\u65f6\u5019\u603b\u662f\u51b2\u950b\u5728\u7b2c\u4e00\u7ebf\u7684\u89d2\u8272\u3002\u4ee5\u529b\u91cf\u6210\u957f\u4e3a\u4e3b\uff0c\u64c5\u957f\u8fd1\u6218\u3002",
                    String.valueOf(0)
            };
            roles[1] = new String[]{
                    "\u9b54\u7edf\u58eb",
                    "\u9b54\u7edf\u58eb\uff0c\u653e\u5f03\u4e86\u529b\u91cf\uff0c\u4ee5\u8fdc\u7a0b\u6e38\u6597\u4e3a\u4e3b\u7684\u804c\u4e1a\uff0c\u51ed\u501f\u7740\u9b54\u7edf\u5feb\u901f\u800c\u5f3a\u5927\u7684\u653b\u51fb\u529b\uff0c\u5b83\u6210\u4e3a\u4e86\u6240\u6709\u5176\u4ed6\u8fdc\u7a0b\u804c\u4e1a\u7684\u5669\u68a6\u3002\u4ee5\u654f\u6377\u6210\u957f\u4e3a\u4e3b\uff0c\u4f46\u4f53\u529b\u5355\u8584\u3002",
                    String.valueOf(1)
            };
            roleSprites = new Sprite[2];
            for (int i = 0; i < 2; i++) {
                roleSprites[i] = Gfx.loadSprite("/roleSelect.sprite", "/roleSelect.png");
                // Sprite i is set to sequence i, so each role is shown by its own sequence of the
                // shared sprite file.
                roleSprites[i].setSequence(i);
            }
            // Offsets are relative to the panel's left edge and the fixed panel top of 56 used by
            // paint.
            roleOffsetX = new short[]{61, 141};
            roleOffsetY = new short[]{94, 91};
            portrait = Gfx.createBackdrop(157, 82, 0, 119);
        }
        subIndex = 0;
    }

    public final void handleInput() {
        // No key bits are tested or cleared while a slide or selection animation runs.
        if (sliding || selectPending) return;
        switch (menuState) {
            case 1:
                if (timer > 6 && BitFlags.testAndClear(131136)) {
                    menuState = 2;
                    // Clearing all key bits stops the press that left the splash from also acting
                    // in state 2.
                    BitFlags.bits = 0;
                    return;
                }
                break;
            case 2:
                if (BitFlags.testAndClear(65664)) {
                    // Wraps forward, e.g. with menuCount 4, selected 3 becomes 0; selectPending
                    // then hands control to tick for the animation.
                    if (selected < menuCount - 1) selected++;
                    else selected = 0;
                    selectPending = true;
                    moveForward = true;
                    return;
                }
                if (BitFlags.testAndClear(32800)) {
                    if (selected > 0) selected--;
                    else selected = (byte) (menuCount - 1);
                    selectPending = true;
                    moveForward = false;
                    return;
                }
                // Confirm jumps the script to "main"; the choice itself stays in selected.
                if (BitFlags.testAndClear(393280)) {
                    showMenu("main");
                    if (selected == 0) return;
                }
                break;
            case 3:
                // While cues are shown, the cue popup owns input: option 0 loads the slot's record
                // into the map scene and tears this screen down, and option 1 goes to role choice
                // as an empty slot does.
                if (GameMenuPanel.hasCues) {
                    GameMenuPanel.moveCueSelection();
                    if (BitFlags.testAndClear(393280)) {
                        if (GameMenuPanel.selectedIndex == 0) {
                            GameCanvas.mapScene.loadRecord(subIndex);
                            reset();
                        }
                        if (GameMenuPanel.selectedIndex == 1) {
                            menuState = 9;
                            loadRoleData();
                        }
                        // Cues are cleared after any confirm, so the slot list takes input again
                        // if the state did not change.
                        GameMenuPanel.setCues(null, null, null);
                        return;
                    }
                    if (BitFlags.testAndClear(524288)) {
                        GameMenuPanel.setCues(null, null, null);
                        return;
                    }
                } else {
                    // The cursor cycles over exactly three slots, matching the three rows painted
                    // and the indices used on recordTitles.
                    if (BitFlags.testAndClear(16896)) {
                        if (subIndex < 2) subIndex++;
                        else subIndex = 0;
                        return;
                    }
                    if (BitFlags.testAndClear(8200)) {
                        if (subIndex > 0) subIndex--;
                        else subIndex = 2;
                        return;
                    }
                    if (BitFlags.testAndClear(393280)) {
                        // saveSlot is recorded before branching; a slot whose title is the empty
                        // string goes straight to role choice, and any other opens a three-option
                        // cue popup.
                        GameScreen.saveSlot = subIndex;
                        if (GameScreen.recordTitles[subIndex].equals("")) {
                            menuState = 9;
                            loadRoleData();
                        } else {
                            GameMenuPanel.setCues(new int[]{4, 5, 2},
                                    new short[]{50, 50, 49},
                                    new byte[]{6, 6, 21});
                        }
                        return;
                    }
                    if (BitFlags.testAndClear(524288)) {
                        // Back returns to the main menu with a reverse slide.
                        changeState(2, true);
                        return;
                    }
                }
                break;
            case 4:
                if (BitFlags.testAndClear(524288)) {
                    changeState(2, true);
                    return;
                }
                break;
            case 5:
                if (BitFlags.testAndClear(262144)) {
                    changeState(2, true);
                    return;
                }
                if (BitFlags.testAndClear(524288)) {
                    changeState(7, false);
                    return;
                }
                break;
            case 6:
                if (BitFlags.testAndClear(262144)) {
                    BeginMidlet.requestPlatform(moreUrl);
                    return;
                }
                if (BitFlags.testAndClear(524288)) {
                    changeState(2, true);
                    return;
                }
                break;
            case 7:
                if (BitFlags.testAndClear(262144)) {
                    BeginMidlet.requestPlatform(exitUrl);
                    return;
                }
                if (BitFlags.testAndClear(524288)) {
                    BeginMidlet.requestExit();
                    return;
                }
                break;
            case 8:
                // isSet is used instead of testAndClear, so volume keeps moving by 5 on every call
                // while the key is held; it is clamped to 0..100, e.g. 98 + 5 = 103 becomes 100.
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
                if (BitFlags.testAndClear(524288)) changeState(2, true);
                break;
            case 9:
                if (BitFlags.testAndClear(65664)) {
                    // Wraps over roleSprites.length entries, so this state needs loadRoleData to
                    // have run first.
                    if (subIndex < roleSprites.length - 1) subIndex++;
                    else subIndex = 0;
                    return;
                }
                if (BitFlags.testAndClear(32800)) {
                    if (subIndex > 0) subIndex--;
                    else subIndex = (byte) (roleSprites.length - 1);
                    return;
                }
                if (BitFlags.testAndClear(131136)) {
                    // The role number stored as text in roles[subIndex][2] becomes roleType before
                    // the script jumps to "newGame".
                    GameScreen.roleType = (byte) Integer.parseInt(roles[subIndex][2]);
                    showMenu("newGame");
                    return;
                }
                break;
        }
    }

    private void showMenu(String command) {
        // After reset nulls menu, the next call reloads the script actor with this screen as its
        // listener.
        if (menu == null) {
            menu = Gfx.loadScript(menuResource, this);
        }
        menu.jump(command);
    }

    private void reset() {
        menu = null;
        sprite = null;
        // The owner is notified before state and caches are cleared; after this, menu, sprite and
        // role data are null, so paint must not run states that use them until the screen is
        // rebuilt.
        owner.onSceneEvent(eventId, 0, 0);
        menuState = 0;
        GameCanvas.clearMaskCache();
        Gfx.clearCache();
        roles = null;
        roleSprites = null;
        roleOffsetX = null;
        roleOffsetY = null;
        portrait = null;
    }

    public final void tick() {
        switch (menuState) {
            case 2:
                if (selectPending) {
                    // The last two sprite sequences are the forward and backward transitions, e.g.
                    // with 6 sequences forward plays 5 and backward plays 4; items use sequences
                    // from 0 up.
                    if (moveForward) sprite.setSequence(sprite.getSequenceCount() - 1);
                    else sprite.setSequence(sprite.getSequenceCount() - 2);
                    // Once the transition ends, the sprite rests on the selected item's sequence
                    // and input is accepted again.
                    if (sprite.animEnded()) {
                        sprite.setSequence(selected);
                        selectPending = false;
                    }
                }
                break;
        }
        // Counts ticks while the save panel is current or still sliding out.
        if (menuState == 3 || prevState == 3) tickCount++;
    }

    public final void load() { }

    public final void paint(Graphics g) {
        // Cleared on every paint.
        dirty2 = false;
        if (menuState == 1) {
            // The first splash paint resets splash flags and the mask cache once; timer 1 marks
            // that as done.
            if (timer == 0) {
                initialized = false;
                GameCanvas.clearMaskCache();
                sliding = false;
                timer = 1;
            }
            int imgWidth = Gfx.getImageWidth(157);
            // While drawMask returns false, timer runs up to 50 and then jumps to 10, so after the
            // first pass it cycles 10..50.
            if (!GameCanvas.drawMask(g, 157,
                    (GameCanvas.width / 2) - (imgWidth / 2), 0,
                    15, 0)) {
                if (timer < 50) timer++;
                else timer -= 40;
            }
            // The prompt blinks: it is hidden whenever timer % 10 is 0 or 1, e.g. at 10, 11, 20
            // and 21.
            if (timer > 2 && (timer % 10) > 1) {
                String promptText = "\u6309\u786e\u5b9a\u952e\u8fdb\u5165\u6e38\u620f";
                Gfx.drawString(promptText,
                        GameCanvas.width / 2,
                        GameCanvas.height - 35, 6, 0xFFFFFF, 2000);
            }
        } else {
            Gfx.drawImage(157, 0, 0, 0, 0, -1);
            if (sliding) {
                // Example with width 240 and a forward slide from 0: offsets -10, -30, -60, -100,
                // -150, -210, then -280, which is clamped to -240, ending after seven paints.
                slideOffset += slideBack ? slideSpeed : -slideSpeed;
                slideSpeed += 10;
                if (slideBack) {
                    if (slideOffset >= 0) {
                        slideOffset = 0;
                        sliding = false;
                        // Clearing prevState stops the page that was left from being drawn.
                        prevState = 0;
                    }
                } else if (slideOffset < -GameCanvas.width) {
                    slideOffset = (short) -GameCanvas.width;
                    sliding = false;
                    prevState = 0;
                }
            }
            // The main-menu sprite is drawn under every page except the splash and animated each
            // paint.
            sprite.drawAtPosition(GameCanvas.width >> 1, GameCanvas.height - 31);
            sprite.update();
            if (menuState == 3 || prevState == 3) {
                // Centers the panel, e.g. (240 - 201) / 2 = 19; while sliding it is pushed right
                // by slideOffset + width.
                int panelX = (GameCanvas.width - panelWidth) / 2;
                int panelY = 56;
                if (sliding) panelX += slideOffset + GameCanvas.width;
                drawPanelFrame(panelX, panelY, panelWidth, panelHeight, 2000);
                Gfx.drawRegion(44,
                        panelX + (panelWidth >> 1),
                        panelY + 5, 0, 0, 62, 21,
                        2, 0, 2000);
                int innerW = panelWidth - 34;
                int innerX = panelX + 18;
                int rowY = 0;
                for (int i = 0; i < 3; i++) {
                    // Rows step by fontHeight + 6 from panelY + 36, e.g. with fontHeight 16 they
                    // sit at 92, 114 and 136.
                    rowY = panelY + 36 + i * (GameCanvas.fontHeight + 6);
                    int fillColor, borderColor, textColor;
                    if (subIndex == i) {
                        fillColor = 0xFFBA43;
                        textColor = 0xFFDFBD;
                        borderColor = 0x553716;
                    } else {
                        fillColor = 0xCF8535;
                        textColor = 0x80705F;
                        borderColor = 0x553716;
                    }
                    GameMenuPanel.drawFrameAlpha(innerX, rowY, innerW, GameCanvas.fontHeight + 3,
                            fillColor, fillColor, (byte) 2, (byte) 1, true, 2000);
                    String recordText = "\u5b58\u6863 " + (i + 1);
                    GameMenuPanel.drawTextOutline(recordText,
                            innerX + (innerW >> 1),
                            rowY + 2, borderColor, textColor, 2, 2000);
                }
                // info box below the last save slot
                int infoY = rowY + (GameCanvas.fontHeight + 10);
                // The info box fills the rest of the panel less a 29-pixel bottom margin, e.g.
                // fontHeight 16 gives infoY 162 and infoH 230 - 106 - 29 = 95.
                int infoH = panelHeight - (infoY - panelY) - 29;

                GameMenuPanel.drawFrameAlpha(innerX, infoY, innerW, infoH,
                        0x4A4A4A, 0, (byte) 2, (byte) 1, true, 2000);

                // A slot with an empty title shows a fixed one-character placeholder; otherwise
                // its title is wrapped into the box with a 20-pixel side inset.
                if (GameScreen.recordTitles[subIndex].equals("")) {
                    Gfx.drawString("\u7a7a", innerX + (innerW >> 1),
                            infoY + (infoH >> 1) - 10, 2,
                            0xFFDFBD, 2000);
                } else GameUtils.drawTextWithLimit(GameScreen.recordTitles[subIndex],
                        innerX + 20, infoY + 8, innerW - 40, infoH - 16, 0,
                        0xFFDFBD, 2000);
                // Cues are anchored one row below the highlighted slot.
                GameMenuPanel.drawCues(panelY + 36 + (subIndex + 1) * (GameCanvas.fontHeight + 6), 77, 2000);
                Gfx.drawRegion(53, panelX + 10, panelY + panelHeight - 8, 0, 0, 25, 13, 4, 0, 2000);
                Gfx.drawRegion(53, panelX + panelWidth - 10, panelY + panelHeight - 8, 0, 13, 25, 13, 5, 0, 2000);
            } else if (menuState == 9 || prevState == 9) {
                // The whole role panel is skipped while the map scene is in its overlay state.
                if (GameCanvas.isOverlayState(GameCanvas.mapScene)) return;
                int panelX = (GameCanvas.width - panelWidth) / 2;
                drawPanelFrame(panelX, 56, panelWidth, panelHeight, 2000);
                Gfx.drawRegion(44, panelX + (panelWidth >> 1), 61, 0, 21, 62, 21, 2, 0, 2000);
                GameMenuPanel.drawFrameAlpha(panelX + 18, 92, panelWidth - 34, 92,
                        0x4A4A4A, 0, (byte) 2, (byte) 1, true, 2000);
                int centerX = panelX + 18 + (panelWidth - 34 >> 1);
                Gfx.drawImage(69, centerX, 93, 2, 0, 2000);
                // The portrait is drawn on layer 2005, above image 69 beneath it.
                Gfx.drawImage(portrait, centerX, 93, 2, 0, 2005);
                for (int i = 0; i < roleSprites.length; i++) {
                    int layer;
                    // Only the highlighted role is animated, and it is drawn on layer 2010 so it
                    // sits above the other role.
                    if (i == subIndex) {
                        layer = 2010;
                        roleSprites[subIndex].update();
                    } else {
                        layer = 2000;
                    }
                    roleSprites[i].draw(roleOffsetX[i] + panelX, roleOffsetY[i] + 56, layer);
                }
                Gfx.drawImage(56, centerX, 179, 6, 0, 2000);
                Gfx.drawString(roles[subIndex][0], centerX, 177, 6, 0xFFDFBD, 2010);
                GameMenuPanel.drawFrameAlpha(panelX + 18, 188, panelWidth - 34, 85,
                        0xCF8535, 0xCF8535, (byte) 2, (byte) 1, true, 2000);
                // The clip keeps the wrapped description inside its box.
                Gfx.setClip(panelX + 18 + 5, 193, panelWidth - 34 - 10, 80);
                GameUtils.drawTextWithLimit(roles[subIndex][1], panelX + 18 + 5, 193,
                        panelWidth - 34 - 10, 75, 0, 0xFEFFD5, 2000);
                Gfx.resetClip();
            }
            if (menuState == 4 || prevState == 4) {
                int popupX = 20;
                // The text page rests at x 20 and shifts right by slideOffset + width while
                // sliding.
                if (sliding) popupX += slideOffset + GameCanvas.width;
                GameMenuPanel.drawNineSliceIcon(70, popupX - 10, 20, GameCanvas.width - 20, GameCanvas.height - 40, true, 0);
                Gfx.setClip(popupX, 30,
                        GameCanvas.width - 40,
                        GameCanvas.height - 50);
                GameUtils.drawText(text, popupX, 30, GameCanvas.width - 40, GameCanvas.height - 60, 0, 0xFFFFFF);
                Gfx.resetClip();
                drawShadowText("\u8fd4\u56de", GameCanvas.width - 3, GameCanvas.height,
                        5, 0xFFFFFF, 2000, 0);
            }
            if (menuState == 6 || prevState == 6) {
                int popupX = 0;
                if (sliding) popupX += slideOffset + GameCanvas.width;
                // Labels sit at the bottom corners: left anchor 4 requests moreUrl, right anchor 5
                // returns.
                GameMenuPanel.drawNineSliceIcon(70, popupX - 10, 30, GameCanvas.width - 20, GameCanvas.height - 60, true, 0);
                GameUtils.drawText("\u662f\u5426\u8fde\u63a5\u7f51\u5740/n\u9000\u51fa\u6e38\u620f",
                        (GameCanvas.width / 2) + popupX,
                        GameCanvas.height / 2,
                        GameCanvas.width, GameCanvas.height,
                        6, 0xFFFFFF);
                drawShadowText("\u786e\u5b9a", 5 + popupX, GameCanvas.height - 5,
                        4, 0xFFFFFF, 2000, 0);
                drawShadowText("\u8fd4\u56de",
                        (GameCanvas.width - 5) + popupX,
                        GameCanvas.height - 5, 5, 0xFFFFFF, 2000, 0);
            }
            if (menuState == 8 || prevState == 8) {
                int popupX = 20;
                if (sliding) popupX += slideOffset + GameCanvas.width;
                GameMenuPanel.drawNineSliceIcon(70, popupX - 10, 20, GameCanvas.width - 20, GameCanvas.height - 40, true, 0);
                // The bar shows musicVolume out of 100.
                GameMenuPanel.drawHpBar(popupX + 41, 135, 135, 10,
                        GameCanvas.musicVolume, 100);
                drawShadowText("\u8fd4\u56de", GameCanvas.width - 3, GameCanvas.height,
                        5, 0xFFFFFF, 2000, 0);
            }
            if (menuState == 5 || prevState == 5) {
                int popupX = 0;
                // This page covers the whole screen and ignores the slide offset.
                GameMenuPanel.drawNineSliceIcon(70, popupX, 0, GameCanvas.width, GameCanvas.height, true, 0);
                drawShadowText("\u786e\u5b9a\u9000\u51fa",
                        (GameCanvas.width / 2) + popupX,
                        GameCanvas.height / 2, 6, 0xFFFFFF, 2000, 0);
                drawShadowText("\u5426", popupX + 5, GameCanvas.height - 5, 4, 0xFFFFFF, 2000, 0);
                drawShadowText("\u662f",
                        (GameCanvas.width - 5) + popupX,
                        GameCanvas.height - 5, 5, 0xFFFFFF, 2000, 0);
            }
            // This page is drawn only as the current state, never while being slid away.
            if (menuState == 7) {
                int popupX = 0;
                if (sliding) popupX += slideOffset + GameCanvas.width;
                // A full-screen rectangle is queued under the image and scrolling text.
                Gfx.queueRect((byte) 1, 0, 0, GameCanvas.width, GameCanvas.height, true, 0, 0, 2000);
                Gfx.blitImage(234, GameCanvas.width / 2, GameCanvas.height / 2, 3);
                GameUtils.drawScrollingTextInRect("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f/n\u5c3d\u5728\u6e38\u620f\u9891\u9053/nwap.gamechannel.example",
                        (GameCanvas.width / 2) + popupX,
                        (GameCanvas.height / 2) - (GameCanvas.fontHeight << 1),
                        GameCanvas.width, 2, 0xFFFFFF, 2000);
                drawShadowText("\u786e\u8ba4", 5 + popupX, GameCanvas.height - 5,
                        4, 0xFFFFFF, 2000, 0);
                drawShadowText("\u9000\u51fa",
                        (GameCanvas.width - 5) + popupX,
                        GameCanvas.height - 5, 5, 0xFFFFFF, 2000, 0);
            }
        }
    }

    public final void onEvent(Actor sender, String event) {
        // setMore reads a flag and then a string: false requests that string at once, and true
        // opens state 6 to ask first.
        if (event.equals("setMore")) {
            boolean urlValid = sender.readBoolean();
            moreUrl = sender.readString();
            if (!urlValid) {
                BeginMidlet.requestPlatform(moreUrl);
            } else changeState(6, false);
        } else if (event.equals("getSelect"))
            sender.setResult(selected);
        else if (event.equals("clearMenu"))
            reset();
        else if (event.equals("setState"))
            changeState(sender.readInt(), false);
        else if (event.equals("getState"))
            sender.setResult(menuState);
        else if (event.equals("setMenuNum"))
            menuCount = (short) sender.readInt();
        else if (event.equals("setText")) {
            // The state changes before the text is read; paint draws the stored text.
            changeState(4, false);
            this.text = sender.readString();
        } else if (event.equals("setHelp"))
            helpText = sender.readString();
        else if (event.equals("isChuMo"))
            sender.returnBoolean(false);
        else if (event.equals("setExitUrl"))
            exitUrl = sender.readString();
    }

    private void changeState(int newState, boolean reverseSlide) {
        // slideOffset is not reset, so a slide starts from wherever the previous one ended, -width
        // or 0.
        prevState = menuState;
        menuState = (byte) newState;
        slideBack = reverseSlide;
        sliding = true;
        // Speed restarts at 10 for each slide.
        slideSpeed = 10;
    }

    // draws the text with a black copy one pixel to the right as a shadow
    private static void drawShadowText(String text, int x, int y, int anchor, int color, int layer, int unused) {
        // Both strings use layer 2000 whatever is passed, and the shadow is drawn first.
        Gfx.drawString(text, x + 1, y, anchor, 0, 2000);
        Gfx.drawString(text, x, y, anchor, color, 2000);
    }

    private static void drawPanelFrame(int x, int y, int width, int height, int layer) {
        // The outer frame is always drawn at y 56 with a 0x5A4021 border; the inner frame starts
        // at y 84, is inset 4 pixels on each side and is 32 pixels shorter.
        GameMenuPanel.drawFrameAlpha(x, 56, width, height, 0, 0x5A4021, (byte) 5, (byte) 1, true, 2000);
        GameMenuPanel.drawFrameAlpha(x + 4, 84, width - 8, height - 32, 0, 0, (byte) 3, (byte) 1, true, 2000);
    }
}
