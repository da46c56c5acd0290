package oz.scheduler.task;

import java.util.Hashtable;
import java.util.Vector;

import oz.dm.Parameter;
import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * A task exporting its reports through the viewer (task kind TASK_BASIC).
 */
public class ExportRequest extends SchedulerTask
{
	public ExportRequest(SortProperties configMap, SortProperties exportMap) throws SchedulerException
	{
		super(configMap, exportMap);
		setTaskType(TASK_BASIC);
	}

	/**
	 * A task whose properties are set by the subclass (a child report of a CompositeTask).
	 */
	protected ExportRequest()
	{
		super();
		setTaskType(TASK_BASIC);
	}

	/** The input parameters as convertParameters left them, null before. */
	private Parameter[] convertedParameters = null;

	/**
	 * The input parameters; after convertParameters, the converted ones.
	 */
	public Parameter[] getParameters()
	{
		if (convertedParameters != null)
			return convertedParameters;
		return super.getParameters();
	}

	/**
	 * Reads the input parameters again and replaces the variables in their values (see
	 * resolveVariables); getParameters returns the result from then on.
	 */
	public void convertParameters()
	{
		Parameter[] parameters = super.getParameters();
		for (int i = 0; i < parameters.length; i++)
			parameters[i].value = resolveVariables(parameters[i].value);
		convertedParameters = parameters;
	}

	/**
	 * The path of the (first) report: its category and name.
	 */
	public String getFormPath()
	{
		String category = firstOf(getCategoryName());
		String report = firstOf(getReportName());
		return category.endsWith("/") ? category + report : category + "/" + report;
	}

	private static String firstOf(String list)
	{
		int idx = list.indexOf(';');
		return (idx < 0 ? list : list.substring(0, idx)).trim();
	}

	/** The portal the task was registered from (portal_id), 0 for none. */
	public int getPortalId()
	{
		return toInt(configMap.getProperty("portal_id"), 0);
	}

	/** The task's number in its portal (portal_seq), 0 for none. */
	public int getPortalSeq()
	{
		return toInt(configMap.getProperty("portal_seq"), 0);
	}

	/**
	 * Where the OZ Server stores the scheduled data it makes for the task (user_result_path), or
	 * null for its default.
	 */
	public String getUserResultPath()
	{
		return configMap.getProperty("user_result_path");
	}

	/** How the OZ Server keeps the scheduled data of the task: its server_dm_type. */
	public String getDmMode()
	{
		return getServerDmType();
	}

	/** The category of the report the scheduled data is made for. */
	public String getDmSource()
	{
		return firstOf(getCategoryName());
	}

	/** The URLs handed to the OZD maker with the report (ozd.url1 ... ozd.urlN). */
	public String[] getUrls()
	{
		Vector urls = getOzdUrls();
		String[] result = new String[urls.size()];
		urls.copyInto(result);
		return result;
	}

	/** The properties handed to the OZD maker with the report (ozd.property.&lt;name&gt;). */
	public Hashtable getCollectionProperties()
	{
		return getOzdProperties();
	}

	/**
	 * The task's settings for the debug log of an OZD export: name, report, formats, URLs and
	 * OZD properties, one per line.
	 */
	public String describe()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Task Name : ").append(getTaskName()).append('\n');
		sb.append("Report : ").append(getCategoryName()).append(" / ").append(getReportName()).append('\n');
		String[] formats = getExportFormats();
		sb.append("Export Format : ");
		for (int i = 0; i < formats.length; i++)
			sb.append(i == 0 ? "" : "/").append(formats[i]);
		sb.append('\n');
		String[] urls = getUrls();
		for (int i = 0; i < urls.length; i++)
			sb.append("URL").append(i + 1).append(" : ").append(urls[i]).append('\n');
		Hashtable properties = getCollectionProperties();
		for (java.util.Enumeration e = properties.keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			sb.append("Property ").append(key).append(" : ").append(properties.get(key)).append('\n');
		}
		return sb.toString();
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

	/** The data module of a data-module task (odi_name). */
	public String getOdiName()
	{
		return configMap.getProperty("odi_name", "");
	}

	/** How the data is fetched (fetch_mode), "" when not set. */
	public String getFetchType()
	{
		return configMap.getProperty("fetch_mode", "");
	}

	/** Where the viewer keeps its data (client_dm_type), "" when not set. */
	public String getClientDmType()
	{
		return configMap.getProperty("client_dm_type", "");
	}

	/** Where the server keeps the data (server_dm_type), "" when not set. */
	public String getServerDmType()
	{
		return configMap.getProperty("server_dm_type", "");
	}

	/**
	 * Replaces the task properties.
	 */
	public void setProperties(SortProperties configMap)
	{
		this.configMap = configMap != null ? configMap : new SortProperties();
	}

	/**
	 * Replaces the export properties.
	 */
	public void setSecondaryProperties(SortProperties exportMap)
	{
		this.exportMap = exportMap != null ? exportMap : new SortProperties();
	}

	/**
	 * The print settings of a task that prints (viewer.mode print, or print options given as
	 * print.xxx export properties), or null for a task that does not print.
	 */
	public ExportLock getPrintInfo()
	{
		ExportLock info = new ExportLock();
		java.util.Vector names = exportMap.propertyNames();
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			if (name.startsWith("print."))
				info.printOptions.append(name).append('=').append(exportMap.getProperty(name, "")).append('\n');
		}
		boolean prints = "print".equalsIgnoreCase(exportMap.getProperty("viewer.mode", "").trim());
		return prints || info.printOptions.length() > 0 ? info : null;
	}
}
