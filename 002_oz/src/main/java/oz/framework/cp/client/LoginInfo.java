package oz.framework.cp.client;

/**
 * A login of this client to a server, kept in the channel's cache by user and server: whether
 * the login was checked, the session the server gave, the user's ID and the protocol version
 * agreed.
 */
public class LoginInfo
{
    public int m_uid;
    public int m_session;
    public String m_strPass = "";
    public int m_cpVersion;
    public boolean isCheckLogin;

    public LoginInfo(boolean bIsCheckLogin, int nSession, int nUID, int nCPVersion)
    {
        isCheckLogin = bIsCheckLogin;
        m_session = nSession;
        m_uid = nUID;
        m_cpVersion = nCPVersion;
    }
}
