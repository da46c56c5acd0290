/*
 * fillRange saves the cursors of every source after the first, walks rows recursively through
 * fillRangeAt starting at the first or second source, and restores those cursors even when an
 * Error escapes. The callbacks onRange and onRangeFull have empty bodies here.
 */
package oz.script.builtin;

import java.util.Vector;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.data.CursorState;
import oz.client.data.SortableDataSet;
import app.client.shape.DataSourceHandle;

/**
 * Walks the rows of linked data sources and reports each position to onRangeFull(..).
 */
class ShapeRangeWriter {
    ShapeRangeWriter() {
    }
    public void onRange(SortableDataSet data,
					int code,
					int x,
					int y,
					boolean rangeFlag__
					) {
    }
    public void onRangeFull(SortableDataSet data,
        int code,
        int x,
        int y,
        int group_index,
        boolean first,
        boolean last
        ) {
    }
	/**
	 * default value
	 */
	public double defaultValue() {
		return 0.0;
	}
	/**
	 * Calls onRangeFull(..) for the rows of all sources.
	 * The cursors of sources after the first are restored afterwards.
	 */
	public void fillRange(ObjectList sources,
						  boolean flagX
						  ,int sliceId
						  ,int targetX
						  ,int targetY
						  ,boolean firstInGroup
						  )
	{
		// One cursor is saved for each source from index 1 onward, so savedCursor.get(ii - 1)
		// matches source ii.
		Vector savedCursor = new Vector();
		int ii;
		DataSourceHandle dataRef;
		SortableDataSet data;
		int index;
		for(ii=1;ii<sources.size();ii++) {
			dataRef = (DataSourceHandle)sources.get(ii);
			data = dataRef.getDataModel();
			data.prepareData();
			index=dataRef.getIndex();
			CursorState cursor = data.saveCursor(index);
			savedCursor.add(cursor);
		}
		dataRef = (DataSourceHandle)sources.get(0);
		data = dataRef.getDataModel();
		index=dataRef.getIndex();
		// An Error raised during the walk is held back so the cursors are restored before it is
		// rethrown.
		Error firstError = null;
		try {
			// With flagX the walk starts at the second source, with group index rowNum = last row
			// offset + row count - 1 (offset 10 and count 4 give 13). The sub row is the current
			// row when the second source shares this data set, otherwise the group's start row.
			if(flagX) {
				int rowNum = data.getLastRowOffset(index) + data.getRowCountOf(index) -1;
				if (((DataSourceHandle) sources.get(1)).getDataModel() == data) {
					fillRangeAt(sources, 1, rowNum, data.getCurrentRow(),
								sliceId,targetX,targetY,firstInGroup, false);
				} else {
					fillRangeAt(sources, 1, rowNum, data.getRowStart(index),
								sliceId,targetX,targetY,firstInGroup, false);
				}
			} else {
				// Otherwise the walk starts at the first source, whose cursor is saved and
				// restored here because the loop above skips index 0.
				CursorState cursor = data.saveCursor(index);
				try {
					fillRangeAt(sources, 0, data.getPosition(index), data.getCurrentRow(),
								sliceId,targetX,targetY,firstInGroup, false);
				} finally {
					data.restoreCursor(cursor);
				}
			}
		} catch(Error e) {
			firstError = e;
		}
		for (ii = 1; ii < sources.size(); ii++) {
			dataRef = (DataSourceHandle)sources.get(ii);
			data = dataRef.getDataModel();
			data.restoreCursor((CursorState)savedCursor.get(ii - 1));
		}
		if(firstError!=null) throw firstError;
	}
	private void fillRangeAt(ObjectList sources
							 ,int index
							 ,int gi
							 ,int sub
							 ,int sliceId
							 ,int targetX
							 ,int targetY
							 ,boolean firstInGroup
							 ,boolean afterGroup
							 ) {
		DataSourceHandle dataRef = (DataSourceHandle)sources.get(index);
		SortableDataSet data = dataRef.getDataModel();
		int code = dataRef.getIndex();
		// The last source in the chain is the leaf: its row is set, with both indexes clamped at
		// zero, and reported once.
		if(index==(sources.count()-1)) {
			data.setRow(code,OZ.max(gi,0),OZ.max(sub,0));
			onRangeFull(data,code,sliceId,targetX,targetY,firstInGroup,afterGroup);
			return;
		}
		data.setRow(code,OZ.max(gi,0),OZ.max(sub,0));
		int count = data.getRowCountOf(code);
		int start = data.getLastRowOffset(code);
		// When the next source shares this data set, the current sub row is passed down; otherwise
		// each child row's offset is added to the row count at the row before the current one.
		if (((DataSourceHandle) sources.get(index + 1)).getDataModel() == data) {
			for (int ii = 0; ii < count; ii++) {
				fillRangeAt(sources,index + 1,start+ii,sub,sliceId,targetX,targetY,firstInGroup,targetX>0);
			}
		} else {
			int top = (data.getCurrentRow() > 0) ? data.getRowCountAt(data.getCurrentRow() - 1) : 0;
			for (int ii = 0; ii < count; ii++) {
				fillRangeAt(sources,index + 1,start+ii,top+data.getRowOffset(code,ii),sliceId,targetX,targetY,firstInGroup,targetX>0);
			}
		}
	}
}
