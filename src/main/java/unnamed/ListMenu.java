package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu extends Scene {
	public static boolean enabled2;
	public static Sprite overlay;
	private static Image backgroundImage;

	private static byte charWidth = (byte) (GameCanvas.charWidth + 1);

	public static final byte lineHeight = (byte) (GameCanvas.fontHeight + 2);

	private short left;

	private short top;

	private short width2;

	private short height2;

	private static char[] chars = new char[0];

	private static String title;

	private static byte charsPerLine = 8;

	private static byte lineCount;

	private byte padding = 8;

	private static byte maxRepeat;

	public static byte delay;

	private static int[] colors = { 0xfffccc, 0xffff00, 0xffff, 0xff00,
			0xff00ff, 0xc0c0c0, 0xffff, 0xffffff, 0x000000 };

	private byte[] colorIndexes;

	private static byte repeatCount;

	private static byte cursorIndex;

	private static byte[] repeatCounts;

	private static byte savedState;

	public static byte state2;

	private static boolean pending;

	public static boolean active;

	private static boolean finished;

	public short listX;

	public short listY;

	public short listWidth;

	public short itemHeight;

	private byte selectedIndex;

	private static Vector items = new Vector();

	private static boolean lineComplete;

	public final void paint(Graphics g) {
		if (finished) {
			return;
		}
		switch (state2) {
		case 1:
			if (chars != null) {
				drawTextBox(g);
			}
			break;

		case 2:
			drawItems();
			break;
		case 3:
			drawTextBox(g);
			if (!lineComplete) {
				return;
			}
			if (!pending) {
				delay = 8;
				pending = true;
			}
			drawItems();
			break;
		}

		if (state2 == 4) {
			finished = true;
			owner.onSceneEvent(eventId, savedState, selectedIndex);
			lineComplete = false;
		}
	}

	private void drawItems() {
		int numItems = items.size();
		byte borderThickness = 2;
		int listHeight = itemHeight * numItems + 8;

		GameMenuPanel
				.drawFrameAlpha(listX, listY, listWidth, listHeight,
						0x3d3b3c, 0xa5998d,
						borderThickness, (byte) 1, true, 2100);
		Gfx.queueRect((byte) 1, listX + borderThickness,
				listY + borderThickness, listWidth - (borderThickness << 1),
				listHeight
						- (borderThickness << 1), true, 0,
				0x432d07, 2100);

		Gfx.queueRect((byte) 1, listX + borderThickness + 1,
				listY + borderThickness + 1,
				listWidth - (borderThickness + 1 << 1), listHeight
						- (borderThickness + 1 << 1), true, 0, 0, 2100);

		for (int i = 0; i < numItems; i++) {
			String s = (String) items.elementAt(i);
			int colour;
			if (i == selectedIndex) {
				// highlight bar: left cap, repeated middle, right cap
				int cellWidth = Gfx.getImageWidth(80);
				int cellHeight = Gfx.getImageHeight(80);
				int cornerWidth = (listWidth - 8) / 2 + 1;
				int x = 0;
				int j = 0;
				if (cornerWidth >= cellWidth - 1) {
					cornerWidth = cellWidth - 2;
					j = (listWidth - 8 - (cornerWidth << 1)) / (cellWidth - 4)
							+ 1;
					x = cornerWidth;
				}
				Gfx
						.drawRegion(80, listX + 4, listY + 4 + itemHeight * i, 0, 0,
								cornerWidth, cellHeight, 0, 0, 2100);
				for (int k = 0; k < j; k++) {
					Gfx.drawRegion(80, listX + 4 + x, listY + 4 + itemHeight
							* i, 2, 0, cellWidth - 4, cellHeight, 0, 0, 2100);
					x += cellWidth - 4;
				}
				Gfx.drawRegion(80, listX + listWidth - cornerWidth - 4,
						listY + 4 + itemHeight * i, cellWidth
								- cornerWidth, 0, cornerWidth, cellHeight, 0, 0, 2100);
				colour = 0x400000;
			} else {

				colour = 0xf1f1b3;
				Gfx.drawString(s, listX + (listWidth / 2) + 1,
						listY + i * itemHeight + 5, 2, 0, 2100);

			}
			Gfx.drawString(s, listX + (listWidth / 2), listY + i
					* itemHeight + 4, 2, colour, 2100);

		}

	}

	private void drawTextBox(Graphics g) {
		int w2 = (short) (width2 - 2 >> 1);
		int h2 = (short) (height2 - 2 >> 1);
		if (backgroundImage == null) {
			backgroundImage = Gfx
					.createBackdrop(w2, h2, 0, 187);
		}

		for (int quadrant = 0; quadrant < 4; quadrant++) {

			g.drawImage(backgroundImage, left + 1 + (quadrant / 2)
					* w2, top + 1 + (quadrant % 2) * h2, 0);

		}

		GameMenuPanel.drawNineSlice(g, Gfx.getImage(70), left, top, width2,
				height2, true, -1);

		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

		int startPosition;
		int endPosition;
		startPosition = cursorIndex;
		endPosition = Math.min(startPosition + repeatCount, lineCount);
		outer: if (startPosition < endPosition && chars != null) {
			byte currentLine = 0;
			int colour = colors[0];
			for (int line = startPosition; line < endPosition; line++) {
				for (int pixelPos = 0; pixelPos < repeatCounts[line]; pixelPos++) {

					if (line * charsPerLine + pixelPos < colorIndexes.length) {
						int i = line * charsPerLine + pixelPos;
						if (colorIndexes[i] != -1) {
							colour = colors[colorIndexes[i]];
						}
					}
					g.setColor(colour);
					g.drawString(chars[line * charsPerLine + pixelPos] + "",
							left + padding + pixelPos * charWidth, top + padding
									+ currentLine * lineHeight, 0);
					if (line * charsPerLine + pixelPos >= chars.length - 1) {
						lineComplete = true;
						break outer;
					}
				}
				currentLine++;
			}

			// reveal one more character on the last visible line
			repeatCounts[endPosition - 1]++;
			if (repeatCounts[endPosition - 1] >= charsPerLine) {
				repeatCounts[endPosition - 1] = charsPerLine;

				repeatCount = (byte) Math.min(repeatCount + 1, maxRepeat);

			}

		} else {
			lineComplete = true;
		}

		if (overlay != null) {
			overlay.update();
			overlay.paint(g);
		}

		if (title != null) {
			int i = left + 8;
			int j = top - GameCanvas.fontHeight - 2;
			int w = GameCanvas.font.stringWidth(title) + (padding << 2);
			int h = lineHeight + padding;
			g.setClip(i + 1, j + 1, w - 2, h - 2);
			g.drawImage(backgroundImage, i, j, 0);
			GameMenuPanel.drawNineSlice(g, Gfx.getImage(70), i, j, w, h, true,
					-1);
			g.setColor(colors[0]);
			g.drawString(title, i + (padding << 1), top - GameCanvas.fontHeight
					+ (padding >> 1), 0);
		}

	}

	public final void tick() {

	}

	public static void reset() {
		chars = null;
		items.removeAllElements();
		active = false;
		charsPerLine = 0;
		title = null;
		lineCount = 0;
		repeatCounts = new byte[0];
		repeatCount = 0;
		cursorIndex = 0;
		pending = false;
		state2 = 0;
	}

	public final void load() {
		state = 1;
	}

	public ListMenu(int i, int j) {
		super(i, j);
	}

	public final void setBounds(int x, int y, int w, int h, int flags) {
		left = 4;
		top = (short) y;
		width2 = (short) w;
		height2 = (short) h;
		maxRepeat = 3;
	}

	public final void handleInput() {

		if (delay > 0 || finished) {
			delay--;
			BitFlags.bits = 0;
			return;
		}
		switch (state2) {
		case 1:
			handleTyping();
			break;

		case 2:
			handleSelectionKeys();
			break;
		case 3: {
			if (!lineComplete) {
				handleTyping();
				return;
			}
			if (pending) {
				handleSelectionKeys();
			}
			break;

		}
		}
	}

	private static void handleTyping() {
		if (BitFlags.testAndClear(131136)
				|| BitFlags.testAndClear(16896)
				|| BitFlags.testAndClear(8200)
				|| BitFlags.testAndClear(32800)
				|| BitFlags.testAndClear(65664)) {

			if (lineComplete) {
				if (state2 == 3) {

					delay = 8;
					return;

				}
				savedState = state2;
				state2 = 4;
				return;
			}

			try {
				int limit = cursorIndex + repeatCount - 1;
				if (limit >= 0 && limit < lineCount) {
					if (repeatCount == maxRepeat
							&& repeatCounts[limit] >= charsPerLine) {

						// page is fully shown: advance to the next page
						if ((cursorIndex + maxRepeat) < lineCount) {
							cursorIndex += maxRepeat;
							repeatCount = 1;
							return;
						}
					} else if (repeatCount != maxRepeat) {
						// skip the typing effect and show the whole page
						repeatCount = maxRepeat;
						int lastLine = Math.min(cursorIndex + repeatCount,
								lineCount);
						for (int i = cursorIndex; i < lastLine; i++) {
							repeatCounts[i] = charsPerLine;
						}

					}

				}
			} catch (Exception e) {
				GameCanvas.showTip(e.toString());

			}
		}
	}

	private void handleSelectionKeys() {
		if (BitFlags.testAndClear(16896)) {
			selectedIndex++;
			if (selectedIndex >= items.size()) {
				selectedIndex = 0;
				return;
			}
		} else if (BitFlags.testAndClear(8200)) {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = (byte) (items.size() - 1);
				return;
			}
		} else if (BitFlags.testAndClear(131136)) {
			savedState = state2;
			state2 = 4;
		}

	}

	public final void setText(String text) {
		finished = false;
		active = true;
		lineComplete = false;
		charsPerLine = (byte) ((width2 - (padding << 1)) / charWidth);

		// a full-width colon separates the title from the text
		int i = text.indexOf('\uff1a');
		if (i != -1) {
			title = text.substring(0, i);
			text = text.substring(i + 1, text.length());
		} else {
			title = null;
		}
		// "\<digit>" selects the colour for the following characters
		StringBuffer sb = new StringBuffer(text);
		int length = sb.length();
		int colourIndexes[] = new int[length];
		for (int k = length - 1; k >= 0; k--) {
			colourIndexes[k] = -1;
			if (sb.charAt(k) == '\\') {
				sb.deleteCharAt(k);
				colourIndexes[k] = -2;
				if (k + 1 < length) {
					colourIndexes[k + 1] = -2;
					// a colour code at the end has no character to colour
					if (k + 2 < length) {
						colourIndexes[k + 2] = sb.charAt(k) - '0';
					}
					sb.deleteCharAt(k);
				}

			}

		}

		Vector validIndices = new Vector();
		for (int k = 0; k < length; k++) {
			if (colourIndexes[k] != -2) {
				validIndices.addElement(new Integer(colourIndexes[k]));
			}
		}

		colorIndexes = new byte[validIndices.size()];
		byte prevColorIndex = -1;
		for (int k = 0; k < colorIndexes.length; k++) {
			colorIndexes[k] = ((Integer) validIndices.elementAt(k)).byteValue();
			if (colorIndexes[k] == -1) {
				colorIndexes[k] = prevColorIndex;
			} else {
				prevColorIndex = colorIndexes[k];

			}

		}

		chars = sb.toString().toCharArray();

		lineCount = (byte) (chars.length / charsPerLine);
		if (chars.length % charsPerLine != 0) {
			lineCount++;
		}
		repeatCount = 1;
		cursorIndex = 0;
		repeatCounts = new byte[lineCount];
	}

	public final void setPosition(int x, int y) {
		listX = (short) x;
		listY = (short) y;

	}

	public final void setSize(int width, int itemHeight) {
		this.listWidth = (short) width;
		this.itemHeight = (short) itemHeight;

	}

	public final void setItems(String[] itemArray) {
		finished = false;
		active = true;
		selectedIndex = 0;
		if (itemArray == null) {
			GameCanvas.showTip("addSelect wrong :null");
			return;
		}

		if (items != null) {
			items.removeAllElements();
		} else {
			items = new Vector();

		}
		int numAdded = itemArray.length;

		for (int i = 0; i < numAdded; i++) {
			items.addElement(itemArray[i]);
		}

	}
}
