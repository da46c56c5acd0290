/*
 * Exports every page of a report to one XML file with an OZ root element, writing each page
 * through PageWriter. getText opens the file and writes the header, then the pages. Outside
 * single-file mode it also writes the footer, closes the file and records the path. In single-file
 * mode, set from isSaveOneFile, the writer stays open across getText calls and only dispose writes
 * the footer and closes it. setSource can swap the settings and page manager between calls so that
 * later reports go into the same file.
 */
package oz.export.xml;

import common.io.vfs.VirtualFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import app.core.Disposable;
import app.core.IntPoint;
import app.core.ObjectList;
import oz.cframework.cp.io.Environment;
import app.client.shape.ReportPage;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.ComponentInfoSettings;

public class XmlExporter implements Disposable {
   ComponentInfoSettings m_settings;
   PageManager m_pageSource;
   private String m_path;
   private int m_totalPages;
   private ObjectList m_files;
   private ReportController m_window;
   private boolean m_overwrite;
   private boolean m_spreadsheet;
   private Writer m_writer;
   private int m_currentPage;
   protected boolean m_disposed = false;

   public XmlExporter(ComponentInfoSettings settings, PageManager pageSource, String path, ReportController window, ObjectList files) {
      this.m_settings = settings;
      this.m_pageSource = pageSource;
      this.m_path = path;
      this.m_window = window;
      this.m_files = files;
      this.m_currentPage = 1;
      // Single-file mode comes from the current page's export options, and continuous numbering
      // comes from the window options.
      this.m_overwrite = window.getCurrentPage().getOptions().getExportOptions().isSaveOneFile();
      this.m_spreadsheet = window.getOptions().isContinuous();
   }

   protected void finalize() throws Throwable {
      this.dispose();
      super.finalize();
   }

   /**
    * The m_disposed flag makes repeat calls do nothing. After the first call, all references are
    * dropped, so the exporter cannot be used again.
    */
   public void dispose() {
      if (!this.m_disposed) {
         // in single-file mode the closing tag is written only here
         if (this.m_overwrite) {
            String empty = "";
            String footer = "</OZ>\n";

            // m_writer is still null if getText never opened a file. The resulting exception is
            // caught below and reported with a fixed code pair instead of being thrown.
            try {
               this.m_writer.write(footer);
               this.m_writer.flush();
               this.m_writer.close();
            } catch (Exception e) {
               ErrorReporter.reportCode(1020090000, 1020090003);
            }
         }

         this.m_disposed = true;
         this.m_writer = null;
         this.m_settings = null;
         this.m_window = null;
         this.m_pageSource = null;
         this.m_files = null;
      }

   }

   public boolean getText() {
      // Returns false with a reported code pair when Environment.s_beForm is off, before any page
      // is touched.
      if (!Environment.s_beForm) {
         ErrorReporter.reportCode(1020300000, 1020300001);
         return false;
      } else {
         ObjectList pages = this.m_pageSource.getAllPages();
         if (pages == null) {
            ErrorReporter.reportCode(1020040000, 1020220001);
            return false;
         } else {
            this.m_totalPages = pages.size();
            // An empty page list returns false without reporting anything or opening a file.
            if (this.m_totalPages < 1) {
               return false;
            } else {
               Object released = null;

               try {
                  String text = "";
                  // Outside single-file mode, every call opens a new file at m_path and writes the
                  // header. In single-file mode this happens only while the counter is still 1.
                  // After the first call has written, say, 3 pages, the counter is 4, so later
                  // calls reuse the open writer.
                  if (!this.m_overwrite || this.m_currentPage <= 1) {
                     String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<OZ>\n";
                     Object placeholder = null;
                     BufferedOutputStream stream = new BufferedOutputStream(new VirtualFileOutputStream(this.m_path, this.m_window.getExportStreams()));
                     this.m_writer = new OutputStreamWriter(stream, "utf-8");
                     this.m_writer.write(header);
                  }

                  // This reset must come after the header check. If it ran first, every
                  // single-file, non-continuous call would reopen the file. In continuous mode the
                  // counter keeps rising across calls, so a second report of 2 pages is numbered 4
                  // and 5.
                  if (this.m_overwrite && !this.m_spreadsheet) {
                     this.m_currentPage = 1;
                  }

                  for(int index = 0; index < this.m_totalPages; ++index) {
                     // A page the manager cannot supply is skipped and does not advance the
                     // counter.
                     ReportPage page = this.m_pageSource.getPageFor((IntPoint)pages.elementAt(index), false);
                     if (page != null) {
                        page.refreshIfNeeded();
                        // Constructing the PageWriter writes the page at once, and the object is
                        // not kept.
                        PageWriter pageWriter = new PageWriter(this.m_settings, page, this.m_writer, this.m_currentPage);
                        released = null;
                        ++this.m_currentPage;
                     }
                  }

                  // Outside single-file mode, each call finishes its file and adds the path to the
                  // list. In single-file mode the path is added only while the list is still
                  // empty, so it appears once.
                  if (!this.m_overwrite) {
                     this.m_writer.write("</OZ>\n");
                     this.m_writer.flush();
                     this.m_writer.close();
                     this.m_files.add(this.m_path);
                  } else if (this.m_files.count() == 0) {
                     this.m_files.add(this.m_path);
                  }

                  if (pages != null) {
                     pages.clear();
                     pages = null;
                  }

                  return true;
               } catch (Throwable e) {
                  ErrorReporter.reportCodeDetail(1020300000, 1020090004, e.getMessage());
                  if (!this.m_overwrite && this.m_writer != null) {
                     try {
                        this.m_writer.close();
                     } catch (Exception closeError) {
                     }
                  }

                  if (pages != null) {
                     pages.clear();
                     Object cleared = null;
                  }

                  return false;
               }
            }
         }
      }
   }

   /**
    * Swaps the source used by the next getText call without touching the open writer or the page
    * counter.
    */
   public void setSource(ComponentInfoSettings settings, PageManager pageSource) {
      this.m_settings = settings;
      this.m_pageSource = pageSource;
   }
}
