package oz.framework.log;

/**
 * The application server instance the server runs in, as InstanceResolver.resolve finds it:
 * the product (WAS info), the system property that product sets (agent) and its value.
 */
public final class InstanceInfo {

	private final String wasInfo;
	private final String agent;
	private final String instanceName;

	InstanceInfo(String wasInfo, String agent, String instanceName) {
		this.wasInfo = wasInfo;
		this.agent = agent;
		this.instanceName = instanceName;
	}

	/** The product name, or null when the product is not known. */
	public String getWasInfo() {
		return wasInfo;
	}

	/** The system property holding the instance name, or null when the product is not known. */
	public String getAgent() {
		return agent;
	}

	/** The instance name, or null when the product did not set its property. */
	public String getInstanceName() {
		return instanceName;
	}
}
