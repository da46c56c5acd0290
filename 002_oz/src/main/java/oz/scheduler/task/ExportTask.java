package oz.scheduler.task;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * A task exporting an OZU document (task kind TASK_OZU).
 */
public class ExportTask extends ScheduledTask2
{
	public ExportTask(SortProperties configMap, SortProperties exportMap) throws SchedulerException
	{
		super(configMap, exportMap);
		setTaskType(TASK_OZU);
	}
}
