package oz.framework.repositoryex.info;

/**
 * Ordered, read-only collection of a user's task history entries, indexed from 0 to
 * getSize() - 1.
 */
public abstract interface IOZUserHistoryInfoList
{
  public abstract IOZUserHistoryInfo getUserHistoryInfo(int idx);

  public abstract int getSize();

  public abstract IOZUserHistoryInfo[] getUserHistoryInfos();
}
