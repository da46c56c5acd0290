/*
 * Serialises user-account requests. write sends the base header and the type code, then the fields
 * that type needs, taken from values set through the setters. Unset ids go out as "-1" and unset
 * text as "".
 */
package oz.cframework.cp.message.repositoryex;

import common.io.CJDataOutputStream;

import java.io.IOException;

public class OZRepositoryRequestUser extends OZRepositoryRequestExImpl {

	private	String			m_userID;
	private	String			m_strUserName;
	private	String			m_strUserPassword;
	private	String			m_strDescription;
	private	String			m_strOldPwd;
	private	String			m_strNewPwd;
	
	public void setuID(String m_userID){
		this.m_userID = m_userID;
	}

	public void setuName(String m_strUserName){
		this.m_strUserName = m_strUserName;
	}

	public void setPwd(String m_strUserPassword){
		this.m_strUserPassword = m_strUserPassword;
	}
	
	public void setDesc(String m_strDescription){
		this.m_strDescription = m_strDescription;
	}
	
	public void setOldPwd(String m_strOldPwd){
		this.m_strOldPwd = m_strOldPwd;
	}
	
	public void setNewPwd(String m_strNewPwd){
		this.m_strNewPwd = m_strNewPwd;
	}	
	
	public OZRepositoryRequestUser() {
		
		super.setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestUser");

		m_userID 		   = "-1";
		m_strUserName 	   = "";
		m_strUserPassword  = "";
		m_strDescription   = "";
		m_strOldPwd 	   = "";
		m_strNewPwd 	   = "";
	}
		
	/**
	 * Types 16, 32 and 256 carry only the user id, while type 4 sends both password fields and
	 * type 64 sends the id with m_strUserPassword. Any other type, such as 128, sends nothing
	 * after the type code.
	 */
	@Override
	public void write(CJDataOutputStream out) throws IOException {
		
		super.write(out);
		
		out.writeInt(getCPType());
		
		switch(getCPType()){
		
			// Creation sends the name, password and description but no id.
			case 1:
			{			
				out.writeString(m_strUserName);
				out.writeString(m_strUserPassword);
				out.writeString(m_strDescription);
			}
			break;
			case 2:
			{
				out.writeString(m_userID);
				out.writeString(m_strUserName);
			}
			break;
			// The old password goes before the new one, and the reader must take them in that
			// order.
			case 4:
			{
				out.writeString(m_userID);
				out.writeString(m_strOldPwd);
				out.writeString(m_strNewPwd);
			}
			break;
			case 8:
			{
				out.writeString(m_userID);
				out.writeString(m_strDescription);
			}
			break;
			case 16:
			case 32:
			{
				out.writeString(m_userID);
			}
			break;
			case 64:
			{
				out.writeString(m_userID);				
				out.writeString(m_strUserPassword);
			}
			break;
			case 256:
			{
				out.writeString(m_userID);
			}
			break;
			default:
		}		
	}
}
