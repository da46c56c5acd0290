/*
 * Exposes SvgViewerExportApi operations under a second set of names. Each method passes its
 * arguments unchanged to one method of the delegate made with the facade and returns that result
 * as is; the facade keeps no other state. The facade names do not follow the delegate names, so
 * the pairing has to be read from each body, for example fetchDeleteTime reaches
 * checkExportStatus.
 */
package oz.scheduler.cleanup2;

import java.util.Hashtable;

import org.json.simple.JSONObject;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

public class ViewerFacade {

	private static ViewerFacade instance = null;

	/**
	 * Returns instance when set; otherwise a new ViewerFacade that is not stored, so such calls do
	 * not share a delegate.
	 */
	public static ViewerFacade getInstance() {
		if(instance == null) {
			return new ViewerFacade();
		}
		return instance;
	}


	/**
	 * One delegate per facade; every method below goes through it.
	 */
	private SvgViewerExportApi delegate = new SvgViewerExportApi();

	/**
	 * Takes the same argument list as fetchLogProperties and fetchConnection, which reach
	 * requestSchedulerPrint and requestSchedulerExport instead of requestNewFrame.
	 */
	public JSONObject fetchNewFrame(SortProperties sp, SortProperties filterProps, String idfKey, String zipPath, int nummaxd) throws SchedulerException {
		return delegate.requestNewFrame(sp, filterProps, idfKey, zipPath, nummaxd);
	}

	/**
	 * Like fetchSvgResultStatus and fetchSvgResultData, declares no SchedulerException, matching
	 * its delegate method.
	 */
	public JSONObject fetchModelStatus(String modelStateUri, String fileUri, String client) {
		return delegate.checkStatus(modelStateUri, fileUri, client);
	}

	public Hashtable fetchSvgResult(String taskId, String zipPath, String assetPath) throws SchedulerException {
		return delegate.getSvgPage(taskId, zipPath, assetPath);
	}

	public Hashtable fetchMhtPage(String pageIndex, String taskId, String zipPath, String assetPath) throws SchedulerException {
		return delegate.getMhtPage(pageIndex, taskId, zipPath, assetPath);
	}

	public Hashtable fetchPdfPage(String taskId, String zipPath, String assetPath) throws SchedulerException {
		return delegate.getPdfPage(taskId, zipPath, assetPath);
	}

	public JSONObject buildExportRequest(String taskId, String zipPath, String assetPath) throws SchedulerException {
		return delegate.requestExportFile(taskId, zipPath, assetPath);
	}

	public JSONObject fetchSvgResultStatus(String processKey, String taskKey) {
		return delegate.checkPrintStatus(processKey, taskKey);
	}

	public Hashtable fetchSvgResultData(String finalPath, String processKey, String processGroup, String executionTag) {
		return delegate.requestExportResult(finalPath, processKey, processGroup, executionTag);
	}

	public JSONObject fetchRetryInfo(String taskKey, String clientVersion, String modelVersion) throws SchedulerException {
		return delegate.requestPrintTask(taskKey, clientVersion, modelVersion);
	}

	public JSONObject fetchDeleteTime(String finalPath, String userCode) throws SchedulerException {
		return delegate.checkExportStatus(finalPath, userCode);
	}

	public Hashtable createTaskMetadata(String originalFile, String maxCount, String inputValue) throws SchedulerException {
		return delegate.getExportZip(originalFile, maxCount, inputValue);
	}

	public Hashtable fetchServerList(String rangeList, String clientVersion, String modelVersion, String messageMode, String exportLocation) throws SchedulerException {
		return delegate.getImageResult(rangeList, clientVersion, modelVersion, messageMode, exportLocation);
	}

	/**
	 * Reads through getHtml5Properties; saveConfiguration writes through setHtml5Properties on the
	 * same delegate object.
	 */
	public SortProperties getConfiguration() throws SchedulerException {
		return delegate.getHtml5Properties();
	}

	public void saveConfiguration(SortProperties sp) throws SchedulerException {
		delegate.setHtml5Properties(sp);
	}

	public JSONObject fetchLogProperties(SortProperties sp, SortProperties filterProps, String idfKey, String zipPath, int nummaxd) throws SchedulerException {
		return delegate.requestSchedulerPrint(sp, filterProps, idfKey, zipPath, nummaxd);
	}

	public JSONObject fetchTransitionStatus(String modelStateUri, String fileUri) throws SchedulerException {
		return delegate.checkSchedulerPrint(modelStateUri, fileUri);
	}

	public Hashtable fetchFontCheck(String finalPath) throws SchedulerException {
		return delegate.getPdfResult(finalPath);
	}

	public JSONObject fetchConnection(SortProperties sp, SortProperties filterProps, String idfKey, String zipPath, int nummaxd) throws SchedulerException {
		return delegate.requestSchedulerExport(sp, filterProps, idfKey, zipPath, nummaxd);
	}

	/**
	 * The only launch call of the five-argument group that also passes assetPath.
	 */
	public JSONObject fetchRegistryEntry(SortProperties sp, SortProperties filterProps, String idfKey, String zipPath, int nummaxd, String assetPath) throws SchedulerException {
		return delegate.startSchedulerExport(sp, filterProps, idfKey, zipPath, nummaxd, assetPath);
	}

	public JSONObject fetchModelTransition(String modelStateUri, String fileUri) throws SchedulerException {
		return delegate.checkSchedulerExport(modelStateUri, fileUri);
	}

	public JSONObject fetchModelTransitionEnd(String modelStateUri, String fileUri, String client) throws SchedulerException {
		return delegate.checkSchedulerEndState(modelStateUri, fileUri, client);
	}

	public Hashtable fetchRegistryOutput(String taskKey, String fileUri) throws SchedulerException {
		return delegate.getExportResultFile(taskKey, fileUri);
	}

	public JSONObject fetchOzReflectJson(String fontPath, String addTimeout, int taskTick, String client, String version) throws SchedulerException {
		return delegate.reflectFile(fontPath, addTimeout, taskTick, client, version);
	}

	public JSONObject fetchRegistryExportStatus(String modelStateUri, String fileUri) throws SchedulerException {
		return delegate.checkSchedulerReflect(modelStateUri, fileUri);
	}

	public Hashtable fetchFile(String fileUri) throws SchedulerException {
		return delegate.getFirstFile(fileUri);
	}
}
