/*
 * Describes a JSON data source by adding a character set to the base service data description. The
 * stream constructor and write4SVBind extend the base format with one extra UTF2 string written
 * after the base fields.
 */
package oz.cframework.cp.client;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

public class OZJSONDataInfo extends OZServiceDataInfo 
{
	public String m_strCharSet = "";
	
	public OZJSONDataInfo() { }
	
	public OZJSONDataInfo(CJDataInputStream st, int jndex) throws IOException {
		super(st, jndex);
		// The charset is read after the base fields, the same order in which write4SVBind writes
		// it.
		m_strCharSet = st.readUTF2();
	}
	
	@Override
	public void write4SVBind(CJDataOutputStream st, int jndex) throws IOException {
		super.write4SVBind(st, jndex);
		st.writeUTF2(m_strCharSet);
	}

	@Override
	public boolean setAttr(String sKey, String sValue) {
		// Base keys such as HTTPGET take precedence; only keys the base class rejects are checked
		// against JSONCHARSET.
		if ( super.setAttr(sKey, sValue) )
			return true;
		
		if ( sKey.equals("JSONCHARSET") )
		{
			m_strCharSet = sValue;
			return true;
		}
		
		return false;
	}

	@Override
	public int getDataFormat() { 
		// 2 is this subclass's data format code.
		return 2;
	}
	
	@Override
	public String toString()
	{
		return m_strURL + ", " + m_pSets.size() + ", " + ( !m_pSets.isEmpty() ? m_pSets.toString() : "" );
	}
	
}
