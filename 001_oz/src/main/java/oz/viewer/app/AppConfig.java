package oz.viewer.app;

import app.system.DesktopUtil;

/**
 * How the viewer is hosted, fixed when the engine is created: mode 1 inside an applet
 * (OZReportApplet), mode 3 as an application that opens its own OZReportFrame, mode 2 with no
 * window of its own where the report is not opened by the launcher.
 */
public class AppConfig
{
	public int mode;
	/** Viewer-wide settings: the local cache folder, whether report resources are cached there, and the grid group counter. */
	public String cacheDir = DesktopUtil.getTempDir() + java.io.File.separator + "cache";
	public int resourceCacheMode = 0;
	public int gridSequence = 0;
	/** set when the host has configured the repository agent, so report loaders leave it alone */
	public boolean repositoryPreset = false;
	/** the last log target a report was sent to */
	public String logTarget = "";
	private static AppConfig instance;

	public static synchronized AppConfig getInstance()
	{
		if (instance == null) instance = new AppConfig(3);
		return instance;
	}

	public AppConfig(int mode)
	{
		this.mode = mode;
	}
}
