/*
 * Connection setup taking the owning SAPClientManager, a boolean flag, and system and login
 * values, plus release by user ID.
 */
package oz.framework.sap;

public interface ISAPConnection
{
  public void setValue(SAPClientManager manager, boolean accuProp, String rfc_name, String host_name, String sysnr, String unicode, String client, String username, String password) throws Exception; 
	public void release(String userId);
}
