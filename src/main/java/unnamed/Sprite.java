/*
 * Loads a binary sprite resource made of image parts, frames and sequences, then steps through one
 * sequence's frames and draws each frame's parts through Gfx. load reads the header and three
 * tables, and the copy constructor shares those arrays with another instance. After that,
 * setSequence or setFrame picks a position, update advances it by per-entry delays or once per
 * call, and paint or paintAt draws it. Callers poll animEnded after updating to learn when a
 * full pass has completed. Position, current sequence and frame, and loop flags are per instance;
 * only the tables are shared between copies.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
    private short originX;
    private short originY;
    public boolean loaded;
    /**
     * When true, every paintAt stores its draw coordinates as the origin, so getX, getY and
     * collides follow the last draw position rather than the last setPosition call.
     */
    private boolean autoPosition = true;
    /**
     * When true, frames step backward, and setSequence starts at the last entry instead of entry
     * 0.
     */
    public boolean reverse = false;
    // Combined transform: [part transform][sequence transform]
    private static final byte[][] transformTable;
    public String spritePath;
    public String pngPath;
    public short imageId;
    /**
     * Per sequence: [0] total length, [1] entry count, [2] type, [3] sequence transform, then from
     * index 4 either plain frame indices or (frame index, delay) pairs when type is 1.
     */
    private short[][] sequenceData;
    private short sequenceCount;
    /**
     * Per frame: [0] total length, [1] part count, [2] rect count, [3] pair count, [4..7] four
     * bounds shorts, then 4 shorts per part (part index, x offset, y offset, part transform), then
     * 4 shorts per rect, then 2 shorts per pair.
     */
    private short[][] frameData;
    private short frameCount;
    /**
     * Per part: source x, y, width and height inside the image named by imageId.
     */
    public short[][] partRects;
    private short partCount;
    private short currentSequence;
    private short currentFrame;
    boolean batchMode;
    /**
     * Only index 3 is read, as a bottom edge that shortens parts reaching below it.
     */
    private short[] clipRect;
    private long lastFrameTime;
    private boolean timerStarted;
    private boolean sequenceEnded;
    private boolean singleFrameWait;
    private byte defaultLoops;
    public byte loopsLeft;
    /**
     * Makes the first untimed update after construction or setSequence keep the current entry
     * instead of advancing, so entry 0 is shown at least once; paintAt also clears it.
     */
    private boolean firstFrame;

    static {
        // Row is the part's own transform and column is the sequence transform; the cell is the
        // single transform passed to Gfx, e.g. part 4 under sequence 1 gives transformTable[4][1]
        // = 6. Both indices must be 0..7.
        transformTable = new byte[][] {
            { 0, 1, 2, 3, 4, 5, 6, 7 }, 
            { 1, 0, 3, 2, 5, 4, 7, 6 }, 
            { 2, 3, 0, 1, 6, 7, 4, 5 }, 
            { 3, 2, 1, 0, 7, 6, 5, 4 }, 
            { 4, 6, 5, 7, 0, 2, 1, 3 }, 
            { 5, 7, 4, 6, 1, 3, 0, 2 }, 
            { 6, 4, 7, 5, 2, 0, 3, 1 }, 
            { 7, 5, 6, 4, 3, 1, 2, 0 } 
        };
        final byte[][] cornerTable = {
            { 6, 5, 2, 1 }, { 7, 4, 3, 0 }, { 4, 7, 0, 3 }, { 5, 6, 1, 2 },
            { 1, 2, 5, 6 }, { 0, 3, 4, 7 }, { 3, 0, 7, 4 }, { 2, 1, 6, 5 }
        };
    }

    public Sprite() {
        defaultLoops = 1;
        loopsLeft = defaultLoops;
        firstFrame = true;
    }

    /**
     * Shares partRects, frameData and sequenceData by reference with the source, so both instances
     * must treat them as read-only. Position, sequence, frame and loop state start fresh.
     */
    public Sprite(Sprite other) {
        defaultLoops = 1;
        loopsLeft = defaultLoops;
        firstFrame = true;
        batchMode = other.batchMode;
        partCount = other.partCount;
        partRects = other.partRects;
        frameCount = other.frameCount;
        frameData = other.frameData;
        sequenceCount = other.sequenceCount;
        sequenceData = other.sequenceData;
        spritePath = other.spritePath;
        pngPath = other.pngPath;
        imageId = other.imageId;
        loaded = other.loaded;
    }

    public final void setPosition(int n, int originY) {
        this.originX = (short)n;
        this.originY = (short)originY;
    }

    public final void setClip(short[] clipRect) {
        this.clipRect = clipRect;
    }

    /**
     * Normalizes the path first, so "hero" becomes "/hero.sprite", then reads the tables in file
     * order. Any failure, including a missing resource, is caught and printed, leaving loaded
     * false so paintAt draws nothing. batchMode must be set before this call for the image to be
     * split here.
     */
    public final void load(String string, final String pngPath) {
        try {
            if (!string.endsWith(".sprite")) {
                string = String.valueOf(string) + ".sprite";
            }
            if (!string.startsWith("/")) {
                string = "/" + string;
            }
            this.spritePath = string;
            this.pngPath = pngPath;
            this.imageId = Gfx.findResourceIndex(this.pngPath);
            // The leading slash added above makes the lookup absolute, so the path resolves from
            // the root of the class path.
            final InputStream resourceAsStream = "a".getClass().getResourceAsStream(string);
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            // The file must start with this exact int and version byte, and the following flag
            // byte must have its low bit set, or loading stops with an exception.
            if (dataInputStream.readInt() != 1397772888) {
                throw new Exception("invalid SpriteX format\n");
            }
            if (dataInputStream.readByte() != 34) {
                throw new Exception("version no matching\n");
            }
            if ((dataInputStream.readByte() & 0x1) != 0x1) {
                throw new Exception("byte sequence error\n");
            }
            // Counts are stored as ints but truncated to short, so every index above 32767 would
            // wrap.
            this.partCount = (short)dataInputStream.readInt();
            this.partRects = new short[this.partCount][4];
            for (int i = 0; i < this.partCount; ++i) {
                this.partRects[i][0] = dataInputStream.readShort();
                this.partRects[i][1] = dataInputStream.readShort();
                this.partRects[i][2] = dataInputStream.readShort();
                this.partRects[i][3] = dataInputStream.readShort();
            }
            this.frameCount = (short)dataInputStream.readInt();
            this.frameData = new short[this.frameCount][];
            for (int j = 0; j < this.frameCount; ++j) {
                final int int1 = dataInputStream.readInt();
                final int int2 = dataInputStream.readInt();
                final int int3 = dataInputStream.readInt();
                // Length is 8 header shorts plus 4 per part, 4 per rect and 2 per pair; e.g. 3
                // parts, 1 rect and no pairs give 8 + 12 + 4 = 24.
                final int n = 8 + (int1 << 2) + (int2 << 2) + (int3 << 1);
                this.frameData[j] = new short[n];
                this.frameData[j][0] = (short)n;
                this.frameData[j][1] = (short)int1;
                this.frameData[j][2] = (short)int2;
                this.frameData[j][3] = (short)int3;
                this.frameData[j][4] = dataInputStream.readShort();
                this.frameData[j][5] = dataInputStream.readShort();
                this.frameData[j][6] = dataInputStream.readShort();
                this.frameData[j][7] = dataInputStream.readShort();
                int n2 = 8;
                for (int k = 0; k < int1; ++k) {
                    this.frameData[j][n2 + 0] = dataInputStream.readShort();
                    this.frameData[j][n2 + 1] = dataInputStream.readShort();
                    this.frameData[j][n2 + 2] = dataInputStream.readShort();
                    this.frameData[j][n2 + 3] = dataInputStream.readShort();
                    n2 += 4;
                }
                for (int l = 0; l < int2; ++l) {
                    this.frameData[j][n2 + 0] = dataInputStream.readShort();
                    this.frameData[j][n2 + 1] = dataInputStream.readShort();
                    this.frameData[j][n2 + 2] = dataInputStream.readShort();
                    this.frameData[j][n2 + 3] = dataInputStream.readShort();
                    n2 += 4;
                }
                for (int n3 = 0; n3 < int3; ++n3) {
                    this.frameData[j][n2 + 0] = dataInputStream.readShort();
                    this.frameData[j][n2 + 1] = dataInputStream.readShort();
                    n2 += 2;
                }
            }
            this.sequenceCount = (short)dataInputStream.readInt();
            this.sequenceData = new short[this.sequenceCount][];
            for (int n4 = 0; n4 < this.sequenceCount; ++n4) {
                final int int4 = dataInputStream.readInt();
                final byte type = dataInputStream.readByte();
                // type 1: each entry is a frame index followed by its delay
                final int n5 = (type == 1) ? (4 + (int4 << 1)) : (int4 + 4);
                this.sequenceData[n4] = new short[n5];
                this.sequenceData[n4][0] = (short)n5;
                this.sequenceData[n4][1] = (short)int4;
                this.sequenceData[n4][2] = (short)type;
                // The sequence transform is read as an int and truncated; paintAt uses it as a
                // column of transformTable.
                this.sequenceData[n4][3] = (short)dataInputStream.readInt();
                int n6 = 4;
                if (this.sequenceData[n4][2] == 1) {
                    for (int n7 = 0; n7 < int4; ++n7) {
                        this.sequenceData[n4][n6] = dataInputStream.readShort();
                        this.sequenceData[n4][n6 + 1] = dataInputStream.readShort();
                        n6 += 2;
                    }
                }
                else {
                    for (int n8 = 0; n8 < int4; ++n8) {
                        this.sequenceData[n4][n6] = dataInputStream.readShort();
                        ++n6;
                    }
                }
            }
            if (this.batchMode) {
                Gfx.splitFrames(this.imageId, this.partRects);
            }
            // Set only after every table was read, so a partial read never marks the sprite
            // usable.
            this.loaded = true;
            resourceAsStream.close();
        }
        catch (Exception ex) {
            System.out.println("Resource getKSprite wrong sprite : " + string + " png:" + pngPath);
            ex.printStackTrace();
        }
    }

    public final int getX() {
        return this.originX;
    }

    public final int getY() {
        return this.originY;
    }

    /**
     * Selecting the current sequence again returns before the reset, so it does not restart the
     * animation or its loop count. Any other index must be inside 0..sequenceCount-1.
     */
    public final void setSequence(final int n) {
        if (n == this.currentSequence) {
            return;
        }
        if (n < 0 || n >= this.sequenceCount) {
            throw new IndexOutOfBoundsException();
        }
        this.currentSequence = (short)n;
        if (this.reverse) {
            this.currentFrame = (short)(this.getFrameCount() - 1);
        }
        else {
            this.currentFrame = 0;
        }
        this.timerStarted = false;
        this.firstFrame = true;
        this.sequenceEnded = false;
        this.singleFrameWait = false;
        this.loopsLeft = this.defaultLoops;
    }

    public final int getSequence() {
        return this.currentSequence;
    }

    public final int getSequenceCount() {
        return this.sequenceCount;
    }

    /**
     * Moves within the current sequence and restarts the delay timer, but leaves loop tracking and
     * firstFrame untouched.
     */
    public final void setFrame(final int n) {
        if (n < 0 || n >= this.getFrameCount()) {
            throw new IndexOutOfBoundsException();
        }
        this.currentFrame = (short)n;
        this.timerStarted = false;
    }

    public final int getFrame() {
        return this.currentFrame;
    }

    /**
     * Wraps in both directions; with 3 entries, forward goes 2 to 0 and reverse goes 0 to 2.
     * Clearing timerStarted makes the next timed update restart the delay clock.
     */
    private void nextFrame() {
        if (this.reverse) {
            --this.currentFrame;
            if (this.currentFrame < 0) {
                this.currentFrame = (short)(this.getFrameCount() - 1);
            }
            this.timerStarted = false;
        }
        else {
            this.currentFrame = (short)((this.currentFrame + 1) % this.getFrameCount());
            this.timerStarted = false;
        }
    }

    /**
     * Checks the last entry only, which is where forward playback ends; in reverse the end is
     * entry 0.
     */
    public final boolean loopEnded() {
        return this.currentFrame == this.getFrameCount() - 1;
    }

    /**
     * Meant to be polled once per tick. The first phase sets sequenceEnded when the playhead sits
     * on the end entry, and the second returns true once it has wrapped back to the start and
     * loopsLeft reaches zero. With 3 forward entries, a poll at entry 2 marks the end and returns
     * false; after update wraps to 0, the next poll decrements loopsLeft from 1 to 0, resets it to
     * defaultLoops and returns true. A one-entry sequence needs two polls: the first sets
     * singleFrameWait and the second ends and reports true at once.
     */
    public final boolean animEnded() {
        if (this.loopsLeft > 0) {
            if (this.getFrameCount() == 1) {
                if (this.singleFrameWait) {
                    this.sequenceEnded = true;
                    this.singleFrameWait = false;
                }
                else {
                    this.singleFrameWait = true;
                }
            }
            else if (this.reverse) {
                if (this.currentFrame == 0) {
                    this.sequenceEnded = true;
                }
            }
            else if (this.currentFrame >= this.getFrameCount() - 1) {
                this.sequenceEnded = true;
            }
        }
        if (this.sequenceEnded) {
            if (this.reverse) {
                if (this.currentFrame == this.getFrameCount() - 1) {
                    this.sequenceEnded = false;
                    --this.loopsLeft;
                    if (this.loopsLeft <= 0) {
                        this.loopsLeft = this.defaultLoops;
                        return true;
                    }
                }
            }
            else if (this.currentFrame == 0) {
                this.sequenceEnded = false;
                --this.loopsLeft;
                if (this.loopsLeft <= 0) {
                    this.loopsLeft = this.defaultLoops;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Timed sequences start a clock on the first call and advance at most one entry per call once
     * the entry's delay has elapsed, so a long stall never skips entries. Untimed sequences
     * advance on every call except the first after firstFrame is set.
     */
    public final void update() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (this.isTimed()) {
            if (!this.timerStarted) {
                this.timerStarted = true;
                this.lastFrameTime = currentTimeMillis;
            }
            // The delay is the odd slot of the entry's pair; e.g. entry 2 reads index 4 + 4 + 1 =
            // 9, compared in milliseconds.
            if (currentTimeMillis - this.lastFrameTime >= this.sequenceData[this.currentSequence][4 + (this.currentFrame << 1) + 1]) {
                this.nextFrame();
                this.lastFrameTime = currentTimeMillis;
            }
        }
        else {
            if (!this.timerStarted) {
                this.timerStarted = true;
            }
            if (this.firstFrame) {
                this.firstFrame = false;
            }
            else {
                this.nextFrame();
            }
        }
    }

    /**
     * Maps the current entry to a frame index; timed entries take the first short of each pair.
     */
    private int getFrameIndex() {
        if (this.isTimed()) {
            return this.sequenceData[this.currentSequence][4 + (this.currentFrame << 1)];
        }
        return this.sequenceData[this.currentSequence][4 + this.currentFrame];
    }

    public final int getFrameCount() {
        return this.sequenceData[this.currentSequence][1];
    }

    /**
     * Copies the first rect stored after the part entries, at 8 + 4 * partCount. A frame with no
     * rects yields all zeros, which collides treats as no collision.
     */
    public final short[] getFrameBounds() {
        final short[] array = new short[4];
        final int frameIndex = this.getFrameIndex();
        final short n = this.frameData[frameIndex][2];
        final short n2 = this.frameData[frameIndex][1];
        if (n != 0) {
            System.arraycopy(this.frameData[frameIndex], 8 + (n2 << 2), array, 0, array.length);
        }
        return array;
    }

    /**
     * Returns the n-th rect of the current frame, or null when n is not below the rect count;
     * negative n is not checked.
     */
    public final short[] getCollisionBox(final int n) {
        final short[] array = new short[4];
        final int frameIndex = this.getFrameIndex();
        final short n2 = this.frameData[frameIndex][2];
        final short n3 = this.frameData[frameIndex][1];
        if (n >= n2) {
            return null;
        }
        if (n2 != 0) {
            System.arraycopy(this.frameData[frameIndex], 8 + (n3 << 2) + (n << 2), array, 0, array.length);
        }
        return array;
    }

    private boolean isTimed() {
        return this.sequenceData[this.currentSequence][2] == 1;
    }

    /**
     * originX cancels out, so the result is just bounds slot 7 minus slot 6; getHeight likewise is
     * slot 5 minus slot 4.
     */
    public final int getWidth() {
        return this.frameData[this.getFrameIndex()][7] + this.originX - (this.frameData[this.getFrameIndex()][6] + this.originX);
    }

    public final int getHeight() {
        return this.frameData[this.getFrameIndex()][5] + this.originY - (this.frameData[this.getFrameIndex()][4] + this.originY);
    }

    /**
     * Passes a null Graphics, so every part goes through the Gfx queue calls, with the third
     * argument forwarded as their last argument.
     */
    public final void draw(final int n, final int n2, final int n3) {
        this.paintAt(null, n, n2, n3);
    }

    public final void drawAtPosition(final int n, final int n2) {
        this.paintAt(null, n, n2, n2);
    }

    /**
     * Draws at the stored origin. With a Graphics and neither clipping nor batch mode, parts are
     * drawn immediately with drawImageById instead of being queued.
     */
    public final void paint(final Graphics graphics) {
        this.paintAt(graphics, this.originX, this.originY, 0);
    }

    /**
     * For each part entry of the current frame, the part's offset is mirrored or rotated about (n,
     * n2) to match the sequence transform, and its own transform is combined through
     * transformTable. firstFrame is cleared here so that an untimed update after a draw advances.
     */
    public final void paintAt(final Graphics graphics, int n, int n2, final int n3) {
        if (this.firstFrame) {
            this.firstFrame = false;
        }
        if (this.autoPosition) {
            this.originX = (short)n;
            this.originY = (short)n2;
        }
        if (this.loaded) {
            final int frameIndex = this.getFrameIndex();
            final short n4 = this.frameData[frameIndex][1];
            int n5 = 8;
            for (int i = 0; i < n4; ++i) {
                final short n6 = this.frameData[frameIndex][n5 + 0];
                int n7 = this.frameData[frameIndex][n5 + 1] + n;
                int n8 = this.frameData[frameIndex][n5 + 2] + n2;
                final short n9 = this.frameData[frameIndex][n5 + 3];
                final short n10 = this.partRects[n6][0];
                final short n11 = this.partRects[n6][1];
                final short n12 = this.partRects[n6][2];
                final short n13 = this.partRects[n6][3];
                final short n14 = this.sequenceData[this.currentSequence][3];
                // width and height swap when the part is rotated
                final short n15 = ((n9 & 0x4) != 0x0) ? n13 : n12;
                final int n16 = ((n9 & 0x4) != 0x0) ? n12 : n13;
                final int n17 = n - n7;
                final int n18 = n2 - n8;
                final int n19 = Sprite.transformTable[n9][n14];
                // Example for case 2: a part at offset 5 with width 10 spans n+5 to n+15; n17 is
                // -5, so the new x is n - 15 and it spans n-15 to n-5, mirrored about n. Transform
                // 0 leaves offsets unchanged.
                switch (n14) {
                    case 1: {
                        n8 = n2 - (n16 - n18);
                        break;
                    }
                    case 6: {
                        n7 = n - n18;
                        n8 = n2 - (n15 - n17);
                        break;
                    }
                    case 5: {
                        n7 = n - (n16 - n18);
                        n8 = n2 - n17;
                        break;
                    }
                    case 3: {
                        n7 = n - (n15 - n17);
                        n8 = n2 - (n16 - n18);
                        break;
                    }
                    case 7: {
                        n7 = n - (n16 - n18);
                        n8 = n2 - (n15 - n17);
                        break;
                    }
                    case 2: {
                        n7 = n - (n15 - n17);
                        break;
                    }
                    case 4: {
                        n7 = n - n18;
                        n8 = n2 - n17;
                        break;
                    }
                }
                // Only the bottom is clipped; e.g. y = 100, height 32 and clipRect[3] = 120 draw
                // 20 rows.
                if (this.clipRect != null) {
                    int n20 = n13;
                    if (n8 + n13 > this.clipRect[3]) {
                        n20 = this.clipRect[3] - n8;
                    }
                    if (!this.batchMode) {
                        Gfx.drawRegion(this.imageId, n7, n8, n10, n11, n12, n20, 0, n19, n3);
                    }
                    else {
                        // In batch mode the image is split on every part of every draw, and parts
                        // are drawn by part index rather than by source rect.
                        Gfx.splitFrames(this.imageId, this.partRects);
                        Gfx.queueTiledSprite(this.imageId, n7, n8, n6, n12, n20, 0, n19, n3, false);
                    }
                }
                else if (!this.batchMode) {
                    if (graphics == null) {
                        Gfx.drawRegion(this.imageId, n7, n8, n10, n11, n12, n13, 0, n19, n3);
                    }
                    else {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (n7, n8) is the part's
                        // top-left corner.
                        Gfx.drawImageById(graphics, this.imageId, n7, n8, n10, n11, n12, n13, 20, n19);
                    }
                }
                else {
                    Gfx.splitFrames(this.imageId, this.partRects);
                    Gfx.queueTiledSprite(this.imageId, n7, n8, n6, n12, n13, 0, n19, n3, false);
                }
                // Moves to the next 4-short part entry.
                n5 += 4;
            }
        }
    }

    /**
     * Only the image changes; part rects and frames stay as loaded, so the new image must use the
     * same layout.
     */
    public final void setImage(final String pngPath) {
        this.pngPath = pngPath;
        this.imageId = Gfx.findResourceIndex(pngPath);
    }

    /**
     * Tests the first rect of each sprite's current frame, offset by each origin; a zero width or
     * height on either side means no collision.
     */
    public final boolean collides(final Sprite sprite) {
        final short[] frameBounds = this.getFrameBounds();
        final short[] frameBounds2 = sprite.getFrameBounds();
        return frameBounds[2] != 0 && frameBounds[3] != 0 && frameBounds2[2] != 0 && frameBounds2[3] != 0 && GameUtils.rectsIntersect(this.originX + frameBounds[0], this.originY + frameBounds[1], frameBounds[2], frameBounds[3], sprite.originX + frameBounds2[0], sprite.originY + frameBounds2[1], frameBounds2[2], frameBounds2[3]);
    }

    /**
     * Reads the current frame, throws when it has no pairs, and returns the second short of its
     * first pair.
     */
    public final int getFrameDelay(final int n) {
        if (0 >= this.frameData[this.lookupFrame(this.currentSequence, this.currentFrame)][3]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return this.frameData[this.lookupFrame(this.currentSequence, this.currentFrame)][8 + (this.frameData[this.lookupFrame(this.currentSequence, this.currentFrame)][1] << 2) + (this.frameData[this.lookupFrame(this.currentSequence, this.currentFrame)][2] << 2) + 1];
    }

    /**
     * Uses the current sequence's type to choose the stride, even when n names another sequence.
     */
    private int lookupFrame(final int n, final int n2) {
        if (this.isTimed()) {
            return this.sequenceData[n][4 + (n2 << 1)];
        }
        return this.sequenceData[n][n2 + 4];
    }
}
