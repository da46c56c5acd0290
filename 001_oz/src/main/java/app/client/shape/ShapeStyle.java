/*
 * Declares the style a shape reports for drawing its text and body: font and colours, alignment,
 * padding and scale, font flags, border, fill, opacity and rotation, formatting texts, render and
 * layout modes, wrapping and clipping. Only font colour, alternate font colour and clipping have
 * setters, so implementers can keep the rest fixed.
 */
package app.client.shape;

import oz.client.FontSpec;
import game.client.util.ClientTimeZone;

public interface ShapeStyle
{
	
	public abstract String getText();

	public abstract String getFontFamily();

	public abstract FontSpec getBrush();

	public abstract int getFontColor();

	public abstract void setFontColor(int color);

	public abstract int getAlternateFontColor();

	public abstract void setAlternateFontColor(int color);

	public abstract boolean isClipping();

	public abstract void setClipping(boolean clip);

	
	public abstract int getHorizontalAlignment();
	
	public abstract int getTextPadding();

	public abstract double getScaleX();

	
	public abstract double getScaleY();

	public abstract boolean isBold();
	
	public abstract boolean isItalic();
	
	public abstract boolean isUnderline();
	
	public abstract boolean isStrikeout();
	
	public abstract int getCharset();
	
	public abstract int getBorderWidth();
	
	public abstract int getStyleIndex();
	
	public abstract int getFillMode();
	
	public abstract int getPattern();
	
	public abstract double getOpacity();
	
	public abstract double getRotation();
	
	public abstract double getOffset();
	
	public abstract boolean isContinued();
	
	public abstract String getDisplayFormat();
	
	public abstract String getSuffixText();
	
	/**
	 * getFormat returns a ClientTimeZone, while getDisplayFormat carries the format as a string.
	 */
	public abstract ClientTimeZone getFormat();
	
	public abstract int getRenderMode();
	
	public abstract int getLayoutMode();
	
	public abstract int getRenderFlags();
	
	public abstract boolean isWrap();
	
	public abstract boolean isShrinkToFit();
	
	/**
	 * isClip is declared apart from isClipping and setClipping, and implementers supply each one
	 * separately.
	 */
	public abstract boolean isClip();

}
