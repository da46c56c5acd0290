/*
 * Holds the text span of integer (mode 0) or fraction (mode 1) digits.
 */
package oz.util;

class FormatMark {
	public int mode;
	public int markEnd;
	public int markStart;

	final PatternNumberFormat owner;

	FormatMark(PatternNumberFormat format) {
		owner = format;

		mode = 0;
		markEnd = 0;
		markStart = 0;
	}
}
