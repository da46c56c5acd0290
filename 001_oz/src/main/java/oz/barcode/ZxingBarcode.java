package oz.barcode;

import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.EncodeHintType;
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

  @Override
  public String getDataString() {
    return text;
  }

  @Override
  public String getPatternString(int max_elems) {
    return max_elems == -1 ? modules : " ";
  }
}
