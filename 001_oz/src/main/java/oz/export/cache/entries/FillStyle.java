package oz.export.cache.entries;

import app.core.OZ;
import oz.export.stream.BaseStream;

/**
 * Writes a flags word, then colors and alpha when bit 0 is set, and pattern and size when bit 1 is
 * set.
 */
public class FillStyle {

	private int flags;
	private int color;
	private int shadowColor;
	private int alpha;
	private int size;
	private int pattern;

	public FillStyle(){
		setFlags(0);
		setColor(OZ.rgb(0xff,0xff,0xff));
		setShadowColor(OZ.rgb(0x00,0x00,0x00));
		setAlpha(0xffffffff);
	}
	
	public void write(BaseStream stream) {
		stream.writeInt32LE(flags);

		if ((flags & 0) != 0) {
			stream.writeInt32LE(0);
		}

		// bit 0: colors
		if ((flags & 1) != 0) {
			stream.writeInt32LE(color);
			stream.writeInt32LE(shadowColor);
			stream.writeInt32LEAlt(alpha);
		}

		// bit 1: pattern and size
		if ((flags & 2) != 0) {
			stream.writeByte(pattern);
			stream.writeByte(0);
			stream.writeByte(0);
			stream.writeByte(0);

			stream.writeInt16LE(size);
			// Writes 4 when bit 2 of the flags is set, otherwise 0.
			stream.writeInt32LEAlt(flags & 4);
		}

		if ((flags & 4) != 0) {}
	}

	public void setFlags(int flags){this.flags = flags;}
	public void setColor(int color) {this.color = color;}
	public void setShadowColor(int shadowColor) {this.shadowColor = shadowColor;}
	public void setAlpha(int alpha) {this.alpha = alpha;}
	public void setSize(int size) {this.size = size;}
	public void setPattern(int pattern) {this.pattern = pattern;}
}
