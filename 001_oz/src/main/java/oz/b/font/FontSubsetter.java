package oz.b.font;

import java.io.IOException;

import app.core.IndexedStrings;
import app.core.IntList;
import oz.export.stream.CachedMemoryStream;

/**
 * The CFF table of a subset font. CFF glyphs keep their indices (mapGlyph hands out the original
 * index), so the table is kept whole: every used glyph is in it under the index the text uses.
 */
public class FontSubsetter {

	private final CachedMemoryStream cff;

	public FontSubsetter(CachedMemoryStream cff, IntList usedGlyphs, IndexedStrings cidMap) {
		this.cff = cff;
	}

	/** The table as written to the PDF font file (reading the cached table may fail). */
	public byte[] build() throws IOException {
		return cff.toByteArray();
	}
}
