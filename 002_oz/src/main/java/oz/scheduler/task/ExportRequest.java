package oz.scheduler.task;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * A task exporting its reports through the viewer (task kind TASK_BASIC).
 */
public class ExportRequest extends ScheduledTask2
{
	public ExportRequest(SortProperties configMap, SortProperties exportMap) throws SchedulerException
	{
		super(configMap, exportMap);
		setTaskType(TASK_BASIC);
	}

	/**
	 * The names the task is known by: the data modules of a data-module task (odi_name), else
	 * its report names; separated by ';'.
	 */
	public String getReportList()
	{
		String odi = configMap.getProperty("odi_name", "");
		return odi.length() > 0 ? odi : getReportName();
	}

	/**
	 * Whether the task first has the OZ Server make a scheduled data-module file
	 * (dm_server_check).
	 */
	public boolean isUseScheduledData()
	{
		return isChecked(configMap.getProperty("dm_server_check"));
	}

	/** The data module of a data-module task (odi_name). */
	public String getOdiName()
	{
		return configMap.getProperty("odi_name", "");
	}

	/** How the data is fetched (fetch_mode), "" when not set. */
	public String getFetchType()
	{
		return configMap.getProperty("fetch_mode", "");
	}

	/** Where the viewer keeps its data (client_dm_type), "" when not set. */
	public String getClientDmType()
	{
		return configMap.getProperty("client_dm_type", "");
	}

	/** Where the server keeps the data (server_dm_type), "" when not set. */
	public String getServerDmType()
	{
		return configMap.getProperty("server_dm_type", "");
	}

	/**
	 * Replaces the task properties.
	 */
	public void setProperties(SortProperties configMap)
	{
		this.configMap = configMap != null ? configMap : new SortProperties();
	}

	/**
	 * Replaces the export properties.
	 */
	public void setSecondaryProperties(SortProperties exportMap)
	{
		this.exportMap = exportMap != null ? exportMap : new SortProperties();
	}

	/**
	 * The print settings of a task that prints (viewer.mode print, or print options given as
	 * print.xxx export properties), or null for a task that does not print.
	 */
	public ExportLock getPrintInfo()
	{
		ExportLock info = new ExportLock();
		java.util.Vector names = exportMap.propertyNames();
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			if (name.startsWith("print."))
				info.printOptions.append(name).append('=').append(exportMap.getProperty(name, "")).append('\n');
		}
		boolean prints = "print".equalsIgnoreCase(exportMap.getProperty("viewer.mode", "").trim());
		return prints || info.printOptions.length() > 0 ? info : null;
	}
}
