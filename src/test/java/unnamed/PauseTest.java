/*
 * Pauses the game on its main menu as the platform would, by calling hideNotify, then checks the
 * pause tip, the paused flag and that the music player is released, and that holding a key resumes
 * with the menu and music as before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

import basic.BeginMidlet;

@RunWith(EmulatorRunner.class)
public class PauseTest
{
	/**
	 * Reads GameCanvas's private static musicPlayer by reflection, since it has no accessor.
	 */
	private static Player musicPlayer() throws Exception
	{
		Field field = GameCanvas.class.getDeclaredField("musicPlayer");
		field.setAccessible(true);
		return (Player) field.get(null);
	}

	/** Waits (the first MIDI player can take long to open) until the menu music plays. */
	private static boolean musicPlays() throws Exception
	{
		// At 80 ms a frame, 500 frames allow about 40 seconds.
		for (int i = 0; i < 500 && (musicPlayer() == null || musicPlayer().getState() != Player.STARTED); i++)
			Phone.frames(1);
		Phone.frames(2);
		return musicPlayer() != null && musicPlayer().getState() == Player.STARTED;
	}

	@Test
	public void hidingShowsThePauseTipAndStopsTheMusicThenAKeyGoesBack() throws Exception
	{
		Phone.start();
		final StartScreen menu = Phone.toMainMenu();
		if (menu.menuState != 2) // the title can miss toMainMenu's press when the machine is slow
			Phone.holdUntil(Phone.FIRE, new Phone.Condition() { public boolean met() { return menu.menuState == 2; } });
		GameCanvas.setVolume(50);
		assertTrue(musicPlays());

		Phone.canvas.hideNotify();
		Phone.frames(8);
		assertTrue(BeginMidlet.paused);
		assertTrue(GameCanvas.tipVisible);
		assertEquals("暂停", GameCanvas.tipLines.elementAt(0));
		assertNull(musicPlayer());

		// This key only ends the pause: the cursor stays on 0, and a second hold of the same key
		// moves it to 1.
		Phone.holdUntil(Phone.RIGHT, new Phone.Condition() { public boolean met() { return !BeginMidlet.paused; } });
		assertFalse(BeginMidlet.paused);
		assertFalse(GameCanvas.tipVisible);
		assertEquals(2, menu.menuState);
		assertEquals(0, menu.selected);
		assertTrue(musicPlays());
		Phone.holdUntil(Phone.RIGHT, new Phone.Condition() { public boolean met() { return menu.selected == 1; } });
		assertEquals(1, menu.selected);
	}
}
