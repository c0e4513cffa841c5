/*
 * Loads a binary table resource into typed column arrays and answers lookups by a key column. load
 * reads a fixed header. It then reads one type byte and one name per column, then the cells row by
 * row. While reading, it builds a Hashtable that maps each row's key value, rendered as a string,
 * to that row's index. getRow turns one row back into strings, getColumn exposes a raw column
 * array, and clear drops the arrays. The private readers support both byte orders and a format of
 * 16-bit characters with a length prefix.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class DataTable {
	private int columnCount;	//cols
	private int rowCount;		//rows
	/**
	 * The same codes choose the array kind, so columns[j] is a byte[], short[], int[] or String[]
	 * according to columnTypes[j].
	 */
	private byte[] columnTypes;		//1:byte 2:short 3:int 4:string
	/**
	 * Keys are always Strings and numeric keys are stored in decimal, so a lookup must pass "200",
	 * not a number.
	 */
	private Hashtable keyIndex;		//key -> row
	private Object[] columns;

	/**
	 * Returns null when the resource is missing, a header check fails or a column has an unknown
	 * type. A truncated stream instead escapes as an EOFException through sneakyThrow, although
	 * the method declares no checked exception.
	 */
	public static DataTable load(String filename) {
		try {
			InputStream in;

			if ((in = filename.getClass().getResourceAsStream(filename)) == null) {
				return null;
			}

			try {
				// The magic number is read big-endian because the byte order flag comes later in
				// the header. The checks below run only after the whole fixed header has been
				// consumed.
				int magic = readUnsignedShort(in, 0);
				int version = readUnsignedByte(in);
				int flags = readUnsignedByte(in);
				// Bit 7 of flags selects the byte order (0 big-endian, 1 little-endian) and the
				// low four bits select the string encoding. For example, flags 0x81 give
				// little-endian with encoding 1.
				int byteOrder = (flags & 0x80) >> 7;
				int encoding = flags & 0xf;
				// Four header bytes are read and discarded to reach the key column field.
				readInt(in, byteOrder);
				int keyColumn = readUnsignedByte(in);
				int cols = readUnsignedByte(in);
				int rows = readUnsignedShort(in, byteOrder);
				if ((magic != 0x4442)) {
					return null;
				}
				if ((encoding != 1)) {                    //编码
					return null;
				}
				if ((version != 1)) {                   //版本
					return null;
				}
				if ((keyColumn < 0) || (keyColumn >= cols)) {
					return null;
				}
				byte[] ct = new byte[cols];
				// column names are read but not kept
				String[] names = new String[cols];
				Object[] columns = new Object[cols];
				for (int j = 0; j < cols; j++) {
					ct[j] = (byte) readUnsignedByte(in);
					names[j] = readString(in, byteOrder, encoding);
					switch (ct[j]) {
						case 1:
							columns[j] = new byte[rows];
							break;
						case 2:
							columns[j] = new short[rows];
							break;
						case 3:
							columns[j] = new int[rows];
							break;
						case 4:
							columns[j] = new String[rows];
							break;
						default:
							return null;
					}
				}
				Hashtable index = new Hashtable(rows);
				String keyValue = null;
				Integer keyRow = null;

				// Cells are stored row-major in the stream: every column of row 0, then every
				// column of row 1, so the inner loop must follow the column order of the header.
				for (int i = 0; i < rows; i++) {
					for (int j = 0; j < cols; j++) {
						Object o = columns[j];

						switch (ct[j]) {
						case 1:
							byte[] bytes = (byte[]) o;
							bytes[i] = (byte) readUnsignedByte(in);
							if (j == keyColumn) {
								// Bytes are masked to 0..255 before rendering, so a stored 0xC8
								// gives the key "200". getRow renders cells the same way, so its
								// output matches the keys.
								keyValue = "" + (bytes[i] & 0xFF);
								keyRow = new Integer(i);
							}
							break;
						case 2:
							short[] shorts = (short[]) o;
							shorts[i] = (short) readUnsignedShort(in, byteOrder);
							if (j == keyColumn) {
								keyValue = "" + (shorts[i] & 0xFFFF);
								keyRow = new Integer(i);
							}
							break;
						case 3:
							int[] ints = (int[]) o;
							ints[i] = readInt(in, byteOrder);
							if (j == keyColumn) {
								keyValue = "" + ints[i];
								keyRow = new Integer(i);
							}
							break;
						case 4:
							String[] strings = (String[]) o;
							strings[i] = readString(in, byteOrder, encoding);
							if (j == keyColumn) {
								keyValue = strings[i];
								keyRow = new Integer(i);
							}
							break;
						}
					}

					// This runs once per row, after the key column has been read. A duplicate key
					// replaces the earlier entry, so the last row with that key wins.
					index.put(keyValue, keyRow);
				}

				DataTable table = new DataTable();
				table.columnCount = cols;
				table.rowCount = rows;
				table.columnTypes = ct;
				table.keyIndex = index;
				table.columns = columns;
				return table;
			} catch (Exception e) {
				throw e;
			} finally {
				// The close also runs on the early null returns and on failures, once the stream
				// has been opened.
				in.close();
			}
		} catch (Throwable t) {
			throw DataTable.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * After clear, getRow returns null for every key because the index is empty, while getColumn
	 * fails on the null array. rowCount and columnCount keep their values.
	 */
	public final void clear() {
		columnTypes = null;
		keyIndex.clear();
		columns = null;
	}

	public final Object getColumn(int i) {
		return columns[i];
	}

	/**
	 * Returns null for an unknown key. Otherwise it returns every cell of the row as a string:
	 * numbers are in decimal, and byte and short columns are read unsigned, so a short holding -1
	 * becomes "65535".
	 */
	public final String[] getRow(String key) {
		Integer index;
		if ((index = (Integer) keyIndex.get(key)) != null) {
			int i = index;
			String[] row = new String[columnCount];

			for (int j = 0; j < columnCount; j++) {
				Object o = columns[j];
				switch (columnTypes[j]) {
				case 1:
					byte[] bytes = (byte[]) o;
					row[j] = "" + (bytes[i] & 0xFF);
					break;
				case 2:
					short[] shorts = (short[]) o;
					row[j] = "" + (shorts[i] & 0xFFFF);
					break;
				case 3:
					int[] ints = (int[]) o;
					row[j] = "" + ints[i];
					break;
				case 4:
					row[j] = ((String[]) o)[i];
					break;
				}
			}
			return row;
		}
		return null;
	}

	public final int getRowCount() {
		return rowCount;
	}

    private static int readUnsignedByte(InputStream in) throws IOException {
        int value;
        if ((value = in.read()) < 0) {
            throw new EOFException();
        }

        return value;
    }

    /**
     * byteOrder 0 reads big-endian and any other value reads little-endian, so bytes 0x12, 0x34
     * give 0x1234 or 0x3412. read returns -1 at end of stream, so OR-ing the two results is
     * negative if either byte is missing.
     */
    private static int readUnsignedShort(InputStream in, int byteOrder)
            throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        if ((ch1 | ch2) < 0)
            throw new EOFException();
        if (byteOrder == 0)
            return ((ch1 & 0xFF) << 8) | (ch2 & 0xFF);
        else
            return (ch1 & 0xFF) | ((ch2 & 0xFF) << 8);
    }

    private static int readInt(InputStream in, int byteOrder) throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        if (byteOrder == 0)
            return ((ch1 & 0xFF) << 24) | ((ch2 & 0xFF) << 16) |
                    ((ch3 & 0xFF) << 8) | (ch4 & 0xFF);
        else
            return (ch1 & 0xFF) | ((ch2 & 0xFF) << 8) | ((ch3 & 0xFF) << 16) |
                    ((ch4 & 0xFF) << 24);
    }

    /**
     * The length prefix counts bytes, so it is halved to get the number of 16-bit characters; a
     * prefix of 6 yields three characters.
     */
    private static String readString(InputStream in, int byteOrder, int encoding)
            throws IOException {
        if (encoding == 1) {
            int len = readUnsignedShort(in, byteOrder) / 2;
            char[] sc = new char[len];

            for (int j = 0; j < len; j++) {
                sc[j] = (char) readUnsignedShort(in, byteOrder);
            }

            return new String(sc);
        } else {
            throw new IllegalArgumentException();
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged, checked
        // or not. The declared return type lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
