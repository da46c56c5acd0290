/*
 * Serialises item-history requests. After the base header and the type code, write sends the item
 * id and, depending on the type, a version, a comment or a compress flag. Types without a case
 * send only the type code.
 */
package oz.cframework.cp.message.repositoryex;

import common.io.CJDataOutputStream;

import java.io.IOException;

public class OZRepositoryRequestItemHistory extends OZRepositoryRequestExImpl{

	protected	String          m_itemID;	
	protected	String			m_strComment;	
	
	protected	int             m_nItemVersion;
	protected    boolean        m_bIsCompress;
	
	public void setiID(String m_itemID){
		this.m_itemID = m_itemID;
	}
	
	public void setiComment(String m_strComment) {
		this.m_strComment = m_strComment;
	}
	
	public void setItemVersion(int m_nItemVersion) {
		this.m_nItemVersion = m_nItemVersion;
	}
	
	public void setCompress(boolean m_bIsCompress)
	{		
		this.m_bIsCompress = m_bIsCompress;
	}
	
	/**
	 * Defaults of "-1", "", 0 and false give every field a value to write when its setter was not
	 * called.
	 */
	public OZRepositoryRequestItemHistory(){
		
		super.setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestItemHistory");
		
		m_itemID 		   	    = "-1";
		m_strComment 		   	= "";	
		m_nItemVersion			= 0;	
		m_bIsCompress           = false;
	}		
	
	@Override
	public void write(CJDataOutputStream out) throws IOException {
		
		super.write(out);
		
		out.writeInt(getCPType());

		switch(getCPType()){
		
			// Type 1 pairs the version with a comment, type 2 pairs it with the compress flag, and
			// type 16 sends it alone after the id.
			case 1:
			{									
				out.writeString(m_itemID);						
				out.writeInt(m_nItemVersion);
				out.writeString(m_strComment);
			}
			break;
			case 2:
			{
				out.writeString(m_itemID);	
				out.writeInt(m_nItemVersion);
				out.writeBoolean(m_bIsCompress);
			}
			break;
			case 4:
			// Types 4 and 8 share one layout that carries only the item id.
			case 8:
			{
				out.writeString(m_itemID);		
			}
			break;						
			case 16:
			{				
				out.writeString(m_itemID);	
				out.writeInt(m_nItemVersion);
			}
			break;						
		}		
	}	
}
