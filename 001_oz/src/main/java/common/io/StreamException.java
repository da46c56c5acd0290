/*
 * Signals malformed stream data, such as a bad string length in CJDataInputStream.readString, and
 * carries messages and causes through BarcodeException.
 */
package common.io;

import app.core.BarcodeException;

public class StreamException extends BarcodeException {
	public StreamException(Throwable throwable) {
		super(throwable);
	}

	public StreamException(Throwable throwable, String s) {
		super(throwable, s);
	}

	public StreamException(String msg) {
		super(msg);
	}

	@Override
	public String GetErrorMessageSuper() {
		return super.GetErrorMessageSuper();
	}

}
