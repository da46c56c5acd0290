package oz.cframework.cp.client;

import common.io.CJDataInputStream;

import java.io.IOException;

/** XML data-source settings: only the base fields, read and written as the base class does. */
public class OZXMLDataInfo extends OZServiceDataInfo
{
	public OZXMLDataInfo() { }

	public OZXMLDataInfo(CJDataInputStream st, int jndex) throws IOException {
		super(st, jndex);
	}

	@Override
	public int getDataFormat() {
		return 3;
	}

	@Override
	public String toString()
	{
		return m_strURL + ", " + m_pSets.size() + ", " + ( !m_pSets.isEmpty() ? m_pSets.toString() : "" );
	}
}
