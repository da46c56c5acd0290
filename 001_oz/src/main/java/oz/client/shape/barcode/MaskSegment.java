/*
 * Parses an input-mask string into alternating pattern and literal segments, checks finished
 * values against them, and reformats free text into a masked string while moving the caret to
 * match. parse splits a format at ';' into sections and returns one segment list per section along
 * with its character length; matches and format each work on one such list. format walks the
 * segments in order, giving each a start in the input text (just past what earlier segments
 * consumed) and a start in a shared output buffer, and calls matchForward for pattern segments or
 * matchLiteral for literal ones. The matchers write into the shared result, wasFilled and
 * unfiltered arrays and report the last consumed input index through matchMax, which format uses
 * to advance. matchChar is the per-character test used for every pattern symbol.
 */
package oz.client.shape.barcode;

import app.core.IntTriple;
import app.core.IntList;
import app.core.IntRef;
import app.core.ObjectList;
import oz.util.TextBuffer;

/**
 * One run of a mask: either pattern symbols, each tested against one input char by matchChar, or
 * literal text that the input must reproduce exactly.
 */
public class MaskSegment
{
    public int kind; // pattern segment > 0, literal text < 0
    /**
     * For pattern runs, the symbols as stored by parse, with any case flag ORed into the high
     * byte; for literal runs, the characters to show, with escapes already removed.
     */
    public String text;

    // Mask chars may carry 0x100 (force upper case) or 0x200 (force lower case).
    private static char matchChar(char what, char against, boolean disallowUTF8)
    {
        switch(what)
        {
            case '#':
                if(against >= '0' && against <= '9')
                {
                    return against;
                }
                // # accepts a digit, a space, '+' or '-'; anything else fails.
                if(against != ' ' && against != '+' && against != '-')
                {
                    return 0;
                }
                return against;

            case '&':
            case '\u0126':
            case '\u0226':
                // & takes a letter, or also any char at U+0100 or above when disallowUTF8 is
                // false; chars from U+0080 to U+00FF fail because their high byte is zero.
                if (against >= 'A' && against <= 'Z')
                {
                    // The 0x200 flag (parse's '<' mode) lowers upper-case letters, and 0x100 (the
                    // '>' mode) raises lower-case ones in the branch below.
                    if ((what & 0x200) != 0)
                    {
                        return (char)(against - 'A' + 'a');
                    }
                    else
                    {
                        return against;
                    }
                }
                else if (against >= 'a' && against <= 'z')
                {
                    if ((what & 0x100) != 0)
                    {
                        return (char)(against - 'a' + 'A');
                    }
                    else
                    {
                        return against;
                    }
                }
                else if (!disallowUTF8 && (against & 0xff00) != 0)
                {
                    return against;
                }
                else
                {
                    return 0;
                }

            case '0':
                // 0 needs a digit; 9 below also allows a space.
                if(against >= '0' && against <= '9')
                {
                    return against;
                }
                else
                {
                    return 0;
                }

            case '9':
                if(against >= '0' && against <= '9')
                {
                    return against;
                }
                else if(against == ' ')
                {
                    return against;
                }
                else
                {
                    return 0;
                }

            case '?':
            case '\u013f':
            case '\u023f':
                // ? allows a letter or a space, but no digit and no char at U+0100 or above.
                if (against >= 'A' && against <= 'Z')
                {
                    if ((what & 0x200) != 0)
                    {
                        return (char)(against - 'A' + 'a');
                    }
                    else
                    {
                        return against;
                    }
                }
                else if (against >= 'a' && against <= 'z')
                {
                    if ((what & 0x100) != 0)
                    {
                        return (char)(against - 'a' + 'A');
                    }
                    else
                    {
                        return against;
                    }
                }
                else if(against == ' ')
                {
                    return against;
                }
                else
                {
                    return 0;
                }

            case 'A':
            case '\u0141':
            case '\u0241':
                // A allows digits, letters and chars at U+0100 or above (subject to disallowUTF8),
                // but no space.
                if(against >= '0' && against <= '9')
                {
                    return against;
                }
                else if (against >= 'A' && against <= 'Z')
                {
                    if ((what & 0x200) != 0)
                    {
                        return (char)(against - 'A' + 'a');
                    }
                    else
                    {
                        return against;
                    }
                }
                else if (against >= 'a' && against <= 'z')
                {
                    if ((what & 0x100) != 0)
                    {
                        return (char)(against - 'a' + 'A');
                    }
                    else
                    {
                        return against;
                    }
                }
                else if (!disallowUTF8 && (against & 0xff00) != 0)
                {
                    return against;
                }
                else
                {
                    return 0;
                }

            case 'C':
            case '\u0143':
            case '\u0243':
                // C is like A without digits but with space.
                if (against >= 'A' && against <= 'Z')
                {
                    if ((what & 0x200) != 0)
                    {
                        return (char)(against - 'A' + 'a');
                    }
                    else
                    {
                        return against;
                    }
                }
                else if (against >= 'a' && against <= 'z')
                {
                    if ((what & 0x100) != 0)
                    {
                        return (char)(against - 'a' + 'A');
                    }
                    else
                    {
                        return against;
                    }
                }
                else if (!disallowUTF8 && (against & 0xff00) != 0)
                {
                    return against;
                }
                else if (against == ' ')
                {
                    return against;
                }
                else
                {
                    return 0;
                }

            case 'L':
            case '\u014c':
            case '\u024c':
                // L allows ASCII letters only.
                if (against >= 'A' && against <= 'Z')
                {
                    if ((what & 0x200) != 0)
                    {
                        return (char)(against - 'A' + 'a');
                    }
                    else
                    {
                        return against;
                    }
                }
                else if (against >= 'a' && against <= 'z')
                {
                    if ((what & 0x100) != 0)
                    {
                        return (char)(against - 'a' + 'A');
                    }
                    else
                    {
                        return against;
                    }
                }
                else
                {
                    return 0;
                }

            case 'a':
            case '\u0161':
            case '\u0261':
                // a is the widest class: digit, letter, char at U+0100 or above, or space.
                if(against >= '0' && against <= '9')
                {
                    return against;
                }
                else if (against >= 'A' && against <= 'Z')
                {
                    if ((what & 0x200) != 0)
                    {
                        return (char)(against - 'A' + 'a');
                    }
                    else
                    {
                        return against;
                    }
                }
                else if (against >= 'a' && against <= 'z')
                {
                    if ((what & 0x100) != 0)
                    {
                        return (char)(against - 'a' + 'A');
                    }
                    else
                    {
                        return against;
                    }
                }
                else if (!disallowUTF8 && (against & 0xff00) != 0)
                {
                    return against;
                }
                else if (against == ' ')
                {
                    return against;
                }
                else
                {
                    return 0;
                }

            default:
                // Literal characters and unknown symbols never match as patterns.
                return 0;
        }
    }

    /**
     * Fills mask slots [maskMin, maskMin + maskLength) of result from text starting at textMin and
     * returns the caret's new place in result coordinates. On a match the char is stored, its slot
     * marked in wasFilled, its text index cleared in unfiltered and recorded in matchMax. With
     * nextMask empty, a mismatch skips that slot and tries the same char on the next (mask "0L",
     * text "a" gives a blank then 'a'); with nextMask non-empty the char is dropped instead (mask
     * "000", text "1x2" gives "12" plus a blank).
     */
    private static int matchForward(int caret, String text, int textMin, 
            int textLength, String mask, int maskMin,
                         int maskLength,  char[] result, boolean[] wasFilled, 
                         IntRef matchMax, boolean[] unfiltered,
                         char blank, boolean disallowUTF8, String nextMask)
    {
        // Stays -1 unless some matched or dropped char ends exactly at the caret.
        int uiCaret = -1;
        int maskInd = 0;
        int textInd = 0;

        // forward match  text -> mask
        int tempMaskInd = maskInd;
        int tempTextInd = textInd;
        // Unfilled pattern slots show blank; format trims trailing ones unless greedy.
        for (int i = maskMin; i < maskMin + maskLength; i++)
        {
            // init result
            result[i] = blank;
            wasFilled[i] = false;
        }


        while (true)
        {
            if (textInd < textLength && maskInd < maskLength)
            {
                tempMaskInd = maskInd;
                tempTextInd = textInd;
                // textInd and tempTextInd advance together, so textInd is always the next
                // unconsumed text char, while maskInd stays one past the last filled slot.
                while(tempTextInd < textLength && tempMaskInd < maskLength)
                {
                    char out = matchChar(mask.charAt(tempMaskInd),
                            text.charAt(tempTextInd + textMin), disallowUTF8);
                    if (out > 0)
                    {
                        result[tempMaskInd + maskMin] = out;
                        wasFilled[tempMaskInd + maskMin] = true;
                        unfiltered[tempTextInd + textMin] = false;
                        matchMax.value = tempTextInd + textMin;
                        // The caret sits just after this char, so it maps to just after the slot
                        // the char landed in.
                        if (tempTextInd + textMin + 1 == caret)
                        {
                            uiCaret = tempMaskInd + maskMin + 1;
                        }
                        textInd = tempTextInd + 1;
                        maskInd = tempMaskInd + 1;
                        tempTextInd++;
                    }
                    else if (nextMask.length() > 0 &&
                            text.length() - tempTextInd - textMin >= 1)
                    {
                        // Example: mask "000", next segment "-", text "12-34": '-' fails slot 2
                        // but starts the next segment, so this segment stops with "12" plus a
                        // blank and matchMax 1, leaving '-' for the literal.
                        if (nextMask.charAt(0) == text.charAt(tempTextInd + 
                                textMin))
                        {
                            // the next segment starts here - stop matching this one
                            tempTextInd = textLength;
                            textInd = textLength;
                        }
                        break; // end inner while
                    }
                    tempMaskInd++;
                }
                // textInd never names a char this pass consumed, so advancing it drops that char
                // (it stays marked in unfiltered) and the next pass restarts at maskInd.
                if (tempTextInd == textInd)
                {
                    // A caret right after a dropped char goes to the next free slot.
                    if (textInd + textMin + 1 == caret)
                    {
                        uiCaret = maskInd + maskMin;
                    }
                    // can't match this textpos
                    textInd++;
                }
            }
            else
            {
                break;
            }
        }

        // A negative caret means no caret and passes through as -1.
        if (caret < 0)
        {
            return -1;
        }

        // simple cases
        if (caret <= textMin)
        {
            // untouched by format
            return caret;
        }
        else if (caret > textMin + textLength)
        {
            // A caret beyond this segment's text goes to the end of its mask.
            return maskMin + maskLength;
        }

        // caret pos in between
        if (uiCaret < 0)
        {
            // no midterm movement
            if (caret <= textMin + textLength / 2)
            {
                // No char ending at the caret was placed, so snap to the nearer segment edge by
                // text position: textMin 2, textLength 6, caret 5 gives 5 <= 2 + 3, so maskMin.
                return maskMin;
            }
            else
            {
                return maskMin + maskLength;
            }
        }

        return uiCaret;
    }

    /**
     * Matches text against a literal run: a text char is consumed only where it equals the literal
     * char at the current or a later slot, and text chars that equal no remaining slot are
     * dropped. Unlike matchForward there is no lookahead into the next segment.
     */
    private static int matchLiteral(int caret, String text, int textMin, int textLength,
                         String mask, int maskMin, int maskLength,
                         char[] result, boolean[] wasFilled, IntRef matchMax,
                         boolean[] unfiltered, char blank)
    {
        int maskInd = 0;
        int textInd = 0;

        // forward match  text -> mask
        int tempMaskInd = maskInd;
        int tempTextInd = textInd;
        // Literal slots are prefilled with their own characters, so they appear in the output even
        // when unmatched; wasFilled still records which ones the text supplied.
        for (int i = maskMin; i < maskMin + maskLength; i++)
        {
            // init result
            result[i] = mask.charAt(i - maskMin);
            wasFilled[i] = false;
        }

        while (true)
        {
            if (textInd < textLength && maskInd < maskLength)
            {
                tempMaskInd = maskInd;
                tempTextInd = textInd;
                while(tempTextInd < textLength && tempMaskInd < maskLength)
                {
                    // Example: literal "()" and text "(5": '(' fills slot 0, '5' matches no
                    // remaining slot and is dropped, and matchMax ends at textMin.
                    if (mask.charAt(tempMaskInd) == text.charAt(tempTextInd + textMin))
                    {
                        result[tempMaskInd + maskMin] = text.charAt(tempTextInd + textMin);
                        wasFilled[tempMaskInd + maskMin] = true;
                        unfiltered[tempTextInd + textMin] = false;
                        matchMax.value = tempTextInd + textMin;
                        textInd = tempTextInd + 1;
                        maskInd = tempMaskInd + 1;
                        tempTextInd++;
                    }
                    tempMaskInd++;
                }
                if (tempTextInd == textInd)
                {
                    // can't match this textpos
                    textInd++;
                }
            }
            else
            {
                break;
            }
        }

        if (caret < 0)
        {
            return -1;
        }
        
        // simple cases
        if (caret <= textMin)
        {
            // untouched by format
            return caret;
        }

        // Any caret past textMin moves to after the whole literal, so it never rests inside one.
        return maskMin + maskLength;
    }

    /**
     * Splits format at unescaped ';' into sections and returns one segment list per section,
     * adding each section's character count to l in the same order. Symbols 0 9 # & A a L ? C form
     * pattern runs, '\\' makes the next char literal, '<' '>' '|' set the case mode for later
     * letter symbols, and any other char forms literal text; a run is emitted whenever the kind
     * switches. Example: ">LL-000" gives pattern "LL" (each with 0x100), literal "-", pattern
     * "000", length 6.
     */
    public static ObjectList parse(String format, IntList l)
    {
        // input symbols {\,0,9,#,&,A,a,L,?,C,|,<,>,;}
        ObjectList result = new ObjectList(ObjectList.class);
        // Never reset at ';', so a case mode carries into later sections.
        int mode = 0; // case control: < = -1, > = 1, | = 0

        // kind -1: literal text, 1: pattern, 0: nothing pending
        int kind = 0;
        // Set by '\\'; the next char is then taken as literal even if it is a symbol or ';'. A
        // trailing '\\' is ignored.
        boolean literal = false;

        ObjectList segments = new ObjectList(MaskSegment.class);
        TextBuffer segmentBuffer = new TextBuffer();

        // Characters in the current section: one per pattern symbol or literal char, while '\\',
        // '<', '>' and '|' add nothing.
        int length = 0;
        for(int i = 0; i < format.length(); i++)
        {
            char c = format.charAt(i);
            if(literal)
            {
                literal = false;
                // An escaped char after pattern symbols closes the pattern run first; after
                // literal text it just extends that run.
                if(kind > 0)
                {
                    MaskSegment segment = new MaskSegment();
                    segment.kind = 1;
                    segment.text = segmentBuffer.toString();
                    
                    length += segmentBuffer.getLength();
                    segmentBuffer.reset();
                    segments.add(segment);
                }
                segmentBuffer.appendChar(c);
                kind = -1;
                continue;
            }
            switch(c)
            {
                case ';':
                    if(kind < 0)
                    {
                        MaskSegment segment = new MaskSegment();
                        segment.kind = -1;
                        segment.text = segmentBuffer.toString();
                        
                        length += segmentBuffer.getLength();
                        
                        segments.add(segment);
                    }
                    else if(kind > 0)
                    {
                        MaskSegment segment = new MaskSegment();
                        segment.kind = 1;
                        segment.text = segmentBuffer.toString();
                        
                        length += segmentBuffer.getLength();
                        segments.add(segment);
                    }
                    // else "kind == 0" - no new segment

                    // segment eol.
                    result.append(segments);
                    // A section is stored even when empty, so "0;;0" yields three sections, the
                    // middle one of length 0.
                    l.add(length);
                    segments = new ObjectList(MaskSegment.class);

                    literal = false;
                    segmentBuffer = new TextBuffer();
                    kind = 0;
                    length = 0;
                    break;

                case '\\':
                    literal = true;
                    break;

                case '&':
                    if(kind < 0)
                    {
                        MaskSegment segment = new MaskSegment();
                        segment.kind = -1;
                        segment.text = segmentBuffer.toString();
                        
                        length += segmentBuffer.getLength();
                        segmentBuffer.reset();
                        segments.add(segment);
                    }

                    if(mode > 0)
                    {
                        // The flag goes into the high byte so matchChar can tell the forced-case
                        // variants from the plain symbol.
                        segmentBuffer.appendChar((char)(c | 0x100));
                    }
                    else if(mode < 0)
                    {
                        segmentBuffer.appendChar((char)(c | 0x200));
                    }
                    else
                    {
                        segmentBuffer.appendChar(c);
                    }
                    kind = 1;
                    break;

                case 'A':
                case 'L':
                case 'a':
                case '?':
                case 'C':
                    if(kind < 0)
                    {
                        MaskSegment segment = new MaskSegment();
                        segment.kind = -1;
                        segment.text = segmentBuffer.toString();
                        
                        length += segmentBuffer.getLength();
                        segmentBuffer.reset();
                        segments.add(segment);
                    }

                    if(mode > 0)
                    {
                        segmentBuffer.appendChar((char)(c | 0x100));
                    }
                    else if(mode < 0)
                    {
                        segmentBuffer.appendChar((char)(c | 0x200));
                    }
                    else
                    {
                        segmentBuffer.appendChar(c);
                    }
                    kind = 1;
                    break;

                case '<':
                    mode = -1;
                    break;

                case '>':
                    mode = 1;
                    break;

                case '|':
                    mode = 0;
                    break;

                case '0':
                case '9':
                case '#':
                    if(kind < 0)
                    {
                        MaskSegment segment = new MaskSegment();
                        segment.kind = -1;
                        segment.text = segmentBuffer.toString();
                        
                        length += segmentBuffer.getLength();
                        segmentBuffer.reset();
                        segments.add(segment);
                    }

                    // Digit symbols are stored without case flags in any mode.
                    segmentBuffer.appendChar(c);
                    kind = 1;
                    break;

                default:
                    if(kind > 0)
                    {
                        MaskSegment segment = new MaskSegment();
                        segment.kind = 1;
                        segment.text = segmentBuffer.toString();
                        
                        length += segmentBuffer.getLength();
                        segmentBuffer.reset();
                        segments.add(segment);
                    }
                    segmentBuffer.appendChar(c);
                    kind = -1;
                    break;
            }
        }

        // Flush the run still open at the end of the string.
        if(kind < 0)
        {
            MaskSegment segment = new MaskSegment();
            segment.kind = -1;
            segment.text = segmentBuffer.toString();
            
            length += segmentBuffer.getLength();
            segments.add(segment);
        }
        else if(kind > 0)
        {
            MaskSegment segment = new MaskSegment();
            segment.kind = 1;
            segment.text = segmentBuffer.toString();
            
            length += segmentBuffer.getLength();
            segments.add(segment);
        }

        // A final section with no characters (empty format or trailing ';') is not added.
        if (length > 0)
        {
            result.append(segments);
            l.add(length);
        }

        return result;
    }


    /**
     * Checks a complete value against one section: the length must equal totalFormatLength, each
     * pattern slot must be accepted by matchChar and each literal char must appear exactly. Case
     * flags only convert and never reject, so "ab" passes ">LL".
     */
    public static boolean matches(String value, ObjectList formatSegments,
            int totalFormatLength, boolean disallowUTF8)
    {
        if (value.length() != totalFormatLength)
        {
            return false;
        }

        int strInd = 0;

        for(int i = 0; i < formatSegments.size(); i++)
        {
            String str = ((MaskSegment)formatSegments.get(i)).text;
            if(((MaskSegment)formatSegments.get(i)).kind > 0)
            {
                for(int j = 0; j < str.length(); j++)
                {
                    if(MaskSegment.matchChar(str.charAt(j), value.charAt(strInd), 
                            disallowUTF8) <= 0)
                    {
                        return false;
                    }
                    strInd++;
                }
            }
            else
            {
                for(int j = 0; j < str.length(); j++)
                {
                    if(str.charAt(j) != value.charAt(strInd))
                    {
                        return false;
                    }
                    strInd++;
                }

            }
        }
        return true;
    }

    /**
     * Simple forward matching of [text] and [format-defs].
     *
     * @param caretPosition receives the caret position within the result
     * @param textStats     nullable; x = matched chars, y = pattern coverage,
     *                      z = literal coverage (both per mille)
     * @param greedy        if true the full mask length is returned
     */
    public static String format(String text, int caretPos, ObjectList formatSegments,
                                                int maxLength, char blank, IntRef caretPosition,
                                                IntTriple textStats, boolean disallowUTF8,
                                                boolean greedy, boolean isNotLastSegment)
    {
        // Both buffers are indexed by absolute mask position, so maxLength must be at least the
        // total length of formatSegments.
        boolean[] wasFilled = new boolean[maxLength];
        char[] result = new char[maxLength];
        
        int uiCaret = caretPos;
        int end = 0;
        int segmentEnd = 0;
        int maskInd = 0;
        IntRef matchMax = new IntRef(0);

        // unfiltered[i] stays true for each text char no segment consumed; textStats.x counts the
        // others.
        boolean[] unfiltered = new boolean[text.length()];
        for(int i = 0; i < text.length(); i++)
        {
            unfiltered[i] = true;
        }

        // segmentEnd is where the next segment's text search starts (one past the last consumed
        // char), and maskInd is where its slots start in result.
        for(int i = 0; i < formatSegments.size(); i++)
        {
            String str = ((MaskSegment)formatSegments.get(i)).text;

                        
            // Reset so a segment that consumes nothing leaves segmentEnd and the caret untouched.
            matchMax.value = -1;

            int out = 0;
            // The following segment's text is passed as lookahead so a pattern stops before a char
            // that begins it; the last segment gets an empty lookahead.
            if(((MaskSegment)formatSegments.get(i)).kind > 0)
            {
                // matches pattern only
                out = matchForward(caretPos, text, segmentEnd,
                                         text.length() - segmentEnd, str, maskInd, str.length(),
                                           result, wasFilled, matchMax, unfiltered,
                                           blank, disallowUTF8,
                        i + 1 < formatSegments.size() ?
                        ((MaskSegment)formatSegments.get(i + 1)).text : "");
            }
            else
            {
                // matches literal only
                out = matchLiteral(caretPos, text, segmentEnd,
                                         text.length() - segmentEnd, str, maskInd, str.length(),
                                          result, wasFilled, matchMax, unfiltered, blank);
            }
            // The caret moves only for a segment that consumed text and only when it lies beyond
            // this segment's text start, which also excludes the matcher paths that return the
            // caret unchanged in text coordinates.
            if(matchMax.value >= 0)
            {
                // own segment matched
                if(caretPos >= 0 && caretPos > segmentEnd)
                {

                    if(caretPos > text.length())
                    {
                        // trailingcaret
                        uiCaret = out;
                    }
                    else
                    {
                        if(out >= 0)
                        {
                            uiCaret = out;
                        }
                    }
                }

                // Later segments start after this one's last consumed char; chars it dropped
                // before that are not revisited.
                segmentEnd = matchMax.value + 1;
            }

            maskInd += str.length();
        }

        // special case: no matches, caret goes to the start
        if(segmentEnd == 0 && uiCaret > 0)
        {
            uiCaret = 0;
        }
        else
        {
            if(caretPos >= 0 && uiCaret >= 0)
            {
                // a caret at the start of a literal segment skips over it
                int pos = 0;
                // Example: segments "000", "-", "00" with uiCaret 3: the literal starts at 3, so
                // uiCaret becomes 4, inside the following pattern.
                for(int i = 0; i < formatSegments.size(); i++)
                {
                    MaskSegment segment = ((MaskSegment)formatSegments.get(i));
                    if(pos == uiCaret)
                    {
                        if(segment.kind <= 0)
                        {
                            uiCaret += segment.text.length();
                        }
                    }
                    else if(pos > uiCaret)
                    {
                        break;
                    }

                    pos += segment.text.length();
                }
            }
        }

        maskInd = 0;

        int inputCoverage = 0;
        int inputMax = 0;
        int segmentCoverage = 0;
        int segmentMax = 0;

        int filledLength = 0;
        int futureCount = 0;

        // Skipped only when greedy and no stats are wanted, since greedy output ignores
        // filledLength.
        if (!greedy || textStats != null)
        {
            // count filled positions
            for (int i = 0; i < formatSegments.size(); i++)
            {
                String str = ((MaskSegment)formatSegments.get(i)).text;
                if(((MaskSegment)formatSegments.get(i)).kind > 0)
                {
                    for(int j = 0; j < str.length(); j++)
                    {
                        if(wasFilled[maskInd + j] == true)
                        {
                            inputCoverage++;
                            // filledLength ends one past the last slot the text supplied, of
                            // either kind, so unfilled slots before it stay in the output as
                            // blanks or literal chars.
                            filledLength = maskInd + j + 1;
                        }                    
                    }

                    inputMax += str.length();
                }
                else
                {
                    for(int j = 0; j < str.length(); j++)
                    {
                        if(wasFilled[maskInd + j] == true)
                        {
                            segmentCoverage++;
                            filledLength = maskInd + j + 1;
                        }
                        else
                        {
                            // Unfilled literal characters in the last segment are counted
                            // so a trailing literal run can be shown once all pattern positions
                            // are full.
                            if (i == formatSegments.lastIndex())
                            {
                                futureCount++;
                            }
                        }
                    }

                    segmentMax += str.length();
                }
                maskInd += str.length();
            }
        }            
        // Example: "(000)" with text "123": '(' is unmatched but precedes filled slots,
        // filledLength is 4, all three pattern slots are full, so the trailing ')' is added and
        // the result is "(123)".
        if (!isNotLastSegment && inputCoverage == inputMax)
        {
            filledLength = Math.min(filledLength + futureCount, result.length);
        }
        if (greedy)
        {
            // Greedy keeps the whole buffer, including blank pattern slots.
            filledLength = result.length;
        }

        if(textStats != null)
        {
            textStats.x = 0;
            for (int i = 0; i < unfiltered.length; i++)
            {
                if(unfiltered[i] == false)
                {
                    textStats.x++;
                }
            }
            if(inputMax == 0)
            {
                textStats.y = 1000;
            }
            else
            {
                // Per mille, truncated: 2 of 3 slots gives 666. A section with no pattern slots
                // counts as fully covered.
                textStats.y = (int)(1000.0 * inputCoverage/(inputMax));
            }
            if(segmentMax == 0)
            {
                textStats.z = 1000;
            }
            else
            {
                textStats.z = (int)(1000.0 * segmentCoverage/(segmentMax));
            }
        }


        String s = "";

        s = new String(result, 0, filledLength);

        // Only the upper bound is clamped; a negative caret passes through.
        if(uiCaret >= s.length())
        {
            uiCaret = s.length();
        }

        caretPosition.value = uiCaret;

        return s;
    }
}
