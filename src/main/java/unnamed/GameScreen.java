package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

// 游戏主屏幕
public final class GameScreen extends Scene implements Listener {

	public static byte curLevel = 0;
	public static byte currectSceneState;
	public MonsterData progStartScene;
	public static TileMap2 curMapData;
	private static byte mapDataEdgeLimit = 10;
	// 当前交互的类型
	private static byte interactionType;
	private static short cameraCentreY4s;
	private static short hpPauseCounter;
	//  当前交互中的对象
	private static MotionController curInteractingObj;
	// 当前交互的元件
	private static Actor curInteractingSprite;
	// 主角和各列表中的对象合成的数组
	private static MotionController[] entities;
	// 存储主角的数据
	public static Enemy player;
	// 存储出现的NPC
	public static Vector npcList = new Vector();
	private static Vector itemEntityList = new Vector();
	private static Vector enemyList = new Vector();
	private static Vector effectList = new Vector();
	private static Vector effects = new Vector();
	private static Vector npcList2 = new Vector();
	private static Vector mapObjects = new Vector();
	private static Vector itemList = new Vector();
	private static byte dialogState;
	private static Actor curEvent;
	private static Actor gEventGroup;
	public static Actor gCurReq;
	private static String scriptLabel;
	private static short objId;
	public static boolean scriptActive;
	public static boolean actionState;
	private static boolean inputEnabled = true;
	// 每个物体占四项：名称、格子x、格子y、标签
	private static Vector messageLog;
	private static byte mapDataTotal;
	// 最近一次碰撞的边界：上、下、左、右
	private static short[] collisionBounds;
	private static String currentMap;
	private static short boundLeft;
	private static short boundTop;
	private static short boundRight;
	private static short boundBottom;
	// 是否暂停
	private static boolean paused;
	private static short cameraLimitY;
	private static short cameraLimitX;
	private static short widgetLeft;
	private static short widgetTop;
	public static boolean isBoss;
	private static Vector events;
	private Actor sceneActor;
	public boolean progPauseFls;
	private boolean progEndScene;
	// 提示信息
	private static Vector noticeList;
	private static byte[] leftTable;
	private static int[][] pathPlan;
	public static Effect effPlayer;
	public static Object[][] animeTable;
	public static boolean[] block;
	private static MotionController objIsX;
	public static MapCharacter activeTalk;
	private static short relX;
	private static boolean tileScriptPending;
	private static String loadedScriptPath;
	private static boolean updateEnabled;
	private static boolean drawEnabled;
	// 对象列表有变化，需要重建数组
	private static boolean entitiesDirty;
	private static DataTable summonData;
	private short imgX;
	private short imgY;
	private short aniIndex;
	// 方向
	private byte dir = -1;
	private static boolean menuFlag;
	public static Vector _bgmObjects;
	public static short[][] missionNpcs;
	private static Vector nearlyObjList;
	private static int attackBroadLevel;
	private static byte delayMode;
	private static byte delayStep;
	private static int actionTiming;
	public static boolean sceneVisible;
	private static short actionFlag;
	private static short cameraHp;
	private static short cameraHpOld;
	// 存储去除的NPC
	private static Enemy delNpc;
	private static Vector paths;
	private static byte[] spriteData;
	private static byte mapDataLinetted;
	private static byte speedAdd;
	private static boolean lockInput;
	private static short tickCount;
	private static String pendingText;
	private static boolean textShown;
	private Widget mainWidget;
	private int especialEffRegionCvSx;
	private short[] point = new short[2];
	private Vector pendingList = new Vector();
	private byte[] stateData;
	private byte[] flagData;
	private byte[] levelData;
	private short[] xList;
	private short[] yList;
	private short[] zList;
	private int counter = 0;
	private static byte[] byteTable;
	private static int timer;
	private static byte stage;
	private static Actor overlayActor;
	private Actor questActor;
	private int questItemCategory;
	private boolean waitingForItem;
	private static Vector[] vectorGroups;
	private Widget subWidget;
	private static short[][] cornerOffsets;
	private static byte preMoveLength;
	private static byte preMoveIndex;
	private static boolean moveEnabled;
	private static int moveTimer;
	private static byte matCount;
	private static byte matIndex;
	private static byte[] matData;
	public static boolean autoMode;
	public static Effect effTarget;
	private static short findX;
	private static boolean findDone;
	private static byte weather;
	private static short[][] rainDX;
	private byte fireLevel;
	private static String[] labels;
	private static byte textIndex;
	private boolean selected;
	private byte selectIndex;
	private boolean confirmed;
	public static byte[] statsA;
	public static byte[] statsB;
	private static Item2[] equipSlots;
	private int slotIndex;
	private static Enemy targetEnemy;
	private static byte targetState;
	private static int targetTimer;
	private static short[][] M_Pos;
	private short cursorX;
	private short cursorY;
	private short cursorStep;
	private boolean cursorMoved;
	private Widget extraWidget;
	private static Widget sharedWidget;
	private byte[][] grid;
	private short gridCol;
	private short gridRow;
	private byte gridState;
	private Image cachedImage;
	public static boolean displayOn;
	private Widget popupWidget;
	private int popupX;
	private int popupY;
	private static boolean hintShown;
	private static boolean hintPending;
	private static short hintTime;
	private static byte hintCount;
	private static short progressTotal;
	private static boolean progressOn;
	public static boolean loading;
	private static boolean loadDone;
	private static int loadStep;
	private static int loadProgress;
	private static boolean loadFailed;
	private static Widget overlayWidget;
	private static int areaX;
	private static int areaY;
	private static int areaW;
	private static int areaH;
	private static MapEvent curMapEvent;
	private static String title;
	private static String mapLabel;
	private static short titleX;
	private static short titleY;
	private static byte titleState;
	private static boolean titleShown;
	public static String[] _texts;
	private static short[][] lineData;
	private static byte[] lineFlags;
	private static short[] lineWidths;
	private static byte lineLimit;
	private static byte lineSelected;
	private static Random random;
	private boolean randomized;
	private static short hudX;
	private static short hudY;
	private short[] hudPosX = {144, 129, 102, 44, 55, 84, 100, 42, 126, 99, 95, 75, 51, 58, 70, 164, 197, 189};
	private short[] hudPosY = {229, 229, 232, 167, 196, 179, 189, 215, 183, 122, 138, 142, 77, 66, 52, 96, 125, 143};
	private static byte[][] Equip_SLIGHT;
	private String[] options;
	private short optionX;
	private short optionY;
	private short optionCount;
	private byte optionIndex = 1;
	private Actor optionActor;
	private String optionText;
	private short optionTimer;
	private Image optionImage;
	
	static
	{
		short[] zeroOffsets = {0, 0, 0};
		short[] stepOffsets = {10, 20, 30};
		messageLog = new Vector();
		collisionBounds = null;
		currentMap = "";
		noticeList = new Vector();
		leftTable = new byte[0];
		pathPlan = new int[0][0];
		loadedScriptPath = "";
		updateEnabled = true;
		drawEnabled = true;
		_bgmObjects = new Vector();
		nearlyObjList = new Vector();
		attackBroadLevel = 0;
		delayMode = 0;
		actionTiming = 0;
		sceneVisible = true;
		cameraHp = -1;
		cameraHpOld = -1;
		paths = new Vector();
		vectorGroups = null;
		cornerOffsets = new short[4][2];
		preMoveLength = 64;
		preMoveIndex = 0;
		moveEnabled = true;
		matCount = 3;
		statsA = new byte[6];
		statsB = new byte[6];
		equipSlots = new Item2[4];
		M_Pos = new short[5][2];
		M_Pos[0][0] = (short)((GameCanvas.SCREEN_WIDTH >> 1) - 56);
		M_Pos[0][1] = (short)(GameCanvas.SCREEN_HEIGHT - 32);
		M_Pos[1][0] = (short)(M_Pos[0][0] + 23);
		M_Pos[1][1] = (short)(GameCanvas.SCREEN_HEIGHT - 32);
		M_Pos[2][0] = (short)(M_Pos[0][0] + 46);
		M_Pos[2][1] = (short)(GameCanvas.SCREEN_HEIGHT - 32);
		M_Pos[3][0] = (short)(M_Pos[0][0] + 69);
		M_Pos[3][1] = (short)(GameCanvas.SCREEN_HEIGHT - 32);
		M_Pos[4][0] = (short)(M_Pos[0][0] + 92);
		M_Pos[4][1] = (short)(GameCanvas.SCREEN_HEIGHT - 32);
		displayOn = true;
		hintCount = 3;
		progressTotal = 50;
		progressOn = true;
		loadProgress = 0;
		curMapEvent = null;
		mapLabel = "地图";
		_texts = new String[4];
		_texts[0] = "";
		_texts[1] = "";
		_texts[2] = "";
		_texts[3] = "";
		lineLimit = 10;
		lineSelected = -1;
		random = new Random();
		hudX = 0;
		hudY = 0;
		Equip_SLIGHT = new byte[][]{{0,0},{1,0},{1,0},{0,0},{1,0},{1,0},{0,0},{1,0},{1,0},{0,0},{1,0},{1,0},{0,0},{1,0},{1,0},{0,0},{1,0},{1,0}};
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
		GameScreen.curInteractingObj = curInteractingObj;
		GameScreen.interactionType = 2;
		setHolder(actor, b);
	}
	
	private static void setHolder(final Actor actor, final boolean b) {
		if (b) {
			GameScreen.curInteractingSprite = actor;
			actor.visible = false;
			return;
		}
		GameScreen.curInteractingSprite = null;
	}
	
	public static void clearCurrentDialog() {
		GameScreen.dialogState = 1;
		if (GameScreen.activeTalk != null) {
			GameScreen.activeTalk = null;
		}
	}
	
	public static void addNpc(final MapCharacter e) {
		clearCell(e.driver.id);
		GameScreen.npcList.addElement(e);
		GameScreen.entitiesDirty = true;
	}
	
	public static MotionController findById(final int n, final Vector vector) {
		for (int i = vector.size() - 1; i >= 0; --i) {
			final MotionController motionController;
			if ((motionController = (MotionController)vector.elementAt(i)).objectId == n) {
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
		clearCell(item.driver.id);
		GameScreen.itemEntityList.addElement(item);
		GameScreen.entitiesDirty = true;
	}

	private static void addEnemy(final Enemy enemy) {
		clearCell(enemy.driver.id);
		if (enemy.mount != null) {
			clearCell(enemy.mount.id);
		}
		if (enemy.pet != null) {
			clearCell(enemy.pet.id);
		}
		if (enemy.kind == 3) {
			Item2.resetPhysicDb();
			Enemy.spriteCache = null;
			GameUtils.clearTable();
		}
		GameScreen.enemyList.addElement(enemy);
		GameScreen.entitiesDirty = true;
	}

	private static void rebuildEntityArray(final boolean b) {
		final int size = GameScreen.npcList.size();
		final int size1 = GameScreen.itemEntityList.size();
		int size2 = GameScreen.enemyList.size();
		int size3 = GameScreen.effectList.size();
		if (!b) {
			size2 = 0;
			size3 = 0;
		}
		final int size4 = GameScreen.mapObjects.size();
		final int size5 = GameScreen.itemList.size();
		GameScreen.entities = new MotionController[size + 1 + size1 + size2 + size3 + size4 + size5];
		if (GameScreen.player != null) {
			GameScreen.entities[0] = GameScreen.player;
		}
		for (int i = 0; i < size; ++i) {
			GameScreen.entities[i + 1] = (MotionController)GameScreen.npcList.elementAt(i);
		}
		for (int i = 0; i < size1; ++i) {
			GameScreen.entities[i + 1 + size] = (MotionController)GameScreen.itemEntityList.elementAt(i);
		}
		for (int i = 0; i < size2; ++i) {
			GameScreen.entities[i + 1 + size + size1] = (MotionController)GameScreen.enemyList.elementAt(i);
		}
		for (int i = 0; i < size3; ++i) {
			GameScreen.entities[i + 1 + size + size1 + size2] = (MotionController)GameScreen.effectList.elementAt(i);
		}
		for (int i = 0; i < size4; ++i) {
			GameScreen.entities[i + 1 + size + size1 + size2 + size3] = (MotionController)GameScreen.mapObjects.elementAt(i);
		}
		for (int i = 0; i < size5; ++i) {
			GameScreen.entities[i + 1 + size + size1 + size2 + size3 + size4] = (MotionController)GameScreen.itemList.elementAt(i);
		}
	}
	
	private static boolean isAreaClearFor(final MotionController motionController) {
		if (motionController != null && motionController.driver != null) {
			final short x = motionController.x;
			final short y = motionController.y;
			final int width = motionController.driver.getWidth();
			final int height = motionController.driver.getHeight();
			return isRectClear(x - (width >> 1), y - height, width, height);
		}
		return true;
	}
	
	// 矩形不在当前视野内时返回 true
	private static boolean isRectClear(final int n, final int n2, final int n3, final int n4) {
		final short width = GameCanvas.SCREEN_WIDTH;
		final short height = GameCanvas.SCREEN_HEIGHT;
		return !GameUtils.rectsIntersect(n, n2, n3, n4, GameScreen.curMapData.getViewX(), GameScreen.curMapData.getViewY(), width, height);
	}
	
	public static void refreshPlayer() {
		GameScreen.player.setPaused(false);
	}

	// n5 为 3 时记录碰到的物体
	private static boolean checkMoveCollision(final int n, final int n2, final int n3, final int n4, final int n5, final MapCharacter mapCharacter) {
		boolean b = false;
		if (n5 == 3) {
			b = true;
		}
		else if (n5 == 5 && (mapCharacter == null || !((Enemy)mapCharacter).dead) && !GameScreen.player.isStopped && GameUtils.rectsIntersect(n, n2, n3, n4, GameScreen.player.x - GameScreen.player.width / 2, GameScreen.player.y - GameScreen.player.height, GameScreen.player.width, GameScreen.player.height)) {
			GameScreen.collisionBounds[0] = (short)(GameScreen.player.y - GameScreen.player.height - 1);
			GameScreen.collisionBounds[1] = (short)(GameScreen.player.y + 1);
			GameScreen.collisionBounds[2] = (short)(GameScreen.player.x - GameScreen.player.width / 2);
			GameScreen.collisionBounds[3] = (short)(GameScreen.player.x + GameScreen.player.width / 2);
			return false;
		}
		if (!checkCollisionWithList(b, n, n2, n3, n4, GameScreen.mapObjects, false)) {
			return false;
		}
		if ((n5 != 3 && n5 != 5) || checkCollisionWithList(b, n, n2, n3, n4, GameScreen.itemEntityList, false)) {
			if (!checkCollisionWithList(b, n, n2, n3, n4, GameScreen.npcList, false)) {
				return false;
			}
			if (GameScreen.curMapData.getTileSetInfos() != null) {
				final ResourceEntry[] tileSetInfos = GameScreen.curMapData.getTileSetInfos();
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
							if (!GameScreen.loadedScriptPath.equals(path) || GameScreen.curEvent == null) {
								GameScreen.curEvent = Gfx.loadActor(path, GameCanvas.mapScene);
								GameScreen.loadedScriptPath = path;
							}
							GameScreen.scriptLabel = "main";
							GameScreen.tileScriptPending = true;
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
				if (!motionController.useRange || motionController.range != 0) {
					if (motionController.collisionType != 6 && motionController.collisionType != 2) {
						if (GameUtils.rectsIntersect(n, n2, n3, n4, x - motionController.width / 2, y - motionController.height, motionController.width, motionController.height)) {
							if (b) {
								GameScreen.objIsX = motionController;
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
						while ((collisionBox = motionController.driver.getCollisionBox(boxIndex)) != null) {
							boxIndex++;
							if (GameUtils.rectsIntersect(motionController.x + collisionBox[0], motionController.y + collisionBox[1], collisionBox[2], collisionBox[3], n, n2, n3, n4)) {
								// 特殊物品只有第二个碰撞框算作选中
								if (motionController.collisionType == 2 && ((Item)motionController).flags == Item.SPECIAL_TYPE) {
									selectable = 0;
									if (boxIndex < 2) {
										continue;
									}
									if (boxIndex == 2) {
										selectable = 1;
									}
								}
								if (selectable != 0 && b) {
									GameScreen.objIsX = motionController;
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
		if (n >= GameScreen.boundLeft && n < GameScreen.boundRight && n2 >= GameScreen.boundTop && n2 < GameScreen.boundBottom) {
			return false;
		}
		GameScreen.collisionBounds[0] = (short)(GameScreen.boundBottom - 1);
		GameScreen.collisionBounds[1] = GameScreen.boundTop;
		GameScreen.collisionBounds[2] = GameScreen.boundRight;
		GameScreen.collisionBounds[3] = GameScreen.boundLeft;
		return true;
	}

	// 坐标所在格子可以通行时返回 true
	private static boolean isTileWalkable(final int n, final int n2) {
		if (n >= GameScreen.boundLeft && n < GameScreen.boundRight && n2 >= GameScreen.boundTop && n2 < GameScreen.boundBottom) {
			final int n3 = n / 16;
			final int n4 = n2 / 16;
			boolean walkable;
			if (n3 >= 0 && n3 < GameScreen.curMapData.getMapCols() && n4 >= 0 && n4 < GameScreen.curMapData.getMapRows()) {
				walkable = true;
				for (int layerCount = GameScreen.curMapData.getLayerCount(), i = 0; i < layerCount; ++i) {
					final TileFrame tile;
					if ((tile = GameScreen.curMapData.getTile(i, n3, n4)) != null && !tile.isPassable()) {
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
		GameScreen.collisionBounds[0] = (short)(GameScreen.boundBottom - 1);
		GameScreen.collisionBounds[1] = GameScreen.boundTop;
		GameScreen.collisionBounds[2] = GameScreen.boundRight;
		GameScreen.collisionBounds[3] = GameScreen.boundLeft;
		return false;
	}
	
	public static boolean collidesWith(final MotionController motionController, final MotionController motionController2) {
		return GameUtils.rectsIntersect(motionController.x - motionController.width / 2, motionController.y - motionController.height, motionController.width, motionController.height, motionController2.x - motionController2.width / 2, motionController2.y - motionController2.height, motionController2.width, motionController2.height);
	}
	
	private boolean pickUpNearbyItems(final boolean b) {
		final int size2;
		if ((size2 = GameScreen.noticeList.size()) > 0) {
			final String s;
			if (((s = (String)GameScreen.noticeList.elementAt(size2 - 1)).equals("装备背包已满") || s.equals("道具背包已满") || s.equals("消耗背包已满") || s.equals("任务背包已满"))) {
				return false;
			}
		}
		for (int i = GameScreen.itemList.size() - 1; i >= 0; --i) {
			final Item2 item2 = (Item2)GameScreen.itemList.elementAt(i);
			if (GameUtils.rectsIntersect(GameScreen.player.x - GameScreen.player.width / 2, GameScreen.player.y - GameScreen.player.height, GameScreen.player.width, GameScreen.player.height, item2.x, item2.y, item2.width, item2.height)) {
				if (item2.category == 3 && item2.level2 != 0) {
					Item2.useItem(GameScreen.player, item2);
					removeSprite(item2);
					if (item2.level2 == 4) {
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
							this.questActor.enterLabel("main");
							this.questActor = null;
							this.waitingForItem = false;
						}
						placeItem(item2, true);
						addScriptEntry(new StringBuffer().append("获得:").append(item2.name).toString(), 2424320, 0, 2424320, 0);
					}
				}
			}
		}
		return false;
	}
}
