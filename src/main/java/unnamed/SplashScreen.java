/*
 * Runs the startup screens: a timed series of logo pages, a music on/off prompt and a loading bar,
 * chosen by the static mode. tick counts down the logo timer and steps the phase, or watches the
 * loader's frame. handleInput answers the music prompt, and paint draws whatever mode and phase
 * select. Each path ends by reporting eventId to the owner. loadLogos must run before the logo
 * pages so that the images and the timer are set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//闪屏界面
public final class SplashScreen extends Scene {
    public static byte mode;     // 1: showing logo, 2: loading, 3: music prompt
    public static Image logoImage;
    public static short x;
    public static short y;
    public static short timer;
    public static Sprite loader;
    public static byte progressTarget;
    /**
     * The colour fields start at 0, so the screen is cleared to black unless they are set.
     */
    public short bgRed;
    public short bgGreen;
    public short bgBlue;
    /**
     * Phase 0 shows logo 0 over image 237, phase 1 shows logos 0 and 2 on white, and phase 2 shows
     * logo 3 on white.
     */
    private byte phase;

    public SplashScreen(int screenWidth, int screenHeight) {
        super(screenWidth, screenHeight);
    }

    public final void handleInput() {
        //音乐选择
        if (mode == 3) {
            if (BitFlags.testAndClear(262144)) {
                GameCanvas.musicVolume = 0;
                owner.onSceneEvent(eventId, 0, 0);
            } else if (BitFlags.testAndClear(524288)) {
                GameCanvas.musicVolume = 50;
                owner.onSceneEvent(eventId, 0, 0);
            }
        }
    }

    public final void tick() {
        if (mode == 1) {
            // From 35 the timer needs 36 ticks to drop below zero, so each logo page lasts 36
            // ticks.
            --timer;
            if (timer < 0) {
                if (logoImages != null) {
                    // Leaving phase 0 switches to the music prompt, where tick does nothing, so
                    // the screen waits on handleInput.
                    if (phase == 0) {
                        mode = 3;
                        phase++;
                    } else {
                        if (phase < 2) {
                            phase++;
                        } else {
                            owner.onSceneEvent(eventId, 0, 0);
                        }
                    }
                    timer = 35;//logo 悬挂时间
                } else {
                    owner.onSceneEvent(eventId, 0, 0);
                }
            }
        } else if (mode == 2) {
            loader.update();
            // The loading screen ends once the loader's frame reaches progressTarget.
            if (loader.getFrame() >= progressTarget) {
                owner.onSceneEvent(eventId, 0, 0);
            }
        }
    }

    public final void load() {

    }

    public static Image[] logoImages;

    public static void loadLogos() {
        mode = 1;
        logoImages = new Image[4];
        for (int i = 0; i < logoImages.length; i++) {
            logoImages[i] = Gfx.loadImage("/logo_" + (i + 1) + ".png");
        }
        timer = 35;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(bgRed, bgGreen, bgBlue);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        if (mode == 1) {
            if (logoImages != null) {
                switch (phase) {
                    case 0: {
                        // The offset is at most 40 and never negative: with height 320 and image
                        // 237 being 150 high, min(40, 160-150) gives 10, so the image is placed at
                        // y 150.
                        int offset = 40;
                        offset = Math.min(offset, GameCanvas.height / 2 - Gfx.getImageHeight(237));
                        offset = Math.max(offset, 0);
                        Gfx.blitImage(237, GameCanvas.width / 2, GameCanvas.height / 2 - offset, 6);
                        g.drawImage(logoImages[0], GameCanvas.width >> 1, GameCanvas.height / 2 - 20, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;

                    case 1: {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                        // Both logos are placed relative to a 140-pixel block centred across the
                        // width, the second 45 pixels right of the first and 11 pixels lower.
                        g.drawImage(logoImages[0], (GameCanvas.width - 140) / 2 - 5, GameCanvas.height / 2 - 40, 0);
                        g.drawImage(logoImages[2], (GameCanvas.width - 140) / 2 + 40, GameCanvas.height / 2 - 29, 0);
                    }
                    break;

                    case 2: {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                        g.drawImage(logoImages[3], GameCanvas.width / 2, GameCanvas.height / 2 + 30, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    break;
                } //switch
            } else {
                // In this case the single logoImage is centred on x, y.
                g.drawImage(logoImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (mode == 2) {
            //加载进度条
            loader.drawAtPosition(x, y);
        } else if (mode == 3) {
            //选择音乐
            int offset=40;
            // The same clamped placement as logo phase 0, so the prompt keeps that page's top
            // layout.
            offset= Math.min(offset, GameCanvas.height/2- Gfx.getImageHeight( 237));
            offset = Math.max(offset, 0);
            Gfx.blitImage(237, GameCanvas.width / 2, GameCanvas.height / 2 - offset, 6);
            if (logoImages != null) {
                g.drawImage(logoImages[0], GameCanvas.width >> 1, GameCanvas.height / 2 - 20, Graphics.HCENTER | Graphics.TOP);
            }
            g.setColor(0xffffff);
            g.drawString("是否开启音乐", GameCanvas.width / 2, GameCanvas.height * 3 / 4, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString("否", 5, GameCanvas.height - 5, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("是", GameCanvas.width - 5, GameCanvas.height - 5, Graphics.BOTTOM | Graphics.RIGHT);
        }

    }
}
