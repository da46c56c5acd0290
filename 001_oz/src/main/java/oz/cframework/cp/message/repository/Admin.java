/*
 * Holds an admin's user ID and user name as an immutable pair; the no-argument constructor sets
 * both to empty strings rather than null.
 */
package oz.cframework.cp.message.repository;

public class Admin
{
	private String m_userID;		//user id
	private String m_strUserName;	//user name

	public Admin()
	{
		m_userID = "";
		m_strUserName = "";
	}
	
	public Admin(String userId, String userName)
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
