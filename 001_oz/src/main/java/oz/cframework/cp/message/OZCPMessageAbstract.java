/*
 * Base for all protocol messages, holding the fields every message shares: the client environment,
 * the message class name, the protocol version and an access ID. The constants define protocol
 * version numbers; from the fourth on they are listed in ascending value, and
 * OZ30_CP_VERSION_AFTER_CURRENT holds the largest. Subclasses set their class name in their
 * constructors, and the request and response base classes serialize the environment ahead of any
 * subclass fields.
 */
package oz.cframework.cp.message;

import oz.cframework.cp.io.Environment;

public class OZCPMessageAbstract {


    /**
     * The base version and its two USL variants; all three are numerically below every AFTER
     * constant that follows.
     */
    public static final int OZ30_CP_VERSION        = 10001;
    public static final int OZ30_CP_VERSION_USL25   = 10002;
    public static final int OZ30_CP_VERSION_USL30   = 10003;

    public static final int OZ30_CP_VERSION_AFTER_20040630 = 20040630;
    public static final int OZ30_CP_VERSION_AFTER_20040715 = 20040715;

    public static final int OZ30_CP_VERSION_AFTER_20040909 = 20040909;
    public static final int OZ30_CP_VERSION_AFTER_20041025 = 20041025;
    public static final int OZ30_CP_VERSION_AFTER_20041026 = 20041026;
    public static final int OZ30_CP_VERSION_AFTER_20050126 = 20050126;
    public static final int OZ30_CP_VERSION_AFTER_20050330 = 20050330;
    public static final int OZ30_CP_VERSION_AFTER_20050407 = 20050407;
    public static final int OZ30_CP_VERSION_AFTER_20050708 = 20050708;
    public static final int OZ30_CP_VERSION_AFTER_20050712 = 20050712;
    public static final int OZ30_CP_VERSION_AFTER_20050715 = 20050715;
    public static final int OZ30_CP_VERSION_AFTER_20051223 = 20051223;
    public static final int OZ30_CP_VERSION_AFTER_20060206 = 20060206;
    public static final int OZ30_CP_VERSION_AFTER_20060526 = 20060526;
    public static final int OZ30_CP_VERSION_AFTER_20060614 = 20060614;
    public static final int OZ30_CP_VERSION_AFTER_20061201 = 20061201;
    public static final int OZ30_CP_VERSION_AFTER_20070103 = 20070103;
    public static final int OZ30_CP_VERSION_AFTER_20070618 = 20070618;
    public static final int OZOLAP_CP_VERSION_AFTER_20070901 = 20070901;
    public static final int OZOLAP_CP_VERSION_AFTER_20080411 = 20080411;
    public static final int OZOLAP_CP_VERSION_AFTER_20080505 = 20080505;
    public static final int OZOLAP_CP_VERSION_AFTER_20080601 = 20080601;
    public static final int OZOLAP_CP_VERSION_AFTER_20080804 = 20080804;
    public static final int OZOLAP_CP_VERSION_AFTER_20080901 = 20080901;
    public static final int OZOLAP_CP_VERSION_AFTER_20081001 = 20081001;
    public static final int OZOLAP_CP_VERSION_AFTER_20090323 = 20090323;
    public static final int OZOLAP_CP_VERSION_AFTER_20110224 = 20110224;
    public static final int OZOLAP_CP_VERSION_AFTER_20140527 = 20140527;
    public static final int OZOLAP_CP_VERSION_AFTER_20210709 = 20210709;

    /**
     * Same value as the last and largest constant above, so code that asks for the current version
     * by this name follows whatever it is pointed at.
     */
    public static final int OZ30_CP_VERSION_AFTER_CURRENT = OZOLAP_CP_VERSION_AFTER_20210709;
    /**
	 * OZ Client Environment
	 *
	 */
    public Environment env;

    /**
	 * Message Class Name(ex. oz.io.reportviewer.Message).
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
	 * Constructs a new message.
	 */
    public OZCPMessageAbstract() {

        // Each message gets its own Environment, which the request and response base classes read
        // and write before their own fields.
        env = new Environment();
        m_strClassName = "";
        // The version defaults to the base constant and the access ID to a fixed default until a
        // setter replaces them.
        m_nVersion     = OZ30_CP_VERSION;
        m_strAccessID  = "OZ_DEFAULT_ACCESS_ID";
    }


    /**
	 * Set Communication Protocol Version.
	 * @param nVersion   Version(ex. 50201) Number.
	 */
    public void setVersion(int nVersion) {
        // No range check: any int is stored, including values that are not among the constants.
        this.m_nVersion = nVersion;
    }

    /**
	 * Get Communication Protocol Version.
	 * @return   Version(ex. 50201) Number.
	 */
    public int getVersion() {
        return m_nVersion;
    }

    /**
	 * Get Class Name.
	 * @return   Class Name(ex. oz.framework.reportviewer.Message)).
	 */
    public String getClassName() {
        return m_strClassName;
    }

    /**
	 * Set Class Name.
	 * @param strClassName   Class Name.
	 */
    public void setClassName(String strClassName) {
        m_strClassName = strClassName;
    }

    /**
	 * Get OZ Environment
	 * @return   Environment  env.
	 */
    public Environment getEnvironment() {
        // Returns the message's own instance rather than a copy, so changes to it affect what
        // write() sends.
        return env;
    }
    /**
	 * Set Access ID.
	 * @param access_id   Access Identifier.
	 */
    public void setAccessID(String access_id) {
        m_strAccessID = access_id;
    }

    /**
	 * Get Access ID.
	 * @return   Access Identifier.
	 */
    public String getAccessID() {
        return m_strAccessID;
    }
}
