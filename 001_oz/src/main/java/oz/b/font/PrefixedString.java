/*
 * Pairs an int code with text; readHeader reads a big-endian 16-bit code and a 16-bit byte length,
 * then that many bytes, decoded by OZ.decodeUnicode.
 */
package oz.b.font;

import app.core.OZ;
import oz.export.stream.BaseStream;

public class PrefixedString {
	
	int code;
	String text;
	
	public PrefixedString(int code, String text) {
		this.code = code;
		this.text = text;
	}
	
	public static PrefixedString readHeader(BaseStream stream) {
		short code = stream.readInt16BE();
		short length = stream.readInt16BE();
		byte[] data = new byte[length];
		stream.read(data, 0, length);
		String text = OZ.decodeUnicode(data, 0, false);
		return new PrefixedString(code, text);
	}
	
}
