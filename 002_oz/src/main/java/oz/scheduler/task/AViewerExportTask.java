package oz.scheduler.task;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * A viewer-tag task run through the AViewer (task_type AViewerTag, task kind TASK_AVIEWER). The
 * AViewer takes the document arguments as ozadoc.argsN=name=value lines (ozadoc.pcount of them),
 * followed by the save name and folder of each export file.
 */
public class AViewerExportTask extends DataJob
{
	public AViewerExportTask(SortProperties configMap, SortProperties exportMap) throws SchedulerException
	{
		super(configMap, exportMap);
		setTaskType(TASK_AVIEWER);
	}

	/**
	 * The document arguments given in the export properties (ozadoc.argsN = name=value, N up to
	 * ozadoc.pcount), by name.
	 */
	public Hashtable getArgs()
	{
		Hashtable args = new Hashtable();
		int count = toInt(exportMap.getProperty("ozadoc.pcount"), 0);
		for (int i = 1; i <= count; i++)
		{
			String arg = exportMap.getProperty("ozadoc.args" + i);
			if (arg == null)
				continue;
			int idx = arg.indexOf('=');
			if (idx > 0)
				args.put(arg.substring(0, idx).trim(), arg.substring(idx + 1));
		}
		return args;
	}

	/** The document arguments are written through getArgs, not as section parameters. */
	protected boolean isDataProperty(String name)
	{
		return !name.startsWith("ozadoc.");
	}
}
