package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
  Image tileset;
  int hoverY;
  int hoverX;
  int tileWidth;
  int tileHeight;
  int offsetX;
  int offsetY;
  int viewX;
  int viewY;
  int selX;
  int selY;
  int scaleX;
  int scaleY;
  private int maxX;
  private int maxY;
  private int clipX;
  private int clipY;
  private int clipW;
  private int clipH;
  Graphics graphics;
  private TileMap2 tileSource;

  public final void loadTileInfo()
  {
    this.maxX = this.tileSource.getLayer(0).width;
    this.maxY = this.tileSource.getLayer(0).height;
    this.scaleX = this.tileSource.getLayer(0).originX;
    this.scaleY = this.tileSource.getLayer(0).originY;
    this.selX = -1;
    this.selY = -1;
    this.hoverX = -1;
    this.hoverY = -1;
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

  public final void drawTiles(int startX, int startY, int endX, int endY)
  {
    if (startX < 0)
      startX = 0;
    if (startY < 0)
      startY = 0;
    if (endX > this.maxX)
      endX = this.maxX;
    if (endY > this.maxY)
      endY = this.maxY;
    if ((startX == endX) || (startY == endY))
      return;
    int col = startX;
    while (col < endX)
    {
      int row = startY;
      while (row < endY)
      {
        int x = col * this.scaleX % this.tileWidth;
        int y = row * this.scaleY % this.tileHeight;
        TileGrid layer = this.tileSource.getLayer(0);
        int cellWidth = layer.originX;
        int cellHeight = layer.originY;
        int cell = layer.getCell(col, row);
        // bits 12-15 select the tile set, bits 9-11 the transform, bits 0-8 the tile
        int tileSetIndex = (cell & 0xF000) >> 12;
        this.graphics.setColor(0);
        this.graphics.setClip(x, y, cellWidth, cellHeight);
        this.graphics.fillRect(x, y, cellWidth, cellHeight);
        this.graphics.setClip(0, 0, this.tileWidth, this.tileHeight);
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
      GameUtils.drawClippedImage(graphics, this.tileset, x, y, x - drawX, y - drawY, width, height);
  }
}
