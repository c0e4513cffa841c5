/*
 * Base for a screen whose render acts on state: state 0 calls load instead of painting, state 1
 * paints, and 2 or any other value draws nothing. Subclasses supply tick, load, paint and
 * handleInput; setState switches state and zeroes stateTicks. width and height are static, so the
 * latest constructed scene sets them for every scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
	public byte state;
    public byte stateTicks;
    public boolean visible;
    public boolean enabled;
    public boolean inputEnabled;
    public int eventId;
    public GameCanvas owner;
	public static short width, height;

    public Scene(int screenWidth, int screenHeight) {
        // A new scene paints at once; render calls load only while state is 0.
        state = 1;
        System.out.println("h = " + screenHeight);
        visible = true;
        enabled = true;
        inputEnabled = true;
        width = (short) screenWidth;
        height = (short) screenHeight;
    }

    public abstract void tick();

    public abstract void load();

    public final void render(Graphics g) {
        switch (state) {
            case 0:
                load();
                return;

            case 1:
                paint(g);
                break;

            case 2:
            default:
                return;
        }
    }

    public abstract void paint(Graphics g);

    public final void setState(int newState) {
        stateTicks = 0;
        state = (byte) newState;
    }

    public abstract void handleInput();
}
