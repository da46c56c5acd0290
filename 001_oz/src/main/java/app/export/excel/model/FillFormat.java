/*
 * Describes a cell fill: a pattern code, foreground and background colours, tint and shade, plus
 * an enabled flag and a colour index. getPatternName turns the pattern code into a name string.
 * equals compares pattern, both colours, tint and shade, and hashCode mixes only the first three,
 * so fills that differ only in colorIndex, enabled or modified count as the same key. Workbook
 * uses a FillFormat as the key of its fill cache.
 */
package app.export.excel.model;

import oz.export.ExportUtil;

public class FillFormat {
    private int colorIndex;

    public boolean modified = false;

    private int patternType;
    private int fgColor;
    private int bgColor;
    private boolean enabled;
    private int tint;
    private int shade;

    /**
     * Every numeric field except patternType starts at -1; patternType starts at 0, which
     * getPatternName maps to "solid".
     */
    public FillFormat() {
        colorIndex = -1;
        patternType = 0;
        fgColor = -1;
        bgColor = -1;
        enabled = false;
        tint = -1;
        shade = -1;
    }

    /**
     * Copies every field except modified, which stays false.
     */
    public FillFormat(FillFormat fill) {
        colorIndex = fill.getColorIndex();
        patternType = fill.getPatternType();
        fgColor = fill.getFgColor();
        bgColor = fill.getBgColor();
        enabled = fill.isEnabled();
        tint = fill.getTint();
        shade = fill.getShade();
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int index) {
        colorIndex = index;
    }

    public int getFgColor() {
        return fgColor;
    }

    public void setFgColor(int color) {
        fgColor = color;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getPatternType() {
        return patternType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public int getTint() {
        return tint;
    }

    public void setTint(int value) {
        tint = value;
    }

    public int getShade() {
        return shade;
    }

    public void setShade(int value) {
        shade = value;
    }

    /**
     * Codes 0 to 18 each map to one fixed name; any other code, including a negative one, yields
     * "not".
     */
    public String getPatternName() {
        String result;
        switch (patternType) {
            case 0:
                result = "solid";
                break;

            case 1:
                result = "darkDown";
                break;

            case 2:
                result = "darkGray";
                break;

            case 3:
                result = "darkGrid";
                break;

            case 4:
                result = "darkHorizontal";
                break;

            case 5:
                result = "darkTrellis";
                break;

            case 6:
                result = "darkUp";
                break;

            case 7:
                result = "darkVertical";
                break;

            case 8:
                result = "gray0625";
                break;

            case 9:
                result = "gray125";
                break;

            case 10:
                result = "lightDown";
                break;

            case 11:
                result = "lightGray";
                break;

            case 12:
                result = "lightGrid";
                break;

            case 13:
                result = "lightHorizontal";
                break;

            case 14:
                result = "lightTrellis";
                break;

            case 15:
                result = "lightUp";
                break;

            case 16:
                result = "lightVertical";
                break;

            case 17:
                result = "mediumGray";
                break;

            case 18:
                result = "none";
                break;

            default:
                result = "not";
                break;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Tint and shade are left out of the hash even though equals checks them, so fills that
        // differ only there hash alike and are then told apart by equals; for example pattern 0
        // with tint 10 and with tint 20 share a hash but are not equal.
        int patternHash = getPatternType();
        int fgHash = getFgColor();
        int bgHash = getBgColor();
        // Each value goes through ExportUtil.rotateLeft with its own amount, so swapping the
        // foreground and background colours does not give the same XOR.
        return ExportUtil.rotateLeft(patternHash, 16) ^ ExportUtil.rotateLeft(fgHash, 24) ^ ExportUtil.rotateLeft(bgHash, 8);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        FillFormat out = (FillFormat) obj;
        // colorIndex, enabled and modified are not compared.
        return this.getPatternType() == out.getPatternType() && this.getFgColor() == out.getFgColor() && this.getBgColor() == out.getBgColor() && this.getTint() == out.getTint() && this.getShade() == out.getShade();
    }
}
