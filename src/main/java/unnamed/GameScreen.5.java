package unnamed;
import java.util.Vector;

public final class GameScreen extends BaseScreen implements Updatable {
	public static byte difficulty = 0;
	public static byte mode;
	public MonsterData battleHost;
	public static TileMap2 mapData;
	private static byte cameraSpeed = 10;
	private static byte cachedLevel;
	private static short cameraMinX;
	private static short cameraMinY;
	private static MotionController activeObject;
	private static Actor activeHero;
	private static MotionController[] effectSprites;
	public static Enemy player;
	public static Vector npcList = new Vector();
	private static Vector actorsAlive = new Vector();
	private static Vector enemyList = new Vector();
	private static Vector npcList2 = new Vector();
	private static Vector mapObjects = new Vector();
	private static Vector itemList = new Vector();
	private static byte inputMode;
	private static Actor activeDialog;
	private static Actor nextHandler;
	public static Actor activeHolder;
	private static String lastMessage;
	private static short boxId;
	public static boolean copyMode;
	private static boolean autoAdvance = true;
	private static byte difficulty2;
	private static String currentMap;
	private static short boundsLeft;
	private static boolean paused;
	private static short areaOffsetX;
	public static boolean bossFlag;
	private static Vector announcements;
	private Actor focusTarget;
	public boolean resumeFlag;
	private boolean cancelFlag;
	private static short lastTouchX;
	private static boolean enemyVisible;
	private static boolean defenseFlag;
	private static boolean effectsDirty;
	private short markerX;
	private short markerY;
	private short markerFrame;
	private byte facing = -1;
	private static boolean isAuto;
	public static Vector chestList;
	private static int frameCounter;
	public static boolean active;
	private static short enemyHpPercent;
	private static short cooldown;
	private static short stateId;
	private static Enemy rewardUnit;
	private static Vector repetitionSites;
	private static byte[] mapData2;
	private static byte repetitionLevel;
	private static byte repetitionStep;
	private static boolean repetitionActive;
	private static short direction;
	private static String archivesName;
	private static boolean repetitionWin;
	private Sprite repetitionSprite;
	private byte[] bossPhysicFlags;
	private byte[] frameTable;
	private byte[] bossRecoveryFlags;
	private short[] bossPhysicValues;
	private short[] bossWeaponValues;
	private short[] bossRecoveryValues;
	private static int cursorIndex;
	private static Actor judgeHolder;
	private Actor menuTarget;
	private int judgeValue;
	private boolean alerted;
	private static boolean bossActive;
	private static boolean enraged;
	private byte stateId2;
	private boolean blocked;
	private boolean isMoving;
	public static boolean curtainDone;
	private static boolean fadingOut;
	private static boolean fadeActive;
	private static short curtainY;
	private static byte curtainSpeed;
	private static short curtainTarget;
	private static boolean flashEnabled;
	public static boolean flashActive;
	private static int flashEnd;
	private static int flashColor;
	private static String mapName;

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
			addBuilding(holder.readInt(),
					flag, label, resName, actions, id, x, y, key);
			
		}

		else if (name.equals("setPlayerActionBack")) {
			player.sprite.actionBack = holder.readBoolean();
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
				b1.flags = Item.MTONG_TYPE;
				b1.left = (short) x;
				b1.top = (short) y;
				b1.frameX = b1.frameY = (byte) action;
				if (!finish) {
					holder.finished = false;
				}
			}
		} else if (name.equals("getBldgX")) {
			int key = holder.readInt();
			Item b = (Item) findById(key, actorsAlive);
			if (b != null) {
				holder.returnInt(b.posX);
			}
		} else if (name.equals("getBldgY")) {
			int key = holder.readInt();
			Item b = (Item) findById(key, actorsAlive);
			if (b != null) {
				holder.returnInt(b.posY);
			}
		}

		else if (name.equals("setHaveStar")) {
			isMoving = holder.readBoolean();
		} else if (name.equals("removeEnemy")) {
			int key = holder.readInt();
			MotionController e = findById(key, enemyList);
			if (e != null) {
				Enemy enemy = (Enemy) e;
				if (enemy.type == 3) {
					Gfx.releaseSprite(e.sprite.spriteId);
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
					addBuilding(Item.GC_TYPE, key, resName,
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
			repetitionActive = true;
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
			markerFrame = (short) holder.readInt();
			markerY = (short) holder.readInt();
			markerX = (short) holder.readInt();
			facing = (byte) 0;
		}

		else if (name.equals("closeLongRect")) {
			facing = (byte) -1;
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
			b.flags = Item.KDW_TYPE;
			b.sprite = Gfx.loadSprite(resName, actions);
			short[] range = b.sprite.getFrameSize();
			b.hitWidth = range[2];
			b.hitHeight = range[3];
			b.action = 1;
			addMonsterEntity(b);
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
				n.pendingAction2 = (byte) action2;
			}
		}

		else if (name.equals("setMissionEnemy")) {
			int num = holder.readInt();
			int id = holder.readInt();
			Enemy enemy = null;
			for (int j = enemyList.size() - 1; j >= 0; j--) {
				enemy = (Enemy) enemyList.elementAt(j);
				if (enemy.id == id) {
					enemy.setMission(num);
				}
			}
		}

		else if (name.equals("setRevivalEnemy")) {
			int num = holder.readInt();
			int id = holder.readInt();
			Enemy enemy = null;
			for (int j = enemyList.size() - 1; j >= 0; j--) {
				enemy = (Enemy) enemyList.elementAt(j);

				if (enemy.id == id) {
					enemy.revivalMode = (byte) num;
				}
			}
		}

		else if (name.equals("removeBldg")) {
			int key = holder.readInt();
			for (int j = actorsAlive.size() - 1; j >= 0; j--) {
				Item b = (Item) actorsAlive.elementAt(j);
				if (b.key == key) {
					removeItem(b);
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
			GameCanvas.mapScene.refresh();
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
			holder.finished = false;
		} else if (name.equals("setBlackScreen")) {
			curtainSpeed = (byte) holder.readInt();
			curtainTarget = (short) holder.readInt();
			curtainTarget = (short) (GameCanvas.height * curtainTarget / 320);
			if (fadingOut = holder.readBoolean()) {
				curtainY = 0;
			}
			curtainDone = false;
			fadeActive = holder.readBoolean();
			activeHolder = holder;
			GameCanvas.pauseEffects();
			holder.finished = false;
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
			b.flags = (byte) bit;
			b.sprite = Gfx.loadSprite(
					Item.spritePaths[bit], Item.pngPaths[bit]);
			b.label = lab;
			b.hitWidth = 20;
			b.hitHeight = 10;
			if (statu == 0) {
				b.setAction(0);
				addMonsterEntity(b);
			} else if (statu == 1) {
				b.setAction(1);
				addMonsterEntity(b);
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
					removeItem(b);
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
			npc.spawnId = (short) key;
			row = row + 1 << 4;
			col = (col << 4) + 8;
			npc.homeX = (short) col;
			npc.homeY = (short) row;
			npc.setPosition(npc.homeX, npc.homeY);
			npc.label = label;
			npc.sprite = Gfx.loadSprite(resName, actions, false);
			npc.direction = (byte) id;
			npc.hitWidth = 20;
			npc.hitHeight = 10;
			npc.applyDirection(true);
			addItemEntity(npc);
		}

		else if (name.equals("addEnemy")) {
			boolean check = holder.readBoolean();
			int id = holder.readInt();
			int key = holder.readInt();
			int row = holder.readInt();
			int col = holder.readInt();
			int level = holder.readInt();
			addEnemyEntry(level, col, row, key, id, check);
		}

		else if (name.equals("getBoxId")) {
			holder.returnInt(boxId);
		}

		else if (name.equals("getNpcId")) {
			holder.returnInt(lastTouchX);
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

			npc.setCartoon(action, id);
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

			enemy.setCartoon(action, id);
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
			enemy.applyDirection(true);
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
				player.applyDirection(true);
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
				player.applyDirection(false);
			}

		} else if (name.equals("loadMap")) {
			String idd = holder.readString();
			mapName = idd;
			setLoadStage(0);
			stateId2 = 1;
			MapLoader.loading = true;
			if (GameCanvas.hasScene(GameCanvas.noteScene)) {
				GameCanvas.noteScene.clearLists();
			}
			GameCanvas.resetScenes();
			GameCanvas.addScene(this);
			activeHolder = holder;

			if (activeHolder != null) {
				activeHolder.finished = false;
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
				if (enemy.id == id) {
					break;
				}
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
				n.alive = isBott;
			}
		}

		else if (name.equals("getPlayerMapX")) {
			holder.returnInt(player.posX / 16);
		}

		else if (name.equals("getPlayerMapY")) {
			holder.returnInt(player.posY / 16);
		}

		else if (name.equals("getPlayerX")) {
			holder.returnInt(player.posX);
		}

		else if (name.equals("getPlayerY")) {
			holder.returnInt(player.posY);
		}

		else if (name.equals("setPlayerAction")) {
			int action = holder.readInt();
			player.setAction(action);
			player.actionIndex = 0;
		}

		else if (name.equals("setPlayerAlive")) {
			player.alive = holder.readBoolean();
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
			normal.setActionSprite(null);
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
				if (enemy.id == key) {
					break;
				}
			}
			if (enemy != null) {
				enemy.setActionSprite(null);
			}
		}

		else if (name.equals("isHaveEnemy")) {
			boolean flag = false;
			Enemy enemy = null;
			int id = holder.readInt();
			for (int j = enemyList.size() - 1; j >= 0; j--) {
				enemy = (Enemy) enemyList.elementAt(j);
				if (enemy.id == id) {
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
				player.setActionSprite(null);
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
			setLoadStage(2);
			stateId2 = 1;
			inputMode = 0;
			if (mapData != null) {
				mapData.release();
				mapData = null;
			}

			effectSprites = null;
			clearState();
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
				holder.returnInt(e.currentHp * 100 / e.getMaxHp());
			}
			if (e == null) {
				GameCanvas.showTip("enemyVector id null:"
						+ id);
			}
		} else if (name.equals("getNowEnemyNum")) {
			holder.returnInt(enemyList.size());
		} else if (name.equals("judgeEnemyHp")) {
			String yscriptName = holder.readString();
			enemyHpPercent = (short) holder.readInt();
			short id = (short) holder.readInt();
			rewardUnit = (Enemy) findById(id, enemyList);
			if (rewardUnit != null) {
				rewardUnit.hpThreshold = (short) (rewardUnit.getMaxHp()
						* enemyHpPercent / 100);
				judgeHolder = Gfx.loadActor(yscriptName,
						this);

			}
		} else if (name.equals("judgeEnemyNum")) {
			String yscriptName = holder.readString();
			cooldown = (short) holder.readInt();
			judgeHolder = Gfx.loadActor(yscriptName, this);
		} else if (name.equals("judgePlayerHp")) {
			String yscriptName = holder.readString();
			stateId = (short) holder.readInt();
			judgeHolder = Gfx.loadActor(yscriptName, this);
		} else if (name.equals("judgeProp")) {
			String yscriptName = holder.readString();
			judgeValue = holder.readInt();
			menuTarget = Gfx.loadActor(yscriptName, this);
			alerted = true;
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

			player.upgraded = true;
		}

		else if (name.equals("revertHp")) {
			int a = holder.readInt();
			player.changeHp(a * player.getMaxHp() / 100);
		}

		else if (name.equals("revertMp")) {
			int a = holder.readInt();
			player.restoreMp(a * player.maxMp / 100);
		}

		else if (name.equals("relivePlayer")) {
			player.revive();
		}

		else if (name.equals("getCurPlayerHp")) {
			holder.returnInt(player.currentHp);
		}

		else if (name.equals("hpIsFull")) {
			holder.returnBoolean(player.currentHp == player.getMaxHp());
		}

		else if (name.equals("mpIsFull")) {
			holder.returnBoolean(player.currentMp == player.maxMp);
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
			player.addAttack(a);
			player.addForce(a);
			player.addPhysical(a);
			player.addDefense(a);
		}

		else if (name.equals("addForce")) {
			int a = holder.readInt();
			player.addForce(a);
		}

		else if (name.equals("addPhysical")) {
			int a = holder.readInt();
			player.addPhysical(a);
		}

		// 屏幕震动
		else if (name.equals("tremorScreen")) {
			int x = holder.readInt();
			int y = holder.readInt();
			int time = holder.readInt();
			System.out.println("////////////////////");
			shakeScreen(time, y, x);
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
			n.applyDirection(true);
		}

		else if (name.equals("setPlayerDir")) {
			int dir = holder.readInt();
			player.direction = (byte) dir;
			player.applyDirection(true);
		}

		else if (name.equals("setPlayerInv")) {
			player.invincible = holder.readBoolean();
		}

		else if (name.equals("setEnemyInv")) {
			Enemy enemy = null;
			int id = holder.readInt();
			enemy = (Enemy) findById(id, enemyList);
			if (enemy != null) {
				System.out.println("enemy.mostHp    "
						+ enemy.getMaxHp());
				enemy.invincible = holder.readBoolean();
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
			Enemy.reviveTime = (short) holder.readInt();
		}

	}

}
