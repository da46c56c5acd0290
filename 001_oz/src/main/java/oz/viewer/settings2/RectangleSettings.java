/*
 * Holds the defaults for rectangle memos: a color and a second hex-parsed value, scale, margin,
 * title, visibility and print modes, two alpha values, and several flags. Each text setter parses
 * its input and then stores the result, falls back to a default, or keeps the old value, depending
 * on the field. The two hex fields share one parser and the same error ids. copyTo copies all
 * thirteen fields.
 */
package oz.viewer.settings2;

import app.core.IntRef;
import app.core.OZ;
import oz.client.shape.cmd.OZCCompCmd;
import oz.viewer.error.ErrorReporter;
import oz.viewer.util.NumberUtil;

/**
 * Rectangle memo defaults (rectangle.*) parsed from text. Bad color input is reported and the
 * previous value kept.
 */
public class RectangleSettings extends SettingsBase {
    private int color;
    private int resolution;
    private boolean blend;
    private boolean showBackground;
    private boolean showBorder;
    private double scale;
    private double margin;
    private String title;
    private int visibility;
    private int printOption;
    private boolean enabled;
    private int outlineAlpha;
    private int fillAlpha;

    /**
     * Starts white, with full opacity for both fill and outline, scale 1, no margin, visibility 0
     * and print option 4096, which is the same value ByPrintable selects.
     */
    public RectangleSettings(ViewerContext context) {
        super(context);
        this.color = OZ.rgb(255, 255, 255);
        this.blend = false;
        this.resolution = 0;
        this.scale = 1.0D;
        this.margin = 0.0D;
        this.showBackground = true;
        this.showBorder = true;
        this.title = "";
        this.visibility = 0;
        this.enabled = false;
        this.printOption = 4096;
        this.outlineAlpha = 255;
        this.fillAlpha = 255;
    }

    public int getResolution() {
        return this.resolution;
    }

    /**
     * The holder starts with the current value, so a blank or unparsable string leaves resolution
     * unchanged.
     */
    public void setResolution(String text) {
        IntRef ref = new IntRef(this.resolution);
        this.parseResolution(text, ref);
        this.resolution = ref.value;
    }

    /**
     * Parses note with the same hex parser that setColor uses. ok starts at 1, and a zero after
     * the call means the parse failed; that is reported and size.value stays as it was. An empty
     * note does nothing.
     */
    public void parseResolution(String note, IntRef size) {
        if (note.length() != 0) {
            IntRef ok = new IntRef(1);
            int value = NumberUtil.parseHexColor(note, ok);
            if (ok.value != 0) {
                size.value = value;
            } else {
                ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010001,
                        ErrorReporter.translate("61126"), note);
            }

        }
    }

    /**
     * Same parse-or-report flow as parseResolution, but the result is written straight to color.
     */
    public void setColor(String note) {
        if (note.length() != 0) {
            IntRef ok = new IntRef(1);
            int parsed = NumberUtil.parseHexColor(note, ok);
            if (ok.value == 0) {
                ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010001,
                        ErrorReporter.translate("61126"), note);
                return;
            }

            this.color = parsed;
        }

    }

    public int getColor() {
        return this.color;
    }

    public void setShowBackground(boolean show) {
        this.showBackground = show;
    }

    public boolean getShowBackground() {
        return this.showBackground;
    }

    public void setShowBorder(boolean enabled) {
        this.showBorder = enabled;
    }

    public boolean getShowBorder() {
        return this.showBorder;
    }

    public void setBlend(boolean coverPage) {
        this.blend = coverPage;
    }

    public boolean getBlend() {
        return this.blend;
    }

    public void setScale(String note) {
        // A negative result becomes 1.0; zero is kept as it is.
        this.scale = OZ.parseDoubleLenient(note);
        if (this.scale < 0.0D) {
            this.scale = 1.0D;
        }

    }

    public double getScale() {
        return this.scale;
    }

    public void setMargin(String args) {
        // A negative result is clamped to 0.0, so a parsed -5 is stored as 0.0.
        this.margin = OZ.parseDoubleLenient(args);
        if (this.margin < 0.0D) {
            this.margin = 0.0D;
        }

    }

    public double getMargin() {
        return this.margin;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * The recognized names are Always (240), MainScreenOnly (16) and SubScreenOnly (32), compared
     * with OZ.compareIgnoreCase. Any other text leaves the value unchanged, 0 by default.
     */
    public void setVisibility(String code) {
        if (OZ.compareIgnoreCase(code, "Always") == 0) {
            this.visibility = 240;
        } else if (OZ.compareIgnoreCase(code, "MainScreenOnly") == 0) {
            this.visibility = 16;
        } else if (OZ.compareIgnoreCase(code, "SubScreenOnly") == 0) {
            this.visibility = 32;
        }

    }

    public int getVisibility() {
        return this.visibility;
    }

    public void setEnabled(boolean visible) {
        this.enabled = visible;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    /**
     * All, Nothing and ByPrintable map to fixed values. Any other text is lowercased and passed to
     * OZCCompCmd.s_convert_export_option, and its result is stored as returned.
     */
    public void setPrintOption(String mode) {
        if (OZ.compareIgnoreCase(mode, "All") == 0) {
            this.printOption = 268374014;
        } else if (OZ.compareIgnoreCase(mode, "Nothing") == 0) {
            this.printOption = 0;
        } else if (OZ.compareIgnoreCase(mode, "ByPrintable") == 0) {
            this.printOption = 4096;
        } else {
            this.printOption = OZCCompCmd.s_convert_export_option(mode.toLowerCase());
        }

    }

    public int getPrintOption() {
        return this.printOption;
    }

    /**
     * Accepts only 0 to 255. "128" sets 128, while "300", or text that makes parseIntStrict throw,
     * leaves the previous value. The outline alpha setter below follows the same rules.
     */
    public void setFillAlpha(String value) {
        try {
            int parsed = OZ.parseIntStrict(value);
            if (parsed < 0 || parsed > 255) {
                return;
            }
            fillAlpha = parsed;
        } catch (Exception ex) {
        }
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setOutlineAlpha(String value) {
        try {
            int parsed = OZ.parseIntStrict(value);
            if (parsed < 0 || parsed > 255) {
                return;
            }
            outlineAlpha = parsed;
        } catch (Exception ex) {
        }
    }

    public int getOutlineAlpha() {
        return outlineAlpha;
    }

    /**
     * Copies the stored values one to one, including the parsed numbers, so no parsing or error
     * reporting runs again.
     */
    public void copyTo(RectangleSettings dest) {
        dest.resolution = this.resolution;
        dest.color = this.color;
        dest.showBorder = this.showBorder;
        dest.showBackground = this.showBackground;
        dest.blend = this.blend;
        dest.margin = this.margin;
        dest.title = this.title;
        dest.scale = this.scale;
        dest.visibility = this.visibility;
        dest.printOption = this.printOption;
        dest.enabled = this.enabled;
        dest.fillAlpha = this.fillAlpha;
        dest.outlineAlpha = this.outlineAlpha;
    }
}
