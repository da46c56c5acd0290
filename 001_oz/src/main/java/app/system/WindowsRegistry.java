/*
 * Reads string values, value names and subkey names from the Windows registry by calling the
 * native registry methods of the platform Preferences class through reflection. getInstance builds
 * one shared instance, and its constructor looks up those methods once. getValue, getValues and
 * getKeys check the hive and hand off to readValue, readAllValues and listKeys, each of which
 * opens a key, queries it and closes it again. The handle type switches between int and long with
 * the Java major version, so every native call is written in two matching branches. Failures are
 * reported through OZ.SEND_ERROR and reach callers as null.
 */
package app.system;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import app.core.JavaVersion;
import app.core.OZ;
import app.core.StringRef;

public class WindowsRegistry {

  /**
   * The Preferences user root; its runtime class supplies the registry methods, and it is passed
   * as the receiver on every invoke.
   */
  private Preferences userRoot;
  private Class userClass;

  private Method m_openKey, m_closeKey;
  private Method m_queryValue,m_enumValue;
  private Method m_queryInfo,m_enumKey;

  /**
   * Chosen once from the running Java version: major version 8 gives int handles and 17 gives
   * long. Every lookup and every call must use the same type, or getDeclaredMethod and invoke
   * fail.
   */
  private boolean useIntHandles = JavaVersion.majorVersion()<11;

    private static WindowsRegistry instance;

    /************************************************************************************
     * Returns the single registry instance, or null when not running on Windows or
     * when the native registry methods could not be found.
     */
    public static synchronized WindowsRegistry getInstance() {
      // The OS check runs before the cache, so on other systems null is returned on every call.
      String os = System.getProperty("os.name").toUpperCase();
      if(!os.startsWith("WINDOWS")) {
        return null;
      }

      if(instance==null) {

        StringRef status = new StringRef(false);
        instance = new WindowsRegistry(status);

        // The constructor sets status to true only after every method is found, so a failed lookup
        // leaves instance null and the next call tries again instead of caching a half-built
        // object.
        if(!(Boolean) status.value) instance=null;
      }

      return instance;
    }

  /********************************************************************************
  * Constructor. Use static getInstance() to obtain the registry
  */
  private WindowsRegistry( StringRef status ) {

    try {

      userRoot = Preferences.userRoot();
      userClass = userRoot.getClass();

      // Look up the native registry methods of the platform preferences class.
      // Key handles are int before Java 11 and long from then on.

      if(useIntHandles) {
          // Each lookup throws NoSuchMethodException if the name or parameter types differ, which
          // skips the setAccessible calls and leaves status false.
          m_openKey = userClass.getDeclaredMethod("WindowsRegOpenKey",new Class[] { int.class, byte[].class, int.class });
          m_closeKey = userClass.getDeclaredMethod("WindowsRegCloseKey",new Class[] { int.class });
          m_queryValue = userClass.getDeclaredMethod("WindowsRegQueryValueEx",new Class[] { int.class, byte[].class });
          m_enumValue = userClass.getDeclaredMethod("WindowsRegEnumValue1",new Class[] { int.class, int.class, int.class });
          m_queryInfo=userClass.getDeclaredMethod("WindowsRegQueryInfoKey1",new Class[] { int.class });
          m_enumKey=userClass.getDeclaredMethod("WindowsRegEnumKeyEx",new Class[] { int.class, int.class, int.class });
      }

      else {
          m_openKey = userClass.getDeclaredMethod("WindowsRegOpenKey",new Class[] { long.class, byte[].class, int.class });
          m_closeKey = userClass.getDeclaredMethod("WindowsRegCloseKey",new Class[] { long.class });
          m_queryValue = userClass.getDeclaredMethod("WindowsRegQueryValueEx",new Class[] { long.class, byte[].class });
          m_enumValue = userClass.getDeclaredMethod("WindowsRegEnumValue1",new Class[] { long.class, int.class, int.class });
          m_queryInfo=userClass.getDeclaredMethod("WindowsRegQueryInfoKey1",new Class[] { long.class });
          m_enumKey=userClass.getDeclaredMethod("WindowsRegEnumKeyEx",new Class[] { long.class, int.class, int.class });
      }

      // The methods are not public, so they must be made accessible before invoke.
      m_queryInfo.setAccessible(true);
      m_enumValue.setAccessible(true);
      m_queryValue.setAccessible(true);
      m_closeKey.setAccessible(true);
      m_openKey.setAccessible(true);
      m_enumKey.setAccessible(true);

      status.value = true;

    } catch(Exception e) {
      OZ.SEND_ERROR(e.getMessage());
    }
    
  }

  /**
   * Keeps only the low 8 bits of each char and appends a 0 byte, so "Software" becomes 9 bytes.
   */
  private static byte[] toNullTerminated(String value) {
      byte[] b = new byte[value.length() + 1];
      for (int i = 0; i < value.length(); i++) {
          b[i] = (byte) value.charAt(i);
      }
      b[value.length()] = 0;
      return b;
  }

  private String readValue(Preferences pref,int nHKeyMode, String strKey,String strValueKey) throws IllegalAccessException, InvocationTargetException {

      // KEY_READ, the Windows access mask for reading a key.
      final int KEY_READ = 0x20019;
      
      if(useIntHandles) {
          // The open call returns an array with the key handle at index 0 and the error code at
          // index 1. Any nonzero code means the key could not be opened, so null is returned and
          // there is no handle to close.
          int[] iResult = (int[])m_openKey.invoke(pref,new Object[]{ new Integer(nHKeyMode),toNullTerminated(strKey), new Integer(KEY_READ) });

          int nKeyHandle = iResult[0];
          int errorCode = iResult[1];
          if (errorCode != 0) return null;

          byte[] iResultx = (byte[])m_queryValue.invoke(pref,new Object[]{ new Integer(nKeyHandle),toNullTerminated(strValueKey) });
          // The key is closed after the single query; trim then strips the trailing 0 byte and any
          // spaces from the returned text.
          m_closeKey.invoke(pref, new Integer[]{new Integer(nKeyHandle) });

          return iResultx != null ? new String(iResultx).trim() : null;
      }

      else {

          // Widening the int hive to long sign-extends it, so 0x80000001 is passed as
          // 0xFFFFFFFF80000001.
          long[] iResult = (long[])m_openKey.invoke(pref,new Object[]{ new Long(nHKeyMode), toNullTerminated(strKey), new Integer(KEY_READ) });

          long nKeyHandle = iResult[0];
          long errorCode = iResult[1];
          if (errorCode != 0) return null;

          byte[] iResultx = (byte[])m_queryValue.invoke(pref,new Object[]{ new Long(nKeyHandle),toNullTerminated(strValueKey) });
          m_closeKey.invoke(pref, new Object[]{new Long(nKeyHandle) });

          return iResultx != null ? new String(iResultx).trim() : null;
      }

  }

  private Map readAllValues(Preferences pref,int nHKeyMode, String strKey) throws IllegalAccessException, InvocationTargetException {

    final int KEY_READ = 0x20019;

    Map values = new HashMap();
    
    if(useIntHandles) {

        int[] iResult = (int[])m_openKey.invoke(pref,new Object[]{ new Integer(nHKeyMode), toNullTerminated(strKey), new Integer(KEY_READ) });

        int nKeyHandle = iResult[0];
        int errorCode = iResult[1];

        if (errorCode != 0) {
            return null;
        }

        // From the key info array this code reads the value count at index 2 and the longest value
        // name length at index 4. Each enumeration gets a buffer of that length plus 1, leaving
        // room for the terminating 0.
        int[] iResultInfo = (int[])m_queryInfo.invoke(pref, new Integer[] {new Integer(nKeyHandle)});
        int nValueCount = iResultInfo[2];  // count
        int maxlen = iResultInfo[4] ; // value length max

        for(int i=0; i<nValueCount; ++i)
        {
          byte[] iResultValue = (byte[]) m_enumValue.invoke(pref, new Integer[] {new Integer( nKeyHandle), new Integer( i) , new Integer( maxlen + 1) });
          // Each value name is read again through getValue, which opens and closes the key once
          // more per value. The map key is the trimmed name, and the map value is null whenever
          // that read fails.
          String value = getValue(nHKeyMode,strKey,new String(iResultValue));
          values.put(new String(iResultValue).trim(), value);
        }

        m_closeKey.invoke(pref, new Integer[]{new Integer(nKeyHandle) });

    }

    else {

        long[] iResult = (long[])m_openKey.invoke(pref,new Object[]{ new Long(nHKeyMode), toNullTerminated(strKey), new Integer(KEY_READ) });

        long nKeyHandle = iResult[0];
        long errorCode = iResult[1];

        if (errorCode != 0) {
            return null;
        }

        long[] iResultInfo = (long[])m_queryInfo.invoke(pref, new Object[] {new Long(nKeyHandle)});
        long nValueCount = iResultInfo[2];  // count
        int maxlen = (int) iResultInfo[4] ; // value length max

        for(int i=0; i<nValueCount; ++i)
        {
          byte[] iResultValue = (byte[]) m_enumValue.invoke(pref, new Object[] {new Long( nKeyHandle), new Integer( i) , new Integer( maxlen + 1) });
          String value = getValue(nHKeyMode,strKey,new String(iResultValue));
          values.put(new String(iResultValue).trim(), value);
        }

        m_closeKey.invoke(pref, new Object[]{new Long(nKeyHandle) });

    }    
    

    return values;
  }

  private List listKeys(Preferences pref,int nHKeyMode, String strKey) throws IllegalAccessException, InvocationTargetException {

    final int KEY_READ = 0x20019;

    List keys = new ArrayList();
    
    if(useIntHandles) {

        int[] iResult = (int[])m_openKey.invoke(pref,new Object[]{ new Integer(nHKeyMode), toNullTerminated(strKey), new Integer(KEY_READ) });

        int nKeyHandle = iResult[0];
        int errorCode = iResult[1];

        if (errorCode != 0) {
            return null;
        }

        // For subkeys the count is read at index 0 and the longest subkey name length at index 3.
        int[] iResultInfo = (int[])m_queryInfo.invoke(pref, new Integer[] {new Integer(nKeyHandle)});
        int nKeyCount = iResultInfo[0];  // count
        int maxlen = iResultInfo[3] ; // max length

        for(int i=0; i<nKeyCount; ++i)
        {
          byte[] iResultKeyName = (byte[]) m_enumKey.invoke(pref, new Integer[] {new Integer( nKeyHandle), new Integer( i) , new Integer( maxlen + 1) });
          keys.add(new String(iResultKeyName).trim());
        }

        m_closeKey.invoke(pref, new Integer[]{new Integer(nKeyHandle) });

    }

    else {

        long[] iResult = (long[])m_openKey.invoke(pref,new Object[]{ new Long(nHKeyMode), toNullTerminated(strKey), new Integer(KEY_READ) });

        long nKeyHandle = iResult[0];
        long errorCode = iResult[1];

        if (errorCode != 0) {
            return null;
        }

        long[] iResultInfo = (long[])m_queryInfo.invoke(pref, new Object[] {new Long(nKeyHandle)});
        long nKeyCount = iResultInfo[0];  // count

        int maxlen = (int) iResultInfo[3] ; // max length

        for(int i=0; i<nKeyCount; ++i)
        {
          byte[] iResultKeyName = (byte[]) m_enumKey.invoke(pref, new Object[] {new Long( nKeyHandle), new Integer( i) , new Integer( maxlen + 1) });
          keys.add(new String(iResultKeyName).trim());
        }

        m_closeKey.invoke(pref, new Object[]{new Long(nKeyHandle) });

    }    
    

    return keys;
  }

  /**
   * Only HKEY_CURRENT_USER (0x80000001) is accepted; any other hive throws
   * IllegalArgumentException, which the catch below reports. Callers therefore get null for an
   * unsupported hive, a key that cannot be opened, a missing value or a reflection failure.
   */
  public String getValue(int hKeyMode,String strKey, String strValue) {

    try {

        final int HKEY_CURRENT_USER = 0x80000001;
        String strResult = null;

        switch (hKeyMode) {
            case HKEY_CURRENT_USER :
                strResult = readValue(userRoot, hKeyMode, strKey, strValue);
                break;
            default :
                throw new IllegalArgumentException(
                    "nHKeyMode=" + hKeyMode);
        }

        return strResult;
    } catch (Throwable e) {
        OZ.SEND_ERROR(e.getMessage());
    }

    return null;
  }

  /**
   * Returns a map from value name to value text for the key, or null under the same conditions as
   * getValue.
   */
  public Map getValues(int hKeyMode,String strKey) {

    try {

        final int HKEY_CURRENT_USER = 0x80000001;
        Map strResult = null;

        switch (hKeyMode) {
            case HKEY_CURRENT_USER :
                strResult = readAllValues(userRoot, hKeyMode, strKey);
                break;
            default :
                throw new IllegalArgumentException(
                    "nHKeyMode=" + hKeyMode);
        }

        return strResult;
    } catch (Throwable e) {
        OZ.SEND_ERROR(e.getMessage());
    }

    return null;
  }

  /**
   * Returns the names of the direct subkeys in index order, or null under the same conditions as
   * getValue.
   */
  public List getKeys(int hKeyMode, String strKey) {
    
    try {

        final int HKEY_CURRENT_USER = 0x80000001;
        List strResult = null;

        switch (hKeyMode) {
            case HKEY_CURRENT_USER :
                strResult = listKeys(userRoot, hKeyMode, strKey);
                break;
            default :
                throw new IllegalArgumentException(
                    "nHKeyMode=" + hKeyMode);
        }

        return strResult;
    } catch (Throwable e) {
        OZ.SEND_ERROR(e.getMessage());
    }

    return null;
  }

 
}
