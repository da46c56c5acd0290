package oz.viewer.settings2;

import app.core.IntRef;
import app.core.OZ;
import oz.client.shape.cmd.OZCCompCmd;
import oz.viewer.error.ErrorReporter;
import oz.viewer.util.NumberUtil;

/**
 * Default look and behaviour of the line memo shape (line.* options); ArrowSettings adds the arrow
 * head. Color, visibility, export option and alpha follow the rules of the other memo shape
 * groups (RectangleSettings): bad color text is reported and the previous color kept.
 */
public class LineSettings extends SettingsBase {
    private String lineDash;
    private boolean movable;
    private double lineThickness;
    private String lineType;
    private int lineColor;
    private boolean changeable;
    private String tooltipText;
    private String dashType;
    private int multiscreenVisibleType;
    private boolean nonPrintable;
    private int exportOption;
    private int lineAlpha;

    public LineSettings(ViewerContext context) {
        super(context);
        this.lineDash = "";
        this.movable = true;
        this.lineThickness = 1.0D;
        this.lineType = "";
        this.lineColor = OZ.rgb(0, 0, 0);
        this.changeable = true;
        this.tooltipText = "";
        this.dashType = "";
        this.multiscreenVisibleType = 0;
        this.nonPrintable = false;
        this.exportOption = 4096;
        this.lineAlpha = 255;
    }

    public void setLineDash(String lineDash) {
        this.lineDash = lineDash;
    }

    public String getLineDash() {
        return lineDash;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public boolean isMovable() {
        return movable;
    }

    /**
     * Negative thickness falls back to 1.
     */
    public void setLineThickness(String text) {
        this.lineThickness = OZ.parseDoubleLenient(text);
        if (this.lineThickness < 0.0D) {
            this.lineThickness = 1.0D;
        }
    }

    public double getLineThickness() {
        return lineThickness;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public String getLineType() {
        return lineType;
    }

    /**
     * Empty text keeps the current color. Unparsable text is reported and also keeps it.
     */
    public void setLineColor(String text) {
        if (text.length() != 0) {
            IntRef ok = new IntRef(1);
            int parsed = NumberUtil.parseHexColor(text, ok);
            if (ok.value == 0) {
                ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010001,
                        ErrorReporter.translate("61126"), text);
                return;
            }
            this.lineColor = parsed;
        }
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setChangeable(boolean changeable) {
        this.changeable = changeable;
    }

    public boolean isChangeable() {
        return changeable;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setDashType(String dashType) {
        this.dashType = dashType;
    }

    public String getDashType() {
        return dashType;
    }

    /**
     * Always 240, MainScreenOnly 16, SubScreenOnly 32; other text leaves the value unchanged.
     */
    public void setMultiscreenVisibleType(String code) {
        if (OZ.compareIgnoreCase(code, "Always") == 0) {
            this.multiscreenVisibleType = 240;
        } else if (OZ.compareIgnoreCase(code, "MainScreenOnly") == 0) {
            this.multiscreenVisibleType = 16;
        } else if (OZ.compareIgnoreCase(code, "SubScreenOnly") == 0) {
            this.multiscreenVisibleType = 32;
        }
    }

    public int getMultiscreenVisibleType() {
        return multiscreenVisibleType;
    }

    public void setNonPrintable(boolean nonPrintable) {
        this.nonPrintable = nonPrintable;
    }

    public boolean isNonPrintable() {
        return nonPrintable;
    }

    /**
     * All, Nothing and ByPrintable map to fixed values; other text is converted as an export
     * option name in lower case.
     */
    public void setExportOption(String mode) {
        if (OZ.compareIgnoreCase(mode, "All") == 0) {
            this.exportOption = 268374014;
        } else if (OZ.compareIgnoreCase(mode, "Nothing") == 0) {
            this.exportOption = 0;
        } else if (OZ.compareIgnoreCase(mode, "ByPrintable") == 0) {
            this.exportOption = 4096;
        } else {
            this.exportOption = OZCCompCmd.s_convert_export_option(mode.toLowerCase());
        }
    }

    public int getExportOption() {
        return exportOption;
    }

    /**
     * Values outside 0 to 255, or text that does not parse, leave the alpha unchanged.
     */
    public void setLineAlpha(String value) {
        try {
            int parsed = OZ.parseIntStrict(value);
            if (parsed < 0 || parsed > 255) {
                return;
            }
            lineAlpha = parsed;
        } catch (Exception ex) {
        }
    }

    public int getLineAlpha() {
        return lineAlpha;
    }

    public void copyTo(LineSettings dest) {
        dest.lineDash = this.lineDash;
        dest.movable = this.movable;
        dest.lineThickness = this.lineThickness;
        dest.lineType = this.lineType;
        dest.lineColor = this.lineColor;
        dest.changeable = this.changeable;
        dest.tooltipText = this.tooltipText;
        dest.dashType = this.dashType;
        dest.multiscreenVisibleType = this.multiscreenVisibleType;
        dest.nonPrintable = this.nonPrintable;
        dest.exportOption = this.exportOption;
        dest.lineAlpha = this.lineAlpha;
    }
}
