package app.client.shape;

import core.error.RenderException;
import app.core.DebugLog;
import app.core.FloatArray;
import app.core.IntHashMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.Options;
import app.core.StringMap;
import oz.api.OZReportAPI;
import oz.base.form.AttributeMap;
import oz.base.form.FormNode;
import oz.base.form.FormParser;
import oz.base.form.NodeList2;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.cache2.ResourcePath;
import oz.client.canvas.BaseCanvas;
import oz.client.data.Observer;
import oz.client.data.SortableDataSet;
import oz.client.data.SystemDataset;
import oz.client.shape.barcode.FormatShape;
import oz.export2.ExportCanceledException;
import oz.export2.ExportException;
import app.handler.ResultHandler;
import app.handler.impl.OffsetHandler;
import oz.script.builtin.ScriptContext;
import oz.viewer.document.DocumentView;
import oz.viewer.settings2.ReportSettings;
import ozc.org.mozilla.javascript.Scriptable;

public class ShapeDocument extends ShapeContext implements Observer {
	
	public ShapeState settings;
	public String docKey;
	public PrefetchShape dataGroup = null;
	private ShapeAttributes2 layoutSettings;
	private SortableDataSet mainParams;
	public DataSourceSet controller;
	private ObjectList connectors;
	private ObjectList drawItems;
	private StringMap attributes = new StringMap();
	public Object lock = new Object();
	private int layoutMode;
	private int mode;
	public DocumentView viewer;
	public Object emptyKey = new String("");
		
	private ScriptContext pendingReport;
	
	private Scriptable scope = null;

	private ScriptContext scriptRunner = null;
	
	public StringMap bindings2 = new StringMap();
	public ObjectList extraParams2;
	private ObjectList components = new ObjectList(FormatShape.class);
	public AttributeMap layout;
	public IntHashMap indexMap;
	private StringMap blockMap = new StringMap();
	private ObjectList nameList = new ObjectList(String.class);
	private int blockIndex;
	public ObjectList pageSizes = new ObjectList(Dimensions.class);
	public String reportId;
	public FloatArray bindings = new FloatArray();
	
	public void update() {
		resetParams();
		
		if (pendingReport == null) {
			pendingReport = new ScriptContext();
			pendingReport.attach(this);
		}
		try {
			String script = pendingReport.getScript();
			if (!OZ.isNullOrEmpty(script)) {
	    		// A script that is present but not ready drops the context and returns early, so
	    		// no events are sent and the next update() builds a fresh context.
	    		if (!pendingReport.isReady()) {
	    			pendingReport = null;
	    			return;
	    		}
	    		pendingReport.execute(script, getScriptObject(true), getLocaleSettings(true));
	    	}
		} catch (Throwable e) {
			DebugLog.printStackTrace_Debug(e);
	   	}		
		
		// notify the document and its controls
		sendEvent(2229768);
		for (int i = 0; i < connectors.size(); i++)
			((ShapeControl2)connectors.get(i)).dispatchEvent(2229768);
		for (int i = 0; i < drawItems.size(); i++)
			((ChartShape2)drawItems.get(i)).dispatchEvent(2229768);
		for (int i = 0; i < components.size(); i++)
			((FormatShape)components.get(i)).dispatchEvent(2229768);
		
		dispatchEvent(2230066);
		dispatchEvent(2229762);
	}
	
	public void render(ResultHandler handler) {
		update();
		
		// Export failures are held until reset() has run, so the document is cleared even when
		// rendering is canceled or fails, and the same exception is then rethrown.
		RenderException a_e = null;
		try {
			// Full layout runs when the document is locked, or when it is editable and not in
			// layout mode 2; only read-only or mode-2 documents take the merged page path below.
			if (isLocked() || (!isReadOnly2() && layoutMode != 2)) {
				layoutAll(handler.getCanvas(), handler);
			} else {
				ObjectList pages;
				if (isReadOnly2()) {
					pages = buildColumns(handler.getCanvas());
				} else
					pages = buildRows(handler.getCanvas());
				for (int i = 0; i < pages.size(); i++)
					handler.process((ObjectList)pages.get(i), i, false, false, false);
				handler.finish();
			}
		} catch (ExportCanceledException b_) {
			a_e = b_;
		} catch (ExportException a_) {
			a_e = a_;
		}
		
		// reset() runs after every render, including a failed one, before any held exception is
		// thrown.
		reset();
		
		if (a_e != null) {
			throw a_e;
		}
	}

	public void reset() {
		bindings2.clear();
		
		// a prefetching layout keeps a copy of its script context
		ScriptContext pr = null;
		if (dataGroup != null) {
			if (pendingReport != null) {
				pr = new ScriptContext();
				pr.copyFrom(pendingReport);
			}
		}
		pendingReport = null;
		
		// Layout state on the shapes is cleared only when no prefetching layout is active.
		if (dataGroup == null) {
			for (int i = 0; i < layoutShapes.size(); i++)
				((ShapeLayout)layoutShapes.get(i)).clearLayout();
		} else {
			pendingReport = pr;
		}
				
		layout = null;
	}

	/**
	 * Fast layout applies only to a layout with exactly one data band that is visible, has
	 * positive height and is of band type 4; it returns false when any of these fail, the band has
	 * no data model, or no whole row fits on a page.
	 */
	private boolean tryFastLayout(ShapeLayout shape, BaseCanvas s, ResultHandler handler) {
		ObjectList bf = shape.getDataBands();
		if (bf.size() != 1)
			return false;
		ShapeComponent bw = (ShapeComponent)bf.get(0);
		if (bw != null && bw.isVisible() && bw.getHeight() > 0 && bw.getBandType() == 4) {
			Rect d_ = shape.getPageSetup(0).getMargins();
			dataGroup = new PrefetchShape(handler, s);
			dataGroup.owner = this;
			// Usable height is the first page's height minus the top and bottom margins; the bands
			// reserved below come out of it.
			double l = (shape.getPageSetup(0).getPageSize().height - d_.top - d_.bottom);
			double header = 0;
			double title = 0;
			double subtitle = 0;
			double groupHeader = 0;
			
			ShapeComponent bw2 = shape.getHeaderBand();
			if (bw2 != null && bw2.isVisible()) {
				header = bw2.getHeight();
			}
			bw2 = shape.getTitleBand();
			if (bw2 != null && bw2.isVisible()) {
				title = bw2.getHeight();
			}
			bw2 = shape.getSummaryBand();
			if (bw2 != null && bw2.isVisible()) {
				// the summary band's height is not reserved here
				bw2.getHeight();
			}
			bw2 = shape.getSubtitleBand();
			if (bw2 != null && bw2.isVisible()) {
				subtitle = bw2.getHeight();
			}
			
			// Only the last visible group band's height is kept, not the sum over all group bands.
			ObjectList bf2 = shape.getGroupBands();
			if (bf2 != null)
				for (int i = 0; i < bf2.size(); i++) {
					bw2 = (ShapeComponent)bf2.get(i);
					if (bw2 != null && bw2.isVisible()) {
						groupHeader = bw2.getHeight();
					}
				}
			
			dataGroup.rowHeight = bw.getHeight();
			dataGroup.dataModel = ((DataBandShape)bw).getDataModel();
			dataGroup.bandInfo = ((DataBandShape)bw).getBandInfo();
			if (dataGroup.dataModel == null)
				return false;
			boolean layoutBC = ((DataBandShape)bw).isHeaderRepeated();
			double restCM = 0;
			double footer2 = 0;
			
			ShapeComponent bandHeader = null;
			ObjectList headers = shape.getBandHeaders();
			if (headers != null)
				for (int i = 0; i < headers.size(); i++) {
					bandHeader = (ShapeComponent)headers.get(i);
					if (bandHeader.getLinkedName().equals(bw.getName())) {
						break;
					}
					bandHeader = null;
				}
			// The header is repeated only if the flag is set on the band and a visible header
			// linked to it by name exists; otherwise the flag is cleared.
			if (bandHeader != null && bandHeader.isVisible()) {
				restCM = bandHeader.getHeight();
			} else
				layoutBC = false;			
			
			ShapeComponent bandFooter = null;
			ObjectList footers = shape.getBandFooters();
			if (footers != null)
				for (int i = 0; i < footers.size(); i++) {
					bandFooter = (ShapeComponent)footers.get(i);
					if (bandFooter.getLinkedName().equals(bw.getName())) {
						break;
					}
					bandFooter = null;
				}
			if (bandFooter != null && bandFooter.isVisible()) {
				footer2 = bandFooter.getHeight();
			}		
			
			dataGroup.rowsPerPage = 0;
			
			// Worked example: a page height of 800 with margins 20 and 20, a header of 50, a title
			// of 30 and no subtitle gives l = 680; a repeated header of 40 and a row height of 20
			// give (680 - 40) / 20 = 32 rows per page.
			l = l - header - title - subtitle;
			if (groupHeader > 0) {
				if (footer2 > 0)
					dataGroup.groupAreaHeight = l - groupHeader - footer2;
				else
					dataGroup.groupAreaHeight = l - groupHeader;
			} else {
				if (footer2 > 0)
					dataGroup.groupAreaHeight = l - footer2;
				else
					dataGroup.groupAreaHeight = -1;
			}
			if (layoutBC) {
				// The cast truncates, so a row that does not fit whole is left off the page.
				dataGroup.rowsPerPage = (int)((l - restCM) / dataGroup.rowHeight);
				if (dataGroup.groupAreaHeight >= 0)
					dataGroup.groupAreaHeight -= restCM;
			} else {
				dataGroup.rowsPerPage = (int)(l / dataGroup.rowHeight);
			}			
			if (dataGroup.rowsPerPage > 0) {
				// Cancel and export errors from the fast path are swallowed; the fast layout still
				// counts as done.
				try {
					shape.update(false, s, (SystemDataset)getSystemParams(), 1,
							isReadOnly2(), true, dataGroup);
				} catch (ExportCanceledException b_) {
				} catch (ExportException a_) {
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * With no name list, every shape that is not hidden is added in order. With a name list,
	 * shapes are added in list order and bound to this document; names with no match are skipped,
	 * and a name given twice adds the shape twice.
	 */
	public void collectChildren(ObjectList children) {
		if (extraParams2 == null) {
			for (int i = 0; i < layoutShapes.size(); i++) {
				if (!((ShapeLayout)layoutShapes.get(i)).isHidden())
					children.add((ShapeLayout)layoutShapes.get(i));
			}
		} else {
			for (int i = 0; i < extraParams2.count(); i++) {
				ShapeLayout shape = null;
				for (int j = 0; j < layoutShapes.size(); j++) {
					if (((ShapeLayout)layoutShapes.get(j)).getName().equals(extraParams2.getString(i))) {
						shape = (ShapeLayout)layoutShapes.get(j);
						break;
					}
				}
				if (shape != null && !shape.isHidden())
					children.add((ShapeLayout)shape.bind((ShapeContext)this));
			}
		}
	}

	private void layoutAll(BaseCanvas s, ResultHandler handler) {
		ShapeLayout lo = (ShapeLayout)layoutShapes.get(0);
		// Fast layout is tried only off the server API, on an unlocked, non-read-only,
		// non-editable document whose first layout is named "fixed", ignoring case, and only in
		// render mode 0.
		if (!OZReportAPI.isServerAPI() && !isLocked() && !isReadOnly2() && !settings.isEditable() && 
				OZ.compareIgnoreCase(lo.getName(), "fixed") == 0 && 
				Options.getInstance().renderMode == 0)
				if (tryFastLayout(lo, s, handler))
					return;

		// A failed or skipped fast layout must not leave a stale prefetch state behind.
		dataGroup = null;
		
		OffsetHandler d = new OffsetHandler(handler, s);
		int r1 = 1;
		try {
			layoutItems(s, d, r1, (SystemDataset)getSystemParams());
			handler.finish();
		} catch (ExportCanceledException b_) {
			throw b_;
		} catch (ExportException a_2) {
			throw a_2;
		}
	}	
	
	/**
	 * r1 is the page number the next child starts at; the updated value is returned so chained
	 * linked reports keep counting from it.
	 */
	public int layoutItems (BaseCanvas s, OffsetHandler d, int r1, SystemDataset sysVals) {
		ObjectList children = new ObjectList(ShapeLayout.class);
		collectChildren(children);
		int len = children.size();
		for (int i = 0; i < len; i++) {
			ShapeLayout thChild = (ShapeLayout)children.get(i);
			d.setOffsetX(thChild.getX());
			d.setOffsetY(thChild.getY());
			
			int startIndex = d.getIndex();
			boolean pageReverse = isReadOnly2();
			if (!pageReverse)
				pageReverse = thChild.isContinuous();
			
			thChild.update(false, s, sysVals, r1, pageReverse, 
				(i == len - 1), d);
		
			// The page count moves on only if the child actually emitted pages.
			if (d.getIndex() != startIndex)
				r1 = thChild.lastPageIndex + 1;
		}
		
		String associatedReports = viewer.peekPendingResult().getSettings(docKey).getLinkedReports();
		if (OZ.isNullOrEmptyText(associatedReports))
			return r1;
		
		FormNode builtList;
		try {
			builtList = new FormParser(associatedReports).parse();
		} catch (Throwable t) {
			return r1;
		}
		
		// node kinds: 1 = element, 2 = list, 3 = value
		if (builtList != null && builtList.getKind() == 2) {
			NodeList2 reports = (NodeList2)builtList;
			int count = reports.size();
			// Entries that are not elements, or have no report name value, are skipped.
			for (int j = 0; j < count; j++) {
				FormNode node = reports.get(j);
				if (node.getKind() != 1)
					continue;
				AttributeMap element = (AttributeMap)node;

				String reportName;
				FormNode childNode;
				childNode = element.getAttribute("reportname");
				if (childNode != null && childNode.getKind() == 3)
					reportName = childNode.getValue();
				else
					continue;
				
				childNode = element.getAttribute("viewerparameter");
				String reportViewParams = "";						
				if (childNode != null && childNode.getKind() == 3)
					reportViewParams = childNode.getValue();						
				
				String delimiter = "";
				childNode = element.getAttribute("delimiter");
				if (childNode != null && childNode.getKind() == 3)
					delimiter = childNode.getValue();						
				
				boolean isPrintable = false;
				
				if (isPrintable)
					viewer.getRenderer().prepare(s);
				
				int flags = settings.settings.getViewMode();
				
				String defaultID = "";
				if (!OZ.isNullOrEmptyText(docKey)) {
					defaultID = docKey + "_";
				}

				String subReportIndex = "";
				childNode = element.getAttribute("id");
				if (childNode != null && childNode.getKind() == 3)
					subReportIndex = childNode.getValue();						
				
				// Sub-report ids are prefixed with the document key and "_" when the key is set.
				// An entry without an id gets "asr" plus its 1-based position, so the third entry
				// of document "d" becomes "d_asr3".
				String aID = null;
				if (!OZ.isNullOrEmptyText(subReportIndex))
					aID = defaultID + subReportIndex;
				else 
					aID = defaultID + "asr" + (j + 1);
					
				ReportSettings repEntry = viewer.peekPendingResult().getSettings(aID);
				repEntry.setPathWithDirectory(reportName);
				viewer.peekPendingResult().getPathTable().getEntry(aID).setUrl(ResourcePath.toOzpUrl(repEntry.getBasePath(), repEntry.getPath()));
				ShapeDocument report = viewer.loadView(aID, flags, reportViewParams, delimiter);
				if (report != null)
					report.reportId = aID;
				
				// Reports of type 2 are loaded but not laid out. Each linked report is reset even
				// when its layout fails, and the failure is then rethrown.
				if (report != null && report.getReportType() != 2) {
					report.update();
					RenderException e = null;
					try {
						r1 = report.layoutItems(s, d, r1, sysVals);
					} catch (ExportCanceledException b_) {
						e = b_;
					} catch (ExportException a_) {
						e = a_;
					}
					report.reset();
					if (e != null)
						throw e;
				}
			}
		}
		return r1;
	}

	private ObjectList buildRows(BaseCanvas s) {
		int maxRows = 0;
		ObjectList pages = new ObjectList(ObjectList.class);
		
		// lay out each shape into rows of pages
		ObjectList rows;
		SystemDataset sysVals = (SystemDataset)getSystemParams();
		for (int i = 0; i < layoutShapes.size(); i++) {
			rows = ((ShapeLayout)layoutShapes.get(i)).layoutPages(true, s, sysVals, isReadOnly2());
			if (rows.size() > maxRows)
				maxRows = rows.size();
			pages.add((Object)rows);
		}
		
		// cellsCounts[j] holds the largest number of cells any shape has in row j, so each output
		// row gets enough pages for the widest shape.
		int[] cellsCounts = new int[maxRows];
		for (int i = 0; i < maxRows; i++)
			cellsCounts[i] = 0;
		for (int i = 0; i < layoutShapes.size(); i++) {
			rows = (ObjectList)pages.get(i);
			for (int j = 0; j < rows.size(); j++) {
				int cellCount = ((ObjectList)rows.get(j)).size();
				if (cellCount > cellsCounts[j])
					cellsCounts[j] = cellCount;
			}
		}
		
		ObjectList result;
		ObjectList newRows = new ObjectList(ObjectList.class);
		for (int i = 0; i < maxRows; i++) {
			ObjectList cells = new ObjectList(ReportPage.class);
			for (int j = 0; j < cellsCounts[i]; j++) {
				// Each output page merges the same row and cell from every shape, shifted by the
				// page margins plus the shape's position. The page takes the size of the last
				// shape that contributed to it.
				ReportPage newPage = new ReportPage(renderContext, this, getFirstPage(), false);
				for (int k = 0; k < layoutShapes.size(); k++) {
					ObjectList layoutRows = (ObjectList)pages.get(k);
					if (layoutRows.size() - 1 >= i) {
						rows = (ObjectList)layoutRows.get(i);
						if (rows.size() - 1 >= j) {
							result = ((ReportPage)rows.get(j)).getItems();
							
							Point2 pageOfs = new Point2();
							pageOfs.x = newPage.getPageSetup().getMargins().left + ((ShapeLayout)layoutShapes.get(k)).getX();
							pageOfs.y = newPage.getPageSetup().getMargins().top + ((ShapeLayout)layoutShapes.get(k)).getY();
							for (int l = 0; l < result.size(); l++) {
								BaseShape r = (BaseShape)result.get(l);
								r.setX(pageOfs.x + r.getX());
								r.setY(pageOfs.y + r.getY());
								newPage.addItem((BaseShape)result.get(l));
							}
							newPage.setWidth(((ShapeLayout)layoutShapes.get(k)).getWidth());
							newPage.setHeight(((ShapeLayout)layoutShapes.get(k)).getHeight());
						}
					}
				}
				cells.add(newPage);
			}
			newRows.add((Object)cells);
		}
		return newRows;
	}
	
	private ObjectList buildColumns(BaseCanvas s) {
		ObjectList result;
		float verticalSpace = 10f;
		ObjectList newPages = new ObjectList(ObjectList.class);
		ObjectList sections = new ObjectList(ReportPage.class);
		ObjectList elementsDest = new ObjectList(BaseShape.class);
		
		ShapeLayout masterShape = null;
		
		if (extraParams2 != null && layoutMode != 2) {
			for (int i = 0; i < extraParams2.count(); i++) {
				ShapeLayout shape = null;
				for (int j = 0; j < layoutShapes.size(); j++) {
					if (((ShapeLayout)layoutShapes.get(j)).getName().equals(extraParams2.getString(i))) {
						shape = (ShapeLayout)layoutShapes.get(j);
						break;
					}
				}
				// The master is the first listed name, even when it is hidden or has no match; a
				// null master makes the page setup lookup below fail.
				if (masterShape == null) {
					masterShape = shape;
				}
				if (shape != null && !shape.isHidden())
					elementsDest.add(shape.bind((ShapeContext)this));
			}
		} else {
			for (int i = 0; i < layoutShapes.size(); i++) {
				if (!((ShapeLayout)layoutShapes.get(i)).isHidden()) {
					if (masterShape == null) {
						masterShape = (ShapeLayout)layoutShapes.get(i);
					}
					elementsDest.add(layoutShapes.get(i));
				}
			}
		}
		
		ObjectList rows;
		SystemDataset sysVals = (SystemDataset)getSystemParams();
		
		// take the first page of each shape
		for (int i = 0, len = elementsDest.size(); i < len; i++) {
			rows = ((ShapeLayout)elementsDest.get(i)).layoutPages(true, s, sysVals, isReadOnly2());
			if (rows.size() >= 1) {
				ObjectList cells = (ObjectList)rows.get(0);
				if (cells.size() >= 1) {
					sections.add(cells.get(0));
					// A null first page stops the merge and returns the list of pages built so
					// far, which is empty at this point.
					if (cells.get(0) == null) {
						return newPages;
					}						
				}
			}
		}
		
		if (layoutMode == 2) {
			ObjectList sectionsChild = new ObjectList(ReportPage.class);
			for (int j = 0; j < sections.size(); j++) {
				ReportPage section = (ReportPage)sections.get(j);
				if (section != null) sectionsChild.add(section);				
			}
			
			// In layout mode 2, sections are sorted and then pushed apart, so each later section
			// moves right of or below the earlier ones and none overlap.
			if (settings.arrangeByRows) {
				sortRows(sectionsChild);
				for (int k = 0; k < sectionsChild.size() - 1; k++) {
					alignRow((ReportPage)sectionsChild.get(k), sectionsChild, k + 1);
				}
			} else {
				sortColumns(sectionsChild);
				for (int k = 0; k < sectionsChild.size() - 1; k++) {
					alignColumn ((ReportPage)sectionsChild.get(k), sectionsChild, k + 1);
				}
			}
		}		
		
		if (sections.size() == 0) {
			return newPages;
		}
		Point2 pageOffset = new Point2(0.0, 0.0);
		bindings.reset();
		Rect rect;
		
		boolean doSeparatorBefore = viewer.peekPendingResult().getSeparatorBefore().isEnabled();
		boolean doSeparatorAfter = viewer.peekPendingResult().getSeparatorAfter().isEnabled();
		
		boolean doRule = doSeparatorBefore || doSeparatorAfter;
		double totalSeparatorSpace = 0;
		
		ReportPage firstPage = new ReportPage(renderContext, this, masterShape.getPageSetup(0), false);
		for (int i = 0; i < sections.size(); i++) {
			Point2 dp = new Point2();
			
			ReportPage currPage = (ReportPage)sections.get(i);
			result = currPage.getItems();
			
			Dimensions pageSize = new Dimensions(
					currPage.getWidth(),
					currPage.getHeight());

			// A section's size grows to cover items that extend past its stated bounds.
			for (int k = 0; k < result.size(); k++) {
				BaseShape r = (BaseShape)result.get(k);
				pageSize.width = OZ.maxDouble(
						pageSize.width,
						r.getX() + r.getWidth());
				pageSize.height = OZ.maxDouble(
						pageSize.height,
						r.getY() + r.getHeight());
			}
			currPage.setWidth(pageSize.width);
			currPage.setHeight(pageSize.height);
			
			// Mode 1 stacks the sections vertically, adding the separator space gathered so far.
			// Other modes keep each section at its own position, and the page extent becomes the
			// largest right and bottom edge.
			if (layoutMode == 1) {
				dp.x = firstPage.getPageSetup().getMargins().left + currPage.getX();
				dp.y = pageOffset.y + firstPage.getPageSetup().getMargins().top + currPage.getY();	
				if (doRule)
					dp.y += totalSeparatorSpace;
				pageOffset.x = OZ.maxDouble(pageOffset.x, currPage.getX() + currPage.getWidth());
				pageOffset.y = pageOffset.y + currPage.getY() + currPage.getHeight();				
			} else {
				dp.x = firstPage.getPageSetup().getMargins().left + currPage.getX();
				dp.y = firstPage.getPageSetup().getMargins().top + currPage.getY(); 
				pageOffset.x = OZ.maxDouble(pageOffset.x, currPage.getX() + currPage.getWidth());
				pageOffset.y = OZ.maxDouble(pageOffset.y, currPage.getY() + currPage.getHeight());
			}

			// move the items onto the merged page
			for (int k = 0; k < result.size(); k++) {
				BaseShape r = (BaseShape)result.get(k);
				r.setX(dp.x + r.getX());
				r.setY(dp.y + r.getY());
				
				firstPage.addItem((BaseShape)result.get(k));
			}
			
			// Separators are drawn only between sections, never before the first one. The
			// zero-size transparent cell marks where a separator goes, and its y value is recorded
			// in bindings.
			if (doRule && i > 0) {
				CellShape c = firstPage.createItem(44, "", ""); 
				if (c != null) {
					c.setText("");
					c.setX(currPage.getX() + currPage.getWidth() - 0.01);
					c.setY(dp.y);
					c.setWidth(0.01);
					c.setHeight(0.01);
					c.setFixedSize(true);
					c.setTransparent(true);
					c.setSelectable(false);
					c.setLocked(true);
					c.setResizable(false);
					if (doSeparatorAfter)
						c.setSeparatorAfter(true);
					if (doSeparatorBefore)
						c.setSeparatorBefore(true);
				}
				
				bindings.addReturnIndex((float) dp.y);
			}
			// verticalSpace is added for every section, even when no separator is drawn, and all
			// of it is counted in the job height.
			totalSeparatorSpace += verticalSpace;
		}

		rect = firstPage.getPageSetup().getMargins();
		// Negative margins are clamped to 0 before the merged page size is computed.
		if (rect.left < 0) 
			rect.left = 0;
		if (rect.top < 0) 
			rect.top = 0;
		if (rect.right < 0) 
			rect.right = 0;
		if (rect.bottom < 0) 
			rect.bottom = 0;
		firstPage.getPageSetup().setMargins(rect);
		Dimensions jobSize = new Dimensions();
		// Worked example: an extent of 500 by 900 with margins of 10 on each side and 3 sections
		// gives a job of 520 by 900 + 20 + 30 = 950.
		jobSize.width = pageOffset.x + firstPage.getPageSetup().getMargins().left + firstPage.getPageSetup().getMargins().right;
		jobSize.height = pageOffset.y + firstPage.getPageSetup().getMargins().top + firstPage.getPageSetup().getMargins().bottom + totalSeparatorSpace;
		
		masterShape.getPageSetup(0).setPageSize(jobSize);
		
		// the result holds a single merged page
		ObjectList pgs = new ObjectList(ReportPage.class);
		pgs.add(firstPage);
		newPages.add((Object)pgs);

		return newPages;
	}
	
	/**
	 * A page on the same top edge is pushed right past currPage; any other page is pushed below
	 * it. Both moves only increase coordinates.
	 */
	private void alignRow(ReportPage currPage, ObjectList pageList, int index) {
		double pageTop = currPage.getY();
		double pageLeft = currPage.getX() + currPage.getWidth();
		double pageBottom = currPage.getY() + currPage.getHeight();
		for (int i = index; i < pageList.size(); i++) {
			ReportPage indexPage = (ReportPage)pageList.get(i);
			if (indexPage.getY() == pageTop) {
				indexPage.setX(
						OZ.maxDouble(indexPage.getX(), pageLeft));
			} else {
				indexPage.setY(
						OZ.maxDouble(indexPage.getY(), pageBottom));				
			}
		}
	}
	
	private void alignColumn(ReportPage currPage, ObjectList pageList, int index) {
		double pageLeft = currPage.getX();
		// Despite its name, pageTop holds currPage's right edge.
		double pageTop = currPage.getX() + currPage.getWidth();
		double pageBottom = currPage.getY() + currPage.getHeight();
		for (int i = index; i < pageList.size(); i++) {
			ReportPage indexPage = (ReportPage)pageList.get(i);
			if (indexPage.getX() == pageLeft) {
				indexPage.setY(
						OZ.maxDouble(indexPage.getY(), pageBottom));
			} else {
				indexPage.setX(
						OZ.maxDouble(indexPage.getX(), pageTop));				
			}
		}
	}
	
	// Shell sort by position, top to bottom, then left to right
	private void sortRows(ObjectList pageList) {
		ReportPage currPage;
		int incr, insertIndex;
		incr = 1;
		while (incr <= pageList.size() / 3)
			incr = incr * 3 + 1;
		while (incr > 0) {
			for (int i = incr; i < pageList.size(); i++) {
				currPage = (ReportPage)pageList.get(i);
				insertIndex = i;
				while (insertIndex > (incr - 1)
						&& compareRows((ReportPage)pageList.get(insertIndex - incr),
								currPage) > 0) {
					pageList.set(insertIndex, pageList.get(insertIndex - incr));
					insertIndex = insertIndex - incr;
				}
				pageList.set(insertIndex, currPage);
			}
			incr = (incr - 1) / 3;
		}
	}
	
	private int compareRows(ReportPage page1, ReportPage page2) {
		if (page1.getY() == page2.getY()) {
			if (page1.getX() == page2.getX())
				return 0;
			else if (page1.getX() > page2.getX())
				return 1;
			else if (page1.getX() < page2.getX())
				return -1;
		} else {
			if (page1.getY() > page2.getY())
				return 1;
			else if (page1.getY() < page2.getY())
				return -1;
		}
		return 0;
	}
	
	// Shell sort by position, left to right, then top to bottom
	private void sortColumns(ObjectList pageList) {
		ReportPage currPage;
		int incr, insertIndex;
		incr = 1;
		while (incr <= pageList.size() / 3)
			incr = incr * 3 + 1;
		while (incr > 0) {
			for (int i = incr; i < pageList.size(); i++) {
				currPage = (ReportPage)pageList.get(i);
				insertIndex = i;
				while (insertIndex > (incr - 1)
						&& compareColumns((ReportPage)pageList.get(insertIndex - incr),
								currPage) > 0) {
					pageList.set(insertIndex, pageList.get(insertIndex - incr));
					insertIndex = insertIndex - incr;
				}
				pageList.set(insertIndex, currPage);
			}
			incr = (incr - 1) / 3;
		}
	}

	private int compareColumns(ReportPage page1, ReportPage page2) {
		if (page1.getX() == page2.getX()) {
			if (page1.getY() == page2.getY())
				return 0;
			else if (page1.getY() > page2.getY())
				return 1;
			else if (page1.getY() < page2.getY())
				return -1;
		} else {
			if (page1.getX() > page2.getX())
				return 1;
			else if (page1.getX() < page2.getX())
				return -1;
		}
		return 0;
	}

	public void setLayoutSettings(ShapeAttributes2 layoutSettings) {
		this.layoutSettings = layoutSettings;
	}

	/**
	 * The settings are created lazily, so this getter never returns null.
	 */
	public ShapeAttributes2 getLayoutSettings() {
		if (layoutSettings == null)
			layoutSettings = new ShapeAttributes2();
		return layoutSettings;
	}	
}
