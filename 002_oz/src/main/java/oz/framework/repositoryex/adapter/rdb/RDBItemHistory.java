package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import oz.framework.db.OZConnection;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryItemHistory;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.webconsole.util.StreamCloser;
import oz.framework.errorcode.OZErrorCode;

/**
 * 아이템에 대한 히스토리를 관리한다.
 */
public class RDBItemHistory implements OZRepositoryItemHistory {
	private OZRDBRepositoryAdapter adapter = null;

	public OZLog log = null;

	/**
	 * These fields are static, so every instance shares them. Each constructor call overwrites
	 * repositoryPath and bufferSize for all instances.
	 */
	public static String repositoryPath = "";
	public static int bufferSize = 8192;;

	/**
	 * This field is also static and shared, so setLatestDir on any instance changes it for all of
	 * them. copyToLatest stays per instance.
	 */
	public static String latestDir = "";
	private boolean copyToLatest = false;

	OZRDBUtil dbUtil = null;

	/**
	 * 생성자
	 * @param p_adapter RDB 리파지토리 어댑터.
	 * @param p_log 로거.
	 * @param p_savePath 파일이 저장될 경로.
	 * @param p_bufferSize 버퍼 크기.
	 */
	public RDBItemHistory(OZRDBRepositoryAdapter p_adapter, OZLog p_log, String p_savePath, int p_bufferSize) {
		this.adapter = p_adapter;
		repositoryPath = p_savePath;
		bufferSize = p_bufferSize;

		// The adapter must be non-null with its db set, because every query here goes through
		// dbUtil.
		this.dbUtil = this.adapter.db;

		log = p_log;
	}
	/**
	 * 최신버전이 위치할 디렉토리를 설정한다.
	 * 초기값은 ""이다.
	 * @param dir 최신버전이 복사될 디렉토리.
	 */
	public void setLatestDir(String dir) {
		latestDir = dir;
	}
	/**
	 * rollback 시 최신버전 디렉토리로 파일을 복사할지 설정한다.
	 */
	public void setCopyToLatest(boolean copyToLatest) {
		// This flag is read only in rollBackItem.
		this.copyToLatest=copyToLatest;
	}

	/**
	 * Return the mapped RDB repository adapter
	 */
	public IOZRepository getOZRepository() {
		return this.adapter;
	}

	/**
	 * 이 객체가 사용하는 접근모드를 제공한다. 접근모드로 다음값이 있다.
	 * <ul>
	 * <li>503 : 히스토리 아이템 용</li>
	 * </ul>
	 */
	public int getAccessTypeItemHistory() {
	    return 503;
	}

	/**
	 * 아이템을 지정한 버전을 최신 버전으로 변경한다.
	 * @param p_user 사용자 객체.
	 * @param p_itemPath 아이템의 ID ( full path )
	 * @param p_version 버전.
	 * @param p_desc 설명.
	 * @return true
	 * @throws OZRepositoryException
	 *             exception
	 */
	public boolean rollBackItem(Object p_user, final String p_itemPath, int p_version, String p_desc) throws OZRepositoryException {
		// if user isn't admin, check the user's permission on the item
		if(adapter.getRepositoryUser().isCheckAdmin(p_user, p_user.toString()) == false) {
	        if(this.adapter.getAuth().hasPermissionByName(p_user.toString(),adapter.makePermMask((byte) 4, 0),p_itemPath) == false)
	        {
	            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, p_user + " is not permission by item : " + p_itemPath);
	        }
		}

		OZConnection dbc = null;
		Statement stmt = null;
		String targetName = "";

		ResultSet rs = null;
		try {
			dbc = this.dbUtil.getConn();
			stmt = dbc.createStatement();
			String sql = "SELECT id, version FROM " + this.dbUtil.getTableName("oz_item")
				+ "  where full_path = '" + this.dbUtil.makeQueryString(p_itemPath)+"'"
				+ " AND org = 1";

			rs = this.dbUtil.executeQuery(stmt, sql);
			// The not-found exception is thrown inside the try, so the catch rewraps it under
			// MNGR_REPOSITORY_ITEM_ROLLBACK with the "fail to rollback item: " prefix. Only the
			// row with org = 1 is looked at.
			if(rs.next() == false)
			{
				rs.close();
				throw new OZRepositoryException("fail to rollback item: item has id '" + p_itemPath + "' and over version '" + p_version + "' not found");
			}

			int id = rs.getInt("id");
			int lastVersion = rs.getInt("version");
			rs.close();

			//최신 버전을 rollback해준다.
			sql = "UPDATE " + this.dbUtil.getTableName("oz_item")
				+ "    SET version = " + p_version + ","
				+ "        update_time = " + this.dbUtil.toDateType(new Date())
				+ " WHERE id = " + id
				+ "   AND org = 1";
			// The steps run in this order: set the current version, remove history rows above
			// p_version, then remove their files. For example, with lastVersion 7 and p_version 4,
			// history rows 1 to 4 stay and the files of versions 5 to 7 are deleted.
			this.dbUtil.executeQueryUpdate(stmt, sql);

			//history를 지워준다.
			sql = "DELETE"
			       + "   FROM " + this.dbUtil.getTableName("oz_item_history_ex")
			       + "  WHERE id = " + id
			       + "   AND version > " + p_version;
			this.dbUtil.executeQueryUpdate(stmt, sql);

			//clean the items.
			this.adapter.fu.deleteVersions(id, p_version+1, lastVersion);

			// getFilePath gives a directory and a file name, which are joined with "/". Version -1
			// gives the path that is passed as the latest copy target.
			String[] values = adapter.fu.getFilePath(id, p_version);
			String targetFileName = values[0] + "/" + values[1];
			values = adapter.fu.getFilePath(id, -1);
			String latestTargetFileName = values[0] + "/" + values[1];

			adapter.fu.copyToLatest(targetFileName, latestTargetFileName);

			// copyFile only logs its failures, so rollBackItem still returns true when this extra
			// copy fails.
			if(copyToLatest)
				copyFile(targetFileName, p_itemPath);

			return true;
		}
		catch(Exception e) {

			String t_errMsg = "fail to rollback item: ";
			dbc.rollback();
			log.error(t_errMsg + e.getMessage(),e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_ROLLBACK,
					t_errMsg + e.getMessage());
		}
		finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			this.dbUtil.freeConn(dbc);
		}
	}
	/**
	 * 지정한 파일을 최신버전 디렉토리에 문서 이름으로 복사한다. 실패하면 로그만 남긴다.
	 */
	private void copyFile(String p_targetFile, String p_docName) throws OZRepositoryException {
		// The copy buffer has a fixed size here, and the bufferSize field is not used.
		final int BUFFER_SIZE = 1024;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(p_targetFile);
			// p_docName is the item's full path, so the target is latestDir, then a separator,
			// then that path. For latestDir "/latest" and item "/a/b.ozr" this gives
			// "/latest//a/b.ozr". FileOutputStream does not create missing parent directories, and
			// that case ends in the logged IOException.
			fos = new FileOutputStream(latestDir + File.separator + p_docName);
			byte[] buffer = new byte[BUFFER_SIZE];
			// read returns -1 only at end of file, so the loop stops there.
			for(int len;(len= fis.read(buffer))>=0;) {
				fos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			log.error("fail to copy item to latest version: ", e);
		} finally {
			StreamCloser.closeQuietly(fis);
			StreamCloser.closeQuietly(fos);
		}
	}
	/**
	 * 아이템을 지정한 버전을 자바의 InputStream 객체로 돌려준다.
	 * @param p_user 사용자 객체.
	 * @param p_id 아이템의 ID ( full path )
	 * @param p_version 버전.
	 * @return 지정한 버전의 아이템 스트림.
	 * @throws OZRepositoryException
	 */
	public InputStream getItemByVersion(Object p_user, String p_id, int p_version) throws OZRepositoryException {
		// if user isn't admin, check the user's permission on the item
		if(adapter.getRepositoryUser().isCheckAdmin(p_user, p_user.toString()) == false) {
	        if(this.adapter.getAuth().hasPermissionByName(p_user.toString(),adapter.makePermMask((byte) 4, 0),p_id) == false)
	        {
	            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_R, p_user + " is not permission by item : " + p_id);
	        }
		}

		OZConnection dbc = null;
		Statement stmt = null;
		String targetName = "";
		try {
			dbc = this.dbUtil.getConn();
			stmt = dbc.createStatement();

			// The first element of the array from getID is used as the numeric item id.
			int id = this.dbUtil.getID(stmt, p_id, "oz_item")[0];
			String[] values = adapter.fu.getFilePath(id, p_version);
			targetName = values[0] + "/" + values[1];
			// The caller owns the returned stream and must close it. The finally block closes only
			// the statement and the connection.
			return new BufferedInputStream(new FileInputStream(targetName));
		}
		catch(Exception e) {
			String t_errMsg = "fail to get item at '" + targetName + "'";
			dbc.rollback();
			log.error(t_errMsg + e.getMessage(),e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET_BY_VERSION,
					t_errMsg + e.getMessage());
		}
		finally {
			StreamCloser.closeQuietly(stmt);
			this.dbUtil.freeConn(dbc);
		}
	}
	/**
	 * 지정된 아이템의 특정버젼이 존재하는지 확인한다.
	 * @param p_user 사용자 정보
	 * @param p_id 아이템 정보.
	 * @param p_version 버전.
	 * @return 존재하면 true, 없거나 오류이면 false
	 */
	public boolean hasTheItemByVersion(Object p_user, String p_id, int p_version) throws OZRepositoryException {
		OZConnection dbc = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbc = this.dbUtil.getConn();
			stmt = dbc.createStatement();

			// Any failure, including an unknown item path, ends in false rather than an exception.
			int id = this.dbUtil.getID(stmt, p_id, "oz_item")[0];

			String sql = "select id,version from " +  this.dbUtil.getTableName("oz_item_history_ex")
					   + "  WHERE id = " + id
					   + "   AND version = " + p_version;
			rs = stmt.executeQuery(sql);
			if(rs.next()==false)
				return false;
			return true;
		} catch (Exception e) {
			return false;
		}
		finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			this.dbUtil.freeConn(dbc);
		}
	}

	/**
	 * This method returns the item history info.
	 * @param p_user		User.
	 * @param p_id		ID.
	 * @return				OZHistoryInfoList object.
	 * @throws OZRepositoryException
	 */
	public IOZHistoryInfoList getHistoryItemList(Object p_user, String p_id) throws OZRepositoryException {

		OZConnection dbc = null;
		Statement stmt = null;
		String userId = "";
		ResultSet rs = null;
		try {
			dbc = this.dbUtil.getConn();
			stmt = dbc.createStatement();

			// is allow to access item
			if(adapter.getRepositoryUser().isCheckAdmin(p_user, p_user.toString()) == false) {
		        if(adapter.getAuth().hasPermissionByName(p_user.toString(),adapter.makePermMask((byte) 4, 0),p_id) == false)
		        {
		            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, p_user + " is not permission by item : " + p_id);
		        }
			}

			// Columns are read by position from oz_item_history_ex.*: 2 is the version, 3 the
			// check-in user, 4 the check-in time and 6 the comment. Adding, removing or reordering
			// table columns shifts these indexes. Rows come in ascending version order, and
			// removeHistoryItem relies on that.
			String sql = "SELECT oz_item_history_ex.*, oz_item.name as iname, oz_item.full_path as ifullpath "
			                      	 + " FROM " + this.dbUtil.getTableName("oz_item") + ", " + this.dbUtil.getTableName("oz_item_history_ex")
			                         + "  WHERE oz_item.id = oz_item_history_ex.id"
					                 + " and oz_item.full_path = '"+ this.dbUtil.makeQueryString(p_id) +"'"
			                         + " ORDER BY oz_item_history_ex.version";
			rs = this.dbUtil.executeQuery(stmt, sql);

			OZHistoryInfoImpl historyInfo = null;
			OZHistoryInfoListImpl historyInfoList = new OZHistoryInfoListImpl();
			while(rs.next()) {
				historyInfo = new OZHistoryInfoImpl();
				// set comment
				historyInfo.setHistoryCheckInComment("");
				// A null check-in time makes getTime throw, and the whole listing then fails
				// through the catch.
				historyInfo.setHistoryCheckInTime(rs.getTimestamp(4).getTime());
				userId = rs.getString(3);
				// set history item user
				historyInfo.setHistoryCheckInUser(userId);
				// set historyItemVersion
				historyInfo.setHistoryItemVersion(rs.getInt(2));

				historyInfo.setItemID(rs.getString("ifullpath"));
				historyInfo.setItemName(rs.getString("iname"));

				historyInfo.setHistoryCheckInComment(rs.getString(6));
				historyInfoList.addHistoryInfo(historyInfo);
			}

			return historyInfoList;
		}
		catch(Exception e) {
			String t_errMsg = "fail to get item history: ";
			dbc.rollback();
			log.error(t_errMsg + e.getMessage(),e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_HISTORY_LIST,
					t_errMsg + e.getMessage());
		}
		finally {
			StreamCloser.closeQuietly(stmt);
			this.dbUtil.freeConn(dbc);
		}
	}

	/**
	 * 이 메소드는 지원하지 않는다. 항상 OZRepositoryException가 발생한다.
	 */
	public IOZHistoryInfoList getDeleteHistoryItemInfo(Object p_user, String p_id) throws OZRepositoryException {
		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT,"Not supported.");
	}
	/**
	 * 지정한 버전의 히스토리를 삭제한다. 마지막 버전은 삭제할 수 없다.
	 * @param p_user 사용자 객체.
	 * @param p_itemId 아이템의 ID ( full path )
	 * @param p_version 삭제할 버전.
	 * @return true
	 * @throws OZRepositoryException
	 */
	public boolean removeHistoryItem(Object p_user, final String p_itemId, int p_version) throws OZRepositoryException {
		// p_user must be non-null. Its toString() is the user name checked here and in the
		// permission checks.
		if(OZRDBUtil.isAccessGuest(p_user.toString())) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CLR_HISTORY,"Guest user can not remove History Item.");
		}
		// Versions below 1 are rejected, and version 1 is accepted.
		if(p_version < 1) {
			String t_errMsg = "fail to clear item history : version should be bigger than 1";
			log.error(t_errMsg);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CLR_HISTORY,t_errMsg);

		}

		// getHistoryItemList also checks the caller's permission on the item.
		IOZHistoryInfoList histories = this.getHistoryItemList(p_user, p_itemId);
		// The list is ordered by version ascending, so its last element is the highest version.
		// Only that version is protected from deletion.
		if(histories.getHistoryInfo(histories.getSize()-1).getHistoryItemVersion() == p_version) {
			String t_errMsg = "fail to clear item history : Unable to delete the last version";
			log.error(t_errMsg);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CLR_HISTORY,t_errMsg);
		}

		OZConnection dbc = null;
		Statement stmt = null;
		String sql = "";
		String targetName = "";
		try {
			dbc = this.dbUtil.getConn();
			stmt = dbc.createStatement();

			int id = this.dbUtil.getID(stmt, p_itemId, "oz_item")[0];

			sql = "DELETE"
				      + " FROM " + this.dbUtil.getTableName("oz_item_history_ex")
					  + " WHERE id = " + id
					  + " AND version = " + p_version;
			this.dbUtil.executeQueryUpdate(stmt,sql);

			//clean the items.
			this.adapter.fu.deleteVersions(id, p_version, p_version);

			return true;
		}
		catch(Exception e) {
			String t_errMsg = "fail to clear item history: ";
			dbc.rollback();
			log.error(t_errMsg + e.getMessage(),e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CLR_HISTORY,
					t_errMsg + e.getMessage());
		}
		finally {
			StreamCloser.closeQuietly(stmt);
			this.dbUtil.freeConn(dbc);
		}
	}

	/**
	 * 이 메소드는 주어진 시간 이전에 체크인된 가장 최근 버전의 문서를 가져온다.
	 * @param p_id 히스토리 정보를 가져올 문서의 아이디
	 * @param p_datetime java.util.Date.getTime()을 이용해서 시간정보를 제공한다.
	 * @return 해당 버전의 문서 스트림. 해당 버전이 없으면 null.
	 * @throws OZRepositoryException 리파지토리 오류일 때 발생한다.
	 */
	public InputStream getHistoryItemByDatetime(Object p_user, String p_id, long p_datetime) throws OZRepositoryException {
		// if user isn't admin, check the user's permission on the item
		if(adapter.getRepositoryUser().isCheckAdmin(p_user, p_user.toString()) == false) {
	        if(this.adapter.getAuth().hasPermissionByName(p_user.toString(),adapter.makePermMask((byte) 4, 0),p_id) == false)
	        {
	            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_R, p_user + " is not permission by item : " + p_id);
	        }
		}

		OZConnection dbc = null;
		Statement stmt = null;
		ResultSet rs = null;
		String targetName = "";
		try {
			dbc = this.dbUtil.getConn();
			stmt = dbc.createStatement();

			int id = this.dbUtil.getID(stmt, p_id, "oz_item")[0];

			// Rows are ordered by check-in time, not by version, so the first row is the latest
			// check-in at or before p_datetime. modifyHistoryItemDatetime can rewrite check-in
			// times, so this need not be the highest version.
			String sql = "SELECT version "
				         + " FROM " + this.dbUtil.getTableName("oz_item_history_ex")
				         + "  WHERE oz_item_history_ex.id = " + id
						 + " and chkin_time <= "+ this.dbUtil.toDateType(new java.util.Date(p_datetime))
				         + " ORDER BY chkin_time desc";

			rs = this.dbUtil.executeQuery(stmt, sql);
            if(rs.next() == false)
            {
            	return null;
            }

            int version = rs.getInt(1);

            String[] values = adapter.fu.getFilePath(id, version);
            targetName = values[0] + "/" + values[1];

            // As in getItemByVersion, the caller closes the stream. When no history matches, the
            // method returns null rather than throwing.
            return new BufferedInputStream(new FileInputStream(targetName));
		}
		catch(Exception e) {
			String t_errMsg = "fail to get item at '" + targetName + "'";
			dbc.rollback();
			log.error(t_errMsg + e.getMessage(),e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET_BY_VERSION, t_errMsg + e.getMessage());
		}
		finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			this.dbUtil.freeConn(dbc);
		}
	}

	/**
	 * 이 메소드는 지정한 버전의 히스토리의 체크인 시간을 다른 시간정보로 바꾼다.
	 * @return true
	 * @throws OZRepositoryException
	 */
	public boolean modifyHistoryItemDatetime(Object p_user, String p_id, int p_version, long p_datetime) throws OZRepositoryException {
		// if user isn't admin, check the user's permission on the item
		if(adapter.getRepositoryUser().isCheckAdmin(p_user, p_user.toString()) == false) {
	        if(this.adapter.getAuth().hasPermissionByName(p_user.toString(),adapter.makePermMask((byte) 4, 0),p_id) == false)
	        {
	            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, p_user + " is not permission by item : " + p_id);
	        }
		}

		OZConnection dbc = null;
		Statement stmt = null;
		String sql = "";
		ResultSet rs = null;
		try {
			dbc = this.dbUtil.getConn();
			stmt = dbc.createStatement();

			int id = this.dbUtil.getID(stmt, p_id, "oz_item")[0];

			sql = "UPDATE " + this.dbUtil.getTableName("oz_item_history_ex")
				+ "    SET chkin_time = " + this.dbUtil.toDateType(new java.util.Date(p_datetime))
				+ " WHERE id = " + id
				+ "   AND version = " + p_version;
			// The update count is ignored, so a version with no history row still gives true.
			// Changing chkin_time changes what getHistoryItemByDatetime and
			// getHistoryItemListByDatetime return.
			this.dbUtil.executeQueryUpdate(stmt, sql);
			return true;
		}
		catch(Exception e) {
			String t_errMsg = "fail to rollback item: ";
			dbc.rollback();
			log.error(t_errMsg + e.getMessage(),e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_ROLLBACK,
					t_errMsg + e.getMessage());
		}
		finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			this.dbUtil.freeConn(dbc);
		}
	}

	/**
	 * 이 메소드는 지정한 버전의 히스토리의 체크인 코멘트를 바꾼다.
	 * @return true
	 * @throws OZRepositoryException
	 */
	public boolean modifyHistoryItemComment(Object p_user, String p_id, int p_version, String p_comment) throws OZRepositoryException {
		// if user isn't admin, check the user's permission on the item
		if(adapter.getRepositoryUser().isCheckAdmin(p_user, p_user.toString()) == false) {
	        if(this.adapter.getAuth().hasPermissionByName(p_user.toString(),adapter.makePermMask((byte) 4, 0),p_id) == false)
	        {
	            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, p_user + " is not permission by item : " + p_id);
	        }
		}

		OZConnection dbc = null;
		Statement stmt = null;
		String sql = "";
		ResultSet rs = null;
		try {
			dbc = this.dbUtil.getConn();
			stmt = dbc.createStatement();

			int id = this.dbUtil.getID(stmt, p_id, "oz_item")[0];
			sql = "UPDATE " + this.dbUtil.getTableName("oz_item_history_ex")
				+ "   SET chkin_cmt = '" + this.dbUtil.makeQueryString(p_comment)+ "'"
				+ "  WHERE id = " + id
				+ "   AND version = " + p_version;
			// As with the time update, a missing version still gives true. The comment passes
			// through makeQueryString before it is quoted.
			this.dbUtil.executeQueryUpdate(stmt, sql);
			return true;
		}
		catch(Exception e) {
			String t_errMsg = "fail to rollback item: ";
			dbc.rollback();
			log.error(t_errMsg + e.getMessage(),e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_ROLLBACK,
					t_errMsg + e.getMessage());
		}
		finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			this.dbUtil.freeConn(dbc);
		}
	}

	/**
	 * This method returns the item history info, ordered by check-in time (latest first).
	 * @param p_user		User.
	 * @param p_id		ID.
	 * @return				OZHistoryInfoList object.
	 * @throws OZRepositoryException
	 */
	public IOZHistoryInfoList getHistoryItemListByDatetime(Object p_user, String p_id) throws OZRepositoryException {

		OZConnection dbc = null;
		Statement stmt = null;
		String userId = "";
		ResultSet rs = null;
		try {
			dbc = this.dbUtil.getConn();
			stmt = dbc.createStatement();

			// is allow to access item
			if(adapter.getRepositoryUser().isCheckAdmin(p_user, p_user.toString()) == false) {
		        if(adapter.getAuth().hasPermissionByName(p_user.toString(),adapter.makePermMask((byte) 4, 0),p_id) == false)
		        {
		            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W, p_user + " is not permission by item : " + p_id);
		        }
			}

			// Same select and same column positions as getHistoryItemList. Only the ordering
			// differs, so keep the two methods in step.
			String sql = "SELECT oz_item_history_ex.*, oz_item.name as iname, oz_item.full_path as ifullpath "
			                      	 + " FROM " + this.dbUtil.getTableName("oz_item") + ", " + this.dbUtil.getTableName("oz_item_history_ex")
			                         + " WHERE oz_item.id = oz_item_history_ex.id"
					                 + " and oz_item.full_path = '"+ this.dbUtil.makeQueryString(p_id) +"'"
			                         + " ORDER BY oz_item_history_ex.chkin_time DESC";
			rs = this.dbUtil.executeQuery(stmt, sql);

			OZHistoryInfoImpl historyInfo = null;
			OZHistoryInfoListImpl historyInfoList = new OZHistoryInfoListImpl();
			while(rs.next()) {
				historyInfo = new OZHistoryInfoImpl();
				// set comment
				historyInfo.setHistoryCheckInComment("");
				historyInfo.setHistoryCheckInTime(rs.getTimestamp(4).getTime());
				userId = rs.getString(3);
				// set history item user
				historyInfo.setHistoryCheckInUser(userId);
				// set historyItemVersion
				historyInfo.setHistoryItemVersion(rs.getInt(2));

				historyInfo.setItemID(rs.getString("ifullpath"));
				historyInfo.setItemName(rs.getString("iname"));

				historyInfo.setHistoryCheckInComment(rs.getString(6));
				historyInfoList.addHistoryInfo(historyInfo);
			}

			return historyInfoList;
		}
		catch(Exception e) {
			String t_errMsg = "fail to get item history: ";
			dbc.rollback();
			log.error(t_errMsg + e.getMessage(),e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_HISTORY_LIST,
					t_errMsg + e.getMessage());
		}
		finally {
			StreamCloser.closeQuietly(stmt);
			this.dbUtil.freeConn(dbc);
		}
	}

	/**
     * 지정한 시간 이전의 가장 최근 체크인 시간을 아이템 정보의 갱신 시간으로 설정한다.
     * 해당하는 히스토리가 없으면 아무것도 바꾸지 않는다.
     */
	public void setUpdateTime(Object p_user, String p_id, IOZItemInfo p_itemInfo, long p_datetime) throws OZRepositoryException {
		OZConnection dbc = null;
		Statement stmt = null;
		ResultSet rs = null;
		String targetName = "";
		try {
			dbc = dbUtil.getConn();
			stmt = dbc.createStatement();

			int id = this.dbUtil.getID(stmt, p_id, "oz_item")[0];

			String sql = "SELECT chkin_time "
				         + " FROM " + this.dbUtil.getTableName("oz_item_history_ex")
				         + "  WHERE oz_item_history_ex.id = " + id
						 + " and chkin_time <= "+ this.dbUtil.toDateType(new java.util.Date(p_datetime))
				         + " ORDER BY chkin_time desc";
			rs = this.dbUtil.executeQuery(stmt, sql);
            // Only the first row, the latest one, is used. p_itemInfo must be an OZItemInfoImpl;
            // any other type fails with ClassCastException, which the catch below rewraps.
            if(rs.next() == true)
            {
                ((OZItemInfoImpl)p_itemInfo).setUpdateTime(rs.getTimestamp(1).getTime());
            }
		} catch (Exception e) {
			String t_errMsg = "fail to get item at '" + targetName + "'";
			dbc.rollback();
			log.error(t_errMsg + e.getMessage(),e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET_BY_VERSION,
					t_errMsg + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			this.dbUtil.freeConn(dbc);
		}
	}

}
