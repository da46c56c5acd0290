/*
 * Text style record of type 110 holding a font name, colour, size, bold and italic flags and
 * leading, each with a setter that reports whether the value changed. write emits them in the
 * exact order case 110 of readStyle reads them, with the booleans written as the ints 1 or 0.
 */
package oz.b.writer;

public final class TextStyleCommand extends CommandBase
{

  public String text = "";
  public int color = 0xFF000000;
  public float fontSize = 10.0F;
  public boolean bold = false;
  public boolean italic = false;
  /**
   * leading starts at 0 because it has no initialiser.
   */
  public float leading;

  @Override
  public int getType()
  {
    return 110;
  }


  public boolean setText(String str)
  {
    // The comparison uses equals on the current text, so equal contents count as unchanged even
    // when the String object differs.
    if (text.equals(str)) return false;
    text = str;
    return true;
  }


  public boolean setColor(int color)
  {
    if (this.color == color) return false;
    this.color = color;
    return true;
  }


  public boolean setFontSize(float fontSize)
  {
    if (this.fontSize == fontSize) return false;
    this.fontSize = fontSize;
    return true;
  }


  public boolean setBold(boolean bold)
  {
    if (this.bold == bold) return false;
    this.bold = bold;
    return true;
  }


  public boolean setItalic(boolean italic)
  {
    if (this.italic == italic) return false;
    this.italic = italic;
    return true;
  }


  public boolean setLeading(float leading)
  {
    if (this.leading == leading) return false;
    this.leading = leading;
    return true;
  }


  /**
   * The new copy takes all six fields.
   */
  @Override
  public TextStyleCommand clone()
  {
    TextStyleCommand copy = new TextStyleCommand();
    copy.text = this.text;
    copy.fontSize = this.fontSize;
    copy.bold = this.bold;
    copy.italic = this.italic;
    copy.color = this.color;
    copy.leading = this.leading;
    return copy;
  }


  @Override
  public int write(ResourceCache resources, CommandBuffer state)
  {
    int pos = super.write(resources, state);
    writeString(state.getBuffer(), text);
    writeLength(state.getBuffer(), color);
    writeFloat(state.getBuffer(), fontSize);
    writeInt(state.getBuffer(), bold ? 1 : 0);
    writeInt(state.getBuffer(), italic ? 1 : 0);
    writeFloat(state.getBuffer(), leading);
    return pos;
  }


}
