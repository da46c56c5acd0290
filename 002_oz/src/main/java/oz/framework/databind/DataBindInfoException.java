/*
 * A checked exception carrying an integer error code and a message. getMessage returns the message
 * unchanged, while toString masks it through ExceptionFactory.maskMessage.
 */
package oz.framework.databind;

import oz.framework.policy.ExceptionFactory;

public class DataBindInfoException extends Exception {

  private String message = "";
  private int errorCode  = 0;


  public DataBindInfoException(int errorCode, String message) {
    this.message = message;
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
	return errorCode;
  }

  @Override
  public String toString(){
    return ExceptionFactory.maskMessage(message);
  }

  @Override
  public String getMessage() {
    return message;
  }
}
