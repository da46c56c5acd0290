package oz.scheduler.run;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.OZLogThreadLocal;
import oz.dm.Parameter;
import oz.framework.api.IReportInfo;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZDMaker;
import oz.framework.log.OZLogManager;
import oz.scheduler.MemoryThrottle;
import oz.scheduler.SchedulerException;
import oz.scheduler.task.CompositeTask;
import oz.scheduler.task.DataJob;
import oz.scheduler.task.DataModuleInfo;
import oz.scheduler.task.ExportFile;
import oz.scheduler.task.ExportRequest;
import oz.scheduler.task.ExportTask;
import oz.scheduler.task.ScheduledTask2;
import oz.scheduler.main.LogConfigurator;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.ude.OZUDEPostTarget;
import oz.scheduler.udl.OZEndTarget;
import oz.scheduler.udl.OZExecuteTarget;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;

/**
 * 스케쥴러 스레드 실행기. <code>task</code> 정보를 이용하여 리포트 생산 작업 수행
 */
public class ExportRunner extends Thread implements OZUDEPostTarget, OZEndTarget, OZExecuteTarget {
	protected OZLog cat = null;
	private static OZLog monitorLog = OZLogManager.getLogger("scheduler_monitor"); 
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	ScheduledTask2 task;

	private String taskName;

	private Vector exportFiles = null; // 생성되어야할 exporFile 리스트

	private boolean aborted = false;

	private StringBuffer logBuffer = new StringBuffer();  // 출력 결과 한 문자열로 누적함.
	private boolean timedOut = false;
	
	String reportKey = "";
	
	static OZLog logger = null;
	
	private String errorMessage = "";
	private String phase = "";

	private String errorMsg = "";
	private String exportPath = "";
	
	private void exportOzu() throws IOException, OZCPException, SchedulerException {
		ExportTask exportTask = (ExportTask) task;
		String rootDir = PropertiesManager.getRepositoryRootDir();
		String[] oziNames = exportTask.getExportTypes();
		Vector oziInfos = exportTask.getOdiInfos();

		DataModuleInfo[] oziInfo = new DataModuleInfo[oziInfos.size()];
		oziInfos.copyInto(oziInfo);

		exportFiles = exportTask.getExportFiles();
		// Exactly one export file is accepted here. Because of this check, the later size() > 0
		// test always passes.
		if (exportFiles.size() != 1) {
			throw new OZCPException("[" + task.getTaskId() + "] too many export list.");
		}

		StringBuffer errBuf = new StringBuffer();
		errBuf.append("OZU Viewer Parameter\n");
		
		ExportFile exportFile = (ExportFile) exportFiles.elementAt(0);
		// The separator is added after the root directory only when there is no storage manager.
		// With a storage manager, root and format or path are joined directly.
		StringBuffer sb = new StringBuffer(rootDir + (PropertiesManager.getStorageManager() == null ? File.separator : ""));
		if (exportFile.isByFormat()) {
			sb.append(exportFile.getFormat());
		}
		else {
			sb.append(exportFile.getPath());
		}
		exportFile.exportDir = resolveDirectory(sb.toString());
		exportFile.fileName = exportFile.name;

		// The OZU-only switch applies only when the single requested type is "ozu"
		// (case-insensitive). Any other type list leaves the include flags as they were.
		if (oziNames.length == 1 && oziNames[0].equalsIgnoreCase("ozu")) {
			// ONLY OZU
			exportFile.includeOzu = true;
			exportFile.includeOzd = false;
		}

		if (exportFiles.size() > 0) {
			createTempDirectories(task.getTaskId());

			// get an OZD/OZU Maker
			OZDMaker maker = exportTask.getMaker(true);
			maker.getUSL("", "/", null);
			maker.addApplicationParameter("odi.fetchunit", "DM_PER_DATAMODULE");

			StringBuffer sbOZI = new StringBuffer();
			for (int i = 0; i < oziInfo.length; i++)
				sbOZI.append(oziInfo[i].getName() + ",");

			// This drops the trailing comma, so names A and B give "A,B," and then "A,B". With no
			// ODI infos the buffer is empty, and substring(0, -1) throws
			// StringIndexOutOfBoundsException.
			String tmp = sbOZI.toString().substring(0, sbOZI.toString().length() - 1);
			maker.addApplicationParameter("odi.odinames", tmp);
			errBuf.append("odi.odinames=" + tmp + "\n");
	           
			// add ODI parameters
			exportTask.loadParameters("");

			String[] args = null;
			String[] texts = null;
			int paramCount = 0;
			Hashtable table = null;
			for (int i = 0; i < oziInfo.length; i++) {
				table = new Hashtable();
				paramCount = oziInfo[i].getParameterCount();
				args = oziInfo[i].getParameterNames();
				texts = oziInfo[i].getParameterValues();

				maker.addApplicationParameter("odi." + oziInfo[i].getName() + ".fetchunit", "DM_PER_DATAMODULE");
				errBuf.append("odi." + oziInfo[i].getName() + ".fetchunit=DM_PER_DATAMODULE\n");

				maker.addApplicationParameter("odi." + oziInfo[i].getName() + ".pcount", paramCount + "");
				errBuf.append("odi." + oziInfo[i].getName() + ".pcount=" + paramCount + "\n");

				for (int j = 0; j < paramCount; j++) {
					// applyParameter gets "name=value" and may return it in that form. Only the
					// part after the first '=' is kept, so "id=7" becomes "7". A value whose '='
					// is at index 0 is kept whole.
					texts[j] = exportTask.applyParameter("", "odi." + oziInfo[i].getName() + ".args" + (j + 1), args[j] + "=" + texts[j]);
					if (texts[j].indexOf("=") > 0)
						texts[j] = texts[j].substring(texts[j].indexOf("=") + 1);
					maker.addApplicationParameter("odi." + oziInfo[i].getName() + ".args" + (j + 1), args[j] + "=" + texts[j]);
					errBuf.append("odi." + oziInfo[i].getName() + ".args" + (j + 1) + "=" + args[j] + "=" + texts[j] + "\n");
					// The same resolved values go both to the application parameters and to the
					// per-ODI table passed below.
					table.put(args[j], texts[j]);						
				}
				
				maker.addODIParameter(oziInfo[i].getName(), oziInfo[i].getSourceCategory(), oziInfo[i].getSourceName(), table);
			}

			// repository url stored paramters
			Vector vUrls = exportTask.getUrls();
			String[] urls = new String[vUrls.size()];
			vUrls.copyInto(urls);
			errBuf.append("urls=" + vUrls.toString() + "\n");

			reportKey = exportTask.getTaskId() + exportTask.getCategoryName() + "/" + exportTask.getReportName();
			reportKey = PathNormalizer.normalize(reportKey);
			
			MemoryThrottle sema = PeriodicallyCheck.sema;
			if ( (LogConfigurator.monitorPoint==2 || LogConfigurator.monitorPoint==3 || LogConfigurator.monitorPoint==6 || LogConfigurator.monitorPoint==7))
				logStatus(reportKey, "EXE");

			// The phase and the collected parameter text are set before registering this object
			// for tracing and calling getOZU. This way a callback during the call can report them.
			phase = "EXE";
			errorMessage = errBuf.toString();
			PropertiesManager.setTraceUDL(this);
			
			InputStream is = maker.getOZU(exportTask.getReportName(), exportTask.getCategoryName(), urls);
			
			// byte stream --> file stream 
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(exportFile.outputDir.getAbsolutePath() + "/" + exportFile.fileName);
				byte[] data = new byte[2048];
				int nPos = -1;
				// The loop copies until read returns -1. A zero-length read writes nothing and
				// continues.
				while ((nPos = is.read(data)) >= 0) {
					fos.write(data, 0, nPos);
				}
				fos.flush();
			}
			catch (Exception e) {
				// Errors while writing the file are only logged. The method then returns normally,
				// and only the stream is closed.
				cat.error(e);
			}
			finally {
				if (fos != null) {
					try {
						fos.close();
					}
					catch (Exception e) {
					}
				}
			}
		}
	}
	
	private void logStatus(String name, String phase){
		if(PropertiesManager.isLogRouterEnabled()){
			OZLog logger = OZLogThreadLocal.getScMonitor("scheduler_monitor");
			logger.info(buildMemoryLogLine(name, phase,this.getConcurrentCount(), this.getWaitQueueCount()));
		} else{
			monitorLog.info(buildMemoryLogLine(name, phase,this.getConcurrentCount(), this.getWaitQueueCount()));
		}
	}

	/*
	 * 해당 Print Job 을 수행.
	 */
	private boolean printViewer() throws OZCPException, SchedulerException {
		DataJob dataJob = (DataJob) task;

		StringBuffer paramBuf = new StringBuffer();
		Vector froms = dataJob.getFormIds();
		Hashtable root_form_table = dataJob.getFormParameters();
		Enumeration names = null;
		SortProperties table = null;
		String froms_id = null;
		String param_name = null;
		for (int i = 0; i < froms.size(); i++) {
			froms_id = (String) froms.elementAt(i);
			table = (SortProperties) root_form_table.get(froms_id);
			if (table != null) {
				paramBuf.append(joinTokens(DataJob.getFormHeader(froms_id), "\n", "^OZSEP^"));
				dataJob.registerForm(froms_id);
				
				SortProperties tmpParams = fixFetchModes(table);
				 
				names = tmpParams.propertyNames().elements();
				while (names.hasMoreElements()) {
					param_name = (String) names.nextElement();
					if (!froms_id.equals(""))
						paramBuf.append(froms_id + ".");
					paramBuf.append(param_name + "=" + dataJob.resolveValue(froms_id, param_name, tmpParams.getProperty(param_name, "")));
					paramBuf.append("^OZSEP^");
				}
			}
		}
		
		// REPOSITORY AGENT
		paramBuf.append("repository_agent.try_license_count_check=true"); 
		paramBuf.append("^OZSEP^");

		// OZ_ID
		String id = dataJob.getConfig().getProperty("global.processorid", "");
		// If global.processorid is not configured, the task id is used as the processor id.
		if (StringUtil.isEmpty(id)) {
			paramBuf.append("global.processorid=" + dataJob.getTaskId());
		} else {
			paramBuf.append("global.processorid=" + id);
		}
		paramBuf.append("^OZSEP^");
		paramBuf.append("html5svgviewer.rootpath=" + getRootFilePath(dataJob.getTaskId()));
		paramBuf.append("^OZSEP^");
		
		String filterPath = getParamFilePath(dataJob.getTaskId());
		OutputStreamWriter osw = null;
		// The same text is kept in errorMessage so it can be reported if the print fails.
		this.errorMessage = paramBuf.toString();
		try {
			osw = new OutputStreamWriter(new FileOutputStream(filterPath), "UTF-8");
			// A U+FEFF byte order mark is written first, followed by the parameter text in UTF-8.
			osw.write(0xFEFF);
			osw.write(this.errorMessage);
			osw.flush();
		}
		catch (Exception e) {
			cat.error(e.getMessage());
			throw new OZCPException("Param file write error : " + e.getMessage());
		} finally {
			try {
				osw.close();
			}catch(Exception e){
				
			}
		}

		boolean result = false;
		reportKey = dataJob.getTaskId() + dataJob.getCategoryName() + "/" + dataJob.getReportName();
		
		// There is one initial attempt and then at most retryCount more. A timeout that was not an
		// abort retries without checking the log. Otherwise the loop stops early once
		// checkPrintError reports success or the run was aborted.
		result = printOnce(filterPath);
		int retryCount = dataJob.getRetryCount(); // retry count
		for (int i = 0; i < retryCount; i++) {			
			if (timedOut && !aborted) { // timed out
				cat.debug("Viewer print time out. Retry count " + (i + 1));
				result = printOnce(filterPath);
			}
			else {
				if (checkPrintError(result) || aborted) {
					return result;
				}

				cat.debug("Viewer print failed. Retry count " + (i + 1));
				result = printOnce
				(filterPath);
			}
		}
		return result;
	}
	
	/**
	 * Any "oz app error" text in the accumulated viewer output turns the result into false. The
	 * log message tells a failed run apart from a partly failed one.
	 */
	private boolean checkPrintError(boolean success){
		if(logBuffer.toString().indexOf("oz app error") >=0){
			if (success) {
				cat.error("Viewer print partially failed. [" + logBuffer.toString() + "]");
			}
			else {
				cat.error("Viewer print failed. [" + logBuffer.toString() + "]");
			}
			success = false;
		}
		return success;
	}
	
	/**
	 * The table is changed in place and the same object is returned. When any key ending in
	 * ".fetchtype" is "concurrent", every key ending in ".clientdmtype" whose value is "normal"
	 * becomes "memory", whatever its prefix.
	 */
	private SortProperties fixFetchModes(SortProperties params){
		Enumeration names = params.propertyNames().elements();
		String name = null;
		
		String fetchType = null;
		String clientName = null;
		String clientType = null;
		
		while (names.hasMoreElements()) {
			name  = (String) names.nextElement();
			if(name.toLowerCase().endsWith(".fetchtype") ){
				fetchType = params.getProperty(name, "batch");
				Enumeration names1 = params.propertyNames().elements();
				while (names1.hasMoreElements()) {
					clientName  = (String) names1.nextElement();
					if(clientName.toLowerCase().endsWith(".clientdmtype") ){
						clientType = params.getProperty(clientName, "memory");						
						if(fetchType.equalsIgnoreCase("concurrent") && clientType.equalsIgnoreCase("normal")){
							params.setProperty(clientName, "memory");
							cat.debug("FETCH_MODE='CONCURRENT' AND CLIENTDMTYPE='NORMAL' does not supported.");
							cat.debug("CLIENTDMTYPE value is converted 'MEMORY'.");
						} 
					}
				}				
			}
		}			
		return params;
	}
	
	/**
	 * This builds "key=fmt1/fmt2^OZSEP^". For a "childN" request it takes files whose key starts
	 * with "childN.". Otherwise it takes files whose key has no dot. For example, root files pdf
	 * and xls under key k give "k=pdf/xls^OZSEP^". With no match it gives "k=^OZSEP^".
	 */
	private String buildExportList(String exportOzd, String key, String exportList) {
    	StringBuffer exportStr = new StringBuffer(key + "=");
    	ExportFile ef;
    	String relKey;
    	String childKey; 
    	int index = 0;
    	
    	if (exportOzd.startsWith("child")) {
    		relKey = exportOzd + ".";
    		for (int i = 0; i < exportFiles.size(); i++) {
    			ef = (ExportFile) exportFiles.elementAt(i);
    	    	childKey = ef.getKey();
            	if (childKey.startsWith(relKey)){
            		exportStr.append(ef.getFormat() + "/");
    		    	index ++;
            	}
    		}    		
    	}
    	else {
    		relKey = "";
    		for (int i = 0; i < exportFiles.size(); i++) {
    			ef = (ExportFile) exportFiles.elementAt(i);
    	    	childKey = ef.getKey();
            	if (childKey.indexOf(".") < 0 && childKey.startsWith(relKey)){
            		exportStr.append(ef.getFormat() + "/");
    		    	index ++;
            	}
            }
    	}
    	
      	String exportInfo = exportStr.toString();
      	if (exportInfo.endsWith("/"))
      		exportInfo = exportInfo.substring(0, exportInfo.length() - 1);
      	return exportInfo + "^OZSEP^";	

	}
	
	private void exportOzd(ExportRequest exportRequest, Vector singleExportFile, Parameter[] params) throws OZCPException, IOException {
		BufferedInputStream is = null;
		BufferedOutputStream bos = null;
		ExportFile exportFile = null;

		// The scan runs from the end, so the last "ozd" entry wins. The list is then reduced to
		// that one entry. Without any ozd entry an OZCPException is thrown before anything is
		// exported.
		for (int i = singleExportFile.size() - 1; i > -1; i--) {
			exportFile = (ExportFile) singleExportFile.elementAt(i);
			if (exportFile.getFormat().equalsIgnoreCase("ozd"))
				break;

			exportFile = null;
		}
		singleExportFile.removeAllElements();
		if (exportFile != null) {
			singleExportFile.add(exportFile);
		} else
			throw new OZCPException("NO ozd export info.");
		
		reportKey = task.getTaskId() + "/" + task.getCategoryName() + "/" + task.getReportName();
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("[ " + task.getTaskId() + "]\n");
			buf.append(exportRequest.describe());
			// export ozd
			OZDMaker maker = exportRequest.getMaker(true);
			maker.getUSL("", "/", null);
			buf.append(Parameter.toString(params));
			int index = -1;
		    String form_name = "";
		    String key = "";
			// A parameter name is split at its first dot. "[FORM].x" becomes report parameter x,
			// and "F.x" becomes ODI parameter x of F. Names without a dot are skipped.
			for (int i = 0; i < params.length; i++) {
		        index = params[i].name.indexOf(".");
		        if (index >= 0) {
		        	form_name = params[i].name.substring(0, index);
			      	key = params[i].name.substring(index + 1);
		        	if (form_name.equalsIgnoreCase("[FORM]"))
				        maker.addParameter(key, params[i].value);
		        	else 
		        		maker.addODIParameter(form_name, key, params[i].value);
		        }
			}

			buf.append(exportFile.options.toString() + "\n");

			StringTokenizer st = new StringTokenizer(exportFile.options.toString(), "\n");
			boolean memoAllowed = true;
			String password = "";
			while (st.hasMoreTokens()) {
				String keyValue = st.nextToken();
				// The value is what follows the last '='. Lines with no '=' or starting with '='
				// are ignored. Keys are matched by suffix, case-insensitively. The defaults are
				// memo allowed and an empty password.
				int p = keyValue.lastIndexOf("=");
				if (p < 1)
					continue;

				String k = keyValue.substring(0, p).toLowerCase();
				if (k.endsWith("memoallowed"))
					memoAllowed = keyValue.substring(p + 1).equalsIgnoreCase("true");
				if (k.endsWith("password"))
					password = keyValue.substring(p + 1);
			}

			maker.setMemoAllowed(memoAllowed);
			maker.setPassword(password);
			
			if (PropertiesManager.isExecuteDebug()) {
				buf.append("END ------");
				cat.debug(buf.toString());
			}

			// ODI 을 위한 Parameter 설정.
			Parameter [] dmParams = exportRequest.getDmParameters();
			for (int i=0; i<dmParams.length; i++) {
				maker.addODIParameter(exportRequest.getOdiName(), dmParams[i].name, dmParams[i].value);
			}

			String url;
			Vector urls = exportRequest.getConfig().propertyNames();
			for (int i=0; i<urls.size(); i++) {
				url = (String) urls.get(i);// ozd.XXX.frameworkurl
				if (url.endsWith("frameworkurl")) {
					// "ozd.XXX.frameworkurl" gives the key "ozd.XXX". Its character set is read
					// from "ozd.XXX.characterset".
					String skey = url.substring(0, url.lastIndexOf("."));
					maker.setFrameworkURL(skey, exportRequest.getConfig().getProperty(url),
							exportRequest.getConfig().getProperty(skey + ".characterset"));
				}
			}
			
			// get issue ozd file
			InputStream tis = null;
			// The plain overload is used only when there are neither URLs nor collection
			// properties.
			if ((exportRequest.getUrls().length == 0) && (exportRequest.getCollectionProperties().size() == 0)) {
				tis = maker.getOZD(exportRequest.getReportName(), exportRequest.getCategoryName());
			}
			else {
				tis = maker.getOZD(exportRequest.getReportName(), exportRequest.getCategoryName(), exportRequest.getUrls(), exportRequest.getCollectionProperties());
			}

			is = new BufferedInputStream(tis);

			bos = new BufferedOutputStream(new FileOutputStream(exportFile.outputDir.getAbsolutePath() + "/" + exportFile.fileName));
			byte[] data = new byte[2048];
			int nPos = -1;
			while ((nPos = tis.read(data)) > -1) {
				bos.write(data, 0, nPos);
			}
			bos.flush();
		}
		catch (OZCPException oze) {
			// A maker failure is rethrown with only the file name. The original message is not
			// carried over.
			throw new OZCPException("[" + exportFile.fileName +"] is not exported properly");
		}
		catch (IOException ioe) {
			throw ioe;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ie) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception ie) {
				}
			}
		}
	}
		
	private void exportReports(CompositeTask task, Vector singleExportFile, Parameter[] params) throws OZCPException, IOException {
		BufferedInputStream is = null;
		BufferedOutputStream bos = null;
		ExportFile exportFile = null;
		
		for (int i = singleExportFile.size() - 1; i > -1; i--) {
			exportFile = (ExportFile) singleExportFile.elementAt(i);
			if (exportFile.getFormat().equalsIgnoreCase("ozd"))
				break;

			exportFile = null;
		}
		singleExportFile.removeAllElements();
		if (exportFile != null) {
			singleExportFile.add(exportFile);
		} else
			throw new OZCPException("NO ozd export info.");
		
		StringBuffer reportPath = new StringBuffer();

		reportPath.append(this.task.getTaskId());
		MemoryThrottle sema = PeriodicallyCheck.sema;
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("[ " + this.task.getTaskId() + "]\n");
			buf.append(task.describe());
			// export ozd
			OZDMaker maker = task.getMaker(true);
			maker.getUSL("", "/", null);

			// Report and category names are parallel ';'-separated lists. Index 0 is the root
			// report and index i is child "child" + i. Both lists need at least getReportCount()
			// entries.
			String[] params_name = StringUtil.split(task.getReportName(), ";");
			String[] labels = StringUtil.split(task.getCategoryName(), ";");
			addReport(maker, task, buf, params_name[0], labels[0]);

			for (int i = 1; i < task.getReportCount(); i++) {
				String ozdId = "child" + i;
				CompositeTask child = task.getChild(ozdId);
				addReport(maker, child, buf, params_name[i], labels[i]);				
				
				// For task T1 with one child in category c named r, the key becomes "T1/c/r;"
				// before normalization.
				reportPath.append("/");
				reportPath.append(labels[i]);
				reportPath.append("/");
				reportPath.append(params_name[i]);
				reportPath.append(";");
			}
			reportKey = PathNormalizer.normalize(reportPath.toString());

			int index = -1;
		    String form_name = "";
		    String key = "";

			buf.append(exportFile.options.toString() + "\n");
			StringTokenizer st = new StringTokenizer(exportFile.options.toString(), "\n");
			boolean memoAllowed = true;
			String password = "";
			while (st.hasMoreTokens()) {
				String keyValue = st.nextToken();
				int p = keyValue.lastIndexOf("=");
				if (p < 1)
					continue;

				String k = keyValue.substring(0, p).toLowerCase();
				if (k.endsWith("memoallowed"))
					memoAllowed = keyValue.substring(p + 1).equalsIgnoreCase("true");
				if (k.endsWith("password"))
					password = keyValue.substring(p + 1);
			}

			maker.setMemoAllowed(memoAllowed);
			maker.setPassword(password);


			if (PropertiesManager.isExecuteDebug()) {
				buf.append("END ------");
				cat.debug(buf.toString());
			}

			if (LogConfigurator.monitorPoint==2 || LogConfigurator.monitorPoint==3 || LogConfigurator.monitorPoint==6 || LogConfigurator.monitorPoint==7)
				logStatus(reportKey, "EXE");

			// get issue ozd file
			phase = "EXE";
			errorMessage = buf.toString();
			PropertiesManager.setTraceUDL(this);
			// Unlike exportOzd, the no-argument getOZD is used, because reports and URLs were
			// already attached through addReport.
			InputStream tis = maker.getOZD();

			is = new BufferedInputStream(tis);

			bos = new BufferedOutputStream(new FileOutputStream(exportFile.outputDir.getAbsolutePath() + "/" + exportFile.fileName));
			byte[] data = new byte[2048];
			int nPos = -1;
			while ((nPos = tis.read(data)) > -1) {
				bos.write(data, 0, nPos);
			}
			bos.flush();
		}
		catch (OZCPException oze) {
			throw new OZCPException("[" + exportFile.fileName +"] is not exported properly");
		}
		catch (IOException ioe) {
			throw ioe;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ie) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception ie) {
				}
			}
		}
	}
	
	private void addReport(OZDMaker maker, CompositeTask task, StringBuffer buf, String reportId, String dmId) throws OZCPException {
		IReportInfo rptInfo = maker.addReport(dmId, reportId, task.getReportAction());
		Parameter [] params = task.getParameters();
		buf.append(Parameter.toString(params));
		int index = -1;
	    String form_name = "";
	    String key = "";
		for (int i = 0; i < params.length; i++) {
	        index = params[i].name.indexOf(".");
	        if (index >= 0) {
	        	form_name = params[i].name.substring(0, index);
		      	key = params[i].name.substring(index + 1);
	        	if (form_name.equalsIgnoreCase("[FORM]"))
			        rptInfo.addParameter(key, params[i].value);
	        	else {
	        		rptInfo.addODIParameter(form_name, key, params[i].value);
	        	}
	        }
		}

		// URLs and collection properties are attached only when present.
		if (task.getUrls().length > 0) {
			rptInfo.addURL(task.getUrls());
		}
		
		// collection properties
		if (task.getCollectionProperties().size() > 0) {
			Hashtable table = task.getCollectionProperties();
			String tKey = null;
			Enumeration enums = table.keys();
			while (enums.hasMoreElements()) {
				tKey = (String) enums.nextElement();
				rptInfo.addProperties(tKey, (String) table.get(tKey));
			}
		}
		
        String url;
        Vector urls = task.getReportConfig().propertyNames();
        for (int i=0; i<urls.size(); i++) {
        	url = (String) urls.get(i);// ozd.XXX.frameworkurl
        	if (url.endsWith("frameworkurl")) {
        		String skey = url.substring(0, url.lastIndexOf("."));
        		rptInfo.addFrameworkURL(skey, task.getReportConfig().getProperty(url), task.getReportConfig().getProperty(skey + ".characterset"));
        	}
        }
	}

	/**
	 * The root file of the task is deleted after every attempt, including one that throws. Each
	 * retry therefore starts without it.
	 */
	private boolean printOnce(String filterPath) {
		try {
			return runViewer(filterPath, "default");
		} finally {
			deleteRootFile(this.task.getTaskId());
		}
	}
}
