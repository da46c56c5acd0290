/*
 * Serializes a request pairing a uid with a gid. The four codes it handles, 115, 116, 305 and 306,
 * share one body, uid then gid, after the base fields and the type code. Any other code sends no
 * body.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

public class OZRepositoryRequestGroupAdmin extends OZCPRequestAbstract {
    protected int uid;
    protected int gid;

    public OZRepositoryRequestGroupAdmin() {
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestGroupAdmin");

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
    public void setUid(int uid) {
        this.uid = uid;
    }
    @Override
    public void read(CJDataInputStream in) throws IOException {
        super.read(in);
        setType(in.readInt());
        // For uid 8 and gid 2 the body is 8 then 2, so read must take uid first to match write.
        switch (type) {
        case 115:
        case 116:
        case 305:
        case 306:
            setUid(in.readInt());
            setGid(in.readInt());
            break;
        }
    }
    @Override
    public void write(CJDataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(getType());
        switch (type) {
        case 115:
        case 116:
        case 305:
        case 306:
            out.writeInt(getUid());
            out.writeInt(getGid());
            break;
        }
    }
    void _printOut() {
    }

}
