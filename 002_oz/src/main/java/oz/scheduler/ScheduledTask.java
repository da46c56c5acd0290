package oz.scheduler;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.SortProperties;

/**
 * Summary of one scheduled task as it is listed to clients: ids and names, its scheduling type,
 * next and last run times, its status ('W' waiting, 'R' running, 'P' paused) and, for detailed
 * lists, its task type and the task and export properties.
 */
public class ScheduledTask implements Serializable
{
	public String taskID = "";
	public String taskName = "";
	public String taskGroupName = "";
	public String categoryName = "";
	public String reportName = "";
	public int schedulingType;
	public String schedulingTypeStr = "";
	public String nextRunTimeStr = "";
	public String lastRunTimeStr = "";
	public char status = 'W';
	/** 0 report, 1 OZU, 2 SDM (data module), 3 print. */
	public int taskType;
	public SortProperties configMap;
	public SortProperties exportMap;

	/**
	 * Reads the fields in the order write puts them; the two property maps are present only
	 * when their flag is true.
	 */
	public void read(OZDataInputStream in, int version) throws IOException
	{
		taskID = in.readString();
		taskName = in.readString();
		taskGroupName = in.readString();
		categoryName = in.readString();
		reportName = in.readString();
		schedulingType = in.readInt();
		schedulingTypeStr = in.readString();
		nextRunTimeStr = in.readString();
		lastRunTimeStr = in.readString();
		status = in.readChar();
		taskType = in.readInt();
		configMap = in.readBoolean() ? readProperties(in) : null;
		exportMap = in.readBoolean() ? readProperties(in) : null;
	}

	public void write(OZDataOutputStream out, int version) throws IOException
	{
		out.writeString(taskID);
		out.writeString(taskName);
		out.writeString(taskGroupName);
		out.writeString(categoryName);
		out.writeString(reportName);
		out.writeInt(schedulingType);
		out.writeString(schedulingTypeStr);
		out.writeString(nextRunTimeStr);
		out.writeString(lastRunTimeStr);
		out.writeChar(status);
		out.writeInt(taskType);
		out.writeBoolean(configMap != null);
		if (configMap != null)
			writeProperties(out, configMap);
		out.writeBoolean(exportMap != null);
		if (exportMap != null)
			writeProperties(out, exportMap);
	}

	private static SortProperties readProperties(OZDataInputStream in) throws IOException
	{
		SortProperties properties = new SortProperties();
		int size = in.readInt();
		for (int i = 0; i < size; i++)
		{
			String key = in.readString();
			properties.setProperty(key, in.readString());
		}
		return properties;
	}

	private static void writeProperties(OZDataOutputStream out, SortProperties properties) throws IOException
	{
		Vector names = properties.propertyNames();
		out.writeInt(names.size());
		for (int i = 0; i < names.size(); i++)
		{
			String key = (String) names.elementAt(i);
			out.writeString(key);
			out.writeString(properties.getProperty(key, ""));
		}
	}
}
