package oz.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * Name/value pairs kept in the order they were first put (the server side of the client's
 * game.client.util.CJOZAttributeList, with the same wire layout: a count, then name and value
 * strings). An existing name keeps its place when put again; a missing name reads as "".
 * A list may carry a namespace: split() cuts "ns.key" names into one list per ns.
 */
public class OZAttributeList
{
	private ArrayList<String> names = new ArrayList<String>();
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	private String namespace = "";

	public OZAttributeList()
	{
	}

	public OZAttributeList(String namespace)
	{
		this.namespace = namespace == null ? "" : namespace;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public void put(String name, String value)
	{
		if (!values.containsKey(name))
			names.add(name);
		values.put(name, value);
	}

	public String get(String name)
	{
		String value = values.get(name);
		return value == null ? "" : value;
	}

	public String getValue(String name)
	{
		return get(name);
	}

	public void remove(String name)
	{
		if (values.containsKey(name))
		{
			values.remove(name);
			names.remove(name);
		}
	}

	public void clear()
	{
		names.clear();
		values.clear();
	}

	public int getLength()
	{
		return names.size();
	}

	public int length()
	{
		return names.size();
	}

	public int count()
	{
		return names.size();
	}

	public String getName(int position)
	{
		if (position < 0 || position >= names.size())
			throw new IndexOutOfBoundsException("out of index bound. public function getName");
		return names.get(position);
	}

	public String getKey(int position)
	{
		return getName(position);
	}

	public String getValue(int position)
	{
		return values.get(getName(position));
	}

	/**
	 * One list per namespace, in the order each namespace first appears: "a.ip" and "a.port"
	 * go into the list of namespace "a" as "ip" and "port". Names without a dot are left out.
	 */
	public OZAttributeList[] split()
	{
		LinkedHashMap<String, OZAttributeList> lists = new LinkedHashMap<String, OZAttributeList>();
		for (int i = 0; i < names.size(); i++)
		{
			String name = names.get(i);
			int dot = name.indexOf('.');
			if (dot < 0)
				continue;
			String ns = name.substring(0, dot);
			OZAttributeList list = lists.get(ns);
			if (list == null)
			{
				list = new OZAttributeList(ns);
				lists.put(ns, list);
			}
			list.put(name.substring(dot + 1), values.get(name));
		}
		return lists.values().toArray(new OZAttributeList[lists.size()]);
	}

	/** Replaces the contents with what the stream holds. */
	public void read(OZDataInputStream in) throws IOException
	{
		clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			String name = in.readString();
			String value = in.readString();
			put(name, value);
		}
	}

	public void write(OZDataOutputStream out) throws IOException
	{
		out.writeInt(names.size());
		for (int i = 0; i < names.size(); i++)
		{
			String name = names.get(i);
			out.writeString(name);
			out.writeString(values.get(name));
		}
	}
}
