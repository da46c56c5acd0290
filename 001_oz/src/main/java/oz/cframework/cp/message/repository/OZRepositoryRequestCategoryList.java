/*
 * Serializes a request carrying cid together with, depending on the int type code, a uid or gid
 * plus a permission byte, or a user name alone. After the base fields and the type code, read and
 * write exchange the per-code body through matching switches. Codes 152/153 and 192/194 carry the
 * same three fields in opposite id order: 152 and 153 send the id before cid, while 192 and 194
 * send cid before the id.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

/**
 * <br>For category list request
 */
public class OZRepositoryRequestCategoryList extends OZCPRequestAbstract {
    protected int cid;
    protected int uid;
    protected int gid;
    /**
     * A single byte sent after the ids for codes 152, 153, 192 and 194; any other code leaves it
     * untouched.
     */
    protected byte perm;
    /**
     * Only code 195 sends this value, and it is that code's whole body.
     */
    protected String userName;

    public OZRepositoryRequestCategoryList() {
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestCategoryList");
    }
    public int getCid() {
        return(cid);
    }
    public void setCid(int _i) {
        cid = _i;
    }
    public int getGid() {
        return(gid);
    }
    public void setGid(int _i) {
        gid = _i;
    }
    public int getUid() {
        return(uid);
    }
    public void setUid(int _i) {
        uid = _i;
    }

    public byte getPermission() { return perm; }

    public void setPermission(byte p) { perm = p; }

    @Override
    public void read(CJDataInputStream in) throws IOException {
        super.read(in);
        setType(in.readInt());
        // Cases 132 and 171 both read just cid. For code 192 with cid 10, uid 3 and permission 1,
        // the body is 10, 3, 1. Reading the same values under code 152 would set uid to 10 and cid
        // to 3, so the code alone decides which field each value lands in.
        switch (type) {
        case 132:
            setCid(in.readInt());
            break;
        case 152:
            setUid(in.readInt());
            setCid(in.readInt());
            setPermission(in.readByte());
            break;
        case 153:
            setGid(in.readInt());
            setCid(in.readInt());
            setPermission(in.readByte());
            break;
        case 171:
            setCid(in.readInt());
            break;

        case 194:
            setCid(in.readInt());
            setGid(in.readInt());
            setPermission(in.readByte());
            break;

        case 192:
            setCid(in.readInt());
            setUid(in.readInt());
            setPermission(in.readByte());
            break;
        case 195:
            setUserName(in.readString());
            break;
        }
    }
    /**
     * Writes base fields and the type code, then fields per code. Codes 152 and 153 write the id,
     * then cid, then the permission byte, matching read.
     */
    @Override
    public void write(CJDataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(getType());
        switch (type) {
        case 132:
            out.writeInt(getCid());
            break;
        case 152:
            out.writeInt(getUid());
            out.writeInt(getCid());
            out.writeByte(getPermission());
            break;
        case 153:
            out.writeInt(getGid());
            out.writeInt(getCid());
            out.writeByte(getPermission());
            break;
        case 171:
            out.writeInt(getCid());
            break;
        case 194:
            out.writeInt(getCid());
            out.writeInt(getGid());
            out.writeByte(getPermission());
            break;
        // Unlike 152, code 192 writes cid before uid, matching its own read case.
        case 192:
            out.writeInt(getCid());
            out.writeInt(getUid());
            out.writeByte(getPermission());
            break;
        case 195:
            out.writeString(getUserName());
            break;
        }
    }
    public void _printOut() {
    }

    public void setUserName(String userName) {
        this.userName=userName;
    }

    public String getUserName() {
        return userName;
    }
}
