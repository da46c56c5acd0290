/*
 * Keeps tree tables stored as nested sets, where each row's lft and rgt enclose the lft values of
 * every row beneath it, by building SQL strings and running them through a shared OZRDBUtil on a
 * Statement the caller supplies. Two protected builders make self-joins for ancestors and for
 * descendants, and public methods return their rows either as ID vectors or as result sets.
 * Insert, move and delete shift the lft and rgt of the rows after a position to open or close a
 * gap, and move then rebuilds full_path for the moved subtree. The updateFullPaths overloads
 * rewrite full_path of oz_item or oz_user rows that sit under given parent IDs.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZGroupInfo;

/**
 * ネステッドセットツリーの木構造処理を行うクラスです。
 */
public class NestedSetTree {

    /** ログ **/
    private static OZLog log = null;
    //引入工具箱
    public OZRDBUtil util = null;
    /**
     * Because log is static, every instance writes to the log handed to the most recently
     * constructed one; util belongs to this instance and resolves table names and runs every
     * statement issued below.
     */
    public NestedSetTree(OZLog log, OZRDBUtil util){
    	
    	NestedSetTree.log = log;
    	this.util = util;
    }

    /**
     * 指定のノードの親ノード（+指定のノード自身）を取得する SQL 文を作成する。
     * <BR/>
     *
     * @param tableName ノード名
     * @param nodeIDs IDリスト
     * @param additionalCol 追加APPENDカラム
     * @param additionalTable 追加APPENDテーブル 
     * @param additionalCondition 追加APPEND条件  
     * @return SQL文
     * @throws OZRepositoryException
     */

	protected String makeQueryToGetParentNodesWithSelf(String tableName, 
													   Vector nodeIDs, 
													   String additionalCol,
													   String additionalTable,
													   String additionalCondition)
		throws OZRepositoryException {

		// P2 is an ancestor of P1 when P1.lft lies within P2's lft..rgt, which also matches P1
		// itself; e.g. P2 (1,10) and P1 (4,5) match because 4 is between 1 and 10. additionalCol
		// and additionalCondition are spliced in verbatim, so they must carry their own leading
		// comma or AND. DISTINCT drops ancestors shared by several requested IDs, and ordering by
		// lft lists them root first.
		String str = 
			"SELECT distinct P2.* " +  
			additionalCol +
			"  FROM "    + this.util.getTableName(tableName) + "  P1, "+
							this.util.getTableName(tableName) + "  P2 "+ 
							this.util.getTableName(additionalTable)+
			" WHERE (" +  this.util.makeParamString(nodeIDs, "P1.id") + ") " +
			"   AND P1.lft BETWEEN P2.lft AND P2.rgt " +
			additionalCondition+
			" ORDER BY P2.lft, P2.update_time ";		
		return str;
	}
	
    /**
	 * 指定ノードの親ノード（+指定のノード自身）のIDリストを取得する。
	 * <BR/>
	 *
	 * @param stmt statement
	 * @param tableName ノード名
	 * @param nodeIDs IDリスト
	 * @return Vector IDリスト
	 * @throws OZRepositoryException
	 */
	public Vector getAncestorIDs(
		Statement stmt,
		String tableName, 
		Vector nodeIDs) 
 		throws OZRepositoryException{
		
		Vector rtnVec = new Vector();		
		// An empty ID list returns an empty vector without querying the database.
		if(nodeIDs.size() == 0) {
			return rtnVec;
		}
		
		String query = this.makeQueryToGetParentNodesWithSelf(tableName, nodeIDs, "", "", "");
		rtnVec = this.util.executeQueryIntArray(stmt, query);
		
		return rtnVec;	
	}

	/**
	 * 指定ノードの親ノード（+指定のノード自身）の情報を取得する。
	 * <BR/>
	 *
	 * @param stmt statement
	 * @param tableName ノード名
	 * @param nodeIDs IDリスト
	 * @param additionalCol 追加APPENDカラム
	 * @param additionalTable 追加APPENDテーブル 
	 * @param additionalCondition 追加APPEND条件    
	 * @return ResultSet ResultSetリスト
	 * @throws OZRepositoryException
	 */

	public ResultSet selectAncestors(Statement stmt, 
									String tableName, 
									Vector nodeIDs, 
									String additionalCol,
									String additionalTable,
									String additionalCondition) 
 		throws OZRepositoryException{
		
		ResultSet rs = null;
		if(nodeIDs.size() == 0) {			
			// An empty ID list yields a result set with no rows rather than null, so callers can
			// loop over it the same way.
			return emptyResultSet();
		}

		String query = this.makeQueryToGetParentNodesWithSelf(
							tableName, 
							nodeIDs,
							additionalCol,
							additionalTable,
							additionalCondition);
		
		rs = this.util.executeQuery(stmt, query);
		return rs;	
	}

	protected String makeQueryToGetChildNodesWithSelf(String tableName, 
													  Vector nodeIDs, 
													  String additionalCol,
													  String additionalTable,
													  String additionalCondition) {
		
		// Mirror of the ancestor join: P1 is kept when its lft falls inside a requested P2's
		// range, so each requested node and all its descendants appear once, in lft order, which
		// is pre-order (a parent before its children).
		String str = 
			"SELECT distinct P1.* " +   
			additionalCol + 		
			"  FROM "+  this.util.getTableName(tableName)          + "  P1, "+
							this.util.getTableName(tableName) + "  P2 "+ 
							this.util.getTableName(additionalTable)+
			" WHERE P1.lft BETWEEN P2.lft AND P2.rgt " + 
			"   AND  " + this.util.makeParamString(nodeIDs, "P2.id") +
			additionalCondition +
			" ORDER BY P1.lft ";

		return str;
	}
	
    /**
     * 指定のノードの子ノード（+指定のノード自身）IDリストを取得する。
     * <BR/>
     *
     * @param stmt statement
     * @param tableName ノード名
     * @param nodeIDs IDリスト
     * @return Vector ID
     * @throws OZRepositoryException
     */ 
	public Vector getSubTreeIds(Statement stmt, 
								  String tableName, 
								  Vector nodeIDs) 
		throws OZRepositoryException{
		
		Vector rtnVec = new Vector();
		if(nodeIDs.size() == 0) {		
			return rtnVec;
		}
		
		String query = 
			this.makeQueryToGetChildNodesWithSelf(tableName, nodeIDs, "", "", "");
		// The vector holds the IDs of each requested node plus every node in its subtree.
		rtnVec = this.util.executeQueryIntArray(stmt, query);
		
		return rtnVec;
	}
    
    /**
     * カテゴリー全パスキャッシュを独自に保存する。
     * <BR/>
     *     
     * @param stmt stmt
     * @param newParentIDs parent id
     * @param cateInfos cateInfos
     * @return count
     * @throws OZRepositoryException
     * @throws SQLException
     */ 
	public int updateFullPaths(Statement stmt,Vector newParentIDs ,IOZCategoryInfo[] cateInfos) 
		throws OZRepositoryException, SQLException{
		
		ResultSet rs1 = null;
		String query = null;
		
		// Rows are gathered into v first and updated only after every parent has been read, so a
		// checked-out item aborts the call before any UPDATE runs, and no UPDATE on the shared
		// stmt closes a result set still being read. newParentIDs must hold an Integer for each
		// index of cateInfos.
		Vector v = new Vector(); 
		for(int i = 0; i < cateInfos.length; i++){
			
			int pid  = ((Integer)newParentIDs.elementAt(i)).intValue();
			
			String categoryID = cateInfos[i].getCategoryID();
			// A trailing slash is added so the ID and the last path segment are joined with a
			// separator.
			if(!categoryID.endsWith("/")){
				categoryID += "/";  
			}
			
			query =
				"SELECT is_chked_out, full_path, id " +
				"FROM " + 
				this.util.getTableName("oz_item") +
				" WHERE p_id = " + pid ;
			// Only direct children (p_id equal to the given parent) are selected; deeper
			// descendants keep their paths.
			rs1 = this.util.executeQuery(stmt, query);
			
			while(rs1.next()){
				
				String path = rs1.getString(2);	
						
				// A non-zero is_chked_out on any child stops the whole call with an exception.
				if(0 != rs1.getInt(1)){
					String mes = "Item must be checked in to move category. " + path;					
					throw new OZRepositoryException(mes);
				}
				
				//最後のパス要素の開始位置
				int pos = path.lastIndexOf("/") + 1;
				// Example: category "docs" and path "/old/a.txt" give pos 5 and a new path
				// "docs/a.txt"; a path with no slash gives pos 0 and is kept whole after the
				// prefix.
				int itemID = rs1.getInt(3);
				// 新しいパス: categoryID + 最後のパス要素
				v.add(new Object[] { new Integer(itemID),categoryID + path.substring(pos)});
			}
		}
		
		Iterator it = v.iterator();
		// One timestamp is taken for the batch, so every row updated in this call gets the same
		// update_time.
		String nowTime = this.util.toDateType(new Date());
		int count = 0;
		
		while ( it.hasNext() ) {
			Object[] objArray = (Object[])it.next();
			
			query =
				"UPDATE " + 
				this.util.getTableName("oz_item") + " " +
				"SET full_path = '" + this.util.makeQueryString((String)objArray[1]) + "', " +  
				"update_time = "    + nowTime     + " " +   		
				"WHERE id = '"      + objArray[0] + "'"  ;
			
			// count sums the rows each UPDATE reports, so it equals the number of children
			// rewritten when each id matches one row.
			count += this.util.executeQueryUpdate(stmt, query);
		}
		
		return count;
	}

	/**
     * グループ全パスキャッシュを独自に保存する。
     * <BR/>
     *     
     * @param stmt stmt
     * @param newParentIDs parent id
     * @param groupInfos groupInfos
     * @return count
     * @throws OZRepositoryException
	 * @throws SQLException 
     */ 
	public int updateFullPaths(Statement stmt,Vector newParentIDs,IOZGroupInfo[]  groupInfos) 
		throws OZRepositoryException, SQLException{
		
		ResultSet rs1 = null;
		String query = null;
		
		// Same two-phase read-then-update scheme as the category overload, over oz_user and
		// without the checked-out test.
		Vector v = new Vector(); 
		for(int i = 0; i < groupInfos.length; i++){
			
			int pid  = ((Integer)newParentIDs.elementAt(i)).intValue();
			String groupID = groupInfos[i].getGroupID();
			
			if(!groupID.endsWith("/")){
				groupID += "/";  
			}
			
			query =   
				"SELECT full_path, id " +
				"FROM " + this.util.getTableName("oz_user") + " " +
				"WHERE p_id = " + pid;
			rs1 = this.util.executeQuery(stmt, query);
			
			while(rs1.next()){
				String path   = rs1.getString(1);
				// Keeps only the text after the last slash; e.g. "/g1/u1" gives pos 4 and the
				// segment "u1".
				int pos      = path.lastIndexOf("/") + 1;
				int itemID    = rs1.getInt(2);
				
				v.add(new Object[] {new Integer(itemID),groupID + path.substring(pos)});
			}
			// Closed on each pass because stmt is reused for the next parent's query.
			rs1.close();
		}
		Iterator it = v.iterator();
		String nowTime = this.util.toDateType(new Date());
		int count = 0;
		
		while(it.hasNext()){
			Object[] objArray = (Object[])it.next();
			
			query =
				"UPDATE " +
				this.util.getTableName("oz_user") +
				" SET full_path = '" + this.util.makeQueryString((String)objArray[1]) + "',"  + 
				" update_time = " + nowTime + " " +
				"WHERE id = '" + objArray[0] + "'";
			
			count += this.util.executeQueryUpdate(stmt, query);
		}
		
		return count;
	}
	
    /**
     * 指定ノードの子ノード（+指定のノード自身）の情報を取得する。
     * @param stmt statement
     * @param tableName ノード名
     * @param nodeIDs IDリスト
     * @param additionalCol 追加APPENDカラム
     * @param additionalTable 追加APPENDテーブル 
     * @param additionalCondition 追加APPEND条件     
     * @return ResultSet ResultSetリスト
     * @throws OZRepositoryException
     */  
	public ResultSet selectDescendants(Statement stmt, 
									String tableName, 
									Vector nodeIDs, 
									String additionalCol,
									String additionalTable,
									String additionalCondition) 
		throws OZRepositoryException{
		
		ResultSet rs = null;
		//ノードIDが空の場合
		if(nodeIDs.size() == 0) {
			// Same empty-input behaviour as selectAncestors.
			return emptyResultSet();
		}
		
		String query = 
			this.makeQueryToGetChildNodesWithSelf(tableName, 
				nodeIDs, 
				additionalCol, 
				additionalTable,
				additionalCondition);
		
		rs = this.util.executeQuery(stmt, query);
		
		return rs;
	}

	/**
     * 指定のノードとそのサブツリーのフルパスを更新する。
     * <BR/>
     *  
     * @param stmt stmt
     * @param tableName ノード名
     * @param parentID 更新するノードID
     * @param lft leftノード
     * @param rgt rightノード
     * @throws OZRepositoryException
     * @throws SQLException
     * @return int 更新件数
     */ 
	public int updateFullPathOfSubtree(Statement stmt,String tableName,int parentID,int lft,int rgt) 
		throws OZRepositoryException, SQLException{
		
		int count = 0;
		
		// Correlated subquery reading the full_path of the row whose id equals the updated row's
		// p_id, limited to rows with org = 1; strArray1 joins that path, a slash and the row's own
		// name into one SQL concatenation.
		String str1 =			
			"("+
			"SELECT p.full_path "+
			"FROM "          +  this.util.getTableName(tableName) +" p " +
			"WHERE p.id = "  + tableName + ".p_id " +
			"AND p.org = 1"+
			")";
		String str2 = "'/'";
		
		String[] strArray1 = {str1,str2,"name"};
		
		//ルートノードの場合          
		String query = 
			"SELECT p_id "         +
			"FROM " + this.util.getTableName(tableName) +" WHERE id = " + parentID;
					
		// Reads the node's p_id; elementAt(0) throws if no row has that id. A p_id of 0 marks a
		// root, whose path is just "/" plus its name.
		int pid = ((Integer)this.util.executeQueryIntArray(stmt, query) .elementAt(0)).intValue();

		if(pid == 0 ){
			String[] strArray2  = {str2,tableName + ".name"};
			query = 
				"UPDATE " + this.util.getTableName(tableName) + "   " +
				"SET full_path = " + this.util.makeConcatStmt(strArray2) +  " " +
				"WHERE "  + tableName+".id = " + parentID;
		}
		else{
			query = 
				"UPDATE " + this.util.getTableName(tableName) + "   "  +
				"SET full_path = " + this.util.makeConcatStmt(strArray1) + " " +
				"WHERE "  + tableName + ".id = " + parentID;
		}
		
		count += this.util.executeUpdate(stmt, query);
		
		//親ノードのサブツリー
		for(int i = lft + 1 ; i < rgt; i++){
			query = 
				"UPDATE " + this.util.getTableName(tableName) + "   " +
				"SET full_path = " + this.util.makeConcatStmt(strArray1) + " " + 
				"WHERE lft"     + " = " + i +	
				" AND rgt <= "+ rgt;
				
			count += this.util.executeUpdate(stmt, query);
		}
		
		return count;
	}
	
    //---------------------------------------------------
    // ツリーコンポーネントのノードを移動・追加・削除するためのメソッド
    //---------------------------------------------------
    /**
     * 指定ノードの lft rgt の値を取得する。 	  
     * <BR/>
     * 
     * @param stmt statement
     * @param tableName ノード名
     * @param nodeType ノードタイプ
     * @param parentID ノードID
     * @throws OZRepositoryException
     * @throws SQLException
     * @return lft rgt の値の配列
     */ 
	public int[] getLeftRight(Statement stmt,
							  String tableName,
							  String nodeType,
							  int parentID) 
		throws OZRepositoryException, SQLException{

		// Returns {lft, rgt} for the row with the given id; nodeType only fills the error message.
		int[] rtnArr   = new int[2];
		ResultSet rs = null;
		String query =
			"SELECT lft, rgt " +
			"FROM " + this.util.getTableName(tableName) + " " +										   
			"WHERE id = " + parentID;
		

		rs = this.util.executeQuery(stmt, query) ;
		
		if(rs.next() == false) {
			throw new OZRepositoryException("fail to update parent " + nodeType + ": " + nodeType + " has id " +
												"'" + parentID + "' not found: ");				  
		}
		// lft
		rtnArr[0] = rs.getInt(1);
		//rgt
		rtnArr[1] = rs.getInt(2);
		
		rs.close();
		rs = null;
		
		return rtnArr;
	}

    /**
     * 移動させるノードの情報を取得し、ノードを移動する。  	 
     * <BR/>
     * 
     * @param stmt statement
     * @param tableName ノード名
     * @param nodeType ノードタイプ
     * @param nodeID ノードID
     * @param newParentID 新しい親ノードID
     * @throws OZRepositoryException
     * @throws SQLException
     * @return count
     */ 
	public int moveNode(Statement stmt, 
						   String tableName,
						   String nodeType,
						   int nodeID,
						   int newParentID) 
		throws OZRepositoryException, SQLException{
		
		ResultSet rs = null;
		String query = null;		
		
		// 移動させるノードの情報を取得
		int[] rtnArray = this.getLeftRight(stmt, tableName, nodeType, nodeID);
	
		int lft = rtnArray[0];
		int rgt = rtnArray[1];
		
		// 移動させるノードを一時的に移動する ( lft, rgt に負の値を設定 ) 
		 query = 
			"UPDATE " + this.util.getTableName(tableName) + "   " +
			"SET rgt = rgt - " + rgt + ", " +
			"       lft = lft - " + rgt + " " +
			"WHERE rgt <= " + rgt + "   " +
			"AND lft >= " + lft;
		
		
		int count = this.util.executeUpdate(stmt, query);
		
		//後ろのノードの rgt を詰める
		query = 
			"UPDATE " + this.util.getTableName(tableName) + "   " +
			"SET rgt = rgt - " + ( rgt - lft + 1 ) + " " +
			"WHERE rgt > " + rgt;
		
		count = count + this.util.executeUpdate(stmt, query);
		
		//後ろのノードの lft を詰める
		query =
			"UPDATE " + this.util.getTableName(tableName) + "   " +
			"SET lft = lft - " + ( rgt - lft + 1 ) + " " +
			"WHERE lft > " + rgt;
		
		count = count + this.util.executeUpdate(stmt, query);			
		
		// 挿入先の親ノードの rgt の値を取得する
		query =
			"SELECT rgt " +
			"FROM " + this.util.getTableName(tableName) + " " +										   
			"WHERE id = " + newParentID;

		rs =  this.util.executeQuery(stmt, query) ;
		
		if(rs.next() == false) {
			throw new OZRepositoryException(
						"fail to update parent " + nodeType + ": " +
						"parent " + nodeType + " has id " + 
						"'" + newParentID + "' not found: ");
		}
		
		int rgt1 = rs.getInt(1);
		rs.close();
		rs = null;

		// 次のノードを挿入させるために rgt1 以降のノードの lft rgt を変更する
		query =
			"UPDATE " + this.util.getTableName(tableName) + "   " +
			"SET lft = lft + " + ( rgt - lft + 1 ) + " " +
			"WHERE lft > " + rgt1 + "   " +
			"AND rgt >= " + rgt1;
		
		count = count + this.util.executeUpdate(stmt, query);			
		query =
			"UPDATE " + this.util.getTableName(tableName) + "   " +
			"SET rgt = rgt + " + ( rgt - lft + 1 ) + " " + 
			"WHERE rgt >= " + rgt1;
		
		count = count + this.util.executeUpdate(stmt, query);			

		// 挿入するノードを移動する ( lft, rgt に一時的に負の値を設定していた値に
		// rgt1 の値を足す )
		 query = 
			"UPDATE " + this.util.getTableName(tableName) + "   " +
			"SET rgt = rgt + " + (rgt1 + rgt - lft) + ", " +
			"       lft = lft + " + (rgt1 + rgt - lft) + " " +
			"WHERE rgt <= 0";
			
		count = count + this.util.executeUpdate(stmt, query);			

		//ItemまたGroup parent id変更
		query =
			"UPDATE " + this.util.getTableName(tableName) + "   " +
			"SET p_id =  " + newParentID + ", " +
			"update_time =  "   + this.util.toDateType(new Date()) + " " +
			"WHERE id = " + nodeID;			
		
		count = count + this.util.executeUpdate(stmt, query);
		
		// lft and rgt are read again because the node's values changed during the move.
		rtnArray = this.getLeftRight(stmt, tableName, nodeType, nodeID);
		lft = rtnArray[0];
		rgt = rtnArray[1];
		//サブツリーの fullPath を更新する
		return this.updateFullPathOfSubtree(stmt, tableName, nodeID, lft, rgt) + count;
	}

	/**
     * 親ノードの下に新しいノードを挿入する。  	 
     * <BR/>
     * 
     * @param stmt statement
     * @param tableName ノード名
     * @param nodeType ノードタイプ
     * @param parentID 親ノードID
     * @param nodeName ノード名
     * @param nodeDescription ノード説明
     * @throws OZRepositoryException
     * @throws SQLException
     * @return ID
     */ 
	public int insertNode(Statement stmt,
						       String tableName,
						       String nodeType,
						       int parentID,
						       String nodeName,
						       String nodeDescription) 
	    throws OZRepositoryException, SQLException{
		
		ResultSet rs = null;
		String query = null;
		
		// 挿入先の親ノードの情報を取得する
		query =
			"SELECT distinct lft, rgt, full_path " +
			"FROM " + this.util.getTableName(tableName) + " " +										   
			"WHERE id = " + parentID ;
	
		rs = this.util.executeQuery(stmt, query);
		
		// The parent row must exist; otherwise the else branch throws before any row is shifted.
		if(rs.next() == true){
		int lft = rs.getInt(1);
		int rgt = rs.getInt(2);
		String fullPath = rs.getString(3);
		// Closed before the updates reuse stmt.
		rs.close();
		rs = null;

		// 次のノードを挿入させるために rgt の値より大きい lft rgt を変更する
		query =
			"UPDATE " + this.util.getTableName(tableName) + "   " +
			"SET lft = lft + 2 " +
			" WHERE lft > " + rgt + "   " +
			"AND rgt >= " + rgt;
			
		this.util.executeUpdate(stmt, query);
		
		query =
			"UPDATE " + this.util.getTableName(tableName) + "   " +
			"SET rgt = rgt + 2 " + 
			" WHERE rgt >= " + rgt;
			
		this.util.executeUpdate(stmt, query);
		
		//親ノードはルートノードの場合
		if(fullPath.equals("/")){
			fullPath = "";
		}
		
		// The new ID is derived from the table name plus the new full path, then passed to
		// getUniqueID with the same table.
		int[] arr = this.util.getIDs(this.util.makeQueryString(tableName + fullPath + "/" + nodeName));
		int gid = this.util.getUniqueID(stmt, tableName, arr);
		
		// Values are positional, so the table's columns must follow this order; the new node takes
		// (rgt, rgt+1), making it the parent's last child, e.g. (5,6) under a parent at (2,5).
		query =
			"INSERT INTO " + this.util.getTableName(tableName) + " " +
			"VALUES(" +
				gid 									         +
				", " + parentID 						         +
				", " + "'" + this.util.makeQueryString(nodeName)         + "'" +
				", " + "'" + this.util.makeQueryString(fullPath + "/" + nodeName) + "',"+
				"'" + this.util.makeQueryString(nodeDescription)         + "'" +
				", " + this.util.toDateType(new Date()) + 
				", " + 1                                 +
				", " + -1 								 +
				", " + rgt 							     +
				"," + (rgt+1) 							 +
			")";
		
		this.util.executeUpdate(stmt, query);		
		return gid;
	
		}else{
			String mes = "Parent " + nodeType + " id " + "'" + parentID + "'" +
							" is not found. Can not add new " + nodeType + ".";
			throw new OZRepositoryException(mes);
		}
	}

	/**
     * ノードを削除し、ツリーの整合を行う。	 
     * <BR/>
     *      
     * @param stmt statement
     * @param tableName ノード名
     * @param nodeType ノードタイプ
     * @param nodeID ノードID
     * @throws OZRepositoryException
     * @throws SQLException
     * @return count
     */ 

	public int deleteNode(Statement stmt, 
		String tableName,
		String nodeType,
		int nodeID) 
		throws OZRepositoryException, SQLException{
		
		ResultSet rs = null;
		String query = null;

		query =
			"SELECT distinct lft, rgt, full_path " +
			"FROM " + this.util.getTableName(tableName) + " " +										   
			"WHERE id = " + nodeID;
		
		rs = this.util.executeQuery(stmt, query);
		
		if(rs.next() == false){
			throw new OZRepositoryException(
			nodeType + " id " + "'" + nodeID + "'" + " is not found. " +
			"Can not delete " + nodeType + ".");
		}
		
		int lft = rs.getInt(1);
		int rgt = rs.getInt(2);
		rs.close();
		rs = null;
		
		//ルート
		if(nodeID == 0){
			query =
				"DELETE  FROM " + this.util.getTableName(tableName) + " " +
				"WHERE rgt < "  + rgt    + "   " + 
				"AND lft > " + lft;
		}
		else{
			// The node and its whole subtree go; e.g. a node at (2,5) removes every row whose
			// range lies within 2..5.
			query =
				"DELETE FROM " + this.util.getTableName(tableName) + " " +
				"WHERE rgt <= " + rgt + "   " + 
				"AND lft >= " + lft;
		}

		int count = this.util.executeUpdate(stmt, query);
		
		//後ろのノードの rgt を詰める
		query = 
			"UPDATE " + this.util.getTableName(tableName) + "   " +
			"SET rgt = rgt - " + ( rgt - lft + 1 ) + " " +
			"WHERE rgt > " + rgt;
		
		count = count + this.util.executeUpdate(stmt, query);
		
		//後ろのノードの lft を詰める
		query =
			"UPDATE " + this.util.getTableName(tableName) + "   " +
			"SET lft = lft - " + ( rgt - lft + 1 ) + " " +
			"WHERE lft > " + rgt;
		
		count = count +  this.util.executeUpdate(stmt, query);
		
		return count;
	}
	

	/**
	 * A result with no rows, for a query over no nodes.
	 */
	private static ResultSet emptyResultSet() throws OZRepositoryException {
		try {
			// A cached row set on which no command has been executed holds no rows; a SQLException
			// from the factory is rethrown keeping only its message.
			return javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet();
		} catch (java.sql.SQLException e) {
			throw new OZRepositoryException(e.getMessage());
		}
	}
}
