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
 * Request on the server's cache configuration: read it (420) or set it (421, the properties as
 * name and value pairs). read and write are mirror images.
 */
public class FrameworkRequestCacheCM extends OZCPRequestAbstract implements OZFrameworkConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestCache");

	protected SortProperties prop = new SortProperties();

	public FrameworkRequestCacheCM() {
		super();
		// The class name on the wire names the subclass, which carries fetchMessage.
		setClassName("oz.framework.cp.message.FrameworkRequestCache");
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
			if (type == SET_CACHE_CONFIG)
				prop = StreamUtils.readProperties(in);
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
			if (type == SET_CACHE_CONFIG)
				StreamUtils.writeProperties(out, prop);
			out.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
