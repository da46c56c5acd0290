/*
 * Looks up glyph IDs for characters in a named font and builds a ToUnicode CMap for the glyphs
 * used. The font is resolved lazily on the first getGlyph call. Without a native font registry it
 * uses a Java Font2D; with one it loads a TrueType file from the registry. Each newly used glyph
 * is recorded with its character or text, widening the min/max glyph range. toCMapString turns
 * those records into bfchar entries, and toBytes deflates that text.
 */
package oz.export.pdf;

import java.awt.Font;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import app.core.IntObjectMap;
import app.core.OZ;
import oz.export.stream.CachedMemoryStream;
import oz.export.stream.DeflateStream;
import oz.b.font.FontRegistry;
import oz.b.font.FontRegistry2;
import oz.b.font.TrueTypeFont;

import sun.font.Font2D;

/**
 * 폰트에서 문자의 Glyph 값을 구하고, 사용된 Glyph 에 대한 ToUnicode CMap 을 생성하는 클래스이다.
 */
public class TextPainter {
	/**
	 * After resolveFont succeeds, exactly one of font2D and fallbackFont is set; otherwise
	 * resolveFont throws.
	 */
	private Font2D font2D;

	private TrueTypeFont fallbackFont;

	private String fontName;
	private int styleFlags;

	private boolean initialized;

	/**
	 * 생성자
	 * @param fontName 폰트이름
	 * @param bold 볼드여부
	 * @param italic 이탤릭여부
	 */
	public TextPainter(String fontName, boolean bold, boolean italic) {
		styleFlags = 0;
		if (bold) styleFlags |= Font.BOLD;
		if (italic) styleFlags |= Font.ITALIC;

		this.fontName = fontName;
		this.font2D = null;
		this.fallbackFont = null;
		this.initialized = false;

		// 0 marks a glyph that has no Unicode mapping yet.
		OZ.fill(glyphMap, (short) 0);
	}

	/**
	 * Values per glyph: 0 means unmapped, -1 means the text is stored in glyphText, and anything
	 * else is the character code.
	 */
	private final short[] glyphMap = new short[65536];
	private final IntObjectMap glyphText = new IntObjectMap();
	/**
	 * The range starts inverted, so if nothing was mapped the CMap loop does not run and no bfchar
	 * blocks are written.
	 */
	private int minGlyph = 65536;
	private int maxGlyph = 0;

	protected final void mapGlyph(int glyph, char code) {
		// The first character mapped to a glyph wins; later characters that produce the same glyph
		// are ignored.
		if (glyphMap[glyph] == 0) {
			glyphMap[glyph] = (short) code;

			if (minGlyph > glyph) minGlyph = glyph;
			if (maxGlyph < glyph) maxGlyph = glyph;
		}
	}

	protected final void mapGlyphText(int glyph, String text) {
		if (glyphMap[glyph] == 0) {
			glyphMap[glyph] = (short) -1;
			glyphText.put(glyph, text);

			if (minGlyph > glyph) minGlyph = glyph;
			if (maxGlyph < glyph) maxGlyph = glyph;
		}
	}

	private void resolveFont(char firstCode) {
		FontRegistry registry = FontRegistry2.getNativeCache();

		Font java_font = oz.client.FontLoader.getFont(fontName);

		// No native registry: use Font2D, first from the loaded Java font, then by name and style.
		if (registry == null) {
			try {
				if (java_font != null) {
					try {
						this.font2D = FontRegistry2.getFont2D(java_font);
					} 
					catch (Exception e) {
						this.font2D = FontRegistry2.findFont2D(fontName, styleFlags, 1);
					}
				}
				else {
					this.font2D = FontRegistry2.findFont2D(fontName, styleFlags, 1);
				}
			} 
			catch (Exception e) {
				throw new Error("NOT_SUPPORT");
			}
			if (font2D == null) throw new Error("NOT_SUPPORT");
		}
		else {
			try {
				String path = null;
				String name = null;

				// Lookup order is the localized font name, then the English name, then the
				// requested name, then any font file covering the first character.
				if (java_font != null) {
					name = java_font.getFontName(Locale.getDefault());
					path = registry.getFontFile(name);
					if (path == null) {
						name = java_font.getFontName(Locale.ENGLISH);
						path = registry.getFontFile(name);
					}
				}

				if (path == null) {
					// java_font 이 null 인 경우에도 폰트이름으로 검색을 시도한다.
					name = fontName;
					path = registry.getFontFile(name);
				}

				if (path == null) {
					path = registry.getFontFileForChar(firstCode);
				}

				if (path != null) {
					this.fallbackFont = new TrueTypeFont(false);
					boolean collection = registry.isCollection(path);
					if (collection) {
						// A font collection needs an index found by name; if there is none, no
						// font is loaded and the method throws below.
						int index = registry.getFontIndex(name);
						if (index >= 0) {
							this.fallbackFont.initFromFile(path, index);
						}
						else {
							this.fallbackFont = null;
						}
					}
					else if (registry.isTrueType(path)) {
						this.fallbackFont.initSingleFile(path);
					}
					else {
						this.fallbackFont = null;
					}
				}
			} 
			catch (Exception e) {
				throw new Error("NOT_SUPPORT");
			}
			if (fallbackFont == null) throw new Error("NOT_SUPPORT");
		}
		
		initialized = true;
	}

	/**
	 * 문자에 해당하는 Glyph 값을 반환한다. 해당하는 Glyph 가 없으면 -1 을 반환한다.
	 * @param c 문자값
	 */
	public int getGlyph(char c) {
		// The first requested character is passed so the registry can fall back to a font that
		// covers it.
		if (initialized == false) resolveFont(c);

		// Carriage returns never produce a glyph or a CMap entry.
		if (c == '\r') return -1;

		int glyph = 0xFFFF;
		if (font2D != null) {
			glyph = font2D.charToGlyph(c);
		}
		else if (fallbackFont != null) {
			glyph = fallbackFont.lookupCharIndex(c);
		}
		else {
			return -1;
		}
		// 0xFFFF is treated as no glyph, and nothing is recorded for it.
		if (glyph == 0xFFFF) return -1;

		mapGlyph(glyph, c);

		return glyph;
	}

	public byte[] toBytes() {
		String string = toCMapString();

		try {
			byte[] content = string.getBytes("US-ASCII");

			CachedMemoryStream output = new CachedMemoryStream();

			DeflateStream deflate = new DeflateStream(output);
			deflate.write(content, 0, content.length);
			deflate.flush();

			// Returns the compressed CMap; null is returned only if US-ASCII encoding is
			// unsupported.
			return output.toByteArray();
		} 
		catch (UnsupportedEncodingException e) {
			// Ignore this.
		}
		return null;
	}

	public String toCMapString() {
		StringBuffer buffer = new StringBuffer();

		String name = "Identity";
		String orderer = "OZ";

		buffer.append("/CIDInit /ProcSet findresource begin 12 dict begin begincmap /CIDSystemInfo <<\n");
		buffer.append("/Registry (").append(name).append(") /Ordering (").append(orderer).append(") /Supplement 0 >> def\n");
		buffer.append("/CMapName /").append(name).append(" def\n");
		buffer.append("/CMapType 2 def\n");
		buffer.append("1 begincodespacerange\n");
		buffer.append("<0000> <FFFF>\n");
		buffer.append("endcodespacerange\n");

		// 100개 단위로 bfchar 섹션을 나누어 기록한다.
		StringBuffer subsection = new StringBuffer();
		int maph = 0;
		int glyph;

		for (glyph = minGlyph; glyph <= maxGlyph; glyph++) {
			short code = glyphMap[glyph];
			if (code == 0) continue;

			if (code == -1) {
				String content = (String) glyphText.get(glyph);
				subsection.append(String.format("<%04x> <", glyph));

				for (int i = 0; i < content.length(); i++) {
					if (i > 0) {
						subsection.append(" ");
					}
					// Each UTF-16 unit of the text becomes four hex digits, so "fi" becomes <0066
					// 0069>.
					subsection.append(String.format("%04x", (short) (content.charAt(i))));
				}
				subsection.append(">\n");
			}
			else {
				// For example, glyph 36 mapped from 'A' is written as <0024> <0041>.
				subsection.append(String.format("<%04x> <%04x>\n", glyph, code));
			}

			// Entries are flushed in blocks of 100; for example, 250 mapped glyphs give blocks of
			// 100, 100 and 50.
			if (++maph == 100) {
				buffer.append(maph).append(" beginbfchar\n");
				buffer.append(subsection);
				buffer.append("endbfchar\n");
				subsection.setLength(0);
				maph = 0;
			}
		}

		if (maph > 0) {
			buffer.append(maph).append(" beginbfchar\n");
			buffer.append(subsection);
			buffer.append("endbfchar\n");
			subsection.setLength(0);
		}

		buffer.append("endcmap CMapName currentdict /CMap defineresource pop end end\n");

		return buffer.toString();
	}
}
