package oz.scheduler.group;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * Task groups in the order they were added (a directory before its children).
 */
public class DirectoryEntryList
{
	private List<DirectoryEntry> entries = new ArrayList<DirectoryEntry>();

	public void add(DirectoryEntry entry)
	{
		entries.add(entry);
	}

	public int size()
	{
		return entries.size();
	}

	public DirectoryEntry[] getEntries()
	{
		return entries.toArray(new DirectoryEntry[entries.size()]);
	}

	/**
	 * Format is the entry count followed by each entry.
	 */
	public void read(OZDataInputStream in) throws IOException
	{
		entries = new ArrayList<DirectoryEntry>();
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			DirectoryEntry entry = new DirectoryEntry();
			entry.read(in);
			entries.add(entry);
		}
	}

	public void write(OZDataOutputStream out) throws IOException
	{
		out.writeInt(entries.size());
		for (int i = 0; i < entries.size(); i++)
			entries.get(i).write(out);
	}
}
