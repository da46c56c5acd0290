/*
 * A store of type 2 backed by an in-memory RawBuffer that a Spool reader and a BlockWriter-based
 * StreamWriter share. prepare builds that pair for the store itself. initView builds a pair for a
 * data module: it attaches the reader to table children and writes every record of every data set
 * through the writer.
 */
package oz.cell;

import java.io.IOException;

import oz.datamodule.io.BlockWriter;
import oz.datamodule.io.RawBuffer;
import oz.datamodule.io.Spool;
import oz.datamodule.io.StreamWriter;
import oz.datamodule.model.DataModule;
import oz.datamodule.model.DataSetDefinition;

public class ProtocolEncoder extends BaseDataStore {

	@Override
	public int getType()
	{
		return 2;
	}

	@Override
	public void prepare() throws IOException
	{
		format = 16;
		RawBuffer buf = new RawBuffer(9182);
		if (buf != null)
		{
			chunkFile = new Spool(buf);
			if (chunkFile != null)
			{
				BlockWriter bos = new BlockWriter(buf);
				if (bos != null)
				{
					sink = new StreamWriter(bos);
					if (sink != null)
						return;
				}
			}
		}
		throw new IOException("out of memory");
	}

	@Override
	public void initView(DataModule w) throws IOException
	{
		format = 17;
		RawBuffer buf = new RawBuffer(checksum);
		if (buf != null)
		{
			Spool dos = new Spool(buf);
			if (dos != null)
			{
				// Only non-null children at indexes below each table's getRowCount() get the spool
				// and are activated.
				for (int i = 0; i < layers.size(); i++)
				{
					DataTable bt = (DataTable) layers.elementAt(i);
					int nCount = bt.getRowCount();
					for (int j = 0; j < nCount; j++)
					{
						Section bs = bt.getChild(j);
						if (bs != null)
						{
							bs.setChunkFile(dos);
							bs.setActive(true);
						}
					}
				}
				BlockWriter bos = new BlockWriter(buf);
				if (bos != null)
				{
					StreamWriter out = new StreamWriter(bos);
					if (out != null)
					{
						// The module receives the writer before any records are written through
						// it.
						w.setWriter(out);
						for (int i = 0; i < w.getDataSetCount(); i++)
						{
							DataSetDefinition ds = w.getDataSet(i);
							for (int j = 0; j < ds.getRecordCount(); j++)
							{
								ds.getRecord(j).write(out);
							}
						}
						return;
					}
				}
			}
		}
		throw new IOException("out of memory");
	}
}
