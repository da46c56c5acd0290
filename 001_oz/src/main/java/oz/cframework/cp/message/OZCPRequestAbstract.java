/*
 * Base for client requests: read and write handle only the environment header, and subclasses call
 * them first and then add fields keyed by the type code. The static helpers test repository
 * identifiers against sentinel strings.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import oz.cframework.cp.message.repository.OZRepositoryConst;

abstract public class OZCPRequestAbstract extends OZCPMessageAbstract implements OZFrameworkConst, OZRepositoryConst {
    /**
	 * Request Type
	 */
    protected int type;

    public OZCPRequestAbstract() { }

    public void read(CJDataInputStream dis) throws java.io.IOException {
        env.read(dis);
    }
    public void write(CJDataOutputStream dos) throws java.io.IOException {
        env.write(dos);
    }

    public void setType(int nType) {
        this.type = nType;
    }

    public int getType() {
        return type;
    }

    /**
     * Calls equals on the argument, so a null ID throws NullPointerException.
     */
    public static boolean RPIsUnknownID(String id) {
        return (id.equals("-1") || id.equals(""));

    }

    /**
     * Both "0" and "/" mean the root; groups use the same pair.
     */
    public static boolean RPIsRootCategory(String category) {
        return (category.equals("0") || category.equals("/"));
    }

    public static boolean RPIsRootGroup(String group) {
        return (group.equals("0") || group.equals("/"));
    }
}
