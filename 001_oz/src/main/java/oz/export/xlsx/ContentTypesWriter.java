package oz.export.xlsx;

import app.export.excel.model.Workbook;
import oz.export.stream.BaseStream;
import oz.util.TextBuffer;

/**
 * Writes [Content_Types].xml: defaults for the relationship, XML and media extensions and one
 * override per workbook part, sheet part and drawing part.
 */
public class ContentTypesWriter extends XlsxPart
{
  public ContentTypesWriter(BaseStream stream)
  {
    super(stream);
  }

  /** Drawing parts are listed for the sheets that get one (pictures or shapes). */
  public void write(Workbook book)
  {
    writeHeader();
    write("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
    write("<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>");
    write("<Default Extension=\"xml\" ContentType=\"application/xml\"/>");
    write("<Default Extension=\"jpeg\" ContentType=\"image/jpeg\"/>");
    write("<Default Extension=\"jpg\" ContentType=\"image/jpeg\"/>");
    write("<Default Extension=\"png\" ContentType=\"image/png\"/>");
    write("<Default Extension=\"gif\" ContentType=\"image/gif\"/>");
    write("<Default Extension=\"bmp\" ContentType=\"image/bmp\"/>");
    write("<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>");
    TextBuffer buf = new TextBuffer();
    for (int i = 0; i < book.getSheetCount(); i++) {
      buf.reset();
      buf.append("<Override PartName=\"/xl/worksheets/sheet");
      buf.appendInt(i + 1);
      buf.append(".xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>");
      if (book.getSheet(i).getPictureCount() != 0 || book.getSheet(i).getShapeCount() != 0) {
        buf.append("<Override PartName=\"/xl/drawings/drawing");
        buf.appendInt(i + 1);
        buf.append(".xml\" ContentType=\"application/vnd.openxmlformats-officedocument.drawing+xml\"/>");
      }
      write(buf.toString());
    }
    write("<Override PartName=\"/xl/sharedStrings.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml\"/>");
    write("<Override PartName=\"/xl/styles.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml\"/>");
    write("</Types>");
  }
}
