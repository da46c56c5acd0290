package oz.framework.cp.message;

import java.lang.reflect.Field;

import oz.framework.cp.io.Environment;

/**
 * Base of every message of the OZ common protocol on the server side: the client environment,
 * the message class name written on the wire, the protocol version and the access id.
 */
public class OZCPMessageAbstract {

    public static final int OZ30_CP_VERSION        = 10001;
    public static final int OZ30_CP_VERSION_USL25   = 10002;
    public static final int OZ30_CP_VERSION_USL30   = 10003;

    /**
	 * OZ Client Environment
	 */
    public Environment env;

    /**
	 * Message Class Name(ex. oz.framework.cp.message.FrameworkRequestServerInfo).
	 */
    protected String m_strClassName;

    /**
	 * Communication Protocol Version.
	 */
    protected int m_nVersion;

    /**
	 * Access Identifier.
	 */
    protected String m_strAccessID;

    /**
     * How the message travels: "" for the binary protocol, "XML" for the web service.
     */
    protected String serviceType = "";

    public OZCPMessageAbstract() {
        env = new Environment();
        m_strClassName = "";
        m_nVersion     = OZ30_CP_VERSION;
        m_strAccessID  = "OZ_DEFAULT_ACCESS_ID";
    }

    /**
     * Name of the OZFrameworkConst constant with the given value, for logs, e.g. 500 gives
     * "500 : STOP_SERVER"; a value no constant has is returned as its number.
     */
    public static String getTypeName(int type) {
        Field[] fields = OZFrameworkConst.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                if (fields[i].getType() == int.class && fields[i].getInt(null) == type)
                    return type + " : " + fields[i].getName();
            } catch (Exception e) {
            }
        }
        return String.valueOf(type);
    }

    /**
     * Name of the OZQDConst constant with the given value, for logs, as getTypeName does for
     * OZFrameworkConst; a value no constant has is returned as its number.
     */
    public static String getQDTypeName(int type) {
        Field[] fields = oz.framework.cp.message.qd.OZQDConst.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                if (fields[i].getType() == int.class && fields[i].getInt(null) == type)
                    return type + " : " + fields[i].getName();
            } catch (Exception e) {
            }
        }
        return String.valueOf(type);
    }

    /**
     * The protocol version the message came with (10001, or 10002/10003 for USL).
     */
    public void setCPVersion(int nVersion) {
        this.m_nVersion = nVersion;
    }

    public int getCPVersion() {
        return m_nVersion;
    }

    public String getClassName() {
        return m_strClassName;
    }

    public void setClassName(String strClassName) {
        m_strClassName = strClassName;
    }

    public Environment getEnvironment() {
        return env;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setAccessID(String access_id) {
        m_strAccessID = access_id;
    }

    public String getAccessID() {
        return m_strAccessID;
    }
}
