package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Request on the repository's configuration: read (700) or set (701, the properties as name and
 * value pairs, as the viewer's FrameworkRequestRepository writes them) the properties, reload the
 * repository (702), its type (703) and search options (704); copy items to a resource alias
 * (705: alias, item IDs, a comment for each); encrypt or decrypt items (706, 708: item IDs) or a
 * category's items (707, 709: category ID, recursive). read and write are mirror images.
 */
public class FrameworkRequestRepositoryCM extends OZCPRequestAbstract implements OZFrameworkConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestRepository");

	protected SortProperties prop = new SortProperties();

	protected String resourcesSyncAlias = "";
	protected String[] resourcesSyncItemIDs = new String[0];
	protected String[] resourcesSyncComments = new String[0];

	protected String[] itemIDs = new String[0];
	protected String cID = "";
	protected boolean isRecursive;

	public FrameworkRequestRepositoryCM() {
		super();
		// The class name on the wire names the subclass, which carries fetchMessage.
		setClassName("oz.framework.cp.message.FrameworkRequestRepository");
	}

	public void setProperty(SortProperties prop) {
		this.prop = prop;
	}

	public SortProperties getProperty() {
		return prop;
	}

	public void setResourcesSync(String alias, String[] itemIDs, String[] comments) {
		this.resourcesSyncAlias = alias;
		this.resourcesSyncItemIDs = itemIDs;
		this.resourcesSyncComments = comments;
	}

	public String getResourcesSyncAlias() {
		return resourcesSyncAlias;
	}

	public String[] getResourcesSyncItemIDs() {
		return resourcesSyncItemIDs;
	}

	public String[] getResourcesSyncComments() {
		return resourcesSyncComments;
	}

	public void setItemIDs(String[] itemIDs) {
		this.itemIDs = itemIDs;
	}

	public String[] getItemIDs() {
		return itemIDs;
	}

	public void setCID(String cID) {
		this.cID = cID;
	}

	public String getCID() {
		return cID;
	}

	public void setIsRecursive(boolean isRecursive) {
		this.isRecursive = isRecursive;
	}

	public boolean getIsRecursive() {
		return isRecursive;
	}

	@Override
	public void read(OZDataInputStream in) throws IOException {
		try {
			env.read(in);
			setType(in.readInt());
			switch (type) {
			case SET_REPOSITORY_CONFIG:
				prop = StreamUtils.readProperties(in);
				break;
			case 705: {
				resourcesSyncAlias = in.readString();
				int n = readCount(in);
				resourcesSyncItemIDs = new String[n];
				resourcesSyncComments = new String[n];
				for (int i = 0; i < n; i++) {
					resourcesSyncItemIDs[i] = in.readString();
					resourcesSyncComments[i] = in.readString();
				}
				serviceParameter.append("alias=" + resourcesSyncAlias + ", count=" + n);
				break;
			}
			case 706:
			case 708: {
				int n = readCount(in);
				itemIDs = new String[n];
				for (int i = 0; i < n; i++) {
					itemIDs[i] = in.readString();
					serviceParameter.append("iIDs[" + i + "]=" + itemIDs[i] + ", ");
				}
				break;
			}
			case 707:
			case 709:
				cID = in.readString();
				isRecursive = in.readBoolean();
				serviceParameter.append("cID=" + cID + ", recursive=" + isRecursive);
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
	public void write(OZDataOutputStream out) throws IOException {
		try {
			out.writeString(getClassName());
			env.write(out);
			out.writeInt(getType());
			switch (type) {
			case SET_REPOSITORY_CONFIG:
				StreamUtils.writeProperties(out, prop);
				break;
			case 705:
				out.writeString(resourcesSyncAlias);
				out.writeInt(resourcesSyncItemIDs.length);
				for (int i = 0; i < resourcesSyncItemIDs.length; i++) {
					out.writeString(resourcesSyncItemIDs[i]);
					out.writeString(resourcesSyncComments[i]);
				}
				break;
			case 706:
			case 708:
				out.writeInt(itemIDs.length);
				for (int i = 0; i < itemIDs.length; i++)
					out.writeString(itemIDs[i]);
				break;
			case 707:
			case 709:
				out.writeString(cID);
				out.writeBoolean(isRecursive);
				break;
			default:
				break;
			}
			out.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}

	private static int readCount(OZDataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			throw new IOException("Invalid count: " + n);
		return n;
	}
}
