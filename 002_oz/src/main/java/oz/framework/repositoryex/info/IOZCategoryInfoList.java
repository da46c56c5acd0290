/*
 * Indexed list of IOZCategoryInfo with a size, an array form, and addCategoryInfo for appending.
 */
package oz.framework.repositoryex.info;

   public abstract interface IOZCategoryInfoList
  {
    public abstract IOZCategoryInfo getCategoryInfo(int index);

    public abstract int getSize();

    public abstract IOZCategoryInfo[] getCategoryInfos();
    
    public abstract void addCategoryInfo(IOZCategoryInfo info);
  }
