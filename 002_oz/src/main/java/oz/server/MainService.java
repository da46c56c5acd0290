/*
 * Contract for stopping a running service, with or without a message, and restarting it.
 */
package oz.server;

public interface MainService {

	public void stop(boolean bShowMessage);
	public void stopForNTService();
	public void restart();

}
