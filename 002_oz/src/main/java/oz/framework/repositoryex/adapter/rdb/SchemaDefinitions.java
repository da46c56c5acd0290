/*
 * Describes the relational tables behind the repository: items and their check-in history, access,
 * refresh and JWT tokens, categories, users, groups, permissions and user history. Each constant
 * is a flat String array that names one table and lists its columns with their SQL types. The
 * positional INSERT values that RdbUserManager writes to oz_user and oz_user_history follow the
 * column order of USER_TABLE and USER_HISTORY_TABLE.
 */
package oz.framework.repositoryex.adapter.rdb;

/**
 * Each array holds the table name at index 0, followed by name and type pairs, so its length is 1
 * + 2 × the number of columns; SYSTEM_TABLE, for example, has 3 entries for its single column,
 * version VARCHAR(127). The trailing commas in ITEM_HISTORY_EX_TABLE and USER_HISTORY_TABLE are
 * allowed by Java and add no element. RdbUserManager compares oz_group's u_id with a user id to
 * decide group ownership.
 */
public interface SchemaDefinitions {

	/**
	 * システム情報テーブル定義
	 */
	public static final String[] SYSTEM_TABLE = {
		"oz_system",
			"version", "VARCHAR(127)"
	};

	/**
	 * リポジトリテーブル定義
	 */
	public static final String[] ITEM_TABLE = {
		"oz_item",
			"id", "INT",
			"p_id", "INT",
			"name", "VARCHAR(127)",
			"full_path", "VARCHAR(255)",
			"description", "VARCHAR(255)",
			"update_time", "DATE",
			"org", "INT",
			"u_id", "INT",
			"item_type", "INT",
			"is_chked_out", "INT",
			"chkout_folder", "VARCHAR(255)",
			"chkout_uid", "INT",
			"version", "INT",
			"chkout_cmt", "VARCHAR(1000)"
	};

	/**
	 * リポジトリ履歴テーブル定義
	 */
	public static final String[] ITEM_HISTORY_TABLE = {
		"oz_item_history",
			"id", "INT",
			"version", "INT",
			"chkin_user_name", "VARCHAR(63)",
			"chkin_time", "DATE",
			"chkin_folder", "VARCHAR(255)"
	};

	/**
	 * リポジトリ履歴テーブル定義(拡張)
	 */
	public static final String[] ITEM_HISTORY_EX_TABLE = {
		"oz_item_history_ex",
			"id", "INT",
			"version", "INT",
			"chkin_user_name", "VARCHAR(63)",
			"chkin_time", "DATE",
			"chkin_folder", "VARCHAR(255)",
			"chkin_cmt", "VARCHAR(1000)",
			"reserved", "VARCHAR(1000)",
	};


	/**
	 * アクセストークンテーブル定義
	 */
	public static final String[] ACCESS_TOKEN_TABLE = {
		"oz_access_token",
			"token_id", "VARCHAR(1000)",
			"user_id", "VARCHAR(255)",
			"client_id", "VARCHAR(1000)",
			"redirect_uri", "VARCHAR(1000)",
			"expires", "DATE",
			"refresh_token", "VARCHAR(1000)",
			"create_date", "DATE"
	};

	/**
	 * リフレッシュトークンテーブル定義
	 */
	public static final String[] REFRESH_TOKEN_TABLE = {
		"oz_refresh_token",
			"token_id", "VARCHAR(1000)",
			"user_id", "VARCHAR(255)",
			"client_id", "VARCHAR(255)",
			"expires", "DATE",
			"create_date", "DATE"
	};

	/**
	 * JWTテーブル定義
	 */
	public static final String[] JWT_TABLE = {
		"oz_jwt",
			"iss", "VARCHAR(1000)",
			"subject", "VARCHAR(1000)",
			"client_id", "VARCHAR(1000)",
			"public_key", "VARCHAR(1000)"
	};

	/**
	 * カテゴリテーブル定義
	 */
	public static final String[] CATEGORY_TABLE = {
		"oz_category",
			"id", "INT",
			"p_id", "INT",
			"name", "VARCHAR(127)",
			"full_path", "VARCHAR(255)",
			"description", "VARCHAR(255)",
			"update_time", "DATE",
			"org", "INT",
			"u_id", "INT",
			"lft", "INT",
			"rgt", "INT"
	};

	/**
	 * ユーザテーブル定義
	 */
	public static final String[] USER_TABLE = {
		"oz_user",
			"id", "INT",
			"p_id", "INT",
			"name", "VARCHAR(63)",
			"full_path", "VARCHAR(255)",
			"description", "VARCHAR(255)",
			"update_time", "DATE",
			"org", "INT",
			"passwd", "VARCHAR(31)",
			"user_session", "INT",
			"is_logged_in", "INT",
			"login_ip", "VARCHAR(16)",
			"login_enabled", "INT",
			"last_login_time", "DATE",
			"allow_ip", "VARCHAR(255)",
			"admin_id", "INT"
	};

	/**
	 * グループテーブル定義
	 */
	public static final String[] GROUP_TABLE = {
		"oz_group",
			"id", "INT",
			"p_id", "INT",
			"name", "VARCHAR(127)",
			"full_path", "VARCHAR(255)",
			"description", "VARCHAR(255)",
			"update_time", "DATE",
			"org", "INT",
			"u_id", "INT",
			"lft", "INT",
			"rgt", "INT"
	};

	/**
	 * パーミッションテーブル定義
	 */
	public static final String[] PERM_TABLE = {
		"oz_perm",
			"executer_id", "INT",
			"object_id", "INT",
			"mask1", "INT",
			"mask2", "INT",
			"mask3", "INT",
			"mask4", "INT",
			"mask5", "INT"
	};

	/**
	 * ユーザ履歴テーブル定義
	 */
	public static final String[] USER_HISTORY_TABLE = {
		"oz_user_history",
			"create_date", "DATE",
			"task_category", "INT",
			"task_content", "VARCHAR(1000)",
			"ip", "VARCHAR(255)",
			"user_id", "VARCHAR(255)",
	};

}
