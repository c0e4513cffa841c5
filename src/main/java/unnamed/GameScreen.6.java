package unnamed;
import java.util.Vector;

public final class GameScreen extends BaseScreen implements Updatable {
	
	public static byte difficulty = 0;
	
	public static byte mode;
	
	public MonsterData battleHost;
	
	public static TileMap2 mapData;
	
	private static byte cameraSpeed = 10;
	
	private short[] spawnPoint = new short[2];
	
	private static byte cachedLevel;
	private static short cameraMinX;
	private static short cameraMinY;
	
	private static MotionController activeObject;
	
	private static Actor activeHero;
	
	private static MotionController[] effectSprites;
	
	public static Enemy player;
	
	public static Vector npcList = new Vector<>();
	private static Vector actorsAlive = new Vector<>();
	private static Vector enemyList = new Vector<>();
	private static Vector effectList = new Vector<>();
	private static Vector effects = new Vector<>();
	private static Vector npcList2 = new Vector<>();
	private static Vector mapObjects = new Vector<>();
	private static Vector itemList = new Vector<>();
	
	private static Actor activeDialog;
	private static Actor nextHandler;
	private static boolean autoAdvance = true;
	
	private static Vector messageLog;
	
	private static short boundsLeft;
	private static short boundsTop;
	private static short boundsRight;
	private static short boundsBottom;
	private static boolean paused;
	private int alertTicks = 0;
	private static short areaOffsetX;
	
	public static boolean bossFlag;
	
	private Actor focusTarget;
	private boolean cancelFlag;
	
	private static Vector floatingTexts;
	private static byte[] scriptIndexes;
	private static int[][] mapGrid;
	
	public static Effect activeAction;
	
	private static MotionController lastBlockingSprite;
	public static MapCharacter currentDialog;
	
	private static boolean bossDefeated;
	private static boolean enemyVisible;
	private static boolean effectsDirty;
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
	private static Enemy rewardUnit;
	private static Vector repetitionSites;
	private static byte[] mapData2;
	private static byte dialogLimit;
	private static byte dialogTicks;
	private static boolean spawning;
	private static short direction;
	private static String archivesName;
	private static boolean sceneChanged;
	private Sprite repetitionSprite;
	private int updateTicks;
	
	private static byte[] fireData;
	private static int cursorIndex;
	private static Actor mainHandler;
	private boolean alerted;
	
	private static Vector[] layers;
	private static short[][] spawnPoints;
	private static boolean bossActive;
	private static byte[] savedFlags;
	public static boolean playerDown;
	private static boolean sharedSwitch;
	private boolean firstSwitch;
	private boolean secondSwitch;
	private static Enemy lastBoss;
	private static boolean fadeActive;
	private static boolean flashEnabled;
	public static boolean flashActive;
	private static byte windDrift;
	private boolean flagH;
	
	private void addItemSpec(int kind, int itemId, String spritePath, String imagePath, String label, int x, int y, int state, int altY) {
		Item item = new Item(this, itemId);
		item.flags = (byte)kind;
		item.moveTo(x, y);
		item.label = label;
		item.sprite = Gfx.loadSprite(spritePath, imagePath, false);
		item.setState(state);
		if (altY != y) {
			item.useRange = true;
			item.range = (short)altY;
		}
		addMonsterEntity(item);
	}
	
	private void spawnEnemy(int type, int enemyId, int tileX, int tileY, int growthPercent, boolean withEffect) {
		Enemy enemy = new Enemy(this);
		enemy.setType(type);
		enemy.enemyId = (short)enemyId;
		enemy.pixelX = (short)(tileX << 4 | 8);
		enemy.pixelY = (short)(tileY + 1 << 4);
		enemy.moveTo(enemy.pixelX, enemy.pixelY);
		enemy.growthPercent = (byte)growthPercent;
		if (withEffect) {
			enemy.animState = 6;
			enemy.setSpawnSprite(Gfx.getSprite("/cxdh.sprite", "/cxdh.png"));
		} else {
			enemy.setReady(true);
		}
		if (spawning) {
			// wave enemies get extra max hp and remember their types for later waves
			enemy.setMaxHp(enemy.getMaxHp() * direction / 100 + enemy.getMaxHp());
			enemy.hp = (short)enemy.getMaxHp();
			if (spawnPoint[0] == 0) {
				spawnPoint[0] = (short)type;
			} else if (spawnPoint[1] == 0) {
				spawnPoint[1] = (short)type;
			}
		}
		addPlayerEntity(enemy);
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
		motion.moveTo(x, y);
		motion.sprite = Gfx.getSprite("/dtljd.sprite", "/dtljd");
		motion.useRange = true;
		motion.range = 0;
		MotionController motion2 = motion;
		markStunned(motion.sprite.resourceId);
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
		String[] record = Enemy.queryRecord(enemyType);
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
			if (entry.missionId == missionId || missionId > 0 && entry.missionId != 0) {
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
					if (entry.itemIds[slot] == item.id) {
						byte[] progress = entry.itemProgress;
						position = slot;
						progress[position] = (byte)(progress[position] + 1);
						if (entry.itemProgress[slot] >= entry.itemRequired[slot]) {
							++done;
						}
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
			if (entry.missionId == 0) {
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
			npc.setLookSprite(Gfx.getSprite("/look.sprite", "/look.png"));
			npc.setLookFrame(frame);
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
			enemy.setLookSprite(Gfx.getSprite("/look.sprite", "/look.png"));
			enemy.setLookFrame(frame);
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
		Enemy.enemyCount = 1;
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
				Gfx.releaseSprite(spriteId);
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
		fadeActive = false;
		flashActive = false;
		lastBoss = null;
		flashEnabled = true;
		fireData = null;
		cursorIndex = 0;
		layers = null;
		currentDialog = null;
		Gfx.releaseAll();
		PackedResourceFile.cache.clear();
		Gfx.releaseImages();
		Gfx.clearCache();
		spawning = false;
		resetState();
		activeAction = null;
	}
	
	public static void setShake(int type, int amount, int duration) {
		hitCount = (byte)type;
		shakeAmount = (byte)amount;
		shakeTime = duration;
	}
	
	public final void init() {
		int count;
		if (flagH) {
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
				viewX = activeObject.posX - GameCanvas.width / 2;
				viewY = activeObject.posY - GameCanvas.height / 2;
			} else if (cachedLevel == 1) {
				viewX = 16 * cameraMinX + 8 - GameCanvas.width / 2;
				viewY = 16 * cameraMinY + 8 - GameCanvas.height / 2;
			}
			int clampedX = Math.max(viewX, boundsLeft);
			int clampedY = Math.max(viewY, boundsTop);
			clampedX = Math.min(clampedX, boundsRight - GameCanvas.width);
			clampedY = Math.min(clampedY, boundsBottom - GameCanvas.height);
			int stepX = Math.min(cameraSpeed, Math.abs(clampedX - mapData.getViewX()) / 2);
			int stepY = Math.min(cameraSpeed, Math.abs(clampedY - mapData.getViewY()) / 2);
			int moveX = 0;
			int moveY = 0;
			if (mapData.getViewY() < clampedY) {
				moveY = stepY <= 2 ? clampedY - mapData.getViewY() : stepY;
			} else if (mapData.getViewY() > clampedY) {
				moveY = stepY <= 2 ? clampedY - mapData.getViewY() : -stepY;
			}
			if (mapData.getViewX() < clampedX) {
				moveX = stepX <= 2 ? clampedX - mapData.getViewX() : stepX;
			} else if (mapData.getViewX() > clampedX) {
				moveX = stepX <= 2 ? clampedX - mapData.getViewX() : -stepX;
			}
			if (moveX > 3) {
				windDrift = -1;
			} else if (moveX < -3) {
				windDrift = 1;
			} else {
				windDrift = 0;
			}
			mapData.scroll(moveX, moveY);
			if (mapData.getViewX() == clampedX && mapData.getViewY() == clampedY && activeHero != null) {
				activeHero.finished = true;
				activeHero = null;
			}
		}
		int index = 0;
		while (index < spawnPoints.length) {
			spawnPoints[index][0] = (short)(player.posX + (index < 2 ? 0 : 1) * ((index == 2 ? -1 : 1) * 30));
			spawnPoints[index][1] = (short)(player.posY + (index < 2 ? 1 : 0) * ((index == 0 ? -1 : 1) * 24));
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
					effectSprites[index].updateFrame();
				}
				++index;
			}
		}
		if (this.battleHost != null) {
			MonsterData monster = this.battleHost;
			if (Enemy.elapsedTicks > monster.bestCount) {
				monster.bestCount = Enemy.elapsedTicks;
			}
			if (monster.bonusTimer <= 0) {
				monster.grade = 10;
			} else {
				--monster.bonusTimer;
			}
			if (Enemy.elapsedTicks - MonsterData.selected >= 10) {
				monster.bonusTimer = 130;
				MonsterData.selected = Enemy.elapsedTicks;
			}
			if (Enemy.elapsedTicks >= 10 && Enemy.elapsedTicks < 40) {
				if (monster.grade < 12) {
					monster.grade = 12;
				}
			} else if (Enemy.elapsedTicks >= 40) {
				monster.grade = 15;
			}
			Gfx.drawEffect(71, 80, 5, 0, 0, 2000);
			GameUtils.drawNumberString(155, new StringBuffer().append(monster.displayValue).append("").toString(), 110, 8, 5, 7, 2000, 1, 0);
			if (monster.grade == 12) {
				Gfx.drawEffectRegion(66, 80, 20, 0, 0, 32, 13, 0, 0, 2000);
			} else if (monster.grade == 15) {
				Gfx.drawEffectRegion(66, 80, 20, 0, 13, 32, 13, 0, 0, 2000);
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
					if (rewardUnit.aiState == 3) {
						if (playerDown) {
							if (mainHandler != null) {
								mainHandler.jump("main");
								mainHandler = null;
							}
							rewardUnit = null;
						}
					} else if (rewardUnit.lifeState == 2) {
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
				rewardUnit.animState = (byte)0;
				rewardUnit.stunTicks = 20;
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
						if (sprites[0].isExpired()) {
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
				player.setRegen(player.regen);
				player.setRange(player.level / 10 + 1);
			}
		}
	}
	
	private void updateSpawning() {
		if (spawning) {
			if (repetitionSprite != null) {
				repetitionSprite.update();
				repetitionSprite.setMotion(GameCanvas.width / 2, GameCanvas.height / 2, 2000);
				if (repetitionSprite.isFinished()) {
					repetitionSprite = null;
				}
				return;
			}
			if (enemyList.size() == 0) {
				// after the last wave the stored script continues, otherwise the next wave spawns
				if (++dialogTicks > dialogLimit) {
					int i = 1;
					GameScreen screen = this;
					sceneChanged = true;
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
					if (alertTicks % 10 != 0 || npc.id != missionNpcs[i][0]) continue;
					if (npc.touchSprite == null) {
						npc.setTouchSprite(Gfx.getSprite("/tanhao.sprite", "/tanhao.png"));
					}
					npc.touchSprite.setFrame(missionNpcs[i][1]);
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
				if (item.swayStep >= 0 && item.swayStep < offsets.length) {
					item.swayOffset = offsets[item.swayStep++];
				} else {
					item.swayOffset = 0;
				}
				if (item.posX != item.targetX || item.posY != item.targetY) {
					int stepX = (item.targetX - item.posX) / 2;
					int stepY = (item.targetY - item.posY) / 2;
					if (stepX < 2) {
						stepX = item.targetX - item.posX;
					}
					if (stepY < 2) {
						stepY = item.targetY - item.posY;
					}
					if (checkTileCollision(item.posX + stepX, item.posY + stepY) && checkMoveCollision(item.posX + stepX, item.posY + stepY, 8, 8, 4, null)) {
						item.moveTo(item.posX + stepX, item.posY + stepY);
					} else {
						item.targetX = item.posX;
						item.targetY = item.posY;
					}
				}
			}
			--index;
		}
	}
}
