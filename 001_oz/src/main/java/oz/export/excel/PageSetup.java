package oz.export.excel;

import oz.export.sheet.PageBreak;

/**
 * Print and window settings. A sheet uses the paper, margins (inches), fit and break settings;
 * the workbook uses the window fields: scaleX and scaleY its position, maxWidth and maxHeight its
 * size in twips, marginTop its option bits (scroll bars and tabs shown).
 */
public class PageSetup {
	public int marginTop;
	public int scaleX = 100;
	public int scaleY = 100;
	public int maxWidth;
	public int maxHeight;
	private int paperSize = 9;
	private double headerMargin = 0.5D;
	private double footerMargin = 0.5D;
	private double topMargin = 0.75D;
	private double bottomMargin = 0.75D;
	private double leftMargin = 0.7D;
	private double rightMargin = 0.7D;
	/** Bit 2 is set for portrait orientation. */
	private int flags = 2;
	private int fillPattern;
	private int colorIndex;
	private final PageBreak.List pageBreaks = new PageBreak.List();

	public int getPaperSize() { return paperSize; }
	public void setPaperSize(int value) { paperSize = value; }
	public double getHeaderMargin() { return headerMargin; }
	public void setHeaderMargin(double value) { headerMargin = value; }
	public double getFooterMargin() { return footerMargin; }
	public void setFooterMargin(double value) { footerMargin = value; }
	public double getTopMargin() { return topMargin; }
	public void setTopMargin(double value) { topMargin = value; }
	public double getBottomMargin() { return bottomMargin; }
	public void setBottomMargin(double value) { bottomMargin = value; }
	public double getLeftMargin() { return leftMargin; }
	public void setLeftMargin(double value) { leftMargin = value; }
	public double getRightMargin() { return rightMargin; }
	public void setRightMargin(double value) { rightMargin = value; }
	public int getFlags() { return flags; }
	public void setFlags(int value) { flags = value; }
	/** Pages wide the sheet is fitted to (0 keeps the scale). */
	public int getFillPattern() { return fillPattern; }
	public void setFillPattern(int value) { fillPattern = value; }
	/** Pages tall the sheet is fitted to (0 keeps the scale). */
	public int getColorIndex() { return colorIndex; }
	public void setColorIndex(int value) { colorIndex = value; }
	public PageBreak.List getPageBreaks() { return pageBreaks; }
}
