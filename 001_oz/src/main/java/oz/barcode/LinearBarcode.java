package oz.barcode;

import app.core.OZ;

/**
 * Base of the symbologies drawn one pattern element at a time (EAN and UPC). A subclass checks and
 * completes the text in buildEncoding, describes the symbol in getFullPattern (one character per
 * element: a letter encodes the next digit with that element set, other characters are guards and
 * quiet zones) and gives the bars of each element in getCharBits.
 */
public abstract class LinearBarcode implements BarcodeEncoder {
  /** The checked text: the digits of the symbol followed by any add-on digits. */
  protected String text;
  protected int flags;
  protected boolean quietZones;
  protected int padding;
  /** For each element of the full pattern, the value of the digit it encodes (0 elsewhere). */
  protected String symbols;
  /** For each element of the full pattern, the digit printed under it, or '\0' at a guard. */
  private String display;

  public LinearBarcode(int flags) {
    this.flags = flags;
    this.text = "";
    this.symbols = "";
    this.display = "";
    this.quietZones = false;
    this.padding = 0;
  }

  /** Checks the text, adds check digits and sets text to "" when it cannot be encoded. */
  protected abstract void buildEncoding();

  /** One character per element of the symbol; "" when there is nothing to encode. */
  public abstract String getFullPattern();

  /** The modules of the element at offset: '0' space, '1' bar, '2' guard bar, '5' add-on bar. */
  public abstract String getCharBits(int offset);

  /** The characters the symbology accepts; others are dropped from the input. */
  protected abstract String getValidChars();

  /**
   * Takes the input, keeps only the valid characters and builds the element table.
   */
  public void setData(String s) {
    String valid = getValidChars();
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (valid.indexOf(c) >= 0 || OZ.isWhitespaceCode(c)) {
        b.append(c);
      }
    }
    text = b.toString().trim();
    if (text.length() == 0) {
      symbols = "";
      display = "";
      return;
    }
    buildEncoding();
    mapElements();
  }

  /**
   * Assigns the digits of text to the elements of the full pattern: every letter takes the next
   * digit; a '#' takes a digit that is printed outside the bars (the first EAN-13 digit, the UPC
   * number system and UPC-A check digit) while the text has more digits than the pattern has
   * letters. Lower-case letters (UPC-A) encode their digit but print nothing under it. The add-on
   * ('[') takes the last digits, past a digit that has no element (the UPC-E check digit).
   */
  private void mapElements() {
    String pat = getFullPattern();
    StringBuilder sym = new StringBuilder();
    StringBuilder disp = new StringBuilder();
    int letters = 0;
    for (int i = 0; i < pat.length(); i++) {
      if (Character.isLetter(pat.charAt(i))) {
        letters++;
      }
    }
    int extra = text.length() - letters;
    int k = 0;
    for (int i = 0; i < pat.length(); i++) {
      char p = pat.charAt(i);
      if (p == '[')
        k = text.length() - letters;
      if (Character.isLetter(p) && k < text.length()) {
        letters--;
        char d = text.charAt(k++);
        sym.append((char) (d - '0'));
        disp.append(Character.isLowerCase(p) ? '\0' : d);
      } else if (p == '#' && extra > 0 && k < text.length()) {
        extra--;
        char d = text.charAt(k++);
        sym.append((char) 0);
        disp.append(d);
      } else {
        sym.append((char) 0);
        disp.append('\0');
      }
    }
    symbols = sym.toString();
    display = disp.toString();
  }

  /** The printed character of an element, '\0' at guards and quiet zones. */
  public char charAt(int i) {
    return i >= 0 && i < display.length() ? display.charAt(i) : '\0';
  }

  /** One character per element (see charAt); its length is the number of elements. */
  public String getText() {
    return display;
  }

  /** The checked digits. */
  public String getDataString() {
    return text;
  }

  /**
   * The modules of one element, or of the whole symbol for -1.
   */
  public String getPatternString(int i) {
    if (i == -1) {
      StringBuilder b = new StringBuilder();
      for (int j = 0; j < display.length(); j++) {
        b.append(getCharBits(j));
      }
      return b.toString();
    }
    return i >= 0 && i < display.length() ? getCharBits(i) : "";
  }

  public void setPadding(int i) {
    padding = i;
  }

  public boolean isSpaced() {
    return true;
  }

  /** Module widths do not apply to EAN and UPC, whose elements have fixed widths. */
  public void setCounts(String s) {
  }

  public void setQuietZones(boolean flag) {
    quietZones = flag;
  }

  public int getFlags() {
    return flags;
  }
}
