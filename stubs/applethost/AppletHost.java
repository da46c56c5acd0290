/*
 * Stand-in for a browser's applet host, which is not to be had: it does the host's part for
 * oz.main.OZReportApplet (a frame, and an AppletStub that answers the page's <param>s) so the
 * applet can be started as a web page would start it. Usage:
 *   java applethost.AppletHost params.txt     (one "name=value" <param> a line)
 */
package applethost;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import oz.main.OZReportApplet;

public class AppletHost implements AppletStub
{
	private final Map<String, String> params = new HashMap<String, String>();
	private final URL base;

	public AppletHost(File paramFile) throws Exception
	{
		for (String line : Files.readAllLines(paramFile.toPath(), StandardCharsets.UTF_8))
		{
			int i = line.indexOf('=');
			if (i > 0)
			{
				params.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1));
			}
		}
		base = new File(".").getAbsoluteFile().toURI().toURL();
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return params.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int width, int height) { }

	public static void main(String[] args) throws Exception
	{
		final AppletHost host = new AppletHost(new File(args[0]));
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				OZReportApplet applet = new OZReportApplet();
				applet.setStub(host);
				JFrame frame = new JFrame("OZReportApplet");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.getContentPane().add(applet);
				frame.setSize(1024, 768);
				applet.init();
				frame.setVisible(true);
				applet.start();
			}
		});
	}
}
