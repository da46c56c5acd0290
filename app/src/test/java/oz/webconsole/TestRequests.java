package oz.webconsole;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import oz.server.servlet.OZHttpServletRequest;

/** A request of only headers, parameters and a body, for the web console tests. */
public final class TestRequests {

	private TestRequests() {
	}

	public static OZHttpServletRequest request(Map<String, String> headers, Map<String, String> parameters, byte[] body) {
		final Map<String, String> h = headers == null ? Collections.<String, String>emptyMap() : headers;
		final Map<String, String> p = parameters == null ? Collections.<String, String>emptyMap() : parameters;
		final InputStream in = new ByteArrayInputStream(body == null ? new byte[0] : body);
		return (OZHttpServletRequest) Proxy.newProxyInstance(TestRequests.class.getClassLoader(),
				new Class<?>[] { OZHttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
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
						return "POST";
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}
}
