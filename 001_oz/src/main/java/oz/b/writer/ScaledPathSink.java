/*
 * Feeds path segments into a BufferCommand after mapping each coordinate into view units as (value
 * * scale - offset) / view size. Each segment kind maps to one BufferCommand writer call, and the
 * point bytes are passed along unchanged. setStyle and close forward to setParams and finish.
 */
package oz.b.writer;

public class ScaledPathSink extends PathSink
{

  private BufferCommand target;
  private float offsetX, offsetY;
  private float scaleX, scaleY;
  private float viewWidth, viewHeight;

  public ScaledPathSink(GraphicsState state, BufferCommand output, float dx, float dy, float sx,
                        float sy, float width, float height)
  {
    this.target = output;
    this.offsetX = dx;
    this.offsetY = dy;
    this.scaleX = sx;
    this.scaleY = sy;
    this.viewWidth = width;
    this.viewHeight = height;

    if (state != null)
    {
      // A non-null GraphicsState is copied into a freshly created sub-command.
      output.newSubCommand().copyFrom(state);
    }

    // Runs whether or not a new sub-command was made, and zeroes the line width of whichever one
    // output holds.
    if (output.getSubCommand() != null) output.getSubCommand().setLineWidth(0.0F);
  }


  @Override
  public void setFlag(boolean flag)
  {
  }


  @Override
  public void beginPath()
  {
  }


  @Override
  public boolean usesByteData()
  {
    return true;
  }


  @Override
  public void setStyle(int flags)
  {
    target.setParams(flags);
  }


  @Override
  public void close()
  {
    target.finish();
  }


  @Override
  public void moveTo(float x, float y, byte[] data)
  {
    // The offset is subtracted after scaling: x = 50 with scale 2, offset 20 and width 160 maps to
    // (100 - 20) / 160 = 0.5.
    target.writeSprite((x * scaleX - offsetX) / viewWidth, (y * scaleY - offsetY) / viewHeight,
                       data);
  }


  @Override
  public void lineTo(float x, float y, byte[] data)
  {
    target.writeTile((x * scaleX - offsetX) / viewWidth, (y * scaleY - offsetY) / viewHeight, data);
  }


  @Override
  public void quadTo(float x1, float y1, float x2, float y2, byte[] data)
  {
    target.writeTexture((x1 * scaleX - offsetX) / viewWidth, (y1 * scaleY - offsetY) / viewHeight,
                        (x2 * scaleX - offsetX) / viewWidth, (y2 * scaleY - offsetY) / viewHeight,
                        data);
  }


  @Override
  public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3, byte[] data)
  {
    target.writeQuad((x1 * scaleX - offsetX) / viewWidth, (y1 * scaleY - offsetY) / viewHeight,
                     (x2 * scaleX - offsetX) / viewWidth, (y2 * scaleY - offsetY) / viewHeight,
                     (x3 * scaleX - offsetX) / viewWidth, (y3 * scaleY - offsetY) / viewHeight,
                     data);
  }


}
