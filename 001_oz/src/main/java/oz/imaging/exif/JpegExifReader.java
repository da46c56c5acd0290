/*
 * Walks the marker sections of a JPEG held in a byte array until it reaches an APP1 section tagged
 * Exif, then parses that section's byte-order header and image file directories into an
 * ExifMetadata, chiefly the orientation tag. Section bytes are copied one per char into
 * StringBuffers, and every multi-byte read goes through the endian helpers, which depend on the
 * bigEndian flag that readExif sets from the header. readDirectory follows linked and nested
 * directories recursively, bounded by the shared directoryCount. A failure returns false and
 * leaves text in errorMessage. sectionCount is reset only by the constructor, so every readJpeg
 * call appends to the same section slots.
 */
package oz.imaging.exif;

//////////////////////////////////////////////////////////////////////////////
// Class JpegExifReader - JPEG and embedded Exif data scan
// A class to read and parse the header of a JPEG image file to extract
// the Exif header data, such as the orientation of the image.
//
// Note: no attempt is made to validate the file, only to follow its
//       structure.
//////////////////////////////////////////////////////////////////////////////

import oz.util.exif.ExifMetadata;

public class JpegExifReader 
{
    // constants
    private static final int MAX_SECTIONS = 20;
    /**
     * Caps the total number of directories entered in one readExif call, because directoryCount
     * only goes up while recursing, and this also stops looping links.
     */
    private static final int MAX_DIRECTORIES = 32;

    // public data
    public ExifMetadata metadata = null;
    /**
     * Set whenever a read step fails; an out-of-range orientation also sets it even though parsing
     * then succeeds.
     */
    public String errorMessage = "";

    // protected data
    protected int exifStart;
    protected int directoryCount;
    protected boolean bigEndian = false;
    
    protected JpegSection [] sections;
    protected int sectionCount = 0;
    /**
     * True when the constructor created the metadata itself, false when the caller supplied it.
     */
    protected boolean ownsMetadata;

    // Byte sizes of the Exif format codes, indexed by format code.
    private static final int []
    formatSizes = {0,1,1,2,4,8,1,1,2,4,8,4,8 };

    ////////////////////////////////////////////////////////////////////////////
    //
    // Returns true only for the values 5 to 8
    //
    ////////////////////////////////////////////////////////////////////////////
    public static boolean isMarkerKind(int marker)
    {
	switch(marker)
	    {
	    case 0:
	    case 1:
	    case 2:
	    case 3:
	    case 4:
		return false;
	    case 5:
	    case 6:
	    case 7:
	    case 8:
		return true;
	    default:
		return false;
	    }
    }

    public JpegExifReader()
		{
		this(null);
		}
    
    /**
     * A null argument makes the reader create its own metadata. All section slots are allocated up
     * front, so sectionCount indexes into a fixed array of MAX_SECTIONS entries.
     */
    public JpegExifReader(ExifMetadata metadata)
	{
	if (metadata != null)
		{
		this.metadata = metadata;
		ownsMetadata = false;
		}
	else
		{
		this.metadata = new ExifMetadata();
		ownsMetadata = true;
		}
	errorMessage = "";
	exifStart = 0;
	bigEndian = false;
	sectionCount = 0;
	sections = new JpegSection[MAX_SECTIONS];
	for (int indx = 0; indx < MAX_SECTIONS; indx++)
		sections[indx] = new JpegSection();
	}
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Scans the JPEG sections until the Exif APP1 section has been read
    //
    ////////////////////////////////////////////////////////////////////////////
    public boolean readJpeg(byte []fileBytes)
		{
		int filePos = 0;
		// The file must start with the bytes FF D8; otherwise false is returned and errorMessage
		// is left unchanged. The increments inside the test leave filePos at 2.
		if (fileBytes.length >= 2 && (fileBytes[filePos++] & 0xFF) == 0xFF && (fileBytes[filePos++] & 0xFF) == 0xD8)
		    {
		    while (true)
		        {
		        StringBuffer stringBuf;
			int length;
			char marker = 0, x0, x1;
			int pad;

			if (filePos >= fileBytes.length)
			    {
			    errorMessage = "Premature end of file?";
			    return false;
			    }
			if (sectionCount >= MAX_SECTIONS)
			    {
			    errorMessage = "Too many sections in jpg file";
			    return false;
			    }
			// Leading FF bytes are skipped as fill, and the first byte other than FF becomes the
			// marker. For FF E1 the loop skips one FF and stops on E1, while a seventh FF in a row
			// fails.
			for (pad = 0; pad < 7; pad++)
			    {
			    if (filePos >= fileBytes.length)
			        {
			        errorMessage = "Premature end of file?";
			        return false;
			        }
			    marker = (char)(fileBytes[filePos++] & 0xFF);
			    if (marker != 0xFF)
				break;
			    if (pad >= 6)
			        {
			        errorMessage = "too many padding unsigned chars";
			        return false;
			        }
			    }

			if (marker == 0xFF)
			    {
			    // 0xff is legal padding, but if we get that many, something's wrong.
			    errorMessage = "too many padding unsigned chars!";
			    return false;
			    }

			sections[sectionCount].marker = marker;

			// Read the length of the section.
			if (filePos + 2 > fileBytes.length)
			    {
			    errorMessage = "Premature end of file?";
			    return false;
			    }
			x0 = (char)(fileBytes[filePos++] & 0xFF);
			x1 = (char)(fileBytes[filePos++] & 0xFF);
			// The big-endian length counts its own two bytes: 00 10 gives 16, so 14 payload bytes
			// follow.
			length = (x0 << 8) | x1;

			if (length < 2)
			    {
			    errorMessage = "invalid marker";
			    return false;
			    }
			// Rejects a section whose payload would run past the end of the array before anything
			// is copied.
			if (length - 2 > fileBytes.length - filePos)
			    {
			    errorMessage = "Premature end of file?";
			    return false;
			    }
			sections[sectionCount].length = length;

			// Allocate memory for this section
			stringBuf = new StringBuffer(length);
			// The buffer keeps the two length bytes at index 0 and 1, so the payload, including
			// the Exif tag of an APP1 section, starts at index 2.
			stringBuf.setLength(length);
			sections[sectionCount].data = stringBuf;
			// Store first two pre-read bytes
			stringBuf.setCharAt(0, x0);
			stringBuf.setCharAt(1, x1);
			// Read the rest of the section
			for (int i = 0; i < length - 2; i++)
			    {
			    stringBuf.setCharAt(i + 2, (char)(fileBytes[i + filePos] & 0xFF));
			    }
			filePos += length - 2;
			sectionCount += 1;

			switch (marker)
			    { 
			    case 0xE1: // APP1
			        // An Exif APP1 ends the scan with true whatever readExif returns; that result
			        // goes into hasExif instead.
			        if (length >= 2 + 4 && "Exif".equals(stringBuf.substring(2, 2 + 4)))
			            {
					metadata.hasExif = readExif(stringBuf, 2, length);
					return true; // Process no further sections
			            }
				// An APP1 without the Exif tag also ends the scan, but with false, and its slot is
				// freed.
				sectionCount -= 1; // Throw away other than Exif header
				sections[sectionCount].data = null;
				return false;

			    case 0xE0: // APP0
				// APP0 sections are dropped so the next section reuses their slot, while other
				// sections stay counted toward MAX_SECTIONS.
				sectionCount -= 1;
				sections[sectionCount].data = null;
				break;

			    default: // Non-descript headers
				break;
			    }
		        }		
		    }
		return false;
		}

    ////////////////////////////////////////////////////////////////////////////
    //
    // Special version: grab quick exif header from within memory buffer
    //
    ////////////////////////////////////////////////////////////////////////////
	protected boolean readExif(StringBuffer from, int startpos, int len)
	    {
	    metadata.valid = false;
	    metadata.make = "";
	    exifStart = 0;
	    
	    int dirStart;
	    // Needs at least 16 chars from startpos: 6 for the Exif tag, 2 for the byte order, 2 for
	    // the 42 check, 4 for the first offset and 2 for the first directory's entry count.
	    if (from.length() < startpos + 16)
		{ errorMessage = "Incorrect Exif header"; return false; }
	    if (!"Exif\0\0".equals(from.substring(startpos + 0, startpos + 0 + 6)))
		{ errorMessage = "Incorrect Exif header"; return false; }
	    // II selects little-endian reads and MM big-endian reads for every later helper call.
	    if ("II".equals(from.substring(startpos + 6, (startpos + 6) + 2))) // Exif section in Intel order
	    	bigEndian = false;
	    else
	        if ("MM".equals(from.substring(startpos + 6, (startpos + 6) + 2)))	// Exif section in Motorola order
		    bigEndian = true;
		else
		    {errorMessage = "Invalid Exif alignment marker."; return false;}

	    // Check the next two values for correctness.
	    if (readUInt16(from, startpos + 8) != 0x2a)
	        { errorMessage = "Invalid Exif start (1)"; return false; }

	    // Offsets count from the byte-order mark at startpos + 6. Only values from 8 to 16 are
	    // accepted, and the first directory is always read at startpos + 14, eight bytes past that
	    // base, whatever the stored value.
	    long firstOffset = readUInt32(from, startpos + 10);
	    if (firstOffset < 8 || firstOffset > 16)
		{
		errorMessage = "Suspicious offset of first IFD value";
		return false;
		}

	    dirStart = startpos + 14;
	    directoryCount = 0;
	    // Passes startpos + 6 as the base that all directory offsets are added to, and len - 6 as
	    // the limit those offsets are checked against.
	    if (!readDirectory(from, dirStart, startpos + 6, (len - 6), metadata, startpos))
		return false;
	    // Skipped when scaleDen is zero, so the division cannot fail.
	    if (metadata.scaleDen != 0)
		metadata.scaled = (exifStart * metadata.scaleNum) / metadata.scaleDen;
	    return true;
	    }

	////////////////////////////////////////////////////////////////////////////
	// These are basically just endian conversion routines
	////////////////////////////////////////////////////////////////////////////
	protected int readUInt16(StringBuffer chars, int cursor)
	    {
	    // Chars hold values 0 to 255, so two of them form a 16-bit value: the bytes 2A 00 in Intel
	    // order give 0x002A.
	    if (bigEndian)
		return ((chars.charAt(cursor + 0) << 8 | chars.charAt(cursor + 1)) & 0x0000FFFF);
	    else
		return ((chars.charAt(cursor + 1) << 8 | chars.charAt(cursor + 0)) & 0x0000FFFF);
	    }
	/**
	 * Signed: a top byte of 0x80 or more makes the result negative.
	 */
	protected int readInt32(StringBuffer chars, int cursor)
	    {
	    if (bigEndian)
	    	return chars.charAt(cursor + 0) << 24 | chars.charAt(cursor + 1) << 16 |
		    chars.charAt(cursor + 2) << 8 | chars.charAt(cursor + 3);
	    else
		return chars.charAt(cursor + 3) << 24 | chars.charAt(cursor + 2) << 16 |
		    chars.charAt(cursor + 1) << 8 | chars.charAt(cursor + 0);
	    }
	/**
	 * Masks to a long, so FF FF FF FF reads as 4294967295 instead of -1.
	 */
	protected long readUInt32(StringBuffer chars, int cursor)
	    {
	    if (bigEndian)
		return ((chars.charAt(cursor + 0) << 24 | chars.charAt(cursor + 1) << 16 |
		    chars.charAt(cursor + 2) << 8 | chars.charAt(cursor + 3)) & 0xFFFFFFFFL);
	    else
		return ((chars.charAt(cursor + 3) << 24 | chars.charAt(cursor + 2) << 16 |
		    chars.charAt(cursor + 1) << 8 | chars.charAt(cursor + 0)) & 0xFFFFFFFFL);
	    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Reads one image file directory and follows its sub-directory links
    //
    ////////////////////////////////////////////////////////////////////////////
    protected boolean readDirectory(StringBuffer from, int dirStart, int startpos,
	    int len, ExifMetadata metadata, int lastpos)
	    {
	    int orientation = 0;
	    int thumbnailOffset = 0;
	    int thumbnailLength = 0;
	    	    
	    // Counts every directory entered during one readExif, not just the nesting depth.
	    if (++directoryCount > MAX_DIRECTORIES)
		{ errorMessage = "Too many nested directories"; return false; }

	    // Check size of this directory.
	    // This is how many tags there are.
	    if (dirStart < 0 || dirStart + 2 > from.length())
		{ errorMessage = "Illegally sized directory"; return false; }
	    int numDirEntries = readUInt16(from, dirStart);
	    // Each entry is 12 bytes: the tag, the format, the component count, then either the value
	    // itself or an offset to it. The whole table must fit both the stated limit and the
	    // buffer.
	    if (dirStart + 2 + numDirEntries * 12 > startpos + len
		    || dirStart + 2 + numDirEntries * 12 > from.length())
		{ errorMessage = "Illegally sized directory"; return false; }
	    
	    for (int de = 0; de < numDirEntries; de++)
		{
		int format;
		long componentCount;
		long valuePtr;
		int tag;
		long entrySize;
		int dirEntry = dirStart + 2 + 12 * de; // Each directory entry is 12 unsigned chars long
		long offset;

	        tag = readUInt16(from, dirEntry);
	        format = readUInt16(from, dirEntry + 2);
	        componentCount = readUInt32(from, dirEntry + 4);

	        // Format codes above 12 are rejected, while format 0 passes and gets a size of 0.
	        if (format - 1 >= 12)
	            { errorMessage = "Illegal format code in EXIF dir"; return false; }

	        // This is the value's byte size. Format 3 with a count of 1 is 2 bytes and stays
	        // inline, and format 5 with a count of 1 is 8 bytes and is found through the stored
	        // offset.
	        entrySize = componentCount * formatSizes[format];

	        if (entrySize > 4)
		    {
		    // Big data: pointed to by a pointer value
		    valuePtr = readUInt32(from, dirEntry + 8);
		
		    // The pointer is first checked against the limit relative to the base, then the
		    // absolute position is checked against the buffer.
		    if (valuePtr + entrySize > len)
		        { errorMessage = "Illegal pointer offset value in EXIF."; return false; }

		    offset = startpos + valuePtr;

		    if (offset + entrySize > from.length())
		        { errorMessage = "Illegal pointer offset value in EXIF."; return false; }
		    }
	        else
		    offset = dirEntry + 8;

		// lastpos keeps the furthest end of any value seen so far and is handed down to the
		// recursive calls.
		if (lastpos < (int)(offset + entrySize)) lastpos = (int)(offset + entrySize);

		switch(tag)
		    {
		    // Orientation must be 1 to 8. Any other value is stored as 0 with a message, but the
		    // directory walk goes on.
		    case 274: // Orientation
			if (offset + formatSizes[format] > from.length())
			    { errorMessage = "Illegal pointer offset value in EXIF."; return false; }
			this.metadata.orientation = (int)readValue(from, (int)offset, format);
			if (this.metadata.orientation < 1 || this.metadata.orientation > 8)
			    {
			    errorMessage = "Undefined rotation value";
			    this.metadata.orientation = 0;
			    }
			break;
		default:
			break;
		}
	    // These two tags hold an offset to another directory, read in the current byte order and
	    // added to the base. The nested call's result is not checked, so a failure there only
	    // leaves errorMessage set.
	    if (tag == 34665 || tag == 40965) // Exif and interoperability sub-directories
		{
		if (offset + 4 > from.length())
		    { errorMessage = "Illegal subdirectory link"; return false; }
		long offset2 = startpos + readUInt32(from, (int)offset);

		if (offset2 < startpos || offset2 > startpos + len)
		    { errorMessage = "Illegal subdirectory link"; return false; }

		readDirectory(from, (int)offset2, startpos, len, this.metadata, lastpos);
		}

	    }
	// The two bytes after the last entry are read as the link to a following directory; a zero, or
	// no room left in the buffer, ends the chain.
	int offsetSubDirLoc = dirStart + 2 + 12 * numDirEntries;
	int offsetSubDir = (offsetSubDirLoc + 2 <= from.length()) ? readUInt16(from, offsetSubDirLoc) : 0;
	if (offsetSubDir != 0)
	    {
	    offsetSubDir = startpos + offsetSubDir;

	    if (offsetSubDir < startpos || offsetSubDir > startpos + len)
		{ errorMessage = "Illegal subdirectory link"; return false; }

	    readDirectory(from, offsetSubDir, startpos, len, this.metadata, lastpos);
	    }

	// Extract the thumbnail
	if (thumbnailLength != 0 && thumbnailOffset != 0 && thumbnailLength + thumbnailOffset <= len)
	    {
	    this.metadata.thumbnailData = from.substring(startpos + thumbnailOffset, startpos + thumbnailOffset + thumbnailLength);
	    this.metadata.thumbnailLength = thumbnailLength;
	    }

		return true;
	    }
	
	protected double readValue(StringBuffer from, int offset, int format)
	    {
	    // Returns 0 for strings and for any format not listed. Both byte formats read the raw
	    // value from 0 to 255.
	    double retval = 0;
	    switch (format)
		    {
		    case 1: // unsigned byte
		    case 6: // signed byte
			retval = from.charAt(offset);
			break;
		    case 2: // string
			break;
		    case 3: // unsigned short
		    case 8: // signed short
			retval = readUInt16(from, offset);
			break;
		    case 4: // unsigned long
			retval = readUInt32(from, offset);
			break;
		    case 9: // signed long
			retval = readInt32(from, offset);
			break;
		    case 5: // unsigned rational
		    case 10: // signed rational
			// Rationals are two signed 32-bit numbers: 72 over 1 gives 72.0, and a zero
			// denominator gives 0.
			int numerator = readInt32(from, offset);
			int denominator = readInt32(from, offset + 4);
			if (denominator == 0)
			    retval = 0;
			else 
			    retval = numerator/(double)denominator;
			break; 
		    case 11: // single float
			retval = Float.intBitsToFloat(from.charAt(offset));
			break;
		    case 12: // double float
			retval = Double.longBitsToDouble(from.charAt(offset));
			break;
		    }
		return retval;
	    }
	}
