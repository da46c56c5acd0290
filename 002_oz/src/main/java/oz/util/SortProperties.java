package oz.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * Properties that keep their keys in the order they were read or first set, so a file saved
 * again keeps its layout and propertyNames() lists keys in file order. The file format is that
 * of java.util.Properties.
 */
public class SortProperties implements Cloneable
{
	private LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

	/** A copy with the same keys in the same order; changes to either do not reach the other. */
	@Override
	public synchronized Object clone() throws CloneNotSupportedException
	{
		SortProperties copy = (SortProperties) super.clone();
		copy.map = new LinkedHashMap<String, String>(map);
		return copy;
	}

	public synchronized String getProperty(String key)
	{
		return map.get(key);
	}

	public synchronized String getProperty(String key, String defaultValue)
	{
		String value = map.get(key);
		return value == null ? defaultValue : value;
	}

	/** A null value removes the key. */
	public synchronized Object setProperty(String key, String value)
	{
		if (value == null)
			return map.remove(key);
		return map.put(key, value);
	}

	public synchronized Object put(String key, String value)
	{
		return setProperty(key, value);
	}

	public synchronized String get(String key)
	{
		return map.get(key);
	}

	public synchronized Object remove(String key)
	{
		return map.remove(key);
	}

	public synchronized int size()
	{
		return map.size();
	}

	/** The keys, in order. */
	public synchronized Vector propertyNames()
	{
		return new Vector(map.keySet());
	}

	/** Reads a properties file (ISO 8859-1 with \\u escapes, as java.util.Properties). */
	public synchronized void load(InputStream in) throws IOException
	{
		reader().load(in);
	}

	public synchronized void load(InputStream in, String charsetName) throws IOException
	{
		reader().load(new InputStreamReader(in, charsetName));
	}

	public synchronized void load(Reader in) throws IOException
	{
		reader().load(in);
	}

	/** Writes every entry in order, after the header comment and the date. */
	public synchronized void save(OutputStream out, String header) throws IOException
	{
		Writer w = new OutputStreamWriter(out, "ISO-8859-1");
		if (header != null)
			w.write("#" + header + System.getProperty("line.separator"));
		w.write("#" + new Date().toString() + System.getProperty("line.separator"));
		for (String key : map.keySet())
		{
			// One entry at a time through Properties.store, for its escaping; its comment line is dropped.
			Properties one = new Properties();
			one.setProperty(key, map.get(key));
			StringWriter sw = new StringWriter();
			one.store(sw, null);
			BufferedReader lines = new BufferedReader(new StringReader(sw.toString()));
			for (String line = lines.readLine(); line != null; line = lines.readLine())
			{
				if (line.startsWith("#"))
					continue;
				w.write(escapeNonLatin(line) + System.getProperty("line.separator"));
			}
		}
		w.flush();
	}

	private static String escapeNonLatin(String line)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);
			if (c < 0x0020 || c > 0x007e)
				sb.append(String.format("\\u%04X", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/** A Properties whose load puts each entry here, in file order. */
	private Properties reader()
	{
		return new Properties()
		{
			public synchronized Object put(Object key, Object value)
			{
				return map.put((String) key, (String) value);
			}
		};
	}
}
