/*
 * Turns the viewer's export settings into a JSON object and sends it to the report controller as
 * an "Export" command. The constructor fixes what does not depend on the export type: whether
 * export is enabled, the output format, the disk or mail target, and the array of report titles to
 * save. Each export call builds a fresh object. It adds file and zip keys, either the full set
 * from the type's PageSettings or a plain set for types 11, 13 and 30, then type-specific keys,
 * and sends it. Per-type settings are read from options on every call, so changes made after
 * construction are picked up.
 */
package oz.viewer.export;

import app.core.OZ;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.format.ContentFilter;
import oz.viewer.format.MenuLookup;
import oz.viewer.settings2.TextExportSettings;
import oz.viewer.settings2.PageSettings;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings2.PdfSettings;
import oz.viewer.util.JsonArrayBuilder;
import oz.viewer.util.JsonObjectBuilder;

public class ExportRequest {
	/**
	 * Supplies the pages and titles in the constructor, then receives the finished command.
	 */
	private final ReportController document;
	private final ViewerContext options;

	/**
	 * Taken from isCommentingAllowed; when false, format, target and reportName stay null and
	 * export does nothing.
	 */
	private final boolean enabled;
	private final String format;
	private final String target;
	/**
	 * Built once and reused by every export call, so reports added later are not listed.
	 */
	private final JsonArrayBuilder reportName;

	/**
	 * documentView and filter are read only here, to choose which titles go into reportName.
	 */
	public ExportRequest(final ReportController document, final ViewerContext options, final DocumentView documentView, final ContentFilter filter) {
		this.document = document;
		this.options = options;

		this.enabled = document.isCommentingAllowed();
		if (!enabled) {
			format = null;
			target = null;
			reportName = null;
			return;
		}

		final JsonArrayBuilder arrayBuilder = new JsonArrayBuilder();
		final boolean singleDocument = options.getDocumentInfo().isSingleDocument();
		final boolean singleOutput = options.getExportOptions().isSaveOneFile();
		final boolean multiDoc = options.getExportOptions().isSaveMultiDoc();

		// Every qualifying report is listed when the document is single, output goes to one file,
		// multi-doc saving is on, or the filter accepts type 11 while save-all is set; otherwise
		// only the shown view's title is listed.
		if (singleDocument || singleOutput || multiDoc
				|| (filter.accepts(11) && options.getOzdOptions().isSaveAll())) {
			final int pageCount = document.getPageCount();
			for (int i = 0; i < pageCount; i++) {
				final DocumentView page = document.getReport(i);
				// Skips auto-fit reports and reports whose page manager counts zero pages, so
				// empty reports produce no title.
				if (!page.isAutoFit() && page.getPageManager().countPages(false) > 0) {
					arrayBuilder.add(page.getTitle());
				}
			}
		} else {
			// 表示文書のみ保存
			arrayBuilder.add(documentView.getTitle());
		}

		this.reportName = arrayBuilder;

		format = options.getExportOptions().getOutputFormat();

		// Target code 0 maps to "disk", 1 and 2 both map to "ozmail", and any other code leaves
		// target null so export omits the key.
		switch (options.getExportOptions().getTargetType()) {
		case 0:
			target = "disk";
			break;
		case 1:
		case 2:
			target = "ozmail";
			break;
		default:
			target = null;
			break;
		}
	}

	/**
	 * エクスポートを実行します。
	 * @param typeId エクスポートタイプ
	 * @param code code オプション
	 * @param filepath ファイルパス
	 */
	public void export(final int typeId, final boolean code, final String filepath) {
		if (!enabled) {
			return;
		}

		// Keys common to all types go in first; the type-specific helpers only add keys after
		// them.
		final JsonObjectBuilder json = new JsonObjectBuilder();
		json.put("format", format);
		if (target != null) {
			json.put("target", target);
		}
		json.put("reportname", reportName);

		// these types carry no page settings
		if (typeId == 11 || typeId == 13 || typeId == 30) {
			// These types get only a file name and path, with zip forced off and no page options.
			addPlainFileOptions(json, filepath);
		} else {
			// Every other type reads its PageSettings through MenuLookup; the cast requires the
			// lookup to return a PageSettings for that id.
			final PageSettings pageSettings = (PageSettings) MenuLookup.lookup(options, typeId);
			addFileOptions(json, code, filepath, pageSettings);
		}
		// The "code" key is written by addFileOptions for page-setting types and by the helpers
		// for 11, 13 and 30, so each path writes it once.
		addOptionsForType(json, typeId, code);

		// Serialised only now, after every helper has added its keys.
		document.sendCommand("Export", json.toJson());
	}

	/**
	 * Builds the file, zip, page-range and save-flag keys from the export options and the type's
	 * PageSettings.
	 */
	private void addFileOptions(final JsonObjectBuilder json, final boolean code, final String filepath, final PageSettings pageSettings) {
		String path;
		String filename;

		// Backslashes become slashes before splitting at the last slash: "C:\out\a.pdf" gives path
		// "C:/out/" and filename "a.pdf". A path with no slash, such as "a.pdf", gives empty
		// strings for both.
		final String targetFilePath = OZ.replaceText(filepath, "\\", "/");
		final int pos = targetFilePath.lastIndexOf('/');
		if (pos < 0 || pos >= targetFilePath.length()) {
			path = "";
			filename = "";
		} else {
			path = targetFilePath.substring(0, pos + 1);
			filename = targetFilePath.substring(pos + 1, targetFilePath.length());
		}

		json.putValue("zip", options.getExportOptions().isZip(), true);
		// Sends only whether a zip password is set, never the password.
		json.putValue("zippassword", !OZ.isNullOrEmptyText(options.getExportOptions().getZipPassword()), true);

		// When zipping without an explicit zip path, falls back to the page folder, then to the
		// default zip path; zipfilename below follows the same order with the page name.
		String zippath = options.getExportOptions().getZipPath();
		if (options.getExportOptions().isZip() && OZ.isNullOrEmptyText(zippath)) {
			zippath = pageSettings.getFolder();
			if (OZ.isNullOrEmptyText(zippath)) {
				zippath = options.getExportOptions().getDefaultZipPath();
			}
		}
		String zipfilename = options.getExportOptions().getZipFileName();
		if (options.getExportOptions().isZip() && OZ.isNullOrEmptyText(zipfilename)) {
			zipfilename = pageSettings.getPageName();
			if (OZ.isNullOrEmptyText(zipfilename)) {
				zipfilename = options.getExportOptions().getDefaultZipFileName();
			}
		}
		// Appends ".zip" when a name longer than four characters lacks it in any case: "report"
		// becomes "report.zip", "a.ZIP" is kept, and a name of four characters or fewer, such as
		// "abc", is left unchanged.
		if (zipfilename.length() > 4
				&& OZ.compareIgnoreCase(zipfilename.substring(zipfilename.length() - 4, zipfilename.length()),
						".zip") != 0) {
			zipfilename += ".zip";
		}

		// When zipping, "path" carries the zip folder, so "path" and "zippath" end up equal.
		if (options.getExportOptions().isZip()) {
			path = zippath;
		}

		json.put("filename", filename);
		json.put("path", path);
		json.put("zippath", zippath);
		json.put("zipfilename", zipfilename);
		json.putValue("code", code, true);
		json.putValue("largebundle", pageSettings.isWrapText(), true);
		json.putValue("exportbypage", pageSettings.isExportByPage(), true);
		json.putValue("executefile", options.getExportOptions().isExecuteFile(), true);
		json.putValue("convertedimagedpi", pageSettings.getDpi(), false);
		json.putValue("saveonefile", pageSettings.isSaveOneFile(), true);
		json.putValue("savemultidoc", options.getExportOptions().isSaveMultiDoc(), true);
		// Sends the controller's busy flag, so an export started while busy is marked silent.
		json.putValue("silentexecute", document.busy, true);

		// all or selected
		String pagemode = "";
		// Print scale 1 to 4 maps to All, Current, Selected and Range; any other value sends an
		// empty pagemode. Only Range adds "pagerange", taken from the range text.
		final int type = pageSettings.getPrintScale();
		if (type == 1) {
			pagemode = "All";
		} else if (type == 2) {
			pagemode = "Current";
		} else if (type == 3) {
			pagemode = "Selected";
		} else if (type == 4) {
			pagemode = "Range";
			json.put("pagerange", pageSettings.getRangeText());
		}
		json.put("pagemode", pagemode);

		// 保存対象
		json.putValue("savelabel", pageSettings.isShowHeader(), true);
		// Each save flag is copied from a fixed PageSettings boolean, so changing a key here
		// changes what the receiver saves.
		json.putValue("saveimage", pageSettings.isShowFooter(), true);
		json.putValue("savebarcode", pageSettings.isShowBorders(), true);
		json.putValue("savepdf417", pageSettings.isShowGrid(), true);
		json.putValue("saveqrbarcode", pageSettings.isSmoothing(), true);
		json.putValue("savedatamatrixbarcode", pageSettings.isColorMode(), true);
		json.putValue("savehtml", pageSettings.isDuplex(), true);
		json.putValue("savechart", pageSettings.isFitToPage(), true);
		json.putValue("saveline", pageSettings.isLandscape(), true);
		json.putValue("savecircle", pageSettings.isEmbedFonts(), true);
		json.putValue("savearrow", pageSettings.isCollate(), true);
		json.putValue("saverect", pageSettings.isCompressImages(), true);
		json.putValue("savecheckmark", pageSettings.isShowComponents(), true);
	}

	/**
	 * Used for types 11, 13 and 30: the same path split as addFileOptions, but zip is off with
	 * empty zip path and name, and no page settings are read.
	 */
	private void addPlainFileOptions(final JsonObjectBuilder json, final String filepath) {
		String path;
		String filename;

		final String targetFilePath = OZ.replaceText(filepath, "\\", "/");
		final int pos = targetFilePath.lastIndexOf('/');
		if (pos < 0 || pos >= targetFilePath.length()) {
			path = "";
			filename = "";
		} else {
			path = targetFilePath.substring(0, pos + 1);
			filename = targetFilePath.substring(pos + 1, targetFilePath.length());
		}

		json.put("filename", filename);
		json.put("path", path);
		json.putValue("zip", false, true);
		json.putValue("zippassword", false, true);
		json.put("zippath", "");
		json.put("zipfilename", "");
	}

	/**
	 * Adds the keys for one type id. Ids with no case, such as 7, 12, 18, 20 to 22 and 26 to 28,
	 * add nothing. Types 0, 17 and 29 share the spreadsheet keys, and 14 and 15 share the HML
	 * keys.
	 */
	private void addOptionsForType(final JsonObjectBuilder json, final int typeId, final boolean code) {
		switch (typeId) {
		case 0:
		case 17:
		case 29:
			addSpreadsheetOptions(json);
			break;

		case 1:
			// Type 1 reads the PPT options inline.
			json.putValue("saveastable", options.getPptOptions().isSaveAsTable(), true);
			json.putValue("savebyhtml", options.getPptOptions().isSaveByHtml(), true);
			break;

		case 2:
			addWordOptions(json);
			break;

		case 3:
			addDocumentInfo(json);
			break;

		case 4:
			addSeparatorOptions(json, options.getTextOptions());
			break;

		case 5:
			addSeparatorOptions(json, options.getCsvOptions());
			break;

		case 6:
			json.putValue("savelinkurl", options.getSvgOptions().isEnabled(), true);
			json.putValue("savemultipage", options.getSvgOptions().isSaveMultiPage(), true);
			break;

		case 8:
			addImageOptions(json);
			break;

		case 9:
			json.put("zoom", options.getJpegOptions().getZoom());
			json.put("quality", options.getJpegOptions().getQuality());
			break;

		case 10:
			addImageFormatOptions(json);
			break;

		case 11:
			addProtectionOptions(json, code);
			break;

		case 13:
			addSeparatorTextOptions(json, code);
			break;

		case 14:
		case 15:
			addHtmlOptions(json);
			break;

		case 16:
			addRtfOptions(json);
			break;

		case 19:
			addSavedFontOptions(json);
			break;

		case 23:
			addSpreadsheetFilterOptions(json);
			break;

		case 24:
			json.put("zoom", options.getPngOptions().getZoomPercent());
			break;

		case 25:
			json.put("zoom", options.getGifOptions().getZoomPercent());
			break;

		case 30:
			addExtensionOptions(json, code);
			break;

		case 31:
			json.putValue("savetoheaderfooter",
					options.getDocxOptions().isSaveToHeaderFooter(), true);
			break;

		case 32:
			addHtmlOptions2(json);
			break;
		}
	}

	/**
	 * Spreadsheet keys from the Excel options for types 0, 17 and 29. The three layout codes
	 * become strings; 0 or any unlisted code becomes "". For example, layout style 2 sends
	 * savemode "ignoreprops".
	 */
	private void addSpreadsheetOptions(final JsonObjectBuilder json) {
		String savemode;
		String matchmode;
		String matchsubmode;
		final int tmpcode = options.getExcelOptions().getLayoutStyle();
		switch (tmpcode) {
		case 1:
			savemode = "keepform";
			break;

		case 2:
			savemode = "ignoreprops";
			break;

		case 3:
			savemode = "ignoreblank";
			break;

		default:
			savemode = "";
		}

		json.put("savemode", savemode);
		final int tmpcode1 = options.getExcelOptions().getSheetLayout();
		switch (tmpcode1) {
		case 1:
			matchmode = "pagepersheet";
			break;

		case 2:
			matchmode = "columnpersheet";
			break;

		default:
			matchmode = "";
		}

		json.put("matchmode", matchmode);
		final int tmpcode2 = options.getExcelOptions().getColumnOrder();
		switch (tmpcode2) {
		case 1:
			matchsubmode = "rowfirst";
			break;

		case 2:
			matchsubmode = "columnfirst";
			break;

		default:
			matchsubmode = "";
		}

		json.put("matchsubmode", matchsubmode);
		json.putValue("removeblank", options.getExcelOptions().isRemoveBlank(), true);

		json.putValue("usesavefont", options.getExcelOptions().isCaptionOverride(), true);
		json.put("savefont", options.getExcelOptions().getCaption());
		json.put("savefontsize", options.getExcelOptions().getSaveFontSize());

		json.put("removeoption", options.getExcelOptions().getRemoveOption());

		// A null or empty exclude range falls back to the default remove range.
		String tmprange = options.getExcelOptions().getExcludeRange();
		if (OZ.isNullOrEmptyText(tmprange)) {
			tmprange = options.getExcelOptions().getDefaultRemoveRange();
		}
		json.put("removerange", tmprange);
		json.putValue("savetointeger", options.getExcelOptions().isSaveToInteger(), true);

		json.putValue("savenumbertype", options.getExcelOptions().isSaveNumberType(), true);
		json.put("savenumberformat", options.getExcelOptions().getNumberFormat());
		json.putValue("autofit", options.getExcelOptions().isEnabled(), true);
		json.put("autofitwidth", options.getExcelOptions().getScaleX());
		json.put("autofitheight", options.getExcelOptions().getScaleY());
		json.put("minimumcellwidth", options.getExcelOptions().getMinCellWidth());
		json.put("minimumcellheight", options.getExcelOptions().getMinCellHeight());
		json.putValue("savebyhtml", options.getExcelOptions().isSaveByHtml(), true);
		json.putValue("savelinkurl", options.getExcelOptions().isSaveLinkUrl(), true);
		json.putValue("savetogeneral", options.getExcelOptions().isSaveToGeneral(), true);
		json.putValue("savedatetype", options.getExcelOptions().isSaveDateType(), true);
		json.putValue("showgridlines", options.getExcelOptions().isPrintGridlines(), true);
		json.putValue("shrinktofit", options.getExcelOptions().isShrinkToFit(), true);
		json.put("zoom", options.getExcelOptions().getScalePercentage());

		// The freeze-pane keys take getMaxRows and getEncoding as they are.
		json.put("freezepanes_row", options.getExcelOptions().getMaxRows());
		json.put("freezepanes_column", options.getExcelOptions().getEncoding());

		json.put("headerfooter_export_type", options.getExcelOptions().getHeaderModeName());
	}

	/**
	 * Same keys and code mapping as addSpreadsheetOptions, but read from the XLSX options for type
	 * 23, and without the savetointeger and savebyhtml keys.
	 */
	private void addSpreadsheetFilterOptions(final JsonObjectBuilder json) {
		String savemode;
		String matchmode;
		String matchsubmode;
		final int tmpcode = options.getXlsxOptions().getLayoutStyle();
		switch (tmpcode) {
		case 1:
			savemode = "keepform";
			break;

		case 2:
			savemode = "ignoreprops";
			break;

		case 3:
			savemode = "ignoreblank";
			break;

		default:
			savemode = "";
		}

		json.put("savemode", savemode);
		final int tmpcode1 = options.getXlsxOptions().getSheetLayout();
		switch (tmpcode1) {
		case 1:
			matchmode = "pagepersheet";
			break;

		case 2:
			matchmode = "columnpersheet";
			break;

		default:
			matchmode = "";
		}

		json.put("matchmode", matchmode);
		final int tmpcode2 = options.getXlsxOptions().getColumnOrder();
		switch (tmpcode2) {
		case 1:
			matchsubmode = "rowfirst";
			break;

		case 2:
			matchsubmode = "columnfirst";
			break;

		default:
			matchsubmode = "";
		}

		json.put("matchsubmode", matchsubmode);
		json.putValue("removeblank", options.getXlsxOptions().isRemoveBlank(), true);

		json.putValue("usesavefont", options.getXlsxOptions().isCaptionOverride(), true);
		json.put("savefont", options.getXlsxOptions().getCaption());
		json.put("savefontsize", options.getXlsxOptions().getSaveFontSize());

		json.put("removeoption", options.getXlsxOptions().getRemoveOption());

		String removerange = options.getXlsxOptions().getExcludeRange();
		// Only an empty string triggers the default here, so getExcludeRange must return non-null.
		if (removerange.length() == 0) {
			removerange = options.getXlsxOptions().getDefaultRemoveRange();
		}
		json.put("removerange", removerange);
		json.putValue("savenumbertype", options.getXlsxOptions().isSaveNumberType(), true);

		json.put("savenumberformat", options.getXlsxOptions().getNumberFormat());
		json.putValue("autofit", options.getXlsxOptions().isEnabled(), true);

		json.put("autofitwidth", options.getXlsxOptions().getScaleX());
		json.put("autofitheight", options.getXlsxOptions().getScaleY());
		json.put("minimumcellwidth", options.getXlsxOptions().getMinCellWidth());
		json.put("minimumcellheight", options.getXlsxOptions().getMinCellHeight());
		json.putValue("savelinkurl", options.getXlsxOptions().isSaveLinkUrl(), true);

		json.putValue("savetogeneral", options.getXlsxOptions().isSaveToGeneral(), true);
		json.putValue("savedatetype", options.getXlsxOptions().isSaveDateType(), true);
		json.putValue("showgridlines", options.getXlsxOptions().isPrintGridlines(), true);
		json.putValue("shrinktofit", options.getXlsxOptions().isShrinkToFit(), true);
		json.put("zoom", options.getXlsxOptions().getScalePercentage());
		json.put("freezepanes_row", options.getXlsxOptions().getMaxRows());
		json.put("freezepanes_column", options.getXlsxOptions().getEncoding());

		json.put("headerfooter_export_type", options.getXlsxOptions().getHeaderModeName());
	}

	/**
	 * Word keys for type 2, all booleans from the DOC options.
	 */
	private void addWordOptions(final JsonObjectBuilder json) {
		json.putValue("saveastable", options.getDocOptions().isSaveAsTable(), true);

		json.putValue("saveasxml", options.getDocOptions().isSaveAsXml(), true);
		json.putValue("savelinkurl", options.getDocOptions().isSaveLinkUrl(), true);
		json.putValue("savelinktoc", options.getDocOptions().isSaveLinkToc(), true);
		json.putValue("savetoheaderfooter", options.getDocOptions().isSaveToHeaderFooter(), true);
	}

	/**
	 * PDF document info for type 3: the five text fields are sent as strings, and the two password
	 * keys as booleans.
	 */
	private void addDocumentInfo(final JsonObjectBuilder json) {
		json.put("title", options.getPdfOptions().getTitle());
		json.put("subject", options.getPdfOptions().getPdfSubject());
		json.put("author", options.getPdfOptions().getPdfAuthor());
		json.put("producer", options.getPdfOptions().getApplicationName());
		json.put("keyword", options.getPdfOptions().getKeywords());

		// Only whether the producer and creator strings are non-empty is sent, as the
		// masterpassword and userpassword flags; the strings themselves are not.
		if (options.getPdfOptions().getProducer().compareTo("") == 0) {
			json.putValue("masterpassword", false, true);
		} else {
			json.putValue("masterpassword", true, true);
		}

		if (options.getPdfOptions().getCreator().compareTo("") == 0) {
			json.putValue("userpassword", false, true);
		} else {
			json.putValue("userpassword", true, true);
		}

		json.putValue("printable", options.getPdfOptions().isToolbarVisible(), true);
		json.putValue("savecharttoimage", options.getPdfOptions().isScrollbarsVisible(), true);
		json.putValue("fontembedding", options.getPdfOptions().isScreenReaderAccess(), true);
		json.putValue("savelinkurl", options.getPdfOptions().isEnabled(), true);
		json.putValue("savelinktoc", options.getPdfOptions().isSaveLinkToc(), true);
		json.putValue("contentscopy", options.getPdfOptions().isPreviewEnabled(), true);
		// The permission level is boxed and looked up in PERMISSION_NAMES, so "changeable" carries
		// the mapped name rather than the number.
		json.put("changeable", PdfSettings.PERMISSION_NAMES.get(Integer.valueOf(options.getPdfOptions().getPermissionLevel())));
	}

	/**
	 * Shared by text (type 4) and CSV (type 5) with their own settings. It is static because it
	 * reads only the settings passed in.
	 */
	private static void addSeparatorOptions(final JsonObjectBuilder json, final TextExportSettings settings) {
		json.putValue("addseparator", settings.isShowFirstPage(), true);
		json.put("separator", settings.getSeparatorSymbol());
		json.put("pagestyle", settings.getPageNumberStyle());
		json.put("pagetitle", settings.getPageWord());
		json.put("pageline", settings.getStartPage());
		// Range ends are joined with a hyphen: start 2 and end 5 give "2-5".
		json.put("removerange", String.format("%d-%d", settings.getRangeStart(), settings.getRangeEnd()));
		json.putValue("exceptfirstpage", settings.isShowLastPage(), true);
		json.putValue("saveastable", settings.isPrintHeaders(), true);
		json.put("charset", settings.getEncodingName());
	}

	/**
	 * Type 8 keys from the HTML options.
	 */
	private void addImageOptions(final JsonObjectBuilder json) {
		// A mode of -1 turns usefontsize off. "fontsize" still sends the mode, so -1 reaches the
		// JSON as the size.
		if (options.getHtmlOptions().getMode() == -1) {
			json.putValue("usefontsize", false, true);
		} else {
			json.putValue("usefontsize", true, true);
		}

		json.put("fontsize", options.getHtmlOptions().getMode());
		// With zip on, the image path is sent empty.
		json.put("imagepath", options.getExportOptions().isZip() ? "" : options.getHtmlOptions().getHeader());
		json.put("horizontal", options.getHtmlOptions().getTopMargin());
		json.put("vertical", options.getHtmlOptions().getLeftMargin());
		json.put("offsetx", options.getHtmlOptions().getBottomMargin());
		json.put("offsety", options.getHtmlOptions().getRightMargin());
		json.putValue("savebypage", options.getHtmlOptions().isEmbedImages(), true);
		json.put("charset", options.getHtmlOptions().getEncoding());
		json.put("savelinkurl", options.getHtmlOptions().isEnabled());
		json.putValue("savelinktoc", options.getHtmlOptions().isVisible(), true);
		json.put("pagetitle", options.getHtmlOptions().getGenerator());
		json.put("version", options.getHtmlOptions().getHtmlVersion());
	}

	/**
	 * TIFF keys for type 10; sizemode is reused first for the encoding and then for the size mode.
	 */
	private void addImageFormatOptions(final JsonObjectBuilder json) {
		String sizemode;
		// Format 3, 4 and 5 map to "G3", "G4" and "JPG"; any other value sends an empty encode.
		final int tmpcode = options.getTiffOptions().getFormat();
		switch (tmpcode) {
		case 3:
			sizemode = "G3";
			break;

		case 4:
			sizemode = "G4";
			break;

		case 5:
			sizemode = "JPG";
			break;

		default:
			sizemode = "";
		}

		json.put("encode", sizemode);
		json.putValue("savemultipage", options.getTiffOptions().isSaveMultiPage(), true);
		json.put("zoom", options.getTiffOptions().getResolution());

		// Scale mode 0 is "zoom", 1 is "size", and any other value is "dpi".
		final int tmpcode1 = options.getTiffOptions().getScaleMode();
		if (tmpcode1 == 0) {
			sizemode = "zoom";
		} else if (tmpcode1 == 1) {
			sizemode = "size";
		} else {
			sizemode = "dpi";
		}

		json.put("sizemode", sizemode);
		// Width, height and dpi are sent whatever sizemode was chosen.
		json.put("width", options.getTiffOptions().getMaxWidth());
		json.put("height", options.getTiffOptions().getMaxHeight());
		json.put("dpi", options.getTiffOptions().getDpiValue());

	}

	/**
	 * Type 11 keys from the OZD options; code is written here because the plain file options skip
	 * it.
	 */
	private void addProtectionOptions(final JsonObjectBuilder json, final boolean code) {
		json.putValue("code", code, true);
		json.putValue("saveall", options.getOzdOptions().isSaveAll(), true);
		json.putValue("memoallowed", options.getOzdOptions().isMemoAllowed(), true);
		json.putValue("savelink", options.getOzdOptions().isSaveLink(), true);
		// The password flag is false only when the project id equals this fixed id, and true for
		// any other id.
		if (options.getOzdOptions().getProjectId().compareTo("FORCS_OZPROJECT") == 0) {
			json.putValue("password", false, true);
		} else {
			json.putValue("password", true, true);
		}
		// includeimage is copied from the same isSaveLink value as savelink.
		json.putValue("includeimage", options.getOzdOptions().isSaveLink(), true);
		json.putValue("includeedits", options.getOzdOptions().isIncludeEdits(), true);
	}

	/**
	 * Type 13 keys from the HDM options: delimiter, trim flag (sent as "indent"), extension and
	 * charset.
	 */
	private void addSeparatorTextOptions(final JsonObjectBuilder json, final boolean code) {
		json.putValue("code", code, true);
		json.put("separator", options.getHdmOptions().getDelimiter());
		json.putValue("indent", options.getHdmOptions().isTrimValues(), true);
		json.put("extension", options.getHdmOptions().getExtension());
		json.put("charset", options.getHdmOptions().getEncoding());
	}

	/**
	 * Types 14 and 15 read the HML options.
	 */
	private void addHtmlOptions(final JsonObjectBuilder json) {
		json.putValue("keeplabelsize", options.getHmlOptions().getFilled(), true);
		json.putValue("saveastable", options.getHmlOptions().isVisible7(), true);
		json.putValue("verttoparagraph", options.getHmlOptions().getDashed(), true);
		json.putValue("savetobackground", options.getHmlOptions().getFlipped(), true);
		json.putValue("savetoheaderfooter", options.getHmlOptions().getRotated(), true);
		json.putValue("savelinkurl", options.getHmlOptions().isSaveLinkUrl(), true);
		json.putValue("savelinktoc", options.getHmlOptions().isSaveLinkToc(), true);
	}
	
	/**
	 * Type 32 sends the same seven keys as addHtmlOptions, read from the HWPX options.
	 */
	private void addHtmlOptions2(final JsonObjectBuilder json) {
		json.putValue("keeplabelsize", options.getHwpxOptions().getFilled(), true);
		json.putValue("saveastable", options.getHwpxOptions().isVisible7(), true);
		json.putValue("verttoparagraph", options.getHwpxOptions().getDashed(), true);
		json.putValue("savetobackground", options.getHwpxOptions().getFlipped(), true);
		json.putValue("savetoheaderfooter", options.getHwpxOptions().getRotated(), true);
		json.putValue("savelinkurl", options.getHwpxOptions().isSaveLinkUrl(), true);
		json.putValue("savelinktoc", options.getHwpxOptions().isSaveLinkToc(), true);
	}

	/**
	 * Type 16 reads the HWP options.
	 */
	private void addRtfOptions(final JsonObjectBuilder json) {
		json.putValue("keeplabelsize", options.getHwpOptions().isKeepLabelSize(), true);
		json.putValue("saveastable", options.getHwpOptions().isSaveAsTable(), true);
		json.putValue("savelinkurl", options.getHwpOptions().isSaveLinkUrl(), true);
		json.putValue("savelinktoc", options.getHwpOptions().isSaveLinkToc(), true);
	}

	/**
	 * Type 19 reads the MHT options.
	 */
	private void addSavedFontOptions(final JsonObjectBuilder json) {
		json.putValue("usesavefont", options.getMhtOptions().isUseSaveFont(), true);

		json.put("savefont", options.getMhtOptions().getSaveFont());
		json.put("savefontsize", options.getMhtOptions().getSaveFontSize());
		json.putValue("savelinkurl", options.getMhtOptions().isSaveLinkUrl(), true);
	}

	/**
	 * Type 30 sends only code and the BRL extension, alongside the plain file options.
	 */
	private void addExtensionOptions(final JsonObjectBuilder json, final boolean code) {
		json.putValue("code", code, true);
		json.put("extension", options.getBrlOptions().getExtension());
	}

}
