package oz.framework.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.SortProperties;
import oz.util.StreamUtils;

/**
 * The answer to a FrameworkRequestCache: the cache configuration (420); setting it (421) carries
 * nothing back.
 */
public class FrameworkResponseCache extends OZCPResponseAbstract implements OZFrameworkConst {

	protected SortProperties prop = new SortProperties();

	public FrameworkResponseCache() {
		setClassName("oz.framework.cp.message.FrameworkResponseCache");
	}

	public void setProperty(SortProperties prop) {
		this.prop = prop == null ? new SortProperties() : prop;
	}

	public SortProperties getProperty() {
		return prop;
	}

	@Override
	public void read(OZDataInputStream in) throws IOException {
		super.read(in);
		setType(in.readInt());
		if (type == GET_CACHE_CONFIG)
			prop = StreamUtils.readProperties(in);
	}

	@Override
	public void write(OZDataOutputStream out) throws IOException {
		out.writeString(getClassName());
		super.write(out);
		out.writeInt(getType());
		if (type == GET_CACHE_CONFIG)
			StreamUtils.writeProperties(out, prop);
		out.flush();
	}
}
