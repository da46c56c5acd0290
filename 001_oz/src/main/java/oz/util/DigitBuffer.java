package oz.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The decimal digits of a number being formatted or parsed by PatternNumberFormat. digits holds
 * the digit characters ('0'..'9') without leading integer zeros; pointPos is the index in digits
 * where the fraction starts (fraction zeros after the point are kept, trailing zeros are not).
 */
class DigitBuffer {
	char[] digits = new char[32];
	int count = 0;
	int pointPos = 0;

	/**
	 * Takes the digits of |number| rounded to maxFraction fraction digits: mode 1 rounds up
	 * (ceil_ patterns), -1 down (floor_ patterns), anything else half up.
	 */
	public void setValue(double number, int maxFraction, int mode) {
		count = 0;
		pointPos = 0;
		if (Double.isNaN(number) || Double.isInfinite(number)) {
			return;
		}
		RoundingMode rm = mode == 1 ? RoundingMode.UP : (mode == -1 ? RoundingMode.DOWN : RoundingMode.HALF_UP);
		BigDecimal value = new BigDecimal(Double.toString(Math.abs(number)));
		value = value.setScale(Math.max(0, maxFraction), rm);
		String plain = value.toPlainString();
		int dot = plain.indexOf('.');
		String intPart = dot < 0 ? plain : plain.substring(0, dot);
		String fracPart = dot < 0 ? "" : plain.substring(dot + 1);
		int start = 0;
		while (start < intPart.length() && intPart.charAt(start) == '0') {
			start++;
		}
		int end = fracPart.length();
		while (end > 0 && fracPart.charAt(end - 1) == '0') {
			end--;
		}
		for (int i = start; i < intPart.length(); i++) {
			appendDigit(intPart.charAt(i));
		}
		pointPos = count;
		if (end > 0) {
			for (int i = 0; i < end; i++) {
				appendDigit(fracPart.charAt(i));
			}
		}
	}

	/** Adds one digit character at the end. */
	public void appendDigit(int ch) {
		if (count == digits.length) {
			char[] grown = new char[digits.length * 2];
			System.arraycopy(digits, 0, grown, 0, count);
			digits = grown;
		}
		digits[count++] = (char) ch;
	}

	/** The value of the digits with the decimal point at pointPos. */
	public double toDouble() {
		if (count == 0) {
			return 0.0;
		}
		StringBuilder sb = new StringBuilder(count + 2);
		if (pointPos <= 0) {
			sb.append("0.");
			for (int i = pointPos; i < 0; i++) sb.append('0');
			sb.append(digits, 0, count);
		} else if (pointPos >= count) {
			sb.append(digits, 0, count);
			for (int i = count; i < pointPos; i++) sb.append('0');
		} else {
			sb.append(digits, 0, pointPos).append('.').append(digits, pointPos, count - pointPos);
		}
		return Double.parseDouble(sb.toString());
	}
}
