package oz.scheduler.item;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkAPI;
import oz.framework.cp.client.OZFrameworkRepositoryExAPI;
import oz.framework.log.OZLogManager;
import oz.scheduler.ServerInfo;
import oz.scheduler.schedule.Schedule;
import oz.util.json.JSONObject;
import oz.version.OZSCHEDULERVER;

/**
 * Task를 수행하는데 필요한 item에 대한 정보를 담는 곳.<br>
 * 파일로부터 item에 대한 정보를 담기 위해서는 ItemLoader를 이용한다.
 */
public class ItemInfo {
    /**
     * 문서에 대한 Load, Save시 관련되는 token
     */
    protected final static String[] token;

    public final String FAR_FUTURE_TIME = "9999-12-31 23:59:59";

    /** 로거 */
    protected static OZLog log = null;

    static {
        token = new String[]{"$OZ.#P_", "$OZ.#F_USER", "$OZ.#ODIP_", "$OZ.#EXF_"};
    }

    private SimpleDateFormat dateFormat;
    private static long previousTime;

    /**
     * 현재 시각과 그 달력.
     */
    private static Date now = new Date();
    private static Calendar nowCalendar = new GregorianCalendar();

    /** 수행 중에 스케쥴시간을 다시 초기화 해야할 일이 생길 때 true가 된다. */
    private boolean timeResetPending;

    /** 서버 정보를 저장하는 변수 */
    private ServerInfo serverInfo;
    private String executionTime;
    private String serverLogin;
    private String serverPassword;

    /**
     * 작업 이름
     */
    private String taskName = "";

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * 작업 설명
     */
    private String comment = "";

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * 업로드 대상 서버ID
     */
    private String serverId = "";

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * 업로드 경로
     */
    private String pId = "";

    public void setPId(String pId) {
        this.pId = pId;
    }

    public String getPId() {
        return pId;
    }

    /**
     * 런처 타입에 대한 설명 목록.
     */
    public static final String[] LAUNCH_TYPES = new String[]{"Immediately", "Once at specific time", "Periodically",};

    private char state;
    private Schedule schedule;
    private String nextRunTime;
    /**
     * -1 means not set. Set values 0 to 2 follow the order of LAUNCH_TYPES.
     */
    public int launchType = -1;
    private Calendar scheduleCalendar, endTime = Calendar.getInstance();
    private long timestamp = 0;

    /** Item info를 담은 properties 담은 변수 */
    private JSONObject properties;

    /**
     * properties를 가지고 오기 위한 함수
     *
     * @return JSONObject properties
     */
    public JSONObject getProperties() {
        return properties;
    }

    /**
     * properties를 설정하기 위한 함수
     *
     * @param properties JSONObject properties
     */
    public void setProperties(JSONObject properties) {
        this.properties = properties;
    }

    /**
     * 각 파일이름 목록
     */
    private StringBuffer fileNames = new StringBuffer();
    /**
     * 경로 이름 목록
     */
    private StringBuffer directoryPaths = new StringBuffer();

    /**
     * 본 아이템 파일의 풀 이름 만약 FileInputStream에 대해 해당 변수값이 없을 경우 예외가 발생될 수도 있다.<br>
     * 이는 생성시 값이 부여되야 할 것이다.
     */
    protected String itemFullFileName;
    /**
     * 본 아이템 파일의 디렉토리를 뺀 이름.
     */
    protected String itemFileName;

    /**
     * fileNames를 가져온다.
     *
     * @return String의 fileNames
     */
    public final String getFileNames() {
        return fileNames.toString();
    }

    /**
     * itemArg에 설정된 Item List를 추가한다.
     *
     * @param categoryId,  String categoryId (사용하지 않음)
     * @param itemName,    String 경로를 포함한 item 이름
     * @param fileDelimit, String fileDelimit
     */
    public void addItem(String categoryId, String itemName, String fileDelimit) {
        String dirPath = "/";
        String fileName = itemName;

        // Example: "/rpt/a.ozr" gives dirPath "/rpt/" and fileName "a.ozr". A name without a slash
        // keeps dirPath "/", so dirPath always ends with '/'.
        int idx = itemName.lastIndexOf("/");

        if (idx != -1) {
            fileName = itemName.substring(idx + 1);
            dirPath = itemName.substring(0, idx + 1);
        }

        // The delimiter goes only between entries, never before the first one.
        if (directoryPaths.length() == 0) {
            directoryPaths.append(dirPath);
        } else {
            directoryPaths.append(fileDelimit + dirPath);
        }
        if (fileNames.length() == 0) {
            fileNames.append(fileName);
        } else {
            fileNames.append(fileDelimit + fileName);
        }
    }

    /**
     * ItemInfo 객체를 생성함.
     */
    public ItemInfo() {
        // log is static and reassigned by every constructor.
        log = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".ItemInfo");
        // Starts in 'W'. 'R' is treated as running by getRunStatus and resetScheduleTime.
        this.state = 'W';
        this.scheduleCalendar = new GregorianCalendar();
        this.schedule = new Schedule();
        // Minute precision, so getScheduleTimeString drops seconds.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Calendar months are zero-based, so 11 is December, matching FAR_FUTURE_TIME.
        // Milliseconds keep the value from Calendar.getInstance().
        endTime.set(9999, 11, 31, 23, 59, 59);
    }

    /**
     * 현재 시각을 갱신하고, 이전에 기록한 시각이 지금보다 이후일 경우(시스템 시각이 뒤로 이동한 경우)
     * <code>true</code>를 리턴한다.
     *
     * @return boolean <code>true</code>
     */
    public static boolean isTimeNotReached() {
        // Records the previous value of now before refreshing it, so a backward clock move is
        // detected. Example: last call at 10:05:30 and the clock is reset to 10:04:00, so
        // previousTime > time and this returns true. These fields are static, so one call
        // refreshes the time seen by every item.
        previousTime = now.getTime();
        long time = System.currentTimeMillis();
        now.setTime(time);
        nowCalendar.setTime(now);
        // Seconds and milliseconds are cleared so comparisons with scheduleCalendar, which is kept
        // at minute precision, match within the same minute.
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MILLISECOND, 0);
        return (previousTime > time);
    }

    /**
     * Item File을 삭제하는 메소드.
     *
     * @return Item File 삭제 성공 여부 (파일이 없으면 true)
     */
    public boolean deleteItemFile() {
        File file = new File(this.itemFullFileName);
        // The companion folder itemRepository/<itemFileName> next to the item file is removed as
        // well. itemFullFileName must be set first, because new File(null) throws
        // NullPointerException.
        File directory = new File(file.getParent(), "itemRepository" + File.separator + itemFileName);
        boolean result = true;
        if (file.exists()) {
            result = file.delete();
        }
        // Failures inside the repository folder are only logged. The return value reflects the
        // item file alone.
        deleteRecursively(directory);
        return result;
    }

    private void deleteRecursively(File directory) {
        String parentPath = directory.getPath();
        // list() returns null when the folder does not exist or is not a directory, so a missing
        // repository folder is a no-op.
        String[] list = directory.list();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length; i++) {
            File file = new File(parentPath, list[i]);
            boolean isDirectory = file.isDirectory();
            // Children are emptied first because File.delete fails on a non-empty directory.
            if (isDirectory) {
                deleteRecursively(file);
            }

            if (!file.delete()) {
                String msg;
                if (isDirectory) {
                    msg = "[Sub-Directory : " + parentPath + "] Removing sub-directory is failed.";
                } else {
                    msg = "[File : " + file.getPath() + "] Removing file is failed.";
                }
                log.warn(msg);
            }
        }
        directory.delete();
    }

    private static int STATUS_ACTIVE = 1, STATUS_INACTIVE = 0, STATUS_UNKNOWN = -1;

    /**
     * 현재 상태를 int값으로 리턴해준다.
     *
     * @return int STATUS_ACTIVE or STATUS_INACTIVE
     */
    public int getRunStatus() {

        // A running item is never reported active. Otherwise it is active once the
        // minute-truncated now reaches scheduleCalendar, including the same minute. This depends
        // on isTimeNotReached having refreshed nowCalendar.
        if (state == 'R') {
            return STATUS_INACTIVE;
        } else if (nowCalendar.before(scheduleCalendar)) {
            return STATUS_INACTIVE;
        } else if (nowCalendar.after(scheduleCalendar)) {
            return STATUS_ACTIVE;
        } else {
            return STATUS_ACTIVE;
        }
    }

    /**
     * 스케쥴시간을 현재 시간으로 재설정한다. 수행 중('R')이면 다음 상태 변경 시 재설정한다.
     */
    public synchronized void resetScheduleTime() {
        // While running, the change is deferred so the running task's schedule time is not moved
        // mid-run. setState applies it later. The value used is now as last refreshed, not the
        // live clock.
        if (state == 'R') {
            timeResetPending = true;
        } else {
            scheduleCalendar.setTime(now);
        }
    }

    /**
     * 본 ItemInfo에 설정된 값들을 가지고 Repository의 API를 생성한다.<br>
     *
     * @param isUse boolean OZFrameworkAPI 생성 시 전달할 옵션
     * @return 생성된 Repository API
     * @throws OZCPException 예외발생시
     */
    public final OZFrameworkRepositoryExAPI createRepositoryApi(boolean isUse) throws OZCPException {
        OZFrameworkRepositoryExAPI repExAPI = null;
        // Daemon servers are addressed by IP and port, others by URL. A plain OZFrameworkAPI is
        // built only to ask isUseUSL, and its answer configures the repository API. serverInfo
        // must be set beforehand.
        if (!this.serverInfo.getIsDaemon()) {
            boolean serverUSL = new OZFrameworkAPI(this.serverInfo.getURL(), this.serverLogin, this.serverPassword, isUse).isUseUSL();
            repExAPI = new OZFrameworkRepositoryExAPI(this.serverInfo.getURL(), this.serverLogin, this.serverPassword, serverUSL);
        } else {
            boolean serverUSL = new OZFrameworkAPI(this.serverInfo.getIP(), this.serverInfo.getPortNo(), this.serverLogin, this.serverPassword, isUse).isUseUSL();
            repExAPI = new OZFrameworkRepositoryExAPI(this.serverInfo.getIP(), this.serverInfo.getPortNo(), this.serverLogin, this.serverPassword, serverUSL);
        }
        return repExAPI;
    }

    /**
     * 스케쥴에 대한 설명을 가져오는 메소드.
     *
     * @return String의 설명
     */
    public final String getScheduleDescription() {
        return schedule.getDescription();
    }

    /**
     * serverInfo를 가져온다.
     *
     * @return the serverInfo
     */
    public final ServerInfo getServerInfo() {
        return serverInfo;
    }

    /**
     * serverLogin을 가져온다.
     *
     * @return String의 serverLogin
     */
    public final String getServerLogin() {
        return serverLogin;
    }

    /**
     * itemFullFileName를 가져온다.
     *
     * @return itemFullFileName
     */
    public final String getItemFullFileName() {
        return itemFullFileName;
    }

    /**
     * state를 가져온다.
     *
     * @return char의 state
     */
    public final synchronized char getState() {
        return state;
    }

    /**
     * scheduleCalendar를 '2006-05-05 18:59'와 같은 문자형식으로 가져온다.
     *
     * @return String의 scheduleCalendar
     */
    public final String getScheduleTimeString() {
        return dateFormat.format(scheduleCalendar.getTime());
    }

    /**
     * nextRunTime을 가져온다.
     *
     * @return String의 nextRunTime
     */
    public final String getNextRunTime() {
        return nextRunTime;
    }

    /**
     * 다음 schedule에 대한 리셋을 설정한다.
     */
    public final void resetSchedule() {
        schedule.reset();
    }

    /**
     * nextRunTime을 갱신한다.
     *
     * @param successFlag boolean successFlag
     */
    public final void updateNextRunTime(boolean successFlag) {

        // The result is applied before the next run time is computed, so the returned time
        // reflects this run's outcome.
        schedule.applyResult(successFlag);
        nextRunTime = schedule.getNextRunTime(scheduleCalendar);
    }

    /**
     * serverInfo를 설정한다.
     *
     * @param serverInfo ServerInfo serverInfo
     */
    public final void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    /**
     * executionTime을 설정한다.
     *
     * @param executionTime String executionTime
     */
    public final void setExecutionTime(String executionTime) {
        this.executionTime = executionTime;
    }

    /**
     * serverLogin을 설정한다.
     *
     * @param serverLogin String serverLogin
     */
    public final void setServerLogin(String serverLogin) {
        this.serverLogin = serverLogin;
    }

    /**
     * serverPassword를 설정한다.
     *
     * @param serverPassword String serverPassword
     */
    public final void setServerPassword(String serverPassword) {
        this.serverPassword = serverPassword;
    }

    /**
     * scheduleCalendar를 설정한다.
     *
     * @param scheduleCalendar Calendar scheduleCalendar
     */
    public final void setScheduleCalendar(Calendar scheduleCalendar) {
        // The reference is stored without copying, so resetScheduleTime later mutates the caller's
        // Calendar.
        this.scheduleCalendar = scheduleCalendar;
    }

    /**
     * launchType을 설정한다.
     *
     * @param launchType int launchType
     */
    public final void setLaunchType(int launchType) {
        this.launchType = launchType;
    }

    /**
     * state를 설정한다.
     *
     * @param newState char newState
     */
    public final synchronized void setState(char newState) {
        // The pending reset is applied before the new state is stored. Both methods are
        // synchronized, so a request cannot be lost between the check and the clear.
        if (timeResetPending) {
            scheduleCalendar.setTime(now);
            timeResetPending = false;
        }
        this.state = newState;
    }

    /**
     * nextRunTime을 설정한다.
     *
     * @param nextRunTime String nextRunTime
     */
    public final void setNextRunTime(String nextRunTime) {
        this.nextRunTime = nextRunTime;
    }

    /**
     * 파일로부터 아이템 생성.
     *
     * @param itemFullFileName 아이템 파일의 풀 이름
     * @return 생성된 ItemInfo
     */
    public static ItemInfo createFromFile(String itemFullFileName) {
        ItemInfo result = new ItemInfo();
        result.setItemFullFileName(itemFullFileName);
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // 작업파일의 이름으로만 비교하므로,
        // 변수 이름의 경우 파일 이름임.
        if (this == obj) {
            return true;
        } else if (obj instanceof ItemInfo) {
            // Only the file name without its directory is compared, so items with the same name in
            // different folders are equal.
            if (((ItemInfo) obj).getItemFileName().equals(itemFileName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * setItemFullFileName
     *
     * @param itemFullFileName 아이템 파일의 풀 이름
     */
    public final void setItemFullFileName(String itemFullFileName) {
        this.itemFullFileName = itemFullFileName;
        // Example: "/data/items/task1.itm" gives "task1.itm", which equals and deleteItemFile rely
        // on.
        itemFileName = new File(this.itemFullFileName).getName();
    }

    /**
     * itemFileName를 가져옴.
     *
     * @return itemFileName
     */
    public final String getItemFileName() {
        return itemFileName;
    }

}
