/*
 * Client-side calls to a remote scheduler, where each public call is one request and reply over
 * the single SCHDTCPChannel held in the channel field. The usual pattern is to connect, build a
 * typed request message, send it, cast the reply to the matching response type, return one field
 * from it, and release the channel in finally. Every request message is given a ServerInfo.
 * Methods that take no ServerInfo parameter send a fresh empty one. Long-running export, print and
 * html2eForm calls first run applyTimeout, which reads receiveTimeout and must come after connect.
 * Among the methods that connect, only getRealTimeLog skips the release, because the log streams
 * stay open for a LogAgent whose reference is kept in lgc.
 */
package oz.scheduler.cp.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.Hashtable;

import oz.dm.meta.xmldtd.Base64;
import oz.framework.cp.log.LogAgent;
import oz.framework.cp.log.RealTimeLog;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.odm.OdiDocument;
import oz.framework.svgviewer.SchedulerInfo;
import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.ScheduledTask;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.TaskResult;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.message.OZSCHDRequestControl;
import oz.scheduler.cp.message.OZSCHDRequestFile;
import oz.scheduler.cp.message.OZSCHDRequestHtml2eForm;
import oz.scheduler.cp.message.OZSCHDRequestLog;
import oz.scheduler.cp.message.OZSCHDRequestProperty;
import oz.scheduler.cp.message.OZSCHDRequestStopScheduler;
import oz.scheduler.cp.message.OZSCHDRequestTaskHoliday;
import oz.scheduler.cp.message.OZSCHDRequestTaskInfo;
import oz.scheduler.cp.message.OZSCHDRequestTaskResult;
import oz.scheduler.cp.message.OZSCHDRequestTaskResultRolling;
import oz.scheduler.cp.message.OZSCHDRequestUser;
import oz.scheduler.cp.message.OZSCHDResponseControl;
import oz.scheduler.cp.message.OZSCHDResponseFile;
import oz.scheduler.cp.message.OZSCHDResponseHtml2eForm;
import oz.scheduler.cp.message.OZSCHDResponseLog;
import oz.scheduler.cp.message.OZSCHDResponseProperty;
import oz.scheduler.cp.message.OZSCHDResponseTaskHoliday;
import oz.scheduler.cp.message.OZSCHDResponseTaskInfo;
import oz.scheduler.cp.message.OZSCHDResponseTaskResult;
import oz.scheduler.cp.message.OZSCHDResponseTaskResultRolling;
import oz.scheduler.cp.message.OZSCHDResponseUser;
import oz.scheduler.holiday.TaskHolidayGroup;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.util.OZMap;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;

/**
 * Public entry point for scheduler operations. Apart from getRealTimeLog, every connecting method
 * returns with the channel released, so one instance can make many sequential calls.
 */
public class OutterAPI {
    /**
     * Created once by whichever constructor is used and reused for every call. Each method
     * connects it and releases it again, except getRealTimeLog, which leaves it connected.
     */
    private SCHDTCPChannel channel;
    /**
     * Receive timeout in seconds, set by setReceiveTimeout and read only by applyTimeout. Zero,
     * the default, or any negative value leaves the channel's read timeout as it is.
     */
    private int receiveTimeout = 0;
    private String accessId = null;

    /**
     * Builds a plain (non-secure) channel. The false passed here sits in the same SchedulerInfo
     * argument position that the next constructor fills from isSecure.
     */
    public OutterAPI(String ip, int portNo) {
        this.channel = new SCHDTCPChannel(new SchedulerInfo(ip, portNo, "", "", false));
    }


    /**
     * Same as the two-argument constructor, except that the secure flag is passed through to
     * SchedulerInfo instead of being fixed at false.
     */
    public OutterAPI(String ip, int portNo, boolean isSecure) {
        this.channel = new SCHDTCPChannel(new SchedulerInfo(ip, portNo, "", "", isSecure));
    }

    /**
     * Uses a SchedulerInfo the caller has already built, so every connection setting comes from
     * the caller.
     */
    public OutterAPI(SchedulerInfo info) {
        this.channel = new SCHDTCPChannel(info);
    }

    /**
     * Builds the SchedulerInfo from a URL string instead of an IP and port. The HTTP-versus-socket
     * choice that applyTimeout and getRealTimeLog test through channel.isHTTP is made by the
     * channel, not here.
     */
    public OutterAPI(String httpUrl) {
        this.channel = new SCHDTCPChannel(new SchedulerInfo(httpUrl, "", ""));
    }

    /**
     * The request fields are used under other names. cp goes into the item name, ver into the
     * category name and report_name into the group name. connect runs before the try, so if
     * connecting throws, the finally release is not reached.
     */
    public OdiDocument[] getODIList(ServerInfo info, String cp, String ver, String report_name)
            throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestTaskInfo taskInfoMsg = new OZSCHDRequestTaskInfo();
            taskInfoMsg.setType(IMessageConst.GET_ODI_LIST);
            taskInfoMsg.setServerInfo(info);
            taskInfoMsg.setItemName(cp);
            taskInfoMsg.setCategoryName(ver);
            taskInfoMsg.setGroupName(report_name);
            channel.sendMessage(taskInfoMsg);
            OZSCHDResponseTaskInfo result = (OZSCHDResponseTaskInfo) channel.receiveMessage();
            // The cast on the line above throws ClassCastException if the server answers with a
            // different message type. That exception is unchecked, so it passes through the
            // SchedulerException catch, but the finally release still runs.
            return result.getODIList();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * 사용자 인증을 실행
     *
     * @param info
     * @return
     * @throws SchedulerException
     */
    public boolean login(ServerInfo info) throws SchedulerException {
        // The returned flag is the server's verdict on the credentials in info. A false return
        // means the server answered and refused. Transport or server errors arrive instead as
        // SchedulerException.
        channel.connect();
        try {
            OZSCHDRequestUser requestUserMsg = new OZSCHDRequestUser();
            requestUserMsg.setType(IMessageConst.LOGIN_SERVER);
            requestUserMsg.setServerInfo(info);
            channel.sendMessage(requestUserMsg);
            OZSCHDResponseUser result = (OZSCHDResponseUser) channel.receiveMessage();
            return result.getIsLogin();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Scheduler의 log 설정정보를 가져온다.
     *
     * @param info
     * @return SortProperties의 형태로 log 설정정보를 가지고 있다.
     * @throws SchedulerException
     */
    public SortProperties getLogConfiguration(ServerInfo info) throws SchedulerException {
        // Returns the whole log configuration as a SortProperties. getLogFile depends on this
        // method to find the log file name.
        channel.connect();
        try {
            OZSCHDRequestLog requestLogMsg = new OZSCHDRequestLog();
            requestLogMsg.setType(IMessageConst.GET_LOG_CONFIG);
            requestLogMsg.setServerInfo(info);
            channel.sendMessage(requestLogMsg);
            OZSCHDResponseLog result = (OZSCHDResponseLog) channel.receiveMessage();
            return result.getProperty();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Scheduler의 log 정보를 가져온다.
     *
     * @param info
     * @return byte 형태의 Log파일.
     * @throws SchedulerException
     */
    public byte[] getLogFile(ServerInfo info) throws SchedulerException {
        // the scheduler's main log, named by its log configuration (the daemon reads it from its log folder)
        String logFile = getLogConfiguration(info).getProperty("ROLLING_FILE.File", "");
        // This is a second connection. The getLogConfiguration call above has already connected
        // and released the channel once, so getLogFile makes two full round trips.
        channel.connect();
        try {
            OZSCHDRequestLog requestLogMsg = new OZSCHDRequestLog();
            requestLogMsg.setType(IMessageConst.GET_LOG_FILE);
            requestLogMsg.setServerInfo(info);
            // Keeps only the part after the last forward slash. For example, "logs/scheduler.log"
            // gives lastIndexOf 4 and sends "scheduler.log". A name without a slash gives -1, so
            // substring(0) sends it whole. A missing key sends an empty name. Backslashes are not
            // treated as separators.
            requestLogMsg.setFileName(logFile.substring(logFile.lastIndexOf('/') + 1));
            channel.sendMessage(requestLogMsg);
            OZSCHDResponseLog result = (OZSCHDResponseLog) channel.receiveMessage();
            return result.getLogFile();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Scheduler의 log 설정 파일을 입력.
     *
     * @param info
     * @param property
     * @throws SchedulerException
     */
    public void setLogConfiguration(ServerInfo info, SortProperties property) throws SchedulerException {
        // Replaces the scheduler's log configuration with the given property set.
        channel.connect();
        try {
            OZSCHDRequestLog requestLogMsg = new OZSCHDRequestLog();
            requestLogMsg.setType(IMessageConst.SET_LOG_CONFIG);
            requestLogMsg.setServerInfo(info);
            requestLogMsg.setProperty(property);
            channel.sendMessage(requestLogMsg);
            // The reply is not used. Reading it makes the method wait for the server's
            // acknowledgement, and surfaces any error the channel reports, before the channel is
            // released.
            OZSCHDResponseLog result = (OZSCHDResponseLog) channel.receiveMessage();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Task를 등록.
     *
     * @param info
     * @param taskProperty  Task의 기본 속성 정보.
     * @param exportInfo
     * @return 등록된 Task의 TaskId를 반환.
     * @throws SchedulerException
     */
    public String setTaskInfo(ServerInfo info, SortProperties taskProperty, SortProperties exportInfo)
            throws SchedulerException {
        // Registers a task and returns the task id the server assigns. The caller's taskProperty
        // object is modified before it is sent.
        channel.connect();
        try {

            /* Dmserver Check */
            String type = taskProperty.getProperty("task_type");
            // The "SDM" test ignores case, so "sdm" also matches. The flag is written into the
            // caller's own taskProperty, so the caller sees the extra dm_server_check key after
            // the call.
            if (type != null && type.equalsIgnoreCase("SDM"))
                taskProperty.setProperty("dm_server_check", "check");

            // For SDM tasks a null export set is replaced by an empty one, so the request always
            // carries export properties. For other task types a null exportInfo is passed on as
            // null.
            if (exportInfo == null && type != null && type.equalsIgnoreCase("SDM")) {
                exportInfo = new SortProperties();
            }

            OZSCHDRequestTaskInfo taskInfoMsg = new OZSCHDRequestTaskInfo();
            taskInfoMsg.setType(IMessageConst.SET_TASKINFO);
            taskInfoMsg.setServerInfo(info);
            taskInfoMsg.setProperty(taskProperty);
            taskInfoMsg.setExportProperty(exportInfo);
            channel.sendMessage(taskInfoMsg);
            OZSCHDResponseTaskInfo result = (OZSCHDResponseTaskInfo) channel.receiveMessage();
            return result.getTaskId();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Uses the same input preparation as setTaskInfo but a different message type. Instead of
     * throwing on a SchedulerException after connecting, it always returns a Base64-encoded JSON
     * text. A failure while connecting, before the try, still throws.
     */
    public String setTaskInfoEx(ServerInfo info, SortProperties taskProperty, SortProperties exportInfo)
            throws SchedulerException {
        channel.connect();
        try {

			/* Dmserver Check */
            String type = taskProperty.getProperty("task_type");
            if (type != null && type.equalsIgnoreCase("SDM"))
                taskProperty.setProperty("dm_server_check", "check");

            if (exportInfo == null && type != null && type.equalsIgnoreCase("SDM")) {
                exportInfo = new SortProperties();
            }

            OZSCHDRequestTaskInfo taskInfoMsg = new OZSCHDRequestTaskInfo();
            taskInfoMsg.setType(IMessageConst.SET_TASKINFOEX);
            taskInfoMsg.setServerInfo(info);
            taskInfoMsg.setProperty(taskProperty);
            taskInfoMsg.setExportProperty(exportInfo);
            channel.sendMessage(taskInfoMsg);
            OZSCHDResponseTaskInfo result = (OZSCHDResponseTaskInfo) channel.receiveMessage();

            System.out.println(result.getIp());
            String[] ip = StringUtil.split(result.getIp(), ",");

            // The success JSON has five keys: success (true), taskID, ips (array), port and
            // message (empty). The failure JSON below keeps exactly the same keys, so callers can
            // parse both the same way.
            JSONObject rs = new JSONObject();

            JSONArray ips = new JSONArray();
            for (String value : ip) {
                ips.put(value);
            }

            rs.put("success", true);
            rs.put("taskID", result.getTaskId());
            rs.put("ips", ips);
            rs.put("port", result.getPort());
            rs.put("message", "");

            String base64Encoded = "";
            // Encodes the JSON text as UTF-8 bytes, then Base64. Every Java runtime is required to
            // support UTF-8, so the empty-string fallback in the catch is not reached in practice.
            try {
                base64Encoded = Base64.encode(rs.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }

            return base64Encoded;

        } catch (SchedulerException e) {

            // Failure reply with the same shape as the success one. success is false, taskID is
            // empty, ips is an empty array, port is 0, and message holds the exception text, which
            // may be null.
            JSONObject rs = new JSONObject();

            JSONArray ips = new JSONArray();

            rs.put("success", false);
            rs.put("taskID", "");
            rs.put("ips", ips);
            rs.put("port", 0);
            rs.put("message", e.getMessage());

            String base64Encoded = "";
            try {
                base64Encoded = Base64.encode(rs.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }

            return base64Encoded;

        } finally {
            channel.release();
        }
    }

    /**
     * 해당 TaskId의 Task 정보를 가져온다.
     *
     * @param info
     * @param task_id
     * @return 해당 Task 정보를 SortProperties 배열로 반환.
     * @throws SchedulerException
     */
    public SortProperties[] getTaskInfo(ServerInfo info, String task_id) throws SchedulerException {
        // Asks for one task by id and returns the server's property sets for it as an array rather
        // than a single SortProperties.
        channel.connect();
        try {
            OZSCHDRequestProperty requestPropMsg = new OZSCHDRequestProperty();
            requestPropMsg.setType(IMessageConst.GET_TASKINFO);
            requestPropMsg.setServerInfo(info);
            requestPropMsg.setTaskId(task_id);
            channel.sendMessage(requestPropMsg);
            OZSCHDResponseProperty result = (OZSCHDResponseProperty) channel.receiveMessage();
            return result.getProperties();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * 등록된 Task 정보 리스트를 가져온다.
     *
     * @param info
     * @return 등록되어 있는 모든 Task의 정보가 담긴 ScheduledTask를 반환.
     * @throws SchedulerException
     */
    public ScheduledTask[] getTaskInfoList(ServerInfo info) throws SchedulerException {
        // Returns every registered task in one reply. No filter is sent besides the ServerInfo.
        channel.connect();
        try {
            OZSCHDRequestTaskInfo taskInfoMsg = new OZSCHDRequestTaskInfo();
            taskInfoMsg.setType(IMessageConst.GET_TASKINFOLIST);
            taskInfoMsg.setServerInfo(info);
            channel.sendMessage(taskInfoMsg);
            OZSCHDResponseTaskInfo result = (OZSCHDResponseTaskInfo) channel.receiveMessage();
            return result.getTaskList();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * 등록된 Task 결과 정보 리스트를 가져온다
     *
     * @param info
     * @return 등록되어 있는 Task 결과 정보를 담은 TaskResult를 반환한다.
     * @throws SchedulerException
     */
    public TaskResult[] getTaskResultList(ServerInfo info, String fromDate, String toDate, String taskId)
            throws SchedulerException {
        // No setType call is made here. The request goes out with whatever type the
        // OZSCHDRequestTaskResult class carries by itself. The dates and taskId are passed to the
        // server unchanged, and the server decides how to filter by them.
        channel.connect();
        try {
            OZSCHDRequestTaskResult taskResultRequestMsg = new OZSCHDRequestTaskResult();
            taskResultRequestMsg.setServerInfo(info);
            taskResultRequestMsg.setStartDate(fromDate);
            taskResultRequestMsg.setEndDate(toDate);
            taskResultRequestMsg.setTaskId(taskId);
            channel.sendMessage(taskResultRequestMsg);
            OZSCHDResponseTaskResult result = (OZSCHDResponseTaskResult) channel.receiveMessage();
            return result.getResultList();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * A variant that also sends a rolling index, using the Rolling request and response classes
     * and an explicit type constant.
     */
    public TaskResult[] getTaskResultList(ServerInfo info, String fromDate, String toDate, String taskId,
                                          int index) throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestTaskResultRolling taskResultRollingRequestMsg = new OZSCHDRequestTaskResultRolling();
            taskResultRollingRequestMsg.setType(IMessageConst.GET_TASK_RESULTLIST_ROLLING_INDEX);
            taskResultRollingRequestMsg.setServerInfo(info);
            taskResultRollingRequestMsg.setStartDate(fromDate);
            taskResultRollingRequestMsg.setEndDate(toDate);
            taskResultRollingRequestMsg.setTaskId(taskId);
            taskResultRollingRequestMsg.setRollingIndex(index);
            channel.sendMessage(taskResultRollingRequestMsg);
            OZSCHDResponseTaskResultRolling result = (OZSCHDResponseTaskResultRolling) channel.receiveMessage();
            return result.getResultList();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Task에서 사용되는 각종 파일들을 가지고 온다.
     *
     * @param info
     * @param file_name 파일이름.
     * @return 해당 파일을 byte 형태로 반환.
     * @throws SchedulerException
     */
    public byte[] getTaskInfoFile(ServerInfo info, String file_name) throws SchedulerException {
        // Fetches one task-related file by name and returns its raw bytes. The name is sent as
        // given, without stripping any path.
        channel.connect();
        try {
            OZSCHDRequestFile fileRequestMsg = new OZSCHDRequestFile();
            fileRequestMsg.setType(IMessageConst.GET_TASKINFOFILE);
            fileRequestMsg.setServerInfo(info);
            fileRequestMsg.setFileName(file_name);
            channel.sendMessage(fileRequestMsg);
            OZSCHDResponseFile result = (OZSCHDResponseFile) channel.receiveMessage();
            return result.getBytes();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * 등록 되어 있는 Task를 제거한다.
     *
     * @param info
     * @param task_id
     * @throws SchedulerException
     */
    public void removeTaskInfo(ServerInfo info, String task_id) throws SchedulerException {
        // The reply is read only so the call blocks until the server acknowledges the removal, or
        // until the channel reports an error.
        channel.connect();
        try {
            OZSCHDRequestTaskInfo taskInfoMsg = new OZSCHDRequestTaskInfo();
            taskInfoMsg.setType(IMessageConst.REMOVE_TASKINFO);
            taskInfoMsg.setServerInfo(info);
            taskInfoMsg.setTaskId(task_id);
            channel.sendMessage(taskInfoMsg);
            OZSCHDResponseTaskInfo result = (OZSCHDResponseTaskInfo) channel.receiveMessage();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Scheduler의 구동을 종료한다.
     *
     * @param info
     * @param is_forceStop 강제 종료 여부.
     * @throws SchedulerException 실행 도중 에러가 날 시 발생.
     */
    public void stopScheduler(ServerInfo info, boolean is_forceStop) throws SchedulerException {
        // Sends the stop request and returns without reading a reply. Success means only that the
        // message was sent, not that the scheduler has stopped.
        channel.connect();
        try {
            OZSCHDRequestStopScheduler stopSchedulerMsg = new OZSCHDRequestStopScheduler();
            stopSchedulerMsg.setServerInfo(info);
            stopSchedulerMsg.setForceStop(is_forceStop);
            stopSchedulerMsg.setType(IMessageConst.SCHEDULER_STOP);
            channel.sendMessage(stopSchedulerMsg);
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Scheduler를 재구동 시킨다
     *
     * @param info
     * @throws SchedulerException
     */
    public void restartScheduler(ServerInfo info) throws SchedulerException {
        // Reuses the stop message class with the restart type and never sets the force flag. Like
        // stopScheduler, it does not wait for a reply.
        channel.connect();
        try {
            OZSCHDRequestStopScheduler stopSchedulerMsg = new OZSCHDRequestStopScheduler();
            stopSchedulerMsg.setServerInfo(info);
            stopSchedulerMsg.setType(IMessageConst.SCHEDULER_RESTART);
            channel.sendMessage(stopSchedulerMsg);
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Scheduler의 구동설정 내용을 가지고 온다
     *
     * @return 구동 설정 내용을 담은 SortProperties 반환.
     * @throws SchedulerException 실행 도중 에러가 날 시 발생.
     */
    public SortProperties getSchedulerConfig(ServerInfo info) throws SchedulerException {
        // Reads the reply through getProperty, which gives one set, whereas getTaskInfo on the
        // same response class uses getProperties.
        channel.connect();
        try {
            OZSCHDRequestProperty requestPropMsg = new OZSCHDRequestProperty();
            requestPropMsg.setType(IMessageConst.GET_SCHEDULER_CONFIG);
            requestPropMsg.setServerInfo(info);
            channel.sendMessage(requestPropMsg);
            OZSCHDResponseProperty result = (OZSCHDResponseProperty) channel.receiveMessage();
            return result.getProperty();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Scheduler의 구동설정 내용을 셋팅한다.
     *
     * @param config  설정 정보를 담은 SortProperties.
     * @throws SchedulerException 실행 도중 에러가 날 시 발생.
     */
    public void setSchedulerConfig(ServerInfo info, SortProperties config) throws SchedulerException {
        // Unlike getSchedulerConfig, which uses a Property message, the write goes through a
        // Control message carrying the whole property set.
        channel.connect();
        try {
            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setType(IMessageConst.SET_SCHEDULERCONFIG);
            controlRequestMsg.setServerInfo(info);
            controlRequestMsg.setProperty(config);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl result = (OZSCHDResponseControl) channel.receiveMessage();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * taskId를 가진 task를 중지 한다.
     *
     * @param task_id 중지 시킬 Task의 id.
     * @throws SchedulerException 실행 도중 에러가 날 시 발생.
     */
    public void setTaskPause(ServerInfo info, String task_id) throws SchedulerException {
        // Sends a pause request for one task id. The reply is read only to wait for the server's
        // answer.
        channel.connect();
        try {
            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setType(IMessageConst.SET_TASKPAUSE);
            controlRequestMsg.setServerInfo(info);
            controlRequestMsg.setTaskId(task_id);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl result = (OZSCHDResponseControl) channel.receiveMessage();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * taskId를 가진 task를 실행 한다.
     *
     * @param task_id 실행 시킬 Task의 id.
     * @throws SchedulerException 실행 도중 에러가 날 시 발생.
     */
    public void setTaskResume(ServerInfo info, String task_id) throws SchedulerException {
        // Counterpart of setTaskPause, built the same way but with the resume type.
        channel.connect();
        try {
            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setType(IMessageConst.SET_TASKRESUME);
            controlRequestMsg.setServerInfo(info);
            controlRequestMsg.setTaskId(task_id);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl result = (OZSCHDResponseControl) channel.receiveMessage();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * applyTimeout runs after connect because it reads the socket or URL connection that connect
     * prepares. Its SocketException is caught below and turned into a SchedulerException that
     * keeps only the message.
     */
    public boolean makePDFByPooling(ServerInfo info, SortProperties taskProperty, SortProperties exportInfo)
            throws SchedulerException {
        channel.connect();
        try {
            applyTimeout(); // receive timeout 설정
            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setType(IMessageConst.MAKE_PDF_POOLING);
            controlRequestMsg.setServerInfo(info);
            controlRequestMsg.setProperty(taskProperty);
            controlRequestMsg.setExportProperty(exportInfo);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl result = (OZSCHDResponseControl) channel.receiveMessage();

            // The boolean comes straight from the server's reply. An expired receive timeout
            // surfaces from receiveMessage rather than as a false return.
            return result.getResult();
        } catch (SchedulerException e) {
            throw e;
        } catch (SocketException e) {
            throw new SchedulerException(e.getMessage());
        } finally {
            channel.release();
        }
    }

    /**
     * 이미 등록되어 있는 양식을 PDF로 변환 한다.
     *
     * @param info         { id, password } 정보가 들어 있는 ServerInfo.
     * @param taskProperty Task의 기본 속성 정보.
     * @param exportInfo   변환할 양식의 정보.
     * @return
     * @throws SchedulerException 실행 도중 에러가 날 시 발생.
     */
    public boolean makePDF(ServerInfo info, SortProperties taskProperty, SortProperties exportInfo)
            throws SchedulerException {
        // Same flow as makePDFByPooling with the MAKE_PDF type. Both property sets are sent as
        // given, including null.
        channel.connect();
        try {
            applyTimeout(); // receive timeout 설정
            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setType(IMessageConst.MAKE_PDF);
            controlRequestMsg.setServerInfo(info);
            controlRequestMsg.setProperty(taskProperty);
            controlRequestMsg.setExportProperty(exportInfo);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl result = (OZSCHDResponseControl) channel.receiveMessage();

            return result.getResult();
        } catch (SchedulerException e) {
            throw e;
        } catch (SocketException e) {
            throw new SchedulerException(e.getMessage());
        } finally {
            channel.release();
        }
    }

    /**
     * 이미 등록되어 있는 Task를 양식을 산출한다.(즉시 실행시킨다.)
     *
     * @param info         { id, password } 정보가 들어 있는 ServerInfo.
     * @param taskProperty Task의 기본 속성 정보.
     * @param exportInfo   변환할 양식의 정보.
     * @return
     * @throws SchedulerException 실행 도중 에러가 날 시 발생.
     */
    public boolean export(ServerInfo info, SortProperties taskProperty, SortProperties exportInfo)
            throws SchedulerException {
        // Same flow as makePDF with the MAKE_EXPORT type.
        channel.connect();
        try {

            applyTimeout(); // receive timeout 설정

            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setType(IMessageConst.MAKE_EXPORT);
            controlRequestMsg.setServerInfo(info);
            controlRequestMsg.setProperty(taskProperty);
            controlRequestMsg.setExportProperty(exportInfo);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl result = (OZSCHDResponseControl) channel.receiveMessage();

            return result.getResult();
        } catch (SchedulerException e) {
            throw e;
        } catch (SocketException e) {
            throw new SchedulerException(e.getMessage());
        } finally {
            channel.release();
        }
    }

    /**
     * Returns the server's structured DirectExportResult instead of a boolean. The two catch
     * clauses are in reverse order compared with the other methods, which has no effect because
     * the exception types are unrelated.
     */
    public DirectExportResult directExport(ServerInfo info, SortProperties taskProperty,
                                           SortProperties exportInfo) throws SchedulerException {
        channel.connect();
        try {
            applyTimeout(); // receive timeout 설정
            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setType(IMessageConst.DIRECT_EXPORT_TASKRESULT);
            controlRequestMsg.setServerInfo(info);
            controlRequestMsg.setProperty(taskProperty);
            controlRequestMsg.setExportProperty(exportInfo);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl result = (OZSCHDResponseControl) channel.receiveMessage();

            return result.getDirectExportResult();
        }
        catch (SocketException e) {
            throw new SchedulerException(e.getMessage());
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }

    }

    /**
     * Never throws. connect sits inside the try, so a connection failure also lands in the
     * Throwable catch, which builds a failed DirectExportResult locally.
     */
    public DirectExportResult directExportResult(ServerInfo info, SortProperties taskProperty, SortProperties exportInfo) {

        // Taken before connecting, so the executeTime reported on failure includes the time spent
        // connecting.
        long extractTime = System.currentTimeMillis();

        try {
            channel.connect();

            applyTimeout(); // receive timeout 설정
            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setType(IMessageConst.DIRECT_EXPORT_TASKRESULT_FAIL);
            controlRequestMsg.setServerInfo(info);
            controlRequestMsg.setProperty(taskProperty);
            controlRequestMsg.setExportProperty(exportInfo);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl result = (OZSCHDResponseControl) channel.receiveMessage();

            return result.getDirectExportResult();

        } catch (Throwable e) {
            DirectExportResult directExportResult = new DirectExportResult();

            directExportResult.errorMessage = e.getMessage();

            String fontFace = "", fontName = "";
            // Splits connection.reportName at the first "//". fontFace receives the folder part
            // and fontName the form part. For example, "/sales//monthly.ozr" has "//" at index 6,
            // giving fontFace "/sales" and fontName "/monthly.ozr", because the substring starts
            // one character past the index. Without "//", the folder is "/" and the whole name is
            // the form.
            String formName = exportInfo.getProperty("connection.reportName", "");

            if (formName.indexOf("//") < 0) {
                fontFace = "/";
                fontName = formName;
            } else {
                fontFace = formName.substring(0, formName.indexOf("//"));
                fontName = formName.substring(formName.indexOf("//") + 1);
            }


            directExportResult.taskID = "";
            directExportResult.formName = fontName; // 양식의 이름을 넣어준다.
            directExportResult.isSuccessful = false;
            directExportResult.exportFileList = "";
            long currTime = System.currentTimeMillis();
            // Elapsed time is in whole seconds by integer division. For example, a failure after
            // 2500 ms reports "2", and anything under one second reports "0".
            directExportResult.setCompletedTimeConvert(currTime);
            directExportResult.executeTime = (currTime - extractTime) / 1000L + "";
            directExportResult.pageCount = 0;
            directExportResult.formCategoryName = fontFace; // 폴더의 이름을 넣어준다.
            directExportResult.taskName = taskProperty.getProperty("task_name", "");
            // task_group defaults to "/", like the folder fallback above, while task_name defaults
            // to empty. exportPageInfo is an empty JSON array so readers always get parseable
            // text.
            directExportResult.taskGroupName = taskProperty.getProperty("task_group", "/");
            directExportResult.exportPageInfo = "[]";

            return directExportResult;
        } finally {
            channel.release();
        }

    }

    /**
     * 이미 등록되어 있는 Task의 양식을 프린트 한다.(즉시 실행시킨다.)
     *
     * @param info         { id, password } 정보가 들어 있는 ServerInfo.
     * @param taskProperty Task의 기본 속성 정보.
     * @param exportInfo   변환할 양식의 정보.
     * @return
     * @throws SchedulerException 실행 도중 에러가 날 시 발생.
     */
    public boolean print(ServerInfo info, SortProperties taskProperty, SortProperties exportInfo)
            throws SchedulerException {
        // Sends a direct print request and returns the server's boolean result. It is guarded by
        // the receive timeout like the export calls.
        channel.connect();
        try {

			/* receive timout 설정 */
            applyTimeout();

            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setType(IMessageConst.GET_DIRECT_PRINT);
            controlRequestMsg.setServerInfo(info);
            controlRequestMsg.setProperty(taskProperty);
            controlRequestMsg.setExportProperty(exportInfo);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl result = (OZSCHDResponseControl) channel.receiveMessage();

            return result.getResult();
        } catch (SchedulerException e) {
            throw e;
        } catch (SocketException e) {
            throw new SchedulerException(e.getMessage());
        } finally {
			channel.release();
        }
    }

    /**
     * Like print, but returns the server's structured DirectPrintResult instead of a boolean.
     */
    public DirectPrintResult directPrint(ServerInfo info, SortProperties taskProperty, SortProperties exportInfo) throws SchedulerException {
        channel.connect();

        try {
            applyTimeout();

            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setType(IMessageConst.DIRECT_PRINT_TASKRESULT);
            controlRequestMsg.setServerInfo(info);
            controlRequestMsg.setProperty(taskProperty);
            controlRequestMsg.setExportProperty(exportInfo);

            channel.sendMessage(controlRequestMsg);

            OZSCHDResponseControl result = (OZSCHDResponseControl) channel.receiveMessage();
            return result.getDirectPrintResult();

        } catch (SchedulerException e) {

            throw e;

        } catch (SocketException e) {

            throw new SchedulerException(e.getMessage());

        } finally {

			channel.release();

		}
    }

    /**
     * Both fields start null and are replaced on every getRealTimeLog call. lgc is the agent
     * reading the open log stream, and da is the object returned to the caller.
     */
    protected LogAgent lgc = null;
    protected RealTimeLog da = null;

    /**
     * 이전 getRealTimeLog 호출에서 생성된 LogAgent를 반환 한다.
     *
     * @return
     */
    public LogAgent getLogAgent() {
        // Returns null until getRealTimeLog has run. After repeated calls it returns only the
        // agent from the most recent one.
        return lgc;
    }

    /**
     * Scheduler의 로그 정보를 실시간으로 가져온다.
     *
     * @param info
     * @return 실시간으로 가져오는 로그 정보를 RealTimeLog를 반환한다.
     * @throws SchedulerException 실행 도중 에러가 날 시 발생.
     */
    public RealTimeLog getRealTimeLog(ServerInfo info) throws SchedulerException {
        // There is no finally release. The channel must stay connected because its streams are
        // handed to the LogAgent. A new RealTimeLog is assigned to da before the request is sent,
        // even if the request then fails.
        channel.connect();
        da = new RealTimeLog();
        try {
            OZSCHDRequestLog requestLogMsg = new OZSCHDRequestLog();
            requestLogMsg.setType(IMessageConst.GET_REALTIME_LOG);
            requestLogMsg.setServerInfo(info);
            channel.sendMessage(requestLogMsg);

            OZDataInputStream in = null;
            OZDataOutputStream out = null;

            if (channel.isHTTP) {
                in = new OZDataInputStream(new BufferedInputStream(channel.urlConnection.getInputStream()));
                // In HTTP mode both directions are wrapped in buffers. In socket mode, below, the
                // raw socket streams are used directly.
                out = new OZDataOutputStream(new BufferedOutputStream(channel.urlConnection.getOutputStream()));
            } else {
                in = new OZDataInputStream(channel.socket.getInputStream());
                out = new OZDataOutputStream(channel.socket.getOutputStream());
            }

            // 1번째 오는 메세지
            OZSCHDResponseLog result = (OZSCHDResponseLog) channel.receiveMessageWithoutCloseSocket(in);
            // The first reply has already been read without closing the socket. The agent is given
            // da and both open streams, is started, and da is returned at once. Any further log
            // data reaches the caller only through the agent.
            lgc = new LogAgent(da, in, out);
            lgc.start();
            return da;
        } catch (IOException e) {
            throw new SchedulerException(e.getMessage());
        } catch (SchedulerException e) {
            throw e;
        }
    }

    /**
     * 등록된 Scheduler가 구동중인지 확인.
     *
     * @return 현재 Scheduler의 구동 유무를 반환.
     */
    public boolean ping() {
        // Reports reachability as a boolean. Any Throwable, including a failed connect or an
        // unexpected reply type, gives false instead of an exception.
        try {
            channel.connect();
            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setServerInfo(new ServerInfo());
            controlRequestMsg.setType(IMessageConst.PING);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl result = (OZSCHDResponseControl) channel.receiveMessage();

            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            channel.release();
        }
    }

    /* Holiday Task Function Start */

    public OZMap getTaskHolidayInfoList() throws SchedulerException {
        // Returns the holiday entries as an OZMap. Like every holiday call here, it sends an empty
        // ServerInfo.
        channel.connect();
        try {
            OZSCHDRequestTaskHoliday taskHolidayInfoRequestMsg = new OZSCHDRequestTaskHoliday();
            taskHolidayInfoRequestMsg.setServerInfo(new ServerInfo());
            taskHolidayInfoRequestMsg.setType(IMessageConst.GET_TASKHOLIDAY);
            channel.sendMessage(taskHolidayInfoRequestMsg);
            OZSCHDResponseTaskHoliday taskHolidayIntoResponseMsg = (OZSCHDResponseTaskHoliday) channel
                    .receiveMessage();
            return taskHolidayIntoResponseMsg.getTaskHolidayInfoList();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Same request class as getTaskHolidayInfoList but with the group type, and the reply is read
     * through the group accessor.
     */
    public OZMap getTaskHolidayGroupInfoList() throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestTaskHoliday taskHolidayInfoRequestMsg = new OZSCHDRequestTaskHoliday();
            taskHolidayInfoRequestMsg.setServerInfo(new ServerInfo());
            taskHolidayInfoRequestMsg.setType(IMessageConst.GET_TASKHOLIDAYGROUP);
            channel.sendMessage(taskHolidayInfoRequestMsg);
            OZSCHDResponseTaskHoliday taskHolidayIntoResponseMsg = (OZSCHDResponseTaskHoliday) channel
                    .receiveMessage();
            return taskHolidayIntoResponseMsg.getTaskHolidayGroupInfoList();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Returns true once any reply arrives. A refusal is only visible as an exception, never as
     * false.
     */
    public boolean addTaskHoliday(TaskHolidayInfo taskHolidayInfo) throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestTaskHoliday taskHolidayInfoRequestMsg = new OZSCHDRequestTaskHoliday();
            taskHolidayInfoRequestMsg.setServerInfo(new ServerInfo());
            taskHolidayInfoRequestMsg.setType(IMessageConst.ADD_TASKHOLIDAY);
            taskHolidayInfoRequestMsg.setTaskHolidayInfo(taskHolidayInfo);
            channel.sendMessage(taskHolidayInfoRequestMsg);
            OZSCHDResponseTaskHoliday taskHolidayIntoResponseMsg = (OZSCHDResponseTaskHoliday) channel
                    .receiveMessage();
            return true;
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * taskHolidayName identifies the existing entry and taskHolidayInfo carries its new content.
     * Both go in one request.
     */
    public boolean modifyTaskHoliday(String taskHolidayName, TaskHolidayInfo taskHolidayInfo)
            throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestTaskHoliday taskHolidayInfoRequestMsg = new OZSCHDRequestTaskHoliday();
            taskHolidayInfoRequestMsg.setServerInfo(new ServerInfo());
            taskHolidayInfoRequestMsg.setType(IMessageConst.MODIFY_TASKHOLIDAY);
            taskHolidayInfoRequestMsg.setInfoName(taskHolidayName);
            taskHolidayInfoRequestMsg.setTaskHolidayInfo(taskHolidayInfo);
            channel.sendMessage(taskHolidayInfoRequestMsg);
            OZSCHDResponseTaskHoliday taskHolidayIntoResponseMsg = (OZSCHDResponseTaskHoliday) channel
                    .receiveMessage();
            return true;
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Takes an array and sends it through setInfoNames, so several entries can be removed in one
     * request. The group delete below takes a single name.
     */
    public boolean deleteTaskHoliday(String[] taskHolidayName) throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestTaskHoliday taskHolidayInfoRequestMsg = new OZSCHDRequestTaskHoliday();
            taskHolidayInfoRequestMsg.setServerInfo(new ServerInfo());
            taskHolidayInfoRequestMsg.setType(IMessageConst.DELETE_TASKHOLIDAY);
            taskHolidayInfoRequestMsg.setInfoNames(taskHolidayName);
            channel.sendMessage(taskHolidayInfoRequestMsg);
            OZSCHDResponseTaskHoliday taskHolidayIntoResponseMsg = (OZSCHDResponseTaskHoliday) channel
                    .receiveMessage();
            return true;
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Group counterpart of addTaskHoliday, sending a TaskHolidayGroup instead of a
     * TaskHolidayInfo.
     */
    public boolean addTaskHolidayGroup(TaskHolidayGroup taskHolidayGroupInfo)
            throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestTaskHoliday taskHolidayInfoRequestMsg = new OZSCHDRequestTaskHoliday();
            taskHolidayInfoRequestMsg.setServerInfo(new ServerInfo());
            taskHolidayInfoRequestMsg.setType(IMessageConst.ADD_TASKHOLIDAYGROUP);
            taskHolidayInfoRequestMsg.setTaskHolidayGroupInfo(taskHolidayGroupInfo);
            channel.sendMessage(taskHolidayInfoRequestMsg);
            OZSCHDResponseTaskHoliday taskHolidayIntoResponseMsg = (OZSCHDResponseTaskHoliday) channel
                    .receiveMessage();
            return true;
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * The group name selects the existing group and taskHolidayGroupInfo replaces its content.
     */
    public boolean modifyTaskHolidayGroup(String taskHolidayGroupName,
                                          TaskHolidayGroup taskHolidayGroupInfo) throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestTaskHoliday taskHolidayInfoRequestMsg = new OZSCHDRequestTaskHoliday();
            taskHolidayInfoRequestMsg.setServerInfo(new ServerInfo());
            taskHolidayInfoRequestMsg.setType(IMessageConst.MODIFY_TASKHOLIDAYGROUP);
            taskHolidayInfoRequestMsg.setInfoName(taskHolidayGroupName);
            taskHolidayInfoRequestMsg.setTaskHolidayGroupInfo(taskHolidayGroupInfo);
            channel.sendMessage(taskHolidayInfoRequestMsg);
            OZSCHDResponseTaskHoliday taskHolidayIntoResponseMsg = (OZSCHDResponseTaskHoliday) channel
                    .receiveMessage();
            return true;
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Removes one group by name through setInfoName.
     */
    public boolean deleteTaskHolidayGroup(String taskHolidayGroupName)
            throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestTaskHoliday taskHolidayInfoRequestMsg = new OZSCHDRequestTaskHoliday();
            taskHolidayInfoRequestMsg.setServerInfo(new ServerInfo());
            taskHolidayInfoRequestMsg.setType(IMessageConst.DELETE_TASKHOLIDAYGROUP);
            taskHolidayInfoRequestMsg.setInfoName(taskHolidayGroupName);
            channel.sendMessage(taskHolidayInfoRequestMsg);
            OZSCHDResponseTaskHoliday taskHolidayIntoResponseMsg = (OZSCHDResponseTaskHoliday) channel
                    .receiveMessage();
            return true;
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Sends the save request and waits for the reply. Whether the add, modify and delete calls
     * above take effect without it depends on the server.
     */
    public void saveTaskHoliday() throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestTaskHoliday taskHolidayInfoRequestMsg = new OZSCHDRequestTaskHoliday();
            taskHolidayInfoRequestMsg.setServerInfo(new ServerInfo());
            taskHolidayInfoRequestMsg.setType(IMessageConst.SAVE_TASKHOLIDAY);
            channel.sendMessage(taskHolidayInfoRequestMsg);
            OZSCHDResponseTaskHoliday taskHolidayIntoResponseMsg = (OZSCHDResponseTaskHoliday) channel
                    .receiveMessage();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /* Holiday Task Functions End */

    /* OZS Convert Function Start */
    public String[] getOZSList(String path) {
        // Any Throwable yields an empty array, so a failure cannot be told apart from a folder
        // with no entries.
        try {
            channel.connect();
            OZSCHDRequestTaskInfo taskInfoRequestMsg = new OZSCHDRequestTaskInfo();
            taskInfoRequestMsg.setServerInfo(new ServerInfo());
            taskInfoRequestMsg.setType(IMessageConst.OLDOZSLIST);
            taskInfoRequestMsg.setOldFilePath(path);
            channel.sendMessage(taskInfoRequestMsg);
            OZSCHDResponseTaskInfo resultMsg = (OZSCHDResponseTaskInfo) channel.receiveMessage();
            return resultMsg.getOldOZSList();
        } catch (Throwable e) {
            return new String[0];
        } finally {
            channel.release();
        }
    }

    /**
     * Sends both paths for the server to act on. There is no catch, so SchedulerException and
     * unchecked errors propagate after the finally release.
     */
    public void ozsVerConv(String oldfilePath, String newFilePath) throws SchedulerException {
        try {
            channel.connect();
            OZSCHDRequestTaskInfo taskInfoRequestMsg = new OZSCHDRequestTaskInfo();
            taskInfoRequestMsg.setServerInfo(new ServerInfo());
            taskInfoRequestMsg.setType(IMessageConst.OZSCONV);
            taskInfoRequestMsg.setOldFilePath(oldfilePath);
            taskInfoRequestMsg.setNewFilePath(newFilePath);
            channel.sendMessage(taskInfoRequestMsg);
            OZSCHDResponseTaskInfo resultMsg = (OZSCHDResponseTaskInfo) channel.receiveMessage();
        } finally {
            channel.release();
        }
    }

    /* OZS Convert Function End */


    /**
     * version_info 반환
     *
     * @return
     */
    public SortProperties getSchedulerVersions() throws SchedulerException {
        // Returns the server's version properties. Because connect is inside the try, the channel
        // is released even when connecting fails.
        try {
            channel.connect();
            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setServerInfo(new ServerInfo());
            controlRequestMsg.setType(IMessageConst.GET_VERSIONS);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl resultMsg = (OZSCHDResponseControl) channel.receiveMessage();
            return resultMsg.getSchedulerVersions();
        } finally {
            channel.release();
        }
    }

    /**
     * 원격 log trace 요청
     */
    public void getAdminShellSchedulerLogTrace() throws SchedulerException {
        // The reply is read and discarded, so nothing is returned. The call simply blocks until
        // the server answers.
        try {
            channel.connect();
            OZSCHDRequestLog requestLogMsg = new OZSCHDRequestLog();
            requestLogMsg.setServerInfo(new ServerInfo());
            requestLogMsg.setType(IMessageConst.GET_S_RECENT_LOG_EX);
            channel.sendMessage(requestLogMsg);
            channel.receiveMessage();
        } finally {
            channel.release();
        }
    }


    /**
     * Thread Dump 요청
     */
    public String getThreadDump() throws SchedulerException {
        // Returns the server's thread dump as one string, taken from the Control reply.
        try {
            channel.connect();
            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setServerInfo(new ServerInfo());
            controlRequestMsg.setType(IMessageConst.GET_THREAD_DUMP);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl resultMsg = (OZSCHDResponseControl) channel.receiveMessage();
            return resultMsg.getThreadDump();
        } finally {
            channel.release();
        }
    }

    /**
     * Returns the reply's Hashtable untyped. The key and value layout is defined by the response
     * class.
     */
    public Hashtable directExportByteArray(ServerInfo info,
                                           SortProperties taskProperty, SortProperties exportInfo)
            throws SchedulerException {
        channel.connect();
        try {
            applyTimeout(); // receive timeout 설정

            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setType(IMessageConst.DIRECT_EXPORT_BYTE_ARRAY);
            controlRequestMsg.setServerInfo(info);
            controlRequestMsg.setProperty(taskProperty);
            controlRequestMsg.setExportProperty(exportInfo);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl result = (OZSCHDResponseControl) channel.receiveMessage();

            return result.getDirectExportByteArray();
        } catch (SchedulerException e) {
            throw e;
        } catch (SocketException e) {
            throw new SchedulerException(e.getMessage());
        } finally {
            channel.release();
        }

    }

    /**
     * Asks for the wait time of one task id, as an int from the reply.
     */
    public int getTaskWaitTime(ServerInfo info, String taskId) throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestTaskInfo taskInfoRequestMsg = new OZSCHDRequestTaskInfo();
            taskInfoRequestMsg.setType(IMessageConst.GET_TASKWAITTIME);
            taskInfoRequestMsg.setServerInfo(info);
            taskInfoRequestMsg.setTaskId(taskId);
            channel.sendMessage(taskInfoRequestMsg);
            OZSCHDResponseTaskInfo result = (OZSCHDResponseTaskInfo) channel.receiveMessage();
            return result.getTaskWaitTime();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }


    /**
     * Sends no task id and an empty ServerInfo, so the count covers whatever the server counts
     * globally.
     */
    public int getTaskWaitCount() throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestTaskInfo taskInfoRequestMsg = new OZSCHDRequestTaskInfo();
            taskInfoRequestMsg.setType(IMessageConst.GET_TASK_WAIT_COUNT);
            taskInfoRequestMsg.setServerInfo(new ServerInfo());
            channel.sendMessage(taskInfoRequestMsg);
            OZSCHDResponseTaskInfo result = (OZSCHDResponseTaskInfo) channel.receiveMessage();
            return result.getTaskWaitCount();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Reads its result through the same getDirectExportByteArray accessor as
     * directExportByteArray. The difference is the message type and the localTempPath sent along.
     */
    public Hashtable directExportFiles(ServerInfo info,
                                       SortProperties taskProperty, SortProperties exportInfo, String localTempPath)
            throws SchedulerException {
        channel.connect();
        try {
            applyTimeout(); // receive timeout 설정

            OZSCHDRequestControl controlRequestMsg = new OZSCHDRequestControl();
            controlRequestMsg.setType(IMessageConst.DIRECT_EXPORT_FILES);
            controlRequestMsg.setServerInfo(info);
            controlRequestMsg.setProperty(taskProperty);
            controlRequestMsg.setExportProperty(exportInfo);
            controlRequestMsg.setLocalTempPath(localTempPath);
            channel.sendMessage(controlRequestMsg);
            OZSCHDResponseControl result = (OZSCHDResponseControl) channel.receiveMessage();

            return result.getDirectExportByteArray();
        } catch (SchedulerException e) {
            throw e;
        } catch (SocketException e) {
            throw new SchedulerException(e.getMessage());
        } finally {
            channel.release();
        }
    }

    /**
     * 로그서버 Current Status 요청
     */
    public String getCurrentStatus() throws SchedulerException {
        // Returns the server's status text as a string, using a Log message with an empty
        // ServerInfo.
        channel.connect();
        try {
            OZSCHDRequestLog requestLogMsg = new OZSCHDRequestLog();
            requestLogMsg.setType(IMessageConst.GET_CURRENT_STATUS);
            requestLogMsg.setServerInfo(new ServerInfo());
            channel.sendMessage(requestLogMsg);
            OZSCHDResponseLog result = (OZSCHDResponseLog) channel.receiveMessage();
            return result.getCurrentStatus();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * 수신 대기 시간(초) 설정
     */
    public void setReceiveTimeout(int seconds) throws SchedulerException {
        // Only stores the value. It takes effect at the next call that runs applyTimeout, and
        // calls without it, such as login or checkAsyncHtml2eForm, keep the channel's own timeout.
        this.receiveTimeout = seconds;
    }

    /**
     * timeOut travels inside the request for the server to use. receiveTimeout, applied just above
     * it, separately bounds how long this side waits for the reply.
     */
    public byte[] requestSyncHtml2eForm(String categoryName, byte[] contents,
                                        long timeOut) throws SchedulerException {
        channel.connect();
        try {
            applyTimeout(); // receive timeout 설정
            OZSCHDRequestHtml2eForm html2eFormMsg = new OZSCHDRequestHtml2eForm();
            html2eFormMsg.setServerInfo(new ServerInfo());
            html2eFormMsg
                    .setType(143);
            html2eFormMsg.setCategoryName(categoryName);
            html2eFormMsg.setTimeOut(timeOut);
            html2eFormMsg.setContents(contents);
            channel.sendMessage(html2eFormMsg);
            OZSCHDResponseHtml2eForm result = (OZSCHDResponseHtml2eForm) channel
                    .receiveMessage();
            return result.getContents();
        } catch (SchedulerException e) {
            throw e;
        } catch (SocketException e) {
            throw new SchedulerException(e.getMessage());
        } finally {
            channel.release();
        }
    }

    /**
     * Returns a token id instead of the contents. checkAsyncHtml2eForm and getAsyncHtml2eForm take
     * that token later.
     */
    public String requestAsyncHtml2eForm(String categoryName, byte[] contents)
            throws SchedulerException {
        channel.connect();
        try {
            applyTimeout(); // receive timeout 설정
            OZSCHDRequestHtml2eForm html2eFormMsg = new OZSCHDRequestHtml2eForm();
            html2eFormMsg.setServerInfo(new ServerInfo());
            html2eFormMsg
                    .setType(140);
            html2eFormMsg.setCategoryName(categoryName);
            html2eFormMsg.setContents(contents);
            channel.sendMessage(html2eFormMsg);
            OZSCHDResponseHtml2eForm result = (OZSCHDResponseHtml2eForm) channel
                    .receiveMessage();
            return result.getTokenID();
        } catch (SchedulerException e) {
            throw e;
        } catch (SocketException e) {
            throw new SchedulerException(e.getMessage());
        } finally {
            channel.release();
        }
    }

    /**
     * Does not run applyTimeout, so the receive wait uses the channel's own timeout. It returns
     * the status flag the server reports for the token.
     */
    public boolean checkAsyncHtml2eForm(String tokenID)
            throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestHtml2eForm html2eFormMsg = new OZSCHDRequestHtml2eForm();
            html2eFormMsg.setServerInfo(new ServerInfo());
            html2eFormMsg
                    .setType(141);
            html2eFormMsg.setTokenID(tokenID);
            channel.sendMessage(html2eFormMsg);
            OZSCHDResponseHtml2eForm result = (OZSCHDResponseHtml2eForm) channel
                    .receiveMessage();
            return result.getStatus();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Fetches the contents for a token using the named constant type. The overload below sends an
     * extra timeout value with a different type.
     */
    public byte[] getAsyncHtml2eForm(String tokenID)
            throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestHtml2eForm html2eFormMsg = new OZSCHDRequestHtml2eForm();
            html2eFormMsg.setServerInfo(new ServerInfo());
            html2eFormMsg.setType(IMessageConst.GET_ASYNC_HTML2EFORM);
            html2eFormMsg.setTokenID(tokenID);
            channel.sendMessage(html2eFormMsg);
            OZSCHDResponseHtml2eForm result = (OZSCHDResponseHtml2eForm) channel
                    .receiveMessage();
            return result.getContents();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * Like the one-argument version, but also puts timeOut in the request for the server to use.
     */
    public byte[] getAsyncHtml2eForm(String tokenID, long timeOut)
            throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestHtml2eForm html2eFormMsg = new OZSCHDRequestHtml2eForm();
            html2eFormMsg.setServerInfo(new ServerInfo());
            html2eFormMsg
                    .setType(144);
            html2eFormMsg.setTokenID(tokenID);
            html2eFormMsg.setTimeOut(timeOut);
            channel.sendMessage(html2eFormMsg);
            OZSCHDResponseHtml2eForm result = (OZSCHDResponseHtml2eForm) channel
                    .receiveMessage();
            return result.getContents();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /* 예약/즉시 Task 취소 */
    public boolean cancelTask(String taskID) throws SchedulerException {
        // Every Throwable, including SchedulerException and cast errors, is replaced by a
        // SchedulerException with an empty message, so the caller gets no error detail. The
        // boolean is the server's status for the cancel.
        channel.connect();
        try {
            OZSCHDRequestTaskInfo taskInfoMsg = new OZSCHDRequestTaskInfo();
            taskInfoMsg.setServerInfo(new ServerInfo());
            taskInfoMsg.setType(IMessageConst.SET_CANCEL_TASK);

            taskInfoMsg.setTaskId(taskID);

            channel.sendMessage(taskInfoMsg);

            OZSCHDResponseTaskInfo responseMsg = (OZSCHDResponseTaskInfo) channel.receiveMessage();
            return responseMsg.getStatus();
        } catch (Throwable e) {
            throw new SchedulerException("");
        } finally {
            channel.release();
        }
    }

    /**
     * Returns the server's status flag for the task. Unlike cancelTask, errors propagate with
     * their original messages.
     */
    public boolean checkTaskRunningStatus(String taskID) throws SchedulerException {
        channel.connect();
        try {
            OZSCHDRequestTaskInfo taskInfoMsg = new OZSCHDRequestTaskInfo();
            taskInfoMsg.setServerInfo(new ServerInfo());
            taskInfoMsg.setType(IMessageConst.GET_TASK_RUNNING_STATUS);

            taskInfoMsg.setTaskId(taskID);

            channel.sendMessage(taskInfoMsg);

            OZSCHDResponseTaskInfo responseMsg = (OZSCHDResponseTaskInfo) channel.receiveMessage();
            return responseMsg.getStatus();
        } catch (SchedulerException e) {
            throw e;
        } finally {
            channel.release();
        }
    }

    /**
     * receiveMessage 수신 대기 시간 설정
     */
    private void applyTimeout() throws SocketException {
        // Converts seconds to milliseconds. For example, 30 becomes 30000. Above 2147483 seconds
        // the int product overflows to a negative value, which both setReadTimeout and
        // setSoTimeout reject with IllegalArgumentException.
        if (receiveTimeout > 0) {
            if (channel.isHTTP) {
                channel.urlConnection.setReadTimeout(receiveTimeout * 1000);
            } else {
                channel.socket.setSoTimeout(receiveTimeout * 1000);
            }
        }
    }

    /**
     * 채널의 Access ID를 셋팅
     */
    public void setAccessID(String accessId) throws SchedulerException {
        // Passes the id straight to the channel, so it applies to every later request made through
        // this instance.
        channel.setAccessID(accessId);
    }


    public static void main(String[] args) {
        new OutterAPI("127.0.0.1", 9521);
        ServerInfo info = new ServerInfo();
        info.setID("admin");
        info.setPWD("admin");
        info.setIP("127.0.0.1");
        info.setPortNo(8004);
        info.setIsDaemon(true);

        SortProperties p = new SortProperties();

        p.setProperty("report_name", "DateScript.ozr");
        p.setProperty("pdf_output_check", "check");

        p.setProperty("pdf_output_name", "testpdf.pdf");
        p.setProperty("launch_type", "immediately");

        p.setProperty("cfg.type", "new");
        //global parameter
        p.setProperty("parameter_count", "3");
        // The numbered keys pair by suffix, so parameter_name_1 goes with parameter_value_1. The
        // count of 3 set just above bounds the suffixes used.
        p.setProperty("parameter_name_1", "DateScript1.sql");
        p.setProperty("parameter_name_2", "DateScript1.p1");
        p.setProperty("parameter_name_3", "DateScript1.p2");

        p.setProperty("parameter_value_1", "select * from ganttest");
        p.setProperty("parameter_value_2", "30");
        p.setProperty("parameter_value_3", "-1");

        p.setProperty("group_name", "/");
        p.setProperty("category_name", "/");

        p.setProperty("pdf_encoding2", "UniKS-UCS2-H");
        p.setProperty("pdf_encoding1", "host");
        p.setProperty("pdf_font2", "HYGoThic-Medium");
        p.setProperty("pdf_font1", "Helvetica");
    }
}
