package unnamed;
import java.util.Vector;

public final class GameScreen extends BaseScreen implements Updatable
{
    public static byte difficulty = 0;
    public static byte state;
    public MonsterData battleHost;
    private static byte cachedLevel;
    private static short cameraMinY;
    private static Animation activeAnimation;
    private static MotionController[] bullets;
    public static Enemy player;
    public static Vector npcList = new Vector<>();
    private static Vector actorsAlive = new Vector<>();
    private static Vector enemyList = new Vector<>();
    private static Vector effectList = new Vector<>();
    private static Vector effects = new Vector<>();
    private static Vector dialogList = new Vector<>();
    private static Vector itemList = new Vector<>();
    private static byte inputMode;
    private static Animation cursorAnimation;
    public static boolean autoBattle;
    public static boolean copyMode;
    private static Vector pendingUnits;
    private static short boundsLeft;
    private static short boundsTop;
    private static boolean paused;
    private static short areaWidth;
    public static boolean bossFlag;
    private boolean alerted;
    public static Effect activeAction;
    public static boolean[] buffActive;
    private static boolean defenseFlag;
    private static boolean boundsDirty;
    private static boolean bossActive;
    private static boolean effectsDirty;
    private byte facing = -1;
    public static Vector messages;
    private static Vector messageLog;
    private static short xShift;
    private static Enemy hoveredEntity;
    private static short areaOffsetY;
    private byte[] frameData;
    private static int cursorIndex;
    private boolean effectsPending;
    private static Vector[] layers;
    private Sprite shadowSprite;
    private static byte hitBoxSize;
    private static byte idleLimit;
    private static boolean bossRingFilled;
    private static int attackCount;
    private static byte maxWaves;
    private static byte bossFightState;
    private static byte[] bossPattern;
    public static boolean playerDown2;
    public static Effect currentEffect;
    private static short spawnChance;
    private static boolean enraged;
    private static byte attackStreak;
    private static short[][] bossWaves;
    private boolean blocked;
    private byte bannerTicks;
    private boolean scaled;
    private static Enemy lastBoss;
    private static byte targetTimer;
    private short panX;
    private short panY;

    private static void removeEffect(MotionController effectBox, int index)
    {
        effectBox.driver = null;
        effectList.removeElementAt(index);
        effectsDirty = true;
    }
    
    private void updateTargets()
    {
        if ((activeAction != null) && activeAction.source.equals(player))
        {
            if (player.level == 5)
            {
                activeAction = null;
                player.target = null;
                copyMode = autoBattle;
                return;
            }

            if (player.target != null)
            {
                for (int i = 0; i < enemyList.size(); i++)
                {
                    Enemy target = (Enemy) enemyList.elementAt(i);

                    if ((target.busy == 0) && (target.level != 5) && (target.level != 6) && target.active
                        && !isAreaClearFor((MotionController) target) && target.canAct
                        && player.target.overlaps(target.driver))
                    {
                        applyProjectileHit(activeAction, target);
                    }
                }
            }
        }

        int effectCount = effects.size();

        for (int e = effectCount - 1; e >= 0; e--)
        {
            Effect proj = (Effect) effects.elementAt(e);

            if (proj.source.level == 5)
            {
                proj.alive = false;
            }

            if (!proj.alive)
            {
                effects.removeElementAt(e);
            }
            else if ((proj.source != null) && (proj.source.direction == 5))
            {
                for (int b = 0; b < proj.bullets.length; b++)
                {
                    MotionController bullet = proj.bullets[b];

                    if ((bullet != null) && !isAreaClearFor(bullet) && player.canAct
                        && bullet.driver.overlaps(player.driver))
                    {
                        if (proj.skillId == 19)
                        {
                            ((MotionController) proj.bullets[b]).running = true;
                        }

                        applyProjectileHit(proj, player);
                    }
                }
            }

            proj.update();
        }
    }

    private void spawnEffect(int effectType, int extra, MotionController source, int airTicks)
    {
        if (extra == -1)
        {
            return;
        }
        Sprite[] effect;

        if (layers == null)
        {
            layers = new Vector[2];

            for (int s = 0; s < layers.length; s++)
            {
                layers[s] = new Vector<>();
            }
        }

        (effect = new Sprite[2])[0] = Gfx.loadSprite("/xgg.sprite", "/xgg.png");
        effect[0].setFrame(extra);
        effect[0].layer = (byte) airTicks;
        effect[0].setPosition(source.gridX, source.gridY - (source.driver.getHeight() / 2));

        if (extra == 5)
        {
            effect[1] = Gfx.copySprite(shadowSprite);
        }

        layers[0].addElement(effect);
    }

    private void applyAttack(MotionController source, Enemy target, int knockbackPower)
    {
        boolean fromPlayer = source.equals(player);

        if (fromPlayer)
        {
            lastBoss = target;
            targetTimer = 0;
        }
        else if (!GameUtils.autoPlay)
        {
            return;
        }

        if (target.invulnerable) { return; }

        if (target.stunTimer > 0) { return; }

        int randomValue = GameUtils.randomBelow(1000);

        if (fromPlayer)
        {
            if (randomValue < target.dodgeRate)
            {
                target.takeDamage(0, false);
                return;
            }
        }
        else if (randomValue > source.minValue)
        {
            target.takeDamage(0, false);
            return;
        }

        if (fromPlayer)
        {
            Enemy.turnCount++;
            randomValue = GameUtils.randomBelow(1000);

            if (target.kind == 3)
            {
                attackStreak++;

                // A boss in one of these states cannot be staggered
                if ((target.level == 3) || (target.level == 20))
                {
                    randomValue = -1;
                }

                if ((target.subKind == 5) && (randomValue != -1))
                {
                    target.level = 4;
                }
            }

            target.animId = 3;

            if (randomValue >= target.hitChance)
            {
                if ((target.kind == 2) || ((target.kind == 3) && (target.subKind == 6)))
                {
                    target.mode = (byte) (source.mode ^ 1);
                }

                target.level = 4;

                if (player.comboLevel == 2)
                {
                    target.rates = new short[]{4, 3, 2, 0, 0, 0, 0};
                }
                else if (player.comboLevel == 1)
                {
                    target.rates = new short[]{2, 1, 0, 0, 0, 0, 0};
                }
                else
                {
                    target.rates = new short[6];
                }
            }
        }
        else
        {
            target.animId = 6;
            target.rates = new short[]{4, 3, 2, 0, 0, 0, 0};
            blocked = true;
            bannerTicks = 0;
            target.mode = (byte) (source.mode ^ 1);
            target.level = 4;

            if (battleHost != null) { battleHost.maxSpeed++; }
        }

        target.canAct = false;
        int scaledAttack = 0;
        boolean penetrated = false;
        int damage;

        if (fromPlayer)
        {
            Enemy attacker = (Enemy) source;
            int baseDamage = -(attacker.getAttack() + attacker.bonus
                               - (attacker.getAttack() + attacker.bonus) * target.defenseRate / 1000);
            int spread = GameUtils.randomInRange(95, 105);
            damage = spread * baseDamage / 100;

            if (GameUtils.randomBelow(attacker.getSpeed() + attacker.agility) > GameUtils.randomBelow(target.delay))
            {
                penetrated = true;

                if (difficulty == 0) { damage = damage * (200 + Enemy.bonusPower) / 100; }
                else if (difficulty == 1) { damage = damage * (150 + Enemy.bonusPower) / 100; }

                playSound(1, 4, 2);
            }
        }
        else
        {
            if (source.endX > 0)
            {
                scaledAttack = 0 - Math.max(0, source.endX - target.getPhysDef() - target.magicDef);
            }

            if (source.endY > 0)
            {
                scaledAttack -= Math.max(0, source.endY - target.getMagicDef());
            }

            damage = Math.min(-(source.endX + source.endY) * 15 / 100, scaledAttack);

            int critRoll = GameUtils.randomBelow(1000);
            if (critRoll < source.maxValue) { penetrated = true; damage = (damage * 15) / 10; }
        }

        if (damage >= 0) { damage = -1; }
        target.showDamage(damage);
        target.takeDamage(damage, penetrated);

        if (penetrated)
        {
            spawnEffect(0, 1, target, 1);
        }
        else
        {
            spawnEffect(0, 0, target, 1);
        }

        if ((target.hp <= 0) && (target.level != 4))
        {
            if (target.kind == 3) { playerDown2 = false; }

            target.level = 5;
        }

        if (knockbackPower != 0) { target.pendingDamage = (short) knockbackPower; target.hitFlag = 1; }
    }
    
    private void applyProjectileHit(Effect projectile, Enemy enemy)
    {
        boolean hitsPlayer = enemy.equals(player);

        if (hitsPlayer)
        {
            if (!GameUtils.autoPlay) { return; }

            blocked = true;
            bannerTicks = 0;
        }
        else
        {
            lastBoss = enemy;
            targetTimer = 0;
        }

        if (enemy.invulnerable) { return; }

        if (enemy.stunTimer > 0) { return; }

        if (enemy.kind != 3)
        {
            if (projectile.skillId != 22)
            {
                enemy.level = 4;
            }

            if ((projectile.skillId == 8) || (projectile.skillId == 24) || (projectile.skillId == 30))
            {
                enemy.rates = new short[]{10, 8, 6, 0, 0, 0, 0};
            }
            else if ((projectile.skillId == 6) || (projectile.skillId == 32) || (projectile.skillId == 1))
            {
                enemy.rates = new short[]{10, 8, 6, 0, 0, 0, 0};
            }
            else if (projectile.skillId == 2)
            {
                enemy.rates = new short[]{6, 4, 2, 0, 0, 0, 0};
            }
            else if (projectile.skillId == 29)
            {
                enemy.rates = new short[]{5, 4, 3, 0, 0, 0, 0};
            }
            else
            {
                enemy.rates = new short[]{0, 0, 0, 0, 0, 0, 0};
            }

            if (projectile.effectType == 6)
            {
                enemy.pendingDamage = (short) (projectile.rank * 12);
                enemy.hitTimer = 0;
                enemy.knockback = true;
            }
        }
        else
        {
            attackStreak++;
        }

        enemy.animId = 1;

        if (projectile.source.equals(player))
        {
            Enemy.turnCount++;
        }
        int scaledAttack = 0;
        boolean isCrit = false;

        Enemy source = (Enemy) projectile.source;
        int damage;

        if (!hitsPlayer)
        {
            int attack = source.getAttack() + source.bonus;
            int baseDamage = -(attack * projectile.power / 100 - attack * enemy.defenseRate / 1000);
            int spread = GameUtils.randomInRange(95, 105);
            damage = spread * baseDamage / 100;

            if (GameUtils.randomBelow(source.getSpeed() + source.agility) > GameUtils.randomBelow(enemy.delay))
            {
                isCrit = true;

                if (difficulty == 0) { damage = damage * (200 + Enemy.bonusPower) / 100; }
                else if (difficulty == 1) { damage = damage * (150 + Enemy.bonusPower) / 100; }

                playSound(1, 4, 2);
            }
        }
        else
        {
            if (source.endX > 0)
            {
                scaledAttack = 0 - Math.max(0, source.endX * projectile.power / 100 - enemy.getPhysDef() - enemy.magicDef);
            }

            if (source.endY > 0)
            {
                scaledAttack -= Math.max(0, source.endY * projectile.power / 100 - enemy.getMagicDef());
            }

            damage = Math.min(-(source.endX + source.endY) * 15 / 100, scaledAttack);

            int critRoll = GameUtils.randomBelow(1000);
            if (critRoll < source.maxValue) { isCrit = true; damage = (damage * 15) / 10; }
        }

        if (damage >= 0) { damage = -1; }

        enemy.showDamage(damage);
        enemy.takeDamage(damage, isCrit);

        if (isCrit)
        {
            spawnEffect(0, 1, enemy, 1);
        }
        else
        {
            spawnEffect(0, 0, enemy, 1);
        }

        if ((enemy.hp <= 0) && (inputMode != 4))
        {
            if (enemy.kind == 3) { playerDown2 = false; }

            enemy.level = 5;
        }
    }

    private void addEffect(Enemy enemy, int effectType, int direction)
    {
        MotionController effect = new MotionController(this);

        switch (effectType)
        {
            case 1:
            case 5:
            {
                setEffectSprite(effect, enemy, effectType, 0);
                effect.startX = player.gridX;
                effect.startY = player.gridY;

                int distX = Math.abs(player.gridX - enemy.gridX);
                int distY = Math.abs(player.gridY - enemy.gridY);

                // Aim at the player: the longer axis moves at full speed
                if (distX >= distY)
                {
                    effect.accel = 6;
                    effect.decel = (byte) (distY / Math.max(1, distX / effect.accel));
                }
                else
                {
                    effect.decel = 6;
                    effect.accel = (byte) (distX / Math.max(1, distY / effect.decel));
                }

                if (player.gridX - enemy.gridX < 0)
                {
                    effect.accel = (byte) -effect.accel;
                }

                if (player.gridY - enemy.gridY < 0)
                {
                    effect.decel = (byte) -effect.decel;
                }

                break;
            }
            case 3:
                effect.mode = 1;
                effect.pitch = (short) effectType;
                effect.endX = enemy.endX;
                effect.maxValue = enemy.maxValue;
                effect.minValue = enemy.minValue;
                effect.setPosition(player.gridX, player.gridY);
                effect.useRange = true;
                effect.driver = Gfx.loadSprite(Effect.spriteNames[13] + ".sprite", Effect.spriteNames[13]);
                effect.accel = 0;
                effect.decel = 0;
                break;
            case 4:
                setEffectSprite(effect, enemy, effectType, 0);
                effect.startX = player.gridX;
                effect.startY = player.gridY;

                if (enemy.gridX > effect.startX)
                {
                    effect.accel = -5;
                }
                else if (enemy.gridX < effect.startX)
                {
                    effect.accel = 5;
                }
                else
                {
                    effect.accel = 0;
                }

                effect.decel = 0;
                break;
            case 2:
                effect.pitch = (short) effectType;
                effect.setPosition(enemy.gridX, enemy.gridY);
                effect.useRange = true;
                effect.driver = Gfx.loadSprite(Effect.spriteNames[12] + ".sprite", Effect.spriteNames[12]);
                effect.accel = 0;
                effect.decel = 0;
                break;
            case 6:
                effect.decel = 0;
                effect.accel = 0;

                if (enemy.mode == 1)
                {
                    direction = 0;
                    effect.decel = 8;
                }
                else if (enemy.mode == 2)
                {
                    direction = 1;
                    effect.accel = -8;
                }
                else if (enemy.mode == 0)
                {
                    direction = 2;
                    effect.decel = -8;
                }
                else if (enemy.mode == 3)
                {
                    direction = 3;
                    effect.accel = 8;
                }

                setEffectSprite(effect, enemy, effectType, direction);
                break;
            default:
                break;
        }

        effectList.addElement(effect);
        effectsDirty = true;
    }

    private static void setEffectSprite(MotionController effect, Enemy enemy, int effectType, int direction)
    {
        if (effectType == 1)
        {
            effect.setPosition(enemy.gridX, enemy.gridY);
            effect.driver = Gfx.loadSprite(Effect.spriteNames[7] + ".sprite", Effect.spriteNames[7]);
        }
        else if (effectType == 5)
        {
            effect.setPosition(enemy.gridX, enemy.gridY - 5);
            effect.driver = Gfx.loadSprite(Effect.spriteNames[9] + ".sprite", Effect.spriteNames[9]);
        }
        else if (effectType == 4)
        {
            effect.setPosition(enemy.gridX, enemy.gridY - 5);
            effect.driver = Gfx.loadSprite(Effect.spriteNames[15] + ".sprite", Effect.spriteNames[15]);
        }
        else if (effectType == 6)
        {
            effect.setPosition(enemy.gridX, enemy.gridY - 5);
            effect.driver = Gfx.loadSprite(Effect.spriteNames[30] + ".sprite", Effect.spriteNames[30]);
        }

        effect.driver.setFrame(direction);
        effect.mode = enemy.mode;
        effect.pitch = (short) effectType;
        effect.speed = 10;
        effect.step = 10;
        effect.endY = enemy.endY;
        effect.endX = enemy.endX;
        effect.maxValue = enemy.maxValue;
        effect.minValue = enemy.minValue;
    }

    public static void addProjectile(Effect projectile) { effects.addElement(projectile); }

    private static void updateMovement(Enemy unit, int targetX, int targetY)
    {
        if (unit.idleTimer > 100)
        {
            unit.idleTimer = 0;
            unit.finish(false);
            return;
        }

        unit.moveTimer = unit.moveDelay;

        if (unit.level != 1)
        {
            unit.level = 1;
        }
        else if (!unit.holding)
        {
            // Blocked while walking: try the next direction
            unit.idleTimer = 0;
            unit.mode = (byte) (++unit.mode % 4);
            return;
        }

        if (unit.gridY - targetY <= (-unit.step / 2) + 2)
        {
            unit.mode = 1;
            return;
        }

        if (unit.gridY - targetY > unit.step / 2 - 2)
        {
            unit.mode = 0;
            return;
        }

        if (unit.gridX - targetX <= (-unit.speed / 2) + 2)
        {
            unit.mode = 3;
            return;
        }

        if (unit.gridX - targetX > unit.speed / 2 - 2)
        {
            unit.mode = 2;
            return;
        }

        unit.finish(false);
    }

    private static void updateIdleState(Enemy enemy)
    {
        enemy.idleTimer = 0;
        enemy.idleCount++;

        if (GameUtils.rectsIntersect(enemy.gridX, enemy.gridY, 1, 1,
                                enemy.homeX - (hitBoxSize / 2),
                                enemy.homeY - (hitBoxSize / 2), hitBoxSize, hitBoxSize))
        {
            if ((enemy.level != 1) && (enemy.idleCount >= 20))
            {
                int rand1 = GameUtils.randomInRange(0, 100);

                if (rand1 > 50)
                {
                    return;
                }

                enemy.idleCount = 0;
                enemy.mode = (byte) GameUtils.randomInRange(0, 3);
                idleLimit = (byte) GameUtils.randomInRange(6, 10);
                enemy.level = 1;
                return;
            }

            if ((enemy.idleCount >= idleLimit) || !enemy.holding)
            {
                enemy.finish(false);
                return;
            }
        }
        else if (enemy.idleCount >= 10)
        {
            // Strayed from home: walk back
            enemy.spotted = true;
            enemy.level = 1;
            enemy.setHome(enemy.homeX, enemy.homeY);
        }
    }

    private static void resetState()
    {
        bossPattern = null;
        bossWaves = null;
        currentEffect = null;
        bossFightState = 0;
        bossRingFilled = true;
        attackStreak = 0;
        attackCount = 0;
        enraged = false;
        spawnChance = 0;
        maxWaves = 3;
    }

    private void updateUnit(Enemy enemy)
    {
        if (enemy.level == 4)
        {
            enemy.setAction(4);

            if (enemy.driver.isFinished())
            {
                enemy.finish(true);
            }
            return;
        }

        if (enemy.level == 5)
        {
            enemy.setAction(5);

            if (enemy.driver.getFrame() == 1)
            {
                scheduleFlash(16711680, 6);

                // The boss takes its summoned minions down with it
                for (int e = 0; e < enemyList.size(); e++)
                {
                    Enemy it = (Enemy) enemyList.elementAt(e);

                    if (it.pitch == 127 + battleHost.tier)
                    {
                        it.level = 5;
                    }
                }
            }
            if (enemy.driver.isLastFrame())
            {
                finishUnit(enemy);
            }
            return;
        }

        if (enemy.level == 3)
        {
            if (enemy.actionPhase == 1)
            {
                int leafType = 16;
                int countLeaf = 0;

                for (int e = enemyList.size() - 1; e >= 0; e--)
                {
                    Enemy it = (Enemy) enemyList.elementAt(e);

                    if ((it != null) && it.active && (it.pitch == 16))
                    {
                        countLeaf++;
                    }
                }

                if (countLeaf > 4)
                {
                    enemy.actionPhase = 2;
                    return;
                }

                enemy.setAction(1);
                addEffect(enemy, 2, 0);
                enemy.actionPhase = 0;

                if (battleHost != null)
                {
                    spawnBurst(127 + battleHost.tier, 10, 12, 14, 1, true);
                    spawnBurst(127 + battleHost.tier, 10, 16, 14, 1, true);
                    return;
                }
            }
            else if (enemy.actionPhase == 2)
            {
                enemy.setAction(2);

                if (enemy.driver.getFrame() == 6)
                {
                    addEffect(enemy, 3, 0);

                    if (++attackCount >= maxWaves)
                    {
                        enemy.actionPhase = 0;
                        return;
                    }
                }
            }
            else if (enemy.actionPhase == 3)
            {
                enemy.setAction(3);

                if (enemy.driver.getFrame() == 6)
                {
                    Effect pending = currentEffect;
                    effects.addElement(pending);
                    enemy.actionPhase = 0;
                    return;
                }
            }
            else if ((enemy.actionPhase == 0) && enemy.driver.isFinished())
            {
                enemy.finish(true);
            }
            return;
        }

        if (attackStreak > 5)
        {
            enemy.actionPhase = 2;
            enemy.moveTimer = 0;
            attackStreak = 0;
            enemy.level = 3;
            return;
        }

        if (!enemy.moveTowards(player.gridX, player.gridY, enemy.reachX, enemy.reachY))
        {
            enemy.moveTimer++;

            if (enemy.moveTimer > enemy.moveDelay)
            {
                enemy.moveTimer = 0;
                int rand2 = GameUtils.randomBelow(1000);
                enemy.level = 3;
                spawnChance += 10;

                if (rand2 + spawnChance < 400)
                {
                    enemy.actionPhase = 2;
                    attackCount = 0;

                    if (enemy.hp < (enemy.getMaxHp() / 2))
                    {
                        maxWaves = 5;
                        return;
                    }

                    maxWaves = 3;
                    return;
                }

                if (rand2 + spawnChance < 800)
                {
                    enemy.actionPhase = 3;
                    (currentEffect = new Effect(this, enemy)).start(15);
                    return;
                }

                enemy.actionPhase = 1;
                spawnChance = 0;
            }
        }
    }
    
    private static void finishUnit(Enemy enemy)
    {
        resetState();
        playerDown2 = true;
        enemy.busy = 1;
        enemy.resetSprite();
    }
}
