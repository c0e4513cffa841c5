/*
 * Opens the main menu's exit entry and checks that two right soft key presses first change the
 * menu state, then request the MIDlet's exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import basic.BeginMidlet;

@RunWith(EmulatorRunner.class)
public class MenuExitTest
{
	@Test
	public void exitEntryAsksThenEndsTheGame() throws Exception
	{
		StartScreen menu;
		Phone.start();
		menu = Phone.toMainMenu();
		// Left from the first entry, 0, lands on entry 5.
		Phone.press(Phone.LEFT);
		assertEquals(5, menu.selected);
		Phone.press(Phone.FIRE);
		Phone.frames(5);
		assertEquals(5, menu.menuState);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.frames(5);
		assertEquals(7, menu.menuState);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(BeginMidlet.exitRequested);
	}
}
