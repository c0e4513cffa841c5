package basic;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class BeginMidlet extends MIDlet {

	private static BeginMidlet midlet;

	private GameCanvas gc;

	private static int iNum = 1;

	public static boolean ready = false;

	public static boolean busy = true;


	public BeginMidlet() {

		midlet = this;

		if (gc == null) {
			gc = new GameCanvas();
		}
		BeginMidlet.busy = false;
		Display.getDisplay(BeginMidlet.getInstance()).setCurrent(gc);
		gc.startThread();
	}

	protected void startApp() {

	}

	protected void pauseApp() {
		GameCanvas.pauseForMenu();

	}

	protected void destroyApp(boolean b) {
		this.notifyDestroyed();
	}

	public static final BeginMidlet getInstance() {
		return midlet;
	}

	public static void markReady() {
		ready = true;
	}

	public static boolean reqPlat;

	private static String requestPlatformUrl;

	public static void requestPlatform(String plat) {
		reqPlat = true;
		requestPlatformUrl = plat;
		markReady();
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
