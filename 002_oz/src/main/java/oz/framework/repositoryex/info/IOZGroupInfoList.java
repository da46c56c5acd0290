/*
 * Indexed list of IOZGroupInfo, with its size and an array form.
 */
package oz.framework.repositoryex.info;

public abstract interface IOZGroupInfoList
{
  public abstract IOZGroupInfo getGroupInfo(int idx);

  public abstract int getSize();

  public abstract IOZGroupInfo[] getGroupInfos();
}
