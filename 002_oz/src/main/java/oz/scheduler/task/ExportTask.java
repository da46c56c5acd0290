package oz.scheduler.task;

import java.util.Hashtable;
import java.util.Vector;

import oz.dm.Parameter;
import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * A task exporting an OZU document (task_type OZU, task kind TASK_OZU): the report with the data
 * of its data module, given by odi_name, odi_category_name and the odi_parameter_ keys.
 */
public class ExportTask extends SchedulerTask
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
	/** The URLs handed to the OZU maker with the report (ozd.url1 ... ozd.urlN). */
	public Vector getUrls()
	{
		return getOzdUrls();
	}

	/** The data-module arguments loaded by loadParameters, by key (odi.&lt;name&gt;.argsN). */
	private final Hashtable loadedParameters = new Hashtable();

	/**
	 * Loads the data-module arguments that the export properties give for a section ("" for the
	 * main report): [section.]odi.&lt;name&gt;.argsN = name=value, by odi.&lt;name&gt;.argsN.
	 */
	public void loadParameters(String section)
	{
		loadedParameters.clear();
		String prefix = section == null || section.length() == 0 ? "" : section + ".";
		Vector names = exportMap.propertyNames();
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			if (!name.startsWith(prefix + "odi."))
				continue;
			String key = name.substring(prefix.length());
			int idx = key.lastIndexOf(".args");
			if (idx > 0 && key.length() > idx + 5 && isDigits(key.substring(idx + 5)))
				loadedParameters.put(key, exportMap.getProperty(name, ""));
		}
	}

	private static boolean isDigits(String text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			if (!Character.isDigit(text.charAt(i)))
				return false;
		}
		return text.length() > 0;
	}

	/**
	 * The "name=value" argument written for a data-module argument key: the one loadParameters
	 * loaded for that key when it names the same argument, else the given one, with the
	 * variables in its value replaced (see resolveVariables).
	 */
	public String applyParameter(String section, String key, String text)
	{
		String result = text == null ? "" : text;
		String loaded = (String) loadedParameters.get(key);
		int idx = result.indexOf('=');
		if (loaded != null)
		{
			int lidx = loaded.indexOf('=');
			if (idx > 0 && lidx > 0 && loaded.substring(0, lidx).equals(result.substring(0, idx)))
				result = loaded;
		}
		idx = result.indexOf('=');
		if (idx > 0)
			return result.substring(0, idx + 1) + resolveVariables(result.substring(idx + 1));
		return resolveVariables(result);
	}
}
