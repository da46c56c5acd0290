/*
 * Draws a rectangle whose corners are rounded when a corner radius above zero is set, and plain
 * otherwise. The radius is kept in the shared props map under one key, not in a field. The stream
 * constructor reads the radius only when no module property map is supplied, and writeTo always
 * appends it after the parent's fields. paint takes one of two drawing paths depending on the
 * radius.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.Brush;
import app.core.IntObjectMap;
import app.core.OZ;
import oz.client.canvas.BaseCanvas;

public class ArcShape extends StyledShape
{

  public ArcShape(ShapeContext context)
  {
    super(context);
    setTypeCode(23);
    setCornerRadius(0);
  }

  public ArcShape(ArcShape source, ShapeContext context)
  {
    super(source, context);
  }

  /**
   * Passes a null property map on, so the corner radius is read from the stream.
   */
  public ArcShape(ShapeContext context, CJDataInputStream inp, int version)
      throws IOException
  {
    this(context, inp, version, null);
  }

  public ArcShape(ShapeContext context, CJDataInputStream inp, int version,
      IntObjectMap propertiesFromModule) throws IOException
  {
    super(context, inp, version, propertiesFromModule);

    // With a module map the radius is expected among the props the superclass constructor loaded,
    // so nothing more is read. Without one, the float follows the parent's fields, in the order
    // writeTo writes them.
    if (propertiesFromModule == null)
    {
      setCornerRadius(OZ.readFloatOrNan(inp));
    }
  }

  @Override
  public ShapeComponent copy(ShapeContext context)
  {
    return new ArcShape(this, context);
  }

  @Override
  public void paint(BaseCanvas canvas, double x, double y)
  {
    double rect = getCornerRadius();
    double opacity = getOpacity();
    int pen = getOffsetY();

    // The fill brush is swapped in only for the rounded draw and then restored. A transparent
    // shape swaps in a null brush.
    if (rect > 0)
    {
      Brush t = null;
      Brush old = null;

      if (!isTransparent())
        t = canvas.createColor(getFillColor());

      old = canvas.swapBrush(t);

      canvas.drawRoundedRect(x, y, x + width, y + height, rect, rect, opacity, getLineColor(), pen);
      canvas.swapBrush(old);
    }
    else
    {
      if (!isTransparent())
      {
        // When the line is wider than one pixel, the fill is inset by half the line width. For
        // example, with width 100 and width 4, the fill starts at x + 2 and is 96 wide.
        if (pen < 255 && canvas.toPixels(opacity) > 1)
        {
          double delta = opacity / 2.0D;
          canvas.drawBorder(x + delta, y + delta, width - opacity, height - opacity, getFillColor());
        }
        else
        {
          canvas.drawBorder(x, y, width, height, getFillColor());
        }
      }

      int groups = 1;
      canvas.drawRoundedRectSides(groups, x, y, width, height, opacity, opacity, opacity, opacity, getLineColor(), pen);

    }
  }

  @Override
  public void writeTo(CJDataOutputStream out, int version) throws IOException
  {
    super.writeTo(out, version);
    // The radius is narrowed to float, so any double precision beyond float is lost on write.
    OZ.writeFloatOrNan(out, (float) getCornerRadius());
  }

  public void setCornerRadius(double value)
  {
     props = props.set(2228993, value);
  }

  public double getCornerRadius()
  {
    return props.getDouble(2228993);
  }
}
