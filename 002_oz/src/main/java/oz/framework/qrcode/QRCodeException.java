/*
 * Checked exception holding a message and an integer code, which is 0 unless given. toString masks
 * the message through ExceptionFactory.maskMessage, while getMessage returns it as stored.
 */
package oz.framework.qrcode;

import oz.framework.policy.ExceptionFactory;

public class QRCodeException  extends Exception{
	
	private String message = "";
	private int code = 0;

	public QRCodeException(String message){
		this.message = message;
	}
	
	public QRCodeException(int code, String message){
		this.message = message;
		this.code = code;
	}
	
	public int getCode(){
		return this.code;
	}
	
	public String toString(){
		return ExceptionFactory.maskMessage(this.message);
	}
	
	public String getMessage(){
		return this.message;
	}
	
}
