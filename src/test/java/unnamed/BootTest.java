/*
 * Boots the game to its main menu and checks the starting music volume, the menu script and state,
 * then that the right arrow moves the selection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class BootTest
{
	@Test
	public void bootScriptReachesTheMainMenu() throws Exception
	{
		Phone.start();
		StartScreen menu = Phone.toMainMenu();
		assertEquals(0, GameCanvas.musicVolume);
		assertEquals("/gamess/menu.s", StartScreen.menuResource);
		assertEquals(2, menu.menuState);
		Phone.press(Phone.RIGHT);
		assertEquals(1, menu.selected);
	}
}
