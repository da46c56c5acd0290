/*
 * Picks the sheet writer for export: each call returns a new DrawingExporter when newFormat is
 * true, otherwise a new XlsExporter.
 */
package oz.export.excel;

import app.export.excel.model.DrawingExporter;

public class WriterFactory {
   
  // fields
  private static Class cachedClass = null;
  private static boolean initialized = false;
  private static ClassLoader classLoader = null;
 
  // public
  
  public static SheetWriter create(boolean newFormat) {
    return newFormat ?
            new DrawingExporter()
            : new XlsExporter();
  }
   
}
