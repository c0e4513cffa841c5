package unnamed;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.device.DeviceFactory;

import basic.BeginMidlet;

/**
 * Plays the game inside a test as the phone runs it: the MIDlet starts GameCanvas and its frame
 * thread, the emulator's display paints it, and the test presses and releases keys on it.
 */
final class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static GameCanvas canvas;

	/** Starts the MIDlet in a MIDlet context of its own, as MicroEmulator's launcher does: the constructor, then startApp. */
	static void start() throws Exception
	{
		MIDletContext context = new MIDletContext();
		MIDletBridge.registerMIDletContext(context);
		MIDletBridge.setThreadMIDletContext(context);
		MIDletBridge.getMIDletAccess(new BeginMidlet()).startApp();
		canvas = GameCanvas.getInstance();
	}

	/**
	 * Lets n frames pass. The emulator's display thread paints the canvas on each repaint, as on the
	 * phone (a paint that meets a half-loaded scene is dropped there); the test does not paint itself,
	 * since the map scene loads a map inside paint and two painters would read the map file at once.
	 */
	static void frames(int n) throws InterruptedException
	{
		for (int i = 0; i < n; i++)
		{
			canvas.repaint();
			if (!BeginMidlet.exitRequested)
				canvas.serviceRepaints();
			Thread.sleep(80);
		}
	}

	/** Lets a tip (a refusal) go away: the game reads no keys while one shows. */
	static void waitTip() throws InterruptedException
	{
		for (int i = 0; i < 100 && GameCanvas.tipVisible; i++)
			frames(1);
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
		for (int i = 0; i < 200 && SplashScreen.mode != 3; i++)
			frames(1);
		press(SOFT_LEFT);
		for (int i = 0; i < 300 && (menu() == null || menu().menuState != 1 || menu().timer <= 6); i++)
			frames(1);
		press(FIRE);
		return menu();
	}

	/** Holds a key down until the game has acted on it (done says so), at most 500 frames. */
	static void holdUntil(int key, Condition done) throws Exception
	{
		canvas.keyPressed(key);
		for (int i = 0; i < 500 && !done.met(); i++)
			frames(1);
		canvas.keyReleased(key);
		frames(2);
	}

	interface Condition
	{
		boolean met() throws Exception;
	}

	/** The colour (0xRRGGBB) of a pixel of the phone's screen as last painted. */
	static int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** A field of the game that has no accessor: a static one when owner is a class, else the object's own. */
	static Object get(Object owner, String name) throws Exception
	{
		Field field = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner instanceof Class ? null : owner);
	}

	/** From the main menu: start, the first (empty) save slot, the given role, up to the story of the menu script's newGame. */
	static void newGame(final StartScreen menu, final int role) throws Exception
	{
		holdUntil(FIRE, new Condition() { public boolean met() { return menu.menuState == 3; } });
		for (int i = 0; i < 100 && ((Boolean) get(menu, "sliding")).booleanValue(); i++)
			frames(1);
		holdUntil(FIRE, new Condition() { public boolean met() { return menu.menuState == 9; } });
		if (role == 1)
			holdUntil(RIGHT, new Condition() { public boolean met() throws Exception { return ((Byte) get(menu, "subIndex")).byteValue() == 1; } });
		holdUntil(FIRE, new Condition() { public boolean met() throws Exception { return ((Boolean) get(GameCanvas.class, "subtitleActive")).booleanValue(); } });
	}

	/** Starts the game, a new game as 战士 from slot 1, skips the story (0) and waits for the first map. */
	static void toFirstMap() throws Exception
	{
		start();
		newGame(toMainMenu(), 0);
		holdUntil('0', new Condition() { public boolean met() throws Exception { return !((Boolean) get(GameCanvas.class, "subtitleActive")).booleanValue(); } });
		toMap();
	}

	/** Waits until the map scene shows its map and the hero is under the player's control. */
	static void toMap() throws InterruptedException
	{
		for (int i = 0; i < 400 && !(GameCanvas.mapScene.state == 1 && GameScreen.controlsEnabled && GameScreen.copyMode); i++)
			frames(1);
		frames(2);
	}
}
