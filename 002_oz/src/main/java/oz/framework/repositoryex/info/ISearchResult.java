/*
 * A search hit with a flag and a getter for each of item info and history info.
 */
package oz.framework.repositoryex.info;

public abstract interface ISearchResult
{
  public abstract boolean isItemInfo();

  public abstract boolean isHistoryInfo();

  public abstract IOZItemInfo getItemInfo();

  public abstract IOZHistoryInfo getHistoryInfo();
}
