package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** The first map's people and things (issue 10), played in one game: m0.s puts the elder, the hunter, a box and goods there. */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcTest
{
	@BeforeClass
	public static void toFirstMap() throws Exception
	{
		Phone.toFirstMap();
	}

	private static final Phone.Condition TALKING = new Phone.Condition() {
		public boolean met() { return ListMenu.state2 != 0; }
	};

	/** Puts the hero 24 px right of the thing and walks him left into it until done. */
	private static void touch(MotionController thing, Phone.Condition done) throws Exception
	{
		GameScreen.player.x = (short) (thing.x + 24);
		GameScreen.player.y = thing.y;
		Phone.holdUntil(Phone.LEFT, done);
	}

	/** Fire, until the condition holds. */
	private static void page(Phone.Condition done) throws Exception
	{
		for (int i = 0; i < 30 && !done.met(); i++)
			Phone.press(Phone.FIRE);
	}

	private static Phone.Condition state(final int s)
	{
		return new Phone.Condition() { public boolean met() { return ListMenu.state2 == s; } };
	}

	private static Phone.Condition free()
	{
		return new Phone.Condition() { public boolean met() throws Exception { return ListMenu.state2 == 0 && ((Byte) Phone.get(GameScreen.class, "inputMode")).byteValue() == 1; } };
	}

	private static Vector notices() throws Exception
	{
		return (Vector) Phone.get(GameScreen.class, "floatingTexts");
	}

	/** 1: walking into the elder runs his touch script: say pages on fire with him marked, a choice, "不听" gets his other answer. */
	@Test
	public void job1TalkPagesAndAChoiceSteersTheScript() throws Exception
	{
		touch(GameScreen.findById(1, GameScreen.npcList), TALKING);
		assertEquals(1, ListMenu.state2);
		assertEquals(1, ((Short) Phone.get(GameCanvas.class, "selectType")).shortValue());
		page(state(3));
		Phone.frames(10);
		Phone.press(Phone.DOWN);
		page(state(1));
		assertEquals(1, GameCanvas.selectIndex);
		assertTrue(ScriptManager.scriptStack.isEmpty());
		page(free());
		assertEquals(1, LabelStore.labels[10]);
	}

	/** 1: a line that ends on a colour code (a backslash and a digit) shows, and the talk ends. */
	@Test
	public void job1bALineEndingOnAColourCodeShows() throws Exception
	{
		Gfx.loadScript("/script/tips.s", GameCanvas.mapScene).jump("colour");
		for (int i = 0; i < 50 && !TALKING.met(); i++)
			Phone.frames(1);
		assertEquals(1, ListMenu.state2);
		page(free());
	}

	/** 2: label 10 remembers the story; the second time he only greets. */
	@Test
	public void job2TheSecondTimeHeSaysSomethingElse() throws Exception
	{
		touch(GameScreen.findById(1, GameScreen.npcList), TALKING);
		Phone.press(Phone.FIRE);
		page(free());
		assertFalse(state(3).met());
		assertEquals(1, LabelStore.labels[10]);
	}

	/** 3 (and the other answer): "听" calls legend.s with toScript; its returnScript lets the elder go on to his tip. */
	@Test
	public void job3ACalledScriptReturnsToItsCaller() throws Exception
	{
		LabelStore.labels[10] = 0;
		touch(GameScreen.findById(1, GameScreen.npcList), TALKING);
		page(state(3));
		page(new Phone.Condition() { public boolean met() { return ScriptManager.scriptStack.size() == 1; } });
		assertEquals(0, GameCanvas.selectIndex);
		page(free());
		assertTrue(ScriptManager.scriptStack.isEmpty());
		assertTrue(GameCanvas.tipLines.contains("提示：走到别人跟前就能和他交谈。"));
	}

	/** 4: the hunter gives mission 1 with a notice; the 信物 picked up count; finish.s pays; then he takes them. */
	@Test
	public void job4AMissionOfCollecting() throws Exception
	{
		touch(GameScreen.findById(2, GameScreen.npcList), TALKING);
		page(state(2));
		page(free());
		InfoEntry mission = (InfoEntry) GameScreen.chestList.elementAt(0);
		assertEquals(2, mission.itemRequired[0]);
		assertTrue(notices().contains("接受任务：猎人的信物"));

		int money = Item2.money;
		Vector ground = (Vector) Phone.get(GameScreen.class, "itemList");
		for (int i = ground.size() - 1; i >= 0; i--)
		{
			final Item2 token = (Item2) ground.elementAt(i);
			if (token.typeId != 3)
				continue;
			GameScreen.player.x = (short) (token.x + 8);
			GameScreen.player.y = (short) (token.y + 8);
			Phone.press(Phone.FIRE);
			assertFalse(ground.contains(token));
		}
		assertEquals(2, mission.itemProgress[0]);
		assertTrue(mission.completed);
		for (int i = 0; i < 50 && Item2.money == money; i++)
			Phone.frames(1);
		assertEquals(money + 100, Item2.money);
		assertTrue(notices().contains("任务完成：奖励100金"));

		touch(GameScreen.findById(2, GameScreen.npcList), TALKING);
		page(free());
		assertTrue(GameScreen.chestList.isEmpty());
		assertEquals(0, Item2.countItems(4, 3));
		assertEquals(2, LabelStore.labels[11]);
	}

	/** 5: a full bag keeps the box shut; then it gives chest.db row 1 once; money on the ground goes to the purse. */
	@Test
	public void job5TheBoxAndMoneyOnTheGround() throws Exception
	{
		final Item box = (Item) GameScreen.findById(1, (Vector) Phone.get(GameScreen.class, "actorsAlive"));
		Item2[] bag = Item2.backpack;
		Item2.backpack = new Item2[bag.length];
		for (int i = 0; i < bag.length; i++)
			Item2.backpack[i] = new Item2();
		touch(box, new Phone.Condition() { public boolean met() { return GameCanvas.tipLines.contains("背包已满，打不开箱子。"); } });
		assertEquals(0, LabelStore.getBoxLabel(1));
		Item2.backpack = bag;
		Phone.frames(40);

		touch(box, new Phone.Condition() { public boolean met() { return LabelStore.getBoxLabel(1) == 1; } });
		assertEquals(1, Item2.countItems(2, 0));
		assertTrue(notices().contains("获得：旧木匣"));

		int money = Item2.money;
		Vector ground = (Vector) Phone.get(GameScreen.class, "itemList");
		Item2 coins = (Item2) ground.elementAt(0);
		GameScreen.player.x = (short) (coins.x + 8);
		GameScreen.player.y = (short) (coins.y + 8);
		Phone.press(Phone.FIRE);
		assertEquals(money + 50, Item2.money);
	}

	/** 6: toCue holds its script until the tip has gone; toMapCue adds a map notice. */
	@Test
	public void job6TipsAndMapNotices() throws Exception
	{
		Gfx.loadScript("/script/tips.s", GameCanvas.mapScene).jump("main");
		Phone.frames(3);
		assertTrue(GameCanvas.tipLines.contains("小心脚下。"));
		assertFalse(notices().contains("前方是林间空地"));
		for (int i = 0; i < 100 && !notices().contains("前方是林间空地"); i++)
			Phone.frames(1);
		assertTrue(notices().contains("前方是林间空地"));
	}

	/** 7: while the hunter's mission runs, coming back to the map puts down only the 信物 not yet in the bag. */
	@Test
	public void job7TheTokensAreNotPutDownTwice() throws Exception
	{
		LabelStore.labels[11] = 1;
		Item2.addToBag(Item2.create(3));
		final Object hunter = GameScreen.findById(2, GameScreen.npcList);
		Gfx.loadScript("/map/m1_m0.s", GameCanvas.mapScene).jump("main");
		for (int i = 0; i < 400 && GameScreen.findById(2, GameScreen.npcList) == hunter; i++)
			Phone.frames(1);
		Phone.toMap();
		int tokens = 0;
		Vector ground = (Vector) Phone.get(GameScreen.class, "itemList");
		for (int i = 0; i < ground.size(); i++)
			if (((Item2) ground.elementAt(i)).typeId == 3)
				tokens++;
		assertEquals(1, tokens);
		Item2.removeItem(4, 3);
		LabelStore.labels[11] = 2;
	}

	/** 8: the merchant's choice opens the shop (强化石 at 50: bought, then refused), the depot and the enhance page; each gives the hero back when closed. */
	@Test
	public void job8TheMerchantOpensTheShopTheDepotAndTheEnhancePage() throws Exception
	{
		Item2.money = 50;
		for (int choice = 0; choice < 3; choice++)
		{
			touch(GameScreen.findById(3, GameScreen.npcList), TALKING);
			page(state(2));
			Phone.frames(10);
			for (int i = 0; i < choice; i++)
				Phone.press(Phone.DOWN);
			page(new Phone.Condition() { public boolean met() { return GameCanvas.hasScene(GameCanvas.noteScene); } });
			assertEquals(choice + 1, ((Integer) Phone.get(GameCanvas.noteScene, "stage")).intValue());
			if (choice == 0)
			{
				Phone.press(Phone.FIRE);
				assertEquals(0, Item2.money);
				assertEquals(1, Item2.countItems(Item2.CAT_CONSUME, 25));
				Phone.waitTip();
				Phone.press(Phone.FIRE);
				assertTrue(GameCanvas.tipVisible);
				assertEquals(1, Item2.countItems(Item2.CAT_CONSUME, 25));
				Phone.waitTip();
			}
			Phone.press(Phone.SOFT_RIGHT);
			for (int i = 0; i < 50 && !free().met(); i++)
				Phone.frames(1);
			assertFalse(GameCanvas.hasScene(GameCanvas.noteScene));
			assertTrue(free().met());
		}
	}

	/** 9: a mission given while another is held is one of its own; one of two different things is done once both are picked up. */
	@Test
	public void job9TwoMissionsAndAMissionOfTwoThings() throws Exception
	{
		Gfx.loadScript("/script/missions.s", GameCanvas.mapScene).jump("main");
		Phone.frames(3);
		assertEquals(2, GameScreen.chestList.size());
		InfoEntry second = GameScreen.findInfo(2);
		assertEquals("乙", second.title);
		Vector ground = (Vector) Phone.get(GameScreen.class, "itemList");
		for (int i = 0; i < 2; i++)
		{
			Item2 thing = (Item2) ground.lastElement();
			GameScreen.player.x = (short) (thing.x + 8);
			GameScreen.player.y = (short) (thing.y + 8);
			Phone.press(Phone.FIRE);
			assertFalse(ground.contains(thing));
		}
		assertTrue(second.completed);
		assertFalse(GameScreen.findInfo(1).completed);
		GameScreen.chestList.removeAllElements();
	}
}
