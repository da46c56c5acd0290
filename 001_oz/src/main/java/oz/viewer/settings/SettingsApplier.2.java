package oz.viewer.settings;

import app.core.IntRef;
import oz.viewer.params.ParamSource;
import oz.viewer.settings2.ExportOptions;
import oz.viewer.settings2.HeaderFooterSettings;
import oz.viewer.settings2.ImageSettings2;
import oz.viewer.settings2.ParagraphSettings;
import oz.viewer.settings2.TreeNodeOptions;
import oz.viewer.settings2.ToggleSettings;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings2.ViewerDefaults;
import oz.viewer.util.NumberUtil;

public class SettingsApplier {

	protected ViewerContext context;
	protected ParamSource config;

	public void applyXlsxOptions(HeaderFooterSettings ho) {
		// Every option below follows one pattern. The setter runs only when getValue leaves the
		// shared IntRef nonzero; otherwise the target keeps its current value. The second and
		// third keys are alternate names looked up with the first, and an empty string stands for
		// no alternate.
		IntRef invalid = new IntRef(0);
		String value = config.getValue("excel.arrangestyle", "xarrangestyle", "", invalid);
		if (invalid.value != 0) {
			ho.setArrangeStyle(value);
		}
		value = config.getValue("excel.exceptfirstpage", "xexceptfirstpage", "", invalid);
		if (invalid.value != 0) {
			ho.setExceptFirstPage(value);
		}
		value = config.getValue("xlsx.savetointeger", "", "", invalid);
		if (invalid.value != 0) {
			ho.setSaveToInteger(value);
		}
		value = config.getValue("xlsx.lockopt", "lockexcelopt", "", invalid);
		if (invalid.value != 0) {
			ho.setLockOption(value);
		}
		value = config.getValue("xlsx.matchmode", "xmatchmode", "", invalid);
		if (invalid.value != 0) {
			ho.setMatchMode(value);
		}
		value = config.getValue("xlsx.matchsubmode", "xmatchsubmode", "", invalid);
		if (invalid.value != 0) {
			ho.setMatchSubMode(value);
		}
		value = config.getValue("xlsx.removerange", "xremoverange", "", invalid);
		if (invalid.value != 0) {
			ho.setRemoveRange(value);
		}
		value = config.getValue("xlsx.savefont", "", "", invalid);
		if (invalid.value != 0) {
			ho.setSaveFont(value, true);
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
		// The output directory accepts three names, xlsx.path, xlsx.outdir and xoutdir. It is the
		// only option in this method with two alternates.
		value = config.getValue("xlsx.path", "xlsx.outdir", "xoutdir", invalid);
		if (invalid.value != 0) {
			ho.setPath(value);
		}
		value = config.getValue("xlsx.filename", "xfilename", "", invalid);
		if (invalid.value != 0) {
			ho.setFileName(value);
		}
		value = config.getValue("xlsx.savemode", "", "", invalid);
		if (invalid.value != 0) {
			ho.setSaveMode(value);
		}
		value = config.getValue("xlsx.savenumbertype", "", "", invalid);
		if (invalid.value != 0) {
			// The fallback passed to parseBooleanOrDefault differs by option. Here it is false,
			// while xlsx.savelinkurl, use_excel_margin, use_default_color_palette and
			// showgridlines fall back to true. Keep each fallback when editing, since changing it
			// flips the result for unparseable input.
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
		// setAutoFit(1, 1, true). When autofit is absent or false, setAutoFit is never called, and
		// xlsx.autofitwidth and xlsx.autofitheight are not read.
		boolean autofit = false;
		int autofitwidth = 0;
		int autofitheight = 0;
		if (invalid.value != 0) {
			autofit = NumberUtil.parseBooleanOrDefault(value, false);
			if (autofit) {
				autofitwidth = 1;
				autofitheight = 1;
				// These lookups reuse the same IntRef. Each check after them reads only what the
				// latest getValue call left, so the autofit flag's result is not carried into the
				// width and height checks.
				String vw = config.getValue("xlsx.autofitwidth", "", "", invalid);
				if (invalid.value != 0)
					autofitwidth = NumberUtil.parseValidNumber(vw);
				String vh = config.getValue("xlsx.autofitheight", "", "", invalid);
				if (invalid.value != 0)
					autofitheight = NumberUtil.parseValidNumber(vh);
				ho.setAutoFit(autofitwidth, autofitheight, true);
			}
		}
		// A minimum cell size reaches the settings only when the parsed number is above zero. A
		// zero or negative value is dropped, leaving whatever the settings object already holds.
		// The local defaults of 1 are never passed on.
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
		value = config.getValue("xlsx.convertedimagedpi", "", "", invalid);
		if (invalid.value != 0) {
			// The DPI is passed on as parsed, with no range check, unlike the minimum cell sizes.
			int dpi = NumberUtil.parseValidNumber(value);
			ho.setConvertedImageDpi(dpi);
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
			ho.setShowGridLines(b);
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
			ho.setInsertHorizontalPageBreaks(b);
		}
		value = config.getValue("xlsx.largebundle", "", "", invalid);
		if (invalid.value != 0) {
			boolean b = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setLargeBundle(b);
		}
		value = config.getValue("xlsx.openpassword", "", "", invalid);
		if (invalid.value != 0) {
			ho.setOpenPassword(value);
		}
		value = config.getValue("xlsx.modifypassword", "", "", invalid);
		if (invalid.value != 0) {
			ho.setModifyPassword(value);
		}
		value = config.getValue("xlsx.modifypassword_username", "", "", invalid);
		if (invalid.value != 0) {
			ho.setModifyPasswordUserName(value);
		}
		value = config.getValue("xlsx.zoom", "", "", invalid);
		if (invalid.value != 0) {
			ho.setZoom(value);
		}
		// Any exception from parsing or applying the freeze row or column is swallowed. A bad
		// value leaves the freeze panes unchanged and does not stop the options that follow.
		value = config.getValue("xlsx.freezepanes_row", "", "", invalid);
		if (invalid.value != 0) {
			int r = 0;
			try {
				r = NumberUtil.parseValidNumber(value);
				ho.setFreezePanesRow(r, true);
			} catch (Exception ignore) { }
		}
		value = config.getValue("xlsx.freezepanes_column", "", "", invalid);
		if (invalid.value != 0) {
			try {
				ho.setFreezePanesColumn(value, true);
			} catch (Exception ignore) { }
		}
		value = config.getValue("xlsx.bgimage_path", "", "", invalid);
		if (invalid.value != 0) {
			ho.setBackgroundImagePath(value);
		}
		value = config.getValue("xlsx.savememo", "", "", invalid);
		if (invalid.value != 0) {
			ho.setSaveMemo(value);
		}
		value = config.getValue("xlsx.headerfooter_export_type", "", "", invalid);
		if (invalid.value != 0) {
			ho.setHeaderFooterExportType(value);
		}
	}

	/**
	 * Copies export.* settings into the given options, using the same found-flag pattern as
	 * applyXlsxOptions. Only export.format and export.lockcontrols have alternate key names.
	 */
	public void applyExportOptions(ExportOptions eo) {
		IntRef invalid = new IntRef(0);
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
			eo.setFileName(value);
		}
		value = config.getValue("export.mode", "", "", invalid);
		if (invalid.value != 0) {
			eo.setMode(value);
		}
		// The confirmation, label, image, barcode, chart, shape and attached-page flags fall back
		// to true when their text does not parse as a boolean. The remaining boolean export flags
		// fall back to false.
		value = config.getValue("export.confirmsave", "", "", invalid);
		if (invalid.value != 0) {
			eo.setConfirmSave(NumberUtil.parseBooleanOrDefault(value, true));
		}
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
		// As with the format-specific DPI keys, the number is forwarded without bounds checking.
		value = config.getValue("export.convertedimagedpi", "", "", invalid);
		if (invalid.value != 0) {
			int dpi = NumberUtil.parseValidNumber(value);
			eo.setConvertedImageDpi(dpi);
		}
		value = config.getValue("export.silentexecute", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSilentExecute(NumberUtil.parseBooleanOrDefault(value, false));
		}
		// Progress bar use is passed on as raw text, not parsed to a boolean like the neighbouring
		// flags.
		value = config.getValue("export.useprogressbar", "", "", invalid);
		if (invalid.value != 0)
			eo.setUseProgressBar(value);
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
		value = config.getValue("export.saveattachedpage", "", "", invalid);
		if (invalid.value != 0) {
			eo.setSaveAttachedPage(NumberUtil.parseBooleanOrDefault(value, true));
		}
	}

	/**
	 * Copies word.* settings into the paragraph settings. None of these keys has an alternate
	 * name, and absent keys leave the target unchanged.
	 */
	public void applyWordOptions(ParagraphSettings ho) {
		IntRef invalid = new IntRef(0);
		String value = config.getValue("word.path", "", "", invalid);
		if (invalid.value != 0) {
			ho.setPath(value);
		}
		value = config.getValue("word.filename", "", "", invalid);
		if (invalid.value != 0) {
			ho.setFileName(value);
		}
		value = config.getValue("word.saveasxml", "", "", invalid);
		if (invalid.value != 0) {
			boolean saveasxml = NumberUtil.parseBooleanOrDefault(value, false);
			ho.setSaveAsXml(saveasxml);
		}
		// Table layout and both link options fall back to true on an unparseable value. The XML,
		// header/footer and move-with-text flags fall back to false.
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
			ho.setConvertedImageDpi(dpi);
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
		// Row height stays as text here, so any interpretation happens in the settings object.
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
	 * Copies docx.* settings into the viewer defaults. The key set overlaps word.* but omits the
	 * XML, table and link flags.
	 */
	public void applyDocxOptions(ViewerDefaults vd) {
		IntRef invalid = new IntRef(0);
		String value = config.getValue("docx.path", "", "", invalid);
		if (invalid.value != 0) {
			vd.setPath(value);
		}
		value = config.getValue("docx.filename", "", "", invalid);
		if (invalid.value != 0) {
			vd.setFileName(value);
		}
		value = config.getValue("docx.convertedimagedpi", "", "", invalid);
		if (invalid.value != 0) {
			int dpi = NumberUtil.parseValidNumber(value);
			vd.setConvertedImageDpi(dpi);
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
	 * Copies ppt.* settings. saveastable falls back to true on unparseable text, while savebyhtml
	 * and adjustimage fall back to false.
	 */
	public void applyPptOptions(TreeNodeOptions ho) {
		IntRef invalid = new IntRef(0);
		String value = config.getValue("ppt.path", "", "", invalid);
		if (invalid.value != 0) {
			ho.setPath(value);
		}
		value = config.getValue("ppt.filename", "", "", invalid);
		if (invalid.value != 0) {
			ho.setFileName(value);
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
			ho.setConvertedImageDpi(dpi);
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
	 * Copies pptx.* settings. This is a smaller set than ppt.*, with saveastable again falling
	 * back to true.
	 */
	public void applyPptxOptions(ToggleSettings ho) {
		IntRef invalid = new IntRef(0);
		String value = config.getValue("pptx.path", "", "", invalid);
		if (invalid.value != 0) {
			ho.setPath(value);
		}
		value = config.getValue("pptx.filename", "", "", invalid);
		if (invalid.value != 0) {
			ho.setFileName(value);
		}
		value = config.getValue("pptx.saveastable", "", "", invalid);
		if (invalid.value != 0) {
			boolean saveastable = NumberUtil.parseBooleanOrDefault(value, true);
			ho.setSaveAsTable(saveastable);
		}
		value = config.getValue("pptx.convertedimagedpi", "", "", invalid);
		if (invalid.value != 0) {
			int dpi = NumberUtil.parseValidNumber(value);
			ho.setConvertedImageDpi(dpi);
		}
		value = config.getValue("pptx.savememo", "", "", invalid);
		if (invalid.value != 0) {
			ho.setSaveMemo(value);
		}
	}

	/**
	 * Copies jpg.* settings. Every value, including zoom and quality, is forwarded as raw text
	 * with no parsing here.
	 */
	public void applyJpgOptions(ImageSettings2 ho) {
		IntRef invalid = new IntRef(0);
		String value = config.getValue("jpg.path", "", "", invalid);
		if (invalid.value != 0) {
			ho.setPath(value);
		}
		value = config.getValue("jpg.filename", "", "", invalid);
		if (invalid.value != 0) {
			ho.setFileName(value);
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

}
