/*
 * Checked exception that carries an integer error code and a message; toString renders them as one
 * bracketed "Code : ..., Error Message : ..." line. No super constructor receives the text, so it
 * is held only in msg.
 */
package oz.framework.policy;

public class PolicyException extends Exception {
	protected String msg = null;
	protected int errcode=0;

	public PolicyException(int errcode, String inputMessage) {
		this.errcode = errcode;
		this.msg = inputMessage;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[OZPolicyException   ");
		buffer.append("Code : ");
		buffer.append(errcode);
		buffer.append(", ");
		buffer.append("Error Message : ");
		// Calls getMessage instead of reading msg, so a subclass that overrides getMessage also
		// changes this text.
		buffer.append(getMessage());
		buffer.append(" ]");

		return buffer.toString();
	}

	public String getMessage() {
		return msg;
	}

	/**
	 * Nine public codes, numbered consecutively from 909100 through 909108.
	 */
	public static int errorCode1 = 909100;
	public static int errorCode2 = 909101;
	public static int errorCode3 = 909102;
	public static int errorCode4 = 909103;
	public static int errorCode5 = 909104;
	public static int errorCode6 = 909105;
	public static int errorCode7 = 909106;
	public static int errorCode8 = 909107;
	public static int errorCode9 = 909108;
}
