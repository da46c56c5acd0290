package oz.export.bin;

/**
 * The style attributes of one table or cell, read from the style XML of the report settings by
 * SheetExporter.parseStyle: kinds, label and title texts and an optional picture.
 */
public class StyleInfo {
	public int type;
	public int tableType;
	public int cellType;
	public String labelName = "";
	public String labelParagraph = "";
	public String labelText = "";
	public String titleName = "";
	public String titleText = "";
	public String titleMemo = "";
	public String rightText = "";
	public boolean mtFlag;
	public boolean useBorder;
	public byte[] bitmap;
	public int bitmapLength;

	/** Drops the picture bytes once the style has been used. */
	public void release() {
		bitmap = null;
		bitmapLength = 0;
	}
}
