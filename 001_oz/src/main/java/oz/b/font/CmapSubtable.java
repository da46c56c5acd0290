package oz.b.font;

import app.core.BarcodeException;
import app.core.IntList;
import app.core.ShortArray;
import oz.export.stream.BaseStream;

public class CmapSubtable {
	int format;            // Format number
	int length;            // Byte length of this subtable
	int language;          // For requirements of the Macintosh platform

	// for format 4 only
	// These are the parallel arrayes that describe the segments
	// of this font.
	int segCountX2;          // 2 * segCount
	int searchRange;       // 2 * (2**floor(log2(segCount)))
	int entrySelector;     // log2(searchRange/2)
	int rangeShift;        // (2 * segCount) - searchRange

	IntList endCodes = new IntList();      // The character ends
	int reservedPad;
	IntList startCodes = new IntList();	// The first character
	ShortArray idDeltas = new ShortArray();  // Element must be signed
	IntList idRangeOffsets = new IntList();

	IntList glyphIdArray = new IntList();
	int glyphIdArrayLength;         // (length - (pos after idRangeOffset) / 2;


    CmapSubtable() {
        this.format = 0;
        this.length = 0;
        this.language = 0;
        this.segCountX2 = 0;
        this.searchRange = 0;
        this.entrySelector = 0;
        this.rangeShift = 0;
        this.reservedPad = 0;
        this.glyphIdArrayLength = 0;
    }

    void readFormat0( final BaseStream stream, final int shift ) {
        byte[] bytes = new byte[0x100];

        stream.setPosition( shift );

        this.format = stream.readUInt16BE();
        this.length = stream.readUInt16BE();
        this.language = stream.readUInt16BE();

        if (this.format != 0) {
            throw new BarcodeException("TTF_INVALID_FOMAT: CMap format" );
        }

        // Format 0 always holds exactly 256 one-byte glyph ids; a short read is rejected.
        if( stream.read(bytes, 0, 0x100) != 0x100 ) {
            throw new BarcodeException("TTF_INVALID_FOMAT: CMap format" );
        }

        this.glyphIdArrayLength = 0x100;
        this.glyphIdArray.setSize(0x100);
        for (int i=0; i<0x100; i++) {
            // The bytes are signed, so they are masked to keep ids above 127 positive.
            this.glyphIdArray.set(i, bytes[i] & 0xFF);
        }
    }

    void readFormat4( final BaseStream stream, final int shift ) {
        stream.setPosition( shift );

        this.format = stream.readUInt16BE();
        this.length = stream.readUInt16BE();
        this.language = stream.readUInt16BE();

        if (this.format != 4) {
            throw new BarcodeException("TTF_INVALID_FOMAT: CMap format" );
        }

        this.segCountX2 = stream.readUInt16BE();
        this.searchRange = stream.readUInt16BE();
        this.entrySelector = stream.readUInt16BE();
        this.rangeShift = stream.readUInt16BE();

        // The stored count is doubled, so each parallel array gets half of it; 0x0014 gives 10
        // segments.
        this.endCodes.setSize( this.segCountX2 / 2 );
        for (int i=0; i<this.endCodes.size(); i++) {
            this.endCodes.set(i, stream.readUInt16BE());
        }

        this.reservedPad = stream.readUInt16BE();
        this.startCodes.setSize( this.segCountX2 / 2 );
        for (int i=0; i<this.startCodes.size(); i++) {
            this.startCodes.set(i, stream.readUInt16BE());
        }

        this.idDeltas.setLength( this.segCountX2 / 2 );
        for (int i=0; i<this.idDeltas.length(); i++) {
            this.idDeltas.setValue(i, stream.readInt16BE());
        }

        this.idRangeOffsets.setSize( this.segCountX2 / 2 );
        for (int i=0; i<this.idRangeOffsets.size(); i++) {
            this.idRangeOffsets.set(i, stream.readUInt16BE());
        }

        // Bytes consumed so far from the subtable start, used to size the glyph id array.
        int pos = stream.getPosition() - shift;
        if( pos < 0 ) {
            throw new BarcodeException("TTF_INVALID_FOMAT" );
        }

        // this should be the number of glyph index values
        this.glyphIdArrayLength = (this.length - pos) / 2;

        // read in the values
        if( this.glyphIdArrayLength > 0 ) {
            this.glyphIdArray.setSize( this.glyphIdArrayLength );
            for ( int i=0; i<this.glyphIdArrayLength; i++ ) {
                this.glyphIdArray.set(i, stream.readUInt16BE());
            }
        } else {
            this.glyphIdArray.setSize(0);
        }
    }

	/**
	 * Now get the glyph index of a particular character.
	 */
	public int getGlyphIndex(char ch) {
		int segcount = this.segCountX2 / 2;
		int cnt;

		if (this.format == 0) {
			// Format 0 covers only codes 0 to 255, so higher characters wrap to their low byte.
			char u = (char) (ch & 0xFF);
			cnt = this.glyphIdArray.get( u );
			return cnt;
		}

		if (this.segCountX2 == 0) {
			throw new BarcodeException("TTF_INVALID_CMAP");
		}

		// End codes ascend, so this finds the first segment whose end is at or above the
		// character.
		for ( cnt=0; ( cnt < segcount ) && ( ch > this.endCodes.get(cnt) ); cnt++ ) { }

		if( cnt >= segcount ) {
			return 0;
		}

		if( this.startCodes.get( cnt ) > ch ) {
			return 0;
		}

		if( this.idRangeOffsets.elementAt( cnt ) == 0 ) {
			// Without a range offset the glyph is the character plus the delta, wrapped to 16
			// bits.
			return ( ch + this.idDeltas.get( cnt ) ) & 0xFFFF;
		}

		// idea is to go directly to the point the glyphIdArray is set for
		int pos = this.idRangeOffsets.get(cnt) / 2;

		pos += ( ch - this.startCodes.get(cnt) );
		// The offset is relative to this segment's own slot in idRangeOffsets, so the remaining
		// segments are subtracted to index glyphIdArray.
		pos -= (segcount - cnt);

		// Positions outside the array map to glyph 0 rather than throwing.
		if( pos < 0 || pos >= this.glyphIdArrayLength ) {
			return 0;
		}

		return ( this.glyphIdArray.get(pos) + this.idDeltas.getValue(cnt) ) & 0xFFFF;
	}
}
