/*
 * Holds one chart data series as a table of rows by columns and answers the per-cell and
 * whole-series questions a chart needs to draw it and size its axes. Rows are identified by string
 * keys and columns by the label list; each row carries a value vector, optional text cells and
 * optional low and high bound vectors, and columns can be given integer categories. The cursor
 * field is the shared state: getPointCount resets it, each getRowCount call moves it one row
 * forward, and the per-cell readers such as getScaledValue, textAt, lowAt and getLastLine read the
 * row it points to. The min, max and sum helpers drive that same cursor over all rows, so calling
 * one of them changes the current row of any walk already in progress. writeTo and the stream
 * constructor must keep the same field order and the same version gates.
 */
package game.client.util;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;
import oz.util.DateFormatter;
import app.core.ObjectList;
import app.core.IntList;
import app.core.DoubleArray;
import app.client.shape.chart.StringList;
import oz.client.DataStreamCodec;
import oz.util.DateValue;

public class ChartSeries
  extends TextSettings
{
  /**
   * When true, getCategory reports 1 for every column and hasCategory(1) holds, whatever the
   * categories list contains.
   */
  public boolean useDefaults;

  /**
   * <code>cipherLabel</code>
   * Date format pattern applied to the current row key when the label
   * is built; an empty pattern keeps the key as it is.
   */
  public String cipherLabel = "";

  /**
   * Legend lines; getLabel copies this list and overwrites its last item with the current row key.
   */
  protected StringList labelTemplate;
  /**
   * Tooltip lines; getTooltip copies this list and overwrites its last item with a column name.
   */
  protected StringList tooltipTemplate;

  /**
   * Index of the current row in keys, values, texts, lowValues and highValues; -1 means no row has
   * been reached since the last getPointCount.
   */
  protected int cursor = -1;

  /**
   * Column names; their count is the column count that every per-row loop in this class runs to.
   */
  protected ObjectList labels;
  /**
   * One key string per row; its size is the row count walked by getRowCount and getValueCount, and
   * the current key serves both as the row label and, through currentValue, as a number.
   */
  protected ObjectList keys;
  /**
   * One DoubleArray per row, indexed by column; a row may be null, and a cell equal to
   * Double.MAX_VALUE marks an excluded item.
   */
  protected ObjectList values;
  /**
   * One list of strings per row, read by textAt; a null list at construction makes the series
   * invisible.
   */
  protected ObjectList texts;

  /**
   * Set to true by the stream and copy constructors; the list constructor leaves it false.
   */
  protected boolean initialized;

  /**
   * Per-row lower and upper bound vectors read by lowAt and highAt; only streams of version 5017
   * or later carry them.
   */
  protected ObjectList lowValues;
  protected ObjectList highValues;
  /**
   * Category number per column, read by getCategory; null means every column is in category 1.
   */
  private IntList categories;

  /**
   * Takes the given lists by reference, so later changes to them show through this series. Null
   * templates are replaced with new lists so that getLabel and getTooltip always have a list to
   * copy.
   */
  public ChartSeries(ObjectList aValueList, ObjectList aLabels, ObjectList aKeyList,
                     ObjectList aTextValueList, ObjectList aLowValues, ObjectList aHighValues,
                     StringList aLabelTemplate, StringList aTooltipTemplate, boolean aDefault)
  {
    super();
    useDefaults = false;
    // Categories start unset, so every column counts as category 1 until setCategories is called.
    categories = null;
    values = aValueList;
    labels = aLabels;
    keys = aKeyList;
    texts = aTextValueList;
    lowValues = aLowValues;
    highValues = aHighValues;

    labelTemplate = aLabelTemplate;
    tooltipTemplate = aTooltipTemplate;

    if (labelTemplate == null)
      labelTemplate = new StringList(1);
    if (tooltipTemplate == null)
      tooltipTemplate = new StringList(1);
    // Without text cells the series starts hidden.
    if (texts == null)
      visible = false;
  }

  /**
   * Reads the fields in exactly the order writeTo writes them; changing one side without the other
   * misaligns every later field in the stream.
   */
  public ChartSeries(CJDataInputStream ds, int aVersion) throws IOException
  {
    super(ds, aVersion);

    labelTemplate = new StringList(ds, aVersion);
    tooltipTemplate = new StringList(ds, aVersion);
    useDefaults = ds.readBoolean();
    labels = DataStreamCodec.readStringList(ds);
    keys = DataStreamCodec.readStringList(ds);
    values = DataStreamCodec.readNestedDoubleList(ds);
    texts = DataStreamCodec.readNestedStringList(ds);
    categories = DataStreamCodec.readIntList(ds);
    if (texts == null)
      visible = false;
    initialized = true;

    // Streams older than version 3008 carry no date pattern, so labels keep their raw keys.
    if (aVersion >= 3008)
      cipherLabel = ds.readUTF2();
    else
      cipherLabel = "";

    // Bounds exist only from version 5017 on; for older streams lowValues and highValues stay
    // null, so lowAt and highAt return NaN.
    if (aVersion >= 5017)
    {
      lowValues = DataStreamCodec.readNestedDoubleList(ds);
      highValues = DataStreamCodec.readNestedDoubleList(ds);
    }
    else
    {
      lowValues = null;
      highValues = null;
    }
  }

  /**
   * Builds a deep copy: every list and every inner row vector is rebuilt, so editing the copy's
   * rows leaves the source untouched. The String elements are shared, which is harmless because
   * strings are immutable. Null lists and null rows stay null at the same positions, and the
   * templates go through the StringList copy constructor.
   */
  public ChartSeries(ChartSeries aSrc)
  {
    super(aSrc);
    int i, j;
    ObjectList aList = null;
    ObjectList list;
    DoubleArray aVector;
    DoubleArray bVector;
    if (aSrc.labelTemplate != null)
      labelTemplate = new StringList(aSrc.labelTemplate);
    else
      labelTemplate = null;
    if (aSrc.tooltipTemplate != null)
      tooltipTemplate = new StringList(aSrc.tooltipTemplate);
    else
      tooltipTemplate = null;
    if (aSrc.labels != null)
    {
      labels = new ObjectList(String.class);
      for (i = 0; i < aSrc.labels.size(); i++)
        labels.add(aSrc.labels.get(i));
    }
    else
    {
      labels = null;
    }
    if (aSrc.keys != null)
    {
      keys = new ObjectList(String.class);
      for (i = 0; i < aSrc.keys.size(); i++)
        keys.add(aSrc.keys.get(i));
    }
    else
    {
      keys = null;
    }
    if (aSrc.values != null)
    {
      values = new ObjectList(DoubleArray.class);
      for (i = 0; i < aSrc.values.size(); i++)
      {
        // A null row is kept as null so that row indexes still line up with keys.
        aVector = (DoubleArray) aSrc.values.get(i);
        if (aVector == null)
        {
          values.add(null);
        }
        else
        {
          // Copies element by element into a new DoubleArray so the two series never share a
          // vector.
          bVector = new DoubleArray();
          for (j = 0; j < aVector.length(); j++)
            bVector.addIndex(aVector.get(j));
          values.add(bVector);
        }
      }
    }
    else
    {
      values = null;
    }
    if (aSrc.texts != null)
    {
      texts = new ObjectList(ObjectList.class);
      for (i = 0; i < aSrc.texts.size(); i++)
      {
        list = (ObjectList) aSrc.texts.get(i);
        if (list == null)
        {
          texts.add(null);
        }
        else
        {
          aList = new ObjectList(String.class);
          for (j = 0; j < list.size(); j++)
            aList.add(list.get(j));
          texts.add(aList);
        }
      }
    }
    else
    {
      texts = null;
    }
    if (aSrc.lowValues != null)
    {
      lowValues = new ObjectList(DoubleArray.class);
      for (i = 0; i < aSrc.lowValues.size(); i++)
      {
        aVector = (DoubleArray) aSrc.lowValues.get(i);
        if (aVector == null)
        {
          lowValues.add(null);
        }
        else
        {
          bVector = new DoubleArray();
          for (j = 0; j < aVector.length(); j++)
            bVector.addIndex(aVector.get(j));
          lowValues.add(bVector);
        }
      }
    }
    else
    {
      lowValues = null;
    }
    if (aSrc.highValues != null)
    {
      highValues = new ObjectList(DoubleArray.class);
      for (i = 0; i < aSrc.highValues.size(); i++)
      {
        aVector = (DoubleArray) aSrc.highValues.get(i);
        if (aVector == null)
        {
          highValues.add(null);
        }
        else
        {
          bVector = new DoubleArray();
          for (j = 0; j < aVector.length(); j++)
            bVector.addIndex(aVector.get(j));
          highValues.add(bVector);
        }
      }
    }
    else
    {
      highValues = null;
    }
    if (aSrc.categories != null)
    {
      categories = new IntList();
      for (i = 0; i < aSrc.categories.size(); i++)
        categories.add(aSrc.categories.get(i));
    }
    else
    {
      categories = null;
    }
    useDefaults = aSrc.useDefaults;
    cipherLabel = aSrc.cipherLabel;
    initialized = true;
  }

  /**
   * Returns a deep copy made by the copy constructor, so the caller can change the child freely.
   */
  @Override
  public TextSettings getChild()
  {
    return new ChartSeries(this);
  }

  /**
   * Writes the fields in the order the stream constructor reads them. The date pattern is gated at
   * version 3008 and the bound vectors at 5017, so a stream written for an older version holds
   * none of the newer fields.
   */
  @Override
  public void writeTo(CJDataOutputStream ds, int aVersion) throws IOException
  {
    super.writeTo(ds, aVersion);

    labelTemplate.writeTo(ds, aVersion);
    tooltipTemplate.writeTo(ds, aVersion);
    ds.writeBoolean(useDefaults);

    DataStreamCodec.writeStringList(ds, labels);
    DataStreamCodec.writeStringList(ds, keys);
    DataStreamCodec.writeNestedDoubleList(ds, values);
    DataStreamCodec.writeNestedStringList(ds, texts);
    DataStreamCodec.writeIntList(ds, categories);

    if (aVersion >= 3008)
      ds.writeUTF2(cipherLabel);
    if (aVersion >= 5017)
    {
      DataStreamCodec.writeNestedDoubleList(ds, lowValues);
      DataStreamCodec.writeNestedDoubleList(ds, highValues);
    }
  }

  /**
   * Stores the list as given, without copying; passing null puts every column back into category
   * 1.
   */
  public void setCategories(IntList aCategories)
  {
    categories = aCategories;
  }

  /**
   * Returns 1 for every column when defaults are on or no categories are set. Otherwise it returns
   * the stored entry for that column, so column must be a valid index into categories.
   */
  public int getCategory(int column)
  {
    if (useDefaults || categories == null)
      return 1;
    return categories.get(column);
  }

  /**
   * Category 1 is implied under defaults or when there is no list; otherwise this is a linear
   * search of the per-column list. Example: with categories [1,2,2] and useDefaults false, 2 gives
   * true and 3 gives false.
   */
  public boolean hasCategory(int aCategory)
  {
    int i;
    if (aCategory == 1 && (useDefaults || categories == null))
      return true;
    if (categories == null)
      return false;
    for (i = 0; i < categories.size(); i++)
    {
      if (categories.get(i) == aCategory)
        return true;
    }
    return false;
  }

  /**
   * Builds the legend label from a copy of labelTemplate by putting the current row key into its
   * last item. When a date pattern is set, the key is read as milliseconds and formatted with that
   * pattern. A key whose parse throws NumberFormatException is used unchanged. With no current
   * row, getLastLine yields null and null goes into the item.
   */
  public StringList getLabel()
  {
    StringList aList = new StringList(labelTemplate);
    if (cipherLabel.length() != 0)
    {
      String aLabel = getLastLine();
      try
      {
        // The key must be an integer count of milliseconds; DateValue wraps it for the formatter.
        long timeMillis = OZ.parseLong(aLabel);
        DateValue aDate = new DateValue(timeMillis);
        DateFormatter aFormatter = new DateFormatter();
        aFormatter.setDate(aDate);
        aLabel = aFormatter.formatPattern(cipherLabel);
        aList.setItem(aLabel, aList.size() - 1);
      }
      catch (NumberFormatException e)
      {
        aList.setItem(aLabel, aList.size() - 1);
      }
    }
    else
    {
      String aLabel = getLastLine();
      aList.setItem(aLabel, aList.size() - 1);
    }
    return aList;
  }

  /**
   * Copies tooltipTemplate and puts the column's name into its last item; for a column outside
   * labels, that item becomes null.
   */
  public StringList getTooltip(int column)
  {
    StringList aList = new StringList(tooltipTemplate);
    aList.setItem(getColumnName(column), aList.size() - 1);
    return aList;
  }

  public DoubleArray getValueArray()
  {
    return null;
  }

  public DoubleArray getBoundArray()
  {
    return null;
  }

  /**
   * Starts a row walk by moving the cursor to before the first row. The returned 0 carries no
   * count here; loops then call getRowCount until it returns 0.
   */
  @Override
  public int getPointCount()
  {
    cursor = -1;
    return 0;
  }

  /**
   * Moves the cursor forward one row and returns 1, or returns 0 without moving once the last row
   * is current. Example with three keys: after getPointCount the calls return 1, 1, 1 (cursor 0,
   * 1, 2) and then 0, leaving the cursor on row 2. The per-row readers therefore still see the
   * last row after a full walk.
   */
  @Override
  public int getRowCount()
  {
    if (keys.size() <= cursor + 1)
      return 0;
    cursor++;
    return 1;
  }

  /**
   * Pages through the keys aLimit rows at a time and returns the page size, or -1 when there are
   * no keys or no further page. The first call after a reset puts the cursor at 0 and returns at
   * most the key count; each later call moves forward by aLimit while a later start remains.
   * Example with 10 keys and aLimit 5: 5 (cursor 0), then 5 (cursor 5), then -1. With 3 keys and
   * aLimit 5 the first call returns 3.
   */
  @Override
  public int getValueCount(int aLimit)
  {
    if (keys.size() < 1)
      return -1;
    if (cursor < 0)
    {
      cursor = 0;
      if (keys.size() <= cursor + aLimit)
        return keys.size() - cursor;
      return aLimit;
    }
    if (keys.size() <= cursor + aLimit)
      return -1;
    cursor += aLimit;
    return aLimit;
  }

  /**
   * The column count is the number of labels; labels must be set, since this method does not check
   * for null.
   */
  @Override
  public int getColumnCount()
  {
    return labels.size();
  }

  @Override
  public String getColumnName(int column)
  {
    if (labels != null && column >= 0 && labels.size() > column)
      return (String) labels.get(column);
    return null;
  }

  public String getLabelText(int column)
  {
    if (labels != null && column >= 0 && labels.size() > column)
      return (String) labels.get(column);
    return null;
  }

  /**
   * Both the segment count and the style value report the number of row keys.
   */
  @Override
  public int getSegmentCount()
  {
    return keys.size();
  }

  @Override
  public int getStyle()
  {
    return keys.size();
  }

  /**
   * Reads the current row key as a number with OZ.parseDoubleLenient, and returns NaN when no row
   * is current. The key-based min and max walks below use this value.
   */
  public double currentValue()
  {
    if (keys != null && cursor >= 0 && keys.size() > cursor)
      return OZ.parseDoubleLenient((String) keys.get(cursor));
    return Double.NaN;
  }

  /**
   * The current row key serves as both the first and the last line of the row's text; the result
   * is null before the first getRowCount.
   */
  @Override
  public String getLastLine()
  {
    if (keys != null && cursor >= 0 && keys.count() > cursor)
      return (String) keys.get(cursor);
    return null;
  }

  @Override
  public String getFirstLine()
  {
    if (keys != null && cursor >= 0 && keys.size() > cursor)
      return (String) keys.get(cursor);
    return null;
  }

  public String currentRawValue()
  {
    if (keys != null && cursor >= 0 && keys.size() > cursor)
      return (String) keys.get(cursor);
    return null;
  }

  /**
   * Delegates to computeValue with a limit of 0; every aggregate below reads its cells through
   * this method.
   */
  @Override
  public double getScaledValue(int column)
  {
    return computeValue(column, 0);
  }

  /**
   * Reads the cell at the current row and the given column. A stored Double.MAX_VALUE marks an
   * excluded item and comes back as NaN. A missing row, a null row vector or a column past the
   * vector's end also give NaN, so callers can treat NaN as "no value" throughout.
   */
  @Override
  public double computeValue(int column, int aMax)
  {
    double aValue;
    DoubleArray aVector;
    if (values != null && cursor >= 0 && values.size() > cursor)
    {
      aVector = (DoubleArray) values.get(cursor);
      if (aVector != null && column >= 0 && aVector.length() > column)
      {
        aValue = aVector.get(column);
        if (aValue == Double.MAX_VALUE) // excluded item
          return Double.NaN;
        return aValue;
      }
      else
      {
        return Double.NaN; // cell content is not a number
      }
    }
    else
    {
      return Double.NaN; // cell content is not a number
    }
  }

  /**
   * Repeats the checks in computeValue and answers true wherever that method would report an
   * excluded or absent cell. A cell that itself holds NaN counts as present here, even though
   * computeValue returns NaN for it.
   */
  public boolean isMissing(int column)
  {
    DoubleArray aVector;
    if (values != null && cursor >= 0 && values.size() > cursor)
    {
      aVector = (DoubleArray) values.get(cursor);
      if (aVector != null && column >= 0 && aVector.length() > column)
      {
        if (aVector.get(column) == Double.MAX_VALUE) // excluded item
          return true;
        return false;
      }
      else
      {
        return true;
      }
    }
    else
    {
      return true;
    }
  }

  /** Whether the rows carry label texts (textAt). */
  public boolean hasLabelText()
  {
    return texts != null;
  }

  /**
   * Returns the text cell at the current row and column, or null when texts, the row or the column
   * is absent.
   */
  public String textAt(int column)
  {
    ObjectList aRow;
    if (texts != null && cursor >= 0 && texts.size() > cursor)
    {
      aRow = (ObjectList) texts.get(cursor);
      if (aRow != null && column >= 0 && aRow.size() > column)
        return (String) aRow.get(column);
      return null;
    }
    else
    {
      return null;
    }
  }

  /**
   * Low bound at the current row and column, or NaN when absent; unlike computeValue, a stored
   * Double.MAX_VALUE is returned unchanged.
   */
  public double lowAt(int column)
  {
    DoubleArray aVector;
    if (lowValues != null && cursor >= 0 && lowValues.size() > cursor)
    {
      aVector = (DoubleArray) lowValues.get(cursor);
      if (aVector != null && column >= 0 && aVector.length() > column)
      {
        return aVector.get(column);
      }
      else
      {
        return Double.NaN; // cell content is not a number
      }
    }
    else
    {
      return Double.NaN; // cell content is not a number
    }
  }

  /**
   * Upper-bound counterpart of lowAt, with the same rules.
   */
  public double highAt(int column)
  {
    DoubleArray aVector;
    if (highValues != null && cursor >= 0 && highValues.size() > cursor)
    {
      aVector = (DoubleArray) highValues.get(cursor);
      if (aVector != null && column >= 0 && aVector.length() > column)
      {
        return aVector.get(column);
      }
      else
      {
        return Double.NaN; // cell content is not a number
      }
    }
    else
    {
      return Double.NaN; // cell content is not a number
    }
  }

  /**
   * Decides whether a column gets a label when only every aStep-th one is shown. Column 0,
   * negative columns and columns at or past the key count always pass; the others pass only at
   * multiples of aStep. Example with 10 keys and aStep 3: columns 3 and 6 pass, column 4 does not.
   * aStep must not be 0 for in-range columns, because the modulo would throw.
   */
  public boolean isLabelStep(int column, int aStep)
  {
    if (column < 1 || keys.size() < column + 1)
      return true;
    if (column % aStep == 0)
      return true;
    return false;
  }

  /**
   * Walks all rows and takes the largest key read as a number. -Double.MAX_VALUE marks "nothing
   * seen" and becomes NaN when there were no rows. Like the other full walks, it leaves the cursor
   * on the last row.
   */
  public double currentValueMaximum()
  {
    double aMax = -Double.MAX_VALUE;
    double aValue;

    getPointCount();
    while (getRowCount() > 0)
    {
      aValue = currentValue();
      aMax = OZ.maxDouble(aMax, aValue);
    }
    if (aMax == -Double.MAX_VALUE)
      return Double.NaN;
    return aMax;
  }

  /**
   * Smallest key value over all rows; the untouched Double.MAX_VALUE marker becomes NaN when there
   * are no rows.
   */
  public double minimum()
  {
    double aMin = Double.MAX_VALUE;
    double aValue;
    getPointCount();
    while (getRowCount() > 0)
    {
      aValue = currentValue();
      aMin = OZ.minDouble(aMin, aValue);
    }
    if (aMin == Double.MAX_VALUE)
      return Double.NaN;
    return aMin;
  }

  /**
   * Smallest key value above zero; zero and negative keys are skipped, and the marker left
   * unchanged becomes NaN.
   */
  public double minimumPositive()
  {
    double aMin = Double.MAX_VALUE;
    double aValue;
    getPointCount();
    while (getRowCount() > 0)
    {
      aValue = currentValue();
      if (aValue <= 0)
        continue;
      aMin = OZ.minDouble(aMin, aValue);
    }
    if (aMin == Double.MAX_VALUE)
      return Double.NaN;
    return aMin;
  }

  /**
   * Largest category value in any row. categoryMax gives each row's maximum over the matching
   * columns, or -Double.MAX_VALUE when the row has none, which leaves the running maximum
   * unchanged. The result is NaN when no row has a value in the category.
   */
  public double maxByCategory(int aCategory)
  {
    double aMax = -Double.MAX_VALUE;
    getPointCount();
    while (getRowCount() > 0)
      aMax = OZ.maxDouble(aMax, categoryMax(aCategory));
    if (aMax == -Double.MAX_VALUE)
      return Double.NaN;
    return aMax;
  }

  /**
   * Maximum of the non-NaN values at the current row whose column is in the category, or
   * -Double.MAX_VALUE when there is none; it does not move the cursor.
   */
  private double categoryMax(int aCategory)
  {
    int i;
    double aValue;
    double aMax = -Double.MAX_VALUE;
    for (i = 0; i < getColumnCount(); i++)
    {
      if (getCategory(i) == aCategory)
      {
        aValue = getScaledValue(i);
        if (!Double.isNaN(aValue))
          aMax = OZ.maxDouble(aMax, aValue);
      }
    }
    return aMax;
  }

  /**
   * Smallest category value over all rows, built from categoryMin for each row; NaN when no row
   * has a value.
   */
  public double minByCategory(int aCategory)
  {
    double aMin = Double.MAX_VALUE;
    getPointCount();
    while (getRowCount() > 0)
      aMin = OZ.minDouble(aMin, categoryMin(aCategory));
    if (aMin == Double.MAX_VALUE)
      return Double.NaN;
    return aMin;
  }

  /**
   * Smallest positive category value over all rows; NaN when no value is above zero.
   */
  public double minPositiveByCategory(int aCategory)
  {
    double aMin = Double.MAX_VALUE;
    getPointCount();
    while (getRowCount() > 0)
      aMin = OZ.minDouble(aMin, categoryMinPositive(aCategory));
    if (aMin == Double.MAX_VALUE)
      return Double.NaN;
    return aMin;
  }

  /**
   * Per-row minimum for minByCategory; Double.MAX_VALUE when the row has no value in the category.
   */
  private double categoryMin(int aCategory)
  {
    int i;
    double aValue;
    double aMin = Double.MAX_VALUE;
    for (i = 0; i < getColumnCount(); i++)
    {
      if (getCategory(i) == aCategory)
      {
        aValue = getScaledValue(i);
        if (!Double.isNaN(aValue))
          aMin = OZ.minDouble(aMin, aValue);
      }
    }
    return aMin;
  }

  /**
   * Like categoryMin, but counts only values above zero, for minPositiveByCategory.
   */
  private double categoryMinPositive(int aCategory)
  {
    int i;
    double aValue;
    double aMin = Double.MAX_VALUE;
    for (i = 0; i < getColumnCount(); i++)
    {
      if (getCategory(i) == aCategory)
      {
        aValue = getScaledValue(i);
        if (!Double.isNaN(aValue) && aValue > 0)
          aMin = OZ.minDouble(aMin, aValue);
      }
    }
    return aMin;
  }

  /**
   * Tallest positive stack with all columns in a single stack, by calling stackedMaxPositive
   * without styles.
   */
  public double maxPeriodSum(int aCategory)
  {
    return stackedMaxPositive(aCategory, null);
  }

  /**
   * Height of the tallest positive stack in the category. Without styles, each row sums its
   * non-negative values and the largest row sum wins; the result is NaN only when there are no
   * rows, since any row gives at least 0. With styles, columns of style 1, 4 and 8 form three
   * separate stacks per row and the tallest wins; other style values are not counted. Example:
   * values [3,-2,5] with styles [1,1,4], all in the category, give a style 1 sum of 3, a style 4
   * sum of 5 and a style 8 sum of 0, so the result is 5.
   */
  public double stackedMaxPositive(int aCategory, IntList aStyles)
  {
    int i;
    double aValue;
    double aSum;
    double aMax = -Double.MAX_VALUE;
    if (aStyles == null)
    {
      getPointCount();
      while (getRowCount() > 0)
      {
        aSum = 0;
        for (i = 0; i < getColumnCount(); i++)
        {
          if (getCategory(i) == aCategory)
          {
            aValue = getScaledValue(i);
            // !(aValue < 0) admits zero as well as positive values; negative values belong to the
            // negative stack.
            if (!Double.isNaN(aValue) && !(aValue < 0))
              aSum += aValue;
          }
        }
        aMax = OZ.maxDouble(aMax, aSum);
      }
      if (aMax == -Double.MAX_VALUE)
        return Double.NaN; // no values
      return aMax;
    }
    aMax = -Double.MAX_VALUE;
    aSum = 0;
    getPointCount();
    while (getRowCount() > 0)
    {
      aSum = 0;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (aStyles.valueAt(i) != 1)
          continue;
        if (getCategory(i) != aCategory)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue) || aValue < 0)
          continue;
        aSum += aValue;
      }
      aMax = OZ.maxDouble(aMax, aSum);

      aSum = 0;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (aStyles.valueAt(i) != 4)
          continue;
        if (getCategory(i) != aCategory)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue) || aValue < 0)
          continue;
        aSum += aValue;
      }
      aMax = OZ.maxDouble(aMax, aSum);

      aSum = 0;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (aStyles.valueAt(i) != 8)
          continue;
        if (getCategory(i) != aCategory)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue) || aValue < 0)
          continue;
        aSum += aValue;
      }
      aMax = OZ.maxDouble(aMax, aSum);
    }
    // With styles and no rows the result is 0 rather than NaN, so the axis keeps a zero baseline.
    if (aMax == -Double.MAX_VALUE)
      return 0; // default to zero baseline
    return aMax;
  }

  /**
   * Depth of the deepest negative stack, using the same three style groups as stackedMaxPositive,
   * with each row summing only its negative values. aStyles is read for every column of every row,
   * and this method has no branch for a null list. Example: values [-3,-2,4] with styles [1,4,1]
   * give a style 1 sum of -3, a style 4 sum of -2 and a style 8 sum of 0, so the result is -3.
   * With no rows the result is 0.
   */
  public double stackedMinNegative(int aCategory, IntList aStyles)
  {
    int i;
    double aValue;
    double aSum;
    double aMin = Double.MAX_VALUE;
    aMin = Double.MAX_VALUE;
    aSum = 0;
    getPointCount();
    while (getRowCount() > 0)
    {
      aSum = 0;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (aStyles.valueAt(i) != 1)
          continue;
        if (getCategory(i) != aCategory)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue) || aValue >= 0)
          continue;
        aSum += aValue;
      }
      aMin = OZ.minDouble(aMin, aSum);

      aSum = 0;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (aStyles.valueAt(i) != 4)
          continue;
        if (getCategory(i) != aCategory)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue) || aValue >= 0)
          continue;
        aSum += aValue;
      }
      aMin = OZ.minDouble(aMin, aSum);

      aSum = 0;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (aStyles.valueAt(i) != 8)
          continue;
        if (getCategory(i) != aCategory)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue) || aValue >= 0)
          continue;
        aSum += aValue;
      }
      aMin = OZ.minDouble(aMin, aSum);
    }
    if (aMin == Double.MAX_VALUE)
      return 0; // default to zero baseline
    return aMin;
  }

  /**
   * Lowest percentage the category reaches in a 100% stacked chart that mixes two kinds of column.
   * Style 1 columns form one stack per row, whose negative share is -100 times the negative
   * magnitude divided by the positive sum plus the negative magnitude. The other styles form
   * running totals, whose lowest point is taken as a percentage of the row's absolute total.
   * Example row: style 1 values [6,-2] give -25; other values [4,-6] run 4 then -2 over an
   * absolute total of 10, giving 40 and -20; with that single row the result is min(-20, -25) =
   * -25.
   */
  public double percentStack(int aCategory, IntList aStyles)
  {
    boolean hasValues;
    double aVal;
    double aPosSum;
    double aNegSum;
    double aMaxPos = -Double.MAX_VALUE;
    double aMaxNeg = -Double.MAX_VALUE;
    double aMinPercent = Double.MAX_VALUE;

    double aAbsTotal;
    double aSum;
    double aMaxTotal;
    double aMinTotal;

    double aFinalMaxValue = -Double.MAX_VALUE;
    double aFinalMinValue = Double.MAX_VALUE;

    getPointCount();
    while (getRowCount() > 0)
    {
      /*
       * First determine the negative share of the style 1 values
       */
      aPosSum = 0;
      aNegSum = 0;
      hasValues = false;
      for (int i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) != aCategory)
          continue;
        if (aStyles.valueAt(i) != 1)
          continue;
        aVal = getScaledValue(i);
        if (Double.isNaN(aVal))
          continue;
        hasValues = true;
        if (aVal < 0)
          aNegSum += Math.abs(aVal);
        else
          aPosSum += aVal;
      }
      if (aNegSum > 0)
        aMaxNeg = OZ.maxDouble(aMaxNeg, aNegSum);
      if (aPosSum > 0)
      {
        aMaxPos = OZ.maxDouble(aMaxPos, aPosSum);
        aMinPercent = OZ.minDouble(aMinPercent,
            aNegSum * -100. / (aPosSum + aNegSum));
      }
      else if (hasValues)
      {
        // A row whose style 1 values are all zero or negative puts the whole stack below zero, so
        // the walk stops at -100.
        return -100; // all negative values
      }

      /*
       * Running totals of the other styles
       */
      aAbsTotal = -Double.MAX_VALUE;
      // -Double.MAX_VALUE marks "no column yet", so a row without other-style columns adds nothing
      // to the final extremes; the first matching column sets both sums to 0.
      aSum = -Double.MAX_VALUE;
      aMaxTotal = -Double.MAX_VALUE;
      aMinTotal = Double.MAX_VALUE;
      for (int i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) != aCategory)
          continue;
        if (aStyles.valueAt(i) == 1)
          continue;
        // A NaN cell counts as 0, so a missing value keeps the running total flat.
        aVal = getScaledValue(i);
        if (Double.isNaN(aVal))
          aVal = 0;
        if (aSum == -Double.MAX_VALUE)
          aSum = aAbsTotal = 0;
        aSum += aVal;
        aMaxTotal = OZ.maxDouble(aMaxTotal, aSum);
        aMinTotal = OZ.minDouble(aMinTotal, aSum);
        aAbsTotal += Math.abs(aVal);
      }
      // determine maximum +/- percentage value in terms of total magnitude
      if (aMaxTotal != -Double.MAX_VALUE)
        aFinalMaxValue = OZ.maxDouble(aFinalMaxValue,
            aAbsTotal > 0 ? aMaxTotal * 100. / aAbsTotal : 0);
      if (aMinTotal != Double.MAX_VALUE)
        aFinalMinValue = OZ.minDouble(aFinalMinValue,
            aAbsTotal > 0 ? aMinTotal * 100. / aAbsTotal : 0);
    }
    /*
     * Without running totals only the style 1 share decides
     */
    if (aFinalMinValue == Double.MAX_VALUE)
    {
      // When no row had other-style columns, the style 1 share alone decides: -100 if no row had a
      // positive stack sum, and 0 if none had a negative one.
      if (aMaxPos == -Double.MAX_VALUE)
        return -100; // all values are -100%
      if (aMaxNeg == -Double.MAX_VALUE)
        return 0; // all values are 0%
      if (aMinPercent == Double.MAX_VALUE)
        return 0; // all values are 0%
      return aMinPercent;
    }

    // A running-total minimum at or above zero is clamped to 0, so the result always reaches the
    // baseline.
    if (aFinalMinValue >= 0)
      aFinalMinValue = 0;
    if (aMaxPos == -Double.MAX_VALUE
        && aMaxNeg == -Double.MAX_VALUE)
      return aFinalMinValue;
    // When the style 1 stacks lack one sign, their share is fixed at -100 or 0 before the two
    // results are combined.
    if (aMaxPos == -Double.MAX_VALUE)
      aMinPercent = -100; // no positive stack value
    if (aMaxNeg == -Double.MAX_VALUE)
      aMinPercent = 0; // no negative stack value
    if (aMinPercent == -Double.MAX_VALUE)
      aMinPercent = 0;
    return OZ.minDouble(aFinalMinValue, aMinPercent);
  }

  /**
   * Sum of the magnitudes of the category's values in the current row only; NaN cells are skipped
   * and the cursor does not move. Example: [3,-4,NaN], all in the category, gives 7.
   */
  public double absoluteSum(int aCategory)
  {
    int i;
    double aValue;
    double aSum = 0;
    for (i = 0; i < getColumnCount(); i++)
    {
      if (getCategory(i) == aCategory)
      {
        aValue = getScaledValue(i);
        if (!Double.isNaN(aValue))
          aSum += Math.abs(aValue);
      }
    }
    return aSum;
  }

  /**
   * Like absoluteSum, but areaCategory picks which columns count: true keeps only style 1 columns,
   * false keeps only the other styles.
   */
  public double absoluteSumFiltered(int aCategory, IntList aStyles,
      boolean areaCategory)
  {
    int i;
    double aValue;
    double aSum = 0;
    for (i = 0; i < getColumnCount(); i++)
    {
      if (getCategory(i) == aCategory
          && (areaCategory == (aStyles.valueAt(i) == 1)))
      {
        aValue = getScaledValue(i);
        if (!Double.isNaN(aValue))
          aSum += Math.abs(aValue);
      }
    }
    return aSum;
  }

  /**
   * Sum of the current row's non-negative category values; zero cells are admitted but add
   * nothing.
   */
  public double positiveSum(int aCategory)
  {
    int i;
    double aValue;
    double aSum = 0;
    for (i = 0; i < getColumnCount(); i++)
    {
      if (getCategory(i) == aCategory)
      {
        aValue = getScaledValue(i);
        if (!Double.isNaN(aValue) && !(aValue < 0))
          aSum += aValue;
      }
    }
    return aSum;
  }

  /**
   * Sum of the current row's non-positive category values, so the result is 0 or negative.
   */
  public double negativeSum(int aCategory)
  {
    int i;
    double aValue;
    double aSum = 0;
    for (i = 0; i < getColumnCount(); i++)
    {
      if (getCategory(i) == aCategory)
      {
        aValue = getScaledValue(i);
        if (!Double.isNaN(aValue) && !(aValue > 0))
          aSum += aValue;
      }
    }
    return aSum;
  }

  /**
   * Largest positive stack over all rows. Rows whose non-negative sum is 0 are left out. If no row
   * has a positive sum, the largest single category value from maxByCategory is returned instead,
   * which may be negative or NaN.
   */
  public double maxStackedPositive(int aCategory)
  {
    int i;
    double aValue;
    double aSum;
    double aMax = -Double.MAX_VALUE;
    getPointCount();
    while (getRowCount() > 0)
    {
      aSum = 0;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) == aCategory)
        {
          aValue = getScaledValue(i);
          if (!Double.isNaN(aValue) && !(aValue < 0))
            aSum += Math.abs(aValue);
        }
      }
      if (aSum > 0)
        aMax = OZ.maxDouble(aMax, aSum);
    }
    if (aMax == -Double.MAX_VALUE)
      return maxByCategory(aCategory);
    return aMax;
  }

  /**
   * Deepest negative stack, returned as a negative number: each row sums the magnitudes of its
   * negative values and the largest sum is negated. Example: rows [-3,-4] and [-1,2] give sums of
   * 7 and 1, so the result is -7. Without any negative value, minByCategory supplies the result.
   */
  public double maxStackedNegative(int aCategory)
  {
    int i;
    double aValue;
    double aSum;
    double aMax = -Double.MAX_VALUE;
    getPointCount();
    while (getRowCount() > 0)
    {
      aSum = 0;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) == aCategory)
        {
          aValue = getScaledValue(i);
          if (!Double.isNaN(aValue) && !(aValue >= 0))
            aSum += Math.abs(aValue);
        }
      }
      if (aSum > 0)
        aMax = OZ.maxDouble(aMax, aSum);
    }
    if (aMax == -Double.MAX_VALUE)
      return minByCategory(aCategory);
    return -1 * aMax;
  }

  /**
   * Sums, per row, only the values strictly between 0 and 1, and returns the largest such sum
   * negated; rows with no such value are skipped. Example: row [0.2,0.5,1.5] sums to 0.7, giving
   * -0.7 if it is the largest. With no such row, minByCategory decides.
   */
  public double maxStackedShare(int aCategory)
  {
    int i;
    double aValue;
    double aSum;
    double aMax = -Double.MAX_VALUE;
    getPointCount();
    while (getRowCount() > 0)
    {
      aSum = 0.;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) == aCategory)
        {
          aValue = getScaledValue(i);
          if (Double.isNaN(aValue))
            continue;
          if (aValue <= 0)
            continue;
          if (aValue >= 1.0)
            continue;
          aSum += aValue;
        }
      }
      if (!(aSum > 0.))
        continue;
      aMax = OZ.maxDouble(aMax, aSum);
    }
    if (aMax == -Double.MAX_VALUE)
      return minByCategory(aCategory);
    return -1 * aMax;
  }

  /**
   * Highest running total reached across the category's columns in any row, with NaN cells counted
   * as 0. Example: row [2,-5,4] runs 2, -3, 1, so the result is 2. -Double.MAX_VALUE marks a
   * running total that has not started yet; the result is NaN when no row has a column in the
   * category.
   */
  public double maxCumulative(int aCategory)
  {
    int i;
    double aValue;
    double aSum;
    double aMax = -Double.MAX_VALUE;
    getPointCount();
    while (getRowCount() > 0)
    {
      aSum = -Double.MAX_VALUE;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) == aCategory)
        {
          aValue = getScaledValue(i);
          if (Double.isNaN(aValue))
            aValue = 0;
          if (aSum == -Double.MAX_VALUE)
            aSum = 0;
          aSum += aValue;
          aMax = OZ.maxDouble(aMax, aSum);
        }
      }
    }
    if (aMax == -Double.MAX_VALUE)
      return Double.NaN;
    return aMax;
  }

  /**
   * Top of a chart that mixes running totals and stacks. Columns not of style 1 contribute their
   * highest running total, as in maxCumulative; style 1 columns contribute the sum of their
   * non-negative values when it is above 0. The larger value wins within a row and across rows;
   * when neither exists, maxByCategory decides.
   */
  public double maxCumulativeStacked(int aCategory, IntList aStyles)
  {
    int i;
    double aValue;
    double aSum;
    double aMax = -Double.MAX_VALUE;
    getPointCount();
    while (getRowCount() > 0)
    {
      aSum = -Double.MAX_VALUE;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) != aCategory)
          continue;
        if (aStyles.valueAt(i) == 1)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue))
          aValue = 0;
        if (aSum == -Double.MAX_VALUE)
          aSum = 0;
        aSum += aValue;
        aMax = OZ.maxDouble(aMax, aSum);
      }

      // find max stacked positive
      aSum = 0;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) == aCategory
            && (aStyles.valueAt(i) == 1))
        {
          aValue = getScaledValue(i);
          if (Double.isNaN(aValue) || aValue < 0)
            continue;
          aSum += Math.abs(aValue);
        }
      }
      if (aSum > 0)
        aMax = OZ.maxDouble(aMax, aSum);
    }
    // if no cumulative values found
    if (aMax == -Double.MAX_VALUE)
      return maxByCategory(aCategory);
    return aMax;
  }

  /**
   * Lowest running total across the category's columns in any row, with NaN cells counted as 0;
   * Double.MAX_VALUE marks a running total that has not started. Example: row [2,-5,4] runs 2, -3,
   * 1, so the result is -3. NaN when no row has a category column.
   */
  public double minCumulative(int aCategory)
  {
    int i;
    double aValue;
    double aSum;
    double aMin = Double.MAX_VALUE;
    getPointCount();
    while (getRowCount() > 0)
    {
      aSum = Double.MAX_VALUE;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) == aCategory)
        {
          aValue = getScaledValue(i);
          if (Double.isNaN(aValue))
            aValue = 0;
          if (aSum == Double.MAX_VALUE)
            aSum = 0;
          aSum += aValue;
          aMin = OZ.minDouble(aMin, aSum);
        }
      }
    }
    if (aMin == Double.MAX_VALUE)
      return Double.NaN;
    return aMin;
  }

  /**
   * Bottom counterpart of maxCumulativeStacked: it takes whichever is lower of the lowest running
   * total of non-style-1 columns and the negated sum of the style 1 negative values. Example:
   * other values [1,-4] run 1, -3; style 1 values [-2,-5] give -7; the result is -7. When neither
   * exists, minByCategory decides.
   */
  public double minCumulativeStacked(int aCategory, IntList aStyles)
  {
    int i;
    double aValue;
    double aSum;
    double aMin = Double.MAX_VALUE;
    getPointCount();
    while (getRowCount() > 0)
    {
      aSum = Double.MAX_VALUE;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) != aCategory)
          continue;
        if (aStyles.valueAt(i) == 1)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue))
          aValue = 0;
        if (aSum == Double.MAX_VALUE)
          aSum = 0;
        aSum += aValue;
        aMin = OZ.minDouble(aMin, aSum);
      }

      aSum = 0;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) == aCategory
            && (aStyles.valueAt(i) == 1))
        {
          aValue = getScaledValue(i);
          if (Double.isNaN(aValue) || aValue >= 0)
            continue;
          aSum += Math.abs(aValue);
        }
      }
      if (aSum > 0)
        aMin = OZ.minDouble(aMin, -1 * aSum);
    }
    if (aMin == Double.MAX_VALUE)
      return minByCategory(aCategory);
    return aMin;
  }

  /**
   * Running totals over positive values only. Each step adds a positive amount, so a row's lowest
   * total is its first positive value, and the result is the smallest such first value across
   * rows. Example: rows [0,3,2] and [-1,5] give 3 and 5, so the result is 3. NaN when no value is
   * positive.
   */
  public double minCumulativePositive(int aCategory)
  {
    int i;
    double aValue;
    double aSum;
    double aMin = Double.MAX_VALUE;
    getPointCount();
    while (getRowCount() > 0)
    {
      aSum = Double.MAX_VALUE;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) != aCategory)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue) || aValue <= 0)
          continue;
        if (aSum == Double.MAX_VALUE)
          aSum = 0;
        aSum += aValue;
        aMin = OZ.minDouble(aMin, aSum);
      }
    }
    if (aMin == Double.MAX_VALUE)
      return Double.NaN;
    return aMin;
  }

  /**
   * Like minCumulativePositive for columns not of style 1, while style 1 values strictly between 0
   * and 1 are summed and compete as a negated sum. Example: style 1 values [0.3,0.4] give -0.7,
   * which is below any positive running total. When neither exists, minByCategory decides.
   */
  public double minCumulativePositiveStacked(int aCategory, IntList aStyles)
  {
    int i;
    double aValue;
    double aSum;
    double aMin = Double.MAX_VALUE;
    getPointCount();
    while (getRowCount() > 0)
    {
      aSum = Double.MAX_VALUE;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) != aCategory)
          continue;
        if (aStyles.valueAt(i) == 1)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue) || aValue <= 0)
          continue;
        if (aSum == Double.MAX_VALUE)
          aSum = 0;
        aSum += aValue;
        aMin = OZ.minDouble(aMin, aSum);
      }

      aSum = 0;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) != aCategory)
          continue;
        if (aStyles.valueAt(i) != 1)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue) || aValue <= 0 || aValue >= 1.0)
          continue;
        aSum += aValue;
      }
      if (aSum > 0)
        aMin = OZ.minDouble(aMin, -1 * aSum);
    }
    if (aMin == Double.MAX_VALUE)
      return minByCategory(aCategory);
    return aMin;
  }

  /**
   * Highest positive share of the category in a 100% chart, computed per row as the positive total
   * times 100 divided by the positive total plus the negative magnitude. Example: values [6,-2]
   * give 75. A row with no negative value ends the walk at once with 100; with no rows the result
   * is 0.
   */
  public double positivePercentMax(int aCategory)
  {
    int i;
    double aSum;
    double aMaxPos = -Double.MAX_VALUE;
    double aMaxTotal = -Double.MAX_VALUE;
    double aValue;
    double aMaxNeg = -Double.MAX_VALUE;
    double aNewTotal;

    getPointCount();
    while (getRowCount() > 0)
    {
      aSum = 0;
      aNewTotal = 0;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) != aCategory)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue))
          continue;
        if (aValue < 0)
          aSum += Math.abs(aValue);
        else
          aNewTotal += aValue;
      }
      if (aNewTotal > 0)
        aMaxPos = OZ.maxDouble(aMaxPos, aNewTotal);
      if (!(aSum > 0))
        return 100; // all positive
      aMaxNeg = OZ.maxDouble(aMaxNeg, aSum);
      aSum = aNewTotal * 100. / (aNewTotal + aSum);
      aMaxTotal = OZ.maxDouble(aMaxTotal, aSum);
    }
    if (aMaxPos == -Double.MAX_VALUE)
      return 0; // all negative
    if (aMaxNeg == -Double.MAX_VALUE)
      return 100;
    if (aMaxTotal == -Double.MAX_VALUE)
      return 100;
    return aMaxTotal;
  }

  /**
   * Negative-side counterpart of positivePercentMax, computed per row as -100 times the negative
   * magnitude divided by the positive total plus the negative magnitude. Example: values [6,-2]
   * give -25. A row with no positive value ends the walk with -100, and so does having no rows at
   * all.
   */
  public double negativePercentMin(int aCategory)
  {
    int i;
    double aSum;
    double aMaxPos = -Double.MAX_VALUE;
    double aMinTotal = Double.MAX_VALUE;
    double aValue;
    double aMaxNeg = -Double.MAX_VALUE;
    double aNewTotal;

    getPointCount();
    while (getRowCount() > 0)
    {
      aSum = 0;
      aNewTotal = 0;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) != aCategory)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue))
          continue;
        if (aValue < 0)
          aSum += Math.abs(aValue);
        else
          aNewTotal += aValue;
      }
      if (aSum > 0)
        aMaxNeg = OZ.maxDouble(aMaxNeg, aSum);
      if (!(aNewTotal > 0))
        return -100; // all negative
      aMaxPos = OZ.maxDouble(aMaxPos, aNewTotal);
      aSum = aSum * -100. / (aNewTotal + aSum);
      aMinTotal = OZ.minDouble(aMinTotal, aSum);
    }
    if (aMaxPos == -Double.MAX_VALUE)
      return -100; // all negative
    if (aMaxNeg == -Double.MAX_VALUE)
      return 0;
    if (aMinTotal == Double.MAX_VALUE)
      return 0;
    return aMinTotal;
  }

  /**
   * Upper axis percentage for running totals in a 100% chart: for each row, the highest running
   * total as a percentage of the row's absolute total. The result is then 0 when the highest
   * percentage is not above zero, 100 when the lowest is not below zero, and otherwise the highest
   * percentage. Example: row [3,-5] runs 3, -2 over an absolute total of 8, giving 37.5 and -25,
   * so the result is 37.5; row [3,-1] alone gives 100. A row without any category column makes the
   * result NaN.
   */
  public double stackedPercentMax(int aCategory)
  {
    int i;
    double aSum = -Double.MAX_VALUE;
    double aAbsSum = -Double.MAX_VALUE;
    double aHighSum = -Double.MAX_VALUE;
    double aLowSum = Double.MAX_VALUE;
    double aMax = -Double.MAX_VALUE;
    double aMin = Double.MAX_VALUE;
    double aValue;

    getPointCount();
    while (getRowCount() > 0)
    {
      aAbsSum = -Double.MAX_VALUE;
      aSum = -Double.MAX_VALUE;
      aHighSum = -Double.MAX_VALUE;
      aLowSum = Double.MAX_VALUE;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) != aCategory)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue))
          aValue = 0;
        if (aSum == -Double.MAX_VALUE)
          aSum = aAbsSum = 0;
        aSum += aValue;
        aHighSum = OZ.maxDouble(aHighSum, aSum);
        aLowSum = OZ.minDouble(aLowSum, aSum);
        aAbsSum += Math.abs(aValue);
      }
      if (aHighSum == -Double.MAX_VALUE)
        return Double.NaN;
      if (aLowSum == Double.MAX_VALUE)
        return Double.NaN;
      aMax = OZ.maxDouble(aMax, aAbsSum > 0 ? aHighSum * 100. / aAbsSum : 0);
      aMin = OZ.minDouble(aMin, aAbsSum > 0 ? aLowSum * 100. / aAbsSum
          : 0);
    }
    if (aMax == -Double.MAX_VALUE)
      return Double.NaN;
    if (aMin == Double.MAX_VALUE)
      return Double.NaN;
    if (aMax <= 0)
      return 0;
    if (aMin >= 0)
      return 100;
    return aMax;
  }

  /**
   * Highest positive share in a chart that mixes style 1 stacks with running totals of the other
   * styles, the positive counterpart of percentStack. The style 1 share is the positive sum times
   * 100 divided by the positive sum plus the negative magnitude; the other styles give their
   * highest running total as a percentage of the absolute total. Example row: style 1 values
   * [6,-2] give 75 and other values [4,-6] give 40, so the result is 75.
   */
  public double positivePercentStack(int aCategory, IntList aStyles)
  {
    boolean hasValues;
    double aVal;
    double aPosSum;
    double aNegSum;
    double aMaxPos = -Double.MAX_VALUE;
    double aMaxNeg = -Double.MAX_VALUE;
    double aMaxPercent = -Double.MAX_VALUE;

    double aAbsTotal;
    double aSum;
    double aMaxTotal;
    double aMinTotal;

    double aFinalMaxValue = -Double.MAX_VALUE;
    double aFinalMinValue = Double.MAX_VALUE;

    getPointCount();
    while (getRowCount() > 0)
    {
      /*
       * First determine the positive share of the style 1 values
       */
      aPosSum = 0;
      aNegSum = 0;
      hasValues = false;
      for (int i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) != aCategory)
          continue;
        if (aStyles.valueAt(i) != 1)
          continue;
        aVal = getScaledValue(i);
        if (Double.isNaN(aVal))
          continue;
        hasValues = true;
        if (aVal < 0)
          aNegSum += Math.abs(aVal);
        else
          aPosSum += aVal;
      }
      if (aPosSum > 0)
        aMaxPos = OZ.maxDouble(aMaxPos, aPosSum);
      if (aNegSum > 0)
      {
        aMaxNeg = OZ.maxDouble(aMaxNeg, aNegSum);
        aMaxPercent = OZ.maxDouble(aMaxPercent,
            aPosSum * 100. / (aPosSum + aNegSum));
      }
      else if (hasValues)
      {
        // A row whose style 1 values have no negative part makes the whole share 100 at once.
        return 100; // all positive values
      }

      /*
       * Running totals of the other styles
       */
      aAbsTotal = -Double.MAX_VALUE;
      aSum = -Double.MAX_VALUE;
      aMaxTotal = -Double.MAX_VALUE;
      aMinTotal = Double.MAX_VALUE;
      for (int i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) != aCategory)
          continue;
        if (aStyles.valueAt(i) == 1)
          continue;
        aVal = getScaledValue(i);
        if (Double.isNaN(aVal))
          aVal = 0;
        if (aSum == -Double.MAX_VALUE)
          aSum = aAbsTotal = 0;
        aSum += aVal;
        aMaxTotal = OZ.maxDouble(aMaxTotal, aSum);
        aMinTotal = OZ.minDouble(aMinTotal, aSum);
        aAbsTotal += Math.abs(aVal);
      }
      if (aMaxTotal != -Double.MAX_VALUE)
        aFinalMaxValue = OZ.maxDouble(aFinalMaxValue,
            aAbsTotal > 0 ? aMaxTotal * 100. / aAbsTotal : 0);
      if (aMinTotal == Double.MAX_VALUE)
        aFinalMinValue = OZ.minDouble(aFinalMinValue,
            aAbsTotal > 0 ? aMinTotal * 100. / aAbsTotal : 0);
    }
    /*
     * Without running totals only the style 1 share decides
     */
    if (aFinalMaxValue == -Double.MAX_VALUE)
    {
      // Without running totals, the style 1 share alone decides: 0 if no row had a positive stack
      // and 100 if none had a negative one.
      if (aMaxPos == -Double.MAX_VALUE)
        return 0; // all values are 0%
      if (aMaxNeg == -Double.MAX_VALUE)
        return 100; // all values are 100%
      if (aMaxPercent == -Double.MAX_VALUE)
        return 100;
      return aMaxPercent;
    }

    if (aFinalMaxValue <= 0)
      aFinalMaxValue = 0;
    if (aMaxPos == -Double.MAX_VALUE
        && aMaxNeg == -Double.MAX_VALUE)
      return aFinalMaxValue;
    if (aMaxPos == -Double.MAX_VALUE)
      aMaxPercent = 0; // no positive stack value
    if (aMaxNeg == -Double.MAX_VALUE)
      aMaxPercent = 100; // no negative stack value
    if (aMaxPercent == -Double.MAX_VALUE)
      aMaxPercent = 100;
    return OZ.maxDouble(aFinalMaxValue, aMaxPercent);
  }

  /**
   * Lower counterpart of stackedPercentMax: 0 when the lowest percentage is not below zero, -100
   * when the highest is not above zero, and otherwise the lowest percentage. Example: row [3,-5]
   * gives -25.
   */
  public double stackedPercentMin(int aCategory)
  {
    int i;
    double aSum = -Double.MAX_VALUE;
    double aAbsSum = -Double.MAX_VALUE;
    double aHighSum = -Double.MAX_VALUE;
    double aLowSum = Double.MAX_VALUE;
    double aMax = -Double.MAX_VALUE;
    double aMin = Double.MAX_VALUE;
    double aValue;

    getPointCount();
    while (getRowCount() > 0)
    {
      aAbsSum = -Double.MAX_VALUE;
      aSum = -Double.MAX_VALUE;
      aHighSum = -Double.MAX_VALUE;
      aLowSum = Double.MAX_VALUE;
      for (i = 0; i < getColumnCount(); i++)
      {
        if (getCategory(i) != aCategory)
          continue;
        aValue = getScaledValue(i);
        if (Double.isNaN(aValue))
          aValue = 0;
        if (aSum == -Double.MAX_VALUE)
          aSum = aAbsSum = 0;
        aSum += aValue;
        aHighSum = OZ.maxDouble(aHighSum, aSum);
        aLowSum = OZ.minDouble(aLowSum, aSum);
        aAbsSum += Math.abs(aValue);
      }
      if (aHighSum == -Double.MAX_VALUE)
        return Double.NaN;
      if (aLowSum == Double.MAX_VALUE)
        return Double.NaN;
      aMax = OZ.maxDouble(aMax, aAbsSum > 0 ? aHighSum * 100. / aAbsSum : 0);
      aMin = OZ.minDouble(aMin, aAbsSum > 0 ? aLowSum * 100. / aAbsSum
          : 0);
    }
    if (aMax == -Double.MAX_VALUE)
      return Double.NaN;
    if (aMin == Double.MAX_VALUE)
      return Double.NaN;
    if (aMin >= 0)
      return 0;
    if (aMax <= 0)
      return -100;
    return aMin;
  }

  /**
   * This series reports kind 1 and fixed answers to the count, span and unit queries below;
   * setSpan and resetTo keep no state.
   */
  @Override
  public int getKind()
  {
    return 1;
  }

  public int getDefaultCount()
  {
    return 1;
  }

  public void resetTo(int aIndex)
  {
  }

  public int scaleIndex(int aVal)
  {
    return aVal;
  }

  public int getDefaultSpan()
  {
    return 1;
  }

  public void setSpan(int aVal)
  {
  }

  public int getUnitFor(int aKind)
  {
    return 1;
  }

  public boolean isSupported()
  {
    return true;
  }

  public boolean isEnabled()
  {
    return true;
  }

  /**
   * True as soon as any non-NaN value in any row and column is negative, regardless of category;
   * the early return leaves the cursor on that row.
   */
  public boolean hasNegative()
  {
    int i;
    double aValue;
    getPointCount();
    while (getRowCount() > 0)
    {
      for (i = 0; i < getColumnCount(); i++)
      {
        aValue = getScaledValue(i);
        if (!Double.isNaN(aValue) && aValue < 0)
          return true;
      }
    }
    return false;
  }
}
