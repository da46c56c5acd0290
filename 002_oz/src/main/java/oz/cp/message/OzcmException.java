/*
 * Checked exception that keeps its own error code, message and cause rather than Throwable's.
 * Final getters and setError overloads can overwrite all three after construction. The formatting
 * methods build on these fields: getMessages joins getMessageArray's entries with newlines,
 * getAllInformation prefixes a positive code, and toString always shows both code and message.
 */
package oz.cp.message;

import java.util.Vector;

public class OzcmException extends Exception { 

	private int errorCode = 0;
	private String message = null;
	private Throwable originError = null;

	public OzcmException(int errorCode, String message, Throwable originError) {
		this.errorCode = errorCode;
		this.message = message;
		this.originError = originError;
	}

	public OzcmException(int errorCode, String message) {
		this(errorCode, message, null);
	}
	public OzcmException(String  message,int errorCode) {
		this(errorCode, message, null);
	}

	/**
	 * -1905 is the code used when none is given, here and in the message-only setError overloads;
	 * the message-only constructor uses 0 instead.
	 */
	public OzcmException() {
		this(-1905, "", null);
	}

	public OzcmException(String  message) {
		this(0, message, null); 
	}

	// ////////////////////////////////////////////////////////////////////////////
	// 메소드
	// ////////////////////////////////////////////////////////////////////////////

	final public String getMessage() { return message;}
	final public int getErrorCode() {return errorCode;}
	final public Throwable getOriginError() { return originError;}

	/**
	 * 예외처리 메세지들을 모두 merge 해서 반환한다.
	 */
	public String getAllMessages() {
		return getMessages();
	}
	
	/**
	 * 예외처리 개체 안에 있는 예외처리 메세지들을 줄 단위로 merge 해서 반환한다.
	 */
	public String getMessages() {
		String msgArray = "";
		String[] msgs = getMessageArray();
		for (int i = 0; i < msgs.length; i++) {
			msgArray += msgs[i] + "\n";
		}
		return msgArray;
	}

	/**
	 * 예외처리 개체 안에 있는 예외처리 메세지들을 모두 String[] 에 넣어 반환한다.
	 */
	public String[] getMessageArray() {
		// The array always holds exactly one element, this exception's own message, so getMessages
		// yields that message plus a newline (a null message gives "null\n").
		Vector v = new Vector();
		v.addElement(getMessage());

		String[] msgs = new String[v.size()];
		v.copyInto(msgs);
		return (msgs);
	}

	/**
	 * error code 와 message 를 함께 merge 해서 반환한다.
	 * error code 가 0 보다 크면 함께 반환하고, 아니면 message 만 반환한다.
	 */
	public String getAllInformation() {
		String temp = null;
		// Only codes above zero are shown: code 150 with message "x" gives "[Error Code : 150] x",
		// while the default -1905 or 0 gives just "x".
		if (errorCode > 0)
			temp = "[Error Code : " + errorCode + "] " + message;
		else
			temp = message;
		return temp;
	}

	final public int getResultCode() {
		return getErrorCode();
	}

	final public String getErrorMessage() {
		return message;
	}

	/**
	 * Replaces all three fields together; the shorter overloads pass a null cause, and the ones
	 * without a code use -1905.
	 */
	final public void setError(int errorCode, String message, Throwable originError) {
		this.errorCode = errorCode;
		this.message = message;
		this.originError = originError;
	}

	final public void setError(int errorCode, String message) {
		setError(errorCode, message, null);
	}

	final public void setError(String message, Throwable originError) {
		setError(-1905, message, originError);
	}

	final public void setError(String message) {
		setError(-1905, message, null);
	}

	final public String toString() {
		StringBuffer sb = new StringBuffer("<OZCM EXCEPTION>");
		sb.append("[ErrorCode:");
		sb.append(errorCode);
		sb.append("]");
		sb.append("[ErrorMsg:");
		sb.append(message);
		sb.append("]");
		return sb.toString();
	}

}
