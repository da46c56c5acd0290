package oz.viewer.options;

import oz.viewer.settings2.SettingsBase;
import oz.viewer.settings2.ViewerContext;

/**
 * eForm input options (eform.* options): how the input components (sign pad, text box, check box,
 * radio button, toggle button, combo box, image picker, voice recorder) look and behave, the input
 * guide and navigation rules and the commands sent on input. SettingsApplier.applyEFormProps fills
 * it; a key that is absent leaves the value as it was.
 */
public class EFormOptions extends SettingsBase
{
	/** eform.signpad_type */
	private String signPadType = "";

	/** eform.textbox_type */
	private String textBoxType = "";

	/** eform.signpad_highlightcolor */
	private String signPadHighlightColor = "";

	/** eform.signpad_zoom */
	private int signPadZoom;

	/** eform.signpad_iconposition */
	private String signPadIconPosition = "";

	/** eform.signpad_externalmodule */
	private String signPadExternalModule = "";

	/** eform.signpad_extraparam */
	private String signPadExtraParam = "";

	/** eform.show_prev_next_input */
	private boolean showPrevNextInput;

	/** eform.signpad_prev_next_iconposition */
	private String signPadPrevNextIconPosition = "";

	/** eform.signpad_camera_dpi */
	private int signPadCameraDpi;

	/** eform.signpad_videoaudit_option_json */
	private String signPadVideoAuditOptionJson = "";

	/** eform.signpad_use_video_audit */
	private boolean signPadUseVideoAudit;

	/** eform.signpad_show_video_audit_info */
	private boolean signPadShowVideoAuditInfo;

	/** eform.hidecontrols */
	private boolean hideControls;

	/** eform.image_inputvalue_jpg_quality (or eform.imagepicker_camera_jpg_quality) */
	private String imageInputValueJpgQuality = "";

	/** eform.imagepicker_camera_zoom */
	private int imagePickerCameraZoom;

	/** eform.imagepicker_camera_dpi */
	private int imagePickerCameraDpi;

	/** eform.imagepicker_camera_iconposition */
	private String imagePickerCameraIconPosition = "";

	/** eform.imagepicker_camera_prev_next_iconposition */
	private String imagePickerCameraPrevNextIconPosition = "";

	/** eform.imagepicker_camera_show_toolbar */
	private boolean imagePickerCameraShowToolbar;

	/** eform.imagepicker_camera_toolbar_flash */
	private boolean imagePickerCameraToolbarFlash;

	/** eform.imagepicker_camera_flashmode */
	private String imagePickerCameraFlashMode = "";

	/** eform.imagepicker_camera_toolbar_facing */
	private boolean imagePickerCameraToolbarFacing;

	/** eform.imagepicker_camera_facingmode */
	private String imagePickerCameraFacingMode = "";

	/** eform.imagepicker_id_info */
	private String imagePickerIdInfo = "";

	/** eform.usemultiscreen */
	private boolean useMultiScreen;

	/** eform.imagepicker_camera_show_choose_button */
	private boolean imagePickerCameraShowChooseButton;

	/** eform.functionbutton_previewonly */
	private boolean functionButtonPreviewOnly;

	/** eform.functionbutton_display_type */
	private String functionButtonDisplayType = "";

	/** eform.placeholder_display_type */
	private String placeholderDisplayType = "";

	/** eform.beforeinput_text_displaytype_json */
	private String beforeInputTextDisplayTypeJson = "";

	/** eform.imagepicker_pickmode */
	private String imagePickerPickMode = "";

	/** eform.textbox_use_highlight */
	private boolean textBoxUseHighlight;

	/** eform.radiobutton_type */
	private String radioButtonType = "";

	/** eform.checkbox_type */
	private String checkBoxType = "";

	/** eform.highlightpen_guide (or multiscreen.highlightpen_guide) */
	private String highlightPenGuide = "";

	/** eform.inputeventcommand */
	private boolean inputEventCommand;

	/** eform.inputchangeeventcommand */
	private boolean inputChangeEventCommand;

	/** eform.signpad_triggereventinterval */
	private int signPadTriggerEventInterval;

	/** eform.inputcomponent_title_alignment */
	private String inputComponentTitleAlignment = "";

	/** eform.textbox_iconalignment */
	private String textBoxIconAlignment = "";

	/** eform.signpad_iconalignment */
	private String signPadIconAlignment = "";

	/** eform.imagepicker_camera_allowzoom */
	private boolean imagePickerCameraAllowZoom;

	/** eform.image_inputvalue_max_dpi (or eform.imagepicker_max_dpi) */
	private int imageInputValueMaxDpi;

	/** eform.resourceparam */
	private String resourceParam = "";

	/** eform.textbox_passwordchar */
	private String textBoxPasswordChar = "";

	/** eform.dialog_autoclose_at_itemclick */
	private boolean dialogAutoCloseAtItemClick;

	/** eform.togglebutton_type */
	private String toggleButtonType = "";

	/** eform.signpad_viewtype */
	private String signPadViewType = "";

	/** eform.voicerecorder_recording_timeout */
	private int voiceRecorderRecordingTimeout;

	/** eform.highlight_duration */
	private int highlightDuration;

	/** eform.textbox_opaque_onfocus */
	private boolean textBoxOpaqueOnFocus;

	/** eform.prev_next_navigation_rule */
	private String prevNextNavigationRule = "";

	/** eform.custom_ui */
	private String customUi = "";

	/** eform.signpad_show_draw_erase_button */
	private boolean signPadShowDrawEraseButton;

	/** eform.prev_next_constraint_rule */
	private String prevNextConstraintRule = "";

	/** eform.prev_next_required_rule */
	private String prevNextRequiredRule = "";

	/** eform.onvaluechanged_callrule */
	private String onValueChangedCallRule = "";

	/** eform.signpad_pen_thickness */
	private double signPadPenThickness;

	/** eform.dbclick_at_guidemode */
	private String doubleClickAtGuideMode = "";

	/** eform.dbclick_at_commentmode */
	private String doubleClickAtCommentMode = "";

	/** eform.signpad_keepbackgroundcolor */
	private boolean signPadKeepBackgroundColor;

	/** eform.input_guide_rule */
	private String inputGuideRule = "";

	/** eform.checkbox_use_highlight */
	private boolean checkBoxUseHighlight;

	/** eform.radiobutton_use_highlight */
	private boolean radioButtonUseHighlight;

	/** eform.showreverthistory */
	private boolean showRevertHistory;

	/** eform.usedialogueflow */
	private boolean useDialogueFlow;

	/** eform.togglebutton_use_highlight */
	private boolean toggleButtonUseHighlight;

	/** eform.allow_duplicated_formid */
	private boolean allowDuplicatedFormId;

	/** eform.signpad_use_syncmode */
	private boolean signPadUseSyncMode;

	/** eform.imagepicker_seal_stylejson */
	private String imagePickerSealStyleJson = "";

	/** eform.screenindex_command */
	private boolean screenIndexCommand;

	/** eform.otherscreen_info_json */
	private String otherScreenInfoJson = "";

	/** eform.allow_duplicated_radioitem */
	private boolean allowDuplicatedRadioItem;

	/** eform.stylejson */
	private String styleJson = "";

	/** eform.attachmentbutton_pagecreated_eventscript */
	private String attachmentButtonPageCreatedEventScript = "";

	/** eform.attachmentbutton_pagecreatedshim */
	private String attachmentButtonPageCreatedShim = "";

	/** eform.combobox_add_user_item */
	private boolean comboBoxAddUserItem;

	public EFormOptions(ViewerContext context)
	{
		super(context);
	}

	public void setSignPadType(String value)
	{
		this.signPadType = value;
	}

	public String getSignPadType()
	{
		return signPadType;
	}

	/** eform.signpad_type as a pad type code: Default 0, Keypad 1, Direct 2, Zoom 3, Dialog 4, External 5 (as OZCSignPadCmd); other names give 0. */
	public int getDefaultSignPadType()
	{
		int i = signPadType == null ? -1 : java.util.Arrays.asList("default", "keypad", "direct", "zoom", "dialog", "external").indexOf(signPadType.trim().toLowerCase());
		return i < 0 ? 0 : i;
	}

	public void setTextBoxType(String value)
	{
		this.textBoxType = value;
	}

	public String getTextBoxType()
	{
		return textBoxType;
	}

	public void setSignPadHighlightColor(String value)
	{
		this.signPadHighlightColor = value;
	}

	public String getSignPadHighlightColor()
	{
		return signPadHighlightColor;
	}

	public void setSignPadZoom(int value)
	{
		this.signPadZoom = value;
	}

	public int getSignPadZoom()
	{
		return signPadZoom;
	}

	public void setSignPadIconPosition(String value)
	{
		this.signPadIconPosition = value;
	}

	public String getSignPadIconPosition()
	{
		return signPadIconPosition;
	}

	public void setSignPadExternalModule(String value)
	{
		this.signPadExternalModule = value;
	}

	public String getSignPadExternalModule()
	{
		return signPadExternalModule;
	}

	public void setSignPadExtraParam(String value)
	{
		this.signPadExtraParam = value;
	}

	public String getSignPadExtraParam()
	{
		return signPadExtraParam;
	}

	public void setShowPrevNextInput(boolean value)
	{
		this.showPrevNextInput = value;
	}

	public boolean isShowPrevNextInput()
	{
		return showPrevNextInput;
	}

	public void setSignPadPrevNextIconPosition(String value)
	{
		this.signPadPrevNextIconPosition = value;
	}

	public String getSignPadPrevNextIconPosition()
	{
		return signPadPrevNextIconPosition;
	}

	public void setSignPadCameraDpi(int value)
	{
		this.signPadCameraDpi = value;
	}

	public int getSignPadCameraDpi()
	{
		return signPadCameraDpi;
	}

	public void setSignPadVideoAuditOptionJson(String value)
	{
		this.signPadVideoAuditOptionJson = value;
	}

	public String getSignPadVideoAuditOptionJson()
	{
		return signPadVideoAuditOptionJson;
	}

	public void setSignPadUseVideoAudit(boolean value)
	{
		this.signPadUseVideoAudit = value;
	}

	public boolean isSignPadUseVideoAudit()
	{
		return signPadUseVideoAudit;
	}

	public void setSignPadShowVideoAuditInfo(boolean value)
	{
		this.signPadShowVideoAuditInfo = value;
	}

	public boolean isSignPadShowVideoAuditInfo()
	{
		return signPadShowVideoAuditInfo;
	}

	public void setHideControls(boolean value)
	{
		this.hideControls = value;
	}

	public boolean isHideControls()
	{
		return hideControls;
	}

	public void setImageInputValueJpgQuality(String value)
	{
		this.imageInputValueJpgQuality = value;
	}

	public String getImageInputValueJpgQuality()
	{
		return imageInputValueJpgQuality;
	}

	public void setImagePickerCameraZoom(int value)
	{
		this.imagePickerCameraZoom = value;
	}

	public int getImagePickerCameraZoom()
	{
		return imagePickerCameraZoom;
	}

	public void setImagePickerCameraDpi(int value)
	{
		this.imagePickerCameraDpi = value;
	}

	public int getImagePickerCameraDpi()
	{
		return imagePickerCameraDpi;
	}

	public void setImagePickerCameraIconPosition(String value)
	{
		this.imagePickerCameraIconPosition = value;
	}

	public String getImagePickerCameraIconPosition()
	{
		return imagePickerCameraIconPosition;
	}

	public void setImagePickerCameraPrevNextIconPosition(String value)
	{
		this.imagePickerCameraPrevNextIconPosition = value;
	}

	public String getImagePickerCameraPrevNextIconPosition()
	{
		return imagePickerCameraPrevNextIconPosition;
	}

	public void setImagePickerCameraShowToolbar(boolean value)
	{
		this.imagePickerCameraShowToolbar = value;
	}

	public boolean isImagePickerCameraShowToolbar()
	{
		return imagePickerCameraShowToolbar;
	}

	public void setImagePickerCameraToolbarFlash(boolean value)
	{
		this.imagePickerCameraToolbarFlash = value;
	}

	public boolean isImagePickerCameraToolbarFlash()
	{
		return imagePickerCameraToolbarFlash;
	}

	public void setImagePickerCameraFlashMode(String value)
	{
		this.imagePickerCameraFlashMode = value;
	}

	public String getImagePickerCameraFlashMode()
	{
		return imagePickerCameraFlashMode;
	}

	public void setImagePickerCameraToolbarFacing(boolean value)
	{
		this.imagePickerCameraToolbarFacing = value;
	}

	public boolean isImagePickerCameraToolbarFacing()
	{
		return imagePickerCameraToolbarFacing;
	}

	public void setImagePickerCameraFacingMode(String value)
	{
		this.imagePickerCameraFacingMode = value;
	}

	public String getImagePickerCameraFacingMode()
	{
		return imagePickerCameraFacingMode;
	}

	public void setImagePickerIdInfo(String value)
	{
		this.imagePickerIdInfo = value;
	}

	public String getImagePickerIdInfo()
	{
		return imagePickerIdInfo;
	}

	public void setUseMultiScreen(boolean value)
	{
		this.useMultiScreen = value;
	}

	public boolean isUseMultiScreen()
	{
		return useMultiScreen;
	}

	public void setImagePickerCameraShowChooseButton(boolean value)
	{
		this.imagePickerCameraShowChooseButton = value;
	}

	public boolean isImagePickerCameraShowChooseButton()
	{
		return imagePickerCameraShowChooseButton;
	}

	public void setFunctionButtonPreviewOnly(boolean value)
	{
		this.functionButtonPreviewOnly = value;
	}

	public boolean isFunctionButtonPreviewOnly()
	{
		return functionButtonPreviewOnly;
	}

	public void setFunctionButtonDisplayType(String value)
	{
		this.functionButtonDisplayType = value;
	}

	public String getFunctionButtonDisplayType()
	{
		return functionButtonDisplayType;
	}

	public void setPlaceholderDisplayType(String value)
	{
		this.placeholderDisplayType = value;
	}

	public String getPlaceholderDisplayType()
	{
		return placeholderDisplayType;
	}

	public void setBeforeInputTextDisplayTypeJson(String value)
	{
		this.beforeInputTextDisplayTypeJson = value;
	}

	public String getBeforeInputTextDisplayTypeJson()
	{
		return beforeInputTextDisplayTypeJson;
	}

	public void setImagePickerPickMode(String value)
	{
		this.imagePickerPickMode = value;
	}

	public String getImagePickerPickMode()
	{
		return imagePickerPickMode;
	}

	public void setTextBoxUseHighlight(boolean value)
	{
		this.textBoxUseHighlight = value;
	}

	public boolean isTextBoxUseHighlight()
	{
		return textBoxUseHighlight;
	}

	public void setRadioButtonType(String value)
	{
		this.radioButtonType = value;
	}

	public String getRadioButtonType()
	{
		return radioButtonType;
	}

	public void setCheckBoxType(String value)
	{
		this.checkBoxType = value;
	}

	public String getCheckBoxType()
	{
		return checkBoxType;
	}

	public void setHighlightPenGuide(String value)
	{
		this.highlightPenGuide = value;
	}

	public String getHighlightPenGuide()
	{
		return highlightPenGuide;
	}

	public void setInputEventCommand(boolean value)
	{
		this.inputEventCommand = value;
	}

	public boolean isInputEventCommand()
	{
		return inputEventCommand;
	}

	public void setInputChangeEventCommand(boolean value)
	{
		this.inputChangeEventCommand = value;
	}

	public boolean isInputChangeEventCommand()
	{
		return inputChangeEventCommand;
	}

	public void setSignPadTriggerEventInterval(int value)
	{
		this.signPadTriggerEventInterval = value;
	}

	public int getSignPadTriggerEventInterval()
	{
		return signPadTriggerEventInterval;
	}

	public void setInputComponentTitleAlignment(String value)
	{
		this.inputComponentTitleAlignment = value;
	}

	public String getInputComponentTitleAlignment()
	{
		return inputComponentTitleAlignment;
	}

	public void setTextBoxIconAlignment(String value)
	{
		this.textBoxIconAlignment = value;
	}

	public String getTextBoxIconAlignment()
	{
		return textBoxIconAlignment;
	}

	public void setSignPadIconAlignment(String value)
	{
		this.signPadIconAlignment = value;
	}

	public String getSignPadIconAlignment()
	{
		return signPadIconAlignment;
	}

	public void setImagePickerCameraAllowZoom(boolean value)
	{
		this.imagePickerCameraAllowZoom = value;
	}

	public boolean isImagePickerCameraAllowZoom()
	{
		return imagePickerCameraAllowZoom;
	}

	public void setImageInputValueMaxDpi(int value)
	{
		this.imageInputValueMaxDpi = value;
	}

	public int getImageInputValueMaxDpi()
	{
		return imageInputValueMaxDpi;
	}

	public void setResourceParam(String value)
	{
		this.resourceParam = value;
	}

	public String getResourceParam()
	{
		return resourceParam;
	}

	public void setTextBoxPasswordChar(String value)
	{
		this.textBoxPasswordChar = value;
	}

	public String getTextBoxPasswordChar()
	{
		return textBoxPasswordChar;
	}

	public void setDialogAutoCloseAtItemClick(boolean value)
	{
		this.dialogAutoCloseAtItemClick = value;
	}

	public boolean isDialogAutoCloseAtItemClick()
	{
		return dialogAutoCloseAtItemClick;
	}

	public void setToggleButtonType(String value)
	{
		this.toggleButtonType = value;
	}

	public String getToggleButtonType()
	{
		return toggleButtonType;
	}

	public void setSignPadViewType(String value)
	{
		this.signPadViewType = value;
	}

	public String getSignPadViewType()
	{
		return signPadViewType;
	}

	public void setVoiceRecorderRecordingTimeout(int value)
	{
		this.voiceRecorderRecordingTimeout = value;
	}

	public int getVoiceRecorderRecordingTimeout()
	{
		return voiceRecorderRecordingTimeout;
	}

	public void setHighlightDuration(int value)
	{
		this.highlightDuration = value;
	}

	public int getHighlightDuration()
	{
		return highlightDuration;
	}

	public void setTextBoxOpaqueOnFocus(boolean value)
	{
		this.textBoxOpaqueOnFocus = value;
	}

	public boolean isTextBoxOpaqueOnFocus()
	{
		return textBoxOpaqueOnFocus;
	}

	public void setPrevNextNavigationRule(String value)
	{
		this.prevNextNavigationRule = value;
	}

	public String getPrevNextNavigationRule()
	{
		return prevNextNavigationRule;
	}

	public void setCustomUi(String value)
	{
		this.customUi = value;
	}

	public String getCustomUi()
	{
		return customUi;
	}

	public void setSignPadShowDrawEraseButton(boolean value)
	{
		this.signPadShowDrawEraseButton = value;
	}

	public boolean isSignPadShowDrawEraseButton()
	{
		return signPadShowDrawEraseButton;
	}

	public void setPrevNextConstraintRule(String value)
	{
		this.prevNextConstraintRule = value;
	}

	public String getPrevNextConstraintRule()
	{
		return prevNextConstraintRule;
	}

	public void setPrevNextRequiredRule(String value)
	{
		this.prevNextRequiredRule = value;
	}

	public String getPrevNextRequiredRule()
	{
		return prevNextRequiredRule;
	}

	public void setOnValueChangedCallRule(String value)
	{
		this.onValueChangedCallRule = value;
	}

	public String getOnValueChangedCallRule()
	{
		return onValueChangedCallRule;
	}

	public void setSignPadPenThickness(double value)
	{
		this.signPadPenThickness = value;
	}

	public double getSignPadPenThickness()
	{
		return signPadPenThickness;
	}

	public void setDoubleClickAtGuideMode(String value)
	{
		this.doubleClickAtGuideMode = value;
	}

	public String getDoubleClickAtGuideMode()
	{
		return doubleClickAtGuideMode;
	}

	public void setDoubleClickAtCommentMode(String value)
	{
		this.doubleClickAtCommentMode = value;
	}

	public String getDoubleClickAtCommentMode()
	{
		return doubleClickAtCommentMode;
	}

	public void setSignPadKeepBackgroundColor(boolean value)
	{
		this.signPadKeepBackgroundColor = value;
	}

	public boolean isSignPadKeepBackgroundColor()
	{
		return signPadKeepBackgroundColor;
	}

	public void setInputGuideRule(String value)
	{
		this.inputGuideRule = value;
	}

	public String getInputGuideRule()
	{
		return inputGuideRule;
	}

	public void setCheckBoxUseHighlight(boolean value)
	{
		this.checkBoxUseHighlight = value;
	}

	public boolean isCheckBoxUseHighlight()
	{
		return checkBoxUseHighlight;
	}

	public void setRadioButtonUseHighlight(boolean value)
	{
		this.radioButtonUseHighlight = value;
	}

	public boolean isRadioButtonUseHighlight()
	{
		return radioButtonUseHighlight;
	}

	public void setShowRevertHistory(boolean value)
	{
		this.showRevertHistory = value;
	}

	public boolean isShowRevertHistory()
	{
		return showRevertHistory;
	}

	public void setUseDialogueFlow(boolean value)
	{
		this.useDialogueFlow = value;
	}

	public boolean isUseDialogueFlow()
	{
		return useDialogueFlow;
	}

	public void setToggleButtonUseHighlight(boolean value)
	{
		this.toggleButtonUseHighlight = value;
	}

	public boolean isToggleButtonUseHighlight()
	{
		return toggleButtonUseHighlight;
	}

	public void setAllowDuplicatedFormId(boolean value)
	{
		this.allowDuplicatedFormId = value;
	}

	public boolean isAllowDuplicatedFormId()
	{
		return allowDuplicatedFormId;
	}

	public void setSignPadUseSyncMode(boolean value)
	{
		this.signPadUseSyncMode = value;
	}

	public boolean isSignPadUseSyncMode()
	{
		return signPadUseSyncMode;
	}

	public void setImagePickerSealStyleJson(String value)
	{
		this.imagePickerSealStyleJson = value;
	}

	public String getImagePickerSealStyleJson()
	{
		return imagePickerSealStyleJson;
	}

	public void setScreenIndexCommand(boolean value)
	{
		this.screenIndexCommand = value;
	}

	public boolean isScreenIndexCommand()
	{
		return screenIndexCommand;
	}

	/** pen input: strokes become inserted shapes from this level on (0: never) */
	private int penAutoInsertLevel;
	public EFormOptions penOptions() { return this; }
	public int autoInsertLevel() { return penAutoInsertLevel; }
	public void setAutoInsertLevel(int level) { penAutoInsertLevel = level; }

	public void setOtherScreenInfoJson(String value)
	{
		this.otherScreenInfoJson = value;
	}

	public String getOtherScreenInfoJson()
	{
		return otherScreenInfoJson;
	}

	public void setAllowDuplicatedRadioItem(boolean value)
	{
		this.allowDuplicatedRadioItem = value;
	}

	public boolean isAllowDuplicatedRadioItem()
	{
		return allowDuplicatedRadioItem;
	}

	public void setStyleJson(String value)
	{
		this.styleJson = value;
	}

	public String getStyleJson()
	{
		return styleJson;
	}

	public void setAttachmentButtonPageCreatedEventScript(String value)
	{
		this.attachmentButtonPageCreatedEventScript = value;
	}

	public String getAttachmentButtonPageCreatedEventScript()
	{
		return attachmentButtonPageCreatedEventScript;
	}

	public void setAttachmentButtonPageCreatedShim(String value)
	{
		this.attachmentButtonPageCreatedShim = value;
	}

	public String getAttachmentButtonPageCreatedShim()
	{
		return attachmentButtonPageCreatedShim;
	}

	public void setComboBoxAddUserItem(boolean value)
	{
		this.comboBoxAddUserItem = value;
	}

	public boolean isComboBoxAddUserItem()
	{
		return comboBoxAddUserItem;
	}

	/**
	 * Copies every option into the target; the owner is not copied.
	 */
	public void copyTo(EFormOptions target)
	{
		target.signPadType = this.signPadType;
		target.textBoxType = this.textBoxType;
		target.signPadHighlightColor = this.signPadHighlightColor;
		target.signPadZoom = this.signPadZoom;
		target.signPadIconPosition = this.signPadIconPosition;
		target.signPadExternalModule = this.signPadExternalModule;
		target.signPadExtraParam = this.signPadExtraParam;
		target.showPrevNextInput = this.showPrevNextInput;
		target.signPadPrevNextIconPosition = this.signPadPrevNextIconPosition;
		target.signPadCameraDpi = this.signPadCameraDpi;
		target.signPadVideoAuditOptionJson = this.signPadVideoAuditOptionJson;
		target.signPadUseVideoAudit = this.signPadUseVideoAudit;
		target.signPadShowVideoAuditInfo = this.signPadShowVideoAuditInfo;
		target.hideControls = this.hideControls;
		target.imageInputValueJpgQuality = this.imageInputValueJpgQuality;
		target.imagePickerCameraZoom = this.imagePickerCameraZoom;
		target.imagePickerCameraDpi = this.imagePickerCameraDpi;
		target.imagePickerCameraIconPosition = this.imagePickerCameraIconPosition;
		target.imagePickerCameraPrevNextIconPosition = this.imagePickerCameraPrevNextIconPosition;
		target.imagePickerCameraShowToolbar = this.imagePickerCameraShowToolbar;
		target.imagePickerCameraToolbarFlash = this.imagePickerCameraToolbarFlash;
		target.imagePickerCameraFlashMode = this.imagePickerCameraFlashMode;
		target.imagePickerCameraToolbarFacing = this.imagePickerCameraToolbarFacing;
		target.imagePickerCameraFacingMode = this.imagePickerCameraFacingMode;
		target.imagePickerIdInfo = this.imagePickerIdInfo;
		target.useMultiScreen = this.useMultiScreen;
		target.imagePickerCameraShowChooseButton = this.imagePickerCameraShowChooseButton;
		target.functionButtonPreviewOnly = this.functionButtonPreviewOnly;
		target.functionButtonDisplayType = this.functionButtonDisplayType;
		target.placeholderDisplayType = this.placeholderDisplayType;
		target.beforeInputTextDisplayTypeJson = this.beforeInputTextDisplayTypeJson;
		target.imagePickerPickMode = this.imagePickerPickMode;
		target.textBoxUseHighlight = this.textBoxUseHighlight;
		target.radioButtonType = this.radioButtonType;
		target.checkBoxType = this.checkBoxType;
		target.highlightPenGuide = this.highlightPenGuide;
		target.inputEventCommand = this.inputEventCommand;
		target.inputChangeEventCommand = this.inputChangeEventCommand;
		target.signPadTriggerEventInterval = this.signPadTriggerEventInterval;
		target.inputComponentTitleAlignment = this.inputComponentTitleAlignment;
		target.textBoxIconAlignment = this.textBoxIconAlignment;
		target.signPadIconAlignment = this.signPadIconAlignment;
		target.imagePickerCameraAllowZoom = this.imagePickerCameraAllowZoom;
		target.imageInputValueMaxDpi = this.imageInputValueMaxDpi;
		target.resourceParam = this.resourceParam;
		target.textBoxPasswordChar = this.textBoxPasswordChar;
		target.dialogAutoCloseAtItemClick = this.dialogAutoCloseAtItemClick;
		target.toggleButtonType = this.toggleButtonType;
		target.signPadViewType = this.signPadViewType;
		target.voiceRecorderRecordingTimeout = this.voiceRecorderRecordingTimeout;
		target.highlightDuration = this.highlightDuration;
		target.textBoxOpaqueOnFocus = this.textBoxOpaqueOnFocus;
		target.prevNextNavigationRule = this.prevNextNavigationRule;
		target.customUi = this.customUi;
		target.signPadShowDrawEraseButton = this.signPadShowDrawEraseButton;
		target.prevNextConstraintRule = this.prevNextConstraintRule;
		target.prevNextRequiredRule = this.prevNextRequiredRule;
		target.onValueChangedCallRule = this.onValueChangedCallRule;
		target.signPadPenThickness = this.signPadPenThickness;
		target.doubleClickAtGuideMode = this.doubleClickAtGuideMode;
		target.doubleClickAtCommentMode = this.doubleClickAtCommentMode;
		target.signPadKeepBackgroundColor = this.signPadKeepBackgroundColor;
		target.inputGuideRule = this.inputGuideRule;
		target.checkBoxUseHighlight = this.checkBoxUseHighlight;
		target.radioButtonUseHighlight = this.radioButtonUseHighlight;
		target.showRevertHistory = this.showRevertHistory;
		target.useDialogueFlow = this.useDialogueFlow;
		target.toggleButtonUseHighlight = this.toggleButtonUseHighlight;
		target.allowDuplicatedFormId = this.allowDuplicatedFormId;
		target.signPadUseSyncMode = this.signPadUseSyncMode;
		target.imagePickerSealStyleJson = this.imagePickerSealStyleJson;
		target.screenIndexCommand = this.screenIndexCommand;
		target.otherScreenInfoJson = this.otherScreenInfoJson;
		target.allowDuplicatedRadioItem = this.allowDuplicatedRadioItem;
		target.styleJson = this.styleJson;
		target.attachmentButtonPageCreatedEventScript = this.attachmentButtonPageCreatedEventScript;
		target.attachmentButtonPageCreatedShim = this.attachmentButtonPageCreatedShim;
		target.comboBoxAddUserItem = this.comboBoxAddUserItem;
	}

    // Options the viewer reads and writes by these names.
    private String activeForm = "";
    private boolean designEnabled;
    private char echoChar = '*';
    private boolean formEnabled;
    public boolean isDesignEnabled() { return designEnabled; }
    public void setDesignEnabled(boolean value) { designEnabled = value; }
    public void setFormEnabled(boolean value) { formEnabled = value; }
    public boolean isFormEnabled() { return formEnabled; }
    public String getActiveForm() { return activeForm; }
    private boolean modified;
    /** set when the pages of the forms were closed and the form state must be written again */
    public void setModified(boolean value) { modified = value; }
    public boolean isModified() { return modified; }
    public char getEchoChar() { return echoChar; }

    // Options the viewer reads and writes by these names.
    private boolean active;
    private boolean formEditable;
    private int highlightColor;
    public boolean isFormEditable() { return formEditable; }
    public int getHighlightColor() { return highlightColor; }
    public boolean isActive() { return active; }
    public int getDefaultDisplayType(int typeCode) { return defaultDisplayType; }
    private int defaultDisplayType;
    /** Default input-hint mode per component type code (0: none set, the document hint mode applies). */
    private final java.util.Map<Integer, Integer> hintModes = new java.util.HashMap<Integer, Integer>();
    public int getHintMode(int typeCode) { Integer m = hintModes.get(typeCode); return m == null ? 0 : m; }
    public void setHintMode(int typeCode, int mode) { hintModes.put(typeCode, mode); }
}
