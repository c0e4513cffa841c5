package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The "map" listener's commands, each job through a small script of /script/map.s run on the first map. */
@RunWith(EmulatorRunner.class)
public class MapCommandsTest
{
	/** The game, booted once for all the tests: a new game of 战士 on its first map. */
	private static void onFirstMap() throws Exception
	{
		if (Phone.canvas != null)
			return;
		Phone.toFirstMap();
	}

	/** Runs the script at the label with the map scene as its owner, as the map's own scripts run. */
	private static void run(String label) throws Exception
	{
		run("/script/map.s", label);
	}

	private static void run(String script, String label) throws Exception
	{
		onFirstMap();
		LabelStore.labels[190] = 0;
		SceneManager.getInstance().loadScript(script, GameCanvas.mapScene).jump(label);
	}

	private static Object map(String field) throws Exception
	{
		return Phone.get(GameCanvas.mapScene, field);
	}

	/** Through the world map of m1's world-map tile: fire on the place, fire on the first way in; the hero is on its map. */
	private static void travel(int key, final String mapName, String description) throws Exception
	{
		run("/map/m1_world.s", "main");
		for (int i = 0; i < 100 && !((Boolean) map("worldMapOpen")).booleanValue(); i++)
			Phone.frames(1);
		Phone.frames(5);
		Phone.press(key);
		Phone.press(Phone.FIRE);
		Phone.frames(3);
		assertEquals(description, map("infoText"));
		Phone.press(Phone.FIRE);
		for (int i = 0; i < 200 && !mapName.equals(Phone.get(GameScreen.class, "mapName")); i++)
			Phone.frames(1);
		Phone.toMap();
		assertEquals(Boolean.FALSE, map("worldMapOpen"));
	}

	/** Waits (at most 300 frames) until the script has come to the mark; true if it has. */
	private static boolean reaches(int mark) throws Exception
	{
		for (int i = 0; i < 300 && LabelStore.labels[190] < mark; i++)
			Phone.frames(1);
		return LabelStore.labels[190] >= mark;
	}

	@Test
	public void theWorldMapTakesTheHeroToTheChosenPlace() throws Exception
	{
		// m1_world.s shows 摩根 and 暮色森林 with the cursor on 暮色森林; left goes to 摩根, right back
		travel(Phone.LEFT, "/map/m0.m", "摩根：森林边缘的小镇，冒险从这里开始。");
		assertEquals("/map/m0.m", Phone.get(GameScreen.class, "mapName"));
		assertEquals(18 * 16 + 16, GameScreen.player.y);
		travel(Phone.UP, "/map/m1.m", "暮色森林：林间空地，通往森林深处。");
		assertEquals(10 * 16 + 8, GameScreen.player.x);
		assertEquals(5 * 16, GameScreen.player.y);
		// back to m0 for the other tests
		travel(Phone.LEFT, "/map/m0.m", "摩根：森林边缘的小镇，冒险从这里开始。");
	}

	@Test
	public void npcAndHeroFollowTheScript() throws Exception
	{
		run("npc");
		for (int i = 0; i < 50 && ((MapCharacter) GameScreen.npcList.lastElement()).typeId != 7; i++)
			Phone.frames(1);
		MapCharacter npc = (MapCharacter) GameScreen.npcList.lastElement();
		// the route (two tiles right, one down) holds the script until the NPC has walked it; then it is placed at (3,6)
		Phone.frames(2);
		assertEquals(0, LabelStore.labels[190]);
		assertTrue(reaches(2));
		assertEquals(3 * 16 + 8, npc.x);
		assertEquals(2, npc.direction);
		assertTrue(Math.abs(GameScreen.player.x - 88) < 8);
		assertTrue(!GameScreen.copyMode);
		// the hero's route, then his way to (88,176) (searchWay), each holding the script until he is there
		assertTrue(reaches(3));
		assertTrue(Math.abs(GameScreen.player.x - (88 + 32)) < 8);
		assertTrue(reaches(4));
		assertTrue(Math.abs(GameScreen.player.y - 176) < 8);
		Phone.toMap();
	}

	@Test
	public void buildingsAndScriptTiles() throws Exception
	{
		LabelStore.labels[191] = 0;
		onFirstMap();
		int items = ((java.util.Vector) Phone.get(GameScreen.class, "actorsAlive")).size();
		run("bldg");
		assertTrue(reaches(1));
		assertEquals(items, ((java.util.Vector) Phone.get(GameScreen.class, "actorsAlive")).size());
		// the hero walks (6) onto the script tile (8,5): its script runs
		assertTrue(reaches(2));
		Phone.holdUntil('6', new Phone.Condition() {
			public boolean met() { return LabelStore.labels[191] == 1; }
		});
		assertEquals(1, LabelStore.labels[191]);
		Phone.toMap();
		Phone.frames(10);
	}

	@Test
	public void cameraAndPresentationHoldTheScriptUntilTheyEnd() throws Exception
	{
		run("camera");
		// the tutorial key (5 = fire) holds it
		Phone.frames(5);
		assertEquals(0, LabelStore.labels[190]);
		Phone.press(Phone.FIRE);
		assertTrue(reaches(1));
		// the camera goes to tile (5,25), as far down as the 30-tile map lets it, before the script goes on
		Phone.frames(1);
		assertEquals(1, LabelStore.labels[190]);
		assertTrue(reaches(2));
		assertEquals(30 * 16 - 320, GameScreen.mapData.getCameraY());
		// back to the hero (tile 5,5), shown area rows 2..27 with a flash, behind the curtain
		assertTrue(reaches(3));
		assertTrue(GameScreen.mapData.getCameraY() <= 2 * 16);
		assertTrue(GameScreen.flashActive);
		assertEquals(27 * 16, ((Short) Phone.get(GameScreen.class, "boundsBottom")).shortValue());
		assertTrue(reaches(4));
		assertEquals(30 * 16, ((Short) Phone.get(GameScreen.class, "boundsBottom")).shortValue());
		assertTrue(reaches(6));
	}

	@Test
	public void fireWavesAndTouchScripts() throws Exception
	{
		run("fire");
		assertTrue(reaches(1));
		int fires = 0;
		java.util.Vector items = (java.util.Vector) Phone.get(GameScreen.class, "actorsAlive");
		for (int i = 0; i < items.size(); i++)
			fires += ((MotionController) items.elementAt(i)).typeId == 31 ? 1 : 0;
		assertEquals(2, fires);
		// the waves come in turn at the hero (each effect, with its placeholder sprite, ends in its first frame)
		boolean second = false, again = false;
		for (int i = 0; i < 100 && !again; i++, Phone.frames(1)) {
			int wave = ((Byte) Phone.get(GameScreen.class, "fireIndex")).intValue();
			again = second && wave == 0;
			second |= wave == 1;
		}
		assertTrue(again);
		java.lang.reflect.Field wave = GameScreen.class.getDeclaredField("cursorIndex");
		wave.setAccessible(true);
		wave.setInt(null, 0);
		// stepping right onto the more script tiles (row 6), then onto the touch script there runs tile.s
		LabelStore.labels[191] = 0;
		Phone.holdUntil('6', new Phone.Condition() {
			public boolean met() { return LabelStore.labels[191] == 1; }
		});
		assertEquals(1, LabelStore.labels[191]);
		assertTrue(GameScreen.player.x < 10 * 16);
		LabelStore.labels[191] = 0;
		run("touch");
		assertTrue(reaches(1));
		Phone.holdUntil('6', new Phone.Condition() {
			public boolean met() { return LabelStore.labels[191] == 1; }
		});
		assertEquals(1, LabelStore.labels[191]);
		run("unfire");
		Phone.toMap();
	}

	@Test
	public void judgesRunTheirScriptsWhenTheirConditionsHold() throws Exception
	{
		LabelStore.labels[191] = 0;
		run("judgeHp");
		Phone.frames(5);
		Enemy wolf = (Enemy) GameScreen.findById(1, (java.util.Vector) Phone.get(GameScreen.class, "enemyList"));
		assertEquals(0, LabelStore.labels[191]);
		wolf.hp = wolf.getMaxHp() / 2;
		assertTrue(judged());
		run("judgeNum");
		assertTrue(judged());
		run("judgePlayer");
		Phone.frames(5);
		assertEquals(0, LabelStore.labels[191]);
		int hp = GameScreen.player.hp;
		GameScreen.player.hp = GameScreen.player.getMaxHp() / 2;
		assertTrue(judged());
		GameScreen.player.hp = hp;
		run("judgeProp");
		Phone.frames(5);
		assertEquals(0, LabelStore.labels[191]);
		Phone.holdUntil(Phone.FIRE, new Phone.Condition() {
			public boolean met() { return LabelStore.labels[191] == 1; }
		});
		assertTrue(judged());
		run("judged");
		Phone.toMap();
	}

	/** Waits (at most 100 frames) until judge.s has run; then marks it not run again. */
	private static boolean judged() throws Exception
	{
		for (int i = 0; i < 100 && LabelStore.labels[191] == 0; i++)
			Phone.frames(1);
		boolean ran = LabelStore.labels[191] == 1;
		LabelStore.labels[191] = 0;
		return ran;
	}
}
