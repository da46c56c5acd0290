/*
 * Holds a drawing line's width code, width in EMU, dash type, compound type and visibility, and
 * turns the dash and compound codes into the name strings returned by getDashName and
 * getCompoundName. All fields start at zero or false, so a new instance reports "solid" and "sng"
 * and is not visible.
 */
package app.export.excel.model;

public class LineFormat {
    /**
     * Set only by setWidth and independent of widthEmu; neither setter updates the other field.
     */
    private int width = 0;
    private int compoundType = 0;
    private int dashType = 0;
    private int widthEmu = 0;
    private boolean visible = false;

    public LineFormat() {
    }

    public int getWidth() {
        return width;
    }

    public int getWidthEmu() {
        return widthEmu;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setWidth(int type) {
        width = type;
    }

    public void setDashType(int type) {
        dashType = type;
    }

    // 12700 EMU per point
    public void setWidthPoints(double pts) {
        // The cast truncates toward zero: 1.5 pt gives 19050, and 0.0001 pt gives 1 because 12700
        // × 0.0001 = 1.27.
        widthEmu = (int) (12700.0 * pts);
    }

    public void setVisible(boolean show) {
        visible = show;
    }

    /**
     * Codes 0 to 10 each map to one name; any other value returns "ERROR".
     */
    public String getDashName() {
        String result;
        switch (dashType) {
            case 0: {
                result = "solid";
                break;
            }

            case 3: {
                result = "sysDashDot";
                break;
            }

            case 1: {
                result = "sysDash";
                break;
            }

            case 2: {
                result = "sysDot";
                break;
            }

            case 5: {
                result = "dot";
                break;
            }

            case 6: {
                result = "dash";
                break;
            }

            case 9: {
                result = "lgDashDot";
                break;
            }

            case 8: {
                result = "dashDot";
                break;
            }

            case 7: {
                result = "lgDash";
                break;
            }

            case 4: {
                result = "sysDashDotDot";
                break;
            }

            case 10: {
                result = "lgDashDotDot";
                break;
            }

            default: {
                result = "ERROR";
                break;
            }
        }
        return result;
    }

    /**
     * Codes 0 to 4 each map to one name; any other value returns "ERROR".
     */
    public String getCompoundName() {
        String result;
        switch (compoundType) {
            case 0: {
                result = "sng";
                break;
            }

            case 3: {
                result = "thinThick";
                break;
            }

            case 1: {
                result = "dbl";
                break;
            }

            case 4: {
                result = "tri";
                break;
            }

            case 2: {
                result = "thickThin";
                break;
            }

            default: {
                result = "ERROR";
                break;
            }
        }
        return result;
    }
}
