package oz.viewer.bridge;

import java.util.Properties;

import app.core.ObjectList;
import app.core.SessionState;
import oz.viewer.controller.ReportController;

/**
 * Run mode 2 (the viewer embedded in a program, see ViewerLauncher): the commands that go to the
 * hosting page in the other modes (AppletBridge) go to the program's listener
 * (ReportController.notifyListener) as OZ_COMMAND and OZ_ARG0, OZ_ARG1 ... properties.
 */
public class ScriptBridge
{
	static void notify(String command, Object[] args)
	{
		SessionState session = SessionState.current();
		ReportController controller = session.cacheRef != null ? (ReportController) session.cacheRef.get() : null;
		if (controller == null || controller.notifyListener == null)
		{
			return;
		}
		Properties p = new Properties();
		p.put("OZ_COMMAND", command);
		for (int i = 0; i < args.length; i++)
		{
			p.put("OZ_ARG" + i, args[i] == null ? "" : String.valueOf(args[i]));
		}
		controller.notifyListener.Notify(p);
	}

	static Object[] toArray(ObjectList list)
	{
		Object[] args = new Object[list == null ? 0 : list.size()];
		for (int i = 0; i < args.length; i++)
		{
			args[i] = list.get(i);
		}
		return args;
	}

	/** the result code of a report run */
	public static void setResult(String code)
	{
		notify("OZResult", new Object[] { code });
	}

	/** the result code of a mail send (run mode 2; the other modes send OZMailCommand to the page) */
	public static void sendMailCommand(String code)
	{
		notify("OZMailCommand", new Object[] { code });
	}

	public static void postCommand(ObjectList data)
	{
		notify("OZPostCommand", toArray(data));
	}

	public static void exportDocument(String code, String format, String fileName, String count, String path, String extra)
	{
		notify("OZExportCommand", new Object[] { code, format, fileName, count, path, extra });
	}

	public static void printDocument(String message, String code, Object pages, String printer, String copies, String count,
			String range, String path, String driver, String extra)
	{
		notify("OZPrintCommand", new Object[] { message, code, pages, printer, copies, count, range, path, driver, extra });
	}
}
