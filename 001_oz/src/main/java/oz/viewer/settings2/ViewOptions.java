/*
 * Holds view settings whose name setters turn strings for position, on/off/notused modes, group
 * mode, vertical alignment and component kinds into int codes or a bit set, leaving the value
 * unchanged for an unrecognized name. The dialogueflow values read by SettingsApplier are stored
 * verbatim through plain setters. The constructor fixes the defaults of the first group, and
 * copyTo copies every field into another instance, so a copied instance matches the source
 * exactly.
 */
package oz.viewer.settings2;

import app.core.OZ;

public class ViewOptions extends SettingsBase {

    /**
     * 0 fullscreen, 1 center (the default), 2 bottom, 3 top, as setPosition maps the names.
     */
    private int position;

    private boolean fixedPosition;

    /**
     * 0 on, 1 off, 2 notused (the default); secondaryMode uses the same codes.
     */
    private int primaryMode;

    private int secondaryMode;

    private boolean showToolbar;

    private String label;

    private String caption;

    private String description;

    /**
     * 0 none, 1 question, 2 group (the default), as setGroupMode maps the names.
     */
    private int groupMode;

    private boolean guideEnabled;

    private String backgroundImage;

    /**
     * Never negative when set through setMargin.
     */
    private int margin;

    /**
     * 0 center (the default), 1 top.
     */
    private int verticalAlign;

    // bit set of the component kinds named in setComponentTypes
    private int componentTypes;

    private boolean autoFocus;

    private boolean autoScroll;

    // values read by SettingsApplier
    /** dialogueflow.auto_next */
    private boolean auto_next;
    /** dialogueflow.content_vertical_align */
    private String content_vertical_align = "";
    /** dialogueflow.contentsize */
    private int contentsize;
    /** dialogueflow.display_area */
    private String display_area = "";
    /** dialogueflow.display_at_startup */
    private boolean display_at_startup;
    /** dialogueflow.displayname */
    private String displayname = "";
    /** dialogueflow.eformbot_authorized_key */
    private String eformbot_authorized_key = "";
    /** dialogueflow.eformbot_service_url */
    private String eformbot_service_url = "";
    /** dialogueflow.ignore_types */
    private String ignore_types = "";
    /** dialogueflow.microphone */
    private String microphone = "";
    /** dialogueflow.prev_next_navigation_rule */
    private String prev_next_navigation_rule = "";
    /** dialogueflow.radiobutton_use_synonym_text */
    private boolean radiobutton_use_synonym_text;
    /** dialogueflow.showdisplayname */
    private boolean showdisplayname;
    /** dialogueflow.speaker */
    private String speaker = "";
    /** dialogueflow.stylejson */
    private String stylejson = "";
    /** dialogueflow.use_only_included_list */
    private boolean use_only_included_list;


    /**
     * Sets the first group's defaults; the dialogueflow fields keep their initializers, or false
     * and 0 for the booleans and contentsize.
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
     * Lowercases before matching, so "Top" gives 3. A null argument fails at toLowerCase, and an
     * unknown name keeps the previous position.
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
     * Routes the code through setPrimaryMode; "ON" lowercases to "on" and gives 0, and any other
     * name changes nothing.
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

    /**
     * Same mapping as setPrimaryModeName, applied to secondaryMode.
     */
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

    /**
     * Takes a name rather than a code; an unknown name keeps groupMode, and null fails at
     * toLowerCase.
     */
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
     * Clamps below at 0: -5 is stored as 0, and 12 as 12.
     */
    public void setMargin(int value) {
        this.margin = Math.max(value, 0);
    }

    /**
     * Only "top" and "center" are recognized; any other name, such as "bottom", leaves the value
     * unchanged.
     */
    public void setVerticalAlign(String str) {
        if (OZ.compareIgnoreCase(str, "top") == 0) {
            this.verticalAlign = 1;
        } else if (OZ.compareIgnoreCase(str, "center") == 0) {
            this.verticalAlign = 0;
        }
    }

    /**
     * When OZ.isNullOrEmpty accepts the input, the previous bits stay. Otherwise the set is
     * cleared and rebuilt, so each call replaces rather than adds. Names are found as substrings
     * of the lowercased text, so separators do not matter: "CheckBox,TextBox" gives 4 | 8 = 12,
     * and "radiobutton;signpad" gives 2 | 32 = 34.
     */
    public void setComponentTypes(String str) {
        if (OZ.isNullOrEmpty(str)) {
            return;
        }
        this.componentTypes = 0;
        String lowerCase = str.toLowerCase();
        // Each recognized name ORs in its own bit, so a name that appears twice sets its bit only
        // once.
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
     * Copies every field, the dialogueflow values included. The two modes pass through their
     * setters, which store the int as is, so the result matches direct assignment.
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
        viewOptions.auto_next = this.auto_next;
        viewOptions.content_vertical_align = this.content_vertical_align;
        viewOptions.contentsize = this.contentsize;
        viewOptions.display_area = this.display_area;
        viewOptions.display_at_startup = this.display_at_startup;
        viewOptions.displayname = this.displayname;
        viewOptions.eformbot_authorized_key = this.eformbot_authorized_key;
        viewOptions.eformbot_service_url = this.eformbot_service_url;
        viewOptions.ignore_types = this.ignore_types;
        viewOptions.microphone = this.microphone;
        viewOptions.prev_next_navigation_rule = this.prev_next_navigation_rule;
        viewOptions.radiobutton_use_synonym_text = this.radiobutton_use_synonym_text;
        viewOptions.showdisplayname = this.showdisplayname;
        viewOptions.speaker = this.speaker;
        viewOptions.stylejson = this.stylejson;
        viewOptions.use_only_included_list = this.use_only_included_list;
    }

    public void setAuto_next(boolean value) {
        this.auto_next = value;
    }

    public boolean isAuto_next() {
        return auto_next;
    }

    public void setContent_vertical_align(String value) {
        this.content_vertical_align = value;
    }

    public String getContent_vertical_align() {
        return content_vertical_align;
    }

    /**
     * Stored unchecked, unlike setMargin, so negative sizes are kept.
     */
    public void setContentsize(int value) {
        this.contentsize = value;
    }

    public int getContentsize() {
        return contentsize;
    }

    public void setDisplay_area(String value) {
        this.display_area = value;
    }

    public String getDisplay_area() {
        return display_area;
    }

    public void setDisplay_at_startup(boolean value) {
        this.display_at_startup = value;
    }

    public boolean isDisplay_at_startup() {
        return display_at_startup;
    }

    public void setDisplayname(String value) {
        this.displayname = value;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setEformbot_authorized_key(String value) {
        this.eformbot_authorized_key = value;
    }

    public String getEformbot_authorized_key() {
        return eformbot_authorized_key;
    }

    public void setEformbot_service_url(String value) {
        this.eformbot_service_url = value;
    }

    public String getEformbot_service_url() {
        return eformbot_service_url;
    }

    public void setIgnore_types(String value) {
        this.ignore_types = value;
    }

    public String getIgnore_types() {
        return ignore_types;
    }

    public void setMicrophone(String value) {
        this.microphone = value;
    }

    public String getMicrophone() {
        return microphone;
    }

    public void setPrev_next_navigation_rule(String value) {
        this.prev_next_navigation_rule = value;
    }

    public String getPrev_next_navigation_rule() {
        return prev_next_navigation_rule;
    }

    public void setRadiobutton_use_synonym_text(boolean value) {
        this.radiobutton_use_synonym_text = value;
    }

    public boolean isRadiobutton_use_synonym_text() {
        return radiobutton_use_synonym_text;
    }

    public void setShowdisplayname(boolean value) {
        this.showdisplayname = value;
    }

    public boolean isShowdisplayname() {
        return showdisplayname;
    }

    public void setSpeaker(String value) {
        this.speaker = value;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setStylejson(String value) {
        this.stylejson = value;
    }

    public String getStylejson() {
        return stylejson;
    }

    public void setUse_only_included_list(boolean value) {
        this.use_only_included_list = value;
    }

    public boolean isUse_only_included_list() {
        return use_only_included_list;
    }
}
