/*
 * Bundles the layer, visibility, opacity, colors, bounds, font, text, offsets and skew of one
 * drawn shape as public fields. They are filled either with defaults or all at once by the long
 * constructor.
 */
package oz.export.odt;

//------------------------------------------------------------------------------
// S h a p e   s t y l e
//------------------------------------------------------------------------------
public class ShapeStyle
{
    public int layer;
    public boolean visible;
    public double opacity;
    public String lineColor;
    public double left;
    public double top;
    public double width;
    public double height;
    public String fillColor;
    public boolean italic;
    public String fontName;
    public String text;
    public int fontSize;
    public double offsetX;
    public double offsetY;
    public double skewX;
    public double skewY;

    /**
     * Defaults give a black line, a white fill, font size 100 and visible false; every other
     * number is zero and the strings are empty.
     */
    public ShapeStyle()
    {
        layer = 0;
        visible = false;
        opacity = 0.0;
        lineColor = "#000000";
        left = 0.0;
        top = 0.0;
        width = 0.0;
        height = 0.0;
        fillColor = "#ffffff";
        italic = false;
        fontName = "";
        text = "";
        fontSize = 100;
        offsetX = 0.0;
        offsetY = 0.0;
        skewX = 0.0;
        skewY = 0.0;
    }

    /**
     * Parameter names differ from the fields: layoutId sets layer, layerVisible sets visible,
     * layerOpacity sets opacity, color sets lineColor, x and y set left and top, fill sets
     * fillColor, font sets fontName, size sets fontSize, and moveX and moveY set offsetX and
     * offsetY.
     */
    public ShapeStyle(int layoutId,
                      boolean layerVisible,
                      double layerOpacity,
                      String color,
                      double x,
                      double y,
                      double width,
                      double height,
                      String fill,
                      boolean italic,
                      String font,
                      String text,
                      int size,
                      double moveX,
                      double moveY,
                      double skewX,
                      double skewY)
    {
        layer = layoutId;
        visible = layerVisible;
        opacity = layerOpacity;
        lineColor = color;
        left = x;
        top = y;
        this.width = width;
        this.height = height;
        fillColor = fill;
        this.italic = italic;
        fontName = font;
        this.text = text;
        fontSize = size;
        offsetX = moveX;
        offsetY = moveY;
        this.skewX = skewX;
        this.skewY = skewY;
    }
}
