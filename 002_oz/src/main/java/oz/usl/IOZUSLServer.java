package oz.usl;

/**
 * A server USL (user security logic) module: a class named in the USL configuration for a
 * category or item, loaded by name (public no-argument constructor). Before a request reads a
 * secured item the server hands it the client and asks it to check the access.
 */
public interface IOZUSLServer {

	public void setClientIP(String clientIP);

	/**
	 * Checks access to an item of a category.
	 *
	 * @return null or "" to allow it, else the reason it is refused
	 */
	public String check(String category, String item) throws Exception;
}
