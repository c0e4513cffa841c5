/*
 * Loads a binary tile map from a classpath resource in several passes over one stream, keeps its
 * tile layers and tile sheets, and paints a scrolled view of them. loadMap opens the stream, then
 * loadStage must be called with 0, 1, 2 and 3 in that order, because each stage reads the next
 * section of the same stream: size, sheet names and layers; object records handed to the
 * GameScreen loader; resource entries and sheets, after which the stream is closed; and finally
 * the shared static TileMap renderer. paint draws through that renderer's off-screen buffer,
 * redrawing only newly exposed tiles, then draws layers from index 1 tile by tile. setViewPosition
 * clamps the view against pixelWidth and pixelHeight, which are set only in stage 3, and release
 * drops the renderer and clears sheet frames.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map data lives in each instance, but the renderer and its buffer image are static, so only one
 * buffer exists at a time and every instance paints through it.
 */
public final class TileMap2
{
    private int mapCols;  // 地图列数
    private int mapRows;  // 地图行数
    public int viewX;  // 视图X坐标(滚动偏移)
    public int viewY;  // 视图Y坐标(滚动偏移)
    private int viewWidth;  // 可视区域宽度(像素)
    private TileSheet[] tileSets;  // 瓦片集数组
    private TileGrid[] layers;  // 图层数组
    public static boolean verbose = false;  // 调试输出开关
    public static String currentPath;  // 当前加载的地图文件所在目录
    private int viewHeight;  // 可视区域高度(像素)
    public short pixelWidth;  // 地图总宽度
    public short pixelHeight;  // 地图总高度
    private ResourceEntry[] tileSetInfos; // 瓦片集资源信息
    private GameScreen loader; // 关卡对象加载器
    public static boolean debugMode = false;  // 调试模式标志
    /**
     * Created once by the first stage 3 and reused by later maps until release sets it back to
     * null.
     */
    private static TileMap renderer;  // 地图渲染器
    /**
     * Gates loadStage: true only between a successful loadMap and the stage 3 (or any stage above
     * 2) that ends loading.
     */
    private boolean streamOpen;  // 输入流是否已打开且尚未加载完成
    private InputStream stream = null;  // 地图文件输入流
    private String[] tileSetNames = null;  // 瓦片集名称数组
    private byte unusedFlag = 0;  // 未使用的标志位

    /**
     * Must be set before loadStage(1), which hands every object record to this loader; with no
     * loader the first record throws, and the catch there skips the remaining records.
     */
    public final void setLoader( GameScreen screen )
    {
        // 设置关卡对象加载器
        loader = screen;
    }

    /**
     * Null until stage 2 has run and again after release.
     */
    public final ResourceEntry[] getTileSetInfos()
    {
        // 获取瓦片集资源信息数组
        return tileSetInfos;
    }
    /**
     * 获取地图图层数量
     *
     * @return 图层数量
     */
    public final int getLayerCount()
    {
        // 获取地图图层数量
        return layers.length;
    }

    /**
     * 加载地图文件
     *
     * @param mapName 地图名称或路径
     * @return 是否成功打开地图文件
     */
    public final boolean loadMap( String mapName )
    {
        // 47 is the character code of '/', so this finds the last path separator; "/map/a.ini"
        // gives 4 and a directory of "/map", while a name with no separator or only a leading one
        // gives an empty directory.
        int filePos = mapName.lastIndexOf(47);  // 文件分隔符位置
        currentPath = null;

        // 设置当前地图文件路径
        if( filePos < 1 ) {
            currentPath = "";  // 无路径分隔符
        } else {
            currentPath = mapName.substring(0, filePos);  // 提取路径
        }

        // A name ending in ".ini" is swapped for the matching ".m" resource, so "level1.ini" opens
        // "level1.m".
        if( mapName.endsWith(".ini") )
        {
            String baseName = mapName.substring(0, mapName.length() - 4);  // 去掉.ini扩展名
            mapName = (new StringBuffer()).append(baseName).append(".m").toString();  // 替换为.m扩展名
        }
        // The resource is looked up through the String class; a null stream means it was not
        // found.
        stream = "a".getClass()
                .getResourceAsStream(mapName);
        streamOpen = stream != null;
        if( !streamOpen )
        {
            System.out.println((new StringBuffer()).append( "地图文件读取错误  " ).append(mapName).toString());
        }
        return streamOpen;
    }

    /**
     * 分阶段加载地图数据
     * 第一阶段：加载图层数据
     * 第二阶段：加载对象
     * 第三阶段：加载图块集
     * 第四阶段：初始化地图渲染器
     *
     * @param stage 加载阶段
     * @return 地图文件是否处于可加载状态
     */
    public final boolean loadStage( int stage )
    {
        // Before a successful loadMap, or once loading has finished, every stage returns false
        // without reading anything.
        if( !streamOpen )
        {
            return false;
        } else
        {
            switch( stage )
            {
                // Stage 0 must run first: it reads column and row counts, then the sheet count and
                // names, then two layer slots.
                case 0:
                {
                    // 读取地图尺寸
                    try {
                        mapCols = GameUtils.readUnsignedShort(stream, 1);
                        mapRows = GameUtils.readUnsignedShort(stream, 1);
                    } catch (IOException e) {
                        // A failed read only prints the trace; the count keeps its earlier value
                        // (0 on a fresh instance) and reading goes on from the same stream.
                        e.printStackTrace();
                    }

                    // 导入图块集
                    int tileSetCount = 0;
                    try {
                        tileSetCount = GameUtils.readUnsignedShort(stream, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The names are kept for stage 2, which sizes tileSets from them, so stage 2
                    // fails if stage 0 never ran.
                    tileSetNames = new String[tileSetCount];
                    for (int i = 0; i < tileSetCount; ++i) {
                        tileSetNames[i] = GameUtils.readString(stream, 0);
                    }

                    // The file always holds two layer slots, each led by a flag byte, and only a
                    // flag of 1 is followed by layer data; present layers are packed, so flags 0
                    // then 1 give a one-element array whose index 0 is the second slot.
                    TileGrid[] tmpLayers = new TileGrid[2];  // 临时图层数组
                    int validLayerCount = 0;  // 有效图层计数

                    // 导入图层
                    for (int i = 0; i < 2; ++i)
                    {
                        try {
                            // 读取图层标志位
                            int layerFlag = GameUtils.readUnsignedByte(stream);
                            if (layerFlag == 1) {
                                TileGrid layer = TileGrid.read(stream);
                                tmpLayers[validLayerCount] = layer;  // 存储图层数据
                                ++validLayerCount;        // 增加有效图层计数
                            }
                        } catch (IOException e) {
                            e.printStackTrace();  // 打印异常信息
                        }
                    }

                    // 初始化图层数组
                    this.layers = new TileGrid[validLayerCount];
                    for (int i = 0; i < validLayerCount; ++i) {
                        this.layers[i] = tmpLayers[i];  // 将临时图层数据复制到最终数组
                    }
                    break;
                }

                // Stage 1 reads an object count, then for each object a layer byte, an index byte,
                // x and y shorts, a name string and an int, in that order.
                case 1:
                    try {
                        int objectCount = GameUtils.readUnsignedShort(stream, 1);  // 读取对象数量

                        for (int i = 0; i < objectCount; i++) {
                            // 读取对象属性
                            int layerIdx = GameUtils.readUnsignedByte(stream);
                            int idx = GameUtils.readUnsignedByte(stream);
                            int x = GameUtils.readUnsignedShort(stream, 1);
                            int y = GameUtils.readUnsignedShort(stream, 1);
                            String name = GameUtils.readString(stream, 0);
                            int value = GameUtils.readInt(stream, 1);
                            loader.handleObject(layerIdx, idx, x, y, name, value);
                        }
                    } catch (Exception e) {
                        // Any exception ends the object loop, but the stage still returns true.
                        e.printStackTrace();  // 打印异常信息
                    }
                    break;
                // Stage 2 loads one TileSheet per name read in stage 0, prefixing "/map" with no
                // separator added, so the names must carry their own leading slash; the sheet
                // array index equals the name's position.
                case 2:
                    this.tileSetInfos = ResourceEntry.readEntries(stream);  // 读取瓦片集信息
                    this.tileSets = new TileSheet[this.tileSetNames.length];  // 初始化瓦片集数组
                    for( int i = 0 ; i < this.tileSetNames.length ; i++ ) {
                        System.out.println( "tileSetName = /map" + this.tileSetNames[i] );
                        this.tileSets[i] = TileSheet.load("/map"+tileSetNames[i]);  // 加载瓦片集
                    }
                    try
                    {
                        this.stream.close();
                        // streamOpen stays true here so that stage 3 can still run after the
                        // stream is gone.
                        this.stream = null;
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    break;

                // Stage 3 turns the cell counts into pixels with 16-pixel tiles: 40 columns give
                // 640; anything past 2047 columns wraps when cast to short.
                case 3:
                    // 地图总宽度和总高度(像素)
                    pixelWidth = (short)( this.mapCols << 4 );
                    pixelHeight = (short)(this.mapRows << 4);
                    // Only the first load builds the buffer; later maps reuse it and just refresh
                    // the clip and tile info below.
                    if( TileMap2.renderer == null )
                    {
                        TileMap2.renderer = new TileMap( this );
                        // The clip is the smaller of screen and map, so a map narrower than the
                        // screen only covers its own width.
                        TileMap2.renderer.setClipRect( 0, 0, Math.min(GameCanvas.width, this.pixelWidth), Math.min(GameCanvas.height, this.pixelHeight) );
                        TileMap r = TileMap2.renderer;
                        short screenWidth = GameCanvas.width;
                        short screenHeight = GameCanvas.height;
                        // 缓冲区需覆盖屏幕并多留一格
                        r.bufferCols = screenWidth / r.cellWidth + 1;
                        // The buffer spans the screen plus one cell, plus one more when the screen
                        // is not a whole number of cells; with 16-pixel cells a 176-wide screen
                        // gives 12 columns and a 180-wide one gives 13.
                        if( screenWidth % r.cellWidth != 0 )
                        {
                            r.bufferCols++;
                        }

                        r.bufferRows = screenHeight / r.cellHeight + 1;
                        if( screenHeight % r.cellHeight != 0 )
                        {
                            r.bufferRows++;
                        }

                        r.bufferWidth = r.bufferCols * r.cellWidth;
                        r.bufferHeight = r.bufferRows * r.cellHeight;
                        // The buffer image is filled with colour 0 (black) before any tile is
                        // drawn into it.
                        r.image = Image.createImage( r.bufferWidth, r.bufferHeight );
                        r.graphics = r.image.getGraphics();
                        r.graphics.setColor( 0 );
                        r.graphics.fillRect( 0, 0, r.bufferWidth, r.bufferHeight );
                    }
                    // Runs for every map, since each new map may have a different size.
                    TileMap2.renderer.setClipRect( 0, 0, Math.min(GameCanvas.width, this.pixelWidth ), Math.min(GameCanvas.height, this.pixelHeight) );
                    TileMap2.renderer.loadTileInfo();
                    // 加载完成，继续执行default
                default:
                    // Stage 3 falls through to here to finish loading; any stage number above 3
                    // also just ends loading.
                    this.streamOpen = false;
                    break;
            }
            // True means the stage was attempted; read errors inside a stage only print a trace.
            return true;
        }
    }

    public final void paint( Graphics g )
    {
        // Visible range in 16-pixel cells, inclusive at both ends and clamped to the map: viewX 40
        // with viewWidth 176 gives columns 2 to 13.
        int left = this.viewX / 16;
        int top = this.viewY / 16;
        int right = ( this.viewX + this.viewWidth ) / 16;
        int bottom = ( this.viewY + this.viewHeight ) / 16;
        int clampedLeft = Math.max( 0, left );
        int firstCol = Math.min( this.mapCols - 1, clampedLeft );
        int clampedRight = Math.max( 0, right );
        int lastCol = Math.min( this.mapCols - 1, clampedRight );
        int clampedTop = Math.max( 0, top );
        int firstRow = Math.min( this.mapRows - 1, clampedTop );
        int clampedBottom = Math.max( 0, bottom );
        int lastRow = Math.min( this.mapRows - 1, clampedBottom );
        // Screen position of the first visible tile, negative when the view starts inside a tile:
        // viewX 40 gives firstCol 2 and startX 32 - 40 = -8.
        int startX = 0 + (firstCol << 4) - this.viewX;
        int startY = 0 + (firstRow << 4) - this.viewY;
        // clipRect intersects with the caller's current clip rather than replacing it.
        g.clipRect(0, 0, this.viewWidth, this.viewHeight );
        if( TileMap2.renderer != null ) {
            // 绘制最底层图层（地面）
            TileMap r = TileMap2.renderer;
            // 设置地图渲染器的视口坐标
            r.viewX = this.viewX;
            // The renderer remembers the last painted position and cell; if the view is still in
            // the same cell, only the stored position changes and nothing is redrawn.
            r.viewY = this.viewY;
            // 计算地图渲染器当前视口所在的瓦片列索引
            int col = r.viewX / r.cellWidth;
            // 计算地图渲染器当前视口所在的瓦片行索引
            int row = r.viewY / r.cellHeight;
            // 计算地图渲染器上一视口所在的瓦片列索引
            int prevCol = r.lastViewX / r.cellWidth;
            // 计算地图渲染器上一视口所在的瓦片行索引
            int prevRow = r.lastViewY / r.cellHeight;
            // 当前视口瓦片索引等于上一视口的瓦片索引
            if( col == r.lastCol && row == r.lastRow )
            {
                r.lastViewX = r.viewX;
                r.lastViewY = r.viewY;
            } else
            {
                // 这段代码用于在移动视口时，仅绘制移动过程中新增加的贴块，避免重新绘制整个画面
                // 当前视口和上一视口不在同一个贴块范围内
                if( ( r.lastCol == -1 && r.lastRow == -1 ) || Math.abs(col - prevCol) >= r.bufferCols || Math.abs(row - prevRow) >= r.bufferRows ) {
                    // 绘制整个画面
                    r.drawTiles(col, row, col + r.bufferCols, row + r.bufferRows);
                } else {
                    // 确定需要绘制的x轴基准位置
                    int baseCol = r.viewX >= r.lastViewX ? prevCol : col;
                    // 确定需要绘制的y轴基准位置
                    int baseRow = r.viewY >= r.lastViewY ? prevRow : row;
                    // baseCol is the smaller and otherCol the larger of the old and new column,
                    // whichever way the view moved; rows are ordered the same way.
                    int otherCol = col + prevCol - baseCol;
                    int otherRow = row + prevRow - baseRow;
                    // 新增列区域的起始和结束位置
                    int colFrom = r.lastViewX < r.viewX ? baseCol + r.bufferCols : baseCol;
                    // Columns entering the buffer: moving right from column 3 to 5 with 12 buffer
                    // columns gives 15 to 17; moving left from 5 to 3 gives 3 to 5.
                    int colTo = colFrom - baseCol + otherCol;
                    // With no column change the strip would be empty, so after sub-cell movement
                    // it is widened by one column toward the direction of travel.
                    if( colFrom == colTo ) {
                        if (r.viewX > r.lastViewX) {
                            colFrom--;
                        } else if (r.viewX < r.lastViewX) {
                            colTo++;
                        }
                    }
                    // The column strip starts at the current row in both vertical directions and
                    // spans a full buffer height.
                    int stripRowFrom = r.lastViewY <= r.viewY ? otherRow : baseRow;
                    r.drawTiles( colFrom, stripRowFrom, colTo, stripRowFrom + r.bufferRows );
                    // 新增行区域的起始和结束位置
                    int stripColFrom = otherCol;
                    // The row strip covers columns from the larger column up to the end of the
                    // smaller column's buffer span, so the columns just drawn by the column strip
                    // are not drawn again.
                    int stripColTo = baseCol + r.bufferCols;
                    // Moving down draws the rows past the old buffer span, from baseRow+bufferRows
                    // to otherRow+bufferRows; moving up draws the new top rows, baseRow to
                    // otherRow.
                    int rowFrom = r.lastViewY < r.viewY ? baseRow + r.bufferRows : baseRow;
                    int rowTo = r.lastViewY < r.viewY ? otherRow + r.bufferRows : otherRow;
                    if( rowFrom == rowTo ) {
                        if (r.viewY > r.lastViewY) {
                            rowFrom--;
                        } else if (r.viewY < r.lastViewY) {
                            rowTo++;
                        }
                    }
                    r.drawTiles( stripColFrom, rowFrom, stripColTo, rowTo );
                }
                // Stored so that the next paint compares against this frame's cell and position.
                r.lastCol = col;
                r.lastRow = row;
                r.lastViewX = r.viewX;
                r.lastViewY = r.viewY;
            }

            TileMap buffer = TileMap2.renderer;
            // 计算当前视口左上角在环形缓冲区中的偏移量
            int offX = buffer.viewX % buffer.bufferWidth;
            int offY = buffer.viewY % buffer.bufferHeight;
            int leftWidth = buffer.bufferWidth - offX;
            int rightWidth = buffer.bufferWidth - leftWidth;
            int topHeight = buffer.bufferHeight - offY;
            int bottomHeight = buffer.bufferHeight - topHeight;
            // 分四块绘制缓冲区
            buffer.drawClipped( g, 0, 0, leftWidth, topHeight, -offX, -offY );
            buffer.drawClipped( g, leftWidth, 0, rightWidth, topHeight, leftWidth, -offY );
            buffer.drawClipped( g, 0, topHeight, leftWidth, bottomHeight, -offX, topHeight );
            buffer.drawClipped( g, leftWidth, topHeight, rightWidth, bottomHeight, leftWidth, topHeight );
        }

        // 图层绘制循环（从第二个图层开始）
        if( this.layers != null )
        {
            TileGrid layer;
            // Starts at index 1 because the buffer above stands in for the first layer; the loop
            // stops early at the first null layer.
            for( int layerIdx = 1; layerIdx < this.layers.length && ( layer = this.getLayer( layerIdx ) ) != null; ++layerIdx ) // 遍历所有图层
            {
                int cellWidth = layer.cellWidth;
                int cellHeight = layer.cellHeight;
                int drawX = startX;  // 当前绘制位置的x坐标
                int drawY = startY;  // 当前绘制位置的y坐标

                // 遍历当前图层的所有可见行
                for( int row = firstRow; row <= lastRow; ++row ) {
                    // 遍历当前行的所有可见列
                    for( int col = firstCol; col <= lastCol; ++col ) {
                        // 获取当前图层的瓦块编码
                        int cell = layer.getCell(col, row);

                        // 提取瓦片集编号（12-15位，共4位）
                        int sheetIdx;
                        TileSheet sheet;
                        // Cell 0x1203 decodes to sheet 0 (1 minus 1), transform 1 and tile 2;
                        // sheet bits of 0 mark an empty cell that is skipped.
                        if( ( sheetIdx = cell >> 12 & 15 ) != 0 && (sheet = getTileSet(sheetIdx - 1)) != null ) {
                            int tileId = (cell & 511) - 1;  // 提取瓦块ID（0-8位，共9位），并减1（0基索引）
                            // 提取瓦块变换标志（9-11位，共3位）
                            int transform = cell >> 9 & 7;

                            // 获取瓦块帧数据
                            if( sheet.getFrame( tileId ) != null )
                            {
                                // 绘制瓦块
                                sheet.draw( null, drawX, drawY, tileId, transform );
                            }
                        }
                        // Positions advance by the layer's own cell size, while the visible range
                        // above assumes 16-pixel cells.
                        drawX += cellWidth;
                    }
                    drawY += cellHeight;
                    // x returns to the first visible column at the start of each row.
                    drawX = startX;
                }
            }
        }

    }

    public final int getMapCols()
    {
        return this.mapCols;
    }

    public final int getMapRows()
    {
        return this.mapRows;
    }

    /**
     * Negative indices throw IndexOutOfBoundsException; the layers array exists only after stage 0
     * and until release.
     */
    public final TileGrid getLayer(int index) {
        // 检查索引是否有效
        if (index < 0 || index > this.layers.length) {
            // 抛出异常
            throw new IndexOutOfBoundsException();
        }
        // 返回指定索引的图层
        return this.layers[index];
    }

    /**
     * 获取指定索引的TileSheet对象
     *
     * @param index TileSheet在数组中的索引
     * @return 指定索引的TileSheet对象，如果索引无效或数组为空则返回null
     */
    public final TileSheet getTileSet( int index )
    {
        // 检查数组是否为空或索引是否超出范围
        if( this.tileSets != null && index <= this.tileSets.length - 1 )
        {
            // 返回指定索引的TileSheet对象
            return this.tileSets[ index ];
        } else
        {
            // 返回null表示索引无效或数组为空
            return null;
        }
    }

    /**
     * 获取指定图层指定格子上的TileFrame对象
     *
     * @param layerIndex 图层索引
     * @param col 列索引
     * @param row 行索引
     * @return 对应的TileFrame对象，如果格子为空或瓦片集不存在则返回null
     */
    public final TileFrame getTile( int layerIndex, int col, int row )
    {
        // Decodes the same cell layout as paint and returns null for empty sheet bits, a missing
        // sheet or a tile id of 0.
        if( layerIndex >= 0 && layerIndex <= this.layers.length )
        {
            TileGrid layer = this.layers[ layerIndex ];
            int sheetIdx;
            if( ( sheetIdx = ( layer.getCell( col, row ) >> 12 & 15 ) - 1 ) >= 0 )
            {
                TileSheet sheet;
                if( ( sheet = this.getTileSet( sheetIdx ) ) == null )
                {
                    return null;
                }

                int tileId;
                if( ( tileId = ( layer.getCell( col, row ) & 511 ) - 1 ) >= 0 )
                {
                    return sheet.getFrame( tileId );
                }
            }

            return null;
        } else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * 设置地图视图的位置坐标。
     * 设置视图位置，并处理边界情况，确保视图不会超出地图边界。
     *
     * @param x 视图的X坐标
     * @param y 视图的Y坐标
     */
    public final void setViewPosition( int x, int y )
    {
        // Each axis is clamped on its own; pixelWidth 320 and viewWidth 176 turn x 200 into 144,
        // and a map narrower than the view pins the view to 0.
        if (x < 0)
        {
            viewX = 0;  // 如果X坐标为负数，设置为0（地图左边界）
        } else if (x + viewWidth > pixelWidth)
        {
            // Before stage 3 pixelWidth is 0, so any positive x ends at 0 through this branch.
            this.viewX = pixelWidth - viewWidth;  // 如果右边超出地图边界，设置为地图右边界
            if (this.viewX < 0)
            {
                this.viewX = 0;  // 如果计算后的X坐标为负数，设置为0
            }
        } else
        {
            // 正常情况，直接设置X坐标
            this.viewX = x;
        }

        if (y < 0)
        {
            this.viewY = 0;  // 如果Y坐标为负数，设置为0（地图上边界）
        } else if (y + viewHeight > pixelHeight)
        {
            this.viewY = pixelHeight - viewHeight;  // 如果下方超出地图边界，设置为地图下边界
            if (this.viewY < 0)
            {
                this.viewY = 0;  // 如果计算后的Y坐标为负数，设置为0
            }
        } else
        {
            // 正常情况，直接设置Y坐标
            this.viewY = y;
        }
    }

    /**
     * Call before setViewPosition, since clamping and paint's visible range both use the view
     * size.
     */
    public final void setViewSize(int w, int h) {
        if (w < 0) {
            // 如果宽度为负数，设置为0
            this.viewWidth = 0;
        } else {
            // 否则直接使用给定宽度
            this.viewWidth = w;
        }

        // Negative heights become 0, as widths do above.
        if (h < 0) {
            this.viewHeight = 0;
        } else {
            this.viewHeight = h;
        }
    }

    public final void scrollBy( int dx, int dy )
    {
        // Goes through the clamp, so scrolling past an edge stops at that edge.
        this.setViewPosition( this.viewX + dx, this.viewY + dy );
    }

    public final int getCameraX()
    {
        return this.viewX;
    }

    public final int getCameraY()
    {
        return this.viewY;
    }

    /**
     * Adds delta to every sheet's imageId and passes the new id to Gfx.loadFrame; null sheets are
     * only reported.
     */
    public final void shiftTileSets(int delta) {
        // 检查瓦片集数组是否为空
        if (this.tileSets == null) {
            // 如果为空，直接返回
            return;
        } else {
            // 遍历所有瓦片集
            int count = this.tileSets.length;

            for (int i = 0; i < count; ++i) {
                // 检查当前瓦片集是否为空
                if (this.tileSets[i] != null) {
                    // 获取当前瓦片集引用
                    TileSheet sheet = this.tileSets[i];

                    // 更新图像ID并通知加载器
                    sheet.imageId += delta;
                    Gfx.loadFrame(sheet.imageId);
                } else {
                    // 如果瓦片集为空，输出调试信息
                    StringBuffer message = (new StringBuffer())
                            .append("---tileSets null----------  ")
                            .append(i);
                    System.out.println(message.toString());
                }
            }

        }
    }

    /**
     * Clearing the static renderer makes the next stage 3 build a new buffer sized for the current
     * screen.
     */
    public final void release() {
        renderer = null;
        if (this.tileSets != null) {
            int i = 0;

            for (int count = this.tileSets.length; i < count; ++i) {
                TileSheet sheet = this.tileSets[i];
                if (sheet != null) {
                    // Frames are cleared by each sheet's current imageId, including any shift made
                    // by shiftTileSets.
                    Gfx.clearFrames(sheet.imageId);
                }
            }
        }

        this.tileSets = null;
        // After this, getLayerCount, getLayer and getTile fail until another map is loaded.
        this.layers = null;
        this.tileSetInfos = null;
    }
}
