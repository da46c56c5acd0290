package oz.util.exif;

/**
 * What JpegExifReader takes out of a JPEG's Exif (APP1) header.
 */
public class ExifMetadata {
	/** true when an Exif APP1 section was found and read */
	public boolean hasExif = false;
	public boolean valid = false;
	/** camera maker */
	public String make = "";
	/** Exif orientation 1..8, 0 when unknown */
	public int orientation = 0;
	public int scaleNum = 0;
	public int scaleDen = 0;
	public int scaled = 0;
	/** the embedded thumbnail, one char per byte */
	public String thumbnailData = null;
	public int thumbnailLength = 0;
}
