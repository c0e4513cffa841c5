package unnamed;
import java.util.Vector;

public final class GameScreen extends Scene implements Listener {
	public static byte difficulty = 0;
	public static byte mode;

	public MonsterData battleHost;

	public static TileMap2 mapData;
	private static byte mapId;
	private static short cameraMinX;
	private static short cameraMinY;
	private static Actor savedActor;
	public static Enemy player;
	public static Vector npcList = new Vector<>();
	private static Vector actorsAlive = new Vector<>();
	private static Vector enemyList = new Vector<>();
	private static Vector effectList = new Vector<>();
	private static Vector effects = new Vector<>();
	private static Vector mapObjects = new Vector<>();
	private static Vector itemList = new Vector<>();
	private static Actor queuedActor;
	private static Actor nextHandler;
	public static Actor activeHolder;
	public static boolean copyMode;
	private static boolean canAttack = true;
	private static Vector messageLog;
	private static short boundsLeft;
	private static short boundsTop;
	private static short boundsRight;
	private static short boundsBottom;
	private static boolean paused;
	private static short areaOffsetY;
	private static short areaOffsetX;
	private static short areaMaxY;
	private static short areaMaxX;
	private static Vector floatingTexts;
	private static boolean effectsDirty;
	private static boolean isAuto;
	public static Vector chestList;
	public static boolean active;
	private static short cameraLock;
	private static byte[] fireData;
	private static int cursorIndex;
	private static byte fireIndex;
	private boolean alerted;
	private static boolean bossActive;
	private static byte maxWaves;
	private static byte bossAiLevel;
	private boolean touchPad;
	private static Enemy lastBoss;
	private short arrowY;
	private short arrowX;
	private short arrowTimer;
	private boolean alarmed;

	@Override
	public final void onEvent(Actor actor, String command) {
		System.out.println(">>>mapDraw callApi:" + command);

		if (command.startsWith("3_")) {
			runScriptCommand(actor, command);
			return;
		}
		
		else if (command.equals("changePlayerAction")) {
			int action = actor.readInt();
			player.actionCode = (byte)(action<<3);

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

				j.posX = (short)x;
				j.posY = (short)y;

				addSprite(j);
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
			boundsBottom = (short)(mapData.getViewY() + GameCanvas.height);
			boundsRight = (short)(mapData.getViewX() + GameCanvas.width);
			boundsTop = (short)mapData.getViewY();
			boundsLeft = (short)mapData.getViewX();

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

			character.shadowSprite = Gfx.loadSprite(sprite, frame);

			return;
		}
		else if (command.equals("bossCartoon")) {
			int cartoon = actor.readInt();

			int id = actor.readInt();
			Enemy b1 = (Enemy)findById(id, enemyList);

			if (b1 != null) {
				b1.cartoon = (byte)cartoon;
				b1.aiState = 0;
				actor.pending =false;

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
			player.setLevel(level);

			return;
		}
		else if (command.equals("clearEnemy")) {
			int group = actor.readInt();

			int size = enemyList.size();

			for (int i = size-1; i >= 0; --i) {
				Enemy b1 = (Enemy)enemyList.elementAt(i);

				if (b1.group == group)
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
			lastBoss = null;

			return;
		}

		else if (command.equals("setBossState")) {
			int cartoon = actor.readInt();
			int aiState = actor.readInt();

			int id = actor.readInt();
			Enemy b1 = (Enemy)findById(id, enemyList);

			b1.aiState = (byte)aiState;
			b1.cartoon = (byte)cartoon;

			return;
		}

		else if (command.equals("setRunBoss")) {
			bossActive = actor.readBoolean();

			return;
		}
		
		else if (command.equals("playerChange")) {
			boolean change = actor.readBoolean();

			if (change == false) {
				Gfx.releaseFrame(player.sprite.frame);

				player.sprite.frame = 0x51;

				int action = player.sprite.getFrame();
				player.setAction(8);
				player.setSprite(Gfx.loadSprite("/sword.sprite", "sword2_0", false));
				player.setAction(action);
			}
			else
				player.sprite.frame = 0;

			return;
		}
		
		else if (command.equals("setHintSite")) {
			arrowX = (short)((actor.readInt() << 4) + 8);
			arrowY = (short)((actor.readInt() << 4) + 8);

			alarmed = true;
			arrowTimer = 20;

			return;
		}
		else if (command.equals("addMission")) {
			String note = actor.readString();
			String hint = actor.readString();
			String detail = actor.readString();
			String title = actor.readString();

			int id = actor.readInt();
			InfoEntry entry = findMission(id);
			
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
			actor.setBooleanResult(isMissionOver(id));

			return;
		}
		else if (command.equals("setMissionFinish")) {
			boolean done = actor.readBoolean();

			int id = actor.readInt();
			InfoEntry entry = findMission(id);

			if (entry == null)
				System.out.println("任务已删除  " + id);
			else
				entry.done = done;

			return;
		}
		else if (command.equals("setMissionLabel")) {
			String script = actor.readString();
			String labels = actor.readString();

			int id = actor.readInt();
			InfoEntry entry = findMission(id);

			if (entry == null)
				System.out.println("任务已删除  " + id);
			else {
				entry.done = false;

				String[] splitString = GameUtils.splitString(labels, '|');

				if (!"#".equals(splitString[0]))
					entry.title = splitString[0];

				if (!"#".equals(splitString[1]))
					entry.detail = splitString[1];

				if (!"#".equals(splitString[2]))
					entry.hint = splitString[2];

				if (!"#".equals(splitString[3]))
					entry.note = splitString[3];

				entry.goal = 0;
				entry.progress = 0;

				entry.targetEnemies = null;
				entry.targetProps = null;
				entry.targetArms = null;
				entry.targetNpcs = null;

				entry.rewards = null;
				entry.rewardItems = null;

				// '#' is followed by a one-digit count and that many six-digit entries, '@' by a single six-digit entry
				for (int i = 0; i < script.length(); ++i) {
					if (script.charAt(i) == '#') {
						int k = Integer.parseInt(script.substring(i+1, i+2));

						for (int j = 0; j < k; ++j) {
							int kind = Integer.parseInt(script.substring(i+2+j*6, i+5+j*6));
							int target = Integer.parseInt(script.substring(i+5+j*6, i+8+j*6));

							addEnemyTarget(entry, (byte)kind, target);
						}
					}
					else if (script.charAt(i) == '@') {
						int kind = Integer.parseInt(script.substring(i+1, i+4));
						int target = Integer.parseInt(script.substring(i+4, i+7));

						addPropTarget(entry, kind, target);
					}
				}
			}
			return;
		}
		else if (command.equals("addMissionEnemy")) {
			int count = actor.readInt();
			int type = actor.readInt();

			int id = actor.readInt();
			InfoEntry entry = findMission(id);

			if (entry != null)
				addEnemyTarget(entry, (byte)type, count);

			return;
		}
		else if (command.equals("addMissionProp")) {
			int count = actor.readInt();
			int id2 = actor.readInt();

			int id = actor.readInt();
			InfoEntry entry = findMission(id);
			
			if (entry != null)
				addPropTarget(entry, id2, count);

			return;
		}
		else if (command.equals("addMissionArmEnemy")) { 
			int enemy = actor.readInt();

			int id = actor.readInt();
			InfoEntry entry = findMission(id);
			
			if (entry != null)
				entry.armEnemy = (byte)enemy;

			return;
		}
		else if (command.equals("addMissionEvaluate")) {
			int evalA = actor.readInt();
			int evalB = actor.readInt();

			int id = actor.readInt();
			InfoEntry entry = findMission(id);

			if (entry != null) {
				entry.evalA = (byte)evalA;
				entry.evalB = (byte)evalB;
			}
			return;
		}
		else if (command.equals("getMissionName")) {
			int id = actor.readInt();
			InfoEntry entry = findMission(id);
			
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
			InfoEntry entry = findMission(id);
			
			if (entry != null)
				entry.script = script;

			return;
		}
		else if (command.equals("setMissionNpc")) {
			int id2 = actor.readInt();

			int id = actor.readInt();
			InfoEntry entry = findMission(id);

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
			player.attribute += (short)attribute;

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
			actor.setBooleanResult(GameMenuPanel.soundEnabled);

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
				npc.spotted = true;

				npc.setHome(homeX, homeY);

				npc.lookRange = 40;
				npc.idleAction = (byte)action;

				actor.pending = false;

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
					npc.layoutFixed = true;
					npc.layoutX = (short)layout;
				}
			}
			else {
				Enemy e = (Enemy)player;
				e.layoutFixed = true;
				e.layoutX = (short)layout;
			}
	
			return;
		}
		else if (command.equals("resetNpcLayout")) {
			int npcId = actor.readInt();

			if (npcId != 0) {
				MapCharacter npc = (MapCharacter)findById(npcId, npcList);

				if (npc != null)
					npc.layoutFixed = false;
			}
			else {
				Enemy e = (Enemy)player;
				e.layoutFixed = false;
			}
	
			return;
		}
		else if (command.equals("setNpcCollision")) {
			int y = actor.readInt();
			int x = actor.readInt();
			int id = actor.readInt();
			
			MapCharacter npc = (MapCharacter)findById(id, npcList);

			if (npc != null) {
				npc.blockX = (short)x;
				npc.blockY = (short)y;
			}

			return;
		}
		else if (command.equals("setMultiple")) {
			Enemy.multiple = (byte)actor.readInt();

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
}
