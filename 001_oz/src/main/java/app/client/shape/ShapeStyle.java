package app.client.shape;

import oz.client.FontSpec;
import game.client.util.RenderContext;

/**
 * Read-only view of the font, border, fill, margin and text-fitting settings a shape is drawn
 * with.
 */
public interface ShapeStyle
{
	
	public abstract String getFontFamily();

	public abstract FontSpec getBrush();

	
	public abstract int getLineWidth();
	
	public abstract int getAlignment();
	
	public abstract int getPadding();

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
	
	public abstract boolean isVisible();
	
	public abstract String getPrefix();
	
	public abstract String getSuffix();
	
	public abstract RenderContext getFormat();
	
	public abstract int getLeftMargin();
	
	public abstract int getRightMargin();
	
	public abstract int getTopMargin();
	
	public abstract boolean isWrap();
	
	public abstract boolean isShrink();
	
	public abstract boolean isClip();

}
