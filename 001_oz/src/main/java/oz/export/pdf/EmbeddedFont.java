package oz.export.pdf;

import app.core.Disposable;
import oz.b.font.TrueTypeFont;
import oz.export.stream.BaseStream;
import oz.export.stream.CachedMemoryStream;
import oz.export.stream.DeflateStream;

/**
 * A font program that can be embedded in a PDF document: a parsed TrueType font (subset as glyphs
 * are used) or, when the font could not be parsed, the raw font file. The font file object gets
 * its number when first referred to and is written once by embed.
 */
public class EmbeddedFont implements Disposable {
    private TrueTypeFont font;
    private BaseStream raw;
    private boolean embedded;
    private boolean loaded;
    private int objectNumber;

    public EmbeddedFont(TrueTypeFont font) {
        this.font = font;
    }

    public EmbeddedFont(BaseStream raw) {
        this.raw = raw;
    }

    public TrueTypeFont getFont() {
        return font;
    }

    /** True when the font is parsed, so glyphs and widths can be looked up. */
    public boolean isParsed() {
        return font != null;
    }

    /** True when the font program is to be written into the document. */
    public boolean isEmbedded() {
        return embedded;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    /** True once the font program was written. */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The number of the font file object, reserved in the document on first use.
     */
    public int getObjectNumber(PdfObjectWriter doc) {
        if (objectNumber <= 0) {
            objectNumber = doc.nextObjectNumber();
        }
        return objectNumber;
    }

    /**
     * The glyph id for a character (in the subset when subsetting), or 0 when the font has none.
     */
    public int glyphFor(char c) {
        if (font == null) {
            return c;
        }
        int g = font.mapCharToGlyph(c);
        return g < 0 ? 0 : g;
    }

    /** The advance of a character in thousandths of the font size. */
    public int widthOf(char c) {
        return font != null ? font.getCharWidth(c) : 500;
    }

    /** The /W array entries of the used glyphs. */
    public String widths() {
        return font != null ? font.buildWidthsArray() : "";
    }

    public String getFontName() {
        return font != null ? font.getFontName() : "";
    }

    /**
     * Writes the font program as a FontFile2 stream (deflated), once.
     */
    public void embed(PdfObjectWriter doc) {
        if (loaded) {
            return;
        }
        loaded = true;
        CachedMemoryStream program = new CachedMemoryStream();
        if (font != null) {
            font.writeFont(program);
        } else if (raw != null) {
            program.copyFrom(raw, 0, raw.getSize());
        }
        int length1 = program.getSize();
        CachedMemoryStream packed = new CachedMemoryStream();
        DeflateStream deflate = new DeflateStream(packed);
        deflate.copyFrom(program, 0, program.getSize());
        deflate.flush();
        int number = doc.beginObject(getObjectNumber(doc));
        doc.encodeStream(number, packed);
        doc.writeLine("/Filter /FlateDecode");
        doc.writeLine("/Length " + packed.getSize());
        doc.writeLine("/Length1 " + length1);
        doc.endDict();
        doc.beginStream();
        doc.output.copyFrom(packed, 0, packed.getSize());
        doc.endStream();
        doc.endObj();
        program.dispose();
        packed.dispose();
    }

    public void dispose() {
        if (font != null) {
            font.dispose();
            font = null;
        }
        if (raw != null) {
            raw.dispose();
            raw = null;
        }
    }
}
