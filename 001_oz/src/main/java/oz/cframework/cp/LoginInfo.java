/*
 * Carries one login's details, all set by the constructor except the password, which starts empty;
 * global_OZCPCache hands back the tag map of the current session state.
 */
package oz.cframework.cp;

import java.util.Hashtable;

import app.core.SessionState;

public class LoginInfo
{

    public static Hashtable global_OZCPCache()
    {
    	return SessionState.current().tagMap;
    }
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
