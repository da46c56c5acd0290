package game.client.util;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;

/**
 * Table storage
 *
 * Storage for series-based data sets: each series name maps to one row of
 * string columns.
 */
public class PageTable {
  /**
   * Maps each series key to its row of columnCount string cells.
   */
  private StringMap map; // Map the record to the row number.
  private SeriesFilter filter;
  private int columnCount;
  /**
   * The row chosen by select or selectExisting; every get and set works on it, so calls depend on
   * the last selection.
   */
  private ObjectList current = null; // Used when reading or recording specific
                                     // line numbers in a table

  public PageTable(int columns) {
    this.columnCount = columns;
    this.map = new StringMap();
    this.filter = new SeriesFilter();
  }

  // Identify the row where the series number exists.
  // select all the rows in the table for that serial number and register it as
  // a line to be modified.
  // there is no data for that serial number, then add it to the table and
  // select only that line.
  // At this time, no data is stored in the row.
  public boolean select(DelimitedStringList seriesName) {
    // Rows are keyed by the joined series name, so two names that join to the same string share
    // one row.
    String key = seriesName.join();
    ObjectList row = (ObjectList) map.get(key);
    if (row == null) {
      row = new ObjectList(String.class, this.columnCount);
      // The series is added to the filter only on first insert, so repeated selects do not
      // register it twice.
      this.filter.items.add(seriesName);
      map.put(key, row);
      current = row;
      // Returns false for a newly added row and true when the row already existed.
      return false;
    } else {
      current = row;
      return true;
    }
  }

  // Set the 'Read mode'. If there is no line that matches the series name,
  // clear the selection and return false.
  public boolean selectExisting(DelimitedStringList seriesName) {
    String key = seriesName.join();
    ObjectList row = (ObjectList) map.get(key);
    if (row == null) {
      // On a miss the selection is cleared, so later setters do nothing instead of writing to the
      // previous row.
      current = null;
      return false;
    } else {
      current = row;
      return true;
    }
  }

  // Get a column value
  // There must be a selected row, otherwise return null.
  public String getString(int column) {
    if (current == null) {
      return null;
    } else {
      return (String) current.get(column);
    }
  }

  // Change column values
  // There must be a selected row, otherwise do nothing.
  public void setString(int column, String value) {
    if (current == null) {
      return;
    }
    // Both branches store the value unchanged, so null is kept as null.
    if (value == null) {
      current.set(column, null);
    } else {
      current.set(column, value);
    }
  }

  // Get a column value
  // There must be a selected row, otherwise return NaN.
  public double getDouble(int column) {
    if (current == null) {
      return Double.NaN;
    } else {
      String str = (String) current.get(column);
      if (str == null || str.length() == 0) {
        return Double.NaN;
      } else {
        // An empty or missing cell reads as NaN rather than 0.
        return OZ.parseDoubleLenient(str);
      }
    }
  }

  // Change column values
  // There must be a selected row, otherwise do nothing.
  public void setDouble(int column, double value) {
    if (current == null) {
      return;
    }
    // Stored as Java's decimal text, so NaN and infinities are written as "NaN" and "Infinity".
    current.set(column, String.valueOf(value));
  }

  public ObjectList getSection(int column) {
    return loadSection(column, null, null, 0);
  }

  public ObjectList getSectionWith(int column, StringRow converter) {
    return loadSection(column, converter, null, 0);
  }

  /**
   * loadSection
   *
   * @param column
   *                     int
   * @param converter
   *                     StringRow
   * @param into
   *                     ObjectList
   * @return ObjectList
   */
  public ObjectList loadSection(int column, StringRow converter,
      ObjectList into, int options) {
    // Columns are read from the filter, which only learned the series through select; map lookups
    // play no part here.
    return this.filter.queryColumn(column, converter, into, options);
  }
}
