package unnamed;
import basic.BeginMidlet;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏主屏幕
public final class GameScreen extends Scene implements Listener {

	public static byte difficulty = 0;
	public static byte mode;
	public MonsterData copyResult;
	public static TileMap2 mapData;
	private static byte cameraSpeed = 10;
	// 当前交互的类型
	private static byte cachedLevel;
	private static short cameraMinX;
	private static short cameraMinY;
	//  当前交互中的对象
	private static MotionController activeObject;
	// 当前交互的元件
	private static Actor activeHero;
	// 主角和各列表中的对象合成的数组
	private static MotionController[] effectSprites;
	// 存储主角的数据
	public static Enemy player;
	// 存储出现的NPC
	public static Vector npcList = new Vector();
	private static Vector actorsAlive = new Vector();
	private static Vector enemyList = new Vector();
	private static Vector effectList = new Vector();
	private static Vector effects = new Vector();
	private static Vector npcList2 = new Vector();
	private static Vector mapObjects = new Vector();
	private static Vector itemList = new Vector();
	private static byte inputMode;
	private static Actor activeDialog;
	private static Actor nextHandler;
	public static Actor activeHolder;
	private static String scriptLabel;
	private static short boxId;
	public static boolean autoBattle;
	public static boolean copyMode;
	private static boolean autoAdvance = true;
	// 每个物体占四项：名称、格子x、格子y、标签
	private static Vector messageLog;
	private static byte difficulty2;
	// 最近一次碰撞的边界：上、下、左、右
	private static short[] collisionBounds;
	private static String currentMap;
	private static short boundsLeft;
	private static short boundsTop;
	private static short boundsRight;
	private static short boundsBottom;
	// 是否暂停
	private static boolean paused;
	private static short areaOffsetY;
	private static short areaOffsetX;
	private static short areaMaxY;
	private static short areaMaxX;
	public static boolean bossFlag;
	private static Vector announcements;
	private Actor focusTarget;
	public boolean resumeFlag;
	private boolean cancelFlag;
	// 提示信息
	private static Vector floatingTexts;
	private static byte[] scriptIndexes;
	private static int[][] mapGrid;
	public static Effect currentSkill;
	public static Object[][] buffPairs;
	public static boolean[] buffActive;
	private static MotionController lastBlockingSprite;
	public static MapCharacter currentDialog;
	private static short lastTouchX;
	private static boolean bossDefeated;
	private static String loadedScriptPath;
	private static boolean enemyVisible;
	private static boolean defenseFlag;
	// 对象列表有变化，需要重建数组
	private static boolean effectsDirty;
	private static DataTable npcDatabase;
	private short highlightX;
	private short highlightY;
	private short highlightLayer;
	// 方向
	private byte highlightDelay = -1;
	private static boolean isAuto;
	public static Vector chestList;
	public static short[][] missionNpcs;
	private static Vector stunned;
	private static int frameCounter;
	private static byte hitCount;
	private static byte shakeAmount;
	private static int shakeTime;
	public static boolean active;
	private static short enemyHpPercent;
	private static short cooldown;
	private static short cameraLock;
	// 存储去除的NPC
	private static Enemy rewardUnit;
	private static Vector repetitionSites;
	private static byte[] mapData2;
	private static byte repetitionLevel;
	private static byte repetitionStep;
	private static boolean spawning;
	private static short direction;
	private static String archivesName;
	private static boolean repetitionWin;
	private Sprite repetitionSprite;
	private int updateTicks;
	private short[] spawnPoint = new short[2];
	private Vector removalQueue = new Vector();
	private byte[] bossPhysicFlags;
	private byte[] frameTable;
	private byte[] bossRecoveryFlags;
	private short[] bossPhysicValues;
	private short[] bossWeaponValues;
	private short[] bossRecoveryValues;
	private int alertTicks = 0;
	private static byte[] fireData;
	private static int cursorIndex;
	private static byte fireIndex;
	private static Actor mainHandler;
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
	private static byte[] dropFrames;
	public static boolean playerDown;
	public static Effect currentEffect;
	private static short spawnChance;
	private static boolean enraged;
	private static byte attackStreak;
	private static short[][] levelGrid;
	private byte stateId;
	private static String[] helpTexts;
	private static byte helpIndex;
	private boolean blocked;
	private byte cornerTicks;
	private boolean isMoving;
	public static byte[] actionTypes;
	public static byte[] actionParams;
	private static Item2[] actionTargets;
	private int idleIndex;
	private static Enemy targetFighter;
	private static byte targetBarTicks;
	private static int extraCounter;
	private static short[][] M_Pos;
	private short arrowTargetX;
	private short arrowTargetY;
	private short arrowBlink;
	private boolean alarmed;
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
	private static boolean flashEnabled;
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
	private static byte spawnBase;
	private static byte windX;
	private static Random randomSource;
	private boolean worldMapOpen;
	private static short hudX;
	private static short hudY;
	private short[] mapPointX = {144, 129, 102, 44, 55, 84, 100, 42, 126, 99, 95, 75, 51, 58, 70, 164, 197, 189};
	private short[] mapPointY = {229, 229, 232, 167, 196, 179, 189, 215, 183, 122, 138, 142, 77, 66, 52, 96, 125, 143};
	private static byte[][] extraTable;
	private String[] menuLabels;
	private short menuCursor;
	private short menuChoice;
	private short idleTicks;
	private byte menuZoom = 1;
	private Actor screenHandler;
	private String infoText;
	private short menuMode;
	private Image pageBackdrop;
	
	static
	{
		short[] zeroOffsets = {0, 0, 0};
		short[] stepOffsets = {10, 20, 30};
		messageLog = new Vector();
		collisionBounds = null;
		currentMap = "";
		floatingTexts = new Vector();
		scriptIndexes = new byte[0];
		mapGrid = new int[0][0];
		loadedScriptPath = "";
		enemyVisible = true;
		defenseFlag = true;
		chestList = new Vector();
		stunned = new Vector();
		frameCounter = 0;
		hitCount = 0;
		shakeTime = 0;
		active = true;
		cooldown = -1;
		cameraLock = -1;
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
		M_Pos = new short[5][2];
		M_Pos[0][0] = (short)((GameCanvas.width >> 1) - 56);
		M_Pos[0][1] = (short)(GameCanvas.height - 32);
		M_Pos[1][0] = (short)(M_Pos[0][0] + 23);
		M_Pos[1][1] = (short)(GameCanvas.height - 32);
		M_Pos[2][0] = (short)(M_Pos[0][0] + 46);
		M_Pos[2][1] = (short)(GameCanvas.height - 32);
		M_Pos[3][0] = (short)(M_Pos[0][0] + 69);
		M_Pos[3][1] = (short)(GameCanvas.height - 32);
		M_Pos[4][0] = (short)(M_Pos[0][0] + 92);
		M_Pos[4][1] = (short)(GameCanvas.height - 32);
		controlsEnabled = true;
		curtainSpeed = 3;
		curtainTarget = 50;
		flashEnabled = true;
		flashColor = 0;
		reader = null;
		bannerText = "地图";
		recordTitles = new String[4];
		recordTitles[0] = "";
		recordTitles[1] = "";
		recordTitles[2] = "";
		recordTitles[3] = "";
		spawnBase = 10;
		windX = -1;
		randomSource = new Random();
		hudX = 0;
		hudY = 0;
		extraTable = new byte[][]{{0,0},{1,0},{1,0},{0,0},{1,0},{1,0},{0,0},{1,0},{1,0},{0,0},{1,0},{1,0},{0,0},{1,0},{1,0},{0,0},{1,0},{1,0}};
	}
	
	public GameScreen(int width, int height)
	{
		super(width, height);
        collisionBounds = new short[4];
    }

	private static void logObject(final String s, final int n, final int n2, final String s2) {
		System.out.println(new StringBuffer().append("obj =").append(s).toString());
		GameScreen.messageLog.addElement(s);
		GameScreen.messageLog.addElement(new Integer(n));
		GameScreen.messageLog.addElement(new Integer(n2));
		GameScreen.messageLog.addElement(s2);
	}
	
	private static void removeLogEntriesByName(final String s) {
		for (int i = GameScreen.messageLog.size() - 4; i >= 0; i -= 4) {
			if (((String)GameScreen.messageLog.elementAt(i)).equals(s)) {
				GameScreen.messageLog.removeElementAt(i);
				GameScreen.messageLog.removeElementAt(i);
				GameScreen.messageLog.removeElementAt(i);
				GameScreen.messageLog.removeElementAt(i);
			}
		}
	}
	
	private static void removeLogEntriesByTag(final String anObject) {
		for (int i = GameScreen.messageLog.size() - 4; i >= 0; i -= 4) {
			if (((String)GameScreen.messageLog.elementAt(i + 3)).equals(anObject)) {
				GameScreen.messageLog.removeElementAt(i);
				GameScreen.messageLog.removeElementAt(i);
				GameScreen.messageLog.removeElementAt(i);
				GameScreen.messageLog.removeElementAt(i);
			}
		}
	}

	private void setTargetAndHolder(final MotionController curInteractingObj, final Actor actor, final boolean b) {
		GameScreen.activeObject = curInteractingObj;
		GameScreen.cachedLevel = 2;
		setHolder(actor, b);
	}
	
	private static void setHolder(final Actor actor, final boolean b) {
		if (b) {
			GameScreen.activeHero = actor;
			actor.consumed = false;
			return;
		}
		GameScreen.activeHero = null;
	}
	
	public static void clearCurrentDialog() {
		GameScreen.inputMode = 1;
		if (GameScreen.currentDialog != null) {
			GameScreen.currentDialog = null;
		}
	}
	
	public static void addNpc(final MapCharacter e) {
		markStunned(e.sprite.imageId);
		GameScreen.npcList.addElement(e);
		GameScreen.effectsDirty = true;
	}
	
	public static MotionController findById(final int n, final Vector vector) {
		for (int i = vector.size() - 1; i >= 0; --i) {
			final MotionController motionController;
			if ((motionController = (MotionController)vector.elementAt(i)).typeId == n) {
				return motionController;
			}
		}
		return null;
	}

	private static void removeMissionNpc(final int n) {
		if (GameScreen.missionNpcs != null) {
			for (int i = 0; i < GameScreen.missionNpcs.length; ++i) {
				System.out.println(new StringBuffer().append("missionNpc[i][0] =").append(GameScreen.missionNpcs[i][0]).toString());
				if (n == GameScreen.missionNpcs[i][0]) {
					GameScreen.missionNpcs[i][0] = -1;
					break;
				}
			}
		}
	}

	private static void setMissionNpc(final short n, final short n2) {
		if (GameScreen.missionNpcs == null) {
			GameScreen.missionNpcs = new short[10][2];
			for (int i = 0; i < GameScreen.missionNpcs.length; ++i) {
				GameScreen.missionNpcs[i][0] = -1;
			}
		}
		for (int i = 0; i < GameScreen.missionNpcs.length; ++i) {
			if (GameScreen.missionNpcs[i][0] == n) {
				GameScreen.missionNpcs[i][1] = n2;
				return;
			}
		}
		for (int i = 0; i < GameScreen.missionNpcs.length; ++i) {
			if (GameScreen.missionNpcs[i][0] == -1) {
				GameScreen.missionNpcs[i][0] = n;
				GameScreen.missionNpcs[i][1] = n2;
				return;
			}
		}
		final short[][] missionNpcs = new short[GameScreen.missionNpcs.length + 1][2];
		System.arraycopy(GameScreen.missionNpcs, 0, missionNpcs, 0, GameScreen.missionNpcs.length);
		missionNpcs[GameScreen.missionNpcs.length][0] = n;
		missionNpcs[GameScreen.missionNpcs.length][1] = n2;
		GameScreen.missionNpcs = missionNpcs;
	}

	private static void addItem(final Item item) {
		markStunned(item.sprite.imageId);
		GameScreen.actorsAlive.addElement(item);
		GameScreen.effectsDirty = true;
	}

	private static void addEnemy(final Enemy enemy) {
		markStunned(enemy.sprite.imageId);
		if (enemy.swordSprite != null) {
			markStunned(enemy.swordSprite.imageId);
		}
		if (enemy.effectSprite != null) {
			markStunned(enemy.effectSprite.imageId);
		}
		if (enemy.kind == 3) {
			Item2.resetPhysicDb();
			Enemy.enemyDatabase = null;
			GameUtils.clearTable();
		}
		GameScreen.enemyList.addElement(enemy);
		GameScreen.effectsDirty = true;
	}

	private static void rebuildEntityArray(final boolean b) {
		final int size = GameScreen.npcList.size();
		final int size1 = GameScreen.actorsAlive.size();
		int size2 = GameScreen.enemyList.size();
		int size3 = GameScreen.effectList.size();
		if (!b) {
			size2 = 0;
			size3 = 0;
		}
		final int size4 = GameScreen.mapObjects.size();
		final int size5 = GameScreen.itemList.size();
		GameScreen.effectSprites = new MotionController[size + 1 + size1 + size2 + size3 + size4 + size5];
		if (GameScreen.player != null) {
			GameScreen.effectSprites[0] = GameScreen.player;
		}
		for (int i = 0; i < size; ++i) {
			GameScreen.effectSprites[i + 1] = (MotionController)GameScreen.npcList.elementAt(i);
		}
		for (int i = 0; i < size1; ++i) {
			GameScreen.effectSprites[i + 1 + size] = (MotionController)GameScreen.actorsAlive.elementAt(i);
		}
		for (int i = 0; i < size2; ++i) {
			GameScreen.effectSprites[i + 1 + size + size1] = (MotionController)GameScreen.enemyList.elementAt(i);
		}
		for (int i = 0; i < size3; ++i) {
			GameScreen.effectSprites[i + 1 + size + size1 + size2] = (MotionController)GameScreen.effectList.elementAt(i);
		}
		for (int i = 0; i < size4; ++i) {
			GameScreen.effectSprites[i + 1 + size + size1 + size2 + size3] = (MotionController)GameScreen.mapObjects.elementAt(i);
		}
		for (int i = 0; i < size5; ++i) {
			GameScreen.effectSprites[i + 1 + size + size1 + size2 + size3 + size4] = (MotionController)GameScreen.itemList.elementAt(i);
		}
	}
	
	private static boolean isAreaClearFor(final MotionController motionController) {
		if (motionController != null && motionController.sprite != null) {
			final short x = motionController.x;
			final short y = motionController.y;
			final int width = motionController.sprite.getWidth();
			final int height = motionController.sprite.getHeight();
			return isRectClear(x - (width >> 1), y - height, width, height);
		}
		return true;
	}
	
	// 矩形不在当前视野内时返回 true
	private static boolean isRectClear(final int n, final int n2, final int n3, final int n4) {
		final short width = GameCanvas.width;
		final short height = GameCanvas.height;
		return !GameUtils.rectsIntersect(n, n2, n3, n4, GameScreen.mapData.getCameraX(), GameScreen.mapData.getCameraY(), width, height);
	}
	
	public static void refreshPlayer() {
		GameScreen.player.resumeIdle(false);
	}

	// n5 为 3 时记录碰到的物体
	private static boolean checkMoveCollision(final int n, final int n2, final int n3, final int n4, final int n5, final MapCharacter mapCharacter) {
		boolean b = false;
		if (n5 == 3) {
			b = true;
		}
		else if (n5 == 5 && (mapCharacter == null || !((Enemy)mapCharacter).stopped) && !GameScreen.player.stopped && GameUtils.rectsIntersect(n, n2, n3, n4, GameScreen.player.x - GameScreen.player.width / 2, GameScreen.player.y - GameScreen.player.height, GameScreen.player.width, GameScreen.player.height)) {
			GameScreen.collisionBounds[0] = (short)(GameScreen.player.y - GameScreen.player.height - 1);
			GameScreen.collisionBounds[1] = (short)(GameScreen.player.y + 1);
			GameScreen.collisionBounds[2] = (short)(GameScreen.player.x - GameScreen.player.width / 2);
			GameScreen.collisionBounds[3] = (short)(GameScreen.player.x + GameScreen.player.width / 2);
			return false;
		}
		if (!checkCollisionWithList(b, n, n2, n3, n4, GameScreen.mapObjects, false)) {
			return false;
		}
		if ((n5 != 3 && n5 != 5) || checkCollisionWithList(b, n, n2, n3, n4, GameScreen.actorsAlive, false)) {
			if (!checkCollisionWithList(b, n, n2, n3, n4, GameScreen.npcList, false)) {
				return false;
			}
			if (GameScreen.mapData.getTileSetInfos() != null) {
				final ResourceEntry[] tileSetInfos = GameScreen.mapData.getTileSetInfos();
				for (int i = 0; i < tileSetInfos.length; ++i) {
					final int n6 = tileSetInfos[i].offsetX << 4;
					final int n7 = tileSetInfos[i].offsetY << 4;
					if (GameUtils.rectsIntersect(n, n2, n3, n4, n6, n7, 16, 16)) {
						GameScreen.collisionBounds[0] = (short)(n7 - 2);
						GameScreen.collisionBounds[1] = (short)(n7 + 16 + 1);
						GameScreen.collisionBounds[2] = (short)(n6 - 1);
						GameScreen.collisionBounds[3] = (short)(n6 + 16 + 2);
						if (b) {
							final String path = tileSetInfos[i].path;
							if (!GameScreen.loadedScriptPath.equals(path) || GameScreen.activeDialog == null) {
								GameScreen.activeDialog = Gfx.loadScript(path, GameCanvas.mapScene);
								GameScreen.loadedScriptPath = path;
							}
							GameScreen.scriptLabel = "main";
							GameScreen.bossDefeated = true;
						}
						return false;
					}
				}
			}
			for (int size = GameScreen.messageLog.size(), j = 0; j < size; j += 4) {
				final int n8 = ((Integer)GameScreen.messageLog.elementAt(j + 1)).intValue() << 4;
				final int n9 = ((Integer)GameScreen.messageLog.elementAt(j + 2)).intValue() << 4;
				if (GameUtils.rectsIntersect(n, n2, n3, n4, n8, n9, 16, 16)) {
					GameScreen.collisionBounds[0] = (short)(n9 - 2);
					GameScreen.collisionBounds[1] = (short)(n9 + 16 + 1);
					GameScreen.collisionBounds[2] = (short)(n8 - 1);
					GameScreen.collisionBounds[3] = (short)(n8 + 16 + 2);
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private static boolean checkCollisionWithList(final boolean b, final int n, final int n2, final int n3, final int n4, final Vector vector, final boolean b2) {
		for (int size = vector.size(), i = size - 1; i >= 0; --i) {
			final MotionController motionController;
			if ((motionController = (MotionController)vector.elementAt(i)).active) {
				final short x = motionController.x;
				final short y = motionController.y;
				if (!motionController.useFixedZ || motionController.fixedZ != 0) {
					if (motionController.kind != 6 && motionController.kind != 2) {
						if (GameUtils.rectsIntersect(n, n2, n3, n4, x - motionController.width / 2, y - motionController.height, motionController.width, motionController.height)) {
							if (b) {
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
							if (GameUtils.rectsIntersect(motionController.x + collisionBox[0], motionController.y + collisionBox[1], collisionBox[2], collisionBox[3], n, n2, n3, n4)) {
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
								if (selectable != 0 && b) {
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
	private static boolean isOutOfBounds(final int n, final int n2) {
		if (n >= GameScreen.boundsLeft && n < GameScreen.boundsRight && n2 >= GameScreen.boundsTop && n2 < GameScreen.boundsBottom) {
			return false;
		}
		GameScreen.collisionBounds[0] = (short)(GameScreen.boundsBottom - 1);
		GameScreen.collisionBounds[1] = GameScreen.boundsTop;
		GameScreen.collisionBounds[2] = GameScreen.boundsRight;
		GameScreen.collisionBounds[3] = GameScreen.boundsLeft;
		return true;
	}

	// 坐标所在格子可以通行时返回 true
	private static boolean isTileWalkable(final int n, final int n2) {
		if (n >= GameScreen.boundsLeft && n < GameScreen.boundsRight && n2 >= GameScreen.boundsTop && n2 < GameScreen.boundsBottom) {
			final int n3 = n / 16;
			final int n4 = n2 / 16;
			boolean walkable;
			if (n3 >= 0 && n3 < GameScreen.mapData.getMapCols() && n4 >= 0 && n4 < GameScreen.mapData.getMapRows()) {
				walkable = true;
				for (int layerCount = GameScreen.mapData.getLayerCount(), i = 0; i < layerCount; ++i) {
					final TileFrame tile;
					if ((tile = GameScreen.mapData.getTile(i, n3, n4)) != null && !tile.isPassable()) {
						GameScreen.collisionBounds[0] = (short)((n4 << 4) - 1);
						GameScreen.collisionBounds[1] = (short)(n4 + 1 << 4);
						GameScreen.collisionBounds[2] = (short)(n3 << 4);
						GameScreen.collisionBounds[3] = (short)(n3 + 1 << 4);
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
	
	public static boolean collidesWith(final MotionController motionController, final MotionController motionController2) {
		return GameUtils.rectsIntersect(motionController.x - motionController.width / 2, motionController.y - motionController.height, motionController.width, motionController.height, motionController2.x - motionController2.width / 2, motionController2.y - motionController2.height, motionController2.width, motionController2.height);
	}
	
	private boolean pickUpNearbyItems(final boolean b) {
		final int size2;
		if ((size2 = GameScreen.floatingTexts.size()) > 0) {
			final String s;
			if (((s = (String)GameScreen.floatingTexts.elementAt(size2 - 1)).equals("装备背包已满") || s.equals("道具背包已满") || s.equals("消耗背包已满") || s.equals("任务背包已满"))) {
				return false;
			}
		}
		for (int i = GameScreen.itemList.size() - 1; i >= 0; --i) {
			final Item2 item2 = (Item2)GameScreen.itemList.elementAt(i);
			if (GameUtils.rectsIntersect(GameScreen.player.x - GameScreen.player.width / 2, GameScreen.player.y - GameScreen.player.height, GameScreen.player.width, GameScreen.player.height, item2.x, item2.y, item2.width, item2.height)) {
				if (item2.category == Item2.CAT_CONSUME && item2.subCategory != 0) {
					Item2.useItem(GameScreen.player, item2);
					removeSprite(item2);
					if (item2.subCategory == Item2.CONSUME_GOLD) {
						addScriptEntry(new StringBuffer().append("获得:").append(item2.name).toString(), 16695040, 11687424, 16702061, 13017210);
					}
					else {
						addScriptEntry(new StringBuffer().append("恢复:").append(item2.name).toString(), 16777215, 5069915, 16777215, 10068641);
					}
				}
				else if (b) {
					final String fullMessage;
					if ((fullMessage = Item2.getFullMessage(item2.category)) != null) {
						addScriptName(fullMessage);
						GameCanvas.showDialogTip(fullMessage, 2000, 200);
					}
					else {
						Item2.addToBag(item2);
						removeSprite(item2);
						final byte category = item2.category;
						if (this.waitingForItem && category == this.questItemCategory && this.questActor != null) {
							this.questActor.jump("main");
							this.questActor = null;
							this.waitingForItem = false;
						}
						progressWithItem(item2, true);
						addScriptEntry(new StringBuffer().append("获得:").append(item2.name).toString(), 2424320, 0, 2424320, 0);
					}
				}
			}
		}
		return false;
	}

	public static void addScriptEntry(String mapNr, int bx, int by, int ex, int ey) {
		floatingTexts.addElement(mapNr);
		final byte[] oldScripts = scriptIndexes;
		final int[][] oldCoords = mapGrid;
		mapGrid = new int[floatingTexts.size()][4];
		scriptIndexes = new byte[floatingTexts.size()];
		System.arraycopy(oldScripts, 0, scriptIndexes, 0, oldScripts.length);
		System.arraycopy(oldCoords, 0, mapGrid, 0, oldCoords.length);
		scriptIndexes[scriptIndexes.length - 1] = (byte) floatingTexts.size();
		mapGrid[mapGrid.length - 1][0] = bx;
		mapGrid[mapGrid.length - 1][1] = by;
		mapGrid[mapGrid.length - 1][2] = ex;
		mapGrid[mapGrid.length - 1][3] = ey;
	}

	private static void addScriptName(String scriptName) {
		addScriptEntry(scriptName, -1, -1, -1, -1);
	}

	private static int applyTimedSkills() {
		int raiseSpeed = 0;
		if (buffPairs != null) {
			for (int i = 0; i < buffPairs.length; ++i) {
				Effect effect = (Effect) buffPairs[i][1];
				final SkillData skillData = (SkillData) buffPairs[i][0];
				if (skillData.cooldown <= 0 && GameUtils.randomBelow(1000) <= 10 * effect.chance) {
					final int effectId;
					if ((effectId = effect.auraSequence) != 0) {
						if (player.auraSprite == null) {
							player.setAuraSprite(Gfx.loadSprite(String.valueOf(String.valueOf(new StringBuffer().append(Effect.effectNames[6]).append(".sprite"))),String.valueOf(String.valueOf(new StringBuffer().append(Effect.effectNames[6]).append(".png")))));
						}
						player.auraSprite.setSequence(effectId - 1);
						player.drawsTrail=true;
					}
					buffActive[i] = true;
					skillData.cooldown = skillData.cooldownTime;
					effect.remaining = effect.duration;
					for (int i2 = 0; i2 < effect.ops.length; ++i2) {
						int factor = 0;
						switch (effect.ops[i2][0]) {
							case 2: {
								if (effect.ops[i2][1] == 1) {
									player.changeHp(player.getMaxHp() * effect.ops[i2][2] / 100);
									break;
								}
								player.changeHp(player.getMaxHp() * effect.ops[i2][2]);
								break;
							}
							case 3: {
								if (effect.ops[i2][1] == 1) {
									factor = player.getAttack() * effect.ops[i2][2] / 100;
								} else {
									factor = effect.ops[i2][2];
								}
								player.bonus += factor;
								effect.attackDelta = (short) factor;
								break;
							}
							case 4: {
								if (effect.ops[i2][1] == 1) {
									factor = player.defense * effect.ops[i2][2] / 100;
								} else {
									factor = effect.ops[i2][2];
								}
								player.magicDef += factor;
								effect.defenseDelta = (short) factor;
								break;
							}
							case 5: {
								if (effect.ops[i2][1] == 1) {
									factor = player.getAgility() * effect.ops[i2][2] / 100;
								} else {
									factor = effect.ops[i2][2];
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
								raiseSpeed = effect.ops[i2][2] * 12;
								break;
							}
						}
					}
				}
			}
		}
		return raiseSpeed;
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
		final GameScreen S = this;
		if (lastBlockingSprite != null) {
			if (lastBlockingSprite.kind == 2) {
				final Item touchedObject = (Item) lastBlockingSprite;
				if (touchedObject.label != null && !touchedObject.label.equals("")) {
					nextHandler = Gfx.loadScript(touchedObject.label, S);
					if (nextHandler != null) {
						inputMode = 0;
						boxId = touchedObject.typeId;
						System.out.println(new StringBuffer().append(String.valueOf(String.valueOf(new StringBuffer().append("----------------     ").append(boxId)))).toString());
						nextHandler.jump("main");
						lastBlockingSprite = null;
						player.resumeIdle(false);
						return;
					}
				}
				lastBlockingSprite = null;
			} else {
				if (lastBlockingSprite.kind == 1) {
					final MapCharacter programSprite;
					if (!(programSprite = (MapCharacter) lastBlockingSprite).giveUpWhenStuck) {
						S.lastTouchX = programSprite.typeId;
						String script = "touch";
						MapCharacter S2 = programSprite;
						if (programSprite.touchScript == null) {
							if (S2.label != null && !S2.label.equals("")) {
								Actor s = Gfx.loadScript(S2.label, S2.screen);
								S2.touchScript = s;
							}
						}
						boolean started = false;
						if (S2.touchScript != null) {
							S2.touchScript.jump(script);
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
		byte content = mover.kind;
		short posX = mover.x;
		short posY = mover.y;
		final short width = mover.width;
		final short height = mover.height;
		final short collX = (short) (width / 2);
		final short collY = (short) (posY - height);
		int movedSoFar = 0;
		mover.moving = true;
		if (dx != 0) {
			while (movedSoFar < Math.abs(dx)) {
				int stepDistance = Math.min(Math.abs(dx) - movedSoFar, 4);
				final int horizontalDirection = (dx > 0) ? 0 : 1;
				boolean canMove = false;
				// shrink the step until the move is free
				while (!canMove && stepDistance > 0) {
					canMove = checkMoveCollision(posX - collX + ((horizontalDirection != 0) ? (-stepDistance) : stepDistance), collY, width, height, content, mover);
					if (!canMove) {
						--stepDistance;
					}
				}
				if (!canMove) {
					mover.moving = false;
					mover.slideDirection = -1;
					break;
				}
				final int distAheadX = stepDistance + collX;
				final int rightEdge = posX + ((horizontalDirection != 0) ? (-distAheadX) : distAheadX);

				if (content == 5 && ((Enemy) mover).faction == 3 && ((Enemy) mover).variant == 1) {
					if (isOutOfBounds(rightEdge, collY)) {
						mover.moving = false;
					} else if (isOutOfBounds(rightEdge, posY)) {
						mover.moving = false;
					}
					if (!mover.moving) {
						mover.slideDirection = -1;
						break;
					}
				} else {
					boolean upperBlocked = true;
					boolean lowerBlocked = true;
					if (!isTileWalkable(rightEdge, collY - mover.stepY)) {
						mover.moving = false;
						upperBlocked = false;
					}
					if (!isTileWalkable(rightEdge, posY + mover.stepY)) {
						mover.moving = false;
						lowerBlocked = false;
					}
					if (isTileWalkable(rightEdge, posY - height / 2)) {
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
				boolean canMove2 = false;
				while (!canMove2 && stepDistance > 0) {
					canMove2 = checkMoveCollision(posX - collX, posY - height + ((verticalDirection != 0) ? (-stepDistance) : stepDistance), width, height, content, (MapCharacter) null);
					if (!canMove2) {
						--stepDistance;
					}
				}
				if (!canMove2) {
					mover.moving = false;
					mover.slideDirection = -1;
					break;
				}

				if (content == 5 && ((Enemy) mover).faction == 3 && ((Enemy) mover).variant == 1) {
					if (isOutOfBounds(posX - collX,
							posY + ((verticalDirection != 0) ? (-stepDistance - height) : stepDistance))) {
						mover.moving = false;
					} else if (isOutOfBounds(posX + collX - 1,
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
					if (!isTileWalkable(posX - collX - mover.stepX,
							posY + ((verticalDirection != 0) ? (-stepDistance - height) : stepDistance))) {
						mover.moving = false;
						leftBlocked = false;
					}
					if (!isTileWalkable(posX + collX + mover.stepX,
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
		if (bossDefeated && activeDialog != null) {
			bossDefeated = false;
			inputMode = 0;
			activeDialog.jump(scriptLabel);
			return true;
		}
		if (inputMode != 0) {
			final int size = messageLog.size();
			// entries come in groups of four: script name, tile x, tile y, label
			for (int i = 0; i < size; i += 4) {
				final int boxX = (int) (messageLog.elementAt(i + 1)) << 4;
				final int boxY = (int) (messageLog.elementAt(i + 2)) << 4;
				if (GameUtils.rectsIntersect(x - player.width / 2, y - player.height, player.width, player.height, boxX, boxY, 16, 16)) {
					final String name = (String) messageLog.elementAt(i);
					if (!loadedScriptPath.equals(name) || activeDialog == null) {
						activeDialog = Gfx.loadScript(name, this);
						loadedScriptPath = name;
					}
					if (activeDialog != null) {
						inputMode = 0;
						activeDialog.jump((String) messageLog.elementAt(i + 3));
					}
					return true;
				}
			}
		}
		return false;
	}

	public final void release() {
		if (state != 1)
			return;
		switch (inputMode) {
			case 1: {
				if (!copyMode)
					return;
				final GameScreen s = this;
				if (s.worldMapOpen) {
					s.updateStateMachine();
					return;
				}
				if (GameScreen.player.hp <= 0 || GameScreen.player.action == 3 || GameScreen.player.action == 7
						|| GameScreen.player.action == 4 || currentDialog != null)
					return;
				if (s.copyResult != null && s.copyResult.visible) {
					final MonsterData mon;
					if ((mon = s.copyResult).finished) {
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
							final byte id = mon.rank;
							final MonsterData mon2 = mon;
							final byte b = id;
							for (int size = GameScreen.chestList.size(), j = 0; j < size; ++j) {
								final InfoEntry css;
								if ((css = (InfoEntry) GameScreen.chestList.elementAt(j)).requiredRank != -1) {
									if (mon2.copyId == css.copyId) {
										if (b >= css.requiredRank) {
											css.completed = true;
											css.requiredRank = -1;
											showMissionNotice(css);
										}
									}
								}
							}
							final MonsterData mon3 = mon;
							mon.panelImage = null;
							mon3.rankSprite = null;
							mon.canvas.image = null;
							if (GameScreen.activeHolder != null) {
								GameScreen.activeHolder.consumed = true;
							}
						}
						return;
					}
					return;
				}
				if (s.announcements != null) {
					final int count = s.announcements.size();

					int index;
					for (index = count - 1; index >= 0; --index) {
						final int eId = (int) (s.announcements.elementAt(index));
						if ((BitFlags.bits & eId) == 0)
							continue;
						if (s.cancelFlag) {
							s.announcements.removeElementAt(index);
						} else {
							if (s.focusTarget != null) {
								s.focusTarget.consumed = true;
								s.focusTarget = null;
							}
							s.announcements = null;
							GameScreen.markSprite = null;
							GameScreen.copyMode = s.resumeFlag;
						}
						break;
					}

					if (s.cancelFlag && s.announcements.size() == 0) {
						if (s.focusTarget != null) {
							s.focusTarget.consumed = true;
							s.focusTarget = null;
						}
						s.announcements = null;
					}
				}
				if (!BitFlags.testAndClear(2048)) {
					if (BitFlags.testAndClear(4096)) {
						s.runAction(4);
					} else if (BitFlags.testAndClear(256)) {
						s.runAction(1);
					} else if (BitFlags.testAndClear(1024)) {
						s.runAction(2);
					} else if (BitFlags.testAndClear(16)) {
						s.runAction(0);
					} else if (BitFlags.testAndClear(2)) {
						s.runAction(3);
					} else if (BitFlags.testAndClear(4)) {
						// cycle through the five actions
						if (s.autoAdvance && !GameScreen.player.stopped) {
							s.runAction(s.idleIndex);
							s.idleIndex = ++s.idleIndex % 5;
						}
					} else if (BitFlags.testAndClear(262144)) {
						GameCanvas.showBagScene();
						GameScreen.player.resumeIdle(false);
					} else if (BitFlags.testAndClear(524288)) {
						GameScreen.player.resumeIdle(false);
					}
				}
				if (BitFlags.isSet(131136)) {
					s.pickUpNearbyItems(true);
					if (!s.autoAdvance || GameScreen.player.stopped)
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
					s.processPendingAction();
					s.pickUpNearbyItems(false);
				} else if (BitFlags.isSet(65664)) {
					GameScreen.player.direction = 3;
					GameScreen.player.action = 1;
					s.processPendingAction();
					s.pickUpNearbyItems(false);
				} else if (BitFlags.isSet(8200)) {
					GameScreen.player.direction = 0;
					GameScreen.player.action = 1;
					s.processPendingAction();
					s.pickUpNearbyItems(false);
				} else if (BitFlags.isSet(16896)) {
					GameScreen.player.direction = 1;
					GameScreen.player.action = 1;
					s.processPendingAction();
					s.pickUpNearbyItems(false);
				} else {
					BitFlags.bits = 0;
					GameScreen.player.resumeIdle(false);
				}
				// mark the hero's cell on the minimap and restore the one it left
				if (s.minimapGrid != null) {
					final short newGX = (short) (GameScreen.player.x / 16);
					final short newGY = (short) (GameScreen.player.y / 16);
					if (newGX != s.heroGridX || newGY != s.heroGridY) {
						if (s.heroGridX < s.minimapGrid.length && s.heroGridY < s.minimapGrid[s.heroGridX].length) {
							s.minimapGrid[s.heroGridX][s.heroGridY] = s.savedCellValue;
						}
						s.heroGridX = newGX;
						s.heroGridY = newGY;
						if (newGX < s.minimapGrid.length && newGY < s.minimapGrid[newGX].length) {
							s.savedCellValue = s.minimapGrid[newGX][newGY];
							s.minimapGrid[newGX][newGY] = 3;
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

					args = GameUtils.splitString(propData, ',');
					MotionController obj = new MotionController(this);
					obj.setPosition(x, y);
					obj.sprite = Gfx.loadSprite(args[0], args[1]);
					obj.sprite.setSequence(layer);

					if (propCount >> 24 == 1) {
						obj.useFixedZ = true;
						obj.fixedZ = 0;
					}

					obj.kind = 6;
					markStunned(obj.sprite.imageId);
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

					String dipatchKeys[] = GameUtils.splitString(args[4], ',');
					item.payload = new byte[dipatchKeys.length];
					for (int i = 0; i < dipatchKeys.length; ++i) {
						item.payload[i] = (byte) Integer.parseInt(dipatchKeys[i]);
					}

					dipatchKeys =GameUtils.splitString(args[5], ',');
					item.values = new short[dipatchKeys.length];
					for (int i = 0; i < dipatchKeys.length; ++i) {
						item.values[i] = (short) Integer.parseInt(dipatchKeys[i]);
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
				this.addEffectSprite(y, x);
				break;
			}

			case 2: {
				if (!defenseFlag) {
					return true;
				}
				int tileX = x / 16;
				int tileY = y / 16;
				Enemy ms = new Enemy(this);
				ms.loadEnemy(Integer.parseInt(args[GameUtils.randomBelow(args.length)]));

				ms.homeX = (short) ((tileX << 4) + 8);
				ms.homeY = (short) (tileY + 1 << 4);
				ms.setPosition(ms.homeX, ms.homeY);
				ms.setSpeed(4, 4);
				ms.width = 1;
				ms.action = 6;
				ms.setEmergeSprite(Gfx.loadSprite("/cxdh.sprite", "/cxdh.png"));
				ms.active = true;
				addEnemy(ms);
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
			int key = actor.readInt();
			int b = actor.readInt();
			setAction((short) key, 2, (short) b);
			return;
		}
		if (handler.equals("3_toWorldMap")) {
			this.screenHandler = Gfx.loadScript(actor.readString(), this);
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
				this.screenHandler = null;
				this.menuMode = 0;
				this.infoText = null;
				this.worldMapOpen = false;
				return;
			}
		if (handler.equals("3_setWorldMapType")) {
			int a = actor.readInt();
			int b = actor.readInt();
			extraTable[b][1] = (byte)a;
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
				for (byte ii = (byte) (this.copyResult.rankThresholds.length - 1); ii >= 0; --ii) {
                    if (this.copyResult.rating >= Integer.parseInt(this.copyResult.rankThresholds[ii])) {
                         this.copyResult.rank  = ii;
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
			int w = actor.readInt();
			GameCanvas.showNotePage(w);
			return;
		}
		if (handler.equals("3_addProp")) {
			int key = actor.readInt();
			int id = actor.readInt();
			final Item2 prop  = new Item2();
			if (key == 0){
			prop.loadChest(id);
			} else if (key == 1) {
				prop.loadFromDb(id);
			}
			Item2.addToBag(prop);
			return;
		}
		if (handler.equals("3_addStren")) {
			int w = actor.readInt();
			Item2.addStones(w);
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
			int key = actor.readInt();
			GameMenuPanel.archivePoints+= key;
			return;
		}
		
		if (handler.equals("3_getArchivesPoint")) {
			actor.setResult(GameMenuPanel.archivePoints);
			return;
		}
		if (handler.equals("3_delArchivesPoint")) {
			int key = actor.readInt();
			GameMenuPanel.archivePoints -= key;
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
			actor.setResult(difficulty);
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
			int w = actor.readInt();
			GameMenuPanel.completeArchive(w);
			return;
		}
		if (handler.equals("3_addSkillNum")) {
			int w = actor.readInt();
			Enemy.levelUpCount += w;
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
			int key = actor.readInt();
			String left = actor.readString();
			String right = actor.readString();
			oneShotActive = true;
			oneShotSprite = Gfx.loadSprite(right,left);
			oneShotSprite.setSequence(key);
			 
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
				Item2 j = Item2.create(id);
				j.setPosition(x, y);

				j.targetX = (short)x;
				j.targetY = (short)y;

				addItem(j);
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
			Enemy b1 = (Enemy)findById(id, enemyList);

			if (b1 != null) {
				b1.action = (byte)cartoon;
				b1.subState = 0;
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
				Enemy b1 = (Enemy)enemyList.elementAt(i);

				if (b1.faction == group)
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
			Enemy b1 = (Enemy)findById(id, enemyList);

			if (b1 != null) {
				b1.subState = (byte)aiState;
				b1.action = (byte)cartoon;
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

			alarmed = true;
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

				chestList.addElement(entry);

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

			int size = chestList.size();

			for (int i = 0; i < size; ++i) {
				InfoEntry entry = (InfoEntry)chestList.elementAt(i);

				if (entry.id == id) {
					if (entry.npcId != 0) {
						MapCharacter character = (MapCharacter)findById(entry.npcId, npcList);

						if (character != null)
							character.setTouchSprite(null);
					}

					chestList.removeElementAt(i);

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

							addNamedEntry(entry, (byte)kind, target);
						}
					}
					else if (script.charAt(i) == '@') {
						int kind = Integer.parseInt(script.substring(i+1, i+4));
						int target = Integer.parseInt(script.substring(i+4, i+7));

						addKindEntry(entry, kind, target);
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
				addNamedEntry(entry, (byte)type, count);

			return;
		}
		else if (command.equals("addMissionProp")) {
			int count = actor.readInt();
			int id2 = actor.readInt();

			int id = actor.readInt();
			InfoEntry entry = findInfo(id);
			
			if (entry != null)
				addKindEntry(entry, id2, count);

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
			int id2 = actor.readInt();

			int id = actor.readInt();
			InfoEntry entry = findInfo(id);

			if (entry != null) {
				MapCharacter character = (MapCharacter)findById(entry.npcId, npcList);

				if (character != null)
					character.setTouchSprite(null);

				entry.npcId = (byte)id2;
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
			cursorIndex = 10;
			return;
		}
		else if (command.equals("setIsSave")) {
			GameMenuPanel.soundEnabled = actor.readBoolean();

			return;
		}
		else if (command.equals("getIsSave")) {
			actor.returnBoolean(GameMenuPanel.soundEnabled);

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

			areaMaxX = boundsBottom = GameScreen.mapData.pixelHeight;
			areaMaxY = boundsRight = GameScreen.mapData.pixelWidth;
			areaOffsetX = boundsTop = areaOffsetY = boundsLeft = 0;

			return;
		}
		else if (command.equals("setCanAttack")) {
			autoAdvance = actor.readBoolean();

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
				Enemy e = (Enemy)player;
				e.useFixedZ = true;
				e.fixedZ = (short)layout;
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
				Enemy e = (Enemy)player;
				e.useFixedZ = false;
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
		areaMaxX = (short)(actor.readInt() << 4);
		areaMaxY = (short)(actor.readInt() << 4);
		areaOffsetX = (short)(actor.readInt() << 4);
		areaOffsetY = (short)(actor.readInt() << 4);

		int dx = GameCanvas.width - (areaMaxY - areaOffsetY);
		int dy = GameCanvas.height - (areaMaxX - areaOffsetX);

		boundsBottom = (short)(dy <= 0 ? areaMaxX : areaMaxX + dy / 2);
		boundsTop = (short)(dy <= 0 ? areaOffsetX : areaOffsetX - dy / 2);
		boundsRight = (short)(dx <= 0 ? areaMaxY : areaMaxY + dx / 2);
		boundsLeft = (short)(dx <= 0 ? areaOffsetY : areaOffsetY - dx / 2);

		centerCameraOnHero();
	}

	// guide arrow to a map position (pixels): y first, as the script reads it; see "setHintSite"
	private void setArrowPosition(int y, int x) {
		arrowTargetY = (short)y;
		arrowTargetX = (short)x;
		alarmed = true;
		arrowBlink = 20;
	}

	// Executes one script command for the given script holder
	private void runCommand(Actor holder, String name) {
		
		if (name.equals("addBldg")) {
			int key = holder.readInt();
			int y = holder.readInt();
			int x = holder.readInt();
			int id = holder.readInt();
			String actions = holder.readString();
			String resName = holder.readString();
			String label = holder.readString();

			int flag = holder.readInt();
			addItemSpec(holder.readInt(),
					flag, label, resName, actions, id, x, y, key);
			
		}

		else if (name.equals("setPlayerActionBack")) {
			player.sprite.reverse = holder.readBoolean();
		}

		else if (name.equals("setPlayerNextAction")) {
			player.pendingAction = (byte) holder.readInt();
		}

		else if (name.equals("isMinusMp")) {
			isAuto = holder.readBoolean();
		}

		else if (name.equals("setBldgTarget")) {
			boolean finish = holder.readBoolean();
			int action = holder.readInt();
			int y = holder.readInt();
			int x = holder.readInt();
			Item b1 = (Item) findById(holder.readInt(), actorsAlive);
			if (b1 != null) {
				b1.objType = Item.MTONG_TYPE;
				b1.targetX = (short) x;
				b1.targetY = (short) y;
				b1.stepX = b1.stepY = (byte) action;
				if (!finish) {
					holder.consumed = false;
				}
			}
		} else if (name.equals("getBldgX")) {
			int key = holder.readInt();
			Item b = (Item) findById(key, actorsAlive);
			if (b != null) {
				holder.setResult(b.x);
			}
		} else if (name.equals("getBldgY")) {
			int key = holder.readInt();
			Item b = (Item) findById(key, actorsAlive);
			if (b != null) {
				holder.setResult(b.y);
			}
		}

		else if (name.equals("setHaveStar")) {
			isMoving = holder.readBoolean();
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
			int bldgTp = holder.readInt();
			int buildingV = holder.readInt();
			int y2 = holder.readInt();
			int x2 = holder.readInt();
			int y1 = holder.readInt();
			int x1 = holder.readInt();
			String actions = holder.readString();
			String resName = holder.readString();
			int key = holder.readInt();
			int num = x2 + 1 - x1;
			int row = y2 + 1 - y1;
			for (int i = 0; i < row; i++) {
				for (int j = 0; j < num; j++) {
					int x = ((x1 + j) << 4) + 8;
					int y = (y1 + i + 1) << 4;
					int level = bldgTp == -1 ? y : bldgTp;
					addItemSpec(Item.GC_TYPE, key, resName,
							actions, "", x, y, buildingV, level);
				}
			}
		}

		else if (name.equals("setRepetitionSite")) {
			int num = holder.readInt();
			for (int i = 0; i < num; i++) {
				int key = holder.readInt();
				int row0 = holder.readInt();
				int col0 = holder.readInt();
				repetitionSites.addElement(key + "");
				repetitionSites.addElement(row0 + "");
				repetitionSites.addElement(col0 + "");
			}
		}

		else if (name.equals("setRepetitionId")) {
			int num = holder.readInt();
			mapData2 = new byte[num];
			for (int i = num - 1; i >= 0; i--) {
				mapData2[i] = (byte) holder.readInt();
			}
		}

		else if (name.equals("setRepetition")) {
			repetitionStep = 0;
			spawning = true;
			archivesName = holder.readString();
			direction = (short) holder.readInt();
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
			highlightDelay = (byte) 0;
		}

		else if (name.equals("closeLongRect")) {
			highlightDelay = (byte) -1;
		}

		else if (name.equals("mapToning")) {
			difficulty2 = (byte) holder.readInt();
		}

		else if (name.equals("addBossBox")) {
			int y = holder.readInt();
			int x = holder.readInt();
			String actions = holder.readString();
			String resName = holder.readString();
			int mapId = holder.readInt();
			Item b = new Item(this, mapId);
			b.setPosition(x, y);
			b.objType = Item.KDW_TYPE;
			b.sprite = Gfx.loadSprite(resName, actions);
			short[] range = b.sprite.getFrameBounds();
			b.width = range[2];
			b.height = range[3];
			b.action = 1;
			addItem(b);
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
			frameTable = new byte[num];
			bossWeaponValues = new short[num];
			for (int i = 0; i < num; i++) {
				bossWeaponValues[i] = (short) holder.readInt();
				frameTable[i] = (byte) holder.readInt();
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
			Item b = (Item) findById(key, actorsAlive);
			if (b != null) {
				b.setAction(action);
				b.action = (byte) suiji;
			}
		}

		else if (name.equals("setNpcNextAction")) {
			int action2 = holder.readInt();
			int key = holder.readInt();
			MapCharacter n = (MapCharacter) findById(key, npcList);
			if (n != null) {
				n.nextAction = (byte) action2;
			}
		}

		else if (name.equals("setMissionEnemy")) {
			int num = holder.readInt();
			int id = holder.readInt();
			Enemy enemy = null;
			for (int j = enemyList.size() - 1; j >= 0; j--) {
				enemy = (Enemy) enemyList.elementAt(j);
				if (enemy.typeId == id) {
					enemy.setFixedDrop(num);
				}
			}
		}

		else if (name.equals("setRevivalEnemy")) {
			int num = holder.readInt();
			int id = holder.readInt();
			Enemy enemy = null;
			for (int j = enemyList.size() - 1; j >= 0; j--) {
				enemy = (Enemy) enemyList.elementAt(j);

				if (enemy.typeId == id) {
					enemy.reviveCount = (byte) num;
				}
			}
		}

		else if (name.equals("removeBldg")) {
			int key = holder.readInt();
			for (int j = actorsAlive.size() - 1; j >= 0; j--) {
				Item b = (Item) actorsAlive.elementAt(j);
				if (b.typeId == key) {
					removeActor(b);
				}
			}
		}

		else if (name.equals("addNpcEffect")) {
			int type = holder.readInt();
			int key = holder.readInt();
			MapCharacter role = null;

			if (key == 0) {
				role = player;
			} else {
				role = (MapCharacter) findById(key, npcList);
			}

			if (role != null) {
				spawnEffect(0, 12, role, type);
			}
		}

		else if (name.equals("setNpcCue")) {
			boolean issee = holder.readBoolean();
			int action = holder.readInt();
			int id = holder.readInt();
			MapCharacter n = (MapCharacter) findById(id, npcList);
			if (n != null) {
				if (issee) {
					n.setTouchSprite(null);
				} else {
					n.setTouchSprite(Gfx.loadSprite(
							"/tanhao.sprite", "/tanhao.png"));
					n.setAction(action);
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
			GameCanvas.mapScene.updateStateMachine();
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
			if (announcements == null) {
				announcements = new Vector();
			}
			resumeFlag = copyMode;
			copyMode = true;
			inputMode = 1;
			setTargetAndHolder(player, null, false);
			cancelFlag = holder.readBoolean();
			int len = holder.readInt();
			for (int i = 0; i < len; i++) {
				String awChar = holder.readString();
				if (awChar.equals("5")) {
					Integer C = new Integer(131136);
					announcements.addElement(C);
				}
			}
			focusTarget = holder;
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
			flashEnabled = holder.readBoolean();
		}

		else if (name.equals("addBox")) {
			int X = holder.readInt();
			int Y = holder.readInt();
			String lab = holder.readString();
			int bit = holder.readInt();
			int idd = holder.readInt();
			int statu = LabelStore.getBoxLabel(idd);
			if (statu == 2) {
				return;
			}
			Item b = new Item(this, idd);
			b.setPosition((Y << 4) + 8,
					(X + 1) << 4);
			b.objType = (byte) bit;
			b.sprite = Gfx.loadSprite(
					Item.spritePaths[bit], Item.pngPaths[bit]);
			b.label = lab;
			b.width = 20;
			b.height = 10;
			if (statu == 0) {
				b.setAction(0);
				addItem(b);
			} else if (statu == 1) {
				b.setAction(1);
				addItem(b);
			}
		}

		else if (name.equals("openBox")) {
			int flag = holder.readInt();
			int id = holder.readInt();
			LabelStore.openBox(id, flag);
			Item b = (Item) findById(id, actorsAlive);
			if (b != null) {
				if (flag == 1) {
					b.setAction(1);
				} else if (flag == 2) {
					removeActor(b);
				}
			} else {
				GameCanvas.showTip("openBox :" + id + "没有找到");
			}
		}

		else if (name.equals("setMapView")) {
			int y = holder.readInt();
			cameraMinX = (short) holder.readInt();
			cameraMinY = (short) y;
			cachedLevel = 1;
			setHolder(holder, true);
		}

		else if (name.equals("setToView")) {
			int row = holder.readInt();
			int col = holder.readInt();
			cameraMinX = (short) col;
			cameraMinY = (short) row;
			int px = col * 16 + 8
					- GameCanvas.width / 2;
			int py = row * 16 + 8
					- GameCanvas.height / 2;
			px = Math.max(px, (short) 0);
			py = Math.max(py, (short) 0);
			px = Math.min(px, (mapData.getMapCols()
					<< 4)
					- GameCanvas.width);
			py = Math.min(py, (mapData.getMapRows()
					<< 4)
					- GameCanvas.height);
			mapData.setViewPosition(px, py);
			cachedLevel = 1;
			setHolder(holder, false);
		} else if (name.equals("addNpc")) {
			int id = holder.readInt();
			int row = holder.readInt();
			int col = holder.readInt();
			String label = holder.readString();
			String actions = holder.readString();
			String resName = holder.readString();
			int key = holder.readInt();

			MapCharacter npc = new MapCharacter(this);
			npc.typeId = (short) key;
			row = row + 1 << 4;
			col = (col << 4) + 8;
			npc.homeX = (short) col;
			npc.homeY = (short) row;
			npc.setPosition(npc.homeX, npc.homeY);
			npc.label = label;
			npc.sprite = Gfx.loadSprite(resName, actions, false);
			npc.direction = (byte) id;
			npc.width = 20;
			npc.height = 10;
			npc.resumeIdle(true);
			addNpc(npc);
		}

		else if (name.equals("addEnemy")) {
			boolean check = holder.readBoolean();
			int id = holder.readInt();
			int key = holder.readInt();
			int row = holder.readInt();
			int col = holder.readInt();
			int level = holder.readInt();
			spawnEnemy(level, col, row, key, id, check);
		}

		else if (name.equals("getBoxId")) {
			holder.setResult(boxId);
		}

		else if (name.equals("getNpcId")) {
			holder.setResult(lastTouchX);
		}

		else if (name.equals("setViewToEnemy")) {
			boolean isBott = holder.readBoolean();
			int id = holder.readInt();
			MotionController role = findById(id, enemyList);
			if (role != null) {
				setTargetAndHolder(role, holder, isBott);
			} else {
				GameCanvas.showTip("setViewToNpc id 错误：" + id);
			}
		}

		else if (name.equals("setViewToNpc")) {
			boolean isBott = holder.readBoolean();
			int id = holder.readInt();
			MotionController role = findById(id, npcList);
			if (role != null) {
				setTargetAndHolder(role, holder, isBott);
			} else {
				GameCanvas.showTip("setViewToNpc id 错误：" + id);
			}
		}

		else if (name.equals("setViewToPlayer")) {
			boolean isBott = holder.readBoolean();
			setTargetAndHolder(player, holder, isBott);
		}

		else if (name.equals("setViewToGrid")) {
			int row = holder.readInt();
			int col = holder.readInt();
			cameraMinX = (short) col;
			cameraMinY = (short) row;
			cachedLevel = 1;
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
			int id = holder.readInt();
			int key = holder.readInt();
			MapCharacter n = (MapCharacter) findById(key, npcList);
			if (n != null) {
				n.moving = true;
				player.direction = (byte) id;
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
			int sise = holder.readInt();
			byte[] di = new byte[sise];
			for (int i = 0; i < sise; i++) {
				di[i] = (byte) holder.readInt();
			}
			int x = holder.readInt();
			String y = holder.readString();
			int key = holder.readInt();
			MapCharacter normal = null;
			normal = (MapCharacter) findById(key, npcList);
			if (normal == null) {
				GameCanvas.showTip("setNpcSaunter wrong:" + key);
				return;
			}
			normal.addPatrolRoute(y, x, di);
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
			int eidx = holder.readInt();
			int key = holder.readInt();
			Enemy enemy = findEnemy(key);

			if (enemy != null) {
				spawnEffect(0, 12, enemy, eidx);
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
			boolean isBott;
			if (isBott = holder.readBoolean()) {
				copyMode = true;
				inputMode = 1;
				setTargetAndHolder(player, holder, false);
			} else {
				copyMode = false;
				player.resumeIdle(false);
			}

		} else if (name.equals("loadMap")) {
			String idd = holder.readString();
			mapName = idd;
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
			boolean isBott = holder.readBoolean();
			int v1 = holder.readInt();
			int v2 = holder.readInt();
			player.setPosition((v2 << 4) + 8,
					(v1 + 1) << 4);
			if (!isBott) {
				centerCameraOnHero();
			}
		}

		else if (name.equals("setPlayerSite")) {
			int y11 = holder.readInt();
			int x11 = holder.readInt();
			player.setPosition(x11, y11);
			centerCameraOnHero();
		}

		else if (name.equals("setNpcSite")) {
			int y5 = holder.readInt();
			int x5 = holder.readInt();
			int key = holder.readInt();
			MapCharacter n = (MapCharacter) findById(key, npcList);
			if (n != null) {
				n.setPosition((x5 << 4) + 8,
						(y5 + 1) << 4);
			}
		}

		else if (name.equals("setEnemySite")) {
			int y5 = holder.readInt();
			int x5 = holder.readInt();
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
			enemy.setPosition((x5 << 4) + 8,
					(y5 + 1) << 4);
		}

		else if (name.equals("setNpcAlive")) {
			boolean isBott = holder.readBoolean();
			int key = holder.readInt();
			MapCharacter n = (MapCharacter) findById(key, npcList);
			if (n != null) {
				n.active = isBott;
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
			int a = holder.readInt();
			int b = holder.readInt();
			String c = holder.readString();
			logObject(c, b, a,
					"main");
		}

		else if (name.equals("addMoreScript")) {
			int a = holder.readInt();
			int b = holder.readInt();
			int c = holder.readInt();
			int d = holder.readInt();
			String e = holder.readString();
			int w = b + 1 - d;
			int h = a + 1 - c;
			for (int ii = 0; ii < h; ii++) {
				for (int j = 0; j < w; j++) {
					logObject(e, d + j, c + ii,
							"main");
				}
			}
		}

		else if (name.equals("delectScriptTile")) {
			String a = holder.readString();
			removeLogEntriesByName(a);
		}

		else if (name.equals("addTouchScript")) {
			int a = holder.readInt();
			int b = holder.readInt();
			int c = holder.readInt();
			int d = holder.readInt();
			String tname = holder.readString();
			int w = b + 1 - d;
			int h = a + 1 - c;
			for (int i = 0; i < h; i++) {
				for (int j = 0; j < w; j++) {
					logObject(currentMap,
							d + j, c + i, tname);
				}
			}
		}

		else if (name.equals("delectTouchScript")) {
			String a = holder.readString();
			removeLogEntriesByTag(a);
		}

		// 修改当前Touch默认事件名
		else if (name.equals("setTouchName")) {
			String a = holder.readString();
			currentMap = a;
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
			defenseFlag = holder.readBoolean();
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

			effectSprites = null;
			resetWorld();
			activeObject = null;
		}

		else if (name.equals("saveRMS")) {
			saveRecord(mode);
		}

		else if (name.equals("loadRMS")) {
			int idd = holder.readInt();
			GameUtils.setCurrentScreen(holder);
			loadRecord(idd);
		}

		else if (name.equals("isHaveRMS")) {
			int idd = holder.readInt();
			RecordDataStream rs = new RecordDataStream();
			holder.returnBoolean(rs.open(
					"dxc_record" + idd, 1));
		}

		else if (name.equals("removeNpc")) {
			int key = holder.readInt();
			MotionController r = findById(key, npcList);
			if (r != null) {
				npcList.removeElement(r);
				effectsDirty = true;
			}
		}

		else if (name.equals("showMapName")) {
			String nam = holder.readString();
			resetRecordInfo(nam);
		} else if (name.equals("getNowEnemyHp")) {
			short id = (short) holder.readInt();
			Enemy e = (Enemy) findById(id, enemyList);
			if (e != null) {
				holder.setResult(e.hp * 100 / e.getMaxHp());
			}
			if (e == null) {
				GameCanvas.showTip("enemyVector id null:"
						+ id);
			}
		} else if (name.equals("getNowEnemyNum")) {
			holder.setResult(enemyList.size());
		} else if (name.equals("judgeEnemyHp")) {
			String yscriptName = holder.readString();
			enemyHpPercent = (short) holder.readInt();
			short id = (short) holder.readInt();
			rewardUnit = (Enemy) findById(id, enemyList);
			if (rewardUnit != null) {
				rewardUnit.minHp = (short) (rewardUnit.getMaxHp()
						* enemyHpPercent / 100);
				mainHandler = Gfx.loadScript(yscriptName,
						this);

			}
		} else if (name.equals("judgeEnemyNum")) {
			String yscriptName = holder.readString();
			cooldown = (short) holder.readInt();
			mainHandler = Gfx.loadScript(yscriptName, this);
		} else if (name.equals("judgePlayerHp")) {
			String yscriptName = holder.readString();
			cameraLock = (short) holder.readInt();
			mainHandler = Gfx.loadScript(yscriptName, this);
		} else if (name.equals("judgeProp")) {
			String yscriptName = holder.readString();
			questItemCategory = holder.readInt();
			questActor = Gfx.loadScript(yscriptName, this);
			waitingForItem = true;
		}

		else if (name.equals("addExp")) {
			int a = holder.readInt();
			player.addExp(a);
		}

		else if (name.equals("addExpStr")) {
			String lab = holder.readString();
			int b = Integer.parseInt(lab);
			player.addExp(b);
		}

		else if (name.equals("upgrade")) {
			int a = holder.readInt();
			for (int i = 0; i < a; i++) {
				player.levelUp();
			}

			player.isLevelUpPending = true;
		}

		else if (name.equals("revertHp")) {
			int a = holder.readInt();
			player.changeHp(a * player.getMaxHp() / 100);
		}

		else if (name.equals("revertMp")) {
			int a = holder.readInt();
			player.changeShield(a * player.maxShield / 100);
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
			int a = holder.readInt();
			if (a == 100) {
				enemyList.removeAllElements();
				rebuildEntityArray(enemyVisible);
			} else {
				int size = enemyList.size();
				for (int i = 0; i < size; i++) {
					Enemy q = (Enemy) enemyList
							.elementAt(i);
					if (q == null) {
						continue;
					}

					if (isAreaClearFor(q)) {
						continue;
					}

					q.changeHp(-(q.getMaxHp()
							* a / 100));
				}
			}
		}

		// 设定无敌最小时间
		else if (name.equals("setInvincibility")) {
			int a = holder.readInt();
			player.invincibleTime = (short) a;
		}

		else if (name.equals("addAttribute")) {
			int a = holder.readInt();
			player.applyAttackGrowth(a);
			player.applySpiritGrowth(a);
			player.applyHpGrowth(a);
			player.applyDefenseGrowth(a);
		}

		else if (name.equals("addForce")) {
			int a = holder.readInt();
			player.applySpiritGrowth(a);
		}

		else if (name.equals("addPhysical")) {
			int a = holder.readInt();
			player.applyHpGrowth(a);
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
			int per = holder.readInt();
			int id = holder.readInt();
			Enemy enemy = (Enemy) findById(id,
					enemyList);
			if (enemy != null) {
				enemy.changeHp(enemy.getMaxHp()
						* per / 100);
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
			MapCharacter n = (MapCharacter) findById(key, npcList);
			if (n == null) {
				GameCanvas.showTip("setNpcDir wrong:" + key);
				return;
			}
			n.direction = (byte) dir;
			n.resumeIdle(true);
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

	private void addItemSpec(int kind, int itemId, String spritePath, String imagePath, String label, int x, int y, int state, int altY) {
		Item item = new Item(this, itemId);
		item.objType = (byte)kind;
		item.setPosition(x, y);
		item.label = label;
		item.sprite = Gfx.loadSprite(spritePath, imagePath, false);
		item.setAction(state);
		if (altY != y) {
			item.useFixedZ = true;
			item.fixedZ = (short)altY;
		}
		addItem(item);
	}

	private void spawnEnemy(int type, int enemyId, int tileX, int tileY, int growthPercent, boolean withEffect) {
		Enemy enemy = new Enemy(this);
		enemy.loadEnemy(type);
		enemy.enemyId = (short)enemyId;
		enemy.homeX = (short)(tileX << 4 | 8);
		enemy.homeY = (short)(tileY + 1 << 4);
		enemy.setPosition(enemy.homeX, enemy.homeY);
		enemy.reviveCount = (byte)growthPercent;
		if (withEffect) {
			enemy.action = 6;
			enemy.setEmergeSprite(Gfx.loadSprite("/cxdh.sprite", "/cxdh.png"));
		} else {
			enemy.resumeIdle(true);
		}
		if (spawning) {
			// wave enemies get extra max hp and remember their types for later waves
			enemy.setBaseHp(enemy.getMaxHp() * direction / 100 + enemy.getMaxHp());
			enemy.hp = (short)enemy.getMaxHp();
			if (spawnPoint[0] == 0) {
				spawnPoint[0] = (short)type;
			} else if (spawnPoint[1] == 0) {
				spawnPoint[1] = (short)type;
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

	private void addEffectSprite(int y, int x) {
		MotionController motion = new MotionController(this);
		motion.setPosition(x, y);
		motion.sprite = Gfx.loadSprite("/dtljd.sprite", "/dtljd");
		motion.useFixedZ = true;
		motion.fixedZ = 0;
		MotionController motion2 = motion;
		markStunned(motion.sprite.imageId);
		npcList2.addElement(motion2);
	}

	private static void addKindEntry(InfoEntry entry, int itemId, int required) {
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

	private static void addNamedEntry(InfoEntry entry, byte enemyType, int required) {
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
		int size = chestList.size();
		int index = 0;
		while (index < size) {
			InfoEntry entry = (InfoEntry)chestList.elementAt(index);
			if (entry.id == missionId || missionId < 0 && entry.id != 0) {
				return entry;
			}
			++index;
		}
		return null;
	}

	private static void progressRecords(int enemyType) {
		int size = chestList.size();
		int index = 0;
		while (index < size) {
			InfoEntry entry = (InfoEntry)chestList.elementAt(index);
			if (!entry.completed) {
				if (entry.killCount > 0) {
					int done = 0;
					int slot = 0;
					while (slot < entry.killCount) {
						// a kill id of 0 counts any enemy
						if (entry.killIds[slot] == enemyType || entry.killIds[slot] == 0) {
							byte[] progress = entry.killProgress;
							int position = slot;
							progress[position] = (byte)(progress[position] + 1);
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
		int size = chestList.size();
		int index = 0;
		while (index < size) {
			int position;
			int slot;
			InfoEntry entry = (InfoEntry)chestList.elementAt(index);
			if (!entry.completed && entry.itemCount > 0) {
				int done = 0;
				slot = 0;
				while (slot < entry.itemCount) {
					if (entry.itemIds[slot] == item.typeId) {
						byte[] progress = entry.itemProgress;
						position = slot;
						progress[position] = (byte)(progress[position] + 1);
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
		Object script = null;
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
		Object object = null;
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

	private static void markStunned(int spriteId) {
		int size = stunned.size();
		int index = size - 1;
		while (index >= 0) {
			String string = (String)stunned.elementAt(index);
			if (string.equals(new StringBuffer().append("").append(spriteId).toString())) {
				return;
			}
			--index;
		}
		stunned.addElement(new StringBuffer().append("").append(spriteId).toString());
	}

	private static void resetWorld() {
		isAuto = true;
		Enemy.hitCount = 1;
		npcList.removeAllElements();
		actorsAlive.removeAllElements();
		npcList2.removeAllElements();
		messageLog.removeAllElements();
		mapObjects.removeAllElements();
		itemList.removeAllElements();
		enemyList.removeAllElements();
		effects.removeAllElements();
		effectList.removeAllElements();
		if (stunned != null) {
			int size = stunned.size();
			int index = 0;
			while (index < size) {
				int spriteId = Integer.parseInt((String)stunned.elementAt(index));
				Gfx.clearFrames(spriteId);
				++index;
			}
			stunned.removeAllElements();
		}
		if (effectSprites != null) {
			int index = 0;
			while (index < effectSprites.length) {
				if (effectSprites[index] != null && effectSprites[index].kind != 3) {
					effectSprites[index] = null;
				}
				++index;
			}
		}
		nextHandler = null;
		activeDialog = null;
		bossDefeated = false;
		lastBlockingSprite = null;
		cooldown = -1;
		rewardUnit = null;
		cameraLock = -1;
		floatingTexts = new Vector<>();
		scriptIndexes = new byte[0];
		mapGrid = new int[0][4];
		curtainActive = false;
		flashActive = false;
		targetFighter = null;
		flashEnabled = true;
		fireData = null;
		cursorIndex = 0;
		layers = null;
		currentDialog = null;
		Gfx.clearSpriteCache();
		PackedResourceFile.cache.clear();
		Gfx.clearImageCache();
		Gfx.clearCache();
		spawning = false;
		repetitionSites.removeAllElements();
		resetState();
		currentSkill = null;
	}

	public static void setShake(int type, int amount, int duration) {
		hitCount = (byte)type;
		shakeAmount = (byte)amount;
		shakeTime = duration;
	}

	public final void init() {
		int count;
		if (worldMapOpen) {
			return;
		}
		int viewX = -1;
		int viewY = -1;
		// camera follows the active object (mode 2) or a fixed tile (mode 1), clamped to the map bounds
		block0 : {
			if (cachedLevel == 2) {
				if (activeObject == null) {
					break block0;
				}
				viewX = activeObject.x - GameCanvas.width / 2;
				viewY = activeObject.y - GameCanvas.height / 2;
			} else if (cachedLevel == 1) {
				viewX = 16 * cameraMinX + 8 - GameCanvas.width / 2;
				viewY = 16 * cameraMinY + 8 - GameCanvas.height / 2;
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
			if (mapData.getCameraX() == clampedX && mapData.getCameraY() == clampedY && activeHero != null) {
				activeHero.consumed = true;
				activeHero = null;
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
			switch (hitCount) {
				case 1: {
					TileMap2 tileMap;
					if (frameCounter % 2 == 0) {
						tileMap = mapData;
						tileMap.viewY += shakeAmount;
					} else {
						tileMap = mapData;
						tileMap.viewY -= shakeAmount;
					}
					break;
				}
				case 2: {
					TileMap2 tileMap;
					if (frameCounter % 2 == 0) {
						tileMap = mapData;
						tileMap.viewX += shakeAmount;
					} else {
						tileMap = mapData;
						tileMap.viewX -= shakeAmount;
					}
					break;
				}
				case 3: {
					if (frameCounter % 4 == 0) {
						TileMap2 tileMap3 = mapData;
						tileMap3.viewX += 4;
					} else if (frameCounter % 4 == 2) {
						TileMap2 tileMap4 = mapData;
						tileMap4.viewX -= 4;
					}
					if (frameCounter % 4 == 1) {
						TileMap2 tileMap5 = mapData;
						tileMap5.viewY -= 4;
						break;
					}
					if (frameCounter % 4 != 3) break;
					TileMap2 tileMap6 = mapData;
					tileMap6.viewY += 4;
					break;
				}
				case 4: {
					TileMap2 tileMap;
					if (frameCounter % 2 == 0) {
						tileMap = mapData;
						tileMap.viewX++;
					} else {
						tileMap = mapData;
						tileMap.viewX--;
					}
					if (frameCounter % 2 == 0) {
						tileMap = mapData;
						tileMap.viewY++;
					} else {
						tileMap = mapData;
						tileMap.viewY--;
					}
					break;
				}
			}
			if (shakeTime > 0 && --shakeTime == 0) {
				hitCount = 0;
			}
		}
		if (effectSprites != null) {
			index = 0;
			while (index < effectSprites.length) {
				if (effectSprites[index] != null && effectSprites[index].kind != 7 && effectSprites[index].active && (effectSprites[index].kind != 5 || active)) {
					effectSprites[index].update();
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
		if (cooldown != -1) {
			count = enemyList.size();
			if (count <= cooldown) {
				if (mainHandler != null) {
					mainHandler.jump("main");
					mainHandler = null;
				}
				cooldown = -1;
			}
		}
		if (rewardUnit != null) {
			if (enemyHpPercent == 0) {
				if (rewardUnit.hp == 0) {
					if (rewardUnit.subState == 3) {
						if (playerDown) {
							if (mainHandler != null) {
								mainHandler.jump("main");
								mainHandler = null;
							}
							rewardUnit = null;
						}
					} else if (rewardUnit.actionState == 2) {
						if (mainHandler != null) {
							mainHandler.jump("main");
							mainHandler = null;
						}
						rewardUnit = null;
					}
				}
			} else if (rewardUnit.hp <= rewardUnit.getMaxHp() * enemyHpPercent / 100) {
				if (mainHandler != null) {
					mainHandler.jump("main");
					mainHandler = null;
				}
				rewardUnit.actionState = (byte)0;
				rewardUnit.idleTimer = 20;
				rewardUnit = null;
			}
		}
		if (cameraLock != -1 && player != null && player.hp <= player.getMaxHp() * cameraLock / 100) {
			if (mainHandler != null) {
				mainHandler.jump("main");
				mainHandler = null;
			}
			cameraLock = -1;
		}
		updateEntities();
		updateTargets();
		updateSpriteMotion();
		updateAlerts();
		actorsAlive.size();
		decayCooldowns();
		updateSpawning();
		if (layers != null) {
			index = 0;
			while (index < layers.length) {
				if (layers[index] != null) {
					int layerSize = layers[index].size();
					int spriteIndex = layerSize - 1;
					while (spriteIndex >= 0) {
						Sprite[] sprites = (Sprite[])(Sprite[])layers[index].elementAt(spriteIndex);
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
					int i = 1;
					GameScreen screen = this;
					repetitionWin = true;
					spawning = false;
					repetitionSites.removeAllElements();
					mapData2 = null;
					Actor handler;
					(handler = Gfx.loadScript(archivesName, screen)).jump("main");
					return;
				}
				int i = 0;
				short[] site = new short[3];
				int size = repetitionSites.size();
				for (int entry = 0; entry < size; entry += 3) {
					site[2] = (short)Integer.parseInt((String)repetitionSites.elementAt(entry));
					site[1] = (short)Integer.parseInt((String)repetitionSites.elementAt(entry + 1));
					site[0] = (short)Integer.parseInt((String)repetitionSites.elementAt(entry + 2));
					short type;
					if (spawnPoint[1] != 0) {
						type = spawnPoint[GameUtils.randomBelow(spawnPoint.length)];
					} else {
						type = mapData2[GameUtils.randomBelow(mapData2.length)];
					}
					this.spawnEnemy(type, 0, site[0], site[1], site[2], true);
				}
				spawnPoint = new short[2];
			}
		}
	}

	private void updateAlerts() {
		int size = npcList.size();
		++alertTicks;
		int index = size - 1;
		while (index >= 0) {
			MapCharacter npc = (MapCharacter)npcList.elementAt(index);
			if (npc != null && !isAreaClearFor((MotionController)npc)) {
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

	private static void updateSpriteMotion() {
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
                            if (enemy.actionTimer == 0) progressRecords(enemy.typeId); // once a kill, not every frame of the respawn wait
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
                                                    moveActor((MapCharacter) enemy, step, 0);
                                                    if (Math.abs(enemy.x - player.x) < 70) {
                                                        enemy.action = 0;
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 5) {
                                                    enemy.setAction(0);
                                                    progressRecords(enemy.typeId);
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
                                                dropFrames = new byte[]{9, 10, 11, 12};
                                                currentEffect.setKind(dropFrames[GameUtils.randomBelow(100) / 25]);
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
                                                            moveActor((MapCharacter) enemy, enemy.stepX * (enemy.x > targetX ? -1 : 1) / 4, 0);
                                                        }
                                                        if (Math.abs(enemy.y - targetY) >= 10) {
                                                            moveActor((MapCharacter) enemy, 0, enemy.stepY * (enemy.y > targetY ? -1 : 1) / 4);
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
                                                if (levelGrid == null) {
                                                    levelGrid = new short[][]{{141, 203}, {322, 207}, {131, 307},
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
                                                        int spot = GameUtils.randomBelow(levelGrid.length);
                                                        enemy.setPosition(levelGrid[spot][0], levelGrid[spot][1]);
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
                                                            enemy.setPosition(levelGrid[0][0], levelGrid[0][1]);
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
                                                        if (levelGrid == null) {
                                                            levelGrid = new short[1][2];
                                                        }
                                                        levelGrid[0][0] = player.x;
                                                        levelGrid[0][1] = player.y;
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
                                                            enemy.setPosition(levelGrid[0][0] + offsetX, levelGrid[0][1] + offsetY);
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
                                                        if (levelGrid == null) {
                                                            levelGrid = new short[1][2];
                                                        }
                                                        levelGrid[0][0] = player.x;
                                                        levelGrid[0][1] = player.y;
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
            if (cursorIndex > 0 && --cursorIndex == 0) {
                addEffect((Enemy) null, fireData[fireIndex], 0);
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
                        && isAreaClearFor(motion)) {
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
                        && !isAreaClearFor((MotionController) target) && target.isReady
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

                    if ((bullet != null) && !isAreaClearFor(bullet) && player.isReady
                        && bullet.sprite.collides(player.sprite))
                    {
                        if (proj.type == 19)
                        {
                            ((MotionController) proj.bullets[b]).hasHit = true;
                        }

                        applyProjectileHit(proj, player);
                    }
                }
            }

            proj.update();
        }
    }

    private void spawnEffect(int effectType, int extra, MotionController source, int airTicks)
    {
        if (extra == -1)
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
        effect[0].setSequence(extra);
        effect[0].loopsLeft = (byte) airTicks;
        effect[0].setPosition(source.x, source.y - (source.sprite.getHeight() / 2));

        if (extra == 5)
        {
            effect[1] = Gfx.loadDriver(shadowSprite);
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
            blocked = true;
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

                if (difficulty == 0) { damage = damage * (200 + Enemy.bonusPower) / 100; }
                else if (difficulty == 1) { damage = damage * (150 + Enemy.bonusPower) / 100; }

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

            blocked = true;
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

                if (difficulty == 0) { damage = damage * (200 + Enemy.bonusPower) / 100; }
                else if (difficulty == 1) { damage = damage * (150 + Enemy.bonusPower) / 100; }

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
            cursorIndex = effectType % 10 * 10;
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
                int rand1 = GameUtils.randomInRange(0, 100);

                if (rand1 > 50)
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
        dropFrames = null;
        levelGrid = null;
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
                int leafType = 16;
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
                    Effect pending = currentEffect;
                    effects.addElement(pending);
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
                int rand2 = GameUtils.randomBelow(1000);
                enemy.action = 3;
                spawnChance += 10;

                if (rand2 + spawnChance < 400)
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

                if (rand2 + spawnChance < 800)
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
    public final void update() {
        if (!BeginMidlet.busy) {
            switch (stateId) {
                case 1: // ===== Map loading =====
                    switch (stateTicks) {
                        case 1:
                            Gfx.enableTracking();
                            blocked = false;
                            isMoving = false;
                            alarmed = false;
                            difficulty2 = 0;
                            setShake(0, 2, 0);
                            enemyVisible = true;
                            autoAdvance = true;
                            GameMenuPanel.soundEnabled = true;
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
                            areaMaxX = mapData.pixelHeight;
                            areaMaxY = mapData.pixelWidth;
                            areaOffsetX = 0;
                            areaOffsetY = 0;
                            if (activeHolder != null) {
                                activeHolder.consumed = true;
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
                                Gfx.unloadFrame(sprite.sprite.imageId);
                                sprite.sprite.imageId += difficulty2;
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
                                blocked = false;
                                isMoving = false;
                                alarmed = false;
                                rainDrops = null;
                                rainSpeeds = null;
                                rainTravel = null;
                                resetWorld();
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
                                player.stopped = reader.readBoolean();
                                player.setAction(4);
                                readHeroState(reader);
                                player.resumeIdle(true);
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
                                centerCameraOnHero();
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
                                    copyResult = new MonsterData(owner);
                                    copyResult.readSaveBody(reader);
                                    menuChoice = (short) copyResult.tier;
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
                                    Gfx.unloadFrame(sprite.sprite.imageId);
                                    sprite.sprite.imageId += difficulty2;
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
        (new StringBuffer()).append("").append(stateTicks * 9 + 1).append("%").toString();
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
        else if (actionTypes[slot] == 2 && autoAdvance && !player.stopped) {
            SkillData skill = GameMenuPanel.skills[actionParams[slot]];
            if (player.action != 3 && currentSkill == null && skill.cooldown <= 0) {
                int manaCost = skill.damage * player.frameLimit / 100 + skill.duration;
                if (player.currentShield >= manaCost || !GameUtils.drawOutline || !isAuto) {
                    Effect effect;
                    (effect = new Effect(this, player)).setSkill(skill);
                    skill.cooldown = skill.cooldownTime;
                    currentSkill = effect;
                    player.action = 3;
                    autoBattle = copyMode;
                    copyMode = false;
                    player.castState = 3;
                    player.isReady = false;
                    if (GameUtils.drawOutline && isAuto) player.changeShield(-manaCost);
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
                if (extraTable[point][1] == 1) {
                    if (extraTable[point][0] == 0) {
                        if (point == menuCursor) {
                            Gfx.drawRegion(139, mapPointX[point], mapPointY[point], 0, 0, 24, 15, 0, 0, 2100);
                            pointerX = mapPointX[point] + 15;
                            pointerY = mapPointY[point] + 10;
                        } else {
                            Gfx.drawRegion(139, mapPointX[point], mapPointY[point], 24, 0, 24, 15, 0, 0, 2100);
                        }
                    } else if (extraTable[point][0] == 1) {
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
                Gfx.queueRect((byte) 1, 0, 0, GameCanvas.width, areaOffsetX - mapData.getCameraY(), true, 0, 0, 2000);
                Gfx.queueRect((byte) 1, 0, areaMaxX - mapData.getCameraY(), width,
                        GameCanvas.height - (areaMaxX - mapData.getCameraY()), true, 0, 0, 2000);
                int tiles = GameCanvas.width / 32 + 1;
                for (int tile = 0; tile < tiles; tile++) {
                    Gfx.blitImage(93, tile << 5, areaOffsetX - mapData.getCameraY(), 0);
                    Gfx.drawImage(93, tile << 5, areaMaxX - mapData.getCameraY(), 4, 1, 2000);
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
        if (effectSprites != null) {
            int length = effectSprites.length;
            for (int i = 0; i < length; i++) {
                if (effectSprites[i] != null && effectSprites[i].active) {
                    effectSprites[i].draw(effectSprites[i].x - mapData.getCameraX(), effectSprites[i].y - mapData.getCameraY());
                }
            }
        }
        for (int i = npcList2.size() - 1; i >= 0; i--) {
            MotionController actor = (MotionController) npcList2.elementAt(i);
            actor.update();
            actor.draw(actor.x - mapData.getCameraX(), actor.y - mapData.getCameraY());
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
        if (isMoving) {
            if (rainDrops == null) {
                rainDrops = new short[150][2];
                rainSpeeds = new byte[150];
                rainTravel = new short[150];
                for (int i = 0; i < 150; i++) {
                    randomizeSpawn(i);
                }
            }
            for (int i = 0; i < 150; i++) {
                if (rainTravel[i] >= 0) {
                    if (!isRectClear(rainDrops[i][0] + mapData.getCameraX(), rainDrops[i][1] + mapData.getCameraY(), 10, 10)) {
                        for (int segment = 0; segment < 3; segment++) {
                            graphics.setColor(13421772 - segment * 2236962);
                            graphics.drawLine(rainDrops[i][0] + segment * windX, rainDrops[i][1] + segment * 2,
                                    rainDrops[i][0] + (segment + 1) * windX, rainDrops[i][1] + 2 * (segment + 1));
                        }
                    }
                } else if (!isRectClear(rainDrops[i][0], rainDrops[i][1], 10, 10)) {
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
                    randomizeSpawn(i);
                }
            }
        }
        if (flashEnabled && !hudHidden) {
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
        if (alarmed) {
            // the arrow points to the target until it is on screen
            if (GameUtils.rectsIntersect(arrowTargetX - mapData.getCameraX(), arrowTargetY - mapData.getCameraY(), 1, 1, 0, 0,
                    GameCanvas.width, GameCanvas.height)) {
                alarmed = false;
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
        if (blocked) {
            Gfx.blitImage(222, GameCanvas.width, 0, 1);
            Gfx.drawImage(222, 0, 0, 0, 2, 2000);
            Gfx.drawImage(222, 0, GameCanvas.height, 4, 3, 2000);
            Gfx.drawImage(222, GameCanvas.width, GameCanvas.height, 5, 1, 2000);
            cornerTicks++;
            if (cornerTicks > 1) {
                blocked = false;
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
        if (announcements != null) {
            for (int i = announcements.size() - 1; i >= 0; i--) {
                switch ((Integer) announcements.elementAt(i)) {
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
            Gfx.blitImage(203, M_Pos[slot][0], M_Pos[slot][1], 0);
            short slotX = M_Pos[slot][0];
            short slotY = M_Pos[slot][1];
            switch (actionTypes[slot]) {
                case 1:
                    if (actionTargets[slot] != null) {
                        actionTargets[slot].drawAt(slotX, slotY - 2, 2000);
                    }
                    break;
                case 2:
                    GameMenuPanel.drawSkillIcon(GameMenuPanel.skills[actionParams[slot]], slotX + 3, slotY + 3);
                    if (slot == idleIndex) {
                        Gfx.queueRect((byte) 1, slotX + 3, slotY + 3, 16, 16, false, 0, 16318498, 2000);
                    }
                    break;
                default:
                    break;
            }
            Gfx.drawRegion(73, M_Pos[slot][0] + 22, M_Pos[slot][1] + 22, (slot + 1) * 7, 0, 7, 7, 5, 0, 2000);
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
	private static void drawFloatingTexts(final int n, final int n2) {
		Vector list = floatingTexts;
		int n3 = list.size();
		int n4 = 0;
		int i = n3 - 1;
		int m = 0;
		while (i >= 0) {
			scriptIndexes[i]--;
			++n4;
			if (scriptIndexes[i] > 0) {
			} else {
				final String s = (String)list.elementAt(i);
				if (n4 <= 2) {
					m = mapGrid[i][0];
					n3 = mapGrid[i][1];
				}
				else {
					m = mapGrid[i][2];
					n3 = mapGrid[i][3];
				}
				if (n4 <= 4)
					if (mapGrid[i][0] != -1) {
						GameMenuPanel.drawTextOutline(s, n, 1 + n2 - (GameCanvas.fontHeight + 2) * i, n3, m, 1, 2000);
					}
					else {
						Gfx.drawString(s, n, 1 + n2 - (GameCanvas.fontHeight + 2) * i, 1, 3551178, 2000);
						Gfx.drawString(s, n - 1, n2 - (GameCanvas.fontHeight + 2) * i, 1, 16777215, 2000);
					}
				if (scriptIndexes[i] < -15) {
					list.removeElementAt(i);
					byte[] array = scriptIndexes;
					scriptIndexes = new byte[scriptIndexes.length - 1];
					System.arraycopy(array, 0, scriptIndexes, 0, i);
					System.arraycopy(array, i + 1, scriptIndexes, i, scriptIndexes.length - i);
					int[][] array2 = mapGrid;
					mapGrid = new int[mapGrid.length - 1][4];
					System.arraycopy(array2, 0, mapGrid, 0, i);
					System.arraycopy(array2, i + 1, mapGrid, i, mapGrid.length - i);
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
		int maxValue = Math.max(centrePx, boundsLeft);
		int maxY = Math.max(centrePy, boundsTop);
		int borderOffsetX = Math.min(maxValue, boundsRight - GameCanvas.width);
		int borderOffsetY = Math.min(maxY, boundsBottom - GameCanvas.height);
		mapData.setViewPosition(borderOffsetX, borderOffsetY);
		cachedLevel = 2;
		activeObject = player;
	}

	/** 设置横幅文字并重置其显示状态 */
	private static void resetRecordInfo(final String bannerText) {
		GameScreen.bannerText = bannerText;
		bannerWidth = 0;
		bannerHeight = 0;
		bannerTicks = 0;
		bannerActive = true;
	}

	/** 存档：把当前游戏状态写入指定存档槽 */
	public static void saveRecord(final int n) {
		reader = new RecordDataStream();
		RecordDataStream.delete("dxc_record" + n);
		reader.open("dxc_record" + n, 6);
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
			reader.writeByte(difficulty2);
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
				final short n2 = (short)GameMenuPanel.archiveData.length;
				reader.writeShort(n2);
				for (int j = 0; j < n2; ++j) {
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
			final IOException ex2 = ex;
			ex.printStackTrace();
		}
		String tag = null;
		if (GameScreen.difficulty == 0) {
			tag = "战士";
		}
		else if (GameScreen.difficulty == 1) {
			tag = "魔统士";
		}
		recordTitles[n] = tag + "  " + "等级 " + player.level + "   " + bannerText;
		System.out.println("-----" + bannerText);
		reader.close();
		saveConfig();
		saveBuyRecord();
		GameCanvas.nextTip();
	}

	/** 读档：打开指定存档槽，成功则进入场景 */
	public final boolean loadRecord(final int n) {
		final String string = "dxc_record" + n;
		reader = new RecordDataStream();
		final boolean open = reader.open(string, 1);
		if (!open) {
			GameCanvas.showTip("没有存档");
			return false;
		}
		GameCanvas.resetScenes();
		GameMenuPanel.soundEnabled = true;
		stateId = 2;
		setState(0);
		GameCanvas.showScene(this);
		return true;
	}

	/** 导出物品栏、背包与物品计数 */
	private static void writeSaveBody(final RecordDataStream recordDataStream) {
		try {
			for (int i = 0; i < Item2.quickSlots.length; ++i) {
				if (Item2.quickSlots[i] == null) {
					recordDataStream.writeUnsignedByte(0);
				}
				else {
					recordDataStream.writeUnsignedByte(1);
					Item2.quickSlots[i].save(recordDataStream);

				}
			}
			int backPackSize = Item2.backpack.length;
			recordDataStream.writeShort(backPackSize);
			for (int j = 0; j < backPackSize; ++j) {
				if (Item2.backpack[j] == null) {
					recordDataStream.writeUnsignedByte(0);
				}
				else {
					recordDataStream.writeUnsignedByte(1);
					Item2.backpack[j].save(recordDataStream);
					recordDataStream.writeShort(Item2.backpack[j].stackCount);
				}
			}
			recordDataStream.writeInt(Item2.money);
			recordDataStream.writeInt(Item2.stoneTotal);
			recordDataStream.writeUnsignedByte(Item2.equipCount);
			recordDataStream.writeUnsignedByte(Item2.propCount);
			recordDataStream.writeUnsignedByte(Item2.consumeCount);
			recordDataStream.writeUnsignedByte(Item2.taskCount);
		} catch (Exception e) {
			return;
		}

	}

	/** 导入物品栏、背包与物品计数，顺序与 writeSaveBody 相同 */
	private static void readSaveBody(final RecordDataStream recordDataStream) {
		try {
			Item2.quickSlots = new Item2[5];
			for (int i = 0; i < Item2.quickSlots.length; ++i) {
				if (recordDataStream.readByte() == 1) {
					Item2.quickSlots[i] = new Item2();
					Item2.quickSlots[i].load(recordDataStream);
				}
			}
			setSword(Item2.quickSlots[0]);
			final short short1;
			Item2.backpack = new Item2[short1 = recordDataStream.readShort()];
			for (int j = 0; j < short1; ++j) {
				if (recordDataStream.readByte() == 1) {
					Item2.backpack[j] = new Item2();
					Item2.backpack[j].load(recordDataStream);
					Item2.backpack[j].stackCount = recordDataStream.readShort();
				}
			}
			Item2.money = recordDataStream.readInt();
			Item2.stoneTotal = recordDataStream.readInt();
			Item2.equipCount = recordDataStream.readByte();
			Item2.propCount = recordDataStream.readByte();
			Item2.consumeCount = recordDataStream.readByte();
			Item2.taskCount = recordDataStream.readByte();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	/** 导出角色、地图与场景状态 */
	private static void writeHeroState(final RecordDataStream writeHeroState) {
		try {
			writeHeroState.writeUnsignedByte(difficulty);
			writeHeroState.writeUTF(mapName);
			writeHeroState.writeUTF(bannerText);
			writeHeroState.writeShort(boundsLeft);
			writeHeroState.writeShort(boundsTop);
			writeHeroState.writeShort(boundsRight);
			writeHeroState.writeShort(boundsBottom);
			writeHeroState.writeBoolean(paused);
			writeHeroState.writeShort(areaOffsetY);
			writeHeroState.writeShort(areaOffsetX);
			writeHeroState.writeShort(areaMaxY);
			writeHeroState.writeShort(areaMaxX);
			writeHeroState.writeShort(player.x);
			writeHeroState.writeShort(player.y);
			writeHeroState.writeUnsignedByte(player.direction);
			writeHeroState.writeBoolean(player.stopped);
			final RecordDataStream dataStream = writeHeroState;
			try {
				dataStream.writeUTF(player.name);
				dataStream.writeShort(player.level);
				dataStream.writeInt(player.experience);
				dataStream.writeInt(player.getBaseHp());
				dataStream.writeInt(player.bonusHp);
				dataStream.writeInt(player.hp);
				dataStream.writeShort(player.maxShield);
				dataStream.writeShort(player.currentShield);
				dataStream.writeShort(((Enemy)player).agility);
				dataStream.writeShort(player.skillPower);
				dataStream.writeShort(player.defense);
				dataStream.writeShort(player.growthAttack);
				dataStream.writeShort(player.growthDefense);
				dataStream.writeShort(player.growthSpirit);
				dataStream.writeShort(player.growthPhysical);
				dataStream.writeShort(((Enemy)player).baseAttack);
				dataStream.writeShort(player.baseDefense);
				dataStream.writeInt(player.powerScore);
				dataStream.writeInt(player.totalPower);
				dataStream.writeShort(Enemy.growthRate);
				dataStream.writeShort(player.buffAgilityPct);
				dataStream.writeShort(Enemy.buffAttackPct);
				dataStream.writeShort(Enemy.physicalHpPerLevel);
				dataStream.writeShort(Enemy.skillGrowthRate);
				dataStream.writeShort(Enemy.bonusPower);
				dataStream.writeBoolean(player.isFrozen);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final RecordDataStream stream = writeHeroState;
			try {
				final int n = LabelStore.labels.length;
				stream.writeShort(n);
				for (int i = 0; i < n; ++i) {
					stream.writeShort(LabelStore.labels[i]);
				}
				final int n2 = LabelStore.boxes.length;
				stream.writeShort(n2);
				for (int j = 0; j < n2; ++j) {
					stream.writeUnsignedByte(LabelStore.boxes[j]);
				}
				final int size = chestList.size();
				stream.writeUnsignedByte(size);
				for (int k = 0; k < size; ++k) {
					final InfoEntry chestInfo = (InfoEntry)chestList.elementAt(k);
					stream.writeUnsignedByte(chestInfo.killCount);
					stream.writeUnsignedByte(chestInfo.itemCount);
					stream.writeUnsignedByte(chestInfo.id);
					stream.writeUnsignedByte(chestInfo.npcId);
					stream.writeUTF(chestInfo.title);
					stream.writeUTF(chestInfo.detail);
					stream.writeUTF(chestInfo.hint);
					stream.writeUTF(chestInfo.note);
					stream.writeUTF(chestInfo.script);
					stream.writeBoolean(chestInfo.completed);
					stream.writeUnsignedByte(chestInfo.targetId);
					stream.writeUnsignedByte(chestInfo.requiredRank);
					stream.writeUnsignedByte(chestInfo.copyId);
					if (chestInfo.killCount > 0) {
						for (int l = 0; l < chestInfo.killCount; ++l) {
							stream.writeUnsignedByte(chestInfo.killIds[l]);
							stream.writeUnsignedByte(chestInfo.killProgress[l]);
							stream.writeUnsignedByte(chestInfo.killRequired[l]);
							stream.writeUTF(chestInfo.killNames[l]);
						}
					}
					if (chestInfo.itemCount > 0) {
						for (int n3 = 0; n3 < chestInfo.itemCount; ++n3) {
							stream.writeUnsignedByte(chestInfo.itemIds[n3]);
							stream.writeUnsignedByte(chestInfo.itemProgress[n3]);
							stream.writeUnsignedByte(chestInfo.itemRequired[n3]);
							stream.writeUTF(chestInfo.itemNames[n3]);
						}
					}
				}
				if (missionNpcs == null) {
					stream.writeUnsignedByte(0);
				}
				else {
					stream.writeUnsignedByte(1);
					stream.writeUnsignedByte(missionNpcs.length);
					for (int i2 = 0; i2 < missionNpcs.length; ++i2) {
						stream.writeShort(missionNpcs[i2][0]);
						stream.writeShort(missionNpcs[i2][1]);
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			final RecordDataStream recordDataStream = writeHeroState;
			writeEnemies(writeHeroState);
			writeAllyList(recordDataStream);
			writeTraps(recordDataStream);
			writeStringTable(recordDataStream);
			writeTrapList(recordDataStream);
			writeHeroState.writeBoolean(bossFlag);
			writeHeroState.writeBoolean(enemyVisible);
			writeHeroState.writeBoolean(autoAdvance);
			writeHeroState.writeBoolean(GameMenuPanel.soundEnabled);
			for (int n5 = 0; n5 < actionTypes.length; ++n5) {
				writeHeroState.writeUnsignedByte(actionTypes[n5]);
				writeHeroState.writeUnsignedByte(actionParams[n5]);
			}
			for (int n6 = 0; n6 < extraTable.length; ++n6) {
				writeHeroState.writeUnsignedByte(extraTable[n6][1]);
			}
			writeHeroState.writeInt(extraCounter);
			if (GameCanvas.mapScene.copyResult == null) {
				writeHeroState.writeUnsignedByte(0);
				return;
			}
			writeHeroState.writeUnsignedByte(1);
			final MonsterData battleHost = GameCanvas.mapScene.copyResult;
			final RecordDataStream dataStream2 = writeHeroState;
			final MonsterData monsterData = battleHost;
			try {
				dataStream2.writeInt(monsterData.killFactor);
				dataStream2.writeInt(monsterData.comboFactor);
				dataStream2.writeInt(monsterData.hitFactor);
				dataStream2.writeUnsignedByte(monsterData.page);
				dataStream2.writeInt(monsterData.score);
				dataStream2.writeInt(monsterData.kills);
				dataStream2.writeInt(monsterData.bestCombo);
				dataStream2.writeInt(monsterData.hitsTaken);
				dataStream2.writeUnsignedByte(monsterData.tier);
				dataStream2.writeUnsignedByte(monsterData.sizeX);
				dataStream2.writeUnsignedByte(monsterData.sizeY);
				dataStream2.writeUnsignedByte(monsterData.copyId);
				dataStream2.writeInt(monsterData.rankThresholds.length);
				for (int n9 = 0; n9 < monsterData.rankThresholds.length; ++n9) {
					dataStream2.writeUTF(monsterData.rankThresholds[n9]);
				}
				dataStream2.writeInt(monsterData.rankRewards.length);
				for (int n10 = 0; n10 < monsterData.rankRewards.length; ++n10) {
					dataStream2.writeUTF(monsterData.rankRewards[n10]);
				}
			} catch (IOException ex2) {
				final IOException ex3 = ex2;
				ex2.printStackTrace();
			}
		} catch (Exception ex4) {
			ex4.printStackTrace();
		}

	}

	/** 导入角色属性，顺序与 writeHeroState 中的角色部分相同 */
	private static void readHeroState(final RecordDataStream recordDataStream) {
		try {
			player.name = recordDataStream.readUTF();
			player.level = recordDataStream.readShort();
			player.experience = recordDataStream.readInt();
			player.setBaseHp(recordDataStream.readInt());
			player.bonusHp = recordDataStream.readInt();
			player.hp = recordDataStream.readInt();
			player.maxShield = recordDataStream.readShort();
			player.currentShield = recordDataStream.readShort();
			((Enemy)player).agility = recordDataStream.readShort();
			player.skillPower = recordDataStream.readShort();
			player.defense = recordDataStream.readShort();
			player.growthAttack = recordDataStream.readShort();
			player.growthDefense = recordDataStream.readShort();
			player.growthSpirit = recordDataStream.readShort();
			player.growthPhysical = recordDataStream.readShort();
			((Enemy)player).baseAttack = recordDataStream.readShort();
			player.baseDefense = recordDataStream.readShort();
			player.powerScore = recordDataStream.readInt();
			player.totalPower = recordDataStream.readInt();
			Enemy.growthRate = recordDataStream.readShort();
			player.buffAgilityPct = recordDataStream.readShort();
			Enemy.buffAttackPct = recordDataStream.readShort();
			Enemy.physicalHpPerLevel = recordDataStream.readShort();
			Enemy.skillGrowthRate = recordDataStream.readShort();
			Enemy.bonusPower = recordDataStream.readShort();
			player.isFrozen = recordDataStream.readBoolean();
		} catch (Exception e) {
			return;
		}

	}

	public final void createHero(final boolean b) {
		final Enemy player = new Enemy(this);
		player.width = 8;
		player.height = 16;
		player.hitW = 100;
		player.hitH = 100;
		if (GameScreen.difficulty == 0) {
			player.sprite = Gfx.loadSprite("/actor1.sprite", "/actor1.png");
			if (!b) {
				player.setSwordSprite(Gfx.loadSprite("/sword.sprite", "sword0_0", false));
			}
			player.setEffectSprite(Gfx.loadSprite("/effect1.sprite", "effect1", false));
		}
		else if (GameScreen.difficulty == 1) {
			player.sprite = Gfx.loadSprite("/actor2.sprite", "/actor2.png");
			if (!b) {
				player.setSwordSprite(Gfx.loadSprite("/sword1.sprite", "sword1_0", false));
			}
			player.setEffectSprite(Gfx.loadSprite("/effect2.sprite", "effect2", false));
		}
		player.loadActor(GameScreen.difficulty);
		this.shownHp = player.hp;
		this.shownMp = player.currentShield;
		final Enemy player2 = player;
		GameScreen.player = player;
	}

	/** 导出 npcList2 中各对象的坐标 */
	private static void writeTrapList(final RecordDataStream recordDataStream) {
		try {
			final Vector trapList = GameScreen.npcList2;
			final int size;
			recordDataStream.writeShort(size = trapList.size());
			for (int i = 0; i < size; ++i) {
				final MotionController motionScroller = (MotionController)trapList.elementAt(i);
				recordDataStream.writeShort(motionScroller.x);
				recordDataStream.writeShort(motionScroller.y);
			}
		} catch (Exception ex) {
			final Exception ex2 = ex;
			ex.printStackTrace();
		}
	}

	private static void writeAllyList(final RecordDataStream recordDataStream) {
		try {
			final Vector allyList = enemyList;
			final int size;
			recordDataStream.writeShort(size = allyList.size());
			for (int i = 0; i < size; ++i) {
				final Enemy enemy = (Enemy)allyList.elementAt(i);
				recordDataStream.writeBoolean(enemy.removed);
				if (!enemy.removed) {
					recordDataStream.writeShort(enemy.typeId);
					recordDataStream.writeUnsignedByte(enemy.direction);
					recordDataStream.writeShort(enemy.homeX);
					recordDataStream.writeShort(enemy.homeY);
					recordDataStream.writeUnsignedByte(enemy.sprite.getSequence());
					recordDataStream.writeUnsignedByte(enemy.fixedDrop);
					recordDataStream.writeUnsignedByte(enemy.faction);
				}
			}
		} catch (Exception ex) {
			final Exception ex2 = ex;
			ex.printStackTrace();
		}
	}

	/** 导出当前地图名与 messageLog 中每四项一组的记录 */
	private static void writeStringTable(final RecordDataStream recordDataStream) {
		try {
			recordDataStream.writeUTF(currentMap);
			final int size;
			recordDataStream.writeShort((size = messageLog.size()) / 4);
			for (int i = 0; i < size; i += 4) {
				recordDataStream.writeUTF((String)messageLog.elementAt(i));
				recordDataStream.writeShort((Integer)messageLog.elementAt(i + 1));
				recordDataStream.writeShort((Integer)messageLog.elementAt(i + 2));
				recordDataStream.writeUTF((String)messageLog.elementAt(i + 3));
			}
		} catch (Exception ex) {
			final Exception ex2 = ex;
			ex.printStackTrace();
		}
	}

	private static void writeEnemies(RecordDataStream stream) {
	 try {
	 int size = npcList.size();
		 stream.writeShort(size);
		 for(int i = 0; i < size; i++) {
			 MapCharacter actor = (MapCharacter)npcList.elementAt(i);
			 stream.writeShort(actor.typeId);
			 stream.writeUTF(actor.label);
			 stream.writeUTF(actor.sprite.spritePath);
			 stream.writeUTF(actor.sprite.pngPath);
			 stream.writeUnsignedByte(actor.sprite.getSequence());
			 if(actor.touchSprite != null) {
				 stream.writeUnsignedByte(1);
				 stream.writeUnsignedByte(actor.touchSprite.getSequence());
			 } else {
				 stream.writeUnsignedByte(0);
			 }
			 stream.writeUnsignedByte(actor.direction); 
			 if(actor.patrolling) {
				 stream.writeShort(actor.homeX);
				 stream.writeShort(actor.homeY);
			 } else { 
				 stream.writeShort(actor.x);
				 stream.writeShort(actor.y);
			 }
			 stream.writeUnsignedByte(actor.idleAction);
			 stream.writeUnsignedByte(actor.animOffset);
			 stream.writeBoolean(actor.patrolling);
			 if(actor.patrolling) {
				 int length = actor.pauseTimes.length;
				 stream.writeUnsignedByte(length);
				 // patrol routes are stored as name/pattern pairs
				 for(int j = 0; j < length; j++) {
					 stream.writeUTF((String)actor.patrolRoutes.elementAt(j << 1));
				 	 stream.writeUnsignedByte(actor.pauseTimes[j]);
				 	 byte[] routePattern = (byte[])actor.patrolRoutes.elementAt((j << 1) + 1);
				 	 stream.writeUnsignedByte(routePattern.length);
				 	 for(int k = 0; k < routePattern.length; k++) {
				 		 stream.writeUnsignedByte(routePattern[k]);
				 	 }
				 }
			 }
			 stream.writeBoolean(actor.active2);
			 stream.writeShort(actor.fixedZ);
		 }
	 } catch (Exception e) {
		e.printStackTrace();
	 }
  }

  private static void writeTraps(RecordDataStream stream) {
	  try {
	 	  int	 size  =  actorsAlive.size();
		  stream.writeShort(size);
		  for(int i = 0; i < size; i++) {
			 Item shot  = (Item)actorsAlive.elementAt(i);
			 stream.writeBoolean(shot.dead);
			 if(!shot.dead) {
				 stream.writeShort(shot.typeId);
				 stream.writeUnsignedByte(shot.objType);
				 stream.writeUTF(shot.label);
				 stream.writeShort(shot.x);
				 stream.writeShort(shot.y);
				 stream.writeUTF(shot.sprite. spritePath);
				 stream.writeUTF(shot.sprite.pngPath);
				 stream.writeShort(shot.sprite.getSequence());
				 stream.writeShort(shot.fixedZ);
			 }
		  }
	  } catch (Exception e) {
	    e.printStackTrace();
	  }
 }

  private  void readSpawns() {
	try {
	short count = reader.readShort();
	for(int i = 0; i < count; i++){
	     short y = reader. readShort();
	     addEffectSprite(reader.readShort(), y);
	}
	} catch (Exception e) {
	e.printStackTrace();
	}
}

  private  void readPlayerList(RecordDataStream stream) {
	try {
	short count = stream.readShort();
	for(int i = 0; i < count; i++) {
	  if (stream.readBoolean())
	     continue;
	     Enemy character;
	  (character = new Enemy(this)).stopped = false;
	     character.loadEnemy(stream.readShort());
	   	     character.direction = stream.readByte();
	     character.x = stream.readShort();
	     character.y = stream.readShort();
	     character.setPosition(character.x, character.y);
	     byte action = stream.readByte();
	     if (character.faction == 1 || character.faction == 2) {
	       character.resumeIdle(true);
	     } else {
	       character.setAction(action);
	     } 
	     character.setFixedDrop(stream.readByte());
	     character.faction = stream.readByte();
	     addEnemy(character);
	}
	} catch (Exception e) {
	e.printStackTrace();
	}
  }

 private  void readMapEvents(RecordDataStream stream) {
	try {
	 currentMap = stream.readUTF();
	 short count = stream.readShort();
	 for (int i = 0; i < count; i++) {
	   logObject(stream.readUTF(), stream.readShort(), stream.readShort(), stream.readUTF());
	 }
 } catch (Exception e) {
	 e.printStackTrace();
 }
 }

 private  void readEnemies(RecordDataStream stream){
     try {
     short count = stream.readShort();
     for (int i = 0; i < count; i++) {
    	 MapCharacter actor = new MapCharacter(this);
    	 actor.typeId = stream.readShort();
         actor.label = stream.readUTF();
         actor.sprite = Gfx.loadSprite(stream.readUTF(), stream.readUTF());
         actor.sprite.setSequence(stream.readByte());
         if (stream.readByte() == 1) {
           actor.setTouchSprite(Gfx.loadSprite("/tanhao.sprite", "/tanhao.png"));
           actor.touchSprite.setSequence(stream.readByte());
         } 
         actor.direction = stream.readByte();
         actor.width = 20;
         actor.height = 10;
         short homeX = stream.readShort();
         short homeY = stream.readShort();
         actor.homeX=(short) homeX;
         actor.homeY=(short) homeY;
         actor.setPosition(homeX, homeY);

         actor.idleAction = stream.readByte();
         actor.animOffset = stream.readByte();
         if (stream.readBoolean()) {
           actor.resumeIdle(true);
           byte patrolCount = stream.readByte();
           for (int j = 0; j < patrolCount; j++) {
             String routeName = stream.readUTF();
             byte routeType = stream.readByte();
             byte[] pattern = new byte[stream.readByte()];
             for (int k = 0; k < pattern.length; k++)
               pattern[k] = stream.readByte(); 
             actor.addPatrolRoute(routeName, routeType, pattern);
           } 
         } 
         actor.active2 = stream.readBoolean();
         actor.fixedZ = stream.readShort();
         if (actor.fixedZ != -1)
           actor.useFixedZ = true; 
          addNpc(actor);
       } 
     
   } catch (Exception e) {
      e.printStackTrace();
   } 
 }

 private  void readTraps(RecordDataStream stream) {
	try {
     short count = stream.readShort();
     for (int i = 0; i < count; i++) {
    	 Item shot;
       if (!stream.readBoolean()) {
         (shot = new Item(this, stream.readShort())).dead = false;
         shot.objType = stream.readByte();
         shot.label = stream.readUTF();
         shot.setPosition(stream.readShort(), stream.readShort());
         shot.sprite = Gfx.loadSprite(stream.readUTF(), stream.readUTF());
         short[] spriteSize = shot.sprite.getFrameBounds();
         shot.width = spriteSize[2];
         shot.height = spriteSize[3];
         shot.setAction(stream.readShort());
         shot.fixedZ = stream.readShort();
         if (shot.fixedZ != -1)
           shot.useFixedZ = true; 
        addItem(shot);
       } 
     } 
   } catch (Exception e) {
     e.printStackTrace();
   } 
 }

 private static void readMapData(RecordDataStream stream) {
     try {
     short mapShortCount;
     LabelStore.labels = new short[mapShortCount = stream.readShort()];
     for (int i = 0; i < mapShortCount; i++)
       LabelStore.labels[i] = stream.readShort();
     short mapByteCount;
     LabelStore.boxes = new byte[mapByteCount = stream.readShort()];
     for (int i = 0; i < mapByteCount; i++)
       LabelStore.boxes[i] = stream.readByte();
     chestList.removeAllElements();
     byte eventCount = stream.readByte();
     for (int i = 0; i < eventCount; i++) {
       InfoEntry event;
       (event = new InfoEntry()).killCount = stream.readByte();
       event.itemCount = stream.readByte();
       event.id = stream.readByte();
       event.npcId = stream.readByte();
       event.title = stream.readUTF();
       event.detail = stream.readUTF();
       event.hint = stream.readUTF();
       event.note = stream.readUTF();
       event.script = stream.readUTF();
       event.completed = stream.readBoolean();
       event.targetId = stream.readByte();
       event.requiredRank = stream.readByte();
       event.copyId = stream.readByte();
       if (event.killCount > 0) {
         event.killIds = new byte[event.killCount];
         event.killProgress = new byte[event.killCount];
         event.killRequired = new byte[event.killCount];
         event.killNames = new String[event.killCount];
         for (int j = 0; j < event.killCount; j++) {
           event.killIds[j] = stream.readByte();
           event.killProgress[j] = stream.readByte();
           event.killRequired[j] = stream.readByte();
           event.killNames[j] = stream.readUTF();
         } 
       } 
       if (event.itemCount > 0) {
         event.itemIds = new byte[event.itemCount];
         event.itemProgress = new byte[event.itemCount];
         event.itemRequired = new byte[event.itemCount];
         event.itemNames = new String[event.itemCount];
         for (int j = 0; j < event.itemCount; j++) {
           event.itemIds[j] = stream.readByte();
           event.itemProgress[j] = stream.readByte();
           event.itemRequired[j] = stream.readByte();
           event.itemNames[j] = stream.readUTF();
         } 
       } 
       chestList.addElement(event);
     } 
     if (stream.readByte() == 1) {
       byte routeCount;
       missionNpcs = new short[routeCount = stream.readByte()][2];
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

 private static void randomizeSpawn(int i) {
  rainDrops[i][0] = (short)(Math.abs(randomSource.nextInt()) % (width * 3) - width);
  rainDrops[i][1] = (short)(-Math.abs(randomSource.nextInt()) % height);
  rainSpeeds[i] = (byte)(Math.abs(randomSource.nextInt()) % 10 + spawnBase);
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
    	 Effect state;
      if((state = (Effect)buffPairs[index][1]).remaining > 0) {
       state.remaining--;
       activeCount++;
       GameMenuPanel.drawBuffTimer((SkillData)buffPairs[index][0], 3, y + 3, state.duration, state.remaining);
       y += 17;
      } else {
       buffActive[index] = false;
       Effect ended = state;
       player.bonus -= ended.attackDelta;
       player.magicDef -= ended.defenseDelta;
       player.spdBonus -= ended.speedDelta;
       player.magBonus -= ended.stunFlag;
       ended.attackDelta = 0;
       ended.defenseDelta = 0;
       ended.speedDelta = 0;
       ended.stunFlag = 0;
      }
     }
    }
    if(activeCount <= 0) {
     player.drawsTrail = false;
    }
  }
 }

 private void updateStateMachine() {
	 switch (menuMode) {
     case 0:
    	 if (BitFlags.testAndClear(8200) || BitFlags.testAndClear(65664)) {
    		 if (this.menuCursor < 17 && extraTable[this.menuCursor + 1][1] == 1)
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
          this.screenHandler.jump("init");
          this.menuMode++;
          if (extraTable[this.menuCursor][0] == 0) {
            GameMenuPanel.setCues(new int[] { 18, 2 }, new short[] { 49, 49 }, new byte[] { 21, 21 });
            break;
          } 
          if (extraTable[this.menuCursor][0] == 1) {
            GameMenuPanel.setCues(new int[] { 15, 16, 17, 2 }, new short[] { 49, 49, 49, 49 }, new byte[] { 21, 21, 21, 21 });
   	      }
        }
   	   break;
     case 1:
	       if (GameMenuPanel.hasCues) {
	    	   GameMenuPanel.moveCueSelection();
	         if (BitFlags.testAndClear(131136)) {
	           if ((extraTable[this.menuCursor][0] == 0 && GameMenuPanel.selectedIndex == 1) || (extraTable[this.menuCursor][0] == 1 && GameMenuPanel.selectedIndex == 3)) {
	             this.menuMode--;
	             this.infoText = null;
	           } else {
	             this.menuChoice = (short)GameMenuPanel.selectedIndex;
	             this.screenHandler.jump("main");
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
  if(difficulty == 0) {
   if(item == null) {
    player.setSwordSprite(Gfx.loadSprite("/sword.sprite", "sword0_0", false));
   } else {
    player.setSwordSprite(Gfx.loadSprite("/sword.sprite", item.extra, false));
   }
  } else if (difficulty == 1) {
   if(item == null) {
    player.setSwordSprite(Gfx.loadSprite("/sword1.sprite", "sword1_0", false));
   } else {
    player.setSwordSprite(Gfx.loadSprite("/sword1.sprite", item.extra, false));
   }
  }
  player.swordSprite.setSequence(player.sprite.getSequence());
 }
}
