/*
 * Dialogue scene that types text into a framed box one character per paint, shows a vertical list
 * of choices, or both. mode picks the behaviour: 1 is text only, 2 is list only, 3 is text
 * followed by the list, and 4 ends the scene and reports savedMode and selectedIndex to the owner.
 * setBounds, setText, setPosition, setSize and setItems prepare layout and content. handleInput
 * then pages the text or moves the selection, and paint draws it and advances the typing. Most
 * text state is static, so all instances share it and reset clears it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu extends Scene {
	public static boolean reviveSelect;
	/**
	 * Optional sprite, updated and drawn over the text box on each paint.
	 */
	public static Sprite overlay;
	private static Image backgroundImage;

	/**
	 * Horizontal step per character, one pixel wider than the font's character width.
	 */
	private static byte charWidth = (byte) (GameCanvas.charWidth + 1);

	public static final byte lineHeight = (byte) (GameCanvas.fontHeight + 2);

	private short left;

	private short top;

	private short boxWidth;

	private short boxHeight;

	private static char[] chars = new char[0];

	private static String title;

	private static byte charsPerLine = 8;

	private static byte lineCount;

	private byte padding = 8;

	private static byte pageLines;

	public static byte delay;

	/**
	 * Palette indexed by the digit after a backslash in setText; entry 0 is also the title colour.
	 */
	private static int[] colors = { 0xfffccc, 0xffff00, 0xffff, 0xff00,
			0xff00ff, 0xc0c0c0, 0xffff, 0xffffff, 0x000000 };

	/**
	 * One entry per character of chars: a palette index, or -1 before any colour code has been
	 * seen.
	 */
	private byte[] colorIndexes;

	/**
	 * Number of lines, counted from firstLine, currently being drawn; grows to pageLines as lines
	 * fill.
	 */
	private static byte shownLines;

	private static byte firstLine;

	/**
	 * Per-line count of characters revealed so far, capped at charsPerLine.
	 */
	private static byte[] shownChars;

	private static byte savedMode;

	public static byte mode;

	private static boolean pending;

	public static boolean active;

	private static boolean finished;

	public short listX;

	public short listY;

	public short listWidth;

	public short itemHeight;

	private byte selectedIndex;

	private static Vector items = new Vector();

	/**
	 * Set once the last character has been drawn, or when there is nothing to draw; mode 3 waits
	 * on it before showing the list.
	 */
	private static boolean lineComplete;

	public final void paint(Graphics g) {
		if (finished) {
			return;
		}
		switch (mode) {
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
			// The first paint after the text completes arms an 8-tick input delay, so the key that
			// finished the text does not also pick an item.
			if (!pending) {
				delay = 8;
				pending = true;
			}
			drawItems();
			break;
		}

		// Checked after the switch so that input setting mode 4 is reported once; finished then
		// stops further painting and input.
		if (mode == 4) {
			finished = true;
			owner.onSceneEvent(eventId, savedMode, selectedIndex);
			lineComplete = false;
		}
	}

	private void drawItems() {
		int numItems = items.size();
		byte borderThickness = 2;
		// Four pixels of margin in total around the rows.
		int listHeight = itemHeight * numItems + 8;

		GameMenuPanel
				.drawFrameAlpha(listX, listY, listWidth, listHeight,
						0x3d3b3c, 0xa5998d,
						borderThickness, (byte) 1, true, 2100);
		// Two nested fills, inset by the border and then by one more pixel, leave a coloured edge
		// around a dark interior.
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
				// Example with listWidth 100 and a 20-pixel image: cornerWidth starts at 47 and is
				// clamped to 18, j = (92 - 36) / 16 + 1 = 4 middle tiles of 16 pixels, and the
				// right cap starts at listX + 78, overlapping the last tile. For a list narrower
				// than the image, two halves meet with no middle tiles.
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

				// Unselected rows first get a copy one pixel right and down in colour 0 as a
				// shadow.
				colour = 0xf1f1b3;
				Gfx.drawString(s, listX + (listWidth / 2) + 1,
						listY + i * itemHeight + 5, 2, 0, 2100);

			}
			Gfx.drawString(s, listX + (listWidth / 2), listY + i
					* itemHeight + 4, 2, colour, 2100);

		}

	}

	private void drawTextBox(Graphics g) {
		// The backdrop is half the inner size and drawn four times, quadrant / 2 choosing the
		// column and quadrant % 2 the row; it is created once and reused for every box and the
		// title.
		int halfWidth = boxWidth - 2 >> 1;
		int halfHeight = boxHeight - 2 >> 1;
		if (backgroundImage == null) {
			backgroundImage = Gfx
					.createBackdrop(halfWidth, halfHeight, 0, 187);
		}

		for (int quadrant = 0; quadrant < 4; quadrant++) {

			g.drawImage(backgroundImage, left + 1 + (quadrant / 2)
					* halfWidth, top + 1 + (quadrant % 2) * halfHeight, 0);

		}

		GameMenuPanel.drawNineSlice(g, Gfx.getImage(70), left, top, boxWidth,
				boxHeight, true, -1);

		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

		int startPosition;
		int endPosition;
		startPosition = firstLine;
		// Only revealed lines from firstLine that exist are drawn; the colour carries from
		// character to character until a new index appears.
		endPosition = Math.min(startPosition + shownLines, lineCount);
		outer: if (startPosition < endPosition && chars != null) {
			byte currentLine = 0;
			int colour = colors[0];
			for (int line = startPosition; line < endPosition; line++) {
				for (int column = 0; column < shownChars[line]; column++) {

					if (line * charsPerLine + column < colorIndexes.length) {
						int i = line * charsPerLine + column;
						if (colorIndexes[i] != -1) {
							colour = colors[colorIndexes[i]];
						}
					}
					g.setColor(colour);
					g.drawString(chars[line * charsPerLine + column] + "",
							left + padding + column * charWidth, top + padding
									+ currentLine * lineHeight, 0);
					// Reaching the last character stops drawing and skips the reveal step below,
					// so the text stops growing.
					if (line * charsPerLine + column >= chars.length - 1) {
						lineComplete = true;
						break outer;
					}
				}
				currentLine++;
			}

			// reveal one more character on the last visible line
			shownChars[endPosition - 1]++;
			// Once that line is full, the next line starts showing, up to pageLines lines per
			// page.
			if (shownChars[endPosition - 1] >= charsPerLine) {
				shownChars[endPosition - 1] = charsPerLine;

				shownLines = (byte) Math.min(shownLines + 1, pageLines);

			}

		} else {
			lineComplete = true;
		}

		if (overlay != null) {
			overlay.update();
			overlay.paint(g);
		}

		if (title != null) {
			int titleX = left + 8;
			int titleY = top - GameCanvas.fontHeight - 2;
			// The title box is four paddings wider than the title and sits just above the text
			// box; the clip keeps the backdrop inside its frame.
			int w = GameCanvas.font.stringWidth(title) + (padding << 2);
			int h = lineHeight + padding;
			g.setClip(titleX + 1, titleY + 1, w - 2, h - 2);
			g.drawImage(backgroundImage, titleX, titleY, 0);
			GameMenuPanel.drawNineSlice(g, Gfx.getImage(70), titleX, titleY, w, h, true,
					-1);
			g.setColor(colors[0]);
			g.drawString(title, titleX + (padding << 1), top - GameCanvas.fontHeight
					+ (padding >> 1), 0);
		}

	}

	public final void tick() {

	}

	/**
	 * mode 0 makes paint and input do nothing until a mode is set again.
	 */
	public static void reset() {
		chars = null;
		items.removeAllElements();
		active = false;
		charsPerLine = 0;
		title = null;
		lineCount = 0;
		shownChars = new byte[0];
		shownLines = 0;
		firstLine = 0;
		pending = false;
		mode = 0;
	}

	public final void load() {
		state = 1;
	}

	public ListMenu(int screenWidth, int screenHeight) {
		super(screenWidth, screenHeight);
	}

	/**
	 * x and flags are ignored: the box always starts 4 pixels from the left, and pages hold 3
	 * lines.
	 */
	public final void setBounds(int x, int y, int w, int h, int flags) {
		left = 4;
		top = (short) y;
		boxWidth = (short) w;
		boxHeight = (short) h;
		pageLines = 3;
	}

	public final void handleInput() {

		// While the delay runs down, pending key bits are discarded so they are not handled once
		// it ends.
		if (delay > 0 || finished) {
			delay--;
			BitFlags.bits = 0;
			return;
		}
		switch (mode) {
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
		// Any of these key masks advances the text; the list uses three of the same masks for
		// down, up and confirm.
		if (BitFlags.testAndClear(131136)
				|| BitFlags.testAndClear(16896)
				|| BitFlags.testAndClear(8200)
				|| BitFlags.testAndClear(32800)
				|| BitFlags.testAndClear(65664)) {

			if (lineComplete) {
				// In mode 3 a key after the text completes only re-arms the delay; the list then
				// takes over input.
				if (mode == 3) {

					delay = 8;
					return;

				}
				savedMode = mode;
				mode = 4;
				return;
			}

			try {
				// Index of the last visible line; the bounds check guards the case where
				// shownLines reaches past the text on the last page.
				int limit = firstLine + shownLines - 1;
				if (limit >= 0 && limit < lineCount) {
					if (shownLines == pageLines
							&& shownChars[limit] >= charsPerLine) {

						// page is fully shown: advance to the next page
						if ((firstLine + pageLines) < lineCount) {
							firstLine += pageLines;
							shownLines = 1;
							return;
						}
					} else if (shownLines != pageLines) {
						// skip the typing effect and show the whole page
						shownLines = pageLines;
						int lastLine = Math.min(firstLine + shownLines,
								lineCount);
						for (int i = firstLine; i < lastLine; i++) {
							shownChars[i] = charsPerLine;
						}

					}

				}
			} catch (Exception e) {
				GameCanvas.showTip(e.toString());

			}
		}
	}

	private void handleSelectionKeys() {
		// Down and up wrap around the list; the confirm mask ends the scene with the chosen index.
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
			savedMode = mode;
			mode = 4;
		}

	}

	public final void setText(String text) {
		finished = false;
		active = true;
		lineComplete = false;
		// Example: a 100-pixel box with padding 8 and characters 7 pixels apart fits (100 - 16) /
		// 7 = 12 per line.
		charsPerLine = (byte) ((boxWidth - (padding << 1)) / charWidth);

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
			// Scanning backwards, a\1bc becomes abc: the backslash and digit positions are marked
			// -2, and the character after the digit gets index 1. After the -2 entries are dropped
			// and each -1 is filled from the previous index, colorIndexes is [-1, 1, 1].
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

		// Lines round up: 20 characters at 8 per line give 3 lines.
		lineCount = (byte) (chars.length / charsPerLine);
		if (chars.length % charsPerLine != 0) {
			lineCount++;
		}
		// Typing restarts on the first line with nothing revealed.
		shownLines = 1;
		firstLine = 0;
		shownChars = new byte[lineCount];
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
		// A null array returns before the previous items are cleared, so they stay in place.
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
