/*
 * Exception for OData failures that keeps the code it was built with and an optional cause. It can
 * also walk a chain of ImmediateError causes to build a combined message.
 */
package oz.framework.odata;

import oz.ImmediateError;
import oz.framework.cp.OZCPException;

/**
 * -1905 marks an error code that was never set by a constructor.
 */
public class OZODataException extends OZCPException {
    private Throwable originError;
    private int errorCode12 = -1905;

    public OZODataException(int errorCode, String message) {
        super(errorCode, message);
        this.errorCode12 = errorCode;
    }

    public OZODataException(int errorCode, String message, Throwable e) {
        super(errorCode, message);
        this.errorCode12 = errorCode;
        this.originError = e;
    }
    
    /**
     * Adds a "class: message" line for this exception, then follows getOriginError only while the
     * current throwable is an ImmediateError. The loop stops at the first throwable of any other
     * type.
     */
    public String getMessages() {
      String msg = "";
      Throwable t = this;
      
      while(t != null) {
        msg += t.getClass().getName() + ": " + t.getMessage() + '\n';
        if(t instanceof ImmediateError) {
          ImmediateError ie = (ImmediateError)t;
          t = ie.getOriginError();
        } else {
          t = null;
        }
      }
      
      return msg;
    }
    
    public Throwable getOriginError(){
        return originError;
    }
    
    /**
     * Both constructors overwrite the -1905 default, so the cause is consulted only when -1905
     * itself was passed in. In that case an ImmediateError cause supplies its own code; otherwise
     * -1905 is returned.
     */
    @Override
    public int getErrorCode() {
        if (errorCode12 != -1905) {
            return errorCode12;
        } else if (getOriginError() != null
            && getOriginError() instanceof ImmediateError) {
            return ((ImmediateError)getOriginError()).getErrorCode();
        } else {
            return errorCode12;
        }
    }
}
