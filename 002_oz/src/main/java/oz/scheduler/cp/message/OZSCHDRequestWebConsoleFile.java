/*
 * Carries a web console request for file, log, category, thread and heap operations, chosen by an
 * int type, and serves it on the scheduler side. After the base header and the type, write and
 * read share a layout that depends on the type: a directory; a directory plus an item type; a JSON
 * string; a JSON string plus a gzip flag; a group id; or, for an upload, a JSON string followed by
 * a byte count and the raw bytes. fetchMessage dispatches on the type to a newly created service
 * or action object, passing it the fields read for that type. The result goes onto an
 * OZSCHDResponseWebConsoleFile either as a JSON object or through one of its hash table setters,
 * and the response is then written and flushed. Any exception on that path becomes a
 * SchedulerException with code 20701000.
 */
package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.monitor.dump.HeapDumpAction;
import oz.scheduler.monitor.dump.HeapInfoAction;
import oz.scheduler.monitor.dump.ThreadDumpAction;
import oz.scheduler.monitor.dump.ThreadInfoAction;
import oz.scheduler.explorer.CategoryService;
import oz.scheduler.explorer.CategoryTreeService;
import oz.scheduler.explorer.FileDownloadService;
import oz.scheduler.explorer.PublishedFileService;
import oz.scheduler.explorer.ExternalFileService;
import oz.scheduler.explorer.LogCategoryService;
import oz.scheduler.logfile.EFormMonitorLogAction;
import oz.scheduler.logfile.MonitorLogAction;
import oz.scheduler.logfile.ScLogAction;
import oz.util.StreamUtils;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.GzipRequestChecker;

/**
 * Web console protocol of request message's file system dealing
 */
public class OZSCHDRequestWebConsoleFile extends OZSCHDRequestAbstract implements IMessageConst {

    private static final OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestWebConsoleFile");

    /**
     * Selects the wire layout in read and write and the service call in fetchMessage.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /*
    * 타스크 그룹 파일 인덱스 이름 정보
    * */
    private String taskGroupName = "";
    private String serverURL = "";
    /**
     * Travels only with the three log-file download types and is passed to their downloadLogFiles
     * calls.
     */
    private boolean gzip = false;
    private boolean isRecursive = true;
    private String itemType = "";
    private String directory = "";
    private String fileName = "";
    /**
     * The source of the upload bytes when write sends EXTERNAL_FILE_ADD. It must be set and
     * readable at that point. write reads it to the end but does not close it.
     */
    private InputStream inputStream = null;
    /**
     * Filled by read only for EXTERNAL_FILE_ADD. The sending side supplies the upload through
     * inputStream instead.
     */
    byte[] data = null;
    private String jsonString = "";
    /**
     * Sent only with the three file-list types, where it chooses the group whose log files are
     * listed.
     */
    private String groupId = "";

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getJsonString() {
        return jsonString;
    }
    public void setTaskGroupName(String taskGroupName) {
        this.taskGroupName = taskGroupName;
    }
    public String getTaskGroupName() {
        return taskGroupName;
    }
    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }
    public String getServerURL() {
        return serverURL;
    }
    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }
    public boolean getGzip() {
        return gzip;
    }
    public void setIsRecursive(boolean isRecursive) {
        this.isRecursive = isRecursive;
    }
    public boolean getIsRecursive() {
        return isRecursive;
    }
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }
    public String getItemType() {
        return itemType;
    }
    public void setDirectory(String directory) {
        this.directory = directory;
    }
    public String getDirectory() {
        return directory;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public String getFileName() {
        return fileName;
    }
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
    public InputStream getInputStream() {
        return inputStream;
    }
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    public String getGroupId() {
        return groupId;
    }

    public OZSCHDRequestWebConsoleFile() {
        super.setClassName("oz.scheduler.cp.message.OZSCHDRequestWebConsoleFile");
    }

    /**
     * @param out stream the response message is written to.
     * @throws SchedulerException
     */
    @Override
    public void fetchMessage(OZDataOutputStream out) throws SchedulerException, IOException {

    	try {

            logger.debug("Reading Message is successfully completed");
            OZSCHDResponseWebConsoleFile response = new OZSCHDResponseWebConsoleFile();

            response.setVersion(super.getVersion());
            response.setType(getType());

            String funcTypeName = OZSCHDRequestAbstract.getTypeName(getType());
            logger.debug("Function Type [" + funcTypeName + "]");
            // Each case creates its service object for this request only and passes it just the
            // fields that read filled for that type.
            switch (this.type) {
                case CONSOLE_SCHEDULER_EXPORT_FILE:
                    response.setJSONObject(new PublishedFileService().listPublishedFiles(this.directory));
                    break;
                case CONSOLE_SCHEDULER_EXTERNAL_FILE:
                    response.setJSONObject(new ExternalFileService().listExternalFiles(this.directory));
                    break;
                case CONSOLE_SCHEDULER_CATEGORY:
                    response.setJSONObject(new CategoryService().listSubdirectories(this.directory, this.itemType));
                    break;
                case CONSOLE_SCHEDULER_EXPORT_FILE_DELETE:
                    response.setJSONObject(new PublishedFileService().deletePublishedFiles(this.jsonString));
                    break;
                case CONSOLE_SCHEDULER_EXPORT_FILE_DOWNLOAD:
                    // Download-style cases fill a hash table on the response instead of a JSON
                    // object.
                    response.setHashTable(new FileDownloadService().prepareDownload(this.jsonString));
                    break;
                case CONSOLE_SCHEDULER_EXTERNAL_FILE_DELETE:
                    response.setJSONObject(new ExternalFileService().deleteExternalFiles(this.jsonString));
                    break;
                case CONSOLE_SCHEDULER_EXTERNAL_FILE_ADD:
                    // The upload passes both the JSON description and the raw bytes that read
                    // collected after the byte count.
                    response.setJSONObject(new ExternalFileService().uploadFile(this.jsonString, this.data));
                    break;
                case CONSOLE_SCHEDULER_CATEGORY_ADD:
                    response.setJSONObject(new CategoryService().createDirectory(this.jsonString));
                    break;
                case CONSOLE_SCHEDULER_CATEGORY_DELETE:
                    response.setJSONObject(new CategoryService().removeDirectory(this.jsonString));
                    break;
                case CONSOLE_SCHEDULER_CATEGORY_LIST:
                	response.setJSONObject(new CategoryTreeService().listCategoryTree(this.directory, this.itemType));
                	break;
                case CONSOLE_SCHEDULER_LOG_FILE:
                    response.setHashTable(new ScLogAction().downloadLogFiles(this.jsonString, this.gzip));
                    break;
                case CONSOLE_SCHEDULER_LOG_FILE_LIST:
                    response.setJSONObject(new ScLogAction().listLogFiles(this.groupId));
                    break;
                case CONSOLE_SCHEDULER_MONITOR_FILE:
                    response.setHashTable(new MonitorLogAction().downloadLogFiles(this.jsonString, this.gzip));
                    break;
                case CONSOLE_SCHEDULER_MONITOR_FILE_LIST:
                    response.setJSONObject(new MonitorLogAction().listLogFiles(this.groupId));
                    break;
		        case CONSOLE_SCHEDULER_THREAD_DUMP:
                    // Thread dumps and heap dumps use their own hash table setters on the response
                    // rather than the plain one.
                    response.setHashTableWithDump(new ThreadDumpAction().dumpThreads());
		            break;
		        case CONSOLE_SCHEDULER_THREAD:
		            response.setJSONObject(new ThreadInfoAction().getThreadInfos());
		            break;
		        case CONSOLE_SCHEDULER_HEAP:
		            // Both heap cases call getHeapInfo and differ only in the string argument: an
		            // empty string here, and a fixed literal for the summary case.
		            response.setJSONObject(new HeapInfoAction().getHeapInfo(""));
		            break;
		        case CONSOLE_SCHEDULER_HEAP_SUMMARY:
		            response.setJSONObject(new HeapInfoAction().getHeapInfo("tre"));
		            break;
		        case CONSOLE_SCHEDULER_HEAP_DUMP:
		            response.setHashTableWithPath(new HeapDumpAction().dumpHeap());
		            break;
                case CONSOLE_SCHEDULER_EFORM_MONITOR_FILE:
                    response.setHashTable(new EFormMonitorLogAction().downloadLogFiles(this.jsonString, this.gzip));
                    break;
                case CONSOLE_SCHEDULER_EFORM_MONITOR_FILE_LIST:
                    response.setJSONObject(new EFormMonitorLogAction().listLogFiles(this.groupId));
                    break;
                case CONSOLE_SCHEDULER_LOG_CATEGORY:
                    response.setJSONObject(new LogCategoryService().listLogCategories());
                break;
	            // Types that read accepts but this switch does not handle, such as LOG_RECENT and
	            // MONITOR_RECENT, land here, and the response is written with nothing set.
	            default:
	                break;
	        }
	        response.write(out);
	        out.flush();

        } catch (Exception ie) {
            logger.error("Exception occured during fetching", ie);
            // Any exception, whether from a service call or from writing the response, is logged
            // and rethrown as code 20701000 with only its message text.
            throw new SchedulerException(20701000, ie.getMessage());
        } finally {
        }
    }

    @Override
    public void read(OZDataInputStream in) throws IOException {
        try {
            super.read(in);
            this.type = in.readInt();
            // The cases below must mirror write's layout for each type, or every following field
            // is read out of position.
            switch (this.type) {
		        case CONSOLE_SCHEDULER_EXPORT_FILE:
		        case CONSOLE_SCHEDULER_EXTERNAL_FILE:
		            this.directory = in.readString();
		            break;
		        case CONSOLE_SCHEDULER_CATEGORY:
		        case CONSOLE_SCHEDULER_CATEGORY_LIST:
		            this.directory = in.readString();
		            this.itemType = in.readString();
		            break;
		        case CONSOLE_SCHEDULER_EXPORT_FILE_DELETE:
		        case CONSOLE_SCHEDULER_EXTERNAL_FILE_DELETE:
		        // These types all carry one JSON string on the wire. The thread and heap actions
		        // in fetchMessage take no argument from it.
		        case CONSOLE_SCHEDULER_LOG_RECENT:
		        case CONSOLE_SCHEDULER_MONITOR_RECENT:
		        case CONSOLE_SCHEDULER_CATEGORY_ADD:
		        case CONSOLE_SCHEDULER_CATEGORY_DELETE:
		        case CONSOLE_SCHEDULER_THREAD_DUMP:
		        case CONSOLE_SCHEDULER_THREAD:
		        case CONSOLE_SCHEDULER_HEAP:
		        case CONSOLE_SCHEDULER_HEAP_SUMMARY:
		        case CONSOLE_SCHEDULER_HEAP_DUMP:
		        	this.jsonString = in.readString();
		        	break;
		        case CONSOLE_SCHEDULER_EXPORT_FILE_DOWNLOAD:
		        	this.jsonString = in.readString();
		        	break;
		        case CONSOLE_SCHEDULER_EXTERNAL_FILE_ADD:
		        	this.jsonString = in.readString();
		        	// upload payload: byte count followed by the raw bytes
		        	int length = in.readInt();
		        	// A negative count is rejected before any bytes are read. The IOException goes
		        	// through the catch below, where it is logged and rethrown.
		        	if (length < 0) {
		        		throw new IOException("Invalid upload length: " + length);
		        	}
		        	// The payload is read using the count just taken from the stream.
		        	this.data = GzipRequestChecker.readBytes(in, length);
		            break;
		        case CONSOLE_SCHEDULER_LOG_FILE:
		        case CONSOLE_SCHEDULER_MONITOR_FILE:
                case CONSOLE_SCHEDULER_EFORM_MONITOR_FILE:
		        	this.jsonString = in.readString();
		        	// The gzip flag follows the JSON string, in the same order that write emits
		        	// them.
		        	this.gzip = in.readBoolean();
		        	break;
                case CONSOLE_SCHEDULER_LOG_FILE_LIST:
                    this.groupId = in.readString();
                    break;
                case CONSOLE_SCHEDULER_MONITOR_FILE_LIST:
                    this.groupId = in.readString();
                    break;
                // Each of the three list types carries exactly one string, the group id.
                case CONSOLE_SCHEDULER_EFORM_MONITOR_FILE_LIST:
                    this.groupId = in.readString();
                    break;
	            default:
	                break;
	        }
        } catch (IOException ie) {
            logger.error("Error occured during reading Message via network", ie);
            throw ie;
        }
    }

    @Override
    public void write(OZDataOutputStream out) throws IOException {
        super.write(out);
        // The type is written right after the base header so that read can choose the layout
        // before consuming anything else.
        out.writeInt(this.type);
        switch (this.type) {
        case CONSOLE_SCHEDULER_EXPORT_FILE:
        case CONSOLE_SCHEDULER_EXTERNAL_FILE:
            out.writeString(this.directory);
            break;
        case CONSOLE_SCHEDULER_CATEGORY:
        case CONSOLE_SCHEDULER_CATEGORY_LIST:
            out.writeString(this.directory);
            out.writeString(this.itemType);
            break;
        case CONSOLE_SCHEDULER_EXPORT_FILE_DELETE:
        // EXPORT_FILE_DOWNLOAD sends a single JSON string here, which matches its separate case in
        // read that also reads one string.
        case CONSOLE_SCHEDULER_EXPORT_FILE_DOWNLOAD:
        case CONSOLE_SCHEDULER_EXTERNAL_FILE_DELETE:
        case CONSOLE_SCHEDULER_CATEGORY_ADD:
        case CONSOLE_SCHEDULER_CATEGORY_DELETE:
        case CONSOLE_SCHEDULER_THREAD_DUMP:
        case CONSOLE_SCHEDULER_LOG_RECENT:
        case CONSOLE_SCHEDULER_MONITOR_RECENT:
        case CONSOLE_SCHEDULER_THREAD:
        case CONSOLE_SCHEDULER_HEAP:
        case CONSOLE_SCHEDULER_HEAP_SUMMARY:
        case CONSOLE_SCHEDULER_HEAP_DUMP:
        	out.writeString(this.jsonString);
        	break;
        case CONSOLE_SCHEDULER_EXTERNAL_FILE_ADD:
        	out.writeString(this.jsonString);
        	// The whole upload is buffered in memory first so that its length can be written ahead
        	// of the bytes, because read needs the count first. For example, a 20000-byte stream
        	// arrives in chunks of 8192, 8192 and 3616, and then 20000 is written before the
        	// bytes.
        	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        	byte[] chunk = new byte[8192];
        	int n;
        	while ((n = this.inputStream.read(chunk)) != -1) {
        		buffer.write(chunk, 0, n);
        	}
        	byte[] payload = buffer.toByteArray();
        	out.writeInt(payload.length);
            // The buffered bytes are copied to the output right after their count.
            StreamUtils.copyStream(new ByteArrayInputStream(payload), out);
            break;
        case CONSOLE_SCHEDULER_LOG_FILE:
        case CONSOLE_SCHEDULER_MONITOR_FILE:
        case CONSOLE_SCHEDULER_EFORM_MONITOR_FILE:
        	out.writeString(this.jsonString);
        	// The gzip flag goes after the JSON string, which is where read expects it.
        	out.writeBoolean(this.gzip);
        	break;
        case CONSOLE_SCHEDULER_LOG_FILE_LIST:
        case CONSOLE_SCHEDULER_MONITOR_FILE_LIST:
        case CONSOLE_SCHEDULER_EFORM_MONITOR_FILE_LIST:
            // The three list types share one layout: a single group id string.
            out.writeString(this.groupId);
            break;
        default:
            break;
        }
    }
}
