package oz.scheduler.task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.item.ItemLoader;
import oz.util.SortProperties;

/**
 * Loads and saves the task files under each server's directory of the task-info directory, and
 * makes tasks from their task and export properties.<br>
 * A task file holds the task properties, then a line {@value #EXPORT_SECTION}, then the export
 * properties, both in properties-file form.
 */
public class ServerDirectory
{
	/** The line that separates the task properties from the export properties in a task file. */
	public static final String EXPORT_SECTION = "#[export]";

	private static ServerDirectory instance;

	private ServerDirectory()
	{
	}

	public static synchronized ServerDirectory getInstance()
	{
		if (instance == null)
			instance = new ServerDirectory();
		return instance;
	}

	/**
	 * The directory name of a server's tasks, named as item directories are
	 * (see {@link ItemLoader#toDirectoryName(ServerInfo)}).
	 */
	public static String getDirName(ServerInfo serverInfo)
	{
		return ItemLoader.toDirectoryName(serverInfo);
	}

	/**
	 * The server of a task directory name (see {@link ItemLoader#parseDirectoryName(String)}).
	 */
	public static ServerInfo parseDirectoryName(String directoryName) throws SchedulerException
	{
		return ItemLoader.parseDirectoryName(directoryName);
	}

	/**
	 * The bytes of a task file.
	 */
	public static byte[] readFile(String fileName) throws IOException
	{
		InputStream in = new FileInputStream(fileName);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Loads a task file and makes its task. The task owner's id and password (server_id,
	 * server_pwd) are set on serverInfo.
	 */
	public SchedulerTask loadTask(ServerInfo serverInfo, String taskFileName) throws SchedulerException
	{
		SortProperties config = new SortProperties();
		SortProperties export = new SortProperties();
		loadTask(config, export, taskFileName);
		serverInfo.setID(config.getProperty("server_id", ""));
		serverInfo.setPWD(config.getProperty("server_pwd", ""));
		SchedulerTask task = createTask(serverInfo, config, export);
		task.setTaskFilePath(taskFileName);
		return task;
	}

	/**
	 * Reads a task file into the given task and export properties.
	 */
	public void loadTask(SortProperties config, SortProperties export, String taskFileName) throws SchedulerException
	{
		try
		{
			String text = new String(readFile(taskFileName), "ISO-8859-1");
			int idx = text.indexOf("\n" + EXPORT_SECTION);
			String configText = idx < 0 ? text : text.substring(0, idx + 1);
			String exportText = idx < 0 ? "" : text.substring(idx + 1 + EXPORT_SECTION.length());
			config.load(new ByteArrayInputStream(configText.getBytes("ISO-8859-1")));
			export.load(new ByteArrayInputStream(exportText.getBytes("ISO-8859-1")));
		}
		catch (IOException e)
		{
			throw new SchedulerException(20101006, "[File Name : " + taskFileName + "] Can't load properties from file.", e);
		}
	}

	/**
	 * The contents of a task file holding these task and export properties.
	 */
	public byte[] toBytes(SortProperties config, SortProperties export) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		config.save(out, "Task Information");
		out.write((EXPORT_SECTION + System.getProperty("line.separator")).getBytes("ISO-8859-1"));
		if (export != null)
			export.save(out, null);
		return out.toByteArray();
	}

	/**
	 * Makes the task of the kind given by task_type: "SDM" a BasicTask, "OZU" an ExportTask,
	 * "viewerTag" a DataJob (a print job when viewer.mode is print), "AViewerTag" an
	 * AViewerExportTask; any other is an ExportRequest, or a CompositeTask when its export
	 * properties have child reports (viewer.childcount above 0).
	 */
	public SchedulerTask createTask(ServerInfo serverInfo, SortProperties config, SortProperties export) throws SchedulerException
	{
		if (export == null)
			export = new SortProperties();
		String type = config.getProperty("task_type", "").trim();
		SchedulerTask task;
		if (type.equalsIgnoreCase("SDM"))
			task = new BasicTask(config, export);
		else if (type.equalsIgnoreCase("OZU"))
			task = new ExportTask(config, export);
		else if (type.equalsIgnoreCase("AViewerTag"))
			task = new AViewerExportTask(config, export);
		else if (type.equalsIgnoreCase("viewerTag"))
			task = new DataJob(config, export);
		else if (SchedulerTask.toInt(export.getProperty("viewer.childcount"), 0) > 0)
			task = new CompositeTask(config, export);
		else
			task = new ExportRequest(config, export);
		task.setServerInfo(serverInfo);
		return task;
	}
}
