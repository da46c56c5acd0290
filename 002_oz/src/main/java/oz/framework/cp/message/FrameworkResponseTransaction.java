package oz.framework.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * The answer to a FrameworkRequestTransaction (1801): whether the transaction succeeded, its error
 * code and its message, in the order the viewer's FrameworkResponseTransaction reads them.
 */
public class FrameworkResponseTransaction extends OZCPResponseAbstract implements OZFrameworkConst {

	private boolean result;
	private int errorCode;
	private String errorMsg = "";

	public FrameworkResponseTransaction() {
		setClassName("oz.framework.cp.message.FrameworkResponseTransaction");
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean getResult() {
		return result;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg == null ? "" : errorMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public void read(OZDataInputStream dis) throws IOException {
		super.read(dis);
		setType(dis.readInt());
		switch (type) {
		case GET_TRANSACTION:
			result = dis.readBoolean();
			errorCode = dis.readInt();
			errorMsg = dis.readString();
			break;
		}
	}

	@Override
	public void write(OZDataOutputStream dos) throws IOException {
		dos.writeString(getClassName());
		super.write(dos);
		dos.writeInt(getType());
		switch (type) {
		case GET_TRANSACTION:
			dos.writeBoolean(result);
			dos.writeInt(errorCode);
			dos.writeString(errorMsg);
			break;
		}
		dos.flush();
	}
}
