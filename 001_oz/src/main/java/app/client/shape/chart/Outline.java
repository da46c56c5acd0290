/*
 * Strokes a polygon outline over a chart in one color, widening the pen in some outline modes, and
 * can shift the polygon in place for one shape kind.
 */
package app.client.shape.chart;

import app.core.StrokedColor;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

public class Outline extends ChartPiece
{
  private Point2[] poly;
  private int shape;
  private int color;

  public Outline(Point2[] _poly,int _shape,int _color,ChartContainer container)
  {
    super(container);
    poly = _poly;
    shape = _shape;
    color = _color;
  }

  @Override
  public void drawOverlay(BaseCanvas canvas)
  {
    if(!isShown()) return;

    // The value 0xf0000000 marks a color with no data, so nothing is drawn.
    if(color == 0xf0000000) return;

    double w=1.0;

    int r = config.outlineMode();

    // Modes 3, 4 and 5 use the configured outline scale as stroke width; every other mode keeps
    // 1.0.
    if(r == 3 || r == 4 || r == 5) w = config.outlineScale();

    // The shape value is also passed as the number of points to draw.
    outlinePolygonScaled(canvas,poly,shape,color,w);
  }

  public void translate(double x,double y)
  {
    // only shape 4 moves; its third point moves vertically only
    if(shape==4)
    {
      poly[0].x += x;
      poly[0].y += y;
      poly[1].x += x;
      poly[1].y += y;
      poly[2].y += y;
    }
  }

  /** The closed outline of the first count points in color, width wide. */
  private void outlinePolygonScaled(BaseCanvas g, Point2[] points, int count, int color, double width)
  {
    // The previous pen is restored so later drawing on the same canvas is unaffected.
    StrokedColor previous = g.setPen(new StrokedColor(color, width, 0, 0, 255));
    g.drawPolygon(points, count);
    g.setPen(previous);
  }
}
