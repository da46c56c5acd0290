package oz.scheduler.task;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * A task exporting a report with child reports (task kind TASK_BASIC_EX).
 */
public class CompositeTask extends ExportRequest
{
	public CompositeTask(SortProperties configMap, SortProperties exportMap) throws SchedulerException
	{
		super(configMap, exportMap);
		setTaskType(TASK_BASIC_EX);
	}
}
