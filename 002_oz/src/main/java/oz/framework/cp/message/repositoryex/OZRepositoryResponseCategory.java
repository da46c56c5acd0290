package oz.framework.cp.message.repositoryex;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;

/**
 * The answer to an OZRepositoryRequestCategory: the created categories' IDs with an error code
 * and message for each (ACCESS_CREATE_CATEGORY), or whether the category exists
 * (ACCESS_HAS_THE_CATEGORY).
 */
public class OZRepositoryResponseCategory extends OZCPResponseAbstract {

    private String[] categoryIDs = new String[0];
    private int[] errorCode = new int[0];
    private String[] errorMsg = new String[0];
    private boolean exists;

    public OZRepositoryResponseCategory() {
        super();
        setClassName("oz.framework.cp.message.repositoryex.OZRepositoryResponseCategory");
    }

    public void setcIDs(String[] cIDs) {
        this.categoryIDs = cIDs == null ? new String[0] : cIDs;
    }

    public String[] getcIDs() {
        return categoryIDs;
    }

    public void setErrorCode(int[] errorCode) {
        this.errorCode = errorCode == null ? new int[0] : errorCode;
    }

    public int[] getErrorCode() {
        return errorCode;
    }

    public void setErrorMsg(String[] errorMsg) {
        this.errorMsg = errorMsg == null ? new String[0] : errorMsg;
    }

    public String[] getErrorMsg() {
        return errorMsg;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public boolean isExists() {
        return exists;
    }

    @Override
    public void read(OZDataInputStream in) throws IOException {
        super.read(in);
        setType(in.readInt());
        switch (type) {
        case 0x0002: { // ACCESS_CREATE_CATEGORY
            int length = in.readInt();
            if (length < 0)
                throw new IOException("Invalid array length: " + length);
            categoryIDs = new String[length];
            errorCode = new int[length];
            errorMsg = new String[length];
            for (int i = 0; i < length; i++) {
                categoryIDs[i] = in.readString();
                errorCode[i] = in.readInt();
                errorMsg[i] = in.readString();
            }
            break;
        }
        case 0x10000: // ACCESS_HAS_THE_CATEGORY
            exists = in.readBoolean();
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
        case 0x0002: { // ACCESS_CREATE_CATEGORY
            int length = Math.max(categoryIDs.length, errorCode.length);
            out.writeInt(length);
            for (int i = 0; i < length; i++) {
                out.writeString(i < categoryIDs.length && categoryIDs[i] != null ? categoryIDs[i] : "");
                out.writeInt(i < errorCode.length ? errorCode[i] : 0);
                out.writeString(i < errorMsg.length && errorMsg[i] != null ? errorMsg[i] : "");
            }
            break;
        }
        case 0x10000: // ACCESS_HAS_THE_CATEGORY
            out.writeBoolean(exists);
            break;
        default:
            break;
        }
        out.flush();
    }
}
