package app.client.shape.chart;

import app.core.OZ;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

/**
 * A pyramid bar (chart types 246 256 266, 247 257 267): RangeBar's cone with a square
 * cross-section. Each cap is the square seen in depth, the four corners whose edge middles the
 * cone's ellipse runs through; the body is the front face from the start cap to the end cap, and
 * the side face beside it is drawn a shade darker.
 */
public class PyramidBarShape extends RangeBar {
  protected Polygon sideShape;

  public PyramidBarShape(int position, Rect bounds, double barWidth, int index, ChartContainer chartContainer, double startValue, double endValue, ChartStyle look, int mode) {
    super(position, bounds, barWidth, index, chartContainer, startValue, endValue, look, mode);
    int sign = startValue >= endValue ? 1 : -1;
    Point2[] start = corners(bounds, startValue, sign);
    Point2[] end = corners(bounds, endValue, sign);
    // A cap under one pixel across is left out, as the cone's: the faces close to the apex there.
    startCap = Math.hypot(start[1].x - start[0].x, start[1].y - start[0].y) < 1 ? null : quad(start[0], start[1], start[2], start[3]);
    endCap = Math.hypot(end[1].x - end[0].x, end[1].y - end[0].y) < 1 ? null : quad(end[0], end[1], end[2], end[3]);
    bodyShape = quad(start[0], start[1], end[1], end[0]);
    sideShape = quad(start[1], start[2], end[2], end[1]);
  }

  /**
   * The corners of the cross-section at a value, as RangeBar places the cone's: the front edge
   * (bottom, top) at the value along the width, then the top edge running back up and right.
   */
  protected Point2[] corners(Rect bounds, double value, int sign) {
    double length = bounds.getWidth();
    double along = value - sign*(length - value)*barWidth/2.00/length;
    double ratio = (along + sign*barWidth/2.00)/(length + sign*barWidth/2.00);
    double height = ratio*bounds.getHeight();
    double depth = ratio*barWidth;
    double top = bounds.top + (length - along)*(bounds.getHeight() - barWidth)/2.00/(length + sign*barWidth/2.00);
    double x = bounds.right - (sign < 0 ? length - along : along);
    return new Point2[] { new Point2(x, top + height), new Point2(x, top), new Point2(x + depth, top - depth), new Point2(x + depth, top + height - depth) };
  }

  private static Polygon quad(Point2 a, Point2 b, Point2 c, Point2 d) {
    return new Polygon(new Point2[] { new Point2(a), new Point2(b), new Point2(c), new Point2(d) }, 4);
  }

  @Override
  public void paint(BaseCanvas graphics) {
    super.paint(graphics);
    if (!isVisible() || color == -268435456) {
      return;
    }
    if (config.isWireframe()) {
      fillPolygonLit(graphics, sideShape.getPoints(), sideShape.getCount(), color);
    } else {
      graphics.drawPoints(sideShape.getPoints(), sideShape.getCount(), OZ.darken(color), config.getFillAlpha());
      if (config.hasBorder()) {
        fillPolygonLit(graphics, sideShape.getPoints(), sideShape.getCount(), OZ.adjustBrightness(OZ.darken(color), config.getBorderShade()));
      }
    }
  }

  @Override
  public void moveBy(double dx, double dy) {
    super.moveBy(dx, dy);
    sideShape.translate(dx, dy);
  }
}
