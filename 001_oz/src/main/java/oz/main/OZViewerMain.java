package oz.main;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import oz.viewer.resource.ResourceLoader;
import oz.viewer.settings.ArgumentParser;

/**
 * Start of the desktop viewer: the arguments are read by ArgumentParser ("/file params.txt",
 * "/string key=value...", "/token" and a delimiter, or the parameter text itself) and the report
 * they name opens in an OZReportFrame through ReportEngine.
 */
public class OZViewerMain
{
	public static void main(String[] args)
	{
		final ArgumentParser arguments = new ArgumentParser(args);
		arguments.parseArgs();
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				ReportEngine engine = ReportEngine.create((JApplet) null, ResourceLoader.setLocale(""), false, arguments.text, new OZReportFrame(), false, arguments.delimiter);
				ReportEngine.openController(engine, true, null);
			}
		});
	}
}
