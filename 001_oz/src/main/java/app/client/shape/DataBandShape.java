package app.client.shape;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import oz.util.StringSplitter;

/**
 * Class with body of band
 */
public class DataBandShape extends BaseBand implements DataSourceHandle {
    // Indicates whether to fix the title
    protected boolean fixedTitle;
    protected boolean fixedMaster;
    protected boolean fixedMasterView;
    protected boolean fixedGroupHeader;
    protected boolean checkInMaster;
    protected String masterField;
    protected String masterDisplay;
    protected String dataSourceName;
    protected String odiName;
    protected SortableDataSet layout;
    protected ObjectList subDataList;
    protected ObjectList umdFieldList;
    protected int groupLevel;
	public boolean checkInMasterFlag;
	public boolean hidden;
	/** Link shapes met while the band is laid out, and their groups; reset by each layout pass. */
	public ObjectList links;
	public ObjectList linkGroups;
	/** Set when sub data bands hang on this band, so each row is bound into them. */
	public boolean bindsRows;

    public DataBandShape(ShapeContext holder)
	{
		super(holder);
		setTypeCode(4);
		fixedTitle = false;
		fixedMaster = false;
		fixedMasterView = false;
		fixedGroupHeader = false;
		checkInMaster = false;
		masterField = "";
		masterDisplay = "";
		dataSourceName = "";
		odiName = "";
		groupLevel = 0;
		checkInMasterFlag = false;
		hidden = false;
	}
    
    public DataBandShape(DataBandShape dsb, ShapeContext holder)
	{
		super(dsb, holder);
		groupLevel = dsb.groupLevel;
		fixedTitle = dsb.fixedTitle;
		fixedMaster = dsb.fixedMaster;
		fixedMasterView = dsb.fixedMasterView;
		fixedGroupHeader = dsb.fixedGroupHeader;
		checkInMaster = dsb.checkInMaster;
		masterField = dsb.masterField;
		masterDisplay = dsb.masterDisplay;
		dataSourceName = dsb.dataSourceName;
		odiName = dsb.odiName;
		layout = dsb.layout;
		subDataList = dsb.subDataList;
		if (dsb.umdFieldList != null)
			umdFieldList = new ObjectList(String.class, dsb.umdFieldList);
		checkInMasterFlag = dsb.checkInMasterFlag;
		hidden = dsb.hidden;
	}
    
    /**
     * return Database name
     * @return Database name
     */
	public String getDescription()
	{
		return odiName;
	}

	/**
	 * Set database name
	 * @param n Database name
	 */
	public void setOdiName(String n)
	{
		odiName = n;
	}

	@Override
	public ShapeComponent copy(ShapeContext targetHolder)
    {
        return new DataBandShape(this, targetHolder);
    }
  
    /**
     * Set list that gather subband name
     * @param n name
     */
    public void setSubDataList(String n, boolean flag)
	{
	    // The list is always rebuilt, even for empty input, so an empty string clears it.
	    subDataList = new ObjectList(String.class);
		if (n.length() < 1)
		    return;
		// A true flag uses attribute-value splitting, as setProperty does for SUBDATALIST.
		if (flag)
		    subDataList.addAll(StringSplitter.split("#%$oz*&^", n));
		else
		    subDataList.addAll(StringSplitter.split("#%$oz*&^", n));
	}

    /**
     * Add subdataband
     */
	public void addSubData(String n)
	{
		if (containsSubData(n))
			return;

		if(subDataList == null)
		    subDataList = new ObjectList(String.class);
		// New names go at the front; a name already in the list is not added again.
		subDataList.insertAt(0, n);
	}

    /**
     * Return whether the shape has databand in specified name
     */
	public boolean containsSubData(String n)
	{
	    if(subDataList == null || subDataList.getCount() == 0 || subDataList.getLength() == 0)
	        return false;

	    String name = "";
	    for (int i = 0; i < subDataList.getLength(); i++) {
	        name = (String)subDataList.elementAt(i);
	        if (name.equals(n))
	            return true;
	    }

	    return false;
	}

    /**
     * Return the subdataband list that the shape has
     */
	public ObjectList getSubDataList()
	{
	    return subDataList;
	}

    /**
     * Return the subdataband list that the shape has as text
     */
	public String getSubDataListText()
	{
	    if (subDataList == null || subDataList.getCount() == 0)
	        return "";

        // Empty or null names leave their slot unset before the list is joined.
        ObjectList sub = new ObjectList(String.class, subDataList.getCount());
        for (int i = 0; i < subDataList.getCount(); i++) {
            String name = (String) subDataList.get(i);

            if (!OZ.isNullOrEmpty(name))
                sub.setAt(i, name);
        }

        return StringSplitter.join("#%$oz*&^", sub);
	}

    /**
     * Set title
     * @param flag Whether to fix title
     */
	public void setFixedTitle(boolean flag)
	{
	    fixedTitle = flag;
	}

    /**
     * Return whether to fix title
     * @return True to fix title
     */
	public boolean isFixedTitle()
	{
	    return fixedTitle;
	}

	public void setFixedMasterFlag(boolean b)
	{
		fixedMaster = b;
	}

	/**
	 * Set whether this databand will be pegged
	 * @param b
	 */
    public void setFixedMaster(boolean b)
	{
		// Sets both the real fixed state and the one reported by getProperty; setFixedMasterFlag
		// changes only the real one.
		fixedMaster = b;
		fixedMasterView = b;
	}

    /**
     * Return whether this databand will be pegged
     */
	public boolean isFixedMaster()
	{
	    return fixedMaster;
	}

	/**
	 * Return whether this databand will be pegged
	 */
	public boolean isFixedMasterView()
	{
	    return fixedMasterView;
	}

	public boolean isFixedGroupHeader()
	{
		return fixedGroupHeader;
	}

	/**
	 * Set whether the group header will be pegged
	 * @param b
	 */
    public void setFixedGroupHeader(boolean b)
	{
		fixedGroupHeader = b;
	}

	public void setCheckInMaster(boolean b)
	{
		checkInMaster = b;
	}

	public boolean isCheckInMaster()
	{
	    return checkInMaster;
	}

    /**
     * Set data source key
     */
	public void setDataSourceName(String n)
	{
		dataSourceName = n;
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

	/**
	 * Return data source key
	 */
	public String getKey()
	{
		return dataSourceName;
	}

    /**
     * Set group conditions
     */
	public void setMasterFieldName(String n)
	{
	    masterField = n;
	}

	public void setMaster(String n) {
	    masterField = n;
	    masterDisplay = n;
	}

    /**
     * Return group conditions
     */
	public String getFormula()
	{
		return masterField;
	}

    /**
     * Return group conditions
     */
	public String getMasterDisplay()
	{
		return masterDisplay;
	}

	@Override
	protected String getCommandName()
	{
		switch (getTypeCode()) {
		case 4:
		case 5:
		case 7:
		case 21:
		case 75:
		case 76:
			return "OZCDataBandImplCmd";
		}
		return super.getCommandName();
	}

	@Override
	public void prepare()
	{
		// The data set must be resolved before the base prepareData runs.
		layout = document.findParam(odiName, dataSourceName);
		super.prepare();
	}

	@Override
	public void finishInit()
	{
		// the data sets exist only now (ShapeDocument.initialize builds them after prepare)
		layout = document.findParam(odiName, dataSourceName);
		super.finishInit();
		// Computed after the base load so that the child bands and layout are in place.
		checkInMasterFlag = isMasterVisible();
		bindsRows = subDataList != null && subDataList.size() > 0;
	}

	/** Opens the band's rows at a block position in an outer row. */
	public void setRowRange(int start, int end)
	{
		if (layout != null)
			layout.setRange(getIndex(), start, end);
	}

	/** Passes a master row range on to the summary layouts inside the band. */
	public void updateLink(String dataName, String sourceName, int masterStart, int masterEnd, int start, int end, String formula)
	{
		super.bindRow(dataName, sourceName, masterStart, masterEnd, start, end, formula);
	}

	/** Binds a master row: the band's own rows follow when its data set is linked to that master. */
	@Override
	public void bindRow(String dataName, String sourceName, int masterStart, int masterEnd, int start, int end, String formula)
	{
		updateLink(dataName, sourceName, masterStart, masterEnd, start, end, formula);
		if (layout != null && layout.getLinkDataName().equals(dataName) && layout.getLinkSourceName().equals(sourceName))
			setRowRange(start, end);
	}

	public void bindMaster(String dataName, String sourceName, int masterStart, int masterEnd, int start, int end, String formula)
	{
		bindRow(dataName, sourceName, masterStart, masterEnd, start, end, formula);
	}

	public void setUmdFieldList(String n)
	{
	    // The existing list object is reused and cleared, so holders of it see the change.
	    if(umdFieldList != null)
	        umdFieldList.setSize(0);
	    else
	        umdFieldList = new ObjectList(String.class);

		if (n.length() < 1)
		    return;

		umdFieldList.addAll(StringSplitter.split("#%$oz*&^", n));
	}

	public ObjectList getUmdFieldList()
	{
        return umdFieldList;
	}

	public String getUmdFieldListText()
	{
	    if (umdFieldList == null || umdFieldList.getCount() == 0)
	        return "";

        ObjectList sub = new ObjectList(String.class);
        for (int i = 0; i < umdFieldList.getCount(); i++) {
            String name = (String) umdFieldList.get(i);

            if (!OZ.isNullOrEmpty(name))
                sub.add(name);
        }

        return StringSplitter.join("#%$oz*&^", sub);
	}

    @Override
    public boolean setProperty(String n1, String n2)
    {
        // Base attributes take priority; the empty statement accepts them as handled.
        if (super.setProperty(n1, n2))
            ;
        else if (n1.equals("MASTER"))
            setMaster(n2);
        else if (n1.equals("DATASOURCENAME"))
            setDataSourceName(n2);
        else if (n1.equals("ODINAME"))
            setOdiName(n2);
        else if (n1.equals("SUBDATALIST"))
            setSubDataList(n2, true);
        else if (n1.equals("FIXEDTITLE"))
            setFixedTitle(OZ.compareIgnoreCase(n2, "true") == 0);
        else if (n1.equals("FIXEDMASTER"))
            setFixedMaster(OZ.compareIgnoreCase(n2, "true") == 0);
        else if (n1.equals("FIXEDGROUPHEADER"))
            setFixedGroupHeader(OZ.compareIgnoreCase(n2, "true") == 0);
        else if (n1.equals("UMDFIELDLIST"))
            setUmdFieldList(n2);
        else if (n1.equals("CHECKINMASTER"))
            setCheckInMaster(OZ.compareIgnoreCase(n2, "true") == 0);
        else
            return false;

        return true;
	}

	@Override
	public Object getProperty(String n)
	{
	    // OZ.lock is the marker for an unhandled name, both from the base and from this method.
	    Object o = super.getProperty(n);
	    if (o != OZ.lock)
	        return o;

		if (n.equals("MASTER"))
		    return getMasterDisplay();

		if (n.equals("DATASOURCENAME"))
		    return getKey();

		if (n.equals("ODINAME"))
            return getDescription();

		if (n.equals("SUBDATALIST"))
		    return getSubDataListText();

        if (n.equals("FIXEDTITLE"))
            return isFixedTitle() ? Boolean.TRUE : Boolean.FALSE;

        if (n.equals("FIXEDMASTER"))
            return isFixedMasterView() ? Boolean.TRUE : Boolean.FALSE;

        if (n.equals("FIXEDGROUPHEADER"))
            return isFixedGroupHeader() ? Boolean.TRUE : Boolean.FALSE;

        if (n.equals("UMDFIELDLIST"))
            return getUmdFieldListText();

        if (n.equals("CHECKINMASTER"))
            return isCheckInMaster() ? Boolean.TRUE : Boolean.FALSE;

        return OZ.lock;
	}

	/**
	 * Return index that the shape has
	 * @return index
	 */
	public int getIndex()
	{
		return groupLevel;
	}

	public void setGroupLevel(int x)
	{
		groupLevel = x;
	}

    /**
     * Find the data source handle for the given names among the sub bands and summary shapes
     */
	public DataSourceHandle resolveChild(String server, String calendar, String field)
	{
        ObjectList children = new ObjectList(BaseBand.class);

        if (findLayoutOwner() != null)
            findLayoutOwner().collectNamedShapes(getSubDataList(), children);

        for (int i = 0; i < children.size(); i++) {
            ShapeComponent c = (ShapeComponent) children.get(i);
            if (c.getTypeCode() == 77) {     // subreport shape
                DataSourceHandle sb = ((SubReportShape) c).findSubItem(server, calendar, field);
                if (sb != null)
                    return sb;
            }
            else {
                DataSourceHandle b = c.resolveDataSource();
                if (b != null) {
                    RecordSource s = b.getDataModel();
                    // Matches on data set name; an empty server name matches any database.
                    if (s != null && s.getSourceName().equals(calendar)
                        && (server.length() == 0 || s.getDataName().equals(server))) {
                        // Without a database name, a field name must resolve on the source, and a
                        // lookup failure means no match. If the lookup fails, the search continues
                        // in that band's children.
                        if (server.length() == 0 && field.length() != 0) {
                            // No database name but a field name: accept only if the data source has that column
                            try {
                                s.getFieldIndex(field);
                                return b;
                            }
                            catch (Throwable e) { }
                        }
                        else {
                            return b;
                    	}

                    }
                        DataSourceHandle b2 = b.resolveChild(server, calendar, field);
                    if (b2 != null)
                        return b2;
                }
            }
        }

        // Summary shapes are searched only after every sub band has been tried.
        int aggCount = children.size();
		for (int j = 0; j < aggCount; j++) {
		    ShapeComponent c = (ShapeComponent) children.get(j);
		    if (c.getTypeCode() == 42) {	// Summary Shape
                DataSourceHandle b = ((ShapeLayout) c).findField(server, calendar, field);
                if (b != null)
                    return b;
            }
		}
		return null;
	}

    /**
     * Set the current row and position the sub bands
     */
	public void updateLayout(int recordIndex, int groupIndex)
	{
		int tempRecord;
		int tempGroup;
		SortableDataSet eds = getDataModel();
		int count3 = getIndex();
		if (eds == null)
		    return;

		// The row is set for this band's group level; sub bands are repositioned only when the
		// group changed. The master's row is a section only of a set linked under a master; any
		// other set reads its first section.
		if (eds.getLinkSourceName().length() == 0)
			groupIndex = 0;
		eds.setRow(count3, recordIndex, groupIndex);
		if (!eds.isGroupChanged(count3))
			return;

		ObjectList children = new ObjectList(BaseBand.class);
		ShapeLayout aggregators = findLayoutOwner();
		if (aggregators != null)
			aggregators.collectNamedShapes(getSubDataList(), children);

		// Sub bands are bound and positioned from the start of the current group.
		tempRecord = eds.getLastRowOffset(count3);
		tempGroup = eds.getRowStart(count3);

		if (children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				ShapeComponent c = (ShapeComponent) children.get(i);
				if (c.getTypeCode() == 77){      // subreport shape
				    ((SubReportShape) c).placeSubItem(eds.getDataName(), eds.getSourceName(),
								recordIndex, groupIndex,
								tempRecord, tempGroup);
				}
				else if (c instanceof DataBandShape) {
				    ((DataBandShape) c).bindMaster(eds.getDataName(), eds.getSourceName(),
								recordIndex, groupIndex,
								tempRecord, tempGroup, getParentName());
				    // Set the value of the first row
				    ((DataBandShape) c).updateLayout(tempRecord, tempGroup);
				}
			}
		}
	}

	public boolean isMasterVisible()
	{
		SortableDataSet set = getDataModel();
		if (set == null)
			return false;

		if (super.usesDataSet(set.getDataName(), set.getSourceName()))
		    return true;

		ObjectList children = new ObjectList(BaseBand.class);
		ShapeLayout aggregators = findLayoutOwner();
		if (aggregators != null)
		    aggregators.collectThirdGroup(getDataList(), children);
		for (int i = 0; i < children.size(); i++) {
		    ShapeContext c = (ShapeContext) children.get(i);
			if (c.usesDataSet(set.getDataName(), set.getSourceName()))
				return true;
		}

		// Only type 75 also checks the band named by getParentName and its third group.
		if (aggregators != null && getTypeCode() == 75) {
			BaseBand master = aggregators.findInAll(getParentName());
			if (master != null) {
				if (master.usesDataSet(set.getDataName(), set.getSourceName()))
					return true;

				children = new ObjectList(BaseBand.class);
				if (aggregators != null)
					aggregators.collectThirdGroup(master.getDataList(), children);
				for (int i = 0; i < children.size(); i++) {
					ShapeContext c = (ShapeContext) children.get(i);
					if (c.usesDataSet(set.getDataName(), set.getSourceName()))
						return true;
				}
			}
		}

		return false;
	}

	public SortableDataSet getDataModel()
	{
	    return layout;
	}
}
