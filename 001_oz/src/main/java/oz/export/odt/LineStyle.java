/*
 * Describes how a line is drawn: type, dash pattern, weight, color, arrow ends and end labels. All
 * of these are public fields, set directly or through one of three constructors.
 */
package oz.export.odt;

//------------------------------------------------------------------------------
// L i n e   s t y l e
//------------------------------------------------------------------------------
public class LineStyle
{
    public int type;
    public String dash;
    public double weight;
    public String color;
    public String arrowStart;
    public String arrowEnd;
    public String labelStart;
    public String labelEnd;

    /**
     * Defaults to a solid dash with zero weight and empty strings for color, arrows and labels.
     */
    public LineStyle()
    {
        type = 0;
        dash = "solid";
        weight = 0;
        color = "";
        arrowStart = "";
        arrowEnd = "";
        labelStart = "";
        labelEnd = "";
    }

    /**
     * Sets everything except the two labels, which stay null instead of the empty strings the
     * default constructor gives them.
     */
    public LineStyle(int type,
                     String dash,
                     double weight,
                     String color,
                     String arrowStart,
                     String arrowEnd)
    {
        this.type = type;
        this.dash = dash;
        this.weight = weight;
        this.color = color;
        this.arrowStart = arrowStart;
        this.arrowEnd = arrowEnd;
    }

    /**
     * Same as the six-argument form, plus both end labels.
     */
    public LineStyle(int type,
                     String dash,
                     double weight,
                     String color,
                     String arrowStart,
                     String arrowEnd,
                     String labelStart,
                     String labelEnd)
    {
        this.type = type;
        this.dash = dash;
        this.weight = weight;
        this.color = color;
        this.arrowStart = arrowStart;
        this.arrowEnd = arrowEnd;
        this.labelStart = labelStart;
        this.labelEnd = labelEnd;
    }
}
