/*
 * Writes the workbook's shared string table. writeStrings is the entry point: it loads the string
 * map and the workbook's formats, then emits the header and the <sst> element. Each map entry
 * becomes one <si>, written either as formatted runs or as a single plain <t>. Its index is then
 * overwritten with its zero-based position in the table. currentFormat is state shared between
 * methods: writeRichItem sets it before each writeRun, and writeRunFormat reads it.
 */
package oz.export.xlsx;

import java.util.Iterator;
import java.util.Map;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.export.ExportUtil;
import app.export.excel.model.DataSeries;
import app.export.excel.model.FontFormat;
import app.export.excel.model.Workbook;
import oz.export.stream.BaseStream;
import oz.util.TextBuffer;

public class SharedStringsWriter extends XlsxPart
{
  private StringMap strings;
  private ObjectList runFormats = new ObjectList(FontFormat.class);
  private FontFormat currentFormat = new FontFormat();

  public SharedStringsWriter(BaseStream stream) {
    super(stream);
  }

  /**
   * strings and runFormats must be filled before any XML is written. runFormats keeps the
   * workbook's format order, so a format index stored in a rich string selects the matching
   * FontFormat.
   */
  public void writeStrings(Workbook workbook) {
    strings = workbook.getDefaultSheetCount();
    for (int i = 0; i < workbook.getFormatCount(); i++) {
      runFormats.append(workbook.getFormat(i));
    }
    writeHeader();
    writeSharedStringTable();
  }

  private void writeSharedStringTable() {
    TextBuffer buf = new TextBuffer();
    int totalCount = 0;
    int uniqueIndex = 0;

    Iterator iterator = strings.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      DataSeries item = (DataSeries)entry.getValue();
      // Before the second pass overwrites it, each entry's index holds its use count, so this sum
      // becomes the count attribute; e.g. two strings used 3 and 2 times give count="5"
      // uniqueCount="2".
      totalCount += item.getIndex();
    }
    
    buf.append("<sst xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" count=\"");
    buf.appendInt(totalCount);
    buf.append("\" uniqueCount=\"");
    buf.appendInt(strings.size());
    buf.append("\">");
    write(buf.toString());

    String before = "<si>";
    String after = "</si>";

    iterator = strings.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      DataSeries item = (DataSeries)entry.getValue();
      // Indices are reassigned from 0 in iteration order, replacing the use counts summed in the
      // first pass, which is why that pass has to come first.
      item.setIndex(uniqueIndex++);
      write(before);
      // isReady selects the run-by-run rich form; otherwise the whole text is written as one plain
      // <t>.
      if (item.isReady())
        writeRichItem(item);
      else
        writePlainItem(item);
      write(after);
    }

    write("</sst>");
  }

  /**
   * Splits the text at the offsets from getValues and pairs segment i-1 with the format
   * getCategories()[i-1]; the text after the last offset uses the last format. Example: text
   * "abcdef", offsets {0,3}, count 2: the loop writes "abc" with format index [0], then the tail
   * writes "def" with format index [1].
   */
  private void writeRichItem(DataSeries item) {
    String text = item.getText();
    String run = "";
    ExportUtil.escapeXml(text);
    int start = 0;
    int[] offsets = item.getValues();
    int[] formatIndexes = item.getCategories();
    int end = 0;
    for (int i = 1; i < item.getCount(); i++) {
      end = offsets[i];
      String segment = "";
      segment = OZ.safeSubstring(text, start, end - start);
      segment = ExportUtil.escapeXml(segment);
      // An empty segment produces no run and leaves start unchanged.
      if (!segment.equals("")) {
        currentFormat = ((FontFormat)runFormats.get(formatIndexes[(i - 1)]));
        writeRun(segment);
        start = end;
      }
    }

    end = offsets[(item.getCount() - 1)];
    String lastSegment = "";
    lastSegment = OZ.safeSubstring(text, start, text.length() - start);
    lastSegment = ExportUtil.escapeXml(lastSegment);
    // When nothing follows the last offset, the method returns here, before the final run and
    // before item.release().
    if (lastSegment.equals("")) {
      return;
    }
    currentFormat = ((FontFormat)runFormats.get(formatIndexes[(item.getCount() - 1)]));
    writeRun(lastSegment);
    item.release();
  }

  private void writeRun(String text) {
    write("<r>");
    writeRunFormat();
    write("<t xml:space=\"preserve\">");
    write(text);
    write("</t>");
    write("</r>");
  }

  private void writePlainItem(DataSeries item) {
    String text = item.getText();
    String run = "";
    text = ExportUtil.escapeXml(text);
    write("<t xml:space=\"preserve\">");
    write(text);
    write("</t>");
  }

  /**
   * Builds one <rPr> from currentFormat. Bold, italic, strike and underline appear only when set;
   * size, charset, color and font name are always written.
   */
  private void writeRunFormat() {
    TextBuffer buf = new TextBuffer();
    buf.append("<rPr>");
    if (currentFormat.isBold()) {
      buf.append("<b/>");
    }
    if (currentFormat.isItalic()) {
      buf.append("<i/>");
    }
    if (currentFormat.isStrike()) {
      buf.append("<strike/>");
    }
    if (currentFormat.getUnderline() != 0) {
      buf.append("<u val=\"");
      buf.append(currentFormat.getUnderlineValue());
      buf.append("\"/>");
    }
    buf.append("<sz val=\"");
    buf.appendInt(currentFormat.getFontSize());
    buf.append("\"/>");
    buf.append("<charset val=\"");
    buf.appendInt(currentFormat.getCharset());
    buf.append("\"/>");
    int color = currentFormat.getColor();
    buf.append("<color rgb=\"");
    // Alpha is fixed at FF, followed by the red, green and blue bytes of the format's color,
    // forming the ARGB value that rgb takes.
    buf.append(hexByte(255));
    buf.append(hexByte(OZ.red(color)));
    buf.append(hexByte(OZ.green(color)));
    buf.append(hexByte(OZ.blue(color)));
    buf.append("\"/>");
    buf.append("<rFont val=\"");
    buf.append(currentFormat.getFontName());
    buf.append("\"/>");
    buf.append("</rPr>");
    write(buf.toString());
  }
}
