package unnamed;
import java.util.Vector;

public final class GameScreen extends Scene implements Listener {
	public static byte difficulty = (byte) 0;
	public static byte mode;
	public MonsterData battleHost;
	public static TileMap2 mapData;

	private static byte cachedLevel;
	private static short cameraX;
	private static MotionController activeObject;
	private static Actor activeHero;
	private static MotionController[] effectSprites;
	public static Enemy player;
	public static Vector npcList = new Vector();
	private static Vector actorsAlive = new Vector();
	private static Vector effectList = new Vector();
	private static Vector npcList2 = new Vector();
	private static Vector itemList = new Vector();
	private static byte inputMode;
	private static Actor activeDialog;
	private static Actor nextHandler;
	public static Actor activeHolder;

	private static String cachedString;
	private static short boxId;
	public static boolean copyMode;
	private static boolean autoAdvance = true;
	private static Vector messageLog;
	private static String currentMap;
	private static boolean paused;
	private static short areaOffsetX;
	private static Vector announcements;
	private Actor focusTarget;
	public boolean savedCopyMode;
	private boolean cancelFlag;
	private static Vector floatingTexts;
	private static byte[] scriptIndexes;
	private static int mapGrid[][];
	public static Object[][] buffPairs;
	public static boolean[] buffActive;
	private static MotionController lastBlockingSprite;
	public static MapCharacter currentDialog;
	private static short lastTouchX;
	private static boolean bossDefeated;
	private static String cachedGuildName;
	private static boolean staggered;
	public static Vector chestList;
	private static short direction;
	private static int cursorIndex;
	private Actor menuTarget;
	private boolean alerted;
	private static boolean bossActive;
	private static boolean enraged;
	private boolean blocked;
	private int idleIndex;
	private static Sprite annSprite;
	private byte[][] minimapGrid;
	private short heroGridX, heroGridY;
	private byte savedCellValue;
	private boolean stateMachineActive;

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
					if ((effectId = effect.spriteId) != 0) {
						if (player.spriteActor == null) {
							player.setSprite(Gfx.loadSprite(String.valueOf(String.valueOf(new StringBuffer().append(Effect.effectNames[6]).append(".sprite"))),String.valueOf(String.valueOf(new StringBuffer().append(Effect.effectNames[6]).append(".png")))));
						}
						player.spriteActor.setAction(effectId - 1);
						player.effectVisible=true;
					}
					buffActive[i] = true;
					skillData.cooldown = skillData.price;
					effect.remaining = effect.duration;
					for (int i2 = 0; i2 < effect.ops.length; ++i2) {
						int factor = 0;
						switch (effect.ops[i2][0]) {
							case 2: {
								if (effect.ops[i2][1] == 1) {
									player.heal(player.maxHp * effect.ops[i2][2] / 100);
									break;
								}
								player.heal(player.maxHp * effect.ops[i2][2]);
								break;
							}
							case 3: {
								if (effect.ops[i2][1] == 1) {
									factor = player.getAttack() * effect.ops[i2][2] / 100;
								} else {
									factor = effect.ops[i2][2];
								}
								player.statBoostA += factor;
								effect.hpDelta = (short) factor;
								break;
							}
							case 4: {
								if (effect.ops[i2][1] == 1) {
									factor = player.defense * effect.ops[i2][2] / 100;
								} else {
									factor = effect.ops[i2][2];
								}
								player.statBoostB += factor;
								effect.mpDelta = (short) factor;
								break;
							}
							case 5: {
								if (effect.ops[i2][1] == 1) {
									factor = player.getSpeed() * effect.ops[i2][2] / 100;
								} else {
									factor = effect.ops[i2][2];
								}
								player.statBoostC += factor;
								effect.rageDelta = (short) factor;
								break;
							}
							case 10: {
								effect.stunFlag = 1;
								player.stoppedFlag=effect.stunFlag;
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
		if (sd.slot == 2 && sd.element > 0) {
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
						boxId = touchedObject.boxId;
						System.out.println(new StringBuffer().append(String.valueOf(String.valueOf(new StringBuffer().append("----------------     ").append(boxId)))).toString());
						nextHandler.runLabel("main");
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
						S.lastTouchX = programSprite.boxId;
						String script = "touch";
						MapCharacter S2 = programSprite;
						if (programSprite.dialogSprite == null) {
							if (S2.label != null && !S2.label.equals("")) {
								Actor s = Gfx.loadScript(S2.label, S2.screen);
								S2.dialogSprite = s;
							}
						}
						boolean started = false;
						if (S2.dialogSprite != null) {
							S2.dialogSprite.runLabel(script);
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
		switch (p.moveDir) {
			case 0: {
				ft[0] = p.posX;
				ft[1] = p.posY - p.reachY;
				break;
			}
			case 1: {
				ft[0] = p.posX;
				ft[1] = p.posY + p.reachY;
				break;
			}
			case 2: {
				ft[0] = p.posX - p.reachX;
				ft[1] = p.posY;
				break;
			}
			case 3: {
				ft[0] = p.posX + p.reachX;
				ft[1] = p.posY;
				break;
			}
		}
		return ft;
	}

	public final void moveActor(final MapCharacter mover, final int dx, final int dy) {
		byte content = mover.kind;
		short posX = mover.posX;
		short posY = mover.posY;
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
				final int distAheadX = stepDistance + collX;
				final int rightEdge = posX + ((horizontalDirection != 0) ? (-distAheadX) : distAheadX);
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
					mover.blockedDir = -1;
					break;
				}

				if (content == 5 && ((Enemy) mover).phase == 3 && ((Enemy) mover).facing == 1) {
					if (isInsideBounds(rightEdge, collY)) {
						mover.moving = false;
					} else if (isInsideBounds(rightEdge, posY)) {
						mover.moving = false;
					}
					if (!mover.moving) {
						mover.blockedDir = -1;
						break;
					}
				} else {
					boolean upperBlocked = true;
					boolean lowerBlocked = true;
					if (!checkTileCollision(rightEdge, collY - mover.reachY)) {
						mover.moving = false;
						upperBlocked = false;
					}
					if (!checkTileCollision(rightEdge, posY + mover.reachY)) {
						mover.moving = false;
						lowerBlocked = false;
					}
					if (checkTileCollision(rightEdge, posY - height / 2)) {
						mover.moving = true;
					} else {
						mover.moving = false;
					}
					if (!mover.moving) {
						if (upperBlocked) {
							mover.blockedDir = 0;
							break;
						} else if (lowerBlocked) {
							mover.blockedDir = 1;
							break;
						} else {
							mover.blockedDir = -1;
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
					mover.blockedDir = -1;
					break;
				}

				if (content == 5 && ((Enemy) mover).phase == 3 && ((Enemy) mover).facing == 1) {
					if (isInsideBounds(posX - collX,
							posY + ((verticalDirection != 0) ? (-stepDistance - height) : stepDistance))) {
						mover.moving = false;
					} else if (isInsideBounds(posX + collX - 1,
							posY + ((verticalDirection != 0) ? (-stepDistance - height) : stepDistance))) {
						mover.moving = false;
					}
					if (!mover.moving) {
						mover.blockedDir = -1;
						break;
					}
				} else {
					boolean leftBlocked = true;
					boolean rightBlocked = true;
					if (!checkTileCollision(posX - collX - mover.reachX,
							posY + ((verticalDirection != 0) ? (-stepDistance - height) : stepDistance))) {
						mover.moving = false;
						leftBlocked = false;
					}
					if (!checkTileCollision(posX + collX + mover.reachX,
							posY + ((verticalDirection != 0) ? (-stepDistance - height) : stepDistance))) {
						mover.moving = false;
						rightBlocked = false;
					}
					if (checkTileCollision(posX, posY + ((verticalDirection != 0) ? (-stepDistance - height) : stepDistance))) {
						mover.moving = true;
					} else {
						mover.moving = false;
					}
					if (!mover.moving) {
						if (leftBlocked) {
							mover.blockedDir = 2;
							break;
						} else if (rightBlocked) {
							mover.blockedDir = 3;
							break;
						} else {
							mover.blockedDir = -1;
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
		if (mover.kind == 3 && mover.actionState != 2 && mover.actionState != 3) {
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
			activeDialog.runLabel(cachedString);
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
					if (!cachedGuildName.equals(name) || activeDialog == null) {
						activeDialog = Gfx.loadScript(name, this);
						cachedGuildName = name;
					}
					if (activeDialog != null) {
						inputMode = 0;
						activeDialog.runLabel((String) messageLog.elementAt(i + 3));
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
				if (s.stateMachineActive) {
					s.updateStateMachine();
					return;
				}
				if (GameScreen.player.hp <= 0 || GameScreen.player.actionState == 3 || GameScreen.player.actionState == 7
						|| GameScreen.player.actionState == 4 || currentDialog != null)
					return;
				if (s.battleHost != null && s.battleHost.visible2) {
					final MonsterData mon;
					if ((mon = s.battleHost).finished) {
						if (mon.action == 0) {
							if (BitFlags.testAndClear(131136)) {
								mon.barValues = new int[3];
								mon.barDelays = new int[3];
								mon.barSteps = new int[3];
								for (int i = 0; i < mon.barValues.length; ++i) {
									mon.barValues[i] = GameCanvas.width;
									mon.barDelays[i] = i * 5;
									mon.barSteps[i] = 5;
								}
								mon.maxRage = mon.maxXp * 10 / 10 * Item2.baseRate;
								mon.maxMp = mon.maxXp * 10 / 500 * Item2.unitFactor;
								mon.maxMp = Math.min(10000, mon.maxMp);
								final String[] parts = GameUtils.splitString(mon.descriptions[mon.slotIndex], ',');
								final int itemId = Integer.parseInt(parts[GameUtils.randomBelow(100) * parts.length / 100]);
								if (Item2.getFullMessage(2) == null) {
									mon.widget = new Item2();
									mon.widget.loadChest(itemId);
									Item2.addToBag(mon.widget);
								} else {
									GameCanvas.showDialogTip("\u9053\u5177\u80cc\u5305\u5df2\u6ee1", 2000, 200);
								}
								GameScreen.player.setRage(mon.maxRage);
								Item2.addCoins(mon.maxMp);
								mon.action = 1;
								mon.finished = false;
								break;
							}
						} else if (mon.action == 1 && BitFlags.testAndClear(131136)) {
							mon.visible2 = false;
							final byte id = mon.slotIndex;
							final MonsterData mon2 = mon;
							final byte b = id;
							for (int size = GameScreen.chestList.size(), j = 0; j < size; ++j) {
								final InfoEntry css;
								if ((css = (InfoEntry) GameScreen.chestList.elementAt(j)).remaining != -1) {
									if (mon2.monsterId == css.targetId) {
										if (b >= css.remaining) {
											css.done = true;
											css.remaining = -1;
											applyInfoEntry(css);
										}
									}
								}
							}
							final MonsterData mon3 = mon;
							mon.panelImage = null;
							mon3.animator = null;
							mon.canvas.image = null;
							if (GameScreen.activeHolder != null) {
								GameScreen.activeHolder.active = true;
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
								s.focusTarget.active = true;
								s.focusTarget = null;
							}
							s.announcements = null;
							GameScreen.annSprite = null;
							GameScreen.copyMode = s.savedCopyMode;
						}
						break;
					}

					if (s.cancelFlag && s.announcements.size() == 0) {
						if (s.focusTarget != null) {
							s.focusTarget.active = true;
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
						if (s.autoAdvance && !GameScreen.player.isStopped) {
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
					if (!s.autoAdvance || GameScreen.player.isStopped)
						return;
					if (GameScreen.player.actionState == 2) {
						GameScreen.player.slot = (byte) GameScreen.player.skills.getSelected();
					} else {
						GameScreen.player.slot = 0;
					}
					GameScreen.player.actionState = 2;
				} else if (BitFlags.isSet(32800)) {
					GameScreen.player.moveDir = 2;
					GameScreen.player.actionState = 1;
					s.processPendingAction();
					s.pickUpNearbyItems(false);
				} else if (BitFlags.isSet(65664)) {
					GameScreen.player.moveDir = 3;
					GameScreen.player.actionState = 1;
					s.processPendingAction();
					s.pickUpNearbyItems(false);
				} else if (BitFlags.isSet(8200)) {
					GameScreen.player.moveDir = 0;
					GameScreen.player.actionState = 1;
					s.processPendingAction();
					s.pickUpNearbyItems(false);
				} else if (BitFlags.isSet(16896)) {
					GameScreen.player.moveDir = 1;
					GameScreen.player.actionState = 1;
					s.processPendingAction();
					s.pickUpNearbyItems(false);
				} else {
					BitFlags.bits = 0;
					GameScreen.player.resumeIdle(false);
				}
				// mark the hero's cell on the minimap and restore the one it left
				if (s.minimapGrid != null) {
					final short newGX = (short) (GameScreen.player.posX / 16);
					final short newGY = (short) (GameScreen.player.posY / 16);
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
}
