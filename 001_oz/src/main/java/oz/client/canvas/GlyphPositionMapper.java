/*
 * Fills an int array with character edge positions measured from laid-out GlyphVectors, overriding
 * the two position hooks of TextRenderer. Each call handles one string written at startPosition.
 * The entry just before startPosition serves as the base offset, so successive calls on one array
 * continue the positions across strings. Glyph-to-character indices map glyph positions back to
 * characters, so characters that merge into a single glyph still get an entry.
 */
package oz.client.canvas;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.GlyphVector;

/**
 *  Computes character positions from glyph layouts
 */
public class GlyphPositionMapper extends TextRenderer {

    public GlyphPositionMapper(Font sfont, boolean fractionalMetrics) {
        super(sfont, fractionalMetrics);
    }

    /**
     * Lays out the text as a left-to-right GlyphVector and stores the position of each
     * character of the input text in the output positions array.
     * @param graphics          Graphics2D context to use
     * @param s                 String to measure
     * @param startPosition     starting position in the output positions array
     * @param textPositions     output positions array
     * @return                  false if no glyphs could be laid out
     */
    @Override
    protected boolean computeGlyphPositions(Graphics2D graphics, String s, int startPosition, int[] textPositions) {

        Font font = graphics.getFont();
        char[] charSet = s.toCharArray();
        int charCount = charSet.length;

        GlyphVector gv = font.layoutGlyphVector(graphics.getFontRenderContext(), charSet, 0, charCount, Font.LAYOUT_LEFT_TO_RIGHT);

        if (gv == null) {
            return false;
        }

        int glyphCount = gv.getNumGlyphs();
        if (glyphCount == 0) {
            return false;
        }
        // getGlyphPositions returns glyphCount+1 x/y pairs; the extra pair is the end of the last
        // glyph, which is the total advance.
        float[] glyphPositions = new float[(glyphCount + 1) * 2];
        gv.getGlyphPositions(0, glyphCount + 1, glyphPositions);
        // Entry startPosition+k ends up as the right edge of character k plus this offset.
        int offset = (startPosition == 0 ? 0 : textPositions[startPosition - 1]);
        int[] glyphIndexes = new int[glyphCount];
        gv.getGlyphCharIndices(0, glyphCount, glyphIndexes);
        int lastLoc = glyphIndexes[0];
        int i = startPosition;
        // A glyph that starts a new character index marks the right edge of the characters before
        // it. For example, "fia" laid out as two glyphs for characters 0 and 2 gives emptyCount 1
        // at g=1, so both 'f' and 'i' get the x of the 'a' glyph.
        for (int g = 1; g < glyphCount && i < textPositions.length; g++) {
            if (lastLoc != glyphIndexes[g]) {
                lastLoc = glyphIndexes[g];
                // check for missing characters
                int emptyCount = lastLoc - (i - startPosition + 1);
                if ((emptyCount > 0) && (i - startPosition + 1 < charSet.length)) {
                    for (int k = 0; k < emptyCount; k++) {

                        textPositions[i] = offset + (int) glyphPositions[g * 2];
                        i++;
                    }
                }
                textPositions[i] = offset + (int) glyphPositions[g * 2];

                i++;
            }
        }
        // Every slot the loop did not reach gets the total advance. This includes the last
        // character and every slot after this string.
        for (; i < textPositions.length; i++) {
            textPositions[i] = offset + (int) glyphPositions[glyphCount * 2];
        }

        // Sets the last character's entry directly, so the array needs at least
        // startPosition+charCount entries.
        textPositions[startPosition - 1 + charCount] = offset + (int) glyphPositions[glyphCount * 2];
        return true;
    }

    /**
     * Right-to-left variant of {@link #computeGlyphPositions}.
     */
    @Override
    protected boolean computeGlyphPositionsRtl(Graphics2D graphics, String s, int startPosition, int[] textPositions) {
        Font font = graphics.getFont();
        char[] charSet = s.toCharArray();
        int charCount = charSet.length;
        GlyphVector gv = null;

        gv = font.layoutGlyphVector(graphics.getFontRenderContext(), charSet, 0, charCount, Font.LAYOUT_RIGHT_TO_LEFT);

        if (gv == null) {
            return false;
        }

        int glyphCount = gv.getNumGlyphs();
        if (glyphCount == 0) {
            return false;
        }

        float[] glyphPositions = new float[(glyphCount + 1) * 2];
        gv.getGlyphPositions(0, glyphCount + 1, glyphPositions);

        int offset = (startPosition == 0 ? 0 : textPositions[startPosition - 1]);
        int[] glyphIndexes = new int[glyphCount];
        gv.getGlyphCharIndices(0, glyphCount, glyphIndexes);

        // Walks the glyphs from the last one back to the first and adds up glyph widths instead of
        // reading x coordinates. For example, if glyph 0 is 5 wide and glyph 1 is 7 wide, the
        // first character gets offset+7 and the second gets offset+12 from the final fill.
        int lastLoc = glyphIndexes[glyphCount - 1];
        int currentOffset = offset + (int) (glyphPositions[glyphCount * 2] - glyphPositions[(glyphCount - 1) * 2]);

        int i = startPosition;
        // characters can only be missing when there are fewer glyphs than characters
        boolean hasMissing = glyphCount < charCount;
        for (int g = 1; g < glyphCount && i < textPositions.length; g++) {
            if (lastLoc != glyphIndexes[glyphCount - g - 1]) {
                lastLoc = glyphIndexes[glyphCount - g - 1];

                if (hasMissing) {
                    // check for missing characters
                    int emptyCount = lastLoc - (i - startPosition + 1);
                    if ((emptyCount > 0) && (i - startPosition + 1 < charSet.length)) {
                        for (int k = 0; k < emptyCount; k++) {

                            textPositions[i] = currentOffset;
                            i++;
                        }
                    }
                }
                textPositions[i] = currentOffset;

                i++;
                currentOffset += (int) (glyphPositions[(glyphCount - g) * 2] - glyphPositions[(glyphCount - g - 1) * 2]);
            }
        }

        // As in the left-to-right case, unreached slots get the total advance.
        for (; i < textPositions.length; i++) {
            textPositions[i] = offset + (int) glyphPositions[glyphCount * 2];
        }

        textPositions[startPosition - 1 + charCount] = offset + (int) glyphPositions[glyphCount * 2];

        return true;
    }


}
