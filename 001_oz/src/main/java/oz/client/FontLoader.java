package oz.client;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.system.DesktopUtil;
import common.io.resource.ResourceHandle;
import app.core.OZ;
import app.core.SessionState;
import app.core.StringMap;
import oz.util.ResourceLoader;
import oz.b.font.FontFallback;
import oz.b.font.FontRegistry2;

/** Collection of static methods to register input fonts. */
public final class FontLoader
{
  // State members -
  private static StringMap fontLoadStatus = new StringMap();  // Also tracks keys for loader failure to avoid repeat loading
  /** The shared "globally available" fonts. */
  private static StringMap fontsByName = new StringMap();

   /** Load a font for "global" (JRE shared) use.
    * @param fontFamily Name under which the loaded font is stored.
    * @param u a URL, or a local file:/// path of the font file.
    * @param alias A font alias. */
   public static synchronized void loadFont(final String fontFamily, final String u, final String alias)
    {  loadFontResource(fontFamily, u, alias, true);
    }
   /** Load font into JRE or as persistent for local session per value.
     * @param fontFamily          Family of font.
     * @param u                   URL specification for locating font file.
     * @param alias               Alias name for font
     * @param forStaticUsage      True for "global" / JRE wide font use;
     *                            and False for local session use
    */
   public static synchronized void loadFontResource(
       final String fontFamily, String u, final String alias, final boolean forStaticUsage)
    { if (forStaticUsage)
       { if (fontLoadStatus.containsKey(fontFamily)) return; }
      else
       { if (SessionState.current().sessionStatus.containsKey(fontFamily)) return; }
      try
       { GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
         Method registerMethod = null;
         // Looked up reflectively; when the method is absent or access is denied, nothing is
         // loaded and the failure is recorded below.
         try { registerMethod = GraphicsEnvironment.class.getDeclaredMethod("registerFont"
             ,new Class[] {Font.class}); }
         catch (SecurityException secuex) { }
         catch (NoSuchMethodException nsmx) { }
         if (registerMethod != null)
          {
            // Read file into memory buffer
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ResourceHandle fp = null;
            try
             {  String uLC = u.toLowerCase();
                if (uLC.indexOf("file:/") != -1)  // Strip the file URL prefix down to a filesystem path
                 {  int pos;
                    if ((pos = uLC.indexOf("file:///")) != -1)
                     {  u = u.substring(pos + "file:///".length());
                        uLC = u.toLowerCase();
                     }
                    if ((pos = uLC.indexOf("file://")) != -1)
                     {  u = u.substring(pos + "file://".length());
                        uLC = u.toLowerCase();
                     }
                    if ((pos = uLC.indexOf("file:/")) != -1)
                     {  u = u.substring(pos + "file:/".length());
                        uLC = u.toLowerCase();
                     }
      
                    // Outside Windows the stripped path must be absolute, so a leading slash is
                    // restored.
                    if (!DesktopUtil.isWindows())
                     {  if (u.length() > 0 && u.charAt(0) != '/')
                         u = '/' + u;
                     }
                 }
      
                try
                 {  fp = ResourceLoader.openFile(u, /*asDir=*/false); }
                catch (Throwable mx)
                 {  OZ.SEND_ERROR(mx.getMessage());
                    // Returns without recording a failure, so a later call retries this family.
                    return;
                 }
      
                fp.writeTo(baos);
             }
            catch (Exception x)
             { return; }
            finally
             { if (fp != null) fp.close(); }

            // baos now holds the font file contents from <u>
            Font fnt = null;
            boolean didRegister = false;
            byte[] fontContents = baos.toByteArray();
            try
             { if (OZ.compareLeftIgnoreCase(u,"http",4)==0)
                { final ByteArrayInputStream bais = new ByteArrayInputStream(fontContents);
                  fnt = Font.createFont(java.awt.Font.TRUETYPE_FONT, bais);  // TRUETYPE_FONT == 0
                }
               else
                { fnt = Font.createFont(java.awt.Font.TRUETYPE_FONT, new File(u)); } // U has filesystem path per above
               // Session fonts are created but not registered with the graphics environment.
               if (forStaticUsage) registerMethod.invoke(ge, new Object[]{fnt});
               didRegister = true;
             }
            catch (IllegalArgumentException x) { }
            catch (IllegalAccessException x) { }
            catch (InvocationTargetException x) { }

            if (didRegister)
             { if (forStaticUsage)
                { fontsByName.put(fontFamily, fnt);
                  fontLoadStatus.put(fontFamily, /*SUCCESS:*/true);
                  FontRegistry2.getInstance().addFont(fnt, fontContents, true);
                  FontFallback.getInstance().registerFont(fnt); // Add as candidate for fallback matching
                  return;
                }
               SessionState.current().sessionFonts.put(fontFamily, fnt);
               SessionState.current().sessionStatus.put(fontFamily, /*SUCCESS:*/true);
               FontRegistry2.getInstance().addFont(fnt, fontContents, false);
               return;
             }
          }
       }
      catch (FontFormatException fx) { }
      catch (IOException iox) { }

      // Record the failure so that loading is not retried
      if (forStaticUsage)
         fontLoadStatus.put(fontFamily, /*success = */false);
      else
         SessionState.current().sessionStatus.put(fontFamily, /*success = */false);
    }



   /** Register font data blob per parameter instead of downloading identified file
    * @param file Font file to read, or null to read the font from <tt>data</tt>.
    * @return TRUE if the font was created and registered.
    */
   @SuppressWarnings("boxing")
   public static synchronized boolean registerFontData(
                       final File file,
                       final byte[] data,
                       final String[] aliases,  // one or more names to register the font under
                       final boolean withEnvtility)  // TRUE replaces names already known to the registry
    throws FontFormatException, IOException, NoSuchMethodException
    { final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

      // Data is required even when a file is given, since the registry stores these bytes.
      if (aliases == null || aliases.length < 1) return false;
      if (data == null || data.length < 1) return false;

      boolean success = false;
      Font fnt = null;
      try { if (file != null)
               fnt = Font.createFont(java.awt.Font.TRUETYPE_FONT, file);
            else
               fnt = Font.createFont(java.awt.Font.TRUETYPE_FONT, new ByteArrayInputStream(data));
            success = true;
          }
         catch (IllegalArgumentException iax)
          { }

      if (success)
       {
         // Add font to built-in registry ---
         final String primaryName = FontRegistry2.getInstance().addFont(fnt, data, /*shared:*/true);
         // Remember primary name as well, subject to clobber policy ---
         if (withEnvtility || !FontRegistry2.getInstance().containsFontName(primaryName))
          { fontsByName.put(primaryName, fnt); fontLoadStatus.put(primaryName, /*SUCCESS:*/true); }
         // Arrange alias names as additional candidates ---
         for (int i = 0; i < aliases.length; i++)
          {
            // An alias equal to the primary name is always stored.
            if (withEnvtility || (aliases[i].equals(primaryName) || !FontRegistry2.getInstance().containsFontName(aliases[i])))
             { fontsByName.put(aliases[i], fnt); fontLoadStatus.put(aliases[i], /*SUCCESS:*/true); }
          }
         FontFallback.getInstance().registerFont(fnt); // Add as cumulative fallback option

         Object registerMethod = null;
         // getDeclaredMethod throws rather than returning null, so a missing method propagates
         // NoSuchMethodException after the font is already stored.
         if ((registerMethod = GraphicsEnvironment.class.getDeclaredMethod
                              ("registerFont", new Class[] {Font.class})) != null)
          { try { ((Method)registerMethod).invoke(ge, new Object[] {fnt}); }
            catch (IllegalAccessException x) { }
            catch (InvocationTargetException x) { }
          }
       }
      return success;
    }


   /** @return Load result for the font, session-level entries first; false if never loaded. */
   public static synchronized boolean isFontLoaded(final String fontFamily)
    { if (SessionState.current().sessionStatus.containsKey(fontFamily))
       return (boolean)SessionState.current().sessionStatus.get(fontFamily);
      if (fontLoadStatus.containsKey(fontFamily)) // JVM-level cache
       return (boolean)fontLoadStatus.get(fontFamily);

      return false;
    }
   public static synchronized Font getFont(final String fontFamily)
    { if (SessionState.current().sessionFonts.containsKey(fontFamily))
       return (Font)SessionState.current().sessionFonts.get(fontFamily);
      if (fontsByName.containsKey(fontFamily))
       return (Font)fontsByName.get(fontFamily);
      return null;
    }
   public static synchronized Font getDerivedFont(final String fontFamily, final int style, final int size)
    { if (SessionState.current().sessionFonts.containsKey(fontFamily))
       return ((Font)SessionState.current().sessionFonts.get(fontFamily)).deriveFont(style, size);
      if (fontsByName.containsKey(fontFamily))
       return ((Font)fontsByName.get(fontFamily)).deriveFont(style, size);
      // Unknown names fall back to a plain logical Font of that name.
      return new Font(fontFamily, style, size);
    }

}
