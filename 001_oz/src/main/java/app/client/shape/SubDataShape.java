/*
 * Band of type code 11 that keeps an ordered list of child band names, stored through the
 * SUBDATALIST property as one string joined by a separator. collectRecursive expands that list
 * into the named child bands and descends into the lists of type-14 bands. Layout, link lookup,
 * link offset and link test all walk this expanded list. During layout, type-14 bands whose
 * description matches the context's data source get a band index before each child lays itself
 * out. Finish, tick and draw calls are forwarded to each child in order.
 */
package app.client.shape;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.data.FieldGroup;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import oz.util.StringSplitter;

public class SubDataShape
  extends BaseBand
{
  /**
   * Stays null until setSubData runs or a copy takes it; encodeSubData and collectRecursive both
   * accept null.
   */
  protected ObjectList subDataList;


  public SubDataShape(ShapeContext context)
  {
    super(context);
    setTypeCode(11);
  }


  public SubDataShape(SubDataShape other, ShapeContext context)
  {
    super(other, context);
    // The copy shares this list object, so changes made through getSubDataList show in both shapes
    // until one of them calls setSubData, which installs a fresh list.
    subDataList = other.subDataList;
  }


  @Override
  public ShapeComponent copy(ShapeContext context)
  {
    return new SubDataShape(this, context);
  }


  /**
   * Always installs a new list; an empty value leaves it empty, otherwise the value is split on
   * the separator.
   */
  public void setSubData(String value, boolean encode)
  {
    subDataList = new ObjectList(String.class);
    if (value.length() < 1)
      return;
    if (encode)
      subDataList.addAll(StringSplitter.split("#%$oz*&^", value));
    else
      subDataList.addAll(StringSplitter.split("#%$oz*&^", value));
  }


  /**
   * Returns an empty string for a null or empty list; otherwise non-empty entries are copied at
   * their own index into a list of the same size, which is joined with the separator.
   */
  public String encodeSubData()
  {
    if (subDataList == null || subDataList.size() == 0)
      return "";
    ObjectList filtered = new ObjectList(String.class, subDataList.size());
    for (int i = 0; i < subDataList.size(); i++)
    {
      String value = (String)subDataList.get(i);
      if (!OZ.isNullOrEmpty(value))
        filtered.set(i, value);
    }
    return StringSplitter.join("#%$oz*&^", filtered);
  }


  public ObjectList getSubDataList()
  {
    return subDataList;
  }


  /**
   * Appends the child bands named in names, in the order of the names; a name without a child
   * band adds nothing.
   */
  public void collectChunks(ObjectList names, ObjectList out)
  {
    if (names == null)
      return;
    for (int i = 0; i < names.size(); i++)
    {
      BandShape band = findChildByName((String)names.get(i));
      if (band != null)
        out.add(band);
    }
  }


  /**
   * Like collectChunks, and each type-14 band found is followed by the bands its own sub-data
   * list names, at any depth.
   */
  public void collectRecursive(ObjectList names, ObjectList out)
  {
    if (names == null)
      return;
    for (int i = 0; i < names.size(); i++)
    {
      BandShape band = findChildByName((String)names.get(i));
      if (band == null)
        continue;
      out.add(band);
      if (band.getTypeCode() == 14)
        collectRecursive(((Chunk)band).getSubDataList(), out);
    }
  }


  /**
   * Returns the first child whose type code equals type and whose getParent() equals name, or
   * null.
   */
  public BandShape findChildByType(int type, String name)
  {
    for (int i = 0; i < children.size(); i++)
      if (((BandShape)children.get(i)).getTypeCode() == type && ((BandShape)children.get(i)).getParent().equals(name))
        return (BandShape)children.get(i);
    return null;
  }


  /**
   * The first child with a matching name wins, so a later child with the same name is never
   * returned; null when none match.
   */
  public BandShape findChildByName(String name)
  {
    for (int i = 0; i < children.size(); i++)
      if (((BandShape)children.get(i)).getName().equals(name))
        return (BandShape)children.get(i);
    return null;
  }


  @Override
  public boolean setProperty(String key, String value)
  {
    if (super.setProperty(key, value))
      return true;

    // Reached only when the superclass did not handle the key.
    if (key.equals("SUBDATALIST"))
    {
      setSubData(value, true);
      return true;
    }
    return false;
  }


  @Override
  public Object getProperty(String key)
  {
    // The superclass returns OZ.lock for a key it does not handle, and this method returns it too
    // for any key other than SUBDATALIST.
    Object result = super.getProperty(key);
    if (result != OZ.lock)
      return result;

    if (key.equals("SUBDATALIST"))
      return encodeSubData();
    return OZ.lock;
  }


  @Override
  public void layoutBands(ShapeContext context, StringMap dataKeys)
  {
    // A context source with an empty key, an empty description or index 0 counts as none, and then
    // the loop leaves every band index unchanged.
    DataSourceHandle handle = context != null ? context.resolveDataSource() : null;
    if (handle != null && (handle.getKey().length() == 0 || handle.getDescription().length() == 0 || handle.getIndex() == 0))
      handle = null;
    ObjectList bands = new ObjectList(BandShape.class);
    collectRecursive(getSubDataList(), bands);
    for (int i = 0; i < bands.length(); i++)
    {
      BandShape band = (BandShape)bands.get(i);
      // Type-14 bands are cast to Chunk; a formula that names a direct child means the link
      // is resolved locally and is skipped here.
      if (band.getTypeCode() == 14 && findChildByName(((Chunk)band).getFormula()) == null)
      {
        if (handle == null || !((Chunk)band).getDescription().equals(handle.getDescription()))
          continue;
        // When the key matches the source's key, the band takes the source's index directly.
        if (((Chunk)band).getKey().equals(handle.getKey()))
        {
          ((Chunk)band).setBandIndex(handle.getIndex());
        }
        else
        {
          // walk up the link path until it reaches the context's data set or runs out
          String path = document.joinPath(((Chunk)band).getDescription(), ((Chunk)band).getKey());
          // joinPath is reapplied with the band's description until the path is empty or equals
          // the source's "description/key". An empty result means no link, and the band is
          // skipped.
          for (; path.length() != 0 && !path.equals(handle.getDescription() + "/" + handle.getKey()); path = document.joinPath(((Chunk)band).getDescription(), path))
            ;
          if (path.length() == 0)
            continue;
          // The new band index is the group start plus its field count, registered under
          // "dataSet/key" in dataKeys.
          FieldGroup group = ShapeLayout.appendEntry(((Chunk)band).getDescription() + "/" + ((Chunk)band).getKey(), dataKeys);
          ((Chunk)band).setBandIndex(group.start + group.fieldNames.size());
        }
      }
    }
    // Children lay out only after every band index is set, and each receives this shape as its
    // context.
    int n = children.length();
    for (int i = 0; i < n; i++)
      ((BandShape)children.get(i)).layoutBands(this, dataKeys);
  }


  @Override
  public void finishAll()
  {
    int n = children.length();
    for (int i = 0; i < n; i++)
      ((BandShape)children.get(i)).finishAll();
  }


  @Override
  public void tickAll()
  {
    int n = children.length();
    for (int i = 0; i < n; i++)
    {
      BandShape child = (BandShape)children.get(i);
  
      child.setOwner(child);
      child.tickAll();
    }
  }


  @Override
  public void drawAll()
  {
    int n = children.length();
    for (int i = 0; i < n; i++)
      ((BandShape)children.get(i)).drawAll();
  }


  /**
   * Visits type-14 bands in expanded order. A band whose source name equals data, and whose data
   * name equals dataName when dataName is not empty, is returned at once if dataName is given or
   * field is empty; otherwise it is returned only if getFieldIndex(field) does not throw. Failing
   * that, the band's resolveChild is asked, and the first non-null answer wins.
   */
  public DataSourceHandle findLinkInfo(String dataName, String data, String field)
  {
    ObjectList bands = new ObjectList(BandShape.class);
    collectRecursive(getSubDataList(), bands);
    for (int i = 0; i < bands.length(); i++)
    {
      if (((BandShape)bands.get(i)).getTypeCode() != 14)
        continue;
      DataSourceHandle handle = ((BandShape)bands.get(i)).resolveDataSource();
      if (handle == null)
        continue;
      RecordSource source = handle.getDataModel();
      if (source != null && source.getSourceName().equals(data) && (dataName.length() == 0 || source.getDataName().equals(dataName)))
      {
        if (dataName.length() != 0 || field.length() == 0)
          return handle;
        try
        {
          source.getFieldIndex(field);
          return handle;
        }
        catch (Throwable _ex) { } // field not present; continue with the nested search
      }
      DataSourceHandle h = handle.resolveChild(dataName, data, field);
      if (h != null)
        return h;
    }
    return null;
  }


  /**
   * Updates every matching type-14 band, not just the first, passing that band's own index with x
   * and y.
   */
  public void setLinkOffset(String dataName, String data, int x, int y)
  {
    ObjectList bands = new ObjectList(BandShape.class);
    collectRecursive(getSubDataList(), bands);
    for (int i = 0; i < bands.length(); i++)
    {
      if (((BandShape)bands.get(i)).getTypeCode() != 14)
        continue;
      Chunk field = (Chunk)bands.get(i);
      SortableDataSet dt = field.getDataModel();
      if (dt != null && dt.getDataName().equals(dataName) && dt.getSourceName().equals(data))
        dt.setRange(field.getIndex(), x, y);
    }
  }


  /**
   * True at the first type-14 band whose data set has both names; false when the list is null or
   * empty.
   */
  public boolean hasLink(String dataName, String data)
  {
    ObjectList bands = new ObjectList(BandShape.class);
    collectRecursive(getSubDataList(), bands);
    for (int i = 0; i < bands.length(); i++)
    {
      if (((BandShape)bands.get(i)).getTypeCode() != 14)
        continue;
      SortableDataSet source = ((Chunk)bands.get(i)).getDataModel();
      if (source != null && source.getDataName().equals(dataName) && source.getSourceName().equals(data))
        return true;
    }
    return false;
  }
}
