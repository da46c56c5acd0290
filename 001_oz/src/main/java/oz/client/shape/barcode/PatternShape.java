/*
 * Masked input filter. The pattern text is parsed on first use by MaskSegment.parse into a list of
 * segment lists plus a total length for each, and the result is cached until setPatternText clears
 * it. formatInput asks MaskSegment.format to fit typed text to the mask and keeps the attempt with
 * the best bounds score, while validateInput accepts text that formatting leaves unchanged and
 * that matches. With no pattern, text passes through and validation reports 0.
 */
package oz.client.shape.barcode;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntTriple;
import app.core.IntList;
import app.core.IntObjectMap;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ShapeContext;

public class PatternShape extends FilterShape
{
	public PatternShape(ShapeContext shapeContext)
	{
		super(shapeContext);

		setTypeCode(302);
		setPatternText("");
		setPromptChar('_');
	}

	public PatternShape(ShapeContext shapeContext, CJDataInputStream scriptStream, int version, IntObjectMap libraryCache) throws IOException
	{
		super(shapeContext, scriptStream, version, libraryCache);
	}

	@Override
	public String formatInput(String text, IntRef cursor, boolean isValid, String oldText, boolean hidePasswordChar)
	{
		// Both formatInput and validateInput parse the pattern, since either may run first after
		// setPatternText; an empty pattern leaves the cache null.
		if (parsedPattern == null)
		{
			String patternText = getPatternText();
			if (patternText.length() > 0)
			{
				groupSizes = new IntList();
				parsedPattern = MaskSegment.parse(patternText, groupSizes);
			}
		}

		// PATTERN..
		if (parsedPattern == null || parsedPattern.count() < 1)
			return text;

		String result;
		boolean canPartial = true;
		boolean canSelect = isEmptyAllowed();

		char promptChar = getPromptChar();

		// Empty text stays empty when allowed. Otherwise a template is built from the first
		// segment list, with prompt characters for segments of positive kind and literal text for
		// the rest, so a literal '(' followed by a positive-kind segment of length 3 gives '(___'.
		// The buffer is sized by groupSizes, so that length must cover every segment's text.
		if (text.length() < 1)
		{
			if (canSelect)
				return text;

			//text must not be empty - make up one
			ObjectList segmentArray = (ObjectList) parsedPattern.get(0);
			char[] buffer = new char[groupSizes.get(0)];
			int bufferPos = 0;

			String format;
			for (int i = 0; i < segmentArray.size(); ++i)
			{
				format = ((MaskSegment) segmentArray.get(i)).text;
				if (((MaskSegment) segmentArray.get(i)).kind > 0)
					for (int k = 0; k < format.length(); k++, bufferPos++)
						buffer[bufferPos] = promptChar;
				else
					for (int k = 0; k < format.length(); k++, bufferPos++)
						buffer[bufferPos] = format.charAt(k);
			}

			return new String(buffer);
		}

		// The old cursor is kept apart because format writes its proposed cursor into a separate
		// IntRef; cursor itself is set once, at the end.
		int oldCursor = cursor.value;
		int displayLeft;
		int displayHit;
		int displayMiss;

		int bestCursor;
		result = text;
		bestCursor = oldCursor;
		displayLeft = -1;
		displayHit = -1;
		displayMiss = -1;

		// pick the best match
		for (int a = 0; a < 1; a++)
		{
			ObjectList segmentArray = (ObjectList) parsedPattern.get(a);
			if (segmentArray.size() < 1)
				continue;

			int length = groupSizes.get(a);
			IntRef temp2 = new IntRef(oldCursor);
			IntTriple bounds = new IntTriple();
			// Passes canPartial, which is always true here, the opposite of the empty-allowed
			// setting, and the caller's isValid.
			String format = MaskSegment.format(text, cursor.value, segmentArray, length, promptChar, temp2, bounds, canPartial, !canSelect, isValid);
			// text already matches the pattern: leave it untouched
			if (text.equals(format) && MaskSegment.matches(text, segmentArray, length, canPartial))
				return text;

			// keep the result with the highest scores
			if (displayLeft < bounds.x)
			{
				result = format;
				displayLeft = bounds.x;
				displayHit = bounds.y;
				displayMiss = bounds.z;
				bestCursor = temp2.value;
			}
			else if (displayLeft == bounds.x && displayHit < bounds.y)
			{
				result = format;
				displayHit = bounds.y;
				displayMiss = bounds.z;
				bestCursor = temp2.value;
			}
			else if (displayLeft == bounds.x && displayHit == bounds.y && displayMiss < bounds.z)
			{
				result = format;
				displayMiss = bounds.z;
				bestCursor = temp2.value;
			}
		}

		// If the first list is empty and nothing is scored, the text and the old cursor come back.
		cursor.value = bestCursor;
		return result;
	}

	@Override
	public int validateInput(String text)
	{
		// Returns 1 for empty text, 0 when the text is accepted or there is no pattern, and 16
		// otherwise.
		if (OZ.isNullOrEmptyText(text))
			return 1;

		// PATTERN..
		if (parsedPattern == null)
		{
			String patternText = getPatternText();
			if (patternText.length() > 0)
			{
				groupSizes = new IntList();
				parsedPattern = MaskSegment.parse(patternText, groupSizes);
			}
		}

		// PATTERN..
		if (parsedPattern == null || parsedPattern.count() < 1)
			return 0; // any!

		boolean canPartial = true;
		boolean canSelect = isEmptyAllowed();

		char promptChar = getPromptChar();

		// pick the best match
		int displayLeft = -1;
		int displayHit = -1;
		int displayMiss = -1;
		int bestSegment = -1;
		for (int a = 0; a < 1; a++)
		{
			ObjectList segmentArray = (ObjectList) parsedPattern.get(a);
			if (segmentArray.size() < 1)
				continue;

			int length = groupSizes.get(a);
			IntRef temp2 = new IntRef(-1);
			IntTriple bounds = new IntTriple();
			// Cursor -1 and isValid false are passed, because the call only checks whether the
			// text is already in final form.
			if (text.equals(MaskSegment.format(text, -1, segmentArray, length, promptChar, temp2, bounds, canPartial, !canSelect, false)) &&
				MaskSegment.matches(text, segmentArray, length, canPartial))
				return 0;

			// keep the segment with the highest scores
			if (displayLeft < bounds.x)
			{
				bestSegment = a;
				displayLeft = bounds.x;
				displayHit = bounds.y;
				displayMiss = bounds.z;
			}
			else if (displayLeft == bounds.x && displayHit < bounds.y)
			{
				bestSegment = a;
				displayHit = bounds.y;
				displayMiss = bounds.z;
			}
			else if (displayLeft == bounds.x && displayHit == bounds.y && displayMiss < bounds.z)
			{
				bestSegment = a;
				displayMiss = bounds.z;
			}
		}

		// Text that formatting would change is still accepted if it matches the first segment
		// list, provided some list was scored.
		if (bestSegment >= 0 && MaskSegment.matches(text, (ObjectList) parsedPattern.get(0), groupSizes.get(0), canPartial))
			return 0; // ok

		return 16;
	}

	public void setPatternText(String pattern)
	{
		props = props.withString(2229873, pattern);
		// Dropping the cache makes the next formatInput or validateInput parse the new pattern.
		parsedPattern = null;
		groupSizes = null;
	}

	public String getPatternText()
	{
		return props.getString(2229873);
	}

	public void setPromptChar(char promptChar)
	{
		// The char is stored as its int code and cast back in getPromptChar.
		props = props.withInt(2229872, promptChar);
	}

	public char getPromptChar()
	{
		return (char) props.getInt(2229872);
	}

	@Override
	public boolean setProperty(String name, String value)
	{
		// A prompt character of "0" is mapped to "95", the code for '_', the constructor default.
		// The name is compared by value, so any equal string matches.
		if ("FILTERPROMPTCHAR".equals(name) && value.equals("0"))
			return super.setProperty(name, "95");
		else if (super.setProperty(name, value))
			return true;
		else
			return false;
	}

	/**
	 * Each entry is an ObjectList of MaskSegment, and groupSizes holds the matching total lengths
	 * used to size template buffers; both stay null until parsed.
	 */
	private ObjectList parsedPattern; // [patternIndex][segmentIndex]
	private IntList groupSizes;
}
