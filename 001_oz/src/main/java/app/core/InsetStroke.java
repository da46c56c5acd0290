package app.core;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Stroke that shrinks the shape before stroking it, so the stroked outline stays within the
 * shape's original bounds.
 */
public class InsetStroke implements Stroke
{
	private BasicStroke mRealStroke;

	/**
	 * Constructor.
	 * 
	 * @param pRealStroke
	 *            The real underlying stroke to use.
	 */
	public InsetStroke(BasicStroke pRealStroke)
	{
		mRealStroke = pRealStroke;
	}

	/**
	 * Implementation of Stroke interface.
	 * 
	 * @param pShape
	 *            The input shape.
	 * @return The output shape, aka the stroked outline.
	 */
	public Shape createStrokedShape(Shape pShape)
	{
		if (pShape == null) return null;

		Rectangle2D originalBounds = pShape.getBounds2D();
		float actualLineWidth = mRealStroke.getLineWidth();

		// First, create the correctly scaled shape
		AffineTransform t1 = new AffineTransform();

		// Scales width down by one line width, e.g. a 100-wide shape with a 4 wide line gives
		// factor 96/100; zero-width sides are left unscaled.
		if (originalBounds.getWidth() > 0) t1.scale((originalBounds.getWidth() - actualLineWidth) / originalBounds.getWidth(), 1);
		if (originalBounds.getHeight() > 0) t1.scale(1, (originalBounds.getHeight() - actualLineWidth) / originalBounds.getHeight());

		Shape shape1 = t1.createTransformedShape(pShape);
		Rectangle2D shape1Bounds = shape1.getBounds2D();

		// Then, translate to the correct position
		AffineTransform t2 = AffineTransform.getTranslateInstance(originalBounds.getX() - shape1Bounds.getX() + (actualLineWidth / 2), originalBounds.getY() - shape1Bounds.getY() + (actualLineWidth / 2));

		// Get the transformed shape and create the stroked version
		Shape shape2 = t2.createTransformedShape(shape1);
		return mRealStroke.createStrokedShape(shape2);
	}
}
