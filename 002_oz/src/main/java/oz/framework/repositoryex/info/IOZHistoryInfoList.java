/*
 * Indexed list of IOZHistoryInfo, with its size and an array form.
 */
package oz.framework.repositoryex.info;

public abstract interface IOZHistoryInfoList
{
  public abstract IOZHistoryInfo getHistoryInfo(int idx);

  public abstract int getSize();

  public abstract IOZHistoryInfo[] getHistoryInfos();
}
