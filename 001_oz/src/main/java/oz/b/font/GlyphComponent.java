/*
 * Parses one composite-glyph component record and applies its linear transform. The constructor
 * consumes, in order, 16-bit flags, a 16-bit glyph id, two arguments and zero to four scale
 * values, leaving the reader at the next record; CompositeGlyphs reads these back to back and sets
 * the offsets later during layout.
 */
package oz.b.font;

import oz.export.stream.BaseStream;

public class GlyphComponent {
	private final short flags;
	private final int glyphId;
	private double scaleX;
	private double scaleY;
	private double skewX, skewY;
	
	public GlyphComponent(BaseStream reader) {
		this.flags = reader.readInt16BE();
		this.glyphId = reader.readUInt16BE();

		// Arguments are 16-bit words or signed bytes by ARGS_ARE_WORDS; when ARGS_ARE_XY is clear
		// they are still read, keeping the stream aligned, but argX and argY become 0.
		if ((flags & ARGS_ARE_WORDS) != 0) {
			if ((flags & ARGS_ARE_XY) != 0) {
				argX = reader.readInt16BE();
				argY = reader.readInt16BE();
			} else {
				reader.readInt16BE();
				reader.readInt16BE();
				argX = 0;
				argY = 0;
			}
		} else { 
			if ((flags & ARGS_ARE_XY) != 0) {
				argX = reader.readSignedByte();
				argY = reader.readSignedByte();
			} else {
				reader.readSignedByte();
				reader.readSignedByte();
				argX = 0;
				argY = 0;
			}
		}

		skewX = skewY = 0;
		// Scale values are 2.14 fixed point, so dividing by 0x4000 maps 0x4000 to 1.0 and 0x2000
		// to 0.5; the first matching flag wins.
		if ((flags & SCALE_XY) != 0) {
			scaleX = scaleY = (double)reader.readInt16BE() / 0x4000;
		} else if ((flags & SCALE_X) != 0) {
			scaleX = (double)reader.readInt16BE() / 0x4000;
			scaleY = (double)reader.readInt16BE() / 0x4000;
		} else if ((flags & TWO_BY_TWO) != 0) {
			scaleX = (double)reader.readInt16BE() / 0x4000;
			skewX = (double)reader.readInt16BE() / 0x4000;
			skewY = (double)reader.readInt16BE() / 0x4000;
			scaleY = (double)reader.readInt16BE() / 0x4000;
		} else {
			scaleX = scaleY = 1;
		}	 
	}
	
	private int argX;
	private int argY;
	private int offsetX;
	private int offsetY;
	public void setOffsetX(int value) { this.offsetX = value; }
	public int getOffsetX() { return this.offsetX; }
	public void setOffsetY(int value) { this.offsetY = value; }
	public int getOffsetY() { return this.offsetY; }


	public short getFlags() {
		return flags;
	}
	
	public int getGlyphId() {
		return glyphId;
	}
	
	public int getArgX() {
		return argX;
	}
	
	public int getArgY() {
		return argY;
	}
	
	public int transformX(int xIn, int yIn) {
		return Math.round((float)(xIn * scaleX + yIn * skewY));
	}
	
	public int transformY(int xIn, int yIn) {
		return Math.round((float)(xIn * skewX + yIn * scaleY));
	}
	
	public static final int ARGS_ARE_XY = 0x0002;
	public static final int SCALE_XY = 0x0008;
	public static final int MORE_COMPONENTS = 0x0020;
	public static final int SCALE_X = 0x0040;
	public static final int TWO_BY_TWO = 0x0080;
	public static final int ARGS_ARE_WORDS = 0x0001;

}
