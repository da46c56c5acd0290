package oz.framework.svgviewer;

import oz.cp.message.OzcmException;

/**
 * A failure of the HTML5/SVG viewer service: no scheduler registered or alive, a configuration
 * that cannot be read or saved, a shared directory that cannot be made.
 */
public class SVGViewerException extends OzcmException {

	public SVGViewerException(int errorCode, String message, Throwable originError) {
		super(errorCode, message, originError);
	}

	public SVGViewerException(int errorCode, String message) {
		super(errorCode, message);
	}

	public SVGViewerException(String message) {
		super(message);
	}

	public int getCode() {
		return getErrorCode();
	}
}
