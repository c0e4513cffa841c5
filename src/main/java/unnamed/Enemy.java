/*
 * Runs one map combatant through its per-frame logic and drawing. The unit is either a database
 * enemy set up by loadEnemy or a levelling actor set up by loadActor. Each frame, update first
 * handles the downed and respawn phases chosen by actionState, ticks status and readiness, then
 * advances the current state (combo moves, skill casts, recoil, death, emerging, level-up) by
 * picking sprite actions and shifting the unit with screen.moveActor. draw then draws the body,
 * attached sprites, overlays, floating numbers and, for kind 3, a sliding combo counter fed
 * by the static comboHits. Defeat ends in onDefeated, which awards experience through the
 * player's addExp, checkLevelUp and levelUp chain and rolls drops.
 */
package unnamed;

import java.util.Vector;

public final class Enemy extends MapCharacter {
   /**
    * Shared by every instance: onDefeated raises it once per defeat, and the archive check only
    * fires once it reaches 100.
    */
   public static int hitCount = 0;
   /**
    * Counts item revivals across all instances; update passes the new total to archive check 7
    * after each one.
    */
   public static int itemRevives = 0;
   /**
    * Cached from the sprite by loadEnemy and loadActor. Floating texts and the status icon are
    * placed this far above the feet.
    */
   private short spriteHeight;
   /**
    * Only value 1 has behaviour: update holds the unit in state 0 until statusTimer passes
    * statusDuration, and draw shows the passivity icon.
    */
   public byte statusEffect = 0;
   public short statusTimer;
   public short statusDuration;
   private Sprite passivitySprite;
   /**
    * Static, so one prompt is shared. In actionState 1 a faction 0 unit waits in update until this
    * or actionCancelled is true; state 5 resets both before the revive prompt opens.
    */
   public static boolean actionConfirmed;
   private static boolean actionCancelled;
   /**
    * 0 is normal play. 1 is downed, waiting for the revive choice or for onDefeated to finish. 2
    * is waiting out reviveDelay before a respawn. changeHp and changeShield ignore input in state
    * 1, and draw shows nothing in state 2.
    */
   public byte actionState = 0;
   public short actionTimer;
   /**
    * Respawns left. Each one used in actionState 2 costs one; at 0 the unit stays in actionState
    * 2.
    */
   public byte reviveCount = 0;
   /**
    * Frames actionTimer must exceed in actionState 2 before a respawn; static, so one delay holds
    * for all enemies.
    */
   public static short reviveDelay = 20;
   /**
    * Counts down once per update. isReady becomes true only when it is 0 or below and the unit is
    * not locked; casting and emerging pin it at 1.
    */
   public int idleTimer;
   public int idleCount;
   public Sprite swordSprite;
   public Sprite effectSprite;
   public Sprite skillSprite;
   public Sprite auraSprite;
   /**
    * Its type picks skillBase and frameOffsets for the third combo stage, and its sprite is drawn
    * beside the body while animStage is 2.
    */
   public Effect partner;
   public Effect target;
   public boolean isFlying;
   /**
    * First action index of the third combo stage. Direction adds 0 (facing 1), 1 (facing 2), 2
    * (facing 0) or 3 (facing 3).
    */
   private int skillBase;
   public boolean drawsTrail;
   public boolean isReady;
   public byte faction = 0;
   public short attackRange = 20;
   public short counterLimit = 20;
   public byte frameLimit = 30;
   public byte hitStun = 20;
   public boolean isFrozen = false;
   public boolean isInvincible;
   public short invincibleTime;
   public boolean removed;
   /**
    * Sub-step counter: in state 3 it walks 0, 1, 2… as cast loops end; in state 2 it is compared
    * against the frame count.
    */
   public byte animFrame;
   /**
    * Combo stage of a faction 0 unit, cycling 0, 1, 2. Stages 0 and 1 use actions 8–15; stage 2
    * uses skillBase and the partner.
    */
   public byte animStage;
   /**
    * loadEnemy fills this and hitH with database field 28 shifted left by 4, so a stored 5
    * becomes 80.
    */
   public short hitW = 100;
   public short hitH = 100;
   public short rangeX = 70;
   public short rangeY = 70;
   public short lookW;
   public short lookH;
   public short critRate;
   public short defenseRate;
   /**
    * Added to the challenge score on defeat, multiplied by the challenge's grade.
    */
   private int scoreValue;
   public byte variant = 0;
   public byte frame = 0;
   public byte subState;
   public short counter;
   public boolean blocked;
   public boolean isMoving;
   public byte actionPhase;
   public byte animId;
   public byte castState;
   public boolean hidden;
   public boolean hovering;
   public String name = "凯文";
   public short level = 1;
   public int experience = 0;
   private int baseHp;
   public int bonusHp;
   public int hp;
   public short regen;
   public short maxShield;
   public short currentShield;
   public short minHp;
   /**
    * Agility gained per point of attack growth (class 0) or defense growth (class 1); static, so
    * shared by all units.
    */
   public static short growthRate;
   /**
    * Percent bonus applied to agility by getAgility.
    */
   public static short buffAgilityPct;
   /**
    * Percent bonus applied to both getAttack and getDefense.
    */
   public static short buffAttackPct;
   /**
    * Extra maximum HP per point of growthPhysical; recalcMaxHp multiplies the two into bonusHp.
    */
   public static short physicalHpPerLevel;
   /**
    * Percent of growthDefense that recalcSkillPower turns into skillPower.
    */
   public static short skillGrowthRate;
   public static short bonusPower;
   public short skillPower;
   public byte baseSpeed;
   public short baseLuck;
   public short baseWisdom;
   public short baseAgility;
   public short baseSkill;
   public short growthAttack;
   public short growthDefense;
   public short growthSpirit;
   public short growthPhysical;
   public short baseAttack;
   public short baseDefense;
   public int powerScore;
   /**
    * Level-ups since the last loadActor; levelUp raises it and loadActor resets it.
    */
   public static short levelUpCount = 0;
   public short bonusStat;
   public int bonus;
   public int magicDef;
   public int spdBonus;
   public int magBonus;
   /**
    * Parallel to floatingTextData: index i here holds the text, and index i there holds its
    * short[6] of x, y, dx, dy, age and heal flag. Both are created together by showFloatingText
    * and must always be changed together.
    */
   public Vector floatingTexts;
   private Vector floatingTextData;
   /**
    * Gold drop amount before Item2.unitFactor is applied. goldChance is its drop chance out of
    * 1000.
    */
   private short goldAmount;
   private int dropItemId;
   /**
    * Chest item dropped on defeat. chestChance is its chance out of 1000, taken from the same list
    * position so the two stay paired.
    */
   private byte chestId;
   /**
    * Item only dropped when an unfinished task lists it; taskItemChance is its chance out of
    * 1000 and is not scaled by the drop rates.
    */
   private short taskItemId;
   private short goldChance;
   private short dropItemChance;
   private short chestChance;
   private short taskItemChance;
   /**
    * Level cap checked by checkLevelUp, levelUp and growToLevel. addExp tests a literal 60
    * instead.
    */
   private static short maxLevel = 60;
   private static short resetCount = 0;
   public short aiMode;
   public short enemyId;
   private Sprite levelUpSprite;
   private Sprite markerSprite;
   /**
    * -1 means defeat rolls the random drops. Any value 0 or above drops that exact item instead,
    * and other negative values drop nothing.
    */
   public byte fixedDrop = -1;
   /**
    * Backpack indices offered in the revive list. The list has one more entry than this array for
    * the cancel choice.
    */
   private int[] selectedIndices;
   public static DataTable enemyDatabase;
   public static byte dropMultiplier = 1;
   /**
    * Static combo count shown by the HUD counter drawn in draw. The counter clears it after it
    * has stayed unchanged for stableThreshold frames.
    */
   public static int comboHits;
   /**
    * Value of comboHits on the previous drawn frame. Comparing with it decides between the
    * changing and the steady look and counts stable frames.
    */
   private static int lastComboHits;
   private int stableFrames;
   /**
    * Cubed to give the counter's slide distance. It rises while sliding in and falls while sliding
    * out.
    */
   private int slideStep;
   /**
    * 0 sliding in or shown, 1 sliding out, 2 hidden; it starts hidden.
    */
   private byte animPhase = 2;
   private int stableThreshold = 30;
   /**
    * Pixels to move for each sprite frame during combo and recoil states. The frame index is
    * clamped to the last entry, so short arrays repeat their last value.
    */
   public short[] frameOffsets = new short[7];
   /**
    * Set by outside code; when recoil ends with the unit alive it becomes statusEffect 1.
    */
   public boolean hasPendingStatus;
   /**
    * Pixels per frame a type 2 skill moves the caster during its first two frames; static and
    * shared.
    */
   private static int lungeDistance = 32;
   /**
    * Raised by checkLevelUp. update turns it into state 7, and draw clears it once the level-up
    * overlay is running.
    */
   public boolean isLevelUpPending;

   public Enemy(GameScreen game) {
      super(game);
      direction = 1;
   }

   /**
    * Attack with the shared buff percent added, using integer division. Example: baseAttack 40 and
    * buffAttackPct 25 gives 40 + 25*40/100 = 50.
    */
   public final int getAttack() {
      return baseAttack + buffAttackPct * baseAttack / 100;
   }

   /**
    * Same formula as getAttack applied to baseDefense; applySpiritGrowth is what raises
    * baseDefense.
    */
   public final int getDefense() {
      return baseDefense + buffAttackPct * baseDefense / 100;
   }

   /**
    * Example: agility 80 with buffAgilityPct 10 gives 80 + 10*80/100 = 88.
    */
   public final int getAgility() {
      return agility + buffAgilityPct * agility / 100;
   }

   /**
    * Maximum HP is the level-grown baseHp plus bonusHp from recalcMaxHp; changeHp and revives
    * clamp against this sum.
    */
   public final int getMaxHp() {
      return baseHp + bonusHp;
   }

   public final int getBaseHp() {
      return baseHp;
   }

   public final void setBaseHp(int hp) {
      baseHp = hp;
   }

   /**
    * Loads the enemy table only on the first call and keeps it in the static enemyDatabase. Rows
    * are looked up by the id written as a decimal string.
    */
   public static String[] loadEnemyData(int id) {
      if (enemyDatabase == null) {
         enemyDatabase = GameUtils.loadTable("/gamedb/enemy.db");
      }

      return GameUtils.getTableRow(enemyDatabase, new StringBuffer().append("").append(id).toString());
   }

   /**
    * Fills an enemy from its database row by fixed field positions, then tunes speed, attack power
    * and size by faction and variant. Comma lists in fields 10, 12 and 14 pick one entry at random
    * on each load, so two spawns of the same id may carry different drops.
    */
   public final void loadEnemy(int id) {
      kind = 5;
      typeId = (short)id;
      stepX = 4;
      stepY = 4;
      String[] fields = loadEnemyData(id);
      level = (short)Integer.parseInt(fields[1]);
      name = fields[2];
      baseHp = Integer.parseInt(fields[3]);
      hp = baseHp;
      System.out.println(new StringBuffer().append("hp =").append(hp).toString());
      // Field 4 holds two comma-separated values: agility and endY.
      String[] pos = GameUtils.splitString(fields[4], ',');
      agility = (short)Integer.parseInt(pos[0]);
      endY = (short)Integer.parseInt(pos[1]);
      baseAttack = (short)Integer.parseInt(fields[5]);
      minValue = (short)Integer.parseInt(fields[6]);
      baseSkill = (short)Integer.parseInt(fields[7]);
      defense = (short)Integer.parseInt(fields[8]);
      delay = (short)Integer.parseInt(fields[9]);
      String[] dropItemIds = GameUtils.splitString(fields[10], ',');
      dropItemId = (short)Integer.parseInt(dropItemIds[GameUtils.randomBelow(dropItemIds.length)]);
      dropItemChance = (short)Integer.parseInt(fields[11]);
      String[] chestIds = GameUtils.splitString(fields[12], ',');
      // One roll picks both the item and its chance, so the item in position k always gets the
      // rate in position k of field 13.
      int roll = GameUtils.randomBelow(chestIds.length);
      chestId = (byte)Integer.parseInt(chestIds[roll]);
      String[] chestRates = GameUtils.splitString(fields[13], ',');
      chestChance = (short)Integer.parseInt(chestRates[roll]);
      String[] taskItemIds = GameUtils.splitString(fields[14], ',');
      taskItemId = (short)Integer.parseInt(taskItemIds[GameUtils.randomBelow(taskItemIds.length)]);
      taskItemChance = (short)Integer.parseInt(fields[15]);
      goldAmount = (short)Integer.parseInt(fields[16]);
      goldChance = (short)Integer.parseInt(fields[17]);
      experience = Integer.parseInt(fields[18]);
      faction = (byte)Integer.parseInt(fields[19]);
      sprite = Gfx.loadSprite(fields[20], fields[21], false);
      // Must follow the sprite assignment, since the height is read from the sprite.
      spriteHeight = (short)sprite.getHeight();
      variant = (byte)Integer.parseInt(fields[22]);
      // "0" in a sprite column means there is no sword or effect layer, and the field stays null.
      if (!fields[23].equals("0")) {
         swordSprite = Gfx.loadSprite(fields[23], fields[24], false);
      }

      if (!fields[25].equals("0")) {
         effectSprite = Gfx.loadSprite(fields[25], fields[26], false);
      }

      // Field 27 replaces the default step of 4 on both axes, and baseSpeed keeps it so resumeIdle
      // can restore it.
      stepX = (byte)Integer.parseInt(fields[27]);
      stepY = (byte)Integer.parseInt(fields[27]);
      int hitSize = Integer.parseInt(fields[28]);
      critRate = (short)Integer.parseInt(fields[29]);
      scoreValue = Integer.parseInt(fields[30]);
      hitW = (short)(hitSize << 4);
      hitH = (short)(hitSize << 4);
      frame = 0;
      baseSpeed = stepX;
      // Factions 1, 2, 4 and 5 derive frameLimit from the last digit of variant. Example: faction
      // 1 with variant 13 gives 60 - 3*5 = 45. Faction 3 sets fixed values per variant, and
      // unlisted factions keep the defaults.
      switch (faction) {
      case 1:
      case 5:
         rangeX = 50;
         rangeY = 30;
         frameLimit = (byte)(60 - variant % 10 * 5);
         return;
      case 2:
         rangeX = 80;
         rangeY = 80;
         frameLimit = (byte)(80 - variant % 10 * 5);
         return;
      case 3:
         if (variant == 1) {
            width = 40;
            height = 20;
            rangeX = 70;
            rangeY = 100;
         } else if (variant == 2) {
            width = 20;
            height = 20;
            rangeX = 40;
            rangeY = 40;
            lookW = 80;
            lookH = 80;
            hovering = true;
         } else if (variant == 3) {
            rangeX = 40;
            rangeY = 20;
         } else if (variant == 4) {
            rangeX = 60;
            rangeY = 40;
            frameLimit = 60;
            counterLimit = 40;
         } else if (variant == 5) {
            width = 32;
            height = 16;
            rangeX = 120;
            rangeY = 120;
            frameLimit = 30;
         } else if (variant == 6) {
            rangeX = 55;
            rangeY = 55;
            frameLimit = 25;
         } else if (variant == 7) {
            rangeX = 60;
            rangeY = 60;
            frameLimit = 25;
            isFlying = true;
         } else if (variant == 8) {
            rangeX = 50;
            rangeY = 40;
            frameLimit = 30;
            counterLimit = 10;
         } else if (variant == 9) {
            rangeX = 50;
            rangeY = 45;
            frameLimit = 30;
            counterLimit = 20;
         } else if (variant == 10) {
            rangeX = 80;
            rangeY = 80;
            frameLimit = 30;
            isFlying = true;
         }
         break;
      case 4:
         rangeX = 100;
         rangeY = 100;
         frameLimit = (byte)(80 - variant % 10 * 5);
      }

   }

   public final void resumeIdle(boolean force) {
      // Variant 2 of faction 3 may have its step sizes changed while moving, so they are put back
      // to baseSpeed before the base idle logic runs.
      if (faction == 3 && variant == 2) {
         stepX = baseSpeed;
         stepY = baseSpeed;
         subState = 0;
      }

      super.resumeIdle(force);
   }

   /**
    * Action indices past the sprite's sequence count are printed and ignored, so a missing
    * animation never reaches the base class. Sword and effect layers follow the same sequence,
    * except for faction 3 variants other than 1, 3 and 6.
    */
   public final void setAction(int action) {
      if (sprite != null) {
         if (action >= sprite.getSequenceCount()) {
            System.out.println(new StringBuffer().append(typeId).append(" playeraction  ").append(action).toString());
         } else {
            super.setAction(action);
            if (faction != 3 || variant == 1 || variant == 3 || variant == 6) {
               if (swordSprite != null) {
                  swordSprite.setSequence(action);
               }

               if (effectSprite != null) {
                  effectSprite.setSequence(action);
               }
            }

            // A faction 0 unit leaving state 2 while on combo stage 2 falls back to stage 0, so
            // the next combo starts from its first stage.
            if (faction == 0 && animStage == 2 && this.action != 2) {
               animStage = 0;
            }
         }

      }
   }

   /**
    * Runs one frame of logic. A downed unit (actionState 1) or one waiting to respawn (actionState
    * 2) returns early. Otherwise status and readiness are ticked, a pending level-up may start,
    * the base update runs, and the state switch drives the current animation and movement.
    */
   public final void update() {
      if (actionState == 1) {
         if (faction == 0) {
            if (GameCanvas.dialogVisible) {
               // One input flag replaces the dialog with a pick list of the offered backpack items
               // plus a final cancel entry. Another marks the prompt as cancelled.
               if (BitFlags.testAndClear(262144)) {
                  GameCanvas.hideDialog(false);
                  StringBuffer buffer = new StringBuffer();

                  for(int i = 0; i < selectedIndices.length; ++i) {
                     buffer.append(new StringBuffer().append(Item2.backpack[selectedIndices[i]].name).append(",").toString());
                  }

                  buffer.append("取消");
                  GameCanvas.showSelect(buffer.toString());
                  ListMenu.reviveSelect = true;
               } else {
                  if (!BitFlags.testAndClear(524288)) {
                     return;
                  }

                  actionCancelled = true;
                  GameCanvas.hideDialog(true);
               }
            }

            if (!actionConfirmed && !actionCancelled) {
               return;
            }
         }

         // After 20 downed frames, other factions move to the respawn wait. A cancelled faction 0
         // prompt runs the touch script once, because the flag is cleared first.
         ++actionTimer;
         if (actionTimer > 20) {
            if (faction == 0) {
               if (actionCancelled) {
                  actionCancelled = false;
                  triggerTouchScript();
               }
            } else {
               actionState = 2;
               actionTimer = 0;
            }
         }

         // Only a faction 0 unit with a confirmed choice goes on to apply it; all others just
         // animate.
         if (faction != 0 || !actionConfirmed) {
            sprite.update();
            return;
         }

         // Indices below the item count are items; the index equal to it is the cancel entry.
         // Example: two items give the list item, item, cancel, and picking index 2 runs
         // triggerTouchScript.
         if (GameCanvas.selectIndex < selectedIndices.length) {
            idleTimer = 20;
            actionState = 0;
            resumeIdle(true);
            // Revive with the chosen item's share of health and shield
            hp = (short)(Item2.backpack[selectedIndices[GameCanvas.selectIndex]].amount * getMaxHp() / 100);
            currentShield = (short)(Item2.backpack[selectedIndices[GameCanvas.selectIndex]].amount * maxShield / 100);
            // In a challenge, a revive below 100 percent keeps 95 percent of the score (200
            // becomes 190). Exactly 100 adds 10 percent (200 becomes 220) and clears the hitsTaken;
            // above 100 only clears the hitsTaken.
            if (screen.copyResult != null) {
               if (Item2.backpack[selectedIndices[GameCanvas.selectIndex]].amount < 100) {
                  screen.copyResult.score = screen.copyResult.score * 95 / 100;
               } else {
                  if (Item2.backpack[selectedIndices[GameCanvas.selectIndex]].amount == 100) {
                     screen.copyResult.score = screen.copyResult.score * 11 / 10;
                  }

                  screen.copyResult.hitsTaken = 0;
               }
            }

            // Removal comes after every read of amount, because the backpack index may
            // point to a different item once this one is gone.
            Item2.removeFromBag(selectedIndices[GameCanvas.selectIndex]);
            ++itemRevives;
            GameMenuPanel.checkArchive(7, itemRevives);
         } else {
            triggerTouchScript();
         }
      } else if (actionState == 2) {
         // Respawn needs the delay to be exceeded and a revive left. It refills HP, moves the unit
         // home facing direction 1, enters state 6 and buries the sprite under an emerging
         // overlay. Without revives the timer keeps counting and the unit stays out.
         if (actionTimer > reviveDelay && reviveCount > 0) {
            --reviveCount;
            hp = getMaxHp();
            x = homeX;
            y = homeY;
            direction = 1;
            action = 6;
            setEmergeSprite(Gfx.loadSprite("/cxdh.sprite", "/cxdh.png"));
            actionState = 0;
            actionTimer = 0;
            return;
         }

         ++actionTimer;
         return;
      }

      // Case 1 has no break and falls into the default code, so a held unit still ticks readiness
      // and animations. Example: statusDuration 30 clears the effect on the 31st update.
      switch (statusEffect) {
      case 1:
         if (action != 0) {
            action = 0;
            resumeIdle(true);
         }

         ++statusTimer;
         if (statusTimer > statusDuration) {
            statusEffect = 0;
            statusTimer = 0;
            statusDuration = 0;
         }
      default:
         if (idleTimer <= 0 && !stopped) {
            isReady = true;
         } else {
            --idleTimer;
            isReady = false;
         }

         if (swordSprite != null) {
            swordSprite.update();
         }

         if (effectSprite != null) {
            effectSprite.update();
         }

         if (skillSprite != null) {
            skillSprite.update();
         }

         if (partner != null) {
            partner.sprite.update();
         }

         // Starts the level-up overlay unless the unit is casting (state 3) or already in state 7.
         // Input stays disabled and effects paused until draw sees the overlay loop finish.
         if (isLevelUpPending && action != 3 && action != 7) {
            action = 7;
            levelUpSprite = Gfx.loadSprite("/shengji.sprite", "/shengji.png");
            if (!stopped) {
               setAction(16);
            }

            GameMenuPanel.checkArchive(0, level);
            GameScreen.copyMode = false;
            GameCanvas.pauseEffects();
         }

         // The base update runs before the state switch, so the switch sees this frame's sprite
         // frame and position.
         super.update();
         switch (action) {
         // Faction 3 variants 1 and 5 skip this case. Movement follows facing: 1 is +y, 0 is −y, 2
         // is −x and 3 is +x, by the current frame's offset. For faction 0 stages 0 and 1 the
         // offsets are reset to seven zeros on every frame, so only stage 2 moves the unit.
         case 2: {
            if (faction != 3 || variant == 2 || variant == 3 || variant == 4 || variant == 6 || variant == 7 || variant == 8 || variant == 9 || variant == 10) {
               if (faction == 6) {
                  return;
               }

               if (faction == 0 && animStage != 2) {
                  frameOffsets = new short[7];
               }

               int index;
               if (sprite.getFrame() < frameOffsets.length) {
                  index = sprite.getFrame();
               } else {
                  index = frameOffsets.length - 1;
               }

               if (direction == 1) {
                  setAction(faction == 0 ? (animStage == 2 ? skillBase : 8 + animStage) : 8);
                  screen.moveActor(this, 0, frameOffsets[index]);
               } else if (direction == 0) {
                  setAction(faction == 0 ? (animStage == 2 ? skillBase + 2 : 12 + animStage) : 10);
                  screen.moveActor(this, 0, -frameOffsets[index]);
               } else if (direction == 2) {
                  setAction(faction == 0 ? (animStage == 2 ? skillBase + 1 : 10 + animStage) : 9);
                  screen.moveActor(this, -frameOffsets[index], 0);
               } else if (direction == 3) {
                  setAction(faction == 0 ? (animStage == 2 ? skillBase + 3 : 14 + animStage) : 11);
                  screen.moveActor(this, frameOffsets[index], 0);
               }

               // At the end of an animation loop a faction 0 unit moves to the next combo stage if
               // animFrame has reached the frame count minus two. Any other case ends the move and
               // returns to idle with both counters reset.
               if (sprite.animEnded()) {
                  if (faction == 0 && animFrame >= sprite.getFrameCount() - 2) {
                     animFrame = 0;
                     animStage = (byte)((animStage + 1) % 3);
                     if (animStage == 2) {
                        // The partner type picks the stage 2 action block and its per-frame steps.
                        // Type 7 has 15 offsets for a longer animation. Without a partner, stage 2
                        // is skipped back to stage 0. The partner sprite is set to the sequence
                        // matching facing and to frame 0 so both stay in step.
                        if (partner != null) {
                           switch (partner.type) {
                           case 5:
                              skillBase = 25;
                              frameOffsets = new short[]{1, 2, 3, 0, 0, 0, 0};
                              break;
                           case 7:
                              skillBase = 46;
                              frameOffsets = new short[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 0};
                              break;
                           case 28:
                              skillBase = 25;
                              frameOffsets = new short[]{0, 0, -1, 0, 0, 0, 0};
                              break;
                           case 29:
                              skillBase = 46;
                              frameOffsets = new short[]{0, 0, 0, 0, 0, 0, -2};
                           }

                           if (direction == 1) {
                              setAction(skillBase);
                              partner.sprite.setSequence(0);
                           } else if (direction == 0) {
                              setAction(skillBase + 2);
                              partner.sprite.setSequence(2);
                           } else if (direction == 2) {
                              setAction(skillBase + 1);
                              partner.sprite.setSequence(1);
                           } else if (direction == 3) {
                              setAction(skillBase + 3);
                              partner.sprite.setSequence(3);
                           }

                           partner.sprite.setFrame(0);
                        } else {
                           animStage = 0;
                        }
                     }

                     if (animStage != 2) {
                        if (direction == 1) {
                           setAction(8 + animStage);
                        } else if (direction == 0) {
                           setAction(12 + animStage);
                        } else if (direction == 2) {
                           setAction(10 + animStage);
                        } else if (direction == 3) {
                           setAction(14 + animStage);
                        }
                     }
                  } else {
                     resumeIdle(true);
                     animStage = 0;
                     animFrame = 0;
                  }
               }

               // Faction 1 units with variant above 10 shake the screen on frame 7 of the move.
               if (faction == 1 && variant > 10 && sprite.getFrame() == 7) {
                  GameScreen.setShake(1, 2, 2);
               }

               return;
            }
            break;
         }
         // Skill casting. Other factions use the cast action block at 28 + animFrame, changed only
         // when animFrame is 0 or 4. At each loop end: step 0 returns to a facing pose and spawns
         // the skill effect, step 1 ends the cast, and step 4 spawns the effect again. idleTimer
         // stays at 1, so the unit is never ready mid-cast.
         case 3: {
            if (faction != 3 && faction != 6) {
               if (faction != 0) {
                  if (animFrame == 0 || animFrame == 4) {
                     if (direction == 1) {
                        setAction(28 + animFrame);
                     } else if (direction == 0) {
                        setAction(30 + animFrame);
                     } else if (direction == 2) {
                        setAction(29 + animFrame);
                     } else if (direction == 3) {
                        setAction(31 + animFrame);
                     }
                  }
               } else if (faction != 0) {
                  if (direction == 1) {
                     setAction(20);
                  } else if (direction == 0) {
                     setAction(22);
                  } else if (direction == 2) {
                     setAction(21);
                  } else if (direction == 3) {
                     setAction(23);
                  }
               }

               idleTimer = 1;
               isReady = false;
               if (faction != 0 && sprite.animEnded()) {
                  if (animFrame == 0) {
                     if (direction == 1) {
                        setAction(8);
                     } else if (direction == 0) {
                        setAction(12);
                     } else if (direction == 2) {
                        setAction(10);
                     } else if (direction == 3) {
                        setAction(14);
                     }

                     // Variant 6 fires the shared currentEffect instead of currentSkill.
                     if (variant == 6) {
                        GameScreen.addEffect(GameScreen.currentEffect);
                     } else {
                        GameScreen.addEffect(GameScreen.currentSkill);
                     }
                  } else if (animFrame == 1) {
                     resumeIdle(true);
                  } else if (animFrame == 4) {
                     if (variant == 6) {
                        GameScreen.addEffect(GameScreen.currentEffect);
                     } else {
                        GameScreen.addEffect(GameScreen.currentSkill);
                     }
                  }

                  animFrame++;
                  break;
               }

               // Faction 0 casts follow GameScreen.currentSkill. Its type picks the first body
               // action, and facing adds 0 to 3; sequenceIndex only signals that a skill overlay
               // is used. Types with no mapping keep frameIndex 0.
               if (faction == 0) {
                  int frameIndex = 0;
                  int sequenceIndex = -1;
                  switch (GameScreen.currentSkill.type) {
                  case 1:
                     frameIndex = 50;
                     sequenceIndex = 21;
                     break;
                  case 2:
                     frameIndex = 29;
                     sequenceIndex = 5;
                     break;
                  case 3:
                     frameIndex = 45;
                     sequenceIndex = 0;
                     break;
                  case 4:
                     frameIndex = 33;
                     sequenceIndex = 1;
                     break;
                  case 5:
                     frameIndex = 25;
                     sequenceIndex = 4;
                     break;
                  case 6:
                     frameIndex = 41;
                     sequenceIndex = 3;
                     break;
                  case 7:
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                  case 14:
                  case 15:
                  case 16:
                  case 17:
                  case 18:
                  case 19:
                  case 20:
                  case 21:
                  case 22:
                  case 23:
                  case 24:
                  case 25:
                  case 26:
                  case 27:
                  case 28:
                  case 29:
                  default:
                     break;
                  case 8:
                     frameIndex = 37;
                     sequenceIndex = 2;
                     break;
                  case 30:
                     frameIndex = 37;
                     sequenceIndex = 2;
                     break;
                  case 31:
                     frameIndex = 33;
                     sequenceIndex = 2;
                     break;
                  case 32:
                     frameIndex = 41;
                     sequenceIndex = 2;
                     break;
                  case 33:
                     frameIndex = 50;
                     sequenceIndex = 2;
                     break;
                  case 34:
                     frameIndex = 29;
                     sequenceIndex = 2;
                     break;
                  case 35:
                     frameIndex = 54;
                     sequenceIndex = 2;
                  }

                  // The skill overlay is taken from the skill's sprite only while none is
                  // attached, so its frame is reset to 0 once per cast and not every frame.
                  if (sequenceIndex != -1 && skillSprite == null) {
                     skillSprite = GameScreen.currentSkill.sprite;
                     skillSprite.setFrame(0);
                  }

                  // Type 3 always plays the direction-1 action and sequence whatever the facing.
                  if (GameScreen.currentSkill.type == 3) {
                     setAction(frameIndex);
                     skillSprite.setSequence(0);
                  } else if (direction == 1) {
                     setAction(frameIndex);
                     skillSprite.setSequence(0);
                  } else if (direction == 0) {
                     setAction(frameIndex + 2);
                     skillSprite.setSequence(2);
                  } else if (direction == 2) {
                     setAction(frameIndex + 1);
                     skillSprite.setSequence(1);
                  } else if (direction == 3) {
                     setAction(frameIndex + 3);
                     skillSprite.setSequence(3);
                  }

                  // Per-type movement along the facing. Type 2 lunges 32 pixels on each of frames
                  // 0 and 1. Type 5 moves 0, 2 and 4 pixels over frames 0 to 2. Type 32 moves 2
                  // pixels and shakes on frame 6. Type 35 steps 2 pixels backwards on frames 2 to
                  // 9.
                  int offset = 0;
                  if (GameScreen.currentSkill.type == 8 && sprite.getFrame() == 4) {
                     GameScreen.setShake(1, 2, 2);
                  } else if (GameScreen.currentSkill.type == 2) {
                     if (sprite.getFrame() < 2) {
                        offset = lungeDistance;
                     }
                  } else if (GameScreen.currentSkill.type == 5) {
                     if (sprite.getFrame() < 3) {
                        offset = sprite.getFrame() << 1;
                     }
                  } else if (GameScreen.currentSkill.type == 4) {
                     if (sprite.getFrame() == 0 || sprite.getFrame() == 6) {
                        GameScreen.startFlash(16777215);
                     }
                  } else if (GameScreen.currentSkill.type == 32) {
                     if (sprite.getFrame() == 6) {
                        offset = 2;
                        GameScreen.setShake(1, 2, 2);
                     }
                  } else if (GameScreen.currentSkill.type == 30) {
                     if (sprite.getFrame() == 5) {
                        GameScreen.setShake(1, 2, 2);
                     }
                  } else if (GameScreen.currentSkill.type == 35 && sprite.getFrame() >= 2 && sprite.getFrame() <= 9) {
                     offset = -2;
                  }

                  if (offset != 0) {
                     if (direction == 1) {
                        screen.moveActor(this, 0, offset);
                     } else if (direction == 0) {
                        screen.moveActor(this, 0, -offset);
                     } else if (direction == 2) {
                        screen.moveActor(this, -offset, 0);
                     } else if (direction == 3) {
                        screen.moveActor(this, offset, 0);
                     }
                  }

                  // The last frame ends the cast: the unit idles, the shared skill and its
                  // overlay are cleared, and input goes back to the value saved in
                  // GameScreen.autoBattle.
                  if (sprite.loopEnded()) {
                     resumeIdle(true);
                     GameScreen.currentSkill = null;
                     skillSprite = null;
                     GameScreen.copyMode = GameScreen.autoBattle;
                  }
               }

               return;
            }
            break;
         }
         // Recoil after a hit. Faction 3 variants 1 and 5 have no recoil animation and go straight
         // to state 0 or state 5 by HP. Everyone else slides against facing, with signs opposite
         // to state 2, using frameOffsets. At loop end a living unit takes any pending status and
         // idles, and a unit at 0 HP enters state 5.
         case 4: {
            if (faction != 6) {
               if (faction == 3 && variant != 2 && variant != 3 && variant != 4 && variant != 6 && variant != 7 && variant != 8 && variant != 9 && variant != 10) {
                  if (hp > 0) {
                     action = 0;
                  } else {
                     action = 5;
                     GameScreen.playerDown = false;
                  }
               } else {
                  int index;
                  if (sprite.getFrame() < frameOffsets.length) {
                     index = sprite.getFrame();
                  } else {
                     index = frameOffsets.length - 1;
                  }

                  if (direction == 1) {
                     setAction(faction == 0 ? 17 : 12);
                     screen.moveActor(this, 0, -frameOffsets[index]);
                  } else if (direction == 0) {
                     setAction(faction == 0 ? 19 : 14);
                     screen.moveActor(this, 0, frameOffsets[index]);
                  } else if (direction == 2) {
                     setAction(faction == 0 ? 18 : 13);
                     screen.moveActor(this, frameOffsets[index], 0);
                  } else if (direction == 3) {
                     setAction(faction == 0 ? 20 : 15);
                     screen.moveActor(this, -frameOffsets[index], 0);
                  }

                  if (sprite.animEnded()) {
                     animFrame = 0;
                     if (hp > 0) {
                        if (hasPendingStatus) {
                           statusEffect = 1;
                           hasPendingStatus = false;
                        }

                        resumeIdle(true);
                     } else {
                        action = 5;
                        if (faction == 3) {
                           GameScreen.playerDown = false;
                        }

                        counter = 0;
                     }
                  }
                  break;
               }

               return;
            }
            break;
         }
         // Death slide. The unit moves against facing by 6, 4, 3 and 2 pixels on frames 0 to 3,
         // then stays still, with later frames clamped to the last entry. Faction 3 variants other
         // than 3 and 10 return without animating here, and faction 3 never reaches the loop-end
         // handling below.
         case 5: {
            if (faction != 3 || variant == 3 || variant == 10) {
               if (faction == 6) {
                  return;
               }

               int[] offsets = new int[]{6, 4, 3, 2, 0, 0};
               int index;
               if ((index = sprite.getFrame()) >= offsets.length) {
                  index = 5;
               }

               if (direction == 1) {
                  setAction(faction == 0 ? 21 : 16);
                  screen.moveActor(this, 0, -offsets[index]);
               } else if (direction == 0) {
                  setAction(faction == 0 ? 23 : 18);
                  screen.moveActor(this, 0, offsets[index]);
               } else if (direction == 2) {
                  setAction(faction == 0 ? 22 : 17);
                  screen.moveActor(this, offsets[index], 0);
               } else if (direction == 3) {
                  setAction(faction == 0 ? 24 : 19);
                  screen.moveActor(this, -offsets[index], 0);
               }

               if (faction == 1 && variant > 10 && sprite.getFrame() == 4) {
                  GameScreen.setShake(1, 2, 2);
               }

               // At loop end, other factions go to actionState 1 and call onDefeated right away.
               // Because update returns early in actionState 1, drops are rolled only once.
               // Faction 0 clears the shared prompt flags, then in a challenge offers revive items
               // or runs the touch script when there are none; outside one it opens the menu.
               if (sprite.animEnded() && faction != 3) {
                  actionTimer = 0;
                  if (faction != 0) {
                     actionState = 1;
                     onDefeated();
                  } else {
                     actionConfirmed = false;
                     actionCancelled = false;
                     actionState = 1;
                     if (GameCanvas.mapScene.copyResult != null) {
                        selectedIndices = Item2.findUniqueConsumables(Item2.CAT_CONSUME, 0);
                        if (selectedIndices.length == 0) {
                           triggerTouchScript();
                        } else {
                           GameCanvas.showDialog("是否使用“复活十字”复活主角");
                        }
                     } else {
                        GameCanvas.getInstance().showMenu();
                        GameCanvas.resumeEffects();
                     }
                  }
               }
               break;
            }

            return;
         }
         // Emerging after a respawn. Nothing happens while an unlocked player overlaps the home
         // footprint. Once the overlay passes frame 4, the body shows and rises by a sixth of its
         // height each frame while emergedHeight grows. Example: height 48 rises 8 pixels per frame
         // until y reaches homeY. The case then falls into state 7's return.
         case 6:
            if (!GameScreen.player.stopped && GameUtils.rectsIntersect(x - width / 2, homeY - height, width, height, GameScreen.player.x - GameScreen.player.width / 2, GameScreen.player.y - GameScreen.player.height, GameScreen.player.width, GameScreen.player.height)) {
               return;
            }

            idleTimer = 1;
            if (emergeSprite != null) {
               emergeSprite.update();
               // Faction 3 variant 2 keeps its overlay instead of clearing it here, and draw shows
               // that overlay following the rising top edge.
               if (faction != 3 || variant != 2) {
                  if (emergeSprite.animEnded()) {
                     resumeIdle(true);
                     sprite.setClip(null);
                     if (swordSprite != null) {
                        swordSprite.setClip(null);
                     }

                     emergeSprite = null;
                  } else if (emergeSprite.getFrame() > 4 && sprite != null) {
                     hidden = false;
                     emergedHeight += sprite.getHeight() / 6;
                     y -= sprite.getHeight() / 6;
                     if (y <= homeY) {
                        y = homeY;
                        emergedHeight = (short)sprite.getHeight();
                     }
                  }
               }
            }
         case 7:
            return;
         default:
         }
      }
   }

   /**
    * Runs the touch entry of a fixed NPC script. It then ends any challenge and resumes paused
    * effects; both downed-prompt exits lead here.
    */
   public static void triggerTouchScript() {
      Gfx.loadScript("/npc/mfcsz.s", GameCanvas.mapScene).jump("touch");
      GameCanvas.mapScene.copyResult = null;
      GameCanvas.resumeEffects();
   }

   // Awards experience and rolls the loot drops of a defeated enemy.
   public final void onDefeated() {
      // Challenge score grows by scoreValue times the challenge's grade, and its kill count by
      // one.
      if (screen.copyResult != null) {
         screen.copyResult.score += scoreValue * screen.copyResult.grade;
         screen.copyResult.kills++;
      }

      if (++hitCount >= 100) {
         GameMenuPanel.checkArchive(2, hitCount);
      }

      // Experience is scaled by level gap. An enemy 2 or more levels above the player gives 120
      // percent. A player more than 3 levels above loses 20 percent per extra level, floored at 0.
      // Example: player 10, enemy 5 gives 10 - ((5-3)<<1) = 6, so 60 percent, and 50 becomes 30
      // before Item2.baseRate and dropMultiplier.
      if (experience != 0) {
         int gain = experience;
         if (level - GameScreen.player.level >= 2) {
            gain = experience * 12 / 10;
         } else if (GameScreen.player.level - level > 3) {
            gain = experience * Math.max(0, 10 - (GameScreen.player.level - level - 3 << 1)) / 10;
         }

         GameScreen.player.addExp(gain * Item2.baseRate * dropMultiplier);
         if (GameScreen.player.level < maxLevel) {
            GameScreen.addScriptEntry(new StringBuffer().append("获得经验:").append(gain * Item2.baseRate * dropMultiplier).toString(), 16777215, 5069915, 16777215, 10068641);
         }
      }

      // A fixed defeat drop replaces all random rolls.
      if (fixedDrop != -1) {
         if (fixedDrop >= 0) {
            Item2 item;
            (item = Item2.create(fixedDrop)).setPosition(x - 8, y - 16);
            item.targetX = (short)(x - 8);
            item.targetY = (short)(y - 16);
            GameScreen.addItem(item);
         }

      } else {
         // Each drop below rolls separately out of 1000, so several can drop together. The task
         // item only appears when some unfinished task with a positive count lists its id.
         // Example: chance 250 gives 25 percent.
         int taskRoll = GameUtils.randomBelow(1000);
         if (taskItemId != 0 && taskRoll < taskItemChance) {
            int found = 0;
            int size = GameScreen.missionList.size();

            for(int idx = 0; idx < size; ++idx) {
               InfoEntry entry;
               if (!(entry = (InfoEntry)GameScreen.missionList.elementAt(idx)).completed && entry.itemCount > 0) {
                  for(int slot = 0; slot < entry.itemCount; ++slot) {
                     if (entry.itemIds[slot] == taskItemId) {
                        found = 1;
                     }
                  }
               }
            }

            if (found != 0) {
               Item2 item;
               (item = Item2.create(taskItemId)).setPosition(x - 8, y - 16);
               item.direction = 3;
               item.targetX = (short)(x - 8);
               item.targetY = (short)(y - 16);
               GameScreen.addItem(item);
            }
         }

         int dropRoll = GameUtils.randomBelow(1000);
         // Scaled by both drop rates. Example: chance 10, unitSize 2 and dropMultiplier 1 drop
         // when the roll is below 20, that is 2 percent.
         if (dropItemId != 0 && dropRoll < dropItemChance * Item2.unitSize * dropMultiplier) {
            Item2 item;
            (item = Item2.create(dropItemId)).setPosition(x - 8, y - 16);
            item.direction = 2;
            item.targetX = (short)(x - 8);
            item.targetY = (short)(y - 16);
            GameScreen.addItem(item);
         }

         int goldRoll;
         // Gold worth goldAmount times Item2.unitFactor, rolled with the same rate scaling.
         if ((goldRoll = GameUtils.randomBelow(1000)) < goldChance * Item2.unitSize * dropMultiplier) {
            Item2 item;
            (item = new Item2()).setGold(goldAmount * Item2.unitFactor);
            item.setPosition(x - 8, y - 16);
            item.direction = 2;
            item.targetX = (short)(x - 8);
            item.targetY = (short)(y - 16);
            GameScreen.addItem(item);
         }

         int chestRoll = GameUtils.randomBelow(1000);
         if (chestId != 0 && chestRoll < chestChance * Item2.unitSize * dropMultiplier) {
            Item2 item;
            (item = new Item2()).loadChest(chestId);
            System.out.println(new StringBuffer().append("id =").append(chestId).toString());
            item.setPosition(x - 8, y - 16);
            item.direction = 3;
            item.targetX = (short)(x - 8);
            item.targetY = (short)(y - 16);
            GameScreen.addItem(item);
         }

      }
   }

   /**
    * Per-frame drawing at screen position px, py. In actionState 2 nothing is drawn, and in
    * actionState 1 only faction 0 is drawn. For kind 3 the combo HUD is drawn first, then the
    * layers in order: aura, emerging overlay, body with sword, effect, skill and partner, status
    * icon, head marker, level-up overlay, floating texts.
    */
   public final void draw(int px, int py) {
      if (actionState == 1) {
         if (faction != 0) {
            return;
         }

         super.draw(px, py);
      } else if (actionState == 2) {
         return;
      }

      if (kind == 3) {
         // Combo counter slides in from the right edge and slides out once it stops changing
         int right = GameCanvas.width - 5;
         int imgWidth = Gfx.getImageWidth(98);
         int imgHeight = Gfx.getImageHeight(98);
         if (comboHits != 0) {
            animPhase = 0;
            // A changed total is drawn with glyph set 89 higher up; a steady total uses set 90.
            // Each frame it stays unchanged counts toward stableThreshold. Past 30 such frames the
            // total is cleared and the slide-out starts from offset 3.
            if (lastComboHits != comboHits) {
               GameUtils.drawNumberString(89, new StringBuffer().append(comboHits).append("").toString(), right - 3 - imgWidth - 3, 32, 35, 37, 2100, 0, 1);
            } else {
               GameUtils.drawNumberString(90, new StringBuffer().append(comboHits).append("").toString(), right - imgWidth - 3, 40, 20, 21, 2100, 0, 1);
            }

            if (comboHits >= 50) {
               GameMenuPanel.checkArchive(3, comboHits);
            }

            if (lastComboHits == comboHits) {
               stableFrames++;
            } else {
               stableFrames = 0;
            }

            if (stableFrames > stableThreshold) {
               comboHits = 0;
               MonsterData.comboAtBonus = 0;
               stableFrames = 0;
               animPhase = 1;
               slideStep = 3;
            }

            lastComboHits = comboHits;
         }

         // Slide distance is slideStep cubed. Sliding in: 1, 8, 27… capped at the image width.
         // Sliding out from 3: 8, 1, 0, and at 0 the counter hides.
         int drawX = 0;
         if (animPhase == 0) {
            slideStep++;
            drawX = Math.min(imgWidth, slideStep * slideStep * slideStep);
         } else if (animPhase == 1) {
            slideStep--;
            if ((drawX = Math.max(0, slideStep * slideStep * slideStep)) == 0) {
               slideStep = 0;
               animPhase = 2;
            }
         }

         if (animPhase != 2) {
            Gfx.drawRegion(98, right - drawX, 42, 0, 0, imgWidth, imgHeight, 0, 0, 2100);
         }
      }

      if (drawsTrail) {
         auraSprite.draw(px, py, py + 1);
         auraSprite.update();
      }

      // While an emerging overlay is attached, body and sword are clipped at a line that moves
      // down with emergedHeight, so only the part risen above ground shows. Faction 3 variant 2 draws
      // the overlay at that line; others anchor it just below the home point.
      if (emergeSprite != null) {
         sprite.setClip(new short[]{0, 0, 0, (short)(py - 3 - sprite.getHeight() + emergedHeight)});
         if (swordSprite != null) {
            swordSprite.setClip(new short[]{0, 0, 0, (short)(py - 3 - sprite.getHeight() + emergedHeight)});
         }

         if (faction == 3 && variant == 2) {
            emergeSprite.draw(px, py + emergedHeight - sprite.getHeight(), 0);
         } else {
            emergeSprite.draw(px, homeY - GameScreen.mapData.getCameraY() + 10, 0);
         }
      }

      // Draw-depth offset for skill and partner relative to the body. For faction 0 the second
      // test overrides the first: −1 facing 0, +1 otherwise. The first test only matters for
      // faction 3 variant 6. Body sequences 45 and 37 force −1 and 29 forces +1.
      int dirOffset = 0;
      if ((faction == 0 || faction == 3 && variant == 6) && direction == 0 && action != 7) {
         dirOffset = -1;
      }

      if (faction == 0 && (direction == 1 || direction == 2 || direction == 3)) {
         dirOffset = 1;
      } else if (faction == 0 && direction == 0) {
         dirOffset = -1;
      }

      if (!hidden) {
         super.draw(px, py);
         if (swordSprite != null) {
            // The sword layer is drawn just behind or just in front of the body, depending on
            // whether its first frame has a positive delay.
            if (swordSprite.getFrameDelay(0) > 0) {
               swordSprite.draw(px, py + offset, py + 1);
            } else {
               swordSprite.draw(px, py + offset, py - 1);
            }
         }

         if (effectSprite != null) {
            effectSprite.draw(px, py, 2000);
         }

         if (skillSprite != null) {
            if (sprite.getSequence() != 45) {
               if (sprite.getSequence() != 37) {
                  if (sprite.getSequence() == 29) {
                     dirOffset = 1;
                  }
               } else {
                  dirOffset = -1;
               }
            } else {
               dirOffset = -1;
            }

            skillSprite.draw(px, py, py + dirOffset);
         }

         if (animStage == 2) {
            if (partner.type == 29 && partner.sprite.getFrame() == 5) {
               GameScreen.setShake(1, 2, 2);
            }

            partner.sprite.draw(px, py, py + dirOffset);
         }
      }

      // The status icon is loaded on first use. A unit at 0 HP loses its status and icon, so the
      // case below only draws for living units.
      if (statusEffect != 0) {
         if (passivitySprite == null) {
            passivitySprite = Gfx.loadSprite("/passivity.sprite", "/passivity.png");
         }

         if (hp <= 0) {
            statusEffect = 0;
            statusTimer = 0;
            statusDuration = 0;
            passivitySprite = null;
         }
      }

      // Case 1 has no break and falls into the default code, so the head marker, level-up overlay
      // and floating texts still draw.
      switch (statusEffect) {
      case 1:
         passivitySprite.setSequence(0);
         passivitySprite.update();
         passivitySprite.draw(px, py - spriteHeight, py);
      default:
         if (actionState == 0 && markerSprite != null) {
            markerSprite.update();
            markerSprite.draw(px, py - headOffset - 2, py);
         }

         // If the unit left state 7 some other way, the overlay is dropped and the frame ends
         // early, skipping floating texts. Clearing isLevelUpPending here keeps update from
         // starting the level-up again. When the loop ends, input and effects come back.
         if (levelUpSprite != null) {
            if (action != 7) {
               levelUpSprite = null;
               return;
            }

            isLevelUpPending = false;
            levelUpSprite.update();
            if (levelUpSprite.animEnded()) {
               resumeIdle(true);
               levelUpSprite = null;
               GameScreen.copyMode = true;
               GameCanvas.resumeEffects();
               return;
            }

            levelUpSprite.drawAtPosition(px, py);
         }

         updateFloatingTexts();
      }
   }

   /**
    * Walks the parallel vectors backwards, so removing an entry never skips the next one. Entries
    * live for ages 0 to 8 and are removed at 9. A "0" text draws image 143 for ages up to 5. Heal
    * texts use glyph sets 117 and 118. Both of these move twice their step each frame. Other texts
    * stay still at age 0 and then drift one step per frame with sets 115 and 116.
    */
   private void updateFloatingTexts() {
      if (floatingTexts != null) {
         for(int i = floatingTexts.size() - 1; i >= 0; --i) {
            short[] entry;
            if ((entry = (short[])floatingTextData.elementAt(i))[4] <= 8) {
               String text;
               if ((text = (String)floatingTexts.elementAt(i)).equals("0")) {
                  if (entry[4] <= 4) {
                     Gfx.queueEffect(143, entry[0] - GameScreen.mapData.getCameraX(), entry[1] - GameScreen.mapData.getCameraY(), 0, 0, 30, 12, 0);
                  } else if (entry[4] <= 5) {
                     Gfx.queueEffect(143, entry[0] - GameScreen.mapData.getCameraX(), entry[1] - GameScreen.mapData.getCameraY(), 0, 16, 30, 12, 0);
                  }

                  entry[0] = (short)(entry[0] + (entry[2] << 1));
                  entry[1] = (short)(entry[1] + (entry[3] << 1));
               } else if (entry[5] == 1) {
                  if (entry[4] <= 4) {
                     GameUtils.drawNumberString(117, text, entry[0] - GameScreen.mapData.getCameraX(), entry[1] - GameScreen.mapData.getCameraY(), 14, 15, 2000, 0, 0);
                  } else if (entry[4] <= 8) {
                     GameUtils.drawNumberString(118, text, entry[0] - GameScreen.mapData.getCameraX(), entry[1] - GameScreen.mapData.getCameraY(), 14, 15, 2000, 0, 0);
                  }

                  entry[0] = (short)(entry[0] + (entry[2] << 1));
                  entry[1] = (short)(entry[1] + (entry[3] << 1));
               } else if (entry[4] < 1) {
                  GameUtils.drawNumberString(114, text, entry[0] - GameScreen.mapData.getCameraX(), entry[1] - GameScreen.mapData.getCameraY(), 10, 10, 2000, 0, 0);
               } else {
                  if (entry[4] <= 7) {
                     GameUtils.drawNumberString(115, text, entry[0] - GameScreen.mapData.getCameraX(), entry[1] - GameScreen.mapData.getCameraY(), 10, 10, 2000, 0, 0);
                  } else if (entry[4] <= 8) {
                     GameUtils.drawNumberString(116, text, entry[0] - GameScreen.mapData.getCameraX(), entry[1] - GameScreen.mapData.getCameraY(), 10, 10, 2000, 0, 0);
                  }

                  entry[0] = (short)(entry[0] + entry[2]);
                  entry[1] = (short)(entry[1] + entry[3]);
               }

               ++entry[4];
               floatingTextData.setElementAt(entry, i);
            } else {
               floatingTexts.removeElementAt(i);
               floatingTextData.removeElementAt(i);
            }
         }

      }
   }

   /**
    * Moves distY vertically or distX horizontally in the facing direction, using actions 16 to 19.
    */
   public final void playAttackAnim(int dir, int distX, int distY) {
      if (direction == 1) {
         setAction(16);
         screen.moveActor(this, 0, distY);
      } else if (direction == 0) {
         setAction(18);
         screen.moveActor(this, 0, -distY);
      } else if (direction == 2) {
         setAction(17);
         screen.moveActor(this, -distX, 0);
      } else if (direction == 3) {
         setAction(19);
         screen.moveActor(this, distX, 0);
      }

   }

   public final void setSwordSprite(Sprite sword) {
      swordSprite = sword;
   }

   public final void setEffectSprite(Sprite effect) {
      effectSprite = effect;
   }

   public final void setAuraSprite(Sprite aura) {
      auraSprite = aura;
   }

   public final boolean isInLineWith(MotionController other) {
      if (Math.abs(other.x - x) <= width / 2 + other.width / 2) {
         return true;
      } else if (Math.abs(other.y - other.height / 2 - (y - height / 2)) <= height / 2 + other.height / 2) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns true when the point lies outside a box of half-sizes w and h around the body centre
    * (y minus half the height), and false when inside.
    */
   public final boolean isOutside(int x, int y, int w, int h) {
      return Math.abs(x - this.x) <= w && Math.abs(y - (this.y - height / 2)) <= h ? false : true;
   }

   /**
    * Ignored while downed or dying. Otherwise clamps to 0..getMaxHp, then raises the result to at
    * least minHp. Example: HP 5, delta −20, minHp 1 gives 0, then 1.
    */
   public final void changeHp(int delta) {
      if (actionState != 1 && action != 5) {
         hp += delta;
         if (hp < 0) {
            hp = 0;
         } else if (hp > getMaxHp()) {
            hp = getMaxHp();
         }

         hp = Math.max(minHp, hp);
      }
   }

   /**
    * Same guard as changeHp, clamped to 0..maxShield with no minimum.
    */
   public final void changeShield(int delta) {
      if (actionState != 1 && action != 5) {
         currentShield += delta;
         if (currentShield < 0) {
            currentShield = 0;
         } else if (currentShield > maxShield) {
            currentShield = maxShield;
         }
      }
   }

   /**
    * Full heal that also leaves actionState 1 or 2 and waits 10 frames before the unit is ready.
    */
   public final void restoreFull() {
      idleTimer = 10;
      actionState = 0;
      hp = getMaxHp();
      currentShield = maxShield;
   }

   /**
    * Sets up a levelling actor from the actor table. Kind 0 and 1 map to ids 1 and 2; other kinds
    * keep the current typeId. The sprite must already be assigned because its height is read. The
    * starting growth goes through the same apply methods as level-ups, so powerScore gets 15 per
    * point before both recalculations run.
    */
   public final void loadActor(int kind) {
      this.kind = 3;
      if (kind == 0) {
         typeId = 1;
      } else if (kind == 1) {
         typeId = 2;
      }

      level = 1;
      experience = 0;
      bonusStat = 0;
      DataTable table;
      String[] fields = GameUtils.getTableRow(table = GameUtils.loadTable("/gamedb/actor.db"), new StringBuffer().append("").append(typeId).toString());
      // The table is cleared once the row is read; fields stays in use as its own array.
      table.clear();
      GameUtils.clearTable();
      spriteHeight = (short)sprite.getHeight();
      agility = (short)Integer.parseInt(fields[1]);
      baseAttack = (short)Integer.parseInt(fields[2]);
      baseDefense = (short)Integer.parseInt(fields[3]);
      baseHp = (short)Integer.parseInt(fields[4]);
      hp = baseHp;
      maxShield = (short)Integer.parseInt(fields[5]);
      currentShield = maxShield;
      defense = (short)Integer.parseInt(fields[6]);
      short attackGrowth = (short)Integer.parseInt(fields[7]);
      short spiritGrowth = (short)Integer.parseInt(fields[8]);
      short defenseGrowth = (short)Integer.parseInt(fields[9]);
      short hpGrowth = (short)Integer.parseInt(fields[10]);
      name = fields[11];
      powerScore = Integer.parseInt(fields[12]);
      applyAttackGrowth(attackGrowth);
      applySpiritGrowth(spiritGrowth);
      applyDefenseGrowth(defenseGrowth);
      applyHpGrowth(hpGrowth);
      recalcMaxHp();
      recalcSkillPower();
      levelUpCount = 0;
   }

   /**
    * Experience is only added below level 60. checkLevelUp then converts it into levels.
    */
   public final void addExp(int amount) {
      if (level < 60) {
         experience += amount;
         checkLevelUp();
      }

   }

   /**
    * Spends experience one level at a time and calls itself again, so one large gain can grant
    * several levels. Example: needing 100 and holding 250 spends 100, levels up, then tries the
    * next threshold with 150.
    */
   private void checkLevelUp() {
      if (level < maxLevel) {
         int need = expToNextLevel(level);
         if (experience >= need) {
            experience -= need;
            if (level >= 60) {
               experience = 0;
            }

            levelUp();
            checkLevelUp();
            isLevelUpPending = true;
         }

      }
   }

   /**
    * Class 0 gains 2 attack and 2 HP growth; class 1 gains 1 attack, 2 defense and 1 HP. Growth is
    * applied before the level rises, then HP and shield are refilled to the new maximums.
    */
   public final void levelUp() {
      if (level >= maxLevel) {
         return;
      }

      if (GameScreen.roleType == 0) {
         applyAttackGrowth(2);
         applyHpGrowth(2);
      } else if (GameScreen.roleType == 1) {
         applyAttackGrowth(1);
         applyDefenseGrowth(2);
         applyHpGrowth(1);
      }

      recalcMaxHp();
      recalcSkillPower();
      ++levelUpCount;
      ++level;
      hp = getMaxHp();
      currentShield = maxShield;
      GameMenuPanel.checkArchive(1, getPowerScore());
   }

   /**
    * Adds to the raw attack and its growth record. Class 0 also gains growthRate agility per
    * point. Example: growthRate 3 and amount 2 add 6 agility and 30 powerScore.
    */
   public final void applyAttackGrowth(int amount) {
      growthAttack += amount;
      baseAttack += amount;
      if (GameScreen.roleType == 0) {
         agility += growthRate * amount;
      }

      powerScore += amount * 15;
   }

   /**
    * Total of powerScore and the power of every filled quick slot, stored in the inherited
    * totalPower before being returned.
    */
   public final int getPowerScore() {
      totalPower = 0;
      totalPower += powerScore;

      for(int i = 0; i < Item2.quickSlots.length; ++i) {
         if (Item2.quickSlots[i] != null) {
            totalPower += Item2.quickSlots[i].power;
         }
      }

      return totalPower;
   }

   /**
    * Raises defense, the stat used by getSkillAttack. Class 1 also gains growthRate agility per
    * point.
    */
   public final void applyDefenseGrowth(int amount) {
      growthDefense += amount;
      defense += amount;
      if (GameScreen.roleType == 1) {
         agility += growthRate * amount;
      }

      powerScore += amount * 15;
   }

   /**
    * Raises baseDefense, which getDefense scales, not the defense field.
    */
   public final void applySpiritGrowth(int amount) {
      growthSpirit += amount;
      baseDefense += amount;
      powerScore += amount * 15;
   }

   /**
    * Each point adds 5 to baseHp and one to growthPhysical. recalcMaxHp turns growthPhysical into
    * bonusHp. Example: amount 2 adds 10 baseHp.
    */
   public final void applyHpGrowth(int amount) {
      growthPhysical += amount;
      baseHp += amount * 5;
      powerScore += amount * 15;
   }

   /**
    * Must run after growth changes. Example: physicalHpPerLevel 4 and growthPhysical 10 give
    * bonusHp 40.
    */
   public final void recalcMaxHp() {
      bonusHp = physicalHpPerLevel * growthPhysical;
      System.out.println(new StringBuffer().append("physical_Hp =").append(physicalHpPerLevel).toString());
      System.out.println(new StringBuffer().append("exMostHp =").append(bonusHp).toString());
   }

   /**
    * Example: skillGrowthRate 150 and growthDefense 20 give 150*20/100 = 30.
    */
   public final void recalcSkillPower() {
      skillPower = (short)(skillGrowthRate * growthDefense / 100);
   }

   public final int getSkillAttack() {
      return defense + skillPower;
   }

   /**
    * Cumulative threshold. Each level adds (6 - lvl/10) times GameUtils.pow10(10, lvl/10 + 1),
    * plus lvl itself except at level 1, on top of the total for all lower levels. The multiplier
    * drops by one every ten levels as the second argument rises. Recursion depth equals lvl.
    */
   public final int expToNextLevel(int lvl) {
      return lvl == 1 ? (6 - lvl / 10) * GameUtils.pow10(10, lvl / 10 + 1) : (6 - lvl / 10) * GameUtils.pow10(10, lvl / 10 + 1) + lvl + expToNextLevel(lvl - 1);
   }

   /**
    * Calls levelUp once per missing level, which grants growth and refills HP; levelUp itself
    * stops at maxLevel.
    */
   public final void growToLevel(int target) {
      for(int lvl = level; lvl < target; ++lvl) {
         if (level < maxLevel) {
            levelUp();
         }
      }

   }

   /**
    * Positive values get a plus sign; zero and negatives show their absolute value. A zero
    * therefore becomes "0", which updateFloatingTexts draws as image 143 instead of digits. New
    * entries start spriteHeight + 16 above the feet, rising one unit per step.
    */
   public final void showFloatingText(int value, boolean isHeal) {
      if (floatingTexts == null) {
         floatingTexts = new Vector();
         floatingTextData = new Vector();
      }

      if (value > 0) {
         floatingTexts.addElement(new StringBuffer().append("+").append(value).toString());
      } else {
         floatingTexts.addElement(new StringBuffer().append("").append(Math.abs(value)).toString());
      }

      int offsetY = spriteHeight + 16;
      short[] entry = new short[]{x, (short)(y - offsetY), 0, -1, 0, (short)(isHeal ? 1 : 0)};
      floatingTextData.addElement(entry);
   }

   /**
    * Hides the body and pushes it down by its own height with emergedHeight 0, so state 6 can raise
    * it back to homeY. The sword switches to its last sequence, and both layers get a clip at the
    * ground line.
    */
   public final void setEmergeSprite(Sprite emergeSprite) {
      this.emergeSprite = emergeSprite;
      hidden = true;
      if (sprite != null) {
         sprite.setSequence(0);
         emergedHeight = 0;
         y += sprite.getHeight();
         sprite.setClip(new short[]{0, 0, 0, (short)(y - GameScreen.mapData.getCameraY() - sprite.getHeight())});
         if (swordSprite != null) {
            swordSprite.setSequence(swordSprite.getSequenceCount() - 1);
            swordSprite.setClip(new short[]{0, 0, 0, (short)(y - GameScreen.mapData.getCameraY() - sprite.getHeight())});
         }
      }

   }

   /**
    * -1 leaves the unit unchanged. Any other value is stored as the fixed defeat drop and loads
    * the marker that draw shows above the head while actionState is 0.
    */
   public final void setFixedDrop(int itemId) {
      if (itemId != -1) {
         fixedDrop = (byte)itemId;
         markerSprite = Gfx.loadSprite("/djts.sprite", "/djts.png");
      }

   }
}
