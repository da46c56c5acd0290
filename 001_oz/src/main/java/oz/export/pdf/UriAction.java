/*
 * Writes a URI action object whose URI is encrypted with the action's own object number and
 * escaped, optionally chained to a next action.
 */
package oz.export.pdf;

public class UriAction extends Action {
  public String uri;

  public UriAction() {
  }

  @Override
  public void write() {
    // The number from startObject is stored first because encryption reads it back through
    // getObjectNumber.
    this.objectNumber = this.getDocument().startObject(this.objectNumber);
    this.getDocument().write("/Type/Action/S /URI /URI (", 26);
    this.getDocument().write(PdfUtil.escapeString(this.getDocument().encrypt(this.getObjectNumber(), this.uri)));
    this.getDocument().writeRaw(")", 1);
    if (this.next != null) {
      this.getDocument().write("/Next ", 6);
      this.getDocument().write(String.valueOf(this.next.getObjectNumber()));
      this.getDocument().writeRaw(" 0 R", 4);
    }

    this.getDocument().endDict();
    this.getDocument().endObj();
  }

  /**
   * Null or empty values throw PdfException and leave uri unchanged.
   */
  public void setUri(String value) {
    if (value != null && value.length() != 0) {
      this.uri = value;
    } else {
      throw new PdfException("SURLCannotBeEmpty");
    }
  }
}
