/*
 * Writes a file attachment annotation for a page, either reusing a matching annotation already in
 * the source document or emitting new PDF objects. refresh first calls findExistingAnnot. On a
 * miss it writes the embedded file stream and file specification through writeEmbeddedFile, then
 * an empty form XObject used as the appearance, then the annotation dictionary that refers to
 * both. Each object is closed with endObj before the next startObject. The annotation's object
 * number ends up in pageNumber, which is inherited from CustomAnnotation.
 */
package oz.export.pdf;

import java.util.Calendar;

import app.core.OZ;
import app.core.ObjectList;
import oz.export.stream.CachedMemoryStream;
import oz.export.pdf.cos.CosArray;
import oz.export.pdf.cos.CosDict;
import oz.export.pdf.cos.CosName;
import oz.export.pdf.cos.CosNumber;
import oz.export.pdf.cos.CosObject;
import oz.export.pdf.cos.CosRef;
import oz.export.pdf.cos.CosStream;

public class FileAttachmentAnnot extends CustomAnnotation {
  /**
   * Raw bytes of the attached file: compared against streams in the source document, and copied
   * into a new embedded file stream when no match is found.
   */
  private byte[] fileData;
  private String subject;
  private String fileName;
  private String subtype;
  private String title;
  /**
   * Milliseconds passed to Calendar.setTimeInMillis; zero means no date entries are written.
   */
  private long modifiedTime;

  public FileAttachmentAnnot(AnnotSink sink, byte[] fileData, String subject, String fileName, String subtype, long modifiedTime, String title) {
    super(sink);
    this.fileData = fileData;
    this.subject = subject;
    this.fileName = fileName;
    this.subtype = subtype;
    this.title = title;
    this.modifiedTime = modifiedTime;
  }

  /**
   * Returns the object number of a new file specification that points at an embedded file stream.
   * When the writer is active, a stream from its object table is reused if its data matches, its
   * Type is EmbeddedFile and its Subtype fits the requested subtype; otherwise a new stream object
   * is written. A new file specification is written on every call, even when the stream is reused.
   */
  public static int writeEmbeddedFile(PdfObjectWriter doc, byte[] data, long modified, String name, String subtype) {
    int objectNumber = -1;
    // Reuse an embedded file stream already present in the source document
    if (doc.active) {
      ObjectList entries = doc.objectTable.entries;
      int count = entries.size();
      for (int index = 0; index < count; ++index) {
        CosRef ref = (CosRef)entries.get(index);
        CosObject object = ref.getObject();
        if (!(object instanceof CosStream)) {
          continue;
        }
        CosStream cosStream = (CosStream)object;
        if (cosStream.matchesData(data, data.length)) {
          CosName type = cosStream.getEntry(CosName.TYPE);
          if (type != null && type.equals(CosName.EMBEDDED_FILE)) {
            CosName subtypeName = cosStream.getEntry(CosName.SUBTYPE);
            // An empty subtype accepts any stored Subtype name, but the stream must still carry
            // one.
            if (subtypeName != null && (OZ.isNullOrEmptyText(subtype) || subtypeName.getValue().equals(subtype))) {
              objectNumber = ref.getObjectNumber();
              break;
            }
          }
        }
      }
    }

    if (objectNumber < 0) {
      // The number returned here is the one the dates are encrypted with and the one the file
      // specification refers to.
      objectNumber = doc.startObject(objectNumber);
      doc.writeRaw("/Type /EmbeddedFile", 19);
      if (!OZ.isNullOrEmptyText(subtype)) {
        doc.write("/Subtype /", 10);
        doc.writeName(subtype);
        doc.newLine();
      }

      doc.writeRaw("/Params <<", 10);
      doc.write("/Size ", 6);
      doc.writeValue(PdfUtil.intToString(data.length));
      // Both dates come from the same timestamp, so CreationDate and ModDate are always equal;
      // each is encrypted with this object's number before escaping.
      if (modified != 0L) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(modified);
        String dateString = doc.formatDate(calendar);
        doc.write("/CreationDate (", 15);
        doc.write(PdfUtil.escapeString(doc.encrypt(objectNumber, dateString)));
        doc.writeRaw(")", 1);
        doc.write("/ModDate (", 10);
        doc.write(PdfUtil.escapeString(doc.encrypt(objectNumber, dateString)));
        doc.writeRaw(")", 1);
      }

      doc.writeRaw(">>", 2);
      // The data is copied into a memory stream, rewound, and passed to writeStreamObject before
      // Length is written from the stream's size, so Length reflects the size after that call.
      CachedMemoryStream stream = new CachedMemoryStream();
      stream.write(data, 0, data.length);
      stream.setPosition(0);
      doc.writeStreamObject(objectNumber, stream);
      doc.write("/Length ", 8);
      doc.writeValue(PdfUtil.intToString(stream.getSize()));
      doc.endDict();
      doc.beginStream();
      doc.output.copyFrom(stream, 0, stream.getSize());
      stream.reset();
      doc.endStream();
      doc.endObj();
    }

    int specNumber = doc.startObject(0);
    doc.writeRaw("/Type /Filespec", 15);
    // A null or empty name falls back to a fixed file name.
    if (OZ.isNullOrEmptyText(name)) {
      name = "Attachment.file";
    }

    doc.write("/F (", 4);
    doc.write(PdfUtil.escapeString(doc.encrypt(specNumber, name)));
    doc.writeRaw(")", 1);
    doc.write("/UF <", 5);
    // UF carries the same name as F, but as a hex string built with the specification's object
    // number.
    doc.write(doc.encodeHexString(specNumber, name));
    doc.writeRaw(">", 1);
    doc.write("/EF <</F ", 9);
    doc.write(PdfUtil.intToString(objectNumber));
    doc.writeRaw(" 0 R>>", 6);
    doc.endDict();
    doc.endObj();
    return specNumber;
  }

  // Looks for an annotation on this page with the same rectangle and the same attached data
  private int findExistingAnnot() {
    // Returns the matching annotation's object number, or -1 when the writer is inactive, the page
    // has no listed annotations or none matches. A match needs a Rect of at least four numbers
    // equal to left, top, right and bottom in that order. Its AP normal appearance must be, or
    // hold under STATE, a stream whose data equals fileData and whose Type is EmbeddedFile.
    PdfObjectWriter doc = this.getPage().getDocument();
    if (doc.active) {
      ObjectList annots = (ObjectList)doc.objectTable.annotsByPage.lookup(this.getPage().pageObjectNumber);
      if (annots != null) {
        for (int i = 0; i < annots.size(); ++i) {
          CosRef ref = (CosRef)annots.get(i);
          CosObject object = ref.getObject();
          if (object instanceof CosDict) {
            CosDict dict = (CosDict)object;
            CosObject rectValue = dict.get(CosName.RECT);
            if (rectValue != null) {
              CosArray array = (CosArray)rectValue;
              // Coordinates use exact equality, so a rectangle that differs only by rounding does
              // not match.
              if (rectValue instanceof CosArray && ((CosArray)rectValue).size() >= 4 && array.get(0) instanceof CosNumber && array.get(1) instanceof CosNumber && array.get(2) instanceof CosNumber && array.get(3) instanceof CosNumber && this.left == ((CosNumber)array.get(0)).getValue() && this.top == ((CosNumber)array.get(1)).getValue() && this.right == ((CosNumber)array.get(2)).getValue() && this.bottom == ((CosNumber)array.get(3)).getValue()) {
                CosObject appearance = dict.get(CosName.AP);
                if (appearance != null && appearance instanceof CosDict) {
                  CosObject normal = ((CosDict)appearance).get(CosName.N);
                  if (normal != null) {
                    // When N is a dictionary of states, only its STATE entry is examined.
                    if (normal instanceof CosDict) {
                      normal = ((CosDict)normal).get(CosName.STATE);
                    }

                    if (normal instanceof CosStream) {
                      CosStream stream = (CosStream)normal;
                      if (stream.matchesData(this.fileData, this.fileData.length)) {
                        CosName type = stream.getEntry(CosName.TYPE);
                        if (type != null && type.equals(CosName.EMBEDDED_FILE)) {
                          return ref.getObjectNumber();
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    return -1;
  }

  @Override
  public void refresh() {
    int existing = this.findExistingAnnot();
    // A positive number reuses the matched annotation and writes nothing new; -1 from the search
    // falls through to writing every object.
    if (existing > 0) {
      this.pageNumber = existing;
    } else {
      PdfObjectWriter doc = this.getPage().getDocument();
      int fileSpec = writeEmbeddedFile(doc, this.fileData, this.modifiedTime, this.fileName, this.subtype);
      // The appearance is a form XObject with an empty content stream, sized by absolute width and
      // height: left 10, right 60, top 100 and bottom 80 give BBox [0 0 50 20].
      int appearanceNumber = doc.startObject(0);
      doc.writeRaw("/Type /XObject", 14);
      doc.writeRaw("/Subtype /Form", 14);
      doc.write("/BBox [0 0 ", 11);
      doc.write(String.valueOf(Math.abs(this.right - this.left)));
      doc.write(" ", 1);
      doc.write(String.valueOf(Math.abs(this.top - this.bottom)));
      doc.writeRaw("]", 1);
      doc.write("/Length 0", 9);
      doc.endDict();
      doc.beginStream();
      doc.newLine();
      doc.endStream();
      doc.endObj();
      // pageNumber is passed in and replaced by the number startObject returns; that number
      // encrypts the date and text strings below.
      this.pageNumber = doc.startObject(this.pageNumber);
      doc.writeRaw("/Type /Annot", 12);
      doc.writeRaw("/Subtype /FileAttachment", 24);
      if (this.modifiedTime != 0L) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.modifiedTime);
        String dateString = doc.formatDate(calendar);
        doc.write("/M (", 4);
        doc.write(PdfUtil.escapeString(doc.encrypt(this.pageNumber, dateString)));
        doc.writeRaw(")", 1);
      }

      // Subject and title go through toUnicodeBytes before encryption, while the date is encrypted
      // as a plain string.
      if (!OZ.isNullOrEmptyText(this.subject)) {
        doc.write("/Subj (", 7);
        doc.write(PdfUtil.escapeString(doc.encrypt(this.pageNumber, PdfUtil.toUnicodeBytes(this.subject))));
        doc.writeRaw(")", 1);
      }

      if (!OZ.isNullOrEmptyText(this.title)) {
        doc.write("/T (", 4);
        doc.write(PdfUtil.escapeString(doc.encrypt(this.pageNumber, PdfUtil.toUnicodeBytes(this.title))));
        doc.writeRaw(")", 1);
      }

      // One appearance object serves as the normal, rollover and down appearance.
      doc.write("/AP <</N ", 9);
      doc.write(PdfUtil.intToString(appearanceNumber));
      doc.write(" 0 R /R ", 8);
      doc.write(PdfUtil.intToString(appearanceNumber));
      doc.write(" 0 R /D ", 8);
      doc.write(PdfUtil.intToString(appearanceNumber));
      doc.writeRaw(" 0 R >> ", 8);
      // Rect is written as left, top, right, bottom, the same order findExistingAnnot compares.
      doc.write("/Rect [", 7);
      doc.write(String.valueOf(this.left));
      doc.write(" ", 1);
      doc.write(String.valueOf(this.top));
      doc.write(" ", 1);
      doc.write(String.valueOf(this.right));
      doc.write(" ", 1);
      doc.write(String.valueOf(this.bottom));
      doc.writeRaw("]", 1);
      // P ties the annotation to its page, and FS points to the file specification returned by
      // writeEmbeddedFile.
      doc.write("/P ", 3);
      doc.write(PdfUtil.intToString(this.getPage().pageObjectNumber));
      doc.writeRaw(" 0 R", 4);
      doc.write("/FS ", 4);
      doc.write(PdfUtil.intToString(fileSpec));
      doc.writeRaw(" 0 R", 4);
      doc.endDict();
      doc.endObj();
    }
  }
}
