package oz.main;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cookie handler the applet installs when the runtime has no java.net.CookieManager: keeps the
 * cookies given for a host ("name=value" from Set-Cookie headers, attributes after the first ';'
 * dropped) and sends them back to that host in one Cookie header.
 */
class FallbackCookieHandler extends CookieHandler
{
	private final Map<String, Map<String, String>> cookiesByHost = new HashMap<String, Map<String, String>>();

	@Override
	public synchronized Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException
	{
		Map<String, String> cookies = cookiesByHost.get(hostOf(uri));
		if (cookies == null || cookies.isEmpty())
		{
			return Collections.emptyMap();
		}
		StringBuilder header = new StringBuilder();
		for (Map.Entry<String, String> cookie : cookies.entrySet())
		{
			if (header.length() > 0)
			{
				header.append("; ");
			}
			header.append(cookie.getKey()).append('=').append(cookie.getValue());
		}
		Map<String, List<String>> result = new HashMap<String, List<String>>();
		List<String> values = new ArrayList<String>();
		values.add(header.toString());
		result.put("Cookie", values);
		return result;
	}

	@Override
	public synchronized void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException
	{
		for (Map.Entry<String, List<String>> header : responseHeaders.entrySet())
		{
			String name = header.getKey();
			if (name == null || !(name.equalsIgnoreCase("Set-Cookie") || name.equalsIgnoreCase("Set-Cookie2")))
			{
				continue;
			}
			for (String value : header.getValue())
			{
				String pair = value.indexOf(';') >= 0 ? value.substring(0, value.indexOf(';')) : value;
				int eq = pair.indexOf('=');
				if (eq <= 0)
				{
					continue;
				}
				String host = hostOf(uri);
				Map<String, String> cookies = cookiesByHost.get(host);
				if (cookies == null)
				{
					cookies = new LinkedHashMap<String, String>();
					cookiesByHost.put(host, cookies);
				}
				cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	private static String hostOf(URI uri)
	{
		String host = uri.getHost();
		return host == null ? "" : host.toLowerCase();
	}
}
