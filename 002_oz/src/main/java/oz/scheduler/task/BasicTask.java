package oz.scheduler.task;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * A data-module (SDM) task (task kind TASK_SDM).
 */
public class BasicTask extends ExportRequest
{
	public BasicTask(SortProperties configMap, SortProperties exportMap) throws SchedulerException
	{
		super(configMap, exportMap);
		setTaskType(TASK_SDM);
	}
}
