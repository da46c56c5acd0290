package oz.b.font;

import oz.client.Rect;

/**
 * header
 */
public class Header {

	public Header() {
		this.fontBounds = new Rect();
		this.styleFlags = 0;
		// Defaults to 1000, and the other fields to zero.
		this.defaultWidth = 1000;
		this.ascender = 0;
		this.descender = 0;
	}

	protected Rect fontBounds;
	// An int: the bold flag is 0x40000, beyond a short.
	protected int styleFlags;
	protected short defaultWidth;
	protected short ascender;
	protected int descender;
}
