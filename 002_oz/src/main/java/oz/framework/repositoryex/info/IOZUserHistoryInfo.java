package oz.framework.repositoryex.info;

/**
 * One entry of a user's task history: when, what (category and content), from where and who.
 */
public abstract interface IOZUserHistoryInfo
{
  public abstract long getCreateDate();

  public abstract String getTaskCategory();

  public abstract String getTaskContent();

  public abstract String getIp();

  public abstract String getUserid();
}
