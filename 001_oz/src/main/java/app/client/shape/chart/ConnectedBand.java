/*
 * Draws one band of a connected chart from a main outline polygon, optional right and left edge
 * polygons, an inner-path list and a fill list, plus a depth offset taken from the left edge. The
 * constructor stores the boundaries, derives the offset and seeds the fill list with one
 * quadrilateral spanning the left and right edges. mergeWith joins a neighbouring band's outline
 * onto this one, replaces the fill list with copies of the neighbour's inner paths, and nulls
 * whichever edge is judged hidden. paint draws an optional shifted back layer, then the inner
 * paths, the unshifted main outline and the left edge, and finally hands over to ChartLayer.paint.
 */
package app.client.shape.chart;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import oz.util.ChartRenderer;

public class ConnectedBand extends ChartLayer {
  /**
   * Outline polygon. paint translates it by offset to draw the back layer and then translates it
   * back, so between calls it always holds its unshifted coordinates.
   */
  protected Polygon mainPath;
  /**
   * Right edge polygon. mergeWith may set it to null, and paint checks for null before each use.
   */
  protected Polygon rightEdge;
  protected Polygon leftEdge;
  /**
   * Polygons drawn between the back layer and the main outline. paint tolerates null, but
   * mergeWith calls size() on the other band's list.
   */
  protected ObjectList innerPaths;
  /**
   * Polygons drawn in the back layer. It starts as a single quadrilateral and is replaced
   * wholesale by mergeWith.
   */
  protected ObjectList fillPath;
  /**
   * Vector from left edge point 0 to point 1. It is used as the depth shift between the front
   * outline and the back layer.
   */
  protected Point2 offset = new Point2();
  /**
   * Set to 2 in strict mode and 1 otherwise. Mode 1 compares x in mergeWith and enables the
   * reversed draw order and gradient mode 2 in paint; mode 2 compares y and uses gradient mode 1.
   */
  protected int sideMode;
  public ConnectedBand(int position, Polygon mainBoundary, Polygon rightBoundary, Polygon leftBoundary, ObjectList innerBoundaries, int index, ChartContainer chartContainer, PieceList children, StringList tags) {
    this(position, mainBoundary, rightBoundary, leftBoundary, innerBoundaries, index, chartContainer, children, tags, false);
  }
  /**
   * Goes by position, not by parameter name: the second argument becomes mainPath, the third
   * rightEdge, the fourth leftEdge and the fifth innerPaths. The left and right edges must each
   * have at least two points, because both are read here.
   */
  public ConnectedBand(int position, Polygon topBoundary, Polygon bottomBoundary, Polygon leftBoundary, ObjectList topBoundaries, int index, ChartContainer chartContainer, PieceList children, StringList tags, boolean strictMode) {
    super(position, index, chartContainer, children, tags);
    if (strictMode) {
      sideMode = 2;
    } else {
      sideMode = 1;
    }
    mainPath = topBoundary;
    rightEdge = bottomBoundary;
    leftEdge = leftBoundary;
    innerPaths = topBoundaries;
    // Example: a left edge running from (10,50) to (16,44) gives an offset of (6,-6).
    offset.x = leftEdge.getPoints()[1].x - leftEdge.getPoints()[0].x;
    offset.y = leftEdge.getPoints()[1].y - leftEdge.getPoints()[0].y;
    fillPath = new ObjectList(Polygon.class);
    // The right edge is read in reverse (point 1, then point 0). The quad therefore runs forward
    // along the left edge and back along the right one.
    Point2[] pts = new Point2[4];
    pts[0] = new Point2(leftEdge.getPoints()[0]);
    pts[1] = new Point2(leftEdge.getPoints()[1]);
    pts[2] = new Point2(rightEdge.getPoints()[1]);
    pts[3] = new Point2(rightEdge.getPoints()[0]);
    fillPath.add(new Polygon(pts, 4));
  }
  /**
   * Both bands must still hold both edges, since all four are read in the comparisons below. The
   * neighbour's edges also need at least four points, because points 2 and 3 are copied from them.
   */
  public void mergeWith(ConnectedBand other) {
    Point2[] path1 = mainPath.getPoints();
    int size1 = mainPath.getCount();
    Point2[] path2 = other.mainPath.getPoints();
    int size2 = other.mainPath.getCount();
    // Drops the first and last point of each outline. Example: size1=5 and size2=4 give 5 points:
    // path1[1..3] go into pts[0..2], then path2[2] into pts[3] and path2[1] into pts[4].
    Point2[] pts = new Point2[size1 + size2 - 4];
    for (int i = 1; i < size1 - 1; i++) {
      pts[i - 1] = path1[i];
    }
    // Runs backwards so the neighbour's interior points are appended in reverse order, continuing
    // the outline from where this band's points stop.
    for (int i = size2 - 2; i > 0; i--) {
      pts[size1 + size2 - 4 - i] = path2[i];
    }
    mainPath = new Polygon(pts, size1 + size2 - 4);
    // The original quadrilateral is discarded. The back layer now comes from copies of the
    // neighbour's inner paths, so later changes to those polygons do not reach this band.
    fillPath.clear();
    for (int i = 0; i < other.innerPaths.size(); i++) {
      fillPath.add(((Polygon)other.innerPaths.get(i)).copy());
    }
    // In mode 1 an edge is dropped when its first point lies further out in x than the
    // neighbour's: left when smaller x, right when larger x. In mode 2 the same test uses y,
    // dropping left on larger y and right on smaller y.
    if (sideMode == 1) {
      if (leftEdge.getPoints()[0].x < other.leftEdge.getPoints()[0].x) {
        leftEdge = null;
      }
      if (rightEdge.getPoints()[0].x > other.rightEdge.getPoints()[0].x) {
        rightEdge = null;
      }
    } else {
      if (leftEdge.getPoints()[0].y > other.leftEdge.getPoints()[0].y) {
        leftEdge = null;
      }
      if (rightEdge.getPoints()[0].y < other.rightEdge.getPoints()[0].y) {
        rightEdge = null;
      }
    }
    // A kept edge has its points 0 and 1 overwritten, through the array from getPoints, with the
    // neighbour's points 3 and 2. The same Point2 objects are then shared by both bands.
    if (leftEdge != null) {
      leftEdge.getPoints()[0] = other.leftEdge.getPoints()[3];
      leftEdge.getPoints()[1] = other.leftEdge.getPoints()[2];
    }
    if (rightEdge != null) {
      rightEdge.getPoints()[0] = other.rightEdge.getPoints()[3];
      rightEdge.getPoints()[1] = other.rightEdge.getPoints()[2];
    }
  }
  /**
   * Painting is skipped when the band is invisible or its color equals -268435456.
   */
  @Override
  public void paint(BaseCanvas gc) {
    if (!isVisible()) {
      return;
    }
    if (color == -268435456) {
      return;
    }
    // The value from getFillAlpha is passed as the last argument to every draw call. The shifted
    // back-layer branch runs only when this value is below 0xff and the canvas is not direct.
    int penWidth = config.getFillAlpha();
    boolean reverseLeft = config.isCategoryReversed();
    boolean reverseRight = config.isValueReversed();
    // In wireframe mode the back layer is just the shifted outline and the right edge, both drawn
    // in the base color.
    if (config.isWireframe()) {
      mainPath.translate(offset.x, offset.y);
      fillPolygonLit(gc, mainPath.getPoints(), mainPath.getCount(), color);
      // Moving the outline back matters: the front-layer draws below, and the next paint, expect
      // unshifted coordinates, so without it the outline would drift by offset each call.
      mainPath.translate(- 1.0*offset.x, - 1.0*offset.y);
      if (rightEdge != null) {
        fillPolygonLit(gc, rightEdge.getPoints(), rightEdge.getCount(), color);
      }
    } else if (penWidth < 0xff && !gc.isDirect()) {
      int fillColor = OZ.lighten(color);
      for (int i = 0; i < fillPath.size(); i++) {
        Polygon poly;
        // The fill list is walked backwards when mode 1 is combined with exactly one of the
        // category or value reversals.
        if (sideMode == 1 && reverseLeft != reverseRight) {
          poly = (Polygon)fillPath.get(fillPath.size() - 1 - i);
        } else {
          poly = (Polygon)fillPath.get(i);
        }
        gc.drawPoints(poly.getPoints(), poly.getCount(), fillColor, penWidth);
        if (config.hasBorder() || gc.isDirect()) {
          int shadowColor = OZ.adjustBrightness(fillColor, config.getBorderShade());
          fillPolygonLit(gc, poly.getPoints(), poly.getCount(), shadowColor);
        }
      }
      mainPath.translate(offset.x, offset.y);
      // With no gradient flags, the gradient mode and the order of the base and shaded colors
      // depend on sideMode. Otherwise the low 16 bits choose the mode, and any high bit puts the
      // shaded color first. Example: 0x10003 gives mode 3 starting from the shaded color.
      if (config.hasGradient()) {
        int secondaryColor = OZ.adjustBrightness(color, config.getGradientShade());
        int gradientMode = config.getGradientFlags();
        if (gradientMode == 0) {
          gc.drawChart(sideMode == 1 ? 2 : 1, sideMode == 1 ?
              color : secondaryColor, sideMode == 1 ? secondaryColor : color, penWidth, mainPath);
        } else {
          gc.drawChart(gradientMode & 0xFFFF, (gradientMode & ~0xFFFF) != 0 ?
              secondaryColor : color, (gradientMode & ~0xFFFF) != 0 ? color : secondaryColor, penWidth, mainPath);
        }
      } else {
        gc.drawPoints(mainPath.getPoints(), mainPath.getCount(), color, penWidth);
      }
      if (config.hasBorder() || gc.isDirect()) {
        int shadowColor = OZ.adjustBrightness(color, config.getBorderShade());
        fillPolygonLit(gc, mainPath.getPoints(), mainPath.getCount(), shadowColor);
      }
      mainPath.translate(- 1.0*offset.x, - 1.0*offset.y);
      // The right edge is drawn after the shifted outline, in a darkened base color, so it covers
      // the back layer where they overlap.
      if (rightEdge != null) {
        int endColor = OZ.darken(color);
        gc.drawPoints(rightEdge.getPoints(), rightEdge.getCount(), endColor, penWidth);
        if (config.hasBorder() || gc.isDirect()) {
          fillPolygonLit(gc, rightEdge.getPoints(), rightEdge.getCount(), OZ.adjustBrightness(endColor, config.getBorderShade()));
        }
      }
    }
    // Inner paths use the lightened base color and the same reversed order as the fill list.
    if (innerPaths != null) {
      int fillColor = OZ.lighten(color);
      for (int i = 0; i < innerPaths.size(); i++) {
        Polygon poly;
        if (sideMode == 1 && reverseLeft != reverseRight) {
          poly = (Polygon)innerPaths.get(innerPaths.size() - 1 - i);
        } else {
          poly = (Polygon)innerPaths.get(i);
        }
        if (config.isWireframe()) {
          fillPolygonLit(gc, poly.getPoints(), poly.getCount(), color);
        } else {
          // A pattern or a direct canvas goes through drawPattern. A direct canvas gets a white
          // fill at 0xFF and black borders instead of the shaded colors.
          if (!config.hasPattern() && !gc.isDirect()) {
            gc.drawPoints(poly.getPoints(), poly.getCount(), fillColor, penWidth);
          } else {
            ChartRenderer.drawPattern(gc, config.getPattern(this.index), poly,
                true, gc.isDirect() ? OZ.rgb(0xFF, 0xFF, 0xFF) : fillColor,
                gc.isDirect() ? 0xFF : penWidth, config.getPatternStyle());
          }
          if (config.hasBorder() || gc.isDirect()) {
            int shadowColor = gc.isDirect() ? OZ.rgb(0x00, 0x00, 0x00) : OZ.adjustBrightness(fillColor, config.getBorderShade());
            fillPolygonLit(gc, poly.getPoints(), poly.getCount(), shadowColor);
          }
        }
      }
    }
    // The front outline is drawn at its stored, unshifted position, over the back layer and the
    // inner paths.
    if (config.isWireframe()) {
      fillPolygonLit(gc, mainPath.getPoints(), mainPath.getCount(), color);
    } else {
      boolean simpleFill = true;
      // A gradient replaces the plain fill. simpleFill is then false, so a following drawPattern
      // call is told not to fill again.
      if (config.hasGradient() && !gc.isDirect()) {
        int gradientColor = OZ.adjustBrightness(color, config.getGradientShade());
        int flags = config.getGradientFlags();
        if (flags == 0) {
          gc.drawChart(sideMode == 1 ? 2 : 1, sideMode == 1 ?
              color : gradientColor, sideMode == 1 ? gradientColor : color, penWidth, mainPath);
        } else {
          gc.drawChart(flags & 0xFFFF, (flags & ~0xFFFF) != 0 ?
              gradientColor : color, (flags & ~0xFFFF) != 0 ? color : gradientColor, penWidth, mainPath);
        }
        simpleFill = false;
      }
      if (!config.hasPattern() && !gc.isDirect()) {
        if (simpleFill) gc.drawPoints(mainPath.getPoints(), mainPath.getCount(), color, penWidth);
      } else {
        ChartRenderer.drawPattern(gc, config.getPattern(this.index), mainPath,
            simpleFill, gc.isDirect() ? OZ.rgb(0xFF, 0xFF, 0xFF) : color,
            gc.isDirect() ? 0xFF : penWidth, config.getPatternStyle());
      }
      if (config.hasBorder() || gc.isDirect()) {
        int shadowColor = gc.isDirect() ? OZ.rgb(0x00, 0x00, 0x00) : OZ.adjustBrightness(color, config.getBorderShade());
        fillPolygonLit(gc, mainPath.getPoints(), mainPath.getCount(), shadowColor);
      }
    }
    // The left edge is drawn last, darkened. It is skipped once mergeWith has dropped it.
    if (leftEdge != null) {
      if (config.isWireframe()) {
        fillPolygonLit(gc, leftEdge.getPoints(), leftEdge.getCount(), color);
      } else {
        if (!config.hasPattern() && !gc.isDirect()) {
          gc.drawPoints(leftEdge.getPoints(), leftEdge.getCount(), OZ.darken(color), penWidth);
        } else {
          ChartRenderer.drawPattern(gc, config.getPattern(this.index), leftEdge,
              true, gc.isDirect() ? OZ.rgb(0xFF, 0xFF, 0xFF) : OZ.darken(color),
              gc.isDirect() ? 0xFF : penWidth, config.getPatternStyle());
        }
        if (config.hasBorder() || gc.isDirect()) {
          int shadowColor = gc.isDirect() ? OZ.rgb(0x00, 0x00, 0x00) : OZ.adjustBrightness(OZ.darken(color), config.getBorderShade());
          fillPolygonLit(gc, leftEdge.getPoints(), leftEdge.getCount(), shadowColor);
        }
      }
    }
    // ChartLayer.paint runs after every band polygon, so whatever it draws lands on top of the
    // band.
    super.paint(gc);
  }
  @Override
  public int getLayerType() {
    return 131072;
  }
}
