/*
 * Takes a heap dump through Action.getDump, zips it into the same directory and reports the zip's
 * absolute path and name in a string-valued Hashtable. Any Throwable gives result "false" and
 * errorCode 1041604.
 */
package oz.scheduler.monitor.dump;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.v1.monitoring.common.InputOutput;
import oz.webconsole.v1.monitoring.model.Action;

public class HeapDumpAction extends BaseConfigHandler{
	private static final OZLog logger = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer() +".HeapDump");
	public Hashtable dumpHeap(){
		Hashtable result = new Hashtable();
		Action action = new Action();
		File f = null;
		try{
			f = action.getDump();
			Object lock = null;
			// The zip sits beside the dump and takes the dump's name plus ".zip", for example
			// heap.hprof becomes heap.hprof.zip.
			File zippedFile = new File(f.getParentFile(),f.getName()+".zip");
			InputOutput.zipFile(f, zippedFile);
			InputOutput.deleteFile(f);
			result.put("result", "true");
			result.put("errMsg", "");
			result.put("fullPath", zippedFile.getAbsolutePath());
			result.put("fileName", zippedFile.getName());
			result.put("errorCode", "0");
		}catch(Throwable t){
			logger.error(t.getMessage(), t);
			result.put("result", "false");
			result.put("fullPath", "");
			result.put("fileName", "");
			result.put("errMsg", t.getMessage());
			result.put("errorCode", "1041604");
		}finally{
			// Runs even when zipping or the explicit delete failed, so the unzipped dump does not
			// stay on disk.
			if(f != null && f.exists()) f.delete();
		}
		return result;
	}
}
