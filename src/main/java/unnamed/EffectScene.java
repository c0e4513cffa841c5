/*
 * Draws full-screen black transitions and reports completion through the static finished flag.
 * start picks one of six modes and resets the state; after that, update and paint must be called
 * once per tick until finished becomes true. Modes 0 to 3 sweep a grid of shrinking or growing
 * black shapes across the screen one column per tick. Modes 4 and 5 close or open black bars from
 * the top and bottom edges. In the grid modes paint itself changes each cell's size, so update
 * only sees progress when paint also runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectScene {
    /**
     * Per-cell shape size from 0 to cellSize; paint steps each active cell by one per call.
     */
    private byte[][] grid;
    private byte cellSize;
    private byte cellHeight;
    private short columns;
    private short rows;
    public static boolean finished;
    private byte mode;
    public static boolean started;
    public boolean fadeIn;
    private boolean fromLeft;
    /**
     * In grid modes, the number of columns already animating; in bar modes, the height of each
     * solid bar in pixels.
     */
    private int progress;
    /**
     * Counts the fill calls made by the last paint; it is reset at the start of each paint.
     */
    private int pieceCount;

    static {
        EffectScene.finished = true;
        EffectScene.started = false;
    }

    /**
     * Even modes (0, 2, 4) reveal the screen and odd modes cover it. Modes 0 and 1 sweep from the
     * left and 2 and 3 from the right. The empty cases fall through, so 2 shares 3's branch and 0
     * shares 1's.
     */
    public final void start(final int effect, final int n2) {
        this.mode = (byte)effect;
        this.fadeIn = effect % 2 == 0;
        EffectScene.finished = false;
        EffectScene.started = false;
        switch (effect) {
            case 2: {}
            case 3: {
                this.fromLeft = false;
                break;
            }
            case 0: {}
            case 1: {
                this.fromLeft = true;
                break;
            }
            case 4: {
                // Bars start past the screen middle so they begin overlapping; e.g. height 320
                // gives 176.
                this.progress = GameCanvas.height / 2 + 16;
                break;
            }
            case 5: {
                this.progress = 0;
                break;
            }
        }
        // The grid gets two spare columns and one spare row so staggered shapes reach the edges;
        // e.g. 240 by 320 gives 17 columns and 21 rows. Revealing grids start full (16) and
        // covering grids start empty.
        if (effect < 4) {
            this.cellHeight = (this.cellSize = 16);
            this.columns = (short)(GameCanvas.width / this.cellSize + 2);
            this.rows = (short)(GameCanvas.height / this.cellSize + 1);
            this.grid = new byte[this.columns][this.rows];
            for (int i = 0; i < this.grid.length; ++i) {
                for (int j = 0; j < this.grid[i].length; ++j) {
                    if (this.fadeIn) {
                        this.grid[i][j] = this.cellSize;
                    }
                    else {
                        this.grid[i][j] = 0;
                    }
                }
            }
            this.progress = 0;
        }
    }

    /**
     * The value picks a shape centred in the 16-pixel cell, growing from a 2x2 dot through
     * plus-shaped blocks (size pairs share a shape) to a 13-pixel disc, with a full 16x16 square
     * above 13. A value of 0 or below draws nothing.
     */
    private void drawPiece(final Graphics graphics, int x, int y, final int size) {
        switch (size) {
            case 1: {}
            case 2: {
                x += (this.cellSize - 2) / 2;
                y += (this.cellHeight - 2) / 2;
                graphics.fillRect(x, y, 2, 2);
                ++this.pieceCount;
                break;
            }
            case 3: {}
            case 4: {
                x += (this.cellSize - 4) / 2;
                y += (this.cellHeight - 4) / 2;
                graphics.fillRect(x + 1, y, 2, 4);
                graphics.fillRect(x, y + 1, 4, 2);
                this.pieceCount += 2;
                break;
            }
            case 5: {}
            case 6: {
                x += (this.cellSize - 6) / 2;
                y += (this.cellHeight - 6) / 2;
                graphics.fillRect(x + 2, y, 2, 6);
                graphics.fillRect(x, y + 2, 6, 2);
                graphics.fillRect(x + 1, y + 1, 4, 4);
                this.pieceCount += 3;
                break;
            }
            case 7: {}
            case 8: {
                x += (this.cellSize - 8) / 2;
                y += (this.cellHeight - 8) / 2;
                graphics.fillRect(x + 3, y, 2, 8);
                graphics.fillRect(x, y + 3, 8, 2);
                graphics.fillRect(x + 1, y + 1, 6, 6);
                this.pieceCount += 3;
                break;
            }
            case 9: {}
            case 10: {
                x += (this.cellSize - 10) / 2;
                y += (this.cellHeight - 10) / 2;
                graphics.fillRect(x + 3, y, 3, 9);
                graphics.fillRect(x, y + 3, 9, 3);
                graphics.fillRect(x + 1, y + 1, 7, 7);
                this.pieceCount += 3;
                break;
            }
            case 11: {}
            case 12: {}
            case 13: {
                x += (this.cellSize - 13) / 2;
                y += (this.cellHeight - 13) / 2;
                graphics.fillArc(x, y, 13, 13, 0, 360);
                ++this.pieceCount;
                break;
            }
        }
        if (size > 13) {
            graphics.fillRect(x, y, 16, 16);
            ++this.pieceCount;
        }
    }

    /**
     * Grid modes add one column per tick and end when the last column's first cell has fully
     * emptied or filled, about columns + 16 ticks after start. Bar modes move the bars 8 pixels
     * per tick until they reach 0 or half the screen height.
     */
    public final void update() {
        if (!EffectScene.finished) {
            switch (this.mode) {
                case 0: {}
                case 1: {}
                case 2: {}
                case 3: {
                    ++this.progress;
                    if (this.fadeIn) {
                        if (this.grid[this.columns - 1][0] <= 0) {
                            EffectScene.finished = true;
                            break;
                        }
                        break;
                    }
                    else {
                        if (this.grid[this.columns - 1][0] >= this.cellSize) {
                            EffectScene.finished = true;
                            break;
                        }
                        break;
                    }
                }
                case 4: {}
                case 5: {
                    if (this.fadeIn) {
                        this.progress -= 8;
                        if (this.progress <= 0) {
                            EffectScene.finished = true;
                            break;
                        }
                        break;
                    }
                    else {
                        this.progress += 8;
                        if (this.progress >= GameCanvas.height / 2) {
                            EffectScene.finished = true;
                            break;
                        }
                        break;
                    }
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Columns below progress change by one size step on every paint, so paint drives the grid
     * animation. Columns not yet reached are drawn full when revealing and skipped when covering.
     */
    public final void paint(final Graphics graphics) {
        this.pieceCount = 0;
        graphics.setColor(0);
        switch (this.mode) {
            case 0: {}
            case 1: {}
            case 2: {}
            case 3: {
                for (int i = 0; i < this.grid.length; ++i) {
                    for (int j = 0; j < this.grid[i].length; ++j) {
                        // Sweeping from the right, column i sits at width + 16 - 16 * i, so column
                        // 0 starts one cell past the right edge.
                        int x = this.fromLeft ? (this.cellSize * i) : (GameCanvas.width + 16 - this.cellSize * i);
                        final int y = this.cellHeight * j;
                        if (this.progress > i) {
                            if (this.fadeIn) {
                                --this.grid[i][j];
                                if (this.grid[i][j] == 0) {
                                    // A cell that has just emptied is skipped, so no shape is
                                    // drawn for it.
                                    continue;
                                }
                            }
                            else {
                                ++this.grid[i][j];
                            }
                            // Each cell is drawn twice, once raised half a cell and once shifted
                            // left by a cell and a half, giving a staggered pattern that leaves no
                            // gaps.
                            this.drawPiece(graphics, x, y - this.cellSize / 2, this.grid[i][j]);
                            this.drawPiece(graphics, x - (this.cellSize + this.cellSize / 2), y, this.grid[i][j]);
                        }
                        else if (this.fadeIn) {
                            this.drawPiece(graphics, x, y - this.cellSize / 2, this.cellSize);
                            this.drawPiece(graphics, x - (this.cellSize + this.cellSize / 2), y, this.cellSize);
                        }
                    }
                }
                break;
            }
            case 4: {}
            case 5: {
                // Each bar is a solid block plus two thin stripes beyond it; e.g. with progress 40
                // the top bar fills 0 to 40, then 42 to 49 and 51 to 54, mirrored at the bottom.
                graphics.fillRect(0, 0, GameCanvas.width, this.progress);
                graphics.fillRect(0, this.progress + 2, GameCanvas.width, 7);
                graphics.fillRect(0, this.progress + 11, GameCanvas.width, 3);
                graphics.fillRect(0, GameCanvas.height - this.progress, GameCanvas.width, this.progress);
                graphics.fillRect(0, GameCanvas.height - this.progress - 9, GameCanvas.width, 7);
                graphics.fillRect(0, GameCanvas.height - this.progress - 14, GameCanvas.width, 3);
                break;
            }
        }
    }
}
