/*
 * Describes a font as a family, a packed style int, a size, an antialias flag and an alpha that
 * both constructors start at 100. The style keeps bold (0x1) and italic (0x2) flags in its low
 * four bits and a variant number in the next four; the is, get and with methods read and rebuild
 * those nibbles through the private pack helpers. Each with method returns this when the value is
 * unchanged and otherwise a new spec. equals and hashCode both cover family, style, size,
 * antialias and alpha, but not label.
 */
package oz.client;

import app.core.Disposable;
import app.core.OZ;
import app.core.StringMap;
import app.client.shape.TextUtil;

/**
 * Represents a font with a family, a packed style value, a size, an
 * antialias flag and an alpha value.
 *
 * <p> The "with" methods return this object when nothing changes, and
 * otherwise a copy with just the modified aspect changed.
 */
public final class FontSpec implements Disposable {

  protected boolean disposed = false;
  /**
   * Runs once through the disposed flag, and finalize calls it too; it drops only the family and
   * label references, so style, size, antialias and alpha keep their values.
   */
  public void dispose() {
    if (! disposed) {
      family = null;
      label = null;
      disposed = true;
     }
   }
  @Override
  protected void finalize() throws Throwable { dispose(); super.finalize(); }

  private String family;
  private int style;
  private int size;
  private boolean antialiased;

  private String label;
  private int alpha;

  //-----------------------------------------------------------------------------
  // Construction
  //-----------------------------------------------------------------------------

  /** Creates a font spec without antialiasing. */
  public FontSpec(String fontFamily, int fontStyle, int fontSize) {
    this.family = fontFamily;
    this.style = fontStyle;
    this.size = fontSize;
    this.antialiased = false;
    this.alpha = 100;
   }

  /** Creates a font spec with the given antialias setting. */
  public FontSpec(String fontFamily, int fontFlags, int fontSize,
                  boolean antialias) {
    this.family = fontFamily;
    this.style = fontFlags;
    this.size = fontSize;
    this.antialiased = antialias;
    this.alpha = 100;
   }

  private static final StringMap registry = new StringMap();

  public static StringMap getRegistry() { return registry; }

  //-----------------------------------------------------------------------------
  // Accessor methods
  //-----------------------------------------------------------------------------

  public boolean isBoldStyle() {
    // Decides from the variant nibble, not the bold flag: variants 2 and 4 count as bold, so a
    // style of 0x01 is bold by isBold but not here.
    int v = getVariant();
    return (v == 2 || v == 4);
   }

  public boolean isItalicStyle() {
    // Variants 1, 4 and 5 count as italic, so variant 4 passes both this and isBoldStyle.
    int v = getVariant();
    return (v == 1 || v == 4 || v == 5);
   }

  public FontSpec withStyle(int fontStyle) {
    if (getStyle() == fontStyle) return this;
    FontSpec s = new FontSpec(family, fontStyle, getSize(), antialiased);
    // The constructor resets alpha to 100, so the source alpha is copied back onto the new spec;
    // label is not carried over.
    s.alpha = getAlpha();
    return s;
   }

  public FontSpec withSize(int pointSize) {
    if (getSize() == pointSize) return this;
    FontSpec s = new FontSpec(family, getStyle(), pointSize, antialiased);
    s.alpha = getAlpha();
    return s;
   }

  public FontSpec withAlpha(int alphaDensity) {
    if (getAlpha() == alphaDensity) return this;
    FontSpec s = new FontSpec(family, getStyle(), getSize(), antialiased);
    s.alpha = alphaDensity;
    return s;
   }

  public FontSpec withFamily(String fontName) {
    if (family.equals(fontName)) return this;
    FontSpec s = new FontSpec(fontName, getStyle(), getSize(), antialiased);
    s.alpha = getAlpha();
    return s;
   }

  public FontSpec withBold(boolean isBold) {
    if (isBold() == isBold) return this;
    // Rebuilds the flags nibble from the new bold bit and the current italic bit and keeps the
    // variant. Example: style 0x22 with bold true gives b 3 and packed 0x23.
    int b = (isBold ? 1 : 0) | (isItalic() ? 2 : 0);
    int p = packStyle(b, getVariant());
    FontSpec s = new FontSpec(family, p, getSize(), antialiased);
    s.alpha = getAlpha();
    return s;
   }

  public FontSpec withItalic(boolean isItalic) {
    if (isItalic() == isItalic) return this;
    // A weight above 400 is the same test as isBold, so the bold bit is kept while italic is
    // replaced.
    int b = (getWeightValue() > 400 ? 1 : 0) | (isItalic ? 2 : 0);
    int p = packStyle(b, getVariant());
    FontSpec s = new FontSpec(family, p, getSize(), antialiased);
    s.alpha = getAlpha();
    return s;
   }

  public FontSpec withAntialias(boolean value) {
    if (antialiased == value) return this;
    FontSpec s = new FontSpec(family, getStyle(), getSize(), value);
    s.alpha = getAlpha();
    return s;
   }

  public int getStyle() { return style; }

  public int getSize() { return size; }

  public int getFlags() { return unpackFlags(style); }

  public int getVariant() { return unpackVariant(style); }

  public int getAlpha() { return alpha; }

  public String getFamily() { return family; }

  public int getWeightValue() { return ((unpackFlags(style) & 0x1) != 0) ? 700 : 400; }

  public boolean isBold() { return ((unpackFlags(style) & 0x1) != 0); }

  public boolean isItalic() { return ((unpackFlags(style) & 0x2) != 0); }

  public boolean isAntialiased() { return antialiased; }

  // bit-packed style helpers
  private int packStyle(int flags, int variant) {
    // Each part is masked to four bits, so flags 0x13 pack as 0x3, and any style bits above the
    // two nibbles are lost.
    return ((flags & 0xF) << 0) | ((variant & 0xF) << 4);
   }

  private int unpackFlags(int packed) { return (packed >>> 0) & 0xF; }

  /** Family name with its style suffix, e.g. "Arial,BoldItalic"; the plain style keeps the family name. */
  public static String composeName(String family, int style) {
    // Tests the low flag bits of style directly, so a packed style of 0x21 gives "Arial,Bold" and
    // the variant nibble has no effect.
    String suffix = ((style & 0x1) != 0 ? "Bold" : "") + ((style & 0x2) != 0 ? "Italic" : "");
    return suffix.length() == 0 ? family : family + "," + suffix;
  }
  private int unpackVariant(int packed) { return (packed >>> 4) & 0xF; }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    // Null and objects of other types are never equal; hashCode uses the same fields.
    if (!(obj instanceof FontSpec)) return false;
    final FontSpec other = (FontSpec)obj;
    return (family.equals(other.family)
      && style == other.style
      && size == other.size
      && antialiased == other.antialiased
      && alpha == other.alpha);
   }

  @Override
  public int hashCode() {
    // Mixes the same fields that equals compares, with a null family hashing as 0.
    int h = (family == null) ? 0 : family.hashCode();
    h = 31 * h + style;
    h = 31 * h + size;
    h = 31 * h + (antialiased ? 1 : 0);
    return 31 * h + alpha;
   }

  private static final StringMap lock = new StringMap();
  private static boolean warned = false;

  public static String resolveFontName(String fontName, boolean asTransfer) {
    String processedName = fontName;
    // The name dialog, matched without regard to case, is replaced by TextUtil.getDefaultText()
    // before any prefixing.
    if (OZ.compareIgnoreCase(fontName, "dialog") == 0) processedName = TextUtil.getDefaultText();
    // Transfer names get a leading '@' unless empty or already prefixed: "Arial" becomes "@Arial",
    // while "@Arial" stays as it is.
    if (asTransfer && processedName.length() > 0 && processedName.length() > 0
        && processedName.charAt(0) != '@') processedName = '@' + processedName;
    return processedName;
   }

 }
