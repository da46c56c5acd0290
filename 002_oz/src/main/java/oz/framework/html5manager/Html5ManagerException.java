/*
 * Holds an error message, an optional numeric code and an optional wrapped exception. Both
 * getMessage and toString pass the stored message through ExceptionFactory.maskMessage, so callers
 * only ever see the masked text.
 */
package oz.framework.html5manager;

import oz.framework.policy.ExceptionFactory;

public class Html5ManagerException extends Exception {
	private String message = "";
	private Exception cause = null;
	private int code = 0;
	
	public Html5ManagerException(String msg) {
		message = msg;
	}
    
    /**
     * The code stays 0 when either of the other constructors is used.
     */
    public Html5ManagerException(int code, String msg) {
        message = msg;
        this.code = code;
    }   
    
	public Html5ManagerException(String msg, Exception oe) {
		super(msg+"\n[Original Exception : "+oe.getMessage()+"]");
		cause = oe;
	}

	public Exception getOriginalException(){
		return cause;
	}
    
    public int getCode() {
        return code;
    }
    
	@Override
    public String toString(){
		return ExceptionFactory.maskMessage(message);
	}
	
	@Override
	public String getMessage(){
		return ExceptionFactory.maskMessage(message);
	}
}
