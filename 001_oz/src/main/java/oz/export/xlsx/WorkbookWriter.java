/*
 * Writes the workbook part in schema order. It starts with the optional fileSharing, workbookPr
 * and workbookProtection elements, then fixed window settings. Next come one <sheet> per model
 * sheet and one <definedName> per defined name, and finally an optional calcPr. Each sheet's id
 * and relationship id are both its position plus one. The workbook's relationship part must
 * therefore give sheet i the id rId(i+1).
 */
package oz.export.xlsx;

import app.core.ShortArray;
import oz.export.ExportUtil;
import app.export.excel.model.PrintTitlesName;
import app.export.excel.model.Workbook;
import oz.export.stream.BaseStream;
import oz.util.TextBuffer;

public class WorkbookWriter extends XlsxPart
{
  public WorkbookWriter(BaseStream stream)
  {
    super(stream);
  }

  // 16-bit hash of the reservation password, written as four hex digits
  private String hashPassword(String password) {
    // The length is placed first, then the characters are processed from last to first. Each step
    // rotates the 15-bit hash left by one, carrying bit 14 into bit 0, and XORs in the next value.
    // The final result is XORed with a fixed constant.
    short length = (short)password.length();
    ShortArray chars = new ShortArray();
    chars.append(length);
    for (int i = 0; i < length; i++) {
      chars.append((short)password.charAt(i));
    }

    int hash = 0;
    int highBit = 0;
    for (int index = chars.length() - 1; index >= 0; index--) {
      short value = chars.getValue(index);
      if ((hash & 0x4000) == 0) {
        highBit = 0;
      }
      else {
        highBit = 1;
      }hash = (hash << 1 & 0x7FFF | highBit) ^ value;
    }
    hash ^= 52811;

    String hexDigits = "0123456789ABCDEF";

    String result = "";
    // Four hex digits, most significant first; e.g. a hash of 0x1A2B yields "1A2B".
    result = result + hexDigits.charAt(hash >>> 8 >>> 4 & 0xF);
    result = result + hexDigits.charAt(hash >>> 8 & 0xF);
    result = result + hexDigits.charAt((hash & 0xFF) >>> 4);
    result = result + hexDigits.charAt(hash & 0xFF & 0xF);
    return result;
  }

  public void writeWorkbook(Workbook workbook)
  {
    writeHeader();
    write("<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");
    // fileSharing is written only for a non-empty password. The user name is escaped for XML.
    if (workbook.getApplication().length() != 0) {
      write("<fileSharing userName=\"");
      // The quote replacement keeps the name from closing the attribute value early.
      write(ExportUtil.escapeXml(workbook.getCompany()).replace("\"", "&quot;"));
      write("\" reservationPassword=\"");
      write(hashPassword(workbook.getApplication()));
      write("\"/>");
    }
    // Each boolean workbook flag adds its element only when it is true.
    if (workbook.isGridlinesPrinted()) {
      write("<workbookPr backupFile=\"1\"/>");
    }
    if (workbook.isRightToLeft()) {
      write("<workbookProtection lockStructure=\"1\"/>");
    }
    
    // Window position and size are constants, not values taken from the model.
    write("<bookViews><workbookView xWindow=\"0\" yWindow=\"0\" windowWidth=\"20000\" windowHeight=\"12000\"/></bookViews>");
    write("<sheets>");
    
    // sheetId and the relationship id are both i + 1, so the first sheet gets rId1.
    for (int i = 0; i < workbook.getSheetCount(); i++) {
      SheetEntry sheetEntry = new SheetEntry();
      sheetEntry.name = workbook.getSheetName(i);
      sheetEntry.sheetId = (i + 1);
      writeSheetElement(sheetEntry);
    }

    write("</sheets>");
    write("<definedNames>");
    for (int i = 0; i < workbook.getDefinedNameCount(); i++) {
      PrintTitlesName namedRange = workbook.getDefinedName(i);
      DefinedName definedName = new DefinedName();
      definedName.name = namedRange.getName();
      definedName.sheetIndex = namedRange.getIndex();
      // localSheetId comes from the name's getIndex, and the reference text from buildReference.
      definedName.reference = namedRange.buildReference();
      writeDefinedName(definedName);
    }
    write("</definedNames>");

    if (workbook.isVisible()) {
      write("<calcPr refMode=\"R1C1\"/>");
    }
    write("</workbook>");
  }

  private void writeSheetElement(SheetEntry sheetEntry) {
    TextBuffer buf = new TextBuffer();
    buf.append("<sheet name=\"");
    String sheetName = sheetEntry.name;
    // Sheet names are XML-escaped and have their quotes replaced, because they sit inside a quoted
    // attribute.
    sheetName = ExportUtil.escapeXml(sheetName);

    sheetName = sheetName.replace("\"", "&quot;");
    buf.append(sheetName);
    buf.append("\" sheetId=\"");
    buf.appendInt(sheetEntry.sheetId);
    buf.append("\" r:id=\"rId");
    buf.appendInt(sheetEntry.sheetId);
    buf.append("\"/>");
    write(buf.toString());
  }

  /**
   * Scopes the name to one sheet through localSheetId; the reference becomes the element's text.
   */
  private void writeDefinedName(DefinedName definedName) {
    TextBuffer buf = new TextBuffer();
    buf.append("<definedName name=\"");
    buf.append(definedName.name);
    buf.append("\" localSheetId=\"");
    buf.appendInt(definedName.sheetIndex);
    buf.append("\">");
    buf.append(definedName.reference);
    buf.append("</definedName>");
    write(buf.toString());
  }
}
