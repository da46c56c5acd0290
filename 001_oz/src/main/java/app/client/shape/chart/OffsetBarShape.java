package app.client.shape.chart;

import oz.client.Point2;
import oz.client.Rect;
import app.client.shape.ChartContainer;

/**
 * An upright pyramid bar (ChartLayout's types 246 256 266 276 476): PyramidBarShape stood along
 * the height of its bounds, as LineShape stands RangeBar's cone; startValue and endValue are
 * measured down from the top. The front face is the cross-section's front edge, the side face its
 * right edge running back up and right.
 */
public class OffsetBarShape extends PyramidBarShape {
  public OffsetBarShape(int position, Rect bounds, double barWidth, int index, ChartContainer chartContainer, double startValue, double endValue, ChartStyle look, int mode) {
    super(position, bounds, barWidth, index, chartContainer, startValue, endValue, look, mode);
  }

  /** LineShape's cross-section at a value: front left, front right, back right, back left. */
  @Override
  protected Point2[] corners(Rect bounds, double value, int sign) {
    double length = bounds.getHeight();
    double along = value - sign*(length - value)*barWidth/2.00/length;
    double ratio = (along + sign*barWidth/2.00)/(length + sign*barWidth/2.00);
    double width = ratio*bounds.getWidth();
    double depth = ratio*barWidth;
    double left = bounds.left + (bounds.getWidth() + barWidth)/2.00 - (width + depth)/2.00;
    double front = bounds.top + (sign < 0 ? length - along : along);
    return new Point2[] { new Point2(left, front), new Point2(left + width, front), new Point2(left + width + depth, front - depth), new Point2(left + depth, front - depth) };
  }
}
