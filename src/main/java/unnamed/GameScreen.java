package unnamed;
import basic.BeginMidlet;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏主屏幕
public final class GameScreen extends Scene implements Listener {

	public static byte roleType = 0;
	public static byte saveSlot;
	public MonsterData copyResult;
	public static TileMap2 mapData;
	private static byte cameraSpeed = 10;
	// 当前交互的类型
	private static byte cameraMode;
	private static short cameraTileX;
	private static short cameraTileY;
	//  当前交互中的对象
	private static MotionController activeObject;
	// 当前交互的元件
	private static Actor cameraScript;
	// 主角和各列表中的对象合成的数组
	private static MotionController[] entities;
	// 存储主角的数据
	public static Enemy player;
	// 存储出现的NPC
	public static Vector npcList = new Vector();
	private static Vector actorsAlive = new Vector();
	private static Vector enemyList = new Vector();
	private static Vector effectList = new Vector();
	private static Vector effects = new Vector();
	private static Vector linkPoints = new Vector();
	private static Vector mapObjects = new Vector();
	private static Vector itemList = new Vector();
	private static byte inputMode;
	private static Actor tileScript;
	private static Actor boxScript;
	public static Actor activeHolder;
	private static String tileScriptLabel;
	private static short boxId;
	public static boolean autoBattle;
	public static boolean copyMode;
	private static boolean canAttack = true;
	// 每个物体占四项：名称、格子x、格子y、标签
	private static Vector scriptTiles;
	private static byte tileSetShift;
	// 最近一次碰撞的边界：上、下、左、右
	private static short[] collisionBounds;
	private static String touchScriptName;
	private static short boundsLeft;
	private static short boundsTop;
	private static short boundsRight;
	private static short boundsBottom;
	// 是否暂停
	private static boolean paused;
	private static short areaLeft;
	private static short areaTop;
	private static short areaRight;
	private static short areaBottom;
	public static boolean bossFlag;
	private static Vector teachKeys;
	private Actor teachScript;
	public boolean resumeFlag;
	private boolean cancelFlag;
	// 提示信息
	private static Vector floatingTexts;
	private static byte[] textTimers;
	private static int[][] textColors;
	public static Effect currentSkill;
	public static Object[][] buffPairs;
	public static boolean[] buffActive;
	private static MotionController lastBlockingSprite;
	public static MapCharacter currentDialog;
	private static short touchedNpcId;
	private static boolean tileScriptPending;
	private static String tileScriptPath;
	private static boolean enemyVisible;
	private static boolean loadMapEnemies;
	// 对象列表有变化，需要重建数组
	private static boolean effectsDirty;
	private static DataTable npcDatabase;
	private short highlightX;
	private short highlightY;
	private short highlightLayer;
	// 方向
	private byte highlightDelay = -1;
	private static boolean minusMp;
	public static Vector missionList;
	public static short[][] missionNpcs;
	private static Vector loadedImageIds;
	private static int frameCounter;
	private static byte shakeType;
	private static byte shakeAmount;
	private static int shakeTime;
	public static boolean active;
	private static short enemyHpPercent;
	private static short judgeEnemyCount;
	private static short judgePlayerHp;
	// 存储去除的NPC
	private static Enemy judgedEnemy;
	private static Vector repetitionSites;
	private static byte[] repetitionIds;
	private static byte repetitionLevel;
	private static byte repetitionStep;
	private static boolean spawning;
	private static short waveHpPercent;
	private static String waveEndScript;
	private static boolean repetitionWin;
	private Sprite repetitionSprite;
	private int updateTicks;
	private short[] waveTypes = new short[2];
	private Vector removalQueue = new Vector();
	private byte[] bossPhysicFlags;
	private byte[] bossWeaponFlags;
	private byte[] bossRecoveryFlags;
	private short[] bossPhysicValues;
	private short[] bossWeaponValues;
	private short[] bossRecoveryValues;
	private int alertTicks = 0;
	private static byte[] fireData;
	private static int fireCountdown;
	private static byte fireIndex;
	private static Actor judgeScript;
	private Actor questActor;
	private int questItemCategory;
	private boolean waitingForItem;
	private static Vector[] layers;
	private Sprite shadowSprite;
	private static short[][] spawnPoints;
	private static byte hitBoxSize;
	private static byte idleLimit;
	private static boolean bossActive;
	private static int attackCount;
	private static byte maxWaves;
	private static byte bossAiLevel;
	private static byte[] bossSkillKinds;
	public static boolean playerDown;
	public static Effect currentEffect;
	private static short spawnChance;
	private static boolean enraged;
	private static byte attackStreak;
	private static short[][] bossSpots;
	private byte stateId;
	private static String[] helpTexts;
	private static byte helpIndex;
	private boolean hurtFlash;
	private byte cornerTicks;
	private boolean raining;
	public static byte[] actionTypes;
	public static byte[] actionParams;
	private static Item2[] actionTargets;
	private int cycleSlot;
	private static Enemy targetFighter;
	private static byte targetBarTicks;
	private static int extraCounter;
	private static short[][] skillSlotPos;
	private short arrowTargetX;
	private short arrowTargetY;
	private short arrowBlink;
	private boolean arrowShown;
	private Sprite arrowSprite;
	private static Sprite markSprite;
	private byte[][] minimapGrid;
	private short heroGridX;
	private short heroGridY;
	private byte savedCellValue;
	private Image minimapImage;
	public static boolean controlsEnabled;
	private Sprite hudSprite;
	private int shownHp;
	private int shownMp;
	private static boolean curtainClosing;
	private static boolean curtainActive;
	private static short curtainHeight;
	private static byte curtainSpeed;
	private static short curtainTarget;
	private static boolean playerStateShown;
	public static boolean flashActive;
	/** hides the player-state HUD; read by paint only, nothing sets it yet */
	public static boolean hudHidden;
	private static boolean flashSolid;
	private static int flashEnd;
	private static int flashColor;
	private static boolean oneShotActive;
	private static Sprite oneShotSprite;
	private static int oneShotLoops;
	private static int oneShotLoopLimit;
	private static int oneShotX;
	private static int oneShotY;
	private static RecordDataStream reader;
	private static String mapName;
	private static String bannerText;
	private static short bannerWidth;
	private static short bannerHeight;
	private static byte bannerTicks;
	private static boolean bannerActive;
	public static String[] recordTitles;
	private static short[][] rainDrops;
	private static byte[] rainSpeeds;
	private static short[] rainTravel;
	private static byte rainBaseSpeed;
	private static byte windX;
	private static Random randomSource;
	private boolean worldMapOpen;
	private static short hudX;
	private static short hudY;
	private short[] mapPointX = {144, 129, 102, 44, 55, 84, 100, 42, 126, 99, 95, 75, 51, 58, 70, 164, 197, 189};
	private short[] mapPointY = {229, 229, 232, 167, 196, 179, 189, 215, 183, 122, 138, 142, 77, 66, 52, 96, 125, 143};
	private static byte[][] worldMapPoints;
	private String[] menuLabels;
	private short menuCursor;
	private short menuChoice;
	private short idleTicks;
	private byte menuZoom = 1;
	private Actor worldMapScript;
	private String infoText;
	private short menuMode;
	private Image pageBackdrop;
	
	static
	{
		scriptTiles = new Vector();
		collisionBounds = null;
		touchScriptName = "";
		floatingTexts = new Vector();
		textTimers = new byte[0];
		textColors = new int[0][0];
		tileScriptPath = "";
		enemyVisible = true;
		loadMapEnemies = true;
		missionList = new Vector();
		loadedImageIds = new Vector();
		frameCounter = 0;
		shakeType = 0;
		shakeTime = 0;
		active = true;
		judgeEnemyCount = -1;
		judgePlayerHp = -1;
		repetitionSites = new Vector();
		layers = null;
		spawnPoints = new short[4][2];
		hitBoxSize = 64;
		idleLimit = 0;
		bossActive = true;
		maxWaves = 3;
		actionTypes = new byte[6];
		actionParams = new byte[6];
		actionTargets = new Item2[4];
		skillSlotPos = new short[5][2];
		skillSlotPos[0][0] = (short)((GameCanvas.width >> 1) - 56);
		skillSlotPos[0][1] = (short)(GameCanvas.height - 32);
		skillSlotPos[1][0] = (short)(skillSlotPos[0][0] + 23);
		skillSlotPos[1][1] = (short)(GameCanvas.height - 32);
		skillSlotPos[2][0] = (short)(skillSlotPos[0][0] + 46);
		skillSlotPos[2][1] = (short)(GameCanvas.height - 32);
		skillSlotPos[3][0] = (short)(skillSlotPos[0][0] + 69);
		skillSlotPos[3][1] = (short)(GameCanvas.height - 32);
		skillSlotPos[4][0] = (short)(skillSlotPos[0][0] + 92);
		skillSlotPos[4][1] = (short)(GameCanvas.height - 32);
		controlsEnabled = true;
		curtainSpeed = 3;
		curtainTarget = 50;
		playerStateShown = true;
		flashColor = 0;
		reader = null;
		bannerText = "地图";
		recordTitles = new String[4];
		recordTitles[0] = "";
		recordTitles[1] = "";
		recordTitles[2] = "";
		recordTitles[3] = "";
		rainBaseSpeed = 10;
		windX = -1;
		randomSource = new Random();
		hudX = 0;
		hudY = 0;
		worldMapPoints = new byte[][]{{0,0},{1,0},{1,0},{0,0},{1,0},{1,0},{0,0},{1,0},{1,0},{0,0},{1,0},{1,0},{0,0},{1,0},{1,0},{0,0},{1,0},{1,0}};
	}
	
	public GameScreen(int width, int height)
	{
		super(width, height);
        collisionBounds = new short[4];
    }

	private static void addScriptTile(final String script, final int tileX, final int tileY, final String label) {
		System.out.println(new StringBuffer().append("obj =").append(script).toString());
		GameScreen.scriptTiles.addElement(script);
		GameScreen.scriptTiles.addElement(new Integer(tileX));
		GameScreen.scriptTiles.addElement(new Integer(tileY));
		GameScreen.scriptTiles.addElement(label);
	}
	
	private static void removeScriptTilesByName(final String script) {
		for (int i = GameScreen.scriptTiles.size() - 4; i >= 0; i -= 4) {
			if (((String)GameScreen.scriptTiles.elementAt(i)).equals(script)) {
				GameScreen.scriptTiles.removeElementAt(i);
				GameScreen.scriptTiles.removeElementAt(i);
				GameScreen.scriptTiles.removeElementAt(i);
				GameScreen.scriptTiles.removeElementAt(i);
			}
		}
	}
	
	private static void removeScriptTilesByLabel(final String label) {
		for (int i = GameScreen.scriptTiles.size() - 4; i >= 0; i -= 4) {
			if (((String)GameScreen.scriptTiles.elementAt(i + 3)).equals(label)) {
				GameScreen.scriptTiles.removeElementAt(i);
				GameScreen.scriptTiles.removeElementAt(i);
				GameScreen.scriptTiles.removeElementAt(i);
				GameScreen.scriptTiles.removeElementAt(i);
			}
		}
	}

	private void setTargetAndHolder(final MotionController target, final Actor actor, final boolean wait) {
		GameScreen.activeObject = target;
		GameScreen.cameraMode = 2;
		setHolder(actor, wait);
	}
	
	private static void setHolder(final Actor actor, final boolean wait) {
		if (wait) {
			GameScreen.cameraScript = actor;
			actor.consumed = false;
			return;
		}
		GameScreen.cameraScript = null;
	}
	
	public static void clearCurrentDialog() {
		GameScreen.inputMode = 1;
		if (GameScreen.currentDialog != null) {
			GameScreen.currentDialog = null;
		}
	}
	
	public static void addNpc(final MapCharacter npc) {
		trackImageId(npc.sprite.imageId);
		GameScreen.npcList.addElement(npc);
		GameScreen.effectsDirty = true;
	}
	
	public static MotionController findById(final int id, final Vector list) {
		for (int i = list.size() - 1; i >= 0; --i) {
			final MotionController motionController;
			if ((motionController = (MotionController)list.elementAt(i)).typeId == id) {
				return motionController;
			}
		}
		return null;
	}

	private static void removeMissionNpc(final int npcId) {
		if (GameScreen.missionNpcs != null) {
			for (int i = 0; i < GameScreen.missionNpcs.length; ++i) {
				System.out.println(new StringBuffer().append("missionNpc[i][0] =").append(GameScreen.missionNpcs[i][0]).toString());
				if (npcId == GameScreen.missionNpcs[i][0]) {
					GameScreen.missionNpcs[i][0] = -1;
					break;
				}
			}
		}
	}

	private static void setMissionNpc(final short npcId, final short cue) {
		if (GameScreen.missionNpcs == null) {
			GameScreen.missionNpcs = new short[10][2];
			for (int i = 0; i < GameScreen.missionNpcs.length; ++i) {
				GameScreen.missionNpcs[i][0] = -1;
			}
		}
		for (int i = 0; i < GameScreen.missionNpcs.length; ++i) {
			if (GameScreen.missionNpcs[i][0] == npcId) {
				GameScreen.missionNpcs[i][1] = cue;
				return;
			}
		}
		for (int i = 0; i < GameScreen.missionNpcs.length; ++i) {
			if (GameScreen.missionNpcs[i][0] == -1) {
				GameScreen.missionNpcs[i][0] = npcId;
				GameScreen.missionNpcs[i][1] = cue;
				return;
			}
		}
		final short[][] larger = new short[GameScreen.missionNpcs.length + 1][2];
		System.arraycopy(GameScreen.missionNpcs, 0, larger, 0, GameScreen.missionNpcs.length);
		larger[GameScreen.missionNpcs.length][0] = npcId;
		larger[GameScreen.missionNpcs.length][1] = cue;
		GameScreen.missionNpcs = larger;
	}

	private static void addItem(final Item item) {
		trackImageId(item.sprite.imageId);
		GameScreen.actorsAlive.addElement(item);
		GameScreen.effectsDirty = true;
	}

	private static void addEnemy(final Enemy enemy) {
		trackImageId(enemy.sprite.imageId);
		if (enemy.swordSprite != null) {
			trackImageId(enemy.swordSprite.imageId);
		}
		if (enemy.effectSprite != null) {
			trackImageId(enemy.effectSprite.imageId);
		}
		if (enemy.kind == 3) {
			Item2.resetPhysicDb();
			Enemy.enemyDatabase = null;
			GameUtils.clearTable();
		}
		GameScreen.enemyList.addElement(enemy);
		GameScreen.effectsDirty = true;
	}

	private static void rebuildEntityArray(final boolean withEnemies) {
		final int npcCount = GameScreen.npcList.size();
		final int itemCount = GameScreen.actorsAlive.size();
		int enemyCount = GameScreen.enemyList.size();
		int shotCount = GameScreen.effectList.size();
		if (!withEnemies) {
			enemyCount = 0;
			shotCount = 0;
		}
		final int objectCount = GameScreen.mapObjects.size();
		final int dropCount = GameScreen.itemList.size();
		GameScreen.entities = new MotionController[npcCount + 1 + itemCount + enemyCount + shotCount + objectCount + dropCount];
		if (GameScreen.player != null) {
			GameScreen.entities[0] = GameScreen.player;
		}
		for (int i = 0; i < npcCount; ++i) {
			GameScreen.entities[i + 1] = (MotionController)GameScreen.npcList.elementAt(i);
		}
		for (int i = 0; i < itemCount; ++i) {
			GameScreen.entities[i + 1 + npcCount] = (MotionController)GameScreen.actorsAlive.elementAt(i);
		}
		for (int i = 0; i < enemyCount; ++i) {
			GameScreen.entities[i + 1 + npcCount + itemCount] = (MotionController)GameScreen.enemyList.elementAt(i);
		}
		for (int i = 0; i < shotCount; ++i) {
			GameScreen.entities[i + 1 + npcCount + itemCount + enemyCount] = (MotionController)GameScreen.effectList.elementAt(i);
		}
		for (int i = 0; i < objectCount; ++i) {
			GameScreen.entities[i + 1 + npcCount + itemCount + enemyCount + shotCount] = (MotionController)GameScreen.mapObjects.elementAt(i);
		}
		for (int i = 0; i < dropCount; ++i) {
			GameScreen.entities[i + 1 + npcCount + itemCount + enemyCount + shotCount + objectCount] = (MotionController)GameScreen.itemList.elementAt(i);
		}
	}
	
	private static boolean isOffScreen(final MotionController motionController) {
		if (motionController != null && motionController.sprite != null) {
			final short x = motionController.x;
			final short y = motionController.y;
			final int width = motionController.sprite.getWidth();
			final int height = motionController.sprite.getHeight();
			return isRectOffScreen(x - (width >> 1), y - height, width, height);
		}
		return true;
	}
	
	// 矩形不在当前视野内时返回 true
	private static boolean isRectOffScreen(final int x, final int y, final int w, final int h) {
		return !GameUtils.rectsIntersect(x, y, w, h, GameScreen.mapData.getCameraX(), GameScreen.mapData.getCameraY(), GameCanvas.width, GameCanvas.height);
	}
	
	public static void refreshPlayer() {
		GameScreen.player.resumeIdle(false);
	}

	// kind 为 3 时记录碰到的物体
	private static boolean checkMoveCollision(final int left, final int top, final int w, final int h, final int kind, final MapCharacter mover) {
		boolean isPlayer = false;
		if (kind == 3) {
			isPlayer = true;
		}
		else if (kind == 5 && (mover == null || !((Enemy)mover).stopped) && !GameScreen.player.stopped && GameUtils.rectsIntersect(left, top, w, h, GameScreen.player.x - GameScreen.player.width / 2, GameScreen.player.y - GameScreen.player.height, GameScreen.player.width, GameScreen.player.height)) {
			GameScreen.collisionBounds[0] = (short)(GameScreen.player.y - GameScreen.player.height - 1);
			GameScreen.collisionBounds[1] = (short)(GameScreen.player.y + 1);
			GameScreen.collisionBounds[2] = (short)(GameScreen.player.x - GameScreen.player.width / 2);
			GameScreen.collisionBounds[3] = (short)(GameScreen.player.x + GameScreen.player.width / 2);
			return false;
		}
		if (!checkCollisionWithList(isPlayer, left, top, w, h, GameScreen.mapObjects, false)) {
			return false;
		}
		if ((kind != 3 && kind != 5) || checkCollisionWithList(isPlayer, left, top, w, h, GameScreen.actorsAlive, false)) {
			if (!checkCollisionWithList(isPlayer, left, top, w, h, GameScreen.npcList, false)) {
				return false;
			}
			if (GameScreen.mapData.getTileSetInfos() != null) {
				final ResourceEntry[] tileSetInfos = GameScreen.mapData.getTileSetInfos();
				for (int i = 0; i < tileSetInfos.length; ++i) {
					final int linkX = tileSetInfos[i].offsetX << 4;
					final int linkY = tileSetInfos[i].offsetY << 4;
					if (GameUtils.rectsIntersect(left, top, w, h, linkX, linkY, 16, 16)) {
						GameScreen.collisionBounds[0] = (short)(linkY - 2);
						GameScreen.collisionBounds[1] = (short)(linkY + 16 + 1);
						GameScreen.collisionBounds[2] = (short)(linkX - 1);
						GameScreen.collisionBounds[3] = (short)(linkX + 16 + 2);
						if (isPlayer) {
							final String path = tileSetInfos[i].path;
							if (!GameScreen.tileScriptPath.equals(path) || GameScreen.tileScript == null) {
								GameScreen.tileScript = Gfx.loadScript(path, GameCanvas.mapScene);
								GameScreen.tileScriptPath = path;
							}
							GameScreen.tileScriptLabel = "main";
							GameScreen.tileScriptPending = true;
						}
						return false;
					}
				}
			}
			for (int size = GameScreen.scriptTiles.size(), j = 0; j < size; j += 4) {
				final int tileX = ((Integer)GameScreen.scriptTiles.elementAt(j + 1)).intValue() << 4;
				final int tileY = ((Integer)GameScreen.scriptTiles.elementAt(j + 2)).intValue() << 4;
				if (GameUtils.rectsIntersect(left, top, w, h, tileX, tileY, 16, 16)) {
					GameScreen.collisionBounds[0] = (short)(tileY - 2);
					GameScreen.collisionBounds[1] = (short)(tileY + 16 + 1);
					GameScreen.collisionBounds[2] = (short)(tileX - 1);
					GameScreen.collisionBounds[3] = (short)(tileX + 16 + 2);
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private static boolean checkCollisionWithList(final boolean record, final int left, final int top, final int w, final int h, final Vector list, final boolean b2) {
		for (int size = list.size(), i = size - 1; i >= 0; --i) {
			final MotionController motionController;
			if ((motionController = (MotionController)list.elementAt(i)).active) {
				final short x = motionController.x;
				final short y = motionController.y;
				if (!motionController.useFixedZ || motionController.fixedZ != 0) {
					if (motionController.kind != 6 && motionController.kind != 2) {
						if (GameUtils.rectsIntersect(left, top, w, h, x - motionController.width / 2, y - motionController.height, motionController.width, motionController.height)) {
							if (record) {
								GameScreen.lastBlockingSprite = motionController;
							}
							GameScreen.collisionBounds[0] = (short)(motionController.y - motionController.height - 3);
							GameScreen.collisionBounds[1] = (short)(motionController.y + 2);
							GameScreen.collisionBounds[2] = (short)(motionController.x - motionController.width / 2 - 1);
							GameScreen.collisionBounds[3] = (short)(motionController.x + motionController.width / 2 + 2);
							return false;
						}
					}
					else {
						int boxIndex = 0;
						int selectable = 1;
						short[] collisionBox;
						while ((collisionBox = motionController.sprite.getCollisionBox(boxIndex)) != null) {
							boxIndex++;
							if (GameUtils.rectsIntersect(motionController.x + collisionBox[0], motionController.y + collisionBox[1], collisionBox[2], collisionBox[3], left, top, w, h)) {
								// 特殊物品只有第二个碰撞框算作选中
								if (motionController.kind == 2 && ((Item)motionController).objType == Item.SPECIAL_TYPE) {
									selectable = 0;
									if (boxIndex < 2) {
										continue;
									}
									if (boxIndex == 2) {
										selectable = 1;
									}
								}
								if (selectable != 0 && record) {
									GameScreen.lastBlockingSprite = motionController;
								}
								GameScreen.collisionBounds[0] = (short)(motionController.y + collisionBox[1] - 2);
								GameScreen.collisionBounds[1] = (short)(motionController.y + collisionBox[1] + collisionBox[3] + 2);
								GameScreen.collisionBounds[2] = (short)(motionController.x + collisionBox[0] - 1);
								GameScreen.collisionBounds[3] = (short)(motionController.x + collisionBox[0] + collisionBox[2] + 2);
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}
	
	// 坐标在边界外时记录边界并返回 true
	private static boolean isOutOfBounds(final int x, final int y) {
		if (x >= GameScreen.boundsLeft && x < GameScreen.boundsRight && y >= GameScreen.boundsTop && y < GameScreen.boundsBottom) {
			return false;
		}
		GameScreen.collisionBounds[0] = (short)(GameScreen.boundsBottom - 1);
		GameScreen.collisionBounds[1] = GameScreen.boundsTop;
		GameScreen.collisionBounds[2] = GameScreen.boundsRight;
		GameScreen.collisionBounds[3] = GameScreen.boundsLeft;
		return true;
	}

	// 坐标所在格子可以通行时返回 true
	private static boolean isTileWalkable(final int x, final int y) {
		if (x >= GameScreen.boundsLeft && x < GameScreen.boundsRight && y >= GameScreen.boundsTop && y < GameScreen.boundsBottom) {
			final int col = x / 16;
			final int row = y / 16;
			boolean walkable;
			if (col >= 0 && col < GameScreen.mapData.getMapCols() && row >= 0 && row < GameScreen.mapData.getMapRows()) {
				walkable = true;
				for (int layerCount = GameScreen.mapData.getLayerCount(), i = 0; i < layerCount; ++i) {
					final TileFrame tile;
					if ((tile = GameScreen.mapData.getTile(i, col, row)) != null && !tile.isPassable()) {
						GameScreen.collisionBounds[0] = (short)((row << 4) - 1);
						GameScreen.collisionBounds[1] = (short)(row + 1 << 4);
						GameScreen.collisionBounds[2] = (short)(col << 4);
						GameScreen.collisionBounds[3] = (short)(col + 1 << 4);
						walkable = false;
						break;
					}
				}
			}
			else {
				walkable = false;
			}
			return walkable;
		}
		GameScreen.collisionBounds[0] = (short)(GameScreen.boundsBottom - 1);
		GameScreen.collisionBounds[1] = GameScreen.boundsTop;
		GameScreen.collisionBounds[2] = GameScreen.boundsRight;
		GameScreen.collisionBounds[3] = GameScreen.boundsLeft;
		return false;
	}
	
	public static boolean collidesWith(final MotionController a, final MotionController b) {
		return GameUtils.rectsIntersect(a.x - a.width / 2, a.y - a.height, a.width, a.height, b.x - b.width / 2, b.y - b.height, b.width, b.height);
	}
	
	private boolean pickUpNearbyItems(final boolean collect) {
		final int count;
		if ((count = GameScreen.floatingTexts.size()) > 0) {
			final String last;
			if (((last = (String)GameScreen.floatingTexts.elementAt(count - 1)).equals("装备背包已满") || last.equals("道具背包已满") || last.equals("消耗背包已满") || last.equals("任务背包已满"))) {
				return false;
			}
		}
		for (int i = GameScreen.itemList.size() - 1; i >= 0; --i) {
			final Item2 item = (Item2)GameScreen.itemList.elementAt(i);
			if (GameUtils.rectsIntersect(GameScreen.player.x - GameScreen.player.width / 2, GameScreen.player.y - GameScreen.player.height, GameScreen.player.width, GameScreen.player.height, item.x, item.y, item.width, item.height)) {
				if (item.category == Item2.CAT_CONSUME && item.subCategory != 0) {
					Item2.useItem(GameScreen.player, item);
					removeSprite(item);
					if (item.subCategory == Item2.CONSUME_GOLD) {
						addScriptEntry(new StringBuffer().append("获得:").append(item.name).toString(), 16695040, 11687424, 16702061, 13017210);
					}
					else {
						addScriptEntry(new StringBuffer().append("恢复:").append(item.name).toString(), 16777215, 5069915, 16777215, 10068641);
					}
				}
				else if (collect) {
					final String fullMessage;
					if ((fullMessage = Item2.getFullMessage(item.category)) != null) {
						addScriptName(fullMessage);
						GameCanvas.showDialogTip(fullMessage, 2000, 200);
					}
					else {
						Item2.addToBag(item);
						removeSprite(item);
						final byte category = item.category;
						if (this.waitingForItem && category == this.questItemCategory && this.questActor != null) {
							this.questActor.jump("main");
							this.questActor = null;
							this.waitingForItem = false;
						}
						progressWithItem(item, true);
						addScriptEntry(new StringBuffer().append("获得:").append(item.name).toString(), 2424320, 0, 2424320, 0);
					}
				}
			}
		}
		return false;
	}

	public static void addScriptEntry(String text, int color, int outline, int olderColor, int olderOutline) {
		floatingTexts.addElement(text);
		final byte[] oldTimers = textTimers;
		final int[][] oldColors = textColors;
		textColors = new int[floatingTexts.size()][4];
		textTimers = new byte[floatingTexts.size()];
		System.arraycopy(oldTimers, 0, textTimers, 0, oldTimers.length);
		System.arraycopy(oldColors, 0, textColors, 0, oldColors.length);
		textTimers[textTimers.length - 1] = (byte) floatingTexts.size();
		textColors[textColors.length - 1][0] = color;
		textColors[textColors.length - 1][1] = outline;
		textColors[textColors.length - 1][2] = olderColor;
		textColors[textColors.length - 1][3] = olderOutline;
	}

	private static void addScriptName(String text) {
		addScriptEntry(text, -1, -1, -1, -1);
	}

	private static int applyTimedSkills() {
		int knockback = 0;
		if (buffPairs != null) {
			for (int i = 0; i < buffPairs.length; ++i) {
				Effect effect = (Effect) buffPairs[i][1];
				final SkillData skillData = (SkillData) buffPairs[i][0];
				if (skillData.cooldown <= 0 && GameUtils.randomBelow(1000) <= 10 * effect.chance) {
					final int effectId;
					if ((effectId = effect.auraSequence) != 0) {
						if (player.auraSprite == null) {
							player.setAuraSprite(Gfx.loadSprite(Effect.effectNames[6] + ".sprite", Effect.effectNames[6] + ".png"));
						}
						player.auraSprite.setSequence(effectId - 1);
						player.drawsTrail=true;
					}
					buffActive[i] = true;
					skillData.cooldown = skillData.cooldownTime;
					effect.remaining = effect.duration;
					for (int op = 0; op < effect.ops.length; ++op) {
						int factor = 0;
						switch (effect.ops[op][0]) {
							case 2: {
								if (effect.ops[op][1] == 1) {
									player.changeHp(player.getMaxHp() * effect.ops[op][2] / 100);
									break;
								}
								player.changeHp(player.getMaxHp() * effect.ops[op][2]);
								break;
							}
							case 3: {
								if (effect.ops[op][1] == 1) {
									factor = player.getAttack() * effect.ops[op][2] / 100;
								} else {
									factor = effect.ops[op][2];
								}
								player.bonus += factor;
								effect.attackDelta = (short) factor;
								break;
							}
							case 4: {
								if (effect.ops[op][1] == 1) {
									factor = player.defense * effect.ops[op][2] / 100;
								} else {
									factor = effect.ops[op][2];
								}
								player.magicDef += factor;
								effect.defenseDelta = (short) factor;
								break;
							}
							case 5: {
								if (effect.ops[op][1] == 1) {
									factor = player.getAgility() * effect.ops[op][2] / 100;
								} else {
									factor = effect.ops[op][2];
								}
								player.spdBonus += factor;
								effect.speedDelta = (short) factor;
								break;
							}
							case 10: {
								effect.stunFlag = 1;
								player.magBonus=effect.stunFlag;
								break;
							}
							case 6: {
								knockback = effect.ops[op][2] * 12;
								break;
							}
						}
					}
				}
			}
		}
		return knockback;
	}

	public static void queueSkill(final SkillData sd) {
		if (sd.slot == 2 && sd.level > 0) {
			int targetSlot = -1;
			if (buffPairs != null) {
				for (int i = 0; i < buffPairs.length; ++i) {
					if (((SkillData) buffPairs[i][0]).kind == sd.kind) {
						targetSlot = i;
						break;
					}
				}
			} else {
				buffPairs = new Object[1][2];
				buffActive = new boolean[1];
				targetSlot = 0;
			}
			if (targetSlot == -1) {
				final Object[][] oldBuffs = buffPairs;
				final boolean[] oldActive = buffActive;
				buffPairs = new Object[oldBuffs.length + 1][2];
				buffActive = new boolean[buffPairs.length];
				System.arraycopy(oldBuffs, 0, buffPairs, 0, oldBuffs.length);
				System.arraycopy(oldActive, 0, buffActive, 0, oldBuffs.length);
				targetSlot = buffPairs.length - 1;
			}
			if (buffPairs[targetSlot][1] == null) {
				final Effect effect = new Effect(null, player);
				effect.setSkill(sd);
				buffPairs[targetSlot][0] = sd;
				buffPairs[targetSlot][1] = effect;
				buffActive[targetSlot] = false;
			} else {
				buffPairs[targetSlot][0] = sd;
				((Effect) buffPairs[targetSlot][1]).setSkill(sd);
			}
		}
	}

	private void processPendingAction() {
		final int[] ft = frontTileOf(player);
		if (checkTrigger(ft[0], ft[1])) {
			player.resumeIdle(false);
			return;
		}
		if (lastBlockingSprite != null) {
			if (lastBlockingSprite.kind == 2) {
				final Item box = (Item) lastBlockingSprite;
				if (box.label != null && !box.label.equals("")) {
					boxScript = Gfx.loadScript(box.label, this);
					if (boxScript != null) {
						inputMode = 0;
						boxId = box.typeId;
						System.out.println("----------------     " + boxId);
						boxScript.jump("main");
						lastBlockingSprite = null;
						player.resumeIdle(false);
						return;
					}
				}
				lastBlockingSprite = null;
			} else {
				if (lastBlockingSprite.kind == 1) {
					final MapCharacter npc;
					if (!(npc = (MapCharacter) lastBlockingSprite).giveUpWhenStuck) {
						touchedNpcId = npc.typeId;
						String script = "touch";
						if (npc.touchScript == null) {
							if (npc.label != null && !npc.label.equals("")) {
								npc.touchScript = Gfx.loadScript(npc.label, npc.screen);
							}
						}
						boolean started = false;
						if (npc.touchScript != null) {
							npc.touchScript.jump(script);
							started = true;
						}
						if (started) {
							inputMode = 0;
							currentDialog = (MapCharacter) lastBlockingSprite;
							lastBlockingSprite = null;
							player.resumeIdle(false);
							return;
						}
					}
				}
				lastBlockingSprite = null;
			}
		}
	}

	private static int[] frontTileOf(final Enemy p) {
		final int[] ft = new int[2];
		switch (p.direction) {
			case 0: {
				ft[0] = p.x;
				ft[1] = p.y - p.stepY;
				break;
			}
			case 1: {
				ft[0] = p.x;
				ft[1] = p.y + p.stepY;
				break;
			}
			case 2: {
				ft[0] = p.x - p.stepX;
				ft[1] = p.y;
				break;
			}
			case 3: {
				ft[0] = p.x + p.stepX;
				ft[1] = p.y;
				break;
			}
		}
		return ft;
	}

	public final void moveActor(final MapCharacter mover, final int dx, final int dy) {
		byte kind = mover.kind;
		short posX = mover.x;
		short posY = mover.y;
		final short width = mover.width;
		final short height = mover.height;
		final short halfWidth = (short) (width / 2);
		final short top = (short) (posY - height);
		int movedSoFar = 0;
		mover.moving = true;
		if (dx != 0) {
			while (movedSoFar < Math.abs(dx)) {
				int stepDistance = Math.min(Math.abs(dx) - movedSoFar, 4);
				final int horizontalDirection = (dx > 0) ? 0 : 1;
				boolean canMove = false;
				// shrink the step until the move is free
				while (!canMove && stepDistance > 0) {
					canMove = checkMoveCollision(posX - halfWidth + ((horizontalDirection != 0) ? (-stepDistance) : stepDistance), top, width, height, kind, mover);
					if (!canMove) {
						--stepDistance;
					}
				}
				if (!canMove) {
					mover.moving = false;
					mover.slideDirection = -1;
					break;
				}
				final int distAheadX = stepDistance + halfWidth;
				final int edgeX = posX + ((horizontalDirection != 0) ? (-distAheadX) : distAheadX);

				if (kind == 5 && ((Enemy) mover).faction == 3 && ((Enemy) mover).variant == 1) {
					if (isOutOfBounds(edgeX, top)) {
						mover.moving = false;
					} else if (isOutOfBounds(edgeX, posY)) {
						mover.moving = false;
					}
					if (!mover.moving) {
						mover.slideDirection = -1;
						break;
					}
				} else {
					boolean upperBlocked = true;
					boolean lowerBlocked = true;
					if (!isTileWalkable(edgeX, top - mover.stepY)) {
						mover.moving = false;
						upperBlocked = false;
					}
					if (!isTileWalkable(edgeX, posY + mover.stepY)) {
						mover.moving = false;
						lowerBlocked = false;
					}
					if (isTileWalkable(edgeX, posY - height / 2)) {
						mover.moving = true;
					} else {
						mover.moving = false;
					}
					if (!mover.moving) {
						if (upperBlocked) {
							mover.slideDirection = 0;
							break;
						} else if (lowerBlocked) {
							mover.slideDirection = 1;
							break;
						} else {
							mover.slideDirection = -1;
							break;
						}
					}
				}
				if (mover.moving) {
					posX += (short) ((horizontalDirection != 0) ? (-stepDistance) : stepDistance);
					movedSoFar += Math.abs(stepDistance);
				}
			}
		}
		if (dy != 0) {
			movedSoFar = 0;
			while (movedSoFar < Math.abs(dy)) {
				int stepDistance = Math.min(Math.abs(dy) - movedSoFar, 4);
				final int verticalDirection = (dy > 0) ? 0 : 1;
				boolean canMove = false;
				while (!canMove && stepDistance > 0) {
					canMove = checkMoveCollision(posX - halfWidth, posY - height + ((verticalDirection != 0) ? (-stepDistance) : stepDistance), width, height, kind, null);
					if (!canMove) {
						--stepDistance;
					}
				}
				if (!canMove) {
					mover.moving = false;
					mover.slideDirection = -1;
					break;
				}

				if (kind == 5 && ((Enemy) mover).faction == 3 && ((Enemy) mover).variant == 1) {
					if (isOutOfBounds(posX - halfWidth,
							posY + ((verticalDirection != 0) ? (-stepDistance - height) : stepDistance))) {
						mover.moving = false;
					} else if (isOutOfBounds(posX + halfWidth - 1,
							posY + ((verticalDirection != 0) ? (-stepDistance - height) : stepDistance))) {
						mover.moving = false;
					}
					if (!mover.moving) {
						mover.slideDirection = -1;
						break;
					}
				} else {
					boolean leftBlocked = true;
					boolean rightBlocked = true;
					if (!isTileWalkable(posX - halfWidth - mover.stepX,
							posY + ((verticalDirection != 0) ? (-stepDistance - height) : stepDistance))) {
						mover.moving = false;
						leftBlocked = false;
					}
					if (!isTileWalkable(posX + halfWidth + mover.stepX,
							posY + ((verticalDirection != 0) ? (-stepDistance - height) : stepDistance))) {
						mover.moving = false;
						rightBlocked = false;
					}
					if (isTileWalkable(posX, posY + ((verticalDirection != 0) ? (-stepDistance - height) : stepDistance))) {
						mover.moving = true;
					} else {
						mover.moving = false;
					}
					if (!mover.moving) {
						if (leftBlocked) {
							mover.slideDirection = 2;
							break;
						} else if (rightBlocked) {
							mover.slideDirection = 3;
							break;
						} else {
							mover.slideDirection = -1;
							break;
						}
					}
				}
				if (mover.moving) {
					posY += (short) ((verticalDirection != 0) ? (-stepDistance) : stepDistance);
					movedSoFar += Math.abs(stepDistance);
				}
			}
		}
		mover.setPosition(posX, posY);
		if (mover.kind == 3 && mover.action != 2 && mover.action != 3) {
			final int[] ft = frontTileOf(player);
			if (checkTrigger(posX, posY) || checkTrigger(ft[0], ft[1])) {
				player.resumeIdle(true);
			}
		}
	}

	private boolean checkTrigger(final int x, final int y) {
		if (tileScriptPending && tileScript != null) {
			tileScriptPending = false;
			inputMode = 0;
			tileScript.jump(tileScriptLabel);
			return true;
		}
		if (inputMode != 0) {
			final int size = scriptTiles.size();
			// entries come in groups of four: script name, tile x, tile y, label
			for (int i = 0; i < size; i += 4) {
				final int boxX = (int) (scriptTiles.elementAt(i + 1)) << 4;
				final int boxY = (int) (scriptTiles.elementAt(i + 2)) << 4;
				if (GameUtils.rectsIntersect(x - player.width / 2, y - player.height, player.width, player.height, boxX, boxY, 16, 16)) {
					final String name = (String) scriptTiles.elementAt(i);
					if (!tileScriptPath.equals(name) || tileScript == null) {
						tileScript = Gfx.loadScript(name, this);
						tileScriptPath = name;
					}
					if (tileScript != null) {
						inputMode = 0;
						tileScript.jump((String) scriptTiles.elementAt(i + 3));
					}
					return true;
				}
			}
		}
		return false;
	}

	public final void handleInput() {
		if (state != 1)
			return;
		switch (inputMode) {
			case 1: {
				if (!copyMode)
					return;
				if (worldMapOpen) {
					handleWorldMapKeys();
					return;
				}
				if (GameScreen.player.hp <= 0 || GameScreen.player.action == 3 || GameScreen.player.action == 7
						|| GameScreen.player.action == 4 || currentDialog != null)
					return;
				if (copyResult != null && copyResult.visible) {
					final MonsterData mon;
					if ((mon = copyResult).finished) {
						if (mon.page == 0) {
							if (BitFlags.testAndClear(131136)) {
								mon.barPositions = new int[3];
								mon.barDelays = new int[3];
								mon.barSteps = new int[3];
								for (int i = 0; i < mon.barPositions.length; ++i) {
									mon.barPositions[i] = GameCanvas.width;
									mon.barDelays[i] = i * 5;
									mon.barSteps[i] = 5;
								}
								mon.expReward = mon.rating * 10 / 10 * Item2.baseRate;
								mon.coinReward = mon.rating * 10 / 500 * Item2.unitFactor;
								mon.coinReward = Math.min(10000, mon.coinReward);
								final String[] parts = GameUtils.splitString(mon.rankRewards[mon.rank], ',');
								final int itemId = Integer.parseInt(parts[GameUtils.randomBelow(100) * parts.length / 100]);
								if (Item2.getFullMessage(Item2.CAT_PROP) == null) {
									mon.rewardItem = new Item2();
									mon.rewardItem.loadChest(itemId);
									Item2.addToBag(mon.rewardItem);
								} else {
									GameCanvas.showDialogTip("\u9053\u5177\u80cc\u5305\u5df2\u6ee1", 2000, 200);
								}
								GameScreen.player.addExp(mon.expReward);
								Item2.addCoins(mon.coinReward);
								mon.page = 1;
								mon.finished = false;
								break;
							}
						} else if (mon.page == 1 && BitFlags.testAndClear(131136)) {
							mon.visible = false;
							final byte rank = mon.rank;
							for (int size = GameScreen.missionList.size(), j = 0; j < size; ++j) {
								final InfoEntry mission;
								if ((mission = (InfoEntry) GameScreen.missionList.elementAt(j)).requiredRank != -1) {
									if (mon.copyId == mission.copyId) {
										if (rank >= mission.requiredRank) {
											mission.completed = true;
											mission.requiredRank = -1;
											showMissionNotice(mission);
										}
									}
								}
							}
							mon.panelImage = null;
							mon.rankSprite = null;
							mon.canvas.image = null;
							if (GameScreen.activeHolder != null) {
								GameScreen.activeHolder.consumed = true;
							}
						}
						return;
					}
					return;
				}
				if (teachKeys != null) {
					final int count = teachKeys.size();

					int index;
					for (index = count - 1; index >= 0; --index) {
						final int keyMask = (int) (teachKeys.elementAt(index));
						if ((BitFlags.bits & keyMask) == 0)
							continue;
						if (cancelFlag) {
							teachKeys.removeElementAt(index);
						} else {
							if (teachScript != null) {
								teachScript.consumed = true;
								teachScript = null;
							}
							teachKeys = null;
							GameScreen.markSprite = null;
							GameScreen.copyMode = resumeFlag;
						}
						break;
					}

					if (cancelFlag && teachKeys.size() == 0) {
						if (teachScript != null) {
							teachScript.consumed = true;
							teachScript = null;
						}
						teachKeys = null;
					}
				}
				if (!BitFlags.testAndClear(2048)) {
					if (BitFlags.testAndClear(4096)) {
						runAction(4);
					} else if (BitFlags.testAndClear(256)) {
						runAction(1);
					} else if (BitFlags.testAndClear(1024)) {
						runAction(2);
					} else if (BitFlags.testAndClear(16)) {
						runAction(0);
					} else if (BitFlags.testAndClear(2)) {
						runAction(3);
					} else if (BitFlags.testAndClear(4)) {
						// cycle through the five actions
						if (canAttack && !GameScreen.player.stopped) {
							runAction(cycleSlot);
							cycleSlot = ++cycleSlot % 5;
						}
					} else if (BitFlags.testAndClear(262144)) {
						GameCanvas.showBagScene();
						GameScreen.player.resumeIdle(false);
					} else if (BitFlags.testAndClear(524288)) {
						GameScreen.player.resumeIdle(false);
					}
				}
				if (BitFlags.isSet(131136)) {
					pickUpNearbyItems(true);
					if (!canAttack || GameScreen.player.stopped)
						return;
					if (GameScreen.player.action == 2) {
						GameScreen.player.animFrame = (byte) GameScreen.player.sprite.getFrame();
					} else {
						GameScreen.player.animFrame = 0;
					}
					GameScreen.player.action = 2;
				} else if (BitFlags.isSet(32800)) {
					GameScreen.player.direction = 2;
					GameScreen.player.action = 1;
					processPendingAction();
					pickUpNearbyItems(false);
				} else if (BitFlags.isSet(65664)) {
					GameScreen.player.direction = 3;
					GameScreen.player.action = 1;
					processPendingAction();
					pickUpNearbyItems(false);
				} else if (BitFlags.isSet(8200)) {
					GameScreen.player.direction = 0;
					GameScreen.player.action = 1;
					processPendingAction();
					pickUpNearbyItems(false);
				} else if (BitFlags.isSet(16896)) {
					GameScreen.player.direction = 1;
					GameScreen.player.action = 1;
					processPendingAction();
					pickUpNearbyItems(false);
				} else {
					BitFlags.bits = 0;
					GameScreen.player.resumeIdle(false);
				}
				// mark the hero's cell on the minimap and restore the one it left
				if (minimapGrid != null) {
					final short newGX = (short) (GameScreen.player.x / 16);
					final short newGY = (short) (GameScreen.player.y / 16);
					if (newGX != heroGridX || newGY != heroGridY) {
						if (heroGridX < minimapGrid.length && heroGridY < minimapGrid[heroGridX].length) {
							minimapGrid[heroGridX][heroGridY] = savedCellValue;
						}
						heroGridX = newGX;
						heroGridY = newGY;
						if (newGX < minimapGrid.length && newGY < minimapGrid[newGX].length) {
							savedCellValue = minimapGrid[newGX][newGY];
							minimapGrid[newGX][newGY] = 3;
						}
					}
				}
				return;
			}
			default:
				return;
		}
	}

	public final boolean handleObject(int objectType, int layer, int x, int y,
			String propData, int propCount) {

		String args[] = GameUtils.splitString(propData, ',');
		System.out.println("objectID   =" + objectType);

		switch (objectType) {

			case 6: {
				if (!propData.equals("")) {
					System.out.println("obj   " + propData);
					MotionController obj = new MotionController(this);
					obj.setPosition(x, y);
					obj.sprite = Gfx.loadSprite(args[0], args[1]);
					obj.sprite.setSequence(layer);

					if (propCount >> 24 == 1) {
						obj.useFixedZ = true;
						obj.fixedZ = 0;
					}

					obj.kind = 6;
					trackImageId(obj.sprite.imageId);
					mapObjects.addElement(obj);
					effectsDirty = true;
				} else {
					System.out.println("地图添加OBJ的ID错误");
				}
				break;
			}

			case 3:
			case 8: {
				System.out.println("TYPE_COLLECTION =8");
				Item item = new Item(this, 0);

				if (objectType == 3) {
					item.objType = Item.BOX_TYPE;
					item.sprite = Gfx.loadSprite(Item.spritePaths[layer],
							Item.pngPaths[layer]);
					item.payload = new byte[args.length];
					for (int j = 0; j < args.length; ++j) {
						item.payload[j] = (byte) Integer.parseInt(args[j]);
					}
					item.count = 1000;
				} else {
					item.objType = Item.EXTRA_TYPE; // 额外objType

					if (npcDatabase == null) {
						npcDatabase = GameUtils
								.loadTable("/gamedb/npc.db");
					}

					String rawFields[] = args;
					args = GameUtils.getTableRow(npcDatabase, propData);
					item.sprite = Gfx.loadSprite(args[1], args[2]);

					String values[] = GameUtils.splitString(args[4], ',');
					item.payload = new byte[values.length];
					for (int i = 0; i < values.length; ++i) {
						item.payload[i] = (byte) Integer.parseInt(values[i]);
					}

					values =GameUtils.splitString(args[5], ',');
					item.values = new short[values.length];
					for (int i = 0; i < values.length; ++i) {
						item.values[i] = (short) Integer.parseInt(values[i]);
					}

					Integer.parseInt(args[6]);
					item.count = ((short) Integer.parseInt(args[7]));
					Integer.parseInt(args[8]);
					args = rawFields;
				}

				item.setPosition(x, y);

				short bounds[] = item.sprite.getFrameBounds();
				item.width = bounds[2];
				item.height = bounds[3];
				item.setAction(0);
				// the item only appears with a chance of type out of 1000
				if (item.count >= GameUtils.randomBelow(1000)) {
					addItem(item);
				}

				break;
			}

			case 4: {
				this.addLinkPoint(y, x);
				break;
			}

			case 2: {
				if (!loadMapEnemies) {
					return true;
				}
				int tileX = x / 16;
				int tileY = y / 16;
				Enemy enemy = new Enemy(this);
				enemy.loadEnemy(Integer.parseInt(args[GameUtils.randomBelow(args.length)]));

				enemy.homeX = (short) ((tileX << 4) + 8);
				enemy.homeY = (short) (tileY + 1 << 4);
				enemy.setPosition(enemy.homeX, enemy.homeY);
				enemy.setSpeed(4, 4);
				enemy.width = 1;
				enemy.action = 6;
				enemy.setEmergeSprite(Gfx.loadSprite("/cxdh.sprite", "/cxdh.png"));
				enemy.active = true;
				addEnemy(enemy);
				break;
			}
		}

		return true;
	}

	private void handleEvent(Actor actor, String handler) {
		if (handler.equals("3_alwaysMove")) {
				actor.readBoolean();
				return;
		}
		if (handler.equals("3_setShort")) {
			int slot = actor.readInt();
			int skill = actor.readInt();
			setAction(slot, 2, skill);
			return;
		}
		if (handler.equals("3_toWorldMap")) {
			this.worldMapScript = Gfx.loadScript(actor.readString(), this);
			if (this.menuLabels == null) {
				this.menuLabels = new String[18];
				this.menuLabels[0] = "摩根";
				this.menuLabels[1] = "暮色森林";
				this.menuLabels[2] = "博卡矿井";
				this.menuLabels[3] = "菲斯特";
				this.menuLabels[4] = "菲斯特海岸";
				this.menuLabels[5] = "幽暗森林";
				this.menuLabels[6] = "精灵村庄";
				this.menuLabels[7] = "菲斯特海岸深处";
				this.menuLabels[8] = "精灵圣地";
				this.menuLabels[9] = "拉米亚";
				this.menuLabels[10] = "旧城区";
				this.menuLabels[11] = "博拉古堡";
				this.menuLabels[12] = "冈朵山脉营地";
				this.menuLabels[13] = "主战场";
				this.menuLabels[14] = "兽人营地";
				this.menuLabels[15] = "麦斯特";
				this.menuLabels[16] = "路西法巢穴";
				this.menuLabels[17] = "黑暗深渊";
			}
			this.menuZoom = 1;
			this.menuMode = 0;
			GameMenuPanel.cursorPos[0] = mapPointX[this.menuCursor];
			GameMenuPanel.cursorPos[1] = mapPointY[this.menuCursor];
			this.infoText = null;
			this.worldMapOpen = true;
			return;
		}
		if (handler.equals("3_getWorldSelect")){
			actor.setResult(menuCursor);
			return;
		}
		if (handler.equals("3_getHardSelect")){
			actor.setResult(menuChoice);
			return;
		}
		if (handler.equals("3_setWorldSelect")){
			this.menuCursor=(short)actor.readInt();
			return;
		}
		if (handler.equals("3_setCurWorldMapDes")){
			this.infoText=actor.readString();
			return;
		}
		
		if (handler.equals("3_closeWorldMap")) {
				this.pageBackdrop= null;
				this.worldMapScript = null;
				this.menuMode = 0;
				this.infoText = null;
				this.worldMapOpen = false;
				return;
			}
		if (handler.equals("3_setWorldMapType")) {
			int visible = actor.readInt();
			int point = actor.readInt();
			worldMapPoints[point][1] = (byte)visible;
			return;
		}

		if (handler.equals("3_initCopyDate")) {
			int copyId =  actor.readInt();
			this.copyResult = new MonsterData(owner, copyId);
			return;
		}
		if (handler.equals("3_toCopyView")) {
			if (this.copyResult!=null) {
				player.resumeIdle(true);
				currentSkill = null;
				player.skillSprite = null;
				copyMode  = true;
				this.copyResult.kills *= this.copyResult.killFactor;
				this.copyResult.bestCombo *= this.copyResult.comboFactor;
				this.copyResult.hitsTaken *= this.copyResult.hitFactor;
				this.copyResult.score /= 10;
				this.copyResult.rating = this.copyResult.kills+
								this.copyResult.bestCombo-this.copyResult.hitsTaken+
								this.copyResult.score;
				if(this.copyResult.rating<0) {
					this.copyResult.rating = 0;
				}
				// pick the highest rank whose threshold the score reaches
				for (byte rank = (byte) (this.copyResult.rankThresholds.length - 1); rank >= 0; --rank) {
                    if (this.copyResult.rating >= Integer.parseInt(this.copyResult.rankThresholds[rank])) {
                         this.copyResult.rank  = rank;
                        break;
                    }
                }
				this.copyResult.rankSprite = Gfx.loadSprite("/ui/pjtx.sprite", "/ui/pjtx.png");
				GameMenuPanel.checkArchive(4, this.copyResult.rating);
				this.copyResult.visible = true;
			}
			activeHolder = actor;
			actor.consumed  = false;
			return;
		}
		if (handler.equals("3_toBuy")) {
			int pic = actor.readInt();
			int price = actor.readInt();
			int id = actor.readInt();
			
			GameCanvas.showNoteItem(id,price,pic);
			return;
		}
		if (handler.equals("3_toStore")) {
			GameCanvas.showNotePanel();
			return;
		}
		if (handler.equals("3_toStrengThen")) {
			int page = actor.readInt();
			GameCanvas.showNotePage(page);
			return;
		}
		if (handler.equals("3_addProp")) {
			int source = actor.readInt();
			int id = actor.readInt();
			final Item2 prop  = new Item2();
			if (source == 0){
			prop.loadChest(id);
			} else if (source == 1) {
				prop.loadFromDb(id);
			}
			Item2.addToBag(prop);
			return;
		}
		if (handler.equals("3_addStren")) {
			int gold = actor.readInt();
			Item2.addStones(gold);
			return;
		}
		if (handler.equals("3_getFighting")) {
			actor.setResult(player.getPowerScore());
			return;
		}
		if (handler.equals("3_getExMissionId")) {
			actor.setResult(findInfo(-1).id);
			return;
		}
		
		if (handler.equals("3_addArchivesPoint")) {
			int points = actor.readInt();
			GameMenuPanel.archivePoints+= points;
			return;
		}
		
		if (handler.equals("3_getArchivesPoint")) {
			actor.setResult(GameMenuPanel.archivePoints);
			return;
		}
		if (handler.equals("3_delArchivesPoint")) {
			int points = actor.readInt();
			GameMenuPanel.archivePoints -= points;
			return;
		}
		
		if (handler.equals("3_addChest")) {
			int id = actor.readInt();
            Item2 item = new Item2();
            item.loadChest(id);
            Item2.addToBag(item);
			return;
		}
		if (handler.equals("3_clearProp")) {
			for (int i = 0; i < Item2.quickSlots.length; ++i) {
                Item2.equipSlot(player, i, null, 0);
            }
            Item2.initBag();
			return;
		}
		
		if (handler.equals("3_getRoleType")) {
			actor.setResult(roleType);
			return;
		}
		if (handler.equals("3_getPropEquipType")) {
			actor.setResult(Item2.getEquipLevel(1));
			return;
		}
		
		if (handler.equals("3_setDrawMap")) {
			GameMenuPanel.redrawPending = actor.readBoolean();
			return;
		}
		if (handler.equals("3_openArchives")) {
			GameMenuPanel.archiveEnabled  = actor.readBoolean();
			return;
		}
		if (handler.equals("3_setArchives")) {
			int archive = actor.readInt();
			GameMenuPanel.completeArchive(archive);
			return;
		}
		if (handler.equals("3_addSkillNum")) {
			int count = actor.readInt();
			Enemy.levelUpCount += count;
			return;
		}
		if (handler.equals("3_setDemo")) {
			bossFlag = actor.readBoolean();
			return;
		}
		
		if (handler.equals("3_drawEffect")) {
			oneShotLoopLimit = actor.readInt();
			oneShotLoops = 0;
			oneShotY = actor.readInt();
			oneShotX = actor.readInt();
			int sequence = actor.readInt();
			String imagePath = actor.readString();
			String spritePath = actor.readString();
			oneShotActive = true;
			oneShotSprite = Gfx.loadSprite(spritePath,imagePath);
			oneShotSprite.setSequence(sequence);
			 
			activeHolder = actor;
			actor.consumed  = false;
			return;
		}

	}

	@Override
	public final void onEvent(Actor actor, String command) {
		System.out.println(">>>mapDraw callApi:" + command);

		if (command.startsWith("3_")) {
			handleEvent(actor, command);
			return;
		}
		
		else if (command.equals("changePlayerAction")) {
			int action = actor.readInt();
			player.animOffset = (byte)(action<<3);

			return;
		}
		else if (command.equals("addArrow")) {
			actor.readInt();
			int x = actor.readInt();
			int y = actor.readInt();

			setArrowPosition((x+1)<<4, (y<<4)+8);

			return;
		}
		else if (command.equals("addGoods")) {
			int id = actor.readInt();
			int y = actor.readInt();
			int x = actor.readInt();
			int type = actor.readInt();

			switch (type) {
			case 1:
				Item2 goods = Item2.create(id);
				goods.setPosition(x, y);

				goods.targetX = (short)x;
				goods.targetY = (short)y;

				addItem(goods);
				break;
			}

			return;
		}
		else if (command.equals("addArrowXY")) {
			int x = actor.readInt();
			int y = actor.readInt();

			setArrowPosition(x, y);

			return;
		}
		else if (command.equals("setNowCamera")) {
			boundsBottom = (short)(mapData.getCameraY() + GameCanvas.height);
			boundsRight = (short)(mapData.getCameraX() + GameCanvas.width);
			boundsTop = (short)mapData.getCameraY();
			boundsLeft = (short)mapData.getCameraX();

			return;
		}
		else if (command.equals("setOldCamera")) {
			boundsBottom = mapData.pixelHeight;
			boundsRight = mapData.pixelWidth;
			boundsTop = boundsLeft = 0;

			return;
		}
		else if (command.equals("addNpcSprite")) {
			String frame = actor.readString();
			String sprite = actor.readString();

			int id = actor.readInt();
			MapCharacter character = (MapCharacter)findById(id, npcList);

			if (character != null)
				character.shadowSprite = Gfx.loadSprite(sprite, frame);

			return;
		}
		else if (command.equals("bossCartoon")) {
			int cartoon = actor.readInt();

			int id = actor.readInt();
			Enemy boss = (Enemy)findById(id, enemyList);

			if (boss != null) {
				boss.action = (byte)cartoon;
				boss.subState = 0;
				actor.consumed =false;

				active = true;
				bossActive = true;
			}
			
			return;
		}
		else if (command.equals("getKillEnemy")) {
			actor.setResult(0);

			return;
		}
		else if (command.equals("getPlayerLevel")) {
			actor.setResult(player.level);

			return;
		}
		else if (command.equals("setPlayerLevel")) {
			int level = actor.readInt();
			player.growToLevel(level);

			return;
		}
		else if (command.equals("clearEnemy")) {
			int group = actor.readInt();

			int size = enemyList.size();

			for (int i = size-1; i >= 0; --i) {
				Enemy enemy = (Enemy)enemyList.elementAt(i);

				if (enemy.faction == group)
					enemyList.removeElementAt(i);
			}
			
			if (group == 2)
				effectList.removeAllElements();

			effectsDirty = true;

			return;
		}
		
		else if (command.equals("setBossAiLevel")) {
			int aiLevel = actor.readInt();
			
			bossAiLevel = (byte)aiLevel;
			targetFighter = null;

			return;
		}

		else if (command.equals("setBossState")) {
			int cartoon = actor.readInt();
			int aiState = actor.readInt();

			int id = actor.readInt();
			Enemy boss = (Enemy)findById(id, enemyList);

			if (boss != null) {
				boss.subState = (byte)aiState;
				boss.action = (byte)cartoon;
			}

			return;
		}

		else if (command.equals("setRunBoss")) {
			bossActive = actor.readBoolean();

			return;
		}
		
		else if (command.equals("playerChange")) {
			boolean change = actor.readBoolean();

			if (change == false) {
				Gfx.clearFrames(player.sprite.imageId);

				player.sprite.imageId = 0x51;

				int action = player.sprite.getSequence();
				player.setAction(8);
				player.setSwordSprite(Gfx.loadSprite("/sword.sprite", "sword2_0", false));
				player.setAction(action);
			}
			else
				player.sprite.imageId = 0;

			return;
		}
		
		else if (command.equals("setHintSite")) {
			arrowTargetY = (short)((actor.readInt() << 4) + 8);
			arrowTargetX = (short)((actor.readInt() << 4) + 8);

			arrowShown = true;
			arrowBlink = 20;

			return;
		}
		else if (command.equals("addMission")) {
			String note = actor.readString();
			String hint = actor.readString();
			String detail = actor.readString();
			String title = actor.readString();

			int id = actor.readInt();
			InfoEntry entry = findInfo(id);
			
			if (entry == null) {
				entry = new InfoEntry();
				entry.id = (byte)id;

				missionList.addElement(entry);

				System.out.println("添加任务---id" + id);
			}
			else
				System.out.println("更新任务---id" + id);

			entry.title = title;
			entry.detail = detail;
			entry.hint = hint;
			entry.note = note;

			return;
		}
		else if (command.equals("removeMission")) {
			int id = actor.readInt();

			int size = missionList.size();

			for (int i = 0; i < size; ++i) {
				InfoEntry entry = (InfoEntry)missionList.elementAt(i);

				if (entry.id == id) {
					if (entry.npcId != 0) {
						MapCharacter character = (MapCharacter)findById(entry.npcId, npcList);

						if (character != null)
							character.setTouchSprite(null);
					}

					missionList.removeElementAt(i);

					break;
				}
			}
			return;
		}
		else if (command.equals("missionIsOver")) {
			int id = actor.readInt();
			actor.returnBoolean(isMissionDone(id));

			return;
		}
		else if (command.equals("setMissionFinish")) {
			boolean done = actor.readBoolean();

			int id = actor.readInt();
			InfoEntry entry = findInfo(id);

			if (entry == null)
				System.out.println("任务已删除  " + id);
			else
				entry.completed = done;

			return;
		}
		else if (command.equals("setMissionLabel")) {
			String script = actor.readString();
			String labels = actor.readString();

			int id = actor.readInt();
			InfoEntry entry = findInfo(id);

			if (entry == null)
				System.out.println("任务已删除  " + id);
			else {
				entry.completed = false;

				String[] splitString = GameUtils.splitString(labels, '|');

				if (!"#".equals(splitString[0]))
					entry.title = splitString[0];

				if (!"#".equals(splitString[1]))
					entry.detail = splitString[1];

				if (!"#".equals(splitString[2]))
					entry.hint = splitString[2];

				if (!"#".equals(splitString[3]))
					entry.note = splitString[3];

				entry.killCount = 0;
				entry.itemCount = 0;

				entry.killIds = null;
				entry.itemIds = null;
				entry.killProgress = null;
				entry.killRequired = null;

				entry.itemProgress = null;
				entry.itemRequired = null;

				// '#' is followed by a one-digit count and that many six-digit entries, '@' by a single six-digit entry
				for (int i = 0; i < script.length(); ++i) {
					if (script.charAt(i) == '#') {
						int k = Integer.parseInt(script.substring(i+1, i+2));

						for (int j = 0; j < k; ++j) {
							int kind = Integer.parseInt(script.substring(i+2+j*6, i+5+j*6));
							int target = Integer.parseInt(script.substring(i+5+j*6, i+8+j*6));

							addKillGoal(entry, (byte)kind, target);
						}
					}
					else if (script.charAt(i) == '@') {
						int kind = Integer.parseInt(script.substring(i+1, i+4));
						int target = Integer.parseInt(script.substring(i+4, i+7));

						addItemGoal(entry, kind, target);
					}
				}
			}
			return;
		}
		else if (command.equals("addMissionEnemy")) {
			int count = actor.readInt();
			int type = actor.readInt();

			int id = actor.readInt();
			InfoEntry entry = findInfo(id);

			if (entry != null)
				addKillGoal(entry, (byte)type, count);

			return;
		}
		else if (command.equals("addMissionProp")) {
			int count = actor.readInt();
			int propId = actor.readInt();

			int id = actor.readInt();
			InfoEntry entry = findInfo(id);
			
			if (entry != null)
				addItemGoal(entry, propId, count);

			return;
		}
		else if (command.equals("addMissionArmEnemy")) { 
			int enemy = actor.readInt();

			int id = actor.readInt();
			InfoEntry entry = findInfo(id);
			
			if (entry != null)
				entry.targetId = (byte)enemy;

			return;
		}
		else if (command.equals("addMissionEvaluate")) {
			int evalA = actor.readInt();
			int evalB = actor.readInt();

			int id = actor.readInt();
			InfoEntry entry = findInfo(id);

			if (entry != null) {
				entry.requiredRank = (byte)evalA;
				entry.copyId = (byte)evalB;
			}
			return;
		}
		else if (command.equals("getMissionName")) {
			int id = actor.readInt();
			InfoEntry entry = findInfo(id);
			
			if (entry != null) {
				String name = entry.title;

				actor.reply.kind = 2;
				actor.reply.text = name;
			}
			return;
		}
		else if (command.equals("setMissionScript")) {
			String script = actor.readString();
			
			int id = actor.readInt();
			InfoEntry entry = findInfo(id);
			
			if (entry != null)
				entry.script = script;

			return;
		}
		else if (command.equals("setMissionNpc")) {
			int npcId = actor.readInt();

			int id = actor.readInt();
			InfoEntry entry = findInfo(id);

			if (entry != null) {
				MapCharacter character = (MapCharacter)findById(entry.npcId, npcList);

				if (character != null)
					character.setTouchSprite(null);

				entry.npcId = (byte)npcId;
			}
			return;
		}
		else if (command.equals("addMissionNpc")) {
			int visible = actor.readInt();
			int id = actor.readInt();

			if (visible >= 0) {
				setMissionNpc((short)id, (short)visible);

				return;
			}

			MapCharacter character = (MapCharacter)findById(id, npcList);

			if (character != null)
				character.setTouchSprite(null);

			removeMissionNpc(id);
			return;
		}
		else if (command.equals("addPlayerAttribute")) {
			int attribute = actor.readInt();
			player.bonusStat += (short)attribute;

			return;
		}
		else if (command.equals("addFire")) {
			String script = actor.readString();
			actor.readInt();
			actor.readInt();

			int length = script.length();
			fireData = new byte[length / 2];

			for (int i = 0; i < length; i += 2) {
				if (script.substring(i, i+1).equals("+"))
					fireData[i / 2] = (byte)(GameUtils.randomInRange(2, 4) * 10 + GameUtils.randomInRange(1, 5));
				else
					fireData[i / 2] = (byte)Integer.parseInt(script.substring(i, i+2));
			}

			fireIndex = 0;
			fireCountdown = 10;
			return;
		}
		else if (command.equals("setIsSave")) {
			GameMenuPanel.saveEnabled = actor.readBoolean();

			return;
		}
		else if (command.equals("getIsSave")) {
			actor.returnBoolean(GameMenuPanel.saveEnabled);

			return;
		}
		
		else if (command.equals("setCamera")) {
			boundsBottom = (short)(actor.readInt() << 4);
			boundsRight = (short)(actor.readInt() << 4);
			boundsTop = (short)(actor.readInt() << 4);
			boundsLeft = (short)(actor.readInt() << 4);

			return;
		}
		else if (command.equals("setShowAreaNoBlack")) {
			paused = false;

			applyAreaCamera(actor);

			return;
		}
		else if (command.equals("setShowArea")) {
			paused = true;

			applyAreaCamera(actor);

			return;
		}
		else if (command.equals("backShowArea")) {
			paused = false;

			areaBottom = boundsBottom = GameScreen.mapData.pixelHeight;
			areaRight = boundsRight = GameScreen.mapData.pixelWidth;
			areaTop = boundsTop = areaLeft = boundsLeft = 0;

			return;
		}
		else if (command.equals("setCanAttack")) {
			canAttack = actor.readBoolean();

			return;
		}
		else if (command.equals("searchWay")) {
			int action = actor.readInt();
			int homeY = actor.readInt();
			int homeX = actor.readInt();
			int npcId = actor.readInt();

			MapCharacter npc = null;

			if (npcId == 0)
				npc = player;
			else
				npc = (MapCharacter)findById(npcId, npcList);

			if (npc != null) {
				npc.headingToTarget = true;

				npc.setTarget(homeX, homeY);

				npc.action = 40;
				npc.idleAction = (byte)action;

				actor.consumed = false;

				activeHolder = actor;
			}

			return;
		}
		else if (command.equals("setNpcLayout")) {
			int layout = actor.readInt();
			int npcId = actor.readInt();

			if (npcId != 0) {
				MapCharacter npc = (MapCharacter)findById(npcId, npcList);

				if (npc != null) {
					npc.useFixedZ = true;
					npc.fixedZ = (short)layout;
				}
			}
			else {
				player.useFixedZ = true;
				player.fixedZ = (short)layout;
			}
	
			return;
		}
		else if (command.equals("resetNpcLayout")) {
			int npcId = actor.readInt();

			if (npcId != 0) {
				MapCharacter npc = (MapCharacter)findById(npcId, npcList);

				if (npc != null)
					npc.useFixedZ = false;
			}
			else {
				player.useFixedZ = false;
			}
	
			return;
		}
		else if (command.equals("setNpcCollision")) {
			int y = actor.readInt();
			int x = actor.readInt();
			int id = actor.readInt();
			
			MapCharacter npc = (MapCharacter)findById(id, npcList);

			if (npc != null) {
				npc.width = (short)x;
				npc.height = (short)y;
			}

			return;
		}
		else if (command.equals("setMultiple")) {
			Enemy.dropMultiplier = (byte)actor.readInt();

			return;
		}

		runCommand(actor, command);
	}

	private static void applyAreaCamera(Actor actor) {
		areaBottom = (short)(actor.readInt() << 4);
		areaRight = (short)(actor.readInt() << 4);
		areaTop = (short)(actor.readInt() << 4);
		areaLeft = (short)(actor.readInt() << 4);

		int dx = GameCanvas.width - (areaRight - areaLeft);
		int dy = GameCanvas.height - (areaBottom - areaTop);

		boundsBottom = (short)(dy <= 0 ? areaBottom : areaBottom + dy / 2);
		boundsTop = (short)(dy <= 0 ? areaTop : areaTop - dy / 2);
		boundsRight = (short)(dx <= 0 ? areaRight : areaRight + dx / 2);
		boundsLeft = (short)(dx <= 0 ? areaLeft : areaLeft - dx / 2);

		centerCameraOnHero();
	}

	// guide arrow to a map position (pixels): y first, as the script reads it; see "setHintSite"
	private void setArrowPosition(int y, int x) {
		arrowTargetY = (short)y;
		arrowTargetX = (short)x;
		arrowShown = true;
		arrowBlink = 20;
	}

	// Executes one script command for the given script holder
	private void runCommand(Actor holder, String name) {
		
		if (name.equals("addBldg")) {
			int rangeY = holder.readInt();
			int action = holder.readInt();
			int y = holder.readInt();
			int x = holder.readInt();
			String label = holder.readString();
			String imagePath = holder.readString();
			String spritePath = holder.readString();

			int itemId = holder.readInt();
			addItemSpec(holder.readInt(),
					itemId, spritePath, imagePath, label, x, y, action, rangeY);
			
		}

		else if (name.equals("setPlayerActionBack")) {
			player.sprite.reverse = holder.readBoolean();
		}

		else if (name.equals("setPlayerNextAction")) {
			player.pendingAction = (byte) holder.readInt();
		}

		else if (name.equals("isMinusMp")) {
			minusMp = holder.readBoolean();
		}

		else if (name.equals("setBldgTarget")) {
			boolean finish = holder.readBoolean();
			int action = holder.readInt();
			int y = holder.readInt();
			int x = holder.readInt();
			Item bldg = (Item) findById(holder.readInt(), actorsAlive);
			if (bldg != null) {
				bldg.objType = Item.MTONG_TYPE;
				bldg.targetX = (short) x;
				bldg.targetY = (short) y;
				bldg.stepX = bldg.stepY = (byte) action;
				if (!finish) {
					holder.consumed = false;
				}
			}
		} else if (name.equals("getBldgX")) {
			int id = holder.readInt();
			Item bldg = (Item) findById(id, actorsAlive);
			if (bldg != null) {
				holder.setResult(bldg.x);
			}
		} else if (name.equals("getBldgY")) {
			int id = holder.readInt();
			Item bldg = (Item) findById(id, actorsAlive);
			if (bldg != null) {
				holder.setResult(bldg.y);
			}
		}

		else if (name.equals("setHaveStar")) {
			raining = holder.readBoolean();
		} else if (name.equals("removeEnemy")) {
			int key = holder.readInt();
			MotionController e = findById(key, enemyList);
			if (e != null) {
				Enemy enemy = (Enemy) e;
				if (enemy.faction == 3) {
					Gfx.clearFrames(e.sprite.imageId);
				}

				enemyList.removeElement(e);
				effectsDirty = true;
			}
		}

		else if (name.equals("addFireArea")) {
			int altY = holder.readInt();
			int action = holder.readInt();
			int bottom = holder.readInt();
			int right = holder.readInt();
			int top = holder.readInt();
			int left = holder.readInt();
			String imagePath = holder.readString();
			String spritePath = holder.readString();
			int itemId = holder.readInt();
			int cols = right + 1 - left;
			int rows = bottom + 1 - top;
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					int x = ((left + j) << 4) + 8;
					int y = (top + i + 1) << 4;
					int rangeY = altY == -1 ? y : altY;
					addItemSpec(Item.GC_TYPE, itemId, spritePath,
							imagePath, "", x, y, action, rangeY);
				}
			}
		}

		else if (name.equals("setRepetitionSite")) {
			int num = holder.readInt();
			for (int i = 0; i < num; i++) {
				int revives = holder.readInt();
				int tileY = holder.readInt();
				int tileX = holder.readInt();
				repetitionSites.addElement(revives + "");
				repetitionSites.addElement(tileY + "");
				repetitionSites.addElement(tileX + "");
			}
		}

		else if (name.equals("setRepetitionId")) {
			int count = holder.readInt();
			repetitionIds = new byte[count];
			for (int i = count - 1; i >= 0; i--) {
				repetitionIds[i] = (byte) holder.readInt();
			}
		}

		else if (name.equals("setRepetition")) {
			repetitionStep = 0;
			spawning = true;
			waveEndScript = holder.readString();
			waveHpPercent = (short) holder.readInt();
			repetitionLevel = (byte) holder.readInt();
			repetitionSprite = Gfx.loadSprite("/djs.sprite",
					"djs");
		}

		else if (name.equals("getRepetitionWin")) {
			holder.returnBoolean(repetitionWin);
		}

		else if (name.equals("longAttackRect")) {
			highlightLayer = (short) holder.readInt();
			highlightY = (short) holder.readInt();
			highlightX = (short) holder.readInt();
			highlightDelay = 0;
		}

		else if (name.equals("closeLongRect")) {
			highlightDelay = -1;
		}

		else if (name.equals("mapToning")) {
			tileSetShift = (byte) holder.readInt();
		}

		else if (name.equals("addBossBox")) {
			int y = holder.readInt();
			int x = holder.readInt();
			String imagePath = holder.readString();
			String spritePath = holder.readString();
			int id = holder.readInt();
			Item box = new Item(this, id);
			box.setPosition(x, y);
			box.objType = Item.KDW_TYPE;
			box.sprite = Gfx.loadSprite(spritePath, imagePath);
			short[] bounds = box.sprite.getFrameBounds();
			box.width = bounds[2];
			box.height = bounds[3];
			box.action = 1;
			addItem(box);
		}

		else if (name.equals("addBossMoney")) {
			holder.readInt();
		}

		else if (name.equals("addBossPhysic")) {
			int num = holder.readInt();
			bossPhysicValues = new short[num];
			bossPhysicFlags = new byte[num];
			for (int i = 0; i < num; i++) {
				bossPhysicValues[i] = (short) holder.readInt();
				bossPhysicFlags[i] = (byte) holder.readInt();
			}
		}

		else if (name.equals("addBossWeapon")) {
			int num = holder.readInt();
			bossWeaponFlags = new byte[num];
			bossWeaponValues = new short[num];
			for (int i = 0; i < num; i++) {
				bossWeaponValues[i] = (short) holder.readInt();
				bossWeaponFlags[i] = (byte) holder.readInt();
			}
		}

		else if (name.equals("addBossRecovery")) {
			int num = holder.readInt();
			bossRecoveryFlags = new byte[num];
			bossRecoveryValues = new short[num];
			for (int i = 0; i < num; i++) {
				bossRecoveryValues[i] = (short) holder.readInt();
				bossRecoveryFlags[i] = (byte) holder.readInt();
			}
		}

		else if (name.equals("setBldgAction")) {
			int suiji = holder.readInt();
			int action = holder.readInt();
			int key = holder.readInt();
			Item bldg = (Item) findById(key, actorsAlive);
			if (bldg != null) {
				bldg.setAction(action);
				bldg.action = (byte) suiji;
			}
		}

		else if (name.equals("setNpcNextAction")) {
			int nextAction = holder.readInt();
			int key = holder.readInt();
			MapCharacter npc = (MapCharacter) findById(key, npcList);
			if (npc != null) {
				npc.nextAction = (byte) nextAction;
			}
		}

		else if (name.equals("setMissionEnemy")) {
			int skill = holder.readInt();
			int id = holder.readInt();
			Enemy enemy = null;
			for (int j = enemyList.size() - 1; j >= 0; j--) {
				enemy = (Enemy) enemyList.elementAt(j);
				if (enemy.typeId == id) {
					enemy.setFixedDrop(skill);
				}
			}
		}

		else if (name.equals("setRevivalEnemy")) {
			int revives = holder.readInt();
			int id = holder.readInt();
			Enemy enemy = null;
			for (int j = enemyList.size() - 1; j >= 0; j--) {
				enemy = (Enemy) enemyList.elementAt(j);

				if (enemy.typeId == id) {
					enemy.reviveCount = (byte) revives;
				}
			}
		}

		else if (name.equals("removeBldg")) {
			int id = holder.readInt();
			for (int j = actorsAlive.size() - 1; j >= 0; j--) {
				Item bldg = (Item) actorsAlive.elementAt(j);
				if (bldg.typeId == id) {
					removeActor(bldg);
				}
			}
		}

		else if (name.equals("addNpcEffect")) {
			int loops = holder.readInt();
			int key = holder.readInt();
			MapCharacter npc = null;

			if (key == 0) {
				npc = player;
			} else {
				npc = (MapCharacter) findById(key, npcList);
			}

			if (npc != null) {
				spawnEffect(0, 12, npc, loops);
			}
		}

		else if (name.equals("setNpcCue")) {
			boolean issee = holder.readBoolean();
			int action = holder.readInt();
			int id = holder.readInt();
			MapCharacter npc = (MapCharacter) findById(id, npcList);
			if (npc != null) {
				if (issee) {
					npc.setTouchSprite(null);
				} else {
					npc.setTouchSprite(Gfx.loadSprite(
							"/tanhao.sprite", "/tanhao.png"));
					npc.setAction(action);
				}
			}
		}

		else if (name.equals("toMapCue")) {
			addScriptName(holder.readString());
		}

		else if (name.equals("toPropMenu")) {
			GameCanvas.showBagScene();
			GameMenuPanel.propsDirty = true;
		}

		else if (name.equals("toGameMenu")) {
			GameCanvas.showBagScene();
		}

		else if (name.equals("removeMenu")) {
			GameCanvas.removeScene(GameCanvas.noteScene);
			GameCanvas.noteScene.clearLists();
		}

		else if (name.equals("isTeach")) {
			GameCanvas.sceneBlocking = holder.readBoolean();
		}

		else if (name.equals("setWorldMapKey")) {
			int key = holder.readInt();
			BitFlags.bits = 1;
			GameCanvas.keysEnabled = true;
			GameCanvas.getInstance().keyPressed(BitFlags.table[key]);
			GameCanvas.keysEnabled = false;
			GameCanvas.mapScene.handleWorldMapKeys();
		}

		else if (name.equals("setMenuKey")) {
			int key = holder.readInt();
			BitFlags.bits = 1;
			GameCanvas.keysEnabled = true;
			GameCanvas.getInstance().keyPressed(BitFlags.table[key]);
			GameCanvas.keysEnabled = false;
			GameCanvas.noteScene.handleKeys();
		}

		else if (name.equals("setUserIsKepress")) {
			GameCanvas.keysEnabled = holder.readBoolean();
		}

		else if (name.equals("setTeachKey")) {
			if (teachKeys == null) {
				teachKeys = new Vector();
			}
			resumeFlag = copyMode;
			copyMode = true;
			inputMode = 1;
			setTargetAndHolder(player, null, false);
			cancelFlag = holder.readBoolean();
			int len = holder.readInt();
			for (int i = 0; i < len; i++) {
				String key = holder.readString();
				if (key.equals("5")) {
					teachKeys.addElement(new Integer(131136));
				}
			}
			teachScript = holder;
			holder.consumed = false;
		} else if (name.equals("setBlackScreen")) {
			curtainSpeed = (byte) holder.readInt();
			curtainTarget = (short) holder.readInt();
			curtainTarget = (short) (GameCanvas.height * curtainTarget / 320);
			if (curtainClosing = holder.readBoolean()) {
				curtainHeight = 0;
			}
			controlsEnabled = false;
			curtainActive = holder.readBoolean();
			activeHolder = holder;
			GameCanvas.pauseEffects();
			holder.consumed = false;
		} else if (name.equals("playFlash")) {
			flashActive = true;
			flashEnd = frameCounter + holder.readInt();
			String colorText = holder.readString();
			flashColor = Integer.parseInt(colorText, 16);
		}

		else if (name.equals("playSkill")) {
			// nothing to do for this command
		}

		else if (name.equals("enemyPlaySkill")) {
			holder.readInt();
			Enemy enemy = null;
			int key = holder.readInt();
			enemy = (Enemy) findById(key, enemyList);
			if (enemy == null) {
				GameCanvas.showTip("enemyVector id null:" + key);
			}
		} else if (name.equals("setEnemyAi")) {
			int ai = holder.readInt();
			Enemy enemy = null;
			for (int j = enemyList.size() - 1; j >= 0; j--) {
				enemy = (Enemy) enemyList.elementAt(j);
				enemy.aiMode = (byte) ai;
			}
		}

		else if (name.equals("npcPlaySkill")) {
			holder.readInt();
			MapCharacter normal = null;
			int key = holder.readInt();
			normal = (MapCharacter) findById(key, npcList);
			if (normal == null) {
				GameCanvas.showTip("normalNpcVector id null:" + key);
			}
		}

		else if (name.equals("drawPlaerState")) {
			playerStateShown = holder.readBoolean();
		}

		else if (name.equals("addBox")) {
			int row = holder.readInt();
			int col = holder.readInt();
			String label = holder.readString();
			int type = holder.readInt();
			int id = holder.readInt();
			int status = LabelStore.getBoxLabel(id);
			if (status == 2) {
				return;
			}
			Item box = new Item(this, id);
			box.setPosition((col << 4) + 8,
					(row + 1) << 4);
			box.objType = (byte) type;
			box.sprite = Gfx.loadSprite(
					Item.spritePaths[type], Item.pngPaths[type]);
			box.label = label;
			box.width = 20;
			box.height = 10;
			if (status == 0) {
				box.setAction(0);
				addItem(box);
			} else if (status == 1) {
				box.setAction(1);
				addItem(box);
			}
		}

		else if (name.equals("openBox")) {
			int flag = holder.readInt();
			int id = holder.readInt();
			LabelStore.openBox(id, flag);
			Item box = (Item) findById(id, actorsAlive);
			if (box != null) {
				if (flag == 1) {
					box.setAction(1);
				} else if (flag == 2) {
					removeActor(box);
				}
			} else {
				GameCanvas.showTip("openBox :" + id + "没有找到");
			}
		}

		else if (name.equals("setMapView")) {
			int y = holder.readInt();
			cameraTileX = (short) holder.readInt();
			cameraTileY = (short) y;
			cameraMode = 1;
			setHolder(holder, true);
		}

		else if (name.equals("setToView")) {
			int row = holder.readInt();
			int col = holder.readInt();
			cameraTileX = (short) col;
			cameraTileY = (short) row;
			int px = col * 16 + 8
					- GameCanvas.width / 2;
			int py = row * 16 + 8
					- GameCanvas.height / 2;
			px = Math.max(px, 0);
			py = Math.max(py, 0);
			px = Math.min(px, (mapData.getMapCols()
					<< 4)
					- GameCanvas.width);
			py = Math.min(py, (mapData.getMapRows()
					<< 4)
					- GameCanvas.height);
			mapData.setViewPosition(px, py);
			cameraMode = 1;
			setHolder(holder, false);
		} else if (name.equals("addNpc")) {
			int dir = holder.readInt();
			int row = holder.readInt();
			int col = holder.readInt();
			String label = holder.readString();
			String imagePath = holder.readString();
			String spritePath = holder.readString();
			int key = holder.readInt();

			MapCharacter npc = new MapCharacter(this);
			npc.typeId = (short) key;
			row = row + 1 << 4;
			col = (col << 4) + 8;
			npc.homeX = (short) col;
			npc.homeY = (short) row;
			npc.setPosition(npc.homeX, npc.homeY);
			npc.label = label;
			npc.sprite = Gfx.loadSprite(spritePath, imagePath, false);
			npc.direction = (byte) dir;
			npc.width = 20;
			npc.height = 10;
			npc.resumeIdle(true);
			addNpc(npc);
		}

		else if (name.equals("addEnemy")) {
			boolean emerge = holder.readBoolean();
			int revives = holder.readInt();
			int tileY = holder.readInt();
			int tileX = holder.readInt();
			int key = holder.readInt();
			int type = holder.readInt();
			spawnEnemy(type, key, tileX, tileY, revives, emerge);
		}

		else if (name.equals("getBoxId")) {
			holder.setResult(boxId);
		}

		else if (name.equals("getNpcId")) {
			holder.setResult(touchedNpcId);
		}

		else if (name.equals("setViewToEnemy")) {
			boolean wait = holder.readBoolean();
			int id = holder.readInt();
			MotionController target = findById(id, enemyList);
			if (target != null) {
				setTargetAndHolder(target, holder, wait);
			} else {
				GameCanvas.showTip("setViewToNpc id 错误：" + id);
			}
		}

		else if (name.equals("setViewToNpc")) {
			boolean wait = holder.readBoolean();
			int id = holder.readInt();
			MotionController target = findById(id, npcList);
			if (target != null) {
				setTargetAndHolder(target, holder, wait);
			} else {
				GameCanvas.showTip("setViewToNpc id 错误：" + id);
			}
		}

		else if (name.equals("setViewToPlayer")) {
			boolean wait = holder.readBoolean();
			setTargetAndHolder(player, holder, wait);
		}

		else if (name.equals("setViewToGrid")) {
			int row = holder.readInt();
			int col = holder.readInt();
			cameraTileX = (short) col;
			cameraTileY = (short) row;
			cameraMode = 1;
			setHolder(holder, true);
		}

		else if (name.equals("setCameraSpeed")) {
			cameraSpeed = (byte) holder.readInt();
		}

		else if (name.equals("setNpcAction")) {
			MapCharacter normal = null;
			int key = holder.readInt();
			normal = (MapCharacter) findById(key, npcList);
			if (normal == null) {
				GameCanvas.showTip("setNpcAction wrong:" + key);
				return;
			}
			normal.onEvent(holder, "setAction");
			normal.actionIndex = 0;
		}

		else if (name.equals("setNpcCartoon")) {
			int id = holder.readInt();
			int action = holder.readInt();
			int key = holder.readInt();
			MapCharacter npc = (MapCharacter) findById(key, npcList);
			if (npc == null) {
				GameCanvas.showTip("setNpcCartoon wrong:" + key);
				return;
			}

			npc.scheduleAction(action, id);
		}

		else if (name.equals("setEnemyCartoon")) {
			int id = holder.readInt();
			int action = holder.readInt();
			int key = holder.readInt();
			Enemy enemy = findEnemy(key);
			if (enemy == null) {
				GameCanvas.showTip("setEnemyCartoon wrong:" + key);
				return;
			}

			enemy.scheduleAction(action, id);
		}

		else if (name.equals("setEnemyDir")) {
			int id = holder.readInt();
			int key = holder.readInt();
			Enemy enemy = findEnemy(key);
			if (enemy == null) {
				GameCanvas.showTip("setNpcDir wrong:" + key);
				return;
			}

			enemy.direction = (byte) id;
			enemy.resumeIdle(true);
		} else if (name.equals("setNpcFlash")) {
			MapCharacter normal = null;
			int key = holder.readInt();
			normal = (MapCharacter) findById(key, npcList);
			if (normal == null) {
				GameCanvas.showTip("setNpcAction wrong:" + key);
				return;
			}
			normal.flashing = holder.readBoolean();
			normal.flashFrames = (byte) holder.readInt();
			normal.flashPhase = 0;
			normal.flashVisible = holder.readBoolean();
			normal.shadowSprite = null;
		}

		// 设定人物和npc链接
		else if (name.equals("linkPlayer_npc")) {
			int dir = holder.readInt();
			int key = holder.readInt();
			MapCharacter npc = (MapCharacter) findById(key, npcList);
			if (npc != null) {
				npc.moving = true;
				player.direction = (byte) dir;
				player.resumeIdle(true);
			}
		}

		else if (name.equals("setNpcRoute")) {
			MapCharacter normal = null;
			int key = holder.readInt();
			normal = (MapCharacter) findById(key, npcList);
			if (normal == null) {
				GameCanvas.showTip("setNpcRoute wrong:" + key);
				return;
			}

			normal.onEvent(holder, "setRoute");
		}

		else if (name.equals("addNpcSaunter")) {
			int count = holder.readInt();
			byte[] nextRoutes = new byte[count];
			for (int i = 0; i < count; i++) {
				nextRoutes[i] = (byte) holder.readInt();
			}
			int pause = holder.readInt();
			String route = holder.readString();
			int key = holder.readInt();
			MapCharacter normal = null;
			normal = (MapCharacter) findById(key, npcList);
			if (normal == null) {
				GameCanvas.showTip("setNpcSaunter wrong:" + key);
				return;
			}
			normal.addPatrolRoute(route, pause, nextRoutes);
		}

		else if (name.equals("setEnemyAction")) {
			Enemy enemy = null;
			int key = holder.readInt();
			enemy = (Enemy) findById(key, enemyList);
			if (enemy == null) {
				GameCanvas.showTip("setEnemyAction wrong:" + key);
				return;
			}

			enemy.onEvent(holder, "setAction");
			enemy.actionIndex = 0;
		}

		else if (name.equals("setEnemyRoute")) {
			Enemy enemy = null;
			int key = holder.readInt();
			enemy = findEnemy(key);
			if (enemy == null) {
				GameCanvas.showTip("setEnemyRoute wrong:" + key);
				return;
			}

			enemy.onEvent(holder, "setRoute");
		}

		else if (name.equals("setEnemySpeed")) {
			Enemy enemy = null;
			int key = holder.readInt();
			enemy = findEnemy(key);
			if (enemy == null) {
				GameCanvas.showTip("setNpcSpeed id wrong:" + key);
				return;
			}

			enemy.onEvent(holder, "setSpeed");
		}

		else if (name.equals("addEnemyEffect")) {
			int loops = holder.readInt();
			int key = holder.readInt();
			Enemy enemy = findEnemy(key);

			if (enemy != null) {
				spawnEffect(0, 12, enemy, loops);
			}
		}

		else if (name.equals("setEnemyFlash")) {
			Enemy enemy = null;
			int key = holder.readInt();
			enemy = findEnemy(key);
			if (enemy != null) {
				enemy.flashing = holder.readBoolean();
				enemy.flashFrames = (byte) holder.readInt();
				enemy.flashPhase = 0;
				enemy.flashVisible = holder.readBoolean();
			}
		}

		else if (name.equals("setControl")) {
			boolean on;
			if (on = holder.readBoolean()) {
				copyMode = true;
				inputMode = 1;
				setTargetAndHolder(player, holder, false);
			} else {
				copyMode = false;
				player.resumeIdle(false);
			}

		} else if (name.equals("loadMap")) {
			mapName = holder.readString();
			setState(0);
			stateId = 1;
			GameScreen.flashActive = true;
			if (GameCanvas.hasScene(GameCanvas.noteScene)) {
				GameCanvas.noteScene.clearLists();
			}
			GameCanvas.resetScenes();
			GameCanvas.showScene(this);
			activeHolder = holder;

			if (activeHolder != null) {
				activeHolder.consumed = false;
			}
		}

		else if (name.equals("setPlayerTo")) {
			boolean keepCamera = holder.readBoolean();
			int row = holder.readInt();
			int col = holder.readInt();
			player.setPosition((col << 4) + 8,
					(row + 1) << 4);
			if (!keepCamera) {
				centerCameraOnHero();
			}
		}

		else if (name.equals("setPlayerSite")) {
			int y = holder.readInt();
			int x = holder.readInt();
			player.setPosition(x, y);
			centerCameraOnHero();
		}

		else if (name.equals("setNpcSite")) {
			int row = holder.readInt();
			int col = holder.readInt();
			int key = holder.readInt();
			MapCharacter npc = (MapCharacter) findById(key, npcList);
			if (npc != null) {
				npc.setPosition((col << 4) + 8,
						(row + 1) << 4);
			}
		}

		else if (name.equals("setEnemySite")) {
			int row = holder.readInt();
			int col = holder.readInt();
			int id = holder.readInt();
			Enemy enemy = null;
			for (int j = enemyList.size() - 1; j >= 0; j--) {
				enemy = (Enemy) enemyList.elementAt(j);
				if (enemy.typeId == id) {
					break;
				}
				enemy = null;
			}

			if (enemy == null) {
				GameCanvas.showTip("setEnemyCartoon wrong:" + id);
				return;
			}
			enemy.setPosition((col << 4) + 8,
					(row + 1) << 4);
		}

		else if (name.equals("setNpcAlive")) {
			boolean alive = holder.readBoolean();
			int key = holder.readInt();
			MapCharacter npc = (MapCharacter) findById(key, npcList);
			if (npc != null) {
				npc.active = alive;
			}
		}

		else if (name.equals("getPlayerMapX")) {
			holder.setResult(player.x / 16);
		}

		else if (name.equals("getPlayerMapY")) {
			holder.setResult(player.y / 16);
		}

		else if (name.equals("getPlayerX")) {
			holder.setResult(player.x);
		}

		else if (name.equals("getPlayerY")) {
			holder.setResult(player.y);
		}

		else if (name.equals("setPlayerAction")) {
			int action = holder.readInt();
			player.setAction(action);
			player.actionIndex = 0;
		}

		else if (name.equals("setPlayerAlive")) {
			player.active = holder.readBoolean();
		}

		else if (name.equals("setPlayerRoute")) {
			resumeFlag = copyMode;
			copyMode = false;
			player.onEvent(holder, "setRoute");
		}

		else if (name.equals("setNpcLook")) {
			int id = holder.readInt();
			int key = holder.readInt();
			setNpcLook(key, id);
		}

		else if (name.equals("closeNpcLook")) {
			MapCharacter normal = null;
			int key = holder.readInt();
			normal = (MapCharacter) findById(key, npcList);
			if (normal == null) {
				GameCanvas.showTip("closeNpcLook id wrong:" + key);
				return;
			}
			normal.setLookSprite(null);
		}

		else if (name.equals("setEnemyLook")) {
			int id = holder.readInt();
			int key = holder.readInt();
			setEnemyLook(key, id);
		}

		else if (name.equals("closeEnemyLook")) {
			Enemy enemy = null;
			int key = holder.readInt();
			for (int j = enemyList.size() - 1; j >= 0; j--) {
				enemy = (Enemy) enemyList.elementAt(j);
				if (enemy.typeId == key) {
					break;
				}
				enemy = null;
			}
			if (enemy != null) {
				enemy.setLookSprite(null);
			}
		}

		else if (name.equals("isHaveEnemy")) {
			boolean flag = false;
			Enemy enemy = null;
			int id = holder.readInt();
			for (int j = enemyList.size() - 1; j >= 0; j--) {
				enemy = (Enemy) enemyList.elementAt(j);
				if (enemy.typeId == id) {
					flag = true;
					break;
				}
			}

			holder.returnBoolean(flag);
		}

		else if (name.equals("setPlayerLook")) {
			int id = holder.readInt();
			setNpcLook(0, id);
		}

		else if (name.equals("closePlayerLook")) {
			if (player != null) {
				player.setLookSprite(null);
			}
		}

		else if (name.equals("addScriptTile")) {
			int tileY = holder.readInt();
			int tileX = holder.readInt();
			String script = holder.readString();
			addScriptTile(script, tileX, tileY,
					"main");
		}

		else if (name.equals("addMoreScript")) {
			int bottom = holder.readInt();
			int right = holder.readInt();
			int top = holder.readInt();
			int left = holder.readInt();
			String script = holder.readString();
			int w = right + 1 - left;
			int h = bottom + 1 - top;
			for (int i = 0; i < h; i++) {
				for (int j = 0; j < w; j++) {
					addScriptTile(script, left + j, top + i,
							"main");
				}
			}
		}

		else if (name.equals("delectScriptTile")) {
			String script = holder.readString();
			removeScriptTilesByName(script);
		}

		else if (name.equals("addTouchScript")) {
			int bottom = holder.readInt();
			int right = holder.readInt();
			int top = holder.readInt();
			int left = holder.readInt();
			String label = holder.readString();
			int w = right + 1 - left;
			int h = bottom + 1 - top;
			for (int i = 0; i < h; i++) {
				for (int j = 0; j < w; j++) {
					addScriptTile(touchScriptName,
							left + j, top + i, label);
				}
			}
		}

		else if (name.equals("delectTouchScript")) {
			String label = holder.readString();
			removeScriptTilesByLabel(label);
		}

		// 修改当前Touch默认事件名
		else if (name.equals("setTouchName")) {
			touchScriptName = holder.readString();
		}

		else if (name.equals("hideEnemy")) {
			enemyVisible = false;
			effectsDirty = true;
		}

		else if (name.equals("showEnemy")) {
			enemyVisible = true;
			effectsDirty = true;
		}

		else if (name.equals("setLoadEnemy")) {
			loadMapEnemies = holder.readBoolean();
		}

		else if (name.equals("moveNpcTo")) {
			MapCharacter normal = null;
			int key = holder.readInt();
			normal = (MapCharacter) findById(key, npcList);
			if (normal == null) {
				GameCanvas.showTip("moveNpcTo id wrong:" + key);
				return;
			}

			normal.onEvent(holder, "moveTo");
		}

		else if (name.equals("movePlayerTo")) {
			player.onEvent(holder, "moveTo");
		}

		else if (name.equals("setNpcSpeed")) {
			MapCharacter normal = null;
			int key = holder.readInt();
			normal = (MapCharacter) findById(key, npcList);
			if (normal == null) {
				GameCanvas.showTip("setNpcSpeed id wrong:" + key);
				return;
			}
			normal.onEvent(holder, "setSpeed");
		}

		else if (name.equals("setPlayerSpeed")) {
			int hor = holder.readInt();
			int ver = holder.readInt();
			player.setSpeed(ver, hor);
		}

		else if (name.equals("clearMemory")) {
			GameUtils.setCurrentScreen(holder);
			setState(2);
			stateId = 1;
			inputMode = 0;
			if (mapData != null) {
				mapData.release();
				mapData = null;
			}

			entities = null;
			resetWorld();
			activeObject = null;
		}

		else if (name.equals("saveRMS")) {
			saveRecord(saveSlot);
		}

		else if (name.equals("loadRMS")) {
			int slot = holder.readInt();
			GameUtils.setCurrentScreen(holder);
			loadRecord(slot);
		}

		else if (name.equals("isHaveRMS")) {
			int slot = holder.readInt();
			RecordDataStream rs = new RecordDataStream();
			holder.returnBoolean(rs.open(
					"dxc_record" + slot, 1));
		}

		else if (name.equals("removeNpc")) {
			int key = holder.readInt();
			MotionController npc = findById(key, npcList);
			if (npc != null) {
				npcList.removeElement(npc);
				effectsDirty = true;
			}
		}

		else if (name.equals("showMapName")) {
			String title = holder.readString();
			showBanner(title);
		} else if (name.equals("getNowEnemyHp")) {
			short id = (short) holder.readInt();
			Enemy enemy = (Enemy) findById(id, enemyList);
			if (enemy != null) {
				holder.setResult(enemy.hp * 100 / enemy.getMaxHp());
			}
			if (enemy == null) {
				GameCanvas.showTip("enemyVector id null:"
						+ id);
			}
		} else if (name.equals("getNowEnemyNum")) {
			holder.setResult(enemyList.size());
		} else if (name.equals("judgeEnemyHp")) {
			String script = holder.readString();
			enemyHpPercent = (short) holder.readInt();
			short id = (short) holder.readInt();
			judgedEnemy = (Enemy) findById(id, enemyList);
			if (judgedEnemy != null) {
				judgedEnemy.minHp = (short) (judgedEnemy.getMaxHp()
						* enemyHpPercent / 100);
				judgeScript = Gfx.loadScript(script,
						this);

			}
		} else if (name.equals("judgeEnemyNum")) {
			String script = holder.readString();
			judgeEnemyCount = (short) holder.readInt();
			judgeScript = Gfx.loadScript(script, this);
		} else if (name.equals("judgePlayerHp")) {
			String script = holder.readString();
			judgePlayerHp = (short) holder.readInt();
			judgeScript = Gfx.loadScript(script, this);
		} else if (name.equals("judgeProp")) {
			String script = holder.readString();
			questItemCategory = holder.readInt();
			questActor = Gfx.loadScript(script, this);
			waitingForItem = true;
		}

		else if (name.equals("addExp")) {
			int exp = holder.readInt();
			player.addExp(exp);
		}

		else if (name.equals("addExpStr")) {
			String text = holder.readString();
			int exp = Integer.parseInt(text);
			player.addExp(exp);
		}

		else if (name.equals("upgrade")) {
			int levels = holder.readInt();
			for (int i = 0; i < levels; i++) {
				player.levelUp();
			}

			player.isLevelUpPending = true;
		}

		else if (name.equals("revertHp")) {
			int percent = holder.readInt();
			player.changeHp(percent * player.getMaxHp() / 100);
		}

		else if (name.equals("revertMp")) {
			int percent = holder.readInt();
			player.changeShield(percent * player.maxShield / 100);
		}

		else if (name.equals("relivePlayer")) {
			player.restoreFull();
		}

		else if (name.equals("getCurPlayerHp")) {
			holder.setResult(player.hp);
		}

		else if (name.equals("hpIsFull")) {
			holder.returnBoolean(player.hp == player.getMaxHp());
		}

		else if (name.equals("mpIsFull")) {
			holder.returnBoolean(player.currentShield == player.maxShield);
		}

		// 减少地图上可攻击怪物的血量,如果为100则秒杀
		else if (name.equals("minusEnemyHp")) {
			int percent = holder.readInt();
			if (percent == 100) {
				enemyList.removeAllElements();
				rebuildEntityArray(enemyVisible);
			} else {
				int size = enemyList.size();
				for (int i = 0; i < size; i++) {
					Enemy enemy = (Enemy) enemyList
							.elementAt(i);
					if (enemy == null) {
						continue;
					}

					if (isOffScreen(enemy)) {
						continue;
					}

					enemy.changeHp(-(enemy.getMaxHp()
							* percent / 100));
				}
			}
		}

		// 设定无敌最小时间
		else if (name.equals("setInvincibility")) {
			int frames = holder.readInt();
			player.invincibleTime = (short) frames;
		}

		else if (name.equals("addAttribute")) {
			int points = holder.readInt();
			player.applyAttackGrowth(points);
			player.applySpiritGrowth(points);
			player.applyHpGrowth(points);
			player.applyDefenseGrowth(points);
		}

		else if (name.equals("addForce")) {
			int points = holder.readInt();
			player.applySpiritGrowth(points);
		}

		else if (name.equals("addPhysical")) {
			int points = holder.readInt();
			player.applyHpGrowth(points);
		}

		// 屏幕震动
		else if (name.equals("tremorScreen")) {
			int x = holder.readInt();
			int y = holder.readInt();
			int time = holder.readInt();
			System.out.println("////////////////////");
			setShake(time, y, x);
		}

		else if (name.equals("addEnemyHp")) {
			int percent = holder.readInt();
			int id = holder.readInt();
			Enemy enemy = (Enemy) findById(id,
					enemyList);
			if (enemy != null) {
				enemy.changeHp(enemy.getMaxHp()
						* percent / 100);
			} else {
				GameCanvas.showTip("enemyVector id null:"
						+ id);
			}
		}

		else if (name.equals("isEnemyRun")) {
			active = holder.readBoolean();
		}

		else if (name.equals("setNpcDir")) {
			int dir = holder.readInt();
			int key = holder.readInt();
			MapCharacter npc = (MapCharacter) findById(key, npcList);
			if (npc == null) {
				GameCanvas.showTip("setNpcDir wrong:" + key);
				return;
			}
			npc.direction = (byte) dir;
			npc.resumeIdle(true);
		}

		else if (name.equals("setPlayerDir")) {
			int dir = holder.readInt();
			player.direction = (byte) dir;
			player.resumeIdle(true);
		}

		else if (name.equals("setPlayerInv")) {
			player.isInvincible = holder.readBoolean();
		}

		else if (name.equals("setEnemyInv")) {
			Enemy enemy = null;
			int id = holder.readInt();
			enemy = (Enemy) findById(id, enemyList);
			if (enemy != null) {
				System.out.println("enemy.mostHp    "
						+ enemy.getMaxHp());
				enemy.isInvincible = holder.readBoolean();
			} else {
				GameCanvas.showTip("enemyVector id null:"
						+ id);
			}
		} else if (name.equals("setBossDead")) {
			Enemy enemy = null;
			int id = holder.readInt();
			enemy = (Enemy) findById(id, enemyList);
			if (enemy == null) {
				GameCanvas.showTip("enemyVector id null:"
						+ id);
			}
		} else if (name.equals("revivalTime")) {
			Enemy.reviveDelay = (short) holder.readInt();
		}

	}

	private void addItemSpec(int kind, int itemId, String spritePath, String imagePath, String label, int x, int y, int action, int rangeY) {
		Item item = new Item(this, itemId);
		item.objType = (byte)kind;
		item.setPosition(x, y);
		item.label = label;
		item.sprite = Gfx.loadSprite(spritePath, imagePath, false);
		item.setAction(action);
		if (rangeY != y) {
			item.useFixedZ = true;
			item.fixedZ = (short)rangeY;
		}
		addItem(item);
	}

	private void spawnEnemy(int type, int enemyId, int tileX, int tileY, int revives, boolean withEffect) {
		Enemy enemy = new Enemy(this);
		enemy.loadEnemy(type);
		enemy.enemyId = (short)enemyId;
		enemy.homeX = (short)(tileX << 4 | 8);
		enemy.homeY = (short)(tileY + 1 << 4);
		enemy.setPosition(enemy.homeX, enemy.homeY);
		enemy.reviveCount = (byte)revives;
		if (withEffect) {
			enemy.action = 6;
			enemy.setEmergeSprite(Gfx.loadSprite("/cxdh.sprite", "/cxdh.png"));
		} else {
			enemy.resumeIdle(true);
		}
		if (spawning) {
			// wave enemies get extra max hp and remember their types for later waves
			enemy.setBaseHp(enemy.getMaxHp() * waveHpPercent / 100 + enemy.getMaxHp());
			enemy.hp = (short)enemy.getMaxHp();
			if (waveTypes[0] == 0) {
				waveTypes[0] = (short)type;
			} else if (waveTypes[1] == 0) {
				waveTypes[1] = (short)type;
			}
		}
		addEnemy(enemy);
	}

	private static Enemy findEnemy(int enemyId) {
		int size = enemyList.size();
		int index = size - 1;
		while (index >= 0) {
			Enemy enemy = (Enemy)enemyList.elementAt(index);
			if (enemy.enemyId == enemyId) {
				return enemy;
			}
			--index;
		}
		return null;
	}

	private void addLinkPoint(int y, int x) {
		MotionController point = new MotionController(this);
		point.setPosition(x, y);
		point.sprite = Gfx.loadSprite("/dtljd.sprite", "/dtljd");
		point.useFixedZ = true;
		point.fixedZ = 0;
		trackImageId(point.sprite.imageId);
		linkPoints.addElement(point);
	}

	private static void addItemGoal(InfoEntry entry, int itemId, int required) {
		entry.itemCount++;
		if (entry.itemIds == null) {
			entry.itemIds = new byte[0];
			entry.itemProgress = new byte[0];
			entry.itemRequired = new byte[0];
			entry.itemNames = new String[0];
		}
		byte[] oldIds = entry.itemIds;
		byte[] oldProgress = entry.itemProgress;
		byte[] oldRequired = entry.itemRequired;
		String[] oldNames = entry.itemNames;
		entry.itemIds = new byte[entry.itemCount];
		entry.itemProgress = new byte[entry.itemCount];
		entry.itemRequired = new byte[entry.itemCount];
		entry.itemNames = new String[entry.itemCount];
		System.arraycopy(oldIds, 0, entry.itemIds, 0, oldIds.length);
		System.arraycopy(oldProgress, 0, entry.itemProgress, 0, oldProgress.length);
		System.arraycopy(oldRequired, 0, entry.itemRequired, 0, oldRequired.length);
		System.arraycopy(oldNames, 0, entry.itemNames, 0, oldNames.length);
		String[] record = Item2.queryRecord(itemId);
		entry.itemIds[entry.itemCount - 1] = (byte)itemId;
		entry.itemRequired[entry.itemCount - 1] = (byte)required;
		entry.itemNames[entry.itemCount - 1] = record[1];
	}

	private static void addKillGoal(InfoEntry entry, byte enemyType, int required) {
		entry.killCount++;
		if (entry.killIds == null) {
			entry.killIds = new byte[0];
			entry.killProgress = new byte[0];
			entry.killRequired = new byte[0];
			entry.killNames = new String[0];
		}
		byte[] oldIds = entry.killIds;
		byte[] oldProgress = entry.killProgress;
		byte[] oldRequired = entry.killRequired;
		String[] oldNames = entry.killNames;
		entry.killIds = new byte[entry.killCount];
		entry.killProgress = new byte[entry.killCount];
		entry.killRequired = new byte[entry.killCount];
		entry.killNames = new String[entry.killCount];
		System.arraycopy(oldIds, 0, entry.killIds, 0, oldIds.length);
		System.arraycopy(oldProgress, 0, entry.killProgress, 0, oldProgress.length);
		System.arraycopy(oldRequired, 0, entry.killRequired, 0, oldRequired.length);
		System.arraycopy(oldNames, 0, entry.killNames, 0, oldNames.length);
		String[] record = Enemy.loadEnemyData(enemyType);
		entry.killIds[entry.killCount - 1] = enemyType;
		entry.killProgress[entry.killCount - 1] = 0;
		entry.killRequired[entry.killCount - 1] = (byte)required;
		entry.killNames[entry.killCount - 1] = record[2];
	}

	private static boolean isMissionDone(int missionId) {
		InfoEntry entry = findInfo(missionId);
		if (entry != null) {
			int done;
			if (entry.killCount != 0) {
				done = 0;
				int index = 0;
				while (index < entry.killCount) {
					if (entry.killProgress[index] >= entry.killRequired[index]) {
						++done;
					}
					++index;
				}
				if (done == entry.killCount) {
					return true;
				}
				return false;
			}
			if (entry.itemCount != 0) {
				done = 0;
				int index = 0;
				while (index < entry.itemCount) {
					if (entry.itemProgress[index] >= entry.itemRequired[index]) {
						++done;
					}
					++index;
				}
				if (done == entry.itemCount) {
					return true;
				}
				return false;
			}
			return entry.completed;
		}
		return false;
	}

	public static InfoEntry findInfo(int missionId) {
		int size = missionList.size();
		int index = 0;
		while (index < size) {
			InfoEntry entry = (InfoEntry)missionList.elementAt(index);
			if (entry.id == missionId || missionId < 0 && entry.id != 0) {
				return entry;
			}
			++index;
		}
		return null;
	}

	private static void countKill(int enemyType) {
		int size = missionList.size();
		int index = 0;
		while (index < size) {
			InfoEntry entry = (InfoEntry)missionList.elementAt(index);
			if (!entry.completed) {
				if (entry.killCount > 0) {
					int done = 0;
					int slot = 0;
					while (slot < entry.killCount) {
						// a kill id of 0 counts any enemy
						if (entry.killIds[slot] == enemyType || entry.killIds[slot] == 0) {
							entry.killProgress[slot]++;
						}
						if (entry.killProgress[slot] >= entry.killRequired[slot]) {
							entry.killProgress[slot] = entry.killRequired[slot];
							++done;
						}
						++slot;
					}
					if (done == entry.killCount) {
						entry.completed = true;
						showMissionNotice(entry);
						return;
					}
				} else if (entry.targetId != -1 && entry.targetId == enemyType) {
					entry.completed = true;
					entry.targetId = -1;
					showMissionNotice(entry);
					return;
				}
			}
			++index;
		}
	}

	private static void progressWithItem(Item2 item, boolean picked) {
		int size = missionList.size();
		int index = 0;
		while (index < size) {
			int slot;
			InfoEntry entry = (InfoEntry)missionList.elementAt(index);
			if (!entry.completed && entry.itemCount > 0) {
				int done = 0;
				slot = 0;
				while (slot < entry.itemCount) {
					if (entry.itemIds[slot] == item.typeId) {
						entry.itemProgress[slot]++;
					}
					if (entry.itemProgress[slot] >= entry.itemRequired[slot]) {
						++done;
					}
					++slot;
				}
				if (done == entry.itemCount) {
					entry.completed = true;
					showMissionNotice(entry);
					return;
				}
			}
			++index;
		}
	}

	private static boolean showMissionNotice(InfoEntry entry) {
		Actor handler = Gfx.loadScript("/npc/finish.s", GameCanvas.mapScene);
		if (handler != null) {
			if (entry.id == 0) {
				handler.jump("mission");
			} else {
				handler.jump("exMission");
			}
			return true;
		}
		return false;
	}

	public static void setNpcLook(int npcId, int frame) {
		MapCharacter npc;
		if (npcId == 0) {
			npc = GameScreen.player;
		} else {
			npc = (MapCharacter)GameScreen.findById(npcId, npcList);
		}
		if (npc != null) {
			npc.setLookSprite(Gfx.loadSprite("/look.sprite", "/look.png"));
			npc.setLookSequence(frame);
		}
	}

	private static void setEnemyLook(int enemyId, int frame) {
		Enemy enemy = null;
		int size = enemyList.size();
		int index = size - 1;
		while (index >= 0 && (enemy = (Enemy)enemyList.elementAt(index)).enemyId != enemyId) {
			--index;
		}
		if (index < 0) {
			enemy = null;
		}
		if (enemy != null) {
			enemy.setLookSprite(Gfx.loadSprite("/look.sprite", "/look.png"));
			enemy.setLookSequence(frame);
		}
	}

	private static void removeActor(Item item) {
		actorsAlive.removeElement(item);
		effectsDirty = true;
	}

	private static void trackImageId(int spriteId) {
		int size = loadedImageIds.size();
		int index = size - 1;
		while (index >= 0) {
			String id = (String)loadedImageIds.elementAt(index);
			if (id.equals(new StringBuffer().append("").append(spriteId).toString())) {
				return;
			}
			--index;
		}
		loadedImageIds.addElement(new StringBuffer().append("").append(spriteId).toString());
	}

	private static void resetWorld() {
		minusMp = true;
		Enemy.hitCount = 1;
		npcList.removeAllElements();
		actorsAlive.removeAllElements();
		linkPoints.removeAllElements();
		scriptTiles.removeAllElements();
		mapObjects.removeAllElements();
		itemList.removeAllElements();
		enemyList.removeAllElements();
		effects.removeAllElements();
		effectList.removeAllElements();
		if (loadedImageIds != null) {
			int size = loadedImageIds.size();
			int index = 0;
			while (index < size) {
				int spriteId = Integer.parseInt((String)loadedImageIds.elementAt(index));
				Gfx.clearFrames(spriteId);
				++index;
			}
			loadedImageIds.removeAllElements();
		}
		if (entities != null) {
			int index = 0;
			while (index < entities.length) {
				if (entities[index] != null && entities[index].kind != 3) {
					entities[index] = null;
				}
				++index;
			}
		}
		boxScript = null;
		tileScript = null;
		tileScriptPending = false;
		lastBlockingSprite = null;
		judgeEnemyCount = -1;
		judgedEnemy = null;
		judgePlayerHp = -1;
		floatingTexts = new Vector<>();
		textTimers = new byte[0];
		textColors = new int[0][4];
		curtainActive = false;
		flashActive = false;
		targetFighter = null;
		playerStateShown = true;
		fireData = null;
		fireCountdown = 0;
		layers = null;
		currentDialog = null;
		Gfx.clearTableCache();
		PackedResourceFile.cache.clear();
		Gfx.clearImageCache();
		Gfx.clearCache();
		spawning = false;
		repetitionSites.removeAllElements();
		resetState();
		currentSkill = null;
	}

	public static void setShake(int type, int amount, int duration) {
		shakeType = (byte)type;
		shakeAmount = (byte)amount;
		shakeTime = duration;
	}

	public final void tick() {
		if (worldMapOpen) {
			return;
		}
		int viewX = -1;
		int viewY = -1;
		// camera follows the active object (mode 2) or a fixed tile (mode 1), clamped to the map bounds
		block0 : {
			if (cameraMode == 2) {
				if (activeObject == null) {
					break block0;
				}
				viewX = activeObject.x - GameCanvas.width / 2;
				viewY = activeObject.y - GameCanvas.height / 2;
			} else if (cameraMode == 1) {
				viewX = 16 * cameraTileX + 8 - GameCanvas.width / 2;
				viewY = 16 * cameraTileY + 8 - GameCanvas.height / 2;
			}
			int clampedX = Math.max(viewX, boundsLeft);
			int clampedY = Math.max(viewY, boundsTop);
			clampedX = Math.min(clampedX, boundsRight - GameCanvas.width);
			clampedY = Math.min(clampedY, boundsBottom - GameCanvas.height);
			int stepX = Math.min(cameraSpeed, Math.abs(clampedX - mapData.getCameraX()) / 2);
			int stepY = Math.min(cameraSpeed, Math.abs(clampedY - mapData.getCameraY()) / 2);
			int moveX = 0;
			int moveY = 0;
			if (mapData.getCameraY() < clampedY) {
				moveY = stepY <= 2 ? clampedY - mapData.getCameraY() : stepY;
			} else if (mapData.getCameraY() > clampedY) {
				moveY = stepY <= 2 ? clampedY - mapData.getCameraY() : -stepY;
			}
			if (mapData.getCameraX() < clampedX) {
				moveX = stepX <= 2 ? clampedX - mapData.getCameraX() : stepX;
			} else if (mapData.getCameraX() > clampedX) {
				moveX = stepX <= 2 ? clampedX - mapData.getCameraX() : -stepX;
			}
			if (moveX > 3) {
				windX = -1;
			} else if (moveX < -3) {
				windX = 1;
			} else {
				windX = 0;
			}
			mapData.scrollBy(moveX, moveY);
			if (mapData.getCameraX() == clampedX && mapData.getCameraY() == clampedY && cameraScript != null) {
				cameraScript.consumed = true;
				cameraScript = null;
			}
		}
		int index = 0;
		while (index < spawnPoints.length) {
			spawnPoints[index][0] = (short)(player.x + (index < 2 ? 0 : 1) * ((index == 2 ? -1 : 1) * 30));
			spawnPoints[index][1] = (short)(player.y + (index < 2 ? 1 : 0) * ((index == 0 ? -1 : 1) * 24));
			++index;
		}
		if (mapData != null) {
			++frameCounter;
			// screen shake
			switch (shakeType) {
				case 1: {
					if (frameCounter % 2 == 0) {
						mapData.viewY += shakeAmount;
					} else {
						mapData.viewY -= shakeAmount;
					}
					break;
				}
				case 2: {
					if (frameCounter % 2 == 0) {
						mapData.viewX += shakeAmount;
					} else {
						mapData.viewX -= shakeAmount;
					}
					break;
				}
				case 3: {
					if (frameCounter % 4 == 0) {
						mapData.viewX += 4;
					} else if (frameCounter % 4 == 2) {
						mapData.viewX -= 4;
					}
					if (frameCounter % 4 == 1) {
						mapData.viewY -= 4;
						break;
					}
					if (frameCounter % 4 != 3) break;
					mapData.viewY += 4;
					break;
				}
				case 4: {
					if (frameCounter % 2 == 0) {
						mapData.viewX++;
					} else {
						mapData.viewX--;
					}
					if (frameCounter % 2 == 0) {
						mapData.viewY++;
					} else {
						mapData.viewY--;
					}
					break;
				}
			}
			if (shakeTime > 0 && --shakeTime == 0) {
				shakeType = 0;
			}
		}
		if (entities != null) {
			index = 0;
			while (index < entities.length) {
				if (entities[index] != null && entities[index].kind != 7 && entities[index].active && (entities[index].kind != 5 || active)) {
					entities[index].update();
				}
				++index;
			}
		}
		if (this.copyResult != null) {
			MonsterData monster = this.copyResult;
			if (Enemy.comboHits > monster.bestCombo) {
				monster.bestCombo = Enemy.comboHits;
			}
			if (monster.bonusTimer <= 0) {
				monster.grade = 10;
			} else {
				--monster.bonusTimer;
			}
			if (Enemy.comboHits - MonsterData.comboAtBonus >= 10) {
				monster.bonusTimer = 130;
				MonsterData.comboAtBonus = Enemy.comboHits;
			}
			if (Enemy.comboHits >= 10 && Enemy.comboHits < 40) {
				if (monster.grade < 12) {
					monster.grade = 12;
				}
			} else if (Enemy.comboHits >= 40) {
				monster.grade = 15;
			}
			Gfx.drawImage(71, 80, 5, 0, 0, 2000);
			GameUtils.drawNumberString(155, new StringBuffer().append(monster.score).append("").toString(), 110, 8, 5, 7, 2000, 1, 0);
			if (monster.grade == 12) {
				Gfx.drawRegion(66, 80, 20, 0, 0, 32, 13, 0, 0, 2000);
			} else if (monster.grade == 15) {
				Gfx.drawRegion(66, 80, 20, 0, 13, 32, 13, 0, 0, 2000);
			}
		}
		if (judgeEnemyCount != -1) {
			if (enemyList.size() <= judgeEnemyCount) {
				if (judgeScript != null) {
					judgeScript.jump("main");
					judgeScript = null;
				}
				judgeEnemyCount = -1;
			}
		}
		if (judgedEnemy != null) {
			if (enemyHpPercent == 0) {
				if (judgedEnemy.hp == 0) {
					if (judgedEnemy.subState == 3) {
						if (playerDown) {
							if (judgeScript != null) {
								judgeScript.jump("main");
								judgeScript = null;
							}
							judgedEnemy = null;
						}
					} else if (judgedEnemy.actionState == 2) {
						if (judgeScript != null) {
							judgeScript.jump("main");
							judgeScript = null;
						}
						judgedEnemy = null;
					}
				}
			} else if (judgedEnemy.hp <= judgedEnemy.getMaxHp() * enemyHpPercent / 100) {
				if (judgeScript != null) {
					judgeScript.jump("main");
					judgeScript = null;
				}
				judgedEnemy.actionState = 0;
				judgedEnemy.idleTimer = 20;
				judgedEnemy = null;
			}
		}
		if (judgePlayerHp != -1 && player != null && player.hp <= player.getMaxHp() * judgePlayerHp / 100) {
			if (judgeScript != null) {
				judgeScript.jump("main");
				judgeScript = null;
			}
			judgePlayerHp = -1;
		}
		updateEntities();
		updateTargets();
		updateDrops();
		updateAlerts();
		decayCooldowns();
		updateSpawning();
		if (layers != null) {
			index = 0;
			while (index < layers.length) {
				if (layers[index] != null) {
					int layerSize = layers[index].size();
					int spriteIndex = layerSize - 1;
					while (spriteIndex >= 0) {
						Sprite[] sprites = (Sprite[])layers[index].elementAt(spriteIndex);
						sprites[0].update();
						if (sprites[0].animEnded()) {
							layers[index].removeElementAt(spriteIndex);
						}
						--spriteIndex;
					}
				}
				++index;
			}
		}
		++updateTicks;
		if (updateTicks % 50000 == 0) {
			System.gc();
		}
		if (updateTicks % 216 == 0) {
			if (updateTicks > 1000000) {
				updateTicks = 0;
			}
			if (player != null && GameMenuPanel.redrawPending) {
				player.changeHp(player.regen);
				player.changeShield(player.level / 10 + 1);
			}
		}
	}

	private void updateSpawning() {
		if (spawning) {
			if (repetitionSprite != null) {
				repetitionSprite.update();
				repetitionSprite.draw(GameCanvas.width / 2, GameCanvas.height / 2, 2000);
				if (repetitionSprite.animEnded()) {
					repetitionSprite = null;
				}
				return;
			}
			if (enemyList.size() == 0) {
				// after the last wave the stored script continues, otherwise the next wave spawns
				if (++repetitionStep > repetitionLevel) {
					repetitionWin = true;
					spawning = false;
					repetitionSites.removeAllElements();
					repetitionIds = null;
					Gfx.loadScript(waveEndScript, this).jump("main");
					return;
				}
				short[] site = new short[3];
				int size = repetitionSites.size();
				for (int entry = 0; entry < size; entry += 3) {
					site[2] = (short)Integer.parseInt((String)repetitionSites.elementAt(entry));
					site[1] = (short)Integer.parseInt((String)repetitionSites.elementAt(entry + 1));
					site[0] = (short)Integer.parseInt((String)repetitionSites.elementAt(entry + 2));
					short type;
					if (waveTypes[1] != 0) {
						type = waveTypes[GameUtils.randomBelow(waveTypes.length)];
					} else {
						type = repetitionIds[GameUtils.randomBelow(repetitionIds.length)];
					}
					this.spawnEnemy(type, 0, site[0], site[1], site[2], true);
				}
				waveTypes = new short[2];
			}
		}
	}

	private void updateAlerts() {
		int size = npcList.size();
		++alertTicks;
		int index = size - 1;
		while (index >= 0) {
			MapCharacter npc = (MapCharacter)npcList.elementAt(index);
			if (npc != null && !isOffScreen(npc)) {
				for (int i = 0; missionNpcs != null && i < missionNpcs.length; ++i) {
					if (alertTicks % 10 != 0 || npc.typeId != missionNpcs[i][0]) continue;
					if (npc.touchSprite == null) {
						npc.setTouchSprite(Gfx.loadSprite("/tanhao.sprite", "/tanhao.png"));
					}
					npc.touchSprite.setSequence(missionNpcs[i][1]);
				}
				if (npc.giveUpWhenStuck && npc.chaseTicks > npc.chaseLimit) {
					npcList.removeElementAt(index);
				}
			}
			--index;
		}
	}

	private static void updateDrops() {
		int size = itemList.size();
		int index = size - 1;
		while (index >= 0) {
			Item2 item = (Item2)itemList.elementAt(index);
			if (item.targetX != 0 && item.targetY != 0) {
				// bounce offsets while the item flies to its target
				byte[] offsets = new byte[]{-3, -5, -7, -8, -6, -3, -1};
				if (item.phase >= 0 && item.phase < offsets.length) {
					item.offset = offsets[item.phase++];
				} else {
					item.offset = 0;
				}
				if (item.x != item.targetX || item.y != item.targetY) {
					int stepX = (item.targetX - item.x) / 2;
					int stepY = (item.targetY - item.y) / 2;
					if (stepX < 2) {
						stepX = item.targetX - item.x;
					}
					if (stepY < 2) {
						stepY = item.targetY - item.y;
					}
					if (isTileWalkable(item.x + stepX, item.y + stepY) && checkMoveCollision(item.x + stepX, item.y + stepY, 8, 8, 4, null)) {
						item.setPosition(item.x + stepX, item.y + stepY);
					} else {
						item.targetX = item.x;
						item.targetY = item.y;
					}
				}
			}
			--index;
		}
	}

    private void updateEntities() {
        if (enemyVisible && active && inputMode != 0) {
            int spawnIndex = 0;
            if (player != null) {
                int size = enemyList.size();
                int bonus = 0;
                int hits = 0;
                for (int index = size - 1; index >= 0; index--) {
                    Enemy enemy;
                    if ((enemy = (Enemy) enemyList.elementAt(index)) != null) {
                        if (enemy.actionState == 2) {
                            if (enemy.actionTimer == 0) countKill(enemy.typeId); // once a kill, not every frame of the respawn wait
                            if (enemy.reviveCount == 0) {
                                removalQueue.addElement(enemy);
                                effectsDirty = true;
                            }
                        } else if (enemy.actionState != 1) {
                            if (enemy.faction == 3) {
                                // bosses: each pattern runs its own AI
                                byte pattern = enemy.variant;
                                if (bossActive) {
                                    switch (pattern) {
                                        case 1: {
                                            if (enemy.action == 0) {
                                                enemy.setAction(0);
                                            } else {
                                                if (enemy.action == 20) {
                                                    enemy.setAction(1);
                                                    int step;
                                                    if (enemy.x - player.x > 0) {
                                                        step = -1;
                                                    } else {
                                                        step = 1;
                                                    }
                                                    setShake(2, 1, 1);
                                                    moveActor(enemy, step, 0);
                                                    if (Math.abs(enemy.x - player.x) < 70) {
                                                        enemy.action = 0;
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 5) {
                                                    enemy.setAction(0);
                                                    countKill(enemy.typeId);
                                                    resetState();
                                                    playerDown = true;
                                                    break;
                                                }
                                                if (enemy.action == 3) {
                                                    if (currentEffect.type == 9) {
                                                        enemy.setAction(3);
                                                        if (enemy.sprite.getFrame() == 10 && bossAiLevel == 0) {
                                                            bossAiLevel = 1;
                                                            effects.addElement(currentEffect);
                                                        }
                                                    } else {
                                                        enemy.setAction(4);
                                                        if ((currentEffect.type != 10 && enemy.sprite.getFrame() == 0
                                                                || currentEffect.type == 10 && enemy.sprite.getFrame() == 14)
                                                                && bossAiLevel == 0) {
                                                            bossAiLevel = 1;
                                                            effects.addElement(currentEffect);
                                                        }
                                                    }
                                                    if (enemy.sprite.animEnded()) {
                                                        enemy.action = 30;
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 30) {
                                                    enemy.setAction(0);
                                                    if (!currentEffect.alive) {
                                                        currentEffect = null;
                                                        enemy.action = 0;
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 2) {
                                                    enemy.setAction(2);
                                                    if (enemy.sprite.getFrame() == 9) {
                                                        setShake(1, 4, 2);
                                                    }
                                                    if (enemy.sprite.animEnded()) {
                                                        enemy.action = 0;
                                                    }
                                                    break;
                                                }
                                            }
                                            if (enemy.hp <= 0) {
                                                enemy.action = 5;
                                                layers = null;
                                                playerDown = false;
                                                copyMode = false;
                                                flashBriefly(0xff0000, 6);
                                                player.resumeIdle(true);
                                                break;
                                            }
                                            if (attackStreak > 5) {
                                                attackStreak = 0;
                                                enemy.frame = enemy.frameLimit;
                                            }
                                            if (Math.abs(enemy.x - player.x) > 85) {
                                                enemy.action = 20;
                                                break;
                                            }
                                            if (enemy.frame < enemy.frameLimit) {
                                                enemy.frame++;
                                                break;
                                            }
                                            boolean special = false;
                                            if (attackCount >= maxWaves || GameUtils.randomBelow(100) < 20) {
                                                special = true;
                                                currentEffect = new Effect(this, enemy);
                                                bossSkillKinds = new byte[]{9, 10, 11, 12};
                                                currentEffect.setKind(bossSkillKinds[GameUtils.randomBelow(100) / 25]);
                                            }
                                            if (special) {
                                                attackCount = 0;
                                                enemy.frame = 0;
                                                enemy.animFrame = 0;
                                                bossAiLevel = 0;
                                                enemy.action = 3;
                                                break;
                                            }
                                            boolean inRange = false;
                                            if (Math.abs(player.x - enemy.x) < enemy.rangeX
                                                    && Math.abs(player.y - enemy.y) < enemy.rangeY) {
                                                inRange = true;
                                            }
                                            if (inRange) {
                                                enemy.action = 2;
                                                enemy.frame = 0;
                                                enemy.counter = 0;
                                                attackCount++;
                                                break;
                                            }
                                            if (enemy.counter > 10) {
                                                attackCount++;
                                                enemy.counter = 0;
                                                break;
                                            }
                                            enemy.counter++;
                                            break;
                                        }
                                        case 2: {
                                            short targetX = player.x;
                                            short targetY = player.y;
                                            if (enemy.action == 4) {
                                                enemy.frame = enemy.frameLimit;
                                                break;
                                            }
                                            if (enemy.action == 20) {
                                                attackCount++;
                                                enemy.playAttackAnim(16, enemy.stepX, enemy.stepY);
                                                if (attackCount > 15) {
                                                    enemy.resumeIdle(true);
                                                    attackCount = 0;
                                                }
                                                break;
                                            }
                                            if (enemy.action == 5) {
                                                enemy.setAction(22);
                                                System.out.println(new StringBuffer()
                                                        .append("emy.spriteX.getFrame() =").append(enemy.sprite.getFrame())
                                                        .toString());
                                                if (enemy.sprite.getFrame() == 2) {
                                                    flashBriefly(0xff0000, 6);
                                                }
                                                if (enemy.sprite.animEnded()) {
                                                    finishUnit(enemy);
                                                }
                                                break;
                                            }
                                            if (enemy.action == 2) {
                                                enemy.frame++;
                                                break;
                                            }
                                            if (enemy.hp <= 0) {
                                                playerDown = false;
                                                enemy.action = 5;
                                                layers = null;
                                                break;
                                            }
                                            if (enemy.hp <= enemy.getMaxHp() / 2 && attackStreak > 10 && enemy.active) {
                                                attackStreak = 0;
                                                enemy.subState = 1;
                                            }
                                            if (enemy.subState == 1) {
                                                if (enraged) {
                                                    enemy.active = true;
                                                    enemy.setAction(21);
                                                    if (enemy.sprite.animEnded()) {
                                                        enraged = false;
                                                        enemy.resumeIdle(true);
                                                        enemy.subState = 0;
                                                        enemy.frame = enemy.frameLimit;
                                                    }
                                                } else {
                                                    enemy.setAction(20);
                                                    setShake(1, 2, 1);
                                                    if (enemy.sprite.animEnded()) {
                                                        enraged = true;
                                                        spawnChance = (short) GameUtils.randomInRange(30, 50);
                                                        enemy.subState = 2;
                                                        enemy.active = false;
                                                        if (enemy.floatingTexts != null) {
                                                            enemy.floatingTexts.removeAllElements();
                                                        }
                                                    }
                                                }
                                            } else if (enemy.subState == 2 && --spawnChance < 0) {
                                                enemy.setPosition(targetX, targetY);
                                                enemy.subState = 1;
                                            }
                                            if (enemy.subState == 0) {
                                                if (!player.stopped && !enemy.isOutside(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                    enemy.frame++;
                                                    if (!enemy.isOutside(player.x, player.y, enemy.lookW, enemy.lookH)) {
                                                        boolean attack = false;
                                                        if (!enemy.isOutside(player.x, player.y, enemy.rangeX, enemy.rangeY)) {
                                                            if (Math.abs(player.x - enemy.x) > Math.abs(player.y
                                                                    - player.height / 2 - (enemy.y - enemy.height / 2))) {
                                                                if (enemy.x - player.x <= 0) {
                                                                    enemy.direction = 3;
                                                                } else if (enemy.x - player.x > 0) {
                                                                    enemy.direction = 2;
                                                                }
                                                                if (enemy.frame >= enemy.frameLimit) {
                                                                    attack = true;
                                                                }
                                                            } else if (Math.abs(player.x - enemy.x) <= Math.abs(player.y
                                                                    - player.height / 2 - (enemy.y - enemy.height / 2))) {
                                                                if (enemy.y - player.y <= 0) {
                                                                    enemy.direction = 1;
                                                                } else if (enemy.y - player.y > 0) {
                                                                    enemy.direction = 0;
                                                                }
                                                                if (enemy.frame >= enemy.frameLimit) {
                                                                    attack = true;
                                                                }
                                                            }
                                                        }
                                                        if (attack) {
                                                            enemy.action = 2;
                                                            enemy.frameOffsets = new short[7];
                                                            enemy.frame = 0;
                                                            enemy.counter = 0;
                                                        } else if (enemy.counter > enemy.counterLimit) {
                                                            updateMovement(enemy, targetX, targetY);
                                                        }
                                                        enemy.counter++;
                                                        break;
                                                    }
                                                    if (enemy.frame < enemy.frameLimit) {
                                                        updateMovement(enemy, targetX, targetY);
                                                        break;
                                                    }
                                                    if (Math.abs(player.x - enemy.x) <= enemy.width) {
                                                        if (enemy.y - player.y <= 0) {
                                                            enemy.direction = 1;
                                                        } else {
                                                            enemy.direction = 0;
                                                        }
                                                        enemy.stepY = (byte) (enemy.baseSpeed << 1);
                                                        enemy.action = 20;
                                                        enemy.frame = 0;
                                                        break;
                                                    }
                                                    if (Math.abs(player.y - enemy.y) <= enemy.height) {
                                                        if (enemy.x - player.x <= 0) {
                                                            enemy.direction = 3;
                                                        } else {
                                                            enemy.direction = 2;
                                                        }
                                                        enemy.stepX = (byte) (enemy.baseSpeed << 1);
                                                        enemy.action = 20;
                                                        enemy.frame = 0;
                                                    }
                                                    break;
                                                }
                                                updateIdleState(enemy);
                                            }
                                            break;
                                        }
                                        case 3: {
                                            short targetX = player.x;
                                            short targetY = player.y;
                                            if (enemy.action == 4) {
                                                enemy.frame = (byte) GameUtils.randomInRange(0, enemy.frameLimit);
                                                break;
                                            }
                                            if (enemy.action == 5) {
                                                if (enemy.sprite.getFrame() == 1) {
                                                    flashBriefly(0xff0000, 6);
                                                }
                                                if (enemy.sprite.animEnded()) {
                                                    finishUnit(enemy);
                                                }
                                                break;
                                            }
                                            if (enemy.action != 2) {
                                                if (enemy.action == 3) {
                                                    if (enemy.subState == 0) {
                                                        enemy.setAction(20);
                                                        if (enemy.sprite.getFrame() == 9) {
                                                            effects.addElement(currentEffect);
                                                        }
                                                        if (enemy.sprite.animEnded()) {
                                                            enemy.subState = 1;
                                                        }
                                                        break;
                                                    }
                                                    if (enemy.subState == 1) {
                                                        enemy.setAction(21);
                                                        if (!currentEffect.alive) {
                                                            currentEffect = null;
                                                            enemy.action = 0;
                                                            enemy.resumeIdle(true);
                                                            enemy.subState = 0;
                                                        }
                                                    }
                                                    break;
                                                }
                                                if (!enemy.isOutside(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                    enemy.frame++;
                                                    boolean attack = false;
                                                    if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y
                                                            - player.height / 2 - (enemy.y - enemy.height / 2)) < enemy.height / 2 + 2) {
                                                        if (enemy.x - player.x <= 0) {
                                                            enemy.direction = 3;
                                                        } else if (enemy.x - player.x > 0) {
                                                            enemy.direction = 2;
                                                        }
                                                        if (enemy.frame >= enemy.frameLimit) {
                                                            attack = true;
                                                        }
                                                    } else if (Math.abs(player.y - player.height / 2
                                                            - (enemy.y - enemy.height / 2)) < enemy.rangeY
                                                            && Math.abs(player.x - enemy.x) < enemy.width / 2 + 2) {
                                                        if (enemy.y - player.y <= 0) {
                                                            enemy.direction = 1;
                                                        } else if (enemy.y - player.y > 0) {
                                                            enemy.direction = 0;
                                                        }
                                                        if (enemy.frame >= enemy.frameLimit) {
                                                            attack = true;
                                                        }
                                                    }
                                                    enemy.animFrame = 0;
                                                    if (attack) {
                                                        enemy.action = 2;
                                                        enemy.frameOffsets = new short[]{0, 0, 0, 0, 4, 4, 0};
                                                        enemy.frame = 0;
                                                        enemy.counter = 0;
                                                    } else if (enemy.counter > enemy.counterLimit) {
                                                        updateMovement(enemy, targetX, targetY);
                                                    }
                                                    enemy.counter++;
                                                    break;
                                                }
                                                if (GameUtils.randomBelow(100) < 10) {
                                                    enemy.action = 3;
                                                    (currentEffect = new Effect(this, enemy)).setKind(13);
                                                    enemy.frame = 10;
                                                    enemy.counter = 0;
                                                    enemy.subState = 0;
                                                    break;
                                                }
                                                updateMovement(enemy, targetX, targetY);
                                            }
                                            break;
                                        }
                                        case 4: {
                                            short targetX = player.x;
                                            short targetY = player.y;
                                            if (enemy.action == 4) {
                                                enemy.frame = (byte) GameUtils.randomInRange(enemy.frameLimit >> 1, enemy.frameLimit);
                                                break;
                                            }
                                            if (enemy.action == 5) {
                                                enemy.setAction(enemy.sprite.getFrameCount() - 1);
                                                if (enemy.sprite.getFrame() == 1) {
                                                    flashBriefly(0xff0000, 6);
                                                }
                                                if (enemy.sprite.animEnded()) {
                                                    finishUnit(enemy);
                                                }
                                                break;
                                            }
                                            if (enemy.action != 2) {
                                                if (enemy.action == 3) {
                                                    if (enemy.subState == 0) {
                                                        enemy.setAction(16);
                                                        if (enemy.sprite.getFrame() == 5) {
                                                            effects.addElement(currentEffect);
                                                        }
                                                        if (enemy.sprite.animEnded()) {
                                                            enemy.resumeIdle(true);
                                                        }
                                                        break;
                                                    }
                                                    if (enemy.subState == 1) {
                                                        enemy.setAction(17);
                                                        if (Math.abs(enemy.x - targetX) >= 10) {
                                                            moveActor(enemy, enemy.stepX * (enemy.x > targetX ? -1 : 1) / 4, 0);
                                                        }
                                                        if (Math.abs(enemy.y - targetY) >= 10) {
                                                            moveActor(enemy, 0, enemy.stepY * (enemy.y > targetY ? -1 : 1) / 4);
                                                        }
                                                        if (--spawnChance <= 0) {
                                                            enemy.subState = 2;
                                                        }
                                                        break;
                                                    }
                                                    if (enemy.subState == 2) {
                                                        enemy.setAction(18);
                                                        if (enemy.sprite.loopEnded()) {
                                                            enemy.resumeIdle(true);
                                                        }
                                                    }
                                                    break;
                                                }
                                                if (!enemy.isOutside(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                    enemy.frame++;
                                                    boolean attack = false;
                                                    if (enemy.frame >= enemy.frameLimit) {
                                                        if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y
                                                                - player.height / 2 - (enemy.y - enemy.height / 2)) < enemy.height) {
                                                            if (enemy.x - player.x <= 0) {
                                                                enemy.direction = 3;
                                                            } else if (enemy.x - player.x > 0) {
                                                                enemy.direction = 2;
                                                            }
                                                            attack = true;
                                                        } else if (Math.abs(player.y - player.height / 2
                                                                - (enemy.y - enemy.height / 2)) < enemy.rangeY
                                                                && Math.abs(player.x - enemy.x) < enemy.width) {
                                                            if (enemy.y - player.y <= 0) {
                                                                enemy.direction = 1;
                                                            } else if (enemy.y - player.y > 0) {
                                                                enemy.direction = 0;
                                                            }
                                                            attack = true;
                                                        }
                                                    }
                                                    if (attack) {
                                                        if (GameUtils.randomBelow(1000) <= 800) {
                                                            enemy.action = 2;
                                                            enemy.frameOffsets = new short[7];
                                                            enemy.frame = 0;
                                                        } else {
                                                            enemy.action = 3;
                                                            enemy.frame = 10;
                                                            if (GameUtils.randomBelow(100) >= 50) {
                                                                enemy.subState = 0;
                                                                (currentEffect = new Effect(this, enemy)).setKind(14);
                                                            } else {
                                                                spawnChance = 20;
                                                                enemy.subState = 1;
                                                            }
                                                        }
                                                        enemy.counter = 0;
                                                    } else if (enemy.counter > enemy.counterLimit) {
                                                        updateMovement(enemy, targetX, targetY);
                                                    }
                                                    enemy.counter++;
                                                    break;
                                                }
                                                updateMovement(enemy, targetX, targetY);
                                            }
                                            break;
                                        }
                                        case 5:
                                            updateUnit(enemy);
                                            break;
                                        case 6: {
                                            if (enemy.action == 4) {
                                                enemy.frame = (byte) GameUtils.randomBelow(enemy.frameLimit);
                                                if (attackStreak > 3) {
                                                    enemy.action = 20;
                                                    attackStreak = 0;
                                                }
                                                break;
                                            }
                                            if (enemy.action == 20) {
                                                if (bossSpots == null) {
                                                    bossSpots = new short[][]{{141, 203}, {322, 207}, {131, 307},
                                                            {323, 310}, {234, 265}};
                                                }
                                                switch (enemy.direction) {
                                                    case 0:
                                                        enemy.setAction(18);
                                                        break;
                                                    case 1:
                                                        enemy.setAction(16 + (enraged ? 4 : 0));
                                                        break;
                                                    case 2:
                                                        enemy.setAction(17);
                                                        break;
                                                    case 3:
                                                        enemy.setAction(19);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                if (enemy.subState == 1) {
                                                    if (--spawnChance < 0) {
                                                        enemy.subState = 0;
                                                        int spot = GameUtils.randomBelow(bossSpots.length);
                                                        enemy.setPosition(bossSpots[spot][0], bossSpots[spot][1]);
                                                    }
                                                    break;
                                                }
                                                if (enraged) {
                                                    enemy.active = true;
                                                    if (enemy.sprite.loopEnded()) {
                                                        enraged = false;
                                                        enemy.resumeIdle(true);
                                                        enemy.frame = enemy.frameLimit;
                                                    }
                                                    break;
                                                }
                                                if (enemy.sprite.loopEnded()) {
                                                    enraged = true;
                                                    spawnChance = 10;
                                                    enemy.subState = 1;
                                                    enemy.active = false;
                                                    enemy.floatingTexts.removeAllElements();
                                                }
                                                break;
                                            }
                                            if (enemy.action == 2) {
                                                if (enemy.sprite.getFrame() == 5) {
                                                    addEffect(enemy, 4, 0);
                                                }
                                                break;
                                            }
                                            if (enemy.action == 3) {
                                                if (enemy.subState == 0) {
                                                    enemy.setAction(24);
                                                    if (enemy.sprite.animEnded()) {
                                                        enemy.subState = 1;
                                                        effects.addElement(currentEffect);
                                                    }
                                                    break;
                                                }
                                                if (enemy.subState == 1) {
                                                    enemy.setAction(25);
                                                    if (!currentEffect.alive) {
                                                        enemy.subState = 2;
                                                    }
                                                    break;
                                                }
                                                if (enemy.subState == 2) {
                                                    enemy.setAction(26);
                                                    if (enemy.sprite.animEnded()) {
                                                        enemy.subState = 0;
                                                        enemy.resumeIdle(true);
                                                    }
                                                }
                                                break;
                                            }
                                            if (enemy.action == 5) {
                                                enemy.setAction(30);
                                                if (enemy.sprite.getFrame() == 1) {
                                                    flashBriefly(0xff0000, 6);
                                                }
                                                if (enemy.sprite.animEnded()) {
                                                    finishUnit(enemy);
                                                }
                                                break;
                                            }
                                            if (!player.stopped && !enemy.isOutside(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                if (!enemy.isOutside(player.x, player.y, enemy.rangeX, enemy.rangeY)) {
                                                    boolean attack = true;
                                                    int dx = enemy.x - player.x;
                                                    int dy = enemy.y - player.y;
                                                    int dir;
                                                    if (Math.abs(dx) >= Math.abs(dy)) {
                                                        if (dx > 0) {
                                                            dir = 2;
                                                        } else {
                                                            dir = 3;
                                                        }
                                                    } else if (dy > 0) {
                                                        dir = 0;
                                                    } else {
                                                        dir = 1;
                                                    }
                                                    if (!enemy.isOutside(player.x, player.y, 48, 48)) {
                                                        if (!enemy.blocked && GameUtils.randomBelow(100) < 20) {
                                                            enemy.frame = 20;
                                                            enemy.action = 1;
                                                            enemy.direction = (byte) (dir ^ 1);
                                                            attack = false;
                                                            enemy.blocked = true;
                                                        }
                                                    } else {
                                                        enemy.blocked = false;
                                                    }
                                                    if (enemy.frame < enemy.frameLimit) {
                                                        enemy.frame++;
                                                        attack = false;
                                                    }
                                                    if (attack) {
                                                        enemy.frame = 0;
                                                        enemy.counter = 0;
                                                        enemy.frameOffsets = new short[7];
                                                        if (++attackCount > 5) {
                                                            enemy.subState = 0;
                                                            (currentEffect = new Effect(this, enemy)).setKind(16);
                                                            attackCount = 0;
                                                            enemy.action = 3;
                                                            break;
                                                        }
                                                        enemy.action = 2;
                                                    }
                                                    break;
                                                }
                                                if (enemy.counter <= 10) {
                                                    enemy.counter++;
                                                    break;
                                                }
                                            }
                                            updateMovement(enemy, player.x, player.y);
                                            break;
                                        }
                                        case 7: {
                                            if (enemy.action != 4) {
                                                if (enemy.action == 2) {
                                                    if (enemy.sprite.getFrame() == 4) {
                                                        addEffect(enemy, 5, 0);
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 20) {
                                                    if (enemy.subState == 1) {
                                                        switch (enemy.direction) {
                                                            case 0:
                                                                enemy.setAction(18);
                                                                break;
                                                            case 1:
                                                                enemy.setAction(16);
                                                                break;
                                                            case 2:
                                                                enemy.setAction(17);
                                                                break;
                                                            case 3:
                                                                enemy.setAction(19);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        if (enemy.sprite.animEnded()) {
                                                            enemy.subState = 2;
                                                            enemy.setPosition(bossSpots[0][0], bossSpots[0][1]);
                                                        }
                                                        break;
                                                    }
                                                    if (enemy.subState == 2) {
                                                        enemy.setAction(20);
                                                        if (enemy.sprite.animEnded()) {
                                                            enemy.subState = 0;
                                                            enemy.resumeIdle(true);
                                                        }
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 3) {
                                                    enemy.setAction(21);
                                                    if (enemy.sprite.getFrame() == 12) {
                                                        setShake(2, 1, 1);
                                                        effects.addElement(currentEffect);
                                                    }
                                                    if (enemy.sprite.animEnded()) {
                                                        enemy.resumeIdle(true);
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 5) {
                                                    enemy.setAction(enemy.sprite.getFrameCount() - 1);
                                                    if (enemy.sprite.getFrame() == 1) {
                                                        flashBriefly(0xff0000, 6);
                                                    }
                                                    if (enemy.sprite.animEnded()) {
                                                        finishUnit(enemy);
                                                    }
                                                    break;
                                                }
                                                if (!player.stopped && !enemy.isOutside(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                    if (!enemy.isOutside(player.x, player.y, enemy.rangeX, enemy.rangeY)) {
                                                        boolean attack = true;
                                                        int dx = enemy.x - player.x;
                                                        int dy = enemy.y - player.y;
                                                        int dir;
                                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                                            if (dx > 0) {
                                                                dir = 2;
                                                            } else {
                                                                dir = 3;
                                                            }
                                                        } else if (dy > 0) {
                                                            dir = 0;
                                                        } else {
                                                            dir = 1;
                                                        }
                                                        if (!enemy.isOutside(player.x, player.y, 48, 48)) {
                                                            if (!enemy.blocked) {
                                                                if (GameUtils.randomBelow(100) < 20) {
                                                                    enemy.frame = 0;
                                                                    (currentEffect = new Effect(this, enemy)).setKind(17);
                                                                    enemy.action = 3;
                                                                    break;
                                                                }
                                                                if (GameUtils.randomBelow(100) < 20) {
                                                                    enemy.frame = 20;
                                                                    enemy.action = 1;
                                                                    enemy.direction = (byte) (dir ^ 1);
                                                                    attack = false;
                                                                    enemy.blocked = true;
                                                                }
                                                            }
                                                        } else {
                                                            enemy.blocked = false;
                                                        }
                                                        if (enemy.frame < enemy.frameLimit) {
                                                            enemy.frame++;
                                                            break;
                                                        }
                                                        if (attack) {
                                                            enemy.frame = 0;
                                                            enemy.counter = 0;
                                                            enemy.direction = (byte) dir;
                                                            enemy.frameOffsets = new short[7];
                                                            enemy.blocked = false;
                                                            enemy.action = 2;
                                                        }
                                                    } else if (enemy.counter > 10) {
                                                        enemy.subState = 1;
                                                    } else {
                                                        enemy.subState = 0;
                                                        enemy.counter++;
                                                    }
                                                } else {
                                                    enemy.subState = 0;
                                                    updateIdleState(enemy);
                                                }
                                                if (enemy.subState == 1) {
                                                    if (GameUtils.randomBelow(100) <= 5) {
                                                        enemy.action = 20;
                                                        if (bossSpots == null) {
                                                            bossSpots = new short[1][2];
                                                        }
                                                        bossSpots[0][0] = player.x;
                                                        bossSpots[0][1] = player.y;
                                                        break;
                                                    }
                                                    updateMovement(enemy, player.x, player.y);
                                                    enemy.subState = 0;
                                                }
                                            }
                                            break;
                                        }
                                        case 8: {
                                            short targetX = player.x;
                                            short targetY = player.y;
                                            if (enemy.action == 4) {
                                                enemy.frame = (byte) GameUtils.randomBelow(enemy.frameLimit);
                                                break;
                                            }
                                            if (enemy.action == 5) {
                                                enemy.setAction(enemy.sprite.getFrameCount() - 1);
                                                if (enemy.sprite.getFrame() == 1) {
                                                    flashBriefly(0xff0000, 6);
                                                }
                                                if (enemy.sprite.animEnded()) {
                                                    finishUnit(enemy);
                                                }
                                                break;
                                            }
                                            if (enemy.action != 2) {
                                                if (enemy.action == 3) {
                                                    if (enemy.subState == 0) {
                                                        enemy.setAction(16);
                                                        if (enemy.sprite.getFrame() == 8) {
                                                            effects.addElement(enemy.partner);
                                                        }
                                                        if (enemy.sprite.animEnded()) {
                                                            enemy.subState = 1;
                                                        }
                                                        break;
                                                    }
                                                    if (enemy.subState == 1) {
                                                        enemy.setAction(17);
                                                        if (!enemy.partner.alive) {
                                                            enemy.resumeIdle(true);
                                                            enemy.partner = null;
                                                        }
                                                    }
                                                    break;
                                                }
                                                if (!player.stopped && !enemy.isOutside(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                    enemy.frame++;
                                                    boolean attack = false;
                                                    if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y
                                                            - player.height / 2 - (enemy.y - enemy.height / 2)) < enemy.height / 2 + 2) {
                                                        if (enemy.x - player.x <= 0) {
                                                            enemy.direction = 3;
                                                        } else if (enemy.x - player.x > 0) {
                                                            enemy.direction = 2;
                                                        }
                                                        if (enemy.frame >= enemy.frameLimit) {
                                                            attack = true;
                                                        }
                                                    } else if (Math.abs(player.y - player.height / 2
                                                            - (enemy.y - enemy.height / 2)) < enemy.rangeY
                                                            && Math.abs(player.x - enemy.x) < enemy.width / 2 + 2) {
                                                        if (enemy.y - player.y <= 0) {
                                                            enemy.direction = 1;
                                                        } else if (enemy.y - player.y > 0) {
                                                            enemy.direction = 0;
                                                        }
                                                        if (enemy.frame >= enemy.frameLimit) {
                                                            attack = true;
                                                        }
                                                    }
                                                    if (attack) {
                                                        enemy.hitCount++;
                                                        if (enemy.hitCount > 5) {
                                                            enemy.action = 3;
                                                            enemy.hitCount = 0;
                                                            enemy.subState = 0;
                                                            enemy.partner = new Effect(this, enemy);
                                                            enemy.partner.setKind(18);
                                                        } else {
                                                            enemy.action = 2;
                                                            enemy.frameOffsets = new short[]{8, 6, 4, 2, 0, 0, 0};
                                                        }
                                                        enemy.frame = 0;
                                                        enemy.counter = 0;
                                                    } else if (enemy.counter > enemy.counterLimit) {
                                                        updateMovement(enemy, targetX, targetY);
                                                    }
                                                    enemy.counter++;
                                                    break;
                                                }
                                                updateIdleState(enemy);
                                            }
                                            break;
                                        }
                                        case 9: {
                                            if (enemy.action != 4 && enemy.action != 2) {
                                                if (enemy.action == 20) {
                                                    if (enemy.subState == 1) {
                                                        int offsetX = 0;
                                                        int offsetY = 0;
                                                        int anim = 0;
                                                        switch (enemy.direction) {
                                                            case 0:
                                                                offsetY = player.height;
                                                                anim = 18;
                                                                break;
                                                            case 1:
                                                                offsetY = -player.height;
                                                                anim = 16;
                                                                break;
                                                            case 2:
                                                                offsetX = player.width;
                                                                anim = 17;
                                                                break;
                                                            case 3:
                                                                offsetX = -player.width;
                                                                anim = 19;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        enemy.setAction(anim);
                                                        if (enemy.sprite.animEnded()) {
                                                            enemy.setAction(anim + 4);
                                                            enemy.subState = 2;
                                                            enemy.setPosition(bossSpots[0][0] + offsetX, bossSpots[0][1] + offsetY);
                                                        }
                                                        break;
                                                    }
                                                    if (enemy.subState == 2 && enemy.sprite.animEnded()) {
                                                        enemy.subState = 0;
                                                        enemy.frame = enemy.frameLimit;
                                                        enemy.resumeIdle(true);
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 3) {
                                                    if (enemy.subState == 0) {
                                                        effects.addElement(currentEffect);
                                                        switch (enemy.direction) {
                                                            case 0:
                                                                enemy.setAction(26);
                                                                break;
                                                            case 1:
                                                                enemy.setAction(24);
                                                                break;
                                                            case 2:
                                                                enemy.setAction(25);
                                                                break;
                                                            case 3:
                                                                enemy.setAction(27);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        enemy.subState = 1;
                                                        break;
                                                    }
                                                    if (enemy.subState == 1 && enemy.sprite.animEnded()) {
                                                        enemy.subState = 0;
                                                        enemy.resumeIdle(true);
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 5) {
                                                    enemy.setAction(enemy.sprite.getFrameCount() - 1);
                                                    if (enemy.sprite.getFrame() == 1) {
                                                        flashBriefly(0xff0000, 6);
                                                    }
                                                    if (enemy.sprite.animEnded()) {
                                                        finishUnit(enemy);
                                                    }
                                                    break;
                                                }
                                                if (!player.stopped && !enemy.isOutside(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                    enemy.frame++;
                                                    boolean attack = false;
                                                    if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y
                                                            - player.height / 2 - (enemy.y - enemy.height / 2)) < enemy.height / 2 + 2) {
                                                        if (enemy.x - player.x <= 0) {
                                                            enemy.direction = 3;
                                                        } else if (enemy.x - player.x > 0) {
                                                            enemy.direction = 2;
                                                        }
                                                        if (enemy.frame >= enemy.frameLimit) {
                                                            attack = true;
                                                        }
                                                    } else if (Math.abs(player.y - player.height / 2
                                                            - (enemy.y - enemy.height / 2)) < enemy.rangeY
                                                            && Math.abs(player.x - enemy.x) < enemy.width / 2 + 2) {
                                                        if (enemy.y - player.y <= 0) {
                                                            enemy.direction = 1;
                                                        } else if (enemy.y - player.y > 0) {
                                                            enemy.direction = 0;
                                                        }
                                                        if (enemy.frame >= enemy.frameLimit) {
                                                            attack = true;
                                                        }
                                                    }
                                                    if (attack) {
                                                        enemy.action = 2;
                                                        enemy.frameOffsets = new short[7];
                                                        enemy.frame = 0;
                                                        enemy.counter = 0;
                                                    } else if (enemy.counter > enemy.counterLimit) {
                                                        enemy.subState = 1;
                                                    }
                                                    enemy.counter++;
                                                } else {
                                                    enemy.subState = 0;
                                                    updateIdleState(enemy);
                                                }
                                                if (enemy.subState == 1) {
                                                    if (GameUtils.randomBelow(100) <= 8) {
                                                        enemy.action = 20;
                                                        attackCount++;
                                                        if (bossSpots == null) {
                                                            bossSpots = new short[1][2];
                                                        }
                                                        bossSpots[0][0] = player.x;
                                                        bossSpots[0][1] = player.y;
                                                    } else {
                                                        updateMovement(enemy, player.x, player.y);
                                                        enemy.subState = 0;
                                                    }
                                                }
                                                if (attackCount > 3) {
                                                    enemy.action = 3;
                                                    attackCount = 0;
                                                    enemy.subState = 0;
                                                    enemy.frame = 0;
                                                    (currentEffect = new Effect(this, enemy)).setKind(19);
                                                }
                                            }
                                            break;
                                        }
                                        case 10: {
                                            if (enemy.action == 4) {
                                                enemy.frame = (byte) GameUtils.randomBelow(enemy.frameLimit);
                                                break;
                                            }
                                            if (enemy.action == 2) {
                                                if (enemy.sprite.getFrame() == 4) {
                                                    effects.addElement(enemy.partner);
                                                    enemy.partner = null;
                                                }
                                                break;
                                            }
                                            if (enemy.action == 5) {
                                                if (enemy.sprite.getFrame() == 1) {
                                                    flashBriefly(0xff0000, 6);
                                                }
                                                if (enemy.sprite.animEnded()) {
                                                    finishUnit(enemy);
                                                }
                                                break;
                                            }
                                            if (!player.stopped && !enemy.isOutside(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                enemy.frame++;
                                                boolean attack = false;
                                                boolean farAway = false;
                                                int dir = 0;
                                                if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y
                                                        - player.height / 2 - (enemy.y - enemy.height / 2)) < enemy.height) {
                                                    if (enemy.x - player.x <= 0) {
                                                        dir = 3;
                                                    } else if (enemy.x - player.x > 0) {
                                                        dir = 2;
                                                    }
                                                    if (enemy.frame >= enemy.frameLimit) {
                                                        attack = true;
                                                    }
                                                } else if (Math.abs(player.y - player.height / 2 - (enemy.y - enemy.height / 2))
                                                        < enemy.rangeY && Math.abs(player.x - enemy.x) < enemy.width) {
                                                    if (enemy.y - player.y <= 0) {
                                                        dir = 1;
                                                    } else if (enemy.y - player.y > 0) {
                                                        dir = 0;
                                                    }
                                                    if (enemy.frame >= enemy.frameLimit) {
                                                        attack = true;
                                                    }
                                                }
                                                if (!enemy.isOutside(player.x, player.y, 40, 40)) {
                                                    if (!enemy.blocked && GameUtils.randomBelow(100) < 20) {
                                                        enemy.frame = 20;
                                                        enemy.action = 1;
                                                        enemy.direction = (byte) (dir ^ 1);
                                                        attack = false;
                                                        enemy.blocked = true;
                                                    }
                                                    farAway = true;
                                                } else {
                                                    enemy.blocked = false;
                                                }
                                                if (attack) {
                                                    enemy.frame = 0;
                                                    enemy.counter = 0;
                                                    enemy.frameOffsets = new short[7];
                                                    enemy.direction = (byte) dir;
                                                    enemy.partner = new Effect(this, enemy);
                                                    enemy.blocked = false;
                                                    if (farAway) {
                                                        enemy.partner.setKind(21);
                                                    } else {
                                                        enemy.partner.setKind(20);
                                                    }
                                                    enemy.action = 2;
                                                    break;
                                                }
                                                if (enemy.counter > 10 && !enemy.blocked) {
                                                    if (enemy.frame >= enemy.frameLimit) {
                                                        updateMovement(enemy, player.x, player.y);
                                                    }
                                                    break;
                                                }
                                                if (!enemy.blocked) {
                                                    enemy.counter++;
                                                }
                                                break;
                                            }
                                            enemy.isMoving = false;
                                            updateIdleState(enemy);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            } else if (enemy.faction == 6) {
                                if (enemy.action == 4) {
                                    enemy.setAction(1);
                                    if (enemy.sprite.animEnded()) {
                                        enemy.action = 0;
                                    }
                                } else if (enemy.action == 5) {
                                    enemy.setAction(2);
                                    if (enemy.sprite.animEnded()) {
                                        enemy.actionState = 1;
                                        enemy.onDefeated();
                                    }
                                } else if (enemy.hp <= 0) {
                                    enemy.action = 5;
                                } else {
                                    enemy.setAction(0);
                                }
                            }
                            if (enemy.actionState == 0 && enemy.action != 5 && enemy.action != 6 && enemy.active) {
                                if (enemy.isReady) {
                                    if (player.isInLineWith(enemy) || enemy.faction == 3) {
                                        hits++;
                                        if (player.animStage == 2 && player.partner.sprite.collides(enemy.sprite)) {
                                            applyProjectileHit(player.partner, enemy);
                                        }
                                        if (player.sprite.collides(enemy.sprite)) {
                                            if (hits <= 1 && (bonus = applyTimedSkills()) != 0) {
                                                setShake(1, 2, 3);
                                            }
                                            applyAttack(player, enemy, bonus);
                                        }
                                    }
                                    if (enemy.hp <= 0) {
                                        continue;
                                    }
                                }
                                if ((enemy.action == 2 || enemy.faction == 3) && player.isReady
                                        && (enemy.isInLineWith(player) || enemy.faction == 3)) {
                                    if (enemy.skillSprite != null) {
                                        if (enemy.skillSprite.collides(player.sprite)) {
                                            applyAttack(enemy, player, 0);
                                        }
                                    } else if (GameUtils.spritesCollide(enemy.sprite, player.sprite, 1, 0)) {
                                        applyAttack(enemy, player, 0);
                                    }
                                }
                                if (enemy.faction == 1) {
                                    byte pattern = enemy.variant;
                                    short homeX = spawnPoints[spawnIndex][0];
                                    short homeY = spawnPoints[spawnIndex][1];
                                    if (enemy.action == 4) {
                                        if (enemy.frame < (pattern % 10 << 2) + 2) {
                                            enemy.frame = (byte) GameUtils.randomInRange((pattern % 10 << 2) + 2, pattern % 10 * 5 + 5);
                                        }
                                    } else if (enemy.action != 5 && enemy.action != 2) {
                                        if (!player.stopped && !enemy.isOutside(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                            enemy.frame++;
                                            boolean attack = false;
                                            if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y - player.height / 2
                                                    - (enemy.y - enemy.height / 2)) < enemy.height / 2 + 2) {
                                                if (enemy.x - player.x <= 0) {
                                                    enemy.direction = 3;
                                                } else if (enemy.x - player.x > 0) {
                                                    enemy.direction = 2;
                                                }
                                                if (enemy.frame >= enemy.frameLimit) {
                                                    attack = true;
                                                }
                                            } else if (Math.abs(player.y - player.height / 2 - (enemy.y - enemy.height / 2)) < enemy.rangeY
                                                    && Math.abs(player.x - enemy.x) < enemy.width / 2 + 2) {
                                                if (enemy.y - player.y <= 0) {
                                                    enemy.direction = 1;
                                                } else if (enemy.y - player.y > 0) {
                                                    enemy.direction = 0;
                                                }
                                                if (enemy.frame >= enemy.frameLimit) {
                                                    attack = true;
                                                }
                                            }
                                            enemy.animFrame = 0;
                                            if (attack) {
                                                enemy.action = 2;
                                                enemy.frameOffsets = new short[7];
                                                enemy.frame = 0;
                                                enemy.counter = 0;
                                            } else if (enemy.counter > enemy.counterLimit) {
                                                updateMovement(enemy, homeX, homeY);
                                            }
                                            enemy.counter++;
                                        } else {
                                            updateIdleState(enemy);
                                        }
                                    }
                                } else if (enemy.faction == 2) {
                                    byte pattern = enemy.variant;
                                    if (enemy.action == 4) {
                                        enemy.frame = (byte) GameUtils.randomInRange((pattern << 1) + 2, pattern * 3 + 5);
                                    } else if (enemy.action == 2) {
                                        if (enemy.sprite.getFrame() == 4) {
                                            if (pattern <= 9) {
                                                addEffect(enemy, 1, 0);
                                            } else if (pattern >= 10) {
                                                addEffect(enemy, 5, 0);
                                            }
                                        }
                                    } else if (enemy.action != 5) {
                                        if (!player.stopped && !enemy.isOutside(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                            if (!enemy.isOutside(player.x, player.y, enemy.rangeX, enemy.rangeY)) {
                                                boolean attack = true;
                                                int dx = enemy.x - player.x;
                                                int dy = enemy.y - player.y;
                                                int dir;
                                                if (Math.abs(dx) >= Math.abs(dy)) {
                                                    if (dx > 0) {
                                                        dir = 2;
                                                    } else {
                                                        dir = 3;
                                                    }
                                                } else if (dy > 0) {
                                                    dir = 0;
                                                } else {
                                                    dir = 1;
                                                }
                                                if (!enemy.isOutside(player.x, player.y, 48, 48)) {
                                                    if (!enemy.blocked && GameUtils.randomBelow(100) < pattern * 10) {
                                                        enemy.frame = 20;
                                                        enemy.action = 1;
                                                        enemy.direction = (byte) (dir ^ 1);
                                                        attack = false;
                                                        enemy.blocked = true;
                                                    }
                                                } else {
                                                    enemy.blocked = false;
                                                }
                                                if (enemy.frame < enemy.frameLimit) {
                                                    enemy.frame++;
                                                } else if (attack) {
                                                    enemy.frame = 0;
                                                    enemy.counter = 0;
                                                    enemy.direction = (byte) dir;
                                                    enemy.frameOffsets = new short[7];
                                                    enemy.action = 2;
                                                }
                                            } else if (enemy.counter > 10) {
                                                updateMovement(enemy, player.x, player.y);
                                            } else {
                                                enemy.counter++;
                                            }
                                        } else {
                                            enemy.isMoving = false;
                                            updateIdleState(enemy);
                                        }
                                    }
                                } else if (enemy.faction == 5) {
                                    byte pattern = enemy.variant;
                                    short homeX = spawnPoints[spawnIndex][0];
                                    short homeY = spawnPoints[spawnIndex][1];
                                    if (enemy.action == 4) {
                                        if (enemy.frame < (pattern << 2) + 2) {
                                            enemy.frame = (byte) GameUtils.randomInRange((pattern << 2) + 2, pattern * 5 + 5);
                                        }
                                    } else if (enemy.action != 5) {
                                        if (enemy.action == 2) {
                                            enemy.frame++;
                                        } else if (!player.stopped && !enemy.isOutside(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                            boolean attack = false;
                                            enemy.frame++;
                                            if (enemy.frame >= enemy.frameLimit) {
                                                if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y - player.height / 2
                                                        - (enemy.y - enemy.height / 2)) < enemy.height / 2 + 2) {
                                                    if (enemy.x - player.x <= 0) {
                                                        enemy.direction = 3;
                                                    } else if (enemy.x - player.x > 0) {
                                                        enemy.direction = 2;
                                                    }
                                                    attack = true;
                                                } else if (Math.abs(player.y - player.height / 2 - (enemy.y - enemy.height / 2))
                                                        < enemy.rangeY && Math.abs(player.x - enemy.x) < enemy.width / 2 + 2) {
                                                    if (enemy.y - player.y <= 0) {
                                                        enemy.direction = 1;
                                                    } else if (enemy.y - player.y > 0) {
                                                        enemy.direction = 0;
                                                    }
                                                    attack = true;
                                                }
                                                if (attack) {
                                                    enemy.action = 2;
                                                    enemy.frameOffsets = new short[7];
                                                    enemy.frame = 0;
                                                    enemy.counter = 0;
                                                } else if (enemy.counter > enemy.counterLimit) {
                                                    // double speed while walking home
                                                    enemy.stepX = (byte) (enemy.baseSpeed << 1);
                                                    enemy.stepY = (byte) (enemy.baseSpeed << 1);
                                                    enemy.offset = 4;
                                                    updateMovement(enemy, homeX, homeY);
                                                }
                                                enemy.counter++;
                                            } else {
                                                enemy.stepX = enemy.baseSpeed;
                                                enemy.stepY = enemy.baseSpeed;
                                                enemy.offset = 0;
                                                updateIdleState(enemy);
                                            }
                                        } else {
                                            enemy.stepX = enemy.baseSpeed;
                                            enemy.stepY = enemy.baseSpeed;
                                            enemy.offset = 0;
                                            updateIdleState(enemy);
                                        }
                                    }
                                } else if (enemy.faction == 4) {
                                    if (enemy.action == 4) {
                                        enemy.frame = (byte) GameUtils.randomBelow(enemy.frameLimit);
                                    } else if (enemy.action == 2) {
                                        if (enemy.sprite.getFrame() == 6) {
                                            addEffect(enemy, 6, 0);
                                        }
                                    } else if (enemy.action != 5) {
                                        if (!player.stopped && !enemy.isOutside(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                            enemy.frame++;
                                            boolean attack = false;
                                            int dir = 0;
                                            if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y - player.height / 2
                                                    - (enemy.y - enemy.height / 2)) < enemy.height + 5) {
                                                if (enemy.x - player.x <= 0) {
                                                    dir = 3;
                                                } else if (enemy.x - player.x > 0) {
                                                    dir = 2;
                                                }
                                                if (enemy.frame >= enemy.frameLimit) {
                                                    attack = true;
                                                }
                                            } else if (Math.abs(player.y - player.height / 2 - (enemy.y - enemy.height / 2)) < enemy.rangeY
                                                    && Math.abs(player.x - enemy.x) < enemy.width + 5) {
                                                if (enemy.y - player.y <= 0) {
                                                    dir = 1;
                                                } else if (enemy.y - player.y > 0) {
                                                    dir = 0;
                                                }
                                                if (enemy.frame >= enemy.frameLimit) {
                                                    attack = true;
                                                }
                                            }
                                            if (!enemy.isOutside(player.x, player.y, 40, 40)) {
                                                if (!enemy.blocked && GameUtils.randomBelow(100) < 20) {
                                                    enemy.frame = 20;
                                                    enemy.action = 1;
                                                    enemy.direction = (byte) (dir ^ 1);
                                                    attack = false;
                                                    enemy.blocked = true;
                                                }
                                            } else {
                                                enemy.blocked = false;
                                            }
                                            if (attack) {
                                                enemy.frame = 0;
                                                enemy.counter = 0;
                                                enemy.frameOffsets = new short[7];
                                                enemy.direction = (byte) dir;
                                                enemy.blocked = false;
                                                enemy.action = 2;
                                            } else if (enemy.counter > 10 && !enemy.blocked) {
                                                if (enemy.frame >= enemy.frameLimit) {
                                                    updateMovement(enemy, player.x, player.y);
                                                }
                                            } else if (!enemy.blocked) {
                                                enemy.counter++;
                                            }
                                        } else {
                                            enemy.isMoving = false;
                                            updateIdleState(enemy);
                                        }
                                    }
                                }
                                spawnIndex++;
                                spawnIndex = Math.min(3, spawnIndex);
                            }
                        }
                    } else {
                        enemyList.removeElementAt(index);
                    }
                }
            }
            // countdown to the next scripted effect
            if (fireCountdown > 0 && --fireCountdown == 0) {
                addEffect(null, fireData[fireIndex], 0);
                if (++fireIndex >= fireData.length) {
                    fireIndex = 0;
                }
            }
            for (int index = effectList.size() - 1; index >= 0; index--) {
                MotionController motion = (MotionController) effectList.elementAt(index);
                switch (motion.typeId) {
                    case 1:
                    case 5:
                    case 6:
                        motion.x += motion.stepX;
                        motion.y += motion.stepY;
                        break;
                    case 2:
                    case 3:
                        if (motion.sprite.loopEnded()) {
                            removeEffect(motion, index);
                        }
                        break;
                    case 4:
                        motion.x += motion.stepX;
                        motion.y += motion.stepY;
                        if (Math.abs(motion.targetX - motion.x) <= 4 && motion.stepY == 0) {
                            motion.stepX = 0;
                            if (motion.targetY > motion.y) {
                                motion.stepY = 5;
                                break;
                            }
                            motion.stepY = -5;
                        }
                        break;
                    default:
                        break;
                }
                if (player.isReady && motion.sprite != null && motion.sprite.collides(player.sprite)) {
                    applyAttack(motion, player, 0);
                    removeEffect(motion, index);
                }
                if (motion.typeId == 1) {
                    if (motion.sprite != null && GameUtils.rectsIntersect(motion.x - 2, motion.y - 2, 4, 4,
                            motion.targetX - 5, motion.targetY - 5, 10, 10)) {
                        removeEffect(motion, index);
                    }
                } else if ((motion.typeId == 4 || motion.typeId == 5 || motion.typeId == 6) && motion.sprite != null
                        && isOffScreen(motion)) {
                    removeEffect(motion, index);
                }
            }
        }
    }

    private static void removeEffect(MotionController effectBox, int index)
    {
        effectBox.sprite = null;
        effectList.removeElementAt(index);
        effectsDirty = true;
    }

    private void updateTargets()
    {
        if ((currentSkill != null) && currentSkill.source.equals(player))
        {
            if (player.action == 5)
            {
                currentSkill = null;
                player.skillSprite = null;
                copyMode = autoBattle;
                return;
            }

            if (player.skillSprite != null)
            {
                for (int i = 0; i < enemyList.size(); i++)
                {
                    Enemy target = (Enemy) enemyList.elementAt(i);

                    if ((target.actionState == 0) && (target.action != 5) && (target.action != 6) && target.active
                        && !isOffScreen(target) && target.isReady
                        && player.skillSprite.collides(target.sprite))
                    {
                        applyProjectileHit(currentSkill, target);
                    }
                }
            }
        }

        int effectCount = effects.size();

        for (int e = effectCount - 1; e >= 0; e--)
        {
            Effect proj = (Effect) effects.elementAt(e);

            if (proj.source.action == 5)
            {
                proj.alive = false;
            }

            if (!proj.alive)
            {
                effects.removeElementAt(e);
            }
            else if ((proj.source != null) && (proj.source.kind == 5))
            {
                for (int b = 0; b < proj.bullets.length; b++)
                {
                    MotionController bullet = proj.bullets[b];

                    if ((bullet != null) && !isOffScreen(bullet) && player.isReady
                        && bullet.sprite.collides(player.sprite))
                    {
                        if (proj.type == 19)
                        {
                            proj.bullets[b].hasHit = true;
                        }

                        applyProjectileHit(proj, player);
                    }
                }
            }

            proj.update();
        }
    }

    private void spawnEffect(int effectType, int sequence, MotionController source, int loops)
    {
        if (sequence == -1)
        {
            return;
        }
        Sprite[] effect;

        if (layers == null)
        {
            layers = new Vector[2];

            for (int s = 0; s < layers.length; s++)
            {
                layers[s] = new Vector<>();
            }
        }

        (effect = new Sprite[2])[0] = Gfx.loadSprite("/xgg.sprite", "/xgg.png");
        effect[0].setSequence(sequence);
        effect[0].loopsLeft = (byte) loops;
        effect[0].setPosition(source.x, source.y - (source.sprite.getHeight() / 2));

        if (sequence == 5)
        {
            effect[1] = Gfx.copySprite(shadowSprite);
        }

        layers[0].addElement(effect);
    }

    private void applyAttack(MotionController source, Enemy target, int knockbackPower)
    {
        boolean fromPlayer = source.equals(player);

        if (fromPlayer)
        {
            targetFighter = target;
            targetBarTicks = 0;
        }
        else if (!GameUtils.deadEnabled)
        {
            return;
        }

        if (target.isInvincible) { return; }

        if (target.actionState > 0) { return; }

        int randomValue = GameUtils.randomBelow(1000);

        if (fromPlayer)
        {
            if (randomValue < target.baseSkill)
            {
                target.showFloatingText(0, false);
                return;
            }
        }
        else if (randomValue > source.minValue)
        {
            target.showFloatingText(0, false);
            return;
        }

        if (fromPlayer)
        {
            Enemy.comboHits++;
            randomValue = GameUtils.randomBelow(1000);

            if (target.faction == 3)
            {
                attackStreak++;

                // A boss in one of these states cannot be staggered
                if ((target.action == 3) || (target.action == 20))
                {
                    randomValue = -1;
                }

                if ((target.variant == 5) && (randomValue != -1))
                {
                    target.action = 4;
                }
            }

            target.animId = 3;

            if (randomValue >= target.critRate)
            {
                if ((target.faction == 2) || ((target.faction == 3) && (target.variant == 6)))
                {
                    target.direction = (byte) (source.direction ^ 1);
                }

                target.action = 4;

                if (player.animStage == 2)
                {
                    target.frameOffsets = new short[]{4, 3, 2, 0, 0, 0, 0};
                }
                else if (player.animStage == 1)
                {
                    target.frameOffsets = new short[]{2, 1, 0, 0, 0, 0, 0};
                }
                else
                {
                    target.frameOffsets = new short[6];
                }
            }
        }
        else
        {
            target.animId = 6;
            target.frameOffsets = new short[]{4, 3, 2, 0, 0, 0, 0};
            hurtFlash = true;
            cornerTicks = 0;
            target.direction = (byte) (source.direction ^ 1);
            target.action = 4;

            if (copyResult != null) { copyResult.hitsTaken++; }
        }

        target.isReady = false;
        int scaledAttack = 0;
        boolean penetrated = false;
        int damage;

        if (fromPlayer)
        {
            Enemy attacker = (Enemy) source;
            int baseDamage = -(attacker.getAttack() + attacker.bonus
                               - (attacker.getAttack() + attacker.bonus) * target.defenseRate / 1000);
            int spread = GameUtils.randomInRange(95, 105);
            damage = spread * baseDamage / 100;

            if (GameUtils.randomBelow(attacker.getAgility() + attacker.agility) > GameUtils.randomBelow(target.delay))
            {
                penetrated = true;

                if (roleType == 0) { damage = damage * (200 + Enemy.bonusPower) / 100; }
                else if (roleType == 1) { damage = damage * (150 + Enemy.bonusPower) / 100; }

                setShake(1, 4, 2);
            }
        }
        else
        {
            if (source.agility > 0)
            {
                scaledAttack = 0 - Math.max(0, source.agility - target.getDefense() - target.magicDef);
            }

            if (source.endY > 0)
            {
                scaledAttack -= Math.max(0, source.endY - target.getSkillAttack());
            }

            damage = Math.min(-(source.agility + source.endY) * 15 / 100, scaledAttack);

            int critRoll = GameUtils.randomBelow(1000);
            if (critRoll < source.defense) { penetrated = true; damage = (damage * 15) / 10; }
        }

        if (damage >= 0) { damage = -1; }
        target.changeHp(damage);
        target.showFloatingText(damage, penetrated);

        if (penetrated)
        {
            spawnEffect(0, 1, target, 1);
        }
        else
        {
            spawnEffect(0, 0, target, 1);
        }

        if ((target.hp <= 0) && (target.action != 4))
        {
            if (target.faction == 3) { playerDown = false; }

            target.action = 5;
        }

        if (knockbackPower != 0) { target.statusDuration = (short) knockbackPower; target.statusEffect = 1; }
    }

    private void applyProjectileHit(Effect projectile, Enemy enemy)
    {
        boolean hitsPlayer = enemy.equals(player);

        if (hitsPlayer)
        {
            if (!GameUtils.deadEnabled) { return; }

            hurtFlash = true;
            cornerTicks = 0;
        }
        else
        {
            targetFighter = enemy;
            targetBarTicks = 0;
        }

        if (enemy.isInvincible) { return; }

        if (enemy.actionState > 0) { return; }

        if (enemy.faction != 3)
        {
            if (projectile.type != 22)
            {
                enemy.action = 4;
            }

            if ((projectile.type == 8) || (projectile.type == 24) || (projectile.type == 30))
            {
                enemy.frameOffsets = new short[]{10, 8, 6, 0, 0, 0, 0};
            }
            else if ((projectile.type == 6) || (projectile.type == 32) || (projectile.type == 1))
            {
                enemy.frameOffsets = new short[]{10, 8, 6, 0, 0, 0, 0};
            }
            else if (projectile.type == 2)
            {
                enemy.frameOffsets = new short[]{6, 4, 2, 0, 0, 0, 0};
            }
            else if (projectile.type == 29)
            {
                enemy.frameOffsets = new short[]{5, 4, 3, 0, 0, 0, 0};
            }
            else
            {
                enemy.frameOffsets = new short[]{0, 0, 0, 0, 0, 0, 0};
            }

            if (projectile.effectType == 6)
            {
                enemy.statusDuration = (short) (projectile.rank * 12);
                enemy.statusTimer = 0;
                enemy.hasPendingStatus = true;
            }
        }
        else
        {
            attackStreak++;
        }

        enemy.animId = 1;

        if (projectile.source.equals(player))
        {
            Enemy.comboHits++;
        }
        int scaledAttack = 0;
        boolean isCrit = false;

        Enemy source = (Enemy) projectile.source;
        int damage;

        if (!hitsPlayer)
        {
            int attack = source.getAttack() + source.bonus;
            int baseDamage = -(attack * projectile.power / 100 - attack * enemy.defenseRate / 1000);
            int spread = GameUtils.randomInRange(95, 105);
            damage = spread * baseDamage / 100;

            if (GameUtils.randomBelow(source.getAgility() + source.agility) > GameUtils.randomBelow(enemy.delay))
            {
                isCrit = true;

                if (roleType == 0) { damage = damage * (200 + Enemy.bonusPower) / 100; }
                else if (roleType == 1) { damage = damage * (150 + Enemy.bonusPower) / 100; }

                setShake(1, 4, 2);
            }
        }
        else
        {
            if (source.agility > 0)
            {
                scaledAttack = 0 - Math.max(0, source.agility * projectile.power / 100 - enemy.getDefense() - enemy.magicDef);
            }

            if (source.endY > 0)
            {
                scaledAttack -= Math.max(0, source.endY * projectile.power / 100 - enemy.getSkillAttack());
            }

            damage = Math.min(-(source.agility + source.endY) * 15 / 100, scaledAttack);

            int critRoll = GameUtils.randomBelow(1000);
            if (critRoll < source.defense) { isCrit = true; damage = (damage * 15) / 10; }
        }

        if (damage >= 0) { damage = -1; }

        enemy.changeHp(damage);
        enemy.showFloatingText(damage, isCrit);

        if (isCrit)
        {
            spawnEffect(0, 1, enemy, 1);
        }
        else
        {
            spawnEffect(0, 0, enemy, 1);
        }

        if ((enemy.hp <= 0) && (inputMode != 4))
        {
            if (enemy.faction == 3) { playerDown = false; }

            enemy.action = 5;
        }
    }

    private void addEffect(Enemy enemy, int effectType, int direction)
    {
        if (enemy == null)
        {
            // an "addFire" code (21-45): tens = effect type 2-4, aimed at the player;
            // ones = wait until the next code, in steps of 10 frames
            fireCountdown = effectType % 10 * 10;
            effectType /= 10;
            enemy = player;
        }
        MotionController effect = new MotionController(this);

        switch (effectType)
        {
            case 1:
            case 5:
            {
                setEffectSprite(effect, enemy, effectType, 0);
                effect.targetX = player.x;
                effect.targetY = player.y;

                int distX = Math.abs(player.x - enemy.x);
                int distY = Math.abs(player.y - enemy.y);

                // Aim at the player: the longer axis moves at full speed
                if (distX >= distY)
                {
                    effect.stepX = 6;
                    effect.stepY = (byte) (distY / Math.max(1, distX / effect.stepX));
                }
                else
                {
                    effect.stepY = 6;
                    effect.stepX = (byte) (distX / Math.max(1, distY / effect.stepY));
                }

                if (player.x - enemy.x < 0)
                {
                    effect.stepX = (byte) -effect.stepX;
                }

                if (player.y - enemy.y < 0)
                {
                    effect.stepY = (byte) -effect.stepY;
                }

                break;
            }
            case 3:
                effect.direction = 1;
                effect.typeId = (short) effectType;
                effect.agility = enemy.agility;
                effect.defense = enemy.defense;
                effect.minValue = enemy.minValue;
                effect.setPosition(player.x, player.y);
                effect.useFixedZ = true;
                effect.sprite = Gfx.loadSprite(Effect.spriteNames[13] + ".sprite", Effect.spriteNames[13]);
                effect.stepX = 0;
                effect.stepY = 0;
                break;
            case 4:
                setEffectSprite(effect, enemy, effectType, 0);
                effect.targetX = player.x;
                effect.targetY = player.y;

                if (enemy.x > effect.targetX)
                {
                    effect.stepX = -5;
                }
                else if (enemy.x < effect.targetX)
                {
                    effect.stepX = 5;
                }
                else
                {
                    effect.stepX = 0;
                }

                effect.stepY = 0;
                break;
            case 2:
                effect.typeId = (short) effectType;
                effect.setPosition(enemy.x, enemy.y);
                effect.useFixedZ = true;
                effect.sprite = Gfx.loadSprite(Effect.spriteNames[12] + ".sprite", Effect.spriteNames[12]);
                effect.stepX = 0;
                effect.stepY = 0;
                break;
            case 6:
                effect.stepY = 0;
                effect.stepX = 0;

                if (enemy.direction == 1)
                {
                    direction = 0;
                    effect.stepY = 8;
                }
                else if (enemy.direction == 2)
                {
                    direction = 1;
                    effect.stepX = -8;
                }
                else if (enemy.direction == 0)
                {
                    direction = 2;
                    effect.stepY = -8;
                }
                else if (enemy.direction == 3)
                {
                    direction = 3;
                    effect.stepX = 8;
                }

                setEffectSprite(effect, enemy, effectType, direction);
                break;
            default:
                break;
        }

        effectList.addElement(effect);
        effectsDirty = true;
    }

    private static void setEffectSprite(MotionController effect, Enemy enemy, int effectType, int direction)
    {
        if (effectType == 1)
        {
            effect.setPosition(enemy.x, enemy.y);
            effect.sprite = Gfx.loadSprite(Effect.spriteNames[7] + ".sprite", Effect.spriteNames[7]);
        }
        else if (effectType == 5)
        {
            effect.setPosition(enemy.x, enemy.y - 5);
            effect.sprite = Gfx.loadSprite(Effect.spriteNames[9] + ".sprite", Effect.spriteNames[9]);
        }
        else if (effectType == 4)
        {
            effect.setPosition(enemy.x, enemy.y - 5);
            effect.sprite = Gfx.loadSprite(Effect.spriteNames[15] + ".sprite", Effect.spriteNames[15]);
        }
        else if (effectType == 6)
        {
            effect.setPosition(enemy.x, enemy.y - 5);
            effect.sprite = Gfx.loadSprite(Effect.spriteNames[30] + ".sprite", Effect.spriteNames[30]);
        }

        effect.sprite.setSequence(direction);
        effect.direction = enemy.direction;
        effect.typeId = (short) effectType;
        effect.width = 10;
        effect.height = 10;
        effect.endY = enemy.endY;
        effect.agility = enemy.agility;
        effect.defense = enemy.defense;
        effect.minValue = enemy.minValue;
    }

    public static void addEffect(Effect projectile) { effects.addElement(projectile); }

    private static void updateMovement(Enemy unit, int targetX, int targetY)
    {
        if (unit.idleTimer > 100)
        {
            unit.idleTimer = 0;
            unit.resumeIdle(false);
            return;
        }

        unit.counter = unit.counterLimit;

        if (unit.action != 1)
        {
            unit.action = 1;
        }
        else if (!unit.moving)
        {
            // Blocked while walking: try the next direction
            unit.idleTimer = 0;
            unit.direction = (byte) (++unit.direction % 4);
            return;
        }

        if (unit.y - targetY <= (-unit.height / 2) + 2)
        {
            unit.direction = 1;
            return;
        }

        if (unit.y - targetY > unit.height / 2 - 2)
        {
            unit.direction = 0;
            return;
        }

        if (unit.x - targetX <= (-unit.width / 2) + 2)
        {
            unit.direction = 3;
            return;
        }

        if (unit.x - targetX > unit.width / 2 - 2)
        {
            unit.direction = 2;
            return;
        }

        unit.resumeIdle(false);
    }

    private static void updateIdleState(Enemy enemy)
    {
        enemy.idleTimer = 0;
        enemy.idleCount++;

        if (GameUtils.rectsIntersect(enemy.x, enemy.y, 1, 1,
                                enemy.homeX - (hitBoxSize / 2),
                                enemy.homeY - (hitBoxSize / 2), hitBoxSize, hitBoxSize))
        {
            if ((enemy.action != 1) && (enemy.idleCount >= 20))
            {
                int roll = GameUtils.randomInRange(0, 100);

                if (roll > 50)
                {
                    return;
                }

                enemy.idleCount = 0;
                enemy.direction = (byte) GameUtils.randomInRange(0, 3);
                idleLimit = (byte) GameUtils.randomInRange(6, 10);
                enemy.action = 1;
                return;
            }

            if ((enemy.idleCount >= idleLimit) || !enemy.moving)
            {
                enemy.resumeIdle(false);
                return;
            }
        }
        else if (enemy.idleCount >= 10)
        {
            // Strayed from home: walk back
            enemy.headingToTarget = true;
            enemy.action = 1;
            enemy.setTarget(enemy.homeX, enemy.homeY);
        }
    }

    private static void resetState()
    {
        bossSkillKinds = null;
        bossSpots = null;
        currentEffect = null;
        bossAiLevel = 0;
        bossActive = true;
        attackStreak = 0;
        attackCount = 0;
        enraged = false;
        spawnChance = 0;
        maxWaves = 3;
    }

    private void updateUnit(Enemy enemy)
    {
        if (enemy.action == 4)
        {
            enemy.setAction(4);

            if (enemy.sprite.animEnded())
            {
                enemy.resumeIdle(true);
            }
            return;
        }

        if (enemy.action == 5)
        {
            enemy.setAction(5);

            if (enemy.sprite.getFrame() == 1)
            {
                flashBriefly(16711680, 6);

                // The boss takes its summoned minions down with it
                for (int e = 0; e < enemyList.size(); e++)
                {
                    Enemy it = (Enemy) enemyList.elementAt(e);

                    if (it.typeId == 127 + copyResult.tier)
                    {
                        it.action = 5;
                    }
                }
            }
            if (enemy.sprite.loopEnded())
            {
                finishUnit(enemy);
            }
            return;
        }

        if (enemy.action == 3)
        {
            if (enemy.actionPhase == 1)
            {
                int countLeaf = 0;

                for (int e = enemyList.size() - 1; e >= 0; e--)
                {
                    Enemy it = (Enemy) enemyList.elementAt(e);

                    if ((it != null) && it.active && (it.typeId == 16))
                    {
                        countLeaf++;
                    }
                }

                if (countLeaf > 4)
                {
                    enemy.actionPhase = 2;
                    return;
                }

                enemy.setAction(1);
                addEffect(enemy, 2, 0);
                enemy.actionPhase = 0;

                if (copyResult != null)
                {
                    spawnEnemy(127 + copyResult.tier, 10, 12, 14, 1, true);
                    spawnEnemy(127 + copyResult.tier, 10, 16, 14, 1, true);
                    return;
                }
            }
            else if (enemy.actionPhase == 2)
            {
                enemy.setAction(2);

                if (enemy.sprite.getFrame() == 6)
                {
                    addEffect(enemy, 3, 0);

                    if (++attackCount >= maxWaves)
                    {
                        enemy.actionPhase = 0;
                        return;
                    }
                }
            }
            else if (enemy.actionPhase == 3)
            {
                enemy.setAction(3);

                if (enemy.sprite.getFrame() == 6)
                {
                    effects.addElement(currentEffect);
                    enemy.actionPhase = 0;
                    return;
                }
            }
            else if ((enemy.actionPhase == 0) && enemy.sprite.animEnded())
            {
                enemy.resumeIdle(true);
            }
            return;
        }

        if (attackStreak > 5)
        {
            enemy.actionPhase = 2;
            enemy.counter = 0;
            attackStreak = 0;
            enemy.action = 3;
            return;
        }

        if (!enemy.isOutside(player.x, player.y, enemy.stepX, enemy.stepY))
        {
            enemy.counter++;

            if (enemy.counter > enemy.counterLimit)
            {
                enemy.counter = 0;
                int roll = GameUtils.randomBelow(1000);
                enemy.action = 3;
                spawnChance += 10;

                if (roll + spawnChance < 400)
                {
                    enemy.actionPhase = 2;
                    attackCount = 0;

                    if (enemy.hp < (enemy.getMaxHp() / 2))
                    {
                        maxWaves = 5;
                        return;
                    }

                    maxWaves = 3;
                    return;
                }

                if (roll + spawnChance < 800)
                {
                    enemy.actionPhase = 3;
                    (currentEffect = new Effect(this, enemy)).setKind(15);
                    return;
                }

                enemy.actionPhase = 1;
                spawnChance = 0;
            }
        }
    }

    private static void finishUnit(Enemy enemy)
    {
        resetState();
        playerDown = true;
        enemy.actionState = 1;
        enemy.onDefeated();
    }

    @Override
    public final void load() {
        if (!BeginMidlet.paused) {
            switch (stateId) {
                case 1: // ===== Map loading =====
                    switch (stateTicks) {
                        case 1:
                            Gfx.enableTracking();
                            hurtFlash = false;
                            raining = false;
                            arrowShown = false;
                            tileSetShift = 0;
                            setShake(0, 2, 0);
                            enemyVisible = true;
                            canAttack = true;
                            GameMenuPanel.saveEnabled = true;
                            rainDrops = null;
                            rainSpeeds = null;
                            rainTravel = null;
                            resetWorld();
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
                            areaBottom = mapData.pixelHeight;
                            areaRight = mapData.pixelWidth;
                            areaTop = 0;
                            areaLeft = 0;
                            if (activeHolder != null) {
                                activeHolder.consumed = true;
                                activeHolder = null;
                            }
                            loadMapEnemies = true;
                            break;
                        case 10:
                            if (mapData != null)
                                mapData.shiftTileSets(tileSetShift);
                            rebuildMinimap();
                            int count = mapObjects.size();
                            MotionController sprite;
                            for (int index = 0; index < count; ++index) {
                                sprite = (MotionController) mapObjects.elementAt(index);
                                Gfx.unloadFrame(sprite.sprite.imageId);
                                sprite.sprite.imageId += tileSetShift;
                                Gfx.loadFrame(sprite.sprite.imageId);
                            }
                            if (copyResult != null) {
                                Gfx.loadFrame(143);
                                Gfx.loadFrame(114);
                                Gfx.loadFrame(115);
                                Gfx.loadFrame(116);
                                Gfx.loadFrame(117);
                                Gfx.loadFrame(118);
                                shadowSprite = Gfx.loadSprite("/xgg.sprite", "xgg", false);
                                Gfx.loadFrame(98);
                            }
                            Gfx.flushQueue(Gfx.pendingFrames());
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
                                Gfx.enableTracking();
                                GameUtils.resetAll();
                                hurtFlash = false;
                                raining = false;
                                arrowShown = false;
                                rainDrops = null;
                                rainSpeeds = null;
                                rainTravel = null;
                                resetWorld();
                                GameCanvas.stopMusic(false);
                                if (mapData != null) {
                                    mapData.release();
                                    mapData = null;
                                }
                                roleType = reader.readByte();
                                mapName = reader.readUTF();
                                showBanner(reader.readUTF());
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
                                areaLeft = reader.readShort();
                                areaTop = reader.readShort();
                                areaRight = reader.readShort();
                                areaBottom = reader.readShort();
                                break;
                            case 7:
                                player = null;
                                createHero(true);
                                player.setPosition(reader.readShort(), reader.readShort());
                                player.direction = reader.readByte();
                                player.stopped = reader.readBoolean();
                                player.setAction(4);
                                readHeroState(reader);
                                player.resumeIdle(true);
                                readMapData(reader);
                                break;
                            case 9:
                                readNpcs(reader);
                                readEnemies(reader);
                                readItems(reader);
                                readScriptTiles(reader);
                                readLinkPoints();
                                break;
                            case 10:
                                copyMode = true;
                                inputMode = 1;
                                centerCameraOnHero();
                                bossFlag = reader.readBoolean();
                                enemyVisible = reader.readBoolean();
                                canAttack = reader.readBoolean();
                                GameMenuPanel.saveEnabled = reader.readBoolean();
                                rebuildEntityArray(enemyVisible);
                                int index;
                                for (index = 0; index < actionTypes.length; ++index) {
                                    actionTypes[index] = reader.readByte();
                                    actionParams[index] = reader.readByte();
                                }
                                for (index = 0; index < worldMapPoints.length; ++index)
                                    worldMapPoints[index][1] = reader.readByte();
                                extraCounter = reader.readInt();
                                if (reader.readByte() == 1) {
                                    copyResult = new MonsterData(owner);
                                    copyResult.readSaveBody(reader);
                                    menuChoice = (short) copyResult.tier;
                                }

                                readSaveBody(reader);
                                loadMapEnemies = true;
                                ScriptManager.lastScript = reader.readUTF();
                                active = reader.readBoolean();
                                tileSetShift = reader.readByte();
                                mapData.shiftTileSets(tileSetShift);
                                int count = mapObjects.size();
                                for (int spriteIndex = 0; spriteIndex < count; ++spriteIndex) {
                                    MotionController sprite = (MotionController) mapObjects.elementAt(spriteIndex);
                                    Gfx.unloadFrame(sprite.sprite.imageId);
                                    sprite.sprite.imageId += tileSetShift;
                                    Gfx.loadFrame(sprite.sprite.imageId);
                                }
                                GameCanvas.playMusic(reader.readUTF(), -1);
                                GameMenuPanel.skills = new SkillData[reader.readShort()];
                                for (int skillIndex = 0; skillIndex < GameMenuPanel.skills.length; ++skillIndex)
                                    if (reader.readBoolean()) {
                                        GameMenuPanel.skills[skillIndex] = new SkillData();
                                        GameMenuPanel.skills[skillIndex].kind = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].effectType = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].level = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].name = reader.readUTF();
                                        GameMenuPanel.skills[skillIndex].extra = reader.readUTF();
                                        GameMenuPanel.skills[skillIndex].description = reader.readUTF();
                                        GameMenuPanel.skills[skillIndex].damage = reader.readInt();
                                        GameMenuPanel.skills[skillIndex].duration = reader.readInt();
                                        GameMenuPanel.skills[skillIndex].slot = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].count = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].auraSequence = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].chance = reader.readByte();
                                        GameMenuPanel.skills[skillIndex].cooldown = reader.readInt();
                                        GameMenuPanel.skills[skillIndex].cooldownTime = reader.readInt();
                                        queueSkill(GameMenuPanel.skills[skillIndex]);
                                    }
                                if (actionTypes[5] == 2) {
                                    SkillData skill = GameMenuPanel.skills[actionParams[5]];
                                    Effect effect;
                                    (effect = new Effect(null, player)).setSkill(skill);
                                    player.partner = effect;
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
                                controlsEnabled = reader.readBoolean();
                                Enemy.hitCount = reader.readInt();
                                Enemy.itemRevives = reader.readInt();
                                GameMenuPanel.canDelete = reader.readBoolean();
                                reader.close();
                                if (copyResult != null) {
                                    Gfx.loadFrame(143);
                                    Gfx.loadFrame(114);
                                    Gfx.loadFrame(115);
                                    Gfx.loadFrame(116);
                                    Gfx.loadFrame(117);
                                    Gfx.loadFrame(118);
                                    shadowSprite = Gfx.loadSprite("/xgg.sprite", "xgg", false);
                                    Gfx.loadFrame(98);
                                }
                                Gfx.flushQueue(Gfx.pendingFrames());
                                rebuildMinimap();
                        }
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                    ++stateTicks;
                    break;
            }
        }
        Gfx.queueRect((byte) 1, 0, 0, GameCanvas.width, GameCanvas.height, true, 0, 0, 2000);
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
            if (helpTexts != null) helpIndex = (byte) ((helpIndex + 1) % helpTexts.length);
            Enemy.enemyDatabase = null;
            GameUtils.clearTable();
            stateTicks = 11;
            state = 1;
        }
        Gfx.blitImage(61, GameCanvas.width / 2, GameCanvas.height - 10, 6);
        Gfx.queueRect((byte) 1, GameCanvas.width / 2 - 55, GameCanvas.height - 18, stateTicks * 10, 2, true, 0, 5497087, 2000);
        Gfx.drawLine(GameCanvas.width / 2 - 55, GameCanvas.height - 18, GameCanvas.width / 2 - 55 + stateTicks * 10, GameCanvas.height - 18, 0, 1934065, 2000);
    }

    public static void addItem(Item2 item) {
        itemList.addElement(item);
        effectsDirty = true;
    }

    private static void removeSprite(Item2 item) {
        Item2.itemSprite = null;
        itemList.removeElement(item);
        effectsDirty = true;
    }

    public static void setAction(int slot, int type, int param) {
        actionTypes[slot] = (byte) type;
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
                    player.partner = effect;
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
                    if (Item2.backpack[bagIndex] != null && Item2.backpack[bagIndex].subCategory == actionTargets[slot].subCategory && Item2.backpack[bagIndex].typeId == actionTargets[slot].typeId) {
                        ++found;
                        replacement = Item2.backpack[bagIndex];
                        break;
                    }
                if (found <= 0) actionTargets[slot] = null;
                else actionTargets[slot] = replacement;
            }
        }
        // Cast a skill
        else if (actionTypes[slot] == 2 && canAttack && !player.stopped) {
            SkillData skill = GameMenuPanel.skills[actionParams[slot]];
            if (player.action != 3 && currentSkill == null && skill.cooldown <= 0) {
                int manaCost = skill.damage * player.frameLimit / 100 + skill.duration;
                if (player.currentShield >= manaCost || !GameUtils.drawOutline || !minusMp) {
                    Effect effect;
                    (effect = new Effect(this, player)).setSkill(skill);
                    skill.cooldown = skill.cooldownTime;
                    currentSkill = effect;
                    player.action = 3;
                    autoBattle = copyMode;
                    copyMode = false;
                    player.castState = 3;
                    player.isReady = false;
                    if (GameUtils.drawOutline && minusMp) player.changeShield(-manaCost);
                } else if (GameCanvas.tipLines.size() == 0)
                    GameCanvas.showDialogTip("魔法值不足", 2000, 500);
            }
        }
    }

    public final void paint(Graphics graphics) {
        if (worldMapOpen) {
            controlsEnabled = false;
            Gfx.queueRect((byte) 1, 0, 0, GameCanvas.width, GameCanvas.height, true, 0, 0, 2100);
            Gfx.drawImage(216, 0, 0, 0, 0, 2100);
            int pointerX = 0;
            int pointerY = 0;
            for (int point = 0; point < mapPointX.length; point++) {
                // column 1 marks a visible point, column 0 picks its icon
                if (worldMapPoints[point][1] == 1) {
                    if (worldMapPoints[point][0] == 0) {
                        if (point == menuCursor) {
                            Gfx.drawRegion(139, mapPointX[point], mapPointY[point], 0, 0, 24, 15, 0, 0, 2100);
                            pointerX = mapPointX[point] + 15;
                            pointerY = mapPointY[point] + 10;
                        } else {
                            Gfx.drawRegion(139, mapPointX[point], mapPointY[point], 24, 0, 24, 15, 0, 0, 2100);
                        }
                    } else if (worldMapPoints[point][0] == 1) {
                        if (point == menuCursor) {
                            Gfx.drawRegion(140, mapPointX[point], mapPointY[point], 0, 0, 9, 9, 0, 0, 2100);
                            pointerX = mapPointX[point] + 5;
                            pointerY = mapPointY[point] + 5;
                        } else {
                            Gfx.drawRegion(140, mapPointX[point], mapPointY[point], 9, 0, 9, 9, 0, 0, 2100);
                        }
                    }
                    if (point == menuCursor && menuMode == 0) {
                        GameMenuPanel.cursorTarget[0] = pointerX;
                        GameMenuPanel.cursorTarget[1] = pointerY;
                        if (idleTicks > 5) {
                            int boxHeight = GameCanvas.fontHeight + 6;
                            int boxWidth = GameCanvas.font.stringWidth(menuLabels[point]) + 10;
                            int boxX = pointerX - 10;
                            int boxY = pointerY + 22;
                            if (boxX + boxWidth > GameCanvas.width) {
                                boxX = GameCanvas.width - boxWidth;
                            }
                            // the tooltip grows to full size before its text appears
                            GameMenuPanel.drawFrameAlpha(boxX, boxY, boxWidth * menuZoom / 2, boxHeight * menuZoom / 2, 12103246, 15788455,
                                    (byte) 2, (byte) 1, true, 2110);
                            if (menuZoom >= 2) {
                                Gfx.drawString(menuLabels[point], boxX + 5, boxY + 4, 0, 4006668, 2110);
                            } else {
                                menuZoom++;
                            }
                        } else {
                            idleTicks++;
                        }
                    }
                }
            }
            if (menuMode == 1) {
                if (pageBackdrop == null) {
                    pageBackdrop = Gfx.createBackdrop(120, 160, 0, 102);
                }
                for (int tile = 0; tile < 4; tile++) {
                    Gfx.drawImage(pageBackdrop, 0 + 120 * (tile / 2), 0 + 160 * (tile % 2), 0, 0, 2100);
                }
                if (infoText != null) {
                    GameMenuPanel.drawFrameAlpha(20, 81, GameCanvas.width - 40, 75, 4868682, 0, (byte) 2, (byte) 1, true, 2100);
                    Gfx.setClip(20, 81, GameCanvas.width - 40, 75);
                    GameUtils.drawScrollingText(infoText, 25, 84, GameCanvas.width - 40 - 10, 67, 0, 5914657, 16768957, 2100);
                    Gfx.resetClip();
                    GameMenuPanel.drawPointer(160, 76, 2100);
                }
            }
            GameMenuPanel.flushOverlay();
            return;
        }
        if (mapData != null) {
            if (GameCanvas.isOverlayState(GameCanvas.noteScene) && !GameMenuPanel.forcePaint) {
                return;
            }
            mapData.paint(graphics);
            if (paused) {
                Gfx.queueRect((byte) 1, 0, 0, GameCanvas.width, areaTop - mapData.getCameraY(), true, 0, 0, 2000);
                Gfx.queueRect((byte) 1, 0, areaBottom - mapData.getCameraY(), width,
                        GameCanvas.height - (areaBottom - mapData.getCameraY()), true, 0, 0, 2000);
                int tiles = GameCanvas.width / 32 + 1;
                for (int tile = 0; tile < tiles; tile++) {
                    Gfx.blitImage(93, tile << 5, areaTop - mapData.getCameraY(), 0);
                    Gfx.drawImage(93, tile << 5, areaBottom - mapData.getCameraY(), 4, 1, 2000);
                }
            }
            int centerX = GameCanvas.width / 2;
            if (bannerActive && GameUtils.debugMode) {
                boolean settled = true;
                if (bannerWidth < 172) {
                    bannerWidth += 28;
                    settled = false;
                }
                bannerWidth = (short) (GameCanvas.width + 8);
                if (bannerHeight < GameCanvas.fontHeight + 2) {
                    bannerHeight += (GameCanvas.fontHeight + 2) / 4;
                    settled = false;
                }
                GameCanvas.drawBox(centerX - (bannerWidth >> 1), 80 - (bannerHeight >> 1), bannerWidth, bannerHeight, 2000);
                if (settled) {
                    if (++bannerTicks > 20) {
                        bannerActive = false;
                    }
                    Gfx.drawString(bannerText, centerX, 80 - GameCanvas.fontHeight / 2, 2, 16777215, 2000);
                }
            }
        }
        if (entities != null) {
            int length = entities.length;
            for (int i = 0; i < length; i++) {
                if (entities[i] != null && entities[i].active) {
                    entities[i].draw(entities[i].x - mapData.getCameraX(), entities[i].y - mapData.getCameraY());
                }
            }
        }
        for (int i = linkPoints.size() - 1; i >= 0; i--) {
            MotionController point = (MotionController) linkPoints.elementAt(i);
            point.update();
            point.draw(point.x - mapData.getCameraX(), point.y - mapData.getCameraY());
        }
        for (int i = itemList.size() - 1; i >= 0; i--) {
            Item2 marker = (Item2) itemList.elementAt(i);
            // each marker waits 50 frames between two plays of the shared animation
            if (marker.tick < 50) {
                marker.tick++;
            } else {
                if (Item2.itemSprite == null) {
                    Item2.itemSprite = Gfx.loadSprite("/ui/wqjf.sprite", "/ui/wqjf.png");
                }
                Item2.itemSprite.update();
                Item2.itemSprite.draw(marker.x - mapData.getCameraX(), marker.y - mapData.getCameraY(), marker.y - mapData.getCameraY());
                if (Item2.itemSprite.animEnded()) {
                    marker.tick = 0;
                }
            }
        }
        int effectCount = effects.size();
        for (int i = 0; i < effectCount; i++) {
            ((Effect) effects.elementAt(i)).paint();
        }
        if (layers != null) {
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    for (int entry = layers[i].size() - 1; entry >= 0; entry--) {
                        // each entry is a base sprite and an optional animated overlay at the same position
                        Sprite[] pair = (Sprite[]) layers[i].elementAt(entry);
                        int spriteX = pair[0].getX();
                        int spriteY = pair[0].getY();
                        pair[0].draw(spriteX - mapData.getCameraX(), spriteY - mapData.getCameraY(), 2000);
                        pair[0].setPosition(spriteX, spriteY);
                        if (pair[1] != null) {
                            pair[1].update();
                            pair[1].draw(spriteX - mapData.getCameraX(), spriteY - mapData.getCameraY(), 2000);
                            pair[1].setPosition(spriteX, spriteY);
                        }
                    }
                }
            }
        }
        if (oneShotActive) {
            oneShotSprite.paintAt(null, oneShotX - mapData.getCameraX(), oneShotY - mapData.getCameraY(), 2000);
            oneShotSprite.update();
            if (oneShotSprite.animEnded()) {
                oneShotLoops++;
            }
            if (oneShotLoops >= oneShotLoopLimit) {
                oneShotActive = false;
                oneShotSprite = null;
                if (activeHolder != null) {
                    activeHolder.consumed = true;
                    activeHolder = null;
                }
            }
        }
        if (raining) {
            if (rainDrops == null) {
                rainDrops = new short[150][2];
                rainSpeeds = new byte[150];
                rainTravel = new short[150];
                for (int i = 0; i < 150; i++) {
                    resetRainDrop(i);
                }
            }
            for (int i = 0; i < 150; i++) {
                if (rainTravel[i] >= 0) {
                    if (!isRectOffScreen(rainDrops[i][0] + mapData.getCameraX(), rainDrops[i][1] + mapData.getCameraY(), 10, 10)) {
                        for (int segment = 0; segment < 3; segment++) {
                            graphics.setColor(13421772 - segment * 2236962);
                            graphics.drawLine(rainDrops[i][0] + segment * windX, rainDrops[i][1] + segment * 2,
                                    rainDrops[i][0] + (segment + 1) * windX, rainDrops[i][1] + 2 * (segment + 1));
                        }
                    }
                } else if (!isRectOffScreen(rainDrops[i][0], rainDrops[i][1], 10, 10)) {
                    // a negative travel value is the splash ring's size
                    byte splash = (byte) rainTravel[i];
                    graphics.setColor(8947848);
                    graphics.drawArc(rainDrops[i][0] + splash - mapData.getCameraX(), rainDrops[i][1] + 5 + splash - mapData.getCameraY(),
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
                        rainDrops[i][1] += mapData.getCameraY();
                        rainDrops[i][0] += mapData.getCameraX();
                    }
                } else if (--rainTravel[i] < -2) {
                    resetRainDrop(i);
                }
            }
        }
        if (playerStateShown && !hudHidden) {
            int hudX = GameCanvas.width >> 1;
            short hudY = GameCanvas.height;
            if (hudSprite == null) {
                hudSprite = Gfx.loadSprite("/face_bg.sprite", "/face_bg.png");
            }
            hudSprite.paintAt(null, hudX, hudY, 2000);
            // the shown values drain towards the real ones
            if (shownHp > player.hp) {
                shownHp -= 2;
            } else {
                shownHp = player.hp;
            }
            if (shownMp > player.currentShield) {
                shownMp -= 2;
            } else {
                shownMp = player.currentShield;
            }
            Gfx.drawRegion(113, hudX - 89, hudY - 3, 0, Math.max(player.getMaxHp() - shownHp, 0) * 24 / player.getMaxHp(), 24, 24, 4, 0, 2000);
            Gfx.drawRegion(112, hudX - 89, hudY - 3, 0, Math.max(player.getMaxHp() - player.hp, 0) * 24 / player.getMaxHp(), 24, 24, 4, 0, 2000);
            Gfx.drawRegion(145, hudX + 89, hudY - 3, 0, Math.max(player.maxShield - shownMp, 0) * 24 / player.maxShield, 24, 24, 5, 0, 2000);
            Gfx.drawRegion(144, hudX + 89, hudY - 3, 0, Math.max(player.maxShield - player.currentShield, 0) * 24 / player.maxShield, 24, 24, 5, 0, 2000);
            Gfx.queueRect((byte) 1, hudX - 50, hudY - 5, player.experience * 63 / player.expToNextLevel(player.level), 2, true, 0, 15714888, 2000);
            GameUtils.drawNumberString(155, new StringBuffer().append("").append(player.level).toString(), hudX + 37, hudY - 8, 5, 7, 2000, 1, 0);
            if (frameCounter % 10 <= 3 && Enemy.levelUpCount > 0) {
                Gfx.drawImage(205, 34, GameCanvas.height - 33, 4, 0, 2000);
            }
            drawSkillBar();
        }
        if (targetFighter != null) {
            int boxWidth = Math.max(75, GameCanvas.font.stringWidth(targetFighter.name) + 16);
            int boxX = GameCanvas.width - boxWidth;
            String name = targetFighter.name;
            int hp = targetFighter.hp;
            int maxHp = targetFighter.getMaxHp();
            GameMenuPanel.drawNineSliceIcon(77, boxX, 0, boxWidth, GameCanvas.fontHeight + 15, true, 5914657);
            Gfx.drawString(name, boxX + boxWidth / 2, 3, 2, 16777215, 2000);
            Gfx.queueRect((byte) 1, boxX + 8, 0 + GameCanvas.fontHeight + 4, boxWidth - 16, 7, true, 0, 4402439, 2000);
            Gfx.queueRect((byte) 1, boxX + 9, 0 + GameCanvas.fontHeight + 5, (boxWidth - 18) * hp / maxHp, 5, true, 0, 16318498, 2000);
            if (++targetBarTicks > 25 || targetFighter.hp <= 0) {
                targetBarTicks = 0;
                targetFighter = null;
            }
        }
        if (highlightDelay >= 0) {
            if (highlightDelay < 1) {
                highlightDelay++;
            } else {
                Gfx.queueRect((byte) 1, highlightX - 15 - mapData.getCameraX(), highlightY - 17 - mapData.getCameraY(), 42, 180, true, 0, 16317688,
                        highlightLayer);
            }
        }
        if (arrowShown) {
            // the arrow points to the target until it is on screen
            if (GameUtils.rectsIntersect(arrowTargetX - mapData.getCameraX(), arrowTargetY - mapData.getCameraY(), 1, 1, 0, 0,
                    GameCanvas.width, GameCanvas.height)) {
                arrowShown = false;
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
                    arrowSprite.setSequence(direction);
                    arrowSprite.update();
                    switch (direction) {
                        case 0:
                            arrowSprite.draw(GameCanvas.width / 2, 72, 2000);
                            break;
                        case 1:
                            arrowSprite.draw(GameCanvas.width / 2, GameCanvas.height - 2, 2000);
                            break;
                        case 3:
                            arrowSprite.draw(GameCanvas.width - 35 - 2, GameCanvas.height / 2 + 32, 2000);
                            break;
                        default:
                            arrowSprite.draw(37, GameCanvas.height / 2 + 32, 2000);
                            break;
                    }
                }
            }
        }
        drawFloatingTexts(GameCanvas.width - 1, GameCanvas.height * 3 / 4);
        drawPlayerMarks(player.x - mapData.getCameraX(), player.y - mapData.getCameraY());
        updateBuffs(0, GameCanvas.height >> 1);
        if (hurtFlash) {
            Gfx.blitImage(222, GameCanvas.width, 0, 1);
            Gfx.drawImage(222, 0, 0, 0, 2, 2000);
            Gfx.drawImage(222, 0, GameCanvas.height, 4, 3, 2000);
            Gfx.drawImage(222, GameCanvas.width, GameCanvas.height, 5, 1, 2000);
            cornerTicks++;
            if (cornerTicks > 1) {
                hurtFlash = false;
            }
        }
        if (GameCanvas.isOverlayState(GameCanvas.noteScene)) {
            Image image = Gfx.createBackdrop(120, 160, 0, 68);
            for (int tile = 0; tile < 4; tile++) {
                Gfx.drawImage(image, tile % 2 * 120, tile / 2 * 160, 0, 0, 2000);
            }
        }
        if (flashActive) {
            if (++frameCounter % 2 == 0 || flashSolid) {
                Gfx.queueRect((byte) 1, 0, 0, GameCanvas.width, GameCanvas.height, true, 0, flashColor, 2000);
            }
            if (flashEnd != 0 && frameCounter > flashEnd) {
                flashActive = false;
                flashEnd = 0;
                flashSolid = false;
            }
        }
        if (curtainActive) {
            if (curtainClosing) {
                if (curtainHeight < curtainTarget) {
                    curtainHeight += curtainSpeed;
                } else if (activeHolder != null) {
                    activeHolder.consumed = true;
                    activeHolder = null;
                }
            } else if (curtainTarget > 1) {
                curtainTarget -= curtainSpeed;
                curtainHeight -= curtainSpeed;
            } else if (activeHolder != null) {
                curtainActive = false;
                controlsEnabled = true;
                activeHolder.consumed = true;
                activeHolder = null;
                GameCanvas.resumeEffects();
            }
            Gfx.queueRect((byte) 1, 0, 0, GameCanvas.width, curtainHeight, true, 0, 0, 2200);
            Gfx.queueRect((byte) 1, 0, GameCanvas.height - curtainHeight, GameCanvas.width, curtainHeight, true, 0, 0, 2200);
        }
        if (copyResult != null) {
            copyResult.draw(20, 66);
        }
        flushPendingRemovals();
    }

    // removes at most one queued actor per frame, then rebuilds the actor lists
    private synchronized void flushPendingRemovals() {
        int size = removalQueue.size();
        if (effectsDirty || size > 0) {
            if (0 < size) {
                enemyList.removeElement(removalQueue.elementAt(0));
                removalQueue.removeElementAt(0);
            }
            rebuildEntityArray(enemyVisible);
            effectsDirty = false;
        }
    }

    private static void drawPlayerMarks(int x, int y) {
        if (teachKeys != null) {
            for (int i = teachKeys.size() - 1; i >= 0; i--) {
                switch ((Integer) teachKeys.elementAt(i)) {
                    case 2:
                        if (markSprite == null) {
                            markSprite = Gfx.loadSprite("/ann.sprite", "/ann.png");
                        }
                        markSprite.setSequence(1);
                        markSprite.update();
                        markSprite.draw(x, y + 20, 2000);
                        break;
                    case 131136:
                        if (markSprite == null) {
                            markSprite = Gfx.loadSprite("/ann.sprite", "/ann.png");
                        }
                        markSprite.setSequence(0);
                        markSprite.update();
                        markSprite.draw(x, y + 20, 2000);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static void startFlash(int color) {
        flashActive = true;
        flashEnd = frameCounter;
        GameScreen.flashColor = color;
        flashSolid = true;
    }

    private static void flashBriefly(int color, int extra) {
        flashActive = true;
        flashEnd = frameCounter + 6;
        GameScreen.flashColor = color;
    }

    private void drawSkillBar() {
        for (int slot = 0; slot < 5; slot++) {
            Gfx.blitImage(203, skillSlotPos[slot][0], skillSlotPos[slot][1], 0);
            short slotX = skillSlotPos[slot][0];
            short slotY = skillSlotPos[slot][1];
            switch (actionTypes[slot]) {
                case 1:
                    if (actionTargets[slot] != null) {
                        actionTargets[slot].drawAt(slotX, slotY - 2, 2000);
                    }
                    break;
                case 2:
                    GameMenuPanel.drawSkillIcon(GameMenuPanel.skills[actionParams[slot]], slotX + 3, slotY + 3);
                    if (slot == cycleSlot) {
                        Gfx.queueRect((byte) 1, slotX + 3, slotY + 3, 16, 16, false, 0, 16318498, 2000);
                    }
                    break;
                default:
                    break;
            }
            Gfx.drawRegion(73, skillSlotPos[slot][0] + 22, skillSlotPos[slot][1] + 22, (slot + 1) * 7, 0, 7, 7, 5, 0, 2000);
        }
    }

	/** 根据当前地图数据重建小地图缓存 */
	private void rebuildMinimap() {
		if (mapData == null) {
			return;
		}
		minimapGrid = new byte[mapData.getMapCols()][mapData.getMapRows()];
		int layerCount = mapData.getLayerCount();
		for (int z = 0; z < layerCount; ++z) {
			for (int x = 0; x < minimapGrid.length; ++x) {
				for (int y = 0; y < minimapGrid[x].length; ++y) {
					TileFrame frame = mapData.getTile(z, x, y);
					if (frame != null && !frame.isPassable()) {
						minimapGrid[x][y] = 1;
					}
				}
			}
		}
		ResourceEntry[] links = mapData.getTileSetInfos();
		for (int i = 0; i < links.length; ++i) {
			minimapGrid[links[i].offsetX][links[i].offsetY] = 2;
		}
		if (player != null) {
			heroGridX = (short)(player.x / 16);
			heroGridY = (short)(player.y / 16);
			if (heroGridX < minimapGrid.length
					&& heroGridY < minimapGrid[heroGridX].length) {
				savedCellValue = minimapGrid[heroGridX][heroGridY];
				minimapGrid[heroGridX][heroGridY] = 3;
			}
		}
	}

	public final void paintMinimap(final Graphics g) {
		if (minimapGrid == null || mapData == null) {
			return;
		}
		int startX = mapData.viewX / 16;
		int startY = mapData.viewY / 16;
		int drawX = 4;
		int drawY = 4;
		int cellColor = 0;
		g.setColor(0);
		g.fillRect(1, 1, 60, 50);
		for (int x = startX; x < minimapGrid.length; ++x) {
			drawY = 4;
			for (int y = startY; y < minimapGrid[x].length; ++y) {
				switch (minimapGrid[x][y]) {
					case 1:
						cellColor = 0;
						break;
					case 2:
						cellColor = 13697024;
						break;
					case 3:
						cellColor = 2610722;
						break;
					case 0:
						cellColor = 5460819;
						break;
					default:
						break;
				}
				g.setColor(cellColor);
				if (x == heroGridX && y == heroGridY) {
					g.fillRect(drawX - 2, drawY - 2, 4, 4);
				} else {
					g.fillRect(drawX, drawY, 2, 2);
				}
				if ((drawY += 2) > 46) {
					break;
				}
			}
			if ((drawX += 2) > 57) {
				break;
			}
		}
		if (minimapImage == null) {
			minimapImage = Gfx.getImage(77);
		}
		GameMenuPanel.drawNineSlice(g, minimapImage, 1, 1, 60, 50, false, 0);
	}

	/** 绘制悬浮文字并推进计时，超时后从列表移除 */
	private static void drawFloatingTexts(final int x, final int y) {
		int outline = 0;
		int shown = 0;
		int i = floatingTexts.size() - 1;
		int color = 0;
		while (i >= 0) {
			textTimers[i]--;
			++shown;
			if (textTimers[i] <= 0) {
				final String text = (String)floatingTexts.elementAt(i);
				if (shown <= 2) {
					color = textColors[i][0];
					outline = textColors[i][1];
				}
				else {
					color = textColors[i][2];
					outline = textColors[i][3];
				}
				if (shown <= 4)
					if (textColors[i][0] != -1) {
						GameMenuPanel.drawTextOutline(text, x, 1 + y - (GameCanvas.fontHeight + 2) * i, outline, color, 1, 2000);
					}
					else {
						Gfx.drawString(text, x, 1 + y - (GameCanvas.fontHeight + 2) * i, 1, 3551178, 2000);
						Gfx.drawString(text, x - 1, y - (GameCanvas.fontHeight + 2) * i, 1, 16777215, 2000);
					}
				if (textTimers[i] < -15) {
					floatingTexts.removeElementAt(i);
					byte[] oldTimers = textTimers;
					textTimers = new byte[textTimers.length - 1];
					System.arraycopy(oldTimers, 0, textTimers, 0, i);
					System.arraycopy(oldTimers, i + 1, textTimers, i, textTimers.length - i);
					int[][] oldColors = textColors;
					textColors = new int[textColors.length - 1][4];
					System.arraycopy(oldColors, 0, textColors, 0, i);
					System.arraycopy(oldColors, i + 1, textColors, i, textColors.length - i);
				}
			}
			--i;
		}
	}

	/** 让摄像机以角色为中心，并限制在地图边界内 */
	private static void centerCameraOnHero() {
		if (player == null) {
			return;
		}
		int centrePx = player.x - GameCanvas.width / 2;
		int centrePy = player.y - GameCanvas.height / 2;
		int clampedX = Math.max(centrePx, boundsLeft);
		int clampedY = Math.max(centrePy, boundsTop);
		int viewX = Math.min(clampedX, boundsRight - GameCanvas.width);
		int viewY = Math.min(clampedY, boundsBottom - GameCanvas.height);
		mapData.setViewPosition(viewX, viewY);
		cameraMode = 2;
		activeObject = player;
	}

	/** 设置横幅文字并重置其显示状态 */
	private static void showBanner(final String bannerText) {
		GameScreen.bannerText = bannerText;
		bannerWidth = 0;
		bannerHeight = 0;
		bannerTicks = 0;
		bannerActive = true;
	}

	/** 存档：把当前游戏状态写入指定存档槽 */
	public static void saveRecord(final int slot) {
		reader = new RecordDataStream();
		RecordDataStream.delete("dxc_record" + slot);
		reader.open("dxc_record" + slot, 6);
		writeHeroState(reader);
		writeSaveBody(reader);
		try {
			reader.writeUTF(ScriptManager.lastScript);
			if (GameCanvas.effectPaused) {
				reader.writeBoolean(GameCanvas.savedEffectFlag);
			}
			else {
				reader.writeBoolean(active);
			}
			reader.writeByte(tileSetShift);
			reader.writeUTF(GameCanvas.musicPath);
			reader.writeShort(GameMenuPanel.skills.length);
			for (int i = 0; i < GameMenuPanel.skills.length; ++i) {
				if (GameMenuPanel.skills[i] == null) {
					reader.writeBoolean(false);
				}
				else {
					reader.writeBoolean(true);
					reader.writeUnsignedByte(GameMenuPanel.skills[i].kind);
					reader.writeUnsignedByte(GameMenuPanel.skills[i].effectType);
					reader.writeUnsignedByte(GameMenuPanel.skills[i].level);
					reader.writeUTF(GameMenuPanel.skills[i].name);
					reader.writeUTF(GameMenuPanel.skills[i].extra);
					reader.writeUTF(GameMenuPanel.skills[i].description);
					reader.writeInt(GameMenuPanel.skills[i].damage);
					reader.writeInt(GameMenuPanel.skills[i].duration);
					reader.writeUnsignedByte(GameMenuPanel.skills[i].slot);
					reader.writeUnsignedByte(GameMenuPanel.skills[i].count);
					reader.writeUnsignedByte(GameMenuPanel.skills[i].auraSequence);
					reader.writeUnsignedByte(GameMenuPanel.skills[i].chance);
					reader.writeInt(GameMenuPanel.skills[i].cooldown);
					reader.writeInt(GameMenuPanel.skills[i].cooldownTime);
				}
			}
			if (GameMenuPanel.archiveData == null) {
				reader.writeBoolean(false);
			}
			else {
				reader.writeBoolean(true);
				final short count = (short)GameMenuPanel.archiveData.length;
				reader.writeShort(count);
				for (int j = 0; j < count; ++j) {
					reader.writeUTF(GameMenuPanel.archiveData[j][0]);
					reader.writeUTF(GameMenuPanel.archiveData[j][1]);
					reader.writeUTF(GameMenuPanel.archiveData[j][2]);
					reader.writeUTF(GameMenuPanel.archiveData[j][3]);
					reader.writeUTF(GameMenuPanel.archiveData[j][4]);
					reader.writeUTF(GameMenuPanel.archiveData[j][5]);
				}
				reader.writeInt(GameMenuPanel.archivePoints);
				reader.writeBoolean(GameMenuPanel.archiveEnabled);
			}
			reader.writeBoolean(controlsEnabled);
			reader.writeInt(Enemy.hitCount);
			reader.writeInt(Enemy.itemRevives);
			reader.writeBoolean(GameMenuPanel.canDelete);
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		String tag = null;
		if (GameScreen.roleType == 0) {
			tag = "战士";
		}
		else if (GameScreen.roleType == 1) {
			tag = "魔统士";
		}
		recordTitles[slot] = tag + "  " + "等级 " + player.level + "   " + bannerText;
		System.out.println("-----" + bannerText);
		reader.close();
		saveConfig();
		saveBuyRecord();
		GameCanvas.nextTip();
	}

	/** 读档：打开指定存档槽，成功则进入场景 */
	public final boolean loadRecord(final int slot) {
		final String recordName = "dxc_record" + slot;
		reader = new RecordDataStream();
		final boolean opened = reader.open(recordName, 1);
		if (!opened) {
			GameCanvas.showTip("没有存档");
			return false;
		}
		GameCanvas.resetScenes();
		GameMenuPanel.saveEnabled = true;
		stateId = 2;
		setState(0);
		GameCanvas.showScene(this);
		return true;
	}

	/** 导出物品栏、背包与物品计数 */
	private static void writeSaveBody(final RecordDataStream out) {
		try {
			for (int i = 0; i < Item2.quickSlots.length; ++i) {
				if (Item2.quickSlots[i] == null) {
					out.writeUnsignedByte(0);
				}
				else {
					out.writeUnsignedByte(1);
					Item2.quickSlots[i].save(out);

				}
			}
			int size = Item2.backpack.length;
			out.writeShort(size);
			for (int j = 0; j < size; ++j) {
				if (Item2.backpack[j] == null) {
					out.writeUnsignedByte(0);
				}
				else {
					out.writeUnsignedByte(1);
					Item2.backpack[j].save(out);
					out.writeShort(Item2.backpack[j].stackCount);
				}
			}
			out.writeInt(Item2.money);
			out.writeInt(Item2.stoneTotal);
			out.writeUnsignedByte(Item2.equipCount);
			out.writeUnsignedByte(Item2.propCount);
			out.writeUnsignedByte(Item2.consumeCount);
			out.writeUnsignedByte(Item2.taskCount);
		} catch (Exception e) {
			return;
		}

	}

	/** 导入物品栏、背包与物品计数，顺序与 writeSaveBody 相同 */
	private static void readSaveBody(final RecordDataStream in) {
		try {
			Item2.quickSlots = new Item2[5];
			for (int i = 0; i < Item2.quickSlots.length; ++i) {
				if (in.readByte() == 1) {
					Item2.quickSlots[i] = new Item2();
					Item2.quickSlots[i].load(in);
				}
			}
			setSword(Item2.quickSlots[0]);
			final short size;
			Item2.backpack = new Item2[size = in.readShort()];
			for (int j = 0; j < size; ++j) {
				if (in.readByte() == 1) {
					Item2.backpack[j] = new Item2();
					Item2.backpack[j].load(in);
					Item2.backpack[j].stackCount = in.readShort();
				}
			}
			Item2.money = in.readInt();
			Item2.stoneTotal = in.readInt();
			Item2.equipCount = in.readByte();
			Item2.propCount = in.readByte();
			Item2.consumeCount = in.readByte();
			Item2.taskCount = in.readByte();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	/** 导出角色、地图与场景状态 */
	private static void writeHeroState(final RecordDataStream out) {
		try {
			out.writeUnsignedByte(roleType);
			out.writeUTF(mapName);
			out.writeUTF(bannerText);
			out.writeShort(boundsLeft);
			out.writeShort(boundsTop);
			out.writeShort(boundsRight);
			out.writeShort(boundsBottom);
			out.writeBoolean(paused);
			out.writeShort(areaLeft);
			out.writeShort(areaTop);
			out.writeShort(areaRight);
			out.writeShort(areaBottom);
			out.writeShort(player.x);
			out.writeShort(player.y);
			out.writeUnsignedByte(player.direction);
			out.writeBoolean(player.stopped);
			try {
				out.writeUTF(player.name);
				out.writeShort(player.level);
				out.writeInt(player.experience);
				out.writeInt(player.getBaseHp());
				out.writeInt(player.bonusHp);
				out.writeInt(player.hp);
				out.writeShort(player.maxShield);
				out.writeShort(player.currentShield);
				out.writeShort(player.agility);
				out.writeShort(player.skillPower);
				out.writeShort(player.defense);
				out.writeShort(player.growthAttack);
				out.writeShort(player.growthDefense);
				out.writeShort(player.growthSpirit);
				out.writeShort(player.growthPhysical);
				out.writeShort(player.baseAttack);
				out.writeShort(player.baseDefense);
				out.writeInt(player.powerScore);
				out.writeInt(player.totalPower);
				out.writeShort(Enemy.growthRate);
				out.writeShort(player.buffAgilityPct);
				out.writeShort(Enemy.buffAttackPct);
				out.writeShort(Enemy.physicalHpPerLevel);
				out.writeShort(Enemy.skillGrowthRate);
				out.writeShort(Enemy.bonusPower);
				out.writeBoolean(player.isFrozen);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				final int labelCount = LabelStore.labels.length;
				out.writeShort(labelCount);
				for (int i = 0; i < labelCount; ++i) {
					out.writeShort(LabelStore.labels[i]);
				}
				final int boxCount = LabelStore.boxes.length;
				out.writeShort(boxCount);
				for (int j = 0; j < boxCount; ++j) {
					out.writeUnsignedByte(LabelStore.boxes[j]);
				}
				final int missionCount = missionList.size();
				out.writeUnsignedByte(missionCount);
				for (int k = 0; k < missionCount; ++k) {
					final InfoEntry mission = (InfoEntry)missionList.elementAt(k);
					out.writeUnsignedByte(mission.killCount);
					out.writeUnsignedByte(mission.itemCount);
					out.writeUnsignedByte(mission.id);
					out.writeUnsignedByte(mission.npcId);
					out.writeUTF(mission.title);
					out.writeUTF(mission.detail);
					out.writeUTF(mission.hint);
					out.writeUTF(mission.note);
					out.writeUTF(mission.script);
					out.writeBoolean(mission.completed);
					out.writeUnsignedByte(mission.targetId);
					out.writeUnsignedByte(mission.requiredRank);
					out.writeUnsignedByte(mission.copyId);
					if (mission.killCount > 0) {
						for (int l = 0; l < mission.killCount; ++l) {
							out.writeUnsignedByte(mission.killIds[l]);
							out.writeUnsignedByte(mission.killProgress[l]);
							out.writeUnsignedByte(mission.killRequired[l]);
							out.writeUTF(mission.killNames[l]);
						}
					}
					if (mission.itemCount > 0) {
						for (int l = 0; l < mission.itemCount; ++l) {
							out.writeUnsignedByte(mission.itemIds[l]);
							out.writeUnsignedByte(mission.itemProgress[l]);
							out.writeUnsignedByte(mission.itemRequired[l]);
							out.writeUTF(mission.itemNames[l]);
						}
					}
				}
				if (missionNpcs == null) {
					out.writeUnsignedByte(0);
				}
				else {
					out.writeUnsignedByte(1);
					out.writeUnsignedByte(missionNpcs.length);
					for (int i = 0; i < missionNpcs.length; ++i) {
						out.writeShort(missionNpcs[i][0]);
						out.writeShort(missionNpcs[i][1]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			writeNpcs(out);
			writeEnemies(out);
			writeItems(out);
			writeScriptTiles(out);
			writeLinkPoints(out);
			out.writeBoolean(bossFlag);
			out.writeBoolean(enemyVisible);
			out.writeBoolean(canAttack);
			out.writeBoolean(GameMenuPanel.saveEnabled);
			for (int i = 0; i < actionTypes.length; ++i) {
				out.writeUnsignedByte(actionTypes[i]);
				out.writeUnsignedByte(actionParams[i]);
			}
			for (int i = 0; i < worldMapPoints.length; ++i) {
				out.writeUnsignedByte(worldMapPoints[i][1]);
			}
			out.writeInt(extraCounter);
			if (GameCanvas.mapScene.copyResult == null) {
				out.writeUnsignedByte(0);
				return;
			}
			out.writeUnsignedByte(1);
			final MonsterData copy = GameCanvas.mapScene.copyResult;
			try {
				out.writeInt(copy.killFactor);
				out.writeInt(copy.comboFactor);
				out.writeInt(copy.hitFactor);
				out.writeUnsignedByte(copy.page);
				out.writeInt(copy.score);
				out.writeInt(copy.kills);
				out.writeInt(copy.bestCombo);
				out.writeInt(copy.hitsTaken);
				out.writeUnsignedByte(copy.tier);
				out.writeUnsignedByte(copy.sizeX);
				out.writeUnsignedByte(copy.sizeY);
				out.writeUnsignedByte(copy.copyId);
				out.writeInt(copy.rankThresholds.length);
				for (int i = 0; i < copy.rankThresholds.length; ++i) {
					out.writeUTF(copy.rankThresholds[i]);
				}
				out.writeInt(copy.rankRewards.length);
				for (int i = 0; i < copy.rankRewards.length; ++i) {
					out.writeUTF(copy.rankRewards[i]);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 导入角色属性，顺序与 writeHeroState 中的角色部分相同 */
	private static void readHeroState(final RecordDataStream in) {
		try {
			player.name = in.readUTF();
			player.level = in.readShort();
			player.experience = in.readInt();
			player.setBaseHp(in.readInt());
			player.bonusHp = in.readInt();
			player.hp = in.readInt();
			player.maxShield = in.readShort();
			player.currentShield = in.readShort();
			player.agility = in.readShort();
			player.skillPower = in.readShort();
			player.defense = in.readShort();
			player.growthAttack = in.readShort();
			player.growthDefense = in.readShort();
			player.growthSpirit = in.readShort();
			player.growthPhysical = in.readShort();
			player.baseAttack = in.readShort();
			player.baseDefense = in.readShort();
			player.powerScore = in.readInt();
			player.totalPower = in.readInt();
			Enemy.growthRate = in.readShort();
			player.buffAgilityPct = in.readShort();
			Enemy.buffAttackPct = in.readShort();
			Enemy.physicalHpPerLevel = in.readShort();
			Enemy.skillGrowthRate = in.readShort();
			Enemy.bonusPower = in.readShort();
			player.isFrozen = in.readBoolean();
		} catch (Exception e) {
			return;
		}

	}

	public final void createHero(final boolean loading) {
		final Enemy hero = new Enemy(this);
		hero.width = 8;
		hero.height = 16;
		hero.hitW = 100;
		hero.hitH = 100;
		if (GameScreen.roleType == 0) {
			hero.sprite = Gfx.loadSprite("/actor1.sprite", "/actor1.png");
			if (!loading) {
				hero.setSwordSprite(Gfx.loadSprite("/sword.sprite", "sword0_0", false));
			}
			hero.setEffectSprite(Gfx.loadSprite("/effect1.sprite", "effect1", false));
		}
		else if (GameScreen.roleType == 1) {
			hero.sprite = Gfx.loadSprite("/actor2.sprite", "/actor2.png");
			if (!loading) {
				hero.setSwordSprite(Gfx.loadSprite("/sword1.sprite", "sword1_0", false));
			}
			hero.setEffectSprite(Gfx.loadSprite("/effect2.sprite", "effect2", false));
		}
		hero.loadActor(GameScreen.roleType);
		this.shownHp = hero.hp;
		this.shownMp = hero.currentShield;
		GameScreen.player = hero;
	}

	/** 导出 linkPoints 中各对象的坐标 */
	private static void writeLinkPoints(final RecordDataStream out) {
		try {
			final int size;
			out.writeShort(size = linkPoints.size());
			for (int i = 0; i < size; ++i) {
				final MotionController point = (MotionController)linkPoints.elementAt(i);
				out.writeShort(point.x);
				out.writeShort(point.y);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void writeEnemies(final RecordDataStream out) {
		try {
			final int size;
			out.writeShort(size = enemyList.size());
			for (int i = 0; i < size; ++i) {
				final Enemy enemy = (Enemy)enemyList.elementAt(i);
				out.writeBoolean(enemy.removed);
				if (!enemy.removed) {
					out.writeShort(enemy.typeId);
					out.writeUnsignedByte(enemy.direction);
					out.writeShort(enemy.homeX);
					out.writeShort(enemy.homeY);
					out.writeUnsignedByte(enemy.sprite.getSequence());
					out.writeUnsignedByte(enemy.fixedDrop);
					out.writeUnsignedByte(enemy.faction);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 导出当前地图名与 scriptTiles 中每四项一组的记录 */
	private static void writeScriptTiles(final RecordDataStream out) {
		try {
			out.writeUTF(touchScriptName);
			final int size;
			out.writeShort((size = scriptTiles.size()) / 4);
			for (int i = 0; i < size; i += 4) {
				out.writeUTF((String)scriptTiles.elementAt(i));
				out.writeShort((Integer)scriptTiles.elementAt(i + 1));
				out.writeShort((Integer)scriptTiles.elementAt(i + 2));
				out.writeUTF((String)scriptTiles.elementAt(i + 3));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void writeNpcs(RecordDataStream stream) {
	 try {
	 int size = npcList.size();
		 stream.writeShort(size);
		 for(int i = 0; i < size; i++) {
			 MapCharacter npc = (MapCharacter)npcList.elementAt(i);
			 stream.writeShort(npc.typeId);
			 stream.writeUTF(npc.label);
			 stream.writeUTF(npc.sprite.spritePath);
			 stream.writeUTF(npc.sprite.pngPath);
			 stream.writeUnsignedByte(npc.sprite.getSequence());
			 if(npc.touchSprite != null) {
				 stream.writeUnsignedByte(1);
				 stream.writeUnsignedByte(npc.touchSprite.getSequence());
			 } else {
				 stream.writeUnsignedByte(0);
			 }
			 stream.writeUnsignedByte(npc.direction); 
			 if(npc.patrolling) {
				 stream.writeShort(npc.homeX);
				 stream.writeShort(npc.homeY);
			 } else { 
				 stream.writeShort(npc.x);
				 stream.writeShort(npc.y);
			 }
			 stream.writeUnsignedByte(npc.idleAction);
			 stream.writeUnsignedByte(npc.animOffset);
			 stream.writeBoolean(npc.patrolling);
			 if(npc.patrolling) {
				 int length = npc.pauseTimes.length;
				 stream.writeUnsignedByte(length);
				 // patrol routes are stored as name/pattern pairs
				 for(int j = 0; j < length; j++) {
					 stream.writeUTF((String)npc.patrolRoutes.elementAt(j << 1));
				 	 stream.writeUnsignedByte(npc.pauseTimes[j]);
				 	 byte[] routePattern = (byte[])npc.patrolRoutes.elementAt((j << 1) + 1);
				 	 stream.writeUnsignedByte(routePattern.length);
				 	 for(int k = 0; k < routePattern.length; k++) {
				 		 stream.writeUnsignedByte(routePattern[k]);
				 	 }
				 }
			 }
			 stream.writeBoolean(npc.active2);
			 stream.writeShort(npc.fixedZ);
		 }
	 } catch (Exception e) {
		e.printStackTrace();
	 }
  }

  private static void writeItems(RecordDataStream stream) {
	  try {
	 	  int	 size  =  actorsAlive.size();
		  stream.writeShort(size);
		  for(int i = 0; i < size; i++) {
			 Item item  = (Item)actorsAlive.elementAt(i);
			 stream.writeBoolean(item.dead);
			 if(!item.dead) {
				 stream.writeShort(item.typeId);
				 stream.writeUnsignedByte(item.objType);
				 stream.writeUTF(item.label);
				 stream.writeShort(item.x);
				 stream.writeShort(item.y);
				 stream.writeUTF(item.sprite.spritePath);
				 stream.writeUTF(item.sprite.pngPath);
				 stream.writeShort(item.sprite.getSequence());
				 stream.writeShort(item.fixedZ);
			 }
		  }
	  } catch (Exception e) {
	    e.printStackTrace();
	  }
 }

  private  void readLinkPoints() {
	try {
	short count = reader.readShort();
	for(int i = 0; i < count; i++){
	     short x = reader. readShort();
	     addLinkPoint(reader.readShort(), x);
	}
	} catch (Exception e) {
	e.printStackTrace();
	}
}

  private  void readEnemies(RecordDataStream stream) {
	try {
	short count = stream.readShort();
	for(int i = 0; i < count; i++) {
	  if (stream.readBoolean())
	     continue;
	     Enemy enemy;
	  (enemy = new Enemy(this)).stopped = false;
	     enemy.loadEnemy(stream.readShort());
	   	     enemy.direction = stream.readByte();
	     enemy.x = stream.readShort();
	     enemy.y = stream.readShort();
	     enemy.setPosition(enemy.x, enemy.y);
	     byte action = stream.readByte();
	     if (enemy.faction == 1 || enemy.faction == 2) {
	       enemy.resumeIdle(true);
	     } else {
	       enemy.setAction(action);
	     } 
	     enemy.setFixedDrop(stream.readByte());
	     enemy.faction = stream.readByte();
	     addEnemy(enemy);
	}
	} catch (Exception e) {
	e.printStackTrace();
	}
  }

 private  void readScriptTiles(RecordDataStream stream) {
	try {
	 touchScriptName = stream.readUTF();
	 short count = stream.readShort();
	 for (int i = 0; i < count; i++) {
	   addScriptTile(stream.readUTF(), stream.readShort(), stream.readShort(), stream.readUTF());
	 }
 } catch (Exception e) {
	 e.printStackTrace();
 }
 }

 private  void readNpcs(RecordDataStream stream){
     try {
     short count = stream.readShort();
     for (int i = 0; i < count; i++) {
    	 MapCharacter npc = new MapCharacter(this);
    	 npc.typeId = stream.readShort();
         npc.label = stream.readUTF();
         npc.sprite = Gfx.loadSprite(stream.readUTF(), stream.readUTF());
         npc.sprite.setSequence(stream.readByte());
         if (stream.readByte() == 1) {
           npc.setTouchSprite(Gfx.loadSprite("/tanhao.sprite", "/tanhao.png"));
           npc.touchSprite.setSequence(stream.readByte());
         } 
         npc.direction = stream.readByte();
         npc.width = 20;
         npc.height = 10;
         short homeX = stream.readShort();
         short homeY = stream.readShort();
         npc.homeX=homeX;
         npc.homeY=homeY;
         npc.setPosition(homeX, homeY);

         npc.idleAction = stream.readByte();
         npc.animOffset = stream.readByte();
         if (stream.readBoolean()) {
           npc.resumeIdle(true);
           byte patrolCount = stream.readByte();
           for (int j = 0; j < patrolCount; j++) {
             String routeName = stream.readUTF();
             byte routeType = stream.readByte();
             byte[] pattern = new byte[stream.readByte()];
             for (int k = 0; k < pattern.length; k++)
               pattern[k] = stream.readByte(); 
             npc.addPatrolRoute(routeName, routeType, pattern);
           } 
         } 
         npc.active2 = stream.readBoolean();
         npc.fixedZ = stream.readShort();
         if (npc.fixedZ != -1)
           npc.useFixedZ = true; 
          addNpc(npc);
       } 
     
   } catch (Exception e) {
      e.printStackTrace();
   } 
 }

 private  void readItems(RecordDataStream stream) {
	try {
     short count = stream.readShort();
     for (int i = 0; i < count; i++) {
    	 Item item;
       if (!stream.readBoolean()) {
         (item = new Item(this, stream.readShort())).dead = false;
         item.objType = stream.readByte();
         item.label = stream.readUTF();
         item.setPosition(stream.readShort(), stream.readShort());
         item.sprite = Gfx.loadSprite(stream.readUTF(), stream.readUTF());
         short[] spriteSize = item.sprite.getFrameBounds();
         item.width = spriteSize[2];
         item.height = spriteSize[3];
         item.setAction(stream.readShort());
         item.fixedZ = stream.readShort();
         if (item.fixedZ != -1)
           item.useFixedZ = true; 
        addItem(item);
       } 
     } 
   } catch (Exception e) {
     e.printStackTrace();
   } 
 }

 private static void readMapData(RecordDataStream stream) {
     try {
     short labelCount;
     LabelStore.labels = new short[labelCount = stream.readShort()];
     for (int i = 0; i < labelCount; i++)
       LabelStore.labels[i] = stream.readShort();
     short boxCount;
     LabelStore.boxes = new byte[boxCount = stream.readShort()];
     for (int i = 0; i < boxCount; i++)
       LabelStore.boxes[i] = stream.readByte();
     missionList.removeAllElements();
     byte eventCount = stream.readByte();
     for (int i = 0; i < eventCount; i++) {
       InfoEntry mission;
       (mission = new InfoEntry()).killCount = stream.readByte();
       mission.itemCount = stream.readByte();
       mission.id = stream.readByte();
       mission.npcId = stream.readByte();
       mission.title = stream.readUTF();
       mission.detail = stream.readUTF();
       mission.hint = stream.readUTF();
       mission.note = stream.readUTF();
       mission.script = stream.readUTF();
       mission.completed = stream.readBoolean();
       mission.targetId = stream.readByte();
       mission.requiredRank = stream.readByte();
       mission.copyId = stream.readByte();
       if (mission.killCount > 0) {
         mission.killIds = new byte[mission.killCount];
         mission.killProgress = new byte[mission.killCount];
         mission.killRequired = new byte[mission.killCount];
         mission.killNames = new String[mission.killCount];
         for (int j = 0; j < mission.killCount; j++) {
           mission.killIds[j] = stream.readByte();
           mission.killProgress[j] = stream.readByte();
           mission.killRequired[j] = stream.readByte();
           mission.killNames[j] = stream.readUTF();
         } 
       } 
       if (mission.itemCount > 0) {
         mission.itemIds = new byte[mission.itemCount];
         mission.itemProgress = new byte[mission.itemCount];
         mission.itemRequired = new byte[mission.itemCount];
         mission.itemNames = new String[mission.itemCount];
         for (int j = 0; j < mission.itemCount; j++) {
           mission.itemIds[j] = stream.readByte();
           mission.itemProgress[j] = stream.readByte();
           mission.itemRequired[j] = stream.readByte();
           mission.itemNames[j] = stream.readUTF();
         } 
       } 
       missionList.addElement(mission);
     } 
     if (stream.readByte() == 1) {
       missionNpcs = new short[stream.readByte()][2];
       for (int i = 0; i < missionNpcs.length; i++) {
         missionNpcs[i][0] = stream.readShort();
         missionNpcs[i][1] = stream.readShort();
       } 
     } 
   } catch (Exception e) {
     e.printStackTrace();
   } 
 }

 private static void saveConfig(){
  RecordDataStream stream = new RecordDataStream();
  RecordDataStream.delete("dxc_rmsN");
   stream.open("dxc_rmsN", 6);
  try {
   for(int i = 0; i < recordTitles.length; i++) {
    stream.writeUTF(recordTitles[i]);
   }
   stream.close();
  } catch (Exception e) {
   // a failed save is ignored
  }
 }

 // 存档基地图物品信息
 public static void saveBuyRecord() {
  RecordDataStream stream = new RecordDataStream();
  RecordDataStream.delete("dxc_buyRecord");
   stream.open("dxc_buyRecord", 6);
  try {
   int length = LabelStore.saveLabels.length;
   for(int i = 0; i < length; i++) {
    stream.writeShort(LabelStore.saveLabels[i]);
   }
   stream.writeUnsignedByte(Item2.unitFactor);
   stream.writeUnsignedByte(Item2.baseRate);
   stream.writeUnsignedByte(Item2.unitSize);
   stream.writeBoolean(Item2.isLoaded);
   stream.writeBoolean(Item2.isDirty);
   int length1 = Item2.equipped.length;
   stream.writeShort(length1);
   for(int i = 0; i < length1; i++) {
    if(Item2.equipped[i] == null) {
     stream.writeUnsignedByte(0);
    } else {
     stream.writeUnsignedByte(1);
     Item2.equipped[i].save(stream);
     stream.writeShort(Item2.equipped[i].stackCount);
    }
   }
   stream.writeUnsignedByte(Item2.storeCount);
   stream.close();
  } catch (Exception e) {
   // a failed save is ignored
  }
 }

 public static void loadConfig(){
  RecordDataStream stream = new RecordDataStream();
  boolean ok = stream.open("dxc_rmsN", 1);
  if(ok) {
   try {
    for(int i = 0; i < recordTitles.length; i++) {
     recordTitles[i] = stream.readUTF();
    }
    stream.close();
   } catch (Exception e) {
    e.printStackTrace();
   }
  }
 }

 // 读取基地图物品信息
 public static void loadBuyRecord() {
  RecordDataStream stream = new RecordDataStream();
  boolean ok = stream.open("dxc_buyRecord", 1);
  if(ok) {
   try {
    //读取玩家已购买物品
    int length = LabelStore.saveLabels.length;
    LabelStore.saveLabels = new short[length];
    for(int i = 0; i <length; i++) {
     LabelStore.saveLabels[i] = stream.readShort();
    }
    Item2.unitFactor = stream.readByte();
    Item2.baseRate = stream.readByte();
    Item2.unitSize = stream.readByte();
    Item2.isLoaded = stream.readBoolean();
    Item2.isDirty = stream.readBoolean();
    int length1 = stream.readShort();
    if(length1 != 0) {
     Item2.equipped = new Item2[length1];
     for(int i = 0; i < length1; i++) {
      byte kind = stream.readByte();
      if(kind == 1) {
       Item2.equipped[i] = new Item2();
       //读取玩家装备信息
       Item2.equipped[i].load(stream);
       //读取玩家商店物品存量信息
       Item2.equipped[i].stackCount = stream.readShort();
      } else {
       continue;
      }
     }
    }
    Item2.storeCount = stream.readByte();
    stream.close();
   } catch (Exception e) {
    e.printStackTrace();
   }
  } else {
   System.out.println("读取失败");
  }
 }

 private static void resetRainDrop(int i) {
  rainDrops[i][0] = (short)(Math.abs(randomSource.nextInt()) % (width * 3) - width);
  rainDrops[i][1] = (short)(-Math.abs(randomSource.nextInt()) % height);
  rainSpeeds[i] = (byte)(Math.abs(randomSource.nextInt()) % 10 + rainBaseSpeed);
  rainTravel[i] = 0;
 }

 private static void decayCooldowns() {
	 SkillData buff;
  for(int i = 0; i < actionTypes.length - 1; i++) {
   if(actionTypes[i] == 2 && (buff = GameMenuPanel.skills[actionParams[i]]).cooldown > 0) {
    buff.cooldown--;
   }
  }
  if(buffPairs != null) {
   for(int i = 0; i < buffPairs.length; i++) {
    if((buff = (SkillData)buffPairs[i][0]).cooldown > 0) {
     buff.cooldown--;
    }
   }
  }
 }

 private void updateBuffs(int x, int y) {
  if(buffActive != null) {
	    int activeCount = 0;
    for(int index = 0; index < buffActive.length; index++) {
     if(buffActive[index]) {
    	 Effect buff;
      if((buff = (Effect)buffPairs[index][1]).remaining > 0) {
       buff.remaining--;
       activeCount++;
       GameMenuPanel.drawBuffTimer((SkillData)buffPairs[index][0], 3, y + 3, buff.duration, buff.remaining);
       y += 17;
      } else {
       buffActive[index] = false;
       player.bonus -= buff.attackDelta;
       player.magicDef -= buff.defenseDelta;
       player.spdBonus -= buff.speedDelta;
       player.magBonus -= buff.stunFlag;
       buff.attackDelta = 0;
       buff.defenseDelta = 0;
       buff.speedDelta = 0;
       buff.stunFlag = 0;
      }
     }
    }
    if(activeCount <= 0) {
     player.drawsTrail = false;
    }
  }
 }

 private void handleWorldMapKeys() {
	 switch (menuMode) {
     case 0:
    	 if (BitFlags.testAndClear(8200) || BitFlags.testAndClear(65664)) {
    		 if (this.menuCursor < 17 && worldMapPoints[this.menuCursor + 1][1] == 1)
    		       this.menuCursor = (short)(this.menuCursor + 1);
    		       this.idleTicks = 0;
    		       this.menuZoom = 1;
    		       break;
    		     } 
        if (BitFlags.testAndClear(16896) || BitFlags.testAndClear(32800)) {
          if (this.menuCursor > 0)
        	  this.menuCursor = (short)(this.menuCursor - 1); 
          this.menuZoom = 1;
          this.idleTicks = 0;
          break;
        } 
        if (BitFlags.testAndClear(131136)) {
          this.worldMapScript.jump("init");
          this.menuMode++;
          if (worldMapPoints[this.menuCursor][0] == 0) {
            GameMenuPanel.setCues(new int[] { 18, 2 }, new short[] { 49, 49 }, new byte[] { 21, 21 });
            break;
          } 
          if (worldMapPoints[this.menuCursor][0] == 1) {
            GameMenuPanel.setCues(new int[] { 15, 16, 17, 2 }, new short[] { 49, 49, 49, 49 }, new byte[] { 21, 21, 21, 21 });
   	      }
        }
   	   break;
     case 1:
	       if (GameMenuPanel.hasCues) {
	    	   GameMenuPanel.moveCueSelection();
	         if (BitFlags.testAndClear(131136)) {
	           if ((worldMapPoints[this.menuCursor][0] == 0 && GameMenuPanel.selectedIndex == 1) || (worldMapPoints[this.menuCursor][0] == 1 && GameMenuPanel.selectedIndex == 3)) {
	             this.menuMode--;
	             this.infoText = null;
	           } else {
	             this.menuChoice = (short)GameMenuPanel.selectedIndex;
	             this.worldMapScript.jump("main");
	           } 
	           GameMenuPanel.setCues(null, null, null);
	         } else if (BitFlags.testAndClear(524288)) {
	           this.menuMode--;
	           this.infoText = null;
	           GameMenuPanel.setCues(null, null, null);
	         } 
	       } 
	     default:
	       return;
     }
	 
 }

 public static void setSword(Item2 item) {
  if(roleType == 0) {
   if(item == null) {
    player.setSwordSprite(Gfx.loadSprite("/sword.sprite", "sword0_0", false));
   } else {
    player.setSwordSprite(Gfx.loadSprite("/sword.sprite", item.extra, false));
   }
  } else if (roleType == 1) {
   if(item == null) {
    player.setSwordSprite(Gfx.loadSprite("/sword1.sprite", "sword1_0", false));
   } else {
    player.setSwordSprite(Gfx.loadSprite("/sword1.sprite", item.extra, false));
   }
  }
  player.swordSprite.setSequence(player.sprite.getSequence());
 }
}
