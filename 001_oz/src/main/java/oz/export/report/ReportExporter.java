/*
 * Exports report data to a spreadsheet, XML or delimited-text file, chosen by the file extension.
 * export() forces a txt extension for the TXT format, takes the extension from the name or else
 * from the settings, and hands the work to SheetExporter, DatasetXmlWriter or CsvExporter,
 * disposing each in a finally block. When nothing is written it deletes the file unless the
 * memory-file API is active, may show a dialog, and sends a remote error; on success it logs the
 * file name. owner starts null and is used on the failure path, so setOwner must be called before
 * export.
 */
package oz.export.report;

import java.io.File;

import javax.swing.JOptionPane;

import common.io.vfs.VirtualFile;
import app.core.OZ;
import app.core.ObjectList;
import oz.api.OZReportAPI;
import app.client.shape.ShapeState;
import oz.export.csv.CsvExporter;
import oz.export.csv.DatasetXmlWriter;
import oz.export.csv.SheetExporter;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.resource.Messages;
import oz.viewer.settings2.HdmSettings;

public class ReportExporter {
  
  private HdmSettings settings;
  private ShapeState model;
  private String fileName;
  private String format;
  /**
   * Receives the file name after each successful export and is passed on to the text and XML
   * writers.
   */
  private ObjectList log;
  private ReportController owner;

  /**
   * Constructor.
   */
  public ReportExporter( HdmSettings settings,
                 String fileName,            
                 String format,  
                 ShapeState model,       
                 ObjectList log) {
    this.settings = settings;
    this.fileName = fileName;
    this.model = model;
    this.format = format;
    this.log = log;   
    
    this.owner = null;  
  }

  /**
   * Sets owner.
   */
  public void setOwner( ReportController owner) {
    this.owner = owner;
  }
  
 /**
  * Exports to a spreadsheet or text file. Returns false if an error was thrown
  * or the spreadsheet exporter reports a failure, else true.
  */
  public boolean export() {
    // TXT export always uses the 'txt' extension
    if( format.equals( "TXT"))
     {
      // Keeps everything up to and including the last dot, so "a.csv" becomes "a.txt"; with no dot
      // the extension is appended, so "a" becomes "a.txt".
      int dot = fileName.lastIndexOf( '.');
      fileName = dot > -1 ? OZ.left( fileName, dot + 1) : fileName + ".";
      fileName += "txt";
    }

    boolean result = true;
    // Without a dot, the extension comes from the settings; "out/data.XLSX" gives "XLSX", and the
    // comparisons below ignore case.
    int lastIndex = fileName.lastIndexOf( '.');
    String ext;
    if ( lastIndex > -1) {
        ext = OZ.substringFrom( fileName, lastIndex + 1);
    } else {
        ext = settings.getExtension();
    }
    
    try {
        // The file object is used only to create the target before writing and to delete it after
        // a failure.
        File file = new VirtualFile( fileName);
  
        boolean ok;
        if( ext.compareToIgnoreCase( "xls") == 0 || ext.compareToIgnoreCase( "xlsx") == 0) {
            SheetExporter sheetExporter = null;
            try {
                boolean useXlsx = false;
                if( ext.compareToIgnoreCase( "xlsx") == 0) {
                    useXlsx = true;
                }
                sheetExporter = new SheetExporter( settings, fileName, model, useXlsx);
                // ok decides cleanup and logging, while result is what gets returned; only this
                // branch can make result false, so the text and XML branches return true even when
                // nothing was written.
                ok = sheetExporter.isWritten();
                result = sheetExporter.isSucceeded();
            } finally {
                if( sheetExporter != null) {
                    sheetExporter.dispose();
                }
            }
        }
        else {  // text formats and XML
              // create the target file
             if( !OZReportAPI.isMemFileAPI()) {
                   file.createNewFile();
            }
          
            if( OZ.compareIgnoreCase( ext, "xml") == 0) {
                DatasetXmlWriter xmlWriter = null;
                try {
                    xmlWriter = new DatasetXmlWriter( settings, fileName, model, ext, log);
                    // For XML, success means the writer produced at least one record.
                    ok = xmlWriter.hasRecords();
                } finally {
                    if( xmlWriter != null) {
                        xmlWriter.dispose();
                    }
                }
            }
            else {
                CsvExporter csvExporter = null;
                try {
                       csvExporter = new CsvExporter( settings, fileName, model, ext, log);
                    ok = csvExporter.isWritten();
                } finally {
                    if( csvExporter != null) {
                           csvExporter.dispose();
                    }
                }
              }
            }
        
        if( !ok) {
            // export failed: remove the file and report the error
            if( !OZReportAPI.isMemFileAPI()) {
                file.delete();   
            }
            
            String errorMsg = owner.getPageLayout().getMessage( 1020070001, "60013");
            // The dialog appears only when the pending result's viewer options allow printing; the
            // remote error and OZ.SEND_ERROR are sent in every failure case.
            if (owner.getCurrentPage().peekPendingResult().getViewerOptions().canPrint()) {
                final String title = Messages.getMessage( "60012");
                JOptionPane.showMessageDialog( owner.frame,
                                               errorMsg,                           
                                               title, 
                                               JOptionPane.INFORMATION_MESSAGE);
            }
            ErrorReporter.sendRemoteError( OZ.toStringOf( 1020070001), 
                                           errorMsg,
                                           "",
                                           owner.getCurrentPage().peekPendingResult().getReportName(),
                                           owner.getCurrentPage().peekPendingResult().getViewerOptions().isInteractive());
            OZ.SEND_ERROR( errorMsg);
        } else {
              this.log.add( fileName);
        }
        return result;  
    } catch ( Throwable e) {
        ErrorReporter.reportCodeDetail( 1020090000, 1020090004, ErrorReporter.describe( e));
        return false;
    }
  }

}
