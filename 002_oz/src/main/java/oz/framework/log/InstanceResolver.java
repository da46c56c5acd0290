package oz.framework.log;

/**
 * Finds the name of the application server instance the server runs in, from the system property
 * each product sets, so that every instance logs into a folder of its own.
 */
public final class InstanceResolver {

	/** Product name (as in log.properties' WASName, compared ignoring case) and its system property. */
	private static final String[][] PRODUCTS = {
		{ "WEBLOGIC", "weblogic.Name" },
		{ "JEUS", "jeus.servername" },
		{ "JBOSS", "jboss.server.name" },
		{ "WILDFLY", "jboss.server.name" },
		{ "WEBSPHERE", "server.name" },
		{ "RESIN", "resin.server.id" },
		{ "GLASSFISH", "com.sun.aas.instanceName" },
	};

	private final String propertyKey;
	private final String product;

	private InstanceResolver(String propertyKey) {
		this(null, propertyKey);
	}

	private InstanceResolver(String product, String propertyKey) {
		this.product = product;
		this.propertyKey = propertyKey;
	}

	/**
	 * What is known of the given product's instance: its name as set by the product (null when the
	 * product's property is not set), or no agent at all when the product is unknown.
	 */
	public static InstanceInfo resolve(String wasName, String wasVersion) {
		String name = wasName == null ? "" : wasName.trim();
		for (int i = 0; i < PRODUCTS.length; i++) {
			if (PRODUCTS[i][0].equalsIgnoreCase(name)) {
				return new InstanceInfo(PRODUCTS[i][0], PRODUCTS[i][1], System.getProperty(PRODUCTS[i][1]));
			}
		}
		return new InstanceInfo(null, null, null);
	}

	/** The resolver of the given product; the version is not needed by any product known here. */
	static InstanceResolver forServer(String wasName, String wasVersion) {
		String name = wasName == null ? "" : wasName.trim();
		for (int i = 0; i < PRODUCTS.length; i++) {
			if (PRODUCTS[i][0].equalsIgnoreCase(name)) {
				return new InstanceResolver(PRODUCTS[i][1]);
			}
		}
		return new InstanceResolver(null);
	}

	/** The instance name, or "" when the product is unknown or did not set it. */
	String getInstanceName() {
		return propertyKey == null ? "" : System.getProperty(propertyKey, "");
	}
}
