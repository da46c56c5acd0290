/*
 * Holds the viewer's form-input options as plain fields that are filled in from option text and
 * read back through getters. Each option has a typed setter, and most enumerated options also have
 * a ByName setter that maps a keyword to an integer code through a chain of compareIgnoreCase
 * tests. An unmatched keyword usually leaves the field as it was, though a few setters reset it to
 * 0. parseFieldSettings turns attribute-map text into a display style for each kind of field, kept
 * in FieldModes, and getFieldModeForCode reads that style back by integer code. copyTo transfers
 * every field declared here to another instance and gives it its own FieldModes.
 */
package oz.viewer.settings2;

import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.viewer.error.ErrorReporter;
import oz.viewer.util.NumberUtil;

public class FormInputSettings extends SettingsBase {
	/**
	 * Starts at 6 from the constructor, but setOperationModeByName only produces 1 through 5, so 6
	 * comes back only through setOperationMode or copyTo.
	 */
	private int operationMode;
	private int highlightColor;
	/**
	 * Becomes true only when setHighlightColorByName parses a color; calling setHighlightColor
	 * directly leaves it false, so a parsed color can be told apart from the constructor default.
	 */
	private boolean highlightColorSet;
	private int idleDelay;
	private int anchorPosition;
	private boolean frameVisible;
	private int zoomPercent;
	private int resolution;
	private int displayWidth;
	private int displayPosition;
	private boolean autoZoom;
	private int toolbarLocation;
	private String caption = "";
	private String subtitle = "";
	private boolean scrollbarVisible;
	private boolean overlayVisible;
	private int previewMode;
	private int enableMode;
	private int skinStyle;
	private boolean allowRotation;
	private int keypadLocation;
	/**
	 * Not assigned in the constructor, so it starts at Java's default 0, the code
	 * setPromptModeByName gives for "direct".
	 */
	private int promptMode;
	/**
	 * Also left at Java's default 0 by the constructor, which setEnsureModeByName maps from
	 * "direct".
	 */
	private int ensureMode;
	private int dialogPlacement;
	private boolean borderVisible;
	private boolean fitWidth;
	private int autoSizeMode;
	private boolean antialiased;
	private int cameraFacing;
	private boolean stickyHeader;
	/**
	 * The only String field with neither an initializer nor a constructor value, so it stays null
	 * until setOutputPath or copyTo assigns it; the other String fields start out empty.
	 */
	private String outputPath;
	private int layoutFlags;
	private boolean watermarkEnabled;
	private boolean zoomLocked;
	private int rotation;
	private int alignment;
	private int textAlignment;
	private int signatureAlignment;
	private boolean multiline;
	private int maxLength;
	private String placeholder = "";
	private char maskChar = '\u25CF';
	private boolean readOnly;
	private int fitMode;
	private int inputMode;
	private int timeout;
	private int pageLimit;
	private boolean autoRotate;
	private int validationMode;
	private String tooltip = "";
	private boolean pagingEnabled;
	private int fillMode;
	private int endInputFlag;
	/**
	 * Only ever replaced, never edited in place, by parseFieldSettings, and copyTo hands the
	 * target a copy, so no two instances share one FieldModes.
	 */
	private FieldModes fieldSettings;

	/** The display style code (parseDisplayStyle) per kind of input field; 0 leaves it as it is. */
	static final class FieldModes implements Cloneable {
		/**
		 * False in a new instance, so getFieldModeForCode answers 0 for every code until
		 * parseFieldSettings has run on this instance or on a source copied into it.
		 */
		boolean enabled;
		int input;
		int textBox;
		int comboBox;
		int toggleButton;
		int dateTimePicker;
		int numericUpDown;
		int signPad;
		int imagePicker;
		int attachmentButton;
		int voiceRecorder;
		int htmlField;

		/**
		 * Object.clone copies each field bit for bit, and since every field is a primitive the
		 * copy shares nothing with the original. The catch cannot run for a class that implements
		 * Cloneable; it exists only because clone declares the checked exception.
		 */
		FieldModes copy() {
			try {
				return (FieldModes) clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
	private float scale;
	private int subScreenScroll;
	private int guideScroll;
	private boolean guideEnabled;
	private int guideMode;
	private boolean printEnabled;
	private boolean headerVisible;
	private boolean footerVisible;
	private boolean captureEnabled;
	private boolean soundEnabled;
	private boolean allowDrag;
	private boolean selectable;
	private boolean smoothScroll;
	private String hint;
	private boolean cacheEnabled;
	// bit 1: allowDrag was set, bit 2: cacheEnabled was set, bit 4: templatePath was set
	private int featureFlags;
	private String templatePath;
	private int printDpi;
	private String stampText;
	private boolean autoCenter;
	private boolean scrollable;
	private String groupName;
	private String iconPath;
	private boolean debugMode;

	/**
	 * Gives every option its starting value and repeats the initializers of caption, subtitle,
	 * placeholder, maskChar and tooltip. featureFlags starts at 0, so no option counts as given
	 * until its flagging setter runs.
	 */
	public FormInputSettings(ViewerContext ownerContext) {
		super(ownerContext);
		this.featureFlags = 0;
		this.operationMode = 6;
		this.inputMode = 0;
		this.highlightColor = OZ.rgb(0xFF, 0x00, 0x00);
		this.highlightColorSet = false;
		this.idleDelay = 500;
		this.anchorPosition = 4;
		this.frameVisible = false;
		this.zoomPercent = 100;
		this.resolution = 96;
		this.displayWidth = 500;
		this.displayPosition = 4;
		this.overlayVisible = false;
		this.previewMode = 1;
		this.enableMode = 1;
		this.scrollbarVisible = false;
		this.skinStyle = 0;
		this.autoZoom = false;
		this.toolbarLocation = 3;
		this.allowRotation = false;
		this.keypadLocation = 3;
		this.dialogPlacement = 0;
		this.borderVisible = false;
		this.fitWidth = true;
		this.autoSizeMode = 0;
		this.antialiased = false;
		this.cameraFacing = 0;
		this.stickyHeader = false;
		this.layoutFlags = 0;
		this.watermarkEnabled = false;
		this.zoomLocked = false;
		this.rotation = 0;
		this.alignment = 2;
		this.textAlignment = 2;
		this.signatureAlignment = 2;
		this.multiline = false;
		this.maxLength = 0;
		this.placeholder = "";
		this.maskChar = '\u25CF';
		this.readOnly = false;
		this.fitMode = 1;
		this.timeout = 0;
		this.pageLimit = 0;
		this.autoRotate = false;
		this.validationMode = 0;
		this.tooltip = "";
		this.pagingEnabled = true;
		this.fillMode = 0;
		this.endInputFlag = 0;
		this.scale = 0.0F;
		this.guideScroll = 0;
		this.subScreenScroll = 0;
		this.guideEnabled = false;
		this.guideMode = 0;
		this.printEnabled = false;
		this.headerVisible = false;
		this.footerVisible = true;
		this.captureEnabled = false;
		this.soundEnabled = false;
		this.allowDrag = false;
		this.selectable = false;
		this.smoothScroll = false;
		this.hint = "";
		this.cacheEnabled = false;
		this.templatePath = "";
		this.printDpi = 96;
		this.stampText = "";
		this.autoCenter = false;
		this.scrollable = true;
		this.groupName = "";
		this.iconPath = "";
		this.fieldSettings = new FieldModes();
		this.debugMode = false;
	}

	/**
	 * A keyword matches when compareIgnoreCase returns 0. Any other text leaves the mode
	 * unchanged. Note that "keypad" and "dialog" give 1 and 4 here, but 1 and 0 in
	 * setInputModeByName.
	 */
	public void setOperationModeByName(String operationMode) {
		if (OZ.compareIgnoreCase(operationMode, "keypad") == 0)
			this.setOperationMode(1);
		else if (OZ.compareIgnoreCase(operationMode, "zoom") == 0)
			this.setOperationMode(3);
		else if (OZ.compareIgnoreCase(operationMode, "dialog") == 0)
			this.setOperationMode(4);
		else if (OZ.compareIgnoreCase(operationMode, "direct") == 0)
			this.setOperationMode(2);
		else if (OZ.compareIgnoreCase(operationMode, "external") == 0)
			this.setOperationMode(5);
	}

	public void setOperationMode(int operationMode) {
		this.operationMode = operationMode;
	}

	public int getOperationMode() {
		return this.operationMode;
	}

	public void setHighlightColorByName(String colorHex) {
		// Empty text returns before parsing and keeps both the color and highlightColorSet; a null
		// argument throws NullPointerException at length().
		if (colorHex.length() == 0)
			return;
		// Starts at 1 so that a 0 left in it by parseHexColor marks a failed parse.
		IntRef ok = new IntRef(1);
		int color32 = NumberUtil.parseHexColor(colorHex, ok);
		// On failure the rejected text is reported, and neither the color nor highlightColorSet
		// changes.
		if (ok.value == 0) {
			ErrorReporter.report(ErrorReporter.translate("61125"),
					1020010001, ErrorReporter.translate("61126"), colorHex);
			return;
		}

		this.highlightColorSet = true;
		this.setHighlightColor(color32);
	}

	public void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
	}

	public void setIdleDelay(int idleDelay) {
		this.idleDelay = idleDelay;
	}

	/**
	 * Six keywords map to 1 through 6, and the constructor default 1 is the code for "KeepRatio".
	 * Unmatched text keeps the current mode.
	 */
	public void setFitModeByName(String fitMode) {
		if (OZ.compareIgnoreCase(fitMode, "KeepRatio") == 0)
			this.setFitMode(1);
		else if (OZ.compareIgnoreCase(fitMode, "FitToFrame") == 0)
			this.setFitMode(2);
		else if (OZ.compareIgnoreCase(fitMode, "Scrollable") == 0)
			this.setFitMode(3);
		else if (OZ.compareIgnoreCase(fitMode, "FitToFrameAndKeepRatio") == 0)
			this.setFitMode(4);
		else if (OZ.compareIgnoreCase(fitMode, "KeepRatioAndFitToFrame") == 0)
			this.setFitMode(5);
		else if (OZ.compareIgnoreCase(fitMode, "FitToFrameVerticalAlign") == 0)
			this.setFitMode(6);
	}

	public void setFitMode(int fitMode) {
		this.fitMode = fitMode;
	}

	/**
	 * The constructor default 4 is the code for "sign_bottom". Text matching none of the four
	 * keywords changes nothing.
	 */
	public void setAnchorPositionByName(String anchorPosition) {
		if (OZ.compareIgnoreCase(anchorPosition, "viewer_top") == 0)
			this.setAnchorPosition(1);
		else if (OZ.compareIgnoreCase(anchorPosition, "viewer_bottom") == 0)
			this.setAnchorPosition(2);
		else if (OZ.compareIgnoreCase(anchorPosition, "sign_top") == 0)
			this.setAnchorPosition(3);
		else if (OZ.compareIgnoreCase(anchorPosition, "sign_bottom") == 0)
			this.setAnchorPosition(4);
	}

	public void setAnchorPosition(int anchorPosition) {
		this.anchorPosition = anchorPosition;
	}

	public boolean getFrameVisible() {
		return this.frameVisible;
	}

	public void setFrameVisible(boolean frameVisible) {
		this.frameVisible = frameVisible;
	}

	public void setZoomPercent(int zoomPercent) {
		this.zoomPercent = zoomPercent;
	}

	public void setZoomPercentByName(String valueText) {
		// Text for which OZ.isNullOrEmptyText holds is ignored and keeps the current zoom.
		if (OZ.isNullOrEmptyText(valueText))
			return;
		int value = 0;
		try {
			// If the parse throws, the exception is reported and the method returns without
			// touching the zoom.
			value = NumberUtil.parseValidNumber(valueText);
		} catch (Exception e) {
			ErrorReporter.report(ErrorReporter.translate("61125"),
					1020010002, ErrorReporter.translate("62021"), ErrorReporter.describe(e));
			return;
		}

		// Clamps to at most 100 and maps negatives to 1, while 0 passes through: "-5" gives 1,
		// "150" gives 100, "0" gives 0 and "75" gives 75.
		if (value < 0)
			this.setZoomPercent(1);
		else if (value > 100)
			this.setZoomPercent(100);
		else
			this.setZoomPercent(value);
	}

	public int getZoomPercent() {
		return this.zoomPercent;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	/**
	 * Nine keywords map to 1 through 9, and the constructor default 4 is the code for
	 * "camera_bottom". Unmatched text keeps the current position.
	 */
	public void setDisplayPositionByName(String displayPosition) {
		if (OZ.compareIgnoreCase(displayPosition, "viewer_top") == 0)
			this.setDisplayPosition(1);
		else if (OZ.compareIgnoreCase(displayPosition, "viewer_bottom") == 0)
			this.setDisplayPosition(2);
		else if (OZ.compareIgnoreCase(displayPosition, "camera_top") == 0)
			this.setDisplayPosition(3);
		else if (OZ.compareIgnoreCase(displayPosition, "camera_bottom") == 0)
			this.setDisplayPosition(4);
		else if (OZ.compareIgnoreCase(displayPosition, "viewer_left") == 0)
			this.setDisplayPosition(5);
		else if (OZ.compareIgnoreCase(displayPosition, "viewer_right") == 0)
			this.setDisplayPosition(6);
		else if (OZ.compareIgnoreCase(displayPosition, "camera_left") == 0)
			this.setDisplayPosition(7);
		else if (OZ.compareIgnoreCase(displayPosition, "camera_right") == 0)
			this.setDisplayPosition(8);
		else if (OZ.compareIgnoreCase(displayPosition, "viewer_middle") == 0)
			this.setDisplayPosition(9);
	}

	public void setDisplayPosition(int displayPosition) {
		this.displayPosition = displayPosition;
	}

	public void setOverlayVisible(boolean overlayVisible) {
		this.overlayVisible = overlayVisible;
	}

	public boolean getOverlayVisible() {
		return this.overlayVisible;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setPreviewModeByName(String displayStyle) {
		// Works on a lower-cased copy. Only the two "always" keywords must begin the text (indexOf
		// == 0); the other two may appear anywhere, so combined text can set both bits.
		String lower = displayStyle.toLowerCase();
		if (lower.indexOf("alwaysshow") == 0)
			this.setPreviewMode(0);
		else if (lower.indexOf("alwayshide") == 0)
			this.setPreviewMode(17);
		else {
			// Worked values: "ShowPreviewOnly" gives 1, "ShowEnableOnly" gives 0x20|2 = 34, text
			// holding both gives 1|0x20 = 33, and text holding neither gives 0, the same code as
			// "AlwaysShow".
			int ret = 0;
			if (lower.indexOf("showpreviewonly") >= 0) {
				ret |= 1;
				if (lower.indexOf("showenableonly") >= 0)
					ret |= 0x20;
			} else {
				// Bit 2 is added only when "showenableonly" appears without "showpreviewonly";
				// with both present, bit 1 stands in for it.
				if (lower.indexOf("showenableonly") >= 0)
					ret |= 0x20 | 2;
			}

			this.setPreviewMode(ret);
		}
	}

	public void setPreviewMode(int previewMode) {
		this.previewMode = previewMode;
	}

	public int getPreviewMode() {
		return this.previewMode;
	}

	/**
	 * Applies exactly the keyword rules and bit values of setPreviewModeByName but stores into
	 * enableMode, so a change to the codes in one method has to be made in the other as well.
	 */
	public void setEnableModeByName(String displayStyle) {
		String lower = displayStyle.toLowerCase();
		if (lower.indexOf("alwaysshow") == 0)
			this.setEnableMode(0);
		else if (lower.indexOf("alwayshide") == 0)
			this.setEnableMode(17);
		else {
			int ret = 0;
			if (lower.indexOf("showpreviewonly") >= 0) {
				ret |= 1;
				if (lower.indexOf("showenableonly") >= 0)
					ret |= 0x20;
			} else {
				if (lower.indexOf("showenableonly") >= 0)
					ret |= 0x20 | 2;
			}

			this.setEnableMode(ret);
		}
	}

	public void setEnableMode(int enableMode) {
		this.enableMode = enableMode;
	}

	public int getEnableMode() {
		return this.enableMode;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public boolean getScrollbarVisible() {
		return this.scrollbarVisible;
	}

	public void setScrollbarVisible(boolean scrollbarVisible) {
		this.scrollbarVisible = scrollbarVisible;
	}

	/**
	 * Assigns the field directly without a setter. "Choice" maps to 100 rather than the next
	 * number in sequence, and "ID" maps to 7. Unmatched text keeps the current style.
	 */
	public void setSkinStyleByName(String skinStyle) {
		if (OZ.compareIgnoreCase(skinStyle, "Default") == 0)
			this.skinStyle = 0;
		else if (OZ.compareIgnoreCase(skinStyle, "Explorer") == 0)
			this.skinStyle = 1;
		else if (OZ.compareIgnoreCase(skinStyle, "Gallery") == 0)
			this.skinStyle = 2;
		else if (OZ.compareIgnoreCase(skinStyle, "Camera") == 0)
			this.skinStyle = 3;
		else if (OZ.compareIgnoreCase(skinStyle, "Seal") == 0)
			this.skinStyle = 4;
		else if (OZ.compareIgnoreCase(skinStyle, "Fax") == 0)
			this.skinStyle = 5;
		else if (OZ.compareIgnoreCase(skinStyle, "Scan") == 0)
			this.skinStyle = 6;
		else if (OZ.compareIgnoreCase(skinStyle, "Choice") == 0)
			this.skinStyle = 100;
		else if (OZ.compareIgnoreCase(skinStyle, "ID") == 0)
			this.skinStyle = 7;
	}

	/**
	 * Eight keywords map to 1 through 8, and the constructor default 3 is the code for
	 * "camera_top". Unmatched text keeps the current location.
	 */
	public void setKeypadLocationByName(String location) {
		if (OZ.compareIgnoreCase(location, "viewer_top") == 0)
			this.setKeypadLocation(1);
		else if (OZ.compareIgnoreCase(location, "viewer_bottom") == 0)
			this.setKeypadLocation(2);
		else if (OZ.compareIgnoreCase(location, "camera_top") == 0)
			this.setKeypadLocation(3);
		else if (OZ.compareIgnoreCase(location, "camera_bottom") == 0)
			this.setKeypadLocation(4);
		else if (OZ.compareIgnoreCase(location, "viewer_top_left") == 0)
			this.setKeypadLocation(5);
		else if (OZ.compareIgnoreCase(location, "viewer_bottom_left") == 0)
			this.setKeypadLocation(6);
		else if (OZ.compareIgnoreCase(location, "camera_top_left") == 0)
			this.setKeypadLocation(7);
		else if (OZ.compareIgnoreCase(location, "camera_bottom_left") == 0)
			this.setKeypadLocation(8);
	}

	public void setKeypadLocation(int keypadLocation) {
		this.keypadLocation = keypadLocation;
	}

	public void setAutoZoom(boolean autoZoom) {
		this.autoZoom = autoZoom;
	}

	/**
	 * Has the same code layout as setKeypadLocationByName with "sign" in place of "camera", so the
	 * default 3 here is the code for "sign_top".
	 */
	public void setToolbarLocationByName(String location) {
		if (OZ.compareIgnoreCase(location, "viewer_top") == 0)
			this.setToolbarLocation(1);
		else if (OZ.compareIgnoreCase(location, "viewer_bottom") == 0)
			this.setToolbarLocation(2);
		else if (OZ.compareIgnoreCase(location, "sign_top") == 0)
			this.setToolbarLocation(3);
		else if (OZ.compareIgnoreCase(location, "sign_bottom") == 0)
			this.setToolbarLocation(4);
		else if (OZ.compareIgnoreCase(location, "viewer_top_left") == 0)
			this.setToolbarLocation(5);
		else if (OZ.compareIgnoreCase(location, "viewer_bottom_left") == 0)
			this.setToolbarLocation(6);
		else if (OZ.compareIgnoreCase(location, "sign_top_left") == 0)
			this.setToolbarLocation(7);
		else if (OZ.compareIgnoreCase(location, "sign_bottom_left") == 0)
			this.setToolbarLocation(8);
	}

	public void setToolbarLocation(int toolbarLocation) {
		this.toolbarLocation = toolbarLocation;
	}

	public void setAllowRotation(boolean allowRotation) {
		this.allowRotation = allowRotation;
	}

	/**
	 * The same keywords get different codes in setEnsureModeByName and setDialogPlacementByName:
	 * "dialog_at_prev_next" is 2 here but 1 in those two, and "dialog" is 1 here but 3 in
	 * setDialogPlacementByName.
	 */
	public void setPromptModeByName(String mode) {
		if (OZ.compareIgnoreCase(mode, "direct") == 0)
			this.setPromptMode(0);
		else if (OZ.compareIgnoreCase(mode, "dialog") == 0)
			this.setPromptMode(1);
		else if (OZ.compareIgnoreCase(mode, "dialog_at_prev_next") == 0)
			this.setPromptMode(2);
		else if (OZ.compareIgnoreCase(mode, "ensurevisible_at_prev_next") == 0)
			this.setPromptMode(3);
	}

	public void setPromptMode(int promptMode) {
		this.promptMode = promptMode;
	}

	/**
	 * Has no "dialog" keyword; unmatched text keeps the current value.
	 */
	public void setEnsureModeByName(String mode) {
		if (OZ.compareIgnoreCase(mode, "direct") == 0)
			this.setEnsureMode(0);
		else if (OZ.compareIgnoreCase(mode, "dialog_at_prev_next") == 0)
			this.setEnsureMode(1);
		else if (OZ.compareIgnoreCase(mode, "ensurevisible_at_prev_next") == 0)
			this.setEnsureMode(2);
	}

	public void setEnsureMode(int promptMode) {
		this.ensureMode = promptMode;
	}

	public void setBorderVisible(boolean borderVisible) {
		this.borderVisible = borderVisible;
	}

	public void setFitWidth(boolean fitWidth) {
		this.fitWidth = fitWidth;
	}

	/**
	 * "off", "on" and "auto" map to 0, 1 and 2, and the constructor starts at 0. Other text
	 * changes nothing.
	 */
	public void setAutoSizeModeByName(String autoSizeMode) {
		if (OZ.compareIgnoreCase(autoSizeMode, "off") == 0)
			this.setAutoSizeMode(0);
		else if (OZ.compareIgnoreCase(autoSizeMode, "on") == 0)
			this.setAutoSizeMode(1);
		else if (OZ.compareIgnoreCase(autoSizeMode, "auto") == 0)
			this.setAutoSizeMode(2);
	}

	public void setAutoSizeMode(int autoSizeMode) {
		this.autoSizeMode = autoSizeMode;
	}

	public void setAntialiased(boolean antialiased) {
		this.antialiased = antialiased;
	}

	public boolean isAntialiased() {
		return this.antialiased;
	}

	/**
	 * "back" is 0, which is also the constructor default, and "front" is 1. Other text keeps the
	 * current value.
	 */
	public void setCameraFacingByName(String cameraFacing) {
		if (OZ.compareIgnoreCase(cameraFacing, "back") == 0)
			this.setCameraFacing(0);
		else if (OZ.compareIgnoreCase(cameraFacing, "front") == 0)
			this.setCameraFacing(1);
	}

	public void setCameraFacing(int cameraFacing) {
		this.cameraFacing = cameraFacing;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public void setLayoutFlagsByName(String layoutFlags) {
		// The whole text has to match "reorder" to set bit 1. Any other text, including several
		// flags joined together, sets the flags to 0, whereas most ByName setters keep the field.
		int ret = 0;
		if (OZ.compareIgnoreCase(layoutFlags, "reorder") == 0) {
			ret |= 1;
		}

		this.setLayoutFlags(ret);
	}

	public void setLayoutFlags(int layoutFlags) {
		this.layoutFlags = layoutFlags;
	}

	public int getLayoutFlags() {
		return this.layoutFlags;
	}

	public void setStickyHeader(boolean stickyHeader) {
		this.stickyHeader = stickyHeader;
	}

	public void setWatermarkEnabled(boolean watermarkEnabled) {
		this.watermarkEnabled = watermarkEnabled;
	}

	public boolean getWatermarkEnabled() {
		return this.watermarkEnabled;
	}

	public void setZoomLocked(boolean zoomLocked) {
		this.zoomLocked = zoomLocked;
	}

	public boolean getZoomLocked() {
		return this.zoomLocked;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getRotation() {
		return this.rotation;
	}

	/**
	 * left, right and center map to 0, 1 and 2, so the constructor default 2 is the code for
	 * center.
	 */
	public void setAlignmentByName(String alignment) {
		if (OZ.compareIgnoreCase(alignment, "left") == 0)
			this.setAlignment(0);
		else if (OZ.compareIgnoreCase(alignment, "right") == 0)
			this.setAlignment(1);
		else if (OZ.compareIgnoreCase(alignment, "center") == 0)
			this.setAlignment(2);
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/**
	 * The third keyword here is "justify", not "center" as in setAlignmentByName, so the default 2
	 * is the code for "justify"; setSignatureAlignmentByName uses the same three.
	 */
	public void setTextAlignmentByName(String textAlignment) {
		if (OZ.compareIgnoreCase(textAlignment, "left") == 0)
			this.setTextAlignment(0);
		else if (OZ.compareIgnoreCase(textAlignment, "right") == 0)
			this.setTextAlignment(1);
		else if (OZ.compareIgnoreCase(textAlignment, "justify") == 0)
			this.setTextAlignment(2);
	}

	public void setTextAlignment(int textAlignment) {
		this.textAlignment = textAlignment;
	}

	public void setSignatureAlignmentByName(String signatureAlignment) {
		if (OZ.compareIgnoreCase(signatureAlignment, "left") == 0)
			this.setSignatureAlignment(0);
		else if (OZ.compareIgnoreCase(signatureAlignment, "right") == 0)
			this.setSignatureAlignment(1);
		else if (OZ.compareIgnoreCase(signatureAlignment, "justify") == 0)
			this.setSignatureAlignment(2);
	}

	public void setSignatureAlignment(int s) {
		this.signatureAlignment = s;
	}

	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

	public void setMaxLength(int maxLength) {
		// Negative values are dropped and the previous limit stays. 0, the constructor default, is
		// accepted.
		if (maxLength >= 0)
			this.maxLength = maxLength;
	}

	public int getMaxLength() {
		return this.maxLength;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	/**
	 * Unmatched text keeps the current character.
	 */
	public void setMaskCharByName(String maskChar) {
		if (OZ.compareIgnoreCase(maskChar, "asterisk") == 0)
			this.setMaskChar('*');
		else if (OZ.compareIgnoreCase(maskChar, "bullet") == 0)
			this.setMaskChar('\u25CF');
	}

	public void setMaskChar(char maskChar) {
		this.maskChar = maskChar;
	}

	public char getMaskChar() {
		return this.maskChar;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Shares the first three keywords and codes with setEnsureModeByName and adds "dialog" as 3.
	 */
	public void setDialogPlacementByName(String dialogPlacement) {
		if (OZ.compareIgnoreCase(dialogPlacement, "direct") == 0)
			this.setDialogPlacement(0);
		else if (OZ.compareIgnoreCase(dialogPlacement, "dialog_at_prev_next") == 0)
			this.setDialogPlacement(1);
		else if (OZ.compareIgnoreCase(dialogPlacement, "ensurevisible_at_prev_next") == 0)
			this.setDialogPlacement(2);
		else if (OZ.compareIgnoreCase(dialogPlacement, "dialog") == 0)
			this.setDialogPlacement(3);
	}

	public void setDialogPlacement(int dialogPlacement) {
		this.dialogPlacement = dialogPlacement;
	}

	public void setTimeout(int timeout) {
		// Accepts 0 through 3600 inclusive. A value such as 3601 or -1 is dropped and the earlier
		// timeout stays.
		if (timeout >= 0 && timeout <= 3600)
			this.timeout = timeout;
	}

	public void setPageLimit(int pageLimit) {
		// Negative counts are dropped; 0, the default, is accepted.
		if (pageLimit >= 0)
			this.pageLimit = pageLimit;
	}

	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	/**
	 * Unlike most ByName setters, unmatched text resets the mode to 0 instead of keeping it.
	 */
	public void setValidationModeByName(String validationMode) {
		if (OZ.compareIgnoreCase(validationMode, "required_only") == 0)
			this.validationMode = 1;
		else if (OZ.compareIgnoreCase(validationMode, "either_required_or_order") == 0)
			this.validationMode = 2;
		else
			this.validationMode = 0;

	}

	public void setValidationMode(int validationMode) {
		this.validationMode = validationMode;
	}

	public int getValidationMode() {
		return this.validationMode;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	/**
	 * Only a match with "empty_only" gives 1; any other text sets 0 rather than keeping the
	 * current mode.
	 */
	public void setFillModeByName(String mode) {
		int ret = 0;
		if (OZ.compareIgnoreCase(mode, "empty_only") == 0) {
			ret = 1;
		}
		this.setFillMode(ret);
	}

	public void setFillMode(int fillMode) {
		this.fillMode = fillMode;
	}

	public int getFillMode() {
		return this.fillMode;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		return this.scale;
	}

	/**
	 * Only a match with "EndInput" gives 1; any other text clears the flag to 0.
	 */
	public void setEndInputFlagByName(String flag) {
		int ret = 0;
		if (OZ.compareIgnoreCase(flag, "EndInput") == 0) {
			ret = 1;
		}
		this.setEndInputFlag(ret);
	}

	public void setEndInputFlag(int flag) {
		this.endInputFlag = flag;
	}

	/**
	 * Two keywords map to 0 and 1, and other text keeps the value; setGuideScrollByName accepts
	 * the same two keywords.
	 */
	public void setSubScreenScrollByName(String subScreenScroll) {
		if (OZ.compareIgnoreCase(subScreenScroll, "None") == 0) {
			this.subScreenScroll = 0;
		} else if (OZ.compareIgnoreCase(subScreenScroll, "SubScreen_ScrollTo_Center") == 0) {
			this.subScreenScroll = 1;
		}
	}

	public void setGuideScrollByName(String guideScroll) {
		if (OZ.compareIgnoreCase(guideScroll, "None") == 0) {
			this.guideScroll = 0;
		} else if (OZ.compareIgnoreCase(guideScroll, "SubScreen_ScrollTo_Center") == 0) {
			this.guideScroll = 1;
		}
	}

	public void setGuideEnabled(boolean guideEnabled) {
		this.guideEnabled = guideEnabled;
	}

	public boolean getGuideEnabled() {
		return this.guideEnabled;
	}

	/**
	 * "Default" gives 0 and "GuideMode_Only" gives 1; other text keeps the current mode.
	 */
	public void setGuideModeByName(String guideMode) {
		if (OZ.compareIgnoreCase(guideMode, "Default") == 0) {
			this.guideMode = 0;
		} else if (OZ.compareIgnoreCase(guideMode, "GuideMode_Only") == 0) {
			this.guideMode = 1;
		}
	}

	public void setPrintEnabled(boolean printEnabled) {
		this.printEnabled = printEnabled;
	}

	public void setHeaderVisible(boolean headerVisible) {
		this.headerVisible = headerVisible;
	}

	public void setFooterVisible(boolean footerVisible) {
		this.footerVisible = footerVisible;
	}

	/**
	 * "keypad" gives 1 and "dialog" gives 0, which is also the constructor default. Other text
	 * keeps the current mode.
	 */
	public void setInputModeByName(String mode) {
		if (OZ.compareIgnoreCase(mode, "keypad") == 0)
			this.setInputMode(1);
		else if (OZ.compareIgnoreCase(mode, "dialog") == 0)
			this.setInputMode(0);
	}

	public void setInputMode(int inputMode) {
		this.inputMode = inputMode;
	}

	public void setCaptureEnabled(boolean captureEnabled) {
		this.captureEnabled = captureEnabled;
	}

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public void setSmoothScroll(boolean smoothScroll) {
		this.smoothScroll = smoothScroll;
	}

	public boolean getSmoothScroll() {
		return this.smoothScroll;
	}

	public void setAllowDrag(boolean allowDrag) {
		// The bit stays set even when false is passed, and no setter clears it, so the flag
		// records that the option was given, not what value it was given.
		this.featureFlags |= 1;
		this.allowDrag = allowDrag;
	}

	public boolean getAllowDrag() {
		return this.allowDrag;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setTemplatePath(String templatePath) {
		// Bit 4 is set whatever path is passed, an empty one included.
		this.featureFlags |= 4;
		this.templatePath = templatePath;
	}

	public String getTemplatePath() {
		return this.templatePath;
	}

	/**
	 * Returns the raw mask. copyTo carries it over as is, so a target shows the same options as
	 * given even though copyTo writes those three fields directly.
	 */
	public int getFeatureFlags() {
		return this.featureFlags;
	}

	/**
	 * Takes an option key and changes no state.
	 */
	public void ignoreOption(String key) {
	}

	public String getHint() {
		return this.hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public boolean getCacheEnabled() {
		return this.cacheEnabled;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		// Bit 2 is set for true and for false alike.
		this.featureFlags |= 2;
		this.cacheEnabled = cacheEnabled;
	}

	public void setPrintDpi(int printDpi) {
		this.printDpi = printDpi;
	}

	public void setAutoCenter(boolean autoCenter) {
		this.autoCenter = autoCenter;
	}

	public void setStampText(String stampText) {
		this.stampText = stampText;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public boolean getScrollable() {
		return this.scrollable;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public void setIconPath(String path) {
		this.iconPath = path;
	}

	public String getIconPath() {
		return this.iconPath;
	}

	/**
	 * Returns 1 to 5 for the five style names and defaultValue for anything else, so passing the
	 * current mode as the default makes an unknown name leave it unchanged.
	 */
	public static int parseDisplayStyle(String text, int defaultValue) {
		if (OZ.compareIgnoreCase(text, "AlwaysShow") == 0)
			return 1;
		else if (OZ.compareIgnoreCase(text, "AlwaysHide") == 0)
			return 2;
		else if (OZ.compareIgnoreCase(text, "ShowPreviewOnly") == 0)
			return 3;
		else if (OZ.compareIgnoreCase(text, "ShowEnableOnly") == 0)
			return 4;
		else if (OZ.compareIgnoreCase(text, "ShowPreviewAndEnableOnly") == 0)
			return 5;
		else
			return defaultValue;
	}

	/**
	 * Maps the codes 1 to 5 back to the names parseDisplayStyle accepts; 0 and any other code give
	 * an empty string.
	 */
	public static String displayStyleName(int style) {
		switch (style) {
		case 1:
			return "AlwaysShow";
		case 2:
			return "AlwaysHide";
		case 3:
			return "ShowPreviewOnly";
		case 4:
			return "ShowEnableOnly";
		case 5:
			return "ShowPreviewAndEnableOnly";
		default:
			return "";
		}
	}

	public void parseFieldSettings(String fieldsText) {
		// Starts from a fresh FieldModes with enabled set, so earlier per-field modes are dropped
		// even when fieldsText is null or empty, and all modes then stay 0.
		this.fieldSettings = new FieldModes();
		this.fieldSettings.enabled = true;
		if (OZ.isNullOrEmpty( fieldsText)) {
			return;
		}

		FormParser parser = new FormParser(fieldsText);
		FormNode root = null;
		// A parse failure surfaces as an Error that goes to OZ.SEND_ERROR; root then stays null,
		// the loop is skipped, and the freshly reset modes remain.
		try {
			root = parser.parse();
		} catch (Error e) {
			OZ.SEND_ERROR(e.getMessage());
		}

		// type 1: attribute map, type 3: text value
		if (root != null && root.getType() == 1) {
			// Reached only for an attribute-map root; a root of any other type leaves every mode
			// at 0.
			AttributeMap amap = (AttributeMap) root;
			ObjectList keys = amap.keys();
			int keyCount = keys.size();
			// Keys are applied in the order amap.keys() returns them, and later keys win. With
			// "Input":"AlwaysHide" before "SignPad":"AlwaysShow", signPad ends at 1 and the other
			// kinds at 2; in the reverse order, Input overwrites signPad with 2.
			for (int i = 0; i < keyCount; i++) {
				String key = (String) keys.get(i);
				String valueText = "";
				FormNode vnode = amap.get(key);
				// A value node of any other type leaves valueText empty, so the key keeps the mode
				// it already had.
				if (vnode != null && vnode.getType() == 3)
					valueText = vnode.getText();
				if (OZ.compareIgnoreCase(key, "Input") == 0) {
					// The default is the current input mode, so an unknown Input value spreads
					// that mode (0 on a fresh parse) over all nine specific kinds and erases any
					// set by earlier keys. htmlField is not among the fields written.
					int mode = parseDisplayStyle(valueText, this.fieldSettings.input);
					this.fieldSettings.input = mode;
					this.fieldSettings.textBox = mode;
					this.fieldSettings.comboBox = mode;
					this.fieldSettings.toggleButton = mode;
					this.fieldSettings.dateTimePicker = mode;
					this.fieldSettings.numericUpDown = mode;
					this.fieldSettings.signPad = mode;
					this.fieldSettings.imagePicker = mode;
					this.fieldSettings.attachmentButton = mode;
					this.fieldSettings.voiceRecorder = mode;
				}
				// Each specific key passes its own current mode as the default, so an unknown
				// value keeps that kind as it was.
				if (OZ.compareIgnoreCase(key, "TextBox") == 0)
					this.fieldSettings.textBox = parseDisplayStyle(valueText, this.fieldSettings.textBox);
				else if (OZ.compareIgnoreCase(key, "ComboBox") == 0)
					this.fieldSettings.comboBox = parseDisplayStyle(valueText, this.fieldSettings.comboBox);
				else if (OZ.compareIgnoreCase(key, "ToggleButton") == 0)
					this.fieldSettings.toggleButton = parseDisplayStyle(valueText, this.fieldSettings.toggleButton);
				else if (OZ.compareIgnoreCase(key, "DateTimePicker") == 0)
					this.fieldSettings.dateTimePicker = parseDisplayStyle(valueText, this.fieldSettings.dateTimePicker);
				else if (OZ.compareIgnoreCase(key, "NumericUpDown") == 0)
					this.fieldSettings.numericUpDown = parseDisplayStyle(valueText, this.fieldSettings.numericUpDown);
				else if (OZ.compareIgnoreCase(key, "SignPad") == 0)
					this.fieldSettings.signPad = parseDisplayStyle(valueText, this.fieldSettings.signPad);
				else if (OZ.compareIgnoreCase(key, "ImagePicker") == 0)
					this.fieldSettings.imagePicker = parseDisplayStyle(valueText, this.fieldSettings.imagePicker);
				else if (OZ.compareIgnoreCase(key, "AttachmentButton") == 0)
					this.fieldSettings.attachmentButton = parseDisplayStyle(valueText, this.fieldSettings.attachmentButton);
				else if (OZ.compareIgnoreCase(key, "VoiceRecorder") == 0)
					this.fieldSettings.voiceRecorder = parseDisplayStyle(valueText, this.fieldSettings.voiceRecorder);
			}

		}
	}

	public int getFieldModeForCode(int code) {
		// Stays 0 while enabled is false and for any code not listed in the switch.
		int result = 0;
		if (this.fieldSettings.enabled) {
			switch (code) {
			case 54:
				result = this.fieldSettings.textBox;
				break;
			case 82:
				result = this.fieldSettings.imagePicker;
				break;
			case 57:
				result = this.fieldSettings.signPad;
				break;
			case 58:
				result = this.fieldSettings.voiceRecorder;
				break;
			case 59:
				result = this.fieldSettings.dateTimePicker;
				break;
			case 60:
				result = this.fieldSettings.numericUpDown;
				break;
			case 55:
				result = this.fieldSettings.comboBox;
				break;
			case 89:
				result = this.fieldSettings.attachmentButton;
				break;
			case 87:
				result = this.fieldSettings.toggleButton;
				break;
			case 53:
				// No key in parseFieldSettings writes htmlField, so after a parse this case
				// answers the 0 of a fresh FieldModes unless the field is assigned elsewhere.
				result = this.fieldSettings.htmlField;
				break;
			}

		}
		return result;
	}

	public void setDebugMode(boolean mode) {
		this.debugMode = mode;
	}

	/**
	 * Writes every field declared in this class onto target, mixing setters with direct writes.
	 * Because allowDrag, cacheEnabled and templatePath are assigned directly and featureFlags is
	 * copied afterwards, the target's bits equal the source's. highlightColorSet is copied
	 * explicitly because setHighlightColor does not touch it.
	 */
	public void copyTo(FormInputSettings target) {
		target.setOperationMode(this.operationMode);
		target.setFitMode(this.fitMode);
		target.setHighlightColor(this.highlightColor);
		target.setIdleDelay(this.idleDelay);
		target.setInputMode(this.inputMode);
		target.setAnchorPosition(this.anchorPosition);
		target.setFrameVisible(this.frameVisible);
		target.setZoomPercent(this.zoomPercent);
		target.setResolution(this.resolution);
		target.setDisplayWidth(this.displayWidth);
		target.setDisplayPosition(this.displayPosition);
		target.setCaption(this.caption);
		target.setSubtitle(this.subtitle);
		// The setters these direct writes bypass do nothing but assign, so the result is the same
		// as calling them.
		target.scrollbarVisible = this.scrollbarVisible;
		target.overlayVisible = this.overlayVisible;
		target.previewMode = this.previewMode;
		target.enableMode = this.enableMode;
		target.skinStyle = this.skinStyle;
		target.autoZoom = this.autoZoom;
		target.setToolbarLocation(this.toolbarLocation);
		target.allowRotation = this.allowRotation;
		target.setKeypadLocation(this.keypadLocation);
		target.promptMode = this.promptMode;
		target.borderVisible = this.borderVisible;
		target.fitWidth = this.fitWidth;
		target.setAutoSizeMode(this.autoSizeMode);
		target.antialiased = this.antialiased;
		target.setCameraFacing(this.cameraFacing);
		target.setOutputPath(this.outputPath);
		target.setLayoutFlags(this.layoutFlags);
		target.setStickyHeader(this.stickyHeader);
		target.setWatermarkEnabled(this.watermarkEnabled);
		target.setZoomLocked(this.zoomLocked);
		target.setEnsureMode(this.ensureMode);
		target.setRotation(this.rotation);
		target.setAlignment(this.alignment);
		target.setTextAlignment(this.textAlignment);
		target.setSignatureAlignment(this.signatureAlignment);
		target.setMultiline(this.multiline);
		// maxLength, timeout and pageLimit on the source only ever passed these same guards or
		// kept the default 0, so the guarded setters accept them unchanged on the target.
		target.setMaxLength(this.maxLength);
		target.placeholder = this.placeholder;
		target.maskChar = this.maskChar;
		target.setReadOnly(this.readOnly);
		target.setDialogPlacement(this.dialogPlacement);
		target.setTimeout(this.timeout);
		target.setPageLimit(this.pageLimit);
		target.setAutoRotate(this.autoRotate);
		target.setValidationMode(this.validationMode);
		target.setTooltip(this.tooltip);
		target.setPagingEnabled(this.pagingEnabled);
		target.setFillMode(this.fillMode);
		target.setEndInputFlag(this.endInputFlag);
		target.setScale(this.scale);
		target.guideScroll = this.guideScroll;
		target.subScreenScroll = this.subScreenScroll;
		target.guideEnabled = this.guideEnabled;
		target.guideMode = this.guideMode;
		target.printEnabled = this.printEnabled;
		target.headerVisible = this.headerVisible;
		target.footerVisible = this.footerVisible;
		target.captureEnabled = this.captureEnabled;
		target.soundEnabled = this.soundEnabled;
		target.allowDrag = this.allowDrag;
		target.selectable = this.selectable;
		target.highlightColorSet = this.highlightColorSet;
		target.featureFlags = this.featureFlags;
		target.smoothScroll = this.smoothScroll;
		// Strings are shared by reference, which has no effect on either object since Java strings
		// are immutable.
		target.hint = this.hint;
		target.cacheEnabled = this.cacheEnabled;
		target.templatePath = this.templatePath;
		target.printDpi = this.printDpi;
		target.stampText = this.stampText;
		target.autoCenter = this.autoCenter;
		target.scrollable = this.scrollable;
		target.groupName = this.groupName;
		target.iconPath = this.iconPath;
		// copy() gives the target its own FieldModes, so a later direct edit of either instance's
		// modes leaves the other's alone.
		target.fieldSettings = this.fieldSettings.copy();
		target.debugMode = this.debugMode;
	}
}
