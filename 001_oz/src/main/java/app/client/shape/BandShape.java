/*
 * Models a report band, a container shape that holds child shapes, named properties, header and
 * footer lines kept as split lists, and per-index layout records. Properties come in through
 * setProperty and go out through getProperty, and each gives the superclass the first chance to
 * handle a name. Before layout, process makes the band the owner of each child and then binds it
 * to a data set. resolveDataSet finds that set by band type, either through a named sibling in the
 * enclosing section or from the band itself as a Chunk. A copy takes its source's header, footer,
 * position and size objects by reference.
 */
package app.client.shape;

import app.core.BarcodeException;
import app.core.Bounds;
import app.core.DoubleMap;
import app.core.IntHashMap;
import app.core.IntObjectMap;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import oz.client.data.SortableDataSet;
import oz.script.builtin.IntValue;
import oz.util.StringSplitter;

public class BandShape
  extends ShapeContext
{
  /**
   * Header and footer lines stay null until setHeader or setFooter first runs; copies hold the
   * same list objects as their source.
   */
  protected ObjectList headers;
  protected ObjectList footers;
  protected String parent = "";
  
  protected boolean forceNewPage;
  protected boolean enabled;
  protected boolean autoSize;
  protected boolean visible;
  protected boolean pageEndStop;
  protected int repeatNum;
  protected boolean collapsed;
  protected boolean dirty;
  
  public ObjectList elements = new ObjectList(LinkShape.class);
  public ObjectList nestedLists = new ObjectList(ObjectList.class);
  /**
   * numbers and amounts map an integer key to a double. getNumber and getAmount read them and give
   * 0.0 for a missing key, and finishLayout empties both.
   */
  public DoubleMap numbers = new DoubleMap();
  public DoubleMap amounts = new DoubleMap();
  /**
   * The enclosing section. Bands of type 13 and 15 search it for their sibling, so it must be set
   * before such a band resolves data.
   */
  public SubDataShape section = null;
  /**
   * Per-index layout records filled by setPosition and setSize; clearLayout hands positions to
   * restorePositions.
   */
  public IntHashMap positions;
  public IntObjectMap sizes;
  
  @Override
  public ShapeComponent copy(ShapeContext p_parent)
  {
    return new BandShape(this, p_parent);
  }
  
  /**
   * Each call first overwrites the current session's pageCount with a fresh CellShape.nextId()
   * value, so duplicating changes shared session state.
   */
  public BandShape duplicate()
  {
    SessionState.current().pageCount = CellShape.nextId();
    return (BandShape)copy();
  }
  
  public BandShape(ShapeContext p_parent)
  {
    super(p_parent);
    
    this.forceNewPage = false;
    this.autoSize = false;
    this.visible = true;
    this.repeatNum = 0;
    this.pageEndStop = false;
    this.enabled = true;
    this.section = null;
    this.collapsed = false;
    dirty = false;
    positions = new IntHashMap();
    sizes = new IntObjectMap();
  }
  
  public BandShape(BandShape p_source, ShapeContext p_parent)
  {
    super(p_source, p_parent);
    
    // positions and sizes are assigned by reference, so the copy and its source write into the
    // same maps.
    positions = p_source.positions;
    sizes = p_source.sizes;
    parent = p_source.parent;
    forceNewPage = p_source.forceNewPage;
    autoSize = p_source.autoSize;
    visible = p_source.visible;
    repeatNum = p_source.repeatNum;
    pageEndStop = p_source.pageEndStop;
    enabled = p_source.enabled;
    collapsed = p_source.collapsed;
    
    dirty = p_source.dirty;
    headers = p_source.headers;
    footers = p_source.footers;
    section = p_source.section;
    // A copy placed directly under a shape of type code 11 takes that parent, cast to
    // SubDataShape, as its section instead of the source's.
    if (p_parent.getTypeCode() == 11)
    {
      section = ((SubDataShape)p_parent);
    }
    // a band copy laid out for a row holds copies of the band's shapes (as BaseBand's copy)
    for (int i = 0; i < p_source.children.size(); i++)
      addChild(((ShapeComponent)p_source.children.get(i)).copy(this));
  }
  
  /**
   * Replaces the header lines with the pieces of p_header split on the separator string. An empty
   * string leaves an empty list, and p_header must not be null.
   */
  public void setHeader(String p_header)
  {
    if (headers != null) {
      headers.clear();
    } else {
      headers = new ObjectList(String.class);
    }
    if (p_header.length() < 1) {
      return;
    }
    headers.addAll(StringSplitter.split("#%$oz*&^", p_header));
  }
  
  /**
   * Rebuilds one header string by joining the stored lines with the separator that setHeader
   * splits on, copying only entries that are neither null nor empty. Returns an empty string when
   * there are no lines.
   */
  public String getHeader()
  {
    if ((headers == null) || (headers.size() == 0)) {
      return "";
    }
    String s = null;
    
    ObjectList lines = new ObjectList(String.class, headers.size());
    
    for (int i = 0; i < headers.size(); i++)
    {
      s = (String)headers.get(i);
      if (!OZ.isNullOrEmpty(s)) {
        lines.set(i, s);
      }
    }
    return StringSplitter.join("#%$oz*&^", lines);
  }
  
  /**
   * Footer version of setHeader, with the same separator and empty-string rule.
   */
  public void setFooter(String p_footer)
  {
    if (footers != null) {
      footers.clear();
    } else {
      footers = new ObjectList(String.class);
    }
    if (p_footer.length() < 1) {
      return;
    }
    footers.addAll(StringSplitter.split("#%$oz*&^", p_footer));
  }
  
  /**
   * Footer version of getHeader, with the same empty-list and separator rules.
   */
  public String getFooter()
  {
    if ((footers == null) || (footers.size() == 0)) {
      return "";
    }
    String s = null;
    
    ObjectList lines = new ObjectList(String.class, footers.size());
    
    for (int i = 0; i < footers.size(); i++)
    {
      s = (String)footers.get(i);
      if (!OZ.isNullOrEmpty(s)) {
        lines.set(i, s);
      }
    }
    return StringSplitter.join("#%$oz*&^", lines);
  }
  
  public ObjectList getHeaders()
  {
    return headers;
  }
  
  public ObjectList getFooters()
  {
    return footers;
  }
  
  public String getParentName()
  {
    return parent;
  }
  
  public void setParent(String p_parent)
  {
    parent = p_parent;
  }
  
  public boolean isForceNewPage()
  {
    return forceNewPage;
  }
  
  public void setForceNewPage(boolean p_forceNewPage)
  {
    forceNewPage = p_forceNewPage;
  }
  
  @Override
  public boolean isAutoSize()
  {
    return autoSize;
  }
  
  public void setAutoSize(boolean p_autoSize)
  {
    autoSize = p_autoSize;
  }
  
  public boolean isVisible()
  {
    return visible;
  }
  
  public void setVisible(boolean p_visible)
  {
    visible = p_visible;
  }
  
  public boolean isEnabled()
  {
    return enabled;
  }
  
  public void setEnabled(boolean p_enabled)
  {
    enabled = p_enabled;
  }
  
  public int getRepeatNum()
  {
    return repeatNum;
  }
  
  public void setRepeatNum(int p_repeatNum)
  {
    repeatNum = p_repeatNum;
  }
  
  public boolean isPageEndStop()
  {
    return pageEndStop;
  }
  
  public void setPageEndStop(boolean p_pageEndStop)
  {
    pageEndStop = p_pageEndStop;
  }
  
  /**
   * Handles band attributes by name after the superclass declines one, and returns true when the
   * name is consumed. Boolean attributes become true only when OZ.compareIgnoreCase finds the
   * value equal to "true"; any other text sets them false.
   */
  @Override
  public boolean setProperty(String name, String value)
  {
    if (super.setProperty(name, value)) {
      return true;
    }
    if (name.equals("PARENT"))
    {
      setParent(value);
      return true;
    }
    if (name.equals("BANDTYPE"))
    {
      setTypeCode(OZ.parseIntLenient(value));
      return true;
    }
    // COUNT is accepted without storing anything, so it is not reported as unknown.
    if (name.equals("COUNT")) {
      return true;
    }
    if (name.equals("FORCENEWPAGE"))
    {
      setForceNewPage(OZ.compareIgnoreCase(value, "true") == 0);
      return true;
    }
    if (name.equals("AUTOSIZE"))
    {
      setAutoSize(OZ.compareIgnoreCase(value, "true") == 0);
      return true;
    }
    if (name.equals("VISIBLE"))
    {
      setVisible(OZ.compareIgnoreCase(value, "true") == 0);
      return true;
    }
    if (name.equals("REPEATNUM"))
    {
      setRepeatNum(OZ.parseIntLenient(value));
      return true;
    }
    if (name.equals("PAGEENDSTOP"))
    {
      setPageEndStop(OZ.compareIgnoreCase(value, "true") == 0);
      return true;
    }
    if (name.equals("HEADERDUMMY"))
    {
      setHeader(value);
      return true;
    }
    if (name.equals("FOOTERDUMMY"))
    {
      setFooter(value);
      return true;
    }
    return false;
  }
  
  @Override
  public Object getProperty(String name)
  {
    // OZ.lock is the not-handled marker: any other value from the superclass is returned as is,
    // and names unknown here also return OZ.lock.
    Object objRes = super.getProperty(name);
    if (objRes != OZ.lock) {
      return objRes;
    }
    if (name.equals("PARENT")) {
      return getParentName();
    }
    // The band type is read under TYPE, while setProperty writes it under BANDTYPE.
    if (name.equals("TYPE")) {
      return new IntValue(getTypeCode());
    }
    // COUNT has no stored value and falls through to the OZ.lock result.
    if (name.equals("COUNT")) {}
    if (name.equals("FORCENEWPAGE")) {
      return isForceNewPage();
    }
    if (name.equals("AUTOSIZE")) {
      return isAutoSize();
    }
    if (name.equals("VISIBLE")) {
      return isVisible();
    }
    if (name.equals("REPEATNUM")) {
      return new IntValue(getRepeatNum());
    }
    if (name.equals("PAGEENDSTOP")) {
      return isPageEndStop();
    }
    if (name.equals("HEADERDUMMY")) {
      return getHeader();
    }
    if (name.equals("FOOTERDUMMY")) {
      return getFooter();
    }
    return OZ.lock;
  }
  
  public void process()
  {
    // The try encloses the whole loop, so a BarcodeException from setOwner stops at that child.
    // Later children are not given this owner, and the error is only logged.
    try
    {
      for (int i = 0; i < children.size(); i++) {
        ((ShapeComponent)children.get(i)).setOwner(this);
      }
    }
    catch (BarcodeException ex)
    {
      OZ.SEND_DEBUG(": " + ex.GetErrorMessageSuper());
    }
    SortableDataSet ds = null;
    IntRef records = new IntRef(0);
    
    // A set is resolved only when the binding is active and has none yet, and the source name is
    // non-empty and does not begin with "null". Otherwise ds stays null and records stays 0.
    if ((binding != null) && (binding.active) && (binding.dataSet == null))
    {
      String dataSource = getDataSourceName();
      if ((dataSource.length() != 0) && (OZ.compareLeft(dataSource, "null", 4) != 0)) {
        ds = resolveDataSet(records);
      }
    }
    // bindDataSet runs in every case, so a band without a source is still bound, with a null set
    // and index 0.
    bindDataSet(getDataSourceName(), ds, records.value);
  }
  
  public void setCollapsed(boolean p_collapsed)
  {
    collapsed = p_collapsed;
  }
  
  public boolean isCollapsed()
  {
    return collapsed;
  }
  
  public void setDirty(boolean p_dirty)
  {
    dirty = p_dirty;
  }
  
  public double getNumber(int k)
  {
    if (numbers.containsKey(k)) {
      return numbers.get(k);
    }
    return 0.0D;
  }
  
  public double getAmount(int k)
  {
    if (amounts.containsKey(k)) {
      return amounts.get(k);
    }
    return 0.0D;
  }
  
  @Override
  public void clearLayout()
  {
    restorePositions(positions);
  }
  
  @Override
  public void setPosition(int index, int pos)
  {
    positions.put(index, pos);
  }
  
  @Override
  public void setSize(int index, Bounds size)
  {
    sizes.put(index, size);
  }
  
  @Override
  public SortableDataSet resolveDataSet(IntRef records)
  {
    // records is reset first, so type codes other than 13, 14 and 15 return null with 0.
    records.value = 0;
    
    SortableDataSet ds = null;
    switch (getTypeCode())
    {
    case 13: 
    case 15: 
      try
      {
        // Types 13 and 15 take their data from the sibling named by the parent attribute, looked
        // up in the section; a missing sibling or a BarcodeException leaves ds null.
        BandShape parent = section.findChildByName(getParentName());
        if (parent != null)
          ds = parent.resolveDataSet(records);
      }
      catch (BarcodeException ex) {}
      break;
    // Type 14 requires this band to be a Chunk; it uses the Chunk's data model and index directly.
    case 14: 
      ds = ((Chunk)this).getDataModel();
      records.value = ((Chunk)this).getIndex();
      break;
    }
    return ds;
  }

    /** binding of this band to its data set; looked up on first layout */
    public BandBinding binding = new BandBinding();
    /**
     * The subtitle serves as the data source name, with null mapped to an empty string so callers
     * can call length() on the result.
     */
    public String getDataSourceName() { String n = getSubtitle(); return n == null ? "" : n; }
    /**
     * Delegates to the binding; see process for the case where a null set is passed.
     */
    public void bindDataSet(String name, SortableDataSet set, int index) { binding.bind(name, set, index); }

  /** whether this copy of the band carries the header content of its data row */
  protected boolean headerSet;
  public void setHeaderSet(boolean b) { headerSet = b; }
  public boolean isHeaderSet() { return headerSet; }
  /** ends the layout pass of the band: the per-pass offset tables are dropped */
  public void finishLayout() { numbers.clear(); amounts.clear(); dirty = false; }
}
