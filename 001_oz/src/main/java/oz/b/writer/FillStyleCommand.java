/*
 * Fill and stroke style record of type 80. It holds a colour, a width and two style masks, with
 * setters that detect changes and a clone that copies field for field.
 */
package oz.b.writer;

public final class FillStyleCommand extends CommandBase
{

  public int color = 0xFF000000;
  public float width = 0.0F;
  public int lineStyle = 0;
  public int fillStyle = 0;

  @Override
  public int getType()
  {
    return 80;
  }


  /**
   * Returns true only if the colour changed, so callers can skip emitting an unchanged style.
   */
  public boolean setColor(int color)
  {
    if (this.color == color) return false;
    this.color = color;
    return true;
  }


  public boolean setWidth(float width)
  {
    if (this.width == width) return false;
    this.width = width;
    return true;
  }


  @Override
  public FillStyleCommand clone()
  {
    FillStyleCommand copy = new FillStyleCommand();
    copy.color = this.color;
    copy.width = this.width;
    copy.lineStyle = this.lineStyle;
    copy.fillStyle = this.fillStyle;
    return copy;
  }


  @Override
  public int write(ResourceCache resources, CommandBuffer state)
  {
    int pos = super.write(resources, state);
    writeLength(state.getBuffer(), color);
    writeFloat(state.getBuffer(), width);
    // Only one nibble of each mask survives, moved down by 8: lineStyle 0x3000 becomes 0x30 and
    // fillStyle 0x200 becomes 0x2. readStyle shifts them back.
    writeInt(state.getBuffer(), (lineStyle & 0xF000) >>> 8);
    writeInt(state.getBuffer(), (fillStyle & 0xF00) >>> 8);
    return pos;
  }


}
