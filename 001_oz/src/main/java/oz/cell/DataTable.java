/*
 * Models a named table whose child sections share one ValueBuffers column set, and saves and
 * restores it. writeTo emits the name, protocol name, note, the buffers and a header per non-null
 * child, while writeChildren emits the children's ranges as a separate pass. readFrom reads the
 * header strings and buffers back. writeVersioned and readVersioned carry per-child edits and need
 * the children to already exist in the same order. setLocked and propagateListener push state down
 * to each non-null child.
 */
package oz.cell;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntList;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.BarcodeException;

public class DataTable {

	public String name;
	public StringMap rowCache = new StringMap();

	public String protocolName = ""; //$NON-NLS-1$
	public ValueBuffers dataSet;
	public String note = ""; //$NON-NLS-1$
	public IntList properties = new IntList();
	public boolean dirty;
	public int sortOrder;
	private boolean initialized;
	private int state;
	/**
	 * Empties the row cache and resets each non-null child.
	 */
	public void reset()
	{
		rowCache.clear();
		for (int i = 0; i < children.size(); i++)
		{
			Storable child = (Storable) children.elementAt(i);
			if (child != null)
				child.reset();
		}
	}

	public int getRowCount()
	{
		return -1;
	}

	public DataTable()
	{
		this(""); //$NON-NLS-1$
	}

	/**
	 * The position starts at -1, so getPosition reports -1 until setPosition is called.
	 */
	public DataTable(String tableName)
	{
		dataSet = new ValueBuffers();
		name = tableName;
		state = 0;
		initialized = false;
		locked = false;
		position = -1;
		sortOrder = 0;
		dirty = false;
		columnIndex = -1;
	}

	public void addChild(Section child)
	{
		children.add(child);
	}

	/**
	 * Adds a data set streamed into this table; it shares the table's column buffers.
	 */
	public void addDataSet(Section child)
	{
		child.setJournal(dataSet);
		child.setName(name);
		children.add(child);
	}

	public void setProtocolName(String name)
	{
		protocolName = name;
	}

	public String getName()
	{
		return name;
	}

	public Section getChild(int index)
	{
		// Negative indexes give null without reaching the list.
		if (index < 0)
			return null;
		return (Section) children.elementAt(index);
	}

	public ValueBuffers getBuffers()
	{
		return dataSet;
	}

	public void writeTo(CJDataOutputStream out) throws IOException
	{
		out.writeUTF2(name);
		out.writeUTF2(protocolName);
		out.writeUTF2(note);

		dataSet.writeValues(out);
		int length = children.size();
		int count = 0;

		// determine number of non-null items
		for (int i = 0; i < length; i++)
			if (children.elementAt(i) != null)
				count++;

		// Null children are neither counted nor written, so the count equals the number of headers
		// that follow.
		out.writeInt(count);
		// write nonempty items
		for (int i = 0; i < length; i++)
			if (children.elementAt(i) != null)
				((Section) children.elementAt(i)).writeHeader(out);
	}

	public void writeChildren(CJDataOutputStream out) throws IOException
	{
		int ncount = children.size();
		for (int i = 0; i < ncount; i++)
			if (children.elementAt(i) != null)
				((Section) children.elementAt(i)).writeRanges(out);
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public void setLocked(boolean b)
	{
		locked = b;
		// The lock flag is passed to each non-null child as its dirty flag.
		for (int i = 0; i < children.size(); i++)
		{
			Section stream = (Section) children.elementAt(i);
			if (stream != null)
				stream.setDirty(b);
		}
	}

	public void propagateListener(BarcodeException listener)
	{
		this.listener = listener;
		for (int i = 0; i < children.size(); i++)
		{
			Section stream = (Section) children.elementAt(i);
			if (stream != null)
				stream.setError(listener);
		}
	}

	public void setSortOrder(int order)
	{
		sortOrder = order;
	}
	public int getPosition()
	{
		return columnIndex;
	}

	protected ObjectList children = new ObjectList(Storable.class);
	protected boolean locked;
	protected int position;
	protected int columnIndex;
	protected BarcodeException listener;

	public void setPosition(int pos)
	{
		columnIndex = pos;
	}

	public void readFrom(CJDataInputStream in) throws IOException
	{
		this.name = in.readUTF2();
		this.protocolName = in.readUTF2();
		note = in.readUTF2();
		// An unknown protocol name throws BarcodeException here, before any buffer data is
		// consumed.
		int protocol = ValueBuffers.protocolIdOf(protocolName);
		dataSet.readValues(in,protocol);
		int length;
		if(protocolName.equals("ByteArraySet"))
		{
			length = 1;
		}
		else
		{
			length = 2;
		}
		int count = in.readInt();
	}

	public void writeVersioned(CJDataOutputStream out, int version) throws IOException
	{
		// Unlike writeTo, the count is the full size of the child list, not only the non-null
		// entries.
		int count = children.size();
		out.writeInt(count);
        for(int i = 0;i<count;i++)
        {
        	Section child = (Section) children.elementAt(i);
        	child.writeEdits(out,version);
        }
	}

	public void readVersioned(CJDataInputStream in, int version) throws IOException
	{
		// The count indexes children already held by this table, so they must have been added in
		// the order they were written, and there must be at least count of them.
		int count = in.readInt();
		
		for(int i = 0;i<count;i++)
		{
			Section child = (Section) children.elementAt(i);
			child.readEdits(in,version);
		}
	}
	public boolean hasDirtyChild()
	{
		// Stops at the first child with pending edits.
		int count = children.size();
		for(int i = 0;i<count;i++)
		{
			Section child = (Section) children.elementAt(i);
			if(child.hasPendingEdits())
				return true;
		}
		return false;
	}
}
