package oz.b.font;

import oz.client.Rect;

/**
 * header
 */
public class Header {

	public Header() {
		this.bounds = new Rect();
		this.flags = 0;
		// Defaults to 1000, and the other fields to zero.
		this.limit = 1000;
		this.mode = 0;
		this.handle = 0;
	}

	protected Rect bounds;
	protected short flags;
	protected short limit;
	protected short mode;
	protected int handle;
}
