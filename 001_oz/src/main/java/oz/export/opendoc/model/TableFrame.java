/*
 * Positioned frame that holds a list of Text entries and a list of Row objects. Table.addTextBox
 * creates it, and OdfExporter passes it to TableWriter. Geometry, z-index and name are fixed at
 * construction, and the style name is always "TableFakeFrameGS".
 */
package oz.export.opendoc.model;

import app.core.ObjectList;

public class TableFrame {
    public TableFrame(double x, double y, double width, double height, int zIndex, String name) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.zIndex = zIndex;
        this.name = name;
        this.styleName = "TableFakeFrameGS";
    }

    private double x;

    public double getX() {
        return x;
    }

    private double y;

    public double getY() {
        return y;
    }

    private double width;

    public double getWidth() {
        return width;
    }

    private double height;

    public double getHeight() {
        return height;
    }

    private int zIndex;

    public int getZIndex() {
        return zIndex;
    }

    private String name;

    public String getName() {
        return name;
    }

    private String styleName;

    public String getStyleName() {
        return styleName;
    }

    private ObjectList texts = new ObjectList(Text.class);

    public Text addText() {
        Text text = new Text();

        this.texts.add(text);

        return text;
    }

    public ObjectList getTexts() {
        return texts;
    }

    /**
     * This list holds Row objects; addImage creates an empty Row, appends it and returns it.
     */
    private ObjectList images = new ObjectList(Row.class);

    public Row addImage() {
        Row row = new Row();

        this.images.add(row);

        return row;
    }

    public ObjectList getImages() {
        return images;
    }
}
