/*
 * Writes the selected report pages into one or more ODT documents through an OdtWriter. A new
 * output file starts wherever a page's export name changes. writePages first marks the pages that
 * start a new file, then walks the pages in order. For each document it opens a part with page
 * size, orientation and margins, hands every page to exportPage, and saves the finished document
 * to disk or to the controller's export streams, appending each path to outputFiles. The paired
 * StringMap/ObjectList style tables are built once by startup, passed to every ShapeExporter so
 * style entries accumulate across pages, and released by close. In incremental mode the final save
 * happens only on the call that reaches the last page.
 */
package oz.export.odt;

import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileOutputStream;
import app.core.BooleanArray;
import app.core.OZ;
import app.core.ObjectList;
import app.core.IntPoint;
import app.core.SessionState;
import app.core.StringMap;
import oz.api.OZReportAPI;
import app.client.shape.ReportPage;
import oz.export.ExportUtil;
import oz.export.PageSelection;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.OdtSettings;
import oz.viewer.util.NumberUtil;

public class OdtExporter {
   /**
    * Builds the current document; set to null after each save and recreated on demand, so every
    * save must precede opening the next document.
    */
   private OdtWriter writer;
   /**
    * Layout of the last exported page, compared with each new page to decide whether a fresh page
    * style is needed; kept across calls only in incremental mode.
    */
   private PageItem previousLayout;
   private PageItem nextLayout;
   /**
    * One-based count of pages exported so far by this instance; a value of 1 marks the first page
    * and gates opening a new file in incremental mode.
    */
   private int pageNumber;
   private OdtSettings setting;
   private PageManager pageManager;
   private PageItem currentLayout;
   private ReportController controller;
   /**
    * Read once in the constructor from the current page's export settings; when true, several
    * writePages calls build one document.
    */
   private boolean incremental;
   /**
    * Full target path; directory, baseName and extension below are derived from it in the
    * constructor and combined again as directory + fileName + extension for every save.
    */
   private String filePath;
   private String baseName;
   private String directory;
   private String extension;
   /**
    * List shared with the caller; each saved file's full path is appended here, and ShapeExporter
    * receives it too.
    */
   private ObjectList outputFiles;
   private boolean stopped;
   private String printFileName;
   private boolean finished;
   private boolean merged;
   private double offsetX;
   private double offsetY;
   private boolean scaled;
   /**
    * Suffix of the page style name "PS" + n; incremented before each new style and reset to 0 when
    * a document is saved mid-loop.
    */
   private int pageStyleIndex;
   private double originX;
   private double originY;
   private double extentX;
   private double extentY;
   private boolean rotated;
   private String prefix;
   private String suffix;
   private double pageWidth;
   private double pageHeight;
   private double scaleX;
   private double scaleY;
   private double translateX;
   private double translateY;
   private double clipWidth;
   private double clipHeight;
   /**
    * True while the writer holds an open part that has not yet been saved.
    */
   private boolean documentOpen;
   private int lastPageIndex;
   /**
    * Each StringMap below is paired with the ObjectList that follows it; all pairs are handed to
    * ShapeExporter together and live until stopservice.
    */
   private StringMap labelMap;
   private ObjectList labels;
   private StringMap documentInfoMap;
   private ObjectList documentInfos;
   private StringMap textMap;
   private ObjectList texts;
   private StringMap shapeStyleMap;
   private ObjectList shapeStyles;
   private StringMap layerMap;
   private ObjectList layers;
   private StringMap lineStyleMap;
   private ObjectList lineStyles;
   private StringMap cellMap;
   private ObjectList cells;
   private StringMap pathMap;
   private ObjectList paths;
   private StringMap frameMap;
   private ObjectList frames;
   private StringMap imageMap;
   private ObjectList images;
   private StringMap markerMap;
   private ObjectList markers;
   private StringMap anchorMap;
   private ObjectList anchors;
   private StringMap textStyleMap;
   private ObjectList textStyles;
   private Table table;

   /**
    * Splits filePath after turning backslashes into slashes. For "C:\out\report.odt" the directory
    * is "C:/out/" (up to and including the last '/'), the third argument to safeSubstring is 13 -
    * 6 - 1 = 6, giving baseName "report", and the extension is ".odt". startup must run before
    * incremental is read, and the controller must already have a current page.
    */
   public OdtExporter(OdtSettings setting, PageManager pageManager, String filePath, ReportController controller, ObjectList outputFiles, boolean flag) {
      this.setting = setting;
      this.controller = controller;
      this.pageManager = pageManager;
      this.filePath = filePath;
      this.outputFiles = outputFiles;
      this.pageNumber = 1;
      this.stopped = false;
      this.finished = false;
      this.printFileName = "";
      this.merged = false;
      this.lastPageIndex = -1;
      this.offsetX = 0.0D;
      this.offsetY = 0.0D;
      this.scaled = false;
      this.pageStyleIndex = 0;
      String safePath = filePath.replace('\\', '/');
      this.directory = OZ.left(safePath, safePath.lastIndexOf('/') + 1);
      this.baseName = OZ.safeSubstring(safePath, this.directory.length(), safePath.lastIndexOf('.') - safePath.lastIndexOf('/') - 1);
      this.extension = OZ.substringFrom(safePath, safePath.lastIndexOf('.'));
      this.startup();
      this.incremental = this.controller.getCurrentPage().getSettings().getExportSettings().isIncrementalExport();
      this.originX = 0.0D;
      this.originY = 0.0D;
      this.extentX = 0.0D;
      this.extentY = 0.0D;
      this.rotated = false;
      this.prefix = "";
      this.suffix = "";
      this.pageWidth = 0.0D;
      this.pageHeight = 0.0D;
      this.scaleX = 0.0D;
      this.scaleY = 0.0D;
      this.translateX = 0.0D;
      this.translateY = 0.0D;
      this.clipWidth = 0.0D;
      this.clipHeight = 0.0D;
   }

   /**
    * Runs close when the object is collected, so the style tables are cleared even if the caller
    * never closed the exporter.
    */
   @Override
   protected void finalize() throws Throwable {
      this.close();
      super.finalize();
   }

   protected boolean disposed = false;

   /**
    * Clears the style tables and drops the settings and the writer; once this runs, setting is
    * null, so writePages can no longer be called on this instance.
    */
   public void close() {
      if (!this.disposed) {
         this.stopservice();
         this.setting = null;
         this.writer = null;
      }
   }

   /**
    * Creates the writer only if none exists, so an incremental exporter keeps its open document.
    * Returns false only when the writer constructor throws; otherwise returns whatever writePages
    * returns.
    */
   public boolean beginExport() {
      try {
         if (this.writer == null) {
            this.writer = new OdtWriter();
         }
      } catch (Exception e) {
         return false;
      }

      return this.writePages();
   }

   /**
    * Returns true on success, or when no pages are selected and both export-mode bits in 4202496
    * are set. Returns false after reporting an error when there are no pages outside that mode,
    * when a page export throws, or when the target file cannot be replaced or written. The format
    * code 33554432 is passed unchanged to every page-selection, export-name and file-name call.
    */
   public boolean writePages() {
      ObjectList pages = (new PageSelection(this.setting.getOwner().getExportOptions(), this.pageManager, 33554432)).getPages();
      if (pages == null) {
         if ((SessionState.current().exportMode & 4202496) == 4202496) {
            return true;
         }

         ErrorReporter.reportCode(1020040000, 1020220001);
         return false;
      } else {
         int pageCount = pages.size();
         GridSize grid = new GridSize();
         // Outside incremental mode the layout history is cleared, so the first page is never
         // treated as a layout change.
         if (!this.incremental) {
            this.previousLayout = null;
            this.nextLayout = null;
         }

         Object pending = null;
         // With the in-memory file API, export streams are created up front; every save below then
         // goes through a VirtualFileOutputStream instead of saveAs.
         if (OZReportAPI.isMemFileAPI() && this.controller.getExportStreams() == null) {
            this.controller.createExportStreams();
         }

         String fileName = this.baseName;
         String groupName = "";
         StringMap fileNames = new StringMap();
         StringMap shapeCache = new StringMap();
         // Sized pageCount + 1 so the lookahead at pageIndex + 1 stays in range for the final
         // page; that extra slot is set to false after the first loop.
         BooleanArray fileStarts = new BooleanArray();
         fileStarts.resize(pageCount + 1);

         // Mark the pages whose export name starts a new output file.
         int index;
         // First pass: a page starts a new file when buildExportName returns a non-empty name
         // other than baseName itself. groupName carries the last such name forward as the
         // previous name for the next page.
         for(index = 0; index < pageCount; ++index) {
            ReportPage page = this.pageManager.getPageState(false).getCell(((IntPoint)pages.get(index)).x, ((IntPoint)pages.get(index)).y);
            if (page != null) {
               page.refreshIfNeeded();
               // When a footer is set, the page is fetched again through getPageAtPosition before
               // its export name is built.
               if (page.isFooterSet()) {
                  page = this.pageManager.getPageAtPosition(((IntPoint)pages.get(index)).x, ((IntPoint)pages.get(index)).y, false);
               }

               String exportName = page.buildExportName(33554432, this.baseName, groupName);
               if (OZ.isNullOrEmpty(exportName) || exportName == this.baseName) {
                  fileStarts.set(index, false);
                  continue;
               }

               groupName = exportName;
               fileStarts.set(index, true);
            }
         }

         // index equals pageCount here, so this clears the extra lookahead slot.
         fileStarts.set(index, false);
         String currentName = "";
         boolean lastPage = false;

         for(int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
            boolean firstPage = this.pageNumber == 1;
            // In incremental mode, the last page of this batch counts as the document's end only
            // when the action counter reports it is near the end.
            lastPage = pageIndex == pageCount - 1 && (!this.incremental || this.controller.actionHandler.state.counter.isNearEnd());
            ReportPage page = this.pageManager.getPageFor((IntPoint)pages.get(pageIndex), false);
            this.nextLayout = null;
            // Looks one page ahead so nextLayout holds the following page's layout; it is reset to
            // null each iteration so a missing next page leaves it empty.
            if (pageIndex + 1 < pageCount && this.pageManager.hasPage(((IntPoint)pages.get(pageIndex + 1)).x, ((IntPoint)pages.get(pageIndex + 1)).y, false)) {
               this.nextLayout = this.pageManager.getPageState(false).getCell(((IntPoint)pages.get(pageIndex + 1)).x, ((IntPoint)pages.get(pageIndex + 1)).y).getLayout();
            }

            if (page != null) {
               page.refreshIfNeeded();
               boolean layoutChanged = false;
               // A page counts as a new layout when its kind, visibility, or left or top bound
               // differs from the previous page's layout.
               if (this.previousLayout != null && (this.previousLayout.getKind() != page.getLayout().getKind() || this.previousLayout.isVisible() != page.getLayout().isVisible() || this.previousLayout.getBounds().left != page.getLayout().getBounds().left || this.previousLayout.getBounds().top != page.getLayout().getBounds().top)) {
                  layoutChanged = true;
               }

               // If the next page opens a new file, this page ends the current document, so
               // exportPage closes it and writes its styles.
               if (fileStarts.get(pageIndex + 1)) {
                  lastPage = true;
               }

               String exportName = page.buildExportName(33554432, this.baseName, currentName);
               double width = page.getLayout().getRect().x;
               double height = page.getLayout().getRect().y;

               try {
                  // The file-switch branch runs only for pages with a non-empty export name, and
                  // in incremental mode only on the first page. An open document is closed,
                  // flushed and saved under the previous fileName before the new one is opened.
                  if (!OZ.isNullOrEmpty(exportName) && (!this.incremental || this.pageNumber <= 1)) {
                     if (this.documentOpen) {
                        this.writer.close();
                        this.writer.flush();
                        this.pageStyleIndex = 0;
                        this.documentOpen = false;
                        if (this.controller.getExportStreams() != null) {
                           this.writer.writeTo(new VirtualFileOutputStream(this.directory + fileName + this.extension, this.controller.getExportStreams()));
                        } else {
                           this.writer.saveAs(this.directory + fileName + this.extension);
                        }

                        this.outputFiles.add(this.directory + fileName + this.extension);
                        this.writer = null;
                     }

                     // Slashes in the print file name are normalized the same way as the target
                     // path.
                     this.printFileName = page.getPrintFileName(33554432);
                     if (!OZ.isNullOrEmpty(this.printFileName)) {
                        this.printFileName = this.printFileName.replace('\\', '/');
                     }

                     currentName = exportName;
                     // Opening a document: the first page's size sets the orientation, where width
                     // < height gives portrait and a square or wider page gives landscape. Size
                     // and margins are converted from points to inches, and margins 1 to 4 are set
                     // as left, right, top and bottom.
                     if (!this.documentOpen) {
                        if (this.writer == null) {
                           this.writer = new OdtWriter();
                        }

                        this.pageWidth = page.getLayout().getRect().x;
                        this.pageHeight = page.getLayout().getRect().y;
                        this.writer.begin();
                        this.writer.setContinuousNumbering(this.setting.isEnabled3());
                        this.writer.startPart();
                        this.documentOpen = true;
                        ++this.pageStyleIndex;
                        this.writer.setPageStyleName("PS" + NumberUtil.intToString(this.pageStyleIndex));
                        if (this.pageWidth < this.pageHeight) {
                           this.writer.setPageOrientation("portrait");
                        } else {
                           this.writer.setPageOrientation("landscape");
                        }

                        this.writer.setWidth(ExportUtil.pointsToInches(this.pageWidth));
                        this.writer.setHeight(ExportUtil.pointsToInches(this.pageHeight));
                        double marginLeft = ExportUtil.pointsToInches((double)page.getLayout().getMargins().left);
                        double marginRight = ExportUtil.pointsToInches((double)page.getLayout().getMargins().right);
                        double marginTop = ExportUtil.pointsToInches((double)page.getLayout().getMargins().top);
                        double marginBottom = ExportUtil.pointsToInches((double)page.getLayout().getMargins().bottom);
                        this.writer.setMargin(1, marginLeft);
                        this.writer.setMargin(2, marginRight);
                        this.writer.setMargin(3, marginTop);
                        this.writer.setMargin(4, marginBottom);
                     }

                     // The new fileName is computed only after the previous document was saved
                     // under the old name; moving this line earlier would save that document under
                     // the new name. fileNames collects the names already used so each one stays
                     // unique.
                     fileName = page.uniqueFileName(exportName, fileNames, this.directory, 33554432);
                  }

                  this.exportPage(page, shapeCache, grid, layoutChanged, this.pageNumber - 1, firstPage, lastPage);
               } catch (Exception e) {
                  e.printStackTrace();
                  Object released = null;
                  pages.clear();
                  released = null;
                  ErrorReporter.reportCodeDetail(1020090000, 1020090004, ErrorReporter.describe(e));
                  this.writer.discardPart();
                  this.writer.close();
                  this.writer.flush();
                  this.documentOpen = false;
                  return false;
               }

               // Only non-null pages update the layout history and advance pageNumber, so skipped
               // cells do not count as pages.
               this.previousLayout = page.getLayout();
               ++this.pageNumber;
            }
         }

         // The final save runs on every non-incremental call, but in incremental mode only once
         // the last page has been reached.
         if (!this.incremental || this.incremental && lastPage) {
            try {
               VirtualFile file = new VirtualFile(this.directory + fileName + this.extension);
               // An existing file must be deletable before writing. If deletion fails, an error is
               // reported, nothing is written, and the export fails.
               if (file.exists() && !file.delete()) {
                  ErrorReporter.reportCode(1020090000, 1020090003);
                  this.documentOpen = false;
                  this.writer = null;
                  return false;
               } else {
                  // The writer is flushed before the document is written out, matching the order
                  // used when a file is switched mid-loop.
                  this.writer.flush();
                  this.documentOpen = false;
                  if (this.controller.getExportStreams() != null) {
                     this.writer.writeTo(new VirtualFileOutputStream(this.directory + fileName + this.extension, this.controller.getExportStreams()));
                  } else {
                     this.writer.saveAs(this.directory + fileName + this.extension);
                  }
               }

               this.writer = null;
            } catch (Exception e) {
               ErrorReporter.reportCode(1020090000, 1020090003);
               this.writer = null;
               return false;
            }

            this.outputFiles.add(this.directory + fileName + this.extension);
         } else if (this.outputFiles.count() == 0) {
            this.outputFiles.add(this.directory + fileName + this.extension);
         }

         Object released = null;
         pages.clear();
         released = null;
         return true;
      }
   }

   /**
    * Swaps in new settings and a new page manager for the next incremental call while keeping the
    * writer, the page counters and the style tables.
    */
   public void setContext(OdtSettings setting, PageManager pageManager) {
      this.setting = setting;
      this.pageManager = pageManager;
   }

   /**
    * Creates every style map and its typed list, plus the table; it must run before exportPage,
    * which passes all of them to ShapeExporter.
    */
   private void startup() {
      this.labelMap = new StringMap();
      this.labels = new ObjectList(FontNameEntry.class);
      this.documentInfoMap = new StringMap();
      this.documentInfos = new ObjectList(DocumentInfo.class);
      this.textMap = new StringMap();
      this.texts = new ObjectList(ParagraphStyle.class);
      this.shapeStyleMap = new StringMap();
      this.shapeStyles = new ObjectList(GraphicStyleEntry.class);
      this.layerMap = new StringMap();
      this.layers = new ObjectList(FontStyleEntry.class);
      this.lineStyleMap = new StringMap();
      this.lineStyles = new ObjectList(BorderEntry.class);
      this.cellMap = new StringMap();
      this.cells = new ObjectList(PenEntry.class);
      this.pathMap = new StringMap();
      this.paths = new ObjectList(DashStyle.class);
      this.frameMap = new StringMap();
      this.frames = new ObjectList(ImageRef.class);
      this.imageMap = new StringMap();
      this.images = new ObjectList(TableStyle.class);
      this.markerMap = new StringMap();
      this.markers = new ObjectList(WidthEntry.class);
      this.anchorMap = new StringMap();
      this.anchors = new ObjectList(HeightEntry.class);
      this.textStyleMap = new StringMap();
      this.textStyles = new ObjectList(CellStyleEntry.class);
      this.table = new Table();
   }

   /**
    * Clears and drops each style table that is still present, so calling it again after close does
    * nothing further.
    */
   private void stopservice() {
      if (this.labelMap != null) {
         this.labelMap.clear();
         this.labelMap = null;
      }

      if (this.labels != null) {
         this.labels.clear();
         this.labels = null;
      }

      if (this.documentInfoMap != null) {
         this.documentInfoMap.clear();
         this.documentInfoMap = null;
      }

      if (this.documentInfos != null) {
         this.documentInfos.clear();
         this.documentInfos = null;
      }

      if (this.textMap != null) {
         this.textMap.clear();
         this.textMap = null;
      }

      if (this.texts != null) {
         this.texts.clear();
         this.texts = null;
      }

      if (this.shapeStyleMap != null) {
         this.shapeStyleMap.clear();
         this.shapeStyleMap = null;
      }

      if (this.shapeStyles != null) {
         this.shapeStyles.clear();
         this.shapeStyles = null;
      }

      if (this.layerMap != null) {
         this.layerMap.clear();
         this.layerMap = null;
      }

      if (this.layers != null) {
         this.layers.clear();
         this.layers = null;
      }

      if (this.lineStyleMap != null) {
         this.lineStyleMap.clear();
         this.lineStyleMap = null;
      }

      if (this.lineStyles != null) {
         this.lineStyles.clear();
         this.lineStyles = null;
      }

      if (this.cellMap != null) {
         this.cellMap.clear();
         this.cellMap = null;
      }

      if (this.cells != null) {
         this.cells.clear();
         this.cells = null;
      }

      if (this.pathMap != null) {
         this.pathMap.clear();
         this.pathMap = null;
      }

      if (this.paths != null) {
         this.paths.clear();
         this.paths = null;
      }

      if (this.frameMap != null) {
         this.frameMap.clear();
         this.frameMap = null;
      }

      if (this.frames != null) {
         this.frames.clear();
         this.frames = null;
      }

      if (this.imageMap != null) {
         this.imageMap.clear();
         this.imageMap = null;
      }

      if (this.images != null) {
         this.images.clear();
         this.images = null;
      }

      if (this.markerMap != null) {
         this.markerMap.clear();
         this.markerMap = null;
      }

      if (this.markers != null) {
         this.markers.clear();
         this.markers = null;
      }

      if (this.anchorMap != null) {
         this.anchorMap.clear();
         this.anchorMap = null;
      }

      if (this.anchors != null) {
         this.anchors.clear();
         this.anchors = null;
      }

      if (this.textStyleMap != null) {
         this.textStyleMap.clear();
         this.textStyleMap = null;
      }

      if (this.textStyles != null) {
         this.textStyles.clear();
         this.textStyles = null;
      }

      if (this.table != null) {
         this.table = null;
      }

   }

   /**
    * Exports one page into the open writer. A ShapeExporter is built with the shared style tables
    * and the current page style index, and the page's elements are collected before any page-style
    * switch, so they are gathered under the previous style state. exportDocument then writes the
    * page content, and on the last page the accumulated styles are written.
    */
   public void exportPage(ReportPage page, StringMap shapeCache, GridSize grid, boolean layoutChanged, int pageIndex, boolean firstPage, boolean lastPage) {
      this.pageWidth = page.getLayout().getRect().x;
      this.pageHeight = page.getLayout().getRect().y;
      this.currentLayout = page.getLayout();
      ShapeExporter exporter = new ShapeExporter(this.writer, page, this.setting, this.outputFiles, shapeCache, this.controller, grid, this.labelMap, this.labels, this.documentInfoMap, this.documentInfos, this.textMap, this.texts, this.shapeStyleMap, this.shapeStyles, this.layerMap, this.layers, this.lineStyleMap, this.lineStyles, this.cellMap, this.cells, this.pathMap, this.paths, this.frameMap, this.frames, this.imageMap, this.images, this.markerMap, this.markers, this.anchorMap, this.anchors, this.textStyleMap, this.textStyles, this.table, this.currentLayout, false, false, firstPage, lastPage, pageIndex, this.pageStyleIndex);
      exporter.collectElements();
      // A page whose layout differs from the previous one gets its own page style.
      if (this.pageNumber - 1 != 0 && layoutChanged) {
         this.writer.close();
         this.writer.startPart();
         ++this.pageStyleIndex;
         this.writer.setPageStyleName("PS" + NumberUtil.intToString(this.pageStyleIndex));
         int styleCount = 1;
         // Orientation, size and margins are set exactly as when a document is opened, but from
         // this page's own layout.
         if (this.pageWidth < this.pageHeight) {
            this.writer.setPageOrientation("portrait");
         } else {
            this.writer.setPageOrientation("landscape");
         }

         this.writer.setWidth(ExportUtil.pointsToInches(this.pageWidth));
         this.writer.setHeight(ExportUtil.pointsToInches(this.pageHeight));
         double marginLeft = ExportUtil.pointsToInches((double)page.getLayout().getMargins().left);
         double marginRight = ExportUtil.pointsToInches((double)page.getLayout().getMargins().right);
         double marginTop = ExportUtil.pointsToInches((double)page.getLayout().getMargins().top);
         double marginBottom = ExportUtil.pointsToInches((double)page.getLayout().getMargins().bottom);
         this.writer.setMargin(1, marginLeft);
         this.writer.setMargin(2, marginRight);
         this.writer.setMargin(3, marginTop);
         this.writer.setMargin(4, marginBottom);
      }

      // Closes the page-setup part before the shape content is exported, then discards the part
      // once the content has been written.
      this.writer.endPart();
      exporter.setId(100);
      exporter.exportDocument();
      this.writer.discardPart();
      // On the last page of a document the writer is closed and styles are written. With
      // continuous numbering the count is pageIndex + 1 (for example 3 on the third page, index
      // 2); otherwise it is the number of page styles created so far.
      if (lastPage) {
         this.writer.close();
         exporter.writeStyles(this.setting.isEnabled3() ? pageIndex + 1 : this.pageStyleIndex, this.setting.isEnabled3());
      }

      if (exporter != null) {
         Object released = null;
      }

   }
}
