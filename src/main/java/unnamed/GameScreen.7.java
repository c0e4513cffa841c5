package unnamed;
import java.util.Vector;

public final class GameScreen extends BaseScreen implements Updatable {
    public static byte slot;
    private static byte lastSlot;
    private static short cameraMinY;
    private static Block activeHero;
    public static Enemy player;
    public static Vector npcList = new Vector();
    private static Vector enemyList = new Vector();
    private static Vector effectList = new Vector();
    private static Vector effects = new Vector();
    private static Vector npcList2 = new Vector();
    private static Vector itemList = new Vector();
    private static byte inputMode;
    private static Block activeDialog;
    public static Block activeHolder;
    private static String lastMessage;
    public static boolean autoBattle;
    public static boolean copyMode = false;
    private static boolean autoAdvance = true;
    private static Vector messageLog;
    private static short boundsLeft;
    private static short boundsTop;
    private static short areaOffsetY;
    private static short areaOffsetX;
    private static Vector announcements;
    public boolean resumeFlag;
    private boolean cancelFlag;
    private static byte[] scriptIndexes;
    private static int[][] mapGrid;
    public static boolean[] buffActive;
    private static boolean enemyVisible;
    private static boolean effectsDirty = false;
    private byte facing = (byte) -1;
    private static int frameCounter;
    private static byte hitCount;
    public static boolean active;
    private static short cooldown;
    private static short direction;
    private short[] spawnPoint = new short[2];
    private Vector deadList = new Vector();
    private byte[] frameTable;
    private static byte[] fireData;
    private static int cursorIndex;
    private static byte fireIndex;
    private Block menuTarget;
    private boolean alerted;
    private static Vector[] layers;
    private static short[][] spawnPoints;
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
    private static byte helpIndex;
    private boolean blocked;
    private boolean isMoving;
    private boolean alarmed;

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
                        if (enemy.state == 2) {
                            removeEnemy(enemy.id);
                            if (enemy.delay == 0) {
                                deadList.addElement(enemy);
                                effectsDirty = true;
                            }
                        } else if (enemy.state != 1) {
                            if (enemy.type == 3) {
                                // bosses: each pattern runs its own AI
                                byte pattern = enemy.pattern;
                                if (bossActive) {
                                    switch (pattern) {
                                        case 1: {
                                            if (enemy.action == 0) {
                                                enemy.setAnim(0);
                                            } else {
                                                if (enemy.action == 20) {
                                                    enemy.setAnim(1);
                                                    int step;
                                                    if (enemy.x - player.x > 0) {
                                                        step = -1;
                                                    } else {
                                                        step = 1;
                                                    }
                                                    playSound(2, 1, 1);
                                                    moveActor((MapCharacter) enemy, step, 0);
                                                    if (Math.abs(enemy.x - player.x) < 70) {
                                                        enemy.action = 0;
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 5) {
                                                    enemy.setAnim(0);
                                                    removeEnemy(enemy.id);
                                                    clearTargets();
                                                    playerDown = true;
                                                    break;
                                                }
                                                if (enemy.action == 3) {
                                                    if (currentEffect.kind == 9) {
                                                        enemy.setAnim(3);
                                                        if (enemy.sprite.getFrame() == 10 && bossAiLevel == 0) {
                                                            bossAiLevel = 1;
                                                            effects.addElement(currentEffect);
                                                        }
                                                    } else {
                                                        enemy.setAnim(4);
                                                        if ((currentEffect.kind != 10 && enemy.sprite.getFrame() == 0
                                                                || currentEffect.kind == 10 && enemy.sprite.getFrame() == 14)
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
                                                    enemy.setAnim(0);
                                                    if (!currentEffect.alive) {
                                                        currentEffect = null;
                                                        enemy.action = 0;
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 2) {
                                                    enemy.setAnim(2);
                                                    if (enemy.sprite.getFrame() == 9) {
                                                        playSound(1, 4, 2);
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
                                                scheduleFlash(0xff0000, 6);
                                                player.finish(true);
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
                                            if (attackCount >= maxWaves || MathUtil.randomBelow(100) < 20) {
                                                special = true;
                                                currentEffect = new Effect(this, enemy);
                                                dropFrames = new byte[]{9, 10, 11, 12};
                                                currentEffect.setKind(dropFrames[MathUtil.randomBelow(100) / 25]);
                                            }
                                            if (special) {
                                                attackCount = 0;
                                                enemy.frame = 0;
                                                enemy.targetTick = 0;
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
                                                enemy.setFrameMove(16, enemy.speedX, enemy.speedY);
                                                if (attackCount > 15) {
                                                    enemy.finish(true);
                                                    attackCount = 0;
                                                }
                                                break;
                                            }
                                            if (enemy.action == 5) {
                                                enemy.setAnim(22);
                                                System.out.println(new StringBuffer()
                                                        .append("emy.spriteX.getFrame() =").append(enemy.sprite.getFrame())
                                                        .toString());
                                                if (enemy.sprite.getFrame() == 2) {
                                                    scheduleFlash(0xff0000, 6);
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
                                            if (enemy.hp <= enemy.maxHp() / 2 && attackStreak > 10 && enemy.flag) {
                                                attackStreak = 0;
                                                enemy.subState = 1;
                                            }
                                            if (enemy.subState == 1) {
                                                if (enraged) {
                                                    enemy.flag = true;
                                                    enemy.setAnim(21);
                                                    if (enemy.sprite.animEnded()) {
                                                        enraged = false;
                                                        enemy.finish(true);
                                                        enemy.subState = 0;
                                                        enemy.frame = enemy.frameLimit;
                                                    }
                                                } else {
                                                    enemy.setAnim(20);
                                                    playSound(1, 2, 1);
                                                    if (enemy.sprite.animEnded()) {
                                                        enraged = true;
                                                        spawnChance = (short) MathUtil.randomInRange(30, 50);
                                                        enemy.subState = 2;
                                                        enemy.flag = false;
                                                        if (enemy.trail != null) {
                                                            enemy.trail.removeAllElements();
                                                        }
                                                    }
                                                }
                                            } else if (enemy.subState == 2 && --spawnChance < 0) {
                                                enemy.setPosition(targetX, targetY);
                                                enemy.subState = 1;
                                            }
                                            if (enemy.subState == 0) {
                                                if (!player.stopped && !enemy.isNear(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                    enemy.frame++;
                                                    if (!enemy.isNear(player.x, player.y, enemy.lookW, enemy.lookH)) {
                                                        boolean attack = false;
                                                        if (!enemy.isNear(player.x, player.y, enemy.rangeX, enemy.rangeY)) {
                                                            if (Math.abs(player.x - enemy.x) > Math.abs(player.y
                                                                    - player.height / 2 - (enemy.y - enemy.height / 2))) {
                                                                if (enemy.x - player.x <= 0) {
                                                                    enemy.facing = 3;
                                                                } else if (enemy.x - player.x > 0) {
                                                                    enemy.facing = 2;
                                                                }
                                                                if (enemy.frame >= enemy.frameLimit) {
                                                                    attack = true;
                                                                }
                                                            } else if (Math.abs(player.x - enemy.x) <= Math.abs(player.y
                                                                    - player.height / 2 - (enemy.y - enemy.height / 2))) {
                                                                if (enemy.y - player.y <= 0) {
                                                                    enemy.facing = 1;
                                                                } else if (enemy.y - player.y > 0) {
                                                                    enemy.facing = 0;
                                                                }
                                                                if (enemy.frame >= enemy.frameLimit) {
                                                                    attack = true;
                                                                }
                                                            }
                                                        }
                                                        if (attack) {
                                                            enemy.action = 2;
                                                            enemy.path = new short[7];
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
                                                            enemy.facing = 1;
                                                        } else {
                                                            enemy.facing = 0;
                                                        }
                                                        enemy.speedY = (byte) (enemy.baseSpeed << 1);
                                                        enemy.action = 20;
                                                        enemy.frame = 0;
                                                        break;
                                                    }
                                                    if (Math.abs(player.y - enemy.y) <= enemy.height) {
                                                        if (enemy.x - player.x <= 0) {
                                                            enemy.facing = 3;
                                                        } else {
                                                            enemy.facing = 2;
                                                        }
                                                        enemy.speedX = (byte) (enemy.baseSpeed << 1);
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
                                                enemy.frame = (byte) MathUtil.randomInRange(0, enemy.frameLimit);
                                                break;
                                            }
                                            if (enemy.action == 5) {
                                                if (enemy.sprite.getFrame() == 1) {
                                                    scheduleFlash(0xff0000, 6);
                                                }
                                                if (enemy.sprite.animEnded()) {
                                                    finishUnit(enemy);
                                                }
                                                break;
                                            }
                                            if (enemy.action != 2) {
                                                if (enemy.action == 3) {
                                                    if (enemy.subState == 0) {
                                                        enemy.setAnim(20);
                                                        if (enemy.sprite.getFrame() == 9) {
                                                            effects.addElement(currentEffect);
                                                        }
                                                        if (enemy.sprite.animEnded()) {
                                                            enemy.subState = 1;
                                                        }
                                                        break;
                                                    }
                                                    if (enemy.subState == 1) {
                                                        enemy.setAnim(21);
                                                        if (!currentEffect.alive) {
                                                            currentEffect = null;
                                                            enemy.action = 0;
                                                            enemy.finish(true);
                                                            enemy.subState = 0;
                                                        }
                                                    }
                                                    break;
                                                }
                                                if (!enemy.isNear(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                    enemy.frame++;
                                                    boolean attack = false;
                                                    if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y
                                                            - player.height / 2 - (enemy.y - enemy.height / 2)) < enemy.height / 2 + 2) {
                                                        if (enemy.x - player.x <= 0) {
                                                            enemy.facing = 3;
                                                        } else if (enemy.x - player.x > 0) {
                                                            enemy.facing = 2;
                                                        }
                                                        if (enemy.frame >= enemy.frameLimit) {
                                                            attack = true;
                                                        }
                                                    } else if (Math.abs(player.y - player.height / 2
                                                            - (enemy.y - enemy.height / 2)) < enemy.rangeY
                                                            && Math.abs(player.x - enemy.x) < enemy.width / 2 + 2) {
                                                        if (enemy.y - player.y <= 0) {
                                                            enemy.facing = 1;
                                                        } else if (enemy.y - player.y > 0) {
                                                            enemy.facing = 0;
                                                        }
                                                        if (enemy.frame >= enemy.frameLimit) {
                                                            attack = true;
                                                        }
                                                    }
                                                    enemy.targetTick = 0;
                                                    if (attack) {
                                                        enemy.action = 2;
                                                        enemy.path = new short[]{0, 0, 0, 0, 4, 4, 0};
                                                        enemy.frame = 0;
                                                        enemy.counter = 0;
                                                    } else if (enemy.counter > enemy.counterLimit) {
                                                        updateMovement(enemy, targetX, targetY);
                                                    }
                                                    enemy.counter++;
                                                    break;
                                                }
                                                if (MathUtil.randomBelow(100) < 10) {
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
                                                enemy.frame = (byte) MathUtil.randomInRange(enemy.frameLimit >> 1, enemy.frameLimit);
                                                break;
                                            }
                                            if (enemy.action == 5) {
                                                enemy.setAnim(enemy.sprite.frameCount() - 1);
                                                if (enemy.sprite.getFrame() == 1) {
                                                    scheduleFlash(0xff0000, 6);
                                                }
                                                if (enemy.sprite.animEnded()) {
                                                    finishUnit(enemy);
                                                }
                                                break;
                                            }
                                            if (enemy.action != 2) {
                                                if (enemy.action == 3) {
                                                    if (enemy.subState == 0) {
                                                        enemy.setAnim(16);
                                                        if (enemy.sprite.getFrame() == 5) {
                                                            effects.addElement(currentEffect);
                                                        }
                                                        if (enemy.sprite.animEnded()) {
                                                            enemy.finish(true);
                                                        }
                                                        break;
                                                    }
                                                    if (enemy.subState == 1) {
                                                        enemy.setAnim(17);
                                                        if (Math.abs(enemy.x - targetX) >= 10) {
                                                            moveActor((MapCharacter) enemy, enemy.speedX * (enemy.x > targetX ? -1 : 1) / 4, 0);
                                                        }
                                                        if (Math.abs(enemy.y - targetY) >= 10) {
                                                            moveActor((MapCharacter) enemy, 0, enemy.speedY * (enemy.y > targetY ? -1 : 1) / 4);
                                                        }
                                                        if (--spawnChance <= 0) {
                                                            enemy.subState = 2;
                                                        }
                                                        break;
                                                    }
                                                    if (enemy.subState == 2) {
                                                        enemy.setAnim(18);
                                                        if (enemy.sprite.loopEnded()) {
                                                            enemy.finish(true);
                                                        }
                                                    }
                                                    break;
                                                }
                                                if (!enemy.isNear(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                    enemy.frame++;
                                                    boolean attack = false;
                                                    if (enemy.frame >= enemy.frameLimit) {
                                                        if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y
                                                                - player.height / 2 - (enemy.y - enemy.height / 2)) < enemy.height) {
                                                            if (enemy.x - player.x <= 0) {
                                                                enemy.facing = 3;
                                                            } else if (enemy.x - player.x > 0) {
                                                                enemy.facing = 2;
                                                            }
                                                            attack = true;
                                                        } else if (Math.abs(player.y - player.height / 2
                                                                - (enemy.y - enemy.height / 2)) < enemy.rangeY
                                                                && Math.abs(player.x - enemy.x) < enemy.width) {
                                                            if (enemy.y - player.y <= 0) {
                                                                enemy.facing = 1;
                                                            } else if (enemy.y - player.y > 0) {
                                                                enemy.facing = 0;
                                                            }
                                                            attack = true;
                                                        }
                                                    }
                                                    if (attack) {
                                                        if (MathUtil.randomBelow(1000) <= 800) {
                                                            enemy.action = 2;
                                                            enemy.path = new short[7];
                                                            enemy.frame = 0;
                                                        } else {
                                                            enemy.action = 3;
                                                            enemy.frame = 10;
                                                            if (MathUtil.randomBelow(100) >= 50) {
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
                                                enemy.frame = (byte) MathUtil.randomBelow(enemy.frameLimit);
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
                                                switch (enemy.facing) {
                                                    case 0:
                                                        enemy.setAnim(18);
                                                        break;
                                                    case 1:
                                                        enemy.setAnim(16 + (enraged ? 4 : 0));
                                                        break;
                                                    case 2:
                                                        enemy.setAnim(17);
                                                        break;
                                                    case 3:
                                                        enemy.setAnim(19);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                if (enemy.subState == 1) {
                                                    if (--spawnChance < 0) {
                                                        enemy.subState = 0;
                                                        int spot = MathUtil.randomBelow(levelGrid.length);
                                                        enemy.setPosition(levelGrid[spot][0], levelGrid[spot][1]);
                                                    }
                                                    break;
                                                }
                                                if (enraged) {
                                                    enemy.flag = true;
                                                    if (enemy.sprite.loopEnded()) {
                                                        enraged = false;
                                                        enemy.finish(true);
                                                        enemy.frame = enemy.frameLimit;
                                                    }
                                                    break;
                                                }
                                                if (enemy.sprite.loopEnded()) {
                                                    enraged = true;
                                                    spawnChance = 10;
                                                    enemy.subState = 1;
                                                    enemy.flag = false;
                                                    enemy.trail.removeAllElements();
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
                                                    enemy.setAnim(24);
                                                    if (enemy.sprite.animEnded()) {
                                                        enemy.subState = 1;
                                                        effects.addElement(currentEffect);
                                                    }
                                                    break;
                                                }
                                                if (enemy.subState == 1) {
                                                    enemy.setAnim(25);
                                                    if (!currentEffect.alive) {
                                                        enemy.subState = 2;
                                                    }
                                                    break;
                                                }
                                                if (enemy.subState == 2) {
                                                    enemy.setAnim(26);
                                                    if (enemy.sprite.animEnded()) {
                                                        enemy.subState = 0;
                                                        enemy.finish(true);
                                                    }
                                                }
                                                break;
                                            }
                                            if (enemy.action == 5) {
                                                enemy.setAnim(30);
                                                if (enemy.sprite.getFrame() == 1) {
                                                    scheduleFlash(0xff0000, 6);
                                                }
                                                if (enemy.sprite.animEnded()) {
                                                    finishUnit(enemy);
                                                }
                                                break;
                                            }
                                            if (!player.stopped && !enemy.isNear(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                if (!enemy.isNear(player.x, player.y, enemy.rangeX, enemy.rangeY)) {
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
                                                    if (!enemy.isNear(player.x, player.y, 48, 48)) {
                                                        if (!enemy.blocked && MathUtil.randomBelow(100) < 20) {
                                                            enemy.frame = 20;
                                                            enemy.action = 1;
                                                            enemy.facing = (byte) (dir ^ 1);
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
                                                        enemy.path = new short[7];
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
                                                        switch (enemy.facing) {
                                                            case 0:
                                                                enemy.setAnim(18);
                                                                break;
                                                            case 1:
                                                                enemy.setAnim(16);
                                                                break;
                                                            case 2:
                                                                enemy.setAnim(17);
                                                                break;
                                                            case 3:
                                                                enemy.setAnim(19);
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
                                                        enemy.setAnim(20);
                                                        if (enemy.sprite.animEnded()) {
                                                            enemy.subState = 0;
                                                            enemy.finish(true);
                                                        }
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 3) {
                                                    enemy.setAnim(21);
                                                    if (enemy.sprite.getFrame() == 12) {
                                                        playSound(2, 1, 1);
                                                        effects.addElement(currentEffect);
                                                    }
                                                    if (enemy.sprite.animEnded()) {
                                                        enemy.finish(true);
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 5) {
                                                    enemy.setAnim(enemy.sprite.frameCount() - 1);
                                                    if (enemy.sprite.getFrame() == 1) {
                                                        scheduleFlash(0xff0000, 6);
                                                    }
                                                    if (enemy.sprite.animEnded()) {
                                                        finishUnit(enemy);
                                                    }
                                                    break;
                                                }
                                                if (!player.stopped && !enemy.isNear(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                    if (!enemy.isNear(player.x, player.y, enemy.rangeX, enemy.rangeY)) {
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
                                                        if (!enemy.isNear(player.x, player.y, 48, 48)) {
                                                            if (!enemy.blocked) {
                                                                if (MathUtil.randomBelow(100) < 20) {
                                                                    enemy.frame = 0;
                                                                    (currentEffect = new Effect(this, enemy)).setKind(17);
                                                                    enemy.action = 3;
                                                                    break;
                                                                }
                                                                if (MathUtil.randomBelow(100) < 20) {
                                                                    enemy.frame = 20;
                                                                    enemy.action = 1;
                                                                    enemy.facing = (byte) (dir ^ 1);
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
                                                            enemy.facing = (byte) dir;
                                                            enemy.path = new short[7];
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
                                                    if (MathUtil.randomBelow(100) <= 5) {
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
                                                enemy.frame = (byte) MathUtil.randomBelow(enemy.frameLimit);
                                                break;
                                            }
                                            if (enemy.action == 5) {
                                                enemy.setAnim(enemy.sprite.frameCount() - 1);
                                                if (enemy.sprite.getFrame() == 1) {
                                                    scheduleFlash(0xff0000, 6);
                                                }
                                                if (enemy.sprite.animEnded()) {
                                                    finishUnit(enemy);
                                                }
                                                break;
                                            }
                                            if (enemy.action != 2) {
                                                if (enemy.action == 3) {
                                                    if (enemy.subState == 0) {
                                                        enemy.setAnim(16);
                                                        if (enemy.sprite.getFrame() == 8) {
                                                            effects.addElement(enemy.effect);
                                                        }
                                                        if (enemy.sprite.animEnded()) {
                                                            enemy.subState = 1;
                                                        }
                                                        break;
                                                    }
                                                    if (enemy.subState == 1) {
                                                        enemy.setAnim(17);
                                                        if (!enemy.effect.alive) {
                                                            enemy.finish(true);
                                                            enemy.effect = null;
                                                        }
                                                    }
                                                    break;
                                                }
                                                if (!player.stopped && !enemy.isNear(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                    enemy.frame++;
                                                    boolean attack = false;
                                                    if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y
                                                            - player.height / 2 - (enemy.y - enemy.height / 2)) < enemy.height / 2 + 2) {
                                                        if (enemy.x - player.x <= 0) {
                                                            enemy.facing = 3;
                                                        } else if (enemy.x - player.x > 0) {
                                                            enemy.facing = 2;
                                                        }
                                                        if (enemy.frame >= enemy.frameLimit) {
                                                            attack = true;
                                                        }
                                                    } else if (Math.abs(player.y - player.height / 2
                                                            - (enemy.y - enemy.height / 2)) < enemy.rangeY
                                                            && Math.abs(player.x - enemy.x) < enemy.width / 2 + 2) {
                                                        if (enemy.y - player.y <= 0) {
                                                            enemy.facing = 1;
                                                        } else if (enemy.y - player.y > 0) {
                                                            enemy.facing = 0;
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
                                                            enemy.effect = new Effect(this, enemy);
                                                            enemy.effect.setKind(18);
                                                        } else {
                                                            enemy.action = 2;
                                                            enemy.path = new short[]{8, 6, 4, 2, 0, 0, 0};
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
                                                        switch (enemy.facing) {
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
                                                        enemy.setAnim(anim);
                                                        if (enemy.sprite.animEnded()) {
                                                            enemy.setAnim(anim + 4);
                                                            enemy.subState = 2;
                                                            enemy.setPosition(levelGrid[0][0] + offsetX, levelGrid[0][1] + offsetY);
                                                        }
                                                        break;
                                                    }
                                                    if (enemy.subState == 2 && enemy.sprite.animEnded()) {
                                                        enemy.subState = 0;
                                                        enemy.frame = enemy.frameLimit;
                                                        enemy.finish(true);
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 3) {
                                                    if (enemy.subState == 0) {
                                                        effects.addElement(currentEffect);
                                                        switch (enemy.facing) {
                                                            case 0:
                                                                enemy.setAnim(26);
                                                                break;
                                                            case 1:
                                                                enemy.setAnim(24);
                                                                break;
                                                            case 2:
                                                                enemy.setAnim(25);
                                                                break;
                                                            case 3:
                                                                enemy.setAnim(27);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        enemy.subState = 1;
                                                        break;
                                                    }
                                                    if (enemy.subState == 1 && enemy.sprite.animEnded()) {
                                                        enemy.subState = 0;
                                                        enemy.finish(true);
                                                    }
                                                    break;
                                                }
                                                if (enemy.action == 5) {
                                                    enemy.setAnim(enemy.sprite.frameCount() - 1);
                                                    if (enemy.sprite.getFrame() == 1) {
                                                        scheduleFlash(0xff0000, 6);
                                                    }
                                                    if (enemy.sprite.animEnded()) {
                                                        finishUnit(enemy);
                                                    }
                                                    break;
                                                }
                                                if (!player.stopped && !enemy.isNear(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                                    enemy.frame++;
                                                    boolean attack = false;
                                                    if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y
                                                            - player.height / 2 - (enemy.y - enemy.height / 2)) < enemy.height / 2 + 2) {
                                                        if (enemy.x - player.x <= 0) {
                                                            enemy.facing = 3;
                                                        } else if (enemy.x - player.x > 0) {
                                                            enemy.facing = 2;
                                                        }
                                                        if (enemy.frame >= enemy.frameLimit) {
                                                            attack = true;
                                                        }
                                                    } else if (Math.abs(player.y - player.height / 2
                                                            - (enemy.y - enemy.height / 2)) < enemy.rangeY
                                                            && Math.abs(player.x - enemy.x) < enemy.width / 2 + 2) {
                                                        if (enemy.y - player.y <= 0) {
                                                            enemy.facing = 1;
                                                        } else if (enemy.y - player.y > 0) {
                                                            enemy.facing = 0;
                                                        }
                                                        if (enemy.frame >= enemy.frameLimit) {
                                                            attack = true;
                                                        }
                                                    }
                                                    if (attack) {
                                                        enemy.action = 2;
                                                        enemy.path = new short[7];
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
                                                    if (MathUtil.randomBelow(100) <= 8) {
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
                                                enemy.frame = (byte) MathUtil.randomBelow(enemy.frameLimit);
                                                break;
                                            }
                                            if (enemy.action == 2) {
                                                if (enemy.sprite.getFrame() == 4) {
                                                    effects.addElement(enemy.effect);
                                                    enemy.effect = null;
                                                }
                                                break;
                                            }
                                            if (enemy.action == 5) {
                                                if (enemy.sprite.getFrame() == 1) {
                                                    scheduleFlash(0xff0000, 6);
                                                }
                                                if (enemy.sprite.animEnded()) {
                                                    finishUnit(enemy);
                                                }
                                                break;
                                            }
                                            if (!player.stopped && !enemy.isNear(player.x, player.y, enemy.hitW, enemy.hitH)) {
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
                                                if (!enemy.isNear(player.x, player.y, 40, 40)) {
                                                    if (!enemy.blocked && MathUtil.randomBelow(100) < 20) {
                                                        enemy.frame = 20;
                                                        enemy.action = 1;
                                                        enemy.facing = (byte) (dir ^ 1);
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
                                                    enemy.path = new short[7];
                                                    enemy.facing = (byte) dir;
                                                    enemy.effect = new Effect(this, enemy);
                                                    enemy.blocked = false;
                                                    if (farAway) {
                                                        enemy.effect.setKind(21);
                                                    } else {
                                                        enemy.effect.setKind(20);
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
                            } else if (enemy.type == 6) {
                                if (enemy.action == 4) {
                                    enemy.setAnim(1);
                                    if (enemy.sprite.animEnded()) {
                                        enemy.action = 0;
                                    }
                                } else if (enemy.action == 5) {
                                    enemy.setAnim(2);
                                    if (enemy.sprite.animEnded()) {
                                        enemy.state = 1;
                                        enemy.respawn();
                                    }
                                } else if (enemy.hp <= 0) {
                                    enemy.action = 5;
                                } else {
                                    enemy.setAnim(0);
                                }
                            }
                            if (enemy.state == 0 && enemy.action != 5 && enemy.action != 6 && enemy.flag) {
                                if (enemy.aggro) {
                                    if (player.isCloseTo(enemy) || enemy.type == 3) {
                                        hits++;
                                        if (player.weaponMode == 2 && player.target.player.contains(enemy.sprite)) {
                                            applyHit(player.target, enemy);
                                        }
                                        if (player.sprites.contains(enemy.sprite)) {
                                            if (hits <= 1 && (bonus = applyTimedSkills()) != 0) {
                                                playSound(1, 2, 3);
                                            }
                                            applyAttack(player, enemy, bonus);
                                        }
                                    }
                                    if (enemy.hp <= 0) {
                                        continue;
                                    }
                                }
                                if ((enemy.action == 2 || enemy.type == 3) && player.aggro
                                        && (enemy.isCloseTo(player) || enemy.type == 3)) {
                                    if (enemy.weapon != null) {
                                        if (enemy.weapon.collides(player.sprite)) {
                                            applyAttack(enemy, player, 0);
                                        }
                                    } else if (MathUtil.spritesCollide(enemy.sprite, player.sprite, 1, 0)) {
                                        applyAttack(enemy, player, 0);
                                    }
                                }
                                if (enemy.type == 1) {
                                    byte pattern = enemy.pattern;
                                    short homeX = spawnPoints[spawnIndex][0];
                                    short homeY = spawnPoints[spawnIndex][1];
                                    if (enemy.action == 4) {
                                        if (enemy.frame < (pattern % 10 << 2) + 2) {
                                            enemy.frame = (byte) MathUtil.randomInRange((pattern % 10 << 2) + 2, pattern % 10 * 5 + 5);
                                        }
                                    } else if (enemy.action != 5 && enemy.action != 2) {
                                        if (!player.stopped && !enemy.isNear(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                            enemy.frame++;
                                            boolean attack = false;
                                            if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y - player.height / 2
                                                    - (enemy.y - enemy.height / 2)) < enemy.height / 2 + 2) {
                                                if (enemy.x - player.x <= 0) {
                                                    enemy.facing = 3;
                                                } else if (enemy.x - player.x > 0) {
                                                    enemy.facing = 2;
                                                }
                                                if (enemy.frame >= enemy.frameLimit) {
                                                    attack = true;
                                                }
                                            } else if (Math.abs(player.y - player.height / 2 - (enemy.y - enemy.height / 2)) < enemy.rangeY
                                                    && Math.abs(player.x - enemy.x) < enemy.width / 2 + 2) {
                                                if (enemy.y - player.y <= 0) {
                                                    enemy.facing = 1;
                                                } else if (enemy.y - player.y > 0) {
                                                    enemy.facing = 0;
                                                }
                                                if (enemy.frame >= enemy.frameLimit) {
                                                    attack = true;
                                                }
                                            }
                                            enemy.targetTick = 0;
                                            if (attack) {
                                                enemy.action = 2;
                                                enemy.path = new short[7];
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
                                } else if (enemy.type == 2) {
                                    byte pattern = enemy.pattern;
                                    if (enemy.action == 4) {
                                        enemy.frame = (byte) MathUtil.randomInRange((pattern << 1) + 2, pattern * 3 + 5);
                                    } else if (enemy.action == 2) {
                                        if (enemy.sprite.getFrame() == 4) {
                                            if (pattern <= 9) {
                                                addEffect(enemy, 1, 0);
                                            } else if (pattern >= 10) {
                                                addEffect(enemy, 5, 0);
                                            }
                                        }
                                    } else if (enemy.action != 5) {
                                        if (!player.stopped && !enemy.isNear(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                            if (!enemy.isNear(player.x, player.y, enemy.rangeX, enemy.rangeY)) {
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
                                                if (!enemy.isNear(player.x, player.y, 48, 48)) {
                                                    if (!enemy.blocked && MathUtil.randomBelow(100) < pattern * 10) {
                                                        enemy.frame = 20;
                                                        enemy.action = 1;
                                                        enemy.facing = (byte) (dir ^ 1);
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
                                                    enemy.facing = (byte) dir;
                                                    enemy.path = new short[7];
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
                                } else if (enemy.type == 5) {
                                    byte pattern = enemy.pattern;
                                    short homeX = spawnPoints[spawnIndex][0];
                                    short homeY = spawnPoints[spawnIndex][1];
                                    if (enemy.action == 4) {
                                        if (enemy.frame < (pattern << 2) + 2) {
                                            enemy.frame = (byte) MathUtil.randomInRange((pattern << 2) + 2, pattern * 5 + 5);
                                        }
                                    } else if (enemy.action != 5) {
                                        if (enemy.action == 2) {
                                            enemy.frame++;
                                        } else if (!player.stopped && !enemy.isNear(player.x, player.y, enemy.hitW, enemy.hitH)) {
                                            boolean attack = false;
                                            enemy.frame++;
                                            if (enemy.frame >= enemy.frameLimit) {
                                                if (Math.abs(player.x - enemy.x) < enemy.rangeX && Math.abs(player.y - player.height / 2
                                                        - (enemy.y - enemy.height / 2)) < enemy.height / 2 + 2) {
                                                    if (enemy.x - player.x <= 0) {
                                                        enemy.facing = 3;
                                                    } else if (enemy.x - player.x > 0) {
                                                        enemy.facing = 2;
                                                    }
                                                    attack = true;
                                                } else if (Math.abs(player.y - player.height / 2 - (enemy.y - enemy.height / 2))
                                                        < enemy.rangeY && Math.abs(player.x - enemy.x) < enemy.width / 2 + 2) {
                                                    if (enemy.y - player.y <= 0) {
                                                        enemy.facing = 1;
                                                    } else if (enemy.y - player.y > 0) {
                                                        enemy.facing = 0;
                                                    }
                                                    attack = true;
                                                }
                                                if (attack) {
                                                    enemy.action = 2;
                                                    enemy.path = new short[7];
                                                    enemy.frame = 0;
                                                    enemy.counter = 0;
                                                } else if (enemy.counter > enemy.counterLimit) {
                                                    // double speed while walking home
                                                    enemy.speedX = (byte) (enemy.baseSpeed << 1);
                                                    enemy.speedY = (byte) (enemy.baseSpeed << 1);
                                                    enemy.offset = 4;
                                                    updateMovement(enemy, homeX, homeY);
                                                }
                                                enemy.counter++;
                                            } else {
                                                enemy.speedX = enemy.baseSpeed;
                                                enemy.speedY = enemy.baseSpeed;
                                                enemy.offset = 0;
                                                updateIdleState(enemy);
                                            }
                                        } else {
                                            enemy.speedX = enemy.baseSpeed;
                                            enemy.speedY = enemy.baseSpeed;
                                            enemy.offset = 0;
                                            updateIdleState(enemy);
                                        }
                                    }
                                } else if (enemy.type == 4) {
                                    if (enemy.action == 4) {
                                        enemy.frame = (byte) MathUtil.randomBelow(enemy.frameLimit);
                                    } else if (enemy.action == 2) {
                                        if (enemy.sprite.getFrame() == 6) {
                                            addEffect(enemy, 6, 0);
                                        }
                                    } else if (enemy.action != 5) {
                                        if (!player.stopped && !enemy.isNear(player.x, player.y, enemy.hitW, enemy.hitH)) {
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
                                            if (!enemy.isNear(player.x, player.y, 40, 40)) {
                                                if (!enemy.blocked && MathUtil.randomBelow(100) < 20) {
                                                    enemy.frame = 20;
                                                    enemy.action = 1;
                                                    enemy.facing = (byte) (dir ^ 1);
                                                    attack = false;
                                                    enemy.blocked = true;
                                                }
                                            } else {
                                                enemy.blocked = false;
                                            }
                                            if (attack) {
                                                enemy.frame = 0;
                                                enemy.counter = 0;
                                                enemy.path = new short[7];
                                                enemy.facing = (byte) dir;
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
                switch (motion.pitch) {
                    case 1:
                    case 5:
                    case 6:
                        motion.gridX += motion.accel;
                        motion.gridY += motion.decel;
                        break;
                    case 2:
                    case 3:
                        if (motion.driver.loopEnded()) {
                            removeEffect(motion, index);
                        }
                        break;
                    case 4:
                        motion.gridX += motion.accel;
                        motion.gridY += motion.decel;
                        if (Math.abs(motion.startX - motion.gridX) <= 4 && motion.decel == 0) {
                            motion.accel = 0;
                            if (motion.startY > motion.gridY) {
                                motion.decel = 5;
                                break;
                            }
                            motion.decel = -5;
                        }
                        break;
                    default:
                        break;
                }
                if (player.aggro && motion.driver != null && motion.driver.collides(player.sprite)) {
                    applyAttack(motion, player, 0);
                    removeEffect(motion, index);
                }
                if (motion.pitch == 1) {
                    if (motion.driver != null && MathUtil.rectsIntersect(motion.gridX - 2, motion.gridY - 2, 4, 4,
                            motion.startX - 5, motion.startY - 5, 10, 10)) {
                        removeEffect(motion, index);
                    }
                } else if ((motion.pitch == 4 || motion.pitch == 5 || motion.pitch == 6) && motion.driver != null
                        && isAreaClearFor(motion)) {
                    removeEffect(motion, index);
                }
            }
        }
    }
}
