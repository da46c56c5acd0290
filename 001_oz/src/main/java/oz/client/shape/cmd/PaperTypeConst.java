/*
 * Eighteen paper type names as string constants, each equal to its own identifier, with
 * UserDefined beside the fixed sizes. B4 and B4JIS are distinct values, as are B5JIS and
 * EnvelopeB5; values read from input must be compared with equals, not ==.
 */
package oz.client.shape.cmd;

public class PaperTypeConst {
	public static final String UserDefined = "UserDefined";
	public static final String A4 = "A4";
	public static final String A3 = "A3";
	public static final String B4 = "B4";
	public static final String B5JIS = "B5JIS";
	public static final String A5 = "A5";
	public static final String Letter = "Letter";
	public static final String Tabloid = "Tabloid";
	public static final String Legal = "Legal";
	public static final String Executive = "Executive";
	public static final String Envelope_10 = "Envelope_10";
	public static final String EnvelopeDL = "EnvelopeDL";
	public static final String EnvelopeC5 = "EnvelopeC5";
	public static final String EnvelopeB5 = "EnvelopeB5";
	public static final String EnvelopeMonarch = "EnvelopeMonarch";
	public static final String Column80 = "Column80";
	public static final String Column136 = "Column136";
	public static final String B4JIS = "B4JIS";
}
