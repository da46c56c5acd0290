/*
 * Abstract description of a service data source: a type, a URL, a GET flag and a list of OZDataSet
 * entries. The stream constructor and write4SVBind must keep the same field order: int type, UTF2
 * URL, boolean GET flag, int count, then each data set.
 */
package oz.cframework.cp.client;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.ObjectList;
import app.core.OZ;

public abstract class OZServiceDataInfo 
{
	public int m_nType;
	public String m_strURL;
	public boolean m_bGET;
	public ObjectList m_pSets;
	
    public OZServiceDataInfo() { 
        m_pSets = new ObjectList(OZDataSet.class);
        // Defaults: type 1, an empty URL and no GET flag.
        m_nType = 1;
        m_strURL = "";
        m_bGET = false; 
    }
    
    public OZServiceDataInfo(CJDataInputStream st, int jndex)  throws IOException {
    	m_pSets = new ObjectList(OZDataSet.class);
    	m_nType = st.readInt();
		m_strURL = st.readUTF2();
		m_bGET = st.readBoolean();
		// The count gives how many OZDataSet records follow; each is read with the same jndex.
		int nCount = st.readInt();
		for ( int jj = 0; jj < nCount; jj++ )
		{
			OZDataSet pS = new OZDataSet(st, jndex);
			m_pSets.add(pS);
		}
    }

	public void write4SVBind(CJDataOutputStream st, int jndex) throws IOException {
		st.writeInt(m_nType);
    	st.writeUTF2(m_strURL);
    	st.writeBoolean(m_bGET);
		int nCount = m_pSets.size();
		st.writeInt(nCount);
		for ( int jj = 0; jj < nCount; jj++ ) {
			((OZDataSet)m_pSets.elementAt(jj)).write4SVBind(st, jndex);
		}
	}
	
	public boolean setAttr(String sKey, String sValue) {
		// Only HTTPGET is handled here: case-insensitive "true" sets the GET flag, and any other
		// value clears it. Other keys return false so subclasses can handle them.
		if ( sKey.equals("HTTPGET") ) {
			m_bGET = OZ.compareIgnoreCase(sValue, "true") == 0;
			return true;
		}
		
		return false;
	}

	public abstract int getDataFormat();
}
