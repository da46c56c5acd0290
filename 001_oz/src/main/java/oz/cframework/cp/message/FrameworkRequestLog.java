/*
 * Writes a log request: the superclass header, then this class's own type code, the report name
 * and the parameter text, both of which start as empty strings. read does nothing, so this message
 * is only ever sent.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import game.client.util.CJOZAttributeList;

public class FrameworkRequestLog extends OZCPRequestAbstract {

	/**
	 * setType and getType are overridden to use this field, so the code written after the header
	 * is the value stored here.
	 */
	protected int type;

	protected CJOZAttributeList prop;
	
	protected String	m_strViewerReportName;
	protected String	m_strViewerParameters;

	/**
	 * Constructor
	 */
	public FrameworkRequestLog() {
		setClassName("oz.framework.cp.message.FrameworkRequestLog");
		m_strViewerReportName = "";
		m_strViewerParameters = "";
	}

	/**
	 * Setter
	 */
	@Override
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Getter
	 */
	@Override
	public int getType() {
		return type;
	}

	public void setViewerReportname(String strViewerReportName)
	{
		m_strViewerReportName = strViewerReportName;
	}
	
	public String getViewerReportname()
	{
		return m_strViewerReportName;
	}
	
	public void setViewerParameters(String strParameters)
	{
		m_strViewerParameters = strParameters;
	}
	
	public String getViewerParameters()
	{
		return m_strViewerParameters;
	}

	@Override
	public void read(CJDataInputStream reader) {
	}

	/**
	 * write the log request into the stream.
	 */
	@Override
	public void write(CJDataOutputStream writer) throws IOException {
		super.write(writer);
		writer.writeInt( getType() );

		writer.writeString(m_strViewerReportName);
		writer.writeString(m_strViewerParameters);
	}
}
