package oz.framework.repositoryex.info;

/**
 * Read-only view of a repository user: its group, login state and permissions.
 */
public abstract interface IOZUserInfo
{
  public abstract String getUserID();

  public abstract String getUserName();

  public abstract String getPassword();

  public abstract String getDesc();

  public abstract String getGroupID();

  public abstract String getGroupName();

  public abstract long getLastLoginTime();

  public abstract long getUpdateUserTime();

  public abstract boolean isLoggedin();

  public abstract boolean isLoginEnabled();

  public abstract String getLoginIP();

  public abstract String getSessionID();

  public abstract String getAllowip();

  public abstract int getPerm();
}
