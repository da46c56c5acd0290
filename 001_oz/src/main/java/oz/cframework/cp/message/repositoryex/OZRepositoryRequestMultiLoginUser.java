/*
 * Serialises a request that carries only the user id after the base header and type code for types
 * 1, 2 and 4; any other type sends just the type code.
 */
package oz.cframework.cp.message.repositoryex;

import common.io.CJDataOutputStream;

import java.io.IOException;

public class OZRepositoryRequestMultiLoginUser extends OZRepositoryRequestExImpl {

	private	String		m_userID;	
	
	public void setuID(String m_userID){
		this.m_userID = m_userID;
	}
		
	public OZRepositoryRequestMultiLoginUser(){
		
		super.setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestMultiLoginUser");
		
		// "-1" is sent when setuID was not called.
		m_userID = "-1";
	}		
	
	@Override
	public void write(CJDataOutputStream out) throws IOException {

		super.write(out);

		out.writeInt(getCPType());

		switch(getCPType()){
		
			case 1:
			case 2:
			case 4:
			{								
				out.writeString(m_userID);
			}
			break;						
		}		
	}	
}
