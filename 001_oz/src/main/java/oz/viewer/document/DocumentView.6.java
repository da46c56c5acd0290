package oz.viewer.document;

import app.core.OZ;
import app.core.StringMap;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import app.client.shape.ReportPage;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeLayout;
import app.client.shape.ShapeState;
import oz.viewer.control.PageView;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.util.NumberUtil;

public class DocumentView {
	private ShapeState document;
	private ViewerContext context;
	public ReportController viewer;
	public StringMap attributes2 = new StringMap();
	private StringMap cachedBounds = new StringMap();
	private int resolution;
	private double scale;
	private int pageOffset = 0;
	private int pageIndex = 0;
	private double scale2;
	private boolean dirty2;
	private boolean failed;
	private String lastFile;
	private PageManager renderer;
	private PageView currentPage;
	public Point2 pageTransform = new Point2();
	public Object payload;
	public Object context2;
	private long timestamp;
	public StringMap attributes3 = new StringMap();
	private double lastZoom;
	public int activePage;
	private StringMap attributeLists;
	private int pageIndex3;
	private String reportName;
	
	public boolean disposed = false;

	// 뷰 모드와 정렬 설정에 따라 페이지의 시작 좌표(pageTransform)를 계산한다.
	private void computeOffset() {
		// Nothing is computed after a failure or while the page state is not ready, so
		// pageTransform keeps its previous value.
		if (this.failed) return;
		if (this.renderer.getPageState(true).isReady() == false) return;

		int viewMode = this.context.getViewPreference().getViewMode();
		int pageMarginType = this.renderer.getMode();
		
		// Mode 1 lays out one page, mode 2 lays out a page with its neighbour, and every other
		// mode uses the bounds of all the content.
		if (pageMarginType == 1) {
			ReportPage page = this.renderer.getPageState(true).getPageAt(this.renderer.getOffsetX(), this.renderer.getOffsetY());
			if (page == null) return;
			PageItem pageLayout = page.getLayout();
			// View mode 103 bypasses the alignment and viewport logic. The transform only removes
			// the layout's own origin offset and gap, scaled by the layout scale.
			if (viewMode == 103) {
				disposed = true;
				
				double internalGap = pageLayout.getAngle();
				int alignType = pageLayout.getBorder();
				if (this.renderer.isInterleaved()) {
					this.pageTransform.x = -pageLayout.getBounds().left;
					this.pageTransform.y = -pageLayout.getBounds().top;
				} else {
					this.pageTransform.x = 0;
					this.pageTransform.y = 0;
				}
				if (alignType == 0) {
					this.pageTransform.x -= internalGap;
				} else if (alignType == 1) {
					// For layoutId 1, 3, 5 and so on, (layoutId - 1) is even. Align type 1
					// subtracts the gap only on those layouts, and align type 2 only on the
					// others.
					if ((page.layoutId - 1) % 2 == 0) { 
						this.pageTransform.x -= internalGap;
					}
				} else if (alignType == 2) {
					if ((page.layoutId - 1) % 2 != 0) {
						this.pageTransform.x -= internalGap;
					}
				}
				
				this.pageTransform.x = this.pageTransform.x * pageLayout.getScale();
				this.pageTransform.y = this.pageTransform.y * pageLayout.getScale();
				return;
			}
			Dimensions pageSize = pageLayout.getPosition(this.renderer.isInterleaved());
			double zoomLevel = this.context.getViewPreference().getZoom() / 100.0;
			
			// This is the on-screen pixels per layout unit: the zoom percentage, times dpi over 72
			// points, times scale. For example, 150% at 96 dpi with scale 1 gives 1.5*96/72 = 2.0.
			double referenceScale = zoomLevel * this.resolution / 72.0 * this.scale;
			
			int viewportW = 0;
			int viewportH = 0;
			// A visible page view in continuous or scroll mode supplies the viewport. Otherwise
			// the session does, and when the session is hidden the method returns without changing
			// the transform.
			if ((this.viewer.getSettings().getViewOptions().isContinuousView() || this.viewer.getSettings().getViewOptions().isScrollView()) && this.viewer.getPageView() != null && this.viewer.getPageView().isShowing()) {
				viewportW = this.viewer.getPageView().getViewWidth();
				viewportH = this.viewer.getPageView().getViewHeight();
			} else {
				if (this.getSession().isShowing() == false) return;
				viewportW = this.getSession().getViewWidth();
				viewportH = this.getSession().getViewHeight();
			}
			
			if (viewportW > 0) this.disposed = true;
			
			double rawX = 0.0;
			double rawY = 0.0;

			// x 방향에 대한 계산
			switch (this.context.getViewPreference().getHorizontalAlign()) {
			case 1 :
				// 왼쪽정렬
				rawX = 0.0;
				break;
			case 2 :
				// 오른쪽 정렬
				rawX = viewportW - pageSize.width * referenceScale * pageLayout.getScale() - this.getLeftGutter();
				break;
			default :
				// 가운데 정렬
				rawX = (viewportW - pageSize.width * referenceScale * pageLayout.getScale())/2.0;
				break;
			}
			// A page wider than the view would produce a negative offset. That offset is kept only
			// when negative offsets are allowed in view modes 100 or 104; otherwise it is pinned
			// to the left gutter.
			if (rawX <= 0.0 && 
					!(this.context.getViewPreference().isAllowNegativeOffset() && (viewMode == 100 || viewMode == 104))) {
				rawX = this.getLeftGutter();
			}
			// y 방향에 대한 계산
			switch (this.context.getViewPreference().getVerticalAlign()) {
			case 0 :
				// 위쪽 정렬
				rawY = 0.0;
				break;
			case 2 :
				// 아래쪽 정렬
				rawY = viewportH - pageSize.height * referenceScale * pageLayout.getScale() - this.getTopGutter();
				break;
			default :
				// 가운데 정렬
				rawY = (viewportH - pageSize.height * referenceScale * pageLayout.getScale())/2.0;
				break;
			}
			if (rawY <= 0.0) {
				// The vertical fallback uses the left gutter, while in the else branch it is the
				// top gutter.
				rawY = this.getLeftGutter();
			}
			
			// The offsets are computed in pixels but stored in layout units, so 100 px at
			// referenceScale 2 becomes 50.
			double xCoordinate = rawX / referenceScale;
			double yCoordinate = rawY / referenceScale;
			this.pageTransform.x = xCoordinate;
			this.pageTransform.y = yCoordinate;
		} else if (pageMarginType == 2) {
			ReportPage page = this.renderer.getPageState(true).getPageAt(this.renderer.getOffsetX(), this.renderer.getOffsetY());
			if (page == null) return;
			PageItem pageLayout = page.getLayout();
			if (viewMode == 103) {
				disposed = true;
				// An odd page borrows its neighbour's layout so that both pages of the pair use
				// the same origin.
				if (this.renderer.isEvenPage(page) == false) { // 짝수 페이지의 크기를 홀수 페이지에서 사용한다.
					ReportPage neighbor = this.renderer.findNeighborPage(page);
					if (neighbor != null) {
						pageLayout = neighbor.getLayout();
					}
				}
				if (this.renderer.isInterleaved()) {
					this.pageTransform.x = -pageLayout.getBounds().left;
					this.pageTransform.y = -pageLayout.getBounds().top;
				} else {
					this.pageTransform.x = 0;
					this.pageTransform.y = 0;
				}
				this.pageTransform.x = this.pageTransform.x * pageLayout.getScale();
				this.pageTransform.y = this.pageTransform.y * pageLayout.getScale();
				return;
			}
			double zoomLevel = this.context.getViewPreference().getZoom() / 100.0;
			
			double referenceScale = zoomLevel * this.resolution / 72.0 * this.scale;
			
			int viewportW = 0;
			int viewportH = 0;
			if ((this.viewer.getSettings().getViewOptions().isContinuousView() || this.viewer.getSettings().getViewOptions().isScrollView()) && this.viewer.getPageView() != null && this.viewer.getPageView().isShowing()) {
				viewportW = this.viewer.getPageView().getViewWidth();
				viewportH = this.viewer.getPageView().getViewHeight();
			} else {
				if (this.getSession().isShowing() == false) return;
				viewportW = this.getSession().getViewWidth();
				viewportH = this.getSession().getViewHeight();
			}
			
			if (viewportW > 0) this.disposed = true;
			
			double rawX = 0.0;
			double rawY = 0.0;

			// x 방향에 대한 계산 (이웃 페이지 폭 포함)
			switch (this.context.getViewPreference().getHorizontalAlign()) {
			case 1 :
				// 왼쪽정렬
				rawX = 0.0;
				break;
			case 2 :
				// 오른쪽 정렬
				double pageW = pageLayout.getPosition(this.renderer.isInterleaved()).width * referenceScale * pageLayout.getScale();
				ReportPage next = this.renderer.findNeighborPage(page);
				if (next != null) {
					// pageLayout is reassigned to the neighbour here. The vertical switch that
					// follows then measures from the neighbour's layout rather than the original
					// page's.
					pageLayout = next.getLayout();
					pageW = pageW + this.getMarginX() + pageLayout.getPosition(this.renderer.isInterleaved()).width * referenceScale * pageLayout.getScale();
				}
				rawX = viewportW - pageW - this.getLeftGutter();
				break;
			default :
				// 가운데 정렬
				double pageW2 = pageLayout.getPosition(this.renderer.isInterleaved()).width * referenceScale * pageLayout.getScale();
				ReportPage next2 = this.renderer.findNeighborPage(page);
				if (next2 != null) {
					pageLayout = next2.getLayout();
					pageW2 = pageW2 + this.getMarginX() + pageLayout.getPosition(this.renderer.isInterleaved()).width * referenceScale * pageLayout.getScale();
				}
				rawX = (viewportW - pageW2 )/2.0;
				break;
			}
			if (rawX <= 0.0 && 
					!(this.context.getViewPreference().isAllowNegativeOffset() && (viewMode == 100 || viewMode == 104)))
				rawX = this.getLeftGutter();
			// y 방향에 대한 계산 (두 페이지 중 큰 높이 사용)
			switch (this.context.getViewPreference().getVerticalAlign()) {
			case 0 :
				// 위쪽 정렬
				rawY = 0.0;
				break;
			case 2 :
				// 아래쪽 정렬
				double pageH = pageLayout.getPosition(this.renderer.isInterleaved()).height * referenceScale * pageLayout.getScale();
				ReportPage next = this.renderer.findNeighborPage(page);
				if (next != null) {
					PageItem pageLayout2 = next.getLayout();
					// The pair is aligned by the taller of the two pages, while the width is the
					// sum of both pages plus one horizontal margin.
					pageH = OZ.max(pageH, pageLayout2.getPosition(this.renderer.isInterleaved()).height * referenceScale * pageLayout2.getScale());
				}
				
				rawY = viewportH - pageH - this.getTopGutter();
				break;
			default :
				// 가운데 정렬
				double pageH2 = pageLayout.getPosition(this.renderer.isInterleaved()).height * referenceScale * pageLayout.getScale();
				ReportPage next2 = this.renderer.findNeighborPage(page);
				if (next2 != null) {
					PageItem pageLayout2 = next2.getLayout();
					pageH2 = OZ.max(pageH2, pageLayout2.getPosition(this.renderer.isInterleaved()).height * referenceScale * pageLayout2.getScale());
				}
				rawY = (viewportH - pageH2)/2.0;
				break;
			}
			if (rawY <= 0.0) {
				rawY = this.getLeftGutter();
			}
			
			double xCoordinate = rawX / referenceScale;
			double yCoordinate = rawY / referenceScale;
			this.pageTransform.x = xCoordinate;
			this.pageTransform.y = yCoordinate;
		} else {
			this.disposed = true;
			if (viewMode == 103) {
				if (this.renderer.isInterleaved()) {
					Rect scaledBounds = this.computeViewRect();
					this.pageTransform.x = -scaledBounds.left;	
					this.pageTransform.y = -scaledBounds.top;	
				} else {
					this.pageTransform.x = 0;
					this.pageTransform.y = 0;
				}
				return;
			} else if (viewMode == 101 && pageMarginType == 16) {
				double zoomLevel = this.context.getViewPreference().getZoom() / 100.0;
				double referenceScale = zoomLevel * this.resolution / 72.0 * this.scale;
				
				double marginLeft = this.getLeftGutter();
				double marginTop = this.getTopGutter(); 
				
				double pageOffsetX = marginLeft / referenceScale;
				double pageOffsetY = marginTop / referenceScale;
				this.pageTransform.x = pageOffsetX;
				this.pageTransform.y = pageOffsetY;
				return;
			}
			double zoomLevel = this.context.getViewPreference().getZoom() / 100.0;
			double referenceScale = zoomLevel * this.resolution / 72.0 * this.scale;
			
			int viewportW = 0;
			int viewportH = 0;
			if ((this.viewer.getSettings().getViewOptions().isContinuousView() || this.viewer.getSettings().getViewOptions().isScrollView()) && this.viewer.getPageView() != null && this.viewer.getPageView().isShowing()) {
				viewportW = this.viewer.getPageView().getViewWidth();
				viewportH = this.viewer.getPageView().getViewHeight();
			} else {
				if (this.getSession().isShowing() == false) return;
				viewportW = this.getSession().getViewWidth();
				viewportH = this.getSession().getViewHeight();
			}
			
			double marginLeft = 0.0;
			double marginTop = 0.0;

			// x 방향에 대한 계산 (전체 내용 폭)
			if (pageMarginType == 18) {
				double extraWidth = this.renderer.getPageState(true).getExtraWidth();
				if (extraWidth > 0.0) {
					// getMarginX is in pixels, so it is divided by referenceScale before being
					// added to the content width in layout units.
					marginLeft = this.renderer.getPageState(true).getContentWidth() + extraWidth + this.getMarginX()/referenceScale;
				} else {
					marginLeft = this.renderer.getPageState(true).getContentWidth();
				}
			} else if (pageMarginType == 17) {
				marginLeft = this.renderer.getPageState(true).getContentWidth();
			} else {
				// n columns have n-1 gaps between them. For example, 3 columns with a 10 px margin
				// at scale 2 add 2*10/2 = 10 units.
				marginLeft = this.renderer.getPageState(true).getContentWidth() + (this.renderer.getPageState(true).getColumnCount()-1)*this.getMarginX()/referenceScale;
			}
			switch (this.context.getViewPreference().getHorizontalAlign()) {
			case 1 :
				// 왼쪽정렬
				marginLeft = 0.0;
				break;
			case 2 :
				// 오른쪽 정렬
				marginLeft = viewportW - marginLeft * referenceScale - this.getLeftGutter();
				break;
			default :
				// 가운데 정렬
				marginLeft = (viewportW - marginLeft * referenceScale)/2.0;
				break;
			}
			if (marginLeft <= 0.0 && 
					!(this.context.getViewPreference().isAllowNegativeOffset() && (viewMode == 100 || viewMode == 104)))
				marginLeft = this.getLeftGutter();
			
			
			// y 방향에 대한 계산 (전체 내용 높이)
			if (pageMarginType == 18) {
				// In mode 18, getRowCount()/2 uses integer division, so 5 rows count as 2 rows and
				// give 1 gap.
				marginTop = this.renderer.getPageState(true).getContentHeight() + (this.renderer.getPageState(true).getRowCount()/2 - 1)*this.getMarginY()/referenceScale;
			} else if (pageMarginType == 17) {
				marginTop = this.renderer.getPageState(true).getContentHeight() + (this.renderer.getPageState(true).getGroupRowCount() - 1)*this.getMarginY()/referenceScale;
			} else {
				marginTop = this.renderer.getPageState(true).getContentHeight() + (this.renderer.getPageState(true).getRowCount() - 1)*this.getMarginY()/referenceScale;
			}
			switch (this.context.getViewPreference().getVerticalAlign()) {
			case 0 :
				// 위쪽 정렬
				marginTop = 0.0;
				break;
			case 2 :
				// 아래쪽 정렬
				marginTop = viewportH - marginTop * referenceScale - this.getTopGutter();
				break;
			default :
				// 가운데 정렬
				marginTop = (viewportH - marginTop * referenceScale)/2.0;
				break;
			}
			if (marginTop <= 0.0) {
				marginTop = this.getTopGutter();
			}
			
			double pageOffsetX = marginLeft / referenceScale;
			double pageOffsetY = marginTop / referenceScale;
			this.pageTransform.x = pageOffsetX;
			this.pageTransform.y = pageOffsetY;
		}
	}
	
	
	// 모든 페이지 레이아웃의 크기와 여백을 주어진 여백에 맞춰 조정한다.
	public void adjustShapes(Rect pageBounds, boolean useScale) {
		// The first layout of the first child is the reference. The document must have at least
		// one child with one layout, or this throws.
		ShapeLayout pageLayout = (ShapeLayout) ((ShapeDocument) this.document.children.elementAt(0)).getLayouts().get(0); // first page
		Dimensions pageSize = new Dimensions(pageLayout.getItem(0).getPageSize());
		Rect pageMargins = new Rect(pageLayout.getItem(0).getMargins());
		
		boolean isSingleLayer = this.document.isSingleLayer();
		// In a single-layer document, nothing is changed unless every layout matches the
		// reference's size, margins and single-item flag.
		if (isSingleLayer) {
			boolean isSingleItem = pageLayout.getItem(0).isSingleItem();
			
			for(int i = 0; i < this.document.children.size(); i++){
				ShapeDocument shape = (ShapeDocument) this.document.children.get(i);
				for (int j = 0; j < shape.getLayouts().count(); j++) {
					ShapeLayout layout = (ShapeLayout) shape.getLayouts().get(j);
					Dimensions pgSize = layout.getItem(0).getPageSize();
					boolean isSingleItem2 = layout.getItem(0).isSingleItem();
					Rect pgMargins = layout.getItem(0).getMargins();
					if (pageSize.width != pgSize.width || pageSize.height != pgSize.height 
							|| isSingleItem != isSingleItem2 
							|| pageMargins.left != pgMargins.left || pageMargins.top != pgMargins.top
							|| pageMargins.right != pgMargins.right || pageMargins.bottom != pgMargins.bottom) {
						return;
					}
				}
			}
		}
		// Layouts are mutated under the renderer lock, so the renderer must be non-null here even
		// though it is checked for null later.
		synchronized (this.renderer.lock) {
			if (useScale) {
			
				double numberScale = this.scale2;
				Rect shapeMargins = new Rect();
	
				pageMargins.left *= numberScale;
				pageMargins.top *= numberScale;
				pageMargins.right *= numberScale;
				pageMargins.bottom *= numberScale;
				
				// 아래 과정을 안정화될 때까지 반복한다. 
				for (int retry = 0; retry < 20; retry++) {
					this.scale2 = numberScale;
					pageSize.width *= numberScale;
					pageSize.height *= numberScale;
					
					shapeMargins = pageLayout.getItem(0).getMargins();
					shapeMargins.left *= numberScale;
					shapeMargins.top *= numberScale;
					shapeMargins.right *= numberScale;
					shapeMargins.bottom *= numberScale;
					
					
					pageMargins.bottom = pageBounds.bottom;
					this.computeScale(4, pageMargins, pageSize, shapeMargins);
					// computeScale overwrites pageSize and the margins with unscaled values, so
					// they are reloaded from the layout and rescaled before each call.
					pageSize = pageLayout.getItem(0).getPageSize();
					pageSize.width *= numberScale;
					pageSize.height *= numberScale;
					
					shapeMargins = pageLayout.getItem(0).getMargins();
					shapeMargins.left *= numberScale;
					shapeMargins.top *= numberScale;
					shapeMargins.right *= numberScale;
					shapeMargins.bottom *= numberScale;
					
					pageMargins.right = pageBounds.right;
					this.computeScale(3, pageMargins, pageSize, shapeMargins);
					
					pageSize = pageLayout.getItem(0).getPageSize();
					pageSize.width *= numberScale;
					pageSize.height *= numberScale;
					
					shapeMargins = pageLayout.getItem(0).getMargins();
					shapeMargins.left *= numberScale;
					shapeMargins.top *= numberScale;
					shapeMargins.right *= numberScale;
					shapeMargins.bottom *= numberScale;
					
					pageMargins.top = pageBounds.top;
					this.computeScale(2, pageMargins, pageSize, shapeMargins);
					
					pageSize = pageLayout.getItem(0).getPageSize();
					pageSize.width *= numberScale;
					pageSize.height *= numberScale;
					
					shapeMargins = pageLayout.getItem(0).getMargins();
					shapeMargins.left *= numberScale;
					shapeMargins.top *= numberScale;
					shapeMargins.right *= numberScale;
					shapeMargins.bottom *= numberScale;
					
					pageMargins.left = pageBounds.left;
					this.scale2 = this.computeScale(1, pageMargins, pageSize, shapeMargins);
					
					if (OZ.round(pageMargins.left) == OZ.round(pageBounds.left) 
						&& OZ.round(pageMargins.top) == OZ.round(pageBounds.top)
						&& OZ.round(pageMargins.right) == OZ.round(pageBounds.right)
						&& OZ.round(pageMargins.bottom) == OZ.round(pageBounds.bottom)) {
						break;
					}
				}
				// The final scale is taken relative to the base scale, and the size and margins
				// are divided back by the base scale before being written to every layout.
				this.scale2 *= numberScale;
				
				pageSize.width /= numberScale;
				pageSize.height /= numberScale;
				
				shapeMargins.left /= numberScale;
				shapeMargins.top /= numberScale;
				shapeMargins.right /= numberScale;
				shapeMargins.bottom /= numberScale;
				
				// page 크기값을 전체적으로 설정한다.
				for(int i = 0; i < this.document.children.size(); i++){
					ShapeDocument shape = (ShapeDocument) this.document.children.get(i);
					for (int j = 0; j < shape.getLayouts().count(); j++) {
						ShapeLayout layout = (ShapeLayout) shape.getLayouts().get(j);
						layout.getItem(0).setPageSize(pageSize);
						// setSizeMode(0) is applied along with the new size to every layout.
						layout.getItem(0).setSizeMode(0);
						layout.getItem(0).setMargins(shapeMargins);
					}
				}
			} else {
				// This scales the caller's Rect in place, so the caller's pageBounds are changed.
				pageBounds.left /= this.scale2;
				pageBounds.top /= this.scale2;
				pageBounds.right /= this.scale2;
				pageBounds.bottom /= this.scale2;
				// page 여백값을 전체적으로 설정한다.
				for(int i = 0; i < this.document.children.size(); i++){
					ShapeDocument shape = (ShapeDocument) this.document.children.get(i);
					for (int j = 0; j < shape.getLayouts().count(); j++) {
						ShapeLayout layout = (ShapeLayout) shape.getLayouts().get(j);
						
						layout.getItem(0).setMargins(pageBounds);
						
					}
				}
			}
			if (this.renderer != null) this.renderer.updateState(0, this.renderer.isInterleaved());
		}
	}
	
	public void resetBounds() {
		this.getSession().clearBounds();
	}
	
	// mode는 고정할 여백을 가리킨다: 1 좌, 2 상, 3 우, 4 하.
	// pageGap은 조정되고, pageSize와 bodyMargins에는 배율이 적용된 값이 기록된다.
	public double computeScale(int mode, Rect pageGap, Dimensions pageSize, Rect bodyMargins){
		// The copies keep the original size and margins, because pageSize and bodyMargins are
		// overwritten as outputs.
		Dimensions newPageSize = new Dimensions(pageSize);
		Rect newPageGap = new Rect(bodyMargins);
		double scale = 1.0;
		Dimensions newSize = new Dimensions();
		switch (mode) {
			case 1: // left
			case 3: // right
				newSize.width = newPageSize.width - newPageGap.left - newPageGap.right;
				newSize.height = newPageSize.height - newPageGap.top - newPageGap.bottom;

				// The scale fits the body width into the page width minus the requested horizontal
				// gaps. For example, a page width of 600 with body margins of 50 and 50 gives a
				// body of 500, and gaps of 100 and 100 give a scale of 400/500 = 0.8.
				scale = (newPageSize.width - pageGap.left - pageGap.right)/newSize.width; // 가로 기준 배율 산정
				bodyMargins.left = pageGap.left/scale; 
				bodyMargins.right = pageGap.right/scale;
				// The vertical space left over goes to the bottom margin. If it is negative, it is
				// taken from the top. If the top also goes negative, the height governs the scale
				// and the horizontal slack moves to the side that is not pinned.
				pageGap.bottom = newPageSize.height - newSize.height * scale - pageGap.top; // 남는 세로 길이 확인
				if (pageGap.bottom < 0) {
					pageGap.top += pageGap.bottom; // 윗여백에서 남은 세로길이를 차감한다.
					pageGap.bottom = 0;
					if (pageGap.top < 0) {
						pageGap.top = 0;
						pageGap.bottom = 0;
						scale = newPageSize.height/newSize.height; // 세로 기준 배율 산정
						if (mode == 1) {
							pageGap.right = newPageSize.width - newSize.width * scale - pageGap.left;
							if (pageGap.right < 0) {
								pageGap.left += pageGap.right;
								pageGap.right = 0;
							}
						} else {
							pageGap.left = newPageSize.width - newSize.width * scale - pageGap.right;
							if (pageGap.left < 0) {
								pageGap.right += pageGap.left;
								pageGap.left = 0;
							}
						}
						bodyMargins.left = pageGap.left/scale; 
						bodyMargins.right = pageGap.right/scale;
					}
				}
				bodyMargins.top = pageGap.top/scale; 
				bodyMargins.bottom = pageGap.bottom/scale;
				pageSize.width = newPageSize.width/scale;
				pageSize.height = newPageSize.height/scale;
				break;
			case 2: // top
			case 4: // bottom
				newSize.width = newPageSize.width - newPageGap.left - newPageGap.right;
				newSize.height = newPageSize.height - newPageGap.top - newPageGap.bottom;

				// This mirrors the left/right case with the axes swapped: the height fixes the
				// scale and the width absorbs the remainder. A zero body size divides by zero and
				// yields an infinite or NaN scale.
				scale = (newPageSize.height - pageGap.top - pageGap.bottom)/newSize.height; // 세로 기준 배율 산정
				bodyMargins.top = pageGap.top/scale; 
				bodyMargins.bottom = pageGap.bottom/scale;
				pageGap.right = newPageSize.width - newSize.width * scale - pageGap.left; // 남는 가로 길이 확인
				if (pageGap.right < 0) {
					pageGap.left += pageGap.right; // 좌측여백에서 남은 가로길이를 차감한다.
					pageGap.right = 0;
					if (pageGap.left < 0) {
						pageGap.left = 0;
						pageGap.right = 0;
						scale = newPageSize.width/newSize.width; // 가로 기준 배율 산정
						if (mode == 2) {
							pageGap.bottom = newPageSize.height - newSize.height * scale - pageGap.top;
							if (pageGap.bottom < 0) {
								pageGap.top += pageGap.bottom;
								pageGap.bottom = 0;
							}
						} else {
							pageGap.top = newPageSize.height - newSize.height * scale - pageGap.bottom;
							if (pageGap.top < 0) {
								pageGap.bottom += pageGap.top;
								pageGap.top = 0;
							}
						}
						bodyMargins.top = pageGap.top/scale; 
						bodyMargins.bottom = pageGap.bottom/scale;
					}
				}
				bodyMargins.left = pageGap.left/scale; 
				bodyMargins.right = pageGap.right/scale;
				pageSize.width = newPageSize.width/scale;
				pageSize.height = newPageSize.height/scale;
				break;
		}

		return scale;
	}

	public double getZoom() {
		return this.context.getViewPreference().getZoom();
	}

	public int getZoomDown() {
		return this.roundZoom(false);
	}

	public int getZoomUp() {
		return this.roundZoom(true);
	}
	
	/**
	 * Steps the zoom to the next (flag true) or previous preset. 75, 150, 1500 and 15000 are
	 * snapped to directly when the current value lies just above them going up (e.g. 76..80) or
	 * just below going down (e.g. 70..74).
	 */
	private int roundZoom(boolean flag) {
		Point2 location = new Point2(0.0, 0.0);
		ReportPage page = this.currentPage.findPage(0, 0, location);
		ViewerContext ctx = null;
		if (this.viewer.getPageView() != null && this.viewer.getPageView().getDocument() != null && this.viewer.getPageView().getDocument().getContext() != null) {
			ctx = this.viewer.getPageView().getDocument().getContext();
		} else {
			ctx = this.context;
		}
		
		// The zoom is read from the page view's document context when one exists, so up and down
		// step that context and not this view's own context.
		int value = (int) OZ.round(ctx.getViewPreference().getZoom());
		int roundValue = 0;
		if((flag && (value <= 80) && (value > 75)) || (!flag && (value < 75) && (value >=70))){
			roundValue = 75;
		} else if((flag && (value <= 160) && (value > 150)) || (!flag && (value < 150) && (value >= 140))){
			roundValue = 150;
		} else if((flag && (value <= 1600) && (value > 1500)) || (!flag && (value < 1500) && (value >= 1400))){
			roundValue = 1500;
		} else if((flag && (value <= 16000) && (value > 15000)) || (!flag && (value < 15000) && (value >= 14000))){
			roundValue = 15000;
		} else {
			int times = 0;
			
			/**
			 * 자릿수 결정(200기준).
			 */
			while((value >= ((flag) ? 201 : 200))){
				value /= 10;
				times++;
			}
			
			/**
			 * 보정값 결정.
			 */
			int adjustNumber = 0;
			// Going up, the adjustment is negative. With value 0 (zoom below 1) the adjustment is
			// 0 and the division by addNumber throws ArithmeticException.
			if(flag){
				if(value <= 50){
					adjustNumber = -5;
				} else if(value <= 100){
					adjustNumber = -10;
				} else if(value <= 200){
					adjustNumber = -20;
				}
			} else {
				if(value < 50){
					adjustNumber = 5;
				} else if(value < 100){
					adjustNumber = 10;
				} else if(value < 200){
					adjustNumber = 20;
				}
			}
			// The step is the adjustment scaled back by the removed digits. For 1234 going down,
			// 20*10 gives 200, so zoom becomes 1434, truncates to 1400 and 1400 is returned.
			int addNumber = (int)(adjustNumber*Math.pow(10, times));
			int zoom = (int) OZ.round(ctx.getViewPreference().getZoom());
			zoom += addNumber;  // 보정값을 현재배율에 적용 
			// Integer division truncates toward zero, so for a negative step zoom2 is still a
			// multiple of the step magnitude. Going up, for 130, the step is -20, zoom is 110 and
			// zoom2 is 100, so 80 is returned. A value that is already a multiple keeps zoom
			// itself.
			int zoom2 = zoom/addNumber*addNumber;
			roundValue = (zoom == zoom2) ? zoom : ((flag) ? zoom2 - addNumber : zoom2);
				
		}
		// lastZoom records the stepped value before the zoom is applied.
		ctx.getViewPreference().setZoom((double) roundValue);
		this.lastZoom = roundValue;
		this.applyZoom(ctx.getViewPreference().getZoom(), true);
		// The page and its origin are captured before the zoom changes, so the same content point
		// stays at the view origin afterwards.
		this.currentPage.restorePage(page, 0, 0, location);
		this.currentPage.refresh();
		return (int) OZ.round(ctx.getViewPreference().getZoom());
	}
	
	public int resetZoom(){
		Point2 location = new Point2(0.0, 0.0);
		ReportPage page = this.currentPage.findPage(0, 0, location);
		this.context.getViewPreference().setZoom(100.0);
		double scale = this.context.getViewPreference().getZoom();
		this.lastZoom = scale;
		// The last argument is passed as the disable flag to the full applyZoom overload.
		this.applyZoomFlagged(scale, true, 100, true);
		this.currentPage.restorePage(page, 0, 0, location);
		return (int) OZ.round(this.context.getViewPreference().getZoom());
	}
	
	public void setViewMode(int viewMode) {
		this.pageIndex3 = viewMode;
	}
	
	// 주어진 배율을 적용하고 현재 페이지 위치를 유지한다.
	public int mapPageMode(int zoomScale) {
		Point2 location = new Point2(0.0, 0.0);
		ReportPage page = this.currentPage.findPage(0, 0, location);
		this.context.getViewPreference().setZoom((double) zoomScale);	            
		double scale = this.context.getViewPreference().getZoom();
		this.lastZoom = scale;
		this.applyZoomFlagged(scale, true, 100, true);
		this.currentPage.restorePage(page, 0, 0, location);
		return (int) OZ.round(this.context.getViewPreference().getZoom());
	}
	
	/**
	 * An unparsable string is reported with the error codes and leaves the zoom unchanged. The
	 * parsed value is applied directly without updating lastZoom or the view preference.
	 */
	public void setZoomFromString(String zoomRate){
		int zoomScale = -1;
		try {
			zoomScale = NumberUtil.parseValidNumber(zoomRate);
		} catch (ReportableException e) {
			ErrorReporter.reportCodeSource(1020070000, 1020070005, ErrorReporter.describe(e), this.context.getViewPreference());
			return;
		}
		Point2 location = new Point2(0.0, 0.0);
		ReportPage page = this.currentPage.findPage(0, 0, location);
		this.applyZoom(zoomScale, true);
		this.currentPage.restorePage(page, 0, 0, location);
	}

	public void applyZoom(double scale, boolean flag) {
		this.applyZoom(scale, flag, 100, false, false, true);
	}

	public void applyZoomAtPercent(double scale, boolean flag, int factor) {
		this.applyZoom(scale, flag, factor, false, false, true);
	}
	
	public void applyZoomFlagged(double scale, boolean flag, int factor, boolean disable) {
		this.applyZoom(scale, flag, factor, disable, false, true);
	}
}
