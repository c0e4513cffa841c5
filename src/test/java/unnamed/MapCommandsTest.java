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
		Phone.start();
		Phone.newGame(Phone.toMainMenu(), 0);
		Phone.holdUntil('0', new Phone.Condition() {
			public boolean met() throws Exception { return !((Boolean) Phone.get(GameCanvas.class, "subtitleActive")).booleanValue(); }
		});
		Phone.toMap();
	}

	/** Runs the script at the label with the map scene as its owner, as the map's own scripts run. */
	private static void run(String label) throws Exception
	{
		onFirstMap();
		LabelStore.labels[190] = 0;
		SceneManager.getInstance().loadScript("/script/map.s", GameCanvas.mapScene).jump(label);
	}

	/** Waits (at most 300 frames) until the script has come to the mark; true if it has. */
	private static boolean reaches(int mark) throws Exception
	{
		for (int i = 0; i < 300 && LabelStore.labels[190] < mark; i++)
			Phone.frames(1);
		return LabelStore.labels[190] >= mark;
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
}
