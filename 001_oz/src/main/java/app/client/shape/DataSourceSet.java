/*
 * Holds a document's data sources by name, plus an ordered list of extra names, and reads and
 * writes them as a binary stream. Each source is either a ColumnSpec or a null placeholder that
 * keeps only the name. The stream constructor and writeTo mirror each other: a count, then per
 * source a boolean flag followed by either a serialized ColumnSpec or the bare name, then a count
 * and the names. groups and dataSets are not part of the stream.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;
import java.util.Iterator;

import app.core.ObjectList;
import app.core.StringMap;

public class DataSourceSet
{
	public StringMap groups;
	public StringMap dataSources;
	public ObjectList names;
	/** Data sets of the document by key (SortableDataSet), filled as they are created. */
	public StringMap dataSets = new StringMap();

	public DataSourceSet()
	{
		groups = new StringMap();
		dataSources = new StringMap();
		names = new ObjectList(String.class);
	}

	public DataSourceSet(final CJDataInputStream infile, final int version) throws IOException
	{
		this();
		final int count = infile.readInt();
		for (int x = 0; x < count; ++x) {
			final boolean isColGrp = infile.readBoolean();
			if (isColGrp) {
				final ColumnSpec colGrp = new ColumnSpec(infile, version);
				dataSources.put(colGrp.getName(), colGrp);
			}
			else {
				final String name = infile.readUTF2();
				// A false flag keeps the name with a null value, so writeTo writes it back as a
				// bare name.
				dataSources.put(name, null);
			}
		}
		final int ncount = infile.readInt();
		for (int xx = 0; xx < ncount; ++xx) {
			names.add(infile.readUTF2());
		}
	}

	public void writeTo(final CJDataOutputStream outfile, final int version) throws IOException
	{
		// The source count comes first so the reading constructor knows how many flag-and-entry
		// pairs follow.
		outfile.writeInt(dataSources.size());
		final Iterator it = dataSources.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			final ColumnSpec col = (ColumnSpec)dataSources.get(key);
			if (col != null) {
				outfile.writeBoolean(true);
				col.writeTo(outfile, version);
			}
			else {
				outfile.writeBoolean(false);
				outfile.writeUTF2(key);
			}
		}
		final int count = names.size();
		outfile.writeInt(count);
		for (int x = 0; x < count; ++x) {
			final String name = (String)names.get(x);
			outfile.writeUTF2(name);
		}
	}

	public void collectNames(final ObjectList out)
	{
		if (dataSources != null) {
			final Iterator it = dataSources.keySet().iterator();
			String key = null;
			while (it.hasNext()) {
				key = (String)it.next();
				final ColumnSpec col = (ColumnSpec)dataSources.get(key);
				// Only non-exportable column specs are collected; null placeholders are always
				// skipped.
				if (col != null && !col.isExportable()) {
					out.add(key);
				}
			}
		}
	}
}
