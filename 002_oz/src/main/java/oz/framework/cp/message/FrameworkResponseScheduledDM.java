package oz.framework.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * The answer to a FrameworkRequestScheduledDM: whether the scheduled data module was kept.
 */
public class FrameworkResponseScheduledDM extends OZCPResponseAbstract implements OZFrameworkConst {

	private boolean success;

	public FrameworkResponseScheduledDM() {
		setClassName("oz.framework.cp.message.FrameworkResponseScheduledDM");
	}

	public void setSuccess(boolean success) { this.success = success; }
	public boolean isSuccess() { return success; }

	@Override
	public void read(OZDataInputStream in) throws IOException {
		env.read(in);
		setType(in.readInt());
		success = in.readBoolean();
	}

	@Override
	public void write(OZDataOutputStream out) throws IOException {
		out.writeString(getClassName());
		env.write(out);
		out.writeInt(getType());
		out.writeBoolean(success);
		out.flush();
	}
}
