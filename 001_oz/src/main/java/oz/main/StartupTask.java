package oz.main;

import java.io.IOException;

import java.io.UncheckedIOException;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.ui.task.BackgroundTask;

/**
 * Opens, in order, the report configurations a standalone launcher has queued with addConfig (a
 * slide show or a batch of reports) in the launcher's viewer.
 */
class StartupTask extends BackgroundTask
{
	private final ViewerLauncher launcher;

	StartupTask(ViewerLauncher launcher)
	{
		this.launcher = launcher;
	}

	@Override
	public Object construct()
	{
		if (launcher.viewer == null || launcher.subConfigs == null)
		{
			return null;
		}
		int count = launcher.subConfigs.size();
		for (int i = 0; i < count; i++)
		{
			ViewerContext config = (ViewerContext) launcher.subConfigs.get(i);
			try
			{
				launcher.viewer.openPage(config, i == count - 1);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
		return null;
	}
}
