/*
 * Base for format decoders that stores signatures, a format name and two lengths, serving the
 * lengths while subclasses supply matches and decode.
 */
package oz.util.image;

public abstract class DecoderBase implements FormatDecoder {
	
	private final String[] signatures;
	private final String formatName;
	private final int headerLength;
	private final int signatureLength;
	
	/**
	 * signatureLength comes before headerLength here.
	 */
	public DecoderBase(String[] signatures, String formatName, int signatureLength, int headerLength) {
		this.signatures = signatures;
		this.formatName = formatName;
		this.signatureLength = signatureLength;
		this.headerLength = headerLength;
	}
	
	public int headerLength() {
		return headerLength;
	}
	
	public int signatureLength() {
		return signatureLength;
	}
	
}
