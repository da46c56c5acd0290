/*
 * Numeric input filter that formatInput uses to rewrite typed text into a canonical number:
 * affixes with digits removed, optional digit grouping, a bounded fraction and a moved cursor.
 * validateInput checks finished text and reports 0, 1, 16, 256 or 512, and parseValue turns text
 * into a double through normalizeNumber. Digit, sign and limit settings live in props, while the
 * cleaned affixes are cached in fields that prepareAffixes fills on first use and setPrefix and
 * setSuffix invalidate. formatValue clamps a value to the limits and can then format it.
 */
package oz.client.shape.barcode;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.IntRef;
import app.core.OZ;
import app.client.shape.ShapeContext;
import app.client.shape.TextUtil;
import oz.util.TextBuffer;

public class NumberShape extends FilterShape
{
	public NumberShape(ShapeContext shapeContext)
	{
		super(shapeContext);

		setTypeCode(301);
		setGrouping(false);
		setNegativeAllowed(false);
		setMinDigits(0);
		setMaxDigits(0);
		setMaxValue(Double.NaN);
		// NaN means no bound; hasLimits, validateInput and formatValue test for NaN before
		// comparing.
		setMinValue(Double.NaN);
		setPrefix("");
		setSuffix("");
	}

	public NumberShape(ShapeContext shapeContext, CJDataInputStream scriptStream, int version, IntObjectMap libraryCache) throws IOException
	{
		super(shapeContext, scriptStream, version, libraryCache);
	}

	//*** Prefix/Suffix
	private void prepareAffixes()
	{
		// Runs only once after each prefix or suffix change. Each affix keeps only characters that
		// cannot belong to the number, so a suffix ' 2kg' becomes ' kg', and digits in an affix
		// are never mistaken for typed input.
		if (initialized)
			return;

		initialized = true;
		// Only the first character of the separator string is used, here and in the other methods.
		char decimalSeparator = TextUtil.getDecimalSeparator().charAt(0);
		String prefix = getPrefix();
		String suffix = getSuffix();
		int length, i;
		TextBuffer buffer = new TextBuffer();

		//*** Prefix
		length = prefix.length();
		// eliminate digits, the decimal separator and '-'
		for (i = 0; i < length; ++i)
		{
			char ch = prefix.charAt(i);
			if ((ch < '0' || ch > '9') && ch != decimalSeparator)
				if (ch != '-')
					buffer.appendChar(ch);
		}

		cleanPrefix = buffer.toString();
		// Reset so the same buffer can collect the suffix.
		buffer.reset();

		//*** Suffix
		length = suffix.length();
		// eliminate digits, the decimal separator and '-'
		for (i = 0; i < length; ++i)
		{
			char ch = suffix.charAt(i);
			if ((ch < '0' || ch > '9') && ch != decimalSeparator)
				if (ch != '-')
					buffer.appendChar(ch);
		}

		cleanSuffix = buffer.toString();
	}

	/**
	 * Cached affixes without digits, decimal separator or '-'; they are current only while
	 * initialized is true.
	 */
	private String cleanPrefix = "";
	private String cleanSuffix = "";
	private boolean initialized = false;

	@Override
	public String formatInput(String text, IntRef cursor, boolean isValid, String oldText, boolean hidePasswordChar)
	{
		// Empty input stays empty when that is allowed, and text made only of the affixes counts
		// as empty and is cleared.
		if (OZ.isNullOrEmptyText(text) && isEmptyAllowed())
			return text;

		if (text.equals(cleanPrefix + cleanSuffix) && isEmptyAllowed())
			return "";

		char groupSeparator = TextUtil.getListSeparator().charAt(0);
		char decimalSeparator = TextUtil.getDecimalSeparator().charAt(0);
		boolean grouping = isGrouping();
		// A sign is accepted only if negatives are enabled and the minimum is unset or below zero;
		// a minimum of 0 or more forbids '-' even when the flag is on.
		boolean negativeAllowed = OZ.isNaN(getMinValue()) || getMinValue() < 0 ? isNegativeAllowed() : false;
		int minDigits = getMinDigits();
		int maxDigits = getMaxDigits();

		// Clamp the digit counts so that 0 <= minDigits <= maxDigits; for example min 3 with max 2
		// becomes min 2 with max 2.
		if (minDigits < 0)
			minDigits = 0;

		if (maxDigits < 0)
			maxDigits = 0;

		if (minDigits >= maxDigits)
			minDigits = maxDigits;

		prepareAffixes();
		// lastPosition is the cursor measured within the rebuilt number, without the prefix; it
		// starts at the old cursor and shifts as characters are dropped or inserted.
		int cursorPosition = cursor.value;
		int lastPosition = cursorPosition;
		// Both stay -1 until a '-' or decimal separator is seen; delimiterPos is the separator's
		// index in the buffer, and minus is an index in the raw text.
		int minus = -1;
		int delimiterPos = -1;
		int length;
		TextBuffer buffer = new TextBuffer();

		//*** extract/data
		String integer = "";

		for (int i = 0; i < text.length(); ++i)
		{
			char ch = text.charAt(i);
			// A digit is dropped if it would be a leading zero or if the fraction already holds
			// maxDigits digits. With maxDigits 2, '1.234' keeps '1.23', and '007' becomes '7'.
			if (ch >= '0' && ch <= '9' && !(ch == '0' && buffer.getLength() == 0) && //numbers never start with leading 0s
				(delimiterPos < 0 || (buffer.getLength() - delimiterPos <= maxDigits)))
			{
				buffer.appendChar(ch);
			}
			else
			{
				// Only the first '-' is recorded, wherever it appears, and it is put in front
				// later.
				if (negativeAllowed && ch == '-' && minus < 0)
				{
					minus = i;
				}
				else if (ch == decimalSeparator && delimiterPos < 0 && maxDigits > 0)
				{
					if (buffer.getLength() <= 0)
					{
						buffer.appendChar('0');
						if (i <= cursorPosition)
							++lastPosition;
					}

					// continue skips the cursor step below because the separator stays in the
					// output.
					delimiterPos = buffer.getLength();
					integer = buffer.toString();
					buffer.appendChar(ch);
					continue;
				}

				// every other char before the cursor moves it back
				if (i < cursorPosition)
					--lastPosition;
			}
		}

		if (delimiterPos < 0)
			integer = buffer.toString();

		//*** separator char
		if (grouping && integer.length() > 0)
		{
			length = integer.length();
			while (length > 3)
			{
				integer = integer.substring(0, length - 3) + groupSeparator + integer.substring(length - 3);
				length -= 3;
				if (lastPosition >= length)
					++lastPosition;
			}
		}

		// With no separator typed and minDigits above 0, a fraction of that many zeros is added,
		// so 12 with minDigits 2 becomes 12.00.
		if (delimiterPos < 0) // recompose string
		{
			buffer.reset();
			if (integer.length() > 0)
			{
				buffer.append(integer);
				if (minDigits > 0)
				{
					buffer.appendChar(decimalSeparator);
					for (int i = 0; i < minDigits; ++i)
						buffer.appendChar('0');
				}
			}
		}
		else
		{
			if (maxDigits < 1)
			{
				buffer.reset();
				buffer.append(integer);
			}
			else
			{
				// integer already carries any group separators; the fraction is whatever follows
				// the separator, padded with zeros, so '3.' with minDigits 2 gives '3.00'.
				String fraction = delimiterPos >= buffer.getLength() ? "" : buffer.toString().substring(delimiterPos + 1);
				while (fraction.length() < minDigits)
					fraction += "0";

				//*** prepare display
				buffer.reset();
				buffer.append(integer);
				buffer.appendChar(decimalSeparator);
				buffer.append(fraction);
			}
		}

		// minus char
		if (buffer.getLength() > 0) // format last position
		{
			if (minus >= 0)
			{
				String temp = buffer.toString();
				buffer.reset();
				buffer.appendChar('-');
				buffer.append(temp);
				// minus indexes the raw text, prefix included, so the prefix length is added to
				// the cursor before comparing.
				if (cursorPosition + cleanPrefix.length() >= minus)
					++lastPosition;
			}
		}
		else
		{
			// No digits survived. A '0' is added back only when the text without affixes was '0'
			// or '00', which the leading-zero rule dropped, or when hidePasswordChar is set, as
			// formatValue does.
			lastPosition = 1;
			if (minus >= 0)
			{
				buffer.appendChar('-');
				++lastPosition;
			}

			String oldSuffix = OZ.replaceText(text, cleanPrefix, "");
			oldSuffix = OZ.replaceText(oldSuffix, cleanSuffix, "");
			if (oldSuffix.equals("0") || oldSuffix.equals("00") || hidePasswordChar)
				buffer.appendChar('0');

			// Pads to '0', the separator and minDigits zeros, which is minDigits + 2 characters;
			// when a '-' takes one of those places, one more zero is added.
			if (minDigits > 0 && buffer.getLength() > 0)
			{
				if (text.equals("-"))
					buffer.appendChar('0');

				buffer.appendChar(decimalSeparator);
				while (buffer.getLength() < minDigits + 2)
					buffer.appendChar('0');
				if (minus >= 0)
					buffer.appendChar('0');
			}
		}

		//*** assign last
		if (OZ.isNullOrEmptyText(text) && buffer.getLength() == 0)
		{
			if (!isEmptyAllowed())
			{
				buffer.appendChar('0');
				lastPosition = buffer.getLength();
			}
		}
		else if (!OZ.isNullOrEmptyText(text) && buffer.getLength() == 0)
		{
			cursor.value = oldText.length();
			return oldText;
		}

		String stringBufferText = "";
		if (buffer.getLength() > 0)
		{
			// If the wrapped result equals the input, the cursor is left as it was; otherwise it
			// is clamped to the number's length and moved past the prefix.
			stringBufferText = cleanPrefix + buffer.toString() + cleanSuffix;
			if (text.equals(stringBufferText)) // nothing changed
				return stringBufferText;

			if (lastPosition > buffer.getLength())
				lastPosition = buffer.getLength();

			cursor.value = cleanPrefix.length() + lastPosition;
		}

		return stringBufferText;
	}

	public double parseValue(String text)
	{
		if (OZ.isNullOrEmptyText(text) && isEmptyAllowed())
			return Double.NaN;

		// The normalized text always uses '.' as its separator, so the parse does not depend on
		// the locale. Any parse failure also yields NaN, so callers must check for NaN.
		String value = normalizeNumber(text);
		try
		{
			return OZ.parseDouble(value);
		}
		catch (Throwable x)
		{
			return Double.NaN;
		}
	}

	/**
	 * Same digit scan as formatInput, but without cursor tracking or grouping. The separator is
	 * taken even when maxDigits is 0, in which case the fraction is dropped, so '1.5' gives '1'.
	 * Any other character, such as affixes or group separators, is skipped. Text with no digits
	 * becomes '0', or '-0' when a sign was seen.
	 */
	private String normalizeNumber(String text)
	{
		char groupSeparator = TextUtil.getListSeparator().charAt(0);
		char decimalSeparator = TextUtil.getDecimalSeparator().charAt(0);
		boolean negativeAllowed = OZ.isNaN(getMinValue()) || getMinValue() < 0 ? isNegativeAllowed() : false;
		int minDigits = getMinDigits();
		int maxDigits = getMaxDigits();

		if (minDigits < 0)
			minDigits = 0;

		if (maxDigits < 0)
			maxDigits = 0;

		if (minDigits >= maxDigits)
			minDigits = maxDigits;

		int minus = -1;
		int delimiterPos = -1;
		TextBuffer buffer = new TextBuffer();

		//*** extract/data
		String integer = "";

		for (int i = 0; i < text.length(); ++i)
		{
			char ch = text.charAt(i);

			if (ch >= '0' && ch <= '9' && !(ch == '0' && buffer.getLength() == 0) && //numbers never start with leading 0s
				(delimiterPos < 0 || (buffer.getLength() - delimiterPos <= maxDigits)))
			{
				buffer.appendChar(ch);
			}
			else if (negativeAllowed && ch == '-' && minus < 0)
			{
				minus = i;
			}
			else if (ch == decimalSeparator && delimiterPos < 0)
			{
				if (buffer.getLength() <= 0)
					buffer.appendChar('0');

				delimiterPos = buffer.getLength();
				integer = buffer.toString();
				buffer.appendChar(ch);
			}
		}

		if (delimiterPos < 0)
			integer = buffer.toString();

		if (delimiterPos < 0)
		{
			// recompose string
			buffer.reset();
			if (integer.length() > 0)
			{
				buffer.append(integer);
				if (minDigits > 0)
				{
					buffer.appendChar('.');
					for (int i = 0; i < minDigits; ++i)
						buffer.appendChar('0');
				}
			}
		}
		else
		{
			if (maxDigits < 1)
			{
				buffer.reset();
				buffer.append(integer);
			}
			else
			{
				String fraction = delimiterPos >= buffer.getLength() ? "" : buffer.toString().substring(delimiterPos + 1);
				while (fraction.length() < minDigits)
					fraction += "0";

				//*** prepare display
				buffer.reset();
				buffer.append(integer);
				buffer.appendChar('.');
				buffer.append(fraction);
			}
		}

		// minus char
		if (buffer.getLength() > 0)
		{
			if (minus >= 0)
			{
				String temp = buffer.toString();
				buffer.reset();
				buffer.appendChar('-');
				buffer.append(temp);
			}
		}
		else
		{
			if (minus >= 0)
				buffer.appendChar('-');

			buffer.appendChar('0');

			if (minDigits > 0)
			{
				buffer.appendChar('.');
				while (buffer.getLength() < minDigits + 2)
					buffer.appendChar('0');
				if (minus >= 0)
					buffer.appendChar('0');
			}
		}

		return buffer.toString();
	}

	@Override
	public int validateInput(String text)
	{
		// Returns 1 for empty text, 16 for malformed text, 512 above maxValue, 256 below minValue
		// and 0 when accepted. The affixes must enclose the text and are removed before the
		// character checks.
		if (OZ.isNullOrEmptyText(text))
			return 1;

		prepareAffixes();

		if (cleanPrefix.length() > 0)
		{
			if (text.indexOf(cleanPrefix) == 0)
				text = text.substring(cleanPrefix.length());
			else
				return 16;
		}

		if (cleanSuffix.length() > 0)
		{
			if (text.length() >= cleanSuffix.length() && text.indexOf(cleanSuffix) == text.length() - cleanSuffix.length())
				text = text.substring(0, text.length() - cleanSuffix.length());
			else
				return 16;
		}

		char groupSeparator = TextUtil.getListSeparator().charAt(0);
		char decimalSeparator = TextUtil.getDecimalSeparator().charAt(0);
		boolean grouping = isGrouping();
		boolean negativeAllowed = OZ.isNaN(getMinValue()) || getMinValue() < 0 ? isNegativeAllowed() : false;
		int minDigits = getMinDigits();
		int maxDigits = getMaxDigits();

		if (minDigits < 0)
			minDigits = 0;

		if (maxDigits < 0)
			maxDigits = 0;

		if (minDigits >= maxDigits)
			minDigits = maxDigits;

		TextBuffer integerBuffer = new TextBuffer();
		TextBuffer fractionBuffer = new TextBuffer();
		boolean integer = true;

		// Sorts digits into the integer or fraction buffer. A '-' anywhere is accepted when
		// negatives are allowed, and group separators only before the decimal separator; any other
		// character gives 16.
		for (int i = 0; i < text.length(); ++i)
		{
			char ch = text.charAt(i);

			if (ch >= '0' && ch <= '9')
			{
				if (integer)
					integerBuffer.appendChar(ch);
				else
					fractionBuffer.appendChar(ch);
			}
			else if (ch == '-')
			{
				if (!negativeAllowed)
					return 16;
			}
			else if (ch == decimalSeparator)
			{
				if (maxDigits < 1)
					return 16;
				integer = false;
			}
			else if (ch == groupSeparator)
			{
				if (!grouping)
					return 16;
				if (integer == false)
					return 16;
				integerBuffer.appendChar(ch);
			}
			else
			{
				return 16;
			}
		}

		//decimals
		if (fractionBuffer.getLength() > maxDigits)
			return 16;

		if (fractionBuffer.getLength() < minDigits)
			return 16;

		//integers
		if (integerBuffer.getLength() < 1) // there must be at least 1 digit
			return 16;

		if (grouping)
		{
			//backwards checking integers
			int digit = 0;
			// Reading from the right, every fourth character must be the separator and no other
			// may be. With ',' as separator '1,234' passes, but '12,34' and an ungrouped '1234'
			// fail.
			for (int i = integerBuffer.getLength() - 1; i >= 0; --i, ++digit)
			{
				char _char = integerBuffer.charAt(i);
				if (digit % 4 == 3)
				{
					if (_char != groupSeparator)
						return 16;
				}
				else
				{
					if (_char == groupSeparator)
						return 16;
				}
			}
		}

		double maxValue = getMaxValue();
		double minValue = getMinValue();
		if (!Double.isNaN(maxValue) || !Double.isNaN(minValue))
		{
			// parseValue sees the text with the affixes already removed.
			double currentValue = parseValue(text);

			if (!Double.isNaN(maxValue) && currentValue > maxValue)
				return 512;

			if (!Double.isNaN(minValue) && currentValue < minValue)
				return 256;
		}

		return 0;
	}

	public void setGrouping(boolean grouping)
	{
		props = props.withBoolean(2229858, grouping);
	}

	public boolean isGrouping()
	{
		return props.getBoolean(2229858);
	}

	public void setNegativeAllowed(boolean allowed)
	{
		props = props.withBoolean(2229859, allowed);
	}

	public boolean isNegativeAllowed()
	{
		return props.getBoolean(2229859);
	}

	public void setMinDigits(int minDigits)
	{
		props = props.withInt(2229860, minDigits);
	}

	public int getMinDigits()
	{
		return props.getInt(2229860);
	}

	public void setMaxDigits(int maxDigits)
	{
		props = props.withInt(2229861, maxDigits);
	}

	public int getMaxDigits()
	{
		return props.getInt(2229861);
	}

	public void setMaxValue(double maxValue)
	{
		props = props.withDouble(2229862, maxValue);
	}

	public double getMaxValue()
	{
		return props.getDouble(2229862);
	}

	public void setMinValue(double minValue)
	{
		props = props.withDouble(2229863, minValue);
	}

	public double getMinValue()
	{
		return props.getDouble(2229863);
	}

	public void setPrefix(String prefix)
	{
		// Clearing initialized makes the next prepareAffixes rebuild the cleaned affixes;
		// setSuffix does the same.
		initialized = false;
		props = props.withString(2229864, prefix);
	}

	public String getPrefix()
	{
		return props.getString(2229864);
	}

	public void setSuffix(String suffix)
	{
		initialized = false;
		props = props.withString(2229865, suffix);
	}

	public String getSuffix()
	{
		return props.getString(2229865);
	}

	public boolean hasLimits()
	{
		return !OZ.isNaN(getMaxValue()) || !OZ.isNaN(getMinValue());
	}

	public String formatValue(String text)
	{
		return formatValue(text, false);
	}

	/**
	 * A value outside the limits is replaced by the limit it breaks, so 150 with a maximum of 100
	 * becomes the compact text of 100. An unparsable text gives NaN, which fails both comparisons
	 * and is kept. With alsoFormat the value goes through formatInput with cursor 0, an empty old
	 * text and hidePasswordChar true, which keeps a lone zero.
	 */
	public String formatValue(String text, boolean alsoFormat)
	{
		String value = text;

		if (!OZ.isNullOrEmptyText(text))
		{
			double value2 = parseValue(text);
			if (!OZ.isNaN(getMinValue()) && getMinValue() > value2)
				value = OZ.doubleToCompactString(getMinValue());
			else if (!OZ.isNaN(getMaxValue()) && getMaxValue() < value2)
				value = OZ.doubleToCompactString(getMaxValue());

			if (alsoFormat)
				value = formatInput(value, new IntRef(0), false, "", true);
		}

		return value;
	}
}
