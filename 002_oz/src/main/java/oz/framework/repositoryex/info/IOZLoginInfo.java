/*
 * Read-only accessors for one login: viewer type, MAC and IP address, disk serial, user ID and
 * name, getCPVersion, session ID and client IP.
 */
package oz.framework.repositoryex.info;

public abstract interface IOZLoginInfo
{
  public abstract int getViewerType();

  public abstract String getMACAddress();

  public abstract String getIPAddress();

  public abstract String getHDDSerialNo();

  public abstract String getUserID();

  public abstract String getUserName();

  public abstract int getCPVersion();

  public abstract String getSessionID();

  public abstract String getClientIP();
}
