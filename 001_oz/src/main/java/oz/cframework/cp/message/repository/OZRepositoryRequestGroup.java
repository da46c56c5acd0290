/*
 * Serializes a request carrying a group name, gid, upperGid and description: base fields, then an
 * int type code, then a body chosen by that code through matching switches in read and write.
 * Codes 113 and 304 both start with name then upperGid, and 304 adds the description after them.
 * Codes 114, 117 and 144 start with gid. Fields a code does not carry keep their previous values.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

public class OZRepositoryRequestGroup extends OZCPRequestAbstract {
    protected String groupName;
    protected int upperGid;
    protected int gid;
    /**
     * Sent only under code 304, as the last field of its body.
     */
    protected String description;

    public String  getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
    public OZRepositoryRequestGroup() {
        super();
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestGroup");

    }

    public String getGroupName() {
        return(groupName);
    }

    public void setGroupName(String _s) {
        groupName = _s;
    }

    public int getGid() {
        return(gid);
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public int getUpperGid() {
        return(upperGid);
    }

    public void setUpperGid(int ugid) {
        upperGid = ugid;
    }

    @Override
    public void read(CJDataInputStream in) throws IOException {
        super.read(in);
        setType(in.readInt());
        // If a body written for 304 were read under 113, the description string would stay unread
        // in the stream, since 113 stops after upperGid.
        switch (type) {
        case 113:
            setGroupName(in.readString());
            setUpperGid(in.readInt());
            break;

        case 114:
            setGid(in.readInt());
            break;

        case 144:
            setGid(in.readInt());
            setGroupName(in.readString());
            break;

        case 117:
            setGid(in.readInt());
            setUpperGid(in.readInt());
            break;
        case 304:
            setGroupName(in.readString());
            setUpperGid(in.readInt());
            setDescription(in.readString());
        }
    }

    @Override
    public void write(CJDataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(getType());
        switch (type) {
        case 113:
            out.writeString(getGroupName());
            out.writeInt(getUpperGid());
            break;
        case 114:
            out.writeInt(getGid());
            break;
        case 144:
            out.writeInt(getGid());
            out.writeString(getGroupName());
            break;
        case 117:
            out.writeInt(getGid());
            out.writeInt(getUpperGid());
            break;
        // With upperGid 4, code 304 writes the name, then 4, then the description, and read
        // restores them in that order.
        case 304:
            out.writeString(getGroupName());
            out.writeInt(getUpperGid());
            out.writeString(getDescription());
        }
    }

    public void _printOut() {
    }

}
