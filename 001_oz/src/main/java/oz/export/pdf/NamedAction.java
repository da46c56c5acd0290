/*
 * Writes a named action object whose N value is the action type written as given, with an optional
 * Next reference to a chained action.
 */
package oz.export.pdf;

import app.core.OZ;

public class NamedAction extends Action {
  private String actionType = "";

  public NamedAction() {
  }

  @Override
  public void write() {
    this.getDocument().startObject(this.objectNumber);
    this.getDocument().write("/Type/Action/S/Named/N/", 23);
    this.getDocument().write(this.actionType, this.actionType.length());
    if (this.next != null) {
      this.getDocument().write("/Next ", 6);
      this.getDocument().write(PdfUtil.intToString(this.next.getObjectNumber()));
      this.getDocument().writeRaw(" 0 R", 4);
    }

    this.getDocument().endDict();
    this.getDocument().endObj();
  }

  /**
   * Null or empty names throw PdfException; until a name is set, actionType stays empty.
   */
  public void setActionType(String value) {
    if (OZ.isNullOrEmptyText(value)) {
      throw new PdfException("SActionTypeCannotBeEmpty");
    } else {
      this.actionType = value;
    }
  }
}
