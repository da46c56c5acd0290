/*
 * Probes the classpath for optional classes by name. Class.forName both loads and initializes a
 * class, and catching Throwable turns a missing class and a linkage or initializer error alike
 * into false. supportsMetafile and supportsPrinting always answer true.
 */
package app.core;

/**
 * Checks the optional libraries.
 * 
 */
public class OptionalLibraries {

	public static boolean hasPoi() {
		try {
			Class.forName("oz.org.apache.poi.hslf.usermodel.SlideShow"); //$NON-NLS-1$

			return true;
		} catch (Throwable e) {

			return false;
		}
	}

	public static boolean isWordAvailable() {
		return isPresent("oz.export.word.WordExporter");
	}

	public static boolean isPptxAvailable() {
		return isPresent("oz.export.ppt.slide.SlideWriter");
	}

	private static boolean isPresent(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public static boolean supportsMetafile() {
		return true;
	}

	public static boolean supportsPrinting() {

		return true;
	}

	public static boolean hasTiffWriter() {

		try {

			Class.forName("uk.co.mmscomputing.imageio.tiff.TIFFImageWriter");
			return true;

		} catch (Throwable e) {

			return false;
		}
	}

}
