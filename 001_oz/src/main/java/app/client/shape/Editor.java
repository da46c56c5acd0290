package app.client.shape;

import app.core.OZ;
import app.core.PropertyBag;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Spacing;
import oz.client.TextPadding;

/**
 * Cell defaults of the editor that creates cells (see CellShape(ShapeContext, boolean)). The fields start
 * at the values of a new cell's session defaults; defaults is the bag built once from them and shared
 * as parent by every cell made with these options.
 */
public class Editor
{
	public PropertyBag defaults;
	public int textColor = OZ.rgb(0, 0, 0), fillColor = OZ.rgb(255, 255, 255);
	public int leftBorderColor = OZ.rgb(0, 0, 0), rightBorderColor = OZ.rgb(0, 0, 0), topBorderColor = OZ.rgb(0, 0, 0), bottomBorderColor = OZ.rgb(0, 0, 0);
	public Spacing leftSpacing = new Spacing(0.125), topSpacing = new Spacing(0.125), rightSpacing = new Spacing(0.125), bottomSpacing = new Spacing(0.125);
	public boolean wrapText, wordWrap, fillEnabled = true, bold, italic, underlined = true, dashed = true, printed, drawFlag;
	public int alpha = 255, horizontalAlign = 1, textAlign, linkIndex, textStyle = 1, shading = 1, textSpacing, borderWidthMode = 6, borderColor = OZ.rgb(255, 255, 255);
	public double fontSizeValue, lineSpacing, shadow;
	/** Text effect name (EFFECT: Basic, Shadow, Engrave, ...). */
	public String dashStyle = "Basic", defaultStyle = "", fontName = "Dialog";
	public TextPadding padding = new TextPadding(0, 0, 0, 0);
	public Range leftRange = Range.getZero(), topRange = Range.getZero(), rightRange = Range.getZero(), bottomRange = Range.getZero();
	public NumberSeriesList leftSeries = new NumberSeriesList(""), topSeries = new NumberSeriesList(""), rightSeries = new NumberSeriesList(""), bottomSeries = new NumberSeriesList("");
	public double leftBound = Double.NaN, topBound = Double.NaN, rightBound = Double.NaN, bottomBound = Double.NaN;

	/** Defaults the viewer's widgets draw with; selectionColor marks a selected chart. */
	public static final Editor widgets = new Editor();
	public int selectionColor = OZ.rgb(0, 0, 255);

	public int getTextColor() { return textColor; }
	public int getFillColor() { return fillColor; }
	public int getLeftBorderColor() { return leftBorderColor; }
	public int getRightBorderColor() { return rightBorderColor; }
	public int getTopBorderColor() { return topBorderColor; }
	public int getBottomBorderColor() { return bottomBorderColor; }
	public Spacing getLeftSpacing() { return leftSpacing; }
	public Spacing getTopSpacing() { return topSpacing; }
	public Spacing getRightSpacing() { return rightSpacing; }
	public Spacing getBottomSpacing() { return bottomSpacing; }
	public boolean getWrapText() { return wrapText; }
	public boolean getWordWrap() { return wordWrap; }
	public boolean getFillEnabled() { return fillEnabled; }
	public int getAlpha() { return alpha; }
	public int getHorizontalAlign() { return horizontalAlign; }
	public int getTextAlign() { return textAlign; }
	public int getLinkIndex() { return linkIndex; }
	public double getFontSizeValue() { return fontSizeValue; }
	public double getLineSpacing() { return lineSpacing; }
	public int getTextStyle() { return textStyle; }
	public boolean getBold() { return bold; }
	public String getDashStyle() { return dashStyle; }
	public boolean getItalic() { return italic; }
	public TextPadding getPadding() { return padding; }
	public boolean getUnderlined() { return underlined; }
	public boolean getDashed() { return dashed; }
	public int getShading() { return shading; }
	public int getTextSpacing() { return textSpacing; }
	public String getDefaultStyle() { return defaultStyle; }
	public boolean getPrinted() { return printed; }
	public int getBorderWidthMode() { return borderWidthMode; }
	public int getBorderColor() { return borderColor; }
	public Range getLeftRange() { return leftRange; }
	public Range getTopRange() { return topRange; }
	public Range getRightRange() { return rightRange; }
	public Range getBottomRange() { return bottomRange; }
	public NumberSeriesList getTopSeries() { return topSeries; }
	public NumberSeriesList getBottomSeries() { return bottomSeries; }
	public NumberSeriesList getLeftSeries() { return leftSeries; }
	public NumberSeriesList getRightSeries() { return rightSeries; }
	public double getTopBound() { return topBound; }
	public double getBottomBound() { return bottomBound; }
	public double getLeftBound() { return leftBound; }
	public double getRightBound() { return rightBound; }
	public double getShadow() { return shadow; }
	public String getFontName() { return fontName; }
	public boolean getDrawFlag() { return drawFlag; }
}
