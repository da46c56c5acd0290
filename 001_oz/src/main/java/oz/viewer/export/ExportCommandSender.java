/*
 * Reports each finished export to the host: sendExportCommand gathers the export folder, the base
 * file name and a page count, then joins the output file names not yet reported into one pipe
 * separated string. The fileIndex counter carries over between calls so each output entry is
 * reported once, and reset() starts again from the first entry. In app mode 2 the same values,
 * plus form names from the PageSelection, go to ErrorLogger instead of the host.
 */
package oz.viewer.export;

import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import oz.export.PageSelection;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.format.MenuLookup;
import oz.viewer.logging.ErrorLogger;
import oz.viewer.settings2.FileSettings;
import oz.viewer.settings2.ViewerContext;

/**
 * Sends one "OZExportCommand" event per export to the host, or logs it instead when the app mode
 * is 2.
 */
public class ExportCommandSender {
  private final ReportController host;
  private final ViewerContext session;
  private final DocumentView printSettings;
  /**
   * Index of the first output entry not yet reported; only reset() sets it back to 0.
   */
  private int fileIndex;
  
  public ExportCommandSender(ReportController host_, ViewerContext session_, DocumentView printSettings_) {
    host = host_;
    session = session_;
    printSettings = printSettings_;
  }

  public void reset() {
    fileIndex = 0;
  }
  
  public void sendExportCommand(int scopeId, int exportId, String fileName, ObjectList output) {
    // Abort unless reporting is enabled
    if ((session.getExportOptions().isEnabled() == false) && (session.getDocumentInfo().getAuthor() == false))
      return;
   
    // Collect meta info
    String exportFolder = "";
    String baseName = "";
    String pageCount = "0";
    PageSelection pages = null;
    
    // When no menu settings exist for exportId, the defaults above (empty folder and name, page
    // count "0") are still reported.
    FileSettings menu = MenuLookup.lookup(session, exportId);
    if (menu != null) {
      exportFolder = menu.getFolder();
      baseName = getFileName(fileName);
      // A flag value of 0 means the id is unmapped, so the renderer's whole page count is used;
      // otherwise PageSelection picks the pages and the size of its list becomes the count.
      int exportFlags = toExportFlags(exportId);
      if (exportFlags == 0) {
        pageCount = OZ.toStringOf(printSettings.getRenderer().getPageCount(false));
      } else {
        pages = new PageSelection(menu.getOwner().getExportOptions(), printSettings.getRenderer(), exportFlags);
      
        // Count the selected pages, if any
        ObjectList exportedPages = pages.getPages();
  
        if (exportedPages != null)
          pageCount = OZ.toStringOf(exportedPages.size());
      }
    }
    
    // Get the exported filenames as pipe separated string
    String fileList = "";
    int fileCount = output.count();
    // Example: with entries a, b, c and fileIndex 0 this yields "a|b|c" and fileIndex 3; if d and
    // e are added later, the next call yields "d|e". When fileIndex already equals the count, the
    // list stays empty.
    for(int i = fileIndex; i < fileCount; i++) {
      fileList += (String)output.get(i);
      if (i != fileCount - 1)
        fileList += '|';
      else
        fileIndex = i + 1;
    }
    
    // Finally the update can be sent to the host...
    if (host.getAppModel().mode != 2) {
      ObjectList properties = new ObjectList(String.class);
      properties.add(String.valueOf(scopeId));
      properties.add(exportFolder);
      properties.add(baseName);
      properties.add(pageCount);
      properties.add(fileList);
      host.getStatusModel().call("OZExportCommand", properties);
    }
    else {
      String formName = "";
      if (pages != null)
        formName = pages.buildFormNames();
      ErrorLogger.log(String.valueOf(scopeId), exportFolder, baseName, pageCount, fileList, formName);
    }
  }

  /**
   * Maps an export id to the flag value given to PageSelection; unlisted ids yield 0. For ids 3, 6
   * and 8 the value depends on SessionState: when both bits of the 0x1010 mask are set in
   * exportMode, all three return the same combined value.
   */
  private static int toExportFlags(int exportId) {
    switch(exportId) {
    case 0: return 4;
    case 1: return 16;
    case 2: case 21: return 8;
    case 3: {
      if ((SessionState.current().exportMode & 0x1010) == 4112)
        return 268374014;
      if (SessionState.current().appHelper)
        return 4096;
      return 2;   
    }
    case 4: return 64;
    case 5: return 128;
    case 6: {
      if ((SessionState.current().exportMode & 0x1010) == 4112)
        return 268374014;
      return 512;
    }
    case 8: {
      if ((SessionState.current().exportMode & 0x1010) == 4112)
        return 268374014;
      return 32;
    }
    case 9: return 256;
    case 10: return 1024;
    case 14: case 15: case 16: return 2048;
    case 19: return 65536;
    case 23: return 524288;
    case 24: return 1048576;
    case 25: return 2097152;
    case 31: return 8388608;
    case 32: return 16777216;
    case 33: return 33554432;
    case 34: return 67108864;
    default: return 0;
    }
  }

  /**
   * Keeps the text after the last slash or backslash, e.g. "C:\out\a.pdf" gives "a.pdf"; a path
   * with no separator is returned whole.
   */
  private static String getFileName(String path) {
    String converted = path.replace('\\', '/');
    int slash = converted.lastIndexOf('/');
    if (slash < 0) return converted;
    return converted.substring(slash + 1);
  }
}
