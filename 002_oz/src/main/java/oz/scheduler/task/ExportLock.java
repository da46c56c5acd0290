package oz.scheduler.task;

/**
 * What a task prints: its print options as "print.name=value" lines.
 */
public class ExportLock
{
	/** The print options, one "print.name=value" line each. */
	public StringBuffer printOptions = new StringBuffer();
}
