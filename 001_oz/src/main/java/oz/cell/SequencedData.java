/*
 * Pairs an object list with a uid; a uid below 1 is replaced by the next value of a shared static
 * counter, which starts at 1.
 */
package oz.cell;

import app.core.ObjectList;

public class SequencedData {
    public ObjectList data;
    public int uid;
    private static int lastUid;

    public SequencedData(final int uid, final ObjectList data) {
        this.data = data;
        if (uid < 1) {
            this.uid = ++SequencedData.lastUid;
        }
        else {
            this.uid = uid;
        }
    }

    static {
        SequencedData.lastUid = 0;
    }
}
