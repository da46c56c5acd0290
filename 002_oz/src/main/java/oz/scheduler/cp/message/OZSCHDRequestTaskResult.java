package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;
import oz.server.LicenseHandler;
import oz.version.OZSCHEDULERVER;

/**
 * Request for the task result history of one task. After the base header the body is server info,
 * then task id, start date and end date, in that order; read and write must keep the same order or
 * every later field is misread.
 */
public class OZSCHDRequestTaskResult extends OZSCHDRequestAbstract implements IMessageConst {

    private static final OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestTaskResult");

    private ServerInfo serverInfo;

    public OZSCHDRequestTaskResult() {
        super.setClassName("oz.scheduler.cp.message.OZSCHDRequestTaskResult");
    }

    /**
     * @return the serverInfo.
     */
    public ServerInfo getServerInfo() {
        return this.serverInfo;
    }

    /**
     * @param serverInfo
     *            the serverInfo to set
     */
    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    /**
     * These fields default to empty strings, so a request built without the setters still writes
     * three strings and keeps the layout intact.
     */
    private String taskId = "";

    /**
     * It serves to get task id.
     *
     * @return task id.
     */
    public String getTaskId() {
        return this.taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    private String startDate = "";

    /**
     * It serves to get start date of checking history.
     *
     * @return start date.
     */
    public String getStartDate() {
        return this.startDate;
    }

    /**
     * It serves to set start date of checking history.
     *
     * @param startDate
     *            start date.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    private String endDate = "";

    /**
     * It serves to get end date of checking history.
     *
     * @return end date.
     */
    public String getEndDate() {
        return this.endDate;
    }

    /**
     * It serves to set end date of checking history.
     *
     * @param endDate
     *            end date.
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @Override
    public void read(OZDataInputStream in) throws IOException {
        try {
            super.read(in);
            // A new ServerInfo is built on every read, so an earlier value is replaced rather than
            // filled in.
            this.serverInfo = new ServerInfo();
            this.serverInfo.read(in);

            this.taskId = in.readString();
            this.startDate = in.readString();
            this.endDate = in.readString();
        } catch (IOException ie) {
            logger.error("Error occured during reading Message via network", ie);
            // Logged and rethrown, so the caller still sees the read failure.
            throw ie;
        }
    }

    @Override
    public void write(OZDataOutputStream out) throws IOException {
        super.write(out);

        this.serverInfo.write(out);

        out.writeString(this.taskId);
        out.writeString(this.startDate);
        out.writeString(this.endDate);
    }

    /**
     * It finds depend on request and generates response message.
     *
     * @param out
     *            stream the response message is written to.
     * @throws SchedulerException
     */
    @Override
    public void fetchMessage(OZDataOutputStream out) throws SchedulerException {

        try {
            // Either license flag rejects the request with code 270006001 before any lookup is
            // made.
            if (LicenseHandler.isHtml5Manager || LicenseHandler.isHtmlFormServer) {
                throw new SchedulerException(270006001, "Scheduler server license does not exist.");
            }

            logger.debug("Reading Message is successfully completed");
            OZSCHDResponseTaskResult response = new OZSCHDResponseTaskResult();
            // The response carries the same version the request was read with.
            response.setVersion(super.getVersion());
            logger.debug("Function Type [ TASK_RESULT ]");
            response.setResultList(ClientManager.getInstance().getTaskResultList(this.serverInfo, this.startDate, this.endDate, this.taskId));
            response.write(out);
            out.flush();
        } catch (SchedulerException se) {
            logger.error("Exception occured during fetching", se);
            throw se;
        } catch (IOException ie) {
            logger.error("Exception occured during fetching", ie);
            // An IOException while writing the response becomes SchedulerException 20701000 with
            // only the message kept. A SchedulerException passes through unchanged.
            throw new SchedulerException(20701000, ie.getMessage());
        }

    }
}
