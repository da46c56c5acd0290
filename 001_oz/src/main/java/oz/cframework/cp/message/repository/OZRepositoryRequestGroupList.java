/*
 * Serializes a request whose body, after the base fields and an int type code, is chosen by that
 * code in matching read and write switches. Codes 119, 184 and 406 carry only gid. Code 140
 * carries itemId then the permission byte, 155 carries cid then the permission byte, and 311
 * carries uid. The type code decides which fields are meaningful, and unused fields keep their
 * previous values.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

public class OZRepositoryRequestGroupList extends OZCPRequestAbstract {
    protected int gid;
    /**
     * Sent after the int id for codes 140 and 155; both codes put the int before this byte.
     */
    protected byte perm;
    protected int itemId;
    protected int cid;
    protected int uid;

    public OZRepositoryRequestGroupList() {
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestGroupList");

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

    public int getItemId() {
        return(itemId);
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public byte getPermission() {
        return(perm);
    }

    public void setPermission(byte p) {
        perm = p;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    /**
     * Unlisted codes read no body. Code 311 reads the uid that write writes.
     */
    @Override
    public void read(CJDataInputStream in) throws IOException {
        super.read(in);
        // The switch below tests type, so the code has to be read and set before any body field.
        setType(in.readInt());
        switch (type) {
        // Group List for repository
        case 119:
        case 184:
        case 406:
            setGid(in.readInt());
            break;
        case 140:
            setItemId(in.readInt());
            setPermission(in.readByte());
            break;
        case 155:
            setCid(in.readInt());
            setPermission(in.readByte());
            break;
        case 311:
            setUid(in.readInt());
            break;
        }
    }
    /**
     * Writes each code's fields in the order read expects.
     */
    @Override
    public void write(CJDataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(getType());
        switch (type) {
        case 119:
        case 184:
        case 406:
            out.writeInt(getGid());
            break;
        case 140:
            out.writeInt(getItemId());
            out.writeByte(getPermission());
            break;
        // For cid 12 and permission 3 under code 155, the body is 12 then 3.
        case 155:
            out.writeInt(getCid());
            out.writeByte(getPermission());
            break;
        case 311:
            out.writeInt(getUid());
            break;
        }
    }

    void _printOut() {
    }

}
