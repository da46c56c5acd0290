/*
 * Read-only accessors for a group record: IDs and names of the group and its parent, description,
 * update time and getPerm, plus a per-user admin test and a raw HashMap of admins.
 */
package oz.framework.repositoryex.info;

import java.util.HashMap;

public abstract interface IOZGroupInfo
{
  public abstract boolean isGroupAdmin(String userID);
  
  public abstract HashMap getGroupAdminList();
	  
  public abstract String getGroupID();

  public abstract String getGroupName();
  
  public abstract String getParentGroupID();

  public abstract String getParentGroupName();
    
  public abstract String getDesc();
  
  public abstract long getUpdateTime();

  public abstract int getPerm();
}
