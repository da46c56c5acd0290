/*
 * Runs on its own thread and does nothing but flush the viewer's error logger.
 */
package oz.main;

final class CleanupThread extends Thread
{
	@Override
	public void run()
	{
		oz.viewer.logging.ErrorLogger.flush();
	}
}
