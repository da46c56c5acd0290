/*
 * Writes the pages a report viewer has laid out into one or more word-processing documents through
 * a DocumentExporter, one page at a time. exportDocument takes the selected pages and first marks
 * each page whose export name starts a new output file. A second pass opens a writer per output
 * file, sets its page size and margins, and hands each page to renderPage. renderPage builds a
 * DocxPageExporter around the shared writer, style maps and counters. In multi-page mode the
 * writer, page counter and previous layout carry over between calls, so later batches continue the
 * same document until a call's last page is flagged as the end. release drops the shared
 * collections and is also reached from finalize.
 */
package oz.export.document;

import app.core.BooleanArray;
import app.core.IntPoint;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.api.OZReportAPI;
import app.client.shape.ReportPage;
import oz.export.PageSelection;
import oz.export.hwpml.CellStyle;
import oz.export.hwpml.Counters;
import oz.export.hwpml.IdTable;
import oz.export.hwpml.ParaShape;
import oz.export.hwpml.CharShape;
import oz.util.TextBuffer;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.DocxSettings;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileOutputStream;

public class DocxExporter {
   /**
    * Receives all output; created lazily and set to null after each output file is written, so the
    * next file gets a new one.
    */
   private DocumentExporter writer;
   /**
    * Layout of the page rendered last, compared with each new page to decide whether a section
    * break is needed; cleared at the start of each call unless in multi-page mode.
    */
   private PageItem previousLayout;
   /**
    * One-based count of pages rendered by this instance across all calls; isFirst, isSecond and
    * the section-break test in renderPage depend on it.
    */
   private int pageNumber;
   private TextBuffer outlines = new TextBuffer();
   private TextBuffer images = new TextBuffer();
   private TextBuffer pageBreaks = new TextBuffer();
   /**
    * True between writer.begin() and the closing endHeader/endFooter; tells exportDocument whether
    * a document must be finished before another starts.
    */
   private boolean writerOpen;
   private String lastText;
   private String lastName;
   private PageItem lastPlacement;
   private DocxSettings settings;
   private PageManager docModel;
   private String sourcePath;
   private String baseName;
   private String folder;
   private String extension;
   private ObjectList fileList;
   private StringMap sharedStyles;
   private StringMap sharedFonts;
   private ObjectList styleList;
   private IdTable relations;
   private ReportController viewerState;
   private StringMap drawBuffer;
   private ObjectList nodeList;
   private StringMap scratch;
   private ObjectList itemList;
   private boolean appendMode;
   private boolean multiPageMode;
   private boolean pendingReset;
   /**
    * Print file name of the page that opened the current output, with backslashes turned into
    * forward slashes.
    */
   private String imagePath = "";
   private boolean skipFlag;
   private StringMap cacheA;
   private StringMap cacheB;
   /**
    * Top and bottom margins reported by the page exporter of the first page, or the second in
    * duplex, and passed to every later DocxPageExporter.
    */
   private double offsetX;
   private double offsetY;
   /**
    * Top and bottom margins of the first duplex page, read before its shapes are collected.
    */
   private double anchorX;
   private double anchorY;
   private double lastX;
   private double lastY;
   private double pageWidth;
   private double pageHeight;
   private double marginLeft;
   private double marginTop;
   private double marginRight;
   private double marginBottom;
   /**
    * Top and bottom margins clamped at zero; these become the writer's top and bottom margins.
    */
   private double clipTop;
   private double clipBottom;
   private boolean pendingBreak;
   private boolean paragraphOpen;
   private int lastKind;

   /**
    * After backslashes become forward slashes, the path is split at its last '/' and last '.':
    * folder ends with the '/', and baseName's length is the count of characters strictly between
    * them. For "/out/rep.docx" the slash is at 4 and the dot at 8, so the length is 8 - 4 - 1 = 3.
    * The viewer must already have a current page, since multi-page mode is read from its report
    * options.
    */
   public DocxExporter(DocxSettings settings, PageManager docModel, String path, ReportController viewer, ObjectList files, boolean append) {
      this.settings = settings;
      this.viewerState = viewer;
      this.appendMode = append;
      this.docModel = docModel;
      this.sourcePath = path;
      this.fileList = files;
      this.pageNumber = 1;
      this.writerOpen = false;
      this.pendingReset = false;
      this.skipFlag = false;
      this.imagePath = "";
      this.paragraphOpen = false;
      this.lastKind = -1;
      this.writer = null;
      this.lastX = 0.0;
      this.lastY = 0.0;
      String normalized = path.replace('\\', '/');
      this.folder = OZ.left(normalized, normalized.lastIndexOf(47) + 1);
      this.baseName = OZ.safeSubstring(normalized, this.folder.length(), normalized.lastIndexOf(46) - normalized.lastIndexOf(47) - 1);
      this.extension = OZ.substringFrom(normalized, normalized.lastIndexOf(46));
      this.initBuffers();
      // Read once; decides whether the previous layout and an unfinished document carry over to
      // the next exportDocument call.
      this.multiPageMode = this.viewerState.getCurrentPage().getReport().getOptions().isMultiPage();
      this.offsetX = 0.0;
      this.offsetY = 0.0;
      this.anchorX = 0.0;
      this.anchorY = 0.0;
      this.pendingBreak = false;
      this.lastText = "";
      this.lastName = "";
      this.pageWidth = 0.0;
      this.pageHeight = 0.0;
      this.marginLeft = 0.0;
      this.marginTop = 0.0;
      this.marginRight = 0.0;
      this.marginBottom = 0.0;
      this.clipTop = 0.0;
      this.clipBottom = 0.0;
   }

   /**
    * Makes a writer if none exists, then runs exportDocument; if constructing the writer throws,
    * returns false without exporting.
    */
   public boolean startExport() {
      try {
         if (this.writer == null) {
            this.writer = new DocumentExporter();
         }
      } catch (Exception e) {
         return false;
      }

      return this.exportDocument();
   }

   /**
    * Returns false after reporting an error code when no pages are selected, a page is too large,
    * rendering throws, or the target file cannot be replaced. Each finished output path is
    * appended to fileList.
    */
   public boolean exportDocument() {
      PageSelection selection = new PageSelection(this.settings.getOwner().getExportOptions(), this.docModel, 8388608);
      ObjectList selectedPages = selection.getPages();
      if (selectedPages == null) {
         // Every bit of the mask must be present in exportMode, not just one, for an empty
         // selection to count as success without an error.
         if ((SessionState.current().exportMode & 4202496) == 4202496) {
            return true;
         }

         ErrorReporter.reportCode(1020040000, 1020220001);
         return false;
      } else {
         int pageCount = selectedPages.size();
         Counters counters = new Counters();
         if (!this.multiPageMode) {
            this.previousLayout = null;
         }

         Object cleared = null;
         if (OZReportAPI.isMemFileAPI() && this.viewerState.getExportStreams() == null) {
            this.viewerState.createExportStreams();
         }

         String currentBase = this.baseName;
         String exportName = "";
         StringMap fontNames = new StringMap();
         StringMap shapeNames = new StringMap();
         // flags.get(i) is true where page i begins a new output file name
         BooleanArray flags = new BooleanArray();
         // One extra slot, so the second pass can read flags.get(pageIdx + 1) for the last page;
         // that slot is set false after the loop.
         flags.setSize(pageCount + 1);

         int index;
         // Each name is built from the previously accepted name. A page counts as a file start
         // only when its name is non-empty and differs from baseName; null pages leave their flag
         // untouched.
         for(index = 0; index < pageCount; ++index) {
            ReportPage page = this.docModel.getPageState(false).getCell(((IntPoint)selectedPages.get(index)).x, ((IntPoint)selectedPages.get(index)).y);
            if (page != null) {
               // When the page has a footer set, it is fetched again by position, and that page is
               // the one measured and named.
               if (page.isFooterSet()) {
                  page = this.docModel.getPageAtPosition(((IntPoint)selectedPages.get(index)).x, ((IntPoint)selectedPages.get(index)).y, false);
               }

               // pages larger than 1584 in either dimension are rejected
               if (page.getLayout().getPositionCopy().width > 1584.0 || page.getLayout().getPositionCopy().height > 1584.0) {
                  ErrorReporter.reportCode(1020110000, 1020110002);
                  return false;
               }

               String candidate = page.buildExportName(8388608, this.baseName, exportName);
               if (!OZ.isNullOrEmpty(candidate) && !candidate.equals(this.baseName)) {
                  exportName = candidate;
                  flags.set(index, true);
               } else {
                  flags.set(index, false);
               }
            }
         }

         // index equals pageCount here, so this clears the extra slot; with 3 pages it is
         // flags[3].
         flags.set(index, false);
         String lastExportName = "";
         boolean isLast = false;

         for(int pageIdx = 0; pageIdx < pageCount; ++pageIdx) {
            // pageNumber counts across calls, so in multi-page mode isFirst holds only for the
            // very first page this instance renders.
            boolean isFirst = this.pageNumber == 1;
            boolean isSecond = this.pageNumber == 2;
            // The last selected page ends the document, except in multi-page mode, where the
            // viewer's counter must also be near its end.
            isLast = pageIdx == pageCount - 1 && (!this.multiPageMode || this.viewerState.actionHandler.state.counter.isNearEnd());
            ReportPage page = this.docModel.getPageFor((IntPoint)selectedPages.get(pageIdx), false);
            if (page != null) {
               page.refreshIfNeeded();
               boolean layoutChanged = false;
               // A section break is needed when kind, the isVisible flag, left or top margin,
               // width or height differ from the previous page; right and bottom margins are not
               // compared.
               if (this.previousLayout != null && (this.previousLayout.getKind() != page.getLayout().getKind() || this.previousLayout.isVisible() != page.getLayout().isVisible() || this.previousLayout.getMargins().left != page.getLayout().getMargins().left || this.previousLayout.getMargins().top != page.getLayout().getMargins().top || this.previousLayout.getPositionCopy().width != page.getLayout().getPositionCopy().width || this.previousLayout.getPositionCopy().height != page.getLayout().getPositionCopy().height)) {
                  layoutChanged = true;
               }

               // If the next page starts a new file name, this page is the last of the current
               // file.
               if (flags.get(pageIdx + 1)) {
                  isLast = true;
               }

               this.pageWidth = page.getLayout().getPositionCopy().width;
               this.pageHeight = page.getLayout().getPositionCopy().height;
               this.marginLeft = page.getLayout().getMargins().left;
               this.marginTop = page.getLayout().getMargins().top;
               this.marginRight = page.getLayout().getMargins().right;
               this.marginBottom = page.getLayout().getMargins().bottom;
               boolean landscape = page.getLayout().isVisible();
               int pageKind = page.getLayout().getKind();
               // Negative margins are clamped, so a top margin of -5 is written as 0; positive
               // values pass through unchanged.
               this.clipTop = this.marginTop < 0.0 ? 0.0 : this.marginTop;
               this.clipBottom = this.marginBottom < 0.0 ? 0.0 : this.marginBottom;

               try {
                  // A non-empty name built with 2048 starts a new output file. In multi-page mode
                  // this applies only while pageNumber is at most 1, so later batches keep writing
                  // into the open document.
                  String pageExportName = page.buildExportName(2048, this.baseName, lastExportName);
                  if (!OZ.isNullOrEmpty(pageExportName) && (!this.multiPageMode || this.pageNumber <= 1)) {
                     // The open document is finished under currentBase, the name chosen for it
                     // earlier, before currentBase is replaced below. It goes to the viewer's
                     // memory streams when they exist; otherwise the writer only receives the file
                     // name.
                     if (this.writerOpen) {
                        this.writer.endHeader();
                        this.writer.endFooter();
                        this.writerOpen = false;
                        if (this.viewerState.getExportStreams() != null) {
                           this.writer.writeTo(new VirtualFileOutputStream(this.folder + currentBase + this.extension, this.viewerState.getExportStreams()));
                        } else {
                           this.writer.setFileName(this.folder + currentBase + this.extension);
                        }

                        this.writer = null;
                        this.fileList.add(this.folder + currentBase + this.extension);
                     }

                     this.imagePath = page.getPrintFileName(8388608);
                     if (!OZ.isNullOrEmpty(this.imagePath)) {
                        this.imagePath = this.imagePath.replace('\\', '/');
                     }

                     lastExportName = pageExportName;
                     if (!this.writerOpen) {
                        if (this.writer == null) {
                           this.writer = new DocumentExporter();
                        }

                        this.writer.begin();
                        this.writer.setPageWidth(this.pageWidth * 20.0);
                        // Duplex requires both the duplex setting and page layout 1.
                        boolean duplex = this.settings.isDuplex() && this.settings.getPageLayout() == 1;
                        this.writer.setDuplex(duplex);
                        this.writer.addPage();
                        this.writerOpen = true;
                        // sizes are passed to the writer scaled by 20
                        if (landscape) {
                           this.writer.setPageWidth(this.pageWidth * 20.0);
                           // Kind 17 adds 10 to the height when isVisible is true, otherwise to
                           // the width. A 595 x 842 page of kind 17 without isVisible becomes
                           // 12100 x 16840.
                           if (page.getLayout().getKind() == 17) {
                              this.writer.setPageHeight((this.pageHeight + 10.0) * 20.0);
                           } else {
                              this.writer.setPageHeight(this.pageHeight * 20.0);
                           }
                        } else {
                           if (page.getLayout().getKind() == 17) {
                              this.writer.setPageWidth((this.pageWidth + 10.0) * 20.0);
                           } else {
                              this.writer.setPageWidth(this.pageWidth * 20.0);
                           }

                           this.writer.setPageHeight(this.pageHeight * 20.0);
                        }

                        // Margin slots 1 to 4 receive left, right, top and bottom; the last two
                        // use the clamped values.
                        this.writer.setMargin(1, this.marginLeft * 20.0);
                        this.writer.setMargin(2, this.marginRight * 20.0);
                        this.writer.setMargin(3, this.clipTop * 20.0);
                        this.writer.setMargin(4, this.clipBottom * 20.0);
                        this.writer.setLandscape(landscape);
                        this.writer.setPageKind(pageKind);
                     }

                     // From here on currentBase names the file that receives the following pages;
                     // the same fontNames map is passed for every file of this call.
                     currentBase = page.uniqueFileName(pageExportName, fontNames, this.folder, 8388608);
                  }

                  // The index passed is pageNumber - 1, the zero-based position across all calls.
                  this.renderPage(page, shapeNames, counters, layoutChanged, this.pageNumber - 1, isFirst, isLast, isSecond);
               } catch (Throwable error) {
                  error.printStackTrace();
                  Object clearedPage = null;
                  selectedPages.clear();
                  Object clearedList = null;
                  ErrorReporter.reportCodeDetail(1020090000, 1020090004, ErrorReporter.describe(error));
                  this.writer.endColumn();
                  this.writer.endHeader();
                  this.writer.endFooter();
                  this.writerOpen = false;
                  return false;
               }

               // previousLayout and pageNumber advance only for pages that were found, so null
               // pages leave both unchanged.
               this.previousLayout = page.getLayout();
               ++this.pageNumber;
            }
         }

         // The condition reduces to multiPageMode && !isLast: the document stays open for the next
         // call, and its path is recorded only while fileList is still empty.
         if (this.multiPageMode && (!this.multiPageMode || !isLast)) {
            if (this.fileList.count() == 0) {
               this.fileList.add(this.folder + currentBase + this.extension);
            }
         } else {
            try {
               VirtualFile file = new VirtualFile(this.folder + currentBase + this.extension);
               // An existing file that cannot be deleted is reported, the document is
               // discarded and the export fails.
               if (file.exists() && !file.delete()) {
                  ErrorReporter.reportCode(1020090000, 1020090003);
                  this.writerOpen = false;
                  this.writer = null;
                  return false;
               } else {
                  // When no old file blocks the path, header and footer are closed and the
                  // document goes to the memory stream or receives its file name, as earlier files
                  // did.
                  this.writer.endHeader();
                  this.writer.endFooter();
                  this.writerOpen = false;
                  if (this.viewerState.getExportStreams() != null) {
                     this.writer.writeTo(new VirtualFileOutputStream(this.folder + currentBase + this.extension, this.viewerState.getExportStreams()));
                  } else {
                     this.writer.setFileName(this.folder + currentBase + this.extension);
                  }
               }

               this.writer = null;
            } catch (Exception e) {
               ErrorReporter.reportCode(1020090000, 1020090003);
               this.writer = null;
               return false;
            }

            this.fileList.add(this.folder + currentBase + this.extension);
         }

         // The selection list is emptied on success as well as on the rendering failure path.
         selectedPages.clear();
         Object clearedPage = null;
         Object clearedList = null;
         return true;
      }
   }

   /**
    * Replaces settings and page model for later calls; the open writer, pageNumber, previousLayout
    * and offsets stay as they are.
    */
   public void setContext(DocxSettings settings, PageManager docModel) {
      this.settings = settings;
      this.docModel = docModel;
   }

   /**
    * Five of these (sharedStyles, sharedFonts, relations, drawBuffer, scratch) are handed to every
    * DocxPageExporter, so their contents build up across all pages this instance renders.
    */
   private void initBuffers() {
      this.sharedStyles = new StringMap();
      this.sharedFonts = new StringMap();
      this.styleList = new ObjectList(CharShape.class);
      this.relations = new IdTable();
      this.drawBuffer = new StringMap();
      this.nodeList = new ObjectList(CellStyle.class);
      this.scratch = new StringMap();
      this.itemList = new ObjectList(ParaShape.class);
      this.cacheA = new StringMap();
      this.cacheB = new StringMap();
   }

   /**
    * Clears and drops each collection; relations, cacheA and cacheB are only dropped, not cleared.
    * The null checks let it run more than once.
    */
   private void releaseBuffers() {
      if (this.sharedStyles != null) {
         this.sharedStyles.clear();
         this.sharedStyles = null;
      }

      if (this.sharedFonts != null) {
         this.sharedFonts.clear();
         this.sharedFonts = null;
      }

      if (this.styleList != null) {
         this.styleList.clear();
         this.styleList = null;
      }

      if (this.relations != null) {
         this.relations = null;
      }

      if (this.drawBuffer != null) {
         this.drawBuffer.clear();
         this.drawBuffer = null;
      }

      if (this.nodeList != null) {
         this.nodeList.clear();
         this.nodeList = null;
      }

      if (this.scratch != null) {
         this.scratch.clear();
         this.scratch = null;
      }

      if (this.itemList != null) {
         this.itemList.clear();
         this.itemList = null;
      }

      if (this.cacheA != null) {
         this.cacheA = null;
      }

      if (this.cacheB != null) {
         this.cacheB = null;
      }

   }

   /**
    * Works on the writer exportDocument already opened, and on the margin and clip fields it set
    * for this page; it never opens or writes files.
    */
   public void renderPage(ReportPage page, StringMap names, Counters counters, boolean layoutChanged, int pageIndex, boolean isFirst, boolean isLast, boolean isSecond) {
      this.pageWidth = page.getLayout().getPositionCopy().width;
      this.pageHeight = page.getLayout().getPositionCopy().height;
      this.lastPlacement = page.getLayout();
      // redraw is true for the first page, and for the second page when duplex applies.
      int duplexFlag = this.settings.isDuplex() && this.settings.getPageLayout() == 1 ? 1 : 0;
      boolean redraw = isFirst || isSecond && duplexFlag != 0;
      // The second duplex page clears pendingReset and skipFlag before it is rendered.
      if (isSecond && duplexFlag != 0) {
         this.pendingReset = false;
         this.skipFlag = false;
      }

      // offsetX and offsetY here are the values captured from an earlier page; for this instance's
      // first page they are still 0.0.
      DocxPageExporter pageExporter = new DocxPageExporter(this.writer, page, this.settings, this.fileList, names, this.sharedStyles, this.sharedFonts, this.relations, counters, this.viewerState, this.drawBuffer, this.scratch, this.lastPlacement, false, false, isFirst, isLast, pageIndex, redraw, this.offsetX, this.offsetY);
      // anchorX and anchorY are read before collectShapes, while offsetX and offsetY below are
      // read after it.
      if (isFirst && duplexFlag != 0) {
         this.anchorX = pageExporter.getTopMargin();
         this.anchorY = pageExporter.getBottomMargin();
      }

      pageExporter.collectShapes();
      // This test checks only isDuplex, not page layout 1, so offsets from the first page are
      // captured whenever duplex is set.
      if ((isFirst || isSecond && duplexFlag != 0) && this.settings.isDuplex()) {
         this.offsetX = pageExporter.getTopMargin();
         this.offsetY = pageExporter.getBottomMargin();
      }

      // a changed page layout after the first page starts a new section
      if (this.pageNumber - 1 != 0 && layoutChanged) {
         // The new section takes the current page's size and margins with the same scaling and
         // kind 17 padding as exportDocument; page kind is not set again here.
         this.writer.endHeader();
         this.writer.addPage();
         layoutChanged = true;
         boolean landscape = this.lastPlacement.isVisible();
         if (landscape) {
            this.writer.setPageWidth(this.pageWidth * 20.0);
            if (page.getLayout().getKind() == 17) {
               this.writer.setPageHeight((this.pageHeight + 10.0) * 20.0);
            } else {
               this.writer.setPageHeight(this.pageHeight * 20.0);
            }
         } else {
            if (page.getLayout().getKind() == 17) {
               this.writer.setPageWidth((this.pageWidth + 10.0) * 20.0);
            } else {
               this.writer.setPageWidth(this.pageWidth * 20.0);
            }

            this.writer.setPageHeight(this.pageHeight * 20.0);
         }

         this.writer.setMargin(1, this.marginLeft * 20.0);
         this.writer.setMargin(2, this.marginRight * 20.0);
         this.writer.setMargin(3, this.clipTop * 20.0);
         this.writer.setMargin(4, this.clipBottom * 20.0);
         this.writer.setLandscape(landscape);
      }

      // Fit-to-width follows layoutChanged exactly as the caller computed it.
      pageExporter.setFitToWidth(layoutChanged);
      this.writer.addTable();
      pageExporter.renderPage();
      // Page numbers are drawn only on the pages whose offsets were captured above.
      if ((isFirst || isSecond && duplexFlag != 0) && this.settings.isDuplex()) {
         pageExporter.drawPageNumbers();
      }

      // Each page is closed as a column after rendering, just as the error path in exportDocument
      // does.
      this.writer.endColumn();
      this.lastPlacement = page.getLayout();
      if (pageExporter != null) {
         Object cleared = null;
      }

   }

   /**
    * If release was never called, garbage collection runs it; the released flag turns a second
    * call into a no-op.
    */
   @Override
   protected void finalize() throws Throwable {
      this.release();
      super.finalize();
   }

   protected boolean released = false;

   /**
    * Drops buffers, settings and writer; it does not close or write the document held by the
    * writer.
    */
   public void release() {
      if (!this.released) {
         this.releaseBuffers();
         this.released = true;
         this.outlines = null;
         this.settings = null;
         this.images = null;
         this.writer = null;
      }

   }
}
