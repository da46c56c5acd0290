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
 * Request on the data bind configuration: read it (385) or set it (386, the properties as name
 * and value pairs). read and write are mirror images.
 */
public class FrameworkRequestDataBindCM extends OZCPRequestAbstract implements OZFrameworkConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestDataBind");

	protected SortProperties prop = new SortProperties();

	public FrameworkRequestDataBindCM() {
		super();
		// The class name on the wire names the subclass, which carries fetchMessage.
		setClassName("oz.framework.cp.message.FrameworkRequestDataBind");
	}

	public void setProperty(SortProperties prop) {
		this.prop = prop;
	}

	public SortProperties getProperty() {
		return prop;
	}

	@Override
	public void read(OZDataInputStream in) throws IOException {
		try {
			env.read(in);
			setType(in.readInt());
			switch (type) {
			case SET_DATABIND_CONFIG:
				prop = StreamUtils.readProperties(in);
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
			case SET_DATABIND_CONFIG:
				StreamUtils.writeProperties(out, prop);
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
}
