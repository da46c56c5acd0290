package oz.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map from names to values that keeps the order in which the names were first put;
 * keys() and elements() walk a copy taken at the call, in that order.
 */
public class OZMap
{
	private LinkedHashMap map = new LinkedHashMap();

	public synchronized Object put(String key, Object value)
	{
		return map.put(key, value);
	}

	public synchronized Object get(String key)
	{
		return map.get(key);
	}

	public synchronized boolean containsKey(String key)
	{
		return map.containsKey(key);
	}

	public synchronized Object remove(String key)
	{
		return map.remove(key);
	}

	public synchronized int size()
	{
		return map.size();
	}

	public synchronized void clear()
	{
		map.clear();
	}

	public synchronized Iterator keys()
	{
		return new ArrayList(map.keySet()).iterator();
	}

	public synchronized Iterator elements()
	{
		return new ArrayList(map.values()).iterator();
	}
}
