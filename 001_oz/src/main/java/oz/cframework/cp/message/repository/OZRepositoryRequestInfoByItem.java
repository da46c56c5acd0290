/*
 * Serializes a request about one itemId, optionally with cid and a second cid. After the base
 * fields and an int type code, 123 sends only itemId, and 201 sends cid then itemId. Code 125
 * sends cid, new_cid, then itemId. read and write use the same orders.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

public class OZRepositoryRequestInfoByItem extends OZCPRequestAbstract {
    protected int cid;
    /**
     * Only code 125 sends this value, between cid and itemId.
     */
    protected int new_cid;
    protected int itemId;

    public OZRepositoryRequestInfoByItem() {
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestInfoByItem");
    }

    public int getCid() {
        return(cid);
    }

    public void setCid(int _i) {
        cid = _i;
    }

    public int getNewCid() {
        return(new_cid);
    }

    public void setNewCid(int _i) {
        new_cid = _i;
    }

    public int getItemId() {
        return(itemId);
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public void read(CJDataInputStream in) throws IOException {
        super.read(in);
        setType(in.readInt());
        switch (type) {
        case 123:
            setItemId(in.readInt());
            break;
        case 201:
            setCid(in.readInt());
            setItemId(in.readInt());
            break;
        case 125:
            setCid(in.readInt());
            setNewCid(in.readInt());
            setItemId(in.readInt());
            break;
        }
    }

    @Override
    public void write(CJDataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(getType());
        switch (type) {
        case 123:
            out.writeInt(getItemId());
            break;
        case 201:
            out.writeInt(getCid());
            out.writeInt(getItemId());
            break;
        // For cid 1, new cid 2 and item 9 the body is 1, 2, 9, and read assigns them back in that
        // order.
        case 125:
            out.writeInt(getCid());
            out.writeInt(getNewCid());
            out.writeInt(getItemId());
            break;
        }
    }

    void _printOut() {
    }
}
