/*
 * Binds a band to a sortable data set looked up by its data source name and dataset key, and
 * exposes that binding through DataSourceHandle. Properties arrive as string pairs through
 * setProperty; the names in subDataList pick which held child bands take part in lookups and row
 * changes. prepare and finishInit each resolve the data set again, and expanded is computed only
 * after finishInit. resolveChild searches the listed child bands, recursing into each, before it
 * falls back to layout children, while notifyBandChanged moves the data set's rows for bandIndex
 * and pushes a derived range down to the listed children.
 */
package app.client.shape;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import oz.util.StringSplitter;

/**
 * Data expander band (type 14) bound to the data set found from odiName and dataset. subDataList
 * names the children searched by resolveChild and notifyBandChanged.
 */
public class Chunk extends BandShape implements DataSourceHandle
{

  protected boolean fixedTitle;
  protected boolean fixedMaster;
  protected String master;
  protected String dataset;
  protected String odiName;
  protected String headerName;
  protected String footerName;
  /**
   * The data set resolved from odiName and dataset. It stays null until prepare runs and may still
   * be null if the lookup finds nothing.
   */
  protected SortableDataSet expander;
  protected ObjectList subDataList;
  /**
   * Index passed to every row call on the data set, so that bands sharing a data set keep separate
   * positions.
   */
  protected int bandIndex;
  public boolean expanded;

  public Chunk(ShapeContext context)
  {
    super(context);
    fixedTitle = false;
    fixedMaster = false;
    master = "";
    headerName = "";
    footerName = "";
    odiName = "";
    dataset = "";
    bandIndex = 0;
    expanded = false;
  }

  public Chunk(Chunk source, ShapeContext context)
  {
    super(source, context);
    bandIndex = source.bandIndex;
    fixedTitle = source.fixedTitle;
    fixedMaster = source.fixedMaster;
    master = source.master;
    dataset = source.dataset;
    odiName = source.odiName;
    headerName = source.headerName;
    footerName = source.footerName;
    // The copy shares the same data set and sub-data list objects as the source; they are not
    // duplicated.
    expander = source.expander;
    subDataList = source.subDataList;
    expanded = source.expanded;
  }

  public String getDescription()
  {
    return odiName;
  }

  public void setOdiName(String value)
  {
    odiName = value;
  }

  @Override
  public ShapeComponent copy(ShapeContext offContext)
  {
    return new Chunk(this, offContext);
  }

  /**
   * Replaces the list on every call. An empty src leaves an empty list rather than null, so later
   * null checks pass and simply find no names. setProperty always passes sort as true, which
   * selects splitDistinct.
   */
  public void setSubDataList(String src, boolean sort)
  {
    subDataList = new ObjectList(String.class);

    if (src.length() < 1)
      return;

    if (sort)
      subDataList.add(StringSplitter.splitDistinct("#%$oz*&^", src));
    else
      subDataList.add(StringSplitter.split("#%$oz*&^", src));

  }

  public ObjectList getSubDataList()
  {
    return subDataList;
  }

  /**
   * Null or empty entries are not carried into the list passed to join. A null or empty list
   * gives "".
   */
  public String serializeSubDataList()
  {
    if (subDataList == null || subDataList.count() == 0)
      return "";

    ObjectList filteredSubList = new ObjectList(String.class);

    String s;

    for (int i = 0; i < subDataList.count(); i++)
    {
      s = (String) subDataList.get(i);
      if (!OZ.isNullOrEmpty(s))
        filteredSubList.add(s);
    }

    return StringSplitter.join("#%$oz*&^", filteredSubList);
  }

  public void setFixedTitle(boolean value)
  {
    fixedTitle = value;
  }

  public boolean isFixedTitle()
  {
    return fixedTitle;
  }

  public void setFixedMaster(boolean value)
  {
    fixedMaster = value;
  }

  public boolean isFixedMaster()
  {
    return fixedMaster;
  }

  public void setDataSourceName(String value)
  {
    dataset = value;
  }

  public SortableDataSet getDataModel()
  {
    return expander;
  }

  public void setMasterName(String value)
  {
    master = value;
  }

  public String getFormula()
  {
    return master;
  }

  public void setHeaderName(String value)
  {
    headerName = value;
  }

  public String getHeaderName()
  {
    return headerName;
  }

  public void setFooterName(String value)
  {
    footerName = value;
  }

  public String getFooterName()
  {
    return footerName;
  }

  /** The band's name, which detail bands name as their master. */
  public String getTitle()
  {
    return getName();
  }

  /** The data source (ODI) name the band is bound to. */
  public String getSubtitle()
  {
    return getDescription();
  }

  public String getKey()
  {
    return dataset;
  }

  public int getIndex()
  {
    return bandIndex;
  }

  public void setBandIndex(int value)
  {
    bandIndex = value;
  }

  /**
   * Passes the row being laid out to the layouts held in the band, as DataBandShape.bindRow does
   * (section and offset of the outer cursor kept by the caller). The chunk's own rows are already
   * open (the caller set them); its nested chunks get theirs through setFormatRange.
   */
  public void emitRow(int section, int offset, int position, int rowCount, int currentRow, int contentRow, String name)
  {
    // There is no null check here, unlike setFormatRange, so expander must already have been
    // resolved by prepare or finishInit.
    bindRow(expander.getDataName(), expander.getSourceName(), position, rowCount, currentRow, contentRow, name);
  }

  /** Opens the chunk's rows at a block position in an outer row, as DataBandShape.setRowRange does. */
  public void setFormatRange(int start, int end)
  {
    if (expander != null)
      expander.setRange(getIndex(), start, end);
  }

  @Override
  public boolean setProperty(String param, String value)
  {
    // Keys the superclass accepts never reach this list. A key that neither the superclass nor
    // this list knows returns false.
    if (super.setProperty(param, value))
      return true;

    if (param.equals("DATASET"))
      setDataSourceName(value);
    else if (param.equals("ODINAME"))
      setOdiName(value);
    else if (param.equals("MASTER"))
      setMasterName(value);
    else if (param.equals("HEADERNAME"))
      setHeaderName(value);
    else if (param.equals("FOOTERNAME"))
      setFooterName(value);
    else if (param.equals("FIXEDTITLE"))
      setFixedTitle(OZ.compareIgnoreCase(value, "true") == 0);
    else if (param.equals("SUBDATALIST"))
      setSubDataList(value, true);
    else if (param.equals("FIXEDMASTER"))
      setFixedMaster(OZ.compareIgnoreCase(value, "true") == 0);
    else
      return false;

    return true;
  }

  @Override
  public Object getProperty(String param)
  {
    Object value = super.getProperty(param);
    // OZ.lock marks a key as not handled. The superclass returns it for keys it does not know, and
    // this method returns it in turn for keys outside its own list.
    if (value != OZ.lock)
      return value;

    if (param.equals("DATASET"))
      return getKey();
    else if (param.equals("ODINAME"))
      return getDescription();
    else if (param.equals("MASTER"))
      return getFormula();
    else if (param.equals("HEADERNAME"))
      return getHeaderName();
    else if (param.equals("FOOTERNAME"))
      return getFooterName();
    else if (param.equals("FIXEDTITLE"))
      return isFixedTitle();
    else if (param.equals("SUBDATALIST"))
      return serializeSubDataList();
    else if (param.equals("FIXEDMASTER"))
      return isFixedMaster();
    else
      return OZ.lock;

  }

  @Override
  public void prepare()
  {
    // The result may be null at this stage, because finishInit looks the data set up again once it
    // exists.
    expander = document.findParam(odiName, dataset);
    super.prepare();
  }

  @Override
  public void finishInit()
  {
    // the data sets exist only now (ShapeDocument.initialize builds them after prepare)
    expander = document.findParam(odiName, dataset);
    super.finishInit();
    // This is computed after the superclass step. It is false whenever no data set was found.
    expanded = isExpandable();
  }

  // Adds the held bands whose names are in names, in the order they are held.
  private void collectMatching(ObjectList names, ObjectList into)
  {
    for (int i = 0; i < children.size(); i++)
    {
      ShapeComponent c = (ShapeComponent) children.get(i);
      if (c instanceof BandShape && names.contains(c.getName()))
        into.add(c);
    }
  }

  @Override
  public DataSourceHandle resolveChild(String deliverySample,
      String expanderKey, String fieldName)
  {
    // Search order: listed child bands in the order they are held, each checked itself and then
    // searched depth first, then layout children.
    ObjectList subList = ObjectList.ofType(BandShape.class);

    if (children != null && getSubDataList() != null)
    {
      collectMatching(getSubDataList(), subList);
    }

    DataSourceHandle temp;
    RecordSource old;

    for (int i = 0; i < subList.size(); i++)
    {
      temp = ((ShapeComponent) subList.get(i)).resolveDataSource();
      if (temp != null)
      {
        old = temp.getDataModel();
        if (old != null)
        {
          // A band matches when its source name equals expanderKey and either deliverySample is
          // empty or equals the data name. For example, with deliverySample "" and fieldName "",
          // the first band whose source name matches is returned.
          if (((old.getSourceName().equals(expanderKey))) && ((deliverySample.length() == 0) || (old.getDataName().equals(deliverySample))))
          {
            // With a sample or no field name, a match is enough. Otherwise the field must exist,
            // and getFieldIndex throwing is taken to mean that it does not.
            if (deliverySample.length() != 0 || fieldName.length() == 0)
              return temp;

            try
            {
              old.getFieldIndex(fieldName);
              return temp;
            }
            catch (Throwable t)
            {
              // Field not in this data set; search its children instead
            }
          }
        }

        // This is reached for bands that did not match and for matches missing the field, so a
        // subtree is searched before the next listed sibling.
        temp = temp.resolveChild(deliverySample, expanderKey, fieldName);
        if (temp != null)
          return temp;
      }
    }

    int size = children == null ? 0 : children.size();
    ShapeComponent item;

    for (int i = 0; i < size; i++)
    {
      item = (ShapeComponent) children.get(i);
      // Children with type code 42 are cast to ShapeLayout and searched by field. These are tried
      // only after no listed band produced a result.
      if (item.getTypeCode() == 42)
      {
        temp = ((ShapeLayout) item).findField(deliverySample, expanderKey, fieldName);
        if (temp != null)
          return temp;
      }
    }

    return null;
  }

  public void notifyBandChanged(int first, int last)
  {
    SortableDataSet ds = getDataModel();
    int index = getIndex();

    // getDataModel must be non-null here, since it is used without a check.
    ds.setRow(index, first, last);

    if (ds.isGroupChanged(index))
    {
      ObjectList subList = ObjectList.ofType(BandShape.class);

      if (children != null && getSubDataList() != null)
        collectMatching(getSubDataList(), subList);

      // The children's range is taken from the data set after setRow: first from getLastRowOffset
      // and last from getRowStart for this band index.
      first = ds.getLastRowOffset(index);
      last = ds.getRowStart(index);
      Chunk gf;

      if (subList.size() > 0)
      {
        for (int i = 0; i < subList.size(); i++)
        {
          // Every collected child must be a Chunk, or this cast fails.
          gf = (Chunk) subList.get(i);
          gf.notifyBandChanged(first, last);
        }
      }
    }
  }

  public boolean isExpandable()
  {
    SortableDataSet ds = getDataModel();
    // Without a data set, the band is never expandable; otherwise the superclass decides from the
    // data name and source name.
    if (ds == null)
      return false;

    return super.usesDataSet(ds.getDataName(), ds.getSourceName());
  }

  @Override
  protected String getCommandName()
  {
    switch (getTypeCode())
    {
      // Type codes 13, 14 and 15 share one command name, and every other code falls back to the
      // superclass name.
      case 13:
      case 14:
      case 15:
        return "OZCDataExpanderBandImplCmd";
    }

    return super.getCommandName();
  }
}
