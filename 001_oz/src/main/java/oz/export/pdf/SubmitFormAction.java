/*
 * Writes a submit-form action: the target URL with an optional suffix, the fields to send, and a
 * flags value derived from the submit method. write first asks the document's AcroForm to gather
 * the fields for the target into fieldTree. It then lists those fields and the entries of fields,
 * the latter cast to ChoiceField, as object references. The constructor sets a default URL, and
 * setUrl rejects empty text.
 */
package oz.export.pdf;

import app.core.OZ;
import app.core.ObjectList;

public class SubmitFormAction extends Action {
  private ObjectList fields;
  private boolean exclude;
  private AnnotationList fieldTree;
  private byte[] urlBytes;
  private int submitMethod;
  private String target;

  public SubmitFormAction() {
    this.fields = new ObjectList(FormField.class);
    this.exclude = false;
    this.setUrl(OZ.toBytes("http://www.vendor.example"));
    this.fieldTree = new AnnotationList();
    this.submitMethod = 0;
  }

  @Override
  public void write() {
    int i = 0;
    this.getDocument().getAcroForm().collectFields(this.getTarget(), this.fieldTree, true);
    int flags = 0;
    byte[] suffix;
    // Method 2 submits as FDF by adding #FDF to the URL. Any other method sets flag 4, and also
    // flag 8 unless the method is 1. Flag 1 marks the field list as excluded.
    if (this.submitMethod == 2) {
      suffix = OZ.toBytes("#FDF");
    } else {
      if (this.submitMethod != 1) {
        flags |= 8;
      }

      flags |= 4;
      suffix = OZ.toBytes("");
    }

    // For method 0 with exclude set, flags are 8|4|1 = 13; method 1 gives 4, and method 2 gives 0
    // plus the #FDF suffix.
    if (this.exclude) {
      flags |= 1;
    }

    this.objectNumber = this.getDocument().startObject(this.objectNumber);
    this.getDocument().writeRaw("/Type/Action/S /SubmitForm", 26);
    this.getDocument().write("/F <</FS /URL /F (", 18);
    // URL and suffix are decoded, joined, re-encoded and encrypted with this action's object
    // number, so startObject must run first.
    this.getDocument().write(PdfUtil.escapeString(this.getDocument().encrypt(this.getObjectNumber(), OZ.toBytes(OZ.decode(this.urlBytes) + OZ.decode(suffix)))));
    this.getDocument().writeRaw(")>>", 3);
    if (this.fieldTree.size() > 0 || this.fields.size() > 0) {
      this.getDocument().write("/Fields [", 9);

      for (i = 0; i < this.fieldTree.size(); ++i) {
        FormField field = this.fieldTree.get(i);
        // Signature widgets are left out unless they are also choice options or check boxes; every
        // other collected field is listed.
        if (!(field instanceof SignatureWidget) || field instanceof ChoiceOption || field instanceof CheckBoxWidget) {
          this.getDocument().write(PdfUtil.intToString(field.objectNumber));
          this.getDocument().write(" 0 R ", 5);
        }
      }

      for (i = 0; i < this.fields.size(); ++i) {
        ChoiceField choice = (ChoiceField)this.fields.get(i);
        this.getDocument().write(PdfUtil.intToString(choice.objectNumber));
        this.getDocument().write(" 0 R ", 5);
      }

      this.getDocument().writeRaw("]", 1);
    }

    this.getDocument().write("/Flags ", 7);
    this.getDocument().writeValue(PdfUtil.intToString(flags));
    if (this.next != null) {
      this.getDocument().write("/Next ", 6);
      this.getDocument().write(PdfUtil.intToString(this.next.getObjectNumber()));
      this.getDocument().writeRaw(" 0 R", 4);
    }

    this.getDocument().endDict();
    this.getDocument().endObj();
  }

  /**
   * Throws PdfException when the bytes decode to null or empty text; otherwise the array reference
   * is kept as given.
   */
  public void setUrl(byte[] url) {
    if (OZ.isNullOrEmptyText(OZ.decode(url))) {
      throw new PdfException("SURLCannotBeEmpty");
    }

    this.urlBytes = url;
  }

  public void setSubmitMethod(int value) {
    this.submitMethod = value;
  }

  public String getTarget() {
    return this.target;
  }

  public void setTarget(String value) {
    this.target = value;
  }
}
