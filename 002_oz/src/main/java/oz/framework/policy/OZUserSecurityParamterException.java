/*
 * Checked exception whose toString runs the text through ExceptionFactory.maskMessage, while
 * getMessage returns the stored text unmasked.
 */
package oz.framework.policy;

public class OZUserSecurityParamterException extends Exception {
	private String message = "";
	
	
	public OZUserSecurityParamterException(String inputMessage) {
		super(inputMessage);
		message = inputMessage;
	}

	public String toString(){
		return ExceptionFactory.maskMessage(message);
	}

	public String getMessage() {
		return message;
	}

}
