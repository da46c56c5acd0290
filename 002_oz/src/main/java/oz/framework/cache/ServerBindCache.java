package oz.framework.cache;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpSession;

/**
 * Export results by their export parameters, least recently used first out. A result carries
 * the time it was made (ETag / Last-Modified of the answer), the repository item infos the
 * export read, and the images the answer keeps in the HTTP session, which a hit puts back into
 * the asking session.
 */
public class ServerBindCache {

	private static final class Entry {
		byte[] data;
		long time;
		Vector items;
		Hashtable sessionData;
	}

	private final int maxCount;
	private final long expireMillis;
	private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(16, 0.75f, true);

	ServerBindCache(int maxCount, long expireMillis) {
		this.maxCount = maxCount;
		this.expireMillis = expireMillis;
	}

	/** The same parameters give the same key whatever the table's order. */
	private static String keyOf(Hashtable params) {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Enumeration e = params.keys(); e.hasMoreElements();) {
			Object k = e.nextElement();
			sorted.put(String.valueOf(k), String.valueOf(params.get(k)));
		}
		return sorted.toString();
	}

	/**
	 * The cached result for these parameters, with its time in timeStamp[0]; null when there is
	 * none. When the client's copy (If-None-Match / If-Modified-Since) is that result, null with
	 * timeStamp[0] = -1: the answer is 304.
	 */
	public synchronized byte[] getData(Hashtable params, OZHttpServletRequest req, long[] timeStamp) {
		String key = keyOf(params);
		Entry e = entries.get(key);
		if (e == null)
			return null;
		if (expireMillis > 0 && System.currentTimeMillis() - e.time > expireMillis) {
			entries.remove(key);
			return null;
		}
		if (req != null) {
			String etag = req.getHeader("If-None-Match");
			if (etag != null && etag.equals("W/" + e.time + "-" + e.data.length)) {
				timeStamp[0] = -1;
				return null;
			}
			if (e.sessionData != null && !e.sessionData.isEmpty()) {
				OZHttpSession session = req.getSession();
				for (Iterator it = e.sessionData.entrySet().iterator(); it.hasNext();) {
					Map.Entry se = (Map.Entry) it.next();
					session.setAttribute((String) se.getKey(), se.getValue());
				}
			}
		}
		timeStamp[0] = e.time;
		return e.data;
	}

	/**
	 * Keeps a result; timeStamp[0] becomes its time. items are the item infos the export's
	 * repository requests recorded; sessionData the images kept in the session, or null.
	 */
	public synchronized void putData(Hashtable params, Vector items, byte[] data, long[] timeStamp, Hashtable sessionData) {
		if (data == null) {
			timeStamp[0] = -1;
			return;
		}
		Entry e = new Entry();
		e.data = data;
		e.time = (System.currentTimeMillis() / 1000) * 1000;
		e.items = items;
		e.sessionData = sessionData;
		entries.put(keyOf(params), e);
		while (maxCount > 0 && entries.size() > maxCount) {
			Iterator<String> it = entries.keySet().iterator();
			it.next();
			it.remove();
		}
		timeStamp[0] = e.time;
	}

	public synchronized void clear() {
		entries.clear();
	}
}
