package oz.export.sheet;

import oz.export.excel.Span;

/**
 * contains details for an image that is stored in the file
 */
public class ImageData extends Record {
	

	/**
	 * raw data of the image file
	 */
	private byte[] data;

	/**
	 * the file size of the image file
	 */
	private int size;

	/**
	 * the name of the image file
	 */
	private String name;

	/**
	 * the width of the image file
	 */
	private int width;

	/**
	 * the height of the image file
	 */
	private int height;

	/**
	 * the format of image file
	 */
	private Span format;

	/**
	 * @param list the owning list
	 */
	public ImageData(ObjectList list) {
		// The fields stay null or zero, because no setters exist here.
		super(list);
	}

	/**
	 * gets the data of the image file
	 * 
	 * @return the data
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * gets the file size of the image file
	 * 
	 * @return the size
	 */
	public int getSize() {
		// This is the stored size field, not the length of the data array.
		return size;
	}

	/**
	 * gets the format
	 * 
	 * @return the format
	 */
	public Span getFormat() {
		return format;
	}

	/**
	 * gets the name
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * gets the width of the file
	 * 
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * gets the height of the file
	 * 
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

}
