package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.dm.Parameter;
import oz.framework.cp.client.OZDMaker.ReportInfo;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Request to make an OZD (or the OZU) of one or more reports (OZD_FILE): the reports with their
 * own parameters, the viewer parameters, the framework URLs and the memo, password and server DM
 * settings. read and write are mirror images.
 */
public class FrameworkRequestOZDCM extends OZCPRequestAbstract implements OZFrameworkConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestOZD");

	protected boolean ozu;
	protected ReportInfo[] reports = new ReportInfo[0];
	protected Parameter[] applicationParameters = new Parameter[0];
	protected Parameter[] frameworkURLs = new Parameter[0];
	protected boolean memoAllowed = true;
	protected String password = "";
	protected String serverDMType = "memory";
	protected boolean enableVersion;
	protected boolean rawData;

	public FrameworkRequestOZDCM() {
		super();
		// The class name on the wire names the subclass, which carries fetchMessage.
		setClassName("oz.framework.cp.message.FrameworkRequestOZD");
	}

	public void setOZU(boolean ozu) { this.ozu = ozu; }
	public boolean isOZU() { return ozu; }
	public void setReports(ReportInfo[] reports) { this.reports = reports; }
	public ReportInfo[] getReports() { return reports; }
	public void setApplicationParameters(Parameter[] params) { this.applicationParameters = params; }
	public Parameter[] getApplicationParameters() { return applicationParameters; }
	public void setFrameworkURLs(Parameter[] urls) { this.frameworkURLs = urls; }
	public Parameter[] getFrameworkURLs() { return frameworkURLs; }
	public void setMemoAllowed(boolean memoAllowed) { this.memoAllowed = memoAllowed; }
	public boolean isMemoAllowed() { return memoAllowed; }
	public void setPassword(String password) { this.password = password == null ? "" : password; }
	public String getPassword() { return password; }
	public void setServerDMType(String serverDMType) { this.serverDMType = serverDMType == null ? "memory" : serverDMType; }
	public String getServerDMType() { return serverDMType; }
	public void setEnableVersion(boolean enableVersion) { this.enableVersion = enableVersion; }
	public boolean isEnableVersion() { return enableVersion; }
	public void setRawData(boolean rawData) { this.rawData = rawData; }
	public boolean isRawData() { return rawData; }

	@Override
	public void read(OZDataInputStream in) throws IOException {
		try {
			env.read(in);
			setType(in.readInt());
			ozu = in.readBoolean();
			reports = new ReportInfo[in.readInt()];
			for (int i = 0; i < reports.length; i++) {
				reports[i] = ReportInfo.read(in);
				serviceParameter.append(reports[i].getCategoryName()).append('/').append(reports[i].getItemName()).append(';');
			}
			applicationParameters = readParams(in);
			frameworkURLs = new Parameter[in.readInt()];
			for (int i = 0; i < frameworkURLs.length; i++) {
				Parameter p = new Parameter("", "");
				p.fxItemName = in.readString();
				p.frameworkURL = in.readString();
				p.paramcharSet = in.readString();
				frameworkURLs[i] = p;
			}
			memoAllowed = in.readBoolean();
			password = in.readString();
			serverDMType = in.readString();
			enableVersion = in.readBoolean();
			rawData = in.readBoolean();
		} catch (IOException e) {
			cat.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	@Override
	public void write(OZDataOutputStream out) throws IOException {
		try {
			out.writeString(getClassName());
			env.write(out);
			out.writeInt(getType());
			out.writeBoolean(ozu);
			out.writeInt(reports.length);
			for (int i = 0; i < reports.length; i++)
				reports[i].write(out);
			writeParams(out, applicationParameters);
			out.writeInt(frameworkURLs.length);
			for (int i = 0; i < frameworkURLs.length; i++) {
				out.writeString(frameworkURLs[i].fxItemName);
				out.writeString(frameworkURLs[i].frameworkURL);
				out.writeString(frameworkURLs[i].paramcharSet);
			}
			out.writeBoolean(memoAllowed);
			out.writeString(password);
			out.writeString(serverDMType);
			out.writeBoolean(enableVersion);
			out.writeBoolean(rawData);
			out.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}

	static void writeParams(OZDataOutputStream out, Parameter[] params) throws IOException {
		out.writeInt(params.length);
		for (int i = 0; i < params.length; i++) {
			out.writeString(params[i].name);
			out.writeString(params[i].value);
		}
	}

	static Parameter[] readParams(OZDataInputStream in) throws IOException {
		Parameter[] params = new Parameter[in.readInt()];
		for (int i = 0; i < params.length; i++)
			params[i] = new Parameter(in.readString(), in.readString());
		return params;
	}
}
