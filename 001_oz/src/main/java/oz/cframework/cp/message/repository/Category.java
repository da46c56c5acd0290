/*
 * Holds a category ID and full name, both empty by default; the getters are package-private, so
 * only repository-package classes can read them.
 */
package oz.cframework.cp.message.repository;

public class Category
{
	private String m_categoryID;
	private String m_strFullName;

	public Category()
	{
		m_categoryID = "";
		m_strFullName = "";
	}
	
	public Category(String categoryID, String strFullName)
	{
		m_categoryID = categoryID;
		m_strFullName = strFullName;
	}
	
	String CategoryID()
	{
		return m_categoryID;
	}
	
	String FullName()
	{
		return m_strFullName;
	}
}
