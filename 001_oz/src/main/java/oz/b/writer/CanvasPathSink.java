/*
 * Draws path commands straight onto a BaseCanvas, mapping each coordinate as offset + value *
 * scale on each axis. It remembers the last mapped end point so that a quadratic segment, which
 * the canvas can't take directly, can be turned into a cubic. The byte data passed with each point
 * is ignored.
 */
package oz.b.writer;

import oz.client.canvas.BaseCanvas;

public final class CanvasPathSink extends PathSink
{

  private BaseCanvas canvas;
  private float offsetX, offsetY;
  private float scaleX, scaleY;
  // the last point handed on, where a quadratic curve starts
  private double lastX, lastY;

  public CanvasPathSink(BaseCanvas canvas, float dx, float dy, float sx, float sy)
  {
    this.canvas = canvas;
    this.offsetX = dx;
    this.offsetY = dy;
    this.scaleX = sx;
    this.scaleY = sy;
  }


  public BaseCanvas getCanvas()
  {
    return canvas;
  }


  @Override
  public boolean usesByteData()
  {
    return true;
  }


  /**
   * Style flags have no effect on the canvas.
   */
  @Override
  public void setStyle(int flags)
  {
  }


  @Override
  public void setFlag(boolean state)
  {
    // setFlag switches the canvas's anti-aliasing.
    canvas.setAntialias(state);
  }


  @Override
  public void beginPath()
  {
    canvas.beginPath();
  }


  @Override
  public void close()
  {
    canvas.closePath();
  }


  @Override
  public void moveTo(float x, float y, byte[] data)
  {
    // moveTo, lineTo, quadTo and cubicTo each update lastX/lastY to their mapped end point; close
    // leaves them unchanged.
    canvas.moveTo(lastX = offsetX + x * scaleX, lastY = offsetY + y * scaleY);
  }


  @Override
  public void lineTo(float x, float y, byte[] data)
  {
    canvas.lineTo(lastX = offsetX + x * scaleX, lastY = offsetY + y * scaleY);
  }


  @Override
  public void quadTo(float x1, float y1, float x2, float y2, byte[] data)
  {
    // The canvas takes cubic curves: the quadratic's control point becomes two, each two thirds
    // of the way from an end point towards it.
    double cx = offsetX + x1 * scaleX, cy = offsetY + y1 * scaleY;
    double ex = offsetX + x2 * scaleX, ey = offsetY + y2 * scaleY;
    // Example: going from (0,0) with control (3,0) to (3,3), the cubic's controls are (2,0) and
    // (3,1), and (3,3) becomes the new last point.
    canvas.cubicTo(lastX + (cx - lastX) * 2 / 3, lastY + (cy - lastY) * 2 / 3, ex + (cx - ex) * 2 / 3, ey + (cy - ey) * 2 / 3,
                   lastX = ex, lastY = ey);
  }


  @Override
  public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3, byte[] data)
  {
    canvas.cubicTo(offsetX + x1 * scaleX, offsetY + y1 * scaleY, offsetX + x2 * scaleX,
                   offsetY + y2 * scaleY, lastX = offsetX + x3 * scaleX, lastY = offsetY + y3 * scaleY);
  }


}
