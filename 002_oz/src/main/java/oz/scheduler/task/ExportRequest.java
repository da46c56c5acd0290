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
}
