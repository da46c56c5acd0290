/*
 * A fixed-size list of string slots, each starting as "", that can be joined with a
 * multi-character separator.
 */
package game.client.util;

import app.core.ObjectList;
import oz.util.StringSplitter;

public class DelimitedStringList {

	protected ObjectList items = new ObjectList(String.class);

	public DelimitedStringList(int subtotal)
	{
		items.setSize(subtotal);
		for(int i = 0; i < subtotal; i++)
			items.set(i, "");
	}

	public String getItem(int ptnum)
	{
		return (String)items.get(ptnum);
	}

	public void setItem(String foldername, int ptnum)
	{
		items.set(ptnum, foldername);
	}

	public int size()
	{
		return items.size();
	}

	@Override
	public String toString()
	{
		return items.toString();
	}

	/**
	 * The separator also follows the last item when any exist: "a","b" become a, separator, b,
	 * separator.
	 */
	public String join() {
		String folders2 = StringSplitter.join("#%$oz*&^", items);
		if(items.size() > 0)
			folders2 += "#%$oz*&^";
		return folders2;
	}
	
}
