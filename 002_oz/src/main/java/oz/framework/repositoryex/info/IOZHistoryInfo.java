/*
 * One check-in history entry of an item: item ID and name, version number, and the check-in time,
 * user and comment.
 */
package oz.framework.repositoryex.info;

public abstract interface IOZHistoryInfo
{
  public abstract String getItemID();

  public abstract String getItemName();

  public abstract int getHistoryItemVersion();

  public abstract long getHistoryCheckInTime();

  public abstract String getHistoryCheckInUser();

  public abstract String getHistoryCheckInComment();

}
