/*
 * Builds the document's interactive form and writes it as PDF objects. Fields are registered by
 * dotted names: a name with no dot becomes a direct annotation of the form, and any other name is
 * hung under a tree of FieldTreeNode objects keyed by its first segment. At output, writeFields
 * first writes a font resource object and then every top-level field tree. It then writes the form
 * dictionary under the object number reserved in the constructor, and that dictionary refers to
 * all of them.
 */
package oz.export.pdf;

import java.util.Collection;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;

public class AcroForm extends FormField {
  public AcroForm(PdfObjectWriter document) {
    super(document);
    annots = new AnnotationList();
    this.document = document;
    // The number is reserved now, because top-level fields name the form as their /Parent.
    objectNumber = document.nextObjectNumber();
  }

  private PdfObjectWriter document;
  private AnnotationList annots;
  /**
   * Fonts whose resource names and object numbers are written into the form's /Font resource
   * dictionary.
   */
  private ObjectList fonts = new ObjectList(PdfFont.class);;
  /**
   * Top-level field trees, keyed by the part of a name before its first dot.
   */
  private StringMap fieldMap = new StringMap();

  @Override
  public void write() {
    // Plain output has no signature reference and no document lock, so /SigFlags depends only on
    // layout entries.
    writeFields(0, false);
  }

  public void writeFields(int signatureRef, boolean lockDocument) {
    // font dict
    int resources = document.beginObject(0);
    document.writeText("/Font <<", 8);
    for (int i = 0; i < fonts.size(); i++) {
      PdfFont entry = (PdfFont) fonts.get(i);
      document.writeText("/", 1);
      document.writeValue(entry.resourceName);
      document.writeText(" ", 1);
      document.writeValue(String.valueOf(entry.objectNumber));
      document.writeText(" 0 R ", 5);
    }
    document.writeLine(">>", 2);
    document.endDict();
    document.endObj();

    // Field trees are written before the form dictionary, and they can already name it as /Parent
    // because its number was reserved in the constructor.
    for (FieldTreeNode field : (Collection<FieldTreeNode>) fieldMap.values())
      field.write();

    // Reuses the reserved number, so the form object matches the references that were already
    // written.
    objectNumber = document.beginObject(objectNumber);

    // A signature sets SigFlags 1, or 3 when the document is locked. Without a signature, SigFlags
    // 3 is written only when layout entries exist.
    if (signatureRef > 0) {
      if (lockDocument) {
        document.writeText("/SigFlags 3", 11);
      }
      else
        document.writeText("/SigFlags 1", 11);
    }
    else {
      if (document.layout != null && document.layout.entries.size() > 0) {
        document.writeText("/SigFlags 3", 11);
      }
    }
    // The /Fields array holds the top-level trees, then the direct annotations, then the layout
    // entries, then the signature field.
    document.writeText("/Fields [", 9);
    for (FieldTreeNode field : (Collection<FieldTreeNode>) fieldMap.values()) {
      document.writeValue(String.valueOf(field.objectNumber));
      document.writeText(" 0 R ", 5);
    }

    for (int i = 0; i < annots.size(); i++) {
      document.writeValue(String.valueOf(annots.get(i).objectNumber));
      document.writeText(" 0 R ", 5);
    }

    if (document.layout != null) {
      for (int i = 0; i < document.layout.entries.size(); i++) {
        document.writeValue(String.valueOf(document.layout.entries.get(i)));
        document.writeText(" 0 R ", 5);
      }
    }

    if (signatureRef > 0) {
      document.writeValue(String.valueOf(signatureRef));
      document.writeText(" 0 R ", 5);
    }

    document.writeText("]", 1);
    document.writeText("/DR ", 4);
    document.writeValue(String.valueOf(resources));
    document.writeLine(" 0 R", 4);

    // /CO lists only the FormField2 annotations that have a font descriptor.
    document.writeText("/CO [", 5);
    for (int i = 0; i < annots.size(); i++) {
      FormField annot = annots.get(i);
      if (annot instanceof FormField2) {
        if (((FormField2) annot).getFontDescriptor() != null) {
          document.writeValue(String.valueOf(annot.objectNumber));
          document.writeText(" 0 R ", 5);
        }
      }
    }
    document.writeText("]", 1);
    document.endDict();
    document.endObj();
  }

  public void clear() {
    annots.clear();
    fonts.clear();
    children.clear();
    // The object number reserved in the constructor is kept, so a cleared form still writes under
    // it.
    fieldMap = new StringMap();
  }

  public ObjectList children = new ObjectList(ChoiceField.class);

  public boolean isEmpty() {
    // True only when there are no field trees, no direct annotations and no layout entries.
    return (fieldMap.size() == 0 && annots.size() == 0 &&
      (document.layout == null || document.layout.entries.size() == 0));
  }

  public AnnotationList getAnnotations() {
    return annots;
  }

  public ObjectList getFonts() {
    return fonts;
  }

  public FieldTreeNode findField(String fication) {
    String shortName = fication;
    String shortIdSeq = "";
    // Splits at the first dot, so "a.b.c" looks up tree "a" and asks it for "b.c". An unknown
    // first segment returns null.
    int id = fication.indexOf('.');
    if (id >= 0) {
      shortName = OZ.left(fication, id);
      shortIdSeq = fication.substring(id + 1);
    }
    FieldTreeNode field = (FieldTreeNode) fieldMap.get(shortName);
    if (field == null)
      return null;
    if (OZ.isNullOrEmptyText(shortIdSeq))
      return field;
    return field.find(shortIdSeq);
  }

  public FieldTreeNode getOrCreateField(String fication) {
    String shortName = fication;
    String shortIdSeq = "";
    int id = fication.indexOf('.');
    if (id >= 0) {
      shortName = OZ.left(fication, id);
      shortIdSeq = fication.substring(id + 1);
    }
    FieldTreeNode field = (FieldTreeNode) fieldMap.get(shortName);
    if (field != null) {
      if (OZ.isNullOrEmptyText(shortIdSeq))
        return field;
      return field.getOrCreate(shortIdSeq);
    }
    else {
      // A missing top-level tree is created and registered first, and only then is the rest of the
      // name looked up inside it.
      field = new FieldTreeNode(document.newRef(0), shortName);
      field.setWriter(document);
      fieldMap.put(shortName, field);
      if (OZ.isNullOrEmptyText(shortIdSeq))
        return field;
      else
        return field.getOrCreate(shortIdSeq);
    }
  }

  public void addAnnotation(String fication, FormField annot) {
    String parentId = "";
    String shortId = fication;
    // Splits at the last dot, so "a.b.c" attaches the annotation under node "a.b" and creates that
    // node if it is absent. A name like "c" goes straight to the form, with the form as its
    // parent.
    int id = fication.lastIndexOf('.');
    if (id >= 0) {
      parentId = OZ.left(fication, id);
      shortId = fication.substring(id + 1);
    }

    if (OZ.isNullOrEmptyText(parentId)) {
      // goes directly under the acroform
      this.getAnnotations().add(annot);
      annot.setParent(this);
    }
    else {
      FieldTreeNode field = this.findField(parentId);
      if (field == null)
        field = this.getOrCreateField(parentId);
      field.add(annot);
    }
  }

  public void collectFields(String shortName, AnnotationList set, boolean flattenAnnot) {
    // An empty name collects every direct annotation plus each tree. A tree is passed through
    // collect when flattenAnnot is set, and is otherwise added as one node. A named tree that is
    // not found adds nothing.
    if (OZ.isNullOrEmptyText(shortName)) {
      for (int i = 0; i < annots.size(); i++)
        set.add(annots.get(i));
      for (FieldTreeNode field : (Collection<FieldTreeNode>) fieldMap.values()) {
        if (flattenAnnot)
          field.collect("", set, flattenAnnot);
        else
          set.add(field);
      }
    }
    else {
      FieldTreeNode field = findField(shortName);
      if (field != null)
        field.collect("", set, flattenAnnot);
    }
  }
}
