/*
 * Carries a scheduler request for a task's result history in one of two forms, chosen by an int
 * type, and answers it on the server side. write and read keep the same order: the base header,
 * the type, the ServerInfo, then the task id and the start and end dates, plus a trailing rolling
 * index only when the type is GET_TASK_RESULTLIST_ROLLING_INDEX. fetchMessage runs on the
 * receiving side after read. It rejects the request when LicenseHandler flags an HTML5 manager or
 * HTML form server. Otherwise it asks the ClientManager singleton for the result list, with or
 * without the index, and writes an OZSCHDResponseTaskResultRolling carrying this request's version
 * and type.
 */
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

public class OZSCHDRequestTaskResultRolling extends OZSCHDRequestAbstract implements IMessageConst {

    private static final OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestTaskResultRolling");

    private ServerInfo serverInfo;

    public OZSCHDRequestTaskResultRolling() {
        super.setClassName("oz.scheduler.cp.message.OZSCHDRequestTaskResultRolling");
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

    private String taskId = "";

    /**
     * It serves to get task id.
     *
     * @return task id.
     */
    public String getTaskId() {
        return this.taskId;
    }

    /**
     * It serves to set task id.
     *
     * @param taskId
     *            task id.
     */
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
     * The type selects both the wire layout and the lookup. Only GET_TASK_RESULTLIST and
     * GET_TASK_RESULTLIST_ROLLING_INDEX carry fields beyond ServerInfo; any other value leaves the
     * task id, dates and rolling index at their defaults.
     */
    private int type;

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

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sent and received only for GET_TASK_RESULTLIST_ROLLING_INDEX. For any other type it keeps
     * its current value, which is 0 on a fresh instance.
     */
    private int rollingIndex;

    /**
     * It serves to get rolling index.
     *
     * @return rolling index.
     */
    public int getRollingIndex() {
        return this.rollingIndex;
    }

    /**
     * It serves to set rolling index.
     *
     * @param rollingIndex
     *            rolling index.
     */
    public void setRollingIndex(int rollingIndex) {
        this.rollingIndex = rollingIndex;
    }

    @Override
    public void read(OZDataInputStream in) throws IOException {
        try {
            super.read(in);
            // The type must be read before ServerInfo because write emits it in that order;
            // reading them out of order would shift every following field.
            this.type = in.readInt();

            // A new ServerInfo is built on every read, so a reused instance never keeps the
            // previous request's server details.
            this.serverInfo = new ServerInfo();
            this.serverInfo.read(in);

            switch (this.type) {
                case GET_TASK_RESULTLIST:
                    this.taskId = in.readString();
                    this.startDate = in.readString();
                    this.endDate = in.readString();
                    break;
                case GET_TASK_RESULTLIST_ROLLING_INDEX:
                    this.taskId = in.readString();
                    this.startDate = in.readString();
                    this.endDate = in.readString();
                    this.rollingIndex = in.readInt();
                    break;
                // For an unknown type nothing more is consumed, and the stream is left just after
                // the ServerInfo.
                default:
                    break;
            }
        } catch (IOException e) {
            logger.error("Error occured during reading Message via network", e);
            // The exception is logged and then rethrown unchanged, so the caller still sees the
            // original IOException.
            throw e;
        }
    }

    @Override
    public void write(OZDataOutputStream out) throws IOException {
        super.write(out);

        out.writeInt(this.type);

        // serverInfo is dereferenced without a check, so it must be set before write is called.
        this.serverInfo.write(out);

        switch (this.type) {
            case GET_TASK_RESULTLIST: {
                out.writeString(this.taskId);
                out.writeString(this.startDate);
                out.writeString(this.endDate);
            }
                break;
            case GET_TASK_RESULTLIST_ROLLING_INDEX: {
                out.writeString(this.taskId);
                out.writeString(this.startDate);
                out.writeString(this.endDate);
                // The rolling index goes last, after the three strings, which is where read
                // expects it.
                out.writeInt(this.rollingIndex);
            }
                break;
            default:
                break;
        }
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
            // The license check runs before any lookup. Its SchedulerException is logged by the
            // catch below and rethrown unchanged.
            if (LicenseHandler.isHtml5Manager || LicenseHandler.isHtmlFormServer) {
                throw new SchedulerException(270006001, "Scheduler server license does not exist.");
            }

            logger.debug("Reading Message is successfully completed");
            OZSCHDResponseTaskResultRolling response = new OZSCHDResponseTaskResultRolling();
            response.setVersion(super.getVersion());
            // Version and type are copied from this request onto the response before the response
            // is written.
            response.setType(getType());
            String funcTypeName = OZSCHDRequestAbstract.getTypeName(getType());
            logger.debug("Function Type [" + funcTypeName + "]");
            ClientManager manager = ClientManager.getInstance();
            switch (this.type) {
                case GET_TASK_RESULTLIST:
                    response.setResultList(manager.getTaskResultList(this.serverInfo, this.startDate, this.endDate, this.taskId));
                    break;
                case GET_TASK_RESULTLIST_ROLLING_INDEX:
                    response.setResultList(manager.getTaskResultList(this.serverInfo, this.startDate, this.endDate, this.taskId, this.rollingIndex));
                    break;
                // For an unknown type no result list is set, but the response is still written and
                // flushed.
                default:
                    break;
            }
            response.write(out);
            out.flush();
        } catch (SchedulerException se) {
            logger.error("Exception occured during fetching", se);
            throw se;
        } catch (IOException ie) {
            logger.error("Exception occured during fetching", ie);
            // An IOException from writing the response is wrapped in a SchedulerException with
            // code 20701000 that carries only the message text.
            throw new SchedulerException(20701000, ie.getMessage());
        }

    }
}
