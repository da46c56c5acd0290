/*
 * Builds a bar between two values as a body polygon with an optional cap polygon at each end, all
 * computed once in the constructor from the bounds and the bar width. Each cap is a four-point
 * shape placed at its value's position and scaled by a ratio of that position to the widened
 * bounds width. A cap whose computed height is under 1 is left null, and a single cut point takes
 * its place when the body is joined. paint, hitTest, intersects, updatePosition and moveBy all
 * treat either cap as optional and the body as always present.
 */
package app.client.shape.chart;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import oz.util.CurveUtil;

public class RangeBar extends ChartLabel {
  protected double barWidth;
  /**
   * Start and end positions along the width. moveBy shifts them together with the shapes.
   */
  protected double startValue;
  protected double endValue;
  /**
   * End and start caps; either may be null when its computed height is below 1.
   */
  protected Polygon endCap;
  protected Polygon startCap;
  /**
   * Body polygon joined between the caps' cut points.
   */
  protected Polygon bodyShape;
  public RangeBar(int position, Rect bounds, double barWidth, int index, ChartContainer chartContainer, double startValue, double endValue, ChartStyle look, int mode) {
    super(position, bounds, index, chartContainer, look, mode);
    this.startValue = startValue;
    this.endValue = endValue;
    this.barWidth = barWidth;
    // The sign is +1 when startValue >= endValue and -1 otherwise. Example with width 100, height
    // 50, barWidth 20, startValue 60 and endValue 20: 60 - 40*20/2/100 = 56.
    double normalizedStart = startValue - (startValue >= endValue ? ((int)(1)) : -1)*(bounds.getWidth() - startValue)*barWidth/2.00/bounds.getWidth();
    // Continuing the example: cellWidth 66, totalWidth 110 and ratio 0.6, so height is 30 and
    // cellHeight is 12.
    double cellWidth = normalizedStart + (startValue >= endValue ? ((int)(1)) : -1)*barWidth/2.00;
    double totalWidth = bounds.getWidth() + (startValue >= endValue ? ((int)(1)) : -1)*barWidth/2.00;
    double ratio = cellWidth/totalWidth;
    double height = ratio*bounds.getHeight();
    double cellHeight = ratio*barWidth;
    // Continuing the example: top + 44*30/2/110 = top + 6.
    double adjY = bounds.top + (bounds.getWidth() - normalizedStart)*(bounds.getHeight() - barWidth)/2.00/(bounds.getWidth() + (startValue >= endValue ? ((int)(1)) : -1)*barWidth/2.00);
    // The end value gets the identical computation, always using the sign taken from the
    // comparison of startValue and endValue.
    double normalizedEnd = endValue - (startValue >= endValue ? ((int)(1)) : -1)*(bounds.getWidth() - endValue)*barWidth/2.00/bounds.getWidth();
    double cellWidthB = normalizedEnd + (startValue >= endValue ? ((int)(1)) : -1)*barWidth/2.00;
    double totalWidthB = bounds.getWidth() + (startValue >= endValue ? ((int)(1)) : -1)*barWidth/2.00;
    double ratioB = cellWidthB/totalWidthB;
    double heightB = ratioB*bounds.getHeight();
    double cellHeightB = ratioB*barWidth;
    double adjYB = bounds.top + (bounds.getWidth() - normalizedEnd)*(bounds.getHeight() - barWidth)/2.00/(bounds.getWidth() + (startValue >= endValue ? ((int)(1)) : -1)*barWidth/2.00);
    // When start is below end, the positions are mirrored across the width. This happens after the
    // heights and y offsets were computed, so the mirroring moves the caps only in x.
    if (startValue < endValue) {
      normalizedStart = bounds.getWidth() - normalizedStart;
      normalizedEnd = bounds.getWidth() - normalizedEnd;
    }
    // A start cap under one unit tall is not built. The cut points below then stand in for it.
    if (height < 1) {
      startCap = null;
    } else {
      ObjectList boxPoints;
      boxPoints = new ObjectList(Point2.class);
      // Four points around x = right - normalizedStart: left and right at mid-height, plus top and
      // bottom inset by a tenth of height. Each point is also offset by fractions of cellHeight.
      boxPoints.add(new Point2(bounds.right - normalizedStart + cellHeight/10.00, adjY + height/2.00));
      boxPoints.add(new Point2(bounds.right - normalizedStart + cellHeight/2.00, adjY + height - cellHeight/2.00 - height/10.00));
      boxPoints.add(new Point2(bounds.right - normalizedStart + cellHeight - cellHeight/10.00, adjY + height/2.00 - cellHeight));
      boxPoints.add(new Point2(bounds.right - normalizedStart + cellHeight/2.00, adjY - cellHeight/2.00 + height/10.00));
      startCap = CurveUtil.toChartSeries(boxPoints);
      boxPoints = null;
    }
    if (heightB < 1) {
      endCap = null;
    } else {
      ObjectList boxPoints;
      boxPoints = new ObjectList(Point2.class);
      boxPoints.add(new Point2(bounds.right - normalizedEnd + cellHeightB/10.00, adjYB + heightB/2.00));
      boxPoints.add(new Point2(bounds.right - normalizedEnd + cellHeightB/2.00, adjYB + heightB - cellHeightB/2.00 - heightB/10.00));
      boxPoints.add(new Point2(bounds.right - normalizedEnd + cellHeightB - cellHeightB/10.00, adjYB + heightB/2.00 - cellHeightB));
      boxPoints.add(new Point2(bounds.right - normalizedEnd + cellHeightB/2.00, adjYB - cellHeightB/2.00 + heightB/10.00));
      endCap = CurveUtil.toChartSeries(boxPoints);
      boxPoints = null;
    }
    Point2 firstCut = null;
    Point2 secondCut = null;
    Point2 thirdCut = null;
    Point2 fourthCut = null;
    // A present cap supplies its bottom and top points as cuts. A missing one gives two equal
    // points at the same spot, so the join sees a single point.
    if (startCap != null) {
      firstCut = startCap.getBottomPoint();
      secondCut = startCap.getTopPoint();
    } else {
      firstCut = new Point2(bounds.right - normalizedStart + cellHeight/2.00, adjY - height/2.00 - cellHeight/2.00);
      secondCut = new Point2(bounds.right - normalizedStart + cellHeight/2.00, adjY - height/2.00 - cellHeight/2.00);
    }
    if (endCap != null) {
      thirdCut = endCap.getBottomPoint();
      fourthCut = endCap.getTopPoint();
    } else {
      thirdCut = new Point2(bounds.right - normalizedEnd + cellHeightB/2.00, adjYB - heightB/2.00 - cellHeightB/2.00);
      fourthCut = new Point2(bounds.right - normalizedEnd + cellHeightB/2.00, adjYB - heightB/2.00 - cellHeightB/2.00);
    }
    // The body depends on both caps and all four cut points, so any later change to a cap does not
    // reshape it.
    bodyShape = ShapeJoiner.join(endCap, startCap, firstCut, secondCut, thirdCut, fourthCut);
  }
  @Override
  public void paint(BaseCanvas graphics) {
    if (!isVisible()) {
      return;
    }
    if (color == -268435456) {
      return;
    }
    // Wireframe mode sends every present part through fillPolygonLit in the base color.
    if (config.isWireframe()) {
      if (startCap != null) {
        fillPolygonLit(graphics, startCap.getPoints(), startCap.getCount(), color);
      }
      fillPolygonLit(graphics, bodyShape.getPoints(), bodyShape.getCount(), color);
      if (endCap != null) {
        fillPolygonLit(graphics, endCap.getPoints(), endCap.getCount(), color);
      }
    } else {
      // The caps are filled in a lightened color and the body in the base color. Borders, when
      // enabled, use the brightness-adjusted version of each fill.
      int penWidth = config.getFillAlpha();
      if (startCap != null) {
        graphics.drawPoints(startCap.getPoints(), startCap.getCount(), OZ.lighten(color), penWidth);
        if (config.hasBorder()) {
          fillPolygonLit(graphics, startCap.getPoints(), startCap.getCount(), OZ.adjustBrightness(OZ.lighten(color), config.getBorderShade()));
        }
      }
      graphics.drawPoints(bodyShape.getPoints(), bodyShape.getCount(), color, penWidth);
      if (config.hasBorder()) {
        fillPolygonLit(graphics, bodyShape.getPoints(), bodyShape.getCount(), OZ.adjustBrightness(color, config.getBorderShade()));
      }
      if (endCap != null) {
        graphics.drawPoints(endCap.getPoints(), endCap.getCount(), OZ.lighten(color), penWidth);
        if (config.hasBorder()) {
          fillPolygonLit(graphics, endCap.getPoints(), endCap.getCount(), OZ.adjustBrightness(OZ.lighten(color), config.getBorderShade()));
        }
      }
    }
  }
  @Override
  public void drawOutline(BaseCanvas graphics) {
    // Only the body is outlined; the caps get no outline.
    graphics.drawLines(bodyShape.getPoints(), bodyShape.getCount());
  }
  @Override
  public ChartElement hitTest(double i, double pixelY) {
    // Hidden bars and the -268435456 color are never hit. Otherwise a point inside the body or
    // either present cap returns this bar.
    if (!isVisible()) {
      return null;
    }
    if (color == -268435456) {
      return null;
    }
    if (bodyShape.contains(i, pixelY)) {
      return this;
    } else if (startCap != null && startCap.contains(i, pixelY)) {
      return this;
    } else if (endCap != null && endCap.contains(i, pixelY)) {
      return this;
    }
    return null;
  }
  @Override
  public boolean intersects(Rect x1) {
    if (!isVisible()) {
      return false;
    }
    if (color == -268435456) {
      return false;
    }
    // Unlike hitTest, the rectangle must cover every present part, not just one of them.
    if (!bodyShape.containsRect(x1)) {
      return false;
    } else if (startCap != null && !startCap.containsRect(x1)) {
      return false;
    } else if (endCap != null && !endCap.containsRect(x1)) {
      return false;
    }
    return true;
  }
  @Override
  public void updatePosition() {
    // Without a text shape there is nothing to place.
    if (textShape == null) {
      return;
    }
    // With no end cap, the label is placed from the start cap and the body point at index count-2.
    // A start cap that is missing too stands at its cut point, the body's first point.
    if (endCap == null) {
      if (config.isCentered(textShape.getKind(), !flipped)) {
        Point2 p = startCap != null ? startCap.getLeftPoint() : bodyShape.getPoints()[0];
        Point2 n = startCap != null ? startCap.getRightPoint() : bodyShape.getPoints()[0];
        Point2 q = bodyShape.getPoints()[bodyShape.getCount()- 2];
        layoutAt((p.x + n.x + q.x)/3.00, (p.y + n.y + q.y)/3.00, false);
      } else if (config.isBottomAligned(textShape.getKind(), true)) {
        Point2 p = startCap != null ? startCap.getLeftPoint() : bodyShape.getPoints()[0];
        Point2 n = startCap != null ? startCap.getRightPoint() : bodyShape.getPoints()[0];
        layoutAt(p.x, (p.y + n.y)/2.00, false);
      } else {
        Point2 q = bodyShape.getPoints()[bodyShape.getCount()- 2];
        layoutAt(q.x, q.y, false);
      }
    } else if (startCap == null) {
      // Centered text goes to the average of three points: the end cap's right and left points and
      // the body's first point.
      if (config.isCentered(textShape.getKind(), !flipped)) {
        Point2 p = endCap.getRightPoint();
        Point2 n = endCap.getLeftPoint();
        Point2 q = bodyShape.getPoints()[0];
        layoutAt((p.x + n.x + q.x)/3.00, (p.y + n.y + q.y)/3.00, false);
      } else if (config.isBottomAligned(textShape.getKind(), true)) {
        Point2 p = endCap.getRightPoint();
        Point2 n = endCap.getLeftPoint();
        layoutAt(p.x, (p.y + n.y)/2.00, false);
      } else {
        Point2 q = bodyShape.getPoints()[0];
        layoutAt(q.x, q.y, false);
      }
    } else {
      if (config.isCentered(textShape.getKind(), !flipped)) {
        Point2 p = startCap.getLeftPoint();
        Point2 n = startCap.getRightPoint();
        Point2 q = endCap.getRightPoint();
        Point2 o = endCap.getLeftPoint();
        layoutAt((p.x + n.x + q.x + o.x)/4.00, (p.y + n.y + q.y + o.y)/4.00, false);
      } else if (config.isBottomAligned(textShape.getKind(), !flipped)) {
        Point2 p = startCap.getLeftPoint();
        Point2 n = startCap.getRightPoint();
        layoutAt(p.x, (p.y + n.y)/2.00, false);
      } else {
        Point2 q = endCap.getRightPoint();
        Point2 o = endCap.getLeftPoint();
        layoutAt(q.x, (q.y + o.y)/2.00, false);
      }
    }
  }
  @Override
  public int getLayerType() {
    return 768;
  }
  /**
   * The parent, each cap and the body all move by the same amount, so the shapes stay aligned with
   * one another.
   */
  @Override
  public void moveBy(double dx, double dy) {
    super.moveBy(dx, dy);
    if (endCap != null) {
      endCap.translate(dx, dy);
    }
    if (startCap != null) {
      startCap.translate(dx, dy);
    }
    if (bodyShape != null) {
      bodyShape.translate(dx, dy);
    }
    // The stored values follow only the horizontal move; dy does not change them.
    startValue += dx;
    endValue += dx;
  }
}
