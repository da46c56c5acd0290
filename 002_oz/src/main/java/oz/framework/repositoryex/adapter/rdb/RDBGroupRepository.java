/*
 * Manages a tree of user groups and the users inside them, stored in relational tables. It covers
 * creating, renaming, moving and deleting groups, creating and moving users, setting each group's
 * admin (the u_id column) and reading group and user lists. Most public methods take a connection
 * from the shared OZRDBUtil and run SQL built as strings through one or two Statements. On any
 * failure they roll back and rethrow an OZRepositoryException, and they free the connection in
 * finally. Most mutating methods check the operator with getUserID, isGroupAdminUser,
 * getGroupAdminInfo and isInGroupTree, change the tree through the adapter's dbtree, then may
 * write an oz_user_history row. Group IDs passed in and returned are full paths, which getID turns
 * into numeric ids.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import oz.dm.meta.xmldtd.Base64;
import oz.framework.db.OZConnection;
import oz.framework.errorcode.OZErrorCode;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryGroup;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.util.path.PathNormalizer;
import oz.webconsole.util.StreamCloser;

/**
 * The fields are set in the constructor. Each method opens and releases its own connection,
 * statements and result sets, so no database resource outlives a single call.
 */
public class RDBGroupRepository implements OZRepositoryGroup
{
    private OZRDBRepositoryAdapter      rdbAdapter = null;
    private OZRepositoryAdapterManager  adapterManager = null;
    public OZLog    log = null;
    /**
     * Taken from the adapter's db field, so this class shares the adapter's connection source,
     * table-name mapping and query helpers instead of owning its own.
     */
    OZRDBUtil rdbUtil = null;

	public RDBGroupRepository(OZRDBRepositoryAdapter adapter, OZLog log)
	{
	    this.rdbAdapter = adapter;
	    this.log = log;
      // Reads rdbAdapter.db, so the adapter passed in must not be null; rdbUtil is bound once here
      // and reused by every method.
      this.rdbUtil = rdbAdapter.db;
      // A failure to get the manager from OZRepositoryAdapterFactory is swallowed and leaves
      // adapterManager null. createUserInGroup is the method here that reads it, for the minimum
      // password length and the login-enabled default.
      try{
      	adapterManager = OZRepositoryAdapterFactory.getInstance();
      }catch(Exception ignore){
      }
	}
    /**
     * <PRE>
     *  OZRepositoryGroup 인터페이스 메소드 구현 
     * </PRE>
     * 이 OZRepositoryAdapterGroup 이 가지는 권한을 반환한다.
     * 
     * @return 이 OZRepositoryAdapterGroup 이 가지는 권한
     */
    public int getAccessTypeGroup() 
    {
	     // A fixed constant returned for every call; it is not looked up per operator or per
	     // group.
	     return 262143;
    }
    
    /**
     * <PRE>
     *  OZRepositoryGroup 인터페이스 메소드 구현
     * </PRE>
     * 이 OZRepositoryAdapterGroup 이 속한 OZRepositoryAdapter 를 반환한다.
     * 
     * @return OZRepositoryAdapter 인스턴스
     */
    public IOZRepository getOZRepository() throws OZRepositoryException
    {
        return rdbAdapter;
    }

    /**
     * <PRE>
     *  OZRepositoryGroup 인터페이스 메소드 구현
     * </PRE>
     * 상위 그룹 아래에 새로운 그룹을 생성한다.
     * 
     * @param operator 
     * @param groupName 새로 생성될 그룹의 이름
     * @param parentGroupId 상위 그룹의 ID
     * @param comment 
     * @param remark 
     * @return 새로 생성된 그룹의 ID (ID는 경로와 같다.):String
     */
    public String createGroup(Object operator, String groupName, String parentGroupId, String comment, String remark) 
    throws OZRepositoryException
    {
        OZConnection conn = null;
        Statement stmt = null;
        ResultSet rest = null;
		String gId = null;
        try {
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	
        	// 그룹 생성 권한 체크
        	int[] ownerInfos = rdbUtil.getUserID( stmt, operator.toString());
        	// getUserID returns an int array used here as index 0 = user id and index 2 = access
        	// type. An access type of 1048576 grants the operation outright. Any other value
        	// requires the operator to administer some group whose subtree, as tested by
        	// isInGroupTree, contains the parent group, so such an operator can only create groups
        	// inside that branch.
        	int  ownerID = ownerInfos[0];
        	int  ownerAccessType = ownerInfos[2];
        	boolean isAccessible = false;
        	if(ownerAccessType != 1048576){
        		if( isGroupAdminUser(stmt,operator.toString())){
        			// The parent's numeric id is looked up on the group-admin branch only, which
        			// is why the same lookup is repeated below for the duplicate check and the
        			// insert.
        			int pID = rdbUtil.getID( stmt, parentGroupId, "oz_group")[0];
        			isAccessible = isInGroupTree(stmt, ownerID, getGroupAdminInfo(stmt, ownerID, operator.toString())[1], pID );
        		}
        	}else{
        		isAccessible = true;
        	}
        	if(!isAccessible){
        		throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_GROUPADMIN,
          			    "To create group user must have GROUPADMIN or ADMIN permission to group");
        	}
        	// 그룹이름 사용할 수 있는지 검사
        	groupName = rdbAdapter.trimAndSanityCheck(groupName, "can't create group", "group");
        	int parentID = rdbUtil.getID(stmt, parentGroupId, "oz_group")[0];
    			// Names must be unique among siblings only. Creating 'b' under /a fails when /a/b
    			// exists, while /c/b may exist at the same time. Any matching row aborts with
    			// MNGR_REPOSITORY_GROUP_CREATE before the tree is touched.
    			String query = "SELECT id FROM " + rdbUtil.getTableName("oz_group") + " WHERE p_id = " + parentID + " and name = '" + rdbUtil.makeQueryString(groupName) + "'";
    			rest = rdbUtil.executeQuery(stmt, query);
    			if (rest.next()) {
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_CREATE, "group has name '" + groupName + "' already exists.");
    			}
    			
    			// insertNode adds the tree row under parentID and returns the new numeric id.
    			// getFullPath then reads back its full path (index 0), which is what the caller
    			// receives as the new group's ID.
    			int gIDnew = rdbAdapter.dbtree.insertNode(stmt,"oz_group", "group", parentID, groupName, comment);
          gId = rdbUtil.getFullPath(stmt, gIDnew, "oz_group")[0];
              
          // histroy 기록
          if(isAccessible){
          	// isAccessible is necessarily true at this point, since false already threw. So every
          	// successful creation writes history code 5 with the new path, unlike rename, delete
          	// and move, which write history only for access type 1048576.
          	query = rdbUtil.makeQueryString(gId);
      			// The history row is positional: timestamp, operation code, escaped detail, remark
      			// and operator name. Its order must follow the oz_user_history column order; the
      			// same layout is used by every history insert in this class.
      			query = "INSERT INTO " + rdbUtil.getTableName("oz_user_history") + " VALUES(" +
      			rdbUtil.toDateType(new Date()) +            		
      			",5,'" + query + "','" + rdbUtil.makeQueryString(remark) + "','" + rdbUtil.makeQueryString(operator.toString()) + "')";
      			rdbUtil.executeQueryUpdate(stmt, query);  
          } 	
        } catch (Exception e) {
          // Every failure is rolled back and rewrapped with MNGR_REPOSITORY_GROUP_CREATE,
          // including the permission and duplicate-name exceptions. Only the message of the
          // original exception is carried over, not its error code.
          conn.rollback();
          throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_CREATE, e.getMessage());
        } finally {
        	StreamCloser.close( rest );
  			StreamCloser.close( stmt );
  			rdbUtil.freeConn( conn );
        }
      return gId;
    }

    /**
     * <PRE>
     *  OZRepositoryGroup 인터페이스 메소드 구현
     * </PRE>
     * 그룹의 이름을 변경한다.
     * 
     * @param operator	그룹 이름을 변경을 하려는 사용자의 인증 정보
     * @param oldGroupName 이름을 변경할 그룹의 ID
     * @param newGroupName 새 그룹 이름
     * @return	이름이 변경된 그룹의 절대 경로
     */
    public String modifyGroupName(Object operator, String oldGroupName, String newGroupName, String remark) 
    throws OZRepositoryException
    {
    	OZConnection conn = null;
        Statement stmt = null;
        Statement stmt2 = null;
        ResultSet rs = null;
        // Starts as the raw new name. Once the leading slash is stripped and the name is checked,
        // it holds the clean segment. At the end it is reassigned the renamed group's new full
        // path, which is the return value.
        String changedNewGroupName = newGroupName;
        try {
        	// rdb connection
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	// stmt2 runs the UPDATEs because executing anything on stmt would close the ResultSet
        	// still being read in the loops below. JDBC closes a Statement's current ResultSet
        	// when that Statement executes again.
        	stmt2 = conn.createStatement();
        	
            // 권한 검증
            int[] ownerInfos = rdbUtil.getUserID( stmt, operator.toString());
            int  ownerID = ownerInfos[0];
            int  ownerAccessType = ownerInfos[2];
            // oldGroupName is a full path. Its numeric id is resolved before the access check
            // because, for operators without access type 1048576, the renamed group itself must
            // lie in the subtree they administer.
            int gID = rdbUtil.getID(stmt, oldGroupName, "oz_group")[0];
        	boolean isAccessible = false;
        	if(ownerAccessType != 1048576){
        		if( isGroupAdminUser(stmt,operator.toString())){
        			isAccessible = isInGroupTree(stmt, ownerID, getGroupAdminInfo(stmt,ownerID,operator.toString())[1], gID);
        		}
        	}else{
        		isAccessible = true;
        	}
        	if(!isAccessible){
        		throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_GROUPADMIN,
          			    "To create group user must have GROUPADMIN or ADMIN permission to group");
        	}
        	// Id 0 cannot be renamed. This test comes after the permission test, so an
        	// unauthorised caller gets the permission error first.
        	if (gID == 0) {
        		throw new OZRepositoryException("Illegal operation: Root group could't change name.");
        	}
        	String query = "SELECT id, p_id, name, full_path FROM " + rdbUtil.getTableName("oz_group") + " WHERE id = " + gID;
            rs = rdbUtil.executeQuery(stmt,query);
        	String oldFullPath = null;
        	if (rs.next()) {
        		int id = rs.getInt(1);
        		int pID = rs.getInt(2);
        		String gName = rs.getString(3);
                oldFullPath = rs.getString(4);
        		String oldGName = gName;
        		
                // 그룹ID(=경로) 변경 가능한지 확인
		        query = "SELECT id FROM " + rdbUtil.getTableName("oz_group") + " WHERE p_id = " + pID + " and name = '" + rdbUtil.makeQueryString(newGroupName) + "'";
		        // Rejects the rename when a sibling under the same parent pID already carries the
		        // requested name. For example, renaming /a/b to 'c' fails while /a/c exists.
		        rs = rdbUtil.executeQuery(stmt, query);
	  	        if (rs.next()) {
	  	            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_UPDATENAME, "group has name '" + newGroupName + "' already exists.");
	  			} 
		        // 경로 생성.
                if(changedNewGroupName.startsWith("/")){
                	// One leading slash is dropped, so '/c' and 'c' both rename the group to the
                	// segment 'c'.
                	changedNewGroupName = changedNewGroupName.substring(1);
                }
                changedNewGroupName = rdbAdapter.trimAndSanityCheck(changedNewGroupName, "can't update groupname", "group");

                // newFullPath is the parent's path, i.e. everything before the last slash of the
                // old path. Old '/a/b' gives '/a'. A top-level '/b' gives the empty string, so the
                // later offsets newFullPath.length()+1 start right after the leading slash.
                String newFullPath = oldFullPath.substring(0, oldFullPath.lastIndexOf("/"));              
                String newGroupPath = rdbAdapter.makeFullPath(newFullPath, changedNewGroupName);

                // 하위 그룹들에 대해 full_path 업데이트.                                 
		        Vector groupIDList = new Vector();
		        // The subtree is requested from the renamed group itself. Every returned id, the
		        // group and each descendant, gets its full_path rewritten, and so do the users
		        // directly inside each of those groups.
		        groupIDList.addElement(new Integer(gID));
		        Vector subNodes = rdbAdapter.dbtree.getSubTreeIds(stmt, "oz_group", groupIDList);
		        for (int i=0; i<subNodes.size(); i++) {
		        	query = "SELECT id, name, full_path FROM " + rdbUtil.getTableName("oz_group") + " WHERE id = " + subNodes.elementAt(i);
		            rs = rdbUtil.executeQuery(stmt,query);
		        	if (rs.next()) {
		                int groupID = rs.getInt(1);
		                String groupName = rs.getString(2);
		                String oldPath = rs.getString(3);

		                // pathBase drops the parent prefix and its slash; the remainder then drops
		                // the old group segment. For /a/b renamed to 'c', descendant '/a/b/d'
		                // gives pathBase 'b/d' and remainder 'd', so its new path is
		                // makeFullPath('/a/c','d'). The group row '/a/b' itself gives pathBase
		                // 'b'; indexOf returns -1 and substring(0) returns 'b' unchanged.
		                String pathBase = oldPath.substring(newFullPath.length() + 1);
		                int index = pathBase.indexOf( "/" );
		                String oldPathRemainder = pathBase.substring( index + 1 );
		                // An unchanged remainder means the path had no further slash, which marks
		                // the renamed group's own row. Blanking it selects the branch below that
		                // also writes the name column.
		                if(pathBase.equals(oldPathRemainder)){
		                	oldPathRemainder = "";
		                }
		                query = rdbAdapter.makeFullPath(newFullPath + "/" + changedNewGroupName, oldPathRemainder);
		                // Only the renamed group's row gets the new name. Descendants keep their
		                // names and have only full_path and update_time changed.
		                if("".equals(oldPathRemainder)){
		                	query = "UPDATE " + rdbUtil.getTableName("oz_group") + 
		                		" SET " + "       name = '" + rdbUtil.makeQueryString(changedNewGroupName) + "'," +
		                		"       full_path   = '" + rdbUtil.makeQueryString(query) + "'," +
		                		" update_time =  " + rdbUtil.toDateType(new Date()) +       		
		                	" WHERE id = " + 	groupID;
		                }else{ // 하위그룹
		                	query = "UPDATE " + rdbUtil.getTableName("oz_group") + " SET full_path   = '" + rdbUtil.makeQueryString(query) +         		
		                    "', update_time =  " + rdbUtil.toDateType(new Date()) + " WHERE id = " + 	groupID;
		                }
		                rdbUtil.executeUpdate(stmt2, query);

		                // 하위 사용자들에 대해 full_path 업데이트.
		                query = "SELECT id, name, full_path FROM " + rdbUtil.getTableName("oz_user") + " WHERE p_id = " + subNodes.elementAt(i);
		                // Users are selected by p_id equal to the current subtree id, so each user
		                // is visited once, under its own group. This result set replaces the group
		                // row's result set on stmt, which is no longer needed.
		                rs = rdbUtil.executeQuery(stmt,query);

		            	while (rs.next()) {
		                    int userID = rs.getInt(1);
		                    String userName = rs.getString(2);
		                    oldPath = rs.getString(3);

		                    // Uses the same split as for groups. User '/a/b/u' yields pathBase
		                    // 'b/u' and remainder 'u', giving makeFullPath('/a/c','u'). User rows
		                    // get only full_path changed, not update_time.
		                    pathBase = oldPath.substring(newFullPath.length() + 1);
			                int index1 = pathBase.indexOf( "/" );
			                oldPathRemainder = pathBase.substring( index1 + 1 );

		                    query = rdbAdapter.makeFullPath(newFullPath + "/" + changedNewGroupName, oldPathRemainder);
		                    query = "UPDATE " + rdbUtil.getTableName("oz_user") + " SET full_path   = '" + rdbUtil.makeQueryString(query) +         		
		                    "' WHERE id = " + userID;
		                    rdbUtil.executeUpdate(stmt2, query);
		            	}         		
		        	}
		        } 
	
		        // history 기록
		        if(ownerAccessType == 1048576){
		        	// History code 7 with a before/after name detail is written only when the
		        	// operator's access type is 1048576.
		        	query = rdbUtil.makeQueryString("Before : " + gName + ", After : " + changedNewGroupName);
		            query = "INSERT INTO " + rdbUtil.getTableName("oz_user_history") + " VALUES(" +
		    			rdbUtil.toDateType(new Date()) +            		
		    			",7,'" + query + "','" + rdbUtil.makeQueryString(remark) + "','" + rdbUtil.makeQueryString(operator.toString()) + "')";
	    			rdbUtil.executeQueryUpdate(stmt, query);  
		        } 
		        changedNewGroupName = newGroupPath;
        	}else {
        	    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_UPDATENAME, "group has id '" + gID + "' not found");
        	}         
        	return changedNewGroupName;            	
        } catch (Exception e) {
        	String msg = "fail to update group name: ";
        	conn.rollback();
            // OZRepositoryExceptions raised above (permission, root, duplicate name, not found)
            // are rethrown with the prefix but not logged. Only unexpected exceptions reach the
            // error log.
            if (!(e instanceof OZRepositoryException)) { // SQLException...
            	log.error(msg, e);
        	}
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_UPDATENAME, msg + e.getMessage());
        } finally {
        	StreamCloser.close( stmt );
        	StreamCloser.close( stmt2 );
			rdbUtil.freeConn( conn );
        }
    }

    public boolean modifyGroupDesc(Object operator, String groupID, String newComment) 
    throws OZRepositoryException
    {
        OZConnection conn = null;
        Statement stmt = null; 
        // Guest operators are refused before a connection is taken. Other operators go straight to
        // the update without getUserID or a group-tree check.
        if(OZRDBUtil.isAccessGuest(operator.toString())){
        	throw new OZRepositoryException(
        			OZErrorCode.MNGR_REPOSITORY_GROUP_UPDATENAME, 
        			"To modify group description, you must have WRITE permission.");
        }
      try {    		
    		conn = rdbUtil.getConn();
    		stmt = conn.createStatement();
    		// groupID is a full path converted to the numeric id. description and update_time
    		// change in one UPDATE, and the method reports true whenever no exception occurs.
    		int gID = rdbUtil.getID(stmt, groupID, "oz_group")[0];
	       String sql = " update " + rdbUtil.getTableName("oz_group") + 
	       " set description = '" +rdbUtil.makeQueryString(newComment) +
	       			"' , update_time =  " + rdbUtil.toDateType(new Date()) +
	       			"  where id = " + gID ;
	       rdbUtil.executeQueryUpdate(stmt, sql);
      } catch(Exception e)
      {        
          conn.rollback();
          log.error( e.getMessage(),  e);
          throw new OZRepositoryException( e.getMessage());
      }finally{
      	StreamCloser.close(stmt);
      	rdbUtil.freeConn(conn);
      }
      return true;
    }

    /**
     * <PRE>
     *  OZRepositoryGroup 인터페이스 메소드 구현
     * </PRE>
     * 그룹과 하위 그룹, 소속 사용자 및 관련 권한을 삭제한다.
     * 
     * @param operator	그룹을 삭제하려는 사용자의 인증 정보
     * @param groupID 삭제할 그룹의 ID
     * @param remark 
     * @return	삭제 성공 여부
     */
    public boolean deleteGroup(Object operator, String groupID, String remark) 
    throws OZRepositoryException
    {
    	OZConnection conn = null;
        Statement stmt = null;
        try {
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	
            // 권한 검증
            int[] ownerInfos = rdbUtil.getUserID( stmt, operator.toString());
            int  ownerID = ownerInfos[0];
            int  ownerAccessType = ownerInfos[2];
        	boolean isAccessible = false;
        	// Same access rule as in createGroup, applied to the group being deleted.
        	if(ownerAccessType != 1048576){
        		if( isGroupAdminUser(stmt,operator.toString())){
        			int gID = rdbUtil.getID(stmt, groupID, "oz_group")[0];        
        			isAccessible = isInGroupTree(stmt, ownerID, getGroupAdminInfo(stmt,ownerID,operator.toString())[1], gID);
        		}
        	}else{
        		isAccessible = true;
        	}
        	if(!isAccessible){
        		throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_GROUPADMIN,
          			    "To create group user must have GROUPADMIN or ADMIN permission to group");
        	}
        	// 그룹 검색
        	int  groupID2 = rdbUtil.getID(stmt, groupID, "oz_group")[0];
        	// The id is resolved again because the lookup above runs only on the group-admin
        	// branch. Id 0 cannot be deleted.
        	if (groupID2 == 0) {
        		throw new OZRepositoryException("deleting administrator group is not allowed.");
        	}
            Vector groupIDList = new Vector();
            groupIDList.addElement(new Integer(groupID2));
            // groups holds the subtree ids: the group and all its descendants. An empty list means
            // the id was not found. The list is captured before deleteNode so that users and
            // permissions of the removed subtree can still be located afterwards.
            Vector groups = rdbAdapter.dbtree.getSubTreeIds(stmt, "oz_group", groupIDList);
            if (groups.size() == 0) {
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_DELETE, OZErrorCode.makeMsgCannotFindAhasB("a group", "an id", "" + groupID2));
        	}
            // deleteNode removes the tree rows first. The later steps rely only on the ids already
            // gathered in groups, not on the group rows.
            int count = rdbAdapter.dbtree.deleteNode(stmt, "oz_group", "group", groupID2);
            String groupIDString = rdbUtil.makeParamString(groups);

            // delete users
            Vector users = rdbUtil.executeQueryIntArray(stmt, "SELECT distinct id FROM " + rdbUtil.getTableName("oz_user") + " WHERE p_id IN (" + groupIDString + ")");
            // Every user whose p_id is any group of the subtree is deleted. userIDString stays
            // empty when there are none, and that selects the shorter oz_perm_user DELETE below.
            String userIDString = "";
            if (users.size() > 0) {
                userIDString = rdbUtil.makeParamString(users);
                count += rdbUtil.executeUpdate(stmt, "DELETE FROM " + rdbUtil.getTableName("oz_user") + " WHERE id IN (" + userIDString + ")  AND p_id IN (" + groupIDString + ")");
            }

            // delete permissions  (사이트 권한, 그룹 권한)
            users.removeAll(rdbUtil.executeQueryIntArray(stmt, "SELECT distinct id FROM " + rdbUtil.getTableName("oz_user") + " WHERE p_id IN (" + groupIDString + ")"));
            // Re-querying after the DELETE and removing those ids keeps in users only ids no
            // longer present in oz_user. pIDArrayString then joins those user ids with the subtree
            // group ids, e.g. users 21,22 and groups 7,9 give the user ids followed by the group
            // ids, so permissions held by either kind of executer are cleared.
            String pIDArrayString = "";
            if (users.size() > 0) {
                pIDArrayString = rdbUtil.makeParamString(users) + ", " + groupIDString;
            } else {
            	pIDArrayString = groupIDString;
            }
            // oz_perm_item and oz_perm_category rows are matched only by executer_id. oz_perm_user
            // is also matched by object_id among the deleted user ids, and oz_perm_group by
            // object_id among the subtree group ids.
            String query = "DELETE FROM " + rdbUtil.getTableName("oz_perm_item") + "  WHERE executer_id IN (" + pIDArrayString + ")";
            count += rdbUtil.executeQueryUpdate(stmt,query);
            query  = "DELETE FROM " + rdbUtil.getTableName("oz_perm_category") + "  WHERE executer_id IN (" + pIDArrayString + ")";
            count += rdbUtil.executeQueryUpdate(stmt,query);            
            //컨텐츠 사용자 권한 삭제 추가
            if( users.size() > 0) {
            	query  = "DELETE FROM " + rdbUtil.getTableName("oz_perm_user") + "  WHERE object_id IN (" + userIDString + ") " +
            			"  OR executer_id IN (" + pIDArrayString + ")";
            } else {
            	query  = "DELETE FROM " + rdbUtil.getTableName("oz_perm_user") + "  WHERE executer_id IN (" + pIDArrayString + ")";
            }
            count += rdbUtil.executeQueryUpdate(stmt,query);               
            //그룹 권한 삭제 추가
            query  = "DELETE FROM " + rdbUtil.getTableName("oz_perm_group") + "  WHERE object_id IN (" + groupIDString + ")" +
            		"   OR executer_id IN (" + pIDArrayString + ") ";
            count += rdbUtil.executeQueryUpdate(stmt,query);      
            
            // history 기록
            if(ownerAccessType == 1048576){
      			query = rdbUtil.makeQueryString(groupID);
      			query = "INSERT INTO " + rdbUtil.getTableName("oz_user_history") + " VALUES(" +
      			rdbUtil.toDateType(new Date()) +            		
      			",6,'" + query + "','" + rdbUtil.makeQueryString(remark) + "','" + rdbUtil.makeQueryString(operator.toString()) + "')";
      			rdbUtil.executeQueryUpdate(stmt, query); 
            } 
        } catch (Exception e) {
        	// Unlike modifyGroupName, every exception is logged here, including the permission and
        	// not-found errors raised above.
        	String msg = "fail to delete group: ";
          conn.rollback();
        	log.error(msg, e);
          throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_DELETE, msg + e.getMessage());
        } finally {
        	StreamCloser.close( stmt );
			rdbUtil.freeConn( conn );
        }
        return true;
    }

    public String createUserInGroup(Object operator, String userName, String passwd, String groupID, String comment, String remark) 
    throws OZRepositoryException
    {
        // 외부 로그인이 활성화된 경우 외부 로그인 저장소에 위임한다.
        if(OZRDBRepositoryAdapter._externalLogninActive && 
        		rdbAdapter.getExternalLogin() != null)
            return rdbAdapter.getRepositoryExternalLogin().createUserInGroup(operator, userName, passwd, groupID, comment, remark);
	      
	      OZConnection conn = null;
	      Statement stmt = null;
	      ResultSet rs = null;
	      // The name check and the password length check run before any connection is taken. The
	      // length compared is that of the trimmed passwd, so surrounding spaces do not count
	      // toward adapterManager.min_passwd_length.
	      String checkedName = rdbAdapter.trimAndSanityCheck(userName, "create user", "user");
        if (passwd.trim().length() < adapterManager.min_passwd_length) throw new OZRepositoryException("password must be larger than " + adapterManager.min_passwd_length + " characters");
        if (OZRDBUtil.isAccessGuest(userName.toString())) 
        	throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE, "Guest user can not added.");
        try {
            conn = rdbUtil.getConn();
            stmt = conn.createStatement();
            // 그룹 생성 권한 체크
            int[] onwerInfos = rdbUtil.getUserID( stmt, operator.toString());
            int  ownerID = onwerInfos[0];
            int  ownerAccessType = onwerInfos[2];
            boolean isAccessible = false;
            // Same access rule as in createGroup, applied to the group that will hold the new
            // user.
            if(ownerAccessType != 1048576){
            	if( isGroupAdminUser(stmt,operator.toString())){
            		int gID = rdbUtil.getID( stmt, groupID, "oz_group")[0];
            		isAccessible =isInGroupTree(stmt,ownerID,getGroupAdminInfo(stmt,ownerID,operator.toString())[1], gID);
            	}
            }else{
	        		isAccessible = true;
            }        
            if(!isAccessible){
            	throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_GROUPADMIN,
              			    "To create group user must have GROUPADMIN or ADMIN permission to group");
            }
            // 계정 검색
			      String query = "SELECT id FROM " + rdbUtil.getTableName("oz_user") + " WHERE name = '" + rdbUtil.makeQueryString(checkedName) + "'";
			      // Names must be unique across the whole oz_user table, not only within the
			      // group. transferUser relies on this when it updates a user by name.
			      rs = rdbUtil.executeQuery(stmt ,query);
			      if (rs.next()) { // multiple user not allowed.
			      	throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_EXIST_NAME, "user has name '" + checkedName + "' already exists.");
			      }
            rs.close();
            
            // The group id is resolved again outside the group-admin branch. The group row's
            // full_path plus the checked name gives the new user's full path; a missing group row
            // throws MNGR_REPOSITORY_DST_GROUP_NOT_EXISTS.
            int gID = rdbUtil.getID(stmt, groupID, "oz_group")[0];
            query = "SELECT * FROM " + rdbUtil.getTableName("oz_group") + " WHERE id = " + gID;
            rs = rdbUtil.executeQuery(stmt,query);
            String newFullPath = "";
            if (rs.next()) {
                newFullPath = rdbAdapter.makeFullPath(rs.getString("full_path") , checkedName);
            }else{
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_DST_GROUP_NOT_EXISTS, OZErrorCode.makeMsgCannotFindAhasB("group", "an id", "" + gID));
            }
            rs.close();
            
            int prev_id = -1;           
            // A user whose full path comes out as '/guest' gets the fixed id 1048577. Every other
            // path goes through getIDs and getUniqueID to pick an id for oz_user. After the
            // insert, an id of 1048577 turns the adapter's guest access off.
            if("/guest".equals(newFullPath)){
            	prev_id = 1048577;
            }else{
            	int[] id_Array = rdbUtil.getIDs(rdbUtil.makeQueryString(newFullPath));  
            	prev_id = rdbUtil.getUniqueID(stmt, 
        	   			"oz_user", id_Array);	     	     	 
            }           
            String encriptedPasswd;
            // A password containing the marker 'encripted_' is treated as already encrypted. The
            // text after the 10-character marker is Base64-decoded and stored as is, and anything
            // before the marker is ignored. Any other password is encrypted with the adapter's
            // crypto.
            if(passwd.indexOf("encripted_") >= 0) {
                encriptedPasswd = passwd.substring(passwd.indexOf("encripted_") + 10);
                encriptedPasswd = new String(Base64.decode(encriptedPasswd));
            } else {
                encriptedPasswd = OZRDBRepositoryAdapter.crypto.encrypt(passwd);
            }
            // Values are positional and must follow oz_user's column order. They are: id, parent
            // group id, name, full path, comment and the current time, then fixed defaults and the
            // stored password, the login flag from adapterManager.enable_login_when_user_create,
            // and new Date(0), the epoch, as an initial timestamp.
            query = "INSERT INTO " + rdbUtil.getTableName("oz_user") + " VALUES(" +
          			prev_id +
          			", " + gID + 
          			", " + "'" + rdbUtil.makeQueryString(checkedName) + "'," +
                "'" + rdbUtil.makeQueryString(newFullPath) + "'," +
          			"'" + rdbUtil.makeQueryString(comment) + "', " +
          			rdbUtil.toDateType(new Date()) + ", " +
          			"1," + 
          			"'" + rdbUtil.makeQueryString(encriptedPasswd) + "'," + 
          			"-1, " + 
          			"0," +
          			"''," + 
                (adapterManager.enable_login_when_user_create ? 1 : 0) + 
                "," +
                rdbUtil.toDateType(new Date(0)) +
          			",''"+
                ",-1" +
                ")";
            rdbUtil.executeQueryUpdate(stmt,query);
			 
            // Always true at this point, so history code 9 is written for every created user.
            if(isAccessible){
            	query = rdbUtil.makeQueryString(checkedName);
            	query = "INSERT INTO " + rdbUtil.getTableName("oz_user_history") + " VALUES(" +
    			rdbUtil.toDateType(new Date()) +            		
    			",9,'" + query + "','" + rdbUtil.makeQueryString(remark) + "','" + rdbUtil.makeQueryString(operator.toString()) + "')";
    			rdbUtil.executeQueryUpdate(stmt, query);  	
            }      
            if(prev_id == 1048577){
            	OZRDBRepositoryAdapter.setRDBGuestAccess(false);
            }
        } catch (Exception e) {
        	conn.rollback();
            log.error( e.getMessage(),  e);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE, e.getMessage());
        } finally {
        	StreamCloser.close( rs );
  			StreamCloser.close( stmt );
  			rdbUtil.freeConn( conn );
        }
        // Returns userName as passed in, not the trimmed checkedName that was stored.
        return userName;
    }

    public boolean transferGroup(Object operator, String groupID, String targetGroupID, String remark) 
    throws OZRepositoryException
    {
    	// A null or empty groupID is rejected before a connection is taken.
    	if(groupID == null || "".equals(groupID)){
    		String msg = "ERROR : Group ID :"+groupID; 
    		throw new OZRepositoryException(msg);
    	}
    	OZConnection conn = null;
        Statement stmt = null;
        Statement stmt2 = null;
        ResultSet rs = null;
        try {  	
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	stmt2 = conn.createStatement();
        	// 그룹 작업 권한 체크
            int[] onwerInfos = rdbUtil.getUserID( stmt, operator.toString());
            int  ownerID = onwerInfos[0];
            int  ownerAccessType = onwerInfos[2];
            boolean isAccessible = false;
            // Same access rule as in createGroup, applied to the group being moved.
            if(ownerAccessType != 1048576){
            	if( isGroupAdminUser(stmt,operator.toString())){
            		int gID = rdbUtil.getID( stmt, groupID, "oz_group")[0];
            		isAccessible = isInGroupTree(stmt, 
            				ownerID, getGroupAdminInfo(stmt, ownerID,operator.toString())[1], gID);
            	}
            }else{
	        		isAccessible = true;
            }        
            if(!isAccessible){
            	throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_GROUPADMIN,
              			    "To create group user must have GROUPADMIN or ADMIN permission to group");
            }
            
            // 그룹 검색
            int  groupID2 = rdbUtil.getID( stmt, groupID, "oz_group")[0];
      			String query = "SELECT id, p_id, name, full_path FROM " + rdbUtil.getTableName("oz_group") + " WHERE id = " + groupID2;
          	rs = rdbUtil.executeQuery(stmt, query);
      			String oldPath = null;
          	if (rs.next()) {
          		StringBuffer sb = new StringBuffer();
          		// The candidate path is the path the group would have under the target. Name 'b'
          		// with target '/a' gives '/a/b', and target '/' gives '/b' without a doubled
          		// slash.
          		if( targetGroupID.endsWith("/"))
    				sb.append(targetGroupID).append(rs.getString(3));
          		else
          			sb.append(targetGroupID).append("/").append(rs.getString(3));
          		
          		oldPath = sb.toString();
          		StreamCloser.close(rs);
          		// 중복 하위 그룹 이름 존재 검사
          		IOZGroupInfoList subGroups = this.getSubGroupInfoList(operator, targetGroupID);
          		// getSubGroupInfoList opens its own connection. The comparison with each direct
          		// child's full path ignores case, so a child '/a/B' also blocks moving 'b' under
          		// '/a'.
          		for(int i=0; i<subGroups.getSize(); i++){
          			IOZGroupInfo subGroup = subGroups.getGroupInfo(i);
          			if(oldPath.equalsIgnoreCase(subGroup.getGroupID()) ){
          				// This plain Exception is rewrapped by the catch below with
          				// MNGR_REPOSITORY_GROUP_UPDATE_PARENT, keeping its message.
          				throw new Exception("Same group name exist under the target group.");
          			}
          		}
          		
          	}else{
          		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_UPDATE_PARENT, "group has id '" + groupID2 + "' not found");
          	}         
          	
          	int pID = rdbUtil.getID(stmt, targetGroupID, "oz_group")[0];
            Vector groupIDList = new Vector();
            // Subtree ids are collected before the move, so they cover the moved group and all its
            // descendants.
            groupIDList.addElement(new Integer(groupID2)); // 자신의 index 부터 시작하기 때문에 자신의 id 포함.
            Vector subNodes = rdbAdapter.dbtree.getSubTreeIds(stmt, "oz_group", groupIDList);
          	// Java evaluates the left operand first, so moveNode re-parents the group before
          	// getGroupInfos reads each subtree id's full_path through getGroupInfoById.
          	// updateFullPaths then receives those ids and infos. count is the sum of both results.
          	int count = rdbAdapter.dbtree.moveNode(stmt, "oz_group", "group", groupID2, pID)
        		+ rdbAdapter.dbtree.updateFullPaths(stmt, subNodes, this.getGroupInfos(stmt, subNodes));
          	if(ownerAccessType == 1048576){
          		StringBuffer sb = new StringBuffer();
    				// oldPath is reused for the path after the move, read back with getFullPath,
    				// and paired with groupID as given. History code 8 is written only for access
    				// type 1048576.
    				oldPath = rdbUtil.getFullPath(stmt,groupID2, "oz_group")[0];           
    				query = sb.append("Before : ").append(groupID).append(", ")
    				.append("After : ").append(oldPath).toString();
    				query = rdbUtil.makeQueryString(query);
    				query = "INSERT INTO " + rdbUtil.getTableName("oz_user_history") + " VALUES(" +
    				rdbUtil.toDateType(new Date()) +            		
    				",8,'" + query + "','" + rdbUtil.makeQueryString(remark) + "','" + rdbUtil.makeQueryString(operator.toString()) + "')";
    				rdbUtil.executeQueryUpdate(stmt, query); 
          	}      	
        } catch (Exception e) {
            String msg = new StringBuilder("fail to update target group(cID:").
            append(targetGroupID).append(") ").append("of given group(gID:").
            append(groupID).append(")").toString();
            conn.rollback();
            log.error( msg + e.getMessage(),  e);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_UPDATE_PARENT, e.getMessage());
        } finally {
        	StreamCloser.close( rs );
  			StreamCloser.close( stmt );
  			StreamCloser.close( stmt2 );
  			rdbUtil.freeConn( conn );
        }
        return true;
    }
    
    /**
     * Builds one group info per id, in the same order, each holding only the full path. A missing
     * id throws from getGroupInfoById and aborts the whole array.
     */
    private IOZGroupInfo[] getGroupInfos(Statement stmt, Vector groupIDList)
     throws OZRepositoryException{
    	IOZGroupInfo[] gis = new IOZGroupInfo[groupIDList.size()];
    	for(int i=0; i<gis.length; i++){
    		gis[i] = this.getGroupInfoById(stmt, ((Integer)groupIDList.elementAt(i)).intValue());
    	}
    	return gis;
    }

    /**
     * <PRE>
     *  사용자를 다른 그룹 아래로 이동시킨다.
     * </PRE>
     * 
     * @param operator	계정을 이동을 하려는 사용자의 인증 정보
     * @param userName	이동될 사용자 이름
     * @param targetGroupID	사용자가 이동될 그룹의 ID
     * @return	
     */
    public boolean transferUser(Object operator, String userName, String targetGroupID, String remark) 
    throws OZRepositoryException
    {
    	// Only targetGroupID is checked here; userName is resolved by getUserID below.
    	if(targetGroupID == null || "".equals(targetGroupID)){
    		String msg = "ERROR : Target Group ID :"+targetGroupID; 
    		throw new OZRepositoryException(msg);
    	}
    	OZConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {   	
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	// 사용자 권한에 대한 그룹 작업 권한 검사.
        	int[] userInfosOwner = rdbUtil.getUserID( stmt, operator.toString() );
        	// Index 1 of getUserID is used as the user's parent group id: userPID for the operator
        	// and targetUPID for the user being moved.
        	int userID = userInfosOwner[0], userPID = userInfosOwner[1];        	
        	int[] userInfosTarget =  rdbUtil.getUserID( stmt, userName);
        	int targetUID = userInfosTarget[0];
        	int targetUPID = userInfosTarget[1];
        	int targetGID =  rdbUtil.getID( stmt, targetGroupID, "oz_group")[0];
        	int gID = 0;
        	boolean isAccessible = false;
        	// Without access type 1048576, the operator must administer some group. The moved
        	// user's group must also lie in the subtree of the operator's own parent group, and so
        	// must the target group. These checks use userPID as the root, not the group returned
        	// by getGroupAdminInfo.
        	if(userInfosOwner[2] != 1048576){
        		isAccessible =  isGroupAdminUser(stmt, operator.toString()) && isInGroupTree(stmt,userID, userPID,  targetUPID);
        		if(isAccessible){ // targetUser이 group membership  이 있는지 체크
        			isAccessible =  isSubGroup(stmt, userPID, targetGID);
        		}
        	}else{
	        		isAccessible = true;
        	}        
            if(!isAccessible){
            	throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_GROUPADMIN,
              			    "To create group user must have GROUPADMIN or ADMIN permission to group");
            }
			
            // Target user 소속 그룹 변경
			String oldPath = rdbUtil.getFullPath(stmt, targetUID, "oz_user")[0]; 
			// The new path joins targetGroupID and userName and passes through
			// PathNormalizer.normalize before it is stored. The old path was read just before, for
			// the history detail.
			String newPath = targetGroupID + "/" +userName;	
			newPath = PathNormalizer.normalize(newPath);
		  	// Rows are matched by name, which createUserInGroup keeps unique. p_id, full_path and
		  	// update_time change in one UPDATE.
		  	String query = "update " + rdbUtil.getTableName("oz_user") + 
		  	" set full_path = '" +rdbUtil.makeQueryString(newPath) + "'," +
		  				" p_id = " + targetGID + 
		  	", update_time =  " + rdbUtil.toDateType(new Date()) +
		 	" where name  = '" + rdbUtil.makeQueryString(userName) + "'";
  			rdbUtil.executeUpdate(stmt, query);  
  			// History code 12 with before/after paths is written only for access type 1048576.
  			if(userInfosOwner[2] == 1048576){
				query = rdbUtil.makeQueryString("Before : " + oldPath + ", After : " + newPath);             		
				query = "INSERT INTO " + rdbUtil.getTableName("oz_user_history") + " VALUES(" +
				rdbUtil.toDateType(new Date()) +            		
				",12,'" + query + "','" + rdbUtil.makeQueryString(remark) + "','" + rdbUtil.makeQueryString(operator.toString()) + "')";
				rdbUtil.executeQueryUpdate(stmt, query);   
  		}

        } catch (Exception e) {
            String msg = "fail to transfer user target group(gID:" + targetGroupID + ") ";
            conn.rollback();
            log.error( msg + e.getMessage(),  e);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CHANGE_CATEGORY, msg + e.getMessage());
        } finally {
        	StreamCloser.close( rs );
  			StreamCloser.close( stmt );
  			rdbUtil.freeConn( conn );
        }
        return true;
    }

    /**
     * <PRE>
     *  이 OZRepositoryAdapterGroup 직접적인 소속 계정에 대한 정보를 반환한다.
     * </PRE>
     * 
     * @param operator	이 OZRepositoryAdapterGroup 에 대해 정보를 받을 사용자의 인증 정보 
     * @return	이 OZRepositoryAdapterGroup 에 직접적으로 속해 있는 계정의 정보
     *          just direct child.
     */
    public IOZUserInfoList getUserInfoListInGroup(Object operator, String groupID) 
    throws OZRepositoryException
    {
        OZConnection conn = null;
        Statement stmt = null; 
        ResultSet rs = null;
        OZUserInfoListImpl uil = new OZUserInfoListImpl();
        try {    		
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	int gID = rdbUtil.getID( stmt, groupID, "oz_group")[0];
	        // Joins each user whose p_id is the group with that group row to fill in the group
	        // path and name. Only direct members are returned, not users of subgroups.
	        String query = " select distinct oz_user.*, oz_group.full_path as gpath, oz_group.name as gname from " +
		 			rdbUtil.getTableName("oz_user") + ", "  + rdbUtil.getTableName("oz_group") + " where oz_user.p_id = " + gID + " and oz_group.id = oz_user.p_id " ;
	        if(log.isDebugEnabled()) log.debug(query);
	        rs = stmt.executeQuery( query );
	        while ( rs.next() )
	        {
                OZUserInfoImpl ui = new OZUserInfoImpl();
                ui.setUserID(rs.getString("name"));
                ui.setUserName(rs.getString("name"));
                ui.setDesc(rs.getString("description"));
                ui.setGroupID(rs.getString("gpath"));
                ui.setGroupName(rs.getString("gname"));
                // getTime() is called on last_login_time and update_time, so a null in either
                // column throws and fails the whole listing.
                ui.setLastLoginTime(rs.getTimestamp("last_login_time").getTime());
                ui.setLoggedin(rs.getInt("is_logged_in") == 1 );
                ui.setLoginEnabled(rs.getInt("login_enabled") == 1);
                ui.setLoginIP(rs.getString("login_ip"));
                ui.setPassword(rs.getString("passwd"));
                ui.setSessionID(rs.getString("user_session"));
                ui.setUpdateUserTime(rs.getTimestamp("update_time").getTime());
                ui.setAllowip(rs.getString("allow_ip"));
                uil.addUserInfo( ui );
	        }
        	// A guest operator listing '/' also receives the guest user info supplied by
        	// OZRDBUtil, appended after the database rows.
        	if(OZRDBUtil.isAccessGuest(operator.toString()) && "/".equals(groupID)){
        		uil.addUserInfo(OZRDBUtil.getGuestUserInfo());
        	}
        } catch(Exception e)
        {        
            conn.rollback();
            log.error( e.getMessage(),  e);
            throw new OZRepositoryException( e.getMessage());
        }finally{
        	StreamCloser.close(rs);
        	StreamCloser.close(stmt);
        	rdbUtil.freeConn(conn);
        }
        return uil;
    }

    /**
     * <PRE>
     *  이 OZRepositoryAdapterGroup 정보를 반환한다.
     * </PRE>
     * 
     * @param operator	이 OZRepositoryAdapterGroup 에 대해 정보를 받을 사용자의 인증 정보 
     * @return	이 OZRepositoryAdapterGroup 정보
     */
    public IOZGroupInfo getGroupInfo(Object operator, String groupID) 
    throws OZRepositoryException    
    {
        OZConnection conn = null;
        Statement stmt = null; 
        Statement stmt2 = null;
        ResultSet rs = null;
        OZGroupInfoImpl gi = null;
        try {    		
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	stmt2 = conn.createStatement();
        	// Looks the group up by full_path directly rather than through getID, so groupID must
        	// equal the stored path exactly.
        	String query = " select * from " + rdbUtil.getTableName("oz_group") + " where full_path = '" + rdbUtil.makeQueryString(groupID) + "'";

			if(log.isDebugEnabled()) log.debug(query);
	        rs = stmt.executeQuery( query );
            gi = new OZGroupInfoImpl();
	        if ( rs.next() )
	        {
            	  gi.setGroupID( rs.getString("full_path") );
            	  gi.setGroupName(rs.getString("name") );
            	  gi.setDesc(rs.getString("description") );
                // u_id holds at most one admin per group, and -1 means none. The admin is added
                // using index 1 of getFullPath on oz_user for both arguments; stmt2 serves these
                // lookups so the row cursor on stmt stays open.
                int adminId = rs.getInt("u_id");
                if(adminId != -1){
        	    	   String[] userInfos = rdbUtil.getFullPath(stmt2,adminId, "oz_user");
            	  	  gi.addGroupAdmin(userInfos[1], userInfos[1]);
                }        	  
                // p_id -1 marks a group without a parent, whose parent ID and name become empty
                // strings. Otherwise getFullPath gives the parent's path (index 0) and name (index
                // 1).
                int pid = rs.getInt("p_id");
                if(pid != -1){
                  String[] groupInfos = rdbUtil.getFullPath(stmt2,pid, "oz_group");
                  gi.setParentGroupID( groupInfos[0] );
                  gi.setParentGroupName( groupInfos[1] );
                } else{
                  gi.setParentGroupID( "" );
                  gi.setParentGroupName( "" );
            	  }
          	  gi.setUpdateTime(rs.getTimestamp("update_time").getTime());
	        }  else{
        		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_GET_INFO, groupID + " is not exist group");	        	
	        }
        } catch(Exception e)
        {        
            conn.rollback();
            log.error( e.getMessage(),  e);
            throw new OZRepositoryException( e.getMessage());
        }finally{
        	StreamCloser.close(rs);
        	StreamCloser.close(stmt);
        	StreamCloser.close(stmt2);
        	rdbUtil.freeConn(conn);
        }
        return gi;
    }
      
    /**
     * Runs on the caller's Statement and closes only its own ResultSet, so the caller keeps
     * ownership of the statement and the connection. Because executing on a Statement closes its
     * previous ResultSet, callers must not be iterating another result on that statement.
     */
    private IOZGroupInfo getGroupInfoById(Statement stmt, int gID)
    throws OZRepositoryException    
    {   
    	ResultSet rs = null;
        OZGroupInfoImpl gi = null;
	    try {    		
        	String   query = " select * from " + rdbUtil.getTableName("oz_group") + " where id = " + gID;
        	if(log.isDebugEnabled())log.debug(query);
	        rs = stmt.executeQuery( query );
            gi = new OZGroupInfoImpl();
	        if(rs.next()){
            	  gi.setGroupID( rs.getString("full_path") );
	        }else{ 
        		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_GET_INFO, gID + " is not exist group");	        	
	        }
	    }catch(Exception e)
        {        
          log.error( e.getMessage(),  e);
          throw new OZRepositoryException( e.getMessage());
	    }finally{
	    	StreamCloser.close(rs);
	    }
        return gi;
    }
    /**
     * <PRE>
     *  이 OZRepositoryAdapterGroup 직접적인 하위 그룹 정보들을 반환
     * </PRE>
     * 
     * @param operator	이 OZRepositoryAdapterGroup 에 대해 정보를 받을 사용자의 인증 정보 
     * @return	이 OZRepositoryAdapterGroup 정보
     */
    public IOZGroupInfoList getSubGroupInfoList(Object operator, String groupID) 
    throws OZRepositoryException
    {
        OZConnection conn = null;
        Statement stmt = null;
        Statement stmt2 = null;  
        ResultSet rs = null;
        OZGroupInfoImpl gi = null; 
        OZGroupInfoListImpl gil = null;
        try {    		
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	stmt2 = conn.createStatement();
        	int gID = rdbUtil.getID( stmt, groupID, "oz_group")[0];
        	// Only direct children (p_id equal to the group's id) are listed. A group without
        	// children gives an empty list rather than an exception.
        	String query = " select * from " + rdbUtil.getTableName("oz_group") + " where p_id = " + gID;
			if(log.isDebugEnabled()) log.debug(query);
	        rs = stmt.executeQuery( query );
            gil = new OZGroupInfoListImpl();
	        while ( rs.next() )
	        {
            	  gi = new OZGroupInfoImpl();
            	  gi.setGroupID( rs.getString("full_path") );
            	  gi.setGroupName(rs.getString("name") );
            	  gi.setDesc(rs.getString("description") );
            	  int adminId = rs.getInt("u_id");
            	  if(adminId != -1){
        	    	  String[] userInfos = rdbUtil.getFullPath(stmt2,adminId, "oz_user");
            	  	gi.addGroupAdmin(userInfos[1], userInfos[1]);
            	  }
            	  int pid = rs.getInt("p_id");
            	  if(pid != -1){
                  String[] groupInfo = rdbUtil.getFullPath(stmt2,pid, "oz_group");
                  gi.setParentGroupID( groupInfo[0] );
                  gi.setParentGroupName( groupInfo[1] );
            	  } else{
                  gi.setParentGroupID( "" );
                  gi.setParentGroupName( "" );
            	  }
            	  gi.setUpdateTime(rs.getTimestamp("update_time").getTime());
            	  gil.addGroupInfo(gi);
	        }
        } catch(Exception e)
        {        
            conn.rollback();
            log.error( e.getMessage(),  e);
            throw new OZRepositoryException( e.getMessage());
        }finally{
        	StreamCloser.close(rs);
        	StreamCloser.close(stmt);
        	StreamCloser.close(stmt2);
        	rdbUtil.freeConn(conn);
        }
        return gil;
    }
    
    /**
     * <PRE>
     *  이 OZRepositoryAdapterGroup 상위 그룹 정보들을 반환
     * </PRE>
     * 
     * @param operator	이 OZRepositoryAdapterGroup 에 대해 정보를 받을 사용자의 인증 정보 
     * @return	이 OZRepositoryAdapterGroup 정보
     */
    public IOZGroupInfo getParentGroupInfo(Object operator, String groupID) 
    throws OZRepositoryException    
    {
        OZConnection conn = null;
        Statement stmt = null;
        Statement stmt2 = null;
        ResultSet rs = null;
        OZGroupInfoImpl gi = null; 
        try {       		
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	stmt2 = conn.createStatement();
        	int gID = rdbUtil.getID( stmt, groupID, "oz_group")[0];
	        // Self-join where a is the given group and b its parent. A group with no parent row,
	        // such as the root, yields no row and so the not-exist exception.
	        String query = " select b.* from "+ rdbUtil.getTableName("oz_group") +" a, " +
	        rdbUtil.getTableName("oz_group") +" b where a.p_id = b.id " +
	        " and a.id = " + gID;
        			
			if(log.isDebugEnabled()) log.debug(query);
	        rs = stmt.executeQuery( query );
            gi = new OZGroupInfoImpl();
	        if ( rs.next() )
	        {
            	  gi.setGroupID( rs.getString("full_path") );
            	  gi.setGroupName(rs.getString("name") );
            	  gi.setDesc(rs.getString("description") );
            	  int adminId = rs.getInt("u_id");
            	  if(adminId != -1){
        	    	  String[] userInfos = rdbUtil.getFullPath(stmt2,adminId, "oz_user");
            	  	gi.addGroupAdmin(userInfos[1], userInfos[1]);
            	  }
            	  int pid = rs.getInt("p_id");
            	  if(pid != -1){
                  String[] groupInfos = rdbUtil.getFullPath(stmt2,pid, "oz_group");
                  gi.setParentGroupID( groupInfos[0] );
                  gi.setParentGroupName( groupInfos[1] );
            	  } else{
                  gi.setParentGroupID( "" );
                  gi.setParentGroupName( "" );
            	  }
            	  gi.setUpdateTime(rs.getTimestamp("update_time").getTime());
	        }  else{
        		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_GET_INFO, groupID + " is not exist group");	        	
	        }
        } catch(Exception e)
        {        
            conn.rollback();
            log.error( e.getMessage(),  e);
            throw new OZRepositoryException( e.getMessage());
        }finally{
        	StreamCloser.close(rs);
        	StreamCloser.close(stmt);
        	StreamCloser.close(stmt2);
        	rdbUtil.freeConn(conn);
        }
        return gi;
    }

    /**
     * <PRE>
     *  사용자가 속한 그룹의 ID 를 반환
     * </PRE>
     * 
     * @param operator	정보를 받을 사용자의 인증 정보 
     * @param userName	그룹을 찾을 사용자 이름
     * @return	사용자가 속한 그룹의 ID
     */
    public String getGroupIdOfUser(Object operator, String userName) 
    throws OZRepositoryException    
    {
        OZConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        // A guest name returns '/' at once, without taking a connection.
        if(OZRDBUtil.isAccessGuest(userName))
        	return "/";
        try {       		
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	// Joins the user to its parent group and returns that group's full_path. An unknown
        	// user yields MNGR_REPOSITORY_GROUP_GET_INFO.
        	String query = " select oz_group.* from "+ rdbUtil.getTableName("oz_user") +", " +
	        rdbUtil.getTableName("oz_group") + "  where oz_user.p_id = oz_group.id" +
	        " and oz_user.name = '" + rdbUtil.makeQueryString(userName) + "'";
			if(log.isDebugEnabled()) log.debug(query);
	        rs = stmt.executeQuery( query );

	        if ( rs.next() )
	        {
            	  return rs.getString("full_path");
	        }  else{
        		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_GET_INFO, userName + " is not exist group");	        	
	        }
        } catch(Exception e)
        {        
            conn.rollback();
            log.error( e.getMessage(),  e);
            throw new OZRepositoryException( e.getMessage());
        }finally{
        	StreamCloser.close(rs);
        	StreamCloser.close(stmt);
        	rdbUtil.freeConn(conn);
        }
    }
    
    /**
     * <PRE>
     *  이 OZRepositoryAdapterGroup 관리자를 추가한다.
     * </PRE>
     * 
     * @param operator	관리자를 추가하고자 하는 사용자의 인증 정보 
     * @param adminName	관리자로 추가할 사용자 이름(OZRepositoryAdapterGroup 에 상대적인)
     */
    public boolean addGroupAdmin(Object operator, String adminName, String groupID, String remark) 
    throws OZRepositoryException
    {
    	OZConnection conn = null;
        Statement stmt = null;
        // Guest operators are refused before a connection is taken.
        if( OZRDBUtil.isAccessGuest(operator.toString())){
        	throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_UPDATEADMIN,
        			"Guest user can not add GroupAdmin.");
        }  
        try {    
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	int gID = rdbUtil.getID( stmt, groupID, "oz_group")[0];
        	// Group id 0 cannot receive a new admin; this is tested before the operator's rights.
        	if (gID == 0) {
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_UPDATEADMIN,
                		"adding new group admin to Administrators group is not allowed.");
        	}
        	int[] ownerInfos = rdbUtil.getUserID( stmt, operator.toString());
        	// Access type 1048576 passes. Otherwise the operator must administer a group whose
        	// subtree contains the target group.
        	boolean isAccessible = ownerInfos[2] == 1048576;
        	if(!isAccessible && isGroupAdminUser(stmt, operator.toString())){
        		isAccessible = isInGroupTree(stmt, ownerInfos[0], getGroupAdminInfo(stmt, ownerInfos[0], operator.toString())[1], gID);
        	}
        	if(!isAccessible){
        		throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_GROUPADMIN,
        				"To add group admin user must have GROUPADMIN or ADMIN permission to group");
        	}
        	int uID = rdbUtil.getUserID( stmt, adminName )[0];
        	// addObjectAdmin receives the admin's user id and the group id together with
        	// GROUP_TABLE.
        	rdbUtil.addObjectAdmin( stmt, OZRDBRepositoryAdapter.GROUP_TABLE, uID, gID );
            // The operator's access type is read again for the history decision. History code 3 is
            // written only for 1048576.
            int[] infos = rdbUtil.getUserID( stmt, operator.toString());
            int accessType = infos[2];
            // history 기록 처리
            if(accessType == 1048576){
            	String query = rdbUtil.makeQueryString("Group : " + groupID + ", User : " + adminName);
            	query = "INSERT INTO " + rdbUtil.getTableName("oz_user_history") + " VALUES(" +
            	rdbUtil.toDateType(new Date()) +            		
            	",3,'" + query + "','" + rdbUtil.makeQueryString(remark) + "','" + rdbUtil.makeQueryString(operator.toString()) + "')";
            	rdbUtil.executeQueryUpdate(stmt, query);  
            }	
        } catch(Exception e)
        {        
            conn.rollback();
            log.error( e.getMessage(),  e);
            throw new OZRepositoryException( e.getMessage());
        }finally{
        	StreamCloser.close(stmt);
        	rdbUtil.freeConn(conn);
        }
        return true;
    }
    /**
     * <PRE>
     *  이 OZRepositoryAdapterGroup 관리자를 삭제 한다.
     * </PRE>
     * 
     * @param operator	관리자를 삭제하고자 하는 사용자의 인증 정보 
     * @param adminName	관리자에서 삭제할 사용자 이름
     */
    public boolean removeGroupAdmin(Object operator, String adminName, String groupID, String remark) 
    throws OZRepositoryException
    {
    	OZConnection conn = null;
        Statement stmt = null;
        if( OZRDBUtil.isAccessGuest(operator.toString())){
        	throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_REMOVE_ADMIN,
        			"Guest user can not remove GroupAdmin.");
        }       
        try {
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	int gID = rdbUtil.getID( stmt, groupID, "oz_group")[0];
        	int[] ownerInfos = rdbUtil.getUserID( stmt, operator.toString());
        	boolean isAccessible = ownerInfos[2] == 1048576;
        	if(!isAccessible && isGroupAdminUser(stmt, operator.toString())){
        		isAccessible = isInGroupTree(stmt, ownerInfos[0], getGroupAdminInfo(stmt, ownerInfos[0], operator.toString())[1], gID);
        	}
        	if(!isAccessible){
        		throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_GROUPADMIN,
        				"To remove group admin user must have GROUPADMIN or ADMIN permission to group");
        	}
        	int[] userInfos = rdbUtil.getUserID( stmt, adminName );
        	int userID = userInfos[0];
        	// Removing a user whose own access type is 1048576 from group id 0 is refused. Any
        	// other pair goes on to removeObjectAdmin.
        	if (userInfos[2] == 1048576) {
            	if(gID == 0){
                    throw new OZRepositoryException("removing admin account from group admin of Administrators is not allowed.");
            	}
        	}
        	rdbUtil.removeObjectAdmin(stmt, "oz_group", userID, gID);
        	
            //history 기록
            int[] infos =  rdbUtil.getUserID( stmt, operator.toString());
            int accessType = infos[2];
            // History code 4 is written only when the operator's access type is 1048576.
            if(accessType ==  1048576){
            	String query= rdbUtil.makeQueryString("Group : " + groupID + ", User : " + adminName);
            	query = "INSERT INTO " + rdbUtil.getTableName("oz_user_history") + " VALUES(" +
            	rdbUtil.toDateType(new Date()) +            		
            	",4,'" + query + "','" + rdbUtil.makeQueryString(remark) + "','" + rdbUtil.makeQueryString(operator.toString()) + "')";
            	rdbUtil.executeQueryUpdate(stmt, query);            
            }
        } catch (Exception e) {
            String msg = "fail to remove group admin: ";       		
            conn.rollback();
            if (!(e instanceof OZRepositoryException)) { 
                log.error( msg, e);
        	}    
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_REMOVE_ADMIN, msg + e.getMessage());
        }finally{
        	StreamCloser.close( stmt );
			rdbUtil.freeConn( conn );
        }     
        return true;
    }
    
    /**
     * <PRE>
     *  userName 사용자가 그룹 관리자 그룹 ID 인지를 검사한다.
     * </PRE>
     * 
     * @param userName
     * @param groupName
     */
    public boolean isUserGroupAdmin(Object operator, String userName, String groupName) 
    throws OZRepositoryException
    {
    	OZConnection conn = null;
        Statement stmt = null;
        
        try {
            conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	int gID =  rdbUtil.getID( stmt, groupName, "oz_group")[0];
        	int uID =  rdbUtil.getUserID( stmt, userName)[0];
    		// Counts groups with this id whose u_id is the user. The first element from
    		// executeQueryIntArray is that count, so any positive value means the user is this
    		// exact group's admin; admins of parent groups are not considered.
    		String query= "SELECT count(*) FROM " + rdbUtil.getTableName("oz_group") +"  WHERE id = " + gID+
    			" AND u_id = "+ uID;
    		Vector results = rdbUtil.executeQueryIntArray(stmt ,query);
    		if(results.size() > 0 && ((Integer)results.elementAt(0)).intValue() > 0){
    			return true;
    		}
	    } catch (Exception e) {
	        String msg = "fail to check if the user is group admin: ";
	        conn.rollback();
	        if (!(e instanceof OZRepositoryException)) { // SQLException...
	            log.error( msg, e);
	    	}    
	        throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_GET_IS_GROUP_ADMIN, msg + e.getMessage());
    	} finally {
    		StreamCloser.close(stmt);
    		rdbUtil.freeConn(conn);
    	}
	  return false;
    }


    /**
     * <PRE>
     *  userName 사용자 그룹이 소속되는지를 검사한다.
     * </PRE>
     * 
     * @param userName
     * @param groupName
     */
    public boolean isUserGroupAdmin(Object operator, String userName, String groupName, boolean recursive) 
    throws OZRepositoryException
    {
    	OZConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	int id =  rdbUtil.getUserID( stmt, userName )[0];
        	int pid = Integer.MIN_VALUE;
        	String fullPath = "";
    		// Yields one row per group the user administers (u_id equal to the user id), each
    		// paired with the user's own row. The loop keeps the last row, so pid ends as the
    		// user's parent group and fullPath as one administered group's path. No rows leaves
    		// pid at Integer.MIN_VALUE and returns false.
    		String query = "SELECT oz_user.id,oz_user.p_id,oz_group.name,oz_group.full_path FROM " + rdbUtil.getTableName("oz_user") + ", "  + rdbUtil.getTableName("oz_group") + 
    		" WHERE oz_user.id  = " + id + " and oz_group.u_id = "+ id;

    		rs = rdbUtil.executeQuery(stmt,query);
    		while(rs.next()){
    			pid = rs.getInt(2);
    			fullPath = rs.getString(4);
    		}
    		if( pid == Integer.MIN_VALUE )
    			return false;
    		boolean isValid = false;
    		// If groupName is the administered group itself, the answer comes from isInGroupTree,
    		// rooted at the user's parent group. If groupName lies below it, the answer is true
    		// without a query. An admin of '/a' asked about '/a/b' matches the prefix '/a/', while
    		// '/ab' does not, which is why a slash is appended when missing.
    		if(fullPath.equalsIgnoreCase(groupName)){
    			isValid = isInGroupTree(stmt, id, pid, rdbUtil.getID( stmt, groupName, "oz_group")[0]);
    		}else if(groupName.startsWith(fullPath.endsWith("/") ? fullPath : fullPath + "/")){
    			isValid = true;
    		}
    		return isValid;
	    } catch (Exception e) {
	        String msg = "fail to check if the user is group admin: ";
	        conn.rollback();
	        if (!(e instanceof OZRepositoryException)) { // SQLException...
	            log.error( msg, e);
	    	}    
	        throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_GET_IS_GROUP_ADMIN, msg + e.getMessage());
    	} finally {
    		StreamCloser.close(rs);
    		StreamCloser.close(stmt);
    		rdbUtil.freeConn(conn);
    	}
    }
    /**
     * 그룹이 존재하는지 검사한다.
     * @param operator
     * @param groupID
     * @return
     * @throws OZRepositoryException
     */
    public boolean hasTheGroup(Object operator, String groupID) 
    throws OZRepositoryException
    {
    	if(groupID == null || "".equals(groupID)){
    		String msg = "ERROR : Group ID :"+groupID; 
    		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_GET_INFO, msg);
    	}
    	
    	OZConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	// Existence is decided only by comparing getID's result with Integer.MIN_VALUE.
        	int gID = rdbUtil.getID( stmt, groupID, "oz_group")[0];
        	if(gID != Integer.MIN_VALUE)
        		return true;
        	else
        		return false;
        } catch (Exception e) {
            conn.rollback();
            log.error( e.getMessage(),  e);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP, e.getMessage());
        } finally {
        	StreamCloser.close( rs );
  			StreamCloser.close( stmt );
  			rdbUtil.freeConn( conn );
        }
    }
    
    /**
     * Checks whether the user is the admin of any group.
     * @param stmt statement used for the queries.
     * @param adminUser name of the user to check.
     * @return true if some group has this user as its admin.
     * @throws OZRepositoryException
     */
    private  boolean isGroupAdminUser(Statement stmt, String adminUser) throws OZRepositoryException
    {
    	try{
          int uID = rdbUtil.getUserID(stmt, adminUser )[0];    		
          // True when at least one group lists the user in u_id. Which group is not returned, so
          // callers follow up with getGroupAdminInfo. Exceptions other than OZRepositoryException
          // are logged before being rewrapped.
          String query = "SELECT * FROM " + rdbUtil.getTableName("oz_user") + ", "  + rdbUtil.getTableName("oz_group") + " WHERE oz_user.id  = " + uID + " and oz_group.u_id = "+ uID;
          Vector v = rdbUtil.executeQueryIntArray(stmt, query);
          if(v.size() <= 0)
          	return false;
          else 
            return true;
  	}catch( Exception e)
  	{
  		String msg = "fail to check if the user is group admin: ";
  		if (!(e instanceof OZRepositoryException)) { // SQLException...
  			log.error( msg, e);
  		}    		
  		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_GET_IS_GROUP_ADMIN, msg + e.getMessage());
  	}	
    }
    /**
     * Returns the id of the group admin user and the id of the group it administers.
     * @param stmt statement used for the query.
     * @param uid id of the group admin user.
     * @param uName name of the user, used in the error message.
     * @return {id of the user, id of the administered group}.
     * @throws OZRepositoryException if the user administers no group.
     */
    public int[] getGroupAdminInfo(Statement stmt, int uid, String uName) throws  OZRepositoryException, SQLException
    {
    	// Only the first row is used, so for a user who administers several groups, the result
    	// depends on the order in which the database returns rows. Index 1 of the result is the
    	// group id that callers pass to isInGroupTree as the subtree root.
    	String query = "SELECT oz_user.id, oz_group.id FROM " + rdbUtil.getTableName("oz_user") + " , "  + rdbUtil.getTableName("oz_group") + " WHERE oz_user.id  = " + uid + " and oz_group.u_id = "+ uid;
    	ResultSet rs = null;
    	int id = Integer.MIN_VALUE;
    	int pid = Integer.MIN_VALUE;
    	try{
    		rs = rdbUtil.executeQuery(stmt, query);
    		if ( rs.next())
    		{
    			id = rs.getInt(1);
    			pid = rs.getInt(2);
    		}else{
    		  throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_NOT_EXISTS, "Name is not exist :"+uName);
    		}
    	}finally{
        	StreamCloser.close(rs);
    	}
      return new int[]{id, pid};
    }  	
    /**
     * Checks whether pid_sub is in the group tree starting at pid.
     * @param stmt
     * @param pid root group id
     * @param pid_sub group id to look for
     * @return
     */
    private boolean isSubGroup(Statement stmt, int pid, int pid_sub) throws OZRepositoryException
    {
    	// Fetches the whole subtree of pid and scans it in order, so each check costs a query plus
    	// a pass over the subtree.
    	try{
    		Vector circle = new Vector();
    		circle.addElement(new Integer(pid));
    		Vector subGroups = rdbAdapter.dbtree.getSubTreeIds(stmt, "oz_group", circle);
    		for(int i=0; i<subGroups.size(); i++){
    			if(((Integer)subGroups.elementAt(i)).intValue() == pid_sub){
    				return true;
    			}
    		}
    		return false;
    	}catch(Exception e)
    	{
    		String msg = "fail to check if the user is group admin: ";
    		if (!(e instanceof OZRepositoryException)) { // SQLException...
    			log.error( msg, e);
    		}    		
    		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_GET_IS_GROUP_ADMIN, msg + e.getMessage());
    	}
    }  
    /**
     * Checks whether gid is in the group tree starting at plid.
     * @param stmt
     * @param uid
     * @param plid root group id
     * @param gid group id to look for
     * @return
     * @throws OZRepositoryException
     */
    private boolean isInGroupTree(Statement stmt, int uid, int plid, int gid) throws OZRepositoryException
    {
    	// Membership is decided only by whether gid appears among the ids that getSubTreeIds
    	// returns for plid.
    	try{
    		Vector circle = new Vector();
    		circle.addElement(new Integer(plid));
    		Vector subGroups = rdbAdapter.dbtree.getSubTreeIds(stmt, "oz_group", circle);
    		String classMsg = "";
    		boolean sameGroup = false;
    		for(int i=0; i<subGroups.size(); i++){
    			int groupId = ((Integer)subGroups.elementAt(i)).intValue();    			
    			classMsg += groupId+",";
    			if(groupId == gid){
    				sameGroup = true;
    			}
    		}    		
    		return sameGroup;
    	}catch(Exception e)
    	{
    		String msg = "fail to check if the user is group admin: ";
    		if (!(e instanceof OZRepositoryException)) { // SQLException...
    			log.error( msg, e);
    		}    		
    		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_GET_IS_GROUP_ADMIN, msg + e.getMessage());
    	}
    }
    
    public IOZUserInfoList getUserAdminListInGroup(Object operator, String groupID) 
    throws OZRepositoryException
    {
        OZConnection conn = null;
        Statement stmt = null; 
        ResultSet rs = null;
        OZUserInfoListImpl uil = new OZUserInfoListImpl();
        try {    		
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	int gID = rdbUtil.getID( stmt, groupID, "oz_group")[0];
	        // Returns every user whose p_id is the group, ordered by update_time, and nothing when
	        // the group's u_id is -1. Unlike getUserInfoListInGroup, it does not fill allow_ip and
	        // does not add the guest user.
	        String query = "SELECT oz_user.*, oz_group.full_path as gpath, oz_group.name as gname FROM " +
	        rdbUtil.getTableName("oz_group") + ", " + rdbUtil.getTableName("oz_user") + " WHERE oz_group.id = oz_user.p_id " + 
	        		"and oz_group.id = " + gID+" and oz_group.u_id <> -1 order by oz_user.update_time";

			if(log.isDebugEnabled()) log.debug(query);
            rs = stmt.executeQuery( query );
	        while ( rs.next() )
	        {
                OZUserInfoImpl ui = new OZUserInfoImpl();
                ui.setUserID(rs.getString("name"));
                ui.setUserName(rs.getString("name"));
                ui.setDesc(rs.getString("description"));
                ui.setGroupID(rs.getString("gpath"));
                ui.setGroupName(rs.getString("gname"));
                ui.setLastLoginTime(rs.getTimestamp("last_login_time").getTime());
                ui.setLoggedin(rs.getInt("is_logged_in") == 1 );
                ui.setLoginEnabled(rs.getInt("login_enabled") == 1);
                ui.setLoginIP(rs.getString("login_ip"));
                ui.setPassword(rs.getString("passwd"));
                ui.setSessionID(rs.getString("user_session"));
                ui.setUpdateUserTime(rs.getTimestamp("update_time").getTime());
                uil.addUserInfo( ui );
	        }
        } catch(Exception e)
        {        
            conn.rollback();
            log.error( e.getMessage(),  e);
            throw new OZRepositoryException( e.getMessage());
        }finally{
        	StreamCloser.close(rs);
        	StreamCloser.close(stmt);
        	rdbUtil.freeConn(conn);
        }
        return uil;
    }
    public IOZGroupInfoList getGroupInfoListInGroup(Object operator, String groupID, boolean recursive) 
    throws OZRepositoryException
    {
        OZConnection conn = null;
        Statement stmt = null; 
        Statement stmt2 = null;
        ResultSet rs = null;
        try {    		
        	conn = rdbUtil.getConn();
        	stmt = conn.createStatement();
        	stmt2 = conn.createStatement();
			int gID = rdbUtil.getID( stmt, groupID, "oz_group")[0];
			Vector circle = new Vector();
			circle.addElement(new Integer(gID));
			// Recursive mode passes three SQL fragments to selectDescendants: an extra selected
			// column, an extra table and the condition P1.u_id = oz_user.id, which ties each
			// descendant row to its admin user.
			if(recursive){
				rs = rdbAdapter.dbtree.selectDescendants(stmt, "oz_group", 
            		circle, ", oz_user.name", ", oz_user", " AND P1.u_id = oz_user.id ");
				OZGroupInfoListImpl gil = new OZGroupInfoListImpl();
				while (rs.next()) {
					OZGroupInfoImpl gi = new OZGroupInfoImpl();
					gi.setGroupID(rs.getString("full_path"));
					gi.setGroupName(rs.getString("name"));
					gi.setDesc(rs.getString("description"));
					int adminId = rs.getInt("u_id");
					if (adminId != -1) {
						String[] userInfos = rdbUtil.getFullPath(stmt2,adminId, "oz_user");
						gi.addGroupAdmin(userInfos[1], userInfos[1]);
					}
					int pid = rs.getInt("p_id");
					if (pid != -1) {
						String[] groupInfos = rdbUtil.getFullPath(stmt2,pid, "oz_group");
						gi.setParentGroupID(groupInfos[0]);
						gi.setParentGroupName(groupInfos[1]);
					} else {
						gi.setParentGroupID("");
						gi.setParentGroupName("");
					}
					gi.setUpdateTime(rs.getTimestamp("update_time").getTime());
					gil.addGroupInfo(gi);
				}
				return gil;
        	} 			
			// Non-recursive mode delegates to getSubGroupInfoList, which takes a second connection
			// while this method still holds its own.
			return this.getSubGroupInfoList( operator, groupID);
        }catch(Exception e)
        {        
            conn.rollback();
            log.error( e.getMessage(),  e);
            throw new OZRepositoryException( OZErrorCode.MNGR_REPOSITORY_GROUP_GET_INFO, e.getMessage());
        }finally{
        	StreamCloser.close(rs);
        	StreamCloser.close(stmt);
        	StreamCloser.close(stmt2);
        	rdbUtil.freeConn(conn);
        }
    }
    
    public IOZGroupInfoList getAuthGroupInfoList( Object operator, 
    		String entityType ) throws OZRepositoryException
	{
    	OZConnection conn = null;
        Statement stmt = null;
    	int accessType = 0;
    	boolean isAdmin = false;
    	try{
    		conn = rdbUtil.getConn();
    		stmt = conn.createStatement();
    		// An operator with access type 1048576, or one who administers some group, gets the
    		// recursive list under the group they belong to. Anyone else gets an empty list.
    		accessType = rdbUtil.getUserID( stmt, operator.toString())[2];
    		
    		if(accessType != 1048576){
    			isAdmin = isGroupAdminUser(stmt,operator.toString());
    		}else{
    			isAdmin = true;
    		}
    		if(isAdmin)
    			return this.getGroupInfoListInGroup(operator, getGroupIdOfUser( operator,operator.toString()), true);
    		else
    			return new OZGroupInfoListImpl();
    	} catch( Exception e){
    		// Any failure returns null instead of throwing, so callers must handle a null list.
    		return null;
    	}finally{
    		StreamCloser.close(stmt);
    		rdbUtil.freeConn(conn);
    	}
	}

    /**
     * This overload and those below forward to the versions that take a remark, passing an empty
     * remark; that empty text is what ends up in any history row they write.
     */
    public String createGroup(Object operator, String newGroupPath, String parentGroupId, String comment)
    throws OZRepositoryException
    {
    	return createGroup(operator, newGroupPath, parentGroupId, comment, "");
    }
    
    public String modifyGroupName(Object operator, String oldFullPath, String changedExpression)
    throws OZRepositoryException	    
	{
    	return modifyGroupName(operator, oldFullPath, changedExpression, "");
	}
    
    public boolean deleteGroup(Object operator, String fullPath) 
	throws OZRepositoryException
	{
    	return deleteGroup(operator, fullPath, "");
    }

    public String createUserInGroup(Object operator, String userName, String b64Password, String fullPath, String comment)
	throws OZRepositoryException
	{
    	return createUserInGroup(operator, userName, b64Password, fullPath, comment, "");
    }

    public boolean transferUser(Object operator, String fullPath, String targetFullPath)
    throws OZRepositoryException
	{
    	return transferUser(operator, fullPath, targetFullPath, "");
	}
    
    public boolean transferGroup(Object operator, String fullPath, String targetFullPath)
	throws OZRepositoryException	    
	{
    	return transferGroup(operator, fullPath, targetFullPath, "");
	}
    
    public boolean addGroupAdmin(Object operator, String userName, String fullPath)
    throws OZRepositoryException
	{
    	return addGroupAdmin(operator, userName, fullPath, "");
	}

    public boolean removeGroupAdmin(Object operator, String userName, String fullPath)
    throws OZRepositoryException
	{
    	return removeGroupAdmin(operator, userName, fullPath, "");
	}
}
