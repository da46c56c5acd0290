/*
 * Serializes one request to and from a stream: the base request fields come first, then an int
 * type code, then a body whose fields depend on that code. read and write use matching switches,
 * so each code's fields must appear in the same order in both. Fields that a code does not carry
 * keep whatever values they already hold, which are zero or null unless a setter was called.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

public class OZRepositoryRequestCategory extends OZCPRequestAbstract {
    protected String categoryName;

    protected String categoryPath;
    protected int upperCid;
    protected int cid;
    protected int userId;

    public OZRepositoryRequestCategory() {
        // The class name is a fixed string, not taken from getClass, so moving or renaming this
        // class leaves the stored name unchanged.
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestCategory");

    }

    public String getCategoryName() {
        return (categoryName);
    }

    public void setCategoryName(String _s) {
        categoryName = _s;
    }

    public int getUpperCid() {
        return (upperCid);
    }

    public void setUpperCid(int cid) {
        upperCid = cid;
    }

    public int getCid() {
        return (cid);
    }

    public void setCid(int _i) {
        cid = _i;
    }

    public int getUserId() {
        return (userId);
    }

    public void setUserId(int uid) {
        userId = uid;
    }

    public void setCategoryPath(String path) {
        categoryPath = path;
    }

    public String getCategoryPath() {
        return (categoryPath);
    }

    @Override
    public void read(CJDataInputStream in) throws IOException {
        // The base fields come before the type code, mirroring write; swapping these two calls
        // would misalign every field after them.
        super.read(in);
        setType(in.readInt());
        // Codes 128 and 200 share one layout, name then upperCid, and 307 and 308 share cid then
        // userId. An unlisted code reads nothing more, so any body a sender wrote for it would
        // stay unread in the stream.
        switch (type) {
        case 128:
        case 200:
            setCategoryName(in.readString());
            setUpperCid(in.readInt());
            break;
        case 129:
            setCid(in.readInt());
            break;
        case 157:
            setCid(in.readInt());
            setCategoryName(in.readString());
            break;
        case 130:
            setCid(in.readInt());
            setUpperCid(in.readInt());
            break;
        case 307:
        case 308:
            setCid(in.readInt());
            setUserId(in.readInt());
            break;
        case 175:
            setCid(in.readInt());
            break;
        case 179:
            setCategoryPath(in.readString());
            break;
        }
    }

    @Override
    public void write(CJDataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(getType());
        // Per-code field order must match read exactly. With type 130, cid 5 and upperCid 2, the
        // stream after the type holds 5 then 2, and read assigns them back in that order.
        switch (type) {
        case 200:
        case 128:
            out.writeString(getCategoryName());
            out.writeInt(getUpperCid());
            break;
        case 129:
            out.writeInt(getCid());
            break;
        case 157:
            out.writeInt(getCid());
            out.writeString(getCategoryName());
            break;
        case 130:
            out.writeInt(getCid());
            out.writeInt(getUpperCid());
            break;
        case 307:
        case 308:
            out.writeInt(getCid());
            out.writeInt(getUserId());
            break;
        case 175:
            out.writeInt(getCid());
            break;
        case 179:
            out.writeString(getCategoryPath());
            break;

        }
    }

    public void _printOut() {
    }

}
