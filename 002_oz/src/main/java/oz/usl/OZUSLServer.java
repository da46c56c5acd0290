package oz.usl;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of server USL modules written against the javax servlet API: the server gives it the
 * HTTP request of the call (setHttpRequest) and the client's address before check is asked.
 * Modules for Servlet 5 containers implement IOZUSLServer with a setHttpRequest of their own.
 */
public abstract class OZUSLServer implements IOZUSLServer {

	private HttpServletRequest httpRequest;
	private String clientIP = "";

	public void setHttpRequest(HttpServletRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public HttpServletRequest getHttpRequest() {
		return httpRequest;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public String getClientIP() {
		return clientIP;
	}

	public abstract String check(String category, String item) throws Exception;
}
