package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Combat on the second map (m1.s: two wolves, the wolf king, two waves), one game shared by the tests in
 * name order: the hero as 战士 is taken there by the link script m0_m1.s.
 */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest
{
	private static boolean onSecondMap, numbers;

	@Before
	public void toSecondMap() throws Exception
	{
		if (onSecondMap)
			return;
		Phone.toFirstMap();
		enterSecondMap();
		onSecondMap = true;
	}

	/** Takes the hero into m1 through the link script m0_m1.s; m1.s begins its challenge and gives him control. */
	private static void enterSecondMap() throws Exception
	{
		Gfx.loadScript("/map/m0_m1.s", GameCanvas.mapScene).jump("main");
		waitFor(new Phone.Condition() { public boolean met() { return GameCanvas.mapScene.copyResult != null; } });
		Phone.toMap();
	}

	private static void waitFor(Phone.Condition condition) throws Exception
	{
		for (int i = 0; i < 600 && !condition.met(); i++)
			Phone.frames(1);
	}

	/** Runs combat.s from the label on the map scene. */
	private static void run(String label) throws Exception
	{
		SceneManager.getInstance().loadScript("/script/combat.s", GameCanvas.mapScene).jump(label);
	}

	private static Vector enemies() throws Exception
	{
		return (Vector) Phone.get(GameScreen.class, "enemyList");
	}

	/** Clears what stands on the map until the waves reach the step (the wolves may have fallen already, and a wave then comes at once). */
	private static void clearUntilStep(final int step) throws Exception
	{
		waitFor(new Phone.Condition() {
			public boolean met() throws Exception
			{
				if (((Byte) Phone.get(GameScreen.class, "repetitionStep")).intValue() >= step)
					return true;
				if (!enemies().isEmpty())
					run("clear");
				return false;
			}
		});
	}

	/** The map cues (toMapCue) on show. */
	private static Vector cues() throws Exception
	{
		return (Vector) Phone.get(GameScreen.class, "floatingTexts");
	}

	/** The enemy placed by m1.s under this key. */
	private static Enemy enemy(int key) throws Exception
	{
		for (int i = 0; i < enemies().size(); i++)
		{
			Enemy enemy = (Enemy) enemies().elementAt(i);
			if (enemy.enemyId == key)
				return enemy;
		}
		return null;
	}

	/** Puts the hero 30 px to the right of the enemy, facing it. */
	private static void besides(Enemy enemy)
	{
		GameScreen.player.setPosition(enemy.x + 30, enemy.y);
		GameScreen.player.direction = 2;
	}

	/** Fire (held: the combo) next to a wolf takes its HP with floating numbers until it falls; it then respawns once. */
	@Test
	public void a_theHeroFightsAWolfToDeath() throws Exception
	{
		run("mission");
		final Enemy wolf = enemy(1);
		assertEquals("野狼", wolf.name);
		assertEquals(40, wolf.getMaxHp());
		Phone.holdUntil(Phone.FIRE, new Phone.Condition() {
			public boolean met()
			{
				besides(wolf);
				if (wolf.floatingTexts != null && wolf.floatingTexts.size() > 0)
					numbers = true;
				return wolf.actionState != 0;
			}
		});
		assertEquals(0, wolf.hp);
		assertTrue(numbers);
		waitFor(new Phone.Condition() { public boolean met() { return wolf.actionState == 0; } });
		assertEquals(40, wolf.hp);
		assertEquals(0, wolf.reviveCount);
	}

	/** Quick-bar key 3 (slot 0) casts 冲锋斩 for its 20 MP and starts its cooldown, the lunge hurts the wolf; key 7 (slot 1, 80 MP) is refused. */
	@Test
	public void b_quickBarKeysCastSkillsWithManaAndCooldown() throws Exception
	{
		GameScreen.setAction(0, 2, 0);
		GameScreen.setAction(1, 2, 1);
		assertEquals(2, GameScreen.actionTypes[1]);
		final Enemy wolf = enemy(2);
		final int mp = GameScreen.player.currentShield;
		besides(wolf);
		Phone.press('3');
		assertEquals(mp - 20, GameScreen.player.currentShield);
		assertTrue(GameMenuPanel.skills[0].cooldown > 0);
		waitFor(new Phone.Condition() { public boolean met() { return GameScreen.currentSkill == null; } });
		assertTrue(wolf.hp < 40);
		Phone.press('7');
		assertEquals(mp - 20, GameScreen.player.currentShield);
		assertTrue(GameCanvas.tipLines.contains("魔法值不足"));
	}

	/** The wolves come to the hero standing still and bite him. */
	@Test
	public void c_wolvesHurtTheHero() throws Exception
	{
		final int hp = GameScreen.player.hp;
		GameScreen.player.setPosition(enemy(1).x + 40, enemy(1).y);
		waitFor(new Phone.Condition() { public boolean met() { return GameScreen.player.hp < hp; } });
		Enemy wolf = enemy(1);
		assertTrue("hero " + GameScreen.player.x + "," + GameScreen.player.y + " ready " + GameScreen.player.isReady + " wolf " + wolf.x + "," + wolf.y + " action " + wolf.action + " frame " + wolf.frame, GameScreen.player.hp < hp);
	}

	/** The kill of test a (×2 experience, ×2 drops) made the hero level 2 with the warrior's growth, counted once for the mission, and dropped gold he picks up. */
	@Test
	public void d_aKillGivesExperienceLevelMissionAndGold() throws Exception
	{
		// the lunge of test b may have killed the second wolf too: each wolf has used its one respawn once killed
		int kills = (enemy(1).reviveCount == 0 ? 1 : 0) + (enemy(2).reviveCount == 0 ? 1 : 0);
		assertEquals(kills + 1, GameScreen.player.level);
		assertEquals(15 + 2 * kills, GameScreen.player.baseAttack);
		InfoEntry mission = GameScreen.findInfo(9);
		assertEquals(kills, mission.killProgress[0]);
		assertEquals(kills == 2, mission.completed);
		Vector items = (Vector) Phone.get(GameScreen.class, "itemList");
		Item2 gold = null;
		for (int i = 0; i < items.size(); i++)
			if (((Item2) items.elementAt(i)).subCategory == Item2.CONSUME_GOLD)
				gold = (Item2) items.elementAt(i);
		assertNotNull(gold);
		int coins = Item2.money;
		final Item2 drop = gold;
		final Vector list = items;
		Phone.holdUntil(Phone.FIRE, new Phone.Condition() {
			public boolean met() { GameScreen.player.setPosition(drop.x + 8, drop.y + 8); return !list.contains(drop); }
		});
		assertFalse(items.contains(gold));
		assertEquals(coins + 5, Item2.money);
	}

	/** In m1's challenge the wolves fell the hero: the revive dialog; the left soft key and the cross revive him at its 50 %; felled again, the right soft key cancels and mfcsz.s wakes him at the entrance. */
	@Test
	public void e_aFallInTheChallengeOffersTheCrossOrWakesAtTheEntrance() throws Exception
	{
		assertNotNull(GameCanvas.mapScene.copyResult);
		Phone.Condition dialog = new Phone.Condition() {
			public boolean met() throws Exception { Enemy wolf = (Enemy) enemies().firstElement(); GameScreen.player.setPosition(wolf.x + 40, wolf.y); return GameCanvas.dialogVisible; }
		};
		run("fall");
		waitFor(dialog);
		assertTrue(GameCanvas.dialogVisible);
		Phone.press(Phone.SOFT_LEFT);
		waitFor(new Phone.Condition() { public boolean met() { return ListMenu.delay <= 0; } });
		Phone.press(Phone.FIRE);
		waitFor(new Phone.Condition() { public boolean met() { return GameScreen.player.actionState == 0; } });
		assertEquals(GameScreen.player.getMaxHp() / 2, GameScreen.player.hp);
		assertEquals(0, Item2.findUniqueConsumables(3, 0).length);
		run("fall");
		waitFor(dialog);
		Phone.press(Phone.SOFT_RIGHT);
		waitFor(new Phone.Condition() { public boolean met() { return GameScreen.player.hp == GameScreen.player.getMaxHp(); } });
		assertEquals(10 * 16 + 8, GameScreen.player.x);
		assertNull(GameCanvas.mapScene.copyResult);
	}

	/** The wolf king bites the hero and falls to his fire (m1_boss.s); on the cleared map two waves of stronger wolves come and, beaten, run m1_win.s. */
	@Test
	public void f_theWolfKingFallsThenTwoWavesComeAndAreBeaten() throws Exception
	{
		// the fall of test e ended the challenge: the hero takes it anew through the link, its waves as many as the first time
		enterSecondMap();
		final Enemy king = (Enemy) GameScreen.findById(2, enemies());
		final int hp = GameScreen.player.hp;
		waitFor(new Phone.Condition() { public boolean met() { GameScreen.player.setPosition(king.x + 30, king.y); return GameScreen.player.hp < hp; } });
		assertTrue(GameScreen.player.hp < hp);
		// his bites (45) could fell the hero before the last blow: config.ini's isDead=0 while the hero finishes him
		GameUtils.deadEnabled = false;
		run("king");
		Phone.holdUntil(Phone.FIRE, new Phone.Condition() {
			public boolean met() throws Exception { besides(king); return cues().contains("狼王倒下了！"); }
		});
		GameUtils.deadEnabled = true;
		assertTrue(cues().contains("狼王倒下了！"));
		for (int wave = 1; wave <= 2; wave++)
		{
			clearUntilStep(wave);
			assertEquals(2, enemies().size());
			assertEquals(60, ((Enemy) enemies().firstElement()).getMaxHp());
		}
		clearUntilStep(3);
		waitFor(new Phone.Condition() { public boolean met() throws Exception { return cues().contains("狼群被击退了！"); } });
		assertTrue(cues().contains("狼群被击退了！"));
	}

	/** Then m1_win.s scores the challenge (copy.db row 1) in its result view; fire gives the rank's reward, fire again closes the view and the hero walks. */
	@Test
	public void g_theDungeonViewScoresRewardsAndLetsTheScriptGoOn() throws Exception
	{
		final MonsterData copy = GameCanvas.mapScene.copyResult;
		Phone.Condition finished = new Phone.Condition() {
			public boolean met() { return copy.finished; }
		};
		waitFor(finished);
		// the highest rank whose threshold (0|200|600) the score reaches; fire shows the reward, its chest (chest.db row 2) in the bag
		assertTrue(copy.visible);
		assertEquals(copy.rating >= 600 ? 2 : copy.rating >= 200 ? 1 : 0, copy.rank);
		int coins = Item2.money, exp = GameScreen.player.experience, level = GameScreen.player.level;
		Phone.press(Phone.FIRE);
		assertEquals(1, copy.page);
		assertEquals("小宝箱", copy.rewardItem.name);
		assertTrue(java.util.Arrays.asList(Item2.backpack).contains(copy.rewardItem));
		assertEquals(coins + copy.coinReward, Item2.money);
		assertTrue(GameScreen.player.experience != exp || GameScreen.player.level > level);
		waitFor(finished);
		Phone.press(Phone.FIRE);
		assertTrue(!copy.visible);
		final int x = GameScreen.player.x;
		Phone.holdUntil(x > 160 ? Phone.LEFT : Phone.RIGHT, new Phone.Condition() { public boolean met() { return GameScreen.player.x != x; } });
		assertTrue(GameScreen.player.x != x);
		// the chest opens into equipment as the 旧木匣 does
		copy.rewardItem.generate();
		assertEquals(Item2.CAT_EQUIP, copy.rewardItem.category);
	}
}
