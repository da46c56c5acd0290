/*
 * Immutable user ID and name pair, defaulting to empty strings, that OZCategoryInfo keeps in its
 * admin list and writes back out.
 */
package oz.cframework.cp.message.repository;

public class CategoryAdmin
{
	private String m_userID;
	private String m_strUserName;
	
	public CategoryAdmin()
	{
		m_userID = "";
		m_strUserName = "";
	}
	
	public CategoryAdmin(String userId, String userName)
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
