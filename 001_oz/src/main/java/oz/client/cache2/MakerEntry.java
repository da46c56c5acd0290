package oz.client.cache2;

/**
 * The report server an item is fetched from: the servlet URL or the host and port, and the user
 * to log in as.
 */
public class MakerEntry {
	public String servletUrl = "";
	public String serverHost = "";
	public int serverPort;
	public String userName = "";
	public String password = "";
}
