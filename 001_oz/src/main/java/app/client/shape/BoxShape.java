package app.client.shape;

import app.core.Brush;
import app.core.IntObjectMap;
import common.io.CJDataInputStream;
import oz.client.canvas.BaseCanvas;

import java.io.IOException;

public class BoxShape extends StyledShape
{
public BoxShape(ShapeContext ctx)
{ super(ctx);

  setTypeCode(24);
}

/**
 * Performs copy operation.
 *
 * @param other <TT>BoxShape</TT> to copy.
 * @param ctx Layout context.
 */
public BoxShape(BoxShape other, ShapeContext ctx) { super(other, ctx); }

public BoxShape(ShapeContext ctx, CJDataInputStream src, int version) throws IOException { this(ctx, src, version, null); }

/**
 * Reads an instance of a BoxShape from a data stream.
 *
 * @param ctx Layout context.
 * @param str Stream to read data from.
 * @param version Version of file format.
 */
public BoxShape(ShapeContext ctx, CJDataInputStream str, int version, IntObjectMap edMap) throws IOException { super(ctx, str, version, edMap); }

@Override
public ShapeComponent copy(ShapeContext ctx) { return new BoxShape(this, ctx); }

@Override
public void paint(BaseCanvas bc, double d, double d2)
{ Brush tempBrush = null;
  Brush old = null;
  // A transparent box gets a null brush, so no fill is applied.
  if (!isTransparent())
    tempBrush = bc.createColor(getFillColor());

  // Apply
  old = bc.setBrush(tempBrush);

  // Paint the ellipse in the bounds
  double opaque = getOpacity();
  // The line thickness is taken from getOffsetY.
  int lineThickness = getOffsetY();

  // Drawing is skipped only if the box is transparent and its opacity is 0 or less; the old brush
  // is restored in either case.
  if (isTransparent() && opaque <= 0.0d)
    ; // Invisible
  else
    bc.drawEllipse(d, d2, d + width, d2 + height, opaque, getLineColor(), lineThickness);

  // Restore
  bc.setBrush(old);
}
}
