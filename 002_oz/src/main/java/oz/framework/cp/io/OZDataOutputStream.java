package oz.framework.cp.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

/**
 * Writes what OZDataInputStream reads: writeString as an int length and two bytes per char,
 * writeUTF2 as modified UTF-8 whose length is a short, or 0xffff and an int for 65535 bytes and more.
 */
public class OZDataOutputStream extends DataOutputStream
{
	public OZDataOutputStream(OutputStream out)
	{
		super(out);
	}

	/** The stream this one writes to. */
	public OutputStream getOriginalOutputStream()
	{
		return out;
	}

	public final void writeString(String value) throws IOException
	{
		int len = value.length();
		writeInt(len);
		for (int k = 0; k < len; k++)
		{
			int ch = value.charAt(k);
			write((ch >>> 8) & 0xFF);
			write((ch >>> 0) & 0xFF);
		}
	}

	public final void writeUTF2(String value) throws IOException
	{
		int c;
		int strlen = value.length();
		int utflen = 0;
		for (int i = 0; i < strlen; i++)
		{
			c = value.charAt(i);
			if (c <= 0x007F)
				utflen++;
			else if (c <= 0x07FF)
				utflen += 2;
			else if (c > 0xD7FF && 0xE000 > c)
			{
				if (c <= 0xdbff)
				{
					i++;
					utflen += 4;
				}
			}
			else
				utflen += 3;
		}

		if (utflen >= 65535)
		{
			writeShort(65535);
			writeInt(utflen);
		}
		else
		{
			write((utflen >>> 8) & 0xFF);
			write((utflen >>> 0) & 0xFF);
		}

		for (int i = 0; i < strlen; i++)
		{
			c = value.charAt(i);
			if (c <= 0x007F)
				write(c);
			else if (c <= 0x07FF)
			{
				write(0xC0 | ((c >> 6) & 0x1F));
				write(0x80 | ((c >> 0) & 0x3F));
			}
			else if (c > 0xD7FF && 0xE000 > c)
			{
				if (c <= 0xdbff)
				{
					if (i == strlen - 1)
						throw new UTFDataFormatException("A malformed UTF-16 string: a high surrogate ends the text.");
					char low = value.charAt(i + 1);
					if (0xDC00 > low || low > 0xDFFF)
						throw new UTFDataFormatException("Invalid UTF-16 sequence. Missing low-surrogate code.");
					int codePoint = (c - 0xD800) * 1024 + (low - 0xDC00) + 0x10000;
					write(0xF0 | ((codePoint >> 18) & 0x7));
					write(0x80 | ((codePoint >> 12) & 0x3F));
					write(0x80 | ((codePoint >> 6) & 0x3F));
					write(0x80 | ((codePoint >> 0) & 0x3F));
					i++;
				}
			}
			else
			{
				write(0xE0 | ((c >> 12) & 0x0F));
				write(0x80 | ((c >> 6) & 0x3F));
				write(0x80 | ((c >> 0) & 0x3F));
			}
		}
	}
}
