package oz.viewer.settings2;

import app.core.OZ;

/**
 * Holds view settings as int codes. Name setters map case-insensitively known names to codes and
 * leave the field unchanged for any other name.
 */
public class ViewOptions extends SettingsBase {

    private int position;

    private boolean fixedPosition;

    private int primaryMode;

    private int secondaryMode;

    private boolean showToolbar;

    private String label;

    private String caption;

    private String description;

    private int groupMode;

    private boolean guideEnabled;

    private String backgroundImage;

    private int margin;

    private int verticalAlign;

    // bit set of the component kinds named in setComponentTypes
    private int componentTypes;

    private boolean autoFocus;

    private boolean autoScroll;

    /**
     * Defaults: center position (1), both modes and the group mode at 2 ("notused" / "group"), no
     * component types and empty strings.
     */
    public ViewOptions(ViewerContext viewerContext) {
        super(viewerContext);
        this.position = 1;
        this.fixedPosition = false;
        this.primaryMode = 2;
        this.secondaryMode = 2;
        this.showToolbar = false;
        this.label = "";
        this.caption = "";
        this.description = "";
        this.groupMode = 2;
        this.guideEnabled = false;
        this.backgroundImage = "";
        this.margin = 0;
        this.verticalAlign = 0;
        this.componentTypes = 0;
        this.autoFocus = false;
        this.autoScroll = false;
    }

    /**
     * Maps fullscreen/center/bottom/top to 0..3. The input must not be null, since toLowerCase is
     * called on it.
     */
    public void setPosition(String str) {
        String lowerCase = str.toLowerCase();
        if (lowerCase.equals("fullscreen")) {
            this.position = 0;
        } else if (lowerCase.equals("center")) {
            this.position = 1;
        } else if (lowerCase.equals("bottom")) {
            this.position = 2;
        } else if (lowerCase.equals("top")) {
            this.position = 3;
        }
    }

    public void setFixedPosition(boolean value) {
        this.fixedPosition = value;
    }

    /**
     * Maps on/off/notused to 0/1/2 through setPrimaryMode, so an override of that setter also sees
     * name-based updates.
     */
    public void setPrimaryModeName(String str) {
        String lowerCase = str.toLowerCase();
        if (lowerCase.equals("on")) {
            setPrimaryMode(0);
        } else if (lowerCase.equals("off")) {
            setPrimaryMode(1);
        } else if (lowerCase.equals("notused")) {
            setPrimaryMode(2);
        }
    }

    public void setPrimaryMode(int value) {
        this.primaryMode = value;
    }

    public void setSecondaryModeName(String str) {
        String lowerCase = str.toLowerCase();
        if (lowerCase.equals("on")) {
            setSecondaryMode(0);
        } else if (lowerCase.equals("off")) {
            setSecondaryMode(1);
        } else if (lowerCase.equals("notused")) {
            setSecondaryMode(2);
        }
    }

    public void setSecondaryMode(int value) {
        this.secondaryMode = value;
    }

    public void setShowToolbar(boolean value) {
        this.showToolbar = value;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setCaption(String str) {
        this.caption = str;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setGroupMode(String str) {
        String lowerCase = str.toLowerCase();
        if (lowerCase.equals("none")) {
            this.groupMode = 0;
        } else if (lowerCase.equals("question")) {
            this.groupMode = 1;
        } else if (lowerCase.equals("group")) {
            this.groupMode = 2;
        }
    }

    public void setGuideEnabled(boolean value) {
        this.guideEnabled = value;
    }

    public void backgroundImage(String str) {
        this.backgroundImage = str;
    }

    /**
     * Negative margins are clamped, so -5 is stored as 0.
     */
    public void setMargin(int value) {
        this.margin = Math.max(value, 0);
    }

    /**
     * Only "top" (1) and "center" (0) are recognised. Any other value, including null, keeps the
     * current alignment.
     */
    public void setVerticalAlign(String str) {
        if (OZ.compareIgnoreCase(str, "top") == 0) {
            this.verticalAlign = 1;
        } else if (OZ.compareIgnoreCase(str, "center") == 0) {
            this.verticalAlign = 0;
        }
    }

    /**
     * A null or empty string keeps the previous set. Any other string replaces it, even when it
     * names nothing known, which yields 0.
     */
    public void setComponentTypes(String str) {
        if (OZ.isNullOrEmpty(str)) {
            return;
        }
        this.componentTypes = 0;
        // Names are matched as substrings, so any separator works: "RadioButton,CheckBox" gives
        // 2|4 = 6. Bit 1 is never set here.
        String lowerCase = str.toLowerCase();
        if (lowerCase.indexOf("radiobutton") >= 0) {
            this.componentTypes |= 2;
        }
        if (lowerCase.indexOf("checkbox") >= 0) {
            this.componentTypes |= 4;
        }
        if (lowerCase.indexOf("combobox") >= 0) {
            this.componentTypes |= 16;
        }
        if (lowerCase.indexOf("textbox") >= 0) {
            this.componentTypes |= 8;
        }
        if (lowerCase.indexOf("signpad") >= 0) {
            this.componentTypes |= 32;
        }
        if (lowerCase.indexOf("voicerecorder") >= 0) {
            this.componentTypes |= 64;
        }
        if (lowerCase.indexOf("datetimepicker") >= 0) {
            this.componentTypes |= 128;
        }
        if (lowerCase.indexOf("numericupdown") >= 0) {
            this.componentTypes |= 256;
        }
        if (lowerCase.indexOf("imagepicker") >= 0) {
            this.componentTypes |= 512;
        }
        if (lowerCase.indexOf("togglebutton") >= 0) {
            this.componentTypes |= 1024;
        }
        if (lowerCase.indexOf("videoplayer") >= 0) {
            this.componentTypes |= 2048;
        }
        if (lowerCase.indexOf("attachmentbutton") >= 0) {
            this.componentTypes |= 4096;
        }
    }

    public void setAutoFocus(boolean value) {
        this.autoFocus = value;
    }

    public void setAutoScroll(boolean value) {
        this.autoScroll = value;
    }

    /**
     * Copies every field into the target. The two modes go through their setters, so overrides run
     * on the target as well.
     */
    public void copyTo(ViewOptions viewOptions) {
        viewOptions.position = this.position;
        viewOptions.fixedPosition = this.fixedPosition;
        viewOptions.setPrimaryMode(this.primaryMode);
        viewOptions.setSecondaryMode(this.secondaryMode);
        viewOptions.showToolbar = this.showToolbar;
        viewOptions.label = this.label;
        viewOptions.caption = this.caption;
        viewOptions.description = this.description;
        viewOptions.groupMode = this.groupMode;
        viewOptions.guideEnabled = this.guideEnabled;
        viewOptions.backgroundImage = this.backgroundImage;
        viewOptions.margin = this.margin;
        viewOptions.verticalAlign = this.verticalAlign;
        viewOptions.componentTypes = this.componentTypes;
        viewOptions.autoFocus = this.autoFocus;
        viewOptions.autoScroll = this.autoScroll;
    }
}
