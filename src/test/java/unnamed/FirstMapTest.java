package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class FirstMapTest
{
	private static int highestCamera;

	/** Holds the key while the hero moves; he is let go once he has stood still for a while (a wall, an edge). */
	private static void walkUntilStopped(int key, int direction, int walkSequence) throws Exception
	{
		final Enemy hero = GameScreen.player;
		Phone.canvas.keyPressed(key);
		int lastX = -1, lastY = -1, still = 0;
		for (int i = 0; i < 200 && still < 3; i++)
		{
			still = hero.x == lastX && hero.y == lastY ? still + 1 : 0;
			lastX = hero.x;
			lastY = hero.y;
			Phone.frames(5);
		}
		assertEquals(direction, hero.direction);
		assertEquals(walkSequence, hero.sprite.getSequence());
		Phone.canvas.keyReleased(key);
		for (int i = 0; i < 50 && hero.sprite.getSequence() == walkSequence; i++)
			Phone.frames(1);
	}

	/**
	 * 战士 from an empty slot: the story, then the first map with its name and minimap; the hero walks with
	 * the arrows and 2/4/6/8, faces where he goes, stops at a wall and at the map's edge, the camera follows
	 * him, and the link point takes him to the second map at its entry.
	 */
	@Test
	public void theHeroWalksTheFirstMapAndTakesItsLinkToTheSecond() throws Exception
	{
		Phone.start();
		Phone.newGame(Phone.toMainMenu(), 0);
		assertTrue(((Boolean) Phone.get(GameCanvas.class, "subtitleActive")).booleanValue());
		Phone.holdUntil('0', new Phone.Condition() {
			public boolean met() throws Exception { return !((Boolean) Phone.get(GameCanvas.class, "subtitleActive")).booleanValue(); }
		});
		Phone.toMap();
		final Enemy hero = GameScreen.player;
		assertEquals(Gfx.findResourceIndex("actor1"), hero.sprite.imageId);
		assertEquals(5 * 16 + 8, hero.x);
		assertEquals("森林边缘", Phone.get(GameScreen.class, "bannerText"));
		// the minimap, top left at 2 px a tile from (4,4), marks the hero's tile (5,5) and the link point (8,20)
		assertEquals(0x27D622, Phone.pixel(4 + 5 * 2, 4 + 5 * 2));
		assertEquals(0xD10000, Phone.pixel(4 + 8 * 2, 4 + 20 * 2));

		// 6: right, up to the wall at tile x 9; he faces right, and right again when he stands
		walkUntilStopped('6', 3, 7);
		assertEquals(3, hero.sprite.getSequence());
		assertTrue(hero.x > 5 * 16 + 8 && hero.x + hero.width / 2 <= 9 * 16 && hero.x + hero.width / 2 > 8 * 16);
		// up arrow: to the map's top edge
		walkUntilStopped(Phone.UP, 0, 6);
		assertEquals(2, hero.sprite.getSequence());
		assertTrue(hero.y <= 16 + hero.height);
		assertEquals(0, GameScreen.mapData.getCameraY());

		// 8: down the path; the camera follows, and the link point at tile (8,20) loads the second map
		Phone.holdUntil('8', new Phone.Condition() {
			public boolean met() throws Exception
			{
				if (GameScreen.player.direction == 1 && GameScreen.player.sprite.getSequence() == 4)
					highestCamera = Math.max(highestCamera, GameScreen.mapData.getCameraY());
				return "/map/m1.m".equals(Phone.get(GameScreen.class, "mapName"));
			}
		});
		assertTrue(highestCamera >= 6 * 16);
		Phone.toMap();
		assertEquals(20 * 16, GameScreen.mapData.pixelWidth);
		assertEquals(10 * 16 + 8, GameScreen.player.x);
		assertEquals(5 * 16, GameScreen.player.y);
		assertEquals("林间空地", Phone.get(GameScreen.class, "bannerText"));

		// 4: left; the camera follows him to the left edge, where he stops
		assertEquals(10 * 16 + 8 - GameCanvas.width / 2, GameScreen.mapData.getCameraX());
		walkUntilStopped('4', 2, 5);
		assertEquals(0, GameScreen.mapData.getCameraX());
		assertTrue(GameScreen.player.x - GameScreen.player.width / 2 <= 4);
	}

	/** The map's buffer is drawn only inside the renderer's clip rectangle, at its own origin; also when it starts right of the area (a shake past the map's left edge). */
	@Test
	public void theMapBufferIsDrawnInsideItsClip() throws Exception
	{
		TileMap2 map = new TileMap2();
		map.loadMap("/map/m0.m");
		map.loadStage(0);
		TileMap buffer = new TileMap(map);
		// a new image is white: the buffer stays so, the screen is made black
		buffer.image = Image.createImage(16, 16);
		buffer.setClipRect(8, 8, 8, 8);
		Image screen = Image.createImage(32, 32);
		Graphics g = screen.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 32, 32);
		buffer.drawClipped(g, 0, 0, 16, 16, 2, 2);
		buffer.drawClipped(g, 0, 0, 16, 16, 12, 12);
		int[] rgb = new int[2];
		screen.getRGB(rgb, 0, 1, 4, 4, 1, 1);
		screen.getRGB(rgb, 1, 1, 10, 10, 1, 1);
		assertEquals(0x000000, rgb[0] & 0xFFFFFF);
		assertEquals(0xFFFFFF, rgb[1] & 0xFFFFFF);
	}

	/** A sprite asked for again is a fresh copy of the cached one: a map tone's image shift on the first does not reach it, and a missing file still draws nothing. */
	@Test
	public void aSpriteAskedForAgainIsAFreshCopy() throws Exception
	{
		Gfx.loadSprite("/missing.sprite", "actor1").imageId += 1;
		Sprite again = Gfx.loadSprite("/missing.sprite", "actor1");
		assertEquals(Gfx.findResourceIndex("actor1"), again.imageId);
		assertFalse(again.loaded);
		again.draw(0, 0, 0);
	}
}
