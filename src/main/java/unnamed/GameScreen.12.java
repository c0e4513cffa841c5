package unnamed;
import java.util.Random;
import java.util.Vector;

public final class GameScreen extends BaseScreen implements Updatable {

	public static byte difficulty = 0;
	public static byte mode;
	public Camera battleHost;

	public static Hero mapData;

	private static byte cachedLevel;
	private static short cameraMinX;
	private static short cameraMinY;
	private static Block activeHero;
	public static Character player;
	public static Vector npcList = new Vector();
	private static Vector actorsAlive = new Vector();
	private static Vector itemList = new Vector();
	private static Block activeDialog;
	private static String lastMessage;
	private static boolean autoAdvance = true;
	private static String currentMap;
	private static short boundsLeft;
	private static short boundsBottom;
	private static boolean paused;
	private static short areaOffsetX;
	private boolean cancelFlag;
	public static Object[][] buffPairs;
	public static boolean[] buffActive;
	public static Vector chestList;
	public static short[][] missionNpcs;
	private static int frame;
	private boolean alerted;
	private static boolean bossActive;
	private static boolean enraged;
	private boolean blocked;
	public static byte[] actionTypes;
	public static byte[] actionParams;
	private static DataStream reader;
	public static String[] recordTitles;
	private static short[][] particlePos;
	private static byte[] particleVel;
	private static short[] particleLife;
	private static byte spawnBase;
	private static Random randomSource;
	private static byte[][] extraTable;
	private short menuCursor;
	private short menuChoice;
	private short idleTicks;
	private byte menuZoom = 1;
	private Block screenHandler;
	private String infoText;
	private short menuMode;
	private static void writeEnemies(DataStream stream) {
	 try {
	 int size = npcList.size();
		 stream.writeShort(size);
		 for(int i = 0; i < size; i++) {
			 Actor actor = (Actor)npcList.elementAt(i);
			 stream.writeShort(actor.id);
			 stream.writeUTF(actor.label);
			 stream.writeUTF(actor.sprite.spritePath);
			 stream.writeUTF(actor.sprite.pngPath);
			 stream.writeUnsignedByte(actor.sprite.getFrame());
			 if(actor.touchSprite != null) {
				 stream.writeUnsignedByte(1);
				 stream.writeUnsignedByte(actor.touchSprite.getFrame());
			 } else {
				 stream.writeUnsignedByte(0);
			 }
			 stream.writeUnsignedByte(actor.direction); 
			 if(actor.patrolling) {
				 stream.writeShort(actor.homeX);
				 stream.writeShort(actor.homeY);
			 } else { 
				 stream.writeShort(actor.posX);
				 stream.writeShort(actor.posY);
			 }
			 stream.writeUnsignedByte(actor.moveMode);
			 stream.writeUnsignedByte(actor.moveParam);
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
			 stream.writeBoolean(actor.solid);
			 stream.writeShort(actor.trigger);
		 }
	 } catch (Exception e) {
		e.printStackTrace();
	 }
  }
  private static void writeTraps(DataStream stream) {
	  try {
	 	  int	 size  =  actorsAlive.size();
		  stream.writeShort(size);
		  for(int i = 0; i < size; i++) {
			 Shot shot  = (Shot)actorsAlive.elementAt(i);
			 stream.writeBoolean(shot.dead);
			 if(!shot.dead) {
				 stream.writeShort(shot.id);
				 stream.writeUnsignedByte(shot.flags);
				 stream.writeUTF(shot.label);
				 stream.writeShort(shot.posX);
				 stream.writeShort(shot.posY);
				 stream.writeUTF(shot.sprite. spritePath);
				 stream.writeUTF(shot.sprite.pngPath);
				 stream.writeShort(shot.sprite.getFrame());
				 stream.writeShort(shot.range);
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
	     placeSpawn(reader.readShort(), y);
	}
	} catch (Exception e) {
	e.printStackTrace();
	}
}
  private  void readPlayerList(DataStream stream) {
	try {
	short count = stream.readShort();
	for(int i = 0; i < count; i++) {
	  if (stream.readBoolean())
	     continue;
	     Character character;
	  (character = new Character(this)).dead = false;
	     character.setId(stream.readShort());
	   	     character.direction = stream.readByte();
	     character.posX = stream.readShort();
	     character.posY = stream.readShort();
	     character.setPosition(character.posX, character.posY);
	     byte action = stream.readByte();
	     if (character.type == 1 || character.type == 2) {
	       character.setFixed(true);
	     } else {
	       character.setAction(action);
	     } 
	     character.setStyle(stream.readByte());
	     character.layer = stream.readByte();
	     addPlayerEntity(character);
	}
	} catch (Exception e) {
	e.printStackTrace();
	}
  }

 private  void readMapEvents(DataStream stream) {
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
 private  void readEnemies(DataStream stream){
     try {
     short count = stream.readShort();
     for (int i = 0; i < count; i++) {
    	 Actor actor = new Actor(this);
    	 actor.id = stream.readShort();
         actor.label = stream.readUTF();
         actor.sprite = Loader.loadSprite(stream.readUTF(), stream.readUTF());
         actor.sprite.setAnimation(stream.readByte());
         if (stream.readByte() == 1) {
           actor.setTouchSprite(Loader.loadSprite("/tanhao.sprite", "/tanhao.png"));
           actor.touchSprite.setAnimation(stream.readByte());
         } 
         actor.direction = stream.readByte();
         actor.width = 20;
         actor.height = 10;
         short homeX = stream.readShort();
         short homeY = stream.readShort();
         actor.homeX=(short) homeX;
         actor.homeY=(short) homeY;
         actor.setPosition(homeX, homeY);

         actor.moveMode = stream.readByte();
         actor.moveParam = stream.readByte();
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
         actor.solid = stream.readBoolean();
         actor.trigger = stream.readShort();
         if (actor.trigger != -1)
           actor.useRange = true; 
          addItemEntity(actor);
       } 
     
   } catch (Exception e) {
      e.printStackTrace();
   } 
 }
 private  void readTraps(DataStream stream) {
	try {
     short count = stream.readShort();
     for (int i = 0; i < count; i++) {
    	 Shot shot;
       if (!stream.readBoolean()) {
         (shot = new Shot(this, stream.readShort())).dead = false;
         shot.flags = stream.readByte();
         shot.label = stream.readUTF();
         shot.setPosition(stream.readShort(), stream.readShort());
         shot.sprite = Loader.loadSprite(stream.readUTF(), stream.readUTF());
         short[] spriteSize = shot.sprite.getSize();
         shot.width = spriteSize[2];
         shot.height = spriteSize[3];
         shot.setAction(stream.readShort());
         shot.range = stream.readShort();
         if (shot.range != -1)
           shot.useRange = true; 
        addMonsterEntity(shot);
       } 
     } 
   } catch (Exception e) {
     e.printStackTrace();
   } 
 }
 private static void readMapData(DataStream stream) {
     try {
     short mapShortCount;
     MapData.mapShorts = new short[mapShortCount = stream.readShort()];
     for (int i = 0; i < mapShortCount; i++)
       MapData.mapShorts[i] = stream.readShort();
     short mapByteCount;
     MapData.mapBytes = new byte[mapByteCount = stream.readShort()];
     for (int i = 0; i < mapByteCount; i++)
       MapData.mapBytes[i] = stream.readByte();
     chestList.removeAllElements();
     byte eventCount = stream.readByte();
     for (int i = 0; i < eventCount; i++) {
       MapEvent event;
       (event = new MapEvent()).count1 = stream.readByte();
       event.count2 = stream.readByte();
       event.eventType = stream.readByte();
       event.priority = stream.readByte();
       event.name = stream.readUTF();
       event.param1 = stream.readUTF();
       event.param2 = stream.readUTF();
       event.param3 = stream.readUTF();
       event.param4 = stream.readUTF();
       event.repeatable = stream.readBoolean();
       event.sortKey = stream.readByte();
       event.layer = stream.readByte();
       event.cost = stream.readByte();
       if (event.count1 > 0) {
         event.kinds1 = new byte[event.count1];
         event.values1 = new byte[event.count1];
         event.extras1 = new byte[event.count1];
         event.texts1 = new String[event.count1];
         for (int j = 0; j < event.count1; j++) {
           event.kinds1[j] = stream.readByte();
           event.values1[j] = stream.readByte();
           event.extras1[j] = stream.readByte();
           event.texts1[j] = stream.readUTF();
         } 
       } 
       if (event.count2 > 0) {
         event.kinds2 = new byte[event.count2];
         event.values2 = new byte[event.count2];
         event.extras2 = new byte[event.count2];
         event.texts2 = new String[event.count2];
         for (int j = 0; j < event.count2; j++) {
           event.kinds2[j] = stream.readByte();
           event.values2[j] = stream.readByte();
           event.extras2[j] = stream.readByte();
           event.texts2[j] = stream.readUTF();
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
  DataStream stream = new DataStream();
  DataStream.delete("dxc_rmsN");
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
  DataStream stream = new DataStream();
  DataStream.delete("dxc_buyRecord");
   stream.open("dxc_buyRecord", 6);
  try {
   int length = MapData.buyRecord.length;
   for(int i = 0; i < length; i++) {
    stream.writeShort(MapData.buyRecord[i]);
   }
   stream.writeUnsignedByte(Item.unitFactor);
   stream.writeUnsignedByte(Item.baseRate);
   stream.writeUnsignedByte(Item.unitSize);
   stream.writeBoolean(Item.isLoaded);
   stream.writeBoolean(Item.isDirty);
   int length1 = Item.equipped.length;
   stream.writeShort(length1);
   for(int i = 0; i < length1; i++) {
    if(Item.equipped[i] == null) {
     stream.writeUnsignedByte(0);
    } else {
     stream.writeUnsignedByte(1);
     Item.equipped[i].save(stream);
     stream.writeShort(Item.equipped[i].stackCount);
    }
   }
   stream.writeUnsignedByte(Item.storeCount);
   stream.close();
  } catch (Exception e) {
   // a failed save is ignored
  }
 }
 public static void loadConfig(){
  DataStream stream = new DataStream();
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
  DataStream stream = new DataStream();
  boolean ok = stream.open("dxc_buyRecord", 1);
  if(ok) {
   try {
    //读取玩家已购买物品
    int length = MapData.buyRecord.length;
    MapData.buyRecord = new short[length];
    for(int i = 0; i <length; i++) {
     MapData.buyRecord[i] = stream.readShort();
    }
    Item.unitFactor = stream.readByte();
    Item.baseRate = stream.readByte();
    Item.unitSize = stream.readByte();
    Item.isLoaded = stream.readBoolean();
    Item.isDirty = stream.readBoolean();
    int length1 = stream.readShort();
    if(length1 != 0) {
     Item.equipped = new Item[length1];
     for(int i = 0; i < length1; i++) {
      byte kind = stream.readByte();
      if(kind == 1) {
       Item.equipped[i] = new Item();
       //读取玩家装备信息
       Item.equipped[i].load(stream);
       //读取玩家商店物品存量信息
       Item.equipped[i].stackCount = stream.readShort();
      } else {
       continue;
      }
     }
    }
    Item.storeCount = stream.readByte();
    stream.close();
   } catch (Exception e) {
    e.printStackTrace();
   }
  } else {
   System.out.println("读取失败");
  }
 }
 private static void randomizeSpawn(int i) {
  particlePos[i][0] = (short)(Math.abs(randomSource.nextInt()) % (width * 3) - width);
  particlePos[i][1] = (short)(-Math.abs(randomSource.nextInt()) % height);
  particleVel[i] = (byte)(Math.abs(randomSource.nextInt()) % 10 + spawnBase);
  particleLife[i] = 0;
 }
 private static void decayCooldowns() {
	 Buff buff;
  for(int i = 0; i < actionTypes.length - 1; i++) {
   if(actionTypes[i] == 2 && (buff = Options.skills[actionParams[i]]).cooldown > 0) {
    buff.cooldown--;
   }
  }
  if(buffPairs != null) {
   for(int i = 0; i < buffPairs.length; i++) {
    if((buff = (Buff)buffPairs[i][0]).cooldown > 0) {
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
    	 BuffState state;
      if((state = (BuffState)buffPairs[index][1]).remaining > 0) {
       state.remaining--;
       activeCount++;
       Options.drawBuffTimer(((Buff)buffPairs[index][0]).iconId, 3, y + 3, state.total, state.remaining);
       y += 17;
      } else {
       buffActive[index] = false;
       BuffState ended = state;
       player.atkBonus -= ended.atkBonus;
       player.defBonus -= ended.defBonus;
       player.spdBonus -= ended.spdBonus;
       player.magBonus -= ended.magBonus;
       ended.atkBonus = 0;
       ended.defBonus = 0;
       ended.spdBonus = 0;
       ended.magBonus = 0;
      }
     }
    }
    if(activeCount <= 0) {
     player.buffsActive = false;
    }
  }
 }
 private void updateStateMachine() {
	 switch (menuMode) {
     case 0:
    	 if (InputManager.isPressed(8200) || InputManager.isPressed(65664)) {
    		 if (this.menuCursor < 17 && extraTable[this.menuCursor + 1][1] == 1)
    		       this.menuCursor = (short)(this.menuCursor + 1);
    		       this.idleTicks = 0;
    		       this.menuZoom = 1;
    		       break;
    		     } 
        if (InputManager.isPressed(16896) || InputManager.isPressed(32800)) {
          if (this.menuCursor > 0)
        	  this.menuCursor = (short)(this.menuCursor - 1); 
          this.menuZoom = 1;
          this.idleTicks = 0;
          break;
        } 
        if (InputManager.isPressed(131136)) {
          this.screenHandler.goTo("init");
          this.menuMode++;
          if (extraTable[this.menuCursor][0] == 0) {
            Options.setCues(new int[] { 18, 2 }, new short[] { 49, 49 }, new byte[] { 21, 21 });
            break;
          } 
          if (extraTable[this.menuCursor][0] == 1) {
            Options.setCues(new int[] { 15, 16, 17, 2 }, new short[] { 49, 49, 49, 49 }, new byte[] { 21, 21, 21, 21 });
   	      }
        }
   	   break;
     case 1:
	       if (Options.hasCues) {
	    	   Options.moveCueSelection();
	         if (InputManager.isPressed(131136)) {
	           if ((extraTable[this.menuCursor][0] == 0 && Options.selectedIndex == 1) || (extraTable[this.menuCursor][0] == 1 && Options.selectedIndex == 3)) {
	             this.menuMode--;
	             this.infoText = null;
	           } else {
	             this.menuChoice = (short)Options.selectedIndex;
	             this.screenHandler.goTo("main");
	           } 
	           Options.setCues(null, null, null);
	         } else if (InputManager.isPressed(524288)) {
	           this.menuMode--;
	           this.infoText = null;
	           Options.setCues(null, null, null);
	         } 
	       } 
	     default:
	       return;
     }
	 
 }
 public static void setSword(Item item) {
  if(difficulty == 0) {
   if(item == null) {
    player.setSprite(Loader.loadSprite("/sword.sprite", "sword0_0", false));
   } else {
    player.setSprite(Loader.loadSprite("/sword.sprite", item.extra, false));
   }
  } else if (difficulty == 1) {
   if(item == null) {
    player.setSprite(Loader.loadSprite("/sword1.sprite", "sword1_0", false));
   } else {
    player.setSprite(Loader.loadSprite("/sword1.sprite", item.extra, false));
   }
  }
  player.overlaySprite.setAnimation(player.sprite.getFrame());
 }
}
