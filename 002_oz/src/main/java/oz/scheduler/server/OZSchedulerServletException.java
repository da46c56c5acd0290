package oz.scheduler.server;

/**
 * Checked exception for scheduler startup and request failures that can carry an optional numeric
 * code, which defaults to 0, and a root cause; the cause is kept only by the constructors that
 * take one, so getRootCause returns null for the others.
 */
public class OZSchedulerServletException extends Exception {
    private Throwable rootCause;
    int errorCode = 0;

	public OZSchedulerServletException() {    //Default Constructor
	}

	public OZSchedulerServletException(String param) {	//Constructor
		super(param);
	}

	public OZSchedulerServletException(int errCode, String param) {	//Constructor
		super(param);
		
		this.errorCode = errCode;
	}

	public OZSchedulerServletException(String param, Throwable rootCause) {	//Constructor
		super(param, rootCause);
		this.rootCause = rootCause;
	}

	public OZSchedulerServletException(Throwable rootCause) {
		super(rootCause);
		this.rootCause = rootCause;
	}

	public Throwable getRootCause() {
		return rootCause;
	}
}
