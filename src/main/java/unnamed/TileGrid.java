/*
 * Holds a grid of 16-bit cell values, together with a cell size in pixels and a width and height
 * in cells. read parses four little-endian shorts for those sizes, then width × height cell values
 * row by row. getCell indexes the cells as y * width + x.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class TileGrid {
	int cellWidth,	//cellW
		cellHeight,	//cellH
		width,		//w
		height;		//h
	private short[] cells;

	private TileGrid(int cellW, int cellH, int w, int h, short[] cells) {
        cellWidth = cellW;
        cellHeight = cellH;
        width = w;
        height = h;
		this.cells = cells;
	}

	/**
	 * Returns null for a null stream or a read failure; the stream is not closed here, so the
	 * caller keeps ownership of it.
	 */
	public static TileGrid read(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			int cellW = GameUtils.readUnsignedShort(in, 1);
			int cellH = GameUtils.readUnsignedShort(in, 1);
	    	int w = GameUtils.readUnsignedShort(in, 1);
	    	int h = GameUtils.readUnsignedShort(in, 1);
	        int size = w * h;
	        short[] cells = new short[size];
	        for (int i = 0; i < size; i++) {
	            cells[i] = (short) GameUtils.readUnsignedShort(in, 1);
	        }
			return new TileGrid(cellW, cellH, w, h, cells);
	    } catch (IOException ex) {
	    	ex.printStackTrace();
	    }
		return null;
	}

	public final int getCell(int x, int y) {
		if (x < 0 || x >= width || y < 0 || y >= height) {
			throw new IndexOutOfBoundsException();
		}
		// A cell read as a value above 32767 was stored as a negative short and comes back
		// negative here.
		return cells[y * width + x];
	}

}
