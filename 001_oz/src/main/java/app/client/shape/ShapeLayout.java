package app.client.shape;

import java.util.Collection;

import app.core.OZ;
import app.util.path.PathUtil;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Spacing;
import oz.client.data.FieldGroup;
import oz.client.data.SearchState;
import oz.client.data.SystemDataSetCursor;
import game.client.util.ExtentTracker;
import app.handler.ResultHandler;
import oz.viewer.layout.PageItem;
import oz.util.StringSplitter;
import java.io.IOException;
import common.io.StreamException;
import oz.client.canvas.BaseCanvas;
import app.handler.impl.BufferingHandler;
import app.core.IntList;
import app.core.MutableBoolean;
import oz.client.Dimensions;
import oz.client.data.SortableDataSet;
import app.core.DoubleBox;
import app.core.Bounds;
import app.core.IntHashMap;
import app.core.IntIterator;
import oz.client.data.SourceException;
import app.core.DoubleArray;
import app.core.BarcodeException;
import oz.export2.ExportCanceledException;
import oz.export2.ExportException;
import oz.client.Rect;
import oz.client.data.RecordSource;
import app.handler.impl.PagedLayoutHandler;
import app.core.IntRef;
import oz.viewer.error.ErrorReporter;

public class ShapeLayout extends ShapeContext {
	protected boolean childMode;
	protected boolean keepTogether2;

	protected boolean hyphenated;
	private String name;
	private int shapeType;
	public int index;
	private int pageIndex;
	private int columnIndex;
	private double colAnchor;
	private boolean subForm;
	private boolean subForm2;
	private boolean lastSubForm;
	public boolean dirty;
	private boolean inForm;
	private boolean nested;
	public boolean dirty2;
	private boolean fixedHeight;
	private boolean fixedWidth;
	private boolean growHorizontal;
	private boolean growVertical;
	private boolean shrinkToFit;
	private boolean breakBefore;
	private boolean breakAllowed;
	private boolean breakAfter;

	private ObjectList rows;
	private ObjectList cells;
	private ObjectList cell;
	private int rowIndex;
	private int colIndex;
	private double cachedDistance;
	private boolean measured;

	private BandShape fillGradient;
	private BandShape endItem;
	private boolean autoSize;
	protected ObjectList anchorList;

	public ReportPage current;
	private ObjectList pages;
	public ResultHandler listener;

	private int currentLevel;
	private int startOffset;
	private int endOffset;
	private BaseBand parent;
	private BaseBand footerBand;
	private BaseBand nextShape;

	private ObjectList detailShapes;
	protected ObjectList headerBands;
	protected ObjectList linkedBands;
	private ObjectList detailBands;
	private ObjectList backShapes;
	private ObjectList frontShapes;
	private ObjectList allShapes;
	private ObjectList columnFooterBands;
	private ObjectList overlayParts;
	private ObjectList decorParts;
	private BaseBand headShape;
	private ObjectList crossTabBands;
	private ObjectList bodyBindings;

	public ExtentTracker cursor;
	private ExtentTracker bounds;

	private StringMap nameTable = new StringMap();

	public StringMap attributes = new StringMap();
	public StringMap properties = new StringMap();

	private boolean directDraw;
	private boolean active;
	private boolean printable;
	private boolean prepared;
	private boolean rotatable;

	private int spacing;
	private int endSlot;
	protected double left;

	protected double scale;

	public boolean visible;
	private boolean fresh;

  public SystemDataSetCursor container;

  protected boolean resetPending;

  protected boolean getDisplayWidth;

  private String subdataList;

  private int depth;

  private int columnIndex2;
  private double x;

  private boolean visible2;

  private boolean focused;

  private boolean armed;

  private boolean forced;

  protected ObjectList bodyNodes;

  protected ObjectList flowNodes;

  private ObjectList arrowParts = new ObjectList(BaseBand.class);

	private double scale2;

	private boolean visible3;

	private boolean flipped;

	private boolean finishing;

	private boolean overflowed;

	private boolean enabled;

	private boolean active2;

	protected ObjectList bands;

	public PageItem owner;

	private boolean dirtyFlag;

	private boolean flipped2;
    private boolean animating;
    protected ObjectList pointParts;
    public ExtentTracker metrics;
    protected boolean scaled;
    private boolean skipNext;
    private int sectionIndex;
    private int placeType;
    private BaseBand parentBand;
  
  protected boolean extended;
  protected boolean horizontal;
  private int id;
  private boolean continuedColumn;
  private boolean columnMode;
  private BandShape overlay;
  private BandShape item2;
  private int lineWidth;
  protected boolean keepTogether;
  private boolean copying;

	public ShapeLayout(ShapeContext context) {
		super(context);
		setTypeCode(100);
		visible = true;
		autoSize = true;
		childMode = false;
		directDraw = false;
		name = "";
		shapeType = 0;
		index = 0;
		pageIndex = 0;
		columnIndex = 0;
		colAnchor = 0.0;
		currentLevel = 0;
		subForm = false;
		subForm2 = false;
		lastSubForm = false;
		keepTogether2 = false;
		hyphenated = false;
		dirty = true;
		inForm = false;
		nested = false;
		dirty2 = false;
		fixedHeight = false;
		fixedWidth = false;
		growHorizontal = false;
		growVertical = false;
		shrinkToFit = false;
		breakBefore = false;
		breakAllowed = true;
		breakAfter = false;
		measured = false;
		active = false;
		printable = true;
		rotatable = false;
		spacing = -1;
		endSlot = -1;
		left = 0.0;
		scale = 0.0;
		startOffset = 0;
		endOffset = 0;
		listener = null;
		// The width, height and position start as NaN, meaning they are not set yet.
		setCapacity(100);
		prepared = false;
		fresh = false;

		detailShapes = new ObjectList(BaseBand.class);
		headerBands = new ObjectList(BaseBand.class);
		linkedBands = new ObjectList(BaseBand.class);
		detailBands = new ObjectList(BaseBand.class);
		backShapes = new ObjectList(BaseBand.class);
		allShapes = new ObjectList(BaseBand.class);
		frontShapes = new ObjectList(BaseBand.class);
		columnFooterBands = new ObjectList(BaseBand.class);
		overlayParts = new ObjectList(BaseBand.class);
		decorParts = new ObjectList(BaseBand.class);
		crossTabBands = new ObjectList(BaseBand.class);
		bodyBindings = new ObjectList(BaseBand.class);
		flowNodes = pointParts = bands = new ObjectList(BaseBand.class);

		setBorderTop(new Spacing(0.125));
		setBorderBottom(new Spacing(0.125));
		setBorderLeft(new Spacing(0.125));
		setBorderRight(new Spacing(0.125));
		setHeaderStyle(new NumberSeriesList(""));
		setFooterStyle(new NumberSeriesList(""));
		setDetailStyle(new NumberSeriesList(""));
		setRightPadding(new NumberSeriesList(""));
		setWidth(Double.NaN);
		setHeight(Double.NaN);
		setX(Double.NaN);
		setY(Double.NaN);
		setImage(Range.getZero());
		setBackground(Range.getZero());
		setBarcode(Range.getZero());
		setHighlight(Range.getZero());
	}

	public ShapeLayout(ShapeLayout source, ShapeContext context) {
		super(source, context);
		// Settings and shared references are copied from the source. Runtime state such as the
		// current page, the cursors, the neighbouring bands and the band lists is reset, so the
		// copy starts fresh.
		fresh = source.fresh;
		visible = true;
		autoSize = source.autoSize;
		owner = source.owner;
		rows = source.rows;
		cells = source.cells;
		cell = source.cell;
		fillGradient = source.fillGradient;
		endItem = source.endItem;
		childMode = source.childMode;
		directDraw = source.directDraw;
		name = source.name;
		shapeType = source.shapeType;
		this.index = source.index;
		pageIndex = source.pageIndex;
		columnIndex = source.columnIndex;
		colAnchor = source.colAnchor;
		subForm = source.subForm;
		subForm2 = source.subForm2;
		lastSubForm = source.lastSubForm;
		dirty = source.dirty;
		inForm = source.inForm;
		nested = source.nested;
		dirty2 = source.dirty2;
		fixedHeight = source.fixedHeight;
		fixedWidth = source.fixedWidth;
		growHorizontal = source.growHorizontal;
		growVertical = source.growVertical;
		shrinkToFit = source.shrinkToFit;
		breakBefore = source.breakBefore;
		breakAllowed = source.breakAllowed;
		breakAfter = source.breakAfter;
		measured = source.measured;
		active = source.active;
		printable = source.printable;
		rotatable = source.rotatable;
		spacing = source.spacing;
		endSlot = source.endSlot;
		left = source.left;
		scale = source.scale;
		anchorList = source.anchorList;
		// The source's cursors are reset and put into this table under their own names. The same
		// cursor objects now sit in both layouts, so the reset also changes the source.
		for (ShapeCursor mapcols : (Collection<ShapeCursor>) source.nameTable.values()) {
			mapcols.reset();
			nameTable.put(mapcols.name, mapcols);
		}
		current = null;
		pages = null;
		startOffset = 0;
		endOffset = 0;
		cursor = null;
		bounds = null;
		parent = null;
		footerBand = null;
		nextShape = null;
		headShape = null;
		prepared = false;

		detailShapes = new ObjectList(BaseBand.class);
		this.headerBands = new ObjectList(BaseBand.class);
		linkedBands = new ObjectList(BaseBand.class);
		detailBands = new ObjectList(BaseBand.class);
		backShapes = new ObjectList(BaseBand.class);
		allShapes = new ObjectList(BaseBand.class);
		frontShapes = new ObjectList(BaseBand.class);
		columnFooterBands = new ObjectList(BaseBand.class);
		overlayParts = new ObjectList(BaseBand.class);
		decorParts = new ObjectList(BaseBand.class);
		crossTabBands = new ObjectList(BaseBand.class);
		bodyBindings = new ObjectList(BaseBand.class);
		flowNodes = pointParts = bands = new ObjectList(BaseBand.class);

		// Re-add the copied components so they are registered with this layout.
		ObjectList old = source.children;
		this.children = new ObjectList(ShapeComponent.class);
		int count = old.size();
		for (int i = 0; i < count; i++) {
			addBand(((ShapeComponent) old.get(i)).copy(this));
		}

		int linkedCount = source.linkedBands.size();
		for (int i = 0; i < linkedCount; i++) {
			// The lookup goes by title, so each linked band in the copy is this layout's own
			// re-added band, not the source's. If no band has that title, whatever findInShapes
			// returns is added as is.
			BaseBand shape = findInShapes(((BaseBand) source.linkedBands.get(i)).getName());
			linkedBands.add(shape);
		}
		currentLevel = 0;
	}

	@Override
	public ShapeComponent copy(ShapeContext context) {
		return new ShapeLayout(this, context);
	}

	@Override
	public void releaseResources() {
		// After this call every list and the name table are null. The collection methods would
		// then throw, so the layout must not be used again.
		rows = null;
		cells = null;
		cell = null;
		fillGradient = null;
		endItem = null;
		nameTable = null;
		current = null;
		pages = null;
		parent = null;
		footerBand = null;
		nextShape = null;
		detailShapes = null;
		headerBands = null;
		linkedBands = null;
		detailBands = null;
		allShapes = null;
		backShapes = null;
		frontShapes = null;
		columnFooterBands = null;
		overlayParts = null;
		decorParts = null;
		headShape = null;
		crossTabBands = null;
		bodyBindings = null;
		children = null;
	}

	@Override
	public void finishAll() {
		for (int i = 0; i < headerBands.size(); i++) {
			((BaseBand) headerBands.get(i)).finishAll();
		}
		for (int i = 0; i < backShapes.size(); i++) {
			((BaseBand) backShapes.get(i)).finishAll();
		}
		for (int i = 0; i < frontShapes.size(); i++) {
			((BaseBand) frontShapes.get(i)).finishAll();
		}
		for (int i = 0; i < allShapes.size(); i++) {
			((BaseBand) allShapes.get(i)).finishAll();
		}
		for (int i = 0; i < detailShapes.size(); i++) {
			((BaseBand) detailShapes.get(i)).finishAll();
		}
		for (int i = 0; i < columnFooterBands.size(); i++) {
			((BaseBand) columnFooterBands.get(i)).finishAll();
		}
		for (int i = 0; i < overlayParts.size(); i++) {
			((BaseBand) overlayParts.get(i)).finishAll();
		}
		for (int i = 0; i < detailBands.size(); i++) {
			((BaseBand) detailBands.get(i)).finishAll();
		}
		for (int i = 0; i < decorParts.size(); i++) {
			((BaseBand) decorParts.get(i)).finishAll();
		}
		if (parent != null) {
			parent.finishAll();
		}
		if (nextShape != null) {
			nextShape.finishAll();
		}
		if (footerBand != null) {
			footerBand.finishAll();
		}
		if (headShape != null) {
			headShape.finishAll();
		}
		for (int i = 0; i < crossTabBands.size(); i++) {
			((BaseBand) crossTabBands.get(i)).finishAll();
		}
		for (int i = 0; i < bodyBindings.size(); i++) {
			((BaseBand) bodyBindings.get(i)).finishAll();
		}
	}

	@Override
	public void drawAll() {
		for (int i = 0; i < headerBands.size(); i++) {
			((BaseBand) headerBands.get(i)).drawAll();
		}
		for (int i = 0; i < backShapes.size(); i++) {
			((BaseBand) backShapes.get(i)).drawAll();
		}
		for (int i = 0; i < frontShapes.size(); i++) {
			((BaseBand) frontShapes.get(i)).drawAll();
		}
		for (int i = 0; i < allShapes.size(); i++) {
			((BaseBand) allShapes.get(i)).drawAll();
		}
		for (int i = 0; i < detailShapes.size(); i++) {
			((BaseBand) detailShapes.get(i)).drawAll();
		}
		for (int i = 0; i < columnFooterBands.size(); i++) {
			((BaseBand) columnFooterBands.get(i)).drawAll();
		}
		for (int i = 0; i < overlayParts.size(); i++) {
			((BaseBand) overlayParts.get(i)).drawAll();
		}
		for (int i = 0; i < detailBands.size(); i++) {
			((BaseBand) detailBands.get(i)).drawAll();
		}
		for (int i = 0; i < decorParts.size(); i++) {
			((BaseBand) decorParts.get(i)).drawAll();
		}
		if (parent != null) {
			parent.drawAll();
		}
		if (nextShape != null) {
			nextShape.drawAll();
		}
		if (footerBand != null) {
			footerBand.drawAll();
		}
		if (headShape != null) {
			headShape.drawAll();
		}
		for (int i = 0; i < crossTabBands.size(); i++) {
			((BaseBand) crossTabBands.get(i)).drawAll();
		}
		for (int i = 0; i < bodyBindings.size(); i++) {
			((BaseBand) bodyBindings.get(i)).drawAll();
		}

		// Linked bands are rebuilt from anchorList after every draw. Anything added to linkedBands
		// by other means is dropped here.
		linkedBands.clear();
		collectNamedShapes(anchorList, linkedBands);
	}

	@Override
	public void tickAll() {
		for (int i = 0; i < headerBands.size(); i++) {
			BaseBand band = (BaseBand) headerBands.get(i);
			// Each band is made its own owner before it ticks.
			band.setOwner(band);
			band.tickAll();
		}

		for (int i = 0; i < backShapes.size(); i++) {
			BaseBand band = (BaseBand) backShapes.get(i);
			band.setOwner(band);
			band.tickAll();
		}

		for (int i = 0; i < frontShapes.size(); i++) {
			BaseBand band = (BaseBand) frontShapes.get(i);
			band.setOwner(band);
			band.tickAll();
		}

		for (int i = 0; i < allShapes.size(); i++) {
			BaseBand band = (BaseBand) allShapes.get(i);
			band.setOwner(band);
			band.tickAll();
		}

		for (int i = 0; i < detailShapes.size(); i++) {
			BaseBand band = (BaseBand) detailShapes.get(i);
			band.setOwner(band);
			band.tickAll();
		}

		for (int i = 0; i < columnFooterBands.size(); i++) {
			BaseBand band = (BaseBand) columnFooterBands.get(i);
			band.setOwner(band);
			band.tickAll();
		}

		for (int i = 0; i < overlayParts.size(); i++) {
			BaseBand band = (BaseBand) overlayParts.get(i);
			band.setOwner(band);
			band.tickAll();
		}

		for (int i = 0; i < detailBands.size(); i++) {
			BaseBand band = (BaseBand) detailBands.get(i);
			band.setOwner(band);
			band.tickAll();
		}

		for (int i = 0; i < decorParts.size(); i++) {
			BaseBand band = (BaseBand) decorParts.get(i);
			band.setOwner(band);
			band.tickAll();
		}
		if (parent != null) {
			parent.setOwner(parent);
			parent.tickAll();
		}
		if (nextShape != null) {
			nextShape.setOwner(nextShape);
			nextShape.tickAll();
		}
		if (footerBand != null) {
			footerBand.setOwner(footerBand);
			footerBand.tickAll();
		}
		if (headShape != null) {
			headShape.setOwner(headShape);
			headShape.tickAll();
		}

		for (int i = 0; i < crossTabBands.size(); i++) {
			BaseBand band = (BaseBand) crossTabBands.get(i);
			band.setOwner(band);
			band.tickAll();
		}

		for (int i = 0; i < bodyBindings.size(); i++) {
			BaseBand band = (BaseBand) bodyBindings.get(i);
			band.setOwner(band);
			band.tickAll();
		}
	}

	public void registerNames(StringMap desc) {
		String tag = getName();
		// This layout's title is put in desc before its sub-reports are visited. A sub-report that
		// points back to it is then found by the containsKey check below.
		desc.put(tag, 0);

		int count = children.size();
		// Drop sub-report links that point back to a layout already being registered.
		for (int i = 0; i < count; i++) {
			ShapeComponent item = (ShapeComponent) children.get(i);
			// Items of shape type 77 are sub-report shapes. Only these are cast and checked.
			if (item.getTypeCode() == 77) {
				SubReportShape shape = (SubReportShape) item;
				if (!OZ.isNullOrEmptyText(shape.getSubreportName()) && desc.containsKey(shape.getSubreportName())) {
					// Clearing the name here, before the recursive pass below, stops a layout that
					// links back to one already in desc from recursing forever.
					shape.setSubreportName("");
				}
			}
		}

		for (int i = 0; i < count; i++) {
			ShapeComponent item = (ShapeComponent) children.get(i);
			if (item.getTypeCode() == 77) {
				SubReportShape shape = (SubReportShape) item;
				if (!OZ.isNullOrEmptyText(shape.getSubreportName())) {
					ShapeLayout layout = document.findGroup(shape.getSubreportName());
					if (layout != null) {
						layout.registerNames(desc);
					}
				}
			}
		}

		// The tag is removed on the way out, so desc only holds the chain of layouts being visited
		// right now. Two sibling sub-reports may still both use the same layout.
		desc.remove(tag);
	}

	/**
	 * A search state is only created for a DataBandShape or a Chunk origin. For any other origin,
	 * shapeField is left unchanged.
	 */
	private void copyFrameData(DataBandShape band, FieldGroup shapeField, StringMap fieldMap, DataSourceHandle origin) {
		SearchState search = null;
		ObjectList list;

		if (origin instanceof DataBandShape) {
			search = new SearchState();
			shapeField.search = search;
			search.title = origin.getDescription();
			search.prefix = origin.getKey();
			search.count = origin.getIndex();

			list = band.getUmdFieldList();
			search.dirty = band.isCheckInMaster();
			// The list is read as pairs, value first and then label. If the list has an odd
			// length, the last entry is ignored.
			for (int i = 0; i < list.length() / 2; i++) {
				search.values.append(list.valueAt(i * 2));
				search.labels.append(list.valueAt(i * 2 + 1));
			}

		} else if (origin instanceof Chunk) {
			search = new SearchState();
			shapeField.search = search;
			search.title = ((Chunk) origin).getDescription();
			search.prefix = ((Chunk) origin).getKey();
			search.count = ((Chunk) origin).getIndex();

			list = band.getUmdFieldList();
			search.dirty = band.isCheckInMaster();
			for (int i = 0; i < list.length() / 2; i++) {
				search.values.append(list.valueAt(i * 2));
				search.labels.append(list.valueAt(i * 2 + 1));
			}
		}
	}

	public static FieldGroup appendEntry(String name, StringMap mainMap) {

		ObjectList fieldList;

		if (!mainMap.containsKey(name)) {
			fieldList = new ObjectList(FieldGroup.class);
			mainMap.put(name, fieldList);
		} else {
			fieldList = (ObjectList) mainMap.get(name);
		}

		FieldGroup entry = null;
		int offset = 0;
		if (fieldList.size() > 0) {
			entry = (FieldGroup) fieldList.get(fieldList.size() - 1);
			// The next group starts right after the last one. Example: last start 1 with 4
			// field names gives offset 5, so the new group starts at 6. The first group for a name
			// always starts at 1.
			offset = entry.start + entry.fieldNames.length();
		}

		entry = new FieldGroup();
		entry.start = offset + 1;
		fieldList.add(entry);
		return entry;
	}

	private void copyRange(BaseBand band, DataSourceHandle origin, ObjectList fieldList, FieldGroup shapeField) {
		FieldGroup entry = null;

		int offset = 0;

		int bandIndex = origin.getIndex();
		// Find the group whose index range contains the origin's index.
		for (int j = 0; j < fieldList.size(); j++) {
			entry = (FieldGroup) fieldList.get(j);
			int start = entry.start;
			int length = entry.fieldNames.length();
			// The upper bound is inclusive, so an index one past the group's last value still
			// matches. Example: start 5 with 3 fields matches indexes 5 through 8.
			if (start <= bandIndex && bandIndex <= (start + length)) {
				break;
			} else {
				entry = null;
			}
		}
		if (entry != null) {
			offset = bandIndex - entry.start;
			if (((ShapeComponent) origin).getTypeCode() != band.getTypeCode()) {
				// When the origin and the band are of different kinds, one more leading value is
				// taken. Example: startIndex 5 and index 7 give offset 2, so values 0 and 1 are
				// copied; with mixed kinds the offset is 3 and value 2 is copied as well.
				++offset;
			}
			// The copy walks the values, labels, counts and keys lists with the same k. All four
			// lists of the matched group must therefore hold at least offset entries.
			for (int k = 0; k < offset; k++) {
				shapeField.fieldNames.append(entry.fieldNames.valueAt(k));
				shapeField.sortNames.append(entry.sortNames.valueAt(k));
				shapeField.sortOrders.append(entry.sortOrders.valueAt(k));
				shapeField.sortModes.append(entry.sortModes.valueAt(k));
			}
		}
	}


  @Override
  public void layoutBands(ShapeContext context, StringMap groupMap) {
    String prevName = "";
    int rowIndex = 0;
    GroupingFieldShape prevSort = null;
    FieldGroup fieldGroup = null;
    DataSourceHandle srcHandle = context != null ? context.resolveDataSource() : null;
    if (srcHandle != null) {
      // A source handle with an empty key, an empty description or index 0 counts as no source at
      // all, so every later branch that tests srcHandle for null skips it.
      if (srcHandle.getKey().length() == 0 || srcHandle.getDescription().length() == 0 || srcHandle.getIndex() == 0) {
        srcHandle = null;
      }
    }
    // First pass: walk the flow bands in insertion order and give each data band (4) and grouping
    // band (75) its group level. Consecutive grouping bands under the same parent share one
    // FieldGroup, tracked by rowIndex and prevSort.
    for (int idx = 0; idx < flowNodes.size(); idx++) {
      BaseBand band = (BaseBand) flowNodes.get(idx);
      int type = band.getTypeCode();
      switch (type) {
        // band type code 4: data band
        case 4: {
          ObjectList items = ((DataBandShape)band).getUmdFieldList();
          BaseBand target = findInShapes(((DataBandShape)band).getFormula());
          boolean isDescendant = false;
          DataSourceHandle handle2 = null;

          if (target == null && context != null) {
            handle2 = context.resolveDataSource();
            if (handle2 != null) {
              if (OZ.isNullOrEmptyText(handle2.getKey()) || OZ.isNullOrEmptyText(handle2.getDescription())) {
                handle2 = null;
              }
            }
            if (handle2 != null) {
              // When the kind codes differ, the handle is used as target only if description and
              // key match, or if this layout is active and the band has items. isDescendant then
              // sends the band down the copyRange path below. When the kind codes match, only a
              // title equal to the formula selects it.
              if (((ShapeComponent)handle2).getTypeCode() != band.getTypeCode()) {
                if (handle2.getDescription().equals(((DataBandShape)band).getDescription()) &&
                    handle2.getKey().equals(((DataBandShape)band).getKey())) {
                  target = (handle2 instanceof DataBandShape) ? (BaseBand)handle2 : null;
                  isDescendant = true;
                } else if (active && items != null && items.count() > 0) {
                  target = (handle2 instanceof DataBandShape) ? (BaseBand)handle2 : null;
                  isDescendant = true;
                }
              } else {
                if (handle2.getTitle().equals(((DataBandShape)band).getFormula())) {
                  target = (handle2 instanceof DataBandShape) ? (BaseBand)handle2 : null;
                }
              }
            }
          }

          // This data band follows a chain of grouping bands with its own title, so it joins the
          // last FieldGroup of that chain instead of appending a new one. The continue skips the
          // rowIndex reset at the bottom of the loop.
          if (rowIndex > 0 && prevSort != null && prevName.equals(band.getName())) {
            if (groupMap.containsKey(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey())) {
              ObjectList groups = (ObjectList)groupMap.get(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey());
              if (groups.size() > 0) {
                fieldGroup = (FieldGroup)groups.get(groups.size() - 1);
                ((DataBandShape)band).setGroupLevel(fieldGroup.start + fieldGroup.fieldNames.size());
                prevSort.addSubData(band.getName());
                ((DataBandShape)band).setMasterFieldName(prevSort.getName());
                rowIndex = 0;

                if (items != null && items.count() > 0 && target != null) {
                  copyFrameData((DataBandShape)band, fieldGroup, groupMap, (DataBandShape)target);
                }

                continue;
              }
            }
          }

          if (target != null) {
            if (items != null && items.count() > 0) {
              // Groups are keyed by description + "/" + key. Every band with the same pair shares
              // one ObjectList of FieldGroups in groupMap.
              fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
              ((DataBandShape)band).setGroupLevel(fieldGroup.start + fieldGroup.fieldNames.size());
              copyFrameData((DataBandShape)band, fieldGroup, groupMap, (DataBandShape)target);
            } else if (isDescendant && srcHandle != null) {
              fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
              // appendEntry is followed by a containsKey check before the list is read from
              // groupMap.
              if (groupMap.containsKey(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey())) {
                copyRange(band, srcHandle, (ObjectList)groupMap.get(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey()), fieldGroup);
              }
              ((DataBandShape)band).setGroupLevel(fieldGroup.start + fieldGroup.fieldNames.size());
            } else if (((DataBandShape)target).getIndex() > 0) {
              fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
              ((DataBandShape)band).setGroupLevel(fieldGroup.start + fieldGroup.fieldNames.size());
            }
          } else if (handle2 != null && handle2 instanceof Chunk) {
            if (items != null && items.count() > 0) {
              fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
              ((DataBandShape)band).setGroupLevel(fieldGroup.start + fieldGroup.fieldNames.size());
              copyFrameData((DataBandShape)band, fieldGroup, groupMap, handle2);
            } else if (isDescendant && srcHandle != null) {
              fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
              copyRange(band, srcHandle, (ObjectList)groupMap.get(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey()), fieldGroup);
              ((DataBandShape)band).setGroupLevel(fieldGroup.start + fieldGroup.fieldNames.size());
            } else if (handle2.getIndex() > 0) {
              fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
              ((DataBandShape)band).setGroupLevel(fieldGroup.start + fieldGroup.fieldNames.size());
            }
          } else if (srcHandle != null) {
            if (((DataBandShape)band).getDescription().equals(srcHandle.getDescription())) {
              if (((ShapeComponent)srcHandle).getTypeCode() == band.getTypeCode() && ((DataBandShape)band).getKey().equals(srcHandle.getKey())) {
                ((DataBandShape)band).setGroupLevel(srcHandle.getIndex());
              } else {
                // Otherwise climb the parent paths of this band's key. The first ancestor equal to
                // the source's "description/key" gets a new group. The loop stops when parentPath
                // returns an empty string.
                String candidate = PathUtil.parentPath(((DataBandShape)band).getDescription(), ((DataBandShape)band).getKey());
                while (candidate.length() > 0) {
                  if (candidate.equals(srcHandle.getDescription() + "/" + srcHandle.getKey())) {
                    fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
                    ((DataBandShape)band).setGroupLevel(fieldGroup.start + fieldGroup.fieldNames.size());
                    break;
                  }
                  candidate = PathUtil.parentPath(((DataBandShape)band).getDescription(), candidate);
                }
                // No ancestor matched. Fall back to looking up the formula in the source
                // component's own layout.
                if (fieldGroup == null) {
                  String formula = ((DataBandShape)band).getFormula();
                  BaseBand other = ((ShapeComponent)srcHandle).findLayoutOwner().findInShapes(formula);
                  if (other != null) {
                    fieldGroup = appendEntry(((DataBandShape)band).getDescription() + "/" + ((DataBandShape)band).getKey(), groupMap);
                    ((DataBandShape)band).setGroupLevel(fieldGroup.start + fieldGroup.fieldNames.size());
                    copyFrameData((DataBandShape)band, fieldGroup, groupMap, (DataBandShape)other);
                  }
                }
              }
            }
          }
        }
        break;

        // band type code 75: grouping band
        case 75: {
          GroupingFieldShape shape = (GroupingFieldShape)band;
          String parentName = band.getParentName();
          BaseBand found = findInShapes(parentName);
          if (found != null) {
            DataBandShape dataBand = (DataBandShape)found;
            String name = dataBand.getDescription();
            String key = dataBand.getKey();
            // A parent data band with an empty description or key cannot form a group key. The
            // grouping band gets row index 0 and the chain is broken.
            if (name.length() == 0 || key.length() == 0) {
              shape.setGroupLevel(0);
              rowIndex = 0;
              continue;
            }

            shape.setOdiName(dataBand.getDescription());
            shape.setDataSourceName(dataBand.getKey());
            shape.setOdiName(dataBand.getDescription());

            // Moving to a different parent starts a new chain, so the next group opens at rowIndex
            // 0.
            if (!prevName.equals(parentName)) {
              rowIndex = 0;
              prevName = parentName;
            }

            BaseBand other = findByName(parentName);
            if (other != null) {
              other.setParent(shape.getName());
            }

            // Only the first grouping band of a chain re-parents the parent's back and front head
            // bands and takes over its fixed title and master flags.
            if (rowIndex == 0) {
              BaseBand headA = findInBack(dataBand.getName());
              BaseBand headB = findInFront(dataBand.getName());
              if (headA != null) {
                headA.setParent(shape.getName());
              }
              if (headB != null) {
                headB.setParent(shape.getName());
              }
              shape.setFixedTitle(dataBand.isFixedTitle());
              shape.setFixedMasterFlag(dataBand.isFixedMaster());
              dataBand.setFixedMasterFlag(dataBand.isFixedGroupHeader());
            } else {
              shape.setFixedMasterFlag(shape.isFixedMasterView());
            }

            ObjectList groupItems = null;
            if (!groupMap.containsKey(name + "/" + key)) {
              groupItems = new ObjectList(FieldGroup.class);
              groupMap.put(name + "/" + key, groupItems);
            } else {
              groupItems = (ObjectList)groupMap.get(name + "/" + key);
            }

            fieldGroup = null;

            if (rowIndex == 0) {
              // A new group starts one past the end of the previous group in the same list. For
              // example, previous start 3 with 2 fields gives offset 5, so the new
              // start is 6. The first group in a list starts at 1.
              int offset = 0;
              if (groupItems.size() > 0) {
                FieldGroup prevGroup = (FieldGroup)groupItems.get(groupItems.size() - 1);
                offset = prevGroup.start + prevGroup.fieldNames.size();
              }
              fieldGroup = new FieldGroup();
              fieldGroup.start = offset + 1;
              groupItems.add(fieldGroup);

              // Only a group whose description and key equal the source handle's copies that
              // source's range.
              if (srcHandle != null) {
                if (name.equals(srcHandle.getDescription()) && key.equals(srcHandle.getKey())) {
                  copyRange(band, srcHandle, groupItems, fieldGroup);
                }
              }
            } else if (prevSort != null && groupItems.size() > 0) {
              fieldGroup = (FieldGroup)groupItems.get(groupItems.size() - 1);
            }

            if (fieldGroup != null) {
              shape.setGroupLevel(fieldGroup.start + fieldGroup.fieldNames.size());
              ObjectList rowList = shape.getFieldList();
              if (rowList != null && rowList.count() > 0) {
                ObjectList sortList = shape.getSortOptions();
                ObjectList limitList = shape.getSortStates();

                // Only entry 0 of each list is used. A missing sort option defaults to
                // "Ascending", and a missing state defaults to "None".
                if (rowList.count() > 0) {
                  fieldGroup.fieldNames.append(rowList.getValue(0));
                  fieldGroup.sortNames.append(rowList.getValue(0));
                  if (sortList != null && 0 < sortList.count()) {
                    fieldGroup.sortOrders.append(sortList.getValue(0));
                  } else {
                    fieldGroup.sortOrders.append("Ascending");
                  }
                  if (limitList != null && 0 < limitList.count()) {
                    fieldGroup.sortModes.append(limitList.getValue(0));
                  } else {
                    fieldGroup.sortModes.append("None");
                  }
                }
              } else {
                // With no field list, the group field comes from the first cell of type 44 or 45
                // in mode 2 with a non-empty field name. If there is none, empty strings are
                // stored with the same defaults.
                ObjectList cellList = shape.getChildren();
                int cellCount = cellList.size();
                boolean found2 = false;
                for (int j = 0; j < cellCount; j++) {
                  ShapeComponent child = (ShapeComponent)cellList.get(j);
                  int childType = child.getTypeCode();
                  if ((childType == 44) || (childType == 45)) {
                    if (((CellShape)child).getMode() == 2) {
                      String fieldName = ((CellShape)child).getFieldName();
                      if (fieldName.length() > 0) {
                        fieldGroup.fieldNames.append(fieldName);
                        fieldGroup.sortNames.append(fieldName);
                        fieldGroup.sortOrders.append("Ascending");
                        fieldGroup.sortModes.append("None");
                        found2 = true;
                        break;
                      }
                    }
                  }
                }
                if (!found2) {
                  fieldGroup.fieldNames.append("");
                  fieldGroup.sortNames.append("");
                  fieldGroup.sortOrders.append("Ascending");
                  fieldGroup.sortModes.append("None");
                }
              }

              // The first band of a chain takes the data band's formula as its sort field. Later
              // bands chain onto the previous grouping band's title.
              if (rowIndex == 0) {
                String sortName = dataBand.getFormula();
                shape.setMasterFieldName(sortName);
                // The replacement goes into this layout's bodyNodes when the formula names this
                // layout or names no shape here. Otherwise it goes into the found band's sub-data
                // list.
                boolean useThisSort = sortName.compareTo(getName()) == 0;
                if (!useThisSort) {
                  found = findInShapes(sortName);
                  if (found == null) {
                    useThisSort = true;
                  }
                }
                if (useThisSort) {
                  if (bodyNodes == null) {
                    bodyNodes = new ObjectList(String.class);
                  }
                  for (int j = 0; j < bodyNodes.count(); j++) {
                    if (((String)bodyNodes.getValue(j)).equals(parentName)) {
                      bodyNodes.removeAt(j);
                      bodyNodes.insertAt(j, shape.getName());
                    }
                  }
                } else {
                  if (found != null) {
                    ObjectList list = ((DataBandShape)found).getSubDataList();
                    if (list != null) {
                      for (int j = 0; j < list.count(); j++) {
                        if (((String)list.getValue(j)).equals(parentName)) {
                          list.removeAt(j);
                          list.insertAt(j, shape.getName());
                        }
                      }
                    }
                  }
                }
              } else {
                prevSort.addSubData(shape.getName());
                shape.setMasterFieldName(prevSort.getName());
              }

              // Advance the chain and skip the reset below, so the next grouping band on the same
              // parent continues this group.
              rowIndex++;
              prevSort = shape;
              continue;
            }
          } else {
            shape.setGroupLevel(0);
          }
        }
        break;
      }

      // Any band that did not continue breaks a grouping chain.
      rowIndex = 0;
    }
    // The run goes over the bands the layout names (a group stands in for the data band it
    // groups); nested bands run inside their masters.
    if (bodyNodes != null) {
      pointParts = new ObjectList(BaseBand.class);
      collectNamedShapes(bodyNodes, pointParts);
    }
    // Second pass: recurse into every band with this layout as context and the same groupMap, so
    // groups registered above are visible to the children. The order of the lists decides the
    // order in which groups are appended.
    for (int idx = 0; idx < flowNodes.size(); idx++) {
      ((BaseBand)flowNodes.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < backShapes.size(); idx++) {
      ((BaseBand)backShapes.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < frontShapes.size(); idx++) {
      ((BaseBand)frontShapes.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < allShapes.size(); idx++) {
      ((BaseBand)allShapes.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < detailBands.size(); idx++) {
      ((BaseBand)detailBands.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < columnFooterBands.size(); idx++) {
      ((BaseBand)columnFooterBands.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < overlayParts.size(); idx++) {
      ((BaseBand)overlayParts.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < arrowParts.size(); idx++) {
      ((BaseBand)arrowParts.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < decorParts.size(); idx++) {
      ((BaseBand)decorParts.get(idx)).layoutBands(this, groupMap);
    }
    // Single-slot bands recurse after the listed ones.
    if (parent != null) {
      parent.layoutBands(this, groupMap);
    }

    if (nextShape != null) {
      nextShape.layoutBands(this, groupMap);
    }
    if (footerBand != null) {
      footerBand.layoutBands(this, groupMap);
    }
    if (headShape != null) {
      headShape.layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < crossTabBands.size(); idx++) {
      ((BaseBand)crossTabBands.get(idx)).layoutBands(this, groupMap);
    }
    for (int idx = 0; idx < bodyBindings.size(); idx++) {
      ((BaseBand)bodyBindings.get(idx)).layoutBands(this, groupMap);
    }
  }


  /**
   * bodyNodes is always replaced by a new list. An empty value leaves it empty rather than null.
   * The flag chooses encode or decode with the fixed key.
   */
  public void loadLookupValues(String value, boolean encrypted) {
    bodyNodes = new ObjectList(String.class);
    if (value.length() < 1)
      return;

    if (encrypted) {
      bodyNodes.addAll(StringSplitter.split("#%$oz*&^", value));
    } else {
      bodyNodes.addAll(StringSplitter.split("#%$oz*&^", value));
    }
  }


  public ObjectList getLookupValues() {
    return bodyNodes;
  }


  public void setGroupField(String groupField) {
    this.subdataList = groupField;
  }


  public String getGroupField() {
    return subdataList;
  }

  /** Index of the layout this one is nested in, -1 for a top-level layout. */
  public int getParentIndex() {
    return super.parent instanceof ShapeLayout ? ((ShapeLayout) super.parent).index : -1;
  }


  public void setItemIndex(int itemIndex) {
    depth = itemIndex;
  }


  /**
   * The codes are those stored by setItemIndex. Any code not listed, including 0 and 4, gives
   * "Normal".
   */
  public String getImageMode() {
    switch (depth) {
      case 1:
        return "Center";
      case 2:
        return "Fit";
      case 3:
        return "Tile";
      case 5:
        return "FitByWidth";
      case 6:
        return "FitByHeight";
      case 7:
        return "Isotropic";
      case 8:
        return "TopCenter";
      case 9:
        return "TopRight";
      case 10:
        return "MiddleLeft";
      case 11:
        return "MiddleRight";
      case 12:
        return "BottomLeft";
      case 13:
        return "BottomCenter";
      case 14:
        return "BottomRight";
      case 15:
        return "FitByWidth_Center";
      case 16:
        return "FitByHeight_Center";
      case 17:
        return "Isotropic_Center";
    }
    return "Normal";
  }


  public void setExpanded(boolean expanded) {
    keepTogether = expanded;
  }


  public void setComplete(boolean value) {
    visible2 = value;
  }


  public boolean getVisible() {
    return visible2;
  }


  /**
   * Each property writes into props under a fixed numeric key, and with returns the updated map
   * that is stored back. The getter has to read the same key as its setter.
   */
  public void setBorderTop(Spacing value) {
    this.props = this.props.with(1179650, value);
  }


  public Spacing getBorderTop() {
    return (Spacing) this.props.get(1179650);
  }


  public void setBorderBottom(Spacing value) {
    this.props = this.props.with(1179649, value);
  }


  public Spacing getBorderBottom() {
    return (Spacing) this.props.get(1179649);
  }


  public void setBorderLeft(Spacing value) {
    this.props = this.props.with(1179652, value);
  }


  public Spacing getBorderLeft() {
    return (Spacing) this.props.get(1179652);
  }


  public void setBorderRight(Spacing value) {
    this.props = this.props.with(1179651, value);
  }


  public Spacing getBorderRight() {
    return (Spacing) this.props.get(1179651);
  }


  public void setHeaderStyle(NumberSeriesList value) {
    this.props = this.props.with(1179666, value);
  }


  public NumberSeriesList getHeaderStyle() {
    return (NumberSeriesList) this.props.get(1179666);
  }


  public void setFooterStyle(NumberSeriesList value) {
    this.props = this.props.with(1179665, value);
  }


  public NumberSeriesList getFooterStyle() {
    return (NumberSeriesList) this.props.get(1179665);
  }


  public void setDetailStyle(NumberSeriesList value) {
    this.props = this.props.with(1179668, value);
  }


  public NumberSeriesList getDetailStyle() {
    return (NumberSeriesList) this.props.get(1179668);
  }


  /**
   * This setter writes the key that getSummaryStyle reads.
   */
  public void setRightPadding(NumberSeriesList value) {
    this.props = this.props.with(1179667, value);
  }


  public NumberSeriesList getSummaryStyle() {
    return (NumberSeriesList) this.props.get(1179667);
  }


  public void setWidth(double value) {
    this.props = this.props.with(1179670, value);
  }


  public double getWidth() {
    return this.props.getDouble(1179670);
  }


  public void setHeight(double value) {
    this.props = this.props.with(1179669, value);
  }


  public double getHeight() {
    return this.props.getDouble(1179669);
  }


  public void setX(double value) {
    this.props = this.props.with(1179672, value);
  }


  public double getXPosition() {
    return this.props.getDouble(1179672);
  }


  public void setY(double value) {
    this.props = this.props.with(1179671, value);
  }


  public double getYPosition() {
    return this.props.getDouble(1179671);
  }


  public Range getImage() {
    return (Range) this.props.get(2230018);
  }


  public void setImage(Range value) {
    this.props = this.props.with(2230018, value);
  }


  public Range getChart() {
    return (Range) this.props.get(2230019);
  }


  /**
   * This setter writes the key that getChart reads.
   */
  public void setBackground(Range value) {
    this.props = this.props.with(2230019, value);
  }


  public Range getBarcode() {
    return (Range) this.props.get(2230020);
  }


  public void setBarcode(Range value) {
    this.props = this.props.with(2230020, value);
  }


  public Range getMap() {
    return (Range) this.props.get(2230021);
  }


  /**
   * This setter writes the key that getMap reads.
   */
  public void setHighlight(Range value) {
    this.props = this.props.with(2230021, value);
  }


  public void setEnabled(boolean enabled) {
    autoSize = enabled;
  }


  public boolean getLocked() {
    return autoSize;
  }


  /**
   * Registers a binding under the cell's subtitle. When the value text equals the title of a cell
   * in the owner layout, the first such cell's subtitle replaces it. A later cell with the same
   * subtitle overwrites the earlier entry.
   */
  public void registerStyle(CellShape cellShape) {
    ShapeCursor binding = new ShapeCursor();
    binding.name = cellShape.getSubtitle();
    binding.text = cellShape.getText();

    if (cellShape.getOwnerLayout() != null) {
      ObjectList cells = cellShape.getOwnerLayout().getCellList();
      for (int i = 0; i < cells.size(); i++) {
        ShapeComponent cell = (ShapeComponent)cells.get(i);
        if (binding.text.equals(cell.getName())) {
          binding.text = cell.getSubtitle();
          break;
        }
      }
    }
    nameTable.put(binding.name, binding);
  }


  @Override
  public void addBand(ShapeComponent component) {
    // The base class registers the band first, and then it is sorted into a slot by type code.
    super.addBand(component);
    BaseBand band = (BaseBand)component;
    int type = band.getTypeCode();
    switch (type) {
      // Single-slot types (1, 2, 6, 9) keep only the last band added.
      case 1:
        parent = band;
        break;
      case 2:
        footerBand = band;
        break;
      // Types 4, 10, 11, 75, 77 and 78 all share flowNodes in insertion order, and layoutBands
      // walks them in that order.
      case 4:
        flowNodes.add(band);
        break;
      case 5:
        backShapes.add(band);
        break;
      case 6:
        headShape = band;
        break;
      case 7:
        frontShapes.add(band);
        break;
      case 8:
        detailBands.add(band);
        break;
      case 9:
        nextShape = band;
        break;
      case 10:
        flowNodes.add(band);
        break;
      case 11:
        flowNodes.add(band);
        break;
      case 19:
        columnFooterBands.add(band);
        break;
      case 20:
        overlayParts.add(band);
        break;
      case 21:
        decorParts.add(band);
        break;
      case 75:
        flowNodes.add(band);
        break;
      case 76:
        allShapes.add(band);
        break;
      case 77:
        flowNodes.add(band);
        break;
      case 78:
        flowNodes.add(band);
        break;
      case 101:
        crossTabBands.add(band);
        break;
      case 103:
        bodyBindings.add(band);
        break;
      default:
        // An unknown type is only logged. It has already been added by the base class but joins no
        // list here.
        OZ.SEND_DEBUG("OZCReport: addBand:  Unknown band type: " + band.getTypeCode());
    }
  }


	/**
	 * Returns the first entry in backShapes whose parent name matches, or null if there is none; a
	 * shape with a null parent name throws.
	 */
	private BaseBand findInBack(String name) {
		for (int i = 0; i < backShapes.size(); i++) {
			BaseBand shape = (BaseBand) backShapes.get(i);
			if (shape.getParentName().equals(name))
				return shape;
		}
		return null;
	}


	private BaseBand findByName(String name) {
		// Unlike findInAll, this scans from the end, so when names are duplicated the last
		// matching shape is returned.
		for (int i = allShapes.size() - 1; i >= 0; i--) {
			BaseBand shape = (BaseBand) allShapes.get(i);
			if (shape.getParentName().equals(name))
				return shape;
		}
		return null;
	}


	public BaseBand findInAll(String name) {
		for (int i = 0; i < allShapes.size(); i++) {
			BaseBand shape = (BaseBand) allShapes.get(i);
			if (shape.getParentName().equals(name))
				return shape;
		}
		return null;
	}


	private BaseBand findInFront(String name) {
		for (int i = 0; i < frontShapes.size(); i++) {
			BaseBand shape = (BaseBand) frontShapes.get(i);
			if (shape.getParentName().equals(name))
				return shape;
		}
		return null;
	}


	/**
	 * Adds every column footer band whose key equals one of the names, so one name can add several
	 * bands and a repeated name adds them again; a null name list adds nothing.
	 */
	private void collectFirstGroup(ObjectList srcNames, ObjectList target) {
		if (srcNames == null)
			return;
		int size = srcNames.length();
		for (int i = 0; i < size; i++) {
			String name = (String) srcNames.item(i);
			for (int j = 0; j < columnFooterBands.size(); j++) {
				BaseBand shape = (BaseBand) columnFooterBands.get(j);
				if (shape.getName().equals(name))
					target.add(shape);
			}
		}
	}


	private void collectSecondGroup(ObjectList srcNames, ObjectList target) {
		if (srcNames == null)
			return;
		int size = srcNames.length();
		for (int i = 0; i < size; i++) {
			String name = (String) srcNames.item(i);
			for (int j = 0; j < overlayParts.size(); j++) {
				BaseBand shape = (BaseBand) overlayParts.get(j);
				if (shape.getName().equals(name))
					target.add(shape);
			}
		}
	}


	public void collectThirdGroup(ObjectList srcNames, ObjectList target) {
		if (srcNames == null)
			return;
		for (int i = 0; i < srcNames.length(); i++) {
			String name = (String) srcNames.item(i);
			for (int j = 0; j < decorParts.size(); j++) {
				BaseBand shape = (BaseBand) decorParts.get(j);
				if (shape.getName().equals(name))
					target.add(shape);
			}
		}
	}


	/**
	 * An empty name returns null at once; a null name throws on length().
	 */
	public BaseBand lookupShape(String name) {
		BaseBand shape;
		String name2 = name;
		if (name2.length() == 0)
			return null;
		for (int i = 0; i < allShapes.size(); i++) {
			shape = (BaseBand) allShapes.get(i);
			if (shape.getName().equals(name2))
				return shape;
		}
		return null;
	}


	/** Any band of this layout by name, or null. */
	public BaseBand findBand(String name) {
		return (BaseBand) findChild(name);
	}


	public BaseBand findInShapes(String name) {
		if (name.length() == 0)
			return null;
		for (int i = 0; i < bands.size(); i++) {
			BaseBand shape = (BaseBand) bands.get(i);
			if (shape.getName().equals(name))
				return shape;
		}
		return null;
	}


	/**
	 * Unlike the group collectors, this adds only the first band that matches each name.
	 */
	public void collectNamedShapes(ObjectList srcNames, ObjectList target) {
		int i;
		if (srcNames == null)
			return;
		int i2 = srcNames.length();
		for (i = 0; i < i2; i++) {
			String name = (String) srcNames.item(i);
			for (int j = 0; j < bands.size(); j++) {
				ShapeComponent shape = (BaseBand) bands.get(j);
				if (shape.getName().equals(name)) {
					target.add(shape);
					break;
				}
			}
		}
	}


	/**
	 * Runs the sequence with a buffering handler and returns the frames it collected; page
	 * numbering starts at 1.
	 */
	public ObjectList buildFrames(boolean restart, BaseCanvas canvas, SystemDataSetCursor dataset, boolean useListener) {
		BufferingHandler buffer = new BufferingHandler();
		beginSequence(restart, canvas, dataset, 1, useListener, true, buffer);
		return buffer.getBuffer();
	}


	public void beginSequence(boolean restart, BaseCanvas canvas, SystemDataSetCursor dataset, int index,
			boolean childMode, boolean directDraw, ResultHandler handler) {
		this.childMode = childMode;
		this.directDraw = directDraw;
		document.setState(canvas);
		runSequence(restart, dataset, index, 0, 1, handler, "", "");
	}


	public boolean runSequence(boolean restart, SystemDataSetCursor dataset, int index, int columnIndex,
			int pageCount, ResultHandler handler, String prefix, String suffix) {
		return startSequence(restart, dataset, index, columnIndex, pageCount, handler, prefix, suffix, false, null);
	}


	public boolean runSequenceFrom(boolean restart, SystemDataSetCursor dataset, int index, int columnIndex,
			int pageCount, ResultHandler handler, String prefix, String suffix, ShapeLayout snapshot) {
		return startSequence(restart, dataset, index, columnIndex, pageCount, handler, prefix, suffix, false,
				snapshot);
	}


	public boolean runSequenceLooped(boolean restart, SystemDataSetCursor dataset, int index, int columnIndex,
			int pageCount, ResultHandler handler, String prefix, String suffix, boolean useListener) {
		return startSequence(restart, dataset, index, columnIndex, pageCount, handler, prefix, suffix, useListener,
				null);
	}


	/**
	 * Resets the per-run state and opens a fresh current page before any layout; index becomes the
	 * first page number, and pageCount becomes the number of columns per page.
	 */
	protected boolean startSequence(boolean restart, SystemDataSetCursor dataset, int index, int columnIndex,
			int pageCount, ResultHandler handler, String headerFlag, String treeFlag, boolean useListener,
			ShapeLayout snapshot) {
		this.listener = handler;
		this.container = dataset;
		this.visible3 = true;
		this.fresh = true;
		this.keepTogether2 = false;
		this.hyphenated = false;
		this.current = new ReportPage(this.document, this.document, this.owner, restart);
		this.pages = new ObjectList(ReportPage.class);
		this.index = index;
		this.columnIndex2 = columnIndex;
		this.pageIndex = pageCount;
		// Page variable 3 is set only when no listener loop is used; the looped caller is expected
		// to maintain it.
		if (!useListener)
			this.container.setValue(OZ.toStringOf(Integer.valueOf(index)), 3);
		this.cursor = new ExtentTracker();
		this.bounds = new ExtentTracker();
		try {
			// keeps the IOException handler valid for the compiler
			if (false)
				throw (IOException) null;
			return runWith(headerFlag, treeFlag, restart, snapshot);
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}


	/**
	 * Continues layout after an existing page, so numbering resumes at that page's index plus one
	 * with a single column.
	 */
	protected void restartFrom(ReportPage page, BaseCanvas canvas, ResultHandler handler) {
		this.document.setState(canvas);
		this.listener = handler;
		this.visible3 = true;
		this.fresh = true;
		this.keepTogether2 = false;
		this.hyphenated = false;
		this.current = page;
		this.pages = new ObjectList(ReportPage.class);
		this.index = page.getPageNumber() + 1;
		this.container.setValue(OZ.toStringOf(Integer.valueOf(this.index)), 3);
		this.columnIndex2 = 0;
		this.pageIndex = 1;
		this.cursor = new ExtentTracker();
		this.bounds = new ExtentTracker();
		this.footerBand = null;
		try {
			// keeps the IOException handler valid for the compiler
			if (false)
				throw (IOException) null;
			runOnce("", "", false);
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}


	public double getMaxPosition() {
		if (this.childMode)
			return -1.0D;
		return this.cursor.getMaxStart();
	}


	public boolean isBeyondMaxPosition(double maxUsedX) {
		if (this.childMode)
			return false;
		// Same 1.0E-4 tolerance as breakPage: true only when the room left on the page is clearly
		// below the value; in child mode this is always false.
		if (this.cursor.getExtent() + 1.0E-4D >= maxUsedX)
			return false;
		return true;
	}


	public boolean isBeyondMaxOffset(double pos) {
		if (this.childMode)
			return false;
		if (this.cursor.getSpan() + 1.0E-4D >= pos)
			return false;
		return true;
	}


	public String getIndexText() {
		return OZ.toStringOf(Integer.valueOf(this.index));
	}


	private boolean resetColumns() {
		return rewindColumns(true);
	}


	/**
	 * Steps the page number back to the first column of the current page and reselects that
	 * column's page; in child mode nothing changes.
	 */
	public boolean rewindColumns(boolean setVariable) {
		if (this.childMode)
			return true;
		this.index -= this.columnIndex2;
		this.columnIndex2 = 0;
		this.current = (ReportPage) this.pages.get(this.columnIndex2);
		if (setVariable)
			this.container.setValue(getIndexText(), 3);
		return true;
	}


	public boolean nextColumn() {
		return advanceColumn(0.0D);
	}


	/**
	 * With columns left on the page, this moves to the next column page; otherwise the pending
	 * footer band is placed and a new page is started. When focused, the current column page is
	 * discarded rather than advanced.
	 */
	private boolean advanceColumn(double xPos) {
		if (this.childMode)
			return true;
		this.columnIndex2++;
		if (this.columnIndex2 < this.pageIndex) {
			if (this.focused)
				this.columnIndex2--;
			this.current = (ReportPage) this.pages.get(this.columnIndex2);
			this.cursor.setCursor(xPos);
			this.index++;
			this.container.setValue(getIndexText(), 3);
		} else {
			if (this.focused) {
				for (int i = 0; i < this.pages.size(); i++) {
					if (this.pages.get(i) == this.current) {
						this.pages.removeAt(i);
						break;
					}
				}
				this.pageIndex--;
				this.index--;
			}
			// The vertical position is kept across the new page, so the flow continues at the same
			// height in the next column.
			double x = this.cursor.getStart();
			if ((!(this instanceof LinkShape)
					|| (((LinkShape) this).getBindType()) != 7)
					&& (!this.active || this.dirtyFlag)
					&& this.nextShape != null) {
				BaseBand shape = this.nextShape.cloneBand();
				shape.prepare();
				if (shape.isVisible()) {
					layoutSection(shape, null, 0);
					if (shape.isPrintable())
						if (this.childMode) {
							this.cursor.setStart(this.cursor.getStart() + this.nextShape.getHeight());
							layoutFloating(shape, this.cursor.getExtent() - this.nextShape.getHeight(), null,
									0, null, null);
						} else {
							layoutFloating(shape, getContentHeight() - this.nextShape.getHeight(), null, 0,
									null, null);
						}
				}
			}
			this.current = new ReportPage(this.document, this.document, this.owner, this.flipped2);
			this.index++;
			this.container.setValue(getIndexText(), 3);
			redrawCurrent();
			this.cursor.setStart(x);
			this.cursor.setCursor(xPos);
			this.pageIndex++;
		}
		this.active2 = true;
		return true;
	}


	private boolean runOnce(String headerFlag, String treeFlag, boolean restart) {
		return runWith(headerFlag, treeFlag, restart, null);
	}


	/**
	 * If preparation fails, the listener's finish is called only in direct-draw mode while not
	 * active; false is returned either way.
	 */
	private boolean runWith(String headerFlag, String treeFlag, boolean restart, ShapeLayout snapshot) {
		this.flipped2 = restart;
		prepareRun();
		if (!isPrepared()) {
			if (this.directDraw)
				if (!this.active)
					this.listener.finish();
			return false;
		}
		// The counters are copied from the snapshot after its state has been reset, so the run
		// continues that layout's numbering.
		if (snapshot != null) {
			snapshot.resetState();
			this.index = snapshot.index;
			this.columnIndex2 = snapshot.columnIndex2;
			this.pageIndex = snapshot.pageIndex;
		}
		int pass = 0;
		double xPos = 0.0D;
		if (this.detailBands.size() > 0)
			this.enabled = ((BaseBand) this.detailBands.get(0)).isRepeating();
		startFrame(true);
		boolean ok = matchNames(headerFlag, treeFlag);
		if (this.detailBands.size() > 0)
			for (int i = this.detailBands.size() - 1; i > -1; i--) {
				if (i == 0 && this.nextShape != null && this.nextShape.isPageEndStop())
					this.cursor.setLimit(this.cursor.getLimit() + this.nextShape.getHeight());
				BaseBand shape = ((BaseBand) this.detailBands.get(i)).cloneBand();
				shape.prepare();
				if (shape.isVisible()) {
					double width = layoutSection(shape, null, 0);
					if (!this.childMode)
						if (shape.isRepeating())
							if (this.armed && !this.finishing) {
								this.cursor.setStart(this.scale2);
								this.armed = false;
								this.dirty = false;
								int restored = 1;
							}
					if (shape.isPrintable()) {
						if (!this.flipped)
							extendTo(width);
						// Non-flowing bands are placed at the bottom of the height limit, and the
						// cursor then jumps to that limit.
						if (!this.childMode && !shape.isTopDown()) {
							width = ((BaseBand) this.detailBands.get(i)).getHeight();
							layoutFloating(shape, this.cursor.getLimit() - width, null, 0, null, null);
							this.cursor.setStart(this.cursor.getLimit());
						} else {
							double increase = layoutFloating(shape, this.cursor.getStart(), null, 0, null, null);
							this.cursor.setStart(this.cursor.getStart() + increase);
						}
					}
				}
			}
		finishLayout();
		return ok;
	}


	private boolean redrawCurrent() {
		return startFrame(false);
	}


	private CellShape createBackground(double height, double width) {
		CellShape bgShape = new CellShape(this.current, false);
		bgShape.setLeft(0.0D);
		bgShape.setTop(0.0D);
		bgShape.setWidth(width);
		bgShape.setHeight(height);
		bgShape.setLocked(true);
		bgShape.setCanGrow(false);
		bgShape.setCanShrink(false);
		bgShape.setSplittable(false);
		bgShape.setAutoFit(false);
		bgShape.setTopSpacing(getBorderTop());
		bgShape.setBottomSpacing(getBorderBottom());
		bgShape.setLeftSpacing(getBorderLeft());
		bgShape.setRightSpacing(getBorderRight());
		bgShape.setTopSeries(getHeaderStyle());
		bgShape.setLeftSeries(getFooterStyle());
		bgShape.setBottomSeries(getDetailStyle());
		bgShape.setRightSeries(getSummaryStyle());
		bgShape.setTopMargin(getWidth());
		bgShape.setLeftMargin(getHeight());
		bgShape.setBottomMargin(getXPosition());
		bgShape.setRightMargin(getYPosition());
		bgShape.setTopRange(getImage());
		bgShape.setRightRange(getChart());
		bgShape.setBottomRange(getBarcode());
		bgShape.setLeftRange(getMap());
		return bgShape;
	}


	/**
	 * Registers the current page and resets the cursor limits; in child mode the limits are
	 * effectively unbounded, so content never forces a page break.
	 */
	private boolean startFrame(boolean appendSpace) {
		this.pages.add(this.current);
		this.cursor.setStart(0.0D);
		if (this.childMode) {
			this.cursor.setCursor(0.0D);
			this.cursor.setLimit(Integer.MAX_VALUE);
			this.cursor.setEnd(Integer.MAX_VALUE);
			this.cursor.setMaxStart(getContentWidth());
		} else {
			this.cursor.setLimit(getTotalHeight());
			this.cursor.setEnd(getContentWidth());
		}
		this.bounds.setStart(this.cursor.getStart());
		this.bounds.setLimit(getContentHeight());
		this.bounds.setEnd(getContentWidth());
		setTop(getTotalHeight());
		if (appendSpace)
			setAvailableHeight(getContentHeight());
		if (this.headShape != null) {
			this.cursor.setLimit(this.cursor.getLimit() - this.headShape.getHeight());
			this.bounds.setLimit(this.bounds.getLimit() - this.headShape.getHeight());
		}
		this.current.setLeft(0.0D);
		this.current.setTop(0.0D);
		if (!this.childMode) {
			this.current.setWidth(getContentHeight());
			this.current.setHeight(getContentWidth());
		}
		if (!isActive() || this.dirtyFlag) {
			CellShape cell;
			if (!OZ.isNullOrEmpty(this.name)) {
				cell = new CellShape(this.current);
				cell.setLocked(true);
				cell.setPaintMode(1);
				cell.setProperty("PAINTTYPE", OZ.toStringOf(Integer.valueOf(2)));
				cell.setTopSpacing(Spacing.getZero());
				cell.setBottomSpacing(Spacing.getZero());
				cell.setLeftSpacing(Spacing.getZero());
				cell.setRightSpacing(Spacing.getZero());
				cell.setLeft(0.0D);
				cell.setTop(0.0D);
				cell.setWidth(getContentHeight());
				cell.setHeight(getContentWidth());
				cell.setSource(this.name);
				cell.setClipping(!this.keepTogether);
				cell.setCanGrow(false);
				cell.setCanShrink(false);
				cell.setSplittable(false);
				cell.setAutoFit(false);
				cell.setProperty("IMGSTYLE", getImageMode());
				cell.setVisible(true);
				this.current.addChild(cell);
			}
			if (!this.childMode && this.visible2) {
				cell = createBackground(getContentWidth(), getContentHeight());
				this.current.addChild(cell);
			}
			BaseBand nextTab = null;
			int tabSize = this.crossTabBands.size();
			if (tabSize != 0 && !this.document.widgets.flowNodes) {
				// Cross-tab bands are used in rotation; for example, with 3 bands, pages 0, 1, 2
				// and 3 use bands 0, 1, 2 and 0.
				int i = this.columnIndex % tabSize;
				nextTab = (BaseBand) this.crossTabBands.get(i);
				this.columnIndex++;
			}
			if (nextTab != null) {
				// The cursor state is saved and restored so that the cross-tab band lays out from
				// the origin without disturbing the page flow.
				double x = this.cursor.getStart();
				double y = this.cursor.getLimit();
				double width = this.cursor.getCursor();
				double height = this.cursor.getEnd();
				this.cursor.setStart(0.0D);
				this.cursor.setCursor(0.0D);
				if (this.childMode) {
					this.cursor.setLimit(Integer.MAX_VALUE);
					this.cursor.setEnd(Integer.MAX_VALUE);
					this.cursor.setMaxStart(getContentWidth());
				} else {
					this.cursor.setLimit(getTotalHeight());
					this.cursor.setEnd(getContentWidth());
				}
				BaseBand crossTabShape = nextTab.cloneBand();
				crossTabShape.prepare();
				if (crossTabShape.isVisible()) {
					layoutSection(crossTabShape, null, 0);
					if (crossTabShape.isPrintable()) {
						layoutFloating(crossTabShape, this.cursor.getStart(), null, 0, null, null);
					}
				}
				this.cursor.setStart(x);
				this.cursor.setLimit(y);
				this.cursor.setCursor(width);
				this.cursor.setEnd(height);
			}
		}
		// Items placed so far (background and cross-tab bands) are not content; see getBottomEdge.
		this.current.markNewItems();
		if (this.parent != null) {
			// A header that skips the first page is not placed on the first page of a run (before
			// the first publish); only its height advances the bounds.
			if (this.parent.isFirstPageSkip() && (this.visible3 || this.fresh)) {
				BaseBand parentShape = this.parent.cloneBand();
				parentShape.prepare();
				double width = layoutSection(parentShape, null, 0);
				this.bounds.setStart(width);
				this.cursor.setStart(0.0D);
			} else {
				BaseBand parentShape = this.parent.cloneBand();
				parentShape.prepare();
				if (parentShape.isVisible()) {
					layoutSection(parentShape, null, 0);
					if (parentShape.isPrintable()) {
						double width = measureRun(parentShape, 0.0D, null, 0, null, null, false, true);
						this.cursor.setStart(width + 0.0D);
						this.bounds.setStart(width + this.bounds.getStart());
					}
				}
			}
		} else {
			this.cursor.setStart(0.0D);
		}
		// The footer height is reserved up front so that detail content stops above it.
		if (this.nextShape != null && !this.childMode && !this.childMode)
			if (this.nextShape.isVisible())
				if (this.nextShape.isPrintable()) {
					double height = this.nextShape.getHeight();
					this.cursor.setLimit(this.cursor.getLimit() - height);
					this.bounds.setLimit(this.bounds.getLimit() - height);
				}
		// The footer band and its before and after targets are laid out only once per run, on the
		// first frame.
		if (this.visible3) {
			this.visible3 = false;
			if (this.footerBand != null) {
				ObjectList subShapes = ObjectList.create(BaseBand.class);
				collectFirstGroup(this.footerBand.getHeaderList(), subShapes);
				if (subShapes.size() > 0)
					layoutBandTree(subShapes);
				BaseBand footShape = this.footerBand.cloneBand();
				footShape.prepare();
				if (footShape.isVisible()) {
					double width = layoutSection(footShape, null, 0);
					if (footShape.isPrintable()) {
						if (this.active && !this.dirtyFlag)
							if (!this.childMode)
								extendTo(width);
						double xPos = layoutFloating(footShape, this.cursor.getStart(), null, 0, null, null);
						this.cursor.setStart(this.cursor.getStart() + xPos);
					}
				}
				// A break-after footer forces a page break by asking for one unit past the room left,
				// and saves the resume position in scale2.
				if (!this.childMode)
					if (this.footerBand.isForceNewPage()) {
						this.scale2 = this.cursor.getStart();
						extendTo(this.cursor.getExtent() + 1.0D);
						this.armed = true;
					}
				ObjectList nextShapeList = ObjectList.create(BaseBand.class);
				collectSecondGroup(this.footerBand.getFooterList(), nextShapeList);
				if (nextShapeList.size() > 0)
					layoutBandTree(nextShapeList);
			}
			if (this.nextShape != null)
				if (this.nextShape.getChildren().size() > 0)
					this.dirty = false;
		}
		return true;
	}


	public boolean extendTo(double maxUsedX) {
		return breakPage(maxUsedX, false);
	}


	// Starts a new page once the requested height passes the room left on the page.
	private boolean breakPage(double position, boolean skipRedraw) {
		this.armed = false;
		if (this.childMode)
			return false;
		if (position > this.cursor.getExtent() + 1.0E-4D) {
			this.overflowed = true;
			// When the current page is still marked dirty from the previous break and
			// keepTogether2 is off, no footers are drawn and no pages are published; instead the
			// current page is dropped and the index is stepped back by the whole page count.
			if (this.dirty && !this.keepTogether2) {
				for (int i = 0; i < this.pages.size(); i++) {
					if (this.pages.get(i) == this.current) {
						this.pages.removeAt(i);
						break;
					}
				}
				// This mirrors the addition of pageIndex further down, so the net index change
				// over a drop-and-recreate cycle is zero; for example, index 5 with pageIndex 2
				// goes to 3 here and back to 5 below.
				this.index -= this.pageIndex;
				this.columnIndex--;
			} else {
				// While hyphenated is set, the pending pages are neither re-decorated nor
				// published, and the pages list is kept; the flag is cleared at the end of this
				// break, so only one break is skipped.
				if (!this.hyphenated) {
					if (this.headShape != null) {
						ReportPage saved = this.current;
						double height = 0.0D;
						int savedIndex = this.index;
						// The head band is laid out once on every pending page, and the index
						// variable is advanced per page so that each copy sees its own page
						// number; the index is then restored so the new page numbering further
						// down starts from the saved value.
						for (int i = 0; i < this.pages.size(); i++) {
							this.current = (ReportPage) this.pages.get(i);
							BaseBand shape = this.headShape.cloneBand();
							shape.prepare();
							if (shape.isVisible()) {
								layoutSection(shape, null, 0);
								if (shape.isPrintable())
									height = layoutFloating(shape, this.cursor.getStart(), null, 0, null, null);
							}
							this.index++;
							this.container.setValue(getIndexText(), 3);
						}
						this.index = savedIndex;
						this.container.setValue(getIndexText(), 3);
						// scale2 records where content may resume below the head band; the
						// repeating-detail path in runWith moves the cursor back to this position.
						this.scale2 = this.cursor.getStart() + height;
						this.cursor.setStart(this.scale2);
						this.current = saved;
					}
					if (this.nextShape != null && (!skipRedraw || !this.nextShape.isPageEndStop())) {
						ReportPage saved = this.current;
						// By default only the last pending page gets the next band; link kind 7,
						// or an active layout that is not dirtyFlag, places it on every pending
						// page.
						int i = this.pages.size() - 1;
						if (this instanceof LinkShape && ((LinkShape) this).getBindType() == 7
								|| this.active && !this.dirtyFlag)
							i = 0;
						for (; i < this.pages.size(); i++) {
							this.current = (ReportPage) this.pages.get(i);
							BaseBand shape = this.nextShape.cloneBand();
							shape.prepare();
							if (shape.isVisible()) {
								layoutSection(shape, null, 0);
								if (shape.isPrintable()) {
									// The band is anchored to the bottom of the content area, so
									// its top is the content height minus the band's own height.
									measureRun(shape, getContentHeight() - this.nextShape.getHeight(),
											null, 0, null, null, false, true);
									this.cursor.setStart(getContentHeight());
								}
							}
						}
						if (saved.isEmpty()) {
							// drop the empty page that was current before the footers were laid out
							for (int j = 0; j < this.pages.size(); j++) {
								if (this.pages.get(j) == saved) {
									this.pages.removeAt(j);
									this.index--;
									this.columnIndex--;
									if (j > 0)
										this.current = (ReportPage) this.pages.get(j - 1);
									break;
								}
							}
						} else {
							this.current = saved;
						}
					}
					// Every pending page is closed before the list is published, and the list is
					// then replaced rather than cleared, so the handler can keep the list it was
					// given.
					if (this.pages.count() > 0) {
						ReportPage saved = this.current;
						for (int i = 0; i < this.pages.count(); i++) {
							this.current = (ReportPage) this.pages.get(i);
							applyLayout();
						}
						this.current = saved;
						// currentLevel is incremented after each process call, so each batch gets
						// the next sequence number; append is set as for the final batch.
						this.listener.process(this.pages, this.currentLevel++, false, false,
								isStretch() || this.document.isSelected());
						this.fresh = false;
					}
				}
				if (!this.hyphenated)
					this.pages = new ObjectList(ReportPage.class);
			}
			if (!this.hyphenated) {
				// The new page inherits the restart flag stored by runWith; dirty is set so that
				// an immediate second break drops this page instead of publishing it.
				this.current = new ReportPage(this.document, this.document, this.owner, this.flipped2);
				this.index += this.pageIndex;
				this.container.setValue(getIndexText(), 3);
				if (!skipRedraw)
					redrawCurrent();
				this.dirty = true;
				this.dirty2 = true;
				this.columnIndex2 = 0;
				this.pageIndex = 1;
			} else {
				this.columnIndex2 = 0;
				this.pageIndex = 1;
				this.hyphenated = false;
			}
			this.active2 = true;
			return true;
		}
		return false;
	}

	private boolean finishLayout(){
		
        // A page still marked dirty outside child mode is dropped from the collected pages, and
        // index steps back with it so the page count stays in line with the list.
        if (dirty && !childMode) {
            for(int i = 0;
            i < pages.size();
            i++) {
                if (pages.get(i) == current) {
                    pages.removeAt(i);
                    index--;
                    break;
                }
            }
        } else {
            /// the head band exists
            if (headShape != null) {
                ReportPage page = current;
                double offset = 0.0;
                // index is advanced once per collected page below so that currentLabel() reflects
                // each page in turn; it is restored afterwards.
                int savedIndex = index;
                /// lay the head band out on every collected page
                for(int i = 0;
                i < pages.size();
                i++) {
                    current = (ReportPage) pages.get(i);
                    final BaseBand headBand = headShape.cloneBand();
                    headBand.prepareBand();
                    /// layout the band
                    if (headBand.isPrintable()) {
                        layoutSection(headBand, null, 0);
                        if (headBand.isVisible()) {
                            // offset keeps only the extent returned by the last visible head band,
                            // and that single value is what the cursor is advanced by after the
                            // loop.
                            offset = layoutFloating(headBand, cursor.getStart(), null, 0, null, null);
                        }
                    }
                    ++index;
                    // Value slot 3 is refreshed after every page so that the next head band sees
                    // the label of the following page.
                    container.setValue(currentLabel(), 3);
                }
                index = savedIndex;
                container.setValue(currentLabel(), 3);
                // Example: with the cursor at 120 and a last head offset of 30, scale2 and the
                // cursor both become 150.
                final double instr = cursor.getStart() + offset;
                scale2 = instr;
                cursor.setStart(cursor.getStart() + offset);
                // The page that was current before the head loop is put back, because the loop
                // left current pointing at the last collected page.
                current = page;
            }
            if (nextShape != null && !childMode && !nextShape.isLastPageSkip()) {
                ReportPage end = current;
                double divideLine = cursor.getCursor();
                // When this is a LinkShape with bind type 7, or when active is set and dirtyFlag
                // is clear, the tail band is repeated on every collected page. Otherwise it goes
                // only on the last page.
                boolean multiExs = this instanceof LinkShape && ((LinkShape) this).getBindType() == 7 || active && !dirtyFlag;
                /// begin from the last page
                int starter = pages.size() - 1;
                /// or from the first one
                if (multiExs) {
                    starter = 0;
                }
                for(int i = starter;
                i < pages.size();
                i++) {
                    current = (ReportPage) pages.get(i);
                    final BaseBand band = nextShape.cloneBand();
                    band.prepareBand();
                    if (band.isPrintable()) {
                        /// layout it
                        layoutSection(band, null, 0);
                        if (band.isVisible()) {
                            if (multiExs) {
                                // In the repeated case the tail band is placed at the saved divide
                                // line on each page, so every page shows it at the same height.
                                measureRun(band, divideLine, null, 0, null, null, false, true);
                                /// reset the cursor for the next
                                cursor.setCursor(divideLine + nextShape.getHeight());
                            } else {
                                /// reset the cursor for the next
                                cursor.setCursor(divideLine + nextShape.getHeight());
                                // In the last-page case the band is placed flush with the bottom.
                                // For example, an extent of 800 with a tail of 50 places it at
                                // 750.
                                measureRun(band, getContentHeight() - nextShape.getHeight(), null, 0, null, null, false, true);
                            }
                        }
                    }
                }
                /// remove the page when nothing but the tail band went on it
                if (end.isEmpty()) {
                    // This loop has no break, so every occurrence of the end page is removed, and
                    // index and currentLevel drop once for each removal.
                    for(int i = 0;
                    i < pages.size();
                    i++) {
                        if (pages.get(i) == end) {
                            pages.removeAt(i);
                            index--;
                            currentLevel--;
                            if (i > 0) {
                                // After a removal, the page before it becomes current. When the
                                // removed page was first, current is left unchanged.
                                current = (ReportPage)pages.get(i - 1);
                            }
                        }
                    }
                } else {
                    // An empty end page stays current instead of being removed.
                    current = end;
                }
            }
            if (childMode) {
                /// if there is something below the rows
                if (nextShape != null && !nextShape.isLastPageSkip()) {
                    final BaseBand band = nextShape.cloneBand();
                    band.prepareBand();
                    /// layout the band
                    if (band.isPrintable()) {
                        layoutSection(band, null, 0);
                        if (band.isVisible()) {
                            cursor.setCursor(cursor.getCursor() + nextShape.getHeight());
                            // The band is placed so that its bottom edge meets the maximum cursor
                            // reached, after the cursor has been grown by the band's extent.
                            layoutFloating(band, cursor.getMaxCursor() - nextShape.getHeight(), null, 0, null, null);
                        }
                    }
                }
                // In child mode the page view is sized to the furthest extents reached by the
                // cursor on both axes.
                current.setViewY(cursor.getMaxCursor());
                current.setViewX(cursor.getMaxStart());
                if (!isActive()) {
                    /// update the root item
                    final Dimensions dim = new Dimensions(0.0, 0.0);
                    // The root item size is the content extent plus both margins on that axis.
                    // Example: content 400 wide with margins 20 and 30 gives 450.
                    dim.width = cursor.getMaxStart() + current.getLayout().getMargins().left + current.getLayout().getMargins().right;
                    dim.height = cursor.getMaxCursor() + current.getLayout().getMargins().top + current.getLayout().getMargins().bottom;
                    getPaper(0).setKind(0);
                    getPaper(0).setPosition(dim);
                    getPaper(0).dirty = true;
                }
                if (visible2) {
                    final CellShape cell1 = createBackground(getXPosition(), getYPosition());
                    /// place into the page buffer
                    final ObjectList buffer = current.getItems();
                    // The cell goes into buffer slot 1 when the shape has a name, and into slot 0
                    // otherwise.
                    if (!OZ.isNullOrEmpty(name)) {
                        buffer.set(1, cell1);
                    } else {
                        buffer.set(0, cell1);
                    }
                }
            }
            // An empty current page is taken out of the list without being handed to the
            // listener; otherwise the group is passed on.
            if (isPageEmpty()) {
                for(int i = 0;
                i < pages.size();
                i++) {
                    if (pages.get(i) == current) {
                        pages.removeAt(i);
                        break;
                    }
                }
            } else {
                if (pages.count() > 0) {
                    final ReportPage savedPage = current;
                    for(int j = 0;
                    j < pages.count();
                    j++) {
                        current = (ReportPage) pages.get(j);
                        // applyLayout runs once for each collected page while that page is
                        // current. The page that was current beforehand is restored afterwards.
                        applyLayout();
                    }
                    current = savedPage;
                }
                final boolean reduced2 = isStretch() || document.isSelected();
                /// process a group
                listener.process(pages, currentLevel++, false, true, reduced2);
                fresh = false;
                pages = null;
            }
        }
        if (directDraw && !active) {
            listener.finish();
        }
        // current and pages are always cleared on exit, and true is always returned, whichever
        // path was taken.
        current = null;
        pages = null;
        return true;
    }

    
	protected boolean isPageEmpty() {
		
        return current.isEmpty();
    }

    
    /**
     * Lays out one sub-data band at the cursor. Returns false only when processSubData fails, and
     * true when the band is not printable.
     */
    private boolean processItem(final SubDataShape subUnit) {
        subUnit.prepareBand();
        if (subUnit.isPrintable()) {
            /// set the initial cursor
            // the side-band steps below move the run's cursor under the name metrics
            // the rows run across (cursor) from the left edge, at the start below the bands above
            metrics = cursor;
            cursor.setCursor(0.0);
            if (!childMode) {
                // Outside child mode, the across limit is the page's width before the band is
                // laid out.
                cursor.setEnd(getContentWidth());
            }
            final double offset63 = subUnit.getHeight();
            /// adapt to band length
            extendTo(offset63);
            /// layout the item
            final boolean flag63 = processSubData(subUnit);
            if (!flag63) {
                return flag63;
            }
            rewindColumns(false);
            if (!childMode && subUnit.isForceNewPage()) {
                hyphenated = keepTogether2;
                cursor.setStart(cursor.getStart() + offset63);
                scale2 = cursor.getStart();
                // Extending one unit past the room left makes the next fit check overflow, which
                // forces the following content onto a new page.
                extendTo(cursor.getExtent() + 1.0);
                armed = true;
                dirty2 = true;
            } else {
                cursor.setStart(cursor.getStart() + offset63);
            }
            return flag63;
        }
        return true;
    }

        
    /// lays out the point parts; returns whether a grid band bound to both keys was met
    private boolean matchNames(final String key1, final String key2) {
        boolean sized = false;
        int k = 0;
        if (pointParts == null) {
            return sized;
        }
        /// layout the items
        for(;
        k < pointParts.size();
        k++) {
            // keepTogether2 is switched on only for the last part, and only when enabled is set.
            if(k == pointParts.size()-1 && enabled){
            	keepTogether2 = true;
            }
            // dirty2 follows whether the current page is hidden, so header rows are laid out again
            // on a hidden page.
            if (current != null && current.isHidden()) {
                dirty2 = true;
            }else{
            	dirty2 = false;
            }
            final BaseBand child31 = (BaseBand) pointParts.get(k);
            // Kinds 4 and 75 go through runStep. Kind 10 repeats item rows, 78 is a page band, 77
            // is a sub-report, and any other kind is treated as a SubDataShape.
            if (child31.getTypeCode() != 4 && child31.getTypeCode() != 75) {
                if (child31.getTypeCode() == 10) {
                    if (!layoutChildRows(child31, k == pointParts.size() - 1)) {
                        return sized;
                    }
                } else {
                    if (child31.getTypeCode() == 78) {
                        setX(child31.getLeft());
                        setY(child31.getHeight());
                        owner = getPaper(((PageBand) child31).getGroupIndex());
                        extendTo(child31.getHeight());
                        rewindColumns(((PageBand) child31).isForceNewPage());
                        if (current != null) {
                            // The page item found for the band's group index is attached to the
                            // current page, when there is one.
                            current.setLayout(owner);
                        }
                        dirty = false;
                        if (!layoutChildRows(child31, k == pointParts.size() - 1)) {
                            return sized;
                        }
                    } else {
                        if (child31.getTypeCode() == 77) {
                            final boolean flag32;
                            // A sub-report with a template name is bound. Otherwise it is laid out
                            // as a plain group with no parts.
                            if (((SubReportShape) child31).getTemplateName().length() != 0) {
                                flag32 = bindSubReport(child31);
                            } else {
                                flag32 = layoutChildReport(child31, null, 0, new ObjectList(BaseBand.class), null);
                            }
                            if (!flag32) {
                                return sized;
                            }
                        } else {
                            /// process as a sub data item
                            animating = true;
                            final boolean flag33 = processItem((SubDataShape) child31);
                            animating = false;
                            if (!flag33) {
                                return sized;
                            }
                        }
                    }
                }
            } else {
                if (child31.getTypeCode() == 75) {
                    final SortableDataSet prints = ((DataBandShape) child31).getDataModel();
                    // The result becomes true only when the data model's master link (ODI and data
                    // set name) equals key1 and key2 and key2 has text. Any failure still returns the value
                    // found so far.
                    if (prints != null && !OZ.isNullOrEmptyText(key2) && prints.getLinkDataName().equals(key1) && prints.getLinkSourceName().equals(key2)) {
                        sized = true;
                    }
                }
                if (!runStep(child31, new ObjectList(BaseBand.class), 0, 0)) {
                    return sized;
                }
            }
        }
        return sized;
    }


    /**
     * Layout the repeated copies of an item band
     */
    private boolean layoutChildRows(final BaseBand itemBand, final boolean endPage) {
        /// set once the band breaks to a new page
        int page = 0;
        int reps = itemBand.getRepeatNum();
        armed = false;
        final int original = reps;
        BaseBand band = null;
        int j;
        for(j = 0;
        j < reps;
        j++) {
            band = itemBand.cloneBand();
            band.prepareBand();
            // A repeat count of zero on the prepared root ends the loop at once.
            reps = band.getRepeatNum();
            if (reps == 0) {
                break;
            }
            final boolean flag31 = band.isPageEndStop();
            /// keep the value
            final double offset31 = cursor.getEnd();
            /// reserve room for the detail bands on the last part
            if (endPage && flag31 && detailBands.size() > 0) {
                flipped = false;
                for(int k = 0;
                k < detailBands.size();
                k++) {
                    final BaseBand sub31 = (BaseBand) detailBands.get(k);
                    // Example: with an end of 500 and detail bands of 40 and 60, the end drops to
                    // 400. If the cursor is at 380, the details still fit and flipped is set.
                    cursor.setEnd(cursor.getEnd() - sub31.getHeight());
                }
                /// it can be inserted
                if (cursor.getCursor() <= cursor.getEnd()) {
                    flipped = true;
                } else {
                    cursor.setEnd(offset31);
                }
            }
            /// layout the band
            if (band.isPrintable()) {
                double offset32 = 0;
                if (band.isVisible()) {
                    offset32 = layoutSection(band, null, 0);
                    final boolean flag32 = isBeyondMaxPosition(offset32);
                    if (flag32 && flag31) {
                        // A page-end-stop band that passes isBeyondMaxPosition ends the run. The band is
                        // extended once, unless room was already reserved.
                        page = 1;
                        if (!flipped) {
                            breakPage(offset32, flag31);
                            flipped = true;
                        }
                    } else if (flag32) {
                        extendTo(offset32);
                    }
                    /// move ahead
                    if (page == 0) {
                        offset32 = layoutFloating(band, cursor.getCursor(), null, 0, null, null);
                    }
                } else {
                    layoutSection(band, null, 0);
                }
                /// exit
                if (page != 0) {
                    /// restore the cursor end
                    if (endPage && flag31) {
                        cursor.setEnd(offset31);
                    }
                    break;
                }
                /// reset the cursor for the next
                cursor.setCursor(cursor.getCursor() + offset32);
            }
            /// restore the cursor end
            if (endPage && flag31) {
                cursor.setEnd(offset31);
                flipped = false;
            }
        }
        if (band != null) {
            /// reset the reps
            band.setRepeatNum(original);
            if (band.isPrintable()) {
                /// forced new page after the last copy
                if (j == reps && reps != 0 && original != 0 && band.isForceNewPage() && !childMode) {
                    hyphenated = keepTogether2;
                    scale2 = cursor.getCursor();
                    extendTo(cursor.getSpan() + 1.0);
                    armed = true;
                    dirty2 = true;
                }
            }
        }
        return true;
    }

    
    private void measureAndAdvance(final ExtentTracker start, final BaseBand band, final ObjectList parts) {
        // In child mode no measuring is done and the cursor is left unchanged.
        if (!childMode) {
            /// check the parts
            if (parts != null) {
                for(int k = 0;
                k < parts.size();
                k++) {
                    final BaseBand part = (BaseBand) parts.get(k);
                    if (part.isVisible() && part.isPrintable()) {
                        /// move ahead
                        start.setCursor(start.getCursor() + measureBand(part));
                    }
                }
            }
            /// check the band
            if (band != null) {
                /// move ahead
                start.setCursor(start.getCursor() + measureBand(band));
            }
        }
    }

    
    /**
     * Sum of the header groups, the band itself when printable and visible, and the footer groups.
     * The band's own extent is counted once, not per repeat.
     */
    private double measureBand(final BaseBand key) {
        double result = 0.0;
        final ObjectList head31 = ObjectList.newList(BaseBand.class);
        /// collect all
        collectFirstGroup(key.getHeaderList(), head31);
        if (head31.size() > 0) {
            result += measureList(head31);
        }
        /// check the band
        if (key.isPrintable() && key.isVisible()) {
            result += key.getHeight();
        }
        final ObjectList foot31 = ObjectList.newList(BaseBand.class);
        /// collect all
        collectSecondGroup(key.getFooterList(), foot31);
        if (foot31.size() > 0) {
            result += measureList(foot31);
        }
        return result;
    }

    
    private double measureList(final ObjectList list) {
        double sum = 0.0;
        for(int k = 0;
        k < list.size();
        k++) {
            final BaseBand child43 = (BaseBand) list.get(k);
            final ObjectList head43 = ObjectList.newList(BaseBand.class);
            collectFirstGroup(child43.getHeaderList(), head43);
            if (head43.size() > 0) {
                sum += measureList(head43);
            }
            if (child43.isPrintable() && child43.isVisible()) {
                final int times = child43.getRepeatNum();
                // Repeated bands count once per copy. Example: an extent of 20 repeated 3 times
                // adds 60.
                sum += child43.getHeight() * times;
            }
            final ObjectList foot43 = ObjectList.newList(BaseBand.class);
            /// collect all
            collectSecondGroup(child43.getFooterList(), foot43);
            if (foot43.size() > 0) {
                sum += measureList(foot43);
            }
        }
        return sum;
    }

    
    private void layoutEach(final ObjectList rows2, final SortableDataSet pair, final int rowIndex, final DataBandShape baseUnit, final ObjectList parts, final BaseBand tableHeader, final BaseBand group, final boolean showPageBreaks, final MutableBoolean show) {
        layoutEachFlag(rows2, pair, rowIndex, baseUnit, parts, tableHeader, group, showPageBreaks, show, false);
    }

    
    private void layoutEachFlag(final ObjectList rows2, final SortableDataSet pair, final int rowIndex, final DataBandShape baseUnit, final ObjectList parts, final BaseBand tableHeader, final BaseBand group, final boolean showPageBreaks, final MutableBoolean show, final boolean lowerFixed) {
        final int total = rows2.size();
        for(int j = 0;
        j < total;
        j++) {
            layoutBandItemFlag((BaseBand) rows2.get(j), pair, rowIndex, baseUnit, parts, tableHeader, group, showPageBreaks, show, lowerFixed);
        }
    }

    
    private void layoutBandItem(final BaseBand child36, final SortableDataSet pair, final int rowIndex, final DataBandShape shape, final ObjectList parts, final BaseBand footShape, final BaseBand group, final boolean showPageBreaks, final MutableBoolean show) {
        layoutBandItemFlag(child36, pair, rowIndex, shape, parts, footShape, group, showPageBreaks, show, false);
    }

    
    private void layoutBandItemFlag(final BaseBand child36, final SortableDataSet pair, final int rowIndex, final DataBandShape shape, final ObjectList parts, final BaseBand footShape, final BaseBand group, final boolean showPageBreaks, final MutableBoolean show, final boolean lowerFixed) {
        final boolean flag36 = shape.isFixedGroupHeader();
        final BaseBand band36 = child36.cloneBand();
        band36.setHeaderEnabled(flag36);
        band36.prepareBand();
        if (band36.isPrintable()) {
            double offset362 = 0.0;
            // A pending header (dirty2) is laid out before the row. With a fixed master or
            // lowerFixed, the row state is saved and restored so that the header does not move the
            // data row.
            if (!childMode && dirty2) {
                if (!shape.isFixedMaster() && !lowerFixed) {
                    if (shape.isFixedTitle()) {
                        layoutPass(null, footShape, pair, rowIndex);
                        dirty = true;
                    } else {
                        layoutPass((ObjectList) null, (BaseBand) null, pair, rowIndex);
                    }
                } else {
                    /// save the row state
                    final int state31 = pair.saveRowState(rowIndex);
                    if (shape.isFixedTitle()) {
                        layoutPass(parts, footShape, pair, rowIndex);
                    } else {
                        layoutPass(parts, (BaseBand) null, pair, rowIndex);
                    }
                    /// restore the row state
                    pair.restoreRowState(rowIndex, state31);
                }
                dirty2 = false;
            }
            if (band36.isVisible()) {
                // When extendTo reports a page change for this row, the header row is laid out
                // again on the new page and the pending flag is cleared.
                final boolean flag362 = extendTo(layoutSection(band36, pair, rowIndex));
                if (!childMode && flag362) {
                    if (!shape.isFixedMaster() && !lowerFixed) {
                        if (shape.isFixedTitle()) {
                            layoutPass(null, footShape, pair, rowIndex);
                            dirty = true;
                        } else {
                            layoutPass((ObjectList) null, (BaseBand) null, pair, rowIndex);
                        }
                    } else {
                        /// save the row state
                        final int state32 = pair.saveRowState(rowIndex);
                        if (shape.isFixedTitle()) {
                            layoutPass(parts, footShape, pair, rowIndex);
                        } else {
                            layoutPass(parts, (BaseBand) null, pair, rowIndex);
                        }
                        /// restore the row state
                        pair.restoreRowState(rowIndex, state32);
                    }
                    dirty2 = false;
                }
                /// layout the band
                if (!shape.isFixedMaster() && !lowerFixed) {
                    if (shape.isFixedTitle()) {
                        offset362 = layoutFloating(band36, cursor.getCursor(), pair, rowIndex, footShape, null);
                    } else {
                        offset362 = layoutFloating(band36, cursor.getCursor(), pair, rowIndex, null, null);
                    }
                } else if (shape.isFixedTitle()) {
                    offset362 = layoutFloating(band36, cursor.getCursor(), pair, rowIndex, footShape, parts);
                } else {
                    offset362 = layoutFloating(band36, cursor.getCursor(), pair, rowIndex, null, parts);
                }
            } else {
                layoutSection(band36, pair, rowIndex);
            }
            if (!childMode && band36.isForceNewPage()) {
                // show is set only when the group band still fits in the span that remains after
                // this row.
                if (group != null && group.getHeight() < cursor.getSpan() - offset362) {
                    show.value = true;
                }
                // Continuation over the break needs keepTogether2, another row to follow,
                // showPageBreaks, and show all to hold.
                hyphenated = keepTogether2 && pair.hasNextRow(rowIndex) && showPageBreaks && show.value;
                /// reset the cursor
                cursor.setCursor(cursor.getCursor() + offset362);
                scale2 = cursor.getCursor();
                extendTo(cursor.getSpan() + 1.0);
                armed = true;
                dirty2 = true;
            } else {
                cursor.setCursor(cursor.getCursor() + offset362);
            }
        }
    }

    
    /** Layout a list of bands in tree form */
    private void layoutBandTree(final ObjectList list) {
        BaseBand root43 = null;
        for(int i = 0;
        i < list.size();
        i++) {
            final BaseBand band43 = (BaseBand) list.get(i);
            final ObjectList head43 = new ObjectList(BaseBand.class);
            collectFirstGroup(band43.getHeaderList(), head43);
            if (head43.size() > 0) {
                layoutBandTree(head43);
            }
            /// set once the band breaks to a new page
            int page43 = 0;
            int reps43 = 0;
            reps43 = band43.getRepeatNum();
            final int original43 = reps43;
            int j;
            for(j = 0;
            j < reps43;
            j++) {
                root43 = band43.cloneBand();
                root43.prepareBand();
                reps43 = root43.getRepeatNum();
                if (reps43 == 0) {
                    break;
                }
                final boolean flag43 = root43.isPageEndStop();
                if (root43.isPrintable()) {
                    double offset43 = 0.0;
                    if (root43.isVisible()) {
                        offset43 = layoutSection(root43, null, 0);
                        final boolean flag431 = isBeyondMaxPosition(offset43);
                        if (flag431 && flag43) {
                            page43 = 1;
                            breakPage(offset43, flag43);
                        } else if (flag431) {
                            extendTo(offset43);
                        }
                        /// move ahead
                        if (page43 == 0) {
                            offset43 = layoutFloating(root43, cursor.getCursor(), null, 0, null, null);
                        }
                    } else {
                        layoutSection(root43, null, 0);
                    }
                    /// exit
                    if (page43 != 0) {
                        break;
                    }
                    /// reset the cursor for the next
                    cursor.setCursor(cursor.getCursor() + offset43);
                }
            }
            if (root43 != null) {
                /// reset the reps
                root43.setRepeatNum(original43);
                if (root43.isPrintable()) {
                    /// forced new page after the last copy
                    if (j == reps43 && reps43 != 0 && original43 != 0 && root43.isForceNewPage() && !childMode) {
                        scale2 = cursor.getCursor();
                        extendTo(cursor.getSpan() + 1.0);
                        armed = true;
                        dirty2 = true;
                    }
                }
            }
            final ObjectList foot43 = new ObjectList(BaseBand.class);
            /// collect all
            collectSecondGroup(band43.getFooterList(), foot43);
            if (foot43.size() > 0) {
                layoutBandTree(foot43);
            }
        }
    }

    
    /// measure the visible bands of the tree and collect them
    private double measureRows(final ObjectList heads2, final ObjectList cols2, final ObjectList feet2, final IntList depth2) {
        double sum2 = 0.0;
        BaseBand root76 = null;
        for(int k = 0;
        k < heads2.size();
        k++) {
            final BaseBand band76 = (BaseBand) heads2.get(k);
            final ObjectList head76 = new ObjectList(BaseBand.class);
            collectFirstGroup(band76.getHeaderList(), head76);
            if (head76.size() > 0) {
                sum2 += measureRows(head76, cols2, feet2, depth2);
            }
            int page76 = 0;
            int reps76 = 0;
            reps76 = band76.getRepeatNum();
            final int original76 = reps76;
            for(int j = 0;
            j < reps76;
            j++) {
                root76 = band76.cloneBand();
                root76.prepareBand();
                reps76 = root76.getRepeatNum();
                if (reps76 == 0) {
                    break;
                }
                if (root76.isPrintable()) {
                    double offset76 = 0.0;
                    if (root76.isVisible()) {
                        offset76 = layoutSection(root76, null, 0);
                        cols2.add(root76);
                        feet2.add(null);
                        depth2.add(-1);
                        sum2 += offset76;
                    } else {
                        layoutSection(root76, null, 0);
                    }
                    /// exit
                    if (page76 != 0) {
                        break;
                    }
                    /// reset the cursor for the next
                    cursor.setCursor(cursor.getCursor() + offset76);
                }
            }
            if (root76 != null) {
                /// reset the reps
                root76.setRepeatNum(original76);
            }
            /// collect all bands
            final ObjectList foot76 = new ObjectList(BaseBand.class);
            collectSecondGroup(band76.getFooterList(), foot76);
            if (foot76.size() > 0) {
                sum2 += measureRows(foot76, cols2, feet2, depth2);
            }
        }
        return sum2;
    }

    
    /**
     * Layout the repeated copies of a band across the start axis
     */
    private boolean layoutBandRows(final BandShape row, final BandShape cell, final BandShape run) {
        /// set once the band breaks
        int page = 0;
        int reps = row.getRepeatNum();
        armed = false;
        final int original = reps;
        BandShape band = null;
        int j;
        for (j = 0; j < reps; j++) {
            band = row.duplicate();
            band.process();
            reps = band.getRepeatNum();
            if (reps == 0) {
                break;
            }
            final boolean stop = band.isPageEndStop();
            if (band.isPrintable()) {
                double offset = 0.0;
                if (band.isVisible()) {
                    offset = measureBand(band);
                    final boolean fits = isBeyondMaxPosition(offset);
                    if (fits && stop) {
                        page = 1;
                        // A page-end-stop band that fits moves the cursor to the across limit and
                        // ends the run.
                        cursor.setCursor(cursor.getEnd());
                    } else if (fits) {
                        /// place the pending bands and continue on a new page
                        final boolean savedFocused = focused;
                        adjustLeading(run);
                        focused = savedFocused;
                        refreshLayout();
                        adjustBounds(cell, run);
                        focused = true;
                        forced = true;
                    }
                    if (page == 0) {
                        offset = layoutRow(band, null, 0);
                    }
                } else {
                    measureBand(band);
                }
                if (page != 0) {
                    break;
                }
                cursor.setCursor(cursor.getCursor() + offset);
            }
        }
        if (band != null) {
            /// reset the reps
            band.setRepeatNum(original);
            // Only a completed run of a force-new-page row, outside child mode, moves the cursor
            // to the across limit.
            if (band.isPrintable() && j == reps && reps != 0 && original != 0 && row.isForceNewPage() && !childMode) {
                cursor.setCursor(cursor.getEnd());
            }
        }
        return true;
    }


    private void playEntries(ObjectList entries, BandShape stamp1, BandShape stamp2, SubDataShape data) {
        BandShape entry2 = null;
        // For each entry, header bands are played recursively first, then the entry's repeats,
        // then footer bands. entry2 carries over between entries, so the repeat fix-up can act on
        // the previous entry's last copy when an entry's repeat count is 0.
        for (int i = 0; i < entries.size(); i++) {
            int entryComp = 0;
            BandShape entry = (BandShape) entries.get(i);
            ObjectList childList = new ObjectList(BaseBand.class);
            data.collectChunks(entry.getHeaders(), childList);
            int playCount = 0;
            if (childList.size() > 0) {
                playEntries(childList, stamp1, stamp2, data);
            }
            int repeatCount = entry.getRepeatNum();
            int originalRepeat = repeatCount;
            boolean recomputeHeader = false;
            int j;
            for (j = 0; j < repeatCount; j++) {
                entry2 = entry.duplicate();
                entry2.process();
                // The repeat count is read again from each processed copy. A copy reporting 0 ends
                // the repeats at once.
                repeatCount = entry2.getRepeatNum();
                if (repeatCount == 0) {
                    break;
                }
                boolean forcePageBreak = entry2.isPageEndStop();
                if (entry2.isEnabled()) {
                    double brickHeight = 0.0;
                    if (entry2.isVisible()) {
                        brickHeight = measureBand(entry2);
                        recomputeHeader = isBeyondMaxPosition(brickHeight);
                        // When isBeyondMaxPosition reports true on a page-end stop, the cursor jumps to
                        // the limit and repeating stops. Otherwise a true result resets the layout
                        // onto fresh bounds before the row is laid out.
                        if ((!recomputeHeader) || (!forcePageBreak)) {
                            if (recomputeHeader) {
                                // the entry does not fit: start over on a fresh page, keeping the focus flag
                                boolean _focused = this.focused;
                                adjustLeading(stamp2);
                                this.focused = _focused;
                                refreshLayout();
                                adjustBounds(stamp1, stamp2);
                                this.focused = true;
                                this.forced = true;
                            }
                            if (entryComp == 0) {
                                brickHeight = layoutRow(entry2, null, 0);
                            }
                        } else {
                            entryComp = 1;
                            this.cursor.setCursor(this.cursor.getEnd());
                        }
                    } else {
                        measureBand(entry2);
                    }
                    if (entryComp != 0) {
                        break;
                    }
                    // The cursor advances by the laid-out width; an invisible copy advances it by
                    // 0.
                    this.cursor.setCursor(this.cursor.getCursor() + brickHeight);
                }
            }
            if (entry2 != null) {
                // The last copy gets back the repeat count the entry started with. A forced new
                // page follows only when every repeat ran and both counts are non-zero.
                entry2.setRepeatNum(originalRepeat);
                if (entry2.isEnabled()) {
                    if ((j == repeatCount) && (repeatCount != 0) && (originalRepeat != 0)) {
                        if (entry2.isForceNewPage() && (!this.childMode)) {
                            this.cursor.setCursor(this.cursor.getEnd());
                        }
                    }
                }
            }
            ObjectList footList = new ObjectList(BaseBand.class);
            data.collectChunks(entry.getFooters(), footList);
            if (footList.size() > 0) {
                playEntries(footList, stamp1, stamp2, data);
            }
        }
    }


    private boolean runStep(BaseBand painters, ObjectList nestedBands, int offset1, int offset2) {
        return runStepLoop(painters, nestedBands, offset1, offset2, false);
    }


    /**
     * Returns false only when a nested child run returns false, and the row loop stops there.
     * Every other path returns true, including a band with no data set.
     */
    private boolean runStepLoop(BaseBand painters, ObjectList nestedBands, int offset1, int offset2, boolean flag) {
        return runTrack(painters, nestedBands, offset1, offset2, flag, true, null);
    }


    private boolean runTrack(BaseBand painters, ObjectList nestedBands, int offset1, int offset2, boolean flag2, boolean flag3, MutableBoolean status) {
        double brickHeight = 0.0;
        DataBandShape dataBand = (DataBandShape) painters;
        SortableDataSet cur = dataBand.getDataModel();
        if (cur == null) {
            return true;
        }
        int setIndex1 = dataBand.getIndex();
        boolean notAClone = false;
        dataBand.links = new ObjectList(LinkShape.class);
        dataBand.linkGroups = new ObjectList(ObjectList.class);
        if ((!this.active) && getTypeCode() != 42) {
            // The caller's range is applied only when flag3 is set and the current page is not
            // hidden. A master's row names a section only of a set linked under a master; any
            // other set reads its first section.
            if ((flag3) && ((this.current == null) || (!this.current.isHidden()))) {
                cur.setRange(setIndex1, offset1, cur.getLinkSourceName().length() > 0 ? offset2 : 0);
            }
        } else {
            boolean flag6 = false;
            if (this.visible) {
                flag6 = true;
            } else if (getContainerRef() != null) {
                DataSourceHandle source = getContainerRef().getDataHandle();
                if (source != null) {
                    SortableDataSet cur3 = source.getDataModel();
                    if (cur3 != null) {
                        // reset the range unless the parent's data set is one of our ancestors
                        SortableDataSet cur4;
                        // This walks up from this band's data set. It stops either at the parent's
                        // source set or at the root. A null result means the parent set is not an
                        // ancestor.
                        for (cur4 = cur.getParent(); (cur4 != null) && (cur4 != cur3); cur4 = cur4.getParent()) {
                        }
                        if (cur4 == null) {
                            flag6 = true;
                        }
                    }
                }
            }
            if (flag6) {
                // A negative range start is first reset to 0..0. The range is then reapplied with
                // its own bounds.
                if (cur.getRangeStart(setIndex1) < 0) {
                    cur.setRange(setIndex1, 0, 0);
                }
                cur.setRange(setIndex1, cur.getRangeStart(setIndex1), cur.getRangeEnd(setIndex1));
            }
            // In this branch the caller's offsets are replaced by the data set's current range.
            // Later bindRow calls therefore see the data set's own bounds.
            offset1 = cur.getRangeStart(setIndex1);
            offset2 = cur.getRangeEnd(setIndex1);
        }
        if (!cur.hasRows(setIndex1)) {
            notAClone = true;
        }
        // This records the set index under "source/dataSetKey" in the shared flowNodes map.
        document.flowNodes.put(dataBand.getDescription() + "/" + dataBand.getKey(), dataBand.getIndex());
        BaseBand headpainter = null;
        BaseBand footpainter = null;
        headpainter = findInBack(dataBand.getName());
        footpainter = findInFront(dataBand.getName());
        BaseBand nullpainter = null;
        // An empty data set still gets one pass when empty rows are printed. The same adjustment
        // is repeated below before the row loop and before the footer.
        int repeat = dataBand.getRowCount();
        // an empty data set still gets one pass when empty rows are printed
        if ((document.subdataList.printEmptyRow) && (notAClone == true) && (repeat == 0)) {
            repeat = 1;
        }
        // The header is laid out if the band is not rendered, or does not repeat its header, or is
        // in child mode, or no page break is pending. It is also skipped on hidden pages.
        if ((headpainter != null) && (cur != null) && ((!(dataBand.isRendered())) || (!(dataBand.isFixedTitle())) || (this.childMode) || (!(this.dirty2))) && ((this.current == null) || (!this.current.isHidden()))) {
            ObjectList cualquieras = new ObjectList(BaseBand.class);
            collectFirstGroup(headpainter.getHeaderList(), cualquieras);
            if (cualquieras.size() > 0) {
                // Bands before the header are processed with the cursor on the first row, and then
                // the cursor is stepped back. Later code expects the cursor on its original
                // position.
                cur.nextRow(setIndex1);
                layoutBandTree(cualquieras);
                cur.previous(setIndex1);
            }
            if ((notAClone == false) || (repeat > 0)) {
                BaseBand smudge = headpainter.cloneBand();
                // The header is laid out against the first row, and the position is restored by
                // the previous() call after this block.
                cur.nextRow(setIndex1);
                smudge.prepare();
                if (smudge.isPrintable()) {
                    if (smudge.isVisible()) {
                        double smudgeable = layoutSection(smudge, cur, setIndex1);
                        if (extendTo(smudgeable)) {
                            if (!(dataBand.isFixedMaster())) {
                                layoutPass(null, null, cur, setIndex1);
                            } else {
                                layoutPass(nestedBands, null, cur, setIndex1);
                            }
                        }
                        brickHeight = layoutFloating(smudge, this.cursor.getStart(), cur, setIndex1, null, null);
                    } else {
                        layoutSection(smudge, cur, setIndex1);
                    }
                    if ((!(this.childMode)) && (smudge.isForceNewPage())) {
                        if (this.headShape != null) {
                            this.cursor.setStart(this.cursor.getStart() + brickHeight);
                        }
                        this.scale2 = this.cursor.getStart();
                        extendTo(this.cursor.getExtent() + 1);
                        this.armed = true;
                        if (dataBand.isFixedMaster()) {
                            if (dataBand.isFixedTitle()) {
                                layoutPass(nestedBands, headpainter, cur, setIndex1);
                            } else {
                                layoutPass(nestedBands, null, cur, setIndex1);
                            }
                        } else {
                            if (dataBand.isFixedTitle()) {
                                layoutPass(null, headpainter, cur, setIndex1);
                            } else {
                                layoutPass(null, null, cur, setIndex1);
                            }
                        }
                    } else {
                        this.cursor.setStart(this.cursor.getStart() + brickHeight);
                    }
                }
                cur.previous(setIndex1);
            }
            ObjectList groupList = new ObjectList(BaseBand.class);
            collectSecondGroup(headpainter.getFooterList(), groupList);
            if (groupList.size() > 0) {
                cur.nextRow(setIndex1);
                layoutBandTree(groupList);
                cur.previous(setIndex1);
            }
        }
        ObjectList cState = new ObjectList(BaseBand.class);
        collectNamedShapes(dataBand.getSubDataList(), cState);
        boolean vs = false;
        if ((dataBand.bindsRows) || (cState.size() > 0)) {
            vs = true;
        }
        int columns = 0;
        if (vs) {
            columns = cur.getStartIndex(setIndex1);
        }
        ObjectList cualquieras3 = new ObjectList(BaseBand.class);
        collectFirstGroup(dataBand.getHeaderList(), cualquieras3);
        if (cualquieras3.size() > 0) {
            cur.nextRow(setIndex1);
            layoutBandTree(cualquieras3);
            cur.previous(setIndex1);
        }
        MutableBoolean mb = new MutableBoolean(false);
        // mb stays true unless a footer exists that breaks the page after itself.
        if (footpainter == null) {
            mb.value = true;
        } else if (footpainter.isForceNewPage()) {
            mb.value = false;
        } else {
            mb.value = true;
        }
        nullpainter = null;
        // Only shape type 75 looks up a companion band by binding name. Its rows are bound and
        // laid out alongside this band.
        if (dataBand.getTypeCode() == 75) {
            nullpainter = findInAll(dataBand.getName());
        }
        int sequence = 0;
        int num_nonnullrows = dataBand.getRowCount();
        if (document.subdataList.printEmptyRow) {
            if ((notAClone == true) && (num_nonnullrows == 0)) {
                num_nonnullrows = 1;
            }
        }
        if ((notAClone == false) || (num_nonnullrows > 0)) {
            boolean nextAnyway = false;
            boolean no_foot = false;
            boolean inRange = false;
            if (flag3) {
                // With flag3 false the cursor is never advanced here, and the loop runs purely by
                // count.
                if (cur.nextRow(setIndex1) == true) {
                    inRange = true;
                    no_foot = true;
                }
            }
            int rowIndex = 0;
            if (vs) {
                rowIndex = cur.getRowIndex(setIndex1);
            }
            // This loop runs in two modes. While inRange is true, rows come from the data set
            // cursor. Once it is false, the loop only counts passes up to num_nonnullrows, so with
            // flag3 false it runs exactly the row count (or once for an empty set when empty rows
            // are printed).
            while ((inRange == true) || (sequence < num_nonnullrows)) {
                int fileIndex = cur.getRowNumber(setIndex1);
                sequence++;
                // The same row coordinates are bound into the band, every inner band, and the
                // companion band, so all of them read the same row.
                if (dataBand.bindsRows) {
                    dataBand.bindRow(cur.getDataName(), cur.getSourceName(), offset1, offset2, columns, rowIndex, dataBand.getName());
                    ObjectList aList = new ObjectList(BaseBand.class);
                    collectThirdGroup(dataBand.getDataList(), aList);
                    for (int jj2 = 0; jj2 < aList.size(); jj2++) {
                        ((ShapeContext) aList.get(jj2)).bindRow(cur.getDataName(), cur.getSourceName(), offset1, offset2, columns, rowIndex, dataBand.getName());
                    }
                    if (nullpainter != null) {
                        nullpainter.bindRow(cur.getDataName(), cur.getSourceName(), offset1, offset2, columns, rowIndex, dataBand.getName());
                        ObjectList n2 = new ObjectList(BaseBand.class);
                        collectThirdGroup(nullpainter.getDataList(), n2);
                        for (int jj2 = 0; jj2 < n2.size(); jj2++) {
                            ((ShapeContext) n2.get(jj2)).bindRow(cur.getDataName(), cur.getSourceName(), offset1, offset2, columns, rowIndex, dataBand.getName());
                        }
                    }
                }
                // type 77 is a sub-report, everything else a nested data band
                for (int k = 0; k < cState.size(); k++) {
                    ShapeComponent comp = (ShapeComponent) cState.get(k);
                    if (comp.getTypeCode() == 77) {
                        ((SubReportShape) comp).placeSubItem(cur.getDataName(), cur.getSourceName(), offset1, offset2, columns, rowIndex);
                    } else {
                        ((DataBandShape) comp).bindRow(cur.getDataName(), cur.getSourceName(), offset1, offset2, columns, rowIndex, dataBand.getName());
                        ((DataBandShape) comp).updateLayout(columns, rowIndex);
                    }
                }
                BaseBand rowBand = dataBand.cloneBand();
                // The fetch lock is saved before the row and must be restored on every exit from
                // this iteration: at the end of the loop body and before the early return below.
                boolean savedLocked = cur.isFetchLocked();
                if (!(inRange)) {
                    rowBand.setHeaderEnabled(true);
                    rowBand.setFooterEnabled(no_foot);
                    cur.setFetchLocked(true);
                }
                rowBand.prepare();
                // The row count is read again after prepare(), because preparing the row band can
                // change it. In counting mode the loop stops as soon as sequence passes the fresh
                // count.
                num_nonnullrows = rowBand.getRowCount();
                if ((document.subdataList.printEmptyRow) && (notAClone == true) && (num_nonnullrows == 0)) {
                    num_nonnullrows = 1;
                }
                if ((!(inRange)) && (sequence > num_nonnullrows)) {
                    break;
                }
                if (rowBand.isPrintable()) {
                    double layoutSpan = 0.0;
                    boolean forcedTightness = false;
                    DoubleBox tightWidth = new DoubleBox(0.0);
                    if (!(this.childMode)) {
                        if (this.dirty2) {
                            if (dataBand.isFixedMaster()) {
                                // layoutPass can move the cursor, so the row position is saved and
                                // put back. The header repeat must not skip or re-read rows.
                                int mark3 = cur.getRowNumber(setIndex1);
                                if (dataBand.isFixedTitle()) {
                                    layoutPass(nestedBands, headpainter, cur, setIndex1);
                                } else {
                                    layoutPass(nestedBands, null, cur, setIndex1);
                                }
                                cur.setCursor(setIndex1, mark3);
                            } else {
                                if (dataBand.isFixedTitle()) {
                                    layoutPass(null, headpainter, cur, setIndex1);
                                    this.dirty = true;
                                } else {
                                    layoutPass(null, null, cur, setIndex1);
                                }
                            }
                            this.dirty2 = false;
                        }
                    }
                    if (rowBand.isVisible()) {
                        double pageLayout0 = layoutSection(rowBand, cur, setIndex1);
                        if (extendTo(pageLayout0)) {
                            if (!(this.childMode)) {
                                if (dataBand.isFixedMaster()) {
                                    // This has the same save and restore of the position around
                                    // the repeated page-start pass.
                                    int mark = cur.getRowNumber(setIndex1);
                                    if (dataBand.isFixedTitle()) {
                                        layoutPass(nestedBands, headpainter, cur, setIndex1);
                                    } else {
                                        layoutPass(nestedBands, null, cur, setIndex1);
                                    }
                                    cur.setCursor(setIndex1, mark);
                                } else {
                                    if (dataBand.isFixedTitle()) {
                                        layoutPass(null, headpainter, cur, setIndex1);
                                        this.dirty = true;
                                    } else {
                                        layoutPass(null, null, cur, setIndex1);
                                    }
                                }
                                this.dirty2 = false;
                            }
                        }
                        forcedTightness = this.active2;
                        if (dataBand.isFixedMaster()) {
                            if (dataBand.isFixedTitle()) {
                                layoutSpan = measureRun(rowBand, this.cursor.getStart(), cur, setIndex1, headpainter, nestedBands, false, false, false, tightWidth, status);
                            } else {
                                layoutSpan = measureRun(rowBand, this.cursor.getStart(), cur, setIndex1, null, nestedBands, flag2, false, false, tightWidth, status);
                                flag2 = false;
                            }
                        } else if (dataBand.isFixedTitle()) {
                            layoutSpan = measureRun(rowBand, this.cursor.getStart(), cur, setIndex1, headpainter, null, false, false, false, tightWidth, null);
                        } else {
                            layoutSpan = measureRun(rowBand, this.cursor.getStart(), cur, setIndex1, null, null, false, false, false, tightWidth, null);
                        }
                    } else {
                        layoutSection(rowBand, cur, setIndex1);
                    }
                    this.cursor.setStart(this.cursor.getStart() + layoutSpan);
                    ObjectList innerBands = new ObjectList(BaseBand.class);
                    collectThirdGroup(rowBand.getDataList(), innerBands);
                    layoutEach(innerBands, cur, setIndex1, (DataBandShape) rowBand, nestedBands, headpainter, footpainter, cState.size() < 1, mb);
                    boolean deep = true;
                    if ((dataBand.isFixedTitle()) && (headpainter != null)) {
                        for (int i = 0; i < cState.size(); i++) {
                            ShapeComponent comp = (ShapeComponent) cState.get(i);
                            boolean parentRepeats = false;
                            if (comp.getTypeCode() == 77) {
                                SubReportShape sub4 = (SubReportShape) comp;
                                parentRepeats = ((!(sub4.isForceNewPage())) && (sub4.isFixedMaster()));
                            } else {
                                DataBandShape br2 = (DataBandShape) comp;
                                parentRepeats = br2.isFixedMaster();
                            }
                            if (parentRepeats == true) {
                                // The header is pushed onto nestedBands so repeating children
                                // redraw it on new pages. The matching removal after the children
                                // run must stay paired with this add.
                                nestedBands.add(headpainter);
                                break;
                            }
                        }
                    }
                    boolean bv = false;
                    double headPadWidth = -1;
                    if (dataBand != null) {
                        for (int i = 0; i < cState.size(); i++) {
                            ShapeComponent comp = (ShapeComponent) cState.get(i);
                            boolean parentRepeats = false;
                            if (comp.getTypeCode() == 77) {
                                SubReportShape sub4 = (SubReportShape) comp;
                                parentRepeats = ((!(sub4.isForceNewPage())) && (sub4.isFixedMaster()));
                            } else {
                                DataBandShape br2 = (DataBandShape) comp;
                                parentRepeats = br2.isFixedMaster();
                            }
                            if (parentRepeats == true) {
                                bv = true;
                                if (painters.isAutoSize()) {
                                    if (painters.getHeight() < tightWidth.value) {
                                        // The band height is raised to the measured width only
                                        // while children run. The old value is kept in
                                        // headPadWidth and put back after each child.
                                        headPadWidth = painters.getHeight();
                                        painters.setHeight(tightWidth.value);
                                    }
                                }
                                // The band and its inner bands are pushed for repeating children.
                                // They are removed again by identity after the children run, which
                                // keeps nestedBands balanced across rows.
                                nestedBands.add(painters);
                                for (int j = 0; j < innerBands.size(); j++) {
                                    nestedBands.add(innerBands.getItem(j));
                                }
                                break;
                            }
                        }
                    }
                    MutableBoolean containerRepeats = new MutableBoolean(false);
                    // Child runs move the shared cursor, so the row position is recorded here and
                    // restored once all children have run.
                    int bmark = cur.getRowNumber(setIndex1);
                    for (int k = 0; k < cState.size(); k++) {
                        // keepTogether2 is cleared while children run and is set again only before
                        // the last child of the last row. Nested runs then do not each apply it.
                        if (this.keepTogether2) {
                            this.keepTogether2 = false;
                            nextAnyway = true;
                        }
                        if ((k == cState.size() - 1) && (nextAnyway) && (cur.isLast(setIndex1))) {
                            this.keepTogether2 = true;
                        }
                        boolean childPlayedEntries = false;
                        if (((BaseBand) cState.get(k)).getTypeCode() == 77) {
                            childPlayedEntries = layoutChildReport((BaseBand) cState.get(k), cur, setIndex1, nestedBands, containerRepeats);
                        } else {
                            childPlayedEntries = runTrack((BaseBand) cState.get(k), nestedBands, columns, rowIndex, forcedTightness, inRange, containerRepeats);
                        }
                        // headPadWidth stays -1 unless the height was raised, so the height is
                        // untouched in the normal case.
                        if (headPadWidth >= 0) {
                            painters.setHeight(headPadWidth);
                        }
                        if (!(childPlayedEntries)) {
                            // The fetch lock is restored here so that a failed child run does not
                            // leave the data set locked.
                            cur.setFetchLocked(savedLocked);
                            return false;
                        }
                    }
                    cur.setCursor(setIndex1, bmark);
                    if (nullpainter != null) {
                        layoutBandItemFlag(nullpainter, cur, setIndex1, (DataBandShape) rowBand, nestedBands, null, footpainter, cState.size() < 2, mb, bv);
                        ObjectList nodnc2 = new ObjectList(BaseBand.class);
                        collectThirdGroup(nullpainter.getDataList(), nodnc2);
                        layoutEachFlag(nodnc2, cur, setIndex1, (DataBandShape) rowBand, nestedBands, null, footpainter, cState.size() < 2, mb, bv);
                    }
                    // A row that forces a new page breaks after its inner bands, child rows and
                    // companion band, so a group's header stays with its rows.
                    if ((!(this.childMode)) && (rowBand.isForceNewPage())) {
                        // Once a row breaks the page, mb turns true if the footer still fits in
                        // the space left after this row. mb starts true unless the footer itself
                        // breaks the page after it.
                        if ((footpainter != null) && (footpainter.getHeight() < this.cursor.getExtent())) {
                            mb.value = true;
                        }
                        // hyphenated is set only for the last row of a keep-together band that has
                        // no children, and only when the footer can follow.
                        this.hyphenated = ((this.keepTogether2) && (cur.isLast(setIndex1)) && (cState.size() < 1) && (mb.value == true));
                        this.scale2 = this.cursor.getStart();
                        // Extending by one more than the remaining space forces an overflow, which
                        // starts a new page. scale2 keeps the offset reached just before that.
                        extendTo(this.cursor.getExtent() + 1);
                        this.armed = true;
                        this.dirty2 = true;
                    }
                    if ((dataBand.isFixedTitle()) && (headpainter != null)) {
                        for (int i = 0; i < cState.size(); i++) {
                            ShapeComponent comp = (ShapeComponent) cState.get(i);
                            boolean parentRepeats = false;
                            if (comp.getTypeCode() == 77) {
                                SubReportShape sub4 = (SubReportShape) comp;
                                parentRepeats = ((!(sub4.isForceNewPage())) && (sub4.isFixedMaster()));
                            } else {
                                DataBandShape br2 = (DataBandShape) comp;
                                parentRepeats = br2.isFixedMaster();
                            }
                            if (parentRepeats == true) {
                                // This removes only the first entry identical to the header,
                                // undoing the single add made before the children ran.
                                for (int j = 0; j < nestedBands.size(); j++) {
                                    if (nestedBands.get(j) == headpainter) {
                                        nestedBands.remove(j);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    if (dataBand != null) {
                        for (int i = 0; i < cState.size(); i++) {
                            ShapeComponent comp = (ShapeComponent) cState.get(i);
                            boolean parentRepeats = false;
                            if (comp.getTypeCode() == 77) {
                                SubReportShape sub4 = (SubReportShape) comp;
                                parentRepeats = ((!(sub4.isForceNewPage())) && (sub4.isFixedMaster()));
                            } else {
                                DataBandShape br2 = (DataBandShape) comp;
                                parentRepeats = br2.isFixedMaster();
                            }
                            if (parentRepeats == true) {
                                // This undoes the pushes of this band and its inner bands, one
                                // entry each, by identity.
                                for (int j = 0; j < nestedBands.size(); j++) {
                                    if (nestedBands.get(j) == dataBand) {
                                        nestedBands.remove(j);
                                        break;
                                    }
                                }
                                for (int j = 0; j < innerBands.size(); j++) {
                                    BaseBand child = (BaseBand) innerBands.get(j);
                                    for (int k2 = 0; k2 < nestedBands.size(); k2++) {
                                        if (nestedBands.get(k2) == child) {
                                            nestedBands.remove(k2);
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                } else {
                    ObjectList inner = new ObjectList(BaseBand.class);
                    collectThirdGroup(rowBand.getDataList(), inner);
                    layoutEach(inner, cur, setIndex1, (DataBandShape) rowBand, nestedBands, headpainter, footpainter, cState.size() < 1, mb);
                    if (nullpainter != null) {
                        layoutBandItem(nullpainter, cur, setIndex1, (DataBandShape) rowBand, nestedBands, headpainter, footpainter, cState.size() < 2, mb);
                        ObjectList nodnc2 = new ObjectList(BaseBand.class);
                        collectThirdGroup(nullpainter.getDataList(), nodnc2);
                        layoutEach(nodnc2, cur, setIndex1, (DataBandShape) rowBand, nestedBands, headpainter, footpainter, cState.size() < 2, mb);
                    }
                }
                // columns counts every pass. rowIndex increments by itself only in counting mode;
                // otherwise it is read again from the cursor.
                columns++;
                if (!(inRange)) {
                    rowIndex++;
                } else {
                    inRange = cur.nextRow(setIndex1);
                    // If next() did not move past the row just laid out, the position is forced to
                    // fileIndex + 1 and seeked. Without this the loop could lay out the same row
                    // forever. For example, with fileIndex 4 and getRowNumber() still 4, the cursor
                    // is set to 5.
                    if ((inRange) && (fileIndex >= cur.getRowNumber(setIndex1))) {
                        cur.setCursor(setIndex1, fileIndex + 1);
                        inRange = cur.seek(setIndex1, fileIndex + 1);
                    }
                    // rowIndex falls back to 0 when neither row binding nor children need it.
                    rowIndex = 0;
                    if (vs) {
                        rowIndex = cur.getRowIndex(setIndex1);
                    }
                }
                cur.setFetchLocked(savedLocked);
            }
        }
        ObjectList cState2 = ObjectList.create(BaseBand.class);
        collectSecondGroup(dataBand.getFooterList(), cState2);
        if (cState2.size() > 0) {
            layoutBandTree(cState2);
        }
        if (nullpainter != null) {
            ObjectList cState3 = ObjectList.create(BaseBand.class);
            collectSecondGroup(nullpainter.getFooterList(), cState3);
            if (cState3.size() > 0) {
                layoutBandTree(cState3);
            }
        }
        int num_nonnullrows3 = dataBand.getRowCount();
        if ((document.subdataList.printEmptyRow) && (notAClone == true) && (num_nonnullrows3 == 0)) {
            num_nonnullrows3 = 1;
        }
        // When the set is empty and no empty row is printed, the footer is skipped and scale2
        // records the current offset.
        if ((notAClone == false) || (num_nonnullrows3 != 0)) {
            if (footpainter != null) {
                int bIndx = cur.getRowNumber(setIndex1);
                this.finishing = false;
                ObjectList cState5 = ObjectList.create(BaseBand.class);
                collectFirstGroup(footpainter.getHeaderList(), cState5);
                if (cState5.size() > 0) {
                    layoutBandTree(cState5);
                }
                BaseBand smudge = footpainter.cloneBand();
                smudge.prepare();
                if (smudge.isPrintable()) {
                    if (smudge.isVisible()) {
                        double pageLayout0 = layoutSection(smudge, cur, setIndex1);
                        boolean overflow = extendTo(pageLayout0);
                        if (!(this.childMode)) {
                            // The repeat pass runs if a page break is pending or the footer itself
                            // overflowed the page.
                            if ((this.dirty2) || (overflow)) {
                                if (dataBand.isFixedMaster()) {
                                    if (dataBand.isFixedTitle()) {
                                        layoutPass(nestedBands, headpainter, cur, setIndex1);
                                    } else {
                                        layoutPass(nestedBands, null, cur, setIndex1);
                                    }
                                } else if (dataBand.isFixedTitle()) {
                                    layoutPass(null, headpainter, cur, setIndex1);
                                    this.dirty = true;
                                }
                                this.dirty2 = false;
                            }
                        }
                        // a footer that is not inline is pinned to the bottom of the page
                        if ((!(this.childMode)) && (!(smudge.isTopDown()))) {
                            // A footer that is not inline is drawn at the bottom minus its own
                            // height. The cursor then jumps to the bottom and a forced overflow
                            // starts the next page.
                            layoutFloating(smudge, this.cursor.getLimit() - footpainter.getHeight(), cur, setIndex1, null, null);
                            this.cursor.setStart(this.cursor.getLimit());
                            extendTo(this.cursor.getExtent() + 1);
                        } else {
                            double brickHeight2 = layoutFloating(smudge, this.cursor.getStart(), cur, setIndex1, null, null);
                            this.cursor.setStart(this.cursor.getStart() + brickHeight2);
                        }
                    } else {
                        layoutSection(smudge, cur, setIndex1);
                    }
                    if ((!(this.childMode)) && (smudge.isForceNewPage())) {
                        if (smudge.isTopDown()) {
                            this.hyphenated = this.keepTogether2;
                            this.scale2 = this.cursor.getStart();
                            extendTo(this.cursor.getExtent() + 1);
                            this.armed = true;
                            this.dirty2 = true;
                            if (!(smudge.isTopDown())) {
                                this.finishing = true;
                            }
                        }
                    }
                }
                ObjectList cState5b = ObjectList.create(BaseBand.class);
                collectSecondGroup(footpainter.getFooterList(), cState5b);
                if (cState5b.size() > 0) {
                    layoutBandTree(cState5b);
                }
                // The footer bands may move the cursor, so the position from before the footer is
                // restored.
                cur.setCursor(setIndex1, bIndx);
            }
        } else {
            this.scale2 = this.cursor.getStart();
            return true;
        }
        return true;
    }


    /**
     * Lays out every chunk of the sub-data between its first type-17 band and its first type-18
     * band; stops and returns false as soon as one item fails.
     */
    private boolean processSubData(SubDataShape subData)
    {
        BandShape band;

        ObjectList values = ObjectList.ofType(Chunk.class);

        subData.collectChunks(subData.getSubDataList(), values);

        ObjectList bandMasters = ObjectList.ofType(BandShape.class);

        subData.collect(17, bandMasters);

        BandShape mBand;

        if (bandMasters.size() > 0)
            mBand = (BandShape)bandMasters.get(0); else
            mBand = null;

        bandMasters.clear();

        subData.collect(18, bandMasters);

        if (bandMasters.size() > 0)
            band = (BandShape)bandMasters.get(0); else
            band = null;

        boolean result = true;

        adjustBounds(mBand, band);

        for (int i = 0; i < values.size(); i++)
        {
            // forced marks a page break made while laying out the current item, so it is cleared
            // before each top-level chunk.
            forced = false;
            ObjectList list = ObjectList.ofType(BandShape.class);

            // Chunks of element type 71 are bands and take the band path; all others are laid out
            // recursively with an empty path list.
            if (((Chunk)values.get(i)).getTypeCode() == 71)
                result = layoutBandRows((BandShape)values.get(i), mBand, band); else
                result = layoutItem(subData, (Chunk)values.get(i), 0, 0, list, mBand, band, true);

            if (!result)
                return result;
        }

        // A page break during layout leaves the current page in children; it is removed by
        // identity and pageIndex is moved back one.
        if (focused)
        {
            for (int i = 0; i < pages.size(); i++)
            {
                if (pages.get(i) == current)
                {
                    pages.removeAt(i);
                    break;
                }
            }

            pageIndex--;
        }

        // In scaled mode the trailing band is added at the running position; otherwise
        // adjustLeading pins it to the page bottom.
        if (scaled)
        {
            if (band != null)
            {
                BandShape shape = band.duplicate();
                shape.process();

                if (shape.isEnabled())
                    if (shape.isVisible())
                    {
                        measureBand(shape);

                        double num = this.layoutRow(shape, null, 0);

                        metrics.setCursor(metrics.getCursor() + num);
                    }
                    else
                        measureBand(shape);
            }
        }
        else
            adjustLeading(band);

        return result;
    }


    /**
     * Places the leading band at the running start and, when not scaled, lowers the limit by the
     * trailing band's height so that band keeps room at the bottom.
     */
    private void adjustBounds(BandShape mBand, BandShape band)
    {
        double start;

        BandShape shape;
        double y;

        if (mBand != null)
        {
            shape = mBand.duplicate();
            shape.process();

            if (shape.isEnabled())
                if (shape.isVisible())
                {
                    measureBand(shape);

                    start = layoutRow(shape, null, 0);

                    metrics.setCursor(metrics.getCursor() + start);
                }
                else
                    measureBand(shape);
        }

        if (!scaled)
        {
            start = metrics.getStart();

            if ((band != null) && band.isEnabled())
                if (band.isVisible())
                {
                    y = band.getHeight();

                    metrics.setLimit(getHeight() - y);
                }
        }
    }


    /**
     * Pins the trailing band so it ends at page height; its measured height y gives the start, for
     * example a height of 800 and y of 50 give a start of 750.
     */
    private void adjustLeading(BandShape band)
    {
        double y;

        BandShape shape;

        if (!scaled)
            if (band != null)
            {
                shape = band.duplicate();
                shape.process();

                if (shape.isEnabled())
                    if (shape.isVisible())
                    {
                        y = measureBand(shape);

                        metrics.setStart(getHeight() - y);
                        layoutRow(shape, null, 0);
                    }
                    else
                        measureBand(shape);
            }
    }


    /**
     * Lays out one chunk recursively: the group header, its own headers, the repeated rows with
     * their children, its footers, then the group footer. Returns false only when a nested layout
     * fails.
     */
    private boolean layoutItem(SubDataShape subData, Chunk data, int position, int rowCount,
            ObjectList path, BandShape mBand, BandShape band, boolean content)
    {
        boolean result;

        boolean flag;

        int i;
        double yDelta;

        int currentRow;

        int headRow;

        SortableDataSet dataSet;
        int rowSize;

        boolean headContent;

        ObjectList list2;

        BandShape shape;
        SortableDataSet ds;
        int recCount;

        int contentRow;
        int groupLevel;
        Chunk chunk;
        boolean wasFocused;
        fillGradient = mBand;
        this.endItem = band;
        chunk = data;
        dataSet = chunk.getDataModel();

        // A chunk without a data set has nothing to lay out and counts as success.
        if (dataSet == null)
            return true;

        rowSize = chunk.getIndex();
        groupLevel = 0;
        result = true;

        // When active, or when this shape is of element type 42, position and row come from the
        // data set itself instead of the caller's arguments.
        if ((active || (getTypeCode() == 42)))
        {
            flag = false;

            if (visible)
                flag = true; else
                if (getContainerRef() != null)
            {
                DataSourceHandle handle = getContainerRef().resolveDataSource();

                if (handle != null)
                {
                    ds = handle.getDataModel();

                    if (ds != null)
                    {
                        SortableDataSet dataSet1;

                        // walk up the parents to see whether this data set belongs to the context's model
                        for (dataSet1 = dataSet.getParent(); dataSet1 != null && dataSet1 != ds; dataSet1 = dataSet1.getParent())
                        {
                        }
                        if (dataSet1 == null)
                            flag = true;
                    }
                }
            }

            if (flag)
            {
                // A negative position means the row was never placed, so it is reset to zero
                // before the current position and window row are re-applied.
                if (dataSet.getPosition(rowSize) < 0)
                    dataSet.setRow(rowSize, 0, 0);

                dataSet.setRow(rowSize, dataSet.getPosition(rowSize), dataSet.getWindowRow(rowSize));
            }

            position = dataSet.getPosition(rowSize);
            rowCount = dataSet.getWindowRow(rowSize);
        }
        else if (content && ((current == null) || !current.isHidden()))
            dataSet.setRow(rowSize, position, rowCount);

        // With no further group row, groupLevel becomes 1; the header, the detail rows and the
        // footer are then skipped when the repeat count is zero, unless allowEmpty lets one empty
        // pass through.
        if (!dataSet.hasNextGroupRow(rowSize))
            groupLevel = 1;

        document.flowNodes.put((chunk.getParentName() + "/") + chunk.getKey(), chunk.getIndex());

        chunk.elements = ObjectList.ofType(LinkShape.class);
        chunk.nestedLists = new ObjectList(ObjectList.class);

        BandShape header = subData.findChildByType(13, chunk.getName());

        if ((header != null) && (dataSet != null))
        {
            list2 = new ObjectList(ShapeComponent.class);

            subData.collectChunks(header.getHeaders(), list2);

            if (list2.size() > 0)
            {
                // Headers are played against a loaded row, and the row index is reset afterwards
                // so later steps start from the same state.
                dataSet.isRowLoaded(rowSize);

                playEntries(list2, mBand, band, subData);
                dataSet.resetRowIndex(rowSize);
            }

            i = chunk.getRepeatNum();

            if (document.settings.allowEmpty && groupLevel == 1 && i == 0)
                i = 1;

            if ((groupLevel == 0) || (i > 0))
            {
                shape = header.duplicate();
                dataSet.isRowLoaded(rowSize);
                shape.process();

                if (shape.isEnabled())
                {
                    if (shape.isVisible())
                    {
                        if (isBeyondMaxPosition(measureBand(shape)))
                        {
                            // A new page is started here: the trailing band is laid out, the page
                            // is refreshed and the leading band is measured again. focused is
                            // saved and restored around adjustLeading, then set to true to mark
                            // that a page break happened.
                            wasFocused = focused;

                            adjustLeading(band);
                            focused = wasFocused;
                            refreshLayout();
                            adjustBounds(mBand, band);
                            focused = true;
                            forced = true;
                        }

                        yDelta = layoutRow(shape, dataSet, rowSize);

                        metrics.setCursor(metrics.getCursor() + yDelta);
                    }
                    else
                        measureBand(shape);

                    if (!scaled && shape.isForceNewPage())
                    {
                        wasFocused = focused;

                        adjustLeading(band);
                        focused = wasFocused;
                        refreshLayout();
                        adjustBounds(mBand, band);
                        focused = true;
                        forced = true;
                    }
                }
                dataSet.resetRowIndex(rowSize);
            }

            list2 = new ObjectList(ShapeComponent.class);

            subData.collectChunks(header.getFooters(), list2);

            if (list2.size() > 0)
                playEntries(list2, mBand, band, subData);
        }

        list2 = new ObjectList(ShapeComponent.class);

        subData.collectChunks(chunk.getHeaders(), list2);

        if (list2.size() > 0)
        {
            dataSet.isRowLoaded(rowSize);

            playEntries(list2, mBand, band, subData);
            dataSet.resetRowIndex(rowSize);
        }

        recCount = 0;
        i = chunk.getRepeatNum();

        if (document.settings.allowEmpty && groupLevel == 1 && i == 0)
            i = 1;

        if ((groupLevel == 0) || (i > 0))
        {
            ObjectList childChunks = ObjectList.ofType(Chunk.class);

            subData.collectChunks(chunk.getSubDataList(), childChunks);

            boolean repeat = chunk.expanded || (childChunks.size() > 0);

            currentRow = repeat ? dataSet.getRowCountOf(rowSize) : 0;

            flag = false;
            headContent = false;

            if (content)
                headContent = flag = dataSet.isRowLoaded(rowSize);

            contentRow = repeat ? dataSet.getRowStart(rowSize) : 0;

            // With content, the loop is driven by loaded rows (flag); without it, by the repeat
            // count i, which is read again from each processed copy.
            while (flag || recCount < i)
            {
                int pos = dataSet.getCurrentRowOf(rowSize);
                recCount++;

                if (chunk.expanded)
                    chunk.emitRow(dataSet.getCursorGroup(), dataSet.getCursorOffset(),
                            position, rowCount, currentRow, contentRow, chunk.getName());

                for (int n = 0; n < childChunks.size(); n++)
                    ((Chunk)childChunks.get(n)).setFormatRange(currentRow, contentRow);

                shape = chunk.duplicate();
                // The data set's dirty state is captured per row and restored after each pass,
                // also on the early return, so rows-changed marking from one row does not leak
                // into the next.
                boolean dirty = dataSet.isDirty();

                if (!flag)
                {
                    shape.setEnabled(true);
                    shape.setHeaderSet(headContent);
                    dataSet.setRowsChanged(true);
                }

                shape.process();
                // The repeat count can change once the copy is processed, so the limit is re-read
                // before checking whether this pass exceeds it.
                i = shape.getRepeatNum();

                if (document.settings.allowEmpty && groupLevel == 1 && i == 0)
                    i = 1;

                // The break applies only in count-driven mode. In row-driven mode the loaded-row
                // flag decides when the loop ends.
                if (!flag && recCount > i)
                    break;

                if (shape.isEnabled())
                {
                    if (shape.isVisible())
                    {
                        if (isBeyondMaxPosition(measureBand(shape)))
                        {
                            wasFocused = focused;

                            adjustLeading(band);
                            focused = wasFocused;
                            refreshLayout();
                            adjustBounds(mBand, band);

                            focused = true;
                            forced = true;

                            if (chunk.isFixedMaster())
                            {
                                headRow = dataSet.getCurrentRowOf(rowSize);

                                if (chunk.isFixedTitle())
                                    layoutRows(path, header, dataSet, rowSize); else
                                    layoutRows(path, (BandShape)null, dataSet, rowSize);
                                dataSet.setCursor(rowSize, headRow);
                            }
                            else if (chunk.isFixedTitle())
                                layoutRows(null, header, dataSet, rowSize);
                        }
                        else if ((!scaled && forced))
                        {
                            if (chunk.isFixedMaster())
                                if (chunk.isFixedTitle())
                                    layoutRows(path, header, dataSet, rowSize); else
                                    layoutRows(path, (BandShape)null, dataSet, rowSize); else
                                if (chunk.isFixedTitle())
                                layoutRows(null, header, dataSet, rowSize);

                            forced = false;
                        }

                        yDelta = layoutRow(shape, dataSet, rowSize);

                        metrics.setCursor(metrics.getCursor() + yDelta);
                    }
                    else
                        measureBand(shape);

                    // While a summary child is laid out, the header and this chunk are pushed onto
                    // path; after the children return, the matching entries are removed by
                    // identity, so path holds only the current ancestors.
                    if (chunk.isFixedTitle() && header != null)
                        for (int n = 0; n < childChunks.size(); n++)
                        if (((Chunk)childChunks.get(n)).isFixedMaster())
                    {
                        path.add(header);
                        break;
                    }

                    if (chunk != null)
                        for (int n = 0; n < childChunks.size(); n++)
                        if (((Chunk)childChunks.get(n)).isFixedMaster())
                    {
                        path.add(data);
                        break;
                    }

                    if (!scaled && shape.isForceNewPage())
                        metrics.setCursor(metrics.getEnd());

                    // Child layouts move the cursor, so the row is saved here and restored after
                    // the children finish.
                    headRow = dataSet.getCurrentRowOf(rowSize);

                    for (int m = 0; m < childChunks.size(); m++)
                    {
                        result = layoutItem(subData, (Chunk)childChunks.get(m),
                                currentRow, contentRow, path, mBand, band, flag);

                        if (!result)
                        {
                            dataSet.setRowsChanged(dirty);
                            return result;
                        }
                    }
                    dataSet.setCursor(rowSize, headRow);

                    if (chunk.isFixedTitle() && header != null)
                    {
                        for (int n = 0; n < childChunks.size(); n++)
                        {
                            if (((Chunk)childChunks.get(n)).isFixedMaster())
                            {
                                for (int q = 0; q < path.size(); q++)
                                {
                                    if (path.get(q) == header)
                                    {
                                        path.removeAt(q);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }

                    if (chunk != null)
                    {
                        for (int n = 0; n < childChunks.size(); n++)
                        {
                            if (((Chunk)childChunks.get(n)).isFixedMaster())
                            {
                                for (int q = 0; q < path.size(); q++)
                                {
                                    if (path.get(q) == chunk)
                                    {
                                        path.removeAt(q);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                currentRow++;

                if (flag)
                {
                    flag = dataSet.isRowLoaded(rowSize);

                    // If the cursor has not moved past this row, it is moved on by one by hand,
                    // and the loop continues only if that row exists; this stops the loop from
                    // repeating the same row.
                    if (flag && pos >= dataSet.getCurrentRowOf(rowSize))
                    {
                        dataSet.setCursor(rowSize, pos + 1);
                        flag = dataSet.seek(rowSize, pos + 1);
                    }
                    contentRow = repeat ? dataSet.getRowStart(rowSize) : 0;
                }
                else
                    contentRow++;
                dataSet.setRowsChanged(dirty);
            }
        }
        list2 = ObjectList.ofType(BandShape.class);

        subData.collectChunks(chunk.getFooters(), list2);

        if (list2.size() > 0)
            playEntries(list2, mBand, band, subData);

        i = chunk.getRepeatNum();

        if (document.settings.allowEmpty && groupLevel == 1 && i == 0)
            i = 1;

        if ((groupLevel != 0) && (i == 0))
            return true;

        BandShape footer = subData.findChildByType(15, chunk.getName());

        if (footer != null)
        {
            // The footer path resets the row index more than once, so the cursor is saved here and
            // restored at the end.
            recCount = dataSet.getCurrentRowOf(rowSize);

            ObjectList link = new ObjectList(ShapeComponent.class);

            subData.collectChunks(footer.getHeaders(), link);

            if (link.size() > 0)
            {
                dataSet.resetRowIndex(rowSize);
                dataSet.isRowLoaded(rowSize);
                playEntries(link, mBand, band, subData);
            }

            shape = footer.duplicate();
            dataSet.resetRowIndex(rowSize);
            dataSet.isRowLoaded(rowSize);
            shape.process();

            if (shape.isEnabled())
            {
                if (shape.isVisible())
                {
                    if (isBeyondMaxPosition(measureBand(shape)))
                    {
                        wasFocused = focused;

                        adjustLeading(band);
                        focused = wasFocused;
                        refreshLayout();
                        adjustBounds(mBand, band);

                        focused = true;
                        forced = true;

                        // repeat the group header on the new page
                        if (header != null && chunk.isFixedTitle())
                        {
                            BandShape headerCopy = header.duplicate();

                            measureBand(headerCopy);
                            yDelta = layoutRow(headerCopy, dataSet, rowSize);
                            metrics.setCursor(metrics.getCursor() + yDelta);
                        }
                    }
                    yDelta = layoutRow(shape, dataSet, rowSize);

                    metrics.setCursor(metrics.getCursor() + yDelta);
                }
                else
                    measureBand(shape);

                if (!scaled && shape.isForceNewPage())
                {
                    wasFocused = focused;

                    adjustLeading(band);
                    focused = wasFocused;
                    refreshLayout();
                    adjustBounds(mBand, band);
                    focused = true;
                    forced = true;
                }
            }
            list2 = new ObjectList(ShapeComponent.class);

            subData.collectChunks(footer.getFooters(), list2);

            if (list2.size() > 0)
            {
                dataSet.resetRowIndex(rowSize);
                dataSet.isRowLoaded(rowSize);
                playEntries(list2, mBand, band, subData);
            }
            dataSet.setCursor(rowSize, recCount);
        }
        // These fields hold the bands only while this item is laid out. They are cleared on the
        // normal exit but not on the early returns above.
        fillGradient = null;
        this.endItem = null;

        return result;
    }


    /**
     * Lays out the band's elements and returns the height it takes: the tallest element bottom
     * when the band auto-sizes, otherwise its fixed height.
     */
    private double measureBand(BandShape band)
    {
        double d1 = 0.0D;

        double d3 = band.getHeight();
        ObjectList elements = band.getChildren();

        for (int j = 0; j < elements.size(); j++)
        {
            ShapeComponent comp = (ShapeComponent)elements.get(j);
            comp.setOwner(band);

            switch (comp.getTypeCode())
            {
                case 23:
                case 24:
                case 25:
                case 49:

                    ((StyledShape)comp).redraw();

                    continue;
                case 42:
                {
                    // stretch the element over the rest of the band height
                    double rest = (d3 - comp.getTop()) - comp.getHeight();
                    ((LinkShape)comp).offsetX = rest > 0.0D ? rest : 0.0D;

                    if (j > 0)
                    {
                        ShapeComponent previous = (ShapeComponent)elements.get(j - 1);

                        // Two type-42 elements in a row are linked, so the earlier one flows into
                        // this one.
                        if (previous.getTypeCode() == 42)
                            ((LinkShape)previous).applyFlow(true);
                    }

                    continue;
                }
                case 44:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 57:
                case 58:
                case 59:
                case 60:
                case 82:
                case 87:
                case 88:
                case 89:
                {
                    CellShape cell = (CellShape)comp;

                    switch (cell.getMode())
                    {
                        case 6:

                            // Mode 6 cells are bound only when their binding name is empty or
                            // "Self"; other names are left as they are.
                            if (!cell.getOwnerName().equals("") && !cell.getOwnerName().equals("Self"))
                                break;

                            updateNamedCell(cell, band, false);
                            break;
                        default:
                            cell.updateCaption();
                            cell.clearDataSource();

                            break;
                    }

                    break;
                }
                default:
                    break;
            }

            // Auto-size elements are laid out after the type handling, using the band's number and
            // amount tables.
            if (comp.isAutoSize())
                comp.drawOverlay(document.getState(), elements, band.numbers, band.amounts);
        }

        band.finishLayout();

        if (band.isAutoSize())
        {
            for (int i = 0; i < elements.size(); i++)
            {
                ShapeComponent comp = (ShapeComponent)elements.get(i);

                // Each bottom is top spacing plus height plus the band's number for the element's
                // column; the largest of these is returned.
                double d2 = (comp.getTop() + comp.getHeight()) + band.getNumber(comp.getSerial());

                d1 = d1 >= d2 ? d1 : d2;
            }

            return d1;
        }

        return d3;
    }


    /**
     * Places the elements of a horizontal band at the cursor and returns the width it takes.
     */
    private double layoutRow(BandShape band, SortableDataSet dataset, int rowIndex) {
        double maxRight = 0.0;
        double growth = 0.0;
        double width = band.getWidth();
        double linkWidth = 0.0;

        // true when the band holds nothing but link shapes
        boolean onlyLinks = false;

        ObjectList elements = band.getChildren();
        if (elements.size() > 0) {
            if (focused) {
                for (int i = 0; i < elements.size(); i++) {
                    if (((ShapeComponent) elements.get(i)).getTypeCode() != 42) {
                        onlyLinks = false;
                        break;
                    }
                    // Reached only while every element seen so far is a link, so the flag stays
                    // true only when the first loop meets no other shape type.
                    onlyLinks = true;
                }
            }
            // Any non-empty band clears these flags. They are set again after the loop only when
            // this band holds nothing but links.
            dirty = false;
            focused = false;
            forced = false;
        }

        double x = cursor.getCursor();
        double y = cursor.getStart();

        // span group id -> merged group id (0 when the group was not merged)
        IntHashMap spanGroups = new IntHashMap();
        int unusedCount = 0;
        boolean tracking = false;
        boolean splitSpan = false;
        // Each element's page position is its band-relative offset plus the cursor plus the gap
        // for its gap index. The band's width is the rightmost edge seen.
        for (int i = 0; i < elements.size(); i++) {
            ShapeComponent b2 = (ShapeComponent) elements.get(i);
            double right = b2.getLeft() + b2.getWidth() + band.getAmount(b2.getSerial());

            b2.setLeft(x + b2.getLeft() + band.getAmount(b2.getSerial()));
            b2.setTop(y + b2.getTop() + band.getNumber(b2.getSerial()));

            switch (b2.getTypeCode()) {
                case 42: {
                    LinkShape link = (LinkShape) b2;
                    // When the child layout fails, the link adds no width and does not count
                    // toward the rightmost edge.
                    if (!layoutRow((ShapeLayout) b2, dataset, rowIndex, null, null, null, band, null)) {
                        linkWidth = 0.0;
                        right = 0.0;
                        break;
                    }
                    // Consumes one pending skip. The link is then neither offset nor counted in
                    // linkWidth.
                    if (skipNext) {
                        skipNext = false;
                        break;
                    }
                    if (!band.isAutoSize()) {
                        cursor.setCursor(cursor.getCursor() + link.offsetX);
                    }
                    // The whole band width is recorded here. It is later subtracted from a fixed
                    // band's width, or makes an auto-grow band report zero.
                    linkWidth = width;
                    onlyLinks = false;
                    break;
                }
                case 44: {
                    CellShape cs = (CellShape) b2;
                    switch (cs.getMode()) {
                        case 6:
                            // repeated field values are suppressed or merged with the previous cell
                            if (nameTable.containsKey(cs.getKey())) {
                                ShapeCursor sc = (ShapeCursor) nameTable.get(cs.getKey());
                                int sort = cs.getRepeatMode();
                                // A cell met again on a later row takes the stored text when
                                // repeating is enabled. Setting the tracking flag forces a
                                // relayout of the band after the loop.
                                if (!sc.dirty && sc.rowIndex != this.index && cs.isRepeatEnabled()) {
                                    cs.setText(sc.text);
                                    cs.loadScriptValue();
                                    tracking = true;
                                    if (cs.getText().length() > 0) {
                                        cs.refreshCaption();
                                        if (cs.isSelectable()) {
                                            cs.setText(OZ.replaceText(cs.getText(), "\r\n", "\n"));
                                        }
                                    }
                                    if (cs.isAutoSize()) {
                                        cs.drawOverlay(document.getState(), elements, band.numbers,
                                                band.amounts);
                                    }
                                }

                                // Same row as the stored cell, or repeating disabled. Modes 2 and
                                // 3 blank the cell. Mode 4 suppresses or merges it with the
                                // previous cell; other modes add nothing.
                                if (!sc.dirty && (sc.rowIndex == this.index || !cs.isRepeatEnabled())) {
                                    if (sort != 2 && sort != 3) {
                                        if (sort == 4 && sc.parent != null) {
                                            // On a new row the cell is emptied but still placed,
                                            // and it becomes the new reference for later merges.
                                            if (sc.rowIndex != this.index) {
                                                cs.setText("");
                                                cs.loadScriptValue();
                                                tracking = true;
                                                if (cs.getText().length() > 0) {
                                                    cs.refreshCaption();
                                                    if (cs.isSelectable()) {
                                                        cs.setText(OZ.replaceText(cs.getText(), "\r\n", "\n"));
                                                    }
                                                    if (cs.isAutoSize()) {
                                                        cs.drawOverlay(document.getState(), elements,
                                                                band.numbers, band.amounts);
                                                    }
                                                }
                                                current.addChild((ShapeComponent) elements.get(i));
                                                sc.parent = b2;
                                            } else if (cs.getBorderStyle() != null) {
                                                // The span match is decided once per tracked key,
                                                // and only on a column-0 cell. The top 8 bits of the
                                                // group id select the span state entry.
                                                if (!sc.enabled && cs.getBorderStyle().top == 0) {
                                                    int tag = cs.getBorderStyle().angle & 0xFF000000;
                                                    if (band.sizes.containsKey(tag)) {
                                                        sc.enabled = ((Bounds) band.sizes.get(tag)).size
                                                                == cs.getBorderStyle().bottom;
                                                    }
                                                }

                                                // Cells merge only when they touch edge to edge on
                                                // the same top and height, compared within a
                                                // tolerance. For example, previous left 10 and width
                                                // 30 meet a cell at left 40.
                                                if (sc.enabled
                                                        && OZ.nearlyEqual(sc.parent.getLeft()
                                                                + sc.parent.getWidth(), cs.getLeft())
                                                        && OZ.nearlyEqual(sc.parent.getTop(), cs.getTop())
                                                        && OZ.nearlyEqual(sc.parent.getHeight(), cs.getHeight())) {
                                                    // widen the previous cell over this one
                                                    CellShape cs2 = (CellShape) sc.parent;
                                                    ShapeBounds sb = cs2.getBorderStyle();
                                                    // The previous cell takes over this cell's columns.
                                                    // For example, colSpan 2 plus 1 gives 3, and the
                                                    // widths add in the same way.
                                                    cs2.setBorderParams(sb.angle, sb.top, sb.left,
                                                            sb.bottom + cs.getBorderStyle().bottom, sb.right);
                                                    sc.parent.setWidth(sc.parent.getWidth() + cs.getWidth());
                                                    int tagId = sb.angle & 0xFF000000;
                                                    int grpId = sb.angle;
                                                    // Keeps the smallest group id merged under one tag
                                                    // in this row. A stored 0 means the tag was seen but
                                                    // not merged, and then the cell's own id is used.
                                                    if (spanGroups.containsKey(tagId)) {
                                                        grpId = spanGroups.get(tagId);
                                                    }
                                                    int merged;
                                                    if (grpId != 0) {
                                                        merged = OZ.minInt(grpId, sb.angle);
                                                    } else {
                                                        merged = sb.angle;
                                                    }
                                                    spanGroups.put(tagId, merged);
                                                    splitSpan = true;
                                                }
                                            } else if (OZ.nearlyEqual(sc.parent.getLeft()
                                                    + sc.parent.getWidth(), cs.getLeft())
                                                    && OZ.nearlyEqual(sc.parent.getTop(), cs.getTop())
                                                    && OZ.nearlyEqual(sc.parent.getHeight(), cs.getHeight())) {
                                                sc.parent.setWidth(sc.parent.getWidth() + cs.getWidth());
                                            }
                                        }
                                    } else {
                                        cs.setText("");
                                        if (sort == 3) {
                                            cs.loadScriptValue();
                                            tracking = true;
                                            if (!OZ.isNullOrEmpty(cs.getText())) {
                                                cs.refreshCaption();
                                                if (cs.isSelectable()) {
                                                    cs.setText(OZ.replaceText(cs.getText(), "\r\n", "\n"));
                                                }
                                                if (cs.isAutoSize()) {
                                                    cs.drawOverlay(document.getState(), elements, band.numbers,
                                                            band.amounts);
                                                }
                                            }
                                        }
                                        current.addChild((ShapeComponent) elements.get(i));
                                        sc.parent = b2;
                                    }
                                } else {
                                    current.addChild((ShapeComponent) elements.get(i));
                                    sc.parent = b2;
                                }

                                // Every spanned cell registers its tag with 0 if it is absent, so
                                // the pass after the loop resets that tag's shift unless a merge
                                // set a real id.
                                if (cs.getBorderStyle() != null) {
                                    int tagId = cs.getBorderStyle().angle & 0xFF000000;
                                    if (!spanGroups.containsKey(tagId)) {
                                        spanGroups.put(tagId, 0);
                                        splitSpan = true;
                                    }
                                }
                                // Tags the stored state with this layout's row index, so the next
                                // visit can tell a repeat from a new row.
                                sc.rowIndex = this.index;
                            }
                            break;
                        default:
                            current.addChild((ShapeComponent) elements.get(i));
                            break;
                    }
                    cs.clearDataSource();
                    break;
                }
                default:
                    current.addChild((ShapeComponent) elements.get(i));
                    break;
            }
            maxRight = maxRight >= right ? maxRight : right;
        }

        // Left cleared after every row layout; layoutElements and layoutRows set it back to true.
        active2 = false;

        if (onlyLinks) {
            focused = true;
            dirty = true;
        }

        if (tracking) {
            band.clearLayout();
        }

        // The second pass runs only after all merges are known, because a cell earlier in the band
        // can be renumbered by a merge found later.
        if (splitSpan) {
            // move merged span cells to their new column
            for (int i = 0; i < elements.size(); i++) {
                ShapeComponent b2 = (ShapeComponent) elements.get(i);
                if (b2.getTypeCode() == 44) {
                    CellShape cs = (CellShape) b2;
                    ShapeBounds sb = cs.getBorderStyle();
                    if (sb != null) {
                        int tagId = sb.angle & 0xFF000000;
                        if (spanGroups.containsKey(tagId)) {
                            int grpId = spanGroups.get(tagId);
                            if (grpId != 0 && band.sizes.containsKey(tagId)) {
                                Bounds cb = (Bounds) band.sizes.get(tagId);
                                // The column moves right by the accumulated start plus size.
                                // For example, column 1 with start 2 and size 3 becomes 6.
                                // Nothing moves when the sum is not positive.
                                if (cb.start + cb.size > 0) {
                                    cs.setBorderParams(grpId, sb.top + cb.start + cb.size, sb.left, sb.bottom,
                                            sb.right);
                                }
                            }
                        }
                    }
                }
            }

            // advance the shift of merged groups, reset the others
            IntIterator itr = spanGroups.keys().iterator();
            while (itr.hasNext()) {
                int tagId = itr.next();
                if (spanGroups.get(tagId) != 0) {
                    if (band.sizes.containsKey(tagId)) {
                        Bounds cb = (Bounds) band.sizes.get(tagId);
                        cb.start += cb.size;
                        band.sizes.put(tagId, cb);
                    }
                    continue;
                }
                if (band.sizes.containsKey(tagId)) {
                    Bounds cb = (Bounds) band.sizes.get(tagId);
                    cb.start = 0;
                    band.sizes.put(tagId, cb);
                }
            }
        }

        // An auto-grow band that took a laid-out link reports zero width, so the caller's cursor
        // does not move for it.
        if (band.isAutoSize()) {
            if (linkWidth > 0.0) {
                return 0.0;
            }
            // After a relayout, element edges have to be measured again relative to the row's
            // starting x. Links are skipped.
            if (tracking) {
                for (int i = 0; i < elements.size(); i++) {
                    ShapeComponent c = (ShapeComponent) elements.get(i);
                    switch (c.getTypeCode()) {
                        case 42:
                            break;
                        default: {
                            double right = c.getLeft() + c.getWidth() - x;
                            maxRight = maxRight >= right ? maxRight : right;
                            break;
                        }
                    }
                }
            }
            return maxRight;
        }
        // A fixed band advances by its own width, minus a full band width when a link was placed.
        return width - linkWidth;
    }


    private double layoutSection(BaseBand band, SortableDataSet dataset, int rowIndex) {
        return layoutSectionCore(band, dataset, rowIndex, false);
    }


    /**
     * Lays out the elements of a band and returns its height. When {@code qualiLabel} is set,
     * data-bound shapes and links are not rebuilt.
     */
    private double layoutSectionCore(BaseBand band, SortableDataSet dataset, int rowIndex, boolean qualiLabel) {
        double height = band.getHeight();
        ObjectList elements = band.getChildren();
        for (int i = 0; i < elements.size(); i++) {
            ShapeComponent s = (ShapeComponent) elements.get(i);
            s.setOwner(band);
            switch (s.getTypeCode()) {
                case 23:
                case 24:
                case 25:
                case 49:
                    ((StyledShape) s).applyStyle();
                    continue;
                case 32:
                case 39:
                    continue;
                case 33:
                    if (qualiLabel) {
                        continue;
                    }
                    ((CrossTabCellSizer) s).setModelIndex(dataset, rowIndex);
                    continue;
                case 34:
                    if (qualiLabel) {
                        continue;
                    }
                    ((ChartComponent) s).bind(dataset, rowIndex);
                    ((ChartComponent) s).layoutChart();
                    continue;
                case 40:
                    if (qualiLabel) {
                        continue;
                    }
                    ((CrossTabCellSizer) s).setModelIndex(dataset, rowIndex);
                    continue;
                case 41:
                    if (qualiLabel) {
                        continue;
                    }
                    ((TableLayout) s).setSortState(dataset, rowIndex);
                    ((TableLayout) s).layoutAll();
                    continue;
                case 42: {
                    if (qualiLabel) {
                        continue;
                    }
                    // The link's offset is the room left below it in the band, clamped at 0. For
                    // example, band height 100 with top 60 and height 30 gives 10.
                    double gap = height - s.getTop() - s.getHeight();
                    ((LinkShape) s).offsetX = gap > 0.0 ? gap : 0.0;

                    // a link directly after another link chains it
                    if (i > 0) {
                        ShapeComponent lastShape = (ShapeComponent) elements.get(i - 1);
                        if (lastShape.getTypeCode() == 42) {
                            ((LinkShape) lastShape).setChained(true);
                        }
                    }
                    continue;
                }
                case 44:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 57:
                case 58:
                case 59:
                case 60:
                case 82:
                case 87:
                case 88:
                case 89: {
                    CellShape cs = (CellShape) s;
                    switch (cs.getMode()) {
                        case 6: {
                            // Data cells are laid out here only when they use no named source or
                            // the "Self" source. Others are left for their own source.
                            if (!cs.getOwnerName().equals("") && !cs.getOwnerName().equals("Self")) {
                                break;
                            }
                            updateNamedCell(cs, band, false);
                            break;
                        }
                        default: {
                            cs.updateCaption();
                            cs.clearDataSource();
                            break;
                        }
                    }
                    break;
                }
                case 45: {
                    MemoNote my_note = (MemoNote) s;
                    my_note.updateCaption();
                    my_note.build();
                    // Band types 1 and 9 keep the note's earlier base values. For other bands the
                    // base is taken from the note's size after it is built.
                    switch (band.getTypeCode()) {
                        case 1:
                        case 9:
                            break;
                        default:
                            my_note.setBaseTop(my_note.getTop());
                            my_note.setBaseHeight(my_note.getHeight());
                            break;
                    }
                    break;
                }
                case 46:
                    if (qualiLabel) {
                        continue;
                    }
                    ((Anchor) s).bind(dataset, rowIndex);
                    ((Anchor) s).prepare();
                    continue;
                default:
                    break;
            }
            // Notes are excluded because their size was already set by build.
            if (s.isAutoSize() && s.getTypeCode() != 45) {
                s.drawOverlay(document.getState(), elements, band.numericValues, band.auxValues);
            }
        }

        // The band is relaid after every child is evaluated, so its bottom measurement sees the
        // new sizes.
        band.clearLayout();

        if (band.isAutoSize()) {
            double maxBottom = 0.0;
            for (int i = 0; i < elements.size(); i++) {
                ShapeComponent b2 = (ShapeComponent) elements.get(i);
                // An auto-grow band's height is the lowest child bottom plus its gap. It is never
                // less than 0.
                double bottom = b2.getTop() + b2.getHeight() + band.getNumeric(b2.getSerial());
                maxBottom = maxBottom >= bottom ? maxBottom : bottom;
            }
            return maxBottom;
        }
        return height;
    }


    public void layoutPass(ObjectList bands, BaseBand parent2, SortableDataSet dataset, int rowIndex) {
        layoutElements(bands, parent2, dataset, rowIndex, false);
    }


    /**
     * Lays out the given bands and then the parent band at the cursor. When {@code qualiLabel}
     * is set, the bands that advance the cursor are stacked so that they end at the current
     * cursor position.
     */
    public void layoutElements(ObjectList bands, BaseBand parent2, SortableDataSet dataset, int rowIndex,
            boolean qualiLabel) {
        if (qualiLabel) {
            // The stacked pass does nothing unless bottom alignment is configured; the cursor is
            // left unchanged.
            if (!document.subdataList.bottomAligned) {
                return;
            }

            double top_ = cursor.getStart();

            // bands that advance the cursor, with their rows
            ObjectList fbends = new ObjectList(BaseBand.class);
            ObjectList fbandRows = new ObjectList(SortableDataSet.class);
            // The three lists stay parallel: band, its row set, and its row index. The parent
            // entry uses null and -1.
            IntList fbandOffsets = new IntList();

            double total = 0.0;
            if (bands != null) {
                DataBandShape dbend = null;
                for (int i = 0; i < bands.size(); i++) {
                    BaseBand be = (BaseBand) bands.get(i);
                    BaseBand b = be.cloneBand();
                    DataBandShape bend;
                    // Types 4 and 75 are data bands themselves. Type 21 reuses the last data band
                    // seen. Any other type takes its rows from the next entry, so it must not be
                    // last in the list.
                    if (be.getTypeCode() != 4 && be.getTypeCode() != 75) {
                        if (be.getTypeCode() == 21) {
                            bend = dbend;
                            if (bend != null) {
                                b.setDataLink(bend.getDataLink());
                            }
                        } else {
                            bend = (DataBandShape) bands.get(i + 1);
                            if (be.getTypeCode() == 5) {
                                ObjectList overlays = new ObjectList(BaseBand.class);
                                collectFirstGroup(be.getHeaderList(), overlays);
                                if (overlays.size() > 0) {
                                    // Leading and trailing blocks of a type-5 band are measured
                                    // into the same lists, so their height counts toward the
                                    // total.
                                    total += measureRows(overlays, fbends, fbandRows, fbandOffsets);
                                }
                            }
                        }
                    } else {
                        bend = (DataBandShape) be;
                        dbend = bend;
                    }

                    b.prepare();
                    if (b.isPrintable()) {
                        double dy = 0.0;
                        if (b.isTopDown()) {
                            // On this pass only the height is measured. The band is placed later,
                            // once the total is known.
                            double height = layoutSectionCore(b, bend.getDataModel(), bend.getIndex(), qualiLabel);
                            fbends.add(b);
                            fbandRows.add(bend.getDataModel());
                            fbandOffsets.add(bend.getIndex());
                            total += height;
                        } else {
                            layoutSectionCore(b, bend.getDataModel(), bend.getIndex(), qualiLabel);
                        }
                    }

                    if (be.getTypeCode() == 5) {
                        ObjectList underlays = new ObjectList(BaseBand.class);
                        collectSecondGroup(be.getFooterList(), underlays);
                        if (underlays.size() > 0) {
                            total += measureRows(underlays, fbends, fbandRows, fbandOffsets);
                        }
                    }
                }
            }

            if (parent2 != null) {
                ObjectList overlays = new ObjectList(BaseBand.class);
                collectFirstGroup(parent2.getHeaderList(), overlays);
                if (overlays.size() > 0) {
                    total += measureRows(overlays, fbends, fbandRows, fbandOffsets);
                }

                BaseBand b = parent2.cloneBand();
                b.prepare();
                if (b.isPrintable()) {
                    double dy = 0.0;
                    if (b.isTopDown()) {
                        double height = layoutSectionCore(b, dataset, rowIndex, qualiLabel);
                        fbends.add(b);
                        fbandRows.add(null);
                        fbandOffsets.add(-1);
                        total += height;
                    } else {
                        layoutSectionCore(b, dataset, rowIndex, qualiLabel);
                    }
                }

                ObjectList underlays = new ObjectList(BaseBand.class);
                collectSecondGroup(parent2.getFooterList(), underlays);
                if (underlays.size() > 0) {
                    total += measureRows(underlays, fbends, fbandRows, fbandOffsets);
                }
            }

            // start high enough for the stacked bands to end at the old position
            cursor.setStart(top_ - total);

            for (int i1 = 0; i1 < fbends.count(); i1++) {
                double dy = measureRun((BaseBand) fbends.elementAt(i1), cursor.getStart(),
                        (SortableDataSet) fbandRows.elementAt(i1), fbandOffsets.get(i1), null, null,
                        false, false, qualiLabel);
                cursor.setStart(cursor.getStart() + dy);
            }

            // Restored exactly, so any rounding in the accumulated heights does not shift later
            // content.
            cursor.setStart(top_);

            active2 = true;
            return;
        }

        // In the normal pass each band is laid out and then placed right away at the cursor, and
        // the cursor moves down by the height placed.
        if (bands != null) {
            double left_ = cursor.getCursor();
            DataBandShape dbend = null;
            for (int i = 0; i < bands.size(); i++) {
                BaseBand be = (BaseBand) bands.get(i);
                BaseBand b = be.cloneBand();
                DataBandShape bend;
                if (be.getTypeCode() != 4 && be.getTypeCode() != 75) {
                    if (be.getTypeCode() == 21) {
                        bend = dbend;
                        if (bend != null) {
                            b.setDataLink(bend.getDataLink());
                        }
                    } else {
                        bend = (DataBandShape) bands.get(i + 1);
                        if (be.getTypeCode() == 5) {
                            ObjectList overlays = ObjectList.create(BaseBand.class);
                            collectFirstGroup(be.getHeaderList(), overlays);
                            if (overlays.size() > 0) {
                                layoutBandTree(overlays);
                            }
                        }
                    }
                } else {
                    bend = (DataBandShape) be;
                    dbend = bend;
                }

                b.prepare();
                if (b.isPrintable()) {
                    double dx = 0.0;
                    if (b.isTopDown()) {
                        layoutSectionCore(b, bend.getDataModel(), bend.getIndex(), qualiLabel);
                        double dy = layoutFloating(b, cursor.getStart(), bend.getDataModel(), bend.getIndex(), null,
                                null);
                        cursor.setStart(cursor.getStart() + dy);
                    } else {
                        layoutSectionCore(b, bend.getDataModel(), bend.getIndex(), qualiLabel);
                    }
                }

                if (be.getTypeCode() == 5) {
                    ObjectList underlays = ObjectList.create(BaseBand.class);
                    collectSecondGroup(be.getFooterList(), underlays);
                    if (underlays.size() > 0) {
                        layoutBandTree(underlays);
                    }
                }
            }

            // Horizontal placement inside these bands must not move the x position for what
            // follows.
            cursor.setCursor(left_);
        }

        if (parent2 != null) {
            ObjectList overlays = ObjectList.create(BaseBand.class);
            collectFirstGroup(parent2.getHeaderList(), overlays);
            if (overlays.size() > 0) {
                layoutBandTree(overlays);
            }

            BaseBand b = parent2.cloneBand();
            b.prepare();
            if (b.isPrintable()) {
                double dx = 0.0;
                if (b.isTopDown()) {
                    layoutSectionCore(b, dataset, rowIndex, qualiLabel);
                    double dy = layoutFloating(b, cursor.getStart(), dataset, rowIndex, null, null);
                    cursor.setStart(cursor.getStart() + dy);
                } else {
                    layoutSectionCore(b, dataset, rowIndex, qualiLabel);
                }
            }

            ObjectList underlays = ObjectList.create(BaseBand.class);
            collectSecondGroup(parent2.getFooterList(), underlays);
            if (underlays.size() > 0) {
                layoutBandTree(underlays);
            }
        }
        active2 = true;
    }


    private void layoutRows(ObjectList mergeBands, BandShape bandShape, SortableDataSet rowset, int row) {
        if (mergeBands != null) {
            for (int i = 0; i < mergeBands.size(); i++) {
                // Each merge band is handled on a copy. Like in layoutElements, a non-14 entry
                // reads its rows from the next entry.
                BandShape b = ((BandShape) mergeBands.get(i)).duplicate();
                double dx = 0.0;
                if (b.isVisible()) {
                    // type 14 carries its own rows, otherwise the next entry holds them
                    DataSourceHandle source;
                    if (b.getTypeCode() == 14) {
                        measureBand(b);
                        source = (DataSourceHandle) b;
                    } else {
                        measureBand(b);
                        source = (DataSourceHandle) mergeBands.get(i + 1);
                    }
                    double width = layoutRow(b, source.getDataModel(), source.getIndex());
                    // Row bands are placed side by side, so the cursor moves right by each
                    // returned width.
                    cursor.setCursor(cursor.getCursor() + width);
                } else if (b.getTypeCode() == 14) {
                    measureBand(b);
                } else {
                    // An unmeasured non-14 band processes a copy of the next entry instead of its
                    // own copy.
                    measureBand(((BandShape) mergeBands.get(i + 1)).duplicate());
                }
            }
        }

        if (bandShape != null) {
            BandShape b2 = bandShape.duplicate();
            b2.process();
            if (b2.isEnabled()) {
                double dx = 0.0;
                if (b2.isVisible()) {
                    measureBand(b2);
                    double width = layoutRow(b2, rowset, row);
                    cursor.setCursor(cursor.getCursor() + width);
                } else {
                    measureBand(b2);
                }
            }
        }

        active2 = true;
    }


    private double layoutFloating(BaseBand band, double top, SortableDataSet rowset, int row, BaseBand parentBand,
            ObjectList mergeBands) {
        return measureRun(band, top, rowset, row, parentBand, mergeBands, false, false, false, null, null);
    }


    /**
     * Shorthand that places containers and reports no cursor delta or overflow.
     */
    private double measureRun(BaseBand band, double offset, SortableDataSet dataSet,
                              int row, BaseBand targetBand, ObjectList items, boolean splitAllowed, boolean continued) {
        return this.measureRun(band, offset, dataSet, row, targetBand, items, splitAllowed, continued, false, null, null);
    }


    /**
     * Shorthand that lets the caller skip containers but reports no cursor delta or overflow.
     */
    private double measureRun(BaseBand band, double offset, SortableDataSet dataSet,
                              int row, BaseBand targetBand, ObjectList items, boolean splitAllowed, boolean continued, boolean skipContainers) {
        return this.measureRun(band, offset, dataSet, row, targetBand, items, splitAllowed, continued, skipContainers, null, null);
    }


    // Places the components of a band and returns the height still needed below them
    private double measureRun(BaseBand band, double offset, SortableDataSet dataSet, int row, BaseBand targetBand, ObjectList items,
                              boolean splitAllowed, boolean continued, boolean skipContainers, DoubleBox cursorDelta, MutableBoolean overflow)
    {
        double bandHeight = band.getHeight();
        double bandBottom = bandHeight + offset;
        double maxExtent = 0.0D;
        double autoCursor = 0.0D;
        double usedHeight = 0.0D;
        int allContainers = 0;
        // The cursor and level at entry are the reference used to tell whether any component
        // actually advanced the cursor.
        double startCursor = this.cursor.getCursor();
        int startLevel = this.currentLevel;
        int maxLevel = this.currentLevel;
        int cellLevel = this.currentLevel;
        int lastIndex = -1;
        ObjectList components = band.getChildren();
        if(band.getComponentCount() > 0)
        {
            // This check only runs when dirty is set. allContainers ends as 1 only if every
            // component is one of the container types. The first other type resets it to 0 and
            // stops the scan, and an empty list leaves it at 0.
            if(this.dirty)
            {
                for(int i = 0; i < components.size(); ++i)
                {
                    int type = ((ShapeComponent)components.get(i)).getTypeCode();
                    if(type != 33 && type != 32 && type != 34 && type != 41 && type != 40 && type != 42 && type != 46)
                    {
                        allContainers = 0;
                        break;
                    }

                    allContainers = 1;
                }
            }

            this.dirty = false;
            this.dirty2 = false;
        }

        double baseCursor = this.cursor.getCursor();
        IntHashMap groupHeights = new IntHashMap();
        int ignoredFlag = 0;
        int textChanged = 0;
        int autoSized = 0;
        int mergedGroups = 0;

        for(int idx = 0; idx < components.size(); ++idx)
        {
            ShapeComponent component = (ShapeComponent)components.get(idx);

            // Extent is the component's bottom inside the band, shifted by its section offset.
            // Containers that auto-size replace it with the distance the cursor reached.
            double extent = component.getTop() + component.getHeight() + band.getNumeric(component.getSerial());

            component.setTop(offset + component.getTop() + band.getNumeric(component.getSerial()));

            component.setLeft(component.getLeft() + band.getAuxValue(component.getSerial()));

            switch(component.getTypeCode())
            {
                case 32:
                {
                    if(skipContainers)
                    {
                        continue;
                    }

                    // usedHeight keeps the largest bottom edge among the containers, measured
                    // relative to the offset and section shift. The same max expression is
                    // repeated for each container type.
                    usedHeight = usedHeight >= component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial()) ? usedHeight
                            : component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial());
                    this.placePivot((PivotTableShape)component);
                    allContainers = 0;
                    break;
                }

                case 33:
                    if(skipContainers)
                    {
                        continue;
                    }

                    usedHeight = usedHeight >= component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial()) ? usedHeight
                            : component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial());

                    // In a header band, a container whose style is the data set being laid out is
                    // skipped. A container that fails to place is skipped too. Neither counts
                    // toward the extent.
                    if(band.isHeaderEnabled() && ((CrossTabCellSizer)component).getStyle() == dataSet || !this.placeMultiLine((CrossTabCellSizer)component, dataSet, row, targetBand, items, overflow))
                    {
                        // If the cursor never moved since the run began, nothing has been printed
                        // yet, so the used height is dropped back to 0.
                        if(startCursor == this.cursor.getCursor())
                        {
                            usedHeight = 0.0D;
                        }
                        double skippedExtent = 0.0D;
                        continue;
                    }

                    allContainers = 0;
                    if(band.isAutoSize())
                    {
                        autoSized = 1;
                        extent = this.cursor.getCursor() - component.getTop();
                    }
                    break;

                case 34:
                    if(skipContainers)
                    {
                        continue;
                    }

                    usedHeight = usedHeight >= component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial()) ? usedHeight
                            : component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial());

                    component.setOwner(band);

                    if(!this.placeObject((ChartComponent)component, dataSet, row, targetBand, items))
                    {
                        if(startCursor == this.cursor.getCursor())
                        {
                            usedHeight = 0.0D;
                        }
                        extent = 0.0D;
                        break;
                    }

                    allContainers = 0;
                    if(band.isAutoSize())
                    {
                        autoSized = 1;
                        extent = this.cursor.getCursor() - component.getTop();
                    }
                    break;

                case 40:
                    if(skipContainers)
                    {
                        continue;
                    }

                    usedHeight = usedHeight >= component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial()) ? usedHeight
                            : component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial());

                    if(band.isHeaderEnabled() && ((CrossTabCellSizer)component).getStyle() == dataSet || !this.placeMultiLine((CrossTabCellSizer)component, dataSet, row, targetBand, items, overflow))
                    {
                        if(startCursor == this.cursor.getCursor())
                        {
                            usedHeight = 0.0D;
                        }
                        double skippedExtent = 0.0D;
                        continue;
                    }

                    allContainers = 0;
                    if(band.isAutoSize())
                    {
                        autoSized = 1;
                        extent = this.cursor.getCursor() - component.getTop();
                    }
                    break;

                case 41:
                    if(skipContainers)
                    {
                        continue;
                    }

                    usedHeight = usedHeight >= component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial()) ? usedHeight
                            : component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial());
                    if(!this.placeFrame((TableLayout)component, dataSet, row, targetBand, items, band, overflow))
                    {
                        if(startCursor == this.cursor.getCursor())
                        {
                            usedHeight = 0.0D;
                        }
                        double skippedExtent = 0.0D;
                        continue;
                    }

                    allContainers = 0;
                    if(band.isAutoSize())
                    {
                        autoSized = 1;
                        extent = this.cursor.getCursor() - component.getTop();
                    }

                    // When the rest of the band cannot fit before the tracker's end, the whole
                    // band height is treated as used. This stops the caller from reserving more
                    // space after the frame.
                    if(this.cursor.getCursor() + bandHeight - usedHeight > this.cursor.getEnd())
                    {
                        usedHeight = bandHeight;
                    }
                    break;

                case 42:
                    if(skipContainers)
                    {
                        continue;
                    }

                    // The overflow flag is cleared before each nested layout, so the snap test
                    // below sees only this row's overflow.
                    this.overflowed = false;
                    if(!this.layoutRow((ShapeLayout)component, dataSet, row, targetBand, items, band, null, overflow))
                    {
                        if(startCursor == this.cursor.getCursor())
                        {
                            usedHeight = 0.0D;
                        }
                        extent = 0.0D;
                        break;
                    }

                    // skipNext is a one-shot flag. It skips cursor adjustment for this row only
                    // and is then cleared.
                    if(this.skipNext)
                    {
                        this.skipNext = false;
                        break;
                    }

                    if(!band.isAutoSize())
                    {
                        // Without auto size, the start (down the page, as in the main flow) snaps to
                        // the band bottom when it lies inside the band and the row did not
                        // overflow. Otherwise it moves down by the component's spacing.
                        if(this.cursor.getStart() >= bandBottom - bandHeight && this.cursor.getStart() <= bandBottom && !this.overflowed)
                        {
                            this.cursor.setStart(bandBottom);
                        }
                        else
                        {
                            this.cursor.setStart(this.cursor.getStart() + ((LinkShape)component).getVGap());
                        }
                    }
                    else
                    {
                        autoSized = 1;
                        extent = this.cursor.getStart() - component.getTop();
                    }

                    usedHeight = bandHeight;
                    allContainers = 0;
                    break;

                case 44:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 57:
                case 58:
                case 59:
                case 60:
                case 82:
                case 87:
                case 88:
                case 89:
                {
                    CellShape cell = (CellShape)component;

                    if(cell.acceptsDrop(dataSet, row))
                    {
                    }

                    cellLevel = this.currentLevel;
                    switch(cell.getMode())
                    {
                        case 6:
                            if(this.nameTable.containsKey(cell.getGroupName()))
                            {
                                ShapeCursor state = (ShapeCursor)this.nameTable.get(cell.getGroupName());

                                int mergeMode = cell.getMergeMode();

                                // Mode 6 cells belong to a named group. When the state's column
                                // differs from the current index and the cell carries a group
                                // value, the stored key replaces the caption and the text is
                                // re-fitted.
                                if(!state.dirty && state.colIndex != this.index && cell.hasGroupValue())
                                {
                                    cell.setCaptionText(state.key);
                                    cell.loadScriptValue();
                                    textChanged = 1;

                                    if(cell.getText().length() > 0)
                                    {
                                        cell.refreshCaption();

                                        if(cell.isSelectable())
                                        {
                                            cell.setCaptionText(OZ.replaceText(cell.getText(), "\r\n", "\n"));
                                        }
                                    }

                                    if(cell.isAutoSize())
                                    {
                                        cell.drawOverlay(document.getState(), components, band.numericValues, band.auxValues);
                                    }
                                }

                                // Merge modes 2 and 3 blank the caption and always place the cell.
                                // Mode 4 merges into the cell above when a parent exists. Other
                                // modes place nothing here.
                                if(!state.dirty && (state.colIndex == this.index || !cell.hasGroupValue()))
                                {
                                    if(mergeMode != 2 && mergeMode != 3)
                                    {
                                        if(mergeMode == 4 && state.parent != null)
                                        {
                                            if(state.colIndex != this.index)
                                            {
                                                // A mode 4 cell in a new column starts over with an
                                                // empty caption. It then becomes the parent that
                                                // following cells may merge into.
                                                cell.setCaptionText("");
                                                cell.loadScriptValue();
                                                textChanged = 1;

                                                if(cell.getText().length() > 0)
                                                {
                                                    cell.refreshCaption();

                                                    if(cell.isSelectable())
                                                    {
                                                        cell.setCaptionText(OZ.replaceText(cell.getText(), "\r\n", "\n"));
                                                    }

                                                    if(cell.isAutoSize())
                                                    {
                                                        cell.drawOverlay(document.getState(), components, band.numericValues, band.auxValues);
                                                    }
                                                }

                                                this.current.addChild((ShapeComponent)components.get(idx));
                                                state.parent = component;
                                            }
                                            else if(cell.getBorderStyle() != null)
                                            {
                                                // The enabled flag is worked out once per state, the
                                                // first time a cell with a zero top border is met.
                                                // It is enabled only when the group's recorded size
                                                // equals this cell's bottom border.
                                                if(!state.enabled && cell.getBorderStyle().top == 0)
                                                {
                                                    // The mask clears the low 24 bits and keeps the top
                                                    // byte as the group key. For example, an angle of
                                                    // 0x05001234 gives the key 0x05000000, so cells
                                                    // whose angles share a top byte fall into the same
                                                    // group in groupHeights and band.colorMap.
                                                    int groupKey = cell.getBorderStyle().angle & ~0xffffff;
                                                    if(band.colorMap.contains(groupKey))
                                                    {
                                                        state.enabled = ((Bounds)band.colorMap.get(groupKey)).size == cell.getBorderStyle().bottom;
                                                    }
                                                }

                                                // Merging only happens when this cell sits exactly
                                                // under the previous one, with the same x and width.
                                                // "Exactly" is within the nearlyEqual tolerance. Any
                                                // gap or horizontal shift starts no merge.
                                                if(state.enabled && OZ.nearlyEqual(state.parent.getTop() + state.parent.getHeight(), cell.getTop())
                                                        && OZ.nearlyEqual(state.parent.getLeft(), cell.getLeft()) && OZ.nearlyEqual(state.parent.getWidth(), cell.getWidth()))
                                                {
                                                    CellShape previous = (CellShape)state.parent;
                                                    ShapeBounds border = previous.getBorderStyle();
                                                    // The previous cell absorbs this one. Its bottom
                                                    // border and its height both grow by this cell's
                                                    // values, and this cell is not added to the page.
                                                    previous.setBorderParams(border.angle, border.left, border.top, border.right, border.bottom + cell.getBorderStyle().bottom);

                                                    state.parent.setHeight(state.parent.getHeight() + cell.getHeight());

                                                    int groupKey = border.angle & ~0xffffff;
                                                    int groupValue = border.angle;

                                                    if(groupHeights.containsKey(groupKey))
                                                    {
                                                        groupValue = groupHeights.get(groupKey);
                                                    }

                                                    int merged;
                                                    if(groupValue != 0)
                                                    {
                                                        // Each group keeps the smallest non-zero angle seen
                                                        // so far in this run. A stored 0 only means the
                                                        // group has been seen but not merged yet, so the
                                                        // border's own angle is used instead.
                                                        merged = OZ.minInt(groupValue, border.angle);
                                                    }
                                                    else
                                                    {
                                                        merged = border.angle;
                                                    }

                                                    groupHeights.put(groupKey, merged);
                                                    mergedGroups = 1;
                                                }
                                            }
                                            else if(OZ.nearlyEqual(state.parent.getTop() + state.parent.getHeight(), cell.getTop())
                                                    && OZ.nearlyEqual(state.parent.getLeft(), cell.getLeft()) && OZ.nearlyEqual(state.parent.getWidth(), cell.getWidth()))
                                            {
                                                state.parent.setHeight(state.parent.getHeight() + cell.getHeight());
                                            }
                                        }
                                    }
                                    else
                                    {
                                        cell.setCaptionText("");
                                        if(mergeMode == 3)
                                        {
                                            cell.loadScriptValue();
                                            textChanged = 1;
                                            if(!OZ.isNullOrEmptyText(cell.getText()))
                                            {
                                                cell.refreshCaption();

                                                if(cell.isSelectable())
                                                {
                                                    cell.setCaptionText(OZ.replaceText(cell.getText(), "\r\n", "\n"));
                                                }

                                                if(cell.isAutoSize())
                                                {
                                                    cell.drawOverlay(document.getState(), components, band.numericValues, band.auxValues);
                                                }
                                            }
                                        }

                                        this.current.addChild((ShapeComponent)components.get(idx));
                                        state.parent = component;
                                    }
                                }
                                else
                                {
                                    this.current.addChild((ShapeComponent)components.get(idx));
                                    state.parent = component;
                                }

                                if(cell.getBorderStyle() != null)
                                {
                                    int groupKey = cell.getBorderStyle().angle & ~0xffffff;

                                    // Every group met here gets an entry, even one that never
                                    // merges. A 0 entry lets the pass after the loop reset that
                                    // group's colorMap start. A non-zero entry advances it
                                    // instead.
                                    if(!groupHeights.containsKey(groupKey))
                                    {
                                        groupHeights.put(groupKey, 0);
                                        mergedGroups = 1;
                                    }
                                }

                                // Recording the column index here lets the next cell of the same
                                // group tell a repeat in the same column from a new one.
                                state.colIndex = this.index;
                            }
                            break;
                        default:
                            this.current.addChild((ShapeComponent)components.get(idx));
                            break;
                    }

                    cell.endLayout();
                    break;
                }

                case 45:
                    switch(band.getTypeCode())
                    {
                        case 1:
                        case 9:
                            // In band types 1 and 9 the component is retyped to 44 for good. Later
                            // runs will therefore treat it as a plain cell, not as a line.
                            component.setTypeCode(44);
                            this.current.addChild((ShapeComponent)components.get(idx));
                            break;
                        default:
                        {
                            ((MemoNote)component).setPadding(bandHeight - ((MemoNote)component).initDefaults() - ((MemoNote)component).clearLink());

                            double sectionOffset = band.getNumeric(component.getSerial());
                            ((MemoNote)component).setStrokeWidth(((MemoNote)component).initDefaults() + band.getNumeric(component.getSerial()));

                            usedHeight = usedHeight >= component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial()) ? usedHeight
                                    : component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial());
                            // A line that places successfully claims the whole band height. A line
                            // that fails contributes no extent.
                            if(this.placeLine((MemoNote)component, dataSet, row, targetBand, items, band.isAutoSize(), sectionOffset, continued))
                            {
                                usedHeight = bandHeight;
                                if(band.isAutoSize())
                                {
                                    autoSized = 1;
                                    extent = this.cursor.getCursor() - component.getTop();
                                }
                                break;
                            }

                            if(startCursor == this.cursor.getCursor())
                            {
                                usedHeight = 0.0D;
                            }
                            extent = 0.0D;
                            break;
                        }
                    }
                    break;

                case 46:
                    if(skipContainers)
                    {
                        continue;
                    }

                    usedHeight = usedHeight >= component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial()) ? usedHeight
                            : component.getTop() + component.getHeight() - offset - band.getNumeric(component.getSerial());
                    if(band.isHeaderEnabled() && ((Anchor)component).getSource() == dataSet || !this.layoutGroupPass((Anchor)component, dataSet, row, targetBand, items, overflow))
                    {
                        if(startCursor == this.cursor.getCursor())
                        {
                            usedHeight = 0.0D;
                        }
                        extent = 0.0D;
                        break;
                    }

                    allContainers = 0;
                    if(band.isAutoSize())
                    {
                        autoSized = 1;
                        extent = this.cursor.getCursor() - component.getTop();
                    }
                    break;

                default:
                    this.current.addChild((ShapeComponent)components.get(idx));
                    break;
            }

            maxExtent = maxExtent >= extent ? maxExtent : extent;

            // After auto-sizing, autoCursor follows the cursor at the deepest level reached. At
            // that level it keeps the furthest cursor position.
            if(autoSized != 0)
            {
                double cursorNow = this.cursor.getCursor();
                if(this.currentLevel > startLevel && this.currentLevel > maxLevel)
                {
                    maxLevel = this.currentLevel;
                    autoCursor = cursorNow;
                }
                else if(this.currentLevel == maxLevel && autoCursor < cursorNow)
                {
                    autoCursor = cursorNow;
                }
            }
        }

        this.active2 = false;

        // The dirty flag is set again only when the band held nothing but containers, and none of
        // them cleared allContainers while being placed.
        if(allContainers != 0)
        {
            this.dirty = true;
        }

        if(textChanged != 0)
        {
            // Captions changed during the run, so the band's cached layout is dropped and later
            // measurement sees the new text.
            band.clearLayout();
        }

        if(mergedGroups != 0)
        {
            for(int idx = 0; idx < components.size(); ++idx)
            {
                ShapeComponent component = (ShapeComponent)components.get(idx);

                if(component.getTypeCode() == 44)
                {
                    CellShape cell = (CellShape)component;
                    ShapeBounds border = cell.getBorderStyle();
                    if(border != null)
                    {
                        int groupKey = border.angle & ~0xffffff;

                        if(groupHeights.containsKey(groupKey))
                        {
                            int groupValue = groupHeights.get(groupKey);

                            if(groupValue != 0 && band.colorMap.contains(groupKey))
                            {
                                Bounds bounds = (Bounds)band.colorMap.get(groupKey);
                                // The cell's top border grows only when start plus size is
                                // positive. The merged angle replaces the cell's own angle, so all
                                // cells of one group end up sharing the smallest angle.
                                if(bounds.start + bounds.size > 0)
                                {
                                    cell.setBorderParams(groupValue, border.left, border.top + bounds.start + bounds.size, border.right, border.bottom);
                                }
                            }
                        }
                    }
                }
            }

            // Each group seen in this run is settled once. Groups that merged (non-zero value)
            // move their colorMap start forward by size. Groups that did not merge have start
            // reset to 0, so the next row begins a fresh run.
            IntIterator entries = groupHeights.keys().iterator();
            while(entries.hasNext())
            {
                int key = entries.next();
                if(groupHeights.get(key) != 0)
                {
                    if(band.colorMap.contains(key))
                    {
                        Bounds bounds = (Bounds)band.colorMap.get(key);
                        // Start accumulates across rows. With start 0 and size 12, successive
                        // merging rows give start 12, then 24, and so on.
                        bounds.start += bounds.size;
                        band.colorMap.put(key, bounds);
                    }
                    continue;
                }

                if(band.colorMap.contains(key))
                {
                    Bounds bounds = (Bounds)band.colorMap.get(key);
                    bounds.start = 0;
                    band.colorMap.put(key, bounds);
                }
            }
        }

        if(band.isAutoSize())
        {
            // After caption changes, plain components are measured again, because fitText may have
            // changed their heights. Containers were already measured from the cursor.
            if(textChanged != 0)
            {
                for(int idx = 0; idx < components.size(); ++idx)
                {
                    ShapeComponent component = (ShapeComponent)components.get(idx);
                    switch(component.getTypeCode())
                    {
                        case 32:
                        case 33:
                        case 34:
                        case 40:
                        case 41:
                        case 42:
                        case 45:
                        case 46:
                            break;
                        default:
                        {
                            double extent = component.getTop() + component.getHeight() - offset;
                            maxExtent = maxExtent >= extent ? maxExtent : extent;
                            break;
                        }
                    }
                }
            }

            // cursorDelta reports how far the cursor moved during the run. When nothing was used,
            // it is overwritten below with maxExtent.
            if(cursorDelta != null)
            {
                cursorDelta.value = this.cursor.getCursor() - baseCursor;
            }

            if(usedHeight > 0.0D)
            {
                // A deeper level wins outright. At the same level, the cursor moves to autoCursor
                // only past the static extent. Otherwise it moves to the extent itself when
                // autoCursor moved at all.
                if(maxLevel > cellLevel)
                {
                    this.cursor.setCursor(autoCursor);
                }
                else if(maxLevel == cellLevel && autoCursor > maxExtent + baseCursor)
                {
                    this.cursor.setCursor(autoCursor);
                }
                else if(maxLevel == cellLevel && autoCursor > baseCursor)
                {
                    this.cursor.setCursor(maxExtent + baseCursor);
                }

                // The small tolerance absorbs rounding, so a used height equal to the extent
                // returns 0 and not a tiny remainder.
                if(usedHeight + 0.0001D >= maxExtent)
                {
                    return 0.0D;
                }

                // The return is whatever part of the extent lies below the cursor, never negative.
                double remaining = maxExtent - (this.cursor.getCursor() - baseCursor);
                return remaining > 0.0D ? remaining : 0.0D;
            }

            if(cursorDelta != null)
            {
                cursorDelta.value = maxExtent;
            }
            return maxExtent;
        }

        // Fixed-height bands return the part of the band not yet consumed. If usedHeight equals
        // bandHeight, the result is 0.
        return bandHeight - usedHeight;
    }


    private boolean placeObject(ChartComponent chart,
                                SortableDataSet dataSet,
                                int row,
                                BaseBand targetBand,
                                ObjectList items)
    {
        Object result = null;

        ObjectList data;

        try
        {
            // A SourceException while loading data is logged and the chart is treated as not
            // placed.
            data = chart.loadData(dataSet, row);
        }
        catch(SourceException ex)
        {
            OZ.SEND_DEBUG(ex.GetErrorMessageSuper());
            return false;
        }

        // A null data list also means not placed, so the caller can reset its used height.
        if(data == null)
        {
            return false;
        }

        return this.layoutSequence(chart, dataSet, row, targetBand, items, data);
    }

  
  // Places the rows of shapes according to the layout type of the context.
  private boolean layoutSequence(ChartComponent context, SortableDataSet dataSet, int position, BaseBand parent, ObjectList layout, ObjectList sequence) {
    int j;
    int k;
    // An empty sequence returns false at once and leaves the cursor and limit untouched.
    if(sequence.size() < 1) {
      return false;
    }
    String text = "";
    if(text.length() != 0) {
      for(j = 0; j < sequence.size(); j++) {
        ObjectList group = (ObjectList) sequence.get(j);
        for(k = 0; k < group.size(); k++) {
          ((ShapeComponent) group.get(k)).applyText(text, null, 0);
        }
      }
    }
    // The flag is cleared so that column breaks inside this call start from a clean state. The
    // caller's value is put back at the end, so a break made here does not leak out of this call.
    boolean initial = this.continuedColumn;
    this.continuedColumn = false;
    // This remembers where the cursor was before the context is placed. An empty first row puts
    // the cursor back here, and the final clamp uses it as the bound.
    double current = this.cursor.getStart();
    if(!this.extended) {
      this.cursor.setEnd(getContentWidth());
    }
    this.cursor.setStart(context.getTop());
    // In column mode the usable width shrinks by the width of item2, so shapes stop before it.
    if(this.columnMode && this.item2 != null) {
      this.cursor.setEnd(this.cursor.getEnd() - this.item2.getWidth());
    }
    switch(context.getLayoutType()) {
      case 1: {
        this.cursor.setCursor(context.getLeft());
        ObjectList row = (ObjectList) sequence.get(0);
        if(row == null || row.size() <= 0) {
          this.cursor.setStart(current);
          return false;
        }
        ObjectList items = ObjectList.create(ShapeComponent.class);
        ShapeComponent item = (ShapeComponent) row.get(0);
        double height = item.getHeight();
        if(extendTo(height)) {
          this.dirty = false;
          layoutPass(layout, parent, dataSet, position);
        }
        items.add(item);
        // The box lets layoutChildren reset the running position to 0 when it starts a fresh pass.
        // The value is read back right after the call.
        DoubleBox t = new DoubleBox(current);
        layoutChildren(context, items, false, dataSet, position, parent, layout, t);
        current = t.value;
        this.cursor.setStart(this.cursor.getStart() + height);
        if(this.columnMode) {
          this.cursor.setCursor(this.cursor.getCursor() + context.getWidth());
        }
        break;
      }
      case 2:
      case 5: {
        this.cursor.setCursor(context.getLeft());
        ObjectList row = (ObjectList) sequence.get(0);
        if(row == null || row.size() <= 0) {
          this.cursor.setStart(current);
          return false;
        }
        double height = ((ShapeComponent) row.get(0)).getHeight();
        ObjectList items = ObjectList.create(ShapeComponent.class);
        for(j = 0; j < sequence.size(); j++) {
          row = (ObjectList) sequence.get(j);
          if(row.size() != 0) {
            for(k = 0; k < row.size(); k++) {
              items.add(row.get(k));
            }
          }
        }
        if(extendTo(height)) {
          this.dirty = false;
          layoutPass(layout, parent, dataSet, position);
        }
        DoubleBox t = new DoubleBox(current);
        // Type 5 passes true, so a shape that overflows wraps to a new row within the context. It
        // does not move to a new column or call advance.
        layoutChildren(context, items, context.getLayoutType() == 5, dataSet, position, parent, layout, t);
        current = t.value;
        this.cursor.setStart(this.cursor.getStart() + height);
        if(this.columnMode) {
          this.cursor.setCursor(this.cursor.getCursor() + context.getWidth());
        }
        break;
      }
      case 3:
      case 6: {
        this.cursor.setCursor(context.getLeft());
        ObjectList row = (ObjectList) sequence.get(0);
        if(row == null || row.size() <= 0) {
          this.cursor.setStart(current);
          return false;
        }
        double width = ((ShapeComponent) row.get(0)).getWidth();
        ObjectList items = ObjectList.create(ShapeComponent.class);
        for(j = 0; j < sequence.size(); j++) {
          row = (ObjectList) sequence.get(j);
          if(row.size() != 0) {
            for(k = 0; k < row.size(); k++) {
              items.add(row.get(k));
            }
          }
        }
        // Spaced types check the width of the first shape and may call breakLine before any shape
        // is placed.
        if(isBeyondMaxOffset(width)) {
          nextColumn();
        }
        DoubleBox t = new DoubleBox(current);
        layoutSpaced(context, items, context.getLayoutType() == 6, dataSet, position, parent, layout, t);
        current = t.value;
        break;
      }
      default: {
        ObjectList row = (ObjectList) sequence.get(0);
        if(row == null || row.size() <= 0) {
          // In extended mode an empty context still takes up its height plus the gap. Otherwise
          // the cursor goes back to where it was.
          if(this.extended) {
            this.cursor.setStart(this.cursor.getStart() + context.getHeight() + context.getVerticalGap());
            this.cursor.setStart(Math.max(this.cursor.getStart(), current));
          }
          else {
            this.cursor.setStart(current);
          }
          return false;
        }
        for(j = 0; j < sequence.size(); j++) {
          this.cursor.setCursor(context.getLeft());
          ObjectList items = (ObjectList) sequence.get(j);
          if(items.size() == 0) {
            continue;
          }
          ShapeComponent shape = (ShapeComponent) items.get(0);
          double y = shape.getHeight();
          if(extendTo(y)) {
            this.dirty = false;
            layoutPass(layout, parent, dataSet, position);
            // A new layout pass has started, so the old cursor position no longer applies and the
            // clamp bound starts from 0.
            current = 0;
          }
          DoubleBox t = new DoubleBox(current);
          layoutChildren(context, items, false, dataSet, position, parent, layout, t);
          current = t.value;
          // The vertical gap goes only between rows. For example, three rows of height 10 with gap
          // 2 advance the cursor by 34, not 36.
          if(j != sequence.size() - 1) {
            this.cursor.setStart(this.cursor.getStart() + y + context.getVerticalGap());
          }
          else {
            this.cursor.setStart(this.cursor.getStart() + y);
          }
        }
        break;
      }
    }
    // The start moves by the context width once for extended layout and again for column mode, so
    // the next context begins to the right.
    if(this.extended) {
      this.cursor.setCursor(this.cursor.getCursor() + context.getWidth());
    }
    if(this.columnMode) {
      this.cursor.setCursor(this.cursor.getCursor() + context.getWidth());
    }
    this.continuedColumn = initial;
    // This keeps the cursor consistent with the position tracked before and during the layout.
    this.cursor.setStart(Math.max(this.cursor.getStart(), current));
    return true;
  }

  
  private boolean layoutChildren(ChartComponent context, ObjectList items, boolean flag, SortableDataSet dataSet, int mode, BaseBand parent, ObjectList sequence, DoubleBox layout) {
    double x = 0;
    // The indent is kept only when the context asks for it. Otherwise advance is given 0.
    if(context.keepsIndent()) {
      x = this.cursor.getCursor();
    }
    for(int mark = 0; mark < items.size(); mark++) {
      ShapeComponent shape = (ShapeComponent) items.get(mark);
      double width = shape.getWidth();
      double height = shape.getHeight();
      if(isBeyondMaxOffset(width)) {
        if(flag) {
          this.cursor.setCursor(context.getLeft());
          this.cursor.setStart(this.cursor.getStart() + height + context.getVerticalGap());
          if(extendTo(height)) {
            this.dirty = false;
            layoutPass(sequence, parent, dataSet, mode);
            layout.value = 0;
          }
        }
        else if(this.columnMode) {
          // move to the next column, then restore the cursor position
          double offset = this.cursor.getStart();
          this.cursor.setStart(layout.value);
          boolean p = this.continuedColumn;
          adjustLeading(this.item2);
          this.continuedColumn = p;
          nextColumn();
          adjustBounds(this.overlay, this.item2);
          this.continuedColumn = true;
          this.forced = true;
          this.cursor.setStart(offset);
        }
        else {
          advanceColumn(x);
        }
      }
      shape.setTop(this.cursor.getStart());
      shape.setLeft(this.cursor.getCursor());
      this.current.addChild(shape);
      this.dirty = false;
      this.dirty2 = false;
      // The horizontal gap goes only between shapes in a row, never after the last one.
      if(mark != items.size() - 1) {
        this.cursor.setCursor(this.cursor.getCursor() + width + context.getHorizontalGap());
      }
    }
    // In column mode the cursor is left alone so the next column can reuse it.
    if(!this.columnMode) {
      advanceCursor();
    }
    return true;
  }

  
  private boolean layoutSpaced(ChartComponent context, ObjectList items, boolean flag, SortableDataSet dataSet, int mode, BaseBand parent, ObjectList sequence, DoubleBox layout) {
    ShapeComponent shape = null;
    ObjectList sequence2 = ObjectList.create(ShapeComponent.class);
    double x = 0;
    if(context.keepsIndent()) {
      x = this.cursor.getCursor();
    }
    for(int mark = 0; mark < items.size(); mark++) {
      shape = (ShapeComponent) items.get(mark);
      double width = shape.getWidth();
      double height = shape.getHeight();
      if(isBeyondMaxPosition(height)) {
        if(flag) {
          this.cursor.setStart(context.getTop());
          this.cursor.setCursor(this.cursor.getCursor() + width + context.getHorizontalGap());
          if(isBeyondMaxOffset(width)) {
            if(this.columnMode) {
              // move to the next column, then restore the cursor position
              double offset = this.cursor.getStart();
              this.cursor.setStart(layout.value);
              boolean p = this.continuedColumn;
              adjustLeading(this.item2);
              this.continuedColumn = p;
              nextColumn();
              adjustBounds(this.overlay, this.item2);
              this.continuedColumn = true;
              this.forced = true;
              this.cursor.setStart(offset);
            }
            else {
              advanceColumn(x);
            }
          }
        }
        else if(extendTo(height)) {
          this.dirty = false;
          layoutPass(sequence, parent, dataSet, mode);
          layout.value = 0;
        }
      }
      shape.setTop(this.cursor.getStart());
      shape.setLeft(this.cursor.getCursor());
      sequence2.append(shape);
      this.current.addChild(shape);
      this.dirty = false;
      this.dirty2 = false;
      // Without the flag, the last shape does not advance the cursor here; the step after the loop
      // adds its height instead. With the flag, every shape advances, including the last.
      if(mark != items.size() - 1 || flag) {
        this.cursor.setStart(this.cursor.getStart() + height + context.getVerticalGap());
      }
    }
    if(!this.columnMode) {
      advanceCursor();
    }
    // After the loop shape holds the last item, so its height is the one added to the maximum Y.
    // For example, shapes at Y 0, 12 and 24 with a last height of 10 leave the cursor at 34.
    shape = (ShapeComponent) items.get(0);
    if(flag) {
      double max = 0;
      for(int mark = 0; mark < items.size(); mark++) {
        shape = (ShapeComponent) items.get(mark);
        max = max > shape.getTop() ? max : shape.getTop();
      }
      this.cursor.setStart(max + shape.getHeight());
    }
    else {
      // Without the flag the cursor moves down by the height of the first item.
      this.cursor.setStart(this.cursor.getStart() + shape.getHeight());
    }
    return true;
  }


  private boolean layoutRow(ShapeLayout shape, SortableDataSet dataSet, int rowIndex, BaseBand band, ObjectList nodes, BaseBand sourceBand, BandShape bandShape, MutableBoolean stop) {
    Object itemRows = null;
    double h;
    // The band placed the link at its left/top; the branches below (and the wraps in
    // layoutChildren) read that as the link's X/Y position, as the grouped branch sets it. Taken
    // before buildItems, whose run moves the link's top.
    shape.setX(shape.getLeft());
    shape.setY(shape.getTop());
    // Bind type 7 first shrinks the shape to the span left after the cursor and takes its extent
    // from a sub-layout of the band using the current bounds.
    if (((LinkShape)shape).getBindType() == 7) {
      h = shape.getXPosition() - this.cursor.getCursor();
      shape.setDisplayWidth(this.cursor.getSpan() - h);
      ExtentTracker extent = new ExtentTracker();
      extent.setCursor(this.bounds.getCursor());
      extent.setEnd(this.bounds.getEnd());
      this.measureAndAdvance(extent, band, nodes);
      shape.setDisplayHeight(extent.getSpan());
      itemRows = null;
    }

    MutableBoolean overflow = new MutableBoolean(false);
    if (dataSet != null) {
      shape.visible = !dataSet.hasMoreRows(rowIndex);
      itemRows = ((LinkShape)shape).buildItems(this.container, this.scaled, 1, 0, 1, dataSet.getDataName(), dataSet.getSourceName(), overflow);
      if (overflow.value) {
        // Overflow means the item build stopped early; the data set is advanced to rowIndex by
        // repeated advanceTo calls until it reports false, so the next pass resumes from that row.
        while(dataSet.advanceTo(rowIndex)) {
        }
      }
    } else {
      itemRows = ((LinkShape)shape).buildItems(this.container, this.scaled, 1, 0, 1, "", "", overflow);
    }

    // Animating converts every bind type except 1 to type 2, so these shapes use the flattened
    // horizontal layout below.
    if (this.animating && ((LinkShape)shape).getBindType() != 1) {
      ((LinkShape)shape).setBindType(2);
    }

    // Grouped shapes are only queued here; the queue is laid out with the next ungrouped shape.
    if (((LinkShape)shape).isGrouped()) {
      this.skipNext = true;
      if (bandShape != null) {
        bandShape.elements.add((LinkShape)shape);
        bandShape.nestedLists.add(itemRows);
      } else {
        sourceBand.valueList.add((LinkShape)shape);
        sourceBand.classList.add(itemRows);
      }

      return true;
    } else {
      int totalItems;
      if (bandShape != null) {
        totalItems = bandShape.elements.size();
      } else {
        totalItems = sourceBand.valueList.size();
      }

      if (totalItems > 0) {
        // focused is forced off while the group is laid out and restored before returning.
        boolean savedFocused = this.focused;
        this.focused = false;
        if (!this.scaled) {
          this.cursor.setLimit(this.getHeight());
        }

        double savedCursor = this.cursor.getCursor();
        if (bandShape != null) {
          bandShape.elements.add((LinkShape)shape);
          bandShape.nestedLists.add(itemRows);
        } else {
          sourceBand.valueList.add((LinkShape)shape);
          sourceBand.classList.add(itemRows);
        }

        int maxRow = 0;
        int maxCol = 0;
        double lastEnd = 0.0D;
        this.cachedDistance = 0.0D;
        DoubleArray maxEnds = new DoubleArray();
        this.rows = new ObjectList(ObjectList.class);
        this.cells = new ObjectList(ObjectList.class);
        this.cell = ObjectList.ofType(ReportPage.class);
        this.cells.add(this.cell);
        this.rows.add(this.cells);
        boolean rowsDone = false;
        DoubleArray startsA = new DoubleArray();
        DoubleArray endsA = new DoubleArray();
        DoubleArray startsB = new DoubleArray();
        DoubleArray endsB = new DoubleArray();
        int count;
        if (bandShape != null) {
          count = bandShape.elements.size();
        } else {
          count = sourceBand.valueList.size();
        }

        startsA.reserve(count);
        endsA.reserve(count);
        startsB.reserve(count);
        endsB.reserve(count);

        LinkShape temp2;
        int iINDEX;
        for(iINDEX = 0; iINDEX < count; ++iINDEX) {
          if (bandShape != null) {
            temp2 = (LinkShape)bandShape.elements.get(iINDEX);
          } else {
            temp2 = (LinkShape)sourceBand.valueList.get(iINDEX);
          }

          startsA.setValue(iINDEX, temp2.getTop());
          endsA.setValue(iINDEX, temp2.getTop() + temp2.getHeight());
          startsB.setValue(iINDEX, temp2.getLeft());
          endsB.setValue(iINDEX, temp2.getLeft() + temp2.getWidth());
        }

        ExtentTracker extent = new ExtentTracker();
        if (((LinkShape)shape).isFixedPosition()) {
          extent.setStart(startsA.getAt(0));
        } else {
          extent.setStart(0.0D);
        }

        extent.setCursor(this.bounds.getCursor());
        extent.setLimit(this.getHeight());
        extent.setEnd(this.bounds.getEnd());
        if (this.animating) {
          if (this.fillGradient != null) {
            extent.setStart(extent.getStart() + this.fillGradient.getHeight());
          }

          if (this.endItem != null) {
            this.cursor.setLimit(this.cursor.getLimit() - this.endItem.getHeight());
          }
        }

        this.measureAndAdvance(extent, band, nodes);
        if (bandShape != null) {
          temp2 = (LinkShape)bandShape.elements.get(0);
        } else {
          temp2 = (LinkShape)sourceBand.valueList.get(0);
        }

        count = 0;

        int iINDEX2;
        int total;
        if (bandShape != null) {
          total = bandShape.elements.size();
        } else {
          total = sourceBand.valueList.size();
        }

        // Position each queued shape relative to the one before it.
        for(iINDEX2 = 0; iINDEX2 < total; ++iINDEX2) {
          ObjectList temp3;
          if (bandShape != null) {
            temp2 = (LinkShape)bandShape.elements.get(iINDEX2);
            temp3 = (ObjectList)bandShape.nestedLists.get(iINDEX2);
          } else {
            temp2 = (LinkShape)sourceBand.valueList.get(iINDEX2);
            temp3 = (ObjectList)sourceBand.classList.get(iINDEX2);
          }

          this.lineWidth = count;
          this.colIndex = 0;
          if (iINDEX2 == 0) {
            this.cursor.setCursor(temp2.getLeft());
            this.cursor.setStart(temp2.getTop());
            temp2.offsetZ = this.cursor.getCursor();
            temp2.offsetY = temp2.getTop() + temp2.getHeight();
          } else {
            LinkShape temp4;
            if (bandShape != null) {
              temp4 = (LinkShape)bandShape.elements.get(iINDEX2 - 1);
            } else {
              temp4 = (LinkShape)sourceBand.valueList.get(iINDEX2 - 1);
            }

            double tempX;
            // A shape that starts at or below the previous shape's bottom edge stacks under it in
            // the same column; its horizontal offset from the previous shape is kept, measured
            // from where that shape was placed.
            if (!rowsDone && startsA.getAt(iINDEX2) >= endsA.getAt(iINDEX2 - 1)) {
              // Example: previous X 10, this X 40 gives an offset of 30, so the cursor goes to the
              // previous offsetZ plus 30.
              tempX = startsB.getAt(iINDEX2) - startsB.getAt(iINDEX2 - 1);
              if (this.lineWidth == 0) {
                this.cursor.setCursor(temp4.offsetZ + tempX);
              } else if (temp4.offsetZ + tempX > extent.getCursor()) {
                this.cursor.setCursor(temp4.offsetZ + tempX);
              } else {
                this.cursor.setCursor(temp4.offsetZ);
              }

              temp2.setX(this.cursor.getCursor());
              // The vertical gap to the previous shape is kept but never negative. Example:
              // previous bottom 50 and this top 58 give a gap of 8.
              tempX = startsA.getAt(iINDEX2) - endsA.getAt(iINDEX2 - 1);
              tempX = tempX > 0.0D ? tempX : 0.0D;

              this.cursor.setStart(temp4.offsetY + tempX);
              temp2.setY(this.cursor.getStart());
              temp2.offsetZ = this.cursor.getCursor();
              temp2.offsetY = this.cursor.getStart() + temp2.getHeight();
              // Row and column lists are reached by index here. This relies on rows already
              // holding an entry at lineWidth and that entry holding one at maxCol.
              this.cells = (ObjectList)this.rows.get(this.lineWidth);
              this.colIndex = maxCol;
              this.cell = (ObjectList)this.cells.get(this.colIndex);
              // If the stacked shape does not fit the remaining height, output moves to the next
              // column slot in this row. A new slot is appended when the current one is the last.
              if (this.isBeyondMaxOffset(temp2.getHeight())) {
                if (this.colIndex == this.cells.size() - 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells.add(this.cell);
                  ++this.colIndex;
                } else {
                  ++this.colIndex;
                  this.cell = (ObjectList)this.cells.get(this.colIndex);
                }

                if (((LinkShape)shape).isFixedPosition()) {
                  this.cursor.setStart(startsA.getAt(iINDEX2));
                  extent.setStart(startsA.getAt(iINDEX2));
                } else {
                  this.cursor.setStart(extent.getStart());
                }

                temp2.setY(extent.getStart());
                temp2.offsetY = extent.getStart() + temp2.getHeight();
              }
            } else if (!rowsDone && startsB.getAt(iINDEX2) >= endsB.getAt(iINDEX2 - 1)) {
              tempX = startsB.getAt(iINDEX2) - endsB.getAt(iINDEX2 - 1);
              tempX = tempX > 0.0D ? tempX : 0.0D;

              this.cursor.setCursor(lastEnd + tempX);
              this.cursor.setStart(temp2.getTop());
              // Side-by-side placement always writes into the last row, starting at its first
              // column cell.
              this.lineWidth = this.rows.size() - 1;
              this.cells = (ObjectList)this.rows.get(this.lineWidth);
              this.cell = (ObjectList)this.cells.get(0);
              if (!this.animating) {
                maxCol = 0;
              }

              if (this.isBeyondMaxPosition(temp2.getWidth())) {
                double endX;
                // maxEnds holds one right-edge value per row index. The first value for a row is
                // appended; later values keep the larger of the stored edge and the cursor. The
                // row pass below uses these values to place the cursor before each row break.
                if (maxEnds.count() <= this.lineWidth) {
                  maxEnds.addIndex(this.cursor.getCursor());
                } else {
                  endX = maxEnds.getAt(this.lineWidth);
                  endX = endX > this.cursor.getCursor() ? endX : this.cursor.getCursor();

                  maxEnds.setValue(this.lineWidth, endX);
                }

                // When the width overflows from the last row, a new row is appended and padded
                // with empty cells up to colIndex. This keeps the column index valid in every row.
                if (this.lineWidth == this.rows.size() - 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells = new ObjectList(ObjectList.class);
                  this.cells.add(this.cell);
                  this.rows.add(this.cells);

                  while(this.cells.size() < this.colIndex + 1) {
                    this.cell = ObjectList.ofType(ReportPage.class);
                    this.cells.add(this.cell);
                  }

                  ++this.lineWidth;
                  this.cachedDistance = 0.0D;
                  this.cursor.setCursor(extent.getCursor());
                  temp2.setX(extent.getCursor());
                } else {
                  ++this.lineWidth;
                  this.cells = (ObjectList)this.rows.get(this.lineWidth);

                  while(this.cells.size() < this.colIndex + 1) {
                    this.cell = ObjectList.ofType(ReportPage.class);
                    this.cells.add(this.cell);
                  }

                  this.cell = (ObjectList)this.cells.get(this.colIndex);
                  this.cursor.setCursor(extent.getCursor());
                  temp2.setX(extent.getCursor());
                }
              } else {
                temp2.setX(this.cursor.getCursor());
              }

              temp2.offsetZ = this.cursor.getCursor();
              temp2.offsetY = temp2.getTop() + temp2.getHeight();
              count = this.lineWidth;
            } else {
              this.cursor.setCursor(temp2.getLeft());
              this.cursor.setStart(temp2.getTop());
              this.colIndex = 0;
              this.lineWidth = 0;
              this.cells = (ObjectList)this.rows.get(0);
              this.cell = (ObjectList)this.cells.get(0);
              rowsDone = true;
            }
          }

          ObjectList tempList;
          ReportPage tempPage;
          double tempWidth1;
          // Bind type 1 lays out only the first page of the first item list. Types 2 and 5 flatten
          // every list horizontally, types 3, 6 and 7 flatten them vertically, and any other type
          // lays each list out as its own column.
          if (temp2.getBindType() == 1) {
            // An empty item list places nothing, but it still advances lastEnd by the shape's
            // width so later side-by-side shapes keep their spacing.
            if (temp3 == null || temp3.size() <= 0) {
              lastEnd = this.cursor.getCursor() + temp2.getWidth();
              if (this.colIndex > maxCol) {
                if (this.animating) {
                  this.cachedDistance = 0.0D;
                }

                maxCol = this.colIndex;
              }
              continue;
            }

            tempList = (ObjectList)temp3.get(0);
            if (tempList == null || tempList.size() <= 0) {
              lastEnd = this.cursor.getCursor() + temp2.getWidth();
              if (this.colIndex > maxCol) {
                if (this.animating) {
                  this.cachedDistance = 0.0D;
                }

                maxCol = this.colIndex;
              }
              continue;
            }

            ObjectList pageList = ObjectList.ofType(ReportPage.class);
            tempPage = (ReportPage)tempList.get(0);
            tempWidth1 = tempPage.getWidth();
            if (this.isBeyondMaxPosition(tempWidth1)) {
              if (maxEnds.count() <= this.lineWidth) {
                maxEnds.addIndex(this.cursor.getCursor());
              } else {
                double rowEnd = maxEnds.getAt(this.lineWidth);
                rowEnd = rowEnd > this.cursor.getCursor() ? rowEnd : this.cursor.getCursor();

                maxEnds.setValue(this.lineWidth, rowEnd);
              }

              if (this.lineWidth == this.rows.size() - 1) {
                this.cell = ObjectList.ofType(ReportPage.class);
                this.cells = new ObjectList(ObjectList.class);
                this.cells.add(this.cell);
                this.rows.add(this.cells);

                while(this.cells.size() < this.colIndex + 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells.add(this.cell);
                }

                ++this.lineWidth;
                this.cachedDistance = 0.0D;
                this.cursor.setCursor(extent.getCursor());
              } else {
                ++this.lineWidth;
                this.cells = (ObjectList)this.rows.get(this.lineWidth);

                while(this.cells.size() < this.colIndex + 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells.add(this.cell);
                }

                this.cell = (ObjectList)this.cells.get(this.colIndex);
                this.cursor.setCursor(extent.getCursor());
              }
            }

            pageList.add(tempPage);
            this.layoutColumn(temp2, pageList, false, band, nodes, extent, maxEnds);
            this.cursor.setCursor(this.cursor.getCursor() + tempWidth1);
            if (this.animating) {
              this.cursor.setStart(this.cursor.getStart() + temp2.getHeight());
            }
          } else if (temp2.getBindType() != 2 && temp2.getBindType() != 5) {
            if (temp2.getBindType() != 3 && temp2.getBindType() != 6 && temp2.getBindType() != 7) {
              // Every item list starts again from the same start and column, so the lists line up
              // side by side and are separated by the vertical gap.
              double tempSTART = this.cursor.getStart();
              int savedCol = this.colIndex;

              for(int colChildren = 0; colChildren < temp3.size(); ++colChildren) {
                this.cursor.setStart(tempSTART);
                this.colIndex = savedCol;
                this.cell = (ObjectList)this.cells.get(this.colIndex);
                tempList = (ObjectList)temp3.get(colChildren);
                if (tempList.size() != 0) {
                  double tempX = ((ReportPage)tempList.get(0)).getWidth();
                  if (this.isBeyondMaxPosition(tempX)) {
                    if (maxEnds.count() <= this.lineWidth) {
                      maxEnds.addIndex(this.cursor.getCursor());
                    } else {
                      double rowEnd = maxEnds.getAt(this.lineWidth);
                      rowEnd = rowEnd > this.cursor.getCursor() ? rowEnd : this.cursor.getCursor();

                      maxEnds.setValue(this.lineWidth, rowEnd);
                    }

                    if (this.lineWidth == this.rows.size() - 1) {
                      this.cell = ObjectList.ofType(ReportPage.class);
                      this.cells = new ObjectList(ObjectList.class);
                      this.cells.add(this.cell);
                      this.rows.add(this.cells);

                      while(this.cells.size() < this.colIndex + 1) {
                        this.cell = ObjectList.ofType(ReportPage.class);
                        this.cells.add(this.cell);
                      }

                      ++this.lineWidth;
                      this.cachedDistance = 0.0D;
                      this.cursor.setCursor(extent.getCursor());
                    } else {
                      ++this.lineWidth;
                      this.cells = (ObjectList)this.rows.get(this.lineWidth);

                      while(this.cells.size() < this.colIndex + 1) {
                        this.cell = ObjectList.ofType(ReportPage.class);
                        this.cells.add(this.cell);
                      }

                      this.cell = (ObjectList)this.cells.get(this.colIndex);
                      this.cursor.setCursor(extent.getCursor());
                    }
                  }

                  this.layoutColumn(temp2, tempList, false, band, nodes, extent, maxEnds);
                  // The gap is added only between lists. Example: three lists of width 100 with a
                  // gap of 5 move the cursor by 310.
                  if (colChildren != temp3.size() - 1) {
                    this.cursor.setCursor(this.cursor.getCursor() + tempX + temp2.getVGap());
                  } else {
                    this.cursor.setCursor(this.cursor.getCursor() + tempX);
                  }
                }
              }
            } else {
              if (temp3 == null || temp3.size() <= 0) {
                lastEnd = this.cursor.getCursor() + temp2.getWidth();
                if (this.colIndex > maxCol) {
                  if (this.animating) {
                    this.cachedDistance = 0.0D;
                  }

                  maxCol = this.colIndex;
                }
                continue;
              }

              tempList = (ObjectList)temp3.get(0);
              if (tempList == null || tempList.size() <= 0) {
                lastEnd = this.cursor.getCursor() + temp2.getWidth();
                if (this.colIndex > maxCol) {
                  if (this.animating) {
                    this.cachedDistance = 0.0D;
                  }

                  maxCol = this.colIndex;
                }
                continue;
              }

              double tempX = ((ReportPage)tempList.get(0)).getHeight();
              tempList = ObjectList.ofType(ReportPage.class);

              for(int colChildren = 0; colChildren < temp3.size(); ++colChildren) {
                ObjectList tempList2 = (ObjectList)temp3.get(colChildren);
                if (tempList2.size() != 0) {
                  int count2 = 0;

                  while(count2 < tempList2.size()) {
                    tempList.add(tempList2.get(count2));
                    ++count2;
                  }
                }
              }

              if (this.isBeyondMaxOffset(tempX)) {
                if (this.colIndex == this.cells.size() - 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells.add(this.cell);
                  ++this.colIndex;
                } else {
                  ++this.colIndex;
                  this.cell = (ObjectList)this.cells.get(this.colIndex);
                }

                this.cursor.setStart(extent.getStart());
                temp2.offsetY = extent.getStart();
              }

              // keepsPosition resets the extent's top to the shape's own design Y before the
              // reverse layout, so its pages start where it was drawn rather than at the extent's
              // top.
              if (((LinkShape)shape).isFixedPosition()) {
                extent.setStart(startsA.getAt(iINDEX2));
              }

              this.layoutRow(temp2, tempList, temp2.getBindType() == 6, band, nodes, extent, maxEnds);
            }
          } else {
            if (temp3 == null || temp3.size() <= 0) {
              lastEnd = this.cursor.getCursor() + temp2.getWidth();
              if (this.colIndex > maxCol) {
                if (this.animating) {
                  this.cachedDistance = 0.0D;
                }

                maxCol = this.colIndex;
              }
              continue;
            }

            tempList = (ObjectList)temp3.get(0);
            if (tempList == null || tempList.size() <= 0) {
              lastEnd = this.cursor.getCursor() + temp2.getWidth();
              if (this.colIndex > maxCol) {
                if (this.animating) {
                  this.cachedDistance = 0.0D;
                }

                maxCol = this.colIndex;
              }
              continue;
            }

            double tempX = ((ReportPage)tempList.get(0)).getWidth();
            tempList = ObjectList.ofType(ReportPage.class);

            for(int colChildren = 0; colChildren < temp3.size(); ++colChildren) {
              ObjectList tempList2 = (ObjectList)temp3.get(colChildren);
              if (tempList2.size() != 0) {
                int count2 = 0;

                while(count2 < tempList2.size()) {
                  tempList.add(tempList2.get(count2));
                  ++count2;
                }
              }
            }

            if (this.isBeyondMaxPosition(tempX)) {
              if (maxEnds.count() <= this.lineWidth) {
                maxEnds.addIndex(this.cursor.getCursor());
              } else {
                double rowEnd = maxEnds.getAt(this.lineWidth);
                rowEnd = rowEnd > this.cursor.getCursor() ? rowEnd : this.cursor.getCursor();

                maxEnds.setValue(this.lineWidth, rowEnd);
              }

              if (this.lineWidth == this.rows.size() - 1) {
                this.cell = ObjectList.ofType(ReportPage.class);
                this.cells = new ObjectList(ObjectList.class);
                this.cells.add(this.cell);
                this.rows.add(this.cells);

                while(this.cells.size() < this.colIndex + 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells.add(this.cell);
                }

                ++this.lineWidth;
                this.cachedDistance = 0.0D;
                this.cursor.setCursor(extent.getCursor());
              } else {
                ++this.lineWidth;
                this.cells = (ObjectList)this.rows.get(this.lineWidth);

                while(this.cells.size() < this.colIndex + 1) {
                  this.cell = ObjectList.ofType(ReportPage.class);
                  this.cells.add(this.cell);
                }

                this.cell = (ObjectList)this.cells.get(this.colIndex);
                this.cursor.setCursor(extent.getCursor());
              }
            }

            if (((LinkShape)shape).isFixedPosition()) {
              extent.setStart(startsA.getAt(iINDEX2));
            }

            this.layoutColumn(temp2, tempList, temp2.getBindType() == 5, band, nodes, extent, maxEnds);
            this.cursor.setCursor(this.cursor.getCursor() + tempX);
            if (this.animating) {
              this.cursor.setStart(this.cursor.getStart() + temp2.getHeight());
            }
          }

          // A new deeper row resets lastEnd, because side-by-side spacing is measured only within
          // the deepest row.
          if (this.lineWidth > maxRow) {
            lastEnd = 0.0D;
            maxRow = this.lineWidth;
          }

          if (this.colIndex > maxCol) {
            if (this.animating) {
              this.cachedDistance = 0.0D;
            }

            maxCol = this.colIndex;
          }

          if (maxRow == this.lineWidth) {
            lastEnd = lastEnd > this.cursor.getCursor() ? lastEnd : this.cursor.getCursor();
          }

          // cachedDistance records how far the group reached: the vertical start when animating,
          // or the horizontal cursor on the last row otherwise. It is applied to the cursor after
          // the group is finished.
          if (this.animating) {
            if (this.colIndex == this.cells.size() - 1) {
              this.cachedDistance = this.cachedDistance > this.cursor.getStart() ? this.cachedDistance : this.cursor.getStart();
            }
          } else if (this.lineWidth == this.rows.size() - 1) {
            this.cachedDistance = this.cachedDistance > this.cursor.getCursor() ? this.cachedDistance : this.cursor.getCursor();
          }
        }

        // Emit the collected pages row by row, breaking columns and pages between them.
        int count2;
        // Pages are placed only after all of them are assigned to rows and cells. Column and page
        // breaks can then happen between whole cells without splitting one shape's output.
        for(iINDEX2 = 0; iINDEX2 < this.rows.size(); ++iINDEX2) {
          int colChildren = 0;
          // Once the caller's stop flag is set, the intermediate layoutElements call between
          // columns is skipped for this row. The flag is set after the first row that runs it.
          if (stop != null && stop.value) {
            colChildren = 1;
          }

          ObjectList tempCells = (ObjectList)this.rows.get(iINDEX2);

          for(total = 0; total < tempCells.size(); ++total) {
            ObjectList listRows = (ObjectList)tempCells.get(total);

            for(count2 = 0; count2 < listRows.size(); ++count2) {
              ReportPage tempPage2 = (ReportPage)listRows.get(count2);
              this.placeItem(tempPage2);
            }

            if (total < tempCells.size() - 1) {
              if (this.animating) {
                h = this.cursor.getCursor();
                // Column breaks run with the cursor restored to where the group started, then
                // return to the position reached. Later cells of the same row continue
                // horizontally.
                this.cursor.setCursor(savedCursor);
                boolean bTemp = this.focused;
                // focused is kept across adjustLeading, then forced on together with forced after
                // the column break while animating.
                this.adjustLeading(this.endItem);
                this.focused = bTemp;
                this.nextColumn();
                this.adjustBounds(this.fillGradient, this.endItem);
                this.focused = true;
                this.forced = true;
                this.cursor.setCursor(h);
              } else {
                this.nextColumn();
                if (colChildren == 0) {
                  h = this.cursor.getCursor();
                  this.cursor.setCursor(savedCursor);
                  this.layoutElements(nodes, band, dataSet, rowIndex, true);
                  this.cursor.setCursor(h);
                }
              }
            }
          }

          if (colChildren == 0 && stop != null) {
            stop.value = true;
          }

          if (!this.animating) {
            this.advanceCursor();
          }

          if (!this.scaled && iINDEX2 < this.rows.size() - 1) {
            // Before the next row, the cursor moves to the right edge recorded for this row in
            // maxEnds. If that plus one overflows, a page pass runs and the stop flag is cleared
            // so layoutElements runs again on the new page.
            this.cursor.setCursor(maxEnds.getAt(iINDEX2));
            if (this.extendTo(this.cursor.getSpan() + 1.0D) && stop != null) {
              stop.value = false;
            }

            this.layoutPass(nodes, band, dataSet, rowIndex);
            this.dirty = false;
          }
        }

        double tempX = this.getWidth();
        if (bandShape != null) {
          total = bandShape.elements.size();
        } else {
          total = sourceBand.valueList.size();
        }

        count2 = 0;

        // Finds the smallest offsetX among the queued shapes, starting from the layout width. It
        // is stored on the last shape examined in the placement loop, then the queue is cleared so
        // the next group starts empty.
        while(true) {
          if (count2 >= total) {
            temp2.offsetX = tempX;
            if (this.animating) {
              this.cursor.setStart(this.cachedDistance);
            } else {
              this.cursor.clampCursor(this.cachedDistance);
            }

            if (bandShape != null) {
              bandShape.elements.clear();
              bandShape.nestedLists.clear();
            } else {
              sourceBand.valueList.clear();
              sourceBand.classList.clear();
            }

            if (this.scaled) {
              this.cursor.setStart(this.cursor.getStart() + shape.getHeight());
            }

            if (this.animating) {
              this.cursor.setCursor(savedCursor);
            }

            // focused was cleared for the whole group and is restored here on every path that
            // reaches it.
            this.focused = savedFocused;
            return true;
          }

          LinkShape tempShape;
          if (bandShape != null) {
            tempShape = (LinkShape)bandShape.elements.get(count2);
          } else {
            tempShape = (LinkShape)sourceBand.valueList.get(count2);
          }

          tempX = tempX < tempShape.offsetX ? tempX : tempShape.offsetX;
          ++count2;
        }
      } else {
        // This branch handles a single ungrouped shape when nothing is queued. An empty item list
        // restores the cursor and returns false, so the caller can tell that nothing was placed.
        boolean savedFocused = this.focused;
        this.focused = false;
        double savedCursor = this.cursor.getCursor();
        if (!this.scaled) {
          this.cursor.setLimit(this.getHeight());
        }

        this.cursor.setCursor(shape.getXPosition());
        if (this.animating && this.endItem != null) {
          this.cursor.setLimit(this.cursor.getLimit() - this.endItem.getHeight());
        }

        ObjectList tempRows;
        ObjectList listRows;
        int fINDEX;
        double tempS;
        ObjectList cellRows;
        ReportPage tempPage;
        int tempCount;
        if (((LinkShape)shape).getBindType() == 1) {
          if (itemRows != null && ((ObjectList)itemRows).size() > 0) {
            this.cursor.setStart(shape.getYPosition());
            tempRows = (ObjectList)((ObjectList)itemRows).get(0);
            if (tempRows != null && tempRows.size() > 0) {
              listRows = new ObjectList(ReportPage.class);
              tempPage = (ReportPage)tempRows.get(0);
              tempS = tempPage.getWidth();
              // When the first page's width would overflow, a page pass runs before the layout,
              // and dirty is cleared first so that pass is not treated as pending.
              if (this.extendTo(tempS)) {
                this.dirty = false;
                this.layoutPass(nodes, band, dataSet, rowIndex);
              }

              listRows.add(tempPage);
              this.layoutChildren(shape, listRows, false, dataSet, rowIndex, band, nodes, savedCursor);
              // the region's page width is its height (startFrame); the main flow runs down the start
              this.cursor.setStart(this.cursor.getStart() + tempS);
              if (this.animating) {
                this.cursor.setStart(this.cursor.getStart() + shape.getHeight());
              }
            } else {
              this.cursor.setCursor(savedCursor);
              return false;
            }
          } else {
            this.cursor.setCursor(savedCursor);
            return false;
          }
        } else if (((LinkShape)shape).getBindType() != 2 && ((LinkShape)shape).getBindType() != 5) {
          if (((LinkShape)shape).getBindType() != 3 && ((LinkShape)shape).getBindType() != 6 && ((LinkShape)shape).getBindType() != 7) {
            for(fINDEX = 0; fINDEX < ((ObjectList)itemRows).size(); ++fINDEX) {
              this.cursor.setStart(shape.getYPosition());
              ObjectList tempList1 = (ObjectList)((ObjectList)itemRows).get(fINDEX);
              if (tempList1.size() == 0) {
                this.cursor.setCursor(savedCursor);
                return false;
              }

              tempS = ((ReportPage)tempList1.get(0)).getWidth();
              if (this.extendTo(tempS)) {
                this.dirty = false;
                this.layoutPass(nodes, band, dataSet, rowIndex);
              }

              this.layoutChildren(shape, tempList1, false, dataSet, rowIndex, band, nodes, savedCursor);
              if (fINDEX != ((ObjectList)itemRows).size() - 1) {
                this.cursor.setCursor(this.cursor.getCursor() + tempS + ((LinkShape)shape).getVGap());
              } else {
                this.cursor.setCursor(this.cursor.getCursor() + tempS);
              }
            }
          } else {
            if (itemRows != null && ((ObjectList)itemRows).size() > 0) {
              this.cursor.setStart(shape.getYPosition());
              tempRows = (ObjectList)((ObjectList)itemRows).get(0);
              if (tempRows != null && tempRows.size() > 0) {
                double tempX = ((ReportPage)tempRows.get(0)).getHeight();
                listRows = new ObjectList(ReportPage.class);

                for(fINDEX = 0; fINDEX < ((ObjectList)itemRows).size(); ++fINDEX) {
                  ObjectList tempList3 = (ObjectList)((ObjectList)itemRows).get(fINDEX);
                  if (tempList3.size() == 0) {
                    this.cursor.setCursor(savedCursor);
                    return false;
                  }

                  for(tempCount = 0; tempCount < tempList3.size(); ++tempCount) {
                    listRows.add(tempList3.get(tempCount));
                  }
                }

                // Vertical bind types move to a new column when the first page's height does not
                // fit, instead of moving to a new page.
                if (this.isBeyondMaxOffset(tempX)) {
                  this.nextColumn();
                }

                this.layoutChildrenReverse(shape, listRows, ((LinkShape)shape).getBindType() == 6, dataSet, rowIndex, band, nodes, savedCursor);
              } else {
                this.cursor.setCursor(savedCursor);
                return false;
              }
            } else {
              this.cursor.setCursor(savedCursor);
              return false;
            }
          }
        } else {
          if (itemRows != null && ((ObjectList)itemRows).size() > 0) {
            this.cursor.setStart(shape.getYPosition());
            tempRows = (ObjectList)((ObjectList)itemRows).get(0);
            if (tempRows != null && tempRows.size() > 0) {
              tempS = ((ReportPage)tempRows.get(0)).getWidth();
              listRows = new ObjectList(ReportPage.class);

              for(fINDEX = 0; fINDEX < ((ObjectList)itemRows).size(); ++fINDEX) {
                cellRows = (ObjectList)((ObjectList)itemRows).get(fINDEX);
                if (cellRows.size() == 0) {
                  this.cursor.setCursor(savedCursor);
                  return false;
                }

                for(tempCount = 0; tempCount < cellRows.size(); ++tempCount) {
                  listRows.add(cellRows.get(tempCount));
                }
              }

              if (this.extendTo(tempS)) {
                this.dirty = false;
                this.layoutPass(nodes, band, dataSet, rowIndex);
              }

              this.layoutChildren(shape, listRows, ((LinkShape)shape).getBindType() == 5, dataSet, rowIndex, band, nodes, savedCursor, stop);
              this.cursor.setCursor(this.cursor.getCursor() + tempS);
              if (this.animating) {
                this.cursor.setStart(this.cursor.getStart() + shape.getHeight());
              }
            } else {
              this.cursor.setCursor(savedCursor);
              return false;
            }
          } else {
            this.cursor.setCursor(savedCursor);
            return false;
          }
        }

        // Scaled layouts advance the start by the shape's height. Animating layouts already did
        // that per branch and put the cursor back to where it was before this shape.
        if (this.scaled && !this.animating) {
          this.cursor.setStart(this.cursor.getStart() + shape.getHeight());
        }

        if (this.animating) {
          this.cursor.setCursor(savedCursor);
        }

        this.focused = savedFocused;
        return true;
      }
    }
  }

	// methods
	private void layoutColumn(LinkShape linkItem, ObjectList items, boolean side, BaseBand owner, ObjectList bandList, ExtentTracker chain, DoubleArray heightList)
	{
		ReportPage wrapper = null;
		double elementHeight = 0.0D;
		double elementWidth = 0.0D;

		for (int k = 0; k < items.size(); k++)
		{
			wrapper = (ReportPage) items.get(k);

			elementHeight = wrapper.getHeight();
			elementWidth = wrapper.getWidth();

			if (isBeyondMaxOffset(elementHeight))
			{
				if (side)
				{
					cursor.setStart(linkItem.getTop());
					cursor.setCursor(cursor.getCursor() + elementWidth + linkItem.getVGap());

					if (isBeyondMaxPosition(elementWidth))
					{
						// heightList keeps, per line index, the largest cursor reached, so it
						// either grows by one or takes the max in place.
						if (heightList.count() <= lineWidth)
						{
							heightList.addIndex(cursor.getCursor());
						}
						else
						{
							double existingHeight = heightList.getAt(lineWidth);
							double largestHeight = existingHeight > cursor.getCursor() ? existingHeight : cursor.getCursor();
							heightList.setValue(lineWidth, largestHeight);
						}

						// On the last existing line a new row is appended and padded with empty
						// cells up to colIndex, so cells.get(colIndex) stays valid on every row.
						if (lineWidth == rows.size() - 1)
						{
							cell = ObjectList.create(ReportPage.class);
							cells = new ObjectList(ObjectList.class);
							cells.add(cell);
							rows.add(cells);

							// Padding makes the row hold colIndex + 1 cells. The last one created
							// becomes the current cell.
							while (cells.size() < colIndex + 1)
							{
								cell = ObjectList.create(ReportPage.class);
								cells.add(cell);
							}

							lineWidth++;
							cachedDistance = 0.0D;

							cursor.setCursor(chain.getCursor());
						}
						else
						{
							lineWidth++;
							cells = (ObjectList) rows.get(lineWidth);

							while (cells.size() < colIndex + 1)
							{
								cell = ObjectList.create(ReportPage.class);
								cells.add(cell);
							}

							cell = (ObjectList) cells.get(colIndex);
							cursor.setCursor(chain.getCursor());
						}
					}
				}
				else
				{
					if (colIndex == cells.size() - 1)
					{
						cell = ObjectList.create(ReportPage.class);
						cells.add(cell);
						colIndex++;
					}
					else
					{
						colIndex++;
						cell = (ObjectList) cells.get(colIndex);
					}

					cursor.setStart(chain.getStart());
					linkItem.offsetY = chain.getStart();
				}
			}

			wrapper.setLeft(cursor.getCursor());
			wrapper.setTop(cursor.getStart());

			cell.add(wrapper);

			// offsetY only grows, and tracks the lowest bottom edge placed so far.
			linkItem.offsetY = linkItem.offsetY > cursor.getStart() + elementHeight ? linkItem.offsetY : cursor.getStart() + elementHeight;

			// No gap follows the last item, so the cursor ends at its top edge.
			if (k == items.size() - 1)
				continue;

			cursor.setStart(cursor.getStart() + elementHeight + linkItem.getHGap());
		}
	}


	/**
	 * Row counterpart of layoutColumn: items run left to right and wrap by width. With side, a
	 * wrap goes to the next column, otherwise to the next line.
	 */
	private void layoutRow(LinkShape linkItem, ObjectList items, boolean side, BaseBand owner, ObjectList bandList, ExtentTracker chain, DoubleArray heightList)
	{
		ReportPage wrapper = null;
		double elementHeight = 0.0D;
		double elementWidth = 0.0D;
		double rowWidth = 0.0D;
		double colHeight = 0.0D;

		for (int j = 0; j < items.size(); j++)
		{
			wrapper = (ReportPage) items.get(j);

			elementHeight = wrapper.getHeight();
			elementWidth = wrapper.getWidth();

			// Bind type 7 measures the item by its bottom edge instead of its width. The last such
			// value is kept to advance the cursor after the loop.
			if (linkItem.getBindType() == 7 && wrapper.getItemCount() > 0)
				elementWidth = colHeight = wrapper.getBottomEdge();

			if (!isBeyondMaxPosition(elementWidth))
			{
				wrapper.setLeft(cursor.getCursor());
				wrapper.setTop(cursor.getStart());

				rowWidth = rowWidth > wrapper.getLeft() ? rowWidth : wrapper.getLeft();

				cell.add(wrapper);

				if (j == items.size() - 1)
					continue;

				cursor.setCursor(cursor.getCursor() + elementWidth + linkItem.getVGap());
			}
			else
			{
				if (side)
				{
					cursor.setCursor(linkItem.getLeft());
					cursor.setStart(cursor.getStart() + elementHeight + linkItem.getHGap());

					if (isBeyondMaxOffset(elementHeight))
					{
						if (colIndex == cells.size() - 1)
						{
							cell = ObjectList.create(ReportPage.class);
							cells.add(cell);
							colIndex++;

							cursor.setStart(chain.getStart());
							linkItem.offsetY = chain.getStart();
						}
						else
						{
							colIndex++;
							cell = (ObjectList) cells.get(colIndex);
							cursor.setStart(chain.getStart());
							linkItem.offsetY = chain.getStart();
						}
					}
				}
				else
				{
					if (heightList.count() <= lineWidth)
					{
						heightList.addIndex(cursor.getCursor());
					}
					else
					{
						double existingHeight = heightList.getAt(lineWidth);
						double largestHeight = existingHeight > cursor.getCursor() ? existingHeight : cursor.getCursor();
						heightList.setValue(lineWidth, largestHeight);
					}

					if (lineWidth == rows.size() - 1)
					{
						cell = ObjectList.create(ReportPage.class);
						cells = new ObjectList(ObjectList.class);
						cells.add(cell);
						rows.add(cells);

						while (cells.size() < colIndex + 1)
						{
							cell = ObjectList.create(ReportPage.class);
							cells.add(cell);
						}

						lineWidth++;
						cachedDistance = 0.0D;

						cursor.setCursor(chain.getCursor());
					}
					else
					{
						lineWidth++;
						cells = (ObjectList) rows.get(lineWidth);

						while (cells.size() < colIndex + 1)
						{
							cell = ObjectList.create(ReportPage.class);
							cells.add(cell);
						}

						cell = (ObjectList) cells.get(colIndex);
						cursor.setCursor(chain.getCursor());
					}
				}

				wrapper.setLeft(cursor.getCursor());
				wrapper.setTop(cursor.getStart());

				rowWidth = rowWidth > wrapper.getLeft() ? rowWidth : wrapper.getLeft();

				cell.add(wrapper);

				if (j == items.size() - 1)
					continue;

				cursor.setCursor(cursor.getCursor() + elementWidth + linkItem.getVGap());
			}
		}

		// The final advance uses the first item's size, not the last item's, so it assumes a
		// uniform item size. An empty list throws here.
		ReportPage lastItem = (ReportPage) items.get(0);

		if (side)
			cursor.setCursor(rowWidth + lastItem.getWidth());
		else
		if (linkItem.getBindType() == 7)
			cursor.setCursor(cursor.getCursor() + colHeight);
		else
			cursor.setCursor(cursor.getCursor() + lastItem.getWidth());

		linkItem.offsetY = cursor.getStart() + lastItem.getHeight();
	}


	private boolean layoutChildren(ShapeLayout mapped, ObjectList links, boolean preserve, SortableDataSet dataset, int offset, BaseBand below, ObjectList subBands, double save)
	{
		return layoutChildren(mapped, links, preserve, dataset, offset, below, subBands, save, null);
	}


	/**
	 * wrap, when given, records that between-column elements were already laid out once, so later
	 * calls skip layoutElements.
	 */
	private boolean layoutChildren(ShapeLayout mapped, ObjectList links, boolean preserve, SortableDataSet dataset, int offset, BaseBand below, ObjectList subBands, double save, MutableBoolean wrap)
	{
		boolean wrapped = false;
		double arranged = 0.0D;

		if (((LinkShape) mapped).isFixedPosition())
			arranged = cursor.getStart();

		if (wrap != null)
			wrapped = wrap.value;

		for (int i = 0; i < links.size(); i++)
		{
			ReportPage wrapper = (ReportPage) links.get(i);
			double elementHeight = wrapper.getHeight();
			double elementWidth = wrapper.getWidth();

			if (!isBeyondMaxOffset(elementHeight))
			{
				wrapper.setLeft(cursor.getCursor());
				wrapper.setTop(cursor.getStart());

				placeItem(wrapper);

				if (i == links.size() - 1)
					continue;

				cursor.setStart(cursor.getStart() + elementHeight + ((LinkShape) mapped).getHGap());
			}
			else
			{
				if (preserve)
				{
					cursor.setStart(mapped.getYPosition());
					cursor.setCursor(cursor.getCursor() + elementWidth + ((LinkShape) mapped).getVGap());

					if (extendTo(elementWidth))
					{
						dirty = false;
						layoutPass(subBands, below, dataset, offset);
					}
				}
				else
				{
					// While animating, the cursor is moved to save for the leading and bounds
					// adjustments, then restored. focused survives adjustLeading, and both flags
					// end up set.
					if (animating)
					{
						double restore = cursor.getCursor();
						cursor.setCursor(save);

						boolean needed = focused;
						adjustLeading(endItem);
						focused = needed;

						nextColumn();
						adjustBounds(fillGradient, endItem);

						focused = true;
						forced = true;

						cursor.setCursor(restore);
					}
					else
					{
						// A fixed-position link advances to the start captured on entry. Otherwise
						// it advances from 0.
						advanceColumn(arranged);

						if (!wrapped)
							layoutElements(subBands, below, dataset, offset, true);
					}
				}

				wrapper.setLeft(cursor.getCursor());
				wrapper.setTop(cursor.getStart());

				placeItem(wrapper);

				if (i != links.size() - 1)
					cursor.setStart(cursor.getStart() + elementHeight + ((LinkShape) mapped).getHGap());
			}
		}

		// The wrap flag is set once any non-wrapped pass finishes.
		if (!wrapped && wrap != null)
			wrap.value = true;

		if (!animating)
			advanceCursor();

		return true;
	}


	private boolean layoutChildrenReverse(ShapeLayout mapped, ObjectList links, boolean preserve, SortableDataSet dataset, int offset, BaseBand below, ObjectList subBands, double save)
	{
		return layoutChildrenReverse(mapped, links, preserve, dataset, offset, below, subBands, save, null);
	}


	private boolean layoutChildrenReverse(ShapeLayout mapped, ObjectList links, boolean preserve, SortableDataSet dataset, int offset, BaseBand below, ObjectList subBands, double save, MutableBoolean wrap)
	{
		boolean wrapped = false;
		double maxWidth = 0.0D;
		double colHeight = 0.0D;
		double arranged = 0.0D;

		if (((LinkShape) mapped).isFixedPosition())
			arranged = cursor.getStart();

		if (wrap != null)
			wrapped = wrap.value;

		for (int i = 0; i < links.size(); i++)
		{
			ReportPage wrapper = (ReportPage) links.get(i);
			double elementHeight = wrapper.getHeight();
			double elementWidth = wrapper.getWidth();

			if (((LinkShape) mapped).getBindType() == 7 && wrapper.getItemCount() > 0)
				elementWidth = colHeight = wrapper.getBottomEdge();

			if (!isBeyondMaxPosition(elementWidth))
			{
				wrapper.setLeft(cursor.getCursor());
				wrapper.setTop(cursor.getStart());

				maxWidth = maxWidth > wrapper.getLeft() ? maxWidth : wrapper.getLeft();

				placeItem(wrapper);

				// preserve keeps the trailing gap after the last item too, so the final advance
				// below includes it.
				if (i != links.size() - 1 || preserve)
					cursor.setCursor(cursor.getCursor() + elementWidth + ((LinkShape) mapped).getVGap());
			}
			else
			{
				if (preserve)
				{
					cursor.setCursor(mapped.getXPosition());
					cursor.setStart(cursor.getStart() + elementHeight + ((LinkShape) mapped).getHGap());

					if (isBeyondMaxOffset(elementHeight))
					{
						if (animating)
						{
							double restore = cursor.getCursor();
							cursor.setCursor(save);

							boolean needed = focused;
							adjustLeading(endItem);
							focused = needed;

							nextColumn();
							adjustBounds(fillGradient, endItem);

							focused = true;
							forced = true;

							cursor.setCursor(restore);
						}
						else
						{
							advanceColumn(arranged);

							if (!wrapped)
								layoutElements(subBands, below, dataset, offset, true);
						}
					}
				}
				else
				if (extendTo(elementWidth))
				{
					dirty = false;
					layoutPass(subBands, below, dataset, offset);
				}

				wrapper.setLeft(cursor.getCursor());
				wrapper.setTop(cursor.getStart());

				maxWidth = maxWidth > wrapper.getLeft() ? maxWidth : wrapper.getLeft();

				placeItem(wrapper);

				if (i != links.size() - 1 || preserve)
					cursor.setCursor(cursor.getCursor() + elementWidth + ((LinkShape) mapped).getVGap());
			}
		}

		// Unlike layoutChildren, wrap.value is set only when it was already true on entry.
		if (wrapped && wrap != null)
			wrap.value = true;

		if (!animating)
			advanceCursor();

		// Same first-item sizing as layoutRow; an empty links list throws.
		ReportPage lastItem = (ReportPage) links.get(0);

		if (preserve)
			cursor.setCursor(maxWidth + lastItem.getWidth());
		else
		if (((LinkShape) mapped).getBindType() == 7)
			cursor.setCursor(cursor.getCursor() + colHeight);
		else
			cursor.setCursor(cursor.getCursor() + lastItem.getWidth());

		return true;
	}


	// Moves the page's items into the current page, offset by the page's position.
	private boolean placeItem(ReportPage wrapper)
	{
		for (int j = 0; j < wrapper.getItemCount(); j++)
		{
			ShapeComponent gadget = wrapper.getComponent(j);
			gadget.setLeft(gadget.getLeft() + wrapper.getLeft());
			gadget.setTop(gadget.getTop() + wrapper.getTop());

			current.addChild(gadget);
			dirty = false;
			dirty2 = false;
		}

		// An animating layout clears the focus flags once real items are placed.
		if (animating && wrapper.getItemCount() > 0)
		{
			focused = false;
			forced = false;
		}

		return true;
	}


	private boolean placeLine(MemoNote memoItem, SortableDataSet sourceData, int skipSize, BaseBand subBands, ObjectList dataExtents, boolean measure, double measure2, boolean size)
	{
		ObjectList lines = null;
		BaseBand gadget = null;
		double layoutSpan = 0.0D;
		double layoutHeight = 0.0D;
		double oldEndY = 0.0D;
		double colCursor = 0.0D;

		layoutHeight = cursor.getSpan() - memoItem.getBottomMargin() - memoItem.initDefaults();
		layoutSpan = bounds.getSpan() - memoItem.getTopMargin2() - memoItem.getBottomMargin();
		oldEndY = cursor.getLimit() - memoItem.getTop();
		colCursor = memoItem.getTopMargin2() + memoItem.getBottomMargin();

		if (!childMode)
		{
			if (dataExtents != null)
				for (int j = 0; j < dataExtents.size(); j++)
				{
					gadget = (BaseBand) dataExtents.get(j);

					if (gadget.isVisible())
						layoutSpan -= gadget.getWidth();
				}
		}

		if (subBands != null)
		{
			double rWidth = 0.0D;
			BaseBand band = subBands.cloneBand();

			if (band.isPrintable() && band.isVisible())
				rWidth += layoutSection(band, null, 0);

			layoutSpan -= rWidth;
		}

		// A negative remaining height means the memo cannot start here, so the cursor jumps past
		// it and a new page pass runs before the height is recomputed.
		if (layoutHeight < 0.0D && !size)
		{
			cursor.setCursor(cursor.getCursor() + memoItem.initDefaults() - measure2 + memoItem.clearLink() + memoItem.getPadding2());
			extendTo(cursor.getSpan() + 1.0D);
			layoutPass(dataExtents, subBands, sourceData, skipSize);
			dirty = false;

			layoutHeight = cursor.getSpan() - memoItem.getBottomMargin() - memoItem.initDefaults();
		}

		lines = memoItem.layoutLines(document.getState(), layoutHeight, layoutSpan, oldEndY, childMode);

		if (lines == null)
			return false;

		for (int i = 0; i < lines.size(); i++)
		{
			ShapeComponent line = (ShapeComponent) lines.get(i);

			// A null entry in the line list marks a break: move past the memo and run a page pass
			// before the next line.
			if (line == null)
			{
				cursor.setCursor(cursor.getCursor() + memoItem.initDefaults() - measure2 + memoItem.clearLink() + memoItem.getPadding2());
				extendTo(cursor.getSpan() + 1.0D);
				layoutPass(dataExtents, subBands, sourceData, skipSize);
				dirty = false;
			}
			else
			{

				if (i == 0)
					line.setLeft(cursor.getCursor() + memoItem.initDefaults());
				else
					line.setLeft(cursor.getCursor() + memoItem.getTopMargin2());

				CellShape cell = (CellShape) line;

				if (cell.hasFlag())
					cell.getOffset(document.getState(), 51);
				else
					cell.getOffset(document.getState(), 3);

				Dimensions metric = cell.dispatchBounds(document.getState(), 51, false);

				// The first line gets 10 units of slack over the available height plus bottom
				// margin before it is pushed to a new pass.
				if (!size && i == 0 && metric.height > layoutHeight + memoItem.getBottomMargin() + 10.0D)
				{
					cursor.setCursor(cursor.getCursor() + memoItem.initDefaults() - measure2 + memoItem.clearLink() + memoItem.getPadding2());
					extendTo(cursor.getSpan() + 1.0D);
					layoutPass(dataExtents, subBands, sourceData, skipSize);
					dirty = false;

					line.setLeft(cursor.getCursor());
				}

				current.addChild((ShapeComponent) lines.get(i));
				dirty = false;
				dirty2 = false;

				if (i < lines.size() - 1)
				{
					if (i == 0)
					{
						if (line.getWidth() > layoutHeight)
						{
							line.setWidth(layoutHeight);
							cell.markDirty(61440);
						}
					}
					else
					{
						if (line.getWidth() > layoutSpan)
						{
							line.setWidth(layoutSpan);

							cell.markDirty(61440);
						}
					}

					double nextX = line.getLeft() + line.getWidth() + memoItem.getBottomMargin();
					double minX = line.getLeft() + memoItem.clearLink() + memoItem.getPadding2();

					// With a positive measure2, the minimum advance is dropped and the cursor
					// follows the line's right edge plus bottom margin. Without it, e.g. x 10,
					// width 5, margin 2, clearLink 20 and padding 3, the cursor takes max(17, 33)
					// = 33.
					if (measure2 > 0.0D)
						minX = nextX;

					colCursor = nextX > minX ? nextX : minX;

					if (line.getWidth() < memoItem.clearLink())
						colCursor = minX;

					// The column cursor never goes past the end of the current span.
					if (colCursor > cursor.getCursor() + cursor.getSpan())
						colCursor = cursor.getCursor() + cursor.getSpan();

					cursor.setCursor(colCursor);

					if (lines.size() > 1 && !size)
					{
						extendTo(cursor.getSpan() + 1.0D);
						layoutPass(dataExtents, subBands, sourceData, skipSize);

						dirty = false;
					}
				}
				else
				{
					if (i == 0)
					{
						if (line.getWidth() > layoutHeight)
						{
							line.setWidth(layoutHeight);

							cell.markDirty(61440);
						}
					}
					else
					{
						if (line.getWidth() > layoutSpan)
						{
							line.setWidth(layoutSpan);

							cell.markDirty(61440);
						}
					}

					double endX = line.getLeft() + line.getWidth();
					double minX = line.getLeft() + memoItem.clearLink() + memoItem.getPadding2();

					if (!measure)
					{
						colCursor = endX + memoItem.getPadding2() > minX ? endX + memoItem.getPadding2() : minX;

						if (colCursor > cursor.getCursor() + cursor.getSpan())
							colCursor = cursor.getCursor() + cursor.getSpan();

						cursor.setCursor(colCursor);
					}
					else
					{
						cursor.setCursor(endX);
					}
				}
			}
		}

		// In child mode the next start is the last line's height measured from the memo's y, not
		// that line's own y.
		if (childMode)
			cursor.setStart(((ShapeComponent) lines.get(lines.size() - 1)).getHeight() + memoItem.getTop());

		return true;
	}


	private boolean placeMultiLine(CrossTabCellSizer tabPlacer, SortableDataSet sourceData, int skipSize, BaseBand subBands, ObjectList extraBands, MutableBoolean wrap)
	{
		ExtentTracker cursor2 = null;
		ExtentTracker heightExt = null;
		ObjectList group = null;
		ObjectList cols = null;
		boolean wrapped = false;
		int rowIndex = 0;
		int colIndex = 0;

		try
		{
			if (!tabPlacer.buildCrossTab(document.getState(), sourceData, skipSize))
				return false;
		}

		catch (SourceException e)
		{
			BarcodeException.printStackTrace_Debug(e);
		}

		tabPlacer.clearState();

		cursor2 = new ExtentTracker();
		heightExt = new ExtentTracker();

		cursor2.setStart(tabPlacer.getTop());
		cursor2.setCursor(tabPlacer.getLeft());

		if (childMode)
			cursor2.setLimit(cursor.getLimit());
		else
			cursor2.setLimit(getContentHeight());

		cursor2.setEnd(cursor.getEnd());

		heightExt.setStart(0.0D);
		heightExt.setCursor(bounds.getCursor());
		heightExt.setLimit(getContentHeight());
		heightExt.setEnd(bounds.getEnd());

		measureAndAdvance(heightExt, subBands, extraBands);

		tabPlacer.layoutCells(cursor2, heightExt, childMode);

		try
		{
			cols = tabPlacer.getLayer(rowIndex++);
		}
		catch (ExportCanceledException e)
		{
			throw e;
		}
		catch (ExportException e)
		{
			throw e;
		}
		catch (Throwable ignore)
		{
			return false;
		}

		do
		{
			if (wrap == null || !wrap.value)
				wrapped = false;
			else
				wrapped = true;

			// Items of each column group go onto the current page in order. Every column but the
			// last resets the row and, unless wrapping was already flagged, lays out the band
			// elements between columns.
			for (int col = 0; col < cols.size(); col++)
			{
				group = (ObjectList) cols.get(col);
				ShapeContext.orderNodes(group);

				int i = group.size();

				for (int n = 0; n < i; n++)
				{
					current.addChild((ShapeComponent) group.get(n));
					dirty = false;
					dirty2 = false;
				}

				if (col >= cols.size() - 1)
					continue;

				nextColumn();

				if (!wrapped)
					layoutElements(extraBands, subBands, sourceData, skipSize, true);
			}

			if (!wrapped && wrap != null)
				wrap.value = true;

			rewindColumns(false);

			cols = tabPlacer.getLayer(rowIndex++);

			// An empty layer ends the loop; this is the only way out of the do/while, so getLayer
			// must eventually return an empty list. The last group of the final layer sets the
			// cursor end, e.g. x 40 + width 60 clamps the cursor to 100.
			if (cols.size() == 0)
			{
				if (childMode)
				{
					ShapeComponent lastItem = (ShapeComponent) group.get(group.size() - 1);
					cursor.setStart(lastItem.getTop() + lastItem.getHeight());
				}

				ShapeComponent lastItem = (ShapeComponent) group.get(group.size() - 1);

				double endX = lastItem.getLeft() + lastItem.getWidth();

				cursor.clampCursor(endX);

				return true;
			}

			// In child mode the layers stay on the same page; otherwise each new layer moves the
			// cursor to the next basis and forces a page pass. A page extension clears the wrap
			// flag so the elements are laid out again.
			if (!childMode)
			{
				cursor.setCursor(tabPlacer.nextBasis(colIndex++));

				if (extendTo(cursor.getSpan() + 1.0D))
					if (wrap != null)
						wrap.value = false;

				layoutPass(extraBands, subBands, sourceData, skipSize);

				dirty = false;
			}
		}
		while (true);
	}


	private boolean placeFrame(TableLayout tab, SortableDataSet sourceData, int skipSize, BaseBand subBands, ObjectList extraBands, BaseBand metaBand, MutableBoolean wrap)
	{
		ExtentTracker cursor2 = null;
		ExtentTracker heightExt = null;
		ObjectList grp = null;
		ObjectList row = null;
		ObjectList cols = null;
		boolean wrapped = false;
		int j = 0;

		// A failed prepare still proceeds while rows exist. A successful prepare gives up only
		// when both header and footer are enabled.
		if (!tab.prepareCanvas(document.getState(), sourceData, skipSize))
		{
			if (tab.countRows() == 0)
				return false;
		}
		else if (metaBand.isHeaderEnabled() && metaBand.isFooterEnabled())
			return false;

		cursor2 = new ExtentTracker();
		heightExt = new ExtentTracker();

		cursor2.setStart(tab.getTop());
		cursor2.setCursor(tab.getLeft());

		if (childMode)
			cursor2.setLimit(cursor.getLimit());
		else
			cursor2.setLimit(getContentHeight());

		cursor2.setEnd(cursor.getEnd());

		// The area of the next pages, laid out as cursor2 (start and limit down the page), begins
		// below the bands each page starts with: the page header (bounds' start, see startFrame)
		// and the bands measureAndAdvance sums along the cursor.
		heightExt.setCursor(0.0D);
		measureAndAdvance(heightExt, subBands, extraBands);
		heightExt.setStart(bounds.getStart() + heightExt.getCursor());
		heightExt.setCursor(bounds.getCursor());
		heightExt.setLimit(getContentHeight());
		heightExt.setEnd(bounds.getEnd());

		try
		{
			boolean flow = childMode;

			if (this instanceof LinkShape)
				flow = ((LinkShape) this).inline;

			grp = tab.layoutTable(cursor2, heightExt, sourceData, skipSize, childMode);

			if (grp == null || grp.size() == 0)
				return false;

			for (int i = 0; i < grp.size(); i++)
			{
				if (wrap == null || !wrap.value)
					wrapped = false;
				else
					wrapped = true;

				row = (ObjectList) grp.get(i);

				for (j = 0; j < row.size(); j++)
				{
					cols = (ObjectList) row.get(j);

					for (int n = 0; n < cols.size(); n++)
					{
						current.addChild((ShapeComponent) cols.get(n));
						dirty = false;
						dirty2 = false;
					}

					if (j < row.size() - 1)
					{
						nextColumn();

						if (!wrapped)
							layoutElements(extraBands, subBands, sourceData, skipSize, true);
					}
				}

				if (!wrapped && wrap != null)
					wrap.value = true;

				rewindColumns(false);

				if (!childMode && i < grp.size() - 1)
				{
					// A new row group starts at the table gap rather than advancing the cursor,
					// and the last group never triggers a page pass.
					cursor.setStart(tab.nextSize());

					if (extendTo(cursor.getExtent() + 1.0D))
						if (wrap != null)
							wrap.value = false;

					layoutPass(extraBands, subBands, sourceData, skipSize);

					dirty = false;
				}
			}
		}
		catch (ExportCanceledException e)
		{
			throw e;
		}
		catch (ExportException e)
		{
			throw e;
		}
		catch (BarcodeException e)
		{
			return false;
		}

		if (childMode)
			cursor.setCursor(tab.getRightEdge());

		// The start is clamped to the table's bottom edge whether or not the table was split
		// across pages (the placed cells are turned back: down the page along start).
		cursor.setStart(Math.max(cursor.getStart(), tab.getBottomEdge()));

		return true;
	}


	/**
	 * Lays out one bound group across as many pages as the anchor splits it into; returns false
	 * when binding fails or the split yields null, and true otherwise. pageBroken, when given, is
	 * read to decide whether band elements are relaid after each break and is set once a page has
	 * been filled here.
	 */
	private boolean layoutGroupPass(final Anchor anchor, final SortableDataSet dataSet, final int row, final BaseBand band, final ObjectList bandList, final MutableBoolean pageBroken) {
		if (!anchor.bind(document.getState(), dataSet, row)) {
			return false;
		}
		// groupExtent spans the anchor's own area and bandExtent the full band width starting at x
		// 0, so split can measure the group both locally and against the page. The engine goes down
		// the page along cursor and end, this layout (and bounds) along start and limit.
		final ExtentTracker groupExtent = new ExtentTracker();
		final ExtentTracker bandExtent = new ExtentTracker();
		groupExtent.setStart(anchor.getX());
		groupExtent.setCursor(anchor.getY());
		// A child layout keeps its parent's horizontal limit; a top-level layout uses its own
		// width.
		if (this.childMode) {
			groupExtent.setLimit(this.cursor.getEnd());
		}
		else {
			groupExtent.setLimit(getContentWidth());
		}
		groupExtent.setEnd(this.cursor.getLimit());
		bandExtent.setStart(0.0);
		bandExtent.setCursor(this.bounds.getStart());
		bandExtent.setLimit(getContentWidth());
		bandExtent.setEnd(this.bounds.getLimit());
		measureAndAdvance(bandExtent, band, bandList);
		final ObjectList pages = anchor.split(groupExtent, bandExtent);
		Object o = null;
		Object entry = null;
		if (pages == null) {
			return false;
		}
		// The saved extents are read before restoreState, because they are applied to the cursor
		// only after every page has been emitted.
		final double savedStart = anchor.getSavedStart();
		final double savedEnd = anchor.getSavedEnd();
		final double savedCursor = anchor.getSavedCursor();
		anchor.restoreState();
		for (int i = 0; i < pages.size(); ++i) {
			int skip = 0;
			// Decided once per page: if a break was already recorded, the band elements are not
			// relaid after the breaks inside this page.
			if (pageBroken != null && pageBroken.value) {
				skip = 1;
			}
			final ObjectList page = (ObjectList)pages.get(i);
			for (int j = 0; j < page.size(); ++j) {
				entry = page.get(j);
				final ObjectList components = (ObjectList)entry;
				for (int k = 0; k < components.size(); ++k) {
					this.current.addChild((ShapeComponent)components.get(k));
					// Adding a component clears both dirty flags, so the page is treated as
					// holding fresh content.
					this.dirty2 = (this.dirty = false);
				}
				// A break follows every entry but the last of a page, so a page with n entries
				// causes n - 1 breaks.
				if (j < page.size() - 1) {
					nextColumn();
					if (skip != 0) {
						continue;
					}
					layoutElements(bandList, band, dataSet, row, true);
				}
			}
			if (skip == 0 && pageBroken != null) {
				pageBroken.value = true;
			}
			rewindColumns(false);
			// Between pages of a top-level layout the cursor goes back to the saved position and
			// the layout grows by one unit past its span; if that growth reports true, the
			// recorded break is cleared before the bands are laid out again.
			if (!this.childMode && i < pages.size() - 1) {
				this.cursor.setStart(savedCursor);
				if (extendTo(this.cursor.getExtent() + 1.0) && pageBroken != null) {
					pageBroken.value = false;
				}
				layoutPass(bandList, band, dataSet, row);
				this.dirty = false;
			}
		}
		if (this.childMode) {
			this.cursor.setCursor(savedStart);
		}
		// The final cursor is limited by the saved end, whatever the pages added.
		this.cursor.setStart(Math.max(this.cursor.getStart(), savedEnd));
		return true;
	}


	private boolean acceptsFilter(final oz.client.data.FilterState filter) {
		return true;
	}


	@Override
	public boolean setProperty(final String key, final String value) {
		if (super.setProperty(key, value)) {
			return true;
		}
		if (key.equals("SRC")) {
			setGroupField(value);
		}
		else if (key.equals("STYLE")) {
			// STYLE values map to fixed item indices. Index 4 is never assigned, the *_Center
			// variants take 15 to 17, and an unknown STYLE value is ignored but still reported as
			// handled.
			if (value.equals("Normal")) {
				setItemIndex(0);
			}
			else if (value.equals("Center")) {
				setItemIndex(1);
			}
			else if (value.equals("Fit")) {
				setItemIndex(2);
			}
			else if (value.equals("Tile")) {
				setItemIndex(3);
			}
			else if (value.equals("FitByWidth")) {
				setItemIndex(5);
			}
			else if (value.equals("FitByHeight")) {
				setItemIndex(6);
			}
			else if (value.equals("Isotropic")) {
				setItemIndex(7);
			}
			else if (value.equals("FitByWidth_Center")) {
				setItemIndex(15);
			}
			else if (value.equals("FitByHeight_Center")) {
				setItemIndex(16);
			}
			else if (value.equals("Isotropic_Center")) {
				setItemIndex(17);
			}
			else if (value.equals("TopCenter")) {
				setItemIndex(8);
			}
			else if (value.equals("TopRight")) {
				setItemIndex(9);
			}
			else if (value.equals("MiddleLeft")) {
				setItemIndex(10);
			}
			else if (value.equals("MiddleRight")) {
				setItemIndex(11);
			}
			else if (value.equals("BottomLeft")) {
				setItemIndex(12);
			}
			else if (value.equals("BottomCenter")) {
				setItemIndex(13);
			}
			else if (value.equals("BottomRight")) {
				setItemIndex(14);
			}
		}
		else if (key.equals("ORIENTATION")) {
			this.owner.setVisible(OZ.compareIgnoreCase(value, "true") == 0);
		}
		else if (key.equals("PAPERSIZE")) {
			this.owner.setKind(OZ.parseIntLenient(value));
		}
		else if (key.equals("PAPERWIDTH")) {
			// Paper width and height are set one at a time, each keeping the other dimension from
			// the owner's current position copy.
			this.owner.setPosition(new Dimensions(OZ.parseDoubleLenient(value), this.owner.getPositionCopy().height));
		}
		else if (key.equals("PAPERHEIGHT")) {
			this.owner.setPosition(new Dimensions(this.owner.getPositionCopy().width, OZ.parseDoubleLenient(value)));
		}
		else if (key.equals("LEFTMARGIN")) {
			// Each margin key changes one edge of the owner's bounds and writes the whole
			// rectangle back, leaving the other edges as they were.
			final Rect rect = this.owner.getBounds();
			rect.left = OZ.parseDoubleLenient(value);
			this.owner.setBounds(rect);
		}
		else if (key.equals("TOPMARGIN")) {
			final Rect rect = this.owner.getBounds();
			rect.top = OZ.parseDoubleLenient(value);
			this.owner.setBounds(rect);
		}
		else if (key.equals("BOTTOMMARGIN")) {
			final Rect rect = this.owner.getBounds();
			rect.bottom = OZ.parseDoubleLenient(value);
			this.owner.setBounds(rect);
		}
		else if (key.equals("RIGHTMARGIN")) {
			final Rect rect = this.owner.getBounds();
			rect.right = OZ.parseDoubleLenient(value);
			this.owner.setBounds(rect);
		}
		else if (key.equals("BOOKBINDMARGIN")) {
			this.owner.setAngle(OZ.parseDoubleLenient(value));
		}
		else if (key.equals("BOOKBINDING")) {
			this.owner.setBorder(OZ.parseIntLenient(value));
		}
		else if (key.equals("IMG_CHANGEABLE")) {
			setExpanded(OZ.compareIgnoreCase(value, "true") == 0);
		}
		else if (key.equals("PAGEBORDER")) {
			setComplete(OZ.compareIgnoreCase(value, "true") == 0);
		}
		else if (key.equals("SUBDATALIST")) {
			loadLookupValues(value, true);
		}
		else if (key.equals("LEFTFREEZEPANESIZE")) {
			this.owner.offset.left = OZ.parseDoubleLenient(value);
		}
		else if (key.equals("TOPFREEZEPANESIZE")) {
			this.owner.offset.top = OZ.parseDoubleLenient(value);
		}
		else if (key.equals("RIGHTFREEZEPANESIZE")) {
			this.owner.offset.right = OZ.parseDoubleLenient(value);
		}
		else {
			if (!key.equals("BOTTOMFREEZEPANESIZE")) {
				return false;
			}
			this.owner.offset.bottom = OZ.parseDoubleLenient(value);
		}
		return true;
	}

	/**
	 * Applies the cursor stored under the cell's name, then follows every child whose stored
	 * cursor text names this cell, passing the result down the chain. A name with no entry leaves
	 * state unchanged.
	 */
	private boolean updateNamedCell(final CellShape cell, final ShapeContext context, final boolean state) {
		final String cellName = cell.getName();
		if (!this.nameTable.containsKey(cellName)) {
			return state;
		}
		final boolean applied = cell.applyCursor((ShapeCursor)this.nameTable.get(cellName), state);
		final ObjectList children = context.getChildren();
		for (int i = 0; i < children.size(); ++i) {
			final ShapeComponent child = (ShapeComponent)children.get(i);
			child.setOwner(context);
			if (this.nameTable.containsKey(child.getName()) && ((ShapeCursor)this.nameTable.get(child.getName())).text.equals(cellName)) {
				this.updateNamedCell((CellShape)child, context, applied);
			}
		}
		return applied;
	}


	/** Moves the cursor down to the deepest point reached by the shapes placed so far. */
	private void advanceCursor() {
		this.cursor.clampCursor(this.cursor.getMaxCursor());
	}


	private void layoutCurrent() {
		layoutSection(getCurrentBand(), null, 0);
	}

	//------------------------------------------------------------------------State accessors.

	public BaseBand getHeaderBand() {
		return this.parent;
	}


	public BaseBand getFooterBand() {
		return this.footerBand;
	}


	/** True once a subreport band runs this layout, so another band has to run a copy of it. */
	public boolean isShared() {
		return this.aggregator != null;
	}


	/** A layout that a subreport band runs is laid out by that band, not on pages of its own. */
	@Override
	public boolean isHidden() {
		return isShared() || super.isHidden();
	}


	/** The first detail band (type 8), or null. */
	public BaseBand getDetailBand() {
		return this.detailBands.size() > 0 ? (BaseBand) this.detailBands.get(0) : null;
	}


	/** True when the page header band skips the first page. */
	public boolean isFirstPageSkip() {
		return this.parent != null && this.parent.isFirstPageSkip();
	}


	public BaseBand getNextShape() {
		return this.nextShape;
	}


	public BaseBand getHeadShape() {
		return this.headShape;
	}


	public ObjectList getDetailBands() {
		return this.detailBands;
	}


	public ObjectList getBands() {
		return this.bands;
	}


	/** The data-driven bands (data, sub-data, sub-report and page bands) in layout order. */
	public ObjectList getDataBands() {
		return this.flowNodes;
	}


	public ObjectList getBackShapes() {
		return this.backShapes;
	}


	public ObjectList getFrontShapes() {
		return this.frontShapes;
	}


	public double getDisplayWidth() {
		// The stored width is used only for an active top-level layout that is not flagged dirty;
		// otherwise the height is returned. Widths set through setDisplayWidth are ignored in
		// those cases.
		return (!this.active || this.dirtyFlag || this.childMode) ? this.getHeight() : this.left;
	}


	public void setDisplayWidth(final double u) {
		this.left = u;
	}


	public double getDisplayHeight() {
		// Same rule as the width: an inactive, dirty-flagged or child layout reports the cursor's
		// end instead of the stored height.
		return (!this.active || this.dirtyFlag || this.childMode) ? this.cursor.getEnd() : this.scale;
	}


	public void setDisplayHeight(final double v) {
		this.scale = v;
	}


	/** Same slot as setDisplayHeight: the height a sub-report copy may fill. */
	public void setScale(final double v) {
		this.scale = v;
	}


	/** The paper of the layout; see getPaper. */
	public PageItem getPage(final int index) {
		return getPaper(index);
	}


	/** Background image alignment name (IMGSTYLE). */
	public String getDescription() {
		return getImageMode();
	}


	/** Whether the background image is printed (set through setExpanded). */
	public boolean isBackgroundImagePrintable() {
		return keepsTogether();
	}


	/** Space left on the current page below the cursor (limit less start). */
	public double getRemainingSpace() {
		return this.cursor.getExtent();
	}


	/** True when the given height no longer fits in the space left on the current page. */
	public boolean isOverflow(final double height) {
		return height > getRemainingSpace();
	}


	/** Moves on to the next column page, or to a new page after the last column; see nextColumn. */
	public boolean newPage() {
		return nextColumn();
	}


	/** Steps back to the first column of the current page; see rewindColumns. */
	public boolean stepBack(final boolean setVariable) {
		return rewindColumns(setVariable);
	}


	/** Lays the given bands out again at the cursor; see layoutPass. */
	public void addPageItems(ObjectList bands, BaseBand parent2, SortableDataSet dataset, int rowIndex) {
		layoutPass(bands, parent2, dataset, rowIndex);
	}


	/** Lays the given bands out again at the cursor; see layoutElements. */
	public void appendPageItems(ObjectList bands, BaseBand parent2, SortableDataSet dataset, int rowIndex, boolean qualiLabel) {
		layoutElements(bands, parent2, dataset, rowIndex, qualiLabel);
	}


	/** A run can start once startSequence or restartFrom has set up its page, cursor and listener. */
	private void prepareRun() {
		this.prepared = this.current != null && this.cursor != null && this.listener != null;
	}


	/** Steps the page number back to the first column, as rewindColumns does, without touching pages. */
	private void resetState() {
		this.index -= this.columnIndex2;
		this.columnIndex2 = 0;
	}


	public void setPaper(final PageItem source, final int index, final int count) {
		this.owner = new PageItem(index, count, source);
	}


	public int getPaperCount() {
		// This layout always has exactly one paper, so getPaper ignores the index.
		return 1;
	}


	public PageItem getPaper(final int index) {
		return this.owner;
	}


	public void setPaperIndex(final int index) {
		if (this.owner != null) {
			this.owner.setIndex(index);
		}
	}


	public boolean keepsTogether() {
		return this.keepTogether;
	}


	/**
	 * Searches pointParts in order and returns the first match. Type 4 and 75 bands are checked
	 * through their data source, type 10 is skipped, 78, 77 and every other type go to their own
	 * lookups. Returns null when nothing matches.
	 */
	public DataSourceHandle findField(final String dataName, final String sourceName, final String fieldName) {
		for (int i = 0; i < this.pointParts.size(); ++i) {
			final BaseBand band = (BaseBand)this.pointParts.get(i);
			if (band.getTypeCode() == 4 || band.getTypeCode() == 75) {
				final DataSourceHandle field = (DataBandShape) band;
				if (field != null) {
					final RecordSource source = field.getDataModel();
					// With an empty dataName only the source name must match, and then the field
					// must also resolve by name unless fieldName is empty; a lookup that throws
					// counts as no match and the search moves on to child fields.
					if (source != null && source.getSourceName().equals(sourceName) && (dataName.length() == 0 || source.getDataName().equals(dataName))) {
						if (dataName.length() != 0 || fieldName.length() == 0) {
							return field;
						}
						try {
							source.getFieldIndex(fieldName);
							return field;
						}
						catch (Throwable t) {}
					}
					final DataSourceHandle child = field.resolveChild(dataName, sourceName, fieldName);
					if (child != null) {
						return child;
					}
					continue;
				}
			}
			else {
				if (band.getTypeCode() == 10) {
					continue;
				}
				if (band.getTypeCode() == 78) {
					final DataSourceHandle field = ((PageBand)band).findCell(dataName, sourceName, fieldName);
					if (field != null) {
						return field;
					}
					continue;
				}
				else if (band.getTypeCode() == 77) {
					final DataSourceHandle field = ((SubReportShape)band).findSubItem(dataName, sourceName, fieldName);
					if (field != null) {
						return field;
					}
					continue;
				}
				else {
					final DataSourceHandle field = ((SubDataShape)band).findLinkInfo(dataName, sourceName, fieldName);
					if (field != null) {
						return field;
					}
					continue;
				}
			}
		}
		return null;
	}


	/**
	 * Sends a new row range to every linked band. Data bands linked as detail get start..end; on a
	 * type 42 layout a type 75 band bound to the same data gets the master range
	 * masterStart..masterEnd.
	 */
	public void updateFields(final String dataName, final String sourceName, final int masterStart, final int masterEnd, final int start, final int end, final String formula) {
		for (int i = 0; i < this.pointParts.size(); ++i) {
			final BaseBand band = (BaseBand)this.pointParts.get(i);
			if (band.getTypeCode() == 4 || band.getTypeCode() == 75) {
				final DataBandShape dataBand = (DataBandShape)band;
				dataBand.updateLink(dataName, sourceName, masterStart, masterEnd, start, end, formula);
				final SortableDataSet dataSet = dataBand.getDataModel();
				if (dataSet == null) {
					continue;
				}
				if (dataSet.getLinkDataName().equals(dataName) && dataSet.getLinkSourceName().equals(sourceName)) {
					dataBand.setRowRange(start, end);
				}
				else {
					if (dataSet.getDataName().equals(dataName) && dataSet.getSourceName().equals(sourceName)) {
						if (this.getTypeCode() != 42) {
							dataBand.setRowRange(start, end);
							continue;
						}
						if (band.getTypeCode() == 75) {
							dataBand.setRowRange(masterStart, masterEnd);
							continue;
						}
					}
					// A band is also updated when it has a positive index and either the same
					// non-empty formula or is hidden.
					if (!OZ.isNullOrEmptyText(formula) && dataBand.getIndex() > 0 && dataBand.getFormula().equals(formula)) {
						dataBand.setRowRange(start, end);
					}
					else if (dataBand.hidden && dataBand.getIndex() > 0) {
						dataBand.setRowRange(start, end);
					}
				}
			}
			else {
				if (band.getTypeCode() == 10) {
					continue;
				}
				if (band.getTypeCode() == 78) {
					((PageBand)band).paintCells(dataName, sourceName, masterStart, masterEnd, start, end);
				}
				else if (band.getTypeCode() == 77) {
					((SubReportShape)band).placeSubItem(dataName, sourceName, masterStart, masterEnd, start, end);
				}
				else {
					((SubDataShape)band).setLinkOffset(dataName, sourceName, start, end);
				}
			}
		}
	}


	/**
	 * Uses the same matching rules as updateFields, but only reports whether any band would be
	 * affected.
	 */
	public boolean containsField(final String dataName, final String sourceName, final String formula) {
		for (int i = 0; i < this.pointParts.size(); ++i) {
			final BaseBand band = (BaseBand)this.pointParts.get(i);
			if (band.getTypeCode() == 4 || band.getTypeCode() == 75) {
				final DataBandShape dataBand = (DataBandShape)band;
				final SortableDataSet dataSet = dataBand.getDataModel();
				if (dataSet == null) {
					continue;
				}
				if (dataSet.getLinkDataName().equals(dataName) && dataSet.getLinkSourceName().equals(sourceName)) {
					return true;
				}
				if (dataSet.getDataName().equals(dataName) && dataSet.getSourceName().equals(sourceName)) {
					if (this.getTypeCode() != 42) {
						return true;
					}
					if (band.getTypeCode() == 75) {
						return true;
					}
				}
				if (!OZ.isNullOrEmptyText(formula) && dataBand.getIndex() > 0 && dataBand.getFormula().equals(formula)) {
					return true;
				}
				if (!dataBand.hidden || dataBand.getIndex() <= 0) {
					continue;
				}
				return true;
			}
			else {
				if (band.getTypeCode() == 10) {
					continue;
				}
				if (band.getTypeCode() == 78) {
					if (((PageBand)band).containsCell(dataName, sourceName)) {
						return true;
					}
					continue;
				}
				else if (band.getTypeCode() == 77) {
					if (((SubReportShape)band).hasSubItem(dataName, sourceName)) {
						return true;
					}
					continue;
				}
				else {
					if (((SubDataShape)band).hasLink(dataName, sourceName)) {
						return true;
					}
					continue;
				}
			}
		}
		return false;
	}


	public boolean isActive() {
		return this.active;
	}


	/** The subreport band this layout runs for, once bound. */
	private SubReportShape aggregator;

	public void bindAggregator(final SubReportShape shape) {
		// Marks the layout active even when shape is null; only a non-null shape replaces the
		// aggregator.
		this.active = true;
		if (shape != null) {
			this.aggregator = shape;
		}
	}


	public void saveState() {
		// Clears both keep flags, records the cursor position and grows the layout by one unit
		// past its span before arming it.
		this.keepTogether2 = false;
		this.hyphenated = this.keepTogether2;
		this.scale2 = this.cursor.getStart();
		this.extendTo(this.cursor.getExtent() + 1.0);
		this.armed = true;
		this.dirty2 = true;
	}


	/**
	 * Cuts the copy's header and next-band links and removes type 1 and type 9 children; the index
	 * is decremented after each removal so the following child is not skipped.
	 */
	private ShapeLayout stripLinks(final ShapeLayout layout) {
		final ObjectList children = layout.getChildren();
		layout.parent = null;
		layout.nextShape = null;
		for (int i = 0; i < children.count(); ++i) {
			final BaseBand band = (BaseBand)children.get(i);
			if (band.getTypeCode() == 1 || band.getTypeCode() == 9) {
				children.remove(i);
				--i;
			}
		}
		return layout;
	}


	/**
	 * Lays out a subreport in one of three ways: inline into pages when not standalone, as a
	 * separate sequence when standalone, or buffered and merged into the current page in child
	 * mode. The layout always returns true; mode 2 and non-subreport targets return at once.
	 */
	private boolean layoutChildReport(final BaseBand band, final SortableDataSet dataSet, final int row, final ObjectList bandList, final MutableBoolean pageBroken) {
		if (document.getReportType() == 2) {
			return true;
		}
		final BaseBand target = band.cloneBand();
		target.prepareBand();
		if (target.getTypeCode() != 77) {
			return true;
		}
		final boolean templateFixed = ((SubReportShape)target).isTemplateFixed();
		if (!this.childMode) {
			final ShapeLayout sourceLayout = ((SubReportShape)target).getSubreport();
			if (sourceLayout != null && !((SubReportShape)target).isForceNewPage()) {
				if (sourceLayout != null) {
					// The subreport is run on a copy that is swapped in for the run and swapped
					// back afterwards, so the shared source layout is never changed by the run.
					ShapeLayout childLayout = (ShapeLayout)sourceLayout.copy((ShapeContext)target);
					if (templateFixed) {
						childLayout = this.stripLinks(childLayout);
					}
					if (dataSet != null) {
						childLayout.visible = !dataSet.isEmpty();
					}
					childLayout.dirtyFlag = false;
					((SubReportShape)target).setSubreport(childLayout);
					childLayout.childMode = this.childMode;
					double usedHeight = 0.0;
					childLayout.setDisplayWidth(this.cursor.getSpan());
					if (bandList != null) {
						for (int i = 0; i < bandList.size(); ++i) {
							final BaseBand other = (BaseBand)bandList.get(i);
							if (other.isVisible()) {
								usedHeight += other.getHeight();
							}
						}
					}
					// The child gets the band height left after subtracting the visible bands in
					// bandList; for example, a span of 500 with visible bands of 40 and 60 leaves
					// 400.
					childLayout.setDisplayHeight(this.bounds.getSpan() - usedHeight);
					final PagedLayoutHandler handler = new PagedLayoutHandler(childLayout, this, bandList, pageBroken);
					childLayout.dirty = false;
					childLayout.runSequence(true, this.container, this.index, 0, 1, handler, "", "");
					((SubReportShape)target).setSubreport(sourceLayout);
					// The row index the child advanced to is copied back and stored in the
					// container under key 3.
					this.index = childLayout.index;
					this.container.setValue(OZ.toStringOf(Integer.valueOf(this.index)), 3);
					this.cursor.setStart(this.cursor.getStart() + handler.getLastOffset());
					// If the child's cursor is still short of the height the handler used, the
					// content went onto a new page, so this layout is extended and relaid, and the
					// break flag is cleared.
					if (childLayout.cursor.getStart() < handler.getLastOffset()) {
						this.extendTo(this.cursor.getExtent() + 1.0);
						this.layoutPass(bandList, (BaseBand)null, (SortableDataSet)null, 0);
						if (pageBroken != null) {
							pageBroken.value = false;
						}
					}
					Object o = null;
				}
			}
			else {
				this.saveState();
				if (sourceLayout != null) {
					final ShapeLayout childLayout = (ShapeLayout)sourceLayout.copy((ShapeContext)target);
					if (dataSet != null) {
						childLayout.visible = !dataSet.isEmpty();
					}
					childLayout.dirtyFlag = true;
					((SubReportShape)target).setSubreport(childLayout);
					childLayout.childMode = this.childMode;
					// Option bit 0x20000 forces the child to run with false instead of the
					// flipped2 setting.
					final boolean suppressed = (document.settings.flags & 0x20000) != 0x0;
					childLayout.runSequence(suppressed ? false : this.flipped2, this.container, this.index, this.columnIndex2, this.pageIndex, this.listener, "", "");
					// Adds childLayout.index - index + 1, which leaves the index one past the
					// child's final index; for example, 3 and a child index of 7 give 8.
					this.index += childLayout.index - this.index + 1;
					this.container.setValue(OZ.toStringOf(Integer.valueOf(this.index)), 3);
					((SubReportShape)target).setSubreport(sourceLayout);
				}
			}
		}
		else {
			final ShapeLayout sourceLayout = ((SubReportShape)target).getSubreport();
			if (sourceLayout == null) {
				return true;
			}
			final ShapeLayout childLayout = (ShapeLayout)sourceLayout.copy((ShapeContext)target);
			if (dataSet != null) {
				childLayout.visible = !dataSet.isEmpty();
			}
			childLayout.dirtyFlag = false;
			((SubReportShape)target).setSubreport(childLayout);
			final double startY = this.cursor.getCursor();
			childLayout.childMode = this.childMode;
			final BufferingHandler handler = new BufferingHandler();
			// Only the first component of the first buffered page is used; an empty buffer or a
			// null page adds nothing.
			childLayout.runSequence(true, this.container, 1, 0, 1, handler, "", "");
			final ObjectList pages = handler.getBuffer();
			((SubReportShape)target).setSubreport(sourceLayout);
			if (pages.size() < 1) {
				return true;
			}
			final ObjectList firstPage = (ObjectList)pages.get(0);
			if (firstPage.size() < 1) {
				return true;
			}
			final ReportPage page = (ReportPage)firstPage.get(0);
			if (page == null) {
				return true;
			}
			this.cursor.setMaxStart(OZ.maxDouble(this.cursor.getMaxStart(), page.getWidth()));
			this.cursor.setCursor(this.cursor.getCursor() + page.getHeight());
			final ObjectList children = page.getChildren();
			for (int i = 0; i < children.size(); ++i) {
				final ShapeComponent child = (ShapeComponent)children.get(i);
				// Child components are shifted down by the cursor position taken before the run,
				// so they land below the content already laid out.
				child.setTop(startY + child.getTop());
				this.current.addChild((ShapeComponent)children.get(i));
			}
		}
		return true;
	}


  private boolean bindSubReport(final BaseBand band) {
    // Report type 2 skips sub-report binding and counts as success; so does a root band that is
    // not printable after prepareBand.
    if (document.getReportType() == 2) {
      return true;
    }
    final BaseBand root = band.cloneBand();
    root.prepareBand();
    if (!root.isPrintable()) {
      return true;
    }
    final String fileName = ((SubReportShape) root).getFileName();
    final String fileType = ((SubReportShape) root).getFileType();
    final int documentCount = document.settings.children.size();
    int sameSessionCount = 0;
    // Counts the open documents that share this session key; the count becomes the running number
    // in the sub-document key, so the second sub-document of session "S" gets key "S_1" if one
    // already exists.
    for (int docIndex = 0; docIndex < document.settings.children.size(); ++docIndex) {
      if (((ShapeDocument) document.settings.children.get(docIndex)).sessionKey
          .equals(document.sessionKey)) {
        ++sameSessionCount;
      }
    }
    // sub-documents of one session are keyed by the session key and a running number
    String subKey;
    if (OZ.isNullOrEmptyText(document.sessionKey)) {
      subKey = "" + sameSessionCount;
    } else {
      subKey = document.sessionKey + "_" + sameSessionCount;
    }
    document.getViewer().getOptions().getReportSettings(subKey)
        .setReportName(((SubReportShape) root).getTemplateName());
    final ShapeDocument subDocument = document.getViewer().loadView(subKey,
        documentCount, fileName, fileType);
    if (subDocument == null) {
      String message = "";
      message = String.format("Fail to bind SubReport OZR (%s)",
          ((SubReportShape) root).getTemplateName());
      // On failure the document is marked busy and the error reported; false tells the caller the
      // sub-report could not be bound.
      document.busy = true;
      ErrorReporter.reportCodeDetail(1020050000, 1020070003, message);
      return false;
    }
    subDocument.sessionKey = document.sessionKey;
    subDocument.setSelected(isStretch() || document.isSelected());
    boolean templateFixed = ((SubReportShape) root).isTemplateFixed();
    if (subDocument != null && subDocument.getReportType() != 2) {
      subDocument.update();
      BarcodeException failure = null;
      try {
        final ObjectList layouts = new ObjectList(ShapeLayout.class);
        subDocument.collectChildren(layouts);
        final int layoutCount = layouts.size();
        // A sub-report on pages of its own with no layouts still breaks the master's page, outside
        // child mode.
        if (layoutCount == 0 && !childMode
            && ((SubReportShape) root).isForceNewPage()) {
          saveState();
        }
        boolean locked = false;
        for (int layoutIndex = 0; layoutIndex < layoutCount; ++layoutIndex) {
          final ShapeLayout template = (ShapeLayout) layouts.get(layoutIndex);
          template.copy((SubReportShape) null);
          if (!childMode) {
            if (((SubReportShape) root).isForceNewPage() || locked) {
              if (((SubReportShape) root).isForceNewPage()) {
                saveState();
              }
              ShapeLayout copy = (ShapeLayout) template.copy((ShapeContext) root);
              copy.dirtyFlag = true;
              copy.childMode = childMode;
              copy.runSequenceFrom((document.settings.flags & 0x20000) != 0 ? false
                  : flipped2, container, index, columnIndex2,
                  pageIndex, listener, "", "", (locked) ? this
                      : null);
              // This leaves index as the copy's last index plus one, e.g. copy.index 7 gives index
              // 8, which is then written to dataset column 3.
              index += copy.index - index + 1;
              container.setValue(OZ.toStringOf(index), 3);
            } else {
              ShapeLayout copy = (ShapeLayout) template.copy((ShapeContext) root);
              if (templateFixed) {
                copy = stripLinks(copy);
              }
              copy.dirtyFlag = false;
              copy.childMode = childMode;
              final double offset = 0.0;
              copy.setLeft(cursor.getSpan());
              copy.setScale(bounds.getSpan() - offset);
              final PagedLayoutHandler handler = new PagedLayoutHandler(
                  copy, this, new ObjectList(BaseBand.class),
                  null);
              copy.dirty = false;
              copy.runSequence(true, container, index, 0, 1, handler,
                  "", "");
              if (copy.getLocked()) {
                locked = true;
              }
              index = copy.index;
              container.setValue(OZ.toStringOf(index), 3);
              cursor.setStart(cursor.getStart()
                  + handler.getLastOffset());
              // When the copy's own cursor stays below the handler's last offset, the area is
              // grown by one unit past the current span.
              if (copy.cursor.getStart() < handler.getLastOffset()) {
                extendTo(cursor.getExtent() + 1.0);
              }
              Object pending = null;
            }
          } else {
            // In child mode the copy is run into a buffer, and only the first page of the first
            // batch is used; its items are shifted down by the cursor taken before the run and
            // added to the current page.
            ShapeLayout copy = (ShapeLayout) template.copy((ShapeContext) root);
            copy.dirtyFlag = false;
            final double startCursor = cursor.getCursor();
            copy.childMode = childMode;
            final BufferingHandler buffer = new BufferingHandler();
            copy.runSequence(true, container, 1, 0, 1, buffer, "",
                "");
            final ObjectList pages = buffer.getBuffer();
            if (pages.size() >= 1) {
              final ObjectList firstPages = (ObjectList) pages.get(0);
              if (firstPages.size() >= 1) {
                final ReportPage page = (ReportPage) firstPages.get(0);
                if (page != null) {
                  cursor.setMaxStart(OZ.maxDouble(
                      cursor.getMaxStart(), page.getLayout().getScaledPosition().width));
                  cursor.setCursor(cursor.getCursor()
                      + page.getLayout().getScaledPosition().height);
                  final ObjectList items = page.getItems();
                  for (int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
                    final ShapeComponent item = (ShapeComponent) items
                        .get(itemIndex);
                    item.setTop(startCursor
                        + item.getTop());
                    current
                        .addChild((ShapeComponent) items
                            .get(itemIndex));
                  }
                }
              }
            }
          }
        }
      } catch (ExportCanceledException | ExportException caught) {
        failure = caught;
      }
      // The sub-document is reset even when the export fails or is canceled; the caught exception
      // is rethrown only after that.
      subDocument.reset();
      if (failure != null) {
        throw failure;
      }
    } else if (!childMode && ((SubReportShape) root).isForceNewPage()) {
      saveState();
    }
    return true;
  }


  private void applyLayout() {
    // A rendered layout is laid out again only while dirtyFlag is set.
    if (isRendered() && !dirtyFlag) {
      return;
    }
    // body bindings are used in turn, one per call
    BaseBand binding = null;
    final int bindingCount = bodyBindings.size();
    if (bindingCount > 0 && !document.settings.isPaused()) {
      // Bindings are used round-robin by rowIndex, e.g. with 3 bindings the calls use slots 0, 1,
      // 2, 0; paused settings skip the step and leave rowIndex unchanged.
      final int slot = rowIndex % bindingCount;
      binding = (BaseBand) bodyBindings.get(slot);
      ++rowIndex;
    }
    if (binding != null) {
      // The cursor state is saved and restored around the binding layout, so the binding is laid
      // out from zero without moving the page's own cursor.
      final double savedCursor = cursor.getCursor();
      final double savedEnd = cursor.getEnd();
      final double savedStart = cursor.getStart();
      final double savedLimit = cursor.getLimit();
      cursor.setCursor(0.0);
      cursor.setStart(0.0);
      if (childMode) {
        // Child mode has no page bound, so end and limit are set to Integer.MAX_VALUE as a double.
        cursor.setEnd(2.147483647E9);
        cursor.setLimit(2.147483647E9);
        cursor.setMaxStart(getContentWidth());
      } else {
        cursor.setEnd(getTotalHeight());
        cursor.setLimit(getContentWidth());
      }
      BaseBand root = binding.cloneBand();
      root.prepareBand();
      if (root.isPrintable()) {
        layoutSection(root, null, 0);
        if (root.isVisible()) {
          layoutFloating(root, cursor.getCursor(), null, 0, null, null);
        }
      }
      cursor.setCursor(savedCursor);
      cursor.setEnd(savedEnd);
      cursor.setStart(savedStart);
      cursor.setLimit(savedLimit);
    }
    // caption cell laid over the whole page area
    if (!document.settings.getCaption().equals("")
        && getTypeCode() != 42
        && document.getReportType() != 2) {
      final CellShape captionCell = new CellShape(current);
      captionCell.setVisibleFlag(true);
      captionCell.setMode(1);
      captionCell.setKind(2);
      captionCell.setTopSpacing(Spacing.getZero());
      captionCell.setBottomSpacing(Spacing.getZero());
      captionCell.setLeftSpacing(Spacing.getZero());
      captionCell.setRightSpacing(Spacing.getZero());
      captionCell.setLeft(0.0);
      captionCell.setTop(0.0);
      captionCell.setHeight(getContentHeight());
      captionCell.setWidth(getContentWidth());
      captionCell.setCaptionText(document.settings.getCaption());
      captionCell.setVisible(!document.settings.hidden);
      captionCell.setHorizontalAlignment(document.settings.alignment);
      captionCell.setFontName(document.settings.fontName);
      captionCell.setAcceptInput(true);
      captionCell.setHidden2(document.settings.frozen);
      current.addChild(captionCell);
    }
  }


  public void bindChildReport(final ShapeDocument sourceDocument, final BaseBand band) {
    final String subreportName = ((SubReportShape) band).getSubreportName();
    final ShapeLayout group = sourceDocument.findGroup(subreportName);
    // The group is copied only when the source has it and this document does not yet have one of
    // that name, so repeated calls add it at most once.
    if (group != null && document.findGroup(subreportName) == null) {
      final ShapeLayout copy = (ShapeLayout) group.copy();
      copy.setLevel(document.getLayouts().size());
      final ShapeLayout attached = copy;
      attached.attachTo(document);
      document.addChild(attached);
    }
  }


  public void bindChildren(final ShapeDocument target) {
    final int childCount = children.count();
    for (int childIndex = 0; childIndex < childCount; ++childIndex) {
      final BaseBand child = (BaseBand) children.get(childIndex);
      child.attachTo(target);
      child.setParent(this);
    }
  }


  public void copyBindings(final ShapeLayout source) {
    // Bands from source replace same-named bands already held here, each sorted into the list or
    // slot for its band type; types not listed below are skipped.
    final int childCount = source.children.count();
    final IntRef subreportMatch = new IntRef(0);
    for (int childIndex = 0; childIndex < childCount; ++childIndex) {
      final BaseBand child = (BaseBand) source.children.get(childIndex);
      final int bandType = child.getTypeCode();
      switch (bandType) {
        case 1: {
          parent = cloneIfMatch(parent, child);
          break;
        }
        case 2: {
          footerBand = cloneIfMatch(footerBand, child);
          break;
        }
        case 4: {
          findOrClone(child, bands);
          break;
        }
        case 5: {
          findOrClone(child, backShapes);
          break;
        }
        case 6: {
          headShape = cloneIfMatch(headShape, child);
          break;
        }
        case 7: {
          findOrClone(child, frontShapes);
          break;
        }
        case 8: {
          findOrClone(child, detailBands);
          break;
        }
        case 9: {
          nextShape = cloneIfMatch(nextShape, child);
          break;
        }
        case 10: {
          findOrClone(child, bands);
          break;
        }
        case 11: {
          findOrClone(child, bands);
          break;
        }
        case 19: {
          findOrClone(child, columnFooterBands);
          break;
        }
        case 20: {
          findOrClone(child, overlayParts);
          break;
        }
        case 21: {
          findOrClone(child, decorParts);
          break;
        }
        case 75: {
          findOrClone(child, bands);
          break;
        }
        case 76: {
          findOrClone(child, allShapes);
          break;
        }
        case 77: {
          // For type 77 the child report is bound only when the replaced band matched an existing
          // type 10 band, as signalled through subreportMatch.
          final BaseBand replaced = findOrCloneIn(child, bands, subreportMatch);
          if (replaced != null && subreportMatch.value != 0) {
            bindChildReport(source.document, replaced);
          }
          break;
        }
        case 78: {
          findOrClone(child, bands);
          break;
        }
        case 101:
        case 103: {
          // Types 101 and 103 are only copied while bit 0x200000 of the settings flags is clear.
          if ((document.settings.flags & 0x200000) == 0) {
            if (bandType == 101) {
              findOrClone(child, crossTabBands);
              break;
            }
            if (bandType == 103) {
              findOrClone(child, bodyBindings);
            }
          }
          break;
        }
        default:
          break;
      }
    }
  }


  protected BaseBand findOrClone(final BaseBand band, final ObjectList list) {
    return findOrCloneIn(band, list, new IntRef(0));
  }


  protected BaseBand findOrCloneIn(final BaseBand band,
      final ObjectList list, final IntRef subreportMatch) {
    final int bandType = band.getTypeCode();
    final String bandName = band.getName();
    final int count = list.count();
    for (int listIndex = 0; listIndex < count; ++listIndex) {
      final BaseBand existing = (BaseBand) list.get(listIndex);
      boolean sameBand = false;
      // The first test compares names by reference, so it only flags a match when both bands hold
      // the same String object; the copy below is decided by the equals test on the same type
      // alone.
      if (existing.getTypeCode() == bandType && existing.getName() == bandName) {
        sameBand = true;
      }
      // A type 77 band can match an existing type 10 band of the same name; this sets
      // subreportMatch to 1 so copyBindings knows to bind the child report, but it does not by
      // itself cause the replacement below.
      if (!sameBand && existing.getTypeCode() == 10
          && bandType == 77
          && existing.getName() == bandName) {
        sameBand = true;
        subreportMatch.value = 1;
      }
      // Replacement needs the same band type and an equal name; the first such entry is replaced
      // and the search stops, so later duplicates with the same name stay untouched.
      if (existing.getTypeCode() == bandType && existing.getName().equals(bandName)) {
        final BaseBand copy = (BaseBand) band.copy();
        copy.attachTo(document);
        copy.setParent(this);
        list.set(listIndex, copy);
        // The replaced band is also swapped in children by identity, so both lists point to the
        // same copy; if it is not found in children, only the typed list changes.
        for (int childCount = children.count(), childIndex = 0; childIndex < childCount; ++childIndex) {
          if (existing == children.get(childIndex)) {
            children.set(childIndex, copy);
            break;
          }
        }
        return copy;
      }
    }
    // Returns null when no entry matches, and the list and children stay as they were.
    return null;
  }


  /**
   * Replaces a single-slot band only when one is already set and the names are equal; with no
   * current band the incoming one is ignored and the slot stays null.
   */
  private BaseBand cloneIfMatch(final BaseBand current, final BaseBand replacement) {
    if (current != null && current.getName().equals(replacement.getName())) {
      final BaseBand copy = (BaseBand) replacement.copy();
      copy.attachTo(document);
      copy.setParent(this);
      for (int childCount = children.count(), childIndex = 0; childIndex < childCount; ++childIndex) {
        if (current == children.get(childIndex)) {
          children.set(childIndex, copy);
          break;
        }
      }
      return copy;
    }
    return current;
  }


  protected void onPageBreak(final int page) {
  }


  public boolean isStretch() {
    return rotatable;
  }


  public boolean isPrepared() {
    return prepared;
  }


  public void setCompact(final boolean value) {
    rotatable = value;
  }


  public int getSpacing() {
    return spacing;
  }


  public void setRowPos(final int value) {
    spacing = value;
  }


  public int getMargin() {
    return endSlot;
  }


  public void setColPos(final int value) {
    endSlot = value;
  }


  public boolean isKeepTogether() {
    return copying;
  }


  public void setDirty(final boolean value) {
    copying = value;
  }


	/** Width of the page's printable area (paper less margins). */
	public double getContentWidth() {
		return this.owner != null ? this.owner.getContentPosition().width : getWidth();
	}

	/** Height of the page's printable area (paper less margins). */
	public double getContentHeight() {
		return this.owner != null ? this.owner.getContentPosition().height : getHeight();
	}

	/** Height the layout fills on a page; links override it. */
	public double getTotalHeight() {
		return getContentHeight();
	}

	public double getTotalWidth() {
		return getContentWidth();
	}

	/** Text of the current page number, as put in value slot 3; links report their linked layout's. */
	public String currentLabel() {
		return getIndexText();
	}

	/**
	 * Forces a page break: the pending pages are finished and a fresh page is started. The side
	 * band's copies start again at the left edge of the new page, as processItem starts them.
	 */
	private void refreshLayout() {
		if (extendTo(this.cursor.getMaxStart() + 1.0D))
			this.cursor.setCursor(0.0D);
	}

	private void setAvailableHeight(double height) {
		setHeight(height);
	}

	/** whether this layout continues on the pages of the one before (page numbers run on) */
	protected boolean continuous;
	public boolean isContinuous() { return continuous; }
	public void setContinuous(boolean b) { continuous = b; }

	/** the band being laid out: the parent band of the current pass, else the layout's parent */
	private BaseBand getCurrentBand() { return parentBand != null ? parentBand : parent; }

	/** binds the pivot to its data and puts it on the current page */
	private void placePivot(PivotTableShape pivot) {
		pivot.apply();
		this.current.addChild(pivot);
	}

	/** attachment code of the attached shape whose pages this layout shows; -1 for a report layout */
	private int attachedShapeCode = -1;
	public int getAttachedShapeCode() { return attachedShapeCode; }
	public void setAttachedShapeCode(int code) { attachedShapeCode = code; }
	/** an attachment layout takes its paper from the attached file, not from the report */
	public boolean hasCustomLayout() { return attachedShapeCode != -1; }

	/** page templates of the layout: just its own page (a PDF page layout has one per size) */
	public int getPageCount() { return 1; }
	public PageItem getShape(int index) { return owner; }
	/** the level (index in the document) the layout's page item carries */
	public void setLevel(int level) { if (owner != null) owner.setIndex(level); }
	/** a band copied into the layout, as subclasses want it; unchanged here */
	protected BaseBand adjustChild(BaseBand band, ObjectList children) { return band; }
	/** rows of shapes the layout expects per page; sizes its child list */
	protected int capacity;
	public void setCapacity(int n) { capacity = n; }
	public int getCapacity() { return capacity; }
	/** the cells (child shapes) of this layout */
	public ObjectList getCellList() { return getChildren(); }
}
