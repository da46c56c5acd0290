/*
 * Read-only accessors for one repository item: flags for check-out and deletability, item and
 * category IDs and names, update time, description, comment, creator, check-out user and local
 * path, getPerm, a long size and an int version.
 */
package oz.framework.repositoryex.info;

public abstract interface IOZItemInfo
{
  public abstract boolean isCheckOut();
  
  public abstract boolean isDeletable();
  
  public abstract String getItemID();

  public abstract String getItemName();

  public abstract String getCategoryID();

  public abstract String getCategoryName();

  public abstract long getUpdateTime();

  public abstract String getDesc();

  public abstract String getComment();

  public abstract String getCreateUserID();

  public abstract String getCreateUserName();

  public abstract String getCheckOutUser();

  public abstract String getCheckOutLocalPath();

  public abstract int getPerm();

  public abstract long getSize();

  public abstract int getVersion();
}
