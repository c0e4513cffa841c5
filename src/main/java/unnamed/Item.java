package unnamed;

public final class Item extends MotionController {
    public static String spritePaths[] = new String[]{"/box.sprite", "/box.sprite", "/gc.sprite", "/kdw.sprite", "/mtong.sprite"};
    public static String pngPaths[] = new String[]{"/box.png", "/box.png", "/gc.png", "/kdw.png", "/mtong.png"};

    public static byte BOX_TYPE = 2, GC_TYPE = 3, KDW_TYPE = 4, MTONG_TYPE = 5;
    public static byte SPECIAL_TYPE = 6, EXTRA_TYPE = 7;

    public byte[] payload;
    public short[] values;
    public short count;
    public byte objType;
    public String label = "";
    // Saved with the map's items: a dead item is written as the flag alone and not rebuilt on load.
    public boolean dead;

    public Item(GameScreen root, int id) {
        super(root);
        typeId = (short) id;
        kind = 2;
    } //Item

}
