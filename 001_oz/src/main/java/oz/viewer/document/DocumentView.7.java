package oz.viewer.document;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.StreamException;
import common.io.vfs.VirtualFileOutputStream;

import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.swing.JComponent;

import app.ozd.ReportError;
import app.core.Bounds;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.cframework.cp.io.Environment;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.cache2.RepositoryAgent;
import app.client.shape.AppHost;
import app.client.shape.CellShape;
import app.client.shape.ChoiceField;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeLayout;
import app.client.shape.TextShape;
import game.client.util.AttributeTable;
import game.client.util.CJOZAttributeList;
import game.client.util.UserProfile;
import oz.util.StringSplitter;
import oz.util.format.FormatInfo;
import oz.viewer.control.PageNavigator;
import oz.viewer.control.PageView;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.report.ViewerState;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.dialogs.ReportPanel;
import oz.viewer.util.JsonObjectBuilder;

public class DocumentView {

    private int marginX = 10;	
    private int marginY = 10;	

	public int selectedIndex = -1;

	private AppHost document;

	private ViewerContext context;

    private RepositoryAgent attributeStore = new RepositoryAgent();
	private StringMap attrCache = new StringMap();

    public ReportController viewer;

	public StringMap properties = new StringMap();
	private StringMap stringValues = new StringMap();

	private int resolution;  
	private double scale;

	private boolean initialized = false;

	private FormatInfo formatInfo;

	private AppHost baseDocument;

	private Rect pageRect = new Rect();

	private double baseZoom;
	private boolean dirty;
	private boolean dirty2;
	private String reportTitle;

	private PageManager renderer;

	public Dimensions offset = new Dimensions();

	private PageView currentPage;

	private StringMap attributes = new StringMap();

	private double lastZoom;

	private PageNavigator dataBinder;

	private ReportPanel dialog;

	public boolean needRendering;
	public Object payload;
	public Object context2;  
	public StringMap bindingMap;
	public StringMap enabledMap;

	private boolean autoFit;
	private long timestamp;
	private String docName;
	private String docPath;

	public StringMap attributes3 = new StringMap();
	public boolean forceRefresh;
    private double scale2;
	public boolean active;
	public StringMap booleanValues = new StringMap();  
	private String lastFile;
	public int activePage;
    public String pendingUnicodeText = "";
	private long startTime;
	private int viewMode;
	private String savedName;
	
	public void applyZoom(double zoomRequest, boolean useStepDpi, int modeCode, boolean forceInit, boolean isPrint, boolean softRefresh) {
		PageView pageView = viewer.getSettings().getSettingsBase().isSinglePage() || viewer.getSettings().getSettingsBase().isContinuous() ? 
				(viewer.getPageView() != null && viewer.getPageView().isAttached() ? viewer.getPageView() : getSession()) : 
					getSession();
		
		if(!pageView.isAttached()) {
			return;
		}

		Dimensions outerSize  = new Dimensions(pageView.getViewportWidth(), pageView.getViewportHeight());

		// Viewport pixels become document points: at 96 dpi and scale 1.0 the factor is 96/72 =
		// 1.333, so a 960-pixel viewport gives 720 points.
		double factor = (resolution/72.0 * scale);
        outerSize.width  /= factor;
        outerSize.height /= factor;

        
  		// Print scales are only recomputed when the viewport has some size; a detached or
  		// collapsed view keeps the caller's zoomRequest.
  		if(outerSize.width > 0 || outerSize.height > 0) {
			if(context.getSettings().getPrintScale() != 100) {
				// The zoom is set to 100 before the page offset is measured, so the borders come
				// back unscaled and can be subtracted from the viewport in points.
				context.getSettings().setZoom(100d);			
				Bounds borders = computePageOffset(true); 
				
				// Gutters are 0 or 10 and margins 0 or 10, so each border is weighted by a small
				// pixel count before it is turned into points.
				outerSize.width -= (borders.left * getLeftGutter()) / factor;
				outerSize.width -= (borders.right * getMarginX()) / factor;
				
				// Starts from the current offset, so a layout without bit 0x10 fits against the
				// offset size rather than the item bounds.
				Dimensions score = new Dimensions(offset);
				int pageLayout = renderer.getMode();

				// 101 fits the whole page, 102 and 103 fit the width, 104 shows the actual size
				switch(context.getSettings().getPrintScale()) {
				case 101 : {
					if((pageLayout & 0x10) != 0) {
						score = renderer.isInterleaved() ? fitPageWidth() : fitPageHeight();
						// Layout 18 keeps the offset width and takes only the height from the item
						// bounds.
						if(pageLayout == 18) { 
							score.width = offset.width;
						}
					} else {
						outerSize.height -= (borders.top * getTopGutter()) / factor;
						outerSize.height -= (borders.bottom * getMarginY()) / factor;
					}

					// Zoom in percent: a 700-point viewport against a 350-point page gives 200.
					double zoom1 = outerSize.width * 100d / score.width;
					double zoom2 = outerSize.height * 100d / score.height;
					
					// The smaller zoom fits both directions; with 200 wide and 150 high the page
					// is shown at 150.
					if(zoom1 > 0 && zoom2 > 0) {
						zoomRequest = zoom1 > zoom2 ? zoom2 : zoom1;
						break;
					}
					
					// When only one side is positive, the positive one is used; when neither is,
					// zoomRequest is left as given.
					if(zoom1 > 0 || zoom2 > 0) {
						zoomRequest = (zoom1 > zoom2 ? zoom1 : zoom2);
					}
					break;
				}

				case 102 : 
					if((pageLayout & 0x10) != 0) {
						score = renderer.isInterleaved() ? fitPageWidth() : fitPageHeight();
						if(pageLayout == 18) { 
							score.width = offset.width;
						}
					} else {
						outerSize.height -= (borders.top * getTopGutter()) / factor;
						outerSize.height -= (borders.bottom * getMarginY()) / factor;
					}
					
					// Checks whether the page, at full viewport width, would be taller than the
					// viewport. If so, room is reserved for a vertical scrollbar that is not yet
					// shown. If it fits, the width of a scrollbar that will disappear is given
					// back.
					if(outerSize.height < outerSize.width / score.width * score.height) {
						if(!pageView.isVerticalScrollVisible()) {
							outerSize.width -= pageView.getVerticalScrollWidth() / factor;	
						}
					} else {
						if(pageView.isVerticalScrollVisible()) {
							outerSize.width += pageView.getVerticalScrollWidth() / factor;
						}
					}
					
					zoomRequest = outerSize.width * 100d / score.width;
					break;

				case 103 : 
					if((pageLayout & 0x10) != 0) {
						// Fits against the item size without its margins for layouts with bit
						// 0x10; otherwise against the offset.
						score = fitPageHeight();
					}
					
					if(outerSize.height < outerSize.width / score.width * score.height) {
						if(!pageView.isVerticalScrollVisible()) {
							outerSize.width -= pageView.getVerticalScrollWidth() / factor;	
						}
					} else {
						if(pageView.isVerticalScrollVisible()) {
							outerSize.width += pageView.getVerticalScrollWidth() / factor;
						}
					}
					
					zoomRequest = outerSize.width * 100d / score.width;
					break;

				case 104 :
					// The actual size at the current resolution and scale: at 96 dpi and scale 1.0
					// this is 100 percent, at 192 dpi it is 50.
					zoomRequest = 9600d / resolution / scale;
					break;

				default :
					break;
				}
			}
		}
  		
		// The value is read back because the settings may change it on store. The read-back value
		// is what gets reported and remembered.
		context.getSettings().setZoom(zoomRequest);
  		double zoom = context.getSettings().getZoom();
 
		viewer.updatePageScale(this);

  		// A zoom event is only sent when step dpi was asked for and commenting is allowed. Its
  		// direction is measured against the zoom from the previous call.
  		if(useStepDpi && viewer.isCommentingAllowed()) {
			JsonObjectBuilder info = new JsonObjectBuilder();
	  		if(forceInit) {
    			info.put("zoom", "reset");
    		} else {
    			if(zoom == lastZoom) {
    				info.put("zoom", "");
	    		} else if(zoom > lastZoom) {
	    			info.put("zoom", "zoomin");
	    		} else if(zoom < lastZoom) {
	    			info.put("zoom", "zoomout");
	    		}
    		}

    		info.put("zoomvalue", (int) OZ.roundToLong(zoom));
    		info.put("viewmode", ViewerSettings.zoomModes.get(modeCode));
		    int layout = context.getSettings().getPageLayout();
		    info.put("pagedisplay", ViewerSettings.pageLayouts.get(layout));
		    
	  		info.put("reportname", peekPendingResult().getReportName());
			viewer.sendCommand("Zoom", info.toJson()); 
  		}
  		 
  		// Stored after the comparison, so the next call reports the direction relative to this
  		// zoom.
  		this.lastZoom = zoom;

		refreshView();

		// The refreshing flag is set before refresh so the refresh runs in soft or full mode as
		// requested.
		getSession().setRefreshing(softRefresh); 
		getSession().refresh();
		getSession().repaintAll();
		viewer.enqueueCommand(2133, 0, 0);
	}

	public boolean isPageDirty(boolean adapt3) {
		// Returns false when there is no renderer or no page state for the flag.
		return renderer == null ||renderer.getPageState(adapt3) == null ? false : renderer.getPageState(adapt3).isActive();
	}

	public void addPage(ReportPanel page) {
		dialog = page;
	}

	public ReportPanel getDialog() {
		return dialog;
	}

	public void attachComponent(JComponent component) {
		if(renderer != null) {
			renderer.setContainer(component);
		}
	}
 
	/**
	 * The old store is reset before it is replaced. The cache is cleared with it, so no cached
	 * attributes outlive their store.
	 */
	public void resetAttributeStore() {
		if(attributeStore != null) {
			attributeStore.reset();
			attributeStore = null;
		}

		attributeStore = new RepositoryAgent();
		if(viewer != null) {
			// The access key is only applied when a viewer is attached; otherwise the new store
			// has none.
			attributeStore.setAccessId(viewer.getSettings().getSettingsBase().getAccessKey());
		}

		attrCache.clear();
	}

	public void updateSelectionView() {
		// A single page view is used only in single page or continuous mode and only when one
		// exists; in every other case the session view is updated.
		if(!viewer.getSettings().getSettingsBase().isSinglePage() && !viewer.getSettings().getSettingsBase().isContinuous() || viewer.getPageView() == null) {
			if(getSession().canvas != null) {
				getSession().updateSelection();
			}
		} else {
			PageView page = viewer.getPageView();
			if(page != null) {
				if(page.canvas != null) {
					page.updateSelection();
				}
			}
		}
	}

	public StringMap getAttributes() {
		return attributes;
	}

	// Largest item size over all visible pages
	private Dimensions fitPageWidth() {
		PageModel paper = getPageView(true);  
		// An unlocked page measures only the current layer.
		if(!paper.isLocked()) {
			return computeSceneBounds(getLayer());
		}

		Dimensions range = new Dimensions(1.0, 1.0); 
		PageModel member = null;  
		
		for(int i = 0, n = paper.getLineCount(); i < n; i++) {
			member = paper.getChild(i);

			if(member == null || !member.isActive() || member.isHidden()) {
				continue;
			}

			PageView page = viewer.findPage(i);
			if(page != null) {
				Dimensions bounds = computeSceneBounds(page.getModel().getLayer());
				range.width  = OZ.maxDouble(range.width, bounds.width);
				range.height = OZ.maxDouble(range.height, bounds.height);
			}
		}

		return range;
	}

	/**
	 * The largest scaled item size over every section of every document; a report of type 2 looks
	 * at its first section only.
	 */
	private Dimensions computeSceneBounds(AppHost model) {
		Dimensions bounds = new Dimensions(1.0, 1.0);
		ShapeDocument document;
		Dimensions pos;
		PageItem shape;
		
		for(int i = 0; i < model.documents.count(); i++) { 
			document = (ShapeDocument) model.documents.getAt(i); 

			int capacity1 = document.getSections().size();
			if(document.getReportType() == 2) {
				capacity1 = OZ.minInt(1, capacity1);
			}

			for(int j = 0; j < capacity1; j++) {
				ShapeLayout section = (ShapeLayout) document.getSections().getAt(j); 				
				int count = section.getElementCount();

				for(int k = 0; k < count; k++) { 
					shape = section.getItem(k);
					
					pos = shape.getPositionCopy();
					double factor = shape.getScale();
				
					bounds.width  = OZ.maxDouble(bounds.width, pos.width * factor);
					bounds.height = OZ.maxDouble(bounds.height, pos.height * factor);
				}
			}
		}

		return bounds;
	}

	// Largest item size without its margins over all visible pages
	private Dimensions fitPageHeight() {
		PageModel paper = getPageView(true); 
		if(!paper.isLocked()) {
			return computeSceneBoundsOffset(getLayer());
		}

		Dimensions range = new Dimensions(1.0, 1.0); 
		PageModel member = null;  
		
		for(int i = 0, n = paper.getLineCount(); i < n; i++) {
			member = paper.getChild(i);

			if(member == null || !member.isActive() || member.isHidden()) {
				continue;
			}

			PageView page = viewer.findPage(i); 
			if(page != null) {
				Dimensions bounds = computeSceneBoundsOffset(page.getModel().getLayer());
				range.width = OZ.maxDouble(range.width, bounds.width);
				range.height = OZ.maxDouble(range.height, bounds.height);
			}
		}

		return range;
	}

	private Dimensions computeSceneBoundsOffset(AppHost model) {
		Dimensions bounds = new Dimensions(1.0, 1.0);
		ShapeDocument page;
		Rect margins;
		Dimensions pos;
		PageItem shape;
		
		for(int i = 0; i < model.documents.count(); i++) { 
			page = (ShapeDocument) model.documents.getAt(i); 

			int n1 = page.getSections().size();
			if(page.getReportType() == 2) {
				n1 = OZ.minInt(1, n1);
			}

			for(int j = 0; j < n1; j++) {
				ShapeLayout section = (ShapeLayout) page.getSections().getAt(j); 
				int n2 = section.getElementCount();

				for(int k = 0; k < n2; k++) { 
					shape = section.getItem(k);
					
					pos = shape.getPositionCopy();
					margins = shape.getBounds();
					double factor = shape.getScale();
				
					// For example, an item 600 wide with margins of 50 each side at scale 0.5
					// contributes 250.
					bounds.width = OZ.maxDouble(bounds.width, (pos.width - margins.left - margins.right) * factor);
					bounds.height = OZ.maxDouble(bounds.height, (pos.height - margins.top - margins.bottom) * factor);
				}
			}
		}

		return bounds;
	}

	// Smallest margins over all visible pages
	private Rect computeViewRect() {
		PageModel paper = getPageView(true);  
		if(!paper.isLocked()) {
			return computeRawRect(getLayer());
		}

		Rect rect = new Rect(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);  
		PageModel member = null;  
		boolean ok = false;
		
		for(int i = 0, n = paper.getLineCount(); i < n; i++) {
			member = paper.getChild(i);

			if(member == null || !member.isActive() || member.isHidden()) {
				continue;
			}

			PageView page = viewer.findPage(i);  
			if(page != null) {
				Rect bounds = computeRawRect(page.getModel().getLayer());
				rect.left   = OZ.minDouble(rect.left, bounds.left);
				rect.top    = OZ.minDouble(rect.top, bounds.top);
				rect.right  = OZ.minDouble(rect.right, bounds.right);
				rect.bottom = OZ.minDouble(rect.bottom, bounds.bottom);
				ok = true;
			}
		}

		return !ok ? new Rect(0.0, 0.0, 0.0, 0.0) : rect;
	}

	/**
	 * A document with no sections ends the search at once and returns zeros. With no documents or
	 * no items, every side stays at Double.MAX_VALUE.
	 */
	private Rect computeRawRect(AppHost model) {
		Rect minpos = new Rect(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);  
		Rect shaperc;
		double scalef;
		PageItem shape;
		ShapeDocument document;

		for(int i = 0; i < model.documents.count(); i++) { 
			document = (ShapeDocument) model.documents.getAt(i); 

			int capacity = document.getSections().size();
			if(document.getReportType() == 2) {
				capacity = OZ.minInt(1, capacity);
			}
			
			if(capacity == 0) {
				return new Rect(0.0, 0.0, 0.0, 0.0);
			}

			for(int j = 0; j < capacity; j++) {
				ShapeLayout section = (ShapeLayout) document.getSections().getAt(j); 				
				int count = section.getElementCount();

				for(int k = 0; k < count; k++) { 
					shape = section.getItem(k);
					
					shaperc = shape.getBounds();
					scalef = shape.getScale();

					minpos.left   = OZ.minDouble(minpos.left, shaperc.left * scalef);
					minpos.top    = OZ.minDouble(minpos.top, shaperc.top * scalef);
					minpos.right  = OZ.minDouble(minpos.right, shaperc.right * scalef);
					minpos.bottom = OZ.minDouble(minpos.bottom, shaperc.bottom * scalef);
				}
			}
		}

		return minpos;
	}

	public double getMarginX() {
		return marginX;
	}

	public double getMarginY() {
		return marginY;
	}

	public double getLeftGutter() {
		// The gutter is only 10 when pages are interleaved and the sidebar is open.
		return !renderer.isInterleaved() ? 0 : !context.getSettings().isSidebarOpen() ? 0 : 10;
	}

	public double getTopGutter() {
		return !renderer.isInterleaved() ? 0 : !context.getSettings().isSidebarOpen() ? 0 : 10;
	}

	/**
	 * Margins switch together between 10 and 0; the early returns keep repeated calls from
	 * changing anything.
	 */
	public void setMargins(boolean on) {
		if(on) {
			if(marginX != 0) {
				return;
			}
		} else {
			if(marginX == 0) {
				return;
			}
		}

        if(on) {
            marginX = 10;
            marginY = 10;
		} else {
			marginX = 0;
			marginY = 0;
		}
	}
 
	public void applyDocumentSettings(AppHost document, boolean autoFit) {
		ViewerContext ctx = peekPendingResult(); 
		// A value of -1 in the settings means not set, and the document keeps its own value.
		if(ctx.getSettings().getDpi() != -1) {
			document.setDpi(ctx.getSettings().getDpi());
		}
		
		if(ctx.getSettings().getResolution() != -1) {
			document.setResolution(ctx.getSettings().getResolution());
		}

		int dpi = document.getDpi();
		// A dpi of 0 falls back to the screen resolution. A headless toolkit can throw here, so 96
		// is used in that case.
		if(dpi == 0) {
			try {
				dpi = Toolkit.getDefaultToolkit().getScreenResolution();
			} catch (Exception e) {
				OZ.SEND_INFO("Unable to get the System DPI. Default 96dpi is used.");
				
				// Default value
				dpi = 96;
			}
		}
		
		setResolution(dpi);

		document.setAutoFit(autoFit);

		// A positive page gap turns duplex on and a negative one turns it off; zero leaves it
		// unchanged.
		if(ctx.getSettings().getPageGap() > 0) {
			document.setDuplex(true);
		} else if(ctx.getSettings().getPageGap() < 0) {
			document.setDuplex(false);
		}
		
		if(ctx.getSettings().getToolMode() != -1) {
			document.setToolMode(ctx.getSettings().getToolMode());
		}
	
		document.border       	 = ctx.getSettings().hasBorder();
		document.fillBackground  = ctx.getSettings().isFillBackground();
		document.transparent  	 = ctx.getSettings().isTransparent();
		document.stylesheet   	 = ctx.getSettings().getStylesheet();		
	
		document.scaleMode   	 = ctx.getSettings().getScaleMode();
		document.exportOptions	 = ctx.getSettings().getExportOptions();
	
		document.showPrintButton = ctx.getSettings().isShowPrintButton();
		document.showSaveButton  = ctx.getSettings().isShowSaveButton();

		document.sourceKey 		 = ctx.getSourceInfo().getSourceKey();
	}

	public void renderShape(ShapeDocument doc, AttributeTable attributes, int level) {
		if(doc == null) {
			return;
		}
		
		ObjectList children = doc.getAllNodes();
		ShapeComponent component;
		
		for(int i = 0; i < children.size(); i++) {
			component = (ShapeComponent) children.getAt(i);

			switch(component.getKind()) {
			// Cell shapes push a value only when they have a source reference.
			case 44 :
				if(!OZ.isNullOrEmpty(((CellShape) component).getSourceRef())) {
					((CellShape) component).pushValue(attributes, level);
				}
				break;
				
			case 51 :
			case 52 :
			case 53 :
			case 54 :
			case 55 :
			case 57 :
			case 58 :
			case 59 :
			case 60 :
			case 82 :
			case 87 :
			case 88 :
			case 89 :
				((ShapeControl) component).paintOverlay(attributes, level);
				break;

			default : break;
			}
		}

		ObjectList groups = doc.getGroups();
		ChoiceField group;
		
		for(int i = 0; i < groups.size(); i++) { 
			group = (ChoiceField) groups.getAt(i);

			// Each group writes on its own. An exception from one group is dropped so the
			// remaining groups are still written.
			try {
				group.writeValue(attributes, level);
			} catch(Exception ex) {
				
			}
		}
	}

	public void applyAttributes(AppHost document, CJOZAttributeList list) {
		applyAttributes(document, list, null);
	}

	public void applyAttributes(AppHost document, CJOZAttributeList list, ReportPage match) {
		if(document == null) {
			return;
		}

		document.applyAttributes(list, match);
	}

	public boolean canModifyForm(ReportPage match) {
		// Outside form mode the form can always be changed.
		if(!Environment.s_beForm) {
			return true; 
		}

		// Without a page, the view's own document is searched; with a page, that page's host
		// document is searched.
		AppHost document = match == null ? this.document : match.host.document;
		if(document == null) {
			return false;
		}

		ShapeComponent text = null;
		ShapeComponent component;
		ObjectList children;
		
		for(int i = 0; i < document.documents.count(); i++) { 
			children = ((ShapeDocument) document.documents.getAt(i)).getAllNodes();
			
			for(int j = 0; j < children.size(); j++) {
				component = (ShapeComponent) children.getAt(j);
				if(component.getKind() != 51) {
					continue;
				}
				
				if(match != null && ((TextShape) component).page != match) {
					continue;
				}
				
				// Only the first matching text shape of kind 51 is checked, and only for this
				// flag. When none is found, the answer is true.
				if(component.flagSet.has(2229772)) {
					text = component;
					break;
				}
			}
			
			if(text != null) {
				break;
			}
		}

		if(text != null && !((TextShape) text).isFormValid()) {
			return false;
		}

		return true;
	}
	
	public boolean hasFormValue(ReportPage match) {
		AppHost document = match == null ? this.document : match.host.document;
		if(document == null) {
			return false;
		}

		ShapeComponent text = null;
		ShapeComponent component;
		ObjectList children;
		
		for(int i = 0; i < document.documents.count(); i++) { 
			children = ((ShapeDocument) document.documents.getAt(i)).getAllNodes();
			
			for(int j = 0; j < children.size(); j++) {
				component = (ShapeComponent) children.getAt(j);
				if(component.getKind() != 51) {
					continue;
				}

				if(match != null && ((TextShape) component).page != match) {
					continue;
				}
				
				if(component.flagSet.has(2229771)) {
					text = component;
					break;
				}
			}
			
			if(text != null) {
				break;
			}
		}
		
		// False when no text shape of kind 51 carries the flag.
		return text != null ? ((TextShape) text).isSelectedFor(text.host.getPageCountRaw()) : false;
	}
	
	public boolean isAutoFit() {
		return autoFit;
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	public long getLastModified() {
		return timestamp;	
	}
	
	public void setLastModified(long timestamp) {
		this.timestamp = timestamp;	
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String documentName) {
		this.docName = documentName;
	}

	public String getDocPath() {
		return docPath;
	}

	public void setDocPath(String documentPath) {
		this.docPath = documentPath;
	}
	 
	public void loadDocument(ObjectList entries, boolean adapt3, boolean redraw) throws IOException {
		// The first entry sets auto fit unless adapt3 is set. An empty list fails here.
		ReportError report = (ReportError)entries.get(0);
		if(!adapt3) {
			setAutoFit(report.getAutoFit());
		}

		ReportError entry;
		
		// Per-load state is cleared first, so maps from an earlier load never mix with this one.
		attributes3.clear();
		enabledMap = null;
		bindingMap = null;
		forceRefresh = redraw;

		for(int i = 0; i < entries.count(); i++) { 
			entry = (ReportError)entries.get(i);
			if(entry.getData() != null && entry.getData().length > 0) {
				attributes3.put(entry.name, entry.getData());
			}

			putStringValue(entry.name, entry.getValue());

			if(entry.getText() != null) { 
				// Entries are "key=value" pairs separated by $OZ$
				String[] items = StringSplitter.split("$OZ$", OZ.decodeUnicodeLittle(entry.getText()));
				
				for(int j = 0; j < items.length; j++) { 
					String item = items[j];
					if(OZ.isNullOrEmptyText(item)) {
						continue;
					}

					int k = item.indexOf("=");  
					// Items without '=' or with an empty key are skipped. Only the first '='
					// splits, so values may contain '='.
					if(k > 0) {
						getPageAttributes(entry.name).put(OZ.safeSubstring(item, 0, k), OZ.substringFrom(item, k + 1));  
					}
				}
			}

			if(entry.getStreamBytes() != null) { 
				if(bindingMap == null) {
					bindingMap = new StringMap();
				}

				AttributeTable map = getPageData(entry.name);
				ObjectList states = getTypeFactory(entry.name);  

				states.clear();
				booleanValues.put(entry.name, entry.flag);

				// Only the first getStreamLength bytes of the stream buffer are read.
				CJDataInputStream base = new CJDataInputStream(new ByteArrayInputStream(entry.getStreamBytes(), 0, entry.getStreamLength()));
				int count = entry.records.count();  
				if(count > 0) { 
					ViewerState state = (ViewerState)entry.records.get(0);

					UserProfile user = new UserProfile(state);
					states.add(user);
	
					// Flagged entries read the base with the first record as undo data, then read
					// each later record into its own slot. Unflagged entries only read the first
					// record, as a delta, when more than one record exists.
					if(entry.flag) { 
						
						map.readEntriesWithUndo(base, new CJDataInputStream(new ByteArrayInputStream(state.getRawData(), 0, state.getRawSize())),
													      state, user);

						for(int j = 1; j < count; j++) {  
							state = (ViewerState)entry.records.get(j);
							base = new CJDataInputStream(new ByteArrayInputStream(state.getRawData(), 0, state.getRawSize()));

							user = new UserProfile(state);
							states.add(user);
	
							map.readEntriesInto(base, user, j);
						}
					} else {
						for(int j = 1; j < count; j++) { 
							state = (ViewerState)entry.records.get(j);
							
							user = new UserProfile(state);
							states.add(user);
						}
	
						if(count > 1) {
							state = (ViewerState)entry.records.get(0);
							map.readDelta(base, new CJDataInputStream(new ByteArrayInputStream(state.getRawData(), 0, state.getRawSize())));
						} else {
							map.readEntries(base, true);
						}
					}

					if(enabledMap == null) {
						enabledMap = new StringMap();
					}

					enabledMap.put(entry.name, map);
				} else {
					map.readEntries(base, false);
				}
			}

			if(entry.getResource() != null) {
				setResourceBytes(entry.name, entry.getResource());
			}
		}
	}

	public void writeInitFile() {
		CJDataOutputStream stream = null;

		try {
			String path = SessionState.current().serverRoot + "/docs/" + getSavedIndex();

			stream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(path + "/doc_init.data"))));

			// The version is written first and passed to writeState, so readers can tell the
			// layout of the fields that follow.
			int version = 1016;
			stream.writeInt(version);
			stream.writeBoolean(context.getSettings().isShowSidebar());
			stream.writeBoolean(context.getSettings().isCommentsVisible());
			stream.writeBoolean(Environment.s_beForm);
			stream.writeBoolean(Environment.s_bBraille);

			writeState(stream, version);
		} catch (Throwable t) {
			// Every failure, including errors, is rethrown as a StreamException. Close errors in
			// finally are ignored so they cannot hide it.
			throw new StreamException(t);	
		} finally {
			try {
				if(stream != null) {
					stream.close();
				}
			} catch (Throwable t2) {
				// Ignore ..
			}
		}
	}
}
