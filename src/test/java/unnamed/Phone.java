package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import basic.BeginMidlet;

/**
 * Plays the game inside a test as the phone runs it: the MIDlet starts GameCanvas and its frame
 * thread, the test paints it as the display does and presses and releases keys on it.
 */
final class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static GameCanvas canvas;
	private static Graphics screen;

	/** Starts the MIDlet in a MIDlet context of its own, as MicroEmulator's launcher does. */
	static void start()
	{
		MIDletContext context = new MIDletContext();
		MIDletBridge.registerMIDletContext(context);
		MIDletBridge.setThreadMIDletContext(context);
		new BeginMidlet();
		canvas = GameCanvas.getInstance();
		screen = Image.createImage(GameCanvas.width, GameCanvas.height).getGraphics();
	}

	static void frames(int n) throws InterruptedException
	{
		for (int i = 0; i < n; i++)
		{
			try
			{
				canvas.paint(screen);
			}
			catch (RuntimeException paintedMidLoad)
			{
				// as on the emulator's display thread, a paint that meets a half-loaded scene is dropped
			}
			Thread.sleep(80);
		}
	}

	static void press(int key) throws InterruptedException
	{
		canvas.keyPressed(key);
		frames(3);
		canvas.keyReleased(key);
		frames(2);
	}

	/** The main menu screen, or null while the game has none. */
	static StartScreen menu() throws Exception
	{
		Field field = GameCanvas.class.getDeclaredField("menuScene");
		field.setAccessible(true);
		return (StartScreen) field.get(null);
	}

	/** Boots to the main menu: the logos, "no" to the music question, the title, then fire. */
	static StartScreen toMainMenu() throws Exception
	{
		for (int i = 0; i < 200 && SplashScreen.state4 != 3; i++)
			frames(1);
		press(SOFT_LEFT);
		for (int i = 0; i < 300 && (menu() == null || menu().state != 1 || menu().timer <= 6); i++)
			frames(1);
		press(FIRE);
		return menu();
	}
}
