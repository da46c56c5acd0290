/*
 * Keeps the fonts used by the PDF writer and chooses the current font for text output. selectFont
 * looks a font up by name, style and encoding. On a miss it creates an entry that gets its own
 * object number and resource name. It then sets current and currentIndex and calls finish.
 * Encoding 65534 and four other encoding values take separate paths. Any other encoding maps a few
 * common families onto the standard PDF fonts, or falls back to a named entry. clear writes out
 * every entry and empties the list.
 */
package oz.export.pdf;

import app.core.OZ;
import app.core.ObjectList;

public class FontRegistry {
  private PdfObjectWriter writer;

  public FontRegistry(PdfObjectWriter writer) {
    this.writer = writer;
  }

  public PdfObjectWriter getWriter() {
    return this.writer;
  }

  /** Where Unicode fonts find their font programs; set by the writer. */
  public FontCache fontCache;

  /**
   * Entries in creation order; an entry's position is what indexOf returns and currentIndex
   * stores.
   */
  private ObjectList fonts = new ObjectList(PdfFont.class);
  /**
   * Entry chosen by the last selectFont call; null after clear.
   */
  private PdfFont current;
  private int currentIndex;

  public void clear() {
    // Entries are written from last to first, then the list is emptied and current dropped so no
    // cleared entry stays selected.
    for (int i = this.fonts.length() - 1; i >= 0; --i) {
      ((PdfFont)this.fonts.get(i)).write();
    }

    this.fonts.clear();
    this.current = null;
  }

  /**
   * Each new entry takes the writer's next object number right away, so object numbers follow
   * creation order.
   */
  public PdfFont addEntry() {
    PdfFont entry = new PdfFont(this);
    this.fonts.append(entry);
    entry.objectNumber = this.writer.nextObjectNumber();
    return entry;
  }

  /**
   * Returns the first entry whose font name matches ignoring case, whose style passes
   * PdfUtil.fontStyleMatches and whose encoding is equal, or -1 when none does.
   */
  public int indexOf(String name, int style, int encoding) {
    int found = -1;

    for (int index = 0; index < this.size(); ++index) {
      PdfFont entry = this.get(index);
      if (0 == OZ.compareIgnoreCase(name, entry.fontName) && PdfUtil.fontStyleMatches(entry.fontName, entry.metrics, style, entry.embedded, entry.descriptor, entry.fontFlags) && entry.encoding == encoding) {
        found = index;
        break;
      }
    }

    return found;
  }

  /**
   * Fills a non-standard entry: the PDF name is the escaped font name, metrics holds the style
   * bits, and fontType is the type number chosen by the caller.
   */
  private static void initEntry(PdfFont entry, String name, int metrics, int encoding, int type) {
    entry.standard = false;
    entry.pdfName = PdfUtil.escapeName(name);
    entry.fontName = name;
    entry.usable = true;
    entry.metrics = metrics;
    entry.encoding = encoding;
    entry.fontType = type;
  }

  /**
   * Makes sure an entry with style 0 and encoding 65534 exists for name, without changing the
   * current font. Its resource name counts non-standard entries, including the new one: with one
   * standard and two other fonts listed, the new entry is IT3. Returns true only when the entry
   * has a descriptor that is not embedded.
   */
  public boolean ensureFont(String name, boolean embed, boolean subset) {
    PdfFont entry ;
    int found = this.indexOf(name, 0, 65534);
    if (found != -1) {
      entry = this.get(found);
    } else {
      entry = this.addEntry();
      initEntry(entry, name, 0, 65534, 5);
      found = 0;

      for (int index = 0; index < this.size(); ++index) {
        if (!this.get(index).standard) {
          ++found;
        }
      }

      entry.resourceName = "IT" + String.valueOf(found);
      entry.prepare(embed, subset);
    }

    return entry.descriptor != null && !entry.descriptor.isEmbedded();
  }

  /**
   * Returns true only on the encoding 65534 path, when the font still has to be embedded; every
   * other path returns false. Encoding 1 is treated as 0 before any lookup.
   */
  public boolean selectFont(String family, int style, int encoding, boolean embed, boolean subset) {
    String standardName = "";
    String fontName = "";
    if (encoding == 1) {
      encoding = 0;
    }

    int found;
    PdfFont entry;
    int index;
    if (encoding == 65534) {
      found = this.indexOf(family, style, encoding);
      if (found != -1) {
        this.current = this.get(found);
        this.currentIndex = found;
        // A reused entry still needs embedding only when embed was requested and its descriptor
        // exists but is not loaded; a new entry takes the answer from prepare. finish runs only
        // when no embedding is pending.
        if (!embed || this.current.descriptor == null || this.current.descriptor.isLoaded()) {
          embed = false;
        }
      } else {
        entry = this.addEntry();
        initEntry(entry, family, style, encoding, 5);
        index = 0;

        for (int index2 = 0; index2 < this.size(); ++index2) {
          if (!this.get(index2).standard) {
            ++index;
          }
        }

        entry.resourceName = "IT" + String.valueOf(index);
        this.current = entry;
        this.currentIndex = this.size() - 1;
        embed = this.get(this.currentIndex).prepare(embed, subset);
      }

      if (!embed) {
        this.current.finish();
      }

      return embed;
    } else if (encoding == 129) {
      found = this.indexOf(family, style, encoding);
      if (found != -1) {
        this.current = this.get(found);
        this.currentIndex = found;
      } else {
        entry = this.addEntry();
        initEntry(entry, family, style, encoding, 1);
        index = 0;

        for (int index2 = 0; index2 < this.size(); ++index2) {
          if (!this.get(index2).standard) {
            ++index;
          }
        }

        entry.resourceName = "CJK" + String.valueOf(index);
        this.current = entry;
        this.currentIndex = this.size() - 1;
        this.get(this.currentIndex).prepare(false, subset);
      }

      this.current.finish();
      return false;
    } else if (encoding == 128) {
      found = this.indexOf(family, style, encoding);
      if (found != -1) {
        this.current = this.get(found);
        this.currentIndex = found;
      } else {
        entry = this.addEntry();
        initEntry(entry, family, style, encoding, 2);
        index = 0;

        for (int index2 = 0; index2 < this.size(); ++index2) {
          if (!this.get(index2).standard) {
            ++index;
          }
        }

        entry.resourceName = "CJK" + String.valueOf(index);
        this.current = entry;
        this.currentIndex = this.size() - 1;
        this.get(this.currentIndex).prepare(false, subset);
      }

      this.current.finish();
      return false;
    } else if (encoding == 134) {
      found = this.indexOf(family, style, encoding);
      if (found != -1) {
        this.current = this.get(found);
        this.currentIndex = found;
      } else {
        entry = this.addEntry();
        initEntry(entry, family, style, encoding, 4);
        index = 0;

        for (int index2 = 0; index2 < this.size(); ++index2) {
          if (!this.get(index2).standard) {
            ++index;
          }
        }

        entry.resourceName = "CJK" + String.valueOf(index);
        this.current = entry;
        this.currentIndex = this.size() - 1;
        this.get(this.currentIndex).prepare(false, subset);
      }

      this.current.finish();
      return false;
    } else if (encoding == 136) {
      found = this.indexOf(family, style, encoding);
      if (found != -1) {
        this.current = this.get(found);
        this.currentIndex = found;
      } else {
        entry = this.addEntry();
        initEntry(entry, family, style, encoding, 3);
        index = 0;

        for (int index2 = 0; index2 < this.size(); ++index2) {
          if (!this.get(index2).standard) {
            ++index;
          }
        }

        entry.resourceName = "CJK" + String.valueOf(index);
        this.current = entry;
        this.currentIndex = this.size() - 1;
        this.get(this.currentIndex).prepare(false, subset);
      }

      this.current.finish();
      return false;
    } else {
      // Map common TrueType families onto the standard PDF fonts
      if (0 == OZ.compareIgnoreCase(family, "ARIAL")) {
        if (encoding == 0) {
          family = "Helvetica";
        } else {
          try {
            if (0 == 0) {
              family = "Helvetica";
            }
          } catch (Error e) {
          }
        }
      }

      if (0 == OZ.compareIgnoreCase(family, "COURIER NEW")) {
        if (encoding == 0) {
          family = "Courier";
        } else {
          try {
            if (0 == 0) {
              family = "Courier";
            }
          } catch (Error e) {
          }
        }
      }

      if (0 == OZ.compareIgnoreCase(family, "TIMES NEW ROMAN")) {
        if (encoding == 0) {
          family = "Times";
        } else {
          try {
            if (0 == 0) {
              family = "Times";
            }
          } catch (Error e) {
          }
        }
      }

      // Bits 4 and 8 are cleared, so only bold (1) and italic (2) pick the face. The cleared style
      // is also what indexOf compares and what metrics stores.
      style &= -5;
      style &= -9;
      // found holds the encoding until the fallback lookup reuses it as an index.
      found = encoding;
      int standardIndex = -1;
      // standardIndex numbers the fourteen standard faces 0 to 13; style 3 on Helvetica, for
      // example, gives Helvetica-BoldOblique with index 3.
      if (0 == OZ.compareIgnoreCase(family, "HELVETICA")) {
        if ((style & 1) != 0 && (style & 2) != 0) {
          standardName = "Helvetica-BoldOblique";
          standardIndex = 3;
        } else if ((style & 1) != 0) {
          standardName = "Helvetica-Bold";
          standardIndex = 1;
        } else if ((style & 2) != 0) {
          standardName = "Helvetica-Oblique";
          standardIndex = 2;
        } else {
          standardName = "Helvetica";
          standardIndex = 0;
        }
      }

      if (0 == OZ.compareIgnoreCase(family, "TIMES")) {
        if ((style & 1) != 0 && (style & 2) != 0) {
          standardName = "Times-BoldItalic";
          standardIndex = 7;
        } else if ((style & 1) != 0) {
          standardName = "Times-Bold";
          standardIndex = 5;
        } else if ((style & 2) != 0) {
          standardName = "Times-Italic";
          standardIndex = 6;
        } else {
          standardName = "Times-Roman";
          standardIndex = 4;
        }
      }

      if (0 == OZ.compareIgnoreCase(family, "COURIER")) {
        if ((style & 1) != 0 && (style & 2) != 0) {
          standardName = "Courier-BoldOblique";
          standardIndex = 11;
        } else if ((style & 1) != 0) {
          standardName = "Courier-Bold";
          standardIndex = 9;
        } else if ((style & 2) != 0) {
          standardName = "Courier-Oblique";
          standardIndex = 10;
        } else {
          standardName = "Courier";
          standardIndex = 8;
        }
      }

      // Symbol and ZapfDingbats ignore the style bits.
      if (0 == OZ.compareIgnoreCase(family, "SYMBOL")) {
        standardName = "Symbol";
        standardIndex = 12;
      }

      if (0 == OZ.compareIgnoreCase(family, "ZAPFDINGBATS")) {
        standardName = "ZapfDingbats";
        standardIndex = 13;
      }

      if (standardIndex != -1) {
        // Standard faces are looked up with encoding 0 whatever encoding was requested.
        found = this.indexOf(standardName, style, 0);
        if (found != -1) {
          this.current = this.get(found);
          this.currentIndex = found;
        } else {
          entry = this.addEntry();
          entry.standard = true;
          entry.pdfName = standardName;
          entry.fontName = standardName;
          // The entry stores one more than standardIndex, while the resource name uses the
          // zero-based value: Times-Bold stores 6 and gets resource F5.
          entry.standardIndex = standardIndex + 1;
          entry.metrics = style;
          entry.resourceName = "F" + String.valueOf(standardIndex);
          this.current = entry;
          this.currentIndex = this.fonts.getCount() - 1;
        }

        this.current.finish();
        return false;
      } else if (standardIndex != -1) {
        return false;
      } else {
        // Other families become a PDF name with a comma and a style suffix: family MyFont with
        // style 3 gives MyFont,BoldItalic before escaping. The lookup still uses the plain family
        // with the requested encoding.
        String baseFontName = family;
        String styleSuffix = "";
        if ((style & 1) != 0) {
          styleSuffix = styleSuffix + "Bold";
        }

        if ((style & 2) != 0) {
          styleSuffix = styleSuffix + "Italic";
        }

        if (styleSuffix.length() > 0) {
          baseFontName = baseFontName + ',' + styleSuffix;
        }

        baseFontName = PdfUtil.escapeName(baseFontName);
        fontName = family;
        found = this.indexOf(fontName, style, found);
        if (found != -1) {
          this.current = this.get(found);
          this.currentIndex = found;
        } else {
          entry = this.addEntry();
          entry.standard = false;
          entry.pdfName = baseFontName;
          entry.fontName = fontName;
          entry.metrics = style;
          entry.encoding = encoding;
          index = 0;

          for (int index2 = 0; index2 < this.size(); ++index2) {
            if (!this.get(index2).standard) {
              ++index;
            }
          }

          // New entries are prepared without embedding and named TT plus the count of non-standard
          // entries, which includes this one.
          entry.resourceName = "TT" + String.valueOf(index);
          this.current = entry;
          this.currentIndex = this.size() - 1;
          this.get(this.currentIndex).prepare(false, subset);
        }

        this.current.finish();
        return false;
      }
    }
  }

  public int size() {
    return this.fonts.getCount();
  }

  public PdfFont get(int index) {
    return (PdfFont)this.fonts.getItem(index);
  }

  public PdfFont getCurrent() {
    return this.current;
  }

  public int getCurrentIndex() {
    return this.currentIndex;
  }
}
