/*
 * Parses a count-prefixed list of records from a stream into objects holding a position offset and
 * a resource path prefixed with TileMap2.currentPath.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceEntry {
    public short offsetX;
    public short offsetY;
    public String path;

    /**
     * x and y arrive as unsigned 16-bit values, so the short cast turns values above 32767
     * negative, e.g. 40000 becomes -25536.
     */
    private ResourceEntry(int id, int x, int y, String resPath) {
        offsetX = (short) x;
        offsetY = (short) y;
        path = resPath;
    }

    public static ResourceEntry[] readEntries(InputStream in) {
        // A null stream yields null rather than an empty array, and an IOException part way
        // through also yields null, dropping any entries already read.
        if (in == null) return null;
        else {
            try {
                int count;
                ResourceEntry[] entries = new ResourceEntry[count = GameUtils.readUnsignedShort(in, 1)];
                for (int i = 0; i < count; i++) {
                    int id = GameUtils.readUnsignedShort(in, 1);
                    int x = GameUtils.readUnsignedShort(in, 1);
                    int y = GameUtils.readUnsignedShort(in, 1);
                    String path = GameUtils.readString(in, 0);
                    path = TileMap2.currentPath + path;
                    entries[i] = new ResourceEntry(id, x, y, path);
                }
                return entries;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return null;
            }
        }
    }
}
