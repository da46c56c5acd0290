/*
 * Extends DataInputStream with three readers for the encodings used here: length-prefixed UTF-16
 * strings, dates sent as six ints, and UTF-8 byte strings whose length can grow past two bytes.
 */
package oz.framework.cp.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class OZDataInputStream extends DataInputStream
{
	public OZDataInputStream(InputStream in)
	{
		super(in);
	}

	public final String readString() throws IOException
	{
		int ch1;
		int len = readInt();
		char buff[] = new char[len];
		for(int k = 0; k < len; k++)
		{
			ch1 = in.read();
			int ch2 = in.read();

			// If either byte is -1, the OR is negative, so a stream ending mid-character throws
			// EOFException.
			if((ch1 | ch2) < 0)
				throw new EOFException();

			// Big-endian code unit: bytes 00 41 give 'A'.
			buff[k] = (char) ((ch1 << 8) + (ch2 << 0));
		}
		return new String(buff, 0, len);
	}

	public final java.sql.Timestamp readDate() throws IOException
	{
		int y = readInt();
		int m = readInt();
		int d = readInt();
		int h = readInt();
		int mm = readInt();
		int s = readInt();

		Calendar c = new GregorianCalendar();

		// Turns a 1..12 month into Calendar's 0..11; other values pass through unchanged.
		switch(m)
		{
			case 1:
				m = 0; break;
			case 2:
				m = 1; break;
			case 3:
				m = 2; break;
			case 4:
				m = 3; break;
			case 5:
				m = 4; break;
			case 6:
				m = 5; break;
			case 7:
				m = 6; break;
			case 8:
				m = 7; break;
			case 9:
				m = 8; break;
			case 10:
				m = 9; break;
			case 11:
				m = 10; break;
			case 12:
				m = 11; break;
		}

		c.set(y, m, d, h, mm, s);
		// A new GregorianCalendar starts at the current time, and set(...) does not clear
		// milliseconds, so this keeps the result to whole seconds.
		c.set(Calendar.MILLISECOND, 0);
		return new java.sql.Timestamp(c.getTime().getTime());
	}

	public final String readUTF2() throws IOException
	{
		int utflen = readUnsignedShort();
		// 0xFFFF is an escape: lengths up to 65534 fit in the two bytes, and larger ones follow as
		// a 4-byte int, so 70000 bytes is FF FF then 00 01 11 70.
		if(utflen == 0xffff)
			utflen = readInt();

		byte b[] = new byte[utflen];

		//read byte array
		readFully(b, 0, utflen);
		// Decoded as standard UTF-8, unlike DataInputStream.readUTF, which uses modified UTF-8.
		return new String(b, "UTF8");
	}
}
