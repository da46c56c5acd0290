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
}
