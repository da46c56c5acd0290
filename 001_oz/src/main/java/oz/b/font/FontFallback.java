/*
 * Keeps per-process lists of primary and fallback fonts and answers which font can display a char.
 * When FontRegistry2.getNativeCache() is null the lists hold Font2D objects; otherwise they hold
 * Font objects, and every lookup branches the same way. indexForChar caches a signed index per
 * char: -(i+2) for primary font i, i+2 for fallback font i, and 1 when no font matches. fontNameAt
 * turns such an index back into a font name. registerFont adds fonts as primary, and lookups scan
 * primary fonts before fallback fonts.
 */
package oz.b.font;

import java.awt.Font;
import java.util.Locale;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.FontLoader;

import sun.font.Font2D;

/**
 * font fallback
 */

public final class FontFallback {

    //-----------------------------------------------------------
    // ctor
    //-----------------------------------------------------------

    private FontFallback() {
        // fallbackFonts also serves as the lock that guards both lists.
        this.fallbackFonts = new ObjectList(Object.class);
        this.primaryFonts = new ObjectList(Object.class);
        this.loaded = new StringMap();
        // Holds 512 lazily created tables of 128 ints, covering all 65536 char values; a 0 entry
        // means the char has not been looked up yet.
        this.glyphTables = new int[512][];
    }

    //-----------------------------------------------------------
    // implementation
    //-----------------------------------------------------------

    /**
     * register font
     * @param runtimeFont runtime font
     * @param fontName name
     * @param secondary flag
     */
    protected void register(final Object runtimeFont, final String fontName, final boolean secondary) {
        // Names already registered are ignored; only the presence of a key in loaded matters, and
        // the stored 0 is never read.
        if(this.loaded.containsKey( fontName )) {
            return;
        }
        synchronized(this.fallbackFonts) {
            if(secondary) {
                this.fallbackFonts.add(runtimeFont);
            }
            else {
                this.primaryFonts.add(runtimeFont);
            }
            this.loaded.put(fontName, 0);
        }
    }

    /**
     * register font
     * @param font font
     */
    public void registerFont(final Font font) {
        // Without a native cache, the font's Font2D is fetched, or is found by name and style if
        // the direct fetch throws or the font is not loaded. With a cache, the Font itself is kept
        // if its file path is known and scalable.
        final FontRegistry cache = FontRegistry2.getNativeCache();
        final String fontName = font.getFontName(Locale.getDefault());
        if(cache == null) {
            Object o = null;
            try {
                if(FontLoader.isFontLoaded( fontName)) {
                    try {
                        o = FontRegistry2.getFont2D(font);
                    }
                    catch(final Exception e) {
                        o = FontRegistry2.findFont2D( fontName, font.getStyle(), 1);
                    }
                }
                else {
                    o = FontRegistry2.findFont2D( fontName, font.getStyle(), 1);
                }
            }
            catch( final java.lang.Exception e) {
                e.printStackTrace();
                return;
            }
            if(o == null) {
                return;
            }
            // Only objects whose string form starts with "** TrueType" are kept; others are
            // silently skipped.
            if(o.toString().startsWith("** TrueType")) {
                this.register(o,fontName,false);
            }
        }
        else {
            final String fontPath = cache.getFontFile(fontName);
            if(!OZ.isNullOrEmpty(fontPath) && cache.isScalable(fontPath)) {
                this.register(font,fontName,false);
            }
        }
    }

    /**
     * find font
     * @param ch char
     * @return font index
     */
    private int findFontIndex( final char ch) {
        // Primary fonts are searched before fallback fonts, so a char that both can display maps
        // to the primary one. Example: with primary fonts [A, B] where only B can display the
        // char, the result is -(1+2) = -3.
        if(FontRegistry2.getNativeCache() == null) {
            synchronized(this.fallbackFonts) {
                for(int i=0; i<this.primaryFonts.getCount(); i++) {
                    if(((Font2D)this.primaryFonts.elementAt(i)).canDisplay(ch)) {
                        return -(i + 2);
                    }
                }
                for(int i=0; i<this.fallbackFonts.getCount(); i++) {
                    if(((Font2D)this.fallbackFonts.elementAt(i)).canDisplay(ch)) {
                        return i + 2;
                    }
                }
                return 1;
            }
        }

        synchronized(this.fallbackFonts) {
            for(int i=0; i<this.primaryFonts.getCount(); i++) {
                if(((Font)this.primaryFonts.elementAt(i)).canDisplay(ch)) {
                    return -(i + 2);
                }
            }
            for(int i=0; i<this.fallbackFonts.getCount(); i++) {
                if(((Font)this.fallbackFonts.elementAt(i)).canDisplay(ch)) {
                    return i + 2;
                }
            }
            return 1;
        }
    }

    /**
     * find font index
     * @param ch char
     * @return index
     */
    public synchronized int indexForChar(final char ch) {
        // 512 tables of 128 entries cover the whole char range
        final int i0 = ch >> 7;
        int[] i1 = this.glyphTables[i0];
        if(i1 == null) {
            i1 = new int[0x80];
            this.glyphTables[i0] = i1;
        }
        final int j = ch & 0x7F;
        // findFontIndex never returns 0, so a cached answer is never recomputed, and fonts
        // registered later do not change answers for chars already looked up.
        if(i1[j] == 0) {
            i1[j] = this.findFontIndex(ch);
        }
        return i1[j];
    }

    /**
     * check availability
     * @param fontName fontName
     * @return true if available
     */
    public boolean isAvailable(final String fontName) {
        if(fontName == null || OZ.isNullOrEmpty(fontName)) {
            return false;
        }
        FontRegistry2.getInstance();
        // Names registered here count as available even if FontLoader does not report them.
        if(this.loaded.containsKey( fontName ) ) {
            return true;
        }
        return FontLoader.isFontLoaded(fontName);
    }

    /**
     * resolve name
     * @param code codepoint
     * @return name
     */
    public String fontNameForCodepoint(final int code) {
        // Code points in the BMP go through the cached char index; supplementary ones are searched
        // directly, without caching, on every call.
        if(code < 0x10000) {
            return this.fontNameAt(this.indexForChar((char) code));
        }

        if(FontRegistry2.getNativeCache() == null) {
            synchronized(this.fallbackFonts) {
                for(int i=0; i<this.primaryFonts.getCount(); i++) {
                    final Font2D font = (Font2D)this.primaryFonts.elementAt(i);
                    if(font.canDisplay(code)) {
                        return font.getFontName(Locale.getDefault());
                    }
                }
                for(int i=0; i<this.fallbackFonts.getCount(); i++) {
                    final Font2D font = (Font2D)this.fallbackFonts.elementAt(i);
                    if(font.canDisplay(code)) {
                        return font.getFontName(Locale.getDefault());
                    }
                }
            }
        }
        else {
            synchronized(this.fallbackFonts) {
                for(int i=0; i<this.primaryFonts.getCount(); i++) {
                    final Font font = (Font)this.primaryFonts.elementAt(i);
                    if(font.canDisplay(code)) {
                        return font.getFontName(Locale.getDefault());
                    }
                }
                for(int i=0; i<this.fallbackFonts.getCount(); i++) {
                    final Font font = (Font)this.fallbackFonts.elementAt(i);
                    if(font.canDisplay(code)) {
                        return font.getFontName(Locale.getDefault());
                    }
                }
            }
        }
        // When no font can display the code point, the name comes from index 1, which is the
        // default choice in fontNameAt.
        return this.fontNameAt(1);
    }

    /**
     * font name for index
     * @param i index
     * @return name
     */
    public String fontNameAt(final int i) {
        if(FontRegistry2.getNativeCache() == null) {
            synchronized(this.fallbackFonts) {
                Font2D font;
                // An index above 1 selects fallback font i-2, and an index below -1 selects
                // primary font -i-2; for example, -3 selects primary font 1. Any other index,
                // including 1, uses the first fallback font, then the first primary font, and
                // finally "" if both lists are empty.
                if(i > 1) {
                    font = (Font2D) this.fallbackFonts.get(i - 2);
                } else {
                    if (i < -1) {
                        font = (Font2D) this.primaryFonts.get(-i - 2);
                    } else {
                        if (this.fallbackFonts.size() > 0) {
                            font = (Font2D) this.fallbackFonts.get(0);
                        } else {
                            if (this.primaryFonts.size() <= 0) {
                                return "";
                            }
                            font = (Font2D) this.primaryFonts.get(0);
                        }
                    }
                }
                return font.getFontName(Locale.getDefault());
            }
        }
        synchronized(this.fallbackFonts) {
            Font font;
            if(i > 1) {
                font = (Font) this.fallbackFonts.get(i - 2);
            } else {
                if (i < -1) {
                    font = (Font) this.primaryFonts.get(-i - 2);
                } else {
                    if (this.fallbackFonts.size() > 0) {
                        font = (Font) this.fallbackFonts.get(0);
                    } else {
                        if (this.primaryFonts.size() <= 0) {
                            return "";
                        }
                        font = (Font) this.primaryFonts.get(0);
                    }
                }
            }
            return font.getFontName(Locale.getDefault());
        }
    }

    //-----------------------------------------------------------
    // instance data
    //-----------------------------------------------------------

    static private FontFallback instance;

    private ObjectList fallbackFonts;
    private ObjectList primaryFonts;
    private StringMap loaded;
    /**
     * Per-char cache of font indexes; see indexForChar.
     */
    private int[][] glyphTables;

    //-----------------------------------------------------------
    // static
    //-----------------------------------------------------------

    /**
     * get instance
     * @return instance
     */
    synchronized static public FontFallback getInstance() {
        // The instance is created lazily and shared; getInstance is synchronized, so only one
        // instance is created.
        if(FontFallback.instance == null) {
            FontFallback.instance = new FontFallback();
        }
        return FontFallback.instance;
    }


}
