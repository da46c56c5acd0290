/*
 * Contract for stopping or restarting the scheduler's main service.
 */
package oz.scheduler.server;

public interface MainService {

	public void stop(boolean terminate);

	/**
	 * For NT service
	 */
	public void stopForNTService();

	public void restart();
}
