/*
 * Holds a text and a read position for subclasses, with character-class helpers and nextChar for
 * reading one significant character; setText restarts at position 0.
 */
package oz.b.writer;

import app.core.StringRef;

public class TextScanner {
  protected String text = "";
  protected int pos = 0;

  public void setText(String s1) {
    this.text = s1;
    this.pos = 0;
  }

  public int getPosition() {
    return this.pos;
  }

  public void setPosition(int i) {
    this.pos = i;
  }

  protected static boolean isDigit(char c) {
    return (c >= '0') && (c <= '9');
  }

  protected static boolean isHexDigit(char c) {
    return (isDigit(c)) || ((c >= 'A') && (c <= 'F')) || ((c >= 'a') && (c <= 'f'));
  }

  protected static boolean isUpper(char c) {
    return (c >= 'A') && (c <= 'Z');
  }

  protected static boolean isLower(char c) {
    return (c >= 'a') && (c <= 'z');
  }

  protected static boolean isSeparator(char c) {
    switch (c) {
    case ' ':
    case ',':
    case '\t':
    case '\r':
    case '\n':
      return true;
    }

    return false;
  }

  /**
   * Digits and letters map to an offset from their base: '7' gives 7, and 'c' and 'C' give 12; any
   * other char gives -1.
   */
  protected static int hexValue(char c) {
    if (isDigit(c)) {
      return c - '0';
    }

    if (isLower(c)) {
      return c - 'a' + 10;
    }

    if (isUpper(c)) {
      return c - 'A' + 10;
    }

    return -1;
  }

  /**
   * Skips separators, stores the first other char and moves pos past it; at end of text returns
   * false and leaves pos unchanged.
   */
  protected boolean nextChar(StringRef h1) {
    for (int i = this.pos; i < this.text.length(); ) {
      char c = this.text.charAt(i++);
      if ((!isSeparator(c)) && (c != ',')) {
        this.pos = i;
        h1.value = Character.valueOf(c);
        return true;
      }
    }
    return false;
  }
}
