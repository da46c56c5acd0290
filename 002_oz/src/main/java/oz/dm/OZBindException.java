package oz.dm;

import java.util.Vector;

import oz.ImmediateError;
import oz.framework.cp.OZCPException;

/**
 * Keeps its own code and cause; the code defaults to -1905, which means "inherit from the cause".
 */
public class OZBindException extends OZCPException implements ImmediateError { 
	
	private int errorCode10 = -1905;
	private String occuredComponentName = null;
	private Throwable originError = null;

	public OZBindException(int errorCode, String occuredComponentName, String message, Throwable originError) {
		super( message);
		this.occuredComponentName = occuredComponentName;
		errorCode10 = errorCode;
		this.originError = originError;
	}
	
	public OZBindException(int errorCode, String occuredComponentName, String message) {
		this(errorCode, occuredComponentName, message, null);
	}

	public OZBindException(String occuredComponentName, String message, Throwable originError) {
		this(-1905, occuredComponentName, message, originError);
	}
	
	public OZBindException(String occuredComponentName, String  message) {
		this(-1905, occuredComponentName, message, null); 
	}
	
	
	public OZBindException(String  message) {
		this(-1905, "", message, null); 
	}
	 
	public Throwable getOriginError() { return this.originError;}
	public String getOccuredComponentName() { return this.occuredComponentName; }
	
	/**
	 * 예외처리 개체 안에 있는 예외처리 메세지들을 모두 merge 해서 반환한다.
	 */
	public String getMessages() {
		String result = "";
		String temp = "";

		Throwable error = this;
		while (error != null ) {
			temp = error.getClass().getName() 
				+ ": " + error.getMessage();
			result += temp + "\n";
			if (error instanceof ImmediateError) {
				error = ((ImmediateError)error).getOriginError();
			} else {	
				error = null;				// stop loop
			}
		}
		return result;
	}

	/**
	 * 예외처리 개체 안에 있는 예외처리 메세지들을 모두 String[] 에 넣어 반환한다.
	 */
	public String[] getMessageArray() {
		Vector v = new Vector();
		String temp = "";

		Throwable error = this;
		while (error != null ) {
			temp = error.getClass().getName() 
				+ ": " + error.getMessage();
			v.addElement(temp);

			if (error instanceof ImmediateError) {
				error = ((ImmediateError)error).getOriginError();
			} else {	
				error = null;				// stop loop
			}
		}
		String[] msgs = new String[v.size()];
		v.copyInto(msgs);
		return (msgs);
	}
	
	/**
	 * message 와 error code 를 merge 해서 반환한다.
	 * error code 가 10000 보다 크면 함께 반환하고, 아니면 message 만 반환한다.
	 */
	public String getMessageWithCode() {
		int errorCode = getErrorCode();
		String temp ="";
		// Only codes above 10000 are shown, so the default -1905 and small codes are hidden.
		if ( errorCode > 10000 ){
			temp = "[Error Code : " + errorCode + "] ";
		}
		temp += getMessage();
		return temp;
	}

	/**
	 * component 이름, error code 와 message 를 함께 merge 해서 반환한다.
	 * error code 가 10000 보다 크면 함께 반환하고, 아니면 빠진다.
	 */
	public String getAllInformation() {
		int errorCode = getErrorCode();
		String temp = "";
		if ( occuredComponentName != null ){
			temp = "<" + occuredComponentName + "> ";
		}
		if ( errorCode > 10000 ){
			temp += "[Error Code : " + errorCode + "] ";
		}
		temp += getMessage();
		return temp;
	}
	
	/**
	 * error code 가 기본값(-1905)이고 originError 가 ImmediateError 이면
	 * originError 의 error code 를 반환한다.
	 */
	public int getErrorCode(){
		if ((errorCode10 == -1905) 
		&& (getOriginError() != null)
		&& (getOriginError() instanceof ImmediateError)){
			return ((ImmediateError)getOriginError()).getErrorCode();
		}else{
			return errorCode10;
		}
	}
	
}
