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

    public final void setPosition(int originX, int originY) {
        this.originX = (short)originX;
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
    public final void load(String path, final String pngPath) {
        try {
            if (!path.endsWith(".sprite")) {
                path = path + ".sprite";
            }
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            this.spritePath = path;
            this.pngPath = pngPath;
            this.imageId = Gfx.findResourceIndex(this.pngPath);
            // The leading slash added above makes the lookup absolute, so the path resolves from
            // the root of the class path.
            final InputStream resourceAsStream = "a".getClass().getResourceAsStream(path);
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
                final int parts = dataInputStream.readInt();
                final int rects = dataInputStream.readInt();
                final int pairs = dataInputStream.readInt();
                // Length is 8 header shorts plus 4 per part, 4 per rect and 2 per pair; e.g. 3
                // parts, 1 rect and no pairs give 8 + 12 + 4 = 24.
                final int length = 8 + (parts << 2) + (rects << 2) + (pairs << 1);
                this.frameData[j] = new short[length];
                this.frameData[j][0] = (short)length;
                this.frameData[j][1] = (short)parts;
                this.frameData[j][2] = (short)rects;
                this.frameData[j][3] = (short)pairs;
                this.frameData[j][4] = dataInputStream.readShort();
                this.frameData[j][5] = dataInputStream.readShort();
                this.frameData[j][6] = dataInputStream.readShort();
                this.frameData[j][7] = dataInputStream.readShort();
                int pos = 8;
                for (int k = 0; k < parts; ++k) {
                    this.frameData[j][pos + 0] = dataInputStream.readShort();
                    this.frameData[j][pos + 1] = dataInputStream.readShort();
                    this.frameData[j][pos + 2] = dataInputStream.readShort();
                    this.frameData[j][pos + 3] = dataInputStream.readShort();
                    pos += 4;
                }
                for (int l = 0; l < rects; ++l) {
                    this.frameData[j][pos + 0] = dataInputStream.readShort();
                    this.frameData[j][pos + 1] = dataInputStream.readShort();
                    this.frameData[j][pos + 2] = dataInputStream.readShort();
                    this.frameData[j][pos + 3] = dataInputStream.readShort();
                    pos += 4;
                }
                for (int m = 0; m < pairs; ++m) {
                    this.frameData[j][pos + 0] = dataInputStream.readShort();
                    this.frameData[j][pos + 1] = dataInputStream.readShort();
                    pos += 2;
                }
            }
            this.sequenceCount = (short)dataInputStream.readInt();
            this.sequenceData = new short[this.sequenceCount][];
            for (int seq = 0; seq < this.sequenceCount; ++seq) {
                final int entries = dataInputStream.readInt();
                final byte type = dataInputStream.readByte();
                // type 1: each entry is a frame index followed by its delay
                final int length = (type == 1) ? (4 + (entries << 1)) : (entries + 4);
                this.sequenceData[seq] = new short[length];
                this.sequenceData[seq][0] = (short)length;
                this.sequenceData[seq][1] = (short)entries;
                this.sequenceData[seq][2] = (short)type;
                // The sequence transform is read as an int and truncated; paintAt uses it as a
                // column of transformTable.
                this.sequenceData[seq][3] = (short)dataInputStream.readInt();
                int pos = 4;
                if (this.sequenceData[seq][2] == 1) {
                    for (int k = 0; k < entries; ++k) {
                        this.sequenceData[seq][pos] = dataInputStream.readShort();
                        this.sequenceData[seq][pos + 1] = dataInputStream.readShort();
                        pos += 2;
                    }
                }
                else {
                    for (int k = 0; k < entries; ++k) {
                        this.sequenceData[seq][pos] = dataInputStream.readShort();
                        ++pos;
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
            System.out.println("Resource getKSprite wrong sprite : " + path + " png:" + pngPath);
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
    public final void setSequence(final int sequence) {
        if (sequence == this.currentSequence) {
            return;
        }
        if (sequence < 0 || sequence >= this.sequenceCount) {
            throw new IndexOutOfBoundsException();
        }
        this.currentSequence = (short)sequence;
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
    public final void setFrame(final int frame) {
        if (frame < 0 || frame >= this.getFrameCount()) {
            throw new IndexOutOfBoundsException();
        }
        this.currentFrame = (short)frame;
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
        final short[] bounds = new short[4];
        final int frameIndex = this.getFrameIndex();
        final short rects = this.frameData[frameIndex][2];
        final short parts = this.frameData[frameIndex][1];
        if (rects != 0) {
            System.arraycopy(this.frameData[frameIndex], 8 + (parts << 2), bounds, 0, bounds.length);
        }
        return bounds;
    }

    /**
     * Returns the index-th rect of the current frame, or null when index is not below the rect count;
     * negative index is not checked.
     */
    public final short[] getCollisionBox(final int index) {
        final short[] box = new short[4];
        final int frameIndex = this.getFrameIndex();
        final short rects = this.frameData[frameIndex][2];
        final short parts = this.frameData[frameIndex][1];
        if (index >= rects) {
            return null;
        }
        if (rects != 0) {
            System.arraycopy(this.frameData[frameIndex], 8 + (parts << 2) + (index << 2), box, 0, box.length);
        }
        return box;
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
    public final void draw(final int x, final int y, final int z) {
        this.paintAt(null, x, y, z);
    }

    public final void drawAtPosition(final int x, final int y) {
        this.paintAt(null, x, y, y);
    }

    /**
     * Draws at the stored origin. With a Graphics and neither clipping nor batch mode, parts are
     * drawn immediately with drawImageById instead of being queued.
     */
    public final void paint(final Graphics graphics) {
        this.paintAt(graphics, this.originX, this.originY, 0);
    }

    /**
     * For each part entry of the current frame, the part's offset is mirrored or rotated about (x,
     * y) to match the sequence transform, and its own transform is combined through
     * transformTable. firstFrame is cleared here so that an untimed update after a draw advances.
     */
    public final void paintAt(final Graphics graphics, int x, int y, final int z) {
        if (this.firstFrame) {
            this.firstFrame = false;
        }
        if (this.autoPosition) {
            this.originX = (short)x;
            this.originY = (short)y;
        }
        if (this.loaded) {
            final int frameIndex = this.getFrameIndex();
            final short parts = this.frameData[frameIndex][1];
            int pos = 8;
            for (int i = 0; i < parts; ++i) {
                final short part = this.frameData[frameIndex][pos + 0];
                int partX = this.frameData[frameIndex][pos + 1] + x;
                int partY = this.frameData[frameIndex][pos + 2] + y;
                final short partTransform = this.frameData[frameIndex][pos + 3];
                final short srcX = this.partRects[part][0];
                final short srcY = this.partRects[part][1];
                final short srcW = this.partRects[part][2];
                final short srcH = this.partRects[part][3];
                final short seqTransform = this.sequenceData[this.currentSequence][3];
                // width and height swap when the part is rotated
                final short drawnW = ((partTransform & 0x4) != 0x0) ? srcH : srcW;
                final int drawnH = ((partTransform & 0x4) != 0x0) ? srcW : srcH;
                final int negOffsetX = x - partX;
                final int negOffsetY = y - partY;
                final int transform = Sprite.transformTable[partTransform][seqTransform];
                // Example for case 2: a part at offset 5 with width 10 spans x+5 to x+15; negOffsetX is
                // -5, so the new partX is x - 15 and it spans x-15 to x-5, mirrored about x. Transform
                // 0 leaves offsets unchanged.
                switch (seqTransform) {
                    case 1: {
                        partY = y - (drawnH - negOffsetY);
                        break;
                    }
                    case 6: {
                        partX = x - negOffsetY;
                        partY = y - (drawnW - negOffsetX);
                        break;
                    }
                    case 5: {
                        partX = x - (drawnH - negOffsetY);
                        partY = y - negOffsetX;
                        break;
                    }
                    case 3: {
                        partX = x - (drawnW - negOffsetX);
                        partY = y - (drawnH - negOffsetY);
                        break;
                    }
                    case 7: {
                        partX = x - (drawnH - negOffsetY);
                        partY = y - (drawnW - negOffsetX);
                        break;
                    }
                    case 2: {
                        partX = x - (drawnW - negOffsetX);
                        break;
                    }
                    case 4: {
                        partX = x - negOffsetY;
                        partY = y - negOffsetX;
                        break;
                    }
                }
                // Only the bottom is clipped; e.g. y = 100, height 32 and clipRect[3] = 120 draw
                // 20 rows.
                if (this.clipRect != null) {
                    int clippedH = srcH;
                    if (partY + srcH > this.clipRect[3]) {
                        clippedH = this.clipRect[3] - partY;
                    }
                    if (!this.batchMode) {
                        Gfx.drawRegion(this.imageId, partX, partY, srcX, srcY, srcW, clippedH, 0, transform, z);
                    }
                    else {
                        // In batch mode the image is split on every part of every draw, and parts
                        // are drawn by part index rather than by source rect.
                        Gfx.splitFrames(this.imageId, this.partRects);
                        Gfx.queueTiledSprite(this.imageId, partX, partY, part, srcW, clippedH, 0, transform, z, false);
                    }
                }
                else if (!this.batchMode) {
                    if (graphics == null) {
                        Gfx.drawRegion(this.imageId, partX, partY, srcX, srcY, srcW, srcH, 0, transform, z);
                    }
                    else {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (partX, partY) is the part's
                        // top-left corner.
                        Gfx.drawImageById(graphics, this.imageId, partX, partY, srcX, srcY, srcW, srcH, 20, transform);
                    }
                }
                else {
                    Gfx.splitFrames(this.imageId, this.partRects);
                    Gfx.queueTiledSprite(this.imageId, partX, partY, part, srcW, srcH, 0, transform, z, false);
                }
                // Moves to the next 4-short part entry.
                pos += 4;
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
        final short[] otherBounds = sprite.getFrameBounds();
        return frameBounds[2] != 0 && frameBounds[3] != 0 && otherBounds[2] != 0 && otherBounds[3] != 0 && GameUtils.rectsIntersect(this.originX + frameBounds[0], this.originY + frameBounds[1], frameBounds[2], frameBounds[3], sprite.originX + otherBounds[0], sprite.originY + otherBounds[1], otherBounds[2], otherBounds[3]);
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
     * Uses the current sequence's type to choose the stride, even when sequence names another one.
     */
    private int lookupFrame(final int sequence, final int entry) {
        if (this.isTimed()) {
            return this.sequenceData[sequence][4 + (entry << 1)];
        }
        return this.sequenceData[sequence][entry + 4];
    }
}
