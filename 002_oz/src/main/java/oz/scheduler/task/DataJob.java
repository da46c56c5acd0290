package oz.scheduler.task;

import java.util.Hashtable;
import java.util.Vector;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * A task given as viewer tags (task_type viewerTag): a direct export (TASK_DIRECT), or a print
 * job (TASK_PRINT) when viewer.mode is print. Its export properties are the viewer parameters,
 * split into sections: "" for the main report and childN for each child report.
 */
public class DataJob extends SchedulerTask
{
	/**
	 * The export options that let an export file be missing after a run
	 * ([childN.]export.saveonefile, [childN.]ozd.saveall), by option key.
	 */
	public Hashtable exportOptions = new Hashtable();

	/** The export files handed to the viewer, by export key. */
	private Hashtable registeredFiles = new Hashtable();

	/** The section whose parameters are being written. */
	private String currentSection = "";

	public DataJob(SortProperties configMap, SortProperties exportMap) throws SchedulerException
	{
		super(configMap, exportMap);
		setTaskType("print".equalsIgnoreCase(this.exportMap.getProperty("viewer.mode", "")) ? TASK_PRINT : TASK_DIRECT);
		prepare();
	}

	/**
	 * The sections of the viewer parameters, main report first.
	 */
	public Vector getDataNames()
	{
		return getSections();
	}

	/**
	 * The viewer parameters of each section, by section name, with the section prefix taken off.
	 * The file name and folder of the export files are left out: the runner writes its own.
	 */
	public Hashtable getDataProperties()
	{
		Vector sections = getSections();
		Vector files = getExportFiles();
		Hashtable result = new Hashtable();
		for (int i = 0; i < sections.size(); i++)
			result.put(sections.elementAt(i), new SortProperties());
		Vector names = exportMap.propertyNames();
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			if (isFileLocation(name, files) || !isDataProperty(name))
				continue;
			String section = "";
			for (int s = 1; s < sections.size(); s++)
			{
				if (name.startsWith(sections.elementAt(s) + "."))
				{
					section = (String) sections.elementAt(s);
					break;
				}
			}
			String key = section.length() == 0 ? name : name.substring(section.length() + 1);
			((SortProperties) result.get(section)).setProperty(key, exportMap.getProperty(name, ""));
		}
		return result;
	}

	/** False for the parameters the runner writes itself instead of taking them from a section. */
	protected boolean isDataProperty(String name)
	{
		return true;
	}

	private static boolean isFileLocation(String name, Vector files)
	{
		for (int f = 0; f < files.size(); f++)
		{
			String key = ((ExportFile) files.elementAt(f)).getFieldName();
			if (name.equals(key + ".filename") || name.equals(key + ".path"))
				return true;
		}
		return false;
	}

	/**
	 * The parameter lines that open a section in the viewer's parameter file, separated by '\n'.
	 * Every key of a section is written with the section prefix, so a section opens with none.
	 */
	public static String toSectionKey(String sectionName)
	{
		return "";
	}

	/**
	 * As toSectionKey, for parameters written without formatting (print).
	 */
	public static String toRawSectionKey(String sectionName)
	{
		return toSectionKey(sectionName);
	}

	/**
	 * The value written for a parameter of a section. Line breaks, which would end the parameter
	 * line in the viewer's parameter file, are written as "\n".
	 */
	public String formatProperty(String sectionName, String propertyName, String value)
	{
		if (value == null)
			return "";
		return value.replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
	}

	/**
	 * Marks the section whose parameters are written next.
	 */
	public void prepareData(String sectionName)
	{
		currentSection = sectionName == null ? "" : sectionName;
	}

	/** The section marked by prepareData. */
	public String getCurrentSection()
	{
		return currentSection;
	}

	/**
	 * Records an export file handed to the viewer under its export key.
	 */
	public void registerFile(String key, ExportFile exportFile)
	{
		registeredFiles.put(key, exportFile);
	}

	/** The export file handed to the viewer under this key, or null. */
	public ExportFile getRegisteredFile(String key)
	{
		return (ExportFile) registeredFiles.get(key);
	}
	/**
	 * Makes the task ready for a run: forgets the files and section of an earlier run and reads
	 * the export options again.
	 */
	public void prepare()
	{
		registeredFiles.clear();
		currentSection = "";
		exportOptions.clear();
		Vector sections = getSections();
		for (int i = 0; i < sections.size(); i++)
		{
			String section = (String) sections.elementAt(i);
			String prefix = section.length() == 0 ? "" : section + ".";
			String[] options = { prefix + "export.saveonefile", prefix + "ozd.saveall" };
			for (int o = 0; o < options.length; o++)
			{
				String value = exportMap.getProperty(options[o]);
				if (value != null)
					exportOptions.put(options[o], value.trim());
			}
		}
	}

	/**
	 * The exported document that is the whole mail: an mht export (a complete MIME document)
	 * handed to the viewer in this run, when the task's mail content is HTML; else null.
	 */
	public ExportFile getMailDocument()
	{
		if (!isMailContentHtml())
			return null;
		for (java.util.Enumeration e = registeredFiles.elements(); e.hasMoreElements();)
		{
			ExportFile file = (ExportFile) e.nextElement();
			if ("mht".equalsIgnoreCase(file.getExtension()) && file.localDir != null)
				return file;
		}
		return null;
	}
}
