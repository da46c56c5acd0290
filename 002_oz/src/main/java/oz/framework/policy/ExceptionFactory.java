/*
 * Builds the framework's bind and CP exceptions, picking the no-log subclass when the cause
 * implements NoLoggable, and runs exception text through maskMessage for display. Every shorter
 * createBindException overload passes its values to the four-argument one, which fills in code
 * -1905, an empty source or a null cause as needed.
 */
package oz.framework.policy;

import com.ralreto.log4oz.NoLoggable;

import oz.dm.OZBindException;
import oz.dm.OZNoLogBindException;
import oz.framework.cp.OZCPException;
import oz.framework.cp.OZNoLogCPException;

public class ExceptionFactory {
	
	/**
	 * maskMessage switches on this field; modeBlank is not read there.
	 */
	public static int modePlain = 1;
	public static int modeBlank = 3;
	
	public ExceptionFactory(){}
	
	public static OZBindException createBindException(int code, String source, String message, Throwable cause){
		// A null cause, or any cause not marked NoLoggable, yields the ordinary logged exception
		// type.
		if(cause!=null && cause instanceof NoLoggable){
			return new OZNoLogBindException(code, source, message, cause);	
		}else{
			return new OZBindException(code, source, message, cause);
		}
	}
	
	public static OZBindException createBindException(int code, String source, String message){
		return createBindException(code, source, message, null);
	}
	
	public static OZBindException createBindException(String source, String message, Throwable cause){
		return createBindException(-1905, source, message, cause);
	}
	
	public static OZBindException createBindException(String source, String message){
		return createBindException(-1905, source, message, null);
	}
	
	public static OZBindException createBindException(String message){
		return createBindException(-1905, "", message, null);
	}
	
	public static OZCPException createCpException(int code, String message, Throwable cause){
		if(cause!=null && cause instanceof NoLoggable){
			// Only the code and the message reach the new exception; the cause only decides which
			// class is created.
			return new OZNoLogCPException(code, message);	
		}else{
			return new OZCPException(code, message);
		}
	}
	
	public static String maskMessage(String message){
		String result = "";
		
		// With modePlain left at 1, the default branch runs and the message comes back unchanged.
		// A value of 3 returns two spaces instead, and 2 also returns the message.
		switch (modePlain) {
		case 2:
			result  = message;
			break;
		case 3:
			result = "  ";
			break;
		default:
			result = message;
		}
		
		return result;
	}
	
}
