package oz.scheduler.run;
import com.ralreto.log4oz.OZLog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.log.OZLogManager;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.AViewerExportTask;
import oz.scheduler.task.CompositeTask;
import oz.scheduler.task.DataJob;
import oz.scheduler.task.ExportFile;
import oz.scheduler.task.ScheduledTask;
import oz.scheduler.ude.OZUDEPostTarget;
import oz.scheduler.udl.OZEndTarget;
import oz.scheduler.udl.OZExecuteTarget;
import oz.util.SortProperties;
import oz.util.StringUtil;

public class ExportRunner extends Thread
implements OZUDEPostTarget, OZEndTarget, OZExecuteTarget {

	protected OZLog cat = null;
	private static OZLog monitorLog = OZLogManager.getLogger("scheduler_monitor");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	ScheduledTask task;
	private String taskName;
	/**
	 * counter is static and therefore shared by every runner in the process.
	 */
	private static int counter = 0;
	private Vector exportFiles = null;
	private StringBuffer outputBuffer = new StringBuffer();
	private static final Object[] EMPTY_ARGS = new Object[0];
	private StatusReport handler;
	private boolean aborted = false;

	private StringBuffer logBuffer = new StringBuffer();
	private boolean timedOut = false;
	String reportKey = "";
	static OZLog logger = null;

	private String errorMessage = "";
	private String exportPath = "";

	private void prepareExports() throws IOException, OZCPException, Exception {
		CompositeTask compositeTask = (CompositeTask) task;
		String repRoot = PropertiesManager.getRepositoryRootDir();
		String[] exportKeys = compositeTask.getExportKeys();
		String[] exportFormats = compositeTask.getExportFormats();
		String exportFilePath;
		exportFiles = compositeTask.getExportFiles();
		for (int i = 0; i < exportKeys.length; i++) {
			String format = ExportFile.toFormat(exportKeys[i]);
			ExportFile key = new ExportFile();
			key.init(format, exportKeys[i]);
			// An export file already on the task is reused, marked active and not created. Unknown
			// keys get a new entry named from nextSequence() and the task name.
			if (exportFiles.contains(key)) {
				int index = exportFiles.indexOf(key);
				ExportFile x = (ExportFile) exportFiles.elementAt(index);
				x.active = true;
				x.created = false;
			}
			else {
				key.active = true;
				key.created = true;
				key.generatedName = nextSequence() + taskName + "." + key.getFormat();
				key.fileName = key.generatedName;
				exportFiles.add(key);
			}
		}
		for (int i = 0; i < exportFormats.length; i++) {
			// find the target file.
			int index = ExportFile.indexOfFormat(exportFormats[i], exportFiles);
			if (index == -1) {
				throw new OZCPException(
						"Can't find export information for export format :[" + exportFormats[i] + "].");
			}
			ExportFile x = (ExportFile) exportFiles.elementAt(index);
			// The file separator is added after the repository root only when there is no storage
			// manager.
			StringBuffer buffer1 = new StringBuffer(repRoot + ((PropertiesManager.getStorageManager() == null)?File.separator:""));
			if (x.usesFormatName()) {
				buffer1.append(exportFormats[i]);
			}
			else {
				buffer1.append(x.getRelativePath());
			}
			exportFilePath = buffer1.toString();
			x.repositoryFile = resolveDirectory(exportFilePath);
			// The format extension is appended only if the name does not already end with it, so
			// repeated runs do not stack extensions.
			if (!x.fileName.endsWith("." + x.getFormat())) {
				x.fileName = x.fileName + "." + x.getFormat();
			}
		}
		checkExportFormats();

		// With no export files, no temp directories are made. Only the "NONE" viewer type exports
		// here.
		if (exportFiles.size() > 0) {
			createTempDirectories(task.getBaseDir());
			String fileName;

			Parameter[] params = compositeTask.getParameters();
			fileName = compositeTask.getReportName();
			if (fileName.endsWith(".ozr")) {
				fileName = fileName.substring(0, fileName.length() - 4);
			}
			String exportTarget = PropertiesManager.getViewerType();
			if (exportTarget.equalsIgnoreCase("NONE")) {
				exportOzd(compositeTask, exportFiles, params);
			}
			
		}
	}

	private final String getParamFilePath(String processorId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(PropertiesManager.getTempRepositoryDir().replace('\\', '/'));
		// processorId must contain a '.', since the text before its last dot names the file.
		// Without one, substring throws.
		buffer.append("/" + processorId.substring(0, processorId.lastIndexOf(".")) + ".param");
		return buffer.toString();
	}

	private final String getRootFilePath(String processorId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(PropertiesManager.getTempRepositoryDir().replace('\\', '/'));
		buffer.append("/" + processorId.substring(0, processorId.lastIndexOf(".")) + "_v_root");
		return buffer.toString();
	}
	private void deleteRootFile(String processorId) {
		File root = new File(getRootFilePath(processorId));
		// The root directory is removed only if it exists, together with its contents.
		if (root.exists()) {deleteRecursively(root);}
	}

	private void exportDocuments() throws IOException, OZCPException, Exception {
		DataJob djob = (DataJob) task;
		String repRoot = PropertiesManager.getRepositoryRootDir();
		String[] childs;
		childs = djob.getChildKeys();
		exportFiles = djob.getExportFiles();
		StringBuffer buffer = null;
		ExportFile otherKeyObj;
		for (int i = 0; i < exportFiles.size(); i++) {
			otherKeyObj = (ExportFile) exportFiles.elementAt(i);
			if ("export".equalsIgnoreCase(otherKeyObj.getFormat())) {
			}
			else {
				buffer = new StringBuffer(repRoot + ((PropertiesManager.getStorageManager() == null)?File.separator:""));
				if (otherKeyObj.usesFormatName()) {
					buffer.append(otherKeyObj.getFormat());
				}
				else {
					buffer.append(otherKeyObj.getRelativePath());
				}

				otherKeyObj.repositoryFile = resolveDirectory(buffer.toString());
			}
		}

		ExportFile targetKeyObj;
		
		for (int i = 0; i < childs.length; i++) {
			targetKeyObj = new ExportFile();
			String format = childs[i];
			// For keys starting with "child", the format is the text after the first dot.
			if (childs[i].startsWith("child")) {
				format = format.substring(format.indexOf(".") + 1);
			}
			targetKeyObj.init(format, childs[i]);
			if (exportFiles.contains(targetKeyObj)) {
				int index = exportFiles.indexOf(targetKeyObj);
				ExportFile x = (ExportFile) exportFiles.elementAt(index);
				x.active = true;
				x.created = false;
			}
			else {
			  targetKeyObj.active = true;
			  targetKeyObj.created = true;
			  targetKeyObj.generatedName = nextSequence() + taskName + "." + targetKeyObj.getFormat();
			  exportFiles.add(targetKeyObj);
			}
		}

		for (int i = 0; i < exportFiles.size(); i++) {
			targetKeyObj = (ExportFile) exportFiles.elementAt(i);
			// fileName is rebuilt from generatedName on each run, so the extension checks below
			// start from the bare name.
			targetKeyObj.fileName = targetKeyObj.generatedName;
			if ("han97".equalsIgnoreCase(targetKeyObj.getFormat())) {
				if (!targetKeyObj.fileName.endsWith(".hml")) {
					targetKeyObj.fileName += ".hml";
				}
			}
			else if ("hdm".equalsIgnoreCase(targetKeyObj.getFormat())) {
				// For hdm, any of these spreadsheet or text extensions is kept as given. Otherwise
				// ".csv" is added.
				if (!(targetKeyObj.fileName.toLowerCase().endsWith(".xlsx") ||
						targetKeyObj.fileName.toLowerCase().endsWith(".csv") ||
						targetKeyObj.fileName.toLowerCase().endsWith(".txt") ||
						targetKeyObj.fileName.toLowerCase().endsWith(".xls") ||
						targetKeyObj.fileName.toLowerCase().endsWith(".xla"))) {
					targetKeyObj.fileName += ".csv";
				}
			}
			else if ("hwp".equalsIgnoreCase(targetKeyObj.getFormat())) {
				if (!targetKeyObj.fileName.endsWith(".hwp")) {
					targetKeyObj.fileName += ".hwp";
				}
			}
			else if ("eform_xml".equalsIgnoreCase(targetKeyObj.getFormat())) {
				if (!targetKeyObj.fileName.endsWith(".xml")) {
					targetKeyObj.fileName += ".xml";
				}
			}
			else if ("component_info_xml".equalsIgnoreCase(targetKeyObj.getFormat())) {
				if (!targetKeyObj.fileName.endsWith(".xml")) {
					targetKeyObj.fileName += ".xml";
				}
			}
			else if ("jpg".equalsIgnoreCase(targetKeyObj.getFormat())) {
				// For jpg, a ".bmp" name is also accepted as it is.
				if (!(targetKeyObj.fileName.endsWith(".jpg") || targetKeyObj.fileName.endsWith(".bmp"))) {
					targetKeyObj.fileName += ".jpg";
				}
			}
			else {
				if (!targetKeyObj.fileName.endsWith("." + targetKeyObj.getFormat())) {
					targetKeyObj.fileName += "." + targetKeyObj.getFormat();
				}
			}
		}

		// With no export files, neither the param file nor a viewer run is produced.
		if (exportFiles.size() > 0) {
			createTempDirectories(task.getBaseDir());
		}
		else {
			return;
		}

		String key;
		buffer = new StringBuffer();
		Vector propertyKeys = djob.getPropertyKeys();
		Hashtable propertyMap = djob.getPropertyMap();
		Parameter[] params = djob.getParameters();
		for (int i = 0; i < propertyKeys.size(); i++) {
			key = (String) propertyKeys.elementAt(i);
			SortProperties properties = (SortProperties) propertyMap.get(key);
			if (properties != null) {
				buffer.append(joinTokens(DataJob.encodeKey(key), "\n", "^OZSEP^"));
				// Fetch modes are adjusted before the properties are read and written out.
				properties = fixFetchModes(properties);
				djob.selectKey(key);
				Enumeration props = properties.propertyNames().elements();
				while (props.hasMoreElements()) {
					String propName = (String) props.nextElement();
					// Properties under a non-empty key are written with the key as a prefix, as in
					// "key.name=value".
					if (!key.equals("")) {buffer.append(key + ".");}
					if (propName.endsWith("export.format")) {
						buffer.append(buildExportFormatValue(key, propName, properties.getProperty(propName, "")));
					}
					else {
						String value = djob.getPropertyValue(key, propName, properties.getProperty(propName, ""));
						buffer.append(propName + "=" + value);
						buffer.append("^OZSEP^");
						// The written value, prefixed by the key when there is one, is matched by
						// prefix against the parameter names. Only the first matching parameter
						// takes the text after the first '=', and only when that '=' is not the
						// first character.
						String tValue = (key.equals("")) ? value : key + "." + value;
						for (int j = 0; j < params.length; j++) {
							if (tValue.startsWith(params[j].name)) {
								if (tValue.indexOf("=") > 0) {
									params[j].value = tValue.substring(tValue.indexOf("=") + 1);
								}
								break;
							}
						}
					}
				}
			}
		}
		// now process the export files.
		for (int i = 0; i < exportFiles.size(); i++) {
			ExportFile otherKeyObj1 = (ExportFile) exportFiles.elementAt(i);
			// Entries with the "export" format get no path or filename lines.
			if ("export".equalsIgnoreCase(otherKeyObj1.getFormat())) {
			}
			else {
				djob.bindExportFile(otherKeyObj1.getKey().trim(), otherKeyObj1);
				buffer.append(otherKeyObj1.getKey().trim());
				buffer.append(".path=");
				buffer.append(otherKeyObj1.directory.getAbsolutePath());
				buffer.append("^OZSEP^");
				buffer.append(otherKeyObj1.getKey().trim());
				buffer.append(".filename=");
				buffer.append(otherKeyObj1.fileName);
				buffer.append("^OZSEP^");
			}
		}

		// connection_string
		buffer.append("connection.usingusl=");
		buffer.append(PropertiesManager.getUseUSL());
		buffer.append("^OZSEP^");
		// try_license_check 등록
		buffer.append("repository_agent.try_license_count_check=true");
		buffer.append("^OZSEP^");
		buffer.append("information.debug = true");
		buffer.append("^OZSEP^");

		// store global.processorid
		String gpi = djob.getGlobalProperties().getProperty("global.processorid", "");
		if(StringUtil.isEmpty(gpi)) {
			buffer.append("global.processorid=" + djob.getProcessorId());
		}
		else {
			buffer.append("global.processorid=" + gpi);
		}
		buffer.append("^OZSEP^");

		// The root path is derived from the processor id, the same way deleteRootFile locates it.
		buffer.append("html5svgviewer.rootpath=" + getRootFilePath(djob.getProcessorId()));
		buffer.append("^OZSEP^");
		String fileName1 = getParamFilePath(djob.getProcessorId());
		OutputStreamWriter writer = null;

		// errorMessage keeps the full param text that is written to the file.
		errorMessage = buffer.toString();
		// params
		try {
			writer = new OutputStreamWriter(new FileOutputStream(fileName1), "UTF-8");
			// U+FEFF is written first as a UTF-8 byte order mark, so the param file starts with a
			// BOM before the first entry.
			writer.write((char) 65279);
			writer.write(errorMessage);
			writer.flush();
		}
		catch (Exception ex) {
			cat.error(ex.getMessage());
			throw new OZCPException("Param file write error : " + ex.getMessage());
		}
		finally {
			// writer is still null if opening the stream failed. The resulting exception is
			// swallowed here, so the OZCPException thrown above is the one that propagates.
			try {
				writer.close();
			}
			catch (Exception ignored) {
			}
		}
		// run
		reportKey = task.getBaseDir() + "/" + task.getSubDir() + "/" + task.getFileName();
		printOnce(fileName1);
		int maxRetries = task.getRetryCount();
		// The viewer has already run once above. Each pass checks that run's result and may start
		// one more, so getRetryCount() is the number of extra runs. With a count of zero, the
		// single run's output is never checked.
		for (int i = 0; i < maxRetries; i++) {
			// After a timeout, any partly written outputs are deleted before the rerun. Without
			// this, a stale file would satisfy the existence check on the next pass. The "export"
			// entries are skipped because they have no output file.
			if (timedOut && !aborted) {
				for (int j = 0; j < exportFiles.size(); j++) {
					ExportFile file = (ExportFile) exportFiles.elementAt(j);
					if ("export".equalsIgnoreCase(file.getFormat())) {continue;}
					File expFile = new File(file.directory, file.fileName);
					if (expFile.exists()) {
						expFile.delete();
					}
				}
				cat.debug("Viewer export time out. Retry count " + (i + 1));
				printOnce(fileName1);
			}
			else {
				// This returns as soon as every output is accounted for, or the task was aborted.
				// Otherwise another attempt is made.
				if (isViewerOutputReady(djob) || aborted) {
					return;
				}
				cat.debug("Viewer export error. Retry count " + (i + 1));
				printOnce(fileName1);
			}
		}
	}

	private boolean isViewerOutputReady(DataJob job) {
		ExportFile outputFile;
		File expFile;
		for (int i = 0; i < exportFiles.size(); i++) {
			outputFile = (ExportFile) exportFiles.elementAt(i);
			if ("export".equalsIgnoreCase(outputFile.getFormat())) {continue;}
			expFile = new File(outputFile.directory, outputFile.fileName);
			if (!expFile.exists()) {
				// A missing file is accepted when hasExportFile finds it elsewhere. Failing that,
				// an "oz app error" in the log fails the check at once. Otherwise the file is
				// accepted only if its field key is flagged "true" in exportFlags.
				if (hasExportFile(outputFile)) {continue;}
				else if (logBuffer.toString().indexOf("oz app error") >= 0) {return false;}
				// check whether it is ignoreError
				String ignore = (String) job.exportFlags.get(outputFile.getFieldKey());
				if (ignore != null && "true".equalsIgnoreCase(ignore)) {continue;}
				else {return false;}
			}
		}
		return true;
	}

	private void exportAViewer() throws IOException, OZCPException, Exception {
		AViewerExportTask ajob = (AViewerExportTask) task;
		String repRoot = PropertiesManager.getRepositoryRootDir();
		ajob.getChildKeys();
		exportFiles = ajob.getExportFiles();
		StringBuffer buffer = null;
		ExportFile otherKeyObj;
		for (int i = 0; i < exportFiles.size(); i++) {
			otherKeyObj = (ExportFile) exportFiles.elementAt(i);
			// Each path starts from the repository root, with the separator added only when there
			// is no storage manager.
			buffer = new StringBuffer(repRoot + ((PropertiesManager.getStorageManager() == null)?File.separator:""));
			if(otherKeyObj.usesFormatName()) {
				buffer.append(otherKeyObj.getFormat());
			}
			else {
				// A relative path containing ':' is used as it stands, and the repository root is
				// dropped.
				if(otherKeyObj.getRelativePath().indexOf(":") == -1) {
				  buffer.append(otherKeyObj.getRelativePath());
				}
				else {
					buffer = new StringBuffer();
					buffer.append(otherKeyObj.getRelativePath());
				}
			}
			
			otherKeyObj.repositoryFile = resolveDirectory(buffer.toString());
		}

		for (int i = 0; i < exportFiles.size(); i++) {
			otherKeyObj = (ExportFile) exportFiles.elementAt(i);
			otherKeyObj.fileName = otherKeyObj.generatedName;
			// The format extension is added only when hasExtension reports none.
			if (!otherKeyObj.hasExtension()) {
				otherKeyObj.fileName += "." + otherKeyObj.getFormat();
			}
			
		}

		if (exportFiles.size() > 0) {
			createTempDirectories(task.getBaseDir());
		}
		else {
			return;
		}

		String key;
		buffer = new StringBuffer();
		Vector propertyKeys = ajob.getPropertyKeys();
		Hashtable propertyMap = ajob.getPropertyMap();

		for (int i = 0; i < propertyKeys.size(); i++) {
			key = (String) propertyKeys.elementAt(i);
			SortProperties properties = (SortProperties) propertyMap.get(key);
			if (properties != null) {
				buffer.append(joinTokens(AViewerExportTask.encodeKey(key), "\n", "^OZSEP^"));
				ajob.selectKey(key);
				Enumeration props = properties.propertyNames().elements();
				while (props.hasMoreElements()) {
					String propName = (String) props.nextElement();
					if (!key.equals("")) {buffer.append(key + ".");}
					buffer.append(propName + "=" + ajob.getPropertyValue(key, propName, properties.getProperty(propName, "")));
					buffer.append("^OZSEP^");
				}
			}
		}
		// now process the export files.
		// first add parameter count
		buffer.append("ozadoc.pcount=" + (ajob.getArgs().size() + (exportFiles.size() * 2)));
		buffer.append("^OZSEP^");
		Enumeration qe = ajob.getArgs().keys();
		int paramCount = 1;
		String pKey, pValue;
		while (qe.hasMoreElements()) {
			pKey = (String) qe.nextElement();
			pValue = (String) ajob.getArgs().get(pKey);
			// Both uses of paramCount see the same number, because the post-increment happens only
			// in the second one. Numbering starts at 1 and continues into the export file entries
			// below.
			buffer.append("ozadoc.args" + paramCount + "=" + ajob.getPropertyValue("", "ozadoc.args" + (paramCount++), pKey + "=" + pValue));
			buffer.append("^OZSEP^");
		}
		for (int i = 0; i < exportFiles.size(); i++) {
			otherKeyObj = (ExportFile) exportFiles.elementAt(i);
			ajob.bindExportFile(otherKeyObj.getKey().trim(), otherKeyObj);
			buffer.append("ozadoc.args" + (paramCount++));
			buffer.append("=");
			buffer.append(otherKeyObj.getKey() + ".SaveFileName" + "=" + otherKeyObj.fileName);
			buffer.append("^OZSEP^");
			buffer.append("ozadoc.args" + (paramCount++));
			buffer.append("=");
			buffer.append(otherKeyObj.getKey() + ".SaveFilePath" + "=" + otherKeyObj.directory.getAbsolutePath());
			buffer.append("^OZSEP^");

		}

		String fileName1 = getParamFilePath(ajob.getProcessorId());
		OutputStreamWriter writer = null;

		// params
		try {
			writer = new OutputStreamWriter(new FileOutputStream(fileName1), "UTF-8");
			writer.write((char) 65279);
			writer.write(buffer.toString());
			writer.flush();
		}
		catch (Exception ex) {
			cat.error(ex.getMessage());
			throw new OZCPException("Param file write error : " + ex.getMessage());
		}
		finally {
			try {
				writer.close();
			}
			catch (Exception ignored) {
			}
		}
		// run
		reportKey = task.getBaseDir() + "/" + task.getSubDir() + "/" + task.getFileName();
		errorMessage = buffer.toString();//just log
		cat.debug(errorMessage);
		runViewer(fileName1, "AViewer");
		int maxRetries = task.getRetryCount();
		for (int i = 0; i < maxRetries; i++) {
			// Unlike the document export, a timeout here leads to deleting outputs and rerunning
			// even if aborted is set.
			if (timedOut) {
				for (int j = 0; j < exportFiles.size(); j++) {
					ExportFile outputFile = (ExportFile) exportFiles.elementAt(j);
					if ("export".equalsIgnoreCase(outputFile.getFormat())) {continue;}
					File expFile = new File(outputFile.directory, outputFile.fileName);
					if (expFile.exists()) {
						expFile.delete();
					}
				}
				cat.debug("AViewer export time out. Retry count " + (i + 1));
				runViewer(fileName1, "AViewer");
			}
			else {
				// The loop stops at the first pass where allFilesExist holds.
				if (allFilesExist()) {break;}
				cat.debug("AViewer export error. Retry count " + (i + 1));
				runViewer(fileName1, "AViewer");
			}
		}
	}

	private boolean allFilesExist() {
		ExportFile otherKeyObj;
		File expFile;
		for (int i = 0; i < exportFiles.size(); i++) {
			otherKeyObj = (ExportFile) exportFiles.elementAt(i);
			expFile = new File(otherKeyObj.directory, otherKeyObj.fileName);
			// "export" entries are not skipped here, so they too must exist on disk or pass
			// hasExportFile.
			if (!expFile.exists() && !hasExportFile(otherKeyObj)) {
				return false;
			}
		}
		return true;
	}

}
