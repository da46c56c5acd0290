/*
 * Scheduler error carrying an optional numeric code and the exception it wraps; wrapping
 * constructors append the wrapped exception's message to their own.
 */
package oz.scheduler;

import java.io.Serializable;

public class SchedulerException extends Exception implements Serializable {
	/**
	 * Set to this object when nothing is wrapped, and a null wrapped exception fails in the
	 * constructor, so getOriginEx never returns null; errorCode is 0 unless given.
	 */
	private Exception originEx;
	private int errorCode;

	public SchedulerException(String message) {
		super(message);
		this.originEx = this;
	}
	
	public SchedulerException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
		this.originEx = this;
	}

	public SchedulerException(String message, Exception originEx) {
		super(message + "\n[Original Exception : " + originEx.getMessage() + "]");
		this.originEx = originEx;
	}

	public SchedulerException(int errorCode, String message, Exception originEx) {
		super(message + "\n[Original Exception : " + originEx.getMessage() + "]");
		this.errorCode = errorCode;
		this.originEx = originEx;
	}

	public Exception getOriginEx() { return originEx; }
	public int getErrorCode() { return errorCode; }
}
