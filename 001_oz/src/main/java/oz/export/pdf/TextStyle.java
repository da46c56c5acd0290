/*
 * Holds text formatting settings: font name, size, flag bits, spacing and baseline. The
 * constructor sets the default font name and size 8, and zero for the rest.
 */
package oz.export.pdf;

public class TextStyle {
  private int size;
  private String fontName;
  private int flags = 0;
  private int spacing;
  private int baseline;

  public TextStyle() {
    this.fontName = "Arial";
    this.flags = 0;
    this.spacing = 0;
    this.size = 8;
    this.baseline = 0;
  }

  public void setFontName(String value) {
    this.fontName = value;
  }

  public String getFontName() {
    return this.fontName;
  }

  public void setSpacing(int value) {
    this.spacing = value;
  }

  public int getSpacing() {
    return this.spacing;
  }

  public void setBaseline(int value) {
    this.baseline = value;
  }

  public int getBaseline() {
    return this.baseline;
  }

  /**
   * Zero is accepted; a negative size throws PdfException and leaves the old size unchanged.
   */
  public void setSize(int value) {
    if (value < 0) {
      throw new PdfException("SCannotSetNegativeSize");
    } else {
      this.size = value;
    }
  }

  public int getSize() {
    return this.size;
  }

  public int getFlags() {
    return this.flags;
  }

  public void setFlags(int value) {
    this.flags = value;
  }
}
