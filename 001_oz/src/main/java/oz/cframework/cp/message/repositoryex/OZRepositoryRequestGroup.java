/*
 * Builds and serialises a group-administration request whose payload layout depends on the numeric
 * CP type from the base request class. Callers fill fields through the setters and set the type
 * elsewhere. write then emits the base header, then the type code, then only the fields that type
 * needs.
 */
package oz.cframework.cp.message.repositoryex;

import common.io.CJDataOutputStream;

import java.io.IOException;

public class OZRepositoryRequestGroup extends OZRepositoryRequestExImpl{

	private String m_groupID;
	private String m_oldGroupID;
	private String m_newGroupID;
	private String m_strGroupName;	
	private String m_parentGroupID;
	private String m_strDescription;
	private String m_userID;
	private String m_strUserName;
	private String m_strPassword;

	public void setgID(String m_groupID) {
		this.m_groupID = m_groupID;
	}

	public void setOldgID(String m_oldGroupID) {
		this.m_oldGroupID = m_oldGroupID;
	}

	public void setNewgID(String m_newGroupID) {
		this.m_newGroupID = m_newGroupID;
	}

	public void setgName(String m_strGroupName) {
		this.m_strGroupName = m_strGroupName;
	}

	public void setpgID(String m_parentGroupID) {
		this.m_parentGroupID = m_parentGroupID;
	}

	public void setDesc(String m_strDescription) {
		this.m_strDescription = m_strDescription;
	}

	public void setuID(String m_userID) {
		this.m_userID = m_userID;
	}

	public void setuName(String m_strUserName) {
		this.m_strUserName = m_strUserName;
	}
	
	public void setPwd(String m_strPassword){
		this.m_strPassword = m_strPassword;
	}
	
	/**
	 * Ids start as "-1" and text fields as "", so every type has a value to send even for fields
	 * the caller never set.
	 */
	public OZRepositoryRequestGroup(){
		
		super.setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestGroup");
		
		m_groupID = "-1";
		m_oldGroupID = "-1";
		m_newGroupID  = "-1";		
		m_strGroupName = "";
		m_parentGroupID = "-1";		
		m_strDescription = "";
		m_userID = "-1";		
		m_strUserName  = "";
		m_strPassword = "";
	}
		
	/**
	 * The field order in each case is the wire layout the reading side must match, so reordering
	 * or adding a field in one case shifts every later value for that type. A type without a case,
	 * such as 0, sends the type code alone.
	 */
	@Override
	public void write(CJDataOutputStream out) throws IOException {
		
		super.write(out);
		
		out.writeInt(getCPType());
		
		switch(getCPType()){
		
			// Creation sends the name, parent id and description but no group id of its own.
			case 1:
			{					
				out.writeString(m_strGroupName);
				out.writeString(m_parentGroupID);
				out.writeString(m_strDescription);	
			}
			break;
			case 2:
			{
				out.writeString(m_groupID);
				out.writeString(m_strGroupName);
			}
			break;
			case 4:
			{
				out.writeString(m_groupID);
				out.writeString(m_strDescription);
			}
			break;
			case 8:
			{
				out.writeString(m_groupID);
			}
			break;
			case 16:
			{
				out.writeString(m_strUserName);
				out.writeString(m_strPassword);				
				out.writeString(m_groupID);
				out.writeString(m_strDescription);								
			}
			break;
			case 32:
			{
				out.writeString(m_userID);
				out.writeString(m_newGroupID);
			}
			break;
			case 64:
			// Types 64 through 512 share one layout carrying only the group id, and 16384 below
			// sends the same single field.
			case 128:
			case 256:
			case 512:
			{
				out.writeString(m_groupID);
			}
			break;
			case 1024:
			{
				out.writeString(m_userID);
			}
			break;
			// These three types send the user id before the group id, and the reader must take
			// them in that order.
			case 2048:
			case 4096:
			case 8192:
			{
				out.writeString(m_userID);
				out.writeString(m_groupID);
			}
			break;
			case 16384:
			{
				out.writeString(m_groupID);
			}
			break;
			// The source group id comes first and the new group id second.
			case 32768:
			{
				out.writeString(m_groupID);
				out.writeString(m_newGroupID);
			}
			break;
			default:
			{
			}
			break;			
		}	
	}	
}
