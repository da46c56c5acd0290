package oz.viewer.app;

/**
 * How the viewer is hosted, fixed when the engine is created: mode 1 inside an applet
 * (OZReportApplet), mode 3 as an application that opens its own OZReportFrame, mode 2 with no
 * window of its own where the report is not opened by the launcher.
 */
public class AppConfig
{
	public int mode;

	public AppConfig(int mode)
	{
		this.mode = mode;
	}
}
