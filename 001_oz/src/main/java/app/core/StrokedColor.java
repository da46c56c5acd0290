/*
 * Extends java.awt.Color with a BasicStroke built from a width, cap and join, so one value carries
 * both paint color and line style. Shorter constructors default to butt caps and miter joins.
 * Constructors taking alpha rebuild the color from OZ.red, OZ.green and OZ.blue of rgb plus that
 * alpha. With useInset the stroke is wrapped in an InsetStroke.
 */
package app.core;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public final class StrokedColor extends java.awt.Color {
	
	private Stroke stroke;
	public Stroke getStroke() { return stroke; }
	private int cap;
	public int getCap() { return cap; }
	private int join;
	public int getJoin() { return join; }
	
	private double strokeWidth;

	public StrokedColor(int rgb, double strokeWidthParam,
		boolean useInset)
	{
		this(rgb, strokeWidthParam, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, useInset); 
	} 

	public StrokedColor(int rgb, double strokeWidthParam)
	{
		this(rgb, strokeWidthParam, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, false); 
	} 

	public StrokedColor(int rgb, double strokeWidthParam,
		int cap, int join, int alpha)
		{
			super(OZ.red(rgb), OZ.green(rgb),
				OZ.blue(rgb), alpha);
			this.join = join;
			this.cap = cap;
			// The width is narrowed to float for BasicStroke, while strokeWidth keeps the double
			// value.
			stroke = new BasicStroke((float)strokeWidthParam, cap, join);
			strokeWidth = strokeWidthParam;
		} 
	
	public StrokedColor(int rgb, double strokeWidthParam,
		int cap, int join)
	{
		this(rgb, strokeWidthParam, cap, join, false); 
	} 
	
	public StrokedColor(int rgb, double strokeWidthParam,
		int cap, int join, boolean useInset)
	{
		// Color(int) ignores the top 8 bits, so these colors are opaque.
		super(rgb);
		this.join = join;
		this.cap = cap;
		stroke = new BasicStroke((float)strokeWidthParam, cap, join);
		if (useInset)
			stroke = new InsetStroke((BasicStroke)stroke);
		strokeWidth = strokeWidthParam;
	} 

	public StrokedColor(int rgb, double strokeWidthParam,
		int cap, int join, boolean useInset, int alpha)
	{
		super(OZ.red(rgb), OZ.green(rgb),
				OZ.blue(rgb), alpha);
		this.join = join;
		this.cap = cap;
		stroke = new BasicStroke((float)strokeWidthParam, cap, join);
		if (useInset)
			stroke = new InsetStroke((BasicStroke)stroke);
		strokeWidth = strokeWidthParam;
	} 

	public int toRgb()
	{
		return getRGB();
	}
	
	public double getStrokeWidth()
	{
		return strokeWidth;
	}
}
