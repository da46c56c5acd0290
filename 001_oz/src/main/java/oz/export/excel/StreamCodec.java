/*
 * Static helpers used when writing spreadsheet bytes. They cover file extensions, bit flags and
 * byte packing, and encode strings as a flag byte of 1 followed by little-endian UTF-16 text. They
 * also measure such buffers, find the nearest palette colour with a shared cache, and parse column
 * letters.
 */
package oz.export.excel;

import java.io.ByteArrayOutputStream;

import app.core.IntHashMap;
import app.core.OZ;

public class StreamCodec {
  
  /**
   * Returns the text from the last dot on, dot included, so "report.xls" gives ".xls"; a name
   * without a dot gives an empty string.
   */
  public static String getExtension(String fileName) {
    String ext = "";
    int offset = fileName.lastIndexOf('.');
    if (offset >= 0) {
      ext = fileName.substring(offset);
    }
    return ext;
  }
  
  public static boolean isFlagSet(int flag, int mask) {
    return (flag & mask) != 0;
  }
   
  public static int setFlag(int flag, int mask) {
    return flag | mask;
  }
  
  /**
   * The argument order is mask first, unlike setFlag: clearFlag(4, 7) returns 3.
   */
  public static int clearFlag(int mask, int flag) {
    return flag & (~mask);
  }
  
  public static boolean isTrueFlag(byte[] flags) {
    return flags.length > 0 && flags[0] == 1;
  }
  
  /**
   * Only lsb is masked to 8 bits; packShort(0x34, 0x12) gives 0x1234.
   */
  public static int packShort(int lsb, int msb) {
    msb = (msb << 8) + (lsb & 255);
    return msb;
  }
  
  public static byte[] encodeBytes(byte[] buf) {
    byte[] bytes = null;
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    os.write(1);
    OZ.writeUnicodeLittle(os, OZ.decode(buf));
    bytes = os.toByteArray();
    return bytes;
  }
   
  public static byte[] encodeString(String raw) {
    byte[] bytes = raw.getBytes();
    return encodeBytes(bytes);
  }
   
  public static byte[] encodeStringRaw(String str) {
    byte[] bytes = null;
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    os.write(1);
    OZ.writeUnicodeLittle(os, str);
    bytes = os.toByteArray();
    return bytes;
  }
   
  public static int encodedLength(byte[] chars) {
    return measureLength(chars) + 1;
  }
   
  /**
   * Skips byte 0 (the flag byte), then counts 2 per character and consumes one extra byte when a
   * byte is above 127; {1, 'a', 0xC3, 0xA9} measures 4.
   */
  public static int measureLength(byte[] chars) {
    int len = 0;

    for (int i = 1; i < chars.length; i++) {
      len += 2;
      int b0 = chars[i] & 255;
      if (b0 > 127) {
        i++;
      }
    }
    return len;
  }
   
  /**
   * Synchronized because colorCache is shared across calls. It scans palette slots 8 to 63 with a
   * weighted sum of absolute channel differences, using weights 1, 1.7 and 1.1. The starting
   * distance exceeds any reachable sum, so slot 8 always replaces it, and the strict comparison
   * keeps the first slot among ties.
   */
  static public synchronized int nearestColorIndex(int color) {
    if (colorCache.containsKey(color)) {
      return colorCache.get(color);
    }
    int bits = OZ.blue(color) & 255;
    int eight = OZ.green(color) & 255;
    
    int buf12 = OZ.red(color) & 255;
    int hintCell = 8;
    
    double dist = 16777215D;
    for (int i = 8; i < 0x40; i++) {
      int tmp0 = DefaultPalette.colors[i];
      int a = OZ.red(tmp0);
      int buf1 = OZ.green(tmp0);
      int b = OZ.blue(tmp0);
      double d = Math.abs(bits - a)
              + Math.abs(1.700000000000000D * (eight - buf1))
              + Math.abs(1.100000000000000D * (buf12 - b));
      if (Math.abs(d) < Math.abs(dist)) {
        hintCell = i;
        dist = d;
      }
    }
    colorCache.put(color, hintCell);
    return hintCell;
  }

  /**
   * Indexes 0 and 7, and any value outside 1 to 6, give 42.
   */
  static public int indexToWidth(int index) {
    switch (index) {
      case 0 :
      
      case 7 :
        return 42;
      
      case 1 :
        return 0;
      
      case 2 :
        return 7;
      
      case 3 :
        return 15;
      
      case 4 :
        return 23;
      
      case 5 :
        return 29;
      
      case 6 :
        return 36;
    }
    return 42;
  }
   
  public static byte[] extractSegment(byte[] areaExpression, int offset) {
    String text = OZ.decodeUnicodeLittlePrefix(areaExpression, offset);
    return OZ.toBytes(text);
  }
   
  /**
   * Letters count from 1 in base 26 with the last letter lowest, and case is ignored, so "A" is 1
   * and "AB" is 1*26 + 2 = 28. Lengths outside 1 to 3 and any non-letter give 0.
   */
  static public int columnIndex(String raw)
  {
    int sz = 0;
    int length = raw.length();
    if (length < 1 || length > 3) {
      return 0;
    }
    try {
      String buf = raw.toUpperCase();
      for (int i2 = length; i2 > 0; i2--) {
        char c = buf.charAt(i2 - 1);
        if (c < 'A' || c > 'Z') {
          return 0;
        }
        int num = c - '@';
        int size = (int) (num * Math.pow(26, length - i2));
        sz = sz + size;
      }
      return sz;
    } catch (Exception e) {
      return sz;
    }
  }
  
  /**
   * Gains one entry per distinct colour looked up; the shown code only adds entries.
   */
  private final static IntHashMap colorCache = new IntHashMap();
}
