/*
 * Builds the shared ImageInfoReader with every listed format decoder and caches it through a weak
 * reference, so the garbage collector may drop it and the next call rebuilds it.
 */
package oz.util.image;

import java.lang.ref.WeakReference;

import oz.util.image.formats.BmpReader;
import oz.util.image.formats.GenericImageReader;
import image.formats.GifReader;
import oz.util.image.formats.IcoReader;
import image.formats.JpegReader;
import oz.util.image.formats.PbmReader;
import image.formats.PcxReader;
import image.formats.PngReader;
import image.formats.PnmReader;
import image.formats.PsdReader;
import oz.util.image.formats.TgaReader;
import image.formats.TiffReader;
import oz.util.image.formats.WebpReader;
import image.formats.XcfReader;

public final class DecoderRegistry {
	
	private static WeakReference cachedRegistry = new WeakReference(null);
	
	private DecoderRegistry() {
	}
	
	/**
	 * Synchronized, so concurrent callers cannot build two readers at the same time.
	 */
	public static synchronized ImageInfoReader getRegistry() {
		// The local strong reference keeps a found or new reader alive until it is returned.
		ImageInfoReader result = (ImageInfoReader) cachedRegistry.get();
		if (result == null) {
			result = new ImageInfoReader();
			// ImageInfoReader tries decoders in this order and uses the first whose matches
			// accepts the header, so this order sets precedence.
			result.register(new JpegReader());
			result.register(new GifReader());
			result.register(new PngReader());
			result.register(new TiffReader());
			result.register(new GenericImageReader());
			result.register(new PbmReader());
			result.register(new IcoReader());
			result.register(new PcxReader());
			result.register(new PnmReader());
			result.register(new PsdReader());
			result.register(new TgaReader());
			result.register(new BmpReader());
			result.register(new WebpReader());
			result.register(new XcfReader());
			cachedRegistry = new WeakReference(result);
		}
		return result;
	}
	
}
