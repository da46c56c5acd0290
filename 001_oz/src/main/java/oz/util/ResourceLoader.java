package oz.util;

import app.core.BarcodeException;
import app.core.SessionState;
import common.io.resource.ResourceHandle;
import common.io.url.UrlAllowList;
import common.io.vfs.VirtualFileInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import oz.cframework.cp.io.Environment;

/**
 * Loads file resources with optional path-allowlist enforcement.
 * The allowlist is taken from the current session.
 */
public class ResourceLoader
{
	/**
	 * null means no filtering: isPathAllowed then allows every path. No session also gives null.
	 */
	public static UrlAllowList getPathFilter(){
		// This viewer type runs without a path filter.
		if (Environment.s_nRViewerType == 4194304){
			return null;
		}else{
			SessionState s=SessionState.current();
			if (s!=null){
				return s.getWhitelist();
			}else{
				return null;
			}
		}
	}
	public static void addPath(String path){
		if (path == null || path.isEmpty()) {
			return;
		}
		UrlAllowList filter=getPathFilter();
		if (filter!=null){
			// The entry is trimmed, but isAllowed receives paths untrimmed.
			filter.addEntry(path.trim());
		}
	}
	public static boolean isPathAllowed(String path){
		UrlAllowList filter=getPathFilter();
		return filter==null || filter.isAllowed(path);
	}
	public static void checkPath(String path){
		if (!isPathAllowed(path)){
			throw new BarcodeException("blocked by path filter: "+path);
		}
	}
	public static ResourceHandle loadFile(String path)throws IOException, URISyntaxException{
		return openFile(path,true);
	}
	/**
	 * Open a file after checking its path against the path filter.
	 * The handle is closed again if opening fails.
	 */
	public static ResourceHandle openFile(String path,boolean bDecompress)throws IOException, URISyntaxException
	{
		// Checked before any handle is created, so a blocked path opens nothing.
		checkPath(path);
		ResourceHandle hf=new ResourceHandle();
		try{
			hf.open(path,bDecompress);
		}catch(Throwable e){
			// Closes the handle on any failure, then rethrows the original exception.
			hf.close();
			throw e;
		}
		return hf;
	}
	/**
	 * Helper: read all bytes of the file at the given path into a byte array.
	 */
	public static byte [] readAllBytes(String path)throws IOException{
		byte [] arBuff=new byte[1024];
		VirtualFileInputStream fin=null;
		ByteArrayOutputStream bos=null;
		try{
			// Inside try so the finally block runs. Nothing is open yet if the check throws.
			checkPath(path);
			fin=new VirtualFileInputStream(path);
			bos=new ByteArrayOutputStream();
			int nRead,nDataOfs=0;
			while((nRead=fin.read(arBuff))!=-1){
				bos.write(arBuff, 0, nRead);
			}
			return bos.toByteArray();
		}finally{
			try{
				if (fin != null) fin.close();
			}catch(Exception e2){}
			try{
				if (bos != null) bos.close();
			}catch(Exception e2){}
		}
	}
}
