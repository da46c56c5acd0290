/*
 * Wraps optional static entry points of the library class that NativeLibrary provides as
 * libraryClass, finding them by reflection and invoking them with a null target. getExtraParams
 * asks the library for a module's extra parameters and, when a combining entry point exists,
 * merges them with the given property info; get2DCodeFormat reads an integer format for a property
 * info.
 */
package oz.viewer.export;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExternalModuleBridge extends NativeLibrary { 
  private Method setExtraParamMethod = null;
  private Method combinePropInfosMethod = null;
  
  public Object getExtraParams(String moduleName, Object propInfo) throws IllegalAccessException, InvocationTargetException {
    Object result = null;
    
    // A found method is cached in its field; a failed lookup leaves the field null, so the lookup
    // is retried on the next call.
    if (setExtraParamMethod == null) {
      try {
        setExtraParamMethod = libraryClass.getMethod("OZ_SetExtraParam", String.class);
      }
      catch (Exception e) {
        setExtraParamMethod = null;
      }
    }
    
    if (setExtraParamMethod != null) {
      Object extraParam = setExtraParamMethod.invoke(null, moduleName);
      
      // Merge it with the given property info
      if (combinePropInfosMethod == null) {
        try {
          combinePropInfosMethod = libraryClass.getMethod("OZ_CombinePropInfos", Object.class, Object.class);
        }
        catch (Exception e) {
          combinePropInfosMethod = null;
        }
      }
      
      // Without the combining entry point, the raw extra parameters are returned unmerged.
      if (combinePropInfosMethod != null)
        extraParam = combinePropInfosMethod.invoke(null, propInfo, extraParam);
      
      return extraParam;
    }
    
    return result;
  }
  
  public int get2DCodeFormat(Object pPropInfo) throws IllegalAccessException, InvocationTargetException {
    // Stays -1 when the library lacks this entry point; unlike getExtraParams, the lookup is
    // repeated on every call.
    int result = -1;    
    Method get2DCodeOrignalFormatMethod;
    try {
      get2DCodeOrignalFormatMethod = libraryClass.getMethod("OZ_Get2DCodeOrignalFormat", Object.class);
    }
    catch (Exception e) {
      get2DCodeOrignalFormatMethod = null;
    }
    
    if (get2DCodeOrignalFormatMethod != null) {
      result = ((Integer)get2DCodeOrignalFormatMethod.invoke(null, pPropInfo)).intValue();
    }
    
    return result;
  }
  
  public ExternalModuleBridge(String libPath) {
    super(libPath);
  }
}
