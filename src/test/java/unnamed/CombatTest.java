package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
		Phone.start();
		Phone.newGame(Phone.toMainMenu(), 0);
		Phone.holdUntil('0', new Phone.Condition() {
			public boolean met() throws Exception { return !((Boolean) Phone.get(GameCanvas.class, "subtitleActive")).booleanValue(); }
		});
		Phone.toMap();
		Gfx.loadScript("/map/m0_m1.s", GameCanvas.mapScene).jump("main");
		waitFor(new Phone.Condition() { public boolean met() throws Exception { return "/map/m1.m".equals(Phone.get(GameScreen.class, "mapName")); } });
		Phone.toMap();
		onSecondMap = true;
	}

	private static void waitFor(Phone.Condition condition) throws Exception
	{
		for (int i = 0; i < 600 && !condition.met(); i++)
			Phone.frames(1);
	}

	private static Vector enemies() throws Exception
	{
		return (Vector) Phone.get(GameScreen.class, "enemyList");
	}

	private static Enemy enemy(int row) throws Exception
	{
		for (int i = 0; i < enemies().size(); i++)
		{
			Enemy enemy = (Enemy) enemies().elementAt(i);
			if (enemy.pitch == row && enemy.actionState == 0)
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

	/** Job 1: fire (held: the combo) next to a wolf takes its HP with floating numbers until it falls; it then respawns once. */
	@Test
	public void a_theHeroFightsAWolfToDeath() throws Exception
	{
		SceneManager.getInstance().loadScript("/script/combat.s", GameCanvas.mapScene).jump("mission");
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
}
