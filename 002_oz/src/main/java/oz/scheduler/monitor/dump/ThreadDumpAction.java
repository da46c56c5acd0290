/*
 * Captures a text thread dump of the JVM and returns it in a Hashtable with a suggested download
 * name; no file is written here. Failures give result "false", empty dump and name, and errorCode
 * 1041602.
 */
package oz.scheduler.monitor.dump;

import com.ralreto.log4oz.OZLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import oz.framework.log.OZLogManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.v1.monitoring.common.Parameters;
import oz.webconsole.v1.monitoring.model.PID;

public class ThreadDumpAction extends BaseConfigHandler{
	private static final OZLog logger = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer() +".ThreadDump");

	public Hashtable dumpThreads(){
		String result = "";
		Hashtable ht = new Hashtable();
		try{
			result = StringUtil.getThreadDump();	
			// The name has the form threaddump-<host>-<pid>-yyyyMMdd_HHmmss.txt, with the time in
			// the default time zone.
			DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
			final String fileName = "threaddump-" + Parameters.getHostName() + '-' + PID.getPID() + '-' 
					+ df.format(new Date()) + ".txt";
			
			ht.put("result", "true");
			ht.put("errMsg", "");
			ht.put("dump", result);
			ht.put("fileName", fileName);
			ht.put("errorCode", "0");
		}catch(Throwable t){
			logger.error(t.getMessage(), t);
			ht.put("result", "false");
			ht.put("fileName", "");
			ht.put("dump", "");
			ht.put("errMsg", t.getMessage());
			ht.put("errorCode", "1041602");
		}finally{
		}	
		
		return ht;
	}

}
