/*
 * Builds element objects and keeps each one it makes in a per-kind ObjectList, so export code can
 * walk them later. Each create method constructs a new object, appends it to its list and returns
 * it for the caller to fill in. The getters return the live lists rather than copies.
 * createElement instead picks a class from an integer type code and files the result in the frames
 * list.
 */
package oz.export.cache.entries;

import app.core.ObjectList;
import oz.export.hwpml.TypedElement;

public class ElementFactory {
    private ObjectList textBoxes = new ObjectList(TextBox.class);
    private ObjectList shapes = new ObjectList(Shape.class);
    /**
     * The captions list is declared for LineStyle and the sections list for PaintStyle, which
     * matches what createCaption and createSection put in them.
     */
    private ObjectList captions = new ObjectList(LineStyle.class);
    private ObjectList sections = new ObjectList(PaintStyle.class);
    private ObjectList textStyles = new ObjectList(TextStyle.class);
    private ObjectList tables = new ObjectList(ListBlock.class);
    private ObjectList images = new ObjectList(Image.class);
    private ObjectList labels = new ObjectList(Segment.class);
    private ObjectList frames = new ObjectList(BaseElement.class);

    public ElementFactory() {
    }

    /**
     * Type codes: 0 or 1 give a TypedElement built with that code, 2 TextBox, 3 PaintStyle, 4
     * TextStyle, 5 Shape, 6 LineStyle, 7 Image and 9 ListBlock. Any other code, such as 8, keeps
     * the plain BaseElement made on the next line.
     */
    public BaseElement createElement(int type) {
        BaseElement element = new BaseElement();
        if (type == 0 || type == 1) {
            element = new TypedElement(type);
        } else if (type == 2) {
            element = new TextBox();
        } else if (type == 4) {
            element = new TextStyle();
        } else if (type == 6) {
            element = new LineStyle();
        } else if (type == 3) {
            element = new PaintStyle();
        } else if (type == 5) {
            element = new Shape();
        } else if (type == 7) {
            element = new Image();
        } else if (type == 9) {
            element = new ListBlock();
        }

        // The id is the type code, so createElement(5) returns a Shape with id 5. Every result
        // goes to frames, not to the matching per-kind list such as shapes.
        element.setId(type);
        (this.frames).add(element);
        return element;
    }

    public ObjectList getFrames() {
        return this.frames;
    }

    public TextBox createTextBox() {
        TextBox textBox = new TextBox();
        (this.textBoxes).add(textBox);
        return textBox;
    }

    public ObjectList getTextBoxes() {
        return this.textBoxes;
    }

    public Shape createShape() {
        Shape shape = new Shape();
        (this.shapes).add(shape);
        return shape;
    }

    public ObjectList getShapes() {
        return this.shapes;
    }

    public LineStyle createCaption() {
        LineStyle caption = new LineStyle();
        (this.captions).add(caption);
        return caption;
    }

    public ObjectList getCaptions() {
        return this.captions;
    }

    public PaintStyle createSection() {
        PaintStyle section = new PaintStyle();
        (this.sections).add(section);
        return section;
    }

    public ObjectList getSections() {
        return this.sections;
    }

    public TextStyle createTextStyle() {
        TextStyle textStyle = new TextStyle();
        (this.textStyles).add(textStyle);
        return textStyle;
    }

    public ObjectList getTextStyles() {
        return this.textStyles;
    }

    public ListBlock createTable(int x, int y, int cx, int cy, int rows, int columns,
            int style) {
        ListBlock table = new ListBlock(x, y, cx, cy, rows, columns, style);
        (this.tables).add(table);
        return table;
    }

    public ObjectList getTables() {
        return this.tables;
    }

    public Image createImage(int x, int y, int cx, int cy, String path,
            byte[] data, boolean flag, int option, int id) {
        Image image = new Image(x, y, cx, cy, path, data, flag, option);
        // The name comes from id, so id 3 gives text "image3" and the setPath argument
        // "BinData/image3.jpg". This happens after the constructor has received the path argument.
        String name = "image" + id;
        image.setPath("BinData/" + name + ".jpg");
        image.setText(name);
        image.setZOrder(x);
        image.setOffset(cx, cy);
        (this.images).add(image);
        return image;
    }

    /**
     * Files an Image built elsewhere in the same images list, without the naming that createImage
     * applies.
     */
    public void addElement(Image image) {
        (this.images).add(image);
    }

    public ObjectList getImages() {
        return this.images;
    }

}
