/*
 * Read-only accessors for one category record: IDs and names of the category and its parent,
 * comment and description, a long update time, creator ID and name, and getPerm.
 */
package oz.framework.repositoryex.info;

   public abstract interface IOZCategoryInfo
  {
    public abstract String getCategoryID();

    public abstract String getCategoryName();

    public abstract String getParentCategoryID();

    public abstract String getParentCategoryName();

    public abstract String getComment();
    
    public abstract String getDesc();
    
    public abstract long getUpdateTime();

    public abstract String getCreateUserID();

    public abstract String getCreateUserName();

    public abstract int getPerm();
  }
