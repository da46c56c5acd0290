/*
 * Holds a group ID and group name as an immutable pair, with empty strings from the no-argument
 * constructor.
 */
package oz.cframework.cp.message.repository;

public class Group
{
	private String m_groupID;
	private String m_strGroupName;

	public Group()
	{
		m_groupID = "";
		m_strGroupName = "";
	}
	
	public Group(String groupID, String strGroupName)
	{
		m_groupID = groupID;
		m_strGroupName = strGroupName;
	}
	
	public String GroupID()
	{
		return m_groupID;
	}
	
	public String GroupName()
	{
		return m_strGroupName;
	}
}
