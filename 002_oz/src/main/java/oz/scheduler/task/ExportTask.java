package oz.scheduler.task;

import java.util.Vector;

import oz.dm.Parameter;
import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * A task exporting an OZU document (task_type OZU, task kind TASK_OZU): the report with the data
 * of its data module, given by odi_name, odi_category_name and the odi_parameter_ keys.
 */
public class ExportTask extends ScheduledTask2
{
	public ExportTask(SortProperties configMap, SortProperties exportMap) throws SchedulerException
	{
		super(configMap, exportMap);
		setTaskType(TASK_OZU);
	}

	/**
	 * The data module of the task with its input parameters; none when odi_name is not set.
	 */
	public Vector getDataModules()
	{
		Vector modules = new Vector();
		String odiName = configMap.getProperty("odi_name", "").trim();
		if (odiName.length() == 0)
			return modules;
		String name = odiName.toLowerCase().endsWith(".odi") ? odiName.substring(0, odiName.length() - 4) : odiName;
		Parameter[] parameters = getParameters();
		String[] names = new String[parameters.length];
		String[] values = new String[parameters.length];
		for (int i = 0; i < parameters.length; i++)
		{
			names[i] = parameters[i].name;
			values[i] = parameters[i].value;
		}
		modules.addElement(new DataModuleInfo(name, odiName, configMap.getProperty("odi_category_name", "/"), odiName, names, values));
		return modules;
	}
}
