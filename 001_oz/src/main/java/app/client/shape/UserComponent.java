/*
 * Wraps a plugin class loaded by name from the oz.ucomp package and drives it only through
 * reflection. create loads the class, gets an instance from its static GetNewInstance or
 * GetCopyInstance method, and binds a PluginMethods accessor whose Method fields, any of which may
 * be null, serve every later call. Most calls fall back to nothing, false, null or an empty string
 * when the instance, the accessor or the method is missing or the invoked call throws. Drawing
 * prefers a vector shape that updateRegion gets from the plugin and caches; otherwise the plugin
 * paints or prints straight onto the page renderer's graphics. writeState and readState carry the
 * plugin's own bytes in a length-prefixed block.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.awt.image.BufferedImage;
import java.util.Set;

import app.core.DoubleBox;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import app.core.SessionState;
import app.core.StringMap;
import oz.b.writer.DocumentRenderer;
import oz.b.writer.GraphicsCommand;
import oz.b.writer.ResourceCache;
import oz.client.Dimensions;
import oz.client.FontLoader;
import oz.client.cache2.RepositoryAgent;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import oz.client.canvas.PrintCanvas;
import oz.client.data.SortableDataSet;
import oz.viewer.resource.Messages;

public class UserComponent
{
    private String defaultName = "";
    /**
     * Set to "ozc_" plus the component name once the class loads.
     */
    public String className = "";
    private Class userClass;   
    /**
     * Public and assigned directly by layoutItems; the methods below check it or rely on the
     * caught exception when it is null.
     */
    public Object instance;

    //class accessor object
    private PluginMethods accessor;

    /**
     * Resources parsed from the plugin's vector shape string and replayed by draw; null means
     * there is no vector output.
     */
    private ResourceCache cachedShape  = null;
    /**
     * Once set, updateRegion stops calling the plugin until reset clears the flag through a new
     * loadClass.
     */
    private boolean regionDisabled = false;
    private OZUserContentsLoader contentsLoader;

    /**
     * Per thread, maps each component name to the Class loaded on that thread; disposeAll walks
     * only the calling thread's map.
     */
    public static final ThreadLocal cache = new ThreadLocal(); //StringMap of userClass      

    public UserComponent()
    {
        userClass  = null;
        instance  = null;
        contentsLoader  = null;
    }

    /**
     * Always calls reset first, so any previous instance, accessor and cached shape are dropped
     * even when loading fails. dllPath and workPath are not used here.
     */
    private boolean loadClass( String dllPath, String workPath, String compName)
    { 
        reset();
        if (OZ.isNullOrEmptyText(compName)) 
            return false;

        try {
            userClass = Class.forName("oz.ucomp." + compName);
            if (userClass != null)
            {
                className = "ozc_" + compName;

                if (cache.get() == null)
                    cache.set(new StringMap());
                // The first Class recorded for a name on this thread is kept and never replaced.
                if (((StringMap)cache.get()).containsKey(compName) == false)
                    ((StringMap)cache.get()).put(compName, userClass);
            }

            return true;
        } 
        catch (Throwable err) 
        { 
            // On failure the localized message is joined with the fully qualified class name and
            // sent as an error.
            String msg = Messages.getMessage("61038");
            msg += " - ";
            OZ.SEND_ERROR(msg + "oz.ucomp." + compName);
            instance = null;
            return false; 
        }
    }
 
    //class accessor cache ---------------------------------------------------
    private static final StringMap classCache = new StringMap(); 

    /**
     * Leaves accessor null when there is no instance. Accessors are shared across threads in
     * classCache, keyed by the instance's class string, so each plugin class is reflected once per
     * process.
     */
    private void bindAccessor(  )
    {             
        accessor = null;
        if (instance == null)
        	return;
       
       	String instanceName = instance.getClass().toString();
		 
       	synchronized(classCache) 
       	{
       		if (classCache.containsKey(instanceName) == true)
       		{
       			accessor = (PluginMethods) classCache.get(instanceName);
       			return;
       		}
       	}
 
   		// The accessor is built outside the lock. Two threads that miss at the same time may each
   		// build one, and the later put replaces the earlier.
   		accessor = new PluginMethods(instance.getClass()); // cache class accessors
   		synchronized(classCache) 
   		{
   			classCache.put( instanceName, accessor);
   		}
    } 
    
    /**
     * Calls the static no-argument Dispose_static of every class this thread loaded. Classes
     * without it throw NoSuchMethodException, which is swallowed, so the remaining classes are
     * still processed.
     */
    public static void disposeAll() 
    {
        if (cache.get() == null)
            return;
         
        StringMap uclasses = (StringMap)cache.get();
        for (String key : (Set<String>) uclasses.keySet())
        {
            Class compClass = (Class) uclasses.get(key);
            if (compClass == null)
                continue;
            java.lang.reflect.Method disposeMethod;
            try
            {
                disposeMethod = compClass.getDeclaredMethod("Dispose_static");
                if (disposeMethod != null)
                    disposeMethod.invoke(null);
            }
            catch (Throwable err2) {}
        }
    }

    public boolean create( String dllPath, String workPath, String compName, RepositoryAgent agent, String extra) 
    {
        return create( dllPath, workPath, compName, agent, extra, null);
    }

    /**
     * Returns true as soon as the class loads, even if no instance could be made, so callers must
     * check instance. Work path, DLL path, extra parameter and contents loader are applied only on
     * the new-instance path, not to copies.
     */
    public boolean create( String dllPath, String workPath, String compName, RepositoryAgent agent, String extra, Object copyFrom) 
    {
        if (loadClass( dllPath, workPath, compName) == false)
            return false;

        if (copyFrom != null) //create instance for copying
        {
            try
            {
                // GetCopyInstance must be a static method taking one Object; it receives copyFrom
                // and returns the copy.
                java.lang.reflect.Method getCopyInstance = userClass.getDeclaredMethod("GetCopyInstance", Object.class);
                if (getCopyInstance != null)
                {
                    instance = getCopyInstance.invoke( null, copyFrom);
                    //init the class accessor table if NOT present
                    bindAccessor();
                }
            }
            catch (Throwable err3) {}
        }        
        else
        {   //call user class methods (may not exist)
            try 
            {
                java.lang.reflect.Method getInstance = userClass.getDeclaredMethod("GetNewInstance");
                if (getInstance != null)
                {
                    instance = getInstance.invoke(null);
                    bindAccessor();

                    if (instance != null)
                    {
                        Object cached = null;
                        // The session map lookup result is discarded. A fresh accessor is then
                        // built, registered under the instance's class string and used in place of
                        // the one bindAccessor set.
                        StringMap componentClasses = SessionState.current().componentClasses;
                        String instanceName = instance.getClass().toString();
                        
                        synchronized(componentClasses) 
                        {
                            if (componentClasses.containsKey(instanceName) == true)
                            {
                                componentClasses.get(instanceName);
                            }
                        }

                        accessor = new PluginMethods(instance.getClass());
                        synchronized(componentClasses) 
                        {
                            componentClasses.put( instanceName, accessor);
                        }

                        // Each setter has its own try block, so a missing or failing setter does
                        // not stop the ones after it.
                        try
                        {
                            java.lang.reflect.Method setWorkPath = accessor.setWorkPathMethod;
                            if (setWorkPath != null)
                                setWorkPath.invoke( instance, workPath);
                        } 
                        catch( Throwable err2) { }
                        try
                        {
                            java.lang.reflect.Method setDllPath = accessor.setDllPathMethod;
                            if (setDllPath != null)
                                setDllPath.invoke(instance, dllPath);
                        } 
                        catch( Throwable err2) { }
                        try
                        {
                            java.lang.reflect.Method setExtraParam = accessor.setExtraParamMethod;
                            if (setExtraParam != null)
                                setExtraParam.invoke(instance, extra);
                        } 
                        catch( Throwable err2) { }
                    }                    
                }
            } 
            catch (Throwable err) { }
            
            // Runs even if GetNewInstance was missing. A null accessor then throws here and is
            // caught, and contentsLoader stays null.
            try
            {
                java.lang.reflect.Method setLoader = accessor.setContentsLoaderMethod;
                if (setLoader != null)
                {
                    contentsLoader = new OZUserContentsLoader();
                    Object[] te2 = { contentsLoader, agent };
                    setLoader.invoke(instance, te2);
                }
            } 
            catch( Throwable ie2) {}            
        }
        return true;
    }

    private void reset()
    {
        //free any created object
        cachedShape  = null;
        regionDisabled = false;
        accessor = null;
        instance = null;
        userClass  = null;
    }

    /**
     * No instance check: with no plugin bound, the null accessor throws and the error is
     * swallowed.
     */
    public void applyProperties( java.util.Hashtable map)
    {               
        //store key-values pairs into control object
        try
        {
            java.lang.reflect.Method setObjectMap = accessor.setObjectMapMethod;
            if (setObjectMap != null)
                setObjectMap.invoke( instance, map);
        } 
        catch( Throwable err3) {}
    }

    public boolean setProperty( String name, String value)
    {
        if (instance == null)
            return false;

        try
        {
            java.lang.reflect.Method setAttr = accessor.setAttrMethod;
            if (setAttr == null)
                return false;
            
            // A non-Boolean return value causes a ClassCastException, which falls through to
            // false.
            return ((Boolean)setAttr.invoke( instance, name, value)).booleanValue();
        } 
        catch( Throwable err3) {}
        return false;
    }

    public Object getProperty( String name) 
    {
        if (instance == null)
            return null;

        try
        {
            java.lang.reflect.Method getAttr = accessor.getAttrMethod;
            if (getAttr == null)
                return null;

            // The plugin's return value must be a String; anything else is caught and turns into
            // null.
            return (String) getAttr.invoke( instance, name);
        } 
        catch( Throwable err3) {}
        return null;
    }

    //save and restore one control state via output stream
    public void writeState( CJDataOutputStream os, final int version) throws java.io.IOException
    {
        // Layout is a presence boolean, then an int length, then that many bytes. readState
        // consumes the same layout.
        if (instance == null) 
        {
            os.writeBoolean( false);
            return;
        }
        os.writeBoolean( true);

        try
        {   
            java.lang.reflect.Method writeMe = accessor.writeMeMethod;
            if (writeMe != null)
            {
                // Buffering lets the length be written before the bytes, and a writeMe that throws
                // partway leaves nothing of its output in os.
                java.io.ByteArrayOutputStream os2 = new java.io.ByteArrayOutputStream();
                writeMe.invoke(instance, os2);
                os.writeInt(os2.size());
                os.write(os2.toByteArray());
            }
            else
                os.writeInt(0);
        } 
        catch( Throwable err3) 
        {
            os.writeInt(0);
        } 
    }

    /**
     * The instance must already exist, from create, for the bytes to reach the plugin; otherwise
     * they are still read so the stream stays aligned, then discarded.
     */
    public void readState(CJDataInputStream is2, final int version) throws java.io.IOException
    {
        if (is2.readBoolean() == false)
            instance = null;
        else
        {
            int length = is2.readInt();
            if (length > 0)
            {
                byte[] bytes = new byte[length];
                int off = 0;
                // read may return fewer bytes than asked, so it loops until the block is complete
                // and fails with EOFException if the stream ends first.
                while (off < length)
                {
                    int n = is2.read(bytes, off, length - off);
                    if (n < 0)
                        throw new java.io.EOFException();
                    off += n;
                }
                if (instance != null)
                {
                    try
                    {   
                        java.lang.reflect.Method readMe = accessor.readMeMethod;
                        if (readMe != null)
                        {
                            java.io.ByteArrayInputStream is3 = new java.io.ByteArrayInputStream(bytes);
                            readMe.invoke( instance, is3);
                        }
                    } 
                    catch( Throwable err3) {}
                }
            }
        }
    }

    public void draw( BaseCanvas canvas, double x, double y, ShapeStyle controlStyle) 
    {
        if (instance == null)
            return;

        // A vector shape takes priority over the plugin's own paint methods.
        if (updateRegion( controlStyle) == true) 
        {
              // The canvas is offset by (-x, -y) while the cached commands are replayed and moved
              // back by (x, y) afterwards.
              canvas.moveAbs(-x, -y);
              GraphicsCommand command = new GraphicsCommand(cachedShape);
              command.setOutput(canvas);
              command.writeDocument();     
              canvas.moveAbs(  x,   y);
        }
        else if (canvas instanceof PageRenderer)
        { 
            PageRenderer pageRenderer = (PageRenderer)canvas;
            // Print canvases use only the print method. Other page renderers use paintEx and fall
            // back to paint, which takes the same arguments without page width and height.
            // Canvases that are not PageRenderer draw nothing here.
            if (canvas instanceof PrintCanvas)
            {
                try 
                {
                    java.lang.reflect.Method printMethod = accessor.printMethod;
                    if (printMethod != null)
                    {
                        Object[] te2 = { 
                            pageRenderer.getGraphics(), 
                            controlStyle.getFontFamily(),
                            new Double( x), new Double( y),
                            new Double( controlStyle.getScaleX()),
                            new Double( controlStyle.getScaleY()),
                            pageRenderer.getPageNumber(),
                            new Double( pageRenderer.getPageWidth()), 
                            new Double( pageRenderer.getPageHeight())
                        };
                        printMethod.invoke( instance, te2);
                    }
                }
                catch( Throwable err3) { }
            } 
            else
            {
                try 
                {
                    java.lang.reflect.Method paintExMethod = accessor.paintExMethod;
                    if (paintExMethod != null)
                    {
                        Object[] te2 = { 
                            pageRenderer.getGraphics(), 
                            controlStyle.getFontFamily(),
                            new Double( x), new Double( y),
                            new Double( controlStyle.getScaleX()),
                            new Double( controlStyle.getScaleY()),
                            pageRenderer.getPageNumber(),
                            new Double( pageRenderer.getPageWidth()), 
                            new Double( pageRenderer.getPageHeight())
                        };
                        paintExMethod.invoke( instance, te2);
                    } 
                    else
                    {
                        java.lang.reflect.Method paintMethod = accessor.paintMethod;
                        if (paintMethod == null)
                            return;
                        
                        Object[] te2 = { 
                            pageRenderer.getGraphics(), 
                            controlStyle.getFontFamily(),
                            new Double( x), new Double( y),
                            new Double( controlStyle.getScaleX()),
                            new Double( controlStyle.getScaleY()),
                            pageRenderer.getPageNumber()
                        };
                        paintMethod.invoke( instance, te2);
                    }
                }
                catch( Throwable err3) {}
            } 
        }
    }

    public Dimensions getPreferredSize( BaseCanvas canvas, ShapeStyle controlStyle)
    {
        // With no plugin answer, the style's X and Y scale values are returned as the size.
        double X2 = controlStyle.getScaleX();
        double Y2 = controlStyle.getScaleY();

        //use size parameters from property object
        if (instance == null) {
            return new Dimensions(X2, Y2);
        }

        if (canvas instanceof PageRenderer)
        {
            PageRenderer pageRenderer = (PageRenderer)canvas;
            try
            {
                java.lang.reflect.Method getAutosize = accessor.getAutosizeMethod;
                if(getAutosize != null)
                {
                    Object[] te2 = { 
                        pageRenderer.getGraphics(), 
                        controlStyle.getFontFamily(),
                        new Double(X2), new Double(Y2)
                    };
                    // The plugin must return at least two values, width then height. A shorter or
                    // wrong-typed result throws and falls back to the scale values.
                    double[] sizes = (double[])getAutosize.invoke(instance, te2);
                    return new Dimensions(sizes[0], sizes[1]);
                }
            }
            catch(Throwable te2) {}
        }

        return new Dimensions(X2, Y2);
    }

    public boolean handleEvent(SortableDataSet dataSet, int action)
    {
        return false; //not supported
    }

    public String getTooltip( double x, double y) 
    {
        if (instance == null)
            return "";

        try
        {
            java.lang.reflect.Method getTooltip = accessor.getTooltipMethod;
            if (getTooltip == null)
                return "";

            return (String) getTooltip.invoke( instance, x, y);
        } 
        catch( Throwable err3) {}
        return "";
    }

    /**
     * splitBindEx, which also takes objectId, is preferred over splitBind. Each returned piece
     * becomes a new UserComponent in items2, and null pieces are kept as null entries so positions
     * line up.
     */
    public void layoutItems( String library, String workPath, String compName, final BaseCanvas canvas, ShapeStyle controlItem, 
            ObjectList items2, double offset, int objectId, double pageHeight, double maxWidth)
    {      
        if (instance == null)
            return;
        
        if (canvas instanceof PageRenderer)
        {
            PageRenderer pageRenderer = (PageRenderer)canvas;
            try
            {
                java.lang.reflect.Method m = accessor.splitBindExMethod;
                Object te3[] = null; 
                if (m != null)
                { 
                    Object[] te2 = { 
                        pageRenderer.getGraphics(), 
                        controlItem.getFontFamily(),
                        new Double( offset), new Integer( objectId),
                        new Double( pageHeight), new Double( maxWidth)
                    };
                    te3 = (Object[])m.invoke( instance, te2);
                }
                else
                {
                    m = accessor.splitBindMethod;
                    if (m != null)
                    { 
                        Object[] te2 = { 
                            pageRenderer.getGraphics(), 
                            controlItem.getFontFamily(),
                            new Double( offset), 
                            new Double( pageHeight), new Double( maxWidth)
                        };
                        te3 = (Object[])m.invoke( instance, te2);
                    }
                } 

                if (te3 != null) 
                {
                    for (int i = 0; i < te3.length; i++)
                    {
                        Object e2 = te3[i];
                        if (e2 != null)
                        {
                            //create user control object
                            UserComponent ctrl = new UserComponent();
                            // loadClass resets the new wrapper, so the piece must be assigned
                            // after it, not before. library is passed on as the DLL path.
                            ctrl.loadClass( library, workPath, compName);
                            ctrl.instance = e2;
                            ctrl.bindAccessor();
                            items2.add( ctrl);
                        }
                        else
                            items2.add( null);
                    }
                }
            } 
            catch (Throwable err) { }
        }
    }

    /**
     * Returns true only when a vector shape is cached after this call. Any exception, including a
     * null accessor or a font entry without "=>", disables the region for good.
     */
    public Boolean updateRegion( ShapeStyle controlStyle)
    {
        if (regionDisabled)
        {
            cachedShape = null;
            return false;
        }

        try
        {
            java.lang.reflect.Method m = accessor.getFontInfoMethod;
            if (m != null)
            {
                Object te2 = m.invoke( instance, controlStyle.getFontFamily());
                if (te2 != null)
                {
                    // The plugin returns font entries joined by "!oz!", each written as
                    // name=>path; empty entries are skipped.
                    String[] te4 = oz.util.StringSplitter.split( "!oz!", (String)te2);
                    for (int i = 0; i < te4.length; i++)
                    {
                        String te5 = "=>"; // name=>path
                        if (te4[i].length() == 0)
                            continue;

                        int index = te4[i].indexOf(te5);
                        FontLoader.loadFontResource(te4[i].substring(0, index), te4[i].substring(index + 2, te4[i].length()), "", false);
                    }
                }
            }

            m = accessor.paintVectorImageMethod;
            if (m != null)
            {
                Object te2 = m.invoke( instance, controlStyle.getFontFamily(),
                    new Double( controlStyle.getScaleX()),
                    new Double( controlStyle.getScaleY()));
                // A null result clears the cache, while an empty string leaves any earlier
                // cachedShape in place.
                if (te2 == null)
                    cachedShape = null;
                else
                {
                    String shape2 = (String)te2;
                    if (OZ.isNullOrEmptyText(shape2) == false)
                    {  
                        DocumentRenderer renderer = new DocumentRenderer( shape2, 0);
                        renderer.setAntialias(true);
                        renderer.skipSpace(true);
                        cachedShape = renderer.getResources();
                    }
                }
            }
            else
            {
                // No vector method means the plugin never supplies shapes, so later calls skip
                // reflection entirely.
                regionDisabled = true;
                cachedShape = null;
            }
        } 
        catch( Throwable err3) 
        {
            regionDisabled = true;
            cachedShape = null;
        }

        return (cachedShape != null);
    }

    /**
     * The plugin must return an array of at least seven elements with a non-null first element.
     * Elements 1–6 are written back into the resource, format and four box refs, and element 0 is
     * returned; otherwise the refs stay unchanged and null is returned.
     */
    public String getLabel( ShapeStyle controlStyle,
            StringRef resourceRef, IntRef formatRef,
            DoubleBox xRef, DoubleBox yRef, DoubleBox wRef, DoubleBox hRef)
    {
        try
        {
            java.lang.reflect.Method m = accessor.paintPdfPageMethod;
            if (m == null)
                return null;

            Object te2 = m.invoke( instance, controlStyle.getFontFamily(),
                xRef.value, yRef.value, wRef.value, hRef.value);
            if (te2 == null)
                return null;
                
            Object[] te3 = (Object[])te2;
            if (te3.length > 6 && te3[0] != null)
            {
                resourceRef.value = (byte[])te3[1];
                formatRef.value   = ((Integer) te3[2]).intValue();
                xRef.value        = ((Double) te3[3]).doubleValue();
                yRef.value        = ((Double) te3[4]).doubleValue();
                wRef.value        = ((Double) te3[5]).doubleValue();
                hRef.value        = ((Double) te3[6]).doubleValue();
                return (String)te3[0];
            }
        }
        catch( Throwable err3) { }
        return null;
    }

    /**
     * Expects at least five elements: an image, then x, y, width and height, all written back into
     * the refs. Returns true only when that update happens.
     */
    public Boolean computeBounds( ShapeStyle controlStyle,
            StringRef imageRef, DoubleBox xRef, DoubleBox yRef, 
            DoubleBox wRef, DoubleBox hRef)
    {
        try
        {
            java.lang.reflect.Method m = accessor.paintBitmapImageMethod;
            if (m != null)
            {
                Object te2 = m.invoke( instance, controlStyle.getFontFamily(),
                    imageRef.value, xRef.value, yRef.value, wRef.value, hRef.value);
                if (te2 != null)
                {
                    Object[] te3 = (Object[]) te2;
                    if (te3.length > 4 && te3[0] != null)
                    {
                        imageRef.value = (BufferedImage)te3[0];
                        xRef.value        = ((Double) te3[1]).doubleValue();
                        yRef.value        = ((Double) te3[2]).doubleValue();
                        wRef.value        = ((Double) te3[3]).doubleValue();
                        hRef.value        = ((Double) te3[4]).doubleValue();
                        return true;
                    }
                }
            }
        }
        catch( Throwable err3) { }
        return false;
    }

    /**
     * Returns the plugin's Boolean for the style's font family, and false when the method is
     * missing or the call fails.
     */
    public Boolean isEnabled( ShapeStyle controlStyle) 
    {
        try
        {
            java.lang.reflect.Method m2 = accessor.downloadForRaMethod;
            if (m2 != null)
            {
                return (Boolean) m2.invoke( instance, controlStyle.getFontFamily());
            }
        }
        catch( Throwable err3) { }
        return false;
    }
}
