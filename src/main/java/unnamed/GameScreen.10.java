package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Scene implements Listener {
    public static byte phase = 0;
    public static byte subPhase;
    public Popup popup;
    public static World world;
    private static byte sceneMode;
    private static short sceneTimer;
    private static Command activeCommand;
    private static Actor[] actors;
    public static Fighter player;
    public static Vector allActors = new Vector<>();
    private static Vector activeActors = new Vector<>();
    private static Vector effects = new Vector<>();
    private static Vector movingActors = new Vector<>();
    private static Vector markers = new Vector<>();
    private static Command queuedCommand;
    private static Command nextCommand;
    public static Command pendingCommand;
    private static String sceneTitle;
    private static short[] sceneParams;
    private static boolean letterbox;
    private static short letterboxTop;
    private static short letterboxBottom;
    private static Vector playerMarks;
    private Command localCommand;
    public static MapData mapData;
    private static boolean refreshAll;
    private static boolean refreshPending;
    private short highlightX;
    private short highlightY;
    private short highlightLayer;
    private byte highlightDelay = -1;
    private static int frameCount;
    private static byte[] eventFlags;
    private Vector removalQueue = new Vector<>();
    private static int eventCounter;
    private static Vector[] spriteLayers;
    private static boolean paused;
    public static Effect currentEffect;
    private boolean cornersVisible;
    private byte cornerTicks;
    private boolean raining;
    public static byte[] slotTypes;
    public static byte[] slotItems;
    private static Marker[] slotIcons;
    private int selectedSlot;
    private static Fighter targetFighter;
    private static byte targetBarTicks;
    private static short[][] slotPositions;
    private short arrowTargetX;
    private short arrowTargetY;
    private short arrowBlink;
    private boolean arrowVisible;
    private AnimSprite arrowSprite;
    private static AnimSprite markSprite;
    public static boolean controlsEnabled;
    private AnimSprite hudSprite;
    private int shownHp;
    private int shownMp;
    private static boolean curtainClosing;
    private static boolean curtainActive;
    private static short curtainHeight;
    private static byte curtainSpeed;
    private static short curtainTarget;
    private static boolean hudVisible;
    public static boolean flashing;
    private static boolean flashSolid;
    private static int flashEnd;
    private static int flashColor;
    private static boolean oneShotActive;
    private static AnimSprite oneShotSprite;
    private static int oneShotLoops;
    private static int oneShotLoopLimit;
    private static int oneShotX;
    private static int oneShotY;
    private static String bannerText;
    private static short bannerWidth;
    private static short bannerHeight;
    private static byte bannerTicks;
    private static boolean bannerActive;
    private static short[][] rainDrops;
    private static byte[] rainSpeeds;
    private static short[] rainTravel;
    private static byte windX;
    private boolean worldMapOpen;
    private short[] mapPointX = {144, 129, 102, 44, 55, 84, 100, 42, 126, 99, 95, 75, 51, 58, 70, 164, 197, 189};
    private short[] mapPointY = {229, 229, 232, 167, 196, 179, 189, 215, 183, 122, 138, 142, 77, 66, 52, 96, 125, 143};
    private static byte[][] mapPointStates;
    private String[] mapPointNames;
    private short selectedPoint;
    private short tooltipDelay;
    private byte tooltipScale = 1;
    private String pointDescription;
    private short worldMapPage;
    private Image pageBackdrop;

    public final void paint(Graphics graphics) {
        if (worldMapOpen) {
            controlsEnabled = false;
            Gfx.fillRect((byte) 1, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, 0, 0, 2100);
            Gfx.drawImage(216, 0, 0, 0, 0, 2100);
            int pointerX = 0;
            int pointerY = 0;
            for (int point = 0; point < mapPointX.length; point++) {
                // column 1 marks a visible point, column 0 picks its icon
                if (mapPointStates[point][1] == 1) {
                    if (mapPointStates[point][0] == 0) {
                        if (point == selectedPoint) {
                            Gfx.drawRegion(139, mapPointX[point], mapPointY[point], 0, 0, 24, 15, 0, 0, 2100);
                            pointerX = mapPointX[point] + 15;
                            pointerY = mapPointY[point] + 10;
                        } else {
                            Gfx.drawRegion(139, mapPointX[point], mapPointY[point], 24, 0, 24, 15, 0, 0, 2100);
                        }
                    } else if (mapPointStates[point][0] == 1) {
                        if (point == selectedPoint) {
                            Gfx.drawRegion(140, mapPointX[point], mapPointY[point], 0, 0, 9, 9, 0, 0, 2100);
                            pointerX = mapPointX[point] + 5;
                            pointerY = mapPointY[point] + 5;
                        } else {
                            Gfx.drawRegion(140, mapPointX[point], mapPointY[point], 9, 0, 9, 9, 0, 0, 2100);
                        }
                    }
                    if (point == selectedPoint && worldMapPage == 0) {
                        Ui.pointerPos[0] = pointerX;
                        Ui.pointerPos[1] = pointerY;
                        if (tooltipDelay > 5) {
                            int boxHeight = GameCanvas.fontHeight + 6;
                            int boxWidth = GameCanvas.font.stringWidth(mapPointNames[point]) + 10;
                            int boxX = pointerX - 10;
                            int boxY = pointerY + 22;
                            if (boxX + boxWidth > GameCanvas.screenWidth) {
                                boxX = GameCanvas.screenWidth - boxWidth;
                            }
                            // the tooltip grows to full size before its text appears
                            Ui.drawFrame(boxX, boxY, boxWidth * tooltipScale / 2, boxHeight * tooltipScale / 2, 12103246, 15788455,
                                    (byte) 2, (byte) 1, true, 2110);
                            if (tooltipScale >= 2) {
                                Gfx.drawString(mapPointNames[point], boxX + 5, boxY + 4, 0, 4006668, 2110);
                            } else {
                                tooltipScale++;
                            }
                        } else {
                            tooltipDelay++;
                        }
                    }
                }
            }
            if (worldMapPage == 1) {
                if (pageBackdrop == null) {
                    pageBackdrop = Gfx.createBackdrop(120, 160, 0, 102);
                }
                for (int tile = 0; tile < 4; tile++) {
                    Gfx.drawBitmap(pageBackdrop, 0 + 120 * (tile / 2), 0 + 160 * (tile % 2), 0, 0, 2100);
                }
                if (pointDescription != null) {
                    Ui.drawFrame(20, 81, GameCanvas.screenWidth - 40, 75, 4868682, 0, (byte) 2, (byte) 1, true, 2100);
                    Gfx.setClip(20, 81, GameCanvas.screenWidth - 40, 75);
                    Util.drawWrappedText(pointDescription, 25, 84, GameCanvas.screenWidth - 40 - 10, 67, 0, 5914657, 16768957, 2100);
                    Gfx.resetClip();
                    Ui.drawPointer(160, 76, 2100);
                }
            }
            Ui.flushOverlay();
            return;
        }
        if (world != null) {
            if (GameCanvas.isOverlayState(GameCanvas.state) && !Ui.forcePaint) {
                return;
            }
            world.paint(graphics);
            if (letterbox) {
                Gfx.fillRect((byte) 1, 0, 0, GameCanvas.screenWidth, letterboxTop - world.getCameraY(), true, 0, 0, 2000);
                Gfx.fillRect((byte) 1, 0, letterboxBottom - world.getCameraY(), width,
                        GameCanvas.screenHeight - (letterboxBottom - world.getCameraY()), true, 0, 0, 2000);
                int tiles = GameCanvas.screenWidth / 32 + 1;
                for (int tile = 0; tile < tiles; tile++) {
                    Gfx.blitImage(93, tile << 5, letterboxTop - world.getCameraY(), 0);
                    Gfx.drawImage(93, tile << 5, letterboxBottom - world.getCameraY(), 4, 1, 2000);
                }
            }
            int centerX = GameCanvas.screenWidth / 2;
            if (bannerActive && Config.showBanners) {
                boolean settled = true;
                if (bannerWidth < 172) {
                    bannerWidth += 28;
                    settled = false;
                }
                bannerWidth = (short) (GameCanvas.screenWidth + 8);
                if (bannerHeight < GameCanvas.fontHeight + 2) {
                    bannerHeight += (GameCanvas.fontHeight + 2) / 4;
                    settled = false;
                }
                GameCanvas.drawBannerBox(centerX - (bannerWidth >> 1), 80 - (bannerHeight >> 1), bannerWidth, bannerHeight, 2000);
                if (settled) {
                    if (++bannerTicks > 20) {
                        bannerActive = false;
                    }
                    Gfx.drawString(bannerText, centerX, 80 - GameCanvas.fontHeight / 2, 2, 16777215, 2000);
                }
            }
        }
        if (actors != null) {
            int length = actors.length;
            for (int i = 0; i < length; i++) {
                if (actors[i] != null && actors[i].visible) {
                    actors[i].paint(actors[i].x - world.getCameraX(), actors[i].y - world.getCameraY());
                }
            }
        }
        for (int i = movingActors.size() - 1; i >= 0; i--) {
            Actor actor = (Actor) movingActors.elementAt(i);
            actor.update();
            actor.paint(actor.x - world.getCameraX(), actor.y - world.getCameraY());
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = (Marker) markers.elementAt(i);
            // each marker waits 50 frames between two plays of the shared animation
            if (marker.timer < 50) {
                marker.timer++;
            } else {
                if (Marker.sprite == null) {
                    Marker.sprite = Gfx.loadSprite("/ui/wqjf.sprite", "/ui/wqjf.png");
                }
                Marker.sprite.nextFrame();
                Marker.sprite.draw(marker.x - world.getCameraX(), marker.y - world.getCameraY(), marker.y - world.getCameraY());
                if (Marker.sprite.isFinished()) {
                    marker.timer = 0;
                }
            }
        }
        int effectCount = effects.size();
        for (int i = 0; i < effectCount; i++) {
            ((Effect) effects.elementAt(i)).paint();
        }
        if (spriteLayers != null) {
            for (int i = 0; i < spriteLayers.length; i++) {
                if (spriteLayers[i] != null) {
                    for (int entry = spriteLayers[i].size() - 1; entry >= 0; entry--) {
                        // each entry is a base sprite and an optional animated overlay at the same position
                        AnimSprite[] pair = (AnimSprite[]) spriteLayers[i].elementAt(entry);
                        int spriteX = pair[0].getX();
                        int spriteY = pair[0].getY();
                        pair[0].draw(spriteX - world.getCameraX(), spriteY - world.getCameraY(), 2000);
                        pair[0].setPosition(spriteX, spriteY);
                        if (pair[1] != null) {
                            pair[1].nextFrame();
                            pair[1].draw(spriteX - world.getCameraX(), spriteY - world.getCameraY(), 2000);
                            pair[1].setPosition(spriteX, spriteY);
                        }
                    }
                }
            }
        }
        if (oneShotActive) {
            oneShotSprite.drawFrame(null, oneShotX - world.getCameraX(), oneShotY - world.getCameraY(), 2000);
            oneShotSprite.nextFrame();
            if (oneShotSprite.isFinished()) {
                oneShotLoops++;
            }
            if (oneShotLoops >= oneShotLoopLimit) {
                oneShotActive = false;
                oneShotSprite = null;
                if (pendingCommand != null) {
                    pendingCommand.finished = true;
                    pendingCommand = null;
                }
            }
        }
        if (raining) {
            if (rainDrops == null) {
                rainDrops = new short[150][2];
                rainSpeeds = new byte[150];
                rainTravel = new short[150];
                for (int i = 0; i < 150; i++) {
                    resetRaindrop(i);
                }
            }
            for (int i = 0; i < 150; i++) {
                if (rainTravel[i] >= 0) {
                    if (!isOffScreen(rainDrops[i][0] + world.getCameraX(), rainDrops[i][1] + world.getCameraY(), 10, 10)) {
                        for (int segment = 0; segment < 3; segment++) {
                            graphics.setColor(13421772 - segment * 2236962);
                            graphics.drawLine(rainDrops[i][0] + segment * windX, rainDrops[i][1] + segment * 2,
                                    rainDrops[i][0] + (segment + 1) * windX, rainDrops[i][1] + 2 * (segment + 1));
                        }
                    }
                } else if (!isOffScreen(rainDrops[i][0], rainDrops[i][1], 10, 10)) {
                    // a negative travel value is the splash ring's size
                    byte splash = (byte) rainTravel[i];
                    graphics.setColor(8947848);
                    graphics.drawArc(rainDrops[i][0] + splash - world.getCameraX(), rainDrops[i][1] + 5 + splash - world.getCameraY(),
                            -splash << 1, -splash, 0, 360);
                }
            }
            for (int i = 0; i < 150; i++) {
                if (rainTravel[i] >= 0) {
                    rainDrops[i][1] += rainSpeeds[i];
                    if (windX != 0) {
                        rainDrops[i][0] += windX * rainSpeeds[i] / 2;
                    }
                    rainTravel[i] += rainSpeeds[i];
                    if (rainTravel[i] > height) {
                        // the drop lands: keep its splash fixed in world coordinates
                        rainTravel[i] = -1;
                        rainDrops[i][1] += world.getCameraY();
                        rainDrops[i][0] += world.getCameraX();
                    }
                } else if (--rainTravel[i] < -2) {
                    resetRaindrop(i);
                }
            }
        }
        if (hudVisible && !Game.hudHidden) {
            int hudX = GameCanvas.screenWidth >> 1;
            short hudY = GameCanvas.screenHeight;
            if (hudSprite == null) {
                hudSprite = Gfx.loadSprite("/face_bg.sprite", "/face_bg.png");
            }
            hudSprite.drawFrame(null, hudX, hudY, 2000);
            // the shown values drain towards the real ones
            if (shownHp > player.hp) {
                shownHp -= 2;
            } else {
                shownHp = player.hp;
            }
            if (shownMp > player.mp) {
                shownMp -= 2;
            } else {
                shownMp = player.mp;
            }
            Gfx.drawRegion(113, hudX - 89, hudY - 3, 0, Math.max(player.getMaxHp() - shownHp, 0) * 24 / player.getMaxHp(), 24, 24, 4, 0, 2000);
            Gfx.drawRegion(112, hudX - 89, hudY - 3, 0, Math.max(player.getMaxHp() - player.hp, 0) * 24 / player.getMaxHp(), 24, 24, 4, 0, 2000);
            Gfx.drawRegion(145, hudX + 89, hudY - 3, 0, Math.max(player.maxMp - shownMp, 0) * 24 / player.maxMp, 24, 24, 5, 0, 2000);
            Gfx.drawRegion(144, hudX + 89, hudY - 3, 0, Math.max(player.maxMp - player.mp, 0) * 24 / player.maxMp, 24, 24, 5, 0, 2000);
            Gfx.fillRect((byte) 1, hudX - 50, hudY - 5, player.exp * 63 / player.getExpForLevel(player.level), 2, true, 0, 15714888, 2000);
            Util.drawNumber(155, new StringBuffer().append("").append(player.level).toString(), hudX + 37, hudY - 8, 5, 7, 2000, 1, 0);
            if (frameCount % 10 <= 3 && Fighter.skillPoints > 0) {
                Gfx.drawImage(205, 34, GameCanvas.screenHeight - 33, 4, 0, 2000);
            }
            drawSkillBar();
        }
        if (targetFighter != null) {
            int boxWidth = Math.max(75, GameCanvas.font.stringWidth(targetFighter.name) + 16);
            int boxX = GameCanvas.screenWidth - boxWidth;
            String name = targetFighter.name;
            int hp = targetFighter.hp;
            int maxHp = targetFighter.getMaxHp();
            Ui.drawTitledBox(77, boxX, 0, boxWidth, GameCanvas.fontHeight + 15, true, 5914657);
            Gfx.drawString(name, boxX + boxWidth / 2, 3, 2, 16777215, 2000);
            Gfx.fillRect((byte) 1, boxX + 8, 0 + GameCanvas.fontHeight + 4, boxWidth - 16, 7, true, 0, 4402439, 2000);
            Gfx.fillRect((byte) 1, boxX + 9, 0 + GameCanvas.fontHeight + 5, (boxWidth - 18) * hp / maxHp, 5, true, 0, 16318498, 2000);
            if (++targetBarTicks > 25 || targetFighter.hp <= 0) {
                targetBarTicks = 0;
                targetFighter = null;
            }
        }
        if (highlightDelay >= 0) {
            if (highlightDelay < 1) {
                highlightDelay++;
            } else {
                Gfx.fillRect((byte) 1, highlightX - 15 - world.getCameraX(), highlightY - 17 - world.getCameraY(), 42, 180, true, 0, 16317688,
                        highlightLayer);
            }
        }
        if (arrowVisible) {
            // the arrow points to the target until it is on screen
            if (Util.intersects(arrowTargetX - world.getCameraX(), arrowTargetY - world.getCameraY(), 1, 1, 0, 0,
                    GameCanvas.screenWidth, GameCanvas.screenHeight)) {
                arrowVisible = false;
            } else {
                if (arrowSprite == null) {
                    System.out.println("1111111111111111111");
                    arrowSprite = Gfx.loadSprite("/arrow.sprite", "/arrow.png");
                }
                arrowBlink--;
                if (arrowBlink <= 0) {
                    if (arrowBlink < -100) {
                        arrowBlink = 18;
                    }
                } else {
                    int dx = player.x - arrowTargetX;
                    int dy = player.y - arrowTargetY;
                    int direction;
                    if (Math.abs(player.x - arrowTargetX) >= Math.abs(player.y - arrowTargetY)) {
                        if (dx > 0) {
                            direction = 2;
                        } else {
                            direction = 3;
                        }
                    } else if (dy > 0) {
                        direction = 0;
                    } else {
                        direction = 1;
                    }
                    arrowSprite.setAction(direction);
                    arrowSprite.nextFrame();
                    switch (direction) {
                        case 0:
                            arrowSprite.draw(GameCanvas.screenWidth / 2, 72, 2000);
                            break;
                        case 1:
                            arrowSprite.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 2, 2000);
                            break;
                        case 3:
                            arrowSprite.draw(GameCanvas.screenWidth - 35 - 2, GameCanvas.screenHeight / 2 + 32, 2000);
                            break;
                        default:
                            arrowSprite.draw(37, GameCanvas.screenHeight / 2 + 32, 2000);
                            break;
                    }
                }
            }
        }
        drawRightControls(GameCanvas.screenWidth - 1, GameCanvas.screenHeight * 3 / 4);
        drawPlayerMarks(player.x - world.getCameraX(), player.y - world.getCameraY());
        drawLeftControls(0, GameCanvas.screenHeight >> 1);
        if (cornersVisible) {
            Gfx.blitImage(222, GameCanvas.screenWidth, 0, 1);
            Gfx.drawImage(222, 0, 0, 0, 2, 2000);
            Gfx.drawImage(222, 0, GameCanvas.screenHeight, 4, 3, 2000);
            Gfx.drawImage(222, GameCanvas.screenWidth, GameCanvas.screenHeight, 5, 1, 2000);
            cornerTicks++;
            if (cornerTicks > 1) {
                cornersVisible = false;
            }
        }
        if (GameCanvas.isOverlayState(GameCanvas.state)) {
            Image image = Gfx.createBackdrop(120, 160, 0, 68);
            for (int tile = 0; tile < 4; tile++) {
                Gfx.drawBitmap(image, tile % 2 * 120, tile / 2 * 160, 0, 0, 2000);
            }
        }
        if (flashing) {
            if (++frameCount % 2 == 0 || flashSolid) {
                Gfx.fillRect((byte) 1, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, 0, flashColor, 2000);
            }
            if (flashEnd != 0 && frameCount > flashEnd) {
                flashing = false;
                flashEnd = 0;
                flashSolid = false;
            }
        }
        if (curtainActive) {
            if (curtainClosing) {
                if (curtainHeight < curtainTarget) {
                    curtainHeight += curtainSpeed;
                } else if (pendingCommand != null) {
                    pendingCommand.finished = true;
                    pendingCommand = null;
                }
            } else if (curtainTarget > 1) {
                curtainTarget -= curtainSpeed;
                curtainHeight -= curtainSpeed;
            } else if (pendingCommand != null) {
                curtainActive = false;
                controlsEnabled = true;
                pendingCommand.finished = true;
                pendingCommand = null;
                GameCanvas.endTransition();
            }
            Gfx.fillRect((byte) 1, 0, 0, GameCanvas.screenWidth, curtainHeight, true, 0, 0, 2200);
            Gfx.fillRect((byte) 1, 0, GameCanvas.screenHeight - curtainHeight, GameCanvas.screenWidth, curtainHeight, true, 0, 0, 2200);
        }
        if (popup != null) {
            popup.draw(20, 66);
        }
        flushPendingRemovals();
    }

    // removes at most one queued actor per frame, then rebuilds the actor lists
    private synchronized void flushPendingRemovals() {
        int size = removalQueue.size();
        if (refreshPending || size > 0) {
            if (0 < size) {
                activeActors.removeElement(removalQueue.elementAt(0));
                removalQueue.removeElementAt(0);
            }
            refreshActors(refreshAll);
            refreshPending = false;
        }
    }

    private static void drawPlayerMarks(int x, int y) {
        if (playerMarks != null) {
            for (int i = playerMarks.size() - 1; i >= 0; i--) {
                switch ((Integer) playerMarks.elementAt(i)) {
                    case 2:
                        if (markSprite == null) {
                            markSprite = Gfx.loadSprite("/ann.sprite", "/ann.png");
                        }
                        markSprite.setAction(1);
                        markSprite.nextFrame();
                        markSprite.draw(x, y + 20, 2000);
                        break;
                    case 131136:
                        if (markSprite == null) {
                            markSprite = Gfx.loadSprite("/ann.sprite", "/ann.png");
                        }
                        markSprite.setAction(0);
                        markSprite.nextFrame();
                        markSprite.draw(x, y + 20, 2000);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static void startFlash(int color) {
        flashing = true;
        flashEnd = frameCount;
        GameScreen.flashColor = color;
        flashSolid = true;
    }

    private static void flashBriefly(int color, int extra) {
        flashing = true;
        flashEnd = frameCount + 6;
        GameScreen.flashColor = color;
    }

    private void drawSkillBar() {
        for (int slot = 0; slot < 5; slot++) {
            Gfx.blitImage(203, slotPositions[slot][0], slotPositions[slot][1], 0);
            short slotX = slotPositions[slot][0];
            short slotY = slotPositions[slot][1];
            switch (slotTypes[slot]) {
                case 1:
                    if (slotIcons[slot] != null) {
                        slotIcons[slot].draw(slotX, slotY - 2, 2000);
                    }
                    break;
                case 2:
                    Ui.drawItemIcon(Ui.itemTypes[slotItems[slot]].iconId, slotX + 3, slotY + 3, Ui.itemTypes[slotItems[slot]].iconCol,
                            Ui.itemTypes[slotItems[slot]].iconRow);
                    if (slot == selectedSlot) {
                        Gfx.fillRect((byte) 1, slotX + 3, slotY + 3, 16, 16, false, 0, 16318498, 2000);
                    }
                    break;
                default:
                    break;
            }
            Gfx.drawRegion(73, slotPositions[slot][0] + 22, slotPositions[slot][1] + 22, (slot + 1) * 7, 0, 7, 7, 5, 0, 2000);
        }
    }
}
