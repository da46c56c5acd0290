package oz.scheduler.task;

import java.util.Hashtable;
import java.util.Vector;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * A task exporting a report with child reports (task kind TASK_BASIC_EX). Its reports are the
 * main report and child1 to childN (N = viewer.childcount); each child is a CompositeTask of its
 * own, whose export properties are those of its section (childN.xxx as xxx) and whose task
 * properties are those of the task, with childN.xxx keys in place of xxx.
 */
public class CompositeTask extends ExportRequest
{
	/** The child reports made so far, by section name. */
	private final Hashtable children = new Hashtable();

	public CompositeTask(SortProperties configMap, SortProperties exportMap) throws SchedulerException
	{
		super(configMap, exportMap);
		setTaskType(TASK_BASIC_EX);
	}

	/**
	 * A child report of the task given by its section.
	 */
	private CompositeTask(CompositeTask parent, String section)
	{
		super();
		setTaskType(TASK_BASIC_EX);
		String prefix = section + ".";
		SortProperties config = new SortProperties();
		Vector names = parent.configMap.propertyNames();
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			if (!name.startsWith(prefix))
				config.setProperty(name, parent.configMap.getProperty(name, ""));
		}
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			if (name.startsWith(prefix) && name.length() > prefix.length())
				config.setProperty(name.substring(prefix.length()), parent.configMap.getProperty(name, ""));
		}
		SortProperties export = new SortProperties();
		names = parent.exportMap.propertyNames();
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			if (name.startsWith(prefix) && name.length() > prefix.length())
				export.setProperty(name.substring(prefix.length()), parent.exportMap.getProperty(name, ""));
		}
		this.configMap = config;
		this.exportMap = export;
		setServerInfo(parent.getServerInfo());
		setTaskFilePath(parent.getTaskFilePath());
	}

	/** The number of reports: the main report and its children. */
	public int getReportCount()
	{
		return getSections().size();
	}

	/** As getReportCount: the main report counts as the first. */
	public int getChildCount()
	{
		return getReportCount();
	}

	/**
	 * The child report of a section ("child1" ...), made on first use and kept, so that what is
	 * done to it (convertParameters) lasts for the run.
	 */
	public synchronized CompositeTask getChild(String section)
	{
		CompositeTask child = (CompositeTask) children.get(section);
		if (child == null)
		{
			child = new CompositeTask(this, section);
			children.put(section, child);
		}
		return child;
	}

	/**
	 * The export properties of this report without those of its child sections.
	 */
	public SortProperties getReportConfig()
	{
		Vector sections = getSections();
		SortProperties config = new SortProperties();
		Vector names = exportMap.propertyNames();
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			boolean ofChild = false;
			for (int s = 1; s < sections.size() && !ofChild; s++)
				ofChild = name.startsWith(sections.elementAt(s) + ".");
			if (!ofChild)
				config.setProperty(name, exportMap.getProperty(name, ""));
		}
		return config;
	}

	/**
	 * The name the report goes by in the OZD (connection.displayname), "" for its own name.
	 */
	public String getReportAction()
	{
		return getReportConfig().getProperty("connection.displayname", "");
	}
}
