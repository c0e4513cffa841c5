/*
 * Entry point that builds one GameCanvas, shows it and starts its thread, keeping a static
 * reference to the MIDlet for other code. Exit and URL requests only set static flags;
 * launchPlatform and exitApp later act on them.
 */
package basic;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class BeginMidlet extends MIDlet {

	/**
	 * Set in the constructor; getInstance, exitApp and launchPlatform read it, so they need the
	 * MIDlet to have been constructed first.
	 */
	private static BeginMidlet midlet;

	private GameCanvas canvas;

	private static int iNum = 1;

	public static boolean exitRequested = false;

	public static boolean paused = true;


	public BeginMidlet() {

		midlet = this;

		if (canvas == null) {
			canvas = new GameCanvas();
		}
		BeginMidlet.paused = false;
		// The canvas is shown at construction, before startApp starts its thread.
		Display.getDisplay(BeginMidlet.getInstance()).setCurrent(canvas);
	}

	protected void startApp() {
		canvas.startThread();
	}

	protected void pauseApp() {
		GameCanvas.pauseForMenu();

	}

	protected void destroyApp(boolean unconditional) {
		this.notifyDestroyed();
	}

	public static final BeginMidlet getInstance() {
		return midlet;
	}

	public static void requestExit() {
		exitRequested = true;
	}

	public static boolean reqPlat;

	private static String requestPlatformUrl;

	/**
	 * Only records the URL and raises the exit flag; the platform request itself happens later in
	 * launchPlatform.
	 */
	public static void requestPlatform(String url) {
		reqPlat = true;
		requestPlatformUrl = url;
		requestExit();
	}

	public static void exitApp() {
		try {
			BeginMidlet.midlet.destroyApp(true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void launchPlatform() {
		reqPlat = false;
		try {
			midlet.platformRequest(requestPlatformUrl);
		} catch (ConnectionNotFoundException connectionNotFoundException) {
			connectionNotFoundException.printStackTrace();
		} catch (Throwable localException) {
		}
	}
}
