/*
 * Records path vertices as points: moveTo and lineTo append their point, while quadTo and cubicTo
 * append only their end point, so curves become straight segments and control points are dropped.
 * The other PathSink calls do nothing.
 */
package oz.b.writer;

import app.core.ObjectList;
import oz.client.Point2;

public class PointCollector extends PathSink {

  private ObjectList points;

  public PointCollector(ObjectList bf1) {
    this.points = bf1;
  }

  @Override
  public void setFlag(boolean f1) {
  }

  @Override
  public void beginPath() {
  }

  @Override
  public boolean usesByteData() {
    return true;
  }

  @Override
  public void setStyle(int i) {
  }

  @Override
  public void close() {
  }

  @Override
  public void moveTo(float f1, float f2, byte[] ab) {
    this.points.add(new Point2(f1, f2));
  }

  @Override
  public void lineTo(float f1, float f2, byte[] ab) {
    this.points.add(new Point2(f1, f2));
  }

  @Override
  public void quadTo(float f1, float f2, float f3, float f4, byte[] ab) {
    lineTo(f3, f4, ab);
  }

  @Override
  public void cubicTo(float f1, float f2, float f3, float f4, float f5, float f6, byte[] ab) {
    lineTo(f5, f6, ab);
  }
}
