/*
 * Indexed list of IOZUserInfo, with its size and an array form.
 */
package oz.framework.repositoryex.info;

public abstract interface IOZUserInfoList
{
  public abstract IOZUserInfo getUserInfo(int idx);

  public abstract int getSize();

  public abstract IOZUserInfo[] getUserInfos();
}
