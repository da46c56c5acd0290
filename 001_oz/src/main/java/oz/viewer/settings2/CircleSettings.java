/*
 * Holds a circle shape's option values on top of the RectangleSettings it extends: eight text
 * options and four boolean flags, with setters and getters that store and return them unchanged.
 * copyTo runs the base copy first and then assigns all twelve circle fields into the target, so
 * the target ends up matching this object in these fields.
 */
package oz.viewer.settings2;

public class CircleSettings  
extends RectangleSettings 
{ 

    // values read by SettingsApplier
    /** circle.borderalpha */
    private String borderAlpha = "";
    /** circle.bordercolor */
    private String borderColor = "";
    /** circle.borderthickness */
    private String borderThickness = "";
    /** circle.changeable */
    private boolean changeable;
    /** circle.exportoption */
    private String exportoption = "";
    /** circle.fillalpha */
    private String fillalpha = "";
    /** circle.fillcolor */
    private String fillColor = "";
    /** circle.movable */
    private boolean movable;
    /** circle.multiscreen_visible_type */
    private String multiscreenVisibleType = "";
    /** circle.printable */
    private boolean printable;
    /** circle.tooltiptext */
    private String tooltipText = "";
    /** circle.transparent */
    private boolean transparent;

    public CircleSettings(ViewerContext c) {
        // Passes the context on to RectangleSettings; the circle fields start at their declared
        // defaults, empty text for the strings and false for the flags.
        super(c);    
    }

    /**
     * Overload taking CircleSettings; adds no fields beyond the base copy.
     */
    public void copyTo(CircleSettings settings) {
        // The base part is copied through RectangleSettings first; the assignments after it copy
        // String references and booleans, and Java strings are immutable, so later setter calls on
        // either object leave the other's values as they were.
        super.copyTo(settings);
        settings.borderAlpha = this.borderAlpha;
        settings.borderColor = this.borderColor;
        settings.borderThickness = this.borderThickness;
        settings.changeable = this.changeable;
        settings.exportoption = this.exportoption;
        settings.fillalpha = this.fillalpha;
        settings.fillColor = this.fillColor;
        settings.movable = this.movable;
        settings.multiscreenVisibleType = this.multiscreenVisibleType;
        settings.printable = this.printable;
        settings.tooltipText = this.tooltipText;
        settings.transparent = this.transparent;
    }

    /**
     * Alpha, colour and thickness arrive as text and stay text; nothing here parses them or checks
     * a range, so whatever string is passed, null included, is stored and returned as is.
     */
    public void setBorderAlpha(String value) {
        this.borderAlpha = value;
    }

    public String getBorderAlpha() {
        return borderAlpha;
    }

    public void setBorderColor(String value) {
        this.borderColor = value;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderThickness(String value) {
        this.borderThickness = value;
    }

    public String getBorderThickness() {
        return borderThickness;
    }

    /**
     * The four flags default to false and change only through their setters or through copyTo from
     * another CircleSettings.
     */
    public void setChangeable(boolean value) {
        this.changeable = value;
    }

    public boolean isChangeable() {
        return changeable;
    }

    public void setExportoption(String value) {
        this.exportoption = value;
    }

    public String getExportoption() {
        return exportoption;
    }

    public void setFillalpha(String value) {
        this.fillalpha = value;
    }

    public String getFillalpha() {
        return fillalpha;
    }

    public void setFillColor(String value) {
        this.fillColor = value;
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setMovable(boolean value) {
        this.movable = value;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMultiscreenVisibleType(String value) {
        this.multiscreenVisibleType = value;
    }

    public String getMultiscreenVisibleType() {
        return multiscreenVisibleType;
    }

    public void setPrintable(boolean value) {
        this.printable = value;
    }

    public boolean isPrintable() {
        return printable;
    }

    public void setTooltipText(String value) {
        this.tooltipText = value;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTransparent(boolean value) {
        this.transparent = value;
    }

    public boolean isTransparent() {
        return transparent;
    }
}
