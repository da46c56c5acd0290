package oz.external.login;

import com.ralreto.log4oz.OZLog;

/**
 * A site's own login system, plugged into the RDB repository by the class named in
 * repository.properties (OZ_EXTERNAL_LOGIN.Class; public no-argument constructor): the
 * repository creates its users there too and checks their passwords there instead of its own.
 */
public interface OZRepositoryExternalLogin {

	/**
	 * Creates the user in the external system; null or "" on success, else the reason.
	 */
	public String createUser(OZLog log, String userName, String password);

	/**
	 * Checks the user's password in the external system; the user ID the repository logs in,
	 * or "" when the external system refuses it.
	 */
	public String login(OZLog log, String userName, String password);
}
