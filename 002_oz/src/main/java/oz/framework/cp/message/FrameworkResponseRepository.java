package oz.framework.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.SortProperties;
import oz.util.StreamUtils;

/**
 * The answer to a FrameworkRequestRepository: the properties (700), the repository type (703),
 * the search options (704: the available options, the default option and the option and
 * depends-on pairs, as the viewer's FrameworkResponseRepository reads them; the repository gives
 * only the available options), the resource copy's result and a message per item (705) or the
 * log of an encryption (706 to 709).
 */
public class FrameworkResponseRepository extends OZCPResponseAbstract implements OZFrameworkConst {

	protected SortProperties prop = new SortProperties();
	protected int repositoryType = -1;
	protected int availableSearchOptions = 0;
	protected int resourcesSyncResponseCode;
	protected String[] resourcesSyncErrorMsg = new String[0];
	protected String cryptLog = "";

	public FrameworkResponseRepository() {
		setClassName("oz.framework.cp.message.FrameworkResponseRepository");
	}

	public void setProperty(SortProperties prop) {
		this.prop = prop == null ? new SortProperties() : prop;
	}

	public SortProperties getProperty() {
		return prop;
	}

	public void setRepositoryType(int repositoryType) {
		this.repositoryType = repositoryType;
	}

	public int getRepositoryType() {
		return repositoryType;
	}

	public void setAvailableSearchOptions(int options) {
		this.availableSearchOptions = options;
	}

	public int getAvailableSearchOptions() {
		return availableSearchOptions;
	}

	public void setResourcesSyncResponseCode(int code) {
		this.resourcesSyncResponseCode = code;
	}

	public int getResourcesSyncResponseCode() {
		return resourcesSyncResponseCode;
	}

	public void setResourcesSyncErrorMsg(String[] msgs) {
		this.resourcesSyncErrorMsg = msgs == null ? new String[0] : msgs;
	}

	public String[] getResourcesSyncErrorMsg() {
		return resourcesSyncErrorMsg;
	}

	public void setCryptLog(String log) {
		this.cryptLog = log == null ? "" : log;
	}

	public String getCryptLog() {
		return cryptLog;
	}

	@Override
	public void read(OZDataInputStream in) throws IOException {
		super.read(in);
		setType(in.readInt());
		switch (type) {
		case GET_REPOSITORY_CONFIG:
			prop = StreamUtils.readProperties(in);
			break;
		case GET_REPOSITORY_TYPE:
			repositoryType = in.readInt();
			break;
		case GET_AVAILABLE_SEARCH_OPTIONS: {
			availableSearchOptions = in.readInt();
			in.readInt(); // default option
			int n = in.readInt();
			if (n < 0)
				throw new IOException("Error: repository option count is negative(" + n + ").");
			for (int i = 0; i < n; i++) {
				in.readInt();
				in.readInt();
			}
			break;
		}
		case 705: {
			resourcesSyncResponseCode = in.readInt();
			int n = in.readInt();
			if (n < 0)
				throw new IOException("Invalid count: " + n);
			resourcesSyncErrorMsg = new String[n];
			for (int i = 0; i < n; i++)
				resourcesSyncErrorMsg[i] = in.readString();
			break;
		}
		case 706:
		case 707:
		case 708:
		case 709:
			cryptLog = in.readString();
			break;
		default:
			break;
		}
	}

	@Override
	public void write(OZDataOutputStream out) throws IOException {
		out.writeString(getClassName());
		super.write(out);
		out.writeInt(getType());
		switch (type) {
		case GET_REPOSITORY_CONFIG:
			StreamUtils.writeProperties(out, prop);
			break;
		case GET_REPOSITORY_TYPE:
			out.writeInt(repositoryType);
			break;
		case GET_AVAILABLE_SEARCH_OPTIONS:
			out.writeInt(availableSearchOptions);
			out.writeInt(0); // default option: none given
			out.writeInt(0); // no option and depends-on pairs
			break;
		case 705:
			out.writeInt(resourcesSyncResponseCode);
			out.writeInt(resourcesSyncErrorMsg.length);
			for (int i = 0; i < resourcesSyncErrorMsg.length; i++)
				out.writeString(resourcesSyncErrorMsg[i] == null ? "" : resourcesSyncErrorMsg[i]);
			break;
		case 706:
		case 707:
		case 708:
		case 709:
			out.writeString(cryptLog);
			break;
		default:
			break;
		}
		out.flush();
	}
}
