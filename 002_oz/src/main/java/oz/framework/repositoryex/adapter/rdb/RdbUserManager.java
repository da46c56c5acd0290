package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import oz.dm.meta.xmldtd.Base64;
import oz.external.login.OZRepositoryExternalLogin;
import oz.framework.cp.message.repository.OZCompatiblizer;
import oz.framework.db.OZConnection;
import oz.framework.errorcode.OZErrorCode;
import oz.framework.repositoryex.ExternalLogin;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.NameConverter;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.util.StringUtil;

public class RdbUserManager implements ExternalLogin {
	/** リポジトリアダプタ */
	private OZRDBRepositoryAdapter adapter = null;
	private OZRepositoryAdapterManager adapterManager = null;

	/** ログ出力オブジェクト */
	public OZLog log = null;

	/** 外部ログインオブジェクト */
	private OZRepositoryExternalLogin externalLogin = null;

	/** パスワード暗号化変換ロジック */
	protected static NameConverter crypto = new NameConverter();

	/** RDBユーティリティ */
	OZRDBUtil util = null;

	/** 外部にアクセスするかどうかのフラグ */
	private boolean hasExternalLogin = false;

	/**
	 * 'リポジトリアダプタ'を引数にとる<br>
	 *
	 * @param _adapter
	 *            リポジトリアダプタ
	 */
	public RdbUserManager(OZRDBRepositoryAdapter _adapter, OZLog _log,  OZRepositoryExternalLogin _externalLogin) {
		adapter = _adapter;
		log = _log;
		util = adapter.db;
		externalLogin = _externalLogin;

		if (_externalLogin != null) {
			hasExternalLogin = true;
		}

		try {
			adapterManager = OZRepositoryAdapterFactory.getInstance();
		} catch (Exception ignore) {}
	}

	/**
	 * create administrator.
	 * システム共通で使用する新規管理ユーザを作成する<br>
	 */
	public boolean createAdminUser(String _adminName, String _adminPasswd)
			throws OZRepositoryException {
		// 外部ログイン情報の作成
		String errMsg = externalLogin.createUser(log, _adminName, _adminPasswd);
		if (!StringUtil.isEmpty(errMsg)) {
			throw new OZRepositoryException(10605001, errMsg);
		}

		Statement stmt = null;
		OZConnection conn = null;
		ResultSet rs = null;
		String fullPath = "";
		StringBuffer sb = new StringBuffer();
		int turn = 0;
		boolean result = true;

		try {

			conn = util.getConn();
			stmt = conn.createStatement();

			sb.append("");
			sb.append("SELECT id FROM " + util.getTableName("oz_user"));
			sb.append(" WHERE name = " + "'" + util.makeQueryString(_adminName) + "'");

			rs = util.executeQuery(stmt, sb.toString());
			if (rs.next()) {
				// already exist
				result = false;
				throw new OZRepositoryException(10605005, "user has name '"
						+ _adminName + "' already exists.");
			}
			rs.close();

			sb = new StringBuffer();
			sb.append("");
			sb.append("INSERT INTO " + util.getTableName("oz_user"));
			sb.append(" VALUES(");
			sb.append(1048576 + ",");
			sb.append("0" + ", ");
			sb.append("'" + util.makeQueryString(_adminName) + "'" + ",");
			sb.append("'" + "/" + util.makeQueryString(_adminName) + "'" + ", ");
			sb.append("'the administrator of OZServer'" + ",");
			sb.append(util.toDateType(new Date()) + ", ");
			sb.append("1" + ",");
			sb.append("'" + crypto.convert(_adminPasswd) + "'" + ",");
			sb.append("0" + ",");
			sb.append("0" + ",");
			sb.append("''" + ",");
			sb.append("1" + ",");
			sb.append(util.toDateType(new Date(0)) + ",");
			sb.append("''" + ",");
			sb.append(1048576 + ")");

			turn = util.executeUpdate(stmt, sb.toString());
			result = true;
			OZCompatiblizer.updateUserID("admin", _adminName);
			adapter.setAccountInitialize(false);
		} catch (Exception e) {
			conn.rollback();
			turn = 0;
			this.log.error(e.getMessage());
			result = false;
			throw new OZRepositoryException(10605001, e.getMessage());
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
				rs = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ignore) {

				}
				stmt = null;
			}
			util.freeConn(conn);
		}
		return result;
	}

	/**
	 * G.管理者権限で、ユーザを作成する<br>
	 * _authInfo, _name, _password, _groupID, _description, tenantName
	 */
	public String createGroupUser(Object _authInfo, String _name,
			String _password, String _groupID, String _description, String tenantName)
			throws OZRepositoryException {

		// 外部ログイン情報の作成
		String errMsg = externalLogin.createUser(log, _name, _password);
		if (!StringUtil.isEmpty(errMsg)) {
			throw new OZRepositoryException(10605001, errMsg);
		}

		Statement stmt = null;
		OZConnection conn = null;
		ResultSet rs = null;
		StringBuffer sb = null;
		try {
			conn = util.getConn();
			stmt = conn.createStatement();

			int[] key = util.getUserID(stmt, _authInfo.toString());
			int aUID = key[0];
			int role = key[2];

			// 管理者以外はグループ管理者かどうかを判定する
			boolean isOk = false;
			if (role == 1048576) {
				isOk = true;
			} else {
				isOk = isGroupAdmin(stmt, _authInfo.toString());
			}

			if (!isOk)
				throw new OZRepositoryException(10702002,
						"To create group user must have GROUPADMIN or ADMIN permission to group");

			sb = new StringBuffer();
			sb.append("SELECT id FROM " + util.getTableName("oz_user"));
			sb.append(" WHERE name = " + "'" + util.makeQueryString(_name) + "'");

			rs = util.executeQuery(stmt, sb.toString());
			if (rs.next()) {
				// already exist
				throw new OZRepositoryException(10605005, "user has name '"
						+ _name + "' already exists.");
			}
			rs.close();

			int gID = util.getID(stmt, _groupID, "oz_group")[0];

			sb = new StringBuffer();
			sb.append("SELECT * FROM " + util.getTableName("oz_group"));
			sb.append(" WHERE id = " + gID);
			rs = util.executeQuery(stmt, sb.toString());
			String fPath = "";
			if (rs.next()) {
				fPath = rs.getString("full_path");
				fPath = adapter.makeFullPath(fPath, _name);
			} else {
				throw new OZRepositoryException(10605024,
						OZErrorCode.makeMsgCannotFindAhasB("group", "an id",
								"" + gID));
			}
			rs.close();

			String aPW = null;
			int uID = -1;

			if ("/guest".equals(fPath)) {
				uID = 1048577;
			} else {
				int[] ids_arr = util.getIDs(util.makeQueryString(fPath));
				uID = util.getUniqueID(stmt, "oz_user", ids_arr);
			}

			if (_password.indexOf("encripted_") >= 0) {
				String p = _password.substring(_password
						.indexOf("encripted_") + 10);
				aPW = new String(Base64.decode(p));
			} else {
				aPW = adapter.crypto.convert(_password);
			}

			sb = new StringBuffer();
			sb.append("");
			sb.append("INSERT INTO " + util.getTableName("oz_user"));
			sb.append(" VALUES(");
			sb.append(uID + ", ");
			sb.append(gID + ", ");
			sb.append("'" + util.makeQueryString(_name) + "'" + ",");
			sb.append("'" + util.makeQueryString(fPath) + "'" + ",");
			sb.append("'" + util.makeQueryString(_description) + "'" + ", ");
			sb.append(util.toDateType(new Date()) + ", ");
			sb.append("1" + ",");
			sb.append("'" + util.makeQueryString(aPW) + "'" + ",");
			sb.append("-1" + ", ");
			sb.append("0" + ",");
			sb.append("''" + ",");
			sb.append(((adapterManager.enable_login_when_user_create) ? "1" : "0") + ",");
			sb.append(util.toDateType(new Date(0)) + ",");
			sb.append("''" + ",");
			sb.append("-1"+")");

			util.executeQueryUpdate(stmt, sb.toString());

			if (uID == 1048577) {
				adapter.setRDBGuestAccess(false);
			}

			if (isOk) {
				String t1 = util.makeQueryString(_name);
				sb = new StringBuffer();
				sb.append("INSERT INTO " + util.getTableName("oz_user_history"));
				sb.append(" VALUES(");
				sb.append(util.toDateType(new Date()) + ",");
				sb.append(9 + ",'");
				sb.append(t1 + "','" + util.makeQueryString(tenantName) +"','" + util.makeQueryString(_authInfo.toString()) + "')");
				util.executeQueryUpdate(stmt, sb.toString());
			}

		} catch (Exception e) {
			conn.rollback();
			this.log.error(e.getMessage(), e);
			throw new OZRepositoryException(10605001, e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				rs = null;
				stmt = null;
				sb = null;
			} catch (Exception ignore) {}
			util.freeConn(conn);
		}

		return _name;
	}

	/**
	 * 指定されたユーザがグループ管理者かどうかチェックを行う。
	 *
	 * @param _stmt Statement オブジェクト
	 * @param _executer ユーザ名
	 * @return true: 権限あり false: 権限なし
	 * @throws OZRepositoryException
	 *             エラーハンドル時
	 */
	private boolean isGroupAdmin(Statement _stmt, String _executer)
			throws OZRepositoryException {
		try {
			int uID = util.getUserID(_stmt, _executer)[0];

			StringBuffer buf = new StringBuffer();
			buf.append("SELECT * FROM ").append(util.getTableName("oz_user"));
			buf.append(", ").append(util.getTableName("oz_group"));
			buf.append(" WHERE ").append(" oz_user.id  = " + uID);
			buf.append( " and oz_group.u_id = " + uID);

			List<?> v = util.executeQueryIntArray(_stmt,
					buf.toString());
			if (v.size() <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			String errMsg = "fail to check if the user is group admin: ";
			if (!(e instanceof OZRepositoryException)) {
				this.log.error(errMsg, e);
			}
			throw new OZRepositoryException(10605035, errMsg + e.getMessage());
		}
	}

	/**
	 * 指定ログイン情報を元にRDBへのログインを行う<br>
	 * _executer ログインに必要な情報（ユーザー名、パスワード）
	 */
	public String loginUser(Object _executer, String _login2okayname,
			String _passwd) throws OZRepositoryException {
		String execUserId = "";

		if (OZRDBUtil.isAccessGuest(_login2okayname)) {
			return "";
		}

		// 外部ログインオブジェクトを取得してログイン処理を行う
		execUserId = externalLogin.login(log, _login2okayname, _passwd);

		return execUserId;
	}

	/**
	 * 外部ログイン機能を利用しているかどうかを返す。
	 *
	 * @return 利用している場合にはtrue そうでない return false
	 */
	public boolean isExternalLoginEnabled() {
		return hasExternalLogin;
	}

}
