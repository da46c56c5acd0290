package oz.viewer.state;

import java.io.IOException;

import app.core.ObjectList;
import common.io.CJDataInputStream;

/**
 * Reads a saved viewer state: a row count, then per row its entry count and the entries as strings.
 */
public class StateReader
{
	public static void read(ObjectList rows, CJDataInputStream in) throws IOException
	{
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			int n = in.readInt();
			ObjectList row = new ObjectList(String.class);
			for (int j = 0; j < n; j++)
				row.add(in.readUTF2());
			rows.add(row);
		}
	}
}
