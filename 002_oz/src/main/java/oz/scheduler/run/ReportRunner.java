/*
 * Runs one report job on its own thread through the reflectively loaded report API, then parses
 * the returned text for print and export results. The text is split into lines. Lines inside a
 * block opened by "oz printer" give the status, printer code, copy and page counts, file names and
 * printer name. Lines inside an "oz export" block give page counts, field names and export data.
 * success ends true only when a printer block reports status "0", and callers read the parsed
 * values through the getters.
 */
package oz.scheduler.run;

import com.ralreto.log4oz.OZLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import oz.OZLogThreadLocal;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.main.PropertiesManager;
import oz.util.StringUtil;

public class ReportRunner extends Thread {

	/**
	 * Looked up once and then reused by every instance.
	 */
	private static Method runMethod = null;

	String appName;
	
	OZLog log;

	boolean success = false;

	StringBuffer  output = null;
	
	private int pageCount = 0;
	private String printerCode = "";
	private int copyCount = 0;
	private String fileNames = "";
	private String printerName = "";
	private StringBuffer exportFields = new StringBuffer();
	
	private String clientKey = null;
	
	String threadName = null;
	
	
	private StringBuffer exportBuffer = new StringBuffer();
	
	


	public String getPrinterName(){
		return this.printerName;
	}
	
	public String getFileNames(){
		return this.fileNames;	
	}

	
	public String getPrinterCode(){
		return this.printerCode;
	}

	public int getPageCount(){
		return this.pageCount;
	}
	
	public int getCopyCount(){
		return this.copyCount;
	}
	
	public StringBuffer getExportFields(){
		return this.exportFields;
	}
	
	public StringBuffer getExportBuffer() {
		return exportBuffer;
	}

	boolean interrupted = false;

	
	public ReportRunner(OZLog log,StringBuffer output,String appName) {
		this.appName = appName;
		this.log = log;
		this.output = output;
	}
	
	public ReportRunner(OZLog log,StringBuffer output,String appName,String clientKey) {
		this.appName = appName;
		this.log = log;
		this.output = output;
		this.clientKey = clientKey;
	}	
	

	public void run() {
		
		if(PropertiesManager.isLogRouterEnabled()){
			log.setRouteKey(StringUtil.asString(OZLogThreadLocal.get()));
		}
		this.threadName = Thread.currentThread().getName();
		
    	if(clientKey != null){
    		ClientManager.getInstance().putThread(clientKey,threadName);
    	}
		
		
		String exportString = "";
		try {
			Object invokable = null;
			invokable = Class.forName("oz.api.OZReportAPI").newInstance();
			if (runMethod == null) {
				runMethod = invokable.getClass().getMethod("runToScheduler",
								new Class[] { String.class,String.class,Object.class ,String.class});
			}

			String tid = threadName.replace(':','_');
			
			
			String op = System.currentTimeMillis() + "_" + tid;
			String opId = "" + op.hashCode();

			// On any failure exportString stays empty, so parsing finds no blocks and success ends
			// false. An interrupt is the exception: it returns before parsing.
			exportString = (String)runMethod.invoke(invokable, new Object[] {appName,"^OZSEP^",log,opId});


		} catch (Throwable t) {
			if ( t instanceof InvocationTargetException ) {
				InvocationTargetException inv = (InvocationTargetException) t;
				if ( inv.getTargetException() != null )  {
					t = inv.getTargetException();	
				}
			}
			
			
			if ( t instanceof InterruptedException) {
				interrupted = true;
				output.append("oz app error "+ t.getMessage());
				success = false;
				log.error("Applet Export Exception =" + t.getLocalizedMessage(),t);
				
				return;
			}
			output.append("oz app error "+ t.getMessage());
			log.error("Applet Viewer ClassLoader Exception =" + t.getLocalizedMessage(),t);
			success = false;

			
		}
		
		int line = 0;
		int xmlLine = 0;
		
		int parse = 0;
		int xmlParse = 0;
		
		
		boolean result = false;
		
		String regString = "\n(?=\n)";
		// StringTokenizer drops empty tokens, so each blank line is turned into a single space to
		// keep line positions counted. For example, "a\n\nb" yields the tokens "a", " " and "b".
		exportString = exportString.replaceAll(regString, "\n ");
		
		StringTokenizer st = new StringTokenizer(exportString, "\n");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			// Tokens are appended to the output buffer without their line breaks.
			output.append(token);
			
			if ( parse == 0 && token.indexOf("oz printer") >= 0 ) {
				parse = 1;
				line = 0;
			}
			
			if ( parse != 0 && token.indexOf("/oz printer") >= 0 ) {
				parse = 0;
			}
			
			if (parse != 0) {

				switch (line) {
					case 2:	
						// Each printer block overwrites result, so the last block read decides
						// success.
						if("0".equals(token)){
							result = true;
						}else{
							result = false;
						}
						break;
					case 4:	
						this.printerCode = token;	
						break;
					case 5: 
						this.copyCount += StringUtil.parseInt(token,0);	
						break;
					case 6: 
						this.pageCount += StringUtil.parseInt(token,0);	
						break;
					case 7: 
						if(fileNames != null && fileNames.length()>0){
							fileNames = fileNames + ";" + token;
						}else{
							fileNames = token;
						}
						
						break;
					case 9:
						this.printerName = token;
						break;
				}
			}
			// line keeps counting outside blocks and is reset only by the next opening marker.
			line++;
			
			if (xmlParse == 0 && token.indexOf("oz export") >= 0 ) {
				xmlParse = 1;
				xmlLine = 0;
			}

			if ( xmlParse != 0 && token.indexOf("/oz export") >= 0 ) {
				xmlParse = 0;
			}

			if (xmlParse != 0 ) {
				switch (xmlLine) {
					case 4: 
						// Page counts from export blocks add to those from printer blocks.
						this.pageCount += StringUtil.parseInt(token);	
						break;
					case 5:     
						// Tokens ending in a space, including blank lines turned into a single
						// space, are not recorded; each recorded field is followed by "|".
						if(!token.endsWith(" ")){
							this.getExportFields().append(token).append("|");
						}   
						break;
					case 6: 	
						exportBuffer.append(token);
						break;
				}
			}
			xmlLine++;
			
		}
		
		success = result;

	}

}
