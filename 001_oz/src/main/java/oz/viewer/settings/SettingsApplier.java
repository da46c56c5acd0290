package oz.viewer.settings;

import app.core.IntRef;
import app.core.OZ;
import app.core.SessionState;
import oz.viewer.params.ParamSource;
import oz.viewer.settings2.PrintSettings2;
import oz.viewer.settings2.PrintSettings3;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.util.NumberUtil;

/**
 * Copies values read from a ParamSource into a ViewerContext and into print and Excel settings
 * objects. Each lookup passes up to three keys plus an IntRef status, and a setter is called only
 * when the status is nonzero after the call. A missing key therefore leaves the target's existing
 * value untouched rather than resetting it.
 */
public class SettingsApplier {

    protected ViewerContext target;
    protected ParamSource config;
    protected PartRegistry defaults;
    
    /**
     * Creates an applier with no source. A source must be supplied through loadSettingsInto or
     * applySystemInfo before any apply method is used.
     */
    public SettingsApplier() {
        this(null);
    }
    
    /**
     * The target stays null until applySettings or readSettings assigns one. Callers must not read
     * it before then.
     */
    public SettingsApplier(ParamSource config) {
        this.target = null;
        this.defaults = new PartRegistry();
        this.config = config;
    }
    
    /**
     * Always builds a fresh ViewerContext, because the target passed on is null. The empty group
     * name is passed through to the group-keyed option lookups.
     */
    public ViewerContext applySystemInfo(ParamSource config) {
    	return this.loadSettingsInto(config, null, "");
    }
    
    /**
     * Replaces any earlier source with the given one and fills the target from it. When target is
     * null a new ViewerContext is created and returned, so callers should use the return value
     * rather than the argument. The final c(...) call runs only after every option has been read.
     * The given config must be non-null here, because its a() is called unconditionally even
     * though readSettings tolerates a null source.
     */
    public ViewerContext loadSettingsInto(ParamSource config, ViewerContext target, String groupName) {
        if(this.config != null) {
            this.config = null;
        }
        this.config = config;
        this.applySettings(target, groupName);
        this.target.c(this.config.a());
        return this.target;
    }
    
    /**
     * Chooses the context to fill, creating one when none is given, and stores it in this.target
     * before reading. loadSettingsInto depends on that field afterwards.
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
     * Reassigns this.target to the argument. With a null source it returns early, after the target
     * is set but before anything is read. Any Exception or Error raised while reading is reported
     * through OZ.SEND_ERROR and not rethrown. A failure part way through therefore leaves the
     * earlier options applied and the later ones unapplied.
     */
    public void readSettings(ViewerContext target, String groupName) {
        IntRef st = null;
        String aaa = null;
        this.target = target;
        if(this.config == null) {
            return;
        }
        try {
            // One status holder is shared by every lookup below, so each check reads the status
            // left by the lookup just before it.
            st = new IntRef(0);
            // Runs before the mode test, because the mode value is read from the same ab() object.
            this.applyRectangle(this.target.ab());
            // in this mode only a reduced set of options is read
			if(this.target.ab().a() == 2101264) {
                // The session URL is only overwritten when the key is present. An absent key keeps
                // whatever URL the session already holds.
                aaa = this.config.getValue("ie_image_url", "", "", st);
                if(st.value != 0) {
                    SessionState.current().url = aaa;
                }
                aaa = this.config.getValue("information.debug", "debug", "", st);
                if(st.value != 0) {
                    this.target.getInformationOptions().setDebug(aaa);
                }
                // The second and third keys act as alternative names for the same option.
                aaa = this.config.getValue("applet.allowmultiframe", "allowmultiframe", "viewer.allowmultiframe", st);
                if(st.value != 0) {
                    this.target.getViewerOptions().setAllowMultiFrame(NumberUtil.toBoolean(aaa, false));
                }
                aaa = this.config.getValue("viewer.errorcommand", "", "", st);
                if(st.value != 0) {
                    this.target.getViewerOptions().setErrorCommand(NumberUtil.toBoolean(aaa, false));
                }
                aaa = this.config.getValue("repository_agent.try_license_check", "", "", st);
                if(st.value != 0) {
                    this.target.getRepositoryOptions(groupName).setTryLicenseCheck(NumberUtil.toBoolean(aaa, false));
                }
                aaa = this.config.getValue("svg.savealternativetext", "", "", st);
                if(st.value != 0) {
                    this.target.getSvgOptions().setSaveAlternativeText(NumberUtil.toBoolean(aaa, false));
                }
                aaa = this.config.getValue("svg.framebylink", "", "", st);
                if(st.value != 0) {
                    // The fallback passed to toBoolean differs from key to key: true here, false
                    // for most neighbours. Keep each one as it is when moving lines.
                    this.target.getSvgOptions().setFrameByLink(NumberUtil.toBoolean(aaa, true));
                }
                aaa = this.config.getValue("svg.convertedimagedpi", "", "", st);
                if(st.value != 0) {
                    this.target.getSvgOptions().setConvertedImageDpi(NumberUtil.toInt(aaa));
                }
                aaa = this.config.getValue("svg.useinvertmode", "", "", st);
                if(st.value != 0) {
                    this.target.getSvgOptions().setUseInvertMode(NumberUtil.toBoolean(aaa, false));
                }
                aaa = this.config.getValue("html.savealt", "", "", st);
                if(st.value != 0) {
                    this.target.getHtmlOptions().setSaveAlt(NumberUtil.toBoolean(aaa, false));
                }
                aaa = this.config.getValue("html.imagepath", "", "", st);
                if(st.value != 0) {
                    this.target.getHtmlOptions().setImagePath(aaa);
                }
                aaa = this.config.getValue("html.convertedimagedpi", "", "", st);
                if(st.value != 0) {
                    this.target.getHtmlOptions().setConvertedImageDpi(NumberUtil.toInt(aaa));
                }
                aaa = this.config.getValue("applet.mode", "", "viewer.mode", st);
                if(st.value != 0) {
                    this.target.getViewerOptions().setMode(aaa);
                }
                aaa = this.config.getValue("applet.useprogressbar", "", "viewer.useprogressbar", st);
                if(st.value != 0) {
                    this.target.getViewerOptions().setUseProgressBar(NumberUtil.toBoolean(aaa, true));
                }
                aaa = this.config.getValue("applet.showerrormessage", "", "viewer.showerrormessage", st);
                if(st.value != 0) {
                    this.target.getViewerOptions().setShowErrorMessage(NumberUtil.toBoolean(aaa, true));
                }
                aaa = this.config.getValue("export.mode", "", "", st);
                if(st.value != 0) {
                    this.target.getExportOptions().setMode(aaa);
                }
                aaa = this.config.getValue("export.confirmsave", "", "", st);
                if(st.value != 0) {
                    this.target.getExportOptions().setConfirmSave(NumberUtil.toBoolean(aaa, true));
                }
                aaa = this.config.getValue("repository_agent.try_server_license_check", "", "", st);
                if(st.value != 0) {
                    this.target.getRepositoryOptions(groupName).setTryServerLicenseCheck(NumberUtil.toBoolean(aaa, false));
                }
                // The only lookup in this method that passes the extra boolean argument.
                aaa = this.config.getValue("global.accessid", "", "", st, true);
                if(st.value != 0) {
                    this.target.getGlobalOptions().setAccessId(aaa);
                }
            }else {
                // In this branch each option group reads itself through its own apply overload.
                // Both the repository options and d(...) are keyed by groupName.
                this.apply(this.target.getRepositoryOptions(groupName), false);
                this.apply(this.target.A());
                this.apply(this.target.e());
                this.apply(this.target.f());
                // Export options are read only while n() on them is false. Otherwise their current
                // values are kept.
                if(!target.getExportOptions().n()) {
                    this.apply(this.target.getExportOptions());
                }
                this.apply(this.target.getInformationOptions());
                this.apply(this.target.getGlobalOptions());
                this.apply(this.target.getViewerOptions());
                this.apply(this.target.B());
                this.apply(this.target.C());
                this.apply(this.target.J());
                // Uses applySection rather than apply, unlike every other group in this list.
                this.applySection(this.target.m());
                this.apply(this.target.k());
                this.apply(this.target.getHtmlOptions());
                this.apply(this.target.l());
                this.apply(this.target.d(groupName), groupName);
                this.apply(this.target.a());
                this.apply(this.target.K());
                this.apply(this.target.N());
                this.apply(this.target.t());
                this.apply(this.target.u());
                this.apply(this.target.r());
                this.apply(this.target.s());
                this.apply(this.target.n());
                this.apply(this.target.o());
                this.apply(this.target.p());
                this.apply(this.target.getSvgOptions());
                this.apply(this.target.v());
                this.apply(this.target.w());
                this.apply(this.target.x());
                this.apply(this.target.y());
                this.apply(this.target.z());
                this.apply(this.target.X());
                this.apply(this.target.D());
                this.apply(this.target.E());
                this.apply(this.target.F());
                this.apply(this.target.G());
                this.apply(this.target.H());
                this.apply(this.target.O());
                this.apply(this.target.P());
                this.apply(this.target.Q());
                this.apply(this.target.R());
                this.apply(this.target.S());
                this.apply(this.target.T());
                this.apply(this.target.U());
                this.apply(this.target.V());
                this.apply(this.target.W());
                this.apply(this.target.Y());
                this.apply(this.target.aa());
                this.apply(this.target.Z());
                this.apply(this.target.ac());
                this.apply(this.target.ad());
                this.apply(this.target.ae());
            }
        }catch(Exception ex) {
            OZ.SEND_ERROR(ex.getMessage());
        }catch(Error ex) {
            OZ.SEND_ERROR(ex.getMessage());
        }
    }

    /**
     * Requires a non-null source, since there is no null check here. Settings whose keys are
     * absent keep their current values.
     */
    public void applyPrintSettings(PrintSettings2 settings) {
        IntRef st = new IntRef(0);
        String aaa = this.config.getValue("print.style", "", "", st);
        if(st.value != 0) {
            settings.setStyle(aaa);
        }
        aaa = this.config.getValue("print.spoolpages", "", "", st);
        if(st.value != 0) {
            settings.setSpoolPages(aaa);
        }
        // The second key is an alternative name for the same setting. The same pattern appears for
        // copies, inversepaper, lockopt, printername and pages.
        aaa = this.config.getValue("print.usedefaultpaper", "usedefaultpaper", "", st);
        if(st.value != 0) {
            settings.setUseDefaultPaper(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.adjust", "", "", st);
        if(st.value != 0) {
            settings.setAdjust(NumberUtil.toBoolean(aaa, true));
        }
        aaa = this.config.getValue("print.alldocument", "", "", st);
        if(st.value != 0) {
            settings.setAllDocument(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.collate", "", "", st);
        if(st.value != 0) {
            settings.setCollate(NumberUtil.toBoolean(aaa, true));
        }
        aaa = this.config.getValue("print.copies", "numberofcopies", "", st);
        if(st.value != 0) {
            settings.setCopies(aaa);
        }
        aaa = this.config.getValue("print.ignoreerror", "", "", st);
        if(st.value != 0) {
            settings.setIgnoreError(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.inversepaper", "inversepaper", "", st);
        if(st.value != 0) {
            settings.setInversePaper(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.lockopt", "lockprint", "", st);
        if(st.value != 0) {
            settings.setLockOption(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.pageorder", "", "", st);
        if(st.value != 0) {
            settings.setPageOrder(aaa);
        }
        aaa = this.config.getValue("print.pageorient", "", "", st);
        if(st.value != 0) {
            settings.setPageOrient(aaa);
        }
        // print.selection is accepted as another name for print.pages.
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
            settings.setPrintByPage(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.printername", "printername", "", st);
        if(st.value != 0) {
            settings.setPrinterName(aaa);
        }
        // Must be read before print.pagerange and print.reports, because both of those checks
        // consult isUseSelectedReport().
        aaa = this.config.getValue("print.useselectedreport", "", "", st);
        if(st.value != 0) {
            settings.setUseSelectedReport(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.useprintercopies", "", "", st);
        if(st.value != 0) {
            settings.setUsePrinterCopies(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.printcomment", "", "", st);
        if(st.value != 0) {
            settings.setPrintComment(aaa);
        }
        // A page range of "selectedreport" is taken only when selected reports are enabled. Any
        // other value is always taken when present. The comparison goes through OZ.compare, and a
        // result of 0 means a match.
        aaa = this.config.getValue("print.pagerange", "", "", st);
        // "selectedreport" is only taken when selected reports are in use
        if(st.value != 0 && (OZ.compare(aaa, "selectedreport") != 0 || settings.isUseSelectedReport())) {
            settings.setPageRange(aaa);
        }
        aaa = this.config.getValue("print.once", "", "", st);
        if(st.value != 0) {
            settings.setOnce(NumberUtil.toBoolean(aaa, false));
        }
        // Three spellings are accepted for the print mode: print.mode, printonly and print.only.
        aaa = this.config.getValue("print.mode", "printonly", "print.only", st);
        if(st.value != 0) {
            settings.setMode(aaa);
        }
        aaa = this.config.getValue("print.close", "", "", st);
        if(st.value != 0) {
            settings.setClose(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.command", "", "", st);
        if(st.value != 0) {
            settings.setCommand(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.usedialogopt", "", "", st);
        if(st.value != 0) {
            settings.setUseDialogOption(NumberUtil.toBoolean(aaa, false));
        }
        // This key has no "print." prefix, unlike its neighbours.
        aaa = this.config.getValue("printProtection", "", "", st);
        if(st.value != 0) {
            settings.setPrintProtection(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.orientation", "", "", st);
        if(st.value != 0) {
            settings.setOrientation(aaa);
        }
        aaa = this.config.getValue("print.externalmodule", "", "", st);
        if(st.value != 0) {
            settings.setExternalModule(aaa);
        }
        aaa = this.config.getValue("print.per_page_in_largebundle", "", "", st);
        if(st.value != 0) {
            settings.setPerPageInLargeBundle(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.jobname", "", "", st);
        if(st.value != 0) {
            settings.setJobName(aaa);
        }
        aaa = this.config.getValue("print.gray", "", "", st);
        if(st.value != 0) {
            settings.setGray(NumberUtil.toBoolean(aaa, false));
        }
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
            settings.setUseSpoolPerCollate(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.trayname", "", "", st);
        if(st.value != 0) {
            settings.setTrayName(aaa);
        }
        aaa = this.config.getValue("print.useprintstop", "", "", st);
        if(st.value != 0) {
            settings.setUsePrintStop(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.shownoprinter", "", "", st);
        if(st.value != 0) {
            settings.setShowNoPrinter(NumberUtil.toBoolean(aaa, false));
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
            settings.setImageCache(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.dividepage", "", "", st);
        if(st.value != 0) {
            settings.setDividePage(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.backgroundalphadpi", "", "", st);
        if(st.value != 0) {
            settings.setBackgroundAlphaDpi(aaa);
        }
        aaa = this.config.getValue("print.properties", "", "", st);
        if(st.value != 0) {
            settings.setProperties(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.chart_areafigures_at_grayscale", "", "", st);
        if(st.value != 0) {
            settings.setChartAreaFiguresAtGrayscale(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.imagedisposable", "", "", st);
        if(st.value != 0) {
            settings.setImageDisposable(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.printfile", "", "", st);
        if(st.value != 0) {
            settings.setPrintFile(aaa);
        }
        aaa = this.config.getValue("print.useonespool", "", "", st);
        if(st.value != 0) {
            settings.setUseOneSpool(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.fittominimumdpi", "", "", st);
        if(st.value != 0) {
            settings.setFitToMinimumDpi(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.useprinterpaper", "", "", st);
        if(st.value != 0) {
            settings.setUsePrinterPaper(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.skip", "", "", st);
        if(st.value != 0) {
            settings.setSkip(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.duplexprintbyreport_at_concatpage", "", "", st);
        if(st.value != 0) {
            settings.setDuplexPrintByReportAtConcatPage(NumberUtil.toBoolean(aaa, false));
        }
        // The report list is looked up only when selected reports are enabled. Otherwise
        // print.reports is never read and the existing list stays.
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
            settings.setShowSkipDialog(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.printmemo", "", "", st);
        if(st.value != 0) {
            settings.setPrintMemo(aaa);
        }
        aaa = this.config.getValue("print.donot_print_at_invalid_image", "", "", st);
        if(st.value != 0) {
            settings.setDoNotPrintAtInvalidImage(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("print.donot_print_at_invalid_script", "", "", st);
        if(st.value != 0) {
            settings.setDoNotPrintAtInvalidScript(NumberUtil.toBoolean(aaa, false));
        }
    }

    /**
     * Requires a non-null source. Settings whose keys are absent keep their current values.
     */
    public void applyExcelSettings(PrintSettings3 settings) {
        IntRef st = new IntRef(0);
        String aaa = this.config.getValue("excel.arrangestyle", "xarrangestyle", "", st);
        if(st.value != 0) {
            settings.setArrangeStyle(aaa);
        }
        aaa = this.config.getValue("excel.exceptfirstpage", "xexceptfirstpage", "", st);
        if(st.value != 0) {
            settings.setExceptFirstPage(aaa);
        }
        aaa = this.config.getValue("excel.savetointeger", "", "", st);
        if(st.value != 0) {
            settings.setSaveToInteger(aaa);
        }
        aaa = this.config.getValue("excel.lockopt", "lockexcelopt", "", st);
        if(st.value != 0) {
            settings.setLockOption(aaa);
        }
        aaa = this.config.getValue("excel.matchmode", "xmatchmode", "", st);
        if(st.value != 0) {
            settings.setMatchMode(aaa);
        }
        aaa = this.config.getValue("excel.matchsubmode", "xmatchsubmode", "", st);
        if(st.value != 0) {
            settings.setMatchSubMode(aaa);
        }
        aaa = this.config.getValue("excel.removerange", "xremoverange", "", st);
        if(st.value != 0) {
            settings.setRemoveRange(aaa);
        }
        // The extra true argument is passed both here and to setNumberFormat. Keep it when editing
        // these calls.
        aaa = this.config.getValue("excel.savefont", "", "", st);
        if(st.value != 0) {
            settings.setSaveFont(aaa, true);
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
        // Three names are accepted for the output directory, tried in the order given.
        aaa = this.config.getValue("excel.path", "excel.outdir", "xoutdir", st);
        if(st.value != 0) {
            settings.setPath(aaa);
        }
        aaa = this.config.getValue("excel.filename", "xfilename", "", st);
        if(st.value != 0) {
            settings.setFileName(aaa);
        }
        aaa = this.config.getValue("excel.savemode", "", "", st);
        if(st.value != 0) {
            settings.setSaveMode(aaa);
        }
        aaa = this.config.getValue("excel.savenumbertype", "", "", st);
        if(st.value != 0) {
            settings.setSaveNumberType(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("excel.savedatetype", "", "", st);
        if(st.value != 0) {
            settings.setSaveDateType(NumberUtil.toBoolean(aaa, false));
        }
        aaa = this.config.getValue("excel.removeranges", "", "", st);
        if(st.value != 0) {
            settings.setRemoveRanges(aaa);
        }
        // The width and height keys are consulted only when autofit parses as true. If they are
        // absent, both fall back to 1. For example, autofit=true with only autofitwidth=2 calls
        // setAutoFit(2, 1, true). A false or absent autofit leaves the autofit settings untouched.
        aaa = this.config.getValue("excel.autofit", "", "", st);
        if(st.value != 0 && NumberUtil.toBoolean(aaa, false)) {
            int width = 1;
            int height = 1;
            aaa = this.config.getValue("excel.autofitwidth", "", "", st);
            if(st.value != 0) {
                width = NumberUtil.toInt(aaa);
            }
            aaa = this.config.getValue("excel.autofitheight", "", "", st);
            if(st.value != 0) {
                height = NumberUtil.toInt(aaa);
            }
            settings.setAutoFit(width, height, true);
        }
        
        // Only positive values are applied. A zero, a negative number or any text that toInt turns
        // into a value of 0 or less leaves the current minimum unchanged.
        int cellw = 0;
        int cellh = 0;
        aaa = this.config.getValue("excel.minimum_cellwidth", "", "", st);
        if(st.value != 0) {
            cellw = NumberUtil.toInt(aaa);
            if(cellw > 0) {
                settings.setMinimumCellWidth(cellw);
            }
        }
        aaa = this.config.getValue("excel.minimum_cellheight", "", "", st);
        if(st.value != 0) {
            cellh = NumberUtil.toInt(aaa);
            if(cellh > 0) {
                settings.setMinimumCellHeight(cellh);
            }
        }
        aaa = this.config.getValue("excel.savelinkurl", "", "", st);
        if(st.value != 0) {
            settings.setSaveLinkUrl(NumberUtil.toBoolean(aaa, true));
        }

        aaa = this.config.getValue("excel.savebyhtml", "", "", st);
        if(st.value != 0) {
            settings.setSaveByHtml(NumberUtil.toBoolean(aaa, false));
        }

        aaa = this.config.getValue("excel.savetogeneral", "", "", st);
        if(st.value != 0) {
            settings.setSaveToGeneral(NumberUtil.toBoolean(aaa, false));
        }

        aaa = this.config.getValue("excel.convertedimagedpi", "", "", st);
        if(st.value != 0) {
            settings.setConvertedImageDpi(NumberUtil.toInt(aaa));
        }

        aaa = this.config.getValue("excel.use_excel_margin", "", "", st);
        if(st.value != 0) {
            settings.setUseExcelMargin(NumberUtil.toBoolean(aaa, true));
        }

        aaa = this.config.getValue("excel.use_default_color_palette", "", "", st);
        if(st.value != 0) {
            settings.setUseDefaultColorPalette(NumberUtil.toBoolean(aaa, true));
        }

        aaa = this.config.getValue("excel.showgridlines", "", "", st);
        if(st.value != 0) {
            settings.setShowGridLines(NumberUtil.toBoolean(aaa, true));
        }

        aaa = this.config.getValue("excel.shrinktofit", "", "", st);
        if(st.value != 0) {
            settings.setShrinkToFit(NumberUtil.toBoolean(aaa, false));
        }

        aaa = this.config.getValue("excel.save_numberformatstring_to_empty", "", "", st);
        if(st.value != 0) {
            settings.setSaveNumberFormatStringToEmpty(NumberUtil.toBoolean(aaa, false));
        }

        aaa = this.config.getValue("excel.insert_horizontal_pagebreaks", "", "", st);
        if(st.value != 0) {
            settings.setInsertHorizontalPageBreaks(NumberUtil.toBoolean(aaa, false));
        }

        aaa = this.config.getValue("excel.largebundle", "", "", st);
        if(st.value != 0) {
            settings.setLargeBundle(NumberUtil.toBoolean(aaa, false));
        }

        aaa = this.config.getValue("excel.zoom", "", "", st);
        if(st.value != 0) {
            settings.setZoom(aaa);
        }
        
        // A conversion or setter failure is swallowed here and the freeze row keeps its previous
        // value. The same applies to the column below. These two are the only lookups in this
        // method guarded this way.
        aaa = this.config.getValue("excel.freezepanes_row", "", "", st);
        if(st.value != 0) {
            int rowIndex = 0;
            try {
                rowIndex = NumberUtil.toInt(aaa);
                settings.setFreezePanesRow(rowIndex, false);
            }catch(Exception ex) {
            }
        }
        // The column is passed on as raw text, unlike the row, which is converted to an int first.
        aaa = this.config.getValue("excel.freezepanes_column", "", "", st);
        if(st.value != 0) {
            try {
                settings.setFreezePanesColumn(aaa, false);
            }catch(Exception ex) {
            }
        }
        aaa = this.config.getValue("excel.savememo", "", "", st);
        if(st.value != 0) {
            settings.setSaveMemo(aaa);
        }
        aaa = this.config.getValue("excel.headerfooter_export_type", "", "", st);
        if(st.value != 0) {
            settings.setHeaderFooterExportType(aaa);
        }
    }
}
