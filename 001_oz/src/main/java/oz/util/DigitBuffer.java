package oz.util;

/**
 * Scratch space for the digits of a number being formatted or parsed by PatternNumberFormat,
 * which keeps one per instance.
 */
class DigitBuffer {
	/** the digits, most significant first */
	char[] digits = new char[32];
	/** number of digits in use */
	int count = 0;
}
