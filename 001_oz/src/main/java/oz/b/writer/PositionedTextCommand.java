/*
 * Text-run record of type 116, laid out like CharacterCommand but ending in a string. Since 116 is
 * one of the hasNoBounds codes, no box floats follow the type, and the field order matches case
 * 116 of readRecord.
 */
package oz.b.writer;

public class PositionedTextCommand extends BoundedCommand
{

  public int refId = -1;
  public float x = 0.0F;
  public float y = 0.0F;
  public float rotation = 0.0F;
  public String text = "";

  @Override
  public int getType()
  {
    return 116;
  }


  /**
   * Only the rounded anchor widens the bounds; the text's extent is not included.
   */
  public void configure(int fillId, float px, float py, float angle, String value)
  {
    float rx = roundTo(px, 2);
    float ry = roundTo(py, 2);
    refId = fillId;
    x = rx;
    y = ry;
    text = value;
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
    writeString(state.getBuffer(), text);
    return pos;
  }


}
