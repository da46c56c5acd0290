/*
 * Exports selected report pages to HWPML text files encoded as ms949. It writes either one file
 * per named page group, or a single file that can span several export calls. export() picks the
 * pages and flags where a page's export name starts a new file, then hands each page to writePage.
 * writePage renders the page with an HwpmlWriter into a shared byte buffer and, on a file's last
 * page, builds the header and tail text. finishFile writes the header, buffered body and tail to
 * the target stream, then resets the style, font, border and picture tables shared by all pages of
 * one file. In single-file mode only dispose finishes the file.
 */
package oz.export.hwpml;

import common.io.ExposedByteArrayOutputStream;
import common.io.StreamException;
import common.io.vfs.VirtualFileOutputStream;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import app.core.BooleanArray;
import app.core.BarcodeException;
import app.core.Disposable;
import app.core.FileUtil;
import app.core.IntPoint;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.client.shape.ReportPage;
import oz.export.PageSelection;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.Han97Settings;

public class HwpmlExporter implements Disposable {

  /**
   * fileName, dirPath and extension are cut from sourcePath in the constructor; dirPath keeps its
   * trailing '/' and extension its leading '.'.
   */
  private String fileName = "";
  private String dirPath = "";
  private String sourcePath = "";
  private String extension = "";
  /**
   * Set from the page's print file name with backslashes turned into '/', and placed between
   * dirPath and the file name unless the export options use the source folder.
   */
  private String relativePath = "";

  /**
   * Caller-supplied list that receives the written file paths; it is also handed to each
   * HwpmlWriter.
   */
  private ObjectList pageFiles;

  /**
   * These tables are shared by every page of one output file; finishFile clears and recreates them
   * so the next file starts empty.
   */
  private StringMap paragraphStyles;
  private StringMap charStyles;
  private ObjectList fontList;
  private IdTable paletteTable;
  private ReportController controller;

  private StringMap pictureTable;
  private ObjectList borderList;
  private StringMap tableCells;
  private ObjectList numberingList;

  private boolean isSingleFile;
  /**
   * Starts at 1 and is never reset, so in single-file mode a later export call continues the same
   * file instead of writing a new body start.
   */
  private int pageCount;
  /**
   * headBuffer receives the tail and bodyBuffer the header of the file being finished; both are
   * refilled on each file's last page.
   */
  private StringBuffer bodyBuffer = new StringBuffer();
  private StringBuffer headBuffer = new StringBuffer();
  /**
   * Collects the current file's body as ms949 bytes in byteBuffer; null means no file is open, and
   * the next write creates a fresh buffer.
   */
  private OutputStreamWriter writer;
  private ExposedByteArrayOutputStream byteBuffer;

  /**
   * First page of the current file; its layout drives the header and the filler between pages.
   */
  private ReportPage lastShape;

  public HwpmlExporter(
      Han97Settings viewer,
      PageManager document,
      String sourcePath,
      ReportController controller,
      ObjectList pageFiles) {

    this.viewer = viewer;
    this.document = document;
    this.sourcePath = sourcePath;
    this.pageFiles = pageFiles;
    this.pageCount = 1;
    this.writer = null;
    this.lastShape = null;
    
    // Example: "C:\out\report.hml" becomes "C:/out/report.hml", giving dirPath "C:/out/", then
    // fileName from index 7 for 13 - 6 - 1 = 6 characters, "report", and extension ".hml".
    String path = OZ.replaceChars(OZ.trim2(sourcePath), '\\', '/');
    dirPath = OZ.left(path, path.lastIndexOf('/') + 1);
    fileName = OZ.safeSubstring(path, dirPath.length(), path.lastIndexOf('.') - path.lastIndexOf('/') - 1);
    extension = OZ.substringFrom(path, path.lastIndexOf('.'));
    this.controller = controller;

    initTables();
    // Reads the single-file option from the current page's report, so controller must already be
    // set.
    this.isSingleFile = controller.getCurrentPage().getReport().getExportOptions().isSaveOneFile();
  }

  private void initTables() {
    paragraphStyles = new StringMap();
    charStyles = new StringMap();
    fontList = new ObjectList(CharShape.class);
    paletteTable = new IdTable();
    pictureTable = new StringMap();
    borderList = new ObjectList(CellStyle.class);
    tableCells = new StringMap();
    numberingList = new ObjectList(ParaShape.class);
  }

  public boolean export() {
    ObjectList pages = new PageSelection(viewer.getOwner().getExportOptions(), document, 2048)
        .getPages();
    // With no pages selected, the call counts as success only when both the 0x400000 and 0x2000
    // bits of the session export mode are set; otherwise an error code is reported.
    if (pages == null) {
      boolean success = (SessionState.current().exportMode & 0x402000)
          == 0x402000;
      if (success) {
        return true;
      }
      ErrorReporter.reportCode(1020040000, 1020220001);
      return false;
    }
    
    int pageTotal = pages.size();
    Counters counters = new Counters();
    
    if (writer == null) {
      byteBuffer = new ExposedByteArrayOutputStream();
      try {
        writer = new OutputStreamWriter(byteBuffer, "ms949");
      } catch (UnsupportedEncodingException e) {
        BarcodeException.printStackTrace_Debug(e);
      }
    }

    String currentBaseName = fileName;
    String previousBaseName = "";
    StringMap nameMap = new StringMap();
    StringMap uniqueNameMap = new StringMap();
    BooleanArray splitFlags = new BooleanArray();
    // One slot per page plus one, so the lookup of the following page's flag at pageIndex + 1
    // stays in range; the extra slot is forced false after the loop.
    splitFlags.setSize(pageTotal + 1);

    int i;
    // First pass: checks every page's size and marks where the export name changes, before
    // anything is written.
    for (i = 0; i < pageTotal; i++) {
      ReportPage page = document.setTransitioning(false).getCell(
          ((IntPoint) pages.get(i)).x, 
          ((IntPoint) pages.get(i)).y);
      
      if (page != null) {
        if (page.isFooterSet()) {
          page = document.getPage(
              ((IntPoint) pages.get(i)).x, 
              ((IntPoint) pages.get(i)).y, 
              false);
        }

        // Reject pages that exceed the supported paper size
        if (page.getLayout().getPositionCopy().width > 3368.0 
            || page.getLayout().getPositionCopy().height > 3368.0) {
          ErrorReporter.reportCode(1020290000, 1020110003);
          // One oversized page aborts the whole export.
          return false;
        }

        String pageBaseName = page.buildExportName(
            2048, 
            fileName, 
            previousBaseName);

        // A page is flagged when its name is non-empty and differs from fileName; the flagged name
        // is passed to the next page's buildExportName call.
        if (!OZ.isNullOrEmptyText(pageBaseName) 
            && !pageBaseName.equals(fileName)) {
          previousBaseName = pageBaseName;
          splitFlags.set(i, true);
        } else {
          splitFlags.set(i, false);
        }
      }
    }
    splitFlags.set(i, false);
    
    String lastFileName = "";
    
    for (int pageIndex = 0; pageIndex < pageTotal; pageIndex++) {
      // True only for the first page written since construction, not per call.
      boolean isFirstPage = (pageCount == 1);
      boolean isLastPage = (pageIndex == pageTotal - 1);
      
      // In single-file mode the call's last page is treated as last only when the counter is near
      // its end, so no closing markup is built while more calls are expected.
      if (isLastPage && isSingleFile && !controller.actionHandler.state.counter.isNearEnd()) {
        isLastPage = false;
      }

      ReportPage page = document.getPage(
          (IntPoint) pages.get(pageIndex), 
          false);
      
      if (page == null) {
        continue;
      }
      
      if (isFirstPage) {
        lastShape = page;
      }

      // When the next page starts a new named file, this page closes the current one and its .hml
      // path is recorded.
      if (splitFlags.get(pageIndex + 1)) {
        isLastPage = true;
        pageFiles.add(dirPath + currentBaseName + ".hml");
      }

      String fileBaseName = page.buildExportName(
          2048, 
          fileName, 
          lastFileName);
      
      try {
        // Pages without their own name, and every page after the first in single-file mode, are
        // appended to the file under currentBaseName.
        if (OZ.isNullOrEmptyText(fileBaseName) 
            || (isSingleFile && pageCount > 1)) {
          
          // An existing file of that name is deleted only when this page finishes it; a failed
          // delete clears the page list and aborts.
          if (isLastPage && FileUtil.fileExists(dirPath + currentBaseName + ".hml")) {
            if (!FileUtil.deleteFile(dirPath + currentBaseName + ".hml")) {
              ErrorReporter.reportCode(1020090000, 1020090003);
              pages.removeAll();
              return false;
            }
          }
          
          writePage(
              page, 
              dirPath, 
              currentBaseName, 
              uniqueNameMap, 
              isFirstPage, 
              isLastPage, 
              counters);
        } else {
          // Otherwise the page opens a new file whose name comes from uniqueFileName with nameMap,
          // and which becomes currentBaseName for following unnamed pages.
          relativePath = page.getPrintFileName(2048);
          if (!OZ.isNullOrEmptyText(relativePath)) {
            relativePath = OZ.replaceText(relativePath, "\\", "/");
          }
          lastFileName = fileBaseName;
          String uniqueFileName = page.uniqueFileName(
              fileBaseName, 
              nameMap, 
              dirPath, 
              2048);
          currentBaseName = uniqueFileName;
          
          if (FileUtil.fileExists(dirPath + uniqueFileName + ".hml")) {
            if (!FileUtil.deleteFile(dirPath + uniqueFileName + ".hml")) {
              ErrorReporter.reportCode(1020090000, 1020090003);
              pages.removeAll();
              return false;
            }
          }
          
          // isFirst is true so the body start is written for the new file.
          writePage(
              page, 
              dirPath, 
              uniqueFileName, 
              uniqueNameMap, 
              true, 
              isLastPage, 
              counters);
        }
      } catch (IOException e) {
        // IO failures surface as an unchecked StreamException.
        throw new StreamException(e);
      }
      
      pageCount++;
    }

    // Multi-file mode records the last file with the source extension; single-file mode records
    // sourcePath only if nothing was recorded yet.
    if (!isSingleFile) {
      pageFiles.add(dirPath + currentBaseName + extension);
    } else if (pageFiles.length() == 0) {
      pageFiles.add(sourcePath);
    }
    
    pages.removeAll();
    pages = null;
    return true;
  }

  protected boolean disposed = false;

  @Override
  protected void finalize() throws Throwable {
    // Finishes an open file if the caller never called dispose.
    dispose();
    super.finalize();
  }

  private Han97Settings viewer;
  private PageManager document;

  public void dispose() {
    if (!disposed) {
      // A still-open single-file output is written to sourcePath here, with IO errors only logged;
      // later calls do nothing.
      if (isSingleFile && writer != null) {
        try {
          finishFile(sourcePath);
        } catch (IOException e) {
          BarcodeException.printStackTrace_Debug(e);
        }
      }

      clearTables();

      disposed = true;
      bodyBuffer = null;
      borderList = null;
      pictureTable = null;
      charStyles = null;
      fontList = null;
      pageFiles = null;
      paragraphStyles = null;
      controller = null;
      paletteTable = null;
      document = null;
      viewer = null;
      lastShape = null;
      numberingList = null;
      tableCells = null;
      writer = null;
      byteBuffer = null;
      headBuffer = null;
    }
  }

  private void clearTables() {
    if (paragraphStyles != null) {
      paragraphStyles.clear();
      paragraphStyles = null;
    }
    if (charStyles != null) {
      charStyles.clear();
      charStyles = null;
    }
    if (fontList != null) {
      fontList.removeAll();
      fontList = null;
    }
    if (paletteTable != null) {
      paletteTable = null;
    }
    if (pictureTable != null) {
      pictureTable.clear();
      pictureTable = null;
    }
    if (borderList != null) {
      borderList.removeAll();
      borderList = null;
    }
    if (tableCells != null) {
      tableCells.clear();
      tableCells = null;
    }
    if (numberingList != null) {
      numberingList.removeAll();
      numberingList = null;
    }
  }

  public void setViewer(Han97Settings viewer, PageManager document) {
    // Takes effect for the next export call and the pages written after it.
    this.viewer = viewer;
    this.document = document;
  }

  private void writePage(
      ReportPage page,
      String dirPath,
      String fileName,
      StringMap nameMap,
      boolean isFirst,
      boolean isLast,
      Counters counters) throws IOException {

    // output receives the page's own markup and bodyOutput the body start of a new file.
    StringBuffer output = new StringBuffer();

    // The shared tables are passed in, so styles this page uses are added to those of the whole
    // file.
    HwpmlWriter hwpmlWriter = new HwpmlWriter(
        page, 
        output, 
        viewer, 
        pageFiles, 
        nameMap, 
        paragraphStyles, 
        charStyles, 
        paletteTable, 
        fontList, 
        counters, 
        controller, 
        pictureTable, 
        borderList, 
        tableCells, 
        numberingList, 
        isFirst);

    StringBuffer bodyOutput = new StringBuffer();

    if (isFirst) {
      hwpmlWriter.writeBodyStart(bodyOutput);
    }

    // Tail and header are built only on a file's last page, after all its pages have added to the
    // shared tables; the header uses lastShape, the file's first page.
    if (isLast) {
      headBuffer.setLength(0);
      bodyBuffer.setLength(0);
      hwpmlWriter.writeTail(headBuffer);
      hwpmlWriter.writeHeader(bodyBuffer, lastShape);
    }

    // The rendered height is kept for writeSpacing before the writer is dropped.
    double textHeight = hwpmlWriter.totalHeight;
    if (hwpmlWriter != null) {
      hwpmlWriter = null;
    }
    
    // writer is null here when finishFile closed it for a previous file.
    if (writer == null) {
      byteBuffer = new ExposedByteArrayOutputStream();
      try {
        writer = new OutputStreamWriter(byteBuffer, "ms949");
      } catch (UnsupportedEncodingException e) {
        BarcodeException.printStackTrace_Debug(e);
      }
    }
    
    if (isFirst) {
      String headBody = bodyOutput.toString();
      writer.write(headBody);
    }
    
    String pageBody = output.toString();
    writer.write(pageBody);
    
    if (isLast) {
      // Multi-file mode writes the file now; in single-file mode only filler is added unless the
      // counter is near its end, and dispose writes the file.
      if (!isSingleFile) {
        String path = "";
        if (viewer.getOwner().getExportOptions().useSourceFolder()) {
          path = dirPath + fileName + extension;
        } else {
          path = dirPath + relativePath + fileName + extension;
        }
        finishFile(path);
      } else if (!controller.actionHandler.state.counter.isNearEnd()) {
        writeSpacing(writer, textHeight);
      }
    } else {
      // Pages that do not end a file get filler so the next page's content starts after it.
      writeSpacing(writer, textHeight);
    }
  }

  // Fills the rest of the page with empty paragraphs before the next page starts
  private void writeSpacing(OutputStreamWriter writer, double textHeight) throws IOException {
    // Uses the layout of the file's first page, not the page just written.
    ReportPage page = lastShape;
    int spacing;
    if (viewer.isFillPage()) {
      // Example: usable height 1000 and textHeight 400 give 600 * 18.75 * 4 * 1.33396 / 1619 ≈
      // 37.08, rounded to 37 empty paragraphs; a negative result writes none.
      spacing = (int) OZ.roundToLong(
          ((page.getLayout().getPositionCopy().height - page.getLayout().getMargins().top - page.getLayout().getMargins().bottom) 
              - textHeight) * 18.75 * 4.0 * 1.33396 / 1619.0);
      
      // Paper type 6 in portrait gets one extra paragraph.
      if (page.getLayout().getPaperType() == 6 && !page.getLayout().isLandscape()) {
        spacing++;
      }
    } else {
      // Without fill-page the full usable height is used regardless of text, truncated rather than
      // rounded.
      spacing = (int) ((page.getLayout().getPositionCopy().height 
          - page.getLayout().getMargins().top 
          - page.getLayout().getMargins().bottom) * 18.75 * 4.0 * 1.33396 / 1619.0);
    }
    
    // Closes the open paragraph, adds the empty ones, then opens a new paragraph for the next
    // page's text.
    String content = "</P>\n";
    for (int i = 0; i < spacing; i++) {
      content += "<P></P>\n";
    }
    content += "<P><TEXT></TEXT>\n";
    
    writer.write(content);
  }

  private void finishFile(String filePath) throws IOException {
    VirtualFileOutputStream outputStream = null;
    OutputStreamWriter streamWriter = null;
    
    try {
      outputStream = new VirtualFileOutputStream(
          filePath, 
          controller.getExportStreams());
      
      // The body is closed and the tail appended to the buffered bytes before they are copied out.
      writer.write("</P>\n</BODY>\n");
      String headBody = headBuffer.toString();
      writer.write(headBody);
      
      // The header goes through its own writer and is flushed before the raw write, which keeps it
      // ahead of the body in the file.
      streamWriter = new OutputStreamWriter(outputStream, "ms949");
      streamWriter.write(bodyBuffer.toString());
      
      writer.flush();

      // The exposed buffer can be longer than its data, so only size() bytes are written.
      byte[] bytes = byteBuffer.getBuffer();
      int length = byteBuffer.size();
      streamWriter.flush();
      
      outputStream.write(bytes, 0, length);
      outputStream.flush();
      
      bytes = null;
      
      // Nulling writer makes the next page start a new byte buffer.
      writer.close();
      writer = null;
      
      // The closing tag follows the body through the header writer.
      streamWriter.write("</HWPML>");
      streamWriter.flush();

    } finally {
      if (outputStream != null) {
        outputStream.close();
      }
      if (streamWriter != null) {
        streamWriter.close();
      }
      
      // Runs even on failure, so the next file starts with empty tables.
      clearTables();
      initTables();
    }
  }
}
