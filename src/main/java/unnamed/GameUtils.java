/*
 * Static helpers used across the game: fixed-point trigonometry, digit drawing from an image
 * strip, random numbers, string splitting and measuring, stream readers, several text wrappers,
 * scrolling text, rectangle and sprite collision, table loading and clipped image drawing. Most
 * methods are independent. drawScrollingText, however, keeps the last text, its wrapped lines, a
 * scroll offset and a tick counter in static fields between calls. It therefore expects to be
 * called once per frame with the same string for the scroll to advance. loadTable and clearTable
 * share the currentTable field.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
	public static boolean sayEnabled = true;
    public static boolean deadEnabled = true;
    public static boolean drawOutline = true;
    public static boolean debugMode = false;
    public static boolean soundOn = false;
    private static Random random = new Random();
    /**
     * This field and the following ones hold drawScrollingText state: the y of the first line, the
     * cached pairs of line text and alignment, and a per-call counter. All of them are reset
     * whenever a different string is passed.
     */
    private static short textScrollOffset = 0;
    private static String lastText = "";
    private static Vector wrappedLines;
    private static short scrollTicks;
    private static byte drawnCount = 0;
    private static DataTable currentTable;

    /**
     * Fixed-point sine in which 1000 input units make a full turn and the result is scaled by
     * 1000. So sine(250) is 1000, sine(500) is 0 and sine(750) is -1000.
     */
    public static int sine(int i) {
        byte signFlag = 1;
        int j;
        // Reduces the angle to 0..999; a negative remainder gets 1000 added, so -250 maps to 750.
        if ((j = i % 0x3e8) < 0) j += 1000;
        int k;
        // Folds the angle into the first quarter (k in 0..250) and makes the sign negative for the
        // second half turn, using the symmetry of the sine curve.
        if (j <= 250) k = j;
        else if (j < 500) k = 500 - j;
        else if (j < 750) { signFlag = -1; k = j - 500; }
        else { signFlag = -1; k = 1000 - j; }
        // Converts k to radians times 1000: k times 3141 is doubled and divided by 1000, so 250
        // becomes 1570.
        int x = k * 3141;
        x <<= 1;
        x /= 1000;
        int xSquared = x * x / 1000;
        // Taylor series x - x^3/6 + x^5/120 in fixed point
        int result = x * 0xf4240 + x * (-xSquared / 6 * 1000 + xSquared * xSquared / 120);
        // Traced for k = 250: x is 1570, xSquared is 2464, the bracket is -410000 + 50594, the sum
        // is 1005732580, and the division gives 1000. Since x is at most 1570, x * 1000000 stays
        // below the int limit.
        result /= 1005000;
        result *= signFlag;
        return result;
    }

    public static int cosine(int i) {
        // Cosine is sine a quarter turn ahead, since 250 units are 90 degrees.
        return sine(i + 250);
    }

    /**
     * Returns 10 to the given exponent by repeated multiplication; an exponent of zero or less
     * gives 1.
     */
    public static final int pow10(int num, int exponent) {
        int w = 1;
        if (exponent > 0) {
            for (int count = 0; count < exponent; count++) {
                w *= 10;
            }
        }
        return w;
    }

    /**
     * Draws each character of s as a cell of a horizontal strip image, with the glyphs for 0-9 at
     * multiples of imageW and extra glyphs at 10 and 11. alignPosType 0 draws left to right from
     * startX, and 1 right-aligns so the last character ends at startX. Type 2 centres the string
     * on startX, and 4 draws like 0 but one glyph height higher.
     */
    public static void drawNumberString(int imageId, String s, int startX, int startY, int imageW, int imageH, int anchor,
            int pixelPadding, int alignPosType) {
        char[] arr = s.toCharArray();
        int chars = arr.length;
        int offset = 0;
        // This is half the string's width including padding, and only mode 2 uses it. For two
        // 8-pixel glyphs with padding 2 it is 10, so the glyphs start at startX - 10 and startX.
        int totalW = chars * (pixelPadding + imageW) / 2;
        // With any other alignPosType, x stays 0 and every glyph is taken from the first
        // character.
        for (int idx = 0; idx < chars; idx++) {
            int x = 0;
            int y = startY;
            int charIdx = 0;
            if (alignPosType == 0) {
                x = startX + (offset++) * (pixelPadding + imageW);
                charIdx = idx;
            } else if (alignPosType == 1) {
                // Mode 1 walks the characters from the last one and places each further left. For
                // "12" with imageW 8, padding 2 and startX 100, '2' lands at 92 and '1' at 82.
                x = startX - (offset++) * (pixelPadding + imageW) - imageW;
                charIdx = chars - 1 - idx;
            } else if (alignPosType == 2) {
                x = startX + (offset++) * (pixelPadding + imageW) - totalW;
                charIdx = idx;
            } else if (alignPosType == 4) {
                x = startX + (offset++) * (pixelPadding + imageW);
                y = startY - imageH;
                charIdx = idx;
            }
            // The glyph index is the character minus '0'. '/' and '+' both map to glyph 10 and '%'
            // maps to 11, while '-' passes through unchanged. Any other non-digit only raises a
            // tip before it is drawn.
            int charCode = arr[charIdx] - 0x30;
            if (charCode == -1)
                charCode = 0xa;
            else if (charCode == -5)
                charCode = 0xa;
            else if (charCode == -11)
                charCode = 0xb;
            else if (charCode == -3) {
                // drawn as is, without a warning
            } else if ((charCode < 0) || (charCode > 9))
                GameCanvas.showTip("paintOneNum wrong :" + charCode);
            Gfx.drawRegion(imageId, x, y, charCode * imageW, 0, imageW, imageH, 0, 0, anchor);
        }
    }

    /**
     * Returns a value in 0..upper-1; an upper of zero or less is treated as 1, so the result is 0.
     */
    public static int randomBelow(int upper) {
        if (upper <= 0) upper = 1;
        return Math.abs(GameUtils.random.nextInt()) % upper;
    }

    public static int randomInRange(int min, int max) {
        // Both ends are inclusive and the arguments may come in either order: (5, 2) computes
        // randomBelow(4) + 2, which is 2..5.
        return randomBelow(Math.abs(max - min) + 1) + Math.min(min, max);
    }

    /**
     * Splits on separator and drops empty pieces, so "a,,b," with ',' gives ["a", "b"]. Returns
     * null for null input or when no piece remains, as for "" or ",,".
     */
    public static String[] splitString(String str, char separator) {
        if (str == null) return null;
        Vector result = new Vector();
        int startIdx = 0;
        int endIdx = str.length();
        for (int idx = 0; idx < endIdx; idx++)
            if (str.charAt(idx) == separator) {
                if (idx - startIdx >= 1) {
                    result.addElement(str.substring(startIdx, idx));
                }
                startIdx = idx + 1;
            } else if (idx == endIdx - 1) result.addElement(str.substring(startIdx, endIdx));
        int count;
        if ((count = result.size()) == 0) return null;
        String[] parts = new String[count];
        for (int k = 0; k < count; k++) parts[k] = (String) result.elementAt(k);
        return parts;
    }

    /**
     * Returns the width of the widest string in the canvas font; an empty array gives 0.
     */
    public static int maxStringWidth(String[] s) {
        int maxW = 0;
        for (int i = 0; i < s.length; i++) {
            int currentW;
            if ((currentW = GameCanvas.font.stringWidth(s[i])) > maxW)
                maxW = currentW;
        }
        return maxW;
    }

    public static int readUnsignedByte(InputStream in) throws IOException {
        int value;
        if ((value = in.read()) < 0) throw new EOFException();
        return value;
    }

    /**
     * byteOrder 0 assembles big-endian and any other value little-endian. No masking is needed
     * because read returns 0..255 once the -1 check has passed.
     */
    public static int readInt(InputStream in, int byteOrder) throws IOException {
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        int b4 = in.read();
        if ((b1 | b2 | b3 | b4) < 0) {
            throw new EOFException();
        }
        if (byteOrder == 0) {
            return ((b1 << 24) + (b2 << 16) + (b3 << 8) + b4);
        } else {
            return (b1 + (b2 << 8) + (b3 << 16) + (b4 << 24));
        }
    }

    /**
     * Always combines the two bytes little-endian: 0x34 then 0x12 gives 0x1234.
     */
    public static int readUnsignedShort(InputStream in, int v) throws IOException {
        int b1 = in.read();
        int b2 = in.read();
        if ((b1 | b2) < 0) {
            throw new EOFException();
        }
        return (b1 + (b2 << 8));    //little-endian
    }

    /**
     * Reads a one-byte character count (so at most 255 characters), then that many 16-bit
     * little-endian characters. On a read failure it logs, shows a tip and returns null.
     */
    public static String readString(InputStream in, int i) {
        String s = null;
        try {
            StringBuffer sb;
            int numChars = readUnsignedByte(in);
            (sb = new StringBuffer()).setLength(numChars);
            for (int j = 0; j < numChars; j++) {
                sb.setCharAt(j, (char) readUnsignedShort(in, 1));
            }
            s = sb.toString();
            sb = null;
        } catch (IOException ex) {
            ex.printStackTrace();
            GameCanvas.showTip("字符串格式错误:" + 0);
        }
        return s;
    }

    /**
     * Greedy word wrap into outputLines. firstLineWidth applies until the first break and
     * nextLinesWidth after it. A '\n' ends a line, and a line that reaches the width breaks after
     * its last space or tab. A word with no such break is cut near the current character. The rest
     * of the text is always added as the last line, even when it is empty.
     */
    public static void wrapText(String text, Font font, int firstLineWidth, int nextLinesWidth, Vector outputLines) {
        char[] chars = text.toCharArray();
        int lineStart = 0;
        int lastWordEnd = -1;
        int widthAtLastWordEnd = 0;
        int currentWidth = 0;

        for (int i = 0; i < chars.length; i++) {
            char currentChar = chars[i];
            // The width includes the current character before the checks, so the character that
            // reaches the limit is the one that triggers the break.
            currentWidth += font.charWidth(currentChar);

            // Check for manual line breaks ('\n')
            if (currentChar == '\n') {
                outputLines.addElement(new String(chars, lineStart, i - lineStart));
                lastWordEnd = -1;
                lineStart = i + 1;
                currentWidth = 0;
                // i is set so that the loop's increment lands on lineStart; the newline character
                // itself belongs to no line.
                i = lineStart - 1; // the loop's i++ continues from the new line start
                firstLineWidth = nextLinesWidth; // Update max width
                continue;
            }

            // Check if line exceeds max width (and it's not the very first character)
            if (currentWidth >= firstLineWidth && i > 0) {
                if (lastWordEnd == -1) {
                    // Word is too long for a line, force split at current character
                    i--;
                    outputLines.addElement(new String(chars, lineStart, i - lineStart));
                    lineStart = i;
                    currentWidth = 0;
                } else {
                    // Wrap at last space/tab
                    currentWidth -= widthAtLastWordEnd;
                    outputLines.addElement(new String(chars, lineStart, lastWordEnd - lineStart));
                    lineStart = lastWordEnd + 1;
                    lastWordEnd = -1;
                }

                firstLineWidth = nextLinesWidth; // Update max width for the new line
                continue;
            }

            // Track spaces for word wrapping
            if (currentChar == ' ' || currentChar == '\t') {
                // The recorded width includes the space itself, so subtracting it above leaves
                // only the carried-over word.
                lastWordEnd = i;
                widthAtLastWordEnd = currentWidth;
            }
        }

        // Add the remaining text
        outputLines.addElement(new String(chars, lineStart, chars.length - lineStart));
    }

    /**
     * Splits text into lines that fit within a specified width, also breaking
     * at "/n" markers, and appends the lines to the given Vector.
     * @param output The Vector that receives the lines.
     * @param text The input string, which may contain "/n" line break markers.
     * @param maxLineWidth The maximum pixel width for a single line.
     */
    public static void appendWrappedLines(Vector output, String text, int maxLineWidth) {
        // Empty text adds no lines; text must not be null.
        if ("".equals(text)) {
            return;
        }
        
        char[] chars = text.toCharArray();
        int length = chars.length;

        // Initialize state
        int lineStart = 0; 
        // The first character's width is counted up front because the loop starts at index 1 so
        // that it can look back one character for the marker.
        int lineWidth = GameCanvas.font.charWidth(chars[0]);

        for (int i = 1; i < length; i++) {
            // Accumulate width
            lineWidth += GameCanvas.font.charWidth(chars[i]);

            // 1. Check for explicit newline marker ('/' followed by 'n')
            if (chars[i - 1] == '/' && chars[i] == 'n') {
                // The line ends before the '/' and the next one starts after the 'n', so "ab/ncd"
                // gives "ab" and later "cd". The width check below still runs in the same pass,
                // using the reset width.
                output.addElement(new String(chars, lineStart, i - 1 - lineStart));
                lineStart = i + 1;
                lineWidth = 0;
            }

            // 2. Check if line exceeds max width
            if (lineWidth >= maxLineWidth) {
                // Character i is left out of the full line and begins the next one, whose width
                // restarts at 0.
                output.addElement(new String(chars, lineStart, i - lineStart));
                lineStart = i;
                lineWidth = 0;
            }
        }

        // Add the final segment
        output.addElement(new String(chars, lineStart, length - lineStart));
    }

    /**
     * Draws in one colour at depth 2000. Because the outline and fill colours are equal,
     * drawScrollingText takes the Gfx.queueStringAligned branch.
     */
    public static final void drawText(String text, int x, int y, int width, int height, int align, int color) {
        drawTextWithLimit(text, x, y, width, height, align, color, 2000);
    }

    public static final void drawTextWithLimit(String text, int x, int y, int width, int height,
                                               int align, int color, int z) {
        drawScrollingText(text, x, y, width, height, align, color, color, z);
    }

    /**
     * Wraps str to maxW and also breaks at "/n" and at "/m", which centres the text that follows.
     * It caches the result and queues each line at a y that starts at textScrollOffset and grows
     * by font height + 1. It then updates the scroll: text that fits restarts at drawY after a
     * pause, while taller text moves up one pixel per call. Passing two different strings in turn
     * resets the cache and the scroll on every call.
     */
    public static final void drawScrollingText(String str, int drawX, int drawY, int maxW, int maxH,
                                               int align, int outlineColor, int color, int z) {
        if (str == null) {
            return;
        }
        int paintX = drawX;
        int paintY = drawY;
        // Strings are compared by content, so an equal text built anew keeps its cached lines and
        // scroll position.
        if (!lastText.equals(str)) {
            textScrollOffset = (short) drawY;
            lastText = str;
            scrollTicks = 0;
            wrappedLines = null;
        }
        if (align == 2) {
            // For centred text, paintX moves to the left edge of a maxW-wide area around drawX.
            paintX = drawX - maxW / 2 + 1;
        }
        int strLen = str.length();
        int lineH = GameCanvas.fontHeight + 1;
        int currentLineW = 0;
        int segmentStart = 0;
        int accumulatedH = textScrollOffset;
        int totalDrawnHeight = 0;
        int baseAlign = align;
        boolean reachedBottom = false;
        drawnCount = 0;
        if (wrappedLines == null) {
            // Vector holds pairs: line text, then its alignment
            wrappedLines = new Vector();
            // Each line's alignment is stored as a decimal string next to it and is parsed back
            // with Integer.parseInt when drawing.
            for (int charIdx = 0; charIdx < strLen; charIdx++) {

                if (charIdx <= strLen - 2) {
                    String sub2 = str.substring(charIdx, charIdx + 2);
                    boolean newlineTrigger = false;
                    if (sub2.equals("/n")) {
                        wrappedLines.addElement(str.substring(segmentStart, charIdx));
                        wrappedLines.addElement("" + align);
                        newlineTrigger = true;
                    }
                    if (sub2.equals("/m")) {
                        wrappedLines.addElement(str.substring(segmentStart, charIdx));
                        wrappedLines.addElement("" + align);
                        newlineTrigger = true;
                        // After "/m", the following text uses alignment 2 until the next width
                        // wrap, which restores the caller's alignment.
                        align = 2;
                    }
                    if (newlineTrigger) {
                        segmentStart = charIdx + 2;
                        // Skips both marker characters. The starting width is taken from the
                        // character two places past the new position, when that character exists.
                        charIdx += 2;
                        if (charIdx < strLen - 3) {
                            currentLineW = GameCanvas.font.stringWidth(str.substring(charIdx + 2, charIdx + 3));
                        }
                        // the loop's ++ comes back to the next segment's start, which may be a marker too
                        charIdx--;
                        continue;
                    }
                }
                String charStr = str.substring(charIdx, charIdx + 1);
                currentLineW += GameCanvas.font.stringWidth(charStr);
                // The line ends before the character that reached maxW; that character starts the
                // next line and supplies its initial width.
                if (currentLineW >= maxW) {   //wrap!
                    wrappedLines.addElement(str.substring(segmentStart, charIdx));
                    wrappedLines.addElement("" + align);
                    currentLineW = GameCanvas.font.stringWidth(str.substring(segmentStart = charIdx,
                            charIdx + 1));
                    if (align != baseAlign) {
                        align = baseAlign;
                    }
                }
                // The tail after the last break is added at the last character, so text that ends
                // in a marker adds no final empty line.
                if (charIdx == strLen - 1) {
                    wrappedLines.addElement(str.substring(segmentStart, strLen));
                    wrappedLines.addElement("" + align);
                }
            }
        }
        if (wrappedLines != null) {
            int size = wrappedLines.size();
            for (int i = 0; i < size; i += 2) {
                // Equal colours send each line to Gfx.queueStringAligned together with the maxW by
                // maxH area at paintX, paintY. Different colours go to
                // GameMenuPanel.drawTextOutline with both colours and without that area.
                if (outlineColor == color) {
                    Gfx.queueStringAligned(
                            (String) wrappedLines.elementAt(i),
                            drawX,
                            accumulatedH,
                            paintX,
                            paintY,
                            maxW,
                            maxH,
                            Integer.parseInt((String) wrappedLines.elementAt(i + 1)),
                            color,
                            z);
                } else {
                    GameMenuPanel.drawTextOutline(
                            (String) wrappedLines.elementAt(i),
                            drawX,
                            accumulatedH,
                            outlineColor,
                            color,
                            Integer.parseInt((String) wrappedLines.elementAt(i + 1)),
                            z);
                }
                drawnCount++;
                // Only lines at or below drawY count toward the visible height; lines scrolled
                // above it are still queued.
                if (accumulatedH >= drawY) {
                    totalDrawnHeight += lineH;
                    // reachedBottom is set when the last line is counted and the counted height
                    // plus 5 pixels still fits in maxH.
                    if (i == size - 2 && totalDrawnHeight + 5 <= maxH) {
                        reachedBottom = true;
                    }
                }

                accumulatedH += lineH;
            }
        }
        scrollTicks++;


        // Text that fits with two lines to spare, or whose end is already in view, waits 25 +
        // |offset|/2 calls and then restarts at drawY. With the offset at 100, that is 75 calls.
        if (totalDrawnHeight + (lineH << 1) <= maxH || reachedBottom) {
            if (totalDrawnHeight <= maxH) {


                if (scrollTicks > 25 + Math.abs(textScrollOffset) / 2) {
                    textScrollOffset = (short) drawY;
                    scrollTicks = 0;
                }
            }
        } else if (scrollTicks > 20) {
            textScrollOffset--;
            scrollTicks = 20;
        }
    }

    public static final void drawScrollingTextInRect(String txt, int x, int y, int w, int align, int color,
                                                     int z) {
        // Because the offset is set to y on every call, the text is drawn from y each time and
        // keeps no scroll position between calls. The height limit is the full canvas.
        textScrollOffset = (short) y;
        drawTextWithLimit(txt, x, y, w, GameCanvas.height, align, color, z);
    }

    /**
     * Wraps string into lines of maxWidth and also breaks at "/n"; a null string or vector does
     * nothing. A line that reaches the width ends before the current character, which starts the
     * next line.
     */
    public static final void wrapStringToVector(String string, int maxWidth, Vector lines) {
        if (string == null || lines == null) {
            return;
        }
        int i = 0;
        int lineStart = 0;
        int lineWidth = 0;
        while (i < string.length()) {
            if (i <= string.length() - 2) {
                if (string.substring(i, i + 2).equals("/n")) {
                    lines.addElement(string.substring(lineStart, i));
                    lineStart = i + 2;
                    // Skips the two marker characters. The continue re-checks the new position
                    // without advancing, so back-to-back markers each close a line, the second one
                    // an empty line.
                    i += 2;
                    if (i + 3 < string.length()) {
                        lineWidth = GameCanvas.font.stringWidth(string.substring(i + 2, i + 3));
                    } else {
                        lineWidth = 0;
                    }
                    // the next segment may start with a marker too
                    continue;
                }
            }
            String charStr = string.substring(i, i + 1);
            lineWidth += GameCanvas.font.stringWidth(charStr);
            if (lineWidth >= maxWidth) {
                lines.addElement(string.substring(lineStart, i));
                lineStart = i;
                if (i < string.length() - 1) {
                    lineWidth = GameCanvas.font.stringWidth(string.substring(i, i + 1));
                }
            }
            // The last character flushes the rest of the text; a string ending in "/n" leaves the
            // loop without adding an empty line.
            if (i == string.length() - 1) {
                lines.addElement(string.substring(lineStart, string.length()));
                break;
            }
            i++;
        }
    }

    /**
     * The script stack and the menu responder are cleared first, so a null screen still resets
     * them without changing the scene.
     */
    public static void setCurrentScreen(Actor screen) {
        ScriptManager.scriptStack.removeAllElements();
        GameMenuPanel.responder = null;

        if (screen == null) {
            return;
        }
    
        SceneManager.show(screen);
    }

    public static void resetAll() {
        ScriptManager.scriptStack.removeAllElements();
        SceneManager.clear();
    }

    /**
     * Rectangles with a zero width or height never intersect. Touching edges count as overlapping
     * because the tests are strict: (0,0,10,10) and (10,0,5,5) return true.
     */
    public static boolean rectsIntersect(int left1, int top1, int w1, int h1, int left2, int top2, int w2, int h2) {
        if ((w1 == 0) || (h1 == 0) || (w2 == 0) || (h2 == 0)) {
            return false;
        } else {
            final int right1 = left1 + w1;
            final int bottom1 = top1 + h1;
            final int right2 = left2 + w2;
            final int bottom2 = top2 + h2;
            if ((left1 > right2) || (left2 > right1) || (top1 > bottom2) || (top2 > bottom1)) {
                return false;
            }
        }
        return true;
    }

    public static boolean spritesCollide(Sprite sprite1, Sprite sprite2, int left, int top) {
        // Box index 1 of the first sprite is tested against box index 0 of the second, so swapping
        // the sprites can change the result. Each box is read as x and y offsets from the sprite's
        // position, followed by width and height.
        short[] collisionBox1 = sprite1.getCollisionBox(1);
        short[] collisionBox2 = sprite2.getCollisionBox(0);
        if ((collisionBox1 == null) || (collisionBox2 == null) ||
                (collisionBox1[2] == 0) || ((collisionBox1[3]) == 0) || (collisionBox2[2] == 0) ||
                (collisionBox2[3] == 0)) {
            return false;
        }
        return rectsIntersect(
                (collisionBox1[0]) + sprite1.getX(),
                (collisionBox1[1]) + sprite1.getY(),
                (collisionBox1[2]),
                (collisionBox1[3]),
                (collisionBox2[0]) + sprite2.getX(),
                (collisionBox2[1]) + sprite2.getY(),
                (collisionBox2[2]),
                (collisionBox2[3]));
    }

    public static void clearTable() {
        currentTable = null;
    }

    /**
     * currentTable is cleared first, so a failed load leaves it null. DataTable.load can throw an
     * undeclared IOException, which the catch of Exception stops here. The result is also null for
     * a missing resource or a rejected header.
     */
    public static DataTable loadTable(String file) {
        try {
            currentTable = null;
            currentTable = DataTable.load(file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return currentTable;
    }

    /**
     * Returns null for a null table or key, for an unknown key, or when the lookup throws.
     */
    public static String[] getTableRow(DataTable table, String key) {
        String[] result = null;
        if ((table != null) && (key != null)) {
            try {
                result = table.getRow(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }
        return null;
    }

    /**
     * Shows the w by h region of img that starts at (srcX, srcY) at position (x, y), by clipping
     * to the target rectangle and offsetting the image; anchor 0 means top-left in MIDP. The clip
     * is then reset to the whole canvas, which replaces any clip the caller had set.
     */
    public static void drawClippedImage(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h) {
        g.setClip(x, y, w, h);
        g.drawImage(img, x - srcX, y - srcY, 0);
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }
}
