package oz.webconsole;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;

/** Requests of only a method, a path, headers, parameters and a body, and responses that keep status and body, for the web console tests. */
public final class TestRequests {

	private TestRequests() {
	}

	public static OZHttpServletRequest request(Map<String, String> headers, Map<String, String> parameters, byte[] body) {
		return request("POST", null, headers, parameters, body);
	}

	public static OZHttpServletRequest request(final String method, final String path, Map<String, String> headers,
			Map<String, String> parameters, byte[] body) {
		final Map<String, String> h = headers == null ? Collections.<String, String>emptyMap() : headers;
		final Map<String, String> p = parameters == null ? Collections.<String, String>emptyMap() : parameters;
		final InputStream in = new ByteArrayInputStream(body == null ? new byte[0] : body);
		return (OZHttpServletRequest) Proxy.newProxyInstance(TestRequests.class.getClassLoader(),
				new Class<?>[] { OZHttpServletRequest.class }, (proxy, m, args) -> {
					switch (m.getName()) {
					case "getHeader":
						for (Map.Entry<String, String> e : h.entrySet()) {
							if (e.getKey().equalsIgnoreCase((String) args[0])) {
								return e.getValue();
							}
						}
						return null;
					case "getParameter":
						return p.get(args[0]);
					case "getParameterMap":
						return p;
					case "getInputStream":
						return in;
					case "getMethod":
						return method;
					case "getPathInfo":
						return path;
					case "getRemoteAddr":
					case "getServerName":
						return "127.0.0.1";
					case "getScheme":
						return "http";
					case "getServerPort":
						return 8080;
					case "getRequestURI":
						return path;
					default:
						return m.getReturnType() == int.class ? Integer.valueOf(0) : m.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}

	/** A response whose status goes to status[0] and whose body goes to out. */
	public static OZHttpServletResponse response(final int[] status, final StringWriter out) {
		return response(status, out, null);
	}

	/** The same, with the bytes of getOutputStream going to bytes. */
	public static OZHttpServletResponse response(final int[] status, final StringWriter out, final java.io.OutputStream bytes) {
		return (OZHttpServletResponse) Proxy.newProxyInstance(TestRequests.class.getClassLoader(),
				new Class<?>[] { OZHttpServletResponse.class }, (proxy, m, args) -> {
					switch (m.getName()) {
					case "setStatus":
					case "sendError":
						status[0] = (Integer) args[0];
						return null;
					case "getWriter":
						return new PrintWriter(out);
					case "getOutputStream":
						return bytes;
					default:
						return null;
					}
				});
	}
}
