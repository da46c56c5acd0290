/*
 * Saves and reloads cached data in files named from a 64-bit hash of a path or URL, placed under
 * the current session's base URL. save writes the key string first, then a boolean flag and either
 * a view (flag true) or a module preceded by its journal count (flag false). load requires the
 * flag to be true, reads the rest as a data module, and builds a fresh Protocol view from it
 * through a TableBuilder. I/O failures on either side surface as BarcodeException, and errors
 * while closing are ignored.
 */
package oz.cache.shared;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;

import app.core.SessionState;
import oz.builder.TableBuilder;
import oz.cell.Protocol;
import oz.cell.ProtocolFactory;
import oz.cell.Storable;
import oz.datamodule.model.BindingModuleFactory;
import oz.datamodule.model.DataModule;
import app.core.BarcodeException;

/**
 * Implements the Shared File Caching mechanism.
 *
 * Cache keys are derived from a 64-bit hash of the original
 * file path [or URL].
 *
 */
public class SharedFileCache
{
    /**
     * Formats the 64-bit hash as two unpadded hex halves, high then low, so keys vary in length.
     * For "AB" the hash is 2211, which gives "0" followed by "8a3".
     */
    public static String toHexKey(String key)
    {
        long l = hashString(key);
        return String.format("%x%x", (l >>> 32), (l & 0xFFFFFFFFL));
    }
    
    /**
     * Runs two 32-bit multiply-by-33 accumulators side by side: a takes each char's high byte and
     * b the whole char, and a becomes the upper word. For "AB", a stays 0 while b goes 65, then
     * 65*33+66 = 2211. Both accumulators wrap silently on overflow.
     */
    public static long hashString(String value)
    {
    	int a = 0;
    	int b = 0;
    	for (int i = 0; i < value.length(); i++)
    	{
    		a = (a << 5) + a + (value.charAt(i) >>> 8);
    		b = (b << 5) + b + value.charAt(i);	
    	}
    	return (((long)a & 0xFFFFFFFFL) << 32) | ((long)b & 0xFFFFFFFFL) ;
    }
    
    /**
     * Save/Update a Shared File.
     * 
     * @param key Shared File key
     * @param crosstabView view written when mod is null
     * @param mod module written when crosstabView is null
     * @return false if both crosstabView and mod are null
     */
    public static boolean save(String key, Protocol crosstabView, Storable mod, int reportRound)
    {
        String filePath = cacheFileName(key);		
        CJDataOutputStream out = null;
        try
        {
        	out = new CJDataOutputStream(new BufferedOutputStream(new VirtualFileOutputStream(filePath)));
        	out.writeString(key);
        	// The key has already been written at this point, so even when both arguments are null
        	// a file holding just the key is left behind before false is returned.
        	if ((crosstabView != null) || (mod != null))
        	{
        		if (mod == null)
        		{
        			// This flag tells load how to read the rest of the file, and load accepts only
        			// true.
        			out.writeBoolean(true);
        			crosstabView.writeTo(out);
        		}
        		else if (crosstabView == null)
        		{
        			out.writeBoolean(false);
        			// A module record carries its journal count ahead of the module's own data.
        			out.writeInt(mod.getJournal().count());
        			mod.write(out);
        		}
        		out.flush();
        		return true;
        	}
        }
        catch (IOException ioe)
        {
        	throw new BarcodeException(ioe);
        }
        finally
        {
        	try { if (out != null) out.close(); }
        	catch (IOException ioe)	{ /* Ignored */ }
        }
        return false;
    }
    
    public static String cacheFileName(String url)
    {
    	String path = cachePath(url);
    	return path + ".o~j";	
    }
    
    public static String cachePath(String url)
    {
    	String cacheFolder = cacheDirectory();
    	String sep = "";
    	// The hash is printed as a signed decimal long, so the name may start with a minus sign,
    	// and backslashes from the session base are turned into slashes.
    	return String.format("%s%s", cacheFolder, hashString(url))
    			.replace("\\", "/");
    }
    
    /** Return the cache directory. */
    public static String cacheDirectory()
    {
    	return SessionState.current().baseUrl;
    }
    
    /**
     * Loads a Shared File.
     * 
     * @param url The shared file path or URL
     */
    public static Protocol load(String url, int reportRound)
    {
    	String fileName = cacheFileName(url);
    	if ("".equals(fileName)) return null;
    	File file = new VirtualFile(fileName);
    	if (file.exists())
    	{
    		String absPath = file.getAbsolutePath();	
    		CJDataInputStream dataInput = null;
    		try
    		{
    			dataInput = new CJDataInputStream(new BufferedInputStream(new VirtualFileInputStream(absPath)));
    			// Skips the stored key, so the hashed file name is the only link between the file
    			// and this url.
    			dataInput.readString();
    			boolean isHCDataModule = dataInput.readBoolean();
    			if (!isHCDataModule)
    				throw new BarcodeException("This Shared File for [" + url + "] is not HCDataModule");
    			DataModule dataModule = BindingModuleFactory.create(
    					1);
    			dataModule.readFrom(dataInput);

    			Protocol protocol = ProtocolFactory.create(1);
    			TableBuilder bldr = new TableBuilder(dataModule, protocol);
    			if ((bldr != null))
    			{
    				bldr.build();
    				protocol.initView(dataModule);

    				dataModule = null;
    			}
    			dataInput.close();
    			return protocol;
    		}
    		catch (Throwable ioe)
    		{
    			// Any failure here, including the flag check just above, is wrapped in a new
    			// BarcodeException that keeps the cause's message.
    			throw new BarcodeException(ioe, ioe.getMessage());
    		}
    		finally
    		{
    			try { if (dataInput != null) dataInput.close(); }
    			catch (IOException ioe) { /* Ignored */ }
    		}
    	}
    	// A missing cache file yields null rather than an error.
    	return null;
    }
    
}
