/*
 * Holds one image for export: its position, size, id, source and raw bytes, along with text,
 * transform, color and spacing properties that have defaults. Either constructor fills those
 * defaults. setImage then overwrites the geometry and derives the path, text, z-order and offset
 * from an index. The other setters change single properties afterwards.
 */
package oz.export.cache.entries;

//------------------------------------------------------------------------------
// I m a g e
//------------------------------------------------------------------------------
public class Image extends BaseElement
{
    private String name;
    private int left;
    private int top;
    private int width;
    private int height;
    private int imageId;
    private String source;
    private byte[] data;
    private String path;
    private boolean hidden;

    /**
     * Transform values start at zero, including both scale factors.
     */
    private double rotation;
    private double scaleX;
    private double scaleY;
    private double skew;

    private String caption;
    private String text;
    private double spacing;
    private String fontName;
    private String fontFamily;
    private boolean bold;

    /**
     * setImage fills the offsets from left and top and fills the z-order from the width.
     */
    private int offsetX;
    private int offsetY;
    private int zOrder;

    private boolean locked;
    private String borderColor;
    private String fillColor;
    private String shadowColor;
    private String textColor;
    private double borderWidth;
    private double shadowWidth;
    private double gap;
    private double padding;
    private boolean shadowed;

    private String link;
    private String altText;
    private String tooltip;
    private String notes;

    /**
     * Leaves position, size and id at zero, source and data null and hidden false; every color
     * starts as black and the four widths start at 0.125.
     */
    public Image()
    {
        name = "";
        path = "";
        rotation = 0.0;
        scaleX = 0.0;
        scaleY = 0.0;
        skew = 0.0;
        caption = "";
        text = "";
        spacing = 0.0;
        fontName = "";
        fontFamily = "";
        bold = false;
        offsetX = 0;
        offsetY = 0;
        zOrder = 0;
        locked = false;
        borderColor = "#000000";
        fillColor = "#000000";
        shadowColor = "#000000";
        textColor = "#000000";
        borderWidth = 0.125;
        shadowWidth = 0.125;
        gap = 0.125;
        padding = 0.125;
        shadowed = false;
        link = "";
        altText = "";
        tooltip = "";
        notes = "";
    }

    /**
     * Takes width and height before left and top; all other fields get the same defaults as the
     * no-argument constructor.
     */
    public Image(int width,
                       int height,
                       int left,
                       int top,
                       String source,
                       byte[] data,
                       boolean hidden,
                       int id)
    {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.imageId = id;
        this.source = source;
        this.data = data;
        this.hidden = hidden;

        name = "";
        path = "";
        rotation = 0.0;
        scaleX = 0.0;
        scaleY = 0.0;
        skew = 0.0;
        caption = "";
        text = "";
        spacing = 0.0;
        fontName = "";
        fontFamily = "";
        bold = false;
        offsetX = 0;
        offsetY = 0;
        zOrder = 0;
        locked = false;
        borderColor = "#000000";
        fillColor = "#000000";
        shadowColor = "#000000";
        textColor = "#000000";
        borderWidth = 0.125;
        shadowWidth = 0.125;
        gap = 0.125;
        padding = 0.125;
        shadowed = false;
        link = "";
        altText = "";
        tooltip = "";
        notes = "";
    }

    /**
     * Does not reset the style fields, so values set earlier are kept; two calls with the same
     * index give the same path and text.
     */
    public void setImage(int width,
                         int height,
                         int left,
                         int top,
                         String source,
                         byte[] data,
                         boolean hidden,
                         int id,
                         int index)
    {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.imageId = id;
        this.source = source;
        this.data = data;
        this.hidden = hidden;

        // This local variable hides the name field, which keeps its value; for index 3 it holds
        // "image3".
        String name = "image" + index;
        // For index 3 the path becomes "BinData/image3.jpg"; the extension is .jpg whatever the
        // data holds.
        setPath("BinData/" + name + ".jpg");
        setText(name);
        // The z-order is taken from the width, so an image 120 wide gets z-order 120.
        setZOrder(width);
        // The offset repeats the position: left 40 and top 15 give offset (40, 15).
        setOffset(left, top);
    }

    public int getLeft() { return left; }

    public int getTop() { return top; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getImageId() { return imageId; }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this image.
     */
    public byte[] getData() { return data; }

    public void setPath (String value) { path = value; }

    public String getPath() { return path; }

    public void setRotation (double value) { rotation = value; }

    public double getRotation() { return rotation; }

    public void setScaleX (double value) { scaleX = value; }

    public double getScaleX() { return scaleX; }

    public void setScaleY (double value) { scaleY = value; }

    public double getScaleY() { return scaleY; }

    public void setSkew (double value) { skew = value; }

    public double getSkew() { return skew; }

    public void setText (String value) { text = value; }

    public String getText() { return text; }

    public void setBold (boolean value) { bold = value; }

    public boolean getBold() { return bold; }

    /**
     * Sets both coordinates together; no setter changes just one.
     */
    public void setOffset (int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }

    public int getOffsetX() { return offsetX; }

    public int getOffsetY() { return offsetY; }

    public void setZOrder (int value) { zOrder = value; }

    public int getZOrder() { return zOrder; }

    public void setLocked (boolean value) { locked = value; }

    public boolean getLocked() { return locked; }

    public void setBorderColor(String value) { borderColor = value; }

    public String getBorderColor() { return borderColor; }

    public void setFillColor(String value) { fillColor = value; }

    public String getFillColor() { return fillColor; }

    public void setShadowColor(String value) { shadowColor = value; }

    public String getShadowColor() { return shadowColor; }

    public void setTextColor(String value) { textColor = value; }

    public String getTextColor() { return textColor; }

    public void setBorderWidth(double value) { borderWidth = value; }

    public double getBorderWidth() { return borderWidth; }

    public void setShadowWidth(double value) { shadowWidth = value; }

    public double getShadowWidth() { return shadowWidth; }

    public void setPadding(double value) { padding = value; }

    public double getPadding() { return padding; }

    public void setGap(double value) { gap = value; }

    public double getGap() { return gap; }

    public void setShadowed (boolean value) { shadowed = value; }

    public boolean getShadowed() { return shadowed; }

    public void setLink (String value) { link = value; }

    public String getLink() { return link; }

    public void setAltText (String value) { altText = value; }

    public String getAltText() { return altText; }

    public void setTooltip (String value) { tooltip = value; }

    public String getTooltip() { return tooltip; }

    public void setNotes (String value) { notes = value; }

    public String getNotes() { return notes; }
}
