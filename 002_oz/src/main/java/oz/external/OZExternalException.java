/*
 * A checked exception whose getMessage returns the raw message, while toString passes that message
 * through ExceptionFactory.maskMessage.
 */
package oz.external;

import oz.framework.policy.ExceptionFactory;

/**
 * OZServer에서 외부에 전달하는 Exception타입
 */

public class OZExternalException extends Exception {

  private String message = "";

  public OZExternalException(String s) {
    super(s);
    message = s;
  }
  @Override
  public String toString(){
    return ExceptionFactory.maskMessage(message);
  }

  @Override
  public String getMessage(){
    return message;
  }

}
