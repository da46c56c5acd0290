package oz.scheduler.task;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * A viewer-tag task run through the AViewer (task kind TASK_AVIEWER).
 */
public class AViewerExportTask extends DataJob
{
	public AViewerExportTask(SortProperties configMap, SortProperties exportMap) throws SchedulerException
	{
		super(configMap, exportMap);
		setTaskType(TASK_AVIEWER);
	}
}
