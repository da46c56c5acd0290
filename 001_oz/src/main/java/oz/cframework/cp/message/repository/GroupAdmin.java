/*
 * Immutable user ID and name pair, defaulting to empty strings, that OZGroupInfo stores per group
 * admin and serializes in write.
 */
package oz.cframework.cp.message.repository;

public class GroupAdmin
{
	private String m_userID;
	private String m_strUserName;
	
	public GroupAdmin()
	{
		m_userID = "";
		m_strUserName = "";
	}
	
	public GroupAdmin(String userId, String userName)
	{
		m_userID = userId;
		m_strUserName = userName;
	}
	
	public String UserID()
	{
		return m_userID;
	}
	
	public String UserName()
	{
		return m_strUserName;
	}
}
