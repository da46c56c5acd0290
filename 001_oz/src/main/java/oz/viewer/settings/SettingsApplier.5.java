package oz.viewer.settings;

import static app.core.OZ.compareIgnoreCase;
import static oz.viewer.util.NumberUtil.parseBooleanOrDefault;
import static oz.viewer.util.NumberUtil.parseValidNumber;

import app.core.IntRef;
import oz.viewer.params.ParamSource;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings2.ViewerSettings;

// Reads each viewer parameter from the parameter source and applies it to the settings object.
public class SettingsApplier {

	protected ViewerContext target;
	protected ParamSource config;

	/**
	 * Copies every parameter the source reports as present onto s, one setter per key, in a fixed
	 * order; a key the source reports as absent leaves the matching setting untouched. With
	 * noOverwrite true, the settings guarded by a bit in s.getFlags() keep their current value
	 * when that bit is set; with it false, every present key is written.
	 */
	public void applyParams(ViewerSettings s, boolean noOverwrite) {
		// One IntRef is reused for every lookup: each getValue call writes its status into
		// errInfo.value, and only a nonzero status means a value was found, so each check reads
		// the status of the lookup directly above it.
		IntRef errInfo = new IntRef(0);
		// getValue takes up to three alternative key names for the same setting; a lookup counts
		// as found only when errInfo.value is nonzero afterwards.
		String val = config.getValue("applet.isframe", "isframe", "viewer.isframe", errInfo);
		if (errInfo.value != 0) {
			// Maps the value to a count: "inprocess" gives 3, "false" gives 1 and any other text
			// gives 2, all compared without regard to case.
			if (compareIgnoreCase(val, "inprocess") == 0) {
				s.setCopies(3, true);
			} else if (compareIgnoreCase(val, "false") == 0) {
				s.setCopies(1, true);
			} else {
				s.setCopies(2, true);
			}
		}
		// Only the first key name is given here; the two empty strings stand for no alternative
		// name.
		val = config.getValue("codebase", "", "", errInfo);
		if (errInfo.value != 0)
			s.setDirectory(val);
		val = config.getValue("applet.childcount", "", "viewer.childcount", errInfo);
		if (errInfo.value != 0)
			s.setMaxPages(val);
		val = config.getValue("applet.mode", "", "viewer.mode", errInfo);
		if (errInfo.value != 0)
			s.setOutputFlags(val);
		val = config.getValue("applet.usestatusbar", "", "viewer.usestatusbar", errInfo);
		// parseBooleanOrDefault uses its second argument when the text is not a recognised
		// boolean, so the default differs per key: true here and for several display toggles,
		// false for most others.
		if (errInfo.value != 0)
			s.setNavigable(parseBooleanOrDefault(val, true));
		val = config.getValue("applet.useprogressbar", "", "viewer.useprogressbar", errInfo);
		if (errInfo.value != 0)
			s.setFitOnResize(parseBooleanOrDefault(val, true));
		val = config.getValue("applet.bgcolor", "bgcolor", "viewer.bgcolor", errInfo);
		if (errInfo.value != 0)
			s.setPageStart(val);
		val = config.getValue("applet.bgimage", "bgimage", "viewer.bgimage", errInfo);
		if (errInfo.value != 0)
			s.setOutputFile(val);
		val = config.getValue("applet.justinstall", "justInstall", "viewer.justinstall", errInfo);
		// The default here is false, so an unrecognised value turns this setting off.
		if (errInfo.value != 0)
			s.setEnabled(parseBooleanOrDefault(val, false));
		val = config.getValue("applet.showtree", "showtree", "viewer.showtree", errInfo);
		if (errInfo.value != 0)
			s.setFillSpace(parseBooleanOrDefault(val, false));
		// minzoom and maxzoom are read only under their viewer. names, with no alternative keys.
		val = config.getValue("viewer.minzoom", "", "", errInfo);
		if (errInfo.value != 0)
			s.setMinZoom(val);
		val = config.getValue("viewer.maxzoom", "", "", errInfo);
		if (errInfo.value != 0)
			s.setMaxZoom(val);
		// Zoom is applied after minzoom and maxzoom have been set.
		val = config.getValue("applet.zoom", "", "viewer.zoom", errInfo);
		if (errInfo.value != 0)
			s.setZoom(val);
		val = config.getValue("applet.largebundle", "largebundle", "viewer.largebundle", errInfo);
		// The same guarded pattern repeats below, each setting with its own bit: 0x100 here, 1, 4,
		// 2 and 8 for the four margins, 0x10, 0x40, 0x20 and 0x80 for the four added margins,
		// 0x400 for paper orientation, 0x200 for autoadjustmargin, 0x1000 for stylejson and 0x800
		// for participant. Moving a key to another bit changes which setting noOverwrite keeps.
		if (errInfo.value != 0) {
			// with noOverwrite, a value whose bit is set in getFlags() is left as it is
			if (noOverwrite) {
				if ((s.getFlags() & 0x100) == 0)
					s.setDuplex(parseBooleanOrDefault(val, false));
			} else {
				s.setDuplex(parseBooleanOrDefault(val, false));
			}
		}
		val = config.getValue("applet.ismultidocassub", "", "viewer.ismultidocassub", errInfo);
		// Whenever this key is present, setRotateToFit(true) runs as well, whatever the value
		// parses to.
		if (errInfo.value != 0) {
			s.setClipToPage(parseBooleanOrDefault(val, false));
			s.setRotateToFit(true);
		}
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
		val = config.getValue("applet.marginleft", "", "viewer.marginleft", errInfo);
		// The bits for the margins are not in key order: left is 1, top is 2, right is 4 and
		// bottom is 8.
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
		// For the added margins, left is 0x10, top is 0x20, right is 0x40 and bottom is 0x80.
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
		// The first key name is applet.useinborder but the third is viewer.useoutborder; the next
		// lookup pairs them the other way round, so each setting reads one name from each family.
		val = config.getValue("applet.useinborder", "", "viewer.useoutborder", errInfo);
		if (errInfo.value != 0)
			s.setAnnotationsVisible(parseBooleanOrDefault(val, true));
		val = config.getValue("applet.useoutborder", "", "viewer.useinborder", errInfo);
		if (errInfo.value != 0)
			s.setCommentsVisible(parseBooleanOrDefault(val, true));
		val = config.getValue("applet.showtab", "", "viewer.showtab", errInfo);
		if (errInfo.value != 0)
			s.setHasTemplate(parseBooleanOrDefault(val, false));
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
		// Any value other than "designer", compared without regard to case, turns this off, so the
		// setting is always written once the key is present.
		if (errInfo.value != 0) {
			if (compareIgnoreCase(val, "designer") == 0)
				s.setAllowAnnotate(true);
			else
				s.setAllowAnnotate(false);
		}

		// Here the viewer. name is passed as the second key name and the third is empty, unlike
		// most keys that put it third.
		val = config.getValue("applet.killprocess", "viewer.killprocess", "", errInfo);
		if (errInfo.value != 0)
			s.setCanCopy(parseBooleanOrDefault(val, true));
		// This call passes an extra true argument to getValue; the other lookups that pass it are
		// the external_functions, shim and eventscript keys further down.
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
		val = config.getValue("viewer.compatibility", "", "", errInfo);
		if (errInfo.value != 0)
			s.setPassword(val);
		val = config.getValue("viewer.ozscript_number_to_string_trim", "", "", errInfo);
		if (errInfo.value != 0)
			s.setEncrypted(parseBooleanOrDefault(val, false));
		val = config.getValue("applet.resourcefile", "", "viewer.resourcefile", errInfo);
		if (errInfo.value != 0)
			s.setWatermark(val);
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
		// a separator, totalparam is ignored even if it is set.
		val = config.getValue("viewer.totalparamseparator", "", "", errInfo);
		if (errInfo.value != 0) {
			s.setServerPath(val);
			// This lookup reuses errInfo, so the check below reflects totalparam, not the
			// separator.
			val = config.getValue("viewer.totalparam", "", "", errInfo);
			if (errInfo.value != 0)
				s.setServerName(val);
		}
		val = config.getValue("viewer.viewmode", "", "", errInfo);
		if (errInfo.value != 0)
			s.setPrintScale(val);
		// The offset and size keys that go through parseValidNumber reach their setters as
		// numbers; most other text values are passed on unparsed.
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
		// Both treeviewsize and thumbnailviewsize write setZoomLimit; when both are present, the
		// thumbnailviewsize value wins because it is applied second.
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
		val = config.getValue("viewer.paper_orientation", "", "", errInfo);
		if (errInfo.value != 0) {
			// With noOverwrite, a set 0x400 bit in getFlags() keeps the current paper orientation.
			if (noOverwrite) {
				if ((s.getFlags() & 0x400) == 0)
					s.setPaperOrientation(val);
			} else {
				s.setPaperOrientation(val);
			}
		}
		val = config.getValue("viewer.pagenavigate_by_scroll", "", "viewer.pagenavigatebyscroll", errInfo);
		if (errInfo.value != 0)
			s.setDebugMode(parseBooleanOrDefault(val, false));
		val = config.getValue("viewer.autoadjustmargin", "", "", errInfo);
		// With noOverwrite, a set 0x200 bit keeps the current value; the value defaults to false
		// when it is not a recognised boolean.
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
		// Only "true" gives 1 and "false" gives -1, both compared without regard to case; any
		// other value leaves the setting unchanged, unlike the boolean keys that fall back to a
		// default.
		if (errInfo.value != 0) {
			if (compareIgnoreCase(val, "true") == 0)
				s.setPageGap(1);
			else if (compareIgnoreCase(val, "false") == 0)
				s.setPageGap(-1);
		}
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
		val = config.getValue("viewer.foregroundimagevisible", "", "", errInfo);
		if (errInfo.value != 0)
			s.setShowPrintButton(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.foregroundimageprintable", "", "", errInfo);
		if (errInfo.value != 0)
			s.setShowSaveButton(parseBooleanOrDefault(val, true));
		val = config.getValue("viewer.pagechangecommand", "", "", errInfo);
		if (errInfo.value != 0)
			s.setShowOpenButton(parseBooleanOrDefault(val, false));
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
			// With noOverwrite, a set 0x1000 bit keeps the current header template.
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
			// With noOverwrite, a set 0x800 bit keeps the current encoding.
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
		val = config.getValue("viewer.use_resize_image_by_pixels", "", "", errInfo);
		if (errInfo.value != 0)
			s.setBufferSize(parseValidNumber(val));
		val = config.getValue("viewer.minautofontsize", "", "", errInfo);
		if (errInfo.value != 0)
			s.setTimeoutMs(val);
		val = config.getValue("viewer.designeruseaccessid", "", "", errInfo);
		if (errInfo.value != 0)
			s.setSkipCache(parseBooleanOrDefault(val, false));
	}

}
