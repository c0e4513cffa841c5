package unnamed;

import basic.BeginMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable, Listener {
	public final static byte fontHeight, charWidth;
	private static GameCanvas instance;
	public static final Font font;
	private static short frameDelay = 80;
	private static long frameTime, sleepTime;
	private static Thread thread;
	public static short width, height;
	private static Vector scenes, emptyScenes = new Vector();
	private static String[] subtitleTexts;
	private static Actor subtitleOwner, effectTag, logoTag, buyTag, depotTag, subtitleTag;
	public static Actor cueTag;
	private static boolean subtitleActive, subtitleSkippable, subtitleSingle, selectActive;
	public static boolean sceneBlocking = false, keysEnabled = true, savedEffectFlag;
	private static SceneManager sceneManager;
	private static ScriptManager tempScene;
	private static LabelStore eventScene;
	private static SplashScreen logoScene;
	private static StartScreen menuScene;
	private static ListMenu actionScene;
	private static EffectScene effectScene;
	public static GameScreen mapScene;
	public static GameMenuPanel noteScene;
	private static Sprite subtitleSprite;
	private static Vector subtitleLines;
	private static Player musicPlayer;
	private static VolumeControl volumeControl;
	public static String musicPath = "";
	private static byte musicLoops;
	public static byte musicVolume;
	private static boolean musicPending = false;
	public static short selectIndex;
	private static short selectType;
	public static Vector tipLines = new Vector();
	private static byte tipIndex;
	public static boolean tipVisible;
	private static short tipWidth = 170, tipY = 0, tipX = 0;
	private int tipColor = 0xffffff;
	private static long tipStartTime;
	private static int tipDuration, dialogTimeout;
	public static boolean dialogVisible, effectPaused = false;
	private static String dialogText;
	private static short dialogHeight;
	private static Image boxImage;
	/** cleared when the dungeon result panel closes (GameScreen); nothing else reads it */
	public Image image;
	
	private short subtitleY, subtitleTop, subtitleX;
	private byte subtitleIndex, subtitleEnd;
	
	static {
		font = Font.getFont(0, 0, 8);
		fontHeight = (byte) font.getHeight();
		charWidth = (byte) font.stringWidth("宽");
	}

	public GameCanvas() {
		final Config c;
		setFullScreenMode(true);

		width = 240;
		height = 320;
		BitFlags.table = new int[] { 0, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
				42, 35, -1, -2, -3, -4, -5, -6, -7 };

		c = Gfx.getTable("/config.ini");
		GameUtils.sayEnabled = c.getInt("isSay", 1) == 1;
		GameUtils.deadEnabled = c.getInt("isDead", 1) == 1;
		GameUtils.drawOutline = c.getInt("isMinus", 1) == 1;
		GameUtils.sayEnabled = true;
		GameUtils.deadEnabled = true;
		GameUtils.drawOutline = true;
		GameUtils.debugMode = true;

		sceneManager = SceneManager.getInstance();
		sceneManager.register(this, "main");
		tempScene = new ScriptManager();
		sceneManager.register(tempScene, "temp");

		mapScene = new GameScreen(width, height);
		sceneManager.register(mapScene, "map");
		mapScene.frameCount = 1201;
		mapScene.owner = this;

		eventScene = new LabelStore();
		sceneManager.register(eventScene, "event");

		noteScene = new GameMenuPanel(width, height, this);
		noteScene.layout();
		noteScene.frameCount = 1701;
		noteScene.owner = this;
		sceneManager.register(noteScene, "note");

		actionScene = new ListMenu(width, height);
		actionScene.frameCount = 1301;
		actionScene.owner = this;
		scenes = new Vector();
		instance = this;
		final Actor s = Gfx.loadScript(
				"/gamess/begin.s", this);
		s.jump("main");
		GameScreen.loadConfig();
		GameScreen.loadBuyRecord();
		Item2.loadProNames();
		Item2.loadAttributeCosts();
	}

	/**
	 * 页面切换主线程
	 */
	public void run() {
		while (true) {
			final long time = System.currentTimeMillis();
			try {
				if (musicPending && musicVolume != 0) {
					musicPending = false;
					musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(musicPath), "audio/midi");
					if (musicPlayer.getState() == Player.UNREALIZED)
						musicPlayer.realize();
					if (musicPlayer.getState() == Player.REALIZED)
						musicPlayer.prefetch();
					musicPlayer.setLoopCount(musicLoops);
					musicPlayer.start();
					volumeControl = (VolumeControl) musicPlayer
							.getControl("VolumeControl");
					volumeControl.setLevel(musicVolume);
				}
			} catch (MediaException e) {
			} catch (IOException e) {
			}

			if (BeginMidlet.busy) {
				if (--dialogTimeout < 0 && BitFlags.clearIfMultiValued()) {
					BeginMidlet.busy = false;
					playMusic(musicPath, -1);
					resumeMusic();
					nextTip();
					BitFlags.bits = 0;
				}
			} else {
				SceneManager.tick();
				if (tipVisible)
					updateTimers();
				else if (!GameScreen.flashActive) {
					if (EffectScene.finished) {
						for (int i = scenes.size() - 1; i >= 0; i--) {
							final Scene s = (Scene) scenes.elementAt(i);
							if (s.enabled) {
								switch (s.state) {
								case 1:
									s.init();
									break;
								}
							}
							if (!sceneBlocking && i == 0 && s.dirty
									&& !ListMenu.active) {
								s.release();
							}
						}
					}
					
					if (ListMenu.active) {
						actionScene.init();
						actionScene.release();
					}
					
				}
			}
			repaint();

			//限制帧时延迟   用于 性能
			if ((frameTime = System.currentTimeMillis() - time) < frameDelay)
				try {
					if ((sleepTime = frameDelay - frameTime - 2) < 0)
						sleepTime = 0;
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
 
			if (BeginMidlet.reqPlat) {
				if (BeginMidlet.ready) Thread.yield();
				BeginMidlet.getInstance().launchPlatform();
				if (BeginMidlet.ready) {
					stopMusic(true);
					BeginMidlet.exitApp();
					return;
				}
			} else if (BeginMidlet.ready) {
				stopMusic(true);
				Thread.yield();
				BeginMidlet.exitApp();
				return;
			}
		}
	}
	/**
	 * 启动主线程
	 */
	public final void startThread() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}
	/**
	 * 对话提示初始化设置文字
	 */

	public static void showTip(String text) {
		GameUtils.wrapText(text, font, width, width, emptyScenes);
	}

	/**
	 * 屏幕更新显示
	 */
	protected final void paint(final Graphics graphics) {
		graphics.setFont(font);
		// the game thread may remove a scene or set a new list meanwhile: paint the list as it stands
		final Vector list = scenes;
		synchronized (list) {
		for (int i = list.size() - 1; i >= 0; i--) {
			final Scene s = (Scene) list.elementAt(i);
			if (s.visible) {
				s.render(graphics);
			}
		}
		}
		
		if (tipVisible && tipLines.size() > 0) {
			final int h = Integer
					.parseInt((String) tipLines.elementAt((tipIndex << 1) + 1))
					+ 10;
			drawBox(tipX, tipY, tipWidth, h, 2050);
			GameMenuPanel.drawNineSliceIcon(70, tipX, tipY, tipWidth, h, true, -1);
			GameUtils.drawScrollingTextInRect((String) tipLines
					.elementAt(tipIndex << 1), width / 2, tipY + 5, 170,
					2, tipColor, 2055);
		}
		
		if (dialogVisible) {
			final int h = dialogHeight + 5 * 2 + fontHeight + 4;
			drawBox(tipX - 2, tipY, tipWidth + 4, h, 2000);
			GameMenuPanel.drawNineSliceIcon(70, tipX - 2, tipY, tipWidth + 4, h, true, -1);
			GameUtils.drawScrollingTextInRect(dialogText, width / 2, tipY + 5, 170,
					2, 0xfffccc, 2010);
			Gfx.drawString("确定", tipX + 5, tipY + h - 3, 4, 0xfffccc, 2010);
			Gfx.drawString("取消", tipX + tipWidth - 5, tipY + h - 3, 5, 0xfffccc, 2010);
		}
		
		if (subtitleActive) {
			boolean skip = false;
			if (!subtitleSkippable && BitFlags.testAndClear(2)) {
				skip = true;
			}
			subtitleY -= 2;
			final int lineHeight =  fontHeight, count = subtitleLines.size();
			if (subtitleY + lineHeight * count < subtitleX + lineHeight) { // 下一次
				if (subtitleSingle) {
					skip = true;
				} else if (subtitleSprite.getSequence() == subtitleEnd) {
					skip = true;
				} else {
					subtitleX = -1000;
					subtitleIndex++;
					if (subtitleIndex != 1) {
						subtitleSprite.setSequence(subtitleSprite.getSequence() + 1);
					} else {
						setupSubtitle(subtitleIndex, subtitleTexts[subtitleIndex]);
					}
				}
			}
			if (skip) {
				if (subtitleOwner != null) {
					subtitleOwner.consumed = true;
					subtitleOwner = null;
				}
				subtitleActive = false;
				subtitleSingle = false;
				subtitleSprite = null;
				subtitleLines.removeAllElements();
			} else {
				//字幕 效果
				Gfx.queueRect((byte) 1, 0, 0, width, height, true,
						0, 0, 2000);
				if (subtitleIndex > 0 && subtitleSprite != null) {
					final int type = 0;
					Gfx.queueRect((byte) 1, width / 2,
							height / 2 - 95, 160, 95, true,
							2, 0xd5bc5e, 2001);
					subtitleSprite.update();
					subtitleSprite.draw(width / 2, height / 2 + 15,
							2001);
					if(subtitleSprite.getSequence() % 2 == 1) {
						if (subtitleSprite.animEnded()) {
							subtitleSprite.setSequence((subtitleSprite.getSequence() + 1));
							setupSubtitle(subtitleIndex, subtitleTexts[subtitleIndex]);
						}
					}
				}
				
				final int count1 = subtitleLines.size();
				int targetY = subtitleX + (fontHeight + 1) * 3;
				Gfx.setClip(0, 0, width, height - fontHeight - 5);
				for (int i = count1 - 1; i >= 0; i--) {
					final String l = (String) subtitleLines.elementAt(i);
					final int y = subtitleY + (fontHeight + 1) * i;
					int color = 0xffffff;
					if (y <= targetY) {
						color = 0xffffff - (Math.min((targetY - y) / 3, 15) * 0x111111);
					}
					Gfx.queueStringAligned(l, width / 2, y, 0, subtitleX, width,
							subtitleTop, 2, color, 2001);
				}
				Gfx.resetClip();
				if (!subtitleSkippable) {
					Gfx.drawString("0键跳过", width - 2, height - 2, 5, 0xffffff, 2001);
				}
			}
		} 
		// 遮罩渲染
		Gfx.drawQueue(graphics);
		
		// 对话 选择项
		if (ListMenu.active) {
			actionScene.render(graphics);
		}

		if (effectScene != null && !EffectScene.started) {
			if(((GameScreen)mapScene).state == 1) {
				effectScene.update();
				effectScene.paint(graphics);
				if (EffectScene.finished) {
					if (effectTag != null) {
						effectTag.consumed = true;
						effectTag = null;
					}
					if (effectScene.fadeIn) {
						GameScreen.controlsEnabled = true;
						effectScene = null;
						resumeEffects();
					}
				}
			}
		}
		//小地图
		if (GameScreen.controlsEnabled && ((GameScreen) mapScene).state == 1 && !scenes.contains(noteScene)) { 
			mapScene.paintMinimap(graphics);	
		}
	}
    public static void clearMaskCache() {
		maskPixels = null;
		maskPixelsFaded = null;
	}

	private static int[] maskPixels;
    private static int[] maskPixelsFaded;
	/**
	 * 遮罩逐帧淡入，仍在变化时返回 true
	 */
	public static boolean drawMask(Graphics g, int imageId, int x, int y, int cx, int fade) {
			if(maskPixels == null) {
				Image img = Gfx.getImage(157);
				if(maskPixels == null)
				{	
					int w = img.getWidth();
					int h = img.getHeight();
					maskPixels = new int[(w*h)];
					img.getRGB(maskPixels, 0, w, 0, 0, w, h);
					maskPixelsFaded = new int[maskPixels.length];
					System.arraycopy(maskPixels, 0, maskPixelsFaded, 0, maskPixels.length);
				}

				for(int i=0; i<maskPixels.length; i++) {
					maskPixelsFaded[i] = 0x00000000|( maskPixelsFaded[i] & 0x00ffffff );
				}
			}
			
			int mW = Gfx.getImageWidth(157);
			int mH = Gfx.getImageHeight(157);
			boolean done = true;
			for(int i=0; i<maskPixels.length; i++) {
				final int alpha = (maskPixelsFaded[i]&0xff000000)>>>24;
				final int target = (maskPixels[i]&0xff000000)>>>24;
				if(alpha < target) {
					int y1 =  alpha + 15 << 24 ;
					maskPixelsFaded[i] =  y1 | (maskPixelsFaded[i] &  0x00ffffff ) ;
					done = false;
				}
			}
			if (maskPixelsFaded != null) {
	            
	            g.drawRGB(maskPixelsFaded, 0, mW, x, y, mW, mH, true);
	        }
			return !done;
	}
	
	/**
	 * 设置字幕位置与文字
	 */
	private void setupSubtitle(final int type, final String text) {
		if (type == 0) {
			subtitleX = 20;
			subtitleY = (short) (height - 30);
			subtitleTop = (short) (height - 40);
		} else {
			subtitleX = (short) (height / 2 + 30);
			subtitleY = (short) (height - 20);
			subtitleTop = (short) (height / 2 - 50);
		}

		subtitleLines = new Vector();
		GameUtils
				.wrapStringToVector(text, width, subtitleLines);
	}
	/**
	 * 开始 播放音乐
	 * @param name 音乐文件路径
	 * @param loopCount 未使用，始终无限循环
	 */
	public static void playMusic(final String name, final int loopCount) {
		if (name == null || name.equals("")) {
			return;
		}
		if (musicPlayer != null) {
			try {
				if (musicPlayer.getState() == Player.STARTED) {
					musicPlayer.stop();
				}
				if (musicPlayer.getState() == Player.PREFETCHED) {
					musicPlayer.deallocate();
				}
				musicPlayer.close();
				musicPlayer = null;
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
		musicPath = name;
		musicLoops = -1;
		musicPending = true;
	}
	
	private static void resumeMusic() {
		try {
			if (musicPlayer != null) {
				musicPlayer.start();
			}
		} catch (Exception e) {
		}
	}
	 
	/**
	 * 音乐音量
	 */
	public static void setVolume(int value) {
		if (value == 0) {
			stopMusic(true);
		} else {
			musicVolume = (byte) value;
			if (volumeControl != null) {
				volumeControl.setLevel(value);
			} else {
				musicPending = true;
			}
		}
	}
	/**
	 * 停止播放音乐
	 * @param fully 是否同时将音量清零
	 */
	public static void stopMusic(final boolean fully) {
		try {
			if (musicPlayer != null) {
				if (musicPlayer.getState() == Player.STARTED) {
					musicPlayer.stop();
				}
				if (musicPlayer.getState() == Player.PREFETCHED) {
					musicPlayer.deallocate();
				}
				musicPlayer.close();
				musicPlayer = null;
				volumeControl = null;
				if (fully) {
					musicVolume = 0;
				}
			}
		} catch (Exception e) {
		}
		musicPending = false;
	}
	/**
	 *  响应 按键 事件
	 */
	public final void keyPressed(final int keyCode) {
		if (!keysEnabled) {
			return;
		}
		BitFlags.bits = 0;
		for (int i = BitFlags.table.length - 1; i > 0; i--) {
			if (BitFlags.table[i] == keyCode) {
				BitFlags.bits |= 1 << i;
				break;
			}
		}
	}
	public final void keyReleased(final int keyCode) {
		if (!keysEnabled) {
			return;
		}
		BitFlags.bits |= 1;
		for (int i = BitFlags.table.length - 1; i > 0; i--) {
			if (BitFlags.table[i] == keyCode) {
				BitFlags.bits &= ~(1 << i);
				break;
			}
		}
	}
	/**
	 * 对话框 延迟
	 */
	public static void updateTimers() {
		if (tipDuration != 0
				&& System.currentTimeMillis() - tipStartTime >= tipDuration) {
			tipStartTime = System.currentTimeMillis();
			nextTip();
		}
		if (dialogTimeout != 0
				&& System.currentTimeMillis() - tipStartTime >= dialogTimeout) {
			if (BitFlags.testAndClear(1 << 17 | 1 << 6)) {
				tipStartTime = System.currentTimeMillis();
				nextTip();
			}
		}
	}
 
	public static void removeScene(final Scene scene) {
		scenes.removeElement(scene);
	}
 
	public static void showScene(final Scene scene) {
		if (scenes.contains(scene)) {
			scenes.removeElement(scene);
		}
		scenes.insertElementAt(scene, 0); 
	}

	public static boolean hasScene(final Scene scene) {
		return scenes.contains(scene);
	}

	public static void showNotePanel() {
		noteScene.enter();
		GameMenuPanel.tabIndex = 0;
		pauseEffects();
		showScene(noteScene);
	}

	public static void showNoteItem(final int a, final int b, final int c) {
		noteScene.openItem(a, b, c);
		pauseEffects();
		showScene(noteScene);
	}

	public static void showBagScene() {
		noteScene.openMain();
		pauseEffects();
		showScene(noteScene);
	}

	public static void showNotePage(final int page) {
		noteScene.openPage(page);
		pauseEffects();
		showScene(noteScene);
	}

	public final void showNotify() {
	}

	public final void hideNotify() {
		pauseForMenu();
	}

	public final void showMenu() {
		if (menuScene == null) {
			menuScene = new StartScreen(width, height);
			menuScene.frameCount = 1101;
			menuScene.owner = this;
			sceneManager.register(menuScene, "menu");
		}
		GameScreen.controlsEnabled = false;
		playMusic("/music/menu.mid", -1);
		menuScene.selected = 0;
		menuScene.state = 2;
		menuScene.menu = null;
		menuScene.slideOffset = 0;
		menuScene.sprite = Gfx.loadSprite("/mainmenu.sprite", "/mainmenu.png");
		menuScene.timer = 0;
		resetScenes();
		showScene(menuScene);
	}

	public static void resetScenes() {
		scenes = new Vector();
	}

	public final void onEvent(final Actor actor, final String cmd) {

		if (cmd.equals("print")) {
			System.out.println(new StringBuffer("标签---   ").append(
					actor.readString()).toString());
			return;
		}
		if (cmd.equals("say")) {
			if (!GameUtils.sayEnabled) {
				return;
			}
			subtitleTag = actor;
			actor.consumed = false;
			int i = actor.readInt();
			int j = actor.readInt();
			showSubtitleText(actor.readString(), j, i, false);
		} else if (cmd.equals("sayUp")) {
			if (!GameUtils.sayEnabled) {
				return;
			}
			subtitleTag = actor;
			actor.consumed = false;
			int i = actor.readInt();
			int j = actor.readInt();
			showSubtitleText(actor.readString(), j, i, true);
		} else if (cmd.equals("return")) {
			if (mapScene != null) {
				GameScreen.clearCurrentDialog();
			}
		} else if (cmd.equals("getModel")) {
		} else if (cmd.equals("showMap")) {
			((GameScreen) mapScene).stateTicks = 10;
			showScene(mapScene);
			frameDelay = 80;
		} else if (cmd.equals("toSelect")) {
			subtitleTag = actor;
			actor.consumed = false;
			showSelect(actor
					.readString());
			pauseEffects();
		} else if (cmd.equals("toSelectSay")) {
			subtitleTag = actor;
			actor.consumed = false;
			String s = actor.readString();
			String s1 = actor.readString();
			showSelect(s);
			showSubtitleText(s1, -1, 0, false);
			ListMenu.state2 = 3;
		} else if (cmd.equals("getSelect")) {
			actor.setResult(selectIndex);
		} else if (cmd.equals("toEffect")) {
			effectTag = actor;
			actor.consumed = false;
			final int effect = actor.readInt();
			
			GameScreen.controlsEnabled = false;
			
			if(effectScene == null) {
				effectScene = new EffectScene();
			}
			effectScene.start(effect, 8000);
			
			pauseEffects();
		} else if (cmd.equals("clearScript")) {
			GameUtils.setCurrentScreen(actor);
		} else if (cmd.equals("initGame")) {
			Enemy.hitCount = 0;
			Enemy.itemRevives = 0;
			GameMenuPanel.skills = null;
			GameScreen.actionTypes = new byte[6];
			GameScreen.actionParams = new byte[6];
			GameMenuPanel.initSkills();
			((GameScreen) mapScene).createHero(false);
			GameMenuPanel.resetPlayer(GameScreen.player);
			GameMenuPanel.loadArchives();
			 Item2.initBag();
			 GameScreen.missionNpcs = null;
			 GameScreen.chestList.removeAllElements();
			 LabelStore.reset();
		} else if (cmd.equals("addSpriteLogo")) {
			logoScene.frameCount = actor.readInt();
			final String imagePath = actor.readString();
			final String spritePath = actor.readString();
			final Sprite s = Gfx.loadSprite(spritePath, imagePath);
			int x = width / 2;
			int y = height / 2 + 25;
			SplashScreen.loader = s;
			SplashScreen.x = (short) x;
			SplashScreen.y = (short) y;
			SplashScreen.state4 = 2;
			if (s == null)
				SplashScreen.state4 = 0;
			else
				SplashScreen.progressTarget = (byte) (SplashScreen.loader
						.getFrameCount() - 1);
			actor.consumed = false;
			logoTag = actor;
		} else if (cmd.equals("addImageLogo")) {
			logoScene.frameCount = actor.readInt();
			int time = actor.readInt();
			final Image img = Gfx.loadImage(actor
					.readString());
			int x = width / 2;
			int y = height / 2;
			SplashScreen.state4 = 1;
			SplashScreen.logoImage = img;
			SplashScreen.x = (short) x;
			SplashScreen.y = (short) y;
			SplashScreen.timer = (short) time;
			if (img == null)
				SplashScreen.state4 = 0;
			actor.consumed = false;
			logoTag = actor;
		} else if (cmd.equals("addMusicLogo")) {
			logoScene.frameCount = actor.readInt();
			SplashScreen.state4 = 3;
			actor.consumed = false;
			logoTag = actor;
		} else if (cmd.equals("setLogoBgColor")) {
			int i = actor.readInt();
			int j = actor.readInt();
			int k = actor.readInt();
			SplashScreen splashscreen = logoScene;
			SplashScreen splashscreen1 = splashscreen;
			splashscreen.bgRed = (short) k;
			splashscreen1.bgGreen = (short) j;
			splashscreen1.bgBlue = (short) i;
		} else if (cmd.equals("addG")) {
			logoScene.frameCount = 1001;
			SplashScreen.loadLogos();
			actor.consumed = false;
			logoTag = actor;
		} else if (cmd.equals("toLogo")) {
			logoTag = actor;
			if (logoScene == null) {
				logoScene = new SplashScreen(width, height);
				logoScene.frameCount = 1001;
				logoScene.owner = this;
			}
			showScene(logoScene);
		} else if (cmd.equals("toMenu")) {
			menuScene = null;
			StartScreen.menuResource = actor.readString();
			showMenu();
		} else if (cmd.equals("loadMusic")) {
			playMusic(actor.readString(), -1);
		} else if (cmd.equals("stopMusic")) {
			stopMusic(false);
		} else if (cmd.equals("gameExit")) {
			BeginMidlet.markReady();
		} else if (cmd.equals("toCue")) {
			boolean flag = actor.readBoolean();
			int l = actor.readInt();
			int i1 = actor.readInt();
			showDialogTip(actor.readString(), i1, l);
			if (!flag) {
				actor.consumed = false;
				cueTag = actor;
			}
		} else if (cmd.equals("removeProp")) {
			final int count = actor.readInt();
			final int level = actor.readInt();
			final int id = actor.readInt();
			for (int i = 0; i < count; i++) {
				Item2.removeItem(id, level);
			}
		} else if (cmd.equals("addMoney")) {
			final int i = actor.readInt();
			Item2.addCoins(i);
		} else if (cmd.equals("minusMoney")) {
			final int i1 = actor.readInt();
			Item2.addCoins(-i1);
		} else if (cmd.equals("getMoney")) {
			actor.setResult(Item2.money);
		} else if (cmd.equals("bagIsFull")) {
			actor.returnBoolean(Item2.isBagFull());
		} else if (cmd.equals("getPropSurplus")) {
			actor.setResult(Item2.getEmptySlots());
		} else if (cmd.equals("getPropNum")) {
			final int level = actor.readInt();
			final int id = actor.readInt();
			actor.setResult(Item2.countItems(id, level));
		} else if (cmd.equals("randomNum")) {
			final int i = actor.readInt();
			final int j = actor.readInt();
			actor.setResult(GameUtils.randomInRange(j, i));
		} else if (cmd.equals("toBuyMenu")) {
			boolean flag1 = actor.readBoolean();
			final int shopId = actor.readInt();
			final int notebookId = actor.readInt();
			actor.readInt();
			showNoteItem(notebookId, shopId, 0);
			if (!flag1) {
				buyTag = actor;
				actor.consumed = false;
			} else {
				buyTag = null;
			}

		} else if (cmd.equals("toDepotMenu")) {
			boolean flag2 = actor.readBoolean();
			noteScene.enter();
			showScene(noteScene);
			if (flag2) {
				depotTag = null;
				GameMenuPanel.propsDirty = true;

			} else {
				depotTag = actor;
				actor.consumed = false;
			}

		} else if (cmd.equals("toNoteMenu")) {
			if (!scenes.contains(noteScene)) {
				noteScene.openNoteList();
				showScene(noteScene);
				pauseEffects();
			}
		} else if (cmd.equals("toNoteDraw")) {
			if (!scenes.contains(noteScene)) {
				GameMenuPanel.busy = false;
				showScene(noteScene);
			}
		} else if (cmd.equals("isHaveEquip")) {
			final int i = actor.readInt();
			final int j = actor.readInt();
			for (int l = 0; l < Item2.quickSlots.length; l++) {
				if (Item2.quickSlots[l] != null
						&& Item2.quickSlots[l].tier == j
						&& Item2.quickSlots[l].subCategory == i) {
					actor.returnBoolean(true);
					return;
				}
			}
			actor.returnBoolean(false);
		} else if (cmd.equals("setStart")) {
			final int count = actor.readInt();
			subtitleTexts = new String[count];
			for (int i = count - 1; i >= 0; i--) {
				subtitleTexts[i] = actor.readString();
			}
			final String imagePath = actor.readString();
			final String spritePath = actor.readString();
			final Sprite s = Gfx.loadSprite(spritePath, imagePath);
			subtitleSprite = s;
			subtitleEnd = 4;
			subtitleIndex = 1;
			setupSubtitle(subtitleIndex, subtitleTexts[subtitleIndex]);
			subtitleActive = true;
			subtitleSkippable = false;

			subtitleOwner = actor;
			actor.consumed = false;
		} else if (cmd.equals("subtitles")) {
			subtitleTexts = new String[1];
			subtitleTexts[0] = actor.readString();
			subtitleIndex = 0;
			setupSubtitle(0, subtitleTexts[0]);
			subtitleActive = true;
			subtitleSkippable = false;
			subtitleSingle = true;

			subtitleOwner = actor;
			actor.consumed = false;
		} else if (cmd.equals("setOver")) {
			final int count = actor.readInt();
			subtitleTexts = new String[count];
			for (int i = count - 1; i >= 0; i--) {
				subtitleTexts[i] = actor.readString();
			}
			final String imagePath = actor.readString();
			final String spritePath = actor.readString();
			final Sprite s = Gfx.loadSprite(spritePath, imagePath);
			subtitleSprite = s;
			s.setSequence(6);
			subtitleEnd = (byte) (s.getSequenceCount() - 1);
			subtitleSkippable = true;
			subtitleIndex = 1;
			setupSubtitle(subtitleIndex, subtitleTexts[subtitleIndex]);
			subtitleActive = true;
			subtitleOwner = actor;
			actor.consumed = false;
		} else if (cmd.equals("setMoneyMultiple")) {
			Item2.unitFactor = (byte) actor.readInt();
			GameScreen.saveBuyRecord();
		} else if (cmd.equals("setExpMultiple")) {
			Item2.baseRate = (byte) actor.readInt();
			GameScreen.saveBuyRecord();
		} else if (cmd.equals("getMoneyMultiple")) {
			actor.setResult(Item2.unitFactor);
		} else if (cmd.equals("getExpMultiple")) {
			actor.setResult(Item2.baseRate);
		} else if (cmd.equals("setDropMultiple")) {
			Item2.unitSize = (byte) actor.readInt();
			GameScreen.saveBuyRecord();
		} else if (cmd.equals("getDropMultiple")) {
			actor.setResult(Item2.unitSize);
		} else if (cmd.equals("getMoneyMax")) {
			actor.setResult(Item2.maxGold);
		} else if (cmd.equals("getMinMoney")) {
			actor.setResult(0);
		} else if (cmd.equals("getNum")) {
			actor.setResult(99999);
		} else if (cmd.equals("resetSkill")) {
			GameMenuPanel.resetPlayer(GameScreen.player);
		} else if (cmd.equals("setDelMission")) {
			GameMenuPanel.canDelete = actor.readBoolean();
		}
	}

	public final void onSceneEvent(final int type, final int index, final int param) {
		if (type == 1001) {
			if (logoTag != null) {
				logoTag.consumed = true;
			}
			return;
		}
		if (type == 1002) {
			if (logoTag != null) {
				logoTag.consumed = true;
				logoTag = null;
			}
			removeScene(logoScene);
			SplashScreen.logoImages = null;
			SplashScreen.logoImage = null;
			SplashScreen.loader = null;
			logoScene = null;
			Gfx.clearImageCache();
			return;
		}
		if (type == 1101) {
			noteScene.loadSprites();
			
			if (index == 0) {
				removeScene(menuScene);
			}
			return;
		}
		
		if (type == 1301) {
			if (subtitleTag != null) {
				subtitleTag.consumed = true;
			}
			if (index == 1) {
				if (selectActive) {
					if (selectType == 0) {
						GameScreen.player.setLookSprite(null);
					} else {
						final MapCharacter ch;
						if ((ch = (MapCharacter) GameScreen.findById(selectType,
								 GameScreen.npcList)) != null) {
							ch.setLookSprite(null);
						}
					}
					selectActive = false;
				}
			} else {
				selectIndex = (short) param;
				if (ListMenu.enabled2) {
					ListMenu.enabled2 = false;
					Enemy.actionConfirmed = true;
				}
			}
			resumeEffects();
			ListMenu.reset();
			return;
		}
		
		if (type == 1501) {
			if (effectTag != null) {
				effectTag.consumed = true;
				effectTag = null;
			}
			return;
		}
		if (type == 1701) { 
			removeScene(noteScene);
			noteScene.clearLists();
			if (index == 1) {
				if (GameMenuPanel.soundEnabled) {
					GameScreen.saveRecord(GameScreen.mode);
				}
				showMenu();
			} else if (index == 8) {
				if (buyTag != null) {
					buyTag.consumed = true;
					buyTag = null;
				}
			} else if (index == 80) {
				if (depotTag != null) {
					depotTag.consumed = true;
					depotTag = null;
				}
			}
			resumeEffects();
			return;
		}
	}

	public static void pauseForMenu() {
		if (GameMenuPanel.responder == null && !BeginMidlet.busy) { 
			BeginMidlet.busy = true;
			cueTag = null;
			tipIndex = 0; 
			tipLines.removeAllElements();
			BitFlags.bits = 0;
			showDialogTip("暂停", 0, 5);
			stopMusic(false);
		}
	}

	public static GameCanvas getInstance() {
		return instance;
	}

	public static boolean isOverlayState(Object obj) {
		return scenes.contains(obj);
	}

	private static void showSubtitleText(final String text, final int targetId,
			final int param, final boolean atTop) {
		if (targetId != -1) {
			selectActive = true;
			GameScreen.setNpcLook((selectType = (short) targetId), param);
		} else {
			selectActive = false;
		}
		if (ListMenu.overlay == null) {
			ListMenu.overlay = Gfx.loadSprite(
					"/ui/next.sprite", "/ui/next.png");
		}
		int y = height - ListMenu.lineHeight * 3 - 5 - (8 * 2);
		if (atTop) {
			y = 5;
		}
		actionScene.setBounds(4, y, width - 8, ListMenu.lineHeight * 3
				+ 16, 3);
		actionScene.setText(text);
		ListMenu.delay = 8;
		ListMenu.state2 = 1;
		GameScreen.refreshPlayer();
		pauseEffects();
	}

	public static void showDialogTip(String message, int x, int limit) {
		String last;//最后一条
		if (tipLines.size() > 1 && ((last = (String) tipLines.elementAt(tipLines.size() - 2)).equals(message))) {
			return;
		}
		tipVisible = true;
		final String tip = message;
		int h = (tipY = (short) (height / 2 - 24));
		h = tipX = (short) ((width - tipWidth) / 2);
		tipLines.addElement(tip);
		int w0 = charWidth * tip.length();//信息长度
		int w1 = 170;
		final int mod = w0 % w1 == 0 ? 0 : 1;
		w1 = (fontHeight + 1) * (w0 / w1 + mod);
		tipLines.addElement(new StringBuffer().append("")
				.append(w1).toString());
		 
		tipStartTime = System.currentTimeMillis();
		tipDuration = x;
		dialogTimeout = limit;
	}

	public static void nextTip() {
		if (++tipIndex >= tipLines.size() / 2) {
			tipVisible = false;
			tipIndex = 0;
			tipLines.removeAllElements();
		}
		if (cueTag != null) {
			cueTag.consumed = true;
			cueTag = null;
		}
	}

	public static void pauseEffects() {
		if (!effectPaused) {
			savedEffectFlag = GameScreen.active;
			GameScreen.active = false;
			effectPaused = true;
		}
	}

	public static void resumeEffects() {
		if (effectPaused) {
			GameScreen.active = savedEffectFlag;
			effectPaused = false;
		}
	}

	public static void showDialog(String text) {
		int h = (tipY = (short) (height / 2 - 24));
		h = tipX = (short) ((width - tipWidth) / 2);
		dialogText = text;
		int w1 = 170;//最大 宽度
		String t = text; 
		int count = 0;
		h = t.length();
		int tw = 0;
		for (int i = 0; i < h; i++) {
			if (i < h - 2) {
				if (t.substring(i, i + 2).equals("/n")) {
					if ((i += 2) < h - 3) {
						tw = font
								.stringWidth(t.substring(i + 2, i + 3));
					}
					count++;
				}
				if (i < h - 1
						&& t.substring(i, i + 2).equals("/m")) {
					if ((i += 2) < h - 3) {
						tw = font
								.stringWidth(t.substring(i + 2, i + 3));
					}
					count++;
				}
			}
			if (i < h - 1) {
				tw += font.stringWidth(t.substring(i, i + 1));
			}
			if (tw >= w1) {
				if (i < h - 1) {
					tw = font.stringWidth(t.substring(i, i + 1));
				}
				count++;
			}
			if (i == h - 1) {
				count++;
				break;
			}
		}
		int height = count * (fontHeight + 1);
		h = (dialogHeight = (short) height);
		dialogVisible = true;
		pauseEffects();
	}

	public static void hideDialog(boolean flag) {
		dialogVisible = false;
		dialogText = null;
		if (flag) {
			resumeEffects();
		}
	}

	public static void drawBox(final int x, final int y, final int w,
			final int h, final int anchor) {
		Gfx.setClip(x, y, w, h);
		for (int i = 0; i < w; i += 32) {
			for (int j = 0; j < h; j += 16) {
				if (boxImage == null) {
					boxImage = Gfx
							.createBackdrop(32, 16, 0, 0xbb);
				}
				Gfx.drawImage(boxImage, x + i, y + j, 0, 0, anchor);
			}
		}
		Gfx.resetClip();
	}

	public static void showSelect(String optionsText) {
		
		String[] strings = GameUtils.splitString(optionsText, ',');
		int rows = strings.length;
		int width = GameUtils.maxStringWidth(strings) + 8 * 2;
		int height = Math.max(10 * 2, fontHeight + 2);
		actionScene.setSize(width, height);
		actionScene.setPosition((GameCanvas.width - actionScene.listWidth) / 2, (GameCanvas.height - rows
				* actionScene.itemHeight) / 2);
		
		actionScene.setItems(strings);
		ListMenu.delay = 8;
		ListMenu.state2 = 2;
	} 

}
