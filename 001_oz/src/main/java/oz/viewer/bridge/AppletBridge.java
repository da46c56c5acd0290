package oz.viewer.bridge;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import app.core.OZ;
import app.core.ObjectList;
import oz.main.OZReportApplet;

/**
 * Sends a named command with its string arguments (OZPrintCommand, OZPostCommand,
 * OZPageBindCommand, OZErrorCommand, OZExportCommand ...) to the page hosting the viewer applet,
 * through OZReportApplet.FireOZCommand. Without an OZReportApplet (command line, API) the print and
 * export results and the errors (viewer.errorcommand) go to the console (ConsoleUtil.print) as a
 * block, one argument a line, where the scheduler reads them ("oz printer": line 2 the result code,
 * 5 copies, 6 pages; "oz export": line 4 pages, 5 files; "oz app error": code, message, detail,
 * report); other commands are dropped.
 */
public class AppletBridge
{
	private final JApplet applet;

	public AppletBridge(JApplet applet)
	{
		this.applet = applet;
	}

	public void call(String command, ObjectList args)
	{
		call(command, args, false);
	}

	/** Sends the command later, on the event thread: call without waiting. */
	public void post(String command, ObjectList args)
	{
		call(command, args, false);
	}

	/**
	 * With wait the command runs on the calling thread and is done when this returns; otherwise it
	 * is queued on the event thread.
	 */
	public void call(final String command, final ObjectList args, boolean wait)
	{
		if (!(applet instanceof OZReportApplet))
		{
			String tag = "OZPrintCommand".equals(command) ? "oz printer" : "OZExportCommand".equals(command) ? "oz export"
					: "OZErrorCommand".equals(command) ? "oz app error" : null;
			if (tag != null)
			{
				StringBuilder block = new StringBuilder("<").append(tag).append(">\n");
				for (int i = 0; i < args.size(); i++)
					block.append(args.get(i)).append('\n');
				oz.viewer.util.ConsoleUtil.print(block.append("</").append(tag).append(">\n").toString());
			}
			return;
		}
		Runnable task = new Runnable()
		{
			public void run()
			{
				fire(command, args);
			}
		};
		if (wait || SwingUtilities.isEventDispatchThread())
		{
			task.run();
		}
		else
		{
			SwingUtilities.invokeLater(task);
		}
	}

	private void fire(String command, ObjectList args)
	{
		try
		{
			((OZReportApplet) applet).FireOZCommand(command, args);
		}
		catch (Throwable t)
		{
			OZ.SEND_ERROR("Fail to send [" + command + "]", t);
		}
	}
}
