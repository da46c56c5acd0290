package oz.viewer.settings;

import app.core.IntRef;
import app.core.OZ;
import oz.viewer.params.ParamSource;
import oz.viewer.settings2.DataRecord;
import oz.viewer.settings2.DerivedSettings;
import oz.viewer.settings2.CheckmarkSettings;
import oz.viewer.settings2.ImageSettings;
import oz.viewer.settings2.FlagOption;
import oz.viewer.settings2.OptionalToggleSettings;
import oz.viewer.settings2.RequestSettings;
import oz.viewer.settings2.ViewOptions;
import oz.viewer.settings2.CopySettings;
import oz.viewer.settings2.SimpleSettings;
import oz.viewer.settings2.DeviceSettings;
import oz.viewer.settings2.NoopSettings;
import oz.viewer.settings2.PrintSettings;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.util.NumberUtil;

/**
 * Copies parameter-protocol values from config onto settings objects, one handler per key prefix.
 * Every handler writes a field only when its key is reported present, so absent keys leave the
 * target's existing value untouched.
 */
public class SettingsApplier {
     // パラメータプロトコル読み込み先
	protected ViewerContext target;

    // パラメータプロトコルソース
    protected ParamSource config;

    // Rectangle設定適用ハンドラ
    public void applyRectangle(PrintSettings rectangle) {
         // One IntRef is reused for every key. Each check reads it right after the getValue call
         // that filled it, so the two statements must stay paired and in this order.
         IntRef exist = new IntRef(0);
        // Key-to-setter pairs here follow the keys as listed. Several setters are named
        // differently from their keys, so match by key string when editing.
        String color = config.getValue("rectangle.fillcolor", "", "", exist);        if(exist.value != 0) rectangle.setColor(color);
        String blend = config.getValue("rectangle.transparent", "", "", exist);        if(exist.value != 0) rectangle.setBlend(NumberUtil.parseBooleanOrDefault(blend, false));
        String resolution = config.getValue("rectangle.bordercolor", "", "", exist);        if(exist.value != 0) rectangle.setResolution(resolution);
        String scale = config.getValue("rectangle.borderthickness", "", "", exist);        if(exist.value != 0) rectangle.setScale(scale);
        String margin = config.getValue("rectangle.roundingvalue", "", "", exist);        if(exist.value != 0) rectangle.setMargin(margin);
        // Default true is used for movable and changeable: a present but unparsable value still
        // enables them.
        String showBackground = config.getValue("rectangle.movable", "", "", exist);        if(exist.value != 0) rectangle.setShowBackground(NumberUtil.parseBooleanOrDefault(showBackground, true));
        String showBorder = config.getValue("rectangle.changeable", "", "", exist);        if(exist.value != 0) rectangle.setShowBorder(NumberUtil.parseBooleanOrDefault(showBorder, true));
        String title = config.getValue("rectangle.tooltiptext", "", "", exist);        if(exist.value != 0) rectangle.setTitle(title);
        String visibility = config.getValue("rectangle.multiscreen_visible_type", "", "", exist);        if(exist.value != 0) rectangle.setVisibility(visibility);
        // The flag is stored negated: a printable value that parses as true calls
        // setEnabled(false).
        String enabled = config.getValue("rectangle.printable", "", "", exist);        if(exist.value != 0) rectangle.setEnabled(!NumberUtil.parseBooleanOrDefault(enabled, false));
        String printOption = config.getValue("rectangle.exportoption", "", "", exist);        if(exist.value != 0) rectangle.setPrintOption(printOption);
        // borderalpha feeds setFillAlpha and fillalpha feeds setOutlineAlpha.
        String fillAlpha = config.getValue("rectangle.borderalpha", "", "", exist);        if(exist.value != 0) rectangle.setFillAlpha(fillAlpha);
        String outlineAlpha = config.getValue("rectangle.fillalpha", "", "", exist);        if(exist.value != 0) rectangle.setOutlineAlpha(outlineAlpha);
    }

    // Circle設定適用ハンドラ
    public void applyCircle(DerivedSettings circle) {
         IntRef exist = new IntRef(0);
        String fillColor = config.getValue("circle.fillcolor", "", "", exist);        if(exist.value != 0) circle.setFillColor(fillColor);
        String transparent = config.getValue("circle.transparent", "", "", exist);        if(exist.value != 0) circle.setTransparent(NumberUtil.parseBooleanOrDefault(transparent, false));
        String borderColor = config.getValue("circle.bordercolor", "", "", exist);        if(exist.value != 0) circle.setBorderColor(borderColor);
        String borderThickness = config.getValue("circle.borderthickness", "", "", exist);        if(exist.value != 0) circle.setBorderThickness(borderThickness);
        String movable = config.getValue("circle.movable", "", "", exist);        if(exist.value != 0) circle.setMovable(NumberUtil.parseBooleanOrDefault(movable, true));
        String changeable = config.getValue("circle.changeable", "", "", exist);        if(exist.value != 0) circle.setChangeable(NumberUtil.parseBooleanOrDefault(changeable, true));
        String tooltipText = config.getValue("circle.tooltiptext", "", "", exist);        if(exist.value != 0) circle.setTooltipText(tooltipText);
        String multiscreenVisibleType = config.getValue("circle.multiscreen_visible_type", "", "", exist);        if(exist.value != 0) circle.setMultiscreenVisibleType(multiscreenVisibleType);
        // The setter receives the negation of the parsed value, as for rectangle, checkmark and
        // image.
        String printable = config.getValue("circle.printable", "", "", exist);        if(exist.value != 0) circle.setPrintable(!NumberUtil.parseBooleanOrDefault(printable, false));
        String exportoption = config.getValue("circle.exportoption", "", "", exist);        if(exist.value != 0) circle.setExportoption(exportoption);
        String borderAlpha = config.getValue("circle.borderalpha", "", "", exist);        if(exist.value != 0) circle.setBorderAlpha(borderAlpha);
        String fillalpha = config.getValue("circle.fillalpha", "", "", exist);        if(exist.value != 0) circle.setFillalpha(fillalpha);
    }

    // Checkmark設定適用ハンドラ
    public void applyCheckmark(CheckmarkSettings checkmark) {
         IntRef exist = new IntRef(0);
        String movable = config.getValue("checkmark.movable", "", "", exist);        if(exist.value != 0) checkmark.setMovable(NumberUtil.parseBooleanOrDefault(movable, true));
        String lineThickness = config.getValue("checkmark.linethickness", "", "", exist);        if(exist.value != 0) checkmark.setLineThickness(lineThickness);
        String lineColor = config.getValue("checkmark.linecolor", "", "", exist);        if(exist.value != 0) checkmark.setLineColor(lineColor);
        String changeable = config.getValue("checkmark.changeable", "", "", exist);        if(exist.value != 0) checkmark.setChangeable(NumberUtil.parseBooleanOrDefault(changeable, true));
        String tooltipText = config.getValue("checkmark.tooltiptext", "", "", exist);        if(exist.value != 0) checkmark.setTooltipText(tooltipText);
        String multiscreenVisibleType = config.getValue("checkmark.multiscreen_visible_type", "", "", exist);        if(exist.value != 0) checkmark.setMultiscreenVisibleType(multiscreenVisibleType);
        String printable = config.getValue("checkmark.printable", "", "", exist);        if(exist.value != 0) checkmark.setPrintable(!NumberUtil.parseBooleanOrDefault(printable, false));
        String exportoption = config.getValue("checkmark.exportoption", "", "", exist);        if(exist.value != 0) checkmark.setExportoption(exportoption);
        String lineAlpha = config.getValue("checkmark.linealpha", "", "", exist);        if(exist.value != 0) checkmark.setLineAlpha(lineAlpha);
    }

    // Image設定適用ハンドラ
    public void applyImage(ImageSettings image) {
         IntRef exist = new IntRef(0);
        String path = config.getValue("image.path", "", "", exist);        if(exist.value != 0) image.setPath(path);
        // showborder is stored negated, like printable, unlike the other image booleans.
        String showborder = config.getValue("image.showborder", "", "", exist);        if(exist.value != 0) image.setShowborder(!NumberUtil.parseBooleanOrDefault(showborder, false));
        String changeable = config.getValue("image.changeable", "", "", exist);        if(exist.value != 0) image.setChangeable(NumberUtil.parseBooleanOrDefault(changeable, true));
        String multiscreenVisibleType = config.getValue("image.multiscreen_visible_type", "", "", exist);        if(exist.value != 0) image.setMultiscreenVisibleType(multiscreenVisibleType);
        String printable = config.getValue("image.printable", "", "", exist);        if(exist.value != 0) image.setPrintable(!NumberUtil.parseBooleanOrDefault(printable, false));
        String exportoption = config.getValue("image.exportoption", "", "", exist);        if(exist.value != 0) image.setExportoption(exportoption);
        String editable = config.getValue("image.editable", "", "", exist);        if(exist.value != 0) image.setEditable(NumberUtil.parseBooleanOrDefault(editable, true));
        String align = config.getValue("image.align", "", "", exist);        if(exist.value != 0) image.setAlign(align);
        // Unlike the circle transparent key, image.transparent falls back to true.
        String transparent = config.getValue("image.transparent", "", "", exist);        if(exist.value != 0) image.setTransparent(NumberUtil.parseBooleanOrDefault(transparent, true));
    }

    // StatusBar設定適用ハンドラ
    public void applyStatusBar(FlagOption statusbar) {
         IntRef exist = new IntRef(0);
        // The statusbar enabled flag comes from the concatpage key.
        String enabled = config.getValue("statusbar.concatpage", "", "", exist);        if(exist.value != 0) statusbar.setEnabled(NumberUtil.parseBooleanOrDefault(enabled, false));
    }

    // EFormXml設定適用ハンドラ
    public void applyEformXml(OptionalToggleSettings eformXml) {
         IntRef exist = new IntRef(0);
        String fileName = config.getValue("eform_xml.filename", "", "", exist);        if(exist.value != 0) eformXml.setFileName(fileName);
        String path = config.getValue("eform_xml.path", "", "", exist);        if(exist.value != 0) eformXml.setPath(path);
        // groupbyreport defaults to false when the value cannot be parsed.
        String groupByReport = config.getValue("eform_xml.groupbyreport", "", "", exist);        if(exist.value != 0) eformXml.setGroupByReport(NumberUtil.parseBooleanOrDefault(groupByReport, false));
    }

    // 何も適用しない
    public void applyNone(DeviceSettings none) {
    }

    // Opz設定適用ハンドラ
    public void applyOpz(NoopSettings opz) {
         IntRef exist = new IntRef(0);
        String filename = config.getValue("opz.filename", "", "", exist);        if(exist.value != 0) opz.setFilename(filename);
        String path = config.getValue("opz.path", "", "", exist);        if(exist.value != 0) opz.setPath(path);
    }

    // システム情報読み込みハンドラ
    public void applySystemInfo(DataRecord systemParam) {
        // Full overwrite; equivalent to calling the filtered variant with filter false.
        applySystemInfoFiltered(systemParam, false);
    }

    // システム情報読み込みハンドラ
    // filterがtrueの場合、未設定の項目だけを上書きし、current_datetime_longは適用しない
    public void applySystemInfoFiltered(DataRecord systemParam, boolean filter) {
         IntRef exist = new IntRef(0);
        String text = config.getValue("ozsystem.user_name", "", "", exist);        if(exist.value != 0 && !(filter && !OZ.isNullOrEmptyText(systemParam.getName()))) systemParam.setName(text);
        text = config.getValue("ozsystem.user_id", "", "", exist);        if(exist.value != 0 && !(filter && !OZ.isNullOrEmptyText(systemParam.getLabel()))) systemParam.setLabel(text);
        // Under filter this key is never applied, even when the size field is empty. Without
        // filter it always overwrites.
        text = config.getValue("ozsystem.current_datetime_long", "", "", exist);        if(exist.value != 0 && !filter) systemParam.setSize(text);
        text = config.getValue("ozsystem.location_address", "", "", exist);        if(exist.value != 0 && !(filter && !OZ.isNullOrEmptyText(systemParam.getValue()))) systemParam.setValue(text);
        // Latitude goes to offsetX and longitude to offsetY. The text is parsed leniently rather
        // than passed through.
        text = config.getValue("ozsystem.location_latitude", "", "", exist);        if(exist.value != 0 && !(filter && systemParam.getOffsetX() != 0)) systemParam.setOffsetX(OZ.parseDoubleLenient(text));
        text = config.getValue("ozsystem.location_longitude", "", "", exist);        if(exist.value != 0 && !(filter && systemParam.getOffsetY() != 0)) systemParam.setOffsetY(OZ.parseDoubleLenient(text));
    }

    // HTML5 SvgViewer設定適用ハンドラ
    public void applyHtml5SvgViewer(RequestSettings viewer) {
         IntRef exist = new IntRef(0);
        String command = config.getValue("html5svgviewer.command", "", "", exist);
        // The command is handed to applyCommand before the path and index keys are read. Moving it
        // changes what those later setters see only if applyCommand touches the same fields.
        if(exist.value != 0) viewer.applyCommand(command);
        String target = config.getValue("html5svgviewer.rootpath", "", "", exist);
        if(exist.value != 0) viewer.setTarget(target);
        String outputName = config.getValue("html5svgviewer.exportpath", "", "", exist);
        if(exist.value != 0) viewer.setOutputName(outputName);
        String value = config.getValue("html5svgviewer.docindex", "", "", exist);
        // docindex is stored as positionX and pageindex as positionY.
        if(exist.value != 0) viewer.setPositionX(NumberUtil.parseValidNumber(value));
        value = config.getValue("html5svgviewer.pageindex", "", "", exist);
        if(exist.value != 0) viewer.setPositionY(NumberUtil.parseValidNumber(value));
        String format = config.getValue("html5svgviewer.getpage_format", "", "", exist);
        if(exist.value != 0) viewer.setFormat(format);
        value = config.getValue("html5svgviewer.await", "", "", exist);
        // await maps to autoPrint and useaccessibility to exportAll, both defaulting to false.
        if(exist.value != 0) viewer.setAutoPrint(NumberUtil.parseBooleanOrDefault(value, false));
        value = config.getValue("html5svgviewer.useaccessibility", "", "", exist);
        if(exist.value != 0) viewer.setExportAll(NumberUtil.parseBooleanOrDefault(value, false));
    }

    // 部品配置情報設定適用ハンドラ
    public void applyComponentInfo(SimpleSettings componentInfo) {
         IntRef exist = new IntRef(0);
        String fileName = config.getValue("component_info_xml.filename", "", "", exist);        if(exist.value != 0) componentInfo.setFileName(fileName);
        String path = config.getValue("component_info_xml.path", "", "", exist);        if(exist.value != 0) componentInfo.setPath(path);
    }

    // Dialogueflow設定適用ハンドラ
    public void applyDialogueFlow(ViewOptions dialogueFlowParam) {
         IntRef exist = new IntRef(0);
        String display_area = config.getValue("dialogueflow.display_area", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setDisplay_area(display_area);
        String display_at_startup = config.getValue("dialogueflow.display_at_startup", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setDisplay_at_startup(NumberUtil.parseBooleanOrDefault(display_at_startup, false));
        String speaker = config.getValue("dialogueflow.speaker", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setSpeaker(speaker);
        String microphone = config.getValue("dialogueflow.microphone", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setMicrophone(microphone);
        String auto_next = config.getValue("dialogueflow.auto_next", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setAuto_next(NumberUtil.parseBooleanOrDefault(auto_next, false));
        String eformbot_service_url = config.getValue("dialogueflow.eformbot_service_url", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setEformbot_service_url(eformbot_service_url);
        // The key value is copied as-is, including when present but empty.
        String eformbot_authorized_key = config.getValue("dialogueflow.eformbot_authorized_key", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setEformbot_authorized_key(eformbot_authorized_key);
        String stylejson = config.getValue("dialogueflow.stylejson", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setStylejson(stylejson);
        String prev_next_navigation_rule = config.getValue("dialogueflow.prev_next_navigation_rule", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setPrev_next_navigation_rule(prev_next_navigation_rule);
        String showdisplayname = config.getValue("dialogueflow.showdisplayname", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setShowdisplayname(NumberUtil.parseBooleanOrDefault(showdisplayname, false));
        String displayname = config.getValue("dialogueflow.displayname", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setDisplayname(displayname);
        String contentsize = config.getValue("dialogueflow.contentsize", "", "", exist);
        // Any exception from parsing or setting contentsize is swallowed, so a bad value leaves
        // the previous contentsize in place and the remaining dialogueflow keys are still applied.
        if(exist.value != 0) try { dialogueFlowParam.setContentsize(NumberUtil.parseValidNumber(contentsize)); } catch(Exception e) { }
        String content_vertical_align = config.getValue("dialogueflow.content_vertical_align", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setContent_vertical_align(content_vertical_align);
        String ignore_types = config.getValue("dialogueflow.ignore_types", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setIgnore_types(ignore_types);
        String use_only_included_list = config.getValue("dialogueflow.use_only_included_list", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setUse_only_included_list(NumberUtil.parseBooleanOrDefault(use_only_included_list, false));
        String radiobutton_use_synonym_text = config.getValue("dialogueflow.radiobutton_use_synonym_text", "", "", exist);        if(exist.value != 0) dialogueFlowParam.setRadiobutton_use_synonym_text(NumberUtil.parseBooleanOrDefault(radiobutton_use_synonym_text, false));
    }

    // BRL設定適用ハンドラ
    public void applyBrl(CopySettings brl) {
         IntRef exist = new IntRef(0);
        String path = config.getValue("brl.path", "", "", exist);        if(exist.value != 0) brl.setPath(path);
        String fileName = config.getValue("brl.filename", "", "", exist);        if(exist.value != 0) brl.setFileName(fileName);
        String extension = config.getValue("brl.extension", "", "", exist);        if(exist.value != 0) brl.setExtension(extension);
    }
}
