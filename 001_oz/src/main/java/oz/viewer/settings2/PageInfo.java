package oz.viewer.settings2;

import app.core.IntList;
import app.core.Point2;

/**
 * The toolbar of one report as the page toolbar reads it: the toolbar.* items of the context's
 * ToolbarSettings, one flag per button (bit 0 set: shown; an item given as "false" or
 * "invisible" is hidden, an item not given is shown unless HIDDEN names it), the icon size,
 * position, background and zoom list, and whether the pen (comment) tools are on.
 */
public class PageInfo extends SettingsBase {
	/** Default order of the toolbar groups (see PageToolbar.rebuildToolbar). */
	private static final int[] GROUP_ORDER = { 0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 12, 13 };
	private boolean penEnabled;

	public PageInfo(ViewerContext owner) {
		super(owner);
	}

	private ToolbarSettings toolbar() {
		return owner.getToolbarSettings();
	}

	/** Items not given that are hidden, as PageToolbar's own defaults hide them. */
	private static final java.util.List<String> HIDDEN = java.util.Arrays.asList("pagecontrol", "page", "top", "up", "down",
			"bottom", "leftmost", "left", "right", "rightmost", "first", "last", "open", "close", "closeall", "exit", "inputparameter",
			"about", "zoomreset", "addline", "addarrow", "addrectangle", "addcircle", "addcheckmark", "handtool", "edittool",
			"textselecttool", "pagesetup", "bankbookprint", "mail", "copy", "ozd", "pdf", "xls", "xlsx", "nxl", "cell", "doc", "ppt",
			"html", "csv", "txt", "jpg", "png", "gif", "tiff", "svg", "hml", "han97", "mht");

	/** 1 when the item is shown, 0 when it is hidden. */
	private int show(String item) {
		if (toolbar().getValue(item) == null) {
			return HIDDEN.contains(item) ? 0 : 1;
		}
		return (toolbar().getItemFlags(item) & 1) != 0 ? 0 : 1;
	}

	private static int parseInt(String text, int fallback) {
		if (text == null || text.trim().length() == 0) {
			return fallback;
		}
		try {
			return Integer.decode(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public void setPenEnabled(boolean enabled) { penEnabled = enabled; }
	/** Bit 0: the pen (comment) tools are on. */
	public int getCapabilities() { return penEnabled ? 1 : 0; }

	/** Position of the toolbar: 4 top (first), 5 bottom (last), 1 left (west), 2 right (east). */
	public int getType() {
		String position = toolbar().getValue("position");
		if (position == null) {
			return 4;
		}
		position = position.trim().toLowerCase();
		if (position.equals("bottom") || position.equals("last")) return 5;
		if (position.equals("left") || position.equals("west")) return 1;
		if (position.equals("right") || position.equals("east")) return 2;
		return 4;
	}

	/** Icon size, 16 by 16 unless toolbar.iconsize gives one. */
	public Point2 getSize() {
		return new Point2(parseInt(toolbar().getIconWidth(), 16), parseInt(toolbar().getIconHeight(), 16));
	}

	/** Packed RGB of toolbar.bgcolor, -1 for none. */
	public int getBackgroundColor() { return parseInt(toolbar().getValue("bgcolor"), -1); }

	public IntList getAvailableMetrics() {
		IntList order = new IntList();
		for (int i = 0; i < GROUP_ORDER.length; i++) {
			order.add(GROUP_ORDER[i]);
		}
		return order;
	}

	public String getZoomSizes() {
		String sizes = toolbar().getValue("zoomlist");
		return sizes != null && sizes.trim().length() > 0 ? sizes : "25,50,75,100,125,150,200,300,400";
	}

	public int getBindings() { return toolbar().getResizeFlags(); }
	public int getExtraWidth() { return toolbar().getPageFieldWidth(); }
	public boolean isShowSeparators() { return toolbar().isUseSeparator(); }
	public boolean isZoomLocked() { return owner.getViewerOptions().isZoomLocked(); }
	public boolean getShowPageLabel() { return toolbar().isTotalPage(); }
	public int getPageNumberFlags() { return show("currentpage"); }

	public int getToolbarEnabled() { return show("usetoolbar"); }
	public int getFileEnabled() { return show("file"); }
	public int getNavEnabled() { return show("option"); }
	public int getPagedMode() { return show("pagecontrol"); }
	public int getShowPageNav() { return show("zoom"); }
	public int getShowNavFirst() { return show("pagenavigator"); }
	public int getSearchEnabled() { return show("finds"); }
	public int getShowTreeToggle() { return show("showtree"); }
	public int getShowThumbnailToggle() { return show("showthumbnail"); }
	public int getShowPageSetup() { return show("pagesetup"); }
	public int getShowPageToggle() { return show("page"); }
	public int getShowPageEditTop() { return show("leftmost"); }
	public int getShowPageEditBottom() { return show("bottom"); }
	public int getShowFullUpButton() { return show("top"); }
	public int getShowUpButton() { return show("up"); }
	public int getShowDownButton() { return show("down"); }
	public int getShowLeftNav() { return show("left"); }
	public int getShowRightNav() { return show("right"); }
	public int getShowFullRightNav() { return show("rightmost"); }
	public int getShowNavFirstEdge() { return show("first"); }
	public int getShowPrevButton() { return show("previous"); }
	public int getShowNextButton() { return show("next"); }
	public int getShowLastButton() { return show("last"); }
	public int getShowOpenButton() { return show("open"); }
	public int getShowSaveButton() { return show("save"); }
	public int getShowPrintButton() { return show("print"); }
	public int getShowCloseButton() { return show("close"); }
	public int getShowCloseAllButton() { return show("closeall"); }
	public int getShowExitButton() { return show("exit"); }
	public int getShowRefreshButton() { return show("refresh"); }
	public int getShowParameterButton() { return show("inputparameter"); }
	public int getShowDataButton() { return show("savedm"); }
	public int getShowFindButton() { return show("find"); }
	public int getShowHelpButton() { return show("about"); }
	public int getShowInfoButton() { return show("about"); }
	public int getShowEtcButton() { return show("etc"); }
	public int getShowSmallZoom() { return show("zoomout"); }
	public int getShowFitWidthButton() { return show("zoomin"); }
	public int getShowNormalZoom() { return show("zoomreset"); }
	public int getShowZoomCombo() { return show("zoomlist"); }
	public int getShowMemoToggle() { return show("addmemo"); }
	public int getShowLineToggle() { return show("addline"); }
	public int getShowArrowToggle() { return show("addarrow"); }
	public int getShowRectangleToggle() { return show("addrectangle"); }
	public int getShowCircleToggle() { return show("addcircle"); }
	public int getShowCheckmarkToggle() { return show("addcheckmark"); }
	public int getShowOrientationToggle() { return show("inversepaper"); }
	public int getShowHandMode() { return show("handtool"); }
	public int getShowEditMode() { return show("edittool"); }
	public int getShowTextSelectMode() { return show("textselecttool"); }
	public int getShowSingleFitButton() { return show("singlepage_fittoframe"); }
	public int getShowContinuousFitButton() { return show("singlepagecontinuous_fittowidth"); }
	public int getShowBankBookButton() { return show("bankbookprint"); }
	public int getShowMailButton() { return show("mail"); }
	public int getShowCopyButton() { return show("copy"); }
	public int getShowOzdButton() { return show("ozd"); }
	public int getShowPdfButton() { return show("pdf"); }
	public int getShowXlsButton() { return show("xls"); }
	public int getShowXlsxButton() { return show("xlsx"); }
	public int getShowNxlButton() { return show("nxl"); }
	public int getShowCellButton() { return show("cell"); }
	public int getShowDocButton() { return show("doc"); }
	public int getShowPptButton() { return show("ppt"); }
	public int getShowHtmlButton() { return show("html"); }
	public int getShowCsvButton() { return show("csv"); }
	public int getShowTxtButton() { return show("txt"); }
	public int getShowJpgButton() { return show("jpg"); }
	public int getShowPngButton() { return show("png"); }
	public int getShowGifButton() { return show("gif"); }
	public int getShowTifButton() { return show("tiff"); }
	public int getShowSvgButton() { return show("svg"); }
	public int getShowHmlButton() { return show("hml"); }
	public int getShowHml97Button() { return show("han97"); }
	public int getShowMhtButton() { return show("mht"); }
}
