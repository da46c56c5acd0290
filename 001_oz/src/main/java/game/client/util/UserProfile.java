/*
 * Holds one saved record's descriptive fields and a string property map, filled from a ViewerState
 * or from a binary stream and written back in the same order. The stream constructor and write
 * must agree on that order: title, author, two longs, summary, two doubles, level, a counted list
 * of key/value pairs, then one text field. labels, timestamps and counts are filled only by
 * setEntry and are not written.
 */
package game.client.util;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;
import java.util.Set;

import app.core.IntObjectMap;
import app.core.OZ;
import app.core.StringMap;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.viewer.report.ViewerState;

public class UserProfile
{
	public String title = "";;

	public String author = "";;

	public long createdTime;

	public long updatedTime;

	public String summary = "";

	public int level;

	public StringMap properties = new StringMap();

	public IntObjectMap labels = new IntObjectMap();

	public IntObjectMap timestamps = new IntObjectMap();

	public IntObjectMap counts = new IntObjectMap();

	public FormNode parsedValue;

	public double offsetX;
	public double offsetY;

	public UserProfile(ViewerState rm)
	{
		title = rm.userId;
		author = rm.userName;
		createdTime = rm.time;
		updatedTime = rm.saveTime;
		summary = rm.address;
		offsetX = rm.latitude;
		offsetY = rm.longitude;
		level = rm.milestone;

		Set<String> keys = rm.params.keySet();
		for (String k1 : keys)
		{
			String v1 = (String) rm.params.get(k1);
			properties.put(k1, v1);
		}
		parsedValue = rm.otherScreenInfo;
	}

	public UserProfile(CJDataInputStream dis, int gzip) throws IOException
	{
		title = dis.readUTF2();
		author = dis.readUTF2();
		createdTime = dis.readLong();
		updatedTime = dis.readLong();
		summary = dis.readUTF2();
		// With gzip below 1003 the offsets are absent and stay 0; write always emits them.
		if (gzip >= 1003) {
			offsetX = dis.readDouble();
			offsetY = dis.readDouble();
		}
		level = dis.readInt();

		properties.clear();
		int count = dis.readInt();
		for (int j = 0; j < count; j++)
		{
			String k1 = dis.readUTF2();
			String v1 = dis.readUTF2();
			properties.put(k1, v1);
		}
		// The trailing text exists only when gzip is 1006 or more; it is kept only if it parses to
		// a node of type 2, and a parse failure leaves parsedValue null.
		if (gzip >= 1006)
		{
			String txt = dis.readUTF2();
			try
			{
				if (!OZ.isNullOrEmptyText(txt))
				{
					FormParser parser = new FormParser(txt);
					FormNode node = parser.parse();
					if (node.getType() == 2)
					{
						parsedValue = node;
					}
				}
			}
			catch (Throwable e)
			{
				// invalid content is ignored
			}
		}
	}

	public void write(CJDataOutputStream dos, int gzip) throws IOException
	{
		dos.writeUTF2(title);
		dos.writeUTF2(author);
		dos.writeLong(createdTime);
		dos.writeLong(updatedTime);
		dos.writeUTF2(summary);
		dos.writeDouble(offsetX);
		dos.writeDouble(offsetY);
		dos.writeInt(level);
		dos.writeInt(properties.size());

		Set<String> keys = properties.keySet();
		for (String k1 : keys)
		{
			String v1 = (String) properties.get(k1);
			dos.writeUTF2(k1);
			dos.writeUTF2(v1);
		}

		// An absent node still writes an empty string, so the field count stays fixed.
		if (parsedValue != null)
			dos.writeUTF2(parsedValue.toText());
		else
			dos.writeUTF2("");
	}

	/**
	 * Negative timestamps and th 1 are ignored; otherwise the timestamp keys all three maps, so a
	 * repeated timestamp overwrites the earlier entry.
	 */
	public void setEntry(int th, String value, int timestamp, long offset, int length)
	{
		if (timestamp < 0)
			return;

		if (th == 1)
			return;

		labels.put(timestamp, value);
		timestamps.put(timestamp, offset);
		counts.put(timestamp, length);
	}
}
