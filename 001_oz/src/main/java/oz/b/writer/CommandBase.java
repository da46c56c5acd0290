/*
 * Handles style records: write emits just the int type code, and subclasses append their fields
 * after it. readStyle parses one such record back into a Style and uses that leading int to choose
 * between the fill layout (80) and the text layout (110).
 */
package oz.b.writer;

import app.core.OZ;
import oz.export.stream.BaseStream;

public class CommandBase extends StreamWriter
{

  public int getType()
  {
    return 63;
  }


  /**
   * Returns false for a null stream or one at its end; an unknown code prints a trace but still
   * returns true with only fillColor set.
   */
  public static boolean readStyle(BaseStream stream, Style state)
  {
    if (stream == null || stream.getPosition() == stream.getSize()) return false;
    state.fillColor = readInt(stream);

    switch (state.fillColor)
    {
      case 80:
        state.strokeColor = readLength(stream);
        state.strokeWidth = readFloat(stream);
        // The shift by 8 undoes FillStyleCommand.write: a lineStyle of 0x3000 is written as 0x30
        // and read back as 0x3000.
        state.textAlign = readInt(stream) << 8;
        state.textFlags = readInt(stream) << 8;
        break;

      case 110:
        // The read order mirrors TextStyleCommand.write field for field.
        state.fontName = readString(stream);
        state.strokeColor = readLength(stream);
        state.fontSize = readFloat(stream);
        state.bold = readInt(stream) == 1;
        state.italic = readInt(stream) == 1;
        state.lineSpacing = readFloat(stream);
        break;

      default:
        OZ.printTrace();
        break;
    }
    return true;
  }


  public int write(ResourceCache resources, CommandBuffer state)
  {
    int offset = state.getBuffer().getPosition();
    writeInt(state.getBuffer(), getType());
    return offset;
  }


}
