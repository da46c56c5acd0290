/*
 * Parses a mail address string into InternetAddress objects. Type 1 takes one address and rebuilds
 * it with its personal name encoded as UTF-8, and any other type splits a list separated by commas
 * or semicolons. Every failure, including a null or empty string, is rethrown unchecked from the
 * constructor.
 */
package oz.viewer.mail;

import javax.mail.internet.InternetAddress;

public class AddressList
{
	private InternetAddress[] addresses;
	
	public AddressList(String addrlist, int type)
	{
		try 
		{
			if (addrlist == null || addrlist.length() == 0)
				throw new Exception("Invalid Mail address");

			if (type == 1)
			{
				InternetAddress addrtemp = new InternetAddress(addrlist);
				addresses = new InternetAddress[1];
				addresses[0] = new InternetAddress(addrtemp.getAddress(), addrtemp.getPersonal(), "utf-8");
			}
			else addresses = InternetAddress.parse(addrlist.replace(';', ','));
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public InternetAddress[] getAddresses() {
		return addresses;
	}
	
	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
