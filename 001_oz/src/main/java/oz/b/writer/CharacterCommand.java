/*
 * Builds a single-character record of type 99. configure rounds the anchor to two decimals and
 * stores it, and write appends the reference, position, rotation and the character as a short.
 * Because 99 is one of the codes hasNoBounds lists, the inherited header holds only the type, and
 * the field order matches case 99 of readRecord.
 */
package oz.b.writer;

public class CharacterCommand extends BoundedCommand
{

  public int refId = -1;
  public float x = 0.0F;
  public float y = 0.0F;
  public float rotation = 0.0F;
  public char character = '\000';

  @Override
  public int getType()
  {
    return 99;
  }


  /**
   * Only the rounded anchor enters the bounds, so the box is a single point.
   */
  public void configure(int fillId, float px, float py, float angle, char value)
  {
    float rx = roundTo(px, 2);
    float ry = roundTo(py, 2);
    refId = fillId;
    x = rx;
    y = ry;
    character = value;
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
    writeShort(state.getBuffer(), (short) character);
    return pos;
  }


}
