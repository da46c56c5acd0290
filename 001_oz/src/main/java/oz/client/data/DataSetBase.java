/*
 * Provides the shared behaviour of a report data set. Most cursor and field reads here return
 * fixed defaults that subclasses replace. On top of those reads it builds the aggregates: sum,
 * sum-and-count, max/min, count of matching values and plain count. Each aggregate walks one
 * group's rows through resetCursor and nextRow. It skips rows whose condition column reads as
 * false, and rows whose distinct-key column holds a key already stored in seenKeys, a map shared
 * by all aggregate calls until clearSeen. The class also stores database images in memory or in
 * temp files, evaluates calculated-field scripts against a chosen row, and reorders a list of row
 * indices by one or more columns.
 */
package oz.client.data;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import common.io.vfs.VirtualFileOutputStream;
import app.core.BarcodeException;
import app.core.DoubleArray;
import app.core.FileUtil;
import app.core.IntList;
import app.core.IntPoint;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.api.OZReportAPI;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeDocument;
import game.client.util.ClientTimeZone;
import oz.datamodule.DataModuleException;
import oz.cell.DataItem;
import oz.cell.StringValue;
import oz.script.builtin.OzException;
import oz.script.builtin.ScriptHost;
import oz.util.DateFormatter;

/**
 * With these defaults, nextRow always returns false and getString returns null, so aggregates
 * return their empty results and sorts read null strings until a subclass supplies rows and
 * values.
 */
public class DataSetBase implements DataSet {
    /**
     * Starts at -1, meaning no row has been set. Only setPosition changes it and getRowIndex reads
     * it; the aggregate and sort routines move the group cursor instead.
     */
    protected int currentRow;

    /**
     * Holds every distinct key counted so far. No aggregate clears it, so a key counted in one
     * call is skipped in any later call until clearSeen runs.
     */
    protected StringMap seenKeys;

    /**
     * Null until setRows is called; getRecordCount and isEmpty treat null as zero records.
     */
    protected ObjectList rows;
    /**
     * Seeded from the document's ignore-null-data setting. isReadOnly() and setReadOnly(boolean)
     * read and write this same flag.
     */
    protected boolean zeroOnNull;

    protected boolean modified;

    /**
     * The filter and sort texts start as "" rather than null, so getFilterText and getSortText
     * never return null unless a caller sets null.
     */
    protected String filterText, sortText, dataSetName, sourceName;
    public ShapeDocument document;
    /**
     * Holds the temp folder plus the separator and "oz", or "" when the document has no temp
     * folder. saveImage keeps images in memory when this is empty.
     */
    protected String tempDir;

    /**
     * Returns null here. The aggregates pass this name into SourceException when a bind error
     * occurs.
     */
    public String getFieldName(int col) {
        return null;
    }

    protected DateFormatter valueStore = new DateFormatter();

    /**
     * The document must be non-null because its settings are read at once. Example: a temp folder
     * "/tmp" gives tempDir "/tmp" + File.separator + "oz", and that directory is created.
     */
    public DataSetBase(ShapeDocument document, String sourceName, String dataSetName) {
        seenKeys = new StringMap();
        this.document = document;

        filterText = "";
        sortText = "";
        this.dataSetName = dataSetName;
        this.sourceName = sourceName;
        modified = false;
        zeroOnNull = document.isIgnoreNullData();
        tempDir = document.getTempFolder() + File.separator + "oz";

        // tempDir was built before this test. Without the reset, an empty temp folder would leave
        // a root-level path of the separator plus "oz".
        if (document.getTempFolder().length() > 0) {
            FileUtil.mkdirs(tempDir);
        } else {
            tempDir = "";
        }
        currentRow = -1;
    }

    /**
     * No-op here. Every aggregate calls it before its loop so that nextRow starts from the group's
     * first row.
     */
    public void resetCursor(int parent) {
    }

    public double getNumber(int dataSet, int index) {
        return Double.NaN;
    }

    public String getString(int dataSet, int index) {
        return null;
    }

    public boolean isRowAvailable(int dataSet) {
        return false;
    }

    /**
     * Same as findRowIndex with numericHint false. The sort routines use it to move group 0 onto a
     * row before reading it.
     */
    public int findRow(int dataSet, int index) {
        return findRowIndex(dataSet, index, false);
    }

    public int findRowIndex(int dataSet, int index, boolean numericHint) {
        return 0;
    }

    public int countChildren(int dataSet) {
        return 0;
    }

    public boolean hasValue(int dataSet, int index) {
        return false;
    }

    public int rowCount(int dataSet) {
        return 0;
    }

    public int getGroupCount(int dataSet) {
        return 0;
    }

    public int getFieldType(int index) {
        return 0;
    }

    public int indexOfField(String name) {
        return 0;
    }

    public void refresh() {
    }

    public int getFieldCount() {
        return 0;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public int getFieldIndex(String name) {
        return 0;
    }

    /**
     * -1L is this class's answer for no date.
     */
    public long getDateValue(int dataSet, int index) {
        return -1L;
    }

    public boolean isFieldNull(int dataSet, int index) {
        return false;
    }

    public boolean applyFilter(boolean enabled, ObjectList range) {
        return false;
    }

    public boolean applyFilterAt(boolean enabled, int index, ObjectList range) {
        return false;
    }

    public int moveTo(boolean enabled, int index) {
        return 0;
    }

    public boolean readInto(boolean enabled, int dataSet, int index, DataItem item) {
        return false;
    }

    public boolean isAtEnd() {
        return false;
    }

    /**
     * Both defaults pass their input through: hasMoreRows always answers true and getRowSize
     * returns its argument unchanged.
     */
    public boolean hasMoreRows(int intValue) {
        return true;
    }

    public int getRowSize(int i) {
        return i;
    }

    /**
     * The time zone comes from the document's settings, so every data set of one document shares
     * it.
     */
    public ClientTimeZone getContext() {
        return document.settings.timeZone;
    }

    /**
     * Returns the third constructor argument (dataSetName), while getDataName below returns the
     * second (sourceName).
     */
    public String getSourceName() {
        return dataSetName;
    }

    public String getDataName() {
        return sourceName;
    }

    public boolean isReadOnly() {
        return this.zeroOnNull;
    }

    public void setReadOnly(boolean readOnly) {
        this.zeroOnNull = readOnly;
    }

    /**
     * Counts only the list given to setRows, not the rows a subclass's cursor walks.
     */
    public int getRecordCount() {
        return rows != null ? rows.size() : 0;
    }

    // Without a temp folder (or in API mode) the image stays in memory and is referenced as "#key;length".
    protected synchronized String saveImage(byte[] data) {
        // && binds tighter than ||, so API mode selects memory only when imageMode is also 0. An
        // empty tempDir selects memory in every mode.
        if (OZReportAPI.isAPI() && SessionState.getInstance().imageMode == 0 || tempDir.length() == 0) {
            String ref;
            // The method's own lock covers only this data set. Locking the shared images map keeps
            // the key, put and imageCount increment atomic for every data set using the same
            // renderer.
            synchronized (document.settings.renderer.images) {
                String key = document.reportId + "_" + document.settings.renderer.imageCount;
                // Example: reportId "r1", imageCount 3 and 10 bytes give key "r1_3" and the
                // reference "#r1_3;10"; the count then becomes 4.
                ref = "#" + key + ";" + data.length;
                document.settings.renderer.images.put(key, data);
                document.settings.renderer.imageCount++;
            }
            return ref;
        }
        String extension = "";
        // The extension comes from the leading bytes: "GIF", "BM", or 0xFF 0xD8 for a JPEG start.
        // Any other content is saved with no extension.
        if (OZ.compareBytes(data, "GIF", 3) == 0) {
            extension = ".gif";
        } else if (OZ.compareBytes(data, "BM", 2) == 0) {
            extension = ".bmp";
        } else if (data.length >= 2 && (data[0] & 0xff) == 255 && (data[1] & 0xff) == 216) {
            extension = ".jpg";
        }
        OutputStream stream = null;
        try {
            // Empty data writes no file and returns "" without advancing the session image
            // counter.
            if (data == null || data.length == 0) {
                return "";
            }
            String folder = tempDir + "/";
            // The file is named by the session-wide imageCounter. It is read again for the URL and
            // incremented only after a successful write, so a failed write leaves the counter for
            // the next image.
            String number = String.format("%d", Integer.valueOf(SessionState.getInstance().imageCounter));
            String path = folder + number + extension;
            stream = new VirtualFileOutputStream(path);
            stream.write(data);
        } catch (IOException e) {
            // A write failure is logged and reported as "". The partly written file keeps its
            // name, which the next image will reuse.
            OZ.printError("error in temporary saving of DB image file");
            return "";
        } finally {
            // Close errors are ignored, so a failed close still returns the URL.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        String folder = "file://" + tempDir + "/";
        String number = String.format("%d", Integer.valueOf(SessionState.getInstance().imageCounter));
        String url = folder + number + extension;
        SessionState.getInstance().imageCounter++;
        return url;
    }

    /**
     * Starts a fresh distinct set for the next aggregates; without this call, keys seen earlier
     * keep suppressing rows.
     */
    public void clearSeen() {
        seenKeys.clear();
    }

    /**
     * The plain entry points of the aggregates below pass false as the last argument.
     */
    public double sumOf(int dataSet, int index, int index2, int index3, boolean enabled) {
        return sumCached(dataSet, index, index2, index3, enabled, false);
    }

    /**
     * index is the value column, index2 the distinct-key column and index3 the condition column; a
     * negative index2 or index3 turns that test off. With enabled false, a DataModuleException
     * becomes a SourceException naming the data set and value field. With enabled true, that
     * exception is not caught here and propagates.
     */
    public double sumCached(int dataSet, int index, int index2, int index3, boolean enabled, boolean flag) {
        // Built before resetCursor moves the cursor. Its restore() runs in finally on every exit,
        // including thrown exceptions.
        DataSetCursorRestore cursorRestore = new DataSetCursorRestore(this, dataSet);
        try {
            double total = 0;
            resetCursor(dataSet);
            if (!enabled) {
                try {
                    while (nextRow(dataSet)) {
                        try {
                            // The row is dropped when the condition column reads as false under
                            // isNotFalse, e.g. "0", "no" or "F".
                            if (index3 >= 0 && !isNotFalseAt(dataSet, index3)) {
                                continue;
                            }
                            // The first row with a key is counted and its key is stored. Later
                            // rows with that key, in this call or later calls, are skipped.
                            if (index2 >= 0) {
                                String s = getString(dataSet, index2);
                                if (seenKeys.containsKey(s)) {
                                    continue;
                                } else {
                                    seenKeys.put(s, 0);
                                }
                            }
                        } catch (Error e) {
                            continue;
                        }
                        total += getNumber(dataSet, index);
                    }
                } catch (DataModuleException e) {
                    throw new SourceException("IOZDataSource: OZBindException", this.dataSetName, getFieldName(index));
                } catch (MissingDataException e) {
                    throw e;
                } catch (SourceException e) {
                    throw e;
                }
            } else {
                // In this branch any Error in a row, including one from getNumber, drops just that
                // row. The key may already be stored by then.
                while (nextRow(dataSet)) {
                    try {
                        if (index3 >= 0 && !isNotFalseAt(dataSet, index3)) {
                            continue;
                        }
                        if (index2 >= 0) {
                            String s = getString(dataSet, index2);
                            if (seenKeys.containsKey(s)) {
                                continue;
                            } else {
                                seenKeys.put(s, 0);
                            }
                        }
                        total += getNumber(dataSet, index);
                    } catch (Error e) {
                    }
                }
            }
            // With no qualifying rows the sum is 0.
            return total;
        } finally {
            cursorRestore.restore();
        }
    }

    public DoubleArray sumAndCountOf(int dataSet, int index, int index2, int index3, boolean enabled) {
        return averageCached(dataSet, index, index2, index3, enabled, false);
    }

    /**
     * Returns {sum, count} rather than the average, so callers can divide or merge partial
     * results. Example: values 2 and 4 with the same distinct key give {2, 1}.
     */
    public DoubleArray averageCached(int dataSet, int index, int index2, int index3, boolean enabled, boolean flag) {
        DataSetCursorRestore cursorRestore = new DataSetCursorRestore(this, dataSet);
        try {
            double total = 0.0;
            double count = 0.0;
            resetCursor(dataSet);
            if (!enabled) {
                try {
                    while (nextRow(dataSet)) {
                        try {
                            if (index3 >= 0 && !isNotFalseAt(dataSet, index3)) {
                                continue;
                            }
                            if (index2 >= 0) {
                                String key = getString(dataSet, index2);
                                if (seenKeys.containsKey(key)) {
                                    continue;
                                } else {
                                    seenKeys.put(key, 0);
                                }
                            }
                        } catch (Error e) {
                            continue;
                        }
                        total += getNumber(dataSet, index);
                        // The count grows only after getNumber has returned, so sum and count
                        // always cover the same rows.
                        count++;
                    }
                } catch (DataModuleException e) {
                    throw new SourceException("IOZDataSource: OZBindException", this.dataSetName, getFieldName(index));
                } catch (MissingDataException e) {
                    throw e;
                } catch (SourceException e) {
                    throw e;
                }
            } else {
                while (nextRow(dataSet)) {
                    try {
                        if (index3 >= 0 && !isNotFalseAt(dataSet, index3)) {
                            continue;
                        }
                        if (index2 >= 0) {
                            String key = getString(dataSet, index2);
                            if (seenKeys.containsKey(key)) {
                                continue;
                            } else {
                                seenKeys.put(key, 0);
                            }
                        }
                        total += getNumber(dataSet, index);
                        count++;
                    } catch (Error e) {
                    }
                }
            }
            // reserve(2) makes room for slot 0 (sum) and slot 1 (count).
            DoubleArray result = new DoubleArray();
            result.reserve(2);
            result.setValue(0, total);
            result.setValue(1, count);
            return result;
        } finally {
            cursorRestore.restore();
        }
    }

    public DoubleArray getMinMaxOf(int dataSet, int index, int index2, int index3, boolean enabled) {
        return getMinMaxCached(dataSet, index, index2, index3, enabled, false);
    }

    /**
     * Result slot 0 holds the largest value and slot 1 the smallest. Example: values 3, -1 and 7
     * give {7, -1}.
     */
    public DoubleArray getMinMaxCached(int dataSet, int index, int index2, int index3, boolean enabled, boolean flag) {
        DataSetCursorRestore cursorRestore = new DataSetCursorRestore(this, dataSet);
        try {
            DoubleArray result = new DoubleArray();
            result.reserve(2);
            resetCursor(dataSet);
            // These seeds are overwritten at the end. With no qualifying rows the result stays
            // {-Double.MAX_VALUE, Double.MAX_VALUE}, a max below the min.
            result.setValue(0, -Double.MAX_VALUE);
            result.setValue(1, Double.MAX_VALUE);
            double largest = -Double.MAX_VALUE;
            double smallest = Double.MAX_VALUE;
            if (!enabled) {
                try {
                    while (nextRow(dataSet)) {
                        try {
                            if (index3 >= 0 && !isNotFalseAt(dataSet, index3)) {
                                continue;
                            }
                            if (index2 >= 0) {
                                String key = getString(dataSet, index2);
                                if (seenKeys.containsKey(key)) {
                                    continue;
                                } else {
                                    seenKeys.put(key, 0);
                                }
                            }
                        } catch (Error e) {
                            continue;
                        }
                        double value = getNumber(dataSet, index);
                        largest = OZ.maxDouble(largest, value);
                        smallest = OZ.minDouble(smallest, value);
                    }
                } catch (DataModuleException e) {
                    throw new SourceException("IOZDataSource: OZBindException", this.dataSetName, getFieldName(index));
                } catch (MissingDataException e) {
                    throw e;
                } catch (SourceException e) {
                    throw e;
                }
            } else {
                while (nextRow(dataSet)) {
                    try {
                        if (index3 >= 0 && !isNotFalseAt(dataSet, index3)) {
                            continue;
                        }
                        if (index2 >= 0) {
                            String key = getString(dataSet, index2);
                            if (seenKeys.containsKey(key)) {
                                continue;
                            } else {
                                seenKeys.put(key, 0);
                            }
                        }
                        double value = getNumber(dataSet, index);
                        largest = OZ.maxDouble(largest, value);
                        smallest = OZ.minDouble(smallest, value);
                    } catch (Error e) {
                    }
                }
            }
            result.setValue(0, largest);
            result.setValue(1, smallest);
            return result;
        } finally {
            cursorRestore.restore();
        }
    }

    public int countMatchesOf(int dataSet, int index, int index2, int index3, String value, boolean enabled) {
        return countEqualsWithFlag(dataSet, index, index2, index3, value, enabled, false);
    }

    /**
     * Counts rows whose value column, read as a string, equals value; the special value
     * "^%oz#$null!@" counts rows where isFieldNull is true. Unlike the sum, here enabled true
     * takes the branch that catches no DataModuleException.
     */
    public int countEqualsWithFlag(int dataSet, int index, int index2, int index3, String value, boolean enabled, boolean flag) {
        DataSetCursorRestore cursorRestore = new DataSetCursorRestore(this, dataSet);
        try {
            boolean mrt = enabled;
            int count = 0;
            int key = 0;
            // uk keeps the last key read. With index2 negative it stays "", so the key-release
            // steps below never fire.
            String uk = "";
            resetCursor(dataSet);
            if (mrt) {
                while (nextRow(dataSet)) {
                    try {
                        if (index3 >= 0 && !isNotFalseAt(dataSet, index3)) {
                            continue;
                        }
                        if (index2 >= 0) {
                            uk = getString(dataSet, index2);
                            if (seenKeys.containsKey(uk)) {
                                continue;
                            } else {
                                seenKeys.put(uk, key);
                            }
                        }
                        // a counted key must be released again when its row does not match
                        if (value.equals("^%oz#$null!@")) {
                            // Example: two rows share key A with values "x" then "y", and value is
                            // "y". The first row fails, so A is removed again; the second row
                            // matches and the count is 1.
                            if (isFieldNull(dataSet, index)) {
                                count++;
                            } else if (!OZ.isNullOrEmpty(uk)) {
                                seenKeys.remove(uk);
                            }
                        } else if (value.equals(getString(dataSet, index))) {
                            count++;
                        } else if (!OZ.isNullOrEmpty(uk)) {
                            seenKeys.remove(uk);
                        }
                    } catch (Error e) {
                    }
                }
            } else {
                // Here the inner try spans the whole row, so an Error from the comparison also
                // skips only that row, while bind errors become SourceException.
                try {
                    while (nextRow(dataSet)) {
                        try {
                            if (index3 >= 0 && !isNotFalseAt(dataSet, index3)) {
                                continue;
                            }
                            if (index2 >= 0) {
                                uk = getString(dataSet, index2);
                                if (seenKeys.containsKey(uk)) {
                                    continue;
                                } else {
                                    seenKeys.put(uk, key);
                                }
                            }
                            if (value.equals("^%oz#$null!@")) {
                                if (isFieldNull(dataSet, index)) {
                                    count++;
                                } else if (!OZ.isNullOrEmpty(uk)) {
                                    seenKeys.remove(uk);
                                }
                            } else if (value.equals(getString(dataSet, index))) {
                                count++;
                            } else if (!OZ.isNullOrEmpty(uk)) {
                                seenKeys.remove(uk);
                            }
                        } catch (Error e) {
                        }
                    }
                } catch (DataModuleException e) {
                    throw new SourceException("IOZDataSource: OZBindException", this.dataSetName, getFieldName(index));
                } catch (MissingDataException e) {
                    throw e;
                } catch (SourceException e) {
                    throw e;
                }
            }
            return count;
        } finally {
            cursorRestore.restore();
        }
    }

    public int countOf(int dataSet, int index, int index2, boolean enabled) {
        return countCached(dataSet, index, index2, enabled, false);
    }

    /**
     * The roles differ from the other aggregates: index is the distinct-key column and index2 the
     * condition column. When both are negative, rowCount(dataSet) is returned with no walk, and
     * neither the cursor nor seenKeys is touched.
     */
    public int countCached(int dataSet, int index, int index2, boolean enabled, boolean flag) {
        if (index >= 0 || index2 >= 0) {
            DataSetCursorRestore cursorRestore = new DataSetCursorRestore(this, dataSet);
            try {
                boolean mrt = enabled;
                String uk = "";
                int count = 0;
                int key = 0;
                resetCursor(dataSet);
                if (mrt) {
                    while (nextRow(dataSet)) {
                        try {
                            if (index2 >= 0 && !isNotFalseAt(dataSet, index2)) {
                                continue;
                            }
                            if (index >= 0) {
                                uk = getString(dataSet, index);
                                if (seenKeys.containsKey(uk)) {
                                    continue;
                                } else {
                                    seenKeys.put(uk, key);
                                }
                            }
                            count++;
                        } catch (Error e) {
                        }
                    }
                } else {
                    try {
                        while (nextRow(dataSet)) {
                            try {
                                if (index2 >= 0 && !isNotFalseAt(dataSet, index2)) {
                                    continue;
                                }
                                if (index >= 0) {
                                    uk = getString(dataSet, index);
                                    if (seenKeys.containsKey(uk)) {
                                        continue;
                                    } else {
                                        seenKeys.put(uk, key);
                                    }
                                }
                            } catch (Error e) {
                                continue;
                            }
                            count++;
                        }
                        // Returning inside the try still runs the finally, so the cursor is
                        // restored on this path too.
                        return count;
                    } catch (DataModuleException e) {
                        // No value column is involved here, so the field name given is "".
                        throw new SourceException("IOZDataSource: OZBindException", this.dataSetName, "");
                    } catch (MissingDataException e) {
                        throw e;
                    } catch (SourceException e) {
                        throw e;
                    }
                }
                return count;
            } finally {
                cursorRestore.restore();
            }
        } else {
            return rowCount(dataSet);
        }
    }

    @Override
    public String toString() {
        return "DATASET NAME is " + dataSetName;
    }

    public void setFilterText(String filter) {
        filterText = filter;
    }

    public String getFilterText() {
        return filterText;
    }

    public void setSortText(String sortOrder) {
        sortText = sortOrder;
    }

    public String getSortText() {
        return sortText;
    }

    public void setRows(ObjectList rows) {
        this.rows = rows;
    }

    /**
     * Evaluates the calculated field item for a zero-based row. Texts starting with "ozjs:" (any
     * case) go to the document's evaluator. Other texts are compiled once into a FilterState
     * stored on the item and reused. Both paths move group 0 to row + 1 while the script runs and
     * restore the cursor afterwards.
     */
    protected Object getCalculatedValue(int row, DataItem item) {
        String text = item.text();
        if (OZ.compareLeftIgnoreCase(text, "ozjs:", 5) == 0) {
            // Without a document an "ozjs:" field cannot run and ends with "CALFIELD ERROR".
            if (document != null) {
                StringRef evalPassed = new StringRef(true);
                DataSetCursorRestore cursorRestore = new DataSetCursorRestore(this, 0);
                try {
                    advanceWith(0, row + 1, true);
                    final Object value = document.getFieldData(this, row, (StringValue) item, text, evalPassed);
                    // A script that did not pass (no script context, or the task set the flag false)
                    // is reported as a runtime error; its value is not returned.
                    if (evalPassed.valid && (Boolean) evalPassed.value) {
                        return value;
                    } else {
                        throw new SourceException(item.getName() + ":[Calculated Field] Script has runtime error: ", this.dataSetName, item.getName());
                    }
                } finally {
                    cursorRestore.restore();
                }
            }
            throw new SourceException("CALFIELD ERROR", this.dataSetName, item.getName());
        } else {
            // item must be a StringValue. Its value is null before the first evaluation and the
            // cached FilterState afterwards.
            FilterState st = (FilterState) ((StringValue) item).getValue();
            if (st != null) {
                // A state whose hasFilter is false records an earlier failed build. It is not
                // rebuilt; the call ends with "CALFIELD ERROR".
                if (st.hasFilter) {
                    try {
                        // Binds the cached script to this data set and group 0 again before each
                        // run.
                        st.filter.setContext(this, 0);
                        DataSetCursorRestore cursorRestore = new DataSetCursorRestore(this, 0);
                        try {
                            // the script reads the row it is computed for
                            advanceWith(0, row + 1, true);
                            st.filter.executeOn((ShapeComponent) null);
                            final Object value = st.filter.getResult();
                            if (value != null) {
                                return value;
                            } else {
                                throw new SourceException(item.getName() + ":[Calculated Field] Script has runtime error: ", this.dataSetName, item.getName());
                            }
                        } finally {
                            cursorRestore.restore();
                        }
                    } catch (OzException e) {
                        // Exceptions of severity 6 pass through unchanged. Others are wrapped in a
                        // SourceException that carries the script's message.
                        if (e.severity == 6) {
                            throw e;
                        }
                        String msg = e.GetErrorMessageSuper();
                        throw new SourceException(item.getName() + ":[Calculated Field] Script has runtime error: " + msg, this.dataSetName, item.getName());
                    }
                }
                throw new SourceException("CALFIELD ERROR", this.dataSetName, item.getName());
            }
            // An empty expression yields "" and caches nothing on the item.
            if (text.equals("") || text.length() == 0) {
                return "";
            }
            boolean debugMode = false;
            if (document != null) {
                debugMode = document.isDebugMode();
            }
            // In debug mode numeric character references in the script text are decoded before it
            // is compiled.
            if (debugMode) {
                text = decodeEntities(text);
            }
            // The state is attached to the item before compiling. A failed build therefore stays
            // recorded, and later calls fail fast instead of recompiling.
            st = new FilterState();
            ((StringValue) item).setValue(st);
            // The literal text "null" compiles as an empty script.
            if (text.equals("null")) {
                text = "";
            }
            st.filter = new ScriptHost(this.dataSetName + "." + item.getName(), text, this, 0);
            ((StringValue) item).setValue(st);
            if (st.filter != null) {
                try {
                    // A failure in execute() is reported through SEND_ERROR, not thrown. It marks
                    // the state as failed, and this call then ends with "CALFIELD ERROR".
                    st.filter.execute();
                    st.hasFilter = true;
                } catch (OzException e) {
                    BarcodeException.printStackTrace_Debug(e);
                    OZ.SEND_ERROR(e.GetErrorMessageSuper());
                    st.hasFilter = false;
                }
                // On success the newly built script is run for the row exactly as the cached path
                // does.
                if (st.hasFilter) {
                    try {
                        DataSetCursorRestore cursorRestore = new DataSetCursorRestore(this, 0);
                        try {
                            advanceWith(0, row + 1, true);
                            st.filter.executeOn((ShapeComponent) null);
                            final Object value = st.filter.getResult();
                            if (value != null) {
                                return value;
                            } else {
                                throw new SourceException(item.getName() + ":[Calculated Field] Script has runtime error: ", this.dataSetName, item.getName());
                            }
                        } finally {
                            cursorRestore.restore();
                        }
                    } catch (OzException e) {
                        if (e.severity == 6) {
                            throw e;
                        }
                        throw new SourceException(item.getName() + ":[Calculated Field] Script has runtime error: " + e.GetErrorMessageSuper(),
                                this.dataSetName, item.getName());
                    }
                }
                throw new SourceException("CALFIELD ERROR", this.dataSetName, item.getName());
            }
            return "";
        }
    }

    // Replaces numeric character references ("&#65;") by their characters.
    public static String decodeEntities(String s) {
        // s must not be null. Example: "a&#66;c" gives "aBc"; an empty reference "&#;" is dropped.
        // The code is cast to char, so only its low 16 bits survive.
        if (s.equals("")) {
            return "";
        }
        int length = s.length();
        StringBuffer charOut = new StringBuffer();
        char[] buffer = new char[length];
        s.getChars(0, length, buffer, 0);
        int campCount = 0;
        int pos0 = campCount;
        campCount = s.indexOf("&#", pos0);
        // 00, 02 and 01 are octal literals, equal to 0, 2 and 1. The loop copies text up to each
        // "&#", then decodes up to the next ";".
        while (campCount >= 00) {
            if (pos0 < campCount) {
                charOut.append(buffer, pos0, campCount - pos0);
            }
            // Skips the two characters of "&#" to reach the digits.
            pos0 = campCount + 02;
            campCount = s.indexOf(";", pos0);
            if (campCount >= 00) {
                if (pos0 < campCount) {
                    String scharRead = s.substring(pos0, campCount);
                    charOut.append((char) OZ.parseInt(scharRead));
                }
                // Resumes after the ";". Example: "a&#66;c" appends "a", then the char for 66,
                // then "c" after the loop.
                pos0 = campCount + 01;
            } else {
                // unterminated "&#": the rest is copied unchanged
                pos0 -= 02;
                break;
            }
            campCount = s.indexOf("&#", pos0);
        }
        if (pos0 < length) {
            charOut.append(buffer, pos0, length - pos0);
        }
        return charOut.toString();
    }

    /**
     * Advances the group's cursor. The base answer is false, so aggregate loops end at once.
     */
    public boolean nextRow(int i) {
        return isRowAvailable(i);
    }

    /** The one-based row the group's cursor stands on (0 before the first row). */
    public int getFieldOffset(int i) {
        return getRowNumber(i);
    }

    public int advanceBy(int dataSet, int index) {
        return advanceWith(dataSet, index, false);
    }

    /**
     * Cursor moves go through findRowIndex, with flag passed as numericHint. getCalculatedValue
     * passes true.
     */
    public int advanceWith(int dataSet, int index, boolean flag) {
        return findRowIndex(dataSet, index, flag);
    }

    public boolean isValidAt(int dataSet, int index) {
        return hasValue(dataSet, index);
    }

    /**
     * Reads the value as a string and applies the isNotFalse rules. The aggregates use this for
     * condition columns.
     */
    public boolean isNotFalseAt(int i, int j) {
        return DataSetBase.isNotFalse(getString(i, j));
    }

    /**
     * s must be non-null. Only "f", "F", "n", "N", "0", "0.0", ".0", and strings
     * OZ.compareIgnoreCase finds equal to "false" or "no", give false. The empty string gives
     * true, so a blank condition keeps the row, and "00" or "0.00" are true.
     */
    static public boolean isNotFalse(String s) {
        if (s.length() == 0) {
            return true;
        }
        switch (s.charAt(0)) {
        case 'F':
        case 'f':
            if (s.length() == 1) {
                return false;
            }
            if (OZ.compareIgnoreCase(s, "false") == 0) {
                return false;
            }
            break;
        case 'N':
        case 'n':
            if (s.length() == 1) {
                return false;
            }
            if (OZ.compareIgnoreCase(s, "no") == 0) {
                return false;
            }
            break;
        case '0':
            if (s.length() == 1) {
                return false;
            }
            if (s.equals("0.0")) {
                return false;
            }
            break;
        case '.':
            if (s.equals(".0")) {
                return false;
            }
            break;
        }
        return true;
    }

    /**
     * Orders by name, then by rank. rank holds the original row index, so rows with equal names
     * keep their row order.
     */
    static int compareRowKeys(StringSortKey r0, StringSortKey r1) {
        int ret = r0.name.compareTo(r1.name);
        if (ret == 0) {
            if (r0.rank < r1.rank) {
                ret = -1;
            } else if (r0.rank == r1.rank) {
                ret = 0;
            } else {
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * Orders by weight, then by original row index for equal weights.
     */
    static int compareRowNumbers(NumberSortKey r0, NumberSortKey r1) {
        int ret = -1;
        if (r0.weight < r1.weight) {
            ret = -1;
        } else if (r0.weight == r1.weight) {
            if (r0.index < r1.index) {
                ret = -1;
            } else if (r0.index == r1.index) {
                ret = 0;
            } else {
                ret = 1;
            }
        } else {
            ret = 1;
        }
        return ret;
    }

    // Keys listed in the table sort by their rank; unlisted keys follow in natural order.
    static int compareRowKeysWithOrder(StringSortKey r0, StringSortKey r1, StringMap table) {
        int ret = 0;
        if (table != null) {
            int i0 = table.containsKey(r0.name) ? ((Integer) table.get(r0.name)).intValue() : 0;
            int i1 = table.containsKey(r1.name) ? ((Integer) table.get(r1.name)).intValue() : 0;
            if (i0 == 0 && i1 == 0) {
                ret = r0.name.compareTo(r1.name);
            } else if (i0 == 0) {
                ret = 1;
            } else if (i1 == 0) {
                ret = -1;
            } else {
                if (i0 < i1) {
                    ret = -1;
                } else if (i0 == i1) {
                    ret = 0;
                } else {
                    ret = 1;
                }
            }
        } else {
            ret = r0.name.compareTo(r1.name);
        }
        if (ret == 0) {
            if (r0.rank < r1.rank) {
                ret = -1;
            } else if (r0.rank == r1.rank) {
                ret = 0;
            } else {
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * Reorders the row indices in sort[l..r] by the string value of column. findRow moves group 0
     * onto each row before it is read. The cursor is not restored and stays on the last row read.
     * A read Error gives the key "".
     */
    private void sortStringColumn(IntList sort, int l, int r, int column, boolean reverse) {
        ObjectList ranges = new ObjectList(IntPoint.class);
        ranges.setDefault(new IntPoint(l, r));
        int q = 0;
        ObjectList sortKeys = new ObjectList(StringSortKey.class);
        for (int row = l; row <= r; row++) {
            int i0 = sort.get(row);
            findRow(0, i0);
            StringSortKey sk = new StringSortKey(this);
            sk.rank = i0;
            try {
                sk.name = getString(0, column);
            } catch (Error e) {
                sk.name = "";
            }
            sortKeys.add(sk);
        }
        sortKeys.sort(l, r, reverse, new SortComparator(this));
        for (int row = l; row <= r; row++) {
            // Writes the indices back in key order. Example: rows [5, 2, 9] with values "c", "a",
            // "b" become [2, 9, 5].
            int i0 = ((StringSortKey) sortKeys.getAt(row - l)).rank;
            sort.set(row, i0);
        }
    }

    /**
     * Same as sortStringColumn but keyed on getNumber. A read Error weighs 0.0.
     */
    private void sortDoubleColumn(IntList sort, int l, int r, int column, boolean reverse) {
        ObjectList ranges = new ObjectList(IntPoint.class);
        ranges.setDefault(new IntPoint(l, r));
        int q = 0;
        ObjectList sortKeys = new ObjectList(NumberSortKey.class);
        for (int row = l; row <= r; row++) {
            int i0 = sort.get(row);
            findRow(0, i0);
            NumberSortKey sk = new NumberSortKey(this);
            sk.index = i0;
            try {
                sk.weight = getNumber(0, column);
            } catch (Error e) {
                sk.weight = 0.0;
            }
            sortKeys.add(sk);
        }
        sortKeys.sort(l, r, reverse, new RowComparator(this));
        for (int row = l; row <= r; row++) {
            int i0 = ((NumberSortKey) sortKeys.getAt(row - l)).index;
            sort.set(row, i0);
        }
    }

    /**
     * Each key is query followed by the column value, so the ordering applied through table and
     * EntryComparator sees the group path prefix as well.
     */
    public void sortStringColumnOrdered(IntList sort, int l, int r, int column, boolean reverse, StringMap table, String query) {
        ObjectList ranges = new ObjectList(IntPoint.class);
        ranges.setDefault(new IntPoint(l, r));
        int q = 0;
        ObjectList sortKeys = new ObjectList(StringSortKey.class);
        for (int row = l; row <= r; row++) {
            int i0 = sort.get(row);
            findRow(0, i0);
            StringSortKey sk = new StringSortKey(this);
            sk.rank = i0;
            try {
                sk.name = query + getString(0, column);
            } catch (Error e) {
                sk.name = "";
            }
            sortKeys.add(sk);
        }
        sortKeys.sort(l, r, reverse, new EntryComparator(this, table));
        for (int row = l; row <= r; row++) {
            int i0 = ((StringSortKey) sortKeys.getAt(row - l)).rank;
            sort.set(row, i0);
        }
    }

    // Sort spec: type in the top byte, order flag in bits 20-23, column in the low byte.
    public void sortGroups(IntList sort, int l, int r, ObjectList groups, int pos, String query) {
        // A range of zero or one row needs no ordering; this also ends the recursion.
        if (l >= r) {
            return;
        }
        CacheSlot gr = (CacheSlot) groups.get(pos);
        // Example: count 0x04100003 gives type 4, the order bit set (0x1 at bits 20-23) and column
        // 3. A type other than 2, 4 or 8 leaves the order as is but still recurses.
        int type = (~0xffffff & gr.count) >>> 24;
        int column = 0xff & gr.count;
        boolean reverse = ((0xf00000 & gr.count) >>> 20) != 0;
        if (type == 2) {
            sortStringColumn(sort, l, r, column, reverse);
        } else if (type == 4) {
            sortDoubleColumn(sort, l, r, column, reverse);
        } else if (type == 8) {
            sortStringColumnOrdered(sort, l, r, column, reverse, gr.table, query);
        }
        // The last group has no subgroups to order within its runs.
        if (pos == groups.size() - 1) {
            return;
        }
        String gvprev = "";
        String gvcurr = "";
        int lower = l;
        int row;
        for (row = l; row <= r; row++) {
            // Values are re-read after sorting so runs of equal values are found in their new
            // order.
            findRow(0, sort.get(row));
            String gv;
            try {
                gv = getString(0, column);
            } catch (Error e) {
                gv = "";
            }
            if (row == l) {
                gvprev = gv;
                lower = row;
            } else if (!gvprev.equals(gv)) {
                // Each run of equal values is ordered by the next group. The run's value plus
                // "%oz@" is appended to the path. Example: a region run "East" is sorted by city
                // under query "East%oz@".
                sortGroups(sort, lower, row - 1, groups, pos + 1, query + gvprev + "%oz@");
                lower = row;
                gvprev = gv;
            }
        }
        // After the loop row is r + 1, so this flushes the final run ending at r.
        sortGroups(sort, lower, row - 1, groups, pos + 1, query + gvprev + "%oz@");
    }

    /**
     * Orders sort[l..r] by a key joined from the first columns entries of sortColumns with "%oz@".
     * A column that throws an Exception adds an empty part. Example: values "A" and "x" give
     * "A%oz@x". Rows with identical keys are then ordered by groups from the first group.
     */
    public void sortByMultipleColumns(IntList sort, int l, int r, IntList sortColumns, int columns, boolean reverse, StringMap table, ObjectList groups) {
        ObjectList ranges = new ObjectList(IntPoint.class);
        ranges.setDefault(new IntPoint(l, r));
        int q = 0;
        ObjectList sortKeys = new ObjectList(StringSortKey.class);
        for (int row = l; row <= r; row++) {
            int i0 = sort.get(row);
            findRow(0, i0);
            StringSortKey sk = new StringSortKey(this);
            sk.rank = i0;
            sk.name = "";
            for (int i = 0; i < columns; i++) {
                try {
                    sk.name += getString(0, sortColumns.get(i));
                } catch (Exception ee) {
                }
                if (i != columns - 1) {
                    sk.name += "%oz@";
                }
            }
            sortKeys.add(sk);
        }
        sortKeys.sort(l, r, reverse, new EntryComparator(this, table));
        for (int row = l; row <= r; row++) {
            int i0 = ((StringSortKey) sortKeys.getAt(row - l)).rank;
            sort.set(row, i0);
        }
        // With no groups, the order by the joined key is final.
        if (0 == groups.size()) {
            return;
        }
        String gvprev = "";
        String gvcurr = "";
        int lower = l;
        int row;
        for (row = l; row <= r; row++) {
            String gv = ((StringSortKey) sortKeys.getAt(row - l)).name;
            if (row == l) {
                gvprev = gv;
                lower = row;
            } else if (!gvprev.equals(gv)) {
                sortGroups(sort, lower, row - 1, groups, 0, "");
                lower = row;
                gvprev = gv;
            }
        }
        sortGroups(sort, lower, row - 1, groups, 0, "");
    }

    public void sortColumn(IntList sort, int column, int type, boolean reverse, StringMap table) {
        // The column must lie in [0, getTotalRows()), which is the field count. Out of range, an
        // unknown type or an empty list leaves sort unchanged.
        if (column >= 0 && column < getTotalRows()) {
            if (type != 2 && type != 4 && type != 8) {
                return;
            }
            int r = sort.size() - 1;
            if (r < 0) {
                return;
            }
            int l = 0;
            if (type == 2) {
                sortStringColumn(sort, l, r, column, reverse);
            } else if (type == 4) {
                sortDoubleColumn(sort, l, r, column, reverse);
            } else if (type == 8) {
                sortStringColumnOrdered(sort, l, r, column, reverse, table, "");
            }
            return;
        }
    }

    /**
     * Compares the stored entries group by group until one differs. Type 4 compares Doubles; type
     * 2 compares strings; type 8 ranks by table with unlisted entries last, then by name. Entries
     * of any other type count as equal. The direction bit comes from the group that decided, or
     * from the last group on a full tie.
     */
    static int compareComposite(IndexedBuffer a, IndexedBuffer b, ObjectList groups) {
        int n = groups.size();
        CacheSlot gr = null;
        int ret = 0;
        for (int i = 0; i < n; i++) {
            gr = (CacheSlot) groups.get(i);
            int column = 0xff & gr.count;
            int type = (~0xffffff & gr.count) >>> 24;
            if (type == 2) {
                ret = ((String) a.entries.get(i)).compareTo((String) b.entries.get(i));
            } else if (type == 4) {
                double i0a = ((Double) a.entries.get(i)).doubleValue();
                double i0b = ((Double) b.entries.get(i)).doubleValue();
                if (i0a < i0b) {
                    ret = -1;
                } else if (i0a == i0b) {
                    ret = 0;
                } else {
                    ret = 1;
                }
            } else if (type == 8) {
                if (gr.table != null) {
                    int ua = gr.table.containsKey(a.entries.get(i)) ? ((Integer) gr.table.get(a.entries.get(i))).intValue() : 0;
                    int ub = gr.table.containsKey(b.entries.get(i)) ? ((Integer) gr.table.get(b.entries.get(i))).intValue() : 0;
                    if (ua == 0 && ub == 0) {
                        ret = ((String) a.entries.get(i)).compareTo((String) b.entries.get(i));
                    } else if (ua == 0) {
                        ret = 1;
                    } else if (ub == 0) {
                        ret = -1;
                    } else {
                        if (ua < ub) {
                            ret = -1;
                        } else if (ua == ub) {
                            ret = 0;
                        } else {
                            ret = 1;
                        }
                    }
                } else {
                    ret = ((String) a.entries.get(i)).compareTo((String) b.entries.get(i));
                }
            }
            if (ret != 0) {
                break;
            }
        }
        if (ret == 0) {
        } else {
            // When the group's bit at 20-23 is set, the comparison is returned as is; otherwise it
            // is negated.
            boolean ascending = ((0xf00000 & gr.count) >>> 20) != 0;
            if (ascending == true) {
                return ret;
            } else {
                return (-1) * ret;
            }
        }
        // equal keys keep their original row order
        if (a.index < b.index) {
            // Ties fall back to the row index, which is flipped by the same direction bit as the
            // keys.
            ret = -1;
        } else if (a.index == b.index) {
            ret = 0;
        } else {
            ret = 1;
        }
        boolean ascending = ((0xf00000 & gr.count) >>> 20) != 0;
        if (ascending == true) {
            return ret;
        } else {
            return (-1) * ret;
        }
    }

    /**
     * With a single group the work goes to sortColumn with the decoded column, type, order bit and
     * table. Otherwise each row gets one entry per group: a Double for type 4 (0.0 on Error) and a
     * string for other types ("" on Error).
     */
    public void sortRows(IntList sort, ObjectList groups) {
        int n = groups.size();
        if (n == 1) {
            CacheSlot gr = (CacheSlot) groups.get(0);
            sortColumn(sort, 0xff & gr.count, (~0xffffff & gr.count) >>> 24, ((0xf00000 & gr.count) >>> 20) != 0, gr.table);
            return;
        }
        int r = sort.size() - 1;
        if (r < 0) {
            return;
        }
        int l = 0;
        ObjectList ranges = new ObjectList(IntPoint.class);
        ranges.setDefault(new IntPoint(l, r));
        int q = 0;
        ObjectList sortKeys = new ObjectList(IndexedBuffer.class);
        for (int row = l; row <= r; row++) {
            int i0 = sort.get(row);
            findRow(0, i0);
            IndexedBuffer sk = new IndexedBuffer(this, n);
            sk.index = i0;
            for (int i = 0; i < n; i++) {
                CacheSlot gr = (CacheSlot) groups.get(i);
                int column = 0xff & gr.count;
                int type = (~0xffffff & gr.count) >>> 24;
                if (type != 4) {
                    try {
                        sk.entries.set(i, getString(0, column));
                    } catch (Error e) {
                        sk.entries.set(i, "");
                    }
                } else {
                    try {
                        sk.entries.set(i, new Double(getNumber(0, column)));
                    } catch (Error e) {
                        sk.entries.set(i, new Double(0.0));
                    }
                }
            }
            sortKeys.add(sk);
        }
        sortKeys.sort(l, r, true, new CompositeComparator(this, groups));
        for (int row = l; row <= r; row++) {
            int i0 = ((IndexedBuffer) sortKeys.getAt(row - l)).index;
            sort.set(row, i0);
        }
    }

    /**
     * Returns the value last given to setPosition, or -1 before any call.
     */
    public int getRowIndex() {
        return currentRow;
    }

    /** Moves a group that has not started onto its first row; true when there is one (see nextRow). */
    public boolean isReadOnly(int group) throws java.io.IOException {
        return nextRow(group);
    }

    public void resetRowIndex(int group) {
    }

    /** Cursor and typed reads by group; a plain set has no groups and no typed values. */
    public int getRowNumber(int group) {
        return 0;
    }

    public int getFieldPosition(int row, int field) {
        return 0;
    }

    /**
     * Uses the field count. sortColumn relies on this as its column bound.
     */
    public int getTotalRows() {
        return getFieldCount();
    }

    /**
     * The typed reads delegate to the plain readers: numbers through getNumber, dates through
     * getDateValue, booleans through the isNotFalse rules.
     */
    public double getForcedDouble(int row, int field) {
        return getNumber(row, field);
    }

    public long getDate(int row, int field) {
        return getDateValue(row, field);
    }

    public boolean getForcedBool(int row, int field) {
        return isNotFalseAt(row, field);
    }

    /**
     * getFieldIndex answers 0 here, so this base reports the type of field 0 for any name.
     */
    public int getFieldTypeByName(String name) {
        return getFieldType(getFieldIndex(name));
    }

    public boolean hasNextRow(int group) {
        return false;
    }

    public boolean canAdvance(int group, int rows) {
        return false;
    }

    /**
     * Returns its argument unchanged.
     */
    public int getWindowEnd(int group) {
        return group;
    }

    /** Names of the master link (its ODI and data set); "" for a set without a master. */
    public String getTitle() {
        return "";
    }

    public String getCurrentName() {
        return "";
    }

    public void setEnabled(boolean enabled) {
    }

    public int getFieldScale(int index) {
        return 0;
    }

    /**
     * True when the rows list is null or empty, whatever rowCount reports.
     */
    public boolean isEmpty() {
        return getRecordCount() == 0;
    }

    /**
     * Stores the index with no range check. Only getRowIndex reads it back.
     */
    public void setPosition(int index) {
        currentRow = index;
    }
}
