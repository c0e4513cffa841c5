/*
 * Loads a binary tile sheet resource and draws single tiles cut from its sheet image. load checks
 * the header, reads tile size and grid, then one TileFrame record per tile; any failure returns
 * null, and an opened stream is closed in the finally block. draw maps a tile index through order,
 * which starts as the identity, to a grid cell, then draws at once when given a Graphics or queues
 * a region with a depth priority otherwise.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TileSheet 
{
    public int imageId;
    private int tileWidth;
    private int tileHeight;
    private int columns;
    private TileFrame[] frames;
    /**
     * Maps a requested tile index to the cell actually drawn; resetOrder fills it with 0..n-1.
     */
    int[] order;

    
    private TileSheet(int imageId, int tileWidth, int tileHeight, int columns, int rows, TileFrame[] frames) {
        this.imageId = imageId;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.columns = columns;
        this.frames = frames;
        
        this.order = new int[frames.length];
        this.resetOrder();
    }

    /**
     * Returns null if the resource is missing, has no image index, fails the header or version
     * check, or throws while reading.
     */
    public static TileSheet load(String res) {
        InputStream in = "".getClass().getResourceAsStream(res);
        if (in == null) 
        {
            return null;
        }
        try 
        {
            short imageId = Gfx.findResourceIndex(res);
            if (imageId == -1) 
            {
                System.out.println("获取图片错误     " + res);
                return null;
            }
            // file header magic
            if (GameUtils.readInt(in, 0) != 1112753492) 
            {
                return null;
            }
            // Only format version 1 is accepted.
            if (GameUtils.readUnsignedByte(in) != 1) 
            {
                return null;
            }
            int tileWidth = GameUtils.readUnsignedShort(in, 1);
            int tileHeight = GameUtils.readUnsignedShort(in, 1);
            int columns = GameUtils.readUnsignedShort(in, 1);
            int rows   = GameUtils.readUnsignedShort(in, 1);
            // Number of tile records that follow.
            int size = GameUtils.readInt(in, 1);
            TileFrame[] frames = new TileFrame[size];
            for (int i = 0; i < size; ++i)
            {
                // Each record is six unsigned bytes, followed by that many door screen ints.
                int blocks = GameUtils.readUnsignedByte(in);
                int layer  = GameUtils.readUnsignedByte(in);
                int eventId = GameUtils.readUnsignedByte(in);
                int dirFlag  = GameUtils.readUnsignedByte(in);
                int flags = GameUtils.readUnsignedByte(in);
                int doorScreenCount = GameUtils.readUnsignedByte(in);
                int[] doorScreens;
                if (doorScreenCount != 0) 
                {
                    doorScreens = new int[doorScreenCount];
                    for (int j = 0; j < doorScreenCount; ++j) 
                    {
                        doorScreens[j] = GameUtils.readInt(in, 1);
                    }
                } 
                else 
                {
                    doorScreens = null;
                }
                frames[i] = new TileFrame(blocks, layer, eventId, dirFlag, flags, doorScreens);
            }
            return new TileSheet(imageId, tileWidth, tileHeight, columns, rows, frames);
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        finally 
        {
            try 
            {
                in.close();
            }
            catch (IOException e2) 
            {
                e2.printStackTrace();
            }
        }
        return null;
    }
    
    private void resetOrder() 
    {
        for (int i = 0; i < this.order.length; ++i) 
        {
            this.order[i] = i;
        }
    }
    
    public final TileFrame getFrame(int index)
    {
        if (this.frames == null)
        {
            return null;
        }
        if (index < 0 || index >= this.frames.length)
        {
            return null;
        }
        return this.frames[index];
    }

    /**
     * Out-of-range tiles are skipped. Cell position example: with 8 columns and 16-pixel tiles,
     * tile 10 is column 2, row 1, so px 32 and py 16.
     */
    public final void draw(final Graphics g, final int x, final int y, int tile, final int transform) {
        if (tile > this.order.length - 1 || tile < 0) 
        {
            return;
        }
        tile = this.order[tile];
        final int px = tile % this.columns * this.tileWidth;
        final int py = tile / this.columns * this.tileHeight;
        if (g != null) 
        {
            Gfx.drawImageById(g, this.imageId, x, y, px, py, this.tileWidth, this.tileHeight, 0, transform);
        } 
        else 
        {
            // Higher layers sort later: y 40, layer 1 and tile height 16 give priority 56. The
            // frame is looked up by the mapped index.
            final int priority = y + this.frames[tile].layer * this.tileHeight;
            Gfx.drawRegion(this.imageId, x, y, px, py, this.tileWidth, this.tileHeight, 0, transform, priority);
        }
    }
}
