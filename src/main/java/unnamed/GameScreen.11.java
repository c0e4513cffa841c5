package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This file is one part of the GameScreen class. This part covers the minimap, floating texts,
// camera centering, and saving and loading game records.
// Members declared in other parts that this part calls include:
//   private static void saveConfig()
//   public static void saveBuyRecord()
//   private static void setSword(...)
//   private static void writeEnemies(RecordDataStream stream)
//   private static void writeTraps(RecordDataStream stream)
public final class GameScreen extends BaseScreen implements Updatable {
	public static byte difficulty = 0;
	public static byte sceneMode;
	public MonsterData battleHost;
	public static TileMap2 mapData;
	private static byte cachedLevel;
	private static short cameraMinX;
	private static short cameraMinY;
	private static MotionController activeObject;
	private static Actor activeHero;
	private static MotionController[] effectSprites;
	public static Enemy player;
	private static Vector actorsAlive = new Vector<>();
	private static Vector enemyList = new Vector<>();
	private static Vector effectList = new Vector<>();
	private static Vector effects = new Vector<>();
	private static Vector npcList2 = new Vector<>();
	private static Vector itemList = new Vector<>();
	private static Actor activeDialog;
	private static Actor nextHandler;
	public static Actor activeHolder;
	public static boolean copyMode;
	private static boolean autoAdvance = true;
	private static Vector messageLog;
	private static byte difficulty2;
	private static short[] collisionBounds;
	private static String currentMap;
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
	private Actor focusTarget;
	private static Vector floatingTexts;
	private static byte[] scriptIndexes;
	private static int[][] mapGrid;
	private static boolean enemyVisible;
	public static Vector chestList;
	public static short[][] missionNpcs;
	public static boolean active;
	private static short cameraLock;
	private static Enemy rewardUnit;
	private static byte[] mapData2;
	private static short direction;
	private static int cursorIndex;
	private int pendingCount;
	private boolean alerted;
	private static boolean bossActive;
	private byte stateId;
	private boolean blocked;
	private boolean isMoving;
	public static byte[] actionTypes;
	public static byte[] actionParams;
	private static int extraCounter;
	private byte[][] minimapGrid;
	private short heroGridX;
	private short heroGridY;
	private byte savedCellValue;
	private Image minimapImage;
	public static boolean specialFlag;
	private int displayHp;
	private int displayShield;
	private static boolean flashEnabled;
	private static boolean flashLong;
	private static boolean blastActive;
	private static RecordDataStream reader;
	private static String mapName;
	private static String bannerText;
	private static short panelW;
	private static short panelH;
	private static byte bannerFrames;
	private static boolean bannerShown;
	public static String[] recordTitles;
	private static byte[][] extraTable;
	private short idleTicks;

	/** 根据当前地图数据重建小地图缓存 */
	private void rebuildMinimap() {
		if (mapData == null) {
			return;
		}
		minimapGrid = new byte[mapData.getColumnCount()][mapData.getRowCount()];
		int layerCount = mapData.getLayerCount();
		for (int z = 0; z < layerCount; ++z) {
			for (int x = 0; x < minimapGrid.length; ++x) {
				for (int y = 0; y < minimapGrid[x].length; ++y) {
					TileFrame frame = mapData.getTile(z, x, y);
					if (frame != null && !frame.isBlocked()) {
						minimapGrid[x][y] = 1;
					}
				}
			}
		}
		ResourceEntry[] links = mapData.getEntries();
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
						Gfx.drawText(s, n, 1 + n2 - (GameCanvas.fontHeight + 2) * i, 1, 3551178, 2000);
						Gfx.drawText(s, n - 1, n2 - (GameCanvas.fontHeight + 2) * i, 1, 16777215, 2000);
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
		panelW = 0;
		panelH = 0;
		bannerFrames = 0;
		bannerShown = true;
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
					reader.writeUnsignedByte(GameMenuPanel.skills[i].tier);
					reader.writeUnsignedByte(GameMenuPanel.skills[i].element);
					reader.writeUTF(GameMenuPanel.skills[i].name);
					reader.writeUTF(GameMenuPanel.skills[i].extra);
					reader.writeUTF(GameMenuPanel.skills[i].description);
					reader.writeInt(GameMenuPanel.skills[i].damage);
					reader.writeInt(GameMenuPanel.skills[i].duration);
					reader.writeUnsignedByte(GameMenuPanel.skills[i].slot);
					reader.writeUnsignedByte(GameMenuPanel.skills[i].count);
					reader.writeUnsignedByte(GameMenuPanel.skills[i].quality);
					reader.writeUnsignedByte(GameMenuPanel.skills[i].priority);
					reader.writeInt(GameMenuPanel.skills[i].cooldown);
					reader.writeInt(GameMenuPanel.skills[i].price);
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
			reader.writeBoolean(specialFlag);
			reader.writeInt(Enemy.spawnCount);
			reader.writeInt(Enemy.killCount);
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
		enterStage(0);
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
			recordDataStream.writeInt(Item2.goldTotal);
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
			Item2.goldTotal = recordDataStream.readInt();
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
			writeHeroState.writeUnsignedByte(player.facing);
			writeHeroState.writeBoolean(player.dead);
			final RecordDataStream dataStream = writeHeroState;
			try {
				dataStream.writeUTF(player.name);
				dataStream.writeShort(player.level);
				dataStream.writeInt(player.experience);
				dataStream.writeInt(player.getRank());
				dataStream.writeInt(player.gold);
				dataStream.writeInt(player.hp);
				dataStream.writeShort(player.strength);
				dataStream.writeShort(player.mp);
				dataStream.writeShort(((Enemy)player).agility);
				dataStream.writeShort(player.attack);
				dataStream.writeShort(player.defense);
				dataStream.writeShort(player.speed);
				dataStream.writeShort(player.magic);
				dataStream.writeShort(player.resist);
				dataStream.writeShort(player.luck);
				dataStream.writeShort(((Enemy)player).crit);
				dataStream.writeShort(player.evade);
				dataStream.writeInt(player.equipFlags);
				dataStream.writeInt(player.statusFlags);
				dataStream.writeShort(Enemy.baseBonus);
				dataStream.writeShort(player.extraRes);
				dataStream.writeShort(Enemy.strengthBonus);
				dataStream.writeShort(Enemy.defenseBonus);
				dataStream.writeShort(Enemy.speedBonus);
				dataStream.writeShort(Enemy.magicBonus);
				dataStream.writeBoolean(player.boss);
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
					stream.writeUnsignedByte(chestInfo.conditionCount);
					stream.writeUnsignedByte(chestInfo.rewardCount);
					stream.writeUnsignedByte(chestInfo.category);
					stream.writeUnsignedByte(chestInfo.status);
					stream.writeUTF(chestInfo.title);
					stream.writeUTF(chestInfo.giverName);
					stream.writeUTF(chestInfo.description);
					stream.writeUTF(chestInfo.targetName);
					stream.writeUTF(chestInfo.completeText);
					stream.writeBoolean(chestInfo.finished);
					stream.writeUnsignedByte(chestInfo.stepIndex);
					stream.writeUnsignedByte(chestInfo.progress);
					stream.writeUnsignedByte(chestInfo.goal);
					if (chestInfo.conditionCount > 0) {
						for (int l = 0; l < chestInfo.conditionCount; ++l) {
							stream.writeUnsignedByte(chestInfo.conditionTypes[l]);
							stream.writeUnsignedByte(chestInfo.conditionIds[l]);
							stream.writeUnsignedByte(chestInfo.conditionAmounts[l]);
							stream.writeUTF(chestInfo.conditionNames[l]);
						}
					}
					if (chestInfo.rewardCount > 0) {
						for (int n3 = 0; n3 < chestInfo.rewardCount; ++n3) {
							stream.writeUnsignedByte(chestInfo.rewardTypes[n3]);
							stream.writeUnsignedByte(chestInfo.rewardIds[n3]);
							stream.writeUnsignedByte(chestInfo.rewardAmounts[n3]);
							stream.writeUTF(chestInfo.rewardNames[n3]);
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
			if (GameCanvas.mapScene.battleHost == null) {
				writeHeroState.writeUnsignedByte(0);
				return;
			}
			writeHeroState.writeUnsignedByte(1);
			final MonsterData battleHost = GameCanvas.mapScene.battleHost;
			final RecordDataStream dataStream2 = writeHeroState;
			final MonsterData monsterData = battleHost;
			try {
				dataStream2.writeInt(monsterData.level);
				dataStream2.writeInt(monsterData.price);
				dataStream2.writeInt(monsterData.rarity);
				dataStream2.writeUnsignedByte(monsterData.action);
				dataStream2.writeInt(monsterData.maxHp);
				dataStream2.writeInt(monsterData.maxAttack);
				dataStream2.writeInt(monsterData.maxDefense);
				dataStream2.writeInt(monsterData.maxSpeed);
				dataStream2.writeUnsignedByte(monsterData.tier);
				dataStream2.writeUnsignedByte(monsterData.sizeX);
				dataStream2.writeUnsignedByte(monsterData.sizeY);
				dataStream2.writeUnsignedByte(monsterData.monsterId);
				dataStream2.writeInt(monsterData.effectNames.length);
				for (int n9 = 0; n9 < monsterData.effectNames.length; ++n9) {
					dataStream2.writeUTF(monsterData.effectNames[n9]);
				}
				dataStream2.writeInt(monsterData.descriptions.length);
				for (int n10 = 0; n10 < monsterData.descriptions.length; ++n10) {
					dataStream2.writeUTF(monsterData.descriptions[n10]);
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
			player.setRank(recordDataStream.readInt());
			player.gold = recordDataStream.readInt();
			player.hp = recordDataStream.readInt();
			player.strength = recordDataStream.readShort();
			player.mp = recordDataStream.readShort();
			((Enemy)player).agility = recordDataStream.readShort();
			player.attack = recordDataStream.readShort();
			player.defense = recordDataStream.readShort();
			player.speed = recordDataStream.readShort();
			player.magic = recordDataStream.readShort();
			player.resist = recordDataStream.readShort();
			player.luck = recordDataStream.readShort();
			((Enemy)player).crit = recordDataStream.readShort();
			player.evade = recordDataStream.readShort();
			player.equipFlags = recordDataStream.readInt();
			player.statusFlags = recordDataStream.readInt();
			Enemy.baseBonus = recordDataStream.readShort();
			player.extraRes = recordDataStream.readShort();
			Enemy.strengthBonus = recordDataStream.readShort();
			Enemy.defenseBonus = recordDataStream.readShort();
			Enemy.speedBonus = recordDataStream.readShort();
			Enemy.magicBonus = recordDataStream.readShort();
			player.boss = recordDataStream.readBoolean();
		} catch (Exception e) {
			return;
		}

	}

	public final void createHero(final boolean b) {
		final Enemy player = new Enemy(this);
		player.frameWidth = 8;
		player.frameHeight = 16;
		player.maxHealth = 100;
		player.maxMana = 100;
		if (GameScreen.difficulty == 0) {
			player.sprite = Gfx.loadSprite("/actor1.sprite", "/actor1.png");
			if (!b) {
				player.setWeapon(Gfx.loadSpriteFrames("/sword.sprite", "sword0_0", false));
			}
			player.setEffect(Gfx.loadSpriteFrames("/effect1.sprite", "effect1", false));
		}
		else if (GameScreen.difficulty == 1) {
			player.sprite = Gfx.loadSprite("/actor2.sprite", "/actor2.png");
			if (!b) {
				player.setWeapon(Gfx.loadSpriteFrames("/sword1.sprite", "sword1_0", false));
			}
			player.setEffect(Gfx.loadSpriteFrames("/effect2.sprite", "effect2", false));
		}
		player.setAppearance(GameScreen.difficulty);
		this.displayHp = player.hp;
		this.displayShield = player.mp;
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
					recordDataStream.writeShort(enemy.index);
					recordDataStream.writeUnsignedByte(enemy.facing);
					recordDataStream.writeShort(enemy.homeX);
					recordDataStream.writeShort(enemy.homeY);
					recordDataStream.writeUnsignedByte(enemy.sprite.getFrameIndex());
					recordDataStream.writeUnsignedByte(enemy.colorIndex);
					recordDataStream.writeUnsignedByte(enemy.group);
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
}
