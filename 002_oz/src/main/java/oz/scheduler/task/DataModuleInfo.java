package oz.scheduler.task;

/**
 * A data module (ODI) a task reads: its name in the viewer parameters ("odi.&lt;name&gt;..."),
 * its ODI file and the repository category and file it is read from, and its input parameters.
 */
public class DataModuleInfo
{
	private final String name;
	private final String odiName;
	private final String sourceCategory;
	private final String sourceName;
	private final String[] parameterNames;
	private final String[] parameterValues;

	public DataModuleInfo(String name, String odiName, String sourceCategory, String sourceName, String[] parameterNames,
			String[] parameterValues)
	{
		this.name = name;
		this.odiName = odiName;
		this.sourceCategory = sourceCategory;
		this.sourceName = sourceName;
		this.parameterNames = parameterNames;
		this.parameterValues = parameterValues;
	}

	public String getName()
	{
		return name;
	}

	public String getOdiName()
	{
		return odiName;
	}

	public String getSourceCategory()
	{
		return sourceCategory;
	}

	public String getSourceName()
	{
		return sourceName;
	}

	public int getParameterCount()
	{
		return parameterNames.length;
	}

	public String[] getParameterNames()
	{
		return parameterNames;
	}

	public String[] getParameterValues()
	{
		return parameterValues;
	}
}
