package oz.viewer.settings;

import app.core.IntRef;
import app.core.OZ;
import oz.viewer.params.ParamSource;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings2.ToolbarSettings;
import oz.viewer.settings2.DisplayOptions;
import oz.viewer.settings2.PageNumberSettings;
import oz.viewer.util.NumberUtil;

/**
 * Copies viewer parameters from config into settings objects. Each setter runs only when config
 * reports the key as present, so an absent key leaves the target's current value untouched rather
 * than resetting it.
 */
public class SettingsApplier
{
    protected ViewerContext target;
    protected ParamSource config;
    
    /**
     * Fills the toolbar settings. Most values go through as raw strings, and the toolbar parses
     * them itself. Only useseparator, totalpage and pagedisplaysize are converted here.
     */
    public void loadToolbar(ToolbarSettings toolbar)
    {
        // This one flag is reused for every lookup below. Each check depends on getValue writing
        // it on every call, not only when a key is found; otherwise a stale nonzero value would
        // push an absent key through.
        IntRef u1=new IntRef(0);
        // This lookup also passes a second key string, unlike most keys here. Both names are read
        // through the same call and end up in setUseToolbar.
        String s1=config.getValue("viewer.usetoolbar", "toolbar.all", "", u1);
        if (u1.value!=0) toolbar.setUseToolbar(s1);
        s1=config.getValue("toolbar.position", "", "", u1);
        if (u1.value!=0) toolbar.setPosition(s1);
        s1=config.getValue("toolbar.page", "", "", u1);
        if (u1.value!=0) toolbar.setPage(s1);
        s1=config.getValue("toolbar.pageselection", "", "", u1);
        if (u1.value!=0) toolbar.setPageSelection(s1);
        s1=config.getValue("toolbar.iconposition", "", "", u1);
        if (u1.value!=0) toolbar.setIconPosition(s1);
        // Width and height get their own flags so that either one alone triggers the resize. A
        // shared flag would hold only the height's result.
        IntRef u2=new IntRef(0);
        IntRef u3=new IntRef(0);
        String swidth=config.getValue("toolbar.iconwidth", "", "", u2);
        String sheight=config.getValue("toolbar.iconheight", "", "", u3);
        // Both strings are always passed together, so the setter has to handle the side that was
        // not set. That string is whatever getValue returns for a missing key.
        if (u2.value!=0 || u3.value!=0) toolbar.setIconSize(swidth, sheight);
        s1=config.getValue("toolbar.bgcolor", "", "", u1);
        if (u1.value!=0) toolbar.setBgColor(s1);  
        s1=config.getValue("toolbar.iconalignment", "", "", u1);
        if (u1.value!=0) toolbar.setIconAlignment(s1);  
        s1=config.getValue("toolbar.useseparator", "", "", u1);
        // A value that does not parse as a boolean falls back to true, so a malformed entry leaves
        // the separator shown.
        if (u1.value!=0) toolbar.setUseSeparator(NumberUtil.parseBooleanOrDefault(s1, true));        
        s1=config.getValue("toolbar.file", "", "", u1);
        if (u1.value!=0) toolbar.setFile(s1);
        s1=config.getValue("toolbar.open", "", "", u1);
        if (u1.value!=0) toolbar.setOpen(s1);
        s1=config.getValue("toolbar.print", "", "", u1);
        if (u1.value!=0) toolbar.setPrint(s1);
        // Save takes a second key string in the same way as usetoolbar.
        s1=config.getValue("toolbar.save", "toolbar.savedata", "", u1);
        if (u1.value!=0) toolbar.setSave(s1);
        s1=config.getValue("toolbar.option", "", "", u1);
        if (u1.value!=0) toolbar.setOption(s1);
        s1=config.getValue("toolbar.showtree", "", "", u1);
        if (u1.value!=0) toolbar.setShowTree(s1);
        s1=config.getValue("toolbar.refresh", "", "", u1);
        if (u1.value!=0) toolbar.setRefresh(s1);
        s1=config.getValue("toolbar.inputparameter", "", "", u1);
        if (u1.value!=0) toolbar.setInputParameter(s1);
        s1=config.getValue("toolbar.addmemo", "", "", u1);
        if (u1.value!=0) toolbar.setAddMemo(s1);
        s1=config.getValue("toolbar.addimage", "", "", u1);
        if (u1.value!=0) toolbar.setAddImage(s1); 
        s1=config.getValue("toolbar.pagenavigator", "", "", u1);
        if (u1.value!=0) toolbar.setPageNavigator(s1); 
        s1=config.getValue("toolbar.top", "", "", u1);
        if (u1.value!=0) toolbar.setTop(s1); 
        s1=config.getValue("toolbar.up", "", "", u1);
        if (u1.value!=0) toolbar.setUp(s1); 
        s1=config.getValue("toolbar.bottom", "", "", u1);
        if (u1.value!=0) toolbar.setBottom(s1); 
        s1=config.getValue("toolbar.down", "", "", u1);
        if (u1.value!=0) toolbar.setDown(s1); 
        s1=config.getValue("toolbar.leftmost", "", "", u1);
        if (u1.value!=0) toolbar.setLeftmost(s1); 
        s1=config.getValue("toolbar.left", "", "", u1);
        if (u1.value!=0) toolbar.setLeft(s1); 
        s1=config.getValue("toolbar.rightmost", "", "", u1);
        if (u1.value!=0) toolbar.setRightmost(s1); 
        s1=config.getValue("toolbar.right", "", "", u1);
        if (u1.value!=0) toolbar.setRight(s1); 
        s1=config.getValue("toolbar.zoom", "", "", u1);
        if (u1.value!=0) toolbar.setZoom(s1);
        s1=config.getValue("toolbar.zoomout", "", "", u1);
        if (u1.value!=0) toolbar.setZoomOut(s1); 
        s1=config.getValue("toolbar.zoomin", "", "", u1);
        if (u1.value!=0) toolbar.setZoomIn(s1); 
        s1=config.getValue("toolbar.zoomreset", "", "", u1);
        if (u1.value!=0) toolbar.setZoomReset(s1); 
        s1=config.getValue("toolbar.zoomtype", "", "", u1);
        if (u1.value!=0) toolbar.setZoomType(s1); 
        s1=config.getValue("toolbar.zoomlist", "", "", u1);
        if (u1.value!=0) toolbar.setZoomList(s1);
        s1=config.getValue("toolbar.about", "", "", u1);
        if (u1.value!=0) toolbar.setAbout(s1); 
        s1=config.getValue("toolbar.close", "", "", u1);
        if (u1.value!=0) toolbar.setClose(s1); 
        s1=config.getValue("toolbar.closeall", "", "", u1);
        if (u1.value!=0) toolbar.setCloseAll(s1);  
        // SaveDm also takes a second key string.
        s1=config.getValue("toolbar.savedm", "toolbar.hcdata", "", u1);
        if (u1.value!=0) toolbar.setSaveDm(s1);    
        s1=config.getValue("toolbar.finds", "", "", u1);
        if (u1.value!=0) toolbar.setFinds(s1);
        s1=config.getValue("toolbar.find", "", "", u1);
        if (u1.value!=0) toolbar.setFind(s1);
        s1=config.getValue("toolbar.first", "", "", u1);
        if (u1.value!=0) toolbar.setFirst(s1);
        s1=config.getValue("toolbar.previous", "", "", u1);
        if (u1.value!=0) toolbar.setPrevious(s1);
        s1=config.getValue("toolbar.currentpage", "", "", u1);
        if (u1.value!=0) toolbar.setCurrentPage(s1);
        s1=config.getValue("toolbar.totalpage", "", "", u1);
        // Total page is treated as a boolean, unlike the string-valued page buttons around it. An
        // unparseable value counts as true.
        if (u1.value!=0) toolbar.setTotalPage(NumberUtil.parseBooleanOrDefault(s1, true));
        s1=config.getValue("toolbar.next", "", "", u1);
        if (u1.value!=0) toolbar.setNext(s1);
        s1=config.getValue("toolbar.last", "", "", u1);
        if (u1.value!=0) toolbar.setLast(s1);
        s1=config.getValue("toolbar.pagedisplaysize", "", "", u1);
        // One string drives two settings. It is read as a boolean to decide visibility, with true
        // for a value that is not a boolean, and as a lenient integer for the size. Both setters
        // see the same text, so the value format must suit both.
        if (u1.value!=0) {
        	toolbar.setShowPageDisplaySize(NumberUtil.parseBooleanOrDefault(s1, true));
        	// The lenient parse is applied to the same text that was just read as a boolean.
        	toolbar.setPageDisplaySize(OZ.parseIntLenient(s1));
        }
        s1=config.getValue("toolbar.ozd", "", "", u1);
        if (u1.value!=0) toolbar.setOzd(s1);
        s1=config.getValue("toolbar.pdf", "", "", u1);
        if (u1.value!=0) toolbar.setPdf(s1);
        s1=config.getValue("toolbar.xls", "", "", u1);
        if (u1.value!=0) toolbar.setXls(s1);
        s1=config.getValue("toolbar.xlsx", "", "", u1);
        if (u1.value!=0) toolbar.setXlsx(s1);
        s1=config.getValue("toolbar.doc", "", "", u1);
        if (u1.value!=0) toolbar.setDoc(s1);
        s1=config.getValue("toolbar.ppt", "", "", u1);
        if (u1.value!=0) toolbar.setPpt(s1);
        s1=config.getValue("toolbar.pptx", "", "", u1);
        if (u1.value!=0) toolbar.setPptx(s1);
        s1=config.getValue("toolbar.html", "", "", u1);
        if (u1.value!=0) toolbar.setHtml(s1);
        s1=config.getValue("toolbar.csv", "", "", u1);
        if (u1.value!=0) toolbar.setCsv(s1);
        s1=config.getValue("toolbar.txt", "", "", u1);
        if (u1.value!=0) toolbar.setTxt(s1);
        s1=config.getValue("toolbar.jpg", "", "", u1);
        if (u1.value!=0) toolbar.setJpg(s1);
        s1=config.getValue("toolbar.png", "", "", u1);
        if (u1.value!=0) toolbar.setPng(s1);
        s1=config.getValue("toolbar.gif", "", "", u1);
        if (u1.value!=0) toolbar.setGif(s1);
        s1=config.getValue("toolbar.tiff", "", "", u1);
        if (u1.value!=0) toolbar.setTiff(s1);
        s1=config.getValue("toolbar.svg", "", "", u1);
        if (u1.value!=0) toolbar.setSvg(s1);        
        s1=config.getValue("toolbar.hml", "", "", u1);
        if (u1.value!=0) toolbar.setHml(s1); 
        s1=config.getValue("toolbar.han97", "", "", u1);
        if (u1.value!=0) toolbar.setHan97(s1); 
        s1=config.getValue("toolbar.viewmode", "", "", u1);
        if (u1.value!=0) toolbar.setViewMode(s1); 
        s1=config.getValue("toolbar.mail", "", "", u1);
        if (u1.value!=0) toolbar.setMail(s1);
        s1=config.getValue("toolbar.parameter", "", "", u1);
        if (u1.value!=0) toolbar.setParameter(s1); 
        s1=config.getValue("toolbar.pagecontrol", "", "", u1);
        if (u1.value!=0) toolbar.setPageControl(s1); 
        s1=config.getValue("toolbar.inversepaper", "", "", u1);
        if (u1.value!=0) toolbar.setInversePaper(s1); 
        s1=config.getValue("toolbar.pagesetup", "", "", u1);
        if (u1.value!=0) toolbar.setPageSetup(s1); 
        s1=config.getValue("toolbar.bankbookprint", "", "", u1);
        if (u1.value!=0) toolbar.setBankbookPrint(s1); 
        s1=config.getValue("toolbar.mht", "", "", u1);
        if (u1.value!=0) toolbar.setMht(s1);
        s1=config.getValue("toolbar.handtool", "", "", u1);
        if (u1.value!=0) toolbar.setHandTool(s1);
        s1=config.getValue("toolbar.edittool", "", "", u1);
        if (u1.value!=0) toolbar.setEditTool(s1);
        s1=config.getValue("toolbar.textselecttool", "", "", u1);
        if (u1.value!=0) toolbar.setTextSelectTool(s1);
        s1=config.getValue("toolbar.singlepage_fittoframe", "", "", u1);
        if (u1.value!=0) toolbar.setSinglePageFitToFrame(s1);
        s1=config.getValue("toolbar.singlepagecontinuous_fittowidth", "", "", u1);
        if (u1.value!=0) toolbar.setSinglePageContinuousFitToWidth(s1);        
        s1=config.getValue("toolbar.etc", "", "", u1);
        if (u1.value!=0) toolbar.setEtc(s1); 
        s1=config.getValue("toolbar.nxl", "", "", u1);
        if (u1.value!=0)  toolbar.setNxl(s1); 
        s1=config.getValue("toolbar.cell", "", "", u1);
        if (u1.value!=0) toolbar.setCell(s1);        
        s1=config.getValue("toolbar.addline", "", "", u1);
        if (u1.value!=0) toolbar.setAddLine(s1); 
        s1=config.getValue("toolbar.addarrow", "", "", u1);
        if (u1.value!=0) toolbar.setAddArrow(s1); 
        s1=config.getValue("toolbar.addrectangle", "", "", u1);
        if (u1.value!=0) toolbar.setAddRectangle(s1); 
        s1=config.getValue("toolbar.addcircle", "", "", u1);
        if (u1.value!=0) toolbar.setAddCircle(s1); 
        s1=config.getValue("toolbar.addcheckmark", "", "", u1);
        if (u1.value!=0) toolbar.setAddCheckmark(s1); 
        s1=config.getValue("toolbar.showthumbnail", "", "", u1);
        if (u1.value!=0) toolbar.setShowThumbnail(s1);           
        s1=config.getValue("toolbar.exit", "", "", u1);
        if (u1.value!=0) toolbar.setExit(s1); 
    }
    
    /**
     * Fills the extra-menu options. Every entry is a boolean, and the default for text that does
     * not parse differs per item. Open, close, closeall, handtool, edittool, pagenavigator,
     * pagesetup, showtree, refresh, about, showthumbnail, ozdhistory and showconsole fall back to
     * true. The rest fall back to false. An absent key calls no setter, so these defaults apply
     * only to values that are present but malformed.
     */
    public void loadEtcMenu(DisplayOptions etcmenu)
    {
        // The same single reused flag as in loadToolbar, with the same reliance on every lookup
        // rewriting it.
        IntRef u1=new IntRef(0);
        String s1=config.getValue("etcmenu.open", "", "", u1);
        if (u1.value!=0) etcmenu.setOpen(NumberUtil.parseBooleanOrDefault(s1, true));
        s1=config.getValue("etcmenu.close", "", "", u1);
        if (u1.value!=0) etcmenu.setClose(NumberUtil.parseBooleanOrDefault(s1, true)); 
        s1=config.getValue("etcmenu.closeall", "", "", u1);
        if (u1.value!=0) etcmenu.setCloseAll(NumberUtil.parseBooleanOrDefault(s1, true)); 
        s1=config.getValue("etcmenu.handtool", "", "", u1);
        if (u1.value!=0) etcmenu.setHandTool(NumberUtil.parseBooleanOrDefault(s1, true)); 
        s1=config.getValue("etcmenu.edittool", "", "", u1);
        if (u1.value!=0) etcmenu.setEditTool(NumberUtil.parseBooleanOrDefault(s1, true)); 
        s1=config.getValue("etcmenu.textselecttool", "", "", u1);
        // This falls back to false, unlike the other tool entries just above it.
        if (u1.value!=0) etcmenu.setTextSelectTool(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.pagenavigator", "", "", u1);
        if (u1.value!=0) etcmenu.setPageNavigator(NumberUtil.parseBooleanOrDefault(s1, true)); 
        s1=config.getValue("etcmenu.pagesetup", "", "", u1);
        if (u1.value!=0) etcmenu.setPageSetup(NumberUtil.parseBooleanOrDefault(s1, true)); 
        s1=config.getValue("etcmenu.showtree", "", "", u1);
        if (u1.value!=0) etcmenu.setShowTree(NumberUtil.parseBooleanOrDefault(s1, true));
        s1=config.getValue("etcmenu.refresh", "", "", u1);
        if (u1.value!=0) etcmenu.setRefresh(NumberUtil.parseBooleanOrDefault(s1, true));
        s1=config.getValue("etcmenu.about", "", "", u1);
        if (u1.value!=0) etcmenu.setAbout(NumberUtil.parseBooleanOrDefault(s1, true)); 
        s1=config.getValue("etcmenu.save", "", "", u1);
        // Save, print, the add items, find and the fit modes fall back to false when the text is
        // malformed.
        if (u1.value!=0) etcmenu.setSave(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.print", "", "", u1);
        if (u1.value!=0) etcmenu.setPrint(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.addmemo", "", "", u1);
        if (u1.value!=0) etcmenu.setAddMemo(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.addimage", "", "", u1);
        if (u1.value!=0) etcmenu.setAddImage(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.savedm", "", "", u1);
        if (u1.value!=0) etcmenu.setSaveDm(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.inversepaper", "", "", u1);
        if (u1.value!=0) etcmenu.setInversePaper(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.singlepagecontinuous_fittowidth", "", "", u1);
        if (u1.value!=0) etcmenu.setSinglePageContinuousFitToWidth(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.singlepage_fittoframe", "", "", u1);
        if (u1.value!=0) etcmenu.setSinglePageFitToFrame(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.find", "", "", u1);
        if (u1.value!=0) etcmenu.setFind(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.addline", "", "", u1);
        if (u1.value!=0) etcmenu.setAddLine(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.addarrow", "", "", u1);
        if (u1.value!=0) etcmenu.setAddArrow(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.addrectangle", "", "", u1);
        if (u1.value!=0) etcmenu.setAddRectangle(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.addcircle", "", "", u1);
        if (u1.value!=0) etcmenu.setAddCircle(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.addcheckmark", "", "", u1);
        if (u1.value!=0) etcmenu.setAddCheckmark(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.showthumbnail", "", "", u1);
        // Thumbnail falls back to true, breaking the run of false defaults around it.
        if (u1.value!=0) etcmenu.setShowThumbnail(NumberUtil.parseBooleanOrDefault(s1, true));   
        s1=config.getValue("etcmenu.copyinputdata_json", "", "", u1);
        if (u1.value!=0) etcmenu.setCopyInputDataJson(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.copyinputdata_xml", "", "", u1);
        if (u1.value!=0) etcmenu.setCopyInputDataXml(NumberUtil.parseBooleanOrDefault(s1, false)); 
        s1=config.getValue("etcmenu.ozdhistory", "", "", u1);
        if (u1.value!=0) etcmenu.setOzdHistory(NumberUtil.parseBooleanOrDefault(s1, true)); 
        s1=config.getValue("etcmenu.showconsole", "", "", u1);
        if (u1.value!=0) etcmenu.setShowConsole(NumberUtil.parseBooleanOrDefault(s1, true)); 
    }
    
    /**
     * Fills the page-number and text options. Some values pass through as strings, and the flags
     * removeseparator, saveastable, splitmergedcell_at_saveastable, keepform and savemultipage are
     * parsed here with a false fallback.
     */
    public void loadTextOptions(PageNumberSettings options)
    {
        // One flag is shared by all lookups, so each getValue call has to refresh it.
        IntRef u1=new IntRef(0);
        String s1=config.getValue("text.separator", "", "", u1);
        if (u1.value!=0) options.setSeparator(s1);
        s1=config.getValue("text.pagetitle", "", "", u1);
        if (u1.value!=0) options.setPageTitle(s1);
        s1=config.getValue("text.pagestyle", "", "", u1);
        if (u1.value!=0) options.setPageStyle(s1);
        s1=config.getValue("text.pageline", "", "", u1);
        if (u1.value!=0) options.setPageLine(s1);
        s1=config.getValue("text.removerange", "", "", u1);
        if (u1.value!=0) options.setRemoveRange(s1);
        s1=config.getValue("text.exceptfirstpage", "", "", u1);
        if (u1.value!=0) options.setExceptFirstPage(s1);
        // SaveToInteger receives the raw string here. The same setter is also reached from the
        // addseparator key further down.
        s1=config.getValue("text.savetointeger", "", "", u1);
        if (u1.value!=0) options.setSaveToInteger(s1);
        s1=config.getValue("text.path", "", "", u1);
        if (u1.value!=0) options.setPath(s1);  
        s1=config.getValue("text.filename", "", "", u1);
        if (u1.value!=0) options.setFileName(s1);  
        // This key feeds setSaveToInteger. When both keys are present, the later call writes last
        // and decides the value.
        s1=config.getValue("text.addseparator", "", "", u1);
        if(u1.value!=0) options.setSaveToInteger(s1);
        s1=config.getValue("text.removeseparator", "", "", u1);
        // A malformed value counts as false, so the separator is kept.
        if(u1.value!=0) options.setRemoveSeparator(NumberUtil.parseBooleanOrDefault(s1, false));
        s1=config.getValue("text.saveastable", "", "", u1);
        if(u1.value!=0) options.setSaveAsTable(NumberUtil.parseBooleanOrDefault(s1, false));
        s1=config.getValue("text.charset", "", "", u1);
        if(u1.value!=0) options.setCharset(s1);
        s1=config.getValue("text.splitmergedcell_at_saveastable", "", "", u1);
        if(u1.value!=0) options.setSplitMergedCellAtSaveAsTable(NumberUtil.parseBooleanOrDefault(s1, false));
        s1=config.getValue("text.keepform", "", "", u1);
        if(u1.value!=0) options.setKeepForm(NumberUtil.parseBooleanOrDefault(s1, false));
        // savememo is passed as a string even though the neighbouring flags are parsed to
        // booleans, so the options object interprets it.
        s1=config.getValue("text.savememo", "", "", u1);
        if(u1.value!=0) options.setSaveMemo(s1);
        s1=config.getValue("text.savemultipage", "", "", u1);
        if(u1.value!=0) options.setSaveMultiPage(NumberUtil.parseBooleanOrDefault(s1, false));
    }
}
