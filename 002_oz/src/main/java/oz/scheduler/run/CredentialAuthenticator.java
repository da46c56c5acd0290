/*
 * Supplies one fixed user name and password to JavaMail whenever a session asks for
 * authentication, returning the same PasswordAuthentication object on every request.
 */
package oz.scheduler.run;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public final class CredentialAuthenticator extends Authenticator {

    private PasswordAuthentication credentials = null;

    public CredentialAuthenticator(String name, String passwd) {
        credentials = new PasswordAuthentication(name, passwd);
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        return credentials;
    }
}
