/*
 * Loads a binary resource that maps chars to codes and codes to names, and keeps it as a lazily
 * created singleton. read checks a two-byte magic, then reads the constant entries, the name
 * mappings and a gzip-compressed table of per-char bit flags, in that order, and build then
 * derives the lookup arrays. In the flags, bit j of a char's word means the char is covered by
 * entries[j], whose code is codes[j]. nameOfChar and nameOfAt do not use this table; they ask
 * FontFallback which registered font can display the char.
 */
package oz.b.font;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import common.io.codec.Gzip;
import app.core.BarcodeException;
import app.core.IntHashMap;
import app.core.OZ;
import app.core.ObjectList;
import oz.export.stream.BaseStream;

/**
 * codepage map
 *
 */
public class Codepage {

	//-----------------------------------------------------------
	// ctor
	//-----------------------------------------------------------

	/** ctor */
	protected Codepage() {

	}

	//-----------------------------------------------------------
	// implementation
	//-----------------------------------------------------------

	/**
	 * build lookup tables
	 */
	protected void build() {
		// codes[i] receives entry i's code, and names[i] receives the text of the mapping whose
		// code is that same code.
		this.codes = new int[this.entries.size()];
		OZ.fill(this.codes, 0);
		this.names = new String[this.entries.size()];
		OZ.fill( this.names,null );
		this.bitmaps.clear();

		int n1 = 0;
		for(int i=0; i<this.entries.size(); i++) {
			final int index = ((ConstantEntry)this.entries.get(i)).index;
			this.bitmaps.put(index,i);
			this.codes[i] = index;
			if(n1 < index) {
				n1 = index;
			}
		}

		// Sized by the largest code so that every entry's code is a valid slot; -1 marks codes
		// with no entry. Example: entries with codes 3 and 7 give length 8, slot 3 holds 0, slot 7
		// holds 1, and every other slot holds -1.
		this.indexByCode = new int[n1 + 1];

		OZ.fill(this.indexByCode, -1);

		for(int i=0; i<this.entries.size(); i++) {
			this.indexByCode[((ConstantEntry)this.entries.get(i)).index] = i;
		}

		for(int i=0; i<this.mappings.size(); i++) {
			final PrefixedString ns = (PrefixedString)this.mappings.get(i);
			// A mapping's code is translated to its entry slot; a code with no entry yields -1,
			// which makes this assignment throw.
			this.names[this.indexByCode[ns.code]] = ns.text;
		}
	}

	/**
	 * resolve code
	 * @param ch char
	 * @param qualifier index
	 * @return code
	 */
	public int resolveCode( final char ch, final int qualifier ) {
		// flags has 0x10000 words, one for every char value, so any char is a valid index.
		int bits = this.flags[ch];
        if(qualifier < this.indexByCode.length) {
            int n = this.indexByCode[qualifier];

            // The requested qualifier wins if it has an entry and the char's bit for that entry is
            // set.
            if (n > -1 && (bits & (1 << n)) != 0) {
                return qualifier;
            }
        }
		// Otherwise the code of the lowest set bit is returned. Example: bits 0b0100 returns
		// codes[2]; if no bit is set the result is -1. After 32 shifts bit becomes 0, so later
		// entries never match here.
		int bit = 1;
		for(int j=0; j<this.codes.length; j++) {
			if((bits & bit) != 0) {
				return this.codes[j];
			}
			bit = bit << 1;
		}
		return -1;
	}

	/**
	 * resolve name
	 * @param i char
	 * @return name
	 */
	public String nameOfChar( final char i ) {
        final FontFallback fb = FontFallback.getInstance();
        return fb.fontNameAt(fb.indexForChar(i));
	}

    /**
     * get name at index
     * @param text char
     * @param start index
     * @param limit limit
     * @return name
     */
    public String nameOfAt(final char[] text, int start, int limit) {
        final FontFallback fb = FontFallback.getInstance();
        final int n = fb.indexForChar(text[start]);
        // Index 1 means no registered font can display this single char, which is the case for a
        // lone surrogate; the pair is then combined and looked up by supplementary code point.
        if (n == 1 && start + 1 < limit) {
            final int codePoint = OZ.toCodePoint( text[start], text[start+1]);
            if (codePoint >= 0x10000) {
                return fb.fontNameForCodepoint(codePoint);
            }
        }
        return fb.fontNameAt(n);
    }

	/**
	 * name for codepoint
	 * @param code codepoint
	 * @return name
	 */
	public String nameOfCodepoint( final int code ) {
		String name = null;
        // Codes beyond the table, codes with no entry, and entries with no name all end up
        // returning "" rather than null.
        if(code < this.indexByCode.length) {
            final int n = this.indexByCode[code];
            if (n > -1)
                name = this.names[n];
        }
		if(name==null) {
			return "";
		}
		return name;
	}

	//-----------------------------------------------------------
	// internals
	//-----------------------------------------------------------

	protected static final byte[] MAGIC = {
		-88, 106
	};

	/**
	 * check magic
	 * @param reader reader
	 * @return true if valid
	 */
	protected static boolean checkMagic( final BaseStream reader ) {
		// Consumes the first two bytes of the stream and compares them with MAGIC.
		final byte[] checkMagic = new byte[2];
		reader.read(checkMagic,0,2);
		return OZ.compareBytes(Codepage.MAGIC, checkMagic, 2) == 0;
	}

	/**
	 * load constants
	 * @param reader reader
	 */
	protected void readConstants( final BaseStream reader ) {
		this.entries.clear();
		// The count is a big-endian 16-bit prefix; the list is sized first and its slots are then
		// filled in place.
		this.entries.setSize(reader.readInt16BE());
		for(int i=0; i<this.entries.size(); i++) {
			final ConstantEntry entry = ConstantEntry.read(reader);
			if(entry != null ) {
				this.entries.set( i, entry );
			}
		}
	}

	/**
	 * read mappings
	 * @param reader reader
	 */
	protected void readMappings( final BaseStream reader ) {
		this.mappings.clear();
		// Same layout as the constants: a 16-bit count, then that many headers.
		this.mappings.setSize( reader.readInt16BE() );
		for(int i=0; i<this.mappings.size(); i++) {
			final PrefixedString nameInfo = PrefixedString.readHeader(reader);
			if(nameInfo != null) {
				this.mappings.set(i, nameInfo);
			}
		}
	}

	/**
	 * read compressed flags
	 * @param reader reader
	 */
	public void readFlags( final BaseStream reader ) {
		// A 32-bit length prefix gives the size of the compressed block that follows.
		final byte[] flagData = new byte[reader.readInt32BE()];
		reader.read(flagData, 0, flagData.length);
		final byte[] inflated = Gzip.decompress(flagData);
		final ByteBuffer buf = ByteBuffer.wrap(inflated).order(ByteOrder.BIG_ENDIAN);
		// The inflated data is read as 65536 big-endian ints, so it must hold at least 262144
		// bytes or getInt throws.
		for(int i=0; i<this.flags.length; i++) {
			this.flags[i] = buf.getInt(i * 4);
		}
	}

	/**
	 * read data
	 * @param reader reader
	 */
	public void read( final BaseStream reader ) {
		// The order matters: build reads entries and mappings, so both must be loaded before it
		// runs.
		if(!Codepage.checkMagic(reader)) {
			throw new BarcodeException("Invalid codepage map magic");
		}
		this.readConstants( reader );
		this.readMappings( reader );
		this.readFlags(reader);
		this.build();
	}

	//-----------------------------------------------------------
	// instance data
	//-----------------------------------------------------------

	private int[] indexByCode ;
	private int[] codes;
	private String[] names;
	private ObjectList entries = new ObjectList(ConstantEntry.class);
	private ObjectList mappings = new ObjectList(PrefixedString.class);
	private final IntHashMap bitmaps = new IntHashMap();
	/**
	 * One word of entry bits for each of the 65536 char values, filled by readFlags.
	 */
	public int[] flags = new int[0x10000];

	//-----------------------------------------------------------
	// static
	//-----------------------------------------------------------

	private static Codepage instance = null;

	/**
	 * get codepage
	 * @return codepage
	 */
	public synchronized static Codepage getInstance() {
		if(Codepage.instance == null) {
			Codepage.instance = Codepage.load();
		}
		return Codepage.instance;
	}

	/**
	 * load codepage
	 * @return codepage, or null if it cannot be read
	 */
	static public Codepage load() {
		Codepage result = null;
		// Any failure, including a missing resource or a bad magic, makes the result null;
		// getInstance then tries loading again on its next call, because instance stays null.
		try {
            final BaseStream reader = OZ.loadResource("oz/util/font/codepage.cpmap");
            result = new Codepage();
            result.read(reader);
            reader.dispose();
		}
		catch(final Throwable t) {
			result = null;
		}
		return result;
	}
}
