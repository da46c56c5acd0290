package oz.viewer.settings2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ToolbarSettings
 * The toolbar options (toolbar.* and viewer.usetoolbar). The toolbar and the popup menu read each
 * button's value themselves, so most values are kept as the text given, per option name. A button
 * value of "false" or "invisible" hides the item (flag bit 1), "disable" shows it disabled (flag
 * bit 2); anything else leaves it shown and enabled. The page field width follows
 * toolbar.pagedisplaysize: a positive size fixes it, otherwise the field widens with the page count.
 */
public class ToolbarSettings extends SettingsBase
{
	private final Map<String, String> values = new HashMap<String, String>();

	private String iconWidth = "";

	private String iconHeight = "";

	private boolean useSeparator = true;

	private boolean totalPage = true;

	private boolean showPageDisplaySize = true;

	private int pageDisplaySize = 0;

	private int pageFieldWidth = 0;

	public ToolbarSettings(ViewerContext context)
	{
		super(context);
	}

	/**
	 * Flags of one item from its text: 1 hidden ("false", "invisible"), 2 disabled ("disable"),
	 * 0 for an item not given or given any other value.
	 */
	private int flagsOf(String name)
	{
		String value = values.get(name);
		if (value == null)
		{
			return 0;
		}
		value = value.trim().toLowerCase();
		if (value.equals("false") || value.equals("invisible"))
		{
			return 1;
		}
		if (value.equals("disable"))
		{
			return 2;
		}
		return 0;
	}

	public void setUseToolbar(String value)
	{
		values.put("usetoolbar", value);
	}

	public void setPosition(String value)
	{
		values.put("position", value);
	}

	public void setPage(String value)
	{
		values.put("page", value);
	}

	public void setPageSelection(String value)
	{
		values.put("pageselection", value);
	}

	public void setIconPosition(String value)
	{
		values.put("iconposition", value);
	}

	public void setBgColor(String value)
	{
		values.put("bgcolor", value);
	}

	public void setIconAlignment(String value)
	{
		values.put("iconalignment", value);
	}

	public void setFile(String value)
	{
		values.put("file", value);
	}

	public void setOpen(String value)
	{
		values.put("open", value);
	}

	public void setPrint(String value)
	{
		values.put("print", value);
	}

	public void setSave(String value)
	{
		values.put("save", value);
	}

	public void setOption(String value)
	{
		values.put("option", value);
	}

	public void setShowTree(String value)
	{
		values.put("showtree", value);
	}

	public void setRefresh(String value)
	{
		values.put("refresh", value);
	}

	public void setInputParameter(String value)
	{
		values.put("inputparameter", value);
	}

	public void setAddMemo(String value)
	{
		values.put("addmemo", value);
	}

	public void setAddImage(String value)
	{
		values.put("addimage", value);
	}

	public void setPageNavigator(String value)
	{
		values.put("pagenavigator", value);
	}

	public void setTop(String value)
	{
		values.put("top", value);
	}

	public void setUp(String value)
	{
		values.put("up", value);
	}

	public void setBottom(String value)
	{
		values.put("bottom", value);
	}

	public void setDown(String value)
	{
		values.put("down", value);
	}

	public void setLeftmost(String value)
	{
		values.put("leftmost", value);
	}

	public void setLeft(String value)
	{
		values.put("left", value);
	}

	public void setRightmost(String value)
	{
		values.put("rightmost", value);
	}

	public void setRight(String value)
	{
		values.put("right", value);
	}

	public void setZoom(String value)
	{
		values.put("zoom", value);
	}

	public void setZoomOut(String value)
	{
		values.put("zoomout", value);
	}

	public void setZoomIn(String value)
	{
		values.put("zoomin", value);
	}

	public void setZoomReset(String value)
	{
		values.put("zoomreset", value);
	}

	public void setZoomType(String value)
	{
		values.put("zoomtype", value);
	}

	public void setZoomList(String value)
	{
		values.put("zoomlist", value);
	}

	public void setAbout(String value)
	{
		values.put("about", value);
	}

	public void setClose(String value)
	{
		values.put("close", value);
	}

	public void setCloseAll(String value)
	{
		values.put("closeall", value);
	}

	public void setSaveDm(String value)
	{
		values.put("savedm", value);
	}

	public void setFinds(String value)
	{
		values.put("finds", value);
	}

	public void setFind(String value)
	{
		values.put("find", value);
	}

	public void setFirst(String value)
	{
		values.put("first", value);
	}

	public void setPrevious(String value)
	{
		values.put("previous", value);
	}

	public void setCurrentPage(String value)
	{
		values.put("currentpage", value);
	}

	public void setNext(String value)
	{
		values.put("next", value);
	}

	public void setLast(String value)
	{
		values.put("last", value);
	}

	public void setOzd(String value)
	{
		values.put("ozd", value);
	}

	public void setPdf(String value)
	{
		values.put("pdf", value);
	}

	public void setXls(String value)
	{
		values.put("xls", value);
	}

	public void setXlsx(String value)
	{
		values.put("xlsx", value);
	}

	public void setDoc(String value)
	{
		values.put("doc", value);
	}

	public void setPpt(String value)
	{
		values.put("ppt", value);
	}

	public void setPptx(String value)
	{
		values.put("pptx", value);
	}

	public void setHtml(String value)
	{
		values.put("html", value);
	}

	public void setCsv(String value)
	{
		values.put("csv", value);
	}

	public void setTxt(String value)
	{
		values.put("txt", value);
	}

	public void setJpg(String value)
	{
		values.put("jpg", value);
	}

	public void setPng(String value)
	{
		values.put("png", value);
	}

	public void setGif(String value)
	{
		values.put("gif", value);
	}

	public void setTiff(String value)
	{
		values.put("tiff", value);
	}

	public void setSvg(String value)
	{
		values.put("svg", value);
	}

	public void setHml(String value)
	{
		values.put("hml", value);
	}

	public void setHan97(String value)
	{
		values.put("han97", value);
	}

	public void setViewMode(String value)
	{
		values.put("viewmode", value);
	}

	public void setMail(String value)
	{
		values.put("mail", value);
	}

	public void setParameter(String value)
	{
		values.put("parameter", value);
	}

	public void setPageControl(String value)
	{
		values.put("pagecontrol", value);
	}

	public void setInversePaper(String value)
	{
		values.put("inversepaper", value);
	}

	public void setPageSetup(String value)
	{
		values.put("pagesetup", value);
	}

	public void setBankbookPrint(String value)
	{
		values.put("bankbookprint", value);
	}

	public void setMht(String value)
	{
		values.put("mht", value);
	}

	public void setHandTool(String value)
	{
		values.put("handtool", value);
	}

	public void setEditTool(String value)
	{
		values.put("edittool", value);
	}

	public void setTextSelectTool(String value)
	{
		values.put("textselecttool", value);
	}

	public void setSinglePageFitToFrame(String value)
	{
		values.put("singlepage_fittoframe", value);
	}

	public void setSinglePageContinuousFitToWidth(String value)
	{
		values.put("singlepagecontinuous_fittowidth", value);
	}

	public void setEtc(String value)
	{
		values.put("etc", value);
	}

	public void setNxl(String value)
	{
		values.put("nxl", value);
	}

	public void setCell(String value)
	{
		values.put("cell", value);
	}

	public void setAddLine(String value)
	{
		values.put("addline", value);
	}

	public void setAddArrow(String value)
	{
		values.put("addarrow", value);
	}

	public void setAddRectangle(String value)
	{
		values.put("addrectangle", value);
	}

	public void setAddCircle(String value)
	{
		values.put("addcircle", value);
	}

	public void setAddCheckmark(String value)
	{
		values.put("addcheckmark", value);
	}

	public void setShowThumbnail(String value)
	{
		values.put("showthumbnail", value);
	}

	public void setExit(String value)
	{
		values.put("exit", value);
	}

	/**
	 * Either side may be the text returned for an absent key; it is kept as given.
	 */
	public void setIconSize(String width, String height)
	{
		this.iconWidth = width;
		this.iconHeight = height;
	}

	public void setUseSeparator(boolean useSeparator)
	{
		this.useSeparator = useSeparator;
	}

	public void setTotalPage(boolean totalPage)
	{
		this.totalPage = totalPage;
	}

	public void setShowPageDisplaySize(boolean show)
	{
		this.showPageDisplaySize = show;
	}

	/**
	 * A positive size fixes the page field at that width.
	 */
	public void setPageDisplaySize(int size)
	{
		this.pageDisplaySize = size;
		if (size > 0)
		{
			this.pageFieldWidth = size;
		}
	}

	/**
	 * True when toolbar.pagedisplaysize gave the page field a width of its own.
	 */
	public boolean isFixedWidth()
	{
		return showPageDisplaySize && pageDisplaySize > 0;
	}

	public int getPageFieldWidth()
	{
		return pageFieldWidth;
	}

	public void setPageFieldWidth(int width)
	{
		this.pageFieldWidth = width;
	}

	/**
	 * Bit 1: the page field widens with the page count, so the toolbar is laid out again when
	 * another report becomes current.
	 */
	public int getResizeFlags()
	{
		return isFixedWidth() ? 0 : 1;
	}

	public int getOpenFlags()
	{
		return flagsOf("open");
	}

	public int getCloseFlags()
	{
		return flagsOf("close");
	}

	public int getCloseAllFlags()
	{
		return flagsOf("closeall");
	}

	public int getHandModeFlags()
	{
		return flagsOf("handtool");
	}

	public int getEditModeFlags()
	{
		return flagsOf("edittool");
	}

	public int getTextSelectModeFlags()
	{
		return flagsOf("textselecttool");
	}

	public int getPagePanelFlags()
	{
		return flagsOf("pagenavigator");
	}

	public int getPageLabelFlags()
	{
		return flagsOf("pagesetup");
	}

	public int getTreeFlags()
	{
		return flagsOf("showtree");
	}

	public int getThumbnailFlags()
	{
		return flagsOf("showthumbnail");
	}

	public int getRefreshFlags()
	{
		return flagsOf("refresh");
	}

	public int getHelpFlags()
	{
		return flagsOf("about");
	}

	public int getInfoFlags()
	{
		return flagsOf("about");
	}

	public int getSaveFlags()
	{
		return flagsOf("save");
	}

	public int getPrintFlags()
	{
		return flagsOf("print");
	}

	public int getMemoFlags()
	{
		return flagsOf("addmemo");
	}

	public int getLineFlags()
	{
		return flagsOf("addline");
	}

	public int getArrowFlags()
	{
		return flagsOf("addarrow");
	}

	public int getRectFlags()
	{
		return flagsOf("addrectangle");
	}

	public int getCircleFlags()
	{
		return flagsOf("addcircle");
	}

	public int getCheckmarkFlags()
	{
		return flagsOf("addcheckmark");
	}

	public int getDataFlags()
	{
		return flagsOf("savedm");
	}

	public int getHorizontalFlags()
	{
		return flagsOf("inversepaper");
	}

	public int getFitToWidthFlags()
	{
		return flagsOf("singlepagecontinuous_fittowidth");
	}

	public int getFitToFrameFlags()
	{
		return flagsOf("singlepage_fittoframe");
	}

	public int getFindFlags()
	{
		return flagsOf("find");
	}

	/**
	 * Copies every option into the target, replacing the target's item texts.
	 */
	public void copyTo(ToolbarSettings target)
	{
		target.values.clear();
		for (Iterator<Map.Entry<String, String>> it = values.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, String> entry = it.next();
			target.values.put(entry.getKey(), entry.getValue());
		}
		target.iconWidth = iconWidth;
		target.iconHeight = iconHeight;
		target.useSeparator = useSeparator;
		target.totalPage = totalPage;
		target.showPageDisplaySize = showPageDisplaySize;
		target.pageDisplaySize = pageDisplaySize;
		target.pageFieldWidth = pageFieldWidth;
	}

    // Item texts and sizes as PageInfo reads them.
    /** The text given for one toolbar item, or null when it was not given. */
	public String getValue(String name) { return values.get(name); }
    public int getItemFlags(String name) { return flagsOf(name); }
    public String getIconWidth() { return iconWidth; }
    public String getIconHeight() { return iconHeight; }
    public boolean isUseSeparator() { return useSeparator; }
    public boolean isTotalPage() { return totalPage; }
}
