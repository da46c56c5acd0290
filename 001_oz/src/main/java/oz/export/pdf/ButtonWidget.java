/*
 * Creates a pushbutton widget annotation for a page and writes it as a PDF object. The constructor
 * registers the widget in the document's form under its title and gives it its own appearance
 * stream. write then sizes the widget from that stream and writes a dictionary that points at the
 * stream for all three appearance states.
 */
package oz.export.pdf;

import app.core.Bounds;

public class ButtonWidget extends FormField {

  public ButtonWidget(AnnotSink parentSink, String title, int id) {
    super(parentSink, title, id);

    PdfObjectWriter docWriter = getAnnotSink().getDocument();

    docWriter.getAcroForm().addAnnotation(title, this);

    setEnabled(true);
    appearanceStream = new AnnotSink(docWriter);
    appearanceStream.visible = true;
    appearanceStream.printable = true;
  }

  public AnnotSink appearanceStream;

  @Override
  public void write() {
    PdfObjectWriter docWriter = getAnnotSink().getDocument();

    // The stream is prepared first so that its width and height are known. The widget rectangle
    // then spans from the origin to that size.
    appearanceStream.prepare();
    setBounds(new Bounds(0, 0, appearanceStream.width, appearanceStream.height));

    objectNumber = docWriter.beginObject(objectNumber);
    docWriter.writeLine("/Type/Annot/Subtype/Widget", 26);
    docWriter.writeLine("/FT/Btn", 7);
    if (parent != null) {
      docWriter.writeText("/Parent ", 8);
      docWriter.writeValue(PdfUtil.intToString(parent.objectNumber));
      docWriter.writeLine(" 0 R", 4);
    }

    docWriter.writeText("/Rect [", 7);
    docWriter.writeValue(PdfUtil.doubleToString(left));
    docWriter.writeText(" ", 1);

    docWriter.writeValue(PdfUtil.doubleToString(top));
    docWriter.writeText(" ", 1);

    docWriter.writeValue(PdfUtil.doubleToString(right));
    docWriter.writeText(" ", 1);

    docWriter.writeValue(PdfUtil.doubleToString(bottom));

    docWriter.writeLine("]", 1);
    docWriter.writeText("/T (", 4);
    // The short name is turned into Unicode bytes, encrypted with this widget's object number, and
    // then escaped for a PDF string.
    docWriter.writeValue(PdfUtil.escapeString(docWriter.encrypt(objectNumber,
      PdfUtil.toUnicodeBytes(getShortName()))));

    docWriter.writeLine(")", 1);

    // The value 1<<16 marks a pushbutton and 1<<0 makes the field read-only when it is locked, so
    // a locked button writes /Ff 65537.
    int flags = 0;
    // pushbutton
    flags |= (1 << 16);

    if (isLocked())
      flags |= (1 << 0);

    docWriter.writeText("/Ff ", 4);
    docWriter.writeRaw(PdfUtil.intToString(flags));

    // The same stream serves as the normal, rollover and down appearance.
    docWriter.writeText("/AP <</N ", 9);
    docWriter.writeValue(PdfUtil.intToString(appearanceStream.objectNumber));
    docWriter.writeText(" 0 R /R ", 8);

    docWriter.writeValue(PdfUtil.intToString(appearanceStream.objectNumber));
    docWriter.writeText(" 0 R /D ", 8);

    docWriter.writeValue(PdfUtil.intToString(appearanceStream.objectNumber));
    docWriter.writeLine(" 0 R >> ", 8);

    docWriter.writeText("/P ", 4);
    docWriter.writeValue(PdfUtil.intToString(getAnnotSink().objectNumber));
    docWriter.writeLine(" 0 R", 4);

    // The value 4 is the PDF Print annotation flag.
    docWriter.writeLine("/F 4", 4);
    docWriter.endDict();
    docWriter.endObj();
  }
}
