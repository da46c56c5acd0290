package oz.export.sheet;

/**
 * Chart Options
 */
public class ChartOptions {
	/**
	 * the sheet that this relates to
	 */
	private SheetWriter sheet;

	/**
	 * orientation of the page
	 */
	private int orientation;

	/**
	 * size of the paper
	 */
	private int paperSize;

	/**
	 * printing scale value
	 */
	private int scale;

	/**
	 * Paper resolution
	 */
	private int dpi;

	/**
	 * Fit width to number of pages
	 */
	private int fitWidth;

	/**
	 * Fit height to number of pages
	 */
	private int fitHeight;

	private ChartSettings settings;

	private double marginLeft;

	private double marginRight;

	private double marginTop;

	private double marginBottom;

	private double marginHeader;

	private double marginFooter;

	private int rotation;

	private int layer;

	private ItemList items;

	private byte[] imageData;

	private byte[] previewData;

	public ChartOptions(SheetWriter s) {
		sheet = s;
		setRotation(1);
		setLayer(2);
		setMarginLeft(0.0);
		setMarginRight(0.0);
		// A value of -1 is used for margins that are left unset, while the left and right margins
		// start at 0.
		setMarginTop(-1);
		setMarginBottom(-1);
		setMarginHeader(-1);
		setMarginFooter(-1);
		orientation = 1;
		// Paper size 9, scale 100, dpi 600 and fit 1x1 page are the defaults for a new chart.
		paperSize = 9;
		scale = 100;
		// A value of -1 marks print bounds that are not set.
		printStartRow = -1;
		printStartCol = -1;
		printEndRow = -1;
		printEndCol = -1;
		// Items and settings receive this object, so it must be assigned to the sheet before they
		// are built.
		items = new ItemList(this);
		settings = new ChartSettings(this);

		dpi = 600;
		fitWidth = 1;
		fitHeight = 1;
	}

	/**
	 * layout of the page
	 * 
	 * @return the orientation
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * preview of chart sheet data
	 * 
	 * @return preview of chart sheet data as an array of bytes
	 */
	public byte[] getPreviewData() {
		return previewData;
	}

	/**
	 * right margin of the chart sheet
	 * 
	 * @return the marginRight
	 */
	public double getMarginRight() {
		return marginRight;
	}

	/**
	 * set Margin Right
	 * 
	 * @param marginRight
	 *            the marginRight to set
	 */
	public void setMarginRight(double marginRight) {
		this.marginRight = marginRight;
	}

	/**
	 * Return the image data
	 * 
	 * @return the imageData array of bytes
	 */
	public byte[] getImageData() {
		return imageData;
	}

	/**
	 * @return the marginLeft
	 */
	public double getMarginLeft() {
		return marginLeft;
	}

	/**
	 * set margin left of page
	 * 
	 * @param marginLeft
	 *            the marginLeft to set
	 */
	public void setMarginLeft(double marginLeft) {
		this.marginLeft = marginLeft;
	}

	/**
	 * @return the marginFooter
	 */
	public double getMarginFooter() {
		return marginFooter;
	}

	/**
	 * @param marginFooter
	 *            the marginFooter to set
	 */
	public void setMarginFooter(double marginFooter) {
		this.marginFooter = marginFooter;
	}

	/**
	 * @return the marginTop
	 */
	public double getMarginTop() {
		return marginTop;
	}

	/**
	 * @param marginTop
	 *            the marginTop to set
	 */
	public void setMarginTop(double marginTop) {
		this.marginTop = marginTop;
	}

	/**
	 * @return the marginBottom
	 */
	public double getMarginBottom() {
		return marginBottom;
	}

	/**
	 * @param marginBottom
	 *            the marginBottom to set
	 */
	public void setMarginBottom(double marginBottom) {
		this.marginBottom = marginBottom;
	}

	/**
	 * @return the marginHeader
	 */
	public double getMarginHeader() {
		return marginHeader;
	}

	/**
	 * @param marginHeader
	 *            the marginHeader to set
	 */
	public void setMarginHeader(double marginHeader) {
		this.marginHeader = marginHeader;
	}

	/**
	 * @return the layer
	 */
	public int getLayer() {
		return layer;
	}

	/**
	 * @param layer
	 *            the layer to set
	 */
	public void setLayer(int layer) {
		this.layer = layer;
	}

	/**
	 * @return the paperSize
	 */
	public int getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(int paperSize) {
		this.paperSize = paperSize;
	}

	public int getScale() {
		return scale;
	}

	/**
	 * @return the rotation
	 */
	public int getRotation() {
		return rotation;
	}

	/**
	 * @param rotation
	 *            the rotation to set
	 */
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public ItemList getItems() {
		return items;
	}

	/**
	 * @return the settings
	 */
	public ChartSettings getSettings() {
		return settings;
	}

	/**
	 * @return the dpi
	 */
	public int getDpi() {
		return dpi;
	}

	/**
	 * @return the fitWidth
	 */
	public int getFitWidth() {
		return fitWidth;
	}

	public void setFitWidth(int fitWidth) {
		this.fitWidth = fitWidth;
	}

	/**
	 * @return the fitHeight
	 */
	public int getFitHeight() {
		return fitHeight;
	}

	/**
	 * @param fitHeight
	 *            the fitHeight to set
	 */
	public void setFitHeight(int fitHeight) {
		this.fitHeight = fitHeight;
	}

	/**
	 * the starting row of the print
	 */
	private int printStartRow;

	/**
	 * the starting column of the print
	 */
	private int printStartCol;

	/**
	 * the last row of the print
	 */
	private int printEndRow;

	/**
	 * the last column of the print
	 */
	private int printEndCol;
}
