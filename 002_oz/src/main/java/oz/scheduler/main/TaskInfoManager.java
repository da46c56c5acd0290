/*
 * Keeps the scheduler's in-memory catalog of scheduled tasks and report items, and mirrors changes
 * to it on disk under the task-info directory. At boot, schedulingInfoLoad and
 * schedulingItemInfoLoad walk one directory per server and parse its name into a ServerInfo. For
 * each server they build a Vector whose element 0 is that ServerInfo and whose later elements are
 * the loaded .ozs entries; these per-server Vectors are collected in the static taskInfoList and
 * itemInfoList. Group (category) operations create, move, copy and delete subdirectories of a
 * server's directory while holding the instance lock, and call moveTask, copyTask and deleteTask,
 * which edit the per-server Vector while holding the taskInfoList monitor. A separate static
 * waitQueue tracks tasks by id between registration and removal, and batch errors are gathered in
 * a StringBuffer and raised as one SchedulerException after the lock is released.
 */
package oz.scheduler.main;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.scheduler.ScheduledTask;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.group.DirectoryEntry;
import oz.scheduler.group.DirectoryEntryList;
import oz.scheduler.item.ItemInfo;
import oz.scheduler.item.ItemLoader;
import oz.scheduler.model.item.ItemEntry;
import oz.scheduler.run.ExportRunner;
import oz.scheduler.task.ExportRequest;
import oz.scheduler.task.SchedulerTask;
import oz.scheduler.task.ServerDirectory;
import oz.util.ArrayJoiner;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;
import oz.util.path.PathNormalizer;
import oz.version.OZSCHEDULERVER;

/**
 * ID별 스케줄의 정보들을 관리 하는 Class
 *
 */
public class TaskInfoManager {
	private static OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".TaskInfoManager");

	/**
	 * Zero-length array used only as a monitor: the group operations synchronize on it so that
	 * their directory changes do not interleave, and each such block ends with notify.
	 */
	private final Object[] lock = new Object[0];
	/**
	 * One entry per server: a Vector whose element 0 is the ServerInfo and whose elements from
	 * index 1 on are SchedulerTask objects, which is why lookups start at index 1. Methods here
	 * that read or change it synchronize on this Vector.
	 */
	private static Vector taskInfoList = new Vector();
	private static TaskInfoManager instance = null;

	/**
	 * Characters rejected in a group path. '/' is absent, so nested paths such as /a/b pass, while
	 * taskNameInvalidChars below also rejects '/'.
	 */
	public static String groupPathInvalidChars = "\\:*?“<>|";
	public static String taskNameInvalidChars = "\\/:*?“<>|";

	/**
	 * Keyed by task id; an entry stays from addWaitQue until removeWaitQueue, and
	 * getTaskCreateTime, containsTaskId and getTaskInfo answer from it.
	 */
	private static Hashtable waitQueue = new Hashtable(); //Create 스케줄 작업 중,큐에서 대기중인 리스트
	/**
	 * Same layout as taskInfoList (ServerInfo at index 0), but holding ItemInfo entries.
	 */
	private static Vector itemInfoList = new Vector(); //리포트 리스트

	private TaskInfoManager() {
	}

	/**
	 * TaskInfoManager Instance
	 * @return TaskInfoManager Instance
	 */
	public static TaskInfoManager getReference() {
		// Creates the single instance on the first call and returns that same object on later
		// calls.
		if (instance == null) {
			instance = new TaskInfoManager();
		}
		return instance;
	}

	/**
	 * Create Object를 Queue에 넣기 위한 Method
	 * @param taskInfo Create Object
	 */
	public static void addWaitQue(SchedulerTask taskInfo) {
		// Keyed by task id, so adding a second task with the same id replaces the first.
		waitQueue.put(taskInfo.getTaskId(), taskInfo);
	}

	/**
	 * Create Task Object가 queue에서 대기한 시간(Task Register 시간부터 Run 실행까지)
	 * @param taskId 스케줄 아이디
	 * @return 스케줄 작업이 Queue에서 대기한 시간
	 */
	public static long getTaskCreateTime(String taskId) {
		// Returns 0 when the id is not queued. A run time of 0 means the task has not started, so
		// the wait is measured up to now: registered at 1000 ms with run time 0 and now at 4500 ms
		// gives 3500; with run time 3000 it gives 2000.
		long createTime = 0;
		if (waitQueue.containsKey(taskId)) {
			SchedulerTask taskInfo = (SchedulerTask) waitQueue.get(taskId);
			long statTime = taskInfo.getRegisterTime();
			createTime = (taskInfo.getRunTime() == 0 ? System.currentTimeMillis() : taskInfo.getRunTime()) - statTime;
		}
		return createTime;
	}

	/**
	 * Create Object를 스케줄을 실행하여 queue에서 제거하는 Method
	 * @param taskInfo Create Object
	 */
	public static void removeWaitQueue(SchedulerTask taskInfo) {
		waitQueue.remove(taskInfo.getTaskId());
	}

	/**
	 * Create Object를 스케줄을 실행하여 queue에서 제거하는 Method
	 * @param taskId 스케줄 아이디
	 */
	public static void removeWaitQueue(String taskId) {
		waitQueue.remove(taskId);
	}

	/**
	 * 스케줄 실행 결과를 처리하기위하여 수행중인 스케줄 작업인지 판단하는 Method
	 * @param taskId 스케줄 아이디
	 * @return 처리 여부
	 */
	public static boolean containsTaskId(String taskId) {
		// True from addWaitQue until either removeWaitQueue overload drops the id.
		return waitQueue.containsKey(taskId);
	}

	/**
	 * 스케줄 정보를 가져오는 메소드
	 * @param taskId 스케줄 아이디
	 * @return TaskInfo Object
	 */
	public static SchedulerTask getTaskInfo(String taskId) {
		// Null when the id is not in the wait queue; tasks loaded from disk live in taskInfoList,
		// not here.
		return (SchedulerTask) waitQueue.get(taskId);
	}

	/**
	 * taskInfoList의 Getter Method
	 * @return taskInfoList
	 */
	public static Vector getTaskInfoVector() {
		// Returns the shared Vector itself, so callers that iterate or change it should
		// synchronize on it as the methods here do.
		return taskInfoList;
	}

	/**
	 * itemInfoList의 Getter Method
	 * @return itemInfoList
	 */
	public static Vector getItemInfoVector() {
		return itemInfoList;
	}

	/**
	 * 스케줄 정보를 부팅시 메모리에 로딩하기 위하여 호출하는 메소드
	 */
	public void schedulingInfoLoad(String taskInfoDir) throws Exception {
		ServerDirectory.getInstance();
		TaskState taskState = new TaskState(this);
		File rootDir = new File(taskInfoDir);

		String[] dirs = rootDir.list();

		// list() returns null when the path cannot be listed as a directory; that is treated as
		// fatal, and the process exits with status 1 after releasing the log.
		if (dirs == null) {
			log.fatal("In loading a file list in '" + taskInfoDir + "', I/O Error occured.");
			log.fatal("!!!!! OZScheduler is terminated by force !!!!!");
			log.release();
			System.exit(1);
		}

		for (int i = 0; i < dirs.length; i++) {
			// Renames entries that contain %3A after their first character, turning %3A into #3A
			// and %2F into #2F, before ServerDirectory.parseDirectoryName sees them. A name where
			// %3A starts at index 0 is left alone, because indexOf must return more than 0.
			if (dirs[i].indexOf("%3A") > 0) {
				File afile = new File(taskInfoDir, dirs[i]);
				afile.renameTo(new File(taskInfoDir, dirs[i].replaceAll("%3A", "#3A").replaceAll("%2F", "#2F")));
			}
		}

		// Listed again because the renames above changed the directory entries.
		dirs = rootDir.list();
		StringBuffer sb = new StringBuffer();

		sb.append(taskInfoDir);
		sb.append("/");

		String taskinfoPath = sb.toString();
		for (int i = 0; i < dirs.length; i++) {
			File taskInfoFile = new File(taskinfoPath + dirs[i]);
			// Only subdirectories are server directories; plain files at the top level are
			// ignored.
			if (taskInfoFile.isDirectory()) {
				ServerInfo serverinfo = null;
				try {
					// A name that does not parse skips that directory, and loading continues with
					// the next one.
					serverinfo = ServerDirectory.parseDirectoryName(dirs[i]);
				} catch (SchedulerException e) {
					log.error(e.getMessage() + " A file list in next directory will be loaded.");
					continue;
				}

				// Element 0 must be the ServerInfo, because task lookups elsewhere search from
				// index 1.
				Vector vector = new Vector();
				vector.addElement(serverinfo);

				// Counters are reset per server directory. failedCount is raised on each
				// successful load, so the log line reads loaded/attempted; for example, Total 3/4
				// means one of four .ozs files failed.
				taskState.pendingCount = 0;
				taskState.failedCount = 0;
				taskInfoLoad(serverinfo, taskInfoFile, vector, taskState);
				taskInfoList.addElement(vector);
				log.info("Total " + taskState.failedCount + "/" + taskState.pendingCount + " file(s) are succefully loaded in '" + dirs[i] + "'...");
			}
		}

	}

	/**
	 * 스케줄 작업을 태스크에서 읽어들이는 메소드
	 * @param serverinfo
	 * @param taskInfoDir
	 * @param taskInfoVec
	 * @param taskState
	 */
	public void taskInfoLoad(ServerInfo serverinfo, File taskInfoDir, Vector taskInfoVec, TaskState taskState) {
		ServerDirectory serverDirectory = ServerDirectory.getInstance();
		String[] files = taskInfoDir.list();
		// Prefix for the full file path passed to loadTask.
		String prefix = taskInfoDir.getPath() + '/';

		// Recurses into subdirectories, so tasks in nested groups join the same per-server Vector.
		for (int i = 0; i < files.length; i++) {
			File file = new File(taskInfoDir.getPath(), files[i]);
			if (file.isDirectory()) {
				taskInfoLoad(serverinfo, file, taskInfoVec, taskState);
			} else {
				String filename = file.getName();
				// Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the
				// whole name becomes the extension and a file named just ozs also matches.
				String extension = filename.substring(filename.lastIndexOf(".") + 1);

				if (extension.equalsIgnoreCase("ozs")) {
					taskState.pendingCount++;
					try {
						// A SchedulerException from loadTask is logged and the file is skipped,
						// leaving it counted as attempted but not loaded.
						SchedulerTask taskInfo = serverDirectory.loadTask(serverinfo, prefix + filename);

						// Each task is tied to the ServerInfo of the server directory it was found
						// under.
						taskInfo.setServerInfo(serverinfo);
						taskInfoVec.addElement(taskInfo);
						taskState.failedCount++;
						log.info(file.getName() + " file is successfully loaded...");
					} catch (SchedulerException e) {
						log.error("File[" + filename + "] : " + e);
					}
				}
			}
		}
	}

	/**
	 * 보고서 정보를 부팅시 메모리에 로딩하기 위하여 호출하는 메소드
	 */
	public void schedulingItemInfoLoad(String ItemInfoDir) throws Exception {
		ItemLoader.getInstance();
		TaskState taskState = new TaskState(this);
		File rootDir = new File(ItemInfoDir);

		// Unlike schedulingInfoLoad, this does no rename pass and does not release the log before
		// exiting.
		if (rootDir.list() == null) {
			log.fatal("In loading a file list in '" + ItemInfoDir + "', I/O Error occured.");
			System.exit(1);
		}

		String[] dirs = rootDir.list();
		StringBuffer sb = new StringBuffer();
		sb.append(ItemInfoDir);
		sb.append("/");
		String taskinfoPath = sb.toString();
		for (int i = 0; i < dirs.length; i++) {
			File ItemInfoFile = new File(taskinfoPath + dirs[i]);
			if (ItemInfoFile.isDirectory()) {
				ServerInfo serverinfo = null;
				try {
					// Item directory names are parsed by ItemLoader rather than ServerDirectory; a
					// failure skips that directory.
					serverinfo = ItemLoader.parseDirectoryName(dirs[i]);
				} catch (SchedulerException e) {
					log.error(e.getMessage() + " A file list in next directory will be loaded.");
					continue;
				}

				Vector vector = new Vector();
				vector.addElement(serverinfo);

				taskState.pendingCount = 0;
				taskState.failedCount = 0;
				// Fills the Vector with ItemInfo entries; the counters read loaded/attempted, as
				// in task loading.
				itemInfoLoad(serverinfo, ItemInfoFile, vector, taskState);
				itemInfoList.addElement(vector);
				log.info("Total " + taskState.failedCount + "/" + taskState.pendingCount + " file(s) are succefully loaded in '" + dirs[i] + "'...");
			}
		}

	}

	/**
	 * 보고서 정보을 태스크에서 읽어들이는 메소드
	 * @param serverinfo
	 * @param taskInfoDir
	 * @param taskInfoVec
	 * @param taskState
	 */
	public void itemInfoLoad(ServerInfo serverinfo, File taskInfoDir, Vector taskInfoVec, TaskState taskState) {
		ItemLoader itemLoader = ItemLoader.getInstance();
		String[] files = taskInfoDir.list();
		String prefix = taskInfoDir.getPath() + '/';
		// Same walk as taskInfoLoad: it recurses into subdirectories and loads every file whose
		// extension is ozs in any case, here through ItemLoader.loadItem.
		for (int i = 0; i < files.length; i++) {
			File file = new File(taskInfoDir.getPath(), files[i]);
			if (file.isDirectory()) {
				itemInfoLoad(serverinfo, file, taskInfoVec, taskState);
			} else {
				String filename = file.getName();
				String extension = filename.substring(filename.lastIndexOf(".") + 1);
				if (extension.equalsIgnoreCase("ozs")) {
					taskState.pendingCount++;
					try {
						ItemInfo itemInfo = itemLoader.loadItem(serverinfo, prefix + filename);
						itemInfo.setServerInfo(serverinfo);
						taskInfoVec.addElement(itemInfo);
						taskState.failedCount++;
						log.info(file.getName() + " file is successfully loaded...");
					} catch (SchedulerException e) {
						log.error("File[" + filename + "] : " + e);
					}
				}
			}

		}

	}

	/**
	 * 새로운 스케줄 카테고리를 생성하는 메소드
	 * @param serverinfo
	 * @param rootdir
	 * @param taskGroupname
	 */
	public void createTaskGroup(ServerInfo serverinfo, String rootdir, String taskGroupname) throws SchedulerException {
		// The server's own directory is created on demand, so a first group can be made for a new
		// server.
		String dirName = ServerDirectory.getDirName(serverinfo);
		File taskInfoDir = new File(PropertiesManager.getTaskInfoDir(), dirName);
		if (!taskInfoDir.exists()) {
			if (taskInfoDir.mkdir())
				log.info("[Dir Name : " + dirName + "] New directory is created.");
		}
		File newDir;
		// Group names are made absolute and normalized before the checks, so 'sales' and '/sales'
		// name the same group.
		if (!taskGroupname.startsWith("/")) taskGroupname = "/" + taskGroupname;
		taskGroupname = PathNormalizer.normalize(taskGroupname);

		if (StringUtil.containsAnyChar(groupPathInvalidChars, taskGroupname))
			throw new SchedulerException(20601001, "Group names can not contain \\, /, :, *, ?, “, <, >, |  /mo//////////////////////////.");

		synchronized (lock) {
			// rootdir is appended directly after dirName, so it has to start with '/' or be empty;
			// the group name is then resolved under it.
			newDir = new File(PropertiesManager.getTaskInfoDir() + "/" + dirName + rootdir + "/", taskGroupname);
			// The canonical-path check rejects names that resolve outside the server directory,
			// such as ones that climb with '..'.
			if (!isInsideDirectory(new File(PropertiesManager.getTaskInfoDir() + "/" + dirName), newDir))
				throw new SchedulerException(20601001, "Failed to create the directory.");
			if (newDir.exists())
				throw new SchedulerException(20601001, "Directory already exists.");
			// mkdir creates only the last level, so the parent group must already exist.
			if (!newDir.mkdir())
				throw new SchedulerException(20601001, "Failed to create the directory.");

			log.info("[Dir Name : " + taskGroupname + "] New directory is created.");
			// Wakes one thread waiting on lock, if any; notify is legal here only because this
			// block holds the monitor.
			lock.notify();
		}
	}

	/**
	 * 스케줄 카테고리를 이동하는 메소드
	 * @param serverinfo
	 * @param oldDir
	 * @param newDir
	 */
	public void modifyTaskGroup(ServerInfo serverinfo, String oldDir, String newDir) throws SchedulerException {
		// Comparisons ignore case, so moving /Sales to /sales is refused as the same place. Moving
		// /a/b onto its parent /a is refused, and so is moving /a onto its direct child /a/c;
		// ArrayJoiner.getParentPath supplies the parent.
		if (oldDir.equalsIgnoreCase(newDir)) {
			throw new SchedulerException(20101000, oldDir + " group to change the location to the same place.");
		}

		if (ArrayJoiner.getParentPath(oldDir).equalsIgnoreCase(newDir)) {
			throw new SchedulerException(20101000, oldDir + " parent group can not be moved.");
		}

		if (ArrayJoiner.getParentPath(newDir).equalsIgnoreCase(oldDir)) {
			throw new SchedulerException(20101000, oldDir + " child group can not be moved.");
		}

		// Collects per-task failure messages; it is checked only after the lock is released.
		StringBuffer sb = new StringBuffer();
		String dirName = ServerDirectory.getDirName(serverinfo);
		synchronized (lock) {
			File targetDir;
			if (!newDir.startsWith("/")) newDir = "/" + newDir;
			newDir = PathNormalizer.normalize(newDir);

			if (StringUtil.containsAnyChar(groupPathInvalidChars, newDir)) {
				throw new SchedulerException(20601001, "Group names can not contain \\, /, :, *, ?, “, <, >, |  characters.");
			}

			// Both the target and the source are resolved under the server directory and must stay
			// inside it.
			File baseDir = new File(PropertiesManager.getTaskInfoDir() + "/" + dirName);
			targetDir = new File(PropertiesManager.getTaskInfoDir() + "/" + dirName, newDir);
			if (!isInsideDirectory(baseDir, targetDir)) {
				throw new SchedulerException(20601001, "Failed to create the directory.");
			}
			File originDir = new File(PropertiesManager.getTaskInfoDir() + "/" + dirName, oldDir);
			if (!isInsideDirectory(baseDir, originDir)) {
				throw new SchedulerException(20101003, "There is no source directory.");
			}
			// The target must not already exist; mkdirs creates any missing parents, unlike
			// createTaskGroup.
			if (targetDir.exists()) {
				throw new SchedulerException(20601001, "Directory already exists.");
			} else {
				if (!targetDir.mkdirs()) {
					throw new SchedulerException(20601001, "Failed to create the directory.");
				}
			}
			log.info("[Dir Name : " + newDir + "] New directory is created.");

			// The source is checked for existence only after the target directory has been
			// created.
			if (!originDir.exists()) {
				throw new SchedulerException(20101003, "There is no source directory.");
			}
			// Every file is moved through moveTask, so the disk and the in-memory Vector change
			// together. deleteDirectory then removes what remains of the source tree and calls
			// deleteTask for each file it deletes.
			moveTaskFiles(serverinfo, originDir, targetDir, sb);
			deleteDirectory(originDir, serverinfo, sb);
			lock.notify();
		}
		// A length above 1 means at least one message was appended; all messages, one per line, go
		// into a single exception.
		if (sb.toString().length() > 1) {
			throw new SchedulerException(20101000, sb.toString());
		}
	}

	/**
	 * 스케줄 작업들을 다른 카테고리로 이동하는 메소드
	 * @param serverinfo
	 * @param group
	 * @param taskArray
	 */
	public String[] modifyTaskGroupTaskID(ServerInfo serverinfo, String group, String[] taskArray) throws SchedulerException {
		StringBuffer sb = new StringBuffer();
		synchronized (lock) {
			// Moves each id in turn; a failing id appends a message and the loop continues with
			// the next.
			for (int i = 0; i < taskArray.length; i++)
				moveTask(serverinfo, group, taskArray[i], sb);
			lock.notify();
		}
		if (sb.toString().length() > 1) {
			throw new SchedulerException(20101000, sb.toString());
		}
		// Returns the same array it was given.
		return taskArray;
	}

	/**
	 * 스케줄 작업을 복사한다.
	 * @param serverinfo
	 * @param newcategory
	 * @param taskArray
	 * @return
	 * @throws SchedulerException
	 */
	public String[] copyTaskGroupTaskID(ServerInfo serverinfo, String newcategory, String[] taskArray) throws SchedulerException {
		StringBuffer sb = new StringBuffer();
		synchronized (lock) {
			// Copies each id in turn; failures, and the note written for immediate tasks, are
			// reported together afterwards.
			for (int i = 0; i < taskArray.length; i++)
				copyTask(serverinfo, newcategory, taskArray[i], sb);
			lock.notify();
		}
		if (sb.toString().length() > 1) {
			throw new SchedulerException(20101000, sb.toString());
		}
		return taskArray;
	}

	/**
	 * 스케줄 카테고리를 삭제하는 메소드
	 * @param serverinfo
	 * @param taskGroupname
	 */
	public void deleteTaskGroup(ServerInfo serverinfo, String taskGroupname) {
		synchronized (lock) {
			String dirName = ServerDirectory.getDirName(serverinfo);
			File dir = new File(PropertiesManager.getTaskInfoDir() + "/" + dirName, taskGroupname);
			// If the name resolves outside the server directory, nothing is removed and only an
			// error is logged; the caller gets no exception.
			if (!isInsideDirectory(new File(PropertiesManager.getTaskInfoDir() + "/" + dirName), dir)) {
				log.error("[Dir Name : " + taskGroupname + "] Can't remove the directory.");
				lock.notify();
				return;
			}
			// Messages from deleteDirectory go into a throwaway buffer and are dropped.
			deleteDirectory(dir, serverinfo, new StringBuffer());
			lock.notify();
		}
	}

	/**
	 * 신규 생성 디렉토리에 태스크 객체를 생성하는 메소드
	 * @param serverInfo
	 * @return
	 * @throws SchedulerException
	 */
	private boolean moveTask(ServerInfo serverInfo, String importTaskDir, String taskId, StringBuffer sb) throws SchedulerException {
		boolean success = true;
		String dirName = ServerDirectory.getDirName(serverInfo);
		ServerDirectory serverDirectory = ServerDirectory.getInstance();
		// Task files live at <taskInfoDir>/<server dir>/<group>/<task id>, so the task id doubles
		// as the file name.
		String prefix = PropertiesManager.getTaskInfoDir() + '/' + dirName + '/';

		String msgPrefix = "[Task ID : " + taskId + "] Can't modify scheduled task.";
		// importTaskDir is the destination group and must resolve inside the server directory.
		if (!isInsideDirectory(new File(prefix), new File(prefix + importTaskDir))) {
			String msg = msgPrefix + " Invalid group name.";
			log.error(msg);
			sb.append(msg);
			sb.append("\r\n");
			return false;
		}
		Vector vector;

		// The taskInfoList monitor is held for the whole lookup and replace, so other methods here
		// that lock it never see a task half-moved.
		synchronized (taskInfoList) {
			vector = findOrCreateInfoVector(taskInfoList, serverInfo);

			// The search starts at 1 to skip the ServerInfo at index 0; the probe from
			// SchedulerTask.forTaskId is matched through the Vector's equals-based indexOf.
			int idx = vector.indexOf(SchedulerTask.forTaskId(taskId), 1);

			if (idx == -1) {
				String msg = msgPrefix + " Scheduled task is not exist. ";
				log.error(msg);
				sb.append(msg);
				sb.append("\r\n");
				return false;
			}

			SchedulerTask taskInfo = (SchedulerTask) vector.elementAt(idx);
			String beforeCategory = taskInfo.getTaskGroupName();
			// A task in state 'R' is not moved, and a message is added for it.
			if (taskInfo.getState() == 'R') {
				String msg = msgPrefix + " Task is runnning.";
				log.error(msg);
				sb.append(msg);
				sb.append("\r\n");
				return false;
			}

			//즉시실행이면.. 파일로 저장하는것이 아니다
			if (taskInfo.getSchedulingType() != 0) {
				// For a non-zero scheduling type, the config is rewritten with the new task_group
				// and saved under the new group with the same file name. The old file is removed
				// only after that, so a write failure leaves the old file in place.
				BufferedOutputStream bos = null;
				try {
					taskInfo.getConfigMap().put("task_group", importTaskDir);
					byte[] data = serverDirectory.toBytes(taskInfo.getConfigMap(), taskInfo.getExportMap());

					bos = new BufferedOutputStream(new FileOutputStream(prefix + importTaskDir + "/" + taskId));
					bos.write(data);
				} catch (IOException e) {
					String msg = msgPrefix + "I/O error occured. ";
					log.error(msg, e);
					sb.append(msg + e.getMessage());
					sb.append("\r\n");
					return false;
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					sb.append(e.getMessage());
					sb.append("\r\n");
					return false;
				} finally {
					closeQuietly(bos);
				}
				// The old path is built from the group name recorded before the change.
				File beforeFile = new File(prefix + beforeCategory + "/" + taskId);
				if (beforeFile.exists()) {
					beforeFile.delete();
				}
			} else {
				//즉시실행은.. 파일이 없으므로 걍 삭제하자
				if (!taskInfo.deleteTaskFile()) {
					String msg = msgPrefix + "Because launch type was changed to 'immediately', tried to delete scheduled task file, but failed.";
					log.error(msg);
					sb.append(msg);
					sb.append("\r\n");
					return false;
				} else {
					log.info("[File name : " + prefix + "/" + beforeCategory + "/" + taskId + "] Because launch type was changed to 'immediately', scheduled task file was deleted.");
				}
			}

			//벡터에서 삭제했다가 다시 넣는다
			vector.removeElementAt(idx);

			// The task is re-added at the end of the Vector with its new path and group, so its
			// position in listings changes; its ServerInfo is taken from element 0.
			taskInfo.setTaskFilePath(prefix + importTaskDir + "/" + taskId);
			taskInfo.setTaskGroupName(importTaskDir);
			taskInfo.setServerInfo((ServerInfo) vector.elementAt(0));
			vector.addElement(taskInfo);
			log.info("[Task ID : " + taskId + "] Schedling information is removed and newly created.");
			// Wakes one thread waiting on taskInfoList, if any.
			taskInfoList.notify();
		}
		return success;
	}

	/**
	 * 스케줄의 순번을 가져오는 메소드
	 * @return 스케줄의 순번
	 */
	private int getSerialIndex() {
		return PropertiesManager.getSerialIndex();
	}

	/**
	 * Builds a unique file name from the joined report names followed by
	 * _<yyMMddHHmmssSSS>_<serial>.ozs; userName stays empty. When the whole name exceeds 200
	 * characters, the prefix is cut to 200 minus the postfix length and '~' is added. With a
	 * 22-character postfix (underscore, 15 timestamp digits, underscore, serial 7, .ozs), a
	 * 300-character prefix becomes 178 characters plus '~', giving 201 in all.
	 */
	private String createTaskFileName(String[] taskName) {
		String userName = "", taskNamePrefix = "";
		SimpleDateFormat nowDate = new SimpleDateFormat("yyMMddHHmmssSSS");
		String taskNamePostfix = nowDate.format(new Date());
		taskNamePostfix = "_" + taskNamePostfix + "_" + getSerialIndex()+ ".ozs";
		taskNamePrefix = ExportRunner.joinTaskNames(taskName);
		if ((userName + taskNamePrefix + taskNamePostfix).length() > 200) {
			int newLength = 200 - userName.length() - taskNamePostfix.length();
			taskNamePrefix = taskNamePrefix.substring(0, newLength) + "~";
		}
		return userName + taskNamePrefix + taskNamePostfix;
	}

	/**
	 * 신규 생성 디렉토리에 태스크 객체를 복사하는 메소드
	 * @param serverInfo
	 * @return
	 * @throws SchedulerException
	 */
	private void copyTask(ServerInfo serverInfo, String importTaskDir, String taskId, StringBuffer sb) throws SchedulerException {
		String dirName = ServerDirectory.getDirName(serverInfo);
		ServerDirectory serverDirectory = ServerDirectory.getInstance();
		// Uses the same path layout as moveTask.
		String prefix = PropertiesManager.getTaskInfoDir() + '/' + dirName + '/';

		String userName = "";
		String msgPrefix = "[Task ID : " + taskId + "] Can't copy scheduled task.";
		if (!isInsideDirectory(new File(prefix), new File(prefix + importTaskDir))) {
			String msg = msgPrefix + " Invalid group name.";
			log.error(msg);
			sb.append(msg);
			sb.append("\r\n");
			return;
		}
		Vector vector;

		synchronized (taskInfoList) {
			vector = findOrCreateInfoVector(taskInfoList, serverInfo);

			// The search starts at index 1, past the ServerInfo; a missing id aborts only this
			// copy.
			int idx = vector.indexOf(SchedulerTask.forTaskId(taskId), 1);

			if (idx == -1) {
				String msg = msgPrefix + " Scheduled task is not exist. ";
				log.error(msg);
				sb.append(msg);
				sb.append("\r\n");
				return;
			}

			SchedulerTask taskInfo = (SchedulerTask) vector.elementAt(idx);
			String beforeCategory = taskInfo.getTaskGroupName();

			// For an immediate task (type 0) nothing is copied. The source file is deleted, and a
			// note is added to sb, which makes the calling batch method throw even when the
			// deletion succeeded.
			if (taskInfo.getSchedulingType() == 0) {
				if (!taskInfo.deleteTaskFile()) {
					String msg = msgPrefix + "Because launch type was changed to 'immediately', tried to delete scheduled task file, but failed.";
					log.error(msg);
					sb.append(msg);
					sb.append("\r\n");
					return;
				} else {
					log.info("[File name : " + prefix + "/" + beforeCategory + "/" + taskId + "] Because launch type was changed to 'immediately', scheduled task file was deleted.");
					sb.append("[File name : " + prefix + "/" + beforeCategory + "/" + taskId + "] Because launch type was changed to 'immediately', scheduled task file was deleted.");
					sb.append("\r\n");
					return;
				}
			}

			SortProperties configMap = taskInfo.getConfigMap();

			String taskNames[] = null;
			// For task_type SDM, the new file name is built from the export request's
			// semicolon-separated report list; otherwise it comes from the report name. Either
			// way, 'A;B' yields two names for createTaskFileName.
			String type = configMap.getProperty("task_type");

			if (type != null && type.equalsIgnoreCase("SDM") == true) {
				StringTokenizer st = new StringTokenizer(((ExportRequest) taskInfo).getReportList(), ";");
				taskNames = new String[st.countTokens()];
				for (int j = 0; st.hasMoreTokens(); j++) {
					taskNames[j] = st.nextToken();
				}
			} else {
				StringTokenizer st = new StringTokenizer(taskInfo.getReportName(), ";");
				taskNames = new String[st.countTokens()];
				for (int j = 0; st.hasMoreTokens(); j++) {
					taskNames[j] = st.nextToken();
				}
			}

			String taskName = createTaskFileName(taskNames);

			BufferedOutputStream bos = null;
			// The group is swapped in only for serialization and restored in finally, or removed
			// if it was absent, so the source task keeps its own group in memory.
			String beforeGroup = configMap.getProperty("task_group");
			try {
				taskInfo.getConfigMap().put("task_group", importTaskDir);
				byte[] data = serverDirectory.toBytes(configMap, taskInfo.getExportMap());

				bos = new BufferedOutputStream(new FileOutputStream(prefix + importTaskDir + "/" + taskName));
				bos.write(data);
			} catch (IOException e) {
				String msg = msgPrefix + "I/O error occured. ";
				log.error(msg, e);
				sb.append(msg + e.getMessage());
				sb.append("\r\n");
				return;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				sb.append(e.getMessage());
				sb.append("\r\n");
				return;
			} finally {
				if (beforeGroup != null) {
					configMap.put("task_group", beforeGroup);
				} else {
					configMap.remove("task_group");
				}
				closeQuietly(bos);
			}
			// The copy is read back from the new file to get a fresh SchedulerTask, which is then
			// appended to the same server Vector.
			SchedulerTask taskInfo2 = serverDirectory.loadTask(serverInfo, prefix + importTaskDir + "/" + taskName);
			taskInfo2.setServerInfo((ServerInfo) vector.elementAt(0));
			vector.addElement(taskInfo2);

			log.info("[Task ID : " + taskName + "] Schedling information is copyed.");
			taskInfoList.notify();
		}
		return;
	}

	/**
	 * 스케줄 작업 삭제 메소드
	 * @param serverInfo
	 * @param taskId
	 * @param sb
	 * @return
	 */
	private boolean deleteTask(ServerInfo serverInfo, String taskId, StringBuffer sb) {
		boolean success = true;
		String msgPrefix = "[Task ID : " + taskId + "] Can't remove scheduled task. ";

		Vector vector;

		// Under the taskInfoList monitor, this finds the task, refuses a running one and deletes
		// its file, and only then drops it from the Vector, so a failed file delete keeps the task
		// listed.
		synchronized (taskInfoList) {
			vector = findOrCreateInfoVector(taskInfoList, serverInfo);

			int idx = vector.indexOf(SchedulerTask.forTaskId(taskId), 1);

			if (idx == -1) {
				String msg = msgPrefix + "Scheduled task is not exist.";
				log.error(msg);
				sb.append(msg);
				sb.append("\r\n");
				return false;
			}

			SchedulerTask taskInfo = (SchedulerTask) vector.elementAt(idx);

			if (!serverInfo.getID().equals(taskInfo.getOwnerId()) && 65 != 65 && !taskInfo.getOwnerId().equals("")) {
				String msg = "[User ID : " + serverInfo.getID() + "] Can't access scheduled task. User has no authority.";
				log.error(msg);
				sb.append(msg);
				sb.append("\r\n");
				return false;
			}

			if (taskInfo.getState() == 'R') {
				String msg = msgPrefix + "Task is runnning.";
				log.error(msg);
				sb.append(msg);
				sb.append("\r\n");
				return false;
			}

			if (log.isDebugEnabled()) {
				log.debug("[Task ID : " + taskId + "] TaskInfo Object is deleted.");
			}

			if (!taskInfo.deleteTaskFile()) {
				String msg = msgPrefix + "Can't delete scheduled task file.";
				log.error(msg);
				sb.append(msg);
				sb.append("\r\n");
				return false;
			}

			vector.removeElementAt(idx);

			log.info("[Task ID : " + taskId + "] By user's request, Task is deleted.");

		}
		return success;
	}

	/**
	 * 스케줄 카테고리별 스케줄 리스트를 얻어오는 메소드
	 * @param serverinfo
	 * @param taskGroupname
	 * @return ScheduledTask[]
	 * @throws SchedulerException
	 */
	public ScheduledTask[] getTaskListInGroup(ServerInfo serverinfo, String taskGroupname) throws SchedulerException {
		// A null group is rejected.
		if (taskGroupname == null) {
			throw new SchedulerException(20101000, "ERROR : groupName ID is null.");
		}
		int caller = 65;

		Vector groupVector = new Vector();
		Vector taskInfoVector = TaskInfoManager.getTaskInfoVector();
		int groupSize = 0;

		// Builds ScheduledTask snapshots while holding the monitor, copying field values out of
		// the live SchedulerTask objects.
		synchronized (taskInfoVector) {
			// Asking for an unknown server adds an empty entry for it to taskInfoList.
			Vector vector = findOrCreateInfoVector(taskInfoVector, serverinfo);
			for (int i = 1; i < vector.size(); i++) {
				SchedulerTask task = (SchedulerTask) vector.elementAt(i);

				if (caller != 65 && !serverinfo.getID().equals(task.getOwnerId()) && !task.getOwnerId().equals("")) {
					continue;
				}

				// Only tasks whose group equals the requested one, ignoring case, are returned;
				// tasks in subgroups are not.
				if (task.getTaskGroupName().equalsIgnoreCase(taskGroupname)) {
					ScheduledTask task2 = new ScheduledTask();
					task2.taskID = task.getTaskId();
					task2.categoryName = task.getCategoryName();
					task2.reportName = task.getReportName();
					task2.schedulingType = task.getSchedulingType();
					task2.schedulingTypeStr = task.getSchedulingTypeStr();
					task2.nextRunTimeStr = task.getNextRunTimeStr();
					task2.lastRunTimeStr = task.getLastRunTimeStr();
					task2.status = task.getState();
					task2.taskName = task.getTaskName();
					task2.taskGroupName = task.getTaskGroupName();
					groupVector.addElement(task2);
					groupSize++;
				}
			}
		}

		// groupSize always equals groupVector.size(), so copyInto fills the array exactly.
		ScheduledTask[] resulArray = new ScheduledTask[groupSize];
		groupVector.copyInto(resulArray);
		log.info(groupVector.size() + " scheduled task(s) are returned.");
		return resulArray;

	}

	/**
	 * Same listing as getTaskListInGroup, plus a task type and the task's config and export maps,
	 * which are handed out as the same objects the task holds.
	 */
	public ScheduledTask[] getTaskListInGroupEx(ServerInfo serverinfo, String taskGroupname) throws SchedulerException {
		if (taskGroupname == null) {
			throw new SchedulerException(20101000, "ERROR : groupName ID is null.");
		}
		int caller = 65;

		Vector groupVector = new Vector();
		Vector taskInfoVector = TaskInfoManager.getTaskInfoVector();
		int groupSize = 0;

		synchronized (taskInfoVector) {
			Vector vector = findOrCreateInfoVector(taskInfoVector, serverinfo);
			for (int i = 1; i < vector.size(); i++) {
				SchedulerTask task = (SchedulerTask) vector.elementAt(i);

				if (caller != 65 && !serverinfo.getID().equals(task.getOwnerId()) && !task.getOwnerId().equals("")) {
					continue;
				}

				if (task.getTaskGroupName().equalsIgnoreCase(taskGroupname)) {
					ScheduledTask task2 = new ScheduledTask();
					task2.taskID = task.getTaskId();
					task2.categoryName = task.getCategoryName();
					task2.reportName = task.getReportName();
					task2.schedulingType = task.getSchedulingType();
					task2.schedulingTypeStr = task.getSchedulingTypeStr();
					task2.nextRunTimeStr = task.getNextRunTimeStr();
					task2.lastRunTimeStr = task.getLastRunTimeStr();
					task2.status = task.getState();
					task2.taskName = task.getTaskName();
					task2.taskGroupName = task.getTaskGroupName();
					// Type codes are SDM to 2 and OZU to 1; otherwise viewer.mode print gives 3,
					// and anything else gives 0. A missing task_type reads as default, so it falls
					// through to the viewer.mode test.
					String type = task.getConfigMap().getProperty("task_type", "default");
					String viewerMode = task.getExportMap().getProperty("viewer.mode");
					if (type.equalsIgnoreCase("SDM")) {
						task2.taskType = 2;
					} else if (type.equalsIgnoreCase("OZU")) {
						task2.taskType = 1;
					} else if (viewerMode != null && viewerMode.equalsIgnoreCase("print")) {
						task2.taskType = 3;
					} else {
						task2.taskType = 0;
					}
					task2.configMap = task.getConfigMap();
					task2.exportMap = task.getExportMap();
					groupVector.addElement(task2);
					groupSize++;
				}
			}
		}

		ScheduledTask[] resulArray = new ScheduledTask[groupSize];
		groupVector.copyInto(resulArray);
		log.info(groupVector.size() + " scheduled task(s) are returned.");
		return resulArray;

	}

	/**
	 * 스케줄된 리포트를 얻어오는 메소드
	 * @param serverinfo
	 * @return ItemEntry[]
	 * @throws SchedulerException
	 */
	public ItemEntry[] getItemList(ServerInfo serverinfo) throws SchedulerException {
		int caller = 65;

		Vector groupVector = new Vector();
		Vector taskInfoVector = TaskInfoManager.getItemInfoVector();
		int groupSize = 0;

		// Returns every item of the server, with no group filter.
		synchronized (taskInfoVector) {
			Vector vector = findOrCreateInfoVector(taskInfoVector, serverinfo);
			for (int i = 1; i < vector.size(); i++) {
				ItemInfo task = (ItemInfo) vector.elementAt(i);

				if (caller != 65 && !serverinfo.getID().equals(task.getServerId()) && !task.getServerId().equals("")) {
					continue;
				}
				ItemEntry task2 = new ItemEntry();
				task2.taskName = task.getTaskName();
				task2.taskId = task.getItemFileName();
				task2.nextRunTime = task.getNextRunTime();
				task2.user = task.getServerLogin();
				task2.status = task.getState();
				// itemName comes from the first element of the req array. With exactly one request
				// it is PId, iName and cID joined with File.separator and normalized; with several
				// requests it is just PId.
				JSONArray array = task.getProperties().getJSONArray("req");
				JSONObject jobj = array.getJSONObject(0);
				String iName = jobj.getString("iName");
				String cID = jobj.getString("cID");
				if (array.length() == 1) {
					task2.itemName = PathNormalizer.normalize(task.getPId() + File.separator + iName + File.separator + cID);
				} else {

					task2.itemName = task.getPId();//task item name
				}
				task2.configMap = task.getProperties();
				groupVector.addElement(task2);
				groupSize++;
			}
		}

		ItemEntry[] resulArray = new ItemEntry[groupSize];
		groupVector.copyInto(resulArray);
		log.info(groupVector.size() + " scheduled task(s) are returned.");
		return resulArray;

	}

	/**
	 * Maps input codes 2, 3 and 4 to 1, 2 and 3; every other value, including 0 and 1, maps to 0.
	 */
	public int getTaskType(int taskType) {
		int type = 0;
		switch (taskType) {
			case 2:
				type = 1;
				break;
			case 3:
				type = 2;
				break;
			case 4:
				type = 3;
				break;
			default:
				type = 0;
				break;
		}
		return type;
	}

	/**
	 * 스케줄 카테고리 상세 정보를 얻어오는 메소드
	 * @param serverinfo
	 * @param categoryName
	 * @return DirectoryEntry
	 * @throws SchedulerException
	 */
	public DirectoryEntry getTaskGroupInfo(ServerInfo serverinfo, String categoryName) throws SchedulerException {
		// Null or empty names are rejected.
		if (categoryName == null || "".equals(categoryName)) {
			String message = "ERROR : GroupName : " + categoryName;
			throw new SchedulerException(20101000, message);
		}
		String dirName = PropertiesManager.getTaskInfoDir() + "/" + ServerDirectory.getDirName(serverinfo);
		DirectoryEntry group = null;

		File file = new File(dirName, categoryName);
		// Returns null when the group does not exist; in that case the server's directory is
		// created if it is missing.
		if (file.exists()) {
			group = new DirectoryEntry();
			// Name and parent come from getName, which yields the last path segment, or '/' for
			// the server root.
			group.setName(getName(serverinfo, file));
			group.setParentId(getName(serverinfo, file.getParentFile()));
		} else {
			String dirName1 = ServerDirectory.getDirName(serverinfo);
			File taskInfoDir = new File(PropertiesManager.getTaskInfoDir(), dirName1);
			if (!taskInfoDir.exists()) {
				if (taskInfoDir.mkdir())
					log.info("[Dir Name : " + dirName1 + "] New directory is created.");
			}
		}
		return group;
	}

	/**
	 * 스케줄 카테고리 리스트(전체)를 얻어오는 메소드
	 * @param serverinfo
	 * @param categoryName
	 * @param isRecursive
	 * @return DirectoryEntryList 스케줄 카테고리 리스트
	 * @throws SchedulerException
	 */
	public DirectoryEntryList getTaskGroupListinGroup(ServerInfo serverinfo, String categoryName, boolean isRecursive) throws SchedulerException {
		if (categoryName == null || "".equals(categoryName)) {
			String message = "ERROR : GroupName : " + categoryName;
			throw new SchedulerException(20101000, message);
		}
		DirectoryEntryList groupList = null;
		DirectoryEntry dirNode = null;
		File file = null;
		String dirName = PropertiesManager.getTaskInfoDir() + "/" + ServerDirectory.getDirName(serverinfo);
		file = new File(dirName, categoryName);
		// The category is resolved under the server directory and rejected if it leaves it.
		if (!isInsideDirectory(new File(dirName), file)) {
			String message = "ERROR : Category file is not exists :" + categoryName;
			throw new SchedulerException(20101000, message);
		}

		if (categoryName.equals("/")) {
			dirNode = getTaskGroupInfo(serverinfo, categoryName);
		}

		// The list starts with an entry for the category itself, then one per child directory.
		// addGroupNode skips plain files, and deeper levels are added only when isRecursive is
		// true.
		if (file.exists()) {
			groupList = new DirectoryEntryList();
			dirNode = null;
			addGroupNode(serverinfo, groupList, dirNode, file, false);

			File[] list = file.listFiles();
			for (int i = 0; i < list.length; i++) {
				addGroupNode(serverinfo, groupList, dirNode, list[i], isRecursive);
			}
		} else {
			String message = "ERROR : Category file is not exists :" + categoryName;
			throw new SchedulerException(20101000, message);
		}
		return groupList;
	}

	/**
	 * 복사할 디렉토리의 목록을 임시 디랙토리에 복사 하는 메소드
	 * @param serverinfo
	 * @param taskInfoDir
	 * @param sb
	 * @param groupName
	 */
	private void copyFilesToTemp(ServerInfo serverinfo, File taskInfoDir, StringBuffer sb, String groupName) {
		// The copy goes to a sibling directory named after the server directory with Temp
		// appended; groupName is the path inside it, which copyTaskGroup prefixes with a
		// timestamp.
		String dirName = ServerDirectory.getDirName(serverinfo) + "Temp";
		File newDirName = new File(PropertiesManager.getTaskInfoDir(), dirName + File.separator + groupName);
		File[] files = taskInfoDir.listFiles();
		File target = null;
		if (files != null) {

			for (int i = 0; i < files.length; i++) {
				// Files are copied byte for byte; a failed copy adds a message, and the walk goes
				// on.
				if (files[i].isFile()) {
					target = new File(newDirName.getAbsolutePath(), files[i].getName());
					if (!StreamUtils.copyFile(files[i], target)) {
						sb.append("[Task ID : " + files[i].getName() + "] Can't copy scheduled task.");
						sb.append("\r\n");
					}
				} else {
					// Subdirectories are created in the temp tree before recursing, so the copied
					// files have somewhere to land.
					String group = groupName + File.separator + files[i].getName();
					target = new File(PropertiesManager.getTaskInfoDir(), dirName + File.separator + group);
					if (!target.exists()) {
						if (!target.mkdir()) {
							log.info("[Dir Name : " + files[i].getName() + "] Failed to create the directory.");
							sb.append("[Dir Name : " + files[i].getName() + "] Failed to create the directory.");
							sb.append("\r\n");
						}
					}
					copyFilesToTemp(serverinfo, files[i], sb, group);
				}
			}

		}

	}

	/**
	 * 스케줄 카테고리를 복사하는 메소드
	 * @param serverinfo
	 * @param taskInfoDir
	 * @param targetDir
	 * @param sb
	 * @throws SchedulerException 
	 */
	private void copyTaskGroupFiles(ServerInfo serverinfo, File taskInfoDir, File targetDir, StringBuffer sb) throws SchedulerException {
		String dirName = ServerDirectory.getDirName(serverinfo);
		String[] files = taskInfoDir.list();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = new File(taskInfoDir.getPath(), files[i]);
				if (file.isDirectory()) {
					File target = new File(targetDir, file.getName());
					if (!target.exists()) {
						if (target.mkdir()) {
							log.info("[Dir Name : " + file.getName() + "] New directory is created.");
						}
					}
					copyTaskGroupFiles(serverinfo, file, target, sb);
				} else {
					String filename = file.getName();
					String extension = filename.substring(filename.lastIndexOf(".") + 1);
					if (extension.equalsIgnoreCase("ozs")) {
						// The destination group is the part of targetDir's path after the first
						// occurrence of the server directory name; for example,
						// /data/tasks/SRV/reports(2)/sub with dirName SRV gives /reports(2)/sub.
						String importTaskDir = PathNormalizer.normalize(targetDir.getPath().substring(targetDir.getPath().indexOf(dirName) + dirName.length()));
						// copyTask looks up the file name as a task id in memory, so only files
						// matching a loaded task are copied, and any others add a 'not exist'
						// message.
						copyTask(serverinfo, importTaskDir, file.getName(), sb);
					}
				}
			}
		}
	}

	/**
	 * 새로운 디랙토리를 생성하는 메소드
	 * @param dirName
	 * @param taskGroupname
	 * @param cnt
	 * @return 생성된 디랙토리 파일
	 * @throws SchedulerException
	 */
	private File createGroupDirectory(String dirName, String taskGroupname, int cnt) throws SchedulerException {
		// Picks the first free name by recursion: if /reports exists it tries /reports(2), then
		// /reports(3), and so on, while cnt 1 adds no suffix. mkdirs creates any missing parents.
		File newDir = null;
		String name = taskGroupname;
		if (!name.startsWith("/")) name = "/" + name;

		if (cnt > 1)
			name += "(" + cnt + ")";

		name = PathNormalizer.normalize(name);

		if (StringUtil.containsAnyChar(groupPathInvalidChars, name))
			throw new SchedulerException(20601001, "Group names can not contain \\, /, :, *, ?, “, <, >, |  characters.");

		newDir = new File(PropertiesManager.getTaskInfoDir() + "/" + dirName, name);

		if (newDir.exists()) {
			newDir = createGroupDirectory(dirName, taskGroupname, cnt + 1);
		} else {
			if (!newDir.mkdirs()) {
				throw new SchedulerException(20601001, "Failed to create the directory.");
			}
			log.info("[Dir Name : " + name + "] New directory is created.");
		}
		return newDir;

	}

	/**
	 * 스케줄 카테고리를 복사 하는 메소드
	 * @param serverinfo
	 * @param taskGroupname
	 * @param newDir
	 */
	public void copyTaskGroup(ServerInfo serverinfo, String taskGroupname, String newDir) throws SchedulerException {
		// Only a copy to the same name, ignoring case, is refused up front.
		if (taskGroupname.equalsIgnoreCase(newDir)) {
			throw new SchedulerException(20101000, taskGroupname + " group to change the location to the same place.");
		}

		StringBuffer sb = new StringBuffer();
		String dirName = ServerDirectory.getDirName(serverinfo);
		synchronized (lock) {
			File targetDir;
			File rootDirectory = new File(PropertiesManager.getTaskInfoDir() + "/" + dirName, taskGroupname);
			if (!isInsideDirectory(new File(PropertiesManager.getTaskInfoDir() + "/" + dirName), rootDirectory) || !rootDirectory.exists()) {
				throw new SchedulerException(20101003, "There is no source directory.");
			}

			// tempDir is <taskInfoDir>/<server dir>Temp/<millis>/<group>, so each copy works in
			// its own timestamped subtree.
			String temp = System.currentTimeMillis() + File.separator + taskGroupname;
			File tempDir = new File(PropertiesManager.getTaskInfoDir(), dirName + "Temp" + File.separator + temp);

			tempDir.mkdirs();

			copyFilesToTemp(serverinfo, rootDirectory, sb, temp);

			// The copy is named from newDir, with a (n) suffix if that group already exists. Files
			// are then copied from the temp snapshot, not from the live source.
			targetDir = createGroupDirectory(dirName, newDir, 1);
			copyTaskGroupFiles(serverinfo, tempDir, targetDir, sb);

			// Two getParentFile calls step from the group up past the timestamp. For a one-level
			// group such as /reports, that reaches the <server dir>Temp directory, whose contents
			// and then itself are removed.
			deleteDirectoryTree(tempDir.getParentFile().getParentFile().getAbsolutePath());
			tempDir.getParentFile().getParentFile().delete();
			lock.notify();
		}
		// Collected copy errors are raised together once the lock is released.
		if (sb.toString().length() > 1) {
			throw new SchedulerException(20101000, sb.toString());
		}
	}

	/**
	 * 디랙토리를 삭제하는 메소드
	 * @param path
	 */
	private void deleteDirectoryTree(String path) {
		// Empties the directory but leaves it in place; the caller deletes it. Each child
		// directory is deleted after its own contents, and if listFiles returns null, the
		// resulting NullPointerException is caught and printed to standard error.
		File d = new File(path);
		File[] children = d.listFiles();
		try {
			if (children.length > 0) {

				for (int i = 0; i < children.length; i++) {
					if (children[i].isFile()) {
						children[i].delete();
					} else {
						deleteDirectoryTree(children[i].getPath());
					}

					children[i].delete();
				}
			}

		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * 스케줄 카테고리 DirectoryEntry 생성 메소드
	 * @param serverinfo
	 * @param list
	 * @param newNode
	 * @param targetFile
	 * @param isRecursive
	 */
	private void addGroupNode(ServerInfo serverinfo, DirectoryEntryList list, DirectoryEntry newNode, File targetFile, boolean isRecursive) {
		// Non-directories add nothing. Each entry records its parent only by name, taken from
		// getName on the parent directory.
		if (targetFile.isDirectory()) {
			DirectoryEntry subNode = new DirectoryEntry();
			subNode.setName(getName(serverinfo, targetFile));
			subNode.setParentId(getName(serverinfo, targetFile.getParentFile()));
			list.add(subNode);
			if (isRecursive) {
				File[] subList = targetFile.listFiles();
				for (int i = 0; i < subList.length; i++) {
					addGroupNode(serverinfo, list, subNode, subList[i], isRecursive);
				}
			}
		}
	}

	/**
	 * target이 base 디렉토리 내부에 있는지 확인하는 메소드
	 * @param base 기준 디렉토리
	 * @param target 대상 파일
	 * @return 내부 여부
	 */
	private boolean isInsideDirectory(File base, File target) {
		try {
			// Canonical paths resolve '..' and symbolic links, so both sides are compared in final
			// form. Appending the separator stops a sibling such as /x/srv2 from matching base
			// /x/srv, and an IOException counts as outside.
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * OutputStream Close
	 * @param stream OutputStream
	 */
	private final void closeQuietly(OutputStream stream) {
		// Close failures are swallowed, so callers in finally blocks see only the outcome of their
		// write.
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			//no close
		}
	}

	/**
	 * ServerInfo별 정보 Vector를 찾고, 없으면 새로 생성하는 메소드
	 * @param srcVec
	 * @param serverInfo
	 * @return
	 */
	private final Vector findOrCreateInfoVector(Vector srcVec, ServerInfo serverInfo) {
		// Linear search by equals on element 0. When nothing matches, the ServerInfo gets its
		// directory name, and a new Vector holding it at index 0 is appended and returned, so
		// every caller receives the expected layout. Callers hold srcVec's monitor.
		for (int i = 0; i < srcVec.size(); i++) {
			Vector vec = (Vector) srcVec.elementAt(i);
			if (serverInfo.equals(vec.elementAt(0))) {
				return vec;
			}
		}
		String dirName = ServerDirectory.getDirName(serverInfo);
		serverInfo.setDirName(dirName);
		Vector vec = new Vector();
		vec.addElement(serverInfo);
		srcVec.addElement(vec);
		return vec;
	}

	/**
	 * 태스크 파일 이동
	 * @param serverinfo
	 * @param taskInfoDir
	 * @param targetDir
	 * @param sb
	 * @throws SchedulerException 
	 */
	private void moveTaskFiles(ServerInfo serverinfo, File taskInfoDir, File targetDir, StringBuffer sb) throws SchedulerException {
		String dirName = ServerDirectory.getDirName(serverinfo);
		String[] files = taskInfoDir.list();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = new File(taskInfoDir.getPath(), files[i]);
				if (file.isDirectory()) {
					File target = new File(targetDir, file.getName());
					if (!target.exists()) {
						target.mkdir();
					}
					moveTaskFiles(serverinfo, file, target, sb);
				} else {
					// Mirrors the source tree into targetDir, creating subdirectories as needed,
					// and moves every file of any extension through moveTask. The group is derived
					// from targetDir's path after the server directory name.
					String importTaskDir = PathNormalizer.normalize(targetDir.getPath().substring(targetDir.getPath().indexOf(dirName) + dirName.length()));
					moveTask(serverinfo, importTaskDir, file.getName(), sb);
				}
			}
		}
	}

	/**
	 * 디랙토리 삭제
	 * @param oldDir
	 */
	private boolean deleteDirectory(File oldDir, ServerInfo serverinfo, StringBuffer sb) {
		// Returns false with no change when the directory is missing. Files are removed bottom-up;
		// for each file actually deleted, deleteTask is called with its name as the task id, and
		// its messages go into sb. The result tells whether oldDir itself was removed.
		if (!oldDir.exists()) {
			return false;
		}

		File[] files = oldDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteDirectory(files[i], serverinfo, sb);
			} else {
				if (files[i].delete()) {
					deleteTask(serverinfo, files[i].getName(), sb);
				}
			}
		}
		return oldDir.delete();
	}

	/**
	 * getName
	 * @param file File
	 * @return String
	 */
	public final String getName(ServerInfo serverInfo, File file) {
		// Returns the file's own name relative to its parent. It returns '/' when there is no
		// parent, when nothing follows the parent path, or when the name equals the server's
		// directory name, so the server root shows as '/'. For <root>/SRV/reports/q1 the result is
		// q1.
		String name = ServerDirectory.getDirName(serverInfo);
		String parentDir = file.getParent();
		if (parentDir == null) {
			return "/";
		}
		parentDir = PathNormalizer.normalize(parentDir);
		String path = PathNormalizer.normalize(file.getAbsolutePath());
		if (parentDir.length() + 1 >= path.length()) {
			return "/";
		} else {
			path = path.substring(parentDir.length() + 1);
		}
		if (path == null || "".equals(path)) {
			path = "/";
		} else {
			path = PathNormalizer.normalize(path);
		}
		if (path.equalsIgnoreCase(name))
			path = "/";
		return path;
	}

}
