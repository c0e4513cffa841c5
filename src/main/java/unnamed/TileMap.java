/*
 * Draws layer 0 of a tile source into an offscreen buffer through `graphics`, placing cells modulo
 * the buffer size so the buffer wraps around, then copies a region of `image` to the screen
 * clipped to a stored rectangle. The image, the graphics context and the buffer sizes are assigned
 * outside these methods. They must be set before drawTiles runs, because a bufferWidth of zero
 * makes the modulo throw an ArithmeticException.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
  Image image;
  int lastViewY;
  int lastViewX;
  int bufferWidth;
  int bufferHeight;
  int bufferCols;
  int bufferRows;
  int viewX;
  int viewY;
  int lastCol;
  int lastRow;
  int cellWidth;
  int cellHeight;
  private int cols;
  private int rows;
  private int clipX;
  private int clipY;
  private int clipW;
  private int clipH;
  Graphics graphics;
  private TileMap2 tileSource;

  /**
   * Takes the grid size and cell size from layer 0 and sets lastCol, lastRow, lastViewX and
   * lastViewY to -1.
   */
  public final void loadTileInfo()
  {
    this.cols = this.tileSource.getLayer(0).width;
    this.rows = this.tileSource.getLayer(0).height;
    this.cellWidth = this.tileSource.getLayer(0).cellWidth;
    this.cellHeight = this.tileSource.getLayer(0).cellHeight;
    this.lastCol = -1;
    this.lastRow = -1;
    this.lastViewX = -1;
    this.lastViewY = -1;
  }

  public TileMap(TileMap2 source)
  {
    this.tileSource = source;
    loadTileInfo();
  }

  public final void setClipRect(int x, int y, int width, int height)
  {
    this.clipX = x;
    this.clipY = y;
    this.clipW = width;
    this.clipH = height;
  }

  /**
   * Arguments are cell indices, with the end index exclusive. They are clamped to the map before
   * drawing.
   */
  public final void drawTiles(int startX, int startY, int endX, int endY)
  {
    if (startX < 0)
      startX = 0;
    if (startY < 0)
      startY = 0;
    if (endX > this.cols)
      endX = this.cols;
    if (endY > this.rows)
      endY = this.rows;
    if ((startX == endX) || (startY == endY))
      return;
    int col = startX;
    while (col < endX)
    {
      int row = startY;
      while (row < endY)
      {
        // Wraps the position into the buffer. For example, with cellWidth 16 and bufferWidth 256,
        // column 17 lands at x 272 % 256 = 16.
        int x = col * this.cellWidth % this.bufferWidth;
        int y = row * this.cellHeight % this.bufferHeight;
        TileGrid layer = this.tileSource.getLayer(0);
        int cellWidth = layer.cellWidth;
        int cellHeight = layer.cellHeight;
        int cell = layer.getCell(col, row);
        // bits 12-15 select the tile set, bits 9-11 the transform, bits 0-8 the tile
        int tileSetIndex = (cell & 0xF000) >> 12;
        this.graphics.setColor(0);
        // Each cell is first filled black under a clip limited to that cell, so empty cells clear
        // old pixels. The clip is then widened to the whole buffer before the tile is drawn.
        this.graphics.setClip(x, y, cellWidth, cellHeight);
        this.graphics.fillRect(x, y, cellWidth, cellHeight);
        this.graphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
        // A tile-set field of 0 means an empty cell. The tile number is stored one higher than its
        // index, so cell 0x1203 means tile set 0 (1 - 1), transform 1 and tile 2.
        if (tileSetIndex > 0)
        {
          TileSheet tileSet = this.tileSource.getTileSet(tileSetIndex - 1);
          int tile = (cell & 0x1FF) - 1;
          int transform = (cell & 0xE00) >> 9;
          if (tileSet != null)
            tileSet.draw(this.graphics, x, y, tile, transform);
        }
        row += 1;
      }
      col += 1;
    }
  }

  /**
   * The rectangle (x, y, width, height) is given in screen space, and drawX/drawY is where the
   * image's origin lands. For example, with a clip starting at x 0, x = -10 and width 50 become x
   * = 0 and width 40. Nothing is drawn if the trimmed width or height is 0 or less.
   */
  public final void drawClipped(Graphics graphics, int x, int y, int width, int height, int drawX, int drawY)
  {
    if (x < this.clipX)
    {
      width = width - this.clipX + x;
      x = this.clipX;
    }
    if (y < this.clipY)
    {
      height = height - this.clipY + y;
      y = this.clipY;
    }
    if (x + width > this.clipX + this.clipW)
      width = this.clipX + this.clipW - x;
    if (y + height > this.clipY + this.clipH)
      height = this.clipY + this.clipH - y;
    if ((width > 0) && (height > 0))
      GameUtils.drawClippedImage(graphics, this.image, x, y, x - drawX, y - drawY, width, height);
  }
}
