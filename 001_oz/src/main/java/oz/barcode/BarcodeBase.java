/*
 * Holds the shared state of a linear barcode encoder: the raw input, the data, checksum and
 * encoded byte buffers, the bar and space module widths, and the pattern letter string that
 * subclasses build. setData stores the bytes and clears each derived buffer. Subclasses then fill
 * dataBytes and checksumBytes and write patternString. getPatternString expands those letters into
 * '1' (bar) and '0' (space) modules using the width tables, and formatData renders byte buffers as
 * readable text.
 */
package oz.barcode;

import app.core.BarcodeException;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import oz.util.StringSplitter;

public class BarcodeBase implements BarcodeEncoder {
  protected OZByteArray inputData;
  protected OZByteArray barData;
  protected OZByteArray spaceData;
  protected OZByteArray dataBytes;
  protected OZByteArray extraData;
  protected OZByteArray checksumBytes;
  protected OZByteArray encodedBytes;
  protected String patternString;
  protected String text;

  protected int flags;
  protected int padding;

  /**
   * Module widths for the bar letters b, B, L, M at indices 0 to 3; spaceCounts does the same for
   * w, W, S, T. Both default to 1, 2, 3, 4 and change only through setCounts.
   */
  protected ObjectList barCounts;
  protected ObjectList spaceCounts;
  protected boolean quietZones;

  /**
   * Returns 0 for empty text; otherwise an offset outside the text raises
   * StringIndexOutOfBoundsException.
   */
  public char charAt(int offset) {
    return text.length() > 0 ? text.charAt(offset) : 0;
  }

  public String getText() {
    return text;
  }

  public BarcodeBase(int flags) {
    inputData = new OZByteArray();
    barData = new OZByteArray();
    spaceData = new OZByteArray();
    dataBytes = new OZByteArray();
    extraData = new OZByteArray();
    checksumBytes = new OZByteArray();
    encodedBytes = new OZByteArray();
    barCounts = new ObjectList(Integer.class);
    spaceCounts = new ObjectList(Integer.class);
    this.flags = flags;
    text = "";
    patternString = "";
    padding = 0;
    barCounts.setSize(4);
    spaceCounts.setSize(4);
    for (int i = 0; i < 4; i++)
      barCounts.set(i, Integer.valueOf(i + 1));

    for (int i = 0; i < 4; i++)
      spaceCounts.set(i, Integer.valueOf(i + 1));

    quietZones = false;
  }

  public void clearBuffers() {
    barData.clear();
    spaceData.clear();
    dataBytes.clear();
    extraData.clear();
    checksumBytes.clear();
    encodedBytes.clear();
  }

  public boolean isSpaced() {
    return false;
  }

  public String getDataString() {
    return formatData(getDataBytes());
  }

  /**
   * Each char is narrowed to its low 8 bits, so chars above 255 wrap instead of failing; a
   * subclass setData override then checks the bytes.
   */
  public void setData(String data_str) {
    int len = data_str.length();
    byte[] b = new byte[len];
    for (int count = 0; count < len; count++) {
      b[count] = (byte) data_str.charAt(count);
    }
    setData(b);
  }

  /**
   * Only max_elems == -1 expands the pattern; any other value returns a single space. Letters not
   * listed below add nothing. With default widths, "BwbW" gives "11" + "0" + "1" + "00" =
   * "110100".
   */
  public String getPatternString(int max_elems) {
    if (max_elems == -1) {
      String r = "";
      for (int elems = patternString.length(), count = 0; count < elems; count++) {
        Integer I;
        switch (patternString.charAt(count)) {
        default:
          break;
        case 98: // 'b'
          I = (Integer) barCounts.get(0);
          for (int count1 = 0; count1 < I.intValue(); count1++)
            r += "1";

          break;

        case 66: // 'B'
          I = (Integer) barCounts.get(1);
          for (int count1 = 0; count1 < I.intValue(); count1++)
            r += "1";

          break;

        case 76: // 'L'
          I = (Integer) barCounts.get(2);
          for (int count1 = 0; count1 < I.intValue(); count1++)
            r += "1";

          break;

        case 77: // 'M'
          I = (Integer) barCounts.get(3);
          for (int count1 = 0; count1 < I.intValue(); count1++)
            r += "1";

          break;

        // 'v' and 'V' emit a run of padding bar or space modules; with padding 0 they add nothing.
        case 118: // 'v'
          for (int count1 = 0; count1 < padding; count1++)
            r += "1";

          break;

        case 86: // 'V'
          for (int count1 = 0; count1 < padding; count1++)
            r += "0";

          break;

        case 119: // 'w'
          I = (Integer) spaceCounts.get(0);
          for (int count1 = 0; count1 < I.intValue(); count1++)
            r += "0";

          break;

        case 87: // 'W'
          I = (Integer) spaceCounts.get(1);
          for (int count1 = 0; count1 < I.intValue(); count1++)
            r += "0";

          break;

        case 83: // 'S'
          I = (Integer) spaceCounts.get(2);
          for (int count1 = 0; count1 < I.intValue(); count1++)
            r += "0";

          break;

        case 84: // 'T'
          I = (Integer) spaceCounts.get(3);
          for (int count1 = 0; count1 < I.intValue(); count1++)
            r += "0";

          break;

        // These letters emit one space module whatever the width tables hold, so the ten-letter
        // quiet zones built by subclasses are ten modules wide.
        case 81: // 'Q'
          r += '0';
          break;

        case 113: // 'q'
          r += '0';
          break;

        case 114: // 'r'
          r += '0';
          break;

        case 90: // 'Z'
          r += '0';
          break;

        case 112: // 'p'
          r += '0';
          break;

        case 102: // 'f'
          r += '1';
          break;

        case 104: // 'h'
          r += '1';
          break;

        case 71: // 'G'
          r += '0';
          break;

        }
      }

      return r;
    }
    return " ";
  }

  protected void computeChecksum() {}

  /**
   * Printable bytes 32 to 127 are copied as chars, '#' is doubled so it stays distinct from the
   * escape, and any other byte becomes '#' plus its unsigned decimal value.
   */
  protected String formatData(OZByteArray out_data) {
    String r = "";
    if (out_data.GetSize() == 0) {
      return r;
    }
    int max = out_data.GetSize();
    for (int count = 0; count < max; count++) {
      int code = out_data.get(count) & 0xff;
      if (code < 32 || code > 127) {
        r += '#';
        // When a digit follows, the code is zero-padded to three digits so it cannot merge with
        // that digit: byte 7 then '5' gives "#0075", while a trailing byte 7 gives "#7".
        if (count + 1 < max && out_data.get(count + 1) >= 48 && out_data.get(count + 1) <= 57) {
          String str = "000" + String.valueOf(code);
          r += OZ.safeSubstring(str, str.length() - 3, 3);
        } else {
          r += String.valueOf(code);
        }
      } else if (out_data.get(count) == 35) {
        r += "##";
      } else {
        r += (char) out_data.get(count);
      }
    }

    return r;
  }

  public void setPadding(int value) {
    padding = value;
  }

  /**
   * Expects eight colon-separated integers, four bar widths then four space widths, e.g.
   * "1:2:3:4:1:2:3:4"; any other field count leaves both tables unchanged.
   */
  public void setCounts(String v) {
    ObjectList L = new ObjectList(String.class);
    StringSplitter.splitInto(":", v, L);
    if (L.size() == 8) {
      barCounts.clear();
      spaceCounts.clear();
      barCounts.setSize(4);
      spaceCounts.setSize(4);
      for (int i = 0; i < 4; i++)
        barCounts.set(i, Integer.valueOf(OZ.parseIntStrict((String) L.get(i))));

      for (int i = 0; i < 4; i++)
        spaceCounts.set(i, Integer.valueOf(OZ.parseIntStrict((String) L.get(i + 4))));
    }
  }

  public void setQuietZones(boolean v) {
    quietZones = v;
  }

  protected void setData(byte[] data_bytes) {
    storeData(data_bytes);
  }

  protected OZByteArray getDataBytes() {
    return dataBytes;
  }

  protected OZByteArray getEncodedBytes() {
    return encodedBytes;
  }

  protected void buildPattern() {}

  /**
   * Fills the caller's buffer with dataBytes followed by checksumBytes; with both empty it empties
   * the buffer and throws BarcodeException "NoData", which aborts buildPattern.
   */
  protected void combineData(OZByteArray combined_data) {
    if (checksumBytes.GetSize() == 0 && dataBytes.GetSize() != 0)
      combined_data.Copy(dataBytes);
    else if (checksumBytes.GetSize() == 0) {
      combined_data.setLength(0);
      throw new BarcodeException("NoData");
    } else {
      combined_data.Copy(dataBytes);
      combined_data.Append(checksumBytes);
    }
  }

  protected boolean needsChecksum() {
    return false;
  }

  public int getFlags() {
    return flags;
  }

  /**
   * Overwrites inputData and empties the derived buffers, so each setData starts with no checksum
   * or encoded bytes; text and patternString are not reset here.
   */
  protected void storeData(byte[] data) {
    OZByteArray a = new OZByteArray(data);
    inputData.Copy(a);
    clearBuffers();
  }
}
