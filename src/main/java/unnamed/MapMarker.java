/*
 * Holds an index and a name; the constructor takes a context it does not read.
 */
package unnamed;

public final class MapMarker
{
    public int index;
    public String name;

    public MapMarker(final Context context) {
    }
}
