package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The in-game menu panel (GameMenuPanel, "note") on the first map: one game for all the tests, each
 * opens the panel as the player or a script does and works it with the keys; the last one leaves to the main menu.
 */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest
{
	private static boolean booted;

	private static void toMap() throws Exception
	{
		if (!booted)
		{
			booted = true;
			Phone.toFirstMap();
		}
		for (int i = 0; i < 5 && open(); i++)
			Phone.press(Phone.SOFT_RIGHT);
		Item2.initBag();
		Item2.equipped = new Item2[21];
		Item2.storeCount = 0;
		Phone.frames(2);
	}

	private static boolean open()
	{
		return GameCanvas.hasScene(GameCanvas.noteScene);
	}

	private static void keys(int[] keys) throws Exception
	{
		for (int i = 0; i < keys.length; i++)
			Phone.press(keys[i]);
	}

	private static void setField(Object owner, String name, int value) throws Exception
	{
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(owner, value);
	}

	/** Moves down to the given focus entry of the panel's page. */
	private static void moveTo(int key, int focus) throws Exception
	{
		for (int i = 0; i < 10 && GameMenuPanel.tabIndex != focus; i++)
			Phone.press(key);
	}

	/** Runs a label of the test script with the map as its owner, and lets it reach its command. */
	private static Actor script(String label) throws Exception
	{
		Actor a = Gfx.loadScript("/script/menu.s", GameCanvas.mapScene);
		a.jump(label);
		for (int i = 0; i < 50 && !open(); i++)
			Phone.frames(1);
		return a;
	}

	/** The 旧木匣 of chest.db row 1. */
	private static Item2 chest()
	{
		Item2 item = new Item2();
		item.loadChest(1);
		return item;
	}

	/** The equipment piece the 旧木匣 holds (createPropointdb.db, createProdb.db): 锋利的铁重剑, 力量 +5, power 100. */
	private static Item2 sword()
	{
		Item2 item = chest();
		item.generate();
		return item;
	}

	/** Bag: a potion heals and leaves the bag; the 旧木匣 opens into its weapon, which goes to its slot and raises strength and power, and comes back. */
	@Test
	public void theBagUsesPotionsOpensAChestAndPutsOnAndTakesOffEquipment() throws Exception
	{
		toMap();
		final Enemy hero = GameScreen.player;
		Item2.addToBag(Item2.create(1));
		Item2 sword = chest();
		Item2.addToBag(sword);
		hero.hp = hero.getMaxHp() - 60;
		int hp = hero.hp;
		GameCanvas.noteScene.mainList.selectedIndex = 0;
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(open());
		// bag tab, down to the categories, right to 消耗, down into the grid, fire
		keys(new int[] { Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.FIRE });
		assertEquals(hp + 50, hero.hp);
		assertEquals(0, Item2.countItems(Item2.CAT_CONSUME, 1));

		// up to the categories, left to 道具, down, fire: the chest opens into its weapon, now under 装备
		keys(new int[] { Phone.UP, Phone.LEFT, Phone.DOWN, Phone.FIRE });
		assertEquals(Item2.CAT_EQUIP, sword.category);
		assertEquals("锋利的铁重剑", sword.name);
		assertEquals(7, sword.effects[0][0]);
		assertEquals(5, sword.effects[0][1]);
		assertEquals(0, Item2.propCount);
		assertEquals(1, Item2.equipCount);

		int strength = hero.growthAttack;
		int power = hero.getPowerScore();
		// up to the categories, left to 装备, down, fire: the sword is worn
		keys(new int[] { Phone.UP, Phone.LEFT, Phone.DOWN, Phone.FIRE });
		assertSame(sword, Item2.quickSlots[0]);
		assertEquals(0, Item2.equipCount);
		assertEquals(strength + 5, hero.growthAttack);
		assertTrue(hero.getPowerScore() > power);

		// the equipment tab: the weapon cell, fire takes it off
		keys(new int[] { Phone.UP, Phone.UP, Phone.LEFT, Phone.DOWN, Phone.FIRE });
		assertNull(Item2.quickSlots[0]);
		assertSame(sword, Item2.backpack[0]);
		assertEquals(strength, hero.growthAttack);
		assertEquals(power, hero.getPowerScore());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(open());
	}

	/** Bag: with every cell of the bag taken, a weapon worn in place of another puts the other in the bag. */
	@Test
	public void theBagTakesBackTheWornWeaponEvenWhenFull() throws Exception
	{
		toMap();
		Item2 worn = sword();
		Item2.addToBag(worn);
		Item2.equipSlot(GameScreen.player, 0, worn, 0);
		Item2 next = sword();
		Item2.addToBag(next);
		for (int i = 1; i < Item2.backpack.length; i++)
			Item2.backpack[i] = new Item2();
		setField(GameCanvas.noteScene, "bagCategory", Item2.CAT_EQUIP);
		GameCanvas.noteScene.mainList.selectedIndex = 0;
		Phone.press(Phone.SOFT_LEFT);
		// bag tab, down to the categories (装备), down into the grid, fire
		keys(new int[] { Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE });
		assertSame(next, Item2.quickSlots[0]);
		assertSame(worn, Item2.backpack[0]);
		Item2.equipSlot(GameScreen.player, 0, null, 0);
	}

	/** System tab: the right arrow on 音乐 raises the music volume, the left one lowers it. */
	@Test
	public void theSystemTabSetsTheMusicVolume() throws Exception
	{
		toMap();
		GameCanvas.noteScene.mainList.selectedIndex = 5;
		GameCanvas.musicVolume = 50;
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		assertTrue(GameCanvas.musicVolume > 50);
		Phone.holdUntil(Phone.LEFT, new Phone.Condition() { public boolean met() { return GameCanvas.musicVolume == 0; } });
		assertEquals(0, GameCanvas.musicVolume);
	}

	/** Shop (toBuyMenu): buying takes the price and puts the goods in the bag; too little money or a full bag refuses; closing lets the script go on. */
	@Test
	public void theShopSellsForMoneyAndReleasesItsScript() throws Exception
	{
		toMap();
		Item2.money = 150;
		int points = GameMenuPanel.archivePoints;
		Actor a = script("shop");
		assertTrue(open());
		Phone.press(Phone.FIRE);
		assertEquals(50, Item2.money);
		assertEquals(1, Item2.countItems(Item2.CAT_CONSUME, 1));
		Phone.press(Phone.FIRE);
		assertEquals(50, Item2.money);
		assertEquals(1, Item2.countItems(Item2.CAT_CONSUME, 1));
		assertEquals(points, GameMenuPanel.archivePoints);
		Phone.waitTip();
		// a full bag refuses too
		Item2.money = 150;
		byte count = Item2.consumeCount;
		Item2.consumeCount = 35;
		Phone.press(Phone.FIRE);
		assertEquals(150, Item2.money);
		Item2.consumeCount = count;
		Phone.waitTip();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.frames(3);
		assertFalse(open());
		assertEquals(points + 1, GameMenuPanel.archivePoints);
	}

	/** Depot (toDepotMenu): an item goes from the bag to the depot and back; closing lets the script go on. */
	@Test
	public void theDepotKeepsItemsAndReleasesItsScript() throws Exception
	{
		toMap();
		Item2 sword = sword();
		Item2.addToBag(sword);
		int points = GameMenuPanel.archivePoints;
		Actor a = script("depot");
		assertTrue(open());
		setField(GameCanvas.noteScene, "bagCategory", 1);
		// to the categories (装备 is shown), into the bag grid, fire: to the depot
		moveTo(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		assertSame(sword, Item2.equipped[0]);
		assertNull(Item2.backpack[0]);
		// up to the depot grid (its first row: the downs went through its rows), fire: back to the bag
		moveTo(Phone.UP, 0);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertNull(Item2.equipped[0]);
		assertSame(sword, Item2.backpack[0]);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.frames(3);
		assertFalse(open());
		assertEquals(points + 10, GameMenuPanel.archivePoints);
	}

	/** Enhance (3_toStrengThen): without a stone it refuses; with one it takes it and raises the level, power and the stat. */
	@Test
	public void enhancingTakesAStoneAndRaisesTheItem() throws Exception
	{
		toMap();
		Item2 sword = sword();
		Item2.addToBag(sword);
		script("enhance");
		assertTrue(open());
		Phone.press(Phone.FIRE);
		assertEquals(0, sword.enhanceLevel);
		Phone.waitTip();
		Item2.addStones(1);
		Phone.press(Phone.FIRE);
		assertEquals(1, sword.enhanceLevel);
		assertEquals(108, sword.power);
		assertTrue(sword.effects[0][1] > 5);
		assertEquals(0, Item2.countItems(Item2.CAT_CONSUME, 25));
		Phone.waitTip();
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(open());
	}

	/** Skills: the tab paints its two skills (fewer than a row of the grid); fire spends a point on 冲锋斩, fire on the first quick slot puts it there, and key 3 casts it. */
	@Test
	public void theSkillsTabRaisesASkillForAPointAndPutsItOnTheQuickBar() throws Exception
	{
		toMap();
		SkillData skill = GameMenuPanel.skills[0];
		skill.level = 0;
		Enemy.levelUpCount = 1;
		GameScreen.actionTypes[0] = 0;
		GameCanvas.noteScene.mainList.selectedIndex = 2;
		Phone.press(Phone.SOFT_LEFT);
		keys(new int[] { Phone.DOWN, Phone.FIRE });
		assertEquals(1, skill.level);
		assertEquals(0, Enemy.levelUpCount);
		Phone.frames(2);
		assertEquals(0x2E568C, Phone.pixel(48, 87));
		Phone.press(Phone.FIRE);
		assertEquals(2, GameScreen.actionTypes[0]);
		assertEquals(0, GameScreen.actionParams[0]);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(open());
		GameScreen.player.currentShield = GameScreen.player.maxShield;
		skill.cooldown = 0;
		Phone.press('3');
		assertTrue(skill.cooldown > 0);
	}

	/** Missions and achievements: a level-up completes 初出茅庐 (10 points); a script's mission shows on the missions tab (toNoteMenu), the achievements paint on theirs. */
	@Test
	public void theMissionsAndAchievementsTabsShowTheMissionAndTheAchievements() throws Exception
	{
		toMap();
		int points = GameMenuPanel.archivePoints;
		final Enemy hero = GameScreen.player;
		hero.addExp(hero.expToNextLevel(hero.level));
		for (int i = 0; i < 100 && (hero.action == 7 || GameCanvas.tipVisible || !"1".equals(GameMenuPanel.archiveData[0][5])); i++)
			Phone.frames(1);
		assertEquals("1", GameMenuPanel.archiveData[0][5]);
		assertEquals(points + 10, GameMenuPanel.archivePoints);
		script("mission");
		assertEquals(4, GameCanvas.noteScene.mainList.selectedIndex);
		keys(new int[] { Phone.DOWN, Phone.RIGHT });
		assertSame(GameScreen.findInfo(1), GameCanvas.noteScene.rightInfo);
		keys(new int[] { Phone.SOFT_RIGHT, Phone.LEFT, Phone.DOWN });
		Phone.frames(8);
		assertEquals(0xFFBA43, Phone.pixel(23, 110));
		GameScreen.chestList.removeAllElements();
	}

	/** System and help, with a script's mission under way: the help page opens its text; 回主菜单 saves (saving allowed) and shows the main menu; the save continues. */
	@Test
	public void z_theHelpPageShowsAndTheSystemTabSavesAndGoesToTheMainMenu() throws Exception
	{
		toMap();
		script("mission");
		keys(new int[] { Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.FIRE });
		Phone.frames(8);
		assertEquals(0xFFBA43, Phone.pixel(26, 120));
		GameMenuPanel.soundEnabled = true;
		GameScreen.player.level = 9;
		keys(new int[] { Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE });
		Phone.frames(5);
		assertFalse(open());
		assertTrue(GameCanvas.hasScene(Phone.menu()));
		assertEquals("战士  等级 9   森林边缘", GameScreen.recordTitles[GameScreen.mode]);
		GameScreen.chestList.removeAllElements();
		SceneManager.getInstance().loadScript("/script/save.s", Phone.canvas).jump("load");
		Phone.toMap();
		assertEquals("猎人的信物", GameScreen.findInfo(1).title);
		assertEquals(9, GameScreen.player.level);
	}
}
