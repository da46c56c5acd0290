/*
 * Receives a path one segment at a time; the canvas, text and scaled-buffer sinks implement it.
 * Each point arrives with a byte array whose meaning is left to the sink.
 */
package oz.b.writer;

public abstract class PathSink
{
  public abstract void setStyle(int data);
  public abstract void close();
  public abstract void moveTo(float x, float y, byte[] data);
  public abstract void lineTo(float x, float y, byte[] data);
  public abstract void quadTo(float control_x, float control_y, float end_x, float end_y,
                                     byte[] data);
  public abstract void cubicTo(float c1_x, float c1_y, float c2_x, float c2_y, float end_x,
                                      float end_y, byte[] data);
  public abstract boolean usesByteData();
  public abstract void setFlag(boolean flag);
  public abstract void beginPath();

}
