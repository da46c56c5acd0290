package oz.export.sheet;

import oz.export.excel.ExcelWriter;

/**
 * An image of the workbook's image store (one BLIP of the drawing group): the file it came from,
 * its bytes and their length. The BLIP type is read from the leading bytes of the data: 2 EMF,
 * 3 WMF, 5 JPEG, 6 PNG, 7 DIB (BMP); 0 when the format is not known.
 */
public class ImageInfo extends Record {

	private String path = "";
	private byte[] data;
	private int length;
	private int offset;

	public ImageInfo(ObjectList list) {
		super(list);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path == null ? "" : path;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * @return the position of the image in the drawing group stream
	 */
	public int getOffset() {
		return offset;
	}

	public int getType() {
		if (data == null || data.length < 4) {
			return 0;
		}
		if ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
			return 5;
		}
		if ((data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return 6;
		}
		if (data[0] == 'B' && data[1] == 'M') {
			return 7;
		}
		// EMF: record type 1 (EMR_HEADER) with the " EMF" signature at offset 40
		if (data.length >= 44 && data[0] == 1 && data[1] == 0 && data[2] == 0 && data[3] == 0
				&& data[40] == ' ' && data[41] == 'E' && data[42] == 'M' && data[43] == 'F') {
			return 2;
		}
		// WMF: placeable header key 0x9AC6CDD7, or a plain memory/disk metafile header
		if (((data[0] & 0xFF) == 0xD7 && (data[1] & 0xFF) == 0xCD && (data[2] & 0xFF) == 0xC6 && (data[3] & 0xFF) == 0x9A)
				|| ((data[0] == 1 || data[0] == 2) && data[1] == 0 && data[2] == 9 && data[3] == 0)) {
			return 3;
		}
		return 0;
	}

	/** @return for a DIB (type 7) the compression of its info header (6 = alpha bit fields), else 0 */
	public int getSubtype() {
		return getType() == 7 && data.length >= 34 ? getByte(30) | getByte(31) << 8 | getByte(32) << 16 | getByte(33) << 24 : 0;
	}

	/**
	 * @return the image byte at index, 0 past the end of the data
	 */
	public int getByte(int index) {
		if (data == null || index < 0 || index >= data.length) {
			return 0;
		}
		return data[index] & 0xFF;
	}

	public boolean hasData() {
		return data != null && length > 0;
	}

	public void writeData(ExcelWriter writer) {
		writer.write(data, 0, length);
	}
}
