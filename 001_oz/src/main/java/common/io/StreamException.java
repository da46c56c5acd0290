package common.io;

import base.exception.RenderException;

public class StreamException extends RenderException {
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
