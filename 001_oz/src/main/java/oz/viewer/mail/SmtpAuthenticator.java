/*
 * Gives the mail session a fixed user and password pair, built once in the constructor and
 * returned for each authentication request.
 */
package oz.viewer.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class SmtpAuthenticator extends Authenticator 
{
	private PasswordAuthentication credentials;
	final MailSender sender;
	
    public SmtpAuthenticator(MailSender sender, String csv, String pswd) 
    {
    	this.sender = sender;
    	credentials = new PasswordAuthentication(csv, pswd);
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        return credentials;
    }
  }
