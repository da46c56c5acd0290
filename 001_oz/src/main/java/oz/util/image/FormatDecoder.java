package oz.util.image;

import java.io.IOException;
import java.io.InputStream;

public interface FormatDecoder {
	
	/**
	 * ImageInfoReader reads this many leading bytes so matches can check every registered decoder.
	 */
	public int signatureLength();
	
	public int headerLength();
	
	/**
	 * Receives the shared leading bytes, sized to the longest signature of all decoders.
	 */
	public boolean matches(byte[] header);
	
	/**
	 * The stream starts at headerLength bytes into the file.
	 */
	public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException;
}
