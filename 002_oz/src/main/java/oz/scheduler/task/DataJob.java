package oz.scheduler.task;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * A task given as viewer tags (task_type viewerTag): a direct export (TASK_DIRECT), or a print
 * job (TASK_PRINT) when viewer.mode is print.
 */
public class DataJob extends ScheduledTask2
{
	public DataJob(SortProperties configMap, SortProperties exportMap) throws SchedulerException
	{
		super(configMap, exportMap);
		setTaskType("print".equalsIgnoreCase(this.exportMap.getProperty("viewer.mode", "")) ? TASK_PRINT : TASK_DIRECT);
	}
}
