/*
 * Adapts an external export library. The constructor sets the library's print mode and resolves up
 * to four export entry points by reflection, and exportModule calls whichever one is present,
 * returning the produced byte arrays as a list. The single-result and multi-file entry points each
 * have a fallback that is looked up only when the main one is absent. isLoaded reports whether any
 * entry point was found.
 */
package oz.viewer.export;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import oz.util.form.AttrValue;
import oz.util.form.AttributeMap;

public class PdfExportBridge extends ExternalModuleBridge {
  private Method markAnyPdfExportMethod = null;
  private Method exportExternalModuleMethod = null;
  private Method markAnyPdfExportMultiMethod = null;
  private Method exportExternalModuleMultiMethod = null;
  private Method setPrintModeMethod = null;
  
  public PdfExportBridge(String libPath, boolean online) throws IllegalAccessException, InvocationTargetException {
    super(libPath);
    
    try {
      // OZ_SetPrintMode is optional; when present, it is called once here with the online flag,
      // before any export.
      setPrintModeMethod = libraryClass.getMethod("OZ_SetPrintMode", Boolean.TYPE);
    }
    catch (Exception e) {
      setPrintModeMethod = null;
    }
    
    if (setPrintModeMethod != null)
      setPrintModeMethod.invoke(null, online);
    
    // Single result export entry point
    try {
      exportExternalModuleMethod = libraryClass.getMethod("OZ_ExportExternalModule", byte[].class, byte[].class, Object.class, String.class);
    }
    catch (Exception e) {
      exportExternalModuleMethod = null;
    }
    
    // Fallback when the entry point above is missing
    if (exportExternalModuleMethod == null) {
      try {
        markAnyPdfExportMethod = libraryClass.getMethod("OZ_MarkAnyPDFExport", byte[].class, byte[].class, Object.class);
      }
      catch (Exception e) {
        markAnyPdfExportMethod = null;
      }
    }
    
    // Multi file export entry point
    try {
      exportExternalModuleMultiMethod = libraryClass.getMethod("OZ_ExportExternalModuleMultiFiles", byte[].class, byte[].class, Object.class, String.class);
    }
    catch (Exception e) {
      exportExternalModuleMultiMethod = null;
    }
    
    // Fallback when the multi file entry point is missing
    if (exportExternalModuleMultiMethod == null) {
      try {
        markAnyPdfExportMultiMethod = libraryClass.getMethod("OZ_MarkAnyPDFExportMultiFiles", byte[].class, byte[].class, Object.class);
      }
      catch (Exception e) {
        markAnyPdfExportMultiMethod = null;
      }
    }
  }
  
  @Override
  public boolean isLoaded() {
    // The print mode method is not counted, so a library that offers only that entry point is not
    // loaded.
    return (exportExternalModuleMethod != null) || (markAnyPdfExportMethod != null) || (exportExternalModuleMultiMethod != null) || (markAnyPdfExportMultiMethod != null);
  }
  
  /**
   * Order of preference: the single-result entry point, then either fallback, then the multi-file
   * entry point. Returns null when none exists or when a single-result call returns null. The page
   * count is passed as serialized attributes, e.g. pageCount 12 becomes the attribute "pagecount"
   * with the value "12".
   */
  public List exportModule(byte[] dst, byte[] src, Object pPropInfo, int pageCount, DocumentBytesSource bytesSource) throws IllegalAccessException, InvocationTargetException {
    List result = null;
    
    // Check what to do
    if (exportExternalModuleMethod != null) {
      AttributeMap pagecount = new AttributeMap();
      pagecount.put("pagecount", new AttrValue(Integer.toString(pageCount)));
      // The library returns one byte array, which is wrapped in a one-element list.
      byte[] dummy = (byte[])exportExternalModuleMethod.invoke(null, dst, src, pPropInfo, pagecount.serialize());
      if (dummy != null) {
        result = new ArrayList();
        result.add(dummy);
      }
    }
    else if ((markAnyPdfExportMethod != null) || (markAnyPdfExportMultiMethod != null)) {
      // The fallbacks take the bytes of bytesSource in place of src, and the single-file fallback
      // wins over the multi-file one.
      byte[] src_note = bytesSource.toBytes();
      if (markAnyPdfExportMethod != null) {
        byte[] dummy = (byte[])markAnyPdfExportMethod.invoke(null, dst, src_note, pPropInfo);
        if (dummy != null) {
          result = new ArrayList();
          result.add(dummy);
        }
      }
      else {
        result =  (List)markAnyPdfExportMultiMethod.invoke(null, dst, src_note, pPropInfo);
      }
    }
    else if (exportExternalModuleMultiMethod != null) {
      AttributeMap pagecount = new AttributeMap();
      pagecount.put("pagecount", new AttrValue(Integer.toString(pageCount)));
      result = (List)exportExternalModuleMultiMethod.invoke(null, dst, src, pPropInfo, pagecount.serialize());
    }
    
    return result;
  }
}
