package app.client.shape.chart;

import app.core.ObjectList;
import oz.client.Point2;
import oz.client.Rect;
import app.client.shape.ChartContainer;
import oz.util.CurveUtil;

/**
 * An upright cone bar (ChartLayout's types 274 474): RangeBar's cone stood along the height
 * of its bounds. startValue and endValue are measured down from the top, as RangeBar measures them
 * back from the right; each cap is the ellipse of a cross-section whose depth goes up and right.
 */
public class LineShape extends RangeBar {
  public LineShape(int position, Rect bounds, double barWidth, int index, ChartContainer chartContainer, double startValue, double endValue, ChartStyle look, int mode) {
    super(position, bounds, barWidth, index, chartContainer, startValue, endValue, look, mode);
    int sign = startValue >= endValue ? 1 : -1;
    startCap = cap(bounds, startValue, sign);
    endCap = cap(bounds, endValue, sign);
    // A missing cap closes the body to the apex at the centre of its cross-section.
    Point2 startTip = startCap == null ? apex(bounds, startValue, sign) : null;
    Point2 endTip = endCap == null ? apex(bounds, endValue, sign) : null;
    bodyShape = ShapeJoiner.join(endCap, startCap, startCap != null ? startCap.getLeftPoint() : startTip, startCap != null ? startCap.getRightPoint() : startTip,
        endCap != null ? endCap.getLeftPoint() : endTip, endCap != null ? endCap.getRightPoint() : endTip);
  }

  /** RangeBar's position of a value along the cone, from the top, and the cross-section's scale. */
  private double[] section(Rect bounds, double value, int sign) {
    double length = bounds.getHeight();
    double along = value - sign*(length - value)*barWidth/2.00/length;
    double ratio = (along + sign*barWidth/2.00)/(length + sign*barWidth/2.00);
    return new double[] { sign < 0 ? length - along : along, ratio };
  }

  private Point2 apex(Rect bounds, double value, int sign) {
    double[] s = section(bounds, value, sign);
    return new Point2(bounds.left + (bounds.getWidth() + barWidth)/2.00, bounds.top + s[0] - s[1]*barWidth/2.00);
  }

  /** The cross-section's ellipse through the middles of its four edges, each pulled in by a tenth; null under one pixel wide. */
  private Polygon cap(Rect bounds, double value, int sign) {
    double[] s = section(bounds, value, sign);
    double width = s[1]*bounds.getWidth();
    double depth = s[1]*barWidth;
    if (width < 1) {
      return null;
    }
    double left = bounds.left + (bounds.getWidth() + barWidth)/2.00 - (width + depth)/2.00;
    double front = bounds.top + s[0];
    ObjectList boxPoints = new ObjectList(Point2.class);
    boxPoints.add(new Point2(left + depth/2.00 + width/10.00, front - depth/2.00));
    boxPoints.add(new Point2(left + width/2.00, front - depth/10.00));
    boxPoints.add(new Point2(left + width + depth/2.00 - width/10.00, front - depth/2.00));
    boxPoints.add(new Point2(left + depth + width/2.00, front - depth + depth/10.00));
    return CurveUtil.toChartSeries(boxPoints);
  }
}
