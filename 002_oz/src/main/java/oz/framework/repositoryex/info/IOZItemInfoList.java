/*
 * Indexed list of IOZItemInfo, with its size and an array form.
 */
package oz.framework.repositoryex.info;

public abstract interface IOZItemInfoList
{
  public abstract IOZItemInfo getItemInfo(int idx);

  public abstract int getSize();

  public abstract IOZItemInfo[] getItemInfos();
}
