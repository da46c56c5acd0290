package oz.b.font;

import oz.export.stream.BaseStream;

/**
 * Memory representation of a simple (ie not composite) TrueType glyph. 
 * Glyphs data are include pairs of ( x, y ) coordinates of each consecutive 
 *  point in the glyph. Some points are part of the bitmap outline, others may 
 *  be phantom points that are not drawn, but may be relevant to drawing.
 */
public class GlyphData implements CharMap {

	/**
	 * last point index of each contour
	 */
	private int[] endPoints;

	/** 
	 * list of byte flags that describe the point.
	 */
	private byte[] flags;

	/** 
	 * list of x coordinate based on flags. 
	 */
	private int[] xCoords;

	/** 
	 * list of y coordinate based on flags. 
	 */
	private int[] yCoords;

	/** 
	 * number of points in this glyph. 
	 */
	private int pointCount;

	/** 
	 * number of contours in this glyph. 
	 */
	private int contourCount;

	/**
	 * Constructs a new glyph, reads from specified stream.
	 * @param ncontours number of contours.
	 * @param stream stream to read the glyph from.
	 * @param lastXCoord last x coordinate.
	 */
	public GlyphData(int ncontours, BaseStream stream, short lastXCoord) {
		// A count of zero leaves endPoints, flags and both coordinate arrays null, so the
		// accessors other than size and count throw for this glyph.
		this.contourCount = ncontours;
		// no contours: empty glyph (like space)
		if (ncontours == 0) {
			this.pointCount = 0;
			return;
		}

		this.endPoints = new int[ ncontours ];
		for (int i=0; i < ncontours; i++) {
			this.endPoints[i] = stream.readUInt16BE();
		}
		// End points are ascending, so the last contour's end index is the highest point index;
		// pointCount is that index plus one.
		int lastpt = this.endPoints[ncontours-1];

		// not sure, but seems to correspond to a undrawable char (like CR?)
		if (ncontours == 1 && lastpt == 0xFFFF) {
			this.pointCount = 0;
			return;
		}

		// For example an end index of 11 gives 12 points, and so 12 flags and 12 coordinates of
		// each axis.
		this.pointCount = lastpt + 1;
		int insnum = stream.readUInt16BE();

		// skip instructions
		stream.setPosition( stream.getPosition() + insnum );

		// glyph-related constants, as transcribed from TT tech ref manual
		final int X_SHORT_VECTOR   = 1 << 1;
		final int Y_SHORT_VECTOR   = 1 << 2;
		final int REPEAT_FLAGS     = 1 << 3;
		final int X_IS_SAME        = 1 << 4;
		final int Y_IS_SAME        = 1 << 5;

		// read flags array
		this.flags = new byte[this.pointCount];
		// The flags array is compressed, so the loop index can advance by more than one per byte
		// read.
		for (int i=0; i < pointCount; i++) {
			this.flags[i] = stream.readSignedByte();

			// if repeat bit is on, next byte is # times to repeat flags
			if ( (this.flags[i] & REPEAT_FLAGS) != 0 ) {
				// The repeat count is unsigned and is clamped to the points left, so a bad count
				// can never write past the array.
				int repeat = stream.readSignedByte() & 0xff;
				if ( repeat > this.pointCount - 1 - i ) {
					repeat = this.pointCount - 1 - i;
				}

				for (int j=1; j <= repeat; j++) {
					this.flags[i+j] = this.flags[i];
				}
				// With the loop's own increment this moves i past the copied flags; a repeat of 3
				// at i=2 continues at i=6.
				i += repeat;  // skip the entries we just filled in
			}
		}

		// read xcoords
		this.xCoords = new int [ pointCount ];
		// X deltas accumulate from the supplied starting value, while Y below always starts at
		// zero.
		int lastx = lastXCoord;
		for (int i=0; i < this.pointCount; i++) {
			// With the same bit set and no short bit, no bytes are read and the point keeps the
			// previous x.
			if ( ( this.flags[i] & X_IS_SAME ) != 0 ) {
				if ( ( this.flags[i] & X_SHORT_VECTOR ) != 0 ) {
					// With the short bit set, the same bit is the sign: set adds the unsigned
					// byte, clear subtracts it.
					lastx +=  stream.readSignedByte() & 0xff;
				}
			} else {
				if ( ( this.flags[i] & X_SHORT_VECTOR ) != 0 ) {
					lastx -=  stream.readSignedByte() & 0xff;
				} else {
					// A long delta is a signed 16-bit value added to the running x.
					lastx +=  stream.readInt16BE();
				}
			}
			this.xCoords[i] = lastx;
		}

		// read ycoords
		this.yCoords = new int [ pointCount ];
		// Y is decoded with the same rules as X, reading the bytes that follow all X deltas.
		int lasty = 0;
		for (int i=0; i < this.pointCount; i++) {
			if ((this.flags[i] & Y_IS_SAME) != 0) {
				if ((this.flags[i] & Y_SHORT_VECTOR) != 0) {
					lasty +=  stream.readSignedByte() & 0xff;
				}
			} else {
				if ((this.flags[i] & Y_SHORT_VECTOR) != 0) {
					lasty -=  stream.readSignedByte() & 0xff;
				} else {
					lasty +=  stream.readInt16BE();
				}
			}
			this.yCoords[i] = lasty;
		}
	}

	/*
	 * Nothing to clear
	 */
	@Override
	public void clear() {
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int size() {
		return this.contourCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int glyphFor(int code) {
		// Here the argument is a contour index and the result is that contour's last point index.
		return this.endPoints[code];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte byteAt(int index) {
		return this.flags[index];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int indexOf(int code) {
		// Returns the absolute x coordinate of the point at this index.
		return this.xCoords[code];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int lookup(int glyph) {
		// Returns the absolute y coordinate of the point at this index.
		return this.yCoords[glyph];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int count() {
		return this.pointCount;
	}
}
