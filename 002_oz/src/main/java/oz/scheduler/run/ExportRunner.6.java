package oz.scheduler.run;

import com.ralreto.log4oz.OZLog;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

import oz.OZLogThreadLocal;
import oz.OZThreadLocal;
import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkSchedulerAPI;
import oz.framework.log.OZLogManager;
import oz.framework.odm.OdiDocument;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.main.LogConfigurator;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.ExportRequest;
import oz.scheduler.task.ScheduledTask2;
import oz.scheduler.ude.OZUDEPostTarget;
import oz.scheduler.udl.OZEndTarget;
import oz.scheduler.udl.OZExecuteTarget;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.version.OZSCHEDULERVER;

public class ExportRunner extends Thread implements OZUDEPostTarget, OZEndTarget, OZExecuteTarget
{
	private static OZLog debugLog = OZLogManager
			.getLogger(OZSCHEDULERVER.LOG_VERSION + ".FormResultSaveThread");

	final static OZLog forceDebugLog = OZLogManager
			.getLogger(OZSCHEDULERVER.LOG_VERSION + OZThreadLocal.FORCEDEBUG
					+ "FormResultSaveThread");

	protected OZLog cat = null;

	private static OZLog monitorLog = OZLogManager.getLogger("scheduler_monitor");

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	ScheduledTask2 task;

	private String taskName;

	private StringBuffer outputBuffer = new StringBuffer();

	private StatusReport handler;

	private boolean aborted = false;

	// Viewerの標準出力を蓄積する
	private StringBuffer logBuffer = new StringBuffer();

	private boolean timedOut = false;

	private boolean inMemory = false;

	static OZLog logger = null;

	private Hashtable exportedFiles = null;

	private Hashtable resultTable = null;

	private String traceInfo = "";

	// "EXE" / "END"
	private String phase = "";

	private String traceDetail = "";

	private long startTime = 0L;

	private int retryCount = 0;

	private String outputDir = "";

	private int exportCount = 0;

	private String exportPath = "";

	private String exportName = "";

	private boolean runViewer(String connInfo, String viewerName)
	{
		ClientManager clientmanager = ClientManager.getInstance();
		if (!PeriodicallyCheck.getInstance().isShutdown())
		{
			return false;
		}

		if (PropertiesManager.getViewerType().equalsIgnoreCase("Applet"))
		{
			int timeoutTime = PropertiesManager.getViewerTimeout();
			int timeout = task.getViewerTimeout();
			if (timeout > 0)
				timeoutTime = timeout;

			phase = "EXE";
			PropertiesManager.setTraceUDL(this);

			reportKey = PathNormalizer.normalize(reportKey);
			if (LogConfigurator.traceMode == 2 || LogConfigurator.traceMode == 3
					|| LogConfigurator.traceMode == 6 || LogConfigurator.traceMode == 7)
				logStatus(reportKey, "EXE");

			if (isMemoryMode())
			{
				MemoryReportRunner m = null;
				if (task.getRunMode() == 0)
					m = new MemoryReportRunner(cat, logBuffer, connInfo, task.getThreadKey());
				else
					m = new MemoryReportRunner(cat, logBuffer, connInfo);

				if (timeoutTime > 0)
				{
					m.start();
					cat.debug("Time out check start...");
					try
					{
						// The viewer timeout is in minutes and join takes milliseconds, so 5
						// becomes 300000. This is int arithmetic and overflows past about 35791
						// minutes.
						m.join(timeoutTime * 60 * 1000);
					} catch (InterruptedException ie)
					{
						cat.error(ie.getMessage());
					}
					// join only waits and does not stop the runner. A runner still alive after the
					// wait counts as timed out and is then interrupted.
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

				exportedFiles = m.getResultTable();

				// Only run mode 0 builds the runner with the task's thread key, so only that mode
				// reads the interrupt flag and removes the thread from the client manager.
				if (task.getRunMode() == 0)
				{
					aborted = m.interrupted;
					if (aborted)
						handler.setStep(5);
					clientmanager.removeThread(task.getThreadKey());
				}
				return m.success;
			} else
			{
				ReportRunner m = null;
				if (task.getRunMode() == 0)
					m = new ReportRunner(cat, logBuffer, connInfo, task.getThreadKey());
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

				this.exportCount = m.getCopyCount();
				this.exportPath = m.getFileNames();
				this.retryCount = m.getPageCount();
				this.outputDir = m.getPrinterCode();
				this.exportName = m.getPrinterName();
				outputBuffer = m.getExportBuffer();

				if (task.getRunMode() == 0)
				{
					aborted = m.interrupted;
					if (aborted)
						handler.setStep(5);
					clientmanager.removeThread(task.getThreadKey());
				}
				return m.success;
			}
		} else
		{
			String cmd = buildViewerCommand(viewerName);
			// The connection info is quoted so spaces stay in one argument, and ^OZSEP^ is passed
			// as the token separator.
			cmd = cmd + "\"" + connInfo + "\" /token " + "\"" + "^OZSEP^" + "\"";

			boolean retValue = false;
			Process p = null;

			BufferedReader readerError = null;
			ViewerProcessWatcher watcher = null;
			try
			{
				reportKey = PathNormalizer.normalize(reportKey);
				if (LogConfigurator.traceMode == 2 || LogConfigurator.traceMode == 3
						|| LogConfigurator.traceMode == 6 || LogConfigurator.traceMode == 7)
					logStatus(reportKey, "EXE");

				phase = "EXE";
				PropertiesManager.setTraceUDL(this);

				// The command is split into an argument array here, so the quoted string built
				// above is used only to derive that array.
				p = Runtime.getRuntime().exec(buildCommandArray(cmd, connInfo));

				// Viewerのタイムアウトを設定
				watcher = new ViewerProcessWatcher(this, p);
				watcher.start();

				// The process is registered so a periodic check can also see it. In the finally
				// block it is destroyed only when removeProcess reports that it was still
				// registered.
				PeriodicallyCheck.addProcess(p);
				readerError = null;
				try
				{
					this.logBuffer = new StringBuffer();
					readerError = new BufferedReader(new InputStreamReader(p
							.getInputStream()));

					boolean outputFlag = false;
					int step = 0;
					boolean outputFlagExport = false;
					int step_Export = 0;
					boolean outputFlagOza = false;
					int step_Oza = 0;

					// Lines are read until end of stream or the closing oza export tag. Every line
					// is appended to logBuffer whichever element it belongs to.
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
							// step counts every line read since output began and is never reset,
							// so these cases refer to absolute line positions, not positions
							// inside the printer element.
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
								// toInt falls back to 0, so a non-numeric line adds nothing.
								// Repeated values accumulate instead of replacing earlier ones.
								exportCount = exportCount + StringUtil.toInt(s1, 0);
								break;
							case 6:
								retryCount = retryCount + StringUtil.toInt(s1, 0);
								break;
							case 7:
								// Several paths are joined with ';', for example "a.pdf;b.pdf".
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
								outputFlagExport = true;
								// step_Export restarts at 0 when the element opens, so its cases
								// count lines from the opening tag.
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
								// step_Oza restarts at 0 when the element opens, so its cases
								// count lines from the opening tag.
								step_Oza = 0;
							}
						}
						// 終了したら読み込みを終える
						if (outputFlagOza && s1.indexOf("/oza export") >= 0)
						{
							// Reading stops at the closing oza export tag, and any output after it
							// is not consumed.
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

				// The wait happens only after the output stream has been drained or reading has
				// stopped.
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
					// The timeout flag is read from the watcher before the watcher is told to
					// stop.
					timedOut = watcher.isTimedOut();
					watcher.setStopped(true);
				}
				try
				{
					if (p != null)
					{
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
	 * scheduler flag. The command must contain ozcViewer.exe followed by a space and a 5-character
	 * option. For example, "viewer/ozcViewer.exe /file " gives "viewer/ozcViewer.exe" and "/file".
	 */
	private String[] buildCommandArray(String cmd, String connInfo)
	{
		// コマンド行を実行ファイル、オプション、接続情報、トークンに分割する
		String token = "ozcViewer.exe";
		String[] cmdArray = new String[6];
		int intIndex = cmd.lastIndexOf(token);
		cmdArray[0] = cmd.substring(0, intIndex + token.length());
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
					buf.append("aviewer/");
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
			// When java.home ends in "jre", the sibling bin directory is used. For example,
			// "C:\j\jre" becomes "C:\j\bin\". Otherwise JavaW is resolved from the search path.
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
	 * Builds a ^OZSEP^-separated argument string. A "[FORM]." parameter loses its 7-character
	 * prefix and is numbered from 1, so "[FORM].id"="5" becomes "connection.args1=id=5^OZSEP^".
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
		OdiDocument[] odis = task.getSchedulerAPI(false).getODIList(r.getCategoryPath(),
				r.getReportName());

		int pcount2 = 0;
		for (int j = 0; j < odis.length; j++)
		{

			// The per-ODI argument count restarts for each ODI. A parameter belongs to an ODI when
			// its name starts with the ODI path plus ".".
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

		// The odinames list is written only when at least one ODI exists, with the names separated
		// by commas.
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
	 * Logs in first and then stores one dynamic-mapping setting per ODI of the report. An ODI with
	 * no matching parameters is sent an empty argument array.
	 */
	private void setScheduledOdiParameters(String connInfo, Parameter[] parameters)
			throws OZCPException
	{

		ExportRequest r = (ExportRequest) task;
		OZFrameworkSchedulerAPI api = task.getSchedulerAPI(false);
		api.loginToServer();

		OdiDocument[] odis = task.getSchedulerAPI(false).getODIList(r.getCategoryPath(),
				r.getReportName());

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
	private File makeDirectory(String filepath) throws IOException
	{
		if (filepath == null)
			return new File(".");
		File retFile = null;

		//UNC形式の場合の特別な処理
		if (filepath.startsWith("\\\\"))
		{
			retFile = new File("\\\\" + PathNormalizer.normalize(filepath.substring(2)));
		} else
			retFile = new File(PathNormalizer.normalize(filepath));

		// Directories are created locally only when no storage manager is configured. Otherwise
		// the File is returned without being checked.
		if (PropertiesManager.getStorageManager() == null)
		{
			if (!retFile.exists())
			{
				// A failed mkdirs is still accepted when the directory exists afterwards.
				if (!retFile.mkdirs() && !retFile.exists())
				{
					throw new IOException(filepath + ": Can't make directory");
				}
			}
		}
		return retFile;
	}

	String reportKey = "";

	@Override
	public void run()
	{
		String logLevel = task.getProperties().getProperty(
				"global.serverloglevel", "");
		String accessId = task.getProperties().getProperty("global.accessid", "");

		// The force-debug logger is used only for the exact level "forcedebug". Every other value
		// uses the normal debug logger.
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
			int x = task.getTaskKind();
			// Any task kind other than 1 to 6 falls through to the basic task.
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
			// The semaphore permit is released in finally, so a failing task still frees its slot.
			PeriodicallyCheck.sema.release();

			if (LogConfigurator.traceMode == 4 || LogConfigurator.traceMode == 5
					|| LogConfigurator.traceMode == 6 || LogConfigurator.traceMode == 7)
				logStatus(reportKey, "END");
			phase = "END";
			// startTime stores the elapsed run time in milliseconds, not a start timestamp.
			startTime = System.currentTimeMillis() - t;
			PropertiesManager.setTraceUDL(this);
			PropertiesManager.setIdleTime(System.currentTimeMillis());
		}
	}

}
