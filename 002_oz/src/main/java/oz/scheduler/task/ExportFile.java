package oz.scheduler.task;

import java.io.File;

/**
 * One file a task exports: its export key (the format, "pdf", or for a child report the format
 * under the child's prefix, "child1.pdf"), its format, the file name it is saved under and the
 * repository folder it ends up in.<br>
 * In the export properties of a task an export file is given by its format in export.format
 * (formats separated by '/'), and optionally &lt;key&gt;.filename, &lt;key&gt;.path (a folder
 * relative to the repository root; without it the format names the folder) and other
 * &lt;key&gt;.xxx options.<br>
 * Export files are equal when their keys are equal.
 */
public class ExportFile
{
	/** The export key: [childN.]format. */
	private String key = "";
	/** The export format, also the file extension. */
	private String format = "";
	/** The repository folder, relative to the repository root; "" for the folder named after the format. */
	private String relativePath = "";

	/** The file name the task asks for (&lt;key&gt;.filename). */
	public String fieldName = "";
	/** The file name the viewer saves under. */
	public String saveName = "";
	/** The temporary folder the viewer writes the file to. */
	public File localDir = null;
	/** The repository folder the file is moved to. */
	public File repositoryDir = null;
	/** The other options of this export as "&lt;key&gt;.name=value" lines. */
	public StringBuffer extraParams = new StringBuffer();

	/** Set by a runner for the files it exports in the current run. */
	public boolean active = false;
	/** Set by a runner for a file it added itself because the task had no entry for its key. */
	public boolean created = false;
	/**
	 * The file name a run starts from, before the format's extension is added: the task's file
	 * name, or the name a runner made up for a file it added itself.
	 */
	public String generatedName = "";
	/** Set by a runner for a file that stays where it was written instead of going to the repository. */
	public boolean skipMove = false;
	/** For an OZU export: whether the OZU document and its OZD data are included. */
	public boolean includeOzu = true;
	public boolean includeOzd = true;

	public ExportFile()
	{
	}

	/**
	 * @param format the export format
	 * @param key    the export key
	 */
	public ExportFile(String format, String key)
	{
		setDefaults(format, key);
	}

	/**
	 * Sets the format and key, and the file name to the format.
	 */
	public void setDefaults(String format, String key)
	{
		this.format = format == null ? "" : format.trim();
		this.key = key == null ? "" : key.trim();
		this.fieldName = this.format;
	}

	public void setRelativePath(String relativePath)
	{
		this.relativePath = relativePath == null ? "" : relativePath.trim();
	}

	/** The export key, [childN.]format. */
	public String getFieldName()
	{
		return key;
	}

	/** The export format. */
	public String getExtension()
	{
		return format;
	}

	/** The section of the export key: "" for the main report, "childN" for a child report. */
	public String getSection()
	{
		int idx = key.lastIndexOf('.');
		return idx < 0 ? "" : key.substring(0, idx);
	}

	/**
	 * The export option that lets this file be missing after a run because its output went
	 * elsewhere: [childN.]ozd.saveall for an ozd export, [childN.]export.saveonefile for others.
	 */
	public String getOptionKey()
	{
		String section = getSection();
		String prefix = section.length() == 0 ? "" : section + ".";
		return prefix + ("ozd".equalsIgnoreCase(format) ? "ozd.saveall" : "export.saveonefile");
	}

	public String getRelativePath()
	{
		return relativePath;
	}

	/** True when no repository folder is given, so the folder is named after the format. */
	public boolean isUseExtensionPath()
	{
		return relativePath.length() == 0;
	}

	/** True when the file name already has an extension. */
	public boolean hasExtension()
	{
		int slash = Math.max(fieldName.lastIndexOf('/'), fieldName.lastIndexOf('\\'));
		return fieldName.lastIndexOf('.') > slash;
	}

	/**
	 * The format of an export key: the part after the section prefix ("child1.pdf" gives "pdf").
	 */
	public static String toFormat(String key)
	{
		if (key == null)
			return "";
		int idx = key.lastIndexOf('.');
		return idx < 0 ? key.trim() : key.substring(idx + 1).trim();
	}

	/**
	 * The index of the first export file of this format in the list, or -1.
	 */
	public static int indexOfFormat(String format, java.util.Vector files)
	{
		for (int i = 0; i < files.size(); i++)
		{
			if (((ExportFile) files.elementAt(i)).getExtension().equalsIgnoreCase(format))
				return i;
		}
		return -1;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof ExportFile))
			return false;
		return key.equals(((ExportFile) obj).key);
	}

	public int hashCode()
	{
		return key.hashCode();
	}

	public String toString()
	{
		return repositoryDir == null ? saveName : new File(repositoryDir, saveName).getPath();
	}
}
