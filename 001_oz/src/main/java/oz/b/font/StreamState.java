/*
 * Bundles a read offset starting at 0 with a freshly created int list and byte array.
 */
package oz.b.font;

import app.core.IntList;
import app.core.OZByteArray;

public class StreamState {
    public int offset;
    public IntList buffer;
	public OZByteArray byteBuffer;
    public StreamState() {
        this.offset = 0;
        this.buffer = new IntList();
        this.byteBuffer = new OZByteArray();
    }
}
