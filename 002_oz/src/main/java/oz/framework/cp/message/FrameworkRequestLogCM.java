package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Request message for the server log: its configuration (406 read, 408 set as text), the log file
 * (409), the log level (410), the live log streams (422, 423, 424) and the viewer's debug
 * parameters (1928, sent by the viewer's FrameworkRequestLog with the report name and its
 * parameters). read and write are mirror images.
 */
public class FrameworkRequestLogCM extends OZCPRequestAbstract implements OZFrameworkConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestLog");

	protected String propertyString = "";

	protected String priority = "";

	protected String m_strViewerReportName = "";

	protected String m_strViewerParameters = "";

	public FrameworkRequestLogCM() {
		super();
		// The class name on the wire names the subclass, which carries fetchMessage.
		setClassName("oz.framework.cp.message.FrameworkRequestLog");
	}

	public void setPropertyString(String propertyString) {
		this.propertyString = propertyString;
	}

	public String getPropertyString() {
		return propertyString;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getPriority() {
		return priority;
	}

	public void setViewerReportname(String strViewerReportName) {
		m_strViewerReportName = strViewerReportName;
	}

	public String getViewerReportname() {
		return m_strViewerReportName;
	}

	public void setViewerParameters(String strParameters) {
		m_strViewerParameters = strParameters;
	}

	public String getViewerParameters() {
		return m_strViewerParameters;
	}

	@Override
	public void read(OZDataInputStream dis) throws IOException {
		try {
			env.read(dis);
			setType(dis.readInt());
			switch (type) {
			case CONFIGURE_STRING:
				setPropertyString(dis.readString());
				break;
			case SET_PRIORITY:
				setPriority(dis.readString());
				serviceParameter.append("priority=" + getPriority());
				break;
			case SAVE_VIEWER_DEBUG_PARAMETER:
				setViewerReportname(dis.readString());
				setViewerParameters(dis.readString());
				serviceParameter.append("report=" + getViewerReportname());
				break;
			default:
				break;
			}
		} catch (IOException e) {
			cat.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	@Override
	public void write(OZDataOutputStream dos) throws IOException {
		try {
			dos.writeString(getClassName());
			env.write(dos);
			dos.writeInt(getType());
			switch (type) {
			case CONFIGURE_STRING:
				dos.writeString(getPropertyString());
				break;
			case SET_PRIORITY:
				dos.writeString(getPriority());
				break;
			case SAVE_VIEWER_DEBUG_PARAMETER:
				dos.writeString(getViewerReportname());
				dos.writeString(getViewerParameters());
				break;
			default:
				break;
			}
			dos.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
