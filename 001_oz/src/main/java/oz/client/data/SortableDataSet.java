/*
 * Gives cursor access to rows split into outer rows (sections, currentRow) and nested levels
 * 0..groupCount-1, with typed value readers, cached aggregates and row sorting built on abstract
 * fetch methods that a subclass supplies. For each level above 0, advanceWindow reads rows lazily,
 * in a possibly sorted order, and records where group values change. It stores block starts in
 * startMarks and zero-based rows in endMarks. The block readers (getRowCountOf, hasNextRow,
 * canAdvance, getRowOffset) call advanceWindow first so the marks cover the requested offset, then
 * index the marks with positions[level]. Value readers go through fieldRows, the initialized flag
 * and zeroOnNull, and evaluate computed items (kind 2) with evaluateField. Aggregates and sort
 * scans move the cursor and put it back in finally blocks.
 */
package oz.client.data;

import java.util.HashSet;

import app.core.BarcodeException;
import app.core.DoubleArray;
import app.core.IntList;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.client.shape.ShapeDocument;
import oz.cell.DataItem;
import oz.cell.ValueBuffers;
import oz.export2.ExportCanceledException;
import oz.export2.ExportException;
import oz.script.builtin.DoubleValue;
import oz.script.builtin.IntValue;
import oz.script.builtin.Null;
import oz.util.DateValue;
import oz.util.StringSplitter;

/**
 * Value readers index fieldRows directly, so the field rows must be loaded before any value is
 * read; only the name, type and index lookups call prepareData themselves when fieldRows is null.
 */
public abstract class SortableDataSet extends DataSetBase {

  /**
   * Maps a field label to its Integer column index for getFieldIndex; a label missing from this
   * map makes that lookup throw.
   */
  protected StringMap fieldIndexes;
  protected boolean loaded;
  /** Set while no current row has been read: a read that finds a row clears it. */
  protected boolean initialized;

  /**
   * Every window registered by addWindow, in registration order; buildSortKeys walks this list.
   */
  protected ObjectList groups;
  /**
   * The window for each level above 0, stored at index level-1; the constructor sizes it to
   * groupCount-1, so level 0 never has a window.
   */
  protected ObjectList rowGroups;
  /**
   * Per level, the zero-based section rows that advanceWindow recorded, in reading order: every
   * row at the deepest level of a window, and at shallower levels only the rows where a group
   * value changes.
   */
  protected IntList[] endMarks;
  /**
   * Per level, the endMarks index where each block begins, indexed by block position; a block runs
   * to the next start or to the end of endMarks, and two equal starts denote an empty block.
   * Example: starts [0,3] with 5 endMarks entries give blocks of 3 and 2 rows.
   */
  protected IntList[] startMarks;
  /**
   * Windows keyed by their start level; getWindowRow reads it.
   */
  protected IntObjectMap windowMap;
  /**
   * Only stored and returned here, through setPendingRefresh and getPendingRefresh.
   */
  protected boolean pendingRefresh;

  /** Converts raw field text (e.g. a code page) when set and active. */
  public interface Translator { boolean isTranslated(); String translate(String raw); }
  /**
   * While this is null, getString returns raw text unchanged.
   */
  protected Translator translator;
  public void setTranslator(Translator translator) { this.translator = translator; }
  /**
   * Assumes a translator is set; getString calls this only after the translator is non-null and
   * reports isTranslated.
   */
  protected String translate(String raw) { return this.translator.translate(raw); }

  public abstract boolean hasRecords();

  public abstract int getRowCount();

  protected abstract StringMap getFieldCache(int group);

  protected abstract StringMap getCache();

  public abstract int getRowCountAt(int set);

  /**
   * The loops here call setRow(0, -1, i) to open section i, and restoreCursor passes back a saved
   * block position and section.
   */
  public abstract void setRow(int group, int position, int row);

  /**
   * Readers compare the result with Null.NULL to detect a missing computed value.
   */
  protected abstract Object evaluateField(int group, int fieldIndex, DataItem item);

  protected abstract void setPreparing(boolean reload);

  /**
   * advanceWindow takes this key for w.currentKey before it reads anything and passes it to
   * restoreState on every exit.
   */
  protected abstract Object getKeyValue(int key);

  protected abstract void restoreState(Object keyValue);

  public abstract boolean isOpen();

  /**
   * Called by advanceWindow after each recorded row; the next row's stored group fields are
   * compared with what getGroupField returns.
   */
  protected abstract void computeGroup(FieldGroup group);

  protected abstract DataItem getGroupField(FieldGroup g, int fieldIndex);

  protected abstract ObjectList filterRows(ObjectList keyObjects);

  protected abstract int resolveIndex(int index);

  /** Moves the cursor of a group to a one-based row (0 resets it); returns the row it held before. */
  public abstract int seekRow(int group, int pos, boolean move);

  /** Number of rows accepted in the current block of a group. */
  public abstract int countValues(int group);

  /** Row edits of an editable set: append, insert before a one-based row, delete, set one value, commit. */
  public abstract boolean appendRow(boolean reset, ObjectList values);

  public abstract boolean addRows(boolean reset, int absRow, ObjectList values);

  public abstract int removeRow(boolean deleter, int absRow);

  public abstract boolean setValue(boolean reset, int absRow, int column, DataItem value);

  public abstract boolean saveChanges();

  public abstract SortableDataSet createChild();

  /** Loads the field descriptors (fieldRows) of the current section. */
  public abstract void prepareData();

  /// インスタンス ///////////////////////////////////////////////////////////////

  /**
   * コンストラクタ
   */
  public SortableDataSet(ShapeDocument document, String queryText, String label) {
    // With one level only, advanceWindow returns at once (groupCount below 2) and no level has
    // block marks to read.
    this(document, queryText, label, 1);
  }

  /**
   * コンストラクタ
   */
  public SortableDataSet(
    ShapeDocument document, String queryText, String label, int groupCount) {
    super(document, queryText, label);
    this.fieldIndexes = new StringMap();
    this.loaded = false;
    this.groups = new ObjectList(FieldGroup.class);
    this.rowGroups = new ObjectList(FieldGroup.class);
    this.windowMap = new IntObjectMap();
    // Every per-level array is sized by groupCount, so every level argument must lie in
    // 0..groupCount-1.
    this.groupCount = groupCount;
    // -1 means no section has been opened yet; getCursorOffset and getRowStart then count no
    // earlier rows.
    this.currentRow = -1;
    this.rowIndexes = new int[this.groupCount];
    this.positions = new int[this.groupCount];
    this.keyFields = new ObjectList(ObjectList.class, this.groupCount);
    for (int i = 0; i < this.groupCount; i++) {
      // -1 means before the first row for rowIndexes and no block opened for positions;
      // getRowNumber reports the former as 0.
      this.rowIndexes[i] = -1;
      this.positions[i] = -1;
      this.keyFields.set(i, null);
    }
    this.endMarks = new IntList[this.groupCount];
    this.startMarks = new IntList[this.groupCount];
    for (int j = 0; j < this.groupCount; j++) {
      this.endMarks[j] = new IntList();
      this.startMarks[j] = new IntList();
    }
    // Level 0 has no window, so there is one slot per level 1..groupCount-1.
    this.rowGroups.setSize(this.groupCount - 1);
    this.fieldRows = null;
    this.pendingRefresh = false;

    this.sorted = false;
    this.overrideSort = false;
    // 0 means no row mapping; adjustRowLimit uses 1 for a lazily built filter list and -1 for a
    // finished list.
    this.sortDirection = 0;
    this.sortFieldIndex = -1;
    this.parent = null;
    this.sortFieldName = "";
  }

  protected boolean sorted;
  protected int currentRow;
  protected int[] rowIndexes;
  protected int[] positions;
  protected ObjectList keyFields;
  protected ObjectList fieldRows;
  protected int groupCount;
  protected boolean overrideSort;
  protected int sortDirection;
  protected int sortFieldIndex;
  protected String sortFieldName;
  protected SortSpec sortSpec;
  protected SortableDataSet parent;

  public SortableDataSet getParent() {
    return this.parent;
  }

  public void setParent(SortableDataSet v) {
    this.parent = v;
  }

  /** Data set name of the master (parent) set; "" without one. */
  public String getMasterName() {
    return this.parent == null ? "" : this.parent.getSourceName();
  }

  /** Source (ODI) name of the master (parent) set; "" without one. */
  public String getMasterSchema() {
    return this.parent == null ? "" : this.parent.getDataName();
  }

  /** The document that owns this set, told when the set's data changes. */
  public Observer listener;
  /** Name of the master set this set hangs under, and the form (ODI) of that link; "" without one. */
  protected String parentName = "";
  protected String parentField = "";

  /** Names the master set (its data set name) this set is linked under. */
  public void setSourceName(String name) {
    // Both setters turn null into "", so the getters here never return null.
    this.parentName = name == null ? "" : name;
  }

  /** Names the form (ODI) of the master link. */
  public void setFieldName(String name) {
    this.parentField = name == null ? "" : name;
  }

  public String getParentName() {
    return this.parentName;
  }

  public String getParentField() {
    return this.parentField;
  }

  /** Data set name of the master link, compared against getSourceName() of a master. */
  public String getLinkSourceName() {
    return this.parentName;
  }

  /** ODI name of the master link, compared against getDataName() of a master. */
  public String getLinkDataName() {
    return this.parentField;
  }

  @Override
  public String getTitle() {
    // Reports the form name of the master link, not a name of this set.
    return this.parentField;
  }

  @Override
  public String getCurrentName() {
    return this.parentName;
  }

  /** The key of the set in its form's map: its data set name. */
  public String getKey() {
    return getSourceName();
  }

  public String getName() {
    return getSourceName();
  }

  public int getLevel() {
    return getDepth();
  }

  public int getDepth() {
    // A root set has depth 0 and each parent link adds 1, so a child of a child of a root has
    // depth 2.
    if (this.parent != null)
      return this.parent.getDepth() + 1;
    return 0;
  }

  protected void clear() {
    // Dropping fieldRows makes the next name, type or index lookup call prepareData again.
    for (int i = 0; i < this.groupCount; i++)
      this.keyFields.set(i, null);
    if (this.fieldRows != null)
      this.fieldRows = null;
  }

  /** Drops the loaded field rows and the cursor positions of a set that is being replaced. */
  public void release() {
    clear();
    reset();
  }

  public void reset() {
    // Puts every level back to no row and no block; the aggregate loops call this before they step
    // through sections with setRow.
    for (int i = 0; i < this.groupCount; i++) {
      this.rowIndexes[i] = -1;
      this.positions[i] = -1;
    }
  }

  @Override
  public void resetRowIndex(int group) {
    // The block position stays, so the next read starts over within the same block.
    this.rowIndexes[group] = -1;
  }

  /** The accessors DataSetBase's aggregates read through: the group's cursor, numbers, rows. */
  @Override
  public void resetCursor(int group) {
    resetRowIndex(group);
  }

  @Override
  public double getNumber(int row, int field) {
    return getForcedDouble(row, field);
  }

  @Override
  public int rowCount(int group) {
    return getRowCountOf(group);
  }

  /** One-based row of the cursor within the current block of a group, 0 before the first row; advanceBy(group, n) goes back to it. */
  public int getRowIndex(int group) {
    return this.rowIndexes[group] + 1;
  }

  /** The outer row (section) the cursor stands in; -1 before one is opened. */
  @Override
  public int getRowIndex() {
    return this.currentRow;
  }

  /** Moves the cursor of a group to a one-based row: the cursor move that findRow, advanceBy and advanceWith make. */
  @Override
  public int findRowIndex(int group, int pos, boolean move) {
    return seekRow(group, pos, move);
  }

  /** Cursor steps under the names the layout uses: next row, current row, back to a row, one row back. */
  public boolean isRowLoaded(int group) {
    return nextRow(group);
  }

  public boolean advanceTo(int group) {
    return nextRow(group);
  }

  public int getCurrentRowOf(int group) {
    return getRowNumber(group);
  }

  public void setCursor(int group, int row) {
    seekRow(group, row, false);
  }

  public void previous(int group) {
    seekRow(group, getRowNumber(group) - 1, false);
  }

  /** True when the cursor stands on the last row of the group's block. */
  public boolean isLast(int group) {
    return group > 0 ? hasNextRow(group) : !hasNextRow(group);
  }

  public String getValue(int row, int field) {
    return getString(row, field);
  }

  public long getLong(int row, int field) {
    return getDate(row, field);
  }

  public int findColumn(String name) {
    return getFieldIndex(name);
  }

  /** Column index of a field name; the field list is fetched first when the set is not bound yet. */
  public int findIndex(String name) throws java.io.IOException {
    return getFieldIndex(name);
  }

  /** Block position of a group; negative while the group's rows are not opened yet. */
  public int getFetchedCount(int group) {
    return this.positions[group];
  }

  /** Column definitions (ColumnSpec) the template gives for this set; null when none. */
  protected ObjectList columnSpecs;
  public void setColumns(ObjectList columns) { this.columnSpecs = columns; }
  public ObjectList getColumns() { return columnSpecs; }

  /** Outer row (section) the cursor stands in, and the rows of the sections before it. */
  public int getCursorGroup() { return this.currentRow; }
  public int getCursorOffset() { return this.currentRow > 0 ? getRowCountAt(this.currentRow - 1) : 0; }

  /** Rows of a group read so far. */
  public int getCachedRows(int group) { return getRowCountOf(group); }

  /** Rows of a group read so far while the set is still being read; -1 once reading is over. */
  public int getRowCursor(int group) throws java.io.IOException { return isOpen() ? getRowCountOf(group) : -1; }

  /** Opens the rows of a group at a block position in an outer row (section). */
  public void fetchRows(int group, int position, int absPos) throws java.io.IOException {
    setRow(group, position, absPos);
  }

  /** The read position that a cursor save keeps besides the group positions; see RowCursor. */
  public abstract int getReadPosition();

  public abstract void setReadPosition(int position);

  @Override
  public int getRowNumber(int group) {
    // rowIndexes holds a zero-based row with -1 before the first, so the result is one-based: -1
    // gives 0 and 2 gives 3.
    return this.rowIndexes[group] + 1;
  }

  @Override
  public int getFieldPosition(int row, int field) {
    // Passes move=false; adjustRowLimit uses this to place level 0 on a raw row before it scans
    // onward.
    return advanceWith(row, field, false);
  }

  @Override
  public int getTotalRows() {
    // Counts the items in the level-0 list fieldRows.get(0), loading the list first when it is
    // absent.
    if (this.fieldRows == null)
      prepareData();
    ObjectList fields = (ObjectList)this.fieldRows
      .get(0);
    return fields.size();
  }

  public boolean isFieldHidden(int field) {
    return false;
  }

  /**
   * Gives the zero-based row of a level's cursor across all sections: the rows of the earlier
   * sections plus the cursor's row within this section. Example: 40 earlier rows and a cursor that
   * maps to row 7 give 47.
   */
  public int getRowStart(int row) {
    int limit = 0;
    if (this.currentRow > 0)
      limit = getRowCountAt(this.currentRow - 1);
    return limit + getRowOffset(row, this.rowIndexes[row]);
  }

  /**
   * Maps a zero-based offset within a level's current block to a zero-based row of the section.
   * Above level 0 it first asks advanceWindow to read far enough, then reads endMarks at
   * startMarks[position] + offset. An offset past the recorded rows yields the last recorded row.
   * Example: block start 3 and offset 1 give endMarks[4].
   */
  public int getRowOffset(int group, int offset) {
    if (group > 0) {
      // A negative offset (cursor before the first row) yields 0 at every level.
      if (offset < 0)
        return 0;
      advanceWindow(group, offset);
      // A block position with no recorded start yields 0.
      if (this.startMarks[group].size() <= this.positions[group])
        return 0;
      int index = this.startMarks[group]
        .valueAt(this.positions[group]) + offset;
      if (index < this.endMarks[group].size()) {
        offset = this.endMarks[group].get(index);
      } else {
        offset = this.endMarks[group]
          .get(this.endMarks[group]
          .size() - 1);
      }
    } else if (offset < 0) {
      return 0;
    }
    // adjustRowLimit works one-based, hence the +1 and -1: with the cached list [2,5,9], offset 1
    // becomes 5 - 1 = 4.
    if ((this.overrideSort) || (this.sortDirection != 0))
      offset = adjustRowLimit(offset + 1) - 1;
    return offset;
  }

  public double getDoubleByName(int row, String field) {
    return getForcedDouble(row, getFieldIndex(field));
  }

  @Override
  public double getForcedDouble(int row, int field) {
    // With no current row every field reads as missing: 0 under zeroOnNull, otherwise
    // MissingDataException. This test runs before the field index is checked.
    if (this.initialized) {
      if (this.zeroOnNull)
        return 0.0D;
      throw new MissingDataException(
        this.sourceName, getFieldName(field));
    }
    if ((field < 0) || (field >= ((ObjectList)this.fieldRows.get(row))
      .size())) {
      throw new SourceException("OZCDataSource: getForcedDouble: illigal field index number: " + 
        field, this.sourceName, "");
    }
    DataItem item = (DataItem)((ObjectList)this.fieldRows.get(row))
      .getAt(field);
    // A computed item is read by the runtime type of its value: text is parsed, dates give their
    // time, and IntValue and DoubleValue give their value.
    if (item.getKind() == 2) {
      Object obj = evaluateField(row, field, item);
      if ((obj instanceof String))
      {
        try {
          return OZ.parseLooseDouble(
            String.valueOf(obj));
        } catch (NumberFormatException e) {
          throw new SourceException(
            "OZCDataSource: getForcedDouble: CalculatedField: not a number representation: " + 
            getFieldName(field) + ": '" + String.valueOf(obj) + "'", 
            this.sourceName, getFieldName(field));
        }
      }if ((obj instanceof DateValue))
        return ((DateValue)obj).getTime();
      if ((obj instanceof IntValue))
        return ((IntValue)obj).getValue();
      if ((obj instanceof DoubleValue))
        return ((DoubleValue)obj).getValue();
      // Null.NULL is the missing marker and follows the same zeroOnNull rule as an empty stored
      // item.
      if (obj == Null.NULL) {
        if (this.zeroOnNull)
          return 0.0D;
        throw new MissingDataException(
          this.sourceName, getFieldName(field));
      }

      // Any result type not handled above is refused with a type mismatch.
      throw new SourceException(
        "OZCDataSource: getForcedDouble: CalculatedField: type miss match: " + 
        getFieldName(field), this.sourceName, getFieldName(field));
    }if (item.isEmpty()) {
      if (this.zeroOnNull)
        return 0.0D;
      throw new MissingDataException(this.sourceName, getFieldName(field));
    }
    double ret = 0.0D;
    // Code -7 goes through getBoolean as 1 or 0; -6, 4, 5 through getInt; -5, 2, 3, 6, 7, 8
    // through getDouble; -4, -3, -2, 2004 are refused; -1, 1, 12 are parsed from raw text; 91, 92,
    // 93 use the item's date, time and date-time parsers; any other code is refused.
    switch (item.getSqlType()) {
    case -7:
      ret = item.getBoolean() ? 1.0D : 0.0D;
      break;
    case -6:
    case 4:
    case 5:
      ret = item.getInt();
      break;
    case -5:
    case 2:
    case 3:
    case 6:
    case 7:
    case 8:
      // Empty text yields 0, as it does for the text types below.
      if (!OZ.isNullOrEmptyText(item.getRaw()))
        ret = item.getDouble();
      break;
    case -4:
    case -3:
    case -2:
    case 2004:
      throw new SourceException(
        "OZCDataSource: getForcedDouble: type miss match: " + 
        getFieldName(field), this.sourceName, getFieldName(field));
    case -1:
    case 1:
    case 12:
      // Empty text gives 0. Text for which OZ.endsWithWhitespace holds is refused before parsing,
      // with the same message as text that does not parse.
      String str = item.getRaw();
      if (!OZ.isNullOrEmptyText(str)) {
        if (OZ.endsWithWhitespace(str)) {
          throw new SourceException("OZCDataSource: getForcedDouble: unsupported data type: " + 
            getFieldName(field) + ", " + 
            OZ.toStringOf(
            Integer.valueOf(item.getSqlType())), 
            this.sourceName, 
            getFieldName(field));
        }try
        {
          ret = OZ.parseDouble(str);
        } catch (Exception e) {
          throw new SourceException(
            "OZCDataSource: getForcedDouble: unsupported data type: " + 
            getFieldName(field) + ", " + 
            OZ.toStringOf(
            Integer.valueOf(item.getSqlType())), 
            this.sourceName, 
            getFieldName(field));
        }
      }break;
    case 91:
      ret = item.parseDate();
      break;
    case 92:
      ret = item.parseTime();
      break;
    case 93:
      ret = item.parseDateTime();
      break;
    default:
      throw new SourceException("OZCDataSource: getForcedDouble: unsupported data type: " + 
        getFieldName(field) + ", " + 
        OZ.toStringOf(
        Integer.valueOf(item.getSqlType())), 
        this.sourceName, 
        getFieldName(field));
    }

    return ret;
  }

  @Override
  public String getString(int row, int field) {
    // Unlike the numeric readers, this logs a bad index and returns a single space instead of
    // throwing.
    if ((field < 0) || (field >= ((ObjectList)this.fieldRows.get(row))
      .size())) {
      OZ.SEND_DEBUG("OZCDataSource: getString: illigal field index number: " + 
        field);
      return " ";
    }
    DataItem item = (DataItem)((ObjectList)this.fieldRows.get(row))
      .getAt(field);
    // The codes that read as "0" are 2-8, -6 and -5; -7 and the text codes give "". The same rule
    // repeats below for Null.NULL and for empty items.
    if (this.initialized) {
      if (this.zeroOnNull) {
        switch (item.getSqlType()) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case -6:
        case -5:
          return "0";
        }
        return "";
      }

      throw new MissingDataException(this.sourceName, getFieldName(field));
    }

    if (item.getKind() == 2) {
      Object v = evaluateField(row, field, item);
      if (v == Null.NULL) {
        if (this.zeroOnNull) {
          switch (item.getSqlType()) {
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case -6:
          case -5:
            return "0";
          }
          return "";
        }

        throw new MissingDataException(
          this.sourceName, getFieldName(field));
      }switch (item.getSqlType())
      {
      case 91:
        this.valueStore.setTimeZone(getContext());

        DateValue val1 = (DateValue)v;
        this.valueStore.setDate(val1);
        return this.valueStore.formatPattern("yyyy-MM-dd");
      case 92:
        this.valueStore.setTimeZone(getContext());

        DateValue val2 = (DateValue)v;
        this.valueStore.setDate(val2);
        return this.valueStore.formatPattern("HH:mm:ss");

      case 93:
        this.valueStore.setTimeZone(getContext());

        DateValue val3 = (DateValue)v;
        this.valueStore.setDate(val3);
        return this.valueStore.formatPattern("yyyy-MM-dd HH:mm:ss:SSS");
      }

      // Other results are turned into text by their runtime class; an unrecognised class is
      // reported as missing data.
      if ((v instanceof Boolean))
        return String.valueOf(v);
      if ((v instanceof DoubleValue))
        return v.toString();
      if ((v instanceof IntValue))
        return v.toString();
      if ((v instanceof DateValue))
        return v.toString();
      if ((v instanceof String)) {
        return String.valueOf(v);
      }
      throw new MissingDataException(this.sourceName, getFieldName(field));
    }

    if (item.isEmpty()) {
      if (this.zeroOnNull) {
        switch (item.getSqlType()) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case -6:
        case -5:
          return "0";
        }
        return "";
      }

      throw new MissingDataException(
        this.sourceName, getFieldName(field));
    }

    // Binary codes are handed to saveImage as bytes. Date codes are read again through getDate and
    // wrapped in a DateValue, so stored and computed dates format alike.
    switch (item.getSqlType()) {
    case -4:
    case -3:
    case -2:
    case 2004:
      return saveImage(item.getBytes());
    case 91:
      this.valueStore.setTimeZone(getContext());
      DateValue val1 = new DateValue(getDate(row, field));
      this.valueStore.setDate(val1);
      return this.valueStore.formatPattern("yyyy-MM-dd");
    case 92:
      this.valueStore.setTimeZone(getContext());
      DateValue val2 = new DateValue(getDate(row, field));
      this.valueStore.setDate(val2);
      return this.valueStore.formatPattern("HH:mm:ss");
    case 93:
      this.valueStore.setTimeZone(getContext());

      DateValue val3 = new DateValue(getDate(row, field));
      this.valueStore.setDate(val3);
      return this.valueStore.formatPattern("yyyy-MM-dd HH:mm:ss:SSS");
    }

    // The translator applies only when one is set and its isTranslated returns true.
    boolean isTranslated = false;
    if (this.translator != null) {
      isTranslated = this.translator.isTranslated();
    }
    if (isTranslated) {
      return translate(item.getRaw());
    }
    return item.getRaw();
  }

  @Override
  public long getDate(int row, int field)
  {
    // Accepts the date (91), time (92) and date-time (93) codes only; any other stored code throws
    // a type mismatch. A computed item must yield a DateValue or Null.NULL, and a BarcodeException
    // raised during evaluation is reported as missing data.
    if (this.initialized) {
      if (this.zeroOnNull)
        return 0L;
      throw new MissingDataException(
        this.sourceName, getFieldName(field));
    }
    DataItem item = (DataItem)((ObjectList)this.fieldRows.get(row))
      .getAt(field);
    if (item.getKind() == 2) {
      try {
        Object v = evaluateField(row, field, item);
        if (v == Null.NULL) {
          if (this.zeroOnNull)
            return 0L;
          throw new MissingDataException(this.sourceName, 
            getFieldName(field));
        }
        DateValue obj = (DateValue)v;
        return obj.getTime();
      } catch (BarcodeException e) {
        throw new MissingDataException(this.sourceName, 
          getFieldName(field));
      }
    }if (item.isEmpty()) {
      if (this.zeroOnNull)
        return 0L;
      throw new MissingDataException(this.sourceName, getFieldName(field));
    }
    long ret = 0L;
    switch (item.getSqlType()) {
    case 91:
      ret = item.parseDate();
      break;
    case 92:
      ret = item.parseTime();
      break;
    case 93:
      ret = item.parseDateTime();
      break;
    default:
      throw new SourceException(
        "OZCDataSource: getDate: type miss match: " + 
        getFieldName(field), this.sourceName, getFieldName(field));
    }
    return ret;
  }

  @Override
  public boolean getForcedBool(int row, int field)
  {
    // Stored code -7 uses getBoolean with no empty test. Codes -6, 4, 5 compare getInt with 0
    // after an empty test, and the decimal codes compare getDouble with 0 without one. Everything
    // else is tested for empty and then passed to isNotFalse as raw text.
    if (this.initialized) {
      if (this.zeroOnNull)
        return false;
      throw new MissingDataException(
        this.sourceName, getFieldName(field));
    }
    if ((field < 0) || (field >= ((ObjectList)this.fieldRows.get(row))
      .size())) {
      throw new SourceException("OZCDataSource: getForcedBool: illigal field index number: " + 
        field, this.sourceName, "");
    }
    DataItem item = (DataItem)((ObjectList)this.fieldRows.get(row))
      .getAt(field);
    if (item.getKind() == 2) {
      try {
        Object v = evaluateField(row, field, item);
        if (v == Null.NULL) {
          if (this.zeroOnNull)
            return false;
          throw new MissingDataException(
            this.sourceName, getFieldName(field));
        }
        if ((v instanceof Boolean))
          return ((Boolean)v).booleanValue();
        if ((v instanceof DoubleValue))
          return ((DoubleValue)v).getValue() != 0.0D;
        if ((v instanceof IntValue))
          return ((IntValue)v).getValue() != 0;
        if ((v instanceof DateValue))
          return isNotFalse(((DateValue)v).toString());
        if ((v instanceof String))
          return isNotFalse(String.valueOf(v));
        throw new MissingDataException(this.sourceName, 
          getFieldName(field));
      }
      catch (MissingDataException e) {
        throw e;
      } catch (BarcodeException e) {
        throw new MissingDataException(this.sourceName, 
          getFieldName(field));
      }
    }
    switch (item.getSqlType()) {
    case -7:
      return item.getBoolean();
    case -6:
    case 4:
    case 5:
      if (item.isEmpty()) {
        if (this.zeroOnNull)
          return false;
        throw new MissingDataException(this.sourceName, 
          getFieldName(field));
      }
      return item.getInt() != 0;
    case 2:
    case 3:
    case 6:
    case 7:
    case 8:
    case -5:
      return item.getDouble() != 0.0D;
    }

    if (item.isEmpty()) {
      if (this.zeroOnNull)
        return false;
      throw new MissingDataException(this.sourceName, getFieldName(field));
    }
    return isNotFalse(item.getRaw());
  }

  @Override
  public String getFieldName(int field) {
    if (this.fieldRows == null)
      prepareData();
    // Names and types come from the items of fieldRows.get(0), which are loaded on first use.
    DataItem item = (DataItem)((ObjectList)this.fieldRows.get(0))
      .getAt(field);
    return item.getText();
  }

  @Override
  public int getFieldType(int field) {
    if (this.fieldRows == null)
      prepareData();
    DataItem item = (DataItem)((ObjectList)this.fieldRows.get(0))
      .getAt(field);
    return item.getSqlType();
  }

  @Override
  public int getFieldTypeByName(String label) {
    if (this.fieldRows == null)
      prepareData();
    int field = getFieldIndex(label);
    DataItem item = (DataItem)((ObjectList)this.fieldRows.get(0))
      .getAt(field);
    return item.getSqlType();
  }

  @Override
  public int getFieldIndex(String label)
  {
    // A set whose prepareData leaves fieldRows null is not bound, and any lookup then fails; an
    // unknown label also throws rather than returning an index.
    if (this.fieldRows == null) {
      prepareData();
      if (this.fieldRows == null)
        throw new SourceException("'fields' instanceof null! DataSet instanceof not binded!", 
          this.sourceName, label);
    }
    if (this.fieldIndexes.containsKey(label)) {
      return ((Integer)this.fieldIndexes.get(label)).intValue();
    }
    throw new SourceException("[DataSet: " + this.sourceName + 
      "]: unknown field name '" + label + "'", this.sourceName, 
      label);
  }

  public double sumField(int source, int group, int field, boolean ignoreHidden)
  {
    // cache key: packed arguments, aggregate kind in the low byte
    long key = ((long)(source & 0xFFFF) << 48 | (long)(group & 0xFFFF) << 32 | (long)(field & 0xFFFF) << 16 | 0x10L | 
      (ignoreHidden ? 1 : 0));
    // Worked key: source 1, group 2, field 3 and ignoreHidden true give 0x0001000200030011. Each
    // argument is masked to 16 bits, so values that differ only above bit 15 share an entry.
    double sum = 0.0D;
    if (getCache().containsKey(key))
      return ((Double)getCache().get(key)).doubleValue();
    // Sums over every section: the level-0 cursor is saved, each section is opened with setRow(0,
    // -1, i), its total from sumOf is added, and the cursor is restored in finally.
    CursorState state = saveCursor(0);
    try {
      // Clearing initialized stops the per-section readers from seeing the set as having no
      // current row; restoreCursor puts the saved flag back.
      this.initialized = false;
      int limit = getRowCount();
      reset();
      for (int i = 0; i < limit; i++) {
        setRow(0, -1, i);
        sum += sumOf(0, source, group, field, ignoreHidden);
      }

      // Only a finished loop is cached; an exception leaves the cache untouched and the finally
      // block still restores the cursor.
      getCache().put(key, sum);
    } finally {
      restoreCursor(state);
    }
    return sum;
  }

  public DoubleArray getMinMax(int source, int group, int field, boolean ignoreHidden)
  {
    long key1 = ((source & 0xFFFFL) << 48 | (long)(group & 0xFFFF) << 32 | (long)(field & 0xFFFF) << 16 | 0x20L | 
      (ignoreHidden ? 1 : 0));
    long key2 = ((source & 0xFFFFL) << 48 | (long)(group & 0xFFFF) << 32 | (long)(field & 0xFFFF) << 16 | 0x30L | 
      (ignoreHidden ? 1 : 0));

    // Returns two slots combined from getMinMaxOf over every section, cached under kind 0x20 for
    // slot 0 and 0x30 for slot 1; a cache hit needs both keys.
    DoubleArray ret = new DoubleArray();
    ret.setSize(2);
    if ((getCache().containsKey(key1)) && (getCache().containsKey(key2))) {
      ret.setValue(0, ((Double)getCache().get(Long.valueOf(key1)))
        .doubleValue());
      ret.setValue(1, ((Double)getCache().get(Long.valueOf(key2)))
        .doubleValue());
      return ret;
    }
    // The starting pair is Double.MIN_VALUE and Double.MAX_VALUE; with no sections this pair is
    // returned and cached unchanged.
    ret.setValue(0, 4.9E-324D);
    ret.setValue(1, 1.7976931348623157E+308D);
    double minLimit = 4.9E-324D;
    double maxLimit = 1.7976931348623157E+308D;
    CursorState state = saveCursor(0);
    try {
      this.initialized = false;
      int limit = getRowCount();
      reset();
      for (int i = 0; i < limit; i++) {
        setRow(0, -1, i);
        DoubleArray temp = getMinMaxOf(0, source, group, 
          field, ignoreHidden);
        minLimit = OZ.maxDouble(minLimit, temp.getAt(0));
        maxLimit = OZ.minDouble(maxLimit, temp.getAt(1));
      }

      ret.setValue(0, minLimit);
      ret.setValue(1, maxLimit);
      getCache().put(key1, ret.getAt(0));
      getCache().put(key2, ret.getAt(1));
    } finally {
      restoreCursor(state);
    }
    return ret;
  }

  public int countMatches(int source, int group, int field, String label, boolean ignoreHidden)
  {
    // Adds countMatchesOf for the label over every section; unlike the other aggregates, the
    // result is not cached.
    int ret = 0;

    CursorState state = saveCursor(0);
    try {
      this.initialized = false;
      int limit = getRowCount();
      reset();
      for (int i = 0; i < limit; i++) {
        setRow(0, -1, i);
        ret += countMatchesOf(0, source, group, 
          field, label, ignoreHidden);
      }
    } finally {
      restoreCursor(state);
    }
    return ret;
  }

  public int sumAsInt(int source, int group, boolean ignoreHidden) {
    // All top 16 bits are set, source and group sit one slot lower than in the field keys, and the
    // kind is 0x40. Example: source 1, group 2, ignoreHidden false give 0xFFFF000100020040. The
    // total is stored as a double and truncated back to int.
    long key = 0xFFFF000000000000L | (long)(source & 0xFFFF) << 32 | (long)(group & 0xFFFF) << 16 | 0x40L | 
      (ignoreHidden ? 1 : 0);

    if (getCache().containsKey(key))
      return (int)((Double)getCache().get(key)).doubleValue();
    int sum = 0;
    CursorState state = saveCursor(0);
    try {
      this.initialized = false;
      int limit = getRowCount();
      reset();
      for (int i = 0; i < limit; i++) {
        setRow(0, -1, i);
        sum += countOf(0, source, group, ignoreHidden);
      }

      getCache().put(key, (double) sum);
    } finally {
      restoreCursor(state);
    }
    return sum;
  }

  public double averageField(int source, int group, int field, boolean ignoreHidden)
  {
    // The result is the overall sum divided by the overall count, not a mean of section averages:
    // sections with sum 10 and count 2 and with sum 20 and count 3 give 30 / 5 = 6.
    long key = ((source & 0xFFFFL) << 48 | (group & 0xFFFFL) << 32 | (field & 0xFFFFL) << 16 | 0x50L | 
      (ignoreHidden ? 1 : 0));
    double sum = 0.0D;
    if (getCache().containsKey(key))
      return ((Double)getCache().get(key)).doubleValue();
    int count = 0;
    CursorState state = saveCursor(0);
    try {
      this.initialized = false;
      int limit = getRowCount();
      reset();
      for (int i = 0; i < limit; i++) {
        setRow(0, -1, i);
        DoubleArray temp = sumAndCountOf(0, source, group, 
          field, ignoreHidden);
        sum += temp.getAt(0);
        count = (int)(count + temp.getAt(1));
      }
    } finally {
      restoreCursor(state);
    }
    // A zero count caches and returns 0 instead of dividing.
    if (count == 0) {
      getCache().put(key, 0.0D);
      return 0.0D;
    }
    getCache().put(key, sum / count);
    return sum / count;
  }

  public double getTotalAverage()
  {
    int count = 0;
    // Adds getRowCountOf(0) over every section and caches the total as a double under the fixed
    // key -65536, whose top 48 bits are set.
    long key = -65536L;
    if (getCache().containsKey(key)) {
      return ((Double)getCache().get(key)).doubleValue();
    }

    CursorState state = saveCursor(0);
    try {
      this.initialized = false;
      int limit = getRowCount();
      int i = 0;
      while (i < limit) {
        try {
          setRow(0, -1, i);
          count += getRowCountOf(0);
          i++;
        } catch (MissingDataException e) {
          throw e;
        } catch (SourceException e) {
          throw e;
        } catch (BarcodeException e) {
          BarcodeException.printStackTrace_Debug(e);
          OZ.SEND_ERROR("[Error: TotalSetAVG] Field must be number type: " + 
            e
            .GetErrorMessageSuper());
          return count;
        }
      }
    } finally {
      restoreCursor(state);
    }

    getCache().put(key, (double) count);
    return count;
  }

  @Override
  public int getGroupCount(int group) {
    return getRowCountOf(group);
  }

  public int getPosition(int group) {
    return this.positions[group];
  }

  public int getCurrentRow() {
    return this.currentRow;
  }

  public int getWindowRow(int group) {
    // For a level where a window starts, this is the section that window's marks were built for
    // (currentKey), once set; in any other case it is the current section.
    if ((group > 0) && (this.windowMap.containsKey(
      group))) {
      FieldGroup w = (FieldGroup)this.windowMap.get(group);
      if (w.currentKey >= 0)
        return w.currentKey;
    }
    return this.currentRow;
  }

  @Override
  public double sumCached(int row, int offset, int limit, int mode, boolean ignoreHidden, boolean excludeCurrent)
  {
    // Puts a per-block cache in front of DataSetBase.sumCached. Calls with excludeCurrent, or on a
    // level whose getFieldCache is null, are computed afresh each time.
    if (this.fieldRows == null)
      prepareData();
    if ((excludeCurrent) || (getFieldCache(row) == null))
      return super.sumCached(row, 
        offset, limit, 
        mode, 
        ignoreHidden, excludeCurrent);
    // The key holds 20 bits of block position at bit 44, so each block of a level has its own
    // entries, then 12 bits each of offset, limit and mode, kind 0x10 and the ignoreHidden bit.
    // Example: position 2, offset 0, limit 5, mode 1, ignoreHidden false give 0x200000500110.
    long key = ((long)(this.positions[row] & 0xFFFFF) << 44 | 
      (long)(offset & 0xFFF) << 32 | 
      (long)(limit & 0xFFF) << 20 | 
      (long)(mode & 0xFFF) << 8 | 
      0x10L | (ignoreHidden ? 1 : 0));
    if (getFieldCache(row).containsKey(key)) {
      return ((Double)getFieldCache(row).get(key)).doubleValue();
    }
    double result = super.sumCached(row, 
      offset, limit, mode, 
      ignoreHidden, excludeCurrent);
    getFieldCache(row).put(key, result);
    return result;
  }

  @Override
  public DoubleArray getMinMaxCached(int row, int offset, int limit, int mode, boolean ignoreHidden, boolean excludeCurrent)
  {
    if (this.fieldRows == null)
      prepareData();
    if ((excludeCurrent) || (getFieldCache(row) == null))
      return super.getMinMaxCached(row, 
        offset, limit, 
        mode, ignoreHidden, excludeCurrent);
    // Same layout as sumCached, with kind 0x50 for slot 0 and 0x40 for slot 1; a hit needs both
    // entries.
    long key1 = ((long)(this.positions[row] & 0xFFFFF) << 44 | 
      (long)(offset & 0xFFF) << 32 | 
      (long)(limit & 0xFFF) << 20 | 
      (long)(mode & 0xFFF) << 8 | 
      0x50L | (ignoreHidden ? 1 : 0));
    long key2 = ((long)(this.positions[row] & 0xFFFFF) << 44 | 
      (long)(offset & 0xFFF) << 32 | 
      (long)(limit & 0xFFF) << 20 | 
      (long)(mode & 0xFFF) << 8 | 
      0x40L | (ignoreHidden ? 1 : 0));
    if ((getFieldCache(row).containsKey(key1)) && (getFieldCache(row).containsKey(key2))) {
      DoubleArray ret = new DoubleArray(2);
      ret.set(0, ((Double)getFieldCache(row).get(Long.valueOf(key1)))
        .doubleValue());
      ret.set(1, ((Double)getFieldCache(row).get(Long.valueOf(key2)))
        .doubleValue());
      return ret;
    }
    DoubleArray result = super.getMinMaxCached(row, 
      offset, limit, 
      mode, ignoreHidden, excludeCurrent);
    getFieldCache(row).put(key1, result.getValue(0));
    getFieldCache(row).put(key2, result.getValue(1));
    return result;
  }

  @Override
  public int countCached(int row, int offset, int limit, boolean ignoreHidden, boolean excludeCurrent)
  {
    if (this.fieldRows == null)
      prepareData();
    if ((excludeCurrent) || (getFieldCache(row) == null))
      return super.countCached(row, offset, 
        limit, ignoreHidden, 
        excludeCurrent);
    // Offset and limit sit one slot lower than in the other cached keys, bits 32-43 are all set in
    // their place, and the kind is 0x40.
    long key = ((long)(this.positions[row] & 0xFFFFF) << 44 | 
      0xFFF00000000L | 
      (long)(offset & 0xFFF) << 20 | 
      (long)(limit & 0xFFF) << 8 | 
      0x40L | (ignoreHidden ? 1 : 0));
    if (getFieldCache(row).containsKey(key)) {
      return (int)((Double)getFieldCache(row).get(key)).doubleValue();
    }
    int result = super.countCached(row, offset, 
      limit, ignoreHidden, 
      excludeCurrent);
    getFieldCache(row).put(key, (double) result);
    return result;
  }

  @Override
  public DoubleArray averageCached(int row, int offset, int limit, int mode, boolean ignoreHidden, boolean excludeCurrent)
  {
    if (this.fieldRows == null)
      prepareData();
    if ((excludeCurrent) || (getFieldCache(row) == null))
      return super.averageCached(row, 
        offset, limit, mode, 
        ignoreHidden, excludeCurrent);
    // Same layout as sumCached, with kind 0x20 for slot 0 and 0x30 for slot 1.
    long key1 = ((long)(this.positions[row] & 0xFFFFF) << 44 | 
      (long)(offset & 0xFFF) << 32 | 
      (long)(limit & 0xFFF) << 20 | 
      (long)(mode & 0xFFF) << 8 | 
      0x20L | (ignoreHidden ? 1 : 0));
    long key2 = ((long)(this.positions[row] & 0xFFFFF) << 44 | 
      (long)(offset & 0xFFF) << 32 | 
      (long)(limit & 0xFFF) << 20 | 
      (long)(mode & 0xFFF) << 8 | 
      0x30L | (ignoreHidden ? 1 : 0));
    if ((getFieldCache(row).containsKey(key1)) && (getFieldCache(row).containsKey(key2))) {
      DoubleArray ret = new DoubleArray();
      ret.setSize(2);
      ret.setValue(0, ((Double)getFieldCache(row).get(Long.valueOf(key1)))
        .doubleValue());
      ret.setValue(1, ((Double)getFieldCache(row).get(Long.valueOf(key2)))
        .doubleValue());
      return ret;
    }
    DoubleArray result = super.averageCached(row, 
      offset, limit, mode, 
      ignoreHidden, excludeCurrent);
    getFieldCache(row).put(key1, result.getAt(0));
    getFieldCache(row).put(key2, result.getAt(1));
    return result;
  }

  protected void prepare()
  {
    setPreparing(true);
  }

  public void addWindow(FieldGroup group) {
    // Registers a window in groups and in windowMap under its start level. It also fills rowGroups
    // for every level from start to start + fieldNames.size() inclusive, at index level-1.
    // Example: start 1 with two field names covers levels 1, 2 and 3 at indexes 0 to 2.
    this.groups.add(group);
    this.windowMap.put(group.start, group);
    int limit = group.start + group.fieldNames.size();
    for (int j = group.start; j <= limit; j++) {
      this.rowGroups.put(j - 1, group);
    }
  }

  private boolean isWithinRange(int group, int index, int start)
  {
    // Tells advanceWindow whether enough rows are recorded already. An index below -1 encodes a
    // row count: the test holds once more than -(index+2) rows are read, so -3 needs start above
    // 1. An index of -1 asks whether the block after the current one has begun, meaning the
    // current block is complete. Any other index asks whether endMarks has an entry at the block
    // start plus index.
    if (index < -1) {
      if (start > -1 * (index + 2))
        return true;
    } else if (index == -1) {
      if (this.startMarks[group].size() > this.positions[group] + 1)
        return true;
    } else if ((this.startMarks[group].size() > this.positions[group]) && (
      this.endMarks[group].size() > this.startMarks[group]
      .valueAt(this.positions[group]) + 
      index)) {
      return true;
    }
    return false;
  }

  private void buildSortKeys() {
    // Runs once per set, guarded by sorted. For each window it resolves the group field names to
    // columns, resets the window's linked search and resolves that search's columns on both sides,
    // and rebuilds sortItems.
    if (this.sorted) {
      return;
    }
    this.sorted = true;

    int limit1 = this.groups.size();
    for (int i = 0; i < limit1; i++) {
      FieldGroup g = (FieldGroup)this.groups.getAt(i);
      int limit2 = g.fieldNames.size();
      g.positions.clear();
      for (int j = 0; j < limit2; j++) {
        int pos;
        try {
          pos = getFieldIndex((String)g.fieldNames
            .getAt(j));
        } catch (Error e) {
          // An unknown name keeps its slot as -1, so positions stays aligned with fieldNames;
          // advanceWindow treats -1 as always different.
          g.positions.add(-1); continue;
        }

        if (pos >= 0)
          g.positions.add(pos);
        else
          g.positions.add(-1);
      }

      if ((g.search != null) && (g.search.source != null)) {
        g.search.start = 0;
        g.search.current = -1;
        g.search.enabled = true;
        g.search.matches.clear();
        g.search.keys.clear();
        // Only names that resolve are added, so keys and matches can differ in length;
        // advanceWindow compares only the first min(sizes) pairs.
        for (int j = 0; j < g.search.values.size(); j++) {
          try {
            int pos = getFieldIndex(
              (String)g.search.labels
              .getAt(j));
            if (pos >= 0)
              g.search.keys.add(pos);
          }
          catch (Error e) {
          }
          try {
            int pos = g.search.source.getFieldIndex(
              (String)g.search.values
              .getAt(j));
            if (pos >= 0)
              g.search.matches.add(pos);
          }
          catch (Error e) {
          }}
      }
      g.sortItems.clear();
      g.dirty = false;
      ObjectList rows = g.sortItems;
      try {
        // Walking from last to first and inserting at 0 keeps sortItems in name order. A name with
        // a usable order gets its descriptor. A resolvable name without one gets the fixed
        // ascending descriptor 0x10100000|pos, but only after a later name has added an entry, and
        // it then marks the window dirty.
        for (int j = g.sortNames.size() - 1; j >= 0; j--) {
          int pos = -1;
          try { pos = getFieldIndex(
              (String)g.sortNames
              .getAt(j));
          }
          catch (Error e) {
          }
          int order;
          if ((pos >= 0) && 
            (j < g.sortOrders.size()) && 
            (j < g.sortModes.size()) && 
            ((order = buildSortOrder(pos, 
              (String)g.sortOrders
              .getAt(j), 
              (String)g.sortModes
              .getAt(j))) != 0)) {
            rows.insert(0, 
              new CacheSlot(order, null));
          }
          else if ((pos >= 0) && (rows.size() > 0)) {
            rows.insert(0, 
              new CacheSlot(0x10100000 | 0xFF & pos, 
              null));
            g.dirty = true;
          }
        }
      }
      catch (Error e) {
        // An Error leaves the window with no sort items at all rather than a partial list.
        rows.clear();
        g.dirty = false;
      }
    }
  }

  /**
   * This extends the group-break tables for a window level until the requested row offset is
   * covered. It reads at least 30 rows per call and restores the cursor, read position and linked-source
   * position before returning.
   */
  protected void advanceWindow(int group, int index) {
    if (this.groupCount < 2) {
      return;
    }
    // Level n uses the window at rowGroups[n-1]; its windowRow counts the rows read so far, and -1
    // means reading has finished.
    FieldGroup w = (FieldGroup)this.rowGroups
      .get(group - 1);
    if ((w == null) || (w.windowRow < 0)) {
      return;
    }
    if (isWithinRange(group, index, w.windowRow)) {
      return;
    }
    // Sort keys and search columns are resolved before the first row is read.
    if (w.windowRow == 0) {
      buildSortKeys();
    }
    // The key is taken before currentKey can change, and every exit hands it to restoreState.
    Object resetKey = getKeyValue(w.currentKey);
    if (w.currentKey < 0) {
      w.currentKey = this.currentRow;
    }
    int start = w.start;
    int limit = w.fieldNames.size();
    SearchState fs = null;
    int rp = -1;
    int rs = -1;
    int sc = -1;
    int fp = -1;
    int ls = 0;
    boolean force = false;
    // With a linked search, the source set is borrowed: fp and sc keep its read position and its
    // row in fs.group. When the source stands on another section or level-0 block, rs and rp keep
    // those, and the source is moved to this set's section.
    if ((w.search != null) && (w.search.source != null)) {
      fs = w.search;
      fp = fs.source.getReadPosition();
      sc = fs.source.getRowIndex(fs.group);
      if ((fs.source.getCurrentRow() != this.currentRow) || 
        (fs.source.getPosition(0) != this.positions[0])) {
        rs = fs.source.getCurrentRow();
        rp = fs.source.getPosition(0);
        fs.source.setRow(0, this.positions[0], 
          this.currentRow);
      }
      // If the source's block position has changed since the previous call (fs.current), matching
      // restarts from the source's first row.
      force = fs.current != fs.source.getPosition(fs.group);
      if (force) {
        fs.current = fs.source.getPosition(fs.group);
        fs.start = 0;
      }
      // fs.start below 1 means no source row is current yet, so the source steps to its first row;
      // a source with no rows records its row index and the call returns without reading.
      // Otherwise the source goes back to the row where the previous call stopped.
      if (fs.start < 1) {
        fs.source.resetRowIndex(fs.group);
        if (!fs.source.nextRow(fs.group)) {
          fs.start = fs.source.getRowIndex(fs.group);
          if ((rp >= 0) || (rs >= 0)) {
            fs.source.setRow(0, rp, rs);
          }
          fs.source.advanceBy(fs.group, sc);
          fs.source.setReadPosition(fp);
          restoreState(resetKey);
          return;
        }
        fs.start = 1;
      } else {
        fs.source.advanceBy(fs.group, fs.start);
      }
      // ls is the number of key and lookup pairs compared per row.
      ls = OZ.minInt(fs.matches.size(), fs.keys.size());
    }
    // rowOrders keeps one order list per section, padded with null slots up to the current one.
    while (this.currentRow >= w.rowOrders.size()) {
      w.rowOrders.add(null);
    }
    IntList rows = (IntList)w.rowOrders.get(this.currentRow);
    // An order is built once per section, and only when there is something to order by: sort
    // items, a source read at a level above 0, or a dirty search.
    if ((rows == null) && (
      (w.sortItems.size() > 0) || (
      (fs != null) && (
      (fs.group > 0) || 
      (fs.dirty))))) {
      try {
        // sv maps the joined lookup values of each source row to its one-based place in the
        // source's order, so rows here can follow that order. Walking backwards makes the earliest
        // place win for a repeated key.
        StringMap sv = new StringMap();
        boolean dirty = false;
        if ((fs != null) && (fs.group > 0)) {
          IntList rows2 = (IntList)((FieldGroup)fs.source.rowGroups.get(fs.group - 
            1))
            .rowOrders.get(this.currentRow);
          if ((rows2 != null) && (rows2.size() > 0)) {
            DataSetCursorRestore cursor = 
              new DataSetCursorRestore(
              fs.source, 0);
            try {
              fs.source.resetRowIndex(0);
              for (int j = rows2.size() - 1; j >= 0; 
                j--) {
                fs.source.advanceBy(0, 
                  rows2.get(j));
                // joined lookup values form the key
                String key = "";
                for (int k = 0; k < ls; k++) {
                  key = key + fs.source
                    .getString(0, 
                    fs.matches.get(
                    k));
                  if (k != ls - 1) {
                    key = key + "%oz@";
                  }
                }
                sv.put(key, j + 1);
              }
            }
            finally {
              cursor.restore();
            }
          } else if (fs.dirty) {
            dirty = true;
          }
        } else if ((fs != null) && (fs.dirty)) {
          dirty = true;
        }
        // Without an order from the source, a dirty search takes every level-0 source row in plain
        // order instead.
        if (dirty) {
          DataSetCursorRestore cursor = 
            new DataSetCursorRestore(fs.source, 0);
          try {
            fs.source.resetRowIndex(0);
            for (int j = fs.source.getGroupCount(0) - 
              1; j >= 0; j--) {
              fs.source.advanceBy(0, j + 1);
              String key = "";
              for (int k = 0; k < ls; k++) {
                key = key + fs.source
                  .getString(0, 
                  fs.matches.get(
                  k));
                if (k != ls - 1) {
                  key = key + "%oz@";
                }
              }
              sv.put(key, j + 1);
            }
          }
          finally {
            cursor.restore();
          }
        }
        // rows holds one-based row numbers of the section in reading order. A single row needs no
        // sorting, and an empty section leaves rows null.
        int length = getGroupCount(0);
        if (length > 1) {
          // A plain sortRows runs when the window is not dirty and no source order exists.
          // Otherwise sortByMultipleColumns runs when source keys were collected, else sortGroups
          // over the window's sort items.
          if ((!w.dirty) && (sv.size() <= 
            0)) {
            if (w.sortItems.size() > 0) {
              rows = new IntList();
              for (int j = 0; j < length; j++) {
                rows.add(j + 1);
              }
              DataSetCursorRestore cursor = 
                new DataSetCursorRestore(this, 0);
              try {
                sortRows(rows, w.sortItems);
              }
              finally {
                cursor.restore();
              }
            }
          } else {
            rows = new IntList();
            for (int j = 0; j < length; j++) {
              rows.add(j + 1);
            }
            DataSetCursorRestore cursor = 
              new DataSetCursorRestore(this, 0);
            try {
              if (sv.size() > 0) {
                sortByMultipleColumns(rows, 
                  0, 
                  length - 1, 
                  fs.keys, 
                  ls, 
                  true, 
                  sv, 
                  w.sortItems);
              } else
                sortGroups(rows, 
                  0, 
                  length - 1, 
                  w.sortItems, 
                  0, 
                  "");
            }
            finally
            {
              cursor.restore();
            }
          }
        } else if (length > 0) {
          rows = new IntList();
          rows.add(1);
        } } catch (Error e) {
        if (rows != null)
          rows.clear();
        else {
          rows = new IntList();
        }
      }
    }
    if (rows == null) {
      rows = new IntList();
    }
    w.rowOrders.set(this.currentRow, rows);
    // row is the count at entry and the base of the read-ahead target below.
    int row = w.windowRow;
    // With no group fields and no search, every row belongs to one block at the window's start
    // level, so rows are only appended; isValidAt decides where the section ends.
    if ((limit == 0) && (fs == null)) {
      try {
        do {
          // nextRow is one-based: the next count, or the order list's entry for it. Example: order
          // [3,1,2] with windowRow 0 reads row 3 and records 2 in endMarks.
          int nextRow = w.windowRow + 1;
          if (nextRow <= rows.size()) {
            nextRow = rows.get(
              nextRow - 
              1);
          }
          if (!isValidAt(0, nextRow)) {
            w.windowRow = -1;
            break;
          }
          // The first row also opens the block; limit is 0 here, so only the start level is
          // touched.
          if (w.windowRow == 0) {
            for (int j = 0; j < limit + 1; 
              j++) {
              this.startMarks[(start + j)]
                .add(this.endMarks[(start + 
                j)]
                .size());
              this.endMarks[(start + j)]
                .add(nextRow - 1);
            }
          } else {
            this.endMarks[(start + limit)]
              .add(nextRow - 1);
          }w.windowRow += 1;
        }
        // read at least 30 rows ahead per call
        while ((w.windowRow <= row + 
          29) || 
          (
          !isWithinRange(
          group, index, 
          w.windowRow)));
      } catch (Error e) {
        w.windowRow = -1;
      }
      restoreState(resetKey);
      return;
    }
    // This path reads until the section or the source runs out, with no read-ahead limit.
    int ps = getReadPosition();
    int rc = getRowIndex(0);
    boolean ln = this.initialized;
    try
    {
      while (true) {
        // Set before each read: if the flag is still set after advanceWith, no row was found and
        // the window is finished.
        this.initialized = true;
        int nextRow = w.windowRow + 1;
        if (nextRow <= rows.size()) {
          nextRow = rows.get(
            nextRow - 
            1);
        }
        advanceWith(0, nextRow, 
          false);
        if (this.initialized)
        {
          w.windowRow = -1;
          break;
        }
        // Each row must equal the source's current row on every compared pair. A miss moves the
        // source on, and while fs.enabled is set, each source row stepped over adds a block start
        // at every level, leaving an empty block. When the source runs out, the row stays
        // unrecorded and the call returns.
        if (fs != null) {
          boolean matched = false;
          int skipped = 0;
          while (!matched) {
            try {
              for (int k = 0; k < ls; k++) {
                matched = 
                  getString(
                  0, 
                  fs.keys
                  .get(k))
                  .equals(fs.source
                  .getString(fs.group, 
                  fs.matches
                  .get(k)));
                if (!matched) {
                  break;
                }
              }
            }
            catch (Error e) {
              // An Error while reading a pair counts as no match.
              matched = false;
            }
            if (!matched) {
              if (fs.source.nextRow(fs.group)) {
                if (fs.enabled) {
                  for (int k = 0; k < limit + 
                    1; k++) {
                    this.startMarks[(start + k)]
                      .add(this.endMarks[(start + k)].size());
                  }
                }
                fs.enabled = true;
                skipped++;
                continue;
              }
              if (force && fs.enabled) {
                for (int k = 0; k < limit + 
                  1; k++) {
                  this.startMarks[(start + k)]
                    .add(this.endMarks[(start + k)].size());
                }
              }
              fs.enabled = true;
              fs.start = fs.source.getRowIndex(
                fs.group);
              if ((rp >= 0) || (rs >= 0)) {
                fs.source.setRow(0, rp, rs);
              }
              fs.source.advanceBy(fs.group, sc);
              fs.source.setReadPosition(fp);
              restoreState(resetKey);
              this.initialized = ln;
              advanceBy(0, rc);
              setReadPosition(ps);
              return;
            }
          }
        }
        // The first row that matches a new source row opens a block at every level of the window;
        // clearing fs.enabled makes the following rows of that source row compare normally.
        if ((fs != null) && (fs.enabled)) {
          for (int j = 0; j < limit + 
            1; j++) {
            this.startMarks[(start + j)]
              .add(this.endMarks[(start + j)].size());
            this.endMarks[(start + j)]
              .add(nextRow - 1);
          }
          fs.enabled = false;
        }
        else if ((fs != null) || (w.windowRow != 0)) {
          // Compares the group fields with the previous row's. At the first differing field j,
          // level start+j takes the row as a new entry, each deeper level opens a block with it,
          // and the deepest level takes the row in every case. Example: with fields region and
          // city, a new city in the same region adds an entry at start+1 and opens a block at
          // start+2.
          int j = 0;
          while (j < limit) {
            boolean di;
            int rp2 = w.positions.get(j);
            // An unresolved column never matches, so it starts a new entry on every row.
            if (rp2 < 0) {
              di = false;
            } else {
              DataItem item = (DataItem)((ObjectList)this.fieldRows
                .get(0))
                .getAt(rp2);
              // A computed field compares with the value stored from the previous row in w.values,
              // where two nulls count as equal. A stored field compares with getGroupField: two
              // empty items are equal, and an empty item never equals a filled one.
              if (item.getKind() == 2)
              {
                Object v;
                try
                {
                  v = evaluateField(0, 
                    rp2, 
                    item);
                } catch (Error e) {
                  v = null;
                }
                Object lv = w.values
                  .get(rp2);
                if ((lv == null) && (v == null)) {
                  di = true;
                } else
                  di = lv == null ? false : lv.equals(v);
              }
              else
              {
                DataItem lv = 
                  getGroupField(w, 
                  rp2);
                di = !item.isEmpty() && !lv.isEmpty() ? item.equals(lv) : 
                  item.isEmpty() == lv.isEmpty();
              }
            }
            if (di) {
              j++;
              continue;
            }
            this.endMarks[(start + j)]
              .add(nextRow - 1);
            for (int k = j + 1; k < limit; 
              k++) {
              this.startMarks[(start + k)]
                .add(this.endMarks[(start + k)].size());
              this.endMarks[(start + k)]
                .add(nextRow - 1);
            }
            this.startMarks[(start + limit)]
              .add(this.endMarks[(start + limit)].size());
            break;
          }

          this.endMarks[(start + limit)]
            .add(nextRow - 1);
        } else {
          // The very first row without a search opens a block and takes an entry at every level.
          for (int j = 0; j < limit + 
            1; j++) {
            this.startMarks[(start + j)]
              .add(this.endMarks[(start + j)].size());
            this.endMarks[(start + j)]
              .add(nextRow - 1);
          }
        }

        // This row's computed values are kept for the next comparison, and computeGroup records
        // the rest.
        for (int j = 0; j < ((ObjectList)this.fieldRows
          .get(0)).size(); j++) {
          DataItem item = (DataItem)((ObjectList)this.fieldRows
            .get(0))
            .getAt(j);
          if (item.getKind() == 2) {
            Object v;
            try
            {
              v = evaluateField(0, j, item);
            } catch (Error e) {
              v = null;
            }
            w.values.put(j, v);
          }
        }
        computeGroup(w);
        w.windowRow += 1;
      }
    }
    catch (Error e) {
      // An Error ends reading for this window.
      w.windowRow = -1;
    }
    if (fs != null) {
      // When this section ran out and the source still has a row, that source row gets its own
      // block start at every level.
      if ((w.windowRow == -1) && 
        (fs.source
        .nextRow(fs.group))) {
        for (int j = 0; j < limit + 1; j++) {
          this.startMarks[(start + j)]
            .add(this.endMarks[(start + j)].size());
        }
      }
      // The source's row index is stored in fs.start so the next call resumes there.
      fs.start = fs.source.getRowIndex(
        fs.group);
      if ((rp >= 0) || (rs >= 0)) {
        fs.source.setRow(0, rp, rs);
      }
      fs.source.advanceBy(fs.group, sc);
      fs.source.setReadPosition(fp);
    }
    restoreState(resetKey);
    this.initialized = ln;
    advanceBy(0, rc);
    setReadPosition(ps);
  }

  @Override
  public boolean isFieldNull(int row, int field) {
    // A bad index throws even before the initialized test. Without a current row every field
    // counts as null; zeroOnNull plays no part here.
    if ((field < 0) || (field >= ((ObjectList)this.fieldRows.get(row))
      .size())) {
      throw new SourceException("OZCDataSource: isFieldNull: illigal field index number: " + 
        field, this.sourceName, "");
    }
    DataItem item = (DataItem)((ObjectList)this.fieldRows.get(row))
      .getAt(field);
    if (this.initialized) {
      return true;
    }
    if (item.getKind() == 2) {
      Object v = evaluateField(row, field, item);
      if (v == Null.NULL) {
        return true;
      }
    } else if (item.isEmpty()) {
      return true;
    }
    return false;
  }

  public void setPendingRefresh(boolean v) {
    this.pendingRefresh = v;
  }

  public boolean getPendingRefresh() {
    return this.pendingRefresh;
  }

  public void restoreCursor(CursorState state) {
    // Order matters: setRow reopens the saved block of the saved section, advanceBy then returns
    // to the row within it, and only after that are the initialized flag and read position put
    // back.
    setRow(state.rowEnd, state.offset, state.length);
    advanceBy(state.rowEnd, state.rowStart);
    this.initialized = state.dirty;
    setReadPosition(state.readPosition);
  }

  public CursorState saveCursor(int row) {
    // rowEnd keeps the level, offset its block position, length the section, rowStart the
    // one-based row and dirty the initialized flag, matching what restoreCursor reads.
    CursorState state = new CursorState();
    state.rowEnd = row;
    state.offset = getPosition(row);
    state.length = getCurrentRow();
    state.readPosition = getReadPosition();
    state.rowStart = getRowIndex(row);
    state.dirty = this.initialized;
    return state;
  }

  protected DataItem getFieldObject(int field, boolean merge, int fieldIndex) {
    // Copies a field into a new item, using the fixed code 12 when merge is set and the source
    // item's code otherwise; the first argument selects the level's item list. A missing value
    // gives an item marked empty, or under zeroOnNull one whose empty flag was set and then
    // cleared. A present value takes its text from getString.
    if ((fieldIndex < 0) || (fieldIndex >= ((ObjectList)this.fieldRows.get(
      field)).size())) {
      throw new SourceException("OZCDataSource: getFieldObject: illigal field index number: " + 
        fieldIndex, this.sourceName, "");
    }
    DataItem item = (DataItem)((ObjectList)this.fieldRows.get(field))
      .getAt(fieldIndex);
    DataItem newItem;
    if (merge)
      newItem = ValueBuffers.createByType(1, 12);
    else {
      newItem = ValueBuffers.createByType(1, item.getSqlType());
    }
    if (this.initialized) {
      if (this.zeroOnNull) {
        newItem.setEmpty(true);
        newItem.setEmpty(false);
        return newItem;
      }
      newItem.setEmpty(true);
      return newItem;
    }

    if (item.getKind() == 2) {
      Object v = evaluateField(field, fieldIndex, item);
      if (v == Null.NULL) {
        if (this.zeroOnNull) {
          newItem.setEmpty(true);
          newItem.setEmpty(false);
          return newItem;
        }
        newItem.setEmpty(true);
        return newItem;
      }
    }
    else if (item.isEmpty()) {
      if (this.zeroOnNull) {
        newItem.setEmpty(true);
        newItem.setEmpty(false);
        return newItem;
      }
      newItem.setEmpty(true);
      return newItem;
    }

    newItem.setRaw(getString(field, fieldIndex));
    return newItem;
  }

  public void setSortSpec(String text)
  {
    // An earlier spec is dropped first, so empty text clears the sort.
    this.sortSpec = null;
    if (text.length() > 0) {
      text = text.replace('\t', ' ');
      text = text.replace('\n', ' ');
      text = text.replace('\r', ' ');
      // Items are split by StringSplitter on character code 44, and each item may end in " asc" or
      // " desc" in any letter case. A repeated name keeps its first entry. Example: "b DESC, a, b"
      // gives b Descending, then a Ascending.
      String[] names = StringSplitter.split(44, text);
      HashSet<String> set = new HashSet<>();
      boolean asc = true;
      this.sortSpec = new SortSpec();
      for (int i = 0; i < names.length; i++) {
        String name = names[i].trim();
        String sub = name.toLowerCase();
        int k;
        if ((k = sub.indexOf(" asc")) >= 0 && k == sub.length() - 4) {
          asc = true;
        }
        else if ((k = sub.indexOf(" desc")) >= 0 && k == sub.length() - 5) {
          asc = false;
        }
        else {
          asc = true;
          k = sub.length();
        }
        name = name.substring(0, k).trim();
        if (!set.contains(name)) {
          this.sortSpec.fieldNames.add(name);
          this.sortSpec.modes.add("Normal");
          this.sortSpec.directions.add(asc ? "Ascending" : "Descending");
          set.add(name);
        }
      }
      // When no entries result, sortSpec stays null.
      if (this.sortSpec.fieldNames.size() < 1)
        this.sortSpec = null;
    }
  }

  public void setSortFieldName(String value)
  {
    // Naming a filter field creates an empty SortSpec, so applySort and ensureSortCache run even
    // without sort names.
    this.sortFieldName = value;
    if (this.sortSpec == null)
      this.sortSpec = new SortSpec();
  }

  protected void applySort()
  {
    if (this.sortSpec == null)
      return;
    // A lookup failure is ignored and keeps the earlier sortFieldIndex.
    if (!OZ.isNullOrEmptyText(this.sortFieldName)) {
      try 
      {
        this.sortFieldIndex = getFieldIndex(this.sortFieldName);
      }
      catch (Throwable localThrowable1)
      {
      }
    }
    ObjectList modes = this.sortSpec.sortItems;
    // Descriptors are built once; fieldNames is emptied afterwards, so a later call finds either
    // sortItems filled or no names left.
    if (modes.size() > 0) {
      return;
    }
    try {
      int count = this.sortSpec.fieldNames.size();
      if (count == 0) {
        return;
      }
      for (int i = count - 1; i >= 0; i--) {
        int pos = -1;
        try { pos = getFieldIndex(
            (String)this.sortSpec.fieldNames
            .getAt(i));
        }
        catch (Throwable localThrowable2)
        {
        }
        int order = 0;
        if ((pos >= 0) && 
          (i < this.sortSpec.directions.size()) && 
          (i < this.sortSpec.modes.size())) {
          order = buildSortOrder(pos, 
            (String)this.sortSpec.directions
            .getAt(i), 
            (String)this.sortSpec.modes.getAt(i));
          if (order != 0)
            modes.insert(0, new CacheSlot(order, null));
        } } } catch (Throwable localThrowable3) { modes.clear(); }
    // Any Throwable during the build clears the partial list, and the names are dropped in every
    // case.
    this.sortSpec.fieldNames.clear();
  }

  // packs key type, direction and field index into one sort descriptor
  private int buildSortOrder(int fieldIndex, String sortOrder, String sortMode) {
    // The key type goes in bits 24-31, a 1 for "Ascending" in bit 20, and the low 8 bits of the
    // field index below. Numeric and date codes use type 4 and text uses 2, or 4 with
    // "TextAsNumbers". Binary codes yield type 1 and so 0, as does mode "None"; 0 means do not
    // sort by this field. Example: field 3, ascending, numeric gives 0x04100003.
    int order = 0;
    if (!sortMode.equals("None")) {
      boolean ascending = sortOrder.equals("Ascending");
      int mode;
      switch (getFieldType(fieldIndex)) {
      case -7:
      case -6:
      case -5:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 91:
      case 92:
      case 93:
        mode = 4; break;
      case -4:
      case -3:
      case -2:
      case 2004:
        mode = 1; break;
      default:
        if (sortMode.equals("TextAsNumbers")) {
          mode = 4;
        } else {
          mode = 2;
        }
      }
      if (mode > 1) {
        order = 0xFF000000 & mode << 24 | 
          0xF00000 & (ascending ? 1 : 0) << 20 | 
          0xFF & fieldIndex;
      }
    }
    return order;
  }

  private void setSortState(int sortDirection)
  {
    // Marks the list as built: with overrideSort on, adjustRowLimit reads the cached list through
    // its first branch. The direction becomes -1 if a filter was active and 0 otherwise.
    this.overrideSort = true;
    if (sortDirection != 0)
      this.sortDirection = -1;
    else
      this.sortDirection = 0;
  }

  protected void ensureSortCache() {
    // Builds the row order of sortSpec.sortItems once per section. Rows are collected (only those
    // whose filter field reads true when sortFieldIndex is set), sorted by sortRows and cached in
    // sortSpec.cache[currentRow]. Without sort items it only sets sortDirection to 1 for a filter
    // field, so adjustRowLimit filters lazily.
    if (this.sortSpec == null)
      return;
    if (this.sortFieldIndex >= 0)
      this.sortDirection = 1;
    else {
      this.sortDirection = 0;
    }
    ObjectList modes = this.sortSpec.sortItems;
    if (modes.size() < 1)
      return;
    if (this.currentRow < 0)
      return;
    while (this.currentRow >= this.sortSpec.cache.size()) {
      this.sortSpec.cache.add(null);
    }
    IntList rows = (IntList)this.sortSpec.cache.get(this.currentRow);
    if ((rows == null) && 
      (modes.size() > 0)) {
      this.overrideSort = false;
      int savedDir = this.sortDirection;
      // The direction is cleared while the rows are collected, so nextRow and the row count see
      // unsorted physical rows.
      this.sortDirection = 0;

      DataSetCursorRestore cursor = new DataSetCursorRestore(this, 0);
      try {
        rows = new IntList();
        int limit = getGroupCount(0);
        if (limit > 1) {
          if (this.sortFieldIndex >= 0) {
            resetRowIndex(0);
            int index = 1;
            while (nextRow(0)) {
              try {
                if (!getForcedBool(0, 
                  this.sortFieldIndex)) {
                  continue;
                }
              }
              catch (Error e) {
              }
              rows.add(index++);
            }
          } else {
            for (int i = 0; i < limit; i++) {
              rows.add(i + 1);
            }
          }
          sortRows(rows, modes);
        }
        else if (limit == 1) {
          rows.add(1);
        }
        setSortState(savedDir);
      }
      catch (ExportCanceledException e) {
        setSortState(savedDir);
        throw e;
      } catch (ExportException e) {
        setSortState(savedDir);
        throw e;
      } catch (Throwable localThrowable) {
        setSortState(savedDir);
      } finally {
        cursor.restore();
      }
      this.sortSpec.cache.set(this.currentRow, rows);
    }
  }

  protected int adjustRowLimit(int rowCount) {
    // Maps a one-based logical row of the current section to a one-based physical row through
    // sortSpec.cache. It returns 0 when the logical row does not exist and the input unchanged
    // when no mapping applies. Example: the list [2,5,9] maps 2 to 5 and 4 to 0.
    if (this.currentRow < 0)
      return rowCount;
    if (this.sortSpec == null)
      return rowCount;
    if (rowCount < 1)
      return rowCount;
    int i;
    if ((this.overrideSort) && 
      (this.sortSpec.cache.size() > this.currentRow)) {
      IntList rows = (IntList)this.sortSpec.cache.get(this.currentRow);
      if (rows == null)
        return rowCount;
      if (rows.size() < rowCount)
        return 0;
      return rows.get(rowCount - 1);
    }if (this.sortDirection > 0) {
      while (this.currentRow >= this.sortSpec.cache.size()) {
        this.sortSpec.cache.add(null);
      }
      IntList rows = (IntList)this.sortSpec.cache.get(this.currentRow);
      if (rows == null) {
        rows = new IntList();
        this.sortSpec.cache.set(this.currentRow, 
          rows);
      }
      if (rows.size() > rowCount - 1)
        return rows.get(rowCount - 1);
      i = 0;
      if (rows.size() > 0)
        i = rows.get(rows.size() - 1);
      int savedDirection = this.sortDirection;
      DataSetCursorRestore cursor = new DataSetCursorRestore(this, 0);
      try {
        // sortDirection is cleared while scanning so that the nextRow and getFieldPosition calls
        // inside see raw row numbers and do not recurse into adjustRowLimit.
        this.sortDirection = 0;
        // Places level 0 on raw row i, where 0 is before the first row, so nextRow continues from
        // there.
        getFieldPosition(0, i);
        while (nextRow(0)) {
          i++;
          try {
            if (!getForcedBool(0, 
              this.sortFieldIndex)) {
              continue;
            }
          }
          catch (Error e) {
          }
          // An Error reading the filter value keeps the row, as in ensureSortCache.
          rows.add(i);
          if (rows.size() > rowCount - 1) {
            this.sortDirection = savedDirection;
            return i;
          }
        }
        // Running out of rows marks the list complete (-1), so later calls read it directly.
        this.sortDirection = -1;
      }
      catch (ExportCanceledException e) {
        this.sortDirection = savedDirection;
        throw e;
      } catch (ExportException e) {
        this.sortDirection = savedDirection;
        throw e;
      } catch (Throwable localThrowable1) {
        // Other failures also end the scan and treat the list as complete.
        this.sortDirection = -1;
      }
      finally
      {
        cursor.restore();
      }if (rows.size() < rowCount)
        return 0;
      return rows.get(rowCount - 1);
    }if (this.sortDirection < 0) {
      while (this.currentRow >= this.sortSpec.cache.size()) {
        this.sortSpec.cache.add(null);
      }
      IntList rows = (IntList)this.sortSpec.cache.get(this.currentRow);
      if (rows == null)
        return rowCount;
      if (rows.size() < rowCount)
        return 0;
      return rows.get(rowCount - 1);
    }
    return rowCount;
  }

  public boolean hasNextGroupRow(int window) {
    // True when the current block of a window level holds at least one row; advanceWindow(window,
    // 0) first makes sure that row is read if it exists. An unopened position gives false.
    if (window <= 0) {
      throw new BarcodeException("invalid gds");
    }
    advanceWindow(window, 0);
    IntList sizes = this.startMarks[window];
    if (this.positions[window] < 0)
      return false;
    if (sizes.size() > this.positions[window] + 1) {
      return 
        sizes.valueAt(this.positions[window] + 
        1) > 
        sizes.valueAt(this.positions[window]);
    }
    if (sizes.size() <= this.positions[window]) {
      return false;
    }
    return this.endMarks[window].size() > 
      sizes.valueAt(this.positions[window]);
  }

  @Override
  public boolean hasNextRow(int window) {
    // Returns true when the row after the cursor lies outside the current block, either in the
    // next block or beyond every recorded row, and false while it is inside. Example: starts [0,3]
    // with 5 endMarks entries in block 0 give false with the cursor on row 2, since index 2 is
    // below 3, and true on row 3.
    if (window <= 0) {
      throw new BarcodeException("invalid gds");
    }
    int limit = this.rowIndexes[window] + 1;
    // limit is the one-based number of the next row, so limit-1 is its zero-based offset.
    limit++;
    advanceWindow(window, limit - 1);
    if (this.startMarks[window].size() > 
      this.positions[window]) {
      int row = this.startMarks[window]
        .valueAt(this.positions[window]) + limit - 1;
      if (row < this.endMarks[window].size()) {
        if ((this.startMarks[window].size() > this.positions[window] + 1) && 
          (row >= this.startMarks[window]
          .valueAt(this.positions[window] + 1))) {
          return true;
        }
        return false;
      }
      // Past all recorded rows, or at a position with no block start, the answer is true.
      return true;
    }
    return true;
  }

  @Override
  public boolean canAdvance(int window, int rows) {
    // True when the current block holds at least rows rows, after reading up to offset rows-1; an
    // unopened position counts as size 0.
    if (window <= 0) {
      throw new BarcodeException("invalid gds");
    }
    advanceWindow(window, rows - 1);
    IntList sizes = this.startMarks[window];
    int limit = 0;
    if (sizes.size() > this.positions[window] + 1) {
      limit = sizes.valueAt(this.positions[window] + 1) - 
        sizes.valueAt(this.positions[window]);
    }
    else if (sizes.size() <= this.positions[window]) {
      limit = 0;
    } else
      limit = this.endMarks[window].size() - 
        sizes.valueAt(this.positions[window]);
    return rows <= limit;
  }

  public int getRowCountOf(int window) {
    // advanceWindow(window, -1) reads on until the next block begins or the rows run out, so the
    // size is final. The size is the next start minus this start, or the remaining endMarks
    // entries for the last block. Example: starts [0,3,7] with 9 entries give 4 rows for block 1
    // and 2 for block 2.
    if (window <= 0) {
      throw new BarcodeException("invalid gds");
    }
    advanceWindow(window, -1);
    IntList sizes = this.startMarks[window];
    if (sizes.size() > this.positions[window] + 1) {
      return sizes.valueAt(this.positions[window] + 1) - 
        sizes.valueAt(this.positions[window]);
    }
    if (sizes.size() <= this.positions[window]) {
      return 0;
    }
    return this.endMarks[window].size() - 
      sizes.valueAt(this.positions[window]);
  }

  public int getLastRowOffset(int window) {
    // Returns the current block's start in endMarks plus the number of empty blocks (equal
    // consecutive starts) up to and including it. Example: starts [0,2,2,5] at block 3 give 5 + 1
    // = 6. A position with no start gives the size of endMarks.
    if (window <= 0) {
      throw new BarcodeException("invalid gds");
    }
    advanceWindow(window, -1);
    IntList sizes = this.startMarks[window];
    if (sizes.size() > this.positions[window]) {
      int grows = 0;
      int dgroup = -1;
      for (int i = 0; i <= this.positions[window]; i++) {
        int value = sizes.valueAt(i);
        if (dgroup == value) {
          grows++;
        }
        dgroup = value;
      }
      return sizes.valueAt(this.positions[window]) + 
        grows;
    }
    return this.endMarks[window].size();
  }

  protected int getNextRowIndex(int offset, int window)
  {
    // Turns a one-based offset within the current block into a one-based section row (the endMarks
    // entry + 1), or -1 when the offset falls outside the block or nothing is recorded there.
    advanceWindow(window, offset - 1);
    if (this.startMarks[window].size() > 
      this.positions[window]) {
      int row = this.startMarks[window]
        .valueAt(this.positions[window]) + 
        offset - 1;
      if ((row >= 0) && (row < this.endMarks[window].size())) {
        if ((this.startMarks[window].size() > this.positions[window] + 1) && 
          (row >= this.startMarks[window]
          .valueAt(this.positions[window] + 1))) {
          return -1;
        }
        return this.endMarks[window].get(row) + 
          1;
      }
      return -1;
    }
    return -1;
  }

  @Override
  public int getWindowEnd(int window) {
    // Gives the deepest level of the window covering a level (start plus the number of group
    // fields); levels below 1, beyond rowGroups or without a window map to themselves.
    if (window < 1)
      return window;
    if (window >= this.rowGroups.size()) {
      return window;
    }
    FieldGroup w = (FieldGroup)this.rowGroups.getAt(window - 
      1);
    if (w == null)
      return window;
    return w.start + w.fieldNames.size();
  }

  /** Row range of a group as the layout names it: block position and outer row, as setRow takes them. */
  public void setRange(int group, int position, int row) {
    setRow(group, position, row);
  }

  public int getRangeStart(int group) {
    return this.positions[group];
  }

  public int getRangeEnd(int group) {
    return this.currentRow;
  }

  /** Whether the group's current block holds a row; level 0 is the whole section. */
  public boolean hasRows(int group) {
    return group <= 0 ? countValues(group) > 0 : hasNextGroupRow(group);
  }

  /** Whether a one-based row exists in the group's current block; level 0 is the whole section. */
  public boolean seek(int group, int row) {
    return group <= 0 ? row <= countValues(group) : canAdvance(group, row);
  }

  public int getStartIndex(int group) {
    // Level 0 always starts at 0; other levels use getLastRowOffset.
    return group <= 0 ? 0 : getLastRowOffset(group);
  }

  /**
   * The last block id, "position/section", seen per level; the first call for a level always
   * reports a change.
   */
  private IntObjectMap seenBlocks = new IntObjectMap();

  /** True when the group's block (position, outer row) differs from the one seen at the last call. */
  public boolean isGroupChanged(int group) {
    String block = this.positions[group] + "/" + this.currentRow;
    boolean changed = !block.equals(this.seenBlocks.get(group));
    this.seenBlocks.put(group, block);
    return changed;
  }

  /**
   * Both flags are only stored and returned here.
   */
  protected boolean fetchLocked;
  protected boolean rowsChanged;

  /** Strict: a missing value raises MissingDataException instead of reading as 0 (zeroOnNull off). */
  public boolean isStrict() {
    return !this.zeroOnNull;
  }

  public void setStrict(boolean strict) {
    this.zeroOnNull = !strict;
  }

  public boolean isFetchLocked() {
    return this.fetchLocked;
  }

  public void setFetchLocked(boolean v) {
    this.fetchLocked = v;
  }

  public boolean isDirty() {
    return this.rowsChanged;
  }

  public void setRowsChanged(boolean v) {
    this.rowsChanged = v;
  }

  /** The one-based cursor row of a group, to be put back with restoreRowState. */
  public int saveRowState(int group) {
    return getRowNumber(group);
  }

  public void restoreRowState(int group, int row) {
    seekRow(group, row, false);
  }

  public int getBaseOffset(int index) {
    return 0;
  }
}
