/*
 * Record of type 103, laid out like CharacterCommand but carrying a raw short value. 103 is one of
 * the hasNoBounds codes, so write emits the type, then the reference, position, rotation and the
 * short, in the order case 103 of readRecord reads them.
 */
package oz.b.writer;

public class ShortValueCommand extends BoundedCommand
{

  public int refId = -1;
  public float x = 0.0F;
  public float y = 0.0F;
  public float rotation = 0.0F;
  public short value = 0;

  @Override
  public int getType()
  {
    return 103;
  }


  /**
   * Rounds the anchor to two places and widens the bounds by that single point.
   */
  public void configure(int fillId, float px, float py, float angle, short code)
  {
    float rx = roundTo(px, 2);
    float ry = roundTo(py, 2);
    refId = fillId;
    x = rx;
    y = ry;
    value = code;
    rotation = angle;
    include(rx, ry);
  }


  @Override
  public int write(ResourceCache resources, CommandBuffer state)
  {
    int pos = super.write(resources, state);
    writeLength(state.getBuffer(), refId);
    writeFloat(state.getBuffer(), x);
    writeFloat(state.getBuffer(), y);
    writeFloat(state.getBuffer(), rotation);
    writeShort(state.getBuffer(), value);
    return pos;
  }


}
