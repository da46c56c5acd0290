package oz.util.image;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageInfoReader {
	
	private final DecodeFlags flags = new DecodeFlags();
	private final List decoders = new ArrayList();
	private int maxHeaderSize;
	
	public ImageInfo read(InputStream stream) throws IOException, FormatException {
		return decode(flags, stream);
	}
	
	public ImageInfo decode(DecodeFlags flags, InputStream inputStream) throws IOException, FormatException {
		// Sized to the longest signature of all registered decoders; with none registered it is
		// empty and no decoder gets checked.
		byte[] slush = new byte[maxHeaderSize];
		
		// A single read may return fewer bytes even mid-stream, so reading repeats until the
		// buffer is full; only a stream ending early is treated as unrecognised and gives null.
		if (Bytes.readFully(inputStream, slush) != slush.length) {
			return null;
		}
		
		for (Iterator iterator = decoders.iterator(); iterator.hasNext();) {
			FormatDecoder decoder = (FormatDecoder) iterator.next();
			
			if (decoder.matches(slush)) {
				return decoder.decode(flags, rewind(inputStream, slush, decoder));
			}
		}
		
		return null;
	}
	
	// Stellt den Stream auf das Ende des Headers des Decoders ein
	private static InputStream rewind(InputStream stream, byte[] header, FormatDecoder decoder) throws IOException {
		int headerLength = decoder.headerLength();
		
		// Returns the bytes after the decoder's header to the stream, e.g. 16 read with header 8
		// pushes back bytes 8..15.
		if (headerLength < header.length) {
			int pushback = header.length - headerLength;
			
			PushbackInputStream pushbackStream = new PushbackInputStream(stream, pushback);
			pushbackStream.unread(header, header.length - pushback, pushback);
			
			return pushbackStream;
		}
		
		// If the header is longer than what was read, the rest is skipped; skip may skip fewer
		// bytes than asked.
		if (headerLength > header.length) {
			stream.skip(headerLength - header.length);
		}
		
		return stream;
	}
	
	public synchronized void register(FormatDecoder decoder) {
		// Keeps maxHeaderSize at the largest signature so every decoder sees enough leading bytes.
		if (decoder.signatureLength() > maxHeaderSize) {
			maxHeaderSize = decoder.signatureLength();
		}
		
		decoders.add(decoder);
	}
	
}
