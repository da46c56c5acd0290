/*
 * Holds the content of one table on a page in separate lists. OdfExporter walks them in a fixed
 * order: cells, line shapes, rectangle frames, image frames, then table frames. Each add method
 * builds the element from its position, size and z-index, appends it and returns it for further
 * setup. Getters return the stored lists themselves.
 */
package oz.export.opendoc.model;

import app.core.ObjectList;
import app.core.SessionState;

/**
 * getFrames returns the RectangleShape list filled by addFrame. The frames field holding Spacer is never
 * read.
 */
public class Table {
    public Table() {
    }

    private ObjectList cells = new ObjectList(Cell.class);

    public Cell addCell(double x, double y, double width, double height, int columnIndex) {
        Cell cell = new Cell(x, y, width, height, columnIndex);

        this.cells.add(cell);

        return cell;
    }

    public ObjectList getCells() {
        return this.cells;
    }

    private ObjectList shapes = new ObjectList(LineShape.class);

    public LineShape addShape(double x, double y, double width, double height, int zIndex) {
        LineShape shape = new LineShape(x, y, width, height, zIndex);

        this.shapes.add(shape);

        return shape;
    }

    public ObjectList getShapes() {
        return this.shapes;
    }

    private ObjectList frames = new ObjectList(Spacer.class);
    private ObjectList textBoxes = new ObjectList(ExportPlaceholder.class);
    private ObjectList images = new ObjectList(RectangleShape.class);

    public RectangleShape addFrame(double x, double y, double width, double height, int zIndex) {
        RectangleShape image = new RectangleShape(x, y, width, height, zIndex);

        this.images.add(image);

        return image;
    }

    public ObjectList getFrames() {
        return this.images;
    }

    private ObjectList frameRefs = new ObjectList(TableFrame.class);

    /**
     * name is kept as given, unlike addImage, which replaces its name.
     */
    public TableFrame addTextBox(double x, double y, double width, double height, int zIndex, String name) {
        TableFrame frame = new TableFrame(x, y, width, height, zIndex, name);

        this.frameRefs.add(frame);

        return frame;
    }

    private ObjectList imageRefs = new ObjectList(ImageFrame.class);

    /**
     * The name argument goes to the ImageFrame constructor and is then replaced through setName.
     * The new name is media/imageN.jpg, with N read from the session counter before it increments,
     * and always ends in .jpg whatever data holds. Example: with the counter at 3 the image
     * becomes media/image3.jpg and the counter becomes 4. writeImages uses this name as the zip
     * entry path.
     */
    public ImageFrame addImage(double x, double y, double width, double height, int zIndex, String name, byte[] data) {
        ImageFrame image = new ImageFrame(x, y, width, height, zIndex, name, data);
        // entry names are numbered through a session-wide counter
        name = String.format("media/image%d.jpg", SessionState.current().imageCounter);

        ++SessionState.current().imageCounter;

        image.setName(name);

        this.imageRefs.add(image);

        return image;
    }

    /**
     * Returns the TableFrame list filled by addTextBox.
     */
    public ObjectList getTextBoxes() {
        return this.frameRefs;
    }

    public ObjectList getImages() {
        return imageRefs;
    }

    private ObjectList annotations = new ObjectList(TextSpan.class);
    private String name = "";
}
