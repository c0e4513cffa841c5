package unnamed;

import basic.BeginMidlet;

import java.io.IOException;
import java.util.Vector;

/**
 * Gameplay scene.
 * Loads the stage map, restores saved games and runs the quick-slot actions
 * (items and skills) of the player hero.
 */
public final class GameScreen extends Scene implements Listener {

    public static byte difficulty = 0;
    public static byte mode;
    public MonsterData battleHost;
    public static TileMap2 mapData;             // Current map data
    private static byte cachedLevel;
    private static short cameraMinX;
    private static short cameraMinY;

    private static Actor activeHero;
    private static MotionController[] effectSprites;
    public static Enemy player;
    public static Vector npcList = new Vector();
    private static Vector actorsAlive = new Vector();
    private static Vector mapObjects = new Vector();       // Sprites whose frames follow the tile set shift
    private static Vector itemList = new Vector();
    private static byte inputMode;
    private static Actor activeDialog;
    private static Actor nextHandler;
    public static Actor activeHolder;
    private static String lastMessage;
    public static boolean autoBattle;
    public static boolean copyMode;
    private static boolean autoAdvance = true;

    private static byte difficulty2;             // Tile set shift applied to the map and sprite frames
    private static short boundsLeft;
    private static short boundsTop;
    private static short boundsRight;
    private static short boundsBottom;
    private static boolean paused;
    private static short areaOffsetY;
    private static short areaOffsetX;
    private static short areaMaxY;
    private static short areaMaxX;
    public static boolean bossFlag;

    private boolean cancelFlag;

    private static byte[] scriptIndexes;
    public static Effect activeAction;
    public static Object[][] buffPairs;
    private static MotionController lastBlockingSprite;
    public static MapCharacter currentDialog;
    private static boolean enemyVisible;
    private static boolean defenseFlag;

    private static boolean effectsDirty;
    private static boolean isAuto;
    public static boolean active;

    private static short cameraLock;
    private static short direction;
    private static String archivesName;

    private boolean alerted;
    private Sprite shadowSprite;
    private static boolean bossActive;
    private byte stateId;
    private static byte helpIndex;
    private static String[] helpTexts;

    private boolean blocked;
    private boolean isMoving;
    // ---- Action slots ----
    public static byte[] actionTypes;
    public static byte[] actionParams;
    private static Item2[] actionTargets;
    private static int extraCounter;
    private boolean alarmed;
    public static boolean loadedFlag;
    private static RecordDataStream reader;
    private static String mapName;
    private static short[][] particlePos;
    private static byte[] particleVel;
    private static short[] particleLife;
    private static byte[][] extraTable;
    private short menuChoice;

    @Override
    public final void update() {
        if (!BeginMidlet.busy) {
            switch (stateId) {
                case 1: // ===== Map loading =====
                    switch (stateTicks) {
                        case 1:
                            Gfx.clearAll();
                            blocked = false;
                            isMoving = false;
                            alarmed = false;
                            difficulty2 = 0;
                            initTimers(0, 2, 0);
                            enemyVisible = true;
                            autoAdvance = true;
                            GameMenuPanel.soundEnabled = true;
                            particlePos = null;
                            particleVel = null;
                            particleLife = null;
                            resetEntities();
                            GameCanvas.stopMusic(false);
                            if (mapData != null) {
                                mapData.release();
                                mapData = null;
                            }
                            System.gc();
                            break;
                        case 3:
                            (mapData = new TileMap2()).setLoader(this);
                            mapData.loadMap(mapName);
                            mapData.loadStage(0);
                            break;
                        case 4:
                            mapData.loadStage(1);
                            break;
                        case 5:
                            mapData.loadStage(2);
                            mapData.loadStage(3);
                            mapData.setViewSize(GameCanvas.width, GameCanvas.height);
                            active = true;
                            boundsLeft = 0;
                            boundsTop = 0;
                            boundsRight = mapData.pixelWidth;
                            boundsBottom = mapData.pixelHeight;
                            paused = false;
                            areaMaxX = mapData.pixelHeight;
                            areaMaxY = mapData.pixelWidth;
                            areaOffsetX = 0;
                            areaOffsetY = 0;
                            if (activeHolder != null) {
                                activeHolder.holding = true;
                                activeHolder = null;
                            }
                            defenseFlag = true;
                            break;
                        case 10:
                            if (mapData != null)
                                mapData.shiftTileSets(difficulty2);
                            rebuildMinimap();
                            int count = mapObjects.size();
                            MotionController sprite;
                            for (int index = 0; index < count; ++index) {
                                sprite = (MotionController) mapObjects.elementAt(index);
                                Gfx.unloadFrame(sprite.driver.frameIndex);
                                sprite.driver.frameIndex += difficulty2;
                                Gfx.loadFrame(sprite.driver.frameIndex);
                            }
                            if (battleHost != null) {
                                Gfx.loadFrame(143);
                                Gfx.loadFrame(114);
                                Gfx.loadFrame(115);
                                Gfx.loadFrame(116);
                                Gfx.loadFrame(117);
                                Gfx.loadFrame(118);
                                shadowSprite = Gfx.loadSprite("/xgg.sprite", "xgg", false);
                                Gfx.loadFrame(98);
                            }
                            Gfx.loadFrame(Gfx.pendingFrames());
                            rebuildEntityArray(enemyVisible);
                            copyMode = false;
                    }
                    // Step 9 waits here until it is advanced elsewhere
                    if (stateTicks < 9 || stateTicks >= 10)
                        ++stateTicks;
                    break;
                case 2: // ===== Load save data =====
                    try {
                        switch (stateTicks) {
                            case 1:
                                Gfx.clearAll();
                                GameUtils.resetAll();
                                blocked = false;
                                isMoving = false;
                                alarmed = false;
                                particlePos = null;
                                particleVel = null;
                                particleLife = null;
                                resetEntities();
                                GameCanvas.stopMusic(false);
                                if (mapData != null) {
                                    mapData.release();
                                    mapData = null;
                                }
                                difficulty = reader.readByte();
                                mapName = reader.readUTF();
                                resetRecordInfo(reader.readUTF());
                                break;
                            case 3:
                                (mapData = new TileMap2()).setLoader(this);
                                mapData.loadMap(mapName);
                                mapData.loadStage(0);
                                mapData.loadStage(1);
                                break;
                            case 4:
                                mapData.loadStage(2);
                                break;
                            case 5:
                                mapData.loadStage(3);
                                mapData.loadStage(4);
                                mapData.setViewSize(GameCanvas.width, GameCanvas.height);
                                boundsLeft = reader.readShort();
                                boundsTop = reader.readShort();
                                boundsRight = reader.readShort();
                                boundsBottom = reader.readShort();
                                paused = reader.readBoolean();
                                areaOffsetY = reader.readShort();
                                areaOffsetX = reader.readShort();
                                areaMaxY = reader.readShort();
                                areaMaxX = reader.readShort();
                                break;
                            case 7:
                                player = null;
                                createHero(true);
                                player.setPosition(reader.readShort(), reader.readShort());
                                player.direction = reader.readByte();
                                player.isStopped = reader.readBoolean();
                                player.setAction(4);
                                readHeroState(reader);
                                player.activate(true);
                                readMapData(reader);
                                break;
                            case 9:
                                readEnemies(reader);
                                readPlayerList(reader);
                                readTraps(reader);
                                readMapEvents(reader);
                                readSpawns();
                                break;
                            case 10:
                                copyMode = true;
                                inputMode = 1;
                                resetBattle();
                                bossFlag = reader.readBoolean();
                                enemyVisible = reader.readBoolean();
                                autoAdvance = reader.readBoolean();
                                GameMenuPanel.soundEnabled = reader.readBoolean();
                                rebuildEntityArray(enemyVisible);
                                int index;
                                for (index = 0; index < actionTypes.length; ++index) {
                                    actionTypes[index] = reader.readByte();
                                    actionParams[index] = reader.readByte();
                                }
                                for (index = 0; index < extraTable.length; ++index)
                                    extraTable[index][1] = reader.readByte();
                                extraCounter = reader.readInt();
                                if (reader.readByte() == 1) {
                                    battleHost = new MonsterData(this);
                                    battleHost.writeSaveBody(reader);
                                    menuChoice = (short) battleHost.tier;
                                }

                                readSaveBody(reader);
                                defenseFlag = true;
                                ScriptManager.lastScript = reader.readUTF();
                                active = reader.readBoolean();
                                difficulty2 = reader.readByte();
                                mapData.shiftTileSets(difficulty2);
                                int count = mapObjects.size();
                                for (int spriteIndex = 0; spriteIndex < count; ++spriteIndex) {
                                    MotionController sprite = (MotionController) mapObjects.elementAt(spriteIndex);
                                    Gfx.unloadFrame(sprite.driver.frameIndex);
                                    sprite.driver.frameIndex += difficulty2;
                                    Gfx.loadFrame(sprite.driver.frameIndex);
                                }
                                GameCanvas.playMusic(reader.readUTF(), -1);
                                GameMenuPanel.skills = new SkillData[reader.readShort()];
                                for (int skillIndex = 0; skillIndex < GameMenuPanel.skills.length; ++skillIndex)
                                    if (reader.readBoolean()) {
                                        GameMenuPanel.skills[skillIndex] = new SkillData();
                                        GameMenuPanel.skills[skillIndex].kind = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].tier = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].element = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].name = reader.readUTF();
                                        GameMenuPanel.skills[skillIndex].extra = reader.readUTF();
                                        GameMenuPanel.skills[skillIndex].description = reader.readUTF();
                                        GameMenuPanel.skills[skillIndex].damage = reader.readInt();
                                        GameMenuPanel.skills[skillIndex].duration = reader.readInt();
                                        GameMenuPanel.skills[skillIndex].slot = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].count = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].quality = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].priority = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].cooldown = reader.readInt();
                                        GameMenuPanel.skills[skillIndex].price = reader.readInt();
                                        queueSkill(GameMenuPanel.skills[skillIndex]);
                                    }
                                if (actionTypes[5] == 2) {
                                    SkillData skill = GameMenuPanel.skills[actionParams[5]];
                                    Effect effect;
                                    (effect = new Effect(null, player)).setSkill(skill);
                                    player.effect = effect;
                                }
                                if (reader.readBoolean()) {
                                    short archiveCount;
                                    GameMenuPanel.archiveData = new String[(archiveCount = reader.readShort())][6];
                                    for (int row = 0; row < archiveCount; ++row) {
                                        GameMenuPanel.archiveData[row][0] = reader.readUTF();
                                        GameMenuPanel.archiveData[row][1] = reader.readUTF();
                                        GameMenuPanel.archiveData[row][2] = reader.readUTF();
                                        GameMenuPanel.archiveData[row][3] = reader.readUTF();
                                        GameMenuPanel.archiveData[row][4] = reader.readUTF();
                                        GameMenuPanel.archiveData[row][5] = reader.readUTF();
                                    }
                                    GameMenuPanel.archivePoints = reader.readInt();
                                    GameMenuPanel.archiveEnabled = reader.readBoolean();
                                }
                                loadedFlag = reader.readBoolean();
                                Enemy.idCounter = reader.readInt();
                                Enemy.spawnLimit = reader.readInt();
                                GameMenuPanel.canDelete = reader.readBoolean();
                                reader.close();
                                if (battleHost != null) {
                                    Gfx.loadFrame(143);
                                    Gfx.loadFrame(114);
                                    Gfx.loadFrame(115);
                                    Gfx.loadFrame(116);
                                    Gfx.loadFrame(117);
                                    Gfx.loadFrame(118);
                                    shadowSprite = Gfx.loadSprite("/xgg.sprite", "xgg", false);
                                    Gfx.loadFrame(98);
                                }
                                Gfx.loadFrame(Gfx.pendingFrames());
                                rebuildMinimap();
                        }
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                    ++stateTicks;
                    break;
            }
        }
        Gfx.drawTransition((byte) 1, 0, 0, GameCanvas.width, GameCanvas.height, true, 0, 0, 2000);
        if (helpTexts == null) {
            helpIndex = (byte) GameUtils.randomBelow((helpTexts = new String[]{"副本评价分为“菜鸟”“老鸟”“精英”“至尊”“神将”",
                    "宝箱分为“青铜”“白银”“黑铁”“黄金”“白金”",
                    "主动技能与终结技能需要在技能设置中设置",
                    "如果5个技能全满时可以使用数字“1”键循环释放",
                    "装备可以到专门的商人处进行强化与分解",
                    "副本评价越高奖励越好影响副本评价的因素是杀敌，连击与受伤"}).length);
        }
        GameUtils.drawScrollingTextInRect(helpTexts[helpIndex], 20, GameCanvas.height / 2 - 30, GameCanvas.width - 40, 0, 16777215, 2000);
        if (stateTicks >= 12) {
            if (helpTexts != null) helpIndex = (byte) ((helpIndex + 1) % (helpTexts.length / 2));
            Enemy.cache = null;
            GameUtils.clearTable();
            stateTicks = 11;
            state = 1;
        }
        Gfx.drawMarker(61, GameCanvas.width / 2, GameCanvas.height - 10, 6);
        Gfx.drawTransition((byte) 1, GameCanvas.width / 2 - 55, GameCanvas.height - 18, stateTicks * 10, 2, true, 0, 5497087, 2000);
        Gfx.drawBar(GameCanvas.width / 2 - 55, GameCanvas.height - 18, GameCanvas.width / 2 - 55 + stateTicks * 10, GameCanvas.height - 18, 0, 1934065, 2000);
        (new StringBuffer()).append("").append(stateTicks * 9 + 1).append("%").toString();
    }

    public static void addSprite(Item2 item) {
        itemList.addElement(item);
        effectsDirty = true;
    }

    private static void removeSprite(Item2 item) {
        Item2.itemSprite = null;
        itemList.removeElement(item);
        effectsDirty = true;
    }

    public static void setAction(int slot, int type, int param) {
        actionTypes[slot] = 2;
        actionParams[slot] = (byte) param;
        SkillData skill;
        switch (actionTypes[slot]) {
            case 1:
                actionTargets[slot] = Item2.backpack[param];
                break;
            case 2:
                if (slot == 5) {
                    skill = GameMenuPanel.skills[actionParams[slot]];
                    Effect effect;
                    (effect = new Effect(null, player)).setSkill(skill);
                    player.effect = effect;
                }
        }
    }

    private void runAction(int slot) {
        // Use an equipped item (bag slot)
        if (actionTypes[slot] == 1) {
            if (actionTargets[slot] != null && Item2.useItem(player, actionTargets[slot])) {
                // Remove the used item from the backpack
                for (int bagIndex = 0; bagIndex < Item2.backpack.length; ++bagIndex) {
                    if (Item2.backpack[bagIndex] != null && Item2.backpack[bagIndex] == actionTargets[slot]) {
                        Item2.removeFromBag(bagIndex);
                        break;
                    }
                }
                // Point the slot at another stack of the same item, if any
                int found = 0;
                Item2 replacement = null;
                for (int bagIndex = 0; bagIndex < Item2.backpack.length; ++bagIndex)
                    if (Item2.backpack[bagIndex] != null && Item2.backpack[bagIndex].level2 == actionTargets[slot].level2 && Item2.backpack[bagIndex].variant == actionTargets[slot].variant) {
                        ++found;
                        replacement = Item2.backpack[bagIndex];
                        break;
                    }
                if (found <= 0) actionTargets[slot] = null;
                else actionTargets[slot] = replacement;
            }
        }
        // Cast a skill
        else if (actionTypes[slot] == 2 && autoAdvance && !player.isStopped) {
            SkillData skill = GameMenuPanel.skills[actionParams[slot]];
            if (player.actionState != 3 && activeAction == null && skill.cooldown <= 0) {
                int manaCost = skill.damage * player.attackPower / 100 + skill.duration;
                if (player.mana >= manaCost || !GameUtils.drawOutline || !isAuto) {
                    Effect effect;
                    (effect = new Effect(this, player)).setSkill(skill);
                    skill.cooldown = skill.price;
                    activeAction = effect;
                    player.actionState = 3;
                    autoBattle = copyMode;
                    copyMode = false;
                    player.castState = 3;
                    player.canMove = false;
                    if (GameUtils.drawOutline && isAuto) player.takeDamage(-manaCost);
                } else if (GameCanvas.tipLines.size() == 0)
                    GameCanvas.showDialogTip("魔法值不足", 2000, 500);
            }
        }
    }

}
