/*
 * Formats doubles to text and parses text back under a DecimalFormat-style pattern with up to
 * three ';'-separated sub-patterns for positive, negative and zero values. parsePattern resets all
 * state, consumes leading options, then scans each sub-pattern into affixes, digit counts and a
 * percent or per-mille multiplier kept per sign. The format methods copy the settings for the
 * value's sign into shared working fields, load the DigitBuffer and let appendDigits write the
 * digits between the affixes. Formatting and parsing both write instance fields and the digit
 * buffer, so calls on one instance overwrite each other's state.
 */
package oz.util;

import app.core.BarcodeException;
import app.core.MutableBoolean;
import app.core.OZ;
import app.client.shape.TextUtil;

/**
 * Formats and parses numbers using DecimalFormat-like patterns.
 */
public class PatternNumberFormat {
	public PatternNumberFormat() {
		applyPattern("#,##0.###;-#,##0.###");

	}

	public PatternNumberFormat(String sPattern) {
		applyPattern(sPattern);
	}

	/**
	 * Puts every setting back to its default before a pattern is parsed, so nothing from an
	 * earlier pattern survives; it also replaces digitBuffer with a new instance.
	 */
	void resetState() {
		alwaysShowDecimal = false;
		useGrouping = true;
		groupingSize = 3;
		maxFractionDigits = 3;
		minFractionDigits = 0;
		maxIntegerDigits = 40;
		minIntegerDigits = 1;
		multiplier = 1;

		posMaxFraction = maxFractionDigits;
		posMinFraction = minFractionDigits;
		posMaxInteger = maxIntegerDigits;
		posMinInteger = minIntegerDigits;
		posMultiplier = multiplier;

		negMaxFraction = maxFractionDigits;
		negMinFraction = minFractionDigits;
		negMaxInteger = maxIntegerDigits;
		negMinInteger = minIntegerDigits;
		negMultiplier = multiplier;

		zeroMaxFraction = maxFractionDigits;
		zeroMinFraction = minFractionDigits;
		zeroMaxInteger = maxIntegerDigits;
		zeroMinInteger = minIntegerDigits;
		zeroMultiplier = multiplier;

		lenientFlag = false;
		padCount = 0;
		parsedGrouping = false;

		infinitySymbol = "\u221e";
		nanSymbol = "NaN";

		negativePrefix = "-";
		negativeSuffix = "";
		positivePrefix = "";
		positiveSuffix = "";
		zeroPrefix = "";
		zeroSuffix = "";

		posExponent = 0;
		negExponent = 0;
		digitBuffer = new DigitBuffer();

		roundingMode = 0;

		groupingSeparator = "";
		decimalSeparator = "";
		posAffixesDefault = true;
		negAffixesDefault = true;
		zeroAffixesDefault = true;
		sawDecimalSeparator = false;
	}

	/**
	 * apply number pattern
	 * 
	 * @param sNumberPattern
	 * @return true if the pattern was accepted
	 */
	public boolean applyPattern(String sNumberPattern) {
		// Mode 0 keeps all sub-patterns and adds '-' to the negative prefix only when no negative
		// sub-pattern is given. On false, state has already been reset and partly rewritten.
		return parsePattern(sNumberPattern, 0);
	}

	/**
	 * format signed integer value(int)
	 * 
	 * @param value
	 * @return formatted text
	 */
	public String formatInt(int value) {
		return formatDouble((double) value);
	}

	/**
	 * format given double number
	 * 
	 * @param number
	 * @return formatted text
	 */
	public String formatDouble(double number) {
		TextBuffer buffer = new TextBuffer();
		FormatMark mark = new FormatMark(this);
		mark.markEnd = 0;
		mark.markStart = 0;
		if (Double.isNaN(number))
			buffer.append("NaN");
		else {
			// Magnitudes below 1E-09 become 0, so e.g. -5E-10 takes the zero sub-pattern and its
			// affixes.
			if (OZ.absDouble(number) < 1E-09)
				number = 0.0D;
			double baseNumber = number;
			boolean useDefaultFormat = false;
			// Each branch copies one sign's settings into the working fields that appendDigits
			// reads, so those fields always reflect the last call.
			if (baseNumber > 0.0D) {
				buffer.append(positivePrefix);
				maxFractionDigits = posMaxFraction;
				minFractionDigits = posMinFraction;
				maxIntegerDigits = posMaxInteger;
				minIntegerDigits = posMinInteger;
				multiplier = posMultiplier;
				useDefaultFormat = posAffixesDefault;
				if (posExponent > 0)
					number = OZ.roundToLong(number / Math.pow(1000.0D, posExponent));
			} else if (baseNumber == 0.0D) {
				buffer.append(zeroPrefix);
				maxFractionDigits = zeroMaxFraction;
				minFractionDigits = zeroMinFraction;
				maxIntegerDigits = zeroMaxInteger;
				minIntegerDigits = zeroMinInteger;
				multiplier = zeroMultiplier;
				useDefaultFormat = zeroAffixesDefault;
			} else {
				buffer.append(negativePrefix);
				maxFractionDigits = negMaxFraction;
				minFractionDigits = negMinFraction;
				maxIntegerDigits = negMaxInteger;
				minIntegerDigits = negMinInteger;
				multiplier = negMultiplier;
				useDefaultFormat = negAffixesDefault;
				number = -number;
				if (negExponent > 0)
					number = OZ.roundToLong(number / Math.pow(1000.0D, negExponent));
			}
			// Checked after negation, so negative infinity prints negativePrefix, the infinity
			// symbol and negativeSuffix.
			if (Double.isInfinite(number))
				buffer.append(infinitySymbol);
			else {
				if (multiplier != 1)
					number *= multiplier;
				digitBuffer.setValue(number, maxFractionDigits, roundingMode);
				// When this sign's affixes are marked default, no digits are written; e.g. the
				// pattern 'N/A' written in quotes formats every positive value as N/A.
				if (!useDefaultFormat)
					appendDigits(buffer, mark);
			}
			if (baseNumber > 0.0D)
				buffer.append(positiveSuffix);
			else if (baseNumber == 0.0D)
				buffer.append(zeroSuffix);
			else {
				trimNegativeZero(buffer);
				buffer.append(negativeSuffix);
			}
		}
		return buffer.toString();
	}

	/**
	 * format given number, inserting suffixString before the pattern suffix
	 * of positive and negative numbers
	 * 
	 * @param number
	 * @param suffixString
	 * @param mode
	 *            rounding mode
	 * @return formatted text
	 */
	public String formatWithSuffix(double number, String suffixString, int mode) {
		TextBuffer buffer = new TextBuffer();
		FormatMark mark = new FormatMark(this);
		mark.markEnd = 0;
		mark.markStart = 0;
		if (Double.isNaN(number))
			buffer.append("NaN");
		else {
			// Unlike formatDouble, tiny magnitudes are not snapped to zero, so 1E-12 takes the
			// positive branch.
			double baseNumber = number;
			boolean useDefaultFormat = false;
			if (baseNumber > 0.0D) {
				buffer.append(positivePrefix);
				maxFractionDigits = posMaxFraction;
				minFractionDigits = posMinFraction;
				maxIntegerDigits = posMaxInteger;
				minIntegerDigits = posMinInteger;
				multiplier = posMultiplier;
				useDefaultFormat = posAffixesDefault;
				if (posExponent > 0)
					number = OZ.roundToLong(number / Math.pow(1000.0D, posExponent));
			} else if (baseNumber == 0.0D) {
				buffer.append(zeroPrefix);
				maxFractionDigits = zeroMaxFraction;
				minFractionDigits = zeroMinFraction;
				maxIntegerDigits = zeroMaxInteger;
				minIntegerDigits = zeroMinInteger;
				multiplier = zeroMultiplier;
				useDefaultFormat = zeroAffixesDefault;
			} else {
				buffer.append(negativePrefix);
				maxFractionDigits = negMaxFraction;
				minFractionDigits = negMinFraction;
				maxIntegerDigits = negMaxInteger;
				minIntegerDigits = negMinInteger;
				multiplier = negMultiplier;
				useDefaultFormat = negAffixesDefault;
				number = -number;
				if (negExponent > 0)
					number = OZ.roundToLong(number / Math.pow(1000.0D, negExponent));
			}
			if (Double.isInfinite(number))
				buffer.append(infinitySymbol);
			else {
				if (multiplier != 1)
					number *= multiplier;
				digitBuffer.setValue(number, maxFractionDigits, mode);
				if (!useDefaultFormat)
					appendDigits(buffer, mark);
			}
			// suffixString goes before the pattern suffix for positive and negative values and is
			// left out for zero; with pattern '0%' and suffixString 'k', 0.25 gives '25k%' but 0
			// gives '0%'. suffixString must not be null.
			if (baseNumber > 0.0D) {
				if (suffixString.length() > 0)
					buffer.append(suffixString);
				buffer.append(positiveSuffix);
			} else if (baseNumber == 0.0D)
				buffer.append(zeroSuffix);
			else {
				trimNegativeZero(buffer);
				if (suffixString.length() > 0)
					buffer.append(suffixString);
				buffer.append(negativeSuffix);
			}
		}
		return buffer.toString();
	}

	/**
	 * Writes grouped integer digits and then any fraction from the working fields, so
	 * digitBuffer.setValue must run first; mark mode 0 records the integer span with its
	 * separators, mode 1 the fraction span.
	 */
	public void appendDigits(TextBuffer tb, FormatMark mark) {
		if (OZ.isNullOrEmptyText(groupingSeparator))
			groupingSeparator = TextUtil.getListSeparator();
		if (OZ.isNullOrEmptyText(decimalSeparator))
			decimalSeparator = TextUtil.getDecimalSeparator();
		int pointPos = digitBuffer.pointPos;
		if (mark.mode == 0)
			mark.markStart = tb.getLength();
		// The integer width is pointPos capped at maxIntegerDigits but at least minIntegerDigits;
		// with pointPos 2 and minIntegerDigits 4, 12 prints as 0012 without grouping, positions
		// above pointPos giving '0'.
		int nDigits = Math.max(minIntegerDigits, Math.min(pointPos, maxIntegerDigits));
		// digits are stored as characters already
		char dd = '0' - '0';
		for (int i = nDigits; i > 0; i--) {
			if (i <= pointPos && pointPos - i < digitBuffer.count)
				tb.appendChar((char) (digitBuffer.digits[pointPos - i] + dd));
			else
				tb.appendChar('0');
			if (useGrouping && groupingSize == 0)
				throw new BarcodeException("divide by zero !");
			// A separator follows each digit whose remaining count is a multiple of groupingSize,
			// never the last; seven digits with size 3 give 1,234,567.
			if (useGrouping && (i - 1) % groupingSize == 0 && i != 1)
				tb.append(groupingSeparator);
		}
		if (mark.mode == 0)
			mark.markEnd = tb.getLength();
		int becomeFrac = pointPos;
		int bufferCount = digitBuffer.count;
		// Fraction width is the stored digits after the point, capped at maxFractionDigits and
		// padded to minFractionDigits; with 3 stored and a minimum of 4, one '0' is appended.
		int nDigits2 = Math.max(minFractionDigits, Math.min(bufferCount - becomeFrac, maxFractionDigits));
		if (alwaysShowDecimal || nDigits2 > 0) {
			tb.append(decimalSeparator);
			if (mark.mode == 1)
				mark.markStart = tb.getLength();
			for (int i = 0; i < nDigits2; i++) {
				if (i >= bufferCount - becomeFrac)
					tb.appendChar('0');
				else
					tb.appendChar((char) (digitBuffer.digits[becomeFrac + i] + dd));
			}
			if (mark.mode == 1)
				mark.markEnd = tb.getLength();
		}
	}

	/**
	 * Negative sizes clamp to 0 and the partner bound moves so min never exceeds max: raising a
	 * min lifts its max, lowering a max pulls its min down. The same rule holds for every setter
	 * below.
	 */
	public void setPosMinInteger(int size) {
		posMinInteger = size > 0 ? size : 0;
		posMaxInteger = posMinInteger > posMaxInteger ? posMinInteger : posMaxInteger;
	}

	public void setPosMaxInteger(int size) {
		posMaxInteger = size > 0 ? size : 0;
		posMinInteger = posMinInteger > posMaxInteger ? posMaxInteger : posMinInteger;
	}

	public void setPosMinFraction(int size) {
		posMinFraction = size > 0 ? size : 0;
		posMaxFraction = posMinFraction > posMaxFraction ? posMinFraction : posMaxFraction;
	}

	public void setPosMaxFraction(int size) {
		posMaxFraction = size > 0 ? size : 0;
		posMinFraction = posMinFraction > posMaxFraction ? posMaxFraction : posMinFraction;
	}

	public void setNegMinInteger(int size) {
		negMinInteger = size > 0 ? size : 0;
		negMaxInteger = negMinInteger > negMaxInteger ? negMinInteger : negMaxInteger;
	}

	public void setNegMaxInteger(int size) {
		negMaxInteger = size > 0 ? size : 0;
		negMinInteger = negMinInteger > negMaxInteger ? negMaxInteger : negMinInteger;
	}

	public void setNegMinFraction(int size) {
		negMinFraction = size > 0 ? size : 0;
		negMaxFraction = negMinFraction > negMaxFraction ? negMinFraction : negMaxFraction;
	}

	public void setNegMaxFraction(int size) {
		negMaxFraction = size > 0 ? size : 0;
		negMinFraction = negMinFraction > negMaxFraction ? negMaxFraction : negMinFraction;
	}

	public void setZeroMinInteger(int size) {
		zeroMinInteger = size > 0 ? size : 0;
		zeroMaxInteger = zeroMinInteger > zeroMaxInteger ? zeroMinInteger : zeroMaxInteger;
	}

	public void setZeroMaxInteger(int size) {
		zeroMaxInteger = size > 0 ? size : 0;
		zeroMinInteger = zeroMinInteger > zeroMaxInteger ? zeroMaxInteger : zeroMinInteger;
	}

	public void setZeroMinFraction(int size) {
		zeroMinFraction = size > 0 ? size : 0;
		zeroMaxFraction = zeroMinFraction > zeroMaxFraction ? zeroMinFraction : zeroMaxFraction;
	}

	public void setZeroMaxFraction(int size) {
		zeroMaxFraction = size > 0 ? size : 0;
		zeroMinFraction = zeroMinFraction > zeroMaxFraction ? zeroMaxFraction : zeroMinFraction;
	}

	/**
	 * Reads the prefix, digits and the matching suffix from the start of text, sets ok and returns
	 * NaN on failure; text after the suffix is not examined.
	 */
	public double parseNumber(String text, MutableBoolean ok) {
		if (OZ.isNullOrEmptyText(groupingSeparator))
			groupingSeparator = TextUtil.getListSeparator();
		if (OZ.isNullOrEmptyText(decimalSeparator))
			decimalSeparator = TextUtil.getDecimalSeparator();
		int pos = 0;
		// nanSymbol is tried first and returns NaN with ok true, so callers must test ok, not
		// isNaN, to detect failure.
		if (OZ.startsWithAt(text, pos, nanSymbol)) {
			ok.value = true;
			return (0.0D / 0.0D);
		}
		boolean gotPos = OZ.startsWithAt(text, pos, positivePrefix);
		boolean gotNeg = OZ.startsWithAt(text, pos, negativePrefix);
		// When both prefixes match, the longer wins; e.g. with 'USD' and 'USD-', 'USD-5' is read
		// as negative. Equal lengths keep both and leave the choice to the suffix.
		if (gotPos && gotNeg) {
			if (positivePrefix.length() > negativePrefix.length())
				gotNeg = false;
			else if (positivePrefix.length() < negativePrefix.length())
				gotPos = false;
		}
		if (gotPos)
			pos += positivePrefix.length();
		else if (gotNeg)
			pos += negativePrefix.length();
		else {
			ok.value = false;
			return (0.0D / 0.0D);
		}
		double number = Double.NaN;
		if (OZ.startsWithAt(text, pos, infinitySymbol)) {
			pos += infinitySymbol.length();
			digitBuffer.pointPos = pos;
			number = Double.POSITIVE_INFINITY;
		} else {
			// backup marks a separator with no digit after it yet; if none follows, pos is rewound
			// there so the suffix is matched from it, e.g. '12,' stops at ','. backupPointPos is
			// the digit count at the decimal separator and becomes pointPos once a digit follows.
			digitBuffer.count = 0;
			digitBuffer.pointPos = -1;
			int backup = -1;
			int backupPointPos = -1;
			boolean lastIsZero = false;
			for (; pos < text.length(); pos++) {
				char ch = text.charAt(pos);
				if ('0' < ch && ch <= '9') {
					backup = -1;
					digitBuffer.pointPos = backupPointPos;
					digitBuffer.appendDigit(ch - '\060' + 48);
				} else if (ch == '0') {
					lastIsZero = true;
					if (digitBuffer.count != 0 || backupPointPos != -1) {
						backup = -1;
						digitBuffer.pointPos = backupPointPos;
						if (digitBuffer.count != 0 || backupPointPos != -1)
							digitBuffer.appendDigit(ch - '\060' + 48);
					}
				} else if (digitBuffer.pointPos >= 0)
					break;
				else if (ch == decimalSeparator.charAt(0)) {
					backup = pos;
					backupPointPos = digitBuffer.count;
					sawDecimalSeparator = true;
				} else if (ch == groupingSeparator.charAt(0) && useGrouping)
					backup = pos;
				else
					break;
			}
			if (backup != -1)
				pos = backup;
			// Without a digit after a decimal separator the point goes after all digits and
			// sawDecimalSeparator is cleared, so '5.' counts as having no fraction.
			if (digitBuffer.pointPos == -1) {
				digitBuffer.pointPos = digitBuffer.count;
				sawDecimalSeparator = false;
			}
			// No significant digits: text made only of zeros such as '000' is accepted, returning
			// before the suffix check, sign and multiplier; anything else fails.
			if (digitBuffer.count == 0) {
				if (lastIsZero == true && !sawDecimalSeparator) {
					ok.value = true;
					return digitBuffer.toDouble();
				}
				ok.value = false;
				return (0.0D / 0.0D);
			}
			number = digitBuffer.toDouble();
		}
		boolean gotPosSuffix = false;
		boolean gotNegSuffix = false;
		if (gotPos)
			gotPosSuffix = OZ.startsWithAt(text, pos, positiveSuffix);
		if (gotNeg)
			gotNegSuffix = OZ.startsWithAt(text, pos, negativeSuffix);
		if (gotPosSuffix || gotNegSuffix) {
			if (gotPosSuffix && gotNegSuffix) {
				if (positiveSuffix.length() > negativeSuffix.length())
					gotNegSuffix = false;
				else if (positiveSuffix.length() < negativeSuffix.length())
					gotPosSuffix = false;
				else {
					ok.value = false;
					return (0.0D / 0.0D);
				}
			}
		} else {
			ok.value = false;
			return (0.0D / 0.0D);
		}
		if ((gotPosSuffix && gotNegSuffix) || (gotPosSuffix == false && gotNegSuffix == false)) {
			ok.value = false;
			return (0.0D / 0.0D);
		} else if (gotPosSuffix) {
			if (posMultiplier != 1)
				number = number / posMultiplier;
		} else {
			if (negMultiplier != 1)
				number = number / negMultiplier;
			number = -number;
		}
		ok.value = true;
		return number;
	}

	/**
	 * True after a parseNumber that read a digit following a decimal separator; calls returning
	 * before the digit loop, such as for NaN, infinity or an unmatched prefix, keep the previous
	 * value.
	 */
	public boolean getSawDecimalSeparator() {
		return sawDecimalSeparator;
	}

	/**
	 * Drops a leading '-' when the whole text parses to zero through OZ.parseDoubleLenient; only a
	 * literal '-' in the first position is checked, so a prefix such as '(' is never trimmed.
	 */
	public void trimNegativeZero(TextBuffer tb) {
		if (tb.getLength() > 0 && tb.charAt(0) == '-') {
			String text = tb.toString();
			double v = OZ.parseDoubleLenient(text);
			if (v == 0.0D) {
				tb.reset();
				tb.append(text.substring(1));
			}
		}
	}

	public boolean parsePattern(String sTarget, int nMode) {
		// keep at most the first two sub-patterns
		if ((nMode & 0x800000) != 0) {
			// E.g. '0;-0;zero' is cut to '0;-0'.
			int sep = sTarget.indexOf(';');
			if (sep != -1) {
				sep = sTarget.indexOf(';', sep + 1);
				if (sep != -1)
					sTarget = sTarget.substring(0, sep);
			}
		}
		resetState();
		roundingMode = 0;
		groupingSeparator = "";
		decimalSeparator = "";
		// Options are consumed from the front in any order until none matches: ceil_ sets
		// roundingMode 1, floor_ -1, and thousand/ or decimal/ take the next character as the
		// separator and skip one more, as in 'ceil_decimal/,/0.00'; the pattern body still uses
		// ',' and '.'.
		do {
			if (sTarget.indexOf("ceil_") == 0) {
				roundingMode = 1;
				sTarget = sTarget.substring(5);
			} else if (sTarget.indexOf("floor_") == 0) {
				roundingMode = -1;
				sTarget = sTarget.substring(6);
			} else if (sTarget.indexOf("thousand/") == 0) {
				groupingSeparator = sTarget.substring(9, 10);
				sTarget = sTarget.substring(11);
			} else {
				if (sTarget.indexOf("decimal/") != 0)
					break;
				decimalSeparator = sTarget.substring(8, 9);
				sTarget = sTarget.substring(10);
			}
		} while (true);

		// process Pattern Text
		String pattern = sTarget;
		int pos = 0;
		boolean inQuote = false;
		boolean gotNegative = false;
		int firstPartEnd = 0;
		int secondPartEnd = 0;
		// sub-patterns in order: positive, negative, zero
		for (int part = 2; part >= 0 && pos < pattern.length(); part--) {
			int exponentLength = 0;
			StringBuffer prefix = new StringBuffer("");
			StringBuffer suffix = new StringBuffer("");
			int digitLeftCount = 0;
			int zeroDigitCount = 0;
			int digitRightCount = 0;
			int zeroRightCount = 0;
			int partMultiplier = 1;
			boolean gotGrouping = false;
			boolean hitDecimalPoint = false;
			int groupingCount = 0;
			char zeroChar = '0';
			char groupingChar = ',';
			char decimalChar = '.';
			char percentChar = '%';
			char perMillChar = '\u2030';
			char digitChar = '#';
			char patternSeparatorChar = ';';
			char percentIndicatorChar = '\uff05';
			boolean gotSeparator = false;
			for (; pos < pattern.length(); pos++) {
				char curChar = pattern.charAt(pos);
				// Quoted text is literal, even ';': before any digit it joins the prefix, after
				// one the suffix.
				if (inQuote) {
					if (curChar == '\'')
						inQuote = false;
					else if (digitLeftCount <= 0)
						prefix.append(OZ.mid(pattern, pos, 1));
					else
						suffix.append(OZ.mid(pattern, pos, 1));
				} else if (curChar == '\'') {
					inQuote = true;
				} else {
					if (curChar == patternSeparatorChar) {
						pos++;
						gotSeparator = true;
						break;
					}
					if (!hitDecimalPoint) {
						if (curChar == digitChar) {
							digitLeftCount++;
							// A '#' after any '0' rejects the pattern, so '#0' is accepted but
							// '0#' is not.
							if (zeroDigitCount > 0)
								return false;
							exponentLength = 0;
							// groupingCount counts digits since the last ',', so only the final
							// group sets the size: '#,##,###' gives 3.
							if (gotGrouping)
								groupingCount++;
						} else if (curChar == zeroChar) {
							zeroDigitCount++;
							digitLeftCount++;
							exponentLength = 0;
							if (gotGrouping)
								groupingCount++;
						} else if (curChar == groupingChar) {
							exponentLength = 0;
							gotGrouping = true;
							groupingCount = 0;
						} else if (curChar == decimalChar) {
							if (hitDecimalPoint)
								return false;
							hitDecimalPoint = true;
							exponentLength = 0;
						} else if (digitLeftCount > 0) {
							// first non-digit after the digits starts the suffix
							if (hitDecimalPoint)
								return false;
							// From here on hitDecimalPoint is true, so a '#' or '0' after the
							// suffix has begun still counts as a fraction digit.
							hitDecimalPoint = true;
							if (curChar != percentChar && curChar != percentIndicatorChar) {
								if (curChar == perMillChar) {
									suffix.append(perMillChar);
									partMultiplier = 1000;
								} else {
									suffix.append(OZ.mid(pattern, pos, 1));
								}
							} else {
								// Both the ASCII and fullwidth percent signs write '%' and set the
								// multiplier to 100, per-mille sets 1000; each one replaces the
								// multiplier, so the last sign wins.
								suffix.append("%");
								partMultiplier = 100;
							}
						} else {
							// Any other character before the first digit is a literal prefix
							// character, e.g. '$' in '$#,##0'; a '.' before the digits starts the
							// fraction instead.
							prefix.append(OZ.mid(pattern, pos, 1));
						}
					} else if (curChar == digitChar) {
						digitRightCount++;
					} else if (curChar == zeroChar) {
						zeroRightCount++;
						digitRightCount++;
					} else if (curChar != percentChar && curChar != percentIndicatorChar) {
						if (curChar == perMillChar) {
							suffix.append(perMillChar);
							partMultiplier = 1000;
						} else {
							suffix.append(OZ.mid(pattern, pos, 1));
						}
					} else {
						suffix.append("%");
						partMultiplier = 100;
					}
				}
			}
			// The positive sub-pattern's settings are copied to negative and zero as well, so
			// later sub-patterns override only what they declare.
			if (part == 2) {
				posExponent = exponentLength;
				negExponent = exponentLength;
				positivePrefix = prefix.toString();
				positiveSuffix = suffix.toString();
				negativePrefix = positivePrefix;
				negativeSuffix = positiveSuffix;
				zeroPrefix = positivePrefix;
				zeroSuffix = positiveSuffix;
				// Integer digits are never capped by the pattern: max is 127 and min is the count
				// of '0's before the point.
				setPosMaxInteger(127);
				setPosMinInteger(zeroDigitCount);
				setPosMaxFraction(digitRightCount);
				setPosMinFraction(zeroRightCount);
				posMultiplier = partMultiplier;
				setNegMaxInteger(127);
				setNegMinInteger(zeroDigitCount);
				setNegMaxFraction(digitRightCount);
				setNegMinFraction(zeroRightCount);
				negMultiplier = partMultiplier;
				setZeroMaxInteger(127);
				setZeroMinInteger(zeroDigitCount);
				setZeroMaxFraction(digitRightCount);
				setZeroMinFraction(zeroRightCount);
				zeroMultiplier = partMultiplier;
				firstPartEnd = pos;
				// Skipped only when the pattern opens with ';', leaving pos at 1: grouping then
				// stays on with size 3 and the affixes stay default. Grouping and group size are
				// taken from no other sub-pattern.
				if (gotSeparator && pos > 1 || !gotSeparator) {
					useGrouping = gotGrouping;
					alwaysShowDecimal = false;
					this.groupingSize = groupingCount;
					if (this.groupingSize < 1)
						this.groupingSize = 3;

					// Digits are printed only if the positive sub-pattern has an integer '#' or
					// '0'; '.00' alone prints just the affixes.
					if (digitLeftCount > 0) {
						posAffixesDefault = false;
						negAffixesDefault = false;
						zeroAffixesDefault = false;
					}
				}

				// pattern ends with a separator: empty negative sub-pattern
				if (pos >= pattern.length() && gotSeparator) {
					negativePrefix = "";
					negativeSuffix = "";
					this.setNegMinInteger(0);
					this.setNegMaxFraction(0);
					setNegMinFraction(0);
					negMultiplier = 0;
				}
			} else if (gotNegative) { // third sub-pattern: zero
				this.zeroPrefix = prefix.toString();
				this.zeroSuffix = suffix.toString();
				setZeroMaxInteger(127);
				setZeroMinInteger(zeroDigitCount);
				setZeroMaxFraction(digitRightCount);
				setZeroMinFraction(zeroRightCount);
				zeroMultiplier = partMultiplier;
				// The position checks tell whether this sub-pattern has any characters besides its
				// closing ';': an empty one keeps default affixes, otherwise digits print only if
				// it has an integer '#' or '0'.
				if (secondPartEnd + 1 < pos)
					zeroAffixesDefault = digitLeftCount <= 0;
				else if (!gotSeparator && secondPartEnd < pos)
					zeroAffixesDefault = digitLeftCount <= 0;
				else
					zeroAffixesDefault = true;
			} else { // second sub-pattern: negative
				negExponent = exponentLength;
				this.negativePrefix = prefix.toString();
				this.negativeSuffix = suffix.toString();
				setNegMaxInteger(127);
				setNegMinInteger(zeroDigitCount);
				setNegMaxFraction(digitRightCount);
				setNegMinFraction(zeroRightCount);
				negMultiplier = partMultiplier;
				gotNegative = true;
				secondPartEnd = pos;
				// Same test for the negative sub-pattern: with '#,##0;minus', -5 formats as
				// 'minus' with no digits.
				if (firstPartEnd + 1 < pos)
					negAffixesDefault = digitLeftCount <= 0;
				else if (!gotSeparator && firstPartEnd < pos)
					negAffixesDefault = digitLeftCount <= 0;
				else
					negAffixesDefault = true;
				// A negative sub-pattern ending in ';' with nothing after gives an empty zero
				// sub-pattern, so '0;-0;' formats 0 as an empty string.
				if (pos >= pattern.length() && gotSeparator) {
					zeroPrefix = "";
					zeroSuffix = "";
					setZeroMinInteger(0);
					setZeroMaxFraction(0);
					setZeroMinFraction(0);
					zeroMultiplier = 0;
					zeroAffixesDefault = true;
				}
			}
		}
		// With bit 4, '-' is put before the negative prefix when there is no negative sub-pattern
		// or its affixes equal the positive ones; without bit 4, only when there is none. So '0;0'
		// formats -5 as '-5' with bit 4 and as '5' without.
		if((nMode&4)!=0){
			if(gotNegative==false || (this.negativePrefix.equals(this.positivePrefix)&&negativeSuffix.equals(positiveSuffix))){
				negativeSuffix=positiveSuffix;
				negativePrefix="-"+this.negativePrefix;
			}
		}
		else{
			if(this.negativePrefix.equals(this.positivePrefix)&&negativeSuffix.equals(this.positiveSuffix)){
				negativeSuffix=positiveSuffix;
				if(!gotNegative)
					negativePrefix="-"+this.negativePrefix;
				
			}
		}
		return true;
	}

	private boolean alwaysShowDecimal;
	private boolean useGrouping;
	private int groupingSize;
	private int maxFractionDigits;
	private int minFractionDigits;
	private int maxIntegerDigits;
	private int minIntegerDigits;
	private int multiplier;
	private int posMaxFraction;
	private int posMinFraction;
	private int posMaxInteger;
	private int posMinInteger;
	private int posMultiplier;
	private int negMaxFraction;
	private int negMinFraction;
	private int negMaxInteger;
	private int negMinInteger;
	private int negMultiplier;
	private int zeroMaxFraction;
	private int zeroMinFraction;
	private int zeroMaxInteger;
	private int zeroMinInteger;
	private int zeroMultiplier;
	private boolean lenientFlag;
	private int padCount;
	private boolean parsedGrouping;
	private DigitBuffer digitBuffer;
	private String nanSymbol;
	private String infinitySymbol;
	private String negativePrefix;
	private String negativeSuffix;
	private String positivePrefix;
	private String positiveSuffix;
	private int posExponent;
	private int negExponent;
	/**
	 * 1 after a ceil_ option, -1 after floor_, 0 otherwise; passed to digitBuffer.setValue by
	 * formatDouble.
	 */
	private int roundingMode;
	private String zeroPrefix;
	private String zeroSuffix;
	private String groupingSeparator;
	private String decimalSeparator;
	private boolean posAffixesDefault;
	private boolean negAffixesDefault;
	private boolean zeroAffixesDefault;
	private boolean sawDecimalSeparator;
}
