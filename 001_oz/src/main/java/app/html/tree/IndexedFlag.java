/*
 * A mutable pair of an int index and a boolean flag, starting at 0 and false.
 */
package app.html.tree;

public class IndexedFlag {
    public int index;
    public boolean flag;
    public IndexedFlag() {
        this.flag = false;
        this.index = 0;
    }
}
