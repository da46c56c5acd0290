package oz.viewer.settings;

import app.core.IntRef;
import app.core.OZ;
import oz.viewer.settings2.AnnotationOptions;
import oz.viewer.settings2.ArrowSettings;
import oz.viewer.settings2.CommentProps;
import oz.viewer.options.EFormOptions;
import oz.viewer.settings2.TextStyleSettings;
import oz.viewer.settings2.ValueHolder;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.params.ParamSource;
import oz.viewer.util.NumberUtil;

/**
 * Applies settings read from the parameter source to the comment, eForm, find,
 * user component, line and arrow option objects.
 *
 * Every property is looked up together with an {@link IntRef} status. Only when
 * the status is non-zero after the lookup is the value forwarded to the setter.
 *
 * Number-like settings are converted by
 * {@link NumberUtil#parseValidNumber(String)} and flag settings by
 * {@link NumberUtil#parseBooleanOrDefault(String, boolean)} before they are applied.
 */
public class SettingsApplier {
    protected ViewerContext target;
    protected ParamSource config;

    /**
     * Applies comment related settings to the given {@link CommentProps}
     * object. The raw values are obtained from the parameter source and
     * converted where needed before they are passed to the setters.
     */
    public void applyCommentProps(CommentProps props){
        // One status object is shared by every lookup in this method. Each check reads whatever
        // the lookup just before it left in the status, so a lookup must never be moved away from
        // the check that follows it.
        IntRef status = new IntRef(0);
        // A setting whose key is not found leaves the matching property on props untouched, so
        // values set earlier on props survive this call.
        String raw1 = this.config.getValue("comment.all", "", "", status);
        if(status.value != 0) {
            // The second argument is the fallback used when the raw text is not a recognisable
            // flag. Here that fallback is false, so a present but unreadable value disables the
            // feature rather than skipping the setter.
            boolean normalized1 = NumberUtil.parseBooleanOrDefault(raw1, false);

            props.setAllEnabled(normalized1);
        }
        String raw2 = this.config.getValue("comment.clear", "", "", status);
        if(status.value != 0) {
            // This fallback is true, unlike comment.all. A present but unreadable value turns
            // clearing on.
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
            // Colours, modes and pen names are passed through unchanged. Any parsing or checking
            // of them is left to the setter.
            String normalized6 = raw6;

            props.setSelectedPen(normalized6);
        }
        String raw7 = this.config.getValue("comment.pen_thick", "", "", status);
        if(status.value != 0) {
            // Thickness, transparency and interval values always reach the setter as an int.
            // Whatever parseValidNumber returns for text it cannot read is applied too, because
            // the status check only tests presence, not validity.
            int normalized7 = NumberUtil.parseValidNumber(raw7);

            props.setPenThickness(normalized7);
        }
        String raw8 = this.config.getValue("comment.highlightpen_thick", "", "", status);
        if(status.value != 0) {
            int normalized8 = NumberUtil.parseValidNumber(raw8);

            props.setHighlightPenThickness(normalized8);
        }
        // The singular pen_color and the plural pen_colors further down are separate keys with
        // separate setters. One never feeds the other.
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
        // Transparency is treated as a whole number like thickness. No range check happens here,
        // so any bounds are up to parseValidNumber or the setter.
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
        // The interval is stored exactly as parsed. No unit conversion is done in this class.
        String raw20 = this.config.getValue("comment.triggercommandinterval", "", "", status);
        if(status.value != 0) {
            int normalized20 = NumberUtil.parseValidNumber(raw20);

            props.setTriggerCommandInterval(normalized20);
        }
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
        // As in the comment method, one status object serves every lookup below. The check after
        // each lookup depends on that lookup having just written to it.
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
        // Zoom and DPI values go through parseValidNumber, while the JPG quality setting further
        // down is passed on as raw text.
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
        // The video audit flags default differently on unreadable text: use_video_audit falls back
        // to false, while show_video_audit_info falls back to true.
        String raw12 = this.config.getValue("eform.signpad_use_video_audit", "", "", status);
        if(status.value != 0) {
            boolean normalized12 = NumberUtil.parseBooleanOrDefault(raw12, false);

            settings.setSignPadUseVideoAudit(normalized12);
        }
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
        // This lookup names a second key as well as the primary one. Either spelling of the
        // setting can supply the value, and the status check covers whichever lookup succeeded.
        String raw15 = this.config.getValue("eform.image_inputvalue_jpg_quality", "eform.imagepicker_camera_jpg_quality", "", status);
        if(status.value != 0) {
            // The quality value is kept as a string, so text that is not a number is not rejected
            // here.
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
        // This setting can also come from the multiscreen key named as the second lookup key.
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
        // This lookup also names a second key. The older imagepicker_max_dpi spelling can still
        // supply the value that is parsed as a number below.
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

            settings.setPrevNextNavigationRule(normalized57);
        }
        String raw58 = this.config.getValue("eform.onvaluechanged_callrule", "", "", status);
        if(status.value != 0) {
            String normalized58 = raw58;

            settings.setOnValueChangedCallRule(normalized58);
        }
        // Unlike the other numeric settings, the pen thickness is read as raw text and converted
        // only at the setter call, through OZ.parseNumber rather than NumberUtil.
        String raw59 = this.config.getValue("eform.signpad_pen_thickness", "", "", status);
        if(status.value != 0) {
            String normalized59 = raw59;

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
        // Duplicate form ids are allowed when the text is unreadable, because the fallback is
        // true. Duplicate radio items below use false instead.
        String raw69 = this.config.getValue("eform.allow_duplicated_formid", "", "", status);
        if(status.value != 0) {
            boolean normalized69 = NumberUtil.parseBooleanOrDefault(raw69, true);

            settings.setAllowDuplicatedFormId(normalized69);
        }
        // Sync mode stays on when its value cannot be read as a flag.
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
        // These two script lookups pass an extra true argument that no other lookup in this class
        // uses. Keep it when editing them, since the parameter source handles these keys
        // differently from the rest.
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
     * Applies search related settings to the given {@link TextStyleSettings}
     * object.
     */
    public void applyFindProps(TextStyleSettings style){
        // One status object serves all the find lookups, in the same pattern as the methods above.
        IntRef status = new IntRef(0);
        // The search text and its direction are applied verbatim. An empty value that is present
        // still reaches the setter.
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
        // Both match options default to false on unreadable text, so a malformed value gives the
        // least restrictive search.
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
    public void applyUserComponentProps(ValueHolder holder){
        // Only a single key is read here. When it is absent, the holder is left exactly as it was.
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
    public void applyLineProps(AnnotationOptions options){
        // The line method mirrors the arrow method key for key, apart from the arrow-specific size
        // and shape settings. A change to one usually needs the same change in the other.
        IntRef status = new IntRef(0);
        // Dash, thickness, type, colour and alpha are all passed through as text. Thickness is not
        // converted to a number for lines, unlike arrow size.
        String raw1 = this.config.getValue("line.linedash", "", "", status);
        if(status.value != 0) {
            String normalized1 = raw1;

            options.setLineDash(normalized1);
        }
        // Movable and changeable fall back to true, so a present but unreadable value keeps the
        // line editable.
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
        // Worked example of the inversion: "true" stores nonPrintable false, and "false" stores
        // nonPrintable true. Text that cannot be read falls back to printable false, which stores
        // nonPrintable true. A missing key leaves nonPrintable unchanged.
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
        // Alpha is kept as text, while the comment transparencies are parsed to int.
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
        // This method follows the same pattern as applyLineProps for the shared keys. Only the
        // arrow-specific keys differ.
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
        // The arrow.arrowtype key feeds setDirection, and arrow.arrowshape feeds setArrowStyle.
        // The key names do not match the setter names, so search by setter when tracing a value.
        String raw8 = this.config.getValue("arrow.arrowtype", "", "", status);
        if(status.value != 0) {
            String normalized8 = raw8;

            arrow.setDirection(normalized8);
        }
        // Arrow size is the only arrow value parsed to an int. The thickness and alpha values stay
        // as text.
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
        // Worked example of the inversion: "true" stores nonPrintable false. An unreadable value
        // falls back to false, which stores nonPrintable true, the same as for lines.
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
}
