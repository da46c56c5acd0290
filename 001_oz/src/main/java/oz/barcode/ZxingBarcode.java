package oz.barcode;

import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.OneDimensionalCodeWriter;

/**
 * A linear symbology drawn from the modules that a zxing writer encodes: the pattern is one '1'
 * (bar) or '0' (space) per module, the printed text is the input.
 */
public class ZxingBarcode extends BarcodeBase {
  private final OneDimensionalCodeWriter writer;
  private final Map<EncodeHintType, Object> hints;
  private String modules;

  public ZxingBarcode(int flags, OneDimensionalCodeWriter writer) {
    this(flags, writer, null);
  }

  /**
   * @param codeSet the Code 128 set to force ("A", "B" or "C"), or null
   */
  public ZxingBarcode(int flags, OneDimensionalCodeWriter writer, String codeSet) {
    super(flags);
    this.writer = writer;
    this.hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
    if (codeSet != null) {
      hints.put(EncodeHintType.FORCE_CODE_SET, codeSet);
    }
    this.modules = "";
  }

  /**
   * Encodes the text; text the symbology cannot encode leaves an empty symbol and empty text.
   */
  @Override
  public void setData(String s) {
    try {
      if ((flags & 0x10000) != 0)
        s = withCheckCharacter(s);
      boolean[] code = writer.encode(s, hints);
      StringBuilder b = new StringBuilder(code.length);
      // zxing adds a quiet zone of its own on both sides; it is left out unless asked for.
      int first = 0;
      int last = code.length - 1;
      if (!quietZones) {
        while (first <= last && !code[first])
          first++;
        while (last >= first && !code[last])
          last--;
      }
      for (int i = first; i <= last; i++)
        b.append(code[i] ? '1' : '0');
      modules = b.toString();
      text = s;
    } catch (IllegalArgumentException e) {
      modules = "";
      text = "";
    }
  }

  /**
   * The MOD options (flag 0x10000) the writer does not add itself: Code 39 MOD43, Codabar MOD16
   * (before the stop character; 'A' start and stop are added as the writer would) and
   * Interleaved 2 of 5 MOD10; text outside the check's character set is refused. Extended Code 39
   * (flag 0x100000) is first written in its full ASCII pairs, over which the check is taken. Code
   * 93 and Code 128 writers always add theirs.
   */
  private String withCheckCharacter(String s) {
    if (writer instanceof Code39Writer || writer instanceof CodaBarWriter) {
      boolean codabar = writer instanceof CodaBarWriter;
      if (!codabar && (flags & 0x100000) != 0)
        s = toFullAscii(s);
      String set = codabar ? "0123456789-$:/.+ABCD" : "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
      if (codabar && (s.length() < 2 || set.indexOf(Character.toUpperCase(s.charAt(0))) < 16))
        s = "A" + s + "A";
      int sum = 0;
      for (int i = 0; i < s.length(); i++) {
        int v = set.indexOf(codabar ? Character.toUpperCase(s.charAt(i)) : s.charAt(i));
        if (v < 0)
          throw new IllegalArgumentException(s);
        sum += v;
      }
      if (!codabar)
        return s + set.charAt(sum % 43);
      int last = s.length() - 1;
      return s.substring(0, last) + set.charAt((16 - sum % 16) % 16) + s.charAt(last);
    }
    if (writer instanceof ITFWriter) {
      int sum = 0;
      for (int i = s.length() - 1, w = 3; i >= 0; i--, w = 4 - w)
        sum += (s.charAt(i) - '0') * w;
      return s + (char) ('0' + (10 - sum % 10) % 10);
    }
    return s;
  }

  /**
   * Full ASCII Code 39: digits, capitals, space, '-' and '.' stand for themselves, every other
   * character below 128 becomes a shift ('$', '%', '/' or '+') and a capital.
   */
  private static String toFullAscii(String s) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c == ' ' || c == '-' || c == '.')
        b.append(c);
      else if (c == 0 || c == '@' || c == '`')
        b.append('%').append(c == 0 ? 'U' : c == '@' ? 'V' : 'W');
      else if (c <= 26)
        b.append('$').append((char) ('A' + c - 1));
      else if (c < ' ')
        b.append('%').append((char) ('A' + c - 27));
      else if (c <= '/' || c == ':')
        b.append('/').append((char) ('A' + c - '!'));
      else if (c <= '?')
        b.append('%').append((char) ('F' + c - ';'));
      else if (c <= '_')
        b.append('%').append((char) ('K' + c - '['));
      else if (c <= 'z')
        b.append('+').append((char) ('A' + c - 'a'));
      else if (c <= 127)
        b.append('%').append((char) ('P' + c - '{'));
      else
        throw new IllegalArgumentException(s);
    }
    return b.toString();
  }

  @Override
  public String getDataString() {
    return text;
  }

  @Override
  public String getPatternString(int max_elems) {
    return max_elems == -1 ? modules : " ";
  }
}
