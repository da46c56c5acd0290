package oz.export.pdf;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

/**
 * One font resource of a PDF document, as selected through the FontRegistry: a standard Type 1
 * font, a TrueType font in WinAnsi encoding, a CJK font on a predefined UCS-2 CMap (font types 1
 * to 4) or a Unicode font (type 5) written as a Type 0 font over its embedded TrueType program
 * (glyph ids, Identity-H). The entry encodes text for its font, measures it, and writes its font
 * dictionary at the end of the document.
 */
public class PdfFont {

    /** CMap, registry ordering and supplement of the CJK font types 1 to 4. */
    private static final String[][] CJK = {
        null,
        { "UniKS-UCS2-H", "Korea1", "1" },
        { "UniJIS-UCS2-H", "Japan1", "2" },
        { "UniCNS-UCS2-H", "CNS1", "0" },
        { "UniGB-UCS2-H", "GB1", "2" },
    };

    public PdfFont(FontRegistry registry) {
        this.registry = registry;
    }

    private final FontRegistry registry;

    public int objectNumber;
    /** The name the font is looked up by. */
    public String fontName = "";
    /** The /BaseFont name, escaped. */
    public String pdfName = "";
    /** The resource name used in content streams, such as F1, TT2 or IT3. */
    public String resourceName = "";
    public boolean standard;
    /** 1 to 14 for the 14 standard fonts, 0 otherwise. */
    public int standardIndex;
    public boolean usable;
    /** The style bits: 1 bold, 2 italic. */
    public int metrics;
    public int encoding;
    /** 0 simple font, 1 to 4 CJK (Korean, Japanese, traditional and simplified Chinese), 5 Unicode. */
    public int fontType;
    public EmbeddedFont descriptor;
    public boolean embedded;
    public int fontFlags;
    public boolean symbolic;
    public boolean truetype;
    public boolean builtIn;
    public boolean multiByte;

    private boolean written;
    private int[] simpleWidths;
    private int ascent = 880, descent = -120;
    /** Glyph id to character, for the ToUnicode map of Unicode fonts. */
    private final TreeMap<Integer, Character> usedGlyphs = new TreeMap<Integer, Character>();

    /**
     * Looks up the font program of a new entry; returns true when the program still has to be
     * embedded (the caller then leaves finish for later).
     */
    public boolean prepare(boolean embed, boolean subset) {
        if (fontType == 5 && registry != null && registry.fontCache != null) {
            try {
                descriptor = registry.fontCache.findFont(subset, fontName, (metrics & 1) != 0, (metrics & 2) != 0, true);
            } catch (RuntimeException e) {
                descriptor = null;
            }
        }
        embedded = embed && descriptor != null && descriptor.isParsed();
        if (embedded) {
            descriptor.setEmbedded(true);
        }
        finish();
        return embedded && !descriptor.isLoaded();
    }

    /**
     * Settles what kind of font the entry is.
     */
    public void finish() {
        usable = true;
        builtIn = standard;
        symbolic = standard && (standardIndex == 13 || standardIndex == 14);
        truetype = !standard && fontType == 0;
        multiByte = fontType != 0;
        if (fontType == 5 && (descriptor == null || !descriptor.isParsed())) {
            // Without a font program the text is written as UCS-2 on the Korean collection.
            embedded = false;
        }
    }

    private boolean usesGlyphIds() {
        return fontType == 5 && descriptor != null && descriptor.isParsed();
    }

    /**
     * The text as the bytes of a string operand for this font.
     */
    public byte[] encode(String text) {
        if (text == null) {
            text = "";
        }
        if (usesGlyphIds()) {
            byte[] out = new byte[text.length() * 2];
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                int g = descriptor.glyphFor(c);
                if (g > 0 && !usedGlyphs.containsKey(g)) {
                    usedGlyphs.put(g, c);
                }
                out[i * 2] = (byte) (g >> 8);
                out[i * 2 + 1] = (byte) g;
            }
            return out;
        }
        if (multiByte) {
            return PdfCanvas.toCharsetBytes(text);
        }
        return PdfCanvas.toDefaultBytes(text);
    }

    /**
     * The width of the text at the given size, in the same units as the size.
     */
    public double textWidth(String text, double size) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        double total = 0;
        if (usesGlyphIds()) {
            for (int i = 0; i < text.length(); i++) {
                total += descriptor.widthOf(text.charAt(i));
            }
            return total * size / 1000.0;
        }
        FontMetrics fm = metricsOf();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            total += multiByte && c > 0x2e7f ? 1000 : fm.charWidth(c);
        }
        return total * size / 1000.0;
    }

    private FontMetrics metricsOf() {
        String family = fontName;
        if (standard) {
            family = pdfName.startsWith("Courier") ? Font.MONOSPACED : pdfName.startsWith("Times") ? Font.SERIF : Font.SANS_SERIF;
        }
        Font font = new Font(family, ((metrics & 1) != 0 ? Font.BOLD : 0) | ((metrics & 2) != 0 ? Font.ITALIC : 0), 1000);
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            return g.getFontMetrics(font);
        } finally {
            g.dispose();
        }
    }

    /**
     * Writes the font dictionary (and what it refers to) at the entry's object number, once.
     */
    public void write() {
        if (written || registry == null) {
            return;
        }
        written = true;
        PdfObjectWriter doc = registry.getWriter();
        if (standard) {
            doc.beginObject(objectNumber);
            doc.writeLine("/Type /Font /Subtype /Type1 /BaseFont /" + pdfName);
            if (!symbolic) {
                doc.writeLine("/Encoding /WinAnsiEncoding");
            }
            doc.end();
            return;
        }
        if (fontType == 0) {
            writeTrueType(doc);
            return;
        }
        writeType0(doc);
    }

    private void writeTrueType(PdfObjectWriter doc) {
        FontMetrics fm = metricsOf();
        ascent = fm.getAscent();
        descent = -fm.getDescent();
        simpleWidths = new int[224];
        byte[] one = new byte[1];
        for (int code = 32; code < 256; code++) {
            one[0] = (byte) code;
            String s;
            try {
                s = new String(one, "Cp1252");
            } catch (UnsupportedEncodingException e) {
                s = String.valueOf((char) code);
            }
            simpleWidths[code - 32] = fm.charWidth(s.charAt(0));
        }
        int descriptorNumber = doc.nextObjectNumber();
        doc.beginObject(objectNumber);
        doc.writeLine("/Type /Font /Subtype /TrueType /BaseFont /" + pdfName);
        doc.writeLine("/FirstChar 32 /LastChar 255 /Encoding /WinAnsiEncoding");
        StringBuilder sb = new StringBuilder("/Widths [");
        for (int i = 0; i < simpleWidths.length; i++) {
            sb.append(simpleWidths[i]).append(i % 16 == 15 ? '\n' : ' ');
        }
        sb.append(']');
        doc.writeLine(sb.toString());
        doc.writeLine("/FontDescriptor " + descriptorNumber + " 0 R");
        doc.end();
        writeDescriptor(doc, descriptorNumber, pdfName, 32, 0);
    }

    private void writeDescriptor(PdfObjectWriter doc, int number, String name, int flags, int fontFile) {
        doc.beginObject(number);
        doc.writeLine("/Type /FontDescriptor /FontName /" + name);
        doc.writeLine("/Flags " + (flags | ((metrics & 2) != 0 ? 64 : 0)));
        doc.writeLine("/FontBBox [-200 " + (descent - 100) + " 1200 " + (ascent + 100) + "]");
        doc.writeLine("/ItalicAngle " + ((metrics & 2) != 0 ? -12 : 0) + " /Ascent " + ascent + " /Descent " + descent
                + " /CapHeight " + (ascent * 8 / 10) + " /StemV " + ((metrics & 1) != 0 ? 120 : 80));
        if (fontFile > 0) {
            doc.writeLine("/FontFile2 " + fontFile + " 0 R");
        }
        doc.end();
    }

    private void writeType0(PdfObjectWriter doc) {
        boolean glyphs = usesGlyphIds();
        int descendant = doc.nextObjectNumber();
        int descriptorNumber = doc.nextObjectNumber();
        int toUnicode = glyphs ? doc.nextObjectNumber() : 0;
        String[] cjk = CJK[fontType >= 1 && fontType <= 4 ? fontType : 1];
        String baseName = glyphs && descriptor.getFontName().length() > 0 ? PdfUtil.escapeName(descriptor.getFontName()) : pdfName;

        doc.beginObject(objectNumber);
        doc.writeLine("/Type /Font /Subtype /Type0 /BaseFont /" + baseName);
        doc.writeLine("/Encoding /" + (glyphs ? "Identity-H" : cjk[0]));
        doc.writeLine("/DescendantFonts [" + descendant + " 0 R]");
        if (glyphs) {
            doc.writeLine("/ToUnicode " + toUnicode + " 0 R");
        }
        doc.end();

        doc.beginObject(descendant);
        doc.writeLine("/Type /Font /Subtype /" + (glyphs ? "CIDFontType2" : "CIDFontType0") + " /BaseFont /" + baseName);
        if (glyphs) {
            doc.writeLine("/CIDSystemInfo << /Registry (Adobe) /Ordering (Identity) /Supplement 0 >>");
            doc.writeLine("/CIDToGIDMap /Identity");
            String w = descriptor.widths().trim();
            if (w.length() > 0) {
                doc.writeLine("/W [" + w + "]");
            }
        } else {
            doc.writeLine("/CIDSystemInfo << /Registry (Adobe) /Ordering (" + cjk[1] + ") /Supplement " + cjk[2] + " >>");
        }
        doc.writeLine("/DW 1000");
        doc.writeLine("/FontDescriptor " + descriptorNumber + " 0 R");
        doc.end();

        int fontFile = 0;
        if (glyphs && embedded) {
            fontFile = descriptor.getObjectNumber(doc);
        }
        writeDescriptor(doc, descriptorNumber, baseName, 4, fontFile);
        if (fontFile > 0) {
            descriptor.embed(doc);
        }

        if (glyphs) {
            StringBuilder cmap = new StringBuilder();
            cmap.append("/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n");
            cmap.append("/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n");
            cmap.append("/CMapName /Adobe-Identity-UCS def\n/CMapType 2 def\n");
            cmap.append("1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n");
            Integer[] keys = usedGlyphs.keySet().toArray(new Integer[0]);
            for (int start = 0; start < keys.length; start += 100) {
                int end = Math.min(keys.length, start + 100);
                cmap.append(end - start).append(" beginbfchar\n");
                for (int i = start; i < end; i++) {
                    cmap.append(String.format("<%04X> <%04X>\n", keys[i], (int) usedGlyphs.get(keys[i]).charValue()));
                }
                cmap.append("endbfchar\n");
            }
            cmap.append("endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n");
            byte[] data = doc.encrypt(toUnicode, PdfCanvas.toDefaultBytes(cmap.toString()));
            doc.beginObject(toUnicode);
            doc.writeLine("/Length " + data.length);
            doc.endDict();
            doc.beginStream();
            doc.writeBytes(data);
            doc.endStream();
            doc.endObj();
        }
    }
}
