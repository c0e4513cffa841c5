/*
 * Keeps the game's condition records in static arrays shared across the program: 200 box bytes,
 * 200 label shorts and 50 save-label shorts. Script actors reach them through onEvent, which reads
 * its arguments from the source actor in a fixed order and hands read results back through
 * setResult. An index past the end only shows a tip; nothing is written.
 */
package unnamed;

//游戏状态仓库 各种执行条件的记录
public final class LabelStore implements Listener {
    public static byte[] boxes = new byte[200];
    public static short[] labels = new short[200];
    public static short[] saveLabels = new short[50];

    /**
     * Only boxes and labels are replaced with zeroed arrays; saveLabels keeps its contents across
     * a reset.
     */
    public static void reset() {
        boxes = new byte[200];
        labels = new short[200];
    }

    //获得第label个label
    private static int getLabel(int label) {
        // An index past the end shows a tip and yields -1, while getBoxLabel yields 0 for the same
        // case.
        if (label >= labels.length) {
            GameCanvas.showTip("getLabel wrong:" + label + " >=" + labels.length);
            return -1;
        }
        return labels[label];
    }

    public static int getSaveLabel(int label) {
        if (label >= saveLabels.length) {
            GameCanvas.showTip("getSaveLabel wrong:" + label + " >=" + saveLabels.length);
            return -1;
        }
        return saveLabels[label];
    }

    //获得第label个box的值
    public static int getBoxLabel(int label) {
        if (label >= boxes.length) {
            GameCanvas.showTip("getBoxLabel wrong:" + label + " >=" + boxes.length);
            return 0;
        }
        return boxes[label];
    }

    //打开第label个box
    public static void openBox(int label, int key) {
        if (label >= boxes.length) {
            GameCanvas.showTip("openBox wrong:" + label + " >=" + boxes.length);
            return;
        }
        // The key is truncated to a byte, so 300 is stored as 44.
        boxes[label] = (byte) key;
    }

    public final void onEvent(Actor source, String event) {
        if (event.equals("getBoxLabel")) {
            int label = source.readInt();
            source.setResult(getBoxLabel(label));
        } else if (event.equals("getLabel")) {
            int label = source.readInt();
            source.setResult(getLabel(label));
            System.out.println(label + " getLabel  " + getLabel(label));
        } else if (event.equals("setLabel")) {
            // The value comes first in the stream and the index second, so the actor must push
            // them in that order.
            int value = source.readInt();
            int label = source.readInt();
            if (label < labels.length) {
                labels[label] = (short) value;
            } else {
                GameCanvas.showTip("setLabel wrong:" + label + " >=" + labels.length);
            }
        } else if (event.equals("getSaveLabel")) {
            int label = source.readInt();
            source.setResult(getSaveLabel(label));
        } else if (event.equals("setSaveLabel")) {
            // Here the first int read is the stored value and the second is the slot index,
            // whatever the variable names say.
            int label = source.readInt();
            int value = source.readInt();
            if (value >= saveLabels.length) {
                GameCanvas.showTip("setSaveLabel wrong:" + value + " >=" + saveLabels.length);
            } else {
                saveLabels[value] = (short) label;
            }
            // The record is saved even when the index was rejected and nothing changed.
            GameScreen.saveBuyRecord();
        } else if (event.equals("setBoxLabel")) {
            int value = source.readInt();
            int label = source.readInt();
            openBox(label, value);
        }
    }

}
