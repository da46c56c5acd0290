/*
 * Writes a signature field widget annotation. The constructor registers the widget in the
 * document's form under its name. write outputs the widget dictionary with its rectangle, its
 * encrypted Unicode title, an optional parent reference and the action text from toActionString.
 */
package oz.export.pdf;

public class SignatureWidget extends FormField2 {

  public SignatureWidget(AnnotSink parentSink, String aName) {
    super(parentSink, aName);
    getAnnotSink().getDocument().getAcroForm().addAnnotation(aName, this);
  }

  @Override
  public void write() {
    PdfObjectWriter docWriter = getAnnotSink().getDocument();

    objectNumber = docWriter.beginObject(objectNumber);
    docWriter.writeLine("/Type/Annot/Subtype/Widget", 26);
    docWriter.writeLine("/FT/Sig", 7);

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
    // As with the button widget, the title is encrypted with this object's own number before it is
    // escaped.
    docWriter.writeValue(PdfUtil.escapeString(docWriter.encrypt(objectNumber,
      PdfUtil.toUnicodeBytes(getShortName()))));

    docWriter.writeLine(")", 1);

    if (parent != null) {
      docWriter.writeText("/Parent ", 8);
      docWriter.writeValue(PdfUtil.intToString(parent.objectNumber));
      docWriter.writeLine(" 0 R", 4);
    }

    // The action text is written exactly as toActionString returns it, directly before the closing
    // delimiters.
    docWriter.writeValue(this.toActionString());
    docWriter.writeLine(">>", 2);
    docWriter.endDict();
    docWriter.endObj();
  }
}
