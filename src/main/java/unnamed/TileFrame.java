/*
 * Keeps one tile's block flag and draw layer; isPassable is true whenever the flag is nonzero.
 */
package unnamed;

public final class TileFrame 
{

    private byte blockFlag;
    byte layer;
    
    public TileFrame(int block, int layer, int data, int isBorder, int size, int[] doorInfo) 
    {
        this.blockFlag = (byte)block;
        this.layer  = (byte)layer;
    }
    
    public final boolean isPassable() 
    {
        return this.blockFlag != 0;
    }

}
