/*
 * Copies viewer options from a ParamSource into a ViewerContext, one option group at a time. Each
 * lookup passes an IntRef that the source sets non-zero when it holds the key, and the setter runs
 * only in that case, so keys missing from the source leave the target's current values in place.
 * readSettings drives the load: it fills the html5svgviewer group first, then either reads a short
 * fixed list of keys or calls every group method in a set order. The fields config and target hold
 * the source and the context that all group methods share between calls, and one group can read
 * what an earlier group stored.
 */
package oz.viewer.settings;

import app.core.IntRef;
import app.core.OZ;
import app.core.SessionState;
import oz.viewer.params.ParamSource;
import oz.viewer.settings2.PrintOptions;
import oz.viewer.settings2.ExcelSettings;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.util.NumberUtil;
import oz.viewer.settings2.ExportOptions;
import oz.viewer.settings2.XlsxSettings;
import oz.viewer.settings2.JpegSettings;
import oz.viewer.settings2.WordSettings;
import oz.viewer.settings2.PptSettings;
import oz.viewer.settings2.PptxSettings;
import oz.viewer.settings2.DocxSettings;
import game.client.util.ClientUtil;
import oz.viewer.settings2.DocumentSettings;
import oz.viewer.settings2.SvgSettings;
import oz.viewer.settings2.LogSettings;
import oz.viewer.options.PngSettings;
import oz.viewer.settings2.PdfSettings;
import oz.viewer.settings2.GifSettings;
import oz.viewer.settings2.ReportSettings;
import oz.viewer.settings2.ViewerSettings;
import static app.core.OZ.compareIgnoreCase;
import static oz.viewer.util.NumberUtil.parseBooleanOrDefault;
import static oz.viewer.util.NumberUtil.parseValidNumber;
import oz.viewer.settings2.ToolbarSettings;
import oz.viewer.settings2.DisplayOptions;
import oz.viewer.settings2.TextExportSettings;
import java.io.IOException;
import common.sources.PageLoader;
import app.core.ObjectList;
import app.core.StringRef;
import oz.datamodule.ParamList;
import oz.viewer.settings2.HdmSettings;
import oz.viewer.settings2.HtmlExportSettings;
import oz.viewer.settings2.ImageSettings;
import oz.viewer.settings2.ItemCollection;
import oz.viewer.settings2.OzdSettings;
import oz.viewer.spool.SpoolSettings;
import oz.client.FontLoader;
import oz.viewer.settings2.Han97Settings;
import oz.viewer.settings2.OdtSettings;
import oz.viewer.settings2.HwpxSettings;
import oz.viewer.settings2.MailSettings;
import oz.viewer.settings2.MarginSettings;
import oz.viewer.settings2.HmlSettings;
import oz.viewer.settings2.TextStyle;
import oz.viewer.settings2.TripleStringList;
import oz.viewer.settings2.MhtSettings;
import oz.viewer.settings2.LineSettings;
import oz.viewer.settings2.ArrowSettings;
import oz.viewer.settings2.CommentProps;
import oz.viewer.options.EFormOptions;
import oz.viewer.settings2.FindSettings;
import oz.viewer.settings2.UserComponentSettings;
import oz.viewer.settings2.DataRecord;
import oz.viewer.settings2.CircleSettings;
import oz.viewer.settings2.CheckmarkSettings;
import oz.viewer.settings2.StatusBarSettings;
import oz.viewer.settings2.EformXmlSettings;
import oz.viewer.settings2.Html5SvgViewerSettings;
import oz.viewer.settings2.ViewOptions;
import oz.viewer.settings2.BrlSettings;
import oz.viewer.settings2.ComponentInfoSettings;
import oz.viewer.settings2.DeviceSettings;
import oz.viewer.settings2.OpzSettings;
import oz.viewer.settings2.RectangleSettings;

/**
 * Holds one source and one target at a time. The group methods are public and can be called on
 * their own, but each of them reads this.config without a null check, so a source must already be
 * set when they run. loadSettingsInto and the ParamSource overload of applySystemInfo set it; the
 * one-argument constructor can also take it.
 */
public class SettingsApplier {

    /**
     * Context being filled. readSettings replaces it on every call, even when the source is
     * missing. loadOdiSettings reads report settings from it as fallbacks, so it has to be the
     * context whose report settings were loaded from the same source.
     */
    protected ViewerContext target;
    /**
     * Source read by every group method. Only readSettings tests it for null; every other method
     * dereferences it directly, so a null here makes those methods throw.
     */
    protected ParamSource config;
    protected PartRegistry defaults;
    
    /**
     * Builds an applier with no source. Settings can only be read after loadSettingsInto, or the
     * applySystemInfo overload that takes a ParamSource, has stored one.
     */
    public SettingsApplier() {
        this(null);
    }
    
    /**
     * Starts without a target. The first applySettings or readSettings call picks the given
     * context or creates one, and it stays in this.target after the call returns.
     */
    public SettingsApplier(ParamSource config) {
        this.target = null;
        this.defaults = new PartRegistry();
        this.config = config;
    }
    
    /**
     * Loads every option group from the given source into a new ViewerContext under the empty
     * group name and returns that context. It shares its name with the DataRecord overload near
     * the end of the class, which only copies the ozsystem keys into one record; Java chooses
     * between the two by the declared type of the argument.
     */
    public ViewerContext applySystemInfo(ParamSource config) {
    	return this.loadSettingsInto(config, null, "");
    }
    
    /**
     * Replaces the stored source, fills the given target or a new context when target is null, and
     * then tags the result with the kind of the source just passed in. The value returned is
     * this.target, so a caller that passes a context gets the same instance back, now filled.
     */
    public ViewerContext loadSettingsInto(ParamSource config, ViewerContext target, String groupName) {
        if(this.config != null) {
            this.config = null;
        }
        this.config = config;
        // Runs all reading through applySettings, which in turn sets this.target before
        // readSettings starts; the line after relies on this.target being set by that call.
        this.applySettings(target, groupName);
        // setSourceKind runs after the groups are read. readSettings catches its own exceptions
        // and returns normally, so the kind is also recorded on a context that was only partly
        // filled before a failure.
        this.target.setSourceKind(this.config.getKind());
        return this.target;
    }
    
    /**
     * groupName selects which report settings and which odi item collection inside the context are
     * filled; the same name reaches both getReportSettings and getOdiOptions further down. A null
     * target gives a new ViewerContext; any other value is filled in place.
     */
    public void applySettings(ViewerContext target, String groupName) {
        if(target == null) {
            this.target = new ViewerContext();
        }else {
            this.target = target;
        }
        this.readSettings(this.target, groupName);
    }
    
    /**
     * Reads every option group from this.config into target. An Exception or Error thrown by one
     * group stops every group after it, while groups already applied keep their values; the caller
     * sees no exception, only the message passed to OZ.SEND_ERROR.
     */
    public void readSettings(ViewerContext target, String groupName) {
        IntRef st = null;
        String aaa = null;
        this.target = target;
        // With no source there is nothing to read. The target assignment just above has already
        // happened, so a later call that falls back to this.target still finds the context passed
        // in here.
        if(this.config == null) {
            return;
        }
        try {
            // One status holder serves every lookup in this method. Each getValue call overwrites
            // it, so each test only reflects the lookup directly before it, and the order of
            // lookup and test must stay paired.
            st = new IntRef(0);
            // Runs before the mode test, because the mode value is read from the html5svgviewer options it fills (html5svgviewer.command "getpage").
            this.applyHtml5SvgViewer(this.target.getHtml5SvgViewerOptions());
            // in this mode only a reduced set of options is read
			if(this.target.getHtml5SvgViewerOptions().getAction() == 2101264) {
                // The image URL is written to the session-wide SessionState rather than into the
                // context, so it is seen by code that reads SessionState.current(), not only by
                // users of this ViewerContext.
                aaa = this.config.getValue("ie_image_url", "", "", st);
                if(st.value != 0) {
                    SessionState.current().url = aaa;
                }
                // information.debug, with debug as second spelling, goes to the same
                // setLevelByName that applyInformationOptions uses in the full branch.
                aaa = this.config.getValue("information.debug", "debug", "", st);
                if(st.value != 0) {
                    this.target.getInformationOptions().setLevelByName(aaa);
                }
                // The reduced branch repeats a handful of viewer, svg, html, export and global
                // keys with the same setters and the same defaults their group methods use;
                // applet.allowmultiframe, for example, feeds setRestricted with false as the
                // default argument, as applyParams does. A change to one of these keys in a group
                // method needs the same change here.
                aaa = this.config.getValue("applet.allowmultiframe", "allowmultiframe", "viewer.allowmultiframe", st);
                if(st.value != 0) {
                    this.target.getViewerOptions().setRestricted(NumberUtil.parseBooleanOrDefault(aaa, false));
                }
                // viewer.errorcommand becomes a boolean with false as default and is stored
                // through setInteractive, the same mapping applyParams uses.
                aaa = this.config.getValue("viewer.errorcommand", "", "", st);
                if(st.value != 0) {
                    this.target.getViewerOptions().setInteractive(NumberUtil.parseBooleanOrDefault(aaa, false));
                }
                // The license-check flag lands in the report settings selected by groupName, the
                // same object the full branch fills through applySettings(ReportSettings,
                // boolean).
                aaa = this.config.getValue("repository_agent.try_license_check", "", "", st);
                if(st.value != 0) {
                    this.target.getReportSettings(groupName).setTryLicenseCheck(NumberUtil.parseBooleanOrDefault(aaa, false));
                }
                // The four svg keys in this branch (alternative text, frame by link, converted
                // DPI, invert mode) match the parsing and defaults of applySvgOptions; framebylink
                // is the only one that defaults to true.
                aaa = this.config.getValue("svg.savealternativetext", "", "", st);
                if(st.value != 0) {
                    this.target.getSvgOptions().setSaveAlternativeText(NumberUtil.parseBooleanOrDefault(aaa, false));
                }
                aaa = this.config.getValue("svg.framebylink", "", "", st);
                if(st.value != 0) {
                    this.target.getSvgOptions().setFrameByLink(NumberUtil.parseBooleanOrDefault(aaa, true));
                }
                // The DPI text is converted with NumberUtil.parseValidNumber and stored without a
                // range check.
                aaa = this.config.getValue("svg.convertedimagedpi", "", "", st);
                if(st.value != 0) {
                    this.target.getSvgOptions().setDpi(NumberUtil.parseValidNumber(aaa));
                }
                aaa = this.config.getValue("svg.useinvertmode", "", "", st);
                if(st.value != 0) {
                    this.target.getSvgOptions().setUseInvertMode(NumberUtil.parseBooleanOrDefault(aaa, false));
                }
                // html.savealt goes to setHideTitles with false as default, and html.imagepath,
                // next, is kept as raw text through setHeader, as loadHtmlSettings does.
                aaa = this.config.getValue("html.savealt", "", "", st);
                if(st.value != 0) {
                    this.target.getHtmlOptions().setHideTitles(NumberUtil.parseBooleanOrDefault(aaa, false));
                }
                aaa = this.config.getValue("html.imagepath", "", "", st);
                if(st.value != 0) {
                    this.target.getHtmlOptions().setHeader(aaa);
                }
                // html.convertedimagedpi is parsed the same way as the svg DPI above and reaches
                // setDpi of the html options.
                aaa = this.config.getValue("html.convertedimagedpi", "", "", st);
                if(st.value != 0) {
                    this.target.getHtmlOptions().setDpi(NumberUtil.parseValidNumber(aaa));
                }
                // The output mode is looked up as applet.mode or viewer.mode and passed to
                // setOutputFlags as raw text; ViewerSettings does any parsing of it.
                aaa = this.config.getValue("applet.mode", "", "viewer.mode", st);
                if(st.value != 0) {
                    this.target.getViewerOptions().setOutputFlags(aaa);
                }
                // The frame mode as applyParams maps it: "false" runs the viewer with no window of its own.
                aaa = this.config.getValue("applet.isframe", "isframe", "viewer.isframe", st);
                if(st.value != 0) {
                    this.target.getViewerOptions().setCopies(compareIgnoreCase(aaa, "inprocess") == 0 ? 3 : compareIgnoreCase(aaa, "false") == 0 ? 1 : 2, true);
                }
                // The progress bar and error message switches both default to true, and are stored
                // through setFitOnResize and setCanPrint as in applyParams.
                aaa = this.config.getValue("applet.useprogressbar", "", "viewer.useprogressbar", st);
                if(st.value != 0) {
                    this.target.getViewerOptions().setFitOnResize(NumberUtil.parseBooleanOrDefault(aaa, true));
                }
                aaa = this.config.getValue("applet.showerrormessage", "", "viewer.showerrormessage", st);
                if(st.value != 0) {
                    this.target.getViewerOptions().setCanPrint(NumberUtil.parseBooleanOrDefault(aaa, true));
                }
                // export.mode and export.confirmsave are applied here even when the export options
                // are fixed; the isFixed test only guards the full branch.
                aaa = this.config.getValue("export.mode", "", "", st);
                if(st.value != 0) {
                    this.target.getExportOptions().setMode(aaa);
                }
                aaa = this.config.getValue("export.confirmsave", "", "", st);
                if(st.value != 0) {
                    this.target.getExportOptions().setConfirmSave(NumberUtil.parseBooleanOrDefault(aaa, true));
                }
                // The server license-check flag goes to the same report settings as
                // try_license_check, with false as default.
                aaa = this.config.getValue("repository_agent.try_server_license_check", "", "", st);
                if(st.value != 0) {
                    this.target.getReportSettings(groupName).setTryServerLicenseCheck(NumberUtil.parseBooleanOrDefault(aaa, false));
                }
                // In this branch global.accessid goes to setAccessId. applyGlobalOptions stores
                // the same key through setAccessIdDefault and gives setAccessId the
                // global.language value instead, so the two branches leave different fields
                // holding the access id. Both lookups use the getValue overload with the extra
                // flag.
                aaa = this.config.getValue("global.accessid", "", "", st, true);
                if(st.value != 0) {
                    this.target.getGlobalOptions().setAccessId(aaa);
                }
            }else {
                // In this branch each option group is read by its own method.
                // Both the report settings and the odi settings are keyed by groupName.
                this.applySettings(this.target.getReportSettings(groupName), false);
                // From here each call reads one key prefix and writes one settings object taken
                // from the context; the report settings were filled by the call just above and are
                // read again by loadOdiSettings.
                this.applyPrintSettings(this.target.getPrintSettings());
                this.applyExcelSettings(this.target.getExcelOptions());
                this.applyXlsxOptions(this.target.getXlsxOptions());
                // Fixed export options keep every value: applyExportOptions is skipped as a whole,
                // not filtered key by key. target and this.target refer to the same context at
                // this point.
                if(!target.getExportOptions().isFixed()) {
                    this.applyExportOptions(this.target.getExportOptions());
                }
                // Logging options are read before the global and viewer groups; they only touch
                // the LogSettings object, so their level is not in effect for earlier groups
                // within this call unless LogSettings acts on set.
                this.applyInformationOptions(this.target.getInformationOptions());
                this.applyGlobalOptions(this.target.getGlobalOptions());
                this.applyViewerSettings(this.target.getViewerOptions());
                this.applyPdfOptions(this.target.getPdfOptions());
                this.loadToolbar(this.target.getToolbarSettings());
                this.loadEtcMenu(this.target.getDisplayOptions());
                this.loadTextOptions(this.target.getTextOptions());
                // loadTextOptions and loadCsvSettings fill two separate TextExportSettings objects
                // with the same setters, one from text.* keys and one from csv.* keys.
                this.loadCsvSettings(this.target.getCsvOptions());
                this.loadHtmlSettings(this.target.getHtmlOptions());
                this.loadTiffSettings(this.target.getTiffOptions());
                // Odi items copy any missing value from getReportSettings(groupName), which the
                // applySettings call at the top of this branch has already filled from the same
                // source; moving this call above it would make those fallbacks read whatever the
                // report settings held before this load.
                this.loadOdiSettings(this.target.getOdiOptions(groupName), groupName);
                this.loadOzdSettings(this.target.getOzdOptions());
                this.loadMemoSettings(this.target.getMemoOptions());
                this.loadHmlSettings(this.target.getHmlOptions());
                this.applyWordOptions(this.target.getDocOptions());
                this.applyDocxOptions(this.target.getDocxOptions());
                this.applyPptOptions(this.target.getPptOptions());
                this.applyPptxOptions(this.target.getPptxOptions());
                this.applyJpgOptions(this.target.getJpegOptions());
                this.applyPngOptions(this.target.getPngOptions());
                this.applyGifOptions(this.target.getGifOptions());
                this.applySvgOptions(this.target.getSvgOptions());
                this.loadHan97Settings(this.target.getHwpOptions());
                this.loadHwpxSettings(this.target.getHwpxOptions());
                this.loadOdtSettings(this.target.getOdtOptions());
                this.loadMailSettings(this.target.getMailSettings());
                // loadFontSettings can call FontLoader.loadFont for each listed font with a URL,
                // so reading this group may start loading fonts, not only store values.
                this.loadFontSettings(this.target.getFontOptions());
                this.loadMhtSettings(this.target.getMhtOptions());
                this.loadBankbookSettings(this.target.getBankbookOptions());
                this.applyCommentProps(this.target.getCommentOptions());
                this.applyEFormProps(this.target.getEFormOptions());
                this.applyFindProps(this.target.getFindOptions());
                this.applyUserComponentProps(this.target.getUserComponentOptions());
                this.applyLineProps(this.target.getLineDefaults());
                this.applyArrowProps(this.target.getArrowDefaults());
                this.applyRectangle(this.target.getRectangleDefaults());
                this.applyCircle(this.target.getCircleDefaults());
                this.applyCheckmark(this.target.getCheckMarkDefaults());
                this.applyImage(this.target.getImageDefaults());
                this.applyStatusBar(this.target.getStatusBarOptions());
                this.applyEformXml(this.target.getEformXmlOptions());
                // applyNone reads no keys and sets nothing, so the device settings are left
                // exactly as the context held them.
                this.applyNone(this.target.getDeviceSettings());
                this.applyOpz(this.target.getOpzOptions());
                // Two applySystemInfo overloads exist. Java picks one at compile time from the
                // declared type of getRecord()'s result; the DataRecord overload copies the
                // ozsystem keys without filtering, while the ParamSource overload would start a
                // complete new load into a new context.
                this.applySystemInfo(this.target.getRecord());
                this.loadHdmSettings(this.target.getHdmOptions());
                this.applyComponentInfo(this.target.getComponentInfoOptions());
                this.applyDialogueFlow(this.target.getDialogueFlowOptions());
                this.applyBrl(this.target.getBrlOptions());
            }
        }catch(Exception ex) {
            // Both handlers report only the message text; the stack trace is dropped, and the
            // remaining groups of this call are not read.
            OZ.SEND_ERROR(ex.getMessage());
        }catch(Error ex) {
            // Errors are caught as well as exceptions, so even an Error raised inside a group
            // never leaves this method.
            OZ.SEND_ERROR(ex.getMessage());
        }
    }

    /**
     * Copies print.* keys into PrintOptions. Each value is stored either as raw text (style, spool
     * pages, copies, page order, size, scaling, duplex and so on) or as a boolean with the default
     * written in its call; no number is parsed in this method, so PrintOptions does any numeric
     * conversion.
     */
    public void applyPrintSettings(PrintOptions settings) {
        IntRef st = new IntRef(0);
        String aaa = this.config.getValue("print.style", "", "", st);
        if(st.value != 0) {
            settings.setStyle(aaa);
        }
        aaa = this.config.getValue("print.spoolpages", "", "", st);
        if(st.value != 0) {
            settings.setSpoolPages(aaa);
        }
        // Some print keys also accept an older unprefixed spelling as second name:
        // usedefaultpaper, numberofcopies, inversepaper, lockprint and printername.
        aaa = this.config.getValue("print.usedefaultpaper", "usedefaultpaper", "", st);
        if(st.value != 0) {
            settings.setUseDefaultPaper(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        // adjust and collate pass true as the default argument; every other boolean in this method
        // passes false.
        aaa = this.config.getValue("print.adjust", "", "", st);
        if(st.value != 0) {
            settings.setAdjust(NumberUtil.parseBooleanOrDefault(aaa, true));
        }
        aaa = this.config.getValue("print.alldocument", "", "", st);
        if(st.value != 0) {
            settings.setAllDocument(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.collate", "", "", st);
        if(st.value != 0) {
            settings.setCollate(NumberUtil.parseBooleanOrDefault(aaa, true));
        }
        // The number of copies stays text here; setCopies receives it unparsed, whether it came
        // from print.copies or numberofcopies.
        aaa = this.config.getValue("print.copies", "numberofcopies", "", st);
        if(st.value != 0) {
            settings.setCopies(aaa);
        }
        aaa = this.config.getValue("print.ignoreerror", "", "", st);
        if(st.value != 0) {
            settings.setIgnoreError(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.inversepaper", "inversepaper", "", st);
        if(st.value != 0) {
            settings.setInversePaper(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.lockopt", "lockprint", "", st);
        if(st.value != 0) {
            settings.setLockOption(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.pageorder", "", "", st);
        if(st.value != 0) {
            settings.setPageOrder(aaa);
        }
        aaa = this.config.getValue("print.pageorient", "", "", st);
        if(st.value != 0) {
            settings.setPageOrient(aaa);
        }
        // The page list is looked up as print.pages with print.selection as second spelling.
        aaa = this.config.getValue("print.pages", "print.selection", "", st);
        if(st.value != 0) {
            settings.setPages(aaa);
        }
        aaa = this.config.getValue("print.pagesinone", "", "", st);
        if(st.value != 0) {
            settings.setPagesInOne(aaa);
        }
        aaa = this.config.getValue("print.size", "", "", st);
        if(st.value != 0) {
            settings.setSize(aaa);
        }
        aaa = this.config.getValue("print.printbypage", "", "", st);
        if(st.value != 0) {
            settings.setPrintByPage(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.printername", "printername", "", st);
        if(st.value != 0) {
            settings.setPrinterName(aaa);
        }
        // useselectedreport is applied before pagerange and reports, which both test
        // isUseSelectedReport(). When this key is absent those tests see whatever the PrintOptions
        // already held, so the order of these three lookups matters.
        aaa = this.config.getValue("print.useselectedreport", "", "", st);
        if(st.value != 0) {
            settings.setUseSelectedReport(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.useprintercopies", "", "", st);
        if(st.value != 0) {
            settings.setUsePrinterCopies(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.printcomment", "", "", st);
        if(st.value != 0) {
            settings.setPrintComment(aaa);
        }
        aaa = this.config.getValue("print.pagerange", "", "", st);
        // "selectedreport" is only taken when selected reports are in use
        if(st.value != 0 && (OZ.compare(aaa, "selectedreport") != 0 || settings.isUseSelectedReport())) {
            // For example, pagerange=selectedreport with useselectedreport=false leaves the stored
            // range as it was, while a range such as 1-3 is stored whatever the flag says.
            settings.setPageRange(aaa);
        }
        aaa = this.config.getValue("print.once", "", "", st);
        if(st.value != 0) {
            settings.setOnce(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        // The print mode is looked up under three spellings: print.mode, printonly and print.only.
        aaa = this.config.getValue("print.mode", "printonly", "print.only", st);
        if(st.value != 0) {
            settings.setMode(aaa);
        }
        aaa = this.config.getValue("print.close", "", "", st);
        if(st.value != 0) {
            settings.setClose(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.command", "", "", st);
        if(st.value != 0) {
            settings.setCommand(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.usedialogopt", "", "", st);
        if(st.value != 0) {
            settings.setUseDialogOption(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        // This key is looked up without the print. prefix, unlike its neighbours, and is parsed
        // with false as default.
        aaa = this.config.getValue("printProtection", "", "", st);
        if(st.value != 0) {
            settings.setPrintProtection(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.orientation", "", "", st);
        if(st.value != 0) {
            settings.setOrientationName(aaa);
        }
        aaa = this.config.getValue("print.externalmodule", "", "", st);
        if(st.value != 0) {
            settings.setExternalModule(aaa);
        }
        aaa = this.config.getValue("print.per_page_in_largebundle", "", "", st);
        if(st.value != 0) {
            settings.setPerPageInLargeBundle(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.jobname", "", "", st);
        if(st.value != 0) {
            settings.setJobName(aaa);
        }
        aaa = this.config.getValue("print.gray", "", "", st);
        if(st.value != 0) {
            settings.setGray(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        // scaling, duplex, the external module names and the error handler text are all passed on
        // unparsed.
        aaa = this.config.getValue("print.scaling", "", "", st);
        if(st.value != 0) {
            settings.setScaling(aaa);
        }
        aaa = this.config.getValue("print.duplex", "", "", st);
        if(st.value != 0) {
            settings.setDuplex(aaa);
        }
        aaa = this.config.getValue("print.externalmoduleEx", "", "", st);
        if(st.value != 0) {
            settings.setExternalModuleEx(aaa);
        }
        aaa = this.config.getValue("print.onprinterror", "", "", st);
        if(st.value != 0) {
            settings.setOnPrintError(aaa);
        }
        aaa = this.config.getValue("print.usespoolpercollate", "", "", st);
        if(st.value != 0) {
            settings.setUseSpoolPerCollate(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.trayname", "", "", st);
        if(st.value != 0) {
            settings.setTrayName(aaa);
        }
        aaa = this.config.getValue("print.useprintstop", "", "", st);
        if(st.value != 0) {
            settings.setUsePrintStop(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.shownoprinter", "", "", st);
        if(st.value != 0) {
            settings.setShowNoPrinter(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.noprintermessage", "", "", st);
        if(st.value != 0) {
            settings.setNoPrinterMessage(aaa);
        }
        aaa = this.config.getValue("print.lockfileprint", "", "", st);
        if(st.value != 0) {
            settings.setLockFilePrint(aaa);
        }
        aaa = this.config.getValue("print.useprogressbar", "", "", st);
        if(st.value != 0) {
            settings.setUseProgressBar(aaa);
        }
        aaa = this.config.getValue("print.imagecache", "", "", st);
        if(st.value != 0) {
            settings.setImageCache(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.dividepage", "", "", st);
        if(st.value != 0) {
            settings.setDividePage(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        // The background alpha DPI is stored as text, not passed through parseValidNumber as DPI
        // values are in other groups.
        aaa = this.config.getValue("print.backgroundalphadpi", "", "", st);
        if(st.value != 0) {
            settings.setBackgroundAlphaDpi(aaa);
        }
        aaa = this.config.getValue("print.properties", "", "", st);
        if(st.value != 0) {
            settings.setProperties(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.chart_areafigures_at_grayscale", "", "", st);
        if(st.value != 0) {
            settings.setChartAreaFiguresAtGrayscale(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.imagedisposable", "", "", st);
        if(st.value != 0) {
            settings.setImageDisposable(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.printfile", "", "", st);
        if(st.value != 0) {
            settings.setPrintFile(aaa);
        }
        aaa = this.config.getValue("print.useonespool", "", "", st);
        if(st.value != 0) {
            settings.setUseOneSpool(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.fittominimumdpi", "", "", st);
        if(st.value != 0) {
            settings.setFitToMinimumDpi(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.useprinterpaper", "", "", st);
        if(st.value != 0) {
            settings.setUsePrinterPaper(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.skip", "", "", st);
        if(st.value != 0) {
            settings.setSkip(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.duplexprintbyreport_at_concatpage", "", "", st);
        if(st.value != 0) {
            settings.setDuplexPrintByReportAtConcatPage(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        // print.reports is looked up only while selected reports are on, so a reports key in the
        // source is ignored otherwise. setReports gets false as its second argument.
        if (settings.isUseSelectedReport()) {
            aaa = this.config.getValue("print.reports", "", "", st);
            if(st.value != 0) {
                settings.setReports(aaa, false);
            }
        }
        aaa = this.config.getValue("print.mediatypename", "", "", st);
        if(st.value != 0) {
            settings.setMediaTypeName(aaa);
        }
        aaa = this.config.getValue("print.showskipdialog", "", "", st);
        if(st.value != 0) {
            settings.setShowSkipDialog(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.printmemo", "", "", st);
        if(st.value != 0) {
            settings.setPrintMemo(aaa);
        }
        // The two donot_print flags become booleans with false as default, while the export group
        // keeps its matching donot_export keys as raw text.
        aaa = this.config.getValue("print.donot_print_at_invalid_image", "", "", st);
        if(st.value != 0) {
            settings.setDoNotPrintAtInvalidImage(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("print.donot_print_at_invalid_script", "", "", st);
        if(st.value != 0) {
            settings.setDoNotPrintAtInvalidScript(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
    }

    /**
     * Copies excel.* keys into ExcelSettings. Many keys have a short x-prefixed or older second
     * spelling (xarrangestyle, xexceptfirstpage, lockexcelopt, xmatchmode, xmatchsubmode,
     * xremoverange, xfilename), and applyXlsxOptions asks for the same short spellings, so a
     * source that holds only the short names fills the excel and the xlsx settings alike.
     */
    public void applyExcelSettings(ExcelSettings settings) {
        IntRef st = new IntRef(0);
        String aaa = this.config.getValue("excel.arrangestyle", "xarrangestyle", "", st);
        if(st.value != 0) {
            settings.applyLayoutName(aaa);
        }
        // The first-page exclusion, integer-saving and match-mode values are passed as text to
        // their apply methods, which do any parsing.
        aaa = this.config.getValue("excel.exceptfirstpage", "xexceptfirstpage", "", st);
        if(st.value != 0) {
            settings.applyFirstPageExcept(aaa);
        }
        aaa = this.config.getValue("excel.savetointeger", "", "", st);
        if(st.value != 0) {
            settings.applyZeroFormat(aaa);
        }
        aaa = this.config.getValue("excel.lockopt", "lockexcelopt", "", st);
        if(st.value != 0) {
            settings.setLockOption(aaa);
        }
        aaa = this.config.getValue("excel.matchmode", "xmatchmode", "", st);
        if(st.value != 0) {
            settings.applySheetLayout(aaa);
        }
        aaa = this.config.getValue("excel.matchsubmode", "xmatchsubmode", "", st);
        if(st.value != 0) {
            settings.applyColumnOrder(aaa);
        }
        aaa = this.config.getValue("excel.removerange", "xremoverange", "", st);
        if(st.value != 0) {
            settings.setExcludeRange(aaa);
        }
        // setCaption and setNumberFormat both get true as their second argument here, as in the
        // xlsx group.
        aaa = this.config.getValue("excel.savefont", "", "", st);
        if(st.value != 0) {
            settings.setCaption(aaa, true);
        }
        aaa = this.config.getValue("excel.savefontsize", "", "", st);
        if(st.value != 0) {
            settings.setSaveFontSize(aaa);
        }
        aaa = this.config.getValue("excel.numberformat", "", "", st);
        if(st.value != 0) {
            settings.setNumberFormat(aaa, true);
        }
        aaa = this.config.getValue("excel.removeoption", "", "", st);
        if(st.value != 0) {
            settings.setRemoveOption(aaa);
        }
        aaa = this.config.getValue("excel.removeblank", "", "", st);
        if(st.value != 0) {
            settings.setRemoveBlank(aaa);
        }
        // The output folder is looked up under three spellings: excel.path, excel.outdir and
        // xoutdir.
        aaa = this.config.getValue("excel.path", "excel.outdir", "xoutdir", st);
        if(st.value != 0) {
            settings.setFolder(aaa);
        }
        aaa = this.config.getValue("excel.filename", "xfilename", "", st);
        if(st.value != 0) {
            settings.setPageName(aaa);
        }
        // savemode goes to applyLayoutMode, while arrangestyle went to applyLayoutName earlier;
        // both receive raw text.
        aaa = this.config.getValue("excel.savemode", "", "", st);
        if(st.value != 0) {
            settings.applyLayoutMode(aaa);
        }
        aaa = this.config.getValue("excel.savenumbertype", "", "", st);
        if(st.value != 0) {
            settings.setSaveNumberType(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("excel.savedatetype", "", "", st);
        if(st.value != 0) {
            settings.setSaveDateType(NumberUtil.parseBooleanOrDefault(aaa, false));
        }
        aaa = this.config.getValue("excel.removeranges", "", "", st);
        if(st.value != 0) {
            settings.setRemoveRanges(aaa);
        }
        // The width and height keys are consulted only when autofit parses as true. If they are
        // absent, both fall back to 1. For example, autofit=true with only autofitwidth=2 calls
        // setScale(2, 1) with auto-fit on. A false or absent autofit leaves the autofit settings untouched.
        aaa = this.config.getValue("excel.autofit", "", "", st);
        // When autofit is present but parses as false, the width and height keys are not looked up
        // at all and setScale is not called.
        if(st.value != 0 && NumberUtil.parseBooleanOrDefault(aaa, false)) {
            int width = 1;
            int height = 1;
            aaa = this.config.getValue("excel.autofitwidth", "", "", st);
            if(st.value != 0) {
                width = NumberUtil.parseValidNumber(aaa);
            }
            aaa = this.config.getValue("excel.autofitheight", "", "", st);
            if(st.value != 0) {
                height = NumberUtil.parseValidNumber(aaa);
            }
            settings.setScale(width, height);
            settings.setEnabled(true);
        }
        
        // Only positive values are applied. A zero, a negative number or any text that parseValidNumber turns
        // into a value of 0 or less leaves the current minimum unchanged.
        int cellw = 0;
        // Both start at 0 and are only applied after a positive parse, so a minimum cell size is
        // never set to 0 by this method.
        int cellh = 0;
        aaa = this.config.getValue("excel.minimum_cellwidth", "", "", st);
        if(st.value != 0) {
            cellw = NumberUtil.parseValidNumber(aaa);
            if(cellw > 0) {
                settings.setMinimumCellWidth(cellw);
            }
        }
        aaa = this.config.getValue("excel.minimum_cellheight", "", "", st);
        if(st.value != 0) {
            cellh = NumberUtil.parseValidNumber(aaa);
            if(cellh > 0) {
                settings.setMinimumCellHeight(cellh);
            }
        }
        // savelinkurl, use_excel_margin, use_default_color_palette and showgridlines pass true as
        // default; the other excel booleans pass false.
        aaa = this.config.getValue("excel.savelinkurl", "", "", st);
        if(st.value != 0) {
            settings.setSaveLinkUrl(NumberUtil.parseBooleanOrDefault(aaa, true));
        }

        aaa = this.config.getValue("excel.savebyhtml", "", "", st);
        if(st.value != 0) {
            settings.setSaveByHtml(NumberUtil.parseBooleanOrDefault(aaa, false));
        }

        aaa = this.config.getValue("excel.savetogeneral", "", "", st);
        if(st.value != 0) {
            settings.setSaveToGeneral(NumberUtil.parseBooleanOrDefault(aaa, false));
        }

        // The image DPI is stored exactly as parseValidNumber returns it, with no positive check,
        // unlike the minimum cell sizes above.
        aaa = this.config.getValue("excel.convertedimagedpi", "", "", st);
        if(st.value != 0) {
            settings.setDpi(NumberUtil.parseValidNumber(aaa));
        }

        aaa = this.config.getValue("excel.use_excel_margin", "", "", st);
        if(st.value != 0) {
            settings.setUseExcelMargin(NumberUtil.parseBooleanOrDefault(aaa, true));
        }

        aaa = this.config.getValue("excel.use_default_color_palette", "", "", st);
        if(st.value != 0) {
            settings.setUseDefaultColorPalette(NumberUtil.parseBooleanOrDefault(aaa, true));
        }

        // excel.showgridlines is stored through setPrintGridlines.
        aaa = this.config.getValue("excel.showgridlines", "", "", st);
        if(st.value != 0) {
            settings.setPrintGridlines(NumberUtil.parseBooleanOrDefault(aaa, true));
        }

        aaa = this.config.getValue("excel.shrinktofit", "", "", st);
        if(st.value != 0) {
            settings.setShrinkToFit(NumberUtil.parseBooleanOrDefault(aaa, false));
        }

        aaa = this.config.getValue("excel.save_numberformatstring_to_empty", "", "", st);
        if(st.value != 0) {
            settings.setSaveNumberFormatStringToEmpty(NumberUtil.parseBooleanOrDefault(aaa, false));
        }

        // The horizontal page break switch is stored through setBreakOnGroup, defaulting to false.
        aaa = this.config.getValue("excel.insert_horizontal_pagebreaks", "", "", st);
        if(st.value != 0) {
            settings.setBreakOnGroup(NumberUtil.parseBooleanOrDefault(aaa, false));
        }

        aaa = this.config.getValue("excel.largebundle", "", "", st);
        if(st.value != 0) {
            settings.setLargeBundle(NumberUtil.parseBooleanOrDefault(aaa, false));
        }

        // The zoom text goes to applyScalePercentage unparsed.
        aaa = this.config.getValue("excel.zoom", "", "", st);
        if(st.value != 0) {
            settings.applyScalePercentage(aaa);
        }
        
        // A row value that fails to parse, or a setter that throws, is swallowed by the empty
        // catch and leaves the freeze row unchanged. setMaxRows gets false here, while the xlsx
        // group passes true.
        aaa = this.config.getValue("excel.freezepanes_row", "", "", st);
        if(st.value != 0) {
            int rowIndex = 0;
            try {
                rowIndex = NumberUtil.parseValidNumber(aaa);
                settings.setMaxRows(rowIndex, false);
            }catch(Exception ex) {
            }
        }
        aaa = this.config.getValue("excel.freezepanes_column", "", "", st);
        if(st.value != 0) {
            try {
                // The freeze column text reaches setEncoding with false as second argument,
                // guarded by the same silent catch.
                settings.setEncoding(aaa, false);
            }catch(Exception ex) {
            }
        }
        // savememo and headerfooter_export_type are the last excel values and both stay text.
        aaa = this.config.getValue("excel.savememo", "", "", st);
        if(st.value != 0) {
            settings.setSaveMemo(aaa);
        }
        aaa = this.config.getValue("excel.headerfooter_export_type", "", "", st);
        if(st.value != 0) {
            settings.applyHeaderMode(aaa);
        }
    }

	/**
	 * Reads xlsx.* keys into XlsxSettings with the same short second spellings as
	 * applyExcelSettings. Unlike the excel group it has no savebyhtml key, and it adds
	 * xlsx.openpassword, xlsx.modifypassword, xlsx.modifypassword_username and xlsx.bgimage_path,
	 * which are stored as raw text through setSheetNameStub, setHeaderStub, setFooterStub and
	 * setTrailerStub.
	 */
	public void applyXlsxOptions(XlsxSettings ho) {
		IntRef invalid = new IntRef(0);
		// invalid plays the same role as status in the other groups: a non-zero value after a
		// lookup lets that key's setter run.
		String value = config.getValue("xlsx.arrangestyle", "xarrangestyle", "", invalid);
		if (invalid.value != 0) {
			ho.applyLayoutName(value);
		}
		value = config.getValue("xlsx.exceptfirstpage", "xexceptfirstpage", "", invalid);
		if (invalid.value != 0) {
			ho.applyFirstPageExcept(value);
		}
		value = config.getValue("xlsx.savetointeger", "", "", invalid);
		if (invalid.value != 0) {
			ho.applyZeroFormat(value);
		}
		value = config.getValue("xlsx.lockopt", "lockexcelopt", "", invalid);
		if (invalid.value != 0) {
			ho.setLockOption(value);
		}
		value = config.getValue("xlsx.matchmode", "xmatchmode", "", invalid);
		if (invalid.value != 0) {
			ho.applySheetLayout(value);
		}
		value = config.getValue("xlsx.matchsubmode", "xmatchsubmode", "", invalid);
		if (invalid.value != 0) {
			ho.applyColumnOrder(value);
		}
		value = config.getValue("xlsx.removerange", "xremoverange", "", invalid);
		if (invalid.value != 0) {
			ho.setExcludeRange(value);
		}
		value = config.getValue("xlsx.savefont", "", "", invalid);
		if (invalid.value != 0) {
			ho.setCaption(value, true);
		}
		value = config.getValue("xlsx.savefontsize", "", "", invalid);
		if (invalid.value != 0) {
			ho.setSaveFontSize(value);
		}
		value = config.getValue("xlsx.numberformat", "", "", invalid);
		if (invalid.value != 0) {
			ho.setNumberFormat(value, true);
		}
		value = config.getValue("xlsx.removeoption", "", "", invalid);
		if (invalid.value != 0) {
			ho.setRemoveOption(value);
		}
		value = config.getValue("xlsx.removeblank", "", "", invalid);
		if (invalid.value != 0) {
			ho.setRemoveBlank(value);
		}
		// The folder is looked up as xlsx.path, xlsx.outdir or xoutdir; xoutdir and xfilename are
		// shared with the excel group.
		value = config.getValue("xlsx.path", "xlsx.outdir", "xoutdir", invalid);
		if (invalid.value != 0) {
			ho.setFolder(value);
		}
		value = config.getValue("xlsx.filename", "xfilename", "", invalid);
		if (invalid.value != 0) {
			ho.setPageName(value);
		}
		value = config.getValue("xlsx.savemode", "", "", invalid);
		if (invalid.value != 0) {
			ho.applyLayoutMode(value);
		}
		// savenumbertype and savedatetype default to false, as in the excel group.
		value = config.getValue("xlsx.savenumbertype", "", "", invalid);
		if (invalid.value != 0) {
			boolean savenumbertype = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setSaveNumberType(savenumbertype);
		}
		value = config.getValue("xlsx.savedatetype", "", "", invalid);
		if (invalid.value != 0) {
			boolean savedatetype = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setSaveDateType(savedatetype);
		}
		value = config.getValue("xlsx.removeranges", "", "", invalid);
		if (invalid.value != 0) {
			ho.setRemoveRanges(value);
		}
		value = config.getValue("xlsx.autofit", "", "", invalid);
		// Auto-fit is applied only when xlsx.autofit parses as true. In that case width and height
		// each default to 1 unless their own keys supply a number, so autofit=true alone calls
		// setScale(1, 1) with auto-fit on. When autofit is absent or false, neither is called, and
		// xlsx.autofitwidth and xlsx.autofitheight are not read.
		boolean autofit = false;
		// These start at 0 but are only passed to setScale after being raised to 1 inside the
		// autofit branch, so setScale never sees the 0.
		int autofitwidth = 0;
		int autofitheight = 0;
		if (invalid.value != 0) {
			autofit = NumberUtil.parseBooleanOrDefault(value, false);
			if (autofit) {
				autofitwidth = 1;
				autofitheight = 1;
				// Each dimension key can be present on its own; autofit=true with only
				// xlsx.autofitheight=3 calls setScale(1, 3).
				String vw = config.getValue("xlsx.autofitwidth", "", "", invalid);
				if (invalid.value != 0)
					autofitwidth = NumberUtil.parseValidNumber(vw);
				String vh = config.getValue("xlsx.autofitheight", "", "", invalid);
				if (invalid.value != 0)
					autofitheight = NumberUtil.parseValidNumber(vh);
				ho.setScale(autofitwidth, autofitheight);
            ho.setEnabled(true);
			}
		}
		// The starting values of 1 are overwritten before use. A minimum is applied only when the
		// parsed number is above 0, so 0 or a negative value keeps the current minimum, as in the
		// excel group.
		int mincellwidth = 1;
		int mincellheight = 1;
		value = config.getValue("xlsx.minimum_cellwidth", "", "", invalid);
		if (invalid.value != 0) {
			mincellwidth = NumberUtil.parseValidNumber(value);
			if (mincellwidth > 0)
				ho.setMinimumCellWidth(mincellwidth);
		}
		value = config.getValue("xlsx.minimum_cellheight", "", "", invalid);
		if (invalid.value != 0) {
			mincellheight = NumberUtil.parseValidNumber(value);
			if (mincellheight > 0)
				ho.setMinimumCellHeight(mincellheight);
		}
		// savelinkurl, use_excel_margin, use_default_color_palette and showgridlines default to
		// true; shrinktofit and the remaining switches default to false.
		value = config.getValue("xlsx.savelinkurl", "", "", invalid);
		if (invalid.value != 0) {
			boolean savelinkurl = NumberUtil.parseBooleanOrDefault(value, true);
			ho.setSaveLinkUrl(savelinkurl);
		}
		value = config.getValue("xlsx.savetogeneral", "", "", invalid);
		if (invalid.value != 0) {
			boolean savetogeneral = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setSaveToGeneral(savetogeneral);
		}
		// The DPI is parsed and stored without a range check.
		value = config.getValue("xlsx.convertedimagedpi", "", "", invalid);
		if (invalid.value != 0) {
			int dpi = NumberUtil.parseValidNumber(value);
			ho.setDpi(dpi);
		}
		value = config.getValue("xlsx.use_excel_margin", "", "", invalid);
		if (invalid.value != 0) {
			boolean b = NumberUtil.parseBooleanOrDefault(value, true);
			ho.setUseExcelMargin(b);
		}
		value = config.getValue("xlsx.use_default_color_palette", "", "", invalid);
		if (invalid.value != 0) {
			boolean b = NumberUtil.parseBooleanOrDefault(value, true);
			ho.setUseDefaultColorPalette(b);
		}
		value = config.getValue("xlsx.showgridlines", "", "", invalid);
		if (invalid.value != 0) {
			boolean b = NumberUtil.parseBooleanOrDefault(value, true);
			ho.setPrintGridlines(b);
		}
		value = config.getValue("xlsx.shrinktofit", "", "", invalid);
		if (invalid.value != 0) {
			boolean b = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setShrinkToFit(b);
		}
		value = config.getValue("xlsx.save_numberformatstring_to_empty", "", "", invalid);
		if (invalid.value != 0) {
			boolean b = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setSaveNumberFormatStringToEmpty(b);
		}
		value = config.getValue("xlsx.insert_horizontal_pagebreaks", "", "", invalid);
		if (invalid.value != 0) {
			boolean b = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setBreakOnGroup(b);
		}
		value = config.getValue("xlsx.largebundle", "", "", invalid);
		if (invalid.value != 0) {
			boolean b = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setLargeBundle(b);
		}
		// The password and username values are stored as given, with no parsing, through the stub
		// setters named in each call.
		value = config.getValue("xlsx.openpassword", "", "", invalid);
		if (invalid.value != 0) {
			ho.setSheetNameStub(value);
		}
		value = config.getValue("xlsx.modifypassword", "", "", invalid);
		if (invalid.value != 0) {
			ho.setHeaderStub(value);
		}
		value = config.getValue("xlsx.modifypassword_username", "", "", invalid);
		if (invalid.value != 0) {
			ho.setFooterStub(value);
		}
		// The xlsx zoom is passed as text to applyScalePercentage.
		value = config.getValue("xlsx.zoom", "", "", invalid);
		if (invalid.value != 0) {
			ho.applyScalePercentage(value);
		}
		value = config.getValue("xlsx.freezepanes_row", "", "", invalid);
		if (invalid.value != 0) {
			int r = 0;
			try {
				r = NumberUtil.parseValidNumber(value);
				// true here, false in the excel version; any exception from parsing or from
				// setMaxRows is ignored and the freeze row stays as it was.
				ho.setMaxRows(r, true);
			} catch (Exception ignore) { }
		}
		value = config.getValue("xlsx.freezepanes_column", "", "", invalid);
		if (invalid.value != 0) {
			try {
				// The freeze column text goes to setEncoding with true, inside the same silent
				// catch.
				ho.setEncoding(value, true);
			} catch (Exception ignore) { }
		}
		// bgimage_path has no excel counterpart and is stored through setTrailerStub.
		value = config.getValue("xlsx.bgimage_path", "", "", invalid);
		if (invalid.value != 0) {
			ho.setTrailerStub(value);
		}
		value = config.getValue("xlsx.savememo", "", "", invalid);
		if (invalid.value != 0) {
			ho.setSaveMemo(value);
		}
		value = config.getValue("xlsx.headerfooter_export_type", "", "", invalid);
		if (invalid.value != 0) {
			ho.applyHeaderMode(value);
		}
	}

	/**
	 * Copies export.* keys into ExportOptions; readSettings skips this method when the options are
	 * fixed. Switches go through parseBooleanOrDefault with the default written in each call, the
	 * DPI is parsed as a number, and every other value stays raw text for ExportOptions to
	 * interpret.
	 */
	public void applyExportOptions(ExportOptions eo) {
		IntRef invalid = new IntRef(0);
		// exportformat and lockexport are older second spellings for the format and the locked
		// controls.
		String value = config.getValue("export.format", "exportformat", "", invalid);
		if (invalid.value != 0) {
			eo.setFormat(value);
		}
		value = config.getValue("export.lockcontrols", "lockexport", "", invalid);
		if (invalid.value != 0) {
			eo.setLockControls(value);
		}

		value = config.getValue("export.path", "", "", invalid);
		if (invalid.value != 0) {
			eo.setPath(value);
		}
		value = config.getValue("export.filename", "", "", invalid);
		if (invalid.value != 0) {
			// setFileName gets false as its second argument.
			eo.setFileName(value, false);
		}
		// export.mode and export.confirmsave are also read by the reduced html5svgviewer branch
		// with the same defaults, and there they apply even to fixed export options.
		value = config.getValue("export.mode", "", "", invalid);
		if (invalid.value != 0) {
			eo.setMode(value);
		}
		value = config.getValue("export.confirmsave", "", "", invalid);
		if (invalid.value != 0) {
			eo.setConfirmSave(NumberUtil.parseBooleanOrDefault(value, true));
		}
		// onlydata, command, largebundle, exportbypage, executefile, saveonefile and usedialogopt
		// all default to false.
		value = config.getValue("export.onlydata", "", "", invalid);
		if (invalid.value != 0) {
			eo.setOnlyData(NumberUtil.parseBooleanOrDefault(value, false));
		}
		value = config.getValue("export.command", "", "", invalid);
		if (invalid.value != 0) {
			eo.setCommand(NumberUtil.parseBooleanOrDefault(value, false));
		}
		value = config.getValue("export.applyformat", "", "", invalid);
		if (invalid.value != 0) {
			eo.setApplyFormat(value);
		}
		value = config.getValue("export.largebundle", "", "", invalid);
		if (invalid.value != 0) {
			eo.setLargeBundle(NumberUtil.parseBooleanOrDefault(value, false));
		}
		value = config.getValue("export.exportbypage", "", "", invalid);
		if (invalid.value != 0) {
			eo.setExportByPage(NumberUtil.parseBooleanOrDefault(value, false));
		}
		value = config.getValue("export.executefile", "", "", invalid);
		if (invalid.value != 0) {
			eo.setExecuteFile(NumberUtil.parseBooleanOrDefault(value, false));
		}
		value = config.getValue("export.saveonefile", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveOneFile(NumberUtil.parseBooleanOrDefault(value, false));
		}
		value = config.getValue("export.usedialogopt", "", "", invalid);
		if (invalid.value != 0) {
			eo.setUseDialogOption(NumberUtil.parseBooleanOrDefault(value, false));
		}
		value = config.getValue("export.displaynames", "", "", invalid);
		if (invalid.value != 0) {
			eo.setDisplayNames(value);
		}
		// Page range, pages, target, display targets and external module are stored as raw text.
		value = config.getValue("export.pagerange", "", "", invalid);
		if (invalid.value != 0)
			eo.setPageRange(value);
		value = config.getValue("export.pages", "", "", invalid);
		if (invalid.value != 0)
			eo.setPages(value);
		value = config.getValue("export.target", "", "", invalid);
		if (invalid.value != 0)
			eo.setTarget(value);
		value = config.getValue("export.displaytargets", "", "", invalid);
		if (invalid.value != 0)
			eo.setDisplayTargets(value);
		value = config.getValue("export.externalmodule", "", "", invalid);
		if (invalid.value != 0)
			eo.setExternalModule(value);
		value = config.getValue("export.savemultidoc", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveMultiDoc(NumberUtil.parseBooleanOrDefault(value, false));
		}
		// The converted image DPI is parsed with parseValidNumber and stored unchecked.
		value = config.getValue("export.convertedimagedpi", "", "", invalid);
		if (invalid.value != 0) {
			int dpi = NumberUtil.parseValidNumber(value);
			eo.setConvertedImageDpi(dpi);
		}
		value = config.getValue("export.silentexecute", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSilentExecute(NumberUtil.parseBooleanOrDefault(value, false));
		}
		// export.useprogressbar stays text, as print.useprogressbar does in the print group.
		value = config.getValue("export.useprogressbar", "", "", invalid);
		if (invalid.value != 0)
			eo.setUseProgressBar(value);
		// The save-object switches from savelabel through savecheckmark all pass true as default
		// argument to parseBooleanOrDefault.
		value = config.getValue("export.savelabel", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveLabel(NumberUtil.parseBooleanOrDefault(value, true));
		}
		value = config.getValue("export.saveimage", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveImage(NumberUtil.parseBooleanOrDefault(value, true));
		}
		value = config.getValue("export.savebarcode", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveBarcode(NumberUtil.parseBooleanOrDefault(value, true));
		}
		value = config.getValue("export.savepdf417", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSavePdf417(NumberUtil.parseBooleanOrDefault(value, true));
		}
		value = config.getValue("export.saveqrbarcode", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveQrBarcode(NumberUtil.parseBooleanOrDefault(value, true));
		}
		value = config.getValue("export.savedatamatrixbarcode", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveDataMatrixBarcode(NumberUtil.parseBooleanOrDefault(value, true));
		}
		value = config.getValue("export.savehtml", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveHtml(NumberUtil.parseBooleanOrDefault(value, true));
		}
		value = config.getValue("export.savechart", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveChart(NumberUtil.parseBooleanOrDefault(value, true));
		}
		value = config.getValue("export.saveline", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveLine(NumberUtil.parseBooleanOrDefault(value, true));
		}
		value = config.getValue("export.savearrow", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveArrow(NumberUtil.parseBooleanOrDefault(value, true));
		}
		value = config.getValue("export.savecircle", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveCircle(NumberUtil.parseBooleanOrDefault(value, true));
		}
		value = config.getValue("export.saverect", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveRect(NumberUtil.parseBooleanOrDefault(value, true));
		}
		value = config.getValue("export.savecheckmark", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveCheckMark(NumberUtil.parseBooleanOrDefault(value, true));
		}
		// uac, showoverwritemessage and the two ignorelocale switches default to false.
		value = config.getValue("export.uac", "", "", invalid);
		if (invalid.value != 0) {
			eo.setUac(NumberUtil.parseBooleanOrDefault(value, false));
		}
		value = config.getValue("export.showoverwritemessage", "", "", invalid);
		if (invalid.value != 0) {
			eo.setShowOverwriteMessage(NumberUtil.parseBooleanOrDefault(value, false));
		}
		value = config.getValue("export.enablegul_ignorelocale", "", "", invalid);
		if (invalid.value != 0) {
			eo.setEnableGulIgnoreLocale(NumberUtil.parseBooleanOrDefault(value, false));
		}
		value = config.getValue("export.enablehwp_ignorelocale", "", "", invalid);
		if (invalid.value != 0) {
			eo.setEnableHwpIgnoreLocale(NumberUtil.parseBooleanOrDefault(value, false));
		}
		// zip is a switch; the zip password, path, file name, prefix and postfix are stored as raw
		// text.
		value = config.getValue("export.zip", "", "", invalid);
		if (invalid.value != 0) {
			eo.setZip(NumberUtil.parseBooleanOrDefault(value, false));
		}
		value = config.getValue("export.zippassword", "", "", invalid);
		if (invalid.value != 0) {
			eo.setZipPassword(value);
		}
		value = config.getValue("export.zippath", "", "", invalid);
		if (invalid.value != 0) {
			eo.setZipPath(value);
		}
		value = config.getValue("export.zipfilename", "", "", invalid);
		if (invalid.value != 0) {
			eo.setZipFileName(value);
		}
		value = config.getValue("export.zipfilename_prefix", "", "", invalid);
		if (invalid.value != 0) {
			eo.setZipFileNamePrefix(value);
		}
		value = config.getValue("export.zipfilename_postfix", "", "", invalid);
		if (invalid.value != 0) {
			eo.setZipFileNamePostfix(value);
		}
		// The page export file name rule and hidecontrols are passed on unparsed.
		value = config.getValue("export.page_export_filename_rule", "", "", invalid);
		if (invalid.value != 0) {
			eo.setPageExportFileNameRule(value);
		}
		value = config.getValue("export.hidecontrols", "", "", invalid);
		if (invalid.value != 0) {
			eo.setHideControls(value);
		}
		value = config.getValue("export.keeplastpath", "", "", invalid);
		if (invalid.value != 0) {
			eo.setKeepLastPath(NumberUtil.parseBooleanOrDefault(value, false));
		}
		value = config.getValue("export.savememo", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveMemo(value);
		}
		// The two donot_export values are kept as raw text here, while the print group turns its
		// matching keys into booleans.
		value = config.getValue("export.donot_export_at_invalid_image", "", "", invalid);
		if (invalid.value != 0) {
			eo.setDoNotExportAtInvalidImage(value);
		}
		value = config.getValue("export.donot_export_at_invalid_script", "", "", invalid);
		if (invalid.value != 0) {
			eo.setDoNotExportAtInvalidScript(value);
		}
		value = config.getValue("export.skip", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSkip(NumberUtil.parseBooleanOrDefault(value, false));
		}
		// saveattachedpage defaults to true, skip to false.
		value = config.getValue("export.saveattachedpage", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveAttachedPage(NumberUtil.parseBooleanOrDefault(value, true));
		}
	}

	/**
	 * Copies word.* keys into WordSettings: folder and file name, switches for xml, table, link
	 * URL, link TOC, header-footer and move-with-text, a DPI parsed with parseValidNumber, and raw
	 * text for memo, wrapping style, row height and header-footer options.
	 */
	public void applyWordOptions(WordSettings ho) {
		IntRef invalid = new IntRef(0);
		String value = config.getValue("word.path", "", "", invalid);
		if (invalid.value != 0) {
			ho.setFolder(value);
		}
		value = config.getValue("word.filename", "", "", invalid);
		if (invalid.value != 0) {
			ho.setPageName(value);
		}
		value = config.getValue("word.saveasxml", "", "", invalid);
		if (invalid.value != 0) {
			boolean saveasxml = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setSaveAsXml(saveasxml);
		}
		// saveastable, savelinkurl and savelinktoc pass true as default; saveasxml,
		// savetoheaderfooter and movewithtext pass false.
		value = config.getValue("word.saveastable", "", "", invalid);
		if (invalid.value != 0) {
			boolean saveastable = NumberUtil.parseBooleanOrDefault(value, true);
			ho.setSaveAsTable(saveastable);
		}
		value = config.getValue("word.savelinkurl", "", "", invalid);
		if (invalid.value != 0) {
			boolean savelinkurl = NumberUtil.parseBooleanOrDefault(value, true);
			ho.setSaveLinkUrl(savelinkurl);
		}
		value = config.getValue("word.savelinktoc", "", "", invalid);
		if (invalid.value != 0) {
			boolean savelinktoc = NumberUtil.parseBooleanOrDefault(value, true);
			ho.setSaveLinkToc(savelinktoc);
		}
		value = config.getValue("word.savetoheaderfooter", "", "", invalid);
		if (invalid.value != 0) {
			boolean savetoheaderfooter = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setSaveToHeaderFooter(savetoheaderfooter);
		}
		value = config.getValue("word.savememo", "", "", invalid);
		if (invalid.value != 0) {
			ho.setSaveMemo(value);
		}
		value = config.getValue("word.convertedimagedpi", "", "", invalid);
		if (invalid.value != 0) {
			int dpi = NumberUtil.parseValidNumber(value);
			ho.setDpi(dpi);
		}

		value = config.getValue("word.text_wrapping_style", "", "", invalid);
		if (invalid.value != 0) {
			ho.setTextWrappingStyle(value);
		}
		value = config.getValue("word.movewithtext", "", "", invalid);
		if (invalid.value != 0) {
			boolean movewithtext = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setMoveWithText(movewithtext);
		}
		// The table row height is passed as text, not parsed.
		value = config.getValue("word.tablerowheight", "", "", invalid);
		if (invalid.value != 0) {
			ho.setTableRowHeight(value);
		}

		value = config.getValue("word.headerfooter_options", "", "", invalid);
		if (invalid.value != 0) {
			ho.setHeaderFooterOptions(value);
		}
	}

	/**
	 * Reads docx.* keys into DocxSettings. It covers a subset of the word keys: there is no
	 * saveasxml, saveastable or link switch, while DPI, wrapping style, row height, memo,
	 * header-footer and move-with-text use the same conversions as the word group.
	 */
	public void applyDocxOptions(DocxSettings vd) {
		IntRef invalid = new IntRef(0);
		String value = config.getValue("docx.path", "", "", invalid);
		if (invalid.value != 0) {
			vd.setFolder(value);
		}
		value = config.getValue("docx.filename", "", "", invalid);
		if (invalid.value != 0) {
			vd.setPageName(value);
		}
		value = config.getValue("docx.convertedimagedpi", "", "", invalid);
		if (invalid.value != 0) {
			int dpi = NumberUtil.parseValidNumber(value);
			vd.setDpi(dpi);
		}
		value = config.getValue("docx.text_wrapping_style", "", "", invalid);
		if (invalid.value != 0) {
			vd.setTextWrappingStyle(value);
		}
		value = config.getValue("docx.tablerowheight", "", "", invalid);
		if (invalid.value != 0) {
			vd.setTableRowHeight(value);
		}
		value = config.getValue("docx.savememo", "", "", invalid);
		if (invalid.value != 0) {
			vd.setSaveMemo(value);
		}
		value = config.getValue("docx.savetoheaderfooter", "", "", invalid);
		if (invalid.value != 0) {
			boolean savetoheaderfooter = NumberUtil.parseBooleanOrDefault(value, false);
			vd.setSaveToHeaderFooter(savetoheaderfooter);
		}
		value = config.getValue("docx.movewithtext", "", "", invalid);
		if (invalid.value != 0) {
			boolean movewithtext = NumberUtil.parseBooleanOrDefault(value, false);
			vd.setMoveWithText(movewithtext);
		}
		value = config.getValue("docx.headerfooter_options", "", "", invalid);
		if (invalid.value != 0) {
			vd.setHeaderFooterOptions(value);
		}
	}

	/**
	 * Reads ppt.* keys: folder, file name, savebyhtml (default false), saveastable (default true),
	 * a parsed DPI, adjustimage (default false) and memo text.
	 */
	public void applyPptOptions(PptSettings ho) {
		IntRef invalid = new IntRef(0);
		String value = config.getValue("ppt.path", "", "", invalid);
		if (invalid.value != 0) {
			ho.setFolder(value);
		}
		value = config.getValue("ppt.filename", "", "", invalid);
		if (invalid.value != 0) {
			ho.setPageName(value);
		}
		value = config.getValue("ppt.savebyhtml", "", "", invalid);
		if (invalid.value != 0) {
			boolean savebyhtml = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setSaveByHtml(savebyhtml);
		}
		value = config.getValue("ppt.saveastable", "", "", invalid);
		if (invalid.value != 0) {
			boolean saveastable = NumberUtil.parseBooleanOrDefault(value, true);
			ho.setSaveAsTable(saveastable);
		}

		value = config.getValue("ppt.convertedimagedpi", "", "", invalid);
		if (invalid.value != 0) {
			int dpi = NumberUtil.parseValidNumber(value);
			ho.setDpi(dpi);
		}
		value = config.getValue("ppt.adjustimage", "", "", invalid);
		if (invalid.value != 0) {
			boolean adjustimage = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setAdjustImage(adjustimage);
		}

		value = config.getValue("ppt.savememo", "", "", invalid);
		if (invalid.value != 0) {
			ho.setSaveMemo(value);
		}
	}

	/**
	 * pptx.* keys use the ppt setters for folder, name, table, DPI and memo, with no savebyhtml or
	 * adjustimage key.
	 */
	public void applyPptxOptions(PptxSettings ho) {
		IntRef invalid = new IntRef(0);
		String value = config.getValue("pptx.path", "", "", invalid);
		if (invalid.value != 0) {
			ho.setFolder(value);
		}
		value = config.getValue("pptx.filename", "", "", invalid);
		if (invalid.value != 0) {
			ho.setPageName(value);
		}
		value = config.getValue("pptx.saveastable", "", "", invalid);
		if (invalid.value != 0) {
			boolean saveastable = NumberUtil.parseBooleanOrDefault(value, true);
			ho.setSaveAsTable(saveastable);
		}
		value = config.getValue("pptx.convertedimagedpi", "", "", invalid);
		if (invalid.value != 0) {
			int dpi = NumberUtil.parseValidNumber(value);
			ho.setDpi(dpi);
		}
		value = config.getValue("pptx.savememo", "", "", invalid);
		if (invalid.value != 0) {
			ho.setSaveMemo(value);
		}
	}

	/**
	 * Every jpg value, including zoom and quality, is passed on as raw text; JpegSettings does any
	 * parsing.
	 */
	public void applyJpgOptions(JpegSettings ho) {
		IntRef invalid = new IntRef(0);
		String value = config.getValue("jpg.path", "", "", invalid);
		if (invalid.value != 0) {
			ho.setFolder(value);
		}
		value = config.getValue("jpg.filename", "", "", invalid);
		if (invalid.value != 0) {
			ho.setPageName(value);
		}
		value = config.getValue("jpg.zoom", "", "", invalid);
		if (invalid.value != 0) {
			ho.setZoom(value);
		}
		value = config.getValue("jpg.quality", "", "", invalid);
		if (invalid.value != 0) {
			ho.setQuality(value);
		}
		value = config.getValue("jpg.savecomment", "", "", invalid);
		if (invalid.value != 0) {
			ho.setSaveComment(value);
		}
		value = config.getValue("jpg.savememo", "", "", invalid);
		if (invalid.value != 0) {
			ho.setSaveMemo(value);
		}
	}

    /**
     * Applies PNG export options.
     *
     * @param options the PNG settings object
     */
    public void applyPngOptions(final PngSettings options) {

        // set to non-zero by the parameter source when the key is present
        final IntRef status = new IntRef(0);

        // png.* keys cover folder, file name, zoom, comment and memo, each stored as text.
        String value1 = config.getValue("png.path", "", "", status);
        // 出力先ディレクトリ
        if (status.value != 0) {
            options.setFolder(value1);
        }

        value1 = config.getValue("png.filename", "", "", status);
        // 出力ファイル名
        if (status.value != 0) {
            options.setPageName(value1);
        }

        // As in the jpg group, zoom is not parsed here; setZoomPercentText receives the raw text.
        value1 = config.getValue("png.zoom", "", "", status);
        // 出力倍率
        if (status.value != 0) {
            options.setZoomPercentText(value1);
        }

        value1 = config.getValue("png.savecomment", "", "", status);
        // コメントテキスト
        if (status.value != 0) {
            options.setSaveComment(value1);
        }

        // The memo value has no parsing and is stored as given.
        value1 = config.getValue("png.savememo", "", "", status);
        if (status.value != 0) {
            options.setSaveMemo(value1);
        }
    }

    /**
     * Applies GIF export options.
     *
     * @param options the GIF settings object
     */
    public void applyGifOptions(final GifSettings options) {

        final IntRef status = new IntRef(0);

        // gif.* keys use the same five setters as the png group.
        String value1 = config.getValue("gif.path", "", "", status);
        // 出力先ディレクトリ
        if (status.value != 0) {
            options.setFolder(value1);
        }

        value1 = config.getValue("gif.filename", "", "", status);
        // 出力ファイル名
        if (status.value != 0) {
            options.setPageName(value1);
        }

        value1 = config.getValue("gif.zoom", "", "", status);
        // 出力倍率
        if (status.value != 0) {
            options.setZoomPercentText(value1);
        }

        value1 = config.getValue("gif.savecomment", "", "", status);
        // コメントテキスト
        if (status.value != 0) {
            options.setSaveComment(value1);
        }

        value1 = config.getValue("gif.savememo", "", "", status);
        if (status.value != 0) {
            options.setSaveMemo(value1);
        }
    }

    /**
     * Applies SVG export options.
     *
     * @param options the SVG settings object
     */
    public void applySvgOptions(final SvgSettings options) {

        final IntRef status = new IntRef(0);

        // Reads svg.* keys into SvgSettings. DPI is parsed with parseValidNumber; the multipage,
        // alternative text, invert mode and simple text rendering switches default to false;
        // savelinkurl and framebylink default to true.
        String value1 = config.getValue("svg.path", "", "", status);
        // 出力先ディレクトリ
        if (status.value != 0) {
            options.setFolder(value1);
        }

        value1 = config.getValue("svg.filename", "", "", status);
        // 出力ファイル名
        if (status.value != 0) {
            options.setPageName(value1);
        }

        // convertedimagedpi, savealternativetext, framebylink and useinvertmode are also read by
        // the reduced html5svgviewer branch with the same parsing and defaults.
        value1 = config.getValue("svg.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            options.setDpi(NumberUtil.parseValidNumber(value1));
        }

        value1 = config.getValue("svg.savecomment", "", "", status);
        // コメントテキスト
        if (status.value != 0) {
            options.setSaveComment(value1);
        }

        // savemultipage becomes a boolean with false as default.
        value1 = config.getValue("svg.savemultipage", "", "", status);
        if (status.value != 0) {
            options.setSaveMultiPage(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // Both page gaps are passed as text: the horizontal one to setMargin, the vertical one to
        // setLineHeight.
        value1 = config.getValue("svg.horizontalpagegap", "", "", status);
        // page間の水平gap
        if (status.value != 0) {
            options.setMargin(value1);
        }

        value1 = config.getValue("svg.verticalpagegap", "", "", status);
        // page間の垂直gap
        if (status.value != 0) {
            options.setLineHeight(value1);
        }

        // The link URL switch is stored through setEnabled.
        value1 = config.getValue("svg.savelinkurl", "", "", status);
        // リンクURLを保存するか
        if (status.value != 0) {
            options.setEnabled(NumberUtil.parseBooleanOrDefault(value1, true));
        } // リンクURLを保存するか

        value1 = config.getValue("svg.savealternativetext", "", "", status);
        // テキストの代替文字列を利用する
        if (status.value != 0) {
            options.setSaveAlternativeText(NumberUtil.parseBooleanOrDefault(value1, false));
        } // テキストの代替文字列を利用する

        value1 = config.getValue("svg.framebylink", "", "", status);
        // リンク領域に枠線を出力するか
        if (status.value != 0) {
            options.setFrameByLink(NumberUtil.parseBooleanOrDefault(value1, true));
        } // リンク領域に枠線を出力するか

        value1 = config.getValue("svg.savememo", "", "", status);
        if (status.value != 0) {
            options.setSaveMemo(value1);
        }

        value1 = config.getValue("svg.useinvertmode", "", "", status);
        // 反転モードを利用する
        if (status.value != 0) {
            options.setUseInvertMode(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // svg.usesimpletextrendering is stored through setShowTitle with false as default.
        value1 = config.getValue("svg.usesimpletextrendering", "", "", status);
        // テキストのシンプルレンダリング
        if (status.value != 0) {
            options.setShowTitle(NumberUtil.parseBooleanOrDefault(value1, false));
        }
    }

    /**
     * Applies information/logging options.
     *
     * @param options the log settings object
     */
    public void applyInformationOptions(final LogSettings options) {

        // Reads information.* keys into LogSettings: a level name, several switches that all
        // default to false, and a keep-days count parsed as a number.
        final IntRef status = new IntRef(0);

        // debug is the second spelling; the reduced branch of readSettings reads the same pair
        // into the same setter.
        String value1 = config.getValue("information.debug", "debug", "", status);
        // 出力するログの情報
        if (status.value != 0) {
            options.setLevelByName(value1);
        }

        // turnoffdynamic, with turnoffdynamic as unprefixed second spelling, is stored through
        // setTraceEnabled.
        value1 = config.getValue("information.turnoffdynamic", "turnoffdynamic", "", status);
        if (status.value != 0) {
            options.setTraceEnabled(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("information.bmt", "", "", status);
        // BMTを実行するか
        if (status.value != 0) {
            options.setPrintEnabled(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("information.writelogfile", "", "", status);
        // ログファイルを書き込む？
        if (status.value != 0) {
            options.setLogToFile(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("information.logfilekeepdays", "", "", status);
        // ログファイル保持期間(日)
        if (status.value != 0) {
            // The keep-days count is parsed with parseValidNumber and stored through setMaxLines.
            options.setMaxLines(NumberUtil.parseValidNumber(value1));
        }

        // lockconsole goes to setIgnoreErrors and matchparamvalue to setDebugMode, both with false
        // as default.
        value1 = config.getValue("information.lockconsole", "", "", status);
        if (status.value != 0) {
            options.setIgnoreErrors(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("information.matchparamvalue", "", "", status);
        if (status.value != 0) {
            options.setDebugMode(NumberUtil.parseBooleanOrDefault(value1, false));
        }
    }

    /**
     * Applies PDF-specific options.
     *
     * @param options the PDF settings object
     */
    public void applyPdfOptions(final PdfSettings options) {

        // Reads the pdf.* keys into PdfSettings. Font, encoding, metadata, password, file-naming,
        // TSA and layout values are stored as text; switches pass through parseBooleanOrDefault
        // with the default in each call; DPI, TSA token size, minimum font DPI and copies are
        // parsed with parseValidNumber.
        final IntRef status = new IntRef(0);

        // The key can also be found as "pdfsaverange". The range text is stored unparsed, as the
        // page range (scope 4) of the export.
        String value1 = config.getValue("pdf.saverange", "pdfsaverange", "", status);
        // setPrintScale(4) runs only when a range was found; with no range key the stored scope is
        // left unchanged.
        if (status.value != 0) {
            options.setRangeText(value1);
            options.setPrintScale(4);
        }

        // The single-byte and double-byte font names are stored through setFontName and setCjkFont
        // as text.
        value1 = config.getValue("pdf.onebytefont", "", "", status);
        // 1バイトフォント
        if (status.value != 0) {
            options.setFontName(value1);
        }

        value1 = config.getValue("pdf.twobytefont", "", "", status);
        // 2バイトフォント
        if (status.value != 0) {
            options.setCjkFont(value1);
        }

        value1 = config.getValue("pdf.onebyteenocde", "", "", status);
        // 1バイトエンコード
        if (status.value != 0) {
            options.setHostName(value1);
        }

        value1 = config.getValue("pdf.twobyteencode", "", "", status);
        // 2バイトエンコード
        if (status.value != 0) {
            options.setCmapEncoding(value1);
        }

        // Title, subject, creator, author and keywords are document metadata text, stored unparsed
        // through the setter in each call.
        value1 = config.getValue("pdf.title", "", "", status);
        // タイトル
        if (status.value != 0) {
            options.setTitle(value1);
        }

        value1 = config.getValue("pdf.subject", "", "", status);
        if (status.value != 0) {
            options.setPdfSubject(value1);
        }

        value1 = config.getValue("pdf.creator", "", "", status);
        // 作成ツール
        if (status.value != 0) {
            options.setApplicationName(value1);
        }

        value1 = config.getValue("pdf.author", "", "", status);
        // 作成者
        if (status.value != 0) {
            options.setPdfAuthor(value1);
        }

        value1 = config.getValue("pdf.keyword", "", "", status);
        // キーワード
        if (status.value != 0) {
            options.setKeywords(value1);
        }

        // The user and master password text is stored as given, through setCreator and setProducer
        // respectively.
        value1 = config.getValue("pdf.userpassword", "", "", status);
        // ユーザーパスワード
        if (status.value != 0) {
            options.setCreator(value1);
        }

        value1 = config.getValue("pdf.masterpassword", "", "", status);
        // マスターパスワード
        if (status.value != 0) {
            options.setProducer(value1);
        }

        // pdf.printable passes true as default and is stored through setToolbarVisible.
        value1 = config.getValue("pdf.printable", "", "", status);
        if (status.value != 0) {
            options.setToolbarVisible(NumberUtil.parseBooleanOrDefault(value1, true));
        }

        value1 = config.getValue("pdf.path", "", "", status);
        // 出力先ディレクトリ
        if (status.value != 0) {
            options.setFolder(value1);
        }

        value1 = config.getValue("pdf.filename", "", "", status);
        // 出力ファイル名
        if (status.value != 0) {
            options.setPageName(value1);
        }

        // savebypage, numberingformat and filenamelabel stay text and go to setHostNameEscaped,
        // setPermissionFlag and setOwnerPassword.
        value1 = config.getValue("pdf.savebypage", "", "", status);
        // PDFをページ単位で出力
        if (status.value != 0) {
            options.setHostNameEscaped(value1);
        }

        value1 = config.getValue("pdf.numberingformat", "", "", status);
        // 出力ファイル名ページ番号書式
        if (status.value != 0) {
            options.setPermissionFlag(value1);
        }

        value1 = config.getValue("pdf.filenamelabel", "", "", status);
        // ファイル名ラベル
        if (status.value != 0) {
            options.setOwnerPassword(value1);
        }

        // savecharttoimage and fontembedding default to false; savelinkurl, next, defaults to
        // true.
        value1 = config.getValue("pdf.savecharttoimage", "", "", status);
        if (status.value != 0) {
            options.setScrollbarsVisible(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.fontembedding", "", "", status);
        if (status.value != 0) {
            options.setScreenReaderAccess(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.savelinkurl", "", "", status);
        // リンクURLを保存するか
        if (status.value != 0) {
            options.setEnabled(NumberUtil.parseBooleanOrDefault(value1, true));
        }

        value1 = config.getValue("pdf.savelinktoc", "", "", status);
        // リンクTOCを保存するか
        if (status.value != 0) {
            options.setSaveLinkToc(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // contentscopy defaults to true and is stored through setPreviewEnabled.
        value1 = config.getValue("pdf.contentscopy", "", "", status);
        if (status.value != 0) {
            options.setPreviewEnabled(NumberUtil.parseBooleanOrDefault(value1, true));
        }

        value1 = config.getValue("pdf.saveform", "", "", status);
        // フォームを保存するか
        if (status.value != 0) {
            options.setAnnotationsEnabled(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // The converted image DPI is parsed and stored unchecked.
        value1 = config.getValue("pdf.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            options.setConvertedImageDpi(NumberUtil.parseValidNumber(value1));
        }

        value1 = config.getValue("pdf.pdfa", "", "", status);
        // PDF/A
        if (status.value != 0) {
            options.setHideWindowControls(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // savetsatoken is a switch defaulting to false, while tsatokensize is parsed as a number.
        value1 = config.getValue("pdf.savetsatoken", "", "", status);
        if (status.value != 0) {
            options.setCenterWindow(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.tsatokensize", "", "", status);
        if (status.value != 0) {
            options.setTsaTokenSize(NumberUtil.parseValidNumber(value1));
        }

        value1 = config.getValue("pdf.savecomment", "", "", status);
        // コメントテキスト
        if (status.value != 0) {
            options.setSaveComment(value1);
        }

        // The minimum font DPI is parsed with parseValidNumber.
        value1 = config.getValue("pdf.minfontdpi", "", "", status);
        if (status.value != 0) {
            options.setMinFontDpi(NumberUtil.parseValidNumber(value1));
        }

        // changeable is passed as a name to setPermissionLevelByName, which does the mapping.
        value1 = config.getValue("pdf.changeable", "", "", status);
        // 編集許可
        if (status.value != 0) {
            options.setPermissionLevelByName(value1);
        }

        value1 = config.getValue("pdf.draw_with_pen_at_thinframe", "", "", status);
        if (status.value != 0) {
            options.setAutoZoom(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // The converted jpg quality stays text and goes to setFontNameEncoded.
        value1 = config.getValue("pdf.converted_jpg_quality", "", "", status);
        if (status.value != 0) {
            options.setFontNameEncoded(value1);
        }

        value1 = config.getValue("pdf.pagedisplay", "", "", status);
        // ページ表示
        if (status.value != 0) {
            options.setPageLayoutMode(value1);
        }

        value1 = config.getValue("pdf.navigationpanes", "", "", status);
        // ナビゲーションパネル
        if (status.value != 0) {
            options.setInitialPanel(value1);
        }

        value1 = config.getValue("pdf.save_tree_as_bookmark", "", "", status);
        // ツリー構造をブックマークとして保存する
        if (status.value != 0) {
            options.setContinuousScroll(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.fontembedding_prefix", "", "", status);
        // フォント先頭識別子
        if (status.value != 0) {
            options.setProfileName(value1);
        }

        // tsamodule, tsa_name, tsa_location, tsa_reason and tsa_contactinfo are all stored as
        // text.
        value1 = config.getValue("pdf.tsamodule", "", "", status);
        // 署名モジュール名
        if (status.value != 0) {
            options.setFontFile(value1);
        }

        value1 = config.getValue("pdf.fontembedding_subset", "", "", status);
        // フォントのサブセット化
        if (status.value != 0) {
            options.setFormFilling(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.tsa_name", "", "", status);
        // TSA_Name
        if (status.value != 0) {
            options.setOpenPassword(value1);
        }

        value1 = config.getValue("pdf.tsa_location", "", "", status);
        // TSA_Location
        if (status.value != 0) {
            options.setTsaLocation(value1);
        }

        value1 = config.getValue("pdf.tsa_reason", "", "", status);
        // TSA_Reason
        if (status.value != 0) {
            options.setLanguage(value1);
        }

        value1 = config.getValue("pdf.tsa_contactinfo", "", "", status);
        // TSA_ContactInfo
        if (status.value != 0) {
            options.setRemoteUrl(value1);
        }

        // add_blankpage_at_saveonefile and fontembedding_shapes become switches with false as
        // default.
        value1 = config.getValue("pdf.add_blankpage_at_saveonefile", "", "", status);
        if (status.value != 0) {
            options.setFullScreenMode(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.fontembedding_shapes", "", "", status);
        if (status.value != 0) {
            options.setHideMenu(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.document_security_encryption_level", "", "", status);
        // ドキュメント セキュリティ 暗号レベル
        if (status.value != 0) {
            options.setEncryptionMethod(value1);
        }

        value1 = config.getValue("pdf.savememo", "", "", status);
        if (status.value != 0) {
            options.setSaveMemo(value1);
        }

        // The custom metadata JSON is passed as one text value, without parsing.
        value1 = config.getValue("pdf.custom_metadata_json", "", "", status);
        // カスタム独自メタデータ
        if (status.value != 0) {
            options.setOutputPath(value1);
        }

        // destination_pageview and opentopage are stored as text through setFitMode and
        // setViewerPreferences.
        value1 = config.getValue("pdf.destination_pageview", "", "", status);
        if (status.value != 0) {
            options.setFitMode(value1);
        }

        value1 = config.getValue("pdf.opentopage", "", "", status);
        if (status.value != 0) {
            options.setViewerPreferences(value1);
        }

        // regenerate_image and donot_export_at_invalid_font default to false.
        value1 = config.getValue("pdf.regenerate_image", "", "", status);
        if (status.value != 0) {
            options.setIgnoreMissingFonts(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.donot_export_at_invalid_font", "", "", status);
        if (status.value != 0) {
            options.setThumbnailsVisible(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // Duplex and lock-control values are stored as text.
        value1 = config.getValue("pdf.print_on_both_sides_of_paper", "", "", status);
        if (status.value != 0) {
            options.setDuplexMode(value1);
        }

        value1 = config.getValue("pdf.lockcontrols", "", "", status);
        // ロックコントロールを有効にする
        if (status.value != 0) {
            options.setPageModeName(value1);
        }

        value1 = config.getValue("pdf.use_bolditalic_font_embed", "", "", status);
        // 太字・斜体対応フォントの埋め込みを許可する
        if (status.value != 0) {
            options.setHyperlinksEnabled(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.print_copies", "", "", status);
        // 印刷出力部数
        if (status.value != 0) {
            // The number of copies is parsed as a number; the setter raises zero or negative values
            // to 1.
            options.setCopyCount(NumberUtil.parseValidNumber(value1));
        }

        // print_collate passes true as default and is stored through setScaleToPrint.
        value1 = config.getValue("pdf.print_collate", "", "", status);
        // 部単位で印刷する
        if (status.value != 0) {
            options.setScaleToPrint(NumberUtil.parseBooleanOrDefault(value1, true));
        }
    }

    /**
     * Applies global (shared) document settings.
     *
     * @param options the document settings object
     */
    public void applyGlobalOptions(final DocumentSettings options) {

        // Reads global.* keys into DocumentSettings. Timezone and date-time locale are not stored
        // in the options: they go straight to static ClientUtil calls, so their effect is not tied
        // to this context.
        final IntRef status = new IntRef(0);

        // global.language, with language as second spelling, is stored through setAccessId;
        // global.accessid, read last in this method, goes to setAccessIdDefault instead.
        String value1 = config.getValue("global.language", "language", "", status);
        // 言語
        if (status.value != 0) {
            options.setAccessId(value1);
        }

        // concatpage, eachpagenumberatconcatpage, stopchildwhenerror and showerroronce all default
        // to false.
        value1 = config.getValue("global.concatpage", "", "", status);
        if (status.value != 0) {
            options.setAppliedFlag(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.eachpagenumberatconcatpage", "", "", status);
        // ファイル単位でページ番号を初期化する
        if (status.value != 0) {
            options.setEachPageNumberAtConcatPage(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.stopchildwhenerror", "", "", status);
        // エラー発生時に親子レポートの処理を中止する
        if (status.value != 0) {
            options.setStopChildWhenError(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.showerroronce", "", "", status);
        if (status.value != 0) {
            options.setShowErrorOnce(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // force_to_use_given_bsa has no global. prefix and is parsed as a number for
        // setResolution.
        value1 = config.getValue("force_to_use_given_bsa", "", "", status);
        if (status.value != 0) {
            options.setResolution(NumberUtil.parseValidNumber(value1));
        }

        value1 = config.getValue("global.timezone", "", "", status);
        // タイムゾーン
        if (status.value != 0) {
            // A static call: the timezone is handed to ClientUtil and not kept in
            // DocumentSettings.
            ClientUtil.setTimeZone(value1);
        }

        value1 = config.getValue("global.datetime_locale", "", "", status);
        // 日付ロケール
        if (status.value != 0) {
            ClientUtil.setDateTimeLocale(value1);
        }

        // The page setup unit stays text for setUnitType.
        value1 = config.getValue("global.pagesetup_unit", "", "", status);
        // ページ設定の単位
        if (status.value != 0) {
            options.setUnitType(value1);
        }

        value1 = config.getValue("global.inheritparameter", "", "", status);
        if (status.value != 0) {
            options.setInheritParameter(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.concatthumbnail", "", "", status);
        if (status.value != 0) {
            options.setConcatThumbnail(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.continuouspagenumber_at_concatthumbnail", "", "", status);
        if (status.value != 0) {
            options.setContinuousPageNumberAtConcatThumbnail(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // The about-box product name and icon file name are stored as text.
        value1 = config.getValue("global.about_productname", "", "", status);
        if (status.value != 0) {
            options.setAboutProductName(value1);
        }

        value1 = config.getValue("global.about_producticon", "", "", status);
        // バージョン情報アイコンのファイル名
        if (status.value != 0) {
            options.setAboutProductIcon(value1);
        }

        value1 = config.getValue("global.use_preview_progressbar", "", "", status);
        // プレビュー表示時に進捗バーを表示する
        if (status.value != 0) {
            options.setUsePreviewProgressBar(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.resourcefile", "", "", status);
        if (status.value != 0) {
            options.setResourceFile(value1);
        }

        value1 = config.getValue("global.useeachprintopt_at_concatpage", "", "", status);
        // 親階層の印刷オプションを無視して各ページの印刷オプションを使用する
        if (status.value != 0) {
            options.setUseEachPrintOptAtConcatPage(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // reusedatamoduletype and address_updatetype are passed as text to setCompression and
        // setTracking.
        value1 = config.getValue("global.reusedatamoduletype", "", "", status);
        if (status.value != 0) {
            options.setCompression(value1);
        }

        value1 = config.getValue("global.address_updatetype", "", "", status);
        if (status.value != 0) {
            options.setTracking(value1);
        }

        value1 = config.getValue("global.eformdatafile", "", "", status);
        if (status.value != 0) {
            options.setEformDataFile(value1);
        }

        value1 = config.getValue("global.processorid", "", "", status);
        if (status.value != 0) {
            options.setProcessorId(value1);
        }

        value1 = config.getValue("global.concatpreview", "", "", status);
        if (status.value != 0) {
            options.setConcatPreview(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // The server log level text goes to setDebugMode unparsed.
        value1 = config.getValue("global.serverloglevel", "", "", status);
        // サーバのログレベル
        if (status.value != 0) {
            options.setDebugMode(value1);
        }

        value1 = config.getValue("global.donot_run_binding_script", "", "", status);
        if (status.value != 0) {
            options.setDonotRunBindingScript(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // This lookup uses the overload with the extra flag, as the reduced branch does for the
        // same key.
        value1 = config.getValue("global.accessid", "", "", status, true);
        if (status.value != 0) {
            options.setAccessIdDefault(value1);
        }
    }


	/**
	 * Copies connection, repository-agent and odi defaults into one ReportSettings. With
	 * use_override_ true, eight values are skipped when their bit is already set in
	 * getFixedFlags(): 1 header report name, 2 footer report name, 4 page queue, 8 page queue
	 * bundle, 0x10 alternative report name, 0x20 alternative report option, 0x40 alternative
	 * report json, 0x80 append-subreport json. readSettings passes false, so there every present
	 * key is applied.
	 */
	public void applySettings(ReportSettings rs_, boolean use_override_) {
		IntRef res = new IntRef(0);
		String s;
		
		s = config.getValue("viewer.namespace", "", "", res);
		if (res.value != 0)	rs_.setViewerNamespace(s);

		s = config.getValue("connection.verifyclientformcache", "", "", res);
		if (res.value != 0)	rs_.setVerifyClientFormCache(NumberUtil.parseBooleanOrDefault(s, false));

		s = config.getValue("connection.clientformcacheversion", "", "", res);
		// Integers in this method are converted with OZ.toInt on the raw text, not with the
		// parseValidNumber used by the other groups.
		if (res.value != 0)	rs_.setClientFormCacheVersion(OZ.toInt(s));

		s = config.getValue("connection.enableclientformcache", "", "", res);
		if (res.value != 0)	rs_.setEnableClientFormCache(NumberUtil.parseBooleanOrDefault(s, false));

		// Many keys here accept the bare name first and the connection.-prefixed one as second
		// spelling, such as presavedata and connection.presavedata.
		s = config.getValue("presavedata", "connection.presavedata", "", res);
		if (res.value != 0)	rs_.setPreSaveData(NumberUtil.parseBooleanOrDefault(s, false));

		// Text values go through the getValue overload that takes the extra flag.
		s = config.getValue("displayname", "connection.displayname", "", res, true);
		if (res.value != 0)	rs_.setDisplayName(s);

		s = config.getValue("protocol", "connection.protocol", "", res);
		if (res.value != 0)	rs_.setProtocol(OZ.toInt(s));

		s = config.getValue("dataFromServer", "connection.dataFromServer", "", res);
		// dataFromServer and formFromServer default to true; the other switches in this method
		// default to false.
		if (res.value != 0)	rs_.setDataFromServer(NumberUtil.parseBooleanOrDefault(s, true));

		s = config.getValue("formFromServer", "connection.formFromServer", "", res);
		if (res.value != 0)	rs_.setFormFromServer(NumberUtil.parseBooleanOrDefault(s, true));

		s = config.getValue("compressedform", "connection.compressedform", "", res);
		if (res.value != 0)	rs_.setCompressedForm(NumberUtil.parseBooleanOrDefault(s, false));

		s = config.getValue("refreshcache", "connection.refreshcache", "", res);
		if (res.value != 0)	rs_.setRefreshCache(NumberUtil.parseBooleanOrDefault(s, false));

		s = config.getValue("refreshperiod", "connection.refreshperiod", "", res);
		if (res.value != 0)	rs_.setRefreshPeriod(s);

		s = config.getValue("openfile", "connection.openfile", "", res);
		if (res.value != 0)	rs_.setOpenFile(s);

		s = config.getValue("connection.usescheduleddata", "usescheduleddata", "", res);
		if (res.value != 0)	rs_.setUseScheduledData(s);

		// The port is looked up as repository_agent.ozserver.port, port or connection.port.
		s = config.getValue("repository_agent.ozserver.port", "port", "connection.port", res);
		if (res.value != 0)	rs_.setPort(OZ.toInt(s));

		// When none of the servlet spellings is found, the url spellings are tried, and the status
		// from that second lookup decides whether setServlet runs. Example: a source holding only
		// connection.url gives that URL as the servlet.
		s = config.getValue("repository_agent.ozserver.servlet", "servlet", "connection.servlet", res);
		if (res.value == 0)
			s = config.getValue("repository_agent.ozserver.servlet", "url", "connection.url", res);
		if (res.value != 0)	rs_.setServlet(s);

		// The server name has three spellings as well: repository_agent.ozserver.server, server
		// and connection.server.
		s = config.getValue("repository_agent.ozserver.server", "server", "connection.server", res);
		if (res.value != 0)	rs_.setServer(s);

		s = config.getValue("connection.compresseddatamodule", "odi.compresseddatamodule", "", res);
		if (res.value != 0)	rs_.setCompressedDataModule(NumberUtil.parseBooleanOrDefault(s, false));

		s = config.getValue("connection.usebareserver", "odi.usebareserver", "", res);
		if (res.value != 0)	rs_.setUseBareServer(NumberUtil.parseBooleanOrDefault(s, false));

		s = config.getValue("connection.usesecurity", "", "", res);
		if (res.value != 0)
			rs_.setUseSecurity(NumberUtil.parseBooleanOrDefault(s, false));

		// Password and user id come from the repository_agent names first and the connection names
		// second, and are stored as text.
		s = config.getValue("repository_agent.pass", "connection.password", "", res);
		if (res.value != 0)
			rs_.setPassword(s);

		s = config.getValue("repository_agent.user", "connection.id", "", res);
		if (res.value != 0)
			rs_.setUserId(s);

		s = config.getValue("reportname", "connection.reportname", "", res);
		// The report count is copied whenever the source reports more than zero, whether or not
		// reportname was found.
		if (config.getReportCount()>0)
			rs_.setReportCount(config.getReportCount());
		// When reportname is missing, Index or connection.Index is tried instead, and
		// setReportName runs only if one of these is present.
		if (res.value == 0)
			s = config.getValue("Index", "connection.Index", "", res);
		if (res.value != 0)
			rs_.setReportName(s);

		// Arguments are read only for a pcount above zero. connection.args_noname picks the form:
		// true gives an ObjectList of pcount strings, anything else a ParamList of key=value
		// pairs. Example: pcount=2 without args_noname reads args1 or connection.args1, then args2
		// or connection.args2, into a map.
		s = config.getValue("connection.pcount", "pcount", "", res);
		if (res.value != 0) {
			int pc = OZ.toInt(s);
			if (pc > 0) {
				s = config.getValue("connection.args_noname", "", "", res);
				boolean argsnoname = false;
				if (res.value != 0)
					argsnoname = NumberUtil.parseBooleanOrDefault(s, false);
				if (argsnoname) {
					ObjectList arglist = readArgList("args", "connection.args", pc, false); 
					rs_.setNamelessArgs(arglist);
				} else {
					ParamList args = readArgMap("args", "connection.args", pc, false);
					rs_.setArgs(args);
				}
			}
		}

		s = config.getValue("connection.fetchtype", "odi.fetchtype", "", res);
		if (res.value != 0)	rs_.setFetchType(s);

		// with use_override_, a value whose bit is already set in getFixedFlags() is left as it is
		s = config.getValue("connection.pageque", "", "", res);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 4) == 0)
					rs_.setPageQue(s);
			} else {
				rs_.setPageQue(s);
			}
		}
	
		s = config.getValue("connection.pagequebundle", "", "", res);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 8) == 0)
					rs_.setPageQueBundle(s);
			} else {
				rs_.setPageQueBundle(s);
			}
		}
		
		s = config.getValue("connection.clientdmtype", "odi.clientdmtype", "", res);
		if (res.value != 0)	rs_.setClientDmType(s);

		s = config.getValue("connection.serverdmtype", "odi.serverdmtype", "", res);
		if (res.value != 0)	rs_.setServerDmType(s);

		s = config.getValue("connection.timezone", "", "", res);
		if (res.value != 0) rs_.setTimeZone(s);

		s = config.getValue("repository_agent.try_usl_check", "connection.usingusl", "", res);
		if (res.value != 0) rs_.setTryUslCheck(NumberUtil.parseBooleanOrDefault(s, false));

		s = config.getValue("repository_agent.type", "", "", res);
		if (res.value != 0) rs_.setRepositoryAgentType(s);

		s = config.getValue("repository_agent.local.root_path", "", "", res);
		if (res.value != 0) rs_.setLocalRootPath(s);

		s = config.getValue("repository_agent.webserver.root_path", "", "", res);
		if (res.value != 0) rs_.setWebServerRootPath(s);

		s = config.getValue("repository_agent.ozp.file_path", "", "", res);
		if (res.value != 0) rs_.setOzpFilePath(s);

		// The item fetch source arguments are always read as a plain list, for a positive count
		// only.
		s = config.getValue("repository_agent.item_fetch_src.pcount", "", "", res);
		if (res.value != 0) {
			int pc = OZ.toInt(s);
			if (pc > 0) {
				ObjectList nl = readArgList("repository_agent.item_fetch_src.args", "", pc, false);
				rs_.setItemFetchSrcArgs(nl);
			}
		}

		// The encrypted user and password are stored as received, without decoding here.
		s = config.getValue("repository_agent.user_encrypted", "", "", res);
		if (res.value != 0) rs_.setEncryptedUser(s);

		s = config.getValue("repository_agent.pass_encrypted", "", "", res);
		if (res.value != 0) rs_.setEncryptedPassword(s);

		s = config.getValue("connection.openpagefile", "", "", res);
		if (res.value != 0) rs_.setOpenPageFile(s);

		s = config.getValue("repository_agent.clientcachetype", "connection.clientcachetype", "", res);
		if (res.value != 0) rs_.setClientCacheType(s);

		s = config.getValue("connection.useWinHttp", "", "", res);
		if (res.value != 0) rs_.setUseWinHttp(NumberUtil.parseBooleanOrDefault(s, false));

		s = config.getValue("connection.extraparam", "", "", res);
		if (res.value != 0) rs_.setExtraParam(s);

		// The USL parameter count has two spellings, and its arguments are read as a list under
		// repository_agent.usl_param_args or repository_agent.usl_param.args.
		s = config.getValue("repository_agent.usl_param_pcount", "repository_agent.usl_param.pcount", "", res);
		if (res.value != 0) {
			int pc = OZ.toInt(s);
			if (pc > 0) {
				ObjectList ps = readArgList("repository_agent.usl_param_args", "repository_agent.usl_param.args", pc, false);
				rs_.setUslParams(ps);
			}
		}

		s = config.getValue("odi.frameworkurl", "connection.frameworkurl", "", res);
		if (res.value != 0) rs_.setFrameworkUrl(s);
	
		s = config.getValue("connection.openpagefiles", "", "", res);
		if (res.value != 0) rs_.setOpenPageFiles(s);

		s = config.getValue("connection.2dbarcodeurl", "", "", res);
		if (res.value != 0) rs_.setBarcode2DUrl(s);

		// The odi server settings are separate from the repository agent ones; the port is again
		// converted with OZ.toInt.
		s = config.getValue("odi.ozserver.servlet", "", "", res);
		if (res.value != 0) rs_.setOdiServlet(s);

		s = config.getValue("odi.ozserver.server", "", "", res);
		if (res.value != 0) rs_.setOdiServer(s);

		s = config.getValue("odi.ozserver.port", "", "", res);
		if (res.value != 0) rs_.setOdiPort(OZ.toInt(s));

		s = config.getValue("repository_agent.try_license_check", "", "", res);
		if (res.value != 0) rs_.setTryLicenseCheck(NumberUtil.parseBooleanOrDefault(s, false));

		s = config.getValue("repository_agent.try_license_count_check", "", "", res);
		if (res.value != 0) rs_.setTryLicenseCountCheck(NumberUtil.parseBooleanOrDefault(s, false));

		// Header, footer and alternative report names use the lookup with the extra flag and pass
		// true to their setters; each one is guarded by its own fixed-flag bit when use_override_
		// is set.
		s = config.getValue("connection.headerreportname", "", "", res, true);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 1) == 0)
					rs_.setHeaderReportName(s, true);
			} else {
				rs_.setHeaderReportName(s, true);
			}
		}

		s = config.getValue("connection.footerreportname", "", "", res, true);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 2) == 0)
					rs_.setFooterReportName(s, true);
			} else {
				rs_.setFooterReportName(s, true);
			}
		}

		s = config.getValue("connection.alternativereportname", "", "", res, true);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 0x10) == 0)
					rs_.setAlternativeReportName(s, true);
			} else {
				rs_.setAlternativeReportName(s, true);
			}
		}

		s = config.getValue("connection.autopageque", "", "", res);
		if (res.value != 0) rs_.setAutoPageQue(NumberUtil.parseBooleanOrDefault(s, false));
		
		// The memory percentage is converted with OZ.toInt and stored without a range check.
		s = config.getValue("connection.memorypercent", "", "", res);
		if (res.value != 0) rs_.setMemoryPercent(OZ.toInt(s));

		s = config.getValue("odi.disconnectcache", "", "", res);
		if (res.value != 0) rs_.setDisconnectCache(NumberUtil.parseBooleanOrDefault(s, false));

		s = config.getValue("connection.argskey_ignorecase", "", "", res);
		if (res.value != 0) rs_.setArgsKeyIgnoreCase(NumberUtil.parseBooleanOrDefault(s, false));

		s = config.getValue("repository_agent.server_baseline_datetime", "", "", res);
		if (res.value != 0) rs_.setServerBaselineDatetime(s);
		

		// Memo data, eform data, eform data file and input JSON use the lookup with the extra flag
		// and are stored as text.
		s = config.getValue("connection.memodata", "", "", res, true);
		if (res.value != 0) rs_.setMemoData(s);

		s = config.getValue("connection.eformdata", "", "", res, true);
		if (res.value != 0) rs_.setEFormData(s);

		s = config.getValue("connection.eformdatafile", "", "", res, true);
		if (res.value != 0) rs_.setEFormDataFile(s);
		
		s = config.getValue("connection.verify_ssl_certificate", "", "", res);
		if (res.value != 0) rs_.setVerifySslCertificate(NumberUtil.parseBooleanOrDefault(s, false));

		s = config.getValue("connection.inputjson", "", "", res, true);
		if (res.value != 0) rs_.setInputJson(s);
		
		s = config.getValue("connection.openmultipagefiles", "", "", res);
		if (res.value != 0) rs_.setOpenMultiPageFiles(s);

		// The alternative report option and the two JSON values are guarded by bits 0x20, 0x40 and
		// 0x80 under use_override_.
		s = config.getValue("connection.alternativereportoption", "", "", res);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 0x20) == 0)
					rs_.setAlternativeReportOption(s);
			} else {
				rs_.setAlternativeReportOption(s);
			}
		}
		
		s = config.getValue("connection.encrypt_ozparamvalue", "", "", res);
		if (res.value != 0) rs_.setEncryptOzParamValue(NumberUtil.parseBooleanOrDefault(s, false));
		
		s = config.getValue("connection.alternativereport_json", "", "", res, true);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 0x40) == 0)
					rs_.setAlternativeReportJson(s);
			} else {
				rs_.setAlternativeReportJson(s);
			}
		}
		
		s = config.getValue("connection.appendsubreport_json", "", "", res, true);
		if (res.value != 0) {
			if (use_override_) {
				if ((rs_.getFixedFlags() & 0x80) == 0)
					rs_.setAppendSubReportJson(s);
			} else {
				rs_.setAppendSubReportJson(s);
			}
		}
		
		s = config.getValue("repository_agent.try_server_license_check", "", "", res);
		if (res.value != 0) rs_.setTryServerLicenseCheck(NumberUtil.parseBooleanOrDefault(s, false));
		
		s = config.getValue("connection.useencryptedreturnvalue", "", "", res);
		if (res.value != 0) rs_.setUseEncryptedReturnValue(NumberUtil.parseBooleanOrDefault(s, false));
		
	}

	/**
	 * Applies the viewer keys with overwriting allowed, so no flag bit in getFlags() is consulted.
	 */
	public void applyViewerSettings(ViewerSettings vs_) {
		applyParams(vs_, false);
	}

	/**
	 * Reads applet.*, viewer.* and some bare keys into ViewerSettings; most keys are looked up
	 * under an applet. name, a bare name and a viewer. name. When noOverwrite is true, thirteen
	 * values are left alone if their bit is set in getFlags(): 0x100 largebundle, 1, 4, 2, 8 for
	 * margin left, right, top, bottom, 0x10, 0x40, 0x20, 0x80 for addmargin left, right, top,
	 * bottom, 0x400 paper orientation, 0x200 autoadjustmargin, 0x1000 stylejson and 0x800
	 * participant.
	 */
	public void applyParams(ViewerSettings s, boolean noOverwrite) {
		IntRef errInfo = new IntRef(0);
		// Case is ignored in both comparisons: INPROCESS gives 3, False gives 1, and any other
		// text, including true or an empty value, gives 2.
		String val = config.getValue("applet.isframe", "isframe", "viewer.isframe", errInfo);
		if (errInfo.value != 0) {
			if (compareIgnoreCase(val, "inprocess") == 0) {
				s.setCopies(3, true);
			} else if (compareIgnoreCase(val, "false") == 0) {
				s.setCopies(1, true);
			} else {
				s.setCopies(2, true);
			}
		}
		// codebase is looked up only under its bare name.
		val = config.getValue("codebase", "", "", errInfo);
		if (errInfo.value != 0)
			s.setDirectory(val);
		// The child count stays text and goes to setMaxPages.
		val = config.getValue("applet.childcount", "", "viewer.childcount", errInfo);
		if (errInfo.value != 0)
			s.setMaxPages(val);
		val = config.getValue("applet.mode", "", "viewer.mode", errInfo);
		if (errInfo.value != 0)
			s.setOutputFlags(val);
		val = config.getValue("applet.usestatusbar", "", "viewer.usestatusbar", errInfo);
		if (errInfo.value != 0)
			s.setNavigable(parseBooleanOrDefault(val, true));
		val = config.getValue("applet.useprogressbar", "", "viewer.useprogressbar", errInfo);
		if (errInfo.value != 0)
			s.setFitOnResize(parseBooleanOrDefault(val, true));
		// Background colour and image, with bgcolor and bgimage as bare spellings, go to
		// setPageStart and setOutputFile as text.
		val = config.getValue("applet.bgcolor", "bgcolor", "viewer.bgcolor", errInfo);
		if (errInfo.value != 0)
			s.setPageStart(val);
		val = config.getValue("applet.bgimage", "bgimage", "viewer.bgimage", errInfo);
		if (errInfo.value != 0)
			s.setOutputFile(val);
		val = config.getValue("applet.justinstall", "justInstall", "viewer.justinstall", errInfo);
		if (errInfo.value != 0)
			s.setEnabled(parseBooleanOrDefault(val, false));
		val = config.getValue("applet.showtree", "showtree", "viewer.showtree", errInfo);
		if (errInfo.value != 0)
			s.setFillSpace(parseBooleanOrDefault(val, false));
		// Min, max and current zoom are stored as text; the ViewerSettings setters do any parsing.
		val = config.getValue("viewer.minzoom", "", "", errInfo);
		if (errInfo.value != 0)
			s.setMinZoom(val);
		val = config.getValue("viewer.maxzoom", "", "", errInfo);
		if (errInfo.value != 0)
			s.setMaxZoom(val);
		val = config.getValue("applet.zoom", "", "viewer.zoom", errInfo);
		if (errInfo.value != 0)
			s.setZoom(val);
		val = config.getValue("applet.largebundle", "largebundle", "viewer.largebundle", errInfo);
		if (errInfo.value != 0) {
			// with noOverwrite, a value whose bit is set in getFlags() is left as it is
			if (noOverwrite) {
				// Example: with noOverwrite and bit 0x100 already set, applet.largebundle=true
				// changes nothing; without noOverwrite, setDuplex(true) runs.
				if ((s.getFlags() & 0x100) == 0)
					s.setDuplex(parseBooleanOrDefault(val, false));
			} else {
				s.setDuplex(parseBooleanOrDefault(val, false));
			}
		}
		// Whenever this key is present, setRotateToFit(true) also runs, even when the value parses
		// as false.
		val = config.getValue("applet.ismultidocassub", "", "viewer.ismultidocassub", errInfo);
		if (errInfo.value != 0) {
			s.setClipToPage(parseBooleanOrDefault(val, false));
			s.setRotateToFit(true);
		}
		// Frame height, width, x and y are passed as text.
		val = config.getValue("applet.frameheight", "frameheight", "viewer.frameheight", errInfo);
		if (errInfo.value != 0)
			s.setPageHeight(val);
		val = config.getValue("applet.framewidth", "framewidth", "viewer.framewidth", errInfo);
		if (errInfo.value != 0)
			s.setPageWidth(val);
		val = config.getValue("applet.framex", "framex", "viewer.framex", errInfo);
		if (errInfo.value != 0)
			s.setOffsetX(val);
		val = config.getValue("applet.framey", "framey", "viewer.framey", errInfo);
		if (errInfo.value != 0)
			s.setOffsetY(val);
		val = config.getValue("applet.postcommand", "postcommand", "viewer.postcommand", errInfo);
		if (errInfo.value != 0)
			s.setFileTitle(val);
		// The margin bits do not follow key order: marginright tests 4 and margintop tests 2, and
		// the addmargin keys use 0x10, 0x40, 0x20 and 0x80 for left, right, top and bottom.
		val = config.getValue("applet.marginleft", "", "viewer.marginleft", errInfo);
		if (errInfo.value != 0) {
			if (noOverwrite) {
				if ((s.getFlags() & 1) == 0)
					s.setMarginLeft(val);
			} else {
				s.setMarginLeft(val);
			}
		}
		val = config.getValue("applet.marginright", "", "viewer.marginright", errInfo);
		if (errInfo.value != 0) {
			if (noOverwrite) {
				if ((s.getFlags() & 4) == 0)
					s.setMarginRight(val);
			} else {
				s.setMarginRight(val);
			}
		}
		val = config.getValue("applet.margintop", "", "viewer.margintop", errInfo);
		if (errInfo.value != 0) {
			if (noOverwrite) {
				if ((s.getFlags() & 2) == 0)
					s.setMarginTop(val);
			} else {
				s.setMarginTop(val);
			}
		}
		val = config.getValue("applet.marginbottom", "", "viewer.marginbottom", errInfo);
		if (errInfo.value != 0) {
			if (noOverwrite) {
				if ((s.getFlags() & 8) == 0)
					s.setMarginBottom(val);
			} else {
				s.setMarginBottom(val);
			}
		}
		val = config.getValue("applet.addmarginleft", "", "viewer.addmarginleft", errInfo);
		if (errInfo.value != 0) {
			if (noOverwrite) {
				if ((s.getFlags() & 0x10) == 0)
					s.setHeaderHeight(val);
			} else {
				s.setHeaderHeight(val);
			}
		}
		val = config.getValue("applet.addmarginright", "", "viewer.addmarginright", errInfo);
		if (errInfo.value != 0) {
			if (noOverwrite) {
				if ((s.getFlags() & 0x40) == 0)
					s.setFooterHeight(val);
			} else {
				s.setFooterHeight(val);
			}
		}
		val = config.getValue("applet.addmargintop", "", "viewer.addmargintop", errInfo);
		if (errInfo.value != 0) {
			if (noOverwrite) {
				if ((s.getFlags() & 0x20) == 0)
					s.setOffsetLeft(val);
			} else {
				s.setOffsetLeft(val);
			}
		}
		val = config.getValue("applet.addmarginbottom", "", "viewer.addmarginbottom", errInfo);
		if (errInfo.value != 0) {
			if (noOverwrite) {
				if ((s.getFlags() & 0x80) == 0)
					s.setOffsetRight(val);
			} else {
				s.setOffsetRight(val);
			}
		}
		// The edit-mode switch defaults to false and its colour stays text.
		val = config.getValue("applet.useeditmode", "", "viewer.useeditmode", errInfo);
		if (errInfo.value != 0)
			s.setReady(parseBooleanOrDefault(val, false));
		val = config.getValue("applet.editmodecolor", "", "viewer.editmodecolor", errInfo);
		if (errInfo.value != 0)
			s.setViewMode(val);
		val = config.getValue("applet.smartframesize", "smartframesize", "viewer.smartframesize", errInfo);
		if (errInfo.value != 0)
			s.setTitleVisible(parseBooleanOrDefault(val, false));
		val = config.getValue("applet.configmode", "configmode", "viewer.configmode", errInfo);
		if (errInfo.value != 0)
			s.setExportType(val);
		val = config.getValue("applet.configfromfile", "configfromfile", "viewer.configfromfile", errInfo);
		if (errInfo.value != 0)
			s.setPrinterSettings(val);
		val = config.getValue("applet.progresscommand", "", "viewer.progresscommand", errInfo);
		if (errInfo.value != 0)
			s.setPrintOnLoad(parseBooleanOrDefault(val, false));
		val = config.getValue("applet.allowmultiframe", "allowmultiframe", "viewer.allowmultiframe", errInfo);
		if (errInfo.value != 0)
			s.setRestricted(parseBooleanOrDefault(val, false));
		// applet.useinborder is paired with viewer.useoutborder, and applet.useoutborder with
		// viewer.useinborder in the next lookup; both default to true.
		val = config.getValue("applet.useinborder", "", "viewer.useoutborder", errInfo);
		if (errInfo.value != 0)
			s.setAnnotationsVisible(parseBooleanOrDefault(val, true));
		val = config.getValue("applet.useoutborder", "", "viewer.useinborder", errInfo);
		if (errInfo.value != 0)
			s.setCommentsVisible(parseBooleanOrDefault(val, true));
		val = config.getValue("applet.showtab", "", "viewer.showtab", errInfo);
		if (errInfo.value != 0)
			s.setHasTemplate(parseBooleanOrDefault(val, false));
		// showerrormessage defaults to true, while printcommand and exportcommand default to
		// false.
		val = config.getValue("applet.showerrormessage", "", "viewer.showerrormessage", errInfo);
		if (errInfo.value != 0)
			s.setCanPrint(parseBooleanOrDefault(val, true));
		val = config.getValue("applet.printcommand", "", "viewer.printcommand", errInfo);
		if (errInfo.value != 0)
			s.setCanEdit(parseBooleanOrDefault(val, false));
		val = config.getValue("applet.exportcommand", "", "viewer.exportcommand", errInfo);
		if (errInfo.value != 0)
			s.setCanSave(parseBooleanOrDefault(val, false));
		val = config.getValue("applet.launch", "", "viewer.launch", errInfo);
		// Only the text designer, in any case, turns setAllowAnnotate on; any other launch value
		// turns it off.
		if (errInfo.value != 0) {
			if (compareIgnoreCase(val, "designer") == 0)
				s.setAllowAnnotate(true);
			else
				s.setAllowAnnotate(false);
		}

		// killprocess has viewer.killprocess in the second slot and no third spelling; it defaults
		// to true.
		val = config.getValue("applet.killprocess", "viewer.killprocess", "", errInfo);
		if (errInfo.value != 0)
			s.setCanCopy(parseBooleanOrDefault(val, true));
		// The external replace-script path uses the lookup with the extra flag.
		val = config.getValue("viewer.external_replacescript_path", "", "", errInfo, true);
		if (errInfo.value != 0)
			s.setPrintTitle(val);
		val = config.getValue("viewer.usecurrentreport", "", "", errInfo);
		if (errInfo.value != 0)
			s.setTrustOrigin(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.getinformation", "", "", errInfo);
		if (errInfo.value != 0)
			s.setFontsEmbedded(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.emptyframe", "", "", errInfo);
		if (errInfo.value != 0)
			s.setDrawAll(parseBooleanOrDefault(val, false));
		// extendhangul and the three ozscript silent switches all default to false.
		val = config.getValue("applet.extendhangul", "", "viewer.extendhangul", errInfo);
		if (errInfo.value != 0)
			s.setPdfMode(parseBooleanOrDefault(val, false));
		val = config.getValue("applet.movepage", "", "viewer.movepage", errInfo);
		if (errInfo.value != 0)
			s.setPageRange(val);
		val = config.getValue("applet.ozscript_stropr_silent", "", "viewer.ozscript_stropr_silent", errInfo);
		if (errInfo.value != 0)
			s.setSaveLocal(parseBooleanOrDefault(val, false));
		val = config.getValue("applet.ozscript_dateopr_silent", "", "viewer.ozscript_dateopr_silent", errInfo);
		if (errInfo.value != 0)
			s.setOpenInBrowser(parseBooleanOrDefault(val, false));
		val = config.getValue("applet.ozscript_nodatasetopr_silent", "", "viewer.ozscript_nodatasetopr_silent", errInfo);
		if (errInfo.value != 0)
			s.setSecure(parseBooleanOrDefault(val, false));
		val = config.getValue("applet.ozcal_add_string_to_number", "", "viewer.ozcal_add_string_to_number", errInfo);
		if (errInfo.value != 0)
			s.setHidden(parseBooleanOrDefault(val, false));
		// viewer.compatibility is stored as text through setPassword.
		val = config.getValue("viewer.compatibility", "", "", errInfo);
		if (errInfo.value != 0)
			s.setPassword(val);
		val = config.getValue("viewer.ozscript_number_to_string_trim", "", "", errInfo);
		if (errInfo.value != 0)
			s.setEncrypted(parseBooleanOrDefault(val, false));
		val = config.getValue("applet.resourcefile", "", "viewer.resourcefile", errInfo);
		if (errInfo.value != 0)
			s.setWatermark(val);
		// viewer.id and viewer.parentid go to setHeaderFormat and setFooterFormat as text.
		val = config.getValue("viewer.id", "", "", errInfo);
		if (errInfo.value != 0)
			s.setHeaderFormat(val);
		val = config.getValue("viewer.parentid", "", "", errInfo);
		if (errInfo.value != 0)
			s.setFooterFormat(val);
		val = config.getValue("viewer.focus_doc_index", "", "", errInfo);
		if (errInfo.value != 0)
			s.setScreenMode(val);
		val = config.getValue("viewer.errorcommand", "", "", errInfo);
		if (errInfo.value != 0)
			s.setInteractive(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.exitcommand", "", "", errInfo);
		if (errInfo.value != 0)
			s.setAutoClose(parseBooleanOrDefault(val, false));
		// viewer.totalparam is only looked up when viewer.totalparamseparator is present; without
		// a separator the total parameter text is ignored.
		val = config.getValue("viewer.totalparamseparator", "", "", errInfo);
		if (errInfo.value != 0) {
			s.setServerPath(val);
			val = config.getValue("viewer.totalparam", "", "", errInfo);
			if (errInfo.value != 0)
				s.setServerName(val);
		}
		val = config.getValue("viewer.viewmode", "", "", errInfo);
		if (errInfo.value != 0)
			s.setPrintScale(val);
		// The start and total page offsets are parsed with parseValidNumber.
		val = config.getValue("viewer.offsetstartpage", "", "", errInfo);
		if (errInfo.value != 0)
			s.setRowCount(parseValidNumber(val));
		val = config.getValue("viewer.offsettotalpage", "", "", errInfo);
		if (errInfo.value != 0)
			s.setColumnCount(parseValidNumber(val));
		val = config.getValue("viewer.mailcommand", "", "", errInfo);
		if (errInfo.value != 0)
			s.setLandscape(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.linkcommand", "", "", errInfo);
		if (errInfo.value != 0)
			s.setOptimize(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.usermessage", "", "", errInfo);
		if (errInfo.value != 0)
			s.setExportName(val);
		val = config.getValue("viewer.usermessagelinkurl", "", "", errInfo);
		if (errInfo.value != 0)
			s.setExportDir(val);
		val = config.getValue("viewer.usermessagelinktarget", "", "", errInfo);
		if (errInfo.value != 0)
			s.setTargetWindow(val);
		val = config.getValue("viewer.useractioncommand", "", "", errInfo);
		if (errInfo.value != 0)
			s.setAutoPrint(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.useractioncommand_view_area", "", "", errInfo);
		if (errInfo.value != 0)
			s.setConfirmBeforePrint(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.previewstop", "", "", errInfo);
		if (errInfo.value != 0)
			s.setPrintTwoSided(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.treeviewtitle", "", "", errInfo);
		if (errInfo.value != 0)
			s.setAppName(val);
		// treeviewsize and thumbnailviewsize both feed setZoomLimit; when both are present the
		// thumbnail value, read second, is the one left.
		val = config.getValue("viewer.treeviewsize", "", "", errInfo);
		if (errInfo.value != 0)
			s.setZoomLimit(parseValidNumber(val));
		val = config.getValue("viewer.thumbnailviewsize", "", "", errInfo);
		if (errInfo.value != 0)
			s.setZoomLimit(parseValidNumber(val));
		val = config.getValue("viewer.thumbnailsection_makerule", "", "", errInfo);
		if (errInfo.value != 0)
			s.setBarColor(val);
		val = config.getValue("viewer.thumbnailsection_title", "", "", errInfo);
		if (errInfo.value != 0)
			s.setBarText(val);
		val = config.getValue("viewer.frametitle", "", "", errInfo);
		if (errInfo.value != 0)
			s.setFrameName(val);
		val = config.getValue("viewer.frametitleconcat", "", "", errInfo);
		if (errInfo.value != 0)
			s.setUsePrintSettings(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.killimeprocess", "", "", errInfo);
		if (errInfo.value != 0)
			s.setKillImeProcess(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.setime_restarttime", "", "", errInfo);
		if (errInfo.value != 0)
			s.setLoadDelay(val);
		// Paper orientation is guarded by bit 0x400 when noOverwrite is set.
		val = config.getValue("viewer.paper_orientation", "", "", errInfo);
		if (errInfo.value != 0) {
			if (noOverwrite) {
				if ((s.getFlags() & 0x400) == 0)
					s.setPaperOrientation(val);
			} else {
				s.setPaperOrientation(val);
			}
		}
		// The scroll navigation key has an underscored and an unseparated spelling.
		val = config.getValue("viewer.pagenavigate_by_scroll", "", "viewer.pagenavigatebyscroll", errInfo);
		if (errInfo.value != 0)
			s.setDebugMode(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.autoadjustmargin", "", "", errInfo);
		// autoadjustmargin is guarded by bit 0x200 and defaults to false.
		if (errInfo.value != 0) {
			if (noOverwrite) {
				if ((s.getFlags() & 0x200) == 0)
					s.setForceSameOrigin(parseBooleanOrDefault(val, false));
			} else {
				s.setForceSameOrigin(parseBooleanOrDefault(val, false));
			}
		}
		val = config.getValue("viewer.bankbookprintcommand", "", "", errInfo);
		if (errInfo.value != 0)
			s.setSkipPrompt(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.displaydpi", "", "", errInfo);
		if (errInfo.value != 0)
			s.setDpi(val);
		val = config.getValue("viewer.externalmodule", "", "", errInfo);
		if (errInfo.value != 0)
			s.setCustomHeader(val);
		val = config.getValue("viewer.extraparam", "", "", errInfo);
		if (errInfo.value != 0)
			s.setCustomFooter(val);
		val = config.getValue("viewer.pointuptoclabel", "", "", errInfo);
		if (errInfo.value != 0)
			s.setEmbedFonts(parseBooleanOrDefault(val, false));
		// usemenubar and usepopupmenu default to true and go to setStatusBarVisible and
		// setMenuVisible.
		val = config.getValue("viewer.usemenubar", "", "", errInfo);
		if (errInfo.value != 0)
			s.setStatusBarVisible(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.usepopupmenu", "", "", errInfo);
		if (errInfo.value != 0)
			s.setMenuVisible(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.screentool", "", "", errInfo);
		if (errInfo.value != 0)
			s.setToolMode(val);
		val = config.getValue("viewer.plainfontspacing", "", "", errInfo);
		if (errInfo.value != 0)
			s.setFontMode(val);
		val = config.getValue("viewer.antialiasing", "", "", errInfo);
		if (errInfo.value != 0) {
			if (compareIgnoreCase(val, "true") == 0)
				s.setPageGap(1);
			else if (compareIgnoreCase(val, "false") == 0)
				s.setPageGap(-1);
		}
		// The font DPI stays text for setResolution.
		val = config.getValue("viewer.fontdpi", "", "", errInfo);
		if (errInfo.value != 0)
			s.setResolution(val);
		val = config.getValue("viewer.pagedisplay", "", "", errInfo);
		if (errInfo.value != 0)
			s.setPageLayout(val);
		val = config.getValue("viewer.showpagemargin", "", "", errInfo);
		if (errInfo.value != 0)
			s.setShowSidebar(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.pagehorizontalalignment", "", "", errInfo);
		if (errInfo.value != 0)
			s.setAlignHorizontal(val);
		val = config.getValue("viewer.showcontinuouspagegap", "", "", errInfo);
		if (errInfo.value != 0)
			s.setHasScrollBar(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.ignorebackgroundband", "", "", errInfo);
		if (errInfo.value != 0)
			s.setHasBorder(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.ignoreforegroundband", "", "", errInfo);
		if (errInfo.value != 0)
			s.setFillBackground(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.ignorebackgroundalpha", "", "", errInfo);
		if (errInfo.value != 0)
			s.setTransparent(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.foregroundimageurl", "", "", errInfo);
		if (errInfo.value != 0)
			s.setStylesheet(val);
		val = config.getValue("viewer.foregroundimagealign", "", "", errInfo);
		if (errInfo.value != 0)
			s.setScaleMode(val);
		val = config.getValue("viewer.foregroundimageexportoption", "", "", errInfo);
		if (errInfo.value != 0)
			s.setExportOptions(val);
		// The foreground image visible and printable switches default to true.
		val = config.getValue("viewer.foregroundimagevisible", "", "", errInfo);
		if (errInfo.value != 0)
			s.setShowPrintButton(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.foregroundimageprintable", "", "", errInfo);
		if (errInfo.value != 0)
			s.setShowSaveButton(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.pagechangecommand", "", "", errInfo);
		if (errInfo.value != 0)
			s.setShowOpenButton(parseBooleanOrDefault(val, false));
		// The page-bind command interval is parsed with parseValidNumber.
		val = config.getValue("viewer.pagebindcommandinterval", "", "", errInfo);
		if (errInfo.value != 0)
			s.setRecentCount(parseValidNumber(val));
		val = config.getValue("viewer.zoombymouse", "", "", errInfo);
		if (errInfo.value != 0)
			s.setAutoSave(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.hidehorizontalscroll", "", "", errInfo);
		if (errInfo.value != 0)
			s.setShowHelp(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.label_dataopr_silent", "", "", errInfo);
		if (errInfo.value != 0)
			s.setSendEmail(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.frameicon", "", "", errInfo);
		if (errInfo.value != 0)
			s.setLanguage(val);
		val = config.getValue("viewer.zoombydoubletap", "", "", errInfo);
		if (errInfo.value != 0)
			s.setAutoReload(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.use_fixmaster_at_horizontal_binding", "", "", errInfo);
		if (errInfo.value != 0)
			s.setShowSplash(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.reportchangecommand", "", "", errInfo);
		if (errInfo.value != 0)
			s.setUseCache(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.closetree_at_autohide", "", "", errInfo);
		if (errInfo.value != 0)
			s.setKeepOpen(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.preview_disturb_value", "", "", errInfo);
		if (errInfo.value != 0)
			s.setPrintQuality(val);
		val = config.getValue("viewer.useimageprogressbar", "", "", errInfo);
		if (errInfo.value != 0)
			s.setPageNumbersVisible(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.imageprogressbar_imagepath", "", "", errInfo);
		if (errInfo.value != 0)
			s.setProgressImage(val);
		val = config.getValue("viewer.scrolltotop_at_pagemoved", "", "", errInfo);
		if (errInfo.value != 0)
			s.setUseSafeMode(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.usesaveasimagemenu", "", "", errInfo);
		if (errInfo.value != 0)
			s.setShowPageBorder(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.showthumbnail", "", "", errInfo);
		if (errInfo.value != 0)
			s.setOverlay(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.ignore_disable_color_inputcomponent", "", "", errInfo);
		if (errInfo.value != 0)
			s.setFitWindow(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.zoombydoubletap_printsize", "", "", errInfo);
		if (errInfo.value != 0)
			s.setZoomLevel(val);
		val = config.getValue("viewer.restore_previouszoom_doubletap", "", "", errInfo);
		if (errInfo.value != 0)
			s.setKeepAspect(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.usetextselectmenu", "", "", errInfo);
		if (errInfo.value != 0)
			s.setFullScreen(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.autohidethumbnail", "", "", errInfo);
		if (errInfo.value != 0)
			s.setShowBorder(parseBooleanOrDefault(val, true));
		// external_functions, external_functions_path, the two shim keys and the two event-script
		// keys all use the lookup with the extra flag.
		val = config.getValue("viewer.external_functions", "", "", errInfo, true);
		if (errInfo.value != 0)
			s.setHeaderText(val);
		val = config.getValue("viewer.external_functions_path", "", "", errInfo, true);
		if (errInfo.value != 0)
			s.setFooterText(val);
		val = config.getValue("viewer.frameshowmode", "", "", errInfo);
		if (errInfo.value != 0)
			s.setWindowState(val);
		val = config.getValue("viewer.accessible_pagecontents", "", "", errInfo);
		if (errInfo.value != 0)
			s.setShowLabels(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.stylejson", "", "", errInfo);
		if (errInfo.value != 0) {
			// stylejson is guarded by bit 0x1000 under noOverwrite.
			if (noOverwrite) {
				if ((s.getFlags() & 0x1000) == 0)
					s.setHeaderTemplate(val);
			} else {
				s.setHeaderTemplate(val);
			}
		}
		val = config.getValue("viewer.ozresource_language", "", "", errInfo);
		if (errInfo.value != 0)
			s.setLogoPath(val);
		val = config.getValue("viewer.use_preview_thread", "", "", errInfo);
		if (errInfo.value != 0)
			s.setShowThumbnails(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.pageverticalalignment", "", "", errInfo);
		if (errInfo.value != 0)
			s.setAlignVertical(val);
		val = config.getValue("viewer.closeframe", "", "", errInfo);
		if (errInfo.value != 0)
			s.setThumbnailsOnLoad(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.usesavetableaspngmenu", "", "", errInfo);
		if (errInfo.value != 0)
			s.setPdfSupport(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.usesavetableashtmlmenu", "", "", errInfo);
		if (errInfo.value != 0)
			s.setCursorVisible(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.externaleventshim", "", "", errInfo);
		if (errInfo.value != 0)
			s.setFooterTemplate(val);
		val = config.getValue("viewer.postendbindshim", "", "", errInfo, true);
		if (errInfo.value != 0)
			s.setCssPath(val);
		val = config.getValue("viewer.postinitializeshim", "", "", errInfo, true);
		if (errInfo.value != 0)
			s.setPdfFormat(val);
		val = config.getValue("viewer.postinitialize_eventscript", "", "", errInfo, true);
		if (errInfo.value != 0)
			s.setPageSizeName(val);
		val = config.getValue("viewer.postendbind_eventscript", "", "", errInfo, true);
		if (errInfo.value != 0)
			s.setProfileName(val);
		val = config.getValue("viewer.pagenavigate_by_prev_next", "", "", errInfo);
		if (errInfo.value != 0)
			s.setFullWindow(parseBooleanOrDefault(val, false));
		// The four thumbnail section font values are stored as text.
		val = config.getValue("viewer.thumbnailsection_fontname", "", "", errInfo);
		if (errInfo.value != 0)
			s.setExtraArgs(val);
		val = config.getValue("viewer.thumbnailsection_fontsize", "", "", errInfo);
		if (errInfo.value != 0)
			s.setFontSize(val);
		val = config.getValue("viewer.thumbnailsection_fontstyle", "", "", errInfo);
		if (errInfo.value != 0)
			s.setPageSpacing(val);
		val = config.getValue("viewer.thumbnailsection_fontcolor", "", "", errInfo);
		if (errInfo.value != 0)
			s.setPrinterSlot(val);
		val = config.getValue("viewer.hidethumbnail", "", "", errInfo);
		if (errInfo.value != 0)
			s.setAutoHeight(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.keepreportmargin", "", "", errInfo);
		if (errInfo.value != 0)
			s.setAutoWidth(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.attachment_max_size_kb", "", "", errInfo);
		if (errInfo.value != 0)
			s.setCacheSize(val);
		// The create-report document index is parsed as a number.
		val = config.getValue("viewer.createreport_doc_index", "", "", errInfo);
		if (errInfo.value != 0)
			s.setPrinterIndex(parseValidNumber(val));
		val = config.getValue("viewer.usesaveasaudiomenu", "", "", errInfo);
		if (errInfo.value != 0)
			s.setUseTransform(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.userdefined_format_json", "", "", errInfo);
		if (errInfo.value != 0)
			s.setTransform(val);
		val = config.getValue("viewer.thumbnail_pagenumber_text", "", "", errInfo);
		if (errInfo.value != 0)
			s.setBaseUrl(val);
		val = config.getValue("viewer.thumbnail_pagenumber_align", "", "", errInfo);
		if (errInfo.value != 0)
			s.setImageAlign(val);
		val = config.getValue("viewer.participant", "", "", errInfo);
		if (errInfo.value != 0) {
			// participant is guarded by bit 0x800 under noOverwrite and stored through
			// setEncoding.
			if (noOverwrite) {
				if ((s.getFlags() & 0x800) == 0)
					s.setEncoding(val);
			} else {
				s.setEncoding(val);
			}
		}
		val = config.getValue("viewer.showframemargin", "", "", errInfo);
		if (errInfo.value != 0)
			s.setSidebarOpen(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.use_rotate_image_by_orientation", "", "", errInfo);
		if (errInfo.value != 0)
			s.setOutputMode(val);
		// use_resize_image_by_pixels is parsed as a number for setBufferSize.
		val = config.getValue("viewer.use_resize_image_by_pixels", "", "", errInfo);
		if (errInfo.value != 0)
			s.setBufferSize(parseValidNumber(val));
		// minautofontsize stays text for setTimeoutMs.
		val = config.getValue("viewer.minautofontsize", "", "", errInfo);
		if (errInfo.value != 0)
			s.setTimeoutMs(val);
		val = config.getValue("viewer.designeruseaccessid", "", "", errInfo);
		if (errInfo.value != 0)
			s.setSkipCache(parseBooleanOrDefault(val, false));
	}
    
    /**
     * Reads toolbar.* keys into ToolbarSettings. Nearly every entry is passed on as raw text;
     * useseparator and totalpage are the only ones turned into booleans, and pagedisplaysize is
     * read both as a boolean and as a number.
     */
    public void loadToolbar(ToolbarSettings toolbar)
    {
        IntRef u1=new IntRef(0);
        // The overall toolbar switch is looked up as viewer.usetoolbar or toolbar.all.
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
        // Width and height use holders of their own so that both statuses are still known when the
        // combined setter is called.
        IntRef u2=new IntRef(0);
        IntRef u3=new IntRef(0);
        String swidth=config.getValue("toolbar.iconwidth", "", "", u2);
        String sheight=config.getValue("toolbar.iconheight", "", "", u3);
        // setIconSize runs when either size is present and receives both strings; with only
        // iconwidth=24 it gets 24 and whatever getValue returned for the missing height.
        if (u2.value!=0 || u3.value!=0) toolbar.setIconSize(swidth, sheight);
        s1=config.getValue("toolbar.bgcolor", "", "", u1);
        if (u1.value!=0) toolbar.setBgColor(s1);  
        s1=config.getValue("toolbar.iconalignment", "", "", u1);
        if (u1.value!=0) toolbar.setIconAlignment(s1);  
        s1=config.getValue("toolbar.useseparator", "", "", u1);
        // useseparator passes true as default.
        if (u1.value!=0) toolbar.setUseSeparator(NumberUtil.parseBooleanOrDefault(s1, true));        
        s1=config.getValue("toolbar.file", "", "", u1);
        if (u1.value!=0) toolbar.setFile(s1);
        s1=config.getValue("toolbar.open", "", "", u1);
        if (u1.value!=0) toolbar.setOpen(s1);
        s1=config.getValue("toolbar.print", "", "", u1);
        if (u1.value!=0) toolbar.setPrint(s1);
        // The save entry is looked up as toolbar.save or toolbar.savedata.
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
        // savedm has toolbar.hcdata as second spelling.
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
        // totalpage becomes a boolean with true as default.
        if (u1.value!=0) toolbar.setTotalPage(NumberUtil.parseBooleanOrDefault(s1, true));
        s1=config.getValue("toolbar.next", "", "", u1);
        if (u1.value!=0) toolbar.setNext(s1);
        s1=config.getValue("toolbar.last", "", "", u1);
        if (u1.value!=0) toolbar.setLast(s1);
        s1=config.getValue("toolbar.pagedisplaysize", "", "", u1);
        if (u1.value!=0) {
        	// The same text feeds both setters: parseBooleanOrDefault with true as default for the
        	// show flag, and OZ.parseIntLenient for the size.
        	toolbar.setShowPageDisplaySize(NumberUtil.parseBooleanOrDefault(s1, true));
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
        // exit is the last toolbar key; each entry from file through exit is independent of the
        // others.
        s1=config.getValue("toolbar.exit", "", "", u1);
        if (u1.value!=0) toolbar.setExit(s1); 
    }
    
    /**
     * Reads etcmenu.* switches into DisplayOptions, each as a boolean. open, close, closeall,
     * handtool, edittool, pagenavigator, pagesetup, showtree, refresh, about, showthumbnail,
     * ozdhistory and showconsole pass true as default; every other item passes false.
     */
    public void loadEtcMenu(DisplayOptions etcmenu)
    {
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
        // textselecttool defaults to false, unlike the hand and edit tools above it.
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
        if (u1.value!=0) etcmenu.setShowThumbnail(NumberUtil.parseBooleanOrDefault(s1, true));   
        // The two copy-input-data items, for JSON and XML, default to false.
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
     * Reads text.* keys into the TextExportSettings for plain text; loadCsvSettings uses the same
     * setters on a second object for csv.* keys.
     */
    public void loadTextOptions(TextExportSettings options)
    {
        IntRef u1=new IntRef(0);
        // separator, page title, page style and page line are stored as text.
        String s1=config.getValue("text.separator", "", "", u1);
        if (u1.value!=0) options.setSeparatorKey(s1);
        s1=config.getValue("text.pagetitle", "", "", u1);
        if (u1.value!=0) options.setPageWord(s1);
        s1=config.getValue("text.pagestyle", "", "", u1);
        if (u1.value!=0) options.setPageNumberStyle(s1);
        s1=config.getValue("text.pageline", "", "", u1);
        if (u1.value!=0) options.setStartPageText(s1);
        s1=config.getValue("text.removerange", "", "", u1);
        // removerange is applied through applyPageRangeCsv.
        if (u1.value!=0) options.applyPageRangeCsv(s1);
        s1=config.getValue("text.exceptfirstpage", "", "", u1);
        if (u1.value!=0) options.setRangeStartText(s1);
        // The number-format flag receives the raw string here. The same setter is also reached
        // from the addseparator key further down.
        s1=config.getValue("text.savetointeger", "", "", u1);
        if (u1.value!=0) options.setRangeEndText(s1);
        s1=config.getValue("text.path", "", "", u1);
        if (u1.value!=0) options.setFolder(s1);  
        s1=config.getValue("text.filename", "", "", u1);
        if (u1.value!=0) options.setPageName(s1);  
        // This key feeds setRangeEndText. When both keys are present, the later call writes last
        // and decides the value.
        s1=config.getValue("text.addseparator", "", "", u1);
        if(u1.value!=0) options.setRangeEndText(s1);
        s1=config.getValue("text.removeseparator", "", "", u1);
        // removeseparator and saveastable become switches with false as default.
        if(u1.value!=0) options.setPageNumbersOnly(NumberUtil.parseBooleanOrDefault(s1, false));
        s1=config.getValue("text.saveastable", "", "", u1);
        if(u1.value!=0) options.setPrintHeaders(NumberUtil.parseBooleanOrDefault(s1, false));
        // The character set name is stored as text.
        s1=config.getValue("text.charset", "", "", u1);
        if(u1.value!=0) options.setEncodingName(s1);
        s1=config.getValue("text.splitmergedcell_at_saveastable", "", "", u1);
        if(u1.value!=0) options.setSplitMergedCellAtSaveAsTable(NumberUtil.parseBooleanOrDefault(s1, false));
        s1=config.getValue("text.keepform", "", "", u1);
        if(u1.value!=0) options.setPrintEven(NumberUtil.parseBooleanOrDefault(s1, false));
        s1=config.getValue("text.savememo", "", "", u1);
        if(u1.value!=0) options.setSaveMemo(s1);
        s1=config.getValue("text.savemultipage", "", "", u1);
        // savemultipage is stored through setEnabled4 with false as default.
        if(u1.value!=0) options.setEnabled4(NumberUtil.parseBooleanOrDefault(s1, false));
    }
	
	
	/**
	 * Applies the same mapping as loadTextOptions under the csv. prefix, plus csv.maxrowinafile,
	 * stored as text through setFontSize. It has no keepform or savemultipage key.
	 */
	public void loadCsvSettings(TextExportSettings target) {
		String def = "";

		IntRef hasValue = new IntRef(0);
		String value = config.getValue("csv.separator", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSeparatorKey(value);
		}

		value = config.getValue("csv.pagetitle", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPageWord(value);
		}

		value = config.getValue("csv.pagestyle", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPageNumberStyle(value);
		}

		value = config.getValue("csv.pageline", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setStartPageText(value);
		}

		// removerange goes through applyPageRangeCsv, as in the text group.
		value = config.getValue("csv.removerange", "", def, hasValue);
		if (hasValue.value != 0) {
			target.applyPageRangeCsv(value);
		}

		value = config.getValue("csv.exceptfirstpage", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRangeStartText(value);
		}

		value = config.getValue("csv.savetointeger", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRangeEndText(value);
		}

		value = config.getValue("csv.path", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFolder(value);
		}

		value = config.getValue("csv.filename", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPageName(value);
		}

		// As in the text group, savetointeger and addseparator both write setRangeEndText; when
		// both are present addseparator, read later, decides the value.
		value = config.getValue("csv.addseparator", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRangeEndText(value);
		}

		value = config.getValue("csv.removeseparator", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPageNumbersOnly(NumberUtil.parseBooleanOrDefault(value, false));
		}

		value = config.getValue("csv.saveastable", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPrintHeaders(NumberUtil.parseBooleanOrDefault(value, false));
		}

		value = config.getValue("csv.charset", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setEncodingName(value);
		}
		
		// The per-file row limit stays text.
		value = config.getValue("csv.maxrowinafile", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFontSize(value);
		}
		
		value = config.getValue("csv.splitmergedcell_at_saveastable", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSplitMergedCellAtSaveAsTable(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("csv.savememo", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveMemo(value);
		}
	}

	/**
	 * Reads hdm.* keys into HdmSettings: separator, an indent switch with true as default, folder,
	 * file name, extension, charset, the per-file row limit as text through setFirstRow, and the
	 * description-as-title switch with false as default.
	 */
	public void loadHdmSettings(HdmSettings target) {
		String def = "";

		IntRef hasValue = new IntRef(0);
		String value = config.getValue("hdm.separator", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setDelimiter(value);
		}

		value = config.getValue("hdm.indent", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setTrimValues(NumberUtil.parseBooleanOrDefault(value, true));
		}

		value = config.getValue("hdm.path", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFolder(value);
		}

		value = config.getValue("hdm.filename", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFileName(value);
		}

		value = config.getValue("hdm.extension", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setExtension(value);
		}

		value = config.getValue("hdm.charset", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setEncoding(value);
		}
		
		value = config.getValue("hdm.maxrowinafile", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFirstRow(value);
		}
		
		value = config.getValue("hdm.save_description_as_title", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIgnoreEmpty(NumberUtil.parseBooleanOrDefault(value, false));
		}
	}

	/**
	 * Reads html.* keys into HtmlExportSettings. Offsets and the horizontal and vertical values
	 * are stored as margin text, DPI and font size are parsed as numbers, and savelinkurl and
	 * savelinktoc default to true.
	 */
	public void loadHtmlSettings(HtmlExportSettings target) {

		String def = "";

		IntRef hasValue = new IntRef(0);
		// offsetx and offsety go to setBottomMargin and setRightMargin.
		String value = config.getValue("html.offsetx", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setBottomMargin(value);
		}

		value = config.getValue("html.offsety", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRightMargin(value);
		}
		
		// html.imagepath is also read by the reduced html5svgviewer branch into the same
		// setHeader.
		String imagePath = config.getValue("html.imagepath", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setHeader(imagePath);
		}

		value = config.getValue("html.savebypage", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setEmbedImages(NumberUtil.parseBooleanOrDefault(value, false));
		}

		// horizontal and vertical go to setTopMargin and setLeftMargin.
		value = config.getValue("html.horizontal", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setTopMargin(value);
		}

		value = config.getValue("html.vertical", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setLeftMargin(value);
		}

		value = config.getValue("html.path", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFolder(value);
		}

		value = config.getValue("html.filename", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPageName(value);
		}

		value = config.getValue("html.charset", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setEncoding(value);
		}
		
		value = config.getValue("html.savelinkurl", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setEnabled(NumberUtil.parseBooleanOrDefault(value, true));
		}
		
		value = config.getValue("html.convertedimagedpi", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setDpi(NumberUtil.parseValidNumber(value));
		}
		
		value = config.getValue("html.savelinktoc", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setVisible(NumberUtil.parseBooleanOrDefault(value, true));
		}
		
		// The page title, version, image source path and page break tag are stored as text.
		value = config.getValue("html.pagetitle", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setGenerator(value);
		}
		
		value = config.getValue("html.version", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setHtmlVersion(value);
		}
		
		value = config.getValue("html.imagesrcpath", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setHeaderHtml(value);
		}
		
		value = config.getValue("html.pagebreaktag", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFooterHtml(value);
		}
		
		value = config.getValue("html.largebundle", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setLargeBundle(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		// html.fontsize is parsed with parseValidNumber and stored through setMode.
		value = config.getValue("html.fontsize", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setMode(NumberUtil.parseValidNumber(value));
		}
		
		// The html password is stored as text through setScript.
		value = config.getValue("html.password", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setScript(value);
		}
		
		value = config.getValue("html.templatepath", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setStyleSheet(value);
		}
		
		value = config.getValue("html.savealt", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setHideTitles(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("html.savememo", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveMemo(value);
		}
		
		// image_embedding defaults to false and is stored through setSingleFile.
		value = config.getValue("html.image_embedding", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSingleFile(NumberUtil.parseBooleanOrDefault(value, false));
		}
	}

	/**
	 * Reads tiff.* keys into ImageSettings. Width, height, dpi, jpg quality and the two
	 * resolutions are parsed with parseValidNumber; encode, zoom, size mode, comment, dither
	 * method and memo stay text.
	 */
	public void loadTiffSettings(ImageSettings target) {

		String def = "";

		IntRef hasValue = new IntRef(0);
		String value = config.getValue("tiff.encode", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFormat(value);
		}

		value = config.getValue("tiff.path", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFolder(value);
		}

		value = config.getValue("tiff.filename", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFileName(value);
		}

		// savemultipage, singlestrip and black_at_thinframe default to false.
		value = config.getValue("tiff.savemultipage", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveMultiPage(NumberUtil.parseBooleanOrDefault(value, false));
		}

		value = config.getValue("tiff.zoom", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setResolution(value);
		}

		value = config.getValue("tiff.sizemode", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setScaleMode(value);
		}

		// Width and height go to setMaxWidth and setMaxHeight unchecked.
		value = config.getValue("tiff.width", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setMaxWidth(NumberUtil.parseValidNumber(value));
		}

		value = config.getValue("tiff.height", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setMaxHeight(NumberUtil.parseValidNumber(value));
		}

		value = config.getValue("tiff.dpi", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setDpiValue(NumberUtil.parseValidNumber(value));
		}

		value = config.getValue("tiff.singlestrip", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSingleStrip(NumberUtil.parseBooleanOrDefault(value, false));
		}

		value = config.getValue("tiff.savecomment", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveComment(value);
		}

		value = config.getValue("tiff.dithermethod", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setDitherMethod(value);
		}

		value = config.getValue("tiff.black_at_thinframe", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setBlackAtThinFrame(NumberUtil.parseBooleanOrDefault(value, false));
		}

		value = config.getValue("tiff.jpg_quality", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setQuality(NumberUtil.parseValidNumber(value));
		}

		// xresolution and yresolution are stored through setPageIndex and setPageCount.
		value = config.getValue("tiff.xresolution", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPageIndex(NumberUtil.parseValidNumber(value));
		}

		value = config.getValue("tiff.yresolution", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPageCount(NumberUtil.parseValidNumber(value));
		}
		
		value = config.getValue("tiff.savememo", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveMemo(value);
		}
	}

	/**
	 * Builds one SpoolSettings item per name listed in odi.odinames or odi.odikeys and adds it to
	 * target. For each name the per-item keys such as odi.<name>.fetchtype are read first; a
	 * missing one copies the matching value from this.target's report settings for base_, which
	 * readSettings fills before calling here. When this.target is null those fallbacks are skipped
	 * and the item keeps what its constructor set.
	 */
	public void loadOdiSettings(ItemCollection target, String base_) {
		String key = "";
		String def = "";

		IntRef hasValue = new IntRef(0);
		String value = config.getValue("odi.odinames", "odi.odikeys", def, hasValue);
		if (hasValue.value != 0) {
			// setNames receives the raw list text; the loop then walks whatever list getNames()
			// returns, so how the text is split belongs to ItemCollection.
			target.setNames(value);
			ObjectList names = target.getNames();

			for (int i = 0; i < names.size(); i++) {
				// A new item per name, so two equal names give two separate items.
				SpoolSettings item = new SpoolSettings();
				String name = (String) names.get(i);
				item.setLabel(name);

				// values missing from the parameters fall back to the settings named by base_
				key = "odi." + name + ".clientdmtype";
				// Keys are built by plain concatenation: for a name sales this looks up
				// odi.sales.clientdmtype, and the following blocks odi.sales.fetchtype and so on.
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setStorageFromName(value);
				}
				else {
					if (this.target != null) {
						item.setStorageFromName(this.target.getReportSettings(base_).getClientDmType());
					}
				}

				key = "odi." + name + ".fetchtype";
				// If odi.sales.fetchtype is absent, setModeFromName gets getFetchType() of the
				// base report settings instead.
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setModeFromName(value);
				}
				else {
					if (this.target != null) {
						item.setModeFromName(this.target.getReportSettings(base_).getFetchType());
					}
				}

				key = "odi." + name + ".serverdmtype";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setCacheTypeFromName(value);
				}
				else {
					if (this.target != null) {
						item.setCacheTypeFromName(this.target.getReportSettings(base_).getServerDmType());
					}
				}

				key = "odi." + name + ".usescheduleddata";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setPath(value);
				}
				else {
					if (this.target != null) {
						item.setPath(this.target.getReportSettings(base_).getUseScheduledData());
					}
				}

				// The compressed data module and bare server switches fall back to the base
				// settings' boolean getters.
				key = "odi." + name + ".compresseddatamodule";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setEnabled(NumberUtil.parseBooleanOrDefault(value, false));
				}
				else {
					if (this.target != null) {
						item.setEnabled(this.target.getReportSettings(base_).isCompressedDataModule());
					}
				}
				
				key = "odi." + name + ".usebareserver";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setLocked(NumberUtil.parseBooleanOrDefault(value, false));
				}
				else {
					if (this.target != null) {
						item.setLocked(this.target.getReportSettings(base_).isUseBareServer());
					}
				}

				// args
				int pcount = 0;

				key = "odi." + name + ".pcount";
				String pcountStr = config.getValue(key, "", def, hasValue);
				// The count is parsed with OZ.parseIntLenient. A present count of 0 or less sets
				// no arguments and also skips the fallback below, which only runs when the key is
				// absent.
				if (hasValue.value != 0) {
					int pnum = OZ.parseIntLenient(pcountStr);
					if (pnum > 0) {
						// The list-or-map choice comes from the shared connection.args_noname key,
						// not from a per-name key, so it applies to every item alike.
						String nameStr = config.getValue("connection.args_noname", "", def, hasValue);
						boolean noname = false;
						if (hasValue.value != 0) {
							noname = NumberUtil.parseBooleanOrDefault(nameStr, false);
						}

						if (noname) {
							ObjectList args = readArgList("odi." + name + ".args", "", pnum,
									false);
							item.setTypeHint(args);
						}
						else {
							ParamList args = readArgMap("odi." + name + ".args", "", pnum, false);
							item.setDataMap(args);
						}
					}
				}
				else {
					// With no per-name count, the base report's parameter map is reused; a null
					// map leaves the item's data map unset.
					if (this.target != null) {
						ParamList baseArgs = this.target.getReportSettings(base_).getParameters();
						if (baseArgs != null) {
							// The base map is wrapped in a new ParamList, so the item does not
							// receive the base settings' own instance.
							item.setDataMap(new ParamList(baseArgs));
						}
					}
				}
				// addItem runs before the remaining fields are set; the setters after it act on
				// the same item object, so moving this call changes which fields are set before
				// the item is handed over.
				target.addItem(item);

				// disconnectcache has no fallback: when absent, the item's active state stays as
				// the constructor set it.
				key = "odi." + name + ".disconnectcache";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setActive(NumberUtil.parseBooleanOrDefault(value, false));
				}
				
				key = "odi." + name + ".frameworkurl";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setTitle(value);
				}
				else {
					if (this.target != null) {
						item.setTitle(this.target.getReportSettings(base_).getFrameworkUrl());
					}
				}
				
				key = "odi." + name + ".ozserver.servlet";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setSubject(value);
				}
				else {
					if (this.target != null) {
						item.setSubject(this.target.getReportSettings(base_).getServlet());
					}
				}
				
				key = "odi." + name + ".ozserver.server";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setAuthor(value);
				}
				else {
					if (this.target != null) {
						item.setAuthor(this.target.getReportSettings(base_).getServer());
					}
				}
				
				key = "odi." + name + ".ozserver.port";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					// The per-item port is parsed with OZ.parseIntLenient, while the report
					// settings' port was converted with OZ.toInt.
					item.setPageLimit(OZ.parseIntLenient(value));
				}
				else {
					if (this.target != null) {
						item.setPageLimit(this.target.getReportSettings(base_).getPort());
					}
				}
				
				// User and password fall back to the base settings' getUser and getPassword.
				key = "odi." + name + ".ozserver.user";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setFooter(value);
				}
				else {
					if (this.target != null) {
						item.setFooter(this.target.getReportSettings(base_).getUser());
					}
				}
				
				key = "odi." + name + ".ozserver.pass";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setHeader(value);
				}
				else {
					if (this.target != null) {
						item.setHeader(this.target.getReportSettings(base_).getPassword());
					}
				}				
			}
		}
	}

	/**
	 * Reads count_ numbered values base1_1 to base1_N, with base2_ plus the same number as second
	 * spelling, into a String ObjectList in order. Unlike readArgMap it adds every slot whether or
	 * not the key was found, after OZ.trimStart, so count_ 3 gives exactly 3 entries.
	 */
	private ObjectList readArgList(String base1_, String base2_, int count_, boolean isPostQuery) {
		ObjectList target = new ObjectList(String.class);
		String def = "";

		// args
		IntRef hasValue = new IntRef(0);
		for (int j = 0; j < count_; j++) {
			int num = j + 1;
			String value = config.getValue(base1_ + num, base2_ + num, def, hasValue);
			// Only leading characters are trimmed; trailing text is kept as received.
			String arg = OZ.trimStart(value);

			target.add(arg);
		}
		return target;
	}

	/**
	 * Reads count_ numbered key=value entries into a ParamList. Absent or empty entries are
	 * skipped, the text is split at the first =, and the value part is passed through a PageLoader
	 * before storing. A key already in the map keeps its first value. Example: a=1, a=2, b=x=y
	 * give a from the first entry and b with x=y as input to the loader.
	 */
	public ParamList readArgMap(String base1_, String base2_, int count_, boolean isPostQuery) {
		ParamList target = new ParamList();
		// kept across iterations: an entry without "=" reuses the previous key and value
		String argValue = "";
		String argKey = "";
		String def = "";

		// args
		IntRef hasValue = new IntRef(0);
		for (int j = 0; j < count_; j++) {
			int num = j + 1;
			String value = config.getValue(base1_ + num, base2_ + num, def, hasValue);
			// An entry counts only when the key is present and its text is non-empty; anything
			// else is skipped without touching the carried key and value.
			if (!(hasValue.value != 0 && value.length() != 0)) {
				continue;
			}

			String arg = OZ.trimStart(value);

			// indexOf finds the first =, so later = signs stay in the value; =v gives an empty
			// key.
			int sep = arg.indexOf("=");
			if (sep >= 0) {
				argKey = OZ.safeSubstring(arg, 0, sep);
				argValue = OZ.substringFrom(arg, sep + 1);

				// the value is passed through the loader before it is stored
				PageLoader loader = new PageLoader();
				// A new PageLoader is made for each entry. If loading throws IOException, the
				// stack trace is printed and argValue keeps the unresolved text from the
				// substring.
				try {
					argValue = loader.getLoader().loadViewer(argValue).resolve(argValue);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The StringRef only receives the looked-up value and is discarded. An entry without =
			// reuses the previous key, which is then found and not added again; if the very first
			// entry has no =, the empty key with an empty value is added.
			if (!target.lookup(argKey, new StringRef(""))) {
				target.addEntry(argKey, argValue);
			}
		}
		return target;
	}
	
	/**
	 * Reads ozd.* keys into OzdSettings: password and edit-protection values as text, switches
	 * with the default in each call (includeedits, memoallowed and revision_increment_milestone
	 * default to true), and the milestone and revision numbers parsed with parseValidNumber.
	 */
	public void loadOzdSettings(OzdSettings target) {
		String def = "";

		IntRef hasValue = new IntRef(0);
		
		String value = config.getValue("ozd.password", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPassword(value);
		}
		
		value = config.getValue("ozd.includeedits", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIncludeEdits(NumberUtil.parseBooleanOrDefault(value, true));
		}
		
		value = config.getValue("ozd.includeinputmeta", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIncludeInputMeta(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.memoallowed", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setMemoAllowed(NumberUtil.parseBooleanOrDefault(value, true));
		}
		
		value = config.getValue("ozd.saveall", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveAll(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.includeimage", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIncludeImage(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.path", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFolder(value);
		}

		value = config.getValue("ozd.filename", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPageName(value);
		}
		
		value = config.getValue("ozd.allowreplaceformparam", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setAllowReplaceFormParam(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.eformdata", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setEFormData(value);
		}
		
		value = config.getValue("ozd.eformdatafile", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setEFormDataFile(value);
		}
		
		value = config.getValue("ozd.ignoreencrypt", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIgnoreEncrypt(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.includeedithistory", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIncludeEditHistory(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		// The revision form parameter and the three protect-edits values stay text.
		value = config.getValue("ozd.revision_formparam", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRevisionFormParam(value);
		}
		
		value = config.getValue("ozd.revision_increment_milestone", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRevisionIncrementMilestone(NumberUtil.parseBooleanOrDefault(value, true));
		}
		
		// The revision milestone is parsed as a number and stored unchecked.
		value = config.getValue("ozd.revision_milestone", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRevisionMilestone(NumberUtil.parseValidNumber(value));
		}
		
		value = config.getValue("ozd.protectedits", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setProtectEdits(value);
		}
		
		value = config.getValue("ozd.ignore_protectedits", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIgnoreProtectEdits(value);
		}
		
		value = config.getValue("ozd.revision_protectedits", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRevisionProtectEdits(value);
		}
		
		// open_milestone wins: open_revision is only looked up when no milestone key is present,
		// so a source holding both sets only the milestone.
		value = config.getValue("ozd.open_milestone", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setOpenMilestone(NumberUtil.parseValidNumber(value));
		}
		else {
			value = config.getValue("ozd.open_revision", "", def, hasValue);
			if (hasValue.value != 0) {
				target.setOpenRevision(NumberUtil.parseValidNumber(value));
			}
		}
		
		value = config.getValue("ozd.includeinputtime", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIncludeInputTime(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		// custom_config is passed as text; the data service switches that follow default to false.
		value = config.getValue("ozd.custom_config", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setCustomConfig(value);
		}
		
		value = config.getValue("ozd.optimizeinputvalue", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setOptimizeInputValue(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.open_excludeedits", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setOpenExcludeEdits(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.save_dataservice_source", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveDataServiceSource(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.refresh_dataservice_on_rebind", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRefreshDataServiceOnRebind(NumberUtil.parseBooleanOrDefault(value, false));
		}	
	}

    // --- 메모 ---
    public void loadMemoSettings(TextStyle textStyle) {
        // Each memo.* key goes to one TextStyle setter chosen per key, for example memo.fontcolor
        // to setLineSpacing and memo.bordercolor to setCharacterSpacing, so check the call rather
        // than the setter name before changing one. All values stay text except the wordwrap,
        // clip, movable, editable, changeable, usegradient, transparent and printable switches,
        // which default to false.
        IntRef status = new IntRef(0);

        // 폰트명
        String fontName = config.getValue("memo.fontname", "", "", status);
        if (status.value != 0) {
            textStyle.setText(fontName);
        }

        // 폰트 크기 
        String fontSize = config.getValue("memo.fontsize", "", "", status);
        if (status.value != 0) {
            textStyle.setFontSize(fontSize);
        }

        // 폰트 스타일
        String fontStyle = config.getValue("memo.fontstyle", "", "", status);
        if (status.value != 0) {
            textStyle.setFontStyle(fontStyle);
        }

        // 폰트 스타일 확장
        String fontStyleEx = config.getValue("memo.fontstyleex", "", "", status);
        if (status.value != 0) {
            textStyle.setTextDecoration(fontStyleEx);
        }

        // 글자색
        String fontColor = config.getValue("memo.fontcolor", "", "", status);
        if (status.value != 0) {
            textStyle.setLineSpacing(fontColor);
        }

        // 테두리 색
        String borderColor = config.getValue("memo.bordercolor", "", "", status);
        if (status.value != 0) {
            textStyle.setCharacterSpacing(borderColor);
        }

        // 채우기 색상
        String fillColor = config.getValue("memo.fillcolor", "", "", status);
        if (status.value != 0) {
            textStyle.setOutlineWidth(fillColor);
        }

        // 좌측 선
        String leftLine = config.getValue("memo.leftline", "", "", status);
        if (status.value != 0) {
            textStyle.setFontLatin(leftLine);
        }

        // 우측 선
        String rightLine = config.getValue("memo.rightline", "", "", status);
        if (status.value != 0) {
            textStyle.setFontEastAsian(rightLine);
        }

        // 상단 선
        String topLine = config.getValue("memo.topline", "", "", status);
        if (status.value != 0) {
            textStyle.setFontSymbol(topLine);
        }

        // 하단 선
        String bottomLine = config.getValue("memo.bottomline", "", "", status);
        if (status.value != 0) {
            textStyle.setFontFallback(bottomLine);
        }

        // 좌측 선 점선
        String leftLineDash = config.getValue("memo.leftlinedash", "", "", status);
        if (status.value != 0) {
            textStyle.setFillBrush(leftLineDash);
        }

        // 우측 선 점선
        String rightLineDash = config.getValue("memo.rightlinedash", "", "", status);
        if (status.value != 0) {
            textStyle.setOutlineBrush(rightLineDash);
        }

        // 상단 선 점선
        String topLineDash = config.getValue("memo.toplinedash", "", "", status);
        if (status.value != 0) {
            textStyle.setShadowBrush(topLineDash);
        }

        // 하단 선 점선
        String bottomLineDash = config.getValue("memo.bottomlinedash", "", "", status);
        if (status.value != 0) {
            textStyle.setHighlightBrush(bottomLineDash);
        }

        // 좌측 선 옵셋
        String leftLineDashOffset = config.getValue("memo.leftlinedashoffset", "", "", status);
        // The four dash offsets are stored through setRotation and setPositionX, Y and Z.
        if (status.value != 0) {
            textStyle.setRotation(leftLineDashOffset);
        }

        // 우측 선 옵셋
        String rightLineDashOffset = config.getValue("memo.rightlinedashoffset", "", "", status);
        if (status.value != 0) {
            textStyle.setPositionX(rightLineDashOffset);
        }

        // 상단 선 옵셋
        String topLineDashOffset = config.getValue("memo.toplinedashoffset", "", "", status);
        if (status.value != 0) {
            textStyle.setPositionY(topLineDashOffset);
        }

        // 하단 선 옵셋
        String bottomLineDashOffset = config.getValue("memo.bottomlinedashoffset", "", "", status);
        if (status.value != 0) {
            textStyle.setPositionZ(bottomLineDashOffset);
        }

        // 좌측 테두리 색상
        String leftBorderColor = config.getValue("memo.leftbordercolor", "", "", status);
        if (status.value != 0) {
            textStyle.setIndentLeft(leftBorderColor);
        }

        // 상단 테두리 색상
        String topBorderColor = config.getValue("memo.topbordercolor", "", "", status);
        if (status.value != 0) {
            textStyle.setIndentTop(topBorderColor);
        }

        // 우측 테두리 색상
        String rightBorderColor = config.getValue("memo.rightbordercolor", "", "", status);
        if (status.value != 0) {
            textStyle.setIndentRight(rightBorderColor);
        }

        // 하단 테두리 색상
        String bottomBorderColor = config.getValue("memo.bottombordercolor", "", "", status);
        if (status.value != 0) {
            textStyle.setIndentBottom(bottomBorderColor);
        }

        // 캡션
        String caption = config.getValue("memo.caption", "", "", status);
        if (status.value != 0) {
            textStyle.setAlternateText(caption);
        }

        // 줄바꿈
        String wordWrap = config.getValue("memo.wordwrap", "", "", status);
        if (status.value != 0) {
            textStyle.setWordWrap(NumberUtil.parseBooleanOrDefault(wordWrap, false));
        }

        // 줄바꿈 방식
        String wordWrapType = config.getValue("memo.wordwraptype", "", "", status);
        if (status.value != 0) {
            textStyle.setWordBreak(wordWrapType);
        }

        // 클리핑 설정
        String clip = config.getValue("memo.clip", "", "", status);
        if (status.value != 0) {
            textStyle.setClip(NumberUtil.parseBooleanOrDefault(clip, false));
        }

        // 글자 간격
        String spacing = config.getValue("memo.spacing", "", "", status);
        if (status.value != 0) {
            textStyle.setWidthScale(spacing);
        }

        // 줄 간격
        String wrapSpace = config.getValue("memo.wrapspace", "", "", status);
        if (status.value != 0) {
            textStyle.setHeightScale(wrapSpace);
        }

        // 효과 타입
        String effect = config.getValue("memo.effect", "", "", status);
        if (status.value != 0) {
            textStyle.setEffectType(effect);
        }

        // 늘이기
        String stretch = config.getValue("memo.stretch", "", "", status);
        if (status.value != 0) {
            textStyle.setWritingDirection(stretch);
        }

        // 수평 정렬
        String hAlign = config.getValue("memo.halign", "", "", status);
        if (status.value != 0) {
            textStyle.setHorizontalAlign(hAlign);
        }

        // 수직 정렬
        String vAlign = config.getValue("memo.valign", "", "", status);
        if (status.value != 0) {
            textStyle.setVerticalAlign(vAlign);
        }

        // 들여쓰기
        String textIndent = config.getValue("memo.textindent", "", "", status);
        if (status.value != 0) {
            textStyle.setSpacingRatio(textIndent);
        }

        // 이동 가능 여부
        String movable = config.getValue("memo.movable", "", "", status);
        if (status.value != 0) {
            textStyle.setMovable(NumberUtil.parseBooleanOrDefault(movable, false));
        }

        // 편집 가능 여부
        String editable = config.getValue("memo.editable", "", "", status);
        if (status.value != 0) {
            textStyle.setEditable(NumberUtil.parseBooleanOrDefault(editable, false));
        }

        // 변경 가능 여부
        String changeable = config.getValue("memo.changeable", "", "", status);
        if (status.value != 0) {
            textStyle.setChangeable(NumberUtil.parseBooleanOrDefault(changeable, false));
        }

        // 그레디언트 사용
        String useGradient = config.getValue("memo.usegradient", "", "", status);
        if (status.value != 0) {
            textStyle.setUseGradient(NumberUtil.parseBooleanOrDefault(useGradient, false));
        }

        // 그레디언트 색상
        String gradientColor = config.getValue("memo.gradientcolor", "", "", status);
        if (status.value != 0) {
            textStyle.setBackgroundColor(gradientColor);
        }

        // 그레디언트 타입
        String gradientType = config.getValue("memo.gradienttype", "", "", status);
        if (status.value != 0) {
            textStyle.setTextLayout(gradientType);
        }

        // 투명 설정
        String transparent = config.getValue("memo.transparent", "", "", status);
        if (status.value != 0) {
            textStyle.setTransparent(NumberUtil.parseBooleanOrDefault(transparent, false));
        }

        // 배경 투명도
        String backgroundAlpha = config.getValue("memo.backgroundalpha", "", "", status);
        if (status.value != 0) {
            textStyle.setAlpha(backgroundAlpha);
        }

        // 안쪽 여백 (좌)
        String leftInternalMargin = config.getValue("memo.leftInternalmargin", "", "", status);
        // The internal margin keys are spelled with a capital I, as written here.
        if (status.value != 0) {
            textStyle.setStrokeWidth(leftInternalMargin);
        }

        // 안쪽 여백 (상)
        String topInternalMargin = config.getValue("memo.topInternalmargin", "", "", status);
        if (status.value != 0) {
            textStyle.setDashOffset(topInternalMargin);
        }

        // 안쪽 여백 (우)
        String rightInternalMargin = config.getValue("memo.rightInternalmargin", "", "", status);
        if (status.value != 0) {
            textStyle.setBlurRadius(rightInternalMargin);
        }

        // 안쪽 여백 (하)
        String bottomInternalMargin = config.getValue("memo.bottomInternalmargin", "", "", status);
        if (status.value != 0) {
            textStyle.setShadowDistance(bottomInternalMargin);
        }

        // 글꼴 늘이기
        String fontStretch = config.getValue("memo.fontstretch", "", "", status);
        if (status.value != 0) {
            textStyle.setFontStretch(fontStretch);
        }

        // 모서리 둥근 정도 (좌상단)
        String topLeftBorderRadius = config.getValue("memo.topleft_border_radius", "", "", status);
        if (status.value != 0) {
            textStyle.setTopLeftBorderRadius(topLeftBorderRadius);
        }

        // 모서리 둥근 정도 (우상단)
        String topRightBorderRadius = config.getValue("memo.topright_border_radius", "", "", status);
        if (status.value != 0) {
            textStyle.setTopRightBorderRadius(topRightBorderRadius);
        }

        // 모서리 둥근 정도 (우하단)
        String bottomRightBorderRadius = config.getValue("memo.bottomright_border_radius", "", "", status);
        if (status.value != 0) {
            textStyle.setBottomRightBorderRadius(bottomRightBorderRadius);
        }

        // 모서리 둥근 정도 (좌하단)
        String bottomLeftBorderRadius = config.getValue("memo.bottomleft_border_radius", "", "", status);
        if (status.value != 0) {
            textStyle.setBottomLeftBorderRadius(bottomLeftBorderRadius);
        }

        // 텍스트 회전도
        String textRotation = config.getValue("memo.text_rotation", "", "", status);
        if (status.value != 0) {
            textStyle.setShadowAngle(textRotation);
        }

        // 화면표시 방식 (멀티스크린)
        String multiscreenVisibleType = config.getValue("memo.multiscreen_visible_type", "", "", status);
        if (status.value != 0) {
            textStyle.setDisplayMode(multiscreenVisibleType);
        }

        // 인쇄 가능 여부 (반전하여 전달)
        String printable = config.getValue("memo.printable", "", "", status);
        if (status.value != 0) {
            textStyle.setNonPrintable(!NumberUtil.parseBooleanOrDefault(printable, false));
        }

        // 내보내기 옵션
        String exportOption = config.getValue("memo.exportoption", "", "", status);
        if (status.value != 0) {
            textStyle.setExportOption(exportOption);
        }

        // 그리기 타입
        String drawingType = config.getValue("memo.drawingtype", "", "", status);
        if (status.value != 0) {
            textStyle.setContentType(drawingType);
        }
    }

    // --- HML ---
    public void loadHmlSettings(HmlSettings shapeItem) {
        // Reads hml.* keys into HmlSettings. saveastable, savelinkurl, savelinktoc,
        // split_table_by_page and saveasxml default to true; paper size and orientation are stored
        // as text through setText and setDescription; DPI is parsed with parseValidNumber.
        IntRef status = new IntRef(0);

        // 라벨 크기 유지
        String keepLabelSize = config.getValue("hml.keeplabelsize", "", "", status);
        if (status.value != 0) {
            shapeItem.setFilled(NumberUtil.parseBooleanOrDefault(keepLabelSize, false));
        }

        // 저장 시 표 형식 사용
        String saveAsTable = config.getValue("hml.saveastable", "", "", status);
        if (status.value != 0) {
            shapeItem.setVisible7(NumberUtil.parseBooleanOrDefault(saveAsTable, true));
        }

        // 경로
        String path = config.getValue("hml.path", "", "", status);
        if (status.value != 0) {
            shapeItem.setFolder(path);
        }

        // 파일 이름
        String fileName = config.getValue("hml.filename", "", "", status);
        if (status.value != 0) {
            shapeItem.setPageName(fileName);
        }

        // 세로쓰기를 문단으로 변환
        String vertToParagraph = config.getValue("hml.verttoparagraph", "", "", status);
        if (status.value != 0) {
            shapeItem.setDashed(NumberUtil.parseBooleanOrDefault(vertToParagraph, false));
        }

        // 배경으로 저장
        String saveToBackground = config.getValue("hml.savetobackground", "", "", status);
        if (status.value != 0) {
            shapeItem.setFlipped(NumberUtil.parseBooleanOrDefault(saveToBackground, false));
        }

        // 머리말/꼬리말로 저장
        String saveToHeaderFooter = config.getValue("hml.savetoheaderfooter", "", "", status);
        if (status.value != 0) {
            shapeItem.setRotated(NumberUtil.parseBooleanOrDefault(saveToHeaderFooter, false));
        }

        // 링크 URL 저장
        String saveLinkUrl = config.getValue("hml.savelinkurl", "", "", status);
        if (status.value != 0) {
            shapeItem.setSaveLinkUrl(NumberUtil.parseBooleanOrDefault(saveLinkUrl, true));
        }

        // 목차 링크 저장
        String saveLinkToc = config.getValue("hml.savelinktoc", "", "", status);
        if (status.value != 0) {
            shapeItem.setSaveLinkToc(NumberUtil.parseBooleanOrDefault(saveLinkToc, true));
        }

        // 변환 이미지 DPI
        String convertedImageDpi = config.getValue("hml.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            shapeItem.setDpi(NumberUtil.parseValidNumber(convertedImageDpi));
        }

        // 글자처럼 취급
        String treatAsChar = config.getValue("hml.treataschar", "", "", status);
        if (status.value != 0) {
            shapeItem.setLocked(NumberUtil.parseBooleanOrDefault(treatAsChar, false));
        }

        // 페이지별 표 분할
        String splitTableByPage = config.getValue("hml.split_table_by_page", "", "", status);
        if (status.value != 0) {
            shapeItem.setMovable(NumberUtil.parseBooleanOrDefault(splitTableByPage, true));
        }

        // 덤프 이미지 사용
        String useDumpImage = config.getValue("hml.usedumpimage", "", "", status);
        if (status.value != 0) {
            shapeItem.setHidden(NumberUtil.parseBooleanOrDefault(useDumpImage, false));
        }

        // 용지 크기
        String paperSize = config.getValue("hml.papersize", "", "", status);
        if (status.value != 0) {
            shapeItem.setText(paperSize);
        }

        // 용지 방향
        String orientation = config.getValue("hml.orientation", "", "", status);
        if (status.value != 0) {
            shapeItem.setDescription(orientation);
        }

        // XML로 저장
        String saveAsXml = config.getValue("hml.saveasxml", "", "", status);
        if (status.value != 0) {
            shapeItem.setPrintable(NumberUtil.parseBooleanOrDefault(saveAsXml, true));
        }

        // 메모 저장
        String saveMemo = config.getValue("hml.savememo", "", "", status);
        if (status.value != 0) {
            shapeItem.setSaveMemo(saveMemo);
        }
    }

    // --- HAN97 ---
    public void loadHan97Settings(Han97Settings basicItem) {
        // Seven han97.* keys: the table, link URL and link TOC switches default to true, DPI is
        // parsed, and folder, file name and memo stay text.
        IntRef status = new IntRef(0);

        // 표 형식 저장
        String saveAsTable = config.getValue("han97.saveastable", "", "", status);
        if (status.value != 0) {
            basicItem.setSaveAsTable(NumberUtil.parseBooleanOrDefault(saveAsTable, true));
        }

        // 경로
        String path = config.getValue("han97.path", "", "", status);
        if (status.value != 0) {
            basicItem.setFolder(path);
        }

        // 파일 이름
        String fileName = config.getValue("han97.filename", "", "", status);
        if (status.value != 0) {
            basicItem.setPageName(fileName);
        }

        // 링크 URL 저장
        String saveLinkUrl = config.getValue("han97.savelinkurl", "", "", status);
        if (status.value != 0) {
            basicItem.setSaveLinkUrl(NumberUtil.parseBooleanOrDefault(saveLinkUrl, true));
        }

        // 목차 링크 저장
        String saveLinkToc = config.getValue("han97.savelinktoc", "", "", status);
        if (status.value != 0) {
            basicItem.setSaveLinkToc(NumberUtil.parseBooleanOrDefault(saveLinkToc, true));
        }

        // 변환 이미지 DPI
        String convertedImageDpi = config.getValue("han97.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            basicItem.setDpi(NumberUtil.parseValidNumber(convertedImageDpi));
        }

        // 메모 저장 여부
        String saveMemo = config.getValue("han97.savememo", "", "", status);
        if (status.value != 0) {
            basicItem.setSaveMemo(saveMemo);
        }
    }

    // --- HWPX ---
    public void loadHwpxSettings(HwpxSettings lockableItem) {
        // hwpx.* keys: text for folder, name, memo, paper size and orientation, a parsed DPI,
        // treataschar with false as default, and split_table_by_page and keep_pagebreaks with true
        // as default.
        IntRef status = new IntRef(0);

        // 경로
        String path = config.getValue("hwpx.path", "", "", status);
        if (status.value != 0) {
            lockableItem.setFolder(path);
        }

        // 파일 이름
        String fileName = config.getValue("hwpx.filename", "", "", status);
        if (status.value != 0) {
            lockableItem.setPageName(fileName);
        }

        // 메모 저장 여부
        String saveMemo = config.getValue("hwpx.savememo", "", "", status);
        if (status.value != 0) {
            lockableItem.setSaveMemo(saveMemo);
        }

        // 변환 이미지 DPI
        String convertedImageDpi = config.getValue("hwpx.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            lockableItem.setDpi(NumberUtil.parseValidNumber(convertedImageDpi));
        }

        // 용지 크기
        String paperSize = config.getValue("hwpx.papersize", "", "", status);
        if (status.value != 0) {
            lockableItem.setPaperSize(paperSize);
        }

        // 용지 방향
        String orientation = config.getValue("hwpx.orientation", "", "", status);
        if (status.value != 0) {
            lockableItem.setOrientation(orientation);
        }

        // 글자처럼 다루기
        String treatAsChar = config.getValue("hwpx.treataschar", "", "", status);
        if (status.value != 0) {
            lockableItem.setTreatAsChar(NumberUtil.parseBooleanOrDefault(treatAsChar, false));
        }

        // 페이지별 표 나누기
        String splitTableByPage = config.getValue("hwpx.split_table_by_page", "", "", status);
        if (status.value != 0) {
            lockableItem.setSplitTableByPage(NumberUtil.parseBooleanOrDefault(splitTableByPage, true));
        }

        // 쪽 나눔 유지
        String keepPageBreaks = config.getValue("hwpx.keep_pagebreaks", "", "", status);
        if (status.value != 0) {
            lockableItem.setKeepPageBreaks(NumberUtil.parseBooleanOrDefault(keepPageBreaks, true));
        }
    }

    // --- ODT ---
    public void loadOdtSettings(OdtSettings booleanSetting) {
        // Five odt.* keys; the saveashwpformat switch is stored through setEnabled3 with false as
        // default.
        IntRef status = new IntRef(0);

        // 경로
        String path = config.getValue("odt.path", "", "", status);
        if (status.value != 0) {
            booleanSetting.setFolder(path);
        }

        // 파일이름
        String fileName = config.getValue("odt.filename", "", "", status);
        if (status.value != 0) {
            booleanSetting.setPageName(fileName);
        }

        // 변환 이미지 DPI
        String convertedImageDpi = config.getValue("odt.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            booleanSetting.setDpi(NumberUtil.parseValidNumber(convertedImageDpi));
        }

        // 메모 저장 여부
        String saveMemo = config.getValue("odt.savememo", "", "", status);
        if (status.value != 0) {
            booleanSetting.setSaveMemo(saveMemo);
        }

        // HWP 형식으로 저장
        String saveAsHwpFormat = config.getValue("odt.saveashwpformat", "", "", status);
        if (status.value != 0) {
            booleanSetting.setEnabled3(NumberUtil.parseBooleanOrDefault(saveAsHwpFormat, false));
        }
    }

    // --- MAIL ---
    public void loadMailSettings(MailSettings mailSettings) {
        // Copies mail.* keys into MailSettings. Only port (parsed with parseValidNumber), auth
        // (default false) and showbodyeditor (default true) are converted; every other key is
        // stored as text through the setter in its call, for example mail.from through setUsername
        // and mail.to through setPassword.
        IntRef status = new IntRef(0);

        // 메일 서버
        String server = config.getValue("mail.server", "", "", status);
        if (status.value != 0) {
            mailSettings.setServer(server);
        }
        // The port is parsed and stored without a range check.
        String port = config.getValue("mail.port", "", "", status);
        if (status.value != 0) {
            mailSettings.setPort(NumberUtil.parseValidNumber(port));
        }
        String from = config.getValue("mail.from", "", "", status);
        if (status.value != 0) {
            mailSettings.setUsername(from);
        }

        // 수신
        String to = config.getValue("mail.to", "", "", status);
        if (status.value != 0) {
            mailSettings.setPassword(to);
        }

        // 참조
        String cc = config.getValue("mail.cc", "", "", status);
        if (status.value != 0) {
            mailSettings.setReplyTo(cc);
        }

        // 숨은 참조
        String bcc = config.getValue("mail.bcc", "", "", status);
        if (status.value != 0) {
            mailSettings.setSignature(bcc);
        }

        // 제목
        String subject = config.getValue("mail.subject", "", "", status);
        if (status.value != 0) {
            mailSettings.setSender(subject);
        }

        // 본문
        String body = config.getValue("mail.body", "", "", status);
        if (status.value != 0) {
            mailSettings.setRecipient(body);
        }

        // auth becomes a switch with false as default.
        String auth = config.getValue("mail.auth", "", "", status);
        if (status.value != 0) {
            mailSettings.setAuthEnabled(NumberUtil.parseBooleanOrDefault(auth, false));
        }

        // ID
        String id = config.getValue("mail.id", "", "", status);
        if (status.value != 0) {
            mailSettings.setCc(id);
        }

        // Password
        String password = config.getValue("mail.password", "", "", status);
        if (status.value != 0) {
            mailSettings.setBcc(password);
        }

        // 모드
        String mode = config.getValue("mail.mode", "", "", status);
        if (status.value != 0) {
            mailSettings.setPriority(mode);
        }

        // 본문 형식
        String bodyType = config.getValue("mail.bodytype", "", "", status);
        if (status.value != 0) {
            mailSettings.setContentType(bodyType);
        }

        // 본문 편집기 표시
        String showBodyEditor = config.getValue("mail.showbodyeditor", "", "", status);
        if (status.value != 0) {
            mailSettings.setAutoReconnect(NumberUtil.parseBooleanOrDefault(showBodyEditor, true));
        }

        // 대상
        String target = config.getValue("mail.target", "", "", status);
        if (status.value != 0) {
            mailSettings.setMailer(target);
        }

        // 첨부 이름
        String attachName = config.getValue("mail.attachname", "", "", status);
        if (status.value != 0) {
            mailSettings.setEncryption(attachName);
        }

        // 암호화 연결 타입
        String encryptedConnectionType = config.getValue("mail.encrypted_connection_type", "", "", status);
        if (status.value != 0) {
            mailSettings.setSecurityMode(encryptedConnectionType);
        }
    }

    // --- FONTS ---
    public void loadFontSettings(TripleStringList tripleStringList) {
        // Fills three parallel lists in TripleStringList: font name, alternative font and
        // replacement font. The export JSON is stored before font.fontnames is checked, so it is
        // kept even when the font list is absent.
        IntRef status = new IntRef(0);

        // 대체 글꼴 내보내기 JSON
        String exportAlternativeFonts = config.getValue("font.export_alternativefonts_json", "", "", status);
        if (status.value != 0) {
            tripleStringList.setTag(exportAlternativeFonts);
        }

        // font.fontnames
        String fontNames = config.getValue("font.fontnames", "", "", status);
        if (status.value == 0) {
            // font.fontnames 가 없으면 더 할 일이 없으므로 반환
            return;
        }
        // The list is lowercased before splitting, so font.fontnames=Gothic,Serif makes the method
        // look up font.gothic.name and font.serif.name.
        String lowerFontNames = fontNames.toLowerCase();

        // fontNames 를 쉼표(,)로 분할
        ObjectList fontKeys = new ObjectList(String.class, oz.util.StringSplitter.split(",", lowerFontNames));

        // 존재하는 key에 대해 루프
        for (int i = 0; i < fontKeys.size(); i++) {
            String fontKey = (String) fontKeys.get(i);

            // font.{키}.name
            String fontName = config.getValue("font." + fontKey + ".name", "", "", status);
            // Only a key with a name adds entries; then all three lists grow by one, with an empty
            // string for a missing alternative or replacement, so index i matches across the three
            // lists.
            if (status.value != 0) {
                tripleStringList.addFirst(fontName);
                // font.{키}.alternativefont
                String alternativeFont = config.getValue("font." + fontKey + ".alternativefont", "", "", status);
                if (status.value == 0) {
                    tripleStringList.addSecond("");
                } else {
                    tripleStringList.addSecond(alternativeFont);
                }

                // font.{키}.replacefont
                String replaceFont = config.getValue("font." + fontKey + ".replacefont", "", "", status);
                if (status.value == 0) {
                    tripleStringList.addThird("");
                } else {
                    tripleStringList.addThird(replaceFont);
                }

                // font.{키}.url
                String url = config.getValue("font." + fontKey + ".url", "", "", status);
                if (status.value != 0) {
                    // allowedurl is passed on even when its lookup finds nothing. The font loaded
                    // is named by replaceFont unless that text is null or empty, in which case the
                    // listed name is used; a font with no url key is only recorded, not loaded.
                    String allowedUrl = config.getValue(
                            "font." + fontKey + ".allowedurl", "", "", status);
                    // 동적 로딩
                    FontLoader.loadFont(
                            OZ.isNullOrEmptyText(replaceFont) ? fontName : replaceFont,
                            url,
                            allowedUrl
                    );
                }
            }
        }
    }

    // --- MHT ---
    public void loadMhtSettings(MhtSettings valueSettings) {
        // Reads mht.* keys: font and font size as text, folder, name, a parsed DPI, savelinkurl
        // with true as default, largebundle with false as default, password, template path and
        // memo as text. setSaveFont gets true as its second argument.
        IntRef status = new IntRef(0);

        // 글꼴 저장
        String saveFont = config.getValue("mht.savefont", "", "", status);
        if (status.value != 0) {
            valueSettings.setSaveFont(saveFont, true);
        }

        // 폰트 크기
        String saveFontSize = config.getValue("mht.savefontsize", "", "", status);
        if (status.value != 0) {
            valueSettings.setSaveFontSize(saveFontSize);
        }

        // 경로
        String path = config.getValue("mht.path", "", "", status);
        if (status.value != 0) {
            valueSettings.setFolder(path);
        }

        // 파일이름
        String fileName = config.getValue("mht.filename", "", "", status);
        if (status.value != 0) {
            valueSettings.setPageName(fileName);
        }

        // 변환 이미지 DPI
        String convertedImageDpi = config.getValue("mht.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            valueSettings.setDpi(NumberUtil.parseValidNumber(convertedImageDpi));
        }

        // 링크 URL 저장
        String saveLinkUrl = config.getValue("mht.savelinkurl", "", "", status);
        if (status.value != 0) {
            valueSettings.setSaveLinkUrl(NumberUtil.parseBooleanOrDefault(saveLinkUrl, true));
        }

        // 큰 번들
        String largeBundle = config.getValue("mht.largebundle", "", "", status);
        if (status.value != 0) {
            valueSettings.setLargeBundle(NumberUtil.parseBooleanOrDefault(largeBundle, false));
        }

        // 암호
        String password = config.getValue("mht.password", "", "", status);
        if (status.value != 0) {
            valueSettings.setPassword(password);
        }

        // 템플릿 경로
        String templatePath = config.getValue("mht.templatepath", "", "", status);
        if (status.value != 0) {
            valueSettings.setTemplatePath(templatePath);
        }

        // 메모 저장 여부
        String saveMemo = config.getValue("mht.savememo", "", "", status);
        if (status.value != 0) {
            valueSettings.setSaveMemo(saveMemo);
        }
    }

    // --- BANKBOOK ---
    public void loadBankbookSettings(MarginSettings marginSettings) {
        // Two line thickness values are parsed with OZ.parseDoubleLenient and stored as the top
        // and bottom margins of MarginSettings.
        IntRef status = new IntRef(0);

        // 선 굵기1
        String lineThick1 = config.getValue("bankbook.linethick1", "", "", status);
        if (status.value != 0) {
            marginSettings.setMarginTop(OZ.parseDoubleLenient(lineThick1));
        }

        // 선 굵기2
        String lineThick2 = config.getValue("bankbook.linethick2", "", "", status);
        if (status.value != 0) {
            marginSettings.setMarginBottom(OZ.parseDoubleLenient(lineThick2));
        }
    }

    /**
     * Applies comment related settings to the given {@link CommentProps}
     * object. The raw values are obtained from the parameter source and
     * converted where needed before they are passed to the setters.
     */
    public void applyCommentProps(CommentProps props){
        // Reads comment.* keys into CommentProps. Switches default to true except all,
        // hideatinputmode and confirmclear; pen and highlight pen thickness, transparencies and
        // the command interval are parsed with parseValidNumber; pens, colours, mode and colour
        // lists stay text.
        IntRef status = new IntRef(0);
        String raw1 = this.config.getValue("comment.all", "", "", status);
        if(status.value != 0) {
            boolean normalized1 = NumberUtil.parseBooleanOrDefault(raw1, false);

            props.setAllEnabled(normalized1);
        }
        String raw2 = this.config.getValue("comment.clear", "", "", status);
        if(status.value != 0) {
            boolean normalized2 = NumberUtil.parseBooleanOrDefault(raw2, true);

            props.setClearEnabled(normalized2);
        }
        String raw3 = this.config.getValue("comment.pen", "", "", status);
        if(status.value != 0) {
            boolean normalized3 = NumberUtil.parseBooleanOrDefault(raw3, true);

            props.setPenEnabled(normalized3);
        }
        String raw4 = this.config.getValue("comment.highlightpen", "", "", status);
        if(status.value != 0) {
            boolean normalized4 = NumberUtil.parseBooleanOrDefault(raw4, true);

            props.setHighlightPenEnabled(normalized4);
        }
        String raw5 = this.config.getValue("comment.eraser", "", "", status);
        if(status.value != 0) {
            boolean normalized5 = NumberUtil.parseBooleanOrDefault(raw5, true);

            props.setEraserEnabled(normalized5);
        }
        String raw6 = this.config.getValue("comment.selectedpen", "", "", status);
        if(status.value != 0) {
            String normalized6 = raw6;

            props.setSelectedPen(normalized6);
        }
        // The thickness values are parsed and stored unchecked, so 0 or negative results reach the
        // setter as they are.
        String raw7 = this.config.getValue("comment.pen_thick", "", "", status);
        if(status.value != 0) {
            int normalized7 = NumberUtil.parseValidNumber(raw7);

            props.setPenThickness(normalized7);
        }
        String raw8 = this.config.getValue("comment.highlightpen_thick", "", "", status);
        if(status.value != 0) {
            int normalized8 = NumberUtil.parseValidNumber(raw8);

            props.setHighlightPenThickness(normalized8);
        }
        String raw9 = this.config.getValue("comment.pen_color", "", "", status);
        if(status.value != 0) {
            String normalized9 = raw9;

            props.setPenColor(normalized9);
        }
        String raw10 = this.config.getValue("comment.highlightpen_color", "", "", status);
        if(status.value != 0) {
            String normalized10 = raw10;

            props.setHighlightPenColor(normalized10);
        }
        String raw11 = this.config.getValue("comment.highlightpen_transparency", "", "", status);
        if(status.value != 0) {
            int normalized11 = NumberUtil.parseValidNumber(raw11);

            props.setHighlightPenTransparency(normalized11);
        }
        String raw12 = this.config.getValue("comment.hideatinputmode", "", "", status);
        if(status.value != 0) {
            boolean normalized12 = NumberUtil.parseBooleanOrDefault(raw12, false);

            props.setHideAtInputMode(normalized12);
        }
        String raw13 = this.config.getValue("comment.mode", "", "", status);
        if(status.value != 0) {
            String normalized13 = raw13;

            props.setMode(normalized13);
        }
        String raw14 = this.config.getValue("comment.autohide", "", "", status);
        if(status.value != 0) {
            boolean normalized14 = NumberUtil.parseBooleanOrDefault(raw14, true);

            props.setAutoHide(normalized14);
        }
        String raw15 = this.config.getValue("comment.bgcolor", "", "", status);
        if(status.value != 0) {
            String normalized15 = raw15;

            props.setBackgroundColor(normalized15);
        }
        String raw16 = this.config.getValue("comment.bgtransparency", "", "", status);
        if(status.value != 0) {
            int normalized16 = NumberUtil.parseValidNumber(raw16);

            props.setBackgroundTransparency(normalized16);
        }
        String raw17 = this.config.getValue("comment.confirmclear", "", "", status);
        if(status.value != 0) {
            boolean normalized17 = NumberUtil.parseBooleanOrDefault(raw17, false);

            props.setConfirmClear(normalized17);
        }
        String raw18 = this.config.getValue("comment.sizebuttons", "", "", status);
        if(status.value != 0) {
            boolean normalized18 = NumberUtil.parseBooleanOrDefault(raw18, true);

            props.setSizeButtonsVisible(normalized18);
        }
        String raw19 = this.config.getValue("comment.colorbuttons", "", "", status);
        if(status.value != 0) {
            boolean normalized19 = NumberUtil.parseBooleanOrDefault(raw19, true);

            props.setColorButtonsVisible(normalized19);
        }
        String raw20 = this.config.getValue("comment.triggercommandinterval", "", "", status);
        if(status.value != 0) {
            int normalized20 = NumberUtil.parseValidNumber(raw20);

            props.setTriggerCommandInterval(normalized20);
        }
        // pen_colors and highlightpen_colors are passed as one text value each, not split here.
        String raw21 = this.config.getValue("comment.pen_colors", "", "", status);
        if(status.value != 0) {
            String normalized21 = raw21;

            props.setPenColors(normalized21);
        }
        String raw22 = this.config.getValue("comment.highlightpen_colors", "", "", status);
        if(status.value != 0) {
            String normalized22 = raw22;

            props.setHighlightPenColors(normalized22);
        }
    }
    /**
     * Applies e-form related settings to the given {@link EFormOptions}
     * object.
     */
    public void applyEFormProps(EFormOptions settings){
        // Reads the eform.* keys into EFormOptions. Text values pass through unchanged, numbers go
        // through parseValidNumber, the sign pad pen thickness through OZ.parseNumber instead, and
        // switches through parseBooleanOrDefault with the default written in each call.
        IntRef status = new IntRef(0);
        String raw1 = this.config.getValue("eform.signpad_type", "", "", status);
        if(status.value != 0) {
            String normalized1 = raw1;

            settings.setSignPadType(normalized1);
        }
        String raw2 = this.config.getValue("eform.textbox_type", "", "", status);
        if(status.value != 0) {
            String normalized2 = raw2;

            settings.setTextBoxType(normalized2);
        }
        String raw3 = this.config.getValue("eform.signpad_highlightcolor", "", "", status);
        if(status.value != 0) {
            String normalized3 = raw3;

            settings.setSignPadHighlightColor(normalized3);
        }
        // Zoom, camera DPI, the trigger interval, the recording timeout and the highlight duration
        // are the values parsed as numbers.
        String raw4 = this.config.getValue("eform.signpad_zoom", "", "", status);
        if(status.value != 0) {
            int normalized4 = NumberUtil.parseValidNumber(raw4);

            settings.setSignPadZoom(normalized4);
        }
        String raw5 = this.config.getValue("eform.signpad_iconposition", "", "", status);
        if(status.value != 0) {
            String normalized5 = raw5;

            settings.setSignPadIconPosition(normalized5);
        }
        String raw6 = this.config.getValue("eform.signpad_externalmodule", "", "", status);
        if(status.value != 0) {
            String normalized6 = raw6;

            settings.setSignPadExternalModule(normalized6);
        }
        String raw7 = this.config.getValue("eform.signpad_extraparam", "", "", status);
        if(status.value != 0) {
            String normalized7 = raw7;

            settings.setSignPadExtraParam(normalized7);
        }
        String raw8 = this.config.getValue("eform.show_prev_next_input", "", "", status);
        if(status.value != 0) {
            boolean normalized8 = NumberUtil.parseBooleanOrDefault(raw8, false);

            settings.setShowPrevNextInput(normalized8);
        }
        String raw9 = this.config.getValue("eform.signpad_prev_next_iconposition", "", "", status);
        if(status.value != 0) {
            String normalized9 = raw9;

            settings.setSignPadPrevNextIconPosition(normalized9);
        }
        String raw10 = this.config.getValue("eform.signpad_camera_dpi", "", "", status);
        if(status.value != 0) {
            int normalized10 = NumberUtil.parseValidNumber(raw10);

            settings.setSignPadCameraDpi(normalized10);
        }
        String raw11 = this.config.getValue("eform.signpad_videoaudit_option_json", "", "", status);
        if(status.value != 0) {
            String normalized11 = raw11;

            settings.setSignPadVideoAuditOptionJson(normalized11);
        }
        String raw12 = this.config.getValue("eform.signpad_use_video_audit", "", "", status);
        if(status.value != 0) {
            boolean normalized12 = NumberUtil.parseBooleanOrDefault(raw12, false);

            settings.setSignPadUseVideoAudit(normalized12);
        }
        // show_video_audit_info defaults to true, while use_video_audit and the other switches
        // around it default to false.
        String raw13 = this.config.getValue("eform.signpad_show_video_audit_info", "", "", status);
        if(status.value != 0) {
            boolean normalized13 = NumberUtil.parseBooleanOrDefault(raw13, true);

            settings.setSignPadShowVideoAuditInfo(normalized13);
        }
        String raw14 = this.config.getValue("eform.hidecontrols", "", "", status);
        if(status.value != 0) {
            boolean normalized14 = NumberUtil.parseBooleanOrDefault(raw14, false);

            settings.setHideControls(normalized14);
        }
        // The jpg quality and max DPI keys each accept an imagepicker-named second spelling;
        // highlightpen_guide below also accepts multiscreen.highlightpen_guide.
        String raw15 = this.config.getValue("eform.image_inputvalue_jpg_quality", "eform.imagepicker_camera_jpg_quality", "", status);
        if(status.value != 0) {
            String normalized15 = raw15;

            settings.setImageInputValueJpgQuality(normalized15);
        }
        String raw16 = this.config.getValue("eform.imagepicker_camera_zoom", "", "", status);
        if(status.value != 0) {
            int normalized16 = NumberUtil.parseValidNumber(raw16);

            settings.setImagePickerCameraZoom(normalized16);
        }
        String raw17 = this.config.getValue("eform.imagepicker_camera_dpi", "", "", status);
        if(status.value != 0) {
            int normalized17 = NumberUtil.parseValidNumber(raw17);

            settings.setImagePickerCameraDpi(normalized17);
        }
        String raw18 = this.config.getValue("eform.imagepicker_camera_iconposition", "", "", status);
        if(status.value != 0) {
            String normalized18 = raw18;

            settings.setImagePickerCameraIconPosition(normalized18);
        }
        String raw19 = this.config.getValue("eform.imagepicker_camera_prev_next_iconposition", "", "", status);
        if(status.value != 0) {
            String normalized19 = raw19;

            settings.setImagePickerCameraPrevNextIconPosition(normalized19);
        }
        String raw20 = this.config.getValue("eform.imagepicker_camera_show_toolbar", "", "", status);
        if(status.value != 0) {
            boolean normalized20 = NumberUtil.parseBooleanOrDefault(raw20, false);

            settings.setImagePickerCameraShowToolbar(normalized20);
        }
        // toolbar_flash defaults to true; the other camera toolbar switches default to false.
        String raw21 = this.config.getValue("eform.imagepicker_camera_toolbar_flash", "", "", status);
        if(status.value != 0) {
            boolean normalized21 = NumberUtil.parseBooleanOrDefault(raw21, true);

            settings.setImagePickerCameraToolbarFlash(normalized21);
        }
        String raw22 = this.config.getValue("eform.imagepicker_camera_flashmode", "", "", status);
        if(status.value != 0) {
            String normalized22 = raw22;

            settings.setImagePickerCameraFlashMode(normalized22);
        }
        String raw23 = this.config.getValue("eform.imagepicker_camera_toolbar_facing", "", "", status);
        if(status.value != 0) {
            boolean normalized23 = NumberUtil.parseBooleanOrDefault(raw23, false);

            settings.setImagePickerCameraToolbarFacing(normalized23);
        }
        String raw24 = this.config.getValue("eform.imagepicker_camera_facingmode", "", "", status);
        if(status.value != 0) {
            String normalized24 = raw24;

            settings.setImagePickerCameraFacingMode(normalized24);
        }
        String raw25 = this.config.getValue("eform.imagepicker_id_info", "", "", status);
        if(status.value != 0) {
            String normalized25 = raw25;

            settings.setImagePickerIdInfo(normalized25);
        }
        String raw26 = this.config.getValue("eform.usemultiscreen", "", "", status);
        if(status.value != 0) {
            boolean normalized26 = NumberUtil.parseBooleanOrDefault(raw26, false);

            settings.setUseMultiScreen(normalized26);
        }
        String raw27 = this.config.getValue("eform.imagepicker_camera_show_choose_button", "", "", status);
        if(status.value != 0) {
            boolean normalized27 = NumberUtil.parseBooleanOrDefault(raw27, false);

            settings.setImagePickerCameraShowChooseButton(normalized27);
        }
        String raw28 = this.config.getValue("eform.functionbutton_previewonly", "", "", status);
        if(status.value != 0) {
            boolean normalized28 = NumberUtil.parseBooleanOrDefault(raw28, false);

            settings.setFunctionButtonPreviewOnly(normalized28);
        }
        String raw29 = this.config.getValue("eform.functionbutton_display_type", "", "", status);
        if(status.value != 0) {
            String normalized29 = raw29;

            settings.setFunctionButtonDisplayType(normalized29);
        }
        String raw30 = this.config.getValue("eform.placeholder_display_type", "", "", status);
        if(status.value != 0) {
            String normalized30 = raw30;

            settings.setPlaceholderDisplayType(normalized30);
        }
        String raw31 = this.config.getValue("eform.beforeinput_text_displaytype_json", "", "", status);
        if(status.value != 0) {
            String normalized31 = raw31;

            settings.setBeforeInputTextDisplayTypeJson(normalized31);
        }
        String raw32 = this.config.getValue("eform.imagepicker_pickmode", "", "", status);
        if(status.value != 0) {
            String normalized32 = raw32;

            settings.setImagePickerPickMode(normalized32);
        }
        String raw33 = this.config.getValue("eform.textbox_use_highlight", "", "", status);
        if(status.value != 0) {
            boolean normalized33 = NumberUtil.parseBooleanOrDefault(raw33, false);

            settings.setTextBoxUseHighlight(normalized33);
        }
        String raw34 = this.config.getValue("eform.radiobutton_type", "", "", status);
        if(status.value != 0) {
            String normalized34 = raw34;

            settings.setRadioButtonType(normalized34);
        }
        String raw35 = this.config.getValue("eform.checkbox_type", "", "", status);
        if(status.value != 0) {
            String normalized35 = raw35;

            settings.setCheckBoxType(normalized35);
        }
        String raw36 = this.config.getValue("eform.highlightpen_guide", "multiscreen.highlightpen_guide", "", status);
        if(status.value != 0) {
            String normalized36 = raw36;

            settings.setHighlightPenGuide(normalized36);
        }
        String raw37 = this.config.getValue("eform.inputeventcommand", "", "", status);
        if(status.value != 0) {
            boolean normalized37 = NumberUtil.parseBooleanOrDefault(raw37, false);

            settings.setInputEventCommand(normalized37);
        }
        String raw38 = this.config.getValue("eform.inputchangeeventcommand", "", "", status);
        if(status.value != 0) {
            boolean normalized38 = NumberUtil.parseBooleanOrDefault(raw38, false);

            settings.setInputChangeEventCommand(normalized38);
        }
        String raw39 = this.config.getValue("eform.signpad_triggereventinterval", "", "", status);
        if(status.value != 0) {
            int normalized39 = NumberUtil.parseValidNumber(raw39);

            settings.setSignPadTriggerEventInterval(normalized39);
        }
        String raw40 = this.config.getValue("eform.inputcomponent_title_alignment", "", "", status);
        if(status.value != 0) {
            String normalized40 = raw40;

            settings.setInputComponentTitleAlignment(normalized40);
        }
        String raw41 = this.config.getValue("eform.textbox_iconalignment", "", "", status);
        if(status.value != 0) {
            String normalized41 = raw41;

            settings.setTextBoxIconAlignment(normalized41);
        }
        String raw42 = this.config.getValue("eform.signpad_iconalignment", "", "", status);
        if(status.value != 0) {
            String normalized42 = raw42;

            settings.setSignPadIconAlignment(normalized42);
        }
        String raw43 = this.config.getValue("eform.imagepicker_camera_allowzoom", "", "", status);
        if(status.value != 0) {
            boolean normalized43 = NumberUtil.parseBooleanOrDefault(raw43, false);

            settings.setImagePickerCameraAllowZoom(normalized43);
        }
        String raw44 = this.config.getValue("eform.image_inputvalue_max_dpi", "eform.imagepicker_max_dpi", "", status);
        if(status.value != 0) {
            int normalized44 = NumberUtil.parseValidNumber(raw44);

            settings.setImageInputValueMaxDpi(normalized44);
        }
        String raw45 = this.config.getValue("eform.resourceparam", "", "", status);
        if(status.value != 0) {
            String normalized45 = raw45;

            settings.setResourceParam(normalized45);
        }
        String raw46 = this.config.getValue("eform.textbox_passwordchar", "", "", status);
        if(status.value != 0) {
            String normalized46 = raw46;

            settings.setTextBoxPasswordChar(normalized46);
        }
        String raw47 = this.config.getValue("eform.dialog_autoclose_at_itemclick", "", "", status);
        if(status.value != 0) {
            boolean normalized47 = NumberUtil.parseBooleanOrDefault(raw47, false);

            settings.setDialogAutoCloseAtItemClick(normalized47);
        }
        String raw48 = this.config.getValue("eform.togglebutton_type", "", "", status);
        if(status.value != 0) {
            String normalized48 = raw48;

            settings.setToggleButtonType(normalized48);
        }
        String raw49 = this.config.getValue("eform.signpad_viewtype", "", "", status);
        if(status.value != 0) {
            String normalized49 = raw49;

            settings.setSignPadViewType(normalized49);
        }
        String raw50 = this.config.getValue("eform.voicerecorder_recording_timeout", "", "", status);
        if(status.value != 0) {
            int normalized50 = NumberUtil.parseValidNumber(raw50);

            settings.setVoiceRecorderRecordingTimeout(normalized50);
        }
        String raw51 = this.config.getValue("eform.highlight_duration", "", "", status);
        if(status.value != 0) {
            int normalized51 = NumberUtil.parseValidNumber(raw51);

            settings.setHighlightDuration(normalized51);
        }
        String raw52 = this.config.getValue("eform.textbox_opaque_onfocus", "", "", status);
        if(status.value != 0) {
            boolean normalized52 = NumberUtil.parseBooleanOrDefault(raw52, false);

            settings.setTextBoxOpaqueOnFocus(normalized52);
        }
        String raw53 = this.config.getValue("eform.prev_next_navigation_rule", "", "", status);
        if(status.value != 0) {
            String normalized53 = raw53;

            settings.setPrevNextNavigationRule(normalized53);
        }
        String raw54 = this.config.getValue("eform.custom_ui", "", "", status);
        if(status.value != 0) {
            String normalized54 = raw54;

            settings.setCustomUi(normalized54);
        }
        // The draw-erase button, keep-background-colour, revert history, duplicated form id and
        // sync mode switches default to true.
        String raw55 = this.config.getValue("eform.signpad_show_draw_erase_button", "", "", status);
        if(status.value != 0) {
            boolean normalized55 = NumberUtil.parseBooleanOrDefault(raw55, true);

            settings.setSignPadShowDrawEraseButton(normalized55);
        }
        String raw56 = this.config.getValue("eform.prev_next_constraint_rule", "", "", status);
        if(status.value != 0) {
            String normalized56 = raw56;

            settings.setPrevNextConstraintRule(normalized56);
        }
        String raw57 = this.config.getValue("eform.prev_next_required_rule", "", "", status);
        if(status.value != 0) {
            String normalized57 = raw57;

            settings.setPrevNextRequiredRule(normalized57);
        }
        String raw58 = this.config.getValue("eform.onvaluechanged_callrule", "", "", status);
        if(status.value != 0) {
            String normalized58 = raw58;

            settings.setOnValueChangedCallRule(normalized58);
        }
        String raw59 = this.config.getValue("eform.signpad_pen_thickness", "", "", status);
        if(status.value != 0) {
            String normalized59 = raw59;

            // Pen thickness is the one numeric value parsed with OZ.parseNumber rather than
            // parseValidNumber.
            settings.setSignPadPenThickness(OZ.parseNumber(normalized59));
        }
        String raw60 = this.config.getValue("eform.dbclick_at_guidemode", "", "", status);
        if(status.value != 0) {
            String normalized60 = raw60;

            settings.setDoubleClickAtGuideMode(normalized60);
        }
        String raw61 = this.config.getValue("eform.dbclick_at_commentmode", "", "", status);
        if(status.value != 0) {
            String normalized61 = raw61;

            settings.setDoubleClickAtCommentMode(normalized61);
        }
        String raw62 = this.config.getValue("eform.signpad_keepbackgroundcolor", "", "", status);
        if(status.value != 0) {
            boolean normalized62 = NumberUtil.parseBooleanOrDefault(raw62, true);

            settings.setSignPadKeepBackgroundColor(normalized62);
        }
        String raw63 = this.config.getValue("eform.input_guide_rule", "", "", status);
        if(status.value != 0) {
            String normalized63 = raw63;

            settings.setInputGuideRule(normalized63);
        }
        String raw64 = this.config.getValue("eform.checkbox_use_highlight", "", "", status);
        if(status.value != 0) {
            boolean normalized64 = NumberUtil.parseBooleanOrDefault(raw64, false);

            settings.setCheckBoxUseHighlight(normalized64);
        }
        String raw65 = this.config.getValue("eform.radiobutton_use_highlight", "", "", status);
        if(status.value != 0) {
            boolean normalized65 = NumberUtil.parseBooleanOrDefault(raw65, false);

            settings.setRadioButtonUseHighlight(normalized65);
        }
        String raw66 = this.config.getValue("eform.showreverthistory", "", "", status);
        if(status.value != 0) {
            boolean normalized66 = NumberUtil.parseBooleanOrDefault(raw66, true);

            settings.setShowRevertHistory(normalized66);
        }
        String raw67 = this.config.getValue("eform.usedialogueflow", "", "", status);
        if(status.value != 0) {
            boolean normalized67 = NumberUtil.parseBooleanOrDefault(raw67, false);

            settings.setUseDialogueFlow(normalized67);
        }
        String raw68 = this.config.getValue("eform.togglebutton_use_highlight", "", "", status);
        if(status.value != 0) {
            boolean normalized68 = NumberUtil.parseBooleanOrDefault(raw68, false);

            settings.setToggleButtonUseHighlight(normalized68);
        }
        String raw69 = this.config.getValue("eform.allow_duplicated_formid", "", "", status);
        if(status.value != 0) {
            boolean normalized69 = NumberUtil.parseBooleanOrDefault(raw69, true);

            settings.setAllowDuplicatedFormId(normalized69);
        }
        String raw70 = this.config.getValue("eform.signpad_use_syncmode", "", "", status);
        if(status.value != 0) {
            boolean normalized70 = NumberUtil.parseBooleanOrDefault(raw70, true);

            settings.setSignPadUseSyncMode(normalized70);
        }
        String raw71 = this.config.getValue("eform.imagepicker_seal_stylejson", "", "", status);
        if(status.value != 0) {
            String normalized71 = raw71;

            settings.setImagePickerSealStyleJson(normalized71);
        }
        String raw72 = this.config.getValue("eform.screenindex_command", "", "", status);
        if(status.value != 0) {
            boolean normalized72 = NumberUtil.parseBooleanOrDefault(raw72, false);

            settings.setScreenIndexCommand(normalized72);
        }
        String raw73 = this.config.getValue("eform.otherscreen_info_json", "", "", status);
        if(status.value != 0) {
            String normalized73 = raw73;

            settings.setOtherScreenInfoJson(normalized73);
        }
        String raw74 = this.config.getValue("eform.allow_duplicated_radioitem", "", "", status);
        if(status.value != 0) {
            boolean normalized74 = NumberUtil.parseBooleanOrDefault(raw74, false);

            settings.setAllowDuplicatedRadioItem(normalized74);
        }
        String raw75 = this.config.getValue("eform.stylejson", "", "", status);
        if(status.value != 0) {
            String normalized75 = raw75;

            settings.setStyleJson(normalized75);
        }
        // The two attachment button event values use the lookup with the extra flag.
        String raw76 = this.config.getValue("eform.attachmentbutton_pagecreated_eventscript", "", "", status, true);
        if(status.value != 0) {
            String normalized76 = raw76;

            settings.setAttachmentButtonPageCreatedEventScript(normalized76);
        }
        String raw77 = this.config.getValue("eform.attachmentbutton_pagecreatedshim", "", "", status, true);
        if(status.value != 0) {
            String normalized77 = raw77;

            settings.setAttachmentButtonPageCreatedShim(normalized77);
        }
        String raw78 = this.config.getValue("eform.combobox_add_user_item", "", "", status);
        if(status.value != 0) {
            boolean normalized78 = NumberUtil.parseBooleanOrDefault(raw78, false);

            settings.setComboBoxAddUserItem(normalized78);
        }
    }
    /**
     * Applies search related settings to the given {@link FindSettings}
     * object.
     */
    public void applyFindProps(FindSettings style){
        // Five find.* keys: what, direction and type stay text; whole-word and case matching are
        // switches with false as default.
        IntRef status = new IntRef(0);
        String raw1 = this.config.getValue("find.what", "", "", status);
        if(status.value != 0) {
            String normalized1 = raw1;

            style.setFindWhat(normalized1);
        }
        String raw2 = this.config.getValue("find.direction", "", "", status);
        if(status.value != 0) {
            String normalized2 = raw2;

            style.setDirection(normalized2);
        }
        String raw3 = this.config.getValue("find.matchwholeword", "", "", status);
        if(status.value != 0) {
            boolean normalized3 = NumberUtil.parseBooleanOrDefault(raw3, false);

            style.setMatchWholeWord(normalized3);
        }
        String raw4 = this.config.getValue("find.matchcase", "", "", status);
        if(status.value != 0) {
            boolean normalized4 = NumberUtil.parseBooleanOrDefault(raw4, false);

            style.setMatchCase(normalized4);
        }
        String raw5 = this.config.getValue("find.type", "", "", status);
        if(status.value != 0) {
            String normalized5 = raw5;

            style.setFindType(normalized5);
        }
    }
    /**
     * Applies user component settings.
     */
    public void applyUserComponentProps(UserComponentSettings holder){
        // A single key, usercomponent.extraparam, stored as text.
        IntRef status = new IntRef(0);
        String raw = this.config.getValue("usercomponent.extraparam", "", "", status);
        if(status.value != 0) {
            String normalized = raw;

            holder.setExtraParam(normalized);
        }
    }
    /**
     * Applies line annotation related settings.
     */
    public void applyLineProps(LineSettings options){
        // Reads line.* defaults: movable and changeable default to true; dash, thickness, type,
        // colour, tooltip, dash type, visibility, export option and alpha stay text.
        IntRef status = new IntRef(0);
        String raw1 = this.config.getValue("line.linedash", "", "", status);
        if(status.value != 0) {
            String normalized1 = raw1;

            options.setLineDash(normalized1);
        }
        String raw2 = this.config.getValue("line.movable", "", "", status);
        if(status.value != 0) {
            boolean normalized2 = NumberUtil.parseBooleanOrDefault(raw2, true);

            options.setMovable(normalized2);
        }
        String raw3 = this.config.getValue("line.linethickness", "", "", status);
        if(status.value != 0) {
            String normalized3 = raw3;

            options.setLineThickness(normalized3);
        }
        String raw4 = this.config.getValue("line.linetype", "", "", status);
        if(status.value != 0) {
            String normalized4 = raw4;

            options.setLineType(normalized4);
        }
        String raw5 = this.config.getValue("line.linecolor", "", "", status);
        if(status.value != 0) {
            String normalized5 = raw5;

            options.setLineColor(normalized5);
        }
        String raw6 = this.config.getValue("line.changeable", "", "", status);
        if(status.value != 0) {
            boolean normalized6 = NumberUtil.parseBooleanOrDefault(raw6, true);

            options.setChangeable(normalized6);
        }
        String raw7 = this.config.getValue("line.tooltiptext", "", "", status);
        if(status.value != 0) {
            String normalized7 = raw7;

            options.setTooltipText(normalized7);
        }
        String raw8 = this.config.getValue("line.dashtype", "", "", status);
        if(status.value != 0) {
            String normalized8 = raw8;

            options.setDashType(normalized8);
        }
        String raw9 = this.config.getValue("line.multiscreen_visible_type", "", "", status);
        if(status.value != 0) {
            String normalized9 = raw9;

            options.setMultiscreenVisibleType(normalized9);
        }
        String raw10 = this.config.getValue("line.printable", "", "", status);
        if(status.value != 0) {
            // the setter takes the inverted printable flag
            boolean normalized10 = !NumberUtil.parseBooleanOrDefault(raw10, false);

            options.setNonPrintable(normalized10);
        }
        String raw11 = this.config.getValue("line.exportoption", "", "", status);
        if(status.value != 0) {
            String normalized11 = raw11;

            options.setExportOption(normalized11);
        }
        String raw12 = this.config.getValue("line.linealpha", "", "", status);
        if(status.value != 0) {
            String normalized12 = raw12;

            options.setLineAlpha(normalized12);
        }
    }
    /**
     * Applies arrow annotation related settings.
     */
    public void applyArrowProps(ArrowSettings arrow){
        // Uses the line keys under the arrow. prefix, plus arrowtype stored through setDirection,
        // arrowsize parsed with parseValidNumber, and arrowshape stored through setArrowStyle.
        IntRef status = new IntRef(0);
        String raw1 = this.config.getValue("arrow.linedash", "", "", status);
        if(status.value != 0) {
            String normalized1 = raw1;

            arrow.setLineDash(normalized1);
        }
        String raw2 = this.config.getValue("arrow.movable", "", "", status);
        if(status.value != 0) {
            boolean normalized2 = NumberUtil.parseBooleanOrDefault(raw2, true);

            arrow.setMovable(normalized2);
        }
        String raw3 = this.config.getValue("arrow.linethickness", "", "", status);
        if(status.value != 0) {
            String normalized3 = raw3;

            arrow.setLineThickness(normalized3);
        }
        String raw4 = this.config.getValue("arrow.linetype", "", "", status);
        if(status.value != 0) {
            String normalized4 = raw4;

            arrow.setLineType(normalized4);
        }
        String raw5 = this.config.getValue("arrow.linecolor", "", "", status);
        if(status.value != 0) {
            String normalized5 = raw5;

            arrow.setLineColor(normalized5);
        }
        String raw6 = this.config.getValue("arrow.changeable", "", "", status);
        if(status.value != 0) {
            boolean normalized6 = NumberUtil.parseBooleanOrDefault(raw6, true);

            arrow.setChangeable(normalized6);
        }
        String raw7 = this.config.getValue("arrow.tooltiptext", "", "", status);
        if(status.value != 0) {
            String normalized7 = raw7;

            arrow.setTooltipText(normalized7);
        }
        String raw8 = this.config.getValue("arrow.arrowtype", "", "", status);
        if(status.value != 0) {
            String normalized8 = raw8;

            arrow.setDirection(normalized8);
        }
        String raw9 = this.config.getValue("arrow.arrowsize", "", "", status);
        if(status.value != 0) {
            int normalized9 = NumberUtil.parseValidNumber(raw9);

            arrow.setArrowSize(normalized9);
        }
        String raw10 = this.config.getValue("arrow.arrowshape", "", "", status);
        if(status.value != 0) {
            String normalized10 = raw10;

            arrow.setArrowStyle(normalized10);
        }
        String raw11 = this.config.getValue("arrow.multiscreen_visible_type", "", "", status);
        if(status.value != 0) {
            String normalized11 = raw11;

            arrow.setMultiscreenVisibleType(normalized11);
        }
        String raw12 = this.config.getValue("arrow.printable", "", "", status);
        if(status.value != 0) {
            // the setter takes the inverted printable flag
            boolean normalized12 = !NumberUtil.parseBooleanOrDefault(raw12, false);

            arrow.setNonPrintable(normalized12);
        }
        String raw13 = this.config.getValue("arrow.exportoption", "", "", status);
        if(status.value != 0) {
            String normalized13 = raw13;

            arrow.setExportOption(normalized13);
        }
        String raw14 = this.config.getValue("arrow.linealpha", "", "", status);
        if(status.value != 0) {
            String normalized14 = raw14;

            arrow.setLineAlpha(normalized14);
        }
    }

    // Rectangle設定適用ハンドラ
    public void applyRectangle(RectangleSettings rectangle) {
         // Thirteen rectangle.* keys. printable is inverted and stored through setEnabled, so
         // printable=true gives setEnabled(false). borderalpha goes to setFillAlpha and fillalpha
         // to setOutlineAlpha; movable and changeable default to true.
         IntRef exist = new IntRef(0);
        String color = config.getValue("rectangle.fillcolor", "", "", exist);        if(exist.value != 0) rectangle.setColor(color);
        String blend = config.getValue("rectangle.transparent", "", "", exist);        if(exist.value != 0) rectangle.setBlend(NumberUtil.parseBooleanOrDefault(blend, false));
        String resolution = config.getValue("rectangle.bordercolor", "", "", exist);        if(exist.value != 0) rectangle.setResolution(resolution);
        String scale = config.getValue("rectangle.borderthickness", "", "", exist);        if(exist.value != 0) rectangle.setScale(scale);
        String margin = config.getValue("rectangle.roundingvalue", "", "", exist);        if(exist.value != 0) rectangle.setMargin(margin);
        String showBackground = config.getValue("rectangle.movable", "", "", exist);        if(exist.value != 0) rectangle.setShowBackground(NumberUtil.parseBooleanOrDefault(showBackground, true));
        String showBorder = config.getValue("rectangle.changeable", "", "", exist);        if(exist.value != 0) rectangle.setShowBorder(NumberUtil.parseBooleanOrDefault(showBorder, true));
        String title = config.getValue("rectangle.tooltiptext", "", "", exist);        if(exist.value != 0) rectangle.setTitle(title);
        String visibility = config.getValue("rectangle.multiscreen_visible_type", "", "", exist);        if(exist.value != 0) rectangle.setVisibility(visibility);
        String enabled = config.getValue("rectangle.printable", "", "", exist);        if(exist.value != 0) rectangle.setEnabled(!NumberUtil.parseBooleanOrDefault(enabled, false));
        String printOption = config.getValue("rectangle.exportoption", "", "", exist);        if(exist.value != 0) rectangle.setPrintOption(printOption);
        String fillAlpha = config.getValue("rectangle.borderalpha", "", "", exist);        if(exist.value != 0) rectangle.setFillAlpha(fillAlpha);
        String outlineAlpha = config.getValue("rectangle.fillalpha", "", "", exist);        if(exist.value != 0) rectangle.setOutlineAlpha(outlineAlpha);
    }

    // Circle設定適用ハンドラ
    public void applyCircle(CircleSettings circle) {
         // printable is inverted before setPrintable, so printable=true calls setPrintable(false);
         // movable and changeable default to true, transparent to false.
         IntRef exist = new IntRef(0);
        String fillColor = config.getValue("circle.fillcolor", "", "", exist);        if(exist.value != 0) circle.setFillColor(fillColor);
        String transparent = config.getValue("circle.transparent", "", "", exist);        if(exist.value != 0) circle.setTransparent(NumberUtil.parseBooleanOrDefault(transparent, false));
        String borderColor = config.getValue("circle.bordercolor", "", "", exist);        if(exist.value != 0) circle.setBorderColor(borderColor);
        String borderThickness = config.getValue("circle.borderthickness", "", "", exist);        if(exist.value != 0) circle.setBorderThickness(borderThickness);
        String movable = config.getValue("circle.movable", "", "", exist);        if(exist.value != 0) circle.setMovable(NumberUtil.parseBooleanOrDefault(movable, true));
        String changeable = config.getValue("circle.changeable", "", "", exist);        if(exist.value != 0) circle.setChangeable(NumberUtil.parseBooleanOrDefault(changeable, true));
        String tooltipText = config.getValue("circle.tooltiptext", "", "", exist);        if(exist.value != 0) circle.setTooltipText(tooltipText);
        String multiscreenVisibleType = config.getValue("circle.multiscreen_visible_type", "", "", exist);        if(exist.value != 0) circle.setMultiscreenVisibleType(multiscreenVisibleType);
        String printable = config.getValue("circle.printable", "", "", exist);        if(exist.value != 0) circle.setPrintable(!NumberUtil.parseBooleanOrDefault(printable, false));
        String exportoption = config.getValue("circle.exportoption", "", "", exist);        if(exist.value != 0) circle.setExportoption(exportoption);
        String borderAlpha = config.getValue("circle.borderalpha", "", "", exist);        if(exist.value != 0) circle.setBorderAlpha(borderAlpha);
        String fillalpha = config.getValue("circle.fillalpha", "", "", exist);        if(exist.value != 0) circle.setFillalpha(fillalpha);
    }

    // Checkmark設定適用ハンドラ
    public void applyCheckmark(CheckmarkSettings checkmark) {
         // Nine checkmark.* keys; printable is inverted into setNonPrintable, and movable and
         // changeable default to true.
         IntRef exist = new IntRef(0);
        String movable = config.getValue("checkmark.movable", "", "", exist);        if(exist.value != 0) checkmark.setMovable(NumberUtil.parseBooleanOrDefault(movable, true));
        String lineThickness = config.getValue("checkmark.linethickness", "", "", exist);        if(exist.value != 0) checkmark.setLineThickness(lineThickness);
        String lineColor = config.getValue("checkmark.linecolor", "", "", exist);        if(exist.value != 0) checkmark.setLineColor(lineColor);
        String changeable = config.getValue("checkmark.changeable", "", "", exist);        if(exist.value != 0) checkmark.setChangeable(NumberUtil.parseBooleanOrDefault(changeable, true));
        String tooltipText = config.getValue("checkmark.tooltiptext", "", "", exist);        if(exist.value != 0) checkmark.setTooltipText(tooltipText);
        String multiscreenVisibleType = config.getValue("checkmark.multiscreen_visible_type", "", "", exist);        if(exist.value != 0) checkmark.setMultiscreenVisibleType(multiscreenVisibleType);
        String printable = config.getValue("checkmark.printable", "", "", exist);        if(exist.value != 0) checkmark.setNonPrintable(!NumberUtil.parseBooleanOrDefault(printable, false));
        String exportoption = config.getValue("checkmark.exportoption", "", "", exist);        if(exist.value != 0) checkmark.setExportOption(exportoption);
        String lineAlpha = config.getValue("checkmark.linealpha", "", "", exist);        if(exist.value != 0) checkmark.setLineAlpha(lineAlpha);
    }

    // Image設定適用ハンドラ
    public void applyImage(ImageSettings image) {
         // showborder and printable are both inverted before their setters, so showborder=true
         // calls setShowborder(false). changeable, editable and transparent default to true.
         IntRef exist = new IntRef(0);
        String path = config.getValue("image.path", "", "", exist);        if(exist.value != 0) image.setFolder(path);
        String showborder = config.getValue("image.showborder", "", "", exist);        if(exist.value != 0) image.setShowborder(!NumberUtil.parseBooleanOrDefault(showborder, false));
        String changeable = config.getValue("image.changeable", "", "", exist);        if(exist.value != 0) image.setChangeable(NumberUtil.parseBooleanOrDefault(changeable, true));
        String multiscreenVisibleType = config.getValue("image.multiscreen_visible_type", "", "", exist);        if(exist.value != 0) image.setMultiscreenVisibleType(multiscreenVisibleType);
        String printable = config.getValue("image.printable", "", "", exist);        if(exist.value != 0) image.setPrintable(!NumberUtil.parseBooleanOrDefault(printable, false));
        String exportoption = config.getValue("image.exportoption", "", "", exist);        if(exist.value != 0) image.setExportoption(exportoption);
        String editable = config.getValue("image.editable", "", "", exist);        if(exist.value != 0) image.setEditable(NumberUtil.parseBooleanOrDefault(editable, true));
        String align = config.getValue("image.align", "", "", exist);        if(exist.value != 0) image.setAlign(align);
        String transparent = config.getValue("image.transparent", "", "", exist);        if(exist.value != 0) image.setTransparent(NumberUtil.parseBooleanOrDefault(transparent, true));
    }

    // StatusBar設定適用ハンドラ
    public void applyStatusBar(StatusBarSettings statusbar) {
         // statusbar.concatpage is the only key and is stored through setEnabled with false as
         // default.
         IntRef exist = new IntRef(0);
        String enabled = config.getValue("statusbar.concatpage", "", "", exist);        if(exist.value != 0) statusbar.setEnabled(NumberUtil.parseBooleanOrDefault(enabled, false));
    }

    // EFormXml設定適用ハンドラ
    public void applyEformXml(EformXmlSettings eformXml) {
         // Three eform_xml.* keys: file name, folder and the group-by-report switch with false as
         // default.
         IntRef exist = new IntRef(0);
        String fileName = config.getValue("eform_xml.filename", "", "", exist);        if(exist.value != 0) eformXml.setPageName(fileName);
        String path = config.getValue("eform_xml.path", "", "", exist);        if(exist.value != 0) eformXml.setFolder(path);
        String groupByReport = config.getValue("eform_xml.groupbyreport", "", "", exist);        if(exist.value != 0) eformXml.setGroupByReport(NumberUtil.parseBooleanOrDefault(groupByReport, false));
    }

    // 何も適用しない
    public void applyNone(DeviceSettings none) {
    }

    // Opz設定適用ハンドラ
    public void applyOpz(OpzSettings opz) {
         // Two opz.* keys, file name and folder, both stored as text.
         IntRef exist = new IntRef(0);
        String filename = config.getValue("opz.filename", "", "", exist);        if(exist.value != 0) opz.setFilename(filename);
        String path = config.getValue("opz.path", "", "", exist);        if(exist.value != 0) opz.setFolder(path);
    }

    // システム情報読み込みハンドラ
    public void applySystemInfo(DataRecord systemParam) {
        // Unfiltered: every ozsystem key that is present is applied, including the current
        // date-time.
        applySystemInfoFiltered(systemParam, false);
    }

    // システム情報読み込みハンドラ
    // filterがtrueの場合、未設定の項目だけを上書きし、current_datetime_longは適用しない
    public void applySystemInfoFiltered(DataRecord systemParam, boolean filter) {
         IntRef exist = new IntRef(0);
        String text = config.getValue("ozsystem.user_name", "", "", exist);        if(exist.value != 0 && !(filter && !OZ.isNullOrEmptyText(systemParam.getName()))) systemParam.setName(text);
        text = config.getValue("ozsystem.user_id", "", "", exist);        if(exist.value != 0 && !(filter && !OZ.isNullOrEmptyText(systemParam.getLabel()))) systemParam.setLabel(text);
        // The date-time text is stored through setSize and is skipped whenever filter is true,
        // even when the record's field is empty.
        text = config.getValue("ozsystem.current_datetime_long", "", "", exist);        if(exist.value != 0 && !filter) systemParam.setSize(text);
        text = config.getValue("ozsystem.location_address", "", "", exist);        if(exist.value != 0 && !(filter && !OZ.isNullOrEmptyText(systemParam.getValue()))) systemParam.setValue(text);
        // Numeric fields count as set when not 0: with filter on, a stored latitude of 0.0 is
        // replaced, while 37.5 is kept. Both coordinates are parsed with OZ.parseDoubleLenient.
        text = config.getValue("ozsystem.location_latitude", "", "", exist);        if(exist.value != 0 && !(filter && systemParam.getOffsetX() != 0)) systemParam.setOffsetX(OZ.parseDoubleLenient(text));
        text = config.getValue("ozsystem.location_longitude", "", "", exist);        if(exist.value != 0 && !(filter && systemParam.getOffsetY() != 0)) systemParam.setOffsetY(OZ.parseDoubleLenient(text));
    }

    // HTML5 SvgViewer設定適用ハンドラ
    public void applyHtml5SvgViewer(Html5SvgViewerSettings viewer) {
         // docindex and pageindex are parsed with parseValidNumber and stored as positions X and
         // Y; getpage_format stays text; await and useaccessibility become setAutoPrint and
         // setExportAll with false as default.
         IntRef exist = new IntRef(0);
        String command = config.getValue("html5svgviewer.command", "", "", exist);
        // applyCommand receives the raw command text, and readSettings tests the resulting action
        // afterwards.
        if(exist.value != 0) viewer.applyCommand(command);
        String target = config.getValue("html5svgviewer.rootpath", "", "", exist);
        if(exist.value != 0) viewer.setTarget(target);
        String outputName = config.getValue("html5svgviewer.exportpath", "", "", exist);
        if(exist.value != 0) viewer.setOutputName(outputName);
        String value = config.getValue("html5svgviewer.docindex", "", "", exist);
        if(exist.value != 0) viewer.setPositionX(NumberUtil.parseValidNumber(value));
        value = config.getValue("html5svgviewer.pageindex", "", "", exist);
        if(exist.value != 0) viewer.setPositionY(NumberUtil.parseValidNumber(value));
        String format = config.getValue("html5svgviewer.getpage_format", "", "", exist);
        if(exist.value != 0) viewer.setFormat(format);
        value = config.getValue("html5svgviewer.await", "", "", exist);
        if(exist.value != 0) viewer.setAutoPrint(NumberUtil.parseBooleanOrDefault(value, false));
        value = config.getValue("html5svgviewer.useaccessibility", "", "", exist);
        if(exist.value != 0) viewer.setExportAll(NumberUtil.parseBooleanOrDefault(value, false));
    }

    // 部品配置情報設定適用ハンドラ
    public void applyComponentInfo(ComponentInfoSettings componentInfo) {
         // Two component_info_xml.* keys, file name and path, stored as text.
         IntRef exist = new IntRef(0);
        String fileName = config.getValue("component_info_xml.filename", "", "", exist);        if(exist.value != 0) componentInfo.setFileName(fileName);
        String path = config.getValue("component_info_xml.path", "", "", exist);        if(exist.value != 0) componentInfo.setPath(path);
    }

    // Dialogueflow設定適用ハンドラ
    public void applyDialogueFlow(ViewOptions dialogueFlowParam) {
         // Sixteen dialogueflow.* keys into ViewOptions. The switches (display_at_startup,
         // auto_next, showdisplayname, use_only_included_list, radiobutton_use_synonym_text)
         // default to false; contentsize is parsed; every other value, including the service URL
         // and authorized key, stays text.
         IntRef exist = new IntRef(0);
        String display_area = config.getValue("dialogueflow.display_area", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setDisplay_area(display_area);
        String display_at_startup = config.getValue("dialogueflow.display_at_startup", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setDisplay_at_startup(NumberUtil.parseBooleanOrDefault(display_at_startup, false));
        String speaker = config.getValue("dialogueflow.speaker", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setSpeaker(speaker);
        String microphone = config.getValue("dialogueflow.microphone", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setMicrophone(microphone);
        String auto_next = config.getValue("dialogueflow.auto_next", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setAuto_next(NumberUtil.parseBooleanOrDefault(auto_next, false));
        String eformbot_service_url = config.getValue("dialogueflow.eformbot_service_url", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setEformbot_service_url(eformbot_service_url);
        String eformbot_authorized_key = config.getValue("dialogueflow.eformbot_authorized_key", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setEformbot_authorized_key(eformbot_authorized_key);
        String stylejson = config.getValue("dialogueflow.stylejson", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setStylejson(stylejson);
        String prev_next_navigation_rule = config.getValue("dialogueflow.prev_next_navigation_rule", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setPrev_next_navigation_rule(prev_next_navigation_rule);
        String showdisplayname = config.getValue("dialogueflow.showdisplayname", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setShowdisplayname(NumberUtil.parseBooleanOrDefault(showdisplayname, false));
        String displayname = config.getValue("dialogueflow.displayname", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setDisplayname(displayname);
        String contentsize = config.getValue("dialogueflow.contentsize", "", "", exist);
        // A failure parsing or storing the content size is swallowed, leaving the size unchanged
        // while the remaining keys are still read.
        if(exist.value != 0) try { dialogueFlowParam.setContentsize(NumberUtil.parseValidNumber(contentsize)); } catch(Exception e) { }
        String content_vertical_align = config.getValue("dialogueflow.content_vertical_align", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setContent_vertical_align(content_vertical_align);
        String ignore_types = config.getValue("dialogueflow.ignore_types", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setIgnore_types(ignore_types);
        String use_only_included_list = config.getValue("dialogueflow.use_only_included_list", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setUse_only_included_list(NumberUtil.parseBooleanOrDefault(use_only_included_list, false));
        String radiobutton_use_synonym_text = config.getValue("dialogueflow.radiobutton_use_synonym_text", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setRadiobutton_use_synonym_text(NumberUtil.parseBooleanOrDefault(radiobutton_use_synonym_text, false));
    }

    // BRL設定適用ハンドラ
    public void applyBrl(BrlSettings brl) {
         // Three brl.* keys: folder, file name and extension, all stored as text.
         IntRef exist = new IntRef(0);
        String path = config.getValue("brl.path", "", "", exist);        if(exist.value != 0) brl.setFolder(path);
        String fileName = config.getValue("brl.filename", "", "", exist);        if(exist.value != 0) brl.setPageName(fileName);
        String extension = config.getValue("brl.extension", "", "", exist);        if(exist.value != 0) brl.setExtension(extension);
    }
}
