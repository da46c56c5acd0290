package oz.cframework.cp.message.repositoryex;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntList;
import app.core.ObjectList;

/**
 * The server's answer to an OZRepositoryRequestCategory: per created category its ID, error code
 * and message (type 2), or whether the category exists (type 65536).
 */
public class OZRepositoryResponseCategory extends OZRepositoryResponseExImpl {
	private ObjectList cIDs = new ObjectList(String.class);
	private IntList errorCode = new IntList();
	private ObjectList errorMsg = new ObjectList(String.class);
	private boolean exists;

	public OZRepositoryResponseCategory() {
		setClassName(OZRepositoryExCPConst.OZ_RPEX_RESPONSE_CATEGORY);
	}

	public ObjectList getcIDs() {
		return cIDs;
	}

	public IntList getErrorCode() {
		return errorCode;
	}

	public ObjectList getErrorMsg() {
		return errorMsg;
	}

	public boolean isExists() {
		return exists;
	}

	public void read(CJDataInputStream in) throws IOException {
		super.read(in);
		setCPType(in.readInt());
		if (getCPType() == 2) {
			int length = in.readInt();
			for (int i = 0; i < length; i++) {
				cIDs.add(in.readString());
				errorCode.add(in.readInt());
				errorMsg.add(in.readString());
			}
		} else if (getCPType() == 65536) {
			exists = in.readBoolean();
		}
	}
}
