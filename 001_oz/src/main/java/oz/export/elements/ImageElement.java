/*
 * Holds one image's placement, raw bytes, source strings and display settings. Both constructors
 * set the same defaults for name, media path, crop, title, rotation, z-index, border and flags.
 * The full constructor and reinitialize also store position, size, data and strings. Only
 * reinitialize assigns a media path, taking a number from the counter read through
 * SessionState.current(), which ElementRegistry.createImage also uses.
 */
package oz.export.elements;

import app.core.SessionState;

public class ImageElement extends Element {
    private String name;
    private int left;
    private int top;
    private int imageWidth;
    private int imageHeight;
    private String sourceUrl;
    /**
     * The array passed in is stored as is, not copied, and getData returns that same array, so
     * changes on either side are seen by the other.
     */
    private byte[] data;
    private boolean embedded;
    private String altText;
    private String mediaPath;
    private double cropLeft;
    private double cropTop;
    private double cropRight;
    private double cropBottom;
    private String title;
    private int rotation;
    private int zIndex;
    private String borderColor;
    private double borderWidth;
    private boolean visible;
    private boolean cached;

    /** Default constructor */
    public ImageElement() {
        this.name = "";
        this.mediaPath = "";
        this.cropLeft = 0;
        this.cropTop = 0;
        this.cropRight = 0;
        this.cropBottom = 0;
        this.title = "";
        this.rotation = 0;
        // zIndex starts at -1 and borderColor at "FFFFFF" without '#'. In this constructor left,
        // top, the sizes, sourceUrl, data and altText keep Java's defaults of 0 or null.
        this.zIndex = -1;
        this.borderColor = "FFFFFF";
        this.borderWidth = 0;
        this.visible = false;
        this.cached = false;
    }

    /**
     * Arguments are stored in an order that doesn't follow their names: noteType becomes
     * imageWidth, positionIdx imageHeight, amount left, activeColumns top, mediaType sourceUrl and
     * mediaId altText. mediaPath stays empty and cached false; ElementRegistry.createImage sets
     * the path afterwards.
     */
    public ImageElement(int noteType, int positionIdx, int amount, int activeColumns, String mediaType, byte[] data, boolean embedded, String mediaId) {
        this.left = amount;
        this.top = activeColumns;
        this.imageWidth = noteType;
        this.imageHeight = positionIdx;
        this.sourceUrl = mediaType;
        this.data = data;
        this.embedded = embedded;
        this.altText = mediaId;
        this.name = "";
        this.mediaPath = "";
        this.cropLeft = 0;
        this.cropTop = 0;
        this.cropRight = 0;
        this.cropBottom = 0;
        this.title = "";
        this.rotation = 0;
        this.zIndex = -1;
        this.borderColor = "FFFFFF";
        this.borderWidth = 0;
        this.visible = false;
        this.cached = false;
    }

    /**
     * Uses the same mapping as the full constructor, sets cached, then assigns a fresh media path;
     * name, crop, title, rotation, zIndex, border and visible keep their current values. Each call
     * uses up one counter number: with imageCount 4 the path becomes media/image4.jpeg and the
     * counter 5, even when the image already had a path.
     */
    public void reinitialize(int noteType, int positionIdx, int amount, int activeColumns, String mediaType, byte[] data, boolean embedded, String mediaId, boolean cached) {
        this.left = amount;
        this.top = activeColumns;
        this.imageWidth = noteType;
        this.imageHeight = positionIdx;
        this.sourceUrl = mediaType;
        this.data = data;
        this.cached = cached;
        this.embedded = embedded;
        this.altText = mediaId;
        String rId = String.format("media/image%d.jpeg", new Object[] {Integer.valueOf(SessionState.current().imageCount)});
        SessionState.current().imageCount++;
        setMediaPath(rId);
    }

    public int getLeft() {
        return this.left;
    }

    public int getTop() {
        return this.top;
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    public int getImageHeight() {
        return this.imageHeight;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaPath() {
        return this.mediaPath;
    }

    /**
     * Crop values start at 0 and are stored as passed, with no range check.
     */
    public void setCropLeft(double cropLeft) {
        this.cropLeft = cropLeft;
    }

    public double getCropLeft() {
        return this.cropLeft;
    }

    public void setCropTop(double cropTop) {
        this.cropTop = cropTop;
    }

    public double getCropTop() {
        return this.cropTop;
    }

    public void setCropRight(double cropRight) {
        this.cropRight = cropRight;
    }

    public double getCropRight() {
        return this.cropRight;
    }

    public void setCropBottom(double cropBottom) {
        this.cropBottom = cropBottom;
    }

    public double getCropBottom() {
        return this.cropBottom;
    }

    public boolean isEmbedded() {
        return this.embedded;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return this.rotation;
    }

    public String getAltText() {
        return this.altText;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return this.zIndex;
    }

    public void setBorderWidth(double borderWidth) {
        this.borderWidth = borderWidth;
    }

    public double getBorderWidth() {
        return this.borderWidth;
    }

    /**
     * Stored as passed, unlike the element classes whose color setters call OZ.replaceText, so a
     * leading '#' given here is kept.
     */
    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public String getBorderColor() {
        return this.borderColor;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isCached() {
        return this.cached;
    }
}
