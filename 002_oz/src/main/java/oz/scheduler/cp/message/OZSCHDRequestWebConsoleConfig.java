/*
 * Carries a web console request that reads or changes one area of scheduler configuration, chosen
 * by an int type. On the wire it holds the base header and the type, followed by a JSON string
 * only for the seven set or modify types; read and write use the same list of these types. On the
 * server, fetchMessage creates a fresh handler for the chosen area. It calls the handler's get
 * method for read types, or its save method with jsonString for update types. The returned JSON
 * object is placed on an OZSCHDResponseWebConsoleConfig that copies this request's version and
 * type, and the response is written and flushed. Any exception along that path becomes a
 * SchedulerException with code 20701000.
 */
package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.webconfig.GeneralConfigHandler;
import oz.scheduler.webconfig.LogConfigHandler;
import oz.scheduler.webconfig.Html2eFormConfigHandler;
import oz.scheduler.webconfig.Html5ViewerHandler;
import oz.scheduler.ude2.UdeClassList;
import oz.scheduler.webconfig.SchedulerInfoHandler;
import oz.scheduler.webconfig.LicenseInfoHandler;
import oz.scheduler.webconfig.LogSettingsHandler;
import oz.scheduler.webconfig.MonitorSettingsHandler;
import oz.scheduler.webconfig.QrCodeSettingsHandler;
import oz.version.OZSCHEDULERVER;

/**
 * Web console protocol of request message's server configuration dealing
 */
public class OZSCHDRequestWebConsoleConfig extends OZSCHDRequestAbstract implements IMessageConst {

    private static final OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestWebConsoleConfig");

    /**
     * The type both selects the handler in fetchMessage and decides whether a JSON payload follows
     * the type on the wire.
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
    private String newTaskGroupName = "";
    private String serverURL = "";
    private boolean isRecursive = true;
    private String itemType = "";
    private String directory = "";
    private String fileName = "";
    private InputStream inputStream = null;
    byte[] data = null;
    /**
     * This field has no initializer, so it is null until set. read fills it only for update types
     * and leaves it untouched for read types. The save methods receive it as their whole input.
     */
    private String jsonString;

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

    public void setNewTaskGroupName(String newTaskGroupName) {
        this.newTaskGroupName = newTaskGroupName;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getServerURL() {
        return serverURL;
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

    public OZSCHDRequestWebConsoleConfig() {
        super.setClassName("oz.scheduler.cp.message.OZSCHDRequestWebConsoleConfig");
    }

    /**
     * @param out stream the response message is written to.
     * @throws SchedulerException
     */
    @Override
    public void fetchMessage(OZDataOutputStream out) throws SchedulerException, IOException {

    	try {

            logger.debug("Reading Message is successfully completed");
            OZSCHDResponseWebConsoleConfig response = new OZSCHDResponseWebConsoleConfig();

            response.setVersion(super.getVersion());
            response.setType(getType());

            String funcTypeName = OZSCHDRequestAbstract.getTypeName(getType());
            logger.debug("Function Type [" + funcTypeName + "]");
            // Each case builds a new handler for this request alone, so no handler object is kept
            // between calls.
            switch (this.type) {
                case CONSOLE_SCHEDULER_INFO:
                    response.setJSONObject(new SchedulerInfoHandler().getSchedulerInfo());
                    break;
                case CONSOLE_SCHEDULER_LICENSE:
                    response.setJSONObject(new LicenseInfoHandler().getLicenseInfo());
                    break;
                case CONSOLE_SCHEDULER_HTML5:
                    response.setJSONObject(new Html5ViewerHandler().getSettings());
                    break;
                case CONSOLE_SCHEDULER_HTML5_SET:
                    // Update types pass jsonString straight to the handler's save method and send
                    // back whatever object that method returns.
                    response.setJSONObject(new Html5ViewerHandler().saveSettings(this.jsonString));
                    break;
                case CONSOLE_SCHEDULER_CONFIG:
                    response.setJSONObject(new GeneralConfigHandler().getGeneralSettings());
                    break;
                case CONSOLE_SCHEDULER_CONFIG_MODIFY:
                    response.setJSONObject(new GeneralConfigHandler().saveGeneralSettings(this.jsonString));
                    break;
                case CONSOLE_SCHEDULER_MONITOR:
                    response.setJSONObject(new MonitorSettingsHandler().getMonitorSettings());
                    break;
                case CONSOLE_SCHEDULER_MONITOR_MODIFY:
                    response.setJSONObject(new MonitorSettingsHandler().saveMonitorSettings(this.jsonString));
                    break;
                case CONSOLE_SCHEDULER_LOG:
                    response.setJSONObject(new LogSettingsHandler().getLogSettings());
                    break;
                case CONSOLE_SCHEDULER_LOG_MODIFY:
                    response.setJSONObject(new LogSettingsHandler().saveLogSettings(this.jsonString));
                    break;
                case CONSOLE_SCHEDULER_PARAMETER_UDE:
                	// Listing UDE classes takes no payload; read consumes nothing past the type
                	// for this case.
                	response.setJSONObject(new UdeClassList().listUdeClasses());
                	break;
                case CONSOLE_SCHEDULER_QRCODE:
                    response.setJSONObject(new QrCodeSettingsHandler().getQrCodeSettings());
                    break;
                case CONSOLE_SCHEDULER_QRCODE_MODIFY:
                    response.setJSONObject(new QrCodeSettingsHandler().saveQrCodeSettings(this.jsonString));
                    break;
                case CONSOLE_SCHEDULER_HTML2EFORM:
                    response.setJSONObject(new Html2eFormConfigHandler().getHtml2eFormConfig());
                    break;
                case CONSOLE_SCHEDULER_HTML2EFORM_MODIFY:
                    response.setJSONObject(new Html2eFormConfigHandler().saveHtml2eFormConfig(this.jsonString));
                    break;
                case CONSOLE_SCHEDULER_EFORM_MONITOR:
                    response.setJSONObject(new LogConfigHandler().getLogMonitorConfig());
                    break;
                case CONSOLE_SCHEDULER_EFORM_MONITOR_MODIFY:
                    response.setJSONObject(new LogConfigHandler().saveLogMonitorConfig(this.jsonString));
                    break;
	            // For an unknown type the response is written with no JSON object set.
	            default:
	                break;
	        }
	        response.write(out);
	        out.flush();
        } catch (Exception ie) {
            logger.error("Exception occured during fetching", ie);
            // This catches any Exception, including handler runtime exceptions and IOExceptions
            // from writing. The result is a SchedulerException with code 20701000 and only the
            // message text, even though the method also declares IOException.
            throw new SchedulerException(20701000, ie.getMessage());
        } finally {
        }
    }

    @Override
    public void read(OZDataInputStream in) throws IOException {
        try {
            super.read(in);
            // The type is read first because it decides whether a JSON string follows.
            this.type = in.readInt();
            // only the update requests carry a JSON payload
            switch (this.type) {
		        case CONSOLE_SCHEDULER_HTML5_SET:
		        case CONSOLE_SCHEDULER_CONFIG_MODIFY:
		        case CONSOLE_SCHEDULER_MONITOR_MODIFY:
		        case CONSOLE_SCHEDULER_LOG_MODIFY:
                case CONSOLE_SCHEDULER_QRCODE_MODIFY:
                case CONSOLE_SCHEDULER_HTML2EFORM_MODIFY:
                case CONSOLE_SCHEDULER_EFORM_MONITOR_MODIFY:
		            this.jsonString = in.readString();
                    break;
                // Read-only types carry no payload, so nothing more is consumed.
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
            case CONSOLE_SCHEDULER_HTML5_SET:
            case CONSOLE_SCHEDULER_CONFIG_MODIFY:
            case CONSOLE_SCHEDULER_MONITOR_MODIFY:
            case CONSOLE_SCHEDULER_LOG_MODIFY:
            case CONSOLE_SCHEDULER_QRCODE_MODIFY:
            case CONSOLE_SCHEDULER_HTML2EFORM_MODIFY:
            case CONSOLE_SCHEDULER_EFORM_MONITOR_MODIFY:
                // This case list must match the one in read exactly. A new update type must be
                // added in both places, and in fetchMessage, or the two sides will disagree about
                // whether a string follows.
                out.writeString(this.jsonString);
                break;
            default:
                break;
        }
    }
}
