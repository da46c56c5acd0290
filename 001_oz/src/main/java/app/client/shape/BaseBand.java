/*
 * Holds one band of a shape layout: its paging flags (new page, page skips, page-end stop, repeat
 * count, auto-size, visibility), the header, footer and data sub-band name lists, and the link
 * from the band to its data set. setProperty and getProperty map upper-case attribute names onto
 * these fields, and each hands the name to the superclass first. The copy constructor shares
 * layoutData, colorMap and the three name lists with the source band, but the clone gets fresh
 * value maps and copies of every child shape. prepareBand sets this band as each child's owner,
 * then resolves a data set through findDataSet and stores it in dataBinding through bindDataSet.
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

public class BaseBand extends ShapeContext {
    private static final CellShape nullTemplate = null;
    protected boolean autoSize;
    /**
     * Names split from a DATASUBBAND value. The list is null until setDataSubBand first runs, and
     * a clone holds the same list object, not a copy.
     */
    protected ObjectList dataSubBands;
    protected boolean firstPageSkip;
    protected boolean forceNewPage;
    protected boolean footerEnabled;
    /**
     * Names split from a FOOTERDUMMY value. The list is null until setFooterDummy runs, and a
     * clone starts with the same list object as its source.
     */
    protected ObjectList footerDummies;
    protected boolean headerEnabled;
    /**
     * Names split from a HEADERDUMMY value. The list is null until setHeaderDummy runs, and a
     * clone holds the same list object as its source.
     */
    protected ObjectList headerDummies;
    protected boolean ignoreNewPage;
    protected boolean lastPageSkip;
    protected String parentName;
    protected boolean pageEndStop;
    protected boolean printable;
    protected int repeatNum;
    protected boolean topDown;
    protected boolean visible;
    /**
     * Positions stored by setPosition, keyed by int. clearLayout hands this map to
     * restorePositions. Clones share the map object, so a position stored through a clone is also
     * seen by the source band.
     */
    public IntHashMap layoutData;
    /**
     * Bounds stored by setSize, keyed by int. Like layoutData, this map is shared by reference
     * with every clone made from this band.
     */
    public IntObjectMap colorMap;
    public ObjectList valueList;
    public ObjectList classList;
    /**
     * Read by getNumeric. Each constructor creates a new map, so a clone never sees the source
     * band's numbers.
     */
    public DoubleMap numericValues;
    /**
     * Read by getAuxValue. Like numericValues, it starts empty in every new band and every clone.
     */
    public DoubleMap auxValues;

    /**
     * Default state: topDown, printable and visible are on, every other flag is off, the repeat
     * count is 0 and the parent name is empty. The three name lists stay null until their setters
     * run.
     */
    public BaseBand(ShapeContext shapeContext) {
        super(shapeContext);
        this.parentName = "";
        this.valueList = new ObjectList(Object.class);
        this.classList = new ObjectList(ObjectList.class);
        this.numericValues = new DoubleMap();
        this.auxValues = new DoubleMap();
        this.forceNewPage = false;
        this.topDown = true;
        this.firstPageSkip = false;
        this.lastPageSkip = false;
        this.ignoreNewPage = false;
        this.printable = true;
        this.autoSize = false;
        this.visible = true;
        this.pageEndStop = false;
        this.repeatNum = 0;
        this.headerEnabled = false;
        this.footerEnabled = false;
        this.layoutData = new IntHashMap();
        this.colorMap = new IntObjectMap();
    }

    /**
     * Flags are copied by value. dataBinding and dataLink are not copied: the clone gets a new
     * BandBinding from the field initializer and a null dataLink, so prepareBand or setDataLink
     * must run on the clone before it has data.
     */
    public BaseBand(BaseBand baseBand, ShapeContext shapeContext) {
        super(baseBand, shapeContext);
        this.parentName = "";
        this.valueList = new ObjectList(Object.class);
        this.classList = new ObjectList(ObjectList.class);
        this.numericValues = new DoubleMap();
        this.auxValues = new DoubleMap();
        this.layoutData = baseBand.layoutData;
        this.colorMap = baseBand.colorMap;
        this.parentName = baseBand.parentName;
        this.forceNewPage = baseBand.forceNewPage;
        this.topDown = baseBand.topDown;
        this.firstPageSkip = baseBand.firstPageSkip;
        this.lastPageSkip = baseBand.lastPageSkip;
        this.ignoreNewPage = baseBand.ignoreNewPage;
        this.printable = baseBand.printable;
        this.autoSize = baseBand.autoSize;
        this.visible = baseBand.visible;
        this.pageEndStop = baseBand.pageEndStop;
        this.repeatNum = baseBand.repeatNum;
        this.headerEnabled = baseBand.headerEnabled;
        this.footerEnabled = baseBand.footerEnabled;
        this.headerDummies = baseBand.headerDummies;
        this.footerDummies = baseBand.footerDummies;
        this.dataSubBands = baseBand.dataSubBands;
        // a band clone laid out for a row holds copies of the band's shapes
        for (int i = 0; i < baseBand.children.size(); i++) {
            // Each child is copied with the clone passed as the new context, so the copies are
            // built for the clone rather than for the source band.
            addChild(((ShapeComponent) baseBand.children.get(i)).copy(this));
        }
    }

    @Override
    public ShapeComponent copy(ShapeContext shapeContext) {
        return new BaseBand(this, shapeContext);
    }

    public BaseBand cloneBand() {
        SessionState.current().pageCount = CellShape.nextId();
        return (BaseBand) copy();
    }

    /**
     * Clears the list, or creates it if it is null, and then adds the parts of str split on the
     * fixed separator string that all three name lists use. An empty str leaves an empty, non-null
     * list. A null str throws NullPointerException at length().
     */
    public void setHeaderDummy(String str) {
        if (this.headerDummies != null) {
            this.headerDummies.setSize(0);
        } else {
            this.headerDummies = new ObjectList(String.class);
        }
        if (str.length() < 1) {
            return;
        }
        this.headerDummies.addAll(StringSplitter.split("#%$oz*&^", str));
    }

    /**
     * Rebuilds the single string with the same separator that setHeaderDummy splits on. A null or
     * empty list gives "". Entries that are null or empty are not set into the copy before the
     * join.
     */
    public String getHeaderDummy() {
        if (this.headerDummies == null || this.headerDummies.size() == 0) {
            return "";
        }
        ObjectList objectList = new ObjectList(String.class);
        objectList.ensureCapacity(this.headerDummies.size());
        for (int i = 0; i < this.headerDummies.size(); i++) {
            String str = (String) this.headerDummies.get(i);
            if (!OZ.isNullOrEmpty(str)) {
                objectList.set(i, str);
            }
        }
        return StringSplitter.join("#%$oz*&^", objectList);
    }

    /**
     * Unlike the header and sub-band setters, a non-empty value replaces footerDummies with a new
     * list built from the split. A list obtained earlier from getFooterList then stays empty and
     * no longer reflects the band.
     */
    public void setFooterDummy(String str) {
        if (this.footerDummies != null) {
            this.footerDummies.setSize(0);
        } else {
            this.footerDummies = new ObjectList(String.class);
        }
        if (str.length() < 1) {
            return;
        }
        this.footerDummies = new ObjectList(String.class, StringSplitter.split("#%$oz*&^", str));
    }

    /**
     * Joins in the same way as getHeaderDummy, but reads footerDummies.
     */
    public String getFooterDummy() {
        if (this.footerDummies == null || this.footerDummies.size() == 0) {
            return "";
        }
        ObjectList objectList = new ObjectList(String.class);
        objectList.ensureCapacity(this.footerDummies.size());
        for (int i = 0; i < this.footerDummies.size(); i++) {
            String str = (String) this.footerDummies.get(i);
            if (!OZ.isNullOrEmpty(str)) {
                objectList.set(i, str);
            }
        }
        return StringSplitter.join("#%$oz*&^", objectList);
    }

    /**
     * Follows the same rules as setHeaderDummy: it clears or creates the list, returns early on an
     * empty str and otherwise appends the split parts. getDataList returns this same list.
     */
    public void setDataSubBand(String str) {
        if (this.dataSubBands != null) {
            this.dataSubBands.setSize(0);
        } else {
            this.dataSubBands = new ObjectList(String.class);
        }
        if (str.length() < 1) {
            return;
        }
        this.dataSubBands.addAll(StringSplitter.split("#%$oz*&^", str));
    }

    /**
     * Joins in the same way as getHeaderDummy, but reads dataSubBands.
     */
    public String getDataSubBand() {
        if (this.dataSubBands == null || this.dataSubBands.size() == 0) {
            return "";
        }
        ObjectList objectList = new ObjectList(String.class);
        objectList.ensureCapacity(this.dataSubBands.size());
        for (int i = 0; i < this.dataSubBands.size(); i++) {
            String str = (String) this.dataSubBands.get(i);
            if (!OZ.isNullOrEmpty(str)) {
                objectList.set(i, str);
            }
        }
        return StringSplitter.join("#%$oz*&^", objectList);
    }

    /**
     * Returns the live list, or null if HEADERDUMMY was never set. A change made through it
     * reaches every clone that shares the list.
     */
    public ObjectList getHeaderList() {
        return this.headerDummies;
    }

    public ObjectList getFooterList() {
        return this.footerDummies;
    }

    public ObjectList getDataList() {
        return this.dataSubBands;
    }

    public String getParentName() {
        return this.parentName;
    }

    public void setParent(String str) {
        this.parentName = str;
    }

    public int getRepeatNum() {
        return this.repeatNum;
    }

    public void setRepeatNum(int i) {
        this.repeatNum = i;
    }

    /** Rows in the current block of the band's data set; 0 without one. */
    public int getRowCount() {
        // findDataSet writes the block index into group, and countValues then counts the rows for
        // that index.
        IntRef group = new IntRef(0);
        SortableDataSet set = findDataSet(group);
        return set == null ? 0 : set.countValues(group.value);
    }

    /**
     * Reads the field directly rather than calling getRepeatNum. A PageBand whose getRepeatNum
     * returns 1 therefore still reports false unless REPEATNUM was set above 0. A negative parsed
     * value also gives false.
     */
    public boolean isRepeating() {
        return this.repeatNum > 0;
    }

    public boolean isPageEndStop() {
        return this.pageEndStop;
    }

    public void setPageEndStop(boolean z) {
        this.pageEndStop = z;
    }

    public boolean isForceNewPage() {
        return this.forceNewPage;
    }

    public void setForceNewPage(boolean z) {
        this.forceNewPage = z;
    }

    public boolean isTopDown() {
        return this.topDown;
    }

    public boolean isFirstPageSkip() {
        return this.firstPageSkip;
    }

    public boolean isLastPageSkip() {
        return this.lastPageSkip;
    }

    public boolean isIgnoreNewPage() {
        return this.ignoreNewPage;
    }

    @Override
    public boolean isAutoSize() {
        return this.autoSize;
    }

    public void setAutoSize(boolean z) {
        this.autoSize = z;
    }

    public void setTopDown(boolean z) {
        this.topDown = z;
    }

    public void setFirstPageSkip(boolean z) {
        this.firstPageSkip = z;
    }

    public void setLastPageSkip(boolean z) {
        this.lastPageSkip = z;
    }

    public void setIgnoreNewPage(boolean z) {
        this.ignoreNewPage = z;
    }

    public void setPrintable(boolean z) {
        this.printable = z;
    }

    public boolean isPrintable() {
        return this.printable;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean z) {
        this.visible = z;
    }

    @Override
    public boolean setProperty(String attributeName, String attributeValue) {
        if (super.setProperty(attributeName, attributeValue)) {
            return true;
        }
        if (attributeName.equals("AUTOSIZE")) {
            setAutoSize(OZ.compareIgnoreCase(attributeValue, "true") == 0);
        } else if (attributeName.equals("BANDTYPE")) {
            setTypeCode(OZ.parseIntLenient(attributeValue));
        } else if (attributeName.equals("PARENT")) {
            setParent(attributeValue);
        } else if (attributeName.equals("FORCENEWPAGE")) {
            setForceNewPage(OZ.compareIgnoreCase(attributeValue, "true") == 0);
        } else if (attributeName.equals("TOPDOWN")) {
            setTopDown(OZ.compareIgnoreCase(attributeValue, "true") == 0);
        } else if (attributeName.equals("FIRSTPAGESKIP")) {
            setFirstPageSkip(OZ.compareIgnoreCase(attributeValue, "true") == 0);
        } else if (attributeName.equals("LASTPAGESKIP")) {
            setLastPageSkip(OZ.compareIgnoreCase(attributeValue, "true") == 0);
        } else if (attributeName.equals("IGNORENEWPAGE")) {
            setIgnoreNewPage(OZ.compareIgnoreCase(attributeValue, "true") == 0);
        } else if (!attributeName.equals("COUNT")) {
            if (attributeName.equals("VISIBLE")) {
                setVisible(OZ.compareIgnoreCase(attributeValue, "true") == 0);
            } else if (attributeName.equals("REPEATNUM")) {
                setRepeatNum(OZ.parseIntLenient(attributeValue));
            } else if (attributeName.equals("PAGEENDSTOP")) {
                setPageEndStop(OZ.compareIgnoreCase(attributeValue, "true") == 0);
            } else if (attributeName.equals("HEADERDUMMY")) {
                setHeaderDummy(attributeValue);
            } else if (attributeName.equals("FOOTERDUMMY")) {
                setFooterDummy(attributeValue);
            } else if (!attributeName.equals("DATASUBBAND")) {
                return false;
            } else {
                setDataSubBand(attributeValue);
            }
        }
        return true;
    }

    /**
     * Must run before the band's data is used, because it fills dataBinding. If setting owners
     * throws a BarcodeException, the error is logged and the children after the failing one keep
     * their old owner, but the data binding below still happens.
     */
    public void prepareBand() {
        try {
            for (int i = 0; i < this.children.size(); i++) {
                ((ShapeComponent) this.children.get(i)).setOwner(this);
            }
        } catch (BarcodeException e) {
            BarcodeException.printStackTrace_Debug(e);
            OZ.SEND_DEBUG(": " + e.GetErrorMessageSuper());
        }
        SortableDataSet sortableDataSet = null;
        IntRef intRef = new IntRef(0);
        // A lookup happens only when dataBinding is present, enabled and has no data set yet. In
        // every other case bindDataSet still runs, with a null set and index 0.
        if (!(this.dataBinding == null || !this.dataBinding.enabled || this.dataBinding.dataSet != null)) {
            String dataSourceName = getDataSourceName();
            // No lookup is done for an empty source name, or for one that OZ.compareLeft matches
            // against "null" over 4 characters.
            if (!(dataSourceName.length() == 0 || OZ.compareLeft(dataSourceName, "null", 4) == 0)) {
                sortableDataSet = findDataSet(intRef);
            }
        }
        bindDataSet(getDataSourceName(), sortableDataSet, intRef.value);
    }

    @Override
    public Object getProperty(String attributeName) {
        // OZ.lock marks an attribute the superclass did not handle
        Object value = super.getProperty(attributeName);
        if (value != OZ.lock) {
            return value;
        }
        if (attributeName.equals("AUTOSIZE")) {
            return isAutoSize();
        }
        if (attributeName.equals("BANDTYPE")) {
            return new IntValue(getTypeCode());
        }
        if (attributeName.equals("PARENT")) {
            return getParentName();
        }
        if (attributeName.equals("FORCENEWPAGE")) {
            return isForceNewPage();
        }
        if (attributeName.equals("TOPDOWN")) {
            return isTopDown();
        }
        if (attributeName.equals("FIRSTPAGESKIP")) {
            return isFirstPageSkip();
        }
        if (attributeName.equals("LASTPAGESKIP")) {
            return isLastPageSkip();
        }
        if (attributeName.equals("IGNORENEWPAGE")) {
            return isIgnoreNewPage();
        }
        if (!attributeName.equals("COUNT")) {
            if (attributeName.equals("VISIBLE")) {
                return isVisible();
            }
            if (attributeName.equals("REPEATNUM")) {
                return new IntValue(getRepeatNum());
            }
            if (attributeName.equals("PAGEENDSTOP")) {
                return isPageEndStop();
            }
            if (attributeName.equals("HEADERDUMMY")) {
                return getHeaderDummy();
            }
            if (attributeName.equals("FOOTERDUMMY")) {
                return getFooterDummy();
            }
            if (attributeName.equals("DATASUBBAND")) {
                return getDataSubBand();
            }
        }
        return OZ.lock;
    }

    /** The layout this band is laid out in. */
    public ShapeLayout getPageLayout() {
        return findLayoutOwner();
    }

    public void setHeaderEnabled(boolean z) {
        this.headerEnabled = z;
    }

    public boolean isHeaderEnabled() {
        return this.headerEnabled;
    }

    public void setFooterEnabled(boolean z) {
        this.footerEnabled = z;
    }

    public boolean isFooterEnabled() {
        return this.footerEnabled;
    }

    /**
     * A missing key gives 0.0, the same as a stored 0.0, so a caller cannot tell the two apart.
     */
    public double getNumeric(int i) {
        if (this.numericValues.containsKey(i)) {
            return this.numericValues.get(i);
        }
        return 0.0d;
    }

    public double getAuxValue(int i) {
        if (this.auxValues.containsKey(i)) {
            return this.auxValues.get(i);
        }
        return 0.0d;
    }

    @Override
    public void clearLayout() {
        restorePositions(this.layoutData);
    }

    @Override
    public void setPosition(int i, int i2) {
        this.layoutData.put(i, i2);
    }

    @Override
    public void setSize(int i, Bounds rectangle) {
        this.colorMap.put(i, rectangle);
    }

    // Data bands supply their own data set; dependent bands look it up through their parent band.
    @Override
    public SortableDataSet findDataSet(IntRef intRef) {
        SortableDataSet sortableDataSet = null;
        // The index is reset before the switch, so any band that finds no data set reports index
        // 0.
        intRef.value = 0;
        switch (getTypeCode()) {
            // Type codes 4 and 75 take both the data model and the index from the band itself,
            // cast to DataBandShape.
            case 4:
            case 75:
                sortableDataSet = ((DataBandShape) this).getDataModel();
                intRef.value = ((DataBandShape) this).getIndex();
                break;
            // For type codes 5, 7 and 76, the parent is found by name among the layout's shapes,
            // and the call recurses into it; the parent fills intRef.
            case 5:
            case 7:
            case 76:
                try {
                    // If the parent is not found, no data set is returned.
                    BaseBand parent = findLayoutOwner().findInShapes(getParentName());
                    if (parent != null) {
                        sortableDataSet = parent.findDataSet(intRef);
                    }
                    break;
                } catch (BarcodeException e) {
                    // The exception is logged and the method falls through to return null.
                    BarcodeException.printStackTrace_Debug(e);
                    break;
                }
            // Type code 21 searches the layout's shapes first, then its bands, and recurses into
            // whichever match it finds.
            case 21:
                try {
                    BaseBand band = findLayoutOwner().findInShapes(getParentName());
                    if (band == null) {
                        band = findLayoutOwner().findBand(getParentName());
                    }
                    if (band != null) {
                        sortableDataSet = band.findDataSet(intRef);
                    }
                    break;
                } catch (BarcodeException e2) {
                    break;
                }
            // Any other type code returns null with index 0.
            default:
                break;
        }
        return sortableDataSet;
    }

    /** binding of this band to its data set; looked up on first layout */
    public BandBinding dataBinding = new BandBinding();
    /**
     * The subtitle is used as the data source name. A null subtitle becomes "", so prepareBand can
     * call length() on the result without a null check.
     */
    public String getDataSourceName() { String n = getSubtitle(); return n == null ? "" : n; }
    /**
     * prepareBand calls this with a null set and index 0 when it made no lookup.
     */
    public void bindDataSet(String name, SortableDataSet set, int index) { dataBinding.bind(name, set, index); }
    protected DataBandShape dataLink;
    public void setDataLink(DataBandShape band) { dataLink = band; }
    /** the data band whose rows this band follows; a data band follows itself unless linked */
    public DataBandShape getDataLink() { return dataLink != null || !(this instanceof DataBandShape) ? dataLink : (DataBandShape) this; }
}
