package oz.scheduler.task;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZDMaker;
import oz.framework.cp.client.OZFrameworkSchedulerAPI;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.holiday.TaskHolidayManager;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.schedule.Schedule;
import oz.util.SortProperties;
import oz.version.OZSCHEDULERVER;

/**
 * A scheduled task held by the scheduler: its task properties (the config map: task_type,
 * task_name, task_group, launch_type and the other scheduling keys, mail_... keys, ude.classname
 * ...), its export properties (the export map: the viewer parameters, connection.reportname,
 * export.format, global.* ...), the file it is saved in, and its run state.<br>
 * The task id is the name of its task file (a .ozs file; a task given without one takes cfg.task_id,
 * or task_&lt;time&gt;.ozs); tasks are equal when their ids are equal.<br>
 * States: 'W' waiting, 'R' queued or running, 'P' paused.
 */
public class SchedulerTask
{
	protected static OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".ScheduledTask2");

	/** Task kinds, as getTaskType returns them. */
	public static final int TASK_BASIC = 0;
	public static final int TASK_DIRECT = 1;
	public static final int TASK_OZU = 2;
	public static final int TASK_SDM = 3;
	public static final int TASK_PRINT = 4;
	public static final int TASK_BASIC_EX = 5;
	public static final int TASK_AVIEWER = 6;

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

	/** The last time isRecalculationRequired looked at the clock. */
	private static long lastClockCheck = System.currentTimeMillis();

	protected SortProperties configMap;
	protected SortProperties exportMap;

	private String taskId = "";
	private String taskFilePath = "";
	private ServerInfo serverInfo;
	private int taskType = TASK_BASIC;

	private Schedule schedule = new Schedule();
	private int schedulingType = Schedule.IMMEDIATELY;
	private Calendar nextRun = null;
	private String lastRunTimeStr = "";

	private char state = 'W';
	/** True from beginRun until setActive(false). */
	private boolean active = false;
	private boolean successful = false;
	private final long registerTime = System.currentTimeMillis();
	private long waitStartTime = 0;
	private long runTime = 0;

	/** Set when the task was cancelled before its run began. */
	private volatile boolean aborted = false;

	/** The user-defined post task, made on first use. */
	private Object postTaskExecute = null;
	private boolean postTaskLoaded = false;

	/**
	 * An empty task that only carries an id, for looking tasks up by id.
	 */
	protected SchedulerTask()
	{
		this.configMap = new SortProperties();
		this.exportMap = new SortProperties();
	}

	/**
	 * @param configMap the task properties
	 * @param exportMap the export properties
	 * @throws SchedulerException when the scheduling keys are invalid
	 */
	public SchedulerTask(SortProperties configMap, SortProperties exportMap) throws SchedulerException
	{
		this.configMap = configMap != null ? configMap : new SortProperties();
		this.exportMap = exportMap != null ? exportMap : new SortProperties();
		this.taskId = this.configMap.getProperty("cfg.task_id", "");
		if (taskId.length() == 0)
			taskId = "task_" + System.currentTimeMillis() + ".ozs";
		init();
	}

	/**
	 * A task that equals every task with this id.
	 */
	public static SchedulerTask forTaskId(String taskId)
	{
		SchedulerTask key = new SchedulerTask();
		key.taskId = taskId;
		return key;
	}

	/**
	 * Reads the schedule and the paused state from the task properties again and works out the
	 * next run from now.
	 */
	public void init() throws SchedulerException
	{
		schedule = Schedule.fromProperties(configMap);
		schedulingType = schedule.getLaunchType();
		if (configMap.getProperty("task_state", "").trim().equalsIgnoreCase("P"))
			state = 'P';
		recalculate();
	}

	/**
	 * True when the system clock went back since the last call, so every next run has to be worked
	 * out again.
	 */
	public static synchronized boolean isRecalculationRequired()
	{
		long now = System.currentTimeMillis();
		boolean wentBack = now < lastClockCheck;
		lastClockCheck = now;
		return wentBack;
	}

	/**
	 * Works out the next run from now.
	 */
	public synchronized void recalculate()
	{
		nextRun = schedule.next(new GregorianCalendar());
	}

	/**
	 * 1 when the task is due, 0 when it is not due yet (or paused, queued or running), -1 when it
	 * will never run again. A run that falls on one of the task's holidays (task_holiday) is
	 * skipped.
	 */
	public synchronized int checkSchedule()
	{
		if (state != 'W' || active)
			return 0;
		if (nextRun == null)
			return -1;
		Calendar now = new GregorianCalendar();
		if (nextRun.after(now))
			return 0;
		if (isHoliday(nextRun))
		{
			log.info("[Task ID : " + taskId + "] " + new SimpleDateFormat(TIME_FORMAT).format(nextRun.getTime())
					+ " is a holiday of the task; the run is skipped.");
			Calendar after = (Calendar) now.clone();
			after.add(Calendar.MINUTE, 1);
			nextRun = schedule.next(after);
			return nextRun == null ? -1 : 0;
		}
		return 1;
	}

	private boolean isHoliday(Calendar when)
	{
		String holidays = configMap.getProperty("task_holiday", "");
		if (holidays.length() == 0 || !PropertiesManager.isTaskHoliday())
			return false;
		try
		{
			return TaskHolidayManager.getInstance().isHoliday(holidays, when.getTimeInMillis());
		}
		catch (SchedulerException e)
		{
			log.warn(e.getMessage());
			return false;
		}
	}

	/**
	 * Marks the start of a run.
	 */
	public synchronized void beginRun()
	{
		active = true;
		state = 'R';
		runTime = System.currentTimeMillis();
		lastRunTimeStr = new SimpleDateFormat(TIME_FORMAT).format(new Date(runTime));
	}

	/**
	 * Records the result of a run in the schedule.
	 */
	public synchronized void setSuccessful(boolean successful)
	{
		this.successful = successful;
		schedule.applyResult(successful);
	}

	public boolean isSuccessful()
	{
		return successful;
	}

	/**
	 * Ending a run (false) moves the next run past the minute that has just run.
	 */
	public synchronized void setActive(boolean active)
	{
		this.active = active;
		if (!active)
		{
			Calendar after = new GregorianCalendar();
			after.add(Calendar.MINUTE, 1);
			Calendar from = nextRun != null && nextRun.after(after) ? nextRun : after;
			nextRun = schedule.next(from);
		}
	}

	public boolean isActive()
	{
		return active;
	}

	/**
	 * Writes the task's state to the debug log.
	 */
	public void dump()
	{
		log.debug("[Task ID : " + taskId + "] type=" + taskType + ", state=" + state + ", schedule=" + schedule.getDescription()
				+ ", next=" + getNextRunTimeStr() + ", last=" + lastRunTimeStr + ", file=" + taskFilePath);
	}

	// ------------------------------------------------------------------ identity

	public String getTaskId()
	{
		return taskId;
	}

	public String getTaskName()
	{
		return configMap.getProperty("task_name", "");
	}

	public String getTaskGroupName()
	{
		return configMap.getProperty("task_group", "/");
	}

	public void setTaskGroupName(String taskGroupName)
	{
		configMap.setProperty("task_group", taskGroupName);
	}

	/** The task owner's id (server_id), or "" when any user may see it. */
	public String getOwnerId()
	{
		return configMap.getProperty("server_id", "");
	}

	/** The password the task logs in to the OZ Server with (server_pwd). */
	public String getOwnerPassword()
	{
		return configMap.getProperty("server_pwd", "");
	}

	public ServerInfo getServerInfo()
	{
		return serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo)
	{
		this.serverInfo = serverInfo;
	}

	/** One of the TASK_ kinds. */
	public int getTaskType()
	{
		return taskType;
	}

	protected void setTaskType(int taskType)
	{
		this.taskType = taskType;
	}

	/** The task mode (task_mode, 0 when absent). */
	public int getTaskMode()
	{
		return toInt(configMap.getProperty("task_mode"), 0);
	}

	/**
	 * The report paths of the task: connection.reportname of the export properties, one for each
	 * report, separated by ';'.
	 */
	public String getReportFile()
	{
		String path = exportMap.getProperty("connection.reportname");
		if (path == null)
			path = exportMap.getProperty("connection.reportName", "");
		return path;
	}

	/**
	 * The report names (report_name, or the file part of each report path), separated by ';'.
	 */
	public String getReportName()
	{
		String name = configMap.getProperty("report_name");
		if (name != null && name.length() > 0)
			return name;
		return splitPaths(getReportFile(), false);
	}

	/**
	 * The report categories (category_name, or the folder part of each report path), separated
	 * by ';'.
	 */
	public String getCategoryName()
	{
		String name = configMap.getProperty("category_name");
		if (name != null && name.length() > 0)
			return name;
		return splitPaths(getReportFile(), true);
	}

	private static String splitPaths(String paths, boolean folder)
	{
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(paths, ";");
		while (st.hasMoreTokens())
		{
			String path = st.nextToken().trim();
			int idx = path.lastIndexOf('/');
			String part = folder ? (idx > 0 ? path.substring(0, idx) : "/") : path.substring(idx + 1);
			if (sb.length() > 0)
				sb.append(';');
			sb.append(part);
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ properties

	/** The task properties. */
	public SortProperties getConfigMap()
	{
		return configMap;
	}

	/** The export properties. */
	public SortProperties getExportMap()
	{
		return exportMap;
	}

	/**
	 * The export files of the task, read from the export properties: for the main report and for
	 * each child report (childN., N up to viewer.childcount) every format of its export.format
	 * (separated by '/'), with its &lt;key&gt;.filename (the report name without ".ozr" when not
	 * given), &lt;key&gt;.path and its other &lt;key&gt;.xxx options.
	 */
	public Vector getExportFiles()
	{
		Vector files = new Vector();
		Vector sections = getSections();
		Vector names = exportMap.propertyNames();
		for (int s = 0; s < sections.size(); s++)
		{
			String section = (String) sections.elementAt(s);
			String prefix = section.length() == 0 ? "" : section + ".";
			StringTokenizer st = new StringTokenizer(exportMap.getProperty(prefix + "export.format", ""), "/");
			while (st.hasMoreTokens())
			{
				String format = st.nextToken().trim();
				if (format.length() == 0)
					continue;
				ExportFile file = new ExportFile(format, prefix + format);
				if (files.contains(file))
					continue;
				String key = file.getFieldName();
				file.fieldName = exportMap.getProperty(key + ".filename", defaultFileName(section)).trim();
				file.generatedName = file.fieldName;
				file.saveName = file.fieldName;
				file.setRelativePath(exportMap.getProperty(key + ".path", ""));
				for (int i = 0; i < names.size(); i++)
				{
					String name = (String) names.elementAt(i);
					if (name.startsWith(key + ".") && !name.equals(key + ".filename") && !name.equals(key + ".path"))
						file.extraParams.append(name).append('=').append(exportMap.getProperty(name, "")).append('\n');
				}
				files.addElement(file);
			}
		}
		return files;
	}

	/**
	 * The viewer parameters of the report as "name=value" lines: the export properties except
	 * export.format and the options of the export files, the input parameters
	 * (connection.pcount, connection.argsN) and global.processorid, which are written on their own.
	 */
	public String getReportParams()
	{
		Vector files = getExportFiles();
		StringBuffer sb = new StringBuffer();
		Vector names = exportMap.propertyNames();
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			if (name.endsWith("export.format") || name.equals("global.processorid") || name.equals("connection.pcount")
					|| name.startsWith("connection.args"))
				continue;
			boolean ofFile = false;
			for (int f = 0; f < files.size() && !ofFile; f++)
				ofFile = name.startsWith(((ExportFile) files.elementAt(f)).getFieldName() + ".");
			if (!ofFile)
				sb.append(name).append('=').append(exportMap.getProperty(name, "")).append('\n');
		}
		return sb.toString();
	}

	/**
	 * The keys of the export files ([childN.]format), in the order of getExportFiles.
	 */
	public String[] getExportKeys()
	{
		Vector files = getExportFiles();
		String[] keys = new String[files.size()];
		for (int i = 0; i < keys.length; i++)
			keys[i] = ((ExportFile) files.elementAt(i)).getFieldName();
		return keys;
	}

	/**
	 * The formats of the export files, each once, in the order of getExportFiles.
	 */
	public String[] getExportFormats()
	{
		Vector files = getExportFiles();
		Vector formats = new Vector();
		for (int i = 0; i < files.size(); i++)
		{
			String format = ((ExportFile) files.elementAt(i)).getExtension();
			if (!formats.contains(format))
				formats.addElement(format);
		}
		String[] result = new String[formats.size()];
		formats.copyInto(result);
		return result;
	}

	/**
	 * The sections of the export properties: "" for the main report, then "child1" to "childN"
	 * for N = viewer.childcount.
	 */
	protected Vector getSections()
	{
		Vector sections = new Vector();
		sections.addElement("");
		int count = toInt(exportMap.getProperty("viewer.childcount"), 0);
		for (int i = 1; i <= count; i++)
			sections.addElement("child" + i);
		return sections;
	}

	/** The file name of a section's exports when none is given: its report name without ".ozr". */
	private String defaultFileName(String section)
	{
		String path = section.length() == 0 ? getReportFile() : exportMap.getProperty(section + ".connection.reportname", "");
		int index = 0;
		if (path.length() == 0 && section.startsWith("child"))
		{
			// a child report without its own path is the child's entry of the ';' list
			path = getReportFile();
			index = toInt(section.substring(5), 0);
		}
		String[] paths = path.split(";");
		path = index < paths.length ? paths[index] : "";
		String name = path.substring(path.lastIndexOf('/') + 1).trim();
		if (name.toLowerCase().endsWith(".ozr"))
			name = name.substring(0, name.length() - 4);
		return name.length() == 0 ? getTaskId() : name;
	}

	/**
	 * The input parameters of the task's data modules and form: odi_parameter_name_N and
	 * odi_parameter_value_N for N up to odi_parameter_count. A name "[FORM].x" is parameter x of
	 * the form, a name "path.x" parameter x of the data module at that path.
	 */
	public Parameter[] getParameters()
	{
		int count = toInt(configMap.getProperty("odi_parameter_count"), 0);
		Parameter[] parameters = new Parameter[Math.max(0, count)];
		for (int i = 0; i < parameters.length; i++)
		{
			parameters[i] = new Parameter();
			parameters[i].name = configMap.getProperty("odi_parameter_name_" + (i + 1), "");
			parameters[i].value = configMap.getProperty("odi_parameter_value_" + (i + 1), "");
		}
		return parameters;
	}

	/**
	 * A client of the OZ Server the task works with, logged in as the task's owner
	 * (server_id, server_pwd).
	 */
	public OZFrameworkSchedulerAPI getSchedulerAPI(boolean useUSL) throws OZCPException
	{
		String id = getOwnerId();
		String pwd = getOwnerPassword();
		if (serverInfo.getIsDaemon())
			return new OZFrameworkSchedulerAPI(serverInfo.getIP(), serverInfo.getPortNo(), id, pwd, useUSL);
		return new OZFrameworkSchedulerAPI(serverInfo.getURL(), id, pwd, useUSL);
	}

	/**
	 * A maker of OZD/OZU documents on the OZ Server the task works with, logged in as the task's
	 * owner (server_id, server_pwd).
	 */
	public OZDMaker getMaker(boolean useUSL) throws OZCPException
	{
		String id = getOwnerId();
		String pwd = getOwnerPassword();
		if (serverInfo.getIsDaemon())
			return new OZDMaker(serverInfo.getIP(), serverInfo.getPortNo(), id, pwd, useUSL);
		return new OZDMaker(serverInfo.getURL(), id, pwd, useUSL);
	}

	/**
	 * 1 when the viewer reports its errors (viewer.errorcommand is true), so a missing export is
	 * an error of the run; else 0.
	 */
	public int getViewerErrorCode()
	{
		return "true".equalsIgnoreCase(exportMap.getProperty("viewer.errorcommand", "").trim()) ? 1 : 0;
	}

	// ------------------------------------------------------------------ file

	public String getTaskFilePath()
	{
		return taskFilePath;
	}

	/**
	 * Sets the task file; its name becomes the task id. An empty path leaves the id as it is.
	 */
	public void setTaskFilePath(String taskFilePath)
	{
		this.taskFilePath = taskFilePath == null ? "" : taskFilePath;
		if (this.taskFilePath.length() > 0)
			this.taskId = new File(this.taskFilePath).getName();
	}

	/**
	 * Deletes the task file; true when no file is left.
	 */
	public boolean deleteTaskFile()
	{
		if (taskFilePath.length() == 0)
			return true;
		File file = new File(taskFilePath);
		return !file.exists() || file.delete();
	}

	/** True for a task run straight away without a task file. */
	public boolean isDirectMode()
	{
		return taskFilePath.length() == 0;
	}

	// ------------------------------------------------------------------ schedule

	/** Schedule.IMMEDIATELY, ONCE or PERIODICALLY. */
	public int getSchedulingType()
	{
		return schedulingType;
	}

	public String getSchedulingTypeStr()
	{
		return schedule.getDescription();
	}

	public synchronized String getNextRunTimeStr()
	{
		return nextRun == null ? "" : new SimpleDateFormat(TIME_FORMAT).format(nextRun.getTime());
	}

	public String getLastRunTimeStr()
	{
		return lastRunTimeStr;
	}

	public void setLastRunTimeStr(String lastRunTimeStr)
	{
		this.lastRunTimeStr = lastRunTimeStr == null ? "" : lastRunTimeStr;
	}

	// ------------------------------------------------------------------ state

	public synchronized char getState()
	{
		return state;
	}

	public synchronized void setState(char state)
	{
		this.state = state;
	}

	/** When the task was made. */
	public long getRegisterTime()
	{
		return registerTime;
	}

	/** When the task started waiting for a free run slot, 0 if it never waited. */
	public long getWaitStartTime()
	{
		return waitStartTime;
	}

	public void setWaitStartTime(long waitStartTime)
	{
		this.waitStartTime = waitStartTime;
	}

	/** When the task was let run, 0 if not yet. */
	public long getRunTime()
	{
		return runTime;
	}

	public void setStartTime(long startTime)
	{
		this.runTime = startTime;
	}

	public boolean isStarted()
	{
		return runTime != 0;
	}

	/** True when the task was cancelled before its run began. */
	public boolean isAborted()
	{
		return aborted;
	}

	public void setAborted(boolean aborted)
	{
		this.aborted = aborted;
	}

	/**
	 * The part of a result-log CompletedTime entry after the time: the run's elapsed time as
	 * " (HH:mm:ss.SSS)", measured from the start of the run.
	 */
	public String getCompletedTimeSuffix()
	{
		long elapsed = runTime == 0 ? 0 : Math.max(0, System.currentTimeMillis() - runTime);
		long seconds = elapsed / 1000;
		StringBuffer sb = new StringBuffer(" (");
		sb.append(twoDigits(seconds / 3600)).append(':').append(twoDigits((seconds / 60) % 60)).append(':')
				.append(twoDigits(seconds % 60)).append('.');
		long millis = elapsed % 1000;
		sb.append(millis < 10 ? "00" : millis < 100 ? "0" : "").append(millis).append(')');
		return sb.toString();
	}

	private static String twoDigits(long value)
	{
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	// ------------------------------------------------------------------ run settings

	/** How many times a failed export is tried again (task_retry_count). */
	public int getRetryCount()
	{
		return toInt(configMap.getProperty("task_retry_count"), 0);
	}

	/** The viewer timeout of the task in seconds (task_timeout), 0 for the server's. */
	public int getViewerTimeout()
	{
		return toInt(configMap.getProperty("task_timeout"), 0);
	}

	/** Whether the exported files are kept (save_result_file). */
	public boolean isStoreResult()
	{
		return isChecked(configMap.getProperty("save_result_file"));
	}

	// ------------------------------------------------------------------ mail

	public boolean isSendMail()
	{
		return isChecked(configMap.getProperty("mail_check"));
	}

	public boolean isRecipientErrorNotify()
	{
		return isChecked(configMap.getProperty("mail_notify_error_check"));
	}

	public String getMailTo()
	{
		return configMap.getProperty("mail_recipient_to", "");
	}

	public String getMailCc()
	{
		return configMap.getProperty("mail_recipient_cc", "");
	}

	public String getMailBcc()
	{
		return configMap.getProperty("mail_recipient_bcc", "");
	}

	public String getMailSubject()
	{
		return configMap.getProperty("mail_subject", "");
	}

	/** The sender of the task's mails (mail_from), "" for the scheduler's MailFrom. */
	public String getMailFrom()
	{
		return configMap.getProperty("mail_from", "");
	}

	/** The mail text: the HTML comment when the mail is HTML, else the text message. */
	public String getMailContent()
	{
		if (isMailContentHtml())
			return configMap.getProperty("mail_html_comment", "");
		return configMap.getProperty("mail_text_message", "");
	}

	public boolean isMailContentHtml()
	{
		return isChecked(configMap.getProperty("html_mail_content"));
	}

	/** The names of the exported files to attach (mail_attach_list). */
	public String getMailAttachList()
	{
		return configMap.getProperty("mail_attach_list", "");
	}

	public boolean isZipAttachment()
	{
		return isChecked(configMap.getProperty("mail_attach_zipcheck"));
	}

	public String getZipFileName()
	{
		return configMap.getProperty("mail_attach_zipfilename", "");
	}

	public String getZipPassword()
	{
		return configMap.getProperty("mail_attach_zippassword", "");
	}

	// ------------------------------------------------------------------ user-defined post task

	/**
	 * The user-defined post task named by ude.classname (a name registered in the scheduler's
	 * OZ_UDE settings, or a class name), made on first use; null when the task has none or it
	 * can't be made.
	 */
	public synchronized Object getPostTaskExecute()
	{
		if (!postTaskLoaded)
		{
			postTaskLoaded = true;
			String name = configMap.getProperty("ude.classname", "").trim();
			if (name.length() == 0)
				name = exportMap.getProperty("ude.classname", "").trim();
			if (name.length() > 0)
			{
				HashMap registered = PropertiesManager.getUDEClass();
				String className = registered != null && registered.get(name) != null ? (String) registered.get(name) : name;
				try
				{
					postTaskExecute = Class.forName(className).newInstance();
				}
				catch (Throwable t)
				{
					log.error("[Task ID : " + taskId + "] Can't make the user-defined post task [" + className + "] : " + t);
				}
			}
		}
		return postTaskExecute;
	}

	// ------------------------------------------------------------------ OZD settings

	/**
	 * The URLs handed to the OZD/OZU maker with the report: the export properties ozd.url1 to
	 * ozd.urlN (up to the first one missing).
	 */
	protected Vector getOzdUrls()
	{
		Vector urls = new Vector();
		for (int i = 1;; i++)
		{
			String url = exportMap.getProperty("ozd.url" + i);
			if (url == null)
				break;
			if (url.trim().length() > 0)
				urls.addElement(url.trim());
		}
		return urls;
	}

	/**
	 * The properties handed to the OZD maker with the report: the export properties
	 * ozd.property.&lt;name&gt;, by name.
	 */
	protected java.util.Hashtable getOzdProperties()
	{
		java.util.Hashtable properties = new java.util.Hashtable();
		String prefix = "ozd.property.";
		Vector names = exportMap.propertyNames();
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			if (name.startsWith(prefix) && name.length() > prefix.length())
				properties.put(name.substring(prefix.length()), exportMap.getProperty(name, ""));
		}
		return properties;
	}

	// ------------------------------------------------------------------ variables

	/**
	 * Replaces the variables in a value set for the task (a parameter value, the name or
	 * password of the mail's zip file): {task_id}, {task_name}, {date} (yyyyMMdd) and {time}
	 * (HHmmss) of the run (now when the task has not started), and {name} for an input parameter
	 * of the task (odi_parameter_name_N; the part after the last '.' of the name also matches).
	 * Unknown variables are left as they are.
	 */
	public String resolveVariables(String value)
	{
		if (value == null || value.indexOf('{') < 0)
			return value;
		Date when = new Date(runTime != 0 ? runTime : System.currentTimeMillis());
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		while (pos < value.length())
		{
			int open = value.indexOf('{', pos);
			int close = open < 0 ? -1 : value.indexOf('}', open + 1);
			if (close < 0)
			{
				sb.append(value.substring(pos));
				break;
			}
			sb.append(value.substring(pos, open));
			String name = value.substring(open + 1, close);
			String replacement = variableValue(name, when);
			sb.append(replacement != null ? replacement : value.substring(open, close + 1));
			pos = close + 1;
		}
		return sb.toString();
	}

	private String variableValue(String name, Date when)
	{
		if (name.equalsIgnoreCase("task_id"))
			return taskId;
		if (name.equalsIgnoreCase("task_name"))
			return getTaskName();
		if (name.equalsIgnoreCase("date"))
			return new SimpleDateFormat("yyyyMMdd").format(when);
		if (name.equalsIgnoreCase("time"))
			return new SimpleDateFormat("HHmmss").format(when);
		int count = toInt(configMap.getProperty("odi_parameter_count"), 0);
		for (int i = 1; i <= count; i++)
		{
			String pname = configMap.getProperty("odi_parameter_name_" + i, "");
			String shortName = pname.substring(pname.lastIndexOf('.') + 1);
			if (pname.equals(name) || shortName.equals(name))
				return configMap.getProperty("odi_parameter_value_" + i, "");
		}
		return null;
	}

	// ------------------------------------------------------------------ helpers

	protected static boolean isChecked(String value)
	{
		return value != null && (value.trim().equalsIgnoreCase("check") || value.trim().equalsIgnoreCase("true"));
	}

	protected static int toInt(String value, int defaultValue)
	{
		if (value == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof SchedulerTask))
			return false;
		return taskId.equals(((SchedulerTask) obj).taskId);
	}

	public int hashCode()
	{
		return taskId.hashCode();
	}

	public String toString()
	{
		return "[Task ID : " + taskId + "]";
	}
}
