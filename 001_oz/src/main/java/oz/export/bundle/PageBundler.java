/*
 * Exports each selected report page to its own file, writing a header with the page's visibility,
 * size and bounds, followed by the page content. The constructor splits the trimmed target path
 * into a folder and a base name without extension. exportAll walks the page selection, builds a
 * unique name per page and renders it through renderPage. addOutput then either hands the result
 * to the owning controller or, while collectBundle has set collecting, stores it as a BundleEntry.
 * collectBundle packs the stored entries into one ExportBundle and clears the list afterwards.
 */
package oz.export.bundle;

import common.io.CJDataOutputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;
import app.core.IntPoint;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.client.Dimensions;
import oz.client.Rect;
import app.client.shape.ReportPage;
import oz.export.PageSelection;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.resource.Messages;
import oz.viewer.settings2.OpzSettings;

public class PageBundler {
  /**
   * Source of the option string that renderPage parses and of the export options used to pick
   * pages.
   */
  private OpzSettings context;
  private PageManager model;
  private String path;      // target path without extension
  private ReportController owner;
  /**
   * Receives the name of each exported file when not collecting.
   */
  private ObjectList outputs;
  private String folder;    // folder of target files
  private String fileName;  // base name of target files
  private List entries;               // collected BundleEntry items
  private boolean collecting = false; // if true, collect in entries, else put exported file into owner

  /**
   * Constructor.
   */
  public PageBundler( OpzSettings context, PageManager model, String path, ReportController owner, ObjectList outputs) {
    this.context = context;
    this.model = model;
    this.path = path;
    // Trimming and turning backslashes into '/' lets the later slash search work on Windows-style
    // paths, so " C:\out\rep.opz " becomes "C:/out/rep.opz" before the extension is cut.
    this.path = OZ.trimStart( this.path);
    this.path = OZ.trimEnd( this.path);
    this.path = this.path.replace( '\\', '/');
    // The check is "> 0", so a dot at index 0 is kept; "dir/report.opz" becomes "dir/report".
    if( this.path.lastIndexOf( '.') > 0 ) {
        this.path = OZ.safeSubstring( this.path, 0, this.path.lastIndexOf( '.'));
    }
    String str_ = this.path;
    int lastIndex = str_.lastIndexOf( '/');
    // Without a slash the folder is empty and the whole path is the file name.
    if (lastIndex >= 0) {
      // The folder keeps its trailing slash, so "dir/report" gives folder "dir/" and fileName
      // "report", and exportAll can join folder + name directly.
      folder = OZ.safeSubstring( str_, 0, lastIndex + 1);
    } else {
      folder = "";
    }
    if (lastIndex >= 0) {
      fileName = OZ.substringFrom( str_, lastIndex + 1);
    } else {
      fileName = str_;
    }
    this.owner = owner;
    this.outputs = outputs;
  }


  /**
   * Renders one page and returns the header followed by the page bytes. With saveFile false the
   * content is captured in memory; with saveFile true it is read back from the memory store or the
   * written file, and the combined bytes are then written back under the same name. Throws
   * IOException when no content could be obtained.
   */
  private byte[] renderPage( String pageFileName, ReportPage page, boolean useOptions, boolean saveFile) throws IOException {
    EmptyHolder eh = null;
    final int defaultPos = -1;
    int pos = defaultPos;
    int defaultMaxLength = -1;
    int maxLength = defaultMaxLength;
    boolean bundlepage = false;

    ByteArrayOutputStream baos = null;
    // The in-memory stream exists only when the page is not saved; in the saving case null is
    // passed to writePageFile.
    if( !saveFile) {
      baos = new ByteArrayOutputStream();
    }

    if( useOptions) {
      // Options are comma-separated "name=value" pairs; for example
      // "page_divide_pos=3,maxDataLength=500" sets pos to 3 and maxLength to 500.
      String options = context.getOwner().section( "").getBarcodeCommand();
      String version = "-1";

      // page_divide_pos
      final String page_divide_pos = "page_divide_pos";
      String xVal = "-1";
      int idx = options.indexOf( page_divide_pos);
      if( idx >= 0) {
        // The value runs from the '=' to the next comma after the name, or to the end of the
        // string for the last pair.
        int last = options.indexOf( ",", idx);
        if( last == -1) {
          last = options.length();
        }
        String s_size = options.substring( idx, last);
        if( s_size.indexOf( "=") >= 0) {
          xVal = s_size.substring( s_size.indexOf( "=") + 1, s_size.length());
          pos = OZ.parseIntLenient( xVal);
        }
        else {
          s_size = "";
        }
      }

      // maxDataLength
      final String max_data_length = "maxDataLength";
      xVal = "-1";
      idx = options.indexOf( max_data_length);
      if( idx >= 0) {
        int last = options.indexOf( ",", idx);
        if( last == -1) {
          last = options.length();
        }
        String s_size = options.substring( idx, last);
        if( s_size.indexOf( "=") >= 0) {
          xVal = s_size.substring( s_size.indexOf( "=") + 1, s_size.length());
          maxLength = OZ.parseIntLenient( xVal);
        }
        else {
          s_size = "";
        }
      }

      // bundlepage
      final String bundle_page = "bundlepage";
      xVal = null;
      idx = options.indexOf( bundle_page);
      if( idx >= 0) {
        int last = options.indexOf( ",", idx);
        if( last == -1) {
          last = options.length();
        }
        String s_bundlepage = options.substring( idx, last);
        if( s_bundlepage.indexOf( "=") >= 0) {
          xVal = s_bundlepage.substring( s_bundlepage.indexOf( "=") + 1, s_bundlepage.length());
          // Only a value equal to "true", ignoring case, turns bundlepage on; any other value
          // leaves it false.
          if( OZ.compareIgnoreCase( "true", xVal) == 0) {
            bundlepage = true;
          }
        }
        else {
          s_bundlepage = "";
        }
      }

      page.writePageFile( pageFileName, true, true, bundlepage, null, pos, maxLength, false, baos);
    }
    else {
      // Without options, pos and maxLength stay -1 and bundlepage stays false.
      page.writePageFile( pageFileName, true, true, bundlepage, null, pos, maxLength, false, baos);
    }

    byte[] fileAry = null;
    // Separators are normalized to the platform's, and this name is the one used for the
    // memory-store lookup, the file read and the final write.
    String fname = pageFileName.replace( "\\", File.separator).replace( "/", File.separator);
    if( saveFile) {
      VirtualFileInputStream srcInputStream = null;
      // When a memory store is present, the page bytes are taken from it by name instead of from a
      // file.
      if( VirtualFileOutputStream.memStore.get() != null) {
        fileAry = (byte[]) VirtualFileOutputStream.memStore.get().get( fname);
      }
      else {
        try {
          srcInputStream = new VirtualFileInputStream( fname);
        } catch ( FileNotFoundException fnfex) {
          fnfex.printStackTrace();
        }
        try {
          // available() is taken as the whole file size, so the array is filled with a single
          // read.
          fileAry = new byte[srcInputStream.available()];
          try {
            srcInputStream.read( fileAry);
          } catch ( Exception fnfex) {
            fnfex.printStackTrace();
          }
        } catch ( IOException ioex) {
          ioex.printStackTrace();
        } finally {
          if( srcInputStream != null) {
              srcInputStream.close();
          }
        }
      }
    }
    else {
      if( baos != null) {
        fileAry = baos.toByteArray();
      }
    }

    // The header values come from the page's layout item: its visibility, a copy of its position
    // size, and its bounds.
    PageItem pageArea = page.getLayout();
    Dimensions location = pageArea.getPositionCopy();
    Rect pageBounds = pageArea.getBounds();

    ByteArrayOutputStream interOut = new ByteArrayOutputStream();
    CJDataOutputStream extDataOs = new CJDataOutputStream( interOut);

    // header: visibility, size and bounds of the page, followed by the page content

    if( fileAry == null) {
      // exportAll catches this and reports the export as failed.
      throw new IOException( "Page content not available: " + fname);
    }

    try {
      extDataOs.writeBoolean( pageArea.isVisible());
    } catch ( IOException ex) {
      ex.printStackTrace();
    }

    try {
      // Written in this order: width, height, then left, top, right and bottom, each narrowed to
      // float; a reader must follow the same order.
      extDataOs.writeFloat( (float) location.width);
      extDataOs.writeFloat( (float) location.height);

      extDataOs.writeFloat( (float) pageBounds.left);
      extDataOs.writeFloat( (float) pageBounds.top);
      extDataOs.writeFloat( (float) pageBounds.right);
      extDataOs.writeFloat( (float) pageBounds.bottom);

      // fileAry is known to be non-null here.
      extDataOs.write( fileAry, 0, fileAry.length);

      extDataOs.flush();
      extDataOs.close();
    } catch( Exception ex) {

    }

    byte[] interAry = interOut.toByteArray();
    if( saveFile) {
      // When saving, the file written by writePageFile is replaced by the header plus content
      // under the same name.
      writeFile( interAry, fname);
    }
    return interAry;
  }

  /**
   * Writes the bytes through a virtual file stream registered with the owner's export streams;
   * errors are printed and not rethrown, so the caller cannot see a failed write.
   */
  private void writeFile( byte[] data, String pname) {
    OutputStream fos = null;
    try {
      fos = new BufferedOutputStream( new VirtualFileOutputStream( pname, owner.getExportStreams()));
      try {
        fos.write( data, 0, data.length);

      } catch( IOException e) {
          e.printStackTrace();
      }
    } catch ( FileNotFoundException fnfex2) {
      fnfex2.printStackTrace();
    } finally {
        if( fos != null) {
            try {
                fos.close();
            } catch ( IOException ioex) {
                ioex.printStackTrace();
            }
        }
    }
  }
  
  /**
   * Returns false when the model has no rows, when no selection exists outside the special export
   * mode, or when any page fails; pages already passed to addOutput stay in outputs or entries.
   */
  public boolean exportAll( String type, boolean useOptions) {
    if( model.getRowCount( false) < 1) {
      return false;
    }
    String pname = "";
    // One map is shared by every page so that each uniqueFileName call sees the names chosen
    // before it.
    StringMap fileMap = new StringMap();
    try {
      
      ObjectList tabTitles = new ObjectList( String.class);
      
      PageSelection pageSelection = new PageSelection( context.getOwner().getExportOptions(), model, 0);
      ObjectList selection = pageSelection.getPages();

      // tabTitles is read below with the same index as selection.
      pageSelection.fillNames( tabTitles);
  
      if( selection == null) {
    	    // If both bits of the mask are set in the session's export mode, an empty selection
    	    // counts as success without an error report.
    	    if( (SessionState.current().exportMode & 0x402000) == 0x402000) {
    	        return true;
    	    }
    	    ErrorReporter.reportCode( 1020040000, 1020220001);
          return false;
      }
  
      int countPages = selection.size();
      for( int i = 0; i < countPages; i++ ) {
        ReportPage page = model.getPageAt( (IntPoint)selection.get( i), false);
        if( page != null) {
          page.refreshIfNeeded();
  
  
          String defaultName = page.buildExportName( 4194304, fileName, "");
          // If the built name is empty or equals the base name, the base name is used; then every
          // page after the first gets its tab title appended, so base "report" and title "Sheet2"
          // give "dir/reportSheet2.opz" before uniqueness is applied.
          if( OZ.isNullOrEmptyText( defaultName) || defaultName.equals( fileName)) {
            // An empty build name falls back to fileName.
            defaultName = fileName;
            if( defaultName.equals( fileName)) {
              if (i != 0) {
                defaultName += (String) tabTitles.get( i);
              }
              String fname = page.uniqueFileName( defaultName, fileMap, folder, 4194304);
              pname = folder + fname + "." + type;
            }
          }
          else {
            String fname = page.uniqueFileName( defaultName, fileMap, folder, 4194304);
            pname = folder + fname + "." + type;
          }
          // While collecting, saveFile is false, so the page stays in memory and no file is
          // written.
          addOutput( pname, renderPage( pname, page, useOptions, !collecting));
        }
      }
      selection.clear();
      selection = null;
    } catch ( Throwable e) {
        ErrorReporter.reportCodeDetail( 1020090000, 1020090012, Messages.getMessage( "61158"));
        return false;
    }
    return true;
  }

  private void addOutput( String fileName, byte[] bin) {
      // Separators are normalized here as in renderPage, so names match the files actually
      // written.
      fileName = fileName.replace( "\\", File.separator).replace( "/", File.separator);
      if( collecting) { // collect the virtual files
          // The list is created on first use and kept afterwards; clearEntries only empties it.
          if( entries == null) {
              entries = new ArrayList();
          }
          BundleEntry be = new BundleEntry();
          be.name = fileName;
          be.data = bin;
          entries.add( be);
      }
      else {  // hand the exported file over to the owner
          outputs.add( fileName);
          owner.addMessage( fileName);
          owner.putResource( fileName, bin);
      }
  }


  /**
   * Packs entries as an int count, then for each entry an int length followed by its bytes; names
   * are not written. For two entries of 10 and 20 bytes this gives 2, 10, the 10 bytes, 20 and the
   * 20 bytes. A null or empty list yields count 0 and null data.
   */
  private ExportBundle buildBundle( List entries) {
      ExportBundle result = new ExportBundle();
      if( entries != null) {
         int count = entries.size();
         if( count > 0) {
             ByteArrayOutputStream baos = new ByteArrayOutputStream();
             CJDataOutputStream cjdos = new CJDataOutputStream( baos);
             try {
                 cjdos.writeInt( count);
                 result.count = count;
                 for( Iterator iter = entries.iterator(); iter.hasNext();) {
                     BundleEntry entry = (BundleEntry) iter.next();
                     int n = entry.data.length;
                     cjdos.writeInt( n);
                     cjdos.write( entry.data, 0, n);
                 }
                 cjdos.flush();
                 cjdos.close();
             } catch( IOException ex) {

             }
             // An IOException is ignored, and data then holds whatever was written before it.
             result.data = baos.toByteArray();
         }
      }
      return result;
  }

  private void clearEntries() {
      if( entries != null) {
          entries.clear();
      }
  }

  /**
   * Returns null when the current page is locked and its counter is fresh, or when the export
   * fails.
   */
  public ExportBundle collectBundle() {
      if( owner.getCurrentPage().isLocked() && owner.actionHandler.state.counter.isFresh()) {
          return null;
      }
      // collecting must be set before exportAll so that addOutput stores pages in entries and
      // renderPage keeps them in memory; it is reset afterwards because exportAll catches its own
      // errors and always returns.
      collecting = true;
      boolean ok = exportAll( "opz", true);
      collecting = false;
      
      ExportBundle bundle = null;
      if( ok) {
        bundle = buildBundle( entries);
      }
      // Entries are cleared even after a failure, so partial pages do not carry over into the next
      // call.
      clearEntries();
      return bundle;
  }
  
}
