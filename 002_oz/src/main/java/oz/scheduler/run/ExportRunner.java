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
import oz.scheduler.model.BasicTask;
import oz.scheduler.model.ExportFile;
import oz.scheduler.model.ExportRequest;
import oz.scheduler.model.ScheduledTask2;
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

public class ExportRunner extends Thread implements OZUDEPostTarget, OZEndTarget, OZExecuteTarget
{
	static OZLog logger = null;

	private Hashtable exportedFiles = null;
	// 메일 첨부를 위해
	private Hashtable byteCache = null;

	private String errorMessage = "";

	private String statusText = "";

	private int retryCount = 0;

	private String outputDir = "";
	private int exportCount = 0;

	private String exportPath = "";
	private String exportName = "";

	private static OZLog debugLog = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".FormResultSaveThread");
	static final OZLog forceDebugLog = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + OZThreadLocal.FORCEDEBUG
			+ "FormResultSaveThread");
	protected OZLog cat = null;
	private static OZLog monitorLog = OZLogManager.getLogger("scheduler_monitor");

	private static Vector taskInfoVector;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	ScheduledTask2 task;
	private String taskName;
	private static int counter;

	private boolean debugMode = false;

	private Vector exportFiles = null;
	private Vector exportFiles2 = null;

	private StringBuffer outputBuffer = new StringBuffer();

	private static final Object[] EMPTY_ARGS = new Object[] {};

	// Check for task status.
	private StatusReport handler;

	private boolean aborted = false;

	public static void setTaskList(Vector taskInfo)
	{
		taskInfoVector = taskInfo;
	}

	/**
	 * init() runs before the task is stored, so every later step sees an initialised task.
	 */
	public ExportRunner(ScheduledTask2 scheduledTask)
	{
		super("Task : " + scheduledTask.getTaskId());

		scheduledTask.init();

		task = scheduledTask;

		handler = new StatusReport();

		this.debugMode = PropertiesManager.getDebugMode();
	}

	private synchronized String formatNow()
	{
		return dateFormat.format(new Date());
	}

	// Two-digit sequence cycling from 00 to 99
	private static synchronized String nextSequence()
	{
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


	private StringBuffer logBuffer = new StringBuffer();

	private boolean timedOut = false;

	private boolean inMemory = false;

	private final void executeExportTask() throws SchedulerException
	{
		this.handler.advanceStep();

		ExportRequest exportTask = (ExportRequest) this.task;
		try
		{
			if (exportTask.isServerTask())
			{
				this.submitToServer(0);
				this.cat.info("Retrieved data module(if any) from OZServer.User Scheduled Data is stored in Server");
			}


		}
		catch (OZCPException e)
		{
			throw new SchedulerException("Fail to execute scheduling task with OZServer. :\n" + e.getMessage(), e);
		}

		inMemory = initInMemoryMode();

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
				this.prepareViewerExport();
				boolean needToRetry = false;
				for (int i = 0; i < exportFiles.size(); i++) // 익스포트 된 파일들을 검사한다.
				{
					ExportFile ef = (ExportFile) exportFiles.elementAt(i);
					if ("export".equalsIgnoreCase(ef.getFormat())) // 익스포트 exe에서 보내는 성공정보는 제외
					{
						continue;
					}
					File expFile = new File(ef.directory, ef.fileName);

					if (timedOut) // 타임아웃 되었다면 모든걸 삭제한다
					{
						if (expFile.exists())
						{
							expFile.delete();
						}
					}
					else if (inMemory)
					{
						// In memory mode the export is found by its full path. The key may use
						// either separator, so the lookup is repeated with backslashes turned into
						// slashes.
						String dest = ef.directory + File.separator + ef.outputName;
						boolean exists = exportedFiles.containsKey(dest);
						if (!exists)
						{
							String temp = StringUtil.replaceAll(dest, "\\", "/");
							exists = exportedFiles.containsKey(temp);
						}

						if (!exists)
						{
							// The "errorMsg" entry carries the viewer's error text; it is removed
							// again before the keys are treated as file names.
							String errorMsg = (String) exportedFiles.get("errorMsg");
							// A missing file is retried once, but only when the error is not the
							// viewer's own ("oz app error"), the task is not a portal task (portal
							// id and seq both 0), and the task was not aborted. Otherwise the task
							// fails at once.
							if ((errorMsg.indexOf("oz app error") < 0)
									&& (exportTask.getPortalId() == 0 && exportTask.getPortalSeq() == 0)
									&& !aborted) // OZ 자체 에러가 아닌 경우이고 포탈인 경우가 아니면 1번 더 시도해본다
							{
								this.cat.debug("Retry direct export.");
								this.prepareViewerExport();
								needToRetry = true;
								// After a retry the first check stops; the whole list is checked
								// again below, and this time without any retry.
								break;
							}
							throw new OZCPException("[" + ef.fileName + "] is not exported properly :" + errorMsg);
						}
					}
					else
					{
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
							throw new OZCPException("[" + ef.fileName + "] is not exported properly :" + logBuffer.toString());
						}
						else
						{
							// The file exists, but a viewer error in the log still fails the task
							// so that partial output is not passed on as a success.
							String errorMsg = logBuffer.toString();
							if (errorMsg.indexOf("oz app error") >= 0)
							{
								throw new SchedulerException("Making Export files was successful. but the error occurred : "
										+ errorMsg);
							}
						}
					}
				}

				// A timeout re-exports only when task retry is enabled, but the second check runs
				// either way, so a timeout with retry off fails on the files the first pass
				// deleted.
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

				// Portal tasks are never re-exported after a timeout; they only go through the
				// second check.
				if (timedOut && (exportTask.getPortalId() != 0 || exportTask.getPortalSeq() != 0))
				{
					needToRetry = true;
				}

				if (needToRetry)
				{
					for (int i = 0; i < exportFiles.size(); i++) // 다시 검사한다.
					{
						ExportFile ef = (ExportFile) exportFiles.elementAt(i);
						if ("export".equalsIgnoreCase(ef.getFormat())) // 익스포트 exe에서 보내는 성공정보는 제외
						{
							continue;
						}
						File expFile = new File(ef.directory, ef.fileName);

						// After a timeout, the parameter file path for the directory is looked up
						// again before the check.
						if (timedOut)
						{
							this.getParamFilePath(ef.directory);
						}

						if (inMemory)
						{
							String
									dest = ((ExportFile) exportFiles.elementAt(i)).directory
											+ File.separator
											+ ((ExportFile) exportFiles.elementAt(i)).outputName;

							boolean exists = exportedFiles.containsKey(dest);
							if (!exists)
							{
								String temp = StringUtil.replaceAll(dest, "\\", "/");
								exists = exportedFiles.containsKey(temp);
							}
							if (!exists)
							{
								throw new OZCPException("[" + ef.fileName + "] is not exported properly ");
							}
						}
						else
						{
							if (!expFile.exists())
							{
								throw new OZCPException("[" + ef.fileName + "] is not exported properly");
							}
						}
					}
				}
				// 익스포트 모두 잘되었는지 검사하는 부분 끝

				if (exportedFiles != null)
				{
					// errorMsg 키를 삭제한다
					exportedFiles.remove("errorMsg");
					Enumeration keysTemp = exportedFiles.keys();
					String originalFileName = null;
					while (keysTemp.hasMoreElements())
					{
						String key = (String) keysTemp.nextElement();

						// Marker files are dropped so they are neither renamed nor attached.
						// Removing the current key while enumerating a Hashtable's keys does not
						// throw, unlike iterating its keySet.
						if (key.endsWith("dont.touch.this.file"))
						{
							exportedFiles.remove(key);
						}
						else if (key.endsWith(".html"))
						{
							// The folder holding the HTML file names the export set and is used
							// below to pick attachments. With "a/b/report/x.html" this gives
							// "report". The loop stops at the first HTML key found.
							String[] splitFileName = StringSplitter.split(key, File.separator);
							originalFileName = splitFileName[splitFileName.length - 2];
							String storageId = splitFileName[splitFileName.length - 1];
							break;
						}
					}

					// 키 값이 경로를 포함하기 때문에 삭제하고 넣어야 한다.
					Enumeration keys = exportedFiles.keys();
					Hashtable tempTable = new Hashtable();
					// Keys are full paths; each is stripped to its last path segment, so two
					// exported files with the same base name in different directories collapse
					// into one entry and the later one wins.
					while (keys.hasMoreElements())
					{
						String key = (String) keys.nextElement();
						byte[] value = (byte[]) (byte[]) exportedFiles.get(key);
						// key 값만 경로를 떼어내고 저장
						exportedFiles.remove(key);

						// Only non-HTML files whose path contains the HTML file's parent folder
						// name go to the mail attachment cache. If no .html key was seen,
						// originalFileName is null and indexOf(null) throws, so this relies on an
						// HTML export being present whenever byteCache exists.
						if (byteCache != null && !key.endsWith(".html") && key.indexOf(originalFileName) > 0)
						{
							byteCache.put(key.substring(key.lastIndexOf(File.separator) + 1), value);
						}

						tempTable.put(key.substring(key.lastIndexOf(File.separator) + 1), value);
					}

					exportedFiles.clear();
					exportedFiles = null;
					exportedFiles = (Hashtable) tempTable.clone();
					tempTable.clear();
					tempTable = null;

				}
				else
				{
					exportedFiles = new Hashtable();
				}

				if (task.getPostTask() != null) // Execute UDE for Post Task
				{
					if (task.getPostTask() instanceof OZSchedulerUserDefinedPostTaskExecuteEx)
					{
						task.getExportProperties().put("logTrace", logBuffer.toString());
						successful = ((OZSchedulerUserDefinedPostTaskExecuteEx) task.getPostTask()).postTaskExecuteSuccess(
								task.getTaskProperties(), task.getExportProperties(), this, ((OZCategory) cat).getCategory());
					}
					else if (task.getPostTask() instanceof OZSchedulerUserDefinedPostTaskExecute)
					{
						successful = ((OZSchedulerUserDefinedPostTaskExecute) task.getPostTask()).postTaskExecute(
								task.getTaskProperties(), task.getExportProperties(), this, ((OZCategory) cat).getCategory());
					}
					else
					{
						// Execute UDE with OZLog
						task.getExportProperties().put("logTrace", logBuffer.toString());
						successful = ((OZSchedulerUserDefinedPostTaskExecuteOZLog) task.getPostTask()).postTaskExecuteSuccess(
								task.getTaskProperties(), task.getExportProperties(), this, this.cat);
					}
				}
				else
				{
					successful = true;
				}

				this.cat.info("Making Export files was successful.");
				// A post-task result of false is overwritten here, so the post task cannot stop
				// mail or the move to the repository.
				successful = true;
			}
			catch (OZCPException ex)
			{
				this.cat.error(ex.getMessage(), ex);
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
				// Runs on both success and failure, so the parameter file is always handled. The
				// success flag is passed so it can act differently for each.
				this.removeParameterFile(successful, exportTask);
			}

			this.handler.advanceStep();

			try
			{
				if (task.isSendMail()) // 메일 보내야 한다면 보낸다
				{
					this.cat.info("Try to send mail..");
					if (task.isHtmlMailContent()) // content HTML 파일을 메일에 넣는다면
					{
						ExportFile ef = new ExportFile();
						ef.setFormat("html", "html");
						if (exportFiles.contains(ef))
						{
							ExportFile efHtml = (ExportFile) exportFiles.elementAt(exportFiles.indexOf(ef));
							String resultString = "";
							if (inMemory)
							{
								resultString = new String((byte[]) (byte[]) exportedFiles.get(efHtml.fileName));
								this.sendMailWithRetry(resultString, false, false, false);
							}
							else
							{
								FileInputStream fis = new FileInputStream(efHtml.directory + "/" + efHtml.fileName);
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
				// Files exist on disk only when not in memory mode, so they are always moved then.
				// In memory mode they are moved only if the result is to be stored.
				if (task.isStoreResult() || !inMemory)
				{
					this.moveFilesToRepository(); // Server로 전송
				}
			}
			finally
			{
				// Temp directories are deleted even if the move to the repository throws.
				this.deleteTempDirectories(task.getTaskId());
			}
			if (exportedFiles != null)
			{
				exportedFiles.clear();
			}
			exportedFiles = null;
		}

		// Reached only when no exception was thrown.
		this.handler.markCanceled();
	}

	private final void executeMailTask() throws SchedulerException
	{
		// executeMailTask mirrors the step count of the export task: three advances, then
		// markCanceled, all done without exporting anything.
		this.handler.advanceStep();

		BasicTask mailTask = (BasicTask) this.task;
		try
		{
			if (mailTask.isServerTask())
			{
				this.submitToServer(3);
				this.cat.info("Retrieved data module(if any) from OZServer.User Scheduled Data is stored in Server");
			}
		}
		catch (OZCPException e)
		{
			throw new SchedulerException("Fail to execute scheduling task with OZServer. :\n" + e.getMessage(), e);
		}

		this.exportFiles = mailTask.getExportFiles();

		this.handler.advanceStep();

		this.handler.advanceStep();
		if (task.isSendMail())
		{
			this.cat.info("Try to send mail..");
			this.sendMail();
			this.cat.info("Sending mail was successful.");
		}

		this.handler.markCanceled();
	}

	/**
	 * Changes the array passed in: each entry is replaced by its decrypted value with the
	 * extension cut off. An empty array gives "".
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
	 * Matching ignores case, and the prefix is checked starting at offset. The longer "[utf-8]"
	 * and "[oz1]" prefixes must be tested before the plain server prefix, because they also start
	 * with it.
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
	 * Exports stay in memory only for an Applet viewer on a task that was not aborted and that has
	 * a post task or mail attachments. The attachment cache is created only in the attachment
	 * case.
	 */
	private boolean initInMemoryMode()
	{
		boolean isAborted = task.isAborted();
		boolean isApplet = PropertiesManager.getViewerType().equalsIgnoreCase("Applet");
		boolean isPostTask = task.getPostTask() == null ? false : true;
		boolean isMailAttach = false;
		if (task.isSendMail())
		{
			String mailAttachList = task.getTaskProperties().getProperty("mail_attach_list", "");
			String exportFormatList = task.getExportProperties().getProperty("export.format", "");
			// Matching is by substring: the whole attachment list must appear as-is inside the
			// export format list.
			if (!StringUtil.isEmpty(mailAttachList) && exportFormatList.indexOf(mailAttachList) > -1)
			{
				isMailAttach = true;
			}
		}

		if (!isAborted && isApplet && (isPostTask || isMailAttach))
		{
			if (isMailAttach)
			{
				byteCache = new Hashtable();
			}
			return true;
		}
		else
		{
			return false;
		}
	}






}
