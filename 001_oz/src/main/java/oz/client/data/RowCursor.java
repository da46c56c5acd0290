/*
 * Reads a DataTable one Section at a time. setRow picks the section (currentRow, activeView), and
 * prepareData builds each group's field list from the section's key fields, then the journal's
 * secondary fields, then extraFields. nextRow and seekRow move the per-group row indexes only once
 * the section accepts the target row, or when that row equals lastRowIndex. While overrideSort is
 * set or sortDirection is non-zero, one-based view rows pass through adjustRowLimit to physical
 * rows. Evaluated values are cached per field name in the section's block, and each successful
 * edit of the active section ends with prepare().
 */
package oz.client.data;

import app.core.BarcodeException;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.client.shape.ShapeDocument;
import oz.datamodule.DataModuleException;
import oz.cell.DataItem;
import oz.cell.DataTable;
import oz.cell.SequencedData;
import oz.cell.Section;
import oz.cell.ValueBuffers;
import oz.export2.ExportCanceledException;
import oz.export2.ExportException;

/*
 * Data set that reads the rows of one section of a data table at a time.
 * Evaluated field values are cached per section.
 */
public class RowCursor extends SortableDataSet {

  /**
   * Section of source at index currentRow; it is null until setRow or prepareData opens one, and
   * isOpen reports exactly that. Row reads, counts and edits go through it.
   */
  private Section activeView = null;
  /**
   * Table whose children are the sections; bindSource sets it and resets it.
   */
  private DataTable source = null;
  /**
   * Section index for each group-0 position, filled by setRow(0, ...) and read by
   * getLastRowOffset; a full setPreparing empties it.
   */
  private IntList zeroPositions = new IntList();
  /**
   * Per-group field caches used only while sortDirection is non-zero, built lazily with groupCount
   * entries; a full setPreparing drops them.
   */
  private ObjectList cachedFields;
  /**
   * Row cache that getCache hands out while sorted, in place of source.rowCache; bindSource and a
   * full setPreparing reset it to null.
   */
  private StringMap emptyRow;
  /**
   * Physical row number last accepted for group 0, so nextRow and seekRow can skip canAcceptRow
   * when asked for it again. The value 0 means no such row, and it is set to 0 wherever the
   * section or its rows may have changed.
   */
  private int lastRowIndex;
  /** Zero-based row read last in the section, whatever the group; -1 before the first read. */
  private int rowPosition = -1;
  /** Fields appended after the section's own and calculated fields, shared with child cursors. */
  protected ObjectList extraFields;
  /** Settings handed down from the cursor that created this one (see createChild). */
  protected Object config, options, owner;

  /**
   * Starts with pn set to 1.
   */
  public RowCursor(ShapeDocument document, String keyName, String value) {
    this(document, keyName, value, 1);
  }

  public RowCursor(ShapeDocument document, String keyName, String value, int pn) {
    super(document, keyName, value, pn);
    lastRowIndex = 0;
    cachedFields = null;
    emptyRow = null;
  }

  @Override
  public SortableDataSet createChild() {
    // The child shares this cursor's document, table, settings and extraFields list. bindSource
    // also resets the shared table and the child's group positions, then prepares the child.
    RowCursor child = new RowCursor(document, sourceName, dataSetName, 1);
    if(sortSpec != null) child.sortSpec = sortSpec.copy();
    child.document = document;
    child.bindSource(source);
    child.config = config;
    child.options = options;
    child.owner = owner;
    child.extraFields = extraFields;
    return child;
  }

  /** The row read last in the section (rowPosition), saved and put back around lookups that move the cursor. */
  @Override public int getReadPosition() {
    return rowPosition;
  }

  @Override public void setReadPosition(int position) {
    rowPosition = position;
  }

  /** Alias and caption the template gives the set ("form/set" entries of the document). */
  protected String alias = "", caption = "";

  public void setAlias(String value) {
    alias = value;
  }

  public void setCaption(String value) {
    caption = value;
  }

  /** A one-based row as shown (sorted or filtered) to its physical row in the section. */
  @Override protected int resolveIndex(int index) {
    // Unsorted, the index is already physical and is returned unchanged.
    return (overrideSort || sortDirection != 0) ? adjustRowLimit(index) : index;
  }

  @Override public boolean hasRecords() {
    // False with no table; otherwise true only for a row count above 1.
    if(source == null) return false;
    else return source.getRowCount() > 1;
  }
  
  @Override public int getRowCount() {
    // With no table the count is 1, not 0.
    if(source == null) return 1;
    else return source.getRowCount();
  }

  /**
   * source must not be null, since reset is called on it at once. Positions go to -1 and
   * activeView to null, so the next setRow or prepareData opens a section afresh. The method
   * always returns true.
   */
  public boolean bindSource(DataTable source) {
    this.source = source;

    this.source.reset();
    emptyRow = null;

    for(int i = 0; i < groupCount; i++)
      positions[i] = -1;
    activeView = null;
    clear();
    prepare();
    
    return true;
  }

  @Override protected StringMap getFieldCache(int group) {
    if(activeView == null) return null;
    // While sorted, each group gets its own map from cachedFields instead of the section's blocks,
    // so values cached in sorted order are kept apart from the section's own.
    if(sortDirection != 0) {
      if(cachedFields == null) {
        cachedFields = new ObjectList(StringMap.class);
        cachedFields.setSize(groupCount);
        for(int i = 0; i < groupCount; i++)
          cachedFields.set(i, new StringMap());
      }
      return (StringMap)cachedFields.elementAt(group);
    } else
      return (StringMap)activeView.blocks.elementAt(group);
  }

  @Override protected StringMap getCache() {
    if(source == null) return null;
    else
      if(sortDirection != 0) {
        // Created on first use and kept until bindSource or a full setPreparing clears it.
        if(emptyRow == null) emptyRow = new StringMap();
        return emptyRow;
      } else
        return source.rowCache;
  }

  /**
   * Moves a group to position row inside section absPos. For groups above 0, only groups in
   * windowMap touch the section and the marks; the others just store row. Group 0 also records
   * absPos in zeroPositions and opens the section when it has changed.
   */
  @Override
  public void setRow(int group, int row, int absPos) {
    if(group > 0) {
      // A negative row marks the group as unpositioned without touching the section.
      if(row < 0) {
        positions[group] = -1;
      } else
        if(source != null) {
          if(windowMap.contains(group)) {
          FieldGroup fieldGroup = (FieldGroup)windowMap.get(group);
          // A linked group whose target has a row follows the target's row index instead of
          // absPos.
          if(fieldGroup.link != null && fieldGroup.link.target != null &&
             fieldGroup.link.target.getRowIndex() >= 0)
            absPos = fieldGroup.link.target.getRowIndex();
          // Already on this row of this section, so only the row index is reset. Row 0 never takes
          // this shortcut.
          if(positions[group] == row && activeView != null &&
             currentRow == absPos && fieldGroup.sectionIndex == absPos && row != 0) {
            resetRowIndex(group);
            return;
          }

          // When leaving a section this group had started, advanceWindow with Integer.MAX_VALUE
          // runs first, while activeView is still the old section.
          if(activeView != null && positions[group] >= 0 &&
             fieldGroup.sectionIndex >= 0 && fieldGroup.sectionIndex != absPos)
            advanceWindow(group, Integer.MAX_VALUE);

          positions[group] = row;
          setPreparing(false);
          // Opens the new section only when it differs from currentRow or none is open. resize
          // gives it one block per group, and then the fields and the sort cache are refreshed.
          if(absPos >= 0 && (currentRow != absPos || activeView == null)) {
            currentRow = absPos;
            activeView = source.getChild(currentRow);

            activeView.resize(groupCount);
            prepareData();
            ensureSortCache();
          }

          // The group's window cursor starts over whenever its section changes.
          if(fieldGroup.sectionIndex != absPos || activeView == null)
            fieldGroup.cursor = 0;

          fieldGroup.sectionIndex = currentRow;

          int winStart = fieldGroup.start;
          int sortSize = fieldGroup.fieldNames.size();

          // Pads endMarks for this group and the groups after it, up to winStart + sortSize, with
          // the current startMarks sizes until this group has positions[group] marks. The same
          // padding is repeated after advanceWindow(group, 0).
          while(endMarks[group].size() < positions[group]) {
            for(int i = group; i < winStart + sortSize + 1; i++)
              endMarks[i].add(startMarks[i].size());
          }
          

          advanceWindow(group, 0);

          while(endMarks[group].size() < positions[group]) {
            for(int i = group; i < winStart + sortSize + 1; i++)
              endMarks[i].add(startMarks[i].size());
          }

          // Unless the link is fixed, one more mark is added when the count equals
          // positions[group]. For example, positions[group] of 3 with three marks gets a fourth.
          if((fieldGroup.link == null || !fieldGroup.link.fixed) &&
             endMarks[group].size() == positions[group]) {
            for(int i = group; i < winStart + sortSize + 1; i++)
              endMarks[i].add(startMarks[i].size());
          }
        } else
          positions[group] = row;
        resetRowIndex(group);
      }
    } else {
      // Group numbers of 0 or below all land here and set group 0's position.
      positions[0] = row;

      if(row >= 0) {
        // Back-fills missing positions on the assumption that sections are consecutive. With two
        // entries, row 4 and absPos 10, entries 2 and 3 get 8 and 9, and entry 4 gets 10. An
        // existing entry at row is left as it is.
        while(zeroPositions.size() < row)
          zeroPositions.add(absPos - (row - zeroPositions.size()));
        if(zeroPositions.size() == row)
          zeroPositions.add(absPos);
      }

      // A negative absPos falls back to section 0 when a section is open; otherwise the cursor is
      // left with no current row.
      if(absPos < 0) {
        if(source != null && activeView != null)
          absPos = 0;
        else
          currentRow = -1;
      }

      if(source != null && absPos >= 0) {

        // A different section is opened and all group-0 state is refreshed; on the same section
        // only group 0's row index is reset.
        if(currentRow != absPos || activeView == null) {
          currentRow = absPos;
          setPreparing(false);
          activeView = source.getChild(currentRow);
          activeView.resize(groupCount);
          prepareData();
          ensureSortCache();
          resetRowIndex(group);
        } else {
          resetRowIndex(0);
        }
      }
    }
  }

  @Override public void prepareData() {
    boolean rowsChanged = false;
    // First open: section 0 becomes current, every group position goes to 0, and row 1 is probed
    // with each group's key fields. If group 0 rejects it or a BarcodeException occurs, every
    // rowIndexes entry becomes -1; otherwise they start at 0 with rowPosition 0.
    if(activeView == null && source != null) {
      rowsChanged = true;
      currentRow = 0;
      activeView = source.getChild(currentRow);
      activeView.resize(groupCount);
      for(int i = 0; i < groupCount; i++)
        positions[i] = 0;

      // Key fields are copied from the section only if group 0 has none yet. With several groups,
      // each FieldGroup gets its own copy too.
      if(keyFields.elementAt(0) == null) {
        for(int i = 0; i < groupCount; i++)
          keyFields.put(i, activeView.copyRows());

        if(groupCount > 1) {
          int c = groups.size();
          for(int i = 0; i < c; i++)
            ((FieldGroup)groups.get(i)).setKeyFields(activeView.copyRows());
        }
      }

      try {
        boolean found = activeView.canAcceptRow(1, (ObjectList)keyFields.elementAt(0));
        if(!found) {
          for(int i = 0; i < groupCount; i++)
            rowIndexes[i] = -1;
        } else {
          rowPosition = 0;
          rowIndexes[0] = 0;
          for(int i = 1; i < groupCount; i++) {
            rowIndexes[i] = 0;
            found = activeView.canAcceptRow(1, (ObjectList)keyFields.elementAt(i));
          }
          initialized = false;
        }
      } catch(BarcodeException err) {
        for(int i = 0; i < groupCount; i++)
          rowIndexes[i] = -1;
      }
    } else
      if(source != null && !activeView.hasRows()) {
        clear();
      }

    // Built once per cursor. Each group's list is its key fields, then the journal's secondary
    // fields, then extraFields, so stored fields take the lowest indexes, which appendRow relies
    // on when it reads their types by index.
    if(fieldRows == null && activeView != null) {
      fieldRows = new ObjectList(ObjectList.class, groupCount);

      if(keyFields.elementAt(0) == null) {
        for(int i = 0; i < groupCount; i++)
          keyFields.put(i, activeView.copyRows());

        if(groupCount > 1) {
          int c = groups.size();
          for(int i = 0; i < c; i++)
            ((FieldGroup)groups.get(i)).setKeyFields(activeView.copyRows());
        }
      }

      for(int i = 0; i < groupCount; i++) {
        fieldRows.put(i, new ObjectList(DataItem.class));
        for(int j = 0; j < ((ObjectList)keyFields.elementAt(i)).size(); j++)
          ((ObjectList)fieldRows.elementAt(i)).add(((ObjectList)keyFields.elementAt(i)).get(j));
      }

      ObjectList computed = activeView.getJournal().getSecondary();
      if(computed != null) {
      for(int i = 0; i < groupCount; i++) {
          for(int j = 0; j < computed.size(); j++)
            ((ObjectList)fieldRows.elementAt(i)).add(computed.get(j));
      }
      }

      if(extraFields != null) {
      for(int i = 0; i < groupCount; i++) {
          for(int j = 0; j < extraFields.size(); j++)
            ((ObjectList)fieldRows.elementAt(i)).add(extraFields.get(j));
        }
      }
    }
    // Filling from the end means a duplicate name keeps the lowest index; with no fields,
    // loaded stays false.
    if(!loaded && fieldRows != null) {
      fieldIndexes = new StringMap();
      loaded = false;

      for(int i = ((ObjectList)fieldRows.elementAt(0)).size() - 1; i >= 0; i--) {
        DataItem field = (DataItem)((ObjectList)fieldRows.elementAt(0)).get(i);
        fieldIndexes.put(field.getName(), i);

        loaded = true;
      }
    }

    // Sorting is applied on every call. The sort cache is refreshed only when this call opened the
    // first section.
    applySort();
    if(rowsChanged)
      ensureSortCache();
  }

  @Override public boolean hasNextGroupRow(int group) {
    if(fieldRows == null)
      prepareData();
    if(group > 0)
      return super.hasNextGroupRow(group);
    else
      return activeView.hasRows();
  }

  /**
   * A negative group tests from rowPosition, the last row read in any group, while group 0 tests
   * from its own index. The one-based current row (index + 1), mapped through adjustRowLimit when
   * sorted, goes to isAtOrPastEnd.
   */
  @Override public boolean hasNextRow(int group) {
    if(fieldRows == null)
      prepareData();
    if(group < 0) {
      int rowCount = rowPosition + 1;
      if(overrideSort || sortDirection != 0)
        rowCount = adjustRowLimit(rowCount);
      return !activeView.isAtOrPastEnd(rowCount);

    }
    if(group > 0)
      return super.hasNextRow(group);
    else {
      int rowCount = rowIndexes[group] + 1;
      if(overrideSort || sortDirection != 0)
        rowCount = adjustRowLimit(rowCount);
      return !activeView.isAtOrPastEnd(rowCount);
    }
  }

  /**
   * Advances the group's index by one and keeps the move only if the section accepts the resulting
   * row. On refusal, the index, rowPosition and lastRowIndex are rolled back; a BarcodeException
   * undoes only the index. For example, index 4 becomes 5, giving row 6 and rowPosition 5, and if
   * lastRowIndex is already 6, group 0 skips canAcceptRow.
   */
  @Override public boolean nextRow(int group) {
    document.settings.checkCancelled();
    if(fieldRows == null) {

      // If prepareData still leaves fieldRows null, no section could be opened and the cursor
      // cannot move.
      prepareData();
      if(fieldRows == null)
        throw new SourceException("'fields' is null! DataSet is not binded!",
                                  dataSetName, "");
    }

    rowIndexes[group]++;

    int rowCount = rowIndexes[group] + 1;
    if(group > 0) {
      // Groups above 0 turn their one-based count into a row of the section through
      // getNextRowIndex; a negative result means the group has no further row.
      rowCount = getNextRowIndex(rowCount, group);
      if(rowCount < 0) {
        rowIndexes[group]--;
        return false;
      }
    }

    int oldPos = rowPosition;
    // The old rowPosition is kept for rollback. rowPosition itself stays unsorted, and the sort
    // mapping applies only to the number passed to the section.
    rowPosition = rowCount - 1;

    if(overrideSort || sortDirection != 0)
      rowCount = adjustRowLimit(rowCount);

    boolean ok = false;
    try {
      if(group == 0 && rowCount > 0 && lastRowIndex == rowCount) {
        ok = true;
      } else ok = activeView.canAcceptRow(rowCount, (ObjectList)keyFields.elementAt(group));

      if(!ok) {
        lastRowIndex = 0;
        rowPosition = oldPos;
        rowIndexes[group]--;
      } else {
        if(group == 0) lastRowIndex = rowCount;
        initialized = false;
      }

      return ok;
    } catch(BarcodeException err) {
      rowIndexes[group]--;
      return false;
    }
  }

  /**
   * Moves the group to one-based view row pos and returns the one-based row it stood on before
   * (index + 1), whether or not the move succeeded. A pos of 0 or below rewinds the group with
   * resetRowIndex.
   */
  @Override public int seekRow(int group, int pos, boolean move) {
    if(fieldRows == null)
      prepareData();
    // Asking for the current row with move set only clears initialized: with index 2, a pos of 3
    // returns 3 at once.
    if(move && pos > 0 && rowIndexes[group] + 1 == pos) {
      initialized = false;
      return rowIndexes[group] + 1;
    }
    int start = rowIndexes[group] + 1;

    if(pos <= 0) {
      resetRowIndex(group);
      initialized = false;
    } else {
      int rowCount = pos;
      if(group > 0) {
        rowCount = getNextRowIndex(rowCount, group);
        if(rowCount < 0)
          return start;
      }
      int oldPos = rowPosition;
      rowPosition = rowCount - 1;

      // The index is set before validation. It is put back to start - 1 if the section refuses the
      // row or throws DataModuleException, and that exception is reported through OZ.SEND_ERROR
      // rather than thrown.
      rowIndexes[group] = pos - 1;
      if(overrideSort || sortDirection != 0)
        rowCount = adjustRowLimit(rowCount);

      try {
        if((group == 0 && rowCount > 0 && lastRowIndex == rowCount) ||
           activeView.canAcceptRow(rowCount, (ObjectList)keyFields.elementAt(group))) {
          if(group == 0) lastRowIndex = rowCount;
          initialized = false;
        } else {
          lastRowIndex = 0;
          rowIndexes[group] = start - 1;
          rowPosition = oldPos;
        }
      } catch(DataModuleException err) {
        rowIndexes[group] = start - 1;
        OZ.SEND_ERROR(err.GetErrorMessageSuper());
      }
    }

    return start;
  }

  /**
   * Whether one-based row pos exists in the group. For group 0 a known count settles it;
   * countValues returns -1 when overriding or sorted descending, and getRowCountOf(0) is used
   * instead. Rows past the count are probed on the section with no key fields, and a
   * DataModuleException counts as invalid.
   */
  @Override public boolean isValidAt(int group, int pos) {
    if(fieldRows == null)
      prepareData();
    if(pos <= 0) {
      return false;
    }

    if(group > 0)
      return super.isValidAt(group, pos);

    int c;
    try {
      c = countValues(0);

      if(c < 0)
        return pos <= getRowCountOf(0);
      if(pos <= c)
        return true;
    } catch(BarcodeException err) {
      return false;
    }
    boolean result = false;
    if(overrideSort || sortDirection != 0)
      pos = adjustRowLimit(pos);

    try {
      result = activeView.canAcceptRow(pos, null);
    } catch(DataModuleException err) {
    }

    return result;
  }

  /**
   * Group 0 counts the rows of the current section. Sorted ascending and not overridden,
   * adjustRowLimit(Integer.MAX_VALUE) fills sortSpec.cache for currentRow and that list's size is
   * the count; when overridden or descending, the cached list is used directly. Without a list, or
   * unsorted, the section's size is returned, and a BarcodeException there is reported and gives
   * 0.
   */
  @Override public int getRowCountOf(int group) {
    if(fieldRows == null)
      prepareData();
    if(group > 0)
      return super.getRowCountOf(group);
    else {

      IntList values;

      if(!overrideSort && sortDirection >= 0) {
        if(sortDirection > 0) {
          adjustRowLimit(Integer.MAX_VALUE);
          values = (IntList)sortSpec.cache.elementAt(currentRow);
          if(values != null) {
            return values.size();
          }
        }
      } else {
        values = (IntList)sortSpec.cache.elementAt(currentRow);
        if(values != null) {
          return values.size();
        }
      }
      try {
        return activeView.size();
      } catch(BarcodeException err) {
        BarcodeException.printStackTrace_Debug(err);
        OZ.SEND_ERROR("[Error: TotalAVG] Field must be number type: " +
                      err.GetErrorMessageSuper());
        return 0;
      }
    }
  }

  /**
   * For group 0, startMarks[0] holds running row totals, one per group-0 position, extended lazily
   * through positions[0] - 1 using zeroPositions to find each position's section. Sections of 3
   * and 5 rows at positions 0 and 1, with positions[0] of 2, give marks 3 and 8 and a result of 8.
   * When sorted, a section adds its cached list size, or nothing if it has none. The result is 0
   * when positions[group] is 0 or less.
   */
  @Override public int getLastRowOffset(int group) {
    int result = 0;
    if(positions[group] > 0) {
      if(group > 0) {
        result = super.getLastRowOffset(group);
      } else {
        int pos = positions[group] - 1;
        result = 0;
        if(startMarks[0].size() > 0)
          result = startMarks[0].get(startMarks[0].size() - 1);
        while(startMarks[0].size() <= pos) {
          int count = startMarks[0].size();
          int absPos = zeroPositions.get(count);

          if(sortDirection != 0) {

            if(sortSpec.cache.size() > absPos) {
              IntList vl = (IntList)sortSpec.cache.elementAt(absPos);
              if(vl != null)
                result += vl.size();
            }
          } else
            result += source.getChild(absPos).size();

          startMarks[0].add(result);
        }
        result = startMarks[0].get(pos);
      }
    }
    return result;
  }

  /**
   * Total rows in sections 0 through absPos, memoised in each section's rowTotal, where a negative
   * value means unknown. It walks back to the nearest known total or to section 0, then fills
   * totals forward. For example, sizes 2, 4 and 3 with none known and absPos 2 give totals 2, 6
   * and 9.
   */
  @Override public int getRowCountAt(int absPos) {
    Section dt = source.getChild(absPos);
    if(dt.rowTotal < 0) {
      if(absPos != 0) {
        int result = 0;
        int i2;

        for(i2 = absPos-1; i2 >= 0; --i2) {
          Section dt2 = source.getChild(i2);
          if(dt2.rowTotal >= 0) {
            result = dt2.rowTotal;
            break;
          } else if(i2 == 0) {
            result = dt2.size();
            dt2.rowTotal = result;
            break;
          }
        }
        for(int i = i2 + 1; i < absPos; i++) {
          Section dt2 = source.getChild(i);
          result += dt2.size();
          dt2.rowTotal = result;
        }
        dt.rowTotal = result + dt.size();
      } else
        dt.rowTotal = dt.size();
    }
    return dt.rowTotal;
  }

  /**
   * Counts the rows of the current section for the group, or returns -1 when overriding or sorted
   * descending. Unsorted, this is the section's effective size; a BarcodeException is reported and
   * gives 0.
   */
  @Override public int countValues(int group) {
    int count;
    if(overrideSort || this.sortDirection < 0) return -1;
    if(fieldRows == null) prepareData();


    count = 0;
    try {
      count = activeView.effectiveSize();
    } catch(BarcodeException err) {
      BarcodeException.printStackTrace_Debug(err);
      OZ.SEND_ERROR("[Error: TotalAVG] Field must be number type: " +
                    err.GetErrorMessageSuper());
    }

    if(group > 0 && count > 0) {
      // For a group, the count is the span between this position's block start and the next one,
      // or up to the last row when no next block exists.
      advanceWindow(group, -1 * (count-1) - 2);
      IntList p = startMarks[group];
      if(p.size() > positions[group] + 1)
        count = p.valueAt(positions[group] + 1) - p.valueAt(positions[group]);
      else if(p.size() <= positions[group]) {
        count = 0;
      } else {
        count = endMarks[group].size() - p.valueAt(positions[group]);
      }
      return count;
    }

    // Sorted ascending, group 0 counts only rows whose sort field reads true, listing their
    // one-based numbers in sortSpec.cache at currentRow. The list grows from its last entry, so
    // later calls resume instead of rescanning, and a list already holding count entries is
    // returned as it is.
    if(group <= 0 && count > 0 && this.sortDirection > 0) {
      DataSetCursorRestore cursor;
      while(currentRow >= sortSpec.cache.size()) sortSpec.cache.add(null);
      IntList values = (IntList)sortSpec.cache.elementAt(currentRow);
      if(values == null) {
        values = new IntList();
        sortSpec.cache.put(currentRow, values);
      }
      int off = 0;
      if(values.size() >= count)
        return values.size();
      else if(values.size() > 0)
        off = values.get(values.size() - 1);
      if(off >= count)
        return values.size();
      int curU = sortDirection;

      // The cursor position is saved and restored in finally, because the scan moves group 0 with
      // seekRow and nextRow.
      cursor = new DataSetCursorRestore(this, 0);
      try {
        // Scanning with sortDirection 0 reads physical rows. Afterwards sortDirection is -1, so
        // later reads use the cached list as the order and countValues returns -1. Cancellation
        // and export errors put back the old direction and are rethrown; any other Throwable
        // leaves -1.
        sortDirection = 0;
        seekRow(0, off, true);
        count = activeView.effectiveSize();

        // remember the rows accepted by the sort field
        while(count > off && nextRow(0)) {
          ++off;
          try {
            // An Error from getForcedBool is swallowed and the row is still listed.
            if(!getForcedBool(0, sortFieldIndex)) continue;
          } catch(Error err) {
          }
          values.add(off);
        }
        sortDirection = -1;
      } catch(ExportCanceledException err) {
        sortDirection = curU;
        throw err;
      } catch(ExportException err) {
        sortDirection = curU;
        throw err;
      } catch(Throwable err) {
        sortDirection = -1;
      } finally {
        cursor.restore();
      }
      if(count < 0) return -1;
      else
        return values.size();
    }

    return count;
  }

  @Override public boolean isOpen() {
    return activeView != null;
  }

  /**
   * lastRowIndex is always cleared. Only a full reset also resets the section and the table, drops
   * the sorted caches, sets every group window cursor to 0, and empties the marks and
   * zeroPositions, so offsets are rebuilt from scratch.
   */
  @Override protected void setPreparing(boolean full) {
    lastRowIndex = 0;
    if(activeView != null && full) {
      activeView.reset();
      activeView.resize(groupCount);
      cachedFields = null;
    }
    
    if(source != null && full) {
      source.reset();
      emptyRow = null;

      int c = groups.size();
      for(int i = 0; i < c; i++)
        ((FieldGroup)groups.get(i)).cursor = 0;

      for(int i = 0; i < groupCount; i++) {
        startMarks[i].setSize(0);
        endMarks[i].setSize(0);
      }
      zeroPositions.setSize(0);
    }
  }

  /**
   * Returns the value of field fd on the group's current row, moving a group that is not yet on a
   * row to its first one. A plain new Object() is returned when the row lies outside the group's
   * block or the row number is not positive.
   */
  @Override protected Object evaluateField(int group, int from, DataItem fd) {
    if(getRowNumber(group) <= 0) {
      nextRow(group);
    }

    int offset = getRowNumber(group);

    if(group > 0) {
      if(startMarks[group].size() <= positions[group]) {
        return new Object();
      }
      // Maps the group-relative offset through the marks (block starts, then the rows of the
      // blocks, as SortableDataSet fills them) to a row number in the section.
      int idx = startMarks[group].valueAt(positions[group]) + offset - 1;
      // For example, a block start of 3 and an offset of 2 give idx 4. If idx is past the size of
      // endMarks, or at or past the next block's start, there is no row.
      if(idx >= endMarks[group].size())
        return new Object();
      if(startMarks[group].size() > positions[group] + 1 &&
         idx >= startMarks[group].valueAt(positions[group] + 1)) {
        return new Object();
      }
      offset = endMarks[group].get(idx) + 1;
    }

    // mx becomes the zero-based physical row used as the cache slot, and offset becomes the
    // zero-based view row passed to getCalculatedValue. Unsorted, row 5 uses slot 4.
    int mx = offset;
    if(overrideSort || sortDirection != 0) mx = adjustRowLimit(offset);
    --offset;

    if(--mx >= 0) {
      ObjectList cached;
      // Values are cached per field name in the section's block, one slot per physical row, and
      // computed only for a missing or null slot.
      if(activeView.block.containsKey(fd.getName())) {
        cached = (ObjectList)activeView.block.get(fd.getName());
      } else {
        cached = new ObjectList(Object.class);
        activeView.block.put(fd.getName(), cached);
      }

      if(cached != null) {
        if(cached.size() > mx && cached.get(mx) != null)
          return cached.get(mx);
        cached.setAt(mx, getCalculatedValue(offset, fd));

        return cached.get(mx);
      } else
        return getCalculatedValue(offset, fd);
    } else return new Object();
  }

  /** The set's extra fields are its calculated fields (the children of its column spec). */
  @Override public void setColumns(ObjectList columns) {
    super.setColumns(columns);
    extraFields = columns;
  }

  /** Fields that rows do not store: the schema's computed fields and this set's extra fields, listed after the section's own. */
  protected int getFixedCount() {
    int n = extraFields == null ? 0 : extraFields.size();
    ObjectList computed = activeView == null ? null : activeView.getJournal().getSecondary();
    return computed == null ? n : n + computed.size();
  }

  /** A copy of a column of the row the group's cursor stands on, as text or with the column's type. */
  private DataItem readColumnValue(int group, boolean asText, int column) {
    DataItem item = (DataItem)((ObjectList)keyFields.elementAt(group)).get(column);
    if(asText)
      return ValueBuffers.createFromText(item.getText());
    DataItem copy = ValueBuffers.createByType(1, item.getSqlType());
    copy.setRaw(item.getRaw());
    copy.setEmpty(item.isEmpty());
    return copy;
  }

  /**
   * Returns false with no open section. A supplied row must have exactly as many values as there
   * are stored fields (field count minus getFixedCount). Without one, a row is built of empty text
   * items (reset) or of empty items typed like group 0's fields. The row goes after the section's
   * last row.
   */
  @Override public boolean appendRow(boolean reset, ObjectList values) {
    if(activeView == null)
      return false;

    if(values != null && values.length() != getFieldCount() - getFixedCount())
      return false;

    if(values == null) {
      values = new ObjectList(DataItem.class);
      int c = getFieldCount() - getFixedCount();
      for(int i = 0; i < c; i++) {
        DataItem item;
        if(reset) {
          item = ValueBuffers.createFromText("");
        } else {
          item = ValueBuffers.createByType(1, ((DataItem)((ObjectList)fieldRows.elementAt(0)).get(i)).getSqlType());
          item.setEmpty(true);
        }

        values.append(item);
      }
    }

    if(!activeView.insertRow(activeView.size() + 1, values))
      return false;

    prepare();

    return true;
  }

  /**
   * Inserts at one-based absRow, which must be at least 1 and valid for group 0, and is passed as
   * given without adjustRowLimit. The value rules match appendRow.
   */
  @Override public boolean addRows(boolean reset, int absRow,
                                   ObjectList values) {
    if(activeView == null || absRow <= 0)
      return false;

    if(values != null && values.length() != getFieldCount() - getFixedCount())
      return false;

    if(!isValidAt(0, absRow))
      return false;

    if(values == null) {
      values = new ObjectList(DataItem.class);
      int c = getFieldCount() - getFixedCount();
      for(int i = 0; i < c; i++) {
        DataItem item;
        if(reset) {
          item = ValueBuffers.createFromText("");
        } else {
          item = ValueBuffers.createByType(1, ((DataItem)((ObjectList)fieldRows.elementAt(0)).get(i)).getSqlType());
          item.setEmpty(true);
        }

        values.append(item);
      }
    }

    if(!activeView.insertRow(absRow, values))
      return false;

    prepare();

    return true;
  }

  /**
   * Deletes view row c, mapped to a physical row when sorted, and returns deleteRow's result,
   * where 0 means nothing was removed. Unless the row is a pending insert, its current values are
   * collected for deleteRow: from element 1 of a pending replacement at the mapped position when
   * one exists, otherwise read column by column, as text when deleter is set.
   */
  @Override public int removeRow(boolean deleter, int c) {
    if(activeView == null) return 0;

    int absRow = c;

    if(overrideSort || sortDirection != 0)
      absRow = adjustRowLimit(absRow);

    ObjectList values = null;
    if(activeView.insertMap == null ||
       !activeView.insertMap.containsKey(absRow)) {
      values = new ObjectList(DataItem.class);

      int c2 = activeView.mapPosition(absRow);
      if(activeView.replaceMap == null ||
         !activeView.replaceMap.containsKey(c2)) {
        int i;
        int savedAt = getRowNumber(0);
        // Reading the row moves group 0, so its earlier row is saved and sought back afterwards.
        seekRow(0, c, true);
        c2 = getFieldCount() - getFixedCount();
        for(i = 0; i < c2; i++) {
          values.append(readColumnValue(0, deleter, i));
        }
        seekRow(0, savedAt, true);
      } else {
        values.addAll((ObjectList)((ObjectList)activeView.replaceMap.get(c2)).elementAt(1));
      }
    }

    c = activeView.deleteRow(absRow, values);

    if(c == 0) return 0;

    prepare();

    return c;
  }

  /**
   * Writes fd into a stored column of view row absRow, preferring pending edits. A pending insert
   * is changed in place. A pending replacement has its element-0 column replaced, or returns false
   * when the type and raw value are already equal. Otherwise the whole row is read (as text if
   * reset) and replaceRow records the change. Each path seeks group 0 back to its earlier row.
   */
  @Override public boolean setValue(boolean reset, int absRow, int column,
                                    DataItem fd) {
    if(activeView == null)
      return false;

    int fieldCount = getFieldCount() - getFixedCount();
    if(column < 0 || column >= fieldCount)
      return false;

    int viewRow = absRow;

    if(overrideSort || sortDirection != 0)
      absRow = adjustRowLimit(absRow);

    int savedAt = getRowNumber(0);

    int sz = 0;
    ObjectList cache;

    if(activeView.insertMap != null &&
          activeView.insertMap.containsKey(absRow)) {
      ((SequencedData)activeView.insertMap.get(absRow)).data.put(column, fd);
      lastRowIndex = 0;
      seekRow(0, savedAt, true);
      prepare();
      return true;
    }
    sz = activeView.mapPosition(absRow);

    if(activeView.replaceMap != null && activeView.replaceMap.containsKey(sz)) {
      cache = (ObjectList)activeView.replaceMap.get(sz);

      if(((DataItem)((ObjectList)cache.elementAt(0)).elementAt(column)).getSqlType() ==
         fd.getSqlType() && ((DataItem)((ObjectList)cache.elementAt(0)).elementAt(column)).getRaw().
            equals(fd.getRaw())) {
        seekRow(0, savedAt, true);
        return false;
      } else {
        ((ObjectList)cache.elementAt(0)).put(column, fd);
      }
      lastRowIndex = 0;
      seekRow(0, savedAt, true);
      prepare();
      return true;
    } else {
      ObjectList values = new ObjectList(DataItem.class);

      int c2 = getFieldCount() - getFixedCount();

      seekRow(0, viewRow, true);

      for(int i = 0; i < c2; i++)
        values.append(readColumnValue(0, reset, i));

      if(!activeView.replaceRow(sz, column, fd, values)) {
        seekRow(0, savedAt, true);
        return false;
      } else {
        lastRowIndex = 0;
        seekRow(0, savedAt, true);
        prepare();
        return true;
      }
    }
  }

  /**
   * True only when checkAndReset returns true, which is followed by prepare().
   */
  @Override public boolean saveChanges() {
    if(activeView == null)
      return false;
    boolean ok = false;
    if(activeView.checkAndReset()) {

      prepare();

      ok = true;
    }
    return ok;
  }

  /**
   * Switches to section absRow, leaving things alone for a negative absRow or the current one. It
   * returns the previous section and row as a two-element list for restoreState, and clears
   * lastRowIndex because that shortcut belongs to the old section.
   */
  @Override protected Object getKeyValue(int absRow) {

    Section oldView = activeView;
    int oldRow = this.currentRow;

    if(currentRow != absRow && absRow >= 0) {
      currentRow = absRow;
      activeView = source.getChild(currentRow);
      lastRowIndex = 0;
      ensureSortCache();
    }

    ObjectList result = new ObjectList(Object.class);
    result.append(oldView);
    result.append(new Integer(oldRow));

    return result;
  }

  /**
   * Puts back the pair from getKeyValue. lastRowIndex survives only if the section is the same
   * one.
   */
  @Override protected void restoreState(Object state) {

    ObjectList result = (ObjectList)state;

    Section dt = (Section)result.get(0);
    if(dt != activeView) lastRowIndex = 0;
    activeView = dt;

    currentRow = ((Integer)result.get(1)).intValue();
  }

  /**
   * Swaps group 0's key fields with the FieldGroup's and copies the newly active fields into the
   * leading slots of group 0's field list, so group 0 reads the group's fields.
   */
  @Override protected void computeGroup(FieldGroup fieldGroup) {

    ObjectList key = fieldGroup.keyFields;
    fieldGroup.keyFields = (ObjectList)keyFields.elementAt(0);
    keyFields.put(0, key);
    for(int i = 0; i < key.size(); i++)
      ((ObjectList)fieldRows.elementAt(0)).set(i, key.get(i));
  }

  @Override protected DataItem getGroupField(FieldGroup fieldGroup, int index) {
    return (DataItem)fieldGroup.keyFields.get(index);
  }

  /**
   * Clears buffer and fills it with the section's stored fields, then the secondary and extra
   * fields, in prepareData's order. It returns only the stored part, or null with no open section.
   */
  @Override protected ObjectList filterRows(ObjectList buffer) {
    buffer.clear();

    if(activeView == null)
      return null;

    ObjectList data = activeView.copyRows();

    for(int i = 0; i < data.size(); i++)
      buffer.add(data.get(i));

    ObjectList d = activeView.getJournal().getSecondary();
    if(d != null) {
      for(int i = 0; i < d.size(); i++)
        buffer.add(d.get(i));
    }

    if(extraFields != null)
      for(int i = 0; i < extraFields.size(); i++) {
        buffer.add(extraFields.get(i));
      }

    return data;
  }

  /**
   * SQL type from the journal's primary list; -1 with no section or an index past the end of that
   * list.
   */
  @Override public int getFieldType(int index) {
    if(activeView == null)
      return -1;

    ObjectList fieldMap = activeView.getJournal().getPrimary();
    if(fieldMap != null && index < fieldMap.size())
      return ((DataItem)fieldMap.get(index)).getSqlType();
    return -1;
  }

  /**
   * Takes the one-based current row (index + 1) of the group, or rowPosition + 1 for a negative
   * group, maps it as nextRow maps its target, and passes it through mapRemovedPosition. A group
   * above 0 with no next row gives 0.
   */
  @Override
  public int getBaseOffset(int group) {
    if(fieldRows == null) {

      prepareData();

      if(fieldRows == null)
        throw new SourceException("'fields' is null! DataSet is not binded!",
                                  dataSetName, "");
    }
    int rowCount;
    if(group < 0) {
      rowCount = rowPosition + 1;

    } else {
      rowCount = rowIndexes[group] + 1;

      if(group > 0) {
        rowCount = getNextRowIndex(rowCount, group);
        if(rowCount < 0) return 0;
      }
    }

    if(overrideSort || sortDirection != 0)
      rowCount = adjustRowLimit(rowCount);

    return activeView.mapRemovedPosition(rowCount);
  }
}
