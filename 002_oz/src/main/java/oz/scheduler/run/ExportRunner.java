package oz.scheduler.run;

import com.ralreto.log4oz.OZCategory;
import com.ralreto.log4oz.OZLog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import oz.OZThreadLocal;
import oz.framework.cp.OZCPException;
import oz.framework.cp.ParamCipher;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.BasicTask;
import oz.scheduler.task.ExportFile;
import oz.scheduler.task.ExportRequest;
import oz.scheduler.task.SchedulerTask;
import oz.scheduler.task.ServerDirectory;
import oz.scheduler.ude.OZSchedulerUDEException;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecute;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecuteEx;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecuteOZLog;
import oz.scheduler.ude.OZUDEPostTarget;
import oz.scheduler.udl.OZEndTarget;
import oz.scheduler.udl.OZExecuteTarget;
import oz.util.StreamUtils;
import oz.util.StringSplitter;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;
import oz.scheduler.task.AViewerExportTask;
import oz.scheduler.task.DataJob;
import oz.scheduler.task.ExportTask;
import com.ralreto.zip.ZipEntry;
import com.ralreto.zip.ZipOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import oz.dm.Parameter;
import oz.scheduler.task.CompositeTask;
import oz.scheduler.task.ExportLock;
import oz.util.SortProperties;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.util.StringTokenizer;
import oz.OZLogThreadLocal;
import oz.framework.api.IReportInfo;
import oz.framework.cp.client.OZDMaker;
import oz.scheduler.MemoryThrottle;
import oz.scheduler.task.DataModuleInfo;
import oz.scheduler.main.LogConfigurator;
import oz.util.path.PathNormalizer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import oz.framework.cp.client.OZFrameworkSchedulerAPI;
import oz.framework.odm.OdiDocument;
import oz.scheduler.cp.ClientManager;
import com.ralreto.log4oz.ICategory;
import com.ralreto.log4oz.IDailyRollingFileAppender;
import com.ralreto.log4oz.IRollingFileAppender;
import com.ralreto.log4oz.OZAppenderSuper;
import com.ralreto.util.OZStreamUtil;
import java.lang.reflect.Method;
import oz.scheduler.ServerInfo;
import oz.scheduler.file.FileWapper;
import oz.scheduler.file.OZStream;
import oz.scheduler.html2eForm.ExtensionFilter;
import oz.server.LicenseHandler;
import oz.util.OZServerSystem;

/**
 * The runner passes itself as `this` to the post-task hooks and to PropertiesManager.setTraceUDL,
 * so the public getters below (phase, task id, page info, exported paths, bytes) are what those
 * callers can read; their values depend on how far run() has gone.
 */
public class ExportRunner extends Thread implements OZUDEPostTarget, OZEndTarget, OZExecuteTarget
{
	/**
	 * Static and shared by every runner: getTaskLogger reassigns it on each call, so it holds the
	 * result logger of whichever task wrote a result entry last.
	 */
	static OZLog logger = null;

	/**
	 * In-memory mode only: filled from MemoryReportRunner.getResultTable, with output path keys
	 * mapped to byte arrays plus an "errorMsg" key whose value is a String. After verification it
	 * is re-keyed by bare file name, and the finally blocks of the export flows clear it and set
	 * it to null.
	 */
	private Hashtable exportedFiles = null;
	// 메일 첨부를 위해
	private Hashtable byteCache = null;

	/**
	 * Holds the last parameter text handed to the viewer or to OZDMaker, or the server message
	 * built in submitToServer; getViewerParamString exposes it for diagnostics.
	 */
	private String errorMessage = "";

	private String statusText = "";

	/**
	 * Returned by getPageCount: set from ReportRunner.getPageCount in Applet mode, and increased
	 * by the numbers parsed from each external viewer run's output.
	 */
	private int retryCount = 0;

	/**
	 * Returned by getPrinterName; set from the Applet runner's printer code or taken from a line
	 * inside an "oz printer" output block.
	 */
	private String outputDir = "";
	/**
	 * Returned by getPageCopy as the copy count; each external viewer run adds the value it
	 * reports.
	 */
	private int exportCount = 0;

	/**
	 * Returned by getPageRange; values from the external viewer are joined with ';', e.g. "1-3"
	 * and then "5" give "1-3;5".
	 */
	private String exportPath = "";
	/**
	 * Returned by getPrinterDriverName.
	 */
	private String exportName = "";

	/**
	 * Default logger for task runs; run() assigns it to cat unless the export map asks for force
	 * debug.
	 */
	private static OZLog debugLog = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".FormResultSaveThread");
	/**
	 * Chosen by run() when global.serverloglevel is exactly "forcedebug"; its priority is set to
	 * FORCEDEBUG before use, and because it is static that priority stays set for later runners
	 * that use it.
	 */
	static final OZLog forceDebugLog = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + OZThreadLocal.FORCEDEBUG
			+ "FormResultSaveThread");
	/**
	 * Logger for every message of this run. It stays null until run() assigns it, so the execution
	 * methods must only be reached through run().
	 */
	protected OZLog cat = null;
	/**
	 * Receives status lines from logStatus when the log router is disabled.
	 */
	private static OZLog monitorLog = OZLogManager.getLogger("scheduler_monitor");

	/**
	 * Static list shared by all runners and set through setTaskList: each element is a per-server
	 * Vector whose element 0 is the ServerInfo and whose other elements are tasks.
	 * deleteFinishedTask synchronizes on it while removing a finished task.
	 */
	private static Vector taskInfoVector;
	/**
	 * SimpleDateFormat keeps mutable state, so it is used only through the synchronized formatNow.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * The task this runner executes; each execution method casts it to the concrete type it
	 * expects, so a task whose type code does not match its class fails with ClassCastException.
	 */
	SchedulerTask task;
	/**
	 * Base name used in generated export file names; each execution method sets it before entries
	 * are named.
	 */
	private String taskName;
	/**
	 * Shared by all runners through nextSequence; starts at 0.
	 */
	private static int counter;

	/**
	 * Read once in the constructor; when true prepareViewerExport asks the viewer for preview mode
	 * instead of export or print.
	 */
	private boolean debugMode = false;

	/**
	 * Entries whose extension is "export" are not real files, so the loops below that touch the
	 * disk mostly skip them. The Vector comes from the task, so adding or removing entries here
	 * changes the task's own list.
	 */
	private Vector exportFiles = null; // 생성되어야할 exporFile 리스트
	/**
	 * Absolute repository paths of files moved successfully; filled by moveFileToRepository and
	 * replaceFileInRepository, written to the result log and returned by getExportedFileName.
	 */
	private Vector exportedFilePaths = null;

	/**
	 * Page information text: the sixth line after each "oz export" output line is appended, or the
	 * buffer is taken from ReportRunner.getExportBuffer; getExportPageInfo merges its bracketed
	 * parts.
	 */
	private StringBuffer outputBuffer = new StringBuffer();

	/**
	 * Static so that it serves as one lock for all runners: writeResultLog synchronizes on it so
	 * that result entries of parallel tasks are written one at a time.
	 */
	private static final Object[] EMPTY_ARGS = new Object[] {};

	// Check for task status.
	private StatusReport handler;

	/**
	 * Taken from the runner thread's interrupted flag after an Applet run of a task with
	 * scheduling type 0; once true, the retry branches stop running the viewer again.
	 */
	private boolean aborted = false;

	/**
	 * Must be called before any runner finishes a non-recurring task, because deleteFinishedTask
	 * synchronizes on this vector and a null value would fail there.
	 */
	public static void setTaskList(Vector taskInfo)
	{
		taskInfoVector = taskInfo;
	}

	/**
	 * The thread name carries the task id. A SchedulerException from init() is only logged, so the
	 * runner is still built and can start with a task whose init failed.
	 */
	public ExportRunner(SchedulerTask scheduledTask)
	{
		super("Task : " + scheduledTask.getTaskId());

		try
		{
			scheduledTask.init();
		}
		catch (SchedulerException e)
		{
			debugLog.error("[Task : " + scheduledTask.getTaskId() + "] " + e.getMessage(), e);
		}

		task = scheduledTask;

		handler = new StatusReport();

		// Read once here, so changing the debug setting later does not affect a runner already
		// built.
		this.debugMode = PropertiesManager.getDebugMode();
	}

	/**
	 * Returns the current time as "yyyy-MM-dd HH:mm:ss.SSS"; synchronized because the formatter is
	 * not thread-safe.
	 */
	private synchronized String formatNow()
	{
		return dateFormat.format(new Date());
	}

	// Two-digit sequence cycling from 00 to 99
	private static synchronized String nextSequence()
	{
		// The counter is incremented before use, so the first call returns "01". After 99 the
		// increment reaches 100 and wraps to 0, giving "00", so names repeat every 100 calls
		// across all runners. Example: counter 7 becomes 8, and values below 10 get a leading
		// zero, giving "08".
		counter++;

		if (counter >= 100)
		{
			counter = 0;
		}

		String sequence;

		if (counter < 10)
		{
			sequence = "0" + counter;
		}
		else
		{
			sequence = String.valueOf(counter);
		}

		return sequence;
	}


	/**
	 *  Viewer log output collected while the task runs.
	 */
	private StringBuffer logBuffer = new StringBuffer();

	/**
	 *  Set when the viewer did not finish in time.
	 */
	private boolean timedOut = false;

	/**
	 *  Exported files are kept in memory instead of on disk.
	 */
	private boolean inMemory = false;

	/**
	 * Runs a basic export task for runBasicTask in this order: optional server submission,
	 * in-memory decision, viewer export with retries, verification, re-keying of in-memory
	 * results, post-task hook, mail, then moving results and removing temp directories. Any
	 * failure is rethrown as SchedulerException, and handler.complete() is reached only on
	 * success.
	 */
	private final void executeExportTask() throws SchedulerException
	{
		this.handler.advanceStep();

		ExportRequest exportTask = (ExportRequest) this.task;
		try
		{
			// With scheduled data, the data module settings are first sent to the server; a
			// failure there stops the task before any file is made.
			if (exportTask.isUseScheduledData())
			{
				this.submitToServer(0);
				this.cat.info("Retrieved data module(if any) from OZServer.User Scheduled Data is stored in Server");
			}


		}
		catch (OZCPException e)
		{
			throw new SchedulerException("Fail to execute scheduling task with OZServer. :\n" + e.getMessage(), e);
		}

		// Decided after the server step and before files are named; it chooses whether results are
		// read from exportedFiles or from the temp directories.
		inMemory = initInMemoryMode();

		// The form path's last component without its last extension, e.g. "folder/sales.ozr" gives
		// "sales"; a name without a dot is kept whole.
		taskName = new File(exportTask.getFormPath()).getName();
		int lastDot = taskName.lastIndexOf('.');
		if (lastDot != -1)
		{
			taskName = taskName.substring(0, lastDot);
		}

		try
		{

			this.handler.advanceStep();



			boolean successful = false;

			try
			{
				// Writes the parameter file and runs the viewer, including its configured retries,
				// so the checks below see the final attempt.
				this.prepareViewerExport();
				boolean needToRetry = false;
				// Checks every expected file once. A missing file leads either to one extra viewer
				// run, after which needToRetry makes the second loop below check everything again,
				// or to an exception.
				for (int i = 0; i < exportFiles.size(); i++) // 익스포트 된 파일들을 검사한다.
				{
					ExportFile ef = (ExportFile) exportFiles.elementAt(i);
					if ("export".equalsIgnoreCase(ef.getExtension())) // 익스포트 exe에서 보내는 성공정보는 제외
					{
						continue;
					}
					File expFile = new File(ef.localDir, ef.saveName);

					// After a timeout, partial files are deleted whatever their state; the timeout
					// branch after this loop decides whether to run again.
					if (timedOut) // 타임아웃 되었다면 모든걸 삭제한다
					{
						if (expFile.exists())
						{
							expFile.delete();
						}
					}
					else if (inMemory)
					{
						// The runner may store keys with either separator, so the path is tried as
						// built and then with backslashes turned into slashes, e.g.
						// "C:\tmp\pdf_T\01sales.pdf" and then "C:/tmp/pdf_T/01sales.pdf".
						String dest = ef.localDir + File.separator + ef.saveName;
						boolean exists = exportedFiles.containsKey(dest);
						if (!exists)
						{
							String temp = StringUtil.replaceAll(dest, "\\", "/");
							exists = exportedFiles.containsKey(temp);
						}

						if (!exists)
						{
							String errorMsg = (String) exportedFiles.get("errorMsg");
							// A second run is tried only when the captured error text has no "oz
							// app error", the task's portal id and portal sequence are both 0, and
							// the run was not aborted. The break leaves the loop so the second
							// pass checks the new output.
							if ((errorMsg.indexOf("oz app error") < 0)
									&& (exportTask.getPortalId() == 0 && exportTask.getPortalSeq() == 0)
									&& !aborted) // OZ 자체 에러가 아닌 경우이고 포탈인 경우가 아니면 1번 더 시도해본다
							{
								this.cat.debug("Retry direct export.");
								this.prepareViewerExport();
								needToRetry = true;
								break;
							}
							throw new OZCPException("[" + ef.saveName + "] is not exported properly :" + errorMsg);
						}
					}
					else
					{
						// On-disk mode judges each entry only by the file at localDir/saveName.
						if (!expFile.exists())
						{
							String errorMsg = logBuffer.toString();
							if ((errorMsg.indexOf("oz app error") < 0)
									&& (exportTask.getPortalId() == 0 && exportTask.getPortalSeq() == 0) && !aborted) // OZ 자체 에러가 아닌 경우이고
																									// 포탈인 경우가 아니면 1번 더
																									// 시도해본다
							{
								this.cat.debug("Retry export.");
								this.prepareViewerExport();
								needToRetry = true;
								break;
							}
							throw new OZCPException("[" + ef.saveName + "] is not exported properly :" + logBuffer.toString());
						}
						else
						{
							String errorMsg = logBuffer.toString();
							// The file exists but the viewer log reports "oz app error", so the
							// task still fails.
							if (errorMsg.indexOf("oz app error") >= 0)
							{
								throw new SchedulerException("Making Export files was successful. but the error occurred : "
										+ errorMsg);
							}
						}
					}
				}

				// After a timeout of a non-portal, non-aborted task, the viewer runs once more
				// only when task retry is enabled. needToRetry is set either way; without the
				// extra run the files were deleted above, so the second pass throws.
				if (timedOut && (exportTask.getPortalId() == 0 && exportTask.getPortalSeq() == 0) && !aborted) // 타임아웃이면 1번 더 시도한다
				{
					if (PropertiesManager.getTaskRetry())
					{
						this.cat.debug("Viewer export time out. Retry export");
						timedOut = false;
						this.prepareViewerExport();
					}

					needToRetry = true;
				}

				// Portal tasks get no extra run after a timeout, only the second pass, which fails
				// for the deleted files.
				if (timedOut && (exportTask.getPortalId() != 0 || exportTask.getPortalSeq() != 0))
				{
					needToRetry = true;
				}

				// Second pass: no further runs, so any file still missing here throws.
				if (needToRetry)
				{
					for (int i = 0; i < exportFiles.size(); i++) // 다시 검사한다.
					{
						ExportFile ef = (ExportFile) exportFiles.elementAt(i);
						if ("export".equalsIgnoreCase(ef.getExtension())) // 익스포트 exe에서 보내는 성공정보는 제외
						{
							continue;
						}
						File expFile = new File(ef.localDir, ef.saveName);

						if (timedOut)
						{
							this.getParamFilePath(ef.localDir.getPath());
						}

						if (inMemory)
						{
							String
									dest = ((ExportFile) exportFiles.elementAt(i)).localDir
											+ File.separator
											+ ((ExportFile) exportFiles.elementAt(i)).saveName;

							boolean exists = exportedFiles.containsKey(dest);
							if (!exists)
							{
								String temp = StringUtil.replaceAll(dest, "\\", "/");
								exists = exportedFiles.containsKey(temp);
							}
							if (!exists)
							{
								throw new OZCPException("[" + ef.saveName + "] is not exported properly ");
							}
						}
						else
						{
							if (!expFile.exists())
							{
								throw new OZCPException("[" + ef.saveName + "] is not exported properly");
							}
						}
					}
				}
				// 익스포트 모두 잘되었는지 검사하는 부분 끝

				if (exportedFiles != null)
				{
					// errorMsg 키를 삭제한다
					exportedFiles.remove("errorMsg");
					// First scan: drops marker entries ending in "dont.touch.this.file" and finds
					// the first HTML entry, whose parent directory name marks which other files
					// belong to it.
					Enumeration keysTemp = exportedFiles.keys();
					String originalFileName = null;
					while (keysTemp.hasMoreElements())
					{
						String key = (String) keysTemp.nextElement();

						if (key.endsWith("dont.touch.this.file"))
						{
							exportedFiles.remove(key);
						}
						else if (key.endsWith(".html"))
						{
							// Splitting by the separator and taking the last two parts, e.g.
							// "/tmp/html_T/01sales.html" gives originalFileName "html_T".
							String[] splitFileName = StringSplitter.split(File.separator, key);
							originalFileName = splitFileName[splitFileName.length - 2];
							String storageId = splitFileName[splitFileName.length - 1];
							break;
						}
					}

					// 키 값이 경로를 포함하기 때문에 삭제하고 넣어야 한다.
					Enumeration keys = exportedFiles.keys();
					// The second pass rebuilds the table with keys cut to the bare file name, so
					// later lookups can use ExportFile.saveName.
					Hashtable tempTable = new Hashtable();
					while (keys.hasMoreElements())
					{
						String key = (String) keys.nextElement();
						byte[] value = (byte[]) exportedFiles.get(key);
						// key 값만 경로를 떼어내고 저장
						exportedFiles.remove(key);

						// Non-HTML files whose path contains the HTML file's directory name, such
						// as its images, are also copied into byteCache so sendMailOnce can attach
						// them next to the HTML file.
						if (byteCache != null && !key.endsWith(".html") && key.indexOf(originalFileName) > 0)
						{
							byteCache.put(key.substring(key.lastIndexOf(File.separator) + 1), value);
						}

						// Keys keep only the text after the last separator; two files with the
						// same name in different directories collapse into one entry, and the one
						// enumerated later wins.
						tempTable.put(key.substring(key.lastIndexOf(File.separator) + 1), value);
					}

					exportedFiles.clear();
					exportedFiles = null;
					// exportedFiles now holds only bare-name keys and byte arrays, since
					// "errorMsg" and marker keys were removed first.
					exportedFiles = (Hashtable) tempTable.clone();
					tempTable.clear();
					tempTable = null;

				}
				else
				{
					// On-disk mode gets no table from a runner, so an empty one is set and later
					// code can use it without a null check.
					exportedFiles = new Hashtable();
				}

				// Three hook kinds are dispatched by type. The Ex and OZLog kinds receive the
				// viewer log under "logTrace" in the export map; the plain and Ex kinds get the
				// underlying category of cat, the OZLog kind gets cat itself. The hook runs while
				// the files are still in the temp directories.
				if (task.getPostTaskExecute() != null) // Execute UDE for Post Task
				{
					if (task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx)
					{
						task.getExportMap().put("logTrace", logBuffer.toString());
						successful = ((OZSchedulerUserDefinedPostTaskExecuteEx) task.getPostTaskExecute()).postTaskExecuteSuccess(
								task.getConfigMap(), task.getExportMap(), this, ((OZCategory) cat).getCategory());
					}
					else if (task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute)
					{
						successful = ((OZSchedulerUserDefinedPostTaskExecute) task.getPostTaskExecute()).postTaskExecute(
								task.getConfigMap(), task.getExportMap(), this, ((OZCategory) cat).getCategory());
					}
					else
					{
						// Execute UDE with OZLog
						task.getExportMap().put("logTrace", logBuffer.toString());
						successful = ((OZSchedulerUserDefinedPostTaskExecuteOZLog) task.getPostTaskExecute()).postTaskExecuteSuccess(
								task.getConfigMap(), task.getExportMap(), this, this.cat);
					}
				}
				else
				{
					successful = true;
				}

				this.cat.info("Making Export files was successful.");
				// Reaching this line sets successful to true whatever the hook returned, so only
				// an exception leaves it false for removeParameterFile.
				successful = true;
			}
			catch (OZCPException ex)
			{
				this.cat.error(ex.getMessage(), ex);
				// The viewer log is put before the cause's message so the result log and error
				// mail show what the viewer printed.
				throw new SchedulerException("CP Fail to create export files.\n" + logBuffer.toString() + ex.getMessage(),
						ex);
			}
			catch (IOException ex)
			{
				throw new SchedulerException("IO Fail to create export file.", ex);
			}
			catch (OZSchedulerUDEException ex)
			{
				throw new SchedulerException("UDE Error : ", ex);
			}
			catch (Exception ex)
			{
				throw new SchedulerException("Fail to create export file.", ex);
			}
			finally
			{
				// Runs on success and on failure; whether the parameter file is deleted depends on
				// the flag and the configured setting.
				this.removeParameterFile(successful, exportTask);
			}

			this.handler.advanceStep();

			try
			{
				if (task.isSendMail()) // 메일 보내야 한다면 보낸다
				{
					this.cat.info("Try to send mail..");
					// The HTML export becomes the mail body. The entry is found by equality with a
					// probe built by setDefaults("html","html"); without it the task fails with
					// "There is no HTML file". Bytes become a String with the platform default
					// charset.
					if (task.isMailContentHtml()) // content HTML 파일을 메일에 넣는다면
					{
						ExportFile ef = new ExportFile();
						ef.setDefaults("html", "html");
						if (exportFiles.contains(ef))
						{
							ExportFile efHtml = (ExportFile) exportFiles.elementAt(exportFiles.indexOf(ef));
							String resultString = "";
							if (inMemory)
							{
								// The table was re-keyed by bare file name above, so saveName
								// finds the HTML bytes.
								resultString = new String((byte[]) exportedFiles.get(efHtml.saveName));
								this.sendMailWithRetry(resultString, false, false, false);
							}
							else
							{
								// On-disk mode reads the HTML file from the temp directory, which
								// still exists at this point.
								FileInputStream fis = new FileInputStream(efHtml.localDir + "/" + efHtml.saveName);
								this.sendMailWithRetry(new String(StreamUtils.readAllBytes(fis)), false, false, false);
							}
						}
						else
						{
							throw new IOException("There is no HTML file");
						}
					}
					else
					{
						this.sendMail();
					}
					this.cat.info("Sending mail was successful.");
				}
			}
			catch (FileNotFoundException e)
			{
				throw new SchedulerException("Fail to read content html to send a mail.", e);
			}
			catch (IOException e)
			{
				throw new SchedulerException("IO Error occured during reading html mail content.", e);
			}

		}
		finally
		{
			try
			{
				// Results move to the repository when the task asks to store them or when they are
				// on disk; in-memory results that need no storing are dropped. The inner finally
				// deletes the temp directories even when moving throws.
				if (task.isStoreResult() || !inMemory)
				{
					this.moveFilesToRepository(); // Server로 전송
				}
			}
			finally
			{
				this.deleteTempDirectories(task.getTaskId());
			}
			// Releases the in-memory byte arrays; in that mode getByteArray returns null after
			// this.
			if (exportedFiles != null)
			{
				exportedFiles.clear();
			}
			exportedFiles = null;
		}

		// Reached only when no exception escaped, so a failed task keeps its earlier step.
		this.handler.complete();
	}

	/**
	 * Runs a BasicTask that makes no files here: optional server submission with sequence 3, then
	 * mail. The two advanceStep calls in a row keep the step count in line with the export flows,
	 * which advance once more around their export phase.
	 */
	private final void executeMailTask() throws SchedulerException
	{
		this.handler.advanceStep();

		BasicTask mailTask = (BasicTask) this.task;
		try
		{
			if (mailTask.isUseScheduledData())
			{
				// Sequence 3 makes submitToServer also write an EXE status line when the monitor
				// point asks for it.
				this.submitToServer(3);
				this.cat.info("Retrieved data module(if any) from OZServer.User Scheduled Data is stored in Server");
			}
		}
		catch (OZCPException e)
		{
			throw new SchedulerException("Fail to execute scheduling task with OZServer. :\n" + e.getMessage(), e);
		}

		// Attachments come from the task's own export list; no viewer runs, so sendMailOnce
		// attaches whatever is already in each active entry's localDir.
		this.exportFiles = mailTask.getExportFiles();

		this.handler.advanceStep();

		this.handler.advanceStep();
		if (task.isSendMail())
		{
			this.cat.info("Try to send mail..");
			this.sendMail();
			this.cat.info("Sending mail was successful.");
		}

		this.handler.complete();
	}

	/**
	 * Changes the caller's array in place: each name goes through decryptProperty and loses its
	 * last extension, then all are joined with ';'. Example: {"a.ozr","b.ozr"} gives "a;b" and
	 * leaves {"a","b"} in the array; an empty array gives "".
	 */
	public static synchronized String joinTaskNames(String[] taskNames)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < taskNames.length; i++)
		{
			taskNames[i] = decryptProperty(taskNames[i], 0);
			int lastDot = taskNames[i].lastIndexOf('.');
			if (lastDot != -1)
			{
				taskNames[i] = taskNames[i].substring(0, lastDot);
			}
			buffer.append(taskNames[i] + ";");
		}

		String result = buffer.toString();
		if (result.endsWith(";"))
		{
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	/**
	 * Prefixes are matched ignoring case, starting at offset, and only the text after the prefix
	 * is passed to ParamCipher; the "[utf-8]" and "[oz1]" forms are tested before the plain server
	 * prefix. Example: "[EncryptedForServer].[OZ1].abc" passes "abc" to ParamCipher.digestString.
	 * Any other text is returned unchanged.
	 */
	private static String decryptProperty(String prop, int offset)
	{
		if (prop.toLowerCase().startsWith("[encryptedforserver].", offset))
		{
			if (prop.toLowerCase().startsWith("[encryptedforserver].[utf-8].", offset))
			{
				return ParamCipher.encryptParamWithFlag(prop.substring("[encryptedforserver].[utf-8].".length() + offset), true);
			}
			else if (prop.toLowerCase().startsWith("[encryptedforserver].[oz1].", offset))
			{
				return ParamCipher.digestString(prop.substring("[encryptedforserver].[oz1].".length() + offset));
			}
			else
			{
				return ParamCipher.encryptParam(prop.substring("[encryptedforserver].".length() + offset));
			}
		}
		else if (prop.toLowerCase().startsWith("[encryptedforinternal].", offset))
		{
			return ParamCipher.encryptParamWithFlag(prop.substring("[encryptedforinternal].".length() + offset), true);
		}
		else
		{
			return prop;
		}
	}

	/**
	 * In-memory mode needs all of these: the task not aborted, viewer type Applet, and either a
	 * post-task hook or a mail attachment list found inside the export.format text. The test is a
	 * substring match, e.g. list "pdf" matches formats "pdf/xls".
	 */
	private boolean initInMemoryMode()
	{
		boolean isAborted = task.isAborted();
		boolean isApplet = PropertiesManager.getViewerType().equalsIgnoreCase("Applet");
		boolean isPostTask = task.getPostTaskExecute() == null ? false : true;
		boolean isMailAttach = false;
		if (task.isSendMail())
		{
			String mailAttachList = task.getConfigMap().getProperty("mail_attach_list", "");
			String exportFormatList = task.getExportMap().getProperty("export.format", "");
			if (!StringUtil.isEmpty(mailAttachList) && exportFormatList.indexOf(mailAttachList) > -1)
			{
				isMailAttach = true;
			}
		}

		if (!isAborted && isApplet && (isPostTask || isMailAttach))
		{
			if (isMailAttach)
			{
				// byteCache is created only for mail attachments; the export flows fill it with
				// the HTML export's companion files and sendMailOnce consumes it.
				byteCache = new Hashtable();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

  /**
   * Last message given to writeResultLog, exposed by getErrorMsg; empty after a successful run.
   */
  private String errorMsg = "";

  /**
   * Direct Export
   */
  private final void runDirectExport() throws SchedulerException
  {
    // This flow must run a viewer, so viewer type NONE is rejected before any step advances.
    if(PropertiesManager.getViewerType().equalsIgnoreCase("NONE")){
      throw new SchedulerException("It's not supported when ViewType is NONE.");
    }
    this.inMemory = initInMemoryMode();
    handler.advanceStep();

    DataJob tsk = (DataJob) task;
    // Several report names may be given separated by ';'; their extension-less forms joined by ';'
    // become taskName, e.g. "a.ozr;b.ozr" gives "a;b".
    java.util.StringTokenizer stringTokenizer2 = new java.util.StringTokenizer(tsk.getReportName(),";");
    String[] docNames = new String[stringTokenizer2.countTokens()];
    int i=0;
    while(stringTokenizer2.hasMoreTokens()) {
        java.lang.String docName = stringTokenizer2.nextToken();
        docNames[i] = docName;
        i++;
    }
    this.taskName = joinTaskNames(docNames);

    try
    {
      handler.advanceStep();

      boolean flag = false;
      try{
        // Builds the parameter file and runs the viewer with its own retries.
        exportDocuments();
        boolean need2Retry = false;
        for (i=0; i<exportFiles.size(); i++)
        {
          ExportFile eFile = (ExportFile)exportFiles.elementAt(i);

          if(! "export".equalsIgnoreCase(eFile.getExtension())){
            File exportFile = new File(eFile.localDir, eFile.saveName);
            if(timedOut) {
              if(exportFile.exists()) exportFile.delete();
            } else if(!this.inMemory){
              if(!exportFile.exists()) {
                // A file with another name but the same format anywhere under localDir still
                // counts as exported.
                if(! this.hasExportFile(eFile)) {

                    String messageLog = logBuffer.toString();

                    // A missing file is final when the log shows "oz app error", the viewer
                    // reported an error code, the task has its own retry count (exportDocuments
                    // already retried) or the run was aborted. Otherwise the viewer runs once more
                    // unless this entry's save option is "true".
                    if( messageLog.indexOf("oz app error") >= 0 || tsk.getViewerErrorCode() !=0 || tsk.getRetryCount() != 0 || this.aborted){
                      throw new OZCPException("["+eFile.saveName+"] is not exported properly :" +
                      		messageLog);
                    } else {
                      // export again unless a save-all option is set
                      String saveOption = (String)tsk.exportOptions.get(eFile.getOptionKey());
                      // With the option set to "true" the missing file is accepted and the loop
                      // goes on to the next entry.
                      if(saveOption == null || !"true".equalsIgnoreCase(saveOption)){
                        cat.debug("Retry direct export.");
                        exportDocuments();
                        need2Retry = true;
                        break;
                      } else {
                        cat.debug("export option is [export.saveonefile] or [ozd.saveall].");
                      }
                    }
                }
              } else {
                String messageLog = logBuffer.toString();
                if( messageLog.indexOf("oz app error") >= 0){
                  throw new SchedulerException("Making Export files was successful. but the error occurred : " + messageLog);
                }
              }
            } else {
              // in-memory export: files are keyed by their path
              String exportFileName = eFile.localDir + File.separator + eFile.saveName;

              // The key is tried as built and with backslashes turned into slashes, because the
              // runner may use either separator.
              boolean keyChk = this.exportedFiles.containsKey(exportFileName);
              if(!keyChk) {
                String dispExportFileName = StringUtil.replace(exportFileName, "\\", "/");
                keyChk = this.exportedFiles.containsKey(dispExportFileName);
              }

              if(!keyChk) {
                // Last fallback: any key whose file name contains saveName without its extension.
                keyChk = isCachedFile(eFile);
              }

              if(! keyChk) {
                // A missing file counts as a failure only when the table holds fewer than two
                // entries, i.e. little beyond the "errorMsg" key; with two or more entries the
                // output is accepted.
                if(this.exportedFiles.size() < 2) {
                  String messageLog = (String)exportedFiles.get("errorMsg");
                  if( messageLog.indexOf("oz app error") >= 0 || tsk.getViewerErrorCode() !=0 || tsk.getRetryCount() != 0 || this.aborted){
                    throw new OZCPException("["+eFile.saveName+"] is not exported properly :" +
                        messageLog);
                  } else {
                    String saveOption = (String)tsk.exportOptions.get(eFile.getOptionKey());
                    if(saveOption == null || !"true".equalsIgnoreCase(saveOption)){
                      cat.debug("Retry direct export.");
                      exportDocuments();
                      need2Retry = true;
                      break;
                    } else {
                      cat.debug("export option is [export.saveonefile] or [ozd.saveall].");
                    }
                  }                  
                }
              } 
            }
          }
        }

        // Same timeout rule as the basic flow, but gated on the task's viewer error code and own
        // retry count instead of the portal fields.
        if(timedOut
            && tsk.getViewerErrorCode() ==0
            && tsk.getRetryCount() == 0
            && !this.aborted){
          if(PropertiesManager.getTaskRetry()) {
            cat.debug("Viewer export time out. Retry export");
            timedOut = false;
            exportDocuments();
          }
          need2Retry = true;
        }

        if(timedOut
            && (tsk.getViewerErrorCode() !=0  || tsk.getRetryCount() != 0)){
          need2Retry = true;
        }

        // Second pass with no further runs. In memory the outcome depends on the entry count:
        // fewer than two entries throw when the log, the viewer error code or the retry count show
        // an error. On disk a missing file with no same-format file throws unless its save option
        // is "true".
        if(need2Retry) {
          for (i=0; i<exportFiles.size(); i++){
            ExportFile eFile = (ExportFile)exportFiles.elementAt(i);
            if(! "export".equalsIgnoreCase(eFile.getExtension())){
              File exportFile = new File(eFile.localDir, eFile.saveName);
              if(timedOut){
                this.getParamFilePath(eFile.localDir.getPath());
              }
              if(this.inMemory) {
                String exportFileName = eFile.localDir + File.separator + eFile.saveName;
                boolean keyChk = this.exportedFiles.containsKey(exportFileName);
                if(!keyChk) {
                  String dispExportFileName = StringUtil.replace(exportFileName, "\\", "/");
                  keyChk = this.exportedFiles.containsKey(dispExportFileName);
                }

                if(!keyChk) {
                  keyChk = isCachedFile(eFile);
                }

                if(this.exportedFiles.size() < 2 ) {
                  String messageLog = (String)exportedFiles.get("errorMsg");
                  if( messageLog.indexOf("oz app error") >= 0 || tsk.getViewerErrorCode() !=0 || tsk.getRetryCount() != 0){
                    throw new OZCPException("["+eFile.saveName+"] is not exported properly ");
                  } else {
                    String saveOption = (String)tsk.exportOptions.get(eFile.getOptionKey());
                    if(saveOption != null && "true".equalsIgnoreCase(saveOption)){
                      cat.debug("export option is [export.saveonefile] or [ozd.saveall].");
                    }
                  }                  

                }
              } else if(!exportFile.exists()) {
                if(! this.hasExportFile(eFile)) {
                    String saveOption;

                    String messageLog = logBuffer.toString();
                    if( messageLog.indexOf("oz app error") >= 0 ){
                      throw new OZCPException("["+eFile.saveName+"] is not exported properly");
                    } else {
                      saveOption = (String)tsk.exportOptions.get(eFile.getOptionKey());
                      if(saveOption == null || !"true".equalsIgnoreCase(saveOption)){
                        throw new OZCPException("["+eFile.saveName+"] is not exported properly");
                      } else {
                        cat.debug("export option is [export.saveonefile] or [ozd.saveall].");
                      }
                    }
                }
              }
            }
          }
        }

        // re-key the in-memory files by their file names
        if(this.exportedFiles != null) {
          // Same re-keying as in executeExportTask. htmlExportDir stays "" when no HTML key
          // exists; indexOf("") then returns 0, which fails the "> 0" test below, so nothing
          // enters byteCache.
          this.exportedFiles.remove("errorMsg");

          java.util.Enumeration exportedFileNames2Changed = this.exportedFiles.keys();
          String name2Changed = "";
          String htmlExportDir = "";
          while(exportedFileNames2Changed.hasMoreElements()) {
            String name = (String) exportedFileNames2Changed.nextElement();

            if(name.endsWith("dont.touch.this.file")) {
              this.exportedFiles.remove(name);
              continue;
            }

            if(name.endsWith(".html")) {
                // e.g. ".../html_T/01r.html" gives htmlExportDir "html_T".
                String[] tmp = StringSplitter.split(File.separator, name);
                htmlExportDir = tmp[tmp.length -2];
                name = tmp[tmp.length -1];
                break;
            }
          }

          Enumeration exportedFileNames2Put = this.exportedFiles.keys();
          byte[] fileContent;
          Hashtable temp = new Hashtable();
          while(exportedFileNames2Put.hasMoreElements()) {
            String name = (String)exportedFileNames2Put.nextElement();
            fileContent = (byte[]) exportedFiles.get(name);
            exportedFiles.remove(name);

            if(this.byteCache != null){
              if(!name.endsWith(".html")) {
                if(name.indexOf(htmlExportDir) > 0) {
                  byteCache.put(name.substring(name.lastIndexOf(File.separator)+1), fileContent);
                }
              }
            }

            // Bare file name keys; same-named files from different directories overwrite one
            // another.
            temp.put(name.substring(name.lastIndexOf(File.separator)+1), fileContent);
          }
          exportedFiles.clear();
          exportedFiles = null;
          exportedFiles = (Hashtable) temp.clone();
          temp.clear();
          temp = null;
        } else {
          exportedFiles = new Hashtable();
        }

        // Same three-way hook dispatch as in executeExportTask.
        if(task.getPostTaskExecute() != null){
          if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx) {
            task.getExportMap().put("logTrace",logBuffer.toString());
            flag = ((OZSchedulerUserDefinedPostTaskExecuteEx)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getConfigMap(), task.getExportMap(),
                this, ((OZCategory)cat).getCategory());
          } else if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute) {
            flag = ((OZSchedulerUserDefinedPostTaskExecute)task.getPostTaskExecute()).postTaskExecute(task.getConfigMap(), task.getExportMap(),
                                         			   this, ((OZCategory)cat).getCategory());
          } else {  //Scheduler - OZLog UDE
            task.getExportMap().put("logTrace",logBuffer.toString());
            flag = ((OZSchedulerUserDefinedPostTaskExecuteOZLog)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getConfigMap(), task.getExportMap() ,
            		this, cat);
          }
        } else {
          flag = true;
        }
        cat.info("Making Export files was successful.");

        // Set unconditionally, so only an exception makes removeParameterFile treat the run as
        // failed.
        flag = true;

      } catch(OZCPException e){
        throw new SchedulerException("Fail to create direct export files. :\n" + e.getMessage(), e);

      } catch(IOException e){
        throw new SchedulerException("Fail to create direct export file.", e);

      } catch(Exception e){
        throw new SchedulerException("Fail to create direct export file.", e);

      } finally {
        removeParameterFile(flag, tsk);
      }

      handler.advanceStep();

      try {
        if(task.isSendMail()) {
          cat.info("Try to send mail..");

          // A mail document set on the task comes first: its path is passed with isInlineText
          // true, so sendMailOnce inlines that file instead of a body text.
          ExportFile dFile = ((DataJob)task).getMailDocument();
          if(dFile != null) {
            sendMailWithRetry(dFile.localDir+"/"+dFile.saveName, false, false, true);
          } else if(task.isMailContentHtml()){ // the exported HTML file is the mail body
            ExportFile tmpExportFile = new ExportFile();
            tmpExportFile.setDefaults("html","html");

            if(exportFiles.contains(tmpExportFile)){
              tmpExportFile = (ExportFile) exportFiles.elementAt(exportFiles.indexOf(tmpExportFile));
              if(inMemory){
                // The table is keyed by bare file name at this point.
                byte[] htmlContents = (byte[])this.exportedFiles.get(tmpExportFile.saveName);
                sendMailWithRetry(new String(htmlContents), false, false, false);
              }else{

                FileInputStream fis = new FileInputStream(tmpExportFile.localDir+"/"+tmpExportFile.saveName);
                sendMailWithRetry(new String(StreamUtils.readAllBytes(fis)), false, false, false);
              }
            } else {
              throw new IOException("There is no HTML file");
            }

          } else {
            sendMail();
          }
          cat.info("Direct Scheduler Sending mail was successful.");
        }

      } catch(FileNotFoundException e){
        throw new SchedulerException("Fail to read content html to send a mail.", e);

      } catch(IOException e){
        throw new SchedulerException("IO Error occured during reading html mail content.", e);
      }

    } finally {
      boolean exceptionOccured = true;
      try {
        // Same rule as executeExportTask: store when asked or when results are on disk; the temp
        // directories are removed in every case.
        if(task.isStoreResult() || !inMemory ){
          moveFilesToRepository();
        }
        exceptionOccured = false;
      } finally {
        deleteTempDirectories(task.getTaskId());
      }

      if(this.exportedFiles != null) this.exportedFiles.clear();
      exportedFiles = null;
    }

    // Reached only without an exception.
    handler.complete();
  }

  /**
   * AViewer Export
   */
  private final void runAViewerExport() throws SchedulerException
  {
    // AViewer runs only as an external process, so viewer types NONE and Applet are refused.
    if(PropertiesManager.getViewerType().equalsIgnoreCase("NONE")){
      throw new SchedulerException("It's not supported when ViewType is NONE.");
    }

    if(PropertiesManager.getViewerType().equalsIgnoreCase("Applet")){
      throw new SchedulerException("It's not supported when ViewType is APPLET.");
    }

    handler.advanceStep();

    AViewerExportTask tsk = (AViewerExportTask)task;
    java.util.StringTokenizer stringTokenizer2 = new java.util.StringTokenizer(tsk.getReportName(),";");
    String[] docNames = new String[stringTokenizer2.countTokens()];
    int i=0;
    while(stringTokenizer2.hasMoreTokens()) {
        java.lang.String docName = stringTokenizer2.nextToken();
        docNames[i] = docName;
        i++;
    }
    this.taskName = joinTaskNames(docNames);

    try
    {
      handler.advanceStep();

      //Difine flag for success
      boolean flag = false;

      try{

        // Writes the AViewer parameter file and runs OZAViewer with its own retries.
        exportAViewer();

        boolean need2Retry = false;

        // Unlike the other flows, this check does not skip entries with extension "export"; the
        // AViewer error marker is "oza app error".
        for (i=0; i<exportFiles.size(); i++)
        {
          ExportFile eFile = (ExportFile)exportFiles.elementAt(i);
          File exportFile = new File(eFile.localDir, eFile.saveName);
          if(timedOut) {
            if(exportFile.exists()) exportFile.delete();
          } else {
	          if(!exportFile.exists())
	          {
                if(! this.hasExportFile(eFile))
                {
                	String messageLog = logBuffer.toString();

                  // One extra run only when no AViewer error was logged, the task reported no
                  // viewer error code, has no retry count of its own, and the run was not aborted.
                  if(messageLog.indexOf("oza app error") < 0 && tsk.getViewerErrorCode() ==0  && tsk.getRetryCount() == 0
                    && !this.aborted)
                  {
                    cat.debug("Retry AViewer export.");
                    exportAViewer();
                    need2Retry = true;
                    break;
                  }
                  else
                  {
                    throw new OZCPException("["+eFile.saveName+"] is not exported properly :" +
                    		messageLog);
                  }
                }
	          }
	          else
	          {
	            String messageLog = logBuffer.toString();
	            if( messageLog.indexOf("oza app error") >= 0){
	              throw new SchedulerException("Making Export files was successful. but the error occurred : " + messageLog);
	            }
	          }
          }
        }

        // Timeout rule as in runDirectExport; when retry is disabled the files deleted above make
        // the second pass throw.
        if(timedOut
            && tsk.getViewerErrorCode() ==0
            && tsk.getRetryCount() == 0
            && !this.aborted){
          if(PropertiesManager.getTaskRetry()) {
            cat.debug("AViewer export time out. Retry export");
            timedOut = false;
            exportAViewer();
          }
          need2Retry = true;
        }

        if(timedOut && (tsk.getViewerErrorCode() != 0  || tsk.getRetryCount() != 0) ){
          need2Retry = true;
        }

        // Second pass: every entry must exist by name or by format under localDir.
        if(need2Retry){
          for (i=0; i<exportFiles.size(); i++){
            ExportFile eFile = (ExportFile)exportFiles.elementAt(i);
            File exportFile = new File(eFile.localDir, eFile.saveName);
            if(timedOut){
              this.getParamFilePath(eFile.localDir.getPath());
            }
            if(!exportFile.exists() && ! this.hasExportFile(eFile)){
              throw new OZCPException("["+eFile.saveName+"] is not exported properly");
            }
          }
        }

        // Same hook dispatch as the other flows.
        if(task.getPostTaskExecute() != null){
          if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx) {
            task.getExportMap().put("logTrace",logBuffer.toString());
            flag = ((OZSchedulerUserDefinedPostTaskExecuteEx)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getConfigMap(), task.getExportMap(),
                                     this, ((OZCategory)cat).getCategory());
          } else if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute) {
            flag = ((OZSchedulerUserDefinedPostTaskExecute)task.getPostTaskExecute()).postTaskExecute(task.getConfigMap(), task.getExportMap(),
                                      this, ((OZCategory)cat).getCategory());
          } else {  //Scheduler - OZLog UDE
            task.getExportMap().put("logTrace",logBuffer.toString());
            flag = ((OZSchedulerUserDefinedPostTaskExecuteOZLog)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getConfigMap(), task.getExportMap(),
                                     this, cat);
          }
        } else {
          flag = true;
        }

        cat.info("AViewer Making Export files was successful.");

        flag = true;

      } catch(OZCPException e){
        throw new SchedulerException("Fail to create AViewer export files. :\n" + e.getMessage(), e);

      } catch(IOException e){
        throw new SchedulerException("Fail to create AViewer export file.", e);

      } catch(Exception e){
        throw new SchedulerException("Fail to create AViewer export file.", e);

      } finally {
          removeParameterFile(flag, tsk);

      }

      handler.advanceStep();

      try {
        if(task.isSendMail()) {
          cat.info("Try to send mail..");

          // A mail document on the task is inlined first; otherwise the HTML body or the plain
          // mail is sent.
          ExportFile dFile = ((AViewerExportTask)task).getMailDocument();
          if(dFile != null) {
            sendMailWithRetry(dFile.localDir+"/"+dFile.saveName, false, false, true);
          } else if(task.isMailContentHtml()){ // the exported HTML file is the mail body
            ExportFile tmpExportFile = new ExportFile();
            tmpExportFile.setDefaults("html","html");

            if(exportFiles.contains(tmpExportFile)){
              tmpExportFile = (ExportFile) exportFiles.elementAt(exportFiles.indexOf(tmpExportFile));
              // This flow never chooses in-memory mode, so the HTML body is always read from the
              // temp directory.
              FileInputStream fis = new FileInputStream(tmpExportFile.localDir+"/"+tmpExportFile.saveName);
              sendMailWithRetry(new String(StreamUtils.readAllBytes(fis)), false, false, false);
            } else {
              throw new IOException("There is no HTML file");
            }

          } else {
            sendMail();
          }
          cat.info("AViewer Scheduler Sending mail was successful.");
        }

      } catch(FileNotFoundException e){
        throw new SchedulerException("Fail to read content html to send a mail.", e);

      } catch(IOException e){
        throw new SchedulerException("IO Error occured during reading html mail content.", e);
      }

    } finally {
        try {
          // Files move only when the task asks to store results; the temp directories are removed
          // in all cases.
          if(task.isStoreResult())
          moveFilesToRepository();
        } finally {
          deleteTempDirectories(task.getTaskId());
        }


    }

    handler.complete();
  }

  /**
   * Viewer Print
   */
  private final void runViewerPrint() throws SchedulerException
  {
    // Print flow: a viewer must exist, so NONE is refused. No files are checked; success comes
    // from the viewer's own result.
    if(PropertiesManager.getViewerType().equalsIgnoreCase("NONE")){
      throw new SchedulerException("It's not supported when ViewType is NONE.");
    }

    handler.advanceStep();

    DataJob tsk = (DataJob)task;

    handler.advanceStep();

    //Difine flag for success
    boolean flag = false;

    try
    {
      // printViewer already applies the task's retry count; the block below adds one more print
      // after a timeout only when the task has no retry count and no viewer error code and global
      // task retry is on.
      flag = printViewer();

      // print once more after a timeout
      if(this.timedOut
          && tsk.getViewerErrorCode() ==0
          && tsk.getRetryCount() == 0
          && PropertiesManager.getTaskRetry()){
        cat.debug("Viewer print time out. Retry print");
        timedOut = false;
        flag = printViewer();
      }
      // An "oz app error" in the log turns any result into failure; a true result is logged as a
      // partial failure.
      if(this.logBuffer.toString().indexOf("oz app error") >= 0){
        if(flag){
          cat.error("Viewer print partially failed. [" + logBuffer.toString() + "]");
        } else {
          cat.error("Viewer print failed. [" + logBuffer.toString() + "]");
        }
        flag = false;
      }

      if(!flag) {
        throw new OZCPException(logBuffer.toString());
      }

      // The hook's return value is stored in flag, which only the parameter file cleanup reads.
      if(task.getPostTaskExecute() != null){
        if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx) {
          task.getExportMap().put("logTrace",logBuffer.toString());
          flag = ((OZSchedulerUserDefinedPostTaskExecuteEx)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getConfigMap(), task.getExportMap(),
              this, ((OZCategory)cat).getCategory());
        } else if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute) {
          flag = ((OZSchedulerUserDefinedPostTaskExecute)task.getPostTaskExecute()).postTaskExecute(task.getConfigMap(), task.getExportMap(),
                                                          this, ((OZCategory)cat).getCategory());
        } else { //Scheduler - OZLog UDE
          task.getExportMap().put("logTrace",logBuffer.toString());
          flag = ((OZSchedulerUserDefinedPostTaskExecuteOZLog)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getConfigMap(), task.getExportMap(),
              this, cat);
        }
      }
    } catch(OZSchedulerUDEException e) {
      throw new SchedulerException("UDE Error :\n" + e.getMessage(), e);
      
    } catch(OZCPException e){
      throw new SchedulerException("Fail to print calling. :\n" + e.getMessage(), e);

    } finally {
      // The parameter file is removed according to flag, also when printing failed.
      removeParameterFile(flag, tsk);

    }

    // Taken after printing so sendMailOnce has a list to walk for attachments.
    exportFiles = tsk.getExportFiles();

    handler.advanceStep();

    if(task.isSendMail()) {
      cat.info("Try to send mail..");
      sendMail();
      cat.info("Direct Scheduler Sending mail was successful.");
    }

    handler.complete();
  }

  /**
   * Scheduler Export
   */
  private final void runExport() throws SchedulerException
  {
    // OZU export flow: no viewer runs; exportOzu streams one OZU file from OZDMaker into the temp
    // directory.
    handler.advanceStep();

    ExportTask tsk = (ExportTask)task;
    java.util.StringTokenizer stringTokenizer2 = new java.util.StringTokenizer(tsk.getReportName(),";");
    String[] docNames = new String[stringTokenizer2.countTokens()];
    int i=0;
    while(stringTokenizer2.hasMoreTokens()) {
        java.lang.String docName = stringTokenizer2.nextToken();
        docNames[i] = docName;
        i++;
    }
    this.taskName = joinTaskNames(docNames);

    try
    {
      handler.advanceStep();

      //Difine flag for success
      boolean flag = false;

      try{
        // Throws unless the task has exactly one export entry.
        exportOzu();

        // No retry here: a missing output file fails at once.
        for (i=0; i<exportFiles.size(); i++)
        {
          ExportFile eFile = (ExportFile)exportFiles.elementAt(i);
          if(!"export".equalsIgnoreCase(eFile.getExtension())){
	          File exportFile = new File(eFile.localDir, eFile.saveName);
	          if(!exportFile.exists())
	          {
	            throw new OZCPException("["+eFile.saveName+"] is not exported properly");
	          }
          }
        }

        if(task.getPostTaskExecute() != null){
          if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx) {  
            task.getExportMap().put("logTrace",logBuffer.toString());
            flag = ((OZSchedulerUserDefinedPostTaskExecuteEx)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getConfigMap(), task.getExportMap(),
                                    this, ((OZCategory)cat).getCategory());
          } else if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute) {
            flag = ((OZSchedulerUserDefinedPostTaskExecute)task.getPostTaskExecute()).postTaskExecute(task.getConfigMap(), task.getExportMap(),
                                          this, ((OZCategory)cat).getCategory());
          } else { //Scheduler - OZLog UDE
            task.getExportMap().put("logTrace",logBuffer.toString());
            flag = ((OZSchedulerUserDefinedPostTaskExecuteOZLog)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getConfigMap(), task.getExportMap(),
                                    this, cat);
          }
        } else {
          flag = true;
        }

        cat.info("Making Export files was successful.");

      } catch(OZCPException e){
        throw new SchedulerException("Fail to create export files. :\n" + e.getMessage(), e);

      } catch(IOException e){
        throw new SchedulerException("Fail to create export file.", e);

      } catch(Exception e){
        throw new SchedulerException("Fail to create export file.", e);

      } finally {
         removeParameterFile(flag, tsk);

      }

      handler.advanceStep();

      try {
        if(task.isSendMail()) {
          cat.info("Try to send mail..");

          if(task.isMailContentHtml()){ // the exported HTML file is the mail body
            ExportFile tmpExportFile = new ExportFile();
            tmpExportFile.setDefaults("html","html");

            if(exportFiles.contains(tmpExportFile)){
              tmpExportFile = (ExportFile) exportFiles.elementAt(exportFiles.indexOf(tmpExportFile));
              FileInputStream fis = new FileInputStream(tmpExportFile.localDir+"/"+tmpExportFile.saveName);
              sendMailWithRetry(new String(StreamUtils.readAllBytes(fis)), false, false, false);
            } else {
              throw new IOException("There is no HTML file");
            }

          } else {
            sendMail();
          }

          cat.info("Sending mail was successful.");
        }

      } catch(FileNotFoundException e){
        throw new SchedulerException("Fail to read content html to send a mail.", e);

      } catch(IOException e){
        throw new SchedulerException("IO Error occured during reading html mail content.", e);
      }

    } finally {
        try {
          // Results move only when storing is asked for; the temp directories are always removed.
          if(task.isStoreResult())
          moveFilesToRepository();
        } finally {
          deleteTempDirectories(task.getTaskId());
        }


    }
    handler.complete();
  }

    /**
     * Normalized report path used as the key for status logging.
     */
    String reportKey = "";

    /**
     * "EXE" while a viewer or server call runs, "END" after run() finishes; exposed by
     * getMarkType.
     */
    private String phase = "";

    /**
     * Holds the elapsed milliseconds of run(), set in its finally block and exposed by
     * getExecuteTime.
     */
    private long startTime = 0;

    /**
     * Composite export flow for TASK_BASIC_EX tasks. It runs only when the viewer type is NONE,
     * because prepareExports builds the OZD through OZDMaker and starts no viewer.
     */
    private final void exportReport() throws SchedulerException {
        String type = PropertiesManager.getViewerType();

        if (!type.equalsIgnoreCase("NONE")) {
            throw new SchedulerException("It's not supported when ViewType is " + type + ".");
        }

        handler.advanceStep();

        // This local shadows the field; code below uses this.task for members every task has.
        CompositeTask task = (CompositeTask) this.task;

        // The base name of the report path without its last extension, e.g. "dir/r.ozr" gives "r".
        taskName = new File(task.getReportName()).getName();
        int index = taskName.lastIndexOf('.');
        if (index != -1) {
            taskName = taskName.substring(0, index);
        }

        try {
            handler.advanceStep();

            boolean success = false;
            try {
                // Only OZD output is made; checkExportFormats throws for any other format.
                prepareExports();

                if (this.task.getPostTaskExecute() != null) {
                    if (this.task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx) {
                        this.task.getExportMap().put("logTrace", logBuffer.toString());
                        success = ((OZSchedulerUserDefinedPostTaskExecuteEx) this.task.getPostTaskExecute()).postTaskExecuteSuccess(this.task.getConfigMap(), this.task.getExportMap(), this, ((OZCategory) cat).getCategory());
                    } else if (this.task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute) {
                        success = ((OZSchedulerUserDefinedPostTaskExecute) this.task.getPostTaskExecute()).postTaskExecute(this.task.getConfigMap(), this.task.getExportMap(), this, ((OZCategory) cat).getCategory());
                    } else {
                        this.task.getExportMap().put("logTrace", logBuffer.toString());
                        success = ((OZSchedulerUserDefinedPostTaskExecuteOZLog) this.task.getPostTaskExecute()).postTaskExecuteSuccess(this.task.getConfigMap(), this.task.getExportMap(), this, cat);
                    }
                } else {
                    success = true;
                }

                cat.info("Making Export files was successful.");
            } catch (OZCPException e) {
                cat.error(e.getMessage(), e);
                throw new SchedulerException("CP Fail to create export files.\n" + logBuffer.toString() + e.getMessage(), e);
            } catch (java.io.IOException e) {
                throw new SchedulerException("IO Fail to create export file.", e);
            } catch (OZSchedulerUDEException e) {
                throw new SchedulerException("UDE Error :", e);
            } catch (Exception e) {
                throw new SchedulerException("Fail to create export file.", e);
            } finally {
                removeParameterFile(success, task);
            }

            handler.advanceStep();
            if (this.task.isSendMail()) {
                cat.info("Try to send mail..");
                // send mail
                sendMail();

                cat.info("Sending mail was successful.");
            }

        } finally {
            boolean success = true;
            try {
                // Storing happens only when asked for; the temp directories are removed in every
                // case.
                if (this.task.isStoreResult()) {
                    moveFilesToRepository();
                }
            } finally {

                deleteTempDirectories(this.task.getTaskId());
            }
        }

        handler.complete();
    }

    /**
     * One send, then up to the configured number of retries with a wait before each. An address
     * error containing "550 5.1.1 No such user" is logged and ignored. Example: retry count 2 and
     * period 5 give a 5000 ms sleep, a send, a "[1st]" log line, another sleep and send, a "[2nd]"
     * log line, then the last error is rethrown. With count 0 the first error is rethrown.
     */
    private void sendMailWithRetry(String errorValue, boolean canRun, boolean isErrorMail, boolean isInlineText) throws SchedulerException {
        try {
            sendMailOnce(errorValue, canRun, isErrorMail, isInlineText);
        } catch (SchedulerException e) {
            String errorMessage = e.getMessage();
            if (errorMessage.indexOf("550 5.1.1 No such user") >= 0) {
                cat.error(e.getMessage());
                return; // 수신주소 에러인 경우는 무시 처리한다.
            }

            int mailRetryCount = PropertiesManager.getMailSendRetryCount();

            if (mailRetryCount > 0) {
                cat.error("Mail send retried : " + errorMessage);

                int retryPeriodTime = PropertiesManager.getMailSendRetryPeriodTime() * 1000;
                String ordinal = "";

                for (int i = 0; i < mailRetryCount; i++) {
                    try {
                        Thread.sleep(retryPeriodTime);
                    } catch (Exception ignore) {}
                    try {
                        sendMailOnce(errorValue, canRun, isErrorMail, isInlineText);
                        return;
                    } catch (SchedulerException ignore) {
                        if (i == 0) {
                            // The ordinal is built from i + 1: "1st", "2nd", then "th" for every
                            // later attempt, e.g. "3th".
                            ordinal = i + 1 + "st";
                        } else if (i == 1) {
                            ordinal = i + 1 + "nd";
                        } else {
                            ordinal = i + 1 + "th";
                        }
                        cat.error("Mail send [" + ordinal + "] retried : " + ignore.getMessage());
                        if (i == mailRetryCount - 1) {
                            throw ignore;
                        }
                    }
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * Plain task mail: the task's own body text and the export attachments.
     */
    private void sendMail() throws SchedulerException {
        sendMailWithRetry(null, false, false, false);
    }

    /**
     * The first argument is the body text, or a file path when fileName is true; null means the
     * task's mail content. canRun true sends only to the address in mailInfo[2], which is also the
     * fallback From; isErrorMail selects the error subject and leaves out attachments.
     */
    private void sendMailOnce(String errorValue, boolean canRun, boolean isErrorMail, boolean fileName) throws SchedulerException {
        String[] mailInfo = PropertiesManager.getMailInfo();
        Authenticator auth = PropertiesManager.getSMTPAuthenticator();

        Mailer mailer = null;
        // Without an authenticator the mailer is built from mailInfo[0] and mailInfo[1] only;
        // otherwise the authenticator and the SSL setting are passed too.
        if (null == auth) {
            mailer = new Mailer(mailInfo[0], mailInfo[1]);
        } else {
            mailer = new Mailer(mailInfo[0], mailInfo[1], auth, PropertiesManager.enableSSL());
        }

        try {
            if (StringUtil.isEmpty(task.getMailFrom())) {
                mailer.setFrom(mailInfo[2]);
            } else {
                mailer.setFrom(task.getMailFrom());
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new SchedulerException("Fail to send mail. The real name can't be encoded by default character set.", e);
        } catch (javax.mail.MessagingException e) {
            throw new SchedulerException("Fail to send mail. The address of the 'From:' field isn't in the right format.", e);
        }

        try {
            if (canRun) {
                mailer.addRecipients(Mailer.toType, mailInfo[2]);
            } else {
                if (task.getMailTo() != null) {
                    mailer.addRecipients(Mailer.toType, task.getMailTo()); // mail types: TO,
                }

                if (task.getMailCc() != null) {
                    mailer.addRecipients(Mailer.ccType, task.getMailCc()); // mail types: CC
                }

                if (task.getMailBcc() != null) {
                    mailer.addRecipients(Mailer.bccType, task.getMailBcc()); // mail types: BCC
                }
            }
        } catch (javax.mail.MessagingException e) {
            throw new SchedulerException("Fail to send mail. The addresses of the recipients isn't in the right format.", e);
        }

        String subjectPrefix = PropertiesManager.getSubjectPrefix();
        String sub = "";

        if (StringUtil.isEmpty(subjectPrefix)) {
            sub = "";
        } else {
            sub = subjectPrefix + " ";
        }

        try {
            // The error subject is used only for an error mail carrying a text while either notify
            // setting is on, after the optional subject prefix and a space.
            if (errorValue != null && (task.isRecipientErrorNotify() || PropertiesManager.isErrorNotify()) && isErrorMail) {
                String serr = "[Task : " + task.getTaskId() + "] While scheduled task is being excuted, error occured.";
                mailer.setSubject(sub + serr);
            } else {
                mailer.setSubject(sub + task.getMailSubject());
            }
        } catch (javax.mail.MessagingException e) {
            throw new SchedulerException("Fail to send mail. The charset encoding process is failed.", e);
        }

        try {
            if (fileName) // 삽입파일인 경우
            {
                // errorValue holds a path here, and that file becomes the mail content.
                mailer.addFileContent(errorValue);
            } else if (errorValue == null) {
                // isMailContentHtml decides whether the body is passed as plain text.
                mailer.addBody(task.getMailContent(), !task.isMailContentHtml());
            } else {
                mailer.addBody(errorValue, !task.isMailContentHtml());
            }
        } catch (javax.mail.MessagingException e) {
            throw new SchedulerException("Fail to send mail. Inlining a text message is failed.", e);
        }

        try {
            if (!isErrorMail) // 첨부파일이 있으면 에러가 아니고, export타입이 아닐때만
            {
                File dir = null;
                HashMap fileMap = new HashMap();

                // fileMap keys differ by mode: in memory a file name maps to bytes, on disk a File
                // maps to its name. The zip and attach loops below cast by inMemory, so the mode
                // must not change in between. On disk every entry listed in an active entry's
                // localDir is attached, not just saveName.
                for (int i = 0; i < exportFiles.size(); i++) {
                    ExportFile exportFile = (ExportFile) exportFiles.elementAt(i);

                    if (!"export".equalsIgnoreCase(exportFile.getExtension())) {
                        // 리포트 export 타입은 메일 첨부가 안됨.
                        if (exportFile.active) {
                            if (inMemory) {
                                // Works only after the table was re-keyed by bare file name.
                                fileMap.put(exportFile.saveName, exportedFiles.get(exportFile.saveName));
                                // The first HTML entry also pulls in the cached companion files;
                                // byteCache is then dropped, so they are added once.
                                if (exportFile.saveName.endsWith(".html") && byteCache != null) {
                                    Enumeration keys = byteCache.keys();
                                    String key = null;
                                    while (keys.hasMoreElements()) {
                                        key = (String) keys.nextElement();
                                        fileMap.put(key, byteCache.get(key));
                                    }
                                    byteCache.clear();
                                    byteCache = null;
                                }
                            } else {
                                dir = exportFile.localDir;
                                File[] files = dir.listFiles();
                                for (int j = 0; j < files.length; j++) {
                                    fileMap.put(files[j], files[j].getName());
                                }
                            }
                        }
                    }
                }

                if (fileMap.size() > 0) {
                    // Zipping needs both the flag and a non-empty zip name. The name goes through
                    // resolveVariables and gets ".zip" if it lacks it, e.g. "report" becomes
                    // "report.zip"; a non-empty password is applied. The whole archive is built in
                    // memory.
                    if (task.isZipAttachment() && !"".equals(task.getZipFileName())) {
                        // zipping
                        String fName = task.resolveVariables(task.getZipFileName());
                        if (!fName.toLowerCase().endsWith(".zip")) {
                            fName = fName + ".zip";
                        }
                        String pwd = task.resolveVariables(task.getZipPassword());
                        ZipOutputStream zos = null;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            zos = new ZipOutputStream(bos);
                            if (pwd != null && !"".equals(pwd)) {
                                zos.setPassword(pwd.getBytes());
                            }
                            Iterator keys = fileMap.keySet().iterator();

                            while (keys.hasNext()) {
                                if (inMemory) {
                                    String key = (String) keys.next();
                                    zos.putNextEntry(new ZipEntry(key));
                                    byte[] bytes = (byte[]) fileMap.get(key);
                                    zos.write(bytes, 0, bytes.length);
                                    zos.closeEntry();
                                } else {
                                    File file = (File) keys.next();
                                    String fn = (String) fileMap.get(file);
                                    zos.putNextEntry(new ZipEntry(fn));
                                    FileInputStream fis = null;
                                    try {
                                        fis = new FileInputStream(file);
                                        byte[] buff = new byte[4096];
                                        int len;
                                        while ((len = fis.read(buff)) > 0) {
                                            zos.write(buff, 0, len);
                                        }
                                        zos.closeEntry();
                                    } finally {
                                        try {
                                            if (fis != null) {
                                                fis.close();
                                                fis = null;
                                            }
                                        } catch (Exception e) {
                                            fis = null;
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Any zipping error becomes a MessagingException so the attach catch
                            // below reports it.
                            throw new MessagingException(e.getMessage());
                        } finally {
                            try {
                                if (zos != null) {
                                    zos.close();
                                    zos = null;
                                }
                            } catch (Exception e) {
                                zos = null;
                            }
                        }
                        ByteArrayInputStream bais = new ByteArrayInputStream(bos.toByteArray());
                        bais.reset();
                        mailer.attachStream(bais, fName);
                    } else {
                        // Without zipping each file is attached separately: byte streams in
                        // memory, files on disk.
                        Iterator keys = fileMap.keySet().iterator();

                        while (keys.hasNext()) {
                            if (inMemory) {
                                String key = (String) keys.next();
                                byte[] bytes = (byte[]) fileMap.get(key);
                                mailer.attachStream(new ByteArrayInputStream(bytes, 0, bytes.length), key);
                            } else {
                                File file = (File) keys.next();
                                mailer.attachFile(file, (String) fileMap.get(file));
                            }
                        }
                    }
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new SchedulerException("Fail to send mail. The file name can't be encoded by default character set.", e);
        } catch (javax.mail.MessagingException e) {
            throw new SchedulerException("Fail to send mail. Attaching a ozd/pdf/excel file is failed.", e);
        }

        try {
            // Any send error is wrapped in SchedulerException, which sendMailWithRetry uses to
            // decide on retries.
            mailer.send();
        } catch (javax.mail.MessagingException e) {
            throw new SchedulerException("Fail to send mail. Message can't be sent to some or any of the recipients." + e.getMessage(), e);
        }
    }

    /**
     * Prepares and runs the viewer export of an ExportRequest: activates or creates ExportFile
     * entries, sets repository directories and extensions, creates temp directories, then either
     * fetches an OZD directly for viewer type NONE or writes the parameter file and runs the
     * viewer with the task's retry count.
     */
    private void prepareViewerExport() throws java.io.IOException, OZCPException, Exception {

        ExportRequest task = (ExportRequest) this.task;
        boolean isWindow = false;
        if ((System.getProperty("os.name").startsWith("Windows")) || (System.getProperty("os.name").startsWith("windows"))) {
            isWindow = true;
        }

        int retryCnt = 0;

        String repositoryRootDir = PropertiesManager.getRepositoryRootDir();

        // 보고서 정보
        String[] exportNames = task.getExportKeys();
        String[] exportFormats = task.getExportFormats(); // 포맷 ex)xls(String[])
        exportFiles = task.getExportFiles();

        ExportLock printLock = task.getPrintInfo(); // 프린트에 관한 정보

        String tempName = "";

        // Keys already in the list are reactivated with created false; new ones are named from the
        // sequence and taskName, e.g. "07" + "sales" + ".pdf" gives "07sales.pdf".
        for (int i = 0; i < exportNames.length; i++)
        {
            tempName = ExportFile.toFormat(exportNames[i]);

            ExportFile ef = new ExportFile();
            ef.setDefaults(tempName, exportNames[i]);

            if (exportFiles.contains(ef)) {
                int index = exportFiles.indexOf(ef);
                ExportFile efe = (ExportFile) exportFiles.elementAt(index);
                efe.active = true;
                efe.created = false;
            } else {
                ef.active = true;
                ef.created = true;

                ef.generatedName = nextSequence() + taskName + "." + ef.getExtension();
                ef.saveName = ef.generatedName;

                exportFiles.add(ef);
            }
        }

        // Every format must map to an entry or the task fails. The repository path is the root, a
        // separator (only without a storage manager), and the format or the entry's relative path;
        // resolveDirectory creates it locally when needed.
        for (int i = 0; i < exportFormats.length; i++)
        {
            int mapIndex = ExportFile.indexOfFormat(exportFormats[i], exportFiles);
            if (mapIndex == -1) {
                throw new OZCPException("Can't find export information for export format :[" + exportFormats[i] + "].");
            }
            ExportFile ef = (ExportFile) exportFiles.elementAt(mapIndex);

            StringBuffer sb = new StringBuffer(repositoryRootDir + (PropertiesManager.getStorageManager() == null ? File.separator : ""));
            if (ef.isUseExtensionPath()) {
                sb.append(exportFormats[i]);
            } else {
                sb.append(ef.getRelativePath());
            }

            ef.repositoryDir = resolveDirectory(sb.toString());

            // Formats whose files carry another extension get it appended. Example for hdm:
            // "07sales.hdm" ends in none of the five accepted extensions, so it becomes
            // "07sales.hdm.csv".
            if ("han97".equalsIgnoreCase(ef.getExtension())) {
                if (!ef.saveName.endsWith(".hml")) {
                    ef.saveName = ef.saveName + ".hml";
                }
            } else if ("hdm".equalsIgnoreCase(ef.getExtension())) {
                if (!ef.saveName.toLowerCase().endsWith(".xlsx")
                        && !ef.saveName.toLowerCase().endsWith(".csv")
                        && !ef.saveName.toLowerCase().endsWith(".txt")
                        && !ef.saveName.toLowerCase().endsWith(".xls")
                        && !ef.saveName.toLowerCase().endsWith(".xla")) {
                    ef.saveName = ef.saveName + ".csv";
                }
            } else if ("hwp".equalsIgnoreCase(ef.getExtension())) {
                if (!ef.saveName.endsWith(".hwp")) {
                    ef.saveName = ef.saveName + ".hwp";
                }
            } else {
                // 확장자 강제삽입
                if (!ef.saveName.endsWith("." + ef.getExtension())) {
                    ef.saveName = ef.saveName + "." + ef.getExtension();
                }
            }
        }

        // With viewer type NONE a non-OZD entry is removed and the task fails here.
        checkExportFormats();

        // Nothing runs when there is neither an export nor a print request.
        if (exportFiles.size() > 0 || printLock != null) {

            // 폴더생성
            createTempDirectories(task.getTaskId());

            // Report
            Parameter[] params = task.getParameters();
            String reportName = task.getReportName();

            if (reportName.endsWith(".ozr")) {
                reportName = reportName.substring(0, reportName.length() - 4);
            }

            // Viewer type NONE writes no parameter file; exportOzd fetches the OZD stream from the
            // server and keeps only the OZD entry.
            if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE")) {
                if (PropertiesManager.getLeaveDMWhenExport()) {
                    setScheduledOdiParameters(reportName, params);
                }

                exportOzd(task, exportFiles, params);
            } else {

                // Each setting becomes one "key = value" token followed by this separator; the
                // viewer gets the same token value on its command line.
                String seperator = "^OZSEP^";

                StringBuffer sb = new StringBuffer();


                // user define parameter setting
                sb.append(joinTokens(this.task.getReportParams(), "\n", seperator));

                // 보고서정보
                sb.append("reportName = ");
                // The category always ends with one "/" before the report name, e.g. "sales" and
                // "r.ozr" give "sales/r.ozr".
                if (task.getCategoryName().endsWith("/")) {
                    sb.append(task.getCategoryName());
                } else {
                    sb.append(task.getCategoryName());
                    sb.append("/");
                }
                sb.append(task.getReportName());
                sb.append(seperator);

                // Preview in debug mode; otherwise export, export/print or print depending on what
                // is requested. The outer check guarantees at least one of them.
                if (debugMode) {
                    sb.append("applet.mode = preview");
                    sb.append(seperator);

                } else {
                    boolean exportable = true;
                    if (exportFiles == null || exportFiles.size() == 0) {
                        exportable = false;
                    }

                    if (exportable && printLock == null) {
                        sb.append("applet.mode = export");
                        sb.append(seperator);
                    } else if (exportable && printLock != null) {
                        sb.append("applet.mode = export/print");
                        sb.append(seperator);
                    } else if (!exportable && printLock != null) {
                        sb.append("applet.mode = print");
                        sb.append(seperator);
                    }
                }

                sb.append("connection.id = ");
                sb.append(this.task.getOwnerId());
                sb.append(seperator);

                sb.append("connection.password = ");
                sb.append(this.task.getOwnerPassword());
                sb.append(seperator);

                sb.append("connection.usingusl = ");
                sb.append(PropertiesManager.getUseUSL());
                sb.append(seperator);

                sb.append("viewer.errorcommand = true");
                sb.append(seperator);

                sb.append("applet.useprogressbar = false");
                sb.append(seperator);

                sb.append("applet.allowmultiframe = true");
                sb.append(seperator);

                sb.append("export.mode = silent");
                sb.append(seperator);

                if (printLock != null) {
                    sb.append("print.mode = silent");
                    sb.append(seperator);
                }

                sb.append("connection.fetchtype = ");
                sb.append(String.valueOf(task.getFetchType()));
                sb.append(seperator);

                sb.append("connection.serverdmtype = ");
                sb.append(String.valueOf(task.getServerDmType()));
                sb.append(seperator);

                sb.append("connection.clientdmtype = ");
                sb.append(String.valueOf(task.getClientDmType()));
                sb.append(seperator);

                sb.append("export.confirmsave = false");
                sb.append(seperator);

                sb.append("information.debug = debug");
                sb.append(seperator);

                sb.append("applet.showerrormessage=false");
                sb.append(seperator);

                // The export map's global.processorid wins; otherwise the task id is used.
                String globalProcessorId = task.getExportMap().getProperty("global.processorid", "");
                if (StringUtil.isEmpty(globalProcessorId)) {
                    sb.append("global.processorid=" + task.getTaskId());
                } else {
                    sb.append("global.processorid=" + globalProcessorId);
                }
                sb.append(seperator);

                sb.append("repository_agent.try_license_check=true");
                sb.append(seperator);


                // 포맷정보
                String formats = "export.format =";
                StringBuffer resultSb = new StringBuffer();
                // Each real file entry gets ".path" and ".filename" settings under its field name,
                // pointing into its temp directory, and its extension joins the format list, e.g.
                // "export.format =pdf/xls". Extra parameters of every entry, "export" ones
                // included, are appended line by line.
                for (int i = 0; i < exportFiles.size(); i++) {
                    ExportFile ef = (ExportFile) exportFiles.elementAt(i);

                    if (!"export".equalsIgnoreCase(ef.getExtension())) {
                        formats += ef.getExtension() + "/";
                        sb.append(ef.getFieldName().trim());
                        sb.append(".path=");
                        sb.append(ef.localDir.getAbsolutePath());
                        sb.append(seperator);

                        // 파일이름
                        sb.append(ef.getFieldName().trim());
                        sb.append(".filename=");
                        sb.append(ef.saveName);
                        sb.append(seperator);

                        retryCnt = retryCnt + 1;
                    }

                    String exportVec = joinTokens(ef.extraParams.toString(), "\n", seperator);
                    if (exportVec != null && !exportVec.equals("")) {
                        sb.append(exportVec);
                    }
                }

                // Removing the last "/" and ending with a newline makes joinTokens emit one token:
                // "export.format =pdf/xls/" becomes "export.format =pdf/xls^OZSEP^".
                if (formats.endsWith("/")) {
                    formats = formats.substring(0, formats.length() - 1);
                }

                if (!formats.endsWith("\n")) {
                    formats += "\n";
                }

                sb.append(joinTokens(formats, "\n", seperator));
                // Adds [FORM] parameters as connection.argsN and a per-ODI argsN list.
                sb.append(buildOdiParameters(reportName, params));

                if (PropertiesManager.getLeaveDMWhenExport()) {
                    setScheduledOdiParameters(reportName, params);
                }

                if (printLock != null) {
                    sb.append(joinTokens(printLock.printOptions.toString(), "\n", seperator));
                }

                // 라이선스 개수 체크
                sb.append("repository_agent.try_license_count_check=true");
                sb.append(seperator);

                sb.append("html5svgviewer.rootpath=" + getRootFilePath(task.getTaskId()));
                sb.append(seperator);

                // Built from the task id up to its last '.', so the task id must contain a dot;
                // e.g. "T1.task" gives "<temp>/T1.param".
                String paramFilePath = getParamFilePath(task.getTaskId());

                // 파일로 써서 쓰고

                OutputStreamWriter out = null;

                // The full parameter text is kept for diagnostics before it is written.
                errorMessage = sb.toString();

                try {
                    // Written as UTF-8 with a byte order mark first; a write failure fails the
                    // task.
                    out = new OutputStreamWriter(new FileOutputStream(paramFilePath), "UTF-8");
                    out.write(0xFEFF);
                    out.write(errorMessage);
                    out.flush();
                } catch (Exception e) {
                    cat.error(e.getMessage());
                    throw new OZCPException("Param file write error : " + e.getMessage());
                } finally {
                    try {
                        out.close();
                    } catch (Exception ignore) {
                    }
                }

                // The status key is task id, category and report name joined by "/"; runViewer
                // normalizes it.
                reportKey = this.task.getTaskId() + "/" + this.task.getCategoryName() + "/" + this.task.getReportName();

                printOnce(paramFilePath);

                // Up to getRetryCount extra runs. After a timeout, when not aborted, partial files
                // are deleted and the viewer runs again; otherwise the loop stops once all files
                // exist or the run was aborted, and runs again if not.
                int retryLimit = this.task.getRetryCount();
                for (int i = 0; i < retryLimit; i++) {
                    if (timedOut && !aborted) {
                        // 뷰어 타임아웃 & Abort 아닌 경우
                        // 전 파일 재수행
                        for (int j = 0; j < exportFiles.size(); j++) {
                            ExportFile ef = (ExportFile) exportFiles.elementAt(j);
                            if (!"export".equalsIgnoreCase(ef.getExtension())) {
                                File temp = new File(ef.localDir, ef.saveName);
                                if (temp.exists()) {
                                    temp.delete();
                                }
                            }
                        }

                        cat.debug("Viewer export time out. Retry count " + (i + 1));

                        printOnce(paramFilePath);
                    } else {
                        if (allExportsExist() || aborted) { // export가 전부되었거나 강제 종료된 경우
                            break;
                        }
                        cat.debug("Viewer export error. Retry count " + (i + 1));
                        printOnce(paramFilePath);
                    }
                }
            }

        } // end of exportfiles size >0 || printlock
    }


    /**
     * True when every non-"export" entry has its file at localDir/saveName; an empty list counts
     * as complete.
     */
    private boolean allExportsExist() {
        boolean exist = true;
        for (int j = 0; j < exportFiles.size(); j++) {
            ExportFile ef = (ExportFile) exportFiles.elementAt(j);
            if (!"export".equalsIgnoreCase(ef.getExtension())) {
                File temp = new File(ef.localDir, ef.saveName);
                if (!temp.exists()) {
                    exist = false;
                    break;
                }
            }
        }
        return exist;
    }

	/**
	 * Composite counterpart of prepareViewerExport without viewer settings: entries are activated
	 * or named, repository directories set and the plain extension appended, then only viewer type
	 * NONE produces output, through exportOzd.
	 */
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
			key.setDefaults(format, exportKeys[i]);
			if (exportFiles.contains(key)) {
				int index = exportFiles.indexOf(key);
				ExportFile x = (ExportFile) exportFiles.elementAt(index);
				x.active = true;
				x.created = false;
			}
			else {
				key.active = true;
				key.created = true;
				// New entries are named like "07r.pdf" from the sequence and taskName.
				key.generatedName = nextSequence() + taskName + "." + key.getExtension();
				key.saveName = key.generatedName;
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
			StringBuffer buffer1 = new StringBuffer(repRoot + ((PropertiesManager.getStorageManager() == null)?File.separator:""));
			if (x.isUseExtensionPath()) {
				buffer1.append(exportFormats[i]);
			}
			else {
				buffer1.append(x.getRelativePath());
			}
			exportFilePath = buffer1.toString();
			x.repositoryDir = resolveDirectory(exportFilePath);
			// Only the plain extension rule applies here: "07r" gets ".pdf" unless it already ends
			// with it.
			if (!x.saveName.endsWith("." + x.getExtension())) {
				x.saveName = x.saveName + "." + x.getExtension();
			}
		}
		checkExportFormats();

		if (exportFiles.size() > 0) {
			createTempDirectories(task.getTaskId());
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

	/**
	 * Backslashes in the temp directory become '/', then the task id up to its last '.' plus
	 * ".param" is appended. A task id without a dot makes substring throw.
	 */
	private final String getParamFilePath(String processorId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(PropertiesManager.getTempRepositoryDir().replace('\\', '/'));
		buffer.append("/" + processorId.substring(0, processorId.lastIndexOf(".")) + ".param");
		return buffer.toString();
	}

	/**
	 * Same naming as the parameter file with "_v_root" instead of ".param"; the viewer receives
	 * this path as html5svgviewer.rootpath.
	 */
	private final String getRootFilePath(String processorId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(PropertiesManager.getTempRepositoryDir().replace('\\', '/'));
		buffer.append("/" + processorId.substring(0, processorId.lastIndexOf(".")) + "_v_root");
		return buffer.toString();
	}
	/**
	 * Called by printOnce after each default viewer run to remove that root directory and its
	 * content.
	 */
	private void deleteRootFile(String processorId) {
		File root = new File(getRootFilePath(processorId));
		if (root.exists()) {deleteRecursively(root);}
	}

	/**
	 * Builds and runs the viewer export of a DataJob: repository directories, entry names and
	 * extensions, one parameter section per data name with fetch-mode fixes and parameter values
	 * copied back, the file path settings, then the run with the task's retry count.
	 */
	private void exportDocuments() throws IOException, OZCPException, Exception {
		DataJob djob = (DataJob) task;
		String repRoot = PropertiesManager.getRepositoryRootDir();
		String[] childs;
		childs = djob.getExportKeys();
		exportFiles = djob.getExportFiles();
		StringBuffer buffer = null;
		ExportFile otherKeyObj;
		for (int i = 0; i < exportFiles.size(); i++) {
			otherKeyObj = (ExportFile) exportFiles.elementAt(i);
			if ("export".equalsIgnoreCase(otherKeyObj.getExtension())) {
			}
			else {
				buffer = new StringBuffer(repRoot + ((PropertiesManager.getStorageManager() == null)?File.separator:""));
				if (otherKeyObj.isUseExtensionPath()) {
					buffer.append(otherKeyObj.getExtension());
				}
				else {
					buffer.append(otherKeyObj.getRelativePath());
				}

				otherKeyObj.repositoryDir = resolveDirectory(buffer.toString());
			}
		}

		ExportFile targetKeyObj;
		
		// Child keys have the form "childN.format"; the text after the first '.' is the format,
		// e.g. "child1.pdf" gives "pdf".
		for (int i = 0; i < childs.length; i++) {
			targetKeyObj = new ExportFile();
			String format = childs[i];
			if (childs[i].startsWith("child")) {
				format = format.substring(format.indexOf(".") + 1);
			}
			targetKeyObj.setDefaults(format, childs[i]);
			if (exportFiles.contains(targetKeyObj)) {
				int index = exportFiles.indexOf(targetKeyObj);
				ExportFile x = (ExportFile) exportFiles.elementAt(index);
				x.active = true;
				x.created = false;
			}
			else {
			  targetKeyObj.active = true;
			  targetKeyObj.created = true;
			  targetKeyObj.generatedName = nextSequence() + taskName + "." + targetKeyObj.getExtension();
			  exportFiles.add(targetKeyObj);
			}
		}

		// saveName is reset from generatedName on every call, so a repeated export rebuilds the
		// same names instead of stacking extensions.
		for (int i = 0; i < exportFiles.size(); i++) {
			targetKeyObj = (ExportFile) exportFiles.elementAt(i);
			targetKeyObj.saveName = targetKeyObj.generatedName;
			if ("han97".equalsIgnoreCase(targetKeyObj.getExtension())) {
				if (!targetKeyObj.saveName.endsWith(".hml")) {
					targetKeyObj.saveName += ".hml";
				}
			}
			else if ("hdm".equalsIgnoreCase(targetKeyObj.getExtension())) {
				if (!(targetKeyObj.saveName.toLowerCase().endsWith(".xlsx") ||
						targetKeyObj.saveName.toLowerCase().endsWith(".csv") ||
						targetKeyObj.saveName.toLowerCase().endsWith(".txt") ||
						targetKeyObj.saveName.toLowerCase().endsWith(".xls") ||
						targetKeyObj.saveName.toLowerCase().endsWith(".xla"))) {
					targetKeyObj.saveName += ".csv";
				}
			}
			else if ("hwp".equalsIgnoreCase(targetKeyObj.getExtension())) {
				if (!targetKeyObj.saveName.endsWith(".hwp")) {
					targetKeyObj.saveName += ".hwp";
				}
			}
			else if ("eform_xml".equalsIgnoreCase(targetKeyObj.getExtension())) {
				// Both XML-based formats get ".xml".
				if (!targetKeyObj.saveName.endsWith(".xml")) {
					targetKeyObj.saveName += ".xml";
				}
			}
			else if ("component_info_xml".equalsIgnoreCase(targetKeyObj.getExtension())) {
				if (!targetKeyObj.saveName.endsWith(".xml")) {
					targetKeyObj.saveName += ".xml";
				}
			}
			else if ("jpg".equalsIgnoreCase(targetKeyObj.getExtension())) {
				// A jpg entry may also end in ".bmp", which is kept as is.
				if (!(targetKeyObj.saveName.endsWith(".jpg") || targetKeyObj.saveName.endsWith(".bmp"))) {
					targetKeyObj.saveName += ".jpg";
				}
			}
			else {
				if (!targetKeyObj.saveName.endsWith("." + targetKeyObj.getExtension())) {
					targetKeyObj.saveName += "." + targetKeyObj.getExtension();
				}
			}
		}

		// With no entries nothing is written or run.
		if (exportFiles.size() > 0) {
			createTempDirectories(task.getTaskId());
		}
		else {
			return;
		}

		String key;
		buffer = new StringBuffer();
		Vector propertyKeys = djob.getDataNames();
		Hashtable propertyMap = djob.getDataProperties();
		Parameter[] params = djob.getParameters();
		for (int i = 0; i < propertyKeys.size(); i++) {
			key = (String) propertyKeys.elementAt(i);
			SortProperties properties = (SortProperties) propertyMap.get(key);
			if (properties != null) {
				// Each data name opens with its section key tokens; fixFetchModes may change its
				// client DM type before the values are written.
				buffer.append(joinTokens(DataJob.toSectionKey(key), "\n", "^OZSEP^"));
				properties = fixFetchModes(properties);
				djob.prepareData(key);
				Enumeration props = properties.propertyNames().elements();
				while (props.hasMoreElements()) {
					String propName = (String) props.nextElement();
					// Settings of a named section are prefixed with the data name, e.g. "child1.".
					if (!key.equals("")) {buffer.append(key + ".");}
					if (propName.endsWith("export.format")) {
						// The export.format setting is rebuilt from the entry list instead of the
						// stored value.
						buffer.append(buildExportList(key, propName, properties.getProperty(propName, "")));
					}
					else {
						String value = djob.formatProperty(key, propName, properties.getProperty(propName, ""));
						buffer.append(propName + "=" + value);
						buffer.append("^OZSEP^");
						// If "name.value" starts with a parameter's name, that parameter takes the
						// text after the first '='. Example: key "child1" and value "p1=5" give
						// "child1.p1=5", so a parameter named "child1.p1" gets "5". Only the first
						// matching parameter changes.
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
			if ("export".equalsIgnoreCase(otherKeyObj1.getExtension())) {
			}
			else {
				// Each real file is registered with the job under its field name and gets ".path"
				// and ".filename" settings.
				djob.registerFile(otherKeyObj1.getFieldName().trim(), otherKeyObj1);
				buffer.append(otherKeyObj1.getFieldName().trim());
				buffer.append(".path=");
				buffer.append(otherKeyObj1.localDir.getAbsolutePath());
				buffer.append("^OZSEP^");
				buffer.append(otherKeyObj1.getFieldName().trim());
				buffer.append(".filename=");
				buffer.append(otherKeyObj1.saveName);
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
		String gpi = djob.getExportMap().getProperty("global.processorid", "");
		if(StringUtil.isEmpty(gpi)) {
			buffer.append("global.processorid=" + djob.getTaskId());
		}
		else {
			buffer.append("global.processorid=" + gpi);
		}
		buffer.append("^OZSEP^");

		// The viewer root path goes into the file; printOnce deletes that directory after each
		// run.
		buffer.append("html5svgviewer.rootpath=" + getRootFilePath(djob.getTaskId()));
		buffer.append("^OZSEP^");
		String fileName1 = getParamFilePath(djob.getTaskId());
		OutputStreamWriter writer = null;

		errorMessage = buffer.toString();
		// params
		try {
			// UTF-8 with a byte order mark; a write failure stops the task.
			writer = new OutputStreamWriter(new FileOutputStream(fileName1), "UTF-8");
			writer.write((char) 65279);
			writer.write(errorMessage);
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
		reportKey = task.getTaskId() + "/" + task.getCategoryName() + "/" + task.getReportName();
		printOnce(fileName1);
		// Same retry rule as prepareViewerExport, but success is judged by isViewerOutputReady,
		// which also accepts files found by format and entries whose save option is "true".
		int maxRetries = task.getRetryCount();
		for (int i = 0; i < maxRetries; i++) {
			if (timedOut && !aborted) {
				for (int j = 0; j < exportFiles.size(); j++) {
					ExportFile file = (ExportFile) exportFiles.elementAt(j);
					if ("export".equalsIgnoreCase(file.getExtension())) {continue;}
					File expFile = new File(file.localDir, file.saveName);
					if (expFile.exists()) {
						expFile.delete();
					}
				}
				cat.debug("Viewer export time out. Retry count " + (i + 1));
				printOnce(fileName1);
			}
			else {
				if (isViewerOutputReady(djob) || aborted) {
					return;
				}
				cat.debug("Viewer export error. Retry count " + (i + 1));
				printOnce(fileName1);
			}
		}
	}

	/**
	 * A missing file is accepted when a same-format file exists under localDir or the entry's
	 * option is "true"; an "oz app error" in the log makes a missing file a failure.
	 */
	private boolean isViewerOutputReady(DataJob job) {
		ExportFile outputFile;
		File expFile;
		for (int i = 0; i < exportFiles.size(); i++) {
			outputFile = (ExportFile) exportFiles.elementAt(i);
			if ("export".equalsIgnoreCase(outputFile.getExtension())) {continue;}
			expFile = new File(outputFile.localDir, outputFile.saveName);
			if (!expFile.exists()) {
				if (hasExportFile(outputFile)) {continue;}
				else if (logBuffer.toString().indexOf("oz app error") >= 0) {return false;}
				// check whether it is ignoreError
				String ignore = (String) job.exportOptions.get(outputFile.getOptionKey());
				if (ignore != null && "true".equalsIgnoreCase(ignore)) {continue;}
				else {return false;}
			}
		}
		return true;
	}

	/**
	 * Builds the AViewer parameter file from the data sections, an argument count, the task's
	 * arguments and a SaveFileName/SaveFilePath pair per entry, then runs OZAViewer with the
	 * task's retry count. Every entry is handled, including any with extension "export".
	 */
	private void exportAViewer() throws IOException, OZCPException, Exception {
		AViewerExportTask ajob = (AViewerExportTask) task;
		String repRoot = PropertiesManager.getRepositoryRootDir();
		ajob.getExportKeys();
		exportFiles = ajob.getExportFiles();
		StringBuffer buffer = null;
		ExportFile otherKeyObj;
		for (int i = 0; i < exportFiles.size(); i++) {
			otherKeyObj = (ExportFile) exportFiles.elementAt(i);
			buffer = new StringBuffer(repRoot + ((PropertiesManager.getStorageManager() == null)?File.separator:""));
			if(otherKeyObj.isUseExtensionPath()) {
				buffer.append(otherKeyObj.getExtension());
			}
			else {
				// A relative path containing ':' is used alone as an absolute path, e.g. "D:/out";
				// otherwise it is appended to the repository root.
				if(otherKeyObj.getRelativePath().indexOf(":") == -1) {
				  buffer.append(otherKeyObj.getRelativePath());
				}
				else {
					buffer = new StringBuffer();
					buffer.append(otherKeyObj.getRelativePath());
				}
			}
			
			otherKeyObj.repositoryDir = resolveDirectory(buffer.toString());
		}

		for (int i = 0; i < exportFiles.size(); i++) {
			otherKeyObj = (ExportFile) exportFiles.elementAt(i);
			// saveName is reset from generatedName, and the extension is added only when
			// hasExtension reports none.
			otherKeyObj.saveName = otherKeyObj.generatedName;
			if (!otherKeyObj.hasExtension()) {
				otherKeyObj.saveName += "." + otherKeyObj.getExtension();
			}
			
		}

		if (exportFiles.size() > 0) {
			createTempDirectories(task.getTaskId());
		}
		else {
			return;
		}

		String key;
		buffer = new StringBuffer();
		Vector propertyKeys = ajob.getDataNames();
		Hashtable propertyMap = ajob.getDataProperties();

		for (int i = 0; i < propertyKeys.size(); i++) {
			key = (String) propertyKeys.elementAt(i);
			SortProperties properties = (SortProperties) propertyMap.get(key);
			if (properties != null) {
				buffer.append(joinTokens(AViewerExportTask.toSectionKey(key), "\n", "^OZSEP^"));
				ajob.prepareData(key);
				Enumeration props = properties.propertyNames().elements();
				while (props.hasMoreElements()) {
					String propName = (String) props.nextElement();
					if (!key.equals("")) {buffer.append(key + ".");}
					buffer.append(propName + "=" + ajob.formatProperty(key, propName, properties.getProperty(propName, "")));
					buffer.append("^OZSEP^");
				}
			}
		}
		// now process the export files.
		// first add parameter count
		buffer.append("ozadoc.pcount=" + (ajob.getArgs().size() + (exportFiles.size() * 2)));
		buffer.append("^OZSEP^");
		// The count written just above is the task arguments plus two per file. Example: 3
		// arguments and 2 files give 7, with args1 to args3 for the arguments and args4 to args7
		// for the name/path pairs.
		Enumeration qe = ajob.getArgs().keys();
		int paramCount = 1;
		String pKey, pValue;
		while (qe.hasMoreElements()) {
			pKey = (String) qe.nextElement();
			pValue = (String) ajob.getArgs().get(pKey);
			// The post-increment runs after the key text is built, so the key and the name given
			// to formatProperty use the same number.
			buffer.append("ozadoc.args" + paramCount + "=" + ajob.formatProperty("", "ozadoc.args" + (paramCount++), pKey + "=" + pValue));
			buffer.append("^OZSEP^");
		}
		for (int i = 0; i < exportFiles.size(); i++) {
			otherKeyObj = (ExportFile) exportFiles.elementAt(i);
			ajob.registerFile(otherKeyObj.getFieldName().trim(), otherKeyObj);
			buffer.append("ozadoc.args" + (paramCount++));
			buffer.append("=");
			buffer.append(otherKeyObj.getFieldName() + ".SaveFileName" + "=" + otherKeyObj.saveName);
			buffer.append("^OZSEP^");
			buffer.append("ozadoc.args" + (paramCount++));
			buffer.append("=");
			buffer.append(otherKeyObj.getFieldName() + ".SaveFilePath" + "=" + otherKeyObj.localDir.getAbsolutePath());
			buffer.append("^OZSEP^");

		}

		String fileName1 = getParamFilePath(ajob.getTaskId());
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
		reportKey = task.getTaskId() + "/" + task.getCategoryName() + "/" + task.getReportName();
		errorMessage = buffer.toString();//just log
		cat.debug(errorMessage);
		// The AViewer runs through runViewer directly, not printOnce, so the root directory is not
		// deleted after this call.
		runViewer(fileName1, "AViewer");
		int maxRetries = task.getRetryCount();
		for (int i = 0; i < maxRetries; i++) {
			// Unlike the other flows, a timeout here re-runs without checking aborted.
			if (timedOut) {
				for (int j = 0; j < exportFiles.size(); j++) {
					ExportFile outputFile = (ExportFile) exportFiles.elementAt(j);
					if ("export".equalsIgnoreCase(outputFile.getExtension())) {continue;}
					File expFile = new File(outputFile.localDir, outputFile.saveName);
					if (expFile.exists()) {
						expFile.delete();
					}
				}
				cat.debug("AViewer export time out. Retry count " + (i + 1));
				runViewer(fileName1, "AViewer");
			}
			else {
				if (allFilesExist()) {break;}
				cat.debug("AViewer export error. Retry count " + (i + 1));
				runViewer(fileName1, "AViewer");
			}
		}
	}

	/**
	 * True when every entry has its file by name or a same-format file under localDir; entries
	 * with extension "export" are checked too.
	 */
	private boolean allFilesExist() {
		ExportFile otherKeyObj;
		File expFile;
		for (int i = 0; i < exportFiles.size(); i++) {
			otherKeyObj = (ExportFile) exportFiles.elementAt(i);
			expFile = new File(otherKeyObj.localDir, otherKeyObj.saveName);
			if (!expFile.exists() && !hasExportFile(otherKeyObj)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Streams one OZU document from OZDMaker into the single export entry's temp directory. The
	 * entry's saveName becomes its field name, and each data module adds its fetch unit, parameter
	 * count and arguments to the maker.
	 */
	private void exportOzu() throws IOException, OZCPException, SchedulerException {
		ExportTask exportTask = (ExportTask) task;
		String rootDir = PropertiesManager.getRepositoryRootDir();
		String[] oziNames = exportTask.getExportFormats();
		Vector oziInfos = exportTask.getDataModules();

		DataModuleInfo[] oziInfo = new DataModuleInfo[oziInfos.size()];
		oziInfos.copyInto(oziInfo);

		exportFiles = exportTask.getExportFiles();
		// Exactly one export entry is required; any other count, zero included, fails with this
		// message.
		if (exportFiles.size() != 1) {
			throw new OZCPException("[" + task.getTaskId() + "] too many export list.");
		}

		StringBuffer errBuf = new StringBuffer();
		errBuf.append("OZU Viewer Parameter\n");
		
		ExportFile exportFile = (ExportFile) exportFiles.elementAt(0);
		StringBuffer sb = new StringBuffer(rootDir + (PropertiesManager.getStorageManager() == null ? File.separator : ""));
		if (exportFile.isUseExtensionPath()) {
			sb.append(exportFile.getExtension());
		}
		else {
			sb.append(exportFile.getRelativePath());
		}
		exportFile.repositoryDir = resolveDirectory(sb.toString());
		exportFile.saveName = exportFile.fieldName;

		// With only "ozu" requested, the entry is flagged to include the OZU and not the OZD.
		if (oziNames.length == 1 && oziNames[0].equalsIgnoreCase("ozu")) {
			// ONLY OZU
			exportFile.includeOzu = true;
			exportFile.includeOzd = false;
		}

		if (exportFiles.size() > 0) {
			createTempDirectories(task.getTaskId());

			// get an OZD/OZU Maker
			OZDMaker maker = exportTask.getMaker(true);
			maker.getUSL("", "/", null);
			maker.addApplicationParameter("odi.fetchunit", "DM_PER_DATAMODULE");

			StringBuffer sbOZI = new StringBuffer();
			for (int i = 0; i < oziInfo.length; i++)
				sbOZI.append(oziInfo[i].getName() + ",");

			// Names are joined by commas with the last comma cut, e.g. "d1,d2"; the task needs at
			// least one data module or substring fails.
			String tmp = sbOZI.toString().substring(0, sbOZI.toString().length() - 1);
			maker.addApplicationParameter("odi.odinames", tmp);
			errBuf.append("odi.odinames=" + tmp + "\n");
	           
			// add ODI parameters
			exportTask.loadParameters("");

			String[] args = null;
			String[] texts = null;
			int paramCount = 0;
			Hashtable table = null;
			for (int i = 0; i < oziInfo.length; i++) {
				table = new Hashtable();
				paramCount = oziInfo[i].getParameterCount();
				args = oziInfo[i].getParameterNames();
				texts = oziInfo[i].getParameterValues();

				maker.addApplicationParameter("odi." + oziInfo[i].getName() + ".fetchunit", "DM_PER_DATAMODULE");
				errBuf.append("odi." + oziInfo[i].getName() + ".fetchunit=DM_PER_DATAMODULE\n");

				maker.addApplicationParameter("odi." + oziInfo[i].getName() + ".pcount", paramCount + "");
				errBuf.append("odi." + oziInfo[i].getName() + ".pcount=" + paramCount + "\n");

				// Each argument goes through applyParameter as "name=value" and keeps the text
				// after the first '='. Example: if "dept=10" comes back as "dept=20", the maker
				// receives "dept=20" and the table maps "dept" to "20".
				for (int j = 0; j < paramCount; j++) {
					texts[j] = exportTask.applyParameter("", "odi." + oziInfo[i].getName() + ".args" + (j + 1), args[j] + "=" + texts[j]);
					if (texts[j].indexOf("=") > 0)
						texts[j] = texts[j].substring(texts[j].indexOf("=") + 1);
					maker.addApplicationParameter("odi." + oziInfo[i].getName() + ".args" + (j + 1), args[j] + "=" + texts[j]);
					errBuf.append("odi." + oziInfo[i].getName() + ".args" + (j + 1) + "=" + args[j] + "=" + texts[j] + "\n");
					table.put(args[j], texts[j]);						
				}
				
				maker.addODIParameter(oziInfo[i].getName(), oziInfo[i].getSourceCategory(), oziInfo[i].getSourceName(), table);
			}

			// repository url stored paramters
			Vector vUrls = exportTask.getUrls();
			String[] urls = new String[vUrls.size()];
			vUrls.copyInto(urls);
			errBuf.append("urls=" + vUrls.toString() + "\n");

			// This key has no "/" between task id and category, unlike the viewer flows.
			reportKey = exportTask.getTaskId() + exportTask.getCategoryName() + "/" + exportTask.getReportName();
			reportKey = PathNormalizer.normalize(reportKey);
			
			MemoryThrottle sema = PeriodicallyCheck.sema;
			// Monitor points 2, 3, 6 and 7 log the EXE status here; points 4, 5, 6 and 7 log END
			// in run().
			if ( (LogConfigurator.monitorPoint==2 || LogConfigurator.monitorPoint==3 || LogConfigurator.monitorPoint==6 || LogConfigurator.monitorPoint==7))
				logStatus(reportKey, "EXE");

			phase = "EXE";
			errorMessage = errBuf.toString();
			PropertiesManager.setTraceUDL(this);
			
			InputStream is = maker.getOZU(exportTask.getReportName(), exportTask.getCategoryName(), urls);
			
			// byte stream --> file stream 
			FileOutputStream fos = null;
			try {
				// Copied in 2 KB blocks to localDir/saveName; a copy failure becomes an
				// IOException that fails the task.
				fos = new FileOutputStream(exportFile.localDir.getAbsolutePath() + "/" + exportFile.saveName);
				byte[] data = new byte[2048];
				int nPos = -1;
				while ((nPos = is.read(data)) >= 0) {
					fos.write(data, 0, nPos);
				}
				fos.flush();
			}
			catch (Exception e) {
				// Errors while writing the file are logged and rethrown so the task fails; the
				// stream is closed below.
				cat.error(e);
				throw new IOException("OZU file write error : " + e.getMessage());
			}
			finally {
				if (fos != null) {
					try {
						fos.close();
					}
					catch (Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * Writes the memory and queue line through the router logger when routing is on, else to the
	 * monitor log.
	 */
	private void logStatus(String name, String phase){
		if(PropertiesManager.isLogRouterEnabled()){
			OZLog logger = OZLogThreadLocal.getScMonitor("scheduler_monitor");
			logger.info(buildMemoryLogLine(name, phase,this.getConcurrentCount(), this.getWaitQueueCount()));
		} else{
			monitorLog.info(buildMemoryLogLine(name, phase,this.getConcurrentCount(), this.getWaitQueueCount()));
		}
	}

	/*
	 * 해당 Print Job 을 수행.
	 */
	private boolean printViewer() throws OZCPException, SchedulerException {
		// Prints a DataJob through the viewer: one parameter section per data name, license and
		// processor settings, the parameter file, then runs with the task's retry count and
		// returns the viewer's result.
		DataJob dataJob = (DataJob) task;

		StringBuffer paramBuf = new StringBuffer();
		Vector froms = dataJob.getDataNames();
		Hashtable root_form_table = dataJob.getDataProperties();
		Enumeration names = null;
		SortProperties table = null;
		String froms_id = null;
		String param_name = null;
		for (int i = 0; i < froms.size(); i++) {
			froms_id = (String) froms.elementAt(i);
			table = (SortProperties) root_form_table.get(froms_id);
			if (table != null) {
				// Uses the raw section key, unlike exportDocuments.
				paramBuf.append(joinTokens(DataJob.toRawSectionKey(froms_id), "\n", "^OZSEP^"));
				dataJob.prepareData(froms_id);
				
				SortProperties tmpParams = fixFetchModes(table);
				 
				names = tmpParams.propertyNames().elements();
				while (names.hasMoreElements()) {
					param_name = (String) names.nextElement();
					if (!froms_id.equals(""))
						paramBuf.append(froms_id + ".");
					paramBuf.append(param_name + "=" + dataJob.formatProperty(froms_id, param_name, tmpParams.getProperty(param_name, "")));
					paramBuf.append("^OZSEP^");
				}
			}
		}
		
		// REPOSITORY AGENT
		paramBuf.append("repository_agent.try_license_count_check=true"); 
		paramBuf.append("^OZSEP^");

		// OZ_ID
		String id = dataJob.getExportMap().getProperty("global.processorid", "");
		if (StringUtil.isEmpty(id)) {
			paramBuf.append("global.processorid=" + dataJob.getTaskId());
		} else {
			paramBuf.append("global.processorid=" + id);
		}
		paramBuf.append("^OZSEP^");
		paramBuf.append("html5svgviewer.rootpath=" + getRootFilePath(dataJob.getTaskId()));
		paramBuf.append("^OZSEP^");
		
		String filterPath = getParamFilePath(dataJob.getTaskId());
		OutputStreamWriter osw = null;
		this.errorMessage = paramBuf.toString();
		try {
			osw = new OutputStreamWriter(new FileOutputStream(filterPath), "UTF-8");
			osw.write(0xFEFF);
			osw.write(this.errorMessage);
			osw.flush();
		}
		catch (Exception e) {
			cat.error(e.getMessage());
			throw new OZCPException("Param file write error : " + e.getMessage());
		} finally {
			try {
				osw.close();
			}catch(Exception e){
				
			}
		}

		boolean result = false;
		reportKey = dataJob.getTaskId() + dataJob.getCategoryName() + "/" + dataJob.getReportName();
		
		// After a timeout, when not aborted, the print runs again; otherwise it returns once
		// checkPrintError accepts the result or the run was aborted, and prints again if not. The
		// last result is returned when the retries run out.
		result = printOnce(filterPath);
		int retryCount = dataJob.getRetryCount(); // retry count
		for (int i = 0; i < retryCount; i++) {			
			if (timedOut && !aborted) { // timed out
				cat.debug("Viewer print time out. Retry count " + (i + 1));
				result = printOnce(filterPath);
			}
			else {
				if (checkPrintError(result) || aborted) {
					return result;
				}

				cat.debug("Viewer print failed. Retry count " + (i + 1));
				result = printOnce
				(filterPath);
			}
		}
		return result;
	}
	
	/**
	 * An "oz app error" in the log forces false; a true result is first logged as a partial
	 * failure.
	 */
	private boolean checkPrintError(boolean success){
		if(logBuffer.toString().indexOf("oz app error") >=0){
			if (success) {
				cat.error("Viewer print partially failed. [" + logBuffer.toString() + "]");
			}
			else {
				cat.error("Viewer print failed. [" + logBuffer.toString() + "]");
			}
			success = false;
		}
		return success;
	}
	
	/**
	 * Changes the given table in place and returns it. For each key ending in ".fetchtype" with
	 * value "concurrent", every key ending in ".clientdmtype" with value "normal" in the whole
	 * table becomes "memory", not only keys with the same prefix. Missing values default to
	 * "batch" and "memory".
	 */
	private SortProperties fixFetchModes(SortProperties params){
		Enumeration names = params.propertyNames().elements();
		String name = null;
		
		String fetchType = null;
		String clientName = null;
		String clientType = null;
		
		while (names.hasMoreElements()) {
			name  = (String) names.nextElement();
			if(name.toLowerCase().endsWith(".fetchtype") ){
				fetchType = params.getProperty(name, "batch");
				Enumeration names1 = params.propertyNames().elements();
				while (names1.hasMoreElements()) {
					clientName  = (String) names1.nextElement();
					if(clientName.toLowerCase().endsWith(".clientdmtype") ){
						clientType = params.getProperty(clientName, "memory");						
						if(fetchType.equalsIgnoreCase("concurrent") && clientType.equalsIgnoreCase("normal")){
							params.setProperty(clientName, "memory");
							cat.debug("FETCH_MODE='CONCURRENT' AND CLIENTDMTYPE='NORMAL' does not supported.");
							cat.debug("CLIENTDMTYPE value is converted 'MEMORY'.");
						} 
					}
				}				
			}
		}			
		return params;
	}
	
	/**
	 * Rebuilds an export.format value from the entry list. For a data key "childN" it takes
	 * entries whose field name starts with "childN."; otherwise entries whose field name has no
	 * '.'. Example: entries "pdf", "xls", "child1.pdf" give "export.format=pdf/xls^OZSEP^" for the
	 * root key.
	 */
	private String buildExportList(String exportOzd, String key, String exportList) {
    	StringBuffer exportStr = new StringBuffer(key + "=");
    	ExportFile ef;
    	String relKey;
    	String childKey; 
    	int index = 0;
    	
    	if (exportOzd.startsWith("child")) {
    		relKey = exportOzd + ".";
    		for (int i = 0; i < exportFiles.size(); i++) {
    			ef = (ExportFile) exportFiles.elementAt(i);
    	    	childKey = ef.getFieldName();
            	if (childKey.startsWith(relKey)){
            		exportStr.append(ef.getExtension() + "/");
    		    	index ++;
            	}
    		}    		
    	}
    	else {
    		relKey = "";
    		for (int i = 0; i < exportFiles.size(); i++) {
    			ef = (ExportFile) exportFiles.elementAt(i);
    	    	childKey = ef.getFieldName();
            	if (childKey.indexOf(".") < 0 && childKey.startsWith(relKey)){
            		exportStr.append(ef.getExtension() + "/");
    		    	index ++;
            	}
            }
    	}
    	
      	String exportInfo = exportStr.toString();
      	if (exportInfo.endsWith("/"))
      		exportInfo = exportInfo.substring(0, exportInfo.length() - 1);
      	return exportInfo + "^OZSEP^";	

	}
	
	/**
	 * Fetches the OZD document through OZDMaker and writes it to the OZD entry's temp directory.
	 * The given Vector is the task's export list and is cut down to its last OZD entry, so other
	 * entries leave the task; with no OZD entry the task fails.
	 */
	private void exportOzd(ExportRequest exportRequest, Vector singleExportFile, Parameter[] params) throws OZCPException, IOException {
		BufferedInputStream is = null;
		BufferedOutputStream bos = null;
		ExportFile exportFile = null;

		for (int i = singleExportFile.size() - 1; i > -1; i--) {
			exportFile = (ExportFile) singleExportFile.elementAt(i);
			if (exportFile.getExtension().equalsIgnoreCase("ozd"))
				break;

			exportFile = null;
		}
		singleExportFile.removeAllElements();
		if (exportFile != null) {
			singleExportFile.add(exportFile);
		} else
			throw new OZCPException("NO ozd export info.");
		
		reportKey = task.getTaskId() + "/" + task.getCategoryName() + "/" + task.getReportName();
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("[ " + task.getTaskId() + "]\n");
			buf.append(exportRequest.describe());
			// export ozd
			OZDMaker maker = exportRequest.getMaker(true);
			maker.getUSL("", "/", null);
			buf.append(Parameter.toString(params));
			int index = -1;
		    String form_name = "";
		    String key = "";
			// Parameter names are split at the first '.': "[FORM].x" goes to addParameter("x"),
			// "d1.x" to addODIParameter("d1","x"); names without '.' are skipped.
			for (int i = 0; i < params.length; i++) {
		        index = params[i].name.indexOf(".");
		        if (index >= 0) {
		        	form_name = params[i].name.substring(0, index);
			      	key = params[i].name.substring(index + 1);
		        	if (form_name.equalsIgnoreCase("[FORM]"))
				        maker.addParameter(key, params[i].value);
		        	else 
		        		maker.addODIParameter(form_name, key, params[i].value);
		        }
			}

			buf.append(exportFile.extraParams.toString() + "\n");

			StringTokenizer st = new StringTokenizer(exportFile.extraParams.toString(), "\n");
			boolean memoAllowed = true;
			String password = "";
			// Lines of extraParams are split at their last '='; keys ending in "memoallowed" and
			// "password" set those options, e.g. "ozd.password=abc" gives password "abc". Lines
			// without '=' or with '=' at index 0 are skipped.
			while (st.hasMoreTokens()) {
				String keyValue = st.nextToken();
				int p = keyValue.lastIndexOf("=");
				if (p < 1)
					continue;

				String k = keyValue.substring(0, p).toLowerCase();
				if (k.endsWith("memoallowed"))
					memoAllowed = keyValue.substring(p + 1).equalsIgnoreCase("true");
				if (k.endsWith("password"))
					password = keyValue.substring(p + 1);
			}

			maker.setMemoAllowed(memoAllowed);
			maker.setPassword(password);
			
			if (PropertiesManager.isExecuteDebug()) {
				buf.append("END ------");
				cat.debug(buf.toString());
			}

			// ODI 을 위한 Parameter 설정.
			Parameter [] dmParams = exportRequest.getParameters();
			for (int i=0; i<dmParams.length; i++) {
				maker.addODIParameter(exportRequest.getOdiName(), dmParams[i].name, dmParams[i].value);
			}

			String url;
			// For each key ending in "frameworkurl", e.g. "ozd.X.frameworkurl", the prefix "ozd.X"
			// is the name and "ozd.X.characterset" supplies the charset.
			Vector urls = exportRequest.getExportMap().propertyNames();
			for (int i=0; i<urls.size(); i++) {
				url = (String) urls.get(i);// ozd.XXX.frameworkurl
				if (url.endsWith("frameworkurl")) {
					String skey = url.substring(0, url.lastIndexOf("."));
					maker.setFrameworkURL(skey, exportRequest.getExportMap().getProperty(url),
							exportRequest.getExportMap().getProperty(skey + ".characterset"));
				}
			}
			
			// get issue ozd file
			InputStream tis = null;
			// The plain getOZD overload is used when the request has no URLs and no collection
			// properties.
			if ((exportRequest.getUrls().length == 0) && (exportRequest.getCollectionProperties().size() == 0)) {
				tis = maker.getOZD(exportRequest.getReportName(), exportRequest.getCategoryName());
			}
			else {
				tis = maker.getOZD(exportRequest.getReportName(), exportRequest.getCategoryName(), exportRequest.getUrls(), exportRequest.getCollectionProperties());
			}

			is = new BufferedInputStream(tis);

			bos = new BufferedOutputStream(new FileOutputStream(exportFile.localDir.getAbsolutePath() + "/" + exportFile.saveName));
			byte[] data = new byte[2048];
			int nPos = -1;
			while ((nPos = tis.read(data)) > -1) {
				bos.write(data, 0, nPos);
			}
			bos.flush();
		}
		catch (OZCPException oze) {
			// The server's message is replaced by a fixed one naming the file; the cause is not
			// attached.
			throw new OZCPException("[" + exportFile.saveName +"] is not exported properly");
		}
		catch (IOException ioe) {
			throw ioe;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ie) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception ie) {
				}
			}
		}
	}
		
	private void exportReports(CompositeTask task, Vector singleExportFile, Parameter[] params) throws OZCPException, IOException {
		BufferedInputStream is = null;
		BufferedOutputStream bos = null;
		ExportFile exportFile = null;
		
		for (int i = singleExportFile.size() - 1; i > -1; i--) {
			exportFile = (ExportFile) singleExportFile.elementAt(i);
			if (exportFile.getExtension().equalsIgnoreCase("ozd"))
				break;

			exportFile = null;
		}
		singleExportFile.removeAllElements();
		if (exportFile != null) {
			singleExportFile.add(exportFile);
		} else
			throw new OZCPException("NO ozd export info.");
		
		StringBuffer reportPath = new StringBuffer();

		reportPath.append(this.task.getTaskId());
		MemoryThrottle sema = PeriodicallyCheck.sema;
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("[ " + this.task.getTaskId() + "]\n");
			buf.append(task.describe());
			// export ozd
			OZDMaker maker = task.getMaker(true);
			maker.getUSL("", "/", null);

			String[] params_name = StringUtil.split(task.getReportName(), ";");
			String[] labels = StringUtil.split(task.getCategoryName(), ";");
			addReport(maker, task, buf, params_name[0], labels[0]);

			for (int i = 1; i < task.getReportCount(); i++) {
				String ozdId = "child" + i;
				CompositeTask child = task.getChild(ozdId);
				addReport(maker, child, buf, params_name[i], labels[i]);				
				
				reportPath.append("/");
				reportPath.append(labels[i]);
				reportPath.append("/");
				reportPath.append(params_name[i]);
				reportPath.append(";");
			}
			reportKey = PathNormalizer.normalize(reportPath.toString());

			int index = -1;
		    String form_name = "";
		    String key = "";

			buf.append(exportFile.extraParams.toString() + "\n");
			StringTokenizer st = new StringTokenizer(exportFile.extraParams.toString(), "\n");
			boolean memoAllowed = true;
			String password = "";
			while (st.hasMoreTokens()) {
				String keyValue = st.nextToken();
				int p = keyValue.lastIndexOf("=");
				if (p < 1)
					continue;

				String k = keyValue.substring(0, p).toLowerCase();
				if (k.endsWith("memoallowed"))
					memoAllowed = keyValue.substring(p + 1).equalsIgnoreCase("true");
				if (k.endsWith("password"))
					password = keyValue.substring(p + 1);
			}

			maker.setMemoAllowed(memoAllowed);
			maker.setPassword(password);


			if (PropertiesManager.isExecuteDebug()) {
				buf.append("END ------");
				cat.debug(buf.toString());
			}

			if (LogConfigurator.monitorPoint==2 || LogConfigurator.monitorPoint==3 || LogConfigurator.monitorPoint==6 || LogConfigurator.monitorPoint==7)
				logStatus(reportKey, "EXE");

			// get issue ozd file
			phase = "EXE";
			errorMessage = buf.toString();
			PropertiesManager.setTraceUDL(this);
			InputStream tis = maker.getOZD();

			is = new BufferedInputStream(tis);

			bos = new BufferedOutputStream(new FileOutputStream(exportFile.localDir.getAbsolutePath() + "/" + exportFile.saveName));
			byte[] data = new byte[2048];
			int nPos = -1;
			while ((nPos = tis.read(data)) > -1) {
				bos.write(data, 0, nPos);
			}
			bos.flush();
		}
		catch (OZCPException oze) {
			throw new OZCPException("[" + exportFile.saveName +"] is not exported properly");
		}
		catch (IOException ioe) {
			throw ioe;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ie) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception ie) {
				}
			}
		}
	}
	
	private void addReport(OZDMaker maker, CompositeTask task, StringBuffer buf, String reportId, String dmId) throws OZCPException {
		IReportInfo rptInfo = maker.addReport(dmId, reportId, task.getReportAction());
		Parameter [] params = task.getParameters();
		buf.append(Parameter.toString(params));
		int index = -1;
	    String form_name = "";
	    String key = "";
		for (int i = 0; i < params.length; i++) {
	        index = params[i].name.indexOf(".");
	        if (index >= 0) {
	        	form_name = params[i].name.substring(0, index);
		      	key = params[i].name.substring(index + 1);
	        	if (form_name.equalsIgnoreCase("[FORM]"))
			        rptInfo.addParameter(key, params[i].value);
	        	else {
	        		rptInfo.addODIParameter(form_name, key, params[i].value);
	        	}
	        }
		}

		if (task.getUrls().length > 0) {
			rptInfo.addURL(task.getUrls());
		}
		
		// collection properties
		if (task.getCollectionProperties().size() > 0) {
			Hashtable table = task.getCollectionProperties();
			String tKey = null;
			Enumeration enums = table.keys();
			while (enums.hasMoreElements()) {
				tKey = (String) enums.nextElement();
				rptInfo.addProperties(tKey, (String) table.get(tKey));
			}
		}
		
        String url;
        Vector urls = task.getReportConfig().propertyNames();
        for (int i=0; i<urls.size(); i++) {
        	url = (String) urls.get(i);// ozd.XXX.frameworkurl
        	if (url.endsWith("frameworkurl")) {
        		String skey = url.substring(0, url.lastIndexOf("."));
        		rptInfo.addFrameworkURL(skey, task.getReportConfig().getProperty(url), task.getReportConfig().getProperty(skey + ".characterset"));
        	}
        }
	}

	/**
	 * Wraps a default viewer run so the viewer root directory is removed after every attempt, even
	 * when runViewer throws.
	 */
	private boolean printOnce(String filterPath) {
		try {
			return runViewer(filterPath, "default");
		} finally {
			deleteRootFile(this.task.getTaskId());
		}
	}

	private Hashtable resultTable = null;

	private String traceInfo = "";

	private String traceDetail = "";

	private boolean runViewer(String connInfo, String viewerName)
	{
		ClientManager clientmanager = ClientManager.getInstance();
		if (!PeriodicallyCheck.getInstance().isShutdown())
		{
			return false;
		}

		// Applet runs the report in a runner thread inside this JVM; other types start an external
		// viewer process. Both set timedOut and return the viewer's success flag.
		if (PropertiesManager.getViewerType().equalsIgnoreCase("Applet"))
		{
			// The task's timeout overrides the global one when above 0; the value is in minutes,
			// so 5 gives a join of 300000 ms, and 0 or less waits without limit.
			int timeoutTime = PropertiesManager.getViewerTimeout();
			int timeout = task.getViewerTimeout();
			if (timeout > 0)
				timeoutTime = timeout;

			phase = "EXE";
			PropertiesManager.setTraceUDL(this);

			reportKey = PathNormalizer.normalize(reportKey);
			if (LogConfigurator.monitorPoint == 2 || LogConfigurator.monitorPoint == 3
					|| LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7)
				logStatus(reportKey, "EXE");

			if (inMemory)
			{
				MemoryReportRunner m = null;
				if (task.getSchedulingType() == 0)
					m = new MemoryReportRunner(cat, logBuffer, connInfo, task.getTaskId());
				else
					m = new MemoryReportRunner(cat, logBuffer, connInfo);

				if (timeoutTime > 0)
				{
					m.start();
					cat.debug("Time out check start...");
					try
					{
						m.join(timeoutTime * 60 * 1000);
					} catch (InterruptedException ie)
					{
						cat.error(ie.getMessage());
					}
					// A runner still alive after the wait has timed out: the flag is set and the
					// runner is interrupted, without waiting for it again.
					if (m.isAlive())
					{
						timedOut = true;
						cat.debug("process is remove.");
						m.interrupt();
						cat.debug("Time out check finish...");
					} else
					{
						cat.debug("Time out check finish...");
						timedOut = false;
					}
				} else
				{
					m.start();
					try
					{
						m.join();
					} catch (InterruptedException ie)
					{
						cat.error(ie.getMessage());
					}
					timedOut = false;
					cat.debug("Time out check is false.");
				}

				// Replaces exportedFiles with this run's table, so retries see only the latest
				// output.
				exportedFiles = m.getResultTable();

				// For scheduling type 0 the runner's interrupted flag marks an abort, the handler
				// jumps to step 5 and the thread is removed from ClientManager.
				if (task.getSchedulingType() == 0)
				{
					aborted = m.interrupted;
					if (aborted)
						handler.setStep(5);
					clientmanager.removeThread(task.getTaskId());
				}
				return m.success;
			} else
			{
				ReportRunner m = null;
				if (task.getSchedulingType() == 0)
					m = new ReportRunner(cat, logBuffer, connInfo, task.getTaskId());
				else
					m = new ReportRunner(cat, logBuffer, connInfo);

				if (timeoutTime > 0)
				{
					m.start();
					cat.debug("Time out check start...");
					try
					{
						m.join(timeoutTime * 60 * 1000);
					} catch (InterruptedException ie)
					{
						cat.error(ie.getMessage());
					}
					if (m.isAlive())
					{
						timedOut = true;
						cat.debug("process is remove.");
						m.interrupt();
						cat.debug("Time out check finish...");
					} else
					{
						cat.debug("Time out check finish...");
						timedOut = false;
					}
				} else
				{
					m.start();
					try
					{
						m.join();
					} catch (InterruptedException ie)
					{
						cat.error(ie.getMessage());
					}
					timedOut = false;
					cat.debug("Time out check is false.");
				}

				// The print runner's counters replace the fields, while the external viewer path
				// adds to them.
				this.exportCount = m.getCopyCount();
				this.exportPath = m.getFileNames();
				this.retryCount = m.getPageCount();
				this.outputDir = m.getPrinterCode();
				this.exportName = m.getPrinterName();
				outputBuffer = m.getExportBuffer();

				if (task.getSchedulingType() == 0)
				{
					aborted = m.interrupted;
					if (aborted)
						handler.setStep(5);
					clientmanager.removeThread(task.getTaskId());
				}
				return m.success;
			}
		} else
		{
			String cmd = buildViewerCommand(viewerName);
			// The command ends with the quoted parameter file path, "/token" and the quoted
			// separator; buildCommandArray then splits it into arguments.
			cmd = cmd + "\"" + connInfo + "\" /token " + "\"" + "^OZSEP^" + "\"";

			boolean retValue = false;
			Process p = null;

			BufferedReader readerError = null;
			ViewerProcessWatcher watcher = null;
			try
			{
				reportKey = PathNormalizer.normalize(reportKey);
				if (LogConfigurator.monitorPoint == 2 || LogConfigurator.monitorPoint == 3
						|| LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7)
					logStatus(reportKey, "EXE");

				phase = "EXE";
				PropertiesManager.setTraceUDL(this);

				// Started from an argument array so paths with spaces stay one argument.
				p = Runtime.getRuntime().exec(buildCommandArray(cmd, connInfo));

				// Viewerのタイムアウトを設定
				watcher = new ViewerProcessWatcher(this, p);
				// The watcher thread tracks the timeout; its verdict is read in the finally block
				// below.
				watcher.start();

				PeriodicallyCheck.addProcess(p);
				readerError = null;
				try
				{
					// A new buffer per run, so error checks see only the latest run's output;
					// lines are appended without line breaks.
					this.logBuffer = new StringBuffer();
					readerError = new BufferedReader(new InputStreamReader(p
							.getInputStream()));

					boolean outputFlag = false;
					int step = 0;
					boolean outputFlagExport = false;
					int step_Export = 0;
					boolean outputFlagOza = false;
					int step_Oza = 0;

					String s1 = readerError.readLine();
					while (s1 != null)
					{
						logBuffer.append(s1);
						// 開始部分をチェック
						if (!outputFlag)
						{
							//oz printer エレメントを見つける
							if (s1.indexOf("oz printer") >= 0)
								outputFlag = true;
						}
						// 終了確認
						if (outputFlag && s1.indexOf("/oz printer") >= 0)
						{
							outputFlag = false;
						}
						if (outputFlag)
						{
							// step counts lines from the first output line and is not reset, so
							// these cases match the overall line index while inside the "oz
							// printer" block; a "0" on the third line overall means success.
							switch (step)
							{
							case 2:
								// 状態（0:成功）
								if ("0".equals(s1))
									retValue = true;
								else
									retValue = false;
								break;
							case 4:
								outputDir = s1;
								break;
							case 5:
								exportCount = exportCount + StringUtil.toInt(s1, 0);
								break;
							case 6:
								retryCount = retryCount + StringUtil.toInt(s1, 0);
								break;
							case 7:
								if (exportPath != null && exportPath.length() > 0)
									exportPath = exportPath + ";" + s1;
								else
									exportPath = s1;
								break;
							case 9:
								exportName = s1;
								break;
							}
						}
						step++;

						// oz export エレメントを見つける
						if (!outputFlagExport)
						{
							if (s1.indexOf("oz export") >= 0)
							{
								// step_Export restarts at the opening line, so case 4 is the
								// fourth line after "oz export" and case 6 the sixth.
								outputFlagExport = true;
								step_Export = 0;
							}
						}
						// 終了確認
						if (outputFlagExport && s1.indexOf("/oz export") >= 0)
						{
							outputFlagExport = false;
						}
						if (outputFlagExport)
						{
							switch (step_Export)
							{
							case 4:
								retryCount = retryCount + StringUtil.parseInt(s1);
								break;
							case 6:
								outputBuffer.append(s1);
							}
						}
						step_Export++;

						// oza export エレメントを見つける
						if (!outputFlagOza)
						{
							if (s1.indexOf("oza export") >= 0)
							{
								outputFlagOza = true;
								step_Oza = 0;
							}
						}
						// 終了したら読み込みを終える
						if (outputFlagOza && s1.indexOf("/oza export") >= 0)
						{
							// The closing "/oza export" line stops reading at once.
							break;
						}
						if (outputFlagOza)
						{
							switch (step_Oza)
							{
							case 1:
								String filePath = s1;
								break;
							case 2:
								String inputPath = s1;
								break;
							case 3:
								String inputName = s1;
								break;
							case 4:
								retryCount = retryCount + StringUtil.parseInt(s1);
								break;
							case 5:
								String err = s1;
								break;
							}
						}
						step_Oza++;
						s1 = readerError.readLine();
					}
				} catch (Exception e)
				{
					cat.error("Error : " + e.getMessage());
				} finally
				{
					try
					{
						readerError.close();
					} catch (Exception e2)
					{
					}
				}

				// Waits for the process after its output has been read.
				p.waitFor();
			} catch (IOException e)
			{
				e.printStackTrace();
				cat.error(e.getMessage());
			} catch (Exception e)
			{
				e.printStackTrace();
				cat.error(e.getMessage());
			} finally
			{
				if (watcher != null)
				{
					// The watcher's verdict sets timedOut, and the watcher is told to stop.
					timedOut = watcher.isTimedOut();
					watcher.setStopped(true);
				}
				try
				{
					if (p != null)
					{
						// The process is destroyed only when PeriodicallyCheck still had it
						// registered.
						boolean isRemove = PeriodicallyCheck.removeProcess(p);
						if (isRemove)
						{
							p.destroy();
						}
					}
				} catch (Throwable th)
				{
					th.printStackTrace();
					cat.error(th.getMessage());
				}
			}

			return retValue;
		}
	}

	/**
	 * Splits the viewer command into executable, option, connection info, token, token value and
	 * scheduler flag. The command must contain ozcViewer.exe (or OZAViewer.exe) followed by a space
	 * and a 5-character option. For example, "viewer/ozcViewer.exe /file " gives
	 * "viewer/ozcViewer.exe" and "/file".
	 */
	private String[] buildCommandArray(String cmd, String connInfo)
	{
		// コマンド行を実行ファイル、オプション、接続情報、トークンに分割する
		String token = cmd.lastIndexOf("ozcViewer.exe") >= 0 ? "ozcViewer.exe" : "OZAViewer.exe";
		String[] cmdArray = new String[6];
		int intIndex = cmd.lastIndexOf(token);
		cmdArray[0] = cmd.substring(0, intIndex + token.length());
		// Takes the five characters after the space that follows the exe name, e.g. "/file"; the
		// command must contain them or substring throws.
		cmdArray[1] = cmd.substring(intIndex + token.length() + 1, intIndex
				+ token.length() + 6);
		cmdArray[2] = "\"" + connInfo + "\"";
		cmdArray[3] = "/token";
		cmdArray[4] = "\"^OZSEP^\"";
		cmdArray[5] = "/runToScheduler";
		return cmdArray;
	}

	// Viewerの起動コマンドを組み立てる
	private String buildViewerCommand(String report)
	{
		// Builds the start of the viewer command for viewer types EXE and Sun1.3; any other type
		// gives "". For EXE a "viewer/" folder in the working directory wins, then the configured
		// home with the exe name trimmed or a '/' added. Example: home "C:/oz/ozcViewer.exe" gives
		// "C:/oz/ozcViewer.exe /file ".
		StringBuffer buf = new StringBuffer();

		String p = PropertiesManager.getViewerType();

		String viewer_home = PropertiesManager.getViewerDir();

		if (p.equalsIgnoreCase("EXE"))
		{
			//EXE形式のViewerの名前を得る。
			if (report.equalsIgnoreCase("AViewer"))
			{
				String aviewer_exe = "OZAViewer.exe";
				String aviewer_home = PropertiesManager.getAViewerDir();
				if (new File("viewer/" + aviewer_exe).exists())
					buf.append("viewer/");
				else if (aviewer_home != null && aviewer_home.length() > 0)
				{
					if (aviewer_home.toLowerCase().endsWith(aviewer_exe.toLowerCase()))
						buf.append(aviewer_home.substring(0, aviewer_home.length()
								- aviewer_exe.length()));
					else if (!aviewer_home.endsWith("/"))
						buf.append(aviewer_home + "/");
					else
						buf.append(aviewer_home);
				} else
					buf.append("");
				buf.append(aviewer_exe + " /file ");
			} else
			{
				if (new File("viewer/ozcViewer.exe").exists())
					buf.append("viewer/");
				else if (viewer_home == null || viewer_home.length() <= 0)
					buf.append("");
				else
				{
					if (viewer_home.toLowerCase().endsWith("ozcViewer.exe".toLowerCase()))
						buf.append(viewer_home.substring(0, viewer_home.length()
								- "ozcViewer.exe".length()));
					else if (!viewer_home.endsWith("/"))
						buf.append(viewer_home + "/");
					else
						buf.append(viewer_home);
				}
				buf.append("ozcViewer.exe" + " /file ");
			}
		} else if (p.equalsIgnoreCase("Sun1.3"))
		{
			// When java.home ends in "jre", its last three characters are replaced by "bin\\",
			// e.g. "/opt/java/jre" gives "/opt/java/bin\\"; otherwise no directory is put in
			// front.
			String jre = System.getProperty("java.home");

			String bindir = "";
			if (jre != null && jre.length() >= 1)
			{
				if (jre.endsWith("jre"))
				{
					jre = jre.substring(0, jre.length() - 3);
					jre = jre + "bin\\";
					bindir = jre;
				}
			}

			String oz13app_jar = "oz13app.jar";
			if (new File("viewer/" + oz13app_jar).exists())
			{
				buf.append(bindir);
				buf.append("JavaW -cp viewer/oz13app.jar oz.application.OZIEApplication");
				buf.append(" /ozpath viewer/");
			} else
			{
				String oz13app = null;
				if (viewer_home != null && viewer_home.length() > 0)
				{
					if (viewer_home.toLowerCase().endsWith(oz13app_jar))
						oz13app = viewer_home;
					else if (!viewer_home.endsWith("/"))
						oz13app = viewer_home + "/" + oz13app_jar;
					else
						oz13app = viewer_home + oz13app_jar;
				} else
					oz13app = oz13app_jar;

				buf.append(bindir);
				oz13app = oz13app + " oz.application.OZIEApplication";
				buf.append("JavaW -cp " + oz13app);
			}
			buf.append(" /slp false");
		}

		return buf.toString();
	}

	/**
	 * [FORM] parameters become connection.args1..N with connection.pcount; then for each ODI of
	 * the report, parameters prefixed with its path become odi.<path>.argsN with a count, and
	 * odi.odinames lists the paths. Example: "[FORM].y" with value "2" gives
	 * "connection.args1=y=2". The first argument is not used.
	 */
	private String buildOdiParameters(String connInfo, Parameter[] parameters)
			throws OZCPException
	{
		ExportRequest r = (ExportRequest) task;
		StringBuffer msg = new StringBuffer();
		int pcount = 0;
		for (int i = 0; i < parameters.length; i++)
		{
			if (parameters[i].name.startsWith("[FORM]."))
			{
				pcount++;
				msg.append("connection.args" + pcount + "="
						+ parameters[i].name.substring(7) + "=" + parameters[i].value
						+ "^OZSEP^");
			}
		}

		msg.append("connection.pcount=" + pcount + "^OZSEP^");

		// odi.
		OdiDocument[] odis = task.getSchedulerAPI(false).getODIList(r.getReportName(),
				r.getCategoryName());

		int pcount2 = 0;
		for (int j = 0; j < odis.length; j++)
		{

			pcount2 = 0;
			for (int i = 0; i < parameters.length; i++)
			{
				if (parameters[i].name.startsWith(odis[j].getPath() + "."))
				{
					pcount2++;
					msg.append("odi." + odis[j].getPath() + ".args" + pcount2 + "="
							+ parameters[i].name.substring(odis[j].getPath().length() + 1)
							+ "=" + parameters[i].value + "^OZSEP^");
				}
			}
			msg.append("odi." + odis[j].getPath() + ".pcount=" + pcount2 + "^OZSEP^");
		}

		if (odis.length > 0)
		{
			msg.append("odi.odinames=" + odis[0].getPath());
			for (int i = 1; i < odis.length; i++)
			{
				msg.append("," + odis[i].getPath());
			}
			msg.append("^OZSEP^");
		}

		return msg.toString();
	}

	/**
	 * Logs in to the server and, for each ODI of the report, sends the parameters whose names
	 * start with its path, prefix removed, through setSettingScheduledDM under "<path>.odi".
	 */
	private void setScheduledOdiParameters(String connInfo, Parameter[] parameters)
			throws OZCPException
	{

		ExportRequest r = (ExportRequest) task;
		OZFrameworkSchedulerAPI api = task.getSchedulerAPI(false);
		api.loginToServer();

		OdiDocument[] odis = task.getSchedulerAPI(false).getODIList(r.getReportName(),
				r.getCategoryName());

		int pcount2 = 0;
		for (int j = 0; j < odis.length; j++)
		{

			pcount2 = 0;
			java.util.Vector ks = new java.util.Vector();
			java.util.Vector vs = new java.util.Vector();
			for (int i = 0; i < parameters.length; i++)
			{
				if (parameters[i].name.startsWith(odis[j].getPath() + "."))
				{
					pcount2++;
					String key = parameters[i].name.substring(odis[j].getPath().length() + 1);
					String val = parameters[i].value;
					ks.add(key);
					vs.add(val);
				}
			}
			Parameter[] args = new Parameter[pcount2];
			for (int i = 0; i < pcount2; i++)
			{
				args[i] = new Parameter((String) ks.elementAt(i), (String) vs
						.elementAt(i));
			}
			api.setSettingScheduledDM(false, odis[j].getGroup(), odis[j] //ダイナミックマッピング設定
					.getCategory(), odis[j].getPath() + ".odi", args, "");
		}
	}

	/**
	 * @exception 不正なディレクトリを指定されたときにIOExceptionを投げる。
	 *                既存のディレクトリが指定されたときはそのまま返す。 作成が可能なディレクトリが指定された場合は作成して返す
	 */
	private File resolveDirectory(String filepath) throws IOException
	{
		// A null path gives the working directory.
		if (filepath == null)
			return new File(".");
		File retFile = null;

		//UNC形式の場合の特別な処理
		if (filepath.startsWith("\\\\"))
		{
			// The leading double backslash of a UNC path is kept outside normalize and put back in
			// front.
			retFile = new File("\\\\" + PathNormalizer.normalize(filepath.substring(2)));
		} else
			retFile = new File(PathNormalizer.normalize(filepath));

		// Directories are created only without a storage manager; a failed mkdirs is accepted when
		// the directory exists anyway, e.g. made by another runner at the same moment.
		if (PropertiesManager.getStorageManager() == null)
		{
			if (!retFile.exists())
			{
				if (!retFile.mkdirs() && !retFile.exists())
				{
					throw new IOException(filepath + ": Can't make directory");
				}
			}
		}
		return retFile;
	}

	/**
	 * Thread body: picks cat, sets the log route, dispatches on the task type, and in its finally
	 * releases a permit of PeriodicallyCheck.sema, so the caller must have taken one before
	 * starting this thread. It also logs END, sets phase and the elapsed time and reports this
	 * runner to PropertiesManager.
	 */
	@Override
	public void run()
	{
		String logLevel = task.getExportMap().getProperty(
				"global.serverloglevel", "");
		String accessId = task.getExportMap().getProperty("global.accessid", "");

		// Only the exact lower-case value "forcedebug" selects the force-debug logger.
		if (logLevel.equals("forcedebug"))
		{
			forceDebugLog.setPriority("FORCEDEBUG");
			cat = forceDebugLog;
		} else
		{
			cat = debugLog;
		}

		if (PropertiesManager.isLogRouterEnabled(accessId))
		{
			OZLogThreadLocal.set(accessId);
			cat.setRouteKey(StringUtil.toRouteKey(accessId));
		}

		long t = System.currentTimeMillis();

		try
		{
			// Codes 1 to 6 pick the direct, OZU, simple basic, print, composite and AViewer
			// runners; any other code runs the basic export.
			int x = task.getTaskType();
			switch (x)
			{
			case 1:
				cat.debug("TaskExecute Start TASK_DIRECT...");
				runDirectTask();
				break;
			case 2:
				cat.debug("TaskExecute Start TASK_OZU...");
				runOzuTask();
				break;
			case 3:
				cat.debug("TaskExecute Start TASK_SDM...");
				runBasicTaskSimple();
				break;
			case 4:
				cat.debug("TaskExecute Start TASK_PRINT...");
				runPrintTask();
				break;
			case 5:
				cat.debug("TaskExecute Start TASK_BASIC_EX...");
				runBasicExTask();
				break;
			case 6:
				cat.debug("TaskExecute Start AViewerTag...");
				runAViewerTagTask();
				break;
			default:
				cat.debug("TaskExecute Start TASK_BASIC...");
				runBasicTask();
				break;
			}
		} finally
		{
			// Released whatever happened in the task, so the permit count stays balanced.
			PeriodicallyCheck.sema.release();

			if (LogConfigurator.monitorPoint == 4 || LogConfigurator.monitorPoint == 5
					|| LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7)
				logStatus(reportKey, "END");
			phase = "END";
			// Elapsed milliseconds, e.g. a run ending 2500 ms after t stores 2500.
			startTime = System.currentTimeMillis() - t;
			PropertiesManager.setTraceUDL(this);
			PropertiesManager.setIdleTime(System.currentTimeMillis());
		}
	}

    private String logFile = "";

    private String errorLog = "";

    /**
     * Wrapper for DataJob tasks, in the shape the other runXxxTask methods share: license check,
     * beginRun, execution, success entry in the result log; on any Throwable a failure entry,
     * error mails and the failure hook; finally the task is kept or deleted and set to state 'W'.
     */
    private void runDirectTask() {
        try {
            checkLicense();

            task.beginRun();
            cat.info("[Task : " + task.getTaskId() + "] ** Task is started.");

            DataJob task2 = (DataJob) task;
            task2.prepare();
            runDirectExport();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            System.out.println(ex);
            ex.printStackTrace();
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            // A SchedulerException logs its origin exception as the cause instead of the wrapper.
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            // Sender notification goes to the configured address (canRun true), recipient
            // notification to the task's recipients; mail errors here are only logged.
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                    cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                // Scheduling type 2 keeps the task listed but inactive; other types delete the
                // task file and drop the task.
                if (task.getSchedulingType() == 2) {
                    task.setActive(false);
                    if (cat.isDebugEnabled()) {
                        task.dump();
                    }
                } else {
                    deleteFinishedTask();
                }
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskDirect :" + e.getMessage());
            }
        }
    }

    /**
     * AViewer task wrapper; no prepare() call, unlike the DataJob wrapper.
     */
    private void runAViewerTagTask() {
        try {
            checkLicense();

            task.beginRun();
            cat.info("[AViewrTag Task : " + task.getTaskId() + "] ** Task is started.");
            runAViewerExport();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[AViewrTag Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                	cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[AViewrTag Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                if (task.getSchedulingType() == 2) {
                    task.setActive(false);
                    if (cat.isDebugEnabled()) {
                        task.dump();
                    }
                } else {
                    deleteFinishedTask();
                }
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskAViewerTag :" + e.getMessage());
            }
        }
    }

    /**
     * Print task wrapper around runViewerPrint.
     */
    private void runPrintTask() {
        try {
            checkLicense();

            task.beginRun();
            cat.info("[Task : " + task.getTaskId() + "] ** Task is started.");
            runViewerPrint();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            System.out.println(ex);
            ex.printStackTrace();
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                    cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                if (task.getSchedulingType() == 2) {
                    task.setActive(false);
                    if (cat.isDebugEnabled()) {
                        task.dump();
                    }
                } else {
                    deleteFinishedTask();
                }
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskPrint :" + e.getMessage());
            }
        }
    }

    /**
     * OZU task wrapper around runExport.
     */
    private void runOzuTask() {
        try {
            checkLicense();

            task.beginRun();
            cat.info("[Task : " + task.getTaskId() + "] ** Task is started.");
            runExport();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            System.out.println(ex);
            ex.printStackTrace();
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                    cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                if (task.getSchedulingType() == 2) {
                    task.setActive(false);
                    if (cat.isDebugEnabled()) {
                        task.dump();
                    }
                } else {
                    deleteFinishedTask();
                }
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskOZU :" + e.getMessage());
            }
        }
    }

    /**
     * Basic export wrapper: parameters are converted and logged before the export, and a kept task
     * is dumped on every run, not just in debug.
     */
    private void runBasicTask() {
        try {
            checkLicense();

            ExportRequest task2 = (ExportRequest) task;

            task.beginRun();
            cat.info("[Task : " + task.getTaskId() + "] ** Task is started.");

            task2.convertParameters();
            Parameter[] pa = task2.getParameters();
            cat.debug("---- Converted Parameter List. ----");
            for (int i = 0; i < pa.length; ++i) {
                cat.debug(pa[i].name + " = " + pa[i].value);
            }
            cat.debug("-----------------------------------");

            executeExportTask();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            System.out.println(ex);
            ex.printStackTrace();
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                    cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                if (task.getSchedulingType() == 2) {
                    task.setActive(false);
                    task.dump();
                } else {
                    deleteFinishedTask();
                }
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskBasic :" + e.getMessage());
            }
        }
    }

    /**
     * Mail-only wrapper around executeMailTask.
     */
    private void runBasicTaskSimple() {
        try {
            checkLicense();

            BasicTask task2 = (BasicTask) task;

            task.beginRun();
            cat.info("[Task : " + task.getTaskId() + "] ** Task is started.");

            task2.convertParameters();
            Parameter[] pa = task2.getParameters();
            cat.debug("---- Converted Parameter List. ----");
            for (int i = 0; i < pa.length; ++i) {
                cat.debug(pa[i].name + " = " + pa[i].value);
            }
            cat.debug("-----------------------------------");

            executeMailTask();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            System.out.println(ex);
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                    cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                if (task.getSchedulingType() == 2) {
                    task.setActive(false);
                    task.dump();
                } else {
                    deleteFinishedTask();
                }
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskBasic :" + e.getMessage());
            }
        }
    }

    /**
     * Composite wrapper: when there is more than one child, children "child1" up to count minus
     * one have their parameters converted too.
     */
    private void runBasicExTask() {
        try {
            checkLicense();
            CompositeTask task2 = (CompositeTask) task;

            task.beginRun();
            cat.info("[Task : " + task.getTaskId() + "] ** Task is started.");

            task2.convertParameters();

            if(task2.getChildCount() > 1){
	            for (int i = 1; i < task2.getChildCount(); i++) {
	            	task2.getChild("child" + i).convertParameters();
	            }
            }
            
            Parameter[] pa = task2.getParameters();
            cat.debug("---- Converted Parameter List. ----");
            for (int i = 0; i < pa.length; ++i) {
                cat.debug(pa[i].name + " = " + pa[i].value);
            }
            cat.debug("-----------------------------------");

            exportReport();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            System.out.println(ex);
            ex.printStackTrace();
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                    cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                if (task.getSchedulingType() == 2) {
                    task.setActive(false);
                    task.dump();
                } else {
                    deleteFinishedTask();
                }
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskBasicEx :" + e.getMessage());
            }
        }
    }

    /**
     * Merges the collected page info entries into one bracketed list.
     */
    private String getExportPageInfo() {
        // Joins adjacent bracketed lists, e.g. "[1,2][3]" gives "[1,2,3]"; an empty buffer gives
        // "[]".
        if (outputBuffer.toString().length() == 0) {
            return "[]";
        }

        return outputBuffer.toString().replaceAll("\\]\\[", ",");
    }

    /**
     * Writes the execution result of the task to the result log.
     */
    public void writeResultLog(String msg) {

        // Builds one result entry from task fields and writes it through the per-server result
        // logger under a lock shared by all runners; a null message counts as empty.
        if (msg == null) {
            msg = "";
        }
        StringBuffer contents = new StringBuffer();
        new StringBuffer(60);
        String now = formatNow();

        contents.append("#\u001e#\u001e#\u001e" + task.getOwnerId() + "\r\n");
        // The date part takes the year, month and day digits from the formatted time, dropping the
        // dashes.
        contents.append(now.substring(0, 4) + now.substring(5, 7) + now.substring(8, 10));
        contents.append(" : " + task.getTaskId());
        contents.append("\r\nCompletedTime=" + now + task.getCompletedTimeSuffix());
        contents.append("\r\nIsSuccessful=" + handler.getStatus());

        // Report file and parameter line depend on the task type; OZU tasks list each data module
        // as "odiName=name|p=v,..." followed by "||", and AViewer tasks have no parameter line.
        if (task.getTaskType() == SchedulerTask.TASK_BASIC) {
            contents.append("\r\nReportFile=" + ((ExportRequest) task).getReportFile());
            contents.append("\r\nParameterInfo=" + Parameter.toString(((ExportRequest) task).getParameters()));
        } else if (task.getTaskType() == SchedulerTask.TASK_OZU) {
            contents.append("\r\nReportFile=" + ((ExportTask) task).getReportFile());
            Vector v = ((ExportTask) task).getDataModules();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < v.size(); i++) {

                DataModuleInfo dmi = (DataModuleInfo) v.elementAt(i);
                sb.append("odiName=");
                sb.append(dmi.getOdiName());
                sb.append("|");
                int pCount = dmi.getParameterCount();
                for (int p = 0; p < pCount; p++) {
                    sb.append(dmi.getParameterNames()[p]);
                    sb.append("=");
                    sb.append(dmi.getParameterValues()[p]);
                    if (p != pCount - 1) {
                        sb.append(",");
                    }
                }
                sb.append("||");
            }
            contents.append("\r\nParameterInfo=" + sb.toString());
        } else if (task.getTaskType() == SchedulerTask.TASK_SDM) {
            contents.append("\r\nReportFile=" + ((BasicTask) task).getReportFile());
            contents.append("\r\nParameterInfo=" + Parameter.toString(((BasicTask) task).getParameters()));
        }  else if (task.getTaskType() == SchedulerTask.TASK_BASIC_EX) {
            contents.append("\r\nReportFile=" + ((CompositeTask) task).getReportFile());
            contents.append("\r\nParameterInfo=" + Parameter.toString(((CompositeTask) task).getParameters()));
        }  else if (task.getTaskType() == SchedulerTask.TASK_AVIEWER) {
            contents.append("\r\nReportFile=" + ((AViewerExportTask) task).getReportFile());
        } else {

            contents.append("\r\nReportFile=" + ((DataJob) task).getReportFile());
            contents.append("\r\nParameterInfo=" + Parameter.toString(((DataJob) task).getParameters()));
        }
        contents.append("\r\nSchedulingType=" + task.getSchedulingTypeStr());

        contents.append("\r\nExportFileList=");
        String exportFileList = "";
        // Repository paths joined by "|", e.g. "/a.pdf|/b.xls"; empty when nothing was moved.
        if (exportedFilePaths != null && exportedFilePaths.size() > 0) {
            int i = 0;
            for (; i < exportedFilePaths.size() - 1; i++) {
                exportFileList += exportedFilePaths.elementAt(i) + "|";
            }
            exportFileList += exportedFilePaths.elementAt(i);
        }
        contents.append(exportFileList);

        this.errorMsg = msg;
        // Line breaks become control character 31 so the message stays on one line of the entry.
        contents.append("\r\nErrorMsg=" + msg.replace('\n', (char) 31));

        contents.append("\r\nformCategoryName=" + task.getCategoryName());
        contents.append("\r\ntask_name=" + task.getTaskName());
        contents.append("\r\ntask_group=" + task.getTaskGroupName());
        contents.append("\r\nexportPageInfo=" + getExportPageInfo());

        // One lock for all runners, so entries from parallel tasks are written one at a time.
        synchronized (EMPTY_ARGS) {
            try {
                OZLog taskLogger = getTaskLogger(); // This method will throw IOException.
                taskLogger.info(contents);
            } catch (IOException ex2) {
                cat.fatal("Fatal!!! Logging execution result is failed!! Can't open result log file!!", ex2);
            }
        }
    }
    /**
     * Names of result loggers that already have an appender; static, so all runners share it.
     */
    static Hashtable registry = new Hashtable();

	/**
	 * The logger name comes from the server directory name, e.g. "srv1/ScheduledTask", so tasks of
	 * one server share one result.log under the task info directory. The first call for a name
	 * adds a size-rolling or daily appender writing "%m%n"; later calls only look the logger up.
	 */
	private final OZLog getTaskLogger() throws IOException{
		String taskId = ServerDirectory.getDirName(task.getServerInfo());
		String loggerName = taskId + "/ScheduledTask";
		// A logger made once keeps its file appender: later runs find it in the registry under
		// loggerName ("<taskId>/ScheduledTask") and add no second one.
		if(registry.get(loggerName) != null) return (logger = OZLogManager.getLogger(loggerName));

		logger = OZLogManager.getLogger(loggerName);
		logger.setPriority("INFO");

		String logFilePath = PropertiesManager.getTaskInfoDir() + '/' + taskId + '/' + "result.log";
		OZAppenderSuper appender = createAppenderByType(PropertiesManager.getResultAppenderType());
		appender.setName(loggerName);
		if (appender instanceof IRollingFileAppender) {
			((IRollingFileAppender)appender).setFile(logFilePath);
			((IRollingFileAppender)appender).setImmediateFlush(true);
			((IRollingFileAppender)appender).setAppend(true);
			((IRollingFileAppender)appender).setMaxBackupIndex(StringUtil.toInt(PropertiesManager.getMaxResultBackupIndex()+""));
			((IRollingFileAppender)appender).setMaxFileSize(PropertiesManager.getMaxResultFileSize() + "");
		}

		if (appender instanceof IDailyRollingFileAppender) {
			((IDailyRollingFileAppender)appender).setFile(logFilePath);
			((IDailyRollingFileAppender)appender).setDatePattern(PropertiesManager.getResultDatePattern());
			((IDailyRollingFileAppender)appender).setImmediateFlush(true);
			((IDailyRollingFileAppender)appender).setAppend(true);
		} 
		
		if (appender.getClass().getPackage().toString().endsWith("logback")) {
			appender.setLayout("%m%n");
		
		} else {
			appender.setLayout("%m%n");
			
		}
		appender.activateOptions();

		((ICategory)logger).addAppender(appender);
		// setAdditivity is not available on every logger implementation
		try {
			// setAdditivity(false) is called by reflection when the logger class has it, so
			// entries stay out of parent loggers; any error is ignored.
			Method meth = logger.getClass().getMethod("setAdditivity", new Class[] {boolean.class});
			if(meth != null) meth.invoke(logger, new Object[]{Boolean.FALSE});
		} catch(Throwable t) {
		}

		registry.put(loggerName, loggerName);
		return logger;
	}
	/**
	 * A type equal to the default rolling type, ignoring case, gives a size-rolling appender;
	 * anything else gives a daily one.
	 */
	private OZAppenderSuper createAppenderByType(String type) {
		if(type.equalsIgnoreCase(PropertiesManager.getDefaultRollingType()))
			return createRollingFileAppender();
		return createDailyRollingFileAppender();
	}
	/**
	 * Three class names are passed to OZServerSystem.getAppender; any failure becomes
	 * IllegalArgumentException, which stops the caller.
	 */
	private OZAppenderSuper createRollingFileAppender() {
		try {
			return (OZAppenderSuper) OZServerSystem.getAppender(
				"com.ralreto.log4oz.ver2.OZRollingFileAppender",
				"com.ralreto.log4oz.OZRollingFileAppender",
				"com.ralreto.logback.OZRollingFileAppender");
		} catch (Throwable e) {
			throw new IllegalArgumentException("Illeagal Appender Type : RollingFile");
		}
	}

	private OZAppenderSuper createDailyRollingFileAppender() {
		try {
			OZAppenderSuper appender = (OZAppenderSuper) OZServerSystem.getAppender(
				"com.ralreto.log4oz.ver2.OZDailyRollingFileAppender",
				"com.ralreto.log4oz.OZDailyRollingFileAppender",
				"com.ralreto.logback.OZDailyRollingFileAppender");
			((IDailyRollingFileAppender)appender).setDatePattern(PropertiesManager.getResultDatePattern());
			((IDailyRollingFileAppender)appender).setImmediateFlush(true);
			return appender;
		} catch (Throwable e) {
			throw new IllegalArgumentException("Illeagal Appender Type : DailyRollingFile");
		}
	}

	/*
	 * Deletes the task-info file of a task that has no more scheduled running time
	 * and removes the task from the task list of its server.
	 */
	private final void deleteFinishedTask(){
		// Synchronized on the shared list so two runners do not change the per-server lists at
		// once.
		synchronized(taskInfoVector){
			// A failed file delete is only logged; the list update still runs.
			if(!task.deleteTaskFile()){
				cat.error("[fileName : "+task.getTaskFilePath()+"] Can't delete a task-info file.");
			}
			Vector taskList;
			// A task with a positive taskwait_timeout that has not started stays listed.
			if((StringUtil.toIntOrDefault(task.getConfigMap().getProperty("taskwait_timeout") , 0) > 0) && !task.isStarted()){
				// the task is kept in the task list
			}else{
				taskList = null;
				ServerInfo serverInfo = task.getServerInfo();
				// The per-server list is found by comparing its element 0 with the task's server
				// info.
				for(int i=0;i<taskInfoVector.size();i++){
					taskList = (Vector)taskInfoVector.elementAt(i);
					if(serverInfo.equals(taskList.elementAt(0))) break;
				}

				if(!taskList.removeElement(task)){
					cat.error("[Task : "+task.getTaskId()+"] Can't find "
							+ "config object in taskInfoVector object.");
				}
			}
			cat.info("%% Because Task ["+task.getTaskId()+"] has no more scheduled running time, task is deleted. %%");
		}
	}

	/**
	 * Each real entry gets "<temp>/<fieldName>_<sessionId>", e.g. field "pdf" and id "T1.x" give
	 * ".../pdf_T1.x"; mkdirs results are not checked.
	 */
	private void createTempDirectories( String sessionId){
		final String SEP = File.separator;

		ExportFile exportFile = null;
		String tempPath = null;

		for(int ii = 0; ii < exportFiles.size(); ii++){
			exportFile = (ExportFile)exportFiles.elementAt(ii);
			if("export".equalsIgnoreCase(exportFile.getExtension())) continue;

			tempPath = PropertiesManager.getTempRepositoryDir() + SEP + exportFile.getFieldName() + "_" + sessionId;
			exportFile.localDir = new File(PathNormalizer.normalize(tempPath));
			exportFile.localDir.mkdirs();
		}
	}

	/**
	 * Removes every entry's temp directory that exists, with its content.
	 */
	private void deleteTempDirectories(String sessionID){

		ExportFile exportFile = null;
		for(int ii = 0; ii < exportFiles.size(); ii++){
			exportFile = (ExportFile)exportFiles.elementAt(ii);
			if(exportFile.localDir != null && exportFile.localDir.exists()) deleteRecursively(exportFile.localDir);
		}
	}

	/**
	 * Depth-first: files and subdirectories go before the folder itself.
	 */
	private void deleteRecursively(File folder){
		File[] files = folder.listFiles();
		for(int ii = 0; ii < files.length; ii++){
			if(files[ii].isDirectory()) deleteRecursively(files[ii]);
			else files[ii].delete();
		}
		folder.delete();
	}

	/**
	 * Deletes everything below the given directory but keeps the directory itself.
	 */
	private void deleteDirectoryContents(File tempDir) {
		File[] files = tempDir.listFiles();
		for(int ii = 0; ii < files.length; ii++){
			if(files[ii].isDirectory()) deleteDirectoryContents(files[ii]);
			else files[ii].delete();
		}
	}

	/**
	 * Moves everything in each entry's temp directory, recursively, not only saveName; entries
	 * flagged skipMove or lacking a repository directory are skipped.
	 */
	private void moveFilesToRepository() {
		
		ExportFile exportFile = null;
		FileWapper targetDir = null;
		
		for (int ii = 0; ii < exportFiles.size(); ii++) {
			exportFile = (ExportFile) exportFiles.elementAt(ii);
			if (exportFile.skipMove || exportFile.repositoryDir == null)
				continue;

			targetDir = new FileWapper(null, exportFile.localDir, exportFile.saveName);
			if(targetDir.getParentFile() == null) continue;
			FileWapper[] files = targetDir.getParentFile().listFiles();
			if(files == null) continue;
			
			for (int jj = 0; jj < files.length; jj++){
				moveEntryFiles(exportFile, files[jj]);
			}
		}
	}

	private void moveEntryFiles(ExportFile exportFile, 
			FileWapper f) {

		if (f.isDirectory()) {
			FileWapper[] files = f.listFiles();
			for(int ii = 0; ii < files.length; ii++){
				if(files[ii].isDirectory()) moveEntryFiles(exportFile, files[ii]);
				else moveFileToRepository(exportFile, files[ii]);
			}	
		} else {
			moveFileToRepository(exportFile, f);
		}
	}

	private void moveFileToRepository(ExportFile exportFile, 
			FileWapper source) {

		String dir = null;
		boolean deleted = true;
		boolean success;
		
		// A file in a subdirectory keeps its relative path: "<local>/img/a.png" goes under
		// repositoryDir plus "/img" (with the local separator), and missing parent directories are
		// created.
		File targetDir = new File(source.getParent());
		
		FileWapper target = null;
		if (!targetDir.equals(exportFile.localDir)) {
			target = new FileWapper(PropertiesManager.getStorageManager(), exportFile.repositoryDir
					+ targetDir.getAbsolutePath().substring(exportFile.localDir.getAbsolutePath().length()), source.getName());
			if (!target.getParentFile().exists()) {
				target.getParentFile().mkdirs();
			}
		} else {
			target = new FileWapper(PropertiesManager.getStorageManager(), exportFile.repositoryDir, source.getName());
		}

		// With unique names on, non-HTML files do not overwrite; HTML files still replace.
		if (PropertiesManager.getUniqueFileName()) {
			dir = source.getName();
			if(!dir.toLowerCase().endsWith(".html")){
				saveWithUniqueName(target, source);
				return;
			}
		}

		// Replace mode deletes an existing target first; if that delete fails, the file may still
		// be moved but is reported as failed.
		if (target.exists() && !target.delete()) {
			deleted = false;
		}

		//rename
		success = source.renameTo(target);
		//if it failed. try stream copy
		if(!success) {
			// Rename first; copy when rename fails, e.g. across file systems.
			success = OZStream.copy(source, target);
		}
		if(!success) cat.warn("Does not file rename.");
		
		if(success && deleted){
			cat.info(target.getName()+" is replaced to Scheduler Repository");
			// exportedFilePaths collects the final repository paths that getExportedFileName reports.
			if(exportedFilePaths == null) exportedFilePaths = new Vector();
			exportedFilePaths.addElement(target.getAbsolutePath());
		}else{
			String message = "Fail to replace [ source : "
					+ source.getAbsolutePath() + " target : "
					+ target.getAbsolutePath()
					+ "] file to Scheduler Repository. please check permission to file";
			cat.error(message);
		}
	}

	/**
	 * Stores the source under the target's name, or under name(n).ext when that name is taken.
	 */
	private void saveWithUniqueName(FileWapper target, FileWapper source)

	{
		// Example: "07r.pdf" is used when free; when taken, "07r(1).pdf", then "07r(2).pdf" and so
		// on. A name without '.' gets no extension part.
		String fileName = target.getName();
		int seq = 1;

		String name = null;
		String fileExtension = null;

		int index = fileName.lastIndexOf(".");
		if (index != -1) {
			name = fileName.substring(0, index);
			fileExtension = fileName.substring(index);
		} else {
			name = fileName;
			fileExtension = "";
		}

		boolean done = false;
		fileName = name + fileExtension;
		target = new FileWapper(PropertiesManager.getStorageManager(), target.getParent(), fileName);
		if (!target.exists())
			done = replaceFileInRepository(target, source);
		// The loop ends only when replaceFileInRepository returns true. If a free name is claimed
		// but both move and copy fail, that name is deleted, the error is logged and the loop
		// ends.
		while (!done) {
			fileName = name + "(" + seq + ")" + fileExtension;
			target = new FileWapper(PropertiesManager.getStorageManager(), target.getParent(), fileName);
			if (target.exists())
				seq++;
			else {
				done = replaceFileInRepository(target, source);
			}
		}
	}

	/**
	 * createNewFile claims the name atomically; if another writer took it first, false is returned
	 * and the caller's next pass sees the name taken and moves to the next number. A claimed name
	 * is released again when both rename and copy fail.
	 */
	private boolean replaceFileInRepository(FileWapper target, FileWapper source) {
		String message;
		boolean done = false;
		try {
			if (target.createNewFile()) {
				//rename
				done = source.renameTo(target);
				//if it failed. try stream copy
				if(!done) {
					done = OZStream.copy(source, target);
				}

				if (done) {
					cat.info(target.getName() + " is replaced to Scheduler Repository");
					if(exportedFilePaths == null) exportedFilePaths = new Vector();
					exportedFilePaths.addElement(target.getAbsolutePath());
				} else {
					target.delete();
					cat.error("Fail to replace [ source : "
							+ source.getAbsolutePath() + " target : "
							+ target.getAbsolutePath()
							+ "] file to Scheduler Repository. please check permission to file");
					//finish the loop
					done = true;
				}
			}

		} catch (Exception ex) {
			message = "Fail to replace [ source : "
					+ source.getAbsolutePath() + " target : "
					+ target.getAbsolutePath()
					+ "] file to Scheduler Repository. please check permission to file";
			cat.error(message);
			message = null;
			//finish the loop
			done = true;
		}
		return done;
	}

	/**
	 * Sends the scheduled data module settings of the export request to the OZ server.
	 */
	private void submitToServer(final int task_seq_no) throws OZCPException{
		final ExportRequest exportRequest = (ExportRequest)this.task;
		final OZFrameworkSchedulerAPI tasker = task.getSchedulerAPI(false);
		final String reportName = exportRequest.getReportName();
		final Parameter[] pValues = exportRequest.getParameters();
		String outFilePath = exportRequest.getUserResultPath();
		if (outFilePath == null)
		{
			outFilePath = "";
		}
		
		// Logged at debug and kept as errorMessage for diagnostics.
		final String errMsg = "[Report Name : " + reportName
			+ ", Parameter[" + pValues.length
			+ "], User Result Path : " + outFilePath + "] Send message to OZ sever.";
		cat.debug(errMsg);

		// No "/" between task id and category here; normalized before use.
		reportKey = exportRequest.getTaskId() + exportRequest.getCategoryName() + "/" + exportRequest.getReportName();
		reportKey = PathNormalizer.normalize(reportKey);
		
		if (3 == task_seq_no) {
			MemoryThrottle sema = PeriodicallyCheck.sema;
			if (LogConfigurator.monitorPoint == 2 || LogConfigurator.monitorPoint == 3 || LogConfigurator.monitorPoint == 6
					|| LogConfigurator.monitorPoint == 7) {
				logStatus(reportKey, "EXE");
			}
		}
		phase = "EXE";
		errorMessage = errMsg;
		PropertiesManager.setTraceUDL(this);
		// Sends the DM mode, source, report name, parameters and user result path; an
		// OZCPException propagates to the caller.
		tasker.setSettingScheduledDM(true, exportRequest.getDmMode(), exportRequest.getDmSource(), reportName, pValues, outFilePath);
		}

	private boolean isViewerNone(){
	    return PropertiesManager.getViewerType().equalsIgnoreCase("NONE");
	  }

	private boolean isViewerActiveX(){
	  	return PropertiesManager.getViewerType().equalsIgnoreCase("ActiveX");
	}

	private boolean isViewerApplet(){
	    return PropertiesManager.getViewerType().equalsIgnoreCase("Applet");
	}

	private boolean isViewerSun13(){
	    return PropertiesManager.getViewerType().equalsIgnoreCase("Sun1.3");
	}

	/**
	 * 1 for NONE, 2 for ActiveX, 3 for Applet, 4 for Sun1.3, -1 otherwise.
	 */
	private int getViewerTypeCode(){
		if(isViewerNone()) return 1;
		if(isViewerActiveX()) return 2;
		if(isViewerApplet()) return 3;
		if(isViewerSun13()) return 4;
		return -1;
	}
	/**
	 * Acts only for viewer type NONE: the first non-OZD entry is removed from the list and an
	 * exception is thrown, so later entries are not checked.
	 */
	private void checkExportFormats() throws Exception{
		if(!isViewerNone()) return;
		int size = exportFiles.size();
		ExportFile exportFile = null;
		String format = null;
		StringBuffer notSupported = null;
		int count = 0;
		boolean isSupported = true;
		int VIEWER_TYPE = this.getViewerTypeCode();
		Iterator it = exportFiles.iterator();
		while(it.hasNext()){
			exportFile = (ExportFile)it.next();
			isSupported = true;
			format = exportFile.getExtension();
			switch(VIEWER_TYPE){
				case 1: // viewer type None: only OZD can be exported
					if(!"OZD".equalsIgnoreCase(format)) {
						isSupported = false;
						it.remove();
					}
					break;
			}
			if(!isSupported){
				throw new Exception("Does not support " + format + " export format when "
						+ "viwerType is None.");
			}
		}
	}

	/**
	 * Splits on any character of delim and appends each token plus placeholder. Example:
	 * "a=1\nb=2\n" gives "a=1^OZSEP^b=2^OZSEP^"; empty tokens are dropped and empty input gives
	 * "".
	 */
	private String joinTokens(String token, String delim, String placeholder){
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(token,delim);
		String temp = null;
		while(st.hasMoreTokens()){
			temp = st.nextToken();
			sb.append(temp).append(placeholder);
		}
		return sb.toString();
	}

	/**
	 * Integer division happens before the float conversion, so values are whole megabytes, e.g.
	 * 125829120 bytes used gives "120.0MB". Fields in order: log, used, total, running count,
	 * waiting count, then the date argument, which callers fill with the report key.
	 */
	private String buildMemoryLogLine(String date,String log,int exec_queue_size ,int wait_queue_size)
	{
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory();
	    long free = rt.freeMemory();

		StringBuffer sb = new StringBuffer(100);
		sb.append(log).append("\t | ");
		float fMemory = ((total - free) / 1024 / 1024);
		sb.append(fMemory).append("MB\t | ");
		fMemory = (total / 1024 / 1024);
		sb.append(fMemory).append("MB\t | ");
		sb.append(exec_queue_size).append("\t | ");
		sb.append(wait_queue_size).append("\t | ");
		sb.append(date).append("\t");
		return sb.toString();
	}
	/**
	 * First looks for files with the format's extension through ExtensionFilter (han97 is looked
	 * up as hml, hml as hwp), then walks localDir recursively, matching the original extension as
	 * a name suffix.
	 */
	private boolean hasExportFile(ExportFile exportFile){
		boolean hasFile = false;
		String format = exportFile.getExtension();
		// these formats are looked up by the extension of the file they produce
		if(format.equalsIgnoreCase("han97")) format = "hml";
		else if(format.equalsIgnoreCase("hml")) format = "hwp";

		String [] list = exportFile.localDir.list(
 				new ExtensionFilter(format));
		if(list == null) hasFile = false;
		else if(list.length > 0) hasFile = true;

		if(hasFile) return hasFile;

		File[] files = exportFile.localDir.listFiles();
		hasFile = containsFileWithExtension(files, exportFile);
		return hasFile;
	}

	/**
	 * Compares saveName without its last extension with the last path segment of each key, which
	 * keeps its leading separator when one exists, e.g. "01r" is found in "/01r_p1.png".
	 */
	private boolean isCachedFile(ExportFile exportFile){
		String orginalPath = null;
		String filePathInCache = null;
		boolean isCachedFile = false;
		String tempFileName = exportFile.saveName.substring(0, exportFile.saveName.lastIndexOf("."));
		Enumeration e = exportedFiles.keys();
		while(e.hasMoreElements()){
			orginalPath = (String)e.nextElement();
			filePathInCache = orginalPath;
			if(filePathInCache.lastIndexOf(File.separator) > 0)
				filePathInCache = filePathInCache.substring(filePathInCache.lastIndexOf(File.separator));
			if(filePathInCache.indexOf(tempFileName) > 0){
				isCachedFile = true;
				break;
			}
		}
		return isCachedFile;
	}
	/**
	 * Matches by name suffix only, so extension "pdf" also matches a name like "xpdf".
	 */
	private boolean containsFileWithExtension(File[] files, ExportFile exportFile){

		boolean hasFile = false;
		for(int ii = 0; ii < files.length; ii++){
			if(files[ii].isDirectory()){
				hasFile = containsFileWithExtension(files[ii].listFiles(), exportFile);
				if(hasFile) return hasFile;

			}else if(files[ii].getName().toLowerCase().endsWith(exportFile.getExtension().toLowerCase())){
				return true;
			}
		}
		return hasFile;
	}

	/**
	 * A setting above 1 keeps the file; exactly 1 always deletes it; otherwise only a successful
	 * run deletes it.
	 */
	private void removeParameterFile(boolean paramSaved, SchedulerTask task) {
		if(PropertiesManager.isRemoveParamFile() > 1 )return ;
		if(!paramSaved && PropertiesManager.isRemoveParamFile() != 1) return ;

		File file = new File (getParamFilePath(task.getTaskId()));
		if(file.exists()){
			if(file.delete())
				cat.debug("Remove parameter file :" + file.getAbsolutePath());
			else
				cat.debug("Fail to remove parameter file :" + file.getAbsolutePath());
		}
	}

	/**
	 * Pairs the i-th category with the i-th report name, e.g. "c1;c2" and "r1;r2" give "c1/r1" and
	 * "c2/r2", normalized.
	 */
	public String[] getReportFiles(){
		String[] folderNames = StringUtil.split(task.getCategoryName(), ";");
		String[] fileNames = StringUtil.split(task.getReportName(), ";");
		String[] reportNames = null;

		if( folderNames != null){
			reportNames = new String[folderNames.length];
			for(int ii = 0; ii < folderNames.length; ii++){
				reportNames[ii] = PathNormalizer.normalize(folderNames[ii] + "/" + fileNames[ii]);
			}
		}
		return reportNames;
	}

	public String getSchedulingType(){
		return task.getSchedulingTypeStr();
	}
	public String getViewerParamString(){return errorMessage;}

	/**
	 * Permits currently taken from the shared semaphore.
	 */
	public int getConcurrentCount(){return PeriodicallyCheck.sema.getUsed();}
	public long getFreeMemory(){return Runtime.getRuntime().freeMemory();}
	public String getMarkType(){return phase;}
	public long getServiceTime(){return System.currentTimeMillis();}
	public String getTaskID(){return task.getTaskId();}
	public long getTotalMemory(){return Runtime.getRuntime().totalMemory();}
	/**
	 * Tasks in the wait queue plus threads waiting for a permit.
	 */
	public int getWaitQueueCount(){ return PeriodicallyCheck.getInstance().getWaitQueue().getQueueSize() + PeriodicallyCheck.sema.getQueueLength();}
	public String getErrorMsg(){return errorMsg;}
	public long getExecuteTime(){ return startTime;}

	/**
	 * null when nothing was moved to the repository.
	 */
	public String[] getExportedFileName(){
		if(exportedFilePaths!= null && exportedFilePaths.size() > 0) {
			int size = exportedFilePaths.size();
			String[] fileNames = new String[size];
			for(int ii = 0; ii < size; ii++){
				fileNames[ii] = exportedFilePaths.elementAt(ii).toString();
			}
			return fileNames;
		}
		return null;
	}

	public String isSuccessfulString(){
		return handler.getStatus();
	}

	/**
	 * Temp directories of real entries; an empty array when there is no list.
	 */
	public String[] getExportFolder(){
		if(exportFiles != null ) {
			Vector foldersVector = new Vector();
			ExportFile exportFile = null;
			for(int ii = 0; ii < exportFiles.size(); ii++){
				exportFile = (ExportFile)exportFiles.elementAt(ii);
				if("export".equalsIgnoreCase(exportFile.getExtension())) continue;
				if(exportFile.localDir != null) foldersVector.add(exportFile.localDir.getAbsolutePath());
			}
			String[] folder = new String[foldersVector.size()];
			for(int ii = 0; ii < foldersVector.size(); ii++){
				folder[ii] = (String)foldersVector.elementAt(ii);
			}
			return folder;
		}
		return new String[0];
	}
	/**
	 * These getters expose the print counters filled by runViewer.
	 */
	public int getPageCopy(){ return exportCount;}
	public int getPageCount(){ return retryCount;}
	public String getPageRange(){ return exportPath;}
	public String getPrinterDriverName(){ return exportName;}
	public String getPrinterName(){ return outputDir;}
	/**
	 * In memory it returns the live table, which the export flows set to null at their end;
	 * otherwise it reads the files fresh, so it must be called before the temp directories are
	 * deleted.
	 */
	public Hashtable getByteArray(){
		if(inMemory){
			return exportedFiles;
		}
		else return readExportBytes();
	}
	/**
	 * Keys are saveName; missing or unreadable files are left out.
	 */
	public Hashtable readExportBytes(){
		Hashtable byteArray = new Hashtable();
		ExportFile exportFile = null;

		for(int j = 0; j < exportFiles.size(); j++){
			exportFile = (ExportFile)exportFiles.elementAt(j);
			if("export".equalsIgnoreCase(exportFile.getExtension())) continue;
			File aFile = new File(exportFile.localDir, exportFile.saveName);
			if(aFile.exists()){
				FileInputStream fs = null;
				byte[] contents = null;

				try{
					fs = new FileInputStream(aFile);
					contents = OZStreamUtil.getBytes(fs);
					byteArray.put(exportFile.saveName, contents);
				}catch(FileNotFoundException fnfe){
				}finally{
					if(fs != null) try{fs.close();}catch(IOException ie){};fs = null;
				}
			}
		}
		return byteArray;
	}

	/**
	 * Throws when either license flag is set, otherwise returns.
	 */
	private void checkLicense() throws SchedulerException {
		if(!LicenseHandler.isHtml5Manager && !LicenseHandler.isHtmlFormServer) return;
		else throw new SchedulerException(270006001, "Scheduler server license does not exist.");
	}

	/**
	 * Puts the failure report under "errorMsgForMail" and calls the hook's failure method; hook
	 * errors of type OZSchedulerUDEException are only logged.
	 */
	private void notifyTaskFailure(Throwable t){
		if(task.getPostTaskExecute() != null){
			try{
				if( task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx) {
					task.getExportMap().put("errorMsgForMail", handler.buildReport(task, t.getMessage()));
					((OZSchedulerUserDefinedPostTaskExecuteEx) task.getPostTaskExecute()).postTaskExecuteFail(task.getConfigMap(), task.getExportMap(), this, ((OZCategory)cat).getCategory());
				} else {
					task.getExportMap().put("errorMsgForMail", handler.buildReport(task, t.getMessage()));
					((OZSchedulerUserDefinedPostTaskExecuteOZLog) task.getPostTaskExecute()).postTaskExecuteFail(task.getConfigMap(), task.getExportMap(), this, cat);
				}
			}catch(OZSchedulerUDEException osue){
				cat.error(osue.getMessage(), osue);
			}
		}
	}

	public SortProperties getExportMap(){return task.getExportMap();}

	public String getSVGType(){return "";}
}
