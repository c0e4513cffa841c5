package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Scene implements Listener
 {	
	public static byte roleType = 0;
	public static byte stageIndex;
	public MonsterData copyResult;
	public static Stage stage;
	private static byte phase;
	private static short cameraMinX;
	private static short cameraMinY;
	private static MotionController activeObject;
	public static Enemy player;
	public static Vector npcList = new Vector();
	private static Vector effects = new Vector();
	private static Vector itemList = new Vector();
	private static Vector mapObjects = new Vector();
	private static Vector pendingList = new Vector();
	private static Actor activeDialog;
	private static Actor nextHandler;
	public static Actor waitingActor;
	public static boolean inCopyView;
	public static boolean demoMode;
	private Actor focusTarget;
	public static Effect currentEffect;
	private static MotionController lastBlockingSprite;
	private static boolean spawnEnabled;
	private static boolean effectsDirty;
	private static DataTable npcDatabase;
	private static String messageText;
	private static boolean defenseFlag;
	private boolean blocked;
	private boolean isMoving;
	private static boolean effectActive;
	private static Sprite effectSprite;
	private static int effectTick;
	private static int effectLength;
	private static int effectX;
	private static int effectY;
	private boolean worldMapOpen;
	
	private short[] menuX = { 
		144, 129, 102, 44, 55, 84, 
		100, 42, 126, 99, 95, 75,
		51, 58, 70, 164, 197, 189
	};
	private short[] menuY = { 
		229, 229, 232, 167, 196, 179, 
		189, 215, 183, 122, 138, 142, 
		77, 66, 52, 96, 125, 143
	};
	private static byte[][] extraTable;
	private String[] menuLabels;
	private short menuCursor;
	private short menuChoice;
	private byte menuZoom = 1;
	private Actor screenHandler;
	private String infoText;
	private short menuMode;
	private Image menuBackdrop;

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
					obj.driver = Gfx.loadSprite(args[0], args[1]);
					obj.driver.setAnimation(layer);

					if (propCount >> 24 == 1) {
						obj.useRange = true;
						obj.range = 0;
					}

					obj.direction = 6;
					registerResource(obj.driver.resource);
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
					item.flags = Item.BOX_TYPE;
					item.sprite = Gfx.loadSprite(Item.spritePaths[layer],
							Item.pngPaths[layer]);
					item.payload = new byte[args.length];
					for (int j = 0; j < args.length; ++j) {
						item.payload[j] = (byte) Integer.parseInt(args[j]);
					}
					item.type = 1000;
				} else {
					item.flags = Item.EXTRA_TYPE; // 额外objType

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
					item.type = ((short) Integer.parseInt(args[7]));
					Integer.parseInt(args[8]);
					args = rawFields;
				}

				item.setPosition(x, y);

				short bounds[] = item.sprite.getBounds();
				item.width = bounds[2];
				item.height = bounds[3];
				item.setState(0);
				// the item only appears with a chance of type out of 1000
				if (item.type >= GameUtils.randomBelow(1000)) {
					addMonsterEntity(item);
				}

				break;
			}

			case 4: {
				this.spawnObjectAt(x, y);
				break;
			}

			case 2: {
				if (!spawnEnabled) {
					return true;
				}
				int tileX = x / 16;
				int tileY = y / 16;
				Enemy ms = new Enemy(this);
				ms.load(Integer.parseInt(args[GameUtils.randomBelow(args.length)]));

				ms.homeX = (short) ((tileX << 4) + 8);
				ms.homeY = (short) (tileY + 1 << 4);
				ms.setPosition(ms.homeX, ms.homeY);
				ms.setSize(4, 4);
				ms.speed = 1;
				ms.facing = 6;
				ms.setSprite(Gfx.loadSprite("/cxdh.sprite", "/cxdh.png"));
				ms.active = true;
				addPlayerEntity(ms);
				break;
			}
		}

		return true;
	}

	private void handleEvent(Actor actor, String handler) {
		if (handler.equals("3_alwaysMove")) {
				actor.readBool();
				return;
		}
		if (handler.equals("3_setShort")) {
			int key = actor.readInt();
			int b = actor.readInt();
			setVariable((short) key, 2, (short) b);
			return;
		}
		if (handler.equals("3_toWorldMap")) {
			this.screenHandler = Gfx.loadActor(actor.readString(), this);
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
			GameMenuPanel.cursorPos[0] = menuX[this.menuCursor];
			GameMenuPanel.cursorPos[1] = menuY[this.menuCursor];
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
				this.menuBackdrop= null;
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
			this.copyResult = new MonsterData(this, copyId);
			return;
		}
		if (handler.equals("3_toCopyView")) {
			if (this.copyResult!=null) {
				player.halt(true);
				currentEffect = null;
				player.target = null;
				inCopyView  = true;
				this.copyResult.maxAttack *= this.copyResult.level;
				this.copyResult.maxDefense *= this.copyResult.price;
				this.copyResult.maxSpeed *= this.copyResult.rarity;
				this.copyResult.maxHp /= 10;
				this.copyResult.maxXp = this.copyResult.maxAttack+
								this.copyResult.maxDefense-this.copyResult.maxSpeed+
								this.copyResult.maxHp;
				if(this.copyResult.maxXp<0) {
					this.copyResult.maxXp = 0;
				}
				// pick the highest rank whose threshold the score reaches
				for (byte ii = (byte) (this.copyResult.effectNames.length - 1); ii >= 0; --ii) {
                    if (this.copyResult.maxXp >= Integer.parseInt(this.copyResult.effectNames[ii])) {
                         this.copyResult.slotIndex  = ii;
                        break;
                    }
                }
				this.copyResult.animator = Gfx.loadSprite("/ui/pjtx.sprite", "/ui/pjtx.png");
				GameMenuPanel.checkArchive(4, this.copyResult.maxXp);
				this.copyResult.visible2 = true;
			}
			waitingActor = actor;
			actor.running  = false;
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
			GameCanvas.showNoteSkill();
			return;
		}
		if (handler.equals("3_toStrengThen")) {
			int w = actor.readInt();
			GameCanvas.showNoteIndex(w);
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
			Item2.addGold(w);
			return;
		}
		if (handler.equals("3_getFighting")) {
			actor.setResult(player.getCombatPower());
			return;
		}
		if (handler.equals("3_getExMissionId")) {
			actor.setResult(getMission(1).id);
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
			actor.setResult(roleType);
			return;
		}
		if (handler.equals("3_getPropEquipType")) {
			actor.setResult(Item2.getEquipLevel(1));
			return;
		}
		
		if (handler.equals("3_setDrawMap")) {
			GameMenuPanel.redrawPending = actor.readBool();
			return;
		}
		if (handler.equals("3_openArchives")) {
			GameMenuPanel.archiveEnabled  = actor.readBool();
			return;
		}
		if (handler.equals("3_setArchives")) {
			int w = actor.readInt();
			GameMenuPanel.completeArchive(w);
			return;
		}
		if (handler.equals("3_addSkillNum")) {
			int w = actor.readInt();
			Enemy.skillPoints += w;
			return;
		}
		if (handler.equals("3_setDemo")) {
			demoMode = actor.readBool();
			return;
		}
		
		if (handler.equals("3_drawEffect")) {
			effectLength = actor.readInt();
			effectTick = 0;
			effectY = actor.readInt();
			effectX = actor.readInt();
			int key = actor.readInt();
			String left = actor.readString();
			String right = actor.readString();
			effectActive = true;
			effectSprite = Gfx.loadSprite(right,left);
			effectSprite.setAnimation(key);
			 
			waitingActor = actor;
			actor.running  = false;
			return;
		}

	}
}
