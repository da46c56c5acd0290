package oz.framework.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.SortProperties;
import oz.util.StreamUtils;

/**
 * The answer to a FrameworkRequestDataBind: the data bind configuration (385); setting it (386)
 * carries nothing back.
 */
public class FrameworkResponseDataBind extends OZCPResponseAbstract implements OZFrameworkConst {

	protected SortProperties prop = new SortProperties();

	public FrameworkResponseDataBind() {
		setClassName("oz.framework.cp.message.FrameworkResponseDataBind");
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
		switch (type) {
		case GET_DATABIND_CONFIG:
			prop = StreamUtils.readProperties(in);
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
		case GET_DATABIND_CONFIG:
			StreamUtils.writeProperties(out, prop);
			break;
		default:
			break;
		}
		out.flush();
	}
}
