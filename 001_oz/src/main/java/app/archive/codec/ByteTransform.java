/*
 * Byte-order and sign transforms shared by the OZ reader and writer. The inherited mode, default
 * 2, picks which transform a subclass applies, and header holds the version numbers.
 */
package app.archive.codec;

/**
 * OZ 데이터 바이트를 변환하는 메소드 군들.
 * 
 */
public class ByteTransform {
	
	protected int mode = 0x02;
	protected VersionHeader header = null;	
	
	public ByteTransform() { 
		super();
		header = null;
	}

	protected void transformPlain(byte[] destination, byte[] source, int length) {
		copyReversed(destination, source, length);
	}

	// 역순으로 복사하며 각 바이트의 부호를 반전한다.
	protected void transformReversedNegated(byte[] destination, byte[] source, int length) {
		for (int i = 0; i < length; i++) {
			// Negation wraps to one byte. For example, 5 becomes 0xFB (-5) and 0 stays 0. -128
			// becomes 128, which casts back to -128.
			destination[length - 1 - i] = (byte) (0xFF & (source[i] * -1));
		}
	}

	protected void transformNegated(byte[] destination, byte[] source, int length) {
		copyNegated(destination, source, length);
	}

	protected void copyReversed(byte[] destination, byte[] source, int length) {
		for (int i = 0; i < length; i++) {
			destination[length - 1 - i] = source[i];
		}
	}

	// 같은 순서로 복사하며 각 바이트의 부호를 반전한다.
	protected void copyNegated(byte[] destination, byte[] source, int length) {
		for (int i = 0; i < length; i++) {
			destination[i] = (byte) (0xFF & (source[i] * -1));
		}
	}
}
