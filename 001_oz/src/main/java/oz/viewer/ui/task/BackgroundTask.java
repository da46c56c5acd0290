package oz.viewer.ui.task;

public class BackgroundTask
{
}
