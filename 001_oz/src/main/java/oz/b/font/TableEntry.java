/*
 * Plain pair of an index and a short flags value, both starting at 0.
 */
package oz.b.font;

public class TableEntry {
	public int index;
	public short flags;
	public TableEntry( ) {
		this.index = 0;
		this.flags = 0;
	}

}
