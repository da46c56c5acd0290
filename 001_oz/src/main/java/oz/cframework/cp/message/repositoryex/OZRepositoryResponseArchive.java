/*
 * Reads a repository archive response. After the base header it takes the type code from the
 * stream, stores it with setCPType, and then reads either a content stream or a success flag
 * depending on that type.
 */
package oz.cframework.cp.message.repositoryex;

import common.io.CJDataInputStream;

import java.io.IOException;

public class OZRepositoryResponseArchive extends OZRepositoryResponseExImpl {
	
	private CJDataInputStream   m_pItemStream;
	private	boolean				m_bIsSuccessable;
	
	public CJDataInputStream getItemStream(){
		return this.m_pItemStream;
	}
	
	public	boolean	isSuccessable() {
		return this.m_bIsSuccessable;
	}

	public OZRepositoryResponseArchive() {
		
		super.setClassName("oz.framework.cp.message.repositoryex.OZRepositoryResponseArchive");
		
		m_pItemStream  = null;
		m_bIsSuccessable = false;
	}
		
	/**
	 * read never resets fields, so on a reused instance a value from an earlier read stays when
	 * the new type does not fill it; a fresh instance returns null and false.
	 */
	@Override
	public void read(CJDataInputStream in) throws IOException {
				
		super.read(in);
		
		setCPType(in.readInt());
	
		switch(getCPType()){
	
			// Types 1, 4 and 16 all read the payload with readBArray(in, false) into
			// m_pItemStream.
			case 1:
			case 4:
			{		
				m_pItemStream = super.readBArray(in, false);
			}
			break;
			case 2:	
			{
				m_bIsSuccessable = in.readBoolean();
			}
			break;
			case 16:	
			{
				m_pItemStream = super.readBArray(in, false);
			}
			break;
			default:
			{				
			}
			break;
		}		
	}	
}
