/*
 * Holds one positioned cell of a table: its box, column index, name, style name, formula, text
 * lines, paragraphs and nested line shapes. Table.addCell creates it, and OdfExporter hands it
 * whole to TextBoxWriter. String fields start empty rather than null.
 */
package oz.export.opendoc.model;

import app.core.ObjectList;

public class Cell {
    public Cell(double x, double y, double width, double height, int columnIndex) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.columnIndex = columnIndex;

        this.wrapped = false;

        this.name = "";
        this.styleName = "";
        this.formula = "";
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

    private int columnIndex;

    public int getColumnIndex() {
        return columnIndex;
    }

    private boolean wrapped;

    /**
     * Holds Section objects, each created and appended by addParagraph.
     */
    private ObjectList paragraphs = new ObjectList(Section.class);
    private ObjectList shapes = new ObjectList(LineShape.class);

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    private String styleName;

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getStyleName() {
        return this.styleName;
    }

    private String formula;

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getFormula() {
        return this.formula;
    }

    private ObjectList textLines = new ObjectList(String.class);

    public void addTextLine(String textLine) {
        this.textLines.append(textLine);
    }

    /**
     * Builds a new list on each call and adds the stored lines to it. getParagraphs and getShapes,
     * by contrast, return the cell's own lists.
     */
    public ObjectList getTextLines() {
        ObjectList copy = new ObjectList(String.class);

        copy.addAll(this.textLines);

        return copy;
    }

    public Section addParagraph() {
        Section paragraph = new Section();

        this.paragraphs.add(paragraph);

        return paragraph;
    }

    public ObjectList getParagraphs() {
        return this.paragraphs;
    }

    /**
     * Shapes added here belong to the cell. They are separate from the table's shape list, which
     * is the one OdfExporter walks.
     */
    public LineShape addShape(double x, double y, double width, double height, int zIndex) {
        LineShape shape = new LineShape(x, y, width, height, zIndex);

        this.shapes.add(shape);

        return shape;
    }

    public ObjectList getShapes() {
        return shapes;
    }
}
