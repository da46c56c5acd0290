package app.client.shape;

import java.util.Collection;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Spacing;
import oz.client.data.FieldGroup;
import oz.client.data.SearchState;
import oz.client.data.SystemDataset;
import game.client.util.ExtentTracker;
import app.handler.ResultHandler;
import oz.viewer.layout.PageItem;

public class ShapeLayout extends ShapeContext {
	public SystemDataset shapeData;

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
	private ObjectList children;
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

	public PageItem pageItem;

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

	public ShapeLayout(ShapeContext context) {
		super(context);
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
		pageItem = source.pageItem;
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
		children = null;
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

		// Re-add the copied components so they are registered with this layout.
		ObjectList old = this.items;
		this.items = new ObjectList(ShapeComponent.class);
		int count = old.size();
		for (int i = 0; i < count; i++) {
			addBand((ShapeComponent) old.get(i));
		}

		int linkedCount = source.linkedBands.size();
		for (int i = 0; i < linkedCount; i++) {
			// The lookup goes by title, so each linked band in the copy is this layout's own
			// re-added band, not the source's. If no band has that title, whatever findInShapes
			// returns is added as is.
			BaseBand shape = findInShapes(((BaseBand) source.linkedBands.get(i)).getTitle());
			linkedBands.add(shape);
		}
		currentLevel = 0;
	}

	@Override
	public ShapeComponent createCopy(ShapeContext context) {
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
		children = null;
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
		items = null;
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
		String tag = getTitle();
		// This layout's title is put in desc before its sub-reports are visited. A sub-report that
		// points back to it is then found by the containsKey check below.
		desc.put(tag, 0);

		int count = items.size();
		// Drop sub-report links that point back to a layout already being registered.
		for (int i = 0; i < count; i++) {
			ShapeComponent item = (ShapeComponent) items.get(i);
			// Items of shape type 77 are sub-report shapes. Only these are cast and checked.
			if (item.getShapeType() == 77) {
				SubReportShape shape = (SubReportShape) item;
				if (!OZ.isNullOrEmptyText(shape.getSubreportName()) && desc.containsKey(shape.getSubreportName())) {
					// Clearing the name here, before the recursive pass below, stops a layout that
					// links back to one already in desc from recursing forever.
					shape.setSubreportName("");
				}
			}
		}

		for (int i = 0; i < count; i++) {
			ShapeComponent item = (ShapeComponent) items.get(i);
			if (item.getShapeType() == 77) {
				SubReportShape shape = (SubReportShape) item;
				if (!OZ.isNullOrEmptyText(shape.getSubreportName())) {
					ShapeLayout layout = editor.findLayout(shape.getSubreportName());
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
			// The next group starts right after the last one. Example: last startIndex 1 with 4
			// values gives offset 5, so the new group starts at 6. The first group for a name
			// always starts at 1.
			offset = entry.startIndex + entry.values.length();
		}

		entry = new FieldGroup();
		entry.startIndex = offset + 1;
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
			int start = entry.startIndex;
			int length = entry.values.length();
			// The upper bound is inclusive, so an index one past the group's last value still
			// matches. Example: startIndex 5 with 3 values matches indexes 5 through 8.
			if (start <= bandIndex && bandIndex <= (start + length)) {
				break;
			} else {
				entry = null;
			}
		}
		if (entry != null) {
			offset = bandIndex - entry.startIndex;
			if (((ShapeComponent) origin).getKind() != band.getKind()) {
				// When the origin and the band are of different kinds, one more leading value is
				// taken. Example: startIndex 5 and index 7 give offset 2, so values 0 and 1 are
				// copied; with mixed kinds the offset is 3 and value 2 is copied as well.
				++offset;
			}
			// The copy walks the values, labels, counts and keys lists with the same k. All four
			// lists of the matched group must therefore hold at least offset entries.
			for (int k = 0; k < offset; k++) {
				shapeField.values.append(entry.values.valueAt(k));
				shapeField.labels.append(entry.labels.valueAt(k));
				shapeField.counts.append(entry.counts.valueAt(k));
				shapeField.keys.append(entry.keys.valueAt(k));
			}
		}
	}

}
