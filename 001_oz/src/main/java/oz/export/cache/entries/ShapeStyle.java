/*
 * Holds one style record that ElementGroup.createRuler makes and files in the group's rulers list.
 * The fields are independent: no setter touches any field but its own, and no field is derived
 * from another. Unlike the record classes in this package, it does not extend RecordWriter and has
 * no write method, so turning these values into bytes is left to whoever reads them.
 */
package oz.export.cache.entries;

/**
 * Plain holder of layout and drawing settings. Most values start at zero or false and the color
 * starts as "#000000". Many fields have no accessor: clipped, locked and borderStyle have
 * none, and hollow and visible can only be read. Because hollow and visible have no setter, they
 * always stay false. Each setter stores the value as given with no range check, so the caller must
 * keep values such as rotation and scale in the units the consumer expects.
 */
public class ShapeStyle {
    /**
     * ShapeStyle is not a BaseElement, so this position comes without an id, a visibility flag or
     * the float opacity that elements carry.
     */
    private int x = 0;
    private int y = 0;
    /**
     * The colour is a plain string, so any text is accepted; the default is written like the other
     * colour defaults in this package.
     */
    private String color = "#000000";
    private int padding = 0;
    private boolean clipped = false;
    private boolean locked = false;
    private int borderStyle = 0;
    /**
     * Width and height both start at 0, unlike Shape, whose height starts at 1.
     */
    private int width = 0;
    private int height = 0;
    private int radius = 0;
    private int strokeWidth = 0;
    private int rotation = 0;
    /**
     * The four margins are separate fields, so setting one never changes the others. No call sets
     * all four at once, as ItemSet.setValue(0, ...) and Table.setSpan(0, ...) do.
     */
    private int marginLeft = 0;
    private int marginRight = 0;
    private int marginTop = 0;
    private int marginBottom = 0;
    /**
     * The plain offset and the shadow offset are distinct pairs, so moving one does not move the
     * other.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int shadowOffsetX = 0;
    private int shadowOffsetY = 0;
    /**
     * Scale starts at 0 on both axes, and nothing here puts in another default. A reader gets 0
     * until setScaleX or setScaleY runs.
     */
    private int scaleX = 0;
    private int scaleY = 0;
    /**
     * skewX and skewY are independent of the single skew field below, so setSkew(10) leaves both
     * as they were.
     */
    private int skewX = 0;
    private int skewY = 0;
    /**
     * The gradient angle and centre are plain ints with no normalization, so an angle of 450 is
     * stored as 450.
     */
    private int gradientAngle = 0;
    private int gradientCenterX = 0;
    private int gradientCenterY = 0;
    /**
     * level is kept as a whole int. StyleFlags.setLevel keeps only the low four bits, so 17
     * becomes 1 there, while setLevel(17) here stores 17.
     */
    private int level = 0;
    private int outlineWidth = 0;
    /**
     * Each of these four flags has its own setter and getter and starts false.
     */
    private boolean filled = false;
    private boolean dashed = false;
    private boolean shadowed = false;
    private boolean rounded = false;
    private boolean hollow = false;
    private boolean visible = false;
    /**
     * depth, borderWidth and gap are plain ints whose setters accept negative values; no check
     * keeps them at or above zero.
     */
    private int depth = 0;
    private int skew = 0;
    private int shadowWidth = 0;
    /**
     * opacity and transparency are separate ints that both start at 0, and nothing here converts
     * one into the other. TextBox.setTransparency, by contrast, stores 255 minus its argument.
     */
    private int opacity = 0;
    private int borderWidth = 0;
    private int gap = 0;
    private int spacing = 0;
    /**
     * zOrder is stored as given; this class does not enforce any ordering, so two styles can hold
     * the same value.
     */
    private int zOrder = 0;
    /**
     * lineSpacing and spacing are separate fields with separate accessors.
     */
    private int lineSpacing = 0;
    private int transparency = 0;

    public ShapeStyle() {
    }

    public void setX(int value) {
        this.x = value;
    }

    public int getX() {
        return this.x;
    }

    public void setY(int value) {
        this.y = value;
    }

    public int getY() {
        return this.y;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return this.color;
    }

    public void setWidth(int value) {
        this.width = value;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public int getHeight() {
        return this.height;
    }

    public void setRadius(int value) {
        this.radius = value;
    }

    public int getRadius() {
        return this.radius;
    }

    public void setStrokeWidth(int value) {
        this.strokeWidth = value;
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    public void setRotation(int value) {
        this.rotation = value;
    }

    public int getRotation() {
        return this.rotation;
    }

    public void setMarginLeft(int value) {
        this.marginLeft = value;
    }

    public int getMarginLeft() {
        return this.marginLeft;
    }

    public void setMarginRight(int value) {
        this.marginRight = value;
    }

    public int getMarginRight() {
        return this.marginRight;
    }

    public void setMarginTop(int value) {
        this.marginTop = value;
    }

    public int getMarginTop() {
        return this.marginTop;
    }

    public void setMarginBottom(int value) {
        this.marginBottom = value;
    }

    public int getMarginBottom() {
        return this.marginBottom;
    }

    public void setOffsetX(int value) {
        this.offsetX = value;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public void setOffsetY(int value) {
        this.offsetY = value;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public void setShadowOffsetX(int value) {
        this.shadowOffsetX = value;
    }

    public int getShadowOffsetX() {
        return this.shadowOffsetX;
    }

    public void setShadowOffsetY(int value) {
        this.shadowOffsetY = value;
    }

    public int getShadowOffsetY() {
        return this.shadowOffsetY;
    }

    public void setScaleX(int value) {
        this.scaleX = value;
    }

    public int getScaleX() {
        return this.scaleX;
    }

    public void setScaleY(int value) {
        this.scaleY = value;
    }

    public int getScaleY() {
        return this.scaleY;
    }

    public void setSkewX(int value) {
        this.skewX = value;
    }

    public int getSkewX() {
        return this.skewX;
    }

    public void setSkewY(int value) {
        this.skewY = value;
    }

    public int getSkewY() {
        return this.skewY;
    }

    public void setGradientAngle(int value) {
        this.gradientAngle = value;
    }

    public int getGradientAngle() {
        return this.gradientAngle;
    }

    public void setGradientCenterX(int value) {
        this.gradientCenterX = value;
    }

    public int getGradientCenterX() {
        return this.gradientCenterX;
    }

    public void setGradientCenterY(int value) {
        this.gradientCenterY = value;
    }

    public int getGradientCenterY() {
        return this.gradientCenterY;
    }

    public void setLevel(int value) {
        this.level = value;
    }

    public int getLevel() {
        return this.level;
    }

    public void setOutlineWidth(int value) {
        this.outlineWidth = value;
    }

    public int getOutlineWidth() {
        return this.outlineWidth;
    }

    public void setFilled(boolean value) {
        this.filled = value;
    }

    public boolean isFilled() {
        return this.filled;
    }

    public void setDashed(boolean value) {
        this.dashed = value;
    }

    public boolean isDashed() {
        return this.dashed;
    }

    public void setShadowed(boolean value) {
        this.shadowed = value;
    }

    public boolean isShadowed() {
        return this.shadowed;
    }

    public void setRounded(boolean value) {
        this.rounded = value;
    }

    public boolean isRounded() {
        return this.rounded;
    }

    public boolean isHollow() {
        return this.hollow;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setDepth(int value) {
        this.depth = value;
    }

    public int getDepth() {
        return this.depth;
    }

    public void setPadding(int value) {
        this.padding = value;
    }

    public int getPadding() {
        return this.padding;
    }

    public void setSkew(int value) {
        this.skew = value;
    }

    public int getSkew() {
        return this.skew;
    }

    public void setShadowWidth(int value) {
        this.shadowWidth = value;
    }

    public int getShadowWidth() {
        return this.shadowWidth;
    }

    public void setOpacity(int value) {
        this.opacity = value;
    }

    public int getOpacity() {
        return this.opacity;
    }

    public void setBorderWidth(int value) {
        this.borderWidth = value;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public void setGap(int value) {
        this.gap = value;
    }

    public int getGap() {
        return this.gap;
    }

    public void setSpacing(int value) {
        this.spacing = value;
    }

    public int getSpacing() {
        return this.spacing;
    }

    public void setZOrder(int value) {
        this.zOrder = value;
    }

    public int getZOrder() {
        return this.zOrder;
    }

    public void setLineSpacing(int value) {
        this.lineSpacing = value;
    }

    public int getLineSpacing() {
        return this.lineSpacing;
    }

    public void setTransparency(int value) {
        this.transparency = value;
    }

    public int getTransparency() {
        return this.transparency;
    }
}
