/*
 * Writes and reads drawing records on a stream. Each record opens with an int type code; for most
 * types a float bounding box follows, then the type's own fields. Subclasses grow the box with
 * include or includeRect before calling write, and their write overrides append fields after the
 * header written here. readRecord is the matching parser and fills a ParseEvent from the current
 * stream position. In both directions, hasNoBounds plus codes 65 and 115 decide whether the four
 * box floats are present, so the writer and the reader must keep that test identical.
 */
package oz.b.writer;

import app.core.OZ;
import oz.export.stream.BaseStream;
import oz.export.stream.CachedMemoryStream;

public class BoundedCommand extends StreamWriter
{

  /**
   * The box starts inverted (min at MAX_VALUE, max at -MAX_VALUE) so the first included point sets
   * every corner; a command written with nothing included carries these sentinels.
   */
  public float minX = Float.MAX_VALUE;
  public float minY = Float.MAX_VALUE;
  public float maxX = -Float.MAX_VALUE;
  public float maxY = -Float.MAX_VALUE;

  public int getType()
  {
    return 63;
  }


  public void include(float x, float y)
  {
    minX = OZ.minFloat(minX, x);
    minY = OZ.minFloat(minY, y);
    maxX = OZ.maxFloat(maxX, x);
    maxY = OZ.maxFloat(maxY, y);
  }

  /**
   * The index is the number of decimal places; index 2 scales by 100.
   */
  private static final float[] POWERS_OF_TEN = { 0.0F, 10.0F, 100.0F, 1000.0F, 10000.0F,
                                                 100000.0F, 1.0E6F, 1.0E7F, 1.0E8F };

  /**
   * Truncates toward zero rather than rounding. roundTo(3.14159F, 2) gives (int) 314.159 = 314,
   * then 3.14; roundTo(-1.239F, 2) gives -123, then -1.23. A scaled value beyond the int range is
   * clamped by the cast.
   */
  public static float roundTo(float value, int numPlaces)
  {
    float denominator = POWERS_OF_TEN[numPlaces];
    int integer = (int) (value * denominator);
    return integer / denominator;
  }


  /**
   * Both corners are rounded to two places before they widen the box, so the stored bounds match
   * the rounded coordinates.
   */
  public void includeRect(float x1, float y1, float x2, float y2)
  {
    float rx1 = roundTo(x1, 2);
    float ry1 = roundTo(y1, 2);
    float rx2 = roundTo(x2, 2);
    float ry2 = roundTo(y2, 2);
    include(rx1, ry1);
    include(rx2, ry2);
  }


  /**
   * Returns false only when the stream is already at its end; otherwise it parses one record and
   * returns true, even for an unknown type, which only prints a trace. The event is reused across
   * calls, so fields that a record type doesn't set keep their earlier values.
   */
  public static boolean readRecord(BaseStream in, ParseEvent event)
  {
    int pos = in.getPosition();
    if (pos == in.getSize()) return false;
    // The record's start offset is kept so a later pass can seek back to its first byte.
    event.opType = pos;
    int descId = 0;
    int retryEvent = 0;
    byte[] tmp = new byte[4096];
    int cmd = readInt(in);

    // The test uses the full int, before the flag bit is masked off.
    if (!hasNoBounds(cmd) && cmd != 65 && cmd != 115)
    {
      event.x1 = readFloat(in);
      event.y1 = readFloat(in);
      event.x2 = readFloat(in);
      event.y2 = readFloat(in);
    }

    // The low seven bits select the record kind; bit 128 is carried separately as flagged.
    event.argCount = cmd & 127;
    event.flagged = (cmd & 128) != 0;

    switch (event.argCount)
    {
      case 65:
        event.markerId = readLength(in);
        break;
      case 66:
      case 68:
        event.sizeX = readLength(in);
        event.sizeY = readLength(in);
        // Embedded data is a byte length followed by that many raw bytes, copied into a reusable
        // CachedMemoryStream in chunks of at most 4096 bytes.
        int length = readLength(in);

        if (event.streamRef == null) event.streamRef = new CachedMemoryStream();
        event.streamRef.setSize(length);
        event.streamRef.setPosition(0);

        while (length > 0)
        {
          int count = in.read(tmp, 0, OZ.minInt(length, tmp.length));
          // A short read ends the copy with whatever has arrived, and the record still counts as
          // read.
          if (count < 0) return true;
          event.streamRef.write(tmp, 0, count);
          length -= count;
        }
        // Returns straight away, skipping the shared return after the switch.
        return true;
      case 69:
      case 114:
        event.sizeX = readLength(in);
        event.sizeY = readLength(in);
        break;
      case 71:
        break;
      case 73:
        // Fills the caller-supplied byte array in event.payload to its full length; the record
        // itself carries no length.
        in.read((byte[]) event.payload, 0, ((byte[]) event.payload).length);
        break;
      case 82:
        event.sizeX = readLength(in);
        event.sizeY = readLength(in);
        event.angle = readFloat(in);
        event.sweep = readFloat(in);
        break;
      case 85:
        // A flag int of 1 means a complete nested record follows. It is parsed recursively into a
        // fresh ParseEvent before the trailing reference is read.
        event.hasNested = (readInt(in) == 1);
        if (event.hasNested)
        {
          event.nested = new ParseEvent();
          readRecord(in, event.nested);
        }
        event.nestedRef = readLength(in);
        break;
      case 97:
        event.xStep = readLength(in);
        event.yStep = readLength(in);
        event.stepCount = readLength(in);
        break;
      case 99:
        event.fillId = readLength(in);
        event.x1 = readFloat(in);
        event.y1 = readFloat(in);
        event.rotation = readFloat(in);
        event.charCode = readShort(in);
        break;
      case 103:
        event.fillId = readLength(in);
        event.x1 = readFloat(in);
        event.y1 = readFloat(in);
        event.rotation = readFloat(in);
        event.charCode = readShort(in);
        break;
      case 115:
        event.fontRef = readLength(in);
        break;
      case 116:
        event.fillId = readLength(in);
        event.x1 = readFloat(in);
        event.y1 = readFloat(in);
        event.rotation = readFloat(in);
        event.text = readString(in);
        break;
      default:
        OZ.printTrace();
        break;
    }
    return true;
  }


  private static boolean hasNoBounds(int op)
  {
    return op == 103 || op == 71 || op == 99 || op == 116;
  }


  /**
   * Writes only the header and returns the offset where the record starts, for callers that need
   * to revisit it.
   */
  public int write(ResourceCache resources, CommandBuffer state)
  {
    int type = getType();
    int pos = state.getBuffer().getPosition();
    writeInt(state.getBuffer(), type);

    if (!hasNoBounds(type) && type != 65 && type != 115)
    {
      writeFloat(state.getBuffer(), minX);
      writeFloat(state.getBuffer(), minY);
      writeFloat(state.getBuffer(), maxX);
      writeFloat(state.getBuffer(), maxY);
    }

    return pos;
  }


}
