/*
 * Serves repository item operations for a database-backed repository. Item rows, versions,
 * permissions and checkout state live in tables such as oz_item, oz_item_history_ex and
 * oz_perm_item, while content lives in files whose locations the adapter's fu object computes from
 * an item's numeric id and a version; version -1 is the current copy that plain reads open and
 * check-ins refresh. Each operation borrows its own connection from dbUtil, builds SQL text, rolls
 * back and rethrows an OZRepositoryException on failure, and frees the connection in finally.
 * Batch methods check admin status or the item permission per path and report each failure in
 * errorCode and errorMessage at the same index instead of aborting. When local copy is on,
 * renames, deletes and check-ins are mirrored under basePath, which guest reads of operation types
 * 1 and 16 use directly.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.db.OZConnection;
import oz.framework.errorcode.OZErrorCode;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryItem;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.adapter.local.BackupFileManager;
import oz.framework.repositoryex.adapter.local.LocalFileHelper;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.server.OZServer;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.webconsole.util.StreamCloser;

/**
 * One instance holds configuration (adapter, buffer size, base folder, local-copy switch) rather
 * than per-item state: every public operation takes item paths as arguments and looks them up
 * afresh in the database, so the same object can serve calls for any item.
 */
public class RdbRepositoryItem implements OZRepositoryItem {
  
  /**
   * Owning repository. It supplies dbUtil, the user and permission services, makePermMask,
   * trimAndSanityCheckPath, the OZR limit flag, the tree helper used for category descent, and the
   * object held in its fu field, whose getFilePath, openStream, renameFile, writeItemFile and
   * copyFile calls this class relies on.
   */
  private OZRDBRepositoryAdapter adapter = null;
  public OZLog logger = null;
  public String itemPath = "";
  /**
   * Chunk size in bytes for copyToLocal's read loop and for the buffered streams of the guarded
   * guest reads; the constructor replaces this default with its bs argument.
   */
  public int bufferSize = 8192;
  /**
   * Root folder for the local mirror and for guest reads; names are resolved against it with new
   * File(basePath, name), so it has to be set through setBasePath before those features are used.
   */
  public String basePath = "";
  /**
   * When true, rename, delete and every check-in variant also apply the change to the file under
   * basePath; off unless setLocalCopy turns it on.
   */
  private boolean localCopy = false;
  /**
   * Computes paths relative to a base; used for the protected-file check in copyToLocal, the
   * return value of renameLocalFile and the ids and names in the guest item info.
   */
  private LocalFileHelper localRepo = null;
  /**
   * Consulted only by copyToLocal: a relative path it reports as protected makes the check-in fail
   * instead of overwriting that file.
   */
  private BackupFileManager protectedFiles = new BackupFileManager(); //保護ファイル
  /**
   * Characters refused in new item names: backslash, slash, colon, asterisk, question mark, the
   * curly opening double quote U+201C, less-than, greater-than and pipe. The error text thrown on
   * a match lists the same set.
   */
  private static String forbiddenChars = "\\/:*?\u201c<>|"; // 使ってはならない文字
 
  /**
   * Taken from adapter.db in the constructor. Every database method borrows a connection from it
   * with getConn and hands it back with freeConn in its finally block, so connections never
   * outlive a single call.
   */
  OZRDBUtil dbUtil = null;
      
  private boolean unusedFlag = false;

    /**
     * リポジトリアイテムコンストラクタ
     * @param ad OZRDBRepositoryAdapter
     * @param l OZLog
     * @param path String
     * @param bs int
     */
  public RdbRepositoryItem(OZRDBRepositoryAdapter ad, OZLog l, String path, int bs) {
    adapter = ad;
    logger = l;
    itemPath = path;
    bufferSize = bs;
    // Dereferences adapter, so a null ad fails here with NullPointerException; the helper is the
    // adapter's own object, shared with it rather than created per item.
    dbUtil = adapter.db;
    localRepo = new LocalFileHelper(path);
  }
  
  /**
   * 所属リポジトリの情報を返す。
   *
   * @return アイテムが所属するリポジトリの情報
   */
  public IOZRepository getOZRepository(){
    // The adapter doubles as the IOZRepository, so callers receive the same object that owns
    // dbUtil and the permission services.
    return adapter;
  }  

  /**
   * <p>基底のパスを設定します。</P>
   *
   * @param basePath String
   */
  public void setBasePath(String basePath) {
	  // Set this before any local-copy or guest operation runs; those build every file as new
	  // File(basePath, name) at call time.
	  this.basePath = basePath;
  }

  /**
   * <p>ローカルコピーの機能をON/OFFします。</P>
   *
   * @param localCopy boolean
   */
  public void setLocalCopy(boolean localCopy) {
	  // Read at call time by each rename, delete and check-in, so switching it affects only later
	  // calls, not ones already finished.
	  this.localCopy = localCopy;
  }
  
  /*
   * 操作しようとするアイテムに対し、どのような操作が可能かを返す。
   */
  public int getAccessTypeItem() {
    // 許可する操作のビットマスク
    return 262134;
  }

  /*
   * アイテムの作成。未サポート。
   */
  public String[] createItem(Object user,String[] parentID,String[] itemName,
                InputStream[] istream,String comment,
                int[] errorCode, String[] errorMessage, String historyCmt) throws OZRepositoryException {
    // Every createItem overload of this class ends in this exception, including the two that only
    // delegate further down.
    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
  }

  /*
   * アイテム名の変更。
   */
  public String modifyItemName(java.lang.Object user, java.lang.String itemID, java.lang.String newItemName, java.lang.String desc, java.lang.String comment) throws oz.framework.repositoryex.OZRepositoryException {

    // Ends up holding, as text, the freshly allocated numeric id that replaces the item's old id;
    // it is also parsed back to an int for the file renames.
    String normalize_itemID = null;
    OZConnection conn = null;
    Statement stmt = null;
    String newCategoryID ="";
    ResultSet rs = null;
    String newFullPath = "";
    String oldfullpath = "";
    // Shared between the try and catch blocks: ver maps each already renamed old file path to its
    // new path, and type maps the same key to the item type as text, so the catch block can rename
    // every moved file back with the right type.
    Hashtable ver = new Hashtable();
    Hashtable type = new Hashtable();
  
    // lazy side
    if (itemID == null || "".equals(itemID)) {
      // A null or empty source path is refused before any permission or database work.
      newFullPath = "ERROR : Item ID :" + itemID;
      throw new OZRepositoryException(newFullPath);
    }
    // A name containing any forbiddenChars character, for example 'a/b' or 'x:y', is refused; a
    // slash in particular would later be read as a separator by the lastIndexOf('/') split of
    // full_path.
    if(StringUtil.containsAny(forbiddenChars,newItemName)) {
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME,"Catagory name can not contain '\\, /, :, *, ?, \u201c, <, >, |'  characters.");
    }
    // lazy side
    if (newItemName == null || "".equals(newItemName)) {
      // Same refusal for an empty new name; the message carries the offending value.
      newFullPath = "ERROR : New ItemName :" + newItemName;
      throw new OZRepositoryException(newFullPath);
    }

    // Admins skip the per-item check. Everyone else needs the permission built with makePermMask
    // from 4, the mask every modifying operation in this class checks, on the item's current path.
    boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString());
    if(!isAdmin){
      // (2)itemに変更権があるか？
      if(!adapter.getAuth().hasPermissionByName(user.toString(),adapter.makePermMask((byte) 4, 0),itemID)) {
        throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, user + " is not permission by item : " + itemID);
      }
    }

    // From here on every exception, including the duplicate-name and not-found ones thrown inside,
    // lands in the catch below, which renames files back, rolls back and rethrows with the
    // UPDATENAME code.
    try {
      conn = dbUtil.getConn();
      stmt = conn.createStatement();

      // (1)ファイルがしようできるファイル名かチェックする ***
      newItemName = adapter.trimAndSanityCheckPath(newItemName, "can't update itemname", "item");

      // (1)ファイルＩＤ を調べる
      String sql_1 = "SELECT id, p_id, name, full_path, version, item_type" + " FROM " + dbUtil.getTableName("oz_item") +
          " WHERE full_path = '" + dbUtil.makeQueryString(itemID) + "'";
  
      // Looks the item up by its exact full_path. The row supplies the numeric id, parent id, old
      // path, latest version number and item type; the name column is read but not kept.
      rs = dbUtil.executeQuery(stmt, sql_1);

      if( rs.next() ) {
        // Overwritten from column 5 just below, so the file loop later covers version -1 up to the
        // stored version.
        int last_version = -1;
        
        // ファイ名を更新していく
        int item_id = rs.getInt(1);
        int p_id = rs.getInt(2);
        rs.getString(3);
        oldfullpath = rs.getString(4);
        last_version = rs.getInt(5);
        int item_type = rs.getInt(6);

        // (1)ファイル名 を 調べる
        String sql_7 = "select name from " + dbUtil.getTableName("oz_item") + " where p_id = " + p_id + " and name = '" + dbUtil.makeQueryString(newItemName) + "'";
        // A sibling under the same parent already using the new name aborts the rename; for
        // example renaming /a/x to y fails when /a/y exists. The name compared is the one returned
        // by trimAndSanityCheckPath.
        rs = dbUtil.executeQuery(stmt, sql_7);
        if (rs.next()) {
          throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_UPDATENAME,
              "user has name '" + newItemName + "' already exists.");
        }

        // The parent path is everything before the last slash: for /reports/sales.ozr it is
        // /reports. A stored path without any slash would make lastIndexOf return -1 and substring
        // throw, which the catch block turns into an UPDATENAME error.
        String parentItemPath = oldfullpath.substring(0, oldfullpath.lastIndexOf("/"));
        String itempath = dbUtil.concatPath(parentItemPath, newItemName);

        // 新しいIDを採番する
        int[] idList = dbUtil.getIDs(dbUtil.makeQueryString(itempath));
        // A new id is derived from the new path through getIDs and checked against oz_item by
        // getUniqueID; the item is then moved to that id instead of keeping its old one.
        normalize_itemID = dbUtil.getUniqueID(stmt,"oz_item",idList)+"";

        // itemを変更する
        String modsql1 = "UPDATE "
            + dbUtil.getTableName("oz_item")
            + " SET  id = "
            + normalize_itemID
            + ",      name = '" + dbUtil.makeQueryString(newItemName)
            + "',      full_path = '" + dbUtil.makeQueryString(dbUtil.concatPath(parentItemPath, newItemName))
            + "'  WHERE id = " + item_id;
        // Moves the item row to the new id and rewrites name and full_path in the same statement,
        // so the three values always change together.
        dbUtil.executeQueryUpdate(stmt, modsql1);
  
        // item_history_exを変更する
        String modsql2 = "UPDATE "
            + dbUtil.getTableName("oz_item_history_ex")
            + " SET  id = "
            + normalize_itemID
            + " WHERE id = " + item_id;
  
        // History rows follow the item to the new id, so version lookups by id, such as the
        // since-based reads, keep finding them.
        dbUtil.executeQueryUpdate(stmt, modsql2);
        
        // oz_perm_itemを変更する
        String modsql3 = "UPDATE "
            + dbUtil.getTableName("oz_perm_item")
            + " SET  object_id = "
            + normalize_itemID
            + " WHERE object_id = " + item_id;
        // Permission rows keyed by object_id are re-pointed too; without this, grants on the item
        // would stay attached to the old id.
        dbUtil.executeQueryUpdate(stmt, modsql3);

        // (2)ファイル名を変更する
        for(int ii = -1; ii <= last_version; ii++) {
          // File locations come from getFilePath(id, version), so a new id means every stored file
          // has to move. The loop covers version -1, the current copy, plus 0 through
          // last_version; with last_version 3 that is five renames.
          String[] location = adapter.fu.getFilePath(item_id, ii);
          String deleteFrom =  location[0] + "/" + location[1];
          String[] location1 = adapter.fu.getFilePath(Integer.parseInt(normalize_itemID), ii);
          String deleteTo =  location1[0] + "/" + location1[1];

          // ファイル名を変更する
          adapter.fu.renameFile(deleteFrom, deleteTo,item_type);
          // Recorded only after renameFile returns, so the undo in the catch block touches exactly
          // the renames that completed.
          ver.put(deleteFrom,deleteTo);
          type.put(deleteFrom,item_type + "");
        }
        
        // ローカルファイルを更新する
        if(localCopy) {
        	// Mirrors the rename under basePath; a missing source or an existing target there
        	// throws and sends the whole operation to the catch block.
        	renameLocalFile(itemID, newItemName);
        }
        
        if(isAdmin) {
          // Admin renames are written to oz_user_history with operation code 20 and a text such as
          // 'Before : /a/x, After : /a/y', followed by the comment and the user name.
          String backUp = "Before : " + itemID + ", After : " + itempath;
          backUp = dbUtil.makeQueryString(backUp);
          sql_1 = "INSERT INTO " + dbUtil.getTableName("oz_user_history") + " VALUES(" + dbUtil.toDateType(new Date()) + "," + 20 + ",'"+backUp+"','"+dbUtil.makeQueryString(comment)+"','"+dbUtil.makeQueryString(user.toString())+"')";
          dbUtil.executeQueryUpdate(stmt, sql_1);
        }
        // Returns the new full path, built from the old parent and the new name.
        return itempath;
      }
      else {
        // No row has that full_path; the catch block rethrows this with the UPDATENAME code.
        throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_UPDATE, "user has id '" + itemID + "' not found");
      }
    }
    catch (Exception ex) {
      // Renames every recorded file from its new path back to its old one; Hashtable enumeration
      // order is unspecified, and any failure is swallowed so the rollback and the rethrow still
      // happen.
      try {
        // 変更済みのファイル名を元に戻す
        Enumeration fromKey = ver.keys();
        while(fromKey.hasMoreElements()) {
          String deleteFrom = (String)fromKey.nextElement();
          String deleteTo = (String)ver.get(deleteFrom);
          String itemType = (String)type.get(deleteFrom);
          adapter.fu.renameFile(deleteTo, deleteFrom,Integer.parseInt(itemType));
        }
      }
      catch(Exception tmp) {}
      // Rolls back the UPDATEs and the audit insert made on this connection before the error is
      // logged and rethrown.
      conn.rollback();
      String errmsg = "fail to update item name: ";
      logger.error(errmsg, ex);
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_UPDATENAME, errmsg + ex.getMessage());
    }
    finally {
      // rs was reassigned by the second query; re-executing a JDBC Statement closes its previous
      // ResultSet, so closing the last one and the statement here releases both.
      StreamCloser.close(rs);
      StreamCloser.close(stmt);
      dbUtil.freeConn(conn);
    }
  }
 
  /*
   * アイテム名と説明の変更。
   */
  public String modifyItem(java.lang.Object user, java.lang.String itemID, java.lang.String newItemName, java.lang.String newcomment, java.lang.String desc, java.lang.String comment) throws oz.framework.repositoryex.OZRepositoryException {

      // Same flow as modifyItemName, step for step; the difference is that the oz_item update also
      // writes desc into the description column.
      String normalize_itemID = null;
      OZConnection conn = null;
      Statement stmt = null;
      ResultSet rs = null;
      String newFullPath = "";
      String oldfullpath = "";
      Hashtable ver = new Hashtable();
      Hashtable type = new Hashtable();
    
      // lazy side
      if (itemID == null || "".equals(itemID)) {
        newFullPath = "ERROR : Item ID :" + itemID;
        throw new OZRepositoryException(newFullPath);
      }
      if(StringUtil.containsAny(forbiddenChars,newItemName)) {
        throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME,"Catagory name can not contain '\\, /, :, *, ?, \u201c, <, >, |'  characters.");
      }
      // lazy side
      if (newItemName == null || "".equals(newItemName)) {
        newFullPath = "ERROR : New ItemName :" + newItemName;
        throw new OZRepositoryException(newFullPath);
      }

      // Permission decision as in modifyItemName: admins bypass, others need the write mask on the
      // old path.
      boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString());
      if(!isAdmin){
        // (2)itemに変更権があるか？
        if(!adapter.getAuth().hasPermissionByName(user.toString(),adapter.makePermMask((byte) 4, 0),itemID)) {
          throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, user + " is not permission by item : " + itemID);
        }
      }

      try {
        conn = dbUtil.getConn();
        stmt = conn.createStatement();
  
        // (1)ファイルがしようできるファイル名かチェックする ***
        newItemName = adapter.trimAndSanityCheckPath(newItemName, "can't update itemname", "item");
  
        // (1)ファイルＩＤ を調べる
        String sql_1 = "SELECT id, p_id, name, full_path, version, item_type" + " FROM " + dbUtil.getTableName("oz_item") +
            " WHERE full_path = '" + dbUtil.makeQueryString(itemID) + "'";
  
        // Same lookup by exact full_path; the row's id, parent, old path, version and type drive
        // every later step.
        rs = dbUtil.executeQuery(stmt, sql_1);
  
        if( rs.next() ) {
          int last_version = -1;
          
          // ファイ名を更新していく
          int item_id = rs.getInt(1);
          int p_id = rs.getInt(2);
          rs.getString(3);
          oldfullpath = rs.getString(4);
          last_version = rs.getInt(5);
          int item_type = rs.getInt(6);
  
          // (1)ファイル名 を 調べる
          String sql_7 = "select name from " + dbUtil.getTableName("oz_item") + " where p_id = " + p_id + " and name = '" + dbUtil.makeQueryString(newItemName) + "'";
          rs = dbUtil.executeQuery(stmt, sql_7);
          if (rs.next()) {
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_UPDATENAME,
                "user has name '" + newItemName + "' already exists.");
          }
  
          // Same parent split as in modifyItemName: /reports/sales.ozr gives /reports, and the new
          // path is that parent joined with the new name.
          String parentItemPath = oldfullpath.substring(0, oldfullpath.lastIndexOf("/"));
          String itempath = dbUtil.concatPath(parentItemPath, newItemName);
  
          // 新しいIDを採番する
          int[] idList = dbUtil.getIDs(dbUtil.makeQueryString(itempath));
          // The new id comes from the new path, exactly as in modifyItemName.
          normalize_itemID = dbUtil.getUniqueID(stmt,"oz_item",idList)+"";
  
          // itemを変更する
          String modsql1 = "UPDATE "
              + dbUtil.getTableName("oz_item")
              + " SET  id = "
              + normalize_itemID
              + ",      name = '" + dbUtil.makeQueryString(newItemName)
              + "',      full_path = '" + dbUtil.makeQueryString(dbUtil.concatPath(parentItemPath, newItemName))
              + "', description = '" + dbUtil.makeQueryString(desc)
              + "'  WHERE id = " + item_id;
          // Besides the new id, name and path, description is replaced with desc in the same
          // statement.
          dbUtil.executeQueryUpdate(stmt, modsql1);
    
          // item_history_exを変更する
          String modsql2 = "UPDATE "
              + dbUtil.getTableName("oz_item_history_ex")
              + " SET  id = "
              + normalize_itemID
              + " WHERE id = " + item_id;
    
          dbUtil.executeQueryUpdate(stmt, modsql2);
          
          // oz_perm_itemを変更する
          String modsql3 = "UPDATE "
              + dbUtil.getTableName("oz_perm_item")
              + " SET  object_id = "
              + normalize_itemID
              + " WHERE object_id = " + item_id;
          dbUtil.executeQueryUpdate(stmt, modsql3);

          // (2)ファイル名を変更する
          for(int ii = -1; ii <= last_version; ii++) {
            String[] location = adapter.fu.getFilePath(item_id, ii);
            String deleteFrom =  location[0] + "/" + location[1];
            String[] location1 = adapter.fu.getFilePath(Integer.parseInt(normalize_itemID), ii);
            String deleteTo =  location1[0] + "/" + location1[1];
  
            // ファイル名を変更する
            adapter.fu.renameFile(deleteFrom, deleteTo,item_type);
            ver.put(deleteFrom,deleteTo);
            type.put(deleteFrom,item_type + "");
          }
          
          // ローカルファイルを更新する
          if(localCopy) {
          	// Mirror rename under basePath, with the same failure behaviour as in modifyItemName.
          	renameLocalFile(itemID, newItemName);
          }
          
          // The audit entry uses the same operation code 20 and text format as a plain rename.
          if(isAdmin) {
            String backUp = "Before : " + itemID + ", After : " + itempath;
            backUp = dbUtil.makeQueryString(backUp);
            sql_1 = "INSERT INTO " + dbUtil.getTableName("oz_user_history") + " VALUES(" + dbUtil.toDateType(new Date()) + "," + 20 + ",'"+backUp+"','"+dbUtil.makeQueryString(comment)+"','"+dbUtil.makeQueryString(user.toString())+"')";
            dbUtil.executeQueryUpdate(stmt, sql_1);
          }
          return itempath;
        }
        else {
          throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_UPDATE, "user has id '" + itemID + "' not found");
        }
      }
      catch (Exception ex) {
        // Best-effort compensating renames, new path back to old, before the rollback; errors here
        // are ignored.
        try {
          // 変更済みのファイル名を元に戻す
          Enumeration fromKey = ver.keys();
          while(fromKey.hasMoreElements()) {
            String deleteFrom = (String)fromKey.nextElement();
            String deleteTo = (String)ver.get(deleteFrom);
            String itemType = (String)type.get(deleteFrom);
            adapter.fu.renameFile(deleteTo, deleteFrom,Integer.parseInt(itemType));
          }
        }
        catch(Exception tmp) {}
        conn.rollback();
        String errmsg = "fail to update item name: ";
        logger.error(errmsg, ex);
        // Errors from this method report the UPDATENAME code, the same as a plain rename.
        throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_UPDATENAME, errmsg + ex.getMessage());
      }
      finally {
        StreamCloser.close(rs);
        StreamCloser.close(stmt);
        dbUtil.freeConn(conn);
      }
    }
  
  /**
   * Renames the mirror copy basePath/itemID to newItemName inside the same folder, for example
   * base/a/x to base/a/y, and returns the new path relative to basePath. A missing source or an
   * already existing target throws.
   */
  private String renameLocalFile(String itemID, String newItemName) throws OZRepositoryException {

  	// lazy side
    if (itemID == null || "".equals(itemID)) {
      throw new OZRepositoryException("ERROR : Item ID :" + itemID);
    }
    // lazy side
    if (newItemName == null || "".equals(newItemName)) {
      throw new OZRepositoryException("ERROR : New ItemName :" + newItemName);
    }

    File src = new File(basePath, itemID);

    if (src.exists()) {
      // The target stays in the source's folder, so only the last path element changes.
      File dist = new File(src.getParentFile(), newItemName);

      if (dist.exists()) {
        throw new OZRepositoryException("ERROR : Target file name is exists.");
      } else {
      	src.renameTo(dist);
        return localRepo.relativePathFrom(basePath, dist);
      }
    } else {
    	throw new OZRepositoryException("ERROR : Source file name is not exists.");
    }
  }

  /*
   * アイテムの削除
   */
  public boolean[] deleteItem(Object user, String[] itemID, boolean[] folder, String comment, int[] errorCode, String[] errorMessage, String historyCmt)
      throws OZRepositoryException {

    // A null array is refused up front; otherwise errorCode and errorMessage need at least
    // itemID.length slots, since each failure writes to its own index.
    if (itemID == null) {
      throw new OZRepositoryException("ERROR : Item ID is null.");
    }
    // Starts all false; a slot becomes true only when deleteItemRecord returns for that index.
    boolean[] flag = new boolean[itemID.length];
    
    // Admin status is worked out once for the whole batch.
    boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString());
    
    for (int ii = 0; ii < itemID.length; ii++) {
      try {
      	// guest ユーザはファイル削除できない
      	if( OZRDBUtil.isAccessGuest(user.toString()) ){
          // Guests are refused per item, even when they hold a permission, and this test comes
          // before the admin one.
          throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, user + " is not permission by item : " + itemID[ii]);
      	}
      	if(!isAdmin){
          // (2)itemに変更権があるか？
          if(!adapter.getAuth().hasPermissionByName(user.toString(),adapter.makePermMask((byte) 4, 0),itemID[ii])) {
            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, user + " is not permission by item : " + itemID[ii]);
          }
        }
        // historyCmt is what reaches deleteItemRecord as the audit comment.
        flag[ii] = deleteItemRecord(itemID[ii], user, historyCmt,isAdmin);
      }
      catch(OZRepositoryException ex) {
        // A failure is stored at its own index as the exception text, '//', and its stack trace,
        // and the loop moves on to the next path.
        flag[ii] = false;
        errorCode[ii] = ex.getErrorCode();
        StringBuffer eMsg = new StringBuffer();
        eMsg.append(ex.toString());
        eMsg.append("//");
        eMsg.append(StringUtil.getStackTrace(ex));
        errorMessage[ii] = eMsg.toString();
      }
    }
    return flag;
  }
  
  /**
   * 
   * アイテムの削除を行う。
   * 
   * @param itemID
   * @param user
   * @param comment
   * @param isAdmin
   * @return
   * @throws OZRepositoryException
   */
  private boolean deleteItemRecord(String itemID, Object user, String comment,boolean isAdmin) throws OZRepositoryException {
    OZConnection conn = null;
    Statement stmt = null;
    String sql = "";
    ResultSet rs = null;

    try {
      // Runs on a connection of its own, separate from any connection the caller holds.
      conn = dbUtil.getConn();
      stmt = conn.createStatement();

      // (1)ファイルＩＤ を調べる
      int[] idInt = dbUtil.getID(stmt, itemID, "oz_item");
      // getID resolves the path to the numeric id, returned in element 0.
      int itemId = idInt[0];
      // (2)oz_item 削除
      sql = "DELETE FROM " + dbUtil.getTableName("oz_item") + " WHERE id = " + itemId;
      // A zero count means no row had that id; the thrown message passes through the catch and is
      // rethrown with the DELETE code.
      int ret = dbUtil.executeQueryUpdate(stmt, sql);
      if( ret == 0 ){
        throw new OZRepositoryException(OZErrorCode.makeMsgCannotFindAhasB("an item", "an id", (itemId+"")));
      }

      // (3)oz_perm_item 削除
      sql = "DELETE FROM " + dbUtil.getTableName("oz_perm_item") + " WHERE object_id = " + itemId;
      // Permission and history rows keyed by the same id are removed next; finding none of them is
      // not an error.
      ret += dbUtil.executeQueryUpdate(stmt, sql);
      // (4)oz_item_history_ex 削除
      sql = "DELETE FROM " + dbUtil.getTableName("oz_item_history_ex") + " WHERE id = " + itemId;
      ret += dbUtil.executeQueryUpdate(stmt, sql);

      // Only the folder part, fileName[0], of version 0's location is used; it is treated as the
      // folder holding all of the item's files.
      String[] fileName = adapter.fu.getFilePath(itemId, 0);
      File delf = new File(fileName[0]);

      // When fileExists agrees, every entry listed in the folder is deleted and printed to
      // standard output with its delete result, then the folder itself has to be removed or the
      // deletion fails and rolls back.
      if(fileExists(delf)) {
        // 履歴を削除
        String[] filelist = delf.list();
        if(filelist == null) {
          // list() returns null when the path is not a readable directory; the delete then fails
          // and rolls back.
          throw new OZRepositoryException("can't delete item: " + delf.getAbsolutePath());
        }
        for (int ii = 0; ii < filelist.length; ii++) {
          File dl = new File(fileName[0] + "/" + filelist[ii]);
          System.out.println(dl.getAbsolutePath()+"="+dl.delete());
        }
        if(!delf.delete()) {
          throw new OZRepositoryException("can't delete item: " + delf.getAbsolutePath());
        }
      }
      // 空になった親ディレクトリを削除する。
      if(delf.getParentFile().exists() && delf.getParentFile().list() != null && delf.getParentFile().list().length == 0) {
        // If the parent folder is now empty, it is deleted and also handed to removeEmptyDirs.
        delf.getParentFile().delete();
        adapter.fu.removeEmptyDirs(delf.getParentFile());
      }
      // ローカルファイルも削除する。
      if(localCopy) {
      	// The mirror file under basePath is deleted too; failures there are only logged.
      	deleteLocalFile(itemID);
      }
      
      if(isAdmin) {
        // Admin deletions are audited with operation code 19 and the deleted path.
        String backUp = dbUtil.makeQueryString(itemID);
        sql = "INSERT INTO " + dbUtil.getTableName("oz_user_history") + " VALUES(" + dbUtil.toDateType(new Date()) + "," + 19 + ",'"+backUp+"','"+dbUtil.makeQueryString(comment)+"','"+dbUtil.makeQueryString(user.toString())+"')";
        dbUtil.executeQueryUpdate(stmt, sql);
      }

      return true;
    }
    catch (Exception ex) {
      String errmsg = "fail to delete item: ";
      // Rolls back the row deletions made on this connection before the error is logged and
      // rethrown with the DELETE code.
      conn.rollback();
      logger.error(errmsg + ex.getMessage(), ex);
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_DELETE, errmsg + ex.getMessage());
    }
    finally {
      StreamCloser.close(rs);
      StreamCloser.close(stmt);
      dbUtil.freeConn(conn);
    }
  }

  /**
   * 
   * ローカルに存在するファイルを削除する。
   * 
   * @param itemID
   * @throws OZRepositoryException
   */
  private void deleteLocalFile(String itemID) throws OZRepositoryException {
    // A null path does nothing; a failed delete logs a warning, and exceptions are logged instead
    // of thrown.
    if( itemID == null )return;
    File delf = null;

    try {
    	delf = new File(basePath,itemID);
 
    	if(!delf.delete()){
    		logger.warn("fail to delete item : "+itemID);
    	}
    }
    catch (Exception ex) {
      logger.error("fail to delete item : "+ex.getMessage());
    }
  }

  /**
   * <p>ファイルがベースフォルダ配下にあるかチェックします。</p>
   *
   * @param file File
   * @return boolean
   */
  private boolean isUnderBasePath(File file) {
    // Canonical paths resolve '..' segments and, where present, symbolic links, so the prefix test
    // compares real locations.
    try {
      String base = new File(basePath, "").getCanonicalPath();
      // The trailing separator keeps sibling folders out: with base /data/repo,
      // /data/repository/a.ozr fails the test while /data/repo/a.ozr passes. The base folder
      // itself also fails.
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      return file.getCanonicalPath().startsWith(base);
    }
    catch (Exception ex) {
      // Any error while resolving counts as outside the base.
      return false;
    }
  }

  /**
   * <p>ファイルが存在するかチェックします。</p>
   *
   * @param file File
   * @return boolean
   */
  protected boolean fileExists(File file) throws OZRepositoryException{
    // Returns false when the file is missing and its parent is missing too, and when the file is
    // missing while its parent exists and lists normally. It returns true when the file exists, or
    // when it is missing and its parent exists but list() returns null.
    boolean flag = true;
    
    if(file.exists() == false && file.getParentFile().exists() == false) {
      flag = false;
    }
    else if(file.exists() == false && file.getParentFile().exists() && file.getParentFile().list() != null) {
      flag = false;
    }
    return flag;
  }

  /*
   * 未サポート。
   */
  public boolean[] unDeleteItem(Object user,String[] newItemID,String comment,int[] errorCode,String[] errorMessage)
      throws OZRepositoryException {
    // Always fails with the not-supported code.
    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
  }

  /**
   * Overwrites description and stamps update_time with the current time on the row whose full_path
   * equals itemId. Guests are refused; a path matching no row still returns true, since the update
   * count is not checked.
   */
  public boolean modifyItemDesc(Object user,String itemId,String desc) throws OZRepositoryException {
    if(OZRDBUtil.isAccessGuest(user.toString())){
      throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, user + " is not permission by item : " + itemId);
    }
    OZConnection conn = null;
    Statement stmt = null;

    try {
      conn = dbUtil.getConn();
      stmt = conn.createStatement();

      String sql = " update "
          + dbUtil.getTableName("oz_item")
          + " set description = '"+dbUtil.makeQueryString(desc)+"' "
          + ", update_time =  "+dbUtil.toDateType(new Date())+" where full_path = '" + dbUtil.makeQueryString(itemId) + "'";
      dbUtil.executeQueryUpdate(stmt, sql);
    }
    catch (Exception ex) {
      conn.rollback();
      logger.error(ex.getMessage(), ex);
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_UPDATE_DESCRIPTION, ex.getMessage());
    }
    finally {
      StreamCloser.close(stmt);
      dbUtil.freeConn(conn);
    }
    return true;
  }

  /**
   * Loads one item's metadata by joining it with its checkout user, its owning user, its category
   * and the history row of its current version, and returns the first entry the adapter builds
   * from the result.
   */
  public IOZItemInfo getItemInfo(Object user, String itemId) throws OZRepositoryException {

    if(itemId == null || "".equals(itemId)) {
      String errMsg = "ERROR : Item ID :" + itemId;
      throw new OZRepositoryException(errMsg);
    }

    OZConnection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String sql = "";
    
    try {
      conn = dbUtil.getConn();
      stmt = conn.createStatement();
      
      // check path
      if(!itemId.startsWith("/")) {
        // Paths are made absolute and then normalized before lookup, so 'a/b.ozr' and '/a/b.ozr'
        // look up the same full_path.
        itemId = "/"+itemId;
      }
      itemId = PathNormalizer.normalize(itemId);

      // All joins are inner joins: an item whose chkout_uid or u_id has no oz_user row, or whose
      // current version has no history row, yields no result and so 'item not found'.
      sql = "SELECT oz_item.*, "
          + "       oz_user1.name  chkout_user_name, "
          + "       oz_category.name category_name, "
          + "       oz_category.full_path category_full_path "
          + ", chkin_cmt"
          + "   FROM " + dbUtil.getTableName("oz_item") + ", "
          + dbUtil.getTableName("oz_user") + " oz_user1, "
          + dbUtil.getTableName("oz_user") + " oz_user2, "
          + dbUtil.getTableName("oz_category") + " ,"
          + dbUtil.getTableName("oz_item_history_ex")
          + " WHERE oz_item.full_path = '" + dbUtil.makeQueryString(itemId) + "'"
          + "   AND oz_category.id = oz_item.p_id"
          + "   AND oz_user1.id = oz_item.chkout_uid "
          + "   AND oz_user2.id = oz_item.u_id"
          + " AND (oz_item.id=oz_item_history_ex.id AND oz_item.version=oz_item_history_ex.version) ";

      rs = dbUtil.executeQuery(stmt, sql);
      
      Vector vecUserTable = new Vector();
      // makeItemInfoList fills a fresh list from the result set; the empty Vector and Hashtable
      // are passed as new working tables for each call.
      OZItemInfoListImpl itemlist = adapter.makeItemInfoList(new OZItemInfoListImpl(), rs,(byte)0, "",vecUserTable, new Hashtable());

      if(itemlist.getSize() == 0) {
        // Caught just below and rethrown with the GET_INFO code and a 'fail to get item info: '
        // prefix.
        throw new OZRepositoryException("item not found");
      }
      return itemlist.getItemInfo(0);
    }
    catch (Exception ex) {
      String errmsg = "fail to get item info: ";
      conn.rollback();
      logger.error(errmsg + ex.getMessage(), ex);
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET_INFO, errmsg + ex.getMessage());
    }
    finally {
      StreamCloser.close(rs);
      StreamCloser.close(stmt);
      dbUtil.freeConn(conn);
    }
  }
  
  /**
   * Answers existence by exact full_path match, without normalizing the path; null or empty paths
   * throw with the NOT_FOUND code rather than returning false.
   */
  public boolean hasTheItem(Object user, String itemID)throws OZRepositoryException{

    if( itemID == null || "".equals(itemID)) {
      String errMsg = "ERROR : Item ID :" + itemID;
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_NOT_FOUND, errMsg);
    }

    OZConnection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      conn = dbUtil.getConn();
      stmt = conn.createStatement();

      String sql = " select id from "
          + dbUtil.getTableName("oz_item") 
          + " where full_path = '"
          +dbUtil.makeQueryString(itemID)+"'";
      rs = dbUtil.executeQuery(stmt,sql);

      // パスが見つからない場合はエラーにせず、ただ false を返す仕様
      if( !rs.next() ) {
        return false;
      }

      return true;
    }
    catch(Exception ex) {
      conn.rollback();
      logger.error(ex.getMessage(), ex);
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_NOT_FOUND, ex.getMessage());
    }
    finally {
      StreamCloser.close(rs);
      StreamCloser.close(stmt);
      dbUtil.freeConn(conn);
    }
  }

  public InputStream[] getItems(Object user,String[] id,
        int[] errorCode, String[] errorMessage) throws OZRepositoryException {
      
      // Delegates with since 0, which opens the current copy instead of a historical version.
      return getItems(user, id, errorCode, errorMessage, 0L);
  }
  
  public InputStream[] getItems(Object user,String[] id,
        int[] errorCode,String[] errorMessage, long since) throws OZRepositoryException {
    // error side
    if( id == null ) {
      String errMsg = "ERROR : Item ID is null.";
      throw new OZRepositoryException(errMsg);
    }
    
    // OZR ファイル数の上限を超えている場合はアイテムを取得させない。
    if( adapter.getOZRLimitFail() ) {
      // When the adapter reports its OZR file limit exceeded, the whole batch is refused with code
      // 13001000 before any connection is taken.
      throw new OZRepositoryException(13001000, "The number of allowed OZR files has been exceeded.");
    }

    OZConnection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    
    try {
      conn = dbUtil.getConn();
      stmt = conn.createStatement();
      // The admin check sits inside the try, so a failure here rolls back and rethrows with the
      // GET code.
      boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString());
      
      InputStream[] istream = new InputStream[id.length];

      for (int ii = 0; ii < id.length; ii++) {
        try {
        	// The caller's array is updated in place with the normalized path.
        	id[ii] = PathNormalizer.normalize(id[ii]);
        	
          if(!isAdmin) {
            // (2)itemに取得権があるか？
            if(!adapter.getAuth().hasPermissionByName(user.toString(),adapter.makePermMask((byte) 2, 0),id[ii])) {
              // Reading needs the mask built from 2, distinct from the 4-based mask required for
              // changes.
              throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_R, user + " is not permission by item : " + id[ii]);
            }
          }
          
          // (1)ファイルＩＤ を調べる
          int[] idInt = dbUtil.getID(stmt, id[ii], "oz_item");
          // Inside the loop only OZRepositoryException is caught per index; any other exception
          // type ends the whole batch through the outer catch.
          int file_id = idInt[0];

          String[] fileName = null;
          
          // since 指定があれば履歴から取得する
          if( since > 0L ) {
            // since is a millisecond timestamp; the newest history row checked in at or before it
            // is chosen. With versions 1, 2 and 3 checked in at 100, 200 and 300 and since 250,
            // version 2 is opened.
            Date sencDate = new Date(since);
              String sql1 = "SELECT version "
                  + " FROM " + dbUtil.getTableName("oz_item_history_ex")
                  + " WHERE oz_item_history_ex.id = " + file_id
                  + " and chkin_time <= " + dbUtil.toDateType(sencDate)
                  + " ORDER BY chkin_time desc";
            rs = dbUtil.executeQuery(stmt, sql1 );
            int version;
            if( !rs.next() ){
              String errMsg = "File Not Found : " + id[ii];
              // No version existed yet at that time, so this index fails with a not-found message.
              throw new OZRepositoryException(errMsg);
            }else{
              version = rs.getInt(1);
            }
          
            String[] filePath = adapter.fu.getFilePath(file_id, version);
            fileName = filePath;
            
            // Closed and cleared here because the next iteration reassigns rs; finally then only
            // closes a result set that is still open.
            rs.close();
            rs = null;
          }
          else {
            // Version -1 names the current copy, the file each check-in overwrites with its newest
            // content.
            fileName = adapter.fu.getFilePath(file_id, -1);
          }

          // The stream is returned open; closing it is up to the caller.
          InputStream inputStream = adapter.fu.openStream(fileName[0] + "/" + fileName[1]);
          
          istream[ii] = inputStream;
        }
        catch(OZRepositoryException ex) {
          // A failure leaves a null stream at this index and writes its code and text into the
          // caller's arrays, which must be as long as id.
          istream[ii] = null;
          errorCode[ii] = ex.getErrorCode();
          StringBuffer eMsg = new StringBuffer();
          eMsg.append(ex.toString());
          eMsg.append("//");
          eMsg.append(StringUtil.getStackTrace(ex));
          errorMessage[ii] = eMsg.toString();
          dbUtil.error(ex.getMessage(),ex);

        }

      }

      return istream;
    }
    catch (Exception ex) {
      String errmsg = "fail to get item: ";
      conn.rollback();
      dbUtil.error(errmsg + ex.getMessage(), ex);
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, errmsg + ex.getMessage());
    }
    finally {
      StreamCloser.close(rs);
      StreamCloser.close(stmt);
      dbUtil.freeConn(conn);
    }
  }
  
  /*
   * 権限チェックなしで最新のアイテムを取得する。
   */
  public InputStream[] getItemStreams(String[] id, int[] errorCode, String[] errorMessage, long since) throws OZRepositoryException {
    // error side
    if( id == null ) {
      // Works like getItems but without admin or permission checks, and always opens the current
      // copy, version -1.
      String errMsg = "ERROR : Item ID is null.";
      throw new OZRepositoryException(errMsg);
    }
    
    // OZR ファイル数の上限を超えている場合はアイテムを取得させない。
    if( adapter.getOZRLimitFail() ) {
      throw new OZRepositoryException(13001000, "The number of allowed OZR files has been exceeded.");
    }

    OZConnection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    
    try {
      conn = dbUtil.getConn();
      stmt = conn.createStatement();
      
      InputStream[] istream = new InputStream[id.length];

      for (int ii = 0; ii < id.length; ii++) {
        try {
        	// Paths are normalized in the caller's array here as well.
        	id[ii] = PathNormalizer.normalize(id[ii]);
        	
          // (1)ファイルＩＤ を調べる
          int[] idInt = dbUtil.getID(stmt, id[ii], "oz_item");
          int file_id = idInt[0];

          String[] fileName = null;

          fileName = adapter.fu.getFilePath(file_id, -1);
          
          InputStream inputStream = adapter.fu.openStream(fileName[0] + "/" + fileName[1]);
          
          istream[ii] = inputStream;
        }
        catch(OZRepositoryException ex) {
          // Per-index failure, reported as in getItems; the remaining paths are still processed.
          istream[ii] = null;
          errorCode[ii] = ex.getErrorCode();
          StringBuffer eMsg = new StringBuffer();
          eMsg.append(ex.toString());
          eMsg.append("//");
          eMsg.append(StringUtil.getStackTrace(ex));
          errorMessage[ii] = eMsg.toString();
          dbUtil.error(ex.getMessage(),ex);

        }

      }

      return istream;
    }
    catch (Exception ex) {
      String errmsg = "fail to get item: ";
      conn.rollback();
      dbUtil.error(errmsg + ex.getMessage(), ex);
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, errmsg + ex.getMessage());
    }
    finally {
      StreamCloser.close(rs);
      StreamCloser.close(stmt);
      dbUtil.freeConn(conn);
    }
  }

  public InputStream[] getItems(Object user,String[] id,boolean[] keepCheckoutFile,
        long[] lastmodified,int[] errorCode,String[] errorMessage)throws OZRepositoryException{
        
        // Delegates with since 0, so the timestamp comparison is made against the current copy.
        return getItems(user, id, keepCheckoutFile, lastmodified, errorCode, errorMessage, 0L);
    }
  
  public InputStream[] getItems(Object user,String[] id,boolean[] keepCheckoutFile,
      long[] lastmodified,int[] errorCode,String[] errorMessage, long since)throws OZRepositoryException{

    // error side
    if(id == null) {
      // Like the since-aware getItems, but skips files the caller already has: lastmodified
      // carries the caller's timestamps in and the new ones out.
      throw new OZRepositoryException("ERROR : Item ID is null.");
    }

    // OZR ファイル数の上限を超えている場合はアイテムを取得させない。
    if(adapter.getOZRLimitFail()) {
      throw new OZRepositoryException(13001000, "The number of allowed OZR files has been exceeded.");
    }

    OZConnection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    
    try {
      conn = dbUtil.getConn();
      stmt = conn.createStatement();
      boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString());
      
      InputStream[] stream = new InputStream[id.length];
      InputStream inputStream = null;

      for (int ii = 0; ii < id.length; ii++) {
        try {
        	id[ii] = PathNormalizer.normalize(id[ii]);
        	
          if(!isAdmin){
            // (2)itemに取得権があるか？
            if(!adapter.getAuth().hasPermissionByName(user.toString(),adapter.makePermMask((byte) 2, 0),id[ii])) {
              throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_R, user + " is not permission by item : " + id[ii]);
            }
          }

          // (1)ファイルＩＤ を調べる
          int[] idInt = dbUtil.getID(stmt, id[ii], "oz_item");
          int file_id = idInt[0];

          String[] fileName = null;
          
          // since 指定があれば履歴から取得する
          if( since > 0L ) {
            Date sencDate = new Date(since);
              String sql1 = "SELECT version "
                  + " FROM " + dbUtil.getTableName("oz_item_history_ex")
                  + " WHERE oz_item_history_ex.id = " + file_id
                  + " and chkin_time <= " + dbUtil.toDateType(sencDate)
                  + " ORDER BY chkin_time desc";
            rs = dbUtil.executeQuery(stmt, sql1 );
            int version;
            if( !rs.next() ){
              String errMsg = "File Not Found : " + id[ii];
              throw new OZRepositoryException(errMsg);
            }else{
              version = rs.getInt(1);
            }
          
            String[] filePath = adapter.fu.getFilePath(file_id, version);
            fileName = filePath;
            
            rs.close();
            rs = null;
          }
          else {
            fileName = adapter.fu.getFilePath(file_id, -1);
          }
          
          // Built from the same two parts that openStream receives below, so the timestamp
          // compared is that of the file that would be sent.
          File delf = new File(fileName[0] + "/" + fileName[1]);
          try {
            long delfTime = OZRDBUtil.getLastModifiedTime(delf);
            // Equal timestamps mean the caller's copy is current: the stream stays null and the
            // slot is reset to 0. Otherwise the file is opened and the slot gets its time; caller
            // 1000 against file 1200 yields a stream and 1200.
            if(lastmodified[ii] ==  delfTime) {
              lastmodified[ii] = 0L;
              stream[ii] = null;
            }
            else {
              inputStream = adapter.fu.openStream(fileName[0] + "/" + fileName[1]);
              stream[ii] = inputStream;
              lastmodified[ii] = OZRDBUtil.getLastModifiedTime(delf);
            }
          }
          catch(Exception ex) {
            // Any failure reading the time or opening the file becomes a not-found error for this
            // index only.
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, "File Not Found :" + delf.getAbsolutePath());
          }
        }
        catch(OZRepositoryException ex) {
          stream[ii] = null;
          errorCode[ii] = ex.getErrorCode();
          StringBuffer eMsg = new StringBuffer();
          eMsg.append(ex.toString());
          eMsg.append("//");
          eMsg.append(StringUtil.getStackTrace(ex));
          errorMessage[ii] = eMsg.toString();
          dbUtil.error(ex.getMessage(),ex);
        }
      }

      return stream;
    }
    catch (Exception ex) {
      String errmsg = "fail to get item: ";
      conn.rollback();
      dbUtil.error(errmsg + ex.getMessage(), ex);
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, errmsg + ex.getMessage());
    }
    finally {
      StreamCloser.close(rs);
      StreamCloser.close(stmt);
      dbUtil.freeConn(conn);
    }
  }

  /*
   * アイテムをチェックアウトし、更新されていれば最新のアイテムを返す。
   */
  public InputStream[] checkOutItems(Object user,String[] id,String[] localPath,long[] lastmodified,String[] comment,
                  int[] errorCode,String[] errorMessage,String chkOutSrc) throws OZRepositoryException{

        // A null id array fails at once; localPath, lastmodified and comment are read at the same
        // index as id, so each must be at least as long.
        if(id == null){
            throw new OZRepositoryException("ERROR : Item ID is null.");
        }

        OZConnection conn = null;
        Statement stmt = null;
        
        try{
            conn = dbUtil.getConn();
            stmt = conn.createStatement();

            // The user's numeric id is looked up once and written into chkout_uid for every item
            // in the batch.
            int[] uID = dbUtil.getUserID(stmt , user.toString());
            int userId = uID[0];
            boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString());
            InputStream[] istream = new InputStream[id.length];

            for(int ii = 0;ii < id.length; ii++){
              try{
                if(!isAdmin){
                  // (2)itemに変更権があるか？
                  if(!adapter.getAuth().hasPermissionByName(user.toString(),adapter.makePermMask((byte) 4, 0),id[ii])) {
                    throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, user + " is not permission by item : " + id[ii]);
                  }
                }
                // checkOutAndFetch runs on its own connection; the connection here serves only the
                // user lookup.
                istream[ii] = checkOutAndFetch(id[ii],userId,localPath[ii],lastmodified[ii], comment[ii]);
              }
              catch(OZRepositoryException ex){
                istream[ii] = null;
                errorCode[ii] = ex.getErrorCode();
                StringBuffer eMsg = new StringBuffer();
                eMsg.append(ex.toString());
                eMsg.append("//");
                eMsg.append(StringUtil.getStackTrace(ex));
                errorMessage[ii] = eMsg.toString();
                
                logger.error(ex.getMessage(),ex);
              }
            }

            return istream;
        }
        catch(Exception ex){

            String errMsg = "fail to check out item: ";
            conn.rollback();
            logger.error(errMsg+ex.getMessage(), ex);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CHECKIN, errMsg+ex.getMessage());
        }
        finally{
            StreamCloser.close(stmt);
            dbUtil.freeConn(conn);
        }
    }

  /*
   * アイテムをチェックアウトし、結果のみを返す。
   */
  public boolean[] checkOutItem(Object user,String[] id,String[] localPath,long[] lastmodified,String[] comment,
                  int[] errorCode,String[] errorMessage,boolean checkDate) throws OZRepositoryException{

        // Same batch loop as checkOutItems, but each index yields a success flag and no file
        // content is ever fetched.
        if(id == null){
            throw new OZRepositoryException("ERROR : Item ID is null.");
        }

        OZConnection conn = null;
        Statement stmt = null;
        
        try{
            conn = dbUtil.getConn();
            stmt = conn.createStatement();

            int[] uID = dbUtil.getUserID(stmt , user.toString());
            int userId = uID[0];
            boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString());
            boolean[] flag = new boolean[id.length];

            for(int ii = 0;ii < id.length; ii++){
              try{
                if(!isAdmin){
                  // (2)itemに変更権があるか？
                  if(!adapter.getAuth().hasPermissionByName(user.toString(),adapter.makePermMask((byte) 4, 0),id[ii])) {
                    throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, user + " is not permission by item : " + id[ii]);
                  }
                }
                // checkOutRecord takes its own connection and either returns true after marking
                // the checkout or throws, which lands in the catch below.
                flag[ii] = checkOutRecord(id[ii],userId,localPath[ii],lastmodified[ii], comment[ii], true);
              }
              catch(OZRepositoryException ex){
                flag[ii] = false;
                errorCode[ii] = ex.getErrorCode();
                StringBuffer eMsg = new StringBuffer();
                eMsg.append(ex.toString());
                eMsg.append("//");
                eMsg.append(StringUtil.getStackTrace(ex));
                errorMessage[ii] = eMsg.toString();
                
                logger.error(ex.getMessage(),ex);
              }
            }

            return flag;
        }
        catch(Exception ex){

            String errMsg = "fail to check out item: ";
            conn.rollback();
            logger.error(errMsg+ex.getMessage(), ex);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CHECKIN, errMsg+ex.getMessage());
        }
        finally{
            StreamCloser.close(stmt);
            dbUtil.freeConn(conn);
        }
    }

  /**
	 * 
	 * アイテムをチェックアウトします。
	 * 
	 * @param itemId
	 * @param userId
	 * @param outFolderId
	 * @param lastModified
	 * @param comment
	 * @return 最新のアイテム
	 * @throws OZRepositoryException
	 */
  private InputStream checkOutAndFetch(String itemId,int userId,String outFolderId,long lastModified,String comment) throws OZRepositoryException{

        OZConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String sql = "";
        InputStream inputStream = null;

        try{
            conn = dbUtil.getConn();
            stmt = conn.createStatement();
            
            // Only rows with org = 1 are considered; a path matching none fails with a cannot-find
            // message.
            sql = "SELECT * FROM "+dbUtil.getTableName("oz_item")+"  WHERE oz_item.full_path = '"+dbUtil.makeQueryString(itemId)+"'"+
                  "   AND oz_item.org = 1";
    
            rs = dbUtil.executeQuery(stmt, sql);
    
            if(!rs.next()){
              throw new OZRepositoryException(OZErrorCode.makeMsgCannotFindAhasB("an item", "an id", (itemId+"")));
            }
    
            // Columns are read by position: 1 id, 3 name, 6 update time, 10 checked-out flag, 12
            // checkout user id. Any change to oz_item's column order changes what these reads
            // return.
            int fileId = rs.getInt(1);
            int chkoutUserId = rs.getInt(12);
            String itemName = rs.getString(3);
            long lastUpdateTime = rs.getTimestamp(6).getTime();
            int isCheckouted = rs.getInt(10);

            // Closed before the next query runs on the same statement.
            rs.close();

            // Content is sent only when the stored copy is newer than the caller's: update time
            // 2000 against lastModified 1500 opens a stream, 1500 against 1500 leaves it null. A
            // caller passing 0 gets the file whenever the stored time is positive.
            if(lastUpdateTime > lastModified){
            
                String[] fileName = adapter.fu.getFilePath(fileId,-1);
                inputStream = adapter.fu.openStream(fileName[0]+"/"+fileName[1]);
            }

            // An item already checked out, by anyone including this user, is refused; the holder's
            // name from oz_user column 3 goes into the message, or 'unknown user' when no user row
            // matches.
            if(isCheckouted > 0){
                rs = dbUtil.executeQuery(stmt, "SELECT * FROM "+dbUtil.getTableName("oz_user")+" WHERE id = "+chkoutUserId);
                if(rs.next()){
                    String chkoutUser = rs.getString(3);
                    rs.close();
                    throw new OZRepositoryException("the item '"+itemName+"' is already checked out by user '"+chkoutUser+"'");
                }
                else{
                    rs.close();
                    throw new OZRepositoryException("the item '"+itemName+"' is already checked out by unknown user");
                }
            }

            // A null comment leaves chkout_cmt untouched; otherwise it is set in the same UPDATE.
            if(comment != null)comment = "chkout_cmt = '"+dbUtil.makeQueryString(comment)+"', ";
            else comment = "";
            // Marks the checkout with folder, holder id and flag 1, and moves update_time to now,
            // the value later compared against callers' lastModified.
            sql = "UPDATE "+dbUtil.getTableName("oz_item")+"    SET chkout_folder = '" + dbUtil.escapeString(outFolderId) + "',"+
                  "        chkout_uid = " + userId +","+
                  "        is_chked_out = 1, "+comment+"       update_time = "+dbUtil.toDateType(new Date())+ " WHERE id = " + fileId+" AND org = 1";
    
            dbUtil.executeQueryUpdate(stmt, sql);
            // Null when the caller's copy was already current.
            return inputStream;
        }
        catch(Exception ex){

            String errMsg = "fail to check out item: ";
            conn.rollback();
            logger.error(errMsg+ex.getMessage(), ex);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CHECKOUT, errMsg+ex.getMessage());
        }
        finally{
            StreamCloser.close(rs);
            StreamCloser.close(stmt);
            dbUtil.freeConn(conn);
        }
    }

  /**
	 * 
	 * アイテムのチェックアウトを行います。
	 * 
	 * @param itemId
	 * @param userId
	 * @param outFolderId
	 * @param lastModified
	 * @param comment
	 * @param checkDate
	 * @return チェックアウトの結果
	 * @throws OZRepositoryException
	 */
  private boolean checkOutRecord(String itemId,int userId,String outFolderId,long lastModified,String comment,boolean checkDate) throws OZRepositoryException{

        OZConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String sql = "";

        try{
            conn = dbUtil.getConn();
            stmt = conn.createStatement();
            
            sql = "SELECT * FROM "+dbUtil.getTableName("oz_item")+"  WHERE oz_item.full_path = '"+dbUtil.makeQueryString(itemId)+"'"+
                  "   AND oz_item.org = 1";
    
            rs = dbUtil.executeQuery(stmt, sql);
    
            if(!rs.next()){
              throw new OZRepositoryException(OZErrorCode.makeMsgCannotFindAhasB("an item", "an id", (itemId+"")));
            }
    
            // Same positional reads as checkOutAndFetch; no file is opened here.
            int fileId = rs.getInt(1);
            int chkoutUserId = rs.getInt(12);
            String itemName = rs.getString(3);
            rs.getTimestamp(6).getTime();
            int isCheckouted = rs.getInt(10);

            rs.close();

            // The already-checked-out refusal and the UPDATE below behave as in checkOutAndFetch;
            // true is returned only once the UPDATE has run.
            if(isCheckouted > 0){
                rs = dbUtil.executeQuery(stmt, "SELECT * FROM "+dbUtil.getTableName("oz_user")+" WHERE id = "+chkoutUserId);
                if(rs.next()){
                    String chkoutUser = rs.getString(3);
                    rs.close();
                    throw new OZRepositoryException("the item '"+itemName+"' is already checked out by user '"+chkoutUser+"'");
                }
                else{
                    rs.close();
                    throw new OZRepositoryException("the item '"+itemName+"' is already checked out by unknown user");
                }
            }

            if(comment != null)comment = "chkout_cmt = '"+dbUtil.makeQueryString(comment)+"', ";
            else comment = "";
            sql = "UPDATE "+dbUtil.getTableName("oz_item")+"    SET chkout_folder = '" + dbUtil.escapeString(outFolderId) + "',"+
                  "        chkout_uid = " + userId +","+
                  "        is_chked_out = 1, "+comment+"       update_time = "+dbUtil.toDateType(new Date())+ " WHERE id = " + fileId+" AND org = 1";
    
            dbUtil.executeQueryUpdate(stmt, sql);
            return true;
        }
        catch(Exception ex){

            String errMsg = "fail to check out item: ";
            conn.rollback();
            logger.error(errMsg+ex.getMessage(), ex);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CHECKOUT, errMsg+ex.getMessage());
        }
        finally{
            StreamCloser.close(rs);
            StreamCloser.close(stmt);
            dbUtil.freeConn(conn);
        }
    }

  /**
   * Checks in each item from the matching istream, creating a new version. Admins also get an
   * oz_user_history row with operation code 22 for each item that succeeds.
   */
  public boolean[] checkInItem(Object user,String[] itemID,InputStream[] istream,String comment,boolean[] keepCheckingOut,
                  int[] errorCode,String[] errorMessage,String chkInCmt) throws OZRepositoryException{

        if(itemID == null){
            throw new OZRepositoryException("ERROR : Item IDs is null.");
        }

        OZConnection conn = null;
        Statement stmt = null;
        
        try{
            conn = dbUtil.getConn();
            stmt = conn.createStatement();

            int[] uID = dbUtil.getUserID(stmt , user.toString());
            int userId = uID[0];
            boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString());

            boolean[] flag = new boolean[itemID.length];
            
            for(int i = 0;i<itemID.length;i++){
              try{
                if(!isAdmin){
                  // (2)itemに変更権があるか？
                  if(!adapter.getAuth().hasPermissionByName(user.toString(),adapter.makePermMask((byte) 4, 0),itemID[i])) {
                    throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, user + " is not permission by item : " + itemID[i]);
                  }
                }
                // istream and keepCheckingOut are indexed like itemID; comment becomes both the
                // checkout comment and the history comment, and chkInCmt is passed as src.
                flag[i] = checkInRecord(itemID[i],userId,istream[i],keepCheckingOut[i], comment, chkInCmt);
                if(isAdmin && flag[i]){
                  String path = dbUtil.makeQueryString(itemID[i]);
                  String query = "INSERT INTO " + dbUtil.getTableName("oz_user_history") + " VALUES(" + dbUtil.toDateType(new Date()) + "," + 22 + ",'"+path+"','"+dbUtil.makeQueryString(chkInCmt)+"','"+dbUtil.makeQueryString(user.toString())+"')";
                  // The audit insert goes through this outer statement, not the one checkInRecord
                  // used.
                  dbUtil.executeQueryUpdate(stmt, query);
                }
              }
              catch(OZRepositoryException ex){
                flag[i] = false;
                errorCode[i] = ex.getErrorCode();
                StringBuffer eMsg = new StringBuffer();
                eMsg.append(ex.toString());
                eMsg.append("//");
                eMsg.append(StringUtil.getStackTrace(ex));
                errorMessage[i] = eMsg.toString();
                logger.error(ex.getMessage(),ex);
              }
            }

            return flag;
        }
        catch (Exception ex) {
            String errMsg = "fail to check in item: ";
            conn.rollback();
            logger.error(errMsg + ex.getMessage(), ex);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CHECKIN, errMsg+ex.getMessage());
        }
        finally{
          // Closes the statement by hand; an error while closing is ignored so the connection is
          // still freed.
          try{
            if(stmt != null)stmt.close();
            stmt = null;
          }
          catch(Exception ex){}
          dbUtil.freeConn(conn);
        }
    }

  /**
   * Same as the previous checkInItem, except that each index also carries a description, which
   * checkInWithDesc writes onto the item row.
   */
  public boolean[] checkInItem(Object user,String[] itemID,InputStream[] istream,String[] desc,String comment,boolean[] keepCheckingOut,
      int[] errorCode,String[] errorMessage,String chkInCmt) throws OZRepositoryException{


      if(itemID == null){
          throw new OZRepositoryException("ERROR : Item IDs is null.");
      }

      OZConnection conn = null;
      Statement stmt = null;
 
      try{
          conn = dbUtil.getConn();
          stmt = conn.createStatement();

          int[] uID = dbUtil.getUserID(stmt , user.toString());
          int userId = uID[0];
          boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString());
     
          boolean[] flag = new boolean[itemID.length];
          
          for(int i = 0;i<itemID.length;i++){
            try{
              if(!isAdmin){
                // (2)itemに変更権があるか？
                if(!adapter.getAuth().hasPermissionByName(user.toString(),adapter.makePermMask((byte) 4, 0),itemID[i])) {
                  throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, user + " is not permission by item : " + itemID[i]);
                }
              }
              // desc is indexed like itemID, so it must be at least as long.
              flag[i] = checkInWithDesc(itemID[i],userId,istream[i],desc[i],keepCheckingOut[i], comment, chkInCmt);
              if(isAdmin && flag[i]){
                String path = dbUtil.makeQueryString(itemID[i]);
                String query = "INSERT INTO " + dbUtil.getTableName("oz_user_history") + " VALUES(" + dbUtil.toDateType(new Date()) + "," + 22 + ",'"+path+"','"+dbUtil.makeQueryString(chkInCmt)+"','"+dbUtil.makeQueryString(user.toString())+"')";
                dbUtil.executeQueryUpdate(stmt, query);
              }
            }
            catch(OZRepositoryException ex){
              flag[i] = false;
              errorCode[i] = ex.getErrorCode();
              StringBuffer eMsg = new StringBuffer();
              eMsg.append(ex.toString());
              eMsg.append("//");
              eMsg.append(StringUtil.getStackTrace(ex));
              errorMessage[i] = eMsg.toString();
              logger.error(ex.getMessage(),ex);
            }
          }

          return flag;
      }
      catch (Exception ex) {
          String errMsg = "fail to check in item: ";
          conn.rollback();
          logger.error(errMsg + ex.getMessage(), ex);
          throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CHECKIN, errMsg+ex.getMessage());
      }
      finally{
        try{
          if(stmt != null)stmt.close();
          stmt = null;
        }
        catch(Exception ex){}
        dbUtil.freeConn(conn);
      }
   }
  
  /**
	 * 
	 * チェックインを行います。（内部用）
	 * 
	 * @param itemId
	 * @param userId
	 * @param in
	 * @param keepCheckout
	 * @param comment
	 * @param src
	 * @return チェックインの結果
	 * @throws OZRepositoryException
	 */
  private boolean checkInRecord(String itemId,int userId,InputStream in,boolean keepCheckout,String comment,String src) throws OZRepositoryException{
        
        OZConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String sql = "";

        try{
            conn = dbUtil.getConn();
            stmt = conn.createStatement();

            // Resolves the path to its numeric id with getID, taking element 0.
            int[] idInt = dbUtil.getID(stmt,itemId,"oz_item");
            int fileId = idInt[0];
             
            // The join needs chkout_uid to match an oz_user row; when none does, no row comes back
            // and the check-in fails as 'checked out by another user'.
            sql = "SELECT oz_item.*, oz_user.name FROM "+dbUtil.getTableName("oz_item")+", "+dbUtil.getTableName("oz_user")+
                  "  WHERE oz_item.id = "+fileId+" AND oz_item.org = 1 AND oz_item.chkout_uid = oz_user.id";

            rs = dbUtil.executeQuery(stmt, sql);
            
            if(!rs.next()){
                throw new OZRepositoryException(" item '"+itemId+"' is checked out by another user");
            }

            // Positions: 12 checkout user id, 3 name, 13 current version, 4 read as the checkout
            // folder, 15 the joined user name, 11 the original name. The new version is the stored
            // one plus 1, so 4 becomes 5.
            int chkoutUserID = rs.getInt(12);
            String fileName = rs.getString(3);
            int version = rs.getInt(13) + 1;
            String checkoutFolder = rs.getString(4);
            String chkinUserName = rs.getString(15);
            String originalName = rs.getString(11);
            rs.close();
            
            // -1 in chkout_uid marks an item that is not checked out; releasing a checkout below
            // writes the same value.
            if(chkoutUserID == -1){
                throw new OZRepositoryException(" item '"+fileName+"' is not checked out");
            }

            // Only the user holding the checkout can check in.
            if(chkoutUserID != userId){
                throw new OZRepositoryException(" item '"+fileName+"' is checked out by another user");
            }
            
            // Releasing clears folder, holder and flag; with keepCheckout they stay and only
            // version, comment and time advance.
            if(!keepCheckout){
                sql = "UPDATE "+dbUtil.getTableName("oz_item")+"    SET chkout_folder = '',"+
                      "       chkout_uid = -1,"+
                      "       is_chked_out = 0,"+
                      "       chkout_cmt = '"+dbUtil.makeQueryString(comment)+"',"+
                      "       version = " + version + ", " + 
                      "       update_time = "+dbUtil.toDateType(new Date())+
                      " WHERE id = "+fileId+" AND org = 1";
            }
            else{
                sql = "UPDATE "+dbUtil.getTableName("oz_item")+"    SET version = "+version+", " +
                                                               "       chkout_cmt = '"+dbUtil.makeQueryString(comment)+"',"+
                                                               "       update_time = "+dbUtil.toDateType(new Date())+" WHERE id = "+fileId+" AND org = 1";
            }

            int isSuccess = dbUtil.executeQueryUpdate(stmt, sql);

            // Each check-in adds one history row for the new version with the holder's name, the
            // current time, the original name, the comment and a null last column.
            sql = "INSERT INTO "+dbUtil.getTableName("oz_item_history_ex")+
                  " VALUES("+fileId+
                  ", "+version+
                  ", '"+dbUtil.makeQueryString(chkinUserName)+"'"+
                  ", "+dbUtil.toDateType(new Date())+
                  ", '"+dbUtil.escapeString(originalName)+"'"+
                  ","+"'"+dbUtil.makeQueryString(comment)+"'"+
                  ","+"null"+
                  " )";

            isSuccess += dbUtil.executeQueryUpdate(stmt, sql);

            // Content is first written to the new version's own location, then that file is copied
            // over the version -1 copy so later plain reads get the newest content.
            String[] fileOutName = adapter.fu.getFilePath(fileId, version);
            // This consumes in; copyToLocal rewinds it afterwards.
            adapter.fu.writeItemFile(fileOutName[0], fileOutName[1], in,checkoutFolder);

            String retrievFrom = fileOutName[0] + "/" + fileOutName[1];
            fileOutName = adapter.fu.getFilePath(fileId, -1);
            adapter.fu.copyFile(retrievFrom, fileOutName[0]+"/"+fileOutName[1]);

            // 保存期間を過ぎた履歴を削除
            if(OZRDBRepositoryAdapter.HISTORY_ITEM_VALID_DAYS > 0) {
              // Pruning only runs when HISTORY_ITEM_VALID_DAYS is positive; expire is that many
              // days before now, for example 30 days before today.
              GregorianCalendar calendar = new GregorianCalendar();
              calendar.add(Calendar.DAY_OF_MONTH, -1*OZRDBRepositoryAdapter.HISTORY_ITEM_VALID_DAYS);
              Date expire = calendar.getTime();

              sql = "SELECT chkin_time, version FROM " + dbUtil.getTableName("oz_item_history_ex") + " WHERE id = " + fileId + " ORDER BY version";
              rs = dbUtil.executeQuery(stmt, sql);

              // Walks history in version order, deleting the file of each leading version older
              // than expire except versions 0 and below, and stops at the first row that is recent
              // or is the version just added. That new row was inserted above on this connection,
              // so the loop stops on a row and getInt(2) below reads it.
              while(rs.next()) {
                if(rs.getDate(1).before(expire) && rs.getInt(2) != version) {
                  if(rs.getInt(2) > 0) {
                    adapter.fu.deleteVersions(fileId, rs.getInt(2), rs.getInt(2));
                  }
                }
                else {
                  break;
                }
              }
              // Worked example: versions 1 and 2 older than expire, 3 recent, 4 new. The files of
              // 1 and 2 are deleted, the loop stops at 3, and history rows 1 to 2 are removed. If
              // the first row already stops the loop, only rows below it, if any, are removed.
              int storeBorder = rs.getInt(2);
              rs.close();
              if(storeBorder > 0) {
                sql = "DELETE " + "  FROM " + dbUtil.getTableName("oz_item_history_ex") + "  WHERE id = " + fileId + "   AND version between 1 AND " + (storeBorder-1);
                dbUtil.executeQueryUpdate(stmt, sql);
              }
            }

            if(localCopy) {// ローカルファイルにコピー
            	// Writes the same content to basePath/itemId once the stream has been rewound.
            	copyToLocal(itemId, in);
            }
            
            return true;
        }
        catch (Exception ex) {
            String errMsg = "fail to check in item: ";
            // Rolls back the item update, history insert and pruning deletes made on this
            // connection.
            conn.rollback();
            logger.error(errMsg + ex.getMessage(), ex);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CHECKIN, errMsg+ex.getMessage());
        }
        finally{
            StreamCloser.close(rs);
            StreamCloser.close(stmt);
            dbUtil.freeConn(conn);
        }
    }
  
  /**
   * Identical to checkInRecord, except that both UPDATE variants also set description to desc.
   */
  private boolean checkInWithDesc(String itemId,int userId,InputStream in,String desc,boolean keepCheckout,String comment,String src) throws OZRepositoryException{

      OZConnection conn = null;
      Statement stmt = null;
      ResultSet rs = null;
      String sql = "";

      try{
          conn = dbUtil.getConn();
          stmt = conn.createStatement();

          int[] idInt = dbUtil.getID(stmt,itemId,"oz_item");
          int fileId = idInt[0];
           
          sql = "SELECT oz_item.*, oz_user.name FROM "+dbUtil.getTableName("oz_item")+", "+dbUtil.getTableName("oz_user")+
                "  WHERE oz_item.id = "+fileId+" AND oz_item.org = 1 AND oz_item.chkout_uid = oz_user.id";

          rs = dbUtil.executeQuery(stmt, sql);
          
          if(!rs.next()){
              throw new OZRepositoryException(" item '"+itemId+"' is checked out by another user");
          }

          int chkoutUserID = rs.getInt(12);
          String fileName = rs.getString(3);
          int version = rs.getInt(13) + 1;
          String checkoutFolder = rs.getString(4);
          String chkinUserName = rs.getString(15);
          String originalName = rs.getString(11);
          rs.close();
          
          if(chkoutUserID == -1){
              throw new OZRepositoryException(" item '"+fileName+"' is not checked out");
          }

          if(chkoutUserID != userId){
              throw new OZRepositoryException(" item '"+fileName+"' is checked out by another user");
          }
          
          if(!keepCheckout){
              sql = "UPDATE "+dbUtil.getTableName("oz_item")+"    SET chkout_folder = '',"+
                    "       chkout_uid = -1,"+
                    "       is_chked_out = 0,"+
                    "       chkout_cmt = '"+dbUtil.makeQueryString(comment)+"',"+
                    "       version = " + version + 
                    " ,      update_time = "+dbUtil.toDateType(new Date())+
                    " ,      description = '"+dbUtil.makeQueryString(desc)+"' "+
                    " WHERE id = "+fileId+" AND org = 1";
          }
          else{
              sql = "UPDATE "+dbUtil.getTableName("oz_item")+"    SET version = "+version+", " +
                                                             "       chkout_cmt = '"+dbUtil.makeQueryString(comment)+"',"+
                                                             "       update_time = "+dbUtil.toDateType(new Date())+
                                                             " ,      description = '"+dbUtil.makeQueryString(desc)+"' "+
                                                             " WHERE id = "+fileId+" AND org = 1";
          }

          int isSuccess = dbUtil.executeQueryUpdate(stmt, sql);

          sql = "INSERT INTO "+dbUtil.getTableName("oz_item_history_ex")+
                " VALUES("+fileId+
                ", "+version+
                ", '"+dbUtil.makeQueryString(chkinUserName)+"'"+
                ", "+dbUtil.toDateType(new Date())+
                ", '"+dbUtil.escapeString(originalName)+"'"+
                ","+"'"+dbUtil.makeQueryString(comment)+"'"+
                ","+"null"+
                " )";

          isSuccess += dbUtil.executeQueryUpdate(stmt, sql);

          String[] fileOutName = adapter.fu.getFilePath(fileId, version);
          adapter.fu.writeItemFile(fileOutName[0], fileOutName[1], in,checkoutFolder);

          String retrievFrom = fileOutName[0] + "/" + fileOutName[1];
          fileOutName = adapter.fu.getFilePath(fileId, -1);
          adapter.fu.copyFile(retrievFrom, fileOutName[0]+"/"+fileOutName[1]);

          // 保存期間を過ぎた履歴を削除
          if(OZRDBRepositoryAdapter.HISTORY_ITEM_VALID_DAYS > 0) {
            // Same history pruning as in checkInRecord, measured against the version just added.
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.add(Calendar.DAY_OF_MONTH, -1*OZRDBRepositoryAdapter.HISTORY_ITEM_VALID_DAYS);
            Date expire = calendar.getTime();

            sql = "SELECT chkin_time, version FROM " + dbUtil.getTableName("oz_item_history_ex") + " WHERE id = " + fileId + " ORDER BY version";
            rs = dbUtil.executeQuery(stmt, sql);

            while(rs.next()) {
              if(rs.getDate(1).before(expire) && rs.getInt(2) != version) {
                if(rs.getInt(2) > 0) {
                  adapter.fu.deleteVersions(fileId, rs.getInt(2), rs.getInt(2));
                }
              }
              else {
                break;
              }
            }
            int storeBorder = rs.getInt(2);
            rs.close();
            if(storeBorder > 0) {
              sql = "DELETE " + "  FROM " + dbUtil.getTableName("oz_item_history_ex") + "  WHERE id = " + fileId + "   AND version between 1 AND " + (storeBorder-1);
              dbUtil.executeQueryUpdate(stmt, sql);
            }
          }

          if(localCopy) {// ローカルファイルにコピー
          	// Mirrors the checked-in content under basePath as checkInRecord does.
          	copyToLocal(itemId, in);
          }
          
          return true;
      }
      catch (Exception ex) {
          String errMsg = "fail to check in item: ";
          conn.rollback();
          logger.error(errMsg + ex.getMessage(), ex);
          throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CHECKIN, errMsg+ex.getMessage());
      }
      finally{
          StreamCloser.close(rs);
          StreamCloser.close(stmt);
          dbUtil.freeConn(conn);
      }
  }

  /**
	 * 
	 * 登録毎にベースフォルダにコピーします。
	 * 
	 * @param itemId
	 * @param stream
	 * @throws OZRepositoryException
	 */
  private void copyToLocal(String itemId, InputStream stream) throws OZRepositoryException {

    // itemId must be non-null; stream is the one the repository file was just written from.
    if (itemId == null) {
      throw new OZRepositoryException("ERROR : Item IDs is null.");
    }

    BufferedOutputStream fos = null;

    try {
    	// Rewinds to the stream's mark so the bytes already consumed by the repository write are
    	// read again. A stream without reset support throws IOException here, which is rethrown as
    	// a check-in error.
    	stream.reset();
    	
      File src = new File(basePath, itemId);
      // Protection is judged on the helper's relative path; a protected target refuses the
      // check-in, and the catch below rethrows it with the CHECKIN code.
      if (protectedFiles.isProtectedFile(localRepo.relativePath(src))) {
        throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_NOT_ACCEPTABLE, "'" + itemId + "' is System protection file");
      }
      if (!src.getParentFile().exists()) {
        // Missing parent folders are created so items in new subfolders can be mirrored.
        src.getParentFile().mkdirs();
      }
      // Opened with append false, so any previous content is replaced.
      fos = new BufferedOutputStream(new FileOutputStream(src.getAbsolutePath(), false));

      int writeByte = 0;
      byte[] inByte = new byte[bufferSize];
      // Copies in bufferSize chunks until read returns -1.
      while (stream != null && (writeByte = stream.read(inByte)) >= 0) {
        fos.write(inByte, 0, writeByte);
      }
      
    }
    catch (Exception ex) {
    	throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CHECKIN, ex.getMessage());
    }
    finally {
      StreamCloser.close(fos);
    }
  }
  
    /**
     * Cancels checkouts item by item; getLatest asks for the current content back at the same
     * index.
     */
    public InputStream[] undoCheckOutItem(Object user,String[] itemID,boolean[] getLatest,
                      int[] errorCode,String[] errorMessage) throws OZRepositoryException {
                  
        if(itemID == null){
            throw new OZRepositoryException("ERROR : Item IDs is null.");
        }

        boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString());

        InputStream[] istream = new InputStream[itemID.length];

        for(int i = 0;i<itemID.length;i++){
          try{
            if(!isAdmin){
              // (2)itemに変更権があるか？
              if(!adapter.getAuth().hasPermissionByName(user.toString(),adapter.makePermMask((byte) 4, 0),itemID[i])) {
                throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, user + " is not permission by item : " + itemID[i]);
              }
            }
            // The user object and its string form are both passed; the string picks the oz_user
            // row.
            istream [i] =undoCheckOutRecord(user,itemID[i],user.toString(),getLatest[i]);
          }
          catch(OZRepositoryException ex){
            istream[i] = null;
            errorCode[i] = ex.getErrorCode();
            StringBuffer eMsg = new StringBuffer();
            eMsg.append(ex.toString());
            eMsg.append("//");
            eMsg.append(StringUtil.getStackTrace(ex));
            errorMessage[i] = eMsg.toString();
            logger.error(ex.getMessage(),ex);
          }
        }
        return istream;
    }

  /**
	 * 
	 * アイテムのチェックアウトを取り消す。
	 * 
	 * @param user
	 * @param itemID
	 * @param name
	 * @param getLatest
	 * @return チェックアウトを取り消した際の最新アイテム
	 * @throws OZRepositoryException
	 */
	private InputStream undoCheckOutRecord(Object user, String itemID, String name, boolean getLatest) throws OZRepositoryException {

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		String sql = "";

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();
			
			// Admins match the item by path alone, joined with their own user row, so they can
			// undo anyone's checkout; other users only match items whose chkout_uid is their own
			// id.
			if(adapter.getRepositoryUser().isCheckAdmin(user,name)){
			  sql = " select oz_item.id from "+dbUtil.getTableName("oz_item")+", "+dbUtil.getTableName("oz_user")+
			        "  where oz_user.name = '" + dbUtil.makeQueryString(name) + "' and oz_item.full_path = '" + dbUtil.makeQueryString(itemID)+"' ";
			}
			else{
			  sql = " select oz_item.id from "+dbUtil.getTableName("oz_item")+", "+dbUtil.getTableName("oz_user")+
			        "  where oz_item.chkout_uid = oz_user.id " +
			        " and oz_user.name = '" + dbUtil.makeQueryString(name) + "' and oz_item.full_path = '" + dbUtil.makeQueryString(itemID)+"' ";
			}

			rs = dbUtil.executeQuery(stmt, sql);

      InputStream inputStream = null;

			if (!rs.next()) {
			  // No match means the item is not checked out by this user or the path or name is
			  // unknown; all of these give the same message.
			  throw new OZRepositoryException(" item '"+itemID+"' is checked out by another user");
			}
			else {
				int fileId = rs.getInt(1);
        rs.close();
        // The current copy, version -1, is opened before the checkout is cleared.
        if(getLatest) {
  			  String[] fileName = adapter.fu.getFilePath(fileId, -1);
  			  inputStream = adapter.fu.openStream(fileName[0] + "/" + fileName[1]);
        }

				// Clears holder, folder, comment and flag without touching version or update_time,
				// so nothing is recorded as checked in.
				sql = "UPDATE "
						+ dbUtil.getTableName("oz_item")
						+ "    SET chkout_folder = '',"
						+ "       chkout_uid = -1, "
						+ "       chkout_cmt = '',"
						+ "       is_chked_out = 0 "
						+ " WHERE id = " + fileId +" AND org = 1";

				dbUtil.executeQueryUpdate(stmt, sql);
			}
			return inputStream;
		} catch (Exception ex) {
			String errMsg = "fail to undo check out item: ";
			conn.rollback();
			logger.error(errMsg + ex.getMessage(), ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_UNDO_CHECKOUT, errMsg + ex.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			dbUtil.freeConn(conn);
		}
	}

  /**
   * 
   * ユーザがチェックアウトしたアイテムかを判定する。
   */
    public boolean[] isCheckOutUser(Object user,String[] itemID) throws OZRepositoryException {
        boolean[] flag = null;
        // Any failure for an item, including an empty path, becomes false for that index rather
        // than an exception.
        if(itemID == null){
            throw new OZRepositoryException("ERROR : Item IDs is null.");
        }

        flag = new boolean[itemID.length];

        for(int i = 0;i<itemID.length;i++){
          try{
            flag[i] = isCheckedOutBy(itemID[i],user.toString());
          }
          catch(OZRepositoryException ex){
            flag[i] = false;
          }
        }
        return flag;
    }

  /**
   * True only when the item's chkout_uid joins to a user row with exactly this name; unknown paths
   * give false rather than an error.
   */
  private boolean isCheckedOutBy(String itemID,String userName) throws OZRepositoryException
  {
    if(itemID == null || "".equals(itemID)) {
      String errMsg = "ERROR : Item ID :" + itemID;
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_NOT_FOUND, errMsg);
    }

    OZConnection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      conn = dbUtil.getConn();
      stmt = conn.createStatement();
    		
      // 指定ユーザがチェックアウトしているかを調べる
      String sql = " select oz_user.id from "+dbUtil.getTableName("oz_item")+", "+dbUtil.getTableName("oz_user")+
                   "  where oz_item.chkout_uid = oz_user.id " +
                   " and oz_user.name = '" + dbUtil.makeQueryString(userName) + "' and oz_item.full_path = '" + dbUtil.makeQueryString(itemID)+"' ";
      rs = dbUtil.executeQuery(stmt,sql);

      // パスが見つからない場合はエラーにせず、ただ false を返す仕様
      if( !rs.next() ) { // データがなかった場合
        return false;
      }

      return true;
    }
    catch(Exception ex) {
      conn.rollback();
      logger.error(ex.getMessage(), ex);
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_NOT_FOUND, ex.getMessage());
    }
    finally {
      StreamCloser.close(rs);
      StreamCloser.close(stmt);
      dbUtil.freeConn(conn);
    }
  }
  

  /*
   * アイテムの作成。未サポート。
   */
  public String[] createItem(Object user,String[] parentID,String[] itemName,
                InputStream[] istream,String comment,long[] lastmodified,
                int[] errorCode, String[] errorMessage) throws OZRepositoryException {
    // Not supported, like the other createItem overloads.
    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
  }

  /**
   * Sets UPDATE_TIME to the given millisecond time for the item at that full_path, which changes
   * what checkOutAndFetch compares against a caller's lastModified. Guests are refused; a path
   * matching no row still returns true.
   */
  public boolean modifyItemTime(Object user, String id, long time) throws OZRepositoryException {

    if(OZRDBUtil.isAccessGuest(user.toString())){
      throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, user + " is not permission by item : " + id);
    }
    OZConnection conn = null;
    Statement stmt = null;

    try {
      conn = dbUtil.getConn();
      stmt = conn.createStatement();

      String sql = " update "
          + dbUtil.getTableName("oz_item")
          + " set UPDATE_TIME = "+dbUtil.toDateType(new Date(time))+" where full_path = '" + dbUtil.makeQueryString(id) + "'";
      dbUtil.executeQueryUpdate(stmt, sql);
    }
    catch (Exception ex) {
      conn.rollback();
      logger.error(ex.getMessage(), ex);
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_UPDATE_DESCRIPTION, ex.getMessage());
    }
    finally {
      StreamCloser.close(stmt);
      dbUtil.freeConn(conn);
    }
    return true;
  }

  /*
   * 	チェックイン
   *	 指定日付を優先して登録日にセット。
   */
  public boolean[] checkInItem(Object user,String[] itemID,InputStream[] istream,String comment,boolean[] keepCheckingOut,
                  long[] lastmodified,int[] errorCode,String[] errorMessage) throws OZRepositoryException{

        // Check-in variant whose per-index lastmodified becomes the recorded time of the new
        // version instead of now; no audit row is written.
        if(itemID == null) {
            throw new OZRepositoryException("ERROR : Item IDs is null.");
        }

        OZConnection conn = null;
        Statement stmt = null;
        try{
            conn = dbUtil.getConn();
            stmt = conn.createStatement();

            int[] uID = dbUtil.getUserID(stmt , user.toString());
            int userId = uID[0];
            boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString());

            boolean[] flag = new boolean[itemID.length];
            
            for(int i = 0;i<itemID.length;i++){

              try{
                if(!isAdmin){
                  // (2)itemに変更権があるか？
                  if(!adapter.getAuth().hasPermissionByName(user.toString(),adapter.makePermMask((byte) 4, 0),itemID[i])) {
                    throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, user + " is not permission by item : " + itemID[i]);
                  }
                }
                // lastmodified is indexed like itemID and goes to checkInWithTime as the time to
                // record.
                flag[i] = checkInWithTime(itemID[i],userId,istream[i],keepCheckingOut[i],comment,lastmodified[i]);
              }
              catch(OZRepositoryException ex){
                flag[i] = false;
                errorCode[i] = ex.getErrorCode();
                StringBuffer eMsg = new StringBuffer();
                eMsg.append(ex.toString());
                eMsg.append("//");
                eMsg.append(StringUtil.getStackTrace(ex));
                errorMessage[i] = eMsg.toString();
                logger.error(ex.getMessage(),ex);
              }
            }
            return flag;
        }
        catch (Exception ex) {
            String errMsg = "fail to check in item: ";
            conn.rollback();
            logger.error(errMsg + ex.getMessage(), ex);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CHECKIN, errMsg+ex.getMessage());
        }
        finally{
          StreamCloser.close(stmt);
          dbUtil.freeConn(conn);
        }
    }

	/**
	 * 
	 * チェックイン（指定日時使用）を行います。（内部用）
	 * 
	 * @param itemId
	 * @param userId
	 * @param in
	 * @param keepCheckout
	 * @param comment
	 * @param time
	 * @return チェックインの結果
	 * @throws OZRepositoryException
	 */
	private boolean checkInWithTime(String itemId, int userId, InputStream in, boolean keepCheckout, String comment, long time) throws OZRepositoryException {

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sql = "";

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();
			// Flow follows checkInRecord, with time used for update_time and for the history row's
			// chkin_time.
			int[] idInt = dbUtil.getID(stmt, itemId, "oz_item");
			int fileId = idInt[0];

			sql = "SELECT oz_item.*, oz_user.name FROM " + dbUtil.getTableName("oz_item") + ", " + dbUtil.getTableName("oz_user") + "  WHERE oz_item.id = " + fileId + " AND oz_item.org = 1 AND oz_item.chkout_uid = oz_user.id";

			rs = dbUtil.executeQuery(stmt, sql);

			if (!rs.next()) {
				throw new OZRepositoryException(" item '" + itemId + "' is checked out by another user");
			}

			int chkoutUserID = rs.getInt(12);
			String fileName = rs.getString(3);
			int version = rs.getInt(13) + 1;
			String checkoutFolder = rs.getString(4);
			String chkinUserName = rs.getString(15);
			String originalName = rs.getString(11);
			rs.close();

			// Only the holder's id passes; there is no separate message for an item that is not
			// checked out.
			if (chkoutUserID != userId) {
				throw new OZRepositoryException("fail to check in item: item '" + fileName + "' is checked out by another user");
			}

			if (!keepCheckout) {
				sql = "UPDATE " + dbUtil.getTableName("oz_item") + "    SET chkout_folder = '',"
						+ "       chkout_uid = -1," + "       is_chked_out = 0,"
						+ "       chkout_cmt = '" + dbUtil.makeQueryString(comment) + "'," + "       version = " + version + ", "
						+ "       update_time = " + dbUtil.toDateType(new Date(time))
						+ " WHERE id = " + fileId + " AND org = 1";
			} else {
				sql = "UPDATE " + dbUtil.getTableName("oz_item") + "    SET version = " + version + ", "
						+ "       chkout_cmt = '" + dbUtil.makeQueryString(comment) + "'," + "       update_time = "
						+ dbUtil.toDateType(new Date(time)) + " WHERE id = " + fileId + " AND org = 1";
			}

			int isSuccess = dbUtil.executeQueryUpdate(stmt, sql);

			// chkin_time takes the supplied time, so since-based reads treat this version as
			// existing from that moment; a time in the past makes it visible to earlier since
			// values.
			sql = "INSERT INTO " + dbUtil.getTableName("oz_item_history_ex") + " VALUES(" + fileId + ", " + version
					+ ", '" + chkinUserName + "'" + ", " + dbUtil.toDateType(new Date(time)) + ", " + "'"
					+ dbUtil.escapeString(originalName) + "'," + "'" + dbUtil.makeQueryString(comment) + "',"
					+ "null )";

			isSuccess += dbUtil.executeQueryUpdate(stmt, sql);

			String[] fileOutName = adapter.fu.getFilePath(fileId, version);
			adapter.fu.writeItemFile(fileOutName[0], fileOutName[1], in, checkoutFolder);

			String retrievFrom = fileOutName[0] + "/" + fileOutName[1];
			fileOutName = adapter.fu.getFilePath(fileId, -1);
			adapter.fu.copyFile(retrievFrom, fileOutName[0] + "/" + fileOutName[1]);

			// 保存期間を過ぎた履歴を削除
			if (OZRDBRepositoryAdapter.HISTORY_ITEM_VALID_DAYS > 0) {
				// Pruning still measures expire from the real current date, not from time.
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.add(Calendar.DAY_OF_MONTH, -1 * OZRDBRepositoryAdapter.HISTORY_ITEM_VALID_DAYS);
				Date expire = calendar.getTime();

				sql = "SELECT chkin_time, version FROM " + dbUtil.getTableName("oz_item_history_ex") + " WHERE id = " + fileId + " ORDER BY version";
				rs = dbUtil.executeQuery(stmt, sql);

				while (rs.next()) {
					if (rs.getDate(1).before(expire) && rs.getInt(2) != version) {
						if (rs.getInt(2) > 0) {
							adapter.fu.deleteVersions(fileId, rs.getInt(2), rs.getInt(2));
						}
					} else {
						break;
					}
				}
				int storeBorder = rs.getInt(2);
				rs.close();
				if (storeBorder > 0) {
					sql = "DELETE " + "  FROM " + dbUtil.getTableName("oz_item_history_ex")
							+ "  WHERE id = " + fileId + "   AND version between 1 AND " + (storeBorder - 1);
					dbUtil.executeQueryUpdate(stmt, sql);
				}
			}

			if (localCopy) {// ローカルファイルにコピー
				// Mirrors the content under basePath as the other check-ins do.
				copyToLocal(itemId, in);
			}
			
			return true;
		} catch (Exception ex) {
			String errMsg = "fail to check in item: ";
			conn.rollback();
			logger.error(errMsg + ex.getMessage(), ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CHECKIN, errMsg + ex.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			dbUtil.freeConn(conn);
		}
	}

  /*
   * 指定カテゴリ配下のアイテム情報を取得。
   */
  public IOZItemInfoList getItemInfoListInCategory(Object user,String dirPath,boolean recursive) throws OZRepositoryException {
      
      OZConnection conn = null;
      Statement stmt = null;
      ResultSet rs = null;
      ResultSet dirRs = null;
      String sql;
      
      OZItemInfoListImpl itemlist = new OZItemInfoListImpl();

      try {
          conn = dbUtil.getConn();
          stmt = conn.createStatement();
          
          // The category path resolves to its id in oz_category.
          int[] idInt = dbUtil.getID(stmt,dirPath,"oz_category");
          int dirId = idInt[0];
          
          Vector idlist = new Vector();
          // Recursive mode gathers category ids through selectDescendants on the adapter's tree
          // helper, with the owning user joined in.
          if(recursive) {// recusive
              Vector parentID = new Vector();
              parentID.addElement(new Integer(dirId));
              dirRs = adapter.dbtree.selectDescendants(stmt , "oz_category",parentID,", oz_user.name",
                          ", oz_user"," AND P1.u_id = oz_user.id ");
              while(dirRs.next()){
                  idlist.add(new Integer(dirRs.getInt(1)));
              }
              // An empty descendant list is replaced by -1 so the id condition built below still
              // has a value.
              if(idlist.size() == 0) {
                  idlist.add(new Integer(-1));
              }
              dirRs.close();
              dirRs = null;
          }
          else{
              // Non-recursive mode covers only items directly inside dirPath.
              idlist.add(new Integer(dirId));
          }
        
          // idlist の順番に取得したいので order by をつける・・・
          sql = "SELECT oz_item.*, "
          + "       oz_user1.name chkout_user_name, "
          + "       oz_category.name category_name, "
          + "       oz_category.full_path category_full_path "
          + ", chkin_cmt"
          + "   FROM " + dbUtil.getTableName("oz_item") + ", "
          + dbUtil.getTableName("oz_user") + " oz_user1, "
          + dbUtil.getTableName("oz_user") + " oz_user2, "
          + dbUtil.getTableName("oz_category") + " ,"
          + dbUtil.getTableName("oz_item_history_ex")
          + " WHERE " + dbUtil.makeParamString(idlist,"oz_category.id")
          + "   AND oz_category.id = oz_item.p_id "
          + "   AND oz_user1.id = oz_item.chkout_uid "
          + "   AND oz_user2.id = oz_item.u_id"
          + " AND (oz_item.id=oz_item_history_ex.id AND oz_item.version=oz_item_history_ex.version) "
          // itemName では order by しにくい・・・
          + " ORDER BY oz_category.lft ASC";

          // Rows come ordered by oz_category.lft ascending, so items are grouped by category, not
          // sorted by name; within one category the database's order applies.
          rs = dbUtil.executeQuery(stmt, sql);
          Vector vecUserTable = new Vector();
          // The list starts empty, so a category with no items yields an empty list rather than an
          // error.
          itemlist = adapter.makeItemInfoList(itemlist, rs , (byte)0, "", vecUserTable, new Hashtable());
      }
      catch(Exception ex) {
        String errMsg = "fail to get item list in category: ";
        conn.rollback();
        logger.error(errMsg + ex.getMessage(), ex);
        // Any failure, including an unknown category path, rolls back and reports the
        // GET_ITEM_LIST code.
        throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_GET_ITEM_LIST, errMsg+ex.getMessage());
      }
      finally {
          StreamCloser.close(rs);
          StreamCloser.close(dirRs);
          StreamCloser.close(stmt);
          dbUtil.freeConn(conn);
      }
      
      return itemlist;
  }
  
  /*
   * アイテムの最新ファイルの格納パスを返す。
   */
  public String getItemPathById(String id) throws OZRepositoryException {
    OZConnection conn = null;
    Statement stmt = null;

    try {
      conn = dbUtil.getConn();
      stmt = conn.createStatement();
      // Normalized before lookup; the result is the storage path of the current copy, version -1,
      // joined with '/'.
      id = PathNormalizer.normalize(id);

      int[] idInt = dbUtil.getID(stmt, id, "oz_item");
      int itemId = idInt[0];
      
      String[] fileName = adapter.fu.getFilePath(itemId,-1);

      return fileName[0]+"/"+fileName[1];
    }
    catch (Exception ex) {
      // Every failure, including an unknown path, reports the GET code.
      logger.error(ex.getMessage(), ex);
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, ex.getMessage());
    }
    finally {
      StreamCloser.close(stmt);
      dbUtil.freeConn(conn);
    }
  }
  
  /**
   * Returns the version of the item's history row with the latest chkin_time. After
   * checkInWithTime records a past time this can be lower than the current version: version 3
   * recorded at 100 and version 2 at 200 give 2.
   */
  public int getItemVersionByDatetime(Object user, String fullPath) throws OZRepositoryException {
    if (fullPath == null) {
      throw new OZRepositoryException("ERROR : Item IDs is null.");
    }

    OZConnection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    int retval = 0;

    try {
      conn = dbUtil.getConn();
      stmt = conn.createStatement();
      
      // チェックイン日時が最新の履歴のバージョンを返す。
      String sqlGetVersion = "SELECT oz_item_history_ex.version from " +
      dbUtil.getTableName("oz_item_history_ex") + "," +
      dbUtil.getTableName("oz_item") +  
      "  WHERE oz_item.full_path = '" + dbUtil.makeQueryString(fullPath) + "'" +
      " AND oz_item.id=oz_item_history_ex.id " +
      " ORDER BY oz_item_history_ex.chkin_time DESC ";

      // Runs through stmt directly rather than dbUtil.executeQuery.
      rs = stmt.executeQuery(sqlGetVersion);

      if (rs.next()) {
        return rs.getInt(1);
      } else {
        // Caught below and rethrown with the GET code.
        throw new OZRepositoryException("item not found");
      }
    }
    catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, ex.getMessage());
    }
    finally {
      StreamCloser.close(rs);
      StreamCloser.close(stmt);
      dbUtil.freeConn(conn);
    }
  }

  /**
   * Delegates with an empty history comment; like every createItem here it ends in the
   * not-supported exception.
   */
  public String[] createItem(Object user,String[] parentID,String[] itemName,
                InputStream[] istream,String comment,
                int[] errorCode, String[] errorMessage) throws OZRepositoryException {
    return createItem(user, parentID, itemName, istream, comment, errorCode, errorMessage, "");
  }

  /**
   * Delegates with an empty comment, so an admin rename's audit row stores an empty comment.
   */
  public String modifyItemName(Object user, String itemID, String newItemName, String desc) throws OZRepositoryException {
    return modifyItemName(user, itemID, newItemName, desc, "");
  }

  /**
   * Delegates with an empty historyCmt, which deleteItemRecord writes as the audit comment.
   */
  public boolean[] deleteItem(Object user, String[] itemID, boolean[] folder, String comment, int[] errorCode, String[] errorMessage)
      throws OZRepositoryException {
    return deleteItem(user, itemID, folder, comment, errorCode, errorMessage, "");
  }

  /**
   * Returns streams: it forwards to checkOutItems with an empty chkOutSrc.
   */
  public InputStream[] checkOutItem(Object user,String[] id,String[] localPath,long[] lastmodified,String[] comment,
                  int[] errorCode,String[] errorMessage) throws OZRepositoryException{
    return checkOutItems(user, id, localPath, lastmodified, comment, errorCode, errorMessage, "");
  }

  public boolean[] checkInItem(Object user,String[] itemID,InputStream[] istream,String comment,boolean[] keepCheckingOut,
                  int[] errorCode,String[] errorMessage) throws OZRepositoryException{
    // Forwards with an empty chkInCmt, so admin audit rows carry an empty comment.
    return checkInItem(user, itemID, istream, comment, keepCheckingOut, errorCode, errorMessage, "");
  }

  /**************************************
   * ガード機能
   **************************************/

  public InputStream[] getItemsGuarded(Object user, String[] id, boolean[] keepCheckoutFile, 
        long[] lastmodifiedTime, int[] errorCode, String[] errorMessage, 
        long since, int repositoryItemOpeType) throws OZRepositoryException {

	    // guest ユーザの読込み・チェックアウト時はベースフォルダから直接取得する
	    if( OZRDBUtil.isAccessGuest(user.toString()) && 
	        ((repositoryItemOpeType == 1) || (repositoryItemOpeType == 16)) ) {

	      // issue error
	      if(id == null) {
	        // Only guests doing operation types 1 or 16 reach this branch; their files are read
	        // straight from basePath by path, with no database lookup. Everyone else falls through
	        // to getItems at the end.
	        throw new OZRepositoryException("ERROR : Item ID is null.");
	      }

	      // OZR ファイル数の上限を超えている場合はアイテムを取得させない。
	      if( adapter.getOZRLimitFail() ) {
	        // The OZR limit blocks guest reads as well.
	        throw new OZRepositoryException(13001000, "The number of allowed OZR files has been exceeded.");
	      }
	      
	      // do work
		  BufferedInputStream[] istream = new BufferedInputStream[id.length];
	
	      for (int ii = 0; ii < id.length; ii++) {
	        try {
        	  File delf = null;
	          // Paths containing '../' or '..\' are refused before touching the file system;
	          // isUnderBasePath then rejects any other route out of basePath, such as a symbolic
	          // link.
	          if( (id[ii].indexOf("../") >= 0) || (id[ii].indexOf("..\\") >= 0) ) {
	          	String errMsg = "ERROR : Item file name is not exists :" + id[ii];
		        throw new OZRepositoryException(errMsg);
	          }
	          else{
	        	delf = new File(basePath,id[ii]);
	          }
	          if( !isUnderBasePath(delf) ) {
	          	String errMsg = "ERROR : Item file name is not exists :" + id[ii];
		        throw new OZRepositoryException(errMsg);
	          }
	          // A missing file fails only this index.
	          if( !delf.exists() ) {
	          	throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, "File Not Found :"+delf.getAbsolutePath());
	          }
	          
	          try {
	        	  // Uses LocalFileHelper's seconds value, so guests get back and send in
	        	  // timestamps in that unit rather than the one getItems uses.
	        	  long delfTime = LocalFileHelper.getLastModifiedSeconds(delf);
	            // 更新チェックを行う。
	            if(lastmodifiedTime[ii] ==  delfTime) {
	              // Unchanged file: null stream and 0, as in getItems.
	              lastmodifiedTime[ii] = 0L;
	              istream[ii] = null;
	            }
	            else {
	              // 本来のファイル
	              istream[ii] = new BufferedInputStream(new FileInputStream(delf), this.bufferSize);
	              // The returned time is read again after opening the stream.
	              lastmodifiedTime[ii] = LocalFileHelper.getLastModifiedSeconds(delf);
	            }
	          }
	          catch(Exception ex) {
	            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, "File Not Found :"+delf.getAbsolutePath());
	          }
	          delf = null;
	        }
	        catch(Exception ex) {
	          // Every failure in the guest path, whatever its cause, reports error code 10606004
	          // and resets the time slot to 0.
	          dbUtil.error(ex.getMessage(),ex);
	          errorCode[ii] = 10606004;
	          StringBuffer eMsg = new StringBuffer();
	          eMsg.append(ex.toString());
	          eMsg.append("//");
	          eMsg.append(StringUtil.getStackTrace(ex));
	          errorMessage[ii] = eMsg.toString();
	          istream[ii] = null;
	          lastmodifiedTime[ii] = 0L;
	          
	        }
	      }

	      return istream;
	  
	    }
	  // Non-guests, and guests with other operation types, take the database path with its
	  // permission checks.
	  return getItems(user, id, keepCheckoutFile, lastmodifiedTime, errorCode, errorMessage, since);
  }
  
  public InputStream[] getItemStreamsGuarded(Object user, String[] id, int[] errorCode, 
              String[] errorMessage, long since, int repositoryItemOpeType) throws OZRepositoryException {

	    // guest ユーザの読込み・チェックアウト時はベースフォルダから直接取得する
	    if( OZRDBUtil.isAccessGuest(user.toString()) && 
	        ((repositoryItemOpeType == 1) || (repositoryItemOpeType == 16)) ) {

	      // OZR ファイル数の上限を超えている場合はアイテムを取得させない。
	      if( adapter.getOZRLimitFail() ) {
	        // Guest branch without change detection: every accepted path is opened.
	        throw new OZRepositoryException(13001000, "The number of allowed OZR files has been exceeded.");
	      }

	      // issue error
        if( id == null ) {
          String errMsg = "ERROR : Item ID is null.";
          throw new OZRepositoryException(errMsg);
        }
	      
	      // do work
	      BufferedInputStream[] istream = new BufferedInputStream[id.length];
	
	      for (int ii = 0; ii < id.length; ii++) {
	        try {
        	  File delf = null;
	          if( (id[ii].indexOf("../") >= 0) || (id[ii].indexOf("..\\") >= 0) ) {
	          	String errMsg = "ERROR : Item file name is not exists :" + id[ii];
		        throw new OZRepositoryException(errMsg);
	          }
	          // A missing file surfaces when FileInputStream is opened and is reported like any
	          // other failure, with code 10606004.
	          delf = new File(basePath,id[ii]);
	          if( !isUnderBasePath(delf) ) {
	          	String errMsg = "ERROR : Item file name is not exists :" + id[ii];
		        throw new OZRepositoryException(errMsg);
	          }

	          // 本来のファイル
	          istream[ii] = new BufferedInputStream(new FileInputStream(delf), this.bufferSize);
	          delf = null;
	        }
	        catch(Exception ex) {
	          dbUtil.error(ex.getMessage(),ex);
	          errorCode[ii] = 10606004;
	          StringBuffer eMsg = new StringBuffer();
	          eMsg.append(ex.toString());
	          eMsg.append("//");
	          eMsg.append(StringUtil.getStackTrace(ex));
	          errorMessage[ii] = eMsg.toString();
	          istream[ii] = null;
	        }
	      }

	      return istream;
	  
	    }
	  // Non-guest callers get the database read with permission checks and the since selection.
	  return getItems(user, id, errorCode, errorMessage, since);
  }
  	  
  /**
   * For guests doing operation types 1 or 16 this builds item info from the file under basePath
   * instead of the database; everyone else gets getItemInfo.
   */
  public IOZItemInfo getItemInfoGuarded(Object user, String itemID, int repositoryItemOpeType) throws OZRepositoryException {

	    // 場合分け
	    if( OZRDBUtil.isAccessGuest(user.toString()) && 
		((repositoryItemOpeType == 1) || 
		(repositoryItemOpeType == 16)) )
	    {
		    // error side
		    if( itemID == null || "".equals(itemID)) {
		    	String errMsg = "ERROR : Item ID :" + itemID;
		    	throw new OZRepositoryException(errMsg);
	        }
		    // Same '../' and '..\' refusal as the guarded reads, followed by the canonical base
		    // test.
		    if( (itemID.indexOf("../") >= 0) || (itemID.indexOf("..\\") >= 0) ) {
		    	String errMsg = "ERROR : Item file name is not exists :" + itemID;
		        throw new OZRepositoryException(errMsg);
	        }


	        // main work
		    File delf = new File(basePath,itemID);
		    if( !isUnderBasePath(delf) ) {
		    	String errMsg = "ERROR : Item file name is not exists :" + itemID;
		        throw new OZRepositoryException(errMsg);
		    }
		    // The info comes from the file alone: checked out to the calling user, not deletable,
		    // empty text fields, and size and last-modified time from the file system.
		    if( delf.exists() ) {
		    	OZItemInfoImpl retVal =  new OZItemInfoImpl();

		    	// Category id is the parent folder relative to basePath; the names use the
		    	// helper's own relative path.
		    	retVal.setCategoryID(localRepo.relativePathFrom(basePath,delf.getParentFile()));
				retVal.setCategoryName(localRepo.relativePath(delf.getParentFile()));
				retVal.setCheckOut(true);
				retVal.setCheckOutLocalPath("");
				retVal.setCheckOutUser(user.toString());
				retVal.setComment("");
				retVal.setComment("");
				retVal.setCreateUserID("");
				retVal.setCreateUserName("");
				retVal.setDeletable(false);
				retVal.setDesc("");
				retVal.setItemID(localRepo.relativePathFrom(basePath,delf));
				retVal.setItemName(localRepo.relativePath(delf));
		        // 編集権だけではなく、削除権も付与する。
        if(OZServer.isBareStandAlone) {
          // フルパーミッション
          retVal.setPerm(7);
        }
        else {
          //通常コンテンツパーミッション
          if( OZRDBUtil.isAccessGuest(user.toString()) ) {
            // guest
  			    retVal.setPerm(3);
          }
  		    else {
  			    retVal.setPerm(7);
          }
        }
				// Millisecond time from File.lastModified, unlike the seconds used by
				// getItemsGuarded.
				retVal.setUpdateTime(delf.lastModified());
				retVal.setSize(delf.length());

		    	delf = null;
		    	return retVal;
	        }
		    else {
		    	String errMsg = "ERROR : Item file name is not exists :" + itemID;
		        throw new OZRepositoryException(errMsg);
	        }
	    }
	    // All other callers get the database-backed item info.
	    return getItemInfo(user, itemID);
  }
  
}
