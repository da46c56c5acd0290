/*
 * Serves rows of a section while another thread is still writing them. The writer reports each
 * stored row through addRange, which appends a Range and advances nWritePos, and setFinished fixes
 * baseCount and closes the output. Readers poll in sleep loops until the requested position has
 * been written or the set is finished, and throw DataModuleException once the dirty flag is set
 * with an error. Row values come from the insert map first, then from an in-memory container when
 * one is set, and otherwise from the chunk file at the recorded range. Indexes are 1-based.
 */
package oz.cell;

import common.io.CJDataOutputStream;
import common.io.StreamException;

import java.io.IOException;
import java.util.Vector;

import app.core.Disposable;
import app.core.IndexEntry;
import app.core.ObjectList;
import oz.datamodule.DataModuleException;
import oz.datamodule.io.ByteSink;
import oz.datamodule.model.Range;

public class StreamedDataSet extends Section implements Disposable {

	public void readRecord(int nIndex, ObjectList vValues)
	{
		// Reads fail once the set is disposed; valid indexes run from 1 to the number of ranges
		// added.
		check(nIndex);
		int nCount = vValues.size();
		if (nIndex > ranges.size() || nIndex <= 0)
			throw new DataModuleException(String.format("nIndex is negative or too large.: index = %d", nIndex)); //$NON-NLS-1$
		Range br = (Range) ranges.get(nIndex - 1);
		try
		{
			while (true)
			{
				if (isDirty())
					throw new DataModuleException(error, error.GetErrorMessageSuper());
				int no = br.getLength();
				int pos = br.getOffset();
				// the range has not been written yet
				if (no < 0 || pos < 0)
				{
					try
					{
						Thread.sleep(50);
					}
					catch (Exception e)
					{
					}
					continue;
				}
				// A failed seek is retried after a short sleep instead of being treated as an
				// error.
				boolean bOK = chunkFile.seek(no, pos);
				if (!bOK)
				{
					try
					{
						Thread.sleep(8);
					}
					catch (Exception e)
					{
					}
					continue;
				}
				byte[] line = null;
				for (int i = 0; i < nCount; i++)
				{
					CellValue cv = (CellValue) vValues.elementAt(i);
					// Each value reads its own bytes from the chunk file, so vValues must be in
					// the order the columns were written.
					cv.setFormat(chunkFile);
				}
				break;
			}
		}
		catch (StreamException se)
		{
			throw new DataModuleException(se.GetErrorMessageSuper());
		}
	}

	public StreamedDataSet()
	{
		ranges = new Vector();
		nWritePos = 0;
		bFinished = false;
		bFlushed = false;
	}

	@Override
	protected void finalize() throws Throwable
	{
		dispose();
		super.finalize();
	}
	
	protected boolean disposed = false;

	public void dispose()
	{
		// Idempotent: output is flushed and dropped once, and later calls do nothing.
		if (!disposed)
		{
			flushOutput();
			output = null;
			disposed = true;
		}
	}
	
	public void flushOutput()
	{
		if (output != null)
		{
			try {
				output.flush();
			} catch (IOException e) {
				// The IOException is rethrown unchecked as StreamException.
				throw new StreamException(e);
			}
		}
	}

	@Override
	public void addRange(int no, int pos)
	{
		Range br = new Range(pos, no);
		// Each range adds one row. Setting bFlushed releases hasRows, and incrementing nWritePos
		// releases readers waiting on that position.
		if (ranges == null)
			ranges = new Vector();
		ranges.add(br);
		bFlushed = true;
		nWritePos++;
	}

	public void setFinished(boolean bFinished)
	{
		// baseCount is stored before the volatile bFinished is set, so a reader that sees
		// bFinished as true also sees the final count.
		baseCount = ranges == null ? 0 : ranges.size();
		this.bFinished = bFinished;
		if (bFinished && output != null)
		{
			try {
				output.close();
			} catch (IOException e) {
				throw new StreamException(e);
			}
		}
	}

	@Override
	public void write(CJDataOutputStream cos) throws IOException {
		// Blocks until the writer calls setFinished, so the full range list is written.
		while (!bFinished)
		{
			if (dirty)
				throw new DataModuleException(error.GetErrorMessageSuper());
			try
			{
				Thread.sleep(10);
			}
			catch (Exception e)
			{
			}
		}
		super.write(cos);
	}

	@Override
	public boolean hasRows()
	{
		while (!bFinished && !bFlushed)
		{
			if (dirty)
				throw new DataModuleException(error.GetErrorMessageSuper());
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException ex)
			{
			}
		}
		// a section built complete (setFinished before its rows are set) flushes nothing
		return bFlushed || super.hasRows();
	}

	/**
	 * Row indexes held in the insert map are never beyond the end; other indexes are mapped and compared
	 * against the write position, waiting while it is behind.
	 */
	@Override
	public boolean isBeyondEnd(int nIndex)
	{
		if (insertMap != null && insertMap.containsKey(nIndex))
			return false;
		else
		{
			// Example: with nWritePos at 3 and a mapped position of 5, this waits. If the set
			// finishes with baseCount 4 it returns true, and if two more ranges arrive first it
			// returns false.
			int nTruePos = mapPosition(nIndex);
			if (!bFinished)
			{
				if (nTruePos <= nWritePos)
					return false;
				while (nTruePos > nWritePos)
				{
					if (bFinished)
						return nTruePos > baseCount;
					else
					{
						if (dirty)
							throw new DataModuleException(error.GetErrorMessageSuper());
						try
						{
							Thread.sleep(20);
						}
						catch (InterruptedException ex)
						{
						}
					}
				}
				return false;
			}
			else
				return nTruePos > baseCount;
		}
	}

	@Override
	public boolean isAtOrPastEnd(int index)
	{
		// An entry in the insert map that no longer resolves shifts the check to the next index.
		int counterPos = index;
		if (insertMap != null && insertMap.containsKey(index))
		{
			IndexEntry open = insertMap.findEntry(index);
			if (open != null && open.getValue() != null)
				return false;
			counterPos++;
		}
		int nTruePos = mapPosition(counterPos);
		if (!bFinished)
		{
			// Here a position equal to nWritePos counts as not yet written, so position 3 with
			// nWritePos at 3 waits for a fourth range or for the finish.
			if (nTruePos < nWritePos)
				return false;
			while (nTruePos >= nWritePos)
			{
				if (bFinished)
					return nTruePos >= baseCount;
				else
				{
					if (dirty)
						throw new DataModuleException(error.GetErrorMessageSuper());
					try
					{
						Thread.sleep(20);
					}
					catch (Exception e)
					{
					}
				}
			}
			return false;
		}
		else
			return nTruePos >= baseCount;
	}

	@Override
	public boolean canAcceptRow(int index, ObjectList vValues)
	{
		// Row indexes are 1-based, so 0 and negative indexes are rejected.
		if (index <= 0)
			return false;
		if (isBeyondEnd(index))
			return false;
		if (vValues != null)
			fillValues(index, vValues);
		return true;
	}

	protected void fillValues(int index, ObjectList vValues)
	{
		// Values held in the insert map win over streamed data; otherwise the mapped row comes from the
		// container or from the chunk file.
		if (insertMap != null)
		{
			if (insertMap.containsKey(index))
			{
				SequencedData row = (SequencedData) insertMap.get(index);
				ObjectList vCols = vValues;
				int nCount = vCols.size();
				for (int i = 0; i < nCount; i++)
				{
					CellValue cv = (CellValue) vCols.elementAt(i);
					DataItem cell = (DataItem) row.data.get(i);
					if (cell.isEmpty())
						cv.setEmpty(true);
					else
						cv.setRaw(cell.getRaw());
				}
				return;
			}
		}
		int nTruePos = mapPosition(index);
		if (container != null)
		{
			// Positions are 1-based, and each stored row is a list whose first element holds the
			// column values.
			ObjectList vCurrentRow = (ObjectList) container.get(nTruePos - 1);
			ObjectList vCols = vValues;
			int nCount = vCols.size();
			for (int i = 0; i < nCount; i++)
			{
				CellValue cv = (CellValue) vCols.elementAt(i);
				ObjectList vRow = (ObjectList) vCurrentRow.get(0);
				DataItem cell = (DataItem) vRow.get(i);
				if (cell.isEmpty())
					cv.setEmpty(true);
				else
					cv.setRaw(cell.toString());
			}
		}
		else
			readRecord(nTruePos, vValues);
	}

	@Override
	public boolean isDeletable(int index)
	{
		if (index <= 0)
			return false;
		// Compares the raw index, without mapPosition, against the write position and the final
		// count.
		if (!bFinished)
		{
			if (index <= nWritePos)
				return true;
			while (index > nWritePos)
			{
				if (bFinished)
					return index <= baseCount;
				else
				{
					if (dirty)
						throw new DataModuleException(error.GetErrorMessageSuper());
					try
					{
						Thread.sleep(20);
					}
					catch (Exception e)
					{
					}
				}
			}
			return false;
		}
		else
			return index <= baseCount;
	}

	/**
	 * Volatile so that polling reader threads see updates made by the writer thread.
	 */
	private volatile boolean bFinished;
	private volatile boolean bFlushed;
	protected ByteSink output;
	// rows held in memory (1-based by position); null when the rows are read from the chunk file
	protected ObjectList container;
	private boolean streaming;

	/**
	 * Places a streamed set in its table: rowCount is the table's child count after the set was
	 * added, so the set is the last child.
	 */
	public void fillValues(int rowCount)
	{
		index = rowCount - 1;
	}

	public void setStreaming(boolean streaming)
	{
		this.streaming = streaming;
	}

	public boolean isStreaming()
	{
		return streaming;
	}

	/**
	 * A disposed set has no data left to read.
	 */
	private void check(int nIndex)
	{
		if (disposed)
			throw new DataModuleException(String.format("data set is closed: index = %d", nIndex)); //$NON-NLS-1$
	}

	@Override
	public int getBaseCount() {
		// Waits for setFinished, so the count returned is final.
		while (!bFinished)
		{
			if (dirty)
				throw new DataModuleException(error.GetErrorMessageSuper());
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException ex)
			{
			}
		}
		return baseCount;
	}

	@Override
	public int getLimit() {
		// Returns -1 once finished; otherwise returns the number of addRange calls so far.
		return bFinished ? -1 : nWritePos;
	}

	private volatile int nWritePos;

}
