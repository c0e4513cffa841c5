package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class NewGameTest
{
	/** An empty slot, the second role (魔统士): the story shows, 0 skips it, then the first map with the hero on it. */
	@Test
	public void secondRoleSeesTheStoryThenTheHeroOnTheFirstMap() throws Exception
	{
		Phone.start();
		Phone.newGame(Phone.toMainMenu(), 1);
		assertEquals(1, GameScreen.roleType);
		assertTrue(((Boolean) Phone.get(GameCanvas.class, "subtitleActive")).booleanValue());
		Phone.holdUntil('0', new Phone.Condition() {
			public boolean met() throws Exception { return !((Boolean) Phone.get(GameCanvas.class, "subtitleActive")).booleanValue(); }
		});
		Phone.toMap();
		assertEquals(1, GameCanvas.mapScene.state);
		assertEquals("/map/m0.m", Phone.get(GameScreen.class, "mapName"));
		assertEquals(Gfx.findResourceIndex("actor2"), GameScreen.player.sprite.imageId);
		assertEquals("魔统士", GameScreen.player.name);
		assertEquals(5 * 16 + 8, GameScreen.player.x);
		assertEquals(6 * 16, GameScreen.player.y);
		assertEquals(1, GameScreen.player.direction);
		assertEquals(0, GameScreen.player.sprite.getSequence());
		assertFalse(((Boolean) Phone.get(GameCanvas.class, "subtitleActive")).booleanValue());
	}

	/** The story's lines lose nothing: a text that ends on the mark "/n", a short line after one, a last character that overflows. */
	@Test
	public void storyTextWrapsWithoutLosingText() throws Exception
	{
		Vector lines = new Vector();
		GameUtils.wrapStringToVector("很久以前/n魔物涌出/n", 240, lines);
		GameUtils.wrapStringToVector("森林/n边缘", 240, lines);
		GameUtils.wrapStringToVector("甲乙丙", 3 * GameCanvas.charWidth, lines);
		assertEquals(new Vector(Arrays.asList("很久以前", "魔物涌出", "森林", "边缘", "甲乙", "丙")), lines);
	}
}
