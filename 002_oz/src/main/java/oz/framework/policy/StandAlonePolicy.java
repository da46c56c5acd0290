package oz.framework.policy;

import oz.server.ManagerException;

/**
 * The security policy of the bare stand-alone server: SecurityPolicy reads its built-in
 * permissive defaults when the policy file is absent, and createInstance builds this class in
 * bare mode.
 */
public class StandAlonePolicy extends SecurityPolicy {

	public StandAlonePolicy(String configPath) throws ManagerException {
		super(configPath);
	}

	/**
	 * The shared policy instance, built on the first call.
	 */
	public static SecurityPolicy createStandAlone(String configPath) throws ManagerException {
		return SecurityPolicy.createInstance(configPath);
	}
}
